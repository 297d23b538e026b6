/*
 * Edits the GPS working mode and receiver type of the user profile through two check boxes and a
 * radio group. On first creation the numeric mode and receiver type from the profile are decoded
 * into check states and a radio view id. On recreation these come from the instance-state bundle
 * instead. onPause caches the widget states, onResume puts them back, and saveData encodes the
 * widgets into the profile again.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;

public class JUserProf_PgC_ModalGps extends JUserProfileFragment
{
	//-- COSTANTI --------------------------------------------------------------------------
	final static String SAVED_BUNDLE_MODALPOSTPROC = "bModalPostProc";
	final static String SAVED_BUNDLE_MODALRTK = "bModalRtk";
	/**
	 * The value saved under this key is a radio button view id, the same kind of value as
	 * m_iRadType.
	 */
	final static String SAVED_BUNDLE_TYPESEL = "nTypeSel";
	
	//-- DATA --------------------------------------------------------------------------
	CheckBox m_ChkPostProc,m_ChkRtk;
	RadioGroup   m_RadSelType;
	RadioButton  m_RadSelBase,m_RadSelRover;

	boolean  m_bModePP = false, m_bModeRtk = false;
	/**
	 * View id of the checked radio button, or -1 for none; RadioGroup.check(-1) clears the group.
	 */
	int      m_iRadType = -1;
	
	//-- CALLBACK --------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View           l_RetView;
		
		l_RetView = inflater.inflate( R.layout.lps_fragment_mercurio_profpagemodalgps_gps03, container, false);
		
		String sTitle;
		if( getActivity().getClass() == JDlgUserProfileMain.class )
		{
			sTitle = getResources().getString( R.string.ProfileStrum_DlgTitle );
			String sSubTitle = getResources().getString( R.string.ModalGps_DlgTitle );
			
			sTitle = sTitle + " - " + sSubTitle;
		}
		else
		{
			sTitle = getResources().getString( R.string.ModalGps_DlgTitle );
		}
		getActivity().setTitle( sTitle );
		
		m_ChkPostProc = (CheckBox)l_RetView.findViewById( R.id.modalgps_chkPostProc );
		m_ChkRtk      = (CheckBox)l_RetView.findViewById( R.id.modalgps_chkRtk );
		m_RadSelType  = (RadioGroup)l_RetView.findViewById( R.id.modalgps_radGroup );
		m_RadSelBase  = (RadioButton)l_RetView.findViewById( R.id.modalgps_radBase );
		m_RadSelRover = (RadioButton)l_RetView.findViewById( R.id.modalgps_radRover );
		
		// A receiver type other than 0 or 1 leaves m_iRadType at -1, so no radio button is
		// checked.
		if( savedInstanceState==null )
		{
			// DA PROFILO - Modo 0=RTK, 1=Postprocessato, 2=Rtk - PostProcessato
			switch( m_stUserProfile.m_stGps.m_nMode )
			{
			// A mode other than 0, 1 or 2 leaves both boxes unchecked.
			case 0:
				m_bModePP  = false;
				m_bModeRtk = true;
				break;
			case 1:
				m_bModePP  = true;
				m_bModeRtk = false;
				break;
			case 2:
				m_bModePP  = true;
				m_bModeRtk = true;
				break;
			}
			
			// DA PROFILO - Tipo ricevitore 0=Base 1=Rover
			if( m_stUserProfile.m_stGps.m_nTypeRic == 0 )
				m_iRadType  = R.id.modalgps_radBase;
			else if( m_stUserProfile.m_stGps.m_nTypeRic == 1 )
				m_iRadType = R.id.modalgps_radRover;
		}
		else
		{
			m_bModePP  = savedInstanceState.getBoolean( SAVED_BUNDLE_MODALPOSTPROC );
			m_bModeRtk = savedInstanceState.getBoolean( SAVED_BUNDLE_MODALRTK );
			m_iRadType = savedInstanceState.getInt( SAVED_BUNDLE_TYPESEL );
		}
			

		return l_RetView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onPause refreshes these cached states first, so leaving the page and coming back keeps
		// edits not yet saved to the profile.
		m_ChkPostProc.setChecked( m_bModePP );
		m_ChkRtk.setChecked( m_bModeRtk );
		
		m_RadSelType.check( m_iRadType );
	}

	@Override
	public void onPause()
	{
		// Caching here lets onResume restore the user's choices rather than the values decoded
		// from the profile.
		m_bModePP  = m_ChkPostProc.isChecked();
		m_bModeRtk = m_ChkRtk.isChecked();
		m_iRadType = m_RadSelType.getCheckedRadioButtonId();
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Read from the widgets rather than the cached fields, so the bundle reflects the current
		// choice whether or not onPause has run yet.
		savedInstanceState.putBoolean( SAVED_BUNDLE_MODALPOSTPROC, m_ChkPostProc.isChecked() );
		savedInstanceState.putBoolean( SAVED_BUNDLE_MODALRTK, m_ChkRtk.isChecked() );
		savedInstanceState.putInt( SAVED_BUNDLE_TYPESEL, m_RadSelType.getCheckedRadioButtonId() );
		
		super.onSaveInstanceState( savedInstanceState );
	}

	@Override
	public void saveData()
	{
		// Both boxes give 2, post-processing alone gives 1 and RTK alone gives 0; with neither
		// ticked the stored mode is left unchanged.
		if( m_ChkPostProc.isChecked() && m_ChkRtk.isChecked() )
			m_stUserProfile.m_stGps.m_nMode = 2;
		else if( m_ChkPostProc.isChecked() )
			m_stUserProfile.m_stGps.m_nMode = 1;
		else if( m_ChkRtk.isChecked() )
			m_stUserProfile.m_stGps.m_nMode = 0;

		// With no radio button checked the id is -1, so neither branch matches and the stored
		// receiver type is left unchanged.
		if( m_RadSelType.getCheckedRadioButtonId() == R.id.modalgps_radBase )
			m_stUserProfile.m_stGps.m_nTypeRic = 0;
		else if( m_RadSelType.getCheckedRadioButtonId() == R.id.modalgps_radRover  )
			m_stUserProfile.m_stGps.m_nTypeRic = 1;
	}
}
