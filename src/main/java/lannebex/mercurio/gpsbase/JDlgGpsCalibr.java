/*
 * Drives calibration of three functions in the native GPS instruments module, level, compass and
 * alignment, and shows each one's status. A button switches the native calibration mode for its
 * function and starts a CalibrationTask. The task opens a progress dialog and polls the native
 * mode and remaining time on a worker thread until calibration ends or the user presses stop.
 * endCalibration then closes the dialog, clears the native mode and the running flags, and
 * refreshes the status rows. The three boolean arguments of the native calls select compass, level
 * and alignment, in that order.
 */
package lannebex.mercurio.gpsbase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgGpsCalibr extends ActionBarActivity {

	/**
	 * Native instruments handle, taken when the activity is constructed and used by every native
	 * call here.
	 */
	private long instrumentHandle = NativeLibGmw8flce.GetStrumentiGps();
	private ImageView levelImage;
	private ImageView compassImage;
	private ImageView alignImage;
	private TextView levelStatus;
	private TextView compassStatus;
	private TextView alignStatus;
	private TextView levelData;
	private TextView compassData;
	private TextView alignData;
	private Button levelButton;
	private Button compassButton;
	private Button alignButton;
	private Button exitButton;
	/**
	 * Set by the button that started a run and cleared only in endCalibration; they block a
	 * restart of the same function and pick the dialog message.
	 */
	private boolean levelRunning;
	private boolean compassRunning;
	private boolean alignRunning;
	private CancelableProgressDialog progressDialog = null;
	/**
	 * Last remaining time read from the native side; each change of it triggers one progress step.
	 */
	private int remainingTime;
	private CalibrationTask loadTask;
	/**
	 * Set by the dialog's stop button, read by the worker loop, and reset by each new
	 * CalibrationTask.
	 */
	private boolean stopRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		levelRunning = false;
		compassRunning = false;
		alignRunning = false;
		remainingTime = 0;

		setContentView(R.layout.lgb_activity_mercurio_gps_calibr);

		levelImage = (ImageView) findViewById(R.id.gps_calibr_imgLevel);
		compassImage = (ImageView) findViewById(R.id.gps_calibr_imgCompass);
		alignImage = (ImageView) findViewById(R.id.gps_calibr_imgAlign);
		levelStatus = (TextView) findViewById(R.id.gps_calibr_txtStatusLevel);
		compassStatus = (TextView) findViewById(R.id.gps_calibr_txtStatusCompass);
		alignStatus = (TextView) findViewById(R.id.gps_calibr_txtStatusAlign);
		levelData = (TextView) findViewById(R.id.gps_calibr_txtDataLevel);
		compassData = (TextView) findViewById(R.id.gps_calibr_txtDataCompass);
		alignData = (TextView) findViewById(R.id.gps_calibr_txtDataAlign);
		levelButton = (Button) findViewById(R.id.gps_calibr_btnCalibrLevel);
		compassButton = (Button) findViewById(R.id.gps_calibr_btnCalibrCompass);
		alignButton = (Button) findViewById(R.id.gps_calibr_btnCalibrAlign);
		exitButton = (Button) findViewById(R.id.gps_calibr_btnExit);

		levelButton.setOnClickListener(levelListener);
		compassButton.setOnClickListener(compassListener);
		alignButton.setOnClickListener(alignListener);
		exitButton.setOnClickListener(exitListener);

		// Shows the current status before any calibration runs.
		updateCalibrationStatus();
	}

	ThrottledClickListener levelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if (!levelRunning) {
				levelRunning = true;
				// The mode is set before the task starts, so the first poll sees it active;
				// otherwise the loop would exit at once.
				NativeLibGmw4cmsa.CEStrumentiGps_SetELCCalibrationMode(instrumentHandle, false,
						true, false);
				loadTask = new CalibrationTask(JDlgGpsCalibr.this);
				loadTask.execute();
			}
		}
	};

	ThrottledClickListener compassListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if (!compassRunning) {
				compassRunning = true;
				NativeLibGmw4cmsa.CEStrumentiGps_SetELCCalibrationMode(instrumentHandle, true,
						false, false);
				loadTask = new CalibrationTask(JDlgGpsCalibr.this);
				loadTask.execute();
			}
		}
	};

	ThrottledClickListener alignListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if (!alignRunning) {
				// l'allineamento richiede la bussola calibrata
				if (NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationOutOfDateFlag(
						instrumentHandle, true, false, false)) {
					CustomToast.makeErrorToast(JDlgGpsCalibr.this, R.string.ToastMsgCalibrCompass,
							Toast.LENGTH_LONG).show();
					return;
				}
				alignRunning = true;
				NativeLibGmw4cmsa.CEStrumentiGps_SetELCCalibrationMode(instrumentHandle, false,
						false, true);
				loadTask = new CalibrationTask(JDlgGpsCalibr.this);
				loadTask.execute();
			}
		}
	};

	ThrottledClickListener exitListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Exit is the only path here that returns RESULT_OK; back and home cancel.
			setResult(RESULT_OK, null);
			finish();
		}
	};

	/**
	 * Reads each function's native out-of-date flag and calibration time. An out-of-date function
	 * gets the lcad_menuan icon and the needs-calibration text, otherwise the ok icon and the
	 * calibrated text; the time string is shown as returned.
	 */
	void updateCalibrationStatus() {
		boolean level;
		boolean compass;
		boolean align;
		String levelTime;
		String compassTime;
		String alignTime;
		Drawable menuanIcon = getResources().getDrawable(R.drawable.lcad_menuan);
		Drawable menuokIcon = getResources().getDrawable(R.drawable.lcad_menuok);
		String needsCalibration = getResources().getString(R.string.GpsCalibr_NeedCalibr);
		String calibrated = getResources().getString(R.string.GpsCalibr_Calibrated);

		level = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationOutOfDateFlag(instrumentHandle,
				false, true, false);
		compass = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationOutOfDateFlag(instrumentHandle,
				true, false, false);
		align = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationOutOfDateFlag(instrumentHandle,
				false, false, true);

		levelTime = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationTime(instrumentHandle, false,
				true, false);
		compassTime = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationTime(instrumentHandle,
				true, false, false);
		alignTime = NativeLibGmw4cmsa.CEStrumentiGps_GetELCCalibrationTime(instrumentHandle,
				false, false, true);

		levelImage.setImageDrawable(level ? menuanIcon : menuokIcon);
		compassImage.setImageDrawable(compass ? menuanIcon : menuokIcon);
		alignImage.setImageDrawable(align ? menuanIcon : menuokIcon);
		levelStatus.setText(level ? needsCalibration : calibrated);
		compassStatus.setText(compass ? needsCalibration : calibrated);
		alignStatus.setText(align ? needsCalibration : calibrated);
		levelData.setText(levelTime);
		compassData.setText(compassTime);
		alignData.setText(alignTime);
	}

	void showProgressDialog() {
		// The starting remaining time becomes the bar maximum. updateProgress then adds one
		// step for each change.
		remainingTime = NativeLibGmw4cmsa
				.CEStrumentiGps_GetELCCalibrationRemainingTime(instrumentHandle);
		progressDialog = new CancelableProgressDialog(this);
		progressDialog.setMax(remainingTime);
		// Only level and compass runs show seconds in the progress numbers; alignment keeps the
		// dialog's default format.
		if ((levelRunning) || (compassRunning))
			progressDialog.setProgressNumberFormat("%1d sec / %2d sec");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.GpsCalibr_DlgTitle);
		if (levelRunning)
			progressDialog.setMessage(getResources().getString(R.string.GpsCalibr_MsgCalibrLevel));
		else if (compassRunning)
			progressDialog.setMessage(getResources()
					.getString(R.string.GpsCalibr_MsgCalibrCompass));
		else if (alignRunning)
			progressDialog.setMessage(getResources().getString(R.string.GpsCalibr_MsgCalibrAlign));
		// Stop only raises the flag; the worker loop ends on its next poll and onPostExecute then
		// runs endCalibration.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
				R.string.GpsCalibr_BtnStop), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				requestStop();
			}
		});
		progressDialog.show();
	}

	void endCalibration() {
		// Runs on the UI thread from onPostExecute or onCancelled; setting all three flags to
		// false clears the mode that the start button set, including after a user stop.
		progressDialog.dismiss();
		levelRunning = false;
		compassRunning = false;
		alignRunning = false;
		NativeLibGmw4cmsa.CEStrumentiGps_SetELCCalibrationMode(instrumentHandle, false, false,
				false);

		updateCalibrationStatus();
	}

	void updateProgress() {
		int remaining = NativeLibGmw4cmsa
				.CEStrumentiGps_GetELCCalibrationRemainingTime(instrumentHandle);
		// Each observed change adds one step whatever its size; with a max of 60 and readings of
		// 60, 59 and 58, progress reaches 2.
		if (remaining != remainingTime) {
			remainingTime = remaining;
			progressDialog.incrementProgressBy(1);
		}
	}

	/**
	 * Called on the UI thread from the dialog's stop button.
	 */
	void requestStop() {
		stopRequested = true;
	}

	/**
	 * One instance per run, created by a button handler and executed once.
	 */
	public class CalibrationTask extends AsyncTask<Boolean, Void, Boolean> {

		private final JDlgGpsCalibr owner;

		public CalibrationTask(final JDlgGpsCalibr parent) {
			owner = parent;
			// Resetting here clears a stop left over from an earlier run, which would otherwise
			// end the new loop on its first poll.
			stopRequested = false;
		}

		@Override
		protected void onPreExecute() {
			owner.showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(final Boolean... params) {
			return runCalibration(params);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			onTaskFinished(result);
		}

		protected Boolean runCalibration(final Boolean... params) {
			Thread.currentThread().setName("Configuration receiver");
			boolean running;
			// Polls without pausing until the native mode reports off or a stop is requested;
			// updateProgress runs on this worker thread.
			do {
				running = NativeLibGmw4cmsa
						.CEStrumentiGps_GetELCCalibrationMode(instrumentHandle);
				updateProgress();
			} while (running && !stopRequested);
			return true;
		}

		protected void onTaskFinished(final Boolean result) {
			owner.endCalibration();
		}

		@Override
		protected void onCancelled() {
			// Cancellation gets the same cleanup as normal completion.
			owner.endCalibration();
			super.onCancelled();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED and returns false, so the key never reaches the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button cancels the same way as back.
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
