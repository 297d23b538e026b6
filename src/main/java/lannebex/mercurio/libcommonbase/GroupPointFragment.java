/*
 * Android fragment page that shows and edits one point group: its name, description, comment,
 * date, point count and the graphic strategy chosen from a spinner. onCreateView loads the group
 * given by the pItemData argument through native calls, or blank values with today's date when
 * that handle is 0. It builds the spinner from the native drawing names plus any names typed
 * during this session. Choosing the last spinner item opens a dialog that adds a new name to
 * newStrategies. Those names live only in the list until onSelectionChanged registers them in the
 * CAD document and writes the group. canGoBack requires a name, and the date field changes only
 * through a shared DatePickerDialog.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class GroupPointFragment extends AbstractSoftInputFragment {

	/**
	 * Campi della finestra
	 */
	GEditTxt nameEdit, descriptionEdit, commentEdit, dateEdit;
	GStaticInt pointCountView;
	Spinner strategySpinner;

	/**
	 * This holds the strategy name set when the view was built. The dialog's cancel path and its
	 * refused-name path both reselect it.
	 */
	String selectedStrategy;
	protected ArrayAdapter<String> strategyAdapter;
	/**
	 * showDatePicker creates this on first use and reuses it afterwards, and onFinishing dismisses
	 * it.
	 */
	private DatePickerDialog datePickerDialog = null;

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

			// The last spinner item is not a strategy. Selecting it opens the dialog for a new
			// name; selecting any other position just leaves that position selected.
			if (position == strategySpinner.getCount() - 1) {

				Activity root = (Activity) parent.getContext();

				final AlertDialog.Builder builder = new AlertDialog.Builder(root);
				builder.setTitle(R.string.LibCommonBase_NewStrGrDlgTitle);
				builder.setView(parent);
				builder.setMessage(R.string.LibCommonBase_NewStrGrDlgLabel);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

				LinearLayout.LayoutParams paramsExpandX = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

				LinearLayout rootLayout = new LinearLayout(root);
				rootLayout.setOrientation(LinearLayout.HORIZONTAL);
				rootLayout.setLayoutParams(params);

				LinearLayout layInput = new LinearLayout(root);
				layInput.setOrientation(LinearLayout.VERTICAL);
				layInput.setLayoutParams(params);

				rootLayout.addView(layInput);

				final GEditText drawingNameEdit = new GEditText(root);
				drawingNameEdit.setLayoutParams(paramsExpandX);
				layInput.addView(drawingNameEdit);

				// The dialog body is rootLayout holding the name edit. This call replaces the view
				// set earlier on the builder.
				builder.setView(rootLayout);


				/**
				 * Copia newStrategies in un array
				 */
				String[] newStrategiesArray = new String[newStrategies.size()];
				// The pending names go to the native call together with type 1, so the call also
				// sees names that are not yet in the CAD document.
				for (int i = 0; i < newStrategies.size(); i++) {
					newStrategiesArray[i] = newStrategies.get(i);
				}

				drawingNameEdit.setText(NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(NativeLibGmw8flce.GetCadEng(), newStrategiesArray, 1));
				builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/**
						 * Copia newStrategies in un array
						 */
						String[] newStrategies3 = new String[newStrategies.size()];

						for (int i = 0; i < newStrategies.size(); i++) {
							newStrategies3[i] = newStrategies.get(i);
						}

						String newName = drawingNameEdit.getText().toString();
						// The typed name is checked again at OK time, also with the pending names.
						// A refused name shows a toast, nothing is added and the spinner goes back
						// to selectedStrategy.
						if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(NativeLibGmw8flce.GetCadEng(), newStrategies3, 1,
								newName)) {
							// The new name is inserted just before the last item, which must stay
							// last for the position check in onItemSelected to keep working. The
							// adapter is then set again, and the loop selects the new entry.
							newStrategies.add(newName);
							strategyAdapter.insert(newName, strategyAdapter.getCount() - 1);
							strategyAdapter.notifyDataSetChanged();
							strategySpinner.setAdapter(strategyAdapter);

							for (int i = 0; i < strategySpinner.getCount(); i++) {
								if (strategySpinner.getItemAtPosition(i).toString().equals(newName)) {
									strategySpinner.setSelection(i);
								}
							}
						} else {
							CustomToast.makeErrorToast(
									getActivity().getBaseContext(),
									R.string.ToastMsg_MsgDrawingExist, Toast.LENGTH_LONG)
									.show();
							for (int i = 0; i < strategySpinner.getCount(); i++) {
								if (strategySpinner.getItemAtPosition(i).toString().equals(selectedStrategy)) {
									strategySpinner.setSelection(i);
								}
							}
						}
						dialog.dismiss();
					}
				});

				builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel goes back to selectedStrategy so the last item does not stay
						// selected. If no item matches, the selection is left on the last item.
						for (int i = 0; i < strategySpinner.getCount(); i++) {
							if (strategySpinner.getItemAtPosition(i).toString().equals(selectedStrategy)) {
								strategySpinner.setSelection(i);
							}
						}
						dialog.cancel();
					}
				});
				builder.show();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};
	/**
	 * Returning false leaves the touch to the edit itself, so it can still take focus. Because
	 * onCreateView sets the date edit to TYPE_NULL, the picker is the way the date is meant to
	 * change.
	 */
	View.OnTouchListener dateTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showDatePicker();
			return false;
		}
	};

	/**
	 * This also opens the picker when the field gains focus without a touch, for example when
	 * focus moves from another field.
	 */
	View.OnFocusChangeListener dateFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				showDatePicker();
			}
		}
	};

	/**
	 * These are names typed in the dialog during this session that are not yet in the CAD
	 * document. They are saved to the bundle, replaced by the bundle's list on recreation, and
	 * added to the CAD document by onSelectionChanged.
	 */
	protected ArrayList<String> newStrategies = new ArrayList<String>();

	/*
	 * Ciclo di vita delle Activity Sara' necessario reimplementare solo i
	 * metodi che interessano
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		int[] vnIndici;
		long hLibPnt = 0;
		long hGrPun = 0;
		long hGcdCad = 0;

		// Carico il layout
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_grpptn_info, container, false);

		// Aggiorna il titolo della finestra
		String sDlgTitle = getResources().getString(
				R.string.ModifyData_DlgTitle)
				+ " - "
				+ getResources().getString(R.string.GrpPtnInfo_DlgTitle);

		getActivity().setTitle(sDlgTitle);

		nameEdit = (GEditTxt) view
				.findViewById(R.id.grpptninfo_edtNome);
		descriptionEdit = (GEditTxt) view
				.findViewById(R.id.grpptninfo_edtDesc);
		commentEdit = (GEditTxt) view
				.findViewById(R.id.grpptninfo_edtComm);
		dateEdit = (GEditTxt) view
				.findViewById(R.id.grpptninfo_edtData);
		// TYPE_NULL stops the keyboard from editing the date. The date is set only by
		// DatePickerListener, or by onCreateView, in dd/mm/yyyy form.
		dateEdit.setInputType(InputType.TYPE_NULL);

		pointCountView = (GStaticInt) view.findViewById(R.id.grpptninfo_txtNPun);
		strategySpinner = (Spinner) view.findViewById(R.id.grpptninfo_cmbStraGraf);

		dateEdit.setOnTouchListener(dateTouchListener);
		dateEdit.setOnFocusChangeListener(dateFocusListener);
		// Legge l'Handle del CAD
		hGcdCad = NativeLibGmw8flce.GetCadEng();

		// Legge l'handle del Gruppo dagli argomenti
		hGrPun = getArguments().getLong("pItemData");

		// A saved bundle takes priority over the native group, so edits and pending names survive
		// recreation. The point count is restored as plain text.
		if (savedInstanceState != null) {
			// Scrive i dati letti all'interno dei campi
			nameEdit.setText(savedInstanceState.getString("sName"));
			descriptionEdit.setText(savedInstanceState.getString("sDesc"));
			commentEdit.setText(savedInstanceState.getString("sComm"));
			dateEdit.setText(savedInstanceState.getString("sDate"));
			pointCountView.setText(savedInstanceState.getString("sNumPun"));
			selectedStrategy = savedInstanceState.getString(
					"sStratGraf");
			newStrategies = savedInstanceState
					.getStringArrayList("vsNewStratGraf");

		} else {

			// A non-zero handle is an existing group, so its four labels, point count and drawing
			// name are read. A handle of 0 means a new group.
			if (hGrPun != 0) {

				// Legge i dati del autput dal Punto (Stringhe)
				String[] vsMetadati = new String[4];
				// GrpPnt_GetLabels fills the four slots in the order name, description, comment,
				// date, as the setText calls below use them.
				NativeLibGmw3dtpn.GrpPnt_GetLabels(hGrPun, vsMetadati);

				// Scrive i dati di autput letti dal Punto all'interno dei campi
				nameEdit.setText(vsMetadati[0]);
				descriptionEdit.setText(vsMetadati[1]);
				commentEdit.setText(vsMetadati[2]);
				dateEdit.setText(vsMetadati[3]);

				// Legge il numero di punti nel Gruppo e lo scrive
				hLibPnt = NativeLibGmw8flce.GetLibPnt();
				// LibPnt_GetIndiciDiGrp returns the group's index in this one-slot array, and
				// LibPnt_GetNoPtns then uses that index to count the points.
				vnIndici = new int[1];
				NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(hLibPnt, hGrPun,
						vnIndici);
				pointCountView
						.setValue(NativeLibGmw3dtpn
								.LibPnt_GetNoPtns(hLibPnt, vnIndici[0]));

				// Legge la strategia grafica dal Gruppo e la seleziona dal
				// ComboBox
				selectedStrategy = NativeLibGcd6cden.GcadEng_GetDrawingName(hGcdCad,
						NativeLibGmw3dtpn.GrpPnt_GetTargetDrawing(hGrPun));

			} else {

				// Inizializza i metadati vuoti con la data odierna
				nameEdit.setText("");
				descriptionEdit.setText("");
				commentEdit.setText("");

				// A new group starts with today's date in the same dd/mm/yyyy form that
				// showDatePicker parses. The point count is hidden for a new group.
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				dateEdit.setText(today.format("%d/%m/%Y"));

				pointCountView.setVisibility(View.INVISIBLE);
			}

		}



		String[] vsStratGraf = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(hGcdCad, 1);

		List<String> strategies = new ArrayList<String>();

		// The last native name is held back and appended after the pending names, so it stays at
		// the end of the list. For example, native names n0, n1, n2 and one pending name p give
		// n0, n1, p, n2.
		for (int i = 0; i < vsStratGraf.length - 1; i++) {
			strategies.add(vsStratGraf[i]);
		}

		for (int i = 0; i < newStrategies.size(); i++) {
			strategies.add(newStrategies.get(i));
		}

		strategies.add(vsStratGraf[vsStratGraf.length - 1]);
		strategyAdapter = new ArrayAdapter<String>(
				getActivity().getBaseContext(),
				android.R.layout.simple_spinner_item, strategies);

		strategyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		strategySpinner.setAdapter(strategyAdapter);

		// Seleziona la strategia grafica stabilita sul gruppo
		for (int i = 0; i < strategySpinner.getCount(); i++) {
			if (strategySpinner.getItemAtPosition(i).toString().equals(selectedStrategy)) {
				strategySpinner.setSelection(i);
			}
		}

		// The listener is attached only after the list and the initial selection are in place.
		strategySpinner.setOnItemSelectedListener(itemSelectedListener);
		applyEditableState();

		return view;
	}

	/**
	 * Only the name is required; every other field may be left empty.
	 */
	@Override
	public boolean canGoBack() {
		// Check the point name is insert
		if (nameEdit.getText().length() == 0) {
			CustomToast.makeErrorToast(
					getActivity(),
					R.string.ToastMsg_MsgGrpPntNoName, Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onSelectionChanged() {

		String sNome, sDesc, sComm, sDate, sNomeStratGraf;
		int nItem;
		boolean bNuovo;
		long hDis;
		long hGcdCad;
		long hGrPun;
		long hLibPnt;

		hGcdCad = NativeLibGmw8flce.GetCadEng(); // Cad

		// Inserisce le nuove strategie grafiche nel documento CAD
		NativeLibGcd6cden.GcadEng_AddDrawingType(hGcdCad, 1, "Entità con nome",
				"Entità con nome", true, true, true, false, false, true, true);

		// Each pending name is registered as a drawing of type 1 before the selected name is
		// looked up below. This way a name typed in the dialog can be found by
		// GcadEng_GetDrawingFromName.
		for (int i = 0; i < newStrategies.size(); i++) {
			NativeLibGcd6cden.
					GcadEng_AddDrawing(hGcdCad, 1, newStrategies.get(i),
							true, false, false);
		}

		// Recupera dati dai campi
		sNome = nameEdit.getText().toString();
		sDesc = descriptionEdit.getText().toString();
		sComm = commentEdit.getText().toString();
		sDate = dateEdit.getText().toString();
		nItem = strategySpinner.getSelectedItemPosition();

		// INVALID_POSITION means nothing is selected, and the empty name is then what gets looked
		// up.
		if (nItem != Spinner.INVALID_POSITION) {
			sNomeStratGraf = strategySpinner.getSelectedItem().toString();
		} else {
			sNomeStratGraf = "";
		}

		// Aggiunge/Modifica il gruppo e scrive gli attributi
		hLibPnt = NativeLibGmw8flce.GetLibPnt();
		NativeLibGmw8flce.GetDisLibPnt();
		hGrPun = getArguments().getLong(
				"pItemData");

		// A zero pItemData handle creates the group here, and the new handle receives the labels.
		// The argument itself is not updated.
		bNuovo = (hGrPun == 0);
		if (bNuovo) {
			hGrPun = NativeLibGmw3dtpn.LibPnt_AddGrp(hLibPnt, true);
		}

		NativeLibGmw3dtpn.GrpPnt_SetLabels(hGrPun,sNome, sDesc, sComm, sDate);

		hDis = NativeLibGcd6cden.GcadEng_GetDrawingFromName( hGcdCad, 1,sNomeStratGraf);
		// The drawing handle is narrowed to int for GrpPnt_SetTargetDrawing.
		NativeLibGmw3dtpn.GrpPnt_SetTargetDrawing(hGrPun, (int) hDis);

		// This marks the point library as modified after the group has been written.
		NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(hLibPnt, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("sName", nameEdit.getText().toString());
		outState.putString("sDesc", descriptionEdit.getText().toString());
		outState.putString("sComm", commentEdit.getText().toString());
		outState.putString("sDate", dateEdit.getText().toString());
		outState.putString("sNumPun", pointCountView.getText().toString());

		int nItem = strategySpinner.getSelectedItemPosition();
		String sNomeStratGrf;
		if (nItem != Spinner.INVALID_POSITION) {
			sNomeStratGrf = strategySpinner.getSelectedItem().toString();
		} else {
			sNomeStratGrf = "";
		}
		outState.putString("sStratGraf", sNomeStratGrf);
		// Pending names are saved so onCreateView can rebuild the same spinner list after
		// recreation.
		outState.putStringArrayList("vsNewStratGraf", newStrategies);

		super.onSaveInstanceState(outState);
	}

	public void showDatePicker() {

		// A filled field is split on slashes into day, month and year, the form written by
		// DatePickerListener and by onCreateView for new groups. The month is reduced by 1 because
		// DatePickerDialog counts months from 0, so month 3 becomes 2.
		String dateStr = dateEdit.getText().toString();
		if (dateStr != null && !dateStr.isEmpty()) {
			StringTokenizer dateTok = new StringTokenizer(dateStr, "/");

			String dayStr = dateTok.nextToken();
			String monthStr = dateTok.nextToken();
			String yearStr = dateTok.nextToken();

			// A single dialog is kept and refreshed with updateDate instead of being created on
			// each call.
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerListener(),
						Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr));
			} else {
				datePickerDialog.updateDate(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr));
			}

		} else {
			// An empty field opens the picker at the current date. Calendar.MONTH is already
			// 0-based, so no adjustment is needed.
			final Calendar calendar = Calendar.getInstance();

			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerListener(),
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
		datePickerDialog.show();
	}

	@Override
	protected void onFinishing() {
		// This dismisses the shared picker so it does not outlive the page.
		if(datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
		super.onFinishing();
	}

	private class DatePickerListener implements DatePickerDialog.OnDateSetListener {

		// Called when the user sets a date
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {

			view.updateDate(selectedYear, selectedMonth, selectedDay);
			// Locale.US formats with ASCII digits, and the month is raised by 1 back to 1-based,
			// so showDatePicker can parse the result again. For example, day 5 and month index 2
			// give 05/03/ followed by the year padded to four digits.
			String year1 = String.format(Locale.US, "%02d/%02d/%04d",
					selectedDay,
					selectedMonth + 1,
					selectedYear);
			dateEdit.setText(year1);

			// Hiding the dialog keeps the instance alive for reuse by showDatePicker.
			datePickerDialog.hide();
		}
	}

	private void applyEditableState() {
		// The pCloudItem argument decides whether the page is editable. An editable item returns
		// at once; otherwise every field and the spinner are disabled.
		boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(getArguments().getLong("pCloudItem"));

		if (editable) return;

		nameEdit.setEnabled(editable);
		descriptionEdit.setEnabled(editable);
		commentEdit.setEnabled(editable);
		dateEdit.setEnabled(editable);
		pointCountView.setEnabled(editable);
		strategySpinner.setEnabled(editable);

	}
}
