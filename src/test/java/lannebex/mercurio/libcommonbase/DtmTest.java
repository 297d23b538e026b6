package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import lannebex.mercurio.main.R;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** DTM (ArchDTM) and DTM volume (DtmVol), as MercurioMain starts them. */
@RunWith(RobolectricTestRunner.class)
public class DtmTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void dtmListRefusesDeletingWithoutSelectionAndNamesANewDtm() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgDTM.class);
        in.putExtra("iDtmCtrlDlg", 0L);
        JDlgDTM dlg = Robolectric.buildActivity(JDlgDTM.class, in).setup().get();

        dlg.findViewById(R.id.dtm_btnDel).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dlg.getString(R.string.Dtms_NoDel), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        dlg.findViewById(R.id.dtm_btnNew).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgDTMNew.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("sNewDTMName"));
    }

    @Test
    public void volumeWarnsAboutMissingDataAndExportsAsVol() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgDTMVol.class);
        JDlgDTMVol dlg = Robolectric.buildActivity(JDlgDTMVol.class, in).setup().get();

        // Leaving the data page with no DTM chosen: its check warns about the missing data.
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(dlg.getString(R.string.DtmVol_TabRes));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dlg.getString(R.string.Alert_MsgMissingData), shadowOf(alert).getMessage().toString());

        // The plane to compare with is chosen on the stakeout plane screen.
        dlg.findViewById(R.id.dtmvol_btnPlane).performClick();
        assertEquals(JDlgSelPlaneMain.class.getName(), shadowOf(dlg).getNextStartedActivity().getComponent().getClassName());

        dlg.findViewById(R.id.dtmvol_btnSave).performClick();
        Intent next = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgImportExport.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("FileType", -1));
        assertTrue(!next.getBooleanExtra("ImportMode", true));
    }
}
