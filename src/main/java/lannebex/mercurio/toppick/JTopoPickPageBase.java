/*
 * Common parent of the pick pages. It links each page to its host dialog, tracks whether the page
 * is paused, and supplies empty hooks that pages override. Epoch callbacks reach updateDlgData
 * only while the page is resumed.
 */
package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

public class JTopoPickPageBase extends JMercurioFragment {

	public JTopoPickPageBase() { }
	public JDlgTopoPickMain m_MainDlg=null;
	/**
	 * Starts true and turns false only in onResume, so epoch refreshes run just between onResume
	 * and onPause.
	 */
	public boolean          m_bFragPaused=true;
	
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 	{
    	View l_RetView= super.onCreateView(inflater, container, savedInstanceState);
    	// The host activity must be a JDlgTopoPickMain, or this cast throws.
    	m_MainDlg=(JDlgTopoPickMain)getActivity();
    	m_MainDlg.updatePointLabel();
    	m_MainDlg.updateButtonStates();
    	return l_RetView;
    }
	
	public void updateDlgData(){}
	public void getDlgData(){}
	public void clearMisValue(){}
	public boolean pageCanDoMeasures()    {   return true;  }
	public void onEpochEnd(){
        if(m_bFragPaused) return;
        updateDlgData();
    }

	public void onEpochEndOnlyPos(){
        if(m_bFragPaused) return;
        updateDlgData();
    }
	public void blinkSession(){}
}
