/*
 * Loads a list of native handles and their modification flags from a shared native instance, then
 * shows two or three tabs whose content fragments are swapped into one container as the tab
 * changes. onCreate must fill egnHandles, modFlags and unmodCount before initTabs runs, because
 * unmodCount picks which tabs exist and onTabChanged copies both lists into the fragment
 * arguments. Public setters store name, mode and suffix, which checkData then validates according
 * to mode. The back key is swallowed, so it does not leave this sheet.
 */
package lannebex.mercurio.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.HashMap;

public class JDlgNomiDupMain extends ActionBarActivity implements TabHost.OnTabChangeListener
{
    private TabHost tabHost;
    /**
     * Fragment shown in the container. It stays null until the first selection, and onTabChanged
     * inspects it to decide whether to replace it.
     */
    private Fragment currentFragment = null;
    private HashMap<String, TabInfo> tabInfos = new HashMap<>();

    /**
     * Native handles in the order the native instance returns them. The name of index 0 seeds name
     * and is what checkData compares against in mode 0.
     */
    ArrayList<Long> egnHandles = new ArrayList<>();
    /**
     * Read with its own size query, separately from egnHandles. Every false entry is counted into
     * unmodCount.
     */
    ArrayList<Boolean> modFlags = new ArrayList<>();

    String name, suffix;
    int mode;
    double medX, medY, medZ;
    /**
     * Number of false flags. Zero gives tabs A and B1; any other value gives A, B2 and C.
     */
    int unmodCount;

    public JDlgNomiDupMain()
    {
        name = "";
        suffix = "";
        mode = 0;
        // The same value is the getDoubleExtra fallback in onCreate, so a missing extra leaves
        // each coordinate unchanged.
        medX = 1.7E200;
        medY = 1.7E200;
        medZ = 1.7E200;
        unmodCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mer_activity_mercurio_nomidup_sheet);

        //inizializza da libgraphic
        long lHandle = NativeLibGmw8flce.CNomiDupInterface_GetInstance();
        // Size is queried first, then each index is read, so egnHandles keeps the native index
        // order.
        int iSize = NativeLibGmw8flce.CNomiDupInterface_GetEgnArSize(lHandle);
        int iCount = 0;

        for (int i = 0; i < iSize; i++)
            egnHandles.add(NativeLibGmw8flce.CNomiDupInterface_GetEgnArAt(lHandle, i));

