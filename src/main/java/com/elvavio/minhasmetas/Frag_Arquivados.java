/*
 * Shows the archived goals as a grid of cards and lets the user open, move or delete each one.
 * onCreateView inflates the layout and styles the host activity's action bar, title and drawer
 * highlight. onResume reloads the archived goals from Meta and rebuilds the RecyclerView through
 * listar_metas_arquivadas. Each card's root view carries its Meta as a tag: the click listener
 * opens the detail screen with that goal's id, and the long-click listener offers to move or
 * delete it. After a move or a delete the whole list is fetched again and a fresh adapter is set,
 * so the adapter's list never changes in place.
 */
package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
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

public class Frag_Arquivados extends Fragment {

    ViewGroup containerView;
    /**
     * Kept after onCreateView so listar_metas_arquivadas can find the RecyclerView later;
     * onCreateView must have run before onResume or any dialog callback reloads the list.
     */
    View rootView;

    public View onCreateView(LayoutInflater inflador, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflador.inflate(R.layout.frag_arquivados, container, false);
        containerView = (ViewGroup) rootView.findViewById(R.id.container_fragment_arquivados);

        ColorDrawable colorDrawable = new ColorDrawable(getActivity().getResources().getColor(R.color.blue_grey));
        getActivity().getActionBar().setBackgroundDrawable(colorDrawable);
        // The host activity must be an Ac_Principal, because the drawer call just below casts
        // getActivity() to it and would throw a ClassCastException otherwise.
        getActivity().setTitle(getActivity().getResources().getString(R.string.principal_navdrawer_arquivados));
        ((Ac_Principal) getActivity()).destaqueDrawerItem(R.id.ac_principal_drawerlayout_textview_arquivados, 0);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloading here rather than in onCreateView means changes made on the detail screen show
        // up when the user comes back to this fragment.
        listar_metas_arquivadas(Meta.getMetasArquivadas(getActivity()));
        super.onResume();
    }

