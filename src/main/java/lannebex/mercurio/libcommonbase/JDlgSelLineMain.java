/*
 * Runs a three-tab screen where the user picks the start and end points of a line held by a native
 * pick object, whose handle arrives in the intent extra "pCalcLinePick". Each tab has only an
 * empty placeholder view. onTabChanged swaps the matching page fragment into the
 * seltopick_fragLayout container, keeps it in m_oFrgLocal, and records the tab in the ini file so
 * the next launch opens on it. Points come from the pages through setPoint1/setPoint2, or from
 * child activities: a point tree picker (requests 100 and 101) and a measurement (102).
 * settingFirstPoint tells onActivityResult which end to fill. confirmLine checks the current page
 * and both points, writes them into the pick object and returns it with RESULT_OK; back and home
 * return the same handle with RESULT_CANCELED.
 */
package lannebex.mercurio.libcommonbase;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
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

public class JDlgSelLineMain extends ActionBarActivity implements TabHost.OnTabChangeListener  {

	/**
	 * Native handles of the start point (index 0) and end point (index 1), read from the pick
	 * object in onCreate. Callers change their contents through Egn_CopyOperation; the handles
	 * themselves are assigned only in onCreate.
	 */
	long[] egnPoints = new long[2];
	/**
	 * Handle of the native pick object from the launching intent; it is passed back unchanged in
	 * every result this activity sets.
	 */
	long pickHandle  = 0;
	/**
	 * Set by startPunTreeActivity and startMeasure before the child activity starts, and read in
	 * onActivityResult to choose which end receives the returned point.
	 */
	boolean settingFirstPoint = false;
	
	public long getStartPoint() {
		return egnPoints[0];
	}

	public long getEndPoint() {
		return egnPoints[1];
	}
	
	/**
	 * Copies the given point into the start point's native object instead of replacing the handle,
	 * so getStartPoint keeps returning the same handle.
	 */
	public void setPoint1(long ptr)
	{
		NativeLibGmw2dtgn.Egn_CopyOperation(egnPoints[0], ptr);
	}
	
