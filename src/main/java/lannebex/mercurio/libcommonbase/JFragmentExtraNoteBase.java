/*
 * Base for fragments hosted by JDlgExtraPointNotationMain: it caches that activity when the view
 * is built, tracks the paused state and offers an empty saveDlgData hook.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

public class JFragmentExtraNoteBase extends JMercurioFragment
{
	/**
	 * Null until onCreateView runs; the cast there fails with a ClassCastException if the host is
	 * another activity type.
	 */
	public JDlgExtraPointNotationMain m_MainDlg = null;

	/**
	 * True before the first onResume and again once onPause begins.
	 */
	public boolean m_bFragPaused = true;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Puntatore al dialogo
		m_MainDlg = (JDlgExtraPointNotationMain) getActivity();
		
		return l_RetView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		m_bFragPaused = false;
	}
	
	@Override
	public void onPause() 
	{
		m_bFragPaused = true;
		super.onPause();
	}
	
	
	@Override
	public boolean canAdvance()
	{
		return true;
	}	
	
	/**
	 * Empty hook here; a subclass overrides it to store its data.
	 */
	public void saveDlgData()
	{
		// Do nothing, ma gli eredi la ridefiniranno
	}
}
