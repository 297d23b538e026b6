package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.os.Bundle;

/**
 * This class extends Activity with methods that are called whenever the activity goes to background (i.e. 'paused') and foreground (i.e. 'resumed').
 * In addition to that whenever the activity is finishing the 'onExit()' method is called. This method is the right place to add the logic to close and/or save any data before exit.
 *
 */
public abstract class LifecycleActivity extends Activity
{
	// Idle flag (activity is in background)
	private boolean paused = true;

	/**
	 * Called when the activity is finishing.
	 */
	protected void onExit()
	{
	}

	/**
	 * Called when the activity goes in background. Use this method to unbind from services.
	 *
	 * @see onForeground();
	 */
	protected void onBackground()
	{
	}

	/**
	 * Called when the activity goes in foreground. Use this method to bind to services that must be used when the activity is in foreground.
	 */
	protected void onForeground()
	{
	}

	/**
	 * Marks the activity as paused until it is resumed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		paused = true;
	}

	/**
	 * Marks the activity as running and calls onForeground().
	 */
	public void onResume()
	{
		super.onResume();
		// Maps to application foreground event
		paused = false;
		
		// Opens services
		onForeground();
	}

	/**
	 * Marks the activity as paused, calls onBackground() and, if the activity is finishing, onExit().
	 */
	public void onPause()
	{
		super.onPause();
		// Maps to application background event
		paused = true;

		// Closes services
		onBackground();

		// Checks if the activity is being closed
		if (isFinishing())
			onExit();
	}

	/**
	 * Calls onExit() if the activity is finished while paused.
	 */
	@Override
	public void finish()
	{
		// Guarantees a single onExit. If finish() runs while resumed, onExit is left to the
		// following onPause, where isFinishing() is true. If it runs while already paused, no
		// further onPause follows, so it is called here.
		if(paused)
			onExit();

		super.finish();
	}

	
}
