/*
 * Edits the fields of a job: name, instrument, operator, location, date, station count and a
 * target drawing chosen from a spinner. onCreateView fills the widgets from the native job handle
 * passed as "pItemData", from defaults when that handle is 0, or from the saved Bundle when the
 * fragment is recreated. onSelectionChanged writes the values back and creates the job first if
 * needed. Drawing names typed through the spinner's last entry are kept in newStratGrafs and only
 * registered with the CAD engine in onSelectionChanged. The date field takes no typing and is set
 * through a DatePickerDialog that is built once and reused.
 */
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class JobInfoFragment extends AbstractSoftInputFragment
{
	/**
	 * Suggestion adapters for the three autocomplete fields. onCreateView fills each one from
	 * lines loaded from its own text file.
	 */
	protected ArrayAdapter<String> instrumentAdapter;
	protected ArrayAdapter<String> locationAdapter;
	protected ArrayAdapter<String> operatorAdapter;
	protected ArrayAdapter<String> stratGrafAdapter;
	/**
	 * Holds drawing names added in the dialog but not yet known to the CAD engine. They are listed
	 * in the spinner before its last entry, saved in the Bundle under "vsNewStratGraf", and passed
	 * to GcadEng_AddDrawing in onSelectionChanged.
	 */
	protected ArrayList<String> newStratGrafs;
    /**
     * Built on the first showDatePicker call and reused afterwards through updateDate. It is
     * dismissed in onFinishing.
     */
    private DatePickerDialog datePicker = null;

    GEditTxt nameEdit7;
	JAutoFromFileEditTextView instrumentEdit;
	JAutoFromFileEditTextView locationEdit;
	JAutoFromFileEditTextView operatorEdit;
	GEditTxt dateEdit;
	GStaticInt stationValue;
	TextView stationLabel;
	Spinner stratGrafSpinner;

	/**
	 * The drawing name the spinner returns to when the new-name dialog is cancelled or its name is
	 * refused.
	 */
	String savedStratGraf;
    private class DateSetListener implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            view.updateDate(year,monthOfYear, dayOfMonth);
            // Pads day and month to two digits and adds 1 to the zero-based month, so day 5 with
            // monthOfYear 2 starts the text with "05/03/". This is the same day/month/year layout
            // that showDatePicker parses back.
            String iDataMsgStr = String.format(Locale.US,"%02d/%02d/%04d", dayOfMonth,monthOfYear+1,year);
            dateEdit.setText(iDataMsgStr);
            // hide rather than dismiss keeps the dialog object so the next showDatePicker call can
            // reuse it.
            datePicker.hide();
        }
    }

    public JobInfoFragment()
	{
		newStratGrafs=new ArrayList<String>();
	}
	
	/**
	 * Reacts only to the last spinner entry, which opens a dialog asking for a new drawing name.
	 * Any other selection does nothing here; it is read from the spinner later, in
	 * onSelectionChanged and onSaveInstanceState.
	 */
	AdapterView.OnItemSelectedListener stratGrafListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The last entry asks for the name of a new drawing
			if (position == stratGrafSpinner.getCount()-1)
			{
				Activity mContext = (Activity) parent.getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.JobInfo_NewStrGrDlgTitle);
				builder.setView(parent);
				builder.setMessage(R.string.JobInfo_NewStrGrDlgLabel);

		        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f );
			    LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f );
				LinearLayout container = new LinearLayout( mContext );
				container.setOrientation( LinearLayout.HORIZONTAL );
			    container.setLayoutParams( startParams );
			    LinearLayout subcontainer = new LinearLayout( mContext );
			    subcontainer.setOrientation( LinearLayout.VERTICAL );
				subcontainer.setLayoutParams( startParams );
				container.addView( subcontainer );
				final GEditText editText = new GEditText( mContext );
				editText.setLayoutParams( fillParams );
				subcontainer.addView( editText );

		        builder.setView( container );
				
				// The pending names are copied into an array and passed, with drawing type 1, when
				// asking the engine for the default name shown in the edit box.
				String[] tmpArOldStrGraf=new String[newStratGrafs.size()];
				for(int tmpI=0;tmpI<newStratGrafs.size();tmpI++){tmpArOldStrGraf[tmpI]=newStratGrafs.get(tmpI);}
		        long prCadEng=NativeLibGmw8flce.GetCadEng();
		        String tmpName=NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(prCadEng, tmpArOldStrGraf,1);
		        editText.setText(tmpName);
		        
				builder.setPositiveButton(R.string.GenBtnOkay,
										  new DialogInterface.OnClickListener()
										  {
											  @Override
											  public void onClick( DialogInterface dialog, int button )
											  {
												String[] tmpArAllStrGraf=new String[newStratGrafs.size()];
												for(int tmpI=0;tmpI<newStratGrafs.size();tmpI++){tmpArAllStrGraf[tmpI]=newStratGrafs.get(tmpI);}
												String tmpDrawingName=editText.getText().toString();
												// The engine decides whether the typed name can be
												// added, given the pending names. If it can, the
												// name joins newStratGrafs and is inserted at
												// getCount()-1, just before the trigger entry, so
												// entries A, B, New plus the name C become A, B, C,
												// New.
												if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(
														NativeLibGmw8flce.GetCadEng(),
														tmpArAllStrGraf,
														1,
														tmpDrawingName)==true )
												{
													newStratGrafs.add(tmpDrawingName);
													stratGrafAdapter.insert( tmpDrawingName, stratGrafAdapter.getCount()-1 );
													stratGrafAdapter.notifyDataSetChanged();
													// After the adapter is reset, the new name is found
													// by its text and selected. If the same text appears
													// more than once, the last match is selected.
													stratGrafSpinner.setAdapter( stratGrafAdapter );
													for(int tmpI=0;tmpI<stratGrafSpinner.getCount();tmpI++)
													{
													   String currentSpinnerItem=stratGrafSpinner.getItemAtPosition(tmpI).toString();
													   if(currentSpinnerItem.equals(tmpDrawingName))
													   {
														   stratGrafSpinner.setSelection(tmpI);
													   }
													}
												}
												else
												{
													// When a name is refused, the error toast is shown
													// and the spinner goes back to savedStratGraf, so
													// the trigger entry does not stay selected.
													CustomToast.makeErrorToast(getActivity().getBaseContext(),R.string.ToastMsgDrawingExist,Toast.LENGTH_LONG).show();
													for(int tmpI=0;tmpI<stratGrafSpinner.getCount();tmpI++)
														if(stratGrafSpinner.getItemAtPosition(tmpI).toString().equals(savedStratGraf)){stratGrafSpinner.setSelection(tmpI);}
												}
												dialog.dismiss();
											  }
										  }
								);
				builder.setNegativeButton(R.string.GenBtnCancel,
										  new DialogInterface.OnClickListener()
										  {
											  @Override
											  public void onClick( DialogInterface dialog, int button )
											  {
												// Cancelling also moves the selection back to
												// savedStratGraf, so the trigger entry is not left
												// selected.
												for(int tmpI=0;
														tmpI<stratGrafSpinner.getCount();
														tmpI++){String currentSpinnerItem=stratGrafSpinner.getItemAtPosition(tmpI).toString();
													   if(currentSpinnerItem.equals(savedStratGraf)){stratGrafSpinner.setSelection(tmpI);}
													   }
												dialog.cancel();
											  }
										  }
								);

				builder.show();
			}
		}

		@Override
		public void onNothingSelected( AdapterView<?> parent )
		{
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

        // The window title is changed only when the host activity is not JDlgJobParams.
        if(getActivity().getClass()!=JDlgJobParams.class)
        {
            String tmpTitle=getResources().getString(R.string.ModifyData_DlgTitle)+" - "+
                            getResources().getString(R.string.Job_DlgTitle);
            getActivity().setTitle(tmpTitle);
        }

		View fragvw = inflater.inflate(R.layout.ltb_fragment_mercurio_job_info, container, false);

		nameEdit7 = (GEditTxt)fragvw.findViewById(R.id.jobinfo_edtNome);
		instrumentEdit = (JAutoFromFileEditTextView)fragvw.findViewById(R.id.jobinfo_edtStrum);
		operatorEdit = (JAutoFromFileEditTextView)fragvw.findViewById(R.id.jobinfo_edtOper);
		locationEdit = (JAutoFromFileEditTextView)fragvw.findViewById(R.id.jobinfo_edtLocal);
		dateEdit = (GEditTxt)fragvw.findViewById(R.id.jobinfo_edtData);

		stationLabel = (TextView)fragvw.findViewById(R.id.jobinfo_lblNSta);
		stationValue = (GStaticInt)fragvw.findViewById(R.id.jobinfo_txtNSta);
		stratGrafSpinner = (Spinner)fragvw.findViewById(R.id.jobinfo_cmbStraGraf);

        // Each autocomplete field loads its suggestions from a separate file. onSelectionChanged
        // stores the entered value back through saveLines under the same file name, so the names
        // here and there must match.
        instrumentAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_dropdown_item_1line, instrumentEdit.loadLines("Strumenti.txt"));
		instrumentEdit.setAdapter(instrumentAdapter);
		
		locationAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_dropdown_item_1line, locationEdit.loadLines("Localita.txt"));
		locationEdit.setAdapter(locationAdapter);

        operatorAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_dropdown_item_1line, operatorEdit.loadLines("Operatori.txt"));
		operatorEdit.setAdapter(operatorAdapter);
		
		// A threshold of 1 shows suggestions after the first typed character.
		instrumentEdit.setThreshold(1);
		operatorEdit.setThreshold(1);
		locationEdit.setThreshold(1);

        // Ghost input control
        dateEdit.setInputType(InputType.TYPE_NULL);

        // Because the input type is TYPE_NULL, no soft keyboard edits the text, so these touch and
        // focus listeners are the only way to change the date.
        dateEdit.setOnTouchListener(dateTouchListener);
        dateEdit.setOnFocusChangeListener(dateFocusListener);

		long prCadEng=NativeLibGmw8flce.GetCadEng();
		// A handle of 0 means a new job. In that case the fields get defaults here, canGoBack
		// requires a name, and onSelectionChanged creates the job.
		long hJob = getArguments().getLong("pItemData");

		// The native job is read only on a fresh start. On recreation the Bundle values written by
		// onSaveInstanceState are used instead, so edits not yet stored are kept.
		if (savedInstanceState==null)
		{
			long hTargetDrawing;
			if (hJob!=0L)
			{
				nameEdit7.setText( NativeLibGmw3dtlc.Job_GetNome(hJob) );
				instrumentEdit.setText( NativeLibGmw3dtlc.Job_GetStrum(hJob) );
				operatorEdit.setText( NativeLibGmw3dtlc.Job_GetOper(hJob) );
				locationEdit.setText( NativeLibGmw3dtlc.Job_GetLocalita(hJob) );
				long hLibCmp=NativeLibGmw8flce.GetLibCmp();
				stationValue.setValue( NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp,hJob) );
				dateEdit.setText( NativeLibGmw3dtlc.Job_GetData(hJob) );
				hTargetDrawing=NativeLibGmw3dtlc.Job_GetTargetDrawing(hJob);
			}
			else
			{
	            // A new job takes the project name as its name and today's date formatted as
	            // day/month/year, the layout that showDatePicker expects.
	            String iSessionID=((BaseApplication)getActivity().getApplication()).getProjectName();
	            nameEdit7.setText(iSessionID);

	            Time today = new Time(Time.getCurrentTimezone());
	            today.setToNow();
	            String tmpDateString = today.format("%d/%m/%Y");
	            dateEdit.setText(tmpDateString);
				hTargetDrawing=NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(prCadEng,1);
			}
			// The target drawing handle is turned into its name, which is then matched against the
			// spinner entries by text.
			savedStratGraf=NativeLibGcd6cden.GcadEng_GetDrawingName(prCadEng, hTargetDrawing);
		}
		else
		{
			nameEdit7.setText(savedInstanceState.getString("sJobName"));
	        instrumentEdit.setText(savedInstanceState.getString("sInstrum"));
	        operatorEdit.setText(savedInstanceState.getString("sOperator"));
	        locationEdit.setText(savedInstanceState.getString("sLocation"));
	        dateEdit.setText(savedInstanceState.getString("sDate"));
	        stationValue.setText(savedInstanceState.getString("sNumSta"));
			savedStratGraf=savedInstanceState.getString("sStratGraf");
			newStratGrafs=savedInstanceState.getStringArrayList("vsNewStratGraf");
		}

		// The spinner list is built from the engine's names for drawing type 1 except the last,
		// then the pending names, then the engine's last name. This keeps the last engine entry at
		// the bottom, where stratGrafListener treats it as the request for a new name.
		String[] tmpArCadEngStrGraf = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType( prCadEng, 1 );
		ArrayList<String> tmpStrGrafs=new ArrayList<String>();
		for(int tmpstrgrf=0;tmpstrgrf<tmpArCadEngStrGraf.length-1;tmpstrgrf++){tmpStrGrafs.add(tmpArCadEngStrGraf[tmpstrgrf]);}
		for(int tmpStrGrafAlt=0;tmpStrGrafAlt<newStratGrafs.size();tmpStrGrafAlt++){tmpStrGrafs.add(newStratGrafs.get(tmpStrGrafAlt));}
		tmpStrGrafs.add(tmpArCadEngStrGraf[tmpArCadEngStrGraf.length-1]);
		stratGrafAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_spinner_item, tmpStrGrafs);
		stratGrafAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stratGrafSpinner.setAdapter(stratGrafAdapter);
		// Selects the entry equal to savedStratGraf. If nothing matches, the spinner keeps its
		// default selection.
		for(int tmpI=0; tmpI<stratGrafSpinner.getCount(); tmpI++)
		{
		   String currentSpinnerItem = stratGrafSpinner.getItemAtPosition(tmpI).toString();
		   if(currentSpinnerItem.equals(savedStratGraf))
		   {
			   stratGrafSpinner.setSelection(tmpI);
		   }
		}
		stratGrafSpinner.setOnItemSelectedListener( stratGrafListener );

		applyEditable();

		return fragvw;
	}
	
	/**
	 * Blocks leaving, with an error toast, only for a new job whose name is still empty. An
	 * existing job may be left with an empty name.
	 */
	@Override
	public boolean canGoBack()
	{
		long hJob = getArguments().getLong("pItemData");
		if(nameEdit7.getText().toString().isEmpty() &&
		   hJob==0L)
		{
			CustomToast.makeErrorToast(getActivity().getBaseContext(),R.string.ToastMsgNoJobName,Toast.LENGTH_LONG).show();return false;
		}
		return true;
	}

    /**
     * Registers drawing type 1 and each pending drawing with the engine, stores the autocomplete
     * values back to their files, then writes every field into the job. The pending names are
     * added before GcadEng_GetDrawingFromName resolves the selected name, so a newly typed drawing
     * can be chosen as the target.
     */
    @Override
    public void onSelectionChanged()
	{
		long prCadEng=NativeLibGmw8flce.GetCadEng();
				
		NativeLibGcd6cden.GcadEng_AddDrawingType(prCadEng,
												 1,
												 "Entità con nome",
												 "Entità con nome",
												 true,
												 true,
												 true,
												 false,
												 false,
												 true,
												 true );

		int numNewStraGrafs=newStratGrafs.size();
		for(int tmp=0;tmp<numNewStraGrafs;tmp++)
		{
			NativeLibGcd6cden.GcadEng_AddDrawing(prCadEng,
												 1,
												 newStratGrafs.get(tmp),
												 true,
												 false,
												 false );
		}
		
		String jJName = nameEdit7.getText().toString();
        String jJInstrum = instrumentEdit.getText().toString();
        String jJOper = operatorEdit.getText().toString();
        String jJLocalita = locationEdit.getText().toString();
        String jJData = dateEdit.getText().toString();

        locationEdit.saveLines( "Localita.txt", jJLocalita );
        operatorEdit.saveLines( "Operatori.txt", jJOper );
        instrumentEdit.saveLines( "Strumenti.txt", jJInstrum );
		
		String jJStraGraf;
		// With no selection, the empty string is the name looked up for the target drawing.
		if (stratGrafSpinner.getSelectedItemPosition()!=Spinner.INVALID_POSITION)
		{
			jJStraGraf = stratGrafSpinner.getSelectedItem().toString();
		}
		else
		{
			jJStraGraf="";
		}
		
        long hLibCmp=NativeLibGmw8flce.GetLibCmp();
        NativeLibGmw8flce.GetDisLibCmp();
        long hJob = getArguments().getLong("pItemData");
        // For a new job the library adds one. If that returns 0, an error toast is shown and no
        // job field is written, although the drawings and the autocomplete files have already been
        // saved by then.
        if( hJob==0L )
        {
			hJob = NativeLibGmw3dtlc.LibCmp_AddJob(hLibCmp, true);
			if( hJob==0L )
			{
				CustomToast.makeErrorToast( getActivity().getBaseContext(),R.string.ToastMsgNoMoreJobs,Toast.LENGTH_LONG).show();
				return;
			}
        }
        NativeLibGmw3dtlc.Job_SetNome( hJob, jJName );
		NativeLibGmw3dtlc.Job_SetStrum( hJob, jJInstrum );
		NativeLibGmw3dtlc.Job_SetOper( hJob, jJOper );
		NativeLibGmw3dtlc.Job_SetLocalita( hJob, jJLocalita );
		NativeLibGmw3dtlc.Job_SetData( hJob, jJData );
		
		NativeLibGmw3dtlc.Job_SetTargetDrawing( hJob, (int)NativeLibGcd6cden.GcadEng_GetDrawingFromName(prCadEng,1,jJStraGraf) );
		
		// Marks the library as modified and saves the job's temporary data, only after every
		// setter has run.
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag( hLibCmp, true );
		NativeLibGmw3dtlc.LibCmp_SaveTmpJobLcm( hLibCmp, hJob );
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys must match the ones read back in onCreateView.
		outState.putString("sJobName", nameEdit7.getText().toString());
		outState.putString("sDate", dateEdit.getText().toString());
		outState.putString("sOperator", operatorEdit.getText().toString());
		outState.putString("sLocation", locationEdit.getText().toString());
		outState.putString("sInstrum", instrumentEdit.getText().toString());
		outState.putString("sNumSta", stationValue.getText().toString());

		String tmpStringa;
		if (stratGrafSpinner.getSelectedItemPosition()!=Spinner.INVALID_POSITION) {tmpStringa = stratGrafSpinner.getSelectedItem().toString();}
		else                                                                      {tmpStringa="";}
		outState.putString("sStratGraf", tmpStringa);

		outState.putStringArrayList("vsNewStratGraf", newStratGrafs);

		super.onSaveInstanceState(outState);
	}

    /**
     * Parses the field as day/month/year separated by "/" and subtracts 1 from the month, because
     * DatePicker months are zero-based, so "05/03/..." opens on day 5, month index 2. An empty
     * field opens on the current day from Calendar, whose month is already zero-based.
     */
    public void showDatePicker()
    {
        String tmpDatestr = dateEdit.getText().toString();

        if( tmpDatestr!=null &&
           !tmpDatestr.isEmpty() )
        {
            StringTokenizer tokens = new StringTokenizer(tmpDatestr, "/");
            String dayStr = tokens.nextToken();
            String monthStr = tokens.nextToken();
            String yearStr = tokens.nextToken();

            if(datePicker==null){datePicker = new DatePickerDialog( getActivity(), new DateSetListener(), Integer.parseInt(yearStr), Integer.parseInt(monthStr)-1, Integer.parseInt(dayStr) );}
            else                {datePicker.updateDate( Integer.parseInt(yearStr), Integer.parseInt(monthStr)-1, Integer.parseInt(dayStr) );}
        }
        else
        {
            final Calendar calendar = Calendar.getInstance();
            if(datePicker==null){datePicker = new DatePickerDialog( getActivity(), new DateSetListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );}
            else                {datePicker.updateDate( calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );}
        }
        datePicker.show();
    }
    View.OnTouchListener dateTouchListener=new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            showDatePicker();
            // Returning false leaves the touch unconsumed, so the field still handles it as usual.
            return false;
        }
    };
    View.OnFocusChangeListener dateFocusListener=new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus) {showDatePicker();}
        }
    };

    @Override
    protected void onFinishing()
    {
        // Dismisses the reused picker before the fragment finishes.
        if(datePicker!=null) {datePicker.dismiss();}

        super.onFinishing();
    }

    /**
     * Leaves the widgets as they are when the cloud item is editable. Otherwise it disables every
     * input, the station label and the spinner.
     */
    private void applyEditable()
	{
		long hCloudItem=getArguments().getLong("pCloudItem");
		boolean isEditable=NativeLibGmw2dtgn.CCloudManager_IsEditable(hCloudItem);
		if (isEditable==true) return;

		nameEdit7.setEnabled(isEditable);
		instrumentEdit.setEnabled(isEditable);
		locationEdit.setEnabled(isEditable);
		operatorEdit.setEnabled(isEditable);
		dateEdit.setEnabled(isEditable);
		stationLabel.setEnabled(isEditable);
		stationValue.setEnabled(isEditable);
		stratGrafSpinner.setEnabled(isEditable);
	}
}
