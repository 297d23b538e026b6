package lannebex.mercurio.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 *
 * duplicate point name page
 *
 */

public class NameDupPage extends AbstractSoftInputFragment {

	// layout elements
	TextView groupLabel;
	EditText nameField;
	Spinner operationSpinner;
	EditText suffixField;
    Button okButton;

	/**
	 * Every spinner selection re-evaluates which edit boxes are enabled.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onOperationChanged();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JDlgNomiDupMain dlg = (JDlgNomiDupMain)getActivity();

            // Only when checkData returns true are the values stored and the activity closed
            // with RESULT_OK; otherwise the page stays open. The name and suffix passed are the
            // member values last set by onSelectionChanged, refresh or a restore, not read from
            // the edit boxes here.
            if (dlg.checkData()) {
				NativeLibGmw8flce.StoreLibPt_AfterVerificaNomeInterface(operation, name, suffix);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

        }
    };

	// private members
	JDlgNomiDupMain dialog = null;
	/**
	 * Both stay empty until refresh, a restore or onSelectionChanged sets them.
	 */
	String name = "";
	String suffix = "";

	/**
	 * The spinner position, 0 to 6. The same number is written to and read from the ini as
	 * m_iOption.
	 */
	int operation = 0;

	/**
	 * The point count last shown, used for the singular or plural wording of the operations.
	 */
	int pointCount = 0;

	/**************************************************************************************
	* Name:    NameDupPage
	* Remarks: constructor
	***************************************************************************************/
	public NameDupPage() { }

	/**************************************************************************************
	* Name:   	onCreateView
	* Remarks: Initialise the page
	* Returns: the page view
	***************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Setup our layout
		View view = inflater.inflate(R.layout.mer_fragment_nomidup_page1, container, false);

		groupLabel = (TextView) view.findViewById(R.id.nomidup_page1_lblGrp01);
		nameField = (EditText) view.findViewById(R.id.nomidup_page1_edtNomePun);
		operationSpinner = (Spinner) view.findViewById(R.id.nomidup_page1_cmbOperation);
		suffixField = (EditText) view.findViewById(R.id.nomidup_page1_edtSuff);
        okButton = (Button) view.findViewById(R.id.nomidup_page1_btnOk);

        dialog = (JDlgNomiDupMain) getActivity();

		// A fresh page loads from the ini and the dialog. A restored one uses the bundle values
		// written by onSaveInstanceState under matching keys.
		if (savedInstanceState == null) {

			refresh();
		}

		else {

			// restore the group label
			groupLabel.setText(savedInstanceState.getString("sNPun"));

			// restore the name
			name = savedInstanceState.getString("sNome");

			// restore the suffix
			suffix = savedInstanceState.getString("sSuff");

			// restore the operation
			operation = savedInstanceState.getInt("iOperation");

			// restore the point count and the operations list
			pointCount = savedInstanceState.getInt("iDevices");
			setupOperations(pointCount);

			// set the components
			nameField.setText(this.name);
			// onOperationChanged below reads the operation back from the spinner, so this position
			// decides which boxes are enabled.
			operationSpinner.setSelection(operation);
			suffixField.setText(this.suffix);
		}

        /*
		 * Initialise the page 1 components
		*/

		operationSpinner.setOnItemSelectedListener(this.itemSelectedListener);
        okButton.setOnClickListener(this.okClickListener);

        // Sets the enabled boxes once for the current selection, whether or not the listener has
        // fired yet.
        onOperationChanged();


