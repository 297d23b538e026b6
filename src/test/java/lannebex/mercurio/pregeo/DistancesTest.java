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
    public void distancesAreListedAndNeitherCheckNorImportRunWithoutData() throws Exception {
        MercurioMain main = pregeoPage();
        long d = NativeLibGmw3dtct.Cts_AddDistanza(NativeLibGmw8flce.GetCCts());
        NativeLibGmw3dtct.CtsDistanza_SetNome1(d, "PF01");
        NativeLibGmw3dtct.CtsDistanza_SetNome2(d, "PF02");
        NativeLibGmw3dtct.CtsDistanza_SetDist(d, 125.5);
        JDlgPregeoDistArchive archive = openFrom(main, R.string.MainMenu_PregDist, JDlgPregeoDistArchive.class);
        assertEquals(1, ((TableFixHeaders) archive.findViewById(R.id.distarchive_list)).getAdapter().getGroupCount());

        archive.findViewById(R.id.distarchive_btnVer).performClick();   // no fiducial pair to check
        assertEquals(str(R.string.ToastMsgDistArchNoDist), lastToast());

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
        assertEquals(str(R.string.ToastMsgDistImpFileErr), lastToast());
        assertFalse(importer.isFinishing());
    }
}
