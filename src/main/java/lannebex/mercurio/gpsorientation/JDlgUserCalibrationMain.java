package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.gpsmeasure.JDlgGpsAcquisMain;
import lannebex.mercurio.libcommonbase.JDlgImportExport;
import lannebex.mercurio.libcommonbase.JDlgSelPunOriGeoMain;
import lannebex.mercurio.libcommonbase.JDlgSelPunOriMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Wizard that walks through calibration steps 0 to 6, each shown as a fragment page;
 * convCoordHandle is edited in place while convCoordTemp keeps the copy taken on entry.
 */
public class JDlgUserCalibrationMain extends BaseCommActivity
{
    // Bundle keys
    public final String keyCurrPage = "iCurrPage";
    /**
     * These keys must match between onSaveInstanceState and the restore branch of onCreate.
     */
    public final String keyConvCoord = "pConvCoord";
    public final String keyStep = "iStep";
    public final String keyMaxPage = "iMaxPage";
    public final String keyConvCoordTemp = "pConvCoordTemp";

    // data
    /// Step corrente
    int step;
    /**
     * Upper bound for step, set to 7 by initSteps; showStep has no page for 7, so nextStep stops
     * there and returns false, which goNext treats as the end of the wizard.
     */
    int maxPage;
    /// Conversione di coordinate in lavorazione
    long convCoordHandle;
    /// conversione temporanea di backup
    long convCoordTemp;

