package lannebex.mercurio.basesupport;

import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;

/**
 * Holds at most one registered activity. m_iCount tracks how register and unregister calls
 * balance.
 */
public abstract class JMsgHandlerAbstract
{
	protected  JMsgHandlerActivity 		m_rRegActivity    = null;
	protected  long 				m_pNativeAccessor = 0;
	protected  int				m_iCount 		  = 0;

	public JMsgHandlerAbstract()
	{
		// Control that checks if more than one Activity is registering/unregistering. 
		m_iCount = 0;
	}
	
	public void destroy()
	{
	}

	public void register ( JMsgHandlerActivity a_rActivity )
	{
		m_iCount++;
		
		// Control that checks if more than one Activity is registering/unregistering. 
		if ( m_iCount > 1 )
		{
			// A count above 1 means an activity registered while another was still registered. The
			// newer one replaces it anyway.
			GToast.makeText( a_rActivity, "REGISTER ERROR!!!!!!!!!!!", Toast.LENGTH_LONG ).show( );
		}
		
		m_rRegActivity = a_rActivity;
	}
	
	public void unregister( JMsgHandlerActivity a_rActivity )
	{
		m_iCount--;
		
		// Control that checks if more than one Activity is registering/unregistering. 
		if ( m_iCount < 0 )
		{
			GToast.makeText( a_rActivity, "UNREGISTER ERROR!!!!!!!!!!!", Toast.LENGTH_LONG ).show( );
		}
	
		// Clears the reference whichever activity is passed.
		m_rRegActivity = null;
	}
}
