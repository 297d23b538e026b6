/*
 * Holds a context and a message so that a long plain toast can be built and shown later by
 * whichever thread runs it.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;

class ToastRunnable implements Runnable 
{
	private Context context;
	private String message;
	
	ToastRunnable(Context context, String message)
	{
		this.context = context;
		this.message = message;
	}

	public void run()
	{
		Toast toast = CustomToast.makeTextToastPlain(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
