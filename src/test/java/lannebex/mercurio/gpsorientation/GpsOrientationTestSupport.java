/*
 * Drives MercurioMain, already in a GPS job, through adding a group and reaching the calibration
 * choice, and reads the message of the latest alert. newGroup leaves the new group current in the
 * native library and returns the pending calibration request, so callers can open
 * JDlgSelezCalibration on its intent.
 */
package lannebex.mercurio.gpsorientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import lannebex.mercurio.gpsbase.JDlgCreateGrpGps;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the gpsorientation tests share: a GPS job open in MercurioMain, a new group in it, its alerts. */
final class GpsOrientationTestSupport {

    private GpsOrientationTestSupport() {}

    /** The group dialog (104) returns OK with a new current group; the calibration choice follows (106). */
    static ShadowActivity.IntentForResult newGroup(MercurioMain main) {
        MainTestSupport.tap(main, R.string.MainMenu_Grp);
        ShadowActivity.IntentForResult grp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(JDlgCreateGrpGps.class.getName(), grp.intent.getComponent().getClassName());
        // The group dialog is never run, so the group is added straight in the library before its
        // OK result is delivered.
        NativeLibGmw3dtgp.LibGps_AddGrp(NativeLibGmw8flce.GetLibGps(), false);
        shadowOf(main).receiveResult(grp.intent, Activity.RESULT_OK, new Intent().putExtra("bStaz", true));
        MainTestSupport.idle();
        ShadowActivity.IntentForResult sel;
        // Drains started activities until the calibration choice; a null ends the loop and fails
        // the next assertion.
        while ((sel = shadowOf(main).getNextStartedActivityForResult()) != null
                && !JDlgSelezCalibration.class.getName().equals(sel.intent.getComponent().getClassName())) { }
        assertNotNull(sel);
        assertEquals(106, sel.requestCode);
        return sel;
    }

    static String lastAlert() {
        // The cast fails if the latest dialog is not an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }
}
