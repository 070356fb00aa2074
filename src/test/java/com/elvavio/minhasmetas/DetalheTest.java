/*
 * Robolectric tests of Ac_Metas_Detalhe, the screen for one goal and its sub-goals. The sub-goal
 * container holds two views per sub-goal, a row with check box and name followed by a notes view,
 * so linha and anotacoes index it at 2i and 2i+1. Ticking check boxes changes the progress text
 * and the flag on the goal's card in the category list, and tapping a name toggles its notes and
 * stores that state.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetalheTest {

    private static String texto(Ac_Metas_Detalhe d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Row i of the sub-goals: check box and name, then the notes below. */
    private static ViewGroup linha(Ac_Metas_Detalhe d, int i) {
        return (ViewGroup) ((ViewGroup) d.findViewById(R.id.ac_metas_detalhe_container_submetas)).getChildAt(2 * i);
    }

    /**
     * Notes view of row i, the child right after the row itself.
     */
    private static View anotacoes(Ac_Metas_Detalhe d, int i) {
        return ((ViewGroup) d.findViewById(R.id.ac_metas_detalhe_container_submetas)).getChildAt(2 * i + 1);
    }

    /**
     * Reopens category 1 in the main activity so its first card is rebuilt from current data, then
     * reports whether that card's flag is shown.
     */
    private static boolean bandeira(Ac_Principal ac) {
        Apoio.abreCategoria(ac, 1);
        return Apoio.card(ac, R.id.frag_metas_recyclerview, 0).findViewById(R.id.cardview_metas_imagem_bandeira).getVisibility() == View.VISIBLE;
    }

    @Test
    public void concluiSubmetasEAbreAEdicao() {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 1);
        Apoio.card(ac, R.id.frag_metas_recyclerview, 0).performClick();
        // The detail activity is built from the intent the card tap started; the controller is
        // kept so the screen can later be paused and resumed.
        ActivityController<Ac_Metas_Detalhe> controle = Robolectric.buildActivity(Ac_Metas_Detalhe.class,
                org.robolectric.Shadows.shadowOf(ac).getNextStartedActivity()).setup();
        Ac_Metas_Detalhe d = controle.get();

        assertEquals("Ler um livro", texto(d, R.id.ac_metas_detalhe_textview_nome));
        assertTrue(texto(d, R.id.ac_metas_detalhe_textview_prazo).endsWith(
                "(dias restantes: " + Meta.calculaDiasRestantes(Meta.getOneMeta(d, 1).getPrazo()) + ")"));
        assertEquals("Progresso: 0%", texto(d, R.id.ac_metas_detalhe_textview_progresso));
        // Eight children means four sub-goals, each a row plus a notes view.
        assertEquals(8, ((ViewGroup) d.findViewById(R.id.ac_metas_detalhe_container_submetas)).getChildCount());
        assertEquals("Escolher o livro", ((TextView) linha(d, 0).getChildAt(1)).getText().toString());

        // Ticking all four reaches 100% and shows the flag; unticking the third, weight 3 of 9,
        // leaves 6 of 9, 66.7%, shown as 67%.
        for (int i = 0; i < 4; i++) {
            linha(d, i).getChildAt(0).performClick();
        }
        assertEquals("Progresso: 100%", texto(d, R.id.ac_metas_detalhe_textview_progresso));
        assertTrue(bandeira(ac));

        ((CheckBox) linha(d, 2).getChildAt(0)).performClick();
        assertEquals("Progresso: 67%", texto(d, R.id.ac_metas_detalhe_textview_progresso));
        assertFalse(bandeira(ac));

        // Edit opens Ac_Assistente_Meta filled with this goal's name and its four sub-goals.
        d.findViewById(R.id.ac_metas_detalhe_button_editar).performClick();
        Ac_Assistente_Meta w = Apoio.proxima(d, Ac_Assistente_Meta.class);
        assertEquals("Ler um livro", ((EditText) w.findViewById(R.id.assistente_nome_edittext_nome)).getText().toString());
        assertEquals(4, Apoio.paginaSubmetas(w).getAdapter().getCount());

        // De volta do assistente, a tela mostra o nome editado.
        Meta meta = Meta.getOneMeta(w, 1);
        meta.setNome("Ler dois livros");
        Meta.updateMeta(w, meta);
        // A pause and resume is enough for the detail screen to reload the goal and show the name
        // changed in the database.
        controle.pause().resume();
        assertEquals("Ler dois livros", texto(d, R.id.ac_metas_detalhe_textview_nome));
    }

    @Test
    public void toqueNoNomeMostraEOcultaAnotacoes() {
        Ac_Metas_Detalhe d = Apoio.detalheDaPrimeiraMeta(Apoio.inicia(), 1);

        // At first the first sub-goal's notes are shown and the second's hidden; tapping each name
        // swaps both, and the new states are stored as expandido 0 and 1.
        assertEquals(View.VISIBLE, anotacoes(d, 0).getVisibility());
        assertEquals(View.GONE, anotacoes(d, 1).getVisibility());

        linha(d, 0).getChildAt(1).performClick();
        linha(d, 1).getChildAt(1).performClick();
        assertEquals(View.GONE, anotacoes(d, 0).getVisibility());
        assertEquals(View.VISIBLE, anotacoes(d, 1).getVisibility());
        assertEquals(0, SubMeta.getListaSubmetas(d, 1).get(0).getExpandido());
        assertEquals(1, SubMeta.getListaSubmetas(d, 1).get(1).getExpandido());
    }
}
