package lannebex.mercurio.toporientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job "station and orientation": the wizard as MercurioMain.startWizardOriSta(0) opens it. */
@RunWith(RobolectricTestRunner.class)
public class WizardOriStaTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    /** MercurioMain opens the wizard only once the project has a job (job parameters come first). */
    private static long currentJob() {
        long cmp = NativeLibGmw8flce.GetLibCmp();
        long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(cmp));
        return job != 0 ? job : NativeLibGmw3dtlc.LibCmp_AddJob(cmp, true);
    }

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void newStationAsksTypeThenRefusesEmptyName() {
        currentJob();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JWizardOriSta.class);
        start.putExtra("pStaToOri", 0L);
        JWizardOriSta wizard = Robolectric.buildActivity(JWizardOriSta.class, start).setup().get();

        // A new station is created and the orientation type is asked for (request 100).
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(JDlgSelOrientType.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(100, ask.requestCode);
        assertTrue(ask.intent.getBooleanExtra("bIsANewSta", false));

        JDlgSelOrientType type = Robolectric.buildActivity(JDlgSelOrientType.class, ask.intent).setup().get();
        type.findViewById(R.id.OriSel_BtnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        int chosen = shadowOf(type).getResultIntent().getIntExtra("nOriSelected", -1);
        assertEquals(0, chosen);

        // Type 0 (input data) opens the station data screen on the new station.
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        Intent data = shadowOf(wizard).getNextStartedActivity();
        assertEquals(JDlgOrientInsDati.class.getName(), data.getComponent().getClassName());
        assertNotEquals(0L, data.getLongExtra("pTargetSta", 0L));

        // The new station comes with the proposed progressive name; cleared, confirming is
        // refused and the screen stays open.
        JDlgOrientInsDati dati = Robolectric.buildActivity(JDlgOrientInsDati.class, data).setup().get();
        TextView name = dati.findViewById(R.id.OriInsDati_EdtName);
        assertEquals("100", name.getText().toString());
        name.setText("");
        dati.findViewById(R.id.OriInsDati_BtnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dati.isFinishing());
        assertEquals(dati.getString(R.string.OpzMeasUnit_MissingData), lastToast());

        // With a name the data is written to the station and the wizard completes.
        name.setText("S1");
        dati.findViewById(R.id.OriInsDati_BtnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dati.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dati).getResultCode());
        long sta = data.getLongExtra("pTargetSta", 0L);
        assertEquals("S1", NativeLibGmw2dtgn.Egn_GetNome(sta));
        shadowOf(wizard).receiveResult(data, Activity.RESULT_OK, shadowOf(dati).getResultIntent());
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    @Test
    public void cancellingTheTypeDeletesOnlyAStationTheWizardCreated() {
        long cmp = NativeLibGmw8flce.GetLibCmp();
        long job = currentJob();
        int before = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, job);

        // New station: created, then deleted again when the type choice is cancelled.
        JWizardOriSta wizard = Robolectric.buildActivity(JWizardOriSta.class,
                new Intent(RuntimeEnvironment.getApplication(), JWizardOriSta.class).putExtra("pStaToOri", 0L)).setup().get();
        assertEquals(before + 1, NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, job));
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        assertEquals(before, NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, job));

        // An existing station that is not the current one: only the duplicate choice (3) is
        // offered first (request 107), and cancelling keeps the station.
        long other = NativeLibGmw3dtlc.LibCmp_AddSta(cmp, job, false);
        wizard = Robolectric.buildActivity(JWizardOriSta.class,
                new Intent(RuntimeEnvironment.getApplication(), JWizardOriSta.class).putExtra("pStaToOri", other)).setup().get();
        ask = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(107, ask.requestCode);
        assertEquals(3, ask.intent.getIntExtra("nPrevOriSel", -1));
        assertTrue(ask.intent.getBooleanExtra("bIsStaDupp", false));
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wizard.isFinishing());
        assertEquals(before + 1, NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, job));
    }
}
