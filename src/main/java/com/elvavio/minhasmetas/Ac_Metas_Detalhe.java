package com.elvavio.minhasmetas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Detail screen of one goal, opened with the extra "id_meta": its image, deadline, progress and
 * sub-goals. A sub-goal's check stores concluido, a tap on its name stores expandido.
 */
public class Ac_Metas_Detalhe extends Activity {

	private int idMeta;
	private List<SubMeta> subMetas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_metas_detalhe);

		idMeta = getIntent().getIntExtra("id_meta", 0);

		// Abre o assistente sobre esta meta (ramo de edicao do assistente).
		findViewById(R.id.ac_metas_detalhe_button_editar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intencao = new Intent(Ac_Metas_Detalhe.this, Ac_Assistente_Meta.class);
				intencao.putExtra("id_meta", idMeta);
				startActivity(intencao);
			}
		});
	}

	/**
	 * Reloads on every resume, so the edits made in the wizard show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		carregaMeta();
	}

	private void carregaMeta() {
		Meta meta = Meta.getOneMeta(this, idMeta);
		setTitle(meta.getNome());
		((TextView) findViewById(R.id.ac_metas_detalhe_textview_nome)).setText(meta.getNome());

		// Same image rules as the cards: a file path, or "exemplo" plus a resource id.
		ImageView imageView = (ImageView) findViewById(R.id.ac_metas_detalhe_imagem);
		try {
			File imgFile = new File(meta.getImagem());
			if (imgFile.exists()) {
				imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(this, imgFile.getAbsolutePath(),
						Trata_Imagem.getLarguraTela(this), Trata_Imagem.getAlturaTela(this) / 3));
			} else if (meta.getImagem().substring(0, 7).equals("exemplo")) {
				imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(this, Integer.parseInt(meta.getImagem().replace("exemplo", "")),
						Trata_Imagem.getLarguraTela(this), Trata_Imagem.getAlturaTela(this) / 3));
			} else {
				imageView.setImageDrawable(null);
			}
		} catch (Exception e) {
			imageView.setImageDrawable(null);
		}

		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		((TextView) findViewById(R.id.ac_metas_detalhe_textview_prazo)).setText(getString(R.string.ac_metas_detalhe_prazo,
				df.format(new Date(meta.getPrazo())), Meta.calculaDiasRestantes(meta.getPrazo())));

		// Submetas na ordem da coluna posicao.
		subMetas = SubMeta.getListaSubmetas(this, idMeta);
		LinearLayout container = (LinearLayout) findViewById(R.id.ac_metas_detalhe_container_submetas);
		container.removeAllViews();
		for (final SubMeta subMeta : subMetas) {
			LinearLayout linha = new LinearLayout(this);
			linha.setGravity(Gravity.CENTER_VERTICAL);
			CheckBox checkBox = new CheckBox(this);
			checkBox.setChecked(subMeta.getConcluido() == 1);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					subMeta.setConcluido(isChecked ? 1 : 0);
					SubMeta.atualizaSubMeta(Ac_Metas_Detalhe.this, subMeta);
					atualizaProgresso();
				}
			});
			linha.addView(checkBox);

			final TextView anotacoes = new TextView(this);
			anotacoes.setText(subMeta.getAnotacoes());
			anotacoes.setPadding(96, 0, 0, 16);
			anotacoes.setVisibility(subMeta.getExpandido() == 1 ? View.VISIBLE : View.GONE);

			TextView nome = new TextView(this);
			nome.setText(subMeta.getNome());
			nome.setTextSize(18);
			nome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mostra ou oculta as anotacoes e guarda a escolha.
					subMeta.setExpandido(1 - subMeta.getExpandido());
					SubMeta.atualizaSubMeta(Ac_Metas_Detalhe.this, subMeta);
					anotacoes.setVisibility(subMeta.getExpandido() == 1 ? View.VISIBLE : View.GONE);
				}
			});
			linha.addView(nome, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			container.addView(linha);
			container.addView(anotacoes);
		}
		atualizaProgresso();
	}

	/**
	 * Sums the shares of the completed sub-goals, as the cards' completion flag does.
	 */
	private void atualizaProgresso() {
		double porcentagemConcluida = 0.0;
		for (int i = 0; i < subMetas.size(); i++) {
			if (subMetas.get(i).getConcluido() == 1) {
				porcentagemConcluida += SubMeta.calculaPeso(this, subMetas.get(i), subMetas);
			}
		}
		((TextView) findViewById(R.id.ac_metas_detalhe_textview_progresso)).setText(
				getString(R.string.ac_metas_detalhe_progresso, Math.round(porcentagemConcluida)));
	}
}
