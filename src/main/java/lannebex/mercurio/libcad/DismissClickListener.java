/*
 * Dismisses the dialog whose button was clicked, whatever the button; the stored object plays no
 * part in that.
 */
package lannebex.mercurio.libcad;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final Object object;

    DismissClickListener(Object object)
    {
        this.object = object;
    }
    @Override public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
