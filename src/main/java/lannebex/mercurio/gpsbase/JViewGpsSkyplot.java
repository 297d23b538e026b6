/*
 * Draws a polar sky view from a list of satellites and an elevation cutoff. setSatellites stores a
 * copy and asks for a redraw, and onDraw maps each satellite through position() onto a plot
 * bounded by two circles, the horizon and the cutoff. A satellite's colour comes from its
 * constellation index into CONSTEL_COLORS, and it is drawn grey when its status is not good or it
 * sits below the cutoff.
 */
package lannebex.mercurio.gpsbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Skyplot page of the GPS toolbar: the sky seen from above, north up, with the horizon as the
 * outer circle, the elevation cutoff as an inner circle and each satellite at its azimuth and
 * elevation. Satellites below the cutoff or not in good status are drawn grey.
 */
public class JViewGpsSkyplot extends View {
	/**
	 * Indexed by the constellation's index; the last entry, grey, is used when a satellite has no
	 * constellation.
	 */
	static final int[] CONSTEL_COLORS = { Color.rgb(0, 160, 0), Color.rgb(200, 0, 0), Color.rgb(0, 90, 200),
			Color.rgb(200, 120, 0), Color.rgb(140, 0, 160), Color.rgb(0, 150, 150), Color.GRAY };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<JDlgGpsToolbarDataMain.SatItem> satellites = new ArrayList<>();
	private double cutoff;

	public JViewGpsSkyplot(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the sorted satellites with the elevation cutoff in degrees. */
	public void setSatellites(ArrayList<JDlgGpsToolbarDataMain.SatItem> sortedSatellites, double cutoffAngle) {
		// The copy keeps later changes to the caller's list from reaching onDraw before the next
		// call.
		satellites = new ArrayList<>(sortedSatellites);
		cutoff = cutoffAngle;
		invalidate();
	}

	/**
	 * Position of a satellite relative to the centre, for a plot of the given radius: elevation 90
	 * is the centre, 0 the horizon; azimuth 0 is up (north), 90 right (east).
	 */
	static float[] position(int azimuth, int elevation, float radius) {
		// Radial distance grows as elevation falls, with elevation clamped to 0..90: with radius
		// 100, elevation 45 gives r 50 and elevation -5 gives r 100, on the horizon.
		float r = radius * (90 - Math.max(0, Math.min(90, elevation))) / 90f;
		double a = Math.toRadians(azimuth);
		// Screen y grows downward, so north is negative y: azimuth 90 gives (r, 0) and azimuth 180
		// gives (0, r).
		return new float[] { (float) (r * Math.sin(a)), (float) (-r * Math.cos(a)) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Leaves a 12 dp margin so the 8 dp satellite discs on the horizon stay inside the view; a
		// view too small for that draws nothing.
		float radius = Math.min(cx, cy) - 12 * density;
		if (radius <= 0)
			return;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.drawCircle(cx, cy, radius * (float) (90 - cutoff) / 90f, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(10 * density);
		for (JDlgGpsToolbarDataMain.SatItem sat : satellites) {
			float[] p = position(sat.azimuth, sat.elevation, radius);
			int constel = sat.constellation != null ? sat.constellation.index : CONSTEL_COLORS.length - 1;
			paint.setColor(sat.goodStatus && sat.elevation >= cutoff ? CONSTEL_COLORS[constel] : Color.GRAY);
			canvas.drawCircle(cx + p[0], cy + p[1], 8 * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf((int) sat.slot), cx + p[0], cy + p[1] + 3 * density, paint);
		}
	}
}
