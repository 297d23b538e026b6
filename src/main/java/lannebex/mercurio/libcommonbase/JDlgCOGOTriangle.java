/*
 * A tabbed activity for a triangle calculation with three tabs: type, results and a CAD selection
 * page. The TabHost supplies only headers with empty content views. onTabChanged hides the current
 * fragment, then shows or creates the fragment tagged with the new tab's label in one shared
 * container. The current tab tag is saved in the state bundle, reselected on restore, and written
 * to the INI store on every change. The angle, five side values and tab index are kept on the
 * activity behind accessors rather than in any one page.
 */
package lannebex.mercurio.libcommonbase;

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
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.util.HashMap;

public class JDlgCOGOTriangle extends ActionBarActivity implements TabHost.OnTabChangeListener
{
	private TabHost tabHost;
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
	private BaseFragment currentFragment = null;

	/**
	 * None of these values is written in onSaveInstanceState, so they go back to 0 when the
	 * activity is re-created.
	 */
	int tabIndex;
	double angle;
	double sideA;
	double sideB;
	double sideC;
	double sideD;
	double sideE;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_cogoangle_main);
		setupTabs(savedInstanceState);
		// entweder initial einen Tab setzen oder gespeicherten Tab setzen
		String sTabSelected = "";
		sTabSelected = getResources().getString(R.string.cogotriangle_TabType);
		// On re-creation, the fragment for the saved tag is looked up so that it is not created a
		// second time.
		if(savedInstanceState == null)
		{
			sTabSelected = getResources().getString(R.string.SelPolyline_TabCad);
		} else
		{
			sTabSelected = savedInstanceState.getString("sTabSelected");
			currentFragment = (BaseFragment)getFragmentManager().findFragmentByTag(String.valueOf(sTabSelected));
		}

		String sFirstTab = getResources().getString(R.string.selplane_TabCad);
		// On re-creation the restored pages have no views yet, so the saved tab is selected in
		// onRestoreInstanceState.
		if (savedInstanceState == null)
		{
			tabHost.setCurrentTabByTag(sFirstTab);
			if(sFirstTab != sTabSelected)
			{
				tabHost.setCurrentTabByTag(sTabSelected);
			}
		}
		// onTabChanged is called directly because setCurrentTabByTag does not fire the listener
		// when that tab is already current.
		if(currentFragment == null)
		{
			onTabChanged(sTabSelected);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		// Saves the header's current tag so that re-creation can restore both the header and its
		// matching fragment.
		state.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// If this tab differs from the current one, the listener fires, and onTabChanged finds the
		// restored fragment by tag and refreshes it.
		tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
	}

	/**
	 * onTabChanged is called explicitly because no tab change event is sent when the type tab is
	 * already current.
	 */
	public void showTypeTab()
	{
		String sTabType = getResources().getString(R.string.cogotriangle_TabType);
		tabHost.setCurrentTabByTag(sTabType);
		onTabChanged(sTabType);
	}

	private void setupTabs(Bundle savedInstanceState)
	{
		// The layout must contain a TabHost with the framework id, and setup() must run before any
		// tab is added.
		this.tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		String StrType = getResources().getString(R.string.cogotriangle_TabType);
		String StrSelPlane = getResources().getString(R.string.selplane_TabCad);
		String StrResults = getResources().getString(R.string.cogoangle_tabResults);

		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(StrType).setIndicator(StrType);
		// TabInfo stores only the tag. The class and bundle passed here are dropped, and the
		// fragment actually created for each tag is chosen in onTabChanged.
		TabInfo tabInfo1 = new TabInfo(StrType, CogoTriangleTypeFragment.class, savedInstanceState);
		JDlgCOGOTriangle.addTab(this, this.tabHost, tabSpec1, tabInfo1);
		this.tabInfos.put(tabInfo1.tag, tabInfo1);

		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec(StrResults).setIndicator(StrResults);
		TabInfo tabInfo4 = new TabInfo(StrResults, CogoAngleFragment.class, savedInstanceState);
		JDlgCOGOTriangle.addTab(this, this.tabHost, tabSpec4, tabInfo4);
		this.tabInfos.put(tabInfo4.tag, tabInfo4);

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(StrSelPlane).setIndicator(StrSelPlane);
		TabInfo tabInfo2 = new TabInfo(StrSelPlane, CogoAnglePageCadFragment.class, savedInstanceState);
		JDlgCOGOTriangle.addTab(this, this.tabHost, tabSpec2, tabInfo2);
		this.tabInfos.put(tabInfo2.tag, tabInfo2);

		// The listener is registered only after all three tabs exist. Adding the first tab makes
		// it current without calling onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	private static void addTab(JDlgCOGOTriangle activity, TabHost tabHost, TabHost.TabSpec tabSpec,
			TabInfo tabInfo)
	{
		// Each tab's content is an empty view. The visible page is the fragment placed in
		// seltopick_fragLayout.
		tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tag)
	{
		// Every change, including the call from onCreate, stores the new tag under
		// SelPlanePick/SelPlanePickFirstPage.
		NativeLibGdk1io.WriteStringValueInIni("SelPlanePick", "SelPlanePickFirstPage", tag);
		String StrType = getResources().getString(R.string.cogotriangle_TabType);
		String StrSelPlane = getResources().getString(R.string.selplane_TabCad);
		String StrResults = getResources().getString(R.string.cogoangle_tabResults);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Tab switches are kept off the back stack, so Back never steps through earlier tabs.
		ft.disallowAddToBackStack();
		// Detach previous view
		if(currentFragment != null)
		{
			currentFragment.isReady();
			ft.hide(currentFragment);
		}
		// Fragments are tagged with the tab label, so an existing page is found and reused. Hidden
		// pages stay added, so their state survives the switch.
		currentFragment = (BaseFragment)fm.findFragmentByTag(tag);
		if(currentFragment == null)
		{
			// If not created yet, create new obj
			if(tag.equals(StrType))
			{
				currentFragment = new CogoTriangleTypeFragment();
			} else if(tag.equals(StrSelPlane))
			{
				// The selection tab maps to CogoTriangleFragment, the same fragment onKeyDown
				// looks up to call releaseEngine.
				currentFragment = new CogoTriangleFragment();
			} else if(tag.equals(StrResults))
			{
				currentFragment = new CogoTriangleResultFragment();
			}
			ft.add(R.id.seltopick_fragLayout, currentFragment, tag);
		} else
		{
			// A reused page gets refresh() before it is shown again; a newly created page does
			// not.
			currentFragment.refresh();
		}
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.show(currentFragment);
		ft.commit();
		// Executing at once attaches the page before the next tab event or lookup by tag.
		fm.executePendingTransactions();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back cancels with an empty intent. If the selection page was ever created, it then gets
		// releaseEngine(). The lookup still works after finish() because finishing does not
		// destroy the activity immediately.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// get an intent ready to be returned to the parent Activity
			String StrSelPlane = getResources().getString(R.string.selplane_TabCad);
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			CogoTriangleFragment SelPlaneFragment = (CogoTriangleFragment)this.getFragmentManager()
					.findFragmentByTag(StrSelPlane);
			if(SelPlaneFragment != null)
			{
				SelPlaneFragment.releaseEngine();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds only the tag, and is stored in tabInfos under that same tag.
	 */
	private class TabInfo
	{
		@SuppressWarnings("unused")
		private String tag;

		TabInfo(String tag, Class<?> clazz, Bundle args)
		{
			this.tag = tag;
		}
	}

	/**
	 * A non-static inner class, so addTab creates it through the activity instance.
	 */
	class EmptyTabContentFactory implements TabHost.TabContentFactory
	{
		private final Context context;

		public EmptyTabContentFactory(Context context)
		{
			this.context = context;
		}

		@Override
		public View createTabContent(String tag)
		{
			View view = new View(context);
			// A zero minimum size keeps the empty content from taking up room under the tab
			// headers.
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}
	}

	public int getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(int index)
	{
		tabIndex = index;
	}

	public double getAngle()
	{
		return angle;
	}

	public void setAngle(double a)
	{
		angle = a;
	}

	public double getSideA()
	{
		return sideA;
	}

	public void setSideA(double c)
	{
		sideA = c;
	}

	public double getSideB()
	{
		return sideB;
	}

	public void setSideB(double c)
	{
		sideB = c;
	}

	public double getSideC()
	{
		return sideC;
	}

	public void setSideC(double c)
	{
		sideC = c;
	}

	public double getSideD()
	{
		return sideD;
	}

	public void setSideD(double c)
	{
		sideD = c;
	}

	public double getSideE()
	{
		return sideE;
	}

	public void setSideE(double c)
	{
		sideE = c;
	}
}
