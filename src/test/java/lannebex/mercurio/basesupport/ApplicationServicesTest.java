package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Services of the application: started when it is created; the GPS link service links the chosen
 * receiver until the protocol ends, and refuses an address that is not one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationServicesTest {

    @Test
    public void applicationStartsItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            started.add(next.getComponent().getClassName());

        assertEquals(Arrays.asList(JHttpConnService.class.getName(), JCommGpsCmdsService.class.getName(),
                JCommTopoCmdsService.class.getName(), JCommBleCmdsService.class.getName(),
                JMemoryManagerService.class.getName()), started);
    }

    @Test
    public void gpsLinkComesUpWithTheReceiverAndClosesWithTheProtocol() throws Exception {
        JCommGpsCmdsService gps = Robolectric.buildService(JCommGpsCmdsService.class).create().get();
        gps.start();
        gps.sendCommand("00:11:22:AA:BB:CC", true);
        waitForState(gps, 3);
        assertTrue(gps.write(new byte[] { '$', 'P' }, 2));

        gps.onProtocolDeath();
        assertFalse(gps.write(new byte[] { '$', 'P' }, 2));
    }

    private static void waitForState(JCommGpsCmdsService service, int state) throws InterruptedException {
        for (int i = 0; i < 100 && service.getState() != state; i++)
            Thread.sleep(20);
        assertEquals(state, service.getState());
    }

    @Test
    public void gpsLinkRefusesAnAddressThatIsNotOne() {
        JCommGpsCmdsService gps = Robolectric.buildService(JCommGpsCmdsService.class).create().get();
        assertEquals(0, gps.getState());
        gps.start();
        assertEquals(1, gps.getState());

        gps.sendCommand("not-an-address", true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, gps.getState());
    }
}
