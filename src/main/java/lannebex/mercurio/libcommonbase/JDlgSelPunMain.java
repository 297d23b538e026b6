package lannebex.mercurio.libcommonbase;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chooses points into the native selection array passed as "pPtSelezAr", using the Sel, Edt and
 * CAD tabs. The same handle is returned on both OK and cancel.
 */
public class JDlgSelPunMain extends ActionBarActivity implements TabHost.OnTabChangeListener {
	
	private TabHost tabHost;
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
	private BaseFragment  currentFragment  = null;
	
	/**
	 * 1 and 2 change the title; 2 also drops the Edt tab.
	 */
	int pickType = 0;//Cad, Strati o DTM
	long punPfcHandle = 0;
	long selectionHandle = 0;
	private ArrayList<Long> selectedPoints = new ArrayList<Long>();
	
	public long getSelectionHandle() {
			return selectionHandle;
	}
	
	public int getPickType() {
		return pickType;
	}
	
	public ArrayList<Long> getSelectedPoints() {
		return selectedPoints;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcb_activity_mercurio_seltopick_main);
		
		//Inizializzazione Tab.
		//Se è la prima volta che entro in Tab attivo di default il tab "Seleziona".
		//Se è la seconda volta o successive guardo cosa era stato selezionato e poi lo seleziono.
		
