/*
 * Shows a GPS point's north, east and elevation values plus twelve checkboxes, each mirroring one
 * code flag of the native item whose handle arrives as the "pItemData" argument. On first creation
 * the values come from native getters; after the fragment is recreated they come back from the
 * Bundle that onSaveInstanceState filled. saveData writes only the checkbox states back to the
 * item, marks the GPS library modified and saves the point, all while a sentinel instance exists
 * that is deleted at the end. cloudEnable runs last in onCreateView and disables every field when
 * the "pCloudItem" argument reports the item as not editable.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * saveData is an override, so it runs only when a caller invokes it; neither onCreateView nor
 * onSaveInstanceState calls it.
 */
public class JFragPunGpsInfo_PgCoord extends JFragmentGpsInfo
{	
	//Chiavi bundle
	final static String SAVED_BUNDLE_COORDNORD = "sCoordNord";
	final static String SAVED_BUNDLE_COORDEST = "sCoordEst";
	final static String SAVED_BUNDLE_COORDQUOTA = "sCoordQuota";
	/**
	 * Holds all twelve checkbox states as one boolean array, indexed in m_ArCheckBox order rather
	 * than by code index.
	 */
	final static String SAVED_BUNDLE_OPZSTATUS = "bArOpzStatus";
	
	//Views
	TextView m_TxtCoordNord;
	TextView m_TxtCoordEst;
	TextView m_TxtCoordQuota;
	CheckBox m_ChkOr;
	CheckBox m_ChkQu;
	CheckBox m_ChkOc;
	CheckBox m_ChkIl;
	CheckBox m_ChkFl;
	CheckBox m_ChkCl;
	CheckBox m_ChkNl;
	CheckBox m_ChkLd;
	CheckBox m_ChkNc;
	CheckBox m_ChkNt;
	CheckBox m_ChkNv;
	CheckBox m_ChkNp;
	
	//Array delle check
	boolean[] m_bArOpzStatus = new boolean[12];
	/**
	 * The list order must match the boolean array order used for saving and restoring.
	 * onCreateView clears it before refilling, so a second view creation on the same instance does
	 * not append twelve more entries, which would run past the 12-slot array in
	 * onSaveInstanceState.
	 */
	ArrayList<CheckBox> m_ArCheckBox = new ArrayList<CheckBox>();
	
