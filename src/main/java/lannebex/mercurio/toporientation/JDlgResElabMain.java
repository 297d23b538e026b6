package lannebex.mercurio.toporientation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashMap;

/**
 * Activity that shows the results of the native CalcoloCelerim object on three tabbed pages and
 * accepts them on OK. It owns nativeHandle from construction until releaseResources.
 */
public class JDlgResElabMain extends ActionBarActivity implements
		TabHost.OnTabChangeListener{

	protected CheckBox chkCodeAuto;
	protected Button   btnCalc;
	protected Button   btnToll;
	protected Button   btnOk;
	protected Button   btnCanc;

	private TabHost tabHost;

	/**
	 * Writes the auto-code flag into the native object, then refreshes the pages that exist. A
	 * page whose tab was never opened has no fragment yet and is skipped.
	 */
	CompoundButton.OnCheckedChangeListener codeAutoListener
					= new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				
				FragmentManager	fm;
				Fragment		fragment;
				String			tabTag;

				if ( nativeHandle != 0 ) {
					NativeLibGmw4uclc.CalcoloCelerim_SetRicCodiciAutom(nativeHandle, isChecked);
				}
				//scrive i valori calcolati nella pagina plani altimetrica
				fm = getFragmentManager();
				tabTag = getResources().getString(R.string.ResElab_TabPlani);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					((ResElabPagePlaniFragment)fragment).updateView();
				}
				//scrive i valori calcolati nella pagina quota assoluta
				tabTag = getResources().getString(R.string.ResElab_TabQuota);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					((ResElabPageQuotaFragment)fragment).refreshView();
				}
				//ridisegna la cartografia
				tabTag = getResources().getString(R.string.ResElab_TabGraf);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					((ReselabPageCadFragment)fragment).drawPlanEntities();
				}
			}
		};

	/**
	 * Recomputes, then for each existing page refills its rows or table before updating the view,
	 * so the update works on the new results. It finishes by clearing dataModified, which OK
	 * needs.
	 */
	ThrottledClickListener calcListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				
				FragmentManager	fm;
				Fragment		fragment;
				ResElabPagePlaniFragment	pagePlanimetria;
				ResElabPageQuotaFragment	pageQuota;
				String			tabTag;

				//calcola i valori
				NativeLibGmw4uclc.CalcoloCelerim_CalcoloAutomatico(nativeHandle);
				
				fm = getFragmentManager();
				//scrive i valori calcolati nella pagina plani altimetrica
				tabTag = getResources().getString(R.string.ResElab_TabPlani);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					pagePlanimetria = (ResElabPagePlaniFragment) fragment;
					pagePlanimetria.populateRows();
					pagePlanimetria.updateView();
				}
				//scrive i valori calcolati nella pagina quota assoluta
				tabTag = getResources().getString(R.string.ResElab_TabQuota);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					pageQuota = (ResElabPageQuotaFragment) fragment;
					pageQuota.populateTable();
					pageQuota.refreshView();
				}
				//ridisegna la cartografia
				tabTag = getResources().getString(R.string.ResElab_TabGraf);
				fragment = fm.findFragmentByTag(tabTag);
				if ( fragment != null ) {
					((ReselabPageCadFragment)fragment).drawPlanEntities();
				}
				//NON ho più bisogno di ricalcolare
				dataModified = false;
			}
		};

	/**
	 * Request code 100 must match the check in onActivityResult.
	 */
	ThrottledClickListener tollListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				Intent			intent;
				intent = new Intent(JDlgResElabMain.this, JDlgResElabToll.class);
				startActivityForResult(intent, 100);
			}
		};

	ThrottledClickListener okListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				// OK is refused while dataModified is true. After start, the Calc button is the
				// only place in this class that clears it, so changes must be recalculated before
				// they can be accepted.
				if ( dataModified ) {
					Toast t = CustomToast.makeErrorToast(JDlgResElabMain.this,
							R.string.ToastMsgCodePOORQUChange, Toast.LENGTH_LONG);
					t.show();
				} else {
					// AccettaValoriCalcolo is called only on this path; Cancel and Back finish
					// without it.
					if (nativeHandle!=0) {
						NativeLibGmw4uclc.CalcoloCelerim_AccettaValoriCalcolo(nativeHandle);
					}
					setResult(RESULT_OK);
					finish();
				}
			}
		};

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};

	/**
	 * Page of the tab now shown; null until the first onTabChanged.
	 */
	private Fragment currentFragment = null;

	/** Informazioni sui tab registrati, per nome */
	private HashMap<String, TabInfo>	tabInfos = new HashMap<>();

	/** Handle dell'oggetto nativo di calcolo celerimetrico */
	public long			nativeHandle = NativeLibGmw4uclc.CalcoloCelerim_New();

	/** Flag per indicare che sono stati modificati dei dati e che quindi è necessario
	 * ricalcolare i risultati */
	public boolean      dataModified = false;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String			tabTag;

		//invoca il mia classe padre
		super.onCreate(savedInstanceState);
		
		//imposta il layout
		this.setContentView(R.layout.lto_activity_mercurio_reselab_main);

		//inizializza i tabs
		setupTabs( savedInstanceState );
		
		//recupera i riferimenti ai campi
		chkCodeAuto = (CheckBox) findViewById(R.id.ResElab_chkCodeAuto);
		btnCalc = (Button) findViewById(R.id.ResElab_btnCalc);
		btnToll = (Button) findViewById(R.id.ResElab_btnToll);
		btnOk   = (Button) findViewById(R.id.ResElab_btnOk);
		btnCanc = (Button) findViewById(R.id.ResElab_btnCanc);

		// calcola i valori
		NativeLibGmw4uclc.CalcoloCelerim_CalcoloAutomatico(nativeHandle);

		// associa gli eventi
		chkCodeAuto.setOnCheckedChangeListener(codeAutoListener);
		btnCalc.setOnClickListener(calcListener);
		btnToll.setOnClickListener(tollListener);
		btnOk.setOnClickListener(okListener);
		btnCanc.setOnClickListener(cancelListener);

		// The check-box listener is already attached, so a setChecked that changes the state also
		// writes the flag into the native object and refreshes the pages.
		if ( savedInstanceState == null ) {
			//primo start
			// imposta il flag
			chkCodeAuto.setChecked(NativeLibGmw4uclc.CalcoloCelerim_IsRicCodiciAutom(nativeHandle));
			// imposta il tab da visualizzare
			tabTag = getResources().getString(R.string.ResElab_TabPlani);
			// calcola i valori
			if ( nativeHandle!=0 ) {
				NativeLibGmw4uclc.CalcoloCelerim_CalcoloAutomatico(nativeHandle);
			}
			//i dati non sono stati modificati
			dataModified = false;
		} else {
			//recupera i dati
			tabTag = savedInstanceState.getString("sTabSelected");
			// Keys must match those written in onSaveInstanceState.
			dataModified = savedInstanceState.getBoolean("bDataModify");
			chkCodeAuto.setChecked(savedInstanceState.getBoolean("bChkCodeAuto"));
		}
		//imposta il tab selezionato
		tabHost.setCurrentTabByTag(tabTag);
		//verifica se sono in grado di inserire il fragment
		if ( currentFragment == null ) {
			// The first tab added becomes current before the tab listener is registered, and
			// TabHost sends no callback when the current tab is selected again. Without this call
			// the Plani page would never be created.
			onTabChanged(tabTag);
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		//salva il nome del tab correntemente visualizzato
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());
		//salva i dati
		outState.putBoolean("bDataModify", dataModified);
		// Keys must match those read in onCreate.
		outState.putBoolean("bChkCodeAuto", chkCodeAuto.isChecked());
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	/**
	 * setupTabs
	 * Inizializza i tabs
	 */
	private void setupTabs(Bundle savedInstanceState) {
		String			tabTag;
		TabInfo			tabInfo;
		TabHost.TabSpec tabSpec;

		// Inizializza e imposta i tabs
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Setup the TabHost;
		this.tabHost.setup();
		//recupera il nome della scheda
		tabTag = getResources().getString(R.string.ResElab_TabPlani);
		//inizializza la pagina della planimetria
		tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tabTag);
		// The first tab added here is the one current before any selection.
		tabInfo	= new TabInfo(tabTag, ResElabPagePlaniFragment.class, savedInstanceState);
		addTab(this, this.tabHost, tabSpec, tabInfo);
		//aggiunge alla lista
		this.tabInfos.put(tabInfo.tag, tabInfo);
		//recupera il nome della scheda
		tabTag = getResources().getString(R.string.ResElab_TabQuota);
		//inizializza la pagina della quota
		tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tabTag);
		tabInfo	= new TabInfo(tabTag, ResElabPageQuotaFragment.class, savedInstanceState);
		addTab(this, this.tabHost, tabSpec, tabInfo);
		//aggiunge alla lista
		this.tabInfos.put(tabInfo.tag, tabInfo);
		//recupera il nome della scheda
		tabTag = getResources().getString(R.string.ResElab_TabGraf);
		//inizializza la pagina grafica
		tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tabTag);
		tabInfo	= new TabInfo(tabTag, ReselabPageCadFragment.class, savedInstanceState);
		addTab(this, this.tabHost, tabSpec, tabInfo);
		//aggiunge alla lista
		this.tabInfos.put(tabInfo.tag, tabInfo);
		//indica la classe che gestisce il cambiamento di tabs
		this.tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab gets an empty zero-size view. The real page is a fragment that onTabChanged puts
	 * into ResElab_fragLayout.
	 */
	private static void addTab(JDlgResElabMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Imposta la tab Factory
		tabSpec.setContent( activity.new DummyTabFactory(activity) );
		tabHost.addTab(tabSpec);
	}

	class DummyTabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Pages are hidden, not removed, so each fragment keeps its state between tab switches. A
	 * fragment is created only when its tag is not yet in the FragmentManager.
	 */
	@Override
	public void onTabChanged(String tabTag) {
		String			planTab, quotaTab, grafTab;
		FragmentManager	fm;
		FragmentTransaction	 ft;

		//recupera il nome dei tabs
		planTab = getResources().getString(R.string.ResElab_TabPlani);
		quotaTab = getResources().getString(R.string.ResElab_TabQuota);
		grafTab = getResources().getString(R.string.ResElab_TabGraf);
		//inizializza la transazione
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		//disabilita l'operazione di back
		ft.disallowAddToBackStack();
		//toglie il vecchio fragment
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		//recupera il nuovo fragment
		currentFragment = fm.findFragmentByTag(tabTag);
		if (currentFragment == null) {
			//crea il nuovo fragment
			if ( tabTag.equals(planTab) ) {
				currentFragment = new ResElabPagePlaniFragment();
			} else if ( tabTag.equals(quotaTab) ) {
				currentFragment = new ResElabPageQuotaFragment();
			} else if ( tabTag.equals(grafTab) ) {
				currentFragment = new ReselabPageCadFragment();
			}
			//inizializza il fragment
			ft.add(R.id.ResElab_fragLayout, currentFragment, tabTag );
		}
		//imposta il tipo di transazione per scegliere quali oggetti dovra' essere rappresentati prima e dopo una scomparsa/apparizione
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		//visualizza il fragment specificato
		ft.show(currentFragment);
		//commit
		ft.commit();
		// Runs the transaction now, so findFragmentByTag in the button listeners finds the page
		// right after the switch.
		fm.executePendingTransactions();
	}

	private class TabInfo {
		private String tag;
		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
		}
	}

	/**
	 * onActivityResult
	 * Riposta dalle altre dialog
	 */
	@Override
	protected void onActivityResult( int requestCode, int data, Intent extras) {
		// On OK, copies the shared library's tolerance options into this calculation's options
		// (source first, as in JDlgResElabToll) and re-applies the check-box flag. A cancelled
		// dialog leaves both unchanged. No recalculation happens here.
		if (requestCode==100) {
			if (data==RESULT_OK) {
				//accetta i nuovi parametri di tolleranza
				NativeLibGmw3dtlc.OpzElaToll_Copy(
						NativeLibGmw3dtlc.LibCmp_GetOpzElaToll(NativeLibGmw8flce.GetLibCmp()),
						NativeLibGmw4uclc.CalcoloCelerim_GetOpzToll( nativeHandle ) );
				NativeLibGmw4uclc.CalcoloCelerim_SetRicCodiciAutom(nativeHandle, isCodeAuto());
				//è necessario ricalcolare con le nuove tolleranze
				dataModified = true;
			}
		}
		//invoca la funzioni di sistema
		super.onActivityResult(requestCode, data, extras);
	}

	/** {@inheritDoc} */
	@Override
	protected void onExit() {
		//rilascia l'oggetto
		if ( nativeHandle != 0 ) {
			// 0 means there is no native object to free.
			NativeLibGmw4uclc.CalcoloCelerim_Delete(nativeHandle);
		}
		//invoca la funzione di sistema
		super.onExit();
	}
	
	public boolean isCodeAuto() {
		return chkCodeAuto.isChecked();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back behaves like Cancel, so the computed values are not accepted.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
