/*
 * One test goes through MercurioMain: menu 1739 is refused with a toast until a receiver is
 * connected, then opens the dialog on the profile. OK writes rate and baseline back, which the
 * test checks through the native getters and by reopening. The other test starts JDlgAdvanceMain
 * directly with a hand-made bundle, after ProgramServices.bind, to check how the PDOP box swaps
 * the value in its field.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.idle;
import static lannebex.mercurio.main.MainTestSupport.lastToast;
import static lannebex.mercurio.main.MainTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.component.edit.GEditDist_XL;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "advanced settings": MercurioMain's menu 1739 opens JDlgAdvanceMain on the profile's values (138). */
@RunWith(RobolectricTestRunner.class)
public class JDlgAdvanceMainTest {

    /**
     * Builds the pBundle extra with rate, VRS flag, baseline and PDOP limits under the keys the
     * dialog is started with, skipping MercurioMain.
     */
    private static JDlgAdvanceMain openWith(double rate, boolean vrs, double baseline, double pdop) {
        Bundle bundle = new Bundle();
        bundle.putDouble("dRate", rate);
        bundle.putBoolean("bVrs", vrs);
        bundle.putDouble("dBaselineVal", baseline);
        bundle.putDouble("dPdopVal", pdop);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgAdvanceMain.class);
        return open(JDlgAdvanceMain.class, start.putExtra("pBundle", bundle));
    }

    @Test
    public void theSettingsNeedAReceiverAndOkStoresThemInTheProfile() throws Exception {
        MercurioMain main = openGpsJob();
        // Null means no screen was started while no receiver is connected.
        assertNull(command(main, 1739));
        assertEquals(main.getString(R.string.ToastMsgNotConnected), lastToast());
        connectReceiver(main);
        Intent start = command(main, 1739);
        JDlgAdvanceMain dlg = open(JDlgAdvanceMain.class, start);
        CheckBox baseline = dlg.findViewById(R.id.advance_pagegeneral_chkBaseline);
        // The profile's default limits (baseline 20000, PDOP 3.5) show unchecked and locked.
        assertFalse(baseline.isChecked());
        assertFalse(((CheckBox) dlg.findViewById(R.id.advance_pagegeneral_chkPdop)).isChecked());
        assertFalse(dlg.findViewById(R.id.advance_pagegeneral_edtPdop).isEnabled());

        ((GEditDouble) dlg.findViewById(R.id.advance_pagegeneral_edtRate)).setValue(2.0);
        // Baseline is checked before its value is set. PDOP stays unchecked, so its limit should
        // stay at the profile's 3.5, as asserted below.
        baseline.setChecked(true);
        ((GEditDist_XL) dlg.findViewById(R.id.advance_pagegeneral_edtBaseline)).setValue(15000.0);
        dlg.findViewById(R.id.advance_btnOk).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The dialog's result is handed to main, which writes the values into the job's profile.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
        idle();

        long profile = NativeLibGmw8flce.GetUserProf();
        assertEquals(2.0, NativeLibGmw2scom.UserProfile_GetAdvanceAFPeriod(profile), 1e-9);
        assertEquals(15000.0, NativeLibGmw2scom.UserProfile_GetAdvanceIFrBaseline(profile), 1e-6);
        assertEquals(3.5, NativeLibGmw2scom.UserProfile_GetAdvancePdopMaxValue(profile), 1e-6);
        // Reopening reads the stored profile again; with 15000 stored, the baseline box now opens
        // checked.
        assertTrue(((CheckBox) open(JDlgAdvanceMain.class, command(main, 1739)).findViewById(R.id.advance_pagegeneral_chkBaseline)).isChecked());
    }

    @Test
    public void checkingPdopAgainRestoresTheValueTheDialogWasOpenedWith() throws Exception {
        ProgramServices.bind();
        JDlgAdvanceMain dlg = openWith(1.0, false, 20000.0, 4.5);
        CheckBox pdop = dlg.findViewById(R.id.advance_pagegeneral_chkPdop);
        GEditDouble pdopEdit = dlg.findViewById(R.id.advance_pagegeneral_edtPdop);
        // Unchecking shows 3.5, the default PDOP limit, in place of the 4.5 passed in.
        pdop.setChecked(false);
        assertEquals(3.5, pdopEdit.getValue(), 1e-6);
        // Checking again brings back 4.5, the value from the bundle, and not 3.5.
        pdop.setChecked(true);
        assertEquals(4.5, pdopEdit.getValue(), 1e-6);
    }
}
