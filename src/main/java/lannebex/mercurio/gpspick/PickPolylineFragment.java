/*
 * Shows where the measured pick lies relative to a polyline: distances to the polyline or segment
 * ends, distance to the line or pick, one chosen height value, the height difference and a slope.
 * onCreateView binds the widgets and resets the four spinners. Each updateDlgData reads every
 * value from the native calculation handle returned by m_MainDlg.getMeasuredPoint(), and the
 * spinner positions decide which value each label shows. The ratio button opens JDlgRappPend for
 * the entity's pick options. When that dialog returns RESULT_OK, updateRappButton re-reads the
 * numerator and denominator into the button text.
 */
package lannebex.mercurio.gpspick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.JDlgRappPend;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

public class PickPolylineFragment extends JGpsPickPageBase 
{		
	private TextView distIniView;
	private TextView distFinView;
	private GStaticDist distPtView;
	private GStaticQuote quoteView;
	private GStaticQuote diffQuoteView;
	private GStaticMultiType slopeView;	
	private Spinner distSpinner;
	private Spinner distPtSpinner;
	private Spinner quotaSpinner;
	private Spinner pendSpinner; 
	private Button rappButton;
	
	@Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
		
		// The base view returned by super is discarded; this page returns its own inflated layout.
		super.onCreateView(inflater, container, savedInstanceState);		
				
		View rootView = inflater.inflate(
				R.layout.lgp_fragment_mercurio_pickpagepolyline, container, false);		
		
		distIniView = (TextView)rootView.findViewById(R.id.pickpolyline_txtDistIni);		
		distFinView = (TextView)rootView.findViewById(R.id.pickpolyline_txtDistFin);		
		distPtView = (GStaticDist)rootView.findViewById(R.id.pickpolyline_txtDistPt);
		quoteView = (GStaticQuote)rootView.findViewById(R.id.pickpolyline_txtQuote);
		diffQuoteView = (GStaticQuote)rootView.findViewById(R.id.pickpolyline_txtDiffQuote);
		slopeView = (GStaticMultiType)rootView.findViewById(R.id.pickpolyline_txtSlope);
		distSpinner = (Spinner)rootView.findViewById(R.id.pickpolyline_spnDist);
		distPtSpinner = (Spinner)rootView.findViewById(R.id.pickpolyline_spnDistPt);
		quotaSpinner = (Spinner)rootView.findViewById(R.id.pickpolyline_spnQuota);
		pendSpinner = (Spinner)rootView.findViewById(R.id.pickpolyline_spnPend);
		rappButton = (Button)rootView.findViewById(R.id.pickpolyline_btnRapp); 
				
