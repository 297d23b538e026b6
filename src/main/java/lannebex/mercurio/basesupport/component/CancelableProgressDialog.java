/*
 * Progress dialog that turns off cancelling as soon as it is built, so a back press cannot dismiss
 * it.
 */
package lannebex.mercurio.basesupport.component;

import android.app.ProgressDialog;
import android.content.Context;

public class CancelableProgressDialog extends ProgressDialog {

    public CancelableProgressDialog(Context context) {
        super(context);

        disableCancel();
    }

    protected void disableCancel() {
        setCancelable(false);
    }

}
