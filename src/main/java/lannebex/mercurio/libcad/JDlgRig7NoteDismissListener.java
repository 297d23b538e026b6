package lannebex.mercurio.libcad;

import android.content.DialogInterface;

import lannebex.mercurio.basesupport.ThrottledClickListener;

/**
 * Implementazione di {@link DialogInterface.OnClickListener} per
 * chiudere il dialogo
 *
 */
class JDlgRig7NoteDismissListener implements DialogInterface.OnClickListener {
  

    final ThrottledClickListener inOwner;
    

    JDlgRig7NoteDismissListener(ThrottledClickListener owner) {
        super();   
        inOwner = owner;
    }

    /**
     * Every button closes only the dialog, whichever one was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        //chiudo solo il dialogo
        dialog.dismiss();
    }
}
