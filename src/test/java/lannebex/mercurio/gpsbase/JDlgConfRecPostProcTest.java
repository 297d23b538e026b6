package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job "post-processing recording" (menu 1756): JDlgConfRecPostProc as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgConfRecPostProcTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static JDlgConfRecPostProc open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgConfRecPostProc.class);
        start.putExtra("bShowSingol", true);
        JDlgConfRecPostProc dlg = Robolectric.buildActivity(JDlgConfRecPostProc.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    @Test
    public void recordingNeedsAFileNameAndFailsWithNoReceiver() {
        JDlgConfRecPostProc dlg = open();
        ((CheckBox) dlg.findViewById(R.id.recpostproc_chkRecSuTablet)).setChecked(true);
        assertTrue(dlg.findViewById(R.id.recpostproc_btnStart).isEnabled());
        EditText file = dlg.findViewById(R.id.recpostproc_edtNomeFileTablet);

        file.setText("");
        dlg.findViewById(R.id.recpostproc_btnStart).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgNoFileName), lastToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // With a name the start reaches the receiver, which is not there: the retry dialog opens.
        file.setText("/sdcard/rec.tps");
        dlg.findViewById(R.id.recpostproc_btnStart).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void confirmStoresTheRateAndRefusesAMissingOne() {
        JDlgConfRecPostProc dlg = open();
        EditText seconds = dlg.findViewById(R.id.recpostproc_edtSec);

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
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        NativeLibGmw8flce.SalvaFileFCE(new File(files, "job.fce").getPath(), false);
        File dir = new File(files, "job");
        dir.mkdirs();
        assertTrue(new File(dir, "job.tps").createNewFile());
        assertTrue(new File(dir, "jobA.fco").createNewFile());

        JDlgConfRecPostProc dlg = open();
        EditText file = dlg.findViewById(R.id.recpostproc_edtNomeFileTablet);
        assertEquals(new File(dir, "jobB.tps").getPath(), file.getText().toString());
    }
}
