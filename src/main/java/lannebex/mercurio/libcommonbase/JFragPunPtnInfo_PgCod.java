/*
 * A page of eight check boxes, each bound to one numeric code of a native record and read or
 * written with Egn_IsCoded and Egn_SetCode. onCreateView loads the boxes from the existing record
 * "pItemData", or else from a temporary record taken from "pTempEgn" or created with Egn_New, or
 * on recreation from a saved boolean array. saveData writes the boxes back to whichever record was
 * loaded, between creating and deleting a SourceEventSentinel. cloudEnable then disables every box
 * when CCloudManager_IsEditable reports the "pCloudItem" argument as not editable.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JFragPunPtnInfo_PgCod extends JFragmentCommon{

	// opzioni salvate in Stato (onSaveInstanceState) per tenere memoria delle opzioni selezionate
	static final String SAVED_BUNDLE_OPZSTATUS			= "bArOpzStatus";
	
	// elenco dei check box distribuiti sulla pagina
	CheckBox m_ChkOc;
	/**
	 * Each box pairs with a fixed code: Oc 4, Il 14, Fl 15, Cl 17, Nl 26, Ld 16, Nc 18, Nv 19;
	 * loading and saving must use the same pairs.
	 */
	CheckBox m_ChkIl;
	CheckBox m_ChkFl;
	CheckBox m_ChkCl;
	CheckBox m_ChkNl;
	CheckBox m_ChkLd;
	CheckBox m_ChkNc;
	CheckBox m_ChkNv;
	
	// array booleano per lo stato delle opzioni (8 opzioni)
	boolean[] m_bArOpzStatus = new boolean[8];
	// array elenco dei checkbox (per comodità di gestione)
	ArrayList<CheckBox> m_ArCheckBox = new ArrayList<CheckBox>();
	
	/**
	 * m_pTmpEgn and m_iIndex are not declared in this class and come from JFragmentCommon; this
	 * method sets them only on a first start with a zero pItemData.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

		super.onCreateView(inflater, container, savedInstanceState);
		
		
        // Inflate il layout per questo fragment
        View l_RetView = inflater.inflate(lannebex.mercurio.main.R.layout.lcb_fragment_mercurio_punptn_pagecod, container, false);
      
        // trovo gli oggetti sulla pagina
        {
	        m_ChkOc = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkOC);
	        m_ChkIl = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkIL);
	        m_ChkFl = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkFL);
	        m_ChkCl = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkCL);
	        m_ChkNl = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkNL);
	        m_ChkLd = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkLD);
	        m_ChkNc = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkNC);
	        m_ChkNv = (CheckBox) l_RetView.findViewById(lannebex.mercurio.main.R.id.punptn_pagecod_chkNV);
	        
	        // Clearing first keeps the list at eight entries if the view is created again on the
	        // same instance; otherwise the boxes would be added a second time and the restore loop
	        // would index past the eight-slot array.
	        m_ArCheckBox.clear();
	        m_ArCheckBox.add(m_ChkOc);
	        m_ArCheckBox.add(m_ChkIl);
	        m_ArCheckBox.add(m_ChkFl);
	        m_ArCheckBox.add(m_ChkCl);
	        m_ArCheckBox.add(m_ChkNl);
	        m_ArCheckBox.add(m_ChkLd);
	        m_ArCheckBox.add(m_ChkNc);
	        m_ArCheckBox.add(m_ChkNv);
        }
        
		// Checking first for a saved Bundle means values typed before a recreation win over the
		// record's stored codes.
		if(savedInstanceState == null) {
			// caso 1 - primo avvio e primo valore carico
			
			// memorizzo il nuovo item da visualizzare (se è stata passata direttamente la selezione del database)
			long l_pItemData = getArguments().getLong("pItemData");
			
			// A non-zero pItemData selects an existing record; saveData reads the same argument,
			// so both methods act on that record.
			if(l_pItemData != 0) {
				// carico i dati direttamente dalla selezione sul database
				// modifica un punto esistente sui dati
				m_ChkOc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 4));
				m_ChkIl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 14));
				m_ChkFl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 15));
				m_ChkCl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 17));
				m_ChkNl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 26));
				m_ChkLd.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 16));
				m_ChkNc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 18));
				m_ChkNv.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 19));
				
			} else {
				// aggiungi un nuovo punto a partire da quello temporaneo
				m_pTmpEgn = getArguments().getLong("pTempEgn");
				
				// A zero pTempEgn gets a new empty record, so the boxes below all show that
				// record's codes and saveData has a non-zero m_pTmpEgn to fill.
				if(m_pTmpEgn == 0) {
					// crea un item dati temporaneo vuoto 
					m_pTmpEgn = NativeLibGmw2dtgn.Egn_New();
				}
				m_iIndex = getArguments().getInt("iIndex");
				// An index of -1 is stored as 0.
				if(m_iIndex == -1) {
					m_iIndex = 0;
				}
				// riempi le opzioni
				m_ChkOc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 4));
				m_ChkIl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 14));
				m_ChkFl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 15));
				m_ChkCl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 17));
				m_ChkNl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 26));
				m_ChkLd.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 16));
				m_ChkNc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 18));
				m_ChkNv.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(m_pTmpEgn, 19));
			}
		
				
		} else {
			// caso 2 - ricarico i valori di stato
			
			// ricarico lo stato delle 8 opzioni disponibili
			m_bArOpzStatus = savedInstanceState.getBooleanArray(SAVED_BUNDLE_OPZSTATUS);
			// The saved array is read by position in m_ArCheckBox, so the list order set above
			// must match the order used in onSaveInstanceState.
			for(int l_iCod = 0; l_iCod < m_ArCheckBox.size(); l_iCod++) {
				m_ArCheckBox.get(l_iCod).setChecked(m_bArOpzStatus[l_iCod]);
			}
		}
		
		//passo all'attivazione del Cloud
		cloudEnable();
		
		return l_RetView;
	}

	/**
	 * Writes the same eight code pairs as onCreateView, going by the same pItemData argument.
	 */
	@Override
	public void saveData() {
		
		long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
		// The sentinel is built from the source event of the object returned by GetLibPnt and
		// deleted only after all codes are written, so the writes happen while it exists.
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtpn.LibPnt_GetSourceEvent(l_pLibPnt));
		
		long l_pItemData = getArguments().getLong("pItemData");
		
		if (l_pItemData != 0) {
			// aggiorna i codici dell'item esistente
						
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 4, m_ChkOc.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 14, m_ChkIl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 15, m_ChkFl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 17, m_ChkCl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 26, m_ChkNl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 16, m_ChkLd.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 18, m_ChkNc.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 19, m_ChkNv.isChecked());
			
			// Only the existing-record branch sets the modified flag; filling the temporary record
			// leaves it unchanged.
			NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(l_pLibPnt, true);
			
		}  else  if(m_pTmpEgn != 0) {
			// riempi l'item dati
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 4, m_ChkOc.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 14, m_ChkIl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 15, m_ChkFl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 17, m_ChkCl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 26, m_ChkNl.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 16, m_ChkLd.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 18, m_ChkNc.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(m_pTmpEgn, 19, m_ChkNv.isChecked());
		}
		// Reached on every path, including when both handles are zero and nothing was written.
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
	}
	
	
	
	/**
	 * Copies the boxes into m_bArOpzStatus in list order and stores that array under the key read
	 * back in onCreateView.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// salvo i dati nel bundle
		super.onSaveInstanceState(savedInstanceState);
		
		// salvo lo stato delle 8 opzioni disponibili
		for(int l_iCod = 0; l_iCod < m_ArCheckBox.size(); l_iCod++) {
			m_bArOpzStatus[l_iCod] = m_ArCheckBox.get(l_iCod).isChecked();
		}
		savedInstanceState.putBooleanArray(SAVED_BUNDLE_OPZSTATUS, m_bArOpzStatus);
	}
    
	/**
	 * Runs at the end of onCreateView, after the boxes have their values, so it applies again
	 * after each recreation.
	 */
	private void cloudEnable() {
		
		long pCloudItem = getArguments().getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);		
	    
	    // Boxes are only ever disabled here; when the item is editable their enabled state is left
	    // untouched.
	    if(bEnable == false) {
	    	 for(int l_iCod = 0; l_iCod < m_ArCheckBox.size(); l_iCod++) {
	    		 m_ArCheckBox.get(l_iCod).setEnabled(bEnable);
	    	 }	    	    
	    }
	}
		
	
}
