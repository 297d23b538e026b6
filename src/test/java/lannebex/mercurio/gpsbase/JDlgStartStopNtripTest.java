/*
 * Opens JDlgStartStopNtrip for device eDispGprsCel. With no stream, Connect is disabled and
 * Continue asks before closing as cancelled. The second test sets the dialog's mountPoint and
 * sourceTable fields directly and calls populateStreamList, then checks the Spinner it fills from
 * the table.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.externalDevice;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job "external device: NTRIP" (menu 1734): JDlgStartStopNtrip as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgStartStopNtripTest {

    private static JDlgStartStopNtrip openNtrip() throws Exception {
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispGprsCel, 0);
        assertEquals(JDlgStartStopNtrip.class.getName(), start.getComponent().getClassName());
        JDlgStartStopNtrip dlg = open(JDlgStartStopNtrip.class, start);
        return dlg;
    }

    @Test
    public void withNoStreamConnectIsOffAndLeavingAsksFirst() throws Exception {
        JDlgStartStopNtrip dlg = openNtrip();
        // Without a stream to use, Connect is already disabled right after opening, with no
        // refresh needed.
        assertFalse(dlg.findViewById(R.id.startstopntrip_btnConn).isEnabled());

        dlg.findViewById(R.id.startstopntrip_btnContinue).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(dlg.isFinishing());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }

    @Test
    public void theSourceTableGivesOneEntryPerStreamWithItsFirstThreeFields() throws Exception {
        JDlgStartStopNtrip dlg = openNtrip();
        // The mount point is set before the list is built, since the selection is checked right
        // after populating.
        dlg.mountPoint = "MNT2";
        // Only the two STR lines become entries; the header, CAS, NET and ENDSOURCETABLE lines are
        // dropped, whether a line ends in \r\n or \n.
        dlg.sourceTable = "SOURCETABLE 200 OK\r\n"
                + "CAS;caster.example;2101;Caster\n"
                + "STR;MNT1;Milano;RTCM 3;1004(1);2;GPS\n"
                + "NET;NET1;Op;B\n"
                + "STR;MNT2;Roma;RTCM 3.2;1077(1);2;GPS+GLO\n"
                + "ENDSOURCETABLE\r\n";
        dlg.populateStreamList();

        Spinner streams = dlg.findViewById(R.id.startstopntrip_cmbStreamData);
        assertEquals(2, streams.getCount());
        // Each entry is the three fields after the STR tag joined by semicolons: from
        // STR;MNT1;Milano;RTCM 3;1004(1);2;GPS it keeps MNT1;Milano;RTCM 3 and drops the rest.
        assertEquals("MNT1;Milano;RTCM 3", streams.getItemAtPosition(0).toString());
        assertEquals("MNT2;Roma;RTCM 3.2", streams.getItemAtPosition(1).toString());
        // The stored mount point picks its row.
        assertEquals(1, streams.getSelectedItemPosition());
    }
}
