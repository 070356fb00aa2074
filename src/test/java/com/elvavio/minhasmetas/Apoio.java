/*
 * Static helpers that let Robolectric tests drive the app through its own views, as a user would.
 * They start the main activity, run posted work, and open categories from the drawer. They also
 * lay out and read the card lists, answer the latest dialog, start whichever activity was last
 * requested, and send touch events. The chained helpers build on each other: detalheDaPrimeiraMeta
 * opens a category and taps its first card, editaPrimeiraMeta goes on to the wizard, and
 * paginaSubmetas moves that wizard to its sub-goal page. The dialog helpers act on the latest
 * AlertDialog, so they only work after the action that opened it.
 */
package com.elvavio.minhasmetas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: drives the app from its launcher as a user would. */
class Apoio {

    static Ac_Principal inicia() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the helper returns.
        return Robolectric.buildActivity(Ac_Principal.class).setup().get();
    }

    static void ocioso() {
        // Advances the main looper's clock by one second and runs the tasks due in that time, so
        // work posted by a click happens before the next assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the drawer row of the category with this id. */
    static void abreCategoria(Ac_Principal ac, int id) {
        linhaCategoria(ac, id).performClick();
        ocioso();
    }

    /**
     * Looks only at the direct children of R.id.container, and each child's tag must be a
     * Categoria. Returns null when no row has the id, and abreCategoria then fails with a
     * NullPointerException.
     */
    static View linhaCategoria(Ac_Principal ac, int id) {
        ViewGroup container = (ViewGroup) ac.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((Categoria) container.getChildAt(i).getTag()).getId() == id) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /** The cards of a category or archive page, laid out. */
    static RecyclerView cards(Activity ac, int idRecycler) {
        RecyclerView rv = (RecyclerView) ac.findViewById(idRecycler);
        // Robolectric creates no card views until the list is measured and laid out. The fixed 480
        // by 2000 size decides how many cards become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    static View card(Activity ac, int idRecycler, int posicao) {
        // posicao indexes the laid-out children rather than adapter positions; the two match here
        // because a fresh layout starts at the top.
        return cards(ac, idRecycler).getChildAt(posicao).findViewById(R.id.cardview_metas_linearlayout_root);
    }

    static String nomeCard(Activity ac, int idRecycler, int posicao) {
        return ((TextView) cards(ac, idRecycler).getChildAt(posicao).findViewById(R.id.cardview_metas_textview_nome)).getText().toString();
    }

    static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void botao(int qual) {
        // qual is one of the DialogInterface.BUTTON_* constants.
        dialogo().getButton(qual).performClick();
        ocioso();
    }

    static void ok() {
        botao(DialogInterface.BUTTON_POSITIVE);
    }

    static void item(int posicao) {
        shadowOf(dialogo()).clickOnItem(posicao);
        ocioso();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static <T extends Activity> T proxima(Activity de, Class<T> classe) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call for
        // the same start finds nothing.
        return Robolectric.buildActivity(classe, shadowOf(de).getNextStartedActivity()).setup().get();
    }

    static void toque(View v, int acao, float x, float y) {
        long agora = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(agora, agora, acao, x, y, 0));
    }

    /** Category page, then its first card: the detail screen. */
    static Ac_Metas_Detalhe detalheDaPrimeiraMeta(Ac_Principal ac, int idCategoria) {
        abreCategoria(ac, idCategoria);
        card(ac, R.id.frag_metas_recyclerview, 0).performClick();
        return proxima(ac, Ac_Metas_Detalhe.class);
    }

    /** The detail screen's edit button: the wizard on that goal. */
    static Ac_Assistente_Meta editaPrimeiraMeta(Ac_Principal ac, int idCategoria) {
        Ac_Metas_Detalhe detalhe = detalheDaPrimeiraMeta(ac, idCategoria);
        detalhe.findViewById(R.id.ac_metas_detalhe_button_editar).performClick();
        return proxima(detalhe, Ac_Assistente_Meta.class);
    }

    /** The wizard's sub-goal page, through its page button. */
    static DynamicListView paginaSubmetas(Ac_Assistente_Meta w) {
        w.findViewById(R.id.ac_assistente_meta_botaonavegacao_submeta).performClick();
        ocioso();
        return (DynamicListView) w.findViewById(R.id.frag_assistente_meta_submeta_DynamicListView);
    }

    static String textoLinha(DynamicListView lista, int posicao, int id) {
        // Builds a fresh row with no recycled view, so text can be read even from rows that are
        // not laid out.
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
    }

    /** The first view of this class inside the latest dialog. */
    static <T extends View> T noDialogo(Class<T> classe) {
        return procura(dialogo().getWindow().getDecorView(), classe);
    }

    /**
     * Depth-first search that checks v itself before its children, in child order. It returns the
     * first match, or null when there is none.
     */
    static <T extends View> T procura(View v, Class<T> classe) {
        if (classe.isInstance(v)) {
            return classe.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T achado = procura(((ViewGroup) v).getChildAt(i), classe);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
