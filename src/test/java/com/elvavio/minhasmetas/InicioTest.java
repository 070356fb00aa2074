/*
 * Robolectric tests of the start screen from Apoio.inicia(): the drawer lists five categories,
 * each icon tinted with its category color, and the mosaic fills nine tiles with goal pictures
 * plus a quote and author. Further tests open and close the drawer through the home button and
 * check the empty-mosaic message once every goal is deleted.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Ids of the nine mosaic tiles.
     */
    private static final int[] TILES = {R.id.assistente_meta_imagem_imageview, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9};

    @Test
    public void lancadorMostraCategoriasEMosaico() {
        Ac_Principal ac = Apoio.inicia();

        ViewGroup container = (ViewGroup) ac.findViewById(R.id.container);
        assertEquals(5, container.getChildCount());
        // Expected names and colors by drawer position; each icon tint is compared as a SRC_ATOP
        // color filter of that color.
        String[] nomes = {"Carreira", "Finanças", "Lazer", "Pessoal", "Saúde"};
        String[] cores = {"pink", "indigo", "green", "deep_purple", "teal"};
        for (int i = 0; i < 5; i++) {
            assertEquals(nomes[i], ((TextView) container.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
            int cor = Categoria.retornaCor(ac, cores[i]);
            assertEquals(new PorterDuffColorFilter(cor, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) container.getChildAt(i).findViewById(R.id.icon_view_linha)).getColorFilter());
        }

        // Every tile holds a bitmap and carries its Meta as tag, which other tests use to find the
        // goal behind a tile.
        for (int id : TILES) {
            ImageView tile = (ImageView) ac.findViewById(id);
            assertTrue(tile.getDrawable() instanceof BitmapDrawable);
            assertTrue(tile.getTag() instanceof Meta);
        }
        assertTrue(((TextView) ac.findViewById(R.id.mosaico_textview_citacao)).getText().toString().startsWith("\""));
        assertTrue(((TextView) ac.findViewById(R.id.mosaico_textview_autor)).getText().toString().startsWith("-"));
        assertEquals("Minhas Metas", ac.getActionBar().getTitle());

        // A linha do mosaico recarrega a pagina.
        Fragment antes = ac.getFragmentManager().findFragmentById(R.id.content_frame);
        ac.findViewById(R.id.ac_principal_drawerlayout_linhamosaico).performClick();
        Apoio.ocioso();
        Fragment depois = ac.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(depois instanceof Frag_Mosaico);
        assertNotSame(antes, depois);
    }

    @Test
    public void toggleAbreEFechaODrawer() {
        Ac_Principal ac = Apoio.inicia();
        DrawerLayout drawer = (DrawerLayout) ac.findViewById(R.id.drawer_layout);

        // The home item toggles the drawer; the slide animation is stepped through before each
        // check.
        shadowOf(ac).clickMenuItem(android.R.id.home);
        anima(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        shadowOf(ac).clickMenuItem(android.R.id.home);
        anima(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void semMetasMostraMosaicoVazio() {
        Ac_Principal ac = Apoio.inicia();
        for (Meta meta : Meta.getAllMetas(ac)) {
            new BD(ac).deleteMeta(meta);
        }
        ac.findViewById(R.id.ac_principal_drawerlayout_linhamosaico).performClick();
        Apoio.ocioso();

        // With no goals the mosaic has no quote view, and its fragment's root view is a single
        // TextView with the mosaico_vazio text.
        assertNull(ac.findViewById(R.id.mosaico_textview_citacao));
        TextView vazio = (TextView) ac.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(ac.getString(R.string.mosaico_vazio), vazio.getText().toString());
    }

    /**
     * Steps the drawer's slide: 60 steps of 16 ms of main looper time, 960 ms in all, each
     * followed by computeScroll so the drawer keeps moving under Robolectric.
     */
    private static void anima(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}
