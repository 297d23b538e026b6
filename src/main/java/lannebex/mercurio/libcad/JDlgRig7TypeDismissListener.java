package lannebex.mercurio.libcad;

import android.content.DialogInterface;

import lannebex.mercurio.basesupport.ThrottledClickListener;

/**
 * Implementazione di {@link DialogInterface.OnClickListener} per
 * chiudere il dialogo
 *
 */
class JDlgRig7TypeDismissListener implements DialogInterface.OnClickListener {
  

    final ThrottledClickListener inOwner;
    

    JDlgRig7TypeDismissListener(ThrottledClickListener owner) {
        super();   
        inOwner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        //chiudo solo il dialogo
        dialog.dismiss();
    }
}
