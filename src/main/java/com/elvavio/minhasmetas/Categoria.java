/*
 * Holds a category's id, name and color resource name, and runs the dialogs that add, edit and
 * delete categories. Reads and writes go through a new BD built from the given context on each
 * call. Deletion is refused while Meta.getMetas returns entries for the category or while fewer
 * than two categories exist, and insertion is refused once the configured maximum is reached. In
 * the add/edit dialog the picked swatch is tracked in CorSelecionada's static fields, and
 * getCorSelecionada turns it back into a color resource name when the user confirms.
 */
package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

public class Categoria {

    /**
     * Stays 0 until an edit copies an existing id or insertCategoria returns a new one.
     */
    private int id = 0;
    private String nome = "";
    /**
     * A color resource name, turned into an actual color by retornaCor through getIdentifier.
     */
    private String cor = "blue_grey";

    public int getId(){
        return id;
    }
    public void setId(int id){
        this.id = id;
    }

    public String getNome(){
        return nome;
    }
    public void setNome(String nome){
        this.nome = nome;
    }

    public String getCor(){
        return cor;
    }
    public void setCor(String cor){
        this.cor = cor;
    }

    /**
     * Each lookup opens its own BD instance rather than sharing one.
     */
    public static Categoria getOneCategoria(Context context, int id_categoria){
        BD banco = new BD(context);
        return banco.readOneCategoria(id_categoria);
    }

    public static List<Categoria> getListasCategoria(Context context) {
        BD banco = new BD(context);
        return banco.readCategoria();
    }

