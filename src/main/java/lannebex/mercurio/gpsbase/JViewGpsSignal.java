/*
 * Copies a window of the caller's sorted satellite list and redraws. onDraw splits the width into
 * equal columns, each holding three bars scaled against MAX_SNR, with a slot-number row below.
 * Nothing is drawn for an empty window.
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
 * Signal page of the GPS toolbar: one column per satellite of the shown window, with a bar for
 * each signal to noise value (CA, P1, P2) and the slot number below. Satellites not in good status
 * are drawn grey.
 */
public class JViewGpsSignal extends View {
	/** Signal to noise value that fills a bar to the top. */
	static final int MAX_SNR = 60;
	/**
	 * One colour per bar, in the order CA, P1, P2.
	 */
	static final int[] BAR_COLORS = { Color.rgb(0, 160, 0), Color.rgb(0, 90, 200), Color.rgb(200, 120, 0) };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<JDlgGpsToolbarDataMain.SatItem> satellites = new ArrayList<>();

	public JViewGpsSignal(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the satellites from index from (included) to to (excluded) of the sorted list. */
	public void setSatellites(ArrayList<JDlgGpsToolbarDataMain.SatItem> sortedSatellites, int from, int to) {
		// The copy keeps later changes to the caller's list from reaching the drawing; an
		// out-of-range window makes subList throw.
		satellites = new ArrayList<>(sortedSatellites.subList(from, to));
		invalidate();
	}

	/** Height of a bar for a signal to noise value, clamped to the full height. */
	static float barHeight(int snr, float fullHeight) {
		// Example: with fullHeight 120, snr 30 gives 60, and snr 75 is clamped to 120.
		return Math.min(snr, MAX_SNR) * fullHeight / MAX_SNR;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = satellites.size();
		if (count == 0)
			return;
		float textSize = getResources().getDisplayMetrics().density * 12;
		paint.setTextSize(textSize);
		// Leaves one and a half text heights below the bars for the slot label.
		float bottom = getHeight() - textSize * 1.5f;
		float column = (float) getWidth() / count;
		// Each column holds four bar widths: three bars and half a width of margin on each side.
		// Width 400 with 5 satellites gives columns of 80 and bars of 20, drawn from 10 to 70
		// within the column.
		float bar = column / (BAR_COLORS.length + 1);
		for (int i = 0; i < count; i++) {
			JDlgGpsToolbarDataMain.SatItem sat = satellites.get(i);
			int[] snr = { sat.snrCa, sat.snrP1, sat.snrP2 };
			float left = i * column + bar / 2;
			for (int s = 0; s < snr.length; s++) {
				paint.setColor(sat.goodStatus ? BAR_COLORS[s] : Color.GRAY);
				canvas.drawRect(left + s * bar, bottom - barHeight(snr[s], bottom), left + (s + 1) * bar, bottom, paint);
			}
			paint.setColor(Color.BLACK);
			// Baseline a third of the text size above the bottom edge; the slot is shown as a
			// whole number.
			canvas.drawText(String.valueOf((int) sat.slot), i * column + column / 2, getHeight() - textSize / 3, paint);
		}
	}
}
