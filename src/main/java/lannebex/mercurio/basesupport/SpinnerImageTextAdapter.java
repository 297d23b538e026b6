/*
 * Binds spinner rows that show a text and an optional image, with per-row enabled flags and a
 * highlighted selected position. Both getView and getDropDownView go through bindRowView. It
 * inflates the row when needed, scales text size and padding by the application's scale factor,
 * and picks colours from the parent's enabled state, the row's flag and selectedPosition. texts,
 * images and enabledFlags share one position index, so images, when non-empty, and enabledFlags
 * must be at least as long as texts.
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

import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpinnerImageTextAdapter extends ArrayAdapter<String>
{
	protected boolean hideFirstRow;
	/**
	 * Set by getView and consumed by the next bindRowView, which is the one getView calls. So with
	 * hideFirstRow the collapsed spinner's text is hidden, while drop-down rows keep theirs.
	 */
	protected boolean viewRendered;
	//dati
	ArrayList<String> texts;
	ArrayList<Integer> images;
	
	//stato selezione
	ArrayList<Boolean> enabledFlags;
	int selectedPosition;
	
	//sfondo
	int backgroundRes;
	
	public SpinnerImageTextAdapter(Context context, ArrayList<String> texts, ArrayList<Integer> images)
	{
		super(context, R.layout.lbs_row_spinnerimgtxt, texts);
		
		this.hideFirstRow = false;
		this.viewRendered = false;
		
		this.texts = texts;
		this.images = images;
		
		int nTexts = this.texts.size();
		// Every row starts enabled; the four-argument constructor takes caller-supplied flags
		// instead.
		this.enabledFlags = new ArrayList<Boolean>(nTexts);
		for(int i = 0; i < nTexts; i++)
			this.enabledFlags.add(true);
		this.selectedPosition = -1;
		
		backgroundRes = 0;
	}
	
	public SpinnerImageTextAdapter(Context context, ArrayList<String> texts, ArrayList<Integer> images, ArrayList<Boolean> enabledFlags)
	{
		super(context, R.layout.lbs_row_spinnerimgtxt, texts);
		
		this.texts = texts;
		this.images = images;
		this.enabledFlags = enabledFlags;
		this.selectedPosition = -1;
		
		backgroundRes = 0;
	}
	
	public SpinnerImageTextAdapter(Context context, String[] texts, int[] images)
	{
		this(context, toStringList(texts), toIntegerList(images));
	}
	
	/**
	 * Returns null for a null array, an empty list for an empty one.
	 */
	private static ArrayList<String> toStringList(String[] array)
	{
		ArrayList<String> ret = null;
		
		if(array != null)
		{
			ret = new ArrayList<String>(Arrays.asList(array));
		}
		
		return ret;
	}
	
	/**
	 * Returns null for a null or empty array, which makes bindRowView hide the image view.
	 */
	private static ArrayList<Integer> toIntegerList(int[] array)
	{
		ArrayList<Integer> ret = null;
		
		if(array != null)
		{
			int len = array.length;
			if(len != 0)
			{
				ret = new ArrayList<Integer>(len);
				for (int i : array)
					ret.add(i);
			}
		}
		
		return ret;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// The exact class is compared, so subclasses of GSpinner do not refresh selectedPosition
		// here.
		if (parent.getClass() == GSpinner.class)
		{
			GSpinner spinner = (GSpinner) parent;
			selectedPosition = spinner.getSelectedItemPosition();
		}
		
		return bindRowView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		this.viewRendered = true;
		return bindRowView(position, convertView, parent);
	}
	
	public View bindRowView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflation casts the adapter's context to Activity, and the next lines cast the
			// application context to BaseApplication, so both casts must hold.
			LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
			convertView = inflater.inflate(R.layout.lbs_row_spinnerimgtxt, parent, false);
		}
		
		TextView txtView = (TextView)convertView.findViewById(R.id.spnimgtxt_text);
		ImageView imgView = (ImageView)convertView.findViewById(R.id.spnimgtxt_image);
		
		BaseApplication app = (BaseApplication)getContext().getApplicationContext();
		double scaleFactor = app.getScaleFactor();
		

		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getContext().getResources(), 20, scaleFactor));
		int margLeft = DimensionUtils.scaleDimension(getContext().getResources(), 5, scaleFactor);
		int margRight = DimensionUtils.scaleDimension(getContext().getResources(), 30, scaleFactor);
		int margVertical = DimensionUtils.scaleDimension(getContext().getResources(), 4, scaleFactor);
		txtView.setPadding(margLeft, margVertical, margRight, margVertical);
		txtView.setMinHeight(40);
		txtView.setSingleLine();
        txtView.setEllipsize(TextUtils.TruncateAt.END);
		
		if((texts == null)||(texts.isEmpty()))
			txtView.setVisibility(View.GONE);
		else
		{
			// e.g. getView sets viewRendered, this branch hides the text and clears the flag, and
			// a later drop-down bind of row 0 shows its text.
			if(hideFirstRow && viewRendered) //rimuove il primo elemento visualizzato
			{
				viewRendered = false;
				txtView.setVisibility(View.GONE);
			}
			else
				txtView.setText(texts.get(position));
		}

		if((images == null)||(images.isEmpty()))
			imgView.setVisibility(View.GONE);
		else
			imgView.setImageResource(images.get(position));
		
		int textColor = R.color.color_black;
		int backColor = android.R.color.transparent;
		
		convertView.setEnabled(true);
		// A disabled spinner only greys the text and ignores the row flags and selection. A
		// disabled row gets the grey background and white text, and is itself disabled; this wins
		// over being selected.
		if(!parent.isEnabled())
			textColor = R.color.color_253;
		else
		{
			if(enabledFlags.get(position) == false)
			{
				backColor = R.color.custbtn_grey05;
				convertView.setEnabled(false);
				textColor = R.color.color_white;
			}
			else if((selectedPosition == position)&&(backColor == android.R.color.transparent))
			{
				backColor = R.color.color_background_spin_selected;
				textColor = R.color.color_white;
			}
		}
		
		convertView.setBackgroundColor(parent.getResources().getColor(backColor));
		txtView.setTextColor(parent.getResources().getColor(textColor));
		
		// Zero means no extra background for the image view.
		if(backgroundRes != 0)
			imgView.setBackgroundResource(backgroundRes);

		return convertView;
	}
	
	public void setSelectedPosition(int pos)
	{
		selectedPosition = pos;
		// notifyDataSetChanged makes the rows rebind, so the new highlight appears.
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition()
	{
		return selectedPosition;
	}
	
	public void setBackgroundRes(int backgroundRes)
	{
		this.backgroundRes = backgroundRes;
	}
	
	/**
	 * rimuove il primo elemento dell'adattatore
	 */
	public void setHideFirstRow(boolean hideFirstRow)
	{
		this.hideFirstRow = hideFirstRow;
	}
	
}
