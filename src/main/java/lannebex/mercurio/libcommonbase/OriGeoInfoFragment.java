/*
 * Edits one geographic origin record in two coordinate systems at once: latitude, longitude and
 * elevation, and geocentric X, Y, Z. The record handle comes from the "pItemData" argument, and
 * zero means a new record. A text watcher on each group stores that group on an existing record,
 * then converts it into the other group through a temporary ellipsoid instance. The shared
 * suppressUpdates flag is raised around every fill done in code, so those fills do not re-enter
 * the watchers. onSelectionChanged commits the name and one coordinate group, and canGoBack blocks
 * leaving on invalid input.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.edit.GEditLat;
import lannebex.mercurio.basesupport.component.edit.GEditLon;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditSimpleCoord;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class OriGeoInfoFragment extends AbstractSoftInputFragment
{
	protected GEditTxt nameEdit4;
	/**
	 * The latitude, longitude and elevation fields feed grafWatcher, and the three geocentric
	 * fields below feed geocWatcher.
	 */
	protected GEditLat latEdit;
	protected GEditLon lonEdit;
	protected GEditQuote elevEdit;
	protected GEditSimpleCoord geocXEdit;
	protected GEditSimpleCoord geocYEdit;
	protected GEditSimpleCoord geocZEdit;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup vgContainer, Bundle savedInstanceState ) 
	{		
		super.onCreateView(inflater, vgContainer, savedInstanceState);
		
        View pipinfoLayout = inflater.inflate(R.layout.lcb_fragment_mercurio_origeo_info, vgContainer, false);
        
        String strOriGeoDlgTitle = this.getResources().getString(R.string.ModifyData_DlgTitle) + " - " + this.getResources().getString(R.string.OriGeoInfo_DlgTitle);
        this.getActivity().setTitle(strOriGeoDlgTitle);
  
        nameEdit4 = (GEditTxt) pipinfoLayout.findViewById(R.id.origeoinfo_edtNome);
        latEdit = (GEditLat) pipinfoLayout.findViewById(R.id.origeoinfo_edtLat);
        lonEdit = (GEditLon) pipinfoLayout.findViewById(R.id.origeoinfo_edtLon);
        elevEdit = (GEditQuote) pipinfoLayout.findViewById(R.id.origeoinfo_edtElev);
        geocXEdit = (GEditSimpleCoord) pipinfoLayout.findViewById(R.id.origeoinfo_edtGeocX);
        geocYEdit = (GEditSimpleCoord) pipinfoLayout.findViewById(R.id.origeoinfo_edtGeocY);
        geocZEdit = (GEditSimpleCoord) pipinfoLayout.findViewById(R.id.origeoinfo_edtGeocZ);
        
        // Verifico lo stato: per la prima creazione reperisco i valori dagli argomenti
        // altrimenti li recupero dal Bundle
		suppressUpdates = true;
	    // Only a fresh creation reads the record or seeds defaults. After recreation, the values
	    // saved by onSaveInstanceState under the same keys are restored instead.
	    if (savedInstanceState == null) {
	        long plItem = this.getArguments().getLong("pItemData");
	        
	        // se è un record esistente imposto i dati sul dialogo
	        if( plItem != 0L )
	        {	
	        	String strNomePuntoOriGeoSel = NativeLibGmw2dtgn.Egn_GetNome(plItem);
		        nameEdit4.setText(strNomePuntoOriGeoSel);
	        	loadCoordinates();
	        }
	        else //se e' un nuovo record preimposto i dati sul dialogo
	        {
	        	String strNomiOriGeoNew = "";
		        nameEdit4.setText(strNomiOriGeoNew);
		    	// A new record seeds every numeric field with 1.7E200, the same value
		    	// OriInfoFragment seeds for its new records.
		    	latEdit.setValue(1.7E200);
		    	lonEdit.setValue(1.7E200);
		    	elevEdit.setValue(1.7E200);
		    	geocXEdit.setValue(1.7E200);
		    	geocYEdit.setValue(1.7E200);
		    	geocZEdit.setValue(1.7E200);
	        }
	    } else {
	    	nameEdit4.setText(savedInstanceState.getString("sName"));
	    	latEdit.setValue(savedInstanceState.getDouble("dLat"));
	    	lonEdit.setValue(savedInstanceState.getDouble("dLon"));
	    	elevEdit.setValue(savedInstanceState.getDouble("dElev"));			
	    	geocXEdit.setValue(savedInstanceState.getDouble("dGeocentricheX"));
	    	geocYEdit.setValue(savedInstanceState.getDouble("dGeocentricheY"));
	    	geocZEdit.setValue(savedInstanceState.getDouble("dGeocentricheZ"));
	    }
		// The flag is cleared only after all fields are filled, and the watchers are attached only
		// after that, so the initial fill never triggers a conversion or a native write.
		suppressUpdates = false;

    	// imposto i watcher per le modifiche
    	latEdit.addTextChangedListener(grafWatcher);
    	lonEdit.addTextChangedListener(grafWatcher);
    	elevEdit.addTextChangedListener(grafWatcher);
    	geocXEdit.addTextChangedListener(geocWatcher);
    	geocYEdit.addTextChangedListener(geocWatcher);
    	geocZEdit.addTextChangedListener(geocWatcher);
        
       	return pipinfoLayout;
 	}
	
    /**
     * Reads both coordinate groups of the argument item into the six fields by array index: 0, 1,
     * 2 map to latitude, longitude, elevation and to X, Y, Z. A zero handle leaves the fields
     * untouched.
     */
    public void loadCoordinates() {
		suppressUpdates = true;
		// se è un record esistente imposto i dati sul dialogo
		long plItem = this.getArguments().getLong("pItemData");
		if (plItem != 0L) {

			double[] Eterrain = new double[3];
			NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(plItem, Eterrain);

			double[] Ewc = new double[3];
			NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(plItem, Ewc);

			latEdit.setValue(Eterrain[0]);
			lonEdit.setValue(Eterrain[1]);
			elevEdit.setValue(Eterrain[2]);

			geocXEdit.setValue(Ewc[0]);
			geocYEdit.setValue(Ewc[1]);
			geocZEdit.setValue(Ewc[2]);

		}
		// The flag is cleared unconditionally, so a caller that raised it beforehand loses
		// suppression here. In onCreateView this causes nothing, because no watcher is attached
		// yet.
		suppressUpdates = false;
    }

	boolean suppressUpdates = false;
	
	/**
	 * Fires on each keystroke in a geographic field unless a fill done in code is in progress.
	 */
	TextWatcher grafWatcher = new TextWatcher() {
				
		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count)
		{
			if( suppressUpdates )
				return;

			onGrafChanged();
		}
		
	    @Override
	    public void afterTextChanged(Editable s) {}
	 
	    @Override
	    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	};
	 
	TextWatcher geocWatcher = new TextWatcher() {
				
		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count)
		{
			if( suppressUpdates )
				return;

			onGeocChanged();
		}
		
	    @Override
	    public void afterTextChanged(Editable s) {}
	 
	    @Override
	    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	};

	/**
	 * With graftogeoc true, d1, d2, d3 are latitude, longitude, elevation and the X, Y, Z fields
	 * are filled. With false, it is the reverse. Suppression is held throughout, so filling the
	 * opposite group does not fire its watcher and bounce the conversion back.
	 */
	public void convertCoords(double d1, double d2, double d3, boolean graftogeoc) {
		suppressUpdates = true;
		// A new ellipsoid is created on each call and released below; no return sits between the
		// two.
		long hEll = NativeLibGc2cogr.Ellissoide_NewInstance();

		/*
		 * Se in ingresso ho le coordinate geografiche allora calcolo quelle
		 * geocentriche e le inserisco nei relativi campi
		 */
		if (graftogeoc == true) {
			double[] Ewc = new double[3];
			NativeLibGc2cogr.Ellissoide_GrafToGeoc(hEll, d1, d2, d3, Ewc);

			geocXEdit.setValue(Ewc[0]);
			geocYEdit.setValue(Ewc[1]);
			geocZEdit.setValue(Ewc[2]);
		} else {
			/*
			 * altrimenti ho le coordinate geocentriche e quindi calcolo quelle
			 * geografiche e le inserisco nei relativi campi
			 */
			double[] Eterrain = new double[3];
			NativeLibGc2cogr.Ellissoide_GeocToGraf(hEll, d1, d2, d3, Eterrain);

			latEdit.setValue(Eterrain[0]);
			lonEdit.setValue(Eterrain[1]);
			elevEdit.setValue(Eterrain[2]);
		}

		NativeLibGc2cogr.Ellissoide_DeleteInstance(hEll);

		suppressUpdates = false;
	}

    /**
     * Nothing happens until all three geographic fields have text, so typing only a latitude
     * converts nothing. An existing record gets the values stored directly. A new record only gets
     * the geocentric fields recomputed, and its data reaches the native side in
     * onSelectionChanged.
     */
    void onGrafChanged() {
		if (latEdit.isTextEmpty() == true || lonEdit.isTextEmpty() == true
				|| elevEdit.isTextEmpty() == true)
			return;

		double dLatEdit = latEdit.getValue();
		double dLonEdit = lonEdit.getValue();
		double dElevEdit = elevEdit.getValue();

		long plItem = this.getArguments().getLong("pItemData");
		if (plItem != 0L) {
			NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf(plItem, dLatEdit,
					dLonEdit, dElevEdit);
		}

		convertCoords(dLatEdit, dLonEdit, dElevEdit, true);
	}

	/**
	 * Mirror of onGrafChanged for the geocentric group: it needs text in X, Y and Z, stores them
	 * on an existing record, then recomputes latitude, longitude and elevation.
	 */
	void onGeocChanged() {
		if (geocXEdit.getText().length() == 0 || geocYEdit.getText().length() == 0 || geocZEdit.getText().length() == 0)
			return;

		double dGeocXEdit = geocXEdit.getValue();
		double dGeocYEdit = geocYEdit.getValue();
		double dGeocZEdit = geocZEdit.getValue();

		long plItem = this.getArguments().getLong("pItemData");
		if (plItem != 0L) {
			NativeLibGmw3dtlc.OriGeo_SetCoordGeoCent(plItem, dGeocXEdit,
					dGeocYEdit, dGeocZEdit);
		}
		convertCoords(dGeocXEdit, dGeocYEdit, dGeocZEdit, false);
	}   

	/**
	 * Leaving needs a non-empty name and valid latitude, longitude and elevation; the geocentric
	 * fields are not checked. Each check receives the message to show when it fails.
	 */
	@Override
	public boolean canGoBack() {
		// Verifico i campi input
		String strMsgErrEdit = this.getResources().getString(R.string.ToastMsg_MsgOriNoName);
		if( !nameEdit4.checkNotEmpty(strMsgErrEdit) )
			return false;
        
        String strMsgOriGeoErr = this.getResources().getString(R.string.ToastMsg_MsgOriNoData);
		if( !latEdit.checkValid(strMsgOriGeoErr) || !lonEdit.checkValid(strMsgOriGeoErr) || !elevEdit.checkValid(strMsgOriGeoErr) )
			return false;
        return true;
	}
	
	/**
	 * A zero handle first creates a new origin in the library object. Then the name and one
	 * coordinate group are written, the record is saved and the library is flagged as modified.
	 */
	@Override
	public void onSelectionChanged() {
		
	
		String strOriGeoEditNome = nameEdit4.getText().toString();
		long plItem = this.getArguments().getLong("pItemData");
		long pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// se è un nuovo record lo aggiungo
		if( plItem == 0L )
			plItem = NativeLibGmw3dtlc.LibCmp_AddOriGeo(pLibCmp);
		NativeLibGmw2dtgn.Egn_SetNome(plItem, strOriGeoEditNome);
		
		
		/*
		 * Se il fuoco è su uno dei campi geografici salvo le coordinate
		 * geografiche, altrimenti salvo quelle geocentriche.
		 */

		if (latEdit.isFocused() == true || lonEdit.isFocused() == true
				|| elevEdit.isFocused() == true) {
			// Only one group is written. It is the geographic group if one of its fields has
			// focus, otherwise the geocentric group. With the cursor in Y, or in no field at all,
			// X, Y, Z are stored.
			NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf(plItem,
					latEdit.getValue(), lonEdit.getValue(),
					elevEdit.getValue());
		} else {
			NativeLibGmw3dtlc
					.OriGeo_SetCoordGeoCent(plItem,
							geocXEdit.getValue(),
							geocYEdit.getValue(),
							geocZEdit.getValue());
		}
		NativeLibGmw3dtlc.LibCmp_SaveTmpPunOriGeo(pLibCmp, plItem);
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
	}
		
	/**
	 * Stores the name and all six values under the keys onCreateView reads back, then delegates to
	 * the superclass.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		
		bundle.putString("sName", nameEdit4.getText().toString());
		bundle.putDouble("dLat", latEdit.getValue());
		bundle.putDouble("dLon", lonEdit.getValue());
		bundle.putDouble("dElev", elevEdit.getValue());			
		bundle.putDouble("dGeocentricheX", geocXEdit.getValue());
		bundle.putDouble("dGeocentricheY", geocYEdit.getValue());
		bundle.putDouble("dGeocentricheZ", geocZEdit.getValue());
		
		super.onSaveInstanceState(bundle);
	}

}
