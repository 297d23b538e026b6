/*
 * Renders string items for a spinner, with text sized from 20 scaled by the application's factor.
 * getView builds a padded, single-line row only when no view is recycled, and records that row's
 * position in selectedPosition. getDropDownView styles the framework's row and refreshes
 * selectedPosition from the parent when that parent is exactly a GSpinner. It gives the matching
 * row the selected background with white text, while the other rows get the drop-list background
 * with black text.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

class DropListAdapter extends ArrayAdapter<String> {

	/**
	 * Row treated as selected; it stays -1 until a position is recorded, so no drop-down row
	 * matches it before then.
	 */
	int selectedPosition = -1;

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);

		if (view != null) {
			double factor = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getContext().getResources(), 20, factor));
			view.setSingleLine();
			view.setEllipsize(TruncateAt.END);
			view.setText(getItem(position));

			// Exact class comparison: a subclass of GSpinner does not refresh the index, and the
			// last stored value is used instead.
			if (parent.getClass() == GSpinner.class)
				selectedPosition = ((GSpinner) parent).getSelectedItemPosition();
			view.setBackgroundColor(getContext().getResources().getColor(
					selectedPosition == position
							? R.color.color_background_spin_selected
							: R.color.color_background_spin_droplist));
			view.setTextColor(parent.getResources().getColor(selectedPosition == position ? R.color.color_white : R.color.color_black));
		}
		return view;
	}

	public DropListAdapter(Context context, int titleResource) {
		super(context, titleResource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			double factor = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
			convertView = new TextView(getContext());
			TextView view = (TextView) convertView;
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getContext().getResources(), 20, factor));
			int paddingLeft=DimensionUtils.scaleDimension(getContext().getResources(), 5, factor),
				paddingRight=DimensionUtils.scaleDimension(getContext().getResources(),30,factor),
				paddingTB=DimensionUtils.scaleDimension(getContext().getResources(),4,factor);
			view.setPadding(paddingLeft,paddingTB,paddingRight,paddingTB);
			// The text colour is chosen once, from whether the parent is enabled at the moment the
			// row is created.
			int colorResource=parent.isEnabled() ? R.color.color_black : R.color.color_253;
			view.setTextColor(getContext().getResources().getColor(colorResource));
			view.setSingleLine();
			view.setEllipsize(TruncateAt.END);
			view.setText(getItem(position));
			selectedPosition = position;
		}

		return convertView;
	}
}
