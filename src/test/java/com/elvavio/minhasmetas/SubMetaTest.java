/*
 * Tests sub-goal weights: the wizard list shows each weight with its share of the total, and the
 * goal's card flag follows completion and the weights.
 */
package com.elvavio.minhasmetas;

import static org.junit.Assert.*;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubMetaTest {

    @Test
    public void linhasMostramPesoEParticipacao() {
        Ac_Principal ac = Apoio.inicia();
        DynamicListView lista = Apoio.paginaSubmetas(Apoio.editaPrimeiraMeta(ac, 1));

        // Goal 1's weights 2, 2, 3 and 2 sum to 9: 2/9 = 22.2% shows as 22%, 3/9 = 33.3% as 33%.
        String[] esperado = {"2(22%)", "2(22%)", "3(33%)", "2(22%)"};
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], Apoio.textoLinha(lista, i, R.id.layout_submeta_textview_peso));
        }
        assertEquals("Escolher o livro", Apoio.textoLinha(lista, 0, R.id.layout_submeta_textview_submeta));
    }

    @Test
    public void bandeiraSoComParticipacoesConcluidasEm100() {
        Ac_Principal ac = Apoio.inicia();
        List<SubMeta> subMetas = SubMeta.getListaSubmetas(ac, 1);
        // 2 + 2 + 3 de 9: 78%.
        for (int i = 0; i < 3; i++) {
            subMetas.get(i).setConcluido(1);
            SubMeta.atualizaSubMeta(ac, subMetas.get(i));
        }
        // Three of four done is not enough; the flag stays INVISIBLE until the fourth is done too.
        Apoio.abreCategoria(ac, 1);
        assertEquals(View.INVISIBLE, Apoio.card(ac, R.id.frag_metas_recyclerview, 0).findViewById(R.id.cardview_metas_imagem_bandeira).getVisibility());

        subMetas.get(3).setConcluido(1);
        SubMeta.atualizaSubMeta(ac, subMetas.get(3));
        Apoio.abreCategoria(ac, 1);
        assertEquals(View.VISIBLE, Apoio.card(ac, R.id.frag_metas_recyclerview, 0).findViewById(R.id.cardview_metas_imagem_bandeira).getVisibility());
    }

    @Test
    public void pesosQueSomamZeroAindaListam() {
        // With every weight 0 the total is 0: the list still shows four rows, each share as 0%,
        // and the flag stays hidden though every sub-goal is done.
        Ac_Principal ac = Apoio.inicia();
        for (SubMeta subMeta : SubMeta.getListaSubmetas(ac, 1)) {
            subMeta.setPeso(0);
            subMeta.setConcluido(1);
            SubMeta.atualizaSubMeta(ac, subMeta);
        }
        DynamicListView lista = Apoio.paginaSubmetas(Apoio.editaPrimeiraMeta(ac, 1));

        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("0(0%)", Apoio.textoLinha(lista, 3, R.id.layout_submeta_textview_peso));
        Apoio.abreCategoria(ac, 1);
        assertEquals(View.INVISIBLE, Apoio.card(ac, R.id.frag_metas_recyclerview, 0).findViewById(R.id.cardview_metas_imagem_bandeira).getVisibility());
    }
}
