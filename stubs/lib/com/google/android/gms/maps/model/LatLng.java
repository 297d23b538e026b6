// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves. A map renderer
// is not rebuilt: only the members JDlgGoogleMaps calls, enough for its code to run.
package com.google.android.gms.maps.model;

/** A point in degrees of latitude and longitude. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; the real class clamps latitude to ±90 and wraps longitude into [-180,
		// 180).
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
