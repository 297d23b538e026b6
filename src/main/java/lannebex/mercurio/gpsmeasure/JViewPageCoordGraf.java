/*
 * Fills the geographic coordinate page from two native handles: the options handle picks the
 * decimal count and which elevations to show, and the point handle supplies latitude, longitude,
 * altitude and antenna height. init() runs from the base constructor, so the widgets are bound
 * before updateDlgData can be called.
 */
package lannebex.mercurio.gpsmeasure;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JViewPageCoordGraf extends JViewPageCoordBase {

	private	TextView m_TxtLat,m_TxtLong,m_TxtLblQuoteA,m_TxtQuoteA,m_TxtQuoteB;
	private	LinearLayout m_layQuoteB;

	/**
	 * @pre  inizializzare l'oggetto con  rView pari al rispettivo layout (questa è la prassi di standard da seguire)
	 * @param a_rView
	 */
	public JViewPageCoordGraf(View a_rView) {
		super(a_rView);
	}

	@Override
	protected void init() {
		 m_TxtLat=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtLat);
		 m_TxtLong=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtLon);
		 m_TxtLblQuoteA=  (TextView) m_rView.findViewById(R.id.acqgpsdati_lblQuoteA);
		 m_TxtQuoteA=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtQuoteA);
		 m_layQuoteB=  (LinearLayout) m_rView.findViewById(R.id.acqgpsdati_layQuoteB);
		 m_TxtQuoteB=  (TextView) m_rView.findViewById(R.id.acqgpsdati_txtQuoteB);
	}
	

	@Override
	public void updateDlgData(long a_pOpzAcquisPt,long a_pAcquisPt) {
		//Geografiche
		int iLatNumDecType=NativeLibGmw3dtsa.OpzAcquisPt_GetLatNumDecType(a_pOpzAcquisPt);
		// One decimal count, derived from the latitude type, formats both latitude and longitude.
		int iLatNumDec=JInterfaceActivityMethod.getLatNumDec(iLatNumDecType);
		m_TxtLat.setText(NativeLibGmw2cogr.StrLatSesgFromRadi(NativeLibGmw5ucsa.AcquisPtEx_GetLat(a_pAcquisPt),iLatNumDec));
		m_TxtLong.setText(NativeLibGmw2cogr.StrLonSesgFromRadi(NativeLibGmw5ucsa.AcquisPtEx_GetLon(a_pAcquisPt),iLatNumDec));
		int iQuoteType=NativeLibGmw3dtsa.OpzAcquisPt_GetLatQuoteType(a_pOpzAcquisPt); //(0=FAS, 1=TER, 2=FAS+TER)
		double dQuote=NativeLibGmw5ucsa.AcquisPtEx_GetAlt(a_pAcquisPt);
		double dAltAnt=NativeLibGmw5ucsa.AcquisBase_GetAltAntenEff(a_pAcquisPt);
		// Any type other than 0, 1 or 2 leaves the label, the values and the second row as they
		// were.
		switch(iQuoteType) {
			//FAS
			case 0:
				m_TxtLblQuoteA.setText(R.string.acqgpsdati_elev_fas);
				m_TxtQuoteA.setText(NativeLibMercurio.formatDouble(dQuote, 0, 3)+ " m");
				// INVISIBLE hides the second elevation row but keeps its space, so the layout does
				// not shift between modes.
				m_layQuoteB.setVisibility(View.INVISIBLE);
				break;
			//TER
			case 1:
				m_TxtLblQuoteA.setText(R.string.acqgpsdati_elev_ter);
				// The TER value subtracts the effective antenna height from the altitude, e.g.
				// 125.4 - 1.8 = 123.6 before formatting.
				m_TxtQuoteA.setText(NativeLibMercurio.formatDouble(dQuote-dAltAnt, 0, 3)+ " m");
				m_layQuoteB.setVisibility(View.INVISIBLE);
				break;
			//FAS e TER
			case 2:
				m_TxtLblQuoteA.setText(R.string.acqgpsdati_elev_fas);
				m_TxtQuoteA.setText(NativeLibMercurio.formatDouble(dQuote, 0, 3)+ " m");
				m_TxtQuoteB.setText(NativeLibMercurio.formatDouble(dQuote-dAltAnt, 0, 3)+ " m");
				m_layQuoteB.setVisibility(View.VISIBLE);
				break;
		}
		// Requests a redraw of the whole page after the texts change.
		m_rView.invalidate();
	}
}
