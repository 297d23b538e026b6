/*
 * Checks the receiver setup wizard in a Robolectric host. A new job is opened and the wizard is
 * started from MercurioMain, and the wizard's first step at once starts the Bluetooth discovery
 * screen. Cancelling that screen fails the step with a status message and enables Retry, and Retry
 * starts discovery again.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JBTDiscoverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receiver setup wizard that MercurioMain.startAutoConfigRic opens (103) once a GPS job is open. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSetupTest {

    @Before
    public void host() throws Exception {
        setUpHost();
        // The shadow default adapter reports Bluetooth as on before any screen opens, so the
        // wizard reaches the discovery step that the test then reads.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void receiverWithoutAChosenDeviceFailsTheStepAndCanBeRetried() {
        MercurioMain main = openNewJob("Rover", 1);
        JDlgWizAutoConfigRic wizard = open(JDlgWizAutoConfigRic.class, next(main, JDlgWizAutoConfigRic.class));
        Intent discover = shadowOf(wizard).getNextStartedActivity();
        assertEquals(JBTDiscoverActivity.class.getName(), discover.getComponent().getClassName());
        // While the discovery step is pending, Retry stays disabled; it is enabled again only once
        // the step has a result.
        assertFalse("buttons wait while a step runs", wizard.findViewById(R.id.wizautoconf_btnretry).isEnabled());

        // A cancelled result with no data stands for no device being chosen. The status line then
        // shows the no-device text and Retry becomes enabled.
        shadowOf(wizard).receiveResult(discover, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.WizAutoConfStatusNoBtDev),
                ((TextView) wizard.findViewById(R.id.wizautoconf_txtstatus)).getText().toString());
        assertTrue(wizard.findViewById(R.id.wizautoconf_btnretry).isEnabled());

        wizard.findViewById(R.id.wizautoconf_btnretry).performClick();
        // Drains the main looper so that the work the retried step posts has run before the next
        // started screen is read.
        idle();
        assertEquals(JBTDiscoverActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
