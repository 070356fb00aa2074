/*
 * Wizard page for the goal's name. The EditText is filled from the activity's Meta, and every text
 * change is written back to it and persisted at once. updateMeta is used when the goal already has
 * an id, and saveMeta when the id is 0. The page also keeps the soft keyboard hidden when it
 * opens, colours itself from the "cor_categoria" argument, and forwards taps on its two
 * instruction buttons to the activity by view id.
 */
package com.elvavio.minhasmetas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Frag_Assistente_Meta_Nome extends Fragment {

    /**
     * Static, so each onCreateView overwrites it. The text watcher reaches the activity through
     * this field's context.
     */
    static View view;

    public View onCreateView(LayoutInflater inflador, ViewGroup containerPai, Bundle estadoSalvoDaInstancia) {
        view = inflador.inflate(R.layout.frag_assistente_meta_nome, null);

        EditText editText;
        editText = (EditText) view.findViewById(R.id.assistente_nome_edittext_nome);

        // The text is set before the watcher is attached, so filling in the existing name does not
        // trigger a save.
        editText.setText(((Ac_Assistente_Meta) view.getContext()).getMeta().getNome());

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((Ac_Assistente_Meta) getActivity()).getMeta().setNome(s.toString());
                // This runs on every change to the text. A goal with id 0 has not been stored yet
                // and goes through the activity's saveMeta; any other goal is updated in place.
                if (((Ac_Assistente_Meta) view.getContext()).getMeta().getId() != 0) {
                    Meta.updateMeta(view.getContext(), ((Ac_Assistente_Meta) view.getContext()).getMeta());
                } else {
                    ((Ac_Assistente_Meta) view.getContext()).saveMeta();

                }
            }
        });

        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the page gets focus, until
        // the user taps the field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        configuraCor();
        configuraInstrucoes();

        return view;
    }

    /**
     * Define as cores apropriadas com base na cor da categoria
     */
    private void configuraCor() {
        // Like the image page, this needs the "cor_categoria" argument to be set when the fragment
        // is created.
        int corCategoria = Categoria.retornaCor(getActivity(), getArguments().getString("cor_categoria"));
        view.findViewById(R.id.assistente_nome_relativelayout_titulo).setBackgroundColor(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_nome_imageView_especifico)).setColorFilter(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_nome_imageView_preco)).setColorFilter(corCategoria);
        ((TextView) view.findViewById(R.id.assistente_nome_textview_maisinfo)).setTextColor(corCategoria);
        ((TextView) view.findViewById(R.id.assistente_nome_textview_maisinfo2)).setTextColor(corCategoria);

    }

    /**
     * Define o onClick para as instruções
     */
    private void configuraInstrucoes() {
        LinearLayout linearLayoutEspecifico = (LinearLayout) view.findViewById(R.id.assistente_nome_linearlayout_botao_especifico);
        LinearLayout linearLayoutCusto = ((LinearLayout) view.findViewById(R.id.assistente_nome_linearlayout_botao_custo));

        // The activity's abreInstrucoes chooses its content from the id of the tapped layout.
        linearLayoutEspecifico.setOnClickListener(new clickConfiguraInstrucoes());
        linearLayoutCusto.setOnClickListener(new clickConfiguraInstrucoes());
    }

    private class clickConfiguraInstrucoes implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Ac_Assistente_Meta) getActivity()).abreInstrucoes(v.getId());
        }
    }

}
