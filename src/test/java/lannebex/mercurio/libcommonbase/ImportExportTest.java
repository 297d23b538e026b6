package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Import/export from the File grid: MercurioMain starts JDlgImportExport with FileType and ImportMode. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static JDlgImportExport open(int fileType, boolean importMode) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgImportExport.class);
        in.putExtra("ImportMode", importMode);
        in.putExtra("FileType", fileType);
        return Robolectric.buildActivity(JDlgImportExport.class, in).setup().get();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    @Test
    public void csvExportGoesToTheColumnConfiguration() {
        JDlgImportExport dlg = open(3, false);
        ((EditText) dlg.findViewById(R.id.impexpdlg_edtToExport)).setText("points");
        dlg.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        Intent next = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgImportExportCfgTxtCsv.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("CfgFilePath").endsWith("/points.CSV"));
        assertEquals(false, next.getBooleanExtra("CfgImportMode", true));
    }

    @Test
    public void mm2ExportRefusedByTheEngineIsReported() {
        JDlgImportExport dlg = open(0, false);
        ((EditText) dlg.findViewById(R.id.impexpdlg_edtToExport)).setText("points");
        dlg.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        assertEquals(dlg.getString(R.string.ToastMsg_MsgExportMM2Failed), toast());
    }

    @Test
    public void exportWithoutNameAndImportWithoutFileAreRefused() {
        JDlgImportExport exp = open(2, false);
        exp.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        assertEquals(exp.getString(R.string.ToastMsg_MsgNoValidExpFile), toast());

        JDlgImportExport imp = open(1, true);
        imp.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        assertEquals(imp.getString(R.string.ToastMsg_MsgNoValidImpFile), toast());
    }
}
