/*
 * Exercises the list of the project's coordinate conversions reached from Ori on the GPS home
 * page, together with the group assignment screen that each added conversion opens. Conversions
 * and groups are created or read through the native library, screens are opened on the intents
 * their callers start, and results are handed back by hand. Each step therefore checks both the
 * screen state and the library's counts and handles. Two tests rebuild a screen with recreate to
 * check that the list and the checked group survive it.
 */
package lannebex.mercurio.gpsorientation;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.openGpsJob;
import static lannebex.mercurio.gpsorientation.GpsOrientationTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job "coordinate conversion": Ori on the GPS home page opens the list of the project's conversions. */
@RunWith(RobolectricTestRunner.class)
public class JDlgSelezConvCoordTest {

    @Test
    public void oriOpensTheConversionsAndAConversionInUseIsNotDeleted() throws Exception {
        MercurioMain main = openGpsJob();
        tap(main, R.string.MainMenu_Ori);
        // Without any group, Ori only shows a toast and opens nothing.
        assertEquals(str(R.string.ToastMsgNoGrpForOri), lastToast());

        long lib = NativeLibGmw8flce.GetLibGps();
        // A group added straight in the library is enough for Ori to open the list with request
        // code 107.
        long grp = NativeLibGmw3dtgp.LibGps_AddGrp(lib, false);
        tap(main, R.string.MainMenu_Ori);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(JDlgSelezConvCoord.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(107, open.requestCode);

        JDlgSelezConvCoord list = open(JDlgSelezConvCoord.class, open.intent);
        ListView rows = list.findViewById(R.id.selConvCoord_listConvCoord);
        // Groups alone give no rows: only conversions are listed.
        assertEquals(0, rows.getAdapter().getCount());

        // Add appends a conversion and asks for its groups; cancelled there, it is removed again.
        list.findViewById(R.id.selConvCoord_btnAdd).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(JDlgSelezGroups.class.getName(), groups.intent.getComponent().getClassName());
        long cc = groups.intent.getLongExtra("pConvCoordUsed", 0);
        // The new conversion exists in the library before the group screen answers, so its handle
        // is non-zero and the count is 1.
        assertNotEquals(0, cc);
        assertEquals(1, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));
        shadowOf(list).receiveResult(groups.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));

        // Added again and assigned to the checked group, whose calibration is confirmed: listed
        // with it, and deleting it is refused.
        list.findViewById(R.id.selConvCoord_btnAdd).performClick();
        groups = shadowOf(list).getNextStartedActivityForResult();
        cc = groups.intent.getLongExtra("pConvCoordUsed", 0);
        // The group name set here is what the list later shows in column 1 of the conversion's
        // row.
        NativeLibGmw3dtgp.GrpGps_SetNomeGrp(grp, "G1");
        JDlgSelezGroups assign = open(JDlgSelezGroups.class, groups.intent);
        TableFixHeaders table = assign.findViewById(R.id.selgrp_tablePnt);
        ((JDlgSelezGroups.GroupTableAdapter) table.getAdapter()).getView(0, -1, null, table).performClick();    // its check cell
        // OK with the group checked starts the calibration wizard; after the wizard's OK the group
        // screen answers OK and the group holds the conversion.
        assign.findViewById(R.id.selgrp_btnOk).performClick();
        ShadowActivity.IntentForResult calibration = shadowOf(assign).getNextStartedActivityForResult();
        assertEquals(JDlgUserCalibrationMain.class.getName(), calibration.intent.getComponent().getClassName());
        shadowOf(assign).receiveResult(calibration.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(assign).getResultCode());
        assertEquals(cc, NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp));
        // Once the group screen's OK reaches the list, the list shows the conversion as its one
        // row.
        shadowOf(list).receiveResult(groups.intent, Activity.RESULT_OK, null);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("G1", ((ActiveProjectsAdapter.ProjectionItem) rows.getAdapter().getItem(0)).values[1]);
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(list.findViewById(R.id.selConvCoord_btnDel).isEnabled());
        // The selection enables Delete, but a group uses this conversion, so Delete is refused
        // with an alert and the count stays 1.
        list.findViewById(R.id.selConvCoord_btnDel).performClick();
        assertEquals(str(R.string.SelConvCoord_alertNoCcEmpty), lastAlert());
        assertEquals(1, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));

        // OK closes the list with RESULT_OK for MercurioMain.
        list.findViewById(R.id.selConvCoord_btnOk).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void theConversionsAreListedAgainAfterARotation() throws Exception {
        MercurioMain main = openGpsJob();
        long lib = NativeLibGmw8flce.GetLibGps();
        NativeLibGmw3dtgp.LibGps_AddGrp(lib, false);
        // The conversion is added to the library before the list opens, so the rebuilt screen must
        // find it again rather than start empty.
        NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(lib);
        tap(main, R.string.MainMenu_Ori);
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JDlgSelezConvCoord.class.getName(), start.getComponent().getClassName());

        ActivityController<JDlgSelezConvCoord> screen = Robolectric.buildActivity(JDlgSelezConvCoord.class, start).setup();
        // recreate runs, on the same controller, the destroy and create cycle that a rotation
        // causes.
        screen.recreate();
        ListView rows = screen.get().findViewById(R.id.selConvCoord_listConvCoord);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aRotatedGroupDialogAssignsTheConversionToTheGroupCheckedInAReusedCell() throws Exception {
        MercurioMain main = openGpsJob();
        long lib = NativeLibGmw8flce.GetLibGps();
        // Two groups, so that the table has two rows whose check cells can be reused.
        long g1 = NativeLibGmw3dtgp.LibGps_AddGrp(lib, false);
        long g2 = NativeLibGmw3dtgp.LibGps_AddGrp(lib, false);
        tap(main, R.string.MainMenu_Ori);
        JDlgSelezConvCoord list = open(JDlgSelezConvCoord.class, shadowOf(main).getNextStartedActivityForResult().intent);
        list.findViewById(R.id.selConvCoord_btnAdd).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(list).getNextStartedActivityForResult();
        long cc = groups.intent.getLongExtra("pConvCoordUsed", 0);

        // Turned on the way; the table then shows the second group's row in the first row's check cell.
        JDlgSelezGroups assign = Robolectric.buildActivity(JDlgSelezGroups.class, groups.intent).setup().recreate().get();
        TableFixHeaders table = assign.findViewById(R.id.selgrp_tablePnt);
        JDlgSelezGroups.GroupTableAdapter rows = (JDlgSelezGroups.GroupTableAdapter) table.getAdapter();
        // getView(1) gets the view built for row 0 as convertView, so the click on it must act on
        // row 1, the second group.
        rows.getView(1, -1, rows.getView(0, -1, null, table), table).performClick();
        assign.findViewById(R.id.selgrp_btnOk).performClick();
        ShadowActivity.IntentForResult calibration = shadowOf(assign).getNextStartedActivityForResult();
        assertNotNull(calibration);
        assertEquals(cc, calibration.intent.getLongExtra("pConvCoordUsed", 0));
        // Only the second group gets the conversion; the first, whose cell was reused, does not.
        assertEquals(cc, NativeLibGmw3dtgp.GrpGps_GetConvCoord(g2));
        assertNotEquals(cc, NativeLibGmw3dtgp.GrpGps_GetConvCoord(g1));
    }
}
