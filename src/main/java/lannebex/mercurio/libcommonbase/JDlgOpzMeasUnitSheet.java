/*
 * Edits a native measurement-unit system across four tab pages and can write it back as the
 * current settings. The constructor creates the system and passes it to
 * CurrMeasUnitInfo_GetCurrMeasUnitSystem. Every page edits that same handle, and a tab change
 * makes the open page save into it before a fresh fragment is built for the new tab. Load default
 * and load config overwrite the handle and refresh the open page. Save and OK flush the open page
 * first, then pass the handle to CurrMeasUnitInfo_CopyFrom and MeasUnitSystem_SaveConfig. Back, Up
 * and Cancel close without either call.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

import java.util.HashMap;

/**
 * Tabbed activity that edits a native measurement-unit system. The four tabs share one content
 * area, and the fragment in it is replaced on each tab change. The native handle is created in the
 * constructor and freed in onDestroy; across a rotation the new instance takes over the old handle.
 */
public class JDlgOpzMeasUnitSheet extends BaseCommActivity implements TabHost.OnTabChangeListener
{
	//Initial resources
	private TabHost tabHost;

    private Button loadDefButton;
    private Button loadCfgButton;
    private Button saveCfgButton;

    private Button okButton;
    private Button cancelButton;

	/**
	 * The fragment now in sheet_fragLayout. It is null until the first onTabChanged, or until it
	 * is found again by tag after recreation, so every method that forwards to it checks for null.
	 */
	private MeasUnitOptionsFragment currentPage = null;
	/**
	 * Keyed by tab tag, which is the localized page title.
	 */
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

    /**
     * Native handle owned by this instance. onDestroy frees it, except during a configuration
     * change, when the next instance takes it over.
     */
    private long measUnitSystem;
	/**
	 * When true, resetUnits leaves all four unit choices alone and only resets the page's
	 * editability.
	 */
	private boolean skipUnitSetup;
	/**
	 * Changed only through setModified; this class never sets it on its own.
	 */
	private boolean modified;

    /**
     * Runs for every new instance, including the one recreated after a rotation, which is why
     * onCreate may have to discard this fresh handle.
     */
    public JDlgOpzMeasUnitSheet(){
        measUnitSystem = MeasUnitSystem_New();
        CurrMeasUnitInfo_GetCurrMeasUnitSystem (measUnitSystem);

        skipUnitSetup = false;
        modified      = false;
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // After a rotation the edits made so far live in the old instance's system, not in this copy.
        if (getLastNonConfigurationInstance() != null)
        {
            // Deleting before the handle is replaced keeps the system built by the constructor
            // from being leaked.
            MeasUnitSystem_Delete (measUnitSystem);
            // This is the Long boxed by onRetainNonConfigurationInstance.
            measUnitSystem = (Long)getLastNonConfigurationInstance();
        }
        setContentView (R.layout.lcb_activity_sheet);

        loadDefButton = (Button)findViewById(R.id.sheet_btnLoadDef);
        loadCfgButton = (Button)findViewById(R.id.sheet_btnLoadCfg);
        saveCfgButton = (Button)findViewById(R.id.sheet_btnSaveCfg);
        okButton      = (Button)findViewById(R.id.sheet_btnOk);
        cancelButton  = (Button)findViewById(R.id.sheet_btnCanc);
        loadDefButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);

        cancelButton.setText (getResources().getString(R.string.GenBtnCancel));

        // setupTabs assigns tabHost, so it must run before any tab is selected below.
        setupTabs(savedInstanceState);

        String currentTab = "";
        String pageSyst = getResources().getString (R.string.OpzMeasUnitSheet_PageSystem);
        if (savedInstanceState != null)
        {
			// The tag is the tab title that onSaveInstanceState stored.
			currentTab = savedInstanceState.getString ("sTabSelected");

			// The fragment manager has restored the fragment that onTabChanged added under this
			// same tag. The cast assumes that every page is a MeasUnitOptionsFragment.
			currentPage = (MeasUnitOptionsFragment)getFragmentManager().findFragmentByTag (currentTab);
			currentPage.activatePage();

			// The restored page stays: selecting its tab must not save it, before it has views, and
			// replace it.
			tabHost.setOnTabChangedListener (null);
			tabHost.setCurrentTabByTag (currentTab);
			tabHost.setOnTabChangedListener (this);
        }
        else
        {
			Intent intent = getIntent();
			// StartPage is a tab index, where 0 is the system page and 3 the coordinate page.
			// TabHost ignores an index outside 0..3.
			int startPage = intent.getIntExtra ("StartPage", 0);

			// Adding the first tab has already made tab 0 current. Asking for tab 0 again fires no
			// change, so currentPage stays null and the call below builds the page. For StartPage
			// 2 the listener runs here, and that call is skipped.
			tabHost.setCurrentTab (startPage);
			currentTab    = tabHost.getCurrentTabTag();
        }

