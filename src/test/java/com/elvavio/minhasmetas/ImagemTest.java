/*
 * Tests the picture flow of the goal wizard: its image view starts a gallery pick, a temporary
 * JPEG is returned as the result, and the wizard then asks Ac_Cropper to crop it. escolheNaGaleria
 * drives the pick and builds the cropper from the pending request; respondeCorte taps OK or cancel
 * and feeds the cropper's result back to the wizard. The tests then check the saved goal, its
 * image file, the files deleted on the way, and how category cards and mosaic tiles show the
 * picture or fall back to the category color.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagemTest {

    /**
     * Ids of the nine mosaic tiles; the first is the same id the wizard uses for its image view.
     */
    private static final int[] TILES = {R.id.assistente_meta_imagem_imageview, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9};

    /** Taps the picture, answers the gallery with a new JPEG and opens the crop screen. */
    private static Ac_Cropper escolheNaGaleria(Ac_Assistente_Meta w) throws Exception {
        w.findViewById(R.id.ac_assistente_meta_botaonavegacao_imagem).performClick();
        Apoio.ocioso();
        w.findViewById(R.id.assistente_meta_imagem_imageview).performClick();
        ShadowActivity.IntentForResult galeria = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());

        // A real 400 by 400 JPEG is written to a temporary file so the returned uri points at a
        // decodable picture.
        File foto = File.createTempFile("foto", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        FileOutputStream saida = new FileOutputStream(foto);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        saida.close();
        shadowOf(w).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));

        // Peek rather than take: the crop request stays queued so respondeCorte can take it and
        // answer it.
        ShadowActivity.IntentForResult corte = shadowOf(w).peekNextStartedActivityForResult();
        assertEquals(Ac_Assistente_Meta.CROP_FROM_CAMERA, corte.requestCode);
        return Robolectric.buildActivity(Ac_Cropper.class, corte.intent).setup().get();
    }

    /**
     * Takes the pending crop request, taps the given cropper button, which must finish the
     * cropper, and hands its result code and intent back to the wizard as the answer to that
     * request.
     */
    private static void respondeCorte(Ac_Assistente_Meta w, Ac_Cropper cropper, int botao) {
        Intent pedido = shadowOf(w).getNextStartedActivityForResult().intent;
        cropper.findViewById(botao).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(w).receiveResult(pedido, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Apoio.ocioso();
    }

    @Test
    public void imagemEscolhidaRecortadaESalva() throws Exception {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 2);
        // The add button of category 2 opens the wizard for a new goal.
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();
        Ac_Assistente_Meta w = Apoio.proxima(ac, Ac_Assistente_Meta.class);

        Ac_Cropper cropper = escolheNaGaleria(w);
        respondeCorte(w, cropper, R.id.ac_cropper_button_ok);
        // Path of the crop file the cropper returned, checked below to be gone once the wizard has
        // copied it.
        File corte = new File(shadowOf(cropper).getResultIntent().getData().getPath());

        // A meta nova foi gravada com a copia do recorte; o recorte 4:3 foi apagado.
        Meta meta = Meta.getOneMeta(w, w.getMeta().getId());
        assertNotEquals(0, meta.getId());
        assertEquals(2, (int) meta.getId_categoria());
        File primeira = new File(meta.getImagem());
        assertTrue(primeira.exists());
        assertTrue(primeira.getParent().endsWith("Minhas Metas"));
        assertFalse(corte.exists());
        Bitmap mostrada = ((BitmapDrawable) ((ImageView) w.findViewById(R.id.assistente_meta_imagem_imageview)).getDrawable()).getBitmap();
        // The shown picture's height times 4 equals 400 times 3, so the 4:3 crop of the 400 px
        // source is 300 px high.
        assertEquals(400 * 3, mostrada.getHeight() * 4);

        // Uma segunda imagem apaga o arquivo da primeira.
        respondeCorte(w, escolheNaGaleria(w), R.id.ac_cropper_button_ok);
        assertFalse(primeira.exists());
        assertTrue(new File(Meta.getOneMeta(w, meta.getId()).getImagem()).exists());

        // O cartao da categoria e o mosaico mostram a imagem.
        Apoio.abreCategoria(ac, 2);
        // The new goal is the third card, index 2, of category 2.
        assertEquals(3, Apoio.cards(ac, R.id.frag_metas_recyclerview).getChildCount());
        ImageView imagemCard = (ImageView) Apoio.card(ac, R.id.frag_metas_recyclerview, 2).findViewById(R.id.cardview_metas_imagem);
        assertTrue(imagemCard.getDrawable() instanceof BitmapDrawable);
        // O mosaico mostra nove de todas as metas: ficando so esta, ela esta em todos.
        for (Meta outra : Meta.getAllMetas(ac)) {
            if (outra.getId() != meta.getId()) {
                new BD(ac).deleteMeta(outra);
            }
        }
        ac.findViewById(R.id.ac_principal_drawerlayout_linhamosaico).performClick();
        Apoio.ocioso();
        ImageView tile = (ImageView) ac.findViewById(R.id.imageView5);
        assertEquals(meta.getId(), ((Meta) tile.getTag()).getId());
        assertTrue(tile.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void imagemEscolhidaDepoisDeRecriarOAssistente() throws Exception {
        Ac_Principal ac = Apoio.inicia();
        Apoio.abreCategoria(ac, 2);
        ac.findViewById(R.id.frag_metas_fab_image_button).performClick();
        ActivityController<Ac_Assistente_Meta> controle = Robolectric.buildActivity(Ac_Assistente_Meta.class,
                shadowOf(ac).getNextStartedActivity()).setup();

        // Recreating the wizard before picking checks that the name typed afterwards and the
        // chosen image both end up on the same saved goal.
        controle.recreate();
        Ac_Assistente_Meta w = controle.get();
        ((EditText) w.findViewById(R.id.assistente_nome_edittext_nome)).setText("Viajar");
        respondeCorte(w, escolheNaGaleria(w), R.id.ac_cropper_button_ok);

        Meta meta = Meta.getOneMeta(w, w.getMeta().getId());
        assertEquals("Viajar", meta.getNome());
        assertTrue(new File(meta.getImagem()).exists());
        assertTrue(((ImageView) w.findViewById(R.id.assistente_meta_imagem_imageview)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cancelarDeixaAMetaComoEstava() throws Exception {
        Ac_Principal ac = Apoio.inicia();
        Ac_Assistente_Meta w = Apoio.editaPrimeiraMeta(ac, 1);

        respondeCorte(w, escolheNaGaleria(w), R.id.ac_cropper_button_cancelar);

        // Cancelling the crop leaves goal 1's stored image value exactly as it was before.
        assertEquals("exemplo2130837564", Meta.getOneMeta(w, 1).getImagem());
    }

    @Test
    public void arquivoSumidoMostraACorDaCategoria() {
        Ac_Principal ac = Apoio.inicia();
        // Every goal points at a file in the cache dir that this test never writes, so each tile
        // must fall back to its category's color as background and show no drawable.
        for (Meta meta : Meta.getAllMetas(ac)) {
            meta.setImagem(new File(ac.getCacheDir(), "apagada.jpg").getPath());
            Meta.updateMeta(ac, meta);
        }
        ac.findViewById(R.id.ac_principal_drawerlayout_linhamosaico).performClick();
        Apoio.ocioso();

        for (int id : TILES) {
            ImageView tile = (ImageView) ac.findViewById(id);
            Categoria categoria = Categoria.getOneCategoria(ac, ((Meta) tile.getTag()).getId_categoria());
            assertEquals(Categoria.retornaCor(ac, categoria.getCor()), ((ColorDrawable) tile.getBackground()).getColor());
            assertNull(tile.getDrawable());
        }
    }
}
