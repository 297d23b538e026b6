/*
 * Shows the current position page: latitude, longitude and height, plane coordinates from the
 * current coordinate converter, distance to the base station, solution quality, RMS, heading and
 * speed, and the DOP values. onCreateView inflates the layout and caches fourteen text views. Each
 * updateDlgData call reads from the native data handle it is given and formats every view. Every
 * field is blanked when the fragment is paused, the handle is 0 or the coordinates are invalid.
 * calcDist is a helper for that update: it converts the measured position to geocentric XYZ and
 * measures the distance to the base.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

public class JFragGpsTbarPositionPage extends JFragmentGpsTbarBase
{
	protected TextView  	m_TxtLatitudine;
	protected TextView  	m_TxtLongitudine;
	protected TextView  	m_TxtElevazione;
	protected TextView  	m_TxtNord;
	protected TextView  	m_TxtEst;
	protected TextView  	m_TxtQuota;
	protected TextView  	m_TxtDistBase;
	protected TextView  	m_TxtQualita;
	protected TextView  	m_TxtRMS;
	protected TextView  	m_TxtSpeed;
	protected TextView  	m_TxtHDOP;
	protected TextView  	m_TxtPDOP;
	protected TextView  	m_TxtVDOP;
	protected TextView  	m_TxtGDOP;


	// este es el metodo invocado por Android para construir mi vista dinamica
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parentViewGroup, Bundle savedInstanceState)
	{
		View l_RetView = null;

		// With no container, null is returned and no views are looked up.
		if (parentViewGroup == null)
		{
			return l_RetView;
		}

		// Inflated without attaching (false), leaving the fragment framework to place the returned
		// view.
		l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_position, parentViewGroup, false);

		m_TxtLatitudine = (TextView) l_RetView.findViewById(R.id.barposit_txtValLatit);
		m_TxtLongitudine = (TextView) l_RetView.findViewById(R.id.barposit_txtValLong);
		m_TxtElevazione = (TextView) l_RetView.findViewById(R.id.barposit_txtValElev);
		m_TxtNord = (TextView) l_RetView.findViewById(R.id.barposit_txtValNord);
		m_TxtEst = (TextView) l_RetView.findViewById(R.id.barposit_txtValEst);
		m_TxtQuota = (TextView) l_RetView.findViewById(R.id.barposit_txtValQuota);
		m_TxtDistBase = (TextView) l_RetView.findViewById(R.id.barposit_txtValDist);
		m_TxtQualita = (TextView) l_RetView.findViewById(R.id.barposit_txtValQuality);
		m_TxtRMS = (TextView) l_RetView.findViewById(R.id.barposit_txtValSQM);
		m_TxtSpeed = (TextView) l_RetView.findViewById(R.id.barposit_txtValDirVel);
		m_TxtHDOP = (TextView) l_RetView.findViewById(R.id.barposit_txtValHdop);
		m_TxtPDOP = (TextView) l_RetView.findViewById(R.id.barposit_txtValPdop);
		m_TxtVDOP = (TextView) l_RetView.findViewById(R.id.barposit_txtValVdop);
		m_TxtGDOP = (TextView) l_RetView.findViewById(R.id.barposit_txtValGdop);


		return l_RetView;
	}//onCreateView

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Pure delegation; the displayed values are rebuilt by the next update, so nothing is
		// stored.
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Distance in km between the current position, converted to geocentric XYZ, and the base XYZ.
	 * It returns 1.7E200 when any base coordinate fails isWithinLimit or the conversion fails. The
	 * caller filters the result with isWithinLimit.
	 */
	private double calcDist(long a_pGpsData)
	{
		double l_dDistStaz = 1.7E200;

		double l_dCoordBaseX = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseX(a_pGpsData);
		double l_dCoordBaseY = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseY(a_pGpsData);
		double l_dCoordBaseZ = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseZ(a_pGpsData);
		if(NativeLibMercurio.isWithinLimit(l_dCoordBaseX) && NativeLibMercurio.isWithinLimit(l_dCoordBaseY) && NativeLibMercurio.isWithinLimit(l_dCoordBaseZ))
		{
			//calcolo la stima della distanza dalla stazione
			double l_dLatMis = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(a_pGpsData);
			double l_dLongMis = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(a_pGpsData);
			double l_dAltMis = NativeLibGmw3dtsa.ISatAllGpsData_GetHeightMis(a_pGpsData);

			// An ellipsoid instance is created for every call. It is deleted after the conversion
			// whether or not the conversion succeeded, so the native object does not outlive this
			// method.
			long l_pEllissoide = NativeLibGmw2cogr.Ellissoide_NewInstance();
			// The sentinel-filled array is the output buffer that GrafToGeoc writes into when it
			// returns true.
			double[] l_dCoord = { 1.7E200, 1.7E200, 1.7E200 };
			if (NativeLibGmw2cogr.Ellissoide_GrafToGeoc(l_pEllissoide, l_dLatMis, l_dLongMis, l_dAltMis, l_dCoord))
			{
				double l_dCoordXCurr = l_dCoord[0];
				double l_dCoordYCurr = l_dCoord[1];
				double l_dCoordZCurr = l_dCoord[2];

				double l_dDifX = l_dCoordXCurr - l_dCoordBaseX;
				double l_dDifY = l_dCoordYCurr - l_dCoordBaseY;
				double l_dDifZ = l_dCoordZCurr - l_dCoordBaseZ;
				// The Euclidean distance is divided by 1000 to turn metres into km. For example,
				// differences of 3000, 4000 and 0 give 5000 and then 5.0.
				l_dDistStaz = Math.sqrt(l_dDifX*l_dDifX + l_dDifY*l_dDifY + l_dDifZ*l_dDifZ)/1000.0;
			}
			NativeLibGmw2cogr.Ellissoide_DeleteInstance(l_pEllissoide);
		}
		return l_dDistStaz;
	}//calcDist

	@SuppressLint("DefaultLocale")
	@Override
	public void updateDlgData(long a_pGpsData)
	{
		super.updateDlgData(a_pGpsData);
		// The native getters below are only reached with a non-zero handle whose coordinates are
		// valid.
		if(m_bFragPaused || (a_pGpsData == 0) || (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(a_pGpsData) == false))
		{
			m_TxtLatitudine.setText("");
			m_TxtLongitudine.setText("");
			m_TxtElevazione.setText("");
			m_TxtNord.setText("");
			m_TxtEst.setText("");
			m_TxtQuota.setText("");
			m_TxtDistBase.setText("");
			m_TxtQualita.setText("");
			m_TxtRMS.setText("");
			m_TxtSpeed.setText("");
			m_TxtHDOP.setText("");
			m_TxtPDOP.setText("");
			m_TxtVDOP.setText("");
			m_TxtGDOP.setText("");
			return;
		}
		double l_dLat = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(a_pGpsData);
		double l_dLong = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(a_pGpsData);
		double l_dElev = NativeLibGmw3dtsa.ISatAllGpsData_GetHeightMis(a_pGpsData);
		double l_dHAnt = NativeLibGmw3dtsa.ISatAllGpsData_GetAltAntenEff(a_pGpsData);

		String l_sLat =  NativeLibGmw2cogr.StrLatSesgFromRadi(l_dLat, 4);
		String l_sLong = NativeLibGmw2cogr.StrLonSesgFromRadi(l_dLong, 4);
		// Height is formatted by formatDouble with arguments 0 and 3, and latitude and longitude
		// are formatted by native helpers with 4 as their second argument.
		String l_sElev = NativeLibMercurio.formatDouble(l_dElev, 0, 3);

		m_TxtLatitudine.setText(l_sLat);
		m_TxtLongitudine.setText(l_sLong);
		m_TxtElevazione.setText(l_sElev);

		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		// A converter handle of 0, or a failed conversion, shows "---" in all three plane fields
		// instead of leaving them blank.
		long l_pConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(l_pLibGps);
		double[] l_dResCoord = { 1.7E200, 1.7E200, 1.7E200 };
		// The antenna height and the flag true are passed to the conversion along with the
		// measured position. Its output array feeds East from index 0, North from index 1 and the
		// height from index 2.
		if((l_pConvCoord == 0) || (NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(l_pConvCoord, l_dLat, l_dLong, l_dElev, l_dHAnt, l_dResCoord, true) == false))
		{
			m_TxtNord.setText("---");
			m_TxtEst.setText("---");
			m_TxtQuota.setText("---");
		}
		else
		{
			String l_sNord = NativeLibMercurio.formatDouble(l_dResCoord[1], 0, 3);
			String l_sEst =  NativeLibMercurio.formatDouble(l_dResCoord[0], 0, 3);
			String l_sQuot = NativeLibMercurio.formatDouble(l_dResCoord[2], 0, 3);

			m_TxtNord.setText(l_sNord);
			m_TxtEst.setText(l_sEst);
			m_TxtQuota.setText(l_sQuot);
		}

		double l_dHposRms = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(a_pGpsData);
		double l_dVposRms = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(a_pGpsData);
		double l_dSpeed = NativeLibGmw3dtsa.ISatAllGpsData_GetSpeed(a_pGpsData);
		double l_dHeading = NativeLibGmw3dtsa.ISatAllGpsData_GetHeading(a_pGpsData);

		String l_sRMS = "";
		double l_dDist = 0.0;

		// RMS is shown only when both values pass isWithinLimit and are positive. Otherwise it stays
		// blank.
		if(NativeLibMercurio.isWithinLimit(l_dHposRms) && NativeLibMercurio.isWithinLimit(l_dVposRms))
		{
			if((l_dHposRms > 0.0) && (l_dVposRms > 0.0))
			{
				l_sRMS = String.format(Locale.US , "H:%.3f,V:%.3f", l_dHposRms,l_dVposRms);
			}
		}

		// Speed is printed with four decimals and heading with none plus a degree sign. For
		// example, heading 123.6 and speed 1.23456 give "124° - 1.2346 m/s".
		String l_sSpeed = String.format(Locale.US , "%.4f m/s", l_dSpeed);
		String l_sHeading = String.format(Locale.US , "%.0f\u00B0", l_dHeading);
		String l_sVelDir = l_sHeading + " - " + l_sSpeed;
		String l_sQuality;

		int l_nSoluz = NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(a_pGpsData);
		// This uses the same code-to-string mapping as the misc page: 0 to 5 have their own
		// resources, and anything else shows Undef.
		switch(l_nSoluz)
		{
			case 0:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_NoSol); break;
			case 1:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Auto);  break;
			case 2:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Code);  break;
			case 3:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Float); break;
			case 4:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Fixed); break;
			case 5:  l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_HP);    break;
			default: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Undef); break;
		}

		// The distance stays blank when calcDist's result fails isWithinLimit.
		l_dDist = calcDist(a_pGpsData);
		String l_sDistBase = "";
		if(NativeLibMercurio.isWithinLimit(l_dDist))
		{
			l_sDistBase = String.format(Locale.US , "%.3f Km", l_dDist);
		}
		m_TxtDistBase.setText(l_sDistBase);

		m_TxtQualita.setText(l_sQuality);
		m_TxtRMS.setText(l_sRMS);
		m_TxtSpeed.setText(l_sVelDir);


		// VDOP is not read from the data; it is derived further down from PDOP and HDOP.
		double  l_dHdop  = NativeLibGmw3dtsa.ISatAllGpsData_GetHdop(a_pGpsData);
		double  l_dPdop  = NativeLibGmw3dtsa.ISatAllGpsData_GetPdop(a_pGpsData);
		double  l_dGdop  = NativeLibGmw3dtsa.ISatAllGpsData_GetGdop(a_pGpsData);

		// HDOP and PDOP are always formatted. GDOP is shown only when it passes isWithinLimit.
		String l_sHdop  = String.format(Locale.US,"%.2f",l_dHdop);
		String l_sPdop  = String.format(Locale.US,"%.2f",l_dPdop);
		String l_sGdop  = "";
		String l_sVdop  = "";
		if(NativeLibMercurio.isWithinLimit(l_dGdop))
		{
			l_sGdop  = String.format(Locale.US,"%.2f",l_dGdop);
		}

		// VDOP is derived as sqrt(PDOP² - HDOP²). For example, PDOP 2.5 and HDOP 1.5 give "2.00".
		// It is computed only when PDOP and HDOP pass isWithinLimit and PDOP² is not below HDOP²,
		// and is blank otherwise.
		if(NativeLibMercurio.isWithinLimit(l_dPdop) && NativeLibMercurio.isWithinLimit(l_dHdop) && (l_dPdop * l_dPdop >= l_dHdop * l_dHdop))
		{
			double l_dVdop = Math.sqrt(l_dPdop * l_dPdop - l_dHdop * l_dHdop);
			l_sVdop = String.format(Locale.US,"%.2f",l_dVdop);
		}

		// All four DOP views are written on every update, so a value that fails its check replaces
		// any earlier text with an empty string.
		m_TxtHDOP.setText(l_sHdop);
		m_TxtPDOP.setText(l_sPdop);
		m_TxtVDOP.setText(l_sVdop);
		m_TxtGDOP.setText(l_sGdop);

	}//updateDlgData







}