        loadDefButton.setOnClickListener(loadDefListener);
        loadCfgButton.setOnClickListener(loadCfgListener);
        saveCfgButton.setOnClickListener(saveCfgListener);
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);

        // This also skips the build after a restore, where currentPage was found by tag.
        if (currentPage == null)
            onTabChanged (currentTab);
    }
	
	@Override
    protected void onSaveInstanceState (Bundle outState)
	{
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
    }

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The handle is autoboxed. Because onDestroy sees isChangingConfigurations, it does not
		// free it, and the next onCreate adopts it.
		return measUnitSystem;
	}
	
	/**
	 * Builds the four tabs, each using its localized title as both tag and indicator. The listener
	 * is attached last because adding the first tab selects it, and that must not run onTabChanged
	 * before onCreate is ready.
	 */
	private void setupTabs(Bundle savedInstanceState)
	{
    	tabHost = (TabHost)findViewById(android.R.id.tabhost); 
    	tabHost.setup();
    	
    	String pageSyst = getResources().getString (R.string.OpzMeasUnitSheet_PageSystem);
    	String pageMeas = getResources().getString (R.string.OpzMeasUnitSheet_PageMeas);
    	String pageCalc = getResources().getString (R.string.OpzMeasUnitSheet_PageCalc);
    	String pageCoord = getResources().getString (R.string.OpzMeasUnitSheet_PageCoord);
    	
        TabInfo pageSystInfo = new TabInfo (pageSyst, MeasUnitSystemFragment.class, savedInstanceState);
        addTab (this, tabHost, tabHost.newTabSpec(pageSyst).setIndicator(pageSyst), pageSystInfo);
        tabInfos.put (pageSystInfo.tabId, pageSystInfo);
    	
        TabInfo pageMeasInfo = new TabInfo (pageMeas, MeasUnitPageFragment.class, savedInstanceState);
        addTab (this, tabHost, tabHost.newTabSpec(pageMeas).setIndicator(pageMeas), pageMeasInfo);
        tabInfos.put (pageMeasInfo.tabId, pageMeasInfo);
        
        TabInfo pageCalcInfo = new TabInfo (pageCalc, PageCalcMeasUnitFragment.class, savedInstanceState);
        addTab (this, tabHost, tabHost.newTabSpec(pageCalc).setIndicator(pageCalc), pageCalcInfo);
        tabInfos.put (pageCalcInfo.tabId, pageCalcInfo);
        
        TabInfo pageCoordInfo = new TabInfo (pageCoord, PageCoordMeasUnitFragment.class, savedInstanceState);
        addTab (this, tabHost, tabHost.newTabSpec(pageCoord).setIndicator(pageCoord), pageCoordInfo);
        tabInfos.put (pageCoordInfo.tabId, pageCoordInfo);
        
        tabHost.setOnTabChangedListener (this);
    }
	
	/**
	 * Each tab gets an empty placeholder view. The visible content lives in sheet_fragLayout and
	 * is swapped by onTabChanged.
	 */
	private static void addTab(JDlgOpzMeasUnitSheet activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) 
	{
		// Attach a Tab view factory to the spec
		tabSpec.setContent (activity.new PlaceholderTabFactory (activity));
		tabHost.addTab (tabSpec);
	}
	
    /**
     * Saves the leaving page into the shared handle, builds a new fragment for the tab whose title
     * matches tabId, and replaces the shown fragment under that tag. executePendingTransactions
     * completes the replacement before returning, so the new page is attached as soon as this
     * method ends.
     */
    @Override
    public void onTabChanged (String tabId)
    {
    	// Without this save, edits on the page being left would be lost, because the new fragment
    	// reads from the handle.
    	if (currentPage != null)
    		currentPage.savePage();
    	
    	String pageSyst  = getResources().getString (R.string.OpzMeasUnitSheet_PageSystem);
    	String pageMeas  = getResources().getString (R.string.OpzMeasUnitSheet_PageMeas);
    	String pageCalc  = getResources().getString (R.string.OpzMeasUnitSheet_PageCalc);
    	String pageCoord = getResources().getString (R.string.OpzMeasUnitSheet_PageCoord);
    	
    	if (tabId.equals ("" + pageSyst))
    		currentPage = new MeasUnitSystemFragment();
    	else if (tabId.equals ("" + pageMeas))
    		currentPage = new MeasUnitPageFragment();
    	else if (tabId.equals ("" + pageCalc))
    		currentPage = new PageCalcMeasUnitFragment();
    	else if (tabId.equals ("" + pageCoord))
    		currentPage = new PageCoordMeasUnitFragment();
    	
    	
    	// Load the right fragment
    	currentPage.activatePage();
        
    	FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Tab switches add no back-stack entries, and the Back key finishes the activity in any
        // case.
        ft.disallowAddToBackStack();
	    ft.replace (R.id.sheet_fragLayout, currentPage, tabId);
	    ft.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ft.commit();
	    fragmentManager.executePendingTransactions();
    }
    
	
    /**
     * Produces zero-size views, so each tab has content without taking any space.
     */
    class PlaceholderTabFactory implements TabHost.TabContentFactory 
    {
    	private final Context context;
    	
    	public PlaceholderTabFactory(Context context)
    	{
    		this.context = context;
    	}
    	
		@Override
		public View createTabContent(String tag) 
		{
			View v = new View (context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			
			return v;
		}
	}
    
    /**
     * Back closes without saving. The edited handle is freed in onDestroy, so nothing reaches the
     * current settings or the config.
     */
    @Override
    public boolean onKeyDown (int KeyCode, KeyEvent motionEvent)
    {
    	boolean bRet = false;

        if (KeyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return bRet;
        }
        else
            bRet = super.onKeyDown (KeyCode, motionEvent);

        return bRet;
    }

    /**
     * The Up button also closes without saving.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected (item);
        }
    }
	
	@Override
	protected void onDestroy()
	{
        // Frees the native system created in the constructor, unless a rotation hands it on to the
        // new instance. The handle must not be used after this.
        if (!isChangingConfigurations())
            NativeLibGdk0lang.MeasUnitSystem_Delete (measUnitSystem);
		super.onDestroy();
	}
	
    /**
     * Keeps only the tab tag. The class and bundle arguments are not stored.
     */
    private class TabInfo {
        private String tabId;
        
        TabInfo (String tag, Class<?> c, Bundle b)
        {
        	tabId = tag;
        }
    }
	
    /**
     * For TS distance, distance, area and volume in turn, it keeps the current unit if it appears
     * among the native default options and otherwise switches to the first option. For example,
     * with area options {B, C} and current unit A, the area unit becomes B. Every option list must
     * contain at least one entry, because the fallback reads element 0.
     */
    public void resetUnits()
    {
        NativeLibGdk0lang.enumDisplayDistUnits eDistUnits;
        boolean bFound;

        // TabDist
        eDistUnits = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(MeasUnitSystem_GetTSDistUnits (measUnitSystem));

        bFound = false;
        if (!isSkipUnitSetup())
        {
            int nDefOptions = MeasUnitSystem_GetNoDefaultTSDistOptions (measUnitSystem);
            int[] nDefOptionsArray = new int[nDefOptions];

            MeasUnitSystem_GetDefaultTSDistOptions (measUnitSystem, nDefOptionsArray);

            // The loop stops at the first match because of the !bFound test.
            for (int i=0; i<nDefOptions && !bFound; i++)
                if (eDistUnits == NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(nDefOptionsArray[i]))
                    bFound = true;

            MeasUnitSystem_SetTSDistUnits (measUnitSystem, bFound ? eDistUnits.m_iValue : nDefOptionsArray[0]);

            // TabPOrz
            eDistUnits = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(MeasUnitSystem_GetDistUnits (measUnitSystem));

            bFound = false;
            nDefOptions = MeasUnitSystem_GetNoDefaultDistOptions (measUnitSystem);
            nDefOptionsArray = new int[nDefOptions];

            MeasUnitSystem_GetDefaultDistOptions (measUnitSystem, nDefOptionsArray);

            for (int i=0; i<nDefOptions && !bFound; i++)
                if (eDistUnits == NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(nDefOptionsArray[i]))
                    bFound = true;

            MeasUnitSystem_SetDistUnits (measUnitSystem, bFound ? eDistUnits.m_iValue : nDefOptionsArray[0]);

            // TabCalc
            NativeLibGdk0lang.enumDisplayAreaUnits eAreaUnit = NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(MeasUnitSystem_GetAreaUnits (measUnitSystem));

            bFound = false;
            nDefOptions = MeasUnitSystem_GetNoDefaultAreaOptions (measUnitSystem);
            nDefOptionsArray = new int[nDefOptions];

            MeasUnitSystem_GetDefaultAreaOptions (measUnitSystem, nDefOptionsArray);

            for (int i=0; i<nDefOptions && !bFound; i++)
                if (eAreaUnit == NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(nDefOptionsArray[i]))
                    bFound = true;

            MeasUnitSystem_SetAreaUnits (measUnitSystem, bFound ? eAreaUnit.m_iValue : nDefOptionsArray[0]);

            NativeLibGdk0lang.enumDisplayVolumeUnits eVolumeUnit = NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(MeasUnitSystem_GetVolumeUnits (measUnitSystem));

            bFound = false;
            nDefOptions = MeasUnitSystem_GetNoDefaultVolumeOptions (measUnitSystem);
            nDefOptionsArray = new int[nDefOptions];

            MeasUnitSystem_GetDefaultVolumeOptions (measUnitSystem, nDefOptionsArray);

            for (int i=0; i<nDefOptions && !bFound; i++)
                if (eVolumeUnit == NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(nDefOptionsArray[i]))
                    bFound = true;

            MeasUnitSystem_SetVolumeUnits (measUnitSystem, bFound ? eVolumeUnit.m_iValue : nDefOptionsArray[0]);
        }

        // Runs whether or not skipUnitSetup is set, so the open page always ends up editable.
        boolean bEditable = true;
        if (currentPage != null)
            currentPage.setEditable (bEditable);
    }

    /**
     * Called after a load succeeds, so the open page can reflect the values now in the handle.
     */
    public void reloadPage()
    {
        if (currentPage != null)
            currentPage.onRefresh();
    }

    /**
     * Does nothing before the first page exists.
     */
    public void notifyPageChanged()
    {
        if (currentPage != null)
            currentPage.onOptionsChanged();
    }

    /**
     * The handle stays owned by this activity and must not be used after onDestroy frees it.
     */
    public long getMeasUnitSystem()
    {
        return measUnitSystem;
    }

    public void setSkipUnitSetup (boolean bSkip) {skipUnitSetup = bSkip;}

    public boolean isSkipUnitSetup() {
        return skipUnitSetup;
    }

    public void setModified (boolean bMod) {modified = bMod;}

    public boolean isModified() {
        return modified;
    }

    /**
     * On failure an error toast is shown and the page is not refreshed.
     */
    ThrottledClickListener loadDefListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (!NativeLibGdk0lang.MeasUnitSystem_LoadDefault (measUnitSystem))
                CustomToast.makeErrorToast(JDlgOpzMeasUnitSheet.this, R.string.OpzMeasUnit_LoadDefFail, Toast.LENGTH_LONG).show();
            else
                reloadPage();
        }
    };

    /**
     * Works the same way as load default, but calls MeasUnitSystem_LoadConfig.
     */
    ThrottledClickListener loadCfgListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (!NativeLibGdk0lang.MeasUnitSystem_LoadConfig (measUnitSystem))
                CustomToast.makeErrorToast(JDlgOpzMeasUnitSheet.this, R.string.OpzMeasUnit_LoadCfgFail, Toast.LENGTH_LONG).show();
            else
                reloadPage();
        }
    };

    /**
     * The open page saves first so that its unsaved edits are in the handle before it is copied
     * and written. CopyFrom runs even when SaveConfig then fails.
     */
    ThrottledClickListener saveCfgListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (currentPage != null)
                currentPage.savePage();

            NativeLibGdk0lang.CurrMeasUnitInfo_CopyFrom (measUnitSystem);
            if (!NativeLibGdk0lang.MeasUnitSystem_SaveConfig (measUnitSystem))
                CustomToast.makeErrorToast(JDlgOpzMeasUnitSheet.this, R.string.OpzMeasUnit_SaveCfgFail, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Finishes even if saving failed; the failure toast is still shown.
     */
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            saveCfgListener.onThrottledClick (saveCfgButton);
            finish();
        }
    };

    /**
     * Closes without copying or saving the edits.
     */
    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            finish();
        }
    };
}
