// Stand-in for Google Play services' availability check (com.google.android.gms.common), which no
// registry serves; the short name is the one the caller uses.
package com.google.android.gms.common;

import android.content.Context;

public final class e {
	private e() {
	}

	/** 0 = the services are available: the Google Maps stand-in in stubs/ serves the map. */
	public static int a(Context context) {
		return 0;
	}
}
