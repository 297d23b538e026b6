/*
 * Keeps a list of points given as metre offsets and, on every draw, rotates each by the view angle
 * and scales it into the largest circle that fits the view. Callers clear the list, add points,
 * then set the angle or range; addPoint alone does not redraw, so a setter or invalidate must
 * follow it. findMarkerAt runs the same placement as drawing, so hits match what is on screen, and
 * each point caches the screen position of its last placement.
 */
package lannebex.mercurio.basesupport.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Radar of the augmented-reality screens: the points around the current position, as east and
 * north offsets in metres, inside a circle of radius maxDist, turned so that the viewing
 * direction (viewAngle, degrees clockwise from north) points up. Highlighted points are red.
 */
public class JViewRadar extends View
{
	private static class RadarPoint
	{
		final double east;
		final double north;
		final boolean highlighted;
		/**
		 * Written by place on each draw or hit test; stale until the next placement.
		 */
		float screenX;
		float screenY;

		RadarPoint(double east, double north, boolean highlighted)
		{
			this.east = east;
			this.north = north;
			this.highlighted = highlighted;
		}
	}

	private final ArrayList<RadarPoint> points = new ArrayList<RadarPoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double maxDist = 10;
	private double viewAngle;

	public JViewRadar(Context context)
	{
		super(context);
	}

	public JViewRadar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaxDist(double dist)
	{
		// Zero or negative ranges are ignored, so the divisor in place stays positive.
		if (dist > 0)
			maxDist = dist;
		invalidate();
	}

	public void setViewAngle(double degrees)
	{
		viewAngle = degrees;
		invalidate();
	}

	public void clear()
	{
		points.clear();
		invalidate();
	}

	/**
	 * Adds a point east/north metres away from the current position; points farther than
	 * maxDist are drawn on the edge.
	 */
	public void addPoint(double east, double north, boolean highlighted)
	{
		points.add(new RadarPoint(east, north, highlighted));
	}

	private void place(RadarPoint point, float cx, float cy, float radius)
	{
		// Rotates the offset into view axes; with viewAngle 90 (facing east), a point 10 m east
		// gives right 0 and ahead 10, so it is drawn straight up.
		double angle = Math.toRadians(viewAngle);
		double right = point.east * Math.cos(angle) - point.north * Math.sin(angle);
		double ahead = point.east * Math.sin(angle) + point.north * Math.cos(angle);
		double dist = Math.hypot(right, ahead);
		// Points within range scale linearly, farther ones land on the rim: maxDist 10, dist 20,
		// radius 100 gives scale 5, so the point sits 100 px out.
		double scale = radius / Math.max(maxDist, dist);
		point.screenX = (float) (cx + right * scale);
		// Screen y grows downward, so ahead is subtracted.
		point.screenY = (float) (cy - ahead * scale);
	}

	/**
	 * Index (in the order added) of the point drawn nearest to (x, y) within a finger's reach,
	 * or -1.
	 */
	public int findMarkerAt(float x, float y)
	{
		// 24 dp converted to pixels, which is also the starting best distance, so farther points
		// are never chosen.
		float reach = 24 * getResources().getDisplayMetrics().density;
		int found = -1;
		double best = reach;
		for (int i = 0; i < points.size(); i++) {
			RadarPoint point = points.get(i);
			place(point, getWidth() / 2f, getHeight() / 2f, radius());
			double d = Math.hypot(point.screenX - x, point.screenY - y);
			// With <=, the later-added of two equally near points wins.
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found;
	}

	private float radius()
	{
		// The 4 px margin keeps the outer ring's stroke inside the view; the floor of 1 keeps a
		// tiny view's radius positive.
		return Math.max(1, Math.min(getWidth(), getHeight()) / 2f - 4);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = radius();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		canvas.drawCircle(cx, cy, radius, paint);
		// Half-range ring and a line marking the viewing direction.
		canvas.drawCircle(cx, cy, radius / 2, paint);
		canvas.drawLine(cx, cy, cx, cy - radius, paint);
		paint.setStyle(Paint.Style.FILL);
		for (RadarPoint point : points) {
			place(point, cx, cy, radius);
			paint.setColor(point.highlighted ? Color.RED : Color.YELLOW);
			canvas.drawCircle(point.screenX, point.screenY, 6, paint);
		}
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, 4, paint);
	}
}
