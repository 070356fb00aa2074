/*
 * Shows the goal wizard's deadline page: a calendar whose chosen day becomes the deadline of the
 * goal held by the hosting Ac_Assistente_Meta activity. onCreateView inflates the layout into the
 * view field and then runs the calendar, color and instructions setup, which all read that field.
 * The calendar starts on the goal's deadline or on today, and its date appears in long format in a
 * text view. Each day change updates that text and the goal's deadline, and also saves the goal
 * through Meta.updateMeta when its id is nonzero.
 */
package com.elvavio.minhasmetas;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Frag_Assistente_Meta_Prazo extends Fragment {

    /**
     * Root of the inflated layout; it is set in onCreateView before any configura method runs, and
     * those methods find their widgets through it.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflador, ViewGroup containerPai, Bundle estadoSalvoDaInstancia) {
        view = inflador.inflate(R.layout.frag_assistente_meta_prazo ,null);
        configuraCalendar();
        configuraCor();
        configuraInstrucoes();
        return view;
    }

    private void configuraCalendar() {
        final View viewPrincipal = view;
           // Long date style of the default locale; the listener below also uses it, so each date
           // shown on this page has the same format.
           final DateFormat df = DateFormat.getDateInstance(java.text.DateFormat.LONG);
                        CalendarView calendar = (CalendarView) viewPrincipal.findViewById(R.id.assistente_prazo_calendar);
                        long dataAtual = System.currentTimeMillis();


                        // Se a meta nao tiver prazo, a data atual sera usada, caso contrario sera usado o valor do prazo da meta
                        if(((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo()<1)
                        {
                            calendar.setDate(dataAtual);
                        }
                        else
                        {
                            // Jumps to the stored deadline without animation and centers it in the
                            // calendar.
                            calendar.setDate(((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo(), false, true);
                        }

                        // Coloca a data do calendario na textView
                        TextView textViewData = (TextView) viewPrincipal.findViewById(R.id.assistente_prazo_textview_data);
                        // Reads the date back from the calendar, so the text shows today when the
                        // goal has no deadline.
                        Date dataAretirar = new Date(calendar.getDate());
                        textViewData.setText(df.format(dataAretirar));


                        // define a data minima do calendario
                        if(((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo()>0 && ((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo()<dataAtual)
                        {
                            // A deadline already in the past becomes the minimum, so the calendar
                            // can still show it; otherwise the minimum is one second before now,
                            // e.g. dataAtual 10000 gives 9000, which keeps the date set above no
                            // earlier than the minimum.
                            calendar.setMinDate((((Ac_Assistente_Meta) getActivity()).getMeta().getPrazo()));
                        }
                        else
                        {
                            calendar.setMinDate(dataAtual-1000);
                        }



                        // These jumps run before the date listener is attached, so they change
                        // neither the text view nor the goal's deadline.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                        {

                            // rola o calendario 24 meses para frente e de volta, e depois restaura a data original
                            long tempData = calendar.getDate();
                            Calendar date = Calendar.getInstance();
                            date.add(Calendar.MONTH, 24);
                            calendar.setDate(date.getTimeInMillis(), false,true);
                            date.add(Calendar.MONTH, -24);
                            calendar.setDate(date.getTimeInMillis(), false,true);
                            calendar.setDate(tempData,false,true);
                        }



                        // The chosen day comes from the year, month and day arguments, since on some
                        // platform versions view.getDate() does not hold it yet; of view.getDate() only the time of day is kept.
                        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                            @Override
                            public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                                Calendar diaEscolhido = Calendar.getInstance();
                                diaEscolhido.setTimeInMillis(view.getDate());
                                // Calendar.set(year, month, day) leaves hour, minute and second as
                                // read from getDate; month counts from zero, so 0 means January.
                                diaEscolhido.set(year, month, day);
                                Date date = diaEscolhido.getTime();
                                ((TextView) viewPrincipal.findViewById(R.id.assistente_prazo_textview_data)).setText(df.format(date));
                                ((Ac_Assistente_Meta) getActivity()).getMeta().setPrazo(date.getTime());
                                // With a zero id only the in-memory goal gets the new deadline,
                                // and nothing is written to storage.
                                if (((Ac_Assistente_Meta) getActivity()).getMeta().getId() != 0) {
                                    Meta.updateMeta(getActivity(), ((Ac_Assistente_Meta) getActivity()).getMeta());
                                }
                            }
                        });
    }
    private void configuraCor() {

        // The color comes from the "cor_categoria" argument, so the fragment must be created with
        // arguments that carry it.
        final int corCategoria = Categoria.retornaCor(getActivity(),getArguments().getString("cor_categoria"));

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.assistente_prazo_relativelayout_titulo);
        relativeLayout.setBackgroundColor(corCategoria);

        ImageView imageView = (ImageView)view.findViewById(R.id.assistente_prazo_imageview_equilibrado);
        imageView.setColorFilter(corCategoria);

        TextView textView = (TextView)view.findViewById(R.id.assistente_prazo_textview_maisinfo);
        textView .setTextColor(corCategoria);
    }
    private void configuraInstrucoes() {
        LinearLayout linearLayoutEquilibrado = (LinearLayout)view.findViewById(R.id.assistente_prazo_linearlayout_botao_equilibrado);
        // Tapping this row hands the row's view id to the activity, which opens the matching
        // instructions.
        linearLayoutEquilibrado.setOnClickListener(new Frag_Assistente_Meta_Prazo.clickConfiguraInstrucoes());
    }

     // Eventos
    private class clickConfiguraInstrucoes implements View.OnClickListener
    {
        public  void onClick(View v)
        {
            ((Ac_Assistente_Meta)getActivity()).abreInstrucoes(v.getId());
        }
    }

}
