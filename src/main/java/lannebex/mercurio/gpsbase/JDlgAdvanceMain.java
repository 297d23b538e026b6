/*
 * Runs a single-tab options dialog whose page is a fragment, not the tab content. The tab gets a
 * blank placeholder view, and onTabChanged shows the page in advance_fragLayout, hiding the
 * previous one. onCreate reads paramBundle from the launching intent and selects the saved or
 * default tab. OK first notifies the current page and then returns resultIntent with RESULT_OK.
 * Cancel and the back key return RESULT_CANCELED.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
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
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;

import java.util.HashMap;

public class JDlgAdvanceMain extends ActionBarActivity implements TabHost.OnTabChangeListener {
    protected Button okButton;
	protected Button cancelButton;
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// OK always acts on the page that onTabChanged last showed, so at least one tab change
			// or the manual call in onCreate must have run before the button is usable.
			AbstractSoftInputFragment currFr = currentFragment;
			currFr.onSelectionChanged();

			// resultIntent is a public field, so it is returned exactly as it stands after the
			// page's onSelectionChanged call.
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
    
	private TabHost tabHost;
	private AbstractSoftInputFragment currentFragment = null;
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

	public Bundle paramBundle = new Bundle();
	public Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgb_activity_mercurio_advance_main);

		setupTabs(savedInstanceState);

		okButton = (Button) findViewById(R.id.advance_btnOk);
		cancelButton = (Button) findViewById(R.id.advance_btnCanc);

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the empty default bundle; getBundleExtra gives null when the intent carries
			// no "pBundle" extra.
			paramBundle = getIntent().getBundleExtra("pBundle");
		}

		/* restore the currently selected tab */
		String currentTagName;
		// A fresh start opens the general tab; after recreation the tag written by
		// onSaveInstanceState is used.
		if (savedInstanceState == null) {
			currentTagName = getResources().getString(R.string.Advance_TabGeneral);
		} else {
			currentTagName = savedInstanceState.getString("sTabSelected");
		}
		tabHost.setCurrentTabByTag(currentTagName);
		// If the requested tab is already current, TabHost reports no change and onTabChanged
		// never runs, so the page is attached here by hand.
		if (currentFragment == null)
			onTabChanged(currentTagName);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag of the visible tab is kept so that onCreate can select the same tab after
		// recreation.
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	private void setupTabs(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		String tab1Tag = getResources().getString(R.string.Advance_TabGeneral);
		TabHost.TabSpec tab1Spec = tabHost.newTabSpec(tab1Tag).setIndicator(tab1Tag);
		// Only the tag of TabInfo is kept; the map is keyed by that same tag.
		TabInfo tabInfo1 = new TabInfo(tab1Tag, AdvancePageGeneralFragment.class, savedInstanceState);
		attachTabContent(this, tabHost, tab1Spec, tabInfo1);
		tabInfos.put(tabInfo1.tag, tabInfo1);

		// The listener is registered after the tab is added, so selecting a tab while adding it
		// reaches no listener.
		tabHost.setOnTabChangedListener(this);
	}

	/** Information about each tab */
	private class TabInfo {
		private String tag;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
		}
	}

	/*
	 * Factory that gives every tab an empty content view.
	 */
	class BlankTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		public BlankTabFactory(Context c) {
			context = c;
		}

		@Override
		public View createTabContent(String tag) {
			// The placeholder has no minimum size, so the tab area takes no room and the fragment
			// container holds the visible page.
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Add each tab with blank content so that we can define our own Fragment at
	 * that position in the xml layout.
	 * 
	 * @param activity
	 * @param tabHost
	 * @param tabSpec
	 * @param tabInfo
	 */
	private static void attachTabContent(JDlgAdvanceMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach blank position holder.
		tabSpec.setContent(activity.new BlankTabFactory(activity));

		// finally add the Tab to the TabHost
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tag) {
		String tab1Tag = getResources().getString(R.string.Advance_TabGeneral);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Tab switches are kept off the back stack, so the back key never undoes a page change.
		ft.disallowAddToBackStack();

		/* hide the old fragment */
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}

		/**
		 * find out which tab is requested. check if its attached for the
		 * first time
		 */
		currentFragment = (AbstractSoftInputFragment) fm.findFragmentByTag(tag);
		// A page kept by the FragmentManager across recreation is found by its tag and reused;
		// only when none exists is a new page created and added under that tag. Only the general
		// tab's tag is mapped to a page class.
		if (currentFragment == null) {
			if (tag.equals(tab1Tag))
				currentFragment = new AdvancePageGeneralFragment();
			/* add to the layout */
			ft.add(R.id.advance_fragLayout, currentFragment, tag);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.show(currentFragment);
		ft.commit();
		// Runs the commit at once, so the page is attached and shown before onCreate or the OK
		// listener goes on.
		fm.executePendingTransactions();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like Cancel, and returning true keeps the default back handling from also
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
