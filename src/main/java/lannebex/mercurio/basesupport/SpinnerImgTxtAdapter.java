/*
 * Adapter for a spinner whose rows show a text label, an image or both, with per-row enabled flags
 * and one highlighted row. Texts, images and enable flags are parallel lists indexed by row
 * position, and the text list also gives the ArrayAdapter its row count. getView and
 * getDropDownView both go through getCustomView, which inflates or reuses a row and then sets its
 * text size, padding, content and colours. The highlighted row comes from setSelection or, in the
 * drop-down, from a GSpinner parent's selected position.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpinnerImgTxtAdapter extends ArrayAdapter<String> {

	/**
	 * Parallel per-row lists; a non-empty image list and the enable list must be at least as long
	 * as the text list.
	 */
	ArrayList<String>  m_vTexts;
	ArrayList<Integer> m_vImages;
	ArrayList<Boolean> m_vEnables;
	/**
	 * Row drawn with the selected colours; -1 highlights none.
	 */
	int m_iItemSel;
	/**
	 * Background resource for every image view; 0 means none is applied.
	 */
	int m_iImageBackgroundResId;
	
	public SpinnerImgTxtAdapter(Context context, 
								ArrayList<String>  a_vTexts, 
								ArrayList<Integer> a_vImages)
	{
		super(context, R.layout.lbs_row_spinnerimgtxt, a_vTexts);
		m_vTexts  = a_vTexts;
		m_vImages = a_vImages;
		
		//assigned all elements to be enabled
		int iNumItems = m_vTexts.size();
		m_vEnables = new ArrayList<Boolean>(iNumItems);
		for(int iItem = 0; iItem < iNumItems; iItem++)
			m_vEnables.add(Boolean.valueOf(true));
		
		m_iItemSel = -1;
		m_iImageBackgroundResId = 0;
	}

	public SpinnerImgTxtAdapter(Context context, 
			ArrayList<String>  a_vTexts, 
			ArrayList<Integer> a_vImages,
			ArrayList<Boolean> a_vEnables)
	{
		super(context, R.layout.lbs_row_spinnerimgtxt, a_vTexts);
		m_vTexts  = a_vTexts;
		m_vImages = a_vImages;
		m_vEnables = a_vEnables;
		m_iItemSel = -1;
		m_iImageBackgroundResId = 0;
	}
	
	/**
	 * Array form: a null or empty image array becomes null, which hides every image view.
	 */
	public SpinnerImgTxtAdapter(Context context, 
								String[] a_vTexts,
								int[]    a_vImages)
	{
		this(context,convert(a_vTexts),convert(a_vImages));
	}
	
	/**
	 * Returns null for a null array, and an empty list for an empty array.
	 */
	private static ArrayList<String> convert(String[] a_vStrings)
	{
		ArrayList<String> vStrings = null;
		if(a_vStrings!=null)
			vStrings = new ArrayList<String>(Arrays.asList(a_vStrings));
		
		return vStrings;
	}
	
	/**
	 * Unlike the String version, an empty array also yields null, e.g. new int[0] gives null
	 * rather than an empty list.
	 */
	private static ArrayList<Integer> convert(int[] a_vIntegers)
	{
		ArrayList<Integer> vIntegers = null;
		if(a_vIntegers!=null)
		{
			int iNumIntegers = a_vIntegers.length;
			if (iNumIntegers != 0)
			{
				vIntegers = new ArrayList<Integer>(iNumIntegers);
				for(int i =0; i < iNumIntegers; i++)
					vIntegers.add(a_vIntegers[i]);
			}
		}
		
		return vIntegers;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
	    //column hack
	    if (parent.getClass() == GSpinner.class)
    	{
	       // The exact-class test leaves out subclasses; for a GSpinner parent the highlight is
	       // taken from the spinner's current selection each time a drop-down row is drawn.
	       GSpinner spinner = (GSpinner)parent;
	       m_iItemSel = spinner.getSelectedItemPosition();
    	}	    
        return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
	    if (convertView == null)
	    {
	       // Requires the adapter's context to be an Activity; a recycled convertView skips
	       // inflation.
	       LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	       convertView = inflater.inflate(R.layout.lbs_row_spinnerimgtxt, parent, false);
	    }
	    
        TextView label = (TextView) convertView.findViewById(R.id.spnimgtxt_text);
        ImageView img = (ImageView) convertView.findViewById(R.id.spnimgtxt_image);

        //set text size
        float fTextSize = JComponentManager.getPixelFromDp(getContext().getResources(), 20);
        // Applied in pixels, so the converted value is not scaled a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);

        //set padding
        int iPaddingLeft = JComponentManager.getPixelFromDp(getContext().getResources(), 5);
        int iPaddingRight = JComponentManager.getPixelFromDp(getContext().getResources(), 30);
        int iPaddingVert = JComponentManager.getPixelFromDp(getContext().getResources(), 4);
        // Padding is 5 left, 30 right and 4 top and bottom, each converted with getPixelFromDp;
        // the minimum height of 40 set next is in raw pixels.
        label.setPadding(iPaddingLeft, iPaddingVert, iPaddingRight, iPaddingVert);
 
        //set min height
        label.setMinHeight(40);

        //set ellipsize
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);

        //set/show text/image
        if (m_vTexts != null && !m_vTexts.isEmpty())
            label.setText(m_vTexts.get(position));
        else
            label.setVisibility(View.GONE);
 
        // A null or empty list hides this view in every row; otherwise it is indexed by position
        // and must cover every row.
        if (m_vImages != null && !m_vImages.isEmpty())
            img.setImageResource(m_vImages.get(position));
        else
            img.setVisibility(View.GONE);
       
        //custom color logic
        //default color
        convertView.setEnabled(true);
        // Colours and the enabled state are set on every call because a recycled row keeps the
        // state of the row it last showed.
        int iBkgColor = android.R.color.transparent;
        int iTxtColor = R.color.color_black;
        
        // Priority: a disabled spinner only greys the text; otherwise a disabled row gets a grey
        // background, white text and is marked disabled; otherwise the highlighted row gets the
        // selected colours.
        if (!parent.isEnabled())
        {
            iTxtColor = R.color.color_253;
        }
        else if (!m_vEnables.get(position).booleanValue())
        {
            iBkgColor = R.color.custbtn_grey05;
            iTxtColor = R.color.color_white;
            convertView.setEnabled(false);
        }
        else if (m_iItemSel == position)
        {
            iBkgColor = R.color.color_background_spin_selected;
            iTxtColor = R.color.color_white;
        }
       
        // Turns the colour resource IDs into colour values through the parent's resources.
        convertView.setBackgroundColor(parent.getResources().getColor(iBkgColor));
        label.setTextColor(parent.getResources().getColor(iTxtColor));
        
        //set image Background
        if (m_iImageBackgroundResId != 0)
        	img.setBackgroundResource(m_iImageBackgroundResId);
       
        return convertView;
	}

	public void setSelection(int a_iItemSel)
	{
		m_iItemSel = a_iItemSel;
		// Redraws the rows so the new highlight shows at once.
		notifyDataSetChanged();
	}

	public int getSelection()
	{
		return m_iItemSel;
	}
	
	public void setImageBackgroundRes(int a_iResId)
	{
		// Not followed by a redraw, so it takes effect the next time rows are drawn.
		m_iImageBackgroundResId = a_iResId;
	}
}
