/*
 * Plots where the current position lies relative to a stakeout target. The update methods store
 * the distance, the north and east offsets and the tolerance state and value, then ask for a
 * redraw. onDraw scales these so that the larger of distance and tolerance reaches 90% of the
 * half-size. Prism offsets are added when valid, and with the compass on the offset is turned by
 * the stored azimuth before the dot is placed.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Close-range stakeout view: the target point seen from the current position, shown when the
 * distance falls below the near limit. The centre is the target, the dot is the current position
 * (north up, or turned by the azimuth when the compass is on); the circle is the tolerance and the
 * dot's colour the tolerance state (0 red, 1 yellow, 2 green).
 */
public class JViewPickNear extends View
{
	/**
	 * Keeps this initial value until the first update; getDist returns whatever is stored.
	 */
	private double m_dDist = 1.7E200;
	private double m_dNorth, m_dEast;
	private int m_iToll;
	private double m_dTol;
	private double m_dBubblePitch, m_dBubbleRoll;
	private double m_dOffsetX, m_dOffsetY;
	private double m_dAzimuth;
	private boolean m_bCompass = true;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public JViewPickNear(Context context) {
		super(context);
	}

	public JViewPickNear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Distance, north and east offsets of the target, tolerance state and value, level bubble. */
	public void onDataChanged(double a_dDist, double a_dNorth, double a_dEast, int a_iToll, double a_dTol,
			double a_dBubblePitch, double a_dBubbleRoll) {
		m_dDist = a_dDist;
		m_dNorth = a_dNorth;
		m_dEast = a_dEast;
		m_iToll = a_iToll;
		m_dTol = a_dTol;
		m_dBubblePitch = a_dBubblePitch;
		m_dBubbleRoll = a_dBubbleRoll;
		invalidate();
	}

	public void updateValues(double a_dDist, double a_dNorth, double a_dEast, int a_iToll, double a_dTol,
			double a_dBubblePitch, double a_dBubbleRoll) {
		onDataChanged(a_dDist, a_dNorth, a_dEast, a_iToll, a_dTol, a_dBubblePitch, a_dBubbleRoll);
	}

	/** Position with the tolerance zone, the angular error and the prism offsets. */
	public void updatePosition(double a_dDist, double a_dDiffX, double a_dDiffY, int a_iZone, double a_dErrAng,
			double a_dOffsetX, double a_dOffsetY) {
		// Offsets are stored first. diffY goes in as north and diffX as east, the current
		// tolerance value is kept, and the angular error takes the bubble pitch slot with roll set
		// to 0.
		setOffsets(a_dOffsetX, a_dOffsetY);
		onDataChanged(a_dDist, a_dDiffY, a_dDiffX, a_iZone, m_dTol, a_dErrAng, 0);
	}

	public void setPickInfo(double a_dDistOr, double a_dNorth, double a_dEast, int a_iMode, double a_dExtraA,
			double a_dExtraB, double a_dExtraC) {
		onDataChanged(a_dDistOr, a_dNorth, a_dEast, a_iMode, a_dExtraA, a_dExtraB, a_dExtraC);
	}

	public void setOffsets(double a_dOffsetX, double a_dOffsetY) {
		m_dOffsetX = a_dOffsetX;
		m_dOffsetY = a_dOffsetY;
		invalidate();
	}

	public void setBubbleValues(double a_dPitch, double a_dRoll) {
		m_dBubblePitch = a_dPitch;
		m_dBubbleRoll = a_dRoll;
		invalidate();
	}

	public void setCompass(boolean a_bCompass) {
		m_bCompass = a_bCompass;
		invalidate();
	}

	public void setAzimuth(double a_dAzimuth) {
		m_dAzimuth = a_dAzimuth;
		// The azimuth is used only in compass mode, so only then does a change need a redraw.
		if (m_bCompass)
			invalidate();
	}

	public double getDist() {
		return m_dDist;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float cx = getWidth() / 2f, cy = getHeight() / 2f;
		final float r = Math.min(cx, cy) * 0.9f;
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setColor(Color.DKGRAY);
		canvas.drawLine(cx - r, cy, cx + r, cy, m_Paint);
		canvas.drawLine(cx, cy - r, cx, cy + r, m_Paint);
		// Unless isWithinLimit accepts a positive distance, only the axes are drawn; this also
		// keeps scale positive for the divisions below.
		if (!NativeLibMercurio.isWithinLimit(m_dDist) || m_dDist <= 0)
			return;
		// full scale is the larger of the distance and the tolerance
		double scale = Math.max(m_dDist, NativeLibMercurio.isWithinLimit(m_dTol) ? m_dTol : 0);
		// Example: distance 2 and tolerance 0.5 give scale 2, so the tolerance circle has radius
		// r/4.
		if (NativeLibMercurio.isWithinLimit(m_dTol) && m_dTol > 0)
			canvas.drawCircle(cx, cy, (float) (r * m_dTol / scale), m_Paint);
		double east = NativeLibMercurio.isWithinLimit(m_dOffsetX) ? m_dEast + m_dOffsetX : m_dEast;
		double north = NativeLibMercurio.isWithinLimit(m_dOffsetY) ? m_dNorth + m_dOffsetY : m_dNorth;
		if (m_bCompass) {
			// Rotates by the azimuth: azimuth 90 turns a target 1 m north into east -1, north 0.
			double a = Math.toRadians(m_dAzimuth), e = east;
			east = e * Math.cos(a) - north * Math.sin(a);
			north = e * Math.sin(a) + north * Math.cos(a);
		}
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setColor(m_iToll == 2 ? Color.GREEN : m_iToll == 1 ? Color.YELLOW : Color.RED);
		// The dot is the current position, opposite the target's offset, so east is subtracted
		// from x and north is added to y: a target 1 m north at scale 1 puts the dot r below
		// centre.
		canvas.drawCircle(cx - (float) (r * east / scale), cy + (float) (r * north / scale), r / 10, m_Paint);
	}
}
