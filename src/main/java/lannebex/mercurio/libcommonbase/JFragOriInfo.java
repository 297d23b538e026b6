/*
 * A form page that shows and edits a name, three coordinates, an integer value and a comment on a
 * native record passed as the long handle "pItemData", with "iTypePun" picking which native
 * getters and setters apply. onCreateView fills the six fields from the record, blanks them when
 * the handle is 0, or restores them from the Bundle that onSaveInstanceState wrote. canAdvance
 * only lets the caller proceed when the name is not empty. saveData writes the fields back to the
 * existing record, or, when the handle is 0 and the type is 0, adds a new record through the
 * object returned by GetLibCmp.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JFragOriInfo extends JFragmentCommon {
	
	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView; changing
	 * one side without the other loses the typed values on recreation.
	 */
	static final String SAVED_BUNDLE_NOME						= "sNome";
	static final String SAVED_BUNDLE_NORD						= "sNord";
	static final String SAVED_BUNDLE_EST						= "sEst";
	static final String SAVED_BUNDLE_QUOTA						= "sQuota";
	static final String SAVED_BUNDLE_ATT						= "sAtt";
	static final String SAVED_BUNDLE_COMM						= "sComm";
		
	/**
	 * Bound in onCreateView, so canAdvance, saveData and onSaveInstanceState must only run once
	 * the view has been created.
	 */
	EditText m_EdtNome;
	EditText m_EdtNord;
	EditText m_EdtEst;
	EditText m_EdtQuota;
	EditText m_EdtAtt;
	EditText m_EdtComm;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
			
        // Inflate il layout per questo fragment
        View l_RetView = inflater.inflate(lannebex.mercurio.main.R.layout.lcb_fragment_mercurio_ori_info, container, false);
   
        // aggiorno il titolo
        String sTitle = getResources().getString(lannebex.mercurio.main.R.string.ModifyData_DlgTitle);
        String sSubTitle = getResources().getString(lannebex.mercurio.main.R.string.OriInfo_DlgTitle);
        // The title becomes the two resource strings joined by " - ", for example "A - B".
        sTitle += " - " + sSubTitle;
        
        getActivity().setTitle(sTitle); 
        
        m_EdtNome = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtNome);
        m_EdtNord = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtNord);
        m_EdtEst = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtEst);
        m_EdtQuota = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtQuota);
        m_EdtAtt = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtAtt);
        m_EdtComm = (EditText) l_RetView.findViewById(lannebex.mercurio.main.R.id.oriinfo_edtComm);
        
        // A null Bundle means a first start, so values come from the arguments; otherwise the text
        // typed before recreation is put back and the native record is not read again.
        if(savedInstanceState == null) {
        	// caso 1 - primo avvio
        	
        	// recupero i dati dagli arguments
        	long l_pItemData = getArguments().getLong("pItemData");
        	// Type 0 uses the Ori_ accessors and any other value uses the Ocm_ ones, both here and
        	// in saveData.
        	int l_iTypePun = getArguments().getInt("iTypePun");
        	
        	// A zero handle means no record exists yet, so the fields start empty and saveData
        	// takes its creation branch.
        	if (l_pItemData != 0) {
        		// carico i dati dal database
        		m_EdtNome.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));
        		// Nord is shown from the Y coordinate, Est from X and Quota from Z; saveData
        		// writes them back in the order Est, Nord, Quota.
        		m_EdtNord.setText(lannebex.mercurio.wrapper.NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_pItemData), 0, 3));
        		m_EdtEst.setText(lannebex.mercurio.wrapper.NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_pItemData), 0, 3));
        		m_EdtQuota.setText(lannebex.mercurio.wrapper.NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pItemData), 0, 3));

        		if(l_iTypePun == 0) {
        			m_EdtAtt.setText(String.valueOf(NativeLibGmw3dtlc.Ori_GetAttendibO(l_pItemData)));
        			m_EdtComm.setText(NativeLibGmw3dtlc.Ori_GetComm(l_pItemData));
        		} else {
        			m_EdtAtt.setText(String.valueOf(NativeLibGmw3dtlc.Ocm_GetAtt(l_pItemData)));
        			m_EdtComm.setText(NativeLibGmw3dtlc.Ocm_GetComm(l_pItemData));        			
        		}
        	} else {
        		m_EdtNome.setText("");
        		m_EdtNord.setText("");
        		m_EdtEst.setText("");
        		m_EdtQuota.setText("");
        		m_EdtAtt.setText("");
        		m_EdtComm.setText("");
        	}
        	
        } else {
        	// caso 2 - ricarico i valori salvati in stato
        	m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME));
        	m_EdtNord.setText(savedInstanceState.getString(SAVED_BUNDLE_NORD));
        	m_EdtEst.setText(savedInstanceState.getString(SAVED_BUNDLE_EST));
        	m_EdtQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTA));
        	m_EdtAtt.setText(savedInstanceState.getString(SAVED_BUNDLE_ATT));
        	m_EdtComm.setText(savedInstanceState.getString(SAVED_BUNDLE_COMM));
        }
        
        return l_RetView;
	}
	
	
	/**
	 * Only the name is checked: any non-empty text passes, including spaces, and empty coordinates
	 * are accepted here and left to parseDoubleOrDefault in saveData.
	 */
	public boolean canAdvance() {
		boolean l_bRetValue = true;
		
		if(m_EdtNome.getText().length() == 0){
			lannebex.mercurio.basesupport.component.GToast.makeTextErr(getActivity(), lannebex.mercurio.main.R.string.ToastMsg_MsgOriNoName, Toast.LENGTH_LONG).show();
			l_bRetValue = false;
		}
		
		return l_bRetValue;
	}
	
	/**
	 * Reads the same two arguments as onCreateView, so the branch taken here matches the one that
	 * filled the fields.
	 */
	public void saveData() {
		long l_pItemData = getArguments().getLong("pItemData");
		int l_iTypePun = getArguments().getInt("iTypePun");
		
		// prendo i nuovi valori
		String l_sNome = m_EdtNome.getText().toString();
		String l_sComm = m_EdtComm.getText().toString();
		
		// The text is passed to parseDoubleOrDefault, which returns a double even when the field
		// is empty, so saving never stops here on bad input.
		double l_dNord = lannebex.mercurio.wrapper.NativeLibMercurio.parseDoubleOrDefault(m_EdtNord.getText().toString());
		double l_dEst = lannebex.mercurio.wrapper.NativeLibMercurio.parseDoubleOrDefault(m_EdtEst.getText().toString());
		double l_dQuota = lannebex.mercurio.wrapper.NativeLibMercurio.parseDoubleOrDefault(m_EdtQuota.getText().toString());		
		

		if (l_pItemData != 0) {
			// The comment text is written through the same call as the name and coordinates,
			// before the type-specific value.
			NativeLibGmw2dtgn.Egn_SetNomCoord(l_pItemData, l_sNome, l_sComm, l_dEst, l_dNord, l_dQuota);

			if(l_iTypePun == 0) {
				// aggiorna l'attendibilità
				int l_iAtt = lannebex.mercurio.wrapper.NativeLibMercurio.parseIntOrDefault(m_EdtAtt.getText().toString());
				// The parsed int is narrowed to short, so a value outside -32768..32767 wraps; for
				// example 40000 is stored as -25536.
				NativeLibGmw3dtlc.Ori_SetAttendibO(l_pItemData, (short)l_iAtt);
				
				// salvo l'orientamento
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				// The modified flag is set before LibCmp_SaveTmpPunOri stores the record with this
				// handle, in the same order as the creation branch below.
				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(pLibCmp, l_pItemData);
				
		    } else {
				// aggiorna l'attendibilità
		    	int l_iAtt = lannebex.mercurio.wrapper.NativeLibMercurio.parseIntOrDefault(m_EdtAtt.getText().toString());
		    	// This setter takes the int unchanged, with no narrowing.
		    	NativeLibGmw3dtlc.Ocm_SetAtt(l_pItemData, l_iAtt);
		    }
        	
        } else {
        	long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
        	// With a zero handle only type 0 creates a record; for any other type nothing is
        	// written.
        	if(l_iTypePun == 0) {
	    		// aggiunge un nuovo orientamento
				long l_pNewOri = NativeLibGmw3dtlc.LibCmp_AddOri(l_pLibCmp, true);
				// The new record's handle comes from LibCmp_AddOri and is filled and saved in the
				// same steps as an existing type-0 record.
				NativeLibGmw2dtgn.Egn_SetNomCoord(l_pNewOri, l_sNome, l_sComm, l_dEst, l_dNord, l_dQuota);
				// aggiorna l'attendibilità
				int l_iAtt = lannebex.mercurio.wrapper.NativeLibMercurio.parseIntOrDefault(m_EdtAtt.getText().toString());
				NativeLibGmw3dtlc.Ori_SetAttendibO(l_pNewOri, (short)l_iAtt);

				// salvo l'orientamento
				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(l_pLibCmp, l_pNewOri);
        	}
       }
	}
	
	/**
	 * Stores the raw text of each field, not parsed numbers, so partial or invalid input survives
	 * recreation unchanged.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// salvo i dati nel bundle
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NORD, m_EdtNord.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_EST, m_EdtEst.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTA, m_EdtQuota.getText().toString());		
		savedInstanceState.putString(SAVED_BUNDLE_ATT, m_EdtAtt.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_COMM, m_EdtComm.getText().toString());
	}
	

}
