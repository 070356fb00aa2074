/*
 * Wizard page for choosing a goal's picture. onCreateView shows the current image, colours the
 * page from the "cor_categoria" argument, wires the instruction buttons and registers this
 * instance in a static field of Ac_Assistente_Meta.MyAdapter, so activity results reach it. A tap
 * on the image opens the gallery picker, and the picked URI is passed to Trata_Imagem.doCrop. When
 * the crop result arrives, the previous image file is deleted, the new path from saveImage is
 * stored on the activity's Meta and written with updateMeta, and the temporary crop file is
 * removed.
 */
package com.elvavio.minhasmetas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Frag_Assistente_Meta_Imagem extends Fragment {

    /**
     * Static, so it is shared by every instance. It holds the URI of the last crop result.
     */
    public static Uri imagemCortada;
    View view;
    private Uri mImageCaptureUri;

    public View onCreateView(LayoutInflater inflador, ViewGroup containerPai, Bundle estadoSalvoDaInstancia) {
        view = inflador.inflate(R.layout.frag_assistente_meta_imagem, null);
        Ac_Assistente_Meta.MyAdapter.frag_assistente_meta_imagem = this; // Recebe o "onActivityResult" tambem depois de recriada.
        ImageView mImageView = (ImageView) view.findViewById(R.id.assistente_meta_imagem_imageview);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionaImagem();

            }
        });

        // The host must be an Ac_Assistente_Meta. The Meta shown here is the same object the
        // activity later saves.
        Meta meta = ((Ac_Assistente_Meta) view.getContext()).getMeta();

        // Uses the same three cases as the goal grid, at a third of the screen size. A non-empty
        // string that is neither an existing file nor an "exemplo" entry shows erro02, and a null
        // image shows nothing.
        try {
            if (meta.getImagem() != null) {
                File imgFile = new File(meta.getImagem());
                if (imgFile.exists()) {
                    ((ImageView) view.findViewById(R.id.assistente_meta_imagem_imageview)).setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(), imgFile.getAbsolutePath(),
                            Trata_Imagem.getLarguraTela(getActivity()) / 3,
                            Trata_Imagem.getAlturaTela(getActivity()) / 3));
                } else if (meta.getImagem().substring(0, 7).equals("exemplo")) {
                    ((ImageView) view.findViewById(R.id.assistente_meta_imagem_imageview)).setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(), Integer.parseInt(meta.getImagem().replace("exemplo", "")),
                            Trata_Imagem.getLarguraTela(getActivity()) / 3,
                            Trata_Imagem.getAlturaTela(getActivity()) / 3));
                } else if (!"".equals(meta.getImagem())) {
                    Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.erro02), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A failure while loading shows erro03 unless the image string is empty.
            if (!"".equals(meta.getImagem())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.erro03), Toast.LENGTH_SHORT).show();
            }
        }

        configuraCor();
        configuraInstrucoes();

        return view;
    }

    // Faz o procedimento para selecionar uma foto //
    public void selecionaImagem() {
        // ACTION_PICK over the external image store lets the user pick one image from the gallery.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result goes to the activity, which passes it to activityResultFragment.
        getActivity().startActivityForResult(intent, Ac_Assistente_Meta.PICK_FROM_FILE);
    }

    // Activity Result chamado a partir da activity chamada a partir do fragmento //
    public void activityResultFragment(int requestCode, Intent data) {

        // Flow: PICK_FROM_FILE receives the picked image and starts the crop; CROP_FROM_CAMERA
        // receives the crop and saves it.
        switch (requestCode) {
            case Ac_Assistente_Meta.CROP_FROM_CAMERA:

                // Any exception in this block, including null result data, ends in the erro05
                // toast, and the remaining steps are skipped.
                try {
                    imagemCortada = data.getData();
                    ImageView imageView = (ImageView) view.findViewById(R.id.assistente_meta_imagem_imageview);
                    imageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(getActivity(), imagemCortada.getPath(), Trata_Imagem.getLarguraTela(getActivity()) / 3,
                            Trata_Imagem.getAlturaTela(getActivity()) / 3));

                    // An id of 0 marks a goal that has not been stored yet, so it is saved through
                    // the activity before the image path is updated.
                    if (((Ac_Assistente_Meta) getActivity()).getMeta().getId() == 0) {
                        ((Ac_Assistente_Meta) view.getContext()).saveMeta();
                    }

                    // Deleta imagem anterior se houver //
                    File fileAnterior = new File(((Ac_Assistente_Meta) view.getContext()).getMeta().getImagem());
                    // An "exemplo" entry names no file, so nothing is deleted for it.
                    if (fileAnterior.exists()) {
                        fileAnterior.delete();
                    }

                    // Salva imagem atual no banco de dados //
                    ((Ac_Assistente_Meta) view.getContext()).getMeta().setImagem(Trata_Imagem.saveImage(imagemCortada.getPath(), view.getContext()));
                    Meta.updateMeta(view.getContext(), ((Ac_Assistente_Meta) view.getContext()).getMeta());

                    // Deleta imagem de cache //
                    File fileAtual = new File(imagemCortada.getPath());
                    if (fileAtual.exists()) {
                        fileAtual.delete();
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.erro05), Toast.LENGTH_SHORT).show();
                }
                break;

            case Ac_Assistente_Meta.PICK_FROM_FILE:
                // Faz crop na imagem //
                mImageCaptureUri = data.getData();
                // The picked URI is kept in mImageCaptureUri and handed to doCrop along with the
                // activity.
                new Trata_Imagem().doCrop(getActivity(), mImageCaptureUri);
                break;

            default:
                break;
        }
    }

    /**
     * Define as cores apropriadas com base na cor da categoria
     */
    private void configuraCor() {
        // The fragment must be created with arguments containing "cor_categoria", or
        // getArguments() returns null here. The same colour tints the title, the image border, the
        // icons and the links.
        int corCategoria = Categoria.retornaCor(getActivity(), getArguments().getString("cor_categoria"));
        view.findViewById(R.id.assistente_imagem_relativelayout_titulo).setBackgroundColor(corCategoria);
        view.findViewById(R.id.assistente_imagem_relativelayout_bordaimagem).setBackgroundColor(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_imagem_imageview_ilustracao)).setColorFilter(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_imagem_imageview_internet)).setColorFilter(corCategoria);
        ((TextView) view.findViewById(R.id.assistente_imagem_textview_maisinfo)).setTextColor(corCategoria);
        ((TextView) view.findViewById(R.id.assistente_imagem_textview_googleimagens)).setTextColor(corCategoria);
        ((TextView) view.findViewById(R.id.assistente_imagem_textview_bingimagens)).setTextColor(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_imagem_imageview_link)).setColorFilter(corCategoria);
        ((ImageView) view.findViewById(R.id.assistente_imagem_imageview_link2)).setColorFilter(corCategoria);
    }

    /**
     * Define o onClick para as instruções
     */
    private void configuraInstrucoes() {
        LinearLayout linearLayoutIlustra = ((LinearLayout) view.findViewById(R.id.assistente_imagem_linearlayout_botao_ilustra));
        LinearLayout linearLayoutLink = ((LinearLayout) view.findViewById(R.id.assistente_imagem_linearlayout_botao_link));

        // Both buttons share one listener type. The activity decides which instructions to open
        // from the clicked view's id.
        linearLayoutIlustra.setOnClickListener(new clickConfiguraInstrucoes());
        linearLayoutLink.setOnClickListener(new clickConfiguraInstrucoes());
    }

    private class clickConfiguraInstrucoes implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Ac_Assistente_Meta) getActivity()).abreInstrucoes(v.getId());
        }
    }

}
