/*
 * Shows a GPS status panel with date, time, satellite counts, radio-link quality, message latency,
 * ambiguity progress and solution type, all read from a native satellite-data handle. onCreateView
 * inflates the layout and binds the views that ensureToolbarData later fills. Updates that arrive
 * before those views exist are dropped by the null check on dateView. Each update first runs the
 * base class handling, then either fills the views from the handle or, when paused or given a zero
 * handle, blanks them. The reset button sends an RTK reset request to the native GPS tools object
 * through a throttled click listener.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class GpsMiscFragment extends GpsToolbarFragment {
	
	/**
	 * Views bound in onCreateView; they stay null until then, which ensureToolbarData detects
	 * through dateView.
	 */
	protected TextView dateView;
	protected TextView timeView;
	protected TextView totalSatsView;
	protected TextView usedSatsView;
	protected TextView radioQualityView;
	protected TextView msgLateView;
	protected GStaticDouble ambiguityView;
	protected TextView solutionView;
	protected Button resetButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        // Without a parent container there is nowhere to attach the panel, so no view is created
        // and every view field stays null.
        if (container == null)
        {
            return null;
        }

        View result = 
			inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_misc, container, false);		
        dateView = (TextView) result.findViewById(R.id.barmisc_txtValDate);
        timeView = (TextView) result.findViewById(R.id.barmisc_txtValTime);
        totalSatsView = (TextView) result.findViewById(R.id.barmisc_txtValTotSats);
        usedSatsView = (TextView) result.findViewById(R.id.barmisc_txtValUsedSats);
        radioQualityView = (TextView) result.findViewById(R.id.barmisc_txtValQualRadio);
        msgLateView = (TextView) result.findViewById(R.id.barmisc_txtValMsgLate);
        ambiguityView = (GStaticDouble) result.findViewById(R.id.barmisc_txtValCalcAmb);
        solutionView = (TextView) result.findViewById(R.id.barmisc_txtValQuality);
        resetButton = (Button) result.findViewById(R.id.barmisc_btnReset);
        // The listener is a field initialised with the instance, so it already exists when this
        // line runs.
        resetButton.setOnClickListener(this.resetListener);
        
		return result;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
    }
	
	@Override
	public void ensureToolbarData(long pSatellitesData) 
	{
		// The base class handling runs on every call, even before this panel has any views.
		super.ensureToolbarData(pSatellitesData);

		// Without bound views there is nothing to show.
		if (dateView == null)
		{
			return;
		}

		// A zero handle means there is nothing to read, so the panel is blanked just as when
		// paused.
		if (!paused && pSatellitesData != 0) 	
		{
			long aSystemTime = NativeLibGmw3dtsa.ISatAllGpsData_GetTod(pSatellitesData);
			// Date and time are only refreshed for a positive time of day; otherwise both keep
			// their previous text.
			if (aSystemTime > 0)
			{
				int nHour, nMinute, nSecond;
				
				// The time of day is in milliseconds. For 45,296,000 this gives 754 minutes, so
				// hour 12 and minute 34, and seconds 45,296 − 754 × 60 = 56, shown as 12:34:56.
				nMinute = (int) aSystemTime / 60000;	
				nHour = nMinute / 60;
				nMinute -= nHour * 60;
				nSecond = (int) (aSystemTime / 1000) - (nMinute + nHour * 60) * 60;
	
				// Make a nice formatted date display
				String strDate = String.format(Locale.US, "%02d/%02d/%04d"
						, NativeLibGmw3dtsa.ISatAllGpsData_GetDay(pSatellitesData)
						, NativeLibGmw3dtsa.ISatAllGpsData_GetMonth(pSatellitesData)
						, NativeLibGmw3dtsa.ISatAllGpsData_GetYear(pSatellitesData));

				// Make a nice formatted time display
				String strTime = String.format(Locale.US, "%02d:%02d:%02d"
						, nHour
						, nMinute
						, nSecond);

				timeView.setText(strTime);
				dateView.setText(strDate);
			}
			
			short aGpsCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGpsCount(pSatellitesData);
			short aGloCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGloCount(pSatellitesData);
			short aGalCount = NativeLibGmw3dtsa.ISatAllGpsData_GetGalCount(pSatellitesData);
			short aBeiCount = NativeLibGmw3dtsa.ISatAllGpsData_GetBeiCount(pSatellitesData);
			short aQzsCount = NativeLibGmw3dtsa.ISatAllGpsData_GetQzsCount(pSatellitesData);
			
			// The total is the sum of the five per-constellation counts read above; SBAS has no
			// count here.
			String pszTotalSats = String.format(Locale.US, "%d", aGpsCount + aGloCount + aGalCount + aBeiCount + aQzsCount);
			totalSatsView.setText(pszTotalSats);

			// Used satellites, radio, latency, ambiguity and solution are only updated while the
			// coordinate is valid; otherwise those views keep their last text.
			if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(pSatellitesData)) {
				String pszUsedSats = "";
				short aGpsUsed = (short) NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(pSatellitesData);
				short aGloUsed = (short) NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(pSatellitesData);
				short aGalUsed = (short) NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed(pSatellitesData);
				short aBeiUsed = (short) NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed(pSatellitesData);
				short aQzsUsed = (short) NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed(pSatellitesData);
						
				pszUsedSats = String.format(Locale.US, "%d", aGpsUsed + aGloUsed + aGalUsed + aBeiUsed + aQzsUsed);
	
				int nQuality = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(pSatellitesData);
				char nMessType = NativeLibGmw3dtsa.ISatAllGpsData_GetTipoMessRS(pSatellitesData);
				char nPort = NativeLibGmw3dtsa.ISatAllGpsData_GetIdPortaRS(pSatellitesData);
						
				// Produces text like "85 % - (A in B)": the quality percent, then the message type
				// and port characters. %% prints a literal percent sign.
				String pszRadioQuality = String.format(Locale.US, "%d %% - (%c in %c)", nQuality, nMessType, nPort);
						
				int nMessLate = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(pSatellitesData);
				int nNuMessError = NativeLibGmw3dtsa.ISatAllGpsData_GetNuMessErrRS(pSatellitesData);
				int nNuMessOk = NativeLibGmw3dtsa.ISatAllGpsData_GetNuMessOkRS(pSatellitesData);
					
				// A negative latency is shown as 999 instead of a negative number.
				if (nMessLate < 0) {
					nMessLate = 999;
				}
					
				String pszMessLate = String.format(Locale.US, "%d - (%d / %d)", nMessLate, nNuMessError, nNuMessOk);
						
				double nCalcAmb = NativeLibGmw3dtsa.ISatAllGpsData_GetFixProg(pSatellitesData);
						
				String strSolution = "";
				int aFixGsn = NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(pSatellitesData);
						
				// Codes 0 to 5 map to the NoSol, Auto, Code, Float, Fixed and HP strings, and any
				// other code shows the Undef string.
				switch (aFixGsn) {
				case 0: 
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_NoSol); 
					break;
				case 1:  
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_Auto);
					break;
				case 2:  
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_Code);
					break;
				case 3:  
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_Float);
					break;
				case 4: 
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_Fixed);
					break;
				case 5: 
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_HP);
					break;
				default: 
					strSolution = getResources().getString(R.string.GPSTbarPosit_QualPD_Undef);
				}
				
						
				usedSatsView.setText(pszUsedSats);
				radioQualityView.setText(pszRadioQuality);
				msgLateView.setText(pszMessLate);
				ambiguityView.setValue(nCalcAmb);
				solutionView.setText(strSolution);
			}
		}
		else {
			dateView.setText("");
			timeView.setText("");
			totalSatsView.setText("");
			usedSatsView.setText("");
			radioQualityView.setText("");
			msgLateView.setText("");
			// The ambiguity label takes a double, so it gets the fixed 1.7E200 value rather than
			// an empty string.
			ambiguityView.setValue(1.7E200);
			solutionView.setText("");
		}
	}
	
	/**
	 * The click is handled in onThrottledClick, which passes true as the reset flag to the tools
	 * object returned by GetStrumentiGps.
	 */
	ThrottledClickListener resetListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View sender) {
        	NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(NativeLibGmw8flce.GetStrumentiGps(), true);
        }
    };
}
