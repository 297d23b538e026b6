/*
 * Opens each CAD settings dialog by its menu command number through CadTestSupport's command
 * helper, works it with click and type, and reads the outcome through alert, toast, opened and
 * assertClosedWith. Most tests first trigger a refusal, such as no selection, a zero size, an
 * empty name or no snap choice, and check that the dialog stays open with the expected message. A
 * valid input then lets OK close the dialog with RESULT_OK. The last test reaches the CAD options
 * dialog through the main screen's profiles and options screens instead of a command.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.alert;
import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.command;
import static lannebex.mercurio.libcad.CadTestSupport.opened;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static lannebex.mercurio.libcad.CadTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import lannebex.mercurio.main.JDlgProfiles;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.OptionActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs "CAD view settings": the dialogs the CAD view's settings and snap menu commands open. */
@RunWith(RobolectricTestRunner.class)
public class CadSettingsDialogsTest {


    @Test
    public void objectSnapRefusesSnapModeWithNoSnapThenSaves() {
        JDlgOSnap dlg = command(524301, JDlgOSnap.class);

        // Snap mode with no object snap box checked must be refused by an alert, and the dialog
        // stays open.
        click(dlg, R.id.osnap_radSnap);
        click(dlg, R.id.osnap_btnOk);
        assertEquals(dlg.getString(R.string.errorNoSnapSelected), alert());
        assertFalse(dlg.isFinishing());

        ((CheckBox) dlg.findViewById(R.id.osnap_chkEnd)).setChecked(true);
        // With End checked, one snap kind is selected and OK closes with RESULT_OK.
        click(dlg, R.id.osnap_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void snapGridFromSnapLocksTheGridSpacing() {
        JDlgSnapGrid dlg = command(524303, JDlgSnapGrid.class);

        // Taking the grid from the snap disables the grid spacing field; switching to a free grid
        // enables it again.
        click(dlg, R.id.snapgrid_radFromSnap);
        assertFalse(dlg.findViewById(R.id.snapgrid_editgridIntCoord1).isEnabled());
        click(dlg, R.id.snapgrid_radGridFree);
        assertTrue(dlg.findViewById(R.id.snapgrid_editgridIntCoord1).isEnabled());

        click(dlg, R.id.snapgrid_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void colorsDefaultRestoresGripsThenOkCloses() {
        JDlgCADColors dlg = command(1048577, JDlgCADColors.class);

        // Default must turn grip display back on and set the grip size to 15.
        click(dlg, R.id.colors_btnDefault);
        assertTrue(((android.widget.Switch) dlg.findViewById(R.id.colors_swtGrip)).isChecked());
        assertEquals(15.0, Double.parseDouble(((TextView) dlg.findViewById(R.id.colors_edtGripDim)).getText().toString()), 0.0);

        click(dlg, R.id.colors_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    /** OK writes back the grip colour as the engine gave it. */
    @Test
    public void colorsOkKeepsTheEngineGripColor() {
        // A distinct color is placed in the engine first; after OK the engine must hold the same
        // value, so the dialog writes back what it read unchanged.
        NativeLibGcd6cden.GcadEng_SetCurrentGripColor(NativeLibGmw8flce.GetCadEng(), 0x00123456);
        JDlgCADColors dlg = command(1048577, JDlgCADColors.class);

        click(dlg, R.id.colors_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals(0x00123456, NativeLibGcd6cden.GcadEng_GetCurrentGripColor(NativeLibGmw8flce.GetCadEng()));
    }

    @Test
    public void cursorRefusesAZeroSizeThenSaves() {
        JDlgCursor dlg = command(1048578, JDlgCursor.class);

        // A zero in cursor_editDimCro is refused with a toast, and the dialog stays open.
        type(dlg, R.id.cursor_editDimCro, "0");
        click(dlg, R.id.cursor_btnOk);
        assertEquals(dlg.getString(R.string.MeasUnitPositiveValue), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.cursor_editDimCro, "20");
        // Positive values in both fields let OK close the dialog.
        type(dlg, R.id.cursor_editDimRic, "5");
        click(dlg, R.id.cursor_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void cursorPickSizeTakesANumberTypedOverItsSelection() {
        JDlgCursor dlg = command(1048578, JDlgCursor.class);

        type(dlg, R.id.cursor_editDimRic, "20");
        Editable text = ((TextView) dlg.findViewById(R.id.cursor_editDimRic)).getEditableText();
        // Replacing the whole text with 5 must leave exactly 5, so nothing attached to the field
        // keeps the old 20 or adds to the new value.
        text.replace(0, text.length(), "5");
        assertEquals("5", text.toString());
    }

    @Test
    public void drawingsNeedASelectionAndListANewDrawing() {
        JDlgDrawings dlg = command(1048580, JDlgDrawings.class);
        ListView list = dlg.findViewById(R.id.drawings_listview);
        // The row count before New; the new drawing is expected at this index, at the end of the
        // list.
        int before = list.getAdapter().getCount();

        // With no row selected, making a drawing current is refused by an alert.
        click(dlg, R.id.drawings_btnCur);
        assertEquals(dlg.getString(R.string.Layers_NoSel), alert());

        click(dlg, R.id.drawings_btnNew);
        assertEquals(before + 1, list.getAdapter().getCount());
        // List items are native drawing handles; the row's label must be non-empty and equal the
        // engine's name for that handle.
        long added = (Long) list.getAdapter().getItem(before);
        String shown = ((TextView) list.getAdapter().getView(before, null, list).findViewById(R.id.row_drawing_nome))
                .getText().toString();
        assertFalse(shown.isEmpty());
        assertEquals(NativeLibGcd6cden.GcadEng_GetDrawingName(NativeLibGmw8flce.GetCadEng(), added), shown);

        click(dlg, R.id.drawings_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void layersRefuseDeletingWithNoSelection() {
        JDlgLayers dlg = command(1048581, JDlgLayers.class);

        // Deleting with no layer selected is refused by an alert, and the dialog stays open.
        click(dlg, R.id.layers_btnDel);
        assertEquals(dlg.getString(R.string.Layers_NoDel), alert());
        assertFalse(dlg.isFinishing());

        click(dlg, R.id.layers_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void lineTypesRefuseDeletingNothingAndOpenTheLoader() {
        JDlgLtypes dlg = command(1048582, JDlgLtypes.class);

        // Deleting with no line type selected is refused; Load then opens the loader, whose OK
        // closes it with RESULT_OK.
        click(dlg, R.id.ltypes_btnDel);
        assertEquals(dlg.getString(R.string.Ltypes_NoDel), alert());

        click(dlg, R.id.ltypes_btnLoad);
        JDlgLoadLtypes loader = opened(dlg, JDlgLoadLtypes.class);
        click(loader, R.id.ltypes_btnOk);
        assertClosedWith(loader, Activity.RESULT_OK);
    }

    @Test
    public void textStylesNewStyleRefusesAnEmptyName() {
        JDlgOptText dlg = command(1048583, JDlgOptText.class);

        click(dlg, R.id.opttext_btnNew);
        JDlgNewStyle style = opened(dlg, JDlgNewStyle.class);
        // An empty name is refused by an alert, and the style dialog stays open.
        type(style, R.id.newstyle_editText, "");
        click(style, R.id.newstyle_btnOk);
        assertEquals(style.getString(R.string.AlertMsgEmptyData), alert());
        assertFalse(style.isFinishing());
    }

    @Test
    public void imagesActOnlyOnASelectedRowAndALoadedImageRefusesAZeroScale() throws Exception {
        // An empty plan.png is created in the external storage import folder first, so Load has a
        // file to offer.
        File imports = new File(Environment.getExternalStorageDirectory(), "Mercurio/Documenti/Import");
        imports.mkdirs();
        assertTrue(new File(imports, "plan.png").createNewFile());
        JDlgImages dlg = command(1048596, JDlgImages.class);

        // Modify with no row selected starts no activity.
        click(dlg, R.id.images_btnMod);
        assertEquals(null, shadowOf(dlg).getNextStartedActivity());

        // Load offers the pictures of the import folder; the one tapped opens its properties.
        click(dlg, R.id.images_btnLoad);
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The file list is the latest alert dialog's list, and every row whose text is plan.png is
        // clicked.
        for (int i = 0; i < files.getCount(); i++)
            if ("plan.png".equals(files.getItemAtPosition(i).toString())) files.performItemClick(null, i, i);
        JDlgImageProp props = opened(dlg, JDlgImageProp.class);
        assertTrue(((TextView) props.findViewById(R.id.imageprop_textFileName)).getText().toString().endsWith("plan.png"));
        // A zero scale is refused with a toast, and the properties dialog stays open.
        type(props, R.id.imageprop_editScale, "0");
        click(props, R.id.imageprop_btnOk);
        assertEquals(props.getString(R.string.errorGridSnapInvalidGridFree), toast());
        assertFalse(props.isFinishing());
    }

    @Test
    public void cadOptionsFromTheProfileOptionsCloseWithOk() throws Exception {
        // MercurioMain's profiles dialog > Options > CAD.
        MainTestSupport.setUpHost();
        // This path starts from the host and the main screen rather than from a CAD command.
        MercurioMain main = MainTestSupport.startMain();
        JDlgProfiles profiles = MainTestSupport.open(JDlgProfiles.class, MainTestSupport.next(main, JDlgProfiles.class));
        click(profiles, R.id.JobPrflBtn_Options);
        OptionActivity options = MainTestSupport.open(OptionActivity.class, MainTestSupport.next(profiles, OptionActivity.class));
        ListView rows = options.findViewById(R.id.ListIconView);
        // Rows are matched by the string id kept in their tag; each row view is built through the
        // adapter so its tag can be read, and the matching row is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (Integer.valueOf(R.string.data_cad_options_menu).equals(row.getTag())) rows.performItemClick(row, i, i);
        }
        JDlgCADOptions dlg = opened(options, JDlgCADOptions.class);
        ((CheckBox) dlg.findViewById(R.id.cadoptions_chkTexts)).setChecked(true);
        // With the texts box checked, OK still closes the dialog with RESULT_OK.
        click(dlg, R.id.cadoptions_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }
}