    /**
     * Chooses one of three dialogs; only the last one can delete, and only after the user
     * confirms.
     */
    public static void excluiCategoria(final Context contexto, final Categoria categoria){
        final AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        List<Meta> listMetas = Meta.getMetas(contexto, categoria.getId());
        // The category still has goals, so it shows an informational dialog and nothing is
        // deleted.
        if (listMetas.size() > 0){
            builder.setTitle(contexto.getResources().getString(R.string.categoria_dialog_titulo));
            builder.setMessage(contexto.getResources().getString(R.string.categoria_dialog_mensagem));
            builder.setPositiveButton(contexto.getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //nao faz nada
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else{
            List<Categoria> listCategoria = getListasCategoria(contexto);
            // With fewer than two categories this one is the last, so deleting it is refused.
            if (listCategoria.size() < 2){
                builder.setTitle(contexto.getResources().getString(R.string.categoria_dialog_titulo02));
                builder.setMessage(contexto.getResources().getString(R.string.categoria_dialog_mensagem02));
                builder.setPositiveButton(contexto.getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nao faz nada
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                builder.setTitle(contexto.getString(R.string.categoria_dialog_titulo03));
                // The message is the category name placed between two string resources.
                builder.setMessage(contexto.getString(R.string.categoria_dialog_mensagem0301) + categoria.getNome() + contexto.getString(R.string.categoria_dialog_mensagem0302));
                builder.setPositiveButton(contexto.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive-button handler deletes, shows a toast and then calls
                        // carregaMosaico, so the context passed in must be an Ac_Principal or the
                        // cast fails.
                        new BD(contexto).deleteCategoria(categoria);
                        Toast.makeText(contexto, contexto.getString(R.string.categoria_toast01) + categoria.getNome() + contexto.getString(R.string.categoria_toast02), Toast.LENGTH_SHORT).show();
                        ((Ac_Principal) contexto).carregaMosaico();
                    }
                });
                builder.setNegativeButton(contexto.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nao faz nada
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * A null categoria opens the dialog for a new category; a non-null one edits that category and
     * keeps its id.
     */
    public static void insereCategoria(final Context contexto, final Categoria categoria){
        final AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        int[] resourceList;
        final LinearLayout linearLayout = new LinearLayout(contexto);
        // The check size > max - 1 is the same as size >= max; with a maximum of 9, nine existing
        // categories already block a new one.
        if (Categoria.getListasCategoria(contexto).size() > contexto.getResources().getInteger(R.integer.numero_maximo_de_categorias) - 1){
            builder.setTitle(contexto.getString(R.string.categoria_dialog_titulo04));
            builder.setMessage(contexto.getString(R.string.categoria_dialog_mensagem04) + " " + contexto.getResources().getInteger(R.integer.numero_maximo_de_categorias) + " " + contexto.getString(R.string.categoria_dialog_mensagem04_02));
            builder.setPositiveButton(contexto.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //nao faz nada
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // The layout is inflated with linearLayout as parent only for its layout params, then
            // added by hand, so the EditText and swatches are found under linearLayout.
            ViewGroup novaView = (ViewGroup) LayoutInflater.from(contexto).inflate(R.layout.layout_alertdialog_addcategoria, linearLayout, false);
            linearLayout.addView(novaView);
            builder.setView(linearLayout);
            builder.setPositiveButton(contexto.getString(R.string.concluir), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BD bd;
                    bd = new BD(contexto);
                    Categoria categoriaGravar = new Categoria();
                    // The name is read when the button is pressed, so it reflects whatever the
                    // user typed.
                    EditText editText = (EditText) linearLayout.findViewById(R.id.alertdialog_addcategoria_edittext);
                    categoriaGravar.setNome(editText.getText().toString());
                    // The color comes from the static selection left by the last swatch click.
                    categoriaGravar.setCor(CorSelecionada.getCorSelecionada(contexto));
                    if (categoria != null) {
                        categoriaGravar.setId(categoria.getId());
                        bd.updateCategoria(categoriaGravar);
                        Toast.makeText(contexto, contexto.getString(R.string.categoria_toast03), Toast.LENGTH_SHORT).show();
                    } else {
                        // For a new category the id returned by insertCategoria is kept, so
                        // carregaCategoria receives a category that carries its stored id.
                        categoriaGravar.setId(bd.insertCategoria(categoriaGravar));
                        Toast.makeText(contexto, contexto.getString(R.string.categoria_toast04), Toast.LENGTH_SHORT).show();
                    }
                    ((Ac_Principal) contexto).carregaCategoria(categoriaGravar);
                }
            });
            builder.setNegativeButton(contexto.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //nao faz nada
                }
            });
            // When editing, the name field is filled with the current name.
            if (categoria != null) {
                EditText editText = (EditText) linearLayout.findViewById(R.id.alertdialog_addcategoria_edittext);
                editText.setText(categoria.getNome());
            }
            resourceList = new int[] {
                    R.id.alertdialog_addcategoria_linearlayout_cor1,
                    R.id.alertdialog_addcategoria_linearlayout_cor2,
                    R.id.alertdialog_addcategoria_linearlayout_cor3,
                    R.id.alertdialog_addcategoria_linearlayout_cor4,
                    R.id.alertdialog_addcategoria_linearlayout_cor5,
                    R.id.alertdialog_addcategoria_linearlayout_cor6,
                    R.id.alertdialog_addcategoria_linearlayout_cor7,
                    R.id.alertdialog_addcategoria_linearlayout_cor8,
                    R.id.alertdialog_addcategoria_linearlayout_cor9
            };

            // Clicking the first swatch here guarantees a selection exists even if no swatch
            // matches the stored color; in edit mode the loop below can click a matching swatch
            // afterwards and override it.
            LinearLayout linearLayoutCor = (LinearLayout) linearLayout.findViewById(R.id.alertdialog_addcategoria_linearlayout_cor1);
            linearLayoutCor.setOnClickListener(new CorSelecionada());
            linearLayoutCor.callOnClick();

            for (int i = 0; i < resourceList.length; i++) {
                LinearLayout linearLayoutCor1 = (LinearLayout) linearLayout.findViewById(resourceList[i]);
                linearLayoutCor1.setOnClickListener(new CorSelecionada());
                if (categoria != null) {
                    // Compares the resolved color of the stored name with the swatch's
                    // ColorDrawable background, so every swatch background must be a plain color
                    // for the cast to hold.
                    if (Categoria.retornaCor(contexto, categoria.getCor()) == ((ColorDrawable) linearLayoutCor1.getBackground()).getColor()) {
                        linearLayoutCor1.callOnClick();
                    }
                }
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * getIdentifier accepts either a bare name such as blue_grey or the full package:type/entry
     * form that getCorSelecionada stores; an unknown name gives id 0, which getColor rejects with
     * an exception.
     */
    public static int retornaCor(Context context, String cor){
        int corResource = context.getResources().getIdentifier(cor, "color", context.getPackageName());
        return context.getResources().getColor(corResource);
    }

    /**
     * Every instance shares the static fields, so each new listener created in insereCategoria
     * sees the same current selection.
     */
    private static class CorSelecionada implements View.OnClickListener {

        /**
         * The parent of the last clicked swatch, whose highlight is cleared on the next click.
         */
        private static LinearLayout corAnterior = null;
        private static int corSelecionada;

        /**
         * Clears the previous highlight, records the clicked swatch's color and highlights its
         * parent, so only one swatch appears selected.
         */
        public void onClick(View v) {
            if (corAnterior != null){
                corAnterior.setBackgroundColor(Color.TRANSPARENT);
            }
            corAnterior = (LinearLayout) v.getParent();
            // Despite the this prefix, this writes the shared static field.
            this.corSelecionada = ((ColorDrawable)v.getBackground()).getColor();
            ((LinearLayout)v.getParent()).setBackgroundColor(v.getContext().getResources().getColor(R.color.cor_selecionada));
        }

        /**
         * Metodo estatico que retorna o nome da cor selecionada
         * @param contexto Context: Pegar o contexto da activity principal.
         */
        public static String getCorSelecionada(Context contexto){
            Resources resource;
            String corSelecionadaString = "";
            /*Pegando os dados do array de cores (arraycores) do arquivo de recursos
             * TypedArray é uma classe auxiliar para o obtainTypedArray.*/
            TypedArray tempArray = contexto.getResources().obtainTypedArray(R.array.arraycores);
            //O objeto resource será usado para recuperar o nome das cores do arquivo arrayCores
            resource = contexto.getResources();
            /*Varrendo todas as cores do array e comparando seu valor com a cor selecionada*/
            for(int i=0;i < tempArray.length(); i++){
                // Entries without a resource id return 0 and are skipped; when several entries
                // have the same color the last one wins, and when none match the result stays an
                // empty string.
                int resourceId = tempArray.getResourceId(i, 0);
                if(resourceId > 0){
                    if (corSelecionada == tempArray.getColor(i, 0)) {
                        // getResourceName returns the full package:type/entry name, which
                        // retornaCor can resolve again.
                        corSelecionadaString = resource.getResourceName(resourceId);
                    }
                }
            }
            // The TypedArray is recycled only after the loop, because the loop reads from it on
            // every step.
            tempArray.recycle();
            return corSelecionadaString;
        }

    }

}
