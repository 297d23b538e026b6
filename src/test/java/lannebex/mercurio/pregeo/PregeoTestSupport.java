/*
 * Holds helpers shared by the pregeo tests, built on Robolectric shadows and the program's native
 * wrappers. A test first calls pregeoPage to get MercurioMain on its Pregeo page with a job open.
 * It then reaches screens through openFrom, open and started, in the order the program starts
 * them, and hands results back with answer. idle, lastToast and str read what the program posted,
 * showed and holds as text.
 */
package lannebex.mercurio.pregeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the pregeo tests share: the program's services, its toasts and the screens it starts. */
final class PregeoTestSupport {

    private PregeoTestSupport() {}

    static void idle() {
        // Runs everything queued on the main looper; it is called after clicks whose work is
        // posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast the program showed (its toasts carry a custom view). */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // The text is read from the toast's custom TextView. When the toast has no view, or the
        // view lacks that TextView, the helper falls back to the shadow's text of a plain toast.
        // With no toast shown at all it returns null, so an assertEquals fails instead of
        // throwing.
        TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.custom_toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** MercurioMain with a new view-only job open, on its Pregeo page (Archive > Pregeo: an Italian engine). */
    static MercurioMain pregeoPage() throws Exception {
        MainTestSupport.setUpHost();
        // The Italian language switch is set after the host is ready and before the job is opened
        // and its Pregeo page is tapped.
        ShadowNativeLibGdk0lang.setLanguageIta(true);
        MercurioMain main = MainTestSupport.openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        MainTestSupport.tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchPreg);
        return main;
    }

    /** Taps a cell of the main screen's page and opens the screen it starts. */
    static <T extends Activity> T openFrom(MercurioMain main, int cell, Class<T> screen) throws Exception {
        MainTestSupport.tap(main, cell);
        return open(screen, started(main, screen));
    }

    /** Opens a screen as the program starts it: with the intent the caller built. */
    static <T extends Activity> T open(Class<T> screen, Intent from) throws Exception {
        // The caller's intent is copied with the screen's class set. Its extras are kept even when
        // it has no component, as with a bare Intent of extras, and the caller's intent is left
        // unchanged.
        return MainTestSupport.open(screen, new Intent(from).setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
        // following start. A missing or different screen fails with both names in the message.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
        return next;
    }

    /** A finger on a view (the screens fill some lists on the first touch). */
    static void touch(android.view.View view) {
        // A down event followed by a cancel: the view sees a touch start but never a click. Both
        // events use time 0, point (1,1) and meta state 0.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
    }

    /** Names points of the survey (orientation points of the project), as row 8 stores them. */
    static void surveyPoints(String... names) {
        for (String name : names) {
            // Each name adds an orientation to the LibCmp object with the true flag and names it,
            // one per entry in the given order.
            long ori = lannebex.mercurio.wrapper.NativeLibGmw3dtlc.LibCmp_AddOri(
                    lannebex.mercurio.wrapper.NativeLibGmw8flce.GetLibCmp(), true);
            lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_SetNome(ori, name);
        }
    }

    /** Hands the result a started screen returned back to the screen that started it. */
    static void answer(Activity caller, Intent startedIntent, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(startedIntent, resultCode, data);
        // After the result is delivered, the looper is drained so that the caller's handling, such
        // as reloading its table, has run before the next assertions.
        idle();
    }
}
