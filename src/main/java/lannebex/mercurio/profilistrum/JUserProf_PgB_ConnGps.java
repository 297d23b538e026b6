/*
 * Edits the GPS connection settings of the user profile held by the parent fragment, using a port
 * spinner, a baud-rate spinner and a button that opens an advanced-settings activity. On first
 * creation the profile values are turned into spinner positions. On recreation the positions come
 * from the instance-state bundle instead. They are applied to the spinners in onResume and written
 * back to the profile only when saveData is called. The advanced values go to the child activity
 * in a bundle, and their result extras are copied straight into the profile.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.gpsbase.JDlgAdvanceMain;
import lannebex.mercurio.main.R;

public class JUserProf_PgB_ConnGps extends JUserProfileFragment
{
	//-- COSTANTI --------------------------------------------------------------------------
	final static int ACTIVITY_REQ_ADVANCE = 1000;
	
	final static String SAVED_BUNDLE_TYPECONN = "nTypeConn";
	final static String SAVED_BUNDLE_BAUDSEL = "nBaudRate";
	
	//-- DATA --------------------------------------------------------------------------
	Spinner    m_CmbCom,m_CmbBaud;
	Button     m_BtnAdvance;

	/**
	 * Pending spinner positions applied in onResume; they stay -1 until set from the profile or
	 * from the saved bundle.
	 */
	int    m_nTypeConn = -1, m_nBaudSel = -1;
	
	//-- CALLBACK --------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View           l_RetView;
		ArrayAdapter<CharSequence> l_aaComAdapter, l_aaBaudAdapter;

		l_RetView = inflater.inflate( R.layout.lps_fragment_mercurio_profpageconngps_gps02, container, false);
		
		String sTitle;
		// Exact class comparison: the title gets the profile prefix only when the host is
		// JDlgUserProfileMain itself, so a subclass of it shows the plain page title.
		if( getActivity().getClass() == JDlgUserProfileMain.class )
		{
			sTitle    = getResources().getString( R.string.ProfileStrum_DlgTitle );
			String sSubTitle = getResources().getString( R.string.ConnGps_DlgTitle );
			
			sTitle = sTitle + " - " + sSubTitle;
		}
		else
		{
			sTitle = getResources().getString( R.string.ConnGps_DlgTitle );
		}
		getActivity().setTitle( sTitle );
		
		m_CmbCom    = (Spinner)l_RetView.findViewById( R.id.conngps_cmbCom );
		m_CmbBaud   = (Spinner)l_RetView.findViewById( R.id.conngps_cmbBaud );
		m_BtnAdvance= (Button)l_RetView.findViewById( R.id.conngps_btnAdvance );

		// The listener is attached before the adapter, so it also fires for the selection made in
		// onResume and sets the baud spinner's enabled state from the restored port.
		m_CmbCom.setOnItemSelectedListener( CmbComItemSelectedListener );
		
		if( savedInstanceState==null )
		{
			// The stored connection type is used directly as the port spinner position, so its
			// values must follow the order of the ProfiliStrum_PortaCom entries.
			m_nTypeConn = m_stUserProfile.m_stGps.m_nTypeConn;
			
			// The profile keeps the baud rate itself, so its index is looked up in Strum_BaudRate;
			// a rate equal to the third entry gives m_nBaudSel 2, and a rate not in the array
			// leaves it at -1.
			int l_iArBaud[] = getResources().getIntArray( R.array.Strum_BaudRate );
			int l_nLen = l_iArBaud.length;
			for( int iElem=0; iElem<l_nLen; iElem++ )
			{
				if( m_stUserProfile.m_stGps.m_nBaudRate == l_iArBaud[iElem]  )
				{
					m_nBaudSel = iElem;
					break;
				}
			}
		}
		else
		{
			m_nTypeConn = savedInstanceState.getInt( SAVED_BUNDLE_TYPECONN );
			m_nBaudSel  = savedInstanceState.getInt( SAVED_BUNDLE_BAUDSEL );
		}
		
		l_aaComAdapter  = ArrayAdapter.createFromResource( l_RetView.getContext(), R.array.ProfiliStrum_PortaCom, android.R.layout.simple_spinner_item);
		l_aaComAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		m_CmbCom.setAdapter( l_aaComAdapter );
		
		// The spinner shows texts from ProfiliStrum_BaudRate while saveData reads values from
		// Strum_BaudRate at the same index, so both arrays must list the rates in the same order.
		l_aaBaudAdapter = ArrayAdapter.createFromResource( l_RetView.getContext(), R.array.ProfiliStrum_BaudRate, android.R.layout.simple_spinner_item);
		l_aaBaudAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		m_CmbBaud.setAdapter( l_aaBaudAdapter );
		
		m_BtnAdvance.setOnClickListener( BtnAdvanceClickListener );

		return l_RetView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Positions are applied here, after the adapters exist, each time the page becomes visible
		// again.
		m_CmbCom.setSelection( m_nTypeConn );	
		m_CmbBaud.setSelection( m_nBaudSel );	
	}
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Refreshing the fields from the widgets makes the bundle hold what the user last picked
		// rather than the profile values.
		m_nTypeConn = m_CmbCom.getSelectedItemPosition();				
		m_nBaudSel  = m_CmbBaud.getSelectedItemPosition();				

		savedInstanceState.putInt( SAVED_BUNDLE_TYPECONN, m_nTypeConn );
		savedInstanceState.putInt( SAVED_BUNDLE_BAUDSEL,  m_nBaudSel );
		super.onSaveInstanceState( savedInstanceState );
	}
	
	@Override
	public void saveData()
	{
		// Salvo l'impostazione della combo corrente nelle variabili di classe genitore
		m_nTypeConn = m_CmbCom.getSelectedItemPosition();
		m_nBaudSel  = m_CmbBaud.getSelectedItemPosition();
		
		m_stUserProfile.m_stGps.m_nTypeConn = m_nTypeConn;
		// The position is mapped back to a rate through the same array used when loading.
		int l_iArBaud[] = getActivity().getResources().getIntArray( R.array.Strum_BaudRate );
		// With nothing selected the position is -1, and the stored rate is left as it was instead
		// of indexing out of range.
		if( m_nBaudSel >= 0 )
			m_stUserProfile.m_stGps.m_nBaudRate = l_iArBaud[m_nBaudSel];
	}
	

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case ACTIVITY_REQ_ADVANCE:
			// Only an OK result carrying data updates the advanced settings; a cancelled dialog
			// leaves them as they were. A missing double extra stores 1.7E200 and a missing flag
			// stores false.
			if( resultCode == Activity.RESULT_OK && data != null )
			{
				m_stUserProfile.m_stGps.m_stAdvance.m_dAFPeriod      = data.getDoubleExtra( "dRate", 1.7E200 );
				
				m_stUserProfile.m_stGps.m_stAdvance.m_bVrsOption     = data.getBooleanExtra( "bVrs", false );
				m_stUserProfile.m_stGps.m_stAdvance.m_dIFrBaseline   = data.getDoubleExtra( "dBaselineVal", 1.7E200 );
				m_stUserProfile.m_stGps.m_stAdvance.m_dPdopMaxValue  = data.getDoubleExtra( "dPdopVal", 1.7E200 );
			}
			break;
		}
	}

	
	//-- CALLBACK BUTTON BTNADVANCE --------------------------------------------------------------------------
	View.OnClickListener BtnAdvanceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Bundle   l_BundleValue = new Bundle();
			// These keys must match the ones read in onActivityResult; the values go out wrapped
			// in a bundle under "pBundle" but come back as plain extras of the result Intent.
			l_BundleValue.putDouble( "dRate", m_stUserProfile.m_stGps.m_stAdvance.m_dAFPeriod );
			
			l_BundleValue.putBoolean("bVrs", m_stUserProfile.m_stGps.m_stAdvance.m_bVrsOption );
			l_BundleValue.putDouble( "dBaselineVal", m_stUserProfile.m_stGps.m_stAdvance.m_dIFrBaseline );
			l_BundleValue.putDouble( "dPdopVal", m_stUserProfile.m_stGps.m_stAdvance.m_dPdopMaxValue  );
			
			Intent l_dlgAdvance = new Intent( getView().getContext(), JDlgAdvanceMain.class );
			l_dlgAdvance.putExtra( "pBundle", l_BundleValue );
			
			// Started from the fragment, so the result reaches this fragment's onActivityResult
			// with ACTIVITY_REQ_ADVANCE.
			startActivityForResult( l_dlgAdvance, ACTIVITY_REQ_ADVANCE );  
		}
		
	};
	
	
	//-- CALLBACK LISTBOX --------------------------------------------------------------------------
	AdapterView.OnItemSelectedListener CmbComItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
        // Only port position 1 enables the baud spinner and every other position disables it, yet
        // saveData still writes the baud selection either way.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Abilito la combo della velocita' solo per la porta in posizione 1
			m_CmbBaud.setEnabled( position == 1 );
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) 
        {
        }
    }; 

   
}
