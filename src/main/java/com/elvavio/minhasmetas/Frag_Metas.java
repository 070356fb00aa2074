package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the goals of one category as a grid of cards. The category id comes from the
 * "id_categoria" argument, so the fragment must be created with that argument or getInt returns 0.
 */
public class Frag_Metas extends Fragment
{
    View rootView;
    ViewGroup containerView;
    /**
     * Static, so it is shared by every instance and holds whichever category the most recent
     * onCreateView loaded. categoriaCorrente() reads it without needing a fragment reference.
     */
    private static Categoria categoria_corrente;

    @Override
    public View onCreateView(LayoutInflater inflador, ViewGroup container, Bundle savedInstanceState) {
        // Define o arquivo de layout que será carregado
        rootView = inflador.inflate(R.layout.frag_metas, container, false);
        containerView = (ViewGroup) rootView.findViewById(R.id.container_fragment_metas);

        // Carregando a categoria corrente e recebendo seu atributo cor
        categoria_corrente = Categoria.getOneCategoria(getActivity(), getArguments().getInt("id_categoria"));

        // Definindo o título da actionbar
        getActivity().setTitle(categoria_corrente.getNome());

        // Definindo a cor da actionbar com a cor da categoria
        ColorDrawable colorDrawable = new ColorDrawable(Categoria.retornaCor(getActivity(), categoria_corrente.getCor()));
        // Uses the same category colour as the floating button below, so the action bar and the
        // button match.
        getActivity().getActionBar().setBackgroundDrawable(colorDrawable);

        // Com a categoria carregada, identifica na listview a mesma e destaca como selecionada
        ((Ac_Principal)getActivity()).destaqueDrawerItem(android.R.id.text1, categoria_corrente.getId());

        // Pintando a cor do botão flutuante
        StateListDrawable layers = (StateListDrawable) rootView.findViewById(R.id.frag_metas_fab_image_button).getBackground();
        // Expects the button background to be a StateListDrawable. Child 0 must be a LayerDrawable
        // with layer fab_pressionado and child 1 one with fab_normal. Any other shape fails with
        // ClassCastException, or with a null shape at setColor.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) layers.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable shapeNormal = (GradientDrawable) ((LayerDrawable) children[1]).findDrawableByLayerId(R.id.fab_normal);
        GradientDrawable shapePressionado = (GradientDrawable) ((LayerDrawable) children[0]).findDrawableByLayerId(R.id.fab_pressionado);
        // Both states get the same category colour, so colour alone does not set the pressed state
        // apart.
        shapeNormal.setColor(Categoria.retornaCor(getActivity(), categoria_corrente.getCor()));
        shapePressionado.setColor(Categoria.retornaCor(getActivity(), categoria_corrente.getCor()));

        // Adiciona OnClickListener ao botão flutuante
        rootView.findViewById(R.id.frag_metas_fab_image_button).setOnClickListener(new View.OnClickListener() {
            // Reads the static current category rather than this fragment's argument. If another
            // instance ran onCreateView more recently, the new goal is created in that category.
            @Override
            public void onClick(View v) {
                // Inicia a criação de uma nova meta na categoria corrente
                Meta.adicionaMeta(getActivity(), categoriaCorrente().getId());
            }
        });

        // Devolve a view definida
        return rootView;
    }

    /**
     * Reloads from the database on every resume, so goals created or edited in other activities
     * appear when the user returns.
     */
    @Override
    public void onResume() {
        // Recebe as metas cadastradas no banco de dados, desde que o ID de Categoria esteja
        // compreendido no argumento deste Fragment
        List<Meta> metas = Meta.getMetas(getActivity(), getArguments().getInt("id_categoria"));

        // Chama o método para listar as metas em CardViews
        listar_metas(metas);

        // Carregamento normal da classe Fragment
        super.onResume();
    }