    ThrottledClickListener prevListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onPrev();
        }
    };
    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onNext();
        }
    };
    /**
     * Opens the import dialog for a calibration file; its result comes back in onActivityResult as
     * request 103.
     */
    ThrottledClickListener fromFileListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent i;
                i = new Intent(JDlgUserCalibrationMain.this, JDlgImportExport.class);
                i.putExtra("ImportMode", true);
                i.putExtra("FileType", 10);// file di calibrazione
                startActivityForResult(i, 103);
        }
    };

    private long selectedPunOri;

    // componenti della UI
    GButton btnPrev, btnNext, btnFromFile;
    Fragment currentFragment;
    /**
     * -1 means no page shown yet, so the first showPage(0) always builds a fragment.
     */
    int currentPage = -1;

    long libGpsHandle;

    // dati aggiuntivi per la lettura del file di calibrazione
    boolean fromFile, fileRead;
    String filePath;
    
    public JDlgUserCalibrationMain() {
    	libGpsHandle = NativeLibGmw8flce.GetLibGps();
    	convCoordHandle = 0;
    	convCoordTemp = 0;
    	
    	fromFile = false;
    	filePath = "";
    	
    	selectedPunOri = 0;
    }

	@Override
	// chiamato per la costruzione dell'activity vera e propria. Inizializza
	// i dati locali e i pulsanti di comando, copiando il sistema di coordinate
	// dai parametri o, in caso di ripristino, dallo stato salvato.
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.lgo_activity_mercurio_calibrmain);
        
        // prepara i controlli
        btnPrev = (GButton) findViewById(R.id.calibr_btnPrev);
        btnNext = (GButton) findViewById(R.id.calibr_btnNext);
        btnFromFile = (GButton) findViewById(R.id.calibr_btnFromFile);
        
        // inizializza i dati, quindi...
        // ...Se é un nuovo inizio, acquisisco l'indice dell'impostazione del
        // sistema di coordinate selezionato dalla finestra precedente
        if (null == savedInstanceState) {
    		// The conversion being edited comes from the caller; 0 if the extra is missing.
    		this.convCoordHandle = getIntent().getLongExtra("pConvCoordUsed", 0);
    		NativeLibGc2cogr.ConvCoord_GetNotify(convCoordHandle);
    		// Backup instance holding the settings as they were on entry; onPrev copies it back if
    		// the user leaves from the first step.
    		convCoordTemp = NativeLibGc2cogr.ConvCoord_NewInstance(convCoordHandle);
    		NativeLibGc2cogr.ConvCoord_CopyInstance(convCoordHandle, convCoordTemp);
            initHooks();
            initSteps();
            // altrimenti, se é un resume, ricostituisco i dati
        } else {
        	// dati della UI
            currentPage = savedInstanceState.getInt(keyCurrPage);
            // The fragment is found again by its tag, which showPage sets to the page index as a
            // string.
            currentFragment = getFragmentManager()
                              .findFragmentByTag(String.valueOf(currentPage));
            // copio il sistema di coordinate e l'indice
            currentPage = savedInstanceState.getInt(keyCurrPage);
    		this.convCoordHandle = 
				savedInstanceState.getLong(keyConvCoord);
            step = savedInstanceState.getInt(keyStep);
            maxPage = savedInstanceState.getInt(keyMaxPage);
            convCoordTemp = savedInstanceState.getLong(keyConvCoordTemp);
        }
        
        // infine, assegno ai pulsanti di comando i rispettivi listener
        btnNext.setOnClickListener(nextListener);
        btnPrev.setOnClickListener(prevListener);
        btnFromFile.setOnClickListener(fromFileListener);
   	}

	@Override
	// chiamata quando si esce dalla modalitá di calibrazione. Servirá a liberare
	// l'oggetto di elaborazione a prescindere dalla scelta d'utente su come
	// uscire.
    protected void onExit() {
		// The backup is released whichever way the wizard is left.
		NativeLibGc2cogr.ConvCoord_DeleteInstance(convCoordTemp);
		super.onExit();
    }

	@Override
	// aggiungo ai dati della UI il sistema di coordinate
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt(keyCurrPage, currentPage);
		// Only the handle number is stored, not the conversion's contents.
		savedInstanceState.putLong(keyConvCoord, convCoordHandle);
		savedInstanceState.putInt(keyStep, step);
		savedInstanceState.putInt(keyMaxPage, maxPage);
		savedInstanceState.putLong(keyConvCoordTemp, convCoordTemp);
	}
	
	/**
	 * Copies the backup over the working conversion, which discards the edits; groups are
	 * recalculated only if the two differed, so an unchanged cancel triggers no recalculation.
	 */
	public void commitTemp() {
		boolean changed = ! NativeLibGc2cogr.ConvCoord_AreEqualTwoConvCo(convCoordHandle, convCoordTemp);
		NativeLibGc2cogr.ConvCoord_CopyInstance(convCoordTemp, convCoordHandle);
		if (changed) {
			recalcGroups();
		}
	}

	// utility methods
	public void showReadResultDialog() {
		String sName1, sName2;
		// legge da file il sistema di coordinate attualmente utilizzato
		this.fromFile = false;
		sName1 = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(convCoordHandle);
		fileRead = NativeLibGc2cogr.ConvCoord_LeggeDaFile(convCoordHandle, filePath);
		// attribuisce un nome al sistema di coordinate
		sName2 = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(convCoordHandle);
		if (sName2.isEmpty()) {
			if (sName1.isEmpty()) {
				sName1 = NativeLibGmw3dtgp.LibGpsListCC_GetNewConvCoName(libGpsHandle);
			}
		} else {
			sName1 = NativeLibGmw3dtgp.LibGpsListCC_VrfyAndChangeCCName(libGpsHandle, sName2);
		}
		NativeLibGc2cogr.ConvCoord_SetNameConvCoord(convCoordHandle, sName1);
		// mostra il dialogo
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_name);
		// Not cancelable: only OK can close it, and OK decides between saving and going back.
		b.setCancelable(false);
		if (fileRead) {
			b.setMessage(R.string.CalAlertMsgReadOk);
			b.setIcon(android.R.drawable.ic_dialog_info);
		} else {
			b.setMessage(R.string.CalAlertMsgErrRead);
			b.setIcon(android.R.drawable.ic_dialog_alert);
		}
		b.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (fileRead) {
						saveAndExit();
					} else {
						// torna, a meno che non si sia arrivati all'indietro all'inizio...
						step = 1;
						// With step at 1, prevStep moves to step 0, whose start page always shows,
						// so this returns to the first page.
						onPrev();									
					}
					dialog.dismiss();
				}
			}
		);		
		AlertDialog d = b.create();
		d.show();
	}

    @Override
    // gestisco il tasto "indietro" per evitare da chiusura forzata
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning without calling super keeps the default back handling from running, so
                // the wizard is left only through the Prev and Next buttons.
                return false;
        }
        return super.onKeyDown(keycode, e);
    }

	// listeners

	void onPrev() {
		if (((BaseCalibrationFragment)currentFragment).canGoBack()) {
			// prevStep fails only when already at step 0: the backup is restored and the activity
			// ends as cancelled.
			if (!prevStep()) {
				commitTemp();
				setResult(RESULT_CANCELED);
				finish();
			}
		} 
	}

	void onNext() {
		if (((BaseCalibrationFragment)currentFragment).canGoBack()) {
			goNext();
		}
	}

	// utility methods (visible by fragments)

	public void goNext() {
		((BaseCalibrationFragment)currentFragment).commitPage();
		// False means no later step has a page, so the wizard ends here.
		if (!nextStep()) {
			if (fromFile) {
				// se leggo da file, mostro un popup
				// con l'esito della lettura
				showReadResultDialog();
			} else {
				saveAndExit();
			}
		}
	}

	/**
	 * Writes the conversion configuration, then recalculates every group that uses it, before
	 * returning RESULT_OK.
	 */
	public void saveAndExit() {
		// prima di uscire deve salvare le modifiche
		NativeLibGc2cogr.ConvCoord_SetConvFuncConfig(convCoordHandle);
		NativeLibGc2cogr.ConvCoord_SetInIniOr(convCoordHandle);
		NativeLibGc2cogr.ConvCoord_SetInIniVr(convCoordHandle);
		// e anche propagare le nuove impostazioni ai punti che le usano
		recalcGroups();
		// esce
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * For each group that uses this conversion, recomputes its coordinates by group index and then
	 * notifies the group of the change.
	 */
	public void recalcGroups() {
		int i, nSize;
		long pGr;
		nSize = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGpsHandle);
		for (i = 0; i < nSize; i++) {
			pGr = NativeLibGmw3dtgp.LibGps_GetGrpAt(libGpsHandle, i);
			if (NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(pGr, convCoordHandle)) {
				NativeLibGmw5ucsa.CalcCoordGrpGps(libGpsHandle, i);
				NativeLibGmw3dtgp.GrpGps_doOnConvCoordChanged(pGr);
			}
		}
	}

	public void showPage(int pageIndex) {
		// The fragment is recreated only when the page changes; asking for the current page
		// re-attaches the same instance.
		if (pageIndex != currentPage) {
	        switch (pageIndex) {
	            case 0:
	                currentFragment = new ProiezOpzFragment();
	                break;
	            case 2:
	                currentFragment = new TrasfPntFragment();
	                break;
	            case 3:
	                currentFragment = new VerticalProjectionFragment();
	                break;
	            case 4:
	                currentFragment = new OrizPntFragment();
	                break;
	            case 5:
	                currentFragment = new LocalOrizCalcFragment();
	                break;
	            case 6:
	                currentFragment = new ProjectionSelectFragment();
	                break;
	            case 8:
	                currentFragment = new CalibrVertPntFragment();
	                break;
	            case 9:
	                currentFragment = new VertCalcFragment();
	                break;
	            case 10:
	                currentFragment = new VertoCalibrationFragment();
	                break;
	            case 11:
	                currentFragment = new CalibrationSaveOriFragment();
	                break;
	                // Pagina di Edit della zona geografica
	            case 12:
	                currentFragment = new JDlgEditZonaGeografica();
	                break;
	        }
	        currentPage = pageIndex;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.disallowAddToBackStack();
        ft.replace(R.id.calibr_main_frame, 
        		   currentFragment, 
        		   String.valueOf(currentPage));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        // Runs the replace at once so the new fragment is attached before this method returns and
        // callers cast it.
        fm.executePendingTransactions();

		// Loading from file is offered only on the first page.
		if (pageIndex == 0) {
	        btnFromFile.setVisibility(View.VISIBLE);
		} else {
        	btnFromFile.setVisibility(View.INVISIBLE);
		}
		
		// Page 11 is the final page, so Next shows the confirm label there.
		if (pageIndex == 11) {
	        btnNext.setText(R.string.Calibr_btnConf);
		} else {
			btnNext.setText(R.string.Calibr_btnNext);
		}
	}

	public void openPunOriSelect(boolean isTogrp) {
		Intent it;
		GeoSearchUtils.applyCatastoPregeo();

		it = new Intent(this, JDlgSelPunOriMain.class);
		it.putExtra("sTitle", getString(R.string.SelPunOri_DlgTitle_SelPunOri));
		it.putExtra("bSelOnlySta", false);
		// No station is preselected; the result comes back as request 100.
		it.putExtra("pStaSel", (long) 0);
		it.putExtra("pGrpSel", NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGpsHandle));
		it.putExtra("bGrpToElab", isTogrp);
		startActivityForResult(it, 100);
	}

    public void openPunOriGeoSelect(int nGrSel) {
        Intent it = new Intent(this, JDlgSelPunOriGeoMain.class);
        it.putExtra("pGrpSel", nGrSel);
        // The result comes back as request 101.
        startActivityForResult(it, 101);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent it;
		long lastPun;
		String name;
		// Requests 100 and 101 differ only in the extra that carries the selected point.
		if (requestCode == 100 || requestCode == 101) {
			if (resultCode == RESULT_OK) {
                // resituisce il punto originario selezionato
                selectedPunOri = data.getLongExtra(
                        requestCode == 100 ?
                            "pOriSel":
                            "pOriGeoSel"
                        , 0);
                // mette il nome del punto in una variabile di appoggio
                name = NativeLibGmw2dtgn.Egn_GetNome(selectedPunOri);
                // Lancia la finestra di esecuzione e setta il risultato
                it = new Intent(this, JDlgGpsAcquisMain.class);
                it.putExtra("PuntoOri", selectedPunOri);
                it.putExtra("NomePoint", name);
                it.putExtra("IsOnePnt", true);
                // The acquisition result comes back as request 102.
                startActivityForResult(it, 102);// salva punto
			} else { // Cancelled,  non applico modifiche ai sistemi di coordinate
                // utilizza il sistema di coordinate selezionato a partire dalla lista dei CC salvati
                NativeLibGc2cogr.ConvCoord_RipristinaTemp(
                        NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(
                                NativeLibGmw8flce.GetLibGps())
                );
			}
	    // Ritorno dalle operazioni per un singolo punto
		} else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // imposta la quota
                lastPun = NativeLibGmw3dtgp.LibGps_GetLastPun(libGpsHandle);
                // Without a last point nothing is marked or saved, and the method returns before
                // the temp restore and the super call below.
                if (lastPun == 0) { // se é nullo, errore di applicazione
                    return;
                }
                // Code 0 is always set true; code 1 is set only when an original point was chosen,
                // from whether its Z is within the limit.
                NativeLibGmw2dtgn.Egn_SetCode(lastPun,
                                              0,
                                              true); // imposta che ha quota reale
                if (selectedPunOri != 0) { // se ho l'originario
                    NativeLibGmw2dtgn.Egn_SetCode(lastPun,
                                                  1,
                                                  NativeLibMercurio.isWithinLimit(
                                                    NativeLibGmw2dtgn.Egn_GetCoordZ(selectedPunOri)
                                                  )
                    ); // imposta che dipende o no dalla quota limite
                }
                // salva il punto
                NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(
                        libGpsHandle,
                        lastPun
                );
                // Chiama l'event handler del fragment abilitato a ricevere l'evento di fine calibrazione
                ((BaseCalibrationFragment)currentFragment).onCalibrationFinish();
            }
            // utilizza il sistema di coordinate selezionato a partire dalla lista dei CC salvati
            selectedPunOri  = 0;
            // Runs whatever the result was, after selectedPunOri has been cleared.
            NativeLibGc2cogr.ConvCoord_RipristinaTemp(
                NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(
                    NativeLibGmw8flce.GetLibGps()));
        // ritorno dal file relativo
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				filePath = data.getStringExtra("SelFilePath");
				fromFile = true;
				// With step at maxPage, nextStep returns false at once, so onNext ends the wizard
				// and, since fromFile is set, shows the read result dialog.
				step = maxPage;
				onNext();
			} else {
				// torna, a meno che non sia arrivato indietro al punto di partenza...
				step = 1;
				// Cancelling the file choice goes back to the start page.
				onPrev();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Hook methods
	public void initHooks() {
		
	}

	// Steps methods

	protected boolean prevStep() {
		// Moves back past every step whose page is skipped, because its show method returned
		// false; returns false only when step is already 0.
		boolean bSuc = true;
		do {
			if (step > 0) {
				step--;
			} else {
				return false;
			}
		} while (!showStep());
		return bSuc;
	}

	protected boolean nextStep() {
		boolean bSuc = true;
		do {
			// Moves forward past skipped steps; from step 6 it reaches 7, which has no page, and
			// returns false.
			if (step < maxPage) {
				step++;
			} else {
				return false;
			}
		} while (!showStep());
		return bSuc;
	}

	public void initSteps() {
		step = 0;
		maxPage = 7;
		showStep();
	}
	
	public boolean showStartPage() {
        showPage(0);
		return true;
	}
	
	public boolean showBaseGpsPage() {
		// Base GPS type 2 shows page 2 and type 1 shows page 12; any other type skips this step.
		switch (NativeLibGc2cogr.ConvCoord_GetTpDtBaseGps(convCoordHandle)) {
            case 2:
                showPage(2);
                return true;
			case 1:
				showPage(12);
				return true;
		}
		return false;
	}
	
	public boolean showConfirmPage() {
		showPage(6);
		return true;
	}
	
	public boolean showFromGroupPage() {
		showPage(3);
		return true;
	}
	
	public boolean showHorizPage() {
		// se arrivo qui devo selezionare la pagina in base al tipo di
		// proiezione orizzontale desiderato dall'utente
		switch (NativeLibGc2cogr.PrHorizKind.fromCode(NativeLibGc2cogr.ConvCoord_GetTpProiezOr(convCoordHandle))) {
		case ePregeoPrHoriz:
		case eControlloPrHoriz:
			showPage(4);
			return true;
		case eCalcoloPrHoriz:
			showPage(5);
			return true;
		case eVertoPrHoriz:
			showPage(10);
			return true;
		}
		return false;
	}

	public boolean showVertPage() {
		NativeLibGc2cogr.PrVertKind prVert = NativeLibGc2cogr.PrVertKind.fromCode(NativeLibGc2cogr.ConvCoord_GetTpProiezVr(convCoordHandle));
		NativeLibGc2cogr.PrHorizKind prHoriz = NativeLibGc2cogr.PrHorizKind.fromCode(NativeLibGc2cogr.ConvCoord_GetTpProiezOr(convCoordHandle));
		// se arrivo qui devo selezionare la pagina in base al tipo di
		// proiezione verticale desiderato dall'utente
		switch (prVert) {
		case eControlloPrVert:
			showPage(8);
			return true;
		case eCalcoloPrVert:
			showPage(9);
			return true;
		case eVertoPrVert:
			// Verto shares page 10 for both horizontal and vertical, so with both set to Verto
			// this step is skipped.
			switch (prHoriz) {
			case eVertoPrHoriz:
				return false;// non c'é bisogno di dati verticali in questo caso
			default:
				showPage(10);
				return true;
			}
		}
		return false;
	}
	
	public boolean showFinalPage() {
		showPage(11);
		return true;
	}
	
	/**
	 * Step to page: 0 to 0; 1 to 2 or 12; 2 to 6; 3 to 3; 4 to 4, 5 or 10; 5 to 8, 9 or 10; 6 to
	 * 11. Any other step returns false.
	 */
	public boolean showStep() {
		switch (step) {
		case 0:
			return showStartPage();
		case 1:
			return showBaseGpsPage();
		case 2:
			return showConfirmPage();
		case 3:
			return showFromGroupPage();
		case 4:
			return showHorizPage();
		case 5:
			return showVertPage();
		case 6:
			return showFinalPage();
		}
		
		return false;
	}

}
