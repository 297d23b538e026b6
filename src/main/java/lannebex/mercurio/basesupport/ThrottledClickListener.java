package lannebex.mercurio.basesupport;

import android.view.View;

/**
 * Stores each click's time in the BaseApplication after the subclass handler runs. The view's
 * application context must be a BaseApplication, or the cast throws.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		//-- Get temporal reference to application resources
		BaseApplication application = (BaseApplication)view.getContext().getApplicationContext();
		
		//-- Get last reference
		long previousTime = application.getLastTouchTime();
		// The time is taken before the handler runs, so a slow handler does not shift the stored
		// time.
		long newTime = System.currentTimeMillis();
		
		//-- Perform object related command
		onThrottledClick(view);
		
		//-- Mark this point in time as last touch time
		application.setLastTouchTime(newTime);
	}

	public abstract void onThrottledClick(View view);
}
