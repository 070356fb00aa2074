/*
 * Checks that the goal wizard keeps working after its activity is recreated, both when editing an
 * existing goal and when creating a new one.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecriacaoTest {

    @Test
    public void assistenteRecriadoRecarregaAsSubmetas() {
        Ac_Principal ac = Apoio.inicia();
        Ac_Metas_Detalhe detalhe = Apoio.detalheDaPrimeiraMeta(ac, 1);
        detalhe.findViewById(R.id.ac_metas_detalhe_button_editar).performClick();
        ActivityController<Ac_Assistente_Meta> controle = Robolectric.buildActivity(Ac_Assistente_Meta.class,
                shadowOf(detalhe).getNextStartedActivity()).setup();

        // After recreate the sub-goal page reloads the four sub-goals of goal 1, and adding one
        // through the dialog stores a fifth.
        controle.recreate();
        Ac_Assistente_Meta w = controle.get();
        DynamicListView lista = Apoio.paginaSubmetas(w);
        assertEquals(4, lista.getAdapter().getCount());
        w.findViewById(R.id.frag_assistente_meta_submeta_fab_imagebutton).performClick();
        ((EditText) Apoio.dialogo().findViewById(R.id.dialog_assistente_meta_submeta_edittext_nome)).setText("Doar o livro");
        Apoio.ok();
        assertEquals(5, SubMeta.getListaSubmetas(w, 1).size());

        // Uma meta nova, ainda sem nome, recriada: o nome grava a meta na categoria.
        Apoio.abreCategoria(ac, 2);
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();
        controle = Robolectric.buildActivity(Ac_Assistente_Meta.class, shadowOf(ac).getNextStartedActivity()).setup();
        controle.recreate();
        ((EditText) controle.get().findViewById(R.id.assistente_nome_edittext_nome)).setText("Pedir aumento");
        // The goal is read back by the id the recreated wizard holds, with no save step in
        // between.
        Meta nova = Meta.getOneMeta(ac, controle.get().getMeta().getId());
        assertEquals("Pedir aumento", nova.getNome());
        assertEquals(2, (int) nova.getId_categoria());
    }
}
