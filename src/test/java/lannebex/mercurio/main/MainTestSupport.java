package lannebex.mercurio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.host.ProgramServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the main part's tests share: the program's toasts, started screens and background tasks. */
final class MainTestSupport {

    private MainTestSupport() {}

    /** The screens bind the program's own services (host-wide binding); background tasks run at once. */
    static void setUpHost() throws Exception {
        ProgramServices.bind();
        runTasksInline();
    }

    /** Background tasks run at once, their results on the next idle of the main looper. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast the program showed (its toasts carry a custom view). */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.custom_toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The class names of the screens the activity started, in order. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
