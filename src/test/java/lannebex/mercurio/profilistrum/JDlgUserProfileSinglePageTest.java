/*
 * Opens single instrument-profile pages from menu commands and confirms them. Each command starts
 * JDlgUserProfileSinglePage with a page number in "nProfilePage", and the page shows the matching
 * fragment. Confirm validates the fields and shows a toast when one is missing. A valid confirm
 * writes the profile back into the native user profile, which stored() reads into a fresh
 * StructUserProfile. Several tests pause, cover or rebuild the page before confirming to show the
 * typed values are kept. Two tests hand the result back to MercurioMain to see what it does next.
 */
package lannebex.mercurio.profilistrum;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.lastToast;
import static lannebex.mercurio.main.MainTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.JDlgAbout;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.TopoTestSupport;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The instrument profile pages MercurioMain's menus 1727-1738 (GPS job) and the motor options open
 * as JDlgUserProfileSinglePage with the page number they pass; confirm writes the profile back.
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgUserProfileSinglePageTest {

    /** A GPS job with its receiver connected; the profile page a menu command of it opens. */
    static MercurioMain gpsJob() throws Exception {
        // Connecting the receiver is done here because most GPS profile commands need it; the
        // alarm tests open their job without it.
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        return main;
    }

    static JDlgUserProfileSinglePage open(MercurioMain main, int command, int page) {
        // Runs the menu command and checks it started the single page with the expected number
        // before opening it.
        Intent start = command(main, command);
        assertEquals(JDlgUserProfileSinglePage.class.getName(), start.getComponent().getClassName());
        assertEquals(page, start.getIntExtra("nProfilePage", -1));
        return MainTestSupport.open(JDlgUserProfileSinglePage.class, start);
    }

    static void confirm(Activity dlg) {
        dlg.findViewById(R.id.user_profile_singlepage_btnConf).performClick();
        // Confirm's work, and any toast it shows, finishes only after the looper is drained.
        MainTestSupport.idle();
    }

    static void type(Activity dlg, int id, String text) {
        ((EditText) dlg.findViewById(id)).setText(text);
    }

    /** Another screen covers the page a moment (the page pauses) and closes again (it resumes): the edits stay. */
    static void coverAndReturn(Activity dlg) {
        // The About screen is used only to pause the page and return to it.
        MainTestSupport.open(JDlgAbout.class, new Intent(dlg, JDlgAbout.class));
        MainTestSupport.backTo(dlg);
    }

    static StructUserProfile stored() {
        StructUserProfile p = new StructUserProfile();
        // Fills the struct from the native user profile each time, so every call sees the latest
        // confirm.
        NativeLibGmw2scom.UserProfile_GetProfile(NativeLibGmw8flce.GetUserProf(), p);
        return p;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** 1727: satellites; a cut-off that is no number is refused, a valid one is stored. */
    @Test
    public void satellitesRefuseABadCutoffAndStoreAGoodOne() throws Exception {
        JDlgUserProfileSinglePage dlg = open(gpsJob(), 1727, 13);
        // Page 13 holds the satellite selection fragment.
        assertTrue(dlg.currentFragment instanceof SatelliteSelectFragment);

        // "x" is not a number, so confirm keeps the page open with the cut-off toast.
        type(dlg, R.id.selsat_edtCutoff, "x");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgCutOffValMiss), lastToast());

        type(dlg, R.id.selsat_edtCutoff, "15");
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The cut-off is stored in the profile's GPS section as 15.0.
        assertEquals(15.0, stored().m_stGps.m_nCutOffAngle, 0);
    }

    /** 1728: antenna height; a height that is no number is refused, a valid one is stored. */
    @Test
    public void antennaHeightIsCheckedThenStored() throws Exception {
        JDlgUserProfileSinglePage dlg = open(gpsJob(), 1728, 14);
        // An empty height is refused with the generic missing-value toast.
        type(dlg, R.id.datiantenna_edtAlt, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgValueValMiss), lastToast());

        type(dlg, R.id.datiantenna_edtAlt, "1.5");
        // the screen locks and unlocks: the typed height is kept
        new android.app.Instrumentation().callActivityOnPause(dlg);
        // Returning to the page resumes it with the typed "1.5", which is what confirm stores.
        MainTestSupport.backTo(dlg);
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(1.5, stored().m_stGps.m_stRover.m_stAntenna.m_nAntHMis, 1e-9);
    }

    /** 1730: RTK form; the max RTCM age must be a number before the page is left, and a turn keeps it. */
    @Test
    public void rtkFormRefusesAMissingMaxAge() throws Exception {
        JDlgUserProfileSinglePage dlg = open(gpsJob(), 1730, 21);
        // Page 21 holds the RTK message fragment.
        assertTrue(dlg.currentFragment instanceof OpzMsgRtkFragment);
        type(dlg, R.id.opzmsgrtk_edtTime, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgMaxTimeValMiss), lastToast());

        // Turned, the page is made again from its saved state and stores the age typed.
        type(dlg, R.id.opzmsgrtk_edtTime, "45");
        Bundle state = new Bundle();
        // Saves the state the way a rotation would, then builds a new page from the same intent
        // and that state, so "45" must survive into the new page.
        dlg.onSaveInstanceState(state);
        dlg = Robolectric.buildActivity(JDlgUserProfileSinglePage.class, dlg.getIntent()).setup(state).get();
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        // The age is stored on the rover's RTK input port.
        assertEquals(45.0, stored().m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nMaxTimeRTCM, 0);
    }

    /** 1731: RTK receive; a device the receiver model does not support is refused, an external radio is stored. */
    @Test
    public void rtkReceiveRefusesAnUnsupportedDevice() throws Exception {
        JDlgUserProfileSinglePage dlg = open(gpsJob(), 1731, 20);
        assertTrue(dlg.currentFragment instanceof RtkOutputFragment);
        Spinner device = dlg.findViewById(R.id.opzdisprtk_cmbDevice);
        // Position 3 is a device this receiver model cannot use, so confirm refuses it with a
        // toast.
        device.setSelection(3);
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgDispNotSupported), lastToast());

        // Position 1 is the external radio, which confirm stores on the base's RTK output port.
        device.setSelection(1);
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt, stored().m_stGps.m_stBase.m_stRTKOutPort.m_eDeviceType);
    }

    /** 1736: RTK alarms; with a limit criterion an empty horizontal limit is refused. */
    @Test
    public void rtkAlarmsNeedTheirLimits() throws Exception {
        MercurioMain main = openGpsJob();
        Intent start = command(main, 1736);
        // Opened without connecting the receiver, so this page does not need it.
        JDlgUserProfileSinglePage dlg = MainTestSupport.open(JDlgUserProfileSinglePage.class, start);
        assertEquals(22, start.getIntExtra("nProfilePage", -1));
        ((Spinner) dlg.findViewById(R.id.limitirtk_cmbCriterio)).setSelection(1);
        type(dlg, R.id.limitirtk_edtSqmOriz, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgValueValMiss), lastToast());

        type(dlg, R.id.limitirtk_edtSqmOriz, "0.05");
        coverAndReturn(dlg);
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        // The criterion's spinner position is stored as is, 1, together with the horizontal limit.
        assertEquals(1, stored().m_stGps.m_stRover.m_stRoverRTK.m_nAccSQMType);
        assertEquals(0.05, stored().m_stGps.m_stRover.m_stRoverRTK.m_nAccSQMHValue, 1e-9);
        // MercurioMain goes on to the second alarms page.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, null);
        assertEquals(23, next(main, JDlgUserProfileSinglePage.class).getIntExtra("nProfilePage", -1));
    }

    /** 1738: post-processing alarms; the max PDOP must be a number. */
    @Test
    public void ppAlarmsNeedAMaxPdop() throws Exception {
        MercurioMain main = openGpsJob();
        // In RTK mode command 1738 starts nothing and explains why with a toast.
        assertNull(command(main, 1738));
        assertEquals(text(R.string.ToastMsgErrRicIsRtk), lastToast());
        StructUserProfile p = profile();
        p.m_stGps.m_nMode = 1;                              // post-processing
        // Mode 1 is written straight into the stored profile, so the same command now opens page
        // 24.
        setProfile(p);
        JDlgUserProfileSinglePage dlg = open(main, 1738, 24);
        type(dlg, R.id.limitipp_edtPdop, "");
        confirm(dlg);
        assertFalse(dlg.isFinishing());
        assertEquals(text(R.string.ToastMsgMaxPdopValMiss), lastToast());

        type(dlg, R.id.limitipp_edtPdop, "4.5");
        coverAndReturn(dlg);
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(4.5, stored().m_stGps.m_stRover.m_stRoverPP.m_dMaxPDOP, 1e-9);
    }

    /**
     * Motor options (grid Opz > OpzMot of a total-station job with a motorised instrument, page 32 for
     * its model): an empty wait time is stored as 0 with the scan area; the instrument not taking the
     * new configuration (120) is told.
     */
    @Test
    public void motorOptionsStoreTheScanArea() throws Exception {
        // The capability flags make the job's instrument motorised, so the motor options entry is
        // offered.
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = TopoTestSupport.openTopoJobWithStation();
        StructUserProfile p = profile();
        // The model number chosen here is what leads the motor options to page 32.
        p.m_stTopog.m_nModel = 131105;
        setProfile(p);
        MainTestSupport.tap(main, R.string.MainMenu_Opz, R.string.MainMenu_OpzMot);
        Intent start = next(main, JDlgUserProfileSinglePage.class);
        assertEquals(32, start.getIntExtra("nProfilePage", -1));
        JDlgUserProfileSinglePage dlg = MainTestSupport.open(JDlgUserProfileSinglePage.class, start);
        type(dlg, R.id.opzmototop_edtAreaHoriz, "30");
        type(dlg, R.id.opzmototop_edtAreaVert, "20");
        type(dlg, R.id.opzmototop_edtTimeWait, "");
        // The second pattern radio is stored as 1.
        dlg.findViewById(R.id.opzmototop_radSchema2).performClick();
        confirm(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(30, stored().m_stTopog.m_stMotor.m_nHorizScan);
        assertEquals(20, stored().m_stTopog.m_stMotor.m_nVertScan);
        // The empty wait time is not refused: it is stored as 0.
        assertEquals(0, stored().m_stTopog.m_stMotor.m_nWaitTime);
        assertEquals(1, stored().m_stTopog.m_stMotor.m_nScanPattern);
        // Hands the page's result to the main screen, which tries to send the new configuration
        // and reports the motor error toast.
        shadowOf(main).receiveResult(start, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        assertEquals(text(R.string.ToastMsgMotErr), lastToast());
    }
}
