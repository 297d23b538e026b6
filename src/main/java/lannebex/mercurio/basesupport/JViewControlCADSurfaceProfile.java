package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * CAD profile view that adds a scale object to the engine view; the scale is created in
 * initCadView and deleted in onFragmentReleased.
 */
public class JViewControlCADSurfaceProfile extends CadProfileView {
	
	private long scaleHandle = 0l;
	
	public JViewControlCADSurfaceProfile(Context context, AttributeSet atts) {
		super(context, atts);
	}
	
	@Override
	public void initCadView() {
		super.initCadView();
		// Runs after super.initCadView(), so it is given the engine and view handles the base view
		// holds by then.
		scaleHandle = NativeLibGcd6cden.GcadEngScale_New(engineHandle, cadViewHandle);
		NativeLibGcd6cden.GcadEngScale_Initialize(engineHandle, scaleHandle, 30, 130, 50, 255, 255, 255);
		drawProfile();
		refreshEventSentinel();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
	}
	
	@Override
	public void onFragmentReleased() {
		NativeLibGcd6cden.GcadEng_CancelCurrentSymbol(engineHandle);
		NativeLibGcd6cden.GcadEng_SetNotifyView(engineHandle, 0l);
		long disCts = NativeLibGmw8flce.GetDisLibCts();
		if(disCts != 0) {
			NativeLibGmw4dsgn.DisCts_RiCreaTutto(disCts, false, false);
		}
		// The handle is zeroed after deletion, so a second onFragmentReleased skips the hide and delete.
		if(scaleHandle != 0) {
			NativeLibGcd6cden.GcadEngScale_HideScale(scaleHandle);
			NativeLibGcd6cden.GcadEngScale_Delete(engineHandle, scaleHandle);
			scaleHandle = 0l;
		}		
		super.onFragmentReleased();
	}
	
	public void zoomPrevious() {
		NativeLibGcd6cden.GcadEng_ViewPrevious(engineHandle);
	}
	
	// Zooms to extents when all bounds are zero, otherwise widens the current view to contain the given bounds
	public void zoomToRect(int top, int left, int bottom, int right) {
		if(top == 0 && left == 0 && bottom == 0 && right == 0) {
			NativeLibGcd6cden.GcadEng_ZoomExtents(engineHandle, cadViewHandle);
		} else {
			double[] pts = new double[4];
			NativeLibGcd6cden.GcadEng_GetViewWindowExtent(engineHandle, cadViewHandle, pts);
			// pts holds left, bottom, right, top; each bound only widens, e.g. extent 0..100 with
			// right=150 becomes 0..150.
			if(pts[0] > left) pts[0] = left;
			if(pts[2] < right) pts[2] = right;
			if(pts[1] > bottom) pts[1] = bottom;
			if(pts[3] < top) pts[3] = top;
			NativeLibGcd6cden.GcadEng_SetPlanimetricView(engineHandle, cadViewHandle, pts);
			NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
		}
	}
	
	public void viewZoomWindow() {
		NativeLibGcd6cden.GcadEng_ViewZoomWindow(engineHandle);
	}
	
	public void setGCadHelpText(String text) {

	}

	public void refreshEventSentinel() {
		// The sentinel exists only around the redraw: created before it and deleted right after.
		long eventSentinel = NativeLibGcd6cden.GcadEventSentinel_New(engineHandle);
		long disCts = NativeLibGmw8flce.GetDisLibCts();
		if(disCts != 0) {
			NativeLibGmw4dsgn.DisCts_RiCreaTutto(disCts, false, false);
		}
		NativeLibGcd6cden.GcadEventSentinel_Delete(eventSentinel);
	}

}
