/*
 * Activity with two tabs, point data and coordinates, that swaps one fragment into a single
 * container whenever the tab changes. The tab host holds only empty placeholder views. The real
 * page is a fragment built in onTabChanged and tagged with the tab id, so it can be found again
 * after recreation. Item, cloud item, temporary-point flag and temporary code from the launching
 * intent go to each new fragment as arguments. On a tab switch or Back, the current page's
 * canGoBack decides whether to proceed, and Back returns the temporary code as the result.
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

public class JDlgModifyDataPunTop extends ActionBarActivity implements TabHost.OnTabChangeListener{
	private TabHost tabHost;
	/**
	 * Cast to AbstractSoftInputFragment wherever it is used, so every page placed here has to
	 * extend that class.
	 */
	private Fragment currentFragment = null;	
	private boolean isTmpPoint;
	long codeTmpData;

	private HashMap<String, TabInfo> tabInfos = new HashMap<String, JDlgModifyDataPunTop.TabInfo>();
    private class TabInfo {
        private String tag;
        /**
         * Only the tag is stored; onTabChanged chooses the page class again by comparing the tab
         * id.
         */
        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
        }
    }

    /**
     * Gives each tab a zero-size empty view, since the page content lives in the fragment
     * container and not in the tab host.
     */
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
		// The tabs must exist before a tag can be selected further down.
		setupTabs(bundle);		
		// Legge il tab selezionato
		String tabSel = getResources().getString(R.string.ModifyData_TabPunTop);
		if (bundle != null)
		{
			// After recreation the saved tab is reused, and its fragment is looked up under the
			// tag that onTabChanged gave it.
			tabSel = bundle.getString("sTabSelected");
			currentFragment = getFragmentManager().findFragmentByTag(tabSel);
		}
		// Legge i dati dell'ultimo elemento selezionato e verifica se è un punto temporaneo da memorizzare nel database		
		Intent localIntent = getIntent();
		// Extras are read before the tab is selected, because selecting a different tab calls
		// onTabChanged, which copies these fields into the new fragment's arguments.
		itemData = localIntent.getLongExtra("pItemData", 0);
		cloudItem = localIntent.getLongExtra("pCloudItem", 0);		
		// The default is true when the extra is missing, so a caller has to pass false explicitly
		// for a point that is not temporary.
		isTmpPoint = localIntent.getBooleanExtra("bTmpPoint", true);
		codeTmpData = localIntent.getLongExtra("pCodeTmpData", 0);
		tabHost.setCurrentTabByTag(tabSel);
		
		// A page is built only when none was restored; otherwise the restored fragment stays in
		// place.
		if (currentFragment == null)
		  onTabChanged(tabSel);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Saved so that onCreate can restore both the tab and its fragment.
		bundle.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(bundle);
	}
	
	private void setupTabs(Bundle bundle) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(); // you must call this before adding your tabs!
		String tabPuntoStr = getResources().getString(R.string.ModifyData_TabPunTop);
		String tabCoordStr = getResources().getString(R.string.ModifyData_TabCoordTop);		

		TabInfo tabInfo=null;
		// The tag and the indicator are the same localized string, and onTabChanged compares tab
		// ids against that string.
		TabHost.TabSpec tabSpecPunto = tabHost.newTabSpec(tabPuntoStr).setIndicator(tabPuntoStr);
		tabInfo = new TabInfo(tabPuntoStr, PointPageFragment.class, bundle);
		addTabWithContent(this, tabHost, tabSpecPunto, tabInfo);			
		tabInfos.put(tabInfo.tag, tabInfo);

		// Tab Coordinate
		TabHost.TabSpec tabSpecCoord = tabHost.newTabSpec(tabCoordStr).setIndicator(tabCoordStr);
		tabInfo = new TabInfo(tabCoordStr, PointCoordFragment.class, bundle);
		addTabWithContent(this, tabHost, tabSpecCoord, tabInfo);			
		tabInfos.put(tabInfo.tag, tabInfo);

		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Static, taking the activity explicitly, so the inner factory can be bound to that instance.
	 */
	private static void addTabWithContent(JDlgModifyDataPunTop activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new BlankTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}		
			
	@Override
	public void onTabChanged(String tabId) {
		String tabPuntoStr = getResources().getString(R.string.ModifyData_TabPunTop);
		String tabCoordStr = getResources().getString(R.string.ModifyData_TabCoordTop);
		
		// A live page has to agree through canGoBack before it is replaced. A paused page is
		// replaced unless it already matches the requested tab.
		boolean createPage = true;		
		if (currentFragment!=null)
		{
			// paused being false marks the page as live, so its data is passed on through
			// onSelectionChanged before the swap.
			if (((AbstractSoftInputFragment)currentFragment).paused==false)
			{
				if (((AbstractSoftInputFragment) currentFragment).canGoBack())
				{
					((AbstractSoftInputFragment)currentFragment).onSelectionChanged();
					createPage = true;
				}
				else {
				  // Annulla il cambio tab (per memorizzare
				  // prima la pagina corrente)
				  tabHost.setCurrentTabByTag(tabPuntoStr);
				  // Reselecting the point tab undoes the switch, and no new page is built, so the
				  // current fragment stays.
				  createPage = false;
				}				
			}
			else if ((tabId.equals(tabPuntoStr)&&(currentFragment.getClass().equals(PointPageFragment.class)))||
				      (tabId.equals(tabCoordStr)&&(currentFragment.getClass().equals(PointCoordFragment.class))))
			  createPage = false;			
		}
		
		if (createPage)
		{
			// Crea il nuovo fragment		                   		
			if (tabId.equals(tabPuntoStr))
			  currentFragment = new PointPageFragment();				
			else if (tabId.equals(tabCoordStr))
			  currentFragment = new PointCoordFragment();				

			Bundle args = new Bundle();
			args.putLong("pItemData", itemData);
			args.putLong("pCloudItem", cloudItem);
			// The intent flag bTmpPoint is passed on under the key bIsTmpPnt.
			args.putBoolean("bIsTmpPnt", isTmpPoint);
			args.putLong("pCodeTmpData", codeTmpData);
			currentFragment.setArguments(args);					

			// Visualizza il nuovo fragment
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Pages are kept off the back stack, so Back reaches onKeyDown instead of popping
			// pages.
			ft.disallowAddToBackStack();			
			// The tab id becomes the fragment tag, which is what onCreate looks up after
			// recreation.
			ft.replace(R.id.modifydatasheettop_fragLayout, currentFragment, tabId); 
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			// Runs the transaction at once, so the new fragment is attached before this method
			// returns.
			fm.executePendingTransactions();						
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (currentFragment!=null)
			{
				// When the page refuses, the method returns false without finishing or calling
				// super, so the dialog stays open.
				if (((AbstractSoftInputFragment) currentFragment).canGoBack())
				{
					((AbstractSoftInputFragment)currentFragment).onSelectionChanged();
				}
				else return false;				
			}
			// Invia il codice tmp punto del punto che deve essere aggiornato
			Intent resultIntent = new Intent();
			resultIntent.putExtra("pCodeTmpData", codeTmpData);
			// RESULT_OK is set on every Back that passes the page check, whether or not anything
			// was edited.
			setResult(RESULT_OK, resultIntent);		
			finish();
			return false;
		}
		else
		  return super.onKeyDown(keyCode, event);
	}
}
