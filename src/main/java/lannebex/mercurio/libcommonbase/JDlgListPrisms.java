package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.SpinnerImageTextAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgPrismMgr;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialog that lists the prisms the current instrument can use. It sizes its own window from the
 * measured list, title and button, and closes once a prism is applied or the prism manager
 * returns.
 */
public class JDlgListPrisms extends ActionBarActivity
{
	private RelativeLayout rootLayout;
	private TextView titleView;
	private ListView prismList;
	private Button managerButton;

	/**
	 * Each height stays 0 until its widget's first layout reports it. updateWindowHeight treats 0 as
	 * "not known yet".
	 */
	private int buttonHeight = 0;
	private int titleHeight = 0;
	private int listHeight = 0;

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
		super.onCreate (savedInstanceState);
		setContentView (
				R.layout.lcb_activity_mercurio_selprism);

		// Find layout elements
		rootLayout = (RelativeLayout) findViewById (R.id.selprism_relLayout);
		titleView = (TextView) findViewById (R.id.selprism_txtTitle);
		prismList = (ListView) findViewById (R.id.selprism_lstPrisms);
		managerButton = (Button) findViewById (R.id.selprism_btnPrismManager);

		// Set callbacks and populate the list
		prismList.setOnItemClickListener (itemClickListener);
		prismList.addOnLayoutChangeListener (listLayoutListener);
		titleView.addOnLayoutChangeListener (titleLayoutListener);
		managerButton.addOnLayoutChangeListener (buttonLayoutListener);
		managerButton.setOnClickListener (managerClickListener);
		// Fills the list adapter. It must run before the first layout, so the list layout listener
		// finds a row to measure.
		fillPrismList();
	}

	/**
	 * Saves the instance state.
	 *
	 * @param outState The state to be saved
	 */
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
	}

	private void updateWindowHeight()
	{
		// Each of the three layout listeners calls this, so only the last one to report actually
		// resizes. If any height stays 0 (for example, an empty list), the window keeps its layout
		// size.
		if (listHeight == 0 || titleHeight == 0 || buttonHeight == 0)
			return;

		// Get the widget margins
		ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams)
				prismList.getLayoutParams();
		ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams)
				managerButton.getLayoutParams();
		ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams)
				titleView.getLayoutParams();
		// Sum the paddings and margins around the widgets
		int activeHeight = rootLayout.getPaddingTop ()
				+ rootLayout.getPaddingBottom ()
				+ listParams.topMargin
				+ listParams.bottomMargin
				+ buttonParams.topMargin
				+ buttonParams.bottomMargin
				+ titleParams.topMargin
				+ titleParams.bottomMargin;
		// Now adjust the window size
		WindowManager.LayoutParams wndParams =
				getWindow ().getAttributes ();
		// Example: list 184, title 40, button 50, paddings and margins 30 gives a window height of
		// 304.
		wndParams.height = listHeight + titleHeight + buttonHeight + activeHeight;
		// Limit the height for small screens
		BaseApplication app = (BaseApplication) getApplication ();
		double scale = app.getScaleFactor ();
		// Caps the window at 390 units scaled by the application factor, so a long archive cannot
		// exceed small screens.
		int height = DimensionUtils.scaleDimension (
				getResources (), 390, scale);
		if (wndParams.height > height)
			wndParams.height = height;
		getWindow ().setAttributes (wndParams);
	}

	// Handle call backs from sub-dialogs
	@Override
	protected void onActivityResult (int requestCode,
			int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// 3001 is the request code used by the manager button. The prism is reloaded from the
			// archive whatever the result code, and then this dialog closes too.
			case 3001:
				// Reload the instrument
				long hInstrument = NativeLibGmw8flce.GetStrumentiTop ();
				if (hInstrument != 0)
				{
					NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive (
							hInstrument);
				}
				finish();
				break;
			default:
				break;
		}
		super.onActivityResult (requestCode, resultCode, data);
	}

	/**
	 * This is the prism click listener used to select the prism for the
	 * current station. The prism dialog should disappear.
	 *
	 * @param prismNum The prism to apply
	 */
	private void applyPrism (int prismNum)
	{
		// Apply the prism
		long hInstrument = NativeLibGmw8flce.GetStrumentiTop ();
		// Without an instrument handle nothing is applied, but the dialog still closes.
		if (hInstrument != 0)
		{
			// The archive prism is reloaded only when the instrument accepted the new number.
			if (NativeLibGmw6cmsa.CEStrumentiTop_SetCurrPrismNum (
					hInstrument, prismNum))
			{
				NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive (
						hInstrument);
			}
		}
		finish();
	}

	/**
	 * This is called when the user selects a prism.
	 *
	 * @param prismNum The user-selected prism number.
	 */
	private void selectPrism (int prismNum)
	{
		// Update the available prisms highlight
		SpinnerImageTextAdapter adapter =
				(SpinnerImageTextAdapter) prismList.getAdapter ();
		// Only the highlight changes here. applyPrism is posted so it runs after this click
		// callback has returned, not from inside it.
		adapter.setSelectedPosition (prismNum);

		// Do the application delayed!
		messageHandler.obtainMessage (1,
				Integer.valueOf (prismNum))
				.sendToTarget ();
	}

	private ListView.OnItemClickListener itemClickListener =
			new ListView.OnItemClickListener ()
	{
		public void onItemClick (AdapterView<?> parent,
								 View view, int position, long id)
		{
			// The row position is used directly as the prism number. The full list is built in
			// archive index order, and the reduced list in the fixed order prism, no prism, long
			// no prism.
			selectPrism (position);
		}
	};

	// Respond to manager button click
	private ThrottledClickListener managerClickListener =
			new ThrottledClickListener ()
	{
		@Override
		public void onThrottledClick (View v)
		{
			Intent intent = new Intent (
					JDlgListPrisms.this,
					JDlgPrismMgr.class);
			// Must match the case in onActivityResult.
			startActivityForResult (intent, 3001);
		}
	};

	/**
	 * The selection highlight is updated first; the prism change is then
	 * applied through this handler.
	 */
	static class PrismHandler extends Handler
	{
		/**
		 * Weak so the handler does not keep the activity reachable on its own.
		 */
		private WeakReference<JDlgListPrisms> activityRef = null;

		public void setActivity (WeakReference<JDlgListPrisms> activity)
		{
			activityRef = activity;
		}

		@Override
		public synchronized void handleMessage (Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Message 1 carries the Integer prism number posted by selectPrism.
					activityRef.get ().applyPrism (
							((Integer) msg.obj).intValue ());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper.
	 */
	private PrismHandler messageHandler = new PrismHandler ();

	public JDlgListPrisms ()
	{
		// Field initializers have already run here, so messageHandler exists.
		messageHandler.setActivity (new WeakReference<
				JDlgListPrisms> (this));
	}

	// This updates the active window height so it can scale
	View.OnLayoutChangeListener listLayoutListener =
			new View.OnLayoutChangeListener ()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
								   int bottom, int oldLeft, int oldTop, int oldRight,
								   int oldBottom)
		{
			// Only the first layout, when all old bounds are 0, is measured. Later relayouts,
			// including the one caused by resizing the window, are ignored, so the window is not
			// resized again.
			if (oldLeft != 0 || oldTop != 0 ||
					oldRight != 0 || oldBottom != 0)
				return;

			// Get the total size of the list
			ListView list = (ListView) v;
			// No row exists when the adapter is missing or empty. The window is then never
			// resized.
			View child = list.getChildAt (0);
			if (child == null)
				return;
			int childHeight = child.getMeasuredHeight ();
			// This assumes every row has the first row's height. Example: 4 rows of 48 with a
			// divider of 1 gives 4*48 + 3*1 = 195.
			float totalHeight = prismList.getCount() * childHeight
					+ (prismList.getCount() - 1) * prismList.getDividerHeight();

			listHeight = (int) totalHeight;
			updateWindowHeight();
		}
	};

	// This updates the active window height so it can scale
	View.OnLayoutChangeListener titleLayoutListener =
			new View.OnLayoutChangeListener ()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
								   int bottom, int oldLeft, int oldTop, int oldRight,
								   int oldBottom)
		{
			// Same first-layout-only rule as the list listener.
			if (oldLeft != 0 || oldTop != 0 ||
					oldRight != 0 || oldBottom != 0)
				return;

			// Remember the measured height of the title
			titleHeight = v.getMeasuredHeight ();
			updateWindowHeight();
		}
	};

	// This updates the active window height so it can scale
	View.OnLayoutChangeListener buttonLayoutListener =
			new View.OnLayoutChangeListener ()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
								   int bottom, int oldLeft, int oldTop, int oldRight,
								   int oldBottom)
		{
			// Same first-layout-only rule as the list listener.
			if (oldLeft != 0 || oldTop != 0 ||
					oldRight != 0 || oldBottom != 0)
				return;

			// Remember the measured height of the button
			buttonHeight = v.getMeasuredHeight ();
			updateWindowHeight();
		}
	};

	/**
	 * Fills the list with the prisms the instrument can use
	 */
	private void fillPrismList()
	{
		// Populate the list with available prisms
		long hInstrument = NativeLibGmw8flce.GetStrumentiTop ();
		// Full archive list when the instrument supports full prism change. Otherwise a fixed list
		// of 2 or 3 options. When neither applies, no adapter is set and the list stays empty.
		if (hInstrument != 0 && NativeLibGmw6cmsa.
				CEStrumentiTop_IsAbleToFullChangePrism(hInstrument))
		{
			int numPrisms = NativeLibGmw6cmsa.
					PrismArchive_GetNoPrisms();
			int maxPrisms = NativeLibGmw6cmsa.
					PrismArchive_GetMaxPrisms();
			// Never reads past the archive capacity, even if the count reports more.
			int arraySize = Math.min(numPrisms, maxPrisms);
			ArrayList<String> names = new ArrayList<String> (arraySize);
			ArrayList<Integer> icons = new ArrayList<Integer> (arraySize);
			for (int idx=0; idx<arraySize; idx++)
			{
				long hPrismData =
						NativeLibGmw6cmsa.PrismArchive_GetPrismAt (idx);
				int type = NativeLibGmw6cmsa.PrismArchive_GetPrismType(
						hPrismData);
				String name = NativeLibGmw6cmsa.PrismArchive_GetPrismName(
						hPrismData);
				double constant = NativeLibGmw6cmsa.PrismArchive_GetPrismConst(
						hPrismData);
				// Types 1, 2, 5 and 6 get their constant appended to the name. Types 0, 3 and 4
				// show the name alone. Any other type keeps resId 0 and its plain name.
				int resId = 0;
				switch (type)
				{
					case 0:
						resId = R.drawable.lcb_prismnoprisma;
						break;
					case 1:
						resId = R.drawable.lcb_prismprisma;
						name += "  (C = " + NativeLibMercurio.formatDouble(
								constant, 0, 1) + ")";
						break;
					case 6:
						resId = R.drawable.lcb_prismsphere;
						name += "  (C = " + NativeLibMercurio.formatDouble(
								constant, 0, 1) + ")";
						break;
					case 5:
						resId = R.drawable.lcb_prismtarget;
						name += "  (C = " + NativeLibMercurio.formatDouble(
								constant, 0, 1) + ")";
						break;
					case 4:
						resId = R.drawable.lcb_prismnoprismalun;
						break;
					case 3:
						resId = R.drawable.lcb_prismnoprisma;
						break;
					case 2:
						resId = R.drawable.lcb_prismround;
						name += "  (C = " + NativeLibMercurio.formatDouble(
								constant, 0, 1) + ")";
						break;
				}
				names.add(name);
				icons.add(Integer.valueOf(resId));
			}

			// Create an adapter for the list
			SpinnerImageTextAdapter adapter =
					new SpinnerImageTextAdapter(this, names, icons);
			adapter.setBackgroundRes(R.drawable.lbs_background_circle);
			// Now set the adapter
			prismList.setAdapter(adapter);
			// Mark the currently selected prism
			int prismNum = NativeLibGmw6cmsa.
					PrismArchive_GetCurrPrismNum();
			((SpinnerImageTextAdapter) prismList.getAdapter()).
					setSelectedPosition(prismNum);
		}
		else if (NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrN(
						hInstrument) ||
						NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(
								hInstrument))
		{
			// List contains 2 or 3 options (prisma, noprisma, noprisma lungo)
			int mNumPrisms = 2;
			// The third option is offered only for long no-prism support.
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(
					hInstrument))
				mNumPrisms++;
			// Populate the list
			ArrayList<String> names = new ArrayList<String> (mNumPrisms);
			ArrayList<Integer> icons = new ArrayList<Integer> (mNumPrisms);
			names.add(getResources ().
					getString (R.string.topodata_prism_prisma));
			icons.add(Integer.valueOf (R.drawable.lcb_prismprisma));
			names.add(getResources ().
					getString (R.string.topodata_prism_no));
			icons.add(Integer.valueOf (R.drawable.lcb_prismnoprisma));
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(
					hInstrument))
			{
				names.add(getResources ().
						getString (R.string.topodata_prism_nolong));
				icons.add(Integer.valueOf (R.drawable.lcb_prismnoprismalun));
			}
			// Create an adapter for the list
			SpinnerImageTextAdapter adapter =
					new SpinnerImageTextAdapter(this, names, icons);
			adapter.setBackgroundRes(R.drawable.lbs_background_circle);
			// Now set the adapter
			prismList.setAdapter(adapter);
			// Mark this one
			int prismNum = NativeLibGmw6cmsa.
					PrismArchive_GetCurrPrismNum();
			((SpinnerImageTextAdapter) prismList.getAdapter()).
					setSelectedPosition(prismNum);
			// The prism manager is only reachable in the full-list mode.
			managerButton.setEnabled(false);
		}
	}
}
