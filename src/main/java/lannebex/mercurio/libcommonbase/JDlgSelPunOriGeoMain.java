/*
 * Hosts a three-tab screen for picking or entering a geographic origin point, showing one page at
 * a time in a single layout slot. setupTabs builds the tabs with empty content. onTabChanged puts
 * in the page for the chosen tab and stores its tag in the ini file. onCreate reopens the stored
 * tab, or the saved one after recreation. confirmPoint asks the current page to check and save,
 * then returns oriGeoSel to the caller as pOriGeoSel with RESULT_OK.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Fragment;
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
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.util.HashMap;

public class JDlgSelPunOriGeoMain extends ActionBarActivity implements TabHost.OnTabChangeListener
{
    private TabHost mTabHost;
    /**
     * Must be the page of the current tab, because confirmPoint casts it by the current tab
     * tag. onTabChanged keeps the two in step.
     */
    private Fragment currentFragment = null;
    /**
     * Stays empty until the end of onCreate; while it is empty, onTabChanged keeps a page already
     * held in currentFragment (one restored after recreation) instead of building a new one.
     */
    private String currentTag = "";
    /**
     * Keyed by tab tag; onCreate uses it only to check that the tag stored in the ini file names
     * an existing tab.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    /**
     * grpSel comes from the pGrpSel extra and survives recreation; oriGeoSel is only read in this
     * class and sent back as pOriGeoSel, so it is 0 unless something writes this public field.
     */
    public long grpSel = 0L;
    public long oriGeoSel = 0L;

    /**
     * Keeps only the tag; the class and bundle arguments are accepted but not stored.
     */
    private class TabInfo
    {
        private String tag;

        TabInfo(String tagval, Class<?> clazz, Bundle args)
        {
            this.tag = tagval;
        }
    }

    /**
     * TabHost needs content for each tab; a zero-size view leaves only the tab indicators visible,
     * while the real page is shown in selpunori_fragLayout.
     */
    class EmptyTabContent implements TabHost.TabContentFactory
    {
        private final Context context;

        public EmptyTabContent(Context context)
        {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag)
        {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_selpunori_main);

        // --- initialize the tabhost ---
        setupTabs(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run after setupTabs, since the mapTabInfo check needs the tabs already built; a
        // stored tag that matches no tab falls back to the selection tab.
        String tabTag = NativeLibGdk1io.GetStringValueFromIni("SelPntOriGeo", "SelPntOriGeoFirstPage",getResources().getString(R.string.SelPunOriGeo_TabSel));
        if(!mapTabInfo.containsKey(tabTag))
            tabTag = getResources().getString(R.string.SelPunOriGeo_TabSel);

        if(savedInstanceState == null)
        {
            //get passed input parameters
            grpSel = getIntent().getLongExtra("pGrpSel", 0L);
        }
        else
        {
            // After recreation the tab saved by onSaveInstanceState replaces the ini value, and
            // the page the fragment manager kept under that tag is reused.
            tabTag = savedInstanceState.getString("sTabSelected");
            grpSel = savedInstanceState.getLong("pGrpSel");

            currentFragment = getFragmentManager().findFragmentByTag(String.valueOf(tabTag));
        }

        // If this moves away from the first tab, which is current after setupTabs, TabHost calls
        // onTabChanged here and currentFragment gets filled; if the tab is already current no
        // event fires, so the null check below loads the page.
        mTabHost.setCurrentTabByTag(tabTag);

        if(currentFragment == null)
        {
            //first load of the view: fill fragment with default data
            onTabChanged(tabTag);
        }
        // Set only now, so the calls above, made while currentTag was still empty, keep a restored
        // page.
        currentTag = tabTag;
    }

    public void confirmPoint()
    {
        boolean canSave = false;

        String tag0 = getResources().getString(R.string.SelPunOriGeo_TabSel);
        String tag1 = getResources().getString(R.string.SelPunOriGeo_TabGeog);
        String tag2 = getResources().getString(R.string.SelPunOriGeo_TabGeoc);

        // Each cast needs currentFragment to be the page of the current tab. If canGoBack is
        // false, nothing is saved and the screen stays open.
        if(mTabHost.getCurrentTabTag().equals(tag0))
        {
            if(((PointSelectPageFragment)currentFragment).canGoBack())
                canSave = ((PointSelectPageFragment)currentFragment).storeSelectedPoint();
        }
        else if(mTabHost.getCurrentTabTag().equals(tag1))
        {
            if(((PunOriGeoGeografFragment)currentFragment).canGoBack())
            {
                canSave = ((PunOriGeoGeografFragment)currentFragment).save();
            }
        }
        else if(mTabHost.getCurrentTabTag().equals(tag2))
        {
            if(((PunOriGeoCentFragment)currentFragment).canGoBack())
            {
                canSave = ((PunOriGeoCentFragment)currentFragment).save();
            }
        }

        // On a failed save the activity stays open and no result is set.
        if(canSave)
        {
			/* set code 4 on the selected point */
            NativeLibGmw2dtgn.Egn_SetCode(oriGeoSel, 4,true);

            //Create the intent with the result to be returned
            Intent intent = new Intent();

            intent.putExtra("pOriGeoSel",oriGeoSel);

            //return the selected point
            setResult(RESULT_OK, intent);

            //close the activity
            this.finish();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate in place of the ini tag.
        outState.putString("sTabSelected", mTabHost.getCurrentTabTag());
        outState.putLong("pGrpSel", grpSel);

        super.onSaveInstanceState(outState);
    }

    private void setupTabs(Bundle savedInstanceState)
    {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        String tag0 = getResources().getString(R.string.SelPunOriGeo_TabSel);
        String tag1 = getResources().getString(R.string.SelPunOriGeo_TabGeog);
        String tag2 = getResources().getString(R.string.SelPunOriGeo_TabGeoc);

        TabHost.TabSpec tab0 = mTabHost.newTabSpec(tag0).setIndicator(tag0);
        TabInfo tabInfo = new TabInfo(tag0, PointSelectPageFragment.class, savedInstanceState);
        JDlgSelPunOriGeoMain.addTab(this, mTabHost, tab0, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        TabHost.TabSpec tab1 = mTabHost.newTabSpec(tag1).setIndicator(tag1);
        tabInfo = new TabInfo(tag1, PunOriGeoGeografFragment.class, savedInstanceState);
        JDlgSelPunOriGeoMain.addTab(this, mTabHost, tab1, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec(tag2).setIndicator(tag2);
        tabInfo = new TabInfo(tag2, PunOriGeoCentFragment.class, savedInstanceState);
        JDlgSelPunOriGeoMain.addTab(this, mTabHost, tab2, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        mTabHost.setOnTabChangedListener(this);
    }

    private static void addTab(JDlgSelPunOriGeoMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // Each tab gets its own empty-content factory; the TabInfo argument is not used.
        tabSpec.setContent(activity.new EmptyTabContent(activity));
        tabHost.addTab(tabSpec);
    }


    public void onTabChanged(String tag)
    {
        // Storing the tag makes the next opening start on this tab.
        NativeLibGdk1io.WriteStringValueInIni("SelPntOriGeo", "SelPntOriGeoFirstPage", tag);

        String tag0 = getResources().getString(R.string.SelPunOriGeo_TabSel);
        String tag1 = getResources().getString(R.string.SelPunOriGeo_TabGeog);
        String tag2 = getResources().getString(R.string.SelPunOriGeo_TabGeoc);

        // While currentTag is empty (during onCreate) an existing page is kept; after that, every
        // tab change builds a new page.
        if(currentFragment == null || (!currentTag.isEmpty()))
        {
            if(tag.equals(tag0))
            {
                currentFragment = new PointSelectPageFragment();
            }
            else if(tag.equals(tag1))
            {
                currentFragment = new PunOriGeoGeografFragment();
            }
            else if(tag.equals(tag2))
            {
                currentFragment = new PunOriGeoCentFragment();
            }
        }

        currentTag = tag;

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.disallowAddToBackStack();
        transaction.replace(R.id.selpunori_fragLayout, currentFragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
        // Runs the replace at once, so the new page is attached before this returns and before
        // confirmPoint can cast it.
        fm.executePendingTransactions();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen without setResult, so the caller receives the default cancelled
        // result.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            finish();   // close activity on back
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