    /**
     * Método listar_metas
     *
     * Este método serve para montar os CardViews com as metas
     * de uma determinada categoria
     *
     * @param lista_de_metas (Lista das metas cadastradas no BD)
     */
    private void listar_metas(List<Meta> lista_de_metas) {
        // Each call builds a new layout manager and adapter. The move, archive and delete actions
        // all call this to rebuild the whole grid.
        RecyclerView mRecyclerView;
        RecyclerView.LayoutManager mLayoutManager;
        CustomAdapter mAdapter;

        // Define o RecyclerView utilizado
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.frag_metas_recyclerview);

        // Define um layout em grade com o número de colunas definido nos recursos
        mLayoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.cardview_metas_columns));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Especifica o Adapter
        mAdapter = new CustomAdapter(lista_de_metas);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Método categoriaCorrente
     *
     * Este método serve para retornar a categoria correntemente selecionada
     *
     * @return categoria_corrente (Objeto Categoria da categoria selecionada)
     */
    public static Categoria categoriaCorrente() {
        return categoria_corrente;
    }

    /**
     * Classe CardViewLongClickListener
     *
     * Esta é a classe responsável por criar e definir os diálogos
     * das longclicks dos CardViews de Metas
     */
    private class CardViewLongClickListener implements View.OnLongClickListener {
        /**
         * Reads the Meta that onBindViewHolder stored in the tag of the card's root layout, which
         * is the view this listener is attached to.
         */
        @Override
        public boolean onLongClick(View v) {
            // Recebe o objeto Meta conectada ao layout
            final Meta meta = (Meta) v.getTag();

            // Cria um vetor com as opções do diálogo a ser criado
            CharSequence[] opcoes = {v.getContext().getString(R.string.frag_metas_mover),
                                     v.getContext().getString(R.string.frag_metas_arquivar),
                                     v.getContext().getString(R.string.frag_metas_excluir)};

            // Cria um AlertDialog de opções para escolha da ação
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into opcoes: 0 moves, 1 archives, 2 deletes. Reordering
                    // the options array requires changing these checks.
                    if (which == 0) {
                        moverCategoria(meta);
                    }
                    if (which == 1) {
                        arquivarMeta(meta);
                    }
                    if (which == 2) {
                        excluirMeta(meta);
                    }
                }
            });
            builder.show();

            // Devolve true pois o evento foi consumido
            return true;
        }

        /**
         * Método moverCategoria
         *
         * Este método serve para mover uma meta de uma categoria a outra
         *
         * @param meta (Objeto da meta selecionada)
         */
        private void moverCategoria(final Meta meta) {
            // Cria um AlertDialog de opções para escolha da categoria de destino
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Recebe vetor de categorias do BD
            final List<Categoria> categorias = Categoria.getListasCategoria(getActivity());

            // Names of candidate target categories. add(0, ...) reverses their order relative to
            // the database list.
            final List<String> tempList = new ArrayList<>();

            Categoria tempCategoria = Categoria.getOneCategoria(getActivity(), meta.getId_categoria());

            for (int i = 0; i < categorias.size(); i++) {
                // Excludes by name, not id, so any other category with the same name as the
                // current one is also left out.
                if (!tempCategoria.getNome().equals(categorias.get(i).getNome())) {
                    tempList.add(0, categorias.get(i).getNome());
                }
            }
            // Cria um vetor de string com a lista dos nomes das categorias
            final CharSequence[] opcoes = tempList.toArray(new CharSequence[tempList.size()]);

            // When no other category exists, only a toast is shown and no dialog opens.
            if (opcoes.length < 1) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.frag_metas_erro01), Toast.LENGTH_SHORT).show();
            }
            else {
                builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the chosen name back to an index in categorias. A later match
                        // overwrites an earlier one, so duplicate names resolve to the last. If no
                        // name matches, the value stays -1.
                        int posicao = -1;

                        for (int i = 0; i < categorias.size(); i++) {
                            if (opcoes[which].equals(categorias.get(i).getNome())) {
                                posicao = i;
                            }
                        }
                        if (posicao >= 0 && which < categorias.size()) {
                            meta.setId_categoria(categorias.get(posicao).getId());
                            Meta.updateMeta(getActivity(), meta);
                            // The goal now belongs to another category, so reloading with this
                            // fragment's argument drops it from the grid.
                            listar_metas(Meta.getMetas(getActivity(), getArguments().getInt("id_categoria")));
                            Toast.makeText(getActivity(), getActivity().getString(R.string.frag_metas_movida) + " \"" + categorias.get(posicao).getNome() + "\"", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
            }
        }

        /**
         * Método excluirMeta
         *
         * Este método serve para fazer a exclusão permamente de uma
         * Meta específica do banco de dados do aplicativo
         *
         * @param meta (Objeto da meta selecionada)
         */
        private void excluirMeta(final Meta meta) {
            // Define e cria um diálogo que pergunta se realmente a meta deve ser removida
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The database row and image file are removed only if the user confirms with OK.
            // Cancel does nothing.
            builder.setTitle(getResources().getString(R.string.ac_metas_detalhe_dialog_excluirmeta_titulo));
            builder.setMessage(getResources().getString(R.string.ac_metas_detalhe_dialog_excluirmeta_mensagem));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Faz a exclusão da meta do banco de dados
                    Meta.excluirMeta(getActivity(), meta);
                    listar_metas(Meta.getMetas(getActivity(), getArguments().getInt("id_categoria")));
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelar operação
                }
            });

            // Mostra o diálogo
            builder.show();
        }

        /**
         * Método arquivarMeta
         *
         * Este método serve para arquivar uma meta no banco de dados
         * e desmarca-la da categoria atual
         *
         * @param meta (Objeto da meta selecionada)
         */
        private void arquivarMeta(Meta meta) {
            // The grid is reloaded only on success. When the archive limit is reached,
            // Meta.arquivarMeta shows its own dialog and returns false.
            if (Meta.arquivarMeta(getActivity(), meta)) {
                listar_metas(Meta.getMetas(getActivity(), getArguments().getInt("id_categoria")));
            }
        }
    }

    /**
     * Classe CardViewClickListener
     *
     * Esta é a classe responsável por chamar a activity responsável
     * pela edição da meta selecionada pelo usuário
     */
    private class CardViewClickListener implements View.OnClickListener {
        /**
         * Opens the detail screen with the id of the Meta stored in the clicked card's tag.
         */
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

    /**
     * Classe CustomAdapter
     *
     * Esta é a classe responsável pela exibição dos CardViews na Tab de Metas
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        /**
         * Reads the same resource as the GridLayoutManager, so decode sizes and image heights
         * follow the actual column count. This is evaluated when the adapter is constructed, which
         * needs the fragment to be attached.
         */
        private int numeroColunas = getActivity().getResources().getInteger(R.integer.cardview_metas_columns);
        private List<Meta> lista_de_metas;

        /**
         * Construtor da classe (recebe o dataset da tela)
         *
         * @param dataSet (Lista com as metas a exibir)
         */
        public CustomAdapter(List<Meta> dataSet) {
            lista_de_metas = dataSet;
        }

        /**
         * Sets name, image, completion flag and tag for the card. The view may be recycled from
         * another goal, so every field is set on every path.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            // Define o valor do nome da meta
            ((TextView)viewHolder.getCardView().findViewById(R.id.cardview_metas_textview_nome)).setText(lista_de_metas.get(position).getNome());

            // Define o valor da imagem da meta
            ImageView imageView = (ImageView)viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem);

            // An existing file path is decoded from disk. A value starting with "exemplo" has that
            // text removed and the rest parsed as an int resource id. Anything else clears the
            // image. The requested size is screen size / columns + 4; for example, 1080 px wide
            // with 2 columns asks for 544 px.
            try {
                File imgFile = new File(lista_de_metas.get(position).getImagem());

                if (imgFile.exists()) {
                    imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(),
                            imgFile.getAbsolutePath(),
                            Trata_Imagem.getLarguraTela(getActivity())/numeroColunas + 4,
                            Trata_Imagem.getAlturaTela(getActivity())/numeroColunas + 4));
                }
                else {
                    // A value shorter than seven characters, including an empty one, makes
                    // substring throw. A non-numeric remainder makes parseInt throw. Both land in
                    // the catch block below.
                    if (lista_de_metas.get(position).getImagem().substring(0, 7).equals("exemplo")) {
                        imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(),
                                Integer.parseInt(lista_de_metas.get(position).getImagem().replace("exemplo","")),
                                Trata_Imagem.getLarguraTela(getActivity())/numeroColunas + 4,
                                Trata_Imagem.getAlturaTela(getActivity())/numeroColunas + 4));
                    }
                    else {
                        // Clearing is required because a recycled card would otherwise keep the
                        // previous goal's picture.
                        imageView.setImageDrawable(null);
                    }
                }
            }
            catch (Exception e) {
                imageView.setImageDrawable(null);
            }

            // Define o valor porcentagem concluída com base na lista de submetas
            double porcentagemConcluida = 0.0;
            // Adds up SubMeta.calculaPeso for each sub-goal whose getConcluido() is 1. With no
            // sub-goals the total stays 0.
            List<SubMeta> subMetas = SubMeta.getListaSubmetas(getActivity(), lista_de_metas.get(position).getId());
            for (int i = 0; i < subMetas.size(); i++) {
                if (subMetas.get(i).getConcluido() == 1) {
                    porcentagemConcluida += SubMeta.calculaPeso(getActivity(), subMetas.get(i));
                }
            }

            // The flag shows once the rounded total reaches 100. For example, 99.5 rounds to 100
            // and shows it, while 99.4 does not. The else branch is needed to hide the flag on
            // recycled cards.
            if (Math.round(porcentagemConcluida) >= 100) {
                viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem_bandeira).setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem_bandeira).setVisibility(View.INVISIBLE);
            }

            viewHolder.getCardView().findViewById(R.id.cardview_metas_linearlayout_root).setTag(lista_de_metas.get(position));
        }

        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_cardview_metas, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return lista_de_metas.size();
        }

        /**
         * Classe ViewHolder
         *
         * Esta é a classe responsável por definir os parâmetros do CardView
         * de acordo com os dados recebidos
         */
        public  class ViewHolder extends RecyclerView.ViewHolder {
            private final CardView cardView;

            public ViewHolder(View v) {
                super(v);

                // Define o click da Linear Layout principal
                v.findViewById(R.id.cardview_metas_linearlayout_root).setOnClickListener(new CardViewClickListener());

                // Define o long click da Linear Layout principal
                v.findViewById(R.id.cardview_metas_linearlayout_root).setOnLongClickListener(new CardViewLongClickListener());

                // Define o objeto View do CardView
                cardView = (CardView) v.findViewById(R.id.cardview_metas);

                // Recebe as dimensões da tela
                Point point = new Point();
                // point.x is the display width in pixels. For example, with 1080 px, a 16 px
                // margin and 2 columns: (1080 - 16*3) / 2 = 516, and 516 * 3/4 = 387 px of image
                // height.
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // CardView takes elevation and radius in pixels, so 4.0f does not scale with
                // density.
                cardView.setCardElevation(4.0f);
                cardView.setRadius(4.0f);

                // Redimensionando a imagem para a proporção 4 x 3: desconta as margens da
                // largura da tela, divide pelo número de colunas e multiplica por 3/4
                // para obter a altura
                RelativeLayout.LayoutParams layoutParamsRelative =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                Math.round(
                                        ((point.x - (getActivity().getResources().getDimension(R.dimen.cardview_metas_margin)*(numeroColunas + 1)))
                                                /numeroColunas)*3/4));
                cardView.findViewById(R.id.cardview_metas_imagem).setLayoutParams(layoutParamsRelative);
            }

            public CardView getCardView() {
                return cardView;
            }
        }
    }
}
