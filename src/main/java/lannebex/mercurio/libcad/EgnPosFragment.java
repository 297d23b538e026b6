/*
 * Edits the placement options of the host's selected option object. These are a symbol type shown
 * as an image, a UCS name chosen from "Mondo" plus the engine's UCS list, and X/Y positions for
 * the nome, desc and quot texts. Values sit in plain fields: syncFields moves them between fields
 * and widgets, load reads them from the native object, and save writes them back. Four inherited
 * flags read in onCreateView decide which widgets syncFields disables. locked disables every
 * widget, and it is set when the host is in code mode and the object's code flag is 0.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class EgnPosFragment extends DisPageBase implements EditablePage {  	
  	// tipo di simbolo
	private ImageView symbolImage;
 	
  	// punto di ancoraggio
 	private Spinner ucsSpinner;
	ArrayAdapter<String> ucsAdapter;
  	private GEditDouble nameOriginEdit;
  	private GEditDouble descOriginEdit;
  	private GEditDouble quotOriginEdit; 
  	private GEditDouble nameVerEdit;
  	private GEditDouble descVerEdit;
  	private GEditDouble quotVerEdit;  	
  	
  	// posizioni dei testi
  	double namePosX;
  	double namePosY;
 	double descPosX;
 	double descPosY;
 	double quotPosX;
 	double quotPosY;
   	
   	/**
   	 * Indices 0 to 26 show the images simb1 to simb27, and any other value shows simb28. save
   	 * skips writing -1.
   	 */
   	int symbolType;
  	/**
  	 * Position in ucsAdapter. Position 0 is the fixed "Mondo" entry, so engine UCS i sits at
  	 * position i + 1.
  	 */
  	int ucsIndex;

 	ThrottledClickListener symbolClickListener = new ThrottledClickListener(){
	    @Override
	    public void onThrottledClick(View v){
	      	// The chosen index arrives later in onActivityResult under request code 101. The
	      	// updateSymbolImage call here redraws the current symbolType.
	      	Intent intent = new Intent(getActivity(), JDlgChooseSymbol.class);
	      	startActivityForResult(intent, 101);
		    updateSymbolImage();
	    }        
	};   
 	
	// viene impostato a true se non bisogna permettere la modifica (e quindi bloccare l'interfaccia utente).
	private boolean locked = false;
		
   	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			   					 Bundle savedInstanceState) {  		
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_pos, container, false);

        symbolImage = v.findViewById(R.id.egnpos_btnTipo);        
        ucsSpinner = v.findViewById(R.id.egnpos_spnSimbUCS);

  		nameOriginEdit = v.findViewById(R.id.egnpos_editNomeCoeffOr);
 		nameVerEdit = v.findViewById(R.id.egnpos_editNomeCoeffVer); 		
  		descOriginEdit = v.findViewById(R.id.egnpos_editDICCoeffOr); 	
  		descVerEdit = v.findViewById(R.id.egnpos_editDICCoeffVer); 		     	
  		quotOriginEdit = v.findViewById(R.id.egnpos_editQuoCoeffOr);
 		quotVerEdit = v.findViewById(R.id.egnpos_editQuoCoeffVer); 		

		// loading dello stato del GUI
		ucsAdapter = new ArrayAdapter<>(getActivity(), R.layout.lcad_listrow);   		
		long eng = NativeLibGmw8flce.GetCadEng();
		ucsAdapter.add("Mondo");
		int i, ucsCount = NativeLibGcd6cden.GcadEng_GetNoUcs(eng);
		for (i = 0; i < ucsCount; i++) {
			String name = NativeLibGcd6cden.GcadEng_GetUcsName(eng, i);
			ucsAdapter.add(name);
		}
		ucsSpinner.setAdapter(ucsAdapter);
   		
  		// caricamento valori
   		long postyp = host.selectedOpz();
   		
 		// The inherited flags take the object's edit settings. The quot setting drives
 		// enabledFlag, desc drives visibleFlag, nome drives initialized, and the simb value
 		// becomes pageIndex. syncFields reads them to disable widgets.
 		this.enabledFlag = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(postyp) != 0;
  		this.visibleFlag = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(postyp) != 0;
 		this.initialized = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(postyp) != 0;
		this.pageIndex = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(postyp);
 
		// A fresh view loads from the object. A recreated view restores the fields from the bundle
		// and recomputes locked, which the bundle does not hold.
		if (savedInstanceState == null) {
			load();
		} else {
			locked = host.isCodeMode() && NativeLibGmw2dtgn.OpzDisEgn_GetCodeEnabled(postyp) == 0;
	  		symbolType = savedInstanceState.getInt("nEgnPosTipoSimb");
 			ucsIndex = savedInstanceState.getInt("nEgnPosUcsNome");
  			namePosX = savedInstanceState.getDouble("dEgnPosNomeX");
  			namePosY = savedInstanceState.getDouble("dEgnPosNomeY");
  			descPosX = savedInstanceState.getDouble("dEgnPosDescX");
  			descPosY = savedInstanceState.getDouble("dEgnPosDescY");
   			quotPosX = savedInstanceState.getDouble("dEgnPosQuotX");
  			quotPosY = savedInstanceState.getDouble("dEgnPosQuotY");
  	    } 

 		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        symbolImage.setOnClickListener(symbolClickListener);
 		
        // updateSymbolImage also applies locked to all widgets. syncFields then writes the fields
        // and disables widgets according to the flags.
        updateSymbolImage();
 		syncFields(false);

  		return v;
 	}

	/**
	 * With toModel true, this reads the UCS position and the six coordinates from widgets.
	 * symbolType is left alone because it changes only through the chooser result. With false, the
	 * values are written back and widgets are disabled according to the flags.
	 */
	private void syncFields(boolean toModel) {
		if (toModel) {
			ucsIndex = ucsSpinner.getSelectedItemPosition();
			namePosX = nameOriginEdit.getValue();
			namePosY = nameVerEdit.getValue();
			descPosX = descOriginEdit.getValue();
			descPosY = descVerEdit.getValue();
			quotPosX = quotOriginEdit.getValue();
			quotPosY = quotVerEdit.getValue();
		} else {
			if (ucsSpinner != null)
				ucsSpinner.setSelection(ucsIndex);
			nameOriginEdit.setValue(namePosX);
			nameVerEdit.setValue(namePosY);
			descOriginEdit.setValue(descPosX);
			descVerEdit.setValue(descPosY);
			quotOriginEdit.setValue(quotPosX);
			quotVerEdit.setValue(quotPosY);

			// abilitazione del simbolo in base a pageIndex
			if (pageIndex != 2) {
				if (pageIndex == 0) {
					// disabilito l'immagine del simbolo e la scelta dell'UCS.
					disableViews(R.layout.lcad_fragment_mercurio_egndis_page_pos, 2, new View[]{symbolImage, ucsSpinner});
				} else {
					disableViews(R.layout.lcad_fragment_mercurio_egndis_page_pos, 1, new View[]{symbolImage});
				}
			}

			// gestisco i campi in base a enabledFlag, visibleFlag e initialized
			if (!this.initialized) {
				// disabilito i campi dove ho le componenti del punto di attacco del testo del nome.
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_pos, 2, new int[]{
						R.id.egnpos_editNomeCoeffOr, R.id.egnpos_editNomeCoeffVer});
				this.initialized = false;
			}
			if (!this.visibleFlag) {
				// disabilito i campi dove ho le componenti del punto di attacco del testo della descrizione.
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_pos, 2, new int[]{
						R.id.egnpos_editDICCoeffOr, R.id.egnpos_editDICCoeffVer});
				this.visibleFlag = false;
			}
			if (!this.enabledFlag) {
				// disabilito i campi dove ho le componenti del punto di attacco del testo della quota altimetrica.
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_pos, 2, new int[]{
						R.id.egnpos_editQuoCoeffOr, R.id.egnpos_editQuoCoeffVer});
				this.visibleFlag = false;
			}
		}
	}

   	@Override
 	public void onResume() {
		super.onResume();
	}
			
 	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
       	if (data != null) {
       		// A missing iSymbolOut extra gives 0, which is the first symbol.
       		if (requestCode == 101 && resultCode == Activity.RESULT_OK) { // simbolo restituito        
		        symbolType = data.getIntExtra("iSymbolOut", 0);        	
           		updateSymbolImage();
       		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		// Fields are refreshed from widgets so that edits made since load are saved. locked is not
		// stored, because onCreateView recomputes it.
		syncFields(true);
    	outState.putInt("nEgnPosTipoSimb", symbolType);
     	outState.putInt("nEgnPosUcsNome", ucsIndex);
     	outState.putDouble("dEgnPosNomeX", namePosX);
    	outState.putDouble("dEgnPosNomeY", namePosY);
    	outState.putDouble("dEgnPosDescX", descPosX);
    	outState.putDouble("dEgnPosDescY", descPosY);
    	outState.putDouble("dEgnPosQuotX", quotPosX);
    	outState.putDouble("dEgnPosQuotY", quotPosY); 
    	super.onSaveInstanceState(outState);
	}        
 	
	@Override public void apply() { save(); }

	// aggiorna il simbolo scelto in base al campo symbolType leggendo dalle risoursce Android.
	private void updateSymbolImage() {		
		// updateEnabled runs on every call and applies locked to all eight widgets. When locked,
		// the image stays as it is. Example: a symbolType of 9 shows simb10, and 27 or -1 shows
		// simb28.
		if(updateEnabled())	
			return;
		int imageResourceId;
		switch (symbolType) {
		case 0: imageResourceId = R.drawable.lcad_simb1;  break;        
		case 1: imageResourceId = R.drawable.lcad_simb2;  break;        
		case 2: imageResourceId = R.drawable.lcad_simb3;  break;        
		case 3: imageResourceId = R.drawable.lcad_simb4;  break;        
		case 4: imageResourceId = R.drawable.lcad_simb5;  break;        
		case 5: imageResourceId = R.drawable.lcad_simb6;  break;        
		case 6: imageResourceId = R.drawable.lcad_simb7;  break;        
		case 7: imageResourceId = R.drawable.lcad_simb8;  break;        
		case 8: imageResourceId = R.drawable.lcad_simb9;  break;        
		case 9: imageResourceId = R.drawable.lcad_simb10; break;         
		case 10: imageResourceId = R.drawable.lcad_simb11; break;       

		case 11: imageResourceId = R.drawable.lcad_simb12; break;       
		case 12: imageResourceId = R.drawable.lcad_simb13; break;       
		case 13: imageResourceId = R.drawable.lcad_simb14; break;       
		case 14: imageResourceId = R.drawable.lcad_simb15; break;       
		case 15: imageResourceId = R.drawable.lcad_simb16; break;
		case 16: imageResourceId = R.drawable.lcad_simb17; break;        
		case 17: imageResourceId = R.drawable.lcad_simb18; break;        
		case 18: imageResourceId = R.drawable.lcad_simb19; break;        
		case 19: imageResourceId = R.drawable.lcad_simb20; break;        
		case 20: imageResourceId = R.drawable.lcad_simb21; break;        
		case 21: imageResourceId = R.drawable.lcad_simb22; break;        
		case 22: imageResourceId = R.drawable.lcad_simb23; break;        
		case 23: imageResourceId = R.drawable.lcad_simb24; break;        
		case 24: imageResourceId = R.drawable.lcad_simb25; break;        
		case 25: imageResourceId = R.drawable.lcad_simb26; break;        
		case 26: imageResourceId = R.drawable.lcad_simb27; break;
		default: imageResourceId = R.drawable.lcad_simb28; break;        
		}
 		symbolImage.setImageResource(imageResourceId);
	}

	// disabilita gli elementi dell'interfaccia utente in base allo stato locked.
	private boolean updateEnabled() {
		symbolImage.setEnabled(!locked);
		ucsSpinner.setEnabled(!locked);
		nameOriginEdit.setEnabled(!locked);
		descOriginEdit.setEnabled(!locked);
		quotOriginEdit.setEnabled(!locked);
 		nameVerEdit.setEnabled(!locked);
		descVerEdit.setEnabled(!locked);
		quotVerEdit.setEnabled(!locked);
		// Returned so the caller can stop early when the page is locked.
		return locked;
	}

	/**
	 * Exact, case-sensitive match that skips null items. An unknown name, including null, selects
	 * position 0, which is "Mondo".
	 */
	private void selectUcs(String ucsName) {
		int i;
		int count = ucsAdapter.getCount();
		for (i = 0; i < count; i++) {
			String item = ucsAdapter.getItem(i);
			if (item != null && item.equals(ucsName)) {
				ucsSpinner.setSelection(i);
				return;
			}
		}
		ucsSpinner.setSelection(0);
	}
	
	@Override
	public void load() {
   		long egnPos = host.selectedOpz();  		
		// Reset on each load, and set again only in code mode when the code flag is 0.
		locked = false;
		boolean codeEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetCodeEnabled(egnPos) != 0;
		// blocco l'interfaccia se la codifica non è abilitata
		if (host.isCodeMode() && !codeEnabled) {
			locked = true;
		}

		symbolType = NativeLibGmw2dtgn.OpzDisEgn_GetTipoSimb(egnPos);
		String ucsName = NativeLibGmw2dtgn.OpzDisEgn_GetUcsNome(egnPos);
		// The name is turned into a position through the spinner, so the spinner must already hold
		// its adapter. ucsIndex is then read back from the spinner.
		selectUcs(ucsName);
		ucsIndex = ucsSpinner.getSelectedItemPosition();

		namePosX = NativeLibGmw2dtgn.OpzDisEgn_GetPosNomeX(egnPos);
		namePosY = NativeLibGmw2dtgn.OpzDisEgn_GetPosNomeY(egnPos);
		descPosX = NativeLibGmw2dtgn.OpzDisEgn_GetPosDescX(egnPos);
		descPosY = NativeLibGmw2dtgn.OpzDisEgn_GetPosDescY(egnPos);
  		quotPosX = NativeLibGmw2dtgn.OpzDisEgn_GetPosQuotX(egnPos);
 		quotPosY = NativeLibGmw2dtgn.OpzDisEgn_GetPosQuotY(egnPos);
		// Besides the image, load writes no widgets; onCreateView follows it with
		// syncFields(false).
		updateSymbolImage();
	}
	
	@Override
	public void save() {
		// Widgets are read first, and with a handle of 0 nothing is written.
		syncFields(true);
		long egnPos = host.selectedOpz();
  		if (egnPos == 0L)
			return;
		// A symbolType of -1, and any coordinate equal to 1.7E200, leaves the object's stored
		// value unchanged.
		if (symbolType != -1)
			NativeLibGmw2dtgn.OpzDisEgn_SetTipoSimb(egnPos, (short)symbolType);
    	// The UCS is stored by name, so position 0 writes "Mondo".
    	NativeLibGmw2dtgn.OpzDisEgn_SetUcsNome(egnPos, ucsAdapter.getItem(ucsIndex));
		if (namePosX != 1.7E200)
  			NativeLibGmw2dtgn.OpzDisEgn_SetPosNomeX(egnPos, namePosX);
  		if (namePosY != 1.7E200)
	 		NativeLibGmw2dtgn.OpzDisEgn_SetPosNomeY(egnPos, namePosY);
  		if (descPosX != 1.7E200)
  			NativeLibGmw2dtgn.OpzDisEgn_SetPosDescX(egnPos, descPosX);
 		if (descPosY != 1.7E200)	
  			NativeLibGmw2dtgn.OpzDisEgn_SetPosDescY(egnPos, descPosY);
 		if (quotPosX != 1.7E200)	
  			NativeLibGmw2dtgn.OpzDisEgn_SetPosQuotX(egnPos, quotPosX);
 		if (quotPosY != 1.7E200)	
  			NativeLibGmw2dtgn.OpzDisEgn_SetPosQuotY(egnPos, quotPosY);
	}
}