	public void setPoint2(long ptr)
	{
		NativeLibGmw2dtgn.Egn_CopyOperation(egnPoints[1], ptr);
	}
	//////////////////////////////////////////////////////////////////////////////////
	private TabHost tabHost;
	
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_seltopick_main);
        
		initTabs(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the launcher must supply "pCalcLinePick".
		pickHandle = extras.getLong("pCalcLinePick");
		// Indexes 0 and 1 of the pick object give the start and end handles that confirmLine later
		// writes back as the line's vertices.
		egnPoints[0] = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(pickHandle, 0);
		egnPoints[1] = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(pickHandle, 1);

		String toFirstTab;
		if(savedInstanceState == null) {
			// restore previous situation, if there is one.
			Resources res = getResources();
			// Falls back to the point tab when the ini file holds no saved page.
			toFirstTab = NativeLibGdk1io.GetStringValueFromIni("SelLinePick", "SelLinePickFirstPage", res.getString(R.string.SelLine_TabPnt));
		} else {
			toFirstTab = savedInstanceState.getString("sTabSelected");
			// The fragment manager has already re-attached the pages under their tags, so the
			// saved tab's page becomes m_oFrgLocal and the fallback below does not create a second
			// one.
			m_oFrgLocal = (BaseFragment) this.getFragmentManager().findFragmentByTag(String.valueOf(toFirstTab) );
		}

		Resources res = getResources();
		String firstTab = res.getString(R.string.SelLine_TabCad);
		// The tab listener is already registered, so moving off the first added tab calls
		// onTabChanged, which rewrites the saved page in the ini file. The page to restore is
		// therefore read above, before this switch.
		// On re-creation the restored pages have no views yet, so the saved tab is selected in
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			tabHost.setCurrentTabByTag(firstTab);
		
			if(firstTab != toFirstTab){
				tabHost.setCurrentTabByTag(toFirstTab);
			}
		}
		
		// Fallback so a page is always shown when no tab change has attached one. confirmLine
		// and onActivityResult use m_oFrgLocal without a null check.
		if(m_oFrgLocal == null)
			onTabChanged(toFirstTab);
	}
	//////////////////////////////////////////////////////////////////////////////////
	public boolean confirmLine()
	{
		// Returns true only after finishing with RESULT_OK. It returns false, leaving the activity
		// open, when the page is not ready, refuses to be left, or the points fail the checks
		// below.
		Resources res = this.getResources();
		String tabTopo = res.getString(R.string.SelLine_TabPnt);
		String tabCad = res.getString(R.string.SelLine_TabCad);
		String tabProp = res.getString(R.string.SelLine_TabProp);
		boolean pagedReady = false;
		if (m_oFrgLocal.isReady()) 
		{
			// The pick object's point vector is cleared as soon as the page is ready, before the
			// page-specific check and even if the points are later rejected.
			NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(pickHandle);
	    	if(tabHost.getCurrentTabTag().equals(tabTopo)) 
	    	{
	    		// The point page has no veto: canEdit is called and the page always counts as
	    		// ready.
	    		SelectLinePointFragment tmp = ((SelectLinePointFragment)m_oFrgLocal);
	    		tmp.canEdit();
	    		pagedReady = true;
	    	} 
	    	
	    	else if(tabHost.getCurrentTabTag().equals(tabCad))
	    	{
	    		SelLinePagecadFragment tmp = (SelLinePagecadFragment)m_oFrgLocal;
	    		if(tmp.canNavigateAway()) 
			        pagedReady = true;
		        else 
		        	pagedReady = false;
	       }
	       
	    	else if(tabHost.getCurrentTabTag().equals(tabProp))
	    	{

	    		SelLinePagePropFragment tmp = (SelLinePagePropFragment)m_oFrgLocal;
	    		if (tmp.isAcceptable()) 
	    			pagedReady = true;
	    		else
	    			pagedReady = false;
			}
		}
		
		// pagedReady stays false when isReady fails or the current tag matches none of the three
		// tabs.
		if (pagedReady) 
		{
			long ini = egnPoints[0];
			long fin = egnPoints[1];
			
			String ini_nome = NativeLibGmw2dtgn.Egn_GetNome(ini);
			double ini_x = NativeLibGmw2dtgn.Egn_GetCoordX(ini);			
			double ini_y = NativeLibGmw2dtgn.Egn_GetCoordY(ini);
			
			String fin_nome = NativeLibGmw2dtgn.Egn_GetNome(fin);
			double fin_x = NativeLibGmw2dtgn.Egn_GetCoordX(fin);			
			double fin_y = NativeLibGmw2dtgn.Egn_GetCoordY(fin);
			
			// Compares doubles exactly, so (10.0, 5.0) and (10.0, 5.0) are equal, while any
			// difference in either coordinate makes the points distinct.
			boolean areEgnEquals = (ini_x == fin_x && ini_y == fin_y);

			// Accepts only two distinct positions that both carry a non-empty name; otherwise an
			// error toast is shown and the activity stays open.
			if(! areEgnEquals && !(ini_nome.isEmpty())  &&  !(fin_nome.isEmpty())) 
			{
    			// Stores the two points as the line's vertices in the pick object before it is
    			// handed back to the caller.
    			NativeLibGmw4uclc.CalcLinePiccBase_SetVertLineToPick(pickHandle, ini, fin);
				
    			Intent returnI = new Intent();
    			returnI.putExtra("pCalcLinePick", pickHandle);

    			setResult(RESULT_OK, returnI);
    			finish();
				return true;
			}  
			
			else 
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgLineErrData, Toast.LENGTH_LONG).show();
			}
		}
			
		return false;
	}

	////////////////////////////////////////////////////////////
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// The tag is the tab's label string, which onRestoreInstanceState and onCreate use to find
		// the tab and its page again.
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());
	    super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Selecting the saved tab fires onTabChanged only if that tab is not already current; for
		// the first tab, the page found in onCreate stays shown.
		tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
	}
	////////////////////////////////////////////////////////////
	private void initTabs(Bundle savedInstanceState){
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must be called before tabs can be added to a TabHost found by id.
		tabHost.setup();
		
		Resources res = getResources();
		String tabTopo = res.getString(R.string.SelLine_TabPnt);
		String tabCad = res.getString(R.string.SelLine_TabCad);
		String tabProp = res.getString(R.string.SelLine_TabProp);
		
	    // Each tab uses its label as both tag and indicator text, so every tag comparison
	    // elsewhere is against the localized string.
	    TabHost.TabSpec tspec = tabHost.newTabSpec(tabTopo).setIndicator(tabTopo);
	    TabInfo tinfo = new TabInfo(tabTopo, SelectLinePointFragment.class, savedInstanceState);    
	    addTab(this, this.tabHost, tspec, tinfo);
	    mapTabInfo.put(tinfo.tag, tinfo);
		
	    TabHost.TabSpec tspecCad = tabHost.newTabSpec(tabCad).setIndicator(tabCad);
	    TabInfo tinfoCad = new TabInfo(tabCad, SelLinePagecadFragment.class, savedInstanceState);
	    addTab(this, this.tabHost, tspecCad, tinfoCad);
	    mapTabInfo.put(tinfoCad.tag, tinfoCad);
		
	    TabHost.TabSpec tspecProp = tabHost.newTabSpec(tabProp).setIndicator(tabProp);
	    TabInfo tinfoProp = new TabInfo(tabProp, SelLinePagePropFragment.class, savedInstanceState);
	    addTab(this, this.tabHost, tspecProp, tinfoProp);
	    mapTabInfo.put(tinfoProp.tag, tinfoProp);
	    
	    // Registered only after all three tabs are added, so adding them creates no page; the
	    // first page switch comes from onCreate.
	    tabHost.setOnTabChangedListener(this);
		
	}
	
	///////////////////////////////////////////////////////////
	// Adds a tab backed by an empty content view.
	private static void addTab(JDlgSelLineMain activity,TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo){
		
		// Every tab gets the same kind of blank view; the visible page lives in a separate
		// container managed by onTabChanged.
		tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}
	
	///////////////////////////////////////////////////////////////////////
	// Tab information.
	private class TabInfo {
		private String tag;

		TabInfo(String tag, Class<?> c, Bundle savedInstanceState) {
			this.tag = tag;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Custom empty tab content.
	class EmptyTabContentFactory implements TabHost.TabContentFactory {
		private final Context myContext;

		public EmptyTabContentFactory(Context context) {
			this.myContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// A plain view with zero minimum size that draws nothing.
			View v = new View(this.myContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		};
	}

	/////////////////////////////////////////////////////////////////////
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private BaseFragment m_oFrgLocal = null;
	
	/////////////////////////////////////////////////////////////////////
	@Override
	public void onTabChanged(String tag) { 		
		String sSavePage = tag;
		Resources res = this.getResources();
		// Every tab change, including those made from onCreate and onRestoreInstanceState, saves
		// the tag as the page to open next time.
		NativeLibGdk1io.WriteStringValueInIni("SelLinePick", "SelLinePickFirstPage",sSavePage);
		
		String tabTopo = res.getString(R.string.SelLine_TabPnt);
		String tabCad = res.getString(R.string.SelLine_TabCad);
		String tabProp = res.getString(R.string.SelLine_TabProp);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The page swap is kept off the back stack, so back leaves the activity (see onKeyDown)
		// instead of undoing tab changes.
		ft.disallowAddToBackStack();
		
		if (m_oFrgLocal != null) 
		{
			m_oFrgLocal.isReady();
			// The previous page is only hidden, not removed, so its state survives and
			// findFragmentByTag finds it on the next visit.
			ft.hide(m_oFrgLocal);			
		}
		
		// Pages are stored under their tab tag, so this finds a page created on an earlier visit
		// or restored by the system.
		m_oFrgLocal = (BaseFragment) fragmentManager.findFragmentByTag(tag);	
		
		// A missing page is created and added under the tag; an existing one is refreshed instead,
		// so it shows current data.
		if (m_oFrgLocal == null) 
		{
			//If the tab never was initiated, create it.
			if (tag.equals(tabTopo)) 
				m_oFrgLocal = new SelectLinePointFragment();
			else if(tag.equals(tabCad))
				m_oFrgLocal = new SelLinePagecadFragment();
			else if(tag.equals(tabProp))
				m_oFrgLocal = new SelLinePagePropFragment();	
			
			ft.add(R.id.seltopick_fragLayout, m_oFrgLocal, tag);
		
		} 
		
		else 			 
			m_oFrgLocal.refresh();
		
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.show(m_oFrgLocal);
		ft.commit();		
		// Runs the transaction at once, so the page is attached before callers such as confirmLine
		// or onActivityResult use m_oFrgLocal.
		fragmentManager.executePendingTransactions();		
		// Keeps the soft keyboard hidden after every page switch.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Opens the point tree picker, with request 100 for the start point and 101 for the end;
	 * onActivityResult decides the end from settingFirstPoint, not from the code.
	 */
	public void startPunTreeActivity(boolean firstPoint) 
	{
		Intent i = null;
		settingFirstPoint = firstPoint;
    	i = new Intent(this, JDlgSelPunTree.class);
    	if (firstPoint) 
    		startActivityForResult(i, 100);
    	else
    		startActivityForResult(i, 101);
	}
	
	public void lockCadSelection() 
	{	
		FragmentManager fragmentManager = getFragmentManager();
		Resources res = getResources();
		String tabCad = res.getString(R.string.SelLine_TabCad);
		// Looks the cad page up by tag rather than through m_oFrgLocal, so it works while another
		// tab is showing; it does nothing if that page was never created.
		SelLinePagecadFragment m_oSlPagecadFr = (SelLinePagecadFragment) fragmentManager.findFragmentByTag(tabCad);
		
		if (m_oSlPagecadFr != null)
			 m_oSlPagecadFr.applySelectionLock();
				
	}
	
	public void releaseCadSelection()
	{
		FragmentManager fragmentManager = getFragmentManager();
		
		Resources res = getResources();
		String tabCad = res.getString(R.string.SelLine_TabCad);
		// Same lookup and same no-op as lockCadSelection when the cad page does not exist.
		SelLinePagecadFragment m_oSlPagecadFr = (SelLinePagecadFragment) fragmentManager.findFragmentByTag(tabCad);
			
		if (m_oSlPagecadFr != null)
			m_oSlPagecadFr.releaseSelectionLock();
			
	
	}
	
	// ////////////////////////////////////////////////////////////////////////////////
	public void startMeasure(boolean firstPoint,String strPoint) 
	{
		// The cad page's selection is locked while a measure runs. It is released when result 102
		// arrives, whether or not that result is OK, or at once when the measure is refused.
		lockCadSelection();
		settingFirstPoint = firstPoint;
		long userProf = NativeLibGmw8flce.GetUserProf();
		// Any of the six GPS profile checks sends the measure to GPS; every other profile uses the
		// station-based measure.
		boolean isGpsProf = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf) || 
				            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf) ||
				            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf) ||
				            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf) ||
				            NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf) ||
				            NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);		
		
		
		if (isGpsProf) 
		{
			long libGps = NativeLibGmw8flce.GetLibGps();
			// A GPS measure needs a current group; without one the user is told and the lock taken
			// above is released.
			if (NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGps) == 0) 
			{
				Toast toast = CustomToast.makeErrorToast(this,R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG);
				toast.show();
				releaseCadSelection();
				return;
			}
			
			// An empty name is replaced by a generated unique point name; the station-based branch
			// passes the name unchanged.
			if(strPoint.isEmpty())
			   strPoint = GeoSearchUtils.nextUniqueName(true, false, 1);
			((BaseApplication)this.getApplication()).doMeasureGps(this, strPoint);
													
		} 
		
		else 
		{
			long libCmp = NativeLibGmw8flce.GetLibCmp();
			// The station-based measure needs a current station, with the same refusal and release
			// as the GPS branch.
			if (NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp) == 0) 
			{
				CustomToast.makeErrorToast(this,R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
				releaseCadSelection();
				return;
			}
			
			((BaseApplication)this.getApplication()).doMeasureTopog(this, strPoint);
			
		}

	}
	///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Stays 0 when the child failed or was cancelled, which skips the point update below.
		long egn = 0;
		if (requestCode == 102) 
		{
			// The same profile test as in startMeasure decides where the new point is read from.
			long userProf = NativeLibGmw8flce.GetUserProf();
			boolean isGpsProf = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf) || 
				                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf) || 
				                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf) || 
				                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf) || 
				                NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf) ||
			                    NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);

			if (resultCode == RESULT_OK) 
			{
				if (isGpsProf) 
				{
					long libGps = NativeLibGmw8flce.GetLibGps();
					// GPS: the last point recorded by the GPS library.
					egn = NativeLibGmw3dtgp.LibGps_GetLastPun(libGps);
				} 
				
				else 
				{
					long libCmp = NativeLibGmw8flce.GetLibCmp();
					long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
					long size = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, sta);
					// Station: the last point of the current station's list; for example, with 4
					// points it reads index 3.
					egn = NativeLibGmw3dtlc.LibCmp_GetPunAt(libCmp, sta, (int) (size - 1));
				}
			}
			
			// Released for every result of request 102, OK or not, ending the lock taken in
			// startMeasure.
			releaseCadSelection();
		} 
			
		else if (requestCode == 100 || requestCode == 101) 
		{
			if (resultCode == RESULT_OK) 
			{
				// The picker returns the chosen point handle in "pEgnSel".
				egn = data.getLongExtra("pEgnSel", 0);
			}
		} 
		   
		if (egn != 0) 
			{
				// The returned point is copied into the chosen end, and the current page, cast to
				// the point page, reloads that end.
				if (settingFirstPoint) 
				{
					NativeLibGmw2dtgn.Egn_CopyOperation(egnPoints[0], egn);
					((SelectLinePointFragment) m_oFrgLocal).loadIniPoint();
				} 
				
				else
				{
					NativeLibGmw2dtgn.Egn_CopyOperation(egnPoints[1], egn);
					((SelectLinePointFragment) m_oFrgLocal).loadFinPoint();
				}
			}
				
		
		// Native objects named by the child in "argAcquisPt" and "argEgn" are deleted only after
		// the point has been copied, for every request code.
		if(data != null)
		{
			long acPt = data.getExtras().getLong("argAcquisPt");
			if (acPt != 0) 
				NativeLibGmw5ucsa.AcquisPtEx_Delete(acPt);
			
			long egnB = data.getExtras().getLong("argEgn");
			if (egnB != 0) 
				NativeLibGmw2dtgn.Egn_Delete(egnB);
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/////////////////////////////////////////////////////////////////////////
	@Override
	protected void refreshData() {
		super.refreshData();		
	}
		
	////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with the pick handle, skipping confirmLine's checks and
		// leaving the line's vertices unwritten.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent returnI = new Intent();
			returnI.putExtra("pCalcLinePick", pickHandle);

			setResult(RESULT_CANCELED, returnI);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	

	//////////////////////////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	 {
	 		
	    	switch (item.getItemId()) 
	    	{
	        	// The action bar's home button cancels the same way as back.
	        	case android.R.id.home:
	        	{	        		
	        		
	        		Intent returnI = new Intent();
	    			returnI.putExtra("pCalcLinePick", pickHandle);

	    			setResult(RESULT_CANCELED, returnI);
	    			finish();
					return true;
	        	}
	    	}
	 		
	    	return super.onOptionsItemSelected(item);
	}
	

}
