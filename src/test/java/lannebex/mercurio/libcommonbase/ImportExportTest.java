/*
 * Tests the import and export pages of MercurioMain's archive, with a GPS job open and the archive
 * page on screen. format taps a format cell and checks the mode it started in. confirm presses the
 * dialog's confirm button, and columns opens the column page for text and CSV files. Files to
 * import are written into the folder the import page lists before the page is opened. Text formats
 * go on to the column page, while formats handled by the engine report a failure toast and leave
 * the dialog open.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Archive > import and export pages of MercurioMain: each File* cell opens JDlgImportExport with
 * its FileType and the page's mode; the formats part there by who does the work.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private MercurioMain main;

    @Before
    public void gpsJob() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
        ShadowNativeLibGdk0lang.setLanguageIta(true);      // the export page then offers PRG
        tap(main, R.string.MainMenu_Arc);
    }

    /** Taps a format cell of the page on screen and opens the dialog it starts, checked to be in the page's mode. */
    private JDlgImportExport format(int cell, boolean importMode) {
        tap(main, cell);
        Intent in = next(main, JDlgImportExport.class);
        assertEquals(importMode, in.getBooleanExtra("ImportMode", !importMode));
        return open(JDlgImportExport.class, in);
    }

    private static void confirm(JDlgImportExport dlg, String exportName) {
        // A null name leaves the export field as it is, as the import cases need.
        if (exportName != null) ((EditText) dlg.findViewById(R.id.impexpdlg_edtToExport)).setText(exportName);
        dlg.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        idle();
    }

    /** A file in the folder the import page lists. */
    private static void importFile(String name, String... lines) throws Exception {
        // The folder is under external storage; mkdirs leaves an existing folder alone.
        File folder = new File(Environment.getExternalStorageDirectory(), "Mercurio/Documenti/Import");
        folder.mkdirs();
        // Each line is written with a line separator, so the single empty line used by some tests
        // gives a file with no data.
        Files.write(new File(folder, name).toPath(), Arrays.asList(lines));
    }

    /** The column page with its columns set to name, east, north and height, confirmed. */
    private static JDlgImportExportCfgTxtCsv columns(Intent cfg) {
        JDlgImportExportCfgTxtCsv page = open(JDlgImportExportCfgTxtCsv.class, cfg);
        int[] fields = {R.id.iecfglim_spnField01, R.id.iecfglim_spnField02, R.id.iecfglim_spnField03, R.id.iecfglim_spnField04};
        for (int i = 0; i < fields.length; i++) ((Spinner) page.findViewById(fields[i])).setSelection(i);
        return page;
    }

    @Test
    public void csvImportFillsTheArchiveAndTxtExportWritesTheGroupBack() throws Exception {
        tap(main, R.string.MainMenu_ArchExp);
        int[] cells = {R.string.MainMenu_FileCSV, R.string.MainMenu_FileTXT};
        String[] extensions = {".CSV", ".TXT"};
        for (int i = 0; i < cells.length; i++) {
            JDlgImportExport dlg = format(cells[i], false);
            // An empty export name is refused with a toast.
            confirm(dlg, "");
            assertEquals(str(R.string.ToastMsg_MsgNoValidExpFile), lastToast());
            confirm(dlg, "points");
            Intent cfg = next(dlg, JDlgImportExportCfgTxtCsv.class);
            // The file path keeps the typed name and adds the format's upper-case extension.
            assertTrue(cfg.getStringExtra("CfgFilePath").endsWith("/points" + extensions[i]));
            JDlgImportExportCfgTxtCsv columns = open(JDlgImportExportCfgTxtCsv.class, cfg);
            columns.findViewById(R.id.impexpcfg_btnConfirm).performClick();
            assertEquals("the GPS job has no group yet", str(R.string.ToastMsg_MsgNoExpGrpFound), lastToast());
            // With no group to export, the column page stays open after the toast.
            assertFalse(columns.isFinishing());
        }

        // Import: three points of a CSV file, its columns named on the column page, become a group of the archive.
        importFile("survey.csv", "P1,100,200,10", "P2,130,240,12", "P3,160,200,11");
        tap(main, R.string.MainMenu_Back, R.string.MainMenu_ArchImp);
        JDlgImportExport dlg = format(R.string.MainMenu_FileCSV, true);
        // The file just written is the one selected for import.
        assertEquals("survey.csv", ((Spinner) dlg.findViewById(R.id.impexpdlg_spnToImport)).getSelectedItem());
        confirm(dlg, null);
        Intent cfg = next(dlg, JDlgImportExportCfgTxtCsv.class);
        // The column page learns the mode from CfgImportMode, not ImportMode.
        assertTrue(cfg.getBooleanExtra("CfgImportMode", false));
        JDlgImportExportCfgTxtCsv page = columns(cfg);
        page.findViewById(R.id.impexpcfg_btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        long lib = NativeLibGmw8flce.GetLibPnt();
        assertEquals(1, NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib));
        // The imported group is named after the file without its extension.
        assertEquals("survey", NativeLibGmw3dtpn.GrpPnt_GetNome(NativeLibGmw3dtpn.LibPnt_GetGrpAt(lib, 0)));
        assertEquals(3, NativeLibGmw3dtpn.LibPnt_GetNoPtns(lib, 0));
        long p2 = NativeLibGmw3dtpn.LibPnt_GetPtnAt(lib, 0, 1);
        assertEquals("P2", NativeLibGmw2dtgn.Egn_GetNome(p2));
        // The third CSV column, 240, is read as the point's Y because the third column spinner was
        // set to entry 2.
        assertEquals(240, NativeLibGmw2dtgn.Egn_GetCoordY(p2), 0);

        // Export: that group (after "all data" and the separator) as a space-separated TXT file.
        tap(main, R.string.MainMenu_Back, R.string.MainMenu_ArchExp);
        // Back returns to the archive page before the export page is opened.
        dlg = format(R.string.MainMenu_FileTXT, false);
        confirm(dlg, "points");
        cfg = next(dlg, JDlgImportExportCfgTxtCsv.class);
        page = columns(cfg);
        ((Spinner) page.findViewById(R.id.impexpcfg_spnSubTarget)).setSelection(2);
        page.findViewById(R.id.impexpcfg_btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The three imported points come back space-separated with three decimals, in archive
        // order.
        assertEquals(Arrays.asList("P1 100.000 200.000 10.000", "P2 130.000 240.000 12.000", "P3 160.000 200.000 11.000"),
                Files.readAllLines(new File(cfg.getStringExtra("CfgFilePath")).toPath()));
    }

    @Test
    public void engineFormatsNeedAFileAndReportWhatTheEngineRefuses() throws Exception {
        tap(main, R.string.MainMenu_ArchExp);
        int[] cells = {R.string.MainMenu_FileMM2, R.string.MainMenu_FileMM3, R.string.MainMenu_FilePrg};
        int[] refused = {R.string.ToastMsg_MsgExportMM2Failed, R.string.ToastMsg_MsgExportMM3Failed, R.string.ToastMsg_MsgExportPRGFailed};
        // Each engine-exported format is confirmed with a name and must show its own failure toast
        // while the dialog stays open.
        for (int i = 0; i < cells.length; i++) {
            JDlgImportExport dlg = format(cells[i], false);
            confirm(dlg, "points");
            assertEquals(str(refused[i]), lastToast());
            assertFalse(dlg.isFinishing());
        }

        tap(main, R.string.MainMenu_Back, R.string.MainMenu_ArchImp);
        JDlgImportExport dlg = format(R.string.MainMenu_FileMM2, true);
        // No MM2 file exists in the import folder, so confirm only shows the no-file toast.
        confirm(dlg, null);
        assertEquals("no file to import", str(R.string.ToastMsg_MsgNoValidImpFile), lastToast());
        // An MM3 file with no data is listed for import, but the engine fails to read it.
        importFile("old.mm3", "");
        dlg = format(R.string.MainMenu_FileMM3, true);
        confirm(dlg, null);
        assertEquals(str(R.string.ToastMsg_MsgImportMM3Failed), lastToast());
    }

    @Test
    public void dxfExportChoosesAFormatAndImageImportLoadsTheChosenPicture() throws Exception {
        tap(main, R.string.MainMenu_ArchExp);
        JDlgImportExport dxf = format(R.string.MainMenu_FileDXF, false);
        // DXF export shows CadExportFragment in the extra slot of the dialog.
        assertTrue(dxf.getFragmentManager().findFragmentById(R.id.impexpdlg_fragExtra) instanceof CadExportFragment);
        confirm(dxf, "plan");
        assertEquals(str(R.string.ToastMsg_MsgExportCADFailed), lastToast());

        // The picture file has no image data, so loading it fails after it has been listed and
        // chosen.
        importFile("map.png", "");
        tap(main, R.string.MainMenu_Back, R.string.MainMenu_ArchImp);
        JDlgImportExport image = format(R.string.MainMenu_FileImm, true);
        assertEquals("map.png", ((Spinner) image.findViewById(R.id.impexpdlg_spnToImport)).getSelectedItem());
        confirm(image, null);
        assertEquals(str(R.string.ToastMsg_MsgImportIMGFailed), lastToast());
    }

    @Test
    public void aDxfImportTriedAgainAddsTheNewDrawingOnce() throws Exception {
        importFile("plan.dxf", "");
        tap(main, R.string.MainMenu_ArchImp);
        JDlgImportExport dlg = format(R.string.MainMenu_FileDXF, true);
        Spinner drawings = dlg.findViewById(R.id.fragimpdxf_spnStratoGr);
        drawings.setSelection(drawings.getCount() - 1);      // "New...": its dialog offers a free name
        idle();
        // The naming dialog offers a name; accepting it makes that name the selected drawing.
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        named.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String drawing = drawings.getSelectedItem().toString();
        // The import is tried twice, and both tries fail.
        for (int i = 0; i < 2; i++) {
            confirm(dlg, null);
            assertEquals(str(R.string.ToastMsg_MsgImportCADFailed), lastToast());
        }
        String[] names = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(NativeLibGmw8flce.GetCadEng(), 0);
        // The drawing name must appear exactly once among the engine's drawings of type 0 after
        // both tries.
        assertEquals(1, Arrays.stream(names).filter(drawing::equals).count());
    }
}
