/*
 * Shows the first page of a dialog for a point with a duplicated name, where the user picks an
 * action from a spinner and, for some choices, edits the name or a suffix. setActive loads the
 * last suffix and choice from the NOMI_DUP ini section. It titles the page with the point count
 * and fills the spinner with seven entries, whose wording depends on whether there is one point or
 * several. enableControls enables the name field only for choice 0 and the suffix field only for
 * choices 3 and 4. saveData passes the chosen values to the hosting JDlgNomiDupMain and writes
 * them to the ini file. The OK button stores the point through native code once the host's
 * checkData agrees, then closes the activity with RESULT_OK.
 */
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

import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragNomiDup_Pg1 extends JFragmentCommon
{
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreateView; both sides must
	 * use the same constants.
	 */
	final static String 	SAVED_BUNDLE_NPUN = "sNPun";
	final static String 	SAVED_BUNDLE_NOME = "sNome";
	final static String 	SAVED_BUNDLE_SUFF = "sSuff";
	final static String 	SAVED_BUNDLE_OPERATION = "iOperation";
	
	////////////////////////// private/protected member data ///////////////////////////////////////////////////////////////////
	TextView 				m_TxtNPun;
	EditText 				m_EdtNome;
	Spinner 				m_CmbOperation;
	EditText 				m_EdtSuff;
	Button 					m_BtnOk;
	/**
	 * Hosting activity, set in onCreateView before setActive runs; setActive builds the spinner
	 * adapter with it and saveData reports to it.
	 */
	JDlgNomiDupMain 		m_Main = null;
	String					m_sNomePunto = "";
	String					m_sSuffisso = "";
	/**
	 * Spinner position from 0 to 6. enableControls and saveData refresh it from the spinner, so
	 * once the page is shown it tracks the live selection, not the ini value.
	 */
	int						m_iOption = 0;
	
	////////////////////////// private/protected implementation ////////////////////////////////////////////////////////
	AdapterView.OnItemSelectedListener CmbOperationItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Re-evaluates which fields are editable each time the user changes the choice.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,	long id)
		{
			enableControls();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};
	
	View.OnClickListener BtnOkClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			JDlgNomiDupMain l_Main = (JDlgNomiDupMain)getActivity();
			// The point is stored and the activity finished only when checkData() allows it; otherwise
			// the dialog stays open. The values passed are the fields last set by enableControls
			// and saveData.
			if (l_Main.checkData())
			{
		    	// Save the point
		    	NativeLibGmw8flce.StoreLibPt_AfterVerificaNomeInterface(m_iOption, m_sNomePunto, m_sSuffisso);
		    	getActivity().setResult(Activity.RESULT_OK);
		    	getActivity().finish();
		    }	
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	    //_______________________________
	  	// create View
	  	View l_RetView = inflater.inflate(R.layout.mer_fragment_nomidup_page1, container, false);

	  	m_TxtNPun = (TextView)l_RetView.findViewById(R.id.nomidup_page1_lblGrp01);
		m_EdtNome = (EditText)l_RetView.findViewById(R.id.nomidup_page1_edtNomePun);
		m_CmbOperation = (Spinner)l_RetView.findViewById(R.id.nomidup_page1_cmbOperation);
		m_EdtSuff = (EditText)l_RetView.findViewById(R.id.nomidup_page1_edtSuff);
		m_BtnOk = (Button)l_RetView.findViewById(R.id.nomidup_page1_btnOk);
		
		m_Main = (JDlgNomiDupMain)getActivity();
		
		// A fresh start loads the saved choices from the ini file and builds the spinner. A
		// recreation builds the spinner the same way, then takes the values stored by onSaveInstanceState.
		if (savedInstanceState == null)
			setActive();
		else
		{
			setActive();
	        // Restore UI state
			m_TxtNPun.setText(savedInstanceState.getString(SAVED_BUNDLE_NPUN));
			
			// The fields are overwritten too, so the OK button passes the restored values even
			// before saveData runs.
			m_sNomePunto = savedInstanceState.getString(SAVED_BUNDLE_NOME);
			m_sSuffisso  = savedInstanceState.getString(SAVED_BUNDLE_SUFF);
			m_iOption    = savedInstanceState.getInt(SAVED_BUNDLE_OPERATION);
			m_EdtNome.setText(m_sNomePunto);
			m_CmbOperation.setSelection(m_iOption);
			m_EdtSuff.setText(m_sSuffisso);
		}
		
		// Listeners are attached after the initial selection is set. enableControls is then called
		// directly so the field states match the loaded or restored choice.
		m_CmbOperation.setOnItemSelectedListener(CmbOperationItemSelectedListener);
		m_BtnOk.setOnClickListener(BtnOkClickListener);
		
		enableControls();
		
	    return l_RetView;
	}
	////////////////////////// public interface implementation /////////////////////////////////////////////////////////
	@Override
	public void setActive() 
	{
		//Leo dal file ini i dati salvati da utente
		m_sSuffisso = NativeLibGdk1io.GetStringValueFromIni("NOMI_DUP", "m_sSuffisso", getResources().getString(R.string.NomiDup_Page1_Suff_Default));
		// Defaults to 0, the first spinner entry, when the ini holds no value.
		m_iOption = NativeLibGdk1io.GetIntValueFromIni("NOMI_DUP", "m_iOption", 0);

		// Il numero di punti determina le voci della combo
		int nuPtVect = ((JDlgNomiDupMain)getActivity()).getPointCount();
		
		String sTitGrp1 = getResources().getString(R.string.NomiDup_Page1_LblGrp01);
		sTitGrp1 = sTitGrp1 + NativeLibMercurio.formatDouble(nuPtVect, 0, 0);
		
		m_sNomePunto = ((JDlgNomiDupMain)getActivity()).getPointName();
		m_TxtNPun.setText(sTitGrp1);
		m_EdtSuff.setText(m_sSuffisso);
		m_EdtNome.setText(m_sNomePunto);

		// Entries are added in a fixed order, so positions 0 to 6 are the option numbers that
		// enableControls and saveData test and that the OK button passes to native code. Entries 1
		// and 3 use singular text when there is exactly one point.
		ArrayAdapter<String> sArOperation = new ArrayAdapter<String>(m_Main, android.R.layout.simple_spinner_item);
		String sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion0);
		sArOperation.add(sOption);
		if (nuPtVect == 1)
		{
			sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion1_1);
			sArOperation.add(sOption);
		}
		else
		{
			sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion1_N);
			sArOperation.add(sOption);
		}
		sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion2);
		sArOperation.add(sOption);
		
		if (nuPtVect == 1)
		{
			sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion3_1);
			sArOperation.add(sOption);
		}
		else
		{
			sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion3_N);
			sArOperation.add(sOption);
		}
		sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion4);
		sArOperation.add(sOption);

		sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion5);
		sArOperation.add(sOption);
		sOption = getResources().getString(R.string.NomiDup_Page1_Opeartion6);
		sArOperation.add(sOption);

		sArOperation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_CmbOperation.setAdapter(sArOperation);
		// The selection is set only after setAdapter, since the spinner has no entries before it.
		m_CmbOperation.setSelection(m_iOption);
	}
	
	public void enableControls()
	{
		// Reads the position from the spinner rather than the field, so every caller sees the live
		// choice.
		m_iOption = m_CmbOperation.getSelectedItemPosition();
		//Variabile intera ritorna la selezione della casella a tendina
		//Il nome e' modificabile solo con l'opzione 0
		if (m_iOption == 0)
		{
			m_EdtNome.setEnabled(true);
		}
		else
		{
			m_EdtNome.setEnabled(false);
		}

		//Il suffisso e' modificabile solo con le opzioni 3 e 4
		if(m_iOption == 3 || m_iOption == 4)
		{
			m_EdtSuff.setEnabled(true);	
		}
		else
		{
			m_EdtSuff.setEnabled(false);			
		}
		
	}
	
	@Override
	public void saveData()
	{
		String sBuffer;
		
		// The host is told the mode for every choice, but the name only for choice 0 and the
		// suffix only for choices 3 and 4. For other choices, both fields keep their earlier
		// values.
		m_iOption = m_CmbOperation.getSelectedItemPosition();
		m_Main.setMode(m_iOption);
		if (m_iOption == 0)
		{
			sBuffer = m_EdtNome.getText().toString();
			m_sNomePunto = sBuffer;

			m_Main.setPointName(m_sNomePunto);
		}
		
		if(m_iOption == 3 || m_iOption == 4)
		{
			sBuffer = m_EdtSuff.getText().toString();
			m_sSuffisso = sBuffer;

			m_Main.setSuffix(m_sSuffisso);
		}
		//Scrivo sul file ini
		NativeLibGdk1io.WriteStringValueInIni("NOMI_DUP", "m_sSuffisso", m_sSuffisso);
		// Together with the suffix written just above, the choice persists for the next setActive,
		// which reads both back from NOMI_DUP. The suffix is written even when unedited.
		NativeLibGdk1io.WriteIntValueInIni("NOMI_DUP", "m_iOption", m_iOption);
	}
	//_________________________________________________________________
	
	////////////////////////// Methods for storing data before rotate /////////////////
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Values are taken from the widgets rather than the fields, so edits not yet passed to
		// saveData survive recreation.
		savedInstanceState.putString(SAVED_BUNDLE_NPUN, m_TxtNPun.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
		savedInstanceState.putInt(SAVED_BUNDLE_OPERATION, m_CmbOperation.getSelectedItemPosition());
		savedInstanceState.putString(SAVED_BUNDLE_SUFF, m_EdtSuff.getText().toString());
	}
}
