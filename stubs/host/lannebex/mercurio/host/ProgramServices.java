/*
 * Host stand-in (not part of the app): what the Android host does when a screen binds one of the
 * program's services. Robolectric otherwise answers a bind with a null component and binder. Each
 * service the manifest declares is created for real and its binder handed to the screens that
 * bind it. Tests and the Launcher call bind() once the application exists. As on a device, each
 * service is created once per run of the program: a second bind() with the same application hands
 * out the same instances.
 */
package lannebex.mercurio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class ProgramServices {
    private ProgramServices() {}

    private static Application boundApp;

    @SuppressWarnings("unchecked")
    public static void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app == boundApp) return;
        boundApp = app;
        // Every sound the program plays is a short clip the host can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (services == null) return;
        for (ServiceInfo info : services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            // Each declared service is created here, whether or not any screen binds it; on a
            // device, a service is only created when it is first bound or started.
            Service service = Robolectric.buildService(cls).create().get();
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }
}
