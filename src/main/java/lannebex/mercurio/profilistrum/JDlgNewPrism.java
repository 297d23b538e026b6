/*
 * Form that defines a new prism and returns its archive id. The type spinner position (0 to 5)
 * picks default height, constant, aperture, offset and name, and enables or disables the constant
 * and aperture edits. syncFields copies between the member fields and the widgets in either
 * direction. OK checks the enabled edits for empty values and, except for the two no-prism types,
 * a positive aperture, then adds the prism with a 1-based type and returns its id in the
 * "iNewPrism" extra. The fields survive recreation through the saved bundle.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDist_XS_XS;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

/** Add a new prism. */
public class JDlgNewPrism extends ActionBarActivity {
	
	Spinner typeSpinner;
	GEditTxt nameEdit;
	GEditDist heightEdit;
	GEditDouble constEdit;
	GEditDist_XS_XS apertEdit;
	GEditDist_XS_XS offsetEdit;
	Button okButton;
	
	/**
	 * Type whose defaults were last applied; applyTypeDefaults uses it so reselecting the same
	 * type keeps the user's values.
	 */
	int previousType;
	
	int type;
	String prismName;
	double height;
	double constant;
	double aperture;
	double offset;
	
	AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
			// Spinner position is stored 0-based; syncFields(false) then pushes the new defaults
			// into the widgets.
			type = position;
			applyTypeDefaults();
			syncFields(false);
		}

		@Override
		public void onNothingSelected( AdapterView< ?> parent) {
		}
	};
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick( View v) {
			
			boolean ok = true;
			final String alertMsg = getResources().getString(R.string.AlertMsgEmptyData);
			// Archive types are 1-based: position 2 becomes 3 and position 3 becomes 4, the two
			// no-prism types.
			int typenum = type + 1;

			ok = ok && nameEdit.checkNotEmpty(alertMsg);
			// A disabled edit is skipped, so no-prism types pass without constant or aperture.
			ok = ok && (!heightEdit.isEnabled() || heightEdit.checkNotEmpty(alertMsg));
			ok = ok && (!constEdit.isEnabled() || constEdit.checkNotEmpty(alertMsg));
			ok = ok && (!apertEdit.isEnabled() || apertEdit.checkNotEmpty(alertMsg));
			ok = ok && (!offsetEdit.isEnabled() || offsetEdit.checkNotEmpty(alertMsg));
			if (ok) {
				// The type is reread from the spinner before typenum is computed again.
				syncFields(true);
				typenum = type + 1;
				final String alertMsgPrism = getResources().getString(R.string.AlertNewPrismMsgBadData);
				// The aperture must be positive unless the type is a no-prism one, whose aperture
				// edit is disabled and set to 0.
				ok = apertEdit.checkPositive(alertMsgPrism) || typenum == 3 || typenum == 4;
			}
			if (!ok)
				return;
			syncFields(true);
			long prismID = NativeLibGmw6cmsa.PrismArchive_AddNewPrism(typenum, prismName, height, constant, aperture, offset);
			// The launching intent is reused as the result, with the new id added.
			Intent ret = getIntent();
			ret.putExtra("iNewPrism",prismID);
			setResult(Activity.RESULT_OK,ret);
			finish();
		}
	};
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lps_activity_mercurio_newprism);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//Views
		typeSpinner = (Spinner)findViewById(R.id.newprism_tipo);
		nameEdit = (GEditTxt)findViewById(R.id.newprism_editNome);
		heightEdit = (GEditDist)findViewById(R.id.newprism_editAltez);
		constEdit = (GEditDouble)findViewById(R.id.newprism_editConst);
		apertEdit = (GEditDist_XS_XS)findViewById(R.id.newprism_editApert);
		offsetEdit = (GEditDist_XS_XS)findViewById(R.id.newprism_editOffsetV);
		okButton = (Button)findViewById(R.id.newprism_btnOk);

		//Setup
		constEdit.setNumDec(1);		
		okButton.setOnClickListener(okListener);
		typeSpinner.setOnItemSelectedListener(typeListener);
		
		//Synchronization
		if( savedInstanceState != null ) {
			type = savedInstanceState.getInt("iNewPrismType");
			// previousType matches the restored type, so the listener firing when the spinner is
			// set does not replace the restored values with defaults.
			previousType = type;
			// Enablement is set here because applyTypeDefaults does not run on restore.
			constEdit.setEnabled(type != 2 && type != 3);
			apertEdit.setEnabled(type != 2 && type != 3);
			prismName = savedInstanceState.getString("sNewPrismName");
			height = savedInstanceState.getDouble("dNewPrismHeight");
			constant = savedInstanceState.getDouble("dNewPrismConst");
			aperture = savedInstanceState.getDouble("dNewPrismApert");
			offset = savedInstanceState.getDouble("dNewPrismOffsetV");
		} else {
			// -1 differs from every position, so the next call applies type 0 defaults: height
			// 1.0, constant -30, aperture 70.
			previousType = -1;
			type = 0;
			prismName = getString(R.string.PrismName);
			applyTypeDefaults();
		}
		syncFields(false);
	}
	
	private void syncFields(boolean bToWrap) {
		if( bToWrap ) {
			type = typeSpinner.getSelectedItemPosition();
			prismName = nameEdit.getText().toString();
			height = heightEdit.getValue();
			constant = constEdit.getValue();
			aperture = apertEdit.getValue();
			offset = offsetEdit.getValue();
		} else {
			typeSpinner.setSelection(type);
			nameEdit.setText(prismName);
			heightEdit.setValue(height);
			constEdit.setValue(constant);
			apertEdit.setValue(aperture);
			offsetEdit.setValue(offset);
		}
	}
	
	/** Applies the default values of the selected prism type. */
	void applyTypeDefaults() {
		// Only a change of type resets values. For example, moving from 0 to 2 gives height 0,
		// constant 0, aperture 0 and disables those edits, while choosing 2 again changes nothing.
		if( type != previousType ) {
			if( type == 2 || type == 3 ) {
				height = 0.0; // No Prism
				constEdit.setEnabled(false);
				apertEdit.setEnabled(false);
			} else {
				height = 1.0; 
				constEdit.setEnabled(true);
				apertEdit.setEnabled(true);
			}
			switch( type ) {
			case 0:
				constant = -30.0;
				aperture = 70.0;
				offset = 0.0;
				prismName = getString(R.string.PrismName);
				break;
			case 1:
				constant = -7.0;
				aperture = 10.0;
				offset = 0.0;
				prismName = getString(R.string.PrismCirc);
				break;
			case 2: // No prism
			case 3: // No prism (long range)
				constant = 0.0;
				aperture = 0.0;
				offset = 0.0;
				prismName = getString(type == 2 ? R.string.PrismNo : R.string.PrismNoLong);
				break;
			case 4: // Target
			case 5: // Spherical target
				constant = 0.0;
				aperture = 10.0;
				offset = 0.0;
				prismName = getString(type == 4 ? R.string.PrismTarget : R.string.PrismSfer);
				break;
			}
		}
		previousType = type;
	}
	
	@Override
	public void onSaveInstanceState( Bundle saveMyInst ) {
		super.onSaveInstanceState( saveMyInst);
		// Widget values are read back first so the bundle holds what the user typed.
		syncFields(true);
		saveMyInst.putInt("iNewPrismType", type);
		saveMyInst.putString("sNewPrismName", prismName);
		saveMyInst.putDouble("dNewPrismHeight", height);
		saveMyInst.putDouble("dNewPrismConst", constant);
		saveMyInst.putDouble("dNewPrismApert", aperture);
		saveMyInst.putDouble("dNewPrismOffsetV", offset);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
}
