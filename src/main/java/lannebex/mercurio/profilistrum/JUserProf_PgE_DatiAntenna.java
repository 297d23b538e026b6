/*
 * Edits the GPS antenna settings of a user profile: the rover antenna for receiver type 1,
 * otherwise the base antenna, and always the base when the "bAntennaBase" argument is set.
 * onCreateView builds the antenna model list, sets the page title and fills the m_ fields from the
 * profile or from the saved Bundle. onResume copies those fields into the widgets and onPause
 * copies the widgets back, so the fields carry the page state between the two. Picking a model in
 * the spinner loads either its fixed parameters or the profile's stored ones, and locks or unlocks
 * the three parameter boxes. canAdvance validates the texts, writes them into the profile, pushes
 * it to the native layer and computes the effective antenna height; externalSaveProc chains
 * canAdvance and saveData.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

// pagina per la definizione dati antenna
public class JUserProf_PgE_DatiAntenna extends JUserProfileFragment 
{
	// Identificatori per oggetti salvati
	final static String SAVED_BUNDLE_TYPEALT 		= "nTypeAlt";
	final static String SAVED_BUNDLE_VALUEALT 		= "dValueAlt";
	final static String SAVED_BUNDLE_CHKOFFSET 		= "bChkOffset";
	final static String SAVED_BUNDLE_VALUEOFFSET	= "dValueOffset";
	/**
	 * m_iTypeAntSel is saved under this key and restored, so after recreation the model listener
	 * sees an unchanged index and keeps the restored parameters instead of reloading them from the
	 * model table.
	 */
	final static String SAVED_BUNDLE_TYPEANTSEL 	= "nTypeAntSel";
	final static String SAVED_BUNDLE_TYPEANT 		= "nTypeAnt";
	final static String SAVED_BUNDLE_VALUERAGGIO 	= "dValueRaggio";
	final static String SAVED_BUNDLE_VALUECFPTMIS 	= "dValueCfPtMis";
	final static String SAVED_BUNDLE_VALUECFBASEANT = "dValueCfBaseAnt";

	// Elementi riferiti al layout
	Spinner 	m_CmbTypeAlt;
	/**
	 * Widget references are assigned in onCreateView; every other method dereferences them, so
	 * none may run before the view exists.
	 */
	CheckBox	m_ChkOffset;
	EditText	m_EdtValueAlt;
	EditText	m_EdtValueOffset;
	
	/**
	 * The model spinner shows the DatiAnt_SpinModelAnt strings through its own adapter, while the
	 * JTipoAntenna objects with codes and geometry live in m_aaAntennaModel.
	 */
	Spinner 	m_CmbTypeAnt;
	EditText	m_EdtValueRaggio;
	EditText	m_EdtValueCfPtMis;
	EditText	m_EdtValueCfBaseAnt;
	
	TextView	m_LblDati;
	TextView	m_LblTypeAlt;
	
	/**
	 * Filled by loadData as a lookup table by position: item i here describes spinner entry i, so
	 * both lists must keep the same length and order.
	 */
	ArrayAdapter<JTipoAntenna> m_aaAntennaModel;
	
	/**
	 * Keeps the offset text in step with the checkbox. Unchecking stores the typed value in
	 * m_dValueOffsetOld and shows zero; checking restores that stored value. It is attached at the
	 * end of onCreateView, so setChecked in onResume also fires it when the state changes.
	 */
	CompoundButton.OnCheckedChangeListener OnChekedOffsetListener = new CompoundButton.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{// centro - check prisma attivo
			if (isChecked == true)
			{// ripristino il valore "vecchio" dell'offset
				// Restores the value remembered at the last uncheck, or 0.109 if the box was never
				// unchecked.
				m_EdtValueOffset.setText(NativeLibMercurio.formatDouble(m_dValueOffsetOld, 0, 3));
				m_EdtValueOffset.setEnabled(true);
			}
			else
			{// devo alienare l'attuale valore dall'offset per salvare il "vecchio" input
				// Read before the text is overwritten with zero, otherwise the user's value would
				// be lost; e.g. typing 0.250 and unchecking keeps 0.250 for the next check.
				m_dValueOffset = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueOffset.getText().toString());
				m_dValueOffsetOld = m_dValueOffset;
				m_EdtValueOffset.setText(NativeLibMercurio.formatDouble(0.0, 0, 3));
				m_EdtValueOffset.setEnabled(false);
			}
		}
	};
	
	/**
	 * Runs on every spinner selection, including the one made by setSelection in onResume.
	 * Parameters are reloaded only when the position differs from m_iTypeAntSel. Because
	 * onCreateView presets that field to the profile's or the saved index, the first callback
	 * keeps those values and only refreshes enablement.
	 */
	AdapterView.OnItemSelectedListener CmbTypeAntListener = new AdapterView.OnItemSelectedListener() 
	{
		public void onItemSelected(AdapterView<?> ParentAdp, View view, int a_nIndice, long id) 
		{
			if (m_iTypeAntSel != a_nIndice) 
			{
				m_iTypeAntSel = a_nIndice;
				// The spinner position indexes m_aaAntennaModel directly, which relies on both
				// lists sharing one order.
				int iTipo = m_aaAntennaModel.getItem(a_nIndice).m_nTipo;
				
				/*---<<< Modello antenna >>>---*/
				// Nulla e  Libera
				if ((iTipo == 0) || (iTipo == 1000))
				{// caso di tipo antenna 0 o 1000, occorre utilizzare i valori salvati nel profilo
					// Codes 0 and 1000 have no fixed geometry, so the values last stored in the
					// profile are shown. The rover antenna is used only for receiver type 1
					// without a forced base, the same test used in onCreateView and canAdvance.
					if ((m_stUserProfile.m_stGps.m_nTypeRic == 1) && 
						(m_bForceToAntennaBase == false))
					{// attualmente siamo in antenna Rover
						m_dValueRaggio = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius;
						m_dValueCfPtMis = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis;
						m_dValueCfBaseAnt = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase;
					}
					else
					{// questa è una antenna Base
						m_dValueRaggio = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius;
						m_dValueCfPtMis = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis;
						m_dValueCfBaseAnt = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase;						
					}
					
				}
				else
				{// tipo antenna non tutto NULL e non LIBERA
					// Any other code takes the table values from loadData; e.g. the entry at index
					// 1 gives 0.1215, 0.0210 and 0.0540.
					m_dValueRaggio = m_aaAntennaModel.getItem(a_nIndice).m_dRaggioAnten;
					m_dValueCfPtMis = m_aaAntennaModel.getItem(a_nIndice).m_dAltCFasPMis;
					m_dValueCfBaseAnt = m_aaAntennaModel.getItem(a_nIndice).m_dAltCFasBase;
				}
				
				// Same 0, 4 format arguments as onResume, so the boxes look the same whichever
				// path filled them.
				m_EdtValueRaggio.setText(NativeLibMercurio.formatDouble(m_dValueRaggio, 0, 4));
				m_EdtValueCfPtMis.setText(NativeLibMercurio.formatDouble(m_dValueCfPtMis, 0, 4));
				m_EdtValueCfBaseAnt.setText(NativeLibMercurio.formatDouble(m_dValueCfBaseAnt, 0, 4));
			}
			
			// Outside the index check, so even reselecting the current model refreshes which boxes
			// are editable.
			setEnable();
		}
		
		public void onNothingSelected(AdapterView<?> ParentAdp) 
		{
		}
	};

	/**
	 * Working copies of the widget values: onCreateView fills them, onResume pushes them into the
	 * widgets and onPause reads them back.
	 */
	int		m_iTypeAlt = -1;
	double	m_dValueAlt = 0.0;
	boolean	m_bOffset = false;
	double 	m_dValueOffset = 0.0;
	
	/**
	 * Until onCreateView assigns it, -1 matches no spinner position, so a selection at that point
	 * always counts as a change and loads parameters.
	 */
	int		m_iTypeAntSel = -1;
	double	m_dValueRaggio = 0.0;
	double	m_dValueCfPtMis = 0.0;
	double	m_dValueCfBaseAnt = 0.0;
	
	// Determina se l'antenna da trattare è Rover o Base in un Roverb (Rover con Base locale)
	boolean m_bForceToAntennaBase = false;
	/**
	 * Value put back into the offset box when the checkbox is checked; it is replaced by the box's
	 * content each time the checkbox is unchecked.
	 */
	double  m_dValueOffsetOld = 0.109;
	
	/**
	 * Pairs each code from Antenna_Model with the label at the same index of DatiAnt_SpinModelAnt
	 * and the geometry written on that line. Both resource arrays need at least 29 items, or
	 * indexing at 28 throws ArrayIndexOutOfBoundsException. The spinner shows every string of
	 * DatiAnt_SpinModelAnt, so that array must hold exactly as many items as are added here.
	 */
	public void loadData(View a_RetView) 
	{
		// definizione del tipo antenna: <numero, descrizione, raggio, altCFasPMis, altCFasBase
		m_aaAntennaModel = new ArrayAdapter<JTipoAntenna>(a_RetView.getContext(), android.R.layout.simple_spinner_item);
		int[]		l_sAntId = getResources().getIntArray(R.array.Antenna_Model);
		String[]	l_sName = getResources().getStringArray(R.array.DatiAnt_SpinModelAnt);
			
		// Entries with all-zero geometry (indexes 0, 11 and 20) show these zeros unless their code
		// is 0 or 1000, in which case the listener and onCreateView use the profile's values
		// instead.
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[0],  l_sName[0],  0.0000, 0.0000, 0.0000));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[1],  l_sName[1],  0.1215, 0.0210, 0.0540));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[2],  l_sName[2],  0.1855, 0.0546, 0.1131));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[3],  l_sName[3],  0.1630, 0.0773, 0.0803));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[4],  l_sName[4],  0.0897, 0.0268, 0.0543));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[5],  l_sName[5],  0.0897, 0.0175, 0.0450));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[6],  l_sName[6],  0.1000, 0.0093, 0.0368));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[7],  l_sName[7],  0.1900, 0.0628, 0.0973));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[8],  l_sName[8],  0.1900, 0.0598, 0.0943));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[9],  l_sName[9],  0.1900, 0.0604, 0.0949));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[10], l_sName[10], 0.1900, 0.0589, 0.0934));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[11], l_sName[11], 0.0000, 0.0000, 0.0000));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[12], l_sName[12], 0.0763, 0.0755, 0.1060));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[13], l_sName[13], 0.0763, 0.0775, 0.1080));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[14], l_sName[14], 0.07755, 0.0715, 0.1020));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[15], l_sName[15], 0.07755, 0.0715, 0.1020));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[16], l_sName[16], 0.0958, 0.0476, 0.2156));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[17], l_sName[17], 0.089, 0.0381, 0.0933));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[18], l_sName[18], 0.0975, 0.0488, 0.2168));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[19], l_sName[19], 0.0975, 0.0533, 0.2213));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[20], l_sName[20], 0.0000, 0.0000, 0.0000));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[21], l_sName[21], 0.089, 0.0380, 0.0932));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[22], l_sName[22], 0.095, 0.0257, 0.0557));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[23], l_sName[23], 0.100, 0.0947, 0.0947));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[24], l_sName[24], 0.089, 0.0367, 0.0919));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[25], l_sName[25], 0.089, 0.0379, 0.0931));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[26], l_sName[26], 0.095, 0.0257, 0.0557));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[27], l_sName[27], 0.100, 0.1518, 0.1518));
		m_aaAntennaModel.add(new JTipoAntenna(l_sAntId[28], l_sName[28], 0.100, 0.1567, 0.1567));

		// Only sets the dropdown layout; in this class the adapter is never attached to a spinner
		// and serves as a lookup table.
		m_aaAntennaModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// loadData must run before the profile lookups further down, which search
		// m_aaAntennaModel.
		View 		l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagedatiantenna_gps05, container, false);
		
		// Caricamento dati
		loadData(l_RetView);
		
		// Recupero riferimenti al layout
		m_LblTypeAlt = (TextView) l_RetView.findViewById(R.id.datiantenna_lblAlt);
		// The label takes focus at start, so none of the EditText boxes is focused when the page
		// opens.
		m_LblDati = (TextView) l_RetView.findViewById(R.id.datiantenna_lblDati);
		m_LblDati.setFocusable(true);
		m_LblDati.setFocusableInTouchMode(true);
		m_LblDati.requestFocus();
		
		m_CmbTypeAlt = (Spinner)l_RetView.findViewById(R.id.datiantenna_cmbTypeAlt);
		m_EdtValueAlt = (EditText)l_RetView.findViewById(R.id.datiantenna_edtAlt);
		m_ChkOffset = (CheckBox)l_RetView.findViewById(R.id.datiantenna_chkOffset);
		m_EdtValueOffset = (EditText)l_RetView.findViewById(R.id.datiantenna_edtOffset);
		
		m_CmbTypeAnt	= (Spinner)l_RetView.findViewById(R.id.datiantenna_cmbModel);
		m_EdtValueRaggio = (EditText)l_RetView.findViewById(R.id.datiantenna_edtRaggio);
		m_EdtValueCfPtMis = (EditText)l_RetView.findViewById(R.id.datiantenna_edtCfPtMis);
		m_EdtValueCfBaseAnt = (EditText)l_RetView.findViewById(R.id.datiantenna_edtCfBaseAnt);
	
		// Inizializzazione elementi Jview
		// >>Combo box "Altezze fasi": da array di stringhe xml "DatiAnt_SpinTypeAlt"
		ArrayAdapter<CharSequence> l_aaTypeAltAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), 
																	R.array.DatiAnt_SpinTypeAlt, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		l_aaTypeAltAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Applicazione dell'adpater alla spinner
		m_CmbTypeAlt.setAdapter(l_aaTypeAltAdapter);				
	
		// >>Combo box "Modelli antenna": da array di stringhe xml "DatiAnt_SpinModelAnt"
		ArrayAdapter<CharSequence> l_aaModelAntAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), 
				R.array.DatiAnt_SpinModelAnt, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		l_aaModelAntAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Applicazione dell'adpater alla spinner
		m_CmbTypeAnt.setAdapter(l_aaModelAntAdapter);
		
        // A missing argument or key reads as false, leaving the choice to the receiver type.
        if (getArguments() != null)
        {
            m_bForceToAntennaBase = getArguments().getBoolean("bAntennaBase");
        }
        
        // Titolo della pagina secondo il tipo di antenna "Rover" o "Base"
		if ((m_stUserProfile.m_stGps.m_nTypeRic == 0) || 
				(m_bForceToAntennaBase == true))
		{
            // The base title is used for receiver type 0 or a forced base; inside
            // JDlgUserProfileMain the dialog title is prefixed, otherwise only the subtitle is
            // shown.
            String sTitle;
            
            // Determino il titolo
            if (getActivity().getClass() == JDlgUserProfileMain.class)
            {
                sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            
                // tipo di configurazione da aggiungere
                String sSubTitle = getResources().getString(R.string.DatiAnt_dlgTitleBase);
                sTitle += " - " + sSubTitle;
            }
            else
                // finestra singola
                sTitle = getResources().getString(R.string.DatiAnt_dlgTitleBase);
            
            // imposto il titolo
            getActivity().setTitle(sTitle);
			
			// Height and offset rows are hidden for an unforced base page not shown on its own;
			// their widgets still hold values and canAdvance still reads them.
			if ((m_bShowSingol == false) && (m_bForceToAntennaBase == false))
			{
				m_LblTypeAlt.setVisibility(View.GONE);
				m_CmbTypeAlt.setVisibility(View.GONE);
				m_EdtValueAlt.setVisibility(View.GONE);
				m_ChkOffset.setVisibility(View.GONE);
				m_EdtValueOffset.setVisibility(View.GONE);
			}
		}
		else
		{
            String sTitle;
            
            // Determino il titolo
            if (getActivity().getClass() == JDlgUserProfileMain.class)
            {
                sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            
                // tipo di configurazione da aggiungere
                String sSubTitle = getResources().getString(R.string.DatiAnt_dlgTitleRover);
                sTitle += " - " + sSubTitle;
            }
            else
                // finestra singola
                sTitle = getResources().getString(R.string.DatiAnt_dlgTitleRover);

	        // imposto il titolo
	        getActivity().setTitle(sTitle);
		}

		// Valori iniziali presi dal profilo utente
		if (savedInstanceState == null)
		{
			// Rover when the receiver type is 1 and no base is forced; every other case loads the
			// base antenna.
			if ((m_stUserProfile.m_stGps.m_nTypeRic == 1) &&
				(m_bForceToAntennaBase == false))
			{
				// definizione valori di default antenna Rover: dal profilo o default
				m_iTypeAlt = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntHType;
				m_dValueAlt = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntHMis;
				// NB: per le antenne base non numerato da gestire, sempre da considerare FALSO
				m_bOffset = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma != 0.0;
				// m_bOffset above is true exactly when this stored offset is non-zero; e.g. 0.0
				// leaves the checkbox unchecked.
				m_dValueOffset = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma;
				
				// nel ciclo for, carico la combobox e seleziono anche il modello antenna, inoltre a seconda
				// del tipo di antenna salvata preparo i default per i dati riferiti alle antenne
				int l_nAntModelRoverProfile = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntModel;
				// Linear search for the stored model code; the match gives the spinner index. If
				// no entry carries the code, m_iTypeAntSel and the three parameters keep their
				// previous values.
				for(int l_iElem = 0; l_iElem < m_aaAntennaModel.getCount(); l_iElem++)
				{
					JTipoAntenna l_TipoAntenna = m_aaAntennaModel.getItem(l_iElem);
					if (l_TipoAntenna.m_nTipo == l_nAntModelRoverProfile)
					{
						m_iTypeAntSel = l_iElem;
						// Codes 0 and 1000 keep the user's own geometry from the profile; any
						// other code takes the table geometry, replacing what the profile held.
						if ((l_nAntModelRoverProfile == 0) || (l_nAntModelRoverProfile == 1000))
						{
							// il tipo di antenna impostato rientra tra quelli liberi
							m_dValueRaggio = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius;
							m_dValueCfPtMis = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis;
							m_dValueCfBaseAnt = m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase;
							break;
						}
						
						// in un caso differente, a seconda del tipo di antenna in lista trovato
						// vado a definire i parametri coerenti con i dati della lista
						m_dValueRaggio = l_TipoAntenna.m_dRaggioAnten;
						m_dValueCfPtMis = l_TipoAntenna.m_dAltCFasPMis;
						m_dValueCfBaseAnt = l_TipoAntenna.m_dAltCFasBase;
						break;
					}
				}				
			}
			else
			{
				// definizione valori di default antenna Base: dal profilo o default
				m_iTypeAlt = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntHType;
				m_dValueAlt = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntHMis;
				// For the base the checkbox always starts unchecked whatever the stored offset,
				// and onResume disables it.
				m_bOffset = false;
				m_dValueOffset = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_dOffsetPrisma;
				
				// nel ciclo for, carico la combobox e seleziono anche il modello antenna, inoltre a seconda
				// del tipo di antenna salvata preparo i default per i dati riferiti alle antenne
				int l_nAntModelBaseProfile = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntModel;
				// Same lookup as for the rover, on the base antenna's model code.
				for(int l_iElem = 0; l_iElem < m_aaAntennaModel.getCount(); l_iElem++)
				{
					JTipoAntenna l_TipoAntenna = m_aaAntennaModel.getItem(l_iElem);
					if (l_TipoAntenna.m_nTipo == l_nAntModelBaseProfile)
					{
						m_iTypeAntSel = l_iElem;
						if ((l_nAntModelBaseProfile == 0) || (l_nAntModelBaseProfile == 1000))
						{
							// il tipo di antenna impostato rientra tra quelli liberi
							m_dValueRaggio = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius;
							m_dValueCfPtMis = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis;
							m_dValueCfBaseAnt = m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase;
							break;
						}

						// in un caso differente, a seconda del tipo di antenna in lista trovato
						// vado a definire i parametri coerenti con i dati della lista
						m_dValueRaggio = l_TipoAntenna.m_dRaggioAnten;
						m_dValueCfPtMis = l_TipoAntenna.m_dAltCFasPMis;
						m_dValueCfBaseAnt = l_TipoAntenna.m_dAltCFasBase;
						break;
					}
				}
			}
		}
		else
		{
			// oppure ripristino i dati salvati se l'app è stata bruscamente chiusa
			m_iTypeAlt = savedInstanceState.getInt(SAVED_BUNDLE_TYPEALT);
			// These values come from the widgets at onSaveInstanceState, not from the profile, so
			// edits not yet accepted survive recreation.
			m_dValueAlt = savedInstanceState.getDouble(SAVED_BUNDLE_VALUEALT);
			m_bOffset = savedInstanceState.getBoolean(SAVED_BUNDLE_CHKOFFSET);
			m_dValueOffset = savedInstanceState.getDouble(SAVED_BUNDLE_VALUEOFFSET);
			m_iTypeAntSel = savedInstanceState.getInt(SAVED_BUNDLE_TYPEANTSEL);
			m_dValueRaggio = savedInstanceState.getDouble(SAVED_BUNDLE_VALUERAGGIO);
			m_dValueCfPtMis = savedInstanceState.getDouble(SAVED_BUNDLE_VALUECFPTMIS);
			m_dValueCfBaseAnt = savedInstanceState.getDouble(SAVED_BUNDLE_VALUECFBASEANT);
		}
		
		// listeners     
		m_ChkOffset.setOnCheckedChangeListener(OnChekedOffsetListener);
		// Attached after the fields are set, so the callbacks fired by onResume's selections see
		// the final m_iTypeAntSel and m_dValueOffsetOld.
		m_CmbTypeAnt.setOnItemSelectedListener(CmbTypeAntListener);
		
		return l_RetView;
	}

	@Override
    public void onResume() 
	{
		super.onResume();

		// Pushes the field copies into the widgets; setChecked and setSelection below can fire the
		// listeners, so the order of the following steps matters.
		m_CmbTypeAlt.setSelection(m_iTypeAlt);
		m_EdtValueAlt.setText(NativeLibMercurio.formatDouble(m_dValueAlt, 0, 3));
		
		// The checkbox is usable only on the rover page.
		m_ChkOffset.setEnabled((m_stUserProfile.m_stGps.m_nTypeRic == 1) && (m_bForceToAntennaBase == false));
		m_ChkOffset.setChecked(m_bOffset);
		// Text is written after setChecked, so a checkbox callback restoring m_dValueOffsetOld is
		// overwritten with the stored offset. Editability follows the value, not the checkbox: 0.0
		// gives a disabled box.
		m_EdtValueOffset.setEnabled(m_dValueOffset != 0.0);
		m_EdtValueOffset.setText(NativeLibMercurio.formatDouble(m_dValueOffset, 0, 3));
		
		// Selecting m_iTypeAntSel fires the model listener with an unchanged index, so it only
		// calls setEnable; the texts below then show the field values.
		m_CmbTypeAnt.setSelection(m_iTypeAntSel);
		m_EdtValueRaggio.setText(NativeLibMercurio.formatDouble(m_dValueRaggio, 0, 4));
		m_EdtValueCfPtMis.setText(NativeLibMercurio.formatDouble(m_dValueCfPtMis, 0, 4));
		m_EdtValueCfBaseAnt.setText(NativeLibMercurio.formatDouble(m_dValueCfBaseAnt, 0, 4));
	}

	@Override
	public void onPause()
	{
		// Captures the widgets before super.onPause so the next onResume restores what the user
		// typed.
		m_iTypeAlt = m_CmbTypeAlt.getSelectedItemPosition();
		m_dValueAlt = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueAlt.getText().toString());
		m_bOffset = m_ChkOffset.isChecked();
		m_dValueOffset = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueOffset.getText().toString());
		m_dValueRaggio = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueRaggio.getText().toString());
		m_dValueCfPtMis = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfPtMis.getText().toString());
		m_dValueCfBaseAnt = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfBaseAnt.getText().toString());
		super.onPause();
	}

	/**
	 * Reads the current spinner position, so the spinner must already have a selection. The
	 * parameter boxes are editable only for codes 0 and 1000.
	 */
	public void setEnable() 
	{// editabili solo per modello antenna LIBERA o NESSUNA
		int l_iCurSel = m_CmbTypeAnt.getSelectedItemPosition();
		if ((m_aaAntennaModel.getItem(l_iCurSel).m_nTipo == 1000) || 
			(m_aaAntennaModel.getItem(l_iCurSel).m_nTipo == 0))
		{
			m_EdtValueRaggio.setEnabled(true);
			m_EdtValueCfPtMis.setEnabled(true);
			m_EdtValueCfBaseAnt.setEnabled(true);
		}
		else
		{
			m_EdtValueRaggio.setEnabled(false);
			m_EdtValueCfPtMis.setEnabled(false);
			m_EdtValueCfBaseAnt.setEnabled(false);
		}
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Reads the widgets directly, since the fields may lag behind the current texts until
		// onPause runs.
		savedInstanceState.putInt(SAVED_BUNDLE_TYPEALT, m_CmbTypeAlt.getSelectedItemPosition());
		savedInstanceState.putDouble(SAVED_BUNDLE_VALUEALT, NativeLibMercurio.parseDoubleOrDefault(m_EdtValueAlt.getText().toString()));
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKOFFSET, m_ChkOffset.isChecked());
		savedInstanceState.putDouble(SAVED_BUNDLE_VALUEOFFSET, NativeLibMercurio.parseDoubleOrDefault(m_EdtValueOffset.getText().toString()));
		// The tracked index is saved, not the spinner position, so the restored value matches the
		// listener's comparison.
		savedInstanceState.putInt(SAVED_BUNDLE_TYPEANTSEL, m_iTypeAntSel);
		savedInstanceState.putInt(SAVED_BUNDLE_TYPEANT, m_CmbTypeAnt.getSelectedItemPosition());
		savedInstanceState.putDouble(SAVED_BUNDLE_VALUERAGGIO, NativeLibMercurio.parseDoubleOrDefault(m_EdtValueRaggio.getText().toString()));
		savedInstanceState.putDouble(SAVED_BUNDLE_VALUECFPTMIS, NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfPtMis.getText().toString()));
		savedInstanceState.putDouble(SAVED_BUNDLE_VALUECFBASEANT, NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfBaseAnt.getText().toString()));
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Parses the five texts and shows an error toast with false if isAboveLimit reports any of
	 * them. Otherwise it writes them into the rover or base antenna of m_stUserProfile. It returns
	 * true only when the effective-height step also succeeds.
	 */
	@Override
	public boolean canAdvance()
	{
        // recupero le risultanze delle fragments
        double l_nAntHMis = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueAlt.getText().toString());
        double l_dOffsetPrisma = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueOffset.getText().toString());
        double l_nAntRadius = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueRaggio.getText().toString());
        double l_nHCFOnPtMis = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfPtMis.getText().toString());
        double l_nHCFOnBase = NativeLibMercurio.parseDoubleOrDefault(m_EdtValueCfBaseAnt.getText().toString());
        boolean l_bCanAdvance;

		// Se il valore in entrata è stato corretto
        if ((NativeLibMercurio.isAboveLimit(l_nAntHMis) == false) &&
        	(NativeLibMercurio.isAboveLimit(l_dOffsetPrisma) == false) &&
        	(NativeLibMercurio.isAboveLimit(l_nAntRadius) == false) &&
        	(NativeLibMercurio.isAboveLimit(l_nHCFOnPtMis) == false) &&
        	(NativeLibMercurio.isAboveLimit(l_nHCFOnBase) == false))
		{
			// The offset is written only for the rover; the base branch leaves its stored
			// m_dOffsetPrisma as it was.
			if ((m_stUserProfile.m_stGps.m_nTypeRic == 1) &&
				(m_bForceToAntennaBase == false))
			{
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntHType = m_CmbTypeAlt.getSelectedItemPosition();
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntHMis = l_nAntHMis;
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma = l_dOffsetPrisma;
				// The model code, not the spinner position, is stored; onCreateView searches for
				// this code on the next load.
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntModel = m_aaAntennaModel.getItem(m_CmbTypeAnt.getSelectedItemPosition()).m_nTipo;
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius = l_nAntRadius;
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis = l_nHCFOnPtMis;
				m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase = l_nHCFOnBase;
			}
			else
			{
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntHType = m_CmbTypeAlt.getSelectedItemPosition();
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntHMis = l_nAntHMis;
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntModel = m_aaAntennaModel.getItem(m_CmbTypeAnt.getSelectedItemPosition()).m_nTipo;
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius = l_nAntRadius;
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis = l_nHCFOnPtMis;
				m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase = l_nHCFOnBase;
			}

			// Salva l'oggetto sul WrapProfile System per la manipolazione
			NativeLibGmw2scom.UserProfile_SetProfile(m_pUserProfile, m_stUserProfile);

			// calcolo altezza antenna effettiva
			boolean l_bResult;
			// By now SetProfile has copied m_stUserProfile to the native handle m_pUserProfile,
			// the only input the calc functions take; calling them earlier would use the old
			// values. On success the effective height is read back into m_nAntHEff.
			if ((m_stUserProfile.m_stGps.m_nTypeRic == 1) &&
					(m_bForceToAntennaBase == false))
				l_bResult = NativeLibGmw2scom.UserProfile_CalcAltAntEffRover(m_pUserProfile);
			else
			{
				// For the base, the effective height is calculated only when the page is shown on
				// its own; otherwise the step counts as successful without a calculation.
				if (m_bShowSingol)
				{
					l_bResult = NativeLibGmw2scom.UserProfile_CalcAltAntEffBase(m_pUserProfile);
					if (l_bResult == false)
					{
						l_bResult = false;
					}
					else
						l_bResult = true;
				}
				else
				{
					l_bResult = true;
				}
			}
			
			// interrogo il risultato
			if (l_bResult == false)
			{
				// Same message as for out-of-range values; the profile fields written above stay
				// changed even though false is returned.
				GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgValueValMiss, Toast.LENGTH_LONG).show();
				l_bCanAdvance = false;
			}
			else
			{
				// recupero l'altezza di antenna effettiva corrispondente
				if ((m_stUserProfile.m_stGps.m_nTypeRic == 1) &&
						(m_bForceToAntennaBase == false))
					m_stUserProfile.m_stGps.m_stRover.m_stAntenna.m_nAntHEff = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(m_pUserProfile);
				else
					m_stUserProfile.m_stGps.m_stBase.m_stAntenna.m_nAntHEff = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(m_pUserProfile);
				l_bCanAdvance = true;
			}
		
		}
		else
		{
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgValueValMiss, Toast.LENGTH_LONG).show();
			l_bCanAdvance = false;
		}
        
        return l_bCanAdvance;
	}

    /**
     * Only a page shown on its own pushes the antenna mode from the profile to the GPS
     * instruments; otherwise nothing is done.
     */
    @Override
    public void saveData()
    {
    	// Imposta la modalità antenna negli strumenti GPS a partire dal profilo utente
        if (m_bShowSingol)
        {
            NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaMode(NativeLibGmw8flce.GetStrumentiGps(), m_pUserProfile);
        }
    }
    
    /**
     * Returns true without validating while m_bFragPaused is set. Otherwise it saves only when
     * canAdvance accepts the data, and reports false when it does not.
     */
    public boolean externalSaveProc()
    {
    	boolean l_bRet = true;
    	if (m_bFragPaused == false)
    	{
    		if (canAdvance() == true) 
				saveData();
    		else
    			l_bRet = false;
		}
    	
        return l_bRet;
	}
}
