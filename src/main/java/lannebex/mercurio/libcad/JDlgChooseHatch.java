/*
 * Tabbed picker for a hatch pattern that returns the chosen symbol to the activity that started
 * it. onCreate reads the requested symbol from the intent, builds four tabs with empty placeholder
 * content, and selects the tab whose title matches that symbol's page. Each tab change creates a
 * new ChooseHatchPage of the matching page type and swaps it into the sheet_fragLayout container,
 * tagged with the tab title. After recreation, the saved tab title is used to find the restored
 * fragment by the same tag. finishWithResult closes the activity with the symbol under the same
 * extra key that carried the request.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgChooseHatch extends ActionBarActivity implements TabHost.OnTabChangeListener
	{
	private int hatchSymbol; // Hatch symbol requested by the caller

     // the tab host
    private TabHost tabHost;
 
    // currently selected fragment
    private ChooseHatchPage currentFragment = null;
    
    /**
     * Maps each tab's tag to its TabInfo, one entry per addTab call.
     */
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, JDlgChooseHatch.TabInfo>();
 
    /**
     * Returns the symbol read from the launching intent, or 0 when the intent had no
     * "iHatchSymbol" extra.
     */
    int getHatchSymbol() { return hatchSymbol; } 
    
	@Override
    public void onCreate(Bundle savedInstanceState)
        {
		super.onCreate(savedInstanceState);
		// Must precede setupTabs, which finds the TabHost in this layout.
		setContentView(R.layout.lcad_activity_mercurio_choosehatch);
		
		if (savedInstanceState == null)
			{
			// Activity created directly, retrieve requested by intent
			Intent intent = getIntent();
			// Defaults to 0 when the caller did not pass the extra.
			hatchSymbol = intent.getIntExtra("iHatchSymbol", 0);
			}
			
		// Setup all pages 
		setupTabs(savedInstanceState);
		
		// The default tab is the page title that ChooseHatchPage reports for the requested symbol,
		// so the dialog opens on the page holding it.
		String tabSelected = getResources().getString(ChooseHatchPage.getPageTitleRes(hatchSymbol));
		if (savedInstanceState != null)
			{
			tabSelected = savedInstanceState.getString("sTabSelected");
			// After recreation the fragment manager has already restored the page under its
			// tab-title tag, so it is looked up instead of being rebuilt; when it is found, the
			// manual onTabChanged call below is skipped.
			currentFragment = (ChooseHatchPage)getFragmentManager().findFragmentByTag(tabSelected);
			}
		
		// The listener is already registered in setupTabs, so when this changes the current tab,
		// onTabChanged runs and sets currentFragment.
		tabHost.setCurrentTabByTag(tabSelected);
		
		/* Manually call callback to create the page of this tab */
		if (currentFragment == null)
			onTabChanged(tabSelected);
        }
    
 
    
    /**
     * Uses the "iHatchSymbol" key, the same key onCreate reads, so the caller gets the result
     * under the name it sent the request with.
     */
    void finishWithResult(int symbol)
    	{	        	
    	// Close the dialog with OK and the chosen symbol
    	Intent intent = new Intent();
    	intent.putExtra("iHatchSymbol", symbol);
    	this.setResult(Activity.RESULT_OK, intent);
    	this.finish();
    	}

    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    	{
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        // The "sTabSelected" value written here is what onCreate reads back to pick the tab and
        // find its fragment.
        super.onSaveInstanceState(outState);
    	}
    
    
    
    
    
    /**
     * Keeps only the tab tag; the class and bundle arguments are accepted but not stored.
     */
    class TabInfo
         {
         String tag;
         @SuppressWarnings("unused") TabInfo(String tabSpecID, Class<?> clazz, Bundle args)
        	{
			tag = tabSpecID;
			}
         }
    
    // Supplies empty views as tab content; the pages are shown as fragments
    class EmptyTabContentFactory implements TabHost.TabContentFactory
    	{

		private final Context context;

		public EmptyTabContentFactory(Context context) {
		    this.context = context;
			}
	
		@Override
		public View createTabContent(String arg0)
			{
			// Zero-size placeholder: the visible page is the fragment placed in sheet_fragLayout,
			// not the tab's own content view.
			View v = new View(context);
		    v.setMinimumWidth(0);
		    v.setMinimumHeight(0);
		    return v;
			}
    	}
    
    /**
     * The localized title serves as both the tag and the indicator, so onTabChanged must compare
     * tab ids against the same string resources.
     */
    private void addTab(Bundle savedInstanceState, int tabStringRes)
    	{
    	String tab = this.getResources().getString(tabStringRes);
     	TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tab).setIndicator(tab);
     	TabInfo theTab = new TabInfo(tab, JDlgChooseHatch.class, savedInstanceState);
     	attachTabContent(this, tabHost, tabSpec, theTab);
     	tabInfos.put(theTab.tag, theTab);
    	}
    
    /**
     * Tab order is the order of the addTab calls: Other, Iso, Ansi, AEC.
     */
    protected void setupTabs(Bundle savedInstanceState)
     {
     this.tabHost = (TabHost)this.findViewById(android.R.id.tabhost);
     // setup() is required before adding tabs to a TabHost taken from a layout.
     tabHost.setup();
     tabHost.clearAllTabs();
     
     // Included pages
     addTab(savedInstanceState, R.string.ChooseHatchBarTitlePageOther);
     addTab(savedInstanceState, R.string.ChooseHatchBarTitlePageIso);
     addTab(savedInstanceState, R.string.ChooseHatchBarTitlePageAnsi);
     addTab(savedInstanceState, R.string.ChooseHatchBarTitlePageAEC);
     
     // Registered only after all tabs exist, so adding the first tab, which makes it current, does
     // not create a page.
     this.tabHost.setOnTabChangedListener(this);
     }
    
    
    private static void attachTabContent(JDlgChooseHatch activity,
			TabHost tabHost,
            TabHost.TabSpec tabSpec,
            TabInfo tabInfo)
    	{
        // The inner factory needs an enclosing instance, hence activity.new inside this static
        // method.
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    	}
    
    @Override
	public void onTabChanged(String tabId)
		{
		String titleOther = this.getResources().getString(R.string.ChooseHatchBarTitlePageOther);
		String titleIso = this.getResources().getString(R.string.ChooseHatchBarTitlePageIso);
		String titleAnsi = this.getResources().getString(R.string.ChooseHatchBarTitlePageAnsi);
				
		// A fresh page is built on every tab change; the previous one is discarded by the replace
		// below.
		currentFragment = new ChooseHatchPage();
		// Any tag that is not the Other, Iso or Ansi title falls to the AEC page, for example the
		// AEC title itself.
		if (tabId.equals(titleOther))
			currentFragment.setPageType(ChooseHatchPage.PageType.ePageOther);
		else if (tabId.equals(titleIso))
			currentFragment.setPageType(ChooseHatchPage.PageType.ePageIso);
		else if (tabId.equals(titleAnsi))
			currentFragment.setPageType(ChooseHatchPage.PageType.ePageAnsi);
		else
			currentFragment.setPageType(ChooseHatchPage.PageType.ePageAEC);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Tab switches are kept off the back stack, so Back does not step through previously
		// viewed tabs.
		ft.disallowAddToBackStack();
		// Tagging with tabId lets onCreate find this fragment by the saved tab title after
		// recreation.
		ft.replace(R.id.sheet_fragLayout, currentFragment, tabId);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		// Apply the transaction immediately
		fragmentManager.executePendingTransactions();
		}
	}
