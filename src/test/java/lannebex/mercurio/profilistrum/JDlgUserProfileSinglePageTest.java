package lannebex.mercurio.profilistrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The instrument profile pages MercurioMain opens (menus 1727-1738, motor options) as
 * JDlgUserProfileSinglePage with the page number it passes; confirm writes the profile back.
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgUserProfileSinglePageTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    static JDlgUserProfileSinglePage open(int page) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgUserProfileSinglePage.class)
                .putExtra("nProfilePage", page);
        JDlgUserProfileSinglePage dlg = Robolectric.buildActivity(JDlgUserProfileSinglePage.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    static void confirm(Activity dlg) {
        dlg.findViewById(R.id.user_profile_singlepage_btnConf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity dlg, int id, String text) {
        ((EditText) dlg.findViewById(id)).setText(text);
    }

    static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    static StructUserProfile stored() {
        StructUserProfile p = new StructUserProfile();
        NativeLibGmw2scom.UserProfile_GetProfile(NativeLibGmw8flce.GetUserProf(), p);
        return p;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** 1727: satellites; a cut-off that is no number is refused, a valid one is stored. */
    @Test
    public void satellitesRefuseABadCutoffAndStoreAGoodOne() {
        JDlgUserProfileSinglePage dlg = open(13);
        assertTrue(dlg.currentFragment instanceof SatelliteSelectFragment);

        type(dlg, R.id.selsat_edtCutoff, "x");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgCutOffValMiss), lastToast());

        type(dlg, R.id.selsat_edtCutoff, "15");
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertEquals(15.0, stored().m_stGps.m_nCutOffAngle, 0);
    }

    /** 1728: antenna height; a height that is no number is refused, a valid one is stored. */
    @Test
    public void antennaHeightIsCheckedThenStored() {
        JDlgUserProfileSinglePage dlg = open(14);
        type(dlg, R.id.datiantenna_edtAlt, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgValueValMiss), lastToast());

        type(dlg, R.id.datiantenna_edtAlt, "1.5");
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(1.5, stored().m_stGps.m_stRover.m_stAntenna.m_nAntHMis, 1e-9);
    }

    /** 1730: RTK form; the max RTCM age must be a number before the page is left. */
    @Test
    public void rtkFormRefusesAMissingMaxAge() {
        JDlgUserProfileSinglePage dlg = open(21);
        assertTrue(dlg.currentFragment instanceof OpzMsgRtkFragment);
        type(dlg, R.id.opzmsgrtk_edtTime, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgMaxTimeValMiss), lastToast());
    }

    /** 1731: RTK receive; a device the receiver model does not support is refused, an external radio is stored. */
    @Test
    public void rtkReceiveRefusesAnUnsupportedDevice() {
        JDlgUserProfileSinglePage dlg = open(20);
        assertTrue(dlg.currentFragment instanceof RtkOutputFragment);
        Spinner device = dlg.findViewById(R.id.opzdisprtk_cmbDevice);
        device.setSelection(3);
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgDispNotSupported), lastToast());

        device.setSelection(1);
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt, stored().m_stGps.m_stBase.m_stRTKOutPort.m_eDeviceType);
    }

    /** 1736: RTK alarms; with a limit criterion an empty horizontal limit is refused. */
    @Test
    public void rtkAlarmsNeedTheirLimits() {
        JDlgUserProfileSinglePage dlg = open(22);
        ((Spinner) dlg.findViewById(R.id.limitirtk_cmbCriterio)).setSelection(1);
        type(dlg, R.id.limitirtk_edtSqmOriz, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgValueValMiss), lastToast());

        type(dlg, R.id.limitirtk_edtSqmOriz, "0.05");
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(1, stored().m_stGps.m_stRover.m_stRoverRTK.m_nAccSQMType);
        assertEquals(0.05, stored().m_stGps.m_stRover.m_stRoverRTK.m_nAccSQMHValue, 1e-9);
    }

    /** 1738: post-processing alarms; the max PDOP must be a number. */
    @Test
    public void ppAlarmsNeedAMaxPdop() {
        JDlgUserProfileSinglePage dlg = open(24);
        type(dlg, R.id.limitipp_edtPdop, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgMaxPdopValMiss), lastToast());

        type(dlg, R.id.limitipp_edtPdop, "4.5");
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(4.5, stored().m_stGps.m_stRover.m_stRoverPP.m_dMaxPDOP, 1e-9);
    }

    /** Motor options (page 32): an empty wait time is stored as 0 with the scan area. */
    @Test
    public void motorOptionsStoreTheScanArea() {
        JDlgUserProfileSinglePage dlg = open(32);
        type(dlg, R.id.opzmototop_edtAreaHoriz, "30");
        type(dlg, R.id.opzmototop_edtAreaVert, "20");
        type(dlg, R.id.opzmototop_edtTimeWait, "");
        dlg.findViewById(R.id.opzmototop_radSchema2).performClick();
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(30, stored().m_stTopog.m_stMotor.m_nHorizScan);
        assertEquals(20, stored().m_stTopog.m_stMotor.m_nVertScan);
        assertEquals(0, stored().m_stTopog.m_stMotor.m_nWaitTime);
        assertEquals(1, stored().m_stTopog.m_stMotor.m_nScanPattern);
    }
}
