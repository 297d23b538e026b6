package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;

/**
 * Wizard page for choosing the map projection chain: geodetic system, then projection, then
 * geographic zone. Each spinner's contents depend on the selection in the one before it.
 */
public class JUserCalibr_Pg41_ProiezMap extends JUserCalibrationFragment {

	// Valori Gestiti nel Bundle
	// -------------------------
	static final String SAVED_BUNDLE_ELLIS = "sEllissoide";
	static final String SAVED_BUNDLE_SISGEOSEL = "nSisGeoSel";
	static final String SAVED_BUNDLE_RAPCARTSEL = "nRapCartSel";
	static final String SAVED_BUNDLE_ZONAGEOSEL = "nZonaGeoSel";
	static final String SAVED_BUNDLE_ITALYEDIT = "sItalyEdit";
	static final String SAVED_BUNDLE_WORLDADD = "sWorldAdd";

	// Costanti
	// --------
	static final int EDIT_ZONA_GEO = 1000;
	/**
	 * Request codes for the zone dialog. onActivityResult tells an edit from an add by these
	 * codes.
	 */
	static final int ADD_ZONA_GEO = 1001;

	
	// Versione di programma da applicare nel controllo del GridFile
	// -------------------------------------------------------------
	static final short PRG_VER_260 = 720;


	// Funzione di gestione dei ListeBox
	// ---------------------------------
	Spinner m_CmbSisGeo;
	Spinner m_CmbRapCart;
	Spinner m_CmbZonaGeo;
	EditText m_EdtEllis;

	Button m_BtnItalyEdit;
	Button m_BtnWorldAdd;

	/**
	 * Cached selection and labels. onResume pushes these into the widgets, so they must be correct
	 * before the page resumes.
	 */
	String m_sEllissoide = "";
	int m_iZonaGeoSel = -1;
	int m_iRapCartSel = -1;
	int m_iSisGeoSel = -1;
	String m_sWorldAdd = "";
	String m_sItalyEdit = "";
	/**
	 * Stays false until the zone spinner reports its first selection. Until then, selection events
	 * from the geodetic and projection spinners do not rebuild the spinners below them.
	 */
	boolean m_bCheckValue = false;

	/**
	 * Native library handle. It stays 0 until onCreateView gets it from the shared coordinate
	 * converter, and every LibMap call here needs it.
	 */
	long m_pLibMap = 0;



	// OnItemSelectedListener - Gestore di Evento di Selezione del Sistema Geodetico
	// -----------------------------------------------------------------------------
	OnItemSelectedListener OnProiezMapCmbSisGeoItemSelcted = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Without this guard, the selection events Android fires while the spinners are first
			// filled would rebuild the projection list and lose the indices onResume has just
			// restored.
			if (m_bCheckValue)
				setSpinnerRapCart( getView() );
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// OnItemSelectedListener - Gestore di Evento di Selezione delle Proiezioni
	// ------------------------------------------------------------------------
	OnItemSelectedListener OnProiezMapCmbRapCartItemSelcted = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (m_bCheckValue)
				setSpinnerZonaGeo( getView() );
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// OnItemSelectedListener - Gestore di Evento di Selezione delle Zone Geografiche
	// ------------------------------------------------------------------------------
	OnItemSelectedListener OnProiezMapCmbZonaGeoItemSelcted = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// onResume clears this flag before rebuilding the spinners, so it is set again by the
			// first zone selection after each rebuild.
			if (! m_bCheckValue) m_bCheckValue = true;
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// OnClickListener - Gestore di Evento di Click del Bottone di Edit
	// ----------------------------------------------------------------
	OnSingleClickListener OnProizMapBtnItalyEditClick = new OnSingleClickListener() {
		public void onSingleClick(View v) {

			// Verifica Preventiva
			// -------------------
			if (m_CmbSisGeo.getSelectedItemPosition() == 0) {
				NativeLibGmw2cogr.LibMap_SetUtmWGS84Italy( m_pLibMap );
				setSpinnerRapCart(getView());
				return;
			}

			// Salvo gli Indici di Sistema della Situazione in cui sono
			// --------------------------------------------------------
			m_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();
			// The indices are stored in the fields because onResume runs again when the dialog
			// returns and reselects from them.
			m_iRapCartSel = m_CmbRapCart.getSelectedItemPosition();
			m_iZonaGeoSel = m_CmbZonaGeo.getSelectedItemPosition();

			// Determino la DatumConv da editare
			// ---------------------------------
			long pDatumConv = 
				NativeLibGmw2cogr.LibMap_GetDatAt(
						m_pLibMap, m_iSisGeoSel, m_iRapCartSel, m_iZonaGeoSel) ;

			// Lancio di CTRL - Edit di una ZonaGeografica
			Intent l_EditZonaGeoIntent = new Intent(getView().getContext(), JDlgEditZonaGeografica.class);
			// The native DatumConv handle travels as a long extra. The add button sends 0 here
			// instead.
			l_EditZonaGeoIntent.putExtra("pDatumConv", pDatumConv);
			l_EditZonaGeoIntent.putExtra("bFromStd", false);
			startActivityForResult(l_EditZonaGeoIntent, EDIT_ZONA_GEO);

		}
	};

