/*
 * Adapts label-value pairs for a spinner. The label is displayed, and the value is read back by
 * position through getItemValue. The closed view is a scaled TextView that is built once and then
 * reused. Drop-down rows come from the base ArrayAdapter layout and are recoloured to mark the
 * selected entry.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;

public class PairArrayAdapter<T> extends ArrayAdapter<Pair<String, T>>
{
	/**
	 * Is -1 until a GSpinner parent reports a selection. It persists between calls, so a parent of
	 * any other class reuses the last value seen.
	 */
	int selectedIndex = -1;

	public PairArrayAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Sizes go through DimensionUtils.scaleDimension with the application's scale factor:
			// text 20, left padding 5, right padding 30, and top and bottom padding 4.
			double scale = ((BaseApplication)this.getContext().getApplicationContext()).getScaleFactor();
			
			convertView = new TextView(getContext());
			TextView view = (TextView) convertView;
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getContext().getResources(), 20, scale));
			
			int paddingLeft = DimensionUtils.scaleDimension(getContext().getResources(), 5, scale);
			int paddingRight = DimensionUtils.scaleDimension(getContext().getResources(), 30, scale);
			int paddingVert = DimensionUtils.scaleDimension(getContext().getResources(), 4, scale);
			view.setPadding(paddingLeft, paddingVert, paddingRight, paddingVert);
		}

		// The colour is set on every call because a reused view may still carry the colour of the
		// other enabled state.
		int colorId = parent.isEnabled() ? R.color.color_black : R.color.color_253;

		TextView view = (TextView) convertView;

		view.setTextColor(getContext().getResources().getColor(colorId));
		view.setText(getItem(position).first);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup p)
	{
		TextView view = (TextView) super.getDropDownView(position, convertView, p);
		view.setText(getItem(position).first);

		// This is an exact class match, so a subclass of GSpinner does not update selectedIndex.
		if (p.getClass() == GSpinner.class)
		{
			selectedIndex = ((GSpinner)p).getSelectedItemPosition();
		}
		
		int colorId = selectedIndex == position ? R.color.color_background_spin_selected : R.color.color_background_spin_droplist;
		view.setBackgroundColor(getContext().getResources().getColor(colorId));

		colorId = selectedIndex == position ? R.color.color_white : R.color.color_black;
		view.setTextColor(p.getResources().getColor(colorId));

		return view;
	}

	public void addItem(String label, T object)
	{
		add(new Pair<String, T>(label, object));
	}

	public T getItemValue(int position)
	{
		// Throws for an out-of-range position, as getItem does.
		return getItem(position).second;
	}
}
