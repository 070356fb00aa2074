/*
 * Feeds SubMeta rows to a reorderable list and gives each item an id from mIdMap, keyed by the
 * SubMeta object rather than its position. getView inflates a row once, wires its click handlers,
 * and on every call re-tags the row with its current SubMeta; the handlers read that tag and pass
 * it to Frag_Assistente_Meta_Submetas. When a drag ends, longTouchEventsEnded saves the new order
 * in Ac_Assistente_Meta, writes and persists each position, and rebuilds the id map. The
 * fragment's activity must be an Ac_Assistente_Meta, since it is cast to that type.
 */
package com.elvavio.minhasmetas;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DynamicListView_ArrayAdapter extends ArrayAdapter<SubMeta> {

    final int INVALID_ID = -1;
    Context context;
    Fragment contextFragment;
    /**
     * Maps each SubMeta to its id, which is its index at construction or at the last drag end.
     */
    HashMap<SubMeta, Integer> mIdMap = new HashMap<SubMeta, Integer>();
    List<SubMeta> submetas;

    public DynamicListView_ArrayAdapter(Fragment frag, List<SubMeta> objects) {
        super(frag.getActivity(), 0, objects);
        submetas = objects;
        context = frag.getActivity();
        contextFragment = frag;
        // The initial ids are the starting positions: the first item gets 0, the second gets 1,
        // and so on.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // The bounds are checked against the map's size, and an out-of-range position returns -1.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        SubMeta item = getItem(position);
        // The id follows the object, so a moved item keeps its id until the map is rebuilt.
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only on API levels below KITKAT_WATCH.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    @Override
    public View getView(int position, View viewPersonalizada, ViewGroup parent) {
        SubMeta submeta = getItem(position);

        // Listeners are attached only when a row is inflated; recycled rows keep theirs and rely
        // on the tags refreshed below.
        if (viewPersonalizada == null) {
            viewPersonalizada = LayoutInflater.from(context).inflate(R.layout.layout_assistente_submetas_linha, null);
            RelativeLayout relativeLayoutExcluirSubmeta = (RelativeLayout)viewPersonalizada.findViewById(R.id.layout_submetas_relativelayout_excluir);
            relativeLayoutExcluirSubmeta.setOnClickListener(new clickExcluirSubmeta());
            LinearLayout linearLayoutSubmetaTag = (LinearLayout)viewPersonalizada.findViewById(R.id.layout_submeta_linearlayout_linha);
            linearLayoutSubmetaTag.setOnClickListener(new clickEditarSubmeta());
            RelativeLayout relativeLayoutPeso = (RelativeLayout)viewPersonalizada.findViewById(R.id.layout_submeta_relativelayout_peso);
            relativeLayoutPeso.setOnClickListener(new clickEditarPeso());
            RelativeLayout relativeLayoutPrazo = (RelativeLayout)viewPersonalizada.findViewById(R.id.layout_submeta_relativelayout_prazo);
            relativeLayoutPrazo.setOnClickListener(new clickEditarPrazo());
        }
        // The edit listener sits on linearlayout_linha but reads this tag through findViewById
        // from the clicked view, so the tag view must lie inside that row.
        viewPersonalizada.findViewById(R.id.layout_submeta_linearlayout_tag).setTag(submeta);
        viewPersonalizada.findViewById(R.id.layout_submetas_relativelayout_excluir).setTag(submeta);
        viewPersonalizada.findViewById(R.id.layout_submeta_relativelayout_peso).setTag(submeta);
        viewPersonalizada.findViewById(R.id.layout_submeta_relativelayout_prazo).setTag(submeta);

        //Setando valores nos objetos do layout
        ((TextView)(viewPersonalizada.findViewById(R.id.layout_submeta_textview_submeta))).setText(submeta.getNome());
        ((TextView)(viewPersonalizada.findViewById(R.id.layout_submeta_textview_anotacoes))).setText(submeta.getAnotacoes());
        // A nonzero id_meta uses the two-argument calculaPeso; zero also passes the adapter's
        // list. The int cast truncates, so 33.7 shows as weight(33%).
        if (submeta.getId_meta() != 0) {
            ((TextView)(viewPersonalizada.findViewById(R.id.layout_submeta_textview_peso))).setText(submeta.getPeso() + "(" + (int) SubMeta.calculaPeso(context, submeta) + "%)");
        }
        else{
            ((TextView)(viewPersonalizada.findViewById(R.id.layout_submeta_textview_peso))).setText(submeta.getPeso() + "(" + (int) SubMeta.calculaPeso(context, submeta, submetas) + "%)");
        }
        // The deadline is a millisecond timestamp shown in the locale's medium date format.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        ((TextView)(viewPersonalizada.findViewById(R.id.layout_submeta_textview_prazo))).setText(df.format(new Date(submeta.getPrazo())));
        //Retornando a view personalizada
        return viewPersonalizada;
    }

    public void longTouchEvents(View viewItem){
    }

    /**
     * Stores tempList as the new order, sets each item's position to its index, saves it, and
     * rebuilds mIdMap so the ids match the new positions.
     */
    public void longTouchEventsEnded(List<SubMeta> tempList){
            ((Ac_Assistente_Meta)context).setSubMetas(tempList);

            mIdMap.clear();

            for (int i=0; i < ((Ac_Assistente_Meta)context).getSubMetas().size();i++){
                ((Ac_Assistente_Meta)context).getSubMetas().get(i).setPosicao(i);
                SubMeta.atualizaSubMeta(context, ((Ac_Assistente_Meta)context).getSubMetas().get(i));


                mIdMap.put(((Ac_Assistente_Meta)context).getSubMetas().get(i), i);
            }

    }

    private class clickExcluirSubmeta implements View.OnClickListener{

        @Override
        public void onClick(View v){
            ((Frag_Assistente_Meta_Submetas)contextFragment).deleteSubmeta((SubMeta) v.getTag());
        }

    }

    private class clickEditarSubmeta implements View.OnClickListener{

        @Override
        public void onClick(View v){
            ((Frag_Assistente_Meta_Submetas)contextFragment).insertUpdateSubmeta((SubMeta) v.findViewById(R.id.layout_submeta_linearlayout_tag).getTag());
        }

    }

    private class clickEditarPeso implements View.OnClickListener {

        @Override
        public void onClick(View v){
            // The cell is highlighted before UpdatePeso is called and reset to transparent as soon
            // as that call returns.
            v.setBackgroundColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
            v.invalidate();
            ((Frag_Assistente_Meta_Submetas)contextFragment).UpdatePeso((SubMeta) v.getTag());
            v.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private class clickEditarPrazo implements View.OnClickListener {

        @Override
        public void onClick(View v){
            ((Frag_Assistente_Meta_Submetas)contextFragment).UpdatePrazo((SubMeta) v.getTag());
        }

    }

}
