/*
 * Runs a section scan on a background thread, shows each scanned section in its own tab, and turns
 * the scanned measures into named points when the user goes on. onCreate builds the main tab and
 * its fragment. startScanTask disables the tabs and starts ScanTask, which scans the central
 * section and then the A and B sections. For each later section the thread posts ADD_TAB to
 * UiHandler and blocks on sectionSemaphore until the UI thread has added the tab and made its
 * fragment current, so runScan works on the new fragment. stateLock guards the scanning flag that
 * the UI thread reads.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class JDlgScanSez_Pg5_Sheet extends TopScanPrismWizard implements TabHost.OnTabChangeListener {

	/**
	 * Section kinds for addSectionPoint; they pick the name prefix SP, SS or SD.
	 * buildSectionPoints gives SECTION_DX to the sections at negative offset and SECTION_SX to
	 * those at positive offset.
	 */
	private static final int SECTION_PRINCIPALE = 0;
	private static final int SECTION_SX = 1;
	private static final int SECTION_DX = 2;

	private TabHost tabHost;
	/**
	 * True only while ScanTask.run is between its two stateLock blocks. onTabChanged, isScanning
	 * and touchBlocker read it through stateLock.
	 */
	private boolean scanning = false;
	/**
	 * Read and written only through the synchronized isLocked and setLocked, which lock on the
	 * activity, not on stateLock.
	 */
	private boolean locked = false;
	private UiHandler handler = null;
	/**
	 * Fair semaphore with one permit. The central section's acquire takes it at once. Each later
	 * acquire waits for the release at the end of addSectionTab, which comes after the new tab has
	 * been made current.
	 */
	private Semaphore sectionSemaphore = new Semaphore(1, true);
	private final Object stateLock = new Object();

	public JDlgScanSez_Pg5_Sheet() {
		super();
		// The handler is created on the thread that builds the activity, so its messages run
		// there. It holds the activity only weakly, so queued messages do not keep the activity
		// alive.
		handler = new UiHandler();
		handler.setOwner(new WeakReference<JDlgScanSez_Pg5_Sheet>(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_scansez_pg5_sheet);

		// The handles are read from the launching intent only on a fresh start; on recreation
		// these extras are not read again.
		if (savedInstanceState == null) {
			handleT = getIntent().getLongExtra("pScanSezOpz", 0);
			handleU = getIntent().getLongExtra("pCalcLinePicc", 0);
			handleV = getIntent().getLongExtra("pCalcSezioni", 0);
		}
		
		initButtons();
		
		nextButton.setEnabled(false); // Fino alla fine della scansione

		setupTabs(savedInstanceState);

		String sTabSelected = getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabPrinc);
		// After recreation the tab name saved by onSaveInstanceState is used, and the fragment the
		// framework restored under that tag becomes current.
		if (savedInstanceState != null) {
			sTabSelected = savedInstanceState.getString("sTabSelected");
			currentFragment = (ScanSectionFragment) getFragmentManager().findFragmentByTag(sTabSelected);
		}
		
		// The first tab is already current, so selecting it raises no change event. onTabChanged
		// is then called directly so that currentFragment gets bound. A recreated sheet keeps the
		// fragment restored under the tag instead of adding a second one.
		tabHost.setCurrentTabByTag(sTabSelected);
		if (currentFragment == null) {
			// The section handle is 0 here; scanSection(0, 0) later replaces it with the central
			// section's handle.
			addFragment(sTabSelected, 0);
			onTabChanged(sTabSelected);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab tag is also the fragment tag, which onCreate uses to find the restored fragment.
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	protected void setupTabs(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		String sTab = getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabPrinc);
		
		TabInfo tabInfo = null;
		// Only the main tab is built here; addSectionTab adds the section tabs while the scan
		// runs.
		TabHost.TabSpec newTab = tabHost.newTabSpec(sTab);
		tabInfo = new TabInfo(sTab, ScanSectionFragment.class, savedInstanceState);
		newTab.setIndicator(sTab);
		addTab(this, this.tabHost, newTab, tabInfo);
		tabInfos.put(tabInfo.tag, tabInfo);

		// Set after addTab, so selecting the first tab does not reach onTabChanged before any
		// fragment exists.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		boolean showFragment = false;
		// The first call has no current fragment, so nothing is hidden or shown. The just-added
		// fragment is visible anyway. Later calls hide the old fragment and show the one tagged
		// tabId in one transaction.
		if (currentFragment != null) {
			ft.hide(currentFragment);
			showFragment = true;
		}
		currentFragment = (ScanSectionFragment) fragmentManager.findFragmentByTag(tabId);
		ft.disallowAddToBackStack();
		if (showFragment) {
			ft.show(currentFragment);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		// Applies the commit now, so the visibility change is done before rebuildRows runs.
		fragmentManager.executePendingTransactions();
		
		synchronized (stateLock) {		
			if (!scanning) {
				// Rows are left untouched while ScanTask runs.
				currentFragment.rebuildRows();		
			}
		}
		
	}

	/**
	 * Adds a fragment tagged with the tab name into the shared container and gives it the section
	 * handle plus handleV and handleT. executePendingTransactions makes it findable by tag at
	 * once, which onTabChanged needs.
	 */
	private void addFragment(String sTab, long section) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.disallowAddToBackStack();
		
		ScanSectionFragment mFrag = new ScanSectionFragment();
		mFrag.setScanParams(section, handleV, handleT);
		
		ft.add(R.id.acqtopopfcdircapsheet_fragLayout, mFrag, sTab);
		
		ft.commit();
		fragmentManager.executePendingTransactions();
	}

	protected void addTab(JDlgScanSez_Pg5_Sheet activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Gives each tab an empty zero-size view, because the visible content is the fragment in the
	 * container.
	 */
	class EmptyTabContentFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public EmptyTabContentFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Keeps only the tag; the class and arguments passed to the constructor are dropped.
	 */
	class TabInfo {
		String tag;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
		}
	}

	// ----------------------------------------------------------
	// Scansione prisma -----------------------------------------
	// ----------------------------------------------------------
	
	public boolean isScanning() {
		synchronized (stateLock) {
			return scanning;
		}
	}

	public void startScanTask() {
		// Tabs are disabled on the calling thread. Only enableAfterScan turns them back on, and
		// ScanTask posts it only when it ends without error.
		setTabsEnabled(false);
		new ScanTask().start();
	}

	protected void setButtonsEnabled(boolean pEnable) {
		// Called through SET_BUTTONS_ENABLED. The current fragment's buttons follow the activity's
		// buttons.
		tollButton.setEnabled(pEnable);
		cancelButton.setEnabled(pEnable);
		prevButton.setEnabled(pEnable);
		nextButton.setEnabled(pEnable);
		if (currentFragment != null)
			currentFragment.setButtonsEnabled(pEnable);
	}

	@Override
	protected void onNext() {
		// The result is set and the activity finished only if points were built; otherwise nothing
		// happens.
		if (buildSectionPoints()) { 
			Intent mIntent = new Intent();
			mIntent.putExtra("bCanceled", false);
			setResult(RESULT_OK, mIntent);
			finish(); 
		}
	}

	@Override
	protected void onPrev() {
		// Leaving is refused while the scan thread runs. Otherwise, answering yes finishes with
		// RESULT_CANCELED.
		if (this.isScanning()) {
			CustomToast.makeErrorToast(this, R.string.ToastCancelScanPrev_Err, Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setTitle(R.string.ToastCancelProcedure_Tit);
			adb.setMessage(R.string.ToastCancelScanPrev_Msg);
			adb.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishCancelled();
				}
			});
			adb.setNegativeButton(R.string.MsgResNo, null);
			adb.show();
		}
	}

	/**
	 * Creates points for the central section, then for each A and B section, asking
	 * CCalcSezioni_GetSection with the same index and offset ScanTask used. For example, with
	 * nSezA 2 and A distance 5 it asks for (1, -5) and (2, -5). Each addSectionPoint result is
	 * ignored.
	 */
	private boolean buildSectionPoints() {
		// When the tab host has no child views, nothing is built and onNext does not finish.
		if (tabHost.getChildCount() > 0) {
			long pSect;
			pSect = NativeLibGmw4uclc.CCalcSezioni_GetSection(handleV, 0, 0);
			addSectionPoint(SECTION_PRINCIPALE, 0, pSect);

			int nSezA = NativeLibGmw4uclc.CScanSezOption_GetNSezA(handleT);
			double distZA = NativeLibGmw4uclc.CScanSezOption_GetDistA(handleT);

			for (int i = 1; i <= nSezA; i++) {
				pSect = NativeLibGmw4uclc.CCalcSezioni_GetSection(handleV, i, distZA * -1.0);
				addSectionPoint(SECTION_DX, i, pSect);
			}

			int nSezB = NativeLibGmw4uclc.CScanSezOption_GetNSezB(handleT);
			double distZB = NativeLibGmw4uclc.CScanSezOption_GetDistB(handleT);

			for (int i = 1; i <= nSezB; i++) {
				pSect = NativeLibGmw4uclc.CCalcSezioni_GetSection(handleV, i, distZB * 1.0);
				addSectionPoint(SECTION_SX, i, pSect);
			}
			
			return true;
		}
		
		return false;
	}

	private void finishCancelled() {
		Intent _Intent = new Intent();
		setResult(RESULT_CANCELED, _Intent);
		finish(); // Esco
	}
	
	/**
	 * Each name is the prefix, then the formatted section number for side sections, an underscore
	 * and the formatted point index. For SECTION_SX section 2 point 3 that is SS, the formatted 2,
	 * _ and the formatted 3. An unknown type returns false before anything is created.
	 */
	private boolean addSectionPoint(int sectionType, int includedScanNum, long pSect) {
		String sNomeBase;
		switch (sectionType) {
			case SECTION_PRINCIPALE:
				sNomeBase = "SP";
			break;
			case SECTION_SX:
				sNomeBase = "SS";
				sNomeBase += NativeLibMercurio.formatDouble(includedScanNum, 0, 0);
			break;
			case SECTION_DX:
				sNomeBase = "SD";
				sNomeBase += NativeLibMercurio.formatDouble(includedScanNum, 0, 0);
			break;
			default:
				return false;
		}
		sNomeBase += "_";

		long hLibCodes = NativeLibGmw8flce.GetLibCodes();
		String scanSectCode = "SCAN_SECT";
		long pLCIScanSect = 0;
		int nScanPoints = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(pSect);
		
		// Creo il CODICE ---------------------------------------------------------------------------------------------------------
		if (nScanPoints >= 2) { // Se la sezione ha almeno due punti codifico la trasparenza
			pLCIScanSect = NativeLibGmw2dtgn.LibCodes_FindCode(hLibCodes, scanSectCode);
			if (pLCIScanSect == 0) { // Non ancora creato
				pLCIScanSect = NativeLibGmw2dtgn.LibCodes_AddCode(hLibCodes, NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue, scanSectCode);
			}
		}
		// ------------------------------------------------------------------------------------------------------------------------
			
		// Creo i punti
		for (int j = 0; j < nScanPoints; j++) {
			String sNome = sNomeBase + NativeLibMercurio.formatDouble(j, 0, 0);
			long pPointer = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(pSect, j));

			long hCmp = NativeLibGmw8flce.GetLibCmp();
			long pSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(hCmp);
			// Each point is added from the library's current station. If adding fails, the method
			// returns false: later points of the section are skipped and earlier ones stay.
			long hPnt = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(hCmp, pSta, true);
			if (hPnt != 0) {
				NativeLibGmw2dtgn.Egn_SetNome(hPnt, sNome);
				if (pLCIScanSect != 0) {
					// The code string is sNomeBase, so all points of one section share it.
					NativeLibGmw2dtgn.Egn_AddCode(hPnt, pLCIScanSect, sNomeBase, NativeLibGmw2dtgn.enumCodeVrtType.eCvtNone.m_iValue);
				}

				// è possibile che alcune scansioni non abbiano un punto perchè non riuscito
				if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(pPointer)) {
					NativeLibGmw3dtlc.Pun_SetDtIntAng(hPnt, NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(pPointer), NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(pPointer), NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(pPointer));
				} else {
					// A point without a valid measure still gets its angles, with 1.7E200 as the
					// distance.
					NativeLibGmw3dtlc.Pun_SetDtIntAng(hPnt, 1.7E200, NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(pPointer), NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(pPointer));
				}
				
				// Prism height is 0; type, offset and aperture come from the current prism archive
				// entry.
				NativeLibGmw3dtlc.Pun_SetAltPrisma(hPnt, 0);

				NativeLibGmw3dtlc.Pun_SetPrismType(hPnt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
				NativeLibGmw3dtlc.Pun_SetPrismOffset(hPnt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
				NativeLibGmw3dtlc.Pun_SetPrismAperture(hPnt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
				
				// Absolute coordinates are computed only when the station has valid XY.
				if (NativeLibGmw3dtlc.Sta_EstValidoXY(pSta)) {
					NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(hPnt, NativeLibGmw2dtgn.Egn_EstValidoXYZ(pSta), hCmp);
				}
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs the whole scan off the UI thread; startScanTask starts a new instance each time.
	 */
	public class ScanTask extends Thread {

		@Override
		public void run() {
			// scanning is set inside the thread, so isScanning can still read false briefly
			// after startScanTask returns.
			Thread.currentThread().setName("ScanSezTask");
			
			synchronized (stateLock) { scanning = true; }
			
			boolean bError = false;

			// Same ini keys and defaults (0.02 and 7) as the tolerance dialog.
			double dToll = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN", "Tolleranza", 2.0 / 100.0);
			short nAttmp = NativeLibGdk1io.GetShortValueFromIni("OPZ_SCAN", "Approssimazioni", (short) 7);
			NativeLibGmw4uclc.CCalcSezioni_SetOpzioniApprossimazione(handleV, nAttmp, dToll);

			long pStio = NativeLibGmw8flce.GetStrumentiTop();
			// The instrument's current angles seed the section calculation. If this request fails,
			// no section is scanned, bError stays false, and the end-of-scan enabling is still
			// posted.
			if (NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetAngle(pStio, 1000, 10, false)) {
				double dAngHz = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngOriz(pStio);
				double dAngVt = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngVert(pStio);

				NativeLibGmw4uclc.CCalcSezioni_InitData(handleV, dAngHz, dAngVt);

				// If the central section fails, no side is scanned. Each loop stops at the first
				// failure, and an A failure also skips the B loop.
				if (!scanSection(0, 0)) { // sezione centrale
					bError = true;
				} else {
					int iSection = 0;
					// The count is read again on each pass. With 3 A sections, iSection takes 1, 2
					// and 3, each at the negated A distance.
					while (iSection < NativeLibGmw4uclc.CScanSezOption_GetNSezA(handleT) && !bError) {
						iSection++;
						if (!scanSection(iSection, NativeLibGmw4uclc.CScanSezOption_GetDistA(handleT) * -1.0)) bError = true;
					}

					iSection = 0;
					while (iSection < NativeLibGmw4uclc.CScanSezOption_GetNSezB(handleT) && !bError) {
						iSection++;
						if (!scanSection(iSection, NativeLibGmw4uclc.CScanSezOption_GetDistB(handleT))) bError = true;
					}
				}
			}

			// Cleared before the enable message is posted, so the UI thread sees scanning false.
			// After an error nothing is posted, and the tabs and next button stay disabled.
			synchronized (stateLock) { scanning = false; }
			if (!bError) {
				postEnableAfterScan();
			}
		}

		/**
		 * Sets up one section and returns the fragment's runScan result. The central section
		 * reuses the main tab's fragment. Every other section gets a new tab labelled with a
		 * direction text followed by a space and the section number.
		 */
		private boolean scanSection(int iSezN, double iOffset) {
			boolean bRet = true;

			long hBmpSection = NativeLibGmw4uclc.CCalcSezioni_GetSection(handleV, iSezN, iOffset);
			String sTab = " " + iSezN;
			int iTipoDirez = NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT);

			if (iSezN == 0) {
				if (currentFragment != null)
					currentFragment.setScanParams(hBmpSection, handleV, handleT);
				
			} else {
				// A positive offset marks a B section, a negative one an A section. iTipoDirez 0
				// picks one pair of labels; any other value picks the other.
				if (iOffset > 0) {
					String sLabel = (iTipoDirez == 0) ? getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabInf) : getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabSin);
					sLabel += sTab;
					postTab(sLabel, hBmpSection);
				} else {
					String sLabel = (iTipoDirez == 0) ? getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabSup) : getResources().getString(R.string.acqtoposcansezpg5sheetpg_tabDes);
					sLabel += sTab;
					postTab(sLabel, hBmpSection);
				}
			}

			// Waits until the UI thread has added the tab and made its fragment current; the
			// central section uses the initial permit. An interrupt is only printed, and the scan
			// goes on.
			try { sectionSemaphore.acquire(); } catch (InterruptedException e) { e.printStackTrace(); }
			bRet = currentFragment.runScan();
			if (bRet) {
				// Only a successful scan moves the calculation on to the next section.
				NativeLibGmw4uclc.CCalcSezioni_SetNextSection(handleV);
			}
			
			return bRet;
		}
		
	}

	// --------------------------------------------------------------------------------------------- //
	// --- MESSAGGI (DA THREADS) ----------------------------------------------------------------- //
	// --------------------------------------------------------------------------------------------- //

	private void postTab(String sTab, long section) {
		// Hands the label and section handle to the UI thread, which creates the tab and its
		// fragment.
		TabMessage tabMessage = new TabMessage(sTab, section);
		handler.obtainMessage(UiHandler.ADD_TAB, tabMessage).sendToTarget();
	}

	class TabMessage {
		public String label = "";
		public long position = 0;

		public TabMessage(String pLabel, long pPosition) {
			label = pLabel;
			position = pPosition;
		}
	}

	/**
	 * The public post methods let other threads reach the UI through UiHandler, each wrapping its
	 * data in a message object.
	 */
	public void postSection(int includedScan, long sectionPosition) {
		SectionMessage msg = new SectionMessage(includedScan, sectionPosition);
		handler.obtainMessage(UiHandler.DISPATCH_NEW_SECTION, msg).sendToTarget();
	}

	class SectionMessage {
		public int index = 0;
		public long position = 0;

		public SectionMessage(int includedScan, long sectionPosition) {
			index = includedScan;
			position = sectionPosition;
		}
	}

	public void postButtonsEnabled(boolean enabled) {
		handler.obtainMessage(UiHandler.SET_BUTTONS_ENABLED, enabled).sendToTarget();
	}

	public void postRefresh() {
		handler.obtainMessage(UiHandler.REFRESH_FRAGMENT).sendToTarget();
	}

	public void postFinishFragment() {
		handler.obtainMessage(UiHandler.FINISH_FRAGMENT).sendToTarget();
	}

	private void postEnableAfterScan() {
		handler.obtainMessage(UiHandler.ENABLE_AFTER_SCAN).sendToTarget();
	}

	/**
	 * Dispatches each message code to an activity method on the handler's thread, through the
	 * weakly held owner.
	 */
	static class UiHandler extends Handler {

		/**
		 * Message codes; only their being distinct matters.
		 */
		private final static int ADD_TAB = 4;
		private final static int DISPATCH_NEW_SECTION = 1;
		private final static int SET_BUTTONS_ENABLED = 2;
		private final static int REFRESH_FRAGMENT = 3;
		private final static int FINISH_FRAGMENT = 5;
		private final static int ENABLE_AFTER_SCAN = 6;

		private WeakReference<JDlgScanSez_Pg5_Sheet> owner = null;

		public UiHandler() {
		}

		public void setOwner(WeakReference<JDlgScanSez_Pg5_Sheet> owner) {
			this.owner = owner;
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
				case DISPATCH_NEW_SECTION: {
					SectionMessage sectionMessage = (SectionMessage) msg.obj;
					owner.get().dispatchMeasure(sectionMessage.index, sectionMessage.position);
				}
				break;
				case SET_BUTTONS_ENABLED: {
					boolean enabled = (Boolean) msg.obj;
					owner.get().setButtonsEnabled(enabled);
				}
				break;
				case REFRESH_FRAGMENT:
					owner.get().refreshFragment();
				break;
				case ENABLE_AFTER_SCAN: {
					owner.get().enableAfterScan();
				}
				break;
				case FINISH_FRAGMENT:
					owner.get().finishFragment();
				break;
				case ADD_TAB: {
					TabMessage tabMessage = (TabMessage) msg.obj;
					owner.get().addSectionTab(tabMessage.label, tabMessage.position);
				}
				default:
				break;
			}
		}
	}

	/**
	 * Reached only after an error-free scan; the next button has stayed disabled since onCreate.
	 */
	private void enableAfterScan() {
		setTabsEnabled(true);
		nextButton.setEnabled(true);
	}

	/**
	 * Runs on the UI thread for ADD_TAB. Making the new tab current fires onTabChanged, which
	 * binds currentFragment. The new tab's widget is then disabled to match the other locked tabs,
	 * and the permit is released so ScanTask runs on the new fragment.
	 */
	private void addSectionTab(String sTab, long pSection) {
		TabHost.TabSpec tSpec = tabHost.newTabSpec(sTab);
		TabInfo tInfo = new TabInfo(sTab, ScanSectionFragment.class, null);
		tSpec.setIndicator(sTab);
		addTab(this, tabHost, tSpec, tInfo);
		tabInfos.put(tInfo.tag, tInfo);
		addFragment(sTab, pSection);
		tabHost.setCurrentTabByTag(sTab);

		TabWidget tabWid = tabHost.getTabWidget();
		// The new tab is the last child of the widget.
		View widget = tabWid.getChildAt(tabWid.getChildCount() - 1);
		widget.setEnabled(false);
		sectionSemaphore.release();
	}

	private void refreshFragment() {
		currentFragment.rebuildRows();
	}

	private void dispatchMeasure(int includedScan, long sectionPosition) {
		currentFragment.addMeasure(includedScan, sectionPosition);
	}

	private void finishFragment() {
		currentFragment.reloadTable();
	}

	private ScanSectionFragment currentFragment = null;
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

	private void setTabsEnabled(boolean enabled) {
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View widget = tabWidget.getChildAt(i);
			widget.setEnabled(enabled);
		}
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	public synchronized void setLocked(boolean pLocked) {
		this.locked = pLocked;
	}

	/**
	 * Consumes ACTION_UP while scanning, so a view using this listener ignores the release. Other
	 * events, and every event while idle, pass on.
	 */
	View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				boolean scanning_res = false;
				
				synchronized (stateLock) {
					scanning_res = scanning;
				}
				
				if (scanning_res)
					return true;
			}
			
			return false;
		}
	};
	
}
