/*
 * Base fragment for the GPS acquisition pages: it casts the host activity to JDlgGpsAcquisMain as
 * m_MainDlg, tracks whether the fragment is paused, and on each epoch end calls updateInfoBar then
 * updateDlgData only while it is active. The update hooks are empty here, so subclasses override
 * just the ones they need.
 */
package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

public class JGpsAcqPageBase extends JMercurioFragment {
	
	public JDlgGpsAcquisMain m_MainDlg=null;
	/**
	 * Starts true so an epoch arriving before onCreateView or onResume touches no views; both of
	 * those clear it.
	 */
	public boolean m_bFragPaused=true;
	
	@Override
	public void onResume() {
		super.onResume();
		m_bFragPaused=false;
	}
	
	@Override
	public void onPause() {
		m_bFragPaused=true;
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View l_RetView=super.onCreateView(inflater, container, savedInstanceState);
		m_MainDlg=(JDlgGpsAcquisMain)this.getActivity();
		
		m_bFragPaused=false;
		return(l_RetView);
	}
	
	//*************************************************************************
	// gestione update dati
	//*************************************************************************
	public void updateInfoBar() {
	}
	
	public void updateDlgData() {
	}
	
	public void getDlgData() {
	}

	public void onChangeTypeCoord() {
	}
	
	public boolean pageCanDoMeasures() {
		return(true);
	}

	// Aggiorna la pagina a fine epoca solo se il fragment e' attivo
	public void onEpochEnd(long a_pSatAllData) {
		if (!m_bFragPaused)  {
			updateInfoBar();
			updateDlgData();
		}
	}

	public void onEpochEndOnlyPos(long a_pSatAllData) {
	}
	
	
}
