/*
 * Edits a point group's labels (name, description, comment, date) and the type 1 drawing it
 * targets, all held behind native library handles. onCreateView fills the fields from one of three
 * sources: the native group when the "pItemData" argument is nonzero, defaults when it is zero, or
 * the saved bundle on recreation. It then builds the spinner from the engine's drawing names plus
 * names typed in this session. saveData creates the pending drawings, creates the group if needed,
 * writes its labels and target drawing, and marks the point library modified. onSaveInstanceState
 * and onCreateView share the bundle keys, so the text, point count, selected drawing name and
 * pending names survive recreation.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4dspn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class JFragGrpPtnInfo extends JFragmentCommon
{
	static final String SAVED_BUNDLE_NAME = "sName";
	static final String SAVED_BUNDLE_DESC = "sDesc";
	static final String SAVED_BUNDLE_COMM = "sComm";
	static final String SAVED_BUNDLE_DATE = "sDate";
	static final String SAVED_BUNDLE_NPUN = "sNumPun";
	static final String SAVED_BUNDLE_STRATGRAF = "sStratGraf";
	static final String SAVED_BUNDLE_NEWSTRATGR = "vsNewStratGraf";
	
	EditText	m_EdtName,
				m_EdtDesc,
				m_EdtComm,
				m_EdtDate;
				
	TextView	m_TxtNPun;

	Spinner	m_SpnStrGr;
	
	protected ArrayAdapter<String> 	m_drawingNamesAdapter;
	/**
	 * Name of the drawing to preselect in the spinner. It comes from the group's target drawing or
	 * from the bundle. For a new group on first creation it stays null, so no entry matches and
	 * the spinner keeps its default position.
	 */
	String							m_sStratGr;
	
	/**
	 * Created on first use by showDatePickerDlg and reused afterwards; doOnClose dismisses it.
	 */
	private DatePickerDialog m_DateDlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_grpptn_info, container, false);
        
		String sTitle = getResources().getString(R.string.ModifyData_DlgTitle);
		String sSubTitle = getResources().getString(R.string.GrpPtnInfo_DlgTitle);

		sTitle += " - " + sSubTitle;
		getActivity().setTitle(sTitle); 
               
        m_EdtName = (EditText)l_RetView.findViewById(R.id.grpptninfo_edtNome);
        m_EdtDesc = (EditText)l_RetView.findViewById(R.id.grpptninfo_edtDesc);
        m_EdtComm = (EditText)l_RetView.findViewById(R.id.grpptninfo_edtComm);
        m_EdtDate = (EditText)l_RetView.findViewById(R.id.grpptninfo_edtData);
        
        // TYPE_NULL stops the soft keyboard from opening, so the date changes only through the
        // picker dialog that the touch and focus listeners open.
        m_EdtDate.setInputType(android.text.InputType.TYPE_NULL);

        m_TxtNPun = (TextView)l_RetView.findViewById(R.id.grpptninfo_txtNPun);
        m_SpnStrGr = (Spinner)l_RetView.findViewById(R.id.grpptninfo_cmbStraGraf);
        
        m_EdtDate.setOnTouchListener(EdtDateTouchListener);
		m_EdtDate.setOnFocusChangeListener(EdtDateFocusChangeListener);

        
        long l_pGcadEng = NativeLibGmw8flce.GetCadEng();

        // A zero handle means a new group; saveData reads the same argument to decide whether to
        // create one.
        long	l_pItemData = getArguments().getLong("pItemData");

        
        
        if(savedInstanceState == null)
        {
			if(l_pItemData != 0)
			{
				// The native call fills the four slots in the order name, description, comment,
				// date.
				String[] l_sArValue = new String[4];
				NativeLibGmw3dtpn.GrpPnt_GetLabels(l_pItemData, l_sArValue);
				
				m_EdtName.setText(l_sArValue[0]);
				m_EdtDesc.setText(l_sArValue[1]);
				m_EdtComm.setText(l_sArValue[2]);
				m_EdtDate.setText(l_sArValue[3]);
				
				long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
				int[] l_iArIndex = new int[1];
				
				// Looks up the group's index in the point library, which LibPnt_GetNoPtns needs to
				// report the point count.
				NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(l_pLibPnt, l_pItemData, l_iArIndex);
				m_TxtNPun.setText(String.valueOf(NativeLibGmw3dtpn.LibPnt_GetNoPtns(l_pLibPnt, l_iArIndex[0])));
				
				long l_pTargetDraw = NativeLibGmw3dtpn.GrpPnt_GetTargetDrawing(l_pItemData);
				
				m_sStratGr = NativeLibGcd6cden.GcadEng_GetDrawingName(l_pGcadEng, l_pTargetDraw);
			}
			else
			{
        		m_EdtName.setText("");
        		m_EdtDesc.setText("");
        		m_EdtComm.setText("");
        		
        		Time l_tmToday = new Time(Time.getCurrentTimezone());
    			l_tmToday.setToNow();
    			// Time.format uses strftime patterns, giving day/month/four-digit year, the same
    			// layout showDatePickerDlg splits on "/".
    			String l_sDate = l_tmToday.format("%d/%m/%Y"); 
        		m_EdtDate.setText(l_sDate);
        		// A group not yet created has no point count to show.
        		m_TxtNPun.setVisibility(View.INVISIBLE);
			}        	
        }
        else
        {
        	m_EdtName.setText(savedInstanceState.getString(SAVED_BUNDLE_NAME));
        	m_EdtDesc.setText(savedInstanceState.getString(SAVED_BUNDLE_DESC));
        	m_EdtComm.setText(savedInstanceState.getString(SAVED_BUNDLE_COMM));
        	
        	m_EdtDate.setText(savedInstanceState.getString(SAVED_BUNDLE_DATE));
        	m_TxtNPun.setText(savedInstanceState.getString(SAVED_BUNDLE_NPUN));
        	
        	m_sStratGr = savedInstanceState.getString(SAVED_BUNDLE_STRATGRAF);
        	// Restores names typed in earlier but not yet saved, so they reappear in the list and
        	// saveData still creates them.
        	m_vsNewStGrNames = savedInstanceState.getStringArrayList(SAVED_BUNDLE_NEWSTRATGR);
        }
        
        // The array must hold at least one entry, since its last element is read unconditionally
        // below and becomes the trailing spinner entry.
        String[] m_arDrawingNames = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(l_pGcadEng, 1);
        ArrayList<String> m_ALNames = new ArrayList<String>();
        
        // The names added in this session go before the last entry, which stays last
        int i;
        for(i=0;i < m_arDrawingNames.length - 1 ;i++)
        {
			m_ALNames.add(m_arDrawingNames[i]);
        }
        
        for(i=0;i < m_vsNewStGrNames.size();i++)
        {
			m_ALNames.add(m_vsNewStGrNames.get(i));
        }
        
        m_ALNames.add(m_arDrawingNames[m_arDrawingNames.length - 1]);
        
        m_drawingNamesAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_spinner_item,m_ALNames);
        m_drawingNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        m_SpnStrGr.setAdapter(m_drawingNamesAdapter);
        
        // Matching is by text, so a preselection restored from the bundle still works even though
        // list positions depend on how many session names were added. If several entries match,
        // the last match wins.
        for(i = 0; i < m_SpnStrGr.getCount(); i++)
        	if(m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
        		m_SpnStrGr.setSelection(i);

        m_SpnStrGr.setOnItemSelectedListener(SpnStrGrItemSelListener);
        
        cloudEnable();
        
		return l_RetView;
	}
	
	/**
	 * Handles picks on the drawing spinner; only the trailing entry reacts, opening a dialog that
	 * proposes a name for a new drawing.
	 */
	AdapterView.OnItemSelectedListener SpnStrGrItemSelListener = new AdapterView.OnItemSelectedListener() 
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			// Selecting the last entry asks for the name of a new drawing
			if(position == m_SpnStrGr.getCount() - 1)
			{
				Activity l_Host = (Activity)parent.getContext();
				
				AlertDialog.Builder l_DlgNewSGName = new AlertDialog.Builder(l_Host );
				
				l_DlgNewSGName.setTitle(R.string.LibCommonBase_NewStrGrDlgTitle);
				l_DlgNewSGName.setView(parent);
				
				l_DlgNewSGName.setMessage(R.string.LibCommonBase_NewStrGrDlgLabel);
				
				// Weight 0 lets the containers take their natural height, while the input's weight
				// 1 stretches it across the available width.
				LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0
                    );
				
				LinearLayout.LayoutParams lWidgetParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                    );
				
                LinearLayout llayout = new LinearLayout(l_Host);
                llayout.setOrientation(LinearLayout.HORIZONTAL);
                llayout.setLayoutParams(lContainerParams);
                
                LinearLayout wlayout = new LinearLayout(l_Host);
                wlayout.setOrientation(LinearLayout.VERTICAL);
                wlayout.setLayoutParams(lContainerParams);
                llayout.addView(wlayout);
                
                final GEditText lNewNameInput = new GEditText(l_Host);
                lNewNameInput.setLayoutParams(lWidgetParams);
                wlayout.addView(lNewNameInput);

                l_DlgNewSGName.setView(llayout);

                // The engine holds only drawings already added, so the names still pending in this
                // session are passed along with type 1 when asking for a suggested name.
                String	l_arNames[] = new String[m_vsNewStGrNames.size()];
            	
            	int i;
                for(i = 0; i < m_vsNewStGrNames.size(); i++)
                {
                	l_arNames[i] = m_vsNewStGrNames.get(i);	
                }
                
				String l_sSuitableName = NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(NativeLibGmw8flce.GetCadEng(),l_arNames,1);
                
                lNewNameInput.setText(l_sSuitableName);
                
                l_DlgNewSGName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	// Rebuilt at click time from the current session list, so the check sees
                    	// every pending name.
                    	String	l_arNames[] = new String[m_vsNewStGrNames.size()];
                    	
                    	int i;
                        for(i = 0; i < m_vsNewStGrNames.size(); i++)
                        {
                        	l_arNames[i] = m_vsNewStGrNames.get(i);	
                        }
                        
                        String	l_sNewStGrName = lNewNameInput.getText().toString();
                        long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
                        
                        // The pending names are passed to the check along with type 1, not only
                        // the drawings the engine already holds.
                        if(NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(l_pGcadEng, l_arNames, 1, l_sNewStGrName))
                        {
                        	m_vsNewStGrNames.add(l_sNewStGrName);
                        	// Inserting at count - 1 places the new name just before the trailing
                        	// entry, the same order onCreateView builds.
                        	m_drawingNamesAdapter.insert(l_sNewStGrName, m_drawingNamesAdapter.getCount() - 1);
                        	m_drawingNamesAdapter.notifyDataSetChanged();
                            
                            m_SpnStrGr.setAdapter(m_drawingNamesAdapter);
                            
                            // Selecting the new name moves the spinner off the trailing entry that
                            // opened the dialog.
                            for(i = 0; i < m_SpnStrGr.getCount(); i++)
                            	if(m_SpnStrGr.getItemAtPosition(i).toString().equals(l_sNewStGrName))
                            		m_SpnStrGr.setSelection(i);
                        }
                        else
                        {
                    		lannebex.mercurio.basesupport.component.GToast.makeTextErr(getActivity().getBaseContext(), 
                        														lannebex.mercurio.main.R.string.ToastMsg_MsgDrawingExist, 
                        														Toast.LENGTH_LONG).show();
                    		// Restoring the previous selection moves the spinner off the trailing
                    		// entry, so the entry that opened the dialog is no longer selected.
                    		for(i = 0; i < m_SpnStrGr.getCount(); i++)
                    			if(m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
                    				m_SpnStrGr.setSelection(i);
                        }
                        
                        // The dialog closes whether or not the name was accepted; a rejected name
                        // shows a toast and returns the spinner to m_sStratGr, as Cancel does.
                        dialog.dismiss();
                    }
                });

				l_DlgNewSGName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() 
				{
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Same restore as for a rejected name; otherwise the spinner would stay on
                        // the trailing entry.
                        for(int i = 0; i < m_SpnStrGr.getCount(); i++)
                        	if(m_SpnStrGr.getItemAtPosition(i).toString().equals(m_sStratGr))
                        		m_SpnStrGr.setSelection(i);
                            
                    	dialog.cancel();
                    }
                });

				l_DlgNewSGName.show();

            }
        }

		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	};
	
	/**
	 * Returning false leaves the touch to the EditText's default handling, which can also give it
	 * focus and fire the focus listener; both paths show the same shared dialog.
	 */
	View.OnTouchListener EdtDateTouchListener = new View.OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			showDatePickerDlg();
			return(false);
		}
	};
	
	View.OnFocusChangeListener EdtDateFocusChangeListener = new View.OnFocusChangeListener() 
	{
        public void onFocusChange(View v, boolean hasFocus) 
        {
        	if(hasFocus == true)
        		showDatePickerDlg();
        }
    };
	
    /**
     * Only the name is required; the other labels and the date may be empty. An empty name shows
     * an error toast and returns false.
     */
    public boolean canAdvance()
    {
    	boolean l_bOkay = true;
		if(m_EdtName.getText().length() == 0)
		{
			lannebex.mercurio.basesupport.component.GToast.makeTextErr(getActivity(), 
																R.string.ToastMsg_MsgGrpPntNoName, 
																Toast.LENGTH_LONG).show();
			l_bOkay = false;
		}
		
		return(l_bOkay);
    }
    
    public void saveData()
	{
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// Registers drawing type 1 with the flags shown, before the loop below adds drawings of
		// that type.
		NativeLibGcd6cden.GcadEng_AddDrawingType(l_pGcadEng,1, "Entit\u00e0 con nome", "Entit\u00e0 con nome", true, true, true, false, false, true, true);
		
		int l_nNoDrawingsToAdd = m_vsNewStGrNames.size();
		// Drawings typed in during the session are created in the engine only here; until then
		// they live in m_vsNewStGrNames.
		for(int l_nDrawing = 0; l_nDrawing < l_nNoDrawingsToAdd; l_nDrawing++)
			NativeLibGcd6cden.GcadEng_AddDrawing(l_pGcadEng, 1, m_vsNewStGrNames.get(l_nDrawing), true, false, false);

		String l_sNome = m_EdtName.getText().toString();
		String l_sDesc = m_EdtDesc.getText().toString();
		String l_sComm = m_EdtComm.getText().toString();
		String l_sDate = m_EdtDate.getText().toString();
	
		
		int l_nSelStrGr = m_SpnStrGr.getSelectedItemPosition();
		
		// With no selection, an empty name is passed to the lookup below.
		String l_sSelStrGr = (l_nSelStrGr != AdapterView.INVALID_POSITION) ? m_SpnStrGr.getSelectedItem().toString() : "";
		
		long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
		long l_pDisLibPnt = NativeLibGmw8flce.GetDisLibPnt();
		long l_pItemData = getArguments().getLong("pItemData");
		
		// A new group is created only at this point, so leaving the screen without saving leaves
		// the point library without it.
		if(l_pItemData == 0)
		{
			l_pItemData = NativeLibGmw3dtpn.LibPnt_AddGrp(l_pLibPnt,true);			
		}
		
		NativeLibGmw3dtpn.GrpPnt_SetLabels(l_pItemData,l_sNome,l_sDesc,l_sComm,l_sDate);
		// The display library is emptied before the group's target changes and refilled from the
		// point library afterwards, so it reflects the new labels and target.
		NativeLibGmw4dspn.DisLibPnt_DelAllLibPnt(l_pDisLibPnt);
		
		// The lookup runs after the session drawings were added above, so a name typed in this
		// session resolves to its newly added drawing.
		long l_pTargetDrawing = NativeLibGcd6cden.GcadEng_GetDrawingFromName(l_pGcadEng,1,l_sSelStrGr);
		
		NativeLibGmw3dtpn.GrpPnt_SetTargetDrawing(l_pItemData,(int)l_pTargetDrawing);
		NativeLibGmw4dspn.DisLibPnt_AddAllLibPnt(l_pDisLibPnt);
		
		NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(l_pLibPnt,true);
	}

	/**
	 * Names entered through the new-drawing dialog, in order of entry. They appear in the spinner
	 * before the trailing entry, go through the bundle on recreation, and saveData adds them to
	 * the engine.
	 */
	protected ArrayList<String> m_vsNewStGrNames = new ArrayList<String>();
	
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(SAVED_BUNDLE_NAME, m_EdtName.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DESC, m_EdtDesc.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COMM, m_EdtComm.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DATE, m_EdtDate.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NPUN, m_TxtNPun.getText().toString());
		// The selected name is stored rather than its position, because onCreateView matches the
		// restored value by text.
		savedInstanceState.putString(SAVED_BUNDLE_STRATGRAF, m_SpnStrGr.getSelectedItemPosition() != AdapterView.INVALID_POSITION ? m_SpnStrGr.getSelectedItem().toString() : "");
		savedInstanceState.putStringArrayList(SAVED_BUNDLE_NEWSTRATGR, m_vsNewStGrNames );
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Date-set listener for the shared date dialog; it writes the picked date back into the date
	 * field.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener
	{
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	    {
	    	view.updateDate(year, monthOfYear, dayOfMonth);
	        
        	// monthOfYear is zero-based, so day 7 with month index 10 becomes "07/11/" followed by
        	// the four-digit year. Locale.US keeps the digits ASCII so showDatePickerDlg can parse
        	// them back.
        	String sDate = String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year);

        	m_EdtDate.setText(sDate);
        	
        	// The dialog is hidden rather than dismissed, because the same object is shown again
        	// on the next request.
        	m_DateDlg.hide();
	    }
	}
	
	public void showDatePickerDlg()
	{
        // The text is expected as day/month/year separated by "/". With fewer than three parts,
        // nextToken throws NoSuchElementException.
        String l_sExistingDate = m_EdtDate.getText().toString();
        
        if((l_sExistingDate != null) && (!l_sExistingDate.isEmpty()))
        {
        	StringTokenizer l_sTokenizer = new StringTokenizer(l_sExistingDate,"/");
        	String	l_sInitDay = l_sTokenizer.nextToken();
        	String	l_sInitMonth = l_sTokenizer.nextToken();
        	String	l_sInitYear = l_sTokenizer.nextToken();
        	
        	// The stored month is one-based, so 1 is subtracted for the dialog; for example
        	// "07/11/…" opens on month index 10, day 7.
        	if(m_DateDlg == null)
        		m_DateDlg = new DatePickerDialog(getActivity(), new PickDate(), Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
        	else
        		m_DateDlg.updateDate(Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
        }
        else
        {
	    	// An empty field opens the picker on the current date from the default Calendar.
	    	Calendar l_myCal = Calendar.getInstance();
	    	
        	if(m_DateDlg == null)
		    	m_DateDlg = new DatePickerDialog(getActivity(), new PickDate(), l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
        	else
        		m_DateDlg.updateDate(l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
        }
        	
		m_DateDlg.show();
	}
	
	/**
	 * Dismisses the date dialog, if one was ever created, before the common close handling in the
	 * superclass.
	 */
	protected void doOnClose()
	{
		if(m_DateDlg != null)
			m_DateDlg.dismiss();
		
		super.doOnClose();
	}
	private void cloudEnable() 
	{
		// When the cloud item is not editable, every input, the spinner included, is disabled.
		// When it is editable nothing changes, and the inputs keep the enabled state they already
		// had.
		long pCloudItem = getArguments().getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem); 
		if(!bEnable) {
			m_EdtName.setEnabled(bEnable);
	    	m_EdtDesc.setEnabled(bEnable);
	    	m_EdtComm.setEnabled(bEnable);
	    	m_EdtDate.setEnabled(bEnable);
	    	m_TxtNPun.setEnabled(bEnable);
	    	m_SpnStrGr.setEnabled(bEnable);
		}
	}
}
