package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashMap;

/**
 * This shows the two forms of data editing for point data, a tab for the
 * point data and one for its coordinates.
 */
public class JDlgModifyDataPunPtn extends ActionBarActivity
	implements TabHost.OnTabChangeListener
{
	/**
	 * itemData 0 means a new point is being added. Non-zero means an existing point is modified.
	 */
	private TabHost tabHost;
	Button addButton;
	private Fragment currentFragment = null;

	private HashMap<String, TabInfo> tabInfos
		= new HashMap<String, TabInfo> ();

	// This is temporary data
	long codeTmpData = 0;
	long cloudItem = 0;
	long itemData = 0;
	
    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     *
     * @param savedInstanceState State information from a previous invocation
	 *                           of this Activity
     */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
        // call up to super to perform all the magic
        super.onCreate (savedInstanceState);

        // set the content view (tabs and fragment placeholder)
        setContentView (R.layout.lcb_activity_mercurio_modifydatapnt_sheet);

        // Get entity datas
        itemData = getIntent ().getLongExtra ("pItemData", 0);
        cloudItem = getIntent ().getLongExtra ("pCloudItem", 0);
        codeTmpData = getIntent ().getLongExtra ("pCodeTmpData", 0);

        addButton = (Button) findViewById (R.id.modifydatasheetpnt_btnAdd);
        addButton.setOnClickListener (addClickListener);

        // now initialize tabs
        setupTabs (savedInstanceState);

        // Adding is only offered in add mode. In modify mode, Back saves instead.
        if (itemData != 0)
        	addButton.setVisibility (View.INVISIBLE);
        else
        	addButton.setVisibility (View.VISIBLE);

        // now set the current tab
        String tab = getResources ().getString (
        	R.string.ModifyData_TabPunPnt);
        // After a restore, the FragmentManager has re-attached the fragment under the saved tab
        // tag, so it is reused instead of creating a new one.
        if (savedInstanceState != null)
        {
        	tab = savedInstanceState.getString ("sTabSelected");
        	currentFragment = getFragmentManager ().findFragmentByTag (tab);
        }
        // Selecting the already current first tab fires no change callback. So when nothing was
        // restored, the first fragment is created explicitly below.
        tabHost.setCurrentTabByTag (tab);
        if (currentFragment == null)
        {
        	onTabChanged (tab);
        }
	}

    /**
     * Saves the selected tab.
     *
     * @param outState The state to be saved
     */
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
        // The tab tag equals the fragment tag used in onTabChanged, so onCreate can look the
        // fragment up by it.
        outState.putString ("sTabSelected", tabHost.getCurrentTabTag ());
        super.onSaveInstanceState (outState);
	}

    /**
     * Create the tabs for display.
     *
     * @param bundle Bundle of settings used to populate tabs
     */
	private void setupTabs (Bundle bundle)
	{
        this.tabHost = (TabHost) findViewById (android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs are added.
        this.tabHost.setup ();  // required!

        String titlePun = getResources ().
        	getString (R.string.ModifyData_TabPunPnt);
        String titleCoord = getResources ().
        	getString (R.string.ModifyData_TabCoordPnt);

        // add tabs
        TabHost.TabSpec spec = tabHost.newTabSpec (titlePun).setIndicator (titlePun);
        TabInfo info = new TabInfo (titlePun, PointPageFragment.class, bundle);
        addTabWithContent (this, tabHost, spec, info);
        tabInfos.put (info.tag, info);
        
        spec = tabHost.newTabSpec (titleCoord).setIndicator (titleCoord);
        info = new TabInfo (titleCoord, PunPtnCodeFragment.class, bundle);
        addTabWithContent (this, tabHost, spec, info);
        tabInfos.put (info.tag, info);

        tabHost.setOnTabChangedListener (this);
    }
	
	/**
	 * Add a tabspec to a tabHost with displaying a content. For the tabspec
	 * to really exists be careful to call tabspec.setContent(stubContent).
	 *
	 * @param ptn       The activity creating the tab content
	 * @param tabHost   The tabhost containing this tabs
	 * @param tabSpec   The tab with no content associated
	 * @param tabInfo   The info data of the tab when selected
	 */
	private static void addTabWithContent (JDlgModifyDataPunPtn ptn,
		TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
	{

		// TabHost.addTab throws when a spec has no content. An empty view is supplied, and the
		// real page goes into the fragment container.
		tabSpec.setContent (ptn.new PlaceholderTabFactory (ptn));
		tabHost.addTab (tabSpec);
	}
	
    /**
     * This is called when the user presses the Back button.
     *
     * @param keyCode Key code for keyboard button for input
     * @param event   KeyEvent for keyboard button press
     *
     * @return True if dialog closed
     */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// In modify mode Back saves and returns OK, but only if the fragment is ready. Otherwise
		// the dialog does not finish.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent ();
			intent.putExtra ("pCodeTmpData", codeTmpData);

			// If we are in "modify" mode, then this should always
			// be saved, and exit.
			if (currentFragment != null && itemData != 0)
			{
				if (!((AbstractSoftInputFragment) currentFragment).canGoBack()) {
					return false;
				}
				((AbstractSoftInputFragment) currentFragment).onSelectionChanged ();
				setResult (Activity.RESULT_OK, intent);
        		finish ();
        		return true;
			}
			// In add mode the temporary point held by the fragment is deleted before cancelling,
			// so it does not outlive the dialog.
			if (((AbstractSoftInputFragment) currentFragment).currentPointId != 0) {
				NativeLibGmw2dtgn.Egn_Delete (((AbstractSoftInputFragment) currentFragment).currentPointId);
			}
			setResult (Activity.RESULT_CANCELED, intent);
         	finish ();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

    /**
     * Supplies empty views as tab content; the content is shown in
     * fragments.
     */
    class PlaceholderTabFactory implements TabHost.TabContentFactory
    {
        private final Context context;

        public PlaceholderTabFactory (Context context)
        {
            this.context = context;
        }

        @Override
		public View createTabContent (String tag)
        {
            // Zero minimum size keeps the tab content area from taking space.
            View v = new View (context);
            v.setMinimumWidth (0);
            v.setMinimumHeight (0);
            return v;
        }
    }

    /**
     * Container for a tab
     */
    private class TabInfo
    {
        private String tag;

        TabInfo (String tag, Class<?> clss, Bundle args)
        {
            this.tag = tag;
        }
    }

    /**
     * @param tabId The string value of the id if the current tab
     */
	@Override
	public void onTabChanged (String tabId)
	{
		String tabToMatch = getResources ().getString (
			R.string.ModifyData_TabPunPnt);
		String tabToPoint = getResources ().getString (
			R.string.ModifyData_TabCoordPnt);

		// Decide whether a new fragment has to be shown; the data of
		// the current fragment is saved first.
        boolean viewFragment = false;
        // 0 and -1 mean no point is carried over to the new fragment.
        long objectId = 0;
        int objectIdx = -1;
		// A paused fragment is replaced only when the other tab was chosen. An active fragment is
		// saved first, and its point id and index are handed to the new page. If it is not ready
		// to save, the tab bar is switched back to the current fragment's tab, which re-enters this
		// method, and the current fragment stays.
		if (currentFragment != null)
		{
			if (((AbstractSoftInputFragment) currentFragment).paused)
			{
				// Make sure we haven't clicked the current tab
				if (tabId.equals (tabToMatch) &&
						currentFragment.getClass ().equals (
						PointPageFragment.class))
					;
				else if (tabId.equals (tabToPoint) &&
						currentFragment.getClass ().equals (
						PunPtnCodeFragment.class))
					;
				else
					viewFragment = true;
			}
			else if (((AbstractSoftInputFragment) currentFragment).canGoBack())
			{
				((AbstractSoftInputFragment) currentFragment).onSelectionChanged();
				objectId = ((AbstractSoftInputFragment) currentFragment).currentPointId;
				objectIdx = ((AbstractSoftInputFragment) currentFragment).currentIndex;
				viewFragment = true;
			}
			else
				tabHost.setCurrentTabByTag (currentFragment.getTag ());
		}
		else
			viewFragment = true;

		if (viewFragment)
		{
			if (tabId.equals (tabToMatch))
            	currentFragment = new PointPageFragment ();
			else if (tabId.equals (tabToPoint))
				currentFragment = new PunPtnCodeFragment ();

			Bundle args = new Bundle ();
			args.putLong ("pItemData", itemData);
			args.putLong ("pCloudItem", cloudItem);
			args.putLong ("pTempEgn", objectId);
			args.putInt ("iIndex", objectIdx);
			args.putLong ("pCodeTmpData", codeTmpData);
    		currentFragment.setArguments (args);

			FragmentManager fm =
				getFragmentManager ();
			FragmentTransaction ft =
				fm.beginTransaction ();
			// No fragment back stack, so the Back key reaches onKeyDown instead of popping pages.
			ft.disallowAddToBackStack ();   // Disable back

			// replace whatever is in the fragment_container view with this
			// fragment
			ft.replace (R.id.modifydatasheet_fragLayout,
					currentFragment, tabId);

			// Set animations
			ft.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// commit the transaction
			ft.commit ();
			// Runs the commit now instead of on a later loop pass, so the new fragment is attached
			// when this method returns.
			fm.executePendingTransactions ();
		}
	}

    // Adds the new point and closes the dialog
    ThrottledClickListener addClickListener = new ThrottledClickListener ()
    {
		@Override
		public void onThrottledClick (View v)
        {
        	// Complete data entry
        	if (currentFragment != null && itemData == 0 &&
        		((AbstractSoftInputFragment) currentFragment).canGoBack())
        	{
				// Order matters. The fragment saves into the temporary point first. The new point
				// copies it and takes its codes, and only then are the temporary codes and point
				// deleted. idx is the insert position in the library.
				int idx = ((AbstractSoftInputFragment) currentFragment).currentIndex;
				long hLibPnt = NativeLibGmw8flce.GetLibPnt();
				// Add a new point to the library, copy the temporary point
				// into it and delete the temporary point
				long hNewEgn = NativeLibGmw3dtpn.LibPnt_AddPtn (hLibPnt, idx, true);

        		((AbstractSoftInputFragment) currentFragment).onSelectionChanged();
				// Reads the temporary point, so it must come before its Egn_Delete.
				NativeLibGmw2dtgn.Egn_CopyOperation (hNewEgn,
					((AbstractSoftInputFragment) currentFragment).currentPointId);
				// Now update the codes in the new point
				NativeLibGmw2dtgn.FCodeUtils_UpdateEgnCodes (hNewEgn,
					((AbstractSoftInputFragment) currentFragment).
						getEntityId());
				// Free the temporary code data
				NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete (
					((AbstractSoftInputFragment) currentFragment).
						getEntityId());
				// Get rid of the old point
				NativeLibGmw2dtgn.Egn_Delete (
					((AbstractSoftInputFragment) currentFragment).
						currentPointId);
				// Mark the point library as modified
				NativeLibGmw3dtpn.LibPnt_SetModifiedFlag (hLibPnt, true);

        		// And get out of here
				Intent intent = new Intent ();
				// OK tells the caller a point was added.
				intent.putExtra ("pCodeTmpData", codeTmpData);
				setResult (Activity.RESULT_OK, intent);
	        	finish();
        	}
        }
    };
}
