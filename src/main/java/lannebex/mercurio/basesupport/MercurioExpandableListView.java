/*
 * An expandable list view that tells an optional listener when measuring starts and ends, calling
 * onMeasured(true) before the framework's measure pass and onMeasured(false) after it.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MercurioExpandableListView extends ExpandableListView {

	protected IJDlgOnMeasure measureListener = null;
	
	public MercurioExpandableListView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	public void setMeasureListener( IJDlgOnMeasure callback ) {
		measureListener = callback;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if( measureListener != null ) {
			measureListener.onMeasured(true);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if( measureListener != null ) {
			measureListener.onMeasured(false);
		}
	}

}
