/*
 * Host stand-in (not part of the app): lets the framework's own TabHost run. Robolectric's built-in
 * ShadowTabHost calls the OnTabChangeListener on every setCurrentTabByTag, even for an unknown or
 * the current tag, and adds no tab indicators; on a device those calls change nothing.
 */
package lannebex.mercurio.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
}
