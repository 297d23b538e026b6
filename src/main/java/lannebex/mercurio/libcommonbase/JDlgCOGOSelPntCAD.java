/*
 * Hosts a single SelPntCadFragment for picking a point and returns the picked point id to the
 * caller under the extra "pSelPnt". The fragment is added only on first creation. After
 * re-creation, the one the system restored is found again by its tag. finishWithPoint is the
 * success exit, and Back returns RESULT_CANCELED with id 0.
 */
package lannebex.mercurio.libcommonbase;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.main.R;

public class JDlgCOGOSelPntCAD extends ActionBarActivity
{
	private BaseFragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_seltpntcad);
		String sTabSelected = getResources().getString(R.string.SelPolyline_TabCad);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Adding again on re-creation would put a second fragment with the same tag on top of the
		// restored one.
		if(savedInstanceState == null)
		{
			fragment = new SelPntCadFragment();
			ft.add(R.id.selpntcad_fragLayout, fragment, sTabSelected);
		} else
		{
			fragment = (BaseFragment)fm.findFragmentByTag(sTabSelected);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.show(fragment);
		ft.commit();
		// Runs the transaction at once, so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// get an intent ready to be returned to the parent Activity
			Intent intent = new Intent();
			// When the user backs out, 0 is returned as the id.
			intent.putExtra("pSelPnt", 0);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the chosen point id and returns it with RESULT_OK under "pSelPnt", for the calling
	 * activity to read.
	 */
	public void finishWithPoint(long pointId)
	{
		// get an intent ready to be returned to the parent Activity
		Intent intent = new Intent();
		intent.putExtra("pSelPnt", pointId);
		setResult(RESULT_OK, intent);
		finish();
	}
}