	// OnClickListener - Gestore di Evento di Click del Bottone di Add
	// ---------------------------------------------------------------
	OnSingleClickListener OnProizMapBtnWorldAddClick = new OnSingleClickListener() {
		public void onSingleClick(View v) {

			// Verifica Preventiva
			// -------------------
			if (m_CmbSisGeo.getSelectedItemPosition() == 0) {
				// Same as the edit button at index 0, but this applies the worldwide UTM WGS84
				// zones.
				NativeLibGmw2cogr.LibMap_SetUtmWGS84World( m_pLibMap );
				setSpinnerRapCart(getView());
				return;
			}

			// Salvo gli Indici di Sistema della Situazione in cui sono
			// --------------------------------------------------------
			m_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();
			m_iRapCartSel = m_CmbRapCart.getSelectedItemPosition();
			m_iZonaGeoSel = m_CmbZonaGeo.getSelectedItemPosition();

			// Lancio di CTRL - Edit di una ZonaGeografica
			Intent l_EditZonaGeoIntent = new Intent(getView().getContext(), JDlgEditZonaGeografica.class);
			// 0 means there is no existing DatumConv. bFromStd true opens the dialog in add mode.
			l_EditZonaGeoIntent.putExtra("pDatumConv", 0 );
			l_EditZonaGeoIntent.putExtra("bFromStd", true);
			startActivityForResult(l_EditZonaGeoIntent, ADD_ZONA_GEO);

        }
	};


