/*
 * onDraw reads three fields that setTilt replaces together before asking for a redraw, so the view
 * always shows the tilt set last. All sizes come from the view's current width and height, so the
 * ring and bubble scale with the layout.
 */
package lannebex.mercurio.profilistrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Tilt bubble of JDlgBolla: a circle spanning the tilt range the dialog shows, (-1, 1), and a
 * bubble moved from its centre by the tilt (X to the right, Y up). Past the range the bubble stays
 * on the edge; a missing tilt draws no bubble. A fixed tilt is drawn in another colour.
 */
public class JViewBolla extends View {

	private double tiltX, tiltY;
	private boolean fixed;
	private Paint paint;

	public JViewBolla(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tiltX = tiltY = 1.7E200;
	}

	public void setTilt(double x, double y, boolean fixed) {
		this.tiltX = x;
		this.tiltY = y;
		this.fixed = fixed;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The bubble radius is an eighth of the half-size, and the ring shrinks by one bubble
		// radius so that a bubble pinned to the edge still fits. In a 200 by 100 view, the
		// half-size 50 gives a bubble of 6.25 and a ring radius of 43.75.
		float bubble = Math.min(cx, cy) / 8f;
		float radius = Math.min(cx, cy) - bubble;
		int colour = fixed ? Color.BLUE : Color.GREEN;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bubble / 4f);
		paint.setColor(colour);
		canvas.drawCircle(cx, cy, radius, paint);

		// The ring is drawn before this check, so an out-of-limit tilt still shows the empty ring.
		if (!NativeLibMercurio.isWithinLimit(tiltX) || !NativeLibMercurio.isWithinLimit(tiltY))
			return;
		// In that view, a tilt of (0.5, 2) clamps to (0.5, 1) and lands at (121.875, 6.25), so the
		// bubble's top edge touches 0.
		double x = Math.max(-1.0, Math.min(1.0, tiltX));
		double y = Math.max(-1.0, Math.min(1.0, tiltY));
		paint.setStyle(Paint.Style.FILL);
		// Y is subtracted because canvas y grows downward while tilt Y points up.
		canvas.drawCircle(cx + (float) (x * radius), cy - (float) (y * radius), bubble, paint);
	}
}
