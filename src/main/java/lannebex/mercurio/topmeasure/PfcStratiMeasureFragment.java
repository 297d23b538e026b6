/*
 * Runs one measuring page of a sheet. It triggers the instrument's collimate and distance
 * commands, shows the angles, distance and derived coordinates, and on OK writes the measured
 * values into a native record. loadEgn prepares each measurement: it clears the display, stores
 * the record handle in egnHandle and loads the name, description and prism height from the indexed
 * item. The hosting activity, cast to JDlgPFCStrati_SheetBase, holds the samples; refreshFromSheet
 * reads them and, when they are valid, derives coordinates either through a temporary native point
 * at the current station or by plain trigonometry. OK and Cancel set saved or cancelled and clear
 * egnHandle; isSaved and isCancelled report these flags.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PfcStratiMeasureFragment  extends MeasureSheetBaseFragment {
	
    /**
     * Set only by okHandler after the values are written, and cleared by loadEgn.
     */
    public boolean saved;
    public boolean cancelled;
    /**
     * The record that okHandler writes into. A value of 0 means no measurement is open, and OK
     * then fails with the error sound.
     */
    protected long egnHandle;
    /**
     * Prism height of the loaded item: 0 when the item is missing or is not a point.
     * refreshFromSheet passes it to the coordinate calculation.
     */
    protected double altPrisma;    
    
    protected GEditTxt nameEdit;
    protected GEditDist altPrismEdit;     
    protected JAutoFromFileDescrEditTextView descEdit;
    protected GStaticTSAngle angOrientField;
    protected TextView coord1Label;
    protected GStaticCoord1 coord1Field;
    protected GStaticTSAngle angVField;
    protected TextView coord2Label;
    protected GStaticCoord2 coord2Field; 
    protected GStaticTSDist distInclField;        
    protected GStaticQuote quoteField;
    protected GStaticTSDist distOField;
    
    protected Button collButton;
    protected Button measButton;
    protected Button cancButton;
    protected Button okButton;
    
    public PfcStratiMeasureFragment() {
    	paused = true;
    	saved = false;
    	cancelled = false;
        egnHandle = 0;
        altPrisma = 0.;
    }    
    
    
    private SoundPlayer soundPlayer = null;
    
    /**
     * The buttons stay disabled while the modal collimate command runs and are re-enabled
     * afterwards.
     */
    ThrottledClickListener collectHandler = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
	        updateButtons(false);
	    	resetFields();
	    	NativeLibGmw6cmsa.CEStrumentiTop_SendModalCollimate(NativeLibGmw8flce.GetStrumentiTop());
	       	updateButtons(true);			
			
		}//	onThrottledClick
	};
	
	/**
	 * Only OK is disabled here, so the stale values cannot be confirmed. refreshFromSheet
	 * re-enables every button once it finds the sheet idle.
	 */
	ThrottledClickListener distHandler = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
	        resetFields();
	        okButton.setEnabled(false);			
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());         
		}//	onThrottledClick
	};

	/**
	 * The buttons stay disabled until loadEgn or refreshFromSheet enables them again.
	 */
	ThrottledClickListener cancelHandler = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			updateButtons(false);
    		cancelled = true;
    		egnHandle  = 0;			
		}//	onThrottledClick
	};	
	
	ThrottledClickListener okHandler = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
	        updateButtons(false);
	        // verifico la validita di tutti i componenti di misura			
			if ( (egnHandle == 0) || !(((JDlgPFCStrati_SheetBase)getActivity()).isDone()) ) {
				updateButtons(true);
			    soundPlayer.playAcqError();
				return;
			}
			// Samples F, E and D are stored as the orientation angle, vertical angle and inclined
			// distance, the same mapping refreshFromSheet uses for display.
			NativeLibGmw9obbp.CMeasData_SetAngO(egnHandle, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleF());
			NativeLibGmw9obbp.CMeasData_SetAngV(egnHandle, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleE());
			NativeLibGmw9obbp.CMeasData_SetDistIncl(egnHandle, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleD());
			
		// Clearing egnHandle makes any later OK fail its check instead of writing into this record
		// again.
		saved = true;
		egnHandle  = 0;			
		}//	onThrottledClick
	};		
   
    
	@Override
    public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {	   
        super.onCreateView(inflater, container, savedInstanceState);        
        
	    View view = inflater.inflate(R.layout.ltm_fragment_mercurio_pfcstratisheet_page5,
	    		container, false);
	    // Keeps the soft keyboard hidden while this page is shown.
	    getActivity().getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );	    
		
        nameEdit = (GEditTxt) view.findViewById(R.id.acqtopopfcstratipg5_edtName);		
        altPrismEdit = (GEditDist) view.findViewById(R.id.acqtopopfcstratipg5_edtAltPri);        
        descEdit = (JAutoFromFileDescrEditTextView) view.findViewById(
    			R.id.acqtopopfcstratipg5_edtDesc);
        angOrientField = (GStaticTSAngle) view.findViewById(R.id.acqtopopfcstratipg5_txtAngO);
        coord1Label = (TextView) view.findViewById(R.id.acqtopopfcstratipg5_lblCoord1);
        coord1Field = (GStaticCoord1) view.findViewById(R.id.acqtopopfcstratipg5_txtCoord1);
        angVField = (GStaticTSAngle) view.findViewById(R.id.acqtopopfcstratipg5_txtAngV);
        coord2Label = (TextView) view.findViewById(R.id.acqtopopfcstratipg5_lblCoord2);
        coord2Field = (GStaticCoord2) view.findViewById(R.id.acqtopopfcstratipg5_txtCoord2);
        distInclField = (GStaticTSDist) view.findViewById(R.id.acqtopopfcstratipg5_txtDistIncl);
        quoteField = (GStaticQuote) view.findViewById(R.id.acqtopopfcstratipg5_txtQuote);
        distOField = (GStaticTSDist) view.findViewById(R.id.acqtopopfcstratipg5_txtDistO);
        
        collButton = (Button) view.findViewById(R.id.acqtopopfcstratipg5_btnColl);
        measButton = (Button) view.findViewById(R.id.acqtopopfcstratipg5_btnMeas);
        cancButton = (Button) view.findViewById(R.id.acqtopopfcstratipg5_btnCanc);
        okButton = (Button) view.findViewById(R.id.acqtopopfcstratipg5_btnOk);
	   // The label text for the two coordinate columns comes from the native unit utilities in
	   // full label mode.
	   coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", 
			   NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
	   coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", 
			   NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));	    
	    
		collButton.setOnClickListener(collectHandler);
		measButton.setOnClickListener(distHandler);
		cancButton.setOnClickListener(cancelHandler);
		okButton.setOnClickListener(okHandler);        
        
		soundPlayer = new SoundPlayer();
		 
	      // All buttons start disabled; loadEgn enables them once a record is open.
	      updateButtons(false);
	    	
	    return view;
	}
	
    @Override
    protected void onFinishing() {
		// soundPlayer is created only in onCreateView, so it can still be null here.
		if (soundPlayer != null) {
			soundPlayer.release();
		}    	
            	
        super.onFinishing();
    }    
    
    @Override
    public void updateButtons(boolean enable) {
      collButton.setEnabled(enable);
      measButton.setEnabled(enable);
   	  cancButton.setEnabled(enable);
   	  okButton.setEnabled(enable);
    }
   
    
    /**
     * Clears the sheet's sampling state and writes 1.7E200 to every displayed value, including
     * both coordinate fields.
     */
    protected void resetFields() {
    	((JDlgPFCStrati_SheetBase)getActivity()).resetState();
        coord1Field.setCoordValues(1.7E200,
        		1.7E200, coord1Field, coord2Field, null);        
        angOrientField.setValue(1.7E200);
        angVField.setValue(1.7E200);
        distInclField.setValue(1.7E200);
        quoteField.setValue(1.7E200);
        distOField.setValue(1.7E200);        
    }    
    
	/**
	 * Returns without touching the buttons while the sheet is not idle; once it is idle, the
	 * method always ends by enabling all buttons.
	 */
	void refreshFromSheet() {
	    	JDlgPFCStrati_SheetBase act = ((JDlgPFCStrati_SheetBase)getActivity());
	    	// carico i valori dal sottodlg
	    	if (!act.isIdle())
                return;
	    	// If the sheet is not done, or any sample fails isWithinLimit, the display is cleared
	    	// instead of showing partial values.
	    	if (!act.isDone()) resetFields();
	    	else {
	    		double rAngO = act.getSampleF();
                double rAngV = act.getSampleE();
	    		double rDist = act.getSampleD();
	    		if ( !NativeLibMercurio.isWithinLimit(rAngO)
	    			 || !NativeLibMercurio.isWithinLimit(rAngV)
	    			 || !NativeLibMercurio.isWithinLimit(rDist)) { 
	    			resetFields();
	    		} else {
	    			distInclField.setValue(rDist);
	    	    	angOrientField.setValue(rAngO);
	    	    	angVField.setValue(rAngV);	    			

	    	    	long hLibCmp = NativeLibGmw8flce.GetLibCmp();
	    	    	// punto valido in questo momento?
	    	    	long hCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(hLibCmp);
	    	    	boolean bEstCurr = NativeLibGmw3dtlc.Sta_EstValidoXY(hCurrSta);
	    	    	// When the current station has valid XY, a temporary point is placed from that
	    	    	// station using the distance, both angles and the prism height. Its absolute
	    	    	// coordinates are then computed, in 3D mode when the file is 3D.
	    	    	if ( bEstCurr ) {
	    	    		// calcolo delle coordinate tramite le classi standard libcmp.
	    	    		// creo un falso EGN Pun
	    	    		long hPun = NativeLibGmw3dtlc.Pun_New(0, false, hCurrSta, 0);
	    	    		NativeLibGmw3dtlc.Pun_SetDtIntAng(hPun, rDist, rAngV, rAngO);
	    	    		NativeLibGmw3dtlc.Pun_SetAltPrisma(hPun, altPrisma);
	    	    		NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(hPun,
	    	    			NativeLibGmw3dtlc.LibCmp_IsFile3D(hLibCmp), hLibCmp);
	    	    		
                        // All of these reads must come before Egn_Delete below, which frees the
                        // temporary point.
                        distOField.setValue(NativeLibGmw3dtlc.Pun_GetDiOr(hPun));
	    	    		
	    	    		coord1Field.setCoordValues(NativeLibGmw3dtlc.Pun_GetCoordX(hPun),
	    	    				NativeLibGmw3dtlc.Pun_GetCoordY(hPun), coord1Field, coord2Field, null);
	                    quoteField.setValue(NativeLibGmw3dtlc.Pun_GetCoordZ(hPun));
	                    
	    	    		// libero il mio EGN temporaneo
	    	    		NativeLibGmw2dtgn.Egn_Delete(hPun);
	    	    	} else { // metodo di default senza nessun vincolo di posizione
	    	    		// angolo verticale da gradi centesimali a radianti
	    	    		double rAngVRad = rAngV * 0.01570796327;
	    	    		// The factor is pi/200. For example, 100 gon gives 1.5708 rad, so a 50 m
	    	    		// distance yields 50 horizontally and a height difference near 0.
	    	    		double rDistXY = Math.sin(rAngVRad) * rDist;
	    	    		double rDeltaQuote = rDist * Math.cos(rAngVRad);
	    	    			
	    	    		double rAngOEst = NativeLibGdk0lang.CalcCoordEst(rDistXY, rAngO);
	    	    		double rAngONord = NativeLibGdk0lang.CalcCoordNord(rDistXY, rAngO);
	    	    			
                        // The sine is negative for vertical angles between 200 and 400 gon. At 300
                        // gon and 50 m, rDistXY is -50: the field shows 50, but the east and north
                        // calculations get the signed value.
                        distOField.setValue(java.lang.Math.abs(rDistXY));
	    	    			
                        coord1Field.setCoordValues(rAngOEst, rAngONord, coord1Field, coord2Field, null);
                        quoteField.setValue(rDeltaQuote);
	    	    	}
	    		}
	    	}
	    	updateButtons(true);
	}
	
    /**
     * Always returns true. Puts the page in a fresh state for the item at index in stratiHandle:
     * flags cleared, buttons enabled, and tempHandle stored as the record that OK writes into.
     */
    protected boolean loadEgn(int index, int mode, int maxData, int maxEgn, long tempHandle) {
        this.resetFields();        
    	updateButtons(true);
        
    	saved = false;
    	cancelled = false;
        egnHandle = tempHandle;       
        // apro l'EGN con cui lavorare
        long hPun = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, index);
        altPrisma = 0.;
        // The prism height is read only from point-type items; any other item, or no item, leaves
        // 0.
        if ( (hPun != 0) && (NativeLibGmw2dtgn.Egn_GetEgnType(hPun) ==
        	NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue )) {
        	altPrisma = NativeLibGmw3dtlc.Pun_GetAltPrisma(hPun);
        }
        altPrismEdit.setValue(altPrisma); 

        // carico eventuali valori se il punto e' da editare
    	if ( hPun != 0 ) {
    		nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(hPun)); 
    	   	descEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(hPun));    		
    	} else {// reset 
    		nameEdit.setText("");	        
	        descEdit.setText("");	        
    	}
    	
		return true;
	}    

	protected boolean isCancelled() {
		return cancelled;
	}

	protected boolean isSaved() {
		return saved;
	}

}
