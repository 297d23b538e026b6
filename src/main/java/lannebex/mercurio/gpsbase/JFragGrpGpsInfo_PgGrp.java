/*
 * Shows and edits one group record reached through the native handle passed in the "pItemData"
 * argument: a name, three autocomplete text fields, a date, an antenna height and a target drawing
 * picked from a spinner. onCreateView fills the widgets from the record, or from defaults (data
 * file name, today) when the handle is 0, or from the saved Bundle after recreation. It then
 * builds the spinner from the engine's type-1 drawing names plus names created in this session,
 * keeping the engine's last name at the end as the entry that opens the new-name dialog.
 * canAdvance validates the input, and saveData writes everything back inside an event sentinel,
 * registering the session's new drawings before it resolves the selected one. onSaveInstanceState
 * writes the keys that onCreateView reads back.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class JFragGrpGpsInfo_PgGrp extends JFragmentGpsInfo
{
	/**
	 * Each key is written in onSaveInstanceState and read back in the savedInstanceState branch of
	 * onCreateView, so renaming one on only one side would restore null.
	 */
	final static String			SAVED_BUNDLE_NAME				= "sName";

	final static String			SAVED_BUNDLE_STRUM				= "sStrum";
	final static String			SAVED_BUNDLE_OPERATOR			= "sOperator";
	final static String			SAVED_BUNDLE_LOCATION			= "sLocation";
	final static String			SAVED_BUNDLE_DATE				= "sDate";
	final static String			SAVED_BUNDLE_ALTANT				= "sAltAnt";
	final static String			SAVED_BUNDLE_BASESTRATGRAF		= "sBaseStratGraf";
	final static String			SAVED_BUNDLE_NEWSTRATGR			= "vsNewStratGraf";

	EditText					m_EdtName;

	/**
	 * Each autocomplete field gets suggestions from a text file loaded in onCreateView, and
	 * saveData writes the current value back to the same file.
	 */
	JAutoFromFileEditTextView	m_EdtACTStru;
	protected ArrayAdapter<String>	m_StruAdapter;
	JAutoFromFileEditTextView	m_EdtACTOper;
	protected ArrayAdapter<String>	m_OperAdapter;
	JAutoFromFileEditTextView	m_EdtACTLocal;
	protected ArrayAdapter<String>	m_LocalAdapter;

	EditText					m_EdtDate;

	EditText					m_EdtAltAnt;

	CheckBox					m_ChkAltBase;
	Button						m_BtnSelAnt;

	Spinner						m_SpnStrGr;

	/**
	 * Backs the spinner. Its last item is always the engine's last drawing name, which works as
	 * the "new name" entry, and names created here are inserted just before it.
	 */
	protected ArrayAdapter<String> m_drawingNamesAdapter;

	/**
	 * Created on the first showDatePickerDlg call and then reused through updateDate; doOnClose
	 * dismisses it.
	 */
	private DatePickerDialog	m_DateDlg				= null;

	/**
	 * Opens the suggestion list on any touch, so entries show before anything is typed. Returning
	 * false lets the view still handle the touch as usual.
	 */
	View.OnTouchListener		EdtACTTouchListener		= new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			((AutoCompleteTextView) v).showDropDown();

			return false;
		}
	};

	/**
	 * The date field has TYPE_NULL input, so it can only be changed through the picker, which this
	 * listener and the focus listener below both open.
	 */
	View.OnTouchListener EdtDateTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			showDatePickerDlg();
			return false;
		}
	};

	View.OnFocusChangeListener EdtDateFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
				showDatePickerDlg();
		}
	};

	/**
	 * Request code for the profile page started by BtnSelAntClickListener and matched in
	 * onActivityResult.
	 */
	static final int		REQUEST_SELANT						= 100;

	/**
	 * Only a selection of the last spinner position does anything: it opens a dialog asking for a
	 * new drawing name. Any other position just stays selected until saveData reads it.
	 */
	AdapterView.OnItemSelectedListener SpnStrGrItemSelListener	= new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The last position is the trailing engine name appended in onCreateView, used here as
			// the "new name" entry.
			if (position == m_SpnStrGr.getCount() - 1)
			{
				/* Crea il messaggio di richiesta */
				Activity l_Host = (Activity) parent.getContext();
				AlertDialog.Builder l_DlgNewSGName = new AlertDialog.Builder(l_Host);
				l_DlgNewSGName.setTitle(R.string.GrpGps_PageGrp_NewStrGrDlgTitle);
				l_DlgNewSGName.setView(parent);
				l_DlgNewSGName.setMessage(R.string.GrpGps_PageGrp_NewStrGrDlgLabel);

				LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

				/* ...Layout orizzontale contenitore... */
				LinearLayout.LayoutParams lWidgetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				LinearLayout llayout = new LinearLayout(l_Host);
				llayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.setLayoutParams(lContainerParams);

				LinearLayout wlayout = new LinearLayout(l_Host);
				wlayout.setOrientation(LinearLayout.VERTICAL);
				wlayout.setLayoutParams(lContainerParams);

				// The vertical layout holding the edit field is wrapped in the horizontal one, and
				// that outer layout becomes the dialog's view.
				llayout.addView(wlayout); // Container e' l'interno dei
											// dialogs!
				final GEditText lNewNameInput = new GEditText(l_Host);
				lNewNameInput.setLayoutParams(lWidgetParams);
				wlayout.addView(lNewNameInput); // Aggiunge il contenuto!
				l_DlgNewSGName.setView(llayout);

				// Add al nuovo nome il primo suggerito...
				String l_arNames[] = new String[m_vsNewStGrNames.size()];
				for (int i = 0; i < m_vsNewStGrNames.size(); i++)
					l_arNames[i] = m_vsNewStGrNames.get(i);

				long l_pGcadEng = NativeLibGmw8flce.GetCadEng();

				String l_sSuitableName = NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(l_pGcadEng, l_arNames, 1);

				lNewNameInput.setText(l_sSuitableName);

				l_DlgNewSGName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Rebuilt at click time so the check also covers names added earlier in
						// this session that the engine does not hold yet. A name that cannot be
						// inserted is rejected with a toast, the lists are left as they were and
						// the spinner goes back to m_sStratGr.
						String l_arNames[] = new String[m_vsNewStGrNames.size()];
						for (int i = 0; i < m_vsNewStGrNames.size(); i++)
							l_arNames[i] = m_vsNewStGrNames.get(i);

						String l_sNewStGrName = lNewNameInput.getText().toString();

						long l_pGcadEng = NativeLibGmw8flce.GetCadEng();

						if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(l_pGcadEng, l_arNames, 1, l_sNewStGrName))
						{
							// Aggiunge il nome tra i nuovi inseriti...
							m_vsNewStGrNames.add(l_sNewStGrName);

							// Aggiunge al adaptor
							m_drawingNamesAdapter.insert(l_sNewStGrName, m_drawingNamesAdapter.getCount() - 1);
							m_drawingNamesAdapter.notifyDataSetChanged();
							m_SpnStrGr.setAdapter(m_drawingNamesAdapter);
							for (int i = 0; i < m_SpnStrGr.getCount(); i++)
							{
								if (m_SpnStrGr.getItemAtPosition(i).toString().equals(l_sNewStGrName))
								{
									m_SpnStrGr.setSelection(i);
								}
							}
						}
						else
						{
							GToast.makeTextErr(getActivity(), R.string.ToastMsgDrawingExist, Toast.LENGTH_LONG).show();
							for (int i = 0; i < m_SpnStrGr.getCount(); i++)
							{
								if (m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
									m_SpnStrGr.setSelection(i);
							}
						}
						dialog.dismiss();
					}
				});
				l_DlgNewSGName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Puts the spinner back on m_sStratGr so it does not stay on the "new
						// name" entry. If no item matches m_sStratGr, the selection stays where it
						// is.
						for (int i = 0; i < m_SpnStrGr.getCount(); i++)
						{
							if (m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
							{
								m_SpnStrGr.setSelection(i);
							}
						}

						dialog.cancel();
					}
				});

				l_DlgNewSGName.show();
			}
		}
	};

	/**
	 * The height field and the antenna selection button are usable only while the box is checked.
	 */
	CompoundButton.OnCheckedChangeListener ChkAltBaseCheckChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			m_EdtAltAnt.setEnabled(isChecked);
			m_BtnSelAnt.setEnabled(isChecked);
		}
	};

	/**
	 * Opens the profile page with the extras below. onActivityResult then reads the effective base
	 * antenna height back from the user profile rather than from the returned Intent.
	 */
	OnSingleClickListener BtnSelAntClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			Intent l_UserProfileSinglePageIntent = new Intent(getActivity(), JDlgUserProfileSinglePage.class);
			l_UserProfileSinglePageIntent.putExtra("nProfilePage", 14);

			// Flag specifico per la visualizzazione:
			l_UserProfileSinglePageIntent.putExtra("bAntennaBase", true);

			startActivityForResult(l_UserProfileSinglePageIntent, REQUEST_SELANT);
		}
	};

	/**
	 * Set from the "bShowSingol" argument in onCreateView. It turns on the antenna setup there,
	 * the height check in canAdvance and the profile update in saveData.
	 */
	boolean						m_bShowSingol				= false;
	long						m_pUserProfile				= 0;

	/**
	 * Name of the drawing selected when the page was built, either from the record's target
	 * drawing or restored from the Bundle. The new-name dialog uses it to restore the spinner. It
	 * stays empty for a new record, so nothing then matches it.
	 */
	String						m_sStratGr					= "";
	/**
	 * Drawing names created on this page that the engine does not hold until saveData adds them.
	 * They survive recreation through the Bundle and must stay in step with m_drawingNamesAdapter.
	 */
	protected ArrayList<String> m_vsNewStGrNames			= new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_grpgps_pagegrp, container, false);

		// The title is set only when the page is not hosted by JDlgCreateGrpGps.
		if (getActivity().getClass() != JDlgCreateGrpGps.class)
		{
			// Setta il titolo...
			String sTitle = getResources().getString(R.string.ModifyData_DlgTitle);
			String sSubTitle = getResources().getString(R.string.GrpGps_DlgTitle);
			sTitle += " - " + sSubTitle;
			getActivity().setTitle(sTitle);
		}

		m_EdtName = (EditText) l_RetView.findViewById(R.id.grpgps_pagegrp_edtNome);

		m_EdtACTStru = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.grpgps_pagegrp_edtStrum);
		m_EdtACTOper = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.grpgps_pagegrp_edtOper);
		m_EdtACTLocal = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.grpgps_pagegrp_edtLocal);

		m_EdtDate = (EditText) l_RetView.findViewById(R.id.grpgps_pagegrp_edtData);
		m_EdtDate.setInputType(InputType.TYPE_NULL);

		m_EdtAltAnt = (EditText) l_RetView.findViewById(R.id.grpgps_pagegrp_edtAltAnt);

		m_ChkAltBase = (CheckBox) l_RetView.findViewById(R.id.grpgps_pagegrp_chkAltAntBase);
		m_BtnSelAnt = (Button) l_RetView.findViewById(R.id.grpgps_pagegrp_BtnSelAlt);

		// The file names here must match those passed to saveLines in saveData, or saved values
		// will not come back as suggestions.
		m_StruAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line, m_EdtACTStru.loadLines("Strumenti.txt"));
		m_EdtACTStru.setAdapter(m_StruAdapter);

		m_LocalAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line, m_EdtACTLocal.loadLines("Localita.txt"));
		m_EdtACTLocal.setAdapter(m_LocalAdapter);

		m_OperAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line, m_EdtACTOper.loadLines("Operatori.txt"));
		m_EdtACTOper.setAdapter(m_OperAdapter);

		m_SpnStrGr = (Spinner) l_RetView.findViewById(R.id.grpgps_pagegrp_cmbStraGraf);

		m_EdtACTStru.setOnTouchListener(EdtACTTouchListener);
		m_EdtACTOper.setOnTouchListener(EdtACTTouchListener);
		m_EdtACTLocal.setOnTouchListener(EdtACTTouchListener);

		// A threshold of 1 filters suggestions from the first typed character.
		m_EdtACTStru.setThreshold(1);
		m_EdtACTOper.setThreshold(1);
		m_EdtACTLocal.setThreshold(1);

		m_EdtDate.setOnTouchListener(EdtDateTouchListener);
		m_EdtDate.setOnFocusChangeListener(EdtDateFocusChangeListener);

		m_ChkAltBase.setOnCheckedChangeListener(ChkAltBaseCheckChangeListener);

		m_BtnSelAnt.setOnClickListener(BtnSelAntClickListener);

		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();

		// A fresh start fills the fields from the record or from defaults. A recreation takes
		// every field from the Bundle instead, so the record is not read again.
		if (savedInstanceState == null)
		{
			Bundle extras = getArguments();
			long l_pItemData = extras.getLong("pItemData");
			// For an existing record the height comes back formatted by formatDouble(value, 0, 3).
			// The checkbox and button are hidden, but INVISIBLE still keeps their space in the
			// layout.
			if (l_pItemData != 0)
			{
				m_EdtName.setText(NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pItemData));

				m_EdtACTStru.setText(NativeLibGmw3dtgp.GrpGps_GetStrum(l_pItemData));
				m_EdtACTOper.setText(NativeLibGmw3dtgp.GrpGps_GetOper(l_pItemData));
				m_EdtACTLocal.setText(NativeLibGmw3dtgp.GrpGps_GetLocal(l_pItemData));

				m_EdtDate.setText(NativeLibGmw3dtgp.GrpGps_GetData(l_pItemData));
				m_EdtAltAnt.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.GrpGps_GetBaseAltAnt(l_pItemData), 0, 3));

				long l_pTargetDraw = NativeLibGmw3dtgp.GrpGps_GetTargetDrawing(l_pItemData);
				m_sStratGr = NativeLibGcd6cden.GcadEng_GetDrawingName(l_pGcadEng, l_pTargetDraw);

				m_ChkAltBase.setVisibility(View.INVISIBLE);
				m_BtnSelAnt.setVisibility(View.INVISIBLE);
			}
			else
			{
				// The default name is the data file name without folder or extension:
				// "/jobs/Survey1.fce" gives "Survey1". A name with no '/' or '.' is kept as it is.
				String l_sNomeFile = NativeLibGmw8flce.GetNomeFileFCE();
				int l_nLastSlash = l_sNomeFile.lastIndexOf('/');
				if (l_nLastSlash != -1)
					l_sNomeFile = l_sNomeFile.substring(l_nLastSlash + 1);
				int l_nLastDot = l_sNomeFile.lastIndexOf('.');
				if (l_nLastDot != -1)
					l_sNomeFile = l_sNomeFile.substring(0, l_nLastDot);

				m_EdtName.setText(l_sNomeFile);

				Time l_tmToday = new Time(Time.getCurrentTimezone());
				l_tmToday.setToNow();
				// "%d/%m/%Y" writes day/month/year, the form that showDatePickerDlg splits on '/'.
				m_EdtDate.setText(l_tmToday.format("%d/%m/%Y"));

				m_ChkAltBase.setVisibility(View.VISIBLE);
				m_BtnSelAnt.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			m_EdtName.setText(savedInstanceState.getString(SAVED_BUNDLE_NAME));
			m_EdtACTStru.setText(savedInstanceState.getString(SAVED_BUNDLE_STRUM));
			m_EdtACTOper.setText(savedInstanceState.getString(SAVED_BUNDLE_OPERATOR));
			m_EdtACTLocal.setText(savedInstanceState.getString(SAVED_BUNDLE_LOCATION));
			m_EdtDate.setText(savedInstanceState.getString(SAVED_BUNDLE_DATE));
			m_EdtAltAnt.setText(savedInstanceState.getString(SAVED_BUNDLE_ALTANT));
			m_sStratGr = savedInstanceState.getString(SAVED_BUNDLE_BASESTRATGRAF);
			// This replaces the list object, so names created before recreation come back into the
			// spinner below.
			m_vsNewStGrNames = savedInstanceState.getStringArrayList(SAVED_BUNDLE_NEWSTRATGR);
		}

		// The engine's array must hold at least one name, because its last element is used as the
		// trailing entry. With engine names [A, B, N] and session names [X], the spinner lists [A,
		// B, X, N].
		String m_arDrawingNames[] = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(l_pGcadEng, 1);

		ArrayList<String> m_ALNames = new ArrayList<String>();
		int i;
		for (i = 0; i < m_arDrawingNames.length - 1; i++)
		{
			m_ALNames.add(m_arDrawingNames[i]);
		}

		for (i = 0; i < m_vsNewStGrNames.size(); i++)
		{
			m_ALNames.add(m_vsNewStGrNames.get(i));
		}

		// Aggiungi alla lista esistente che popolerà lo Spinner
		m_ALNames.add(m_arDrawingNames[m_arDrawingNames.length - 1]);

		m_drawingNamesAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, m_ALNames);
		m_drawingNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_SpnStrGr.setAdapter(m_drawingNamesAdapter);

		// Selects the item whose text equals m_sStratGr. The selection listener is attached only
		// after this.
		for (i = 0; i < m_SpnStrGr.getCount(); i++)
		{
			if (m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
			{
				m_SpnStrGr.setSelection(i);
			}
		}

		m_SpnStrGr.setOnItemSelectedListener(SpnStrGrItemSelListener);

		// With bShowSingol, the listed device types get a height of 0.0. Otherwise, if the stored
		// configuration has a valid base antenna, that antenna is loaded into the user profile and
		// its effective height is shown with an info toast.
		m_pUserProfile = NativeLibGmw8flce.GetUserProf();
		Bundle l_myArgument = getArguments();
		m_bShowSingol = l_myArgument.getBoolean("bShowSingol");
		if (m_bShowSingol)
		{
			// Determina le condizioni dell'antenna:
			int l_nDeviceTypeR = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(m_pUserProfile);

			if ((l_nDeviceTypeR == NativeLibGmw2scom.eExtDeviceType.eDispGprsCel.m_iValue) || (l_nDeviceTypeR == NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm.m_iValue)
					|| (l_nDeviceTypeR == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI.m_iValue) || (l_nDeviceTypeR == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE.m_iValue)
					|| (l_nDeviceTypeR == NativeLibGmw2scom.eExtDeviceType.eDispEgnos.m_iValue))
			{
				// Con questi device non serve chiedere l'altezza antenna base...
				m_EdtAltAnt.setText("0.0");
			}
			else
			{
				// Cerca nella configurazione della ricevente...
				long l_pConfigRic = NativeLibGmw8flce.GetConfigRic();
				if (NativeLibGmw3dtsa.ConfigRic_IsValidAntBase(l_pConfigRic))
				{
					NativeLibGmw3dtsa.ConfigRic_GetAntBase(l_pConfigRic, m_pUserProfile);

					// Riporta il valore:
					m_EdtAltAnt.setText(NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(m_pUserProfile), 0, 3));
					GToast.makeTextInfo(getActivity(), R.string.ToastMsgAntBaseDaIni, Toast.LENGTH_LONG).show();
				}
			}

			// Checking the box runs ChkAltBaseCheckChangeListener when the state changes, which
			// enables the height field and the selection button.
			m_ChkAltBase.setChecked(true);
		}

		// enable/disable
		cloudEnable();

		return l_RetView;
	}

	/**
	 * Two checks: the name must not be empty, and the height is tested against isAboveLimit only
	 * when bShowSingol is set and the box is checked. Each failure shows its own error toast and
	 * returns false.
	 */
	@Override
	public boolean canAdvance()
	{
		boolean l_bRet = false;

		// Controllo riempimento campi obbligatori...
		if (m_EdtName.getText().toString().isEmpty())
		{
			GToast.makeTextErr(getActivity(), R.string.ToastMsgNameGrpErr, Toast.LENGTH_LONG).show();
		}
		else
		{
			double l_dAltAnt = NativeLibMercurio.parseDoubleOrDefault(m_EdtAltAnt.getText().toString());

			// Consentito tramite UserProfile e se e' una selezione i puntamento...
			if (m_bShowSingol && m_ChkAltBase.isChecked() && NativeLibMercurio.isAboveLimit(l_dAltAnt))
			{
				GToast.makeTextErr(getActivity(), R.string.ToastMsgAltAntErr, Toast.LENGTH_LONG).show();
			}
			else
				l_bRet = true;
		}

		return l_bRet;
	}

	/**
	 * The sentinel is created first and deleted last, so the many setters below run while
	 * data-changed events from the GPS source are held back.
	 */
	@Override
	public void saveData()
	{
		// Recupera la libreria GPS...
		long l_pLibGps = NativeLibGmw8flce.GetLibGps();

		// Blocca eventi Event Data Changed...
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent(l_pLibGps));

		Bundle extras = getArguments();
		long l_pItemData = extras.getLong("pItemData");
		// A handle of 0 means a new record, so a group is added here and then filled like an
		// existing one.
		if (l_pItemData == 0)
		{
			l_pItemData = NativeLibGmw3dtgp.LibGps_AddGrp(l_pLibGps, true);
		}

		NativeLibGmw3dtgp.GrpGps_SetNomeGrp(l_pItemData, m_EdtName.getText().toString());

		NativeLibGmw3dtgp.GrpGps_SetData(l_pItemData, m_EdtDate.getText().toString());

		String l_sStrum = m_EdtACTStru.getText().toString();
		String l_sOper = m_EdtACTOper.getText().toString();
		String l_sLocal = m_EdtACTLocal.getText().toString();

		NativeLibGmw3dtgp.GrpGps_SetStrum(l_pItemData, l_sStrum);
		NativeLibGmw3dtgp.GrpGps_SetOper(l_pItemData, l_sOper);
		NativeLibGmw3dtgp.GrpGps_SetLocal(l_pItemData, l_sLocal);

		// Salva i dati nuovi su layer...
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// Riaggiunge sempre il layer 1...
		NativeLibGcd6cden.GcadEng_AddDrawingType(l_pGcadEng, 1, "Entità con nome", "Entità con nome", true, true, true, false, false, true, true);

		// ...aggiunge i disegni col layer...
		int l_nNoDrawingsToAdd = m_vsNewStGrNames.size();
		for (int l_nDrawing = 0; l_nDrawing < l_nNoDrawingsToAdd; l_nDrawing++)
		{
			NativeLibGcd6cden.GcadEng_AddDrawing(l_pGcadEng, 1, m_vsNewStGrNames.get(l_nDrawing), true, false, false);
		}

		// With no selection, the lookup runs on an empty name.
		int l_nSelStrGr = m_SpnStrGr.getSelectedItemPosition();
		String l_sSelStrGr;
		if (l_nSelStrGr != -1)
			l_sSelStrGr = m_SpnStrGr.getSelectedItem().toString();
		else
			l_sSelStrGr = "";

		long l_pTargetDrawing = NativeLibGcd6cden.GcadEng_GetDrawingFromName(l_pGcadEng, 1, l_sSelStrGr);

		NativeLibGmw3dtgp.GrpGps_SetTargetDrawing(l_pItemData, (int) l_pTargetDrawing);

		// Each current value goes back to its suggestion file, the one loaded in onCreateView.
		m_EdtACTLocal.saveLines("Localita.txt", l_sLocal);
		m_EdtACTOper.saveLines("Operatori.txt", l_sOper);
		m_EdtACTStru.saveLines("Strumenti.txt", l_sStrum);

		// Altezza antenna:
		double l_dAltAnt = NativeLibMercurio.parseDoubleOrDefault(m_EdtAltAnt.getText().toString());

		// Es'altezza antenne:
		if (m_bShowSingol)
		{
			// An unchecked box writes 0 to the user profile, but the record below still gets the
			// typed height.
			NativeLibGmw2scom.UserProfile_SetAntennaBaseAntHEff(m_pUserProfile, (m_ChkAltBase.isChecked()) ? l_dAltAnt : 0);
		}

		NativeLibGmw3dtgp.GrpGps_SetBaseAltAnt(l_pItemData, l_dAltAnt);

		// The modified flag is raised before the record is written to temporary storage.
		NativeLibGmw3dtgp.LibGps_SetModifiedFlag(l_pLibGps, true);
		NativeLibGmw3dtgp.LibGps_SaveTmpGrpGps(l_pLibGps, l_pItemData);

		// Sblocca eventi Event Data Changed...
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_NAME, m_EdtName.getText().toString());

		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_STRUM, m_EdtACTStru.getText().toString());
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_OPERATOR, m_EdtACTOper.getText().toString());
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_LOCATION, m_EdtACTLocal.getText().toString());
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_DATE, m_EdtDate.getText().toString());
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_ALTANT, m_EdtAltAnt.getText().toString());

		// The current spinner text is stored as the base name, so after recreation m_sStratGr is
		// the latest selection and not the original one.
		savedInstanceState.putString(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_BASESTRATGRAF, (m_SpnStrGr.getSelectedItemPosition() != -1) ? m_SpnStrGr.getSelectedItem().toString() : "");
		savedInstanceState.putStringArrayList(JFragGrpGpsInfo_PgGrp.SAVED_BUNDLE_NEWSTRATGR, m_vsNewStGrNames);

		super.onSaveInstanceState(savedInstanceState);
	}

	public void showDatePickerDlg()
	{
		// Stored text must hold three '/'-separated numbers, day/month/year, or tokenizing and
		// parsing will throw. An empty field starts the picker at today instead.
		String l_sExistingDate = m_EdtDate.getText().toString();
		if (l_sExistingDate == null || l_sExistingDate.isEmpty())
		{
			// Setta con data corrente
			Calendar l_myCal = Calendar.getInstance();

			if (m_DateDlg == null)
				m_DateDlg = new DatePickerDialog(getActivity(), new PickDate(), l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
			else
				m_DateDlg.updateDate(l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
		}
		else
		{
			StringTokenizer l_sTokenizer = new StringTokenizer(l_sExistingDate, "/");
			String l_sInitDay = l_sTokenizer.nextToken();
			String l_sInitMonth = l_sTokenizer.nextToken();
			String l_sInitYear = l_sTokenizer.nextToken();

			if (m_DateDlg == null)
				m_DateDlg = new DatePickerDialog(getActivity(), new PickDate(), Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
			else
				m_DateDlg.updateDate(Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
		}

		m_DateDlg.show();
	} // showDatePicker

	/**
	 * Writes the picked date back as zero-padded dd/mm/yyyy. Locale.US keeps the digits ASCII so
	 * showDatePickerDlg can parse them later, and monthOfYear + 1 undoes the 0-based month.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			view.updateDate(year, monthOfYear, dayOfMonth);
			String sDate = String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year);
			m_EdtDate.setText(sDate);
			// The dialog is hidden rather than dismissed, so the same instance is shown again by
			// the next showDatePickerDlg.
			m_DateDlg.hide();
		} // onDateSet
	} // PickDate

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result for REQUEST_SELANT refreshes the height. Every result is still passed
		// to super.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == REQUEST_SELANT)
			{
				// Altezza antenna effettiva...
				double l_dEdtAltEffBase = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(m_pUserProfile);
				m_EdtAltAnt.setText(NativeLibMercurio.formatDouble(l_dEdtAltEffBase, 0, 3));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dismisses the reused date dialog so it does not stay on screen after the page closes.
	 */
	@Override
	protected void doOnClose()
	{
		// Chiudi il dialogo del calendario
		if (m_DateDlg != null)
		{
			m_DateDlg.dismiss();
		}

		super.doOnClose();

	} // doOnClose

	/* disabilita i campi se l'elemento cloud non e' modificabile */
	private void cloudEnable()
	{
		// Called at the end of onCreateView, so it overrides any earlier enabling. When the
		// "pCloudItem" argument is not editable, every input is disabled. When it is editable,
		// nothing is changed.
		Bundle extras = getArguments();
		long pCloudItem = extras.getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
		if (!bEnable)
		{
			m_EdtName.setEnabled(bEnable);
			m_EdtACTStru.setEnabled(bEnable);
			m_EdtACTLocal.setEnabled(bEnable);
			m_EdtACTOper.setEnabled(bEnable);
			m_EdtDate.setEnabled(bEnable);
			m_SpnStrGr.setEnabled(bEnable);
			m_EdtAltAnt.setEnabled(bEnable);
			m_ChkAltBase.setEnabled(bEnable);
			m_BtnSelAnt.setEnabled(bEnable);
		}
	}

}
