/*
 * Drives the DTM archive and the DTM volume screen on a fresh GPS job for each test. The archive
 * test first tries a delete with nothing selected. It then creates a DTM named Ground through the
 * name dialog and the new-DTM screen, and fills its points by adding archive points straight into
 * the selection array the selection screen was started with. Each screen's result is handed back
 * by hand with receiveResult, and reopening the archive must list the saved DTM. The volume test
 * walks through the warnings and buttons, checking only which screen each one starts and with what
 * extras.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Archive > DTM (ArchDTM) and Calculate > DTM volume (DtmVol), as MercurioMain starts them on a GPS job. */
@RunWith(RobolectricTestRunner.class)
public class DtmTest {

    private MercurioMain main;

    @Before
    public void gpsJob() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
    }

    @Test
    public void aDtmOfThreeSelectedPointsIsListedAgainAfterReopening() {
        long[] points = archivePoints();
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchDTM);
        JDlgDTM dlg = open(JDlgDTM.class, next(main, JDlgDTM.class));

        // Delete with an empty list answers with an alert, read back as ShadowAlertDialog's latest
        // dialog.
        dlg.findViewById(R.id.dtm_btnDel).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.Dtms_NoDel), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        // New, named "Ground": the new DTM screen, whose Add takes the points chosen on the selection screen (105).
        dlg.findViewById(R.id.dtm_btnNew).performClick();
        // The name prompt's view holds its text field as the first child.
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(name).getView()).getChildAt(0)).setText("Ground");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling run before looking for the started screen.
        idle();
        Intent start = next(dlg, JDlgDTMNew.class);
        assertEquals("Ground", start.getStringExtra("sNewDTMName"));
        JDlgDTMNew dtmNew = open(JDlgDTMNew.class, start);
        ((TabHost) dtmNew.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.SelPolyline_TabPnt));
        dtmNew.findViewById(R.id.newdtm_pagepnt_btnAdd).performClick();
        Intent select = next(dtmNew, JDlgSelPunMain.class);
        // The selection screen is started with the handle of a point selection array; 0 here would
        // mean the extra was absent.
        long selection = select.getLongExtra("pPtSelezAr", 0);
        // Each archive point is added straight into that array, with 0 as the third argument, and
        // the same handle is then returned as the result.
        for (long p : points) NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, p, 0);
        shadowOf(dtmNew).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("pPtSelezAr", selection));
        // There is one list row for each selected point.
        assertEquals(3, ((ListView) dtmNew.findViewById(R.id.newdtm_pagepnt_listview)).getAdapter().getCount());
        dtmNew.findViewById(R.id.newdtm_pagepnt_btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dtmNew).getResultCode());
        // The new DTM's result goes back to the archive screen under the request that started it,
        // and the archive's OK then closes it.
        shadowOf(dlg).receiveResult(start, Activity.RESULT_OK, shadowOf(dtmNew).getResultIntent());
        dlg.findViewById(R.id.dtm_btnOk).performClick();
        assertTrue(dlg.isFinishing());

        tap(main, R.string.MainMenu_ArchDTM);
        ListView list = open(JDlgDTM.class, next(main, JDlgDTM.class)).findViewById(R.id.dtm_listview);
        // Exactly one row, the DTM created above, is listed once the screen is reopened.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ground", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_dtm_nome)).getText().toString());
    }

    @Test
    public void volumeWarnsAboutMissingDataAndExportsAsVol() {
        tap(main, R.string.MainMenu_Calculate, R.string.MainMenu_DtmVol);
        JDlgDTMVol dlg = open(JDlgDTMVol.class, next(main, JDlgDTMVol.class));

        // Leaving the data page with no DTM chosen: its check warns about the missing data.
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        // Switching tabs runs the data page's check, which raises the alert read on the next line.
        tabs.setCurrentTabByTag(str(R.string.DtmVol_TabRes));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.Alert_MsgMissingData), shadowOf(alert).getMessage().toString());

        // The plane to compare with is chosen on the stakeout plane screen.
        dlg.findViewById(R.id.dtmvol_btnPlane).performClick();
        // Only the start of the plane screen is checked; no result is returned to the volume
        // screen.
        next(dlg, JDlgSelPlaneMain.class);

        // Advanced, with no other DTM in the library: a checked box and OK choose no DTM.
        dlg.findViewById(R.id.dtmvol_btnAdvanced).performClick();
        JDlgDTMVolCreateDTM create = open(JDlgDTMVolCreateDTM.class, next(dlg, JDlgDTMVolCreateDTM.class));
        ((CheckBox) create.findViewById(R.id.dtmvoldata_createdtm_chkDiff)).setChecked(true);
        // Even with no other DTM in the library, a ticked difference box and OK close the screen
        // with RESULT_OK.
        create.findViewById(R.id.dtmvoldata_createdtm_btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        dlg.findViewById(R.id.dtmvol_btnSave).performClick();
        Intent save = next(dlg, JDlgImportExport.class);
        // Saving starts the import/export screen with file type 9 and ImportMode false; the
        // default of true makes a missing flag fail the check.
        assertEquals(9, save.getIntExtra("FileType", -1));
        assertFalse(save.getBooleanExtra("ImportMode", true));
    }

    @Test
    public void aRotatedNewDtmReopensItsTab() {
        // The new-DTM screen is started straight from an Intent that carries a name, without going
        // through the archive.
        rotateOn(JDlgDTMNew.class, new Intent(main, JDlgDTMNew.class).putExtra("sNewDTMName", "Ground"), R.string.SelPolyline_TabPnt);
    }

    @Test
    public void aRotatedVolumeReopensItsResults() {
        tap(main, R.string.MainMenu_Calculate, R.string.MainMenu_DtmVol);
        rotateOn(JDlgDTMVol.class, next(main, JDlgDTMVol.class), R.string.DtmVol_TabRes);
    }
}
