/*
 * Creates a GPS group through JDlgCreateGrpGps, which is reached in two ways. One is the Grp cell
 * on a GPS job's home page; the other is the start-up flow of a new type-3 job once the
 * auto-configuration wizard returns. The dialog proposes the project's name and refuses an empty
 * one with a toast. On Create it finishes with RESULT_OK, adds the group to the native LibGps and
 * returns the bStaz flag it was started with.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import lannebex.mercurio.main.JDlgWizAutoConfigRic;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "GPS group": the Grp cell of MercurioMain's GPS home page opens JDlgCreateGrpGps (104). */
@RunWith(RobolectricTestRunner.class)
public class JDlgCreateGrpGpsTest {

    @Test
    public void anEmptyNameIsRefusedAndANamedGroupIsCreated() throws Exception {
        MercurioMain main = GpsbaseTestSupport.openGpsJob();
        tap(main, R.string.MainMenu_Grp);
        Intent start = next(main, JDlgCreateGrpGps.class);
        JDlgCreateGrpGps dlg = open(JDlgCreateGrpGps.class, start);
        EditText name = dlg.findViewById(R.id.grpgps_pagegrp_edtNome);
        // The proposed name is the project's.
        assertEquals("Site", name.getText().toString());

        name.setText("");
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        assertFalse(dlg.isFinishing());
        assertEquals(str(R.string.ToastMsgNameGrpErr), lastToast());

        name.setText("Rilievo 1");
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The default passed is true, so this passes only if the result carries bStaz as false
        // rather than leaving it out.
        assertFalse(shadowOf(dlg).getResultIntent().getBooleanExtra("bStaz", true));
        long libGps = NativeLibGmw8flce.GetLibGps();
        assertEquals(1, NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps));
    }

    /** A GPS and total-station job asks for a group with bStaz; a recreated dialog still hands it back. */
    @Test
    public void theStationFlagSurvivesARecreatedDialog() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob("GpsTopo", 3);
        Intent wizard = next(main, JDlgWizAutoConfigRic.class);
        // Answering the wizard with result code 100 is what lets MercurioMain go on to the group
        // dialog; idle runs what that result posts.
        shadowOf(main).receiveResult(wizard, 100, null);
        idle();
        Intent start = next(main, JDlgCreateGrpGps.class);
        // Here the default is false, so bStaz must be present and true in the start Intent.
        assertTrue(start.getBooleanExtra("bStaz", false));

        // recreate() destroys the activity and rebuilds it from the same Intent, so the flag must
        // come back from there or from saved state, not from a field set only on first creation.
        // Create is then pressed with the proposed name left as is.
        JDlgCreateGrpGps dlg = Robolectric.buildActivity(JDlgCreateGrpGps.class, start).setup().recreate().get();
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertTrue(shadowOf(dlg).getResultIntent().getBooleanExtra("bStaz", false));
    }
}
