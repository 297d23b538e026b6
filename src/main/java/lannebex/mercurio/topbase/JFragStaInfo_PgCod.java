/*
 * Shows and edits a station's pressure, temperature, point count and nine code checkboxes for the
 * native station handle passed in the "pItemData" argument. On first creation the fields are read
 * from the native library; after recreation they come from the Bundle written by
 * onSaveInstanceState. saveData writes pressure, temperature and codes back between the creation
 * and deletion of a source-event sentinel. m_ArCheckBox and m_bArOpzStatus share one index order,
 * which links each checkbox to its saved flag. cloudEnable runs last in onCreateView and can only
 * disable widgets.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragStaInfo_PgCod extends JFragmentCommon
{
//Dichiarazione varibaili
	EditText m_EdtPress;
	EditText m_EdtTemp;
	TextView m_TxtNPun;
	CheckBox m_ChkOc;
	CheckBox m_ChkIl;
	CheckBox m_ChkFl;
	CheckBox m_ChkCl;
	CheckBox m_ChkNl;
	CheckBox m_ChkNc;
	CheckBox m_ChkNv;
	CheckBox m_ChkNp;
	CheckBox m_Chk3d;
	static final String SAVED_BUNDLE_PRESS = "sPressione";
	static final String SAVED_BUNDLE_TEMP = "sTemperatura";
	static final String SAVED_BUNDLE_NPUN = "sNuPun";
	static final String SAVED_BUNDLE_OPZSTATUS = "bArOpzStatus";
	/**
	 * One flag per checkbox, indexed like m_ArCheckBox; it is filled only when the state is saved
	 * and is replaced by the restored array.
	 */
	boolean[] m_bArOpzStatus;
	/**
	 * List order (Oc, Il, Fl, Cl, Nl, Nc, Nv, Np, 3d) is the index used for both saving and
	 * restoring the checkbox states.
	 */
	ArrayList<CheckBox> m_ArCheckBox;
	
//Costruttore
	public JFragStaInfo_PgCod()
	{
		super();
		// Size 9 must equal the number of checkboxes added in onCreateView, because
		// onSaveInstanceState writes one slot per list entry.
		m_bArOpzStatus = new boolean[9];
		m_ArCheckBox = new ArrayList<CheckBox>();
	}
	
//Funzione per la gestione dell'interfaccia grafica	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);											//Chiamo la funzione base
		
		//Inizializzo la view relativa al frament
		View l_RetView = inflater.inflate(R.layout.ltb_fragment_mercurio_sta_pagecod, container, false);
		
		//Inizializzo i componenti della view
		m_EdtPress = (EditText) l_RetView.findViewById(R.id.sta_pagecod_edtPress);
		m_EdtTemp = (EditText) l_RetView.findViewById(R.id.sta_pagecod_edtTemp);
		m_TxtNPun = (TextView) l_RetView.findViewById(R.id.sta_pagecod_txtNPun);
		m_ChkOc = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkOC);
		m_ChkIl = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkIL);
		m_ChkFl = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkFL);
		m_ChkCl = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkCL);
		m_ChkNl = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkNL);
		m_ChkNc = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkNC);
		m_ChkNv = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkNV);
		m_ChkNp = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chkNP);
		m_Chk3d = (CheckBox) l_RetView.findViewById(R.id.sta_pagecod_chk3D);
		
		//Inserisco gli oggetti dentro all'array list, scartando quelli di una vista precedente
		m_ArCheckBox.clear();
		// Changing this order changes which saved flag each checkbox receives on restore.
		m_ArCheckBox.add(m_ChkOc);
		m_ArCheckBox.add(m_ChkIl);
		m_ArCheckBox.add(m_ChkFl);
		m_ArCheckBox.add(m_ChkCl);
		m_ArCheckBox.add(m_ChkNl);
		m_ArCheckBox.add(m_ChkNc);
		m_ArCheckBox.add(m_ChkNv);
		m_ArCheckBox.add(m_ChkNp);
		m_ArCheckBox.add(m_Chk3d);
		
		//Inizializzo il contenuto
		if(savedInstanceState == null)
		{
			long l_pItemData = getArguments().getLong("pItemData");
			
			//Assegno la pressione
			m_EdtPress.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Sta_GetPressi(l_pItemData), 0, 3));
			
			//Assegno la temperatura
			m_EdtTemp.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Sta_GetTemper(l_pItemData), 0, 3));
			
			//Aggiorno la variabile di lavoro TXT_NPun
			long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
			// Shows the count of points that LibCmp_GetPunArSize returns for this station.
			m_TxtNPun.setText(String.valueOf(NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pItemData)));
            
            //Inizializzo i codici per il controllo dell'interfaccia grafica
			m_ChkOc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 4));
			// Each checkbox is paired with one numeric code, and saveData uses the same pairs, so
			// a number changed here must be changed there too; the pairs are not in numeric order
			// (Nl uses 26, Nc uses 18).
			m_ChkIl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 14));
			m_ChkFl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 15));
			m_ChkCl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 17));
			m_ChkNl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 26));
			m_ChkNc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 18));
			m_ChkNv.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 19));
			m_ChkNp.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 22));
			m_Chk3d.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 25));
		}
		else
		{
			//Gli oggetti sono stati distrutti, Carico l'interfaccia a partire dal "Bundle"
			m_EdtPress.setText(savedInstanceState.getString(SAVED_BUNDLE_PRESS));
			m_EdtTemp.setText(savedInstanceState.getString(SAVED_BUNDLE_TEMP));
			m_TxtNPun.setText(savedInstanceState.getString(SAVED_BUNDLE_NPUN));
			// The restored array replaces the one from the constructor; the loop below reads it by
			// checkbox position, so it needs one entry per checkbox, as onSaveInstanceState
			// stores.
			m_bArOpzStatus = savedInstanceState.getBooleanArray(SAVED_BUNDLE_OPZSTATUS);
			
			//Inizializzo la selezione dei codici
			for(int l_iCod = 0; l_iCod < m_ArCheckBox.size(); l_iCod++)
				m_ArCheckBox.get(l_iCod).setChecked(m_bArOpzStatus[l_iCod]);
		}
		
		// Runs after either loading path, so widgets filled from the Bundle are disabled too when
		// the cloud item cannot be edited.
		cloudEnable();				//GESTISCO L'ATTIVAZIONE DELLE CHECKBOX
		
		return l_RetView; 
	}//OnCreateView
	
