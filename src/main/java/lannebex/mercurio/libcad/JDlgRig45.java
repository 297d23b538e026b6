/*
 * Collects a name, two distances and one of three types, enables only the fields that the chosen
 * type uses, checks the entries on OK, and returns them. The fields hold the values, transferState
 * moves them to and from the widgets, and typeChangeListener keeps type and the enabled states in
 * step with the radio group. A failed check shows an alert and leaves the dialog open; a passing
 * one returns the values with RESULT_OK, and Back cancels without data.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgRig45 extends ActionBarActivity
{
	protected RadioGroup typeGroup;
	protected GEditTxt nameEdit;
	protected GEditDist distEdit;
	protected GEditDist squaEdit;
	protected Button btnOk;

	/**
	 * These fields mirror the widgets through transferState; type is also updated by
	 * typeChangeListener.
	 */
	String name;
	double dist;
	double squa;
	int type;

	/**
	 * Type codes. Each one maps to one radio id, and any other checked id maps to TYPE_SEL.
	 */
	static int TYPE_TAS = 0, TYPE_DIS = 1, TYPE_SEL = 2;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_rig45);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		distEdit  = (GEditDist) findViewById(R.id.rig45_edtDist);
		squaEdit  = (GEditDist) findViewById(R.id.rig45_edtSqua);
		nameEdit  = (GEditTxt) findViewById(R.id.rig45_edtNom);
		typeGroup = (RadioGroup) findViewById(R.id.rig45_rdGrp);
		btnOk     = (Button) findViewById(R.id.rig45_btnOk);

		btnOk.setOnClickListener(okClickListener);
		typeGroup.setOnCheckedChangeListener(typeChangeListener);

		// A fresh start reads nothing from the launching intent: both distances start at 1.7E200,
		// the name is empty and the type is TYPE_TAS.
		if(savedInstanceState == null)
		{
			dist = 1.7E200;
			squa = 1.7E200;
			name = new String("");
			type = TYPE_TAS;
		}
		else
		{
			// Restores from the keys that onSaveInstanceState writes.
			dist = savedInstanceState.getDouble("dDist");
			squa = savedInstanceState.getDouble("dSqua");
			name = savedInstanceState.getString("sNome");
			type = savedInstanceState.getInt   ("iType");
		}
		transferState(false);
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Pulls the widgets first, so the saved values match what is on screen.
		transferState(true);

		savedInstanceState.putDouble("dDist", dist);
		savedInstanceState.putDouble("dSqua", squa);
		savedInstanceState.putString("sNome", name);
		savedInstanceState.putInt   ("iType", type);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Cancels without returning any data.
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With isSaving true, copies the widgets into the fields; with false, copies the fields into
	 * the widgets and then refreshes the enabled states.
	 */
	private void transferState(boolean isSaving)
	{
		if(isSaving)
		{
			dist = distEdit.getValue();
			squa = squaEdit.getValue();
			name = nameEdit.getText().toString();
			int checked = typeGroup.getCheckedRadioButtonId();
			// If no button is checked, getCheckedRadioButtonId gives -1, which matches neither id
			// and so yields TYPE_SEL.
			type = checked == R.id.rig45_radTas ? TYPE_TAS :
				   checked == R.id.rig45_radDis ? TYPE_DIS :
				   TYPE_SEL;
		}
		else
		{
			distEdit.setValue(dist);
			squaEdit.setValue(squa);
			nameEdit.setText(name);
			// check() fires typeChangeListener only when the id changes. updateEnabledFields is called
			// afterwards anyway, so the enabled states are also set when the id was already
			// checked.
			typeGroup.check ( (type ==  TYPE_TAS) ? R.id.rig45_radTas :
				(type == TYPE_DIS) ? R.id.rig45_radDis :
				R.id.rig45_radSel );
			updateEnabledFields();
		}
	}

	/**
	 * Fires on user selection and also during transferState(false) whenever the checked id
	 * changes, so type and the enabled fields stay in sync.
	 */
	RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			type = checkedId == R.id.rig45_radTas ? TYPE_TAS :
				   checkedId == R.id.rig45_radDis ? TYPE_DIS :
				   TYPE_SEL;
			updateEnabledFields();
		}
	};

	// Enables the input fields according to the selected type
	protected void updateEnabledFields()
	{
		// TAS enables all three fields, DIS only the name, and SEL none of them. Any other type
		// value leaves the states as they are.
		if(type == TYPE_TAS)
		{
			distEdit.setEnabled(true);
			squaEdit.setEnabled(true);
			nameEdit.setEnabled(true);
		}
		else if(type == TYPE_DIS)
		{
			distEdit.setEnabled(false);
			squaEdit.setEnabled(false);
			nameEdit.setEnabled(true);
		}
		else if(type == TYPE_SEL)
		{
			distEdit.setEnabled(false);
			squaEdit.setEnabled(false);
			nameEdit.setEnabled(false);
		}
	}

	ThrottledClickListener okClickListener = new ThrottledClickListener()
    {
		@Override public void onThrottledClick(final View v)
		{
			// Pulls the widgets so that the checks use the current entries.
			transferState(true);
			boolean warnError = false;
			// TAS needs a name and two distances that isAboveLimit does not flag; DIS needs only a
			// name; SEL is never checked. For example, DIS with an empty name selects
			// errorRig45Dis.
			if(type == TYPE_TAS)
				warnError = name.isEmpty() || NativeLibMercurio.isAboveLimit(dist) || NativeLibMercurio.isAboveLimit(squa);
			else if(type == TYPE_DIS)
				warnError = name.isEmpty();

			// Zero means no error, and any nonzero value is the string resource shown in the
			// alert.
			int errorID = 0;
			if(warnError)
				errorID = (type == TYPE_TAS) ? R.string.errorRig45Tast : R.string.errorRig45Dis;
			if(errorID != 0)
			{
				// The alert's only button dismisses it, and the activity stays open so the entries
				// can be corrected.
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(R.string.app_name);
				builder.setMessage(errorID);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }});
				builder.create().show();
			}
			else
			{
				// The launching intent is reused as the result and carries all four values
				// whatever the type.
				Intent intent = getIntent();
				intent.putExtra("dIntentDist", dist);
				intent.putExtra("dIntentSqua", squa);
				intent.putExtra("sIntentNome", name);
				intent.putExtra("iIntentType", type);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
}
