/*
 * Backs a list view with rows of text cells and keeps one selected row by index. Rows are added,
 * removed or cleared through methods that keep selectedIndex in step with the list and then call
 * notifyDataSetChanged, so the view redraws. getView builds each row once with columnCount
 * equal-width cells. On every bind it refills and recolours the row for the current selection and
 * installs a click handler that records the tapped position and tells the listener.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows of up to five text columns (only the first columnCount are shown), one of which the
 * user selects by tapping it; the listener is told the selected position.
 */
public class ActiveProjectsAdapter extends BaseAdapter
{
	public static class ProjectionItem
	{
		public final String[] values;

		ProjectionItem(String... values)
		{
			this.values = values;
		}
	}

	private final Context context;
	private final ProjectionChangeListener listener;
	private final int columnCount;
	private final ArrayList<ProjectionItem> items = new ArrayList<ProjectionItem>();
	/**
	 * -1 means no row is selected. After a restore it may point past the current rows, which
	 * getSelectedIndex hides.
	 */
	private int selectedIndex = -1;

	public ActiveProjectsAdapter(Context context, ProjectionChangeListener listener, int columnCount)
	{
		this.context = context;
		this.listener = listener;
		// Clamped to 1..5 because every item holds exactly five values and getView reads values[0]
		// to values[columnCount-1]; e.g. 8 becomes 5 and 0 becomes 1.
		this.columnCount = Math.max(1, Math.min(columnCount, 5));
	}

	/**
	 * The selection kept under "selectedIndex" in savedInstanceState, if any, is restored.
	 */
	public ActiveProjectsAdapter(Context context, ProjectionChangeListener listener, Bundle savedInstanceState, int columnCount)
	{
		this(context, listener, columnCount);
		if (savedInstanceState != null)
			selectedIndex = savedInstanceState.getInt("selectedIndex", -1);
	}

	public void addItem(String value1, String value2, String value3, String value4, String value5)
	{
		items.add(new ProjectionItem(value1, value2, value3, value4, value5));
		notifyDataSetChanged();
	}

	/**
	 * The selection moves with the rows after the removed one; removing the selected row clears it.
	 */
	public void removeItem(int position)
	{
		if (position < 0 || position >= items.size())
			return;
		items.remove(position);
		if (selectedIndex == position)
			selectedIndex = -1;
		else if (selectedIndex > position)
			selectedIndex--;
		notifyDataSetChanged();
	}

	public void clearItems()
	{
		items.clear();
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	/**
	 * -1 when no row is selected.
	 */
	public int getSelectedIndex()
	{
		// A restored index can point past the rows, e.g. 4 with only 3 rows, so any out-of-range
		// value reports -1.
		return selectedIndex < items.size() ? selectedIndex : -1;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so a row's id changes when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LinearLayout row = (LinearLayout) convertView;
		// Only a new row gets cells; a recycled convertView already holds columnCount TextViews,
		// because every row this adapter builds has the same count.
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// 44 dp converted to pixels, e.g. 88 px at density 2.0.
			row.setMinimumHeight(Math.round(44 * context.getResources().getDisplayMetrics().density));
			for (int i = 0; i < columnCount; i++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER_VERTICAL);
				cell.setPadding(8, 0, 8, 0);
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
		ProjectionItem item = items.get(position);
		boolean selected = position == selectedIndex;
		for (int i = 0; i < columnCount; i++) {
			TextView cell = (TextView) row.getChildAt(i);
			cell.setText(item.values[i]);
			cell.setTextColor(selected ? Color.WHITE : Color.BLACK);
		}
		row.setBackgroundColor(selected ? Color.rgb(0, 90, 180) : Color.WHITE);
		// The listener is replaced on every bind so it captures this row's current position, not
		// the one from the row's previous use.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = position;
				// Redraws all rows so the previously selected row loses its highlight.
				notifyDataSetChanged();
				if (listener != null)
					listener.onSelectionChanged(position);
			}
		});
		return row;
	}
}
