/*
 * Edits the name and coordinates of one origin point, kept in two linked forms: Lat and Lon
 * components with the m_CmbNorSud and m_CmbEstOvest spinners plus an Elev field, and geocentric X,
 * Y, Z fields. The point is a native handle passed as the long argument "pItemData", where 0 means
 * no point exists yet. Editing either group calls getGrafData or getGeocData, which write the
 * values into the point when it exists and then call showCoord to recompute and refill the other
 * group. m_bChangedByMe is raised around every programmatic fill so those refills do not fire the
 * watchers again. canAdvance validates the form and saveData stores the point in the library
 * component.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**************************************************************************************************************************************/

public class JFragOriGeoInfo extends JFragmentCommon
{
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreateView; each key pairs
	 * with one field, and renaming one side alone loses that field after the fragment is
	 * recreated.
	 */
	static final String SAVED_BUNDLE_NAME  					= "sName";
	static final String SAVED_BUNDLE_LATGRD 				= "sLatGradi";
	static final String SAVED_BUNDLE_LATPRM 				= "sLatPrimi";
	static final String SAVED_BUNDLE_LATSEC				 	= "sLatSecondi";
	static final String SAVED_BUNDLE_NSSEL  				= "nNS";
	static final String SAVED_BUNDLE_LONGRD 				= "sLonGradi";
	static final String SAVED_BUNDLE_LONPRM 				= "sLonPrimi";
	static final String SAVED_BUNDLE_LONSEC 				= "sLonSecondi";
	static final String SAVED_BUNDLE_EOSEL  				= "nEO";
	static final String SAVED_BUNDLE_ELEV   				= "sElev";
	static final String SAVED_BUNDLE_GEOCX  				= "sGeocentricheX";
	static final String SAVED_BUNDLE_GEOCY  				= "sGeocentricheY";
	static final String SAVED_BUNDLE_GEOCZ  				= "sGeocentricheZ";
	
	protected EditText 	m_EdtName;
	protected EditText 	m_EdtLatGrd;
	protected EditText 	m_EdtLatPrm;
	protected EditText 	m_EdtLatSec;
	protected Spinner  	m_CmbNorSud;
	protected EditText 	m_EdtLonGrd;
	protected EditText 	m_EdtLonPrm;
	protected EditText 	m_EdtLonSec;
	protected Spinner  	m_CmbEstOvest;
	protected EditText 	m_EdtElev;
	protected EditText 	m_EdtGeocX;
	protected EditText 	m_EdtGeocY;
	protected EditText 	m_EdtGeocZ;