	//Gestione chiamate di base
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The superclass result is discarded; only the layout inflated below is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		//View di ritorno
		View l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pagecoord, container, false);
		m_TxtCoordNord = (TextView) l_RetView.findViewById(R.id.pungps_pagecoord_txtNord);
		m_TxtCoordEst = (TextView) l_RetView.findViewById(R.id.pungps_pagecoord_txtEst);
		m_TxtCoordQuota = (TextView) l_RetView.findViewById(R.id.pungps_pagecoord_txtQuota);
		m_ChkOr = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkOR);
		m_ChkQu = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkQU);
		m_ChkOc = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkOC);
		m_ChkIl = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkIL);
		m_ChkFl = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkFL);
		m_ChkCl = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkCL);
		m_ChkNl = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkNL);
		m_ChkLd = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkLD);
		m_ChkNc = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkNC);
		m_ChkNt = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkNT);
		m_ChkNv = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkNV);
		m_ChkNp = (CheckBox) l_RetView.findViewById(R.id.pungps_pagecoord_chkNP);
		// Rebuilt on every view creation so the list points at the checkboxes of the current
		// layout, not those of an earlier view.
		m_ArCheckBox.clear();
		m_ArCheckBox.add(m_ChkOr);
		m_ArCheckBox.add(m_ChkQu);
		m_ArCheckBox.add(m_ChkOc);
		m_ArCheckBox.add(m_ChkIl);
		m_ArCheckBox.add(m_ChkFl);
		m_ArCheckBox.add(m_ChkCl);
		m_ArCheckBox.add(m_ChkNl);
		m_ArCheckBox.add(m_ChkLd);
		m_ArCheckBox.add(m_ChkNc);
		m_ArCheckBox.add(m_ChkNt);
		m_ArCheckBox.add(m_ChkNv);
		m_ArCheckBox.add(m_ChkNp);
		
		//Checks di inizializzazione
		if(savedInstanceState == null)
		{
			//Ottieni il puntatore oggetto
			final long 	l_pItemData 	= getArguments().getLong("pItemData");
			
			//Visualizzazione iniziale
			m_TxtCoordNord.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_pItemData), 0, 3));
			// North is filled from the Y getter and east from the X getter, so the field order and
			// the axis order are swapped.
			m_TxtCoordEst.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_pItemData), 0, 3));
			m_TxtCoordQuota.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pItemData), 0, 3));
			// Each checkbox is tied to a fixed code index, and saveData writes it back with the
			// same index, so changing a pairing here means changing it there as well.
			m_ChkOr.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 0));
			m_ChkQu.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 1));
			m_ChkOc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 4));
			m_ChkIl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 14));
			m_ChkFl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 15));
			m_ChkCl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 17));
			m_ChkNl.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 26));
			m_ChkLd.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 16));
			m_ChkNc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 18));
			m_ChkNt.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 23));
			m_ChkNv.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 19));
			m_ChkNp.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 22));
		}
		else
		{
			//Visualizzazione iniziale
			m_TxtCoordNord.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDNORD));
			m_TxtCoordEst.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDEST));
			m_TxtCoordQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDQUOTA));
			// The array comes from onSaveInstanceState, where slot i was copied from m_ArCheckBox
			// entry i, so the loop below maps each state back to the same checkbox.
			m_bArOpzStatus = savedInstanceState.getBooleanArray(SAVED_BUNDLE_OPZSTATUS);
			// No native reads on this path, so the restored checkboxes show any edits the user
			// made before recreation.
			for(int l_iCod = 0;l_iCod<m_ArCheckBox.size();l_iCod++)m_ArCheckBox.get(l_iCod).setChecked(m_bArOpzStatus[l_iCod]);
		}
		
		//Check di enabling in funzione dei dati cloud
		cloudEnable();
		
		//Ritorna la view
		return l_RetView;
	}
	
	//Salvataggio dati ognqualvolta sia necessario
	@Override public void saveData()
	{
		//Utilities
		final long 	l_pLibGps 		= NativeLibGmw8flce.GetLibGps();
		// The sentinel is built from the GPS source event before any write and deleted only after
		// the save, so it spans every SetCode call and the save itself.
		final long	pSentinel		= NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent(l_pLibGps));
		final long 	l_pItemData 	= getArguments().getLong("pItemData");
		
		//Aggiorna i codici del punto e salva
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 0, m_ChkOr.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 1, m_ChkQu.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 4, m_ChkOc.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 14, m_ChkIl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 15, m_ChkFl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 17, m_ChkCl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 26, m_ChkNl.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 16, m_ChkLd.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 18, m_ChkNc.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 23, m_ChkNt.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 19, m_ChkNv.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 22, m_ChkNp.isChecked());
		// The modified flag is set before LibGps_SaveTmpPunGps runs, after all twelve codes have
		// been written.
		NativeLibGmw3dtgp.LibGps_SetModifiedFlag(l_pLibGps, true);
		NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(l_pLibGps, l_pItemData);
		
		//Delete dell'istanza sentinel
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
	}
	
	//Salvataggio dello stato di esecuzione
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		//Chiama la procedura della superclasse
		super.onSaveInstanceState(savedInstanceState);
		
		//Aggiugni gli elementi necessari
		savedInstanceState.putString(SAVED_BUNDLE_COORDNORD, m_TxtCoordNord.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COORDEST, m_TxtCoordEst.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COORDQUOTA, m_TxtCoordQuota.getText().toString());
		// Refreshes the field array from the live checkboxes first, so the stored array holds
		// current states and is also what onCreateView later reads on restore.
		for(int l_iCod = 0;l_iCod<m_ArCheckBox.size();l_iCod++)m_bArOpzStatus[l_iCod] = m_ArCheckBox.get(l_iCod).isChecked();
		savedInstanceState.putBooleanArray(SAVED_BUNDLE_OPZSTATUS, m_bArOpzStatus);
	}
	
	//Check di enable in base cloud
	private void cloudEnable()
	{
		//Check sul cloudman
		final long l_pCloudItem	 = getArguments().getLong("pCloudItem");
		// Editability is read from a separate cloud handle, not from the point handle used
		// elsewhere.
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(l_pCloudItem);
		// Only the non-editable case changes anything; when editable, the views keep whatever
		// enabled state the layout gives them.
		if(!bEnable)
		{
			m_TxtCoordNord.setEnabled(bEnable);
			m_TxtCoordEst.setEnabled(bEnable);
			m_TxtCoordQuota.setEnabled(bEnable);
			m_ChkOr.setEnabled(bEnable);
			m_ChkQu.setEnabled(bEnable);
			m_ChkOc.setEnabled(bEnable);
			m_ChkIl.setEnabled(bEnable);
			m_ChkFl.setEnabled(bEnable);
			m_ChkCl.setEnabled(bEnable);
			m_ChkNl.setEnabled(bEnable);
			m_ChkLd.setEnabled(bEnable);
			m_ChkNc.setEnabled(bEnable);
			m_ChkNt.setEnabled(bEnable);
			m_ChkNv.setEnabled(bEnable);
			m_ChkNp.setEnabled(bEnable);
		}
	}
}
