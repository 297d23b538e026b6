package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.app.Fragment;

/**
 * Componente base per standardizzare l'utilizzo dei fragment
 */
public class JMercurioFragment extends Fragment
{
    //-------------------------------------------------------------------------------------------
    public JMercurioFragment() 
    {
    }

    //-------------------------------------------------------------------------------------------
    // eseguita quando il Fragment è attivato
    //-------------------------------------------------------------------------------------------
    public void setActive()
    {
    }

    //-------------------------------------------------------------------------------------------
    // eseguita prima della destroy, ritornare true per uscire
    //-------------------------------------------------------------------------------------------
    public boolean killActive()
    {
    	return true;
    }

    //-------------------------------------------------------------------------------------------
    // eseguita prima dell'avanzamento del wizard, ritornare true per far avanzare
    //-------------------------------------------------------------------------------------------
    public boolean canAdvance()
    {
    	// The default never blocks the wizard from advancing.
    	return true;
    }

    //-------------------------------------------------------------------------------------------
    @Override
    public void onPause()
    { 
    	// The Fragment contract requires super.onPause().
    	super.onPause();
    	
    	// solo se l'activity sta terminando
    	Activity activity = getActivity();
    	// doOnClose runs only when the activity is finishing, not on an ordinary pause such as
    	// going to the background.
    	if (activity.isFinishing()) doOnClose();
    }
    
    //-------------------------------------------------------------------------------------------
    // prima di uscire
    //-------------------------------------------------------------------------------------------
    protected void doOnClose()
    {
    }
}
