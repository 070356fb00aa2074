package com.elvavio.minhasmetas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void abreOMosaico() {
        Ac_Principal ac = Robolectric.buildActivity(Ac_Principal.class).setup().get();
        ViewGroup categorias = (ViewGroup) ac.findViewById(R.id.container);
        assertEquals(5, categorias.getChildCount());
        for (int i = 0; i < 5; i++) {
            System.out.println(((TextView) categorias.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        ImageView tile = (ImageView) ac.findViewById(R.id.imageView5);
        assertTrue(tile.getDrawable() instanceof BitmapDrawable);
        System.out.println(((TextView) ac.findViewById(R.id.mosaico_textview_citacao)).getText());
        System.out.println(((TextView) ac.findViewById(R.id.mosaico_textview_autor)).getText());
    }
}
