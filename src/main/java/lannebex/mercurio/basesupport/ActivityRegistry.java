/*
 * Keeps one current CloudBaseActivity and a count of register calls minus unregister calls. The
 * count is used only to warn about unbalanced calls.
 */
package lannebex.mercurio.basesupport;

import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;

public abstract class ActivityRegistry
{
	protected CloudBaseActivity current; // NULL if none registered.
	protected long stamp;
	protected int count;

	public ActivityRegistry()
	{
		current = null;
		stamp = 0;
		count = 0;
	}

	//Registers CloudBaseActivity.
	public void register(CloudBaseActivity a)
	{
		// A count above one means a second register came before the matching unregister. A long
		// plain toast is shown, but the new activity still becomes current.
		count++;
		if(count>1)
			CustomToast.makeTextToastPlain(a, "REGISTER ERROR!!!!!!!!!!!", Toast.LENGTH_LONG).show();

		current = a;
	}
	
	//Unregisters CloudBaseActivity.
	public void unregister(CloudBaseActivity a)
	{
		count--;
		if(count<0)
			CustomToast.makeTextToastPlain(a, "UNREGISTER ERROR!!!!!!!!!!!", Toast.LENGTH_LONG).show();

		// Clears current whichever activity is passed in.
		current = null;
	}

	public void reset() {}

}
