/*
 * Robolectric tests of category handling in Ac_Principal: opening a category recolours the action
 * bar, drawer row and add button, and the add, edit and delete dialogs change both the database
 * and the drawer. Each test starts from Apoio.inicia() and drives the screen by clicks and menu
 * items, then checks the outcome through Categoria, BD and view lookups. The private helpers read
 * the action bar color by reflection, fetch a drawer row's text, fill and confirm the category
 * dialog, and read the title of the latest dialog.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CategoriaTest {

    /**
     * Finds the framework action bar container by its android id name and reads its private
     * mBackground field by reflection; the cast throws ClassCastException if that background is
     * not a plain ColorDrawable.
     */
    private static int corDaBarra(Ac_Principal ac) {
        int id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        View barra = ac.getWindow().getDecorView().findViewById(id);
        return ((ColorDrawable) ReflectionHelpers.getField(barra, "mBackground")).getColor();
    }

    /**
     * Text view of the drawer row for a category id; it throws NullPointerException when
     * Apoio.linhaCategoria finds no row, as it does after a delete.
     */
    private static TextView textoDaLinha(Ac_Principal ac, int id) {
        return (TextView) Apoio.linhaCategoria(ac, id).findViewById(android.R.id.text1);
    }

    /**
     * Fills the open category dialog with a name, taps one color swatch and confirms; a dialog
     * must already be showing, so callers first tap the add row or the edit menu item.
     */
    private static void preencheCategoria(String nome, int swatch) {
        AlertDialog dialogo = Apoio.dialogo();
        ((EditText) dialogo.findViewById(R.id.alertdialog_addcategoria_edittext)).setText(nome);
        dialogo.findViewById(swatch).performClick();
        Apoio.ok();
    }

    /**
     * Title of the most recent AlertDialog, which tells the tests which of the category messages
     * appeared.
     */
    private static String tituloDoDialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void abreCategoriaNasCoresDela() {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 4);

        // Category 4 is expected to be Saúde in teal; that one color is compared with the action
        // bar and with the add button.
        int cor = Categoria.retornaCor(ac, "teal");
        assertEquals("Saúde", ac.getActionBar().getTitle());
        assertEquals(cor, corDaBarra(ac));
        assertEquals(3, Apoio.cards(ac, R.id.frag_metas_recyclerview).getChildCount());
        assertEquals("Correr 5 km", Apoio.nomeCard(ac, R.id.frag_metas_recyclerview, 0));
        assertEquals(2, ((GridLayoutManager) Apoio.cards(ac, R.id.frag_metas_recyclerview).getLayoutManager()).getSpanCount());
        // The open category's drawer row is bold and in the selected text color, while another row
        // keeps the normal color.
        assertSame(Typeface.defaultFromStyle(Typeface.BOLD), textoDaLinha(ac, 4).getTypeface());
        assertEquals(ac.getResources().getColor(R.color.text_navdrawer_selected), textoDaLinha(ac, 4).getCurrentTextColor());
        assertEquals(ac.getResources().getColor(R.color.text_navdrawer), textoDaLinha(ac, 1).getCurrentTextColor());
        // The add button background is a state list; its second child is a layer list whose
        // fab_normal layer must carry the category color.
        DrawableContainer.DrawableContainerState estados = (DrawableContainer.DrawableContainerState)
                ac.findViewById(R.id.frag_metas_fab_image_button).getBackground().getConstantState();
        GradientDrawable normal = (GradientDrawable) ((LayerDrawable) estados.getChildren()[1]).findDrawableByLayerId(R.id.fab_normal);
        assertEquals(cor, normal.getColor().getDefaultColor());
        assertTrue(shadowOf(ac).getOptionsMenu().findItem(R.id.action_delete_categoria).isVisible());
    }

    @Test
    public void adicionaCategoriaEAbreNela() {
        Ac_Principal ac = Apoio.inicia();
        ac.findViewById(R.id.ac_principal_drawerlayout_linhaaddcategoria).performClick();
        preencheCategoria("Estudos", R.id.alertdialog_addcategoria_linearlayout_cor8);

        // The new category gets id 6 after the five existing ones, the eighth swatch stores
        // orange, and it is opened at once with a sixth drawer row.
        Categoria nova = Categoria.getOneCategoria(ac, 6);
        assertEquals("Estudos", nova.getNome());
        assertEquals(Categoria.retornaCor(ac, "orange"), Categoria.retornaCor(ac, nova.getCor()));
        assertEquals("Estudos", ac.getActionBar().getTitle());
        assertEquals(6, ((android.view.ViewGroup) ac.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void limiteDeCategorias() {
        Ac_Principal ac = Apoio.inicia();
        // Five extra categories raise the total to ten; with that many, tapping the add row shows
        // the titulo04 message instead of the name form and the count stays ten.
        for (int i = 0; i < 5; i++) {
            Categoria categoria = new Categoria();
            categoria.setNome("Extra " + i);
            new BD(ac).insertCategoria(categoria);
        }
        ac.findViewById(R.id.ac_principal_drawerlayout_linhaaddcategoria).performClick();

        assertEquals(ac.getString(R.string.categoria_dialog_titulo04), tituloDoDialogo());
        assertEquals(10, Categoria.getListasCategoria(ac).size());
    }

    @Test
    public void editaCategoriaPeloMenu() {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 2);
        shadowOf(ac).clickMenuItem(R.id.action_update_categoria);

        // The edit dialog is pre-filled with the current name, and the parent of the second
        // swatch, the current pink, has the selected background.
        AlertDialog dialogo = Apoio.dialogo();
        assertEquals("Carreira", ((EditText) dialogo.findViewById(R.id.alertdialog_addcategoria_edittext)).getText().toString());
        View rosa = (View) dialogo.findViewById(R.id.alertdialog_addcategoria_linearlayout_cor2).getParent();
        assertEquals(ac.getResources().getColor(R.color.cor_selecionada), ((ColorDrawable) rosa.getBackground()).getColor());

        // Renaming and picking the fifth swatch updates the drawer row, the stored color (blue)
        // and the action bar title together.
        preencheCategoria("Trabalho", R.id.alertdialog_addcategoria_linearlayout_cor5);
        assertEquals("Trabalho", textoDaLinha(ac, 2).getText().toString());
        assertEquals(Categoria.retornaCor(ac, "blue"), Categoria.retornaCor(ac, Categoria.getOneCategoria(ac, 2).getCor()));
        assertEquals("Trabalho", ac.getActionBar().getTitle());
    }

    @Test
    public void excluiCategoriaVaziaEVoltaAoMosaico() {
        Ac_Principal ac = Apoio.inicia();
        // Category 5 is emptied first; for an empty category the delete item shows the titulo03
        // confirmation, and OK removes it and its drawer row and puts Frag_Mosaico back in the
        // content frame.
        for (Meta meta : Meta.getMetas(ac, 5)) {
            new BD(ac).deleteMeta(meta);
        }
        Apoio.abreCategoria(ac, 5);
        shadowOf(ac).clickMenuItem(R.id.action_delete_categoria);
        assertEquals(ac.getString(R.string.categoria_dialog_titulo03), tituloDoDialogo());
        Apoio.ok();

        assertEquals(4, Categoria.getListasCategoria(ac).size());
        assertNull(Apoio.linhaCategoria(ac, 5));
        assertTrue(ac.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Frag_Mosaico);
    }

    @Test
    public void recusaExcluirCategoriaComMetasOuAUltima() {
        Ac_Principal ac = Apoio.inicia();
        // Category 1 still has goals here, so delete shows the titulo message.
        Apoio.abreCategoria(ac, 1);
        shadowOf(ac).clickMenuItem(R.id.action_delete_categoria);
        assertEquals(ac.getString(R.string.categoria_dialog_titulo), tituloDoDialogo());
        Apoio.ok();

        // Goals and categories 2 to 5 are removed straight through BD while category 1 stays open,
        // leaving it the only one; delete then shows titulo02 and the category is still there
        // after OK.
        BD bd = new BD(ac);
        for (Meta meta : Meta.getAllMetas(ac)) {
            bd.deleteMeta(meta);
        }
        for (int id = 2; id <= 5; id++) {
            bd.deleteCategoria(Categoria.getOneCategoria(ac, id));
        }
        shadowOf(ac).clickMenuItem(R.id.action_delete_categoria);
        assertEquals(ac.getString(R.string.categoria_dialog_titulo02), tituloDoDialogo());
        Apoio.ok();
        assertEquals(1, Categoria.getListasCategoria(ac).size());
    }

    @Test
    public void sobre() {
        Ac_Principal ac = Apoio.inicia();
        ac.findViewById(R.id.ac_principal_drawerlayout_linhasobre).performClick();
        AlertDialog dialogo = Apoio.dialogo();

        // The about dialog's hidden section starts GONE and each tap on its button toggles it; the
        // link inside carries exactly one URLSpan, and the close button dismisses the dialog.
        assertEquals("Versão 0.7.5", ((TextView) dialogo.findViewById(R.id.about_textview_versao)).getText().toString());
        View oculta = dialogo.findViewById(R.id.layout_about_lineralayout_oculta);
        assertEquals(View.GONE, oculta.getVisibility());
        dialogo.findViewById(R.id.layout_about_lineralayout_oculta_botao).performClick();
        assertEquals(View.VISIBLE, oculta.getVisibility());
        TextView link = (TextView) dialogo.findViewById(R.id.layout_about_cropper_link);
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        dialogo.findViewById(R.id.layout_about_lineralayout_oculta_botao).performClick();
        assertEquals(View.GONE, oculta.getVisibility());

        dialogo.findViewById(R.id.layout_about_button).performClick();
        assertFalse(dialogo.isShowing());
    }
}
