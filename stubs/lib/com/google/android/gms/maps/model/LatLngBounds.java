// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves. A map renderer
// is not rebuilt: only the members JDlgGoogleMaps calls, enough for its code to run.
package com.google.android.gms.maps.model;

/** The rectangle between a south-west and a north-east corner. */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude");
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
