package com.elvavio.minhasmetas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: sampled decoding, screen size, picked-image paths, the copy of a crop into the
 * app's folder, and the start of the crop screen.
 */
public class Trata_Imagem {

    /**
     * Decodes the image file at path, sampled down by a power of two while both sides stay at
     * least the requested width and height.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, String path, int largura, int altura) {
        // Lê apenas as dimensões da imagem
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculaInSampleSize(options, largura, altura);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same as above for a drawable resource id, as the example goals store them.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int largura, int altura) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        options.inSampleSize = calculaInSampleSize(options, largura, altura);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    // Maior potência de 2 que mantém os dois lados acima do tamanho pedido
    private static int calculaInSampleSize(BitmapFactory.Options options, int largura, int altura) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= largura && options.outHeight / (inSampleSize * 2) >= altura) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A content Uri is resolved through MediaStore's DATA column; any other Uri gives its own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String[] projecao = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projecao, null, null, null);
            String caminho = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    caminho = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            return caminho;
        }
        return uri.getPath();
    }

    public static int getLarguraTela(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAlturaTela(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Copies the file at path into the app's folder on external storage, named like
     * BD.saveImagefromResource names its files, and returns the new path. A failed copy throws.
     */
    public static String saveImage(String path, Context context) throws IOException {
        File root = new File(Environment.getExternalStorageDirectory()
                + File.separator + context.getResources().getString(R.string.app_name) + File.separator);
        root.mkdirs();
        File destino = new File(root, "m" + String.valueOf(System.currentTimeMillis()));

        InputStream in = new FileInputStream(path);
        OutputStream out = new FileOutputStream(destino);
        try {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, lidos);
            }
        } finally {
            in.close();
            out.close();
        }
        return Uri.fromFile(destino).getPath();
    }

    /**
     * Opens Ac_Cropper on the picked image; its answer comes back to the activity as
     * CROP_FROM_CAMERA.
     */
    public void doCrop(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, Ac_Cropper.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, Ac_Assistente_Meta.CROP_FROM_CAMERA);
    }
}
