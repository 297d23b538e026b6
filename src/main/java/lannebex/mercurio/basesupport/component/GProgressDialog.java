/*
 * A ProgressDialog made non-cancelable in init, so the back key does not dismiss it; the owner
 * must dismiss it in code.
 */
package lannebex.mercurio.basesupport.component;

import android.app.ProgressDialog;
import android.content.Context;

public class GProgressDialog extends ProgressDialog
{
	public GProgressDialog(Context context) 
	{
        super(context);
        init();
    }
	
	public GProgressDialog(Context context, int theme) 
	{
        super(context,theme);
        init();
    }
	
	protected void init()
	{
		setCancelable(false);
	}

}
