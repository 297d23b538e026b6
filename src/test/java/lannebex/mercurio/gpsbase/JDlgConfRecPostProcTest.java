/*
 * Drives the post-processing recording dialog the way a user reaches it. A GPS job is opened, the
 * profile is switched to mode 1, and MercurioMain's command 1756 is fired and its Intent is turned
 * into a live JDlgConfRecPostProc. Each test then edits the dialog's fields and clicks its
 * buttons, checking toasts, alert dialogs, the activity result and the values the native ConfigRic
 * object ends up holding. The naming test creates its files before opening, so the dialog sees
 * them when it proposes a name.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job "post-processing recording": MercurioMain's menu 1756 opens JDlgConfRecPostProc. */
@RunWith(RobolectricTestRunner.class)
public class JDlgConfRecPostProcTest {

    /** Recording (1756) on a post-processing profile's job. */
    private static JDlgConfRecPostProc openRecording() throws Exception {
        MercurioMain main = openGpsJob();
        StructUserProfile settings = profile();
        // Mode 1 is what lets command 1756 start the dialog; with mode 0, MercurioMainGpsMenuTest
        // shows the command answered by a toast and no Intent.
        settings.m_stGps.m_nMode = 1;
        setProfile(settings);
        Intent start = command(main, 1756);
        assertEquals(JDlgConfRecPostProc.class.getName(), start.getComponent().getClassName());
        JDlgConfRecPostProc dlg = open(JDlgConfRecPostProc.class, start);
        return dlg;
    }

    @Test
    public void recordingNeedsAFileNameAndFailsWithNoReceiver() throws Exception {
        JDlgConfRecPostProc dlg = openRecording();
        ((CheckBox) dlg.findViewById(R.id.recpostproc_chkRecSuTablet)).setChecked(true);
        // The check box is ticked first, and with it ticked Start is enabled, so the clicks below
        // reach the file-name check.
        assertTrue(dlg.findViewById(R.id.recpostproc_btnStart).isEnabled());
        EditText file = dlg.findViewById(R.id.recpostproc_edtNomeFileTablet);

        // An empty name stops Start at a toast before anything is sent to the receiver.
        file.setText("");
        dlg.findViewById(R.id.recpostproc_btnStart).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgNoFileName), lastToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // only the job's wait dialog so far

        // With a name the start reaches the receiver, which is not there: the retry dialog opens.
        file.setText("/sdcard/rec.tps");
        dlg.findViewById(R.id.recpostproc_btnStart).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The failed start leaves the dialog open behind the retry dialog instead of closing it.
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void confirmStoresTheRateAndRefusesAMissingOne() throws Exception {
        JDlgConfRecPostProc dlg = openRecording();
        EditText seconds = dlg.findViewById(R.id.recpostproc_edtSec);

        // An empty rate is refused with a toast and the dialog stays open, so nothing is
        // confirmed.
        seconds.setText("");
        dlg.findViewById(R.id.confrecpostproc_btnConf).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgErrRateRec), lastToast());
        assertFalse(dlg.isFinishing());

        seconds.setText("5");
        dlg.findViewById(R.id.confrecpostproc_btnConf).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertEquals(5.0, NativeLibGmw3dtsa.ConfigRic_GetTimeRateReg(NativeLibGmw8flce.GetConfigRic()), 1e-9);
    }

    @Test
    public void theRecordingIsNamedAfterTheProjectSkippingNamesAlreadyUsed() throws Exception {
        // The folder is the project's, named Site. Site is taken by Site.tps, and SiteA is taken
        // by SiteA.fco even though its extension differs, so SiteB.tps is the first free name and
        // is the one proposed.
        File dir = new File(NativeLibGdk1io.GetJobFolderNoSlash(), "Site");
        dir.mkdirs();
        assertTrue(new File(dir, "Site.tps").createNewFile());
        assertTrue(new File(dir, "SiteA.fco").createNewFile());

        JDlgConfRecPostProc dlg = openRecording();
        EditText file = dlg.findViewById(R.id.recpostproc_edtNomeFileTablet);
        assertEquals(new File(dir, "SiteB.tps").getPath(), file.getText().toString());
    }
}
