/*
 * Host stand-in: starts the program under Robolectric, as the Android host would, and prints what
 * each screen shows. Not part of the app. Usage (see README):
 *   Launcher                     starts the manifest's LAUNCHER activity
 *   Launcher <activity class>    starts that activity instead (behind the licence check)
 */
package lannebex.mercurio.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Spinners report a selection as a device does, when it changes, not at once on every call.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (args.length > 0 && args[0] != null) System.setProperty("launcher.activity", args[0]);
        Result r = new JUnitCore().run(LauncherRun.class);
        for (Failure f : r.getFailures()) {
            System.out.println("LAUNCH FAILED: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
