// Stand-in for Google Play services' availability check (com.google.android.gms.common), which
// cannot run here: its packages need the Play store app, and the host has none.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** 0 = the services are available: the Google Maps stand-in in stubs/ serves the map. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Fixed here; the real check can return other codes when the services are missing,
		// outdated or disabled.
		return 0;
	}
}
