/*
 * Adapts a list of label/value pairs for a spinner-style list. Each row shows the pair's String
 * label, and callers read back the attached value by position. getView builds a plain TextView
 * with dp-scaled size and padding when no recycled view is given, then tints it by whether the
 * parent is enabled. getDropDownView reuses the base row view and highlights the row that matches
 * the last known selection.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;

import java.util.List;

public class ArrayValueAdapter<T> extends ArrayAdapter<Pair<String, T>> {

	/**
	 * Selected position used to highlight drop-down rows; it starts at -1 so no row matches until
	 * a GSpinner parent reports its selection, and it keeps its last value when the parent is
	 * another class.
	 */
	int m_iItemSel = -1;

	public ArrayValueAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ArrayValueAdapter(Context context, int textViewResourceId,
							 int textViewResourceIdLayout) {
		super(context, textViewResourceId, textViewResourceIdLayout);
	}

	public ArrayValueAdapter(Context context, int textViewResourceId,
							 Pair<String, T>[] objects) {
		super(context, textViewResourceId, objects);
	}

	public ArrayValueAdapter(Context context, int textViewResourceId,
							 int textViewResourceIdLayout, Pair<String, T>[] objects) {
		super(context, textViewResourceId, textViewResourceIdLayout, objects);
	}

	public ArrayValueAdapter(Context context, int textViewResourceId,
							 List<Pair<String, T>> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = convertView;
		// Size and padding are set only on a newly created view; a recycled convertView is cast to
		// TextView as built here. Padding is 5dp left, 30dp right and 4dp top and bottom.
		if(convertView == null) {
			rView = new TextView(getContext());
			((TextView)rView).setTextSize
			(TypedValue.COMPLEX_UNIT_PX, JComponentManager.getPixelFromDp(getContext().getResources(), 20));
			int iPadd = JComponentManager.getPixelFromDp(getContext().getResources(), 5);
			int iPadd2 = JComponentManager.getPixelFromDp(getContext().getResources(), 30);
			int iPadd3 = JComponentManager.getPixelFromDp(getContext().getResources(), 4);
			((TextView)rView).setPadding(iPadd, iPadd3, iPadd2, iPadd3);
		}

		// Color is reapplied on every call because a recycled view may still carry the color from
		// an earlier enabled state.
		int iColorId = parent.isEnabled() ? R.color.color_black : R.color.color_253;
		((TextView)rView).setTextColor(getContext().getResources().getColor(iColorId));

		@SuppressWarnings("unchecked")
		Pair<String, T> rPair = getItem(position);

		((TextView) rView).setText(rPair.first);

		return rView;
	} 

	@Override
	public View getDropDownView(int position, View convertView,
								ViewGroup parent) {

		TextView rView = (TextView) super.getDropDownView(position, convertView, parent);

		@SuppressWarnings("unchecked")
		Pair<String, T> rPair = getItem(position);

		rView.setText(rPair.first);

		// Exact class comparison, so a subclass of GSpinner does not update the stored selection.
		if(parent.getClass() == GSpinner.class) {
			GSpinner spi = (GSpinner)parent;
			m_iItemSel = spi.getSelectedItemPosition();
		}

		// Example: if the spinner reports position 2, row 2 gets the selected background with
		// white text, and every other row gets the droplist background with black text.
		rView.setBackgroundColor(getContext().getResources().getColor(m_iItemSel == position ?
				R.color.color_background_spin_selected : R.color.color_background_spin_droplist));
		rView.setTextColor(parent.getResources().getColor(m_iItemSel == position ? R.color.color_white : R.color.color_black));

		return rView;
	}

	/**
	 * Wraps the label and value in a new Pair and appends it through the base add.
	 */
	public void add(String a_sText, T a_Value) {

		Pair<String, T> rPair = new Pair<String, T>(a_sText, a_Value);
		add(rPair);
	}

	public T getValue(int position) {
		@SuppressWarnings("unchecked")
		Pair<String, T> rPair = getItem(position);
		return rPair.second;
	}

}
