/*
 * Host stand-in: the Robolectric side of Launcher. It starts an activity from the manifest, lets
 * the main looper run, prints the screen (title, visible texts, an open dialog, the last toast),
 * and follows the activities the screen starts, a few hops deep, as the host would show them.
 */
package lannebex.mercurio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launcher.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
            // Only the first LAUNCHER activity found is started; on a device, each LAUNCHER
            // activity of the package gets its own entry in the launcher.
            intent = main.setClassName(app, found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(app, name.contains(".") ? name : "lannebex.mercurio.main." + name);
        }
        System.out.println("application: " + app.getClass().getName());
        // The host grants what the manifest asks for, as on install, and binds the program's services.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        ProgramServices.bind();
        Activity activity = start(intent);
        // At most three started activities are followed; on a device, every activity a screen
        // starts is shown in turn, with no such limit.
        for (int hop = 0; hop < 3 && activity != null; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            System.out.println("-> started " + next.getComponent().getClassName());
            activity = start(next);
        }
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + cls.getName());
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("  title: " + shadowOf(alert).getTitle());
                System.out.println("  message: " + shadowOf(alert).getMessage());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) System.out.println("  [" + button.getText() + "]");
                }
            }
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (activity.isFinishing()) System.out.println("(finishing)");
        return activity;
    }

    private static void print(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            String kind = v instanceof EditText ? "edit" : v instanceof Button ? "button" : "text";
            if (t != null && t.length() > 0) System.out.println(indent + kind + ": " + t);
            else if (v instanceof EditText) System.out.println(indent + kind + ": (empty)" + (h != null ? " hint " + h : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