	/**
	 * Shared by the three Lat fields, the three Lon fields and the Elev field, so a keystroke in
	 * any of them recomputes the geocentric group through getGrafData.
	 */
	TextWatcher OnGrafEditListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Text set by code (showCoord, showCoordPoint, restore) is skipped here; without this
			// check, filling the Lat fields from the geocentric values would call getGrafData,
			// which would refill the geocentric fields, and so on.
			if (m_bChangedByMe == true) return;
			getGrafData();
		}
	};///class TextWatcher 

	/**
	 * Watches only the X, Y and Z fields and pushes their values into the Lat/Lon/Elev group
	 * through getGeocData.
	 */
	TextWatcher OnGeocEditListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if (m_bChangedByMe == true) return;
			getGeocData();
		}
	};///class TextWatcher 

	/**
	 * Attached to both spinners, so flipping a Nord/Sud or Est/Ovest choice re-runs the same
	 * conversion as a text edit.
	 */
	AdapterView.OnItemSelectedListener SpnGrafChangeSelection = 

			new AdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2,
				long arg3) 
		{
			// Unlike the text watchers, this listener does not check m_bChangedByMe before calling
			// getGrafData.
			getGrafData();
		}

		public void onNothingSelected(AdapterView<?> arg0) 
		{

		}

	};

	/**
	 * Raised before and lowered after each block that sets field text from code; the watchers read
	 * it to ignore those edits.
	 */
	boolean m_bChangedByMe = false; // per ignorare i cambiamenti

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The fields looked up below must exist in this layout, since every later method uses them
		// without a null check.
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_origeo_info, container, false);

		String sTitle = getResources().getString(R.string.ModifyData_DlgTitle);
		String sSubTitle = getResources().getString(R.string.OriGeoInfo_DlgTitle);
		// The activity title becomes the general modify-data title and this screen's subtitle
		// joined by " - ".
		sTitle += " - " + sSubTitle;
		getActivity().setTitle( sTitle  );
		
		m_EdtName    = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtNome);
		m_EdtLatGrd  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLatGrd);
		m_EdtLatPrm  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLatPrm);
		m_EdtLatSec  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLatSec);
		m_CmbNorSud  = (Spinner) l_RetView.findViewById(R.id.origeoinfo_spnNordSud);
		m_EdtLonGrd  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLonGrd);
		m_EdtLonPrm  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLonPrm);
		m_EdtLonSec  = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtLonSec);
		m_CmbEstOvest= (Spinner) l_RetView.findViewById(R.id.origeoinfo_spnEstOvest);
		m_EdtElev    = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtElev);
		m_EdtGeocX   = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtGeocX);
		m_EdtGeocY   = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtGeocY);
		m_EdtGeocZ   = (EditText)l_RetView.findViewById(R.id.origeoinfo_edtGeocZ);

		// While this is true, any text change is ignored by the watchers; the watchers are also
		// attached only after the fill below, so the initial values never start a conversion.
		m_bChangedByMe = true;

		// A null bundle means a fresh start: fill from the native point or leave the form blank.
		// Otherwise the bundle holds the texts the user had typed, which are restored as they were
		// instead of being reread from the point.
		if(savedInstanceState == null)
		{
		    long l_pItemData = getArguments().getLong("pItemData");

		    // A non-zero handle means an existing point; showCoordPoint raises and lowers
		    // m_bChangedByMe itself, so the flag is already false when it returns, which is
		    // harmless only because no watcher is attached yet.
		    if(l_pItemData != 0)
		    {
				m_EdtName.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));
				showCoordPoint();
		    }		    
		    else
			{
				m_EdtName.setText("");
				m_EdtLatGrd.setText("");
				m_EdtLatPrm.setText("");
				m_EdtLatSec.setText("");
				m_EdtLonGrd.setText("");
				m_EdtLonPrm.setText("");
				m_EdtLonSec.setText("");
				m_EdtElev.setText("");
				m_EdtGeocX.setText("");
				m_EdtGeocY.setText("");
				m_EdtGeocZ.setText("");
				// Position 0 is the non-negative choice on both spinners; saveData and getGrafData
				// negate the angle only for position 1.
				m_CmbNorSud.setSelection(0);
				m_CmbEstOvest.setSelection(0);
			}    
		}
		else
		{
			m_EdtName   .setText(savedInstanceState.getString(SAVED_BUNDLE_NAME));
			m_EdtLatGrd .setText(savedInstanceState.getString(SAVED_BUNDLE_LATGRD));
			m_EdtLatPrm .setText(savedInstanceState.getString(SAVED_BUNDLE_LATPRM));
			m_EdtLatSec .setText(savedInstanceState.getString(SAVED_BUNDLE_LATSEC));
			m_CmbNorSud.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_NSSEL));
			m_EdtLonGrd .setText(savedInstanceState.getString(SAVED_BUNDLE_LONGRD));
			m_EdtLonPrm .setText(savedInstanceState.getString(SAVED_BUNDLE_LONPRM));
			m_EdtLonSec .setText(savedInstanceState.getString(SAVED_BUNDLE_LONSEC));
			m_CmbEstOvest.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_EOSEL));
			m_EdtElev   .setText(savedInstanceState.getString(SAVED_BUNDLE_ELEV));
			m_EdtGeocX .setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCX));
			m_EdtGeocY .setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCY));
			m_EdtGeocZ .setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCZ));
		}
		m_bChangedByMe = false;

		// Registered after the form is filled, so nothing written above reaches getGrafData or
		// getGeocData.
		m_EdtLatGrd.addTextChangedListener(OnGrafEditListener);
		m_EdtLatPrm.addTextChangedListener(OnGrafEditListener);
		m_EdtLatSec.addTextChangedListener(OnGrafEditListener);
		m_EdtLonGrd.addTextChangedListener(OnGrafEditListener);
		m_EdtLonPrm.addTextChangedListener(OnGrafEditListener);
		m_EdtLonSec.addTextChangedListener(OnGrafEditListener);
		m_EdtElev  .addTextChangedListener(OnGrafEditListener);

		m_CmbNorSud.setOnItemSelectedListener(SpnGrafChangeSelection);
		m_CmbEstOvest.setOnItemSelectedListener(SpnGrafChangeSelection);

		m_EdtGeocX.addTextChangedListener(OnGeocEditListener);
		m_EdtGeocY.addTextChangedListener(OnGeocEditListener);
		m_EdtGeocZ.addTextChangedListener(OnGeocEditListener);

		return l_RetView;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////7

	public void showCoordPoint()
	{
		// Reads both coordinate forms straight from the point and fills every field, with the
		// watchers muted; does nothing besides toggling the flag when the handle is 0.
		m_bChangedByMe = true;
	    
	    long l_pItemData = getArguments().getLong("pItemData");
		if (l_pItemData != 0)
		{		    
			double l_dArCoordGeoGraf[] = new double[3];
			NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(l_pItemData, l_dArCoordGeoGraf);

			double l_dArCoordGeoCent[] = new double[3];
			NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(l_pItemData, l_dArCoordGeoCent);

			double l_dArSesgValue[] = new double[3];

			// AngSesgFromRadi splits one angle into three components in l_dArSesgValue; the array
			// is reused for the Lon angle below, so the Lat fields must be filled before that
			// second call.
			NativeLibGmw2cogr.AngSesgFromRadi(l_dArCoordGeoGraf[0], l_dArSesgValue );
			// Absolute values are shown because the sign lives in the spinner; for example an
			// angle of -0.5 yields positive components here and position 1 below.
			m_EdtLatGrd.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[0]), 0, 0));
			m_EdtLatPrm.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[1]), 0, 0));
			m_EdtLatSec.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[2]), 0, 4));

			NativeLibGmw2cogr.AngSesgFromRadi(l_dArCoordGeoGraf[1], l_dArSesgValue );
			m_EdtLonGrd.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[0]), 0, 0));
			m_EdtLonPrm.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[1]), 0, 0));
			m_EdtLonSec.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[2]), 0, 4));

			// Only an angle strictly greater than 0 selects position 0; an angle of exactly 0
			// selects position 1, so saveData would negate it, which leaves it at 0.
			m_CmbNorSud.setSelection(l_dArCoordGeoGraf[0] > 0 ? 0 : 1);
			m_CmbEstOvest.setSelection(l_dArCoordGeoGraf[1] > 0 ? 0 : 1);

			m_EdtElev.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoGraf[2], 0, 3));		

			m_EdtGeocX.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[0], 0, 3)); 
			m_EdtGeocY.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[1], 0, 3));
			m_EdtGeocZ.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[2], 0, 3));
		}
		
		m_bChangedByMe = false;
    }

	/**
	 * Recomputes one coordinate group from the other without touching the native point: with
	 * a_bIsValGeograf true the inputs are Lat, Lon, Elev and only X, Y, Z are refilled; with false
	 * the inputs are X, Y, Z and only the Lat, Lon, Elev fields and both spinners are refilled.
	 * The group the user is typing in is never rewritten, so the cursor and text stay as typed.
	 */
	public void showCoord(double a_dVal1, double a_dVal2, double a_dVal3, boolean a_bIsValGeograf )
	{		
		m_bChangedByMe = true;

		// A fresh ellipsoid is created on each call and must be released by the DeleteInstance
		// call at the end; any early return added in between has to release it too.
		long pEllissoide = NativeLibGmw2cogr.Ellissoide_NewInstance();

		if( a_bIsValGeograf == true )
		{
			double l_dArCoordGeoCent[] = new double[3];
			// The caller passes Lat and Lon already signed from the spinners, so the geocentric
			// result reflects the hemisphere choice.
			NativeLibGmw2cogr.Ellissoide_GrafToGeoc(pEllissoide,a_dVal1, a_dVal2, a_dVal3,l_dArCoordGeoCent);
			m_EdtGeocX.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[0], 0, 3));
			m_EdtGeocY.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[1], 0, 3));
			m_EdtGeocZ.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoCent[2], 0, 3));
		}
		else
		{
			double l_dArCoordGeoGraf[] = new double[3];
			NativeLibGmw2cogr.Ellissoide_GeocToGraf(pEllissoide,a_dVal1, a_dVal2, a_dVal3,l_dArCoordGeoGraf);

			double l_dArSesgValue[] = new double[3];
		
			// Same split and sign handling as in showCoordPoint, applied to the result of
			// Ellissoide_GeocToGraf.
			NativeLibGmw2cogr.AngSesgFromRadi(l_dArCoordGeoGraf[0], l_dArSesgValue );
			m_EdtLatGrd.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[0]), 0, 0));
			m_EdtLatPrm.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[1]), 0, 0));
			m_EdtLatSec.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[2]), 0, 4));

			NativeLibGmw2cogr.AngSesgFromRadi(l_dArCoordGeoGraf[1], l_dArSesgValue );
			m_EdtLonGrd.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[0]), 0, 0));
			m_EdtLonPrm.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[1]), 0, 0));
			m_EdtLonSec.setText(NativeLibMercurio.formatDouble(Math.abs(l_dArSesgValue[2]), 0, 4));

			m_CmbNorSud.setSelection(l_dArCoordGeoGraf[0] > 0 ? 0 : 1);
			m_CmbEstOvest.setSelection(l_dArCoordGeoGraf[1] > 0 ? 0 : 1);

			m_EdtElev.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoGraf[2], 0, 3));
		}


		NativeLibGmw2cogr.Ellissoide_DeleteInstance(pEllissoide);

		// Lowered only after every field is written, since each setText above would otherwise
		// re-enter a watcher.
		m_bChangedByMe = false;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean canAdvance()
	{
        // The name must be non-empty; this check runs first, so a form missing both name and
        // coordinates shows only the name message.
        if(m_EdtName.getText().length() == 0)
        {
	       GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgOriNoName, Toast.LENGTH_LONG).show();
           return false;
		}
	    else if( (m_EdtLatGrd.getText().length() == 0) || (m_EdtLatPrm.getText().length() == 0) || (m_EdtLatSec.getText().length() == 0) || 
		 (m_EdtLonGrd.getText().length() == 0) || (m_EdtLonPrm.getText().length() == 0) || (m_EdtLonSec.getText().length() == 0) || 
	     (m_EdtElev.getText().length() == 0)
		 )
	    {
	  	   GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgOriNoData, Toast.LENGTH_LONG).show();
		   return false;			
	    }
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void saveData()
	{				
		// A 0 handle means a new point, which is created here in the library component before the
		// name and coordinates are written to it.
		String l_sNome = m_EdtName.getText().toString();
	    long pItemData = getArguments().getLong("pItemData");
	    
		long pCmp = NativeLibGmw8flce.GetLibCmp();

	    if(pItemData == 0)
			pItemData = NativeLibGmw3dtlc.LibCmp_AddOriGeo(pCmp);
		
		NativeLibGmw2dtgn.Egn_SetNome( pItemData, l_sNome );
		
		// The focused field decides which group is authoritative: if any Lat, Lon or Elev field
		// has focus the point is set from that group, otherwise from X, Y, Z. The last edit may
		// not have been pushed through its watcher when a group had an empty field, so the group
		// being edited is taken as the one the user meant.
		if (m_EdtLatGrd.isFocused() || m_EdtLatPrm.isFocused() || m_EdtLatSec.isFocused() ||
			m_EdtLonGrd.isFocused() || m_EdtLonPrm.isFocused() || m_EdtLonSec.isFocused() ||
			m_EdtElev  .isFocused())
		{		
			int l_iGrd  = NativeLibMercurio.parseIntOrDefault(m_EdtLatGrd.getText().toString()) ;
			int l_iPrm  = NativeLibMercurio.parseIntOrDefault(m_EdtLatPrm.getText().toString()) ;
			double l_dSec  = NativeLibMercurio.parseDoubleOrDefault(m_EdtLatSec.getText().toString());

			double l_dLat = NativeLibGmw2cogr.AngRadiFromSesg(l_iGrd,l_iPrm,l_dSec) ;
		
			l_iGrd  = NativeLibMercurio.parseIntOrDefault(m_EdtLonGrd.getText().toString());
			l_iPrm  = NativeLibMercurio.parseIntOrDefault(m_EdtLonPrm.getText().toString());
			l_dSec = NativeLibMercurio.parseDoubleOrDefault(m_EdtLonSec.getText().toString());

			double l_dLon = NativeLibGmw2cogr.AngRadiFromSesg(l_iGrd,l_iPrm,l_dSec);

			double l_dElev = NativeLibMercurio.parseDoubleOrDefault(m_EdtElev.getText().toString());

			// Position 1 on either spinner negates the angle, matching the sign rule showCoord
			// uses when it fills these spinners.
			if(m_CmbNorSud.getSelectedItemPosition() == 1) // SUD
				l_dLat = -l_dLat;
			if(m_CmbEstOvest.getSelectedItemPosition() == 1) // OVEST
				l_dLon =-l_dLon;

			NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf(pItemData, l_dLat,l_dLon,l_dElev);
		}
		else
		{
			double l_dGeocX = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocX.getText().toString());
			double l_dGeocY = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocY.getText().toString());
			double l_dGeocZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocZ.getText().toString());

			NativeLibGmw3dtlc.OriGeo_SetCoordGeoCent(pItemData, l_dGeocX,l_dGeocY,l_dGeocZ);
		}	
			
		// Runs for both new and existing points after the coordinates are set, then marks the
		// component modified.
		NativeLibGmw3dtlc.LibCmp_SaveTmpPunOriGeo(pCmp, pItemData);
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pCmp,true);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	  // Stores the raw text of every field and the two spinner positions, so a partly typed value
	  // survives recreation exactly as entered.
	  savedInstanceState.putString (SAVED_BUNDLE_NAME, m_EdtName.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_LATGRD, m_EdtLatGrd.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_LATPRM, m_EdtLatPrm.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_LATSEC, m_EdtLatSec.getText().toString());
	  savedInstanceState.putInt    (SAVED_BUNDLE_NSSEL,  m_CmbNorSud.getSelectedItemPosition());
	  savedInstanceState.putString (SAVED_BUNDLE_LONGRD, m_EdtLonGrd.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_LONPRM, m_EdtLonPrm.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_LONSEC, m_EdtLonSec.getText().toString());
	  savedInstanceState.putInt    (SAVED_BUNDLE_EOSEL, m_CmbEstOvest.getSelectedItemPosition());
	  savedInstanceState.putString (SAVED_BUNDLE_ELEV, m_EdtElev.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_GEOCX, m_EdtGeocX.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_GEOCY, m_EdtGeocY.getText().toString());
	  savedInstanceState.putString (SAVED_BUNDLE_GEOCZ, m_EdtGeocZ.getText().toString());

	  super.onSaveInstanceState(savedInstanceState);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	void  getGrafData()
	{		
		// Any empty field stops the conversion, so typing into one field while another is blank
		// changes nothing; the user's partial input is left untouched.
		if( (m_EdtLatGrd.getText().length() == 0) || (m_EdtLatPrm.getText().length() == 0) || (m_EdtLatSec.getText().length() == 0) || 
			   (m_EdtLonGrd.getText().length() == 0) || (m_EdtLonPrm.getText().length() == 0) || (m_EdtLonSec.getText().length() == 0) || 
		       (m_EdtElev.getText().length() == 0)   )
			return;

		int l_iGrd  = NativeLibMercurio.parseIntOrDefault(m_EdtLatGrd.getText().toString()) ;
		int l_iPrm  = NativeLibMercurio.parseIntOrDefault(m_EdtLatPrm.getText().toString()) ;
		double l_dSec  = NativeLibMercurio.parseDoubleOrDefault(m_EdtLatSec.getText().toString());

		double l_dLat = NativeLibGmw2cogr.AngRadiFromSesg(l_iGrd,l_iPrm,l_dSec) ;

		l_iGrd  = NativeLibMercurio.parseIntOrDefault(m_EdtLonGrd.getText().toString());
		l_iPrm  = NativeLibMercurio.parseIntOrDefault(m_EdtLonPrm.getText().toString());
		l_dSec = NativeLibMercurio.parseDoubleOrDefault(m_EdtLonSec.getText().toString());

		double l_dLon = NativeLibGmw2cogr.AngRadiFromSesg(l_iGrd,l_iPrm,l_dSec);

		double l_dElev = NativeLibMercurio.parseDoubleOrDefault(m_EdtElev.getText().toString());

		// Signs come from the spinners, not from the text, since the fields hold absolute values.
		if(m_CmbNorSud.getSelectedItemPosition() == 1) // SUD
			l_dLat = -l_dLat;
		if(m_CmbEstOvest.getSelectedItemPosition() == 1) // OVEST
			l_dLon =-l_dLon;

	    // The point is updated live only when it already exists; for a new point the values are
	    // kept in the fields until saveData creates it.
	    long pItemData = getArguments().getLong("pItemData");
	    if(pItemData != 0)
		NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf(pItemData, l_dLat,l_dLon,l_dElev);

		// Refills only the geocentric fields from the values just read, with the watchers muted
		// inside showCoord.
		showCoord(l_dLat, l_dLon, l_dElev, true);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	void  getGeocData()
	{
		// Mirrors getGrafData for the X, Y, Z group: any empty field ends the call before anything
		// is parsed or written.
		if( (m_EdtGeocX.getText().length() == 0) || (m_EdtGeocY.getText().length() == 0) || (m_EdtGeocZ.getText().length() == 0)  )
			return;	

		double l_dGeocX = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocX.getText().toString());
		double l_dGeocY = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocY.getText().toString());
		double l_dGeocZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocZ.getText().toString());

	    long pItemData= getArguments().getLong("pItemData");
	    if(pItemData != 0)
		NativeLibGmw3dtlc.OriGeo_SetCoordGeoCent(pItemData, l_dGeocX,l_dGeocY,l_dGeocZ);
		// Passing false makes showCoord convert X, Y, Z and refill the Lat, Lon and Elev fields
		// and both spinners.
		showCoord(l_dGeocX, l_dGeocY, l_dGeocZ, false);  
		
	}

}////class JFragOriGeoInfo extends JFragmentCommon
