/*
 * Base for measurement pages: init binds views, clearMisValue blanks them, updateDlgData refreshes
 * them.
 */
package lannebex.mercurio.topmeasure;

import android.view.View;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.JViewPage;

public abstract class JViewPageMeasBase extends JViewPage
{
    public JViewPageMeasBase( View a_rView) 
    { 
        super(a_rView);
        // Runs before subclass field initializers, so fields set in init must have none.
        init();
    }

    protected abstract void init();
    public    abstract void clearMisValue();
    public    abstract void updateDlgData(long a_pPun, IJClientReceiver.DataStrumTopRead a_DataStrum, boolean a_bIsOnPause);
}
