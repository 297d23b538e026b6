package lannebex.mercurio.gpsbase;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Activity with six tabs of GPS toolbar data. Each tab only swaps a fragment into realtabcontent,
 * tagged with the tab title. onEpochEnd() feeds the shown fragment and then rebuilds
 * sortedSatellites.
 */
public class JDlgGpsToolbarDataMain extends BaseCommActivity implements OnTabChangeListener {
    private TabHost tabHost;
    private Button exitButton;

    /**
     * Rebuilt by rebuildSatelliteList() on every onEpochEnd(). Holds only satellites of visible
     * constellations, grouped in view order and sorted by slot inside each group.
     */
    public ArrayList<SatItem> sortedSatellites = new ArrayList<>();     // ATTENZIONE: lista satelliti ordinata

    // Definisce un TAB item
    private class TabInfo {
        private String tabId;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            tabId = tag;
        }
    }

    // Implementa la classe di callback per il click sul bottone EXIT
    ThrottledClickListener exitListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            finish();
        }
    };

    private Fragment currentFragment = null;
    // Map to manage information about the fragments
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout
        setContentView(R.layout.lgb_activity_mercurio_gpsbardata);

        // Intercetta il bottone EXIT e lo collega
        this.exitButton = findViewById(R.id.bardata_btnExit);

        // Inizializza il dialogo in TABS
        setupTabs(savedInstanceState);

        String sTabToStart = getResources().getString( R.string.GPSTbarTitlePage_Info );
        if (savedInstanceState != null)
        {
            // Use the current tab index instead of fixed value
            sTabToStart = savedInstanceState.getString("sTabSelected");
            // WARNING: on rotate screen mode, fragment is NOT CHANGED, so get it from list !!!!!
            this.currentFragment = getFragmentManager().findFragmentByTag(sTabToStart);
            // use for start the current tab
            tabHost.setCurrentTabByTag(sTabToStart);
        }
        else
        {
            // First create ONLY !!!!!!!!!!!
            int iSignalPage = getIntent().getIntExtra("StartPage", 1);
            // StartPage is a tab index in the order setupTabs adds the tabs: 0 Posiz, 1 Signal, 2
            // Info, 3 SkyPlot, 4 Constel, 5 Varie. The default 1 opens Signal.
            tabHost.setCurrentTab( iSignalPage );   // The main tab start selected !!!!!!
            // The tag, not the index, is what onTabChanged matches and what tags the fragment.
            sTabToStart = tabHost.getCurrentTabTag();   // Copy the current selected tab
        }

        // register the handler for use the EXIT button
        this.exitButton.setOnClickListener(this.exitListener);

        // Create the fragment only when none was restored
        if (this.currentFragment == null) {
            // If setCurrentTab moved off tab 0, the listener set in setupTabs already built the
            // fragment. This call covers StartPage 0 and a restore where no fragment carries the
            // saved tag.
            onTabChanged(sTabToStart);
        }
    }

    /**
     * The saved value is the localized tab title, because titles double as tags. The restore looks
     * it up against the same resource strings.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //save the selected tab in onSaveInstanceState()
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }


    /**
     * The tab order here sets the index meaning of StartPage. The listener is attached last, so
     * adding the first tab (which selects it) does not build a fragment.
     */
    private void setupTabs(Bundle savedInstanceState) {
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is needed before addTab on a TabHost taken from the layout rather than from a
        // TabActivity.
        this.tabHost.setup();

        String sTagTab1 = getResources().getString( R.string.GPSTbarTitlePage_Posiz );
        String sTagTab2 = getResources().getString( R.string.GPSTbarTitlePage_Signal );
        String sTagTab3 = getResources().getString( R.string.GPSTbarTitlePage_Info );
        String sTagTab4 = getResources().getString( R.string.GPSTbarTitlePage_SkyPlot );
        String sTagTab5 = getResources().getString( R.string.GPSTbarTitlePage_Constel );
        String sTagTab6 = getResources().getString( R.string.GPSTbarTitlePage_Varie );

        TabSpec tabSpec;
        TabInfo tabInfo;

        tabSpec = tabHost.newTabSpec(sTagTab1).setIndicator(sTagTab1);
        tabInfo = new TabInfo(sTagTab1, GpsBarPositionFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab2).setIndicator(sTagTab2);
        tabInfo = new TabInfo(sTagTab2, GpsBarSignalFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab3).setIndicator(sTagTab3);
        tabInfo = new TabInfo(sTagTab3, SatelliteInfoFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab4).setIndicator(sTagTab4);
        tabInfo = new TabInfo(sTagTab4, GpsBarSkyplotFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab5).setIndicator(sTagTab5);
        tabInfo = new TabInfo(sTagTab5, GpsConstelBarFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        tabSpec = tabHost.newTabSpec(sTagTab6).setIndicator(sTagTab6);
        tabInfo = new TabInfo(sTagTab6, GpsMiscFragment.class, savedInstanceState );
        JDlgGpsToolbarDataMain.addTab(this, this.tabHost, tabSpec, tabInfo );
        this.tabInfos.put(tabInfo.tabId, tabInfo);

        // Attach the OnTabChangeListener
        tabHost.setOnTabChangedListener(this);
    }

    /** A tabContent Factory returning an empty placeholder view */
    class BlankTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public BlankTabContent(Context context) {
            this.context = context;
        }

        /**
         * Zero-sized placeholder. The tab widget only shows indicators, and the real page lives in
         * the fragment container.
         */
        public View createTabContent(String s) {
            View fakeView = new View(context);
            fakeView.setMinimumWidth(0);
            fakeView.setMinimumHeight(0);
            return fakeView;
        }
    }


    /**
     * Every tab gets its own placeholder factory bound to the activity context.
     */
    private static void addTab(JDlgGpsToolbarDataMain activity, TabHost tabHost, TabSpec tabSpec, TabInfo tabInfo) {
        tabSpec.setContent(activity.new BlankTabContent(activity));
        tabHost.addTab(tabSpec);
    }

    /**
     * Tag must be one of the six titles. The chain compares it against the same resource strings
     * used in setupTabs.
     */
    @Override
    public void onTabChanged(String tag) {
        String sTagTab1 = getResources().getString( R.string.GPSTbarTitlePage_Posiz );
        String sTagTab2 = getResources().getString( R.string.GPSTbarTitlePage_Signal );
        String sTagTab3 = getResources().getString( R.string.GPSTbarTitlePage_Info );
        String sTagTab4 = getResources().getString( R.string.GPSTbarTitlePage_SkyPlot );
        String sTagTab5 = getResources().getString( R.string.GPSTbarTitlePage_Constel );
        String sTagTab6 = getResources().getString( R.string.GPSTbarTitlePage_Varie );

        if (tag.equals(sTagTab1)) {
            this.currentFragment = new GpsBarPositionFragment();
        }
        else if (tag.equals(sTagTab2)) {
            this.currentFragment = new GpsBarSignalFragment();
        }
        else if (tag.equals(sTagTab3)) {
            this.currentFragment = new SatelliteInfoFragment();
        }
        else if (tag.equals(sTagTab4)) {
            this.currentFragment = new GpsBarSkyplotFragment();
        }
        else if (tag.equals(sTagTab5)) {
            this.currentFragment = new GpsConstelBarFragment();
        }
        else if (tag.equals(sTagTab6)) {
            this.currentFragment = new GpsMiscFragment();
        }

        // Start a transaction, specify the needed type
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragTran = fm.beginTransaction();

        fragTran.disallowAddToBackStack();   // ELIMINA EFFETTO BACK
        // The fragment is tagged with the tab title so onCreate can find it again by the saved
        // tag.
        fragTran.replace(R.id.realtabcontent, currentFragment, tag);
        fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragTran.commit();
        // Runs the commit now, so the fragment is attached before onEpochEnd() casts and calls
        // it.
        fm.executePendingTransactions();

        // The title is reset after each switch, so it always shows the dialog title rather than a
        // page title.
        setTitle(getResources().getString(R.string.GpsToolbarData_DlgTitle));

    }


    /**
     * Snapshot of one native satellite item. Values are read once in the constructor, and char
     * fields hold unsigned 16-bit values.
     */
    class SatItem {
        char          slot;
        Constellation constellation;
        char          channel;
        char          elevation;
        short         azimuth;
        char          snrCa;
        char          snrP1;
        char          snrP2;
        short         lockTime;
        char          navStatus;
        boolean       goodStatus;

        /**
         * pItem is a native handle. It is only read here and not kept.
         */
        public SatItem(long pItem)
        {
            this.slot   = NativeLibGmw3dtsa.ISatInfoItem_GetSlotNum( pItem );
            this.constellation = Constellation.fromIndex( NativeLibGmw3dtsa.ISatInfoItem_GetTpConstel( pItem ) );

            this.channel = NativeLibGmw3dtsa.ISatInfoItem_GetChannel( pItem );
            this.elevation = NativeLibGmw3dtsa.ISatInfoItem_GetElevation( pItem );
            this.azimuth = NativeLibGmw3dtsa.ISatInfoItem_GetAzimuth( pItem );

            this.snrCa = NativeLibGmw3dtsa.ISatInfoItem_GetSignalNoiseCA( pItem );
            this.snrP1 = NativeLibGmw3dtsa.ISatInfoItem_GetSignalNoiseP1( pItem );
            this.snrP2 = NativeLibGmw3dtsa.ISatInfoItem_GetSignalNoiseP2( pItem );

            this.lockTime = NativeLibGmw3dtsa.ISatInfoItem_GetLockTime( pItem );
            this.navStatus = NativeLibGmw3dtsa.ISatInfoItem_GetNavStatus( pItem );
            this.goodStatus = NativeLibGmw3dtsa.ISatInfoItem_GetGoodStatus( pItem );
        }
    }

    // Satellites are displayed in the following order:
    enum Constellation {
        /**
         * Indices are the native constellation codes matched by fromIndex. eConstelNONE has the
         * highest index, and its index + 1 (7) sizes the arrays in rebuildSatelliteList.
         */
        eConstelGPS(0),
        eConstelGLO(1),
        eConstelGAL(2),
        eConstelBEI(3),
        eConstelQZSS(4),
        eConstelSBAS(5),
        eConstelNONE(6);

        final int index;

        private Constellation(int index) {
            this.index = index;
        }

        /**
         * Linear scan over the seven values. A code with no match returns null.
         */
        public static Constellation fromIndex(int iIdx) {
            for (Constellation cs : Constellation.values()) {
                if (cs.index == iIdx) {
                    return cs;
                }
            }
            return null;
        }
    }

    /**
     * Per-constellation bucket used while rebuilding the sorted list.
     */
    class ConstelGroup {
        private ArrayList<SatItem> satellites;

        ConstelGroup() {
            satellites = new ArrayList<>();
            satellites.clear();
        }
    }


    // Rebuild the list sorted with first the GPS (sorted by slot), the GLO (sorted by slot), ....
    void rebuildSatelliteList() {
        // Maps a native constellation code to its display position. Example: if info view 0 shows
        // code 2, then indexOfConstel[2] = 0.
        int[] indexOfConstel = new int[ Constellation.eConstelNONE.index + 1 ];
        ConstelGroup[] satsByConstel = new ConstelGroup[Constellation.eConstelNONE.index + 1];

        // Assumes seven info views whose constellation codes are 0..6, each used once. Any other
        // code would fall outside both arrays.
        for (int i = 0; i < Constellation.eConstelNONE.index + 1; ++i) {
            // Maps the constellation ID of each info view to the view index
            indexOfConstel[NativeLibGmw3dtsa.SatInfoView_GetTpConstel(NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView(i))] = i;
            // Empty group for each constellation
            satsByConstel[i] = new ConstelGroup();
        }

        // Clear the satellites
        this.sortedSatellites.clear();

        // Process the entire satellite list
        short uSatCount = NativeLibGmw3dtsa.ISatAllGpsData_GetSatCount( this.m_hSatData );
        long  pSat;

        // uSatCount is a short, and the loop counter is an int, so the loop ends after uSatCount
        // items.
        for (int i = 0; i < uSatCount; i++) {
            // Get the current item from the info packet
            pSat = NativeLibGmw3dtsa.ISatAllGpsData_GetSatInfoItem( this.m_hSatData, i );
            // Display position of this satellite's constellation, taken from the mapping built
            // above.
            int iConstelIdx = indexOfConstel[NativeLibGmw3dtsa.ISatInfoItem_GetTpConstel( pSat )];
            // Satellites of constellations whose view is hidden are not copied at all.
            if (NativeLibGmw3dtsa.SatInfoView_GetVisible( NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView( iConstelIdx ) )) {
                SatItem item = new SatItem( pSat );
                satsByConstel[iConstelIdx].satellites.add(item);
            }
        }

        // Each group is internally sorted by slot#
        for (int i = 0; i < Constellation.eConstelNONE.index + 1; ++i) {
            Collections.sort(satsByConstel[i].satellites, new Comparator() {
                // Raw Comparator: the items must be cast
                public int compareSatItems(SatItem o1, SatItem o2) {
                    // The chars widen to int before the subtraction, so this cannot overflow.
                    // Example: slots 3 and 12 give -9, so slot 3 comes first.
                    return o1.slot - o2.slot;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareSatItems( (SatItem) o1, (SatItem) o2);
                }
            });

            // Append the group to the sortedSatellites list
            for (int j = 0; j < satsByConstel[i].satellites.size(); j++) {
                this.sortedSatellites.add(satsByConstel[i].satellites.get(j));
            }
        }
    }


    /**
     * The shown fragment must implement GpsToolbarFragment. It is given the data before the
     * satellite list is rebuilt.
     */
    @Override
    public void onEpochEnd() {
        // Get the toolbar data
        ((GpsToolbarFragment) this.currentFragment).ensureToolbarData( m_hSatData );
        // rebuild the list sorted
        rebuildSatelliteList();
    }



    // Gestisce il tasto BACK
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for BACK, so the activity closes only through finish() here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
