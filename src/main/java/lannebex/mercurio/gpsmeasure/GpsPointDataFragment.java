/*
 * Runs the data page of a GPS point acquisition. It shows and edits the point's name, description,
 * codes and method, and keeps them in the native option and acquisition handles it gets from the
 * host dialog. onCreateView takes a fixed or default name, pushes a fixed name into the options,
 * then calls clearView for the method label and alarm icon and refreshNote for the enable states.
 * refreshNote enables or locks the controls by the dialog's active mode, rebinds the visible
 * coordinate page and copies back any name change made on the native side. onInfoClicked and
 * getNoteHandle copy form and acquisition values into the native point record before passing that
 * record on.
 */
package lannebex.mercurio.gpsmeasure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.ViewWrapper;
import lannebex.mercurio.basesupport.component.LayoutPagerAdapter;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.libcommonbase.AcquisBinder;
import lannebex.mercurio.libcommonbase.GpsAcquisBinder;
import lannebex.mercurio.libcommonbase.CoordAcquisBinder;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Fills in EgnCodeFragment's layout and view ids in initViews, and keeps name, description, theme
 * and codes in the native point-acquisition options.
 */
public class GpsPointDataFragment extends EgnCodeFragment {
	
	// edit text
	protected GEditTxt editMode;
	/**
	 * Its icon follows the image type read in clearView, and a throttled click opens the limits
	 * dialog.
	 */
	protected ImageButton alarmButton;
		
	/**
	 * Last name read from the native options; refreshNote writes the name field only when the
	 * native name differs, so the text being typed is not replaced on every refresh.
	 */
	private String cachedPointName = "";
		
