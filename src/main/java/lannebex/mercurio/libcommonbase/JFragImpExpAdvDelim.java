/*
 * Lets the user set the layout of a delimited file for import or export: the number of header
 * lines, six field-type spinners, a separator (space, comma or tab) and, for import of non-CSV
 * files only, a checkbox stored under "DelApice". setVars supplies the two flags. Both default to
 * false unless setVars runs before onCreateView, and they pick the ini section and which controls
 * appear. On first creation the values come from the native ini file, and on recreation from the
 * bundle. canAdvance checks the input and, only if it passes, writes it back to the ini. The
 * separator is encoded as 0 = space, 1 = comma, 2 = tab in all three paths.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JFragImpExpAdvDelim extends JMercurioFragment {
// Elementi GUI
	protected EditText m_EdtHeader;
    protected Spinner m_SpnField01;
    protected Spinner m_SpnField02;
    protected Spinner m_SpnField03;
    protected Spinner m_SpnField04;
    protected Spinner m_SpnField05;
    protected Spinner m_SpnField06;
    protected TextView m_LblSeparator;
    protected RadioGroup m_RadGrpCharSep;
    protected RadioButton m_RadSpace;
    protected RadioButton m_RadComma;
    protected RadioButton m_RadTab;
    protected CheckBox m_ChkDelApi;
    
// Variabili
    protected boolean m_bIsFileCSV = false;
    /**
     * Chooses the ini section, "Importazione" or "Esportazione", and together with m_bIsFileCSV
     * decides whether the checkbox is shown.
     */
    protected boolean m_bIsImport = false;
    
// Costanti
    static final String SAVED_BUNDLE_DELIMHEADER = "nDelimHeader";
    static final String SAVED_BUNDLE_DELIMFIELD01 = "nDelimField01";
    static final String SAVED_BUNDLE_DELIMFIELD02 = "nDelimField02";
    static final String SAVED_BUNDLE_DELIMFIELD03 = "nDelimField03";
    static final String SAVED_BUNDLE_DELIMFIELD04 = "nDelimField04";
    static final String SAVED_BUNDLE_DELIMFIELD05 = "nDelimField05";
    static final String SAVED_BUNDLE_DELIMFIELD06 = "nDelimField06";
    static final String SAVED_BUNDLE_DELIMCHRSEP = "nDelimChrSep";
    static final String SAVED_BUNDLE_DELIMDELAPI = "bDelimDelApi";
	
	/**
	 * Only stores the flags; the views read them when onCreateView builds the GUI, so later calls
	 * do not change controls already shown.
	 */
	public void setVars(final boolean a_bIsImport, final boolean a_bIsFileCSV)
	{
		m_bIsImport = a_bIsImport;
		m_bIsFileCSV = a_bIsFileCSV;
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
		super.onCreateView( inflater, container, savedInstanceState );
		
// Inizializza il riferimento alla view
		final View l_RetView = inflater.inflate( R.layout.lcb_fragment_mercurio_delim, container, false );
		
// Linka gli elementi GUI
		m_EdtHeader = (EditText)l_RetView.findViewById( R.id.iecfglim_edtHeaderSize );
		m_SpnField01 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField01 );
		m_SpnField02 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField02 );
		m_SpnField03 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField03 );
		m_SpnField04 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField04 );
		m_SpnField05 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField05 );
		m_SpnField06 = (Spinner)l_RetView.findViewById( R.id.iecfglim_spnField06 );
		m_LblSeparator = (TextView)l_RetView.findViewById( R.id.iecfglim_txtSeparator );
		m_RadGrpCharSep = (RadioGroup)l_RetView.findViewById( R.id.iecfglim_radgrpSepType );
		m_RadSpace = (RadioButton)l_RetView.findViewById( R.id.iecfglim_radSpace );
		m_RadComma = (RadioButton)l_RetView.findViewById( R.id.iecfglim_radComma );
		m_RadTab = (RadioButton)l_RetView.findViewById( R.id.iecfglim_radTab );
		m_ChkDelApi = (CheckBox)l_RetView.findViewById( R.id.iecfglim_chkDelApi );
		
