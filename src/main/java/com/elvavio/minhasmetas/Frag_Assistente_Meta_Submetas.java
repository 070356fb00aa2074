/*
 * Lists the goal's sub-goals in a DynamicListView and offers dialogs to add, rename, weight, date
 * and delete them. The list object comes from the host Ac_Assistente_Meta activity through
 * getSubMetas. After each change the adapter and list view are rebuilt from the activity's current
 * list, because setSubMetas may have replaced it with a list reloaded from storage. Changes are
 * written through the static SubMeta methods only when a nonzero goal id allows it. Otherwise they
 * stay in memory, and adding a sub-goal to a goal with id 0 calls the activity's saveMeta. Every
 * dialog uses the view, adapter and listView fields, so onCreateView must run first.
 */
package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Frag_Assistente_Meta_Submetas extends Fragment {


    View view;
    DynamicListView_ArrayAdapter adapter;
    DynamicListView listView;
    /**
     * Holds this fragment so the anonymous dialog listeners, where this is the listener, can pass
     * it to the adapter constructor.
     */
    Fragment contextFragment;
    /**
     * The empty list is replaced in onCreateView by the activity's own list, so this fragment and
     * the activity share one list until setSubMetas swaps it.
     */
    List<SubMeta> subMetas = new ArrayList<SubMeta>();

    @Override
    public View onCreateView(LayoutInflater inflador, ViewGroup containerPai, Bundle estadoSalvoDaInstancia) {
        view = inflador.inflate(R.layout.frag_assistente_meta_submetas, null);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.frag_assistente_meta_submeta_fab_imagebutton);
        imageButton.setOnClickListener(new Frag_Assistente_Meta_Submetas.eventoCickImageButton());

        contextFragment = this;
        subMetas = ((Ac_Assistente_Meta)getActivity()).getSubMetas();

        adapter = new DynamicListView_ArrayAdapter(this, subMetas);
        listView = (DynamicListView) view.findViewById(R.id.frag_assistente_meta_submeta_DynamicListView);
        // The list view and the adapter are both given the same shared list.
        listView.setList(subMetas);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        configuraCor();
        configuraInstrucoes();

        return view;
    }

    // Métodos uteis
    public void insertUpdateSubmeta(final SubMeta subMeta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup novaView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_alertdialog_addsubmeta, linearLayout, false);
        linearLayout.addView(novaView);

        if (subMeta != null) {
            EditText editTextNome = (EditText) linearLayout.findViewById(R.id.dialog_assistente_meta_submeta_edittext_nome);
            editTextNome.setText(subMeta.getNome());

            EditText editTextAnotacoes = (EditText) linearLayout.findViewById(R.id.dialog_assistente_meta_submeta_edittext_anotacoes);
            editTextAnotacoes.setText(subMeta.getAnotacoes());
        }
        builder.setView(linearLayout);

        builder.setPositiveButton(getActivity().getResources().getString(R.string.concluir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When editing, tempSubMeta is the same object as in the shared list, so the
                // setters below change the list entry directly.
                SubMeta tempSubMeta = subMeta;

                if (subMeta == null) {
                    tempSubMeta = new SubMeta();
                }
                // A goal with id 0 gives the sub-goal a goal id of 0, and that zero steers the
                // storage branches below.
                tempSubMeta.setId_meta(((Ac_Assistente_Meta)getActivity()).getMeta().getId());

                EditText editTextNome = (EditText) linearLayout.findViewById(R.id.dialog_assistente_meta_submeta_edittext_nome);
                tempSubMeta.setNome(editTextNome.getText().toString());

                EditText editTextAnotacoes = (EditText) linearLayout.findViewById(R.id.dialog_assistente_meta_submeta_edittext_anotacoes);
                tempSubMeta.setAnotacoes(editTextAnotacoes.getText().toString());


                if (subMeta == null) {
                    // The new sub-goal's position is the current list size, so it goes after the
                    // existing ones, e.g. with three sub-goals it gets position 3. Its weight
                    // starts at 1.
                    tempSubMeta.setPosicao(((Ac_Assistente_Meta)getActivity()).getSubMetas().size());
                    tempSubMeta.setPeso(1);

                    // prazo
                    if (((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo() > 0) {
                        // The deadline defaults to the goal's deadline, or to now when the goal
                        // has none.
                        tempSubMeta.setPrazo(((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo());
                    } else {
                        tempSubMeta.setPrazo(System.currentTimeMillis());
                    }

                    ((Ac_Assistente_Meta)getActivity()).getSubMetas().add(tempSubMeta);
                    // With a stored goal, the sub-goal is inserted and the list is reloaded from
                    // storage to replace the activity's list; with an unsaved goal, the activity's
                    // saveMeta is called instead.
                    if (tempSubMeta.getId_meta() != 0)
                    {
                        SubMeta.insereSubMeta(getActivity(), tempSubMeta);
                        ((Ac_Assistente_Meta)getActivity()).setSubMetas(SubMeta.getListaSubmetas(getActivity(),tempSubMeta.getId_meta()));
                    }
                    else
                    {
                        ((Ac_Assistente_Meta)view.getContext()).saveMeta();
                    }
                } else    // editar
                {
                    // If the goal id is 0 the edit stays only on the in-memory object.
                    if (tempSubMeta.getId_meta() != 0)
                    {
                        SubMeta.atualizaSubMeta(getActivity(), tempSubMeta);
                    }
                }


                // Rebuilt from the activity's list, which after setSubMetas may be a different
                // object from the one the adapter held.
                adapter = new DynamicListView_ArrayAdapter(contextFragment, ((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setList(((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setAdapter(adapter);

            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Opens a number picker that sets the sub-goal's weight from 0 to 99. It starts at the current
     * weight, and NumberPicker clamps any value outside that range.
     */
    public void UpdatePeso(final SubMeta subMeta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(99);
        numberPicker.setValue(subMeta.getPeso());
        numberPicker.setGravity(Gravity.CENTER);
        linearLayout.addView(numberPicker);

        builder.setView(linearLayout);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                subMeta.setPeso(numberPicker.getValue());
                // The weight is written to storage only when the sub-goal's goal id is nonzero;
                // otherwise only the object in the list changes.
                if (subMeta.getId_meta() != 0) {
                    SubMeta.atualizaSubMeta(getActivity(), subMeta);
                }

                adapter = new DynamicListView_ArrayAdapter(contextFragment, ((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setList(((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setAdapter(adapter);


            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Opens a date picker for the sub-goal's deadline. When the goal has a deadline, the picker
     * cannot go past it.
     */
    public void UpdatePrazo(final SubMeta subMeta) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final DatePicker datePicker = new DatePicker(getActivity());



        // A sub-goal without a deadline, or past the goal's deadline when the goal has one, starts
        // at the goal's deadline, or at now when the goal has none.
        if (subMeta.getPrazo() < 1 || (((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo() != 0 && ((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo() < subMeta.getPrazo())) {
            if (((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo() == 0) {
                datePicker.getCalendarView().setDate(System.currentTimeMillis());
            } else {
                datePicker.getCalendarView().setDate(((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo());
            }
            // This default is written to the sub-goal at once, before the user presses OK.
            subMeta.setPrazo(datePicker.getCalendarView().getDate());


        } else {
            datePicker.getCalendarView().setDate(subMeta.getPrazo());
        }
        // Only the spinners are shown, yet the chosen date is still read from the hidden
        // CalendarView when OK is pressed.
        datePicker.setCalendarViewShown(false);

        if (((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo() != 0) {
            // A goal deadline of 0 means there is none, so no maximum is set.
            datePicker.setMaxDate(((Ac_Assistente_Meta)getActivity()).getMeta().getPrazo());
        }

        linearLayout.addView(datePicker);
        builder.setView(linearLayout);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The picked date is read from the inner CalendarView, and the deadline is written
                // to storage only when the goal id is nonzero.
                subMeta.setPrazo(datePicker.getCalendarView().getDate());
                if (subMeta.getId_meta() != 0) {
                    SubMeta.atualizaSubMeta(getActivity(), subMeta);
                }

                adapter = new DynamicListView_ArrayAdapter(contextFragment, ((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setList(((Ac_Assistente_Meta)getActivity()).getSubMetas());
                listView.setAdapter(adapter);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Asks for confirmation before removing the sub-goal, and shows a short toast after it is
     * removed.
     */
    public void deleteSubmeta(final SubMeta subMeta) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(getActivity().getResources().getString(R.string.excluir_submeta_dialog));

        builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // A stored goal has the sub-goal deleted from storage; an unsaved goal keeps its
                // sub-goals only in memory, so it is removed from the list there.
                if ( (((Ac_Assistente_Meta)getActivity()).getMeta().getId() != 0))
                {
                    // Under a stored goal, a sub-goal with id 0 is left as is and no toast
                    // appears.
                    if ( subMeta.getId() != 0)
                    {
                        SubMeta.excluiSubMeta(getActivity(), subMeta);
                        ((Ac_Assistente_Meta)getActivity()).setSubMetas(SubMeta.getListaSubmetas(getActivity(),((Ac_Assistente_Meta)getActivity()).getMeta().getId()));
                        adapter = new DynamicListView_ArrayAdapter(contextFragment, ((Ac_Assistente_Meta)getActivity()).getSubMetas());
                        listView.setList(((Ac_Assistente_Meta)getActivity()).getSubMetas());
                        listView.setAdapter(adapter);
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.assistente_submeta_excluida), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                else
                {
                    ((Ac_Assistente_Meta)getActivity()).getSubMetas().remove(subMeta);
                    adapter = new DynamicListView_ArrayAdapter(contextFragment, ((Ac_Assistente_Meta)getActivity()).getSubMetas());
                    listView.setList(((Ac_Assistente_Meta)getActivity()).getSubMetas());
                    listView.setAdapter(adapter);
                    Toast.makeText(getActivity(), getString(R.string.assistente_submeta_excluida), Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    // configuração inicial da view
    private void configuraCor() {

        // Tints the header, icon, link text and the add button with the category color from the
        // "cor_categoria" argument.
        final int corCategoria = Categoria.retornaCor(getActivity(),getArguments().getString("cor_categoria"));

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.assistente_submetas_relativelayout_titulo);
        relativeLayout.setBackgroundColor(corCategoria);

        ImageView imageView = (ImageView)view.findViewById(R.id.assistente_submetas_imageview_passos);
        imageView.setColorFilter(corCategoria);

        TextView textView = (TextView)view.findViewById(R.id.assistente_submetas_textview_maisinfo);
        textView .setTextColor(corCategoria);

        ImageButton imageButtonFAB = (ImageButton) view.findViewById(R.id.frag_assistente_meta_submeta_fab_imagebutton);
        // The button background must be a StateListDrawable whose child 0 is a LayerDrawable with
        // a fab_pressionado layer and child 1 one with a fab_normal layer, each a
        // GradientDrawable; any other shape makes these casts throw.
        StateListDrawable fundoFab = (StateListDrawable) imageButtonFAB.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)fundoFab.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();

        GradientDrawable shapeNormalLayer = (GradientDrawable)((LayerDrawable)children[1]).findDrawableByLayerId(R.id.fab_normal);
        GradientDrawable shapePressionadoLayer = (GradientDrawable)((LayerDrawable)children[0]).findDrawableByLayerId(R.id.fab_pressionado);

        // The normal and pressed shapes get the same color.
        shapeNormalLayer.setColor(corCategoria);
        shapePressionadoLayer.setColor(corCategoria);
    }
    private void configuraInstrucoes() {
        LinearLayout linearLayoutPassos = (LinearLayout)view.findViewById(R.id.assistente_submetas_linearlayout_botao_passos);
        linearLayoutPassos.setOnClickListener(new Frag_Assistente_Meta_Submetas.clickConfiguraInstrucoes());

    }

    // Eventos
    public class eventoCickImageButton implements View.OnClickListener {
        public  void onClick(View v) {
            // Passing null makes the dialog create a new sub-goal instead of editing one.
            insertUpdateSubmeta(null);

        }
    }

    private class clickConfiguraInstrucoes implements View.OnClickListener {

        public  void onClick(View v)
        {

            ((Ac_Assistente_Meta)getActivity()).abreInstrucoes(v.getId());

        }
    }


}
