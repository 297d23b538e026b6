/*
 * An ArrayAdapter of strings for spinners. getView builds the one-line text view shown in the
 * closed spinner, and getDropDownView restyles each dropdown row, highlighting the row whose
 * position equals m_iItemSel. That field is shared between the two methods: getView sets it to
 * each position it builds a new view for. getDropDownView replaces it with the spinner's selected
 * position, but only when the parent's class is exactly GSpinner.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.List;

class TextItemAdapter extends ArrayAdapter<String>
{	
	/**
	 * A value of -1 highlights no dropdown row until one of the view methods sets it.
	 */
	int m_iItemSel = -1;
	
	public TextItemAdapter(Context context, int resource)
	{
		super(context, resource);
	}
	
	public TextItemAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}
	
	public TextItemAdapter(Context context, int resource, String[] objects)
	{
		super(context, resource, objects);
	}
	
	public TextItemAdapter(Context context, int resource, int textViewResourceId, String[] objects)
	{
		super(context, resource, textViewResourceId, objects);
	}
	
	public TextItemAdapter(Context context, int resource, List<String> objects)
	{
		super(context, resource, objects);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView)super.getDropDownView(position, convertView, parent);
		
		if(view != null)
		{
			// The size is given in pixels from 20 dp, for example 40 px at density 2.0.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX,JComponentManager.getPixelFromDp(getContext().getResources(),JComponentManager.TEXT_MEDIUM_SIZE));
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setText(getItem(position));
			
			// The class is compared exactly, so for a subclass of GSpinner or another parent the
			// last stored m_iItemSel is used unchanged.
			if(parent.getClass() == GSpinner.class)
			{
				GSpinner spin = (GSpinner)parent;
				m_iItemSel = spin.getSelectedItemPosition();
			}
			// The selected row gets the selected background and white text; every other row gets
			// the droplist background and black text.
			view.setBackgroundColor(getContext().getResources().getColor(
														m_iItemSel == position ? R.color.color_background_spin_selected : R.color.color_background_spin_droplist));
			view.setTextColor(parent.getResources().getColor(m_iItemSel == position ? R.color.color_white : R.color.color_black));
		}
		
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Size, padding, color and text are set only when a new view is built; a passed-in
		// convertView is returned as it came.
		if(convertView == null)
		{
			convertView = new TextView(getContext());
			
			((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX,JComponentManager.getPixelFromDp(getContext().getResources(),JComponentManager.TEXT_MEDIUM_SIZE));
			
			
			int iPaddingLeft = JComponentManager.getPixelFromDp(getContext().getResources(), 5);
			int iPaddingRight = JComponentManager.getPixelFromDp(getContext().getResources(), 30);
			int iPaddingVert = JComponentManager.getPixelFromDp(getContext().getResources(), 4);
			((TextView)convertView).setPadding(iPaddingLeft, iPaddingVert, iPaddingRight, iPaddingVert);
			
			// The text color follows the parent's enabled state at the time the view is built:
			// black when enabled, color_253 when disabled.
			int iColor = (parent.isEnabled() ? R.color.color_black : R.color.color_253);
			((TextView)convertView).setTextColor(getContext().getResources().getColor(iColor));
			
			((TextView)convertView).setSingleLine();
			((TextView)convertView).setEllipsize(TextUtils.TruncateAt.END);
			((TextView)convertView).setText(getItem(position));
			
			
			// Records the last built position, which getDropDownView highlights when the parent is
			// not a GSpinner.
			m_iItemSel = position;
		}
		
		return convertView;
	}
}
