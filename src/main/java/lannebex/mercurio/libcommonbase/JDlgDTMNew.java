/*
 * Builds a new DTM in a two-tab screen: one tab is a points page and one is a CAD polyline page,
 * each a fragment created on first selection and afterwards only hidden or shown. The activity
 * creates native handles as the instance is constructed (a GPS polyline calculator, a polyline and
 * a DTM point set) and exposes them through getters. The pages call back into it to launch point,
 * point-tree, polyline and measurement activities. onActivityResult sends each request code's
 * result to the current page and releases temporary native objects. confirm and the back key both
 * delete the owned handles before finishing, and the back key also switches the project's active
 * DTM when one was added.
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
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashMap;

public class JDlgDTMNew extends ActionBarActivity implements OnTabChangeListener {

    private TabHost tabHost;

    /**
     * Row index saved by openPointTree and startMeasurement, because the launched activity does
     * not carry it; onActivityResult uses it to pick which row of the points page to replace.
     */
    int pendingIndex;
    /**
     * Read from the launching intent's "sNewDTMName" extra in onCreate and passed to the library
     * as the new DTM's name in addDtm.
     */
    String dtmName;

    /**
     * Created with the activity instance; confirm and the back key delete it, so it must not be
     * used after either of them runs.
     */
    long polylinePiccGps = NativeLibGmw5ucsa.CalcPolylinePiccGps_New();
    /**
     * Filled in onCreate by copying from polylinePiccGps, so it reflects that calculator's state
     * at creation.
     */
    long egnPolyline = NativeLibGmw4uclc.TEgnPolyline_New();

    /**
     * Point set used by calcTriangles; deleted together with polylinePiccGps in confirm and on the
     * back key.
     */
    long dtmPnts = NativeLibGmw3dtcl.TDTMPnts_New();

    /**
     * Registers the DTM in the library first, which stores the returned handle in addedDtm, then
     * triangulates it from dtmPnts.
     */
    public void rebuildDtm() {
        addDtm();
        calcTriangles();
    }

    /**
     * TabHost needs a content view for each tab, but the real page is placed in dtmnew_fragLayout
     * by fragment transactions, so each tab gets a zero-sized placeholder view.
     */
    class EmptyTabContentFactory implements TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String s) {
            View e_view = new View(this.context);
            e_view.setMinimumWidth(0);
            e_view.setMinimumHeight(0);
            return e_view;
        }
    }

    /**
     * The page now shown, set by onTabChanged or found by tag in onCreate after recreation;
     * confirm and onActivityResult cast it to the page type they expect.
     */
    private BaseFragment currentFragment = null;

    /**
     * Keyed by tab tag and filled in setupTabs.
     */
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

    /**
     * onTabChanged is called directly because TabHost notifies its listener only when the selected
     * tab actually changes. If the points tab is already current, the explicit call still hides,
     * re-shows and refreshes its page.
     */
    public void showPointsTab() {
        String tag = getResources().getString(R.string.SelPolyline_TabPnt);
        tabHost.setCurrentTabByTag(tag);
        onTabChanged(tag);
    }

    private class TabInfo {
        private String tag;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_dtmnew);
        setupTabs(savedInstanceState);
        // Requires the launching intent to carry extras; getExtras() returns null otherwise and
        // this line throws.
        this.dtmName = this.getIntent().getExtras().getString("sNewDTMName");
        // Runs on every creation, because the handles are new for each activity instance.
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(this.egnPolyline, this.polylinePiccGps);
        String tabName = "";
        if (savedInstanceState == null) {
            tabName = getResources().getString(R.string.SelPolyline_TabCad);
        }
        else {
            tabName = savedInstanceState.getString("sTabSelected");
            // The framework restores fragments under their tab tags, so the saved tag finds the
            // previous page; String.valueOf turns a missing tag into the text "null" instead of
            // passing null.
            this.currentFragment = (BaseFragment)this.getFragmentManager().findFragmentByTag(String.valueOf(tabName));
        }
        
        String titleA = getResources().getString(R.string.SelPolyline_TabCad);
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            // On a fresh start the CAD tab is selected, which fires the listener attached in
            // setupTabs and creates that page.
            this.tabHost.setCurrentTabByTag(titleA);
            if (titleA != tabName)
                this.tabHost.setCurrentTabByTag(tabName);
        }
        
        // Creates and shows a page when neither tab selection nor restoration produced a current
        // fragment.
        if (this.currentFragment == null)
            this.onTabChanged(tabName);
    }

    /**
     * When the current page reports ready, the GPS calculator's points are cleared and the shown
     * page gets its canEdit call, chosen by comparing the current tab tag. RESULT_OK is set
     * whatever isReady returns, then the owned handles are deleted and the activity finishes.
     */
    public void confirm() {
        // Needs a current fragment; onCreate ensures one exists once the activity is created.
        if (currentFragment.isReady()) {
        	String titleA = this.getResources().getString(R.string.NewDTM_TabPnt);
        	String titleB = this.getResources().getString(R.string.NewDTM_TabCad);
        	NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(polylinePiccGps);
            if (this.tabHost.getCurrentTabTag().equals(titleA)) {
                ((DtmPointPageFragment)currentFragment).canEdit();
            }
            else
                if (this.tabHost.getCurrentTabTag().equals(titleB)) {
                	((NewDtmPageCadFragment)currentFragment).canEdit();
                }
        }
        setResult(Activity.RESULT_OK, new Intent());
        NativeLibGmw5ucsa.CalcPolylinePiccGps_Delete(polylinePiccGps);
        NativeLibGmw3dtcl.TDTMPnts_Delete(dtmPnts);
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same key is read in onCreate and onRestoreInstanceState.
        outState.putString("sTabSelected", this.tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, when restored pages exist; selecting a different tab here fires
        // onTabChanged through the listener.
        this.tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }

    private static void addTabContent(JDlgDTMNew activity, TabHost tabHost, TabHost.TabSpec tabSpec,
            TabInfo info) {
        // The factory is an inner class, so the static helper needs the activity instance to build
        // it.
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    }

    /**
     * The points tab is added first and the CAD tab second. The listener is attached only after
     * both exist, so adding tabs never calls onTabChanged.
     */
    private void setupTabs(Bundle savedInstanceState) {
        this.tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Required before addTab when the TabHost does not come from a TabActivity.
        this.tabHost.setup();
        String title = this.getResources().getString(R.string.SelPolyline_TabPnt);
        TabInfo tabInfo = null;
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title).setIndicator(title);
        tabInfo = new TabInfo(title, DtmPointPageFragment.class, savedInstanceState);
        addTabContent(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tag, tabInfo);
        title = this.getResources().getString(R.string.SelPolyline_TabCad);
        tabInfo = null;
        tabSpec = tabHost.newTabSpec(title).setIndicator(title);
        tabInfo = new TabInfo(title, NewDtmPageCadFragment.class, savedInstanceState);
        JDlgDTMNew.addTabContent(this, this.tabHost, tabSpec, tabInfo);
        this.tabInfos.put(tabInfo.tag, tabInfo);
        this.tabHost.setOnTabChangedListener(this);
    }

    /**
     * Each page fragment is added with its tab tag as fragment tag, which is how onCreate and the
     * refresh methods find it later. An existing page is refreshed, and a missing one is created
     * for the points or CAD title.
     */
    @Override
    public void onTabChanged(String tabId) {
        String titleA = this.getResources().getString(R.string.SelPolyline_TabPnt);
        String titleB = this.getResources().getString(R.string.SelPolyline_TabCad);
        FragmentManager fManager = this.getFragmentManager();
        FragmentTransaction frgTransaction = fManager.beginTransaction();
        // Tab switches stay off the back stack, so the back key reaches onKeyDown instead of
        // undoing a tab switch.
        frgTransaction.disallowAddToBackStack();
        if (this.currentFragment != null) {
            this.currentFragment.isReady();
            frgTransaction.hide(this.currentFragment);
        }
        this.currentFragment = (BaseFragment)fManager.findFragmentByTag(tabId);
        if (this.currentFragment == null) {
            if (tabId.equals(titleA))
                this.currentFragment = new DtmPointPageFragment();
            else
                if (tabId.equals(titleB)) {
                    this.currentFragment = new NewDtmPageCadFragment();
                }
            frgTransaction.add(R.id.dtmnew_fragLayout, this.currentFragment, tabId);

        }
        else {
            this.currentFragment.refresh();
        }
        frgTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        frgTransaction.show(this.currentFragment);
        frgTransaction.commit();
        // Runs the transaction at once, so the new page is attached before this method returns and
        // later tag lookups find it.
        fManager.executePendingTransactions();
        // Keeps the soft keyboard hidden after every tab switch.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The chosen point comes back as "pEgnSel" under request 100 and replaces the row at
     * pendingIndex.
     */
    public void openPointTree(int index) {
        pendingIndex = index;
        Intent n_intent = new Intent(JDlgDTMNew.this, JDlgSelPunTree.class);
        this.startActivityForResult(n_intent, 100);
    }

    void addDtm() {
        // Passes the previous handle and the name; a nonzero result later tells the back key that
        // a DTM was added.
        this.addedDtm = NativeLibGmw3dtcl.LibDtm_AddDtm(NativeLibGmw8flce.GetLibDtm(), addedDtm, dtmName);
    }

    public void refreshPolylineTab() {
        NewDtmPageCadFragment cadFrag = (NewDtmPageCadFragment)getFragmentManager().findFragmentByTag(
                getResources().getString(R.string.SelPolyline_TabCad));
        if (cadFrag != null) {
            // Lets the CAD page save its state before a measurement activity takes over.
            cadFrag.saveState();
        }
    }

    public void refreshNewDtmTab() {
        NewDtmPageCadFragment cadFrag = (NewDtmPageCadFragment)getFragmentManager().findFragmentByTag(
                getResources().getString(R.string.NewDTM_TabCad));
        if (cadFrag != null) {
            // Called after a measurement result (request 102) so the CAD page reloads its state.
            cadFrag.restoreState();
        }
    }

    /**
     * Saves the CAD page state and the row index, then measures by GPS when any of the six GPS
     * profile checks matches, otherwise topographically.
     */
    public void startMeasurement(int index, String pointName) {
        this.refreshPolylineTab();
        this.pendingIndex = index;
        long userProf = NativeLibGmw8flce.GetUserProf();

        boolean isFastMode = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);

        if (isFastMode) {
            long libGps = NativeLibGmw8flce.GetLibGps();
            // GPS measuring needs a current group; without one an error toast is shown and nothing
            // is launched.
            if (NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGps) == 0) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            else {
                // Only the GPS path generates a name for an empty one; the topographic path passes
                // the name unchanged.
                if (pointName.isEmpty()) {
                    pointName = GeoSearchUtils.nextUniqueName(true, false, 1);
                }
                BaseApplication app = (BaseApplication)this.getApplication();
                app.doMeasureGps(this, pointName);
            }
        }
        else {
            long libCmp = NativeLibGmw8flce.GetLibCmp();
            // Topographic measuring needs a current station, with the same toast-and-return
            // handling as the GPS branch.
            if (NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp) == 0) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            else {
                BaseApplication app = (BaseApplication)this.getApplication();
                app.doMeasureTopog(this, pointName);
            }
        }
    }

    public void openPolylineSelection() {
        int mode = BaseCommActivity.getUserMode();
        NativeLibGmw8flce.GetCadEng();
        NativeLibGmw8flce.GetDisPtNome();
        long pCalcPolylineToPicc;

        boolean isGps = false;

        // User mode 0 chooses the GPS calculator; any other value chooses the topographic one.
        isGps = (mode == 0);
        if (isGps) {
            pCalcPolylineToPicc = NativeLibGmw5ucsa.CalcPolylinePiccGps_New();
        }
        else {
            pCalcPolylineToPicc = NativeLibGmw4uclc.CCalcPolylinePiccTop_Create();
        }
        // The new calculator starts with an empty point list before the selection activity fills
        // it.
        NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(pCalcPolylineToPicc);

        final Intent intent = new Intent(this, JDlgSelPolylineMain.class);
        // The handle travels as a long extra and comes back in the result under the same key,
        // where onActivityResult deletes it after use.
        intent.putExtra("pCalcPolylineToPicc", pCalcPolylineToPicc);
        intent.putExtra("iDTMType", 1);
        this.startActivityForResult(intent, 101);
    }

    public void openPolylineSelectionMode(boolean autA) {
        int mode = BaseCommActivity.getUserMode();
        NativeLibGmw8flce.GetCadEng();
        NativeLibGmw8flce.GetDisPtNome();
        long pCalcPolylineToPicc;

        boolean isGps = false;

        isGps = (mode == 0);
        if (isGps) {
            pCalcPolylineToPicc = NativeLibGmw5ucsa.CalcPolylinePiccGps_New();
        }
        else {
            pCalcPolylineToPicc = NativeLibGmw4uclc.CCalcPolylinePiccTop_Create();
        }
        NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(pCalcPolylineToPicc);

        final Intent intent = new Intent(this, JDlgSelPolylineMain.class);
        intent.putExtra("pCalcPolylineToPicc", pCalcPolylineToPicc);
        // For example, autA true sends iDTMType 3 with request 104, and onActivityResult then
        // passes true as the flag to addPolylineWithFlag; false sends 2 with request 103.
        intent.putExtra("iDTMType", autA ? 3 : 2);
        this.startActivityForResult(intent, autA ? 104 : 103);

    }

    public long getEgnPolyline() {
        return this.egnPolyline;
    }

    long getActiveDrawing() {
        // With useDtm false, 0 is returned instead of asking the DTM library.
        if (this.useDtm) {
            return NativeLibGmw3dtcl.GetActiveDrawing(NativeLibGmw8flce.GetLibDtm(), NativeLibGmw8flce.GetCadEng());
        }
        return 0;
    }

    public long getDtmPnts() {
        return this.dtmPnts;
    }

    /**
     * 0 means no DTM has been added yet; addDtm sets it.
     */
    long addedDtm = 0;
    long spareHandle = 0;
    /**
     * Chooses between the active project DTM and the CAD drawing in getActiveDrawing and
     * getBoundary.
     */
    boolean useDtm = false;

    public long getPolylinePiccGps() {
        return this.polylinePiccGps;
    }

    boolean getBoundary(double[] adfTrnBound) {

        // With a DTM in use, the result comes from the triangle boundary of the active project
        // DTM. Otherwise the CAD planimetric extent is written into the array and true is
        // returned.
        if (this.useDtm)
            return NativeLibGmw3dtcl.GetTriBdry(NativeLibGmw8flce.GetCadEng(),
                    NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(NativeLibGmw8flce.GetLibDtm()), adfTrnBound);
        NativeLibGcd6cden.GcadEng_GetPlanimetricExtent(NativeLibGmw8flce.GetCadEng(), adfTrnBound);

        return true;
    }

    public void openPunSelection() {
        // The selection array is owned by this activity; onActivityResult deletes it after the
        // points page has copied the selected points.
        long pPtSelezAr = NativeLibGmw4uclc.CPtSelezAr_Create();
        Intent intent = new Intent(this, JDlgSelPunMain.class);
        intent.putExtra("pPtSelezAr", pPtSelezAr);
        intent.putExtra("iType", 2);
        startActivityForResult(intent, 105);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Collects a point handle from the branches below; any nonzero value replaces the row at
        // pendingIndex in the points page.
        long pEgn = 0;
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long pPtSelezAr = data.getLongExtra("pPtSelezAr", 0);
                ((DtmPointPageFragment)currentFragment).addSelectedPoints(pPtSelezAr);
                NativeLibGmw4uclc.CPtSelezAr_Delete(pPtSelezAr);
            }
        }
        else
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    pEgn = data.getLongExtra("pEgnSel", 0);
                }
            }
            else
                if (requestCode == 102) {
                    // Takes the newest measured point: the GPS library's last point, or the
                    // current station's last point.
                    long pPun = 0;
                    long userProf = NativeLibGmw8flce.GetUserProf();
                    boolean isFastMode = NativeLibGmw2scom.UserProfile_IsProfileGps(userProf);
                    isFastMode |= NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProf);
                    isFastMode |= NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProf);
                    isFastMode |= NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProf);
                    isFastMode |= NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProf);
                    isFastMode |= NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProf);

                    if (resultCode == Activity.RESULT_OK) {
                        if (isFastMode) {
                            long libGps = NativeLibGmw8flce.GetLibGps();
                            pPun = NativeLibGmw3dtgp.LibGps_GetLastPun(libGps);
                        }
                        else {
                            long libCmp = NativeLibGmw8flce.GetLibCmp();
                            long pSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
                            long numPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, pSta);
                            // The newest point sits at index numPun - 1; for example, 5 points on
                            // the station give index 4.
                            pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(libCmp, pSta, (int) (numPun - 1));
                        }
                    }
                    // Runs for any result code, so the CAD page reloads its state even after a
                    // cancelled measurement.
                    this.refreshNewDtmTab();
                    pEgn = pPun;
                }
                else
                    if (requestCode == 101) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            long pCalcPolylineToPicc = data.getExtras().getLong("pCalcPolylineToPicc");
                            NewDtmPageCadFragment fragment = (NewDtmPageCadFragment)this.currentFragment;
                            fragment.addPolylineToDtm(pCalcPolylineToPicc);
                            // The returned calculator handle is deleted once the CAD page has
                            // taken the polyline.
                            NativeLibGmw4uclc.CalcLinePiccBase_Delete(pCalcPolylineToPicc);
                        }
                    }
                    else
                        if (requestCode == 104 || requestCode == 103) {
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                long pCalcPolylineToPicc = data.getExtras().getLong("pCalcPolylineToPicc");
                                NewDtmPageCadFragment fragment = (NewDtmPageCadFragment)this.currentFragment;
                                // Requests 103 and 104 share this branch, and the flag tells them
                                // apart.
                                fragment.addPolylineWithFlag(pCalcPolylineToPicc, requestCode == 104);
                                NativeLibGmw4uclc.CalcLinePiccBase_Delete(pCalcPolylineToPicc);
                            }
                        }
        // The point selection result carries no measured point or temporary objects to release
        if (requestCode != 105) {
            if (pEgn != 0) {
                DtmPointPageFragment fragment = (DtmPointPageFragment)this.currentFragment;
                fragment.replaceRow(pEgn, pendingIndex);
            }
            if (data != null) {
                // Any acquisition and entity objects returned in the extras are deleted here. pEgn
                // is reused for the entity handle after the row replacement above has already used
                // it.
                long pAcquisPt = data.getExtras().getLong("argAcquisPt");
                if (pAcquisPt != 0)
                    NativeLibGmw5ucsa.AcquisPtEx_Delete(pAcquisPt);
                pEgn = data.getExtras().getLong("argEgn");
                if (pEgn != 0)
                    NativeLibGmw2dtgn.Egn_Delete(pEgn);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the library DTM and the CAD engine together with the given polyline and flag.
     */
    void calcBoundary(long egnPoly, boolean flag) {
        NativeLibGmw3dtcl.LibDtm_CalcBoundary(NativeLibGmw8flce.GetLibDtm(), NativeLibGmw8flce.GetCadEng(), egnPoly,
                flag);
    }

    void calcBreaklines(long egnPoly) {
        NativeLibGmw3dtcl.LibDtm_CalcBreaklines(NativeLibGmw8flce.GetLibDtm(), NativeLibGmw8flce.GetCadEng(), egnPoly);
    }

    /**
     * Triangulates from this activity's dtmPnts, so points must be in that set before the call.
     */
    void calcTriangles() {
        NativeLibGmw3dtcl.LibDtm_CalcTriangles(NativeLibGmw8flce.GetLibDtm(), NativeLibGmw8flce.GetCadEng(),
                this.dtmPnts);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent oEvent) {
        // Back cancels the dialog. If a DTM was added, it becomes the active project DTM and the
        // one active before is removed, between creating and deleting a library sentinel. The
        // owned handles are then deleted.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Activity.RESULT_CANCELED, new Intent());
            if (this.addedDtm != 0) {
                long pDTMLib = NativeLibGmw8flce.GetLibDtm();
                long prevActiveDtm = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(pDTMLib);
                long sentinel = NativeLibGmw3dtcl.LibDtm_CreateSentinel(pDTMLib);
                NativeLibGmw3dtcl.LibDtm_SetDtmPrjActive(pDTMLib, this.addedDtm);
                NativeLibGmw3dtcl.LibDtm_RemoveDtm(pDTMLib, prevActiveDtm);
                NativeLibGmw3dtcl.LibDtm_DeleteSentinel(pDTMLib, sentinel);
            }
            NativeLibGmw5ucsa.CalcPolylinePiccGps_Delete(polylinePiccGps);
            NativeLibGmw3dtcl.TDTMPnts_Delete(dtmPnts);
            this.finish();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(iKeyCode, oEvent);
    }

}
