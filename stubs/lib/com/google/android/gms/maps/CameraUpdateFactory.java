// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves. A map renderer
// is not rebuilt: only the members JDlgGoogleMaps calls, enough for its code to run.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		// Needs no initialization here; the real factory throws until the maps library is
		// initialized.
		return new CameraUpdate(bounds, width, height, padding);
	}
}
