package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

/**
 * Base for the pick pages. The host activity must be JDlgGpsPickMain.
 */
public class JGpsPickPageBase extends JMercurioFragment {
	//riferimento al contenitore dei fragment (DialogMain)
	public JDlgGpsPickMain           m_MainDlg = null;
	/**
	 * Starts true, so epoch callbacks that arrive before the first onResume do nothing.
	 */
	public boolean m_bFragPaused = true;

	@Override
	public void onResume(){
		super.onResume();
		m_bFragPaused = false;
	}

	@Override
	public void onPause() {
		// Set before super.onPause so no refresh runs during pausing.
		m_bFragPaused = true;
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View l_RetView = super.onCreateView(inflater, container,
					savedInstanceState);
		m_MainDlg = (JDlgGpsPickMain) getActivity();
		m_MainDlg.updateNavButtons();

		//azzero l'ultimo stato di tolleranza e ricontrollo la distanza
		m_MainDlg.oldPointInTol = -1;
		m_MainDlg.updateTollState();
		

		m_MainDlg.updateTollButton();
		return l_RetView;

	}


	public void updateDlgData(){}

	public void getDlgData(){}

	//definisce se la pagina corrente del dialog puo' abilitare o meno
	//la possibilita' di effettuare le misure
	public boolean pageCanDoMeasures(){
		return true;
	}


	/**
	 * Epoch callbacks refresh the page only while it is resumed.
	 */
	public void onEpochEnd(){
		if( m_bFragPaused ) return;
		updateDlgData(); 
	}

	public void onEpochEndOnlyPos(){
		if( m_bFragPaused ) return;
		updateDlgData(); 
	}

	public void onDrawerClosed(){}

	public void onDrawerOpened(){}
}
