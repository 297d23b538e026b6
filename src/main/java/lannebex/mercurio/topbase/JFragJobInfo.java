package lannebex.mercurio.topbase;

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
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4dslc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class JFragJobInfo extends JFragmentCommon
{
	protected ArrayAdapter<String> m_StruAdapter;
	protected ArrayAdapter<String> m_LocalAdapter;
	protected ArrayAdapter<String> m_OperAdapter;

	protected ArrayAdapter<String> m_drawingNamesAdapter;
	
	JAutoFromFileEditTextView m_EdtACTStru;
	JAutoFromFileEditTextView m_EdtACTOper;
	JAutoFromFileEditTextView m_EdtACTLocal;
	EditText m_EdtName;
	EditText m_EdtDate;
	TextView m_TxtNSta;
	TextView m_LblNSta;
	Spinner m_SpnStrGr;

	String m_sStratGr;

	private DatePickerDialog m_DateDlg = null;

	protected ArrayList<String> m_vsNewStGrNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// set the label for the dialog title
		// for measure saving we use another dialog, so extra class check is needed
		if (getActivity().getClass() != JDlgJobParams.class)
		{
			String sTitle = getResources().getString(
					R.string.ModifyData_DlgTitle);
			String sSubTitle = getResources().getString(R.string.Job_DlgTitle);
			sTitle += " - " + sSubTitle;
			getActivity().setTitle(sTitle);
		}

		View l_RetView = inflater.inflate(
				R.layout.ltb_fragment_mercurio_job_info, container, false);
		m_EdtName = (EditText) l_RetView.findViewById(R.id.jobinfo_edtNome);

		m_EdtACTStru = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.jobinfo_edtStrum);
		m_EdtACTOper = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.jobinfo_edtOper);
		m_EdtACTLocal = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.jobinfo_edtLocal);

		// the date EditText can be filled only with the DatePickerDialog
		// with click and focus can ask for date
		m_EdtDate = (EditText) l_RetView.findViewById(R.id.jobinfo_edtData);
		// TYPE_NULL keeps the soft keyboard from opening, so the date text changes only through
		// the picker and stays in the dd/mm/yyyy form that showDatePickerDlg parses.
		m_EdtDate.setInputType(InputType.TYPE_NULL);

		m_LblNSta = (TextView) l_RetView.findViewById(R.id.jobinfo_lblNSta);
		m_TxtNSta = (TextView) l_RetView.findViewById(R.id.jobinfo_txtNSta);

		m_SpnStrGr = (Spinner) l_RetView.findViewById(R.id.jobinfo_cmbStraGraf);

		// -------------------//
		// fill autofromfile //
		// -----------------//

		m_StruAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), 
				android.R.layout.simple_dropdown_item_1line, m_EdtACTStru.loadLines("Strumenti.txt"));
		m_EdtACTStru.setAdapter(m_StruAdapter);
		
		m_LocalAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),
				android.R.layout.simple_dropdown_item_1line, m_EdtACTLocal.loadLines("Localita.txt"));
		m_EdtACTLocal.setAdapter(m_LocalAdapter);
		
		m_OperAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), 
				android.R.layout.simple_dropdown_item_1line, m_EdtACTOper.loadLines("Operatori.txt"));
		m_EdtACTOper.setAdapter(m_OperAdapter);
		
		// create listeners to open the suggestions drop down
		// all three EditText touch listeners are the same
		m_EdtACTStru.setOnTouchListener(EdtACTTouchListener);
		m_EdtACTOper.setOnTouchListener(EdtACTTouchListener);
		m_EdtACTLocal.setOnTouchListener(EdtACTTouchListener);

		// suggestions come with 1 character
		m_EdtACTStru.setThreshold(1);
		m_EdtACTOper.setThreshold(1);
		m_EdtACTLocal.setThreshold(1);

		// the date EditText need to open a date picker
		m_EdtDate.setOnTouchListener(EdtDateTouchListener);
		m_EdtDate.setOnFocusChangeListener(EdtDateFocusChangeListener);

		// -----------------------------------//
		// setup the drawing type combo box //
		// ---------------------------------//
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// A pItemData of 0 means a new job is being created. Any other value is the native handle
		// of the job being edited.
		long l_pItemData = getArguments().getLong("pItemData");
		if (savedInstanceState == null)
		{
			long l_pTargetDraw;
			if (l_pItemData != 0)
			{
				m_EdtName.setText(NativeLibGmw3dtlc.Job_GetNome(l_pItemData));
				m_EdtACTStru.setText(NativeLibGmw3dtlc.Job_GetStrum(l_pItemData));
				m_EdtACTOper.setText(NativeLibGmw3dtlc.Job_GetOper(l_pItemData));
				m_EdtACTLocal.setText(NativeLibGmw3dtlc.Job_GetLocalita(l_pItemData));
				long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
				m_TxtNSta.setText(String.valueOf(NativeLibGmw3dtlc
						.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pItemData)));
				m_EdtDate.setText(NativeLibGmw3dtlc.Job_GetData(l_pItemData));
				l_pTargetDraw = NativeLibGmw3dtlc
						.Job_GetTargetDrawing(l_pItemData);
			} else
			{
				BaseApplication l_MercApp = (BaseApplication) (getActivity()
						.getApplication());
				m_EdtName.setText(l_MercApp.getProjectName());

				Time l_tmToday = new Time(Time.getCurrentTimezone());
				l_tmToday.setToNow();
				// This must match the dd/mm/yyyy layout that PickDate writes and showDatePickerDlg
				// splits on '/'.
				m_EdtDate.setText(l_tmToday.format("%d/%m/%Y"));

				// new jobs use the default target drawing of the type
				l_pTargetDraw = NativeLibGcd6cden
						.GcadEng_GetTargetDrawingForType(l_pGcadEng, 1);
			}
			m_sStratGr = NativeLibGcd6cden.GcadEng_GetDrawingName(l_pGcadEng,
					l_pTargetDraw);
		} else
		{
			// retrieve from savedInstanceState.
			m_EdtName.setText(savedInstanceState.getString(SAVED_BUNDLE_JOBNAME));
			m_EdtACTStru.setText(savedInstanceState.getString(SAVED_BUNDLE_INSTRUM));
			m_EdtACTOper.setText(savedInstanceState.getString(SAVED_BUNDLE_OPERATOR));
			m_EdtACTLocal.setText(savedInstanceState.getString(SAVED_BUNDLE_LOCATION));
			m_EdtDate.setText(savedInstanceState.getString(SAVED_BUNDLE_DATE));
			m_TxtNSta.setText(savedInstanceState.getString(SAVED_BUNDLE_NSTA));
			m_sStratGr = savedInstanceState.getString(SAVED_BUNDLE_STRATGRAF);
			// Pending drawing names exist only in this list until saveData, so they must survive
			// recreation along with the selected name.
			m_vsNewStGrNames = savedInstanceState
					.getStringArrayList(SAVED_BUNDLE_NEWSTRATGR);

		}

		// now retrieve all drawings names for the type
		String[] m_arDrawingNames = NativeLibGcd6cden
				.GcadEng_GetAllDrawingsNamesForType(l_pGcadEng, 1);
		ArrayList<String> m_ALNames = new ArrayList<String>();
		// insert the names, inside those there could
		// be default names or names selected by user.
		// Existing drawings first
		int i;
		// The last engine name is the empty "new project" item. It is held back so pending names
		// go before it and it stays at the last spinner position, which onItemSelected treats as
		// "ask for a new name".
		for (i = 0; i < m_arDrawingNames.length - 1; i++)
		{ // last item is another empty project
			m_ALNames.add(m_arDrawingNames[i]);
		}
		// new drawings, not yet available
		for (i = 0; i < m_vsNewStGrNames.size(); i++)
		{
			m_ALNames.add(m_vsNewStGrNames.get(i));
		}
		// add the empty item for new project
		m_ALNames.add(m_arDrawingNames[m_arDrawingNames.length - 1]);

		m_drawingNamesAdapter = new ArrayAdapter<String>(getActivity()
				.getBaseContext(),
				android.R.layout.simple_spinner_item, m_ALNames);
		m_drawingNamesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_SpnStrGr.setAdapter(m_drawingNamesAdapter);
		// The name is matched rather than the position, because pending names shift positions.
		// With duplicates the last match wins. With no match the spinner keeps its default
		// selection.
		for (i = 0; i < m_SpnStrGr.getCount(); i++)
		{
			if (m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
				m_SpnStrGr.setSelection(i);
		}
		m_SpnStrGr.setOnItemSelectedListener(SpnStrGrItemSelListener);
		
		cloudEnable();
		return l_RetView;
	}

	@Override
	public boolean canAdvance()
	{
		boolean bReturnVal = true;
		// a new job needs a name
		long l_pItemData = getArguments().getLong("pItemData");

		String l_sNome = m_EdtName.getText().toString();
		// Only a new job requires a name. An existing job may be saved with an empty name.
		if ((l_sNome.isEmpty()) && (l_pItemData == 0))
		{
			GToast.makeTextErr(getActivity().getBaseContext(),
					R.string.ToastMsgNoJobName, Toast.LENGTH_LONG).show();
			bReturnVal = false;
		}

		return bReturnVal;
	}

	@Override
	public void saveData()
	{
		// Create the drawing type for named entities
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// Type 1 is registered here, before any drawing of type 1 is added below. Every engine
		// call in this class uses type 1.
		NativeLibGcd6cden.GcadEng_AddDrawingType(
				l_pGcadEng, 
				1, 
				"Entità con nome", 
				"Entità con nome", 
				true, 
				true, 
				true, 
				false, false, true, true);

		// initialize the drawings names from stored string VS
		int l_nNoDrawingsToAdd = m_vsNewStGrNames.size();
		// Names created in the spinner dialog reach the engine only here. Before saving they live
		// only in m_vsNewStGrNames and the adapter.
		for (int l_nDrawing = 0; l_nDrawing < l_nNoDrawingsToAdd; l_nDrawing++)
		{
			NativeLibGcd6cden.GcadEng_AddDrawing(
					l_pGcadEng, 1, 
					m_vsNewStGrNames.get(l_nDrawing),
					true, 
					false, 
					false);
		}
		
		// retrieve the info from controls
		// careful, original item could not exist
		String l_sNome = m_EdtName.getText().toString();
		String l_sStrum = m_EdtACTStru.getText().toString();
		String l_sOper = m_EdtACTOper.getText().toString();
		String l_sLocal = m_EdtACTLocal.getText().toString();
		String l_sDate = m_EdtDate.getText().toString();
		// Suggestions are written before the job is created, so they persist even if LibCmp_AddJob
		// fails below.
		m_EdtACTLocal.saveLines("Localita.txt", l_sLocal);
		m_EdtACTOper.saveLines("Operatori.txt", l_sOper);
		m_EdtACTStru.saveLines("Strumenti.txt", l_sStrum);

		int l_nSelStrGr = m_SpnStrGr.getSelectedItemPosition();
		String l_sSelStrGr = "";
		// A position of -1 means nothing is selected. The target drawing is then looked up by the
		// empty name.
		if (l_nSelStrGr != -1) // not selected yet
		{
			l_sSelStrGr = m_SpnStrGr.getSelectedItem().toString();
		}

		// retrieve library object, needed to add new job
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		long l_pDisLibCmp = NativeLibGmw8flce.GetDisLibCmp();

		// add the new job to library objects or
		// retrieve the existing job
		long l_pItemData = getArguments().getLong("pItemData");
		if (l_pItemData == 0)
		{
			// add the new job to library objects
			long l_pNewJob = NativeLibGmw3dtlc.LibCmp_AddJob(l_pLibCmp, false);
			// A return of 0 means no further job could be added. Nothing is written to any job,
			// but the drawing type and drawings added above remain in the engine.
			if (l_pNewJob == 0)
			{
				GToast.makeTextErr(getActivity().getBaseContext(),
						R.string.ToastMsgNoMoreJobs, Toast.LENGTH_LONG).show();
				return;
			}
			l_pItemData = l_pNewJob;
		}

		NativeLibGmw3dtlc.Job_SetNome(l_pItemData, l_sNome);
		NativeLibGmw3dtlc.Job_SetStrum(l_pItemData, l_sStrum);
		NativeLibGmw3dtlc.Job_SetOper(l_pItemData, l_sOper);
		NativeLibGmw3dtlc.Job_SetLocalita(l_pItemData, l_sLocal);
		NativeLibGmw3dtlc.Job_SetData(l_pItemData, l_sDate);

		// clear all library components in the display library
		NativeLibGmw4dslc.DisLibCmp_DelAllLibCmp(l_pDisLibCmp);

		long l_pTargetDrawing = NativeLibGcd6cden.GcadEng_GetDrawingFromName(
				l_pGcadEng, 
				1, 
				l_sSelStrGr);
		// Job_SetTargetDrawing takes an int, so the handle is narrowed here.
		NativeLibGmw3dtlc.Job_SetTargetDrawing(l_pItemData,
				(int) l_pTargetDrawing);

		// move our objects inside the CAD engine
		NativeLibGmw4dslc.DisLibCmp_AddAllLibCmp(l_pDisLibCmp);

		// The library is flagged as modified before the temporary job file is written.
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
		NativeLibGmw3dtlc.LibCmp_SaveTmpJobLcm(l_pLibCmp, l_pItemData);
	}

	// saveInstanceState
	static final String SAVED_BUNDLE_JOBNAME = "sJobName";
	static final String SAVED_BUNDLE_DATE = "sDate";
	static final String SAVED_BUNDLE_OPERATOR = "sOperator";
	static final String SAVED_BUNDLE_LOCATION = "sLocation";
	static final String SAVED_BUNDLE_INSTRUM = "sInstrum";
	static final String SAVED_BUNDLE_NSTA = "sNumSta";
	static final String SAVED_BUNDLE_STRATGRAF = "sStratGraf";
	static final String SAVED_BUNDLE_NEWSTRATGR = "vsNewStratGraf";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(SAVED_BUNDLE_JOBNAME, m_EdtName.getText()
				.toString());
		savedInstanceState.putString(SAVED_BUNDLE_DATE, m_EdtDate.getText()
				.toString());
		savedInstanceState.putString(SAVED_BUNDLE_OPERATOR, m_EdtACTOper
				.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_LOCATION, m_EdtACTLocal
				.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_INSTRUM, m_EdtACTStru
				.getText().toString());
		// The station count is saved as display text and restored verbatim, without being
		// recounted.
		savedInstanceState.putString(SAVED_BUNDLE_NSTA, m_TxtNSta.getText()
				.toString()); // it is just label

		String sSelItem = "";
		if (m_SpnStrGr.getSelectedItemPosition() != -1)
		{
			sSelItem = m_SpnStrGr.getSelectedItem().toString();
		}
		// The selected name is stored, not its index, because indices move when pending names are
		// inserted before the empty item.
		savedInstanceState.putString(SAVED_BUNDLE_STRATGRAF, sSelItem);
		savedInstanceState.putStringArrayList(SAVED_BUNDLE_NEWSTRATGR,
				m_vsNewStGrNames);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Shows the date picker.
	 */
	public void showDatePickerDlg()
	{
		// The text must hold three '/'-separated numeric fields. Anything else makes nextToken or
		// parseInt throw.
		String l_sExistingDate = m_EdtDate.getText().toString();
		if ((l_sExistingDate != null) && (!l_sExistingDate.isEmpty()))
		{
			String l_sInitDay;
			String l_sInitMonth;
			String l_sInitYear;
			// split the fields of the original date stored
			// dd/mm/yyyy
			StringTokenizer l_sTokenizer = new StringTokenizer(
					l_sExistingDate, "/");
			l_sInitDay = l_sTokenizer.nextToken();
			l_sInitMonth = l_sTokenizer.nextToken();
			l_sInitYear = l_sTokenizer.nextToken();

			// One dialog instance is created and then reused with updateDate. The touch listener
			// fires on every touch event, and focus can fire as well, so repeated calls reshow the
			// same dialog instead of stacking new ones.
			if (m_DateDlg == null)
			{
				// the initial month starts to 0
				m_DateDlg = new DatePickerDialog(
						getActivity(),
						new PickDate(),
						Integer.parseInt(l_sInitYear),
						Integer.parseInt(l_sInitMonth) - 1,
						Integer.parseInt(l_sInitDay));
			} else
			{
				m_DateDlg.updateDate(Integer.parseInt(l_sInitYear),
						Integer.parseInt(l_sInitMonth) - 1,
						Integer.parseInt(l_sInitDay));
			}
		} else
		{
			// Get the reference to show the current date in the
			// picker.
			Calendar l_myCal = Calendar.getInstance();

			// first creation of the dialog?
			if (m_DateDlg == null)
			{
				m_DateDlg = new DatePickerDialog(
						getActivity(),
						new PickDate(), l_myCal.get(Calendar.YEAR),
						l_myCal.get(Calendar.MONTH),
						l_myCal.get(Calendar.DAY_OF_MONTH));
			} else
			{
				m_DateDlg.updateDate(l_myCal.get(Calendar.YEAR),
						l_myCal.get(Calendar.MONTH),
						l_myCal.get(Calendar.DAY_OF_MONTH));

			}
		}
		m_DateDlg.show();
	}

	/**
	 * Private class that writes the picked date of the job into the box.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			view.updateDate(year, monthOfYear, dayOfMonth);
			// The month goes back to 1-based. For example, dayOfMonth 5 and monthOfYear 0 give
			// "05/01/" followed by the four-digit year.
			String sDate = String.format(Locale.US, "%02d/%02d/%04d",
					dayOfMonth, monthOfYear + 1, year);
			m_EdtDate.setText(sDate);
			// Hide the dialog and show the picked date in the box.
			m_DateDlg.hide();
		}
	}

	/**
	 * Listener of the new stratigraphic drawing name insertion. Dialog
	 * acquires the drawing name.
	 */
	AdapterView.OnItemSelectedListener SpnStrGrItemSelListener = new AdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id)
		{
			// if an empty project is selected a new name
			// must be set.
			if (pos == m_SpnStrGr.getCount() - 1)
			{
				// catch the activity that contains the parent view
				Activity l_Host = (Activity) parent.getContext();

				// dialog to insert the name
				AlertDialog.Builder l_DlgNewSGName = new AlertDialog.Builder(
						// only the activity can have dialogs as sub
						// elements, that's why I use the host.
						l_Host);
				l_DlgNewSGName.setTitle(R.string.JobInfo_NewStrGrDlgTitle);
				l_DlgNewSGName.setView(parent);
				l_DlgNewSGName.setMessage(R.string.JobInfo_NewStrGrDlgLabel);

				LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				LinearLayout.LayoutParams lWidgetParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

				final LinearLayout llayout = new LinearLayout(l_Host);
				llayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.setLayoutParams(lContainerParams);

				final LinearLayout wlayout = new LinearLayout(l_Host);
				wlayout.setOrientation(LinearLayout.VERTICAL);
				wlayout.setLayoutParams(lContainerParams);

				llayout.addView(wlayout);
				final GEditText lNewNameInput = new GEditText(l_Host);
				lNewNameInput.setLayoutParams(lWidgetParams);

				wlayout.addView(lNewNameInput);

				l_DlgNewSGName.setView(llayout);

				// show a suggested drawing name
				String[] l_arNames = new String[m_vsNewStGrNames.size()];
				for (int i = 0; i < m_vsNewStGrNames.size(); i++)
				{
					l_arNames[i] = m_vsNewStGrNames.get(i);
				}
				String l_sSuitableName = NativeLibGcd6cden
						.GcadEng_GetNewSuitableDrawingName(
								NativeLibGmw8flce.GetCadEng(), l_arNames, 1);
				lNewNameInput.setText(l_sSuitableName);

				// Okay button clicked
				l_DlgNewSGName.setPositiveButton(R.string.GenBtnOkay,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// check drawing name
								String[] l_arNames = new String[m_vsNewStGrNames
										.size()];
								for (int i = 0; i < m_vsNewStGrNames.size(); i++)
								{
									l_arNames[i] = m_vsNewStGrNames.get(i);
								}
								String l_sNewStGrName = lNewNameInput.getText()
										.toString();
								long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
								// The name is checked against both the engine drawings and the
								// pending names. A rejected name is not stored, and the spinner
								// goes back to m_sStratGr.
								if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(
										l_pGcadEng, l_arNames, 1, l_sNewStGrName))
								{
									// store the new name
									m_vsNewStGrNames.add(l_sNewStGrName);

									// add to the adapter
									m_drawingNamesAdapter.insert(
											l_sNewStGrName,
											m_drawingNamesAdapter.getCount() - 1);
									m_drawingNamesAdapter
											.notifyDataSetChanged();

									// reset the combo box
									m_SpnStrGr
											.setAdapter(m_drawingNamesAdapter);

									// set the new name selected
									for (int i = 0; i < m_SpnStrGr.getCount(); i++)
									{
										if (m_SpnStrGr.getItemAtPosition(i)
												.toString()
												.equals(l_sNewStGrName))
											m_SpnStrGr.setSelection(i);
									}
								} else
								{
									GToast.makeTextErr(
											getActivity().getBaseContext(),
											R.string.ToastMsgDrawingExist,
											Toast.LENGTH_LONG).show();
									for (int i = 0; i < m_SpnStrGr.getCount(); i++)
									{
										if (m_SpnStrGr.getItemAtPosition(i)
												.toString().equals(m_sStratGr))
											m_SpnStrGr.setSelection(i);
									}
								}
								dialog.dismiss();
							}
						});
				l_DlgNewSGName.setNegativeButton(R.string.GenBtnCancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// if I don't reset the spinner, user
								// can erroneously insert a right name
								// but without pressing ok.
								for (int i = 0; i < m_SpnStrGr.getCount(); i++)
								{
									if (m_SpnStrGr.getItemAtPosition(i)
											.toString().equals(m_sStratGr))
										m_SpnStrGr.setSelection(i);
								}
								dialog.cancel();
							}
						});
				l_DlgNewSGName.show();
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
			// show nothing
		}
	};
	
	//-------------------------//
	//  autofromfileedittext  //
	//-----------------------//
	// Listener to open automatically the suggestions on click
	View.OnTouchListener EdtACTTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			AutoCompleteTextView lWdgt = (AutoCompleteTextView) v;
			lWdgt.showDropDown();
			// Returning false lets the view still handle the touch for focus and the caret.
			return false;
		}
	};

	// Listener to open the date picker 
	View.OnTouchListener EdtDateTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			showDatePickerDlg();
			return false;
		}
	};
	View.OnFocusChangeListener EdtDateFocusChangeListener = new View.OnFocusChangeListener()
	{

		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus)
				showDatePickerDlg();
		}
		
	};

	@Override
	protected void doOnClose()
	{
		if (m_DateDlg != null)
		{
			m_DateDlg.dismiss();
		}

		super.doOnClose();
	}

	private void cloudEnable()
	{
		long pCloudItem = getArguments().getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
		// Fields are only ever disabled here, never re-enabled. This leaves the layout's default
		// state when the cloud item is editable.
		if(!bEnable)
		{
			m_EdtName.setEnabled(bEnable);

			m_EdtACTStru.setEnabled(bEnable);
			m_EdtACTLocal.setEnabled(bEnable);
			m_EdtACTOper.setEnabled(bEnable);

			m_EdtDate.setEnabled(bEnable);

			m_LblNSta.setEnabled(bEnable);
			m_TxtNSta.setEnabled(bEnable);

			m_SpnStrGr.setEnabled(bEnable);
		}
	}
}
