/*
 * Fragment mask that asks the user for one decimal number and reports it to an ICadInsPtInterface
 * owner. The owner sets it up with setParent and, once the view exists, setInfos, which sets the
 * prompt, an optional start value and whether a sign is allowed, then raises the keyboard. The
 * value lives in m_dDouble, where 1.7e200 marks no value and shows as an empty field. It goes into
 * the saved bundle and is written back into the field on resume.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JCADInsDouble extends JMercurioFragment {
	// ========================================================================
	// Constant Data
	// ========================================================================
	public static final String SAVED_BUNDLE_DOUBLEINSMASK = "DoubleValue";
	// ========================================================================
	// Data
	// ========================================================================
	ICadInsPtInterface m_Parent;
	TextView m_TextDouble;
	EditText m_EditDouble;
	Button m_BtnOk;
	Button m_BtnCanc;
	/**
	 * Current value; 1.7e200 is the marker for no value, kept in step with the edit field by
	 * setTextOfEdit and getValueOfEdit.
	 */
	double m_dDouble;

	// ========================================================================
	// Handlers
	// ========================================================================
	OnSingleClickListener onClick = new OnSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			// Any button other than Ok, that is Cancel, takes the invalid path and skips the
			// checks.
			boolean bIsOk = (v.getId() == R.id.insdouble_Ok ? true : false);

			// necessarie valido
			boolean bValid = false;

			if (bIsOk) {
				bValid = true;

				// ****** Controlli da dlg ***********
				// ctrl edit non nulle
				boolean l_bResult = true;
				if (m_EditDouble.length() == 0) {
					l_bResult = false;
				}

				// An empty field shows an alert and returns without calling the owner or hiding
				// the keyboard, so the mask stays open for another try.
				if (!l_bResult) {
					// Create an Alert Dialog Builder
					AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(v.getContext());
					l_DlgAlert.setTitle(R.string.app_name);
					l_DlgAlert.setMessage(R.string.AlertMsgEmptyData);
					// Set Icon
					l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);

					// Add a listener for the OK button
					l_DlgAlert.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface a_pDialog, int which) {
									a_pDialog.dismiss();
								}
							});
					l_DlgAlert.create().show();
					return;
				} // fine if
				m_dDouble = getValueOfEdit(m_EditDouble);
			} // fine if (bIsOk)

			// Cancel also lands here, passing false together with whatever m_dDouble held last.
			m_Parent.onDoubleInserted(bValid, m_dDouble);

			if (bValid) {
				// After a valid entry the value is reset to the marker, so the field is empty when
				// the mask is shown again.
				m_dDouble = 1.7e200;
				setTextOfEdit(m_EditDouble, m_dDouble);
			} // fine if (bValid)

			hideKeyboard();
		}
	};

	// ========================================================================
	// Metodi
	// ========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_insdouble, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		m_EditDouble = (EditText) l_RetView.findViewById(R.id.insdouble_editDouble);
		m_TextDouble = (TextView) l_RetView.findViewById(R.id.insdouble_textDouble);

		m_BtnOk = (Button) l_RetView.findViewById(R.id.insdouble_Ok);
		m_BtnCanc = (Button) l_RetView.findViewById(R.id.insdouble_Canc);

		m_BtnOk.setOnClickListener(onClick);
		m_BtnCanc.setOnClickListener(onClick);

		// Starts as no value; a recreated fragment takes the value saved in onSaveInstanceState,
		// which onResume then writes into the field.
		m_dDouble = 1.7e200;
		if (savedInstanceState != null)
			m_dDouble = savedInstanceState.getDouble(SAVED_BUNDLE_DOUBLEINSMASK);

		return l_RetView;
	}

	private void showKeyboard() {
		m_EditDouble.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(m_EditDouble, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_EditDouble.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTextOfEdit(m_EditDouble, m_dDouble);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Reads the field rather than trusting m_dDouble, so text typed but not yet confirmed
		// survives recreation.
		m_dDouble = getValueOfEdit(m_EditDouble);
		savedInstanceState.putDouble(SAVED_BUNDLE_DOUBLEINSMASK, m_dDouble);
	}

	public void setParent(ICadInsPtInterface a_DlgMercurioCADView) {
		m_Parent = a_DlgMercurioCADView;
	}

	/**
	 * Must be called after onCreateView, since it uses the views found there; with
	 * a_bInitializeValue false the field keeps its current text.
	 */
	public void setInfos(String a_sText, double a_dValue, boolean a_bInitializeValue, boolean a_bAcceptNegative) {
		m_TextDouble.setText(a_sText);
		if (a_bInitializeValue)
			setTextOfEdit(m_EditDouble, a_dValue);

		// The signed flag lets the keyboard offer a minus sign; without it only unsigned decimals
		// can be typed.
		if (a_bAcceptNegative)
			m_EditDouble.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
		else
			m_EditDouble.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		showKeyboard();
	}

	private double getValueOfEdit(EditText a_Edit) {
		return NativeLibMercurio.parseDoubleOrDefault(a_Edit.getText().toString());
	}

	private void setTextOfEdit(EditText a_Edit, double a_dValue) {
		// Exact comparison with the marker: 2.5 is shown as 2.5, while 1.7e200 clears the field.
		if (a_dValue != 1.7e200)
			a_Edit.setText(String.valueOf(a_dValue));
		else
			a_Edit.setText(String.valueOf(""));
	}
}
