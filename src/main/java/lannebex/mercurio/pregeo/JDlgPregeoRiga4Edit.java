/*
 * Android screen that edits one row held by the native layer, addressed by a long handle taken
 * from the launching intent's "pRiga4" extra. On creation it fills two point spinners from a newly
 * built vertex list, asks the row for its kind code (0, 1 or 2), and lays out and loads the fields
 * for that kind. The OK button switches on the same code to the matching save method, which
 * validates the input, writes it through the native setters and finishes with RESULT_OK only when
 * every check passes. Cancel, Back and the action-bar home button finish with RESULT_CANCELED and
 * write nothing. Two listeners keep a checkbox and a "*S*" prefix on the note text in step.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * View fields are bound in onCreate. The row handle and both full adapters are set there before
 * any user touch or click can reach the listeners.
 */
public class JDlgPregeoRiga4Edit extends ActionBarActivity {
	protected TextView pt1Label;
	protected Spinner pt1Spinner;
	protected TextView pt2Label;
	protected Spinner pt2Spinner;

	protected TextView dato1Label;
	protected EditText dato1Edit;

	/**
	 * Shown only for kind 0. Its state mirrors whether the note text begins with "*S*".
	 */
	protected CheckBox allineCheck;

	protected TextView dato2Label;
	protected EditText dato2Edit;

	protected TextView notaLabel;
	protected EditText notaEdit;

	protected Button okButton;
	protected Button cancelButton;
	