// Recupera lo stato precedente del fragment, se possibile
		int l_nDelimHeader, l_nField01, l_nField02, l_nField03, l_nField04, l_nField05, l_nField06, l_nChrSepType;
		boolean l_bDelApi;
		 
		// A null bundle means a fresh creation, so the ini defaults apply: 0 header lines,
		// position 5 for every field, separator 0 (space) and the checkbox unchecked.
		if (savedInstanceState == null)
		{
			// Recupera i valori dal file ini
	    	final String l_sIniSection =  ( m_bIsImport ? "Importazione" : "Esportazione" );
	    	l_nDelimHeader = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Num_righe", 0 );
	    	// Position 5 is the one value that canAdvance lets several fields share, so these
	    	// defaults pass its duplicate check.
	    	l_nField01 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo1", 5 );
	    	l_nField02 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo2", 5 );
	    	l_nField03 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo3", 5 );
	    	l_nField04 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo4", 5 );
	    	l_nField05 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo5", 5 );
	    	l_nField06 = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Campo6", 5 );
	    	l_nChrSepType = NativeLibGdk1io.GetIntValueFromIni( l_sIniSection, "Delimit", 0 );
	    	l_bDelApi = NativeLibGdk1io.GetBoolValueFromIni( l_sIniSection, "DelApice", false );
		}
		else
		{
			// Recupera i valori dal bundle
			l_nDelimHeader = savedInstanceState.getInt( SAVED_BUNDLE_DELIMHEADER );
			l_nField01 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD01 );
			l_nField02 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD02 );
			l_nField03 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD03 );
			l_nField04 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD04 );
			l_nField05 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD05 );
			l_nField06 = savedInstanceState.getInt( SAVED_BUNDLE_DELIMFIELD06 );
			l_nChrSepType = savedInstanceState.getInt( SAVED_BUNDLE_DELIMCHRSEP );
			l_bDelApi = savedInstanceState.getBoolean( SAVED_BUNDLE_DELIMDELAPI );
		}
		
// Imposta i valori della GUI
		m_EdtHeader.setText( String.valueOf( l_nDelimHeader ) );
		// The stored numbers are used directly as spinner positions; canAdvance writes positions
		// back, so the ini holds positions, not labels.
		m_SpnField01.setSelection( l_nField01 );
		m_SpnField02.setSelection( l_nField02 );
		m_SpnField03.setSelection( l_nField03 );
		m_SpnField04.setSelection( l_nField04 );
		m_SpnField05.setSelection( l_nField05 );
		m_SpnField06.setSelection( l_nField06 );
		// A value from 0 to 2 checks exactly one radio; any other value leaves all three
		// unchecked, and the save paths then treat the separator as 0.
		m_RadSpace.setChecked( l_nChrSepType == 0 );
		m_RadComma.setChecked( l_nChrSepType == 1 );
		m_RadTab.setChecked( l_nChrSepType == 2 );
		// The checkbox is shown only for import of a non-CSV file; otherwise it is removed from
		// the layout and its loaded value is ignored.
		if ( m_bIsImport && !m_bIsFileCSV )
		{
			m_ChkDelApi.setVisibility( View.VISIBLE );
			m_ChkDelApi.setChecked( l_bDelApi );
		}
		else m_ChkDelApi.setVisibility( View.GONE );
		
		// Only visibility changes here; the radios keep their checked state, so the save paths
		// still read and store a separator for CSV files.
		if ( m_bIsFileCSV )
		{
			m_LblSeparator.setVisibility( View.GONE );
			m_RadGrpCharSep.setVisibility( View.GONE );
			m_RadSpace.setVisibility( View.GONE );
			m_RadComma.setVisibility( View.GONE );
			m_RadTab.setVisibility( View.GONE );
		}
		
// Ritorna la view
		return l_RetView;
    }

// Salva lo stato del fragment
	@Override
	public void onSaveInstanceState( final Bundle savedInstanceState )
	{
		final String l_sNoHeader = m_EdtHeader.getText().toString();
		
		// An empty header field is saved as 0, which differs from canAdvance, where empty text is
		// rejected.
		if ( l_sNoHeader.isEmpty() ) savedInstanceState.putInt( SAVED_BUNDLE_DELIMHEADER, 0 );
		else savedInstanceState.putInt( SAVED_BUNDLE_DELIMHEADER, Integer.parseInt( l_sNoHeader ) );
		savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD01, m_SpnField01.getSelectedItemPosition() );
    	savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD02, m_SpnField02.getSelectedItemPosition() );
    	savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD03, m_SpnField03.getSelectedItemPosition() );
    	savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD04, m_SpnField04.getSelectedItemPosition() );
    	savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD05, m_SpnField05.getSelectedItemPosition() );
    	savedInstanceState.putInt( SAVED_BUNDLE_DELIMFIELD06, m_SpnField06.getSelectedItemPosition() );
		
		// Maps the checked radio id back to its code; comma gives 1, tab gives 2, and anything
		// else, including no selection (-1), gives 0.
		final int l_nRadioId = m_RadGrpCharSep.getCheckedRadioButtonId();
		if ( l_nRadioId == R.id.iecfglim_radComma ) savedInstanceState.putInt( SAVED_BUNDLE_DELIMCHRSEP, 1 );
		else if ( l_nRadioId == R.id.iecfglim_radTab ) savedInstanceState.putInt( SAVED_BUNDLE_DELIMCHRSEP, 2 );
		else savedInstanceState.putInt( SAVED_BUNDLE_DELIMCHRSEP, 0 );
		
		// The checkbox state is kept only when it is visible; otherwise false is saved, matching
		// what canAdvance writes.
		if ( m_bIsImport && !m_bIsFileCSV ) savedInstanceState.putBoolean( SAVED_BUNDLE_DELIMDELAPI, m_ChkDelApi.isChecked() );
		else savedInstanceState.putBoolean( SAVED_BUNDLE_DELIMDELAPI, false );
    	
		super.onSaveInstanceState( savedInstanceState );
	}
    
