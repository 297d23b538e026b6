/*
 * Lets the user edit the vertices of a profile's polyline on two tabs, a point list and a CAD
 * page, and returns the profile handle to the caller. The edits go to a native working polyline
 * that is allocated when the instance is built and filled in onCreate from the profile handle
 * passed in the intent. Tab switches swap one fragment per tab in a shared container. Vertices
 * arrive through a tree pick (request 100) or a field measurement (request 102) and are written in
 * onActivityResult at row pickIndex. saveSelection validates the polyline and writes it into the
 * profile; cancel and Back delete it without touching the profile.
 */
package lannebex.mercurio.libcommonbase;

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

public class JDlgSelProfilePlaniMain extends ActionBarActivity implements TabHost.OnTabChangeListener {

	/**
	 * Holds only the tab strip; each tab's content is an empty view, and the visible page is the
	 * fragment shown by onTabChanged.
	 */
	private TabHost           tabHost;
	/**
	 * Keyed by tab name, with one entry per tab added in setupTabs.
	 */
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
	/**
	 * The page now shown, or null until onTabChanged runs or re-creation finds one by tag;
	 * saveSelection refuses to save while it is null.
	 */
	private BaseFragment  currentFragment  = null;
	
	/**
	 * List row of the vertex awaiting a picked or measured point; kept across re-creation through
	 * the saved state.
	 */
	int pickIndex;
	/**
	 * Native profile handle taken from the intent on every start and put back unchanged in every
	 * result intent.
	 */
	long profileHandle = 0;
	/**
	 * Each instance allocates its own working polyline, so a re-created activity starts from a new
	 * one refilled from the profile in onCreate. Cancel, save and Back each delete it.
	 */
	long polylineHandle = NativeLibGmw4uclc.TEgnPolyline_New();
	
	public long getPolylineHandle() {
		return polylineHandle;
	}
	
	public long getProfileHandle() {
		return profileHandle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcb_activity_mercurio_seltopick_main);
		
		
		this.setupTabs(savedInstanceState);
		// The caller must supply the "pCalcProfileToPicc" extra, because it is read from
		// getExtras() without a check.
		profileHandle = getIntent().getExtras().getLong("pCalcProfileToPicc");
		
    	// Fills the working copy from the caller's profile, so tab edits stay local until
    	// saveSelection confirms.
    	NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(polylineHandle, profileHandle);
		
		String sSelectTab = "";
		
		if (savedInstanceState == null) {
			// On first start, the tab last written to the ini by onTabChanged is used, defaulting
			// to the points tab.
			sSelectTab = NativeLibGdk1io.GetStringValueFromIni("SelProfilePick", "SelProfilePickFirstPage", getResources().getString(R.string.SelProfile_TabPnt));
		} else {
			sSelectTab = savedInstanceState.getString("sTabSelected");
			pickIndex = savedInstanceState.getInt("pickIndex");
			// Fragments are added with the tab name as their tag, so the saved tab name finds the
			// restored page.
			currentFragment = (BaseFragment)getFragmentManager().findFragmentByTag(String.valueOf(sSelectTab));
		}
	
