/*
 * Runs a tab screen with up to four pages for choosing an orientation point; the edit and fiducial
 * pages are shown only under conditions passed by the caller. onCreate reads the caller's extras
 * or the saved state and picks a valid starting tab from the ini file. setupTabs then builds only
 * the allowed tabs. onTabChanged puts a new page in for each tab, calling isReady on the page
 * being left and refresh on the new one. finishWithSelection has the current page commit its
 * choice and returns oriSel and selIsSta. openEgnWizard and onActivityResult load a point picked
 * in another screen into the edit page, and onEpochEnd updates the fiducial page.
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

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.util.HashMap;

public class JDlgSelPunOriMain extends BaseCommActivity implements TabHost.OnTabChangeListener
{
    private TabHost mTabHost;
    private Fragment currentFragment = null;
    private String currentTag = "";
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

    /**
     * onlySta removes the edit tab, and grpToElab together with IsModIta adds the fiducial tab;
     * all three flags come from intent extras and survive recreation.
     */
    public boolean onlySta = false;
    public boolean selIsSta = false;
    public boolean grpToElab = false;
    public long staSel = 0L;		// current station
    public long grpSel = 0L;    	// current group

    /**
     * oriSel and selIsSta are never assigned in this class, so they return 0 and false unless set
     * from outside through these public fields.
     */
    public long oriSel = 0L;    	// selected orientation point

    /**
     * Its code travels as the eType int in the intent and in the saved state.
     */
    public enum OriType {eOriNorm(0), eOriForSta(1), eOriForAllign(2);

        public final int code;

        private OriType(int _code) {
            code = _code;
        }

        /**
         * Linear search over the constants; a code with no match, e.g. 3, returns null.
         */
        public static OriType fromCode(int _code) {
            for (OriType t : values()) {
                if (t.code == _code) return t;
            }

            return null;
        }
    }

    public OriType oriType;

    /**
     * Tag of the fiducial tab, kept so onEpochEnd can tell whether that page is current.
     */
    private String fidTabTag;

    /**
     * Holds only the tag; the class and bundle arguments are ignored.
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
     * TabHost needs content per tab; this zero-size view leaves room for the real page in
     * selpunori_fragLayout.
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

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //set title
        String sTitle = getIntent().getStringExtra("sTitle");
        // An empty title keeps the activity's default title.
        if(!sTitle.isEmpty())
            setTitle(sTitle);

        fidTabTag = getResources().getString(R.string.SelPunOri_TabFid);

        // The tab last used, as written by onTabChanged; it defaults to the selection tab.
        String tabTag = NativeLibGdk1io.GetStringValueFromIni("SelPntOri",	/* section */
                "SelPntOriFirstPage",											/* key */
                getResources().getString(R.string.SelPunOri_TabSel));			/* default value */

        if(savedInstanceState == null)
        {
            //get passed input parameters
            onlySta = getIntent().getBooleanExtra("bSelOnlySta", false);
            staSel = getIntent().getLongExtra("pStaSel", 0L);
            grpSel = getIntent().getLongExtra("pGrpSel", 0L);
            grpToElab = getIntent().getBooleanExtra("bGrpToElab", false);
            // A missing eType extra reads as 0, which maps to eOriNorm.
            oriType = OriType.fromCode(getIntent().getIntExtra("eType", 0));

            String sSel = getResources().getString(R.string.SelPunOri_TabSel);
            String sEdt = getResources().getString(R.string.SelPunOri_TabEdt);
            String sFid = getResources().getString(R.string.SelPunOri_TabFid);

            // The stored tag must name a tab that setupTabs will add. The edit tab is left out
            // when onlySta is set, and the fiducial tab is left out unless grpToElab and IsModIta
            // both hold. For example, a stored edit tag with onlySta true starts on the selection
            // tab.
            if(tabTag.equals(sEdt) && onlySta)
                tabTag = sSel;

            if(tabTag.equals(sFid) && ((!grpToElab) || (! NativeLibGdk0lang.IsModIta())))
                tabTag = sSel;
        }
        else
        {
            // After recreation the saved tab and the flags that decide which tabs exist are
            // restored together, and the page the fragment manager kept under that tag is looked
            // up.
            tabTag = savedInstanceState.getString("sTabSelected");
            onlySta = savedInstanceState.getBoolean("bSelOnlySta");
            staSel = savedInstanceState.getLong("pStaSel");
            grpSel = savedInstanceState.getLong("pGrpSel");
            grpToElab = savedInstanceState.getBoolean("bGrpToElab");
            oriType = OriType.fromCode(savedInstanceState.getInt("eType"));

            currentFragment = getFragmentManager().findFragmentByTag(String.valueOf(tabTag));
        }

        // --- initialize the tabhost ---
        setupTabs(savedInstanceState);

        // setupTabs runs only after the flags are set, since they decide the tabs. Moving here
        // away from the first tab makes TabHost call onTabChanged at once; if the tab is already
        // current no event fires, so the check below loads it.
        mTabHost.setCurrentTabByTag(tabTag);

        // If onTabChanged ran from the line above, currentFragment is already set and this call is
        // skipped.
        if(currentFragment == null)
        {
            //first load of the view: fill fragment with default data
            onTabChanged(tabTag);
        }
    }

    public void finishWithSelection()
    {
        boolean canSave = false;

        String tabS = getResources().getString(R.string.SelPunOri_TabSel);
        String tabC = getResources().getString(R.string.SelPunOri_TabCad);
        String tabE = getResources().getString(R.string.SelPunOri_TabEdt);
        String tabF = getResources().getString(R.string.SelPunOri_TabFid);

        // Each branch casts currentFragment to the page of the current tab, so the two must stay
        // in step; if the page cannot go back or its commit fails, canSave stays false and the
        // screen stays open.
        if(mTabHost.getCurrentTabTag().equals(tabS))
        {
            if(((PointSelectFragment)currentFragment).canGoBack())
            {
                canSave = ((PointSelectFragment)currentFragment).applySelection();
            }
        }
        else if(mTabHost.getCurrentTabTag().equals(tabC))
        {
            if(((PointSelectCadFragment)currentFragment).canGoBack())
            {
                canSave = ((PointSelectCadFragment)currentFragment).handleSelection();
            }
        }
        else if(mTabHost.getCurrentTabTag().equals(tabE))
        {
            if(((PointEditFragment)currentFragment).canGoBack())
            {
                canSave = ((PointEditFragment)currentFragment).commitPoint();
            }
        }
        else if(mTabHost.getCurrentTabTag().equals(tabF))
        {
            if(((ChoosePointPage)currentFragment).canGoBack())
            {
                canSave = ((ChoosePointPage)currentFragment).saveSelection();
            }
        }

        if(canSave)
        {
            //Create the intent with the result to be returned
            Intent intent = new Intent();

            intent.putExtra("pOriSel",oriSel);
            intent.putExtra("bSelIsSta",selIsSta);

            //return the selected point
            setResult(RESULT_OK,intent);

            //close the activity
            this.finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Every value read in the restore branch of onCreate is saved here under the same key.
        outState.putString("sTabSelected", mTabHost.getCurrentTabTag());
        outState.putBoolean("bSelOnlySta", onlySta);
        outState.putLong("pStaSel", staSel);
        outState.putLong("pGrpSel", grpSel);
        outState.putBoolean("bGrpToElab", grpToElab);
        outState.putInt("eType", oriType.code);

        super.onSaveInstanceState(outState);
    }

    public void openEgnWizard()
    {
        Intent intent = new Intent(this, JWizardSelEgnFromFile.class);
        // onActivityResult matches request code 745 to recognise this wizard's reply.
        startActivityForResult(intent, 745);
    }

    private void setupTabs(Bundle savedInstanceState)
    {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        String tabS = getResources().getString(R.string.SelPunOri_TabSel);
        String tabC = getResources().getString(R.string.SelPunOri_TabCad);
        String tabE = getResources().getString(R.string.SelPunOri_TabEdt);
        String tabF = getResources().getString(R.string.SelPunOri_TabFid);

        TabHost.TabSpec tab0 = mTabHost.newTabSpec(tabS).setIndicator(tabS);
        TabInfo tabInfo = new TabInfo(tabS, PointSelectFragment.class, savedInstanceState);
        JDlgSelPunOriMain.addTab(this, mTabHost, tab0, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        TabHost.TabSpec tab1 = mTabHost.newTabSpec(tabC).setIndicator(tabC);
        tabInfo = new TabInfo(tabC, PointSelectCadFragment.class, savedInstanceState);
        JDlgSelPunOriMain.addTab(this, mTabHost, tab1, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // These are the same conditions onCreate uses to correct the starting tag, so a stored
        // edit or fiducial tag is not requested when that tab is absent.
        if(!onlySta)
        {
            TabHost.TabSpec tab2 = mTabHost.newTabSpec(tabE).setIndicator(tabE);
            tabInfo = new TabInfo(tabS, PointEditFragment.class, savedInstanceState);
            JDlgSelPunOriMain.addTab(this, mTabHost, tab2, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);
        }
        if(grpToElab && NativeLibGdk0lang.IsModIta())
        {
            TabHost.TabSpec tab3 = mTabHost.newTabSpec(tabF).setIndicator(tabF);
            tabInfo = new TabInfo(tabF, ChoosePointPage.class, savedInstanceState);
            JDlgSelPunOriMain.addTab(this, mTabHost, tab3, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);
        }

        // Registered after the tabs are added, so adding them does not trigger onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    private static void addTab(JDlgSelPunOriMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // Each tab gets its own empty-content factory; the TabInfo argument is not used.
        tabSpec.setContent(activity.new EmptyTabContent(activity));
        tabHost.addTab(tabSpec);
    }


    public void onTabChanged(String tag)
    {
        // Storing the tag makes the next opening start on this tab.
        NativeLibGdk1io.WriteStringValueInIni("SelPntOri",	/* section */
                "SelPntOriFirstPage",		/* key */
                tag);						/* key value to set */

        String tabS = getResources().getString(R.string.SelPunOri_TabSel);
        String tabC = getResources().getString(R.string.SelPunOri_TabCad);
        String tabE = getResources().getString(R.string.SelPunOri_TabEdt);
        String tabF = getResources().getString(R.string.SelPunOri_TabFid);

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The page being left gets isReady before it is replaced; its return value is not used.
        if(currentFragment != null)
        {
            if(currentFragment.getClass() == PointSelectFragment.class)
            {
                ((PointSelectFragment)currentFragment).isReady();
            }
            else if(currentFragment.getClass() == PointSelectCadFragment.class)
            {
                ((PointSelectCadFragment)currentFragment).isReady();
            }
            else if(currentFragment.getClass() == PointEditFragment.class)
            {
                ((PointEditFragment)currentFragment).isReady();
            }
            else if(currentFragment.getClass() == ChoosePointPage.class)
            {
                ((ChoosePointPage)currentFragment).isReady();
            }
        }


        // Every change builds a new page, even when a restored one exists; a tag that matches no
        // tab gets the selection page.
        if(tag.equals(tabS))
        {
            currentFragment = new PointSelectFragment();
        }
        else if(tag.equals(tabC))
        {
            currentFragment = new PointSelectCadFragment();
        }
        else if(tag.equals(tabE))
        {
            currentFragment = new PointEditFragment();
        }
        else if(tag.equals(tabF))
        {
            currentFragment = new ChoosePointPage();
        }
        else
        {
            currentFragment = new PointSelectFragment();
        }

        currentTag = tag;

        transaction.disallowAddToBackStack();
        transaction.replace(R.id.selpunori_fragLayout, currentFragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
        // Runs the replace at once, so the new page is attached before refresh is called on it
        // below.
        fm.executePendingTransactions();

        // Every branch above assigns currentFragment; refresh is called only when the tag is one
        // of the four known tabs.
        if(currentFragment != null)
        {
            if (tag.equals(tabS))
            {
                ((PointSelectFragment)currentFragment).refresh();
            }
            else if(tag.equals(tabC))
            {
                ((PointSelectCadFragment)currentFragment).refresh();
            }
            else if(tag.equals(tabE))
            {
                ((PointEditFragment)currentFragment).refresh();
            }
            else if(tag.equals(tabF))
            {
                ((ChoosePointPage)currentFragment).refresh();
            }
        }
    }

    //refresh request for the fiducial points tab
    @Override
    public void onEpochEnd()
    {
        // Acts only while the fiducial tab is current, when currentFragment is a ChoosePointPage;
        // on other tabs the event is ignored.
        if(currentTag.compareTo(fidTabTag)==0)
        {
            //sono nel tab contenente i punti da scegliere fra quelli fiduciali

            if(currentFragment != null)
            {
                ((ChoosePointPage)currentFragment).updatePosition();
            }
        }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful reply from the wizard started by openEgnWizard is handled, and pEgn
        // defaults to 0 if the extra is missing; the cast requires the edit tab to still be
        // current.
        if (requestCode == 745) // verify request sender
        {
            if(resultCode == RESULT_OK)
            {
                long pEgn = data.getLongExtra("pEgn", 0L);

                //set the egn point
                ((PointEditFragment)currentFragment).loadPoint(pEgn);
            }
        }

        // The base class is called for every request, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
