/*
 * Backs one page of a user calibration wizard where the user picks source and destination
 * reference systems, a projection zone, a geoid and which of the four GR1/GR2/GK1/GK2 grid types
 * to apply, all stored in the native coordinate converter held by m_MainDlg. onCreateView loads
 * the choices from the converter on first creation or from the saved bundle, then updateControls
 * derives which grid boxes are enabled and checkErrors gates the wizard's Next button. The
 * listeners rerun that chain on every change, and onResume maps the stored codes back to spinner
 * positions. canAdvance writes the choices back through getData, then counts GPS points outside
 * the grid and asks for confirmation before advancing.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class JUserCalibr_Pg71_Verto extends JUserCalibrationFragment
{
	/**
	 * Bundle keys shared by onSaveInstanceState, which writes them, and the restore branch of
	 * onCreateView, which reads them back.
	 */
	static final String SAVED_BUNDLE_SISORIG       = "nSisOrigSel";
	static final String SAVED_BUNDLE_SISDEST       = "nSisDestSel";
	static final String SAVED_BUNDLE_PROIEZFUSO    = "nProeizFusoSel";
	static final String SAVED_BUNDLE_GEOIDE        = "nGeoideSel";
	static final String SAVED_BUNDLE_CHKGR1        = "bChkGr1";
	static final String SAVED_BUNDLE_CHKGR2        = "bChkGr2";
	static final String SAVED_BUNDLE_CHKGK1        = "bChkGk1";
	static final String SAVED_BUNDLE_CHKGK2        = "bChkGK2";
	static final String SAVED_BUNDLE_LBLGR1        = "sLblGr1";
	static final String SAVED_BUNDLE_LBLGR2        = "sLblGr2";
	static final String SAVED_BUNDLE_LBLGK1        = "sLblGk2";
	static final String SAVED_BUNDLE_LBLGK2        = "sChkLblGk2";
	static final String SAVED_BUNDLE_ERR           = "sErr";
			
    /**
     * Numeric system codes; these values, not spinner positions, are kept in m_iSisOrigSel and
     * m_iSisDestSel and passed to ConvCoord_SetVertoSystems.
     */
    private enum enumSystem
    {
    	eNoSystem  (0),
    	eRoma40    (1),
    	eED50      (2),
    	eETRF89    (3),
    	eETRF2000	(4);
    	
    	final int  numSystem;
    	
    	enumSystem(int num)
    	{
    		numSystem = num;
    	}
    }
    
    /**
     * Geoid codes kept in m_iGeoideSel; 0 means no geoid was chosen, which checkErrors reports
     * when a geoid is required.
     */
    private enum enumGeoid
    {
    	eNoGeoid   (0),
    	e1999      (1),
    	e2005      (2);
    	
    	final int  numGeoid;
    	
    	enumGeoid(int num)
    	{
    		numGeoid = num;
    	}
    }
    
    /**
     * Each value doubles as an index into the four-slot grid count array filled by
     * Verto_GetNumGridForTypes and as the type code sent to ConvCoord_SetVertoTypes.
     */
    private enum enumVertoExtType
    {
    	eGR1       (0),
    	eGR2       (1),
    	eGK1       (2),
    	eGK2       (3);
    	
    	final int  numVerto;
    	
    	enumVertoExtType(int num)
    	{
    		numVerto = num;
    	}
    	
    	//----------------------------------------------------------------------
    	public int getValue()
    	{
    		return numVerto;
    	}
    	
    	//----------------------------------------------------------------------
    	public static enumVertoExtType ValtoEnum(int val)
    	{
    		// Linear scan over the four values; any code outside 0..3 yields null.
    		enumVertoExtType  RetVal = null;
    		for (final enumVertoExtType tempTab : enumVertoExtType.values())
    		{
    		    if( tempTab.getValue() == val )
    		    {
    		    	RetVal = tempTab;
    		    	break;
    		    }
    		}
    		return RetVal;
    	}
    }
    
	/**
	 * View references, assigned in onCreateView and used by every later method, so none of them
	 * may run before the view exists.
	 */
	Spinner	  m_CmbSisOrig;
	Spinner   m_CmbSisDest;
	Spinner	  m_CmbProiezFuso;
	Spinner   m_CmbGeoide;
	CheckBox  m_ChkGr1;
	CheckBox  m_ChkGr2;
	CheckBox  m_ChkGk1;
	CheckBox  m_ChkGk2;
	TextView  m_LblGr1;
	TextView  m_LblGr2;
	TextView  m_LblGk1;
	TextView  m_LblGk2;
	TextView  m_LblErr;
	
	AdapterView.OnItemSelectedListener		OnVertoCmbSisOrigItemSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Maps the two source positions to codes 3 and 4; any other position leaves the
			// previous code, and updateControls then re-derives the grid boxes, since ETRF2000
			// disables GR1 and GR2.
			if (position == 0 )
			{
				m_iSisOrigSel = enumSystem.eETRF89.numSystem;
			}
			else if (position == 1 )
			{
				m_iSisOrigSel = enumSystem.eETRF2000.numSystem;
			}

			updateControls(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			// do nothing
		}
	};
	
	AdapterView.OnItemSelectedListener		OnVertoCmbSisDestItemSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions 0 to 3 map to codes 1 to 4 in order, the inverse of the mapping in
			// onResume.
			if (position == 0 )
			{
				m_iSisDestSel = enumSystem.eRoma40.numSystem;
			}
			else if (position == 1 )
			{
				m_iSisDestSel = enumSystem.eED50.numSystem;
			}
			else if (position == 2 )
			{
				m_iSisDestSel = enumSystem.eETRF89.numSystem;
			}
			else if (position == 3 )
			{
				m_iSisDestSel = enumSystem.eETRF2000.numSystem;
			}
			// The zone list is rebuilt because its contents depend on whether Roma40 is the
			// destination.
			fillComboFuso(getView());
			updateControls(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			// do nothing
		}
	};
	
	AdapterView.OnItemSelectedListener		OnVertoCmbFusoItemSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Unlike the other spinners the raw position is stored, and getData hands that
			// position straight to ConvCoord_SetFuso.
			m_iProiezFusoSel = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			// do nothing
		}
	};
	
	AdapterView.OnItemSelectedListener      OnVertoCmbGeoideItemSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The geoid is only taken from the spinner when a geoid choice exists, so when the geoid
			// combo only holds its disabled placeholder the stored value stays 0.
			if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord) == 4 )
			{
				if (position == 0 )
				{
					m_iGeoideSel = enumGeoid.e1999.numGeoid;
				}
				else if (position == 1 )
				{
					m_iGeoideSel = enumGeoid.e2005.numGeoid;
				}
			}
			updateControls(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			// do nothing
		}
	};
	
	/**
	 * Each grid checkbox only revalidates; a change does not alter enable states of the other
	 * boxes.
	 */
	CompoundButton.OnCheckedChangeListener 	OnVertoChkGr1CheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			checkErrors();
		}
	};
	
	CompoundButton.OnCheckedChangeListener 	OnVertoChkGr2CheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			checkErrors();
		}
	};
	
	CompoundButton.OnCheckedChangeListener 	OnVertoChkGk1CheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			checkErrors();
		}
	};
	
	CompoundButton.OnCheckedChangeListener 	OnVertoChkGk2CheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			checkErrors();
		}
	};
	
	/**
	 * Selection codes start at -1 and are filled in onCreateView, from the converter or from the
	 * bundle.
	 */
	int				m_iGeoideSel                = -1;
	int         	m_iProiezFusoSel            = -1;
	int          	m_iSisDestSel               = -1;
	int         	m_iSisOrigSel               = -1;
	/**
	 * True when the converter holds at least one grid of that type; a false flag keeps the
	 * matching checkbox disabled.
	 */
	boolean     	m_bValidGk2                 = false;
	boolean     	m_bValidGk1                 = false;
	boolean     	m_bValidGr2                 = false;
	boolean     	m_bValidGr1                 = false;
	/**
	 * Checkbox states loaded at creation and applied in onResume.
	 */
	boolean			m_bCheckGr1;
	boolean 		m_bCheckGr2;
	boolean 		m_bCheckGk1;
	boolean 		m_bCheckGk2;
	String        	m_sErr                      = "";
	String        	m_sGk2                      = "";
	String        	m_sGk1                      = "";
	String        	m_sGr2                      = "";
	String        	m_sGr1                      = "";

	long			m_pLibGps                   = 0;
	/**
	 * Counters filled by calcInsidePnts; canAdvance resets both to 0 before each count.
	 */
	int				m_iNumInsidePnts            = 0;
	int				m_iNumTotPnts               = 0;

	//--------------------------------------------------------------------------
	// Fill the combobox relative to provide the list of fuso to choose
	public void fillComboFuso(View a_pCurrView)
	{
		// The zone spinner is only populated when ConvCoord_GetDlgProiezOr returns 4; otherwise it
		// is disabled and keeps its existing adapter.
		if (NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord) == 4)
		{
			m_CmbProiezFuso.setEnabled(true);
			// Clearing the adapter first makes sure the list is swapped even when the same
			// resource is set again.
			m_CmbProiezFuso.setAdapter(null);
	  		// On a fresh instance in the 4 mode m_iSisDestSel is still -1 when onCreateView calls
	  		// this, so the general list is chosen until the destination listener refills it.
	  		if( m_iSisDestSel == enumSystem.eRoma40.numSystem )
  			{
				ArrayAdapter<CharSequence> l_aaFuso = ArrayAdapter.createFromResource(a_pCurrView.getContext(), R.array.Verto_SpinFusoRoma40, android.R.layout.simple_spinner_item);
		  		l_aaFuso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  		m_CmbProiezFuso.setAdapter(l_aaFuso);
  			}
			else
  			{
				ArrayAdapter<CharSequence> l_aaFuso = ArrayAdapter.createFromResource(a_pCurrView.getContext(), R.array.Verto_SpinFuso, android.R.layout.simple_spinner_item);
		  		l_aaFuso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  		m_CmbProiezFuso.setAdapter(l_aaFuso);
  			}
		}
		else
		{
			m_CmbProiezFuso.setEnabled(false);
		}
	}
	
	// this method is called by the framework to create the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title is composed as main title, " - ", page subtitle.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage71_verto, container, false);

		String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		String sSubTitle = getResources().getString(R.string.Verto_DlgTitle);
		sTitle = sTitle.concat(" - ").concat(sSubTitle);
		getActivity().setTitle(sTitle);
		
		m_CmbSisOrig   =(Spinner)		l_RetView.findViewById(R.id.verto_cmbSisOrig);
		m_CmbSisDest   =(Spinner)		l_RetView.findViewById(R.id.verto_cmbSisDest);
		m_CmbProiezFuso=(Spinner)		l_RetView.findViewById(R.id.verto_cmbProiezFuso);
		m_CmbGeoide    =(Spinner)		l_RetView.findViewById(R.id.verto_cmbGeoide);
		m_ChkGr1       =(CheckBox)		l_RetView.findViewById(R.id.verto_chkGr1);
		m_ChkGr2       =(CheckBox)		l_RetView.findViewById(R.id.verto_chkGr2);
		m_ChkGk1       =(CheckBox)		l_RetView.findViewById(R.id.verto_chkGk1);
		m_ChkGk2       =(CheckBox)		l_RetView.findViewById(R.id.verto_chkGk2);
		m_LblGr1	   =(TextView)		l_RetView.findViewById(R.id.verto_lblGr1);
		m_LblGr2	   =(TextView)		l_RetView.findViewById(R.id.verto_lblGr2);
		m_LblGk1	   =(TextView)		l_RetView.findViewById(R.id.verto_lblGk1);
		m_LblGk2	   =(TextView)		l_RetView.findViewById(R.id.verto_lblGk2);
		m_LblErr	   =(TextView)		l_RetView.findViewById(R.id.verto_lblErr);
		
		// Area per i sistemi di destinazione 
		if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord) == 4 )
		{
			// In the 4 mode the destination spinner gets the full resource list, whose order must
			// match the position mapping in the destination listener and in onResume.
			ArrayAdapter<CharSequence> l_aaSisDestAdapter = ArrayAdapter.createFromResource	(l_RetView.getContext(), R.array.Verto_SpinSisDest, android.R.layout.simple_spinner_item);
			l_aaSisDestAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_CmbSisDest.setAdapter(l_aaSisDestAdapter);
		}
		else
		{
			// Otherwise a single disabled placeholder is shown and the destination code becomes 0,
			// so the system-match check in checkErrors does not apply.
			ArrayAdapter<CharSequence> l_aaSisDestAdapter = new ArrayAdapter<CharSequence>(l_RetView.getContext(), 
					android.R.layout.simple_spinner_item);
			l_aaSisDestAdapter.add(getResources().getString(R.string.Verto_NoSis));
			l_aaSisDestAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_CmbSisDest.setAdapter(l_aaSisDestAdapter);
			m_CmbSisDest.setEnabled(false);
			m_iSisDestSel = enumSystem.eNoSystem.numSystem;
		}
		
		// Area per il fuso
		fillComboFuso(l_RetView);

		// Area per il geoide
		if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord) == 4 )
		{
			// Same pattern for the geoid: full list in the 4 mode, otherwise a disabled
			// placeholder whose selection the geoid listener ignores.
			ArrayAdapter<CharSequence> l_aaGeoideAdapter = ArrayAdapter.createFromResource	(l_RetView.getContext(), R.array.Verto_SpinGeoide, android.R.layout.simple_spinner_item);
			l_aaGeoideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_CmbGeoide.setAdapter(l_aaGeoideAdapter);
		}
		else
		{
			ArrayAdapter<CharSequence> l_aaGeoideAdapter = new ArrayAdapter<CharSequence>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
			l_aaGeoideAdapter.add(getResources().getString(R.string.Verto_NoGeoide));
			l_aaGeoideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_CmbGeoide.setAdapter(l_aaGeoideAdapter);
			m_CmbGeoide.setEnabled(false);
		}
		
		// Inizializzo i vari controlli
		if(savedInstanceState==null)
		{
			// assegnazione grezza...successivamente potrà essere modificata
			m_iSisOrigSel = NativeLibGmw2cogr.ConvCoord_GetVertoSourceSystem(m_MainDlg.m_pConvCoord);
			// On first creation the converter's stored values seed the selections, then are
			// overridden below when the matching mode is not 4.
			m_iSisDestSel = NativeLibGmw2cogr.ConvCoord_GetVertoDestSystem  (m_MainDlg.m_pConvCoord);
			m_iGeoideSel = NativeLibGmw2cogr.ConvCoord_GetGeoid             (m_MainDlg.m_pConvCoord);		
			int[] l_iArTypes             = NativeLibGmw2cogr.ConvCoord_GetVertoExtTypes  	  		(m_MainDlg.m_pConvCoord);	    // verificare quali tipi di grigliato sono richiesti
			m_iProiezFusoSel             = NativeLibGmw2cogr.ConvCoord_GetFuso       	          	(m_MainDlg.m_pConvCoord);	    // verifico il fuso
			
			if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord) != 4)
			{
				m_iSisDestSel = enumSystem.eNoSystem.numSystem;
			}
			
			if (NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord) != 4)
			{
			  m_iGeoideSel = enumGeoid.eNoGeoid.numGeoid;
			}

			// l_iValue receives one grid count per type, indexed by the enumVertoExtType values.
			int[] l_iValue = new int[4];
			final long l_pVerto = NativeLibGmw2cogr.ConvCoord_GetVerto(m_MainDlg.m_pConvCoord);

			NativeLibGmw2cogr.Verto_GetNumGridForTypes(l_pVerto, l_iValue);
				
			// Labels show each count, for example "(n: 3)"; Locale.US keeps the digits ASCII
			// regardless of device locale.
			m_sGr1      = String.format(Locale.US, "(n: %d)", l_iValue[enumVertoExtType.eGR1.numVerto]);
			m_sGr2      = String.format(Locale.US, "(n: %d)", l_iValue[enumVertoExtType.eGR2.numVerto]);
			m_sGk1      = String.format(Locale.US, "(n: %d)", l_iValue[enumVertoExtType.eGK1.numVerto]);
			m_sGk2      = String.format(Locale.US, "(n: %d)", l_iValue[enumVertoExtType.eGK2.numVerto]);
			
			m_bValidGr1 = l_iValue[enumVertoExtType.eGR1.numVerto] > 0;
			m_bValidGr2 = l_iValue[enumVertoExtType.eGR2.numVerto] > 0;
			m_bValidGk1 = l_iValue[enumVertoExtType.eGK1.numVerto] > 0;
			m_bValidGk2 = l_iValue[enumVertoExtType.eGK2.numVerto] > 0;
				
			// check the corresponding grid if the corresponding type was already used
			// if no gride are specified, all the gride available MUST be checked
			if( l_iArTypes.length==0 )
			{
				// An empty stored type list means every type that has grids starts checked; for
				// counts {2,0,1,0} only GR1 and GK1 are checked.
				m_bCheckGr1 = m_bValidGr1;
				m_bCheckGr2 = m_bValidGr2;
				m_bCheckGk1 = m_bValidGk1;
				m_bCheckGk2 = m_bValidGk2;
			}
			else
			{
				int l_iNumTypes = l_iArTypes.length;
				// With a stored list, only listed types that also have grids start checked;
				// unknown codes in the list match no case.
				m_bCheckGr1=m_bCheckGr2=m_bCheckGk1=m_bCheckGk2=false;
				for(int l_iType = 0; l_iType < l_iNumTypes; l_iType++)
				{
					int l_iVertoExtType = l_iArTypes[l_iType];
					switch (enumVertoExtType.ValtoEnum(l_iVertoExtType))
					{
						case eGR1: m_bCheckGr1 = m_bValidGr1; break;
						case eGR2: m_bCheckGr2 = m_bValidGr2; break;
						case eGK1:	m_bCheckGk1 = m_bValidGk1; break;
						case eGK2: m_bCheckGk2 = m_bValidGk2; break;
						default :
							break;
					}
				}
			}
		}
		else
		{	
			// On restore the selections, check states and label texts come from the bundle, but
			// the validity flags are re-read from the converter.
			m_iSisOrigSel         = savedInstanceState.getInt     (SAVED_BUNDLE_SISORIG     );
			m_iSisDestSel         = savedInstanceState.getInt     (SAVED_BUNDLE_SISDEST     );
			m_iProiezFusoSel      = savedInstanceState.getInt     (SAVED_BUNDLE_PROIEZFUSO  );
			m_iGeoideSel          = savedInstanceState.getInt     (SAVED_BUNDLE_GEOIDE      );
			m_bCheckGr1	          = savedInstanceState.getBoolean (SAVED_BUNDLE_CHKGR1      );
			m_bCheckGr2	          = savedInstanceState.getBoolean (SAVED_BUNDLE_CHKGR2      );
			m_bCheckGk1	          = savedInstanceState.getBoolean (SAVED_BUNDLE_CHKGK1      );
			m_bCheckGk2	          = savedInstanceState.getBoolean (SAVED_BUNDLE_CHKGK2      );
			int[] l_iValue = new int[4];
			NativeLibGmw2cogr.Verto_GetNumGridForTypes(NativeLibGmw2cogr.ConvCoord_GetVerto(m_MainDlg.m_pConvCoord), l_iValue);
			m_bValidGr1 = l_iValue[enumVertoExtType.eGR1.numVerto] > 0;
			m_bValidGr2 = l_iValue[enumVertoExtType.eGR2.numVerto] > 0;
			m_bValidGk1 = l_iValue[enumVertoExtType.eGK1.numVerto] > 0;
			m_bValidGk2 = l_iValue[enumVertoExtType.eGK2.numVerto] > 0;
			m_sGr1         		  = savedInstanceState.getString  (SAVED_BUNDLE_LBLGR1      );
			m_sGr2         		  = savedInstanceState.getString  (SAVED_BUNDLE_LBLGR2      );
			m_sGk1         		  = savedInstanceState.getString  (SAVED_BUNDLE_LBLGK1      );
			m_sGk2         		  = savedInstanceState.getString  (SAVED_BUNDLE_LBLGK2      );
			m_sErr         		  = savedInstanceState.getString  (SAVED_BUNDLE_ERR         );
		}
		
		// Aggiorno lo stato dei controlli	
		updateControls(true);
		
		// Attacco i listener ai controlli
		m_CmbSisOrig   .setOnItemSelectedListener(OnVertoCmbSisOrigItemSelected);
		// Listeners are attached after updateControls(true), so its setChecked calls do not
		// trigger the checkbox listeners; checkErrors still runs directly from updateControls.
		m_CmbSisDest   .setOnItemSelectedListener(OnVertoCmbSisDestItemSelected);	
		m_CmbProiezFuso.setOnItemSelectedListener(OnVertoCmbFusoItemSelected);
		m_CmbGeoide    .setOnItemSelectedListener(OnVertoCmbGeoideItemSelected);
		m_ChkGr1       .setOnCheckedChangeListener(OnVertoChkGr1CheckedChange);
		m_ChkGr2       .setOnCheckedChangeListener(OnVertoChkGr2CheckedChange);
		m_ChkGk1	   .setOnCheckedChangeListener(OnVertoChkGk1CheckedChange);
		m_ChkGk2	   .setOnCheckedChangeListener(OnVertoChkGk2CheckedChange);
		
		return l_RetView;
	}
	
	public void updateControls(boolean a_bInit)
	{
		// ETRF2000 as source or destination disables GR1 and GR2; geoid 2005 disables GR1 and GK1,
		// geoid 1999 disables GR2 and GK2. For source ETRF89, destination ETRF2000, geoid 1999 and
		// all grids present, only GK1 stays enabled.
		boolean bUsesETRF2000 = (m_iSisOrigSel == enumSystem.eETRF2000.numSystem || m_iSisDestSel == enumSystem.eETRF2000.numSystem);
		
		// determino se abilitare i controlli con i grigliati GR1, GR2, GK1, GK2
		boolean bEnableGR1 = m_bValidGr1 && !bUsesETRF2000 && ( m_iGeoideSel != enumGeoid.e2005.numGeoid);
		boolean bEnableGR2 = m_bValidGr2 && !bUsesETRF2000 && ( m_iGeoideSel != enumGeoid.e1999.numGeoid);
		boolean bEnableGK1 = m_bValidGk1 && ( m_iGeoideSel != enumGeoid.e2005.numGeoid);
		boolean bEnableGK2 = m_bValidGk2 && ( m_iGeoideSel != enumGeoid.e1999.numGeoid);
		// Since each enable flag already requires its validity flag, every box ends checked
		// exactly when it is enabled, in either mode.
		boolean bCheckGR1 = bEnableGR1 && (!a_bInit || m_bValidGr1);
		boolean bCheckGR2 = bEnableGR2 && (!a_bInit || m_bValidGr2);
		boolean bCheckGK1 = bEnableGK1 && (!a_bInit || m_bValidGk1);
		boolean bCheckGK2 = bEnableGK2 && (!a_bInit || m_bValidGk2);

		// Disabled boxes are also unchecked, so getData never sends a type the current systems or
		// geoid exclude.
		m_ChkGr1.setEnabled(bEnableGR1);
		m_ChkGr1.setChecked(bCheckGR1);
		m_ChkGr2.setEnabled(bEnableGR2);
		m_ChkGr2.setChecked(bCheckGR2);
		m_ChkGk1.setEnabled(bEnableGK1);
		m_ChkGk1.setChecked(bCheckGK1);
		m_ChkGk2.setEnabled(bEnableGK2);
		m_ChkGk2.setChecked(bCheckGK2);

		// Run last so the error text and Next button reflect the boxes just set.
		checkErrors();
	}

	//--------------------------------------------------------------------------
	public void checkErrors()
	{
		// Errors accumulate, each followed by CRLF, and any one of them disables Next.
		String l_sErrMsg	 = "";      // variabile contenente i diversi errori
	    boolean l_bEnableNext = true;   // variabile che indica se si puo andare al prossimo controllo
	    
		// At least one grid type must be checked.
		if( !m_ChkGr1.isChecked() && !m_ChkGr2.isChecked() && !m_ChkGk1.isChecked() && !m_ChkGk2.isChecked() )
		{
			l_sErrMsg    = l_sErrMsg.concat(getResources().getString(R.string.Verto_ErrNoGriglia)).concat("\r\n");
		    l_bEnableNext= false;
		}

		if(NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord)==4 && m_iGeoideSel==enumGeoid.eNoGeoid.numGeoid)
		{
			// In the geoid mode a geoid code of 0 is rejected.
			l_sErrMsg    = l_sErrMsg.concat(getResources().getString(R.string.Verto_ErrNoGeoide)).concat("\r\n");
		    l_bEnableNext= false;
		}
		
		// In the 4 mode the source and destination systems must differ; for example ETRF89 to
		// ETRF89, codes 3 and 3, is rejected.
		if(NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord)==4 && m_iSisOrigSel==m_iSisDestSel)
		{
			l_sErrMsg    = l_sErrMsg.concat(getResources().getString(R.string.Verto_ErrNoSisMatch)).concat("\r\n");
		    l_bEnableNext= false;
		}
		
		// The hosting activity is cast to JDlgUserCalibrationMain to reach its Next button, so
		// this fragment only works inside that activity.
		m_LblErr.setText(l_sErrMsg);
		((JDlgUserCalibrationMain)(getActivity())).m_BtnNext.setEnabled(l_bEnableNext);
	}

	@Override
	public void onResume()
	{
		// Spinner positions are rebuilt from the stored codes, the inverse of the listener
		// mappings.
		super.onResume();

		// Restore the controls from the current selections
		if( m_iSisOrigSel == enumSystem.eETRF89.numSystem )
		{
			m_CmbSisOrig.setSelection(0);
		}
		else if(m_iSisOrigSel == enumSystem.eETRF2000.numSystem )
		{
			m_CmbSisOrig.setSelection(1);
		}
		
		// Codes 1 to 4 map to positions 0 to 3; code 0 or -1 falls back to position 0.
		if( m_iSisDestSel == enumSystem.eRoma40.numSystem )
		{
			m_CmbSisDest.setSelection(0);
		}
		else if(m_iSisDestSel == enumSystem.eED50.numSystem )
		{
			m_CmbSisDest.setSelection(1);
		}
		else if(m_iSisDestSel == enumSystem.eETRF89.numSystem )
		{
			m_CmbSisDest.setSelection(2);
		}
		else if(m_iSisDestSel == enumSystem.eETRF2000.numSystem )
		{
			m_CmbSisDest.setSelection(3);
		}
		else
		{
			// System not specified, setting the first 
			m_CmbSisDest.setSelection(0);
		}

		// The zone position is applied as stored, unlike the system and geoid codes, which are
		// mapped.
		m_CmbProiezFuso.setSelection(m_iProiezFusoSel);
		// Geoid code 1 maps to position 0 and code 2 to position 1; code 0 also selects position
		// 0.
		if(m_iGeoideSel==enumGeoid.e1999.numGeoid)
		{
			m_CmbGeoide.setSelection(0);
		}
		else if(m_iGeoideSel==enumGeoid.e2005.numGeoid)
		{
			m_CmbGeoide.setSelection(1);
		}
		else
		{
			// setting 1999 as default selection
			m_CmbGeoide.setSelection(0);
		}
		// These calls fire the checkbox listeners attached in onCreateView, each rerunning
		// checkErrors.
		m_ChkGr1.setChecked(m_bCheckGr1);
		m_ChkGr2.setChecked(m_bCheckGr2);
		m_ChkGk1.setChecked(m_bCheckGk1);
		m_ChkGk2.setChecked(m_bCheckGk2);
		
		// Label texts come from the initial counts or from the bundle.
		m_LblGr1.setText(m_sGr1);
		m_LblGr2.setText(m_sGr2);
		m_LblGk1.setText(m_sGk1);
		m_LblGk2.setText(m_sGk2);
		m_LblErr.setText(m_sErr);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The bundle keeps the system and geoid codes, the fuso position and checkbox states, which
		// onCreateView reads back into the selection and m_bCheck fields.
		savedInstanceState.putInt    (SAVED_BUNDLE_SISORIG,    m_iSisOrigSel);
		savedInstanceState.putInt    (SAVED_BUNDLE_SISDEST,    m_iSisDestSel);
		// The zone is saved from the spinner itself rather than from m_iProiezFusoSel.
		savedInstanceState.putInt    (SAVED_BUNDLE_PROIEZFUSO, m_CmbProiezFuso.getSelectedItemPosition());
		savedInstanceState.putInt    (SAVED_BUNDLE_GEOIDE,     m_iGeoideSel);
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKGR1,     m_ChkGr1.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKGR2,     m_ChkGr2.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKGK1,     m_ChkGk1.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKGK2,     m_ChkGk2.isChecked());
		savedInstanceState.putString (SAVED_BUNDLE_LBLGR1,     m_LblGr1.getText().toString());
		savedInstanceState.putString (SAVED_BUNDLE_LBLGR2,     m_LblGr2.getText().toString());
		savedInstanceState.putString (SAVED_BUNDLE_LBLGK1,     m_LblGk1.getText().toString());
		savedInstanceState.putString (SAVED_BUNDLE_LBLGK2,     m_LblGk2.getText().toString());
		savedInstanceState.putString (SAVED_BUNDLE_ERR,        m_LblErr.getText().toString());
	}

	
	public boolean calcInsidePnts()
	{
		// In the geoid mode points are tested against the geoid grid, otherwise against the grid
		// of the selected types.
		final boolean l_bGeoid = NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord)==4;
		
		// verify points in the grid
		final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		// Walks every group in the GPS library but counts points only in groups for which
		// GrpGps_EstDaElab is true.
		final int l_iNumGrps     = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
		for(int l_iGrp=0; l_iGrp<l_iNumGrps; l_iGrp++)
		{
			final long l_pGrp=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps,l_iGrp);
			if( NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pGrp))
			{
				final long l_iNumPnts= NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps,l_iGrp);
				for(int l_iPnt=0;l_iPnt<l_iNumPnts;l_iPnt++)
				{
					m_iNumTotPnts++;
					final long l_pPun  =NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps,l_iGrp,l_iPnt);
					final double l_dLat=NativeLibGmw3dtgp.PunGps_GetLat(l_pPun);
					final double l_dLong=NativeLibGmw3dtgp.PunGps_GetLong(l_pPun);
					// The converter state written by getData decides which grid the test uses, so
					// getData must run first.
					final boolean b_IsInsideGrid = l_bGeoid ? NativeLibGmw2cogr.ConvCoord_IsInsideVertoGeoidGrid(m_MainDlg.m_pConvCoord,l_dLat,l_dLong)
							: NativeLibGmw2cogr.ConvCoord_IsInsideVertoGrid(m_MainDlg.m_pConvCoord,l_dLat,l_dLong);
					if( b_IsInsideGrid )
						m_iNumInsidePnts++;
				}
			}
		}
		
		// True when at least one point lies outside; with no eligible points both counters stay 0
		// and the result is false.
		return m_iNumInsidePnts != m_iNumTotPnts;
	}
	
	public void getData()
	{
		// l_sMsg is the output array the native setters expect for a message.
		final String[]  l_sMsg=new String[1];	
		if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord)==4)
		{
			// The two projection types are re-set only when they are already 4, so other modes are
			// left untouched.
			NativeLibGmw2cogr.ConvCoord_SetTpProiezOr(m_MainDlg.m_pConvCoord,4,l_sMsg);
		}
		
		if( NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord)==4)
		{
			NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord,4,l_sMsg);
		}
		
		// The stored codes are sent, not spinner positions.
		NativeLibGmw2cogr.ConvCoord_SetVertoSystems(m_MainDlg.m_pConvCoord, m_iSisOrigSel, m_iSisDestSel);
		NativeLibGmw2cogr.ConvCoord_SetGeoid (m_MainDlg.m_pConvCoord, m_iGeoideSel);
		
		// First pass counts checked boxes to size the array exactly.
		int l_iCount = 0;
		if (m_ChkGr1.isChecked()) l_iCount++;
		if (m_ChkGr2.isChecked()) l_iCount++;
		if (m_ChkGk1.isChecked()) l_iCount++;
		if (m_ChkGk2.isChecked()) l_iCount++;
		
		int[] l_viTypes = new int[l_iCount];
		
		l_iCount = 0;
		// Second pass fills it in fixed GR1, GR2, GK1, GK2 order; with GR2 and GK1 checked the
		// array is {1, 2}.
		if (m_ChkGr1.isChecked()) l_viTypes[l_iCount++] = enumVertoExtType.eGR1.numVerto;
		if (m_ChkGr2.isChecked()) l_viTypes[l_iCount++] = enumVertoExtType.eGR2.numVerto;
		if (m_ChkGk1.isChecked()) l_viTypes[l_iCount++] = enumVertoExtType.eGK1.numVerto;
		if (m_ChkGk2.isChecked()) l_viTypes[l_iCount++] = enumVertoExtType.eGK2.numVerto;

		NativeLibGmw2cogr.ConvCoord_SetVertoTypes(m_MainDlg.m_pConvCoord, l_viTypes);
		NativeLibGmw2cogr.ConvCoord_SetFuso(m_MainDlg.m_pConvCoord,m_iProiezFusoSel);
	}
	
	@Override
	public void saveData()
	{
	}
	
	@Override
	public boolean canAdvance()
	{
		// getData pushes the selections to the converter before the point test, which depends on
		// them.
		boolean bCanAdvance = false;
		getData();
		// The counters are cumulative inside calcInsidePnts, so they are cleared before each
		// check.
		m_iNumInsidePnts = 0;
		m_iNumTotPnts=0;
		
		if( calcInsidePnts() )
		{
			// For 10 points with 7 inside, the message is formatted with 3 outside out of 10.
			int l_iNumOuterPnts = m_iNumTotPnts - m_iNumInsidePnts;
			String l_sMsg = getResources().getString(R.string.AlertMsgPntOutGrid);
			l_sMsg = String.format(Locale.US, l_sMsg, l_iNumOuterPnts, m_iNumTotPnts);

			// The dialog is modal but not blocking: this method returns false at once and the
			// user's answer is handled in the button callbacks.
			AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getView().getContext());	
			l_DlgAlert.setTitle(R.string.app_name);
			l_DlgAlert.setMessage(l_sMsg);
			l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		 	l_DlgAlert.setPositiveButton(R.string.Calibr_btnSi, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface a_pDialog, int which)
			{
				a_pDialog.dismiss();
				// Choosing yes continues through the main dialog's onAfterCanAdvance instead of
				// through this return value.
				m_MainDlg.onAfterCanAdvance();
			}});
			l_DlgAlert.setNegativeButton(R.string.Calibr_btnNo, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface a_pDialog, int which)
			{
				a_pDialog.dismiss();
			}});
			l_DlgAlert.create().show();
		}
		else
		{
			bCanAdvance = true;
		}
		
		// True only when every counted point lies inside the grid, or when there are no points to
		// count.
		return bCanAdvance;
	}
}