		//se sSelectTab e' TabCad vado direttamente su TabCad 
		String tabCad = getResources().getString(R.string.SelProfile_TabCad);
		// TabHost fires onTabChanged only when the tab actually changes. Switching to CAD first
		// therefore shows the CAD page, and a request for the points tab causes a second change
		// that shows it instead.
		// On re-creation the restored pages have no views yet, so the saved tab is selected in
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			tabHost.setCurrentTabByTag(tabCad);
			if (tabCad != sSelectTab)
				tabHost.setCurrentTabByTag(sSelectTab);
		}
		// Builds the page for sSelectTab when neither switch above produced one, or when
		// re-creation found no fragment under the saved tag.
		if (currentFragment == null)
			onTabChanged(sSelectTab);
	
	}
	
	/**
	 * Compares every pair of vertices on exact X and Y equality only, with no tolerance, in O(n²).
	 * For example, (0,0),(1,0),(0,0) fails at i=0, j=2. One vertex skips both loops and still
	 * fails the final count check, so fewer than two vertices is always false.
	 */
	public boolean areVerticesDistinct() {
		int numPunti = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(polylineHandle);
		for (int i = 0; i < numPunti - 1; i++) {
			long pPt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polylineHandle, i);
			double xi = NativeLibGmw2dtgn.Egn_GetCoordX(pPt);
			double yi = NativeLibGmw2dtgn.Egn_GetCoordY(pPt);
			for (int j = i + 1; j < numPunti; j++) {
				pPt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polylineHandle, j);
				double xj = NativeLibGmw2dtgn.Egn_GetCoordX(pPt);
				double yj = NativeLibGmw2dtgn.Egn_GetCoordY(pPt);
				if (xi == xj && yi == yj)
					return false;
			}
		}
		if (numPunti < 2)
			return false;
		else
			return true;
	}
	
	/**
	 * Only the working copy is deleted; the profile keeps its points as they were.
	 */
	public void cancelSelection() {
		NativeLibGmw4uclc.TEgnPolyline_Delete(polylineHandle);
		Intent intent = new Intent();
		intent.putExtra("pCalcProfileToPicc", profileHandle);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Saving happens only when the shown page can go back and is either the points tab or an
	 * editable CAD tab. Any other case returns without a message and leaves the activity open.
	 */
	public void saveSelection() { 
	
		if (currentFragment == null) {
			CustomToast.makeErrorToast(this, R.string.ToastMsgPolylineErrData, Toast.LENGTH_LONG).show();
			return;
		}
		
		String tabPnt = getResources().getString(R.string.SelProfile_TabPnt);
		String tabCad = getResources().getString(R.string.SelProfile_TabCad);
		
		boolean punti_registrati = false;
		
		//se sono su PnK posso salvare
		//se sono su PnT e la modalità editing è attiva posso salvare
		if (currentFragment.canGoBack()) {
		
			if (tabHost.getCurrentTabTag().equals(tabPnt)) {
				((ProfilePlaniPointFragment)currentFragment).confirmPoints();
				punti_registrati = true;
			}
			else if (tabHost.getCurrentTabTag().equals(tabCad)) {
				// On the CAD tab nothing is called on the page; only its editable state decides.
				if (((SelProfilePlaniCadFragment)currentFragment).isEditable())
					punti_registrati = true;
			}
		
		}
		
		if (punti_registrati) {
			
			if (!areVerticesDistinct()) {
				// The activity stays open with the working polyline intact, so the user can
				// correct the points and save again.
				CustomToast.makeErrorToast(this, R.string.ToastMsgPolylineErrData, Toast.LENGTH_LONG).show();
				return;
			}
			
			// The profile's point vector is cleared only once the polyline has passed the check.
			NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(profileHandle);
			// The working polyline is still needed by this call and the next, so it is deleted
			// only after both.
			NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(polylineHandle, profileHandle);
			NativeLibGmw4uclc.CalcPolylinePiccBase_SetVertToPicc(profileHandle, polylineHandle);
			NativeLibGmw4uclc.TEgnPolyline_Delete(polylineHandle);
			Intent oIntent = new Intent();
			oIntent.putExtra("pCalcProfileToPicc", profileHandle);
			setResult(RESULT_OK, oIntent);
			finish();
		}
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		//Save the current tab selection.
		String tabPrecedente = tabHost.getCurrentTabTag();
		// Only the tab and pickIndex are saved; the handles are re-read from the intent in
		// onCreate.
		outState.putString("sTabSelected", tabPrecedente);
		outState.putInt("pickIndex", pickIndex);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after the fragments have been restored, and fires onTabChanged only if the saved
		// tab differs from the current one.
		tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
	}
	private void setupTabs(Bundle savedInstanceState) {
		// The layout must contain a TabHost with the id android.R.id.tabhost, and setup() must run
		// before tabs are added.
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		tabHost.setup();
		
		String tabPnt = getResources().getString(R.string.SelProfile_TabPnt);
		String tabCad = getResources().getString(R.string.SelProfile_TabCad);
		TabInfo oTabInfo;
		
		// The points tab is added first, so it is tab 0.
		oTabInfo = new TabInfo(tabPnt, ProfilePlaniPointFragment.class, savedInstanceState);
		addTab(this, tabHost, tabHost.newTabSpec(tabPnt).setIndicator(tabPnt), oTabInfo);
       	tabInfos.put(oTabInfo.tabName, oTabInfo);
		
		oTabInfo = new TabInfo(tabCad, SelProfilePlaniCadFragment.class, savedInstanceState);
		addTab(this, tabHost, tabHost.newTabSpec(tabCad).setIndicator(tabCad), oTabInfo);
       	tabInfos.put(oTabInfo.tabName, oTabInfo);
		
		// Registered only after both tabs exist, so adding the tabs does not reach onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}
	
	//coppie <nomeFragment, classeFragment.Class>
	private class TabInfo {
        private String tabName;
		TabInfo(String tag, Class<?> oClass, Bundle savedInstanceState) {

        	this.tabName = tag;
       }
    }
	
	/**
	 * Every tab gets an empty view; the page the user sees is the fragment placed in
	 * seltopick_fragLayout.
	 */
	private static void addTab(JDlgSelProfilePlaniMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {

		tabSpec.setContent(activity.new BlankTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}
 
	class BlankTabContentFactory implements TabHost.TabContentFactory {
		private final Context context;
		public BlankTabContentFactory(Context context) {
			this.context = context;
		}
		
		
		/**
		 * Returns a new empty View of zero minimum size for any tag.
		 */
		public View createTabContent(final String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	/**
	 * Each switch is written to the ini, so the dialog reopens on the last tab used.
	 */
	@Override
	public void onTabChanged(String newTab) {
		

		String tabPnt = getResources().getString(R.string.SelProfile_TabPnt);
		String tabCad = getResources().getString(R.string.SelProfile_TabCad);
		
		NativeLibGdk1io.WriteStringValueInIni("SelProfilePick", "SelProfilePickFirstPage", newTab);
		
		
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.disallowAddToBackStack();
		if (currentFragment != null) {
			// The outgoing page is told through isReady before it is hidden.
			currentFragment.isReady();
			fragmentTransaction.hide(currentFragment);
		}
	
		
		// With the tab name as tag, each tab has at most one fragment, which is refreshed on later
		// switches rather than rebuilt.
		currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(newTab);
		
		if (currentFragment == null) { 
			if (newTab.equals(tabPnt))// prima li creo
				currentFragment = new ProfilePlaniPointFragment();
			else if (newTab.equals(tabCad))
				currentFragment = new SelProfilePlaniCadFragment();
				
			fragmentTransaction.add(R.id.seltopick_fragLayout, currentFragment, newTab);
		} 
		else {
			currentFragment.refresh();
		}
	

		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		fragmentTransaction.show(currentFragment);
		fragmentTransaction.commit();
		// Applies the transaction at once, so currentFragment is attached before saveSelection or
		// onActivityResult use it.
		fragmentManager.executePendingTransactions();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * pickIndex is the list row of the vertex that receives the point chosen in the tree (request
	 * 100); vertex k sits at row 2k+1, so onActivityResult sets vertex pickIndex / 2.
	 */
	public void startTreePick(int type) {
		pickIndex = type;
		Intent oIntent = new Intent(this, JDlgSelPunTree.class);
		// Request code 100 is matched in onActivityResult, which reads the chosen point from the
		// "pEgnSel" extra.
		startActivityForResult(oIntent, 100);
	}
	
	public void applyCadSelectionLock() {
		// The CAD page is found by its tab tag; if it was never opened, nothing is done.
		SelProfilePlaniCadFragment cadFragment = (SelProfilePlaniCadFragment) getFragmentManager().findFragmentByTag(getResources().getString(R.string.SelProfile_TabCad));
		if (cadFragment != null)
			cadFragment.applySelectionLock();
	}
	
	public void suspendCadSelection() {
		SelProfilePlaniCadFragment cadFragment = (SelProfilePlaniCadFragment) getFragmentManager().findFragmentByTag(getResources().getString(R.string.SelProfile_TabCad));
		if (cadFragment != null)
			cadFragment.suspendSelection();
	}
	
	//richiesta di inserimento punto dall'esterno
	public void startMeasurement(int type, String sName) {
		// Locks CAD selection for the measurement. Both early returns below release it again, and
		// so does onActivityResult for request 102 whatever its result.
		applyCadSelectionLock();
		pickIndex = type;
		BaseApplication gmApp = (BaseApplication) getApplication();
		long pUserProfilePtr = NativeLibGmw8flce.GetUserProf();
		// Any of the six GPS profile kinds selects GPS measurement; every other profile measures
		// topographically.
		boolean bGPSProfile =  ((NativeLibGmw2scom.UserProfile_IsProfileGps(pUserProfilePtr)) ||
			    		 		(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pUserProfilePtr)) ||
			    		 		(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pUserProfilePtr)) ||
			    		 		(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pUserProfilePtr)) ||
			    		 		(NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pUserProfilePtr)) ||
			    		 		(NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pUserProfilePtr)));

		if (bGPSProfile) {
			//controllo se l'utente ha creato un gruppo di misura 
		 	if (NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps()) == 0) {
		 		CustomToast.makeErrorToast(this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG).show();
				suspendCadSelection();
				return;
		 	}
			
			if (sName.isEmpty()) {
				//cerco un nome per il punto
				sName = GeoSearchUtils.nextUniqueName(true, false, 1);
			}
			
			gmApp.doMeasureGps(this, sName);
		}
		else {
			//controllo se l'utente ha creato una sta di misura 
		 	if (NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()) == 0) {
		 		CustomToast.makeErrorToast(this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
				suspendCadSelection();
				return;
		 	}
			
			gmApp.doMeasureTopog(this, sName);
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		long pPick = 0;
		if (requestCode == 100) { //albero
			if (resultCode == RESULT_OK) {
				pPick = data.getLongExtra("pEgnSel", 0);
			}
		}
		else if (requestCode == 102) { //misura in campo
			boolean bGpsProfile = false;
			
			long pUserProfilePtr = NativeLibGmw8flce.GetUserProf();
			// Re-evaluated here, as in startMeasurement, to decide where the measured point was
			// stored.
			bGpsProfile = ((NativeLibGmw2scom.UserProfile_IsProfileGps(pUserProfilePtr)) ||
						   (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pUserProfilePtr)) ||
						   (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pUserProfilePtr)) ||
						   (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pUserProfilePtr)) ||
						   (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pUserProfilePtr)) ||
						   (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pUserProfilePtr)));
			
			if (resultCode == RESULT_OK) {
				if (bGpsProfile) {
					long pLibGps = NativeLibGmw8flce.GetLibGps();

					// On GPS, the measured point is the library's last point.
					pPick = NativeLibGmw3dtgp.LibGps_GetLastPun(pLibGps);
				}
				else {
					// get LibCmp 
					long pLibCmp = NativeLibGmw8flce.GetLibCmp();
					long pCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
					// On topographic profiles, the last point of the current station is used; a
					// size of 5 gives index 4.
					int ipunCur = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, pCurrSta)-1;
					pPick = NativeLibGmw3dtlc.LibCmp_GetPunAt(pLibCmp, pCurrSta, ipunCur);	
				}
			}
			suspendCadSelection();
		}

		// A zero handle means no point was picked or measured, so the polyline is left as it is.
		if (pPick != 0) {
			NativeLibGmw4uclc.TEgnPolyline_SetPntAt(polylineHandle, pPick, pickIndex / 2);
			// The cast requires the points page to be current when the result arrives. The row
			// pickIndex is passed on to it unchanged.
			ProfilePlaniPointFragment pointsFragment = (ProfilePlaniPointFragment) currentFragment;
			pointsFragment.updatePoint(pPick, pickIndex);
		}
		
		// Native objects the result intent carries under these keys are deleted here, whatever the
		// request code.
		if (data != null) {
			long pAcquisPt = data.getExtras().getLong("argAcquisPt");
			if (pAcquisPt != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(pAcquisPt);
			long pPuntiSuLc = data.getExtras().getLong("argEgn");
			if (pPuntiSuLc != 0)
				NativeLibGmw2dtgn.Egn_Delete(pPuntiSuLc);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		// Same effect as cancelSelection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			NativeLibGmw4uclc.TEgnPolyline_Delete(polylineHandle);
   			Intent intent = new Intent();
			intent.putExtra("pCalcProfileToPicc", profileHandle);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}						 

}
