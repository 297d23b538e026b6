/*
 * Runs a two-tab activity for picking the points of an altimetric profile: a point tab and a cad
 * tab, each backed by a fragment swapped into one shared layout while the TabHost itself shows
 * only empty views. The caller's profile calc handle arrives in the intent, and its points are
 * copied into a working polyline exposed through the getters. Tab switches, restored state and
 * activity results all go through onTabChanged and the shared currentFragment. The back key
 * returns the calc handle as cancelled.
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

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseFragment;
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

public class JDlgSelProfileAltiMain extends ActionBarActivity
        implements TabHost.OnTabChangeListener {
    private TabHost tabHost;
    /**
     * Native handle of the caller's profile calculation; it is 0 until onCreate reads it from the
     * extras.
     */
    long calcProfileHandle = 0;
    /**
     * Allocated when the instance is built, before onCreate runs, so it already exists when
     * onCreate fills it from the profile.
     */
    long profileEgnHandle = NativeLibGmw4uclc.TEgnPolyline_New();
    private BaseFragment currentFragment = null;
    private HashMap<String, JDlgSelProfileAltiMain.TabInfo> tabInfos = new HashMap<String, JDlgSelProfileAltiMain.TabInfo>();
    /**
     * Row index handed to updateRow when a point comes back in onActivityResult.
     */
    int selectedIndex;

    /**
     * Restituisce l'handle della polyline in modifica
     */
    public long getProfileEgnHandle() {
        return profileEgnHandle;
    }

    /**
     * Restituisce l'handle del calcolo profilo ricevuto
     */
    public long getCalcProfileHandle() {
        return calcProfileHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_seltopick_main);

        // setup tab
        setupTabs(savedInstanceState);

        // caricamento dati
        calcProfileHandle = this.getIntent().getExtras().getLong("pCalcProfileToPicc");
        // Must follow the read of calcProfileHandle above, because the copy reads the profile from
        // that handle into the working polyline.
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(profileEgnHandle, calcProfileHandle);

        // ripristino tab attiva e fragment associato
        String firstPage;
        // A fresh start takes the tab last written to the ini by onTabChanged, falling back to the
        // point tab.
        if (savedInstanceState == null) {
            // leggi da ini
            firstPage = NativeLibGdk1io.GetStringValueFromIni(
                    "SelProfilePick",
                    "SelProfilePickFirstPage",
                    getResources().getString(R.string.SelProfile_TabPnt));
        } else {
            // leggi da savedInstanceState
            firstPage = savedInstanceState.getString("sTabSelected");
            // After re-creation the fragment manager has already restored the fragments, so the
            // one tagged with the saved tab is reused rather than rebuilt.
            currentFragment = (BaseFragment) this.getFragmentManager().findFragmentByTag(String.valueOf(firstPage));
        }
        String selectCadTab = this.getResources().getString(R.string.SelProfile_TabCad);
        // Switching away from the point tab fires onTabChanged, which creates the cad fragment
        // first. The != is a reference comparison, as in the polyline dialog.
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            // Example: with the point tag in the ini, this switch creates the cad fragment, then
            // the switch below hides it and creates the point fragment, leaving both added and the
            // point one shown.
            tabHost.setCurrentTabByTag(selectCadTab);
            // confronto per riferimento
            if (selectCadTab != firstPage)
                tabHost.setCurrentTabByTag(firstPage);
        }
        // On a fresh start the switches above have already set currentFragment. This covers
        // re-creation when no fragment was found under the saved tag.
        if (currentFragment == null) {
            this.onTabChanged(firstPage);
        }

    }

    /**
     * Notifica il fragment cad, se presente
     */
    public void lockCadSelection() {
        SelProfileAltiCadFragment cadFragment = (SelProfileAltiCadFragment) getFragmentManager().
                findFragmentByTag(getResources().getString(R.string.SelProfile_TabCad));
        // Null until the cad fragment has been added to the fragment manager, in which case
        // nothing is locked.
        if (cadFragment != null) {
            cadFragment.lockSelection();
        }
    }

    /*
    Salva la finestra
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the current tag is saved; onCreate and onRestoreInstanceState rebuild the rest from
        // it.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate. Selecting a tag other than the current one fires onTabChanged.
        tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }

    /*
    Inizializza le tab
     */
    private void setupTabs(Bundle savedInstanceState) {
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup before any addTab call.
        tabHost.setup();

        String selectPntTab = this.getResources().getString(R.string.SelProfile_TabPnt);
        String selectCadTab = this.getResources().getString(R.string.SelProfile_TabCad);
        TabInfo tabInfo;

        // Pnt Tab
        TabHost.TabSpec tspec = tabHost.newTabSpec(selectPntTab).setIndicator(selectPntTab);
        // TabInfo keeps only the tag, which serves as the map key. The class and bundle are passed
        // in but not stored, and the fragments are built in onTabChanged.
        tabInfo = new JDlgSelProfileAltiMain.TabInfo(selectPntTab, SelProfileAltiPointFragment.class, savedInstanceState);
        JDlgSelProfileAltiMain.addTab(this, this.tabHost, tspec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        // Cad Tab
        tspec = tabHost.newTabSpec(selectCadTab).setIndicator(selectCadTab);
        tabInfo = new JDlgSelProfileAltiMain.TabInfo(selectCadTab, SelProfileAltiCadFragment.class, savedInstanceState);
        JDlgSelProfileAltiMain.addTab(this, this.tabHost, tspec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        // Registered after both tabs are added, so the automatic selection of the first tab during
        // addTab does not reach onTabChanged.
        tabHost.setOnTabChangedListener(this);
    }

    /*
    Aggiunge una nuova tab
     */
    private static void addTab(JDlgSelProfileAltiMain activity, TabHost tabHost, TabHost.TabSpec tabSpec,
                               JDlgSelProfileAltiMain.TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new DummyTabContent(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        // Salvo ultima tab in ini
        NativeLibGdk1io.WriteStringValueInIni(
                "SelProfilePick",
                "SelProfilePickFirstPage",
                tag);

        String selectPntTab = this.getResources().getString(R.string.SelProfile_TabPnt);
        String selectCadTab = this.getResources().getString(R.string.SelProfile_TabCad);

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // No back-stack entry is made, so a tab switch is not undone by back.
        ft.disallowAddToBackStack();

        // Nasconde il fragment corrente
        if (currentFragment != null) {
            // The outgoing fragment gets isReady before it is hidden. Hidden fragments stay added
            // and keep their state for the next switch.
            currentFragment.isReady();
            ft.hide(currentFragment);
        }

        //fragment da mostrare
        currentFragment = (BaseFragment) fm.findFragmentByTag(tag);
        // On the first visit to a tab, a fragment is built for the known tag and added under it,
        // so later lookups by tag find it. On later visits the existing fragment is refreshed
        // instead.
        if (currentFragment == null) {
            if (tag.equals(selectPntTab)) {
                currentFragment = new SelProfileAltiPointFragment();
            } else if (tag.equals(selectCadTab)) {
                currentFragment = new SelProfileAltiCadFragment();
            }
            ft.add(R.id.seltopick_fragLayout, currentFragment, tag);
        } else
            currentFragment.refresh();

        // Mostra il fragment
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.show(currentFragment);
        ft.commit();
        // Runs the transaction at once, so the fragment is attached when this returns and later
        // findFragmentByTag calls see it.
        fm.executePendingTransactions();
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        long punHandle = 0;

        // Request 100 returns a chosen point in pEgnSel. Request 102 is a new measurement, whose
        // point is read back from the GPS or station library rather than from the intent.
        if (requestCode == 100) { // lista punti
            if (resultCode == RESULT_OK) {
                punHandle = data.getLongExtra("pEgnSel", (long) 0);
            }
        } else if (requestCode == 102) { // acquisizione di un nuovo punto
            int profilo_acq_pnt_gps = -1;
            long profiloUtente = NativeLibGmw8flce.GetUserProf();
            // 1 when the user profile is any of the six GPS kinds, else 0. It picks which library
            // the new point is read from.
            profilo_acq_pnt_gps = ((NativeLibGmw2scom.UserProfile_IsProfileGps(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profiloUtente))) ? 1 : 0;
            if (resultCode == RESULT_OK) {
                if (profilo_acq_pnt_gps != 0) {
                    long libgps = NativeLibGmw8flce.GetLibGps();
                    punHandle = NativeLibGmw3dtgp.LibGps_GetLastPun(libgps);
                } else {
                    long libcmp = NativeLibGmw8flce.GetLibCmp();
                    long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libcmp);
                    // Takes the last point of the current station: with 5 points the index is 5 -
                    // 1 = 4.
                    punHandle = NativeLibGmw3dtlc.LibCmp_GetPunAt(libcmp, sta,
                            NativeLibGmw3dtlc.LibCmp_GetPunArSize(libcmp, sta) - 1);
                }
            }

            // Runs for request 102 whatever the result code, including a cancel.
            lockCadSelection();
        }
        // Zero means no point was chosen or measured, so no row is updated.
        if (punHandle != 0) {
            ((PolylinePointFragment) currentFragment).updateRow(punHandle, selectedIndex);
        }
        // Native handles passed back in the extras are freed here. A missing extra reads as 0, and
        // nothing is deleted for it.
        if (data != null) {
            long acquisPtsHandle = data.getExtras().getLong("argAcquisPt");
            if (acquisPtsHandle != 0) {
                NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtsHandle);
            }
            long egnHandle = data.getExtras().getLong("argEgn");
            if (egnHandle != 0) {
                NativeLibGmw2dtgn.Egn_Delete(egnHandle);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    Contenuto vuoto per le tab
     */
    class DummyTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabContent(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Empty zero-size view: what the user sees is the fragment in seltopick_fragLayout,
            // not the tab content.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /*
    Gestione dei fragment delle tab
     */
    private class TabInfo {
        private String tag;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
        }
    }

    /**
     * Intercetta il tasto <BACK> chiudendo la finestra.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog as cancelled and returns the calc handle. The working polyline is
        // not copied back on this path.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.putExtra("pCalcProfileToPicc", calcProfileHandle);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true; // event consumed
        }
        return super.onKeyDown(keyCode, event);
    }
}
