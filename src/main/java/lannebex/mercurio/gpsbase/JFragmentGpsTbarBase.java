/*
 * Base for the pages of the GPS toolbar dialog. It caches the host activity, cast to
 * JDlgGpsToolbarDataMain, in m_MainDlg, and keeps m_bFragPaused in step with onResume and onPause.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

public class JFragmentGpsTbarBase extends JMercurioFragment
{
	public JDlgGpsToolbarDataMain m_MainDlg=null;
	public boolean m_bFragPaused=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View l_RetView=super.onCreateView(inflater, container, savedInstanceState);
		//Crea il riferimento all'activity principale
		if(m_MainDlg==null)
			m_MainDlg=(JDlgGpsToolbarDataMain)getActivity();
		return(l_RetView);
	}
	
	@Override
	public void onResume()
	{
		//Richiama il metodo nella superclasse
		super.onResume();
		//Segna il fragment come attivo
		m_bFragPaused=false;
	}
	
	@Override
	public void onPause()
	{
		m_bFragPaused=true;
		super.onPause();
	}
	
	/**
	 * Here it only fills the cached host reference when it is still null, and ignores a_pGpsData.
	 */
	public void updateDlgData(long a_pGpsData)
	{
		//Aggiorna il riferimento all'activity principale
		if(m_MainDlg==null)
			m_MainDlg=(JDlgGpsToolbarDataMain)getActivity();
	}
}