	// Creazione del Fragment di Visualizzazione
	// -----------------------------------------
	@Override
	public View onCreateView(LayoutInflater a_pInflater, ViewGroup a_pContainer,
			Bundle a_pSavedInstanceState) {

		// Fragment Base
		// -------------
		super.onCreateView( a_pInflater, a_pContainer, a_pSavedInstanceState );


		// Gonfia il Layout e ne ritorna il riferimento
		// --------------------------------------------
		View l_RetView = a_pInflater.inflate(
			R.layout.lgo_fragment_mercurio_calibrpage41_proiezmappa, 
			a_pContainer, 
			false);


		// Nome del Fragment
		// -----------------
		String sTitle = 
			getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		// The title is the wizard title plus " - " plus this page's name.
		String sSubTitle = 
			getResources().getString(R.string.ProiezMap_DlgTitle);
		sTitle = sTitle + " - " + sSubTitle;
		getActivity().setTitle(sTitle);


		// Collegamento comandi di interfaccia
		// -------------------------------------
		m_EdtEllis = (EditText) l_RetView.findViewById(R.id.proiezmap_edtEllis);
		m_CmbSisGeo = (Spinner) l_RetView.findViewById(R.id.proiezmap_cmbSisGeo);
		m_CmbRapCart = (Spinner) l_RetView.findViewById(R.id.proiezmap_cmbRapCart);
		m_CmbZonaGeo = (Spinner) l_RetView.findViewById(R.id.proiezmap_cmbZonaGeo);
		m_BtnItalyEdit = (Button) l_RetView.findViewById(R.id.proiezmap_btnItalyEdit);
		m_BtnWorldAdd = (Button) l_RetView.findViewById(R.id.proiezmap_btnWorldAdd);

		// Gestione degli eventi dei comandi di interfaccia
		// --------------------------------------------------
		m_CmbSisGeo.setOnItemSelectedListener( OnProiezMapCmbSisGeoItemSelcted );
		m_CmbRapCart.setOnItemSelectedListener( OnProiezMapCmbRapCartItemSelcted );
		m_CmbZonaGeo.setOnItemSelectedListener( OnProiezMapCmbZonaGeoItemSelcted );
        
		// Ottengo il riferimento all'elenco globale di conversioni di riferimento
		// -----------------------------------------------------------------------
		m_pLibMap = NativeLibGmw2cogr.ConvCoord_GetLibMap( m_MainDlg.m_pConvCoord );


		// Risoluzione manuale dello stato dei comandi di gestione
		//e di alcune variabili di memorizzazione
		// --------------------------------------------------------
		if (a_pSavedInstanceState == null) {
			
			// Caricamento dello stato dei comandi di gestione e delle variabili di
			// memorizzaione dalle impostazioni globali della applicazione
			// -------------------------------------------------------------------
			int[] l_iValue = new int[3];
			// The native call fills the array as [0] geodetic system, [1] projection, [2] zone.
			NativeLibGmw2cogr.ConvCoord_GetLibMapIndex( m_MainDlg.m_pConvCoord, l_iValue);
			m_iSisGeoSel = l_iValue[0];
			m_iRapCartSel = l_iValue[1];
			m_iZonaGeoSel = l_iValue[2];

			// The ellipsoid name comes from the stored geodetic system, so the text field matches
			// the selection before the spinners exist.
			long l_pSisGeo =
				NativeLibGmw2cogr.LibMap_GetSigAt( m_pLibMap , m_iSisGeoSel );

			long l_pEllissoide = 
				NativeLibGmw2cogr.SistGeoid_GetEllissoide(l_pSisGeo);
			m_sEllissoide =
				NativeLibGmw2cogr.Ellissoide_GetNome(l_pEllissoide);

		} else {
			
			// Impostazione manuale dello stato dei comandi di gestione e delle variabili di
			// memorizzazione in quanto GestCaliibr potrebbe non esistere piÃ¹ svendoo un cambio
			// di configurazione del dispositivo Android.
			// -------------------------------------------------------------------
			m_sEllissoide = a_pSavedInstanceState.getString( SAVED_BUNDLE_ELLIS );
			// After a configuration change the state comes from this bundle, which
			// onSaveInstanceState filled from the widgets, not from the native settings.
			m_iSisGeoSel = a_pSavedInstanceState.getInt( SAVED_BUNDLE_SISGEOSEL );
			m_iRapCartSel = a_pSavedInstanceState.getInt( SAVED_BUNDLE_RAPCARTSEL );
			m_iZonaGeoSel = a_pSavedInstanceState.getInt( SAVED_BUNDLE_ZONAGEOSEL );
			m_sItalyEdit = a_pSavedInstanceState.getString( SAVED_BUNDLE_ITALYEDIT );
			m_sWorldAdd = a_pSavedInstanceState.getString( SAVED_BUNDLE_WORLDADD );

		}

		// Impostazione dello Spinner per il Sistema Geodetico
		// ---------------------------------------------------
		setSpinnerSisGeo( l_RetView );

		// Impostazione dei Gestori di Evento di Click dei Bottoni Italia e Mondo
		// ----------------------------------------------------------------------
		m_BtnItalyEdit.setOnClickListener( OnProizMapBtnItalyEditClick );
		m_BtnWorldAdd.setOnClickListener( OnProizMapBtnWorldAddClick );

		// Restituisce il riferimento alla View appena costruita e caricata
		// ----------------------------------------------------------------
		return l_RetView;

	}

	@Override
    public void onResume() {

		// Implementazione corrente del metodo
		// -----------------------------------
		super.onResume();

		// Inizializzazione dei controlli con i dati correnti
		// --------------------------------------------------
		m_EdtEllis.setText( m_sEllissoide );
		m_bCheckValue = false;
		// The order matters. Each rebuild reads the selection of the spinner above it, so that
		// selection must be set before the list below it is rebuilt.
		m_CmbSisGeo.setSelection( m_iSisGeoSel );
		setSpinnerRapCart(getView());
		m_CmbRapCart.setSelection( m_iRapCartSel );
		setSpinnerZonaGeo(getView());
		m_CmbZonaGeo.setSelection( m_iZonaGeoSel );
		m_BtnItalyEdit.setText( m_sItalyEdit );
		m_BtnWorldAdd.setText( m_sWorldAdd );

	}

	
	// Funzioni di caricamento dei dati caricati nei comandi
	// -----------------------------------------------------
	
