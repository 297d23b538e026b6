/*
 * Opens the distances archive from the Pregeo page of a view-only job and covers its three
 * buttons. Verify refuses an empty list. After two distances are added through the native engine,
 * a reopened archive lists both, and verify starts the verify screen in PF mode. Import refuses
 * the cadastre source when the survey has no fiducial point, and it refuses an empty .dis file
 * while staying open.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Pregeo > distances (PregDist): the survey's distances, their check and their import. */
@RunWith(RobolectricTestRunner.class)
public class DistancesTest {

    @Test
    public void distancesAreListedAndCheckedAndTheImportNeedsData() throws Exception {
        MercurioMain main = pregeoPage();
        JDlgPregeoDistArchive archive = openFrom(main, R.string.MainMenu_PregDist, JDlgPregeoDistArchive.class);
        archive.findViewById(R.id.distarchive_btnVer).performClick();   // no distance to check
        assertEquals(str(R.string.ToastMsgDistArchNoDist), lastToast());

        String[][] pairs = {{"PF01", "PF02"}, {"PF02", "PF03"}};
        for (String[] pair : pairs) {
            // Each distance is added to the current job's Cts object; the returned handle then
            // takes both point names and the 125.5 value. The two pairs share PF02.
            long d = NativeLibGmw3dtct.Cts_AddDistanza(NativeLibGmw8flce.GetCCts());
            NativeLibGmw3dtct.CtsDistanza_SetNome1(d, pair[0]);
            NativeLibGmw3dtct.CtsDistanza_SetNome2(d, pair[1]);
            NativeLibGmw3dtct.CtsDistanza_SetDist(d, 125.5);
        }
        // The archive is opened again, so the row count is read from a screen built after the
        // distances were added.
        archive = openFrom(main, R.string.MainMenu_PregDist, JDlgPregeoDistArchive.class);
        assertEquals(2, ((TableFixHeaders) archive.findViewById(R.id.distarchive_list)).getAdapter().getRowCount());
        archive.findViewById(R.id.distarchive_btnVer).performClick();
        Intent verify = started(archive, JDlgPregeoDistVerify.class);
        assertTrue(verify.getBooleanExtra("bPFmode", false));
        open(JDlgPregeoDistVerify.class, verify);

        // An empty .dis file is created in the import folder on external storage. The importer
        // lists it by its name without the extension, as checked further on.
        File folder = new File(Environment.getExternalStorageDirectory(), "Mercurio/Documenti/Import");
        folder.mkdirs();
        new File(folder, "sheet12.dis").createNewFile();
        archive.findViewById(R.id.distarchive_btnImp).performClick();
        JDlgPregeoDistImport importer = open(JDlgPregeoDistImport.class, started(archive, JDlgPregeoDistImport.class));
        importer.findViewById(R.id.distimport_btnOk).performClick();     // from the cadastre service
        idle();
        assertEquals("no fiducial point of the survey to ask about", str(R.string.ToastMsgDistImpNoDist), lastToast());

        ((RadioGroup) importer.findViewById(R.id.distimport_radioGroupFrom)).check(R.id.distimport_radFromDis);
        assertEquals("sheet12", ((Spinner) importer.findViewById(R.id.distimport_cmbFile)).getSelectedItem());
        importer.findViewById(R.id.distimport_btnOk).performClick();
        idle();
        // The empty file cannot be read, so the import shows the file error toast and the importer
        // stays open.
        assertEquals(str(R.string.ToastMsgDistImpFileErr), lastToast());
        assertFalse(importer.isFinishing());
    }
}
