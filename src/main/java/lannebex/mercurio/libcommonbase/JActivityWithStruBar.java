/*
 * Abstract activity base that builds a custom instrument status bar inside the action bar and
 * keeps it refreshed. The primary profile picks the layout: profile 0 gets a GPS layout redrawn on
 * each epoch, and profile 1 gets a total-station layout. The total-station layout is redrawn by a
 * periodic timer, by incoming station messages and after dialogs return. Every bar button passes
 * through one click gate (m_bClickable), and every popup shares one menu listener that dispatches
 * speech, cloud, measure-mode and level commands. Commands that open settings, prism, level or
 * search dialogs stop the continuous mode when the station reports it, and onActivityResult
 * resumes bar polling afterwards. The timer thread only polls the native station and posts a
 * message, so the icons are redrawn on the handler's thread; the distance-mode and
 * measurement-active flags survive recreation through the saved-state bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.basesupport.JDlgSelItem;
import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.MercurioApplication;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GPopupMenu;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Subclasses customise it through hooks such as setOptionForContinuousMode, updatePrismHeight,
 * onUpdatePrismData, the four find methods and onTypeMeasChanged. The base versions here are empty
 * or only set a flag, so the override decides what the instrument actually does.
 */
public abstract class JActivityWithStruBar extends JCommListenerActivity 
{
	/**
	 * Besides storing the flag, it passes the inverse to the native station: marking a measurement
	 * active turns the bar's data request off, and clearing it turns the request back on. The same
	 * flag blocks startUpdateTimer and gates the measure-mode menu items and
	 * onBtnClickMisModeSector.
	 */
	protected void setTopoMeasActive(boolean a_bTopoMeasActive) {
		m_bTopoMeasActive = a_bTopoMeasActive;
		
		long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		NativeLibGmw6cmsa.CEStrumentiTop_SetDataRequestForDlgBar(l_pStrumTop, !a_bTopoMeasActive);
	}
	
	/**
	 * Gates the periodic poll in CUpdateTimer. The flag starts false, so timer ticks do nothing
	 * until doReStartContinuousMode or a direct call sets it to true.
	 */
	public void setUpdateBarState(boolean a_bUpdateBar) {
		m_bUpdateBar = a_bUpdateBar;
	}
	public boolean getUpdateBarState() {
		return m_bUpdateBar;
	}
	

    /**
     * Id for the speech activation item added in code; speech command items are added with
     * Menu.NONE, so only the activation item reaches its case in the shared listener.
     */
    private static final int ITEM_SPEECH_ACTIVATED = 6001;

    /**
     * Bundle keys shared by onCreate and onSaveInstanceState; a key that doesn't match makes
     * getBoolean return false on restore.
     */
    private static final String SAVED_BUNDLE_ISINDISTMODE			= "bIsInDistMode";
    private static final String SAVED_BUNDLE_TOPOMEASACTIV			= "bTopoMeasActive";
    
    // contantes
    static final int HANDLER_MSG_UPDATE		= 1000;

    /**
     * Request codes for startActivityForResult. onActivityResult branches on each one, so they
     * must stay distinct from each other and from codes used by the superclass.
     */
    static final int ACTIVITY_REQ_SETBOLLA			= 5002;
    static final int ACTIVITY_REQ_SETTINGS			= 5003;
    static final int ACTIVITY_REQ_PRISMLIST			= 5004;
    static final int ACTIVITY_REQ_SEARCH			= 5005;
    public static final int ACTIVITY_REQ_COLLIMA	= 5006;
    static final int ACTIVITY_REQ_SEL2CMD			= 5007;
    
