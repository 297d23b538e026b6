/*
 * Page fragment for entering a point by name, either picking an existing one or describing a new
 * one by description and north, east and height coordinates. Each change to the name field runs
 * searchPoint. If a point with that name is found, its stored data fill the other fields and those
 * fields lock; otherwise they stay editable. getPntList checks the input and adds to the host
 * activity's selection either the found point or a newly created one, so m_pEgnFound links the
 * lookup to the add. The host activity must be a JDlgSelPunMain, since the listener and getPntList
 * cast to it.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelPun_PgEdt extends JMercurioFragment
{
	/*----------------------------------------------	Variabili nel solo albero di ereditarietà  	----------------------------------------------*/

	// Identificativi per utilizzo su saved istance state
	final static String SAVED_BUNDLE_EGNFOUND = "pEgnFound";
	final static String SAVED_BUNDLE_NOME     = "sNome";
	final static String SAVED_BUNDLE_DESC 	  = "sDesc";
	final static String SAVED_BUNDLE_NORD 	  = "dNord";
	final static String SAVED_BUNDLE_EST 	  = "dEst";
	final static String SAVED_BUNDLE_QUOTA    = "dQuota";

	// Controllo
	EditText m_EdtNome;
	EditText m_EdtDesc;
	EditText m_EdtNord;
	EditText m_EdtEst;
	EditText m_EdtQuota;
	
	Button m_BtnAzzera;
	Button m_BtnNext;
	
	// Listener nome cambiato
	TextWatcher  OnSelPunEdtNomeEditorListener = new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
	     
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    	String l_sNome = m_EdtNome.getText().toString();
	    	
	    	// Reads the field instead of s, which holds the same text here.
	    	searchPoint(l_sNome);
	    }

	    @Override
	    public void afterTextChanged(Editable s) {} 
	};
	
	// Listener azzera
	
	OnSingleClickListener  OnSelPunEdtAzzeraClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v) 
		{
			azzeraValue();	
		} 
	};
	
	// Listener ricevimento next
	OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v) 
		{
			((JDlgSelPunMain)getActivity()).promptRegistration();
		} 
	};
	
	/**
	 * Native handle of the point matched by name, or 0 when none matched; 0 is what makes fields
	 * editable and sends getPntList down the create path.
	 */
	long m_pEgnFound = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		//
		// Pagina in modalità EDT
		//
		
		// Inflate del layout
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpun_pageedt, container, false);
		
		// Indico quale sia il controllo
		m_EdtNome   = (EditText) l_RetView.findViewById(R.id.selpun_pageedt_edtNome);
		m_EdtDesc   = (EditText) l_RetView.findViewById(R.id.selpun_pageedt_edtDesc);
		m_EdtNord   = (EditText) l_RetView.findViewById(R.id.selpun_pageedt_edtNord);
		m_EdtEst    = (EditText) l_RetView.findViewById(R.id.selpun_pageedt_edtEst);
		m_EdtQuota  = (EditText) l_RetView.findViewById(R.id.selpun_pageedt_edtQuota);
		m_BtnAzzera = (Button)   l_RetView.findViewById(R.id.selpun_pageedt_btnAzzera);
		m_BtnNext   = (Button)   l_RetView.findViewById(R.id.selpun_pageedt_btnNext);
			
		// Imposto i listener dei controlli
		m_EdtNome.addTextChangedListener(OnSelPunEdtNomeEditorListener);
		m_BtnAzzera.setOnClickListener(OnSelPunEdtAzzeraClickListener);
		m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener);
		
		// Propongo valore
		if(savedInstanceState == null)
		{
			azzeraValue();
		}
		else
		{
			// Valore di ripristino
			// Ultimo punto creato
			m_pEgnFound = savedInstanceState.getLong(SAVED_BUNDLE_EGNFOUND);
			
			// Setting the name runs searchPoint through the watcher, which overwrites the
			// m_pEgnFound just read and sets the enabled state; the later setText calls then
			// restore the saved field texts.
			m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME));
			m_EdtDesc.setText(savedInstanceState.getString(SAVED_BUNDLE_DESC));
			m_EdtNord.setText(savedInstanceState.getString(SAVED_BUNDLE_NORD));
			m_EdtEst.setText(savedInstanceState.getString(SAVED_BUNDLE_EST));
			m_EdtQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTA));
		}
		
		// Ritorno la vista creata
		return l_RetView;
	}

	@Override
	public void setActive() 
	{
	}

	/**
	 * Leaving the page resets it to the suggested name, so returning starts clean; returning true
	 * lets the page be left.
	 */
	@Override
	public boolean killActive() 
	{
		azzeraValue();
		return true;
	}
	
	/**
	 * Returns true when the name matches a point. When it does not, the other fields keep their
	 * current text but are unlocked.
	 */
	public boolean searchPoint(String a_sNome)
	{
		m_pEgnFound = JInterfaceActivityMethod.getEgnFromName(a_sNome,0,0);
		if(m_pEgnFound != 0)
		{
			// Disabilito l'editting, presenti valore dal database
			String l_sDesc =  NativeLibGmw2dtgn.Egn_GetSecScri(m_pEgnFound);
			m_EdtDesc.setText(l_sDesc);
			
			// Y NORD     // X EST
			double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(m_pEgnFound);
			double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(m_pEgnFound);
			double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(m_pEgnFound);

			m_EdtNord.setText(NativeLibMercurio.formatDouble(l_dCoordY, 0, 3));
			m_EdtEst.setText(NativeLibMercurio.formatDouble(l_dCoordX, 0, 3));
			m_EdtQuota.setText(NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3));
		}
		
		// Rendo operativi gli altri controlli
		m_EdtDesc.setEnabled(m_pEgnFound == 0);
		m_EdtNord.setEnabled(m_pEgnFound == 0);
		m_EdtEst.setEnabled(m_pEgnFound == 0);
		m_EdtQuota.setEnabled(m_pEgnFound == 0);
		m_BtnAzzera.setEnabled(m_pEgnFound == 0);
		
		return m_pEgnFound != 0;
	}
	
	/**
	 * Puts the next incremented name from the point library in the name field; the watcher has
	 * already searched it, and the explicit searchPoint call repeats that to learn the result.
	 */
	public void azzeraValue()
	{
		// Recupero il prossimo nome disponibile
		long 	l_pLibPnt 		  = NativeLibGmw8flce.GetLibPnt();
		String 	l_sSuggestedName  = NativeLibGmw3dtpn.GetLastPointNameIncremented(l_pLibPnt);
		
		// Lo imposto
		m_EdtNome.setText(l_sSuggestedName);
		
		if(!searchPoint(l_sSuggestedName))
		{
			// Clearing runs only when the suggested name is free; for an existing point
			// searchPoint has already filled these fields.
			m_EdtDesc.setText("");
			m_EdtNord.setText("");
			m_EdtEst.setText("");
			m_EdtQuota.setText("");
		}
	}
	
	/*----------------------------------------------		Metodi  utilizzati come overload		----------------------------------------------*/

	// Valore caratteristico diverso per ogni pagina
	protected int getPageType()
	{
		return NativeLibGmw4uclc.eTypeGPS;
	}
	
	/*----------------------------------------------		Membri interfaccia		----------------------------------------------*/

	// Tutto ok per procedere
	@Override
	public boolean canAdvance()
	{
		return true;
	}
	
	/**
	 * Returns true only if a point was added to the selection. An empty name, or isAboveLimit
	 * reporting true for any coordinate, shows an error toast and adds nothing.
	 */
	public boolean getPntList() 
	{
		String l_sNome = m_EdtNome.getText().toString();
		String l_sDesc = m_EdtDesc.getText().toString();
		
		// Est maps to X and Nord to Y, matching the order searchPoint uses when filling the
		// fields.
		double l_dCoordX = NativeLibMercurio.parseDoubleOrDefault(m_EdtEst.getText().toString());
		double l_dCoordY = NativeLibMercurio.parseDoubleOrDefault(m_EdtNord.getText().toString());
		double l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtQuota.getText().toString());
		
		boolean l_bRet = false;
		if (l_sNome.isEmpty() || NativeLibMercurio.isAboveLimit(l_dCoordX) || NativeLibMercurio.isAboveLimit(l_dCoordY) || NativeLibMercurio.isAboveLimit(l_dCoordZ))
		{
			// Mostro a video errore di dati mancanti
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.SelPun_PageEdt_MsgMissData, Toast.LENGTH_LONG).show();
			l_bRet = false;
		}
		else
		{
			// Se il punto esisteva semplice lo aggiungo 
			if(m_pEgnFound != 0)
			{
				// Aggiungo punto
				long   pPtDaSelezAr = 	  ((JDlgSelPunMain)getActivity()).getSelectionHandle();
				int    iType        = getPageType();		// Valore caratteristico diverso per ogni pagina
				NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(pPtDaSelezAr, m_pEgnFound, iType);
				l_bRet = true;
			}
			else
			{
				// Recupero libreria punti
				long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();		
				
				// C'è un gruppo?
				int l_iNoGrps =  NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);	
				// A new point needs a group, so an empty library first gets one with a default
				// label.
				if(l_iNoGrps == 0)
				{
					// Creo il gruppo
					long l_pGrpPnt = NativeLibGmw3dtpn.LibPnt_AddGrp(l_pLibPnt,true);
					if(l_pGrpPnt != 0)
					{
						// Label di default
						NativeLibGmw3dtpn.GrpPnt_SetLabels(l_pGrpPnt, getResources().getString(R.string.SelPun_PageEdt_defName), "", "", "");
						
						// Aggiorno il conteggio
						l_iNoGrps =  NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);
					}
				}
				
				// Begin - End DB
				long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtpn.LibPnt_GetSourceEvent(l_pLibPnt));
				
				// Aggiungo un punto
				long  l_pPunPnt = NativeLibGmw3dtpn.LibPnt_AddPtn(l_pLibPnt, l_iNoGrps - 1, true);
				// With no group the index passed was -1, so the result is treated as failed even
				// when a handle came back.
				if ((l_pPunPnt != 0)&&(l_iNoGrps > 0))
				{
					// Imposto le proprietà
					NativeLibGmw2dtgn.Egn_SetNomCoord(l_pPunPnt, l_sNome, l_sDesc, l_dCoordX, l_dCoordY, l_dCoordZ); 
					
					long   pPtDaSelezAr = 	  ((JDlgSelPunMain)getActivity()).getSelectionHandle();
					int    iType        = getPageType();
					NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(pPtDaSelezAr, l_pPunPnt, iType);
					
					NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
					l_bRet = true;
				}
				else
				{
					// Cancello solo la sentinella per il distruttore
					NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
					
					// Posso veramente salvare? Non potrebbe succedere...
					l_bRet = false;
				}
			}
		}
		return l_bRet;
	}
	
	//----------------------------------------------			Saved Launch System 		----------------------------------------------//
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Metodo padre
		super.onSaveInstanceState(savedInstanceState);
		
		// Ultimo punto creato
		savedInstanceState.putLong(SAVED_BUNDLE_EGNFOUND, m_pEgnFound);
		
		// Salvo nome
		savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DESC, m_EdtDesc.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NORD, m_EdtNord.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_EST, m_EdtEst.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTA, m_EdtQuota.getText().toString());
	};
}
