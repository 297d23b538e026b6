/*
 * Guides the operator toward the stake-out point with colour-coded arrows for the up/down and
 * left/right offsets, the horizontal and vertical distances, and a custom reference view. Two
 * switches, persisted in the ini under "GpsPickRif", choose point or north reference and compass
 * or GPS calculation; getPickMode folds them into one mode. While the compass switch is on, the
 * page registers with the application's OrientationTracker from onResume to onPause.
 * onCompassChanged only stores the angle, and the next updateDlgData rotates the offsets by it in
 * mode 2. Orientation and bubble callbacks are ignored.
 */
package lannebex.mercurio.gpspick;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

public class PickRifeFragment extends JGpsPickPageBase implements BubbleSensorListener
{
	private TextView upDownView;
	private TextView leftRightView;
	private TextView distOrView;
	private TextView distVrView;		
	private Switch rifSwitch;
	private Switch calcSwitch;
	private JViewGpsPickRif rifView;
	private Drawable redLeftDrawable; 
	private Drawable yellowLeftDrawable;
	private Drawable greenLeftDrawable;
	private Drawable redRightDrawable; 
	private Drawable yellowRightDrawable;
	private Drawable greenRightDrawable;
	private Drawable redUpDrawable; 
	private Drawable yellowUpDrawable;
	private Drawable greenUpDrawable;
	private Drawable redDownDrawable; 
	private Drawable yellowDownDrawable;
	private Drawable greenDownDrawable;
	private Drawable redDiagDrawable; 
	private Drawable yellowDiagDrawable;
	private Drawable greenDiagDrawable;	
	private Drawable quotaDrawable;
	
