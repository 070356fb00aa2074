/*
 * Robolectric tests of the goal wizard. One test starts the wizard from a category page's floating
 * button and saves the name and deadline as they are entered. Others check that the page buttons
 * are lit in the category colour, that the help dialogs and image-search links work, and that the
 * button does not open the wizard once the goal limit is reached. The new goal is reached through
 * the started intent, and its stored state is read back with Meta.getOneMeta after each
 * interaction.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AssistenteTest {

    /**
     * Opens the category page first, so the new goal takes that category, then builds the wizard
     * from the intent the floating button started.
     */
    private static Ac_Assistente_Meta novaMeta(Ac_Principal ac, int idCategoria) {
        Apoio.abreCategoria(ac, idCategoria);
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();
        return Apoio.proxima(ac, Ac_Assistente_Meta.class);
    }

    /** The page button is lit in the category colour, and no other. */
    private static void acesoSo(Ac_Assistente_Meta w, int cor, int botao, int icone) {
        // Of the four page buttons, only the selected one has the dark background; all others are
        // transparent. Only the selected button's icon is checked for the category colour, applied
        // with SRC_ATOP.
        int[] botoes = {R.id.ac_assistente_meta_botaonavegacao_nome, R.id.ac_assistente_meta_botaonavegacao_imagem,
                R.id.ac_assistente_meta_botaonavegacao_prazo, R.id.ac_assistente_meta_botaonavegacao_submeta};
        for (int id : botoes) {
            int fundo = ((ColorDrawable) w.findViewById(id).getBackground()).getColor();
            assertEquals(id == botao ? Color.parseColor("#131313") : Color.TRANSPARENT, fundo);
        }
        assertEquals(new PorterDuffColorFilter(cor, PorterDuff.Mode.SRC_ATOP), ((ImageView) w.findViewById(icone)).getColorFilter());
    }

    @Test
    public void criaMetaComNomeEPrazo() {
        Ac_Principal ac = Apoio.inicia();
        Ac_Assistente_Meta w = novaMeta(ac, 3);
        // Category 3 uses the colour named indigo.
        int cor = Categoria.retornaCor(w, "indigo");
        ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
        acesoSo(w, cor, R.id.ac_assistente_meta_botaonavegacao_nome, R.id.ac_assistente_meta_botaonavegacao_nome_imageView);

        EditText nome = (EditText) w.findViewById(R.id.assistente_nome_edittext_nome);
        // A single typed character already saves the goal, giving it an id and category 3. Later
        // edits then update the same row.
        nome.setText("P");
        int id = w.getMeta().getId();
        assertNotEquals(0, id);
        assertEquals(3, (int) Meta.getOneMeta(w, id).getId_categoria());
        nome.setText("Poupar 10%");
        assertEquals("Poupar 10%", Meta.getOneMeta(w, id).getNome());
        // The new goal is the last one in getAllMetas.
        assertEquals(id, Meta.getAllMetas(w).get(Meta.getAllMetas(w).size() - 1).getId());

        w.findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).performClick();
        // The image button moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        acesoSo(w, cor, R.id.ac_assistente_meta_botaonavegacao_imagem, R.id.ac_assistente_meta_botaonavegacao_imagem_imageView);

        // Deslizar acende o botao da pagina.
        pager.setCurrentItem(2);
        // Swiping to page 2 with setCurrentItem, rather than with its button, must also light the
        // deadline button.
        Apoio.ocioso();
        acesoSo(w, cor, R.id.ac_assistente_meta_botaonavegacao_prazo, R.id.ac_assistente_meta_botaonavegacao_prazo_imageView);
        TextView data = (TextView) w.findViewById(R.id.assistente_prazo_textview_data);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // The text shows the stored default deadline in the long date format.
        assertEquals(df.format(new Date(Meta.getOneMeta(w, id).getPrazo())), data.getText().toString());

        // Um dia tocado no calendario, na ultima semana visivel, vira o prazo.
        CalendarView calendario = (CalendarView) w.findViewById(R.id.assistente_prazo_calendar);
        // The CalendarView's weeks sit in an inner ListView. A touch near the right edge of the
        // last visible week picks a day more than one day ahead, which the next assertion relies
        // on.
        ListView semanas = Apoio.procura(calendario, ListView.class);
        View semana = semanas.getChildAt(semanas.getChildCount() - 1);
        float x = semana.getWidth() - 10, y = semana.getTop() + semana.getHeight() / 2f;
        Apoio.toque(semanas, MotionEvent.ACTION_DOWN, x, y);
        Apoio.toque(semanas, MotionEvent.ACTION_UP, x, y);
        long prazo = Meta.getOneMeta(w, id).getPrazo();
        assertTrue(prazo > System.currentTimeMillis() + 86400000L);
        // The chosen day becomes the stored deadline, and the date text updates to match.
        assertEquals(df.format(new Date(prazo)), data.getText().toString());

        w.finish();
        Apoio.abreCategoria(ac, 3);
        // After the wizard closes, the new goal is the third card of category 3.
        assertEquals("Poupar 10%", Apoio.nomeCard(ac, R.id.frag_metas_recyclerview, 2));
    }

    @Test
    public void instrucoesEBuscasDeImagem() {
        Ac_Assistente_Meta w = novaMeta(Apoio.inicia(), 1);
        // Each row pairs a help button with the string its dialog must show; paginas gives the
        // page to open first, and the first two helps are both on the name page.
        int[][] ajudas = {
                {R.id.assistente_nome_linearlayout_botao_especifico, R.string.assistente_nome_especifico_descricao_maisinfo},
                {R.id.assistente_nome_linearlayout_botao_custo, R.string.assistente_nome_custo_descricao_maisinfo},
                {R.id.assistente_imagem_linearlayout_botao_ilustra, R.string.assistente_imagem_encontreimagem_maisinfo},
                {R.id.assistente_prazo_linearlayout_botao_equilibrado, R.string.assistente_prazo_intrucoes_maisinfo},
                {R.id.assistente_submetas_linearlayout_botao_passos, R.string.assistente_submeta_passos_maisinfo}};
        int[] paginas = {R.id.ac_assistente_meta_botaonavegacao_nome, R.id.ac_assistente_meta_botaonavegacao_nome,
                R.id.ac_assistente_meta_botaonavegacao_imagem, R.id.ac_assistente_meta_botaonavegacao_prazo,
                R.id.ac_assistente_meta_botaonavegacao_submeta};
        for (int i = 0; i < ajudas.length; i++) {
            w.findViewById(paginas[i]).performClick();
            Apoio.ocioso();
            w.findViewById(ajudas[i][0]).performClick();
            // The help text is HTML, so both sides are compared as rendered plain text.
            String esperado = Html.fromHtml(w.getString(ajudas[i][1])).toString();
            TextView texto = Apoio.procura(Apoio.dialogo().findViewById(android.R.id.custom), TextView.class);
            assertEquals(esperado, texto.getText().toString());
        }

        String[] enderecos = {"https://images.google.com/", "https://www.bing.com/images"};
        for (int i = 0; i < 2; i++) {
            w.findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).performClick();
            Apoio.ocioso();
            w.findViewById(R.id.assistente_imagem_linearlayout_botao_link).performClick();
            AlertDialog dialogo = Apoio.dialogo();
            // The link dialog's two buttons share one parent: the first opens the first search
            // address and the second opens the other.
            ViewGroup botoes = (ViewGroup) Apoio.procura(dialogo.findViewById(android.R.id.custom), ImageView.class).getParent();
            assertEquals(2, botoes.getChildCount());
            botoes.getChildAt(i).performClick();
            Intent navegador = shadowOf(w).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, navegador.getAction());
            assertEquals(enderecos[i], navegador.getDataString());
            // Tapping a search button also closes the dialog.
            assertFalse(dialogo.isShowing());
        }
    }

    @Test
    public void limiteDeMetasNaoAbreOAssistente() {
        Ac_Principal ac = Apoio.inicia();
        // The eleven goals go to category 5, yet the button on category 1 refuses, so the limit
        // that blocks it does not count category 1 alone.
        for (int i = 0; i < 11; i++) {
            Meta meta = new Meta();
            meta.setNome("Mais " + i);
            meta.setId_categoria(5);
            Meta.salvaMeta(ac, meta);
        }
        Apoio.abreCategoria(ac, 1);
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();

        // No activity is started; a dialog with the limit title is shown instead.
        assertNull(shadowOf(ac).getNextStartedActivity());
        assertEquals(ac.getString(R.string.metas_dialog_titulo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
