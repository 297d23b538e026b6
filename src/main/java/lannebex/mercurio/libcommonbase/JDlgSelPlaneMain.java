/*
 * Runs a three-tab dialog for defining a plane. A native plane object passed in the intent is
 * edited as a working copy and is written back only when the user confirms. Each tab is a fragment
 * that is shown or hidden in one layout, while the TabHost supplies only the tab strip. The points
 * tab fills slots in the working copy, either by picking a stored point or by starting a GPS or
 * station measurement, and the results arrive in onActivityResult. Confirming returns RESULT_OK
 * after validation, and the back key returns RESULT_CANCELED with the same handle.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashMap;

public class JDlgSelPlaneMain extends ActionBarActivity implements TabHost.OnTabChangeListener
{

    /************************************************************************************
     * 	 	VARIABLE
     ***********************************************************************************/
    private TabHost tabHost;
    
    /**
     * Working copy of the plane, created with the activity instance. onCreate fills it from the
     * caller's handle, the tabs edit it, and only confirmPlane copies it back.
     */
    long egnPlane = NativeLibGmw4uclc.TEgnPlane_New();
    /**
     * The fragment currently shown. onTabChanged replaces it, and confirmPlane and
     * onActivityResult cast it to the class of the active tab.
     */
    private BaseFragment currentFragment = null;
    
    /**
     * When this is 1, arePlaneDataValid accepts the plane by dtmPrj alone; for any other value it
     * asks the native library to check the points.
     */
    int planeType = 0;
    long dtmPrj = 0;

    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

    private class TabInfo {
        private String tag;
        TabInfo(String tag, Class<?> clazz, Bundle args) {
        	this.tag = tag;
        }
    }

    /************************************************************************************
     * 		ACTIVITY STANDARD METHOD
     ***********************************************************************************/
    public long getEgnPlane() 
    { 
    	return egnPlane;
    }
    
    public int getPlaneType() 
    { 
    	return planeType;
    }
    
    public long getDtmPrj()
    { 
    	return dtmPrj; 
    }
    
    public long getCalcPlaneHandle() 
    { 
    	return calcPlaneHandle;
    }
    
    public void setPlaneType(int newPlaneType) 
    {
    	planeType = newPlaneType; 
	}
	
	public void setDtmPrj( long newDtmPrj ){
		dtmPrj = newDtmPrj; 
	}
    
    /**
     * Handle received from the caller under "pCalcPlaneToPicc". It is put back in the result both
     * on confirm and on back.
     */
    long calcPlaneHandle;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lcb_activity_mercurio_seltopick_main);
        this.setupTabs(savedInstanceState);
        
        //Leggo eventuali parametri di input.
        calcPlaneHandle = getIntent().getExtras().getLong("pCalcPlaneToPicc");
        
        //gestisco il caso in cui sono stati ricevuti dei punti nel pEgn
        NativeLibGmw4uclc.TEgnPlane_CopyToTEgnPlane(egnPlane, calcPlaneHandle);
        planeType = NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(calcPlaneHandle);
        dtmPrj = NativeLibGmw4uclc.CalcPlanePicc_GetDtmPrj(calcPlaneHandle);
        
        //gestisco la linguetta selezionata.
        String tabString;
        // On a fresh start the first tab comes from the ini file, which onTabChanged updates, so
        // the dialog reopens on the last tab used. The points tab is the default.
        if (savedInstanceState == null)
        {
        	//Devo aprire sulla prima pagina deffinita nel file ini
        	tabString = NativeLibGdk1io.GetStringValueFromIni("SelPlanePick", "SelPlanePickFirstPage", this.getResources().getString(R.string.selplane_TabPnt));
        }
        else
        {
        	tabString = savedInstanceState.getString("sTabSelected");
            // On re-creation the fragment manager has already restored the fragments, so the
            // current one is found by the saved tag. String.valueOf turns a missing tag into the
            // text "null".
            currentFragment = (BaseFragment)getFragmentManager().findFragmentByTag( String.valueOf(tabString) );
        }
        
        String sp_cad = this.getResources().getString(R.string.selplane_TabCad);
        // Selecting the cad tab first moves the host off its default first tab, so the listener
        // set in setupTabs fires for it before the wanted tab is chosen.
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            tabHost.setCurrentTabByTag(sp_cad);
            if (sp_cad != tabString) tabHost.setCurrentTabByTag(tabString);
        }
        
		// Builds the page when no fragment was found under the saved tag on re-creation. On a
		// fresh start the listener calls above have normally set it already, and each of those
		// calls also writes its tag to the ini file.
		if ( currentFragment == null) onTabChanged(tabString);
    }
    
    /**
     * Only the ini-independent plane data is checked here; the tab-specific check happens in
     * confirmPlane.
     */
    boolean arePlaneDataValid() 
    {
    	if( planeType == 1 )
    	{
    		return ( dtmPrj != 0 );
    	}
    	
    	return NativeLibGmw4uclc.CalcPlanePicc_ArePntsValid( calcPlaneHandle, egnPlane );
    }
    
    public boolean confirmPlane()
    {
    	// Recupero le variabili dalle risorse.
        String sp_pnt = getResources().getString(R.string.selplane_TabPnt);
        String sp_cad = getResources().getString(R.string.selplane_TabCad);
        String sp_acc = getResources().getString(R.string.selplane_TabProp);

		boolean planeValid = false;
		// The active tab's own isValid is asked only when its fragment reports canGoBack.
		// Otherwise planeValid stays false and the method returns false without any message.
		if(currentFragment.canGoBack()){
			if(tabHost.getCurrentTabTag().equals(sp_pnt)){
				// The casts depend on the tag-to-class pairing that onTabChanged uses when it
				// creates each fragment.
				PlanePointsFragment fragment = (PlanePointsFragment)currentFragment;
				planeValid = fragment.isValid();
			} else if (tabHost.getCurrentTabTag().equals(sp_cad)){
				SelPlaneCadFragment fragment = (SelPlaneCadFragment)currentFragment;
				planeValid = fragment.isValid();
			} else if(tabHost.getCurrentTabTag().equals(sp_acc))
			{
                planeValid =  ((SelPlanePropFragment)currentFragment).isValid();
	    	}
		}
		
		if(planeValid)
		{
			// The tab accepted its input but the plane data did not pass, so an error toast is
			// shown and the dialog stays open.
			if( arePlaneDataValid() )
			{
				// Tutti i dati sono validi: faccio ritornare il risultato.
				Intent result = new Intent();
				result.putExtra("pCalcPlaneToPicc", calcPlaneHandle);
				// Writes the edited plane back into the caller's object before finishing, so the
				// caller reads the result through the same handle it passed in.
				NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane( egnPlane, calcPlaneHandle );
				NativeLibGmw4uclc.CalcPlanePicc_SetPlaneType( calcPlaneHandle, planeType );
				NativeLibGmw4uclc.CalcPlanePicc_SetDtmPrj( calcPlaneHandle, dtmPrj );
				this.setResult(Activity.RESULT_OK, result);
				this.finish();
				return true;
			}
			else
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgPlaneErrData, Toast.LENGTH_LONG).show();
				return false;
			}		
		}

		return false;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tag saved here is read twice: in onCreate to locate the restored fragment, and in
        // onRestoreInstanceState to reselect the tab.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, when the restored pages exist, so the saved tab is selected only at
        // this point.
        tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }

    /**
     * Setup TabHost
     */
    private void setupTabs(Bundle savedInstanceState) {
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup is required because this TabHost is looked up by id rather than provided by a
        // TabActivity.
        this.tabHost.setup();

        // Nomi dei tabs.
        String sp_pnt = getResources().getString(R.string.selplane_TabPnt);
        String sp_cad = getResources().getString(R.string.selplane_TabCad);
        String sp_acc = getResources().getString(R.string.selplane_TabProp);

        // Add 3 tabs programmatically.
        TabHost.TabSpec tabSpec;
        TabInfo tabInfo;

        // Each tab uses its resource string as both tag and label. onTabChanged and confirmPlane
        // compare against the same strings, and the fragments are also stored under them.
        tabSpec = this.tabHost.newTabSpec(sp_pnt);
        tabSpec.setIndicator(sp_pnt);
        tabInfo = new TabInfo(sp_pnt, PlanePointsFragment.class, savedInstanceState);
        addTab(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tag, tabInfo);
        
        tabSpec = this.tabHost.newTabSpec(sp_cad);
        tabSpec.setIndicator(sp_cad);
        tabInfo = new TabInfo(sp_cad, SelPlaneCadFragment.class, savedInstanceState);
        addTab(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tag, tabInfo);

        tabSpec = this.tabHost.newTabSpec(sp_acc);
        tabSpec.setIndicator(sp_acc);
        tabInfo = new TabInfo(sp_acc, SelPlanePropFragment.class, savedInstanceState);
        addTab(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tag, tabInfo);

        // The listener is set only after all tabs are added, so the automatic selection of the
        // first tab during addTab does not create a fragment or write to the ini file.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Add a tab
     */
    private static void addTab(JDlgSelPlaneMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));	
        tabHost.addTab(tabSpec);
    }

    /**
     * Supplies a blank view of zero minimum size for every tab. The visible content is the
     * fragment placed in R.id.seltopick_fragLayout.
     */
    class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /************************************************************************************
     * 		TabHost.OnTabChangeListener
     ***********************************************************************************/
    @Override
    public void onTabChanged(String tag) {
    	
    	// Persists the chosen tab so that the next onCreate without saved state opens on it.
    	NativeLibGdk1io.WriteStringValueInIni("SelPlanePick", "SelPlanePickFirstPage", tag);
    	
    	String sp_pnt = getResources().getString(R.string.selplane_TabPnt);
        String sp_cad = getResources().getString(R.string.selplane_TabCad);
        String sp_acc = getResources().getString(R.string.selplane_TabProp);
        
        
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tab switches are kept off the back stack, so the back key never steps through tabs;
        // onKeyDown handles it instead.
        fragmentTransaction.disallowAddToBackStack();
        
        // The previous fragment is hidden rather than removed, so its state survives until the
        // user returns to that tab.
        if (currentFragment != null)
        {
            currentFragment.isReady();
    		fragmentTransaction.hide(currentFragment);
        }
        
        // An existing fragment is reused and refreshed; a fragment is created and added under the
        // tag only the first time its tab is shown.
        currentFragment = (BaseFragment) getFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
        	if(tag.equals(sp_pnt))
        	{
          		currentFragment = new PlanePointsFragment();
        	}
        	else if(tag.equals(sp_cad))
        	{
            	currentFragment = new SelPlaneCadFragment();
        	}
        	else if(tag.equals(sp_acc))
        	{
            	currentFragment = new SelPlanePropFragment();
            }
            // Only the first display of a tab adds its fragment; later displays take the refresh
            // branch instead.
            fragmentTransaction.add(R.id.seltopick_fragLayout, currentFragment, tag);
        } else {
			currentFragment.refresh();
        }

        fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_NONE );
		fragmentTransaction.show(currentFragment);
        
        fragmentTransaction.commit();
        // commit alone is asynchronous. Running the transaction now makes the new fragment
        // attached and shown before this method returns.
        fragmentManager.executePendingTransactions();
        
        // Keeps the soft keyboard closed after every tab switch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    
	// variabile di indice punto.
	int pointIndex;

	// prendo tramite un'activity uno dei punti da utilizzare
	public void startPointPick( int pIndex )
	{
		// Mi salvo l'indice del punto cliccato.
		pointIndex = pIndex;
		
		// Request code 100 is matched in onActivityResult, which puts the picked point into slot
		// pointIndex.
		Intent selPunTree = new Intent(this, JDlgSelPunTree.class);
        this.startActivityForResult(selPunTree, 100);
	}
	
	// ripristino lo stato di selezione nella linguetta cartografica.
	public void restoreCadSelectionState()
	{
		// Both helpers do nothing when the cad tab's fragment has not been created yet.
		SelPlaneCadFragment selFragment = (SelPlaneCadFragment)getFragmentManager().findFragmentByTag(this.getResources().getString(R.string.selplane_TabCad));
		if (selFragment != null) selFragment.restoreSelectionState();
    }
	
	// riprendo la parte di gestione di selezione cartografica.
	public void resumeCadTab()
	{
		SelPlaneCadFragment selFragment = (SelPlaneCadFragment)getFragmentManager().findFragmentByTag(this.getResources().getString(R.string.selplane_TabCad));
		if (selFragment != null)selFragment.enterSelectionMode();	     
	}
    
    /**
     * Stores the target slot and starts a measurement whose point is later placed in that slot by
     * onActivityResult.
     */
    public void startMeasure( int pIndex, String newPunName )
    {
		restoreCadSelectionState();

    	// Mi salvo l'indice del punto cliccato.
		pointIndex = pIndex;

		long userProf = NativeLibGmw8flce.GetUserProf();
		// Any of the six GPS profile checks sends the measurement to the GPS path; every other
		// profile uses the current station.
		boolean isGps = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);
		// Each path first needs an active group or station. If it is missing, an error toast is
		// shown and the cad tab goes back into selection mode before returning.
		if (isGps) {
			// Controllo che sia presente almeno un Gruppo caricato
			if (NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps()) == 0) {
        		CustomToast.makeErrorToast(this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG).show();
        		resumeCadTab();
        		return;
			}

			// se non ho dato un nome imposto un incremento veloce
			if (newPunName.isEmpty())
				newPunName = GeoSearchUtils.nextUniqueName(true, false, 1);

			((BaseApplication)(getApplication())).doMeasureGps(this, newPunName);
		} else
		{
			// Controllo che sia presente almeno una Stazione.
			if (NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp() ) == 0)
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
				resumeCadTab();
				return;
			}

			((BaseApplication)(getApplication())).doMeasureTopog(this, newPunName);
		}
		
		// questa parte passerà all'avere ricevuto il risultato di acquisizione punto.
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Zero means no point was acquired, so the plane is left unchanged.
    	long punAcq = 0;

    	// Code 100 comes from the point tree picker, which returns the chosen point under
    	// "pEgnSel" only on RESULT_OK.
    	if( requestCode == 100 ) {
        		
        	if (resultCode == Activity.RESULT_OK ){
        			
        		// Avevo invocato la classe di selezione punti dall'albero.
            	punAcq = data.getLongExtra("pEgnSel", 0);
           	}
        } else if ( requestCode == 102 ) {
			//MISURA INTEGRATA
        	// verificare quale profilo è attivo GPS o Theo
        	long userProf = NativeLibGmw8flce.GetUserProf();
        	// Uses the same profile test as startMeasure to decide where the measured point was
        	// stored.
        	boolean isGps = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf)||
        		NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf) || 
        		NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf)||
        		NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf)||
        		NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf)	||
        		NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);

        	if( resultCode == Activity.RESULT_OK ){
        		if(isGps){
            		long libGps = NativeLibGmw8flce.GetLibGps();
            		punAcq = NativeLibGmw3dtgp.LibGps_GetLastPun(libGps);
        		} else {
        			long libCmp = NativeLibGmw8flce.GetLibCmp();
        			long currSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
        			// The station's newest point is the last one in its list. For example, with 5
        			// points the index is 4.
        			int indActi = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, currSta)-1;
        			punAcq = NativeLibGmw3dtlc.LibCmp_GetPunAt(libCmp, currSta, indActi);
        		}
        	}
        	
        	// For code 102 the cad tab returns to selection mode whether or not the measurement
        	// succeeded.
        	resumeCadTab();
        }
    	
    	// Stores the acquired point in the slot recorded by startPointPick or startMeasure, then
    	// refreshes the current fragment.
    	if( punAcq != 0){
			NativeLibGmw4uclc.TEgnPlane_SetPntAt(egnPlane, punAcq, pointIndex);

			PlanePointsFragment plnPntFrag = (PlanePointsFragment)currentFragment;
			plnPntFrag.refresh();
    	}
    	
    	// Native objects passed back in the extras are freed here when their handles are nonzero,
    	// whatever the request code.
    	if(data != null){
			long argAcquisPt = data.getExtras().getLong("argAcquisPt");
			if(argAcquisPt != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(argAcquisPt);
			
			long argEgn = data.getExtras().getLong("argEgn");
			if(argEgn != 0)
				NativeLibGmw2dtgn.Egn_Delete(argEgn);
    	}

    	super.onActivityResult(requestCode, resultCode, data);
    }//onActivityResult
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
        // Back leaves without copying egnPlane back, so the caller's object keeps its original
        // data and RESULT_CANCELED is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
	    	Intent result = new Intent();
			result.putExtra("pCalcPlaneToPicc", calcPlaneHandle);
			this.setResult(Activity.RESULT_CANCELED, result);
			this.finish();
			return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
}
