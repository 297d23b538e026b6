/*
 * Runs a paged wizard that edits one user profile held in a native instance reached through
 * profileHandle, with a Java copy in profile that the pages work on. The profile is loaded from a
 * file or a predefined file, then wizardPages is seeded and advance shows each queued page as a
 * fragment. Each Next commits the current fragment, then addPagesFor appends the pages that follow
 * from the values just committed and records a MilestoneEntry. goBack uses the last milestone to
 * trim those appended pages. The page list, index, milestones and flags go through the
 * saved-instance Bundle, and the profile struct is pushed to and pulled from the native instance
 * around recreation.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtDeviceType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructBase;
import lannebex.mercurio.wrapper.StructUserProfile;

import java.util.ArrayList;

public class JDlgUserProfileMain extends ActionBarActivity {

	/**
	 * Each constant is one wizard screen. value is what gets written to the Bundle (iCurrPage,
	 * iArIndexPage, iArMilestonePage), so renumbering a constant makes restored state map to a
	 * different page.
	 */
	enum WizardPage {
		eWizGen01_A_Predef(0), eWizGen02_B_TypeStru(1), eWizGen03_C_Save(2),
		
		// Pagine GPS -----------------------------------------------------------------

		eWizGPS01_A_SelReceiver(3), eWizGPS02_B_SetConnection(4),
		eWizGPS03_C_TypeReceiver(5), eWizGPS04_D_SATOptions(6), 
		eWizGPS05_E_AntennaOpt(7), 
		eWizGPS07_G_PortOptions(8), eWizGPS08_H_RTKCorrection(9), eWizGPS09_I_RTKMessage(10), 
		eWizGPS10_L_DataReception(11), eWizGPS10_L2_ElcReception(12), eWizGPS11_M_WarningLimits(13), 
		eWizGPS12_N_NetworkConn(14), eWizGPS13_O_GPRSSettings(15), eWizGPS14_P_EGNOSSettings(16), 
		eWizGPS15_Q_NmeaSettings(17), eWizGPS16_R_VarieEnabler(18), eWizGPS17_S_FixedStation(19), 
		eWizGPS18_T_RadioParameter(20), eWizGPS19_V_RadioConnect(21),
        
    	// Pagine Topografia ----------------------------------------------------------
        eWizTOP01_A_StationType(22), eWizTOP02_B_SetConnection(23),
        eWizTOP03_C_MotorSettings(24), eWizTOP04_D_ScanSettings(25),
        eWizTOP05_E_AreaScan(26), eWizTOP06_F_OpzLeica(27), eWizTOP07_H_RadioChannel(28),

    	eWizTGP01_A_SelProfiles(29);

        public final int value;
        WizardPage(int value) {this.value = value;}

        /**
         * Linear scan over values(); any number with no matching constant, such as 30, yields
         * null.
         */
        public static WizardPage fromValue(int value) {
            for (WizardPage page :WizardPage.values()) {
                if (page.value == value) {return page;}}
            return null;}}

	/**
	 * Records a page whose Next appended pages to wizardPages. offset counts the pages after it that
	 * were queued before that Next and must survive going back to it.
	 */
	class MilestoneEntry {

		WizardPage page;
		short offset;

		MilestoneEntry(WizardPage page,short offset) {
			this.page = page;
			this.offset = offset;}}

	Button prevButton;
	Button nextButton;
    /**
     * Prev steps back one queued page, or cancels the whole activity when already on the first
     * one.
     */
    ThrottledClickListener prevListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            goBackOrCancel();
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ProfileFragmentBase currPage = (ProfileFragmentBase)currentFragment;
            // A false result keeps the user on the page: nothing is committed and no pages are
            // queued.
            if (!currPage.canGoBack()) {
                return;}
            commitAndAdvance();
        }
    };


    /////////////////////////////////////////////////
	// Fields
	Fragment currentFragment = null; // pagina corrente
	/**
	 * Page now on screen; showPage compares against it to decide whether to build a new fragment,
	 * and its string form is the fragment tag.
	 */
	WizardPage currentPage = null;

	/**
	 * Native profile instance passed to every NativeLibGmw2scom call; created on first onCreate,
	 * carried across recreation as a long, and deleted in onExit.
	 */
	long profileHandle = 0;

	/**
	 * The page-selection methods branch on this struct, so it must be filled by
	 * UserProfile_GetProfile before startWizard runs.
	 */
	StructUserProfile profile = new StructUserProfile();
	
	/**
	 * Ordered page queue. Pages are only ever appended at the end by the add methods and advance,
	 * and removed from the end by goBack.
	 */
	ArrayList<WizardPage> wizardPages = new ArrayList<>();
	/**
	 * Used as a stack: goBack and advance only look at the last entry.
	 */
	ArrayList<MilestoneEntry> milestones = new ArrayList<>();
	
	// Indice della pagina corrente in wizardPages
	int wizardPageIndex = -1;
	
	/**
	 * When true, the first pages come straight from the profile type and addPage records no
	 * milestone.
	 */
	boolean withPredef = false;
	boolean getChannels = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lps_activity_mercurio_userprofilemain);

		prevButton = (Button) findViewById(R.id.user_profile_main_btnPrev);
		nextButton = (Button) findViewById(R.id.user_profile_main_btnNext);
		prevButton.setOnClickListener(prevListener);
		nextButton.setOnClickListener(nextListener);
		
		// A null Bundle means first creation; otherwise every wizard field is rebuilt from the
		// keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			// Caso di prima creazione
			profileHandle = NativeLibGmw2scom.UserProfile_NewInstance();
			Intent intent = getIntent();
			String sFileName = intent.getStringExtra("sFileName");
			
			withPredef = intent.getBooleanExtra("isFromPredef", false);
			getChannels = intent.getBooleanExtra("bGetChannels", false);

			// Se selezionato un file di profilo (anche di default)
			if (!sFileName.isEmpty()) {
				// Carica il profilo da file (anche il default)
				if (!withPredef) {
					NativeLibGmw2scom.UserProfile_SetProfileName(profileHandle, sFileName);
					NativeLibGmw2scom.UserProfile_LoadProfile(profileHandle, false);
				// Carica il profilo predefinito
				} else {
					NativeLibGmw2scom.UserProfile_InitFromPredefinedFile(profileHandle, sFileName);}}
			
			// Fechio il profilo in memoria
			NativeLibGmw2scom.UserProfile_GetProfile(profileHandle, profile);

			// Avvio la presentazione delle finestre
			startWizard(withPredef);

		} else {
			// Caso di ri-creazione (es. cambio orientamento)
			currentPage = WizardPage.fromValue(savedInstanceState.getInt("iCurrPage"));
			// The fragment manager has already re-attached the page; it is found by the same
			// String.valueOf(currentPage) tag that showPage uses in replace.
			currentFragment = getFragmentManager().findFragmentByTag(String.valueOf(currentPage));
			
			profileHandle = savedInstanceState.getLong("pUserProfile");
			// Index and lists are restored without calling showPage, since the re-attached
			// fragment is already on screen.
			wizardPageIndex = savedInstanceState.getInt("nCurrIndex");
			withPredef = savedInstanceState.getBoolean("bWithPredef");
			getChannels = savedInstanceState.getBoolean("bGetChannels");
			
			// Ricostruzione dell'array delle pagine salvato
	    	ArrayList<Integer> pageList = new ArrayList<>();
	        pageList = savedInstanceState.getIntegerArrayList("iArIndexPage");
	        for (int i = 0; i < pageList.size(); i++) {
	        	wizardPages.add(WizardPage.fromValue(pageList.get(i)));}
	        
	        // Recupero l'array delle milestone salvato
			ArrayList<Integer> milestonePageList = new ArrayList<>();
			ArrayList<Integer> milestoneOffsetList = new ArrayList<>();
	    	// Recupero l'arraylist di pagine delle milestone
	        milestonePageList = savedInstanceState.getIntegerArrayList("iArMilestonePage");
	        // Recupero l'arraylist di offset delle milestone
	        milestoneOffsetList = savedInstanceState.getIntegerArrayList("iArMileStoneOffset");
	        // Ricreo l'arraylist di oggetti MilestoneEntry
	        for (int i = 0; i < milestonePageList.size(); i++) {
	        	WizardPage tempPage = WizardPage.fromValue(milestonePageList.get(i));
	        	short tempOffset = milestoneOffsetList.get(i).shortValue();
	        	milestones.add(new MilestoneEntry(tempPage, tempOffset));}

			// Reloads the struct that onSaveInstanceState pushed into the native instance through
			// UserProfile_SetProfile.
			NativeLibGmw2scom.UserProfile_GetProfile(profileHandle, profile);}}

    @Override
	public void onSaveInstanceState(Bundle info) {
		super.onSaveInstanceState(info);
		// Only the handle goes into the Bundle; the profile data itself travels through the native
		// instance.
		info.putLong("pUserProfile", profileHandle);
		// Salva la pagina corrente
		info.putInt("iCurrPage", currentPage.value);
		info.putInt("nCurrIndex", wizardPageIndex);
		info.putBoolean("bWithPredef", withPredef);
		info.putBoolean("bGetChannels", getChannels);
		
		// Salvo l'array del tipo di finestra
    	ArrayList<Integer> pageList = new ArrayList<>();
    	for (int i = 0; i < wizardPages.size(); i++) {
    		pageList.add(wizardPages.get(i).value);}
        info.putIntegerArrayList("iArIndexPage", pageList);
        // Creo un arraylist di pagine delle milestone
        ArrayList<Integer> milestonePageList = new ArrayList<>();
        ArrayList<Integer> milestoneOffsetList = new ArrayList<>();
        // Popolo le due array con pagine e offset delle milestone
        for (int i = 0; i < milestones.size(); i++) {
        	int tempPage = milestones.get(i).page.value;
        	short tempOffset = milestones.get(i).offset;
        	milestonePageList.add(Integer.valueOf(tempPage));
        	milestoneOffsetList.add(Integer.valueOf(tempOffset));}
        info.putIntegerArrayList("iArMilestonePage", milestonePageList);
        info.putIntegerArrayList("iArMileStoneOffset", milestoneOffsetList);
        
        // Salva il profilo utente //
		NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);}

	@Override
	protected void onExit() {
		// The name is read before DeleteInstance, after which profileHandle must not be passed to
		// native calls.
		String sProfileName = NativeLibGmw2scom.UserProfile_GetProfileName(profileHandle);
		getIntent().putExtra("sFileName", sProfileName);
		NativeLibGmw2scom.UserProfile_DeleteInstance(profileHandle);
		super.onExit();}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key cancels the whole wizard rather than stepping back a page; only
        // the Prev button walks back through wizardPages.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;}
        return super.onKeyDown(keyCode, event);}
	
	public void goBackOrCancel() {
		// goBack returns false only when the index is 0 or less, so Prev on the first page ends
		// with RESULT_CANCELED.
		if (!goBack()) {
			setResult(Activity.RESULT_CANCELED);
			finish();}}
	
	public void commitAndAdvance() {
		((ProfileFragmentBase)currentFragment).commitSettings();
		// Sulla base del pageIndex, inserisco le pagine adeguate nella lista
		addPagesFor(wizardPages.get(wizardPageIndex));
		if (!advance()) {
			String sProfileName = NativeLibGmw2scom.UserProfile_GetProfileName(profileHandle);
			getIntent().putExtra("sFileName", sProfileName);
			setResult(Activity.RESULT_OK, getIntent());
			finish();}}

	public void showPage(WizardPage page) {
		// Showing the page already current reuses the existing fragment and only repeats the
		// replace.
		if (page != currentPage) {
			switch (page) {
			case eWizGen02_B_TypeStru:
				currentFragment = new StrumentTypePage();
				break;
			case eWizGen03_C_Save:
				currentFragment = new ProfileNamePage();
				break;
				
			// Pagine GPS -----------------------------------------------------
			
			case eWizGPS01_A_SelReceiver:
				currentFragment = new GpsStrumSelectFragment();
				break;
			case eWizGPS02_B_SetConnection:
				currentFragment = new GpsConnectionFragment();
				break;
			case eWizGPS03_C_TypeReceiver:
				currentFragment = new GpsModalFragment();
				break;
			case eWizGPS04_D_SATOptions:
				currentFragment = new SatelliteSelectFragment();

				break;
			case eWizGPS05_E_AntennaOpt:
				// The antenna page opens with bAntennaBase set to false.
				Bundle args1 = new Bundle();
				args1.putBoolean("bAntennaBase", false);
				currentFragment = new AntennaPage();
				currentFragment.setArguments(args1);
				break;
			case eWizGPS07_G_PortOptions:
				currentFragment = new RtkOutputFragment();
				break;
			case eWizGPS08_H_RTKCorrection:
				currentFragment = new RtkDeviceFragment();
				break;
			case eWizGPS09_I_RTKMessage:
				currentFragment = new OpzMsgRtkFragment();
				break;
			case eWizGPS10_L_DataReception:
				currentFragment = new LimitRtkFragment();
				break;
			case eWizGPS10_L2_ElcReception:
				currentFragment = new BubbleFragment();
				break;
			case eWizGPS11_M_WarningLimits:
				currentFragment = new LimitPpFragment();
				break;
			case eWizGPS12_N_NetworkConn:
				currentFragment = new NtripConnFragment();
				break;
			case eWizGPS13_O_GPRSSettings:
				currentFragment = new GprsConnFragment();
				break;
			case eWizGPS14_P_EGNOSSettings:
				currentFragment = new SbasSettingsFragment();
				break;
			case eWizGPS15_Q_NmeaSettings:
				currentFragment = new NmeaSettingsFragment();
				break;
			case eWizGPS16_R_VarieEnabler:
				currentFragment = new InterfaceSettingsFragment();
				break;
			case eWizGPS17_S_FixedStation:
				currentFragment = new ConnectionSettingsFragment();
				break;
			case eWizGPS18_T_RadioParameter:
				currentFragment = new ConnRadioFragment();
				break;
			case eWizGPS19_V_RadioConnect:
				currentFragment = new RadioChannelFragment();
				break;
				
			// Pagine TPS -----------------------------------------------------
		    case  eWizTOP01_A_StationType:
		    	currentFragment = new StrumTopFragment();
		    	break;
		    case  eWizTOP02_B_SetConnection:
		    	currentFragment = new SerialConnFragment();
		    	break;
		    case  eWizTOP03_C_MotorSettings:
		    	currentFragment = new MotoScanFragment();
		    	break;
		    case  eWizTOP04_D_ScanSettings:
		    	currentFragment = new EdmScanFragment();
		    	break;
		    case  eWizTOP05_E_AreaScan:
		    	currentFragment = new AtrAreaFragment();
		    	break;
		    case  eWizTOP06_F_OpzLeica:
		    	currentFragment = new LeicaCompFragment();
		    	break;
		    case  eWizTOP07_H_RadioChannel:
		    	currentFragment = new ConnectionFragment();
		    	break;
		    case eWizTGP01_A_SelProfiles:
		    	currentFragment = new SelProfilesFragment();
		    	break;
		    default:
		    	break;}
			currentPage = page;}
		FragmentManager fMgr = getFragmentManager();
		FragmentTransaction fTran = fMgr.beginTransaction();
		// Back navigation goes through wizardPages and goBack, not the fragment back stack.
		fTran.disallowAddToBackStack();
		fTran.replace(R.id.user_profile_main_frame, currentFragment, String.valueOf(currentPage));
		fTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fTran.commit();
		// Runs the replace at once, so the new fragment is attached before the button text changes
		// and before any further click reaches it.
		fMgr.executePendingTransactions();
		
		// The save page shows the confirm label, because Next there ends the wizard.
		if (page == WizardPage.eWizGen03_C_Save) {
			nextButton.setText(R.string.ProfiliStrum_btnConf);
		} else {
			nextButton.setText(R.string.ProfiliStrum_btnNext);}}
				
	/**
	 * wizardPageIndex starts at -1 so the first advance shows index 0.
	 */
	protected boolean startWizard(boolean predef) {
		// Vuoto l'array di pagine e degli offset
		wizardPages.clear();
		milestones.clear();
		wizardPageIndex = -1;
		// Returns advance's result; with a start page queued this is true and index 0 is shown.
		withPredef = predef;
		addStartPages();
		return advance();}	
	
	// Openings per tipo di pagine
	protected void addStartPages() {
		// Caso per gestione di un profilo da Profili predefiniti
		if (withPredef) {
			// The type is taken from the loaded predefined profile, so its type-specific first
			// pages are queued directly. The null passed here never becomes a milestone, because
			// withPredef suppresses it.
			addPage(null);
		// Altrimenti carico la pagina con tipo Strumento
		} else {
			// Otherwise the user first picks the type, and Next on that page calls addPage with a
			// real milestone.
			wizardPages.add(WizardPage.eWizGen02_B_TypeStru);}}
	
	protected void addTopoGpsPages()	{
			wizardPages.add(WizardPage.eWizTGP01_A_SelProfiles);}
	
	protected void addTopoPages() {
		wizardPages.add(WizardPage.eWizTOP01_A_StationType);}
	
	protected void addBasePortPages() {
		wizardPages.add(WizardPage.eWizTOP02_B_SetConnection);}
	
	protected void addMotorScanRadioPages() {
		wizardPages.add(WizardPage.eWizTOP03_C_MotorSettings);
		wizardPages.add(WizardPage.eWizTOP04_D_ScanSettings);}
		
	/**
	 * Same as addMotorScanRadioPages plus the radio-channel page.
	 */
	protected void addScanPage() {
		wizardPages.add(WizardPage.eWizTOP03_C_MotorSettings);
		wizardPages.add(WizardPage.eWizTOP04_D_ScanSettings);
		wizardPages.add(WizardPage.eWizTOP07_H_RadioChannel);}
	
	protected void addReceiverPages() {
		wizardPages.add(WizardPage.eWizTOP04_D_ScanSettings);}
	
	protected void addTypeReceiverPages() {
		wizardPages.add(WizardPage.eWizGPS01_A_SelReceiver);
		wizardPages.add(WizardPage.eWizGPS02_B_SetConnection);}
	
	protected void addAntennaPages() {
		wizardPages.add(WizardPage.eWizGPS03_C_TypeReceiver);
		wizardPages.add(WizardPage.eWizGPS04_D_SATOptions);
		wizardPages.add(WizardPage.eWizGPS05_E_AntennaOpt);}	
	
	protected void addPortPages() {
		wizardPages.add(WizardPage.eWizGPS05_E_AntennaOpt);	
		wizardPages.add(WizardPage.eWizGPS15_Q_NmeaSettings);}
	
	/**
	 * Modes 0 and 2 queue the RTK output port page; any other mode goes straight to the
	 * general-enabler page. When m_bProfModified is set, the capability checks preset the base
	 * output device and message type: long-link-only or long-link-plus-external-radio receivers
	 * get eDispLongLink with 1004, and long-link-plus-full receivers get eDispRadioRicInt with
	 * 1005.
	 */
	protected void addRtkCorrectionPages() {
		int nMode = profile.m_stGps.m_nMode;
		StructBase baseData = profile.m_stGps.m_stBase;
		if (nMode == 2 || nMode == 0) {
			if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsOnlyLongLink(profile.m_stGps.m_nModel) ||
				NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndExtRadio(profile.m_stGps.m_nModel)) {
				if (profile.m_bProfModified) {
					baseData.m_stRTKOutPort.m_eDeviceType = eExtDeviceType.eDispLongLink;
					baseData.m_stRTKOutPort.m_nMSGType = 1004;}
				wizardPages.add(WizardPage.eWizGPS07_G_PortOptions);
			} else if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndFull(profile.m_stGps.m_nModel)) {
				if (profile.m_bProfModified) {
					baseData.m_stRTKOutPort.m_eDeviceType = eExtDeviceType.eDispRadioRicInt;
					baseData.m_stRTKOutPort.m_nMSGType = 1005;}
				wizardPages.add(WizardPage.eWizGPS07_G_PortOptions);
			} else {
				wizardPages.add(WizardPage.eWizGPS07_G_PortOptions);}
		// Altrimenti skip della pagina porta uscita RTK
		} else {
			wizardPages.add(WizardPage.eWizGPS16_R_VarieEnabler);}}
		
	/**
	 * Mode 2 is caught by the first test, so the second branch is reached only with mode 1. Other
	 * modes queue nothing here.
	 */
	protected void addRtkMessagePages() {
		int nMode = profile.m_stGps.m_nMode;
		if (nMode == 2 || nMode == 0) {
			wizardPages.add(WizardPage.eWizGPS08_H_RTKCorrection);
		} else if (nMode == 2 || nMode == 1) {
			wizardPages.add(WizardPage.eWizGPS10_L2_ElcReception);	
			wizardPages.add(WizardPage.eWizGPS11_M_WarningLimits);
			wizardPages.add(WizardPage.eWizGPS16_R_VarieEnabler);}}
	
	protected void addRtkInPages() {
		// The NTrip flag is read before the mark test, but only the mark-2 branch uses it.
		boolean bUseProtocolNTrip = profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip;
		if (profile.m_stGps.m_nMark == 2) {
			if (bUseProtocolNTrip) {
				wizardPages.add(WizardPage.eWizGPS12_N_NetworkConn);}
			wizardPages.add(WizardPage.eWizGPS10_L_DataReception);
			wizardPages.add(WizardPage.eWizGPS10_L2_ElcReception);	
			wizardPages.add(WizardPage.eWizGPS16_R_VarieEnabler);}
			
		else {
			// Caso di dispositivo EGNOS
			if ((profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType == eExtDeviceType.eDispEgnos)) {
				wizardPages.add(WizardPage.eWizGPS14_P_EGNOSSettings);
				wizardPages.add(WizardPage.eWizGPS10_L_DataReception);
				wizardPages.add(WizardPage.eWizGPS10_L2_ElcReception);	
				wizardPages.add(WizardPage.eWizGPS16_R_VarieEnabler);
				if (profile.m_stGps.m_nMode == 2) {
					wizardPages.add(WizardPage.eWizGPS11_M_WarningLimits);}
			// Altro caso
			} else {
				wizardPages.add(WizardPage.eWizGPS09_I_RTKMessage);}}}
	
	protected void advanceRtkInPages() {
		// Protocollo NTrip
		if (profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip) {
			int nMsgType = profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nMSGType;
			eExtDeviceType dispType = profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType;
			// These three message types get the fixed-station page in place of the network
			// connection page.
			if (nMsgType == 2201 || nMsgType == 2202 || nMsgType == 2203) {
				wizardPages.add(WizardPage.eWizGPS17_S_FixedStation);}
			else {
				wizardPages.add(WizardPage.eWizGPS12_N_NetworkConn);}
			// In caso di pagina GPRS
			if (dispType == eExtDeviceType.eDispGprsGsmRicI || dispType == eExtDeviceType.eDispGprsGsmRicE) {
				wizardPages.add(WizardPage.eWizGPS13_O_GPRSSettings);}
		// Radio interna
		} else if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioConf(profile.m_stGps.m_nModel) &&
			profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType == eExtDeviceType.eDispRadioRicInt) {
			wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);
		} else if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioCoSe(profile.m_stGps.m_nModel) &&
			profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType == eExtDeviceType.eDispRadioRicInt) {
				// The stored radio value is mapped back to an eExtRadioType. Satel, Topcon-digital
				// and Trimble-digital radios skip the radio-parameter page, and every other type
				// gets it.
				int m_iValue = profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eExtRadioType.m_iValue;
				eExtRadioType radioType = eExtRadioType.ValtoEnum(m_iValue);
				switch(radioType) {
					case eRadioSatel:
					case eRadioDigitTopcon:
					case eRadioDigitTrimbe:
						break;
					default:
						wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);}
		} else {
			// Radio esterna
			if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType == eExtDeviceType.eDispRadioRicExt &&
				profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eExtRadioType != eExtRadioType.eRadioGeneric) {
				wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);
			// Radio esterna collegata al palmare
			} else if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType == eExtDeviceType.eDispRadioPalmExt) {
				wizardPages.add(WizardPage.eWizGPS19_V_RadioConnect);
				if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eExtRadioType != eExtRadioType.eRadioGeneric) {
					wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);}}}
		
		// Whatever connection pages were chosen, both reception pages follow; mode 2 also adds the
		// warning-limits and enabler pages.
		wizardPages.add(WizardPage.eWizGPS10_L_DataReception);
		wizardPages.add(WizardPage.eWizGPS10_L2_ElcReception);	
		if (profile.m_stGps.m_nMode == 2) {
			wizardPages.add(WizardPage.eWizGPS11_M_WarningLimits);
			wizardPages.add(WizardPage.eWizGPS16_R_VarieEnabler);}}
		
	// Movimenti delle pagine
	protected boolean advance() {
		// The index moves first, so reaching the end of the list means it now equals
		// wizardPages.size().
		wizardPageIndex++;
		// se è già presente la pagina non aggiungo altro
		if (wizardPageIndex < wizardPages.size()) { 
			showPage(wizardPages.get(wizardPageIndex));
			return true;	}
		// A trailing save page means every page has been shown, so false tells commitAndAdvance
		// to return RESULT_OK.
		if (wizardPages.get(wizardPages.size() - 1) == WizardPage.eWizGen03_C_Save) {
			return false;}
		// Per il tipo 2, al termine delle pagine si aggiunge la pagina della stazione topografica
		if ((profile.m_nType != 2) ||
			(milestones.get(milestones.size() - 1).page == WizardPage.eWizTOP01_A_StationType)) {
			wizardPages.add(WizardPage.eWizGen03_C_Save);
			showPage(wizardPages.get(wizardPageIndex));
		} else {
			addTopoPages();
			showPage(wizardPages.get(wizardPageIndex));}
		return true;}
	
	protected boolean goBack() {
		if (wizardPageIndex > 0) {
			wizardPageIndex--;
			int n = milestones.size();
			if (n > 0) {
				MilestoneEntry milestone = milestones.get(n - 1);
				// Trimming happens only when the page now shown is the one whose Next pushed the
				// last milestone. Going back one page at a time reaches milestones in reverse
				// order, so the stack and the list stay in step.
				if (milestone.page == wizardPages.get(wizardPageIndex)) {
					n = wizardPages.size();
					// Cuts wizardPages back to wizardPageIndex + 1 + offset entries. This keeps the
					// milestone page and the `offset` pages queued with it, and drops everything
					// its Next added. Example: size 8, wizardPageIndex 3, offset 1 leaves 5 entries,
					// indices 0 to 4.
					int index = wizardPageIndex + 1 + milestone.offset;
					while (index < n) {
						wizardPages.remove(wizardPages.size() - 1);
						index++;}
					milestones.remove(milestones.size() - 1);}}
			showPage(wizardPages.get(wizardPageIndex));
			return true;}
		return false;}	
	
	protected void addPage(WizardPage milestone) {
		// Type 0 queues the station-type page, types 1 and 2 the receiver selection and connection
		// pages, and type 3 the profile-selection page. Other types queue nothing, so advance
		// moves straight on to the end-of-list handling.
		if (profile.m_nType == 0) {
			addTopoPages();
		} else if (profile.m_nType == 1 || profile.m_nType == 2) {
			addTypeReceiverPages();
		} else if (profile.m_nType == 3) {
			addTopoGpsPages();}
		if (!withPredef) {
			milestones.add(new MilestoneEntry(milestone, (short)0));}}
	
	/**
	 * These four models need no connection port page; every other model gets one.
	 */
	protected void addTopoPagesStep()	{
		int nModel = profile.m_stTopog.m_nModel;
		boolean bNeedForPort = true;
		switch(nModel) {
			case 11001:
			case 121104:
				bNeedForPort = false;
				break;
			case 121051:
			case 121052:
				bNeedForPort = false;
				break;}
		if (bNeedForPort) {
			addBasePortPages();}	
        // The model then picks extra pages: motor and scan pages, the scan page only, or motor,
        // scan and radio-channel pages. Models in none of these lists add nothing more.
        switch (nModel) {
            case 3009:
            case 3010:
            case 111101:
            case 111106:
            case 111109:
            case 111113:
            case 111118:
            case 111122:
            case 111124:
            case 111125:
            case 111126:
            case 111128:
            case 111131:
            case 116102:
            case 116104:
            case 116112:
            case 116116:
            case 116119:
            case 116122:
            case 121121:
            case 121127:
            case 126115:
            case 126118:
            case 131050:
            case 131102:
            case 131103:
            case 131105:
            case 131107:
            case 131111:
            case 131112:
            case 131119:
            case 131120:
            case 131123:
            case 131129:
            case 131132:
            case 131133:
            case 136105:
            case 136113:
            case 136114:
            case 136117:
            case 136120:
            case 136123:
            case 136124:
                addMotorScanRadioPages();
                break;
            case 106004:
            case 106110:
            case 101115:
            case 106107:
            case 106111:
            case 106109:
                addReceiverPages();
                break;
            case 131108:
                addScanPage();
                break;
        }		
		// Offset 0: addTopoPages queued nothing after the station page before this Next.
		milestones.add(new MilestoneEntry(WizardPage.eWizTOP01_A_StationType, (short)0));}
	
	protected void addTypeReceiverStep() {
		// Offset 1 keeps eWizGPS02_B_SetConnection, which addTypeReceiverPages queued right after
		// the selection page. Example: the list [TypeStru, GPS01, GPS02] grows to [TypeStru,
		// GPS01, GPS02, GPS03, GPS04, GPS05] for a mark other than 2. Prev from GPS02 lands on
		// GPS01, matches this milestone and trims to 1 + 1 + 1 = 3 entries, back to [TypeStru,
		// GPS01, GPS02].
		if (profile.m_stGps.m_nMark == 2) {
			addPortPages();
		// Altri ricevitori
		} else {
			addAntennaPages();}	
		milestones.add(new MilestoneEntry(WizardPage.eWizGPS01_A_SelReceiver, (short)1));}
		
	protected void addAntennaStep() {
		// Offset 2 keeps the satellite and antenna pages that addAntennaPages queued after
		// eWizGPS03_C_TypeReceiver.
		if (profile.m_stGps.m_nTypeRic == 0) {
			addRtkCorrectionPages();
		} else {
			addRtkMessagePages();}
		milestones.add(new MilestoneEntry(WizardPage.eWizGPS03_C_TypeReceiver, (short)2));}

	protected void addPortStep() {
		// Caso di radio interna
		if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioConf(profile.m_stGps.m_nModel) &&
			profile.m_stGps.m_stBase.m_stRTKOutPort.m_eDeviceType == eExtDeviceType.eDispRadioRicInt) {
			wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);
		} else if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioCoSe(profile.m_stGps.m_nModel) &&
			profile.m_stGps.m_stBase.m_stRTKOutPort.m_eDeviceType == eExtDeviceType.eDispRadioRicInt) {
				int m_iValue = profile.m_stGps.m_stBase.m_stRTKOutPort.m_eExtRadioType.m_iValue;
				eExtRadioType radioType = eExtRadioType.ValtoEnum(m_iValue);
				switch(radioType) {
					case eRadioSatel:
					case eRadioDigitTopcon:
					case eRadioDigitTrimbe:
						break;
					default:
						wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);}
		// Caso di base con radio esterna
		} else if (profile.m_stGps.m_stBase.m_stRTKOutPort.m_eDeviceType == eExtDeviceType.eDispRadioRicExt &&
			profile.m_stGps.m_stBase.m_stRTKOutPort.m_eExtRadioType != eExtRadioType.eRadioGeneric) {
			wizardPages.add(WizardPage.eWizGPS18_T_RadioParameter);}
		milestones.add(new MilestoneEntry(WizardPage.eWizGPS07_G_PortOptions, (short)0));}					
	
	protected void addRtkCorrectionStep() {
		// The NMEA step in addNmeaStep queues the same pages, under a different milestone page.
		addRtkInPages();
	    milestones.add(new MilestoneEntry(WizardPage.eWizGPS08_H_RTKCorrection, (short)0));}	
	
	protected void addRtkMessageStep() {
		advanceRtkInPages();
		milestones.add(new MilestoneEntry(WizardPage.eWizGPS09_I_RTKMessage, (short)0));}
	
	protected void addNmeaStep() {
		addRtkInPages();
	    milestones.add(new MilestoneEntry(WizardPage.eWizGPS15_Q_NmeaSettings, (short)0));}		
	
	/**
	 * Receives the page being left. Pages with no case queue nothing and record no milestone, so
	 * Next on them only moves to the next page already queued.
	 */
	protected void addPagesFor(WizardPage milestone) {
		switch (milestone) {
		case eWizGen02_B_TypeStru:
		case eWizGen01_A_Predef:
			addPage(milestone);
			break;
			
		// STEPS -------------------------------------------------------
        case  eWizGPS01_A_SelReceiver:
        	addTypeReceiverStep();
        	break;
		case eWizGPS03_C_TypeReceiver:
			addAntennaStep();
			break;
		case eWizGPS15_Q_NmeaSettings:
        	addNmeaStep();
        	break;
		
		// Pagine Topografia
		case eWizTOP01_A_StationType:
			addTopoPagesStep();
			break;
			
		// FINE STEPS -----------------------------------------------------	
			
		case eWizGPS07_G_PortOptions:
			addPortStep();
			break;
		case eWizGPS08_H_RTKCorrection:	
			addRtkCorrectionStep();
			break;
		case eWizGPS09_I_RTKMessage:
			addRtkMessageStep();
			break;
		default:
			break;}}
    }
