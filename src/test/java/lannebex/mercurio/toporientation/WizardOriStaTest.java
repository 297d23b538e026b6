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

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void newStationAsksTypeThenRefusesEmptyName() {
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

        // Confirming without a station name is refused and the screen stays open.
        JDlgOrientInsDati dati = Robolectric.buildActivity(JDlgOrientInsDati.class, data).setup().get();
        dati.findViewById(R.id.OriInsDati_BtnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dati.isFinishing());
        assertEquals(dati.getString(R.string.OpzMeasUnit_MissingData), lastToast());
    }
}
