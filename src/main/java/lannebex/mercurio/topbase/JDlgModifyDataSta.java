/*
 * Station editing activity built like the point dialog: a tab host with blank placeholder tabs and
 * one container where onTabChanged swaps in a station page or a station codes fragment, tagged by
 * tab id. When the intent flag bOnlyCod is set, only the coordinate tab is created and selected.
 * Item and cloud item from the intent go to each new fragment as arguments. Unlike the point
 * dialog, it never asks the current page canGoBack, and Back always finishes after notifying the
 * page.
 */
package lannebex.mercurio.topbase;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgModifyDataSta extends ActionBarActivity implements TabHost.OnTabChangeListener{
	private TabHost tabHost;
	private Fragment currentFragment = null;	
	boolean onlyCoord;
	
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, JDlgModifyDataSta.TabInfo>();
    private class TabInfo {
        private String tag;
        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
        }
    }

    class BlankTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public BlankTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    
    long cloudItem = 0;
	long itemData = 0;
    
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);				
		setContentView(R.layout.ltb_activity_mercurio_modifydatatop_sheet);
		// Legge i dati dell'ultimo elemento selezionato
		Intent localIntent = getIntent();
		// Read before the tab is selected, since selecting a different tab calls onTabChanged,
		// which passes these fields to the new fragment.
		itemData = localIntent.getLongExtra("pItemData", 0);		
		cloudItem = localIntent.getLongExtra("pCloudItem", 0);
		// Has to be read before setupTabs, which leaves out the station tab when this is set.
		onlyCoord = localIntent.getBooleanExtra("bOnlyCod", false);
		setupTabs(bundle);

		
		String tabSel;
		// The default is the first tab created: the station tab, or the coordinate tab when it is
		// the only one.
		if (!onlyCoord)
			tabSel = getResources().getString(R.string.ModifyData_TabSta);
		else
			tabSel = getResources().getString(R.string.ModifyData_TabCoordTop);

		// Legge il tab selezionato
		if (bundle != null)
		{
			// A saved tab overrides the default, and its fragment is found under the tag
			// onTabChanged gave it.
			tabSel = bundle.getString("sTabSelected");
			currentFragment = getFragmentManager().findFragmentByTag(tabSel);
		}
		tabHost.setCurrentTabByTag(tabSel);
		
		// A page is built only when none was restored.
		if (currentFragment == null)
		  onTabChanged(tabSel);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(bundle);
	}
	
	private void setupTabs(Bundle bundle) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(); // you must call this before adding your tabs!
		String tabStazioneStr = getResources().getString(R.string.ModifyData_TabSta);
		String tabCoordStr = getResources().getString(R.string.ModifyData_TabCoordTop);		
		
		// With onlyCoord set the host holds a single tab, so tabStazioneStr never matches in
		// onTabChanged.
		if (!onlyCoord)
		{
			// Tab Stazione
			TabHost.TabSpec tabSpecStazione = tabHost.newTabSpec(tabStazioneStr).setIndicator(tabStazioneStr);

			TabInfo tabInfo;
			tabInfo = new TabInfo(tabStazioneStr, StationPageFragment.class, bundle);
			addTabWithContent(this, tabHost, tabSpecStazione, tabInfo);			
			tabInfos.put(tabInfo.tag, tabInfo);
		}

		// Tab Coordinate
		TabHost.TabSpec tabSpecCoord = tabHost.newTabSpec(tabCoordStr).setIndicator(tabCoordStr);
		// This tab is always added. It uses the same string resource as the point dialog's
		// coordinate tab but shows StationCodesFragment.
		TabInfo tabInfo = new TabInfo(tabCoordStr, StationCodesFragment.class, bundle);
		addTabWithContent(this, tabHost, tabSpecCoord, tabInfo);			
		tabInfos.put(tabInfo.tag, tabInfo);

		tabHost.setOnTabChangedListener(this);
	}

	private static void addTabWithContent(JDlgModifyDataSta activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new BlankTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}		
			
	@Override
	public void onTabChanged(String tabId) {
		String tabStazioneStr = getResources().getString(R.string.ModifyData_TabSta);
		String tabCoordStr = getResources().getString(R.string.ModifyData_TabCoordTop);

		// A live page always hands over its data through onSelectionChanged and is replaced. A
		// paused page is kept only when it already matches the requested tab.
		boolean createPage = true;
		if (currentFragment!=null)
		{
			if (((AbstractSoftInputFragment)currentFragment).paused==false)
			{
			  ((AbstractSoftInputFragment)currentFragment).onSelectionChanged();
			  createPage = true;
			}
			else if ((tabId.equals(tabStazioneStr)&&(currentFragment.getClass().equals(StationPageFragment.class)))||
				    (tabId.equals(tabCoordStr)&&(currentFragment.getClass().equals(StationCodesFragment.class))))
			  createPage = false;			
		}
		
		if (createPage)
		{
			// Crea il nuovo fragment
			if (tabId.equals(tabStazioneStr))
			  currentFragment = new StationPageFragment();				
			else if (tabId.equals(tabCoordStr))
			  currentFragment = new StationCodesFragment();				

			// Only item and cloud item are passed, with no temporary-point data as in the point
			// dialog.
			Bundle args = new Bundle();
			args.putLong("pItemData", itemData);
			args.putLong("pCloudItem", cloudItem);			
			currentFragment.setArguments(args);					

			// Visualizza il nuovo fragment
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Kept off the back stack, so Back is handled by onKeyDown.
			ft.disallowAddToBackStack();			
			// The tag equals the tab id, so onCreate can look the fragment up after recreation.
			ft.replace(R.id.modifydatasheettop_fragLayout, currentFragment, tabId); 
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			// Committed at once, so currentFragment is attached when this method returns.
			fm.executePendingTransactions();						
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// The page is notified through onSelectionChanged, as on a tab switch, before
			// finishing; no result is set here.
			if (currentFragment!=null)
     		  ((AbstractSoftInputFragment)currentFragment).onSelectionChanged();
			finish();
			return false;
		}
		else
		  return super.onKeyDown(keyCode, event);
	}
}
