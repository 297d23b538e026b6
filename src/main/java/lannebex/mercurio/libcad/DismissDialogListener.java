/*
 * Dialog button handler whose only action is to close the dialog whose button was pressed.
 */
package lannebex.mercurio.libcad;

import android.content.DialogInterface;

// ---------------------------------------------------------------------------
// DismissDialogListener
// ---------------------------------------------------------------------------
class DismissDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// Any button id has the same effect.
		dialog.dismiss();
	}

}