		return view;
	}
	
	@Override
	public void refresh() {
		
		// get the suffix
		suffix = NativeLibGdk1io.GetStringValueFromIni("NOMI_DUP", "m_sSuffisso", getResources().getString(
				R.string.NomiDup_Page1_Suff_Default));
		
		// get the operation
		operation = NativeLibGdk1io.GetIntValueFromIni("NOMI_DUP", "m_iOption", 0);
		
		// get the number of points
		int count = ((JDlgNomiDupMain)getActivity()).getPointCount();
		
		// format the number
		String groupText;
		
		// The group label is this text followed by the point count. The count also picks the
		// singular or plural wording of operations 1 and 3 below.
		groupText = getResources().getString(R.string.NomiDup_Page1_LblGrp01) +
				NativeLibMercurio.formatDouble(count, 0, 0);
		
		// get the name
		name = ((JDlgNomiDupMain)getActivity()).getPointName();
		
		// Set up the title
		groupLabel.setText(groupText);
		
		// Set the current components with the values we got
		
		// set the suffix
		suffixField.setText(suffix);
		
		// Set the name
		nameField.setText(name);

		pointCount = count;
		setupOperations(count);
	}

	/**
	 * Fills the operations list for the point count and selects the current operation.
	 */
	private void setupOperations(int count) {
		
		/*
		 * Configure the operations list
		 */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.dialog,
                android.R.layout.simple_spinner_item);

		// Operation 0
		adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion0));
		
		// Operation 1
		if(count == 1)
			adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion1_1));
		else adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion1_N));
		
		// Operation 2
		adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion2));
		
		// Operation 3
		if(count == 1)
			adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion3_1));
		else adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion3_N));
		
		// Operation 4
		adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion4));
		
		// Operation 5
		adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion5));
		
		// Operation 6
		adapter.add(getResources().getString(R.string.NomiDup_Page1_Opeartion6));

		// Seven entries in fixed order: the position is the operation code used by
		// onOperationChanged, onSelectionChanged and the ini. 0 is a new name and 3 and 4 take a
		// suffix, so reordering entries changes what stored codes mean.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter is set before the stored operation is selected, so the selection has entries
		// to apply to.
		operationSpinner.setAdapter(adapter);

		// Set the selected item
		operationSpinner.setSelection(operation);
	}
	
	/**************************************************************************************
	* Name:    	onOperationChanged
	* Remarks: Enables the edit boxes that fit the selected operation
	***************************************************************************************/
	public void onOperationChanged() {
		
		// get the operation
		operation = operationSpinner.getSelectedItemPosition();
		
		// enable/disable the edit box
		nameField.setEnabled(operation == 0);
		
		
		// The name box is used only by operation 0 and the suffix box only by 3 and 4; the others
		// use neither. The non-short-circuit | gives the same result here.
		suffixField.setEnabled(((operation == 3) | (operation == 4)));
	}

	@Override
	public void onSelectionChanged() {

		// validate the selection
		operation = operationSpinner.getSelectedItemPosition();

		// The mode is passed on for every operation before any text is read.
		dialog.setMode(operation);

		// Only 0, 3 and 4 read an edit box; for other operations name and suffix keep their
		// previous values.
		switch(operation)
		{
			case 0: // new name

				// get the name directly from the edit box
				name = nameField.getText().toString();
				// pass the name on
				dialog.setPointName(name);

				break;

			case 3: // with suffix
			case 4: // with suffix

				// get the suffix
				suffix = suffixField.getText().toString();

				// check the suffix
				dialog.setSuffix(suffix);
				break;
		}

		// update the operation and suffix in app ini
		NativeLibGdk1io.WriteStringValueInIni("NOMI_DUP", "m_sSuffisso", suffix);
		// Both values are written for every operation. The suffix saved is the last one held, even
		// when the current operation does not use it.
		NativeLibGdk1io.WriteIntValueInIni("NOMI_DUP", "m_iOption", operation);
	}
	
	/**************************************************************************************
	* Name:    	onSaveInstanceState
	* Remarks: Saves the page status
	***************************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		// Call the super
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the group label
		savedInstanceState.putString("sNPun", groupLabel.getText().toString());
		
		// Save the name
		savedInstanceState.putString("sNome", nameField.getText().toString());
		
		// Save the operation
		savedInstanceState.putInt("iOperation", operationSpinner.getSelectedItemPosition());

		// Save the point count
		savedInstanceState.putInt("iDevices", pointCount);
		
		// Save the suffix
		savedInstanceState.putString("sSuff", suffixField.getText().toString());
		
	}

}
