package com.elvavio.minhasmetas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class Ac_Principal extends Activity {

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Title shown while the drawer is open and when the mosaic is loaded; captured once in
	 * onCreate.
	 */
	private CharSequence mDrawerTitle;
	/**
	 * Title of the current content, updated through setTitle and restored each time the drawer
	 * closes.
	 */
	private CharSequence mTitle;

	/**
	 * Kept from onCreateOptionsMenu so onAttachFragment can change group visibility directly; it
	 * is null until the menu exists, which is why every use checks it.
	 */
	private Menu menuActionBar;
	private boolean menuIsVisible = false;

	/**
	 * Last fragment this activity put in content_frame; stays null after a recreation with saved
	 * state, because it is only set on a fresh onCreate and by the carrega methods.
	 */
	private Fragment fragmentAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_principal);

		// Both titles start as the activity title, so opening or closing the drawer shows no
		// change until setTitle is called.
		mTitle = mDrawerTitle = getTitle();

		// amarrar as views que vamos usar
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// definir o mDrawerToggle
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						android.R.color.background_dark)));

		// The two zeros are passed as the open and close description resources of the support
		// toggle.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* Layout DrawerLayout */
		R.drawable.ic_drawer, 0, 0) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// invalidateOptionsMenu leads to onPrepareOptionsMenu, which shows the content
				// actions again now that the drawer is closed.
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};

		// Without registering the toggle as listener, the callbacks above never run and the drawer
		// icon does not follow the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		/***************************************************************
		 * --- sistema para lidar com os botoes do navigation drawer
		 ***************************************************************
		 */
		LinearLayout btMosaico = (LinearLayout) findViewById(R.id.ac_principal_drawerlayout_linhamosaico);
		// One listener class serves all four fixed rows and picks the action by view id.
		btMosaico.setOnClickListener(new BotoesNavigationDrawerClickListener());
		LinearLayout btAddCategoria = (LinearLayout) findViewById(R.id.ac_principal_drawerlayout_linhaaddcategoria);
		btAddCategoria
				.setOnClickListener(new BotoesNavigationDrawerClickListener());
		LinearLayout btArquivo = (LinearLayout) findViewById(R.id.ac_principal_drawerlayout_linhaarquivados);
		btArquivo.setOnClickListener(new BotoesNavigationDrawerClickListener());
		LinearLayout btAbout = (LinearLayout) findViewById(R.id.ac_principal_drawerlayout_linhasobre);
		btAbout.setOnClickListener(new BotoesNavigationDrawerClickListener());

		/***************************************************************
		 * --- exibe as categorias
		 ***************************************************************
		 */
		listar_Categorias(Categoria.getListasCategoria(this));

		/***************************************************************
		 * --- Carregando o Fragmento
		 ***************************************************************
		 */

		if (savedInstanceState == null) {
			// Only on a fresh start; after a recreation the framework restores the fragment itself
			// and fragmentAtual stays null.
			Fragment fragment = new Frag_Mosaico();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			fragmentAtual = fragment;
		}

	}

	@Override
	public void onStart() {
		// Replaces the content with a new instance of the recorded type each time the activity
		// starts; for Frag_Metas the arguments are copied so id_categoria survives, and any other
		// type leaves the content as is.
		if (fragmentAtual != null) {
			Fragment fragment = null;
			if (fragmentAtual instanceof Frag_Mosaico) {
				fragment = new Frag_Mosaico();
			} else if (fragmentAtual instanceof Frag_Metas) {
				fragment = new Frag_Metas();
				fragment.setArguments(fragmentAtual.getArguments());
			} else if (fragmentAtual instanceof Frag_Arquivados) {
				fragment = new Frag_Arquivados();
			}

			if (fragment != null) {
				getFragmentManager().beginTransaction()
						.replace(R.id.content_frame, fragment).commit();
			}
		}
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		menuActionBar = menu;
		// Starts hidden because onAttachFragment may already have run while menuActionBar was
		// null; onPrepareOptionsMenu then shows it if menuIsVisible is set.
		menu.setGroupVisible(R.id.todos_itens, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content
		// view
		boolean drawerOpen = mDrawerLayout
				.isDrawerOpen(findViewById(R.id.containerDrawer));
		// When menuIsVisible is false the group is left as onAttachFragment or onCreateOptionsMenu
		// set it, so opening the drawer cannot reveal it.
		if (menuIsVisible)
			menu.setGroupVisible(R.id.todos_itens, !drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;

		// Handle action buttons
		switch (item.getItemId()) {
		// Both category actions act on the category reported by Frag_Metas.categoriaCorrente().
		case R.id.action_update_categoria:
			Categoria.insereCategoria(this,
					Frag_Metas.categoriaCorrente());
			return true;
		case R.id.action_delete_categoria:

			Categoria.excluiCategoria(this,
					Frag_Metas.categoriaCorrente());

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Storing the title lets onDrawerClosed restore it later.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Sync happens here, after state restore, so the toggle icon matches whether the drawer
		// was left open.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/***************************************************************
	 * --- Sistemas para montagem das categorias
	 **************************************************************
	 */

	public void listar_Categorias(List<Categoria> lista_de_categoria) {
		// Clears and rebuilds all rows each call, so repeated calls never duplicate categories.
		ViewGroup containerView = (ViewGroup) findViewById(R.id.container);

		containerView.removeAllViews();
		for (Categoria categoria : lista_de_categoria) {
			ViewGroup novaView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.layout_drawer_categorias_linhas, containerView,
					false);

			TextView textview_nome_categoria = ((TextView) novaView
					.findViewById(android.R.id.text1));
			textview_nome_categoria.setText(categoria.getNome());

			((ImageView) novaView.findViewById(R.id.icon_view_linha))
					.setColorFilter(Categoria.retornaCor(this,
							categoria.getCor()));

			// The row keeps its Categoria as tag; the click listener and destaqueDrawerItem read
			// it back.
			novaView.setTag(categoria);
			novaView.setOnClickListener(new ListaCategoriaClickListener());
			// Inserting at index 0 reverses the order: a list A, B, C appears as C, B, A from top
			// to bottom.
			containerView.addView(novaView, 0);
		}

	}

	private class ListaCategoriaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag set in listar_Categorias gives the clicked category without any lookup.
			carregaCategoria((Categoria) v.getTag());
			mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));
		}

	}

	public void carregaCategoria(Categoria categoria) {
		// Rows are rebuilt first so category changes made elsewhere appear before the new content
		// loads.
		listar_Categorias(Categoria.getListasCategoria(this));
		Fragment fragment = new Frag_Metas();
		Bundle args = new Bundle();
		// onStart copies these arguments when it recreates Frag_Metas, so the selected category is
		// kept.
		args.putInt("id_categoria", categoria.getId());

		fragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		fragmentAtual = fragment;

	}

	public void carregaMosaico() {
		listar_Categorias(Categoria.getListasCategoria(this));
		Fragment fragment = new Frag_Mosaico();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// Only the mosaic resets the title here; the other loaders leave it as it was.
		getActionBar().setTitle(mDrawerTitle);
		fragmentAtual = fragment;
	}

	public void carregaArquivo() {
		listar_Categorias(Categoria.getListasCategoria(this));

		Fragment fragment = new Frag_Arquivados();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		fragmentAtual = fragment;
	}

	/***************************************************************
	 * --- Botoes do navigation drawer
	 **************************************************************
	 */

	private class BotoesNavigationDrawerClickListener implements
			View.OnClickListener {
		/** Handles the navigation drawer buttons and closes the drawer */
		@Override
		public void onClick(View v) {

			// Every branch, including the default, closes the drawer after its action.
			switch (v.getId()) {
			case R.id.ac_principal_drawerlayout_linhamosaico:

				carregaMosaico();

				mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));

				break;
			case R.id.ac_principal_drawerlayout_linhaaddcategoria:

				// Passes null instead of a current category, unlike the update action in
				// onOptionsItemSelected.
				Categoria.insereCategoria(v.getContext(), null);

				mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));
				break;
			case R.id.ac_principal_drawerlayout_linhaarquivados:

				carregaArquivo();

				mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));

				break;
			case R.id.ac_principal_drawerlayout_linhasobre:

				exibeAbout();

				mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));
				break;
			default:
				mDrawerLayout.closeDrawer(findViewById(R.id.containerDrawer));
				break;
			}
		}

	}

	/***************************************************************
	 * --- exibe a caixa de aviso sobre
	 **************************************************************
	 */
	private void exibeAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		// Inflating against a parent that is not attached yet gives the about layout its layout
		// params; it is then added by hand.
		final ViewGroup novaView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.layout_about, linearLayout, false);
		linearLayout.addView(novaView);

		builder.setView(linearLayout);

		// The dialog is created before the listeners so the close button can hold it as a final
		// reference and dismiss it.
		final AlertDialog dialog = builder.create();

		novaView
				.findViewById(R.id.layout_about_lineralayout_oculta_botao)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout view = (LinearLayout) novaView
								.findViewById(R.id.layout_about_lineralayout_oculta);
						ImageView image = (ImageView) novaView
								.findViewById(R.id.layout_about_imageview_expand);

						// Each click flips the hidden section and switches the arrow: down while
						// expanded, right while collapsed.
						if (view.getVisibility() == View.GONE) {
							image.setImageResource(R.drawable.expandable_indicator_down);
							view.setVisibility(View.VISIBLE);
						} else {
							image.setImageResource(R.drawable.expandable_indicator_right);
							view.setVisibility(View.GONE);
						}
					}
				});

		novaView.findViewById(R.id.layout_about_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		((TextView) novaView.findViewById(R.id.about_textview_versao))
				.setText(getResources().getString(R.string.versao) + " 0.7.5");

		TextView mLink = (TextView) novaView
				.findViewById(R.id.layout_about_cropper_link);

		// LinkMovementMethod makes links in this text clickable.
		mLink.setMovementMethod(LinkMovementMethod.getInstance());

		dialog.show();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// Mosaic and archived hide the group; every other fragment, such as Frag_Metas, shows it
		// once the menu exists.
		if (fragment instanceof Frag_Mosaico) {
			menuIsVisible = false;
			if (menuActionBar != null) {
				menuActionBar.setGroupVisible(R.id.todos_itens, menuIsVisible);
			}

		} else if (fragment instanceof Frag_Arquivados) {
			menuIsVisible = false;
			if (menuActionBar != null) {
				menuActionBar.setGroupVisible(R.id.todos_itens, menuIsVisible);
			}
		} else {
			menuIsVisible = true;
			if (menuActionBar != null) {
				menuActionBar.setGroupVisible(R.id.todos_itens, menuIsVisible);
			}

		}
	}

	/**
	 * Walks up to three levels under the drawer container; a TextView on the second level turns
	 * bold with the selected colour when its id equals indice, and the rest return to normal text.
	 */
	public void destaqueDrawerItem(int indice, int id_categoria) {
		LinearLayout containerDrawer = (LinearLayout) findViewById(R.id.ac_principal_drawerlayout_container);

		for (int i = 0; i < containerDrawer.getChildCount(); i++) {
			View v1 = containerDrawer.getChildAt(i);
			if (v1 instanceof LinearLayout) {

				for (int y = 0; y < ((LinearLayout) v1).getChildCount(); y++) {
					View v2 = ((LinearLayout) v1).getChildAt(y);

					if (v2 instanceof TextView) {

						if (v2.getId() == indice) {
							((TextView) v2).setTypeface(null, Typeface.BOLD);
							((TextView) v2)
									.setTextColor(getResources()
											.getColor(
													R.color.text_navdrawer_selected));
						} else {
							((TextView) v2)
									.setTypeface(null, Typeface.NORMAL);
							((TextView) v2).setTextColor(getResources()
									.getColor(R.color.text_navdrawer));
						}

					} else if (v2 instanceof LinearLayout) {

						for (int z = 0; z < ((LinearLayout) v2).getChildCount(); z++) {
							View v3 = ((LinearLayout) v2).getChildAt(z);

							if (v3 instanceof TextView) {

								// Category rows share one text id, so the parent's tag must also
								// match: with indice android.R.id.text1 and id_categoria 5, only
								// the row tagged with category 5 is bold. The tag is only read
								// once the id matches.
								if (v3.getId() == indice
										&& ((Categoria) ((LinearLayout) v3
												.getParent()).getTag()).getId() == id_categoria) {
									((TextView) v3).setTypeface(null,
											Typeface.BOLD);
									((TextView) v3)
											.setTextColor(getResources()
													.getColor(
															R.color.text_navdrawer_selected));
								} else {
									((TextView) v3).setTypeface(null,
											Typeface.NORMAL);
									((TextView) v3).setTextColor(getResources()
											.getColor(R.color.text_navdrawer));
								}

							}
						}
					}
				}
			}
		}
	}
}