	   /**
	    * Page 0 gets a GpsAcquisBinder and page 1 a CoordAcquisBinder; refreshNote binds only the
	    * page on screen.
	    */
	   private ViewPager coordPager;
	   private CoordPagerAdapter pagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containcer, Bundle savedInstanceState) {

		View rootView = super.onCreateView(inflater, containcer, savedInstanceState);
		
		editMode = (GEditTxt)rootView.findViewById(R.id.acqgpsdati_edtMode);
		alarmButton = (ImageButton)rootView.findViewById(R.id.acqgpsdati_btnAlarm);
		
		   coordPager = (ViewPager)rootView.findViewById(R.id.acqgpsdati_pgrCoord);
		   // The order of the layout array fixes the page indexes 0 and 1 that createPageHolder
		   // switches on.
		   pagerAdapter = new CoordPagerAdapter(dialog, new int[] { R.layout.lcb_fragment_mercurio_coordgraf, R.layout.lcb_fragment_mercurio_coordplan});
		   coordPager.setAdapter(pagerAdapter);
		
		// when name is changed it is then checked for validity
		nameEdit.addTextChangedListener(textWatcher);
		
		editMode.setOnTouchListener(touchListener);
		alarmButton.setOnClickListener(alarmClickListener);

		long puntoH =dialog.getAcqPtOptions();

		String acqPointName = "";
		String acqPointStyle = "";
		// On first creation the name comes from the dialog and the label from a default string;
		// after recreation both come from the keys written in onSaveInstanceState.
		if( savedInstanceState==null) {
			acqPointName = dialog.pointName;
			acqPointStyle = getResources().getString(R.string.acqgpsseltype_singsingmis);
		}
		else {
			acqPointName = savedInstanceState.getString("sAcqPointName");
			acqPointStyle = savedInstanceState.getString("sAcqPointStyle");
		}

		// point name
		if(acqPointName.isEmpty()) {
			// No fixed name: show the default name from the options and let the user edit it.
			String sDefNomPunt = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(puntoH);
	
			nameEdit.setText(sDefNomPunt);
			nameEdit.setEnabled(true);
		}
		else {
			// A fixed name is stored in the options and the field is locked, so the point cannot
			// be renamed here.
			NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(puntoH, acqPointName);
			nameEdit.setText(acqPointName);
			nameEdit.setEnabled(false);
		}
		
		// Seeds the cache with the native name so the first refreshNote does not rewrite the
		// field.
		cachedPointName = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(puntoH);

		// point description
		descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eMeasure);
		editMode.setText(acqPointStyle);

		// clearView sets the mode text and alarm icon, then refreshNote sets the enable states and
		// binds the coordinate page.
		clearView();
		refreshNote();

		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		String acqPointName = nameEdit.getText().toString();
		// The composed method label is saved as the style and shown again after recreation.
		String api = editMode.getText().toString();
		
	    // Save the current point name and style
		savedInstanceState.putString("sAcqPointName", acqPointName);
		savedInstanceState.putString("sAcqPointStyle", api);

	    // Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}
	

	@Override
	public void onResume() {

		super.onResume();

	}
	
	@Override
	public void clearView() {
		
		super.clearView();

		long puntoH = dialog.getAcqPtOptions();
		long exH = dialog.getAcquisBase();

		String methodApi = dialog.getMethodLabel();

		// The method code picks, in three switches, the native values behind the three numbers
		// dNuEpoc1, dTempoAcq and dTempoAcqMed; a code a switch does not list leaves that number
		// unset.
		int acqPtType = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(puntoH);

		// 1.7E200 marks a value that is not set
		double dTempoAcqMed = 1.7E200;
		double dNuEpoc1;

		// Only codes 300 to 302 have a first number: 300 reads one count, and 301 and 302 read
		// another.
		switch(acqPtType) {
			case 300:
				 dNuEpoc1 = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(exH);
				 break;
			case 301:
			case 302:
				 dNuEpoc1 = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(exH);
				 break;
			default:
				 dNuEpoc1 = 1.7E200;
		}

		double dTempoAcq;

		switch(acqPtType) {
			case 102:
			case 200:
			case 300:
			case 301:
			case 302:
				 dTempoAcq = NativeLibGmw5ucsa.AcquisPtEx_GetNuEpoc(exH);
				 break;
			case 103:
			case 201:
				 dTempoAcq = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(exH);
				 break;
			// For 104 and 202 the value is divided by 60 only if isWithinLimit accepts it, so 150
			// becomes 2.5; otherwise it is marked unset.
			case 104:
			case 202:
				 // time in minutes, when set
				 if(NativeLibMercurio.isWithinLimit(NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(exH)))
					  dTempoAcq = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(exH) / 60;
				 else
					  dTempoAcq = 1.7E200;
				 break;
			case 203:
			case 204:
				 dTempoAcq = NativeLibGmw5ucsa.AcquisPtEx_GetDistPer(exH);
				 break;
			default:
				 dTempoAcq = 1.7E200;
		}

		// For 101 only this third value is set, so the label gets no separators.
		switch(acqPtType) {
		   
			case 101:
				 dTempoAcqMed = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(exH);
				 break;
			case 102:
			case 200:
			case 300: case 301: case 302:
				 dTempoAcqMed = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(puntoH);
				 break;
			case 103:
			case 201:
				 dTempoAcqMed = NativeLibGmw3dtsa.OpzAcquisPt_GetTmScAcquis(puntoH);
				 break;
			// If the value fails the limit check it keeps the unset marker, and the label falls
			// back to the method name alone.
			case 104:
			case 202:
				 // time in minutes, when set
				 if(NativeLibMercurio.isWithinLimit(NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(puntoH)))
					  dTempoAcqMed = NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(puntoH) / 60;
				 break;
			case 203:
			case 204:
				 dTempoAcqMed = NativeLibGmw3dtsa.OpzAcquisPt_GetDistAcquis(puntoH);
				 break;
			default:
		}

		// display the point method defined

		if(NativeLibMercurio.isWithinLimit(dTempoAcqMed)) {
			
		   String s;
		   // Two decimals for codes 104, 202, 203 and 204, none otherwise; the first number never
		   // has decimals.
		   int decDigits = 0;
		   
		   if((acqPtType == 202) || (acqPtType == 104)) decDigits = 2;
		   if((acqPtType == 203) || (acqPtType == 204)) decDigits = 2;

		   // Builds "label first - second/third", adding each separator only when the number
		   // before it is set; with code 300 and values 3, 12, 20 and label L the text is "L 3 -
		   // 12/20".
		   s = NativeLibMercurio.formatDouble(dNuEpoc1, 0, 0);
		   if(NativeLibMercurio.isWithinLimit(dNuEpoc1) == true) {
			   s += " - ";
		   }
		   s += NativeLibMercurio.formatDouble(dTempoAcq, 0, decDigits);
		   if(NativeLibMercurio.isWithinLimit(dTempoAcq) == true) {
			   s += "/";
		   }
		   s += NativeLibMercurio.formatDouble(dTempoAcqMed, 0, decDigits);
		   s = methodApi + " " + s;

		   editMode.setText(s);
		  }
		  else {
			  // When the third value is unset only the label shows, even if the other two are set.
			  editMode.setText(methodApi);
		  }

	      // image for alarm

	      switch(NativeLibGmw5ucsa.AcquisPtEx_GetImageType(exH)) {
	        // Image types other than 0, 1 and 2 leave the previous icon.
	        case 0: alarmButton.setImageResource(R.drawable.lgm_gpstopalarmok);   break;
	        case 1: alarmButton.setImageResource(R.drawable.lgm_gpstopalarmerr);  break;
	        case 2: alarmButton.setImageResource(R.drawable.lgm_gpstopalarmwarn); break;
	      }		
	}
	  
	// ************************************
	// ********* button handlers **********

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Stays false unless an ACTION_UP opens the selector, so other touches go to the
			// view's default handling.
			boolean handled = false;

			if(event.getAction()==MotionEvent.ACTION_UP) {

				// The keyboard is hidden on every ACTION_UP, even when selection is then refused.
				InputMethodManager imm = (InputMethodManager)dialog.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				boolean bGoTopo=true;

				boolean bStrisAttiva = dialog.isStopAndGoActive();
				boolean bIsTria = dialog.isCalcolActive();
				boolean bIsLinea = dialog.isTraietActive();
				// Method selection is refused while stop-and-go, calcol or traiet acquisition is
				// active.
				if(bStrisAttiva || bIsTria || bIsLinea) { bGoTopo=false; }
				if(!bGoTopo) return handled;

				dialog.openAcqSelType();
				handled = true;
			}

			return handled;
		}
	};

	ThrottledClickListener alarmClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View view) {

			dialog.openAcqLimits();
		}
	};

	// **********************************
	// ********* descr handlers *********

	// keep track of name validity
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {

			// Start is enabled for any non-empty name, whitespace included.
			boolean nameValid = (!String.valueOf(cs).isEmpty());
			dialog.setStartEnabled(nameValid);
		}
	};

	// **********************************
	// ************* gestore GPS ********

	@Override
	public void onInfoClicked() {

		long puntoH = dialog.getAcqPtOptions();
		long exH = dialog.getAcquisBase();
		
		// Collects the codes and stores the saved texts in the options, then refreshes the form
		// snapshot that getSavedName and getSavedDescr return below.
		resetDescr();
		saveFormText();

		String sNome  = getSavedName();
		String sCodif = getSavedDescr();
		
		// The point record from the options gets the current position, RMS, DOP, satellite counts
		// and the rover antenna height from the user profile.
		long   hpgps = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(puntoH);
		double altant = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(NativeLibGmw8flce.GetUserProf());

		NativeLibGmw3dtgp.PunGps_SetNome    (hpgps, sNome);
		NativeLibGmw3dtgp.PunGps_SetSecScri (hpgps, sCodif);
		NativeLibGmw3dtgp.PunGps_SetCoord   (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(exH), NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(exH), NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(exH));
		NativeLibGmw3dtgp.PunGps_SetLat     (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetLat(exH));
		NativeLibGmw3dtgp.PunGps_SetLong    (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetLon(exH));
		NativeLibGmw3dtgp.PunGps_SetElev    (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetAlt(exH));
		NativeLibGmw3dtgp.PunGps_SetAltAnt  (hpgps, altant);
		NativeLibGmw3dtgp.PunGps_SetHposRms (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetHPosRms(exH));
		NativeLibGmw3dtgp.PunGps_SetVposRms (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetVPosRms(exH));
		NativeLibGmw3dtgp.PunGps_SetPdop    (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetPdop(exH));
		NativeLibGmw3dtgp.PunGps_SetGdop    (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetGdop(exH));
		NativeLibGmw3dtgp.PunGps_SetNuGpsUsed(hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetNuGpsUsed(exH));
		NativeLibGmw3dtgp.PunGps_SetNuGloUsed(hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetNuGloUsed(exH));
						   
		// Marks the options as holding point data before the modify dialog opens on the same
		// record.
		NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(puntoH, true);

		dialog.openModifyPoint(hpgps, 0L, true);
	}

	// ********************************************
	// ************      load/save data      ******
	// ********************************************
	
	public void loadPointData() {
		
		String dscr = "";
		
		// A zero handle means there is no record: codes still load, but the name and description
		// fields keep their text.
		long   hpgps = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(dialog.getAcqPtOptions());
		
		if(hpgps!=0) {
			
			// Read before loadCodes and set after it, so the record's text is the last value
			// written to the description field.
			dscr = NativeLibGmw2dtgn.Egn_GetSecScri(hpgps);
		}
		
		loadCodes();
		
		if(hpgps!=0) {
			// point name
			nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(hpgps));

			// point description
			descrEdit.setText(dscr);
		}
	}	

	// ********************************************
	// ************      interface      ***********
	// ********************************************

	@Override
	public void initViews() {
		
		// Sets the layout and the ids of the name, description, button and code widgets this page
		// shares with its superclass.
		layoutId = R.layout.lgm_fragment_mercurio_acqpagedati;
		
		nameViewId        = R.id.acqgpsdati_edtName;
		descrViewId       = R.id.acqgpsdati_edtDesc;
		infoButtonViewId  = R.id.acqgpsdati_btnInfo;
		gisButtonViewId   = R.id.acqgpsdati_btnNote;
		descrButtonViewId = R.id.acqgpsdati_btnDesc;
		
		codeSummaryViewId = R.id.acqgpsdati_edtCodeSummary;
		codeButtonViewId  = R.id.acqgpsdati_btnCode;
		
		codeViewId        = R.id.acqgpsdati_cmbCode;
		lineAreaViewId    = R.id.acqgpsdati_cmbLw;
		spinnerViewId     = R.id.acqgpsdati_cmbVrtType;
		codeDescViewId    = R.id.acqgpsdati_lblLw;
	}
	
	// ********************************************
	// ************      theme      ***************
	// ********************************************
	
	@Override
	public String getThemeName() {
		
		// The theme name lives in the native options, so it is stored with the point settings
		// rather than in the fragment.
		return NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(dialog.getAcqPtOptions());
	}
	
	@Override
	public void applyThemeName(String name) {
		
		NativeLibGmw3dtsa.OpzAcquisPt_SetThemeName(dialog.getAcqPtOptions(), name);
	}
	
	// ********************************************
	// ************      location       ***********
	// ********************************************
	
	@Override
	public String getDescrText() {

		// Returns the description that resetDescr last stored in the options.
		return NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(dialog.getAcqPtOptions());
	}

	// ********************************************
	// ************      note       ***************
	// ********************************************
	
	@Override
	public long getNoteHandle() {

		long puntoH = dialog.getAcqPtOptions();
		long exH = dialog.getAcquisBase();
		
		// Unlike onInfoClicked this uses the live field text, not the saved snapshot, and sets
		// only name, description, position and antenna height.
		String name = nameEdit.getText().toString();
		String descr = descrEdit.getText().toString();
		
		long hpgps = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(puntoH);
		double antHMis = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(NativeLibGmw8flce.GetUserProf());
		
		NativeLibGmw3dtgp.PunGps_SetNome  (hpgps, name);
		NativeLibGmw3dtgp.PunGps_SetSecScri(hpgps, descr);
		NativeLibGmw3dtgp.PunGps_SetCoord (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(exH), NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(exH), NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(exH));
		NativeLibGmw3dtgp.PunGps_SetLat   (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetLat(exH));
		NativeLibGmw3dtgp.PunGps_SetLong  (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetLon(exH));
		NativeLibGmw3dtgp.PunGps_SetElev  (hpgps, NativeLibGmw5ucsa.AcquisPtEx_GetAlt(exH));
		NativeLibGmw3dtgp.PunGps_SetAltAnt(hpgps, antHMis);
		
		NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(puntoH, true);
		
		// The note goes to the record's cloud item, and the caller gets the same record handle.
		setCloudItem(NativeLibGmw3dtgp.PunGps_CloudItem(hpgps));
		
		return hpgps;
	}	
	
	// ********************************************
	// ************      codes       **************
	// ********************************************

	@Override
	public void loadTmpCodes(long tmpCodesH) {
		
		// Copies the options' temporary code data into the given handle; applyTmpCodes copies it
		// back the other way.
		NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(dialog.getAcqPtOptions(), tmpCodesH);
	}

	@Override
	public void applyTmpCodes(long tmpCodesH) {
		
		NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(dialog.getAcqPtOptions(), tmpCodesH);
	}

	@Override
	public void refreshNote() {
		
		// While paused nothing is updated, the superclass refresh included.
		if(paused==true)
			return;
		
		long puntoH = dialog.getAcqPtOptions();
		long exH = dialog.getAcquisBase();

		boolean inactive;
		
		// Three states: idle enables everything; calcol mode locks once stop-and-go is on or
		// points exist; any other active mode disables everything.
		if(!dialog.isStopAndGoActive() && !dialog.isTraietActive() && !dialog.isCalcolActive()) {

			gisButton.setEnabled(true);
			infoButton.setEnabled(true);
			descrButton.setEnabled(true);
			alarmButton.setEnabled(true);
			editMode.setEnabled(true);
			// The name stays editable only when the dialog has no fixed name, as in onCreateView.
			nameEdit.setEnabled((dialog.pointName.isEmpty()?true:false));
			descrEdit.setEnabled(true);
			// A drop-down height of 0 hides suggestion lists while a field is disabled, and
			// WRAP_CONTENT shows them again.
			descrEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			codeEdit.setEnabled(true);
			codeEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			lineAreaEdit.setEnabled(true);
			lineAreaEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			varTypeSpinner.setEnabled(true);
			
			// The dialog's own controls follow the same state: unlocked when idle, locked when
			// the controls here are disabled.
			dialog.lockControls(false);
		}
		else if(dialog.isCalcolActive()) {

			boolean drawEnd=false;
			// A single created point is enough to lock the input.
			if(NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(dialog.getAcquisBase())>0) drawEnd=true;

			inactive = (dialog.isStopAndGoActive() || drawEnd);
			
			gisButton.setEnabled(!inactive);
			infoButton.setEnabled(!inactive);
			descrButton.setEnabled(!inactive);
			
			descrEdit.setEnabled(!inactive);
			descrEdit.setDropDownHeight(inactive?0:ViewGroup.LayoutParams.WRAP_CONTENT);
			codeEdit.setEnabled(!inactive);
			codeEdit.setDropDownHeight(inactive?0:ViewGroup.LayoutParams.WRAP_CONTENT);
			lineAreaEdit.setEnabled(!inactive);
			lineAreaEdit.setDropDownHeight(inactive?0:ViewGroup.LayoutParams.WRAP_CONTENT);
			varTypeSpinner.setEnabled(!inactive);
			
			// inactive alarm button per tria
			alarmButton.setEnabled(!inactive);
			// The mode field stays disabled throughout calcol mode, so the method cannot change
			// mid-acquisition.
			editMode.setEnabled(false);

			// In tria mode a point without a fixed name stays editable until the input locks; a
			// fixed name stays locked.
			if(dialog.pointName.isEmpty())
				nameEdit.setEnabled(!inactive);
			else
				nameEdit.setEnabled(false);
			
			dialog.lockControls(inactive);
		}
		// GPS Line: deactivate all controls
		else {
			
			gisButton.setEnabled(false);
			infoButton.setEnabled(false);
			descrButton.setEnabled(false);
			alarmButton.setEnabled(false);
			editMode.setEnabled(false);
			nameEdit.setEnabled(false);
			descrEdit.setEnabled(false);
			descrEdit.setDropDownHeight(0);
			codeEdit.setEnabled(false);
			codeEdit.setDropDownHeight(0);
			lineAreaEdit.setEnabled(false);
			lineAreaEdit.setDropDownHeight(0);
			varTypeSpinner.setEnabled(false);
			
			dialog.lockControls(true);
		}
		
		// Only the visible page is bound; a null holder is skipped.
		AcquisBinder binder = (AcquisBinder)pagerAdapter.getPageHolder(coordPager.getCurrentItem());
		if(binder!=null) {
			binder.bindValues(puntoH, exH);
		}
		
		// if name has changed, update also point name view
		String name = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(puntoH);
		// Copies a name changed on the native side into the field and updates the cache.
		if(!cachedPointName.equals(name)) {
			nameEdit.setText(name);
			cachedPointName = name;
		}

		super.refreshNote();
	}
	
	@Override
	public void resetDescr() {

		long puntoH = dialog.getAcqPtOptions();
		
		// collectCodes fills the options' temporary code data from the code widgets before the
		// saved name and description are stored.
		long tmpLineaH = NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(puntoH);
		
		collectCodes(tmpLineaH);
		
		String name = getSavedName();
		String descr = getSavedDescr();
		
		NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(puntoH, name);
		NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(puntoH, descr);

		super.resetDescr();
	}

	@Override
	public boolean isNewCodeAllowed() {
		
		// New codes are refused while dialog.isOriMode() is true.
		return dialog.isOriMode()?false:true;
	}

	@Override
	public boolean isCodeEnabled() {
		
		// Codes are always enabled on this page.
		return true;
	}
	
	/**
	 * custom view pager adapter class for progressing with page binders
	 *
	 */
	private class CoordPagerAdapter extends LayoutPagerAdapter {
		   
		public CoordPagerAdapter(Context context, int[] layoutIds) {
			super(context, layoutIds);
		}
		   
		@Override
		public ViewWrapper createPageHolder(View view, int index) {
			   
			// Indexes other than 0 and 1 return null, which refreshNote skips.
			ViewWrapper pageHolder = null;
			   
			switch(index) {
			
			case 0:
				pageHolder = new GpsAcquisBinder(view);
				break;
				
			case 1:
				pageHolder = new CoordAcquisBinder(view);
				break;
				
			default:
			}
			   
			return pageHolder;
		}
	}
}
