/*
 * Lays out only the cells that intersect the view and rebuilds them on every scroll: moveTo clamps
 * the offset, then fillCells returns every current child to a pool keyed by its kind and asks the
 * adapter for each visible cell, passing a pooled view to reuse. Sizes are re-read from the
 * adapter on each measure and layout, with the header sizes at index 0 of widths and heights.
 * Drags change the offset directly, while flings go to an OverScroller stepped by a posted
 * runnable. The adapter's observer re-runs layout when the data changes.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import lannebex.mercurio.basesupport.DataSource;

/**
 * Scrolling table whose header row (row -1) and header column (column -1) stay in place. Cells
 * come from a DataSource: getRowCount rows, getColumnCount columns, getRowHeight(row) heights,
 * getColumnWidth(column) widths, getItemViewType(row, column) the cell kind, getChildView the
 * cell. Only the cells in sight are views; the others are reused by kind.
 */
public class TableFixHeaders extends ViewGroup
{
	private DataSource adapter;
	/**
	 * One entry per column, plus the header column at index 0; the single zero before the first
	 * layout keeps widths[0] readable.
	 */
	private int[] widths = new int[] { 0 };
	private int[] heights = new int[] { 0 };
	/**
	 * Scroll position of the body in pixels, kept within 0 to maxOffset by moveTo.
	 */
	private int offsetX;
	private int offsetY;
	private final HashMap<Integer, ArrayList<View>> recycled = new HashMap<Integer, ArrayList<View>>();
	/**
	 * Identity keys keep distinct views apart even if they compare equal.
	 */
	private final IdentityHashMap<View, Integer> kinds = new IdentityHashMap<View, Integer>();
	/**
	 * Body cells of the current pass, which drawChild clips; header cells are absent.
	 */
	private final IdentityHashMap<View, Boolean> bodyCells = new IdentityHashMap<View, Boolean>();
	private final int touchSlop;
	private final int minFling;
	private final OverScroller scroller;
	private VelocityTracker velocity;
	private float lastX;
	private float lastY;
	/**
	 * Set once a gesture is taken from the children, either past the touch slop or by stopping a
	 * running fling.
	 */
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A new layout re-reads the sizes and refills the cells.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every frame while the scroller still runs; scrollTo or a new touch
			// stops it through forceFinished.
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrX(), scroller.getCurrY());
				post(this);
			}
		}
	};

	public TableFixHeaders(Context context)
	{
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		scroller = new OverScroller(context);
	}

	public DataSource getAdapter()
	{
		return adapter;
	}

	/**
	 * Shows the adapter's table from its top-left corner; null empties the table.
	 */
	public void setAdapter(DataSource newAdapter)
	{
		if (adapter != null)
			adapter.unregisterObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerObserver(observer);
		// Old cells and pools are dropped because their kinds belong to the previous adapter.
		removeAllViewsInLayout();
		recycled.clear();
		kinds.clear();
		bodyCells.clear();
		offsetX = 0;
		offsetY = 0;
		requestLayout();
		invalidate();
	}

	private int columnCount()
	{
		return adapter.getColumnCount();
	}

	/**
	 * Reads the sizes; index 0 holds the header row or column.
	 */
	private void readSizes()
	{
		// Without an adapter both arrays hold only a zero-sized header.
		int rows = adapter == null ? 0 : adapter.getRowCount();
		int columns = adapter == null ? 0 : columnCount();
		widths = new int[columns + 1];
		heights = new int[rows + 1];
		if (adapter == null)
			return;
		// Column -1 goes to index 0, so column c lives at c + 1; rows follow the same rule.
		for (int column = -1; column < columns; column++)
			widths[column + 1] = adapter.getColumnWidth(column);
		for (int row = -1; row < rows; row++)
			heights[row + 1] = adapter.getRowHeight(row);
	}

	private static int sum(int[] sizes)
	{
		int total = 0;
		for (int size : sizes)
			total += size;
		return total;
	}

	/**
	 * Example: AT_MOST 500 with 800 wanted gives 500; UNSPECIFIED gives 800.
	 */
	private static int fit(int spec, int wanted)
	{
		int size = MeasureSpec.getSize(spec);
		switch (MeasureSpec.getMode(spec)) {
		case MeasureSpec.EXACTLY:
			return size;
		case MeasureSpec.AT_MOST:
			return Math.min(size, wanted);
		default:
			return wanted;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		readSizes();
		setMeasuredDimension(fit(widthMeasureSpec, sum(widths)), fit(heightMeasureSpec, sum(heights)));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Sizes may have changed since measuring; moveTo re-clamps the old offset to them and
		// rebuilds the cells.
		readSizes();
		moveTo(offsetX, offsetY);
	}

	private int maxOffsetX()
	{
		// Example: columns totalling 1200 in an 800 px view allow 400 px of scrolling; a narrower
		// table gives 0.
		return Math.max(0, sum(widths) - getWidth());
	}

	private int maxOffsetY()
	{
		return Math.max(0, sum(heights) - getHeight());
	}

	/**
	 * Scrolls the body so that its point (x, y) is at the top-left corner below the headers.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		// Stops a running fling so that it cannot move past the requested position.
		scroller.forceFinished(true);
		moveTo(x, y);
	}

	private void moveTo(int x, int y)
	{
		offsetX = Math.max(0, Math.min(x, maxOffsetX()));
		offsetY = Math.max(0, Math.min(y, maxOffsetY()));
		fillCells();
		invalidate();
	}

	private void fillCells()
	{
		// Every child is pooled first, so each pass starts empty and requests every visible cell
		// again.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			Integer kind = kinds.get(child);
			ArrayList<View> pool = recycled.get(kind);
			if (pool == null) {
				pool = new ArrayList<View>();
				recycled.put(kind, pool);
			}
			pool.add(child);
		}
		// The in-layout removal does not request another layout while one is running.
		removeAllViewsInLayout();
		bodyCells.clear();
		if (adapter == null)
			return;
		int width = getWidth();
		int height = getHeight();
		int headerWidth = widths[0];
		int headerHeight = heights[0];

		// Rows lying wholly under the header are skipped: header 40, offsetY 100, rows 50 high
		// give row 0 at -60..-10 and row 1 at -10..40, both hidden, while row 2 at 40..90 shows.
		// The loop stops at the first row starting below the view.
		int top = headerHeight - offsetY;
		for (int row = 0; row < heights.length - 1 && top < height; row++) {
			int bottom = top + heights[row + 1];
			if (bottom > headerHeight) {
				int left = headerWidth - offsetX;
				for (int column = 0; column < widths.length - 1 && left < width; column++) {
					int right = left + widths[column + 1];
					if (right > headerWidth)
						bodyCells.put(addCell(row, column, left, top, right, bottom), Boolean.TRUE);
					left = right;
				}
				// Header cells are added after the body cells, so in the default child order they
				// are drawn over them.
				addCell(row, -1, 0, top, headerWidth, bottom);
			}
			top = bottom;
		}
		// Header row across the top, with the same column walk as the body.
		int left = headerWidth - offsetX;
		for (int column = 0; column < widths.length - 1 && left < width; column++) {
			int right = left + widths[column + 1];
			if (right > headerWidth)
				addCell(-1, column, left, 0, right, headerHeight);
			left = right;
		}
		// Corner added last, so it is drawn over both headers.
		addCell(-1, -1, 0, 0, headerWidth, headerHeight);
	}

	private View addCell(int row, int column, int left, int top, int right, int bottom)
	{
		// The corner keeps a pool of its own: adapters give it the header column's kind but often
		// another class of view than that column's rows.
		int kind = (row == -1 && column == -1) ? Integer.MIN_VALUE : adapter.getItemViewType(row, column);
		ArrayList<View> pool = recycled.get(kind);
		// Takes the most recently pooled view; with an empty pool the adapter gets null.
		View reuse = (pool == null || pool.isEmpty()) ? null : pool.remove(pool.size() - 1);
		View cell = adapter.getChildView(row, column, reuse, this);
		kinds.put(cell, kind);
		// A reused view keeps its params object, resized to this cell.
		LayoutParams params = cell.getLayoutParams();
		if (params == null)
			params = new LayoutParams(right - left, bottom - top);
		else {
			params.width = right - left;
			params.height = bottom - top;
		}
		// Adding without a layout request lets cells be added during onLayout.
		addViewInLayout(cell, -1, params, true);
		// Cell size comes from the adapter's sizes, not from the view's own wishes.
		cell.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		cell.layout(left, top, right, bottom);
		return cell;
	}

	/**
	 * Body cells are drawn only below and right of the headers.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		if (!bodyCells.containsKey(child))
			return super.drawChild(canvas, child, drawingTime);
		canvas.save();
		// Clips to the area right of the header column and below the header row.
		canvas.clipRect(widths[0], heights[0], getWidth(), getHeight());
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// A down during a running fling is taken at once, so the tap that stops the fling
			// never reaches a child.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX is not updated here, so the slop is measured from the down position.
			if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop)
				dragging = true;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Created lazily and released on up or cancel, so each gesture starts a fresh tracker.
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left scrolls right: lastX 300 and x 280 add 20 to offsetX.
			moveTo(offsetX + Math.round(lastX - event.getX()), offsetY + Math.round(lastY - event.getY()));
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second, negated because the offset grows against the finger's motion.
			velocity.computeCurrentVelocity(1000);
			int vx = (int) velocity.getXVelocity();
			int vy = (int) velocity.getYVelocity();
			if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
				scroller.fling(offsetX, offsetY, -vx, -vy, 0, maxOffsetX(), 0, maxOffsetY());
				post(flinger);
			}
			// falls through
		case MotionEvent.ACTION_CANCEL:
			// Both up and cancel release the tracker and end the drag.
			velocity.recycle();
			velocity = null;
			dragging = false;
			break;
		default:
			break;
		}
		// Always consumed, so the rest of the gesture keeps coming here.
		return true;
	}
}
