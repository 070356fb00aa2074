/*
 * Robolectric tests for moving, archiving and deleting goals, both from a category page and from
 * the archived page, and for the limits that refuse a move or an archive. The tests depend on the
 * data the app creates on its first start. Category 4's cards are taken to be goals 6, 7 and 8,
 * Lazer to have id 5 and Pessoal id 1, and the first extra archived goal is expected to get id 10.
 * A long press on a card opens a list of actions, and opcao picks one of them by index.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArquivoTest {

    /** Long press on a card, then one of the offered actions. */
    private static void opcao(Ac_Principal ac, int idRecycler, int card, int acao) {
        // The action index depends on the page: on a category page 0 moves, 1 archives and 2
        // deletes; on the archived page 0 moves and 1 deletes.
        Apoio.card(ac, idRecycler, card).performLongClick();
        Apoio.item(acao);
    }

    /** Picks a category by name in the move list. */
    private static void escolheCategoria(String nome) {
        ListView lista = Apoio.dialogo().getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Matches the category by the text of the list item; fail(nome) reports which name was
            // missing.
            if (nome.equals(lista.getAdapter().getItem(i).toString())) {
                Apoio.item(i);
                return;
            }
        }
        fail(nome);
    }

    private static void arquivaMetasExtras(Ac_Principal ac, int quantas) {
        for (int i = 0; i < quantas; i++) {
            Meta meta = new Meta();
            meta.setNome("Antiga " + i);
            meta.setArquivado(1);
            // Archived goals are saved with no category.
            meta.setId_categoria(null);
            Meta.salvaMeta(ac, meta);
        }
    }

    @Test
    public void moveArquivaEExcluiNaCategoria() throws Exception {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 4);

        opcao(ac, R.id.frag_metas_recyclerview, 0, 0);
        // A goal from category 4 is offered four categories to move to.
        assertEquals(4, Apoio.dialogo().getListView().getAdapter().getCount());
        escolheCategoria("Lazer");
        assertEquals(5, (int) Meta.getOneMeta(ac, 6).getId_categoria());
        // The moved goal leaves the page, so two of the three cards remain.
        assertEquals(2, Apoio.cards(ac, R.id.frag_metas_recyclerview).getChildCount());

        opcao(ac, R.id.frag_metas_recyclerview, 0, 1);
        Meta arquivada = Meta.getOneMeta(ac, 7);
        assertEquals(1, arquivada.isArquivado());
        // After archiving, the category is read back as 0, not null.
        assertEquals(0, (int) arquivada.getId_categoria());
        assertEquals(ac.getString(R.string.meta_arquivada), ShadowToast.getTextOfLatestToast());

        // An empty file in the app's files folder serves as the image, so the test can check that
        // deleting the goal also removes the file.
        File imagem = new File(ac.getFilesDir(), "m1");
        imagem.createNewFile();
        Meta ultima = Meta.getOneMeta(ac, 8);
        ultima.setImagem(imagem.getPath());
        Meta.updateMeta(ac, ultima);
        // Reopening the category rebuilds the cards from the updated goal.
        Apoio.abreCategoria(ac, 4);
        opcao(ac, R.id.frag_metas_recyclerview, 0, 2);
        Apoio.ok();
        // getOneMeta returns a Meta with id 0 when the goal no longer exists.
        assertEquals(0, Meta.getOneMeta(ac, 8).getId());
        assertFalse(imagem.exists());
        assertEquals(0, Apoio.cards(ac, R.id.frag_metas_recyclerview).getChildCount());
    }

    @Test
    public void arquivoCheioRecusaArquivar() {
        Ac_Principal ac = Apoio.inicia();
        // Ten archived goals are enough for the archive to refuse another one.
        arquivaMetasExtras(ac, 10);
        Apoio.abreCategoria(ac, 1);

        opcao(ac, R.id.frag_metas_recyclerview, 0, 1);

        assertEquals(ac.getString(R.string.metas_dialog_titulo_arquivo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The refused goal stays where it was.
        assertEquals(0, Meta.getOneMeta(ac, 1).isArquivado());
    }

    @Test
    public void paginaDoArquivo() {
        Ac_Principal ac = Apoio.inicia();
        arquivaMetasExtras(ac, 2);
        ac.findViewById(R.id.ac_principal_drawerlayout_linhaarquivados).performClick();
        Apoio.ocioso();

        assertEquals("Arquivados", ac.getActionBar().getTitle());
        // The archived page hides the action that deletes a category.
        assertFalse(shadowOf(ac).getOptionsMenu().findItem(R.id.action_delete_categoria).isVisible());
        assertEquals(2, Apoio.cards(ac, R.id.frag_arquivados_recyclerview).getChildCount());
        // With two extra archived goals, the first card is the first one saved.
        assertEquals("Antiga 0", Apoio.nomeCard(ac, R.id.frag_arquivados_recyclerview, 0));

        Apoio.card(ac, R.id.frag_arquivados_recyclerview, 0).performClick();
        Intent detalhe = shadowOf(ac).getNextStartedActivity();
        assertEquals(Ac_Metas_Detalhe.class.getName(), detalhe.getComponent().getClassName());
        // A tap on an archived card opens the detail screen with that goal's id.
        assertEquals(10, detalhe.getIntExtra("id_meta", 0));

        // Mover de volta para uma categoria, e excluir.
        opcao(ac, R.id.frag_arquivados_recyclerview, 0, 0);
        escolheCategoria("Pessoal");
        Meta movida = Meta.getOneMeta(ac, 10);
        assertEquals(0, movida.isArquivado());
        // Moving out of the archive clears the flag and sets the chosen category.
        assertEquals(1, (int) movida.getId_categoria());

        opcao(ac, R.id.frag_arquivados_recyclerview, 0, 1);
        Apoio.ok();
        // On this page, item 1 deletes, and goal 11 is gone once the dialog is confirmed.
        assertEquals(0, Meta.getOneMeta(ac, 11).getId());
        assertEquals(0, Apoio.cards(ac, R.id.frag_arquivados_recyclerview).getChildCount());
    }

    @Test
    public void categoriaCheiaRecusaAMetaArquivada() {
        Ac_Principal ac = Apoio.inicia();
        // One archived goal (id 10) and nine more goals in Pessoal make the toast report ten goals
        // there, and the move is refused.
        arquivaMetasExtras(ac, 1);
        for (int i = 0; i < 9; i++) {
            Meta meta = new Meta();
            meta.setNome("Mais " + i);
            meta.setId_categoria(1);
            Meta.salvaMeta(ac, meta);
        }
        ac.findViewById(R.id.ac_principal_drawerlayout_linhaarquivados).performClick();
        Apoio.ocioso();

        opcao(ac, R.id.frag_arquivados_recyclerview, 0, 0);
        escolheCategoria("Pessoal");

        assertEquals(1, Meta.getOneMeta(ac, 10).isArquivado());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("10 metas nesta categoria."));
    }
}
