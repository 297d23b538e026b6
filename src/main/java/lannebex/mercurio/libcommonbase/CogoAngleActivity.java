/*
 * Runs a three-page tabbed screen (points, angle results, CAD) in which the TabHost only supplies
 * empty placeholder views, and the real pages are fragments shown and hidden inside one container
 * by onTabChanged. The activity owns a native points object created in its constructor. Pages call
 * startPointPicker, startCadPicker or startPointMeasure with a slot index, which is kept in
 * pendingPointIndex. onActivityResult then writes the returned point into the native object at
 * that slot and tells the points page to reload it. Measuring goes through GPS or the current
 * station, depending on the user profile, and the CAD page selection stays locked while a
 * measurement is running. The selected tab and the pending slot survive re-creation through the
 * saved state bundle.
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

public class CogoAngleActivity extends ActionBarActivity implements TabHost.OnTabChangeListener {

    /**
     * Native points object built by TCOGOPnts_New(3); onActivityResult stores each returned point
     * into it with TCOGOPnts_SetPntAt at pendingPointIndex.
     */
    long pntsHandle;
    /**
     * Slot that the next returned point fills; each picker or measure call sets it before
     * launching, and it is saved and restored across re-creation so a result arriving after a
     * restart still lands in the right slot.
     */
    int pendingPointIndex;
    private TabHost tabHost;
    /**
     * Page now visible in the container; onTabChanged hides it before showing the next one, and
     * onActivityResult casts it to the points page.
     */
    private BaseFragment currentFragment = null;
    private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    int selectedIndex;

    public CogoAngleActivity() {
        // The native points object is created once per activity instance. getPntsHandle hands
        // out this handle, and picked points are stored into it by pendingPointIndex.
        pntsHandle = NativeLibGmw4uclc.TCOGOPnts_New(3);
    }

    /**
     * returns this class handle of COGOPnts obj
     */
    public long getPntsHandle() {
        return pntsHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_cogoangle_main);
        // setupTabs finds and fills tabHost, so it has to run before any setCurrentTabByTag call
        // below.
        setupTabs(savedInstanceState);

        String opentab;
        // A fresh start opens the SelPolyline_TabCad page; on re-creation the saved tag, pending
        // slot and the fragment the manager restored under that tag are used instead.
        if (savedInstanceState == null) {
            opentab = getResources().getString(R.string.SelPolyline_TabCad);
        } else {
            opentab = savedInstanceState.getString("sTabSelected");
            // The fallback is the field's current value, which is still 0 this early, so a bundle
            // without the key leaves slot 0.
            pendingPointIndex = savedInstanceState.getInt("pendingPointIndex", pendingPointIndex);
            // String.valueOf turns a missing (null) tag into the text "null", which matches no
            // fragment, so currentFragment stays null and the check below shows a page.
            currentFragment = (BaseFragment) getFragmentManager().findFragmentByTag(String.valueOf(opentab));
        }

        String tab = getResources().getString(R.string.selplane_TabCad);
        // The tab listener is already installed by setupTabs, so each real tab switch here runs
        // onTabChanged.
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            tabHost.setCurrentTabByTag(tab);
            if (tab != opentab) {
                tabHost.setCurrentTabByTag(opentab);
            }
        }
        // Only when no page is shown yet: onTabChanged is called directly so the opentab page is
        // created and added even if no listener call has done it.
        if (currentFragment == null)
            onTabChanged(opentab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both keys are read back in onCreate and onRestoreInstanceState; the tag is what
        // re-selects the page.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        outState.putInt("pendingPointIndex", pendingPointIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }

    /**
     * The explicit onTabChanged call runs even if the listener already fired for this switch; then
     * the points page is found by tag and refreshed a second time.
     */
    public void showPointsTab() {
        String tab = getResources().getString(R.string.selplane_TabPnt);
        tabHost.setCurrentTabByTag(tab);
        onTabChanged(tab);
    }

    /**
     * Adds the points, results and CAD tabs in that order, each with an empty placeholder view.
     * The listener is set only after all tabs exist, so the automatic selection of the first added
     * tab does not reach onTabChanged.
     */
    private void setupTabs(Bundle savedInstanceState) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        String tag_points = getResources().getString(R.string.selplane_TabPnt);
        String tag_content = getResources().getString(R.string.selplane_TabCad);
        String tag_slopePlane = getResources().getString(R.string.cogoangle_tabResults);

        TabHost.TabSpec objSpec;
        TabInfo objTab;
        TabHost tabbedPage;

        tabbedPage = tabHost;
        objSpec = tabbedPage.newTabSpec(tag_points).setIndicator(tag_points);
        objTab = new TabInfo(tag_points, CogoAnglePointsFragment.class,
                savedInstanceState);
        CogoAngleActivity.addTab(this, tabbedPage, objSpec, objTab);
        tabs.put(objTab.tag, objTab);

        tabbedPage = tabHost;
        objSpec = tabbedPage.newTabSpec(tag_slopePlane).setIndicator(
                tag_slopePlane);
        objTab = new TabInfo(tag_slopePlane, CogoAngleFragment.class,
                savedInstanceState);
        CogoAngleActivity.addTab(this, tabbedPage, objSpec, objTab);
        tabs.put(objTab.tag, objTab);

        tabbedPage = tabHost;
        objSpec = tabbedPage.newTabSpec(tag_content).setIndicator(tag_content);
        objTab = new TabInfo(tag_content, CogoAnglePageCadFragment.class,
                savedInstanceState);
        CogoAngleActivity.addTab(this, tabbedPage, objSpec, objTab);
        tabs.put(objTab.tag, objTab);

        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Every tab gets a new placeholder view from EmptyTabContentFactory; what the user sees is the
     * fragment placed in seltopick_fragLayout by onTabChanged.
     */
    private static void addTab(CogoAngleActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        // The chosen tag is written to the INI store under SelPlanePick/SelPlanePickFirstPage on
        // each tab switch.
        NativeLibGdk1io.WriteStringValueInIni("SelPlanePick",
                "SelPlanePickFirstPage", tag);
        String TABNAME_PUNTI = getResources().getString(R.string.selplane_TabPnt);
        String TABNAME_CONT = getResources().getString(R.string.selplane_TabCad);
        String TABNAME_ANGOLI = getResources().getString(R.string.cogoangle_tabResults);

        FragmentManager fm = getFragmentManager();

        // tabs are switched by hiding and showing fragments, without back stack
        FragmentTransaction ft = fm.beginTransaction().disallowAddToBackStack();

        // hides the current fragment while adding/showing the new one
        if (currentFragment != null) {
            currentFragment.isReady();
            ft.hide(currentFragment);
        }
        // Pages are looked up by their tag, so each page is created once and later switches reuse
        // it, calling refresh instead of building a new one.
        currentFragment = (BaseFragment) fm.findFragmentByTag(tag);

        if (currentFragment == null) {
            if (tag.equals(TABNAME_PUNTI)) {
                currentFragment = new CogoAnglePointsFragment();
            } else if (tag.equals(TABNAME_CONT)) {
                currentFragment = new CogoAnglePageCadFragment();
            } else if (tag.equals(TABNAME_ANGOLI)) {
                currentFragment = new CogoAngleFragment();
            }
            ft.add(R.id.seltopick_fragLayout, currentFragment, tag);
        } else {
            // we already got it, then just refresh it
            currentFragment.refresh();
        }

        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.show(currentFragment);
        ft.commit();
        // immediately execute transaction
        fm.executePendingTransactions();

        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Request code 100 opens the database point picker; onActivityResult reads the chosen point
     * from the pEgnSel extra.
     */
    public void startPointPicker(int pendingIndex) {
        pendingPointIndex = pendingIndex;
        Intent jDlgSelPt = new Intent(this, JDlgSelPunTree.class);
        startActivityForResult(jDlgSelPt, 100);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does nothing if the CAD page has not been created yet, because the lookup by tag then
     * returns null.
     */
    public void lockCadSelection() {
        CogoAnglePageCadFragment fragment = (CogoAnglePageCadFragment) getFragmentManager()
                .findFragmentByTag(
                        getResources().getString(R.string.selplane_TabCad));
        if (fragment != null)
            fragment.applySelectionLock();
    }

    /**
     * Request code 101 opens the CAD point picker; onActivityResult reads the pSelPnt extra.
     */
    public void startCadPicker(int pendingIndex) {
        pendingPointIndex = pendingIndex;
        Intent intent = new Intent(this, JDlgCOGOSelPntCAD.class);
        startActivityForResult(intent, 101);
    }

    public void releaseCadSelection() {
        CogoAnglePageCadFragment fragment = (CogoAnglePageCadFragment) getFragmentManager()
                .findFragmentByTag(
                        getResources().getString(R.string.selplane_TabCad));
        if (fragment != null)
            fragment.releaseSelectionLock();
    }

    public void startPointMeasure(int pendingIndex, String pendingName) {
        // The CAD page selection is locked before measuring; releaseCadSelection releases it when a
        // 102 result arrives. The early returns below release the lock themselves.
        lockCadSelection();
        pendingPointIndex = pendingIndex;
        boolean isCurrentProfileWithGps = false;
        long profile;
        // The GPS path is taken when the profile passes any of the six GPS profile checks; the
        // same test is repeated in onActivityResult to decide where the measured point is read
        // from.
        profile = NativeLibGmw8flce.GetUserProf();
        isCurrentProfileWithGps = NativeLibGmw2scom.UserProfile_IsProfileGps(profile)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profile)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profile)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profile)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profile)
                || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profile);

        if (isCurrentProfileWithGps) {
            long currCloudGroup;
            currCloudGroup = NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps());
            // A zero group means no current GPS group: an error toast is shown, the CAD lock is
            // released and nothing is measured.
            if (currCloudGroup == 0) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG).show();
                releaseCadSelection();
                return;
            }

            // generate a name when none was given
            String pendingName2 = pendingName.isEmpty() ? GeoSearchUtils.nextUniqueName(true,
                    false, 1) : pendingName;

            // measure the point with the GPS
            BaseApplication app = (BaseApplication) getApplication();
            app.doMeasureGps(this, pendingName2);
            return;

        } else {
            // A zero current station blocks a total-station measurement in the same way as a
            // missing GPS group.
            if (NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()) == 0) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
                releaseCadSelection();
                return;
            }

            // measure the point from the current station
            BaseApplication app = (BaseApplication) getApplication();
            // Unlike the GPS path, an empty pendingName is passed through here as it is, without
            // generating a name.
            app.doMeasureTopog(this, pendingName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pPun stays 0 for a cancelled result or an unknown request code, and then no point is
        // stored.
        long pPun = 0L;
        if (requestCode == 100) { // select a database point
            if (resultCode == RESULT_OK) {
                pPun = data.getLongExtra("pEgnSel", 0L);
            }
        } else if (requestCode == 102) { // measured point
            boolean isCurrentProfileWithGps = false;
            long profile;
            profile = NativeLibGmw8flce.GetUserProf();
            isCurrentProfileWithGps = NativeLibGmw2scom.UserProfile_IsProfileGps(profile)
                    || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profile)
                    || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profile)
                    || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profile)
                    || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profile)
                    || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profile);

            if (resultCode == RESULT_OK) {
                if (isCurrentProfileWithGps) {
                    // GPS case: the measured point is the last one recorded by the GPS library.
                    pPun = NativeLibGmw3dtgp.LibGps_GetLastPun(NativeLibGmw8flce.GetLibGps());
                } else {
                    long pCmp = NativeLibGmw8flce.GetLibCmp();
                    long iCurSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pCmp);
                    // Station case: the measured point is the last entry of the current station's
                    // point array, so for a size of 5 the index read is 4.
                    int lastPt = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pCmp, iCurSta) - 1;
                    pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(pCmp, iCurSta, lastPt);
                }
            }

            // Called for every 102 result, including a cancelled one, so the lock taken in
            // startPointMeasure is always released.
            releaseCadSelection();
        } else if (requestCode == 101) { // picking a CAD point
            if (resultCode == RESULT_OK)
                pPun = data.getLongExtra("pSelPnt", 0L);
        }

        if (pPun != 0L) {
            // The point goes into the slot chosen before the launch; the cast on the next line
            // requires the points page to be the current fragment.
            NativeLibGmw4uclc.TCOGOPnts_SetPntAt(pntsHandle, pPun, pendingPointIndex);
            ((CogoAnglePointsFragment) currentFragment).reloadPoints(pendingPointIndex);
        }

        // Native objects returned under argAcquisPt and argEgn are deleted here once the point has
        // been stored; a zero handle means there is nothing to free.
        if (data != null) {
            long acq = data.getExtras().getLong("argAcquisPt");
            if (acq != 0L)
                NativeLibGmw5ucsa.AcquisPtEx_Delete(acq);

            long egn = data.getExtras().getLong("argEgn");
            if (egn != 0L)
                NativeLibGmw2dtgn.Egn_Delete(egn);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // close the dialog, then let the CAD page clean up
            String tag = getResources().getString(R.string.selplane_TabCad);
            // The caller receives RESULT_CANCELED with an empty Intent, whichever page was open.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            CogoAnglePageCadFragment p = (CogoAnglePageCadFragment) getFragmentManager()
                    .findFragmentByTag(tag);
            if (p != null) {
                p.isReady();
            }
            // Returning true consumes Back, so super.onKeyDown does not handle the same key again
            // after finish.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // =========================================================================

    // An extremely simple TabContentFactory that simply creates dummy views to
    // fill the content of a tab.
    class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public EmptyTabContentFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // The placeholder has a minimum size of zero; the visible page comes from the fragment
            // container.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Keeps only the tag; the fragment class and the bundle passed to the constructor are not
     * stored.
     */
    private class TabInfo {
        private String tag;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
        }
    }
}
