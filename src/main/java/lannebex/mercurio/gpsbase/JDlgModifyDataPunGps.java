/*
 * Runs a four-tab editor for one item, placing each page fragment into modifydatagps_fragLayout
 * while the TabHost shows only blank placeholders. onCreate first copies four intent extras: two
 * long values, a temporary-point flag and a temporary-data code. It then builds the tabs and
 * selects either the saved tab or the first one, and onTabChanged creates the page and hands it
 * those values as arguments. Leaving a running page saves it through GpsBaseFragment save() when
 * canGoBack() allows it; otherwise the tab bar snaps back to the first tab. BACK follows the same
 * gate and, when it closes, returns the temporary-data code to the caller with RESULT_OK.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgModifyDataPunGps extends ActionBarActivity implements OnTabChangeListener {
    private TabHost tabHost;

    /**
     * Current page, cast to GpsBaseFragment in onTabChanged and onKeyDown. After a rotation it is
     * the fragment restored under the saved tab tag; otherwise it stays null until the first
     * onTabChanged.
     */
    private Fragment currentFragment = null;

    // Definisce un TAB item
    private class PunTabInfo {
        private String tabId;

        PunTabInfo(String tag, Class<?> clazz, Bundle args) {
            tabId = tag;
        }
    }

    // Map to manage information about the fragments
    private HashMap<String, PunTabInfo> tabInfos = new HashMap<String, JDlgModifyDataPunGps.PunTabInfo>();


    // Modifica ASSOLUTA in ingresso
    long    codeTmpData    = 0;
    /**
     * All four fields are set only in onCreate from intent extras and copied into each new page's
     * arguments. codeTmpData is also sent back unchanged in the BACK result.
     */
    long    cloudItem      = 0;
    long    itemData       = 0;
    /**
     * Defaults to true when the caller omits bTmpPoint, while the long fields default to 0.
     */
    boolean isTmpPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout
        setContentView(R.layout.lgb_activity_mercurio_modifydatagps_sheet);


        // Extras are read before setupTabs attaches the listener, so any onTabChanged triggered by
        // setCurrentTabByTag below already sees them.
        this.itemData    = getIntent().getLongExtra("pItemData", 0 );
        this.cloudItem   = getIntent().getLongExtra("pCloudItem", 0 );
        this.isTmpPoint  = getIntent().getBooleanExtra("bTmpPoint", true );
        this.codeTmpData = getIntent().getLongExtra("pCodeTmpData", 0 );

        // Inizializza il dialogo in TABS
        setupTabs(savedInstanceState);

        String sTabToStart = getResources().getString( R.string.ModifyData_TabPunGps );
        if (savedInstanceState != null)
        {
            // Use the current tab index instead of fixed value
            sTabToStart = savedInstanceState.getString("sTabSelected");
            // WARNING: on rotate screen mode, fragment is NOT CHANGED, so get it from list !!!!!
            this.currentFragment = getFragmentManager().findFragmentByTag(sTabToStart);
        }

        // use for start the current tab
        tabHost.setCurrentTabByTag(sTabToStart);

        // A page restored by the FragmentManager is kept. Only a fresh launch, or a saved tag with
        // no fragment behind it, builds the page here.
        if (this.currentFragment == null) {
            onTabChanged(sTabToStart);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //save the selected tab in onSaveInstanceState()
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }


    private void setupTabs(Bundle savedInstanceState) {
        // setup() must run before any addTab when the TabHost is taken from the layout.
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        this.tabHost.setup();

        String sTagTab1 = getResources().getString( R.string.ModifyData_TabPunGps );
        String sTagTab2 = getResources().getString( R.string.ModifyData_TabCoord );
        String sTagTab3 = getResources().getString( R.string.ModifyData_TabGeo );
        String sTagTab4 = getResources().getString( R.string.ModifyData_TabInfo );

        TabSpec tabSpec;
        PunTabInfo  tabInfo;

        tabSpec = tabHost.newTabSpec(sTagTab1).setIndicator(sTagTab1);
        tabInfo = new PunTabInfo(sTagTab1, PunGpsEditFragment.class, savedInstanceState );
        JDlgModifyDataPunGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab2).setIndicator(sTagTab2);
        tabInfo = new PunTabInfo(sTagTab2, PunGpsCoordPage.class, savedInstanceState );
        JDlgModifyDataPunGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab3).setIndicator(sTagTab3);
        tabInfo = new PunTabInfo(sTagTab3, PunGpsGeoPage.class, savedInstanceState );
        JDlgModifyDataPunGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab4).setIndicator(sTagTab4);
        tabInfo = new PunTabInfo(sTagTab4, PunGpsInfoPage.class, savedInstanceState );
        JDlgModifyDataPunGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        // Attach the OnTabChangeListener
        tabHost.setOnTabChangedListener(this);
    }

    /** A tabContent Factory returning an empty placeholder view */
    class PunTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public PunTabContent(Context context) {
            this.context = context;
        }

        public View createTabContent(String s) {
            View fakeView = new View(context);
            fakeView.setMinimumWidth(0);
            fakeView.setMinimumHeight(0);
            return fakeView;
        }
    }

    /**
     * Each tab gets a blank view as its content because the real page is swapped into
     * modifydatagps_fragLayout by onTabChanged.
     */
    private static void addTab(JDlgModifyDataPunGps activity, TabHost tabHost, TabSpec tabSpec, PunTabInfo tabInfo) {
        tabSpec.setContent(activity.new PunTabContent(activity));
        tabHost.addTab(tabSpec);
    }



    @Override
    public void onTabChanged(String tag) {
        boolean fIsTabNew = false;

        String sTagTab1 = getResources().getString( R.string.ModifyData_TabPunGps );
        String sTagTab2 = getResources().getString( R.string.ModifyData_TabCoord );
        String sTagTab3 = getResources().getString( R.string.ModifyData_TabGeo );
        String sTagTab4 = getResources().getString( R.string.ModifyData_TabInfo );

        if (currentFragment != null)
        {
            // While the page's paused flag is set, nothing is saved. A tap on the tab that matches
            // the page's class does nothing, and any other tab builds its own page. Example: with
            // PunGpsGeoPage paused, picking sTagTab3 leaves it in place, while picking sTagTab2
            // creates a PunGpsCoordPage.
            if (((GpsBaseFragment) this.currentFragment).paused) {
                // Same tab already shown: nothing to do
                if ( (tag.equals( sTagTab1 ) && this.currentFragment.getClass().equals(PunGpsEditFragment.class)) ||
                     (tag.equals( sTagTab2 ) && this.currentFragment.getClass().equals(PunGpsCoordPage.class)) ||
                     (tag.equals( sTagTab3 ) && this.currentFragment.getClass().equals(PunGpsGeoPage.class)) ||
                     (tag.equals( sTagTab4 ) && this.currentFragment.getClass().equals(PunGpsInfoPage.class)) )
                    fIsTabNew = false;
                else
                    fIsTabNew = true;
            } else {
                // A running page is saved and replaced only when canGoBack() is true. Otherwise
                // fIsTabNew stays false and the first tab is reselected. When another tab had been
                // picked, that reselection runs this listener again for the first tab. There the
                // same refusal reselects a tab that is already current, so the nesting stops and
                // the page stays as it is.
                if (((GpsBaseFragment) this.currentFragment).canGoBack()) {
                    ((GpsBaseFragment) this.currentFragment).save();
                    fIsTabNew = true;
                }
                else
                    // Force the tab selection to page 1
                    tabHost.setCurrentTabByTag( sTagTab1 );
            }
        }
        else
            fIsTabNew = true;

        if (fIsTabNew) {
            if (tag.equals(sTagTab1)) {
                this.currentFragment = new PunGpsEditFragment();
            }
            else if (tag.equals(sTagTab2)) {
                this.currentFragment = new PunGpsCoordPage();
            }
            else if (tag.equals(sTagTab3)) {
                this.currentFragment = new PunGpsGeoPage();
            }
            else if (tag.equals(sTagTab4)) {
                this.currentFragment = new PunGpsInfoPage();
            }

            // The flag read from the intent extra bTmpPoint is passed to the page under the key
            // bIsTmpPnt.
            Bundle args = new Bundle();
            args.putLong( "pItemData", this.itemData );
            args.putLong( "pCloudItem", this.cloudItem );
            // utilizzato per identificare il dato in temporaneo caricato
            args.putBoolean( "bIsTmpPnt", this.isTmpPoint  );
            // utilizzato per identificare il dato in temporaneo caricato
            args.putLong( "pCodeTmpData", this.codeTmpData  );
            this.currentFragment.setArguments(args);

            // Start a transaction, specify the needed type
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragTran = fm.beginTransaction();

            fragTran.disallowAddToBackStack();   // ELIMINA EFFETTO BACK

            fragTran.replace(R.id.modifydatagps_fragLayout, currentFragment, tag);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            fragTran.commit();
            // Runs the replace at once, so the new page is attached before onKeyDown or the next
            // onTabChanged casts and calls it.
            fm.executePendingTransactions();
        }
    }



    // Gestisce il BACK on cellulare, forza chiamata save
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A page whose canGoBack() refuses makes BACK return false at once, with no save, no
        // result and no finish. With no page shown, the save is skipped but the result is still
        // set and the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.currentFragment != null) {
                if (((GpsBaseFragment) this.currentFragment).canGoBack()) {
                    ((GpsBaseFragment) this.currentFragment).save();
                } else {
                    return false;
                }
            }

            // Pass the temporary data code back to the caller
            Intent returnIntent = new Intent();
            // The result carries the same code received in pCodeTmpData, or 0 if the caller sent
            // none.
            returnIntent.putExtra("pCodeTmpData", this.codeTmpData );
            setResult(Activity.RESULT_OK, returnIntent);

            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
