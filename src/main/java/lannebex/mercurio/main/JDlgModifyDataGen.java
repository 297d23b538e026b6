/*
 * Hosts one data-editing fragment chosen by the "nCurrFrag" intent extra and passes it the item,
 * cloud item and point type from the intent. showFragment builds the fragment and installs it
 * under a tag equal to its index, which onCreate uses to find it again after recreation. Leaving
 * goes through AbstractSoftInputFragment: canGoBack must be true, then onSelectionChanged runs
 * before finish. When "pItemData" is zero the Add button is the way out; otherwise the Back key
 * is.
 */
package lannebex.mercurio.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.libcommonbase.OriGeoInfoFragment;
import lannebex.mercurio.libcommonbase.OriInfoFragment;
import lannebex.mercurio.libcommonbase.GroupPointFragment;
import lannebex.mercurio.topbase.JobInfoFragment;

public class JDlgModifyDataGen extends ActionBarActivity {

	Button addButton;
	ThrottledClickListener addClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Add only acts for new data (itemData zero), the only case in which the button is
			// visible; nothing happens when the fragment refuses canGoBack.
			if( currentFragment!=null && itemData==0)
			{
				if(((AbstractSoftInputFragment)(currentFragment)).canGoBack()==true)
				{
					((AbstractSoftInputFragment)(currentFragment)).onSelectionChanged();
					finish();
				}
			}
		}
	};

	private Fragment currentFragment=null;
	int typePun=-1;	
	int currentFragIndex=-1; 
	long cloudItem=0;

	long itemData=0;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.mer_activity_mercurio_modifydatagen);

		currentFragIndex=getIntent().getIntExtra("nCurrFrag",0);
		typePun=getIntent().getIntExtra("iTypePun",0);
		itemData=getIntent().getLongExtra("pItemData",0);
		cloudItem=getIntent().getLongExtra("pCloudItem",0);

		addButton=(Button) findViewById(R.id.modifydatagen_btnAdd);
		addButton.setOnClickListener(addClickListener);
		if (itemData!=0){
			addButton.setVisibility(View.INVISIBLE);
		}else{
			addButton.setVisibility(View.VISIBLE);
		}

		// After recreation the FragmentManager restores the fragment itself, so it is looked up by
		// its index tag instead of adding a second one.
		if(null != savedInstanceState){
			currentFragment = getFragmentManager().findFragmentByTag(String.valueOf(currentFragIndex));
		}

		if(currentFragment == null){

			showFragment();			
		}		

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public  void showFragment() {   
		if(currentFragment!=null && ((AbstractSoftInputFragment)(currentFragment)).canGoBack()==true)
		{
			((AbstractSoftInputFragment)(currentFragment)).onSelectionChanged();
		}
		// Index 0, the job info fragment, is also the default when the extra is absent.
		switch(currentFragIndex)
		{
		case 0:
			currentFragment=new JobInfoFragment();
			break;
		case 1:
			currentFragment = new GroupPointFragment();
			break;
		case 2:
			currentFragment = new OriInfoFragment();
			break;
		case 3:
			currentFragment = new OriGeoInfoFragment();
			break;
		}


		Bundle bundle = new Bundle();
		bundle.putLong("pItemData", itemData);
		bundle.putLong("pCloudItem", cloudItem);
		bundle.putInt("iTypePun", typePun);
		currentFragment.setArguments(bundle);

		FragmentManager fragManager=getFragmentManager();
		FragmentTransaction ft=fragManager.beginTransaction();

		// Without the back stack, Back never pops the fragment; executePendingTransactions applies
		// the commit at once so the fragment is in place when the method returns.
		ft.disallowAddToBackStack();
		ft.replace(R.id.modifydatagen_fragLayout, currentFragment, String.valueOf(currentFragIndex));

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		fragManager.executePendingTransactions();
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if(pKeyCode == KeyEvent.KEYCODE_BACK)
		{
			// For existing data Back finishes only if the fragment allows it, and returning false
			// otherwise keeps the activity open; for new data Back finishes without calling
			// onSelectionChanged.
			if(currentFragment!=null && itemData!=0)
			{
				if(((AbstractSoftInputFragment)(currentFragment)).canGoBack()==true)
				{
					((AbstractSoftInputFragment)(currentFragment)).onSelectionChanged();
					finish();
				}
				else
				{
					return false;
				}
				return true;
			}
			else
			{
				finish();
				return false;
			}
		}
		else
			return super.onKeyDown(pKeyCode, pEvent);


	}
}
