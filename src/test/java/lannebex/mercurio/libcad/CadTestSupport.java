package lannebex.mercurio.libcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a libcad screen as the program does: from the CAD view (a menu command or an engine
 * callback), which builds the Intent, with the program's services bound.
 */
final class CadTestSupport {

    private CadTestSupport() {}

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        try {
            ProgramServices.bind();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The CAD view as MercurioMain's "Cad" entry opens it. */
    static JDlgMercurioCADView cadView() {
        Intent i = intent(JDlgMercurioCADView.class);
        i.putExtra("CreateCadActivity", true);
        return start(JDlgMercurioCADView.class, i);
    }

    /** Starts the screen that from has just asked for, with the Intent it built. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** A CAD view menu command (JCADMenuBarCommands dispatches its buttons so) and the screen it opens. */
    static <T extends Activity> T command(int itemId, Class<T> screen) {
        JDlgMercurioCADView view = cadView();
        view.dispatchCommand(itemId);
        return opened(view, screen);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the alert the screen shows last. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The text of the program's custom toast shown last. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text))
                .getText().toString();
    }

    static void assertClosedWith(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }
}
