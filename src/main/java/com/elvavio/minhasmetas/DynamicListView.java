package com.elvavio.minhasmetas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * ListView of sub-goals whose rows can be dragged to a new place. After a long press the row
 * follows the finger, swapping places in the list with each row it crosses; when the finger lifts
 * the adapter receives the new order.
 */
public class DynamicListView extends ListView {

    private List<SubMeta> lista;
    // Posição atual da linha arrastada, ou INVALID_POSITION fora de um arrasto
    private int posicaoArrastada = INVALID_POSITION;
    private GestureDetector detector;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rows' own click listeners take the touches, so the long press is watched here,
        // before the touch reaches them.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                iniciaArrasto(e);
            }
        });
    }

    public void setList(List<SubMeta> lista) {
        this.lista = lista;
    }

    private void iniciaArrasto(MotionEvent e) {
        int posicao = pointToPosition((int) e.getX(), (int) e.getY());
        if (posicao == INVALID_POSITION) {
            return;
        }
        posicaoArrastada = posicao;
        // The row under the finger loses its pending click, and no parent (the wizard's pager)
        // takes the drag away.
        MotionEvent cancela = MotionEvent.obtain(e);
        cancela.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancela);
        cancela.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DynamicListView_ArrayAdapter) getAdapter()).longTouchEvents(getChildAt(posicao - getFirstVisiblePosition()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (posicaoArrastada == INVALID_POSITION) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int destino = pointToPosition((int) event.getX(), (int) event.getY());
                if (destino != INVALID_POSITION && destino != posicaoArrastada) {
                    // Swaps one neighbour at a time, so every crossed row moves back by one.
                    while (posicaoArrastada < destino) {
                        Collections.swap(lista, posicaoArrastada, posicaoArrastada + 1);
                        posicaoArrastada++;
                    }
                    while (posicaoArrastada > destino) {
                        Collections.swap(lista, posicaoArrastada, posicaoArrastada - 1);
                        posicaoArrastada--;
                    }
                    ((DynamicListView_ArrayAdapter) getAdapter()).notifyDataSetChanged();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                posicaoArrastada = INVALID_POSITION;
                ((DynamicListView_ArrayAdapter) getAdapter()).longTouchEventsEnded(lista);
                break;
        }
        return true;
    }
}
