/*
 * Opens libcad screens the same way the program does and gives short UI steps to the test classes.
 * cadView sets up the host, opens a new job in MercurioMain and taps its Cad cell to start the CAD
 * view. menu taps a command's group tab and then its toolbar button; opened takes the Intent the
 * last step started, checks its target class and starts that screen from it. Each step runs the
 * main looper with idle before control returns, so posted work and started activities are in place
 * when the next call reads them. alert, toast and assertClosedWith read the outcome through
 * Robolectric's shadows.
 */
package lannebex.mercurio.libcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a libcad screen as the program does: from the CAD view that MercurioMain opens, by a menu
 * bar command or the engine's callback to one, which builds the Intent, with the program's services bound.
 */
public final class CadTestSupport {

    private CadTestSupport() {}

    /** The CAD view as the main grid's Cad cell opens it, for a job open in MercurioMain. */
    public static JDlgMercurioCADView cadView() {
        // setUpHost declares a checked exception; wrapping it in AssertionError lets callers skip
        // a throws clause and still fail the test.
        try {
            MainTestSupport.setUpHost();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MercurioMain main = MainTestSupport.openNewJob(MainTestSupport.str(R.string.ProfiliStrum_Visualizzazione), 4);
        MainTestSupport.tap(main, R.string.MainMenu_Cad);
        return MainTestSupport.open(JDlgMercurioCADView.class, MainTestSupport.next(main, JDlgMercurioCADView.class));
    }

    /** Taps a command on the CAD view's menu bar: its group's tab, then its button on the toolbar. */
    public static void menu(JDlgMercurioCADView view, int cmd) {
        // Commands below 65536 belong to tab 0, and the others to the tab tagged with their
        // highest set bit: 262153 → 262144, 1048595 → 1048576, 524301 → 524288.
        int group = cmd < 65536 ? 0 : Integer.highestOneBit(cmd);
        ViewGroup tabs = (ViewGroup) view.getFragmentManager().findFragmentById(R.id.MenuBarCADFragment).getView();
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (Integer.valueOf(group).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        // The tab click refills the toolbar with that group's buttons, so the looper must run
        // before the toolbar is searched.
        idle();
        ViewGroup toolbar = view.findViewById(R.id.CADCommands);
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (Integer.valueOf(cmd).equals(toolbar.getChildAt(i).getTag())) button = toolbar.getChildAt(i);
        assertNotNull("command " + cmd + " on the menu bar", button);
        button.performClick();
        idle();
    }

    /** The CAD view after a menu bar command, for the engine's answer to it. */
    static JDlgMercurioCADView menu(int cmd) {
        JDlgMercurioCADView view = cadView();
        menu(view, cmd);
        return view;
    }

    /** Starts the screen that from has just asked for, with the Intent it built. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        idle();
        // Robolectric hands out each started Intent once, so a second call reads the next screen
        // started, or null if there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the Intent the program made, so the extras it reads are the
        // real ones.
        return MainTestSupport.open(screen, next);
    }

    /** A CAD view menu bar command and the screen it opens. */
    static <T extends Activity> T command(int itemId, Class<T> screen) {
        return opened(menu(itemId), screen);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, which Robolectric leaves paused until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        // A click runs the looper as well, so the dialogs, toasts and screens it starts exist when
        // the caller checks them.
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the alert the screen shows last. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown, so an assertEquals against a message fails
        // instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The text of the program's custom toast shown last. */
    static String toast() {
        // The program's toasts use a custom layout, so the text is read from its custom_toast_text
        // view and not from the toast's default message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text))
                .getText().toString();
    }

    static void assertClosedWith(Activity activity, int resultCode) {
        // finish() and setResult must both have run: the activity is finishing and its shadow
        // holds the given result code.
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }
}
