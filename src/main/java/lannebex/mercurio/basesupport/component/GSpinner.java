/*
 * Styled Spinner. applyStyle runs from each constructor and sets the selector background, a
 * minimum height and padding. Each of those sizes is a base number passed through
 * DimensionUtils.scaleDimension with the application scale factor. Plain adapters have their items
 * copied as strings into a DropListAdapter that uses the lbs_spin_dropdown row layout.
 * PairArrayAdapter and SpinnerImageTextAdapter are kept in fields and attached directly.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.SpinnerImageTextAdapter;
import lannebex.mercurio.main.R;

/**
 * Spinner personalizzati
 *
 */
public class GSpinner extends Spinner {
	protected boolean dimensionsSet = false;
	protected boolean styleSet = false;
	protected int cachedHeight = Integer.MAX_VALUE,
			cachedWidth = Integer.MAX_VALUE;
	/**
	 * Hold the adapters last given to setAdapterItemValue and setAdapterTxtImg.
	 */
	PairArrayAdapter<?> itemAdapter = null;
	SpinnerImageTextAdapter textImageAdapter = null;

	@SuppressWarnings("unused")
	public GSpinner(Context context) {
		super(context);
		applyStyle();
	}

	@SuppressLint("NewApi")
	public GSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	protected void applyStyle() {
		setBackgroundResource(R.drawable.lbs_spin_selector);

		double scale = 1.0;
		// In the layout editor's preview the BaseApplication lookup is skipped and scale stays
		// 1.0.
		if (!isInEditMode()) {
			scale = ((BaseApplication) getContext().getApplicationContext())
					.getScaleFactor();
		}
		setMinimumHeight(DimensionUtils
				.scaleDimension(getResources(), 42, scale));

		int p8left = DimensionUtils
				.scaleDimension(getResources(), 14, scale), 
				p8top = DimensionUtils
						.scaleDimension(getResources(), 6, scale), 
						p8right = DimensionUtils
								.scaleDimension(getResources(), 24, scale),
								p8bottom = DimensionUtils
										.scaleDimension(getResources(), 8, scale);

		setPadding(p8left, p8top, p8right, p8top);

	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Each item is turned into text with toString and copied once into a new DropListAdapter,
		// so later changes to the given adapter do not reach the spinner; a null item throws here.
		if (adapter != null) {
			DropListAdapter roadAdapter = new DropListAdapter(getContext(), 0);

			for (int i = 0; i < adapter.getCount(); i++) {
				roadAdapter.add(adapter.getItem(i).toString());
			}

			roadAdapter.setDropDownViewResource(R.layout.lbs_spin_dropdown);
			super.setAdapter(roadAdapter);
		} else {
			// A null adapter goes straight to Spinner's own setAdapter.
			super.setAdapter(adapter);
		}
	}

	/**
	 * Calling super.setAdapter skips the string copy in setAdapter, so this adapter's own values
	 * and views stay in use; a null argument throws on setDropDownViewResource.
	 */
	public void setAdapterItemValue(PairArrayAdapter<?> adapter) {
		itemAdapter = adapter;
		itemAdapter.setDropDownViewResource(R.layout.lbs_spin_dropdown);
		super.setAdapter(adapter);
	}

	public void setAdapterTxtImg(SpinnerImageTextAdapter adapter) {
		textImageAdapter = adapter;
		textImageAdapter.setDropDownViewResource(R.layout.lbs_spin_dropdown);
		super.setAdapter(adapter);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// After the enabled state changes, notifyDataSetChanged makes the adapter rebuild its
		// rows; the cast requires the adapter to be a BaseAdapter.
		super.setEnabled(enabled);
		/* Poco elegante, metodo ufficioso di aggiornare */
		if(getAdapter()!=null)
		{
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
