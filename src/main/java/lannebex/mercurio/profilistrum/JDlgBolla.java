/*
 * Shows live instrument tilt as text and as a bubble view. onCreate restores the tilt strings and
 * starts continuous tilt reading on the instruments object. Each processed epoch turns latitude
 * and longitude into tilt X and Y, formats them, redraws the bubble, and reports the status
 * captured before the measurement. OK and Back both stop tilt reading before finishing, with
 * RESULT_OK and RESULT_CANCELED.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/** Tilt setup view. */
public class JDlgBolla extends BaseCommActivity {

	TextView tiltXView;
	TextView tiltYView;
	String tiltXText;
	String tiltYText;
	JViewBolla bollaView;
	Button okButton;

	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			updateTiltText(true);
			setResult(Activity.RESULT_OK);
			
			//Stop get tilt
			long sTop = NativeLibGmw8flce.GetStrumentiTop();
			// Stopped before finish so tilt reading does not keep running after the screen closes.
			NativeLibGmw6cmsa.CEStrumentiTop_DoStopContinuousGetTilt(sTop);

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lps_activity_mercurio_bolla);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Get views
		tiltXView = (TextView)findViewById(R.id.dlgbolla_txtlblTiltXVal);
		tiltYView = (TextView)findViewById(R.id.dlgbolla_txtlblTiltYVal);
		bollaView = (JViewBolla)findViewById(R.id.dlgbolla_ViewBolla);
		okButton = (Button)findViewById(R.id.dlgbolla_btnOk);

		//Setup
		okButton.setOnClickListener(okListener);
		
		//Initialize
		if(savedInstanceState != null){
			tiltXText = savedInstanceState.getString("sBollaTiltX");
			tiltYText = savedInstanceState.getString("sBollaTiltY");
		} else {
			// Fresh start shows empty labels until the first epoch arrives.
			tiltXText = new String("");
			tiltYText = new String("");
		}
		
		//Start get tilt
		long sTop = NativeLibGmw8flce.GetStrumentiTop();
		NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousGetTilt(sTop);
		
		//Update GUI
		updateTiltText(false);
	}

	/**
	 * Copies the stored strings into the two labels only when the argument is false; true leaves
	 * labels and strings unchanged.
	 */
	private void updateTiltText(boolean bToWrap) {
		
		if(!bToWrap) {
			tiltXView.setText(tiltXText);
			tiltYView.setText(tiltYText);
		}
	}
	
	@Override
	public void onEpochProcessed() {
		
		super.onEpochProcessed();
		
		long sTop = NativeLibGmw8flce.GetStrumentiTop();
 		
		//Update status
		int statusBeforeMeas = 0;
		// flags 0 is a good reading and keeps its status; flags 2, 6, 7 or 8 reset the measure;
		// any other flag does neither, and the status passed on stays 0.
		boolean bMeasOK = (m_oEpochData.flags == 0);
		if(bMeasOK) {
			
			statusBeforeMeas = m_oEpochData.status;
		}
		else if( m_oEpochData.flags == 2 || 
	    		 m_oEpochData.flags == 6 || 
	    		 m_oEpochData.flags == 8 ||
	    		 m_oEpochData.flags == 7 ) {
	    	
	    	resetMeasure();
		}

		//Update tilt value: the reading's latitude and longitude carry the tilt X and Y
		double dTiltX = m_oEpochData.latitude;
		double dTiltY = m_oEpochData.longitude;

		// A value must pass isWithinLimit and have magnitude below 1: for example 0.25 is
		// formatted as an angle, while 1.0 or -1.2 shows "****".
		if( NativeLibMercurio.isWithinLimit(dTiltX) && Math.abs(dTiltX) < 1.0 ) { // Only between -1 and 1
			
			tiltXText = NativeLibGdk0lang.MeasUnitUtils_RotAngleToString(dTiltX, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
			
		}
		else{
			tiltXText = new String("****");
		}
		if( NativeLibMercurio.isWithinLimit(dTiltY) && Math.abs(dTiltY) < 1.0 ) { // Only between -1 and 1
			
			tiltYText = NativeLibGdk0lang.MeasUnitUtils_RotAngleToString(dTiltY, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);

		}
		else{
			tiltYText = new String("****");
		}
		
		updateTiltText(false);
		
		//Update tilt visualization
		boolean fixed = (m_oEpochData.flags == 2);
		bollaView.setTilt(dTiltX, dTiltY, fixed);
		
		NativeLibGmw6cmsa.CEStrumentiTop_DoCheckStatusAfterMeas(sTop, statusBeforeMeas);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveMyInst)	{
		
        // Strings are put after super so they are in the bundle onCreate reads back.
        super.onSaveInstanceState(saveMyInst);
        
        updateTiltText(true);
        
        //Store tilt text
        saveMyInst.putString("sBollaTiltX", tiltXText);
        saveMyInst.putString("sBollaTiltY", tiltYText);         
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED);
			
			//Stop get tilt
			long sTop = NativeLibGmw8flce.GetStrumentiTop();
			NativeLibGmw6cmsa.CEStrumentiTop_DoStopContinuousGetTilt(sTop);

			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back has already been handled here, so the superclass is not called for it.
		return false;
	}
}
