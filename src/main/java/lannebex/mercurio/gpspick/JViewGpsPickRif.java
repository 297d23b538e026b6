/*
 * Draws two labelled arrows in a circle from angles read through a native acquisition handle.
 * update picks which angles to read for the mode, stores the tolerance state and asks for a
 * redraw. onDraw then draws the point and north arrows, making the one that serves as reference
 * thick and coloured. Modes 0 and 1 fix one arrow upright; every other mode reads both angles
 * relative to the attitude.
 */
package lannebex.mercurio.gpspick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Reference view of the GPS stakeout page: an arrow towards the point to stake out (P) and one
 * towards north (N), with angles (radians) from the acquisition. Modes as the page's switches:
 * 0 point/gps, 1 north/gps (the reference points up), 2 point/compass, 3 north/compass (the
 * device heading points up). The reference arrow is thick; its colour is the tolerance state
 * (0 red, 1 yellow, 2 green).
 */
public class JViewGpsPickRif extends View
{
	/**
	 * Angles are in radians, measured clockwise from screen up, as drawArrow uses them.
	 */
	private double m_dAngPic, m_dAngNord;
	private int m_iMode, m_iToll;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public JViewGpsPickRif(Context context) {
		super(context);
	}

	public JViewGpsPickRif(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(long hAcquisPiccEx, int iMode) {
		m_iMode = iMode;
		m_iToll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(hAcquisPiccEx);
		switch (iMode) {
			case 0:
				m_dAngPic = 0;
				m_dAngNord = NativeLibGmw5ucsa.AcquisPiccEx_GetAngPicToNord(hAcquisPiccEx);
				break;
			case 1:
				m_dAngPic = NativeLibGmw5ucsa.AcquisPiccEx_GetAngNordToPic(hAcquisPiccEx);
				m_dAngNord = 0;
				break;
			default:
				m_dAngPic = NativeLibGmw5ucsa.AcquisPiccEx_GetAngAttToPic(hAcquisPiccEx);
				m_dAngNord = NativeLibGmw5ucsa.AcquisPiccEx_GetAngAttToNord(hAcquisPiccEx);
				break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(2);
		m_Paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, r, m_Paint);
		int color = m_iToll == 2 ? Color.GREEN : (m_iToll == 1 ? Color.YELLOW : Color.RED);
		// Modes 0 and 2 use the point arrow as reference; every other mode makes the north arrow
		// the thick coloured one.
		boolean pointRef = (m_iMode == 0 || m_iMode == 2);
		drawArrow(canvas, cx, cy, r, m_dAngPic, "P", pointRef ? color : Color.LTGRAY, pointRef);
		drawArrow(canvas, cx, cy, r, m_dAngNord, "N", pointRef ? Color.LTGRAY : color, !pointRef);
	}

	private void drawArrow(Canvas canvas, float cx, float cy, float r, double ang, String label, int color, boolean thick) {
		// An angle that NativeLibMercurio.isWithinLimit rejects leaves that arrow undrawn.
		if (!NativeLibMercurio.isWithinLimit(ang))
			return;
		// Angle 0 ends at the top of the circle and pi/2 at the right.
		float x = cx + (float) (Math.sin(ang) * r), y = cy - (float) (Math.cos(ang) * r);
		m_Paint.setColor(color);
		m_Paint.setStrokeWidth(thick ? 8 : 3);
		canvas.drawLine(cx, cy, x, y, m_Paint);
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setTextSize(r / 5);
		canvas.drawText(label, x, y, m_Paint);
		// Restores the stroke style for the next arrow and for the circle on the next draw.
		m_Paint.setStyle(Paint.Style.STROKE);
	}
}
