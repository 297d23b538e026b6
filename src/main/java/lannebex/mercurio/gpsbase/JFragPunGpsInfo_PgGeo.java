/*
 * Displays a GPS point's WGS84 latitude, longitude, two heights and geocentric X, Y and Z, all
 * read-only, with no saveData override. Latitude and longitude precision comes from the
 * acquisition options handle "pOpzAcquis" when it is nonzero, otherwise from an ini entry, and is
 * then mapped through JInterfaceActivityMethod.getLatNumDec. The second height subtracts the rover
 * antenna height stored in the user profile. After recreation every field is refilled from the
 * Bundle as text, without native calls.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragPunGpsInfo_PgGeo extends JFragmentGpsInfo
{	
	//Chiavi bundle
	final static String SAVED_BUNDLE_LAT = "sLat";
	final static String SAVED_BUNDLE_LONG = "sLong";
	final static String SAVED_BUNDLE_QUOTACF = "sQuotaCf";
	final static String SAVED_BUNDLE_QUOTATR = "sQuotaTr";
	final static String SAVED_BUNDLE_COORDX = "sCoordX";
	final static String SAVED_BUNDLE_COORDY = "sCoordY";
	final static String SAVED_BUNDLE_COORDZ = "sCoordZ";
		
	//Views
	TextView m_TxtLat;
	TextView m_TxtLong;
	TextView m_TxtQuotaCf;
	TextView m_TxtQuotaTr;
	TextView m_TxtCoordX;
	TextView m_TxtCoordY;
	TextView m_TxtCoordZ;
		
	//Gestione chiamate di base
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		//View di ritorno
		View l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pagegeo, container, false);
		m_TxtLat = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtLat);
		m_TxtLong = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtLong);
		m_TxtQuotaCf = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtQuotaCf);
		m_TxtQuotaTr = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtQuotaTr);
		m_TxtCoordX = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtCoordX);
		m_TxtCoordY = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtCoordY);
		m_TxtCoordZ = (TextView) l_RetView.findViewById(R.id.pungps_pagegeo_txtCoordZ);
		
		//Checks di inizializzazione
		if(savedInstanceState == null)
		{
			//Lettura delle impostazioni
			int iLatNumDec;
			long pOpzAcquis = getArguments().getLong("pOpzAcquis");
			// A zero options handle selects the ini fallback, which reads LatNumDec from section
			// OZP-ACQ_PT with 1 passed as the last argument.
			if(pOpzAcquis != 0)iLatNumDec 	= NativeLibGmw3dtsa.OpzAcquisPt_GetLatNumDecType(pOpzAcquis);
			else iLatNumDec = NativeLibGdk1io.GetIntValueFromIni("OZP-ACQ_PT", "LatNumDec", 1);
			// The raw setting is converted once here and the same result is passed to both the
			// latitude and longitude formatters.
			iLatNumDec = JInterfaceActivityMethod.getLatNumDec(iLatNumDec);
			
			//Ottieni il puntatore oggetto
			final long 	l_pItemData 	= getArguments().getLong("pItemData");
			
			//Coordinate wgs84 (lat, lon, quota) e poi geocentriche (x, y, z)
			double[] l_dArCoord = new double[3];
			NativeLibGmw3dtgp.PunGps_GetGrafWgs84(l_pItemData, l_dArCoord);
			m_TxtLat.setText(NativeLibGmw2cogr.StrLatSesgFromRadi(l_dArCoord[0], iLatNumDec));
			m_TxtLong.setText(NativeLibGmw2cogr.StrLonSesgFromRadi(l_dArCoord[1], iLatNumDec));
			// The height is copied out before the array is reused, because the geocentric read
			// below overwrites all three slots.
			double dQuote = l_dArCoord[2];
			long pUserProfile = NativeLibGmw8flce.GetUserProf();
			double dAltAnt = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(pUserProfile);
			m_TxtQuotaCf.setText(NativeLibMercurio.formatDouble(dQuote, 0, 3)+" m");
			// Subtracts the profile's antenna height: a height of 100.500 with an antenna value of
			// 2.000 shows 98.500 m here, while the line above shows 100.500 m.
			m_TxtQuotaTr.setText(NativeLibMercurio.formatDouble(dQuote-dAltAnt, 0, 3)+" m");
			// Reuses the same three-slot array, now as X, Y and Z in slots 0, 1 and 2.
			NativeLibGmw3dtgp.PunGps_GetGeocTerrWgs84(l_pItemData, l_dArCoord);
			m_TxtCoordX.setText(NativeLibMercurio.formatDouble(l_dArCoord[0], 0, 3));
			m_TxtCoordY.setText(NativeLibMercurio.formatDouble(l_dArCoord[1], 0, 3));
			m_TxtCoordZ.setText(NativeLibMercurio.formatDouble(l_dArCoord[2], 0, 3));
		}
		else
		{
			// Restores the formatted strings as saved, so a change to the options or the antenna
			// height made meanwhile is not reflected until a fresh creation.
			m_TxtLat.setText(savedInstanceState.getString(SAVED_BUNDLE_LAT));
			m_TxtLong.setText(savedInstanceState.getString(SAVED_BUNDLE_LONG));
			m_TxtQuotaCf.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTACF));
			m_TxtQuotaTr.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTATR));
			m_TxtCoordX.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDX));
			m_TxtCoordY.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDY));
			m_TxtCoordZ.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDZ));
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
		savedInstanceState.putString(SAVED_BUNDLE_LAT, m_TxtLat.getText().toString());
		// All seven fields are stored as displayed text, the same form the restore branch reads
		// back.
		savedInstanceState.putString(SAVED_BUNDLE_LONG, m_TxtLong.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTACF, m_TxtQuotaCf.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTATR, m_TxtQuotaTr.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COORDX, m_TxtCoordX.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COORDY, m_TxtCoordY.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COORDZ, m_TxtCoordZ.getText().toString());
	}
}
