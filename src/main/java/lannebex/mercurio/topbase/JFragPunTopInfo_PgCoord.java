/*
 * Android fragment that shows a point's north, east and elevation coordinates and sixteen code
 * flags, all read from a native item handle passed in its arguments. onCreateView binds the views
 * and fills them from the native item on first creation, or from the saved bundle on re-creation;
 * it then disables every field when the cloud item is not editable. onSaveInstanceState stores the
 * texts and the checkbox states, and saveData writes the sixteen flags back to the item. The
 * m_ArCheckBox list order is the shared index that links save, restore and disabling.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragPunTopInfo_PgCoord extends JFragmentCommon {
	
	// Costanti
	static final String SAVED_BUNDLE_COORDNORD  = "sCoordNord";
	static final String SAVED_BUNDLE_COORDEST   = "sCoordEst";
	static final String SAVED_BUNDLE_COORDQUOTA = "sCoordQuota";
	/**
	 * Key for the checkbox states, stored as a boolean array in m_ArCheckBox order.
	 */
	static final String SAVED_BUNDLE_OPZSTATUS  = "bArOpzStatus";
	
	// Campi form
	TextView m_TxtCoordNord;
	TextView m_TxtCoordEst;
	TextView m_TxtCoordQuota;
	
	CheckBox m_ChkOr;
	CheckBox m_ChkQu;
	CheckBox m_ChkPo;
	CheckBox m_ChkQi;
	CheckBox m_ChkIa;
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
	CheckBox m_Chk3d;
	
	/**
	 * Sixteen slots, one per checkbox; slot i holds the state of m_ArCheckBox entry i.
	 */
	boolean[] m_bArOpzStatus = new boolean[16];
	/**
	 * Filled in onCreateView; its order, not the native code numbers, sets the indices used by
	 * m_bArOpzStatus.
	 */
	ArrayList<CheckBox> m_ArCheckBox = new ArrayList<CheckBox>(); 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView =  inflater.inflate(R.layout.ltb_fragment_mercurio_puntop_pagecoord, container, false);
		
		// Definizione variabili form
		m_TxtCoordNord  = (TextView) l_RetView.findViewById(R.id.puntop_pagecoord_txtNord);
		m_TxtCoordEst   = (TextView) l_RetView.findViewById(R.id.puntop_pagecoord_txtEst);
		m_TxtCoordQuota = (TextView) l_RetView.findViewById(R.id.puntop_pagecoord_txtQuota);
		
		m_ChkOr  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkOR);
		m_ChkQu  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkQU);
		m_ChkPo  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkPO);
		m_ChkQi  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkQI);
		m_ChkIa  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkIA);
		m_ChkOc  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkOC);
		m_ChkIl  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkIL);
		m_ChkFl  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkFL);
		m_ChkCl  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkCL);
		m_ChkNl  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkNL);
		m_ChkLd  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkLD);
		m_ChkNc  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkNC);
		m_ChkNt  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkNT);
		m_ChkNv  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkNV);
		m_ChkNp  = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chkNP);
		m_Chk3d = (CheckBox) l_RetView.findViewById(R.id.puntop_pagecoord_chk3D);
		
		// ArrayList CheckBox
		m_ArCheckBox.clear();
		m_ArCheckBox.add(m_ChkOr);
		m_ArCheckBox.add(m_ChkQu);
		m_ArCheckBox.add(m_ChkPo);
		m_ArCheckBox.add(m_ChkQi);
		m_ArCheckBox.add(m_ChkIa);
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
		m_ArCheckBox.add(m_Chk3d);
		
		// Riempimento campi
		if (savedInstanceState == null) {
			
			// Native handle of the item being edited; saveData reads the same argument.
			long l_pItemData = getArguments().getLong("pItemData");
			
			
			// North is read from the Y coordinate and east from the X coordinate, with elevation
			// from Z.
			m_TxtCoordNord.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_pItemData), 0, 3));
			m_TxtCoordEst.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_pItemData), 0, 3));
			m_TxtCoordQuota.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pItemData), 0, 3));
			
			// The code numbers do not follow the checkbox order: the fourth checkbox, m_ChkQi,
			// uses code 13. saveData must use the same number for each checkbox, or flags would be
			// swapped on write.
			m_ChkOr.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 0));
			m_ChkQu.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 1));
			m_ChkPo.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 2));
			m_ChkQi.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 13));
			m_ChkIa.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 3));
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
			m_Chk3d.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pItemData, 25));
			
		} else {
			
			m_TxtCoordNord.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDNORD));
			m_TxtCoordEst.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDEST));
			m_TxtCoordQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_COORDQUOTA));
			
			// Replaces the field array with the bundled one. The loop below assumes it has at
			// least one entry per checkbox, as onSaveInstanceState writes it.
			m_bArOpzStatus = savedInstanceState.getBooleanArray(SAVED_BUNDLE_OPZSTATUS);
	        
			for (int l_iCod=0; l_iCod<m_ArCheckBox.size(); l_iCod++) {
	        	
	        	m_ArCheckBox.get(l_iCod).setChecked(m_bArOpzStatus[l_iCod]);
	        	
	        }
			
		}
		
		// Abilita gestione cloud
		cloudEnable();
		
		return l_RetView;
	}

	// Salva le modifiche apportate all'interno della tabella dopo l'uscita
	// dall'activity
	@Override
	public void saveData() {
		
		// Interfacce
		long l_pLibCmp   = NativeLibGmw8flce.GetLibCmp();
		// Sentinel built on the component's source event. It is created before any write and
		// deleted only after the last native call below.
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(l_pLibCmp));
		
		// Recupero variabili
		long l_pItemData = getArguments().getLong("pItemData");
		
		// Codifiche
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 0, m_ChkOr.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 1, m_ChkQu.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 2, m_ChkPo.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 13, m_ChkQi.isChecked());
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 3, m_ChkIa.isChecked());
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
		NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 25, m_Chk3d.isChecked());
		
		// The component is marked modified after all flags are set, then the item is stored
		// through LibCmp_SaveTmpPunLcm.
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
		NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(l_pLibCmp, l_pItemData);
		
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        
        // Salva stato form
        savedInstanceState.putString(SAVED_BUNDLE_COORDNORD, m_TxtCoordNord.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_COORDEST, m_TxtCoordEst.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_COORDQUOTA, m_TxtCoordQuota.getText().toString());
        
        // Salva stato checkbox
        for (int l_iCod=0; l_iCod<m_ArCheckBox.size(); l_iCod++) {
        	
        	// Copies each checkbox state into the slot with the same list index, so the restore
        	// loop in onCreateView maps it back to the same checkbox.
        	m_bArOpzStatus[l_iCod] = m_ArCheckBox.get(l_iCod).isChecked();
        	
        }
       
        // The field array itself is stored, so later saves reuse and overwrite the same array.
        savedInstanceState.putBooleanArray(SAVED_BUNDLE_OPZSTATUS, m_bArOpzStatus);
        
	}
	
	private void cloudEnable() {
	
		// Second handle from the arguments, separate from pItemData, used only for the edit check.
		long pCloudItem = getArguments().getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
		
		// Views are only ever disabled here, never enabled. When the item is editable they keep
		// the state they were inflated with.
		if (!bEnable) {
			
			m_TxtCoordNord.setEnabled(bEnable);
			m_TxtCoordEst.setEnabled(bEnable);
			m_TxtCoordQuota.setEnabled(bEnable);
			
	        // Uses the list so all sixteen checkboxes are covered without naming each one.
	        for (int l_iCod=0; l_iCod<m_ArCheckBox.size(); l_iCod++) {
	        	
	        	m_ArCheckBox.get(l_iCod).setEnabled(bEnable);
	        	
	        }
			
		}
		
	}

}