	// Funzione di gestione dei ListeBox
	// ---------------------------------
	void setSpinnerSisGeo(View a_pView) {

		// Resetto dei dati attualmente correnti
		// dal ComboBox
		// -------------------------------------
		m_CmbSisGeo.setAdapter(null);

		
		// Popolazione dell'ArrayAdapter
		// -----------------------------
		// (con valori per il ComboBox SisGeo)
		// -----------------------------------
		ArrayAdapter<CharSequence> l_aaSisGeoAdapter =
			new ArrayAdapter<CharSequence>(a_pView.getContext(),
					android.R.layout.simple_spinner_item);

		// The native size is queried on every pass, so the list follows the library's current
		// contents.
		for (int l_iSis = 0;
			l_iSis < NativeLibGmw2cogr.LibMap_GetSigArSize( m_pLibMap );
			l_iSis++) {
			
			long l_pSisGeo =
				NativeLibGmw2cogr.LibMap_GetSigAt( m_pLibMap , l_iSis );
			String l_sNome = NativeLibGmw2cogr.SistGeoid_GetNome( l_pSisGeo );
			
			l_aaSisGeoAdapter.add( l_sNome );

		}

		// Imposto il layout dell'adapter
		// ------------------------------
		l_aaSisGeoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Imposto l'adapter al Combo
		// --------------------------
		m_CmbSisGeo.setAdapter(l_aaSisGeoAdapter);
		
		// Richiamo l'adattamento del Comobo dipendente da questo
		// ------------------------------------------------------
		setSpinnerRapCart(a_pView);
		// Filling the geodetic list cascades into rebuilding the projection and zone lists.
		return;

	}

	void setSpinnerRapCart(View a_pView) {

		// Indice alla impostazione di Sistema Geodetico selezionato
		// ---------------------------------------------------------
		int l_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();


		// A seconda della selezione corrente si modificano i messaggi dei bottoni
		// -----------------------------------------------------------------------
		if (l_iSisGeoSel == 0) {
			m_sItalyEdit = getResources().getString( R.string.ProiezMap_btnFusiIta );
			m_sWorldAdd = getResources().getString( R.string.ProiezMap_btnFusiAll );
		} else {
			m_sItalyEdit = getResources().getString( R.string.ProiezMap_btnEdit );
			m_sWorldAdd = getResources().getString( R.string.ProiezMap_btnAdd );
		}

		// Ottengo il sistema geodetico di riferimento
		// -------------------------------------------
		long l_pSisGeo =
			NativeLibGmw2cogr.LibMap_GetSigAt( m_pLibMap ,
				l_iSisGeoSel );

		// Ottengo il sistema Ellissoidico di riferimento
		// ----------------------------------------------
		long l_pEllissoide = 
			NativeLibGmw2cogr.SistGeoid_GetEllissoide(l_pSisGeo);
		// This overwrites any ellipsoid name restored from the bundle with the name of the
		// currently selected system.
		m_sEllissoide = 
			NativeLibGmw2cogr.Ellissoide_GetNome(l_pEllissoide);

		// Inizializzo l'Ellissoide e i pulsanti in modo corretto
		// ------------------------------------------------------
		m_EdtEllis.setText(m_sEllissoide);
		m_BtnItalyEdit.setText(m_sItalyEdit);
		m_BtnWorldAdd.setText(m_sWorldAdd);

		
		// Resetto dei dati attualmente correnti
		// dal ComboBox
		// -------------------------------------
		m_CmbRapCart.setAdapter(null);

		
		// Popolazione dell'ArrayAdapter
		// -----------------------------
		// (con valori per il ComboBox RapCart)
		// ------------------------------------
		ArrayAdapter<CharSequence> l_aaRapCartAdapter =
			new ArrayAdapter<CharSequence>(a_pView.getContext(),
				android.R.layout.simple_spinner_item);

		// The projection list is scoped to the selected geodetic system index.
		for (int l_iPro = 0;
			l_iPro < NativeLibGmw2cogr.LibMap_GetProArSize( m_pLibMap , l_iSisGeoSel);
			l_iPro++) {

			long l_pRapCart =
				NativeLibGmw2cogr.LibMap_GetProAt( m_pLibMap , l_iSisGeoSel , l_iPro);
			String l_sNome = NativeLibGmw2cogr.Proiezioni_GetNome(l_pRapCart);

			l_aaRapCartAdapter.add(l_sNome);

		}

		// Imposto il layout dell'adapter
		// ------------------------------
		l_aaRapCartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Imposto l'adapter al Combo
		// --------------------------
		m_CmbRapCart.setAdapter(l_aaRapCartAdapter);
		
		// Richiamo l'adattamento del Comobo dipendente da questo
		// ------------------------------------------------------
		setSpinnerZonaGeo(a_pView);
		return;

	}

