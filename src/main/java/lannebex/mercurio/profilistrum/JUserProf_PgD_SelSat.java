package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Profile page for the cutoff angle, the use flag of each constellation, the satellite mask of
 * each constellation and the tracked signals. Cutoff and use flags reach m_stUserProfile only in
 * saveData. Masks and signals are written into it as soon as their dialog returns RESULT_OK.
 */
public class JUserProf_PgD_SelSat  extends JUserProfileFragment
{
     /**
      * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView. Both
      * sides read the same constant, so change a value only here. Masks and signals are not kept
      * in the bundle.
      */
     final static String SAVED_BUNDLE_CUTOFF 	= "dCutoff";
     final static String SAVED_BUNDLE_GPS 		= "bUseSatGps";
     final static String SAVED_BUNDLE_GLO 		= "bUseSatGlo";
     final static String SAVED_BUNDLE_GAL 		= "bUSeSatGal";
     final static String SAVED_BUNDLE_BEI 		= "bUseSatBei";
     final static String SAVED_BUNDLE_QZS 		= "bUseSatQzs";
    
	/**
	 * These codes tell the results apart in onActivityResult, so each must stay distinct from the
	 * others.
	 */
	static int REQUEST_SIGNALS 	 = 1000;
    static int REQUEST_SAT_GPS	 = 2000;
    static int REQUEST_SAT_GLO	 = 2001;
    static int REQUEST_SAT_GAL	 = 2002;
    static int REQUEST_SAT_BEI	 = 2003;
    static int REQUEST_SAT_QZS	 = 2004;
    
    
	//////////////////////////////////////////////////////////////////////////
	// Declare widgets 
	//////////////////////////////////////////////////////////////////////////
	// Button segnali
	Button	m_BtnSelSignals;
	EditText m_EdtCutOff;
	// Check uso costellazioni
	CheckBox	m_ChkUseSatGps;
	CheckBox	m_ChkUseSatGlo;
	CheckBox	m_ChkUseSatGal;
	CheckBox	m_ChkUseSatBei;
	CheckBox	m_ChkUseSatQzs;
    // Button Selezione Satelliti
	Button			m_BtnSelSatGps;
	Button			m_BtnSelSatGlo;
	Button			m_BtnSelSatGal;
	Button			m_BtnSelSatBei;
	Button			m_BtnSelSatQzs;
	//////////////////////////////////////////////////////////////////////////
	// Variables:            	                         	     	  
	// 
	// Settaggi generali
	double m_dCutOff = 0;           
	// Uso delle costellazioni                     	     	  
	boolean m_bUseSatQzs = false;           
	boolean m_bUseSatBei = false;           
	boolean m_bUseSatGal = false;    
	boolean m_bUseSatGlo = false;    
	boolean m_bUseSatGps = false;    
    //////////////////////////////////////////////////////////////////////////
    // Set Listeners 
    //////////////////////////////////////////////////////////////////////////
    // Button segnali
    OnSingleClickListener BtnSelSignalsListener  = new OnSingleClickListener()
    {
		@Override
        public void onSingleClick(View v)
        {
            // nel costruttore Intent e' necessario passargli il contesto della View
        	Intent dlgSignalsSat = new Intent(getView().getContext(), JDlgSignalsSat.class);
			// creazione dell'array indicante i segnali attivi
       		boolean[] arChkSignals =
       			{
       				m_stUserProfile.m_stGps.m_bTrackSatGpsPcod, // 0
       				m_stUserProfile.m_stGps.m_bTrackSatGpsL2C, 	// 1
       				m_stUserProfile.m_stGps.m_bTrackSatGpsL5, 	// 2
       				m_stUserProfile.m_stGps.m_bTrackSatGloPcod, // 3
       				m_stUserProfile.m_stGps.m_bTrackSatGloL2C, 	// 4
       				
       				m_stUserProfile.m_stGps.m_bTrackSatGalE5, 	// 5
					m_stUserProfile.m_stGps.m_bTrackSatGalE6, 	// 6
					
					m_stUserProfile.m_stGps.m_bTrackSatBeiB2, 	// 7
					
					m_stUserProfile.m_stGps.m_bTrackSatQzsL2C,	// 8
					m_stUserProfile.m_stGps.m_bTrackSatQzsL5	// 9
       			};
			// The index order 0..9 of this array is a contract. onActivityResult reads the
			// returned "arSelSignal" back by the same positions, so adding or moving a signal
			// means changing both places together.
			dlgSignalsSat.putExtra("arSelSignal", arChkSignals);
            // Passo il modello del ricevitore
			dlgSignalsSat.putExtra("nModel", m_stUserProfile.m_stGps.m_nModel);

            // effettuiamo il passaggio della Activity per ottenere il risultato
			startActivityForResult(dlgSignalsSat,REQUEST_SIGNALS);
        }
    };

	
	// Check enable constellations
	OnSingleClickListener ChkUseSatListener = new OnSingleClickListener()
	{

		@Override
		public void onSingleClick(View v) 
		{
			// All five checkboxes share this listener. Every click refreshes all five selection
			// buttons, not only the one beside the clicked box.
			checkConstelEnable();
		}
	};