		// Each new view starts on the first entry of every spinner, so the first refresh shows
		// polyline distances, distance to the line, the pick height and the Z/O slope.
		distSpinner.setSelection(0);
		distPtSpinner.setSelection(0);
		quotaSpinner.setSelection(0);
		pendSpinner.setSelection(0);
		// The listener is attached before updateRappButton runs, so the initial visibility comes
		// from the current selection (position 0, hidden) and later user changes toggle it.
		quotaSpinner.setOnItemSelectedListener(quotaSelectedListener);
        rappButton.setOnClickListener(rappClickListener);
        updateRappButton();
        return rootView;
	}
	
	@Override
	public void updateDlgData()
	{
		// A paused page skips the whole refresh, including super.updateDlgData.
		if(m_bFragPaused) return;
		
		// Every value is fetched here, whichever spinner entries are currently selected; the
		// switches below only choose among them.
		long pCalcLinePicc = m_MainDlg.getMeasuredPoint();
		double dDistIniPoly = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pCalcLinePicc);
		double dDistFinPoly = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyFin(pCalcLinePicc);
		double dDistIniSeg = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(pCalcLinePicc);
		double dDistFinSeg = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(pCalcLinePicc);
		double dDistCalcToLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(pCalcLinePicc);
		double dDistCalcToPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(pCalcLinePicc);
		double dDiffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(pCalcLinePicc);
		double dQuotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(pCalcLinePicc);
		double dSlopeZslashO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(pCalcLinePicc);
		double dSlopeOslashZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(pCalcLinePicc);
		// The boolean picks between the two variants behind quota spinner positions 4 (true) and 5
		// (false).
		double dQuotaRappZoomed = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePicc, true);
		double dQuotaRappActive = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePicc, false);
		
		double dQuotaPicchett = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(m_MainDlg.getAcquisition());					
		// The surface point is the selected-point entry at the index taken from the pick options;
		// a zero handle means no such point, and the height stays at the undefined marker.
		long pQuoteSurface = 
				NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(m_MainDlg.getSelectedPoints(), 
						NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(m_MainDlg.getPicchettOptions()));
		// 1.7e200 marks an undefined value
		double dQuotaSurface = 1.7e200;
		if(pQuoteSurface!=0)		
			dQuotaSurface = NativeLibGmw2dtgn.Egn_GetCoordZ(pQuoteSurface);
		double dDiffActiveSurface = 1.7e200;				
		// Without a usable surface height the difference also stays undefined; otherwise, for
		// example, surface 105.2 and pick 100.0 give 5.2.
		if(!NativeLibMercurio.isAboveLimit(dQuotaSurface))
			dDiffActiveSurface = dQuotaSurface - dQuotaPicchett;						
		
		// fewer decimals for long distances
		int numCharIni = 3;
		// The count is derived from the segment distances but is passed to whichever pair the
		// distance spinner shows, e.g. a segment start 120.5 away gives 2 instead of 3.
		if (dDistIniSeg > 99.9)
			numCharIni = 2;
		int numCharFin = 3;
		if (dDistFinSeg > 99.9)
			numCharFin = 2;		
		
		int idDistSpinner = distSpinner.getSelectedItemPosition();				
		int idDistPtSpinner = distPtSpinner.getSelectedItemPosition();
		int idQuotaSpinner = quotaSpinner.getSelectedItemPosition();
		int idPendSpinner = pendSpinner.getSelectedItemPosition();
		
    	// Position 0 shows polyline start/end distances and position 1 the current segment's. Any
    	// other position leaves the labels' previous text.
    	switch(idDistSpinner) {
	    	default:
	        break;
	    	case 0:			
	    		String sDistIni = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistIniPoly,
	    				NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
	    				NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
	    				numCharIni, true, 6);
	    		distIniView.setText(sDistIni);
	    		String sDistFin = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistFinPoly,
	    				NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
	    				NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
	    				numCharFin, true, 6);
	    		distFinView.setText(sDistFin);	    		
	    		break;
	    	case 1:
	    		String sDistSegIni = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistIniSeg,
	    				NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
	    				NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
	    				numCharIni, true, 6);
	    		distIniView.setText(sDistSegIni);
	    		String sDistSegFin = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistFinSeg,
	    				NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
	    				NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
	    				numCharFin, true, 6);
	    		distFinView.setText(sDistSegFin);
	    		break;
    	}    	 	    	    
	    	
    	// Position 0 shows the distance to the line and position 1 the distance to the pick.
    	switch(idDistPtSpinner) {
    		default:    			
    			break;
    		case 0:
    			distPtView.setValue(dDistCalcToLine);
    			break;
    		case 1:
    			distPtView.setValue(dDistCalcToPick);
    			break;    		
    	}	    		
    	
    	// Positions: 0 pick height, 1 surface height, 2 fixed height delta, 3 surface minus pick,
    	// 4 zoomed slope-derived difference, 5 active slope-derived difference.
    	switch(idQuotaSpinner) {
    		default:    			
    			break;
    		case 0:
    			quoteView.setValue(dQuotaPicchett);
    			break;
    		case 1:
    			quoteView.setValue(dQuotaSurface);
    			break;    		
    		case 2:
    			quoteView.setValue(dQuotaFix);
    			break;
    		case 3:
    			quoteView.setValue(dDiffActiveSurface);
    			break;
    		case 4:
    			quoteView.setValue(dQuotaRappZoomed);
    			break;
    		case 5:
    			quoteView.setValue(dQuotaRappActive);
    			break;
    	}	    	    			

    	// The height difference is shown whatever the spinners select.
    	diffQuoteView.setValue(dDiffQuota);	    		 
    	
    	switch(idPendSpinner) {
    		default:    			
    			break;
    		case 0:
	    			// The static type is set before the value so the same label formats a plain
	    			// number for Z/O and a rotation angle for O/Z.
	    			slopeView.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
	    			slopeView.setValue(dSlopeZslashO);
	    		break;
    		case 1:
	    			slopeView.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
		    		slopeView.setValue(dSlopeOslashZ);    		
	    		break;
    	}
    		
    	// The base update runs after all labels of this page are filled.
    	super.updateDlgData();
	}
	
	/**
	 * Launches the slope-ratio dialog with the entity's pick-options handle under "pOpzPolyLine"
	 * and iTypePend 0; the result comes back through onActivityResult with requestCode.
	 */
	ThrottledClickListener rappClickListener = new ThrottledClickListener(){						

		@Override
		public void onThrottledClick(View v) {

			Intent intent = new Intent(m_MainDlg, JDlgRappPend.class);
			
			long pCalcLinePicc = m_MainDlg.getMeasuredPoint();
			long pOpzPicchEntity = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(pCalcLinePicc);
			
			intent.putExtra("pOpzPolyLine", pOpzPicchEntity);
			intent.putExtra("iTypePend", 0);
			startActivityForResult(intent, requestCode);			
		}

	};
	
   /**
    * onActivityResult matches returned codes against this value to recognise the ratio dialog.
    */
   private int requestCode = 0;

	
	AdapterView.OnItemSelectedListener quotaSelectedListener = new AdapterView.OnItemSelectedListener () {
		@Override
		public void onItemSelected(AdapterView<?> parentView, 
				View selectedItemView, int position, long id) {
			// The button is shown only for quota position 4; INVISIBLE keeps its layout space so
			// the row does not shift.
			rappButton.setVisibility(position == 4 ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
			// Do nothing
		}		
    };
    
    public void updateRappButton() {
		
    	// Reads the current ratio from the entity options, so it reflects changes made in the
    	// dialog. Locale.US keeps a dot as separator: numerator 2.5 and denominator 3 become
    	// "2.5/3.0".
    	long pOpzPicchEntity = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(m_MainDlg.getMeasuredPoint());
    	double dNumer = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(pOpzPicchEntity);
    	double dDenomin = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(pOpzPicchEntity);
    	String btnText = String.format(Locale.US, "%.1f/%.1f", dNumer, dDenomin);    	   
    	rappButton.setText(btnText);
    	
    	int quotaSpinnerPosition = quotaSpinner.getSelectedItemPosition();
		rappButton.setVisibility(quotaSpinnerPosition == 4 ? View.VISIBLE : View.INVISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	
    	// A cancelled ratio dialog leaves the button unchanged; other request codes are passed to
    	// the base class.
    	if (requestCode == this.requestCode) {
    		if (resultCode == Activity.RESULT_OK) {
    			updateRappButton();
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
}//end class