	void setSpinnerZonaGeo(View a_pView) {

		// Indice alla impostazione di Sistema Geodetico selezionato
		// ---------------------------------------------------------
		int l_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();

		int l_iRapCartSel = m_CmbRapCart.getSelectedItemPosition();

		// Resetto dei dati attualmente correnti
		// dal ComboBox
		// -------------------------------------
		m_CmbZonaGeo.setAdapter(null);

		
		// Popolazione dell'ArrayAdapter
		// -----------------------------
		// (con valori per il ComboBox ZonaGeo)
		// ------------------------------------
		ArrayAdapter<CharSequence> l_aaZonaGeoAdapter =
			new ArrayAdapter<CharSequence>(a_pView.getContext(),
					android.R.layout.simple_spinner_item);

		// The zone list is scoped to both the geodetic system index and the projection index.
		for (int l_iDat = 0;
			l_iDat < NativeLibGmw2cogr.LibMap_GetDatArSize( m_pLibMap , l_iSisGeoSel , l_iRapCartSel );
			l_iDat++) {

			long l_pZonaGeo = 
				NativeLibGmw2cogr.LibMap_GetDatAt( m_pLibMap , l_iSisGeoSel , l_iRapCartSel , l_iDat );
			String l_sNome = NativeLibGmw2cogr.DatumConv_GetNome( l_pZonaGeo );

			l_aaZonaGeoAdapter.add( l_sNome );

		}

		// Imposto il layout dell'adapter
		// ------------------------------
		l_aaZonaGeoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Imposto l'adapter al Combo
		// --------------------------
		m_CmbZonaGeo.setAdapter(l_aaZonaGeoAdapter);

		return;

	}

	
	// Gestione del risultato della Max ZonaGeografica
	// -----------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == Activity.RESULT_OK) {