		String sSelectTab = "";
		// The handles are read from the intent on every start. pickType and selectedPoints only on
		// first start: on re-creation pickType stays 0 and selectedPoints stays empty.
		if (savedInstanceState == null) {
			// è la prima volta che vengo qui
			sSelectTab = NativeLibGdk1io.GetStringValueFromIni("SelPntPick", "SelPntPickFirstPage", getResources().getString(R.string.SelPun_TabSel));
			selectionHandle = getIntent().getLongExtra("pPtSelezAr", 0);
	        pickType = getIntent().getIntExtra("iType", 0);
	        punPfcHandle = getIntent().getLongExtra("pPunPFC", 0);
	        int siz = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle);
	        for (int i=0; i<siz; ++i) {
	        	long pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectionHandle, i);
	        	// Linked points are replaced by the point GeoSearchUtils.findSamePoint returns before
	        	// being listed.
	        	if( NativeLibGmw4uclc.CPtSelezAr_GetTypePtAt(selectionHandle, i) == NativeLibGmw4uclc.PT_TYPE_LINKED)
	        		pEgnSel = GeoSearchUtils.findSamePoint(pEgnSel);
				selectedPoints.add(pEgnSel);
	        }
		} else {
			sSelectTab = savedInstanceState.getString("sTabSelected");
			selectionHandle = getIntent().getLongExtra("pPtSelezAr", 0);
			punPfcHandle = getIntent().getLongExtra("pPunPFC", 0);
			//Retrieve the previous tag.
			currentFragment = (BaseFragment)getFragmentManager().findFragmentByTag(String.valueOf(sSelectTab));
		}
		
		// Must run after pickType is read, because pickType decides whether the Edt tab exists.
		this.setupTabs(savedInstanceState);
		
		//se sSelectTab è TabCad vado direttamente su TabCad 
		String sCadTab = getResources().getString(R.string.SelPun_TabCad);
		// Selecting CAD first forces a change event whenever another tab is requested, as in the
		// profile dialog. On re-creation the restored pages have no views yet, so the saved tab is
		// selected in onRestoreInstanceState.
		if (savedInstanceState == null) {
			tabHost.setCurrentTabByTag(sCadTab);
			if (sCadTab != sSelectTab)
				tabHost.setCurrentTabByTag(sSelectTab);
		}
		if (currentFragment == null) 
			onTabChanged(sSelectTab);
		
		//cambiare titolo a seconda di cosa ho chiesto a seconda di prima
		//cad, strato, dtm		
		if( pickType == 1 )
			setTitle(R.string.SelPun_TitleStrati); 
		else if( pickType == 2 )
			setTitle(R.string.SelPun_TitleDTM);
		
		//deseleziono tutti i punti della vista precedente
		NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(selectionHandle);
	}
	
	public void promptRegistration() {
		// With no picks remaining, only a dialog is shown and nothing is saved.
		if (NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp()) == 0) {
			AlertDialog.Builder erroreDatiAlertDialog = new AlertDialog.Builder(this);
			erroreDatiAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			erroreDatiAlertDialog.setTitle(R.string.SelPun_PageCad_TitDemo);
			erroreDatiAlertDialog.setMessage(R.string.SelPun_PageCad_MsgDemo);
			erroreDatiAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			erroreDatiAlertDialog.create().show();
		}
		else {
			
			//se sono su SelK posso salvare (anche se non ho selezionato nulla!)
			//se sono su EdtK e la modalità di copia è attiva posso salvare
			String sSel = getResources().getString(R.string.SelPun_TabSel);
			String sEdt = getResources().getString(R.string.SelPun_TabEdt);
			String sCad = getResources().getString(R.string.SelPun_TabCad);
			
			boolean bPosso = false;
			
			// The selection is emptied and rebuilt by the page. The Sel tab always saves, even
			// with nothing selected; Edt and CAD save only when their save call returns true.
			if (currentFragment.canGoBack()) {
				
				//annullo tutti i punti selezionati
				NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(selectionHandle);
				
				if (tabHost.getCurrentTabTag().equals(sSel)) {
					((PointSelectionFragment) currentFragment).addPointsToSelection();
					bPosso = true;
				}
				else if (tabHost.getCurrentTabTag().equals(sEdt)) {
					boolean bSave = ((SelPunEditFragment) currentFragment).savePoint();
					if (bSave)
						bPosso = true;
				}
				else if (tabHost.getCurrentTabTag().equals(sCad)) {
					boolean bSave = ((SelPunCadFragment) currentFragment).commitSelection();
					if (bSave)
						bPosso = true;
					else
						bPosso = false;
				}
			}
			
			// If nothing was saved, the activity stays open.
			if (bPosso) {
				Intent oIntent = new Intent();
				oIntent.putExtra("pPtSelezAr", selectionHandle);
				setResult(RESULT_OK, oIntent);
				finish();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//salvo il tab attivo
		String tabPrecedente = tabHost.getCurrentTabTag();
		outState.putString("sTabSelected", tabPrecedente);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
	}
	
	private void setupTabs(Bundle savedInstanceState) {
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		String sDelay1 = getResources().getString(R.string.SelPun_TabSel);
		String sDelay2 = getResources().getString(R.string.SelPun_TabEdt);
		String sDelay3 = getResources().getString(R.string.SelPun_TabCad);
		TabInfo oTabInfo;
		
		oTabInfo = new TabInfo(sDelay1, PointSelectionFragment.class, savedInstanceState);
		addTab(this, tabHost, tabHost.newTabSpec(sDelay1).setIndicator(sDelay1), oTabInfo);
       	tabInfos.put(oTabInfo.tabName, oTabInfo);
       	
		//Tab Editing non ha senso per DTM
		if(pickType!=2){
			oTabInfo = new TabInfo(sDelay2, SelPunEditFragment.class, savedInstanceState);
			addTab(this, tabHost, tabHost.newTabSpec(sDelay2).setIndicator(sDelay2), oTabInfo);
	       	tabInfos.put(oTabInfo.tabName, oTabInfo);
		}
		
		oTabInfo = new TabInfo(sDelay3, SelPunCadFragment.class, savedInstanceState);
		addTab(this, tabHost, tabHost.newTabSpec(sDelay3).setIndicator(sDelay3), oTabInfo);
       	tabInfos.put(oTabInfo.tabName, oTabInfo);
		
		tabHost.setOnTabChangedListener(this);
	}
	private static void addTab(JDlgSelPunMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(activity.new BlankTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String newTab) {
		
		String sNewTab = newTab;
		String sSel = getResources().getString(R.string.SelPun_TabSel);
		String sEdt = getResources().getString(R.string.SelPun_TabEdt);
		String sCad = getResources().getString(R.string.SelPun_TabCad);
		
		// With pickType 2 the Edt tab does not exist, so an Edt request, for example from the ini
		// file, falls back to Sel. The match ignores case.
		if(pickType == 2 && sNewTab.compareToIgnoreCase(sEdt) == 0){
			sNewTab = sSel;
		}
		NativeLibGdk1io.WriteStringValueInIni("SelPntPick", "SelPntPickFirstPage", sNewTab);
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.disallowAddToBackStack();
		if (currentFragment != null) {
			currentFragment.isReady();
		    fragmentTransaction.hide(currentFragment);
		}
		
		currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(sNewTab);
		if (currentFragment == null) { 
			if (sNewTab.equals(sSel)) {
				currentFragment = new PointSelectionFragment();
			}
			else if (sNewTab.equals(sEdt)) {
				currentFragment = new SelPunEditFragment();
			}
			else if (sNewTab.equals(sCad)) {
				currentFragment = new SelPunCadFragment();
			}
			fragmentTransaction.add(R.id.seltopick_fragLayout, currentFragment, sNewTab);
		} 
		else {
			currentFragment.refresh();
		}
	
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		fragmentTransaction.show(currentFragment);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	class BlankTabContentFactory implements TabHost.TabContentFactory {
		private final Context context;
		public BlankTabContentFactory(Context context) {
			this.context = context;
		}
		
		
		public View createTabContent(final String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	//coppie <nomeFragment, classeFragment.Class>
	private class TabInfo {
        private String tabName;
		TabInfo(String tag, Class<?> oClass, Bundle savedInstanceState) {
        	this.tabName = tag;
       }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		// Returns both handles with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			Intent intent = new Intent();
			intent.putExtra("pPunPFC", punPfcHandle);
			intent.putExtra("pPtSelezAr", selectionHandle);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
