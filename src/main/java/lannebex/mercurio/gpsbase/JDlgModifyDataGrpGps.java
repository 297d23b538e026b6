/*
 * Runs a two-tab editor that places each page fragment into modifydatagps_fragLayout, while the
 * TabHost itself shows only blank placeholder views. onCreate builds the tabs, reads the pItemData
 * and pCloudItem values from the launching intent, and selects either the saved tab or the first
 * one. onTabChanged then creates the page and passes it both values plus bShowSingol=false. A
 * running page is saved through GpsBaseFragment save() before another page replaces it, and BACK
 * saves and closes only when the page's canGoBack() allows it. onTabChanged and onKeyDown both
 * cast currentFragment to GpsBaseFragment.
 */
package lannebex.mercurio.gpsbase;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgModifyDataGrpGps extends ActionBarActivity implements OnTabChangeListener {
    private TabHost tabHost;

    /**
     * The page now in the container. After a rotation it is the fragment the FragmentManager
     * restored under the saved tab tag, not a new one. It stays null until the first onTabChanged.
     */
    private Fragment currentFragment = null;

    // Definisce un TAB item
    private class GrpTabInfo {
        private String tabId;

        GrpTabInfo(String tag, Class<?> clazz, Bundle args) {
            tabId = tag;
        }
    }

    // Map to manage information about the fragments
    private HashMap<String, GrpTabInfo> tabInfos = new HashMap<String, JDlgModifyDataGrpGps.GrpTabInfo>();

    // Modifica
    long cloudItem    = 0;
    /**
     * Both values come from the intent extras pItemData and pCloudItem (0 when absent) and are
     * copied unchanged into the arguments of each page that onTabChanged creates.
     */
    long itemData     = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout
        setContentView(R.layout.lgb_activity_mercurio_modifydatagps_sheet);

        // Inizializza il dialogo in TABS
        setupTabs(savedInstanceState);

        String sTabToStart = getResources().getString( R.string.ModifyData_TabGrpGps );
        if (savedInstanceState != null)
        {
            // Use the current tab index instead of fixed value
            sTabToStart = savedInstanceState.getString("sTabSelected");
            // WARNING: on rotate screen mode, fragment is NOT CHANGED, so get it from list !!!!!
            this.currentFragment = getFragmentManager().findFragmentByTag(sTabToStart);
        }

        // These are read before setCurrentTabByTag below. The tab listener is already attached, so
        // a switch to the saved tab can run onTabChanged, and onTabChanged copies these values
        // into the new page.
        this.itemData  = getIntent().getLongExtra("pItemData", 0 );
        this.cloudItem = getIntent().getLongExtra("pCloudItem", 0 );

        // use for start the current tab
        tabHost.setCurrentTabByTag(sTabToStart);

        // A page restored by the FragmentManager is kept. Only a fresh launch, or a saved tag with
        // no fragment behind it, builds one here.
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
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any addTab when the TabHost is taken from the layout.
        this.tabHost.setup();

        String sTagTab1 = getResources().getString( R.string.ModifyData_TabGrpGps );
        String sTagTab2 = getResources().getString( R.string.ModifyData_TabBaseGps );

        TabSpec tabSpec;
        GrpTabInfo  tabInfo;

        tabSpec = tabHost.newTabSpec(sTagTab1).setIndicator(sTagTab1);
        tabInfo = new GrpTabInfo(sTagTab1, GrpGpsPageFragment.class, savedInstanceState );
        JDlgModifyDataGrpGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab2).setIndicator(sTagTab2);
        tabInfo = new GrpTabInfo(sTagTab2, GpsBaseEditFragment.class, savedInstanceState );
        JDlgModifyDataGrpGps.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        // Attach the OnTabChangeListener
        tabHost.setOnTabChangedListener(this);
    }

    /** A tabContent Factory returning an empty placeholder view */
    class GrpGpsTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public GrpGpsTabContent(Context context) {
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
     * Each tab gets a blank view as its content because the real page lives in
     * modifydatagps_fragLayout, where onTabChanged swaps it in.
     */
    private static void addTab(JDlgModifyDataGrpGps activity, TabHost tabHost, TabSpec tabSpec, GrpTabInfo tabInfo) {
        tabSpec.setContent(activity.new GrpGpsTabContent(activity));
        tabHost.addTab(tabSpec);
    }



    @Override
    public void onTabChanged(String tag) {
        boolean fIsTabNew = false;

        String sTagTab1 = getResources().getString( R.string.ModifyData_TabGrpGps );
        String sTagTab2 = getResources().getString( R.string.ModifyData_TabBaseGps );

        if (currentFragment != null)
        {
            // When the paused flag is set or canGoBack() refuses, nothing is saved. A tap on the
            // tab the page already shows does nothing, but any other tab still replaces the page.
            // Example: GrpGpsPageFragment is running, canGoBack() is true and the second tab is
            // picked, so save() runs and a GpsBaseEditFragment takes its place.
            if (((GpsBaseFragment) this.currentFragment).paused || !((GpsBaseFragment) this.currentFragment).canGoBack()) {
                // Same tab already shown: nothing to do
                if ( (tag.equals( sTagTab1 ) && this.currentFragment.getClass().equals(GrpGpsPageFragment.class)) ||
                     (tag.equals( sTagTab2 ) && this.currentFragment.getClass().equals(GpsBaseEditFragment.class)) )
                    fIsTabNew = false;
                else {
                    fIsTabNew = true;
                }
            } else {
                ((GpsBaseFragment) this.currentFragment).save();
                fIsTabNew = true;
            }
        }
        else
            fIsTabNew = true;

        if (fIsTabNew) {
            if (tag.equals(sTagTab1)) {
                this.currentFragment = new GrpGpsPageFragment();
            }
            else if (tag.equals(sTagTab2)) {
                this.currentFragment = new GpsBaseEditFragment();
            }
            Bundle args = new Bundle();
            args.putLong( "pItemData", this.itemData );
            args.putLong( "pCloudItem", this.cloudItem );
            args.putBoolean( "bShowSingol", false );

            // Arguments are set on the fresh page before the transaction attaches it. bShowSingol
            // is always false from this activity.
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
        // BACK saves and closes only if the page allows leaving. If it refuses, or no page is
        // shown, the method returns false with no save and no finish, and super.onKeyDown is not
        // reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.currentFragment != null) {
                if (((GpsBaseFragment) this.currentFragment).canGoBack()) {
                    ((GpsBaseFragment) this.currentFragment).save();
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
