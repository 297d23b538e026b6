/*
 * Shows read-only precision figures for a GPS point, namely horizontal and vertical RMS, PDOP,
 * GDOP and the number of GPS and GLONASS satellites used, taken from the native item whose handle
 * comes as the "pItemData" argument. Values are read from native getters only when there is no
 * saved state; otherwise the six strings saved by onSaveInstanceState are put back unchanged.
 * Nothing is written back to the item.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragPunGpsInfo_PgInfo extends JFragmentGpsInfo
{	
	//Chiavi bundle
	final static String SAVED_BUNDLE_SQMORIZ = "sSqmOriz";
	final static String SAVED_BUNDLE_SQMVERT = "sSqmVert";
	final static String SAVED_BUNDLE_PDOP = "sPdop";
	final static String SAVED_BUNDLE_GDOP = "sGdop";
	final static String SAVED_BUNDLE_NSATGPS = "sNSatGps";
	final static String SAVED_BUNDLE_NSATGLO = "sNSatGlo";
	
	//Views
	TextView m_TxtSqmOriz;
	TextView m_TxtSqmVert;
	TextView m_TxtPdop;
	TextView m_TxtGdop;
	TextView m_TxtNSatGps;
	TextView m_TxtNSatGlo;
	
	//Gestione chiamate di base
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The superclass view is discarded; only this page's own layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		//View di ritorno
		View l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pageinfo, container, false);
		m_TxtSqmOriz = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtSqmOriz);
		m_TxtSqmVert = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtSqmVert);
		m_TxtPdop = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtPdop);
		m_TxtGdop = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtGdop);
		m_TxtNSatGps = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtNSatGps);
		m_TxtNSatGlo = (TextView) l_RetView.findViewById(R.id.pungps_pageinfo_txtNSatGlo);
		
		//Checks di inizializzazione
		if(savedInstanceState == null)
		{
			//Ottieni il puntatore oggetto
			final long 	l_pItemData 	= getArguments().getLong("pItemData");
			
			//Visualizzazione iniziale
			m_TxtSqmOriz.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetHposRms(l_pItemData), 0, 3));
			// Each figure goes through formatDouble, so the fields hold already formatted text,
			// which is what gets saved and restored.
			m_TxtSqmVert.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetVposRms(l_pItemData), 0, 3));
			m_TxtPdop.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetPdop(l_pItemData), 0, 3));
			m_TxtGdop.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetGdop(l_pItemData), 0, 3));
			// The satellite counts go through the same double formatter but with 0 as the last
			// argument, where the other four fields pass 3.
			m_TxtNSatGps.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetNuGpsUsed(l_pItemData), 0, 0));
			m_TxtNSatGlo.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetNuGloUsed(l_pItemData), 0, 0));
		}
		else
		{
			// Each key must match the one used in onSaveInstanceState; a mismatch would leave that
			// field without its saved text after recreation.
			m_TxtSqmOriz.setText(savedInstanceState.getString(SAVED_BUNDLE_SQMORIZ));
			m_TxtSqmVert.setText(savedInstanceState.getString(SAVED_BUNDLE_SQMVERT));
			m_TxtPdop.setText(savedInstanceState.getString(SAVED_BUNDLE_PDOP));
			m_TxtGdop.setText(savedInstanceState.getString(SAVED_BUNDLE_GDOP));
			m_TxtNSatGps.setText(savedInstanceState.getString(SAVED_BUNDLE_NSATGPS));
			m_TxtNSatGlo.setText(savedInstanceState.getString(SAVED_BUNDLE_NSATGLO));
		}
		
		//Ritorna la view
		return l_RetView;
	}
		
	//Salvataggio dello stato di esecuzione
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		//Chiama la procedura della superclasse
		super.onSaveInstanceState(savedInstanceState);
		
		//Aggiugni gli elementi necessari
		savedInstanceState.putString(SAVED_BUNDLE_SQMORIZ, m_TxtSqmOriz.getText().toString());
		// Saves the text exactly as shown, so a restored page displays the same strings without
		// querying the native item again.
		savedInstanceState.putString(SAVED_BUNDLE_SQMVERT, m_TxtSqmVert.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_PDOP, m_TxtPdop.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_GDOP, m_TxtGdop.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NSATGPS, m_TxtNSatGps.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NSATGLO, m_TxtNSatGlo.getText().toString());
	}
}
