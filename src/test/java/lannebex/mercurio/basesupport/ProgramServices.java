package lannebex.mercurio.basesupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Lets the screens bind the program's real services, as on a device: Robolectric otherwise
 * answers a bind with a null component and binder.
 */
final class ProgramServices {

    private ProgramServices() {}

    @SuppressWarnings("unchecked")
    static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] services = { JHttpConnService.class, JMemoryManagerService.class, JCommGpsCmdsService.class,
                JCommTopoCmdsService.class, JCommBleCmdsService.class };
        for (Class<?> cls : services) {
            Service service = Robolectric.buildService((Class<Service>) cls).create().get();
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
        }
    }
}
