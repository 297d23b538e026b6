/*
 * Checks that creating the application starts its five services in a fixed order. It does this by
 * draining the queue of service starts that Robolectric records for the application.
 */
package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Services of the application: started when it is created.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationServicesTest {

    @Test
    public void applicationStartsItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<String>();
        Intent next;
        // Each getNextStartedService call removes one intent from the recorded queue, so the loop
        // stops at null once every start has been read, in start order.
        while ((next = shadowOf(app).getNextStartedService()) != null)
            started.add(next.getComponent().getClassName());

        // Comparing lists checks order as well as membership, so a sixth service or two swapped
        // starts would fail.
        assertEquals(Arrays.asList(JHttpConnService.class.getName(), JCommGpsCmdsService.class.getName(),
                JCommTopoCmdsService.class.getName(), JCommBleCmdsService.class.getName(),
                JMemoryManagerService.class.getName()), started);
    }
}
