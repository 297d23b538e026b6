/*
 * Runs one page of a dialog for choosing a geocentric origin point by name and X/Y/Z coordinates.
 * When a name is confirmed from the keyboard, it is looked up in the host activity's selected
 * group. A match fills the coordinate fields and locks them. With no match, the fields stay open
 * for manual entry. canAdvance checks the entered data, and getOriGeoPnt writes into the
 * activity's oriGeoSel either the matched element or a newly built origin. m_pEgnFound holds the
 * match handle (0 for none); lookup sets it, and it drives field locking, the result and saved
 * state.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Dialog per l'inserimento della origine con coordinate in sistema cartesiano
 */
	public class JFragSelPunOriGeo_PgGeoc extends JMercurioFragment
	{
	/* ---------------------------------------------------------
	 |                        COSTANTI                         |
	*----------------------------------------------------------*/

		// nomi indici di ripristino
		static final String SAVED_BUNDLE_NOME     = "sNome" ;
		/**
		 * Bundle keys: the coordinates are saved as the field text, not as parsed doubles, so
		 * exactly what the user typed comes back.
		 */
		static final String SAVED_BUNDLE_GEOCX    = "dGeocX" ;
		static final String SAVED_BUNDLE_GEOCY    = "dGeocY" ;
		static final String SAVED_BUNDLE_GEOCZ    = "dGeocZ" ;
		/**
		 * The match handle is saved as a long so that a matched element stays selected, with its
		 * fields locked, after the fragment is recreated.
		 */
		static final String SAVED_BUNDLE_EGNFOUND = "pEgnFound" ;


	/* ---------------------------------------------------------
	 |                        VARIABILI                        |
	*----------------------------------------------------------*/

		// oggetti interfaccia
		EditText m_EdtNome, m_EdtGeocX, m_EdtGeocY, m_EdtGeocZ ;
		Button m_BtnNext ;
		
		// variabili dati
		long m_pEgnFound = 0 ;


	/* ---------------------------------------------------------
	 |                         EVENTI                          |
	*----------------------------------------------------------*/

		// evento su EditText Nome
		TextView.OnEditorActionListener OnSelPunEdtNomeEditorListener =
			new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Only the Next and Done editor actions start a lookup; any other action falls
					// through to return false untouched.
					if(actionId==EditorInfo.IME_ACTION_NEXT ||
					   actionId==EditorInfo.IME_ACTION_DONE)
					{
						String l_sNome = v.getText().toString() ;
						// Every confirmation overwrites m_pEgnFound, so an unknown name clears an
						// earlier match and unlocks the fields. The coordinates filled from that
						// match stay in the fields.
						m_pEgnFound = JInterfaceActivityMethod.getGeoEgnFromName(l_sNome, JInterfaceActivityMethod.enumCoordType.eGeoCen,
							((JDlgSelPunOriGeoMain)getActivity()).grpSel) ;	// dlg selezione punto origine ---> pgn selezionato
						if(m_pEgnFound!=0) 
							{
							double[] l_dArCoordGeoc = new double[3] ;
							// The native call fills the three-slot array in X, Y, Z order,
							// matching the three fields below.
							NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(m_pEgnFound, l_dArCoordGeoc) ;
							m_EdtGeocX.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoc[0], 0, 3)) ;
							m_EdtGeocY.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoc[1], 0, 3)) ;
							m_EdtGeocZ.setText(NativeLibMercurio.formatDouble(l_dArCoordGeoc[2], 0, 3)) ;
							}
						// The fields are enabled only when nothing matched, so a found element's
						// coordinates cannot be edited here.
						m_EdtGeocX.setEnabled(m_pEgnFound==0) ;
						m_EdtGeocY.setEnabled(m_pEgnFound==0) ;
						m_EdtGeocZ.setEnabled(m_pEgnFound==0) ;
						}
					// Returning false leaves the action unconsumed, so the keyboard's default
					// Next/Done handling still runs after the lookup.
					return false;
				}
			} ;

		// evento su bottone btnNext
		OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View v)
			{
				((JDlgSelPunOriGeoMain)getActivity()).confirmPoint() ;	// dlg selezione punto origine
			}
		} ;

	/* ---------------------------------------------------------
	 |                  COSTRUTTORE   e   INIT                 |
	*----------------------------------------------------------*/
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState) ;

			// crea view e aggiorna il dialog con i dati di stato
			View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunorigeo_pagegeoc, container, false) ;
			// The views are looked up after inflating and before the listeners and restored state
			// are applied, since both steps below use these fields.
			m_EdtNome  = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeoc_edtNome) ;
			m_EdtGeocX = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocX) ;
			m_EdtGeocY = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocY) ;
			m_EdtGeocZ = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocZ) ;
			m_BtnNext = (Button) l_RetView.findViewById(R.id.selpunorigeo_pagegeoc_btnNext) ;

			// inizializzo oggetti interfaccia
			m_EdtNome.setOnEditorActionListener(OnSelPunEdtNomeEditorListener) ;
			m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener) ;

			// ripristino eventuali selezioni
			if (savedInstanceState == null)
			{
				// On a fresh start the fields are cleared and m_pEgnFound keeps its initial 0. The
				// enabled state is left as the layout sets it.
				m_EdtNome.setText("") ;
				m_EdtGeocX.setText("") ;
				m_EdtGeocY.setText("") ;
				m_EdtGeocZ.setText("") ;
			}
			else
			{
				// If the key is absent, getLong returns 0, which is handled as no match and
				// unlocks the fields.
				m_pEgnFound = savedInstanceState.getLong(SAVED_BUNDLE_EGNFOUND) ;
				m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME)) ;
				m_EdtGeocX.setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCX)) ;
				m_EdtGeocY.setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCY)) ;
				m_EdtGeocZ.setText(savedInstanceState.getString(SAVED_BUNDLE_GEOCZ)) ;
				// Text is put back from the bundle, but the lock is not, so it is worked out again
				// from the restored handle.
				m_EdtGeocX.setEnabled(m_pEgnFound==0) ;
				m_EdtGeocY.setEnabled(m_pEgnFound==0) ;
				m_EdtGeocZ.setEnabled(m_pEgnFound==0) ;
			}

			return l_RetView ;
		}

	/* ---------------------------------------------------------
	 |                         METODI                          |
	*----------------------------------------------------------*/

		// verifica possibilità di avanzamento
		@Override
		public boolean canAdvance()
		{
			// legge le coordinate geocentriche inserite
			double l_dGeocX = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocX.getText().toString()) ;
			// The text is parsed with a fallback, so an empty or bad field yields the library
			// default and no exception. That value is then checked by isAboveLimit.
			double l_dGeocY = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocY.getText().toString()) ;
			double l_dGeocZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocZ.getText().toString()) ;
			
			// verifica correttezza dati
			if(m_EdtNome.getText().toString().isEmpty() ||
			   NativeLibMercurio.isAboveLimit(l_dGeocX) || NativeLibMercurio.isAboveLimit(l_dGeocY) || NativeLibMercurio.isAboveLimit(l_dGeocZ))
				{
				// One message covers both cases, an empty name and a coordinate over the limit.
				GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsg_MsgMissDataPnt, Toast.LENGTH_LONG).show() ;
				return(false) ;
				}

			return(true) ;
		}

		// ottiene punto origine da pagina attiva
		public boolean getOriGeoPnt()
		{
			// verifica eventuale stato di selezione da databases
			if(m_pEgnFound==0)
				{
				// crea libreria di componenti, crea punto origine (dati non verificati)
				long l_pLibCmp = NativeLibGmw8flce.GetLibCmp() ;
				// The origin is added to the component library before its name and coordinates are
				// set. Each call made while unmatched adds one more origin.
				long l_pOriGeo = NativeLibGmw3dtlc.LibCmp_AddOriGeo(l_pLibCmp) ;
				String l_sNome = m_EdtNome.getText().toString() ;
				double l_dGeocX = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocX.getText().toString()) ;
				double l_dGeocY = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocY.getText().toString()) ;
				double l_dGeocZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtGeocZ.getText().toString()) ;
				
				// setta dati sul punto
				NativeLibGmw2dtgn.Egn_SetNome(l_pOriGeo, l_sNome) ;
				NativeLibGmw3dtlc.OriGeo_SetCoordGeoCent(l_pOriGeo, l_dGeocX, l_dGeocY, l_dGeocZ) ;
				// The completed point is saved as the library's temporary origin point before its
				// handle is published to the activity.
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunOriGeo(l_pLibCmp, l_pOriGeo) ;
				
				// setta ID pgn selezionato
				((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = l_pOriGeo ;
				}
			else
				((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = m_pEgnFound ;
			
			// It returns true on both branches and repeats none of the checks in canAdvance.
			return(true) ;
		}
	
	/* ---------------------------------------------------------
	 |                  GESTIONE CONGELAMENTO                  |
	*----------------------------------------------------------*/
	
		// salva lo stato corrente
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState)
		{
			// The fields are written before super is called; the keys match the ones read back in
			// onCreateView.
			savedInstanceState.putLong(SAVED_BUNDLE_EGNFOUND, m_pEgnFound) ;
			savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString()) ;
			savedInstanceState.putString(SAVED_BUNDLE_GEOCX, m_EdtGeocX.getText().toString()) ;
			savedInstanceState.putString(SAVED_BUNDLE_GEOCY, m_EdtGeocY.getText().toString()) ;
			savedInstanceState.putString(SAVED_BUNDLE_GEOCZ, m_EdtGeocZ.getText().toString()) ;
	
			// Always call the superclass so it can save the view hierarchy state
			super.onSaveInstanceState(savedInstanceState);
		}	
}
