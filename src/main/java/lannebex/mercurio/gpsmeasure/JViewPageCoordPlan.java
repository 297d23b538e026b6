/*
 * Fills the plane coordinate page with the X, Y and Z of the acquired point, read through the
 * native library, each formatted and followed by " m".
 */
package lannebex.mercurio.gpsmeasure;

import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JViewPageCoordPlan extends JViewPageCoordBase {
	
	private	TextView m_TxtNord,m_TxtEst,m_TxtElev;

	/**
	 * @pre  inizializzare l'oggetto con  rView pari al rispettivo layout (questa è la prassi di standard da seguire)
	 * @param a_rView
	 */
	public JViewPageCoordPlan(View a_rView) {
		super(a_rView);
	}

	@Override
	protected void init() {
		 m_TxtNord=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtNord);
		 m_TxtEst=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtEst);
		 m_TxtElev=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtElev);
	}

	@Override
	public void updateDlgData(long a_pOpzAcquisPt,long a_pAcquisPt) {
		//Plane
		double dCoordX=NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(a_pAcquisPt);
		double dCoordY=NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(a_pAcquisPt);
		double dCoordZ=NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(a_pAcquisPt);
		// North shows Y and East shows X, so swapping these lines would transpose the displayed
		// coordinates.
		m_TxtNord.setText(NativeLibMercurio.formatDouble(dCoordY, 0, 3)+ " m");
		m_TxtEst.setText(NativeLibMercurio.formatDouble(dCoordX, 0, 3)+ " m");
		m_TxtElev.setText(NativeLibMercurio.formatDouble(dCoordZ, 0, 3)+ " m");
		
		// Redraws the page after the three texts change.
		m_rView.invalidate();
	}

}
