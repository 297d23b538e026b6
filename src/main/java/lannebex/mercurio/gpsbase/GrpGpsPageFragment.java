/*
 * Lets the user edit the header of a GPS group (name, instrument, operator, location, date, target
 * drawing and base antenna height) and writes it back to the native GPS library. onCreateView
 * fills the widgets from an existing native group passed as "pItemData", from defaults for a new
 * group, or from the saved Bundle, then builds the drawing list and decides antBaseMode from the
 * arguments and the user profile. canGoBack validates the input, and save copies it to the native
 * group, creating the group first when the id is 0. newStrataNames is shared by the spinner
 * dialog, save and the instance-state Bundle.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class GrpGpsPageFragment extends GpsBaseFragment
{
	GEditTxt 					nameEdit;
	JAutoFromFileEditTextView	instrumentEdit;
	JAutoFromFileEditTextView	locationEdit;
	JAutoFromFileEditTextView	operatorEdit;
	GEditTxt					dateEdit;
	Spinner						strataSpinner;

	GEditQuote					altAntEdit;
	TextView					altAntLabel;
	CheckBox					altAntCheck;
	Button						selectAltButton;

	/**
	 * Spinner list whose final entry is the native list's last name; choosing it opens the
	 * new-drawing dialog, and names added there are inserted just before it.
	 */
	protected ArrayAdapter<String>	drawingAdapter;

	protected ArrayAdapter<String>	instrumentAdapter;
	protected ArrayAdapter<String>	locationAdapter;
	protected ArrayAdapter<String>	operatorAdapter;

	/**
	 * Created on the first showDatePicker call, reused by later calls, and dismissed in
	 * onFinishing.
	 */
	private DatePickerDialog datePicker = null;

	/**
	 * Any touch on the date field opens the picker; returning false lets the field still handle
	 * the touch itself.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
        @Override 
        public boolean onTouch(View v, MotionEvent event)
		{
			showDatePicker();
			return false;
		}
    };

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
        @Override 
        public void onFocusChange(View v, boolean hasFocus)
		{
			// Opens the picker when the date field gains focus, including focus reached without a
			// touch.
			if (hasFocus == true)
				showDatePicker();
		}
    };

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Only the last spinner entry opens the dialog: with 4 entries, position 3 opens it
			// and positions 0 to 2 just stay selected.
			int iSize = strataSpinner.getCount();

			if (position == iSize-1)
			{
				final Activity activity = (Activity) adapterView.getContext();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle(R.string.GrpGps_PageGrp_NewStrGrDlgTitle);
				builder.setView(adapterView);
				builder.setMessage
				(
						R.string.GrpGps_PageGrp_NewStrGrDlgLabel
				);

				LinearLayout.LayoutParams	lParams0 = new LinearLayout.LayoutParams
				(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						0.0f							// 0 peso
				);

				LinearLayout.LayoutParams	lParams1 = new LinearLayout.LayoutParams
				(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT,
						1.0f							// peso 1
				);

				LinearLayout llGraf0 = new LinearLayout(activity);
				llGraf0.setOrientation(LinearLayout.HORIZONTAL);
				llGraf0.setLayoutParams(lParams0);

				LinearLayout llGraf0_0 = new LinearLayout(activity);
				llGraf0_0.setOrientation(LinearLayout.VERTICAL);
				llGraf0_0.setLayoutParams(lParams0);
				
				llGraf0.addView(llGraf0_0);

				final GEditText input = new GEditText(activity);
				input.setLayoutParams(lParams1);

				llGraf0_0.addView(input);

				builder.setView(llGraf0);

				// Query the FCE to suggest the suitable drawing name...
				String[] lstrNomiStrati = new String[newStrataNames.size()];
				for (int i = 0, iNumStrati = newStrataNames.size(); i < iNumStrati; i++)
					lstrNomiStrati[i] = newStrataNames.get(i);
				// Pre-fills the dialog with a name from the native engine, passing the names added
				// so far in this page with drawing type 1.
				input.setText(NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(NativeLibGmw8flce.GetCadEng(), lstrNomiStrati, 1));

				builder.setPositiveButton
				(
						R.string.GenBtnOkay,
						new DialogInterface.OnClickListener()
						{  
							public void onClick(DialogInterface dialog,int id)
							{  
								// The array is rebuilt at click time so it includes names added
								// since the dialog opened.
								String[] lstrNomiStrati = new String[newStrataNames.size()];
								for (int i = 0, iNumStrati = newStrataNames.size(); i < iNumStrati; i++)
									lstrNomiStrati[i] = newStrataNames.get(i);

								String sNuovoNomeStrato = input.getText().toString();

								// The name is accepted only when the native check returns true for
								// it against type 1 and the session's added names.
								if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(NativeLibGmw8flce.GetCadEng(), lstrNomiStrati, 1, sNuovoNomeStrato) == true)
								{
									newStrataNames.add(sNuovoNomeStrato);
									// Inserting at count-1 keeps the final entry last: [A, B, X]
									// with new name C gives [A, B, C, X].
									drawingAdapter.insert(sNuovoNomeStrato, drawingAdapter.getCount()-1);
									drawingAdapter.notifyDataSetChanged();

									// After the adapter is set again, the loop selects the entry
									// equal to the new name so the spinner leaves the final entry.
									strataSpinner.setAdapter(drawingAdapter);
									for (int i = 0, iSize = strataSpinner.getCount(); i < iSize; i++)
									{
										String sName = strataSpinner.getItemAtPosition(i).toString();
										if (sName.equals(sNuovoNomeStrato) == true)
											strataSpinner.setSelection(i);
									}
								}
								else
								{
									// On a rejected name the spinner still points at the final
									// entry, so the selection goes back to baseStrataName.
									CustomToast.makeErrorToast(getActivity(), R.string.ToastMsgDrawingExist, Toast.LENGTH_LONG).show();
									for (int i = 0, iSize = strataSpinner.getCount(); i < iSize; i++)
									{
										if (strataSpinner.getItemAtPosition(i).toString().equals(baseStrataName))
											strataSpinner.setSelection(i);
									}
								}
								dialog.dismiss();
							}  
						}
				);

				builder.setNegativeButton
				(
						R.string.GenBtnCancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{  
								// Cancelling also restores baseStrataName; if no entry matches it,
								// the spinner stays on the final entry.
								for (int i = 0, iSize = strataSpinner.getCount(); i < iSize; i++)
								{
									String sName = strataSpinner.getItemAtPosition(i).toString();
									if (sName.equals(baseStrataName) == true)
										strataSpinner.setSelection(i);
								}
								dialog.cancel();  
							}  
						}  
				);
				builder.show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The height field and the select button are usable only while the box is checked.
			altAntEdit.setEnabled(isChecked);
			selectAltButton.setEnabled(isChecked);
		}
	};

	ThrottledClickListener selectAltListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Apre in creazione la pagina profilo per inserimento nuovo base antennna
			Intent i = new Intent(getActivity(), JDlgUserProfileSinglePage.class);
			// Opens profile page 14 in antenna-base mode; request code 100 is what
			// onActivityResult checks to reload the height.
			i.putExtra("nProfilePage", 14);
			i.putExtra("bAntennaBase", true);
			startActivityForResult(i, 100);
		}
	};

	private class DateSetListener implements DatePickerDialog.OnDateSetListener 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			view.updateDate(year, monthOfYear, dayOfMonth);
			Locale spainLocale = Locale.US;
		    // monthOfYear is zero-based, so 1 is added: January arrives as 0 and is written as 01,
		    // giving dd/mm/yyyy, the form showDatePicker parses back.
		    String date = String.format(spainLocale, "%02d/%02d/%04d", dayOfMonth, monthOfYear+1, year);

			dateEdit.setText(date);
			datePicker.hide();
		}
	}

	/**
	 * Set from the "bShowSingol" argument; in single mode the antenna height is also kept in the
	 * user profile.
	 */
	boolean			singleMode = false;
	/**
	 * When true, the height typed in the page is validated and saved; when false, save takes the
	 * height from the user profile.
	 */
	boolean			antBaseMode = false;
	long			userProfile = 0;
	
	/**
	 * Drawing name the spinner selects at start and returns to when the new-drawing dialog is
	 * rejected or cancelled.
	 */
	String			baseStrataName = "";
	
	/**
	 * Drawings added through the dialog; they are created in the native engine only in save, and
	 * they survive recreation through the Bundle.
	 */
	protected ArrayList<String>	newStrataNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containerCollection, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, containerCollection, savedInstanceState);
		
		View						lgbView = null;
		
		// Create, inflate and return the modified view
		int iResourceId = R.layout.lgb_fragment_mercurio_grpgps_pagegrp;
		
		// Carica XML
		lgbView = inflater.inflate(iResourceId, containerCollection, false);

		// inizializza il titolo della finestra per le modifiche..
		if (getActivity().getClass() != JDlgCreateGrpGps.class)
		{
			// The "modify" title is set only when the host activity is not JDlgCreateGrpGps.
			String sTitle =
					getResources().getString(R.string.ModifyData_DlgTitle)
					+  String.valueOf(" - ") +
					getResources().getString(R.string.GrpGps_DlgTitle);
			getActivity().setTitle(sTitle);
		}

		// Init GUI components
		nameEdit	= (GEditTxt) lgbView.findViewById(R.id.grpgps_pagegrp_edtNome);
		instrumentEdit = (JAutoFromFileEditTextView) lgbView.findViewById(R.id.grpgps_pagegrp_edtStrum);
		operatorEdit	= (JAutoFromFileEditTextView) lgbView.findViewById(R.id.grpgps_pagegrp_edtOper);
		locationEdit	= (JAutoFromFileEditTextView) lgbView.findViewById(R.id.grpgps_pagegrp_edtLocal);
		dateEdit	= (GEditTxt) lgbView.findViewById(R.id.grpgps_pagegrp_edtData);
		// TYPE_NULL stops the soft keyboard, so the date can only change through the picker.
		dateEdit.setInputType(InputType.TYPE_NULL);										// Disabilita manualemente il text editing (virtual keyboard)
		
		altAntEdit	= (GEditQuote) lgbView.findViewById(R.id.grpgps_pagegrp_edtAltAnt);
		altAntLabel	= (TextView) lgbView.findViewById(R.id.grpgps_pagegrp_lblAltAnt);
		altAntCheck = (CheckBox) lgbView.findViewById(R.id.grpgps_pagegrp_chkAltAntBase); 
		selectAltButton = (Button) lgbView.findViewById(R.id.grpgps_pagegrp_BtnSelAlt);

		// Caricamento dal file locale..
		instrumentAdapter = new ArrayAdapter<>
				(
						getActivity().getBaseContext(),
						android.R.layout.simple_dropdown_item_1line,
						instrumentEdit.loadLines("Strumenti.txt")
				);
		instrumentEdit.setAdapter(instrumentAdapter);

		locationAdapter = new ArrayAdapter<>
				(
						getActivity().getBaseContext(),
						android.R.layout.simple_dropdown_item_1line,
						locationEdit.loadLines("Localita.txt")
				);
		locationEdit.setAdapter(locationAdapter);

		operatorAdapter = new ArrayAdapter<>
				(
						getActivity().getBaseContext(),
						android.R.layout.simple_dropdown_item_1line,
						operatorEdit.loadLines("Operatori.txt")
				);
		operatorEdit.setAdapter(operatorAdapter);

		strataSpinner = (Spinner) lgbView.findViewById(R.id.grpgps_pagegrp_cmbStraGraf);

		// A threshold of 1 shows suggestions after the first typed character.
		instrumentEdit.setThreshold(1); 
		operatorEdit.setThreshold(1);
		locationEdit.setThreshold(1);
		dateEdit.setOnTouchListener(touchListener);
		dateEdit.setOnFocusChangeListener(focusListener);
		altAntCheck.setOnCheckedChangeListener(checkedListener);
		selectAltButton.setOnClickListener(selectAltListener);

		// inizializza dati pagina..
		long	lCadEng = NativeLibGmw8flce.GetCadEng();
		// A null Bundle means a first start, so data comes from the native group or from defaults;
		// otherwise the saved page state is used.
		if (savedInstanceState == null)
		{
			long lItemData = getArguments().getLong("pItemData");
			// A non-zero id is an existing group: its values fill the page and the antenna
			// checkbox and button are hidden.
			if (lItemData != 0)
			{
				String sName = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(lItemData);
				nameEdit.setText(sName);

				String sStrum = NativeLibGmw3dtgp.GrpGps_GetStrum(lItemData);
				instrumentEdit.setText(sStrum);

				String sOper = NativeLibGmw3dtgp.GrpGps_GetOper(lItemData);
				operatorEdit.setText(sOper);

				String sLocal = NativeLibGmw3dtgp.GrpGps_GetLocal(lItemData);
				locationEdit.setText(sLocal);

				String sDate = NativeLibGmw3dtgp.GrpGps_GetData(lItemData);
				dateEdit.setText(sDate);

				double dAltAnt = NativeLibGmw3dtgp.GrpGps_GetBaseAltAnt(lItemData);
				altAntEdit.setValue(dAltAnt);

				// The stored drawing index is turned into a name so the spinner can be matched by
				// text below.
				int lBaseStrata = NativeLibGmw3dtgp.GrpGps_GetTargetDrawing(lItemData);
				baseStrataName = NativeLibGcd6cden.GcadEng_GetDrawingName(lCadEng, lBaseStrata);
				altAntCheck.setVisibility(View.INVISIBLE);
				selectAltButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Retrieves suggested group name in function of a currently open FCE name..
				String sNomeFileFCE = NativeLibGmw8flce.GetNomeFileFCE();

				// Suggested name retrieves by the FCE file...
				int iPos = sNomeFileFCE.lastIndexOf('/');
				// Strips the folder and the extension of the open file: "a/b/Job1.fce" becomes
				// "Job1"; a name with no '/' or '.' is left unchanged at that step.
				if (iPos != -1) sNomeFileFCE = sNomeFileFCE.substring(iPos+1); 
				iPos = sNomeFileFCE.lastIndexOf('.');
				if (iPos != -1) sNomeFileFCE = sNomeFileFCE.substring(0, iPos); 

				// Set current data...
				nameEdit.setText(sNomeFileFCE);

				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				// Today's date in dd/mm/yyyy, the same form the picker writes and showDatePicker
				// parses.
				String sDate = now.format("%d/%m/%Y");

				dateEdit.setText(sDate);
				altAntCheck.setVisibility(View.VISIBLE);
				selectAltButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			String sName = savedInstanceState.getString("sName");
			nameEdit.setText(sName);

			String sStrum = savedInstanceState.getString("sStrum");
			instrumentEdit.setText(sStrum);

			String sOper = savedInstanceState.getString("sOperator");
			operatorEdit.setText(sOper);

			String sLocal = savedInstanceState.getString("sLocation");
			locationEdit.setText(sLocal);

			String sDate = savedInstanceState.getString("sDate");
			dateEdit.setText(sDate);

			String sAltAnt = savedInstanceState.getString("sAltAnt");
			altAntEdit.setTextValue(sAltAnt);

			baseStrataName = savedInstanceState.getString("sBaseStratGraf");
			// Replaces the list with the restored one so names added before recreation appear in
			// the spinner again.
			newStrataNames = savedInstanceState.getStringArrayList("vsNewStratGraf");
		}

		// Prepara lista strati..
		String[] lstrNomiStrati = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(lCadEng, 1);
		ArrayList<String> lstrStaratiAdapter = new ArrayList<String>();

		for (int i = 0; i < lstrNomiStrati.length-1; i++)
			lstrStaratiAdapter.add(lstrNomiStrati[i]);

		for (int j = 0; j < newStrataNames.size(); j++)
			lstrStaratiAdapter.add(newStrataNames.get(j));

		lstrStaratiAdapter.add(lstrNomiStrati[lstrNomiStrati.length-1]);

		drawingAdapter = new ArrayAdapter<String>
				(
						getActivity().getBaseContext(),
						android.R.layout.simple_spinner_item,
						lstrStaratiAdapter
				);
		drawingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		strataSpinner.setAdapter(drawingAdapter);
		// When no entry equals baseStrataName, as for a new group where it is empty, the spinner
		// keeps position 0.
		for (int i = 0, iSize = strataSpinner.getCount(); i < iSize; i++)
		{
			String sName = strataSpinner.getItemAtPosition(i).toString();
			if (sName.equals(baseStrataName) == true)
				strataSpinner.setSelection(i);
		}

		// The listener is attached only after the initial selection has been set.
		strataSpinner.setOnItemSelectedListener(itemSelectedListener);

		userProfile = NativeLibGmw8flce.GetUserProf();

		// Outside single mode antBaseMode is always true; in single mode it needs the Italian
		// language, a device type outside the five listed, and a message type other than 1001 and
		// 1004.
		singleMode = (getArguments().getBoolean("bShowSingol")==true);
		antBaseMode = false;
		if (singleMode == true)
		{
			if (NativeLibGdk0lang.IsLanguageIta() == true)
			{
				int iDeviceType = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(userProfile);
				if (iDeviceType != NativeLibGmw2scom.eExtDeviceType.eDispGprsCel.m_iValue &&
					iDeviceType != NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm.m_iValue &&
					iDeviceType != NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI.m_iValue &&
					iDeviceType != NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE.m_iValue &&
					iDeviceType != NativeLibGmw2scom.eExtDeviceType.eDispEgnos.m_iValue)
				{
					// Non da base local
					int iMsgType = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortMsgType(userProfile);
					if (iMsgType != 1001 && iMsgType != 1004)
						antBaseMode = true;
				}
			}

			if (antBaseMode == true)
			{
				// If the native config holds a valid antenna base, it is copied into the user
				// profile and its height is shown, with an info toast.
				long lConfigRic = NativeLibGmw8flce.GetConfigRic();
				if (NativeLibGmw3dtsa.ConfigRic_IsValidAntBase(lConfigRic) == true)
				{
					NativeLibGmw3dtsa.ConfigRic_GetAntBase(lConfigRic, userProfile);
					double dAltAnt = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfile);
					altAntEdit.setValue(dAltAnt);

					CustomToast.makeInfoToast(getActivity(), R.string.ToastMsgAntBaseDaIni, Toast.LENGTH_LONG).show();
				}

				// Checking the box makes checkedListener enable the height field and the select
				// button.
				altAntCheck.setChecked(true);
			}
			else
			{
				// Without antenna-base mode the profile height is set to 0 and every antenna
				// widget is hidden; save later reads this profile value.
				NativeLibGmw2scom.UserProfile_SetAntennaBaseAntHEff(userProfile, 0.0);	
				altAntLabel.setVisibility(View.INVISIBLE);
				altAntEdit.setVisibility(View.INVISIBLE);
				altAntCheck.setVisibility(View.INVISIBLE);
				selectAltButton.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			antBaseMode = true;
		}
		
		// Runs last so that, for a non-editable item, it disables widgets after all the setup
		// above.
		applyEditableState();
		return lgbView;
	}

	@Override
	public boolean canGoBack()
	{
		// Perform validation here
		String sMsg = getResources().getString(R.string.ToastMsgNameGrpErr);
		// The group name is always required.
		if (nameEdit.checkNotEmpty(sMsg) == false)
			return false;
		
		if (antBaseMode == true)
		{
			// The height is checked outside single mode, or in single mode only when the box is
			// checked.
			sMsg = getResources().getString(R.string.ToastMsgAltAntErr);
			// Se non modo singol controllo solo se il dlg controlli e' abilitato..
			if ((altAntCheck.isChecked() == true || singleMode == false))
				if (altAntEdit.checkValid(sMsg) == false)
					return false;
		}

		return true;
	}

	@Override
	public void save()
	{
		// Save gathered data here
		long lLibGps = NativeLibGmw8flce.GetLibGps();

		// The sentinel is created before any native change and deleted after the temporary save at
		// the end of this method.
		long lSourceSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent(lLibGps));

		// controllo id dell'item che poteva anche provenire da dlg..
		long lItemData = getArguments().getLong("pItemData");
		// Id 0 means the page was opened for a new group, so one is added to the library and its
		// id is used for every setter below.
		if (lItemData == 0)
		{
			// creo un nuovo gruppo
			lItemData = NativeLibGmw3dtgp.LibGps_AddGrp(lLibGps, true);
		}

		// Copio i dati gruppo dalla pagina..
		String sName = nameEdit.getText().toString();
		NativeLibGmw3dtgp.GrpGps_SetNomeGrp(lItemData, sName);
		String sDate = dateEdit.getText().toString();
		NativeLibGmw3dtgp.GrpGps_SetData(lItemData, sDate);
		String sStrum = instrumentEdit.getText().toString();
		String sOper = operatorEdit.getText().toString();
		String sLocal = locationEdit.getText().toString();

		NativeLibGmw3dtgp.GrpGps_SetStrum(lItemData, sStrum);
		NativeLibGmw3dtgp.GrpGps_SetOper(lItemData, sOper);
		NativeLibGmw3dtgp.GrpGps_SetLocal(lItemData, sLocal);

		// controlla la presenza di tutti gli strati usati dalla strata grafo..
		long lCadEng = NativeLibGmw8flce.GetCadEng();
		long lCadEngEx = lCadEng;

		// Drawing type 1 and each added name are registered before the spinner name is looked up,
		// so a name added in the dialog can be resolved.
		NativeLibGcd6cden.GcadEng_AddDrawingType
		(
				lCadEngEx,
				1,
				"Entità con nome",
				"Entità con nome",
				true,
				true,
				true,
				false,
				false,
				true,
				true
		);

		int iSize = newStrataNames.size();
		for (int i = 0; i < iSize; i++)
			NativeLibGcd6cden.GcadEng_AddDrawing(lCadEngEx, 1, newStrataNames.get(i), true, false, false);

		// slava lo stato di default gps grp in tutti i casi...
		String	sDrawingName = "";
		// With no selection the lookup is done with an empty name.
		int iCurSelectedItem = strataSpinner.getSelectedItemPosition();
		if (iCurSelectedItem != AdapterView.INVALID_POSITION)
			sDrawingName = strataSpinner.getSelectedItem().toString();

		long lTargetDrawing = NativeLibGcd6cden.GcadEng_GetDrawingFromName(lCadEngEx, 1, sDrawingName);
		NativeLibGmw3dtgp.GrpGps_SetTargetDrawing(lItemData, (int) lTargetDrawing);

		// savelo stato delle liste
		locationEdit.saveLines("Localita.txt", sLocal);
		operatorEdit.saveLines("Operatori.txt", sOper);
		instrumentEdit.saveLines("Strumenti.txt", sStrum);

		double dAltAnt = 0.0;

		// In antenna-base mode the height is the field value when it applies and 0 otherwise; in
		// single mode that value is also written to the user profile.
		if (antBaseMode == true)
		{
			if (altAntCheck.isChecked() == true || singleMode == false)
				dAltAnt = altAntEdit.getValue();

			// Se siamo in modo singolo, trasferisce il valore altezza antenna anche nello user profile
			if (singleMode == true)
				NativeLibGmw2scom.UserProfile_SetAntennaBaseAntHEff(userProfile, dAltAnt);
		}
		else
		{
			// Otherwise the profile height is used, which onCreateView set to 0 in single mode.
			dAltAnt = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfile);
		}

		// Compongo l'antenna base anche nell'item..
		NativeLibGmw3dtgp.GrpGps_SetBaseAltAnt(lItemData, dAltAnt);

		// Marks the library as changed, then saves the group to the temporary store.
		NativeLibGmw3dtgp.LibGps_SetModifiedFlag(lLibGps, true);
		NativeLibGmw3dtgp.LibGps_SaveTmpGrpGps(lLibGps, lItemData);

		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(lSourceSentinel);

		return;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
	    // These keys must match the ones read in onCreateView; the height is kept as text so
	    // partial input comes back unchanged.
	    outState.putString("sName", nameEdit.getText().toString());
	    outState.putString("sStrum", instrumentEdit.getText().toString());
	    outState.putString("sOperator", operatorEdit.getText().toString());
	    outState.putString("sLocation", locationEdit.getText().toString());
	    outState.putString("sDate", dateEdit.getText().toString());
	    outState.putString("sAltAnt", altAntEdit.getTextValue());

		String sDrawingName = "";
		int iCurSelectedItem = strataSpinner.getSelectedItemPosition();
		if (iCurSelectedItem != AdapterView.INVALID_POSITION)
			sDrawingName = strataSpinner.getSelectedItem().toString();

	    // The current selection becomes baseStrataName after recreation, so the restored spinner
	    // shows it again.
	    outState.putString("sBaseStratGraf", sDrawingName);
	    outState.putStringArrayList("vsNewStratGraf", newStrataNames);

	    super.onSaveInstanceState(outState);
	}
	
	public void showDatePicker()
	{
		// An empty field opens the picker on today; otherwise the field is split on '/' as day,
		// month, year.
		String sDate = dateEdit.getText().toString();
		if (sDate == null || sDate.isEmpty() == true)
		{
		    Calendar c = Calendar.getInstance();

			if (datePicker == null)
				datePicker = new DatePickerDialog(getActivity(), new DateSetListener(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			else
				datePicker.updateDate(c.get(Calendar.YEAR) ,c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		}
		else
		{
			// Text without three '/'-separated parts throws NoSuchElementException, and
			// non-numeric parts make parseInt throw NumberFormatException.
			StringTokenizer tokens = new StringTokenizer(sDate, "/");  // specify the token delimiter
			String dayOfMonth = tokens.nextToken();                    // extract token day of month
			String monthOfYear = tokens.nextToken();                   // extract token month of year
			String year = tokens.nextToken();

			// The month is lowered by 1 because the picker counts months from 0: "07/03/2021"
			// opens with month index 2.
			if (datePicker == null)
				datePicker = new DatePickerDialog(getActivity(), new DateSetListener(), Integer.parseInt(year) , Integer.parseInt(monthOfYear)-1, Integer.parseInt(dayOfMonth));
			else
				datePicker.updateDate(Integer.parseInt(year) ,Integer.parseInt(monthOfYear)-1, Integer.parseInt(dayOfMonth));
		}
		
		datePicker.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the profile page opened by selectAltListener returns OK, the field is reloaded from
		// the user profile that page edited.
		if (resultCode == Activity.RESULT_OK && requestCode == 100)
		{
			double dAltAnt = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfile);
			altAntEdit.setValue(dAltAnt);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onFinishing()
	{
		// Closes the picker if it was ever created before the page finishes.
		if (datePicker != null)
		{
			datePicker.dismiss();
		}
		super.onFinishing();
	}

	/**
	 * Disables the editable components when the cloud item is not editable.
	 */
	private void applyEditableState()
	{
		// Reads the item from the "pCloudItem" argument; an editable item leaves every widget as
		// set up, otherwise all input widgets, the spinner and the antenna controls are disabled.
		long lCloudManager2DItem = getArguments().getLong("pCloudItem");
		boolean bEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(lCloudManager2DItem);
		if (bEditable == true)
		{
			return;
		}
		nameEdit.setEnabled(bEditable);
		instrumentEdit.setEnabled(bEditable);
		locationEdit.setEnabled(bEditable);
		operatorEdit.setEnabled(bEditable);
		dateEdit.setEnabled(bEditable);
		strataSpinner.setEnabled(bEditable);
		altAntEdit.setEnabled(bEditable);
		altAntCheck.setEnabled(bEditable);
		selectAltButton.setEnabled(bEditable);
	}

}
