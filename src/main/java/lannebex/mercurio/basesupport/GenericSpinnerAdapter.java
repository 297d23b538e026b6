/*
 * Extends the image-and-text spinner adapter with a list of values parallel to its rows, so a
 * caller can map a selected position back to its value.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;

import java.util.ArrayList;

public class GenericSpinnerAdapter<T> extends SpinnerImageTextAdapter
{
	ArrayList<T> items;

	public GenericSpinnerAdapter(Context context, ArrayList<String> texts, ArrayList<Integer> images) 
	{
		super(context, texts, images);
	}
	
	public GenericSpinnerAdapter(Context context, String[] texts, int[] images)
	{
		super(context, texts, images);
	}

	public void setItems(ArrayList<T> items)
	{
		this.items = items;
	}
	
	public void setItems(T[] items)
	{
		this.items = toArrayList(items);
	}

	/**
	 * Returns null when no items are set or pos is outside 0..size-1. An empty array given to
	 * setItems also leaves items null.
	 */
	public T getItemAt(int pos)
	{
		T ret = null;
		
		if((items != null)&&(pos >= 0)&&(pos < items.size()))
			ret = items.get(pos);
		
		return ret;
	}
	
	private ArrayList<T> toArrayList(T[] array)
	{
		ArrayList<T> ret = null;
		
		if(array != null)
		{
			int len = array.length;
			if(len != 0)
			{
				ret = new ArrayList<T>(len);
				for (T i : array)
					ret.add(i);
			}
		}
		
		return ret;
	}	
}
