package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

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
    public void dtmListRefusesDeletingWithoutSelectionAndNamesANewDtm() {
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchDTM);
        JDlgDTM dlg = open(JDlgDTM.class, next(main, JDlgDTM.class));

        dlg.findViewById(R.id.dtm_btnDel).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.Dtms_NoDel), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        dlg.findViewById(R.id.dtm_btnNew).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = next(dlg, JDlgDTMNew.class);
        assertEquals("", next.getStringExtra("sNewDTMName"));
    }

    @Test
    public void volumeWarnsAboutMissingDataAndExportsAsVol() {
        tap(main, R.string.MainMenu_Calculate, R.string.MainMenu_DtmVol);
        JDlgDTMVol dlg = open(JDlgDTMVol.class, next(main, JDlgDTMVol.class));

        // Leaving the data page with no DTM chosen: its check warns about the missing data.
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(str(R.string.DtmVol_TabRes));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.Alert_MsgMissingData), shadowOf(alert).getMessage().toString());

        // The plane to compare with is chosen on the stakeout plane screen.
        dlg.findViewById(R.id.dtmvol_btnPlane).performClick();
        next(dlg, JDlgSelPlaneMain.class);

        dlg.findViewById(R.id.dtmvol_btnSave).performClick();
        Intent save = next(dlg, JDlgImportExport.class);
        assertEquals(9, save.getIntExtra("FileType", -1));
        assertFalse(save.getBooleanExtra("ImportMode", true));
    }
}
