package lannebex.mercurio.gpsorientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.JDlgProfiles;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the gpsorientation tests share: a GPS job open in MercurioMain, its grid, toasts and alerts. */
final class GpsOrientationTestSupport {

    private GpsOrientationTestSupport() {}

    static void setUpHost() throws Exception {
        ProgramServices.bind();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A new job opened with a GPS (type 1) profile whose receiver is a rover (1) or a base (0). */
    static MercurioMain openGpsJob(int typeRic) {
        long h = NativeLibGmw2scom.UserProfile_NewInstance();
        NativeLibGmw2scom.UserProfile_SetProfileName(h, "Rover");
        NativeLibGmw2scom.UserProfile_SetProfileType(h, 1);
        NativeLibGmw2scom.UserProfile_SaveProfile(h);
        MercurioMain main = Robolectric.buildActivity(MercurioMain.class).setup().get();
        idle();
        Intent profiles = shadowOf(main).getNextStartedActivity();
        assertEquals(JDlgProfiles.class.getName(), profiles.getComponent().getClassName());
        shadowOf(main).receiveResult(profiles, Activity.RESULT_OK, new Intent().putExtra("IsANewFile", true)
                .putExtra("CloudId", -1L).putExtra("PathJobFile", NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf")
                .putExtra("ProfileName", "Rover"));
        idle();
        StructUserProfile p = new StructUserProfile();
        NativeLibGmw2scom.UserProfile_GetProfile(NativeLibGmw8flce.GetUserProf(), p);
        p.m_stGps.m_nTypeRic = typeRic;
        NativeLibGmw2scom.UserProfile_SetProfile(NativeLibGmw8flce.GetUserProf(), p);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** Taps the grid cell with that title, as the user does. */
    static void tap(MercurioMain main, int title) {
        GridView grid = main.findViewById(R.id.MainView_GridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (Integer.valueOf(title).equals(cell.getTag())) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no cell " + str(title));
    }

    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        TextView text = t.getView().findViewById(R.id.custom_toast_text);
        return text.getText().toString();
    }

    static String lastAlert() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }
}
