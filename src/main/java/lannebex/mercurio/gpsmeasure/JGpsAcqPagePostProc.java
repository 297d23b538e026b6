/*
 * Post-processing acquisition page that shows its own layout with a file-name field and epoch and
 * byte text views, adding no update logic beyond the base class.
 */
package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.main.R;

public class JGpsAcqPagePostProc extends JGpsAcqPageBase {

	protected EditText  m_EdtNomeFie;
	protected TextView  m_TxtEpoch,m_TxtByte;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called for its side effects of binding m_MainDlg and clearing the pause flag; the view
		// returned is the freshly inflated layout.
		super.onCreateView(inflater, container, savedInstanceState);
		
	 	View l_RetView=inflater.inflate(R.layout.lgm_fragment_mercurio_acqpagepostp,container,false);
		m_EdtNomeFie=(EditText)l_RetView.findViewById(R.id.acqgpspostp_edtNomeFile);
		m_TxtEpoch=(TextView)l_RetView.findViewById(R.id.acqgpspostp_txtEpoch);
		m_TxtByte=(TextView)l_RetView.findViewById(R.id.acqgpspostp_txtByte);

		m_EdtNomeFie=(EditText)l_RetView.findViewById(R.id.acqgpspostp_edtNomeFile);
		m_TxtEpoch=(TextView)l_RetView.findViewById(R.id.acqgpspostp_txtEpoch);
		m_TxtByte=(TextView)l_RetView.findViewById(R.id.acqgpspostp_txtByte);
		
		return(l_RetView);
	}

	@Override
	public void updateDlgData() {
		super.updateDlgData();
	}
		
	
}
