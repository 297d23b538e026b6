/*
 * Edits the stake-out options: sequence type, point-storage type, and horizontal and two vertical
 * tolerances. On first creation it reads native handles from the intent, makes a working copy of
 * the options object it receives, and fills the widgets from that copy. Confirm writes the widgets
 * into the working copy, copies it back into the original, stores it in the ini, and returns
 * RESULT_OK. Back and home return RESULT_CANCELED and leave the original as it was. onExit deletes
 * the working copy. On recreation, the handles and widget values come from the bundle, but only
 * within the same process.
 */
package lannebex.mercurio.gpspick;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

public class JDlgGpsExtraPickOptions extends BaseCommActivity
{

	protected Spinner sequenceSpinner;
	protected GEditDist orizTollField;
	protected GEditDist vertPrecTollField;
	protected GEditDist vertGrossTollField;
	protected Spinner memPointSpinner;
	protected Button confirmButton;
	/**
	 * applyOptions must run before the copy-back, so the original receives the values now on
	 * screen.
	 */
	ThrottledClickListener confirmListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View arg0)
		{

			if (applyOptions())
			{
				NativeLibGmw3dtsa.OpzPicchett_CopyOf(opzBackupHandle, opzPicchettHandle);
				NativeLibGmw3dtsa.OpzPicchett_SetInIni(opzBackupHandle);

				setResult(RESULT_OK, null);
				finish();
			}
		}
	};

	/**
	 * Native objects are held as long handles, where 0 means none. acquisPiccExHandle and haveLine
	 * are only carried through state saving in this class.
	 */
	private long acquisPiccExHandle = 0;
	private long opzPicchettHandle = 0;
	private long opzBackupHandle = 0;
	private boolean haveLine;

	/**
	 * Differs in each process, so saved handles can be told apart from ones made in this process.
	 */
	private static final long processToken = System.nanoTime();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgp_activity_mercurio_pickextraopz);
		Window window = getWindow();
		// Keeps the soft keyboard hidden when the screen opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		sequenceSpinner = (Spinner) findViewById(R.id.gpspickopz_spntypeseq);
		orizTollField = (GEditDist) findViewById(R.id.gpspickopz_edtOrizToll);
		vertPrecTollField = (GEditDist) findViewById(R.id.gpspickopz_edtVertPToll);
		vertGrossTollField = (GEditDist) findViewById(R.id.gpspickopz_edtVertGToll);
		memPointSpinner = (Spinner) findViewById(R.id.gpspickopz_spnMem);
		confirmButton = (Button) findViewById(R.id.gpspickopz_btnConfirm);
		confirmButton.setOnClickListener(confirmListener);

		int typeSequence = 0;
		int memTypePoint = 0;
		double orToll = 0;
		double vrGToll = 0;
		double vrPToll = 0;

		if (savedInstanceState == null)
		{
			Intent i = getIntent();
			// The intent keys differ from the bundle keys used on recreation; both sets must stay
			// in step with their writers.
			acquisPiccExHandle = i.getExtras().getLong("AcquisPiccEx");
			opzBackupHandle = i.getExtras().getLong("OpzPicchett");
			haveLine = i.getExtras().getBoolean("bHaveLine");

			// work on a copy, the original is updated only on confirm
			opzPicchettHandle = NativeLibGmw3dtsa.OpzPicchett_NewCopyOf(opzBackupHandle);

			typeSequence = NativeLibGmw3dtsa.OpzPicchett_GetTpSequenPt(opzPicchettHandle);
			memTypePoint = NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(opzPicchettHandle);
			orToll = NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(opzPicchettHandle);
			vrGToll = NativeLibGmw3dtsa.OpzPicchett_GetTolVGrosPt(opzPicchettHandle);
			vrPToll = NativeLibGmw3dtsa.OpzPicchett_GetTolVPrecPt(opzPicchettHandle);

		}
		else
		{
			// A missing token reads as 0, so state without a token is also treated as coming from
			// another process.
			if (savedInstanceState.getLong("processToken") != processToken)
			{
				// The saved handles were made in a process that no longer exists.
				setResult(RESULT_CANCELED, null);
				finish();
				return;
			}
			// The handles are restored as they were saved. The working copy made on first creation
			// is reused, not copied again.
			acquisPiccExHandle = savedInstanceState.getLong("pAcquisPiccEx");
			opzBackupHandle = savedInstanceState.getLong("pOpzBackup");
			opzPicchettHandle = savedInstanceState.getLong("pOpzPicchett");
			haveLine = savedInstanceState.getBoolean("bHaveLinePage");

			typeSequence = savedInstanceState.getInt("nTypoSequenza");
			memTypePoint = savedInstanceState.getInt("nTypoMemPoint");
			orToll = savedInstanceState.getDouble("dValueOrToll");
			vrGToll = savedInstanceState.getDouble("dValueVrGToll");
			vrPToll = savedInstanceState.getDouble("dValueVrPToll");

		}

		// The sequence type maps to two spinner positions: 0 gives position 0, and any other value
		// gives position 1. For example, a stored 2 shows as position 1 and is written back as 1.
		sequenceSpinner.setSelection(typeSequence == 0 ? 0 : 1);
		// The storage type is used directly as the spinner position, so its values must match the
		// spinner's item order.
		memPointSpinner.setSelection(memTypePoint);
		orizTollField.setValue(orToll);
		vertPrecTollField.setValue(vrPToll);
		vertGrossTollField.setValue(vrGToll);

	}

	@Override
	protected void onExit()
	{
		// Only the working copy is deleted. The backup handle came from the caller. After a token
		// mismatch the handle is still 0, so nothing is deleted.
		if (opzPicchettHandle != 0)
			NativeLibGmw3dtsa.OpzPicchett_Delete(opzPicchettHandle);
		super.onExit();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putLong("pAcquisPiccEx", acquisPiccExHandle);
		savedInstanceState.putLong("pOpzBackup", opzBackupHandle);
		savedInstanceState.putLong("pOpzPicchett", opzPicchettHandle);
		savedInstanceState.putBoolean("bHaveLinePage", haveLine);
		savedInstanceState.putLong("processToken", processToken);

		// Uses the same 0/1 mapping as onCreate, so the sequence type round-trips.
		savedInstanceState.putInt("nTypoSequenza", (sequenceSpinner.getSelectedItemPosition() == 0) ? 0 : 1);
		savedInstanceState.putInt("nTypoMemPoint", memPointSpinner.getSelectedItemPosition());

		double valueTemp = 0.0d;

		valueTemp = orizTollField.getValue();
		savedInstanceState.putDouble("dValueOrToll", valueTemp);

		valueTemp = vertGrossTollField.getValue();
		savedInstanceState.putDouble("dValueVrGToll", valueTemp);

		valueTemp = vertPrecTollField.getValue();
		savedInstanceState.putDouble("dValueVrPToll", valueTemp);

		super.onSaveInstanceState(savedInstanceState);
	}

	public boolean applyOptions()
	{
		// Writes only into the working copy. It returns true in every case, so the confirm
		// listener always proceeds.
		int typeSequence = sequenceSpinner.getSelectedItemPosition() == 0 ? 0 : 1;
		int memPointSpinnerPosition = memPointSpinner.getSelectedItemPosition();
		double tollOr = orizTollField.getValue();
		double tollVerG = vertGrossTollField.getValue();
		double tollVerP = vertPrecTollField.getValue();

		NativeLibGmw3dtsa.OpzPicchett_SetTpSequenPt(opzPicchettHandle, typeSequence);
		NativeLibGmw3dtsa.OpzPicchett_SetTpMemPtPicch(opzPicchettHandle, memPointSpinnerPosition);
		NativeLibGmw3dtsa.OpzPicchett_SetTolIndivPt(opzPicchettHandle, tollOr);
		NativeLibGmw3dtsa.OpzPicchett_SetTolVGrosPt(opzPicchettHandle, tollVerG);
		NativeLibGmw3dtsa.OpzPicchett_SetTolVPrecPt(opzPicchettHandle, tollVerP);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key cancels without calling super, returning false after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action-bar home button cancels the same way as back.
			case android.R.id.home:
				setResult(RESULT_CANCELED, null);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
}
