/*
 * Shows a status page of GNSS receiver details (UTC date and time, total and used satellites,
 * radio link quality, message delay and counts, fix progress and solution type) and lets the user
 * request an RTK reset. onCreateView inflates the layout, caches the text views and wires the
 * reset button. updateDlgData is then called with a native data handle and fills each field from
 * native getters. The fields stay blank while the fragment is paused or the handle is 0. Some
 * fields are only rewritten under extra conditions.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class JFragGpsTbarMiscPage extends JFragmentGpsTbarBase
{
	protected TextView  	m_TxtDateUTC;
	protected TextView  	m_TxtTimeUTC;
	protected TextView  	m_TxtTotalSats;
	protected TextView  	m_TxtUsedSats;
	protected TextView  	m_TxtRadioQual;
	protected TextView  	m_TxtMsgLate;
	protected TextView  	m_TxtCalcAmb;
	protected TextView      m_TxtQuality;

	protected Button		m_BtnReset;

	OnSingleClickListener OnResetClickListener= new OnSingleClickListener()
	{ @Override public void onSingleClick(View v)
      {
    	  // The click passes true to SetRtkReset on the object returned by GetStrumentiGps.
    	  // Nothing on this page changes until a later updateDlgData call reflects the reset.
    	  NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(NativeLibGmw8flce.GetStrumentiGps(),true);
      }
	};//OnResetClickListener

	// este es el metodo invocado por Android para construir mi vista dinamica
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parentViewGroup, Bundle savedInstanceState)
	{
		View l_RetView = null;
		// Without a container the method returns null without inflating, and the view fields are
		// left unassigned.
		if (parentViewGroup == null)
		{
			return l_RetView;
		}

		// The last argument is false, so the inflated view is not attached here; the fragment
		// framework adds the returned view to the parent.
		l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_misc, parentViewGroup, false);

		m_TxtDateUTC = (TextView)l_RetView.findViewById(R.id.barmisc_txtValDate);
		m_TxtTimeUTC = (TextView)l_RetView.findViewById(R.id.barmisc_txtValTime);
		m_TxtTotalSats = (TextView)l_RetView.findViewById(R.id.barmisc_txtValTotSats);
		m_TxtUsedSats = (TextView)l_RetView.findViewById(R.id.barmisc_txtValUsedSats);
		m_TxtRadioQual = (TextView)l_RetView.findViewById(R.id.barmisc_txtValQualRadio);
		m_TxtMsgLate = (TextView)l_RetView.findViewById(R.id.barmisc_txtValMsgLate);
		m_TxtCalcAmb = (TextView)l_RetView.findViewById(R.id.barmisc_txtValCalcAmb);
		m_TxtQuality = (TextView)l_RetView.findViewById(R.id.barmisc_txtValQuality);
		m_BtnReset  = (Button)l_RetView.findViewById(R.id.barmisc_btnReset);

		m_BtnReset.setOnClickListener(OnResetClickListener);

		return l_RetView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Only delegates to the base class; none of this page's fields are saved, because every
		// value is rebuilt on the next update.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void updateDlgData(long a_pGpsData)
	{
		// The base class update runs first, and only then is the inherited m_bFragPaused flag
		// checked. A handle of 0 is treated like a pause, so no native getter is called with it.
		super.updateDlgData(a_pGpsData);
		if(m_bFragPaused || (a_pGpsData == 0))
		{
			m_TxtDateUTC.setText("");
			m_TxtTimeUTC.setText("");
			m_TxtTotalSats.setText("");
			m_TxtUsedSats.setText("");
			m_TxtRadioQual.setText("");
			m_TxtMsgLate.setText("");
			m_TxtCalcAmb.setText("");
			m_TxtQuality.setText("");
			return;
		}
		long l_nTod = NativeLibGmw3dtsa.ISatAllGpsData_GetTod(a_pGpsData);
		// A zero or negative time of day leaves the date and time views holding their previous
		// text rather than clearing them.
		if(l_nTod > 0)
		{
			// The time of day is split as milliseconds since midnight. For example, 45296000 gives
			// 754 whole minutes, hour 12, minute 34 and 45296 - 45240 = 56 seconds, which prints
			// as "12:34:56".
			int l_nDMin = (int)l_nTod/60000;
			int l_nHour = l_nDMin/60;
			int l_nHMin = l_nDMin - (l_nHour*60);
			int l_nMSec = ((int)(l_nTod/1000)) - (l_nDMin*60);
			short l_nGpsDay = NativeLibGmw3dtsa.ISatAllGpsData_GetDay(a_pGpsData);
			short l_nGpsMonth = NativeLibGmw3dtsa.ISatAllGpsData_GetMonth(a_pGpsData);
			short l_nGpsYear = NativeLibGmw3dtsa.ISatAllGpsData_GetYear(a_pGpsData);
			// Locale.US keeps digits and separators fixed regardless of device locale; the date
			// prints day/month/year, for example "05/03/2021".
			String l_sDate = String.format(Locale.US,"%02d/%02d/%04d",l_nGpsDay,l_nGpsMonth,l_nGpsYear);
			String l_sTime = String.format(Locale.US,"%02d:%02d:%02d",l_nHour,l_nHMin,l_nMSec);
			m_TxtTimeUTC.setText(l_sTime);
			m_TxtDateUTC.setText(l_sDate);
		}
		short l_nGpsCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGpsCount(a_pGpsData);
		short l_nGloCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGloCount(a_pGpsData);
		short l_nGalCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGalCount(a_pGpsData);
		short l_nBeiCount = NativeLibGmw3dtsa.ISatAllGpsData_GetBeiCount(a_pGpsData);
		short l_nQzsCount = NativeLibGmw3dtsa.ISatAllGpsData_GetQzsCount(a_pGpsData);
		// The total is the sum of the five per-constellation counts. For example, 8 + 6 + 4 + 3 +
		// 1 prints as "22".
		String l_sNumSat = String.format(Locale.US, "%d", l_nGpsCount+l_nGloCount+l_nGalCount+l_nBeiCount+l_nQzsCount);
		m_TxtTotalSats.setText(l_sNumSat);

		// When coordinates are invalid, the used-satellite, radio, message, fix-progress and
		// quality views keep their last text.
		if(NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(a_pGpsData))
		{
			short l_nNumSatGpsUse = (short)NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(a_pGpsData);
			short l_nNumSatGloUse = (short)NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(a_pGpsData);
			short l_nNumSatGalUse = (short)NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed(a_pGpsData);
			short l_nNumSatBeiUse = (short)NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed(a_pGpsData);
			short l_nNumSatQzsUse = (short)NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed(a_pGpsData);
			String l_sSatUsed = String.format(Locale.US, "%d", l_nNumSatGpsUse+l_nNumSatGloUse+l_nNumSatGalUse+l_nNumSatBeiUse+l_nNumSatQzsUse);
			int l_nQualitaRS = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(a_pGpsData);
			char l_cTipoMsgRS = NativeLibGmw3dtsa.ISatAllGpsData_GetTipoMessRS(a_pGpsData);
			char l_cIDPortaRS = NativeLibGmw3dtsa.ISatAllGpsData_GetIdPortaRS(a_pGpsData);
			// %% prints a literal percent sign. For example, quality 85 with chars 'A' and '1'
			// gives "85 % - (A in 1)".
			String l_sQualityRadio = String.format(Locale.US, "%d %% - (%c in %c)", l_nQualitaRS, l_cTipoMsgRS, l_cIDPortaRS);
			int l_nTimeRS = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(a_pGpsData);
			int l_nNuMsgErrRS = NativeLibGmw3dtsa.ISatAllGpsData_GetNuMessErrRS(a_pGpsData);
			int l_nNuMsgOKRS = NativeLibGmw3dtsa.ISatAllGpsData_GetNuMessOkRS(a_pGpsData);
			// A negative time is shown as 999. For example, -1 with 2 errors and 40 good messages
			// prints "999 - (2 / 40)".
			if(l_nTimeRS < 0)
			{
				l_nTimeRS = 999;
			}
			String l_sTimeMsg = String.format(Locale.US, "%d - (%d / %d)", l_nTimeRS, l_nNuMsgErrRS, l_nNuMsgOKRS );

			int l_nSoluz = NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(a_pGpsData);
			String l_sQuality;
			// Solution codes 0 to 5 map to their own string resources, and any other value falls
			// to the Undef string.
			switch(l_nSoluz)
			{
			case 0: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_NoSol); break;
			case 1: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Auto); break;
			case 2: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Code); break;
			case 3: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Float); break;
			case 4: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Fixed); break;
			case 5: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_HP); break;
			default: l_sQuality = getResources().getString(R.string.GPSTbarPosit_QualPD_Undef); break;
			}
				
			short l_nFixProg = NativeLibGmw3dtsa.ISatAllGpsData_GetFixProg(a_pGpsData);
			// The fix progress is shown as a plain number followed by a percent sign. For example,
			// 75 becomes "75%".
			String l_sFixProg = String.valueOf(l_nFixProg);
			l_sFixProg = l_sFixProg.concat("%");

			m_TxtUsedSats.setText(l_sSatUsed);
			m_TxtRadioQual.setText(l_sQualityRadio);
			m_TxtMsgLate.setText(l_sTimeMsg);
			m_TxtCalcAmb.setText(l_sFixProg);
			m_TxtQuality.setText(l_sQuality);
		}

	}//updateDlgData




}