        // With no handles, name stays empty and checkData in mode 0 rejects it until a name is
        // set.
        if (iSize > 0)
            name = NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw8flce.CNomiDupInterface_GetEgnArAt(lHandle, 0));

        iSize = NativeLibGmw8flce.CNomiDupInterface_GetEgnModSize(lHandle);

        // For example, flags true, false, false give iCount 2, so initTabs builds three tabs.
        for (int i = 0; i < iSize; i++)
        {
            modFlags.add(NativeLibGmw8flce.CNomiDupInterface_GetEgnModAt(lHandle, i));
            if (!modFlags.get(i))
                iCount++;
        }
        unmodCount = iCount;

        if (getIntent() != null)
        {
            Intent intentIn = getIntent();
            medX = intentIn.getDoubleExtra("dMedX", 1.7E200);
            medY = intentIn.getDoubleExtra("dMedY", 1.7E200);
            medZ = intentIn.getDoubleExtra("dMedZ", 1.7E200);
        }

        // initialise tabs
        this.initTabs(savedInstanceState);
        // Tab A is the default when there is no saved state.
        String sTabSel = getResources().getString(R.string.NomiDup_Sheet_TabA);
        // The saved tag matches a fragment tag because onTabChanged commits each fragment with its
        // tab id as tag. If a fragment is found, the manual onTabChanged call below is skipped.
        if (savedInstanceState != null)
        {
            // restore the selected tab...
            sTabSel = savedInstanceState.getString("sTabSelected");
            this.currentFragment = this.getFragmentManager().findFragmentByTag(sTabSel);
        }
        // set current tab...

        tabHost.setCurrentTabByTag(sTabSel);
        // Call tab changed manually when no fragment was restored
        if (this.currentFragment == null)
            onTabChanged(sTabSel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate to restore both the tab and its fragment.
        outState.putString("sTabSelected", this.tabHost.getCurrentTabTag());
        // Call superclass to save any view hierarchy...
        super.onSaveInstanceState(outState);
    }

    /**
     * Tab A is always added, followed by B1 alone or by B2 and C. The listener is attached only
     * after every tab is added, so adding tabs never reaches onTabChanged and onCreate selects the
     * first fragment itself.
     */
    private void initTabs(Bundle savedInstanceState)
    {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // TabInfo / TABS
        String tag = getResources().getString(R.string.NomiDup_Sheet_TabA);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tag);
        TabInfo tabInfo = new TabInfo(tag, NameDupPage.class, savedInstanceState);
        addTabWithContent(JDlgNomiDupMain.this, tabHost, tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        // This test relies on unmodCount, which onCreate sets before calling here.
        if(unmodCount == 0)
        {
            String tag1 = getResources().getString(R.string.NomiDup_Sheet_TabB1);
            TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tag1).setIndicator(tag1);
            TabInfo tabInfo1 = new TabInfo(tag1, NomiDupPointsFragment.class, savedInstanceState);
            addTabWithContent(JDlgNomiDupMain.this, tabHost, tabSpec1, tabInfo1);
            tabInfos.put(tabInfo1.tag, tabInfo1);
        }
        else
        {
            String tag1 = getResources().getString(R.string.NomiDup_Sheet_TabB2);
            String tag2 = getResources().getString(R.string.NomiDup_Sheet_TabC);

            TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tag1).setIndicator(tag1);
            TabInfo tabInfo1 = new TabInfo(tag1, NomiDupPointsFragment.class, savedInstanceState);
            addTabWithContent(JDlgNomiDupMain.this, tabHost, tabSpec1, tabInfo1);
            tabInfos.put(tabInfo1.tag, tabInfo1);

            TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(tag2).setIndicator(tag2);
            TabInfo tabInfo2 = new TabInfo(tag2, NomiDupPointsFragment.class, savedInstanceState);
            addTabWithContent(JDlgNomiDupMain.this, tabHost, tabSpec2, tabInfo2);
            tabInfos.put(tabInfo2.tag, tabInfo2);
        }

        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Each tab gets an empty, zero-size view, because the visible content is the fragment placed
     * in the separate container.
     */
    class BlankTabFactory implements TabHost.TabContentFactory
    {
        private final Context context;
        public BlankTabFactory(Context con) { context = con; }

        @Override
        public View createTabContent(String tag)
        {//crea una view vuota e semplice come contenuto del tab
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    /**
     * Only the tab spec and a blank factory are used here; tabInfo does not affect the tab.
     */
    private static void addTabWithContent(JDlgNomiDupMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // set content as blank, the fragments are swapped in onTabChanged
        tabSpec.setContent(activity.new BlankTabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    /**
     * Keeps only the tag, which is also the key in tabInfos.
     */
    private class TabInfo
    {
        private String tag;
        TabInfo(String _tag, Class<?> _class, Bundle _args)
        {
            this.tag = _tag;
        }
    }

    /**
     * If the current fragment is not paused, it gets onSelectionChanged and is always replaced. If
     * it is paused, it is kept when its class already matches the requested tab. For example, a
     * paused NomiDupPointsFragment with tab C stays, while tab A replaces it with NameDupPage.
     */
    @Override
    public void onTabChanged(String tabId)
    {
        String sTabPgA = getResources().getString(R.string.NomiDup_Sheet_TabA);
        String sTabPgB1 = getResources().getString(R.string.NomiDup_Sheet_TabB1);
        String sTabPgB2 = getResources().getString(R.string.NomiDup_Sheet_TabB2);
        String sTabPgC = getResources().getString(R.string.NomiDup_Sheet_TabC);

        boolean bChange = false;
        if (this.currentFragment != null)
        {
            bChange = !((AbstractSoftInputFragment) this.currentFragment).paused;
            if (bChange)
            {//qui bChange è true
                ((AbstractSoftInputFragment) this.currentFragment).onSelectionChanged();
            }
            else
            {//qui bChange non è true
                if (tabId.equals(sTabPgA) && this.currentFragment.getClass().equals(NameDupPage.class))
                    ;//qui bChange NON si setta a true
                else if (tabId.equals(sTabPgB1) && this.currentFragment.getClass().equals(NomiDupPointsFragment.class))
                    ;
                else if (tabId.equals(sTabPgB2) && this.currentFragment.getClass().equals(NomiDupPointsFragment.class))
                    ;
                else if (tabId.equals(sTabPgC) && this.currentFragment.getClass().equals(NomiDupPointsFragment.class))
                    ;
                else
                    bChange = true;
            }
        }
        else
            bChange = true;

        if (bChange)
        {
            // Bundle takes primitive arrays, so both lists are unboxed in order. The two arrays
            // may differ in length.
            long[] handlesAr = new long[egnHandles.size()];
            for (int i = 0; i < egnHandles.size(); i++)
                handlesAr[i] = egnHandles.get(i);

            boolean[] modFlags2 = new boolean[modFlags.size()];
            for (int i = 0; i < modFlags.size(); i++)
                modFlags2[i] = modFlags.get(i);

            // Tab A gets no arguments. B1 and B2 share bIsPageC false, and C sets it to true. Any
            // other id keeps the existing fragment object but still runs the transaction below.
            if (tabId.equals(sTabPgA))
            {
                this.currentFragment = new NameDupPage();
            }
            else if (tabId.equals(sTabPgB1) || tabId.equals(sTabPgB2))
            {
                this.currentFragment = new NomiDupPointsFragment();
                Bundle args = new Bundle();
                args.putBoolean("bIsPageC", false);

                args.putLongArray("pArPnt", handlesAr);
                args.putBooleanArray("pArPntToMod", modFlags2);

                this.currentFragment.setArguments(args);
            }
            else if (tabId.equals(sTabPgC))
            {
                this.currentFragment = new NomiDupPointsFragment();
                Bundle args = new Bundle();
                args.putBoolean("bIsPageC", true);

                args.putLongArray("pArPnt", handlesAr);
                args.putBooleanArray("pArPntToMod", modFlags2);

                this.currentFragment.setArguments(args);
            }

            FragmentManager fragMgr = this.getFragmentManager();
            FragmentTransaction ft = fragMgr.beginTransaction();
            // No back stack entry is recorded, so tab switches are not undone step by step.
            ft.disallowAddToBackStack();

            // Using tabId as the tag lets onCreate find this fragment again after a restore.
            ft.replace(R.id.nomidup_sheet_fragLayout, this.currentFragment, tabId);

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
            // Runs the commit now, so the new fragment is attached before this method returns.
            fragMgr.executePendingTransactions(); //after this we have access to the new
            // fragment replacement in UI
        }
    }

    /**
     * First calls onSelectionChanged on the current fragment, then validates by mode. Mode 0 needs
     * a non-empty name that differs from the first handle's name. Modes 3 and 4 need a non-empty
     * suffix. Other modes, or no fragment at all, return true without a toast.
     */
    public boolean checkData()
    {
        if (this.currentFragment != null)
        {
            ((AbstractSoftInputFragment) this.currentFragment).onSelectionChanged();

            switch(mode)
            {
                case 0:
                    if(name.isEmpty())
                    {
                        CustomToast.makeErrorToast(this, R.string.NomiDup_Err_NoName, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    else if(egnHandles.size() > 0 && name.equals(NativeLibGmw2dtgn.Egn_GetNome(egnHandles.get(0))))
                    {
                        CustomToast.makeErrorToast(this, R.string.NomiDup_Err_NewName, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    break;

                case 3:
                case 4:
                    if(suffix.isEmpty())
                    {
                        CustomToast.makeErrorToast(this, R.string.NomiDup_Err_NoSuff, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Counts handles, not flags, so it can differ from modFlags.size().
     */
    public int getPointCount()
    {
        if(egnHandles != null)
            return egnHandles.size();
        else
            return 0;
    }

    public int getUnmodCount()
    {
        return unmodCount;
    }

    public String getPointName()
    {
        return name;
    }

    public void setPointName(String name)
    {
        this.name = name;
    }

    public void setMode(int m) { mode = m; }

    public void setSuffix(String s)
    {
        suffix = s;
    }

    /**
     * Returns 1.7E200 when the intent lacked dMedX; the same holds for the Y and Z getters.
     */
    public double getMedX() {return medX; }

    public double getMedY() {return medY; }

    public double getMedZ() {return medZ; }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    { //block the back key
        // Returning false for back means the key is not passed to the superclass. All other keys
        // keep the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK) ? false : super.onKeyDown(keyCode, event);
    }
}
