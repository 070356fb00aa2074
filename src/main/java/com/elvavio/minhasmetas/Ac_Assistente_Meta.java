/*
 * Runs a four-page pager wizard that creates or edits one Meta together with its SubMeta list,
 * both held in this activity and exposed through public getters and setters. onCreate loads the
 * Meta from saved state, from the intent id, or builds a new one, and loads its Categoria, whose
 * color tints each page's arguments and the navigation icons. Swiping the pager and tapping one of
 * four navigation buttons both go through configuraBotaoClicado, which keeps the highlighted
 * button in step with the visible page. Image results from other activities come back through
 * onActivityResult and reach the image page through a static adapter field. saveMeta stores a new
 * Meta and then its submetas, and abreInstrucoes shows help text, or two image-search links, in a
 * dialog.
 */
package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Ac_Assistente_Meta extends FragmentActivity {

	/**
	 * Page count returned by getCount; it must match the four branches of getItem and the four
	 * navigation buttons.
	 */
	static final int ITEMS = 4;
	MyAdapter mAdapter;
	ViewPager mPager;
	/**
	 * Request codes; onActivityResult passes requestCode to the image page unchanged.
	 */
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;

	/**
	 * An id of 0 means the meta is not stored yet; saveMeta and onSaveInstanceState both depend on
	 * this.
	 */
	private Meta meta;
	/**
	 * Static so the static nested MyAdapter can read the color; each onCreate sets it before the
	 * adapter is built.
	 */
	private static Categoria categoria;
	private List<SubMeta> subMetas;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recuperando a meta salva no estado anterior da activity.
		// After recreation a stored meta is reread, with its submetas, by the id saved in
		// onSaveInstanceState. A meta not stored yet (id 0) is rebuilt from the intent below.
		if (savedInstanceState != null && savedInstanceState.getInt("id_meta") != 0) {
			meta = Meta.getOneMeta(this, savedInstanceState.getInt("id_meta"));
			subMetas = SubMeta.getListaSubmetas(this, meta.getId());
		}

		// Reached on a first start, or after recreation when the saved id is 0 or absent
		// (Bundle.getInt returns 0 for a missing key). A meta never stored comes back as a fresh
		// Meta with an empty list.
		if (meta == null) {
			int idMeta = getIntent().getIntExtra("id_meta", 0);

			if (idMeta == 0) {// Criacao da meta.
				meta = new Meta();
				// A missing id_categoria extra gives 0, which is then looked up as the category
				// below.
				meta.setId_categoria(getIntent().getIntExtra("id_categoria", 0));
				subMetas = new ArrayList<SubMeta>();
			} else { // Visualizacao da meta para edicao.
				meta = Meta.getOneMeta(this, idMeta);
				subMetas = SubMeta.getListaSubmetas(this, idMeta);
			}
		}

		// Must run before the adapter and configuraBotaoClicado call categoria.getCor().
		categoria = Categoria.getOneCategoria(this, meta.getId_categoria());

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.ac_assistente_meta);
		getActionBar().hide();

		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Keeps the navigation buttons in step when the user swipes instead of tapping.
		mPager.setOnPageChangeListener(new PageListener());

		findViewById(R.id.ac_assistente_meta_botaonavegacao_nome).setOnClickListener(new BotaoNavegacao_PagerView());
		findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).setOnClickListener(new BotaoNavegacao_PagerView());
		findViewById(R.id.ac_assistente_meta_botaonavegacao_prazo).setOnClickListener(new BotaoNavegacao_PagerView());
		findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta).setOnClickListener(new BotaoNavegacao_PagerView());

		// Ajusta a tela ao iniciar o assistente (dispara o clique no primeiro botao de navegacao).
		findViewById(R.id.ac_assistente_meta_botaonavegacao_nome).callOnClick();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// For an unsaved meta this stores 0, so onCreate falls back to the intent.
		super.onSaveInstanceState(outState);

		// Salvando o id da meta para recuperacao ao recriar a activity.
		outState.putInt("id_meta", meta.getId());
	}

	// Repassa o resultado ao fragment de imagem.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// Only successful results are forwarded, to the image page whose view was created last
			// (it sets MyAdapter.frag_assistente_meta_imagem, also after the activity is recreated).
			// Any exception on the way shows the erro01 message instead.
			if (resultCode == RESULT_OK)
				MyAdapter.frag_assistente_meta_imagem.activityResultFragment(requestCode, data);

		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.erro01), Toast.LENGTH_SHORT).show();
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	/**
	 * Replaces the list reference; saveMeta later iterates whatever list was set here.
	 */
	public void setSubMetas(List<SubMeta> subMetas) {
		this.subMetas = subMetas;
	}

	public List<SubMeta> getSubMetas() {
		return subMetas;
	}

	/**
	 * Acts only on a meta with id 0, so a second call after a successful save inserts nothing
	 * again.
	 */
	public void saveMeta() {
		if (meta.getId() == 0) {
			// The id returned by salvaMeta becomes the meta's id; the check below treats 0 as not
			// stored and then skips the submetas.
			meta.setId(Meta.salvaMeta(this, meta));

			// Salva as submetas se tiver.
			if (meta.getId() != 0) {
				// Each submeta takes the new meta id as its id_meta before insertion; for example,
				// if the meta gets id 7, three pending submetas are each set to 7 and inserted in
				// list order.
				for (int i = 0; i < subMetas.size(); i++) {
					subMetas.get(i).setId_meta(meta.getId());
					SubMeta.insereSubMeta(this, subMetas.get(i));
				}
				// Rereads them so each carries its stored id, which later edits and deletes use.
				subMetas = SubMeta.getListaSubmetas(this, meta.getId());
			}
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment for that position is attached yet,
	 * so the static fields hold the most recently created pages.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Holds the last created non-image page only until getItem returns it.
		 */
		static Fragment fragment;
		static Frag_Assistente_Meta_Imagem frag_assistente_meta_imagem; // Necessario pois o resultado do "onActivityResult" e repassado a este fragment.

		@Override
		public Fragment getItem(int i) {

			// Each page gets its own Bundle carrying the category color under "cor_categoria".
			Bundle args = new Bundle();
			args.putString("cor_categoria", categoria.getCor());

			// Retorna os 4 fragments.
			switch (i) {
				case 0:
					fragment = new Frag_Assistente_Meta_Nome();
					fragment.setArguments(args);
					break;

				case 1:
					// Returned directly instead of breaking, so the dedicated field keeps the
					// image page for onActivityResult.
					frag_assistente_meta_imagem = new Frag_Assistente_Meta_Imagem();
					frag_assistente_meta_imagem.setArguments(args);
					return frag_assistente_meta_imagem;

				case 2:
					fragment = new Frag_Assistente_Meta_Prazo();
					fragment.setArguments(args);
					break;

				// Covers position 3; getCount keeps positions within 0 to 3.
				default:
					fragment = new Frag_Assistente_Meta_Submetas();
					fragment.setArguments(args);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return ITEMS;
		}
	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// The listener keeps no state of its own and only touches the activity's views, so a
			// fresh instance works. Each case passes its own index, so positions 0 to 3 behave
			// like configuraBotaoClicado(i) and any other value does nothing.
			BotaoNavegacao_PagerView view = new BotaoNavegacao_PagerView();
			switch (i) {
				case 0:
					view.configuraBotaoClicado(0);
					break;
				case 1:
					view.configuraBotaoClicado(1);
					break;
				case 2:
					view.configuraBotaoClicado(2);
					break;
				case 3:
					view.configuraBotaoClicado(3);
					break;
			}
		}
	}

	private class BotaoNavegacao_PagerView implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Atualiza o visual dos botoes de navegacao.
			switch (v.getId()) {
				case R.id.ac_assistente_meta_botaonavegacao_nome:
					configuraBotaoClicado(0);
					// setCurrentItem also fires onPageSelected when the page changes, so the
					// highlight may be applied twice. That is harmless because
					// configuraBotaoClicado resets everything first.
					mPager.setCurrentItem(0);
					break;

				case R.id.ac_assistente_meta_botaonavegacao_imagem:
					configuraBotaoClicado(1);
					mPager.setCurrentItem(1);
					break;

				case R.id.ac_assistente_meta_botaonavegacao_prazo:
					configuraBotaoClicado(2);
					mPager.setCurrentItem(2);
					break;

				case R.id.ac_assistente_meta_botaonavegacao_submeta:
					configuraBotaoClicado(3);
					mPager.setCurrentItem(3);
					break;
			}
		}

		/**
		 * Resets all buttons, then gives the chosen one a dark background and a category-tinted
		 * icon, and hides the dividers bordering it. For example, opcao 1 hides divisoria_1 and
		 * divisoria_2, while opcao 0 hides only divisoria_1.
		 */
		public void configuraBotaoClicado(int opcao) {
			switch (opcao) {
				case 0:
					limpaBotoes();
					findViewById(R.id.ac_assistente_meta_botaonavegacao_nome).setBackgroundColor(Color.parseColor("#131313"));
					((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_nome_imageView)).setColorFilter(Categoria.retornaCor(getApplicationContext(), categoria.getCor()));
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_1).setVisibility(View.INVISIBLE);
					break;

				case 1:
					limpaBotoes();
					findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).setBackgroundColor(Color.parseColor("#131313"));
					((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem_imageView)).setColorFilter(Categoria.retornaCor(getApplicationContext(), categoria.getCor()));
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_1).setVisibility(View.INVISIBLE);
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_2).setVisibility(View.INVISIBLE);
					break;

				case 2:
					limpaBotoes();
					findViewById(R.id.ac_assistente_meta_botaonavegacao_prazo).setBackgroundColor(Color.parseColor("#131313"));
					((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_prazo_imageView)).setColorFilter(Categoria.retornaCor(getApplicationContext(), categoria.getCor()));
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_2).setVisibility(View.INVISIBLE);
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_3).setVisibility(View.INVISIBLE);
					break;

				case 3:
					limpaBotoes();
					findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta).setBackgroundColor(Color.parseColor("#131313"));
					((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta_imageView)).setColorFilter(Categoria.retornaCor(getApplicationContext(), categoria.getCor()));
					findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_3).setVisibility(View.INVISIBLE);
					break;
			}
		}

		/**
		 * Brings the bar back to its neutral state: transparent backgrounds, all three dividers
		 * visible and no icon tint.
		 */
		private void limpaBotoes() {
			// Limpa todos os botoes.
			findViewById(R.id.ac_assistente_meta_botaonavegacao_nome).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.ac_assistente_meta_botaonavegacao_prazo).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta).setBackgroundColor(Color.TRANSPARENT);

			findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_1).setVisibility(View.VISIBLE);
			findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_2).setVisibility(View.VISIBLE);
			findViewById(R.id.ac_assistente_meta_botaonavegacao_divisoria_3).setVisibility(View.VISIBLE);

			((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_nome_imageView)).clearColorFilter();
			((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem_imageView)).clearColorFilter();
			((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_prazo_imageView)).clearColorFilter();
			((ImageView) findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta_imageView)).clearColorFilter();
		}
	}

	/**
	 * resource is the id of the tapped help button and selects the HTML string to show. An id not
	 * listed leaves the TextView empty. The views are filled after create(), which still works
	 * because the builder holds the scroll view itself.
	 */
	public void abreInstrucoes(int resource) {
		// Cria a tela de dialogo.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ScrollView scrollView = new ScrollView(this);
		LinearLayout linearLayoutPrincipal = new LinearLayout(this);
		scrollView.addView(linearLayoutPrincipal);
		builder.setView(scrollView);

		// Definicao do clique no botao "fechar" da caixa de dialogo.
		builder.setPositiveButton(getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Final so the link listeners below can dismiss it.
		final AlertDialog dialog = builder.create();

		// getDimension returns pixels as a float, which is truncated here to whole pixels.
		int paddingInt = (int) getResources().getDimension(R.dimen.assistente_margin_instrucoes);

		linearLayoutPrincipal.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
		TextView texto = new TextView(this);
		texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 16sp
		texto.setTextColor(getResources().getColor(R.color.grey_destaque_alto));
		linearLayoutPrincipal.addView(texto);

		switch (resource) {
			case R.id.assistente_nome_linearlayout_botao_custo:
				texto.setText(Html.fromHtml(getResources().getString(R.string.assistente_nome_custo_descricao_maisinfo)));
				break;

			case R.id.assistente_nome_linearlayout_botao_especifico:
				texto.setText(Html.fromHtml(getResources().getString(R.string.assistente_nome_especifico_descricao_maisinfo)));
				break;

			case R.id.assistente_prazo_linearlayout_botao_equilibrado:
				texto.setText(Html.fromHtml(getResources().getString(R.string.assistente_prazo_intrucoes_maisinfo)));
				break;

			case R.id.assistente_submetas_linearlayout_botao_passos:
				texto.setText(Html.fromHtml(getResources().getString(R.string.assistente_submeta_passos_maisinfo)));
				break;

			case R.id.assistente_imagem_linearlayout_botao_ilustra:
				texto.setText(Html.fromHtml(getResources().getString(R.string.assistente_imagem_encontreimagem_maisinfo)));
				break;

			case R.id.assistente_imagem_linearlayout_botao_link:

				// Define que cada botao deve ocupar a mesma largura e 10px de margem.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				// Margins are raw pixels, not dp, so their visual size varies with screen density.
				layoutParams.setMargins(10, 10, 10, 10);
				linearLayoutPrincipal.removeAllViews(); // Remove o TextView do metodo addView acima.

				// Define a aparencia dos botoes.
				ImageView google_imagens = new ImageView(this);
				google_imagens.setImageResource(R.drawable.google_imagens);
				// Both images share this one params object; weight 1 on each splits the row width
				// equally.
				google_imagens.setLayoutParams(layoutParams);
				google_imagens.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_VIEW with an https URI hands the page to whatever browser is
						// installed, and the dialog is closed afterwards.
						String url = "https://images.google.com/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						dialog.dismiss();
					}
				});

				ImageView bing_imagens = new ImageView(this);
				bing_imagens.setImageResource(R.drawable.bing_imagens);
				bing_imagens.setLayoutParams(layoutParams);
				bing_imagens.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://www.bing.com/images";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						dialog.dismiss();
					}
				});

				linearLayoutPrincipal.addView(google_imagens);
				linearLayoutPrincipal.addView(bing_imagens);

				break;
		}

		dialog.show();
	}
}
