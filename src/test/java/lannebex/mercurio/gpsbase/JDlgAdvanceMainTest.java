package lannebex.mercurio.gpsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "advanced settings" (menu 1739): JDlgAdvanceMain as MercurioMain.showAdvance opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgAdvanceMainTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static JDlgAdvanceMain open(double rate, boolean vrs, double baseline, double pdop) {
        Bundle bundle = new Bundle();
        bundle.putDouble("dRate", rate);
        bundle.putBoolean("bVrs", vrs);
        bundle.putDouble("dBaselineVal", baseline);
        bundle.putDouble("dPdopVal", pdop);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgAdvanceMain.class);
        start.putExtra("pBundle", bundle);
        JDlgAdvanceMain dlg = Robolectric.buildActivity(JDlgAdvanceMain.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    @Test
    public void okReturnsTheSettingsAndUncheckedLimitsGoBackToTheirDefaults() {
        JDlgAdvanceMain dlg = open(1.0, true, 15000.0, 3.5);
        CheckBox baseline = dlg.findViewById(R.id.advance_pagegeneral_chkBaseline);
        CheckBox pdop = dlg.findViewById(R.id.advance_pagegeneral_chkPdop);
        // A baseline other than 20000 shows checked; the default PDOP 3.5 shows unchecked and locked.
        assertTrue(baseline.isChecked());
        assertFalse(pdop.isChecked());
        assertFalse(dlg.findViewById(R.id.advance_pagegeneral_edtPdop).isEnabled());

        ((GEditDouble) dlg.findViewById(R.id.advance_pagegeneral_edtRate)).setValue(2.0);
        baseline.setChecked(false);
        dlg.findViewById(R.id.advance_btnOk).performClick();

        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        Intent result = shadowOf(dlg).getResultIntent();
        assertEquals(2.0, result.getDoubleExtra("dRate", 0), 1e-9);
        assertTrue(result.getBooleanExtra("bVrs", false));
        assertEquals(20000.0, result.getDoubleExtra("dBaselineVal", 0), 1e-6);
        assertEquals(3.5, result.getDoubleExtra("dPdopVal", 0), 1e-6);
    }

    @Test
    public void checkingPdopAgainRestoresTheValueTheDialogWasOpenedWith() {
        JDlgAdvanceMain dlg = open(1.0, false, 20000.0, 4.5);
        CheckBox pdop = dlg.findViewById(R.id.advance_pagegeneral_chkPdop);
        GEditDouble pdopEdit = dlg.findViewById(R.id.advance_pagegeneral_edtPdop);
        pdop.setChecked(false);
        assertEquals(3.5, pdopEdit.getValue(), 1e-6);
        pdop.setChecked(true);
        assertEquals(4.5, pdopEdit.getValue(), 1e-6);
    }
}
