/*
 * Keeps a mutable bitmap as the committed drawing and a Path for the stroke in progress. Touch
 * events build the path in bitmap coordinates, and lifting the finger paints it into the bitmap.
 * loadDrawing replaces the bitmap from a file or with a white sheet, saveDrawing compresses it to
 * a file, and release frees it. While no bitmap exists, touches are ignored.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Free-hand drawing surface for point sketches and photo notes: strokes are painted into a bitmap
 * that is loaded from and saved to an image file (JPEG when the name ends in .jpg/.jpeg, else PNG).
 * An empty file name starts a blank white sheet.
 */
public class JPaintView extends View
{
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	/**
	 * Stroke in progress, in bitmap coordinates; it is reset once painted into the bitmap.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drawEnabled = true;

	public JPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3.0f);
	}

	public void loadDrawing(Context context, String fileName) {
		// The previous bitmap is recycled before loading, so a failed load leaves either a new
		// blank sheet or no bitmap at all.
		release();
		Bitmap loaded = (fileName == null || fileName.isEmpty()) ? null : BitmapFactory.decodeFile(fileName);
		// A decoded file is copied as mutable ARGB_8888 so a Canvas can draw on it. Without a
		// decoded file, a white sheet is made only if the view already has a size; otherwise
		// onSizeChanged makes it later.
		if (loaded != null)
			setBitmap(loaded.copy(Bitmap.Config.ARGB_8888, true));
		else if (getWidth() > 0 && getHeight() > 0)
			newSheet(getWidth(), getHeight());
		invalidate();
	}

	public boolean saveDrawing(String fileName) {
		if (bitmap == null || fileName == null || fileName.isEmpty())
			return false;
		String lower = fileName.toLowerCase();
		Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	public void release() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		bitmapCanvas = null;
	}

	public void releaseDrawing() {
		release();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	/** Pen colour; the flag tells whether strokes draw (true) or erase (false). */
	public void setDrawMode(boolean draw, int color) {
		paint.setColor(color);
		if (draw) enablePen(); else enableEraser();
	}

	public void setPenColor(boolean draw, int color) {
		setDrawMode(draw, color);
	}

	public void enablePen() {
		paint.setXfermode(null);
	}

	public void enableEraser() {
		// CLEAR makes the pixels a stroke covers transparent once the stroke is painted into the
		// bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setDrawEnable(boolean enable) {
		drawEnabled = enable;
	}

	private void setBitmap(Bitmap b) {
		bitmap = b;
		bitmapCanvas = new Canvas(bitmap);
	}

	private void newSheet(int w, int h) {
		setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		bitmap.eraseColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Acts only when no bitmap exists, so a loaded drawing is kept, not replaced, when the
		// view resizes.
		if (bitmap == null && w > 0 && h > 0)
			newSheet(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while drawing is disabled or no bitmap exists leaves the touch to other
		// views.
		if (!drawEnabled || bitmapCanvas == null)
			return false;
		// View coordinates are scaled to bitmap coordinates: a 500 px wide view over a 1000 px
		// bitmap maps a touch at x 100 to 200. Math.max keeps a zero view size from dividing by
		// zero.
		float x = event.getX() * bitmap.getWidth() / Math.max(1, getWidth());
		float y = event.getY() * bitmap.getHeight() / Math.max(1, getHeight());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				bitmapCanvas.drawPath(path, paint);
				path.reset();
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}
}
