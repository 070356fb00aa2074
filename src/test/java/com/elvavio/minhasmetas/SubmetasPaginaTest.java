/*
 * Robolectric tests for the goal assistant's sub-goal page: each test opens the page through
 * Apoio, acts on the DynamicListView rows or their dialogs, then checks both the stored rows from
 * SubMeta.getListaSubmetas and the text the list shows. Most tests edit goal 1, whose four seeded
 * sub-goals the assertions rely on; the last creates a new goal in category 5 instead.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmetasPaginaTest {

    /**
     * Fills the name and notes fields of the sub-goal dialog that is currently open, then confirms
     * it, so a dialog must already be showing.
     */
    private static void preencheSubmeta(String nome, String anotacoes) {
        ((EditText) Apoio.dialogo().findViewById(R.id.dialog_assistente_meta_submeta_edittext_nome)).setText(nome);
        ((EditText) Apoio.dialogo().findViewById(R.id.dialog_assistente_meta_submeta_edittext_anotacoes)).setText(anotacoes);
        Apoio.ok();
    }

    /**
     * getChildAt indexes the visible children, so a position matches the adapter position only
     * while the list is not scrolled.
     */
    private static View celula(DynamicListView lista, int posicao, int id) {
        return lista.getChildAt(posicao).findViewById(id);
    }

    @Test
    public void adicionaEEditaSubmeta() {
        // Each test starts the app afresh, so goal 1 begins with the same four sub-goals.
        Ac_Assistente_Meta w = Apoio.editaPrimeiraMeta(Apoio.inicia(), 1);
        DynamicListView lista = Apoio.paginaSubmetas(w);

        w.findViewById(R.id.frag_assistente_meta_submeta_fab_imagebutton).performClick();
        preencheSubmeta("Emprestar o livro", "Para um amigo");
        List<SubMeta> gravadas = SubMeta.getListaSubmetas(w, 1);
        // Four seeded rows plus the new one gives five.
        assertEquals(5, gravadas.size());
        SubMeta nova = gravadas.get(4);
        assertEquals("Emprestar o livro", nova.getNome());
        // A new sub-goal gets weight 1, goes at the zero-based end position 4 and inherits the
        // goal's deadline.
        assertEquals(1, nova.getPeso());
        assertEquals(4, nova.getPosicao());
        assertEquals(Meta.getOneMeta(w, 1).getPrazo(), nova.getPrazo());
        // 10% is weight 1 out of a total weight of 10 across the five rows.
        assertEquals("1(10%)", Apoio.textoLinha(lista, 4, R.id.layout_submeta_textview_peso));

        // Tapping the row itself opens the edit dialog prefilled with that sub-goal, which is
        // checked before it is overwritten.
        celula(lista, 1, R.id.layout_submeta_linearlayout_linha).performClick();
        assertEquals("Ler a primeira metade",
                ((EditText) Apoio.dialogo().findViewById(R.id.dialog_assistente_meta_submeta_edittext_nome)).getText().toString());
        preencheSubmeta("Ler metade", "Devagar");
        SubMeta editada = SubMeta.getListaSubmetas(w, 1).get(1);
        assertEquals("Ler metade", editada.getNome());
        assertEquals("Devagar", editada.getAnotacoes());
        assertEquals("Ler metade", Apoio.textoLinha(lista, 1, R.id.layout_submeta_textview_submeta));
    }

    @Test
    public void pesoEPrazoLimitadoAoDaMeta() {
        Ac_Assistente_Meta w = Apoio.editaPrimeiraMeta(Apoio.inicia(), 1);
        DynamicListView lista = Apoio.paginaSubmetas(w);

        celula(lista, 0, R.id.layout_submeta_relativelayout_peso).performClick();
        Apoio.noDialogo(NumberPicker.class).setValue(7);
        Apoio.ok();
        assertEquals(7, SubMeta.getListaSubmetas(w, 1).get(0).getPeso());
        // Raising row 0 to weight 7 brings its share to 50%, so the expected text holds only while
        // the four weights total 14.
        assertEquals("7(50%)", Apoio.textoLinha(lista, 0, R.id.layout_submeta_textview_peso));

        long prazoMeta = Meta.getOneMeta(w, 1).getPrazo();
        celula(lista, 2, R.id.layout_submeta_relativelayout_prazo).performClick();
        DatePicker picker = Apoio.noDialogo(DatePicker.class);
        // The date picker is capped at the goal's deadline, and a date one year later must still
        // be stored no later than that deadline.
        assertEquals(prazoMeta, picker.getMaxDate());
        picker.updateDate(picker.getYear() + 1, picker.getMonth(), picker.getDayOfMonth());
        Apoio.ok();
        assertTrue(SubMeta.getListaSubmetas(w, 1).get(2).getPrazo() <= prazoMeta);

        Calendar hoje = Calendar.getInstance();
        celula(lista, 2, R.id.layout_submeta_relativelayout_prazo).performClick();
        Apoio.noDialogo(DatePicker.class).updateDate(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        Apoio.ok();
        Calendar gravado = Calendar.getInstance();
        gravado.setTimeInMillis(SubMeta.getListaSubmetas(w, 1).get(2).getPrazo());
        // Only the day of the year is compared, so the time of day stored with the deadline does
        // not matter.
        assertEquals(hoje.get(Calendar.DAY_OF_YEAR), gravado.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void excluiSoDepoisDeConfirmar() {
        Ac_Assistente_Meta w = Apoio.editaPrimeiraMeta(Apoio.inicia(), 1);
        DynamicListView lista = Apoio.paginaSubmetas(w);

        celula(lista, 0, R.id.layout_submetas_relativelayout_excluir).performClick();
        // Cancelling the confirmation must leave all four rows in place.
        Apoio.botao(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, SubMeta.getListaSubmetas(w, 1).size());

        celula(lista, 0, R.id.layout_submetas_relativelayout_excluir).performClick();
        Apoio.ok();
        List<SubMeta> restantes = SubMeta.getListaSubmetas(w, 1);
        assertEquals(3, restantes.size());
        assertEquals("Ler a primeira metade", restantes.get(0).getNome());
        // The adapter must also drop the row, not just the stored data.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals(w.getString(R.string.assistente_submeta_excluida), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrastarMudaAOrdemGuardada() {
        Ac_Principal ac = Apoio.inicia();
        DynamicListView lista = Apoio.paginaSubmetas(Apoio.editaPrimeiraMeta(ac, 1));

        View origem = lista.getChildAt(0), destino = lista.getChildAt(2);
        // Touches land at the vertical centre of rows 0 and 2, so row 0 is dragged down to
        // position 2.
        float yOrigem = origem.getTop() + origem.getHeight() / 2f;
        float yDestino = destino.getTop() + destino.getHeight() / 2f;
        Apoio.toque(lista, MotionEvent.ACTION_DOWN, 40, yOrigem);
        // Letting queued work run between the press and the move gives the list time to react to
        // the press before the drag begins.
        Apoio.ocioso();
        Apoio.toque(lista, MotionEvent.ACTION_MOVE, 40, yDestino);
        Apoio.toque(lista, MotionEvent.ACTION_UP, 40, yDestino);
        Apoio.ocioso();

        // Sem abrir a edicao da linha, e a nova ordem volta ao reabrir o assistente.
        assertNull(Apoio.dialogo());
        // Reopening the assistant reloads the order from storage; the row first shown at position
        // 1 is now first and "Escolher o livro" has moved down to the third place.
        lista = Apoio.paginaSubmetas(Apoio.editaPrimeiraMeta(ac, 1));
        assertEquals("Ler a primeira metade", Apoio.textoLinha(lista, 0, R.id.layout_submeta_textview_submeta));
        assertEquals("Ler a segunda metade", Apoio.textoLinha(lista, 1, R.id.layout_submeta_textview_submeta));
        assertEquals("Escolher o livro", Apoio.textoLinha(lista, 2, R.id.layout_submeta_textview_submeta));
        assertEquals("Escrever um resumo", Apoio.textoLinha(lista, 3, R.id.layout_submeta_textview_submeta));
    }

    @Test
    public void submetaDeMetaNovaPodeSerExcluida() {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 5);
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();
        Ac_Assistente_Meta w = Apoio.proxima(ac, Ac_Assistente_Meta.class);
        DynamicListView lista = Apoio.paginaSubmetas(w);

        // A primeira submeta grava a meta ainda sem nome.
        w.findViewById(R.id.frag_assistente_meta_submeta_fab_imagebutton).performClick();
        preencheSubmeta("Reservar o hotel", "");
        // A nonzero id shows that adding the first sub-goal stored the new goal as well.
        int idMeta = w.getMeta().getId();
        assertNotEquals(0, idMeta);
        assertEquals(1, SubMeta.getListaSubmetas(w, idMeta).size());

        // Deleting must also work on a goal that was only stored because a sub-goal was added.
        celula(lista, 0, R.id.layout_submetas_relativelayout_excluir).performClick();
        Apoio.ok();
        assertEquals(0, SubMeta.getListaSubmetas(w, idMeta).size());
    }
}