	// Restores the full point list when a spinner was left with an empty adapter.
	View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
		// Needed because onCreate can install an empty adapter when the row's stored name is not
		// in the list. Touching that spinner puts the full list back so the user can pick a point.
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() == pt1Spinner.getId() && (pt1Spinner.getAdapter() == null ||
					   pt1Spinner.getCount() == 0)) {
				pt1Spinner.setAdapter(pt1Adapter);
			}
			if(v.getId() == pt2Spinner.getId() && (pt2Spinner.getAdapter() == null ||
					   pt2Spinner.getCount() == 0)) {
				pt2Spinner.setAdapter(pt2Adapter);
			}
			// Returning false lets the spinner handle the touch as usual, so the drop-down opens
			// on the list just restored.
			return false;
		}
	};
	
	/**
	 * Adds or strips the "*S*" prefix on the note to match the box. For example, ticking it turns
	 * "A1" into "*S*A1", and unticking turns "*S*A1" back into "A1".
	 */
	CompoundButton.OnCheckedChangeListener allineListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			String nota = notaEdit.getText().toString();
			if(nota.startsWith("*S*") && isChecked == false) nota = nota.substring(3);
			if(!nota.startsWith("*S*") && isChecked) nota = "*S*" + nota;
			// This setText fires notaWatcher, which sets the box to the state it already has.
			// setChecked on an unchanged state does not notify, so the two listeners do not loop.
			notaEdit.setText(nota);
		}
	};
	
	TextWatcher notaWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The box follows the prefix only on changes that insert three or more characters at
			// once, such as a setText call or a paste. Single keystrokes leave it as it is.
			if(count >= 3) {
				String nota = String.valueOf(s);
				allineCheck.setChecked(nota.startsWith("*S*"));
			}
		}
    };

	ThrottledClickListener okListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			boolean result = false;
			// Uses the same kind code that onCreate used to pick the layout. Any other value
			// leaves result false, so the screen stays open.
			switch(NativeLibGmw3dtct.Rig_GetSpecRiga(riga4Id)) {
			case 0:
				result = saveType4();
				break;
			case 1:
				result = saveType4Ext();
				break;
			case 2:
				result = saveType4Mid();
				break;
			}
			// A failed save has already shown its own error toast, so the screen simply stays open
			// for correction.
			if(result) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * Stays 0 when the intent carries no "pRiga4" extra.
	 */
	protected long riga4Id = 0;
	/**
	 * Full point lists from fillPointSpinners, kept so spinnerTouchListener can restore them after
	 * an empty adapter was swapped in.
	 */
	ArrayAdapter<String> pt1Adapter = null;
	ArrayAdapter<String> pt2Adapter = null;
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lpg_activity_mercurio_riga4_edit);
		// Keeps the soft keyboard hidden when the screen opens, even though it has several edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		pt1Label     = (TextView)findViewById(R.id.riga4edit_lblPt1);
		pt1Spinner   = (Spinner) findViewById(R.id.riga4edit_cmbPt1);
		pt2Label     = (TextView)findViewById(R.id.riga4edit_lblPt2);
		pt2Spinner   = (Spinner) findViewById(R.id.riga4edit_cmbPt2);
		
		dato1Label   = (TextView)findViewById(R.id.riga4edit_lblDato1);
		dato1Edit    = (EditText)findViewById(R.id.riga4edit_edtDato1);
		
		allineCheck  = (CheckBox)findViewById(R.id.riga4edit_chkAlline);
		
		dato2Label  = (TextView)findViewById(R.id.riga4edit_lblDato2);
		dato2Edit   = (EditText)findViewById(R.id.riga4edit_edtDato2);

		notaLabel    = (TextView)findViewById(R.id.riga4edit_lblNota);
		notaEdit     = (EditText)findViewById(R.id.riga4edit_edtNota);

		okButton     = (Button)  findViewById(R.id.riga4edit_btnOk);
		cancelButton = (Button)  findViewById(R.id.riga4edit_btnCanc);
		
		// Listeners are attached before the show methods load the fields, so their setText and
		// setChecked calls already pass through them. For example, a stored note "*S*A1" ticks the
		// box through notaWatcher.
		pt1Spinner.setOnTouchListener(spinnerTouchListener);
		pt2Spinner.setOnTouchListener(spinnerTouchListener);
		allineCheck.setOnCheckedChangeListener(allineListener);
		notaEdit.addTextChangedListener(notaWatcher);
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		
		Intent intent = getIntent();
		riga4Id = intent.getLongExtra("pRiga4", 0);

		// Must run before the kind switch and the name search below, both of which work on the
		// spinner lists.
		fillPointSpinners();
		switch(NativeLibGmw3dtct.Rig_GetSpecRiga(riga4Id)) {
		case 0:
			showType4();
			break;
		case 1:
			showType4Ext();
			break;
		case 2:
			showType4Mid();
			break;
		}
		// Only a fresh start looks up the row's stored point names. A restored screen uses the
		// saved positions instead.
		if(savedInstanceState == null) {
			boolean found = false;
			String pt1 = NativeLibGmw3dtct.Rig_GetLblNome1(riga4Id);
			for(int i = 0; i < pt1Spinner.getCount(); i++) {
				// Exact string match; the first matching entry wins.
				if(pt1.compareTo(pt1Spinner.getItemAtPosition(i).toString()) == 0) {
					pt1Spinner.setSelection(i);
					found = true;
					break;
				}
			}
			// With no match, an empty adapter leaves the spinner with no selected item. The save
			// methods then report a missing point until the user touches the spinner and picks
			// from the restored list.
			if(found == false) {
				ArrayAdapter<String> newAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
				newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				pt1Spinner.setAdapter(newAdapter);
			}
			found = false;

			String pt2 = NativeLibGmw3dtct.Rig_GetLblNome2(riga4Id);
			for(int i = 0; i < pt2Spinner.getCount(); i++) {
				if(pt2.compareTo(pt2Spinner.getItemAtPosition(i).toString()) == 0) {
					pt2Spinner.setSelection(i);
					found = true;
					break;
				}
			}
			if(found == false) {
				ArrayAdapter<String> newAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
				newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				pt2Spinner.setAdapter(newAdapter);
			}
		}
		else {
			// These positions index into the lists just rebuilt by fillPointSpinners. The values
			// restored here override those the switch above loaded from the row.
			pt1Spinner.setSelection(savedInstanceState.getInt("iPt1"));
			pt2Spinner.setSelection(savedInstanceState.getInt("iPt2"));
			dato1Edit.setText(savedInstanceState.getString("sDato1"));
			allineCheck.setChecked(savedInstanceState.getBoolean("bChkAlline"));
			dato2Edit.setText(savedInstanceState.getString("sDato2"));
			notaEdit.setText(savedInstanceState.getString("sNota"));
		}
	}

	/**
	 * Builds a new native vertex list on each call and fills the first spinner from list 4 and the
	 * second from list 41. Both adapters are kept in fields.
	 */
	protected void fillPointSpinners() {
		long listaVertici = NativeLibGmw5stct.ListaVerticiPregeo_New();
		NativeLibGmw5stct.ListaVerticiPregeo_SetVars(listaVertici, NativeLibGmw8flce.GetLibGps(), NativeLibGmw8flce.GetLibCmp(), NativeLibGmw8flce.GetCCts());
		
		String[] listaVerticiLst4 = NativeLibGmw5stct.ListaVerticiPregeo_GetLista4(listaVertici);
		String[] listaVerticiLst41 = NativeLibGmw5stct.ListaVerticiPregeo_GetLista41(listaVertici);

		pt1Adapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, listaVerticiLst4 );
		pt2Adapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, listaVerticiLst41 );
		pt1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pt2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pt1Spinner.setAdapter(pt1Adapter);
		pt2Spinner.setAdapter(pt2Adapter);
	}

	/**
	 * Kind 0 layout: two points, the checkbox, and one value. The second value row is hidden with
	 * GONE.
	 */
	protected void showType4() {
		pt2Label.setVisibility(View.VISIBLE);
		pt2Spinner.setVisibility(View.VISIBLE);
		allineCheck.setVisibility(View.VISIBLE);
		dato2Label.setVisibility(View.GONE);
		dato2Edit.setVisibility(View.GONE);

		setTitle(getResources().getString(R.string.Riga4Edit_LblMainType4));
		pt1Label.setText(getResources().getString(R.string.Riga4Edit_LblPt1Type4));
		pt2Label.setText(getResources().getString(R.string.Riga4Edit_LblPt2Type4l));
		dato1Label.setText(getResources().getString(R.string.Riga4Edit_LblDato1Type4));

		// The first field shows the row's second real value. saveType4 writes it back to that same
		// slot as an integer.
		dato1Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea2(riga4Id), 0, 0));
		String mater = NativeLibGmw3dtct.Rig_GetLblMater(riga4Id);
		notaEdit.setText(mater);
		// Sets the box from the prefix directly, in addition to what notaWatcher already did when
		// the note text was set.
		if(mater.length() >= 3 && mater.startsWith("*S*")) {
			allineCheck.setChecked(true);
		}
		else {
			allineCheck.setChecked(false);
		}
	}

	/**
	 * Kind 2 layout: two points and two values, with no checkbox.
	 */
	protected void showType4Mid() {
		pt2Label.setVisibility(View.VISIBLE);
		pt2Spinner.setVisibility(View.VISIBLE);
		allineCheck.setVisibility(View.GONE);
		dato2Label.setVisibility(View.VISIBLE);
		dato2Edit.setVisibility(View.VISIBLE);

		setTitle(getResources().getString(R.string.Riga4Edit_LblMainType4lMid));
		pt1Label.setText(getResources().getString(R.string.Riga4Edit_LblPt1Type4lMid));
		pt2Label.setText(getResources().getString(R.string.Riga4Edit_LblPt2Type4lMid));
		dato1Label.setText(getResources().getString(R.string.Riga4Edit_LblDato1Type4lMid));
		dato2Label.setText(getResources().getString(R.string.Riga4Edit_LblDato2Type4lMid));

		// Each field maps to its own slot: the first real value to the first field and the second
		// to the second. saveType4Mid writes them back the same way.
		dato1Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea1(riga4Id), 0, 3));
		dato2Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea2(riga4Id), 0, 3));
		notaEdit.setText(NativeLibGmw3dtct.Rig_GetLblMater(riga4Id));
	}

	/**
	 * Loads only the first point's field, the first real value and the note.
	 */
	protected void showType4Ext() {
		// Kind 1 uses one point and one value. INVISIBLE keeps the second row's space in the
		// layout, and saveType4Ext never reads those fields.
		pt2Label.setVisibility(View.INVISIBLE);
		pt2Spinner.setVisibility(View.INVISIBLE);
		allineCheck.setVisibility(View.GONE);
		dato2Label.setVisibility(View.INVISIBLE);
		dato2Edit.setVisibility(View.INVISIBLE);

		setTitle(getResources().getString(R.string.Riga4Edit_LblMainType4lExt));
		pt1Label.setText(getResources().getString(R.string.Riga4Edit_LblPt1Type4lExt));
		dato1Label.setText(getResources().getString(R.string.Riga4Edit_LblDato1Type4lExt));

		dato1Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea1(riga4Id), 0, 3));
		notaEdit.setText(NativeLibGmw3dtct.Rig_GetLblMater(riga4Id));
	}

	/**
	 * Checks the input in a fixed order. The first check that fails shows its toast and returns
	 * false without writing anything.
	 */
	protected boolean saveType4() {
		boolean result = false;

		String nota = notaEdit.getText().toString();
		String pt1 = "";
		if(pt1Spinner.getSelectedItem() != null) {
			pt1 = pt1Spinner.getSelectedItem().toString();
		}
		String pt2 = "";
		if(pt2Spinner.getSelectedItem() != null) {
			pt2 = pt2Spinner.getSelectedItem().toString();
		}
		String sDato1 = dato1Edit.getText().toString();
        int iDato1 = NativeLibMercurio.parseIntOrDefault(sDato1);
		
		// The value must be non-empty and, once parsed as an int, lie strictly between -400 and
		// 400. For example, "399" passes and "400" fails. The note is capped at 40 characters, and
		// a "*S*" prefix counts toward that cap.
		if(pt1.isEmpty()) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4NoPt1, Toast.LENGTH_LONG).show();
		else if(pt2.isEmpty()) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4NoPt2, Toast.LENGTH_LONG).show();
		else if(pt1.compareTo(pt2) == 0) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4EqualsPt, Toast.LENGTH_LONG).show();
		else if(sDato1.isEmpty() || iDato1 >= 400 || iDato1 <= -400) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4Dato1Err, Toast.LENGTH_LONG).show();
		else if(nota.length() > 40) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4NotaLength, Toast.LENGTH_LONG).show();
		else {
			// Reached only when every check passed, so a rejected input leaves the row as it was.
			NativeLibGmw3dtct.Rig_SetLblMater(riga4Id, nota);
			NativeLibGmw3dtct.Rig_SetLblNome1(riga4Id, pt1);
			NativeLibGmw3dtct.Rig_SetLblNome2(riga4Id, pt2);
			// Stores the integer in the second real slot, the one showType4 read from.
			NativeLibGmw3dtct.Rig_SetDatoRea2(riga4Id, iDato1);
			
			result = true;
		}
		return result;
	}

	/**
	 * Same check order as saveType4, but both values are parsed as doubles and tested with
	 * isAboveLimit, with separate error messages for each.
	 */
	protected boolean saveType4Mid() {
		String nota = notaEdit.getText().toString();
		String pt1 = "";
		if(pt1Spinner.getSelectedItem() != null) {
			pt1 = pt1Spinner.getSelectedItem().toString();
		}
		String pt2 = "";
		if(pt2Spinner.getSelectedItem() != null) {
			pt2 = pt2Spinner.getSelectedItem().toString();
		}
		String sDato1 = dato1Edit.getText().toString();
        double dDato1 = NativeLibMercurio.parseDoubleOrDefault(sDato1);
        String sDato2 = dato2Edit.getText().toString();
        double dDato2 = NativeLibMercurio.parseDoubleOrDefault(sDato2);
			
		boolean result = false;
		if(pt1.isEmpty()) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4MixNoPt1, Toast.LENGTH_LONG).show();
		else if(pt2.isEmpty()) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4MixNoPt2, Toast.LENGTH_LONG).show();
		else if(pt1.compareTo(pt2) == 0) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4MixEqualsPt, Toast.LENGTH_LONG).show();
		else if(NativeLibMercurio.isAboveLimit(dDato1)) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4MixDato1Err, Toast.LENGTH_LONG).show();
		else if(NativeLibMercurio.isAboveLimit(dDato2)) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4MixDato2Err, Toast.LENGTH_LONG).show();
		else if(nota.length() > 40) CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4NotaLength, Toast.LENGTH_LONG).show();
		else {
			NativeLibGmw3dtct.Rig_SetLblMater(riga4Id, nota);
			NativeLibGmw3dtct.Rig_SetLblNome1(riga4Id, pt1);
			NativeLibGmw3dtct.Rig_SetLblNome2(riga4Id, pt2);
			NativeLibGmw3dtct.Rig_SetDatoRea1(riga4Id, dDato1);
			NativeLibGmw3dtct.Rig_SetDatoRea2(riga4Id, dDato2);
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Only the first point, the first real value and the note are checked and written. The second
	 * name and second value of the row are left untouched.
	 */
	protected boolean saveType4Ext() {
		String nota = notaEdit.getText().toString();
		String pt1 = "";
		if(pt1Spinner.getSelectedItem() != null) {
			pt1 = pt1Spinner.getSelectedItem().toString();
		}
		String sDato1 = dato1Edit.getText().toString();
        double dDato1 = NativeLibMercurio.parseDoubleOrDefault(sDato1);
			
		boolean result = false;
		if(pt1.isEmpty()) {
			CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4ExtNoPt1, Toast.LENGTH_LONG).show();
		}
		else if(NativeLibMercurio.isAboveLimit(dDato1)) {
			CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4ExtDato1Err, Toast.LENGTH_LONG).show();
		}
		else if(nota.length() > 40) {
			CustomToast.makeErrorToast(this, R.string.ToastMsgRiga4NotaLength, Toast.LENGTH_LONG).show();
		}
		else {
			NativeLibGmw3dtct.Rig_SetLblNome1(riga4Id, pt1);
			NativeLibGmw3dtct.Rig_SetLblMater(riga4Id, nota);
			NativeLibGmw3dtct.Rig_SetDatoRea1(riga4Id, dDato1);
			
			result = true;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// After a restore, onCreate always rebuilds the full lists, even if a spinner held the
		// empty adapter when this was saved.
		savedInstanceState.putInt("iPt1", pt1Spinner.getSelectedItemPosition());
		savedInstanceState.putInt("iPt2", pt2Spinner.getSelectedItemPosition());
		savedInstanceState.putString("sDato1", dato1Edit.getText().toString());
		savedInstanceState.putBoolean("bChkAlline", allineCheck.isChecked());
		savedInstanceState.putString("sDato2", dato2Edit.getText().toString());
		savedInstanceState.putString("sNota", notaEdit.getText().toString());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back is handled like Cancel: it sets RESULT_CANCELED and finishes without saving.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
			// The action-bar home button also cancels without saving, like Back.
			case android.R.id.home:
				setResult(RESULT_CANCELED, null);
				finish();
				return true;
            default:
				return super.onOptionsItemSelected( item );
		}
	}
}
