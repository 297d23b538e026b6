/*
 * Shows a tabbed information sheet for point values passed in the intent: one tab per entry of
 * vPrevPnts, plus a last tab for pCurrPnts when it is non-zero. Each tab is backed by a
 * ModineInfoFragment, added to one container and tagged with the tab title, while the tab itself
 * gets an empty view. Switching tabs hides the current fragment and shows the one whose tag
 * matches. The selected tag is saved with the instance state and used to restore the selection.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgModineInfo_Sheet extends ActionBarActivity
        implements TabHost.OnTabChangeListener
	{

    private TabHost tabHost;	
	/**
	 * Fragment currently shown; null until onTabChanged records one or a restore finds one by tag.
	 */
	private ModineInfoFragment currentFragment = null;
	private HashMap<String, SheetTabInfo> tabInfos = new HashMap<String, SheetTabInfo>();
	/**
	 * Index of the last tab: prevCount when a current-point tab exists, otherwise prevCount - 1.
	 */
	int currentTabIndex;
	long currentPnt;
	private Button cancelButton;
	
    View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}				
	};

    /**
     * Keeps only the tag; the class and bundle arguments are accepted but not stored.
     */
    class SheetTabInfo {
        String tag;		

        SheetTabInfo(String _tag, Class<?> _class, Bundle args) {
        	tag = _tag;            
        }
    }
    
    long[] prevPnts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_sheet);        
        
        cancelButton = (Button)findViewById(R.id.sheet_btnCanc);
        
        // Extras are read on every creation.
        prevPnts = getIntent().getLongArrayExtra("vPrevPnts");            
        currentPnt = getIntent().getLongExtra("pCurrPnts", 0);                        
                       
        cancelButton.setOnClickListener(cancelListener);
        
        setupTabs(savedInstanceState);

        // The default selection is the current-point tab when one exists, otherwise the first tab,
        // titled modine_info_chiodo. A saved tag replaces it, and the fragment with that tag
        // becomes currentFragment.
        int titID = R.string.modine_info_chiodo;
        if (currentPnt != 0)
        	titID = R.string.modine_info_currpnt;        
        String sTitle = getResources().getString(titID);

        if (savedInstanceState != null) {        	
        	sTitle = savedInstanceState.getString("sTabSelected");
        	currentFragment = (ModineInfoFragment)getFragmentManager().findFragmentByTag(sTitle);
        }        

        tabHost.setCurrentTabByTag(sTitle);
        // With no fragment found, onTabChanged is called directly. Since currentFragment is still
        // null, it only records the fragment for the tag, the one setupTabs left visible.
        if (currentFragment == null)
        	onTabChanged(sTitle);            
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected tag under the key onCreate reads back on recreation.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }
    
    protected void setupTabs(Bundle savedInstanceState) {

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        
        //Unique tabs
        int prevCount = prevPnts.length;
        // prevPnts must be non-null, since its length is read. Tab 0 is titled modine_info_chiodo
        // and tab i > 0 the measure text followed by i, such as the measure text plus 2 for the
        // third tab. Titles double as fragment tags, so lookups rely on them being distinct.
        for (int i = 0; i < prevCount; ++i) {
        	
        	String titScopo = getResources().getString(R.string.modine_info_chiodo);
        	if (i != 0)        	
        		titScopo = getResources().getString(R.string.modine_info_measure)+i;
                        
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(titScopo).setIndicator(titScopo);            
            SheetTabInfo newTab = new SheetTabInfo(titScopo, ModineInfoFragment.class, savedInstanceState);
            addTabSpec(this, tabHost, tabSpec, newTab);
            tabInfos.put(newTab.tag, newTab);

            long pnt = prevPnts[i];
            // Only the first fragment starts visible, unless there is a current point. The others
            // are added hidden.
            addMeasureTab(titScopo, pnt, i != 0 || currentPnt != 0);
        }
        
        //Special tab
        if (currentPnt != 0) {
        	String titScopo = getResources().getString(R.string.modine_info_currpnt);        	
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(titScopo).setIndicator(titScopo);            
            SheetTabInfo currTab = new SheetTabInfo(titScopo, ModineInfoFragment.class, savedInstanceState);
            addTabSpec(this, tabHost, tabSpec, currTab);
            tabInfos.put(currTab.tag, currTab);
            
            currentTabIndex = prevCount;        
            
            // The current-point fragment is added visible; all the earlier ones were added hidden
            // when it exists.
            addMeasureTab(titScopo, currentPnt, false);            
        }
        else currentTabIndex = prevCount-1;
        
        // Set only after all tabs are added, so tab changes made while adding them do not reach
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Hides the visible fragment and shows the one tagged with the new tab's title; with no
     * previous fragment, nothing is hidden or shown. executePendingTransactions applies the change
     * at once.
     */
    public void onTabChanged(String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean oldFragment = false;
        if (currentFragment != null) {
        	ft.hide(currentFragment);
			oldFragment = true;
        }

        currentFragment = (ModineInfoFragment)fm.findFragmentByTag(tag);
                
        ft.disallowAddToBackStack();
            
        if (!oldFragment)
        	;// Non servire far niente
        else
            ft.show(currentFragment);                
        
        // Mostra animazione transizione fra tab
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        fm.executePendingTransactions();
    }
    
    /**
     * Commits and executes at once so findFragmentByTag can find the fragment right after, which
     * onCreate and onTabChanged rely on.
     */
    private void addMeasureTab(String tabTag, long pnt, boolean hideTab) {                    
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.disallowAddToBackStack();        
    	ModineInfoFragment fragment = new ModineInfoFragment();
    	fragment.setPntHandle(pnt);
    	ft.add(R.id.sheet_fragLayout, fragment, tabTag);
    	
    	if (hideTab) {
            //// Non mostrare tab ora
    		ft.hide(fragment);
    	}
    	ft.commit();
        fm.executePendingTransactions();
    }

    protected void addTabSpec(JDlgModineInfo_Sheet activity, TabHost tabHost, TabHost.TabSpec tabSpec, SheetTabInfo info) {
            // Attach a Tab view factory to the spec
            tabSpec.setContent(activity.new SheetTabFactory(activity));
            tabHost.addTab(tabSpec);
    }
    
    class SheetTabFactory implements TabHost.TabContentFactory {
        private final Context context;
        
        public SheetTabFactory(Context context) {
            this.context = context;
        }
        /**
         * @return A small, empty dummy view
         */

		public View createTabContent(@SuppressWarnings("unused") 
		String tag) {
		    // A zero minimum size keeps the placeholder from taking up space.
		    View v = new View(context);
		    v.setMinimumWidth(0);
		    v.setMinimumHeight(0);
		    return v;
		}
    }
}