    // Button Selezione Satelliti
	OnSingleClickListener BtnSelSatListener  = new OnSingleClickListener()
    {
	
		// The five selection buttons share this listener, and the branch is chosen by view id.
		// Each branch sends the current mask as "nSelSat" and the constellation as "eConstel". It
		// uses the request code that onActivityResult maps back to the same mask field. A view
		// with none of these ids starts nothing.
		@Override
        public void onSingleClick(View v)
       	{
    	   	Intent selsatgpsDlgIntent;

        	if(v.getId() == m_BtnSelSatGps.getId())
        	{  	   
        		// nel costruttore Intent e' necessario passargli il contesto della View
        		selsatgpsDlgIntent = 
        				new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

        		// Passo il set di Sat GPS abilitati
        		selsatgpsDlgIntent.putExtra("nSelSat", m_stUserProfile.m_stGps.m_nSelectedSatGPS);
        		// costellazione
        		selsatgpsDlgIntent.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGps);
        		
        		// effettuiamo il passaggio della Activity per ottenere il risultato
        		startActivityForResult(selsatgpsDlgIntent,REQUEST_SAT_GPS);                     		
      		}
        	else if (v.getId() == m_BtnSelSatGlo.getId())
        	{
        		// nel costruttore Intent e' necessario passargli il contesto della View
        		selsatgpsDlgIntent = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);
        			
        		// Passo il set di Sat GLO abilitati
        		selsatgpsDlgIntent.putExtra("nSelSat", m_stUserProfile.m_stGps.m_nSelectedSatGLO);
        		// costellazione
      		    selsatgpsDlgIntent.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGlo);
      		    // effettuiamo il passaggio della Activity per ottenere il risultato
      		    startActivityForResult(selsatgpsDlgIntent,REQUEST_SAT_GLO);                     		
        	}
        	else if (v.getId() == m_BtnSelSatGal.getId())
        	{
        		// nel costruttore Intent e' necessario passargli il contesto della View
        		selsatgpsDlgIntent = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

        		// Passo il set di Sat GAL abilitati
        		selsatgpsDlgIntent.putExtra("nSelSat", m_stUserProfile.m_stGps.m_nSelectedSatGAL);
        		// costellazione
            		selsatgpsDlgIntent.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGal);
            		// effettuiamo il passaggio della Activity per ottenere il risultato
            		startActivityForResult(selsatgpsDlgIntent,REQUEST_SAT_GAL);                     		
           	}
        	else if (v.getId() == m_BtnSelSatBei.getId())
        	{
        		// nel costruttore Intent e' necessario passargli il contesto della View
        		selsatgpsDlgIntent = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);
        			
            		// Passo il set di Sat BEI abilitati
            		selsatgpsDlgIntent.putExtra("nSelSat", m_stUserProfile.m_stGps.m_nSelectedSatBEI);
            		// costellazione    
            		selsatgpsDlgIntent.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatBei);
            		// effettuiamo il passaggio della Activity per ottenere il risultato
            		startActivityForResult(selsatgpsDlgIntent,REQUEST_SAT_BEI);                     		
        	}
        	else if (v.getId() == m_BtnSelSatQzs.getId())
        	{
        		// nel costruttore Intent e' necessario passargli il contesto della View
        		selsatgpsDlgIntent = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

        		// Passo il set di Sat QZS abilitati
        		selsatgpsDlgIntent.putExtra("nSelSat", m_stUserProfile.m_stGps.m_nSelectedSatQZS);
        		// costellazione
        		selsatgpsDlgIntent.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatQzs);
        		// effettuiamo il passaggio della Activity per ottenere il risultato
        		startActivityForResult(selsatgpsDlgIntent,REQUEST_SAT_QZS);                     		
        	}
 		}
	};        	
 
 	
    //////////////////////////////////////////////////////////////////////////
    // Create e destroy di activity
 	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume()
	{
	    super.onResume();
	}

	
	// questo metodo setta l'abilitazione ai bottoni di selezione sat 
	// in base all'abilitazione dei check di inclusione dei sat
	public void checkConstelEnable()
	{
		// GPS
		m_BtnSelSatGps.setEnabled(m_ChkUseSatGps.isChecked());
		// GLO
		m_BtnSelSatGlo.setEnabled(m_ChkUseSatGlo.isChecked());
		// GAL 
		m_BtnSelSatGal.setEnabled(m_ChkUseSatGal.isChecked());
		// BEI
		m_BtnSelSatBei.setEnabled(m_ChkUseSatBei.isChecked());
		// QZS
		m_BtnSelSatQzs.setEnabled(m_ChkUseSatQzs.isChecked());
	}
	
    //////////////////////////////////////////////////////////////////////////
    // OnActivityResult
	/////////////////////////////////////////////////////////////////////////
    // e' il metodo che si attiva al ritorno dalla Activity
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	// solo se il risultato e' RESULT_OK
        if(resultCode==Activity.RESULT_OK) 
        {
        	// Dalla pressione del bottone Satellite Gps
        	if(requestCode == REQUEST_SAT_GPS)
        	{   
        		// preleva il intero lungo che contiene la maschera dei satelliti
        		m_stUserProfile.m_stGps.m_nSelectedSatGPS = data.getLongExtra("nSelSat", -1);  
        	} 
        	else if(requestCode == REQUEST_SAT_GLO)
        	{ 
         		// preleva il intero lungo che contiene la maschera dei satelliti
         		m_stUserProfile.m_stGps.m_nSelectedSatGLO = data.getLongExtra("nSelSat", -1); 
         	} 
        	else if(requestCode == REQUEST_SAT_GAL)
        	{ 
        		// preleva il intero lungo che contiene la maschera dei satelliti
        		m_stUserProfile.m_stGps.m_nSelectedSatGAL = data.getLongExtra("nSelSat", -1); 
        	} 
        	else if(requestCode == REQUEST_SAT_BEI)
        	{ 
        		// preleva il intero lungo che contiene la maschera dei satelliti
        		m_stUserProfile.m_stGps.m_nSelectedSatBEI = data.getLongExtra("nSelSat", -1);     		
        	}
        	else if(requestCode == REQUEST_SAT_QZS)
        	{
        		// preleva il intero lungo che contiene la maschera dei satelliti
        		m_stUserProfile.m_stGps.m_nSelectedSatQZS = data.getLongExtra("nSelSat", -1);       		
        	}
			else if(requestCode == REQUEST_SIGNALS)
			{
				// rileggo la selezione
				boolean[] arChkSignals = data.getBooleanArrayExtra("arSelSignal");
				// Same index order as the array built in BtnSelSignalsListener, so the returned
				// array must hold at least ten entries. A result other than RESULT_OK leaves every
				// signal flag as it was.
				m_stUserProfile.m_stGps.m_bTrackSatGpsPcod=arChkSignals[0];
				m_stUserProfile.m_stGps.m_bTrackSatGpsL2C=arChkSignals[1]; 
				m_stUserProfile.m_stGps.m_bTrackSatGpsL5=arChkSignals[2];
				m_stUserProfile.m_stGps.m_bTrackSatGloPcod=arChkSignals[3]; 
				m_stUserProfile.m_stGps.m_bTrackSatGloL2C=arChkSignals[4]; 
			       
				m_stUserProfile.m_stGps.m_bTrackSatGalE5=arChkSignals[5]; 
				m_stUserProfile.m_stGps.m_bTrackSatGalE6=arChkSignals[6]; 
				
				m_stUserProfile.m_stGps.m_bTrackSatBeiB2=arChkSignals[7]; 
				
				m_stUserProfile.m_stGps.m_bTrackSatQzsL2C=arChkSignals[8]; 
				m_stUserProfile.m_stGps.m_bTrackSatQzsL5=arChkSignals[9]; 

			}
		}    
        // Reached for every request code and result, after this page has applied its own results.
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    //////////////////////////////////////////////////////////////////////////
    // onSaveInstanceState
	/////////////////////////////////////////////////////////////////////////
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // save the current stage
    	savedInstanceState.putDouble(SAVED_BUNDLE_CUTOFF	, NativeLibMercurio.parseDoubleOrDefault(m_EdtCutOff.getText().toString()));
        // The live checkbox states are saved, not the m_bUseSat fields. Changes not yet passed to
        // saveData therefore survive recreation.
        savedInstanceState.putBoolean(SAVED_BUNDLE_GPS	, m_ChkUseSatGps.isChecked());
        savedInstanceState.putBoolean(SAVED_BUNDLE_GLO	, m_ChkUseSatGlo.isChecked());
        savedInstanceState.putBoolean(SAVED_BUNDLE_GAL	, m_ChkUseSatGal.isChecked());
        savedInstanceState.putBoolean(SAVED_BUNDLE_BEI	, m_ChkUseSatBei.isChecked());
        savedInstanceState.putBoolean(SAVED_BUNDLE_QZS	, m_ChkUseSatQzs.isChecked());

      // call super
        super.onSaveInstanceState(savedInstanceState);
    }	
    //////////////////////////////////////////////////////////////////////////
    // onCreateView Overridable
	/////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                 Bundle savedInstanceState)
    {
    	// Fills the widgets from the profile on first creation, or from the bundle after
    	// recreation. Then it applies the button enabling and attaches the listeners.
    	View l_RetView;  
        // call super
        super.onCreateView(inflater, container, savedInstanceState);
        // inflate
        l_RetView = inflater.inflate(
        	R.layout.lps_fragment_mercurio_profpageselsatelliti_gps04, container, false);
    	// The test compares the exact class, so only JDlgUserProfileMain itself gets the combined
    	// title. Any other host, a subclass included, shows only the satellite title.
    	String sTitle=null;
    	// setta il titolo del dialogo in base al tipo di richiamo modale/non-modale
    	if(getActivity().getClass() == JDlgUserProfileMain.class) // solo se chiamato non-modale
    	{
    		// Titolo Profilo Strumento
         	sTitle=getResources().getString(R.string.ProfileStrum_DlgTitle);
    		// continua con Selezione Satelliti
         	String sSubTitle=getResources().getString(R.string.SelSat_DlgTitle);
         	// The result reads "<profile title> - <satellite title>".
         	sTitle+=" - "+sSubTitle;
    	}
    	else
    	{
         	sTitle=getResources().getString(R.string.SelSat_DlgTitle);
    	}
    	// setta il titolo della finestra
    	getActivity().setTitle(sTitle);
    	//////////////////////////////////////////////////////////////////////////
    	// Connect widgets to variables
    	m_EdtCutOff 			=(EditText)l_RetView.findViewById(R.id.selsat_edtCutoff);
    	// set focus
        m_EdtCutOff.setFocusable(true);
        // Focus goes to the cutoff field so it can be typed into at once, touch mode included.
        m_EdtCutOff.setFocusableInTouchMode(true);
        m_EdtCutOff.requestFocus();
      	// Button segnali
      	m_BtnSelSignals 		=(Button)l_RetView.findViewById(R.id.selsat_btnSignals);
      	// Check uso costellazioni
      	m_ChkUseSatGps 			=(CheckBox)l_RetView.findViewById(R.id.selsat_chkGps);
      	m_ChkUseSatGlo 			=(CheckBox)l_RetView.findViewById(R.id.selsat_chkGlo);
      	m_ChkUseSatGal 			=(CheckBox)l_RetView.findViewById(R.id.selsat_chkGal);
      	m_ChkUseSatBei 			=(CheckBox)l_RetView.findViewById(R.id.selsat_chkBei);
      	m_ChkUseSatQzs 			=(CheckBox)l_RetView.findViewById(R.id.selsat_chkQzs);
        // Button Selezione Satelliti   	
      	m_BtnSelSatGps 			=(Button)l_RetView.findViewById(R.id.selsat_btnSelGps);
      	m_BtnSelSatGlo 			=(Button)l_RetView.findViewById(R.id.selsat_btnSelGlo);
      	m_BtnSelSatGal 			=(Button)l_RetView.findViewById(R.id.selsat_btnSelGal);
      	m_BtnSelSatBei 			=(Button)l_RetView.findViewById(R.id.selsat_btnSelBei);
      	m_BtnSelSatQzs 			=(Button)l_RetView.findViewById(R.id.selsat_btnSelQzs);
   	
    	//////////////////////////////////////////////////////////////////////////
    	if(savedInstanceState == null)
    	{
    		// Attributi dal profilo utente
       		m_dCutOff = m_stUserProfile.m_stGps.m_nCutOffAngle; // cutoff
    		// First creation: the GPS and GLO flags are taken from the profile as they are. GAL,
    		// BEI and QZS are taken only when the receiver model reports support for them.
    		m_bUseSatGps = m_stUserProfile.m_stGps.m_bUseSatGPS;
    		m_bUseSatGlo = m_stUserProfile.m_stGps.m_bUseSatGLO;
    	// Galileo e Beidou e Qzss
    		int nModel = m_stUserProfile.m_stGps.m_nModel;
    		// Se il modello del ricevitore e' abilitato ai satellit Galileo
    		if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsGalileo(nModel)) // Galileo  supporto segnali
    		{
    			// Setta la lettura del Flag
    			m_bUseSatGal = 	m_stUserProfile.m_stGps.m_bUseSatGAL;
    		}
    		else
    		{
        		// An unsupported constellation is forced off and its checkbox disabled. saveData
        		// reads the checkbox, so it later writes false to the profile even if the profile
        		// held true.
        		m_bUseSatGal = false;
    			// disabilita e forzo FALSE
    			m_ChkUseSatGal.setEnabled(false);
    			m_ChkUseSatGal.setEnabled(false);
    		}
    		// Beidou
    		if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsBeiDou(nModel)) 
    		{
    			// Setta la lettura del Flag
    			m_bUseSatBei = 	m_stUserProfile.m_stGps.m_bUseSatBEI;
    		}
    		else
    		{
    			// disabilita e forzo FALSE
    			m_bUseSatBei = false;
    			// Same rule as GAL: forced off and not editable, so saveData stores false.
    			m_ChkUseSatBei.setEnabled(false);
    		}
    		// Quazi Zenith       		
    		if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsQll(nModel)) 
    		{
    			// Setta la lettura del Flag
    			m_bUseSatQzs = 	m_stUserProfile.m_stGps.m_bUseSatQZS;
    		}
    		else
    		{
    			// disabilita e forzo FALSE
       			m_bUseSatQzs = false;
    			// Same rule as GAL: forced off and not editable, so saveData stores false.
    			m_ChkUseSatQzs.setEnabled(false);
    		} 		
        }
    	else
    	{
    		// After recreation the bundle wins and the profile is not re-read, so edits not yet
    		// saved are kept. The receiver capability checks only set the checkbox enabling here. A
    		// missing key reads as 0.0 or false.
    		int nModel = m_stUserProfile.m_stGps.m_nModel;
    		m_ChkUseSatGal.setEnabled(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsGalileo(nModel));
    		m_ChkUseSatBei.setEnabled(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsBeiDou(nModel));
    		m_ChkUseSatQzs.setEnabled(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsQll(nModel));
    		m_dCutOff 		= savedInstanceState.getDouble(SAVED_BUNDLE_CUTOFF);
    		m_bUseSatGps 		= savedInstanceState.getBoolean(SAVED_BUNDLE_GPS);	
    		m_bUseSatGlo 		= savedInstanceState.getBoolean(SAVED_BUNDLE_GLO);	
    		m_bUseSatGal 	= savedInstanceState.getBoolean(SAVED_BUNDLE_GAL);	
    		m_bUseSatBei 	= savedInstanceState.getBoolean(SAVED_BUNDLE_BEI);	
    		m_bUseSatQzs 		= savedInstanceState.getBoolean(SAVED_BUNDLE_QZS);
    	}
    		// setta la edit con il cutoff
    		m_EdtCutOff.setText(Double.toString(m_dCutOff));
    		// GPS
    		m_ChkUseSatGps.setChecked(m_bUseSatGps);
    		// GLO
       		m_ChkUseSatGlo.setChecked(m_bUseSatGlo);
       		// GAL
       		m_ChkUseSatGal.setChecked(m_bUseSatGal);
       		// BEI
       		m_ChkUseSatBei.setChecked(m_bUseSatBei);
       		// QZS
    		m_ChkUseSatQzs.setChecked(m_bUseSatQzs);
    		// Check Satelliti
			checkConstelEnable();
    		// Set listeners
			m_BtnSelSignals.setOnClickListener(BtnSelSignalsListener);
			// checkConstelEnable already ran after setChecked, so the buttons match the initial
			// boxes. These listeners only react to later user clicks.
			m_ChkUseSatGps.setOnClickListener(ChkUseSatListener);
			m_ChkUseSatGlo.setOnClickListener(ChkUseSatListener);
			m_ChkUseSatGal.setOnClickListener(ChkUseSatListener);
			m_ChkUseSatBei.setOnClickListener(ChkUseSatListener);
			m_ChkUseSatQzs.setOnClickListener(ChkUseSatListener);
			// Button selezione satelliti
			m_BtnSelSatGps.setOnClickListener(BtnSelSatListener);
			m_BtnSelSatGlo.setOnClickListener(BtnSelSatListener);
			m_BtnSelSatGal.setOnClickListener(BtnSelSatListener);
			m_BtnSelSatBei.setOnClickListener(BtnSelSatListener);
			m_BtnSelSatQzs.setOnClickListener(BtnSelSatListener);
    		
			return l_RetView;
    	}     	                         
    	
    /**
     * Only the cutoff is checked. The page can advance unless the field text, parsed by
     * parseDoubleOrDefault, is flagged by isAboveLimit. In that case an error toast is shown and
     * false is returned.
     */
    @Override
    public boolean canAdvance()
    {
    	boolean l_RetView=true;		
			
	   	//////////////////////////////////////////////////////////////////////////   
	 if(l_RetView)
	   	{
		 	// Controllo validita con IsMiss
		 	double l_EdtCutOff = NativeLibMercurio.parseDoubleOrDefault(m_EdtCutOff.getText().toString());
		 	if(NativeLibMercurio.isAboveLimit(l_EdtCutOff))
		 	{
		 		l_RetView = false;
			 	Context context = getActivity().getBaseContext();
			 	Toast toastErrCutOff = GToast.makeTextErr(context, R.string.ToastMsgCutOffValMiss, 
			 		Toast.LENGTH_LONG);
			 	toastErrCutOff.show();
		 	}
	   	}
	   	return l_RetView;
    }	
	/**
	 * Copies the cutoff and the current checkbox states into the profile. The cutoff is parsed
	 * again from the field text, not taken from m_dCutOff, which is set only in onCreateView.
	 */
	@Override
	public void saveData()
	{
		// Cutoff
		m_stUserProfile.m_stGps.m_nCutOffAngle = NativeLibMercurio.parseDoubleOrDefault(m_EdtCutOff.getText().toString());
		// GPS
		m_stUserProfile.m_stGps.m_bUseSatGPS =  m_ChkUseSatGps.isChecked();
		// GLO
		m_stUserProfile.m_stGps.m_bUseSatGLO =  m_ChkUseSatGlo.isChecked();
		// GAL
		m_stUserProfile.m_stGps.m_bUseSatGAL =  m_ChkUseSatGal.isChecked();
		// BEI
		m_stUserProfile.m_stGps.m_bUseSatBEI =  m_ChkUseSatBei.isChecked();
		// QZS
		m_stUserProfile.m_stGps.m_bUseSatQZS =  m_ChkUseSatQzs.isChecked();
		// Maschere sono settate tramite la sovrascrittura del metodo onActivityResult
	}	
}