//Funzione per il salvataggio dei dati
	@Override
	public void saveData()
	{
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// The sentinel is created before any native setter and deleted only after the temporary
		// save, so every change below happens while it exists.
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(l_pLibCmp));
		
		// Pressure and temperature are written from the fields' text through parseDoubleOrDefault
		// as typed, empty text included.
		long l_pItemData = getArguments().getLong("pItemData");
		
		//Salvo la pressione
		NativeLibGmw3dtlc.Sta_SetPressi(l_pItemData, NativeLibMercurio.parseDoubleOrDefault(m_EdtPress.getText().toString()));
			
		//Salvo la temperatura
		NativeLibGmw3dtlc.Sta_SetTemper(l_pItemData, NativeLibMercurio.parseDoubleOrDefault(m_EdtTemp.getText().toString()));
		
		//Salvo i codici della stazione
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 4, m_ChkOc.isChecked());
		// Each code is set from its checkbox state, true or false, so unchecking clears a code
		// that was loaded as set.
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 14, m_ChkIl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 15, m_ChkFl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 17, m_ChkCl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 26, m_ChkNl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 18, m_ChkNc.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 19, m_ChkNv.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 22, m_ChkNp.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 25, m_Chk3d.isChecked());
		
		// The modified flag and the temporary station save come after all setters, so the saved
		// copy includes every change made above.
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
		NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(l_pLibCmp, l_pItemData);
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
	} //public void saveData()
	
//Funzione per il salvataggio sul bundle	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);

		//Salvo lo status delle variabili
		savedInstanceState.putString(SAVED_BUNDLE_PRESS, m_EdtPress.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_TEMP, m_EdtTemp.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NPUN, m_TxtNPun.getText().toString());
		
		//Salvo lo status delle opzioni
		for(int l_iCod = 0; l_iCod < m_ArCheckBox.size(); l_iCod++)
			m_bArOpzStatus[l_iCod] = m_ArCheckBox.get(l_iCod).isChecked();
		
		// The array is refreshed from the checkboxes just before it is stored, so it holds the
		// current states rather than those from the last restore.
		savedInstanceState.putBooleanArray(SAVED_BUNDLE_OPZSTATUS, m_bArOpzStatus);
	} //public void onSaveInstanceState(Bundle savedInstanceState) 

/**
 * Asks CCloudManager_IsEditable about the "pCloudItem" handle; when it returns false, each field
 * and all nine checkboxes are disabled.
 */
private void cloudEnable()
{
	long pCloudItem = getArguments().getLong("pCloudItem");
	boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);

	// When editing is allowed nothing is touched, so widgets keep the enabled state they already
	// had.
	if(!bEnable)
	{
		m_EdtPress .setEnabled(bEnable);
		m_EdtTemp.setEnabled(bEnable);
		m_TxtNPun .setEnabled(bEnable);
		m_ChkOc .setEnabled(bEnable);
		m_ChkIl.setEnabled(bEnable);
		m_ChkFl.setEnabled(bEnable);
		m_ChkCl.setEnabled(bEnable);
		m_ChkNl.setEnabled(bEnable);
		m_ChkNc.setEnabled(bEnable);
		m_ChkNv.setEnabled(bEnable);
		m_ChkNp.setEnabled(bEnable);
		m_Chk3d.setEnabled(bEnable);
	}
		
} //private void cloudEnable()
	
}