    /**
     * Each call builds a new GridLayoutManager and CustomAdapter over the given list and replaces
     * the old ones. It is the single refresh path, used by onResume and after each move or delete.
     */
    private void listar_metas_arquivadas(List<Meta> lista_de_metas) {
        // Imagens Cardview //
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.frag_arquivados_recyclerview);
        RecyclerView.LayoutManager mLayoutManager;
        // O número de colunas muda de acordo com o tamanho da tela //
        mLayoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.cardview_metas_columns));
        mRecyclerView.setLayoutManager(mLayoutManager);
        // O Adapter prepara os dados e os distribui no Cardview //
        Frag_Arquivados.CustomAdapter mAdapter = new Frag_Arquivados.CustomAdapter(lista_de_metas);
        mRecyclerView.setAdapter(mAdapter);

    }

    private class CardViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intencao = new Intent(getActivity(), Ac_Metas_Detalhe.class);
            // The Meta comes from the tag that onBindViewHolder puts on the card root, so a
            // recycled card always opens the goal it currently shows.
            intencao.putExtra("id_meta", ((Meta) v.getTag()).getId());
            startActivity(intencao);
        }
    }

    private class CardViewLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {

            final Meta meta = (Meta) v.getTag();

            // The order of this array fixes the indexes checked below: 0 is move and 1 is delete.
            final CharSequence[] opcoes = {v.getContext().getString(R.string.frag_metas_mover), v.getContext().getString(R.string.frag_metas_excluir)};
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        moverCategoria(meta);
                    }
                    if (which == 1) {
                        excluirMeta(meta);
                    }
                }
            });
            builder.show();

            // Returning true consumes the long press, so the plain click listener does not also
            // open the detail screen.
            return true;
        }

        private void moverCategoria(final Meta meta) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final List<Categoria> categorias = Categoria.getListasCategoria(getActivity());
            List<String> tempList = new ArrayList<String>();
            for (int i = 0; i < categorias.size(); i++) {
                // Each name is inserted at index 0, so the dialog lists categories in reverse
                // order. For categories [A, B, C] the options are [C, B, A], which is why the
                // click handler looks the name up instead of using which as an index.
                tempList.add(0, categorias.get(i).getNome());
            }
            final CharSequence[] opcoes;
            opcoes = tempList.toArray(new CharSequence[tempList.size()]);
            // With no categories there is nothing to move to, so only a toast is shown and no
            // dialog opens.
            if (opcoes.length < 1) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.frag_metas_erro01), Toast.LENGTH_LONG).show();
            } else {
                builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int posicao = -1;
                        // The position is found by name. Tapping "C" in the example gives which 0
                        // and posicao 2. If two categories share a name, the last match wins.
                        for (int i = 0; i < categorias.size(); i++) {
                            if (opcoes[which].equals(categorias.get(i).getNome())) {
                                posicao = i;
                            }
                        }
                        // posicao stays -1 when no name matched, and in that case the tap does
                        // nothing.
                        if (posicao >= 0 && which < categorias.size()) {
                            List<Meta> metas = Meta.getMetas(getActivity(), categorias.get(posicao).getId());
                            // The move is refused when the target already holds the limit or more.
                            // If the limit were 5, a category with 5 goals gets the toast and one
                            // with 4 accepts the goal.
                            if (metas.size() > getResources().getInteger(R.integer.numero_maximo_metas_por_categoria) - 1) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.metas_dialog_mensagem) + " " + Integer.toString(getResources().getInteger(R.integer.numero_maximo_metas_por_categoria)) + " " + getActivity().getString(R.string.metas_dialog_mensagem_02), Toast.LENGTH_LONG).show();
                            } else {
                                meta.setId_categoria(categorias.get(posicao).getId());
                                // Setting the archived flag to 0 is what drops the goal from
                                // getMetasArquivadas, so the reload on the next line removes its
                                // card.
                                meta.setArquivado(0);
                                Meta.updateMeta(getActivity(), meta);
                                listar_metas_arquivadas(Meta.getMetasArquivadas(getActivity()));

                                Toast.makeText(getActivity(), getActivity().getString(R.string.frag_metas_movida) + " \"" + categorias.get(posicao).getNome() + "\"", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                });
                builder.show();
            }
        }

        private void excluirMeta(final Meta meta) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.ac_metas_detalhe_dialog_excluirmeta_titulo));
            builder.setMessage(getResources().getString(R.string.ac_metas_detalhe_dialog_excluirmeta_mensagem));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The goal is deleted only when OK is pressed, and the grid is then rebuilt
                    // from storage so the card disappears.
                    Meta.excluirMeta(getActivity(), meta);

                    listar_metas_arquivadas(Meta.getMetasArquivadas(getActivity()));
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // não faz nada
                }
            });
            builder.show();
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

        private List<Meta> lista_de_metas;
        /**
         * This initializer calls getActivity(), so the adapter must be built while the fragment is
         * attached. It reads the same integer resource as the grid, so image sizing matches the
         * real column count.
         */
        private int numeroColunas = getActivity().getResources().getInteger(R.integer.cardview_metas_columns);

        /**
         * Provide a reference to the type of views that you are using (custom ViewHolder)
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final CardView cardView;

            public ViewHolder(View v) {
                super(v);
                // Define click listener for the ViewHolder's View.
                v.findViewById(R.id.cardview_metas_linearlayout_root).setOnClickListener(new CardViewClickListener());
                v.findViewById(R.id.cardview_metas_linearlayout_root).setOnLongClickListener(new CardViewLongClickListener());

                cardView = (CardView) v.findViewById(R.id.cardview_metas);

                Point point = new Point();
                // The display width in pixels feeds the image height calculation below.
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                cardView.setCardElevation(4);
                cardView.setRadius(4);

                // The image height is three quarters of one column's width. That width is the
                // screen width minus (columns + 1) margins, divided by the number of columns. For
                // example, a width of 1080, a margin of 16 and 2 columns give (1080 - 48) / 2 =
                // 516, and 516 * 3 / 4 = 387 pixels.
                RelativeLayout.LayoutParams layoutParamsRelative = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        Math.round(((point.x - getActivity().getResources().getDimension(R.dimen.cardview_metas_margin) * (numeroColunas + 1)) / numeroColunas) * 3 / 4));
                (cardView.findViewById(R.id.cardview_metas_imagem)).setLayoutParams(layoutParamsRelative);
            }

            public CardView getCardView() {
                return cardView;
            }
        }

        /**
         * Initialize the dataset of the Adapter.
         *
         * @param dataSet List of Meta containing the data to populate views to be used
         *                by RecyclerView.
         */
        public CustomAdapter(List<Meta> dataSet) {
            this.lista_de_metas = dataSet;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public Frag_Arquivados.CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            final View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_cardview_metas, viewGroup, false);

            return new Frag_Arquivados.CustomAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(Frag_Arquivados.CustomAdapter.ViewHolder viewHolder, final int position) {

            // Preenche nome da meta //
            TextView textViewTextoNome = ((TextView) viewHolder.getCardView().findViewById(R.id.cardview_metas_textview_nome));
            textViewTextoNome.setText(lista_de_metas.get(position).getNome());

            // Preenche imagem da meta //
            ImageView imageView = ((ImageView) viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem));

            // The image string is handled in three cases. An existing file path is decoded from
            // disk. A string starting with "exemplo" has that prefix stripped and the rest parsed
            // as an int for the int overload of the decoder. Anything else leaves the view empty.
            try {
                File imgFile = new File(lista_de_metas.get(position).getImagem());
                if (imgFile.exists()) {
                    // The requested size is the screen size divided by the column count plus 4
                    // pixels, so the decoder can subsample to about one card's size.
                    imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(), imgFile.getAbsolutePath(),
                            (Trata_Imagem.getLarguraTela(getActivity()) / numeroColunas) + 4,
                            (Trata_Imagem.getAlturaTela(getActivity()) / numeroColunas) + 4));
                } else if (lista_de_metas.get(position).getImagem().substring(0, 7).equals("exemplo")) {
                    imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(), Integer.parseInt(lista_de_metas.get(position).getImagem().replace("exemplo", "")),
                            (Trata_Imagem.getLarguraTela(getActivity()) / numeroColunas) + 4,
                            (Trata_Imagem.getAlturaTela(getActivity()) / numeroColunas) + 4));
                } else {
                    imageView.setImageDrawable(null);
                }
            } catch (Exception e) {
                // Any exception clears the image. This covers a null image string, a string
                // shorter than seven characters (the substring throws) and a non-numeric suffix
                // after "exemplo".
                imageView.setImageDrawable(null);
            }

            // Define a visibilidade da bandeira para a porcentagem completa //
            double porcentagemConcluida = 0;
            // The completion percentage is the sum of calculaPeso over the sub-goals whose
            // concluido is 1.
            List<SubMeta> subMetas = SubMeta.getListaSubmetas(getActivity(), lista_de_metas.get(position).getId());
            for (int i = 0; i < subMetas.size(); i++) {
                if (subMetas.get(i).getConcluido() == 1) {
                    porcentagemConcluida += SubMeta.calculaPeso(getActivity(), subMetas.get(i));
                }
            }
            // The sum is rounded before the comparison. Weights of 33.3, 33.3 and 33.0 sum to
            // 99.6, which rounds to 100, so the flag shows.
            if (Math.round(porcentagemConcluida) >= 100) {
                viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem_bandeira).setVisibility(View.VISIBLE);
            } else {
                // Both branches set visibility because holders are recycled and may still carry a
                // visible flag from another goal. INVISIBLE keeps the flag's space in the layout.
                viewHolder.getCardView().findViewById(R.id.cardview_metas_imagem_bandeira).setVisibility(View.INVISIBLE);
            }

            // The tag goes on the same view that holds the listeners, which read it back with
            // getTag().
            viewHolder.getCardView().findViewById(R.id.cardview_metas_linearlayout_root).setTag(lista_de_metas.get(position));
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return lista_de_metas.size();
        }
    }

}
