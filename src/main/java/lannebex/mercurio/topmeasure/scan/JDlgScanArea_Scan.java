/*
 * Runs the measuring step of a scan-area wizard. A table shows one row per position held in a
 * native scan-area object, whose handle comes from the "pCalcScanArea" intent extra and is saved
 * across recreation. The scan button starts a worker thread. For each position the worker
 * estimates angles, turns the instrument, measures and stores the result, then posts it to a
 * handler on the UI thread. It then waits on a semaphore until the UI has shown that row. When the
 * worker ends, the table is rebuilt from the native data and single rows can be re-aimed,
 * re-measured or deleted; Next writes every position as a point of the current station.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class JDlgScanArea_Scan extends TopScanWizard {
	
	protected TableFixHeaders fixTable;
	protected Button scanButton;
	protected Button centerButton;
	protected Button measureButton;
	protected Button deleteButton;

	protected String[] headers;
	protected int blueColor;
	
	/**
	 * Native scan-area handle passed to every native call here; it stays zero when neither the
	 * intent nor the saved bundle holds the key.
	 */
	private long scanAreaHandle = 0;
	/**
	 * Row the center button last turned the instrument to, or -1. Measure acts only on this row,
	 * and delete shifts it so it keeps naming the same position.
	 */
	private int rotatedRow = -1;
	private JDlgScanArea_Scan.ScanTableAdapter adapter;
	/**
	 * Plays the acquisition sound for confirmed measurements in addMeasurement; released in
	 * onExit.
	 */
	private SoundPlayer feedback = null;
	/**
	 * Set true by the worker thread when it starts and false by onScanEnd on the UI thread. It
	 * decides whether the scan button starts or cancels and whether Prev is refused.
	 */
	private boolean scanning = false;
	private ScanHandler handler = null;
	/**
	 * Set under lock by the cancel dialog, by a missed acknowledgement or by an interrupt; the
	 * worker polls it before each attempt. Nothing in this class sets it back to false.
	 */
	private boolean cancelRequested = false;
	/**
	 * Guards both scanning and cancelRequested, which the UI thread and ScanTask read and write.
	 */
	private final Object lock = new Object();	
	// creo un semaforo inizializzato a zero
	private Semaphore ackSignal;
	
	
	/**
	 * The handler uses the no-argument Handler constructor, so it binds to the looper of the
	 * thread that builds the activity and runs worker messages there. The fair semaphore starts
	 * with no permits, so the worker's first tryAcquire blocks until addMeasurement releases one.
	 */
	public JDlgScanArea_Scan() {
		handler = new ScanHandler();
		handler.setActivity(new WeakReference<JDlgScanArea_Scan>(this));
		ackSignal = new Semaphore(0, true);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_scanarea_scan);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		fixTable = (TableFixHeaders)findViewById(R.id.acqtoposcanareascan_table);
		scanButton = (Button)findViewById(R.id.acqtoposcanareascan_btnScan);
		centerButton = (Button)findViewById(R.id.acqtoposcanareascan_btnCent);
		measureButton = (Button)findViewById(R.id.acqtoposcanareascan_btnMeas);
		deleteButton = (Button)findViewById(R.id.acqtoposcanareascan_btnDel);
		scanButton.setOnClickListener(scanToggleListener);
		centerButton.setOnClickListener(rotateListener);
		measureButton.setOnClickListener(measureListener);
		deleteButton.setOnClickListener(deleteListener);
		
		this.initButtons();
		// Next stays disabled until a scan ends, because only setButtonsEnabled(true) turns it
		// back on.
		this.nextButton.setEnabled(false);
		this.nextButton.setText(R.string.acqtoposcanareascan_btnNext);
		
		// A fresh start takes the handle from the intent, and a recreated activity takes it from
		// the bundle written in onSaveInstanceState; both default to 0.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			scanAreaHandle = intent.getLongExtra("pCalcScanArea", 0);
		}
		else {
			scanAreaHandle = savedInstanceState.getLong("pCalcScanArea", 0);
		}

		blueColor = getResources().getColor(R.color.custbtn_blue25);
		headers = getResources().getStringArray(R.array.acqtoposcansezpg5sheetpage_tableHeaders);
		adapter = new ScanTableAdapter(this);
		fixTable.setAdapter(adapter);
		
		feedback = new SoundPlayer();
	}
	
	@Override
	protected void onExit() {
		if (feedback != null) {
			feedback.release();
		}
		super.onExit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("pCalcScanArea", scanAreaHandle);
	}

	private boolean isScanning() {
		synchronized (lock) { return scanning; }
	}
	
	private void setScanning(boolean val) {
		synchronized (lock) { scanning = val; }
	}

	private boolean isCancelRequested() {
		synchronized (lock) { return cancelRequested; }
	}

	/**
	 * A new thread is started on each call and no reference to it is kept, so the worker can only
	 * be stopped through cancelRequested.
	 */
	private void startScanTask() {
		(new ScanTask()).start();
	}
	
	/**
	 * OK only raises cancelRequested. The worker sees it at its next loop check, which can come
	 * after the current rotate-and-measure call and acknowledgement wait finish; Cancel does
	 * nothing.
	 */
	private void confirmCancelScan() {
		AlertDialog.Builder alert_diag = new AlertDialog.Builder(this);
		alert_diag.setTitle(R.string.ToastMsg_Warning_Tit);
		alert_diag.setIcon(android.R.drawable.ic_dialog_alert);
		alert_diag.setMessage(R.string.ToastCancelScan_Msg);
		alert_diag.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				synchronized (lock) {
					cancelRequested = true;
				}
			}
		});
	
		alert_diag.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
	
		Dialog dlg = alert_diag.create();
		dlg.show();
	}

	/**
	 * true re-enables the row and wizard buttons and turns the scan button back to its scan label
	 * but disabled, so a finished scan cannot be started again here. false disables everything
	 * except the scan button, which becomes the enabled cancel button.
	 */
	private void setButtonsEnabled(boolean value) {		
		measureButton.setEnabled(value);
		deleteButton.setEnabled(value);
		centerButton.setEnabled(value);
		if (value) { 
			scanButton.setText(R.string.acqtoposcanareascan_btnScan);
			scanButton.setEnabled(false);
		}
		else {
			scanButton.setText(R.string.acqtoposcanareascan_btnCanc);
			scanButton.setEnabled(true); // cancel button
		}
		this.tollButton.setEnabled(value);
		this.cancelButton.setEnabled(value);
		this.prevButton.setEnabled(value);
		this.nextButton.setEnabled(value);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Handles only request 16106 returning RESULT_OK with data, forwarding its "bCanceled"
		// flag, default false, to confirmCancel.
		if((data != null) && (requestCode == 16106) && (resultCode == Activity.RESULT_OK)) {
			Bundle out = data.getExtras();
			confirmCancel(false,out.getBoolean("bCanceled", false));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on the UI thread for each measurement message. Rows are appended until pos exists: with
	 * 2 rows and pos 4, blank rows 2, 3 and 4 are added. The same pos arrives again each time the
	 * worker retries a position and overwrites that row.
	 */
	private void addMeasurement(int pos, long handle) {
		
		// se la misura è confermata
		if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(handle)) {
			feedback.playAcqPoint();
		}
		
		while (pos >= adapter.getRowCount()) {
			adapter.addRow();
		}
		showMeasurementRow(pos, handle);
		// rilasco il semaforo
		ackSignal.release();
	}
	
	/**
	 * Fills row pos from a native measurement. An invalid measurement shows a fixed large distance
	 * instead of its stored one. Status is 2 if confirmed (green star), else 1 if valid (yellow),
	 * else 0 (red). The handle is kept so the measure button can write back into it.
	 */
	void showMeasurementRow(int pos, long handle) {
		double dist;
		adapter.setCell(pos, 0, NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(handle)));
		adapter.setCell(pos, 1, NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(handle)));
		dist = (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(handle)) ? NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(handle) : 2.147483647E09;
		adapter.setCell(pos, 2, NativeLibGdk0lang.MeasUnitUtils_TSDistToString(dist));
		int status;		
		if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(handle)) status = 2;
		else status = NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(handle) ? 1 : 0;
		adapter.setRowStatus(pos, status);
		adapter.setRowHandle(pos, handle);
	}
	
	/**
	 * Clearing scanning first makes the next scan-button press take the start branch. The reload
	 * then replaces the rows built during the scan, which also drops any checkbox selection.
	 */
	void onScanEnd() {
		setScanning(false);
		setButtonsEnabled(true);
		reloadMeasurements();
	}
	
	/**
	 * Rebuilds the table from section (0, 0) of the scan area: row i shows the measurement that
	 * position i points to.
	 */
	void reloadMeasurements() {
    	adapter.clearRows();
		long posDaFareSectData = NativeLibGmw4uclc.CCalcScanAreaP_GetSection(scanAreaHandle, 0, 0);
		for (int i = 0; i < NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(posDaFareSectData); i++) {
    		long posHandle = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(posDaFareSectData, i);
			long measHandle = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(posHandle);
			adapter.addRow();
			showMeasurementRow(i, measHandle);
		}
	}
	
	@Override
	protected void onNext() {
		// Export runs before setResult and finish, so the points already exist when the caller
		// gets RESULT_OK.
		exportMeasurements();
		Intent in = new Intent();
		in.putExtra("bCanceled", false);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	protected void onPrev() {
		// Leaving is refused while the worker runs; otherwise a yes/no dialog precedes
		// RESULT_CANCELED.
		if (isScanning())  {
			CustomToast.makeErrorToast(this, R.string.ToastCancelScanPrev_Err, Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder alert_diag = new AlertDialog.Builder(this);
		alert_diag.setIcon(android.R.drawable.ic_dialog_alert);
		alert_diag.setTitle(R.string.ToastCancelProcedure_Tit);
		alert_diag.setMessage(R.string.ToastCancelScanPrev_Msg);
		alert_diag.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finishCancelled();
			}
		});
		alert_diag.setNegativeButton(R.string.MsgResNo, null);
		alert_diag.show();
	}
	
	private void finishCancelled() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	/**
	 * For each position, adds a point from the current station and fills it from that position's
	 * measurement. The point gets angles, a distance, prism height 0 and the archive's current
	 * prism type, offset and aperture.
	 */
	private void exportMeasurements() {
		int numPunti = 0;
		long posDaFareSectData, posiz, meas, libCmp, sta, pun;
		double distPrisma;
		
		posDaFareSectData = NativeLibGmw4uclc.CCalcScanAreaP_GetSection(scanAreaHandle, 0, 0);
		for (int i = 0; i < NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(posDaFareSectData); i++) {
			// The counter grows before the pun check, so a position whose point could not be added
			// still uses up a name: if the second fails, the points are named "1" and "3".
			numPunti++;
			libCmp = NativeLibGmw8flce.GetLibCmp();
			sta =  NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
			pun = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(libCmp, sta,true);
			if(pun == 0) continue;
			NativeLibGmw2dtgn.Egn_SetNome(pun, String.valueOf(numPunti));
			posiz = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(posDaFareSectData, i);
			meas = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(posiz);
			// Only confirmed measurements get the "OK" text.
			if(NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(meas)) NativeLibGmw2dtgn.Egn_SetSecScri(pun,"OK");
			// An invalid measurement is written with the fixed value 1.7E200 instead of its stored
			// distance.
			distPrisma = (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(meas)) ? NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(meas) : 1.7E200;
			NativeLibGmw3dtlc.Pun_SetDtIntAng(pun, distPrisma, NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(meas), NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(meas));
			NativeLibGmw3dtlc.Pun_SetAltPrisma(pun, 0.);
			NativeLibGmw3dtlc.Pun_SetPrismType(pun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
			NativeLibGmw3dtlc.Pun_SetPrismOffset(pun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
			NativeLibGmw3dtlc.Pun_SetPrismAperture(pun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
			// Absolute coordinates are computed only when the station's XY is valid; otherwise the
			// point keeps just its measured data.
			if(NativeLibGmw3dtlc.Sta_EstValidoXY(sta)) NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pun, true, libCmp);
		}
	}
	
	/**
	 * Called from the worker thread; the message is queued to the handler's looper and handled by
	 * addMeasurement.
	 */
	public void postMeasurement(int pos, long handle) {
		MeasurementMessage message = new MeasurementMessage(pos, handle);
		handler.obtainMessage(ScanHandler.MESSAGE_SCAN_MEASUREMENT, message).sendToTarget();
	}
	
	/**
	 * The flag travels boxed in msg.obj and is unboxed in handleMessage.
	 */
	public void postButtonsEnabled(boolean value) {
		handler.obtainMessage(ScanHandler.MESSAGE_BUTTONS_SETENABLED, value).sendToTarget();
	}
	
	private void postScanEnded() {
		handler.obtainMessage(ScanHandler.MESSAGE_END).sendToTarget();
	}
	
	/**
	 * Handles the row-header checkboxes. The isPressed test ignores the setChecked calls made
	 * while binding recycled views, so only a touch changes selection. Checking a row clears the
	 * previous row's flag and redraws so its box unticks, keeping at most one row selected.
	 */
	protected CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!buttonView.isPressed()) return;
			// The tag is reset on every bind, so a recycled checkbox reports the row it currently
			// shows.
			int row = (Integer)buttonView.getTag();
			if (isChecked) {
				if (adapter.selectedRow != -1) {
					adapter.rows.get(adapter.selectedRow).selected = false;
					adapter.notifyDataChanged();
				}
				adapter.selectedRow = row;
			}
			else {
				adapter.selectedRow = -1;
			}
			adapter.rows.get(row).selected = isChecked;
		}
	};
	
	/**
	 * One button both cancels a running scan, after confirmation, and starts a new one.
	 */
	ThrottledClickListener scanToggleListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if (isScanning()) {
				confirmCancelScan();
			}
			else {
				startScanTask();
			}
		}
	};

	
	/**
	 * Aims the instrument at the first angle estimate the native object gives for the selected
	 * row. It rotates only when both angles pass isWithinLimit. Only then is the row recorded as
	 * rotated, which lets measure act on it.
	 */
	ThrottledClickListener rotateListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int selectedRow = adapter.findSelectedRow();
			if (selectedRow == -1) return;
			
			double[] out = {0.0, 0.0};
			if (NativeLibGmw4uclc.CCalcScanAreaP_GetFirstStimaAngoliAt(scanAreaHandle, selectedRow, out) == true) {
				double hor = out[0];
				double ver = out[1];
				if(NativeLibMercurio.isWithinLimit(hor) && NativeLibMercurio.isWithinLimit(ver)) {
					NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate
						(NativeLibGmw8flce.GetStrumentiTop(), out[0], out[1]);
					rotatedRow = selectedRow;
				}
			}
		}
	};
	
	/**
	 * The native position is deleted before the table row, so indices stay aligned. With
	 * rotatedRow 5, deleting row 2 gives 4, deleting row 5 gives -1 and deleting row 7 leaves 5.
	 */
	ThrottledClickListener deleteListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int selectedRow = adapter.findSelectedRow();
			if (selectedRow == -1) return;
			NativeLibGmw4uclc.CCalcScanAreaP_DelPosizDaFareAt(scanAreaHandle, selectedRow);
			adapter.removeRow(selectedRow);
			if (selectedRow == rotatedRow) rotatedRow = -1;
			else if (selectedRow < rotatedRow) rotatedRow--;
		}
	};

	/**
	 * Re-measures the selected row only if the instrument was last turned to it. out receives
	 * horizontal angle, vertical angle and distance. The result is written as valid into the row's
	 * measurement only for a positive distance within limit, so the row shows at least yellow.
	 */
	ThrottledClickListener measureListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int selectedRow = adapter.findSelectedRow();
			if (selectedRow == -1) return;
			
			if (rotatedRow != selectedRow) return;
			
			double[] out = {0.0, 0.0, 0.0};
			if(NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetDist
					(NativeLibGmw8flce.GetStrumentiTop(), 5000, 1,  out,false)) {
				double hor = out[0];
				double ver = out[1];
				double dist = out[2];
				if(dist > 0 && NativeLibMercurio.isWithinLimit(dist)) {
					long meas = adapter.getRowHandle(selectedRow);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(meas, true);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(meas, hor);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(meas, ver);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(meas, dist);
					showMeasurementRow(selectedRow, meas);
				}
			}
		}
	};
	
	/**
	 * Carries one measurement from the worker to the UI thread: the table row and the native
	 * measurement handle.
	 */
	class MeasurementMessage {
		public int index = 0;
		public long handle = 0;
		public MeasurementMessage(int pos, long hand) {
			index = pos;
			handle = hand;
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to the activity and reaches it only through the
	 * weak reference set by setActivity.
	 */
	static class ScanHandler extends Handler {
		private WeakReference<JDlgScanArea_Scan> activity = null;
		public final static int MESSAGE_SCAN_MEASUREMENT = 1;
		public final static int MESSAGE_BUTTONS_SETENABLED = 2;
		public final static int MESSAGE_END = 3;
		
		public ScanHandler() {}
		
		public void setActivity(WeakReference<JDlgScanArea_Scan> act) {
			activity = act;
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SCAN_MEASUREMENT : {
				MeasurementMessage data = (MeasurementMessage)msg.obj;
				activity.get().addMeasurement(data.index, data.handle);
				break;
			}
			case MESSAGE_BUTTONS_SETENABLED : {
				boolean enable = (Boolean)msg.obj;
				activity.get().setButtonsEnabled(enable);
				break;
			}
			case MESSAGE_END : {
				activity.get().onScanEnd();
				break;
			}
			default : 
				break;
			}
		}
	}
	
	/**
	 * Table model: column -1 is the row-header checkbox column and row -1 is the header row. Data
	 * column 0 shows the status star and columns 1 to 3 show the horizontal angle, vertical angle
	 * and distance.
	 */
	public class ScanTableAdapter extends BaseDataSource {

		private ArrayList<ScanRow> rows = new ArrayList<ScanRow>();
		/**
		 * Indexed by column + 1: column -1 and column 0 get 60 dp, and columns 1 to 3 get 150 dp.
		 */
		private final int[] columnWidths = {60, 60, 150, 150, 150};
		private final float density;
		/**
		 * Kept by the checkbox listener; the buttons instead use findSelectedRow, which scans the
		 * rows' flags.
		 */
		int selectedRow = -1;
		
		public ScanTableAdapter(Activity activity) {
			rows = new ArrayList<ScanRow>();
			density = activity.getResources().getDisplayMetrics().density;
		}
		
		public void addRow() {
			ScanRow row = new ScanRow();
			rows.add(row);
			notifyDataChanged();
		}
		
		/**
		 * Text columns 0, 1 and 2 fill the fields shown in table columns 1, 2 and 3. Any other col
		 * is ignored but still triggers a redraw.
		 */
		public void setCell(int row, int col, String text) {
			ScanRow sr = rows.get(row);
			switch(col) {
			case 0 : sr.horizontalAngle = text; break;
			case 1 : sr.verticalAngle = text; break;
			case 2 : sr.distance = text; break;
			}
			notifyDataChanged();
		}
		
		public void setRowStatus(int row, int status) {
			ScanRow sr = rows.get(row);
			sr.status = status;
			notifyDataChanged();
		}
		
		public void removeRow(int row) {
			// Clears the selection index when the selected row itself is removed.
			if (selectedRow == row) selectedRow = -1;
			rows.remove(row);
			notifyDataChanged();
		}
		
		public void clearRows() {
			rows.clear();
			notifyDataChanged();
		}
		
		/**
		 * Returns the first row whose flag is set, or -1 when none is.
		 */
		public int findSelectedRow() {
			for (int i=0; i<rows.size(); i++) {
				if (rows.get(i).selected) return i;
			}
			return -1;
		}
		
		public long getRowHandle(int row) {
			ScanRow sr = rows.get(row);
			return sr.handle;
		}
		
		public void setRowHandle(int row, long handle) {
			ScanRow sr = rows.get(row);
			sr.handle = handle;
		}
		
		@Override
		public int getColumnCount() {
			// Counts data columns 0 to 3; the row-header column -1 comes in addition.
			return 4;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public View getChildView(int row, int col, View convertView, ViewGroup parent) {
			int childType = getItemViewType(row, col);
			switch (childType) {
			case 3 :
			case 4 :
			case 5 : return getDataCellView(row, col, convertView, parent);
			case 1 : return getTextView(row, col, convertView, parent);
			case 0 : return getCheckBoxView(row, col, convertView, parent);
			case 2 : return getIconView(row, col, convertView, parent);
			}
			throw new RuntimeException("row: " + row + " col: " + col);
		}

		@Override
		public int getColumnWidth(int col) {
			return Math.round(columnWidths[col + 1] * density);
		}

		@Override
		public int getRowHeight(int row) {
			// Header 35 dp and data rows 45 dp, scaled to pixels: at density 2 a data row is 90
			// px.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public int getItemViewType(int row, int col) {
			if (col == -1) return 0;
			if (row == -1) return 1;
			return col+2;
		}

		/**
		 * The corner cell (row -1) gets a plain blue view; data rows get a blue checkbox labelled
		 * with the 1-based row number, so row 0 shows "1".
		 */
		private View getCheckBoxView(int row, int i, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (row != -1) {
					CheckBox view = new CheckBox(parent.getContext());
					convertView = view;
				}
				else {
					convertView = new View(parent.getContext());
				}
				
				convertView.setBackgroundColor(blueColor);
				if (row != -1) {
					((CheckBox)convertView).setOnCheckedChangeListener(checkListener);
					((TextView)convertView).setTextIsSelectable(false);
					((TextView)convertView).setGravity(Gravity.CENTER);
					((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
				}
			}
			if (row != -1) {
				CheckBox cb = (CheckBox)convertView;
				ScanRow sr = rows.get(row);
				cb.setText(String.valueOf(row + 1));
				cb.setTag(row);
				cb.setChecked(sr.selected);
			}
			return convertView;
		}

		/**
		 * Header cells show headers[col] for columns 0 to 3 in large bold white text on blue.
		 */
		private View getTextView(int row, int col, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(blueColor);
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView)convertView).setTypeface(null, Typeface.BOLD);
				((TextView)convertView).setTextIsSelectable(false);
				((TextView)convertView).setGravity(Gravity.CENTER);
				((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
			}
			((TextView)convertView).setText(headers[col]);
			return convertView;
		}

		/**
		 * Shows the row's text for column 1, 2 or 3; a row index outside the list leaves the
		 * view's previous text.
		 */
		private View getDataCellView(int row, int col, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView)convertView).setGravity(Gravity.CENTER);
			}

			if (row >= 0 && row < rows.size()) {
				ScanRow sr = rows.get(row);
				TextView view = (TextView)convertView;
				if (view != null) {
					String val = "";
					switch(col) {
					case 1 : val = sr.horizontalAngle; break;
					case 2 : val = sr.verticalAngle; break;
					case 3 : val = sr.distance; break;
					}
		        	view.setText(val);
				}
			}
			return convertView;
		}
		
		/**
		 * Maps status 0, 1 and 2 to red, yellow and green stars; any other status, such as -1 on a
		 * row just added, clears the image.
		 */
		private View getIconView(int row, int col, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
			}

			if (row >= 0 && row < rows.size()) {
				ScanRow sr = rows.get(row);
				ImageView icon = (ImageView)convertView;
				if (icon != null) {
		        	int resIcon = -1;
		        	switch(sr.status) {
		        	case 0 : {
		        		resIcon = R.drawable.ltm_star_red;
		        		break;
		        	}
		        	case 1 : {
		        		resIcon = R.drawable.ltm_star_yellow;
		        		break;
		        	}
		        	case 2 : {
		        		resIcon = R.drawable.ltm_star_green;
		        		break;
		        	}
		        	}
		        	if (resIcon != -1) icon.setImageResource(resIcon);
		        	else icon.setImageDrawable(null);
				}
			}
			return convertView;
		}

		public class ScanRow {
			public String distance = "";
			public String verticalAngle = "";
			public String horizontalAngle = "";
			/**
			 * -1 until setRowStatus runs, so a new row shows no star.
			 */
			public int status = -1;
			/**
			 * 0 until setRowHandle runs; measure writes into this handle.
			 */
			public long handle = 0;
			public boolean selected = false;

			private ScanRow() {}
		}

	}

	// thread per la scansione
	public class ScanTask extends Thread {
		
		/**
		 * Reads the scan options, reads the instrument's current angles and initialises the native
		 * calculation from them. It then works through each position in turn. If the angle read or
		 * the initialisation fails, no position is processed and only the end message is sent.
		 */
		public void run() {
			Thread.currentThread().setName("ScanAreaTask");
			setScanning(true);
			postButtonsEnabled(false);
			// Options come from the "OPZ_SCAN" section, defaulting to tolerance 0.02 and 7
			// approximations.
			double tolleranza = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN", "Tolleranza", 0.02);
			short approssimazioni = NativeLibGdk1io.GetShortValueFromIni("OPZ_SCAN", "Approssimazioni", (short) 7);
			NativeLibGmw4uclc.CCalcScanAreaP_SetOpzioniApprossimazione(scanAreaHandle, approssimazioni, tolleranza);
			long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
			if(NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetAngle(strumentiTop, 1000, 10,  false)) {
				double hor = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngOriz(strumentiTop);
				double ver = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngVert(strumentiTop);
				if(NativeLibGmw4uclc.CCalcScanAreaP_InitDataOk(scanAreaHandle, hor, ver)) {
					int numRows = NativeLibGmw4uclc.CCalcScanAreaP_GetNumPosizioniDaFare(scanAreaHandle);
					for(int p = 0; p < numRows; p++) {
                        double posizioneAngoloVerticale;
                        double posizioneAngoloOrizzontale;
						double distPrisma;
						
						boolean okV, flagDistOk;
						double[] output = new double[2];
						long[] measureOut = new long[1];
						long meas;
						// Retries position p until it is accepted, a cancel is seen, or no
						// estimate can be made for it.
						while(!isCancelRequested()) {
							if(!NativeLibGmw4uclc.CCalcScanAreaP_StimaPosizioneDaFareAt(scanAreaHandle, p, output, measureOut)) break;
							
							posizioneAngoloOrizzontale = output[0];
							posizioneAngoloVerticale = output[1];
							meas = measureOut[0];
							
							// Reset on each attempt: if rotate-and-measure fails, the measurement
							// keeps the estimated angles with distance 0 and is marked invalid.
							distPrisma = 0.;
							flagDistOk = false;
							double[] outA = {0., 0., 0.};
							if(NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotAndDist
									(strumentiTop, posizioneAngoloOrizzontale, posizioneAngoloVerticale,  outA)) {
								posizioneAngoloOrizzontale = outA[0];
								posizioneAngoloVerticale = outA[1];
								distPrisma = outA[2];
								flagDistOk = distPrisma > 0. && NativeLibMercurio.isWithinLimit(distPrisma);
							}
							NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(meas, posizioneAngoloOrizzontale);
							NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(meas, posizioneAngoloVerticale);	
							NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(meas, distPrisma);
							NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(meas, flagDistOk);
							// Acceptance is checked after the new values are stored in the
							// measurement.
							okV = NativeLibGmw4uclc.CCalcScanAreaP_IsOkPosizioneDaFareAt(scanAreaHandle, p, meas);
							postMeasurement(p, meas);
							// Attendo X ms dalla ricezione del dato
							try {
								// If the UI does not acknowledge the row within 5000 ms, the whole
								// scan is cancelled.
								if (!ackSignal.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
									synchronized (lock) { cancelRequested = true; }
								}
							} catch (InterruptedException e) {
								synchronized (lock) { cancelRequested = true; }
								e.printStackTrace();
							}
							// After a cancel, the while test fails at once for every remaining
							// position, so the for loop ends without further instrument calls.
							if (okV || isCancelRequested()) {
								break;
							}
						}
					}
				}
			}
			// Sent on every path that reaches the end of run, so the UI always leaves the scanning
			// state and reloads the table.
			postScanEnded();
		}
		
	}

}
