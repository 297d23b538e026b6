package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;

/**
 * Page choosing the instrument type. Profile m_nType values 0..3 map to the four radio buttons
 * here, and back to 0..3 in saveData. Both mappings must be kept in step.
 */
public class JUserProf_PgGen00_TypeStrum extends JUserProfileFragment
{
	// Costanti di salvataggio variabili di classe nel bundle
    final static String SAVED_BUNDLE_TYPESEL 	= "nTypeSel";
    // variable	                             
	int m_idRadioStrum=-1;
	// Radio selezione tipo strumento
	RadioGroup m_RadSelStrum;

	// Create e destroy di activity
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // call super
        super.onCreate(savedInstanceState);
  }
    
    //////////////////////////////////////////////////////////////////////////
    // onCreateView 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                                                Bundle savedInstanceState)
    {
    View l_RetView;  
       // call super
        super.onCreateView(inflater, container, savedInstanceState);
        // inflate
        l_RetView = inflater.inflate(
                R.layout.lps_fragment_mercurio_profpagetypestrum_gen00, container, false);             
    	//////////////////////////////////////////////////////////////////////////
    	// Connect widgets to variables
		m_RadSelStrum =(RadioGroup)l_RetView.findViewById(R.id.seltypestrum_radGroup);
     	//////////////////////////////////////////////////////////////////////////
		// Set widget values
		// In base al campo selezione setta il Radio
		if(savedInstanceState == null)
		{
			// Preleva tipo strumento dal profilo utente
			if(m_stUserProfile.m_nType == 0) // Topografico
				m_idRadioStrum = R.id.seltypestrum_radioTopog;
			// These are separate ifs, not else-if. An m_nType outside 0..3 matches none and leaves
			// m_idRadioStrum at -1, and checking -1 in onResume clears the group.
			if(m_stUserProfile.m_nType == 1) // GPS
				m_idRadioStrum = R.id.seltypestrum_radioGps;
			if(m_stUserProfile.m_nType == 2) // Sola stazione laser
				m_idRadioStrum = R.id.seltypestrum_radioGpsLaser;
			if(m_stUserProfile.m_nType == 3) // Integrato topografico GPS
				m_idRadioStrum = R.id.seltypestrum_radioTopogGps;
		}
		else // ripristino dallo stato salvato
		{
			// getInt returns 0 when the key is missing.
			m_idRadioStrum = savedInstanceState.getInt(SAVED_BUNDLE_TYPESEL); 
		}
		// The radio is not set here; onResume applies m_idRadioStrum. That field is refreshed only
		// in onSaveInstanceState and saveData, so each resume re-applies the last stored id.
		return l_RetView;
    }
	
	//////////////////////////////////////////////////////////////////////////
    // onResume
	/////////////////////////////////////////////////////////////////////////
  
    @Override
    public void onResume()
    {
        // call super
        super.onResume();

      //////////////////////////////////////////////////////////////////////////       
        // Il ripristino dello stato e' gia stato effettuato in onCreateView
        // Setta il Radio Button generando un evento
        m_RadSelStrum.check(m_idRadioStrum);
	}
    
    //////////////////////////////////////////////////////////////////////////
    // onSaveInstance
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
         // Reads the checked id at save time, so the restore in onCreateView gets the choice shown
         // at that moment.
         super.onSaveInstanceState(savedInstanceState);
         // Salvo l'elemento selezionato
         m_idRadioStrum = m_RadSelStrum.getCheckedRadioButtonId();
         // save the elemento selezionato
         savedInstanceState.putInt(SAVED_BUNDLE_TYPESEL, m_idRadioStrum);
     }
    //////////////////////////////////////////////////////////////////////////
	// Salva Dati nel form
	@Override
	public void saveData()
	{
		
         // Salvo l'elemento selezionato
         m_idRadioStrum = m_RadSelStrum.getCheckedRadioButtonId();
         //////////////////////////////////
		// Setta la struttura m_stUserProfile in base all' radio elemento selezionato
		// m_idRadioStrum
   		if (m_idRadioStrum == R.id.seltypestrum_radioTopog) // Topografico
   		{
   			// With no radio checked the id is -1. None of these tests match, and m_nType keeps its
   			// previous value.
   			m_stUserProfile.m_nType = 0; // Topografico
   		}
   		
   		if (m_idRadioStrum == R.id.seltypestrum_radioGps) // GPS
   		{
   			m_stUserProfile.m_nType = 1; // GPS
   		}
   		
   		if (m_idRadioStrum == R.id.seltypestrum_radioGpsLaser) // Sola stazione laser
   		{
   			m_stUserProfile.m_nType = 2; // Sola stazione laser
   		}
   		
   		if (m_idRadioStrum == R.id.seltypestrum_radioTopogGps) // Integrato topografico GPS
   		{
   			m_stUserProfile.m_nType = 3; // Integrato topografico GPS
   		}
	}
}
