// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves. A map renderer
// is not rebuilt: only the members JDlgGoogleMaps calls, enough for its code to run.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/** The map of a SupportMapFragment: keeps its type and camera, and snapshots its (blank) view. */
public final class GoogleMap {
	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = 1;
	private CameraUpdate camera;

	GoogleMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/** Moves the camera (the short name the caller uses). */
	public void a(CameraUpdate update) {
		// Only stored: no view is redrawn.
		camera = update;
	}

	/** Draws the map view into a bitmap of its size; null when the view has no size yet. */
	public void snapshot(SnapshotReadyCallback callback) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int w = view.getWidth() > 0 ? view.getWidth() : (lp != null ? lp.width : 0);
		int h = view.getHeight() > 0 ? view.getHeight() : (lp != null ? lp.height : 0);
		Bitmap bitmap = null;
		if (w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Unlike the real map, which calls back later once rendering is done, the callback
			// here runs before snapshot returns.
			view.draw(new Canvas(bitmap));
		}
		callback.onSnapshotReady(bitmap);
	}
}
