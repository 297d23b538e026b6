/*
 * Spinner adapter that also keeps one value of type T per row, set separately with setValues and
 * read back by row position with getValue.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;

import java.util.ArrayList;

public class SpinnerImgTxtValueAdapter<T> extends SpinnerImgTxtAdapter
{
	ArrayList<T> m_vValues;

	public SpinnerImgTxtValueAdapter(Context context, ArrayList<String> a_vTexts,ArrayList<Integer> a_vImages)
	{
		super(context, a_vTexts, a_vImages);
	}

	public SpinnerImgTxtValueAdapter(Context context, ArrayList<String> a_vTexts, ArrayList<Integer> a_vImages, ArrayList<Boolean> a_vEnables)
	{
		super(context, a_vTexts, a_vImages, a_vEnables);
	}

	public SpinnerImgTxtValueAdapter(Context context, String[] a_vTexts, int[] a_vImages)
	{
		super(context, a_vTexts, a_vImages);
	}

	public void setValues(ArrayList<T> a_vValues)
	{
		m_vValues = a_vValues;
	}

	public void setValues(T[] a_vValues)
	{
		m_vValues = convert(a_vValues);
	}

	public T getValue(int position)
	{
		T value = null;
		// Returns null for a position outside the list; setValues must first have been given a
		// non-empty list or array, since the list's size is read.
		if(position >=0 && position < m_vValues.size())
			value = m_vValues.get(position);

		return value;
	}

	private ArrayList<T> convert(T[] a_vValues)
	{
		// A null or an empty array both give null.
		ArrayList<T> vValues = null;
		if(a_vValues!=null)
		{
			int iNumValues = a_vValues.length;
			if (iNumValues != 0)
			{
				vValues = new ArrayList<T>(iNumValues);
				for(int i =0; i < iNumValues; i++)
					vValues.add(a_vValues[i]);
			}
		}
		
		
		return vValues;
	}
}