	/**
	 * Every bar button listener checks m_bClickable first and shows the disabled toast instead of
	 * acting. A single setStruBarClickable(false) therefore silences the whole bar, including
	 * showCommands, which clicks this button.
	 */
	OnSingleClickListener BtnSpeechClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {
    			doShowCommands(v);
        	}
        }
	};
	
	OnSingleClickListener BtnCloudClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {
            	// The menu is inflated unshown so that update and commit can be enabled only for a
            	// cloud project before display; options, stats and chat stay as inflated.
            	PopupMenu rPopupMenu = showPopupMenu(v, R.menu.lcb_actionbar_cloud, false);        	    
            	Menu rMenu = rPopupMenu.getMenu();
            	long pCloudPrj = NativeLibGmw8flce.GetCloudProject();
            	boolean bCloudPrj = NativeLibGmw2dtgn.CCloudProject_IsCloud(pCloudPrj);
            	MenuItem rItemCloudUpdate = rMenu.findItem(R.id.actbar_cloud_update);
            	MenuItem rItemCloudCommit = rMenu.findItem(R.id.actbar_cloud_commit);
            	rItemCloudUpdate.setEnabled(bCloudPrj);
            	rItemCloudCommit.setEnabled(bCloudPrj);
        	    rPopupMenu.show();
        	}
        }
	};
	
	OnSingleClickListener BtnPrismClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {	        		
        		doPrismMgrFunction();
        	}
        }
	};
						
	/**
	 * Passes 1.7E200 for both angles, the value formatDopData treats as invalid, instead of real
	 * angle readings.
	 */
	OnSingleClickListener BtnCommandClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {
        		do3rdFunction( 1.7E200, 1.7E200 );
        	}
        }
	};
	
	OnSingleClickListener BtnMisModeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {
            	PopupMenu rPopupMenu = showPopupMenu(v, R.menu.lcb_actionbar_topo_mismode, false);
            	
            	Menu rMenu = rPopupMenu.getMenu();
            	
            	MenuItem rItemAngle = rMenu.findItem(R.id.topodata_mismode_angle);
            	MenuItem rItemAngleDist = rMenu.findItem(R.id.topodata_mismode_angledist);
            	
            	// Only the item matching the current mode is checked. Both items are enabled only
            	// while a topographic measurement is active, which matches the guard in
            	// onBtnClickMisModeSector.
            	rItemAngle.setChecked(!m_bIsInDistMode);
            	rItemAngle.setEnabled(m_bTopoMeasActive);

            	rItemAngleDist.setChecked(m_bIsInDistMode);
            	rItemAngleDist.setEnabled(m_bTopoMeasActive);
            	
        	    rPopupMenu.show();
            }
        }
	};
	
	OnSingleClickListener BtnBatClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {	        		
        		boolean bGps = false;
        		// Profile 0 is the GPS profile, so the toast shows the cached receiver battery;
        		// any other profile reads the station battery fresh in showBattery.
        		if ( getPrimaryProfile() == 0 )
        			bGps = true;
        		showBattery(bGps);
        	}
        }
	};
	
	OnSingleClickListener BtnSatClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {	        		
        		// The satellite, signal and quality buttons all open the same GPS data screen,
        		// starting on pages 3, 4 and 0 respectively.
        		requestAGpsToolbarDataActivity(JActivityWithStruBar.this, 3);
        	}
        }
	};
	
	OnSingleClickListener BtnSignClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {	        		
        		requestAGpsToolbarDataActivity(JActivityWithStruBar.this, 4);
        	}
        }
	};

	OnSingleClickListener BtnQualClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        	if ( !m_bClickable )
        		GToast.makeText(JActivityWithStruBar.this, R.string.strubar_disactivated, Toast.LENGTH_LONG).show();
        	else {	        		
        		requestAGpsToolbarDataActivity(JActivityWithStruBar.this, 0);
        	}
        }
	};
	
	/**
	 * Shared by every popup built in this class. It returns false for ids it doesn't know, and
	 * that includes every speech command item, since those carry Menu.NONE.
	 */
	PopupMenu.OnMenuItemClickListener MenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean bHandled = true;
			
			switch (item.getItemId() ) {
				case ITEM_SPEECH_ACTIVATED:
	            	{
	            		// The item's check mark is the source of truth: it is inverted, stored
	            		// back on the item, then read again for setSpeechActivated, so the menu
	            		// and the speech setting stay in step.
	            		boolean bActive = !item.isChecked();
	            		item.setChecked(bActive);
	            		setSpeechActivated(item.isChecked());
	            	}
	            	break;
				
				case R.id.actbar_cloud_update:
	            	{
	            		long pCloudPrj = NativeLibGmw8flce.GetCloudProject();
	            		// The cloud project handle is fetched on every click rather than cached;
	            		// update passes false and commit passes true as the second argument.
	            		NativeLibGmw2dtgn.CCloudManager_Update(pCloudPrj, false);
	            	}	            		
					break;
				
				case R.id.actbar_cloud_commit:
	            	{
	            		long pCloudPrj = NativeLibGmw8flce.GetCloudProject();
	            		NativeLibGmw2dtgn.CCloudManager_Commit(pCloudPrj, true);
	            	}	            		
					break;
				
				case R.id.actbar_cloud_options:
	            	NativeLibGmw2dtgn.CCloudManager_ShowOptions();
	            	break;
	            
				case R.id.actbar_cloud_stats:
	            	NativeLibGmw2dtgn.CCloudManager_ShowStats();
	            	break;

				case R.id.actbar_cloud_chat:
	            	NativeLibGmw2dtgn.CCloudManager_ShowChat();
	            	break;
	            	
				case R.id.topodata_mismode_angle:
				// Both items go to the same toggle. Only the item of the other mode flips the
				// current mode; the current mode's item keeps it.
				case R.id.topodata_mismode_angledist:
					// Example: in distance mode (true), tapping the angle item gives false !=
					// true, so the mode flips to angle. Tapping the angle-distance item gives true
					// != true, so nothing changes.
					if ((item.getItemId() == R.id.topodata_mismode_angledist) != m_bIsInDistMode)
						onBtnClickMisModeSector();
	            	break;
				
				case R.id.topodata_bolla:
					onBtnClickTopoBollaCmd();
	            	break;

		        default:
		        	bHandled = false;
		        	break;
	        }
			
			return(bHandled);
		}
	};


	/**
	 * Built with the activity, so it is tied to the looper of the thread constructing the
	 * activity. Its target is set only in createActionBar for profile 1, and any message arriving
	 * before that is dropped.
	 */
	private UpdateMenuDatiTopoHandler m_Handler = new UpdateMenuDatiTopoHandler();
	/**
	 * Starts in distance mode. It is restored from the bundle on recreation and changed only
	 * through setInDistMode, which onTypeMeasChanged calls.
	 */
	private boolean m_bIsInDistMode = true;
	
	/**
	 * Level state taken from the last station message; only onMessageReceived changes it, and it
	 * chooses between the normal and error measure-mode icons. It isn't saved in the bundle, so a
	 * recreated activity starts again at true.
	 */
	private boolean m_bStInBolla = true;
	/**
	 * Last receiver battery percentage. It stays -1 until the first GPS read, and showBattery
	 * reuses it for the GPS toast.
	 */
	private int m_nBatteriaRicOld = -1;
	/**
	 * Countdown between receiver battery reads. Because the test uses post-decrement, a counter
	 * reset to 20 is tested at 20, 19 … 0 without a read and reads again at -1. So a read happens
	 * every 22 calls, and from the start value of 0 the first read happens on the second call.
	 */
	private int m_nTimeShowBattery = 0;
	
	private boolean m_bTopoMeasActive = false;
	
	
	/**
	 * A new timer and task are created on each startUpdateTimer call; stopUpdateTimer cancels the
	 * task and purges this timer.
	 */
	private Timer m_UpdateTimer	= null;
	private CUpdateTimer m_pUdateTask = null;
	
	private boolean m_bUpdateBar = false;


	private boolean m_bClickable = true;
	protected void setStruBarClickable(boolean a_bClickable ) {
		m_bClickable  = a_bClickable;
	}

	/**
	 * Single permit held by CUpdateTimer around each poll, so two ticks never poll at once. It is
	 * protected, so subclasses can take the same permit around their own station calls.
	 */
	protected Semaphore m_UpdateSemaphore = new Semaphore(1);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a recreated activity has a bundle; a fresh start keeps the field defaults, with
		// distance mode on and measurement inactive.
		if ( savedInstanceState != null ) {
        	// recupero parametri salvati
            m_bIsInDistMode = savedInstanceState.getBoolean(SAVED_BUNDLE_ISINDISTMODE);
            m_bTopoMeasActive = savedInstanceState.getBoolean(SAVED_BUNDLE_TOPOMEASACTIV);
        }
	}
			
	/********************************************************************************************
	*	createActionBar
	*********************************************************************************************/
	@Override
	protected void createActionBar() {
		super.createActionBar();
        LinearLayout rLayCommon = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layCommon);
        
        LinearLayout rLayTopo = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layTopo);        
        LinearLayout rLayGps = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layGps);        

        // All three sections start hidden and the profile switch reveals only what it initialises;
        // a profile other than 0 or 1 leaves the custom bar empty.
        rLayCommon.setVisibility(View.GONE);
        rLayTopo.setVisibility(View.GONE);
        rLayGps.setVisibility(View.GONE);

    	short iPrimaryProfile = getPrimaryProfile();
        switch (iPrimaryProfile) {
	        case 0:		// profilo GPS
	        	initGpsActionBar();
	        	break;

	        case 1:		// profilo topografico
	        	initTopoActionBar();
	        	
	    		// The target is set before the timer starts so that timer messages are not
	    		// dropped. The direct update fills the icons at once instead of waiting for the
	    		// 5000 ms first delay.
	    		m_Handler.setTarget(this);
            	startUpdateTimer(5000);
	    		updateMenuDatiTopo();            	
	        	break;
            default:
            	break;    
        	}
    	}

    private void initTopoActionBar() {

    	// Both profile layouts call this first, so speech, cloud and battery buttons are wired in
    	// either profile.
    	initCommonBar();
        LinearLayout rLayTopo = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layTopo);
        Button rBtnPrism = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoPrism);
        ImageButton rBtnCommand = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoCommand);
        ImageButton rBtnMisMode = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoMisMode);

        // Prendo il profilo utente per decidere se visualizzare il bottone comando
        long pUserProf = NativeLibGmw8flce.GetUserProf();
		// With topographic model 11001 the third-command button is hidden for good, because
		// updateMenuDatiTopo refreshes that button only while it is visible.
		if ( (NativeLibGmw2scom.UserProfile_GetTopogModel(pUserProf) == 11001) )
		{
	        rBtnCommand.setVisibility(View.GONE);
		}
		else
		{
	        rBtnCommand.setVisibility(View.VISIBLE);						
		}
			
        rBtnPrism.setOnClickListener(BtnPrismClickListener);
        rBtnCommand.setOnClickListener(BtnCommandClickListener);
        rBtnMisMode.setOnClickListener(BtnMisModeClickListener);

        rLayTopo.setVisibility(View.VISIBLE);
    	}

	
	private void initGpsActionBar() {
    	initCommonBar();
        LinearLayout rLayGps = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layGps);
    	Button rBtnSat = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsSat);
    	Button rBtnSign = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsSign);
    	Button rBtnQual = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsQual);
    	
    	rBtnSat.setOnClickListener(BtnSatClickListener);
    	rBtnSign.setOnClickListener(BtnSignClickListener);
    	rBtnQual.setOnClickListener(BtnQualClickListener);
    	
        rLayGps.setVisibility(View.VISIBLE);

		}

	private void initCommonBar() {
        LinearLayout rLayCommon = (LinearLayout)m_rCustomActionBar.findViewById(R.id.actionbar_layCommon);
    	ImageButton rBtnSpeech = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnSpeech);
		ImageButton rBtnCloud = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnCloud);
    	ImageButton rBtnBat = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnBat);
    	
		
    	long pUserProf = NativeLibGmw8flce.GetUserProf();
    	// The same model value hides the battery button in both profiles; the topographic refresh
    	// then skips its battery section, which runs only for a visible button.
    	if ( (NativeLibGmw2scom.UserProfile_GetTopogModel(pUserProf) == 11001) )
    	{
    		rBtnBat.setVisibility(View.GONE);
    	}
    	else {
    		rBtnBat.setVisibility(View.VISIBLE);			
    	}

        rBtnSpeech.setOnClickListener(BtnSpeechClickListener);
        rBtnCloud.setOnClickListener(BtnCloudClickListener);
    	rBtnBat.setOnClickListener(BtnBatClickListener);

        rLayCommon.setVisibility(View.VISIBLE);
    	}

	
	@Override
    protected void doOnClose() {
		// Polling stops first, then the measurement flag is cleared, which also turns the native
		// bar data request back on.
		stopUpdateTimer();
		setTopoMeasActive(false);
		super.doOnClose();
    }
	
	/********************************************************************************************
	 *	onSaveInstanceState
	*********************************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	// salva la posizione attuale
        savedInstanceState.putBoolean(SAVED_BUNDLE_ISINDISTMODE, m_bIsInDistMode);
        // Saved before calling super, next to the distance-mode flag; onCreate reads both back
        // with the same keys.
        savedInstanceState.putBoolean(SAVED_BUNDLE_TOPOMEASACTIV, m_bTopoMeasActive);
        super.onSaveInstanceState(savedInstanceState);
	}
	
	public boolean isDistMeasMode() {
		return m_bIsInDistMode;
	}
	
	public void setInDistMode( boolean a_bInDistMode ) {
		 m_bIsInDistMode = a_bInDistMode;
	}
	
	/**
	 * The base versions only pause or resume the timer poll and always return true; callers in
	 * this class ignore the result.
	 */
	public boolean doStopContinuousMode() {
		setUpdateBarState(false);
		return(true);
	}

	public boolean doReStartContinuousMode() {
		setUpdateBarState(true);
		return(true);
	}
	
	/**
	 * Empty hook, called with false before a dialog opens and with true after it returns.
	 */
	public void setOptionForContinuousMode(boolean a_bOptContinuousMod) {
	}
	
    public void updatePrismHeight() {
        // DA ESTENDERE
    }
    
	@Override
	public void onEpochEnd() {
		// inserire qui chiamata di aggiornamento dei menu topo e gps
		if (getPrimaryProfile() == 0) {
			// Only the GPS profile redraws its bar on each epoch; the topographic bar relies on
			// the timer, onMessageReceived and dialog results.
			updateMenuDatiGps();			
		}

		super.onEpochEnd();
	}
	
	
    @Override
	public void onEpochEndOnlyPos() {
		super.onEpochEndOnlyPos();
	}

    
    public void updateMenuDatiGps() {
    	// Does nothing until the custom action bar exists; every view lookup below depends on it.
    	if(m_rCustomActionBar != null)
        {
	       	 ImageButton rBtnSpeech = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnSpeech);
	   		 ImageButton rBtnCloud = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnCloud);
    		 ImageButton rBtnBattery = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnBat);
	         Button rBtnSat = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsSat);
	         Button rBtnSign = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsSign);
	         Button rBtnQual = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnGpsQual);
	         
	   		// icona Speech
	   		
	     	boolean bSpeechCommands = hasSpeechCommands();
	     	boolean bSpeechActivated = isSpeechActivated();
	     	int iSpeechImgResId = calcSpeechImgResId(bSpeechCommands, bSpeechActivated);
	     	rBtnSpeech.setImageResource(iSpeechImgResId);
	   		
	   		// icona Cloud
	   		
			boolean bCloudRegistered = NativeLibGmw2dtgn.CCloudManager_IsDevIdSet();
			
			// The cloud button appears only once a device id is registered, and its icon then
			// follows the project status from CalcCloudImgResId.
			if (!bCloudRegistered)
				rBtnCloud.setVisibility(View.GONE);
			else {
				rBtnCloud.setVisibility(View.VISIBLE);
				int iCloudImgResId = CalcCloudImgResId();
				rBtnCloud.setImageResource(iCloudImgResId);
			}
			
	    	    
	   		 
    	   	long l_pProtGps = NativeLibGmw8flce.GetStrumentiGps();
    		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
    		// If either native handle is missing, every GPS field shows a fixed placeholder: empty
    		// battery, zero counts, the no-quality icon and dashes for both precisions.
    		if( l_pProtGps == 0 || l_pLibGps == 0 )	{
    			
    			rBtnBattery.setImageResource(R.drawable.lbs_rbattlev0);
    			rBtnSat.setText("0 + 0");    				// valore NON tradotto
    			rBtnSign.setText("0%, 0");					// valore NON tradotto
    			rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno,0, 0, 0);
    			rBtnQual.setText("--- O\n--- V");				// valore NON tradotto
    			
    		} else if( l_pProtGps != 0 )	{
    			boolean bProtocolValid = NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid( l_pProtGps );
    			
    		
	    		// With an invalid protocol nothing is redrawn, and the previous values stay on
	    		// screen.
	    		if( bProtocolValid && l_pLibGps != 0 ) {
	
	    			// ricavo il valore della batteria
	    			// non esegue il calcolo su ogni ciclo, ma ogni 20 dati ricevuti
	    			if( m_nTimeShowBattery-- < 0 ) {
	    				m_nTimeShowBattery = 20;
	    				m_nBatteriaRicOld = NativeLibGmw3dtsa.ISatAllGpsData_GetBattRicPerc(m_pSatAllData);	    				
	    				
	    				int l_nBatteriaRic = R.drawable.lbs_rbattlev0;
	    				// Receiver thresholds: above 75 shows level 4, 61–75 level 3, 31–60 level
	    				// 2, 11–30 level 1, and 10 or less level 0; for example, 45% shows level
	    				// 2. Between reads the icon keeps its last image.
	    				if (m_nBatteriaRicOld > 75) {
	    					// effettua la visualizzazione di battery ricevitore
	    					l_nBatteriaRic = R.drawable.lbs_rbattlev4;
	    				}
	    				else if (m_nBatteriaRicOld > 60) {
	    					// effettua la visualizzazione di battery ricevitore
	    					l_nBatteriaRic = R.drawable.lbs_rbattlev3;
	    				}
	    				else if (m_nBatteriaRicOld > 30) {
	    					l_nBatteriaRic = R.drawable.lbs_rbattlev2;
	    				}
	    				else if (m_nBatteriaRicOld > 10) {
	    					l_nBatteriaRic = R.drawable.lbs_rbattlev1;
	    				}
	    				
	    				rBtnBattery.setImageResource(l_nBatteriaRic);
	    				
	    			}
	    			
	    			// SOLUZIONE GPS
	    			int l_nSoluz = NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(m_pSatAllData);
		    		switch( l_nSoluz )
		    		{
		    			// default shares case 0, so any solution code outside 1–5 shows the
		    			// no-quality icon.
		    			default:
		    			case 0:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno, 0, 0, 0);
		    				break;
		    			case 1:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualstd, 0, 0, 0);
		    				break;
		    			case 2:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualcode, 0, 0, 0);
		    				break;
		    			case 3:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualfloat, 0, 0, 0);
		    				break;
		    			case 4:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualfixed, 0, 0, 0);
		    				break;
		    			case 5:
		    				rBtnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualhp, 0, 0, 0);
		    				break;
		    		}
		    		// Fine SOLUZIONE GPS
		    		// calcola la precisione HDOP e VDOP
		    		String l_sHDop;
		    		String l_sVDop;
		    		
		    		// RMS values are shown only when the coordinates are valid, in the long
		    		// three-band format. For example, 0.0123 becomes " 0.012 O", and a value equal
		    		// to 1.7E200 still prints as ---.
		    		if( NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(m_pSatAllData) )
		    		{
		    			double l_dHDop = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(m_pSatAllData);
		    			double l_dVDop = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(m_pSatAllData);
	
	    				l_sHDop = " " + formatDopData( l_dHDop, false );
	    				l_sHDop += " O";	    				// valore NON tradotto
	    				
	    				l_sVDop = " " + formatDopData( l_dVDop, false );
	    				l_sVDop += " V";					// valore NON tradotto
		    		}
		    		else
		    		{
			    		l_sHDop = "--- O";					// valore NON tradotto
			    		l_sVDop = "--- V";					// valore NON tradotto
		    		}
	
			        // Update Dops (HDOP VDOP)
		    		String l_sQuality = l_sHDop + "\n" + l_sVDop;
		    		rBtnQual.setText(l_sQuality); 

		        	// NUMERO INCROCI e TIME RS
		        	int l_nGpsUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(m_pSatAllData);
		        	int l_nGloUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(m_pSatAllData);
		        	int l_nGalUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed(m_pSatAllData);
		        	int l_nBeiUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed(m_pSatAllData);
		        	int l_nQzsUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed(m_pSatAllData);
		        	
		        	// Total satellites used across the five constellations; for example, 8 + 6 + 4
		        	// + 3 + 1 shows 22.
		        	String l_sNumSat = String.format(Locale.US,"%d", l_nGpsUsed+l_nGloUsed+l_nGalUsed+l_nBeiUsed+l_nQzsUsed); // valore NON tradotto
		        	rBtnSat.setText(l_sNumSat);

		        	int l_nTimeRS = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(m_pSatAllData);
		        	int l_nQualRS = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(m_pSatAllData);
		        	
		        	// Keeps the time field to two digits: 150 and -3 both show as 99. With quality
		        	// 87 and time 12, the label reads 87%,12.
		        	if( l_nTimeRS < 0 || l_nTimeRS > 99 ) l_nTimeRS = 99;

		        	String l_sQualDL = String.format(Locale.US,"%d%%,%d", l_nQualRS, l_nTimeRS); // valore NON tradotto
		        	rBtnSign.setText(l_sQualDL);
	    		}

    		}
		}
    }
    
    
    /**
     * Returns --- for the invalid value 1.7E200; otherwise it uses fewer decimals as the value
     * grows. In the long form, 123.456 gives 123.5, 12.3456 gives 12.35 and 1.23456 gives 1.235.
     * The short form uses one decimal fewer in each band, so 123.456 gives 123 and 12.3456 gives
     * 12.3. Negative values fall into the smallest band, and Locale.US keeps the decimal separator
     * a dot.
     */
    @SuppressLint("DefaultLocale")
	public static String formatDopData( double a_dDop, boolean a_bShort )
    {
    	
    	String l_sResult = "---";	// valore NON tradotto
    	
    	// 1.7E200 indica un valore non valido
    	if( a_dDop != 1.7E200 )
    	{
    		if( a_bShort )
    		{
		    	if( a_dDop >= 100 )
		    		l_sResult = String.format(Locale.US,"%.0f", a_dDop ); // valore NON tradotto
		    	else if( a_dDop >= 10 )
		    		l_sResult = String.format(Locale.US,"%.1f", a_dDop ); // valore NON tradotto
		    	else
		    		l_sResult = String.format(Locale.US,"%.2f", a_dDop ); // valore NON tradotto
    		}
    		else
    		{
		    	if( a_dDop >= 100 )
		    		l_sResult = String.format(Locale.US,"%.1f", a_dDop ); // valore NON tradotto
		    	else if( a_dDop >= 10 )
		    		l_sResult = String.format(Locale.US,"%.2f", a_dDop ); // valore NON tradotto
		    	else
		    		l_sResult = String.format(Locale.US,"%.3f", a_dDop ); // valore NON tradotto
    		}
    	}
    	
    	return l_sResult;
    }
    /**
     * These three overrides only forward to super.
     */
    @Override
	public void onContextMenuClosed(Menu menu) {
    	super.onContextMenuClosed(menu);
    }

    @Override
	public boolean onMenuItemSelected(int featureId,MenuItem item) {
    	return super.onMenuItemSelected(featureId, item);
    }

    @Override
	public void onOptionsMenuClosed(Menu menu) {
    	super.onOptionsMenuClosed(menu);
    }

    /*************************** COMANDI ***********************************/
    public void doTopoSettingsFunction()
    {
		long l_pProtTop = NativeLibGmw8flce.GetStrumentiTop();
		// Requires a station handle. The dialog result arrives as ACTIVITY_REQ_SETTINGS, which
		// resumes polling whether or not the user confirmed.
		if( l_pProtTop != 0 )
		{
			setOptionForContinuousMode(false);
			
			if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(l_pProtTop))
				doStopContinuousMode();
			
			MercurioApplication l_myApp = (MercurioApplication)this.getApplication();
            l_myApp.topoSettingsDlgIntent(this, ACTIVITY_REQ_SETTINGS);
		}
    }

    
    /**
     * Runs the third function only when a handle exists, its protocol is valid and a third
     * function is defined. A validity result of 2 shows the no-prism error. Stations with a search
     * window open the search dialog, and its result resets the precision indicators in
     * onActivityResult. Other stations run the command directly with the given angles and reset
     * the indicators right away.
     */
    public void do3rdFunction( double a_nHAngle, double a_nVAngle ) {
        long l_pStruTop = NativeLibGmw8flce.GetStrumentiTop();

        if (l_pStruTop != 0
                && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pStruTop)
                && NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(l_pStruTop) != 0)
        {
            // il prisma c'e'?
            if (NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt3rdFunction(l_pStruTop) == 2) {
            	GToast.makeTextErr(this, R.string.ToastMsgNo2ndNoPrisma, Toast.LENGTH_LONG).show();
            }
            else if( NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(l_pStruTop) ) {
                // la stazione totale prevede una fase di interazione con il 
                // dialogo di ricerca e collimazione
            	setOptionForContinuousMode(false);
                
                if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(l_pStruTop))
                	doStopContinuousMode();
                
                JInterfaceActivityMethod.showDlgCommandSearch(this, a_nHAngle, a_nVAngle, JDlgCommandSearch.eTypeCommand.eSearch, ACTIVITY_REQ_SEARCH, 0);
            }
            else {
                NativeLibGmw6cmsa.CEStrumentiTop_Do3rdFunction_Values(l_pStruTop, a_nHAngle, a_nVAngle);
                // resetta i valori indicatori di precisione
                NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(l_pStruTop);
            }
        }
    }
    
    /**
     * Kinds 2 and 3 of the second function offer a list of search commands, and any other non-zero
     * kind runs collimation. The list order must match the index switch in onActivityResult (0
     * CAD, 1 last point, 2 from point, 3 GPS). The GPS entry appears only for a
     * GPS-and-topographic user profile; with kind 3 and no such profile, the CAD search runs
     * directly.
     */
    public void do2ndFunction()
    {
		long l_pStruTop = NativeLibGmw8flce.GetStrumentiTop();
		
		if( l_pStruTop != 0
			&& NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pStruTop)
			&& NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(l_pStruTop) != 0 )
		{	
			// il prisma c'e'?
			if( NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt2ndFunction(l_pStruTop) == 2 )
			{
				
     			GToast.makeTextErr(this, R.string.ToastMsgNo2ndNoPrisma, Toast.LENGTH_LONG).show();
			}
			else
			{
				if( NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(l_pStruTop) == 2 )    // ricerca/cad
				{
					long pUserProfile = NativeLibGmw8flce.GetUserProf();
					
					ArrayList<String> vCmdNames = new ArrayList<String>(3);
				    vCmdNames.add(getResources().getString(R.string.barcommand_searchCad));
				    vCmdNames.add(getResources().getString(R.string.barcommand_searchLastPnt));
				    vCmdNames.add(getResources().getString(R.string.barcommand_searchFromPnt));
				    
				    ArrayList<Integer> vCmdImages = new ArrayList<Integer>(3);
				    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat2);
				    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat4);
				    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat5);
				   
				    if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(pUserProfile)) {				    	
					    vCmdNames.add(getResources().getString(R.string.barcommand_searchGps));
					    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat3);				    	
				    }

			        // richiama tutti i comandi disponibili
            	    Intent rIntent = new Intent(this, JDlgSelItem.class);
            	    
            	    // Names and images go out as parallel lists in the same order, so an added
            	    // command needs both a name and an image at the same position.
            	    rIntent.putExtra("iTitleId", R.string.barcommand_searchTitle);
        			rIntent.putExtra("vNames", vCmdNames);
        			rIntent.putExtra("vImgs", vCmdImages);
        			
        			startActivityForResult(rIntent, ACTIVITY_REQ_SEL2CMD);

				}
				else if( NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(l_pStruTop) == 3 ) // ricerca/cad/gps
				{
					long pUserProfile = NativeLibGmw8flce.GetUserProf();
					if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(pUserProfile)) {
						
						ArrayList<String> vCmdNames = new ArrayList<String>(4);
					    vCmdNames.add(getResources().getString(R.string.barcommand_searchCad));
					    vCmdNames.add(getResources().getString(R.string.barcommand_searchLastPnt));
					    vCmdNames.add(getResources().getString(R.string.barcommand_searchFromPnt));
				    	vCmdNames.add(getResources().getString(R.string.barcommand_searchGps));
					    
					    ArrayList<Integer> vCmdImages = new ArrayList<Integer>(4);
					    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat2);
					    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat4);
					    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat5);
					    vCmdImages.add(R.drawable.lbs_topo2ndcmdstat3);					    
					    
				        // richiama tutti i comandi disponibili
	            	    Intent rIntent = new Intent(this, JDlgSelItem.class);
	            	    
	            	    rIntent.putExtra("iTitleId", R.string.barcommand_searchTitle);
	        			rIntent.putExtra("vNames", vCmdNames);
	        			rIntent.putExtra("vImgs", vCmdImages);
	        			
	        			startActivityForResult(rIntent, ACTIVITY_REQ_SEL2CMD);					
					} else {
						// Chiama direttamente ricerca in CAD
						findInCad();
					}
					
				}
				else    // collimazione
					eseguiComandoCollima();
			}
		}
    }

    public void SetPrismOnStation() {
        long l_pProtTop = NativeLibGmw8flce.GetStrumentiTop();
        if( l_pProtTop != 0 )
        {
        	// A result of -1 means the prism wasn't set; any other value refreshes prism data and
        	// the bar.
        	int nErr = NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive(l_pProtTop);
        	if (nErr != -1) {
        		onUpdatePrismData();
        		updateMenuDatiTopo();
        	}
        }
    }
    
	/**
	 * Empty hook, run after SetPrismOnStation has changed the prism.
	 */
	public void onUpdatePrismData() {
		
	}

    public void doPrismMgrFunction() {

		long pProtocol = NativeLibGmw8flce.GetStrumentiTop();
		// The prism list opens if the station can change the prism in any one of the three ways
		// checked; otherwise the click does nothing.
		if ( pProtocol != 0 &&
		   (NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToFullChangePrism(pProtocol) ||
			NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrN(pProtocol) ||
			NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(pProtocol) ))
		{
			setOptionForContinuousMode(false);
			
			if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(pProtocol))
				doStopContinuousMode();
	    	
	        Intent rDlgListPrisms = new Intent(this, JDlgListPrisms.class);
	        startActivityForResult(rDlgListPrisms, ACTIVITY_REQ_PRISMLIST);
		}

    }
    
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Check which request we're responding to
    	
    	if( requestCode ==  ACTIVITY_REQ_PRISMLIST ) {
    		// The bar is refreshed first so the new prism shows, then polling resumes and the
    		// subclass can update the prism height.
    		updateMenuDatiTopo();
    		doReStartContinuousMode();
			setOptionForContinuousMode(true);
			updatePrismHeight();
        }
        
        else if( requestCode ==  ACTIVITY_REQ_SETBOLLA ) {
    		doReStartContinuousMode();
			setOptionForContinuousMode(true);
        }	        
        
        else if( requestCode ==  ACTIVITY_REQ_SETTINGS ) {
        	if(resultCode == RESULT_OK)
	        {
	        	long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
	        	// Sends the confirmed settings to the station; a false return shows the error
	        	// toast, but polling resumes anyway.
	        	if( !NativeLibGmw6cmsa.CEStrumentiTop_SendUpdateConfigurationParam(l_pStrumTop) )
	            	GToast.makeTextErr(this, getResources().getString(R.string.ToastMsgErrMotOpz), Toast.LENGTH_LONG).show();
	        }
			doReStartContinuousMode();
			setOptionForContinuousMode(true);
        }
        
        else if( requestCode ==  ACTIVITY_REQ_SEARCH ) {
            long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
            // After a search or collimation dialog the precision indicators are reset, as the
            // direct paths in do3rdFunction and eseguiComandoCollima do.
            NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(l_pStrumTop); 
			
            doReStartContinuousMode();
			setOptionForContinuousMode(true);
			updateMenuDatiTopo();
        }
        
        else if( requestCode == ACTIVITY_REQ_COLLIMA ) {
            long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
            NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(l_pStrumTop); 
			
            doReStartContinuousMode();
			setOptionForContinuousMode(true);
        }
        
        else if( requestCode ==  ACTIVITY_REQ_SEL2CMD ) {
            if( resultCode == RESULT_OK && data != null) {
            	// A missing index defaults to 0, the CAD search; indexes outside 0–3 do nothing.
            	int iResult = data.getIntExtra("iSelIndex", 0); 

            	switch(iResult) {
            	case 0:
            		findInCad();
            		break;
            	case 1:
            		findLastPnt();
            		break;
            	case 2:
            		findFromPnt();
            		break;
            	case 3:
            		findByGps();
            		break;
            	}
            }	        	            
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Comando 1
     */
    public void do1stFunction() {
        long l_pStruTop = NativeLibGmw8flce.GetStrumentiTop();

        if( l_pStruTop != 0
            && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pStruTop)
            && NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(l_pStruTop) != 0 )
        {
            NativeLibGmw6cmsa.CEStrumentiTop_Do1stFunction(l_pStruTop);
        }
    }

    /**
     * Comando 2 / Collimazione
     * 
     * @return     In caso di errore ritorna un valore diverso da 0 (zero)
     */
    protected int eseguiComandoCollima()
    {
        long l_pStruTop = NativeLibGmw8flce.GetStrumentiTop();
        // Starts at 1, so the dialog path returns a non-zero value even though the collimation
        // outcome arrives later through ACTIVITY_REQ_COLLIMA.
        int  l_nRetFnct = 1;
        
        if(NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(l_pStruTop))
        {
        	setOptionForContinuousMode(false);
            if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(l_pStruTop))
            	doStopContinuousMode();

        	
        	JInterfaceActivityMethod.showDlgCommandSearch(this, 1.7E200, 1.7E200, 
        			JDlgCommandSearch.eTypeCommand.eCollimate, ACTIVITY_REQ_COLLIMA, 0);
        	
        }
        else 
        {
	        l_nRetFnct = NativeLibGmw6cmsa.CEStrumentiTop_Do2ndFunction(l_pStruTop);
	        NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(l_pStruTop);
	        
	        // The success or error toast appears only when the second function is of kind 1; other
	        // kinds return the code without a message.
	        if(NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(l_pStruTop) == 1)
	        {
	            if(l_nRetFnct == 0)
	            	GToast.makeTextInfo(this, R.string.Search_LblOperation_Co_Ok, Toast.LENGTH_LONG).show();
	            else
	            	GToast.makeTextErr(this, R.string.Search_LblOperation_Error, Toast.LENGTH_LONG).show();
	        }
        }

        return l_nRetFnct;
    }

	/**
	 * Empty hooks for the four search commands offered by do2ndFunction; onActivityResult calls
	 * them by selected index.
	 */
	protected void findInCad() {	
	}
    
	protected void findByGps() {
	}

	protected void findLastPnt() {
		
	}	
	
	protected void findFromPnt() {
		
	}

    /*****************************************************************************************
    *   COMANDI TOPO (BarBarComandi non in CONTINUO)
    ******************************************************************************************/
    private void onBtnClickMisModeSector()
    {
		// Ignored unless a topographic measurement is active; otherwise it flips the mode through
		// the overridable onTypeMeasChanged and redraws the icon.
		if( m_bTopoMeasActive )
		{
			onTypeMeasChanged(!m_bIsInDistMode);
			
            // Update Bottoni menu
            updateMenuDatiTopo();
		}
    }
    
    private void onBtnClickTopoBollaCmd() {
        long l_pProtTop = NativeLibGmw8flce.GetStrumentiTop();
        if( l_pProtTop != 0 ) {
            // Polling pauses before the level dialog opens; its result, ACTIVITY_REQ_SETBOLLA,
            // resumes it.
            setOptionForContinuousMode(false);
            
            if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(l_pProtTop))
            	doStopContinuousMode();
            
            MercurioApplication l_myApp = (MercurioApplication)this.getApplication();
            l_myApp.startBollaDlgIntent(this, ACTIVITY_REQ_SETBOLLA);
        }
    }
    
    /*****************************************************************************************
    *   END COMANDI TOPO (BarBarComandi non in CONTINUO)
    ******************************************************************************************/

    @Override
	protected void showCommands() {      
	    	if(m_rCustomActionBar != null)
	        {
		        ImageButton rBtnSpeech = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnSpeech);
		        // Clicking the speech button reuses its listener, so the commands popup obeys the
		        // same m_bClickable gate.
		        rBtnSpeech.performClick();
	        }
    }

    
    private void doShowCommands(View a_rView) {
    	
    	// The popup is rebuilt on each call: the checkable activation item first, then one plain
    	// item per speech command, all added with id Menu.NONE.
    	GPopupMenu rPopupMenu = new GPopupMenu(this, a_rView);
    	
    	rPopupMenu.setOnMenuItemClickListener(MenuItemClickListener);
    	Menu rMenu = rPopupMenu.getMenu();
    	
    	MenuItem rItemActivated = rMenu.add(Menu.NONE, ITEM_SPEECH_ACTIVATED, Menu.NONE, R.string.menuspeech_activate);
    	rItemActivated.setCheckable(true);
    	boolean bSpeechActivated = isSpeechActivated();
		rItemActivated.setChecked(bSpeechActivated);

    	
    	ArrayList<String> vCommands = getSpeechCommands();
    	for (int iCommand = 0; iCommand < vCommands.size(); ++iCommand) {
    		String sCommand = vCommands.get(iCommand);
    		rMenu.add(Menu.NONE, Menu.NONE, Menu.NONE, sCommand );
    	}
    	
		rPopupMenu.show();    	
	    }
    

	public void onTypeMeasChanged(boolean a_bIsDist)
	{
        setInDistMode(a_bIsDist);
	}
	
	
	/**
	 * Chooses one of four icons from two flags: whether commands exist picks the speech or
	 * speech_no set, and activation picks the normal or disabled variant.
	 */
	private int calcSpeechImgResId(boolean a_bSpeechCommands, boolean a_bSpeechActivated)
	{
		int iResId;
		if (a_bSpeechCommands) {
			if (a_bSpeechActivated)
				iResId = R.drawable.lbs_speech;
			else
				iResId = R.drawable.lbs_speech_disabled;			
		}
		else {
			if (a_bSpeechActivated)
				iResId = R.drawable.lbs_speech_no;
			else
				iResId = R.drawable.lbs_speech_no_disabled;
		}
		return (iResId);
	}
    
	/**
	 * Cloud project status codes as returned by CCloudManager_GetCurrStatus; only the four cloud
	 * values get their own icon.
	 */
	private enum enumPrjStatus {
		eNoDoc				(0x0000),
		eDocNoCloud			(0x0001),
		eCloudUpdated		(0x0002),
		eCloudUpdatedChat	(0x0003),
		eCloudNotUpdated	(0x0004),
		eCloudNotUpdatedChat(0x0005);

		final int m_iValue;
		
		enumPrjStatus( int a_iValue)
		{
			m_iValue = a_iValue;
		}

		/**
		 * Returns eNoDoc when no constant has the given value.
		 */
		public static enumPrjStatus ValtoEnum(int val) {
		    // Linear search over all constants. An unknown code falls back to eNoDoc; for example,
		    // 9 maps to eNoDoc and so to the no-cloud icon.
		    enumPrjStatus RetVal = eNoDoc;
		    for ( enumPrjStatus tempTab : values() ) {
		        if (tempTab.m_iValue == val ) {
		        	RetVal = tempTab;
		        	break;
		        }
		    }
		    return RetVal;
		}
	};
	
	public int CalcCloudImgResId()
	{
		// Aggiorna l'icone stato progetto
		int iStatus = NativeLibGmw2dtgn.CCloudManager_GetCurrStatus();
		enumPrjStatus eStatus = enumPrjStatus.ValtoEnum(iStatus);
		int iImgResId;
		// eNoDoc, eDocNoCloud and unknown codes all end in the default no-cloud icon.
		switch(eStatus)
		{
		case eCloudUpdated:
			iImgResId = R.drawable.lbs_cloudupdated;
			break;
		case eCloudUpdatedChat:
			iImgResId = R.drawable.lbs_cloudupdatedchat;
			break;
		case eCloudNotUpdated:
			iImgResId = R.drawable.lbs_cloudnotupdated;
			break;
		case eCloudNotUpdatedChat:
			iImgResId = R.drawable.lbs_cloudnotupdatedchat;
			break;
		default:
			iImgResId = R.drawable.lbs_cloudno;
			break;    					
		}
		return (iImgResId);
		
	}
	

	
	/**
	 * Puts the prism type icon in the right-hand drawable slot. Type 0 clears every drawable, and
	 * a type outside 0–6 leaves the current icon unchanged.
	 */
	void setPrismItemImageFromType(Button a_rBtnPrisma, int a_iType)
	{
		switch (a_iType)
		{
    	case 0:		// nessun tipo
    		a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    		break;
    		
    	case 1:		// prisma
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismprisma_left, 0);
    		break;
    		
    	case 2:		// round
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismround_left, 0);
    		break;
    		
    	case 3:		// senza prisma
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismnoprisma_left, 0);
    		break;
    		
    	case 4:		// senza prisma, lunga distanza
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismnoprismalun_left, 0);
    		break;
    		
    	case 5:		// target
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismtarget_left, 0);
    		break;
    		
    	case 6:		// sfera
			a_rBtnPrisma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lcb_prismsphere_left, 0);
    		break;

    	default:
    		break;
    	}
	}

	/**
	 * Only types 1, 2, 5 and 6 get the constant suffix; every other type returns an empty string.
	 */
	static String getPrismStringConst(int a_iType, double a_dConst )
	{
		String l_sName = new String("");
		switch (a_iType)
		{
		case 1:
		case 2:
		case 5:
		case 6:
			l_sName = "  (C = " + NativeLibMercurio.stringDaDouble(a_dConst, 0, 1) +")";
		break;
		}
		return( l_sName );
	}

	
	/**
	 * Redraws the topographic bar from native station data, synchronized on the activity instance.
	 * When the battery button is visible but the station handle or the GetLibCmp handle is
	 * missing, it returns early and leaves the prism, command and mode icons as they were.
	 */
	public synchronized void updateMenuDatiTopo()
    {
    	if(m_rCustomActionBar != null) {
	        ImageButton rBtnSpeech = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnSpeech);
	        ImageButton rBtnCloud = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnCloud);
	        ImageButton rBtnBattery = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnBat);
	        

    		Button rBtnPrisma = (Button) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoPrism);
    		ImageButton rBtn3rdCmd = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoCommand);
		    ImageButton rBtnMeasMode = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnTopoMisMode);
		    
	        // icona Speech
	        boolean bSpeechCommands = hasSpeechCommands();
	        boolean bSpeechActivated = isSpeechActivated();
	        int iSpeechImgResId = calcSpeechImgResId(bSpeechCommands, bSpeechActivated);
	        rBtnSpeech.setImageResource(iSpeechImgResId);
	        
	        // icona Cloud
			boolean bCloudRegistered = NativeLibGmw2dtgn.CCloudManager_IsDevIdSet();
			
			// With no device id, the cloud button is hidden; with one, only its icon is set here.
			if (!bCloudRegistered)
				rBtnCloud.setVisibility(View.GONE);
			else {
				int iCloudImgResId = CalcCloudImgResId();
				rBtnCloud.setImageResource(iCloudImgResId);
			}
			
     	
	        
	       	long l_pProtocol = NativeLibGmw8flce.GetStrumentiTop(); 
	        long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
	        
	        	        
        	// Visibilita' della battery
    		if( rBtnBattery.getVisibility() == View.VISIBLE )
    		{
    	       	if( l_pProtocol == 0 || l_pLibCmp == 0 )
    	       	{
    	    		rBtnBattery.setImageResource(R.drawable.lbs_rbattlev0);
    	    		return;
    	       	}
    	    	else
    	    	{
	    			// Station thresholds differ from the receiver's: above 75 shows level 4, 51–75
	    			// level 3, 26–50 level 2, 6–25 level 1 and 5 or less level 0; for example, 50%
	    			// shows level 2. If the station reports no battery level, the button is
	    			// hidden, and later refreshes then skip this block.
	    			int l_iBatteryStPerc = NativeLibGmw6cmsa.CEStrumentiTop_GetBattery(l_pProtocol);
		    		if( NativeLibGmw6cmsa.CEStrumentiTop_IsBatteryLevelAvailable(l_pProtocol) )
		    		{
		    			rBtnBattery.setVisibility(View.VISIBLE);
		    			
		    			if( l_iBatteryStPerc > 75 )
		    				rBtnBattery.setImageResource(R.drawable.lbs_rbattlev4);
		    			else if( l_iBatteryStPerc > 50 )
		    				rBtnBattery.setImageResource(R.drawable.lbs_rbattlev3);
		    			else if( l_iBatteryStPerc > 25 )
		    				rBtnBattery.setImageResource(R.drawable.lbs_rbattlev2);
		    			else if( l_iBatteryStPerc > 5 )
		    				rBtnBattery.setImageResource(R.drawable.lbs_rbattlev1);
		    			else if( l_iBatteryStPerc <= 5 )
		    				rBtnBattery.setImageResource(R.drawable.lbs_rbattlev0);
		    		}
		    		else
		    		{
		    			rBtnBattery.setImageDrawable(null);
		    			rBtnBattery.setVisibility(View.GONE);
		    		}
    	    	}
    		}
    		
            // Aggiorna l'indicazione del prisma corrente
    		int l_nIndexCurr = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum();
            if (l_nIndexCurr != -1) // se vale -1 (nessun prisma), non aggiornare il bottone
            {
	        	long l_pPrismCurr = NativeLibGmw6cmsa.PrismArchive_GetPrismAt(l_nIndexCurr); 
	        	if( l_pPrismCurr != 0 ) {
	        		double dConstCurr = NativeLibGmw6cmsa.PrismArchive_GetPrismConst(l_pPrismCurr);
	        		int l_iTypeCurr = NativeLibGmw6cmsa.PrismArchive_GetPrismType(l_pPrismCurr);
	        		boolean l_bDec = true;
	        		// Constants of magnitude 10 or more pass 0 as the last stringDaDouble argument
	        		// instead of 1: 9.5 passes 1, while 12 and -15 pass 0. With topographic model
	        		// 11001, the button shows the fixed manual text instead of the constant.
	        		if( dConstCurr >= 10.0 || dConstCurr <= -10.0 )
	        			l_bDec = false;

	        		long pUserProf = NativeLibGmw8flce.GetUserProf();
	        		boolean bManual = (NativeLibGmw2scom.UserProfile_GetTopogModel(pUserProf) == 11001);
	        		String sLabel = (bManual) ? getResources().getString(R.string.actionbar_manual) : NativeLibMercurio.stringDaDouble(dConstCurr, 0, l_bDec ? 1 : 0);
	        		
	        		rBtnPrisma.setText(sLabel);
	        		
	        		setPrismItemImageFromType(rBtnPrisma, l_iTypeCurr);
	        	}
            }
            else
            {
                Log.d("Mercurio", "PrismOffset");
            }
    			
	        // Runs only while the command button is visible. Once it is hidden because the station
	        // has no third function, later refreshes skip it.
	        if( rBtn3rdCmd.getVisibility() == View.VISIBLE )
	        {
		        if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pProtocol)) {
		        	int l_iStatusSt = NativeLibGmw6cmsa.CEStrumentiTop_GetStatusInfo(l_pProtocol);
		        	if( NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(l_pProtocol) == 0 ) {
		        		rBtn3rdCmd.setImageDrawable(null);
		        		rBtn3rdCmd.setVisibility(View.GONE);
	            	}
		        	else
		        	{
		        		rBtn3rdCmd.setVisibility(View.VISIBLE);
		        		// Status codes 1, 2, 3, 4 and 6 each have their own icon; 5 and any other
		        		// value show the stat0 icon.
		        		switch (l_iStatusSt)
		        		{
		        			case 1:		// ricerca in corso
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat5);
		        				break;
		        			case 2:		// stazione totale occupata
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat1);
		        				break;
		        			case 3:		// presente prisma riflettente (WhFd)
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat2);
		        				break;
		        			case 4:		// assente prisma riflettente (BlNF)
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat3);
		        				break;
		        			case 6:		// stato telecomando WhBl (RenBl)
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat4);
		        				break;
		        			default:
		    		    		rBtn3rdCmd.setImageResource(R.drawable.lbs_topo3rdcmdstat0);
		        				break;
		        		}
					}
		        }
	        }  
	        
        	
    	    // visualizza l'icona dello stato in base alla bolla
    		if( m_bStInBolla ) {
    			if( m_bIsInDistMode )
    				rBtnMeasMode.setImageResource(R.drawable.lbs_topomismodeangdist);
    			else
    				rBtnMeasMode.setImageResource(R.drawable.lbs_topomismodeang);
    		}
    		else {
    			if( m_bIsInDistMode )
    				rBtnMeasMode.setImageResource(R.drawable.lbs_topomismodeangdisterr);
    			else
    				rBtnMeasMode.setImageResource(R.drawable.lbs_topomismodeangerr);
    		}
	        
	    	
    	}
    	
    }

	
	/*****************************************************************************************
	*	 requestAGpsToolbarDataActivity
	******************************************************************************************/
	public static void requestAGpsToolbarDataActivity(Activity a_rCallingActivity, int a_nStartPage)
	{
		// Static, so any activity can open the GPS data screen with a chosen start page through
		// the application object.
		MercurioApplication l_myApp = (MercurioApplication)a_rCallingActivity.getApplication();
        l_myApp.startGpsToolbarDataActivity(a_rCallingActivity, a_nStartPage);
	}
	
	@Override
	public void onMessageReceived() {
		super.onMessageReceived();
		
    	// Only the topographic profile reacts, and only with a valid station protocol. Error type
    	// 0 with data type 1, 2, 5, 6 or 9 marks the station in level, and error type 2 marks it
    	// out of level. Error types 6, 7 and 8 only force a redraw, and anything else leaves the
    	// bar untouched.
    	if (getPrimaryProfile() == 1)
    	{	       	
    		long l_pProtocol = NativeLibGmw8flce.GetStrumentiTop();
    		if( l_pProtocol != 0 && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pProtocol)) {	        	
    			
    			boolean l_bChanged = false;
	
    			if( m_LocalDataReceived.m_nErrorType == 0 ) {
    				// lettura stato bolla
		        	switch( m_LocalDataReceived.m_nDataType ) {
			    	    case 1:
			    	    case 2:
			        	case 5:
			        	case 6:
			        	case 9:
			    	    	m_bStInBolla = true;
			    	    	l_bChanged = true;
			    	    	break;
		        	}
    			}
    			else if( m_LocalDataReceived.m_nErrorType == 2 ) {
    				// NON in bolla
    				m_bStInBolla = false;
    				l_bChanged = true;
    			}
    			else if( m_LocalDataReceived.m_nErrorType == 6 ) {
    				l_bChanged = true;
    			}
    			else if( m_LocalDataReceived.m_nErrorType == 8 ) {
    				l_bChanged = true;
    			}
    			else if( m_LocalDataReceived.m_nErrorType == 7 ) {
    				l_bChanged = true;
    			}
    			
    			if( l_bChanged )
	        	{
	        		// Cambiato lo stato della bolla.
	        		updateMenuDatiTopo();
	        	}
			}
		}
	}
	
	/*****************************************************************************************
	 *  TIMER
	 *****************************************************************************************/
	public void stopUpdateTimer()
	{
		// Cancels the current task and purges cancelled tasks from the timer; it does nothing when
		// neither has been created yet.
		if( m_pUdateTask != null ) m_pUdateTask.cancel();
		if( m_UpdateTimer != null )	m_UpdateTimer.purge();
	}

	public void startUpdateTimer(int iTime){
		// Starts only for the topographic profile and while no measurement is active. Each call
		// creates a new timer and task that first run after iTime ms and then every iTime ms,
		// which is 5000 from createActionBar.
		if ((getPrimaryProfile() == 1) && ! m_bTopoMeasActive) {
			m_UpdateTimer = new Timer();
			m_pUdateTask = new CUpdateTimer();
            m_UpdateTimer.schedule(m_pUdateTask, iTime, iTime);
		}
	}


	/**
	 * 
	 * TimerTask periodico: aggiorna batteria e stato della stazione totale
	 * e richiede l'aggiornamento della barra
	 *
	 */
	class CUpdateTimer extends TimerTask {
		public CUpdateTimer() { super(); }

		@Override
		public void run() {

			// Runs on the timer's background thread. It takes the single semaphore permit first,
			// and an interrupt while waiting skips this tick without touching the station.
			try {
				m_UpdateSemaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				return;
			}
			// provo a chiedere il dato ogni tot di tempo
			long l_pProtocol = NativeLibGmw8flce.GetStrumentiTop(); 
    		if( l_pProtocol != 0 && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(l_pProtocol)) {	        	
    			// Polls only for the topographic profile, while bar updates are enabled and the
    			// activity isn't finishing. The redraw is posted through the handler, because
    			// views must be changed on the thread that owns them.
    			if ((getPrimaryProfile() == 1) && getUpdateBarState() && !isFinishing()) {
    				NativeLibGmw6cmsa.CEStrumentiTop_UpdateBatteryAndStatusI(l_pProtocol);
    				m_Handler.sendEmptyMessage(HANDLER_MSG_UPDATE);
    			}
    		}    			
			
			// Releasing the permit lets the next tick, or a subclass waiting on the same
			// semaphore, proceed.
			m_UpdateSemaphore.release();
		}
	}
	

	/**
	 * Static nested class, so it holds no implicit reference to the activity. The target is set
	 * explicitly, and a finishing target is not redrawn.
	 */
	static class UpdateMenuDatiTopoHandler extends Handler {
		private JActivityWithStruBar m_Target;

		public UpdateMenuDatiTopoHandler() {		
			m_Target = null;
		}

		public void setTarget(JActivityWithStruBar a_Target) {
			m_Target = a_Target;
		}

		@Override
		public void handleMessage(Message  msg) {
			if( msg.what == HANDLER_MSG_UPDATE ) {
				if( m_Target != null )
					if( !m_Target.isFinishing() )
						m_Target.updateMenuDatiTopo();
			}
		}
	}
	
	/**
	 * Both callers pass false so they can adjust items before showing; the shared listener is
	 * attached here for every popup.
	 */
	private PopupMenu showPopupMenu(View a_rView, int a_iMenuResId, boolean a_bShow) {
		GPopupMenu rPopupMenu = new GPopupMenu(this, a_rView);
		rPopupMenu.setOnMenuItemClickListener(MenuItemClickListener);
	    MenuInflater rInflater = rPopupMenu.getMenuInflater();
	    rInflater.inflate(a_iMenuResId, rPopupMenu.getMenu());
	    if (a_bShow)
	    	rPopupMenu.show();
	    return (rPopupMenu);
	}

	
	
	private void showBattery(boolean a_bGps)
	{
		// The GPS case uses the cached receiver value, which is -1 until the first read; the
		// station value is read fresh from the native object.
		int iBatteryStPerc = m_nBatteriaRicOld;
		
		if (!a_bGps) {
			long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
			iBatteryStPerc = NativeLibGmw6cmsa.CEStrumentiTop_GetBattery(pStrumTop);
		}
		
		int iStringId = a_bGps ? R.string.strubar_battery_gps : R.string.strubar_battery_topo;
		
		String sBaseMsg = getResources().getString(iStringId);
		// The toast text is the resource string followed directly by the number and a percent
		// sign, for example the base text plus 82%.
		String sBatMsg = String.format(Locale.US, "%s%d%%", sBaseMsg, iBatteryStPerc);
		GToast.makeText(this, sBatMsg, Toast.LENGTH_LONG).show();
	}
	    
}
