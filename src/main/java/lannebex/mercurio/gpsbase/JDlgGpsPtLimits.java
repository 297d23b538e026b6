/*
 * Shows, for a measurement, whether the current GPS acquisition meets the limits of the user
 * profile, in either a real-time or a post-processing layout. It also opens the profile pages and
 * the calibration screen that edit those limits. The acquisition handle and options come from the
 * launching intent or from saved state. onCreate picks the mode and fills labels and values;
 * onForeground passes new satellite data to the acquisition, runs its verification and refreshes
 * the rows. Each row pairs a native reading with a yes/no image, got by comparing that reading
 * with a profile threshold, and a native satellite-data object owned by each instance is loaded by
 * the fill methods and deleted in onExit.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class JDlgGpsPtLimits extends MeasureActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
	 * by these values, so each must stay distinct.
	 */
	private final static int PROFILE_RESULT = 101;
	private final static int CALIBR_RESULT = 100;
	private final static int GPSMODE_RESULT = 102;
	private TextView connLabel;
	private TextView solLabel;
	private TextView horzPrecLabel;
	private TextView vertPrecLabel;
	private TextView pdopLabel;
	private TextView bubbleLabel;
	private TextView connValueText;
	private TextView solValueText;
	private GStaticMultiType hPrecValue;
	private GStaticMultiType vPrecValue;
	private GStaticMultiType pdopValue;
	private GStaticDouble bubbleValue;
	private ImageView connectionImage;
	private ImageView solutionImage;
	private ImageView horzPrecImage;
	private ImageView vertPrecImage;
	private ImageView pdopImage;
	private ImageView bubbleImage;
	private ImageView limitEditImage;
	private ImageView calibrEditImage;
	private RadioGroup gprTypeGroup;
	/**
	 * Native object allocated when the instance is created and released in onExit.
	 * fillRealTimeValues and fillPostProcValues load it, and onActivityResult reads it again after
	 * calibration.
	 */
	private long gpsDataHandle = NativeLibGmw3dtsa.ISatAllGpsData_New();
	/**
	 * True when launched for a picked point: the mode group is hidden, values are always
	 * real-time, and the Piccicati verification calls are used.
	 */
	private boolean inPickMode;
	/**
	 * Native acquisition handle passed in by the caller; every reading on this screen comes from
	 * it, and 0 means none was supplied.
	 */
	private long acquisBase;
	private long options;

	@Override
	protected void onCreate(Bundle savedInstance) {
		
		super.onCreate(savedInstance);
		setContentView(R.layout.lgb_activity_mercurio_gpslimits);

		this.connectionImage = (ImageView) findViewById(R.id.gpslimits_imgConnection);
		this.solutionImage = (ImageView) findViewById(R.id.gpslimits_imgSolution);
		this.horzPrecImage = (ImageView) findViewById(R.id.gpslimits_imgHorzPrec);
		this.vertPrecImage = (ImageView) findViewById(R.id.gpslimits_imgVertPrec);
		this.pdopImage = (ImageView) findViewById(R.id.gpslimits_imgPDOP);
		this.bubbleImage = (ImageView) findViewById(R.id.gpslimits_imgBubble);
		this.limitEditImage = (ImageView) findViewById(R.id.gpslimits_imgLimitEdit);
		this.calibrEditImage = (ImageView) findViewById(R.id.gpslimits_imgCalibrEdit);
		this.gprTypeGroup = (RadioGroup) findViewById(R.id.gpslimits_radgprType);
		this.connValueText = (TextView) findViewById(R.id.gpslimits_txtConnValue);
		this.solValueText = (TextView) findViewById(R.id.gpslimits_txtSolValue);
		this.hPrecValue = (GStaticMultiType) findViewById(R.id.gpslimits_txtHPrecValue);
		this.vPrecValue = (GStaticMultiType) findViewById(R.id.gpslimits_txtVPrecValue);
		this.pdopValue = (GStaticMultiType) findViewById(R.id.gpslimits_txtPDOPValue);
		this.bubbleValue = (GStaticDouble) findViewById(R.id.gpslimits_txtBubbleValue);
		this.connLabel = (TextView) findViewById(R.id.gpslimits_txtConnection);
		this.solLabel = (TextView) findViewById(R.id.gpslimits_txtSolution);
		this.horzPrecLabel = (TextView) findViewById(R.id.gpslimits_txtHorzPrec);
		this.vertPrecLabel = (TextView) findViewById(R.id.gpslimits_txtVertPrec);
		this.pdopLabel = (TextView) findViewById(R.id.gpslimits_txtPDOP);
		this.bubbleLabel = (TextView) findViewById(R.id.gpslimits_txtBubble);

		// Intent extras and saved state use different keys for the same values; keep these reads
		// in step with onSaveInstanceState. A missing acquisBase or options stays 0, which
		// disables verification in onForeground.
		if (savedInstance == null) {
			this.inPickMode = getIntent().getBooleanExtra("IsInPickMode", false);
			this.acquisBase = getIntent().getLongExtra("AcquisBase", 0);
			this.options = getIntent().getLongExtra("pOpzioni", 0);
		} else {
			this.inPickMode = savedInstance.getBoolean("bIsInPickMode");
			this.acquisBase = savedInstance.getLong("pAcquisBase", 0);
			this.options = savedInstance.getLong("pOpzioni", 0);
		}

		this.limitEditImage.setOnClickListener(limitEditClickListener);
		this.calibrEditImage.setOnClickListener(calibrClickListener);

		// The profile is read here once for setup; the fill methods read it again on each call, so
		// edits made on the profile pages are seen on the next refresh.
		long ptsProfile = NativeLibGmw8flce.GetUserProf();

		if (this.inPickMode) {
			gprTypeGroup.setVisibility(View.INVISIBLE);
		} else {
			gprTypeGroup.setVisibility(View.VISIBLE);

			// GPS mode 1 starts the group on post-processing; any other value, for example 0 or 2,
			// starts it on real-time.
			if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) != 1) {
				gprTypeGroup.check(R.id.gpslimits_radRealTime);
			} else if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) != 0) {
				gprTypeGroup.check(R.id.gpslimits_radPostProc);
			}

			// The listener is attached after the initial check, so that check does not call
			// updateLabels before the other views are set up.
			gprTypeGroup.setOnCheckedChangeListener(this.checkedChangeListener);
		}

		// The calibration button is hidden when the profile's receiver model does not report tilt
		// support; the fill methods update its image only under the same test.
		if (!NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt(NativeLibGmw2scom.UserProfile_GetGPSModel(ptsProfile))) {
			this.calibrEditImage.setVisibility(View.INVISIBLE);
			
		}
		
		// Order matters: hideUnavailableModes hides unusable buttons, updateLabels sets labels from the
		// checked button, and updateValues fills in the values.
		hideUnavailableModes();
		this.updateLabels();
		this.updateValues();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putBoolean("bIsInPickMode", this.inPickMode);
		savedInstanceState.putLong("pAcquisBase", this.acquisBase);
		savedInstanceState.putLong("pOpzioni", this.options);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Mode 0 hides the post-processing button and mode 1 hides the real-time one; any other value,
	 * such as 2, leaves both visible.
	 */
	protected void hideUnavailableModes() {

		long ptsProfile = NativeLibGmw8flce.GetUserProf();

		if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) == 0) { // solo realtime
			((RadioButton) this.findViewById(R.id.gpslimits_radPostProc)).setVisibility(RadioButton.GONE);
		}

		if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) == 1) { // solo postproc
			((RadioButton) this.findViewById(R.id.gpslimits_radRealTime)).setVisibility(RadioButton.GONE);
		}
	}

	/**
	 * Post-processing reuses the same rows for other quantities: recording, satellite count, PDOP,
	 * memory and bubble. The last row is hidden. fillPostProcValues fills them in that order.
	 */
	protected void updateLabels() {

		boolean isRealTime;
		Resources resources;
		String sText;

		boolean onCheckButtonRealTime = false;
		// In pick mode the group is hidden and may have nothing checked; the rows then hold
		// real-time values, so it counts as real-time.
		if (this.inPickMode || this.gprTypeGroup.getCheckedRadioButtonId() == R.id.gpslimits_radRealTime) {
			onCheckButtonRealTime = true;
		}

		isRealTime = onCheckButtonRealTime;

		resources = getResources();
		sText = resources.getString(isRealTime ? R.string.GpsLimits_lblConnection : R.string.GpsLimits_lblConnReg);
		this.connLabel.setText(sText);

		sText = resources.getString(isRealTime ? R.string.GpsLimits_lblSolution : R.string.GpsLimits_lblNumSat);
		this.solLabel.setText(sText);

		sText = resources.getString(isRealTime ? R.string.GpsLimits_lblHorzPrec : R.string.GpsLimits_lblPDOP);
		this.horzPrecLabel.setText(sText);

		sText = resources.getString(isRealTime ? R.string.GpsLimits_lblVertPrec : R.string.GpsLimits_lblMemRic);
		this.vertPrecLabel.setText(sText);

		sText = resources.getString(isRealTime ? R.string.GpsLimits_lblPDOP : R.string.GpsLimits_lblBubble);
		this.pdopLabel.setText(sText);

		// INVISIBLE rather than GONE keeps the row's space, so the other rows do not move when the
		// mode changes.
		this.bubbleLabel.setVisibility(isRealTime ? View.VISIBLE : View.INVISIBLE);
		this.bubbleValue.setVisibility(isRealTime ? View.VISIBLE : View.INVISIBLE);
		this.bubbleImage.setVisibility(isRealTime ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Uses the same mode test as updateLabels, so the values always match the labels; pick mode
	 * always takes the real-time branch.
	 */
	protected void updateValues() {

		if (this.inPickMode) {
			this.fillRealTimeValues();
		} else {
			boolean isRealTime = false;
			if (this.gprTypeGroup.getCheckedRadioButtonId() == R.id.gpslimits_radRealTime) {
				isRealTime = true;
			}
			if (isRealTime == true) {
				this.fillRealTimeValues();
			} else {
				fillPostProcValues();
			}
		}
	}

	protected void fillRealTimeValues() {
		String sText;
		Resources resImg = getResources(); 
		// Cross and tick images shared by all rows: drNo marks a failed check and drYes a passed
		// one.
		Drawable drNo = resImg.getDrawable(R.drawable.lcad_menuan); 
		Drawable drYes = resImg.getDrawable(R.drawable.lcad_menuok); 

		// The connection text and image both come from the epoch-received flag, so they can only
		// show OK with a tick or NO with a cross.
		sText = getResources().getString(NativeLibGmw5ucsa.AcquisBase_GetEpochRicv(this.acquisBase) ? R.string.GpsLimits_ConnectOK : R.string.GpsLimits_ConnectNO);
		this.connValueText.setText(sText);
		this.connectionImage.setImageDrawable( NativeLibGmw5ucsa.AcquisBase_GetEpochRicv(this.acquisBase) ? drYes : drNo);
		
		this.hPrecValue.setValue(NativeLibGmw5ucsa.AcquisBase_GetHPosRms(this.acquisBase));
		this.vPrecValue.setValue(NativeLibGmw5ucsa.AcquisBase_GetVPosRms(this.acquisBase));
		this.pdopValue.setValue(NativeLibGmw5ucsa.AcquisBase_GetPdop(this.acquisBase));
		// The bubble reading is converted natively from radians and shown with one decimal; the
		// post-processing layout does its own conversion into a different row.
		this.bubbleValue.showValue(NativeLibGc2cogr.AngSesdFromRadi(NativeLibGmw5ucsa.AcquisBase_GetBubble(this.acquisBase)), 1);

		// Solution codes 0 to 5 each map to their own label; any other value, for example -1 or 6,
		// shows the undefined label.
		switch (NativeLibGmw5ucsa.AcquisBase_GetSoluz(this.acquisBase)) {
		case 0:
			sText = getResources().getString(R.string.GpsLimits_NoSoluz);
			break;
		case 1:
			sText = getResources().getString(R.string.GpsLimits_Auto);
			break;
		case 2:
			sText = getResources().getString(R.string.GpsLimits_Code);
			break;
		case 3:
			sText = getResources().getString(R.string.GpsLimits_Float);
			break;
		case 4:
			sText = getResources().getString(R.string.GpsLimits_Fixed);
			break;
		case 5: 
			sText = getResources().getString(R.string.GpsLimits_HP);
			break;
		default:
			sText = getResources().getString(R.string.GpsLimits_Undef);
			break;
		}
		this.solValueText.setText(sText);
		
		long ptsProfile = NativeLibGmw8flce.GetUserProf();

		// Each solution code is accepted only if the profile enables the matching flag; codes 4
		// and 5 share the Fx flag, and code 0 or an unknown code always shows a cross.
		switch (NativeLibGmw5ucsa.AcquisBase_GetSoluz(this.acquisBase)) {
		case 0:
			this.solutionImage.setImageDrawable(drNo);
			break;
		case 1:
			this.solutionImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeSd(ptsProfile)?  drYes : drNo);
			break;
		case 2:
			this.solutionImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeCd(ptsProfile) ?  drYes : drNo);
			break;
		case 3:
			this.solutionImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeFl(ptsProfile)?  drYes : drNo);
			break;
		case 4:
		case 5:
			this.solutionImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeFx(ptsProfile) ?  drYes : drNo);
			break;
		default:
			this.solutionImage.setImageDrawable(drNo);
			break;			
		}
		
				
		// Threshold images are set only when GPS mode is not 1; in mode 1 the images keep whatever
		// they showed before.
		if ( NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) != 1)
		{
			// A SQM type of 0 or less turns the checks off, and all three rows then show a tick.
			if (NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMType(ptsProfile) > 0)
			{
				// The comparison is strict: a limit of 0.05 against an RMS of 0.03 passes, but an
				// RMS equal to the limit fails.
				this.horzPrecImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMHValue(ptsProfile) > 
				NativeLibGmw5ucsa.AcquisBase_GetHPosRms(this.acquisBase)?  drYes : drNo);
				this.vertPrecImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMVValue(ptsProfile) > 
				NativeLibGmw5ucsa.AcquisBase_GetVPosRms(this.acquisBase)?  drYes : drNo);
				this.pdopImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetRoverRTKAccPdopValue(ptsProfile)> 
				NativeLibGmw5ucsa.AcquisBase_GetPdop(this.acquisBase)?  drYes : drNo);
			}
			else{
				this.horzPrecImage.setImageDrawable(drYes);
				this.vertPrecImage.setImageDrawable(drYes);
				this.pdopImage.setImageDrawable(drYes);
			}
			double dBubbleLimit = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleValue(ptsProfile);
			long strGPS = NativeLibGmw8flce.GetStrumentiGps();

			int nType = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleType(ptsProfile);
			boolean bCalibr = false;

			// Loads the latest received GPS data into gpsDataHandle; every level and recalibration
			// query below reads this snapshot.
			NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(strGPS, this.gpsDataHandle);

			// Bubble types with bit 1 or 2 set use the level checks, and bit 3 alone uses the Elc
			// recalibration check. Either way the image fails when the level is out of limit or
			// recalibration is required.
			if ((NativeLibGmw2scom.isBit1Set(nType)) || (NativeLibGmw2scom.isBit2Set(nType)))
			{
				bCalibr = NativeLibGmw3dtsa.ISatAllGpsData_IsLevelRecalibrationReqired(this.gpsDataHandle);

				this.bubbleImage.setImageDrawable( NativeLibGmw3dtsa.ISatAllGpsData_IsLevelOutOfLimit(this.gpsDataHandle, dBubbleLimit) || NativeLibGmw3dtsa.ISatAllGpsData_IsLevelRecalibrationReqired(this.gpsDataHandle)?  drNo : drYes);
			}
			else if (NativeLibGmw2scom.isBit3Set(nType))
			{
				bCalibr = NativeLibGmw3dtsa.ISatAllGpsData_IsElcRecalibrationReqired(this.gpsDataHandle);

				this.bubbleImage.setImageDrawable(NativeLibGmw3dtsa.ISatAllGpsData_IsLevelOutOfLimit(this.gpsDataHandle,dBubbleLimit) || NativeLibGmw3dtsa.ISatAllGpsData_IsElcRecalibrationReqired(this.gpsDataHandle)?  drNo : drYes);
			}
			else
			{
				// With none of these bits set, the bubble check is off and always ticks, but the
				// calibration state is still taken from the level recalibration flag.
				bCalibr = NativeLibGmw3dtsa.ISatAllGpsData_IsLevelRecalibrationReqired(this.gpsDataHandle);

				this.bubbleImage.setImageDrawable(drYes);
			}

			// The calibration image changes only for receivers that report tilt support, matching
			// onCreate, which hides the button for the others.
			if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt( NativeLibGmw2scom.UserProfile_GetGPSModel(ptsProfile)))
				this.calibrEditImage.setImageDrawable( bCalibr ? getResources().getDrawable(R.drawable.lgb_gpscalibrerr) : getResources().getDrawable(R.drawable.lgb_gpscalibrok));
		}
	}

	protected void fillPostProcValues()

	{
		long ptConfRic = NativeLibGmw8flce.GetConfigRic();
		long strGPS = NativeLibGmw8flce.GetStrumentiGps();

		long ptsProfile = NativeLibGmw8flce.GetUserProf();

		Resources resImg = getResources(); 
		Drawable drNo = resImg.getDrawable(R.drawable.lcad_menuan); 
		Drawable drYes = resImg.getDrawable(R.drawable.lcad_menuok); 

		// Recording counts as active only when an epoch was received and either the ConfigRic
		// recording status or IsRecStGoOnComputer is true.
		boolean onDataRegist = (NativeLibGmw5ucsa.AcquisBase_GetEpochRicv(this.acquisBase) && ((NativeLibGmw3dtsa.ConfigRic_GetStatusRegis(ptConfRic)) || (NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(strGPS)))) ? true : false;
		String sDataRegist = onDataRegist ? getResources().getString(R.string.GpsLimits_ConnectOK) : getResources().getString(R.string.GpsLimits_ConnectNO);
		this.connValueText.setText(sDataRegist);
		
		// Locale.US keeps the digits ASCII whatever the device locale; counts of 8 and 5 show as
		// "8+5".
		String sNumSat = String.format(Locale.US, "%d+%d", NativeLibGmw5ucsa.AcquisBase_GetNuGpsUsed(this.acquisBase), NativeLibGmw5ucsa.AcquisBase_GetNuGloUsed(this.acquisBase));
		this.solValueText.setText(sNumSat);
		
		// In post-processing the rows are reused as the labels describe: the horizontal row shows
		// PDOP, the vertical row shows memory, and the PDOP row shows the bubble.
		this.hPrecValue.setValue(NativeLibGmw5ucsa.AcquisBase_GetPdop(this.acquisBase));
		this.vPrecValue.setValue(NativeLibGmw5ucsa.AcquisBase_GetRicMemAvail(this.acquisBase));
		// Radians to degrees done here: a bubble of 0.01 rad shows about 0.573.
		this.pdopValue.setValue(180.0 * NativeLibGmw5ucsa.AcquisBase_GetBubble(this.acquisBase)/Math.PI);
		
		this.connectionImage.setImageDrawable(onDataRegist ? drYes : drNo);

		// The post-processing checks run for any GPS mode except 0.
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) != 0)
		{
			if (NativeLibGmw2scom.UserProfile_GetPostProcUseLimitPP(ptsProfile))
			{
				// Fails when the required minimum is above the sum of the two used counts: a
				// minimum of 6 with 4+3 used passes, and a minimum of 8 fails.
				this.solutionImage.setImageDrawable(NativeLibGmw2scom.UserProfile_GetPostProcMinNSat(ptsProfile) > (NativeLibGmw5ucsa.AcquisBase_GetNuGpsUsed(this.acquisBase) + NativeLibGmw5ucsa.AcquisBase_GetNuGloUsed(this.acquisBase)) ? drNo : drYes);
				this.horzPrecImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetPostProcMaxPDOP(ptsProfile) > NativeLibGmw5ucsa.AcquisBase_GetPdop(this.acquisBase)?  drYes : drNo);
				// Fails when free memory is below the profile minimum; equal values pass, unlike
				// the strict PDOP test above.
				this.vertPrecImage.setImageDrawable( NativeLibGmw2scom.UserProfile_GetPostProcRicMinMemory(ptsProfile) > NativeLibGmw5ucsa.AcquisBase_GetRicMemAvail(this.acquisBase)? drNo : drYes);
			}
			else
			{
				this.solutionImage.setImageDrawable(drYes);
				this.horzPrecImage.setImageDrawable(drYes);
				this.vertPrecImage.setImageDrawable(drYes);
			}

			boolean bCalibr = false;

			int nType = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleType(ptsProfile);
			double dBubbleLimit = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleValue(ptsProfile);

			// Any of bits 1 to 3 enables the bubble check here, and all of them use the level
			// tests only. The Elc check used by real-time for bit 3 is not applied in this layout.
			if ((NativeLibGmw2scom.isBit1Set(nType)) || (NativeLibGmw2scom.isBit2Set(nType)) || (NativeLibGmw2scom.isBit3Set(nType)))
			{
				// The snapshot is refreshed only inside this branch, so with the bubble check off
				// bCalibr stays false and calibration shows OK.
				NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(NativeLibGmw8flce.GetStrumentiGps(), this.gpsDataHandle);

				bCalibr = NativeLibGmw3dtsa.ISatAllGpsData_IsLevelRecalibrationReqired(this.gpsDataHandle);

				this.bubbleImage.setImageDrawable( NativeLibGmw3dtsa.ISatAllGpsData_IsLevelOutOfLimit(this.gpsDataHandle,dBubbleLimit)? drNo : drYes);
			}
			else
			{
				this.bubbleImage.setImageDrawable(drYes);
			}

			if ( NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt(  NativeLibGmw2scom.UserProfile_GetGPSModel(ptsProfile)))
				this.calibrEditImage.setImageDrawable( bCalibr?  getResources().getDrawable(R.drawable.lgb_gpscalibrerr): getResources().getDrawable(R.drawable.lgb_gpscalibrok));
		}
	}

	@Override
	public void onForeground() {
	
		super.onForeground();
		// Verification runs only when both values were supplied. The new satellite data must be
		// set before verifying, and both must happen before updateValues reads the results.
		if (this.options != 0 && this.acquisBase != 0) {
			if (!this.inPickMode) {
				NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(acquisBase, m_hSatData);
				
				NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(this.acquisBase, this.options, 0, false);
			} else {
				NativeLibGmw5ucsa.AcquisPiccEx_SetNewDatiSat(acquisBase, m_hSatData);
				
				NativeLibGmw5ucsa.AcquisPiccEx_VerificaPtPicch(this.acquisBase, this.options);
			}
		}

		// Runs even when verification is skipped, so the rows always show the acquisition's
		// current readings.
		updateValues();
	}

	@Override
	public void onBackground() {

		super.onBackground();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		ImageView img;
		Resources resources;
		// The result code is not checked. The image reads the Elc recalibration flag from the
		// snapshot last loaded by a fill method; nothing reloads the snapshot here.
		if (requestCode == CALIBR_RESULT) {
			img = this.calibrEditImage;

			resources = getResources();
			img.setImageDrawable(NativeLibGmw3dtsa.ISatAllGpsData_IsElcRecalibrationReqired(this.gpsDataHandle) ? resources.getDrawable(R.drawable.lgb_gpscalibrerr) : resources.getDrawable(R.drawable.lgb_gpscalibrok));

			// Matches the StopMessages call made before calibration was launched, whether or not
			// calibration succeeded.
			NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(NativeLibGmw8flce.GetStrumentiGps());

		} else if (requestCode == PROFILE_RESULT) {
			
			// After the limits page is confirmed, a non-pick screen in GPS mode 2 opens page 24
			// and waits for GPSMODE_RESULT. Otherwise page 23 opens directly, without waiting for
			// a result.
			if (resultCode == Activity.RESULT_OK) {				
				long ptsProfile = NativeLibGmw8flce.GetUserProf();			
				if (!this.inPickMode && NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) == 2) {					
					Intent i = new Intent(this, JDlgUserProfileSinglePage.class);
					i.putExtra("nProfilePage", 24);
					startActivityForResult(i, GPSMODE_RESULT);
				} else {
					Intent i = new Intent(this, JDlgUserProfileSinglePage.class);
					i.putExtra("nProfilePage", 23);
					startActivity(i);
				}
			}
		} else if (requestCode == GPSMODE_RESULT) {
			// The second step of the mode-2 chain: page 23 follows only when page 24 returned
			// RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {								
				Intent i = new Intent(this, JDlgUserProfileSinglePage.class);
				i.putExtra("nProfilePage", 23);
				startActivity(i);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	protected void onExit() {
		
		// Frees the native object allocated at field initialization; no fill method or result
		// handler may use gpsDataHandle after this.
		NativeLibGmw3dtsa.ISatAllGpsData_Delete(this.gpsDataHandle);
		super.onExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with RESULT_CANCELED and returns false, so the key is not passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED, null);			
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only the labels change on a mode switch; the values keep the old layout until updateValues
	 * runs again, for example from onForeground.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			updateLabels();

		}

	};

	/**
	 * Pick mode and any GPS mode other than 1 open limits page 22 with PROFILE_RESULT. Mode 1
	 * opens page 24 with GPSMODE_RESULT, which leads on to page 23.
	 */
	ThrottledClickListener limitEditClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			Intent intentProfile;
			long ptsProfile = NativeLibGmw8flce.GetUserProf();

			if (inPickMode) { 																		
				intentProfile = new Intent(JDlgGpsPtLimits.this, JDlgUserProfileSinglePage.class);
				intentProfile.putExtra("nProfilePage", 22);
				startActivityForResult(intentProfile, PROFILE_RESULT);
			} else {
				if (NativeLibGmw2scom.UserProfile_GetGPSMode(ptsProfile) == 1) { 								
					intentProfile = new Intent(JDlgGpsPtLimits.this, JDlgUserProfileSinglePage.class);
					intentProfile.putExtra("nProfilePage", 24);
					startActivityForResult(intentProfile, GPSMODE_RESULT);
				} else {																												
					intentProfile = new Intent(JDlgGpsPtLimits.this, JDlgUserProfileSinglePage.class);
					intentProfile.putExtra("nProfilePage", 22);
					startActivityForResult(intentProfile, PROFILE_RESULT);
				}						
			}
		}
	};

	ThrottledClickListener calibrClickListener = new ThrottledClickListener() {
		@Override  
		public void onThrottledClick(View view) {						
			long strGPS = NativeLibGmw8flce.GetStrumentiGps();
			// When the protocol is valid and IsRecStGoOnComputer is true, an error toast is shown
			// and nothing else happens. Otherwise messages are stopped before calibration is
			// launched, and onActivityResult sends SendMessageEmNor on return.
			if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(strGPS) && NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(strGPS)) {
				CustomToast.makeErrorToast(JDlgGpsPtLimits.this, R.string.ToastMsgErrRecActive, Toast.LENGTH_LONG).show();
				return;
			} 
			
			NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(strGPS);
			
			Intent intent = new Intent(JDlgGpsPtLimits.this, JDlgGpsCalibr.class);
			startActivityForResult(intent, CALIBR_RESULT);
		}
	};
}
