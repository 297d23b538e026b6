package lannebex.mercurio.gpsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job "GPS group" (grid Grp): JDlgCreateGrpGps as MercurioMain.showBatteryToast opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgCreateGrpGpsTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void anEmptyNameIsRefusedAndANamedGroupIsCreated() {
        // A project is open, as after File > New.
        NativeLibGmw8flce.SalvaFileFCE(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rilievo.fce").getPath(), false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgCreateGrpGps.class);
        start.putExtra("bStaz", true);
        JDlgCreateGrpGps dlg = Robolectric.buildActivity(JDlgCreateGrpGps.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = dlg.findViewById(R.id.grpgps_pagegrp_edtNome);
        // The proposed name is the project's.
        assertEquals("rilievo", name.getText().toString());

        name.setText("");
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        assertFalse(dlg.isFinishing());

        name.setText("Rilievo 1");
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertTrue(shadowOf(dlg).getResultIntent().getBooleanExtra("bStaz", false));
        long libGps = NativeLibGmw8flce.GetLibGps();
        assertEquals(1, NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps));
    }
}