		// Estraggo dai dati la nuova ZonaGeografica settata dal Dialog di Edit
		// dei valori della ZonaGeografica selezionata
		// -------------------------------------------------------------------
  	    switch (requestCode) {
	    case EDIT_ZONA_GEO:
			break;

	    case ADD_ZONA_GEO:

			// Richiedo l'aggiunta di una Zona Geografica al caso corrente
			// ----------------------------------------------------------- 
			int l_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();
			int l_iRapCartSel = m_CmbRapCart.getSelectedItemPosition();
			
			
			// Creates a new DatumConv under the currently selected system and projection, and
			// returns its handle for the setters below.
			long pDatumConv = 
				NativeLibGmw2cogr.LibMap_AddDat( m_pLibMap , l_iSisGeoSel , l_iRapCartSel);

			// Richiedo la traslazione del riferimento di origine dalla Proiezione in modo da chiedere tramie noi
			// i valori relativi all'origine degli assi
			// ----------------------------------------------------------------------------------------------------
			long l_pRapCart = 
				NativeLibGmw2cogr.LibMap_GetProAt( m_pLibMap , l_iSisGeoSel , l_iRapCartSel);


			// Two values: the origin from the selected projection, copied to the new zone.
			double[] l_dValue = new double[2];
			NativeLibGmw2cogr.Proiezioni_GetGrafOrigine( l_pRapCart, l_dValue);
				
			NativeLibGmw2cogr.DatumConv_SetGrafOrigine( pDatumConv , l_dValue[0], l_dValue[1]);

			// Extras missing from the result fall back to -1 for the type and 1.7e200 for the
			// numbers. A type of -1 takes the ToStd branch below.
			int iEditGeoScalaType = 
				data.getIntExtra("iEditGeoScalaType",-1); 
			double sEditGeoScala = 
				data.getDoubleExtra("sEditGeoScala",1.7e200);  // Fattore di scala univoco 
			double dEditGeoTraslTx = 
				data.getDoubleExtra("dEditGeoTraslTx",1.7e200);
			double dEditGeoTraslTy = 
				data.getDoubleExtra("dEditGeoTraslTy",1.7e200);
			double dEditGeoTraslTz = 
				data.getDoubleExtra("dEditGeoTraslTz",1.7e200);
			double dEditGeoRotRx = 
				data.getDoubleExtra("dEditGeoRotRx",1.7e200);
			double dEditGeoRotRy = 
				data.getDoubleExtra("dEditGeoRotRy",1.7e200);
			double dEditGeoRotRz = 
				data.getDoubleExtra("dEditGeoRotRz",1.7e200);
			String sEditGeoZona =
				data.getStringExtra("sEditGeoZona");
			NativeLibGmw2cogr.DatumConv_SetNome( pDatumConv , sEditGeoZona );
			// Type 0 treats the coefficients as going from the standard datum. Any other value,
			// including the -1 default, treats them as going to it.
			if (iEditGeoScalaType == 0) {
				NativeLibGmw2cogr.DatumConv_SetCoeffFromStd( pDatumConv , 
						dEditGeoTraslTx , dEditGeoTraslTy , dEditGeoTraslTz , 
						dEditGeoRotRx , dEditGeoRotRy , dEditGeoRotRz , 
						sEditGeoScala );			
			} else {
				NativeLibGmw2cogr.DatumConv_SetCoeffToStd( pDatumConv , 
						dEditGeoTraslTx , dEditGeoTraslTy , dEditGeoTraslTz , 
						dEditGeoRotRx , dEditGeoRotRy , dEditGeoRotRz , 
						sEditGeoScala );				
			}

			// The zone list is rebuilt before choosing the index so the new entry is in the
			// adapter.
			setSpinnerZonaGeo(getView());

			// Selects the last zone. For example, 4 zones after the add gives index 3. The field
			// is also set so the following onResume keeps this choice.
			m_iZonaGeoSel = NativeLibGmw2cogr.LibMap_GetDatArSize( m_pLibMap , l_iSisGeoSel , l_iRapCartSel ) - 1;
			m_CmbZonaGeo.setSelection( m_iZonaGeoSel );

			break;
	    }
      }

      // The superclass is called for every result, including cancelled ones.
      super.onActivityResult(requestCode, resultCode, data);
    }
    
	// Funzioni di recupero dello stato del fragment
	// nel bundle di ripristino in caso di distruzione
	// della view a seguito di una variazione di determinate
	// condizioni come il cambio di orientaziamento
	// ---------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle a_pOutState) {
		super.onSaveInstanceState(a_pOutState);
		// The values are read from the widgets, not from the fields, so they capture what the user
		// currently sees.
		a_pOutState.putString(SAVED_BUNDLE_ELLIS, m_EdtEllis.getText().toString());
		a_pOutState.putInt(SAVED_BUNDLE_SISGEOSEL, m_CmbSisGeo.getSelectedItemPosition());
		a_pOutState.putInt(SAVED_BUNDLE_RAPCARTSEL, m_CmbRapCart.getSelectedItemPosition());
		a_pOutState.putInt(SAVED_BUNDLE_ZONAGEOSEL, m_CmbZonaGeo.getSelectedItemPosition());
		a_pOutState.putString(SAVED_BUNDLE_ITALYEDIT, m_BtnItalyEdit.getText().toString());
		a_pOutState.putString(SAVED_BUNDLE_WORLDADD, m_BtnWorldAdd.getText().toString());
	}   

	@Override
	public boolean canAdvance() {

		// This page never blocks advancing.
		return true;

	}

	@Override
	public void saveData() {

		// The final spinner positions are written back as the global library map indices.
		m_iSisGeoSel = m_CmbSisGeo.getSelectedItemPosition();
		m_iRapCartSel = m_CmbRapCart.getSelectedItemPosition();
		m_iZonaGeoSel = m_CmbZonaGeo.getSelectedItemPosition();
		// The argument order matches the array that ConvCoord_GetLibMapIndex fills in
		// onCreateView.
		NativeLibGmw2cogr.ConvCoord_SetLibMapIndex(
				m_MainDlg.m_pConvCoord, m_iSisGeoSel, m_iRapCartSel, m_iZonaGeoSel);

		// Salvataggio degli archivi di coordinate di interesse
		//-----------------------------------------------------
		NativeLibGmw2cogr.LibMap_SalvaArchivio( m_pLibMap , PRG_VER_260 );

	}

}
