/*
 * Paints horizontal lines across the text area before EditText draws its content.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Multi-line note field drawn as ruled paper: a line under every text line.
 */
public class JLinedEditText extends EditText
{
	private final Paint linePaint = new Paint();

	public JLinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			// Draws at least one line per text line, or enough to fill the height: a view 400 px
			// high with 40 px lines gives 10 lines even for one line of text.
			int lines = Math.max(getLineCount(), getHeight() / lineHeight);
			int baseline = getLineBounds(0, null);
			for (int i = 0; i < lines; i++) {
				canvas.drawLine(getPaddingLeft(), baseline + 1, getWidth() - getPaddingRight(), baseline + 1, linePaint);
				baseline += lineHeight;
			}
		}
		// Drawn after the lines so the text sits on top of them.
		super.onDraw(canvas);
	}
}