	/**
	 * Taken from BaseApplication in onCreateView; start/stop guard against null, so without a
	 * tracker compass updates are silently skipped.
	 */
	private OrientationTracker compassSource = null;

	
	@Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);		
				
		View rootView = inflater.inflate(
				R.layout.lgp_fragment_mercurio_pickpagerife, container, false);
		
		upDownView = (TextView)rootView.findViewById(R.id.gpspickrife_btnUpDown);
		leftRightView = (TextView)rootView.findViewById(R.id.gpspickrife_btnLeftRight);
		distOrView = (TextView)rootView.findViewById(R.id.gpspickrife_btnDistOr);
		distVrView = (TextView)rootView.findViewById(R.id.gpspickrife_btnDistVr);		
		rifSwitch = (Switch)rootView.findViewById(R.id.gpspickrife_swtrif);		
		calcSwitch = (Switch)rootView.findViewById(R.id.gpspickrife_swtcalc);
		rifView = (JViewGpsPickRif)rootView.findViewById(R.id.gpspickrife_viewrife);
		// All arrow drawables are loaded once here; updateDlgData only chooses among them.
		redLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickredleft);
		yellowLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
		greenLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
		redRightDrawable = getResources().getDrawable(R.drawable.lgp_pickredright);
		yellowRightDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowright);
		greenRightDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenright);
		redUpDrawable = getResources().getDrawable(R.drawable.lgp_pickredup);
		yellowUpDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowup);
		greenUpDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenup);
		redDownDrawable = getResources().getDrawable(R.drawable.lgp_pickreddown);
		yellowDownDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
		greenDownDrawable = getResources().getDrawable(R.drawable.lgp_pickgreendown);		
		redDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickreddiag);
		yellowDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
		greenDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
		quotaDrawable = getResources().getDrawable(R.drawable.lgp_pickquota);		
		
		
		BaseApplication baseApp = (BaseApplication)getActivity().getApplication();
		compassSource = baseApp.getOrientationTracker();		
		
		// The "on" text of the reference switch is later replaced by calcCheckListener with the
		// compass or point label.
		rifSwitch.setTextOn(getResources().getString(R.string.pickgpsrife_point));
		rifSwitch.setTextOff(getResources().getString(R.string.pickgpsrife_nord));
		calcSwitch.setTextOn(getResources().getString(R.string.pickgpsrife_compass));
		calcSwitch.setTextOff(getResources().getString(R.string.pickgpsrife_gps));				
		
		// Listeners are attached before the saved states are restored, so a restored value that
		// differs from the layout state runs them: the value is written back to the ini, and for
		// Calc compass updates start, the acquisition switches to compass use and rifView redraws.
		rifSwitch.setOnCheckedChangeListener(rifCheckListener);
		calcSwitch.setOnCheckedChangeListener(calcCheckListener);
		
		// Both switches default to checked when the ini holds no value.
		boolean isRifChecked = NativeLibGdk1io.GetBoolValueFromIni("GpsPickRif", "Rif", true);		
		rifSwitch.setChecked(isRifChecked);
		boolean isCalcChecked = NativeLibGdk1io.GetBoolValueFromIni("GpsPickRif", "Calc", true);		
		calcSwitch.setChecked(isCalcChecked);										
				
		// without the sensor the compass mode is unavailable
		if (!baseApp.isGyroReady()) {
			// If the switch was checked, this runs calcCheckListener, which persists false, stops
			// compass updates and turns off compass use in the acquisition.
			calcSwitch.setChecked(false);
			calcSwitch.setEnabled(false);
		}		
		
		
		return rootView;
    }
	
	 @Override
	 public void onResume() {	
		 super.onResume();
		 // Compass listening is tied to resume/pause so the page receives headings only while it
		 // is active.
		 if (calcSwitch.isChecked()) startCompassUpdates();		 
	 }

	 @Override
	 public void onPause() {
		 if (calcSwitch.isChecked()) stopCompassUpdates();
		 super.onPause();		 
	 }
	 
	 @Override
	 public void updateDlgData()
	 {
		 if(m_bFragPaused) return;
		 
		 long pAcquisPicc = m_MainDlg.getAcquisition();				 		 
		 int iPickMode = getPickMode();
		 
		 // in mode 2 the offsets are rotated by the compass angle, once one has arrived
		 boolean bInternal = (iPickMode==2) && angle != 1.7e200;
		 // Only mode 2 (point reference, compass) rotates, and only after a first heading has
		 // replaced the marker. Otherwise cos 1 and sin 0 leave left/right equal to dsPrp and
		 // up/down equal to dsLin. Example: angle pi/2, dsPrp 1, dsLin 0 gives left/right 0 and
		 // up/down 1.
		 double cosa = bInternal ? Math.cos(angle) : 1.0;
		 double sina = bInternal ? Math.sin(angle) : 0.0;
		 
		 double dsLin = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(pAcquisPicc);
		 double dsPrp = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(pAcquisPicc);
		 double dLeftRight = dsPrp * cosa - dsLin * sina;
		 double dUpDown = dsPrp * sina + dsLin * cosa;
		 // The direction adds 0 or 3 to the tolerance colour (0..2), so the sum 0..5 selects one
		 // of six arrows. A zero offset counts as down.
		 int upOrDown = dUpDown>0 ? 3 : 0;
		 int iPpInToll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(pAcquisPicc);
		 // 0 = green, 1 = yellow, 2 = red
		 int toll = 0;
		 // The native tolerance scale runs the other way from the colour index. Values outside
		 // 0..2 leave toll at 0, green.
		 switch(iPpInToll) {
		 	case 0:
		 		toll = 2;
		 		break;
		 	case 1:
		 		toll = 1;
		 		break;
		 	case 2:
		 		toll = 0;
		 		break;		 	
		 }			 
		 // Example: iPpInToll 0 gives toll 2, and a positive dUpDown adds 3, so case 5 draws the
		 // red up arrow.
		 switch(toll + upOrDown) {
		 	case 0:
		 		upDownView.setCompoundDrawablesWithIntrinsicBounds(null, greenDownDrawable, null, null);
		 		break;		 	
		 	case 1:
		 		upDownView.setCompoundDrawablesWithIntrinsicBounds(null, yellowDownDrawable, null, null);
		 		break;
		 	case 2:
		 		upDownView.setCompoundDrawablesWithIntrinsicBounds(null, redDownDrawable, null, null);
		 		break;
		 	case 3:
		 		upDownView.setCompoundDrawablesWithIntrinsicBounds(null, greenUpDrawable, null, null);
		 		break;
		 	case 4:
		 		upDownView.setCompoundDrawablesWithIntrinsicBounds(null, yellowUpDrawable, null, null);
		 		break;		 	
		 	case 5:
				upDownView.setCompoundDrawablesWithIntrinsicBounds(null, redUpDrawable, null, null);
		 	}
		 
		 int leftOrRight = dLeftRight>0 ? 3 : 0;
		 switch(toll + leftOrRight) {
		 	case 0:
		 		leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, greenLeftDrawable, null, null);
		 		break;		 	
		 	case 1:
		 		leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, yellowLeftDrawable, null, null);
		 		break;
		 	case 2:
		 		leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, redLeftDrawable, null, null);
		 		break;
		 	case 3:
		 		leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, greenRightDrawable, null, null);
		 		break;
		 	case 4:
		 		leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, yellowRightDrawable, null, null);
		 		break;
		 	case 5:
				leftRightView.setCompoundDrawablesWithIntrinsicBounds(null, redRightDrawable, null, null);
		 	}
		 
		 // The diagonal arrow for the horizontal distance carries only the tolerance colour, with
		 // no direction.
		 switch(toll) 
		 {		 		
		 	case 0:
		 		distOrView.setCompoundDrawablesWithIntrinsicBounds(null, greenDiagDrawable, null, null);
		 		break;
		 	case 1:
		 		distOrView.setCompoundDrawablesWithIntrinsicBounds(null, yellowDiagDrawable, null, null);
		 		break;
		 	case 2:
		 		distOrView.setCompoundDrawablesWithIntrinsicBounds(null, redDiagDrawable, null, null);
		 		break;
		 }
		 	 
		 // The vertical-distance label always gets the same height icon.
		 distVrView.setCompoundDrawablesWithIntrinsicBounds(null, quotaDrawable, null, null);
		 
		 // Only magnitudes are printed; the sign is conveyed by the arrow chosen above.
		 String sUpDown = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(dUpDown),
				 NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
				 3, true, 5);
		 upDownView.setText(sUpDown);
		 String sLeftRight = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(dLeftRight),
				 NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
				 3, true, 5);
		 leftRightView.setText(sLeftRight);
		 String sDsOr = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(pAcquisPicc),
				 NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
				 3, true, 5);
		 distOrView.setText(sDsOr);
		 String sDsVr = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(NativeLibGmw5ucsa.AcquisPiccEx_GetDsVrPPic(pAcquisPicc),
				 NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
				 3, true, 5);
		 distVrView.setText(sDsVr);
		 
		 int iPickMode1 = getPickMode();			 
		 // rifView redraws from the acquisition handle and the current mode.
		 rifView.update(pAcquisPicc, iPickMode1);	 
		 
		 super.updateDlgData();
	 }
	 
	 /**
	  * Changing the reference only persists the choice and redraws rifView; compass registration
	  * is left as it is.
	  */
	 CompoundButton.OnCheckedChangeListener rifCheckListener = 
			 new CompoundButton.OnCheckedChangeListener()
	    {                         
	        @Override
	        public void onCheckedChanged(CompoundButton button, boolean isChecked)
	        {	        	
	        	NativeLibGdk1io.WriteBoolValueInIni("GpsPickRif", "Rif", isChecked);
	            long pAcquisPicc = m_MainDlg.getAcquisition();
	         	int iPickMode = getPickMode();
	         	rifView.update(pAcquisPicc, iPickMode);	         
	        }
    };
    
    /**
     * Changing the calculation source persists it, starts or stops headings, tells the acquisition
     * whether to use the compass, and relabels the reference switch's "on" side as compass or
     * point before redrawing.
     */
    CompoundButton.OnCheckedChangeListener calcCheckListener = 
    		new CompoundButton.OnCheckedChangeListener()
    {                         
    	@Override
    	public void onCheckedChanged(CompoundButton button, boolean isChecked)
    	{	   		
    		NativeLibGdk1io.WriteBoolValueInIni("GpsPickRif", "Calc", isChecked);	    		    	
    		    		
    		if (isChecked)
    			startCompassUpdates();
    		else
    			stopCompassUpdates();
    		
    		long pAcquisPicc = m_MainDlg.getAcquisition();
    		NativeLibGmw5ucsa.AcquisPiccEx_SetUseCompass(pAcquisPicc, isChecked);
    		int ResId = isChecked ? R.string.pickgpsrife_compass : R.string.pickgpsrife_point;
    		String profForm = getResources().getString(ResId);    		
    		rifSwitch.setTextOn(profForm);
    		// Forces the switch to redraw so the new "on" label appears.
    		rifSwitch.invalidate();
         	int iPickMode = getPickMode();
         	rifView.update(pAcquisPicc, iPickMode);
    	}
    };
    
	/**
	 * Only the compass heading is used on this page; orientation and bubble updates are ignored.
	 */
	@Override
	public void onOrientationChanged(float[] rotationMatrix, float[] orientationAngles) { /* do nothing */ }

	@Override
	public void onBubbleChanged(double pitch, double roll) { /* do nothing */ }

	private void startCompassUpdates() {
		if (compassSource != null)
			compassSource.addCompassListener(this, false);
	}

	private void stopCompassUpdates() {
		if (compassSource != null)
			compassSource.removeCompassListener(this);
	}

	// 0: point/gps, 1: north/gps, 2: point/compass, 3: north/compass
	private int getPickMode() {		
		boolean isRifChecked = rifSwitch.isChecked();
		boolean isCalcChecked = calcSwitch.isChecked();
		
		if (isRifChecked) {
			if (isCalcChecked)
				return 2;
			else
				return 0;
		} else {
			if (isCalcChecked)
				return 3;
			else
				return 1;
		}
	}

	/**
	 * Starts at the undefined marker, so no rotation happens until a heading arrives. It is never
	 * reset, so after the compass is switched off and on again the last heading is reused until a
	 * new one arrives.
	 */
	private double angle = 1.7e200;
	
	@Override
	public void onCompassChanged(double radAngle) {
		// The angle is only stored here. It takes effect on the next updateDlgData.
		angle = radAngle;		
	}	

}
