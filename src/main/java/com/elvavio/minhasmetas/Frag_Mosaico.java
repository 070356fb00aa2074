package com.elvavio.minhasmetas;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Shows nine goal images drawn from all categories in random order, plus a random quote. Tapping
 * an image opens that goal's detail screen.
 */
public class Frag_Mosaico extends Fragment
{
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflador, ViewGroup container, Bundle savedInstanceState) {
        // Preparando e executando a lógica para exibição de um de 3 rootviews aleatórios
        Random random = new Random();
        // Picks one of three layouts with equal chance. Each must contain the nine image ids,
        // their "columns-rows" tags and both quote text views.
        int[] resInt = {R.layout.frag_mosaico_a, R.layout.frag_mosaico_b, R.layout.frag_mosaico_c};
        rootView = inflador.inflate(resInt[random.nextInt(3)], container, false);

        // Definindo e criando o background da actionbar
        ColorDrawable colorDrawable = new ColorDrawable(getActivity().getResources().getColor(android.R.color.background_dark));
        getActivity().getActionBar().setBackgroundDrawable(colorDrawable);

        // Fazer um display logo aparecer
        getActivity().getActionBar().setDisplayUseLogoEnabled(true);

        // Definindo o título da actionbar
        getActivity().setTitle(getActivity().getResources().getString(R.string.app_name));

        // Destaca o item do mosaico no drawer como selecionado
        ((Ac_Principal)getActivity()).destaqueDrawerItem(R.id.ac_principal_drawerlayout_textView_mosaico, 0);

        // Recebe as metas existentes
        List<Meta> lstMeta = Meta.getAllMetas(getActivity());
        // With no goals, the empty layout replaces rootView and carregaImagens is skipped, so that
        // layout needs none of the mosaic ids.
        if (lstMeta.size() > 0) {
            // Se houverem metas, ele passa pela rotina de carregar as metas existentes
            carregaImagens(lstMeta);
        }
        else {
            // Se não houverem metas, ele carrega a mensagem de que não há metas no mosaico
            rootView = inflador.inflate(R.layout.frag_mosaico_empty, container, false);
        }

        // Retorna o rootview definido
        return rootView;
    }

    /**
     * Método carregaImagens
     *
     * Este método serve para fazer o tratamento, compressão e carregamento das imagens
     * no modo mosaico
     *
     * @param lstMeta (Lista dos dados de metas recuperados do banco de dados)
     */
    private void carregaImagens(List<Meta> lstMeta) {
        // Embaralhando as metas
        Collections.shuffle(lstMeta);

        // Criando uma lógica para replicar as imagens, caso pra preencher todo o mosaico
        while (lstMeta.size() < 9) {
            // Doubles the list until it holds at least nine entries; the caller guarantees it is
            // non-empty, so the loop ends. With 3 goals the size goes 3, 6, 12 and the first nine
            // read a b c a b c a b c.
            lstMeta.addAll(lstMeta);
        }

        // Solicita a coleta de objetos inutilizados para liberar memória
        System.gc();

        // Preenchendo e redimensionando as imagens
        int[] resourceList = new int[] {R.id.assistente_meta_imagem_imageview,
                R.id.imageView2,
                R.id.imageView3,
                R.id.imageView4,
                R.id.imageView5,
                R.id.imageView6,
                R.id.imageView7,
                R.id.imageView8,
                R.id.imageView9};

        // Each ImageView's layout tag is "columns-rows", such as "3-2", which asks for a bitmap of
        // screen width / 3 by screen height / 2.
        for (int i = 0; i < resourceList.length; i++) {
            ImageView mImageView = (ImageView) rootView.findViewById(resourceList[i]);
            mImageView.setOnClickListener(new ImageViewClickListener());
            // The string tag must be read before the end of the iteration, where it is replaced
            // with the Meta the click listener needs.
            String parametrosTag = (String)mImageView.getTag();
            String[] split = parametrosTag.split("-");
            // Loaded up front so both fallback paths can paint the category colour when no image
            // is available.
            Categoria tempCategoria = Categoria.getOneCategoria(getActivity(), lstMeta.get(i).getId_categoria());

            try {
                if (new File(lstMeta.get(i).getImagem()).exists()) {
                    mImageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(),
                            lstMeta.get(i).getImagem(),
                            Trata_Imagem.getLarguraTela(getActivity())/Integer.parseInt(split[0]),
                            Trata_Imagem.getAlturaTela(getActivity())/Integer.parseInt(split[1])));
                }
                else {
                    // Same image rules as the card grid. A short value or a non-numeric suffix
                    // throws, and the catch block paints the category colour.
                    if (lstMeta.get(i).getImagem().substring(0, 7).equals("exemplo")) {
                        mImageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(),
                                Integer.parseInt(lstMeta.get(i).getImagem().replace("exemplo","")),
                                Trata_Imagem.getLarguraTela(getActivity())/Integer.parseInt(split[0]),
                                Trata_Imagem.getAlturaTela(getActivity())/Integer.parseInt(split[1])));
                    }
                    else {
                        mImageView.setBackgroundColor(Categoria.retornaCor(getActivity(), tempCategoria.getCor()));
                    }
                }
            }
            catch (Exception e) {
                mImageView.setBackgroundColor(Categoria.retornaCor(getActivity(), tempCategoria.getCor()));
            }
            mImageView.setTag(lstMeta.get(i));
        }
        // Populando a TextView de citação com alguma citação (aleatoriamente escolhida
        // do vetor de citações)
        // Carregando o vetor de citações
        TypedArray tempArray = getResources().obtainTypedArray(R.array.arraycitacoes);
        // arraycitacoes is an array of references to string arrays, each holding the quote at
        // index 0 and the author at index 1. An entry with id 0 leaves its row null.
        String[][] citacoesArray = new String[tempArray.length()][];
        for (int i = 0; i < tempArray.length(); i++) {
            int id = tempArray.getResourceId(i, 0);
            if (id > 0) {
                citacoesArray[i] = getResources().getStringArray(id);
            }
        }
        // Começando a lógica de pegar um elemento aleatório da matriz
        Random random = new Random();
        int tempRandom = random.nextInt(citacoesArray.length);
        // Se houverem elementos, já começa a carregar a primeira TextView (citação)
        if (citacoesArray.length > 0) {
            ((TextView)rootView.findViewById(R.id.mosaico_textview_citacao)).setText("\"" +
                    citacoesArray[tempRandom][0] + "\"");
            // Carrega a segunda TextView (autor)
            ((TextView)rootView.findViewById(R.id.mosaico_textview_autor)).setText("-" +
                    citacoesArray[tempRandom][1]);
        }
        // The TypedArray must be recycled after its last read.
        tempArray.recycle();
    }

    /**
     * Classe ImageViewClickListener
     *
     * Esta é a classe responsável por chamar a activity responsável
     * pela edição da meta selecionada pelo usuário
     *
     */
    private class ImageViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cria o intent para a chamada da edição específica da meta selecionada pelo usuário
            Intent intencao = new Intent(getActivity(), Ac_Metas_Detalhe.class);

            // Coloca um extra com o ID da meta selecionada
            intencao.putExtra("id_meta", ((Meta)v.getTag()).getId());

            // Chama a activity de edição da meta
            startActivity(intencao);
        }
    }
}
