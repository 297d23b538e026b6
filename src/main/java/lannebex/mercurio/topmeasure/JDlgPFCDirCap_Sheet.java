package lannebex.mercurio.topmeasure;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Four-tab measurement sheet. Each tab's fragment is tagged with its localized tab label, so these
 * labels must all differ.
 */
public class JDlgPFCDirCap_Sheet extends JDlgPFCStrati_SheetBase
{
	protected int initCounter = 0; 
	// reagiscono all'azione del proprietario: bisogna quindi controllare lo stato del pulsante quando avviene l'azione
	ThrottledClickListener runPauseListener =
	new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
            // There are three states. Not measuring starts the task, measuring with canContinue
            // resumes it, and measuring without canContinue suspends it. Flags change before
            // updateButtons so the buttons show the new state, and the native call comes last.
            suspended = false;
			if (!measuring) {

				// Avvia la procedura
				measuring = true;
				canContinue = false;
				finished = false;
				// Clears any earlier cancel flag, which the wait loop in onNotifyMeasureToDo would
				// otherwise read as an immediate cancel.
				SetCancelPressed(registrationId, false);

				updateButtons();

				// Esegue l'operazione
				NativeLibGmw9obbp.CEffettuaStrati_EseguiDirCap(taskHandle);
			}
			else if (canContinue)
				{  // riprende la misura sospesa
				canContinue = false;

				updateButtons();

				NativeLibGmw9obbp.CEffettuaStrati_SuspendExecution(taskHandle, false);
			}
			else
			{
				// sospende la misura
				canContinue = true;

				updateButtons();

				NativeLibGmw9obbp.CEffettuaStrati_SuspendExecution(taskHandle, true);
			}
		}
	};

	ThrottledClickListener exitListener =
	new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
		    // Exit needs confirmation. The negative button only closes the dialog.
		    AlertDialog.Builder builder = new AlertDialog.Builder(JDlgPFCDirCap_Sheet.this);
	        builder.setTitle(R.string.ToastMsg_Warning_Tit);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setMessage(R.string.ToastMsg_DirCapExit);
	        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					cancelExecution();
				}
			});
	        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

	        builder.create().show();
		}
	};

	/// Altro listener
	///  reagiscono all'azione del proprietario: bisogna quindi controllare lo stato del pulsante quando avviene l'azione
	ThrottledClickListener saveListener =
	new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// salva i dati acquisiti se la procedura è stata creata
			if (taskHandle != 0)
				NativeLibGmw9obbp.CEffettuaStrati_MemorizzaPtMisurati(taskHandle);
			// imposta il progressivo della stazione corrente con il nome del punto selezionato
			long pLibCmp = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
			// The first selected point, at index 0, supplies the station's name.
			long pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectedPoint, 0);
			NativeLibGmw3dtlc.Sta_SetStrProgr(pLibCmp, NativeLibGmw2dtgn.Egn_GetNome(pEgnSel));
			finishWithResult(true);
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		// Reagisce all'azione del proprietario: reagisce quindi al pulsante quando avviene l'azione
        startButton.setOnClickListener(runPauseListener);
		cancelButton.setOnClickListener(exitListener);
		endButton.setOnClickListener(saveListener);
        
	}

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	
        savedInstanceState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setupTabs(Bundle savedInstanceState) {

    	super.setupTabs(savedInstanceState);

    	String label1 = getResources().getString(R.string.acqtopopfcdircappg1_tit);

		String label2 = getResources().getString(R.string.acqtopopfcstratipg2_tit);

		String label3 = getResources().getString(R.string.acqtopopfcdircappg3_tit);

		// inserisce la prima tab
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label1).setIndicator(label1);
    	TabEntry tabInfo = new TabEntry(label1, CenterPointFragment.class, savedInstanceState);
    	addTab(this, tabHost, tabSpec, tabInfo);
    	tabEntries.put(tabInfo.label, tabInfo);

		// inserisce la seconda tab
    	tabSpec = tabHost.newTabSpec(label2).setIndicator(label2);
    	tabInfo = new TabEntry(label2, TopMeasureFragment.class, savedInstanceState);
    	addTab(this, tabHost, tabSpec, tabInfo);
    	tabEntries.put(tabInfo.label, tabInfo);

		// inserisce la terza tab
    	tabSpec = tabHost.newTabSpec(label3).setIndicator(label3);
    	tabInfo = new TabEntry(label3, StdDevFragment.class, savedInstanceState);
    	addTab(this, tabHost, tabSpec, tabInfo);
    	tabEntries.put(tabInfo.label, tabInfo);

    	// The fourth tab appears only when colimazEnabled is set, while selectTab adds its
    	// fragment in every case.
    	if (colimazEnabled)
    	{
    		label3 = getResources().getString(R.string.acqtopopfcstratipg5_tit);

    		// inserisce la tab PfcStratiMeasure
    		tabSpec = tabHost.newTabSpec(label3).setIndicator(label3);
    		tabInfo = new TabEntry(label3, PfcStratiMeasureFragment.class, savedInstanceState);
    		addTab(this, tabHost, tabSpec, tabInfo);
    		tabEntries.put(tabInfo.label, tabInfo);

    	}

    	updateButtons();

        tabHost.setOnTabChangedListener(this);
    }

    @Override
	public void onTabChanged(String tabName)
    {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// nasconde il fragment corrente e, se ce n'era uno, mostra quello della nuova tab
		boolean isCurrentVisible = false;
    	// On the first change currentTab is null, so nothing is hidden or shown. The new fragment
    	// keeps whatever visibility selectTab gave it.
    	if (currentTab != null) {
    		ft.hide(currentTab); // nasconde il fragment attualmente in vista
    		isCurrentVisible = true;
    	}
    	currentTab = (MeasureSheetBaseFragment) fm.findFragmentByTag(tabName); // ottiene il fragment associato alla tab che deve essere mostrata
    	ft.disallowAddToBackStack();
    	if (isCurrentVisible) ft.show(currentTab);	// mostra il fragment della tab selezionata
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();	// rende effettive operazioni
		// Runs the transaction now so later lookups see the new visibility.
		fm.executePendingTransactions();
	}

	@Override
	protected void selectTab(String tabName)
    {
		// All four fragments share one bundle carrying the point selection, option and task
		// handles.
		Bundle bundle = new Bundle();
		bundle.putLong("pPtDaSelezAr", selectedPoint);
		bundle.putLong("pMisStratiOpz", stratiOptions);
		bundle.putLong("pEffettuaStrati", taskHandle);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.disallowAddToBackStack();

		String label1 = getResources().getString(R.string.acqtopopfcdircappg1_tit);

		String label2 = getResources().getString(R.string.acqtopopfcstratipg2_tit);

		String label3 = getResources().getString(R.string.acqtopopfcdircappg3_tit);

		String label4 = getResources().getString(R.string.acqtopopfcstratipg5_tit);

		/// Aggiunge i fragment associati a tutte le tab
		MeasureSheetBaseFragment fragment = new CenterPointFragment();
		fragment.setArguments(bundle);
		ft.add(R.id.acqtopopfcdircapsheet_fragLayout, fragment, label1);
		// Only the fragment whose tag equals tabName stays visible.
		if (!tabName.equals(label1)) {	// i fragment di tutte le tab non visibili vengono nascosti
			ft.hide(fragment);
		}

		fragment = new TopMeasureFragment();
		fragment.setArguments(bundle);
		ft.add(R.id.acqtopopfcdircapsheet_fragLayout, fragment, label2);
		if (!tabName.equals(label2)) {	// i fragment di tutte le tab non visibili vengono nascosti
			ft.hide(fragment);
		}

		fragment = new StdDevFragment();
		fragment.setArguments(bundle);
		ft.add(R.id.acqtopopfcdircapsheet_fragLayout, fragment, label3);
		if (!tabName.equals(label3)) {	// i fragment di tutte le tab non visibili vengono nascosti
			ft.hide(fragment);
		}

		MeasureSheetBaseFragment f = new PfcStratiMeasureFragment();
		f.setArguments(bundle);
		ft.add(R.id.acqtopopfcdircapsheet_fragLayout, f, label4);

		if (!tabName.equals(label4)) {	// i fragment di tutte le tab non visibili vengono nascosti
			ft.hide(f);
		}
		ft.commit();	// rende effettive operazioni
		fm.executePendingTransactions();

	}

	@Override
	protected String getDefaultTab() { return getResources().getString(R.string.acqtopopfcdircappg1_tit); }

	@Override
	void onReset()
    {
		initCounter++;
    	// The native initialization runs only on the fourth onReset call. The check is ==, so
    	// later calls do nothing and it is never repeated.
    	if (initCounter == 4)
    	{
			NativeLibGmw9obbp.CEffettuaStrati_InizializzaDirCap(taskHandle);
    	}
	}

	@Override
	protected ArrayList<MeasureSheetBaseFragment> getMeasureFragments()
	{
		ArrayList<MeasureSheetBaseFragment> fragment_goni = new ArrayList<MeasureSheetBaseFragment>();
    	FragmentManager fm = getFragmentManager();

    	MeasureSheetBaseFragment f = (MeasureSheetBaseFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcdircappg1_tit));
    	if (f != null)
    		fragment_goni.add(f);
		f = (MeasureSheetBaseFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg2_tit));
		if (f != null)
			fragment_goni.add(f);
		f = (MeasureSheetBaseFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcdircappg3_tit));
		if (f != null)
			fragment_goni.add(f);
		f = (MeasureSheetBaseFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg5_tit));
		if (f != null)
			fragment_goni.add(f);

		return fragment_goni;
	}

	@Override
	protected ArrayList<MeasureSheetPageFragment> getMeasureListeners()
	{
		ArrayList<MeasureSheetPageFragment> listeners = new ArrayList<MeasureSheetPageFragment>();
    	FragmentManager fm = getFragmentManager();

		// Only the first three fragments are returned as listeners. The measure tab fragment is
		// left out.
		MeasureSheetPageFragment f = (MeasureSheetPageFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcdircappg1_tit));
		if (f != null) listeners.add(f);
		f = (MeasureSheetPageFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg2_tit));
		if (f != null) listeners.add(f);
		f = (MeasureSheetPageFragment) fm.findFragmentByTag(getResources().getString(R.string.acqtopopfcdircappg3_tit));
		if (f != null) listeners.add(f);
		return listeners;
	}

	@Override
	public boolean onNotifyMeasureToDo(int mis_itStr, int numMis, int numColl, int numRip, long result)
    {
		boolean isMeasureAccepted = false;
		// Without the measure tab, this returns false at once.
		if (colimazEnabled) {
			notifyMeasureResult(mis_itStr, numMis, numColl, numRip, result);

			// Attende fino a quando l'esito della misura viene riportato al modulo nativo
			boolean waiting = true;
			do {
				NativeLibMercurio.Sleep(200);
				if (IsCancelPressed(registrationId)) waiting = false;
		
				PfcStratiMeasureFragment measureFragment = (PfcStratiMeasureFragment)fragmentAt(4);

				// Controlla lo stato di accettazione/conferma della misura
				if (measureFragment.isSaved())
					waiting = false;

				// Controlla lo stato di rifacimento della misura
				if (measureFragment.isCancelled())
				{
					waiting = false;
					// Only a redo request returns true. Confirmation or cancel returns false.
					isMeasureAccepted = true;
				}
			} while (waiting);
		}
		return isMeasureAccepted;
    }

	@Override
	protected void handleEmptyMeasure(int mis_itStr, int numMis, int numColl, int numRip, long result)
	{
		// Tab indexes are zero-based, so tab 3 is the fourth tab. It is the same page that
		// fragmentAt(4) returns with its one-based index.
		tabHost.setCurrentTab(3);	// mostra la tab delle misure
		((PfcStratiMeasureFragment)fragmentAt(4)).loadEgn(mis_itStr, numMis, numColl, numRip, result);
	}

	protected MeasureSheetBaseFragment fragmentAt(int i)
	{
		int f_ID = 0;

		// Indexes are one-based. 1 to 4 select a page, and any other value returns null.
		switch (i)
		{
			case 1:	{ f_ID=R.string.acqtopopfcdircappg1_tit; } break;
			case 2:	{ f_ID = R.string.acqtopopfcstratipg2_tit; }  break;
			case 3:	{ f_ID = R.string.acqtopopfcdircappg3_tit; }    break;
			case 4:	{ f_ID =R.string.acqtopopfcstratipg5_tit; }   break;
		}

    	if (f_ID == 0) return null;

    	String f_tag = getResources().getString(f_ID);
    	FragmentManager fm = getFragmentManager();
    	MeasureSheetBaseFragment f = (MeasureSheetBaseFragment) fm.findFragmentByTag(f_tag);
		return f;
	}

	protected void cancelExecution()
    {
		// While measuring, this stops the native task and raises the cancel flag, and the sheet
		// stays open. Otherwise the sheet exits at once with finishWithResult(false), unlike the save
		// path.
		if (measuring)    		// stato del pulsante
    	{
			if (taskHandle != 0)
				NativeLibGmw9obbp.CEffettuaStrati_StopExecution(taskHandle);
			SetCancelPressed(registrationId, true);
    	}
		else
			finishWithResult(false); // uscita immediata
    }

	@Override
	void refreshContent()
	{
		PfcStratiMeasureFragment sttFragment = (PfcStratiMeasureFragment) fragmentAt(4);
		if (sttFragment != null) {
			sttFragment.refresh();
		}
	}
}