// Implementa canAdvance
	@Override
	public boolean canAdvance()
	{
// Controlla che l'intestazione sia valida
		final String l_sNoHeader = m_EdtHeader.getText().toString();
		
		// Starts at -1 so that empty text fails the range check below.
		int l_nNoHeader = -1;
		if ( !l_sNoHeader.isEmpty() )
		{
			l_nNoHeader = Integer.parseInt( l_sNoHeader );
		}
		
		// Accepts 0 to 100 inclusive. For example, "" becomes -1 and is rejected, "100" passes,
		// and "101" is rejected.
		if ( l_nNoHeader < 0 || l_nNoHeader > 100 )
		{
			GToast.makeTextErr( getActivity(), R.string.ToastMsg_MsgNoValidHeadLen, Toast.LENGTH_LONG ).show();
			return false;
		}
		
// Controlla che i campi non siano ripetuti
		boolean l_bValid = true;
		
	// Raccoglie i campi
		final int[] l_nFieldTypes = {
			m_SpnField01.getSelectedItemPosition(),
			m_SpnField02.getSelectedItemPosition(),
			m_SpnField03.getSelectedItemPosition(),
			m_SpnField04.getSelectedItemPosition(),
			m_SpnField05.getSelectedItemPosition(),
			m_SpnField06.getSelectedItemPosition(),
		};
		
		// Compares each pair once; i stops at 4 because the last field has no later field to
		// compare with. A field at position 5 is skipped, so any number of fields may be 5. For
		// example, {0,1,5,5,2,3} is valid, while {0,1,0,5,5,5} is invalid because fields 1 and 3
		// are both 0.
		for( int i = 0; i < 5; ++i )
		{
			if ( l_nFieldTypes[i] != 5 )
			{
				for ( int j = i + 1; j < 6; ++j )
				{
					// No early exit; the flag is just cleared, and one toast is shown below
					// however many duplicates exist.
					if ( l_nFieldTypes[j] == l_nFieldTypes[i] ) l_bValid = false;
				}
			}
		}
		
		if ( !l_bValid )
		{
			GToast.makeTextErr( getActivity(), R.string.ToastMsg_MsgNoWrongFields, Toast.LENGTH_LONG ).show();
			return false;
		}
		
// Salva i dati
		final int l_nRadioId = m_RadGrpCharSep.getCheckedRadioButtonId();
		int l_nSeparator = 0;
		if ( l_nRadioId == R.id.iecfglim_radComma ) l_nSeparator = 1;
		else if ( l_nRadioId == R.id.iecfglim_radTab ) l_nSeparator = 2;
		
		boolean l_bDelApici = false;
		// A hidden checkbox always counts as false.
		if ( m_bIsImport && !m_bIsFileCSV ) l_bDelApici = m_ChkDelApi.isChecked();
		
		// Reached only after both checks pass, so the ini always gets a header count from 0 to 100
		// and no repeated field position other than 5. onCreateView reads these values back on the
		// next fresh creation.
		final String l_sIniSection = ( m_bIsImport ? "Importazione" : "Esportazione" );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Num_righe", l_nNoHeader );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo1", l_nFieldTypes[0] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo2", l_nFieldTypes[1] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo3", l_nFieldTypes[2] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo4", l_nFieldTypes[3] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo5", l_nFieldTypes[4] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Campo6", l_nFieldTypes[5] );
		NativeLibGdk1io.WriteIntValueInIni( l_sIniSection, "Delimit", l_nSeparator );
		NativeLibGdk1io.WriteBoolValueInIni( l_sIniSection, "DelApice", l_bDelApici );
		
		// Returns true only after all eight values have been written; each failed check returns
		// false before anything is written.
		return true;
	}
}
