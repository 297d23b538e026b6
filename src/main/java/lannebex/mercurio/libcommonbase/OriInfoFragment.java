/*
 * Edits an orientation point record: a name, two planar coordinates, elevation, a numeric Att
 * value and a comment. The "pItemData" argument gives the record handle, with zero meaning new.
 * "iTypePun" selects which native accessor family serves Att and the comment. onCreateView fills
 * the fields from the record, from default values or from saved state. onSelectionChanged writes
 * them back and creates a record only for type 0.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class OriInfoFragment extends AbstractSoftInputFragment
{
	TextView coord1Label;
	TextView coord2Label;

	GEditTxt nameEdit5;
	GEditCoord1 coord1Edit;
	GEditCoord2 coord2Edit;
	GEditQuote quotaEdit;
	GEditTxt attEdit;
	GEditTxt commEdit;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup vgContainer, Bundle savedInstanceState ) 
	{
		super.onCreateView(inflater, vgContainer, savedInstanceState);
	
		View pipinfoLayout = inflater.inflate(R.layout.lcb_fragment_mercurio_ori_info, vgContainer, false);
        
        String strDlgOriTitle = this.getResources().getString(R.string.ModifyData_DlgTitle) + " - " + this.getResources().getString(R.string.OriInfo_DlgTitle);
        this.getActivity().setTitle(strDlgOriTitle);
        
        coord1Label = (TextView) pipinfoLayout.findViewById(R.id.oriinfo_lblCoord1);
        coord2Label = (TextView) pipinfoLayout.findViewById(R.id.oriinfo_lblCoord2);

        nameEdit5 = (GEditTxt) pipinfoLayout.findViewById(R.id.oriinfo_edtNome);
        coord1Edit = (GEditCoord1) pipinfoLayout.findViewById(R.id.oriinfo_edtCoord1);
        coord2Edit = (GEditCoord2) pipinfoLayout.findViewById(R.id.oriinfo_edtCoord2);
        quotaEdit = (GEditQuote) pipinfoLayout.findViewById(R.id.oriinfo_edtQuota);
        attEdit = (GEditTxt) pipinfoLayout.findViewById(R.id.oriinfo_edtAtt);
        commEdit = (GEditTxt) pipinfoLayout.findViewById(R.id.oriinfo_edtComm);
        
        //se e' un nuovo record preimposto i dati sul dialogo altrimenti li recupero dal Bundle
	    if (savedInstanceState == null) 
	    {
	        long plItem = this.getArguments().getLong("pItemData");
	        int iTypePun = this.getArguments().getInt("iTypePun"); //se è 0 è ori altrimenti è ocm
	        if( plItem != 0L )
	        {
	        	String strNomiOri = NativeLibGmw2dtgn.Egn_GetNome(plItem);
	        	nameEdit5.setText(strNomiOri);
	        	// The stored X and Y reach the two coordinate editors through
	        	// GEditMeasUnit.syncCoords rather than a direct setValue.
	        	GEditMeasUnit.syncCoords(NativeLibGmw2dtgn.Egn_GetCoordX(plItem), NativeLibGmw2dtgn.Egn_GetCoordY(plItem), coord1Edit, coord2Edit, null);
	            quotaEdit.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(plItem));
	            if( iTypePun == 0 )
	            {
		            // Att is shown as text via String.valueOf and parsed back with
		            // parseIntOrDefault when committing.
		            attEdit.setText(String.valueOf(NativeLibGmw3dtlc.Ori_GetAttendibO(plItem)));
			        commEdit.setText(NativeLibGmw3dtlc.Ori_GetComm(plItem));
	            }
			    else
			    {
				    attEdit.setText(String.valueOf(NativeLibGmw3dtlc.Ocm_GetAtt(plItem)));
				    commEdit.setText(NativeLibGmw3dtlc.Ocm_GetComm(plItem));
			    }
	        }
	        else
	        {
	        	nameEdit5.setText("");
	            // A new record seeds both coordinates and the elevation with 1.7E200 and clears
	            // the text fields.
	            GEditMeasUnit.syncCoords(1.7E200, 1.7E200, coord1Edit, coord2Edit, null);
	    	    quotaEdit.setValue(1.7E200);
			    attEdit.setText("");
			    commEdit.setText("");
	        }        
	    } else {
	    	nameEdit5.setText(savedInstanceState.getString("sNome"));
	    	// Coordinates are restored as the raw text saved earlier rather than as numbers, so
	    	// partly typed input survives recreation.
	    	coord1Edit.setTextValue(savedInstanceState.getString("sCoord1"));
	    	coord2Edit.setTextValue(savedInstanceState.getString("sCoord2"));
	    	quotaEdit.setValue(savedInstanceState.getDouble("dQuota"));
		    attEdit.setText(savedInstanceState.getString("sAtt"));
		    commEdit.setText(savedInstanceState.getString("sComm"));    	
	    }
	    // The labels are set on every creation, whichever branch filled the fields.
	    coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
	    coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
	  
	    return pipinfoLayout;
	}
	
	/**
	 * Only the name is required; the coordinates, elevation, Att and comment are not validated
	 * before leaving.
	 */
	@Override
	public boolean canGoBack() {
		// Verifico i campi input
		String strMsgErrEdit = this.getResources().getString(R.string.ToastMsg_MsgOriNoName);
		if( !nameEdit5.checkNotEmpty(strMsgErrEdit) )
			return false;
		return true;
	}
	
	@Override
	public void onSelectionChanged() {
		long plItem = this.getArguments().getLong("pItemData");
		int iTypePun = this.getArguments().getInt("iTypePun");
		// prelevo i dati
		String strOriEditNome = nameEdit5.getText().toString();
		String strOriEditCom = commEdit.getText().toString();
		int iAtt = 0;
		
		GEditCoord1 edtCoord1 = coord1Edit;
		// loadCoords parses both coordinate editors, and the north and east results are then read
		// back from coord1Edit.
		edtCoord1.loadCoords(edtCoord1, coord2Edit, 1.7E200, 1.7E200, null);
		double dOriEdit_Coord1_N = coord1Edit.getResultNorth();
		double dOriEdit_Coord1_E = coord1Edit.getResultEast();
		double dOriEditQuota = quotaEdit.getValue();
	
		// For an existing record, east is passed before north to Egn_SetNomCoord, together with
		// the comment and elevation.
		if( plItem != 0L )
		{
			// modifica di un orientamento esistente
			NativeLibGmw2dtgn.Egn_SetNomCoord(plItem, strOriEditNome, strOriEditCom, dOriEdit_Coord1_E, dOriEdit_Coord1_N, dOriEditQuota);
			// Type 0 sets Att, flags the library as modified and saves the temporary point. Any
			// other type only sets its Att, with no modified flag and no save.
			if( iTypePun == 0 )
			{
				//modifico un punto provvisorio
				iAtt = NativeLibMercurio.parseIntOrDefault(attEdit.getText().toString());
				// The parsed int is narrowed to short, so values outside -32768..32767 wrap: 70000
				// becomes 70000 - 65536 = 4464.
				NativeLibGmw3dtlc.Ori_SetAttendibO(plItem, (short)iAtt);
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(pLibCmp, plItem);
			}
			else
				NativeLibGmw3dtlc.Ocm_SetAtt(plItem, NativeLibMercurio.parseIntOrDefault(attEdit.getText().toString()));

		}else{
			// altrimenti aggiungo un nuovo punto di orientamento
			long pLibCmp = NativeLibGmw8flce.GetLibCmp();
			// A new record is created only for type 0; for any other type with a zero handle,
			// nothing is written.
			if( iTypePun == 0 )
			{
				plItem = NativeLibGmw3dtlc.LibCmp_AddOri(pLibCmp, true);
				NativeLibGmw2dtgn.Egn_SetNomCoord(plItem, strOriEditNome, strOriEditCom, dOriEdit_Coord1_E, dOriEdit_Coord1_N, dOriEditQuota);
				iAtt = NativeLibMercurio.parseIntOrDefault(attEdit.getText().toString());
				NativeLibGmw3dtlc.Ori_SetAttendibO(plItem, (short)iAtt);
				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(pLibCmp, plItem);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// The keys match those read in onCreateView; coordinates are kept as text and the
		// elevation as a double.
		super.onSaveInstanceState(bundle);
		bundle.putString("sNome", nameEdit5.getText().toString());
		bundle.putString("sCoord1", coord1Edit.getText().toString());
		bundle.putString("sCoord2", coord2Edit.getText().toString());
		bundle.putDouble("dQuota", quotaEdit.getValue());
		bundle.putString("sAtt", attEdit.getText().toString());
		bundle.putString("sComm", commEdit.getText().toString());
	}
}
