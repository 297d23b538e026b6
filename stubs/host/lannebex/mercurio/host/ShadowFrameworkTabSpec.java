/*
 * Host stand-in (not part of the app): lets the framework's own TabHost.TabSpec run (its indicator
 * and content strategies), to go with ShadowFrameworkTabHost.
 */
package lannebex.mercurio.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowFrameworkTabSpec {
}
