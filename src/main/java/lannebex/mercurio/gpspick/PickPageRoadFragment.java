/*
 * Android fragment that shows a measured point's distances, elevations and slope against a
 * profile, refreshed each time updateDlgData runs. onCreateView must run first, because it binds
 * the labels and three spinners that updateDlgData reads. Each update takes the measured-point
 * handle from the main dialog, reads all values from native calls, and uses each spinner's
 * position to choose which distance, elevation or slope form fills the shared label. When the
 * fragment is paused, nothing is done; when the handle is zero, the labels keep their last text
 * and only the base update runs.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Fragment della pagina di rilievo rapido delle strade: mostra distanze, quote e pendenze
 * del punto rilevato rispetto al profilo.
 */
public class PickPageRoadFragment extends JGpsPickPageBase {

	/**
	 * A plain TextView, because its text is formatted here with a format index chosen per value;
	 * the other labels format the value passed to setValue themselves.
	 */
	private TextView distText;
	private GStaticDist distSquareText;
	private GStaticQuote quoteText;
	private GStaticQuote diffQuoteText;
	private GStaticMultiType slopeText;
	
	private Spinner distSpinner;
	private Spinner quotaSpinner;
	private Spinner pendSpinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageroad, container, false);

		distText = (TextView) view.findViewById(R.id.pickroad_txtDist);
		distSquareText = (GStaticDist) view.findViewById(R.id.pickroad_txtDistSquadro);
		quoteText = (GStaticQuote) view.findViewById(R.id.pickroad_txtQuote);
		diffQuoteText = (GStaticQuote) view.findViewById(R.id.pickroad_txtDiffQuote);
		slopeText = (GStaticMultiType) view.findViewById(R.id.pickroad_txtSlope);

		distSpinner = (Spinner) view.findViewById(R.id.pickroad_spnDist);
		quotaSpinner = (Spinner) view.findViewById(R.id.pickroad_spnQuota);
		pendSpinner = (Spinner) view.findViewById(R.id.pickroad_spnPend);

		// Position 0 in each spinner selects the progressive distance, the measured elevation and
		// the slope as a ratio, so the first update shows these.
		distSpinner.setSelection(0);
		quotaSpinner.setSelection(0);
		pendSpinner.setSelection(0);
		
		return view;
	}

	@Override
	public void updateDlgData() {

		// Schermata non abilitata
		if (m_bFragPaused)
			return;

		// A zero handle means there is no measured point, so the whole block is skipped and the
		// labels keep their previous values.
		long pMobjEgnPiccPrflBase = m_MainDlg.getMeasuredPoint();

		// controllo su pMobjEgnPiccPrflBase
		if (pMobjEgnPiccPrflBase != 0) {
			
			double distProgres = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgres(pMobjEgnPiccPrflBase); 	// distanza progressiva
			double distProgrPt = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetProgrPtPicc(pMobjEgnPiccPrflBase);	// progressiva del punto rilevato
			double distDifPrgt = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgresDf(pMobjEgnPiccPrflBase); 	// distanza progressiva differenziale
			double distSquadro = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistDaPrfl(pMobjEgnPiccPrflBase);		// distanza dal profilo
					
			double quotaProgr = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetQuotAtProgr(pMobjEgnPiccPrflBase);	// quota alla progressiva
			double diffQuota  = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDiffQuotaPrgt(pMobjEgnPiccPrflBase);
			
			double pendOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(pMobjEgnPiccPrflBase);		// pendenza in gradi				
			double pendZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(pMobjEgnPiccPrflBase);		// pendenza in rapporto		
			
			// quota del punto rilevato
			double quotaPoint = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(m_MainDlg.getAcquisition());

			// quota del punto di riferimento selezionato (1.7E200 = valore non definito)
			long pobjEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt( m_MainDlg.getSelectedPoints(), NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(m_MainDlg.getPicchettOptions())); 			
			// This falls back to the undefined marker when no reference point exists at the index
			// read from the picchett options. The difference below is computed only when
			// isAboveLimit returns false for zRiferim; otherwise the marker is passed on
			// unchanged.
			double zRiferim;
			if (pobjEgnSel == 0)
				zRiferim = 1.7E200;
			else
				zRiferim = NativeLibGmw2dtgn.Egn_GetCoordZ(pobjEgnSel);
			// differenza tra la quota di riferimento e la quota rilevata
			double quotaDaPicchett = !NativeLibMercurio.isAboveLimit(zRiferim) ?  zRiferim - quotaPoint : 1.7E200;
			
			// decimali da visualizzare in base alla distanza
			int idxLongFmtToDisp = 3;
			// Index 3 is used up to 99.9 and 2 above it, and the limit of 6 characters is passed
			// together with it. For example, 120.5 gets 2 and 45.2 gets 3. The test is signed, so
			// a negative value such as -250 still gets 3.
			if (distProgres > 99.9)
				idxLongFmtToDisp = 2;
			// Each distance gets its own index, so a large progressive value and a small
			// differential value can show different precision in the same session.
			int idxLongFmtToDispProg = 3;
			if (distProgrPt > 99.9)
				idxLongFmtToDispProg = 2;
			int idxLongFmtToDispDiff = 3;
			if (distDifPrgt > 99.9)
				idxLongFmtToDispDiff = 2;
			
			// Positions are read on every update, with no spinner listener, so a new selection
			// appears only at the next updateDlgData call.
			int selPosDist = distSpinner.getSelectedItemPosition();
			int selPosQuot = quotaSpinner.getSelectedItemPosition();
			int selPosSlope = pendSpinner.getSelectedItemPosition();	
		
			// tipo di distanza: 0 progressiva, 1 progressiva del punto rilevato, 2 differenziale
			switch (selPosDist) {
			case 0:								
				distText.setText( NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distProgres, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, idxLongFmtToDisp, true, 6));					 			
				break;
			case 1:
				distText.setText( NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distProgrPt, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, idxLongFmtToDispProg, true,	6));				 			
				break;
			case 2:
				distText.setText( NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distDifPrgt, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, idxLongFmtToDispDiff, true,	6));					
				break;
			// Any other position, such as Spinner.INVALID_POSITION (-1) when nothing is selected,
			// leaves the label's previous text in place.
			default:
				break;
			}
			// The distance from the profile and the elevation difference below do not depend on
			// any spinner and are set on every update.
			this.distSquareText.setValue(distSquadro);
				
			// tipo di quota: 0 quota rilevata, 1 quota di riferimento, 2 quota alla progressiva, 3 differenza dalla quota di riferimento
			switch (selPosQuot) {
			case 0:						
				quoteText.setValue(quotaPoint);							
				break;
			case 1:				
				quoteText.setValue(zRiferim);
				break;
			case 2:
				quoteText.setValue(quotaProgr);
				break;
			case 3:
				quoteText.setValue(quotaDaPicchett);
				break;
			default:
				break;
			}
			
			diffQuoteText.setValue(diffQuota);

			// tipo di pendenza: 0 in rapporto, 1 in gradi
			switch (selPosSlope) {
			case 0:
				// Each case sets the label's type together with its matching value: ratio as a
				// plain double, degrees as a rotation angle.
				slopeText.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
				slopeText.setValue(pendZsuO);
				break;
			case 1: 
				slopeText.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
				slopeText.setValue(pendOsuZ);
				break;
			default:
				break;
			}
			

		}
		
		// This is reached both with and without a measured point, but never when the fragment is
		// paused.
		super.updateDlgData();
	}

	
}
