/*
 * Edits how texts are drawn: whether text sizes are in drawing units or fixed pixels, the size of
 * the symbol text and of the name, description and dimension texts, their styles, and the number
 * of decimals of dimensions. load reads every value through native getters on the options handle
 * from host.selectedOpz() into fields, and syncFields(false) pushes the fields into the controls.
 * save runs syncFields(true) to pull the controls back into fields, then writes them through
 * native setters. Listeners on spinners, check boxes and the symbol edit update fields and call
 * updateEnabledState, which copies the symbol size into rows whose "equal" box is ticked and
 * enables controls by edit mode and lock. The fields also round-trip through the instance-state
 * Bundle, so a recreated view keeps unsaved edits.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvDist;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvInt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/** Page of the drawing options for texts: sizing unit (dimensional units or
 * fixed pixels), sizes and styles of the symbol, name, description and
 * dimension texts, and the number of decimals of the dimensions.
 */
public class DisEgnTextPageFragment extends DisPageBase implements EditablePage {
	/**
	 * Style of the name text; its position is also the source style for the description and
	 * dimension spinners when their style box is ticked.
	 */
	Spinner nameStyleSpinner;
	/**
	 * Ticked means the dimension text style follows the name style; the next one does the same for
	 * the description.
	 */
	CheckedTextView quoStyleCheck;
	CheckedTextView dicStyleCheck;
	/**
	 * Size boxes: ticked means that row's size follows the symbol size and its edit is disabled.
	 */
	CheckedTextView quoCheck;
	CheckedTextView dicCheck;
	CheckedTextView nameCheck;
	Spinner quoStyleSpinner;
	Spinner descStyleSpinner;
	Spinner testiSpinner;
	/**
	 * Size-column labels, switched between the dimensional and the pixel caption by
	 * updateEnabledState.
	 */
	TextView dimLabel0;
	TextView dimLabel2;
	/**
	 * Symbol text size; the value copied into every row whose size box is ticked.
	 */
	GEditMultiType simbEdit;
	GEditMultiType quoEdit;
	GEditMultiType dicEdit;
	GEditMultiType nomeEdit;
	/**
	 * Position p stands for p - 1 decimals, so position 0 maps to numDecimals -1.
	 */
	Spinner ndicSpinner;
	/**
	 * Full unit list; testiSimpleAdapter replaces it in the unit spinner when simbEditMode is 1.
	 */
	ArrayAdapter<CharSequence> testiAdapter; // testi per text dimension
	ArrayAdapter<CharSequence> testiSimpleAdapter; // testi per text dimension
	/**
	 * Style names read from the CAD engine in engine order; every style index in this class is a
	 * position in this adapter.
	 */
	ArrayAdapter<String> styleAdapter; // stili per text dimension
    /**
     * Sizes in drawing units, read and written only while fixText is 0.
     */
    double dimSimb = 1.0, dimNome = 1.0, dimDesc = 1.0, dimQuot = 1.0; // valori delle 4 dimensioni
    /**
     * Pixel sizes, used while fixText is 1; values from the edits are cast to short, so 12.7
     * becomes 12.
     */
    short pixSimb = 10, pixNome = 10, pixDesc = 10, pixQuot = 10; // valori delle 4 dimensioni
    /**
     * -1 means no unit chosen: the edits show 1.7E200 and are disabled, and save writes nothing.
     */
    int fixText = -1;  // tipo di dimensionamento testi: unita' dimensionali o pixel
    /**
     * Equal flags are 0 or 1, 1 meaning the row follows the symbol size; one set per unit mode
     * keeps each mode's choice when the unit is switched.
     */
    int nomeDimEqu, descDimEqu, quotDimEqu; // flag "equ" su dimensionamento unita' dimensionali
    int nomePixEqu, descPixEqu, quotPixEqu; // flag "equ" su dimensionamento pixel 
    boolean descStyleEqu, quotStyleEqu;     // flag "equ" su stili di testo
    int nomeStyleIndex, descStyleIndex, quotStyleIndex; // stili di testo
    /**
     * Consumed by updateEnabledState inside the same spinner callback and then reset.
     */
    int pendingStyle; // stile appena scelto nello spinner del nome, -1 se nessuno
    /**
     * From the options; false disables that row's controls in syncFields and updateEnabledState.
     */
    boolean nomeEditMode, descEditMode, quotEditMode;
    /**
     * 0 disables the symbol row and clears all equal boxes; 1 swaps in the simple unit list; any
     * nonzero value lets the size boxes be enabled.
     */
    short simbEditMode;
	/**
	 * Kept at -1 for spinner position 0; save writes it only when it is 0 or more.
	 */
	int numDecimals = -1; // numero di decimali delle quote
    /**
     * Set by load when the host is in code mode and the options' code flag is off; applyLockState
     * then disables every control.
     */
    private boolean locked = false;
    /**
     * Mirrors fixText == 0 and chooses which field set syncFields and the editor listener read and
     * write.
     */
    boolean useDimUnits = true;   // true=dim unit, false = rendering fixed pixel    
    
	/**
	 * Shared by the unit, name-style and decimals spinners; the parent id tells which one fired.
	 */
	OnItemSelectedListener spinnerListener = new OnItemSelectedListener() {			
		@Override
		public void onItemSelected(AdapterView<?> parent, View vwPar,
				int posPar, long idPar) {
			boolean isSimb = parent.getId()== R.id.egntes_spnSimbTesti;
			if(isSimb) {				
				// Check boxes and edits are refilled only on a real change, from the flags and
				// sizes of the new mode: going from 0 to 1, nameCheck takes nomePixEqu and
				// nomeEdit shows pixNome, or 1.7E200 when pixNome is not positive.
				int oldFixText = fixText;							
				fixText = posPar;
				if(oldFixText != fixText) {
					updateCheckBoxes();
					updateEditValues();
				}					
			    // Updated after the refill; updateCheckBoxes and updateEditValues read fixText,
			    // not this flag.
			    useDimUnits = fixText == 0;
			}	
			
			if(parent.getId()== R.id.egntes_spnSimbStiNome) {
				// Lets updateEnabledState copy the new choice into ticked style spinners even
				// before getSelectedItemPosition reflects it.
				pendingStyle = posPar; 
			}		
			
			if(parent.getId()== R.id.egntes_lblRow6_spnNdic) {
				// Position 0 gives -1, position 3 gives 2 decimals.
				numDecimals  = posPar - 1;				
			}										
			
			// Enable/Disable widgets according to check boxes.
			updateEnabledState();
			
			// Reset so later calls of updateEnabledState read the name spinner's own position.
			pendingStyle = -1;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}			
	};		
	
	
	/**
	 * A CheckedTextView does not toggle itself on click, so this reads the current state and sets
	 * the opposite; the five registered views each match one branch.
	 */
	OnClickListener checkClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			boolean doQuot = vid== R.id.egntes_chkDimQuo;
			boolean doDesc = vid== R.id.egntes_chkDimDIC;
			boolean doName = vid== R.id.egntes_chkDimNome;
			boolean doQuotStile = vid== R.id.egntes_lblQuoStile;			
			boolean doDescStile = vid== R.id.egntes_lblDICStile;

			CheckedTextView worChecked = quoCheck;
			boolean checked = true;
			if(doQuot) {
				worChecked = quoCheck;
				checked = quoCheck.isChecked();
				// The flag is taken from the state before the toggle: a ticked box becomes
				// unticked, so the flag becomes 0; both unit sets are set so the choice holds
				// after a unit switch.
				quotDimEqu = quotPixEqu = checked ? 0 : 1;
			}
			else if(doDesc) {
				worChecked = dicCheck;
				checked = dicCheck.isChecked();
				descDimEqu = descPixEqu = checked ? 0 : 1;				
			}
			else if(doName) {
				worChecked = nameCheck;
				checked = nameCheck.isChecked();
				nomeDimEqu = nomePixEqu = checked ? 0 : 1;				
			} 
			else if(doQuotStile) {
				worChecked = quoStyleCheck;
				checked = quoStyleCheck.isChecked();
				quotStyleEqu = checked ? false : true;	

			}	
			else if(doDescStile) {
				worChecked = dicStyleCheck;
				checked = dicStyleCheck.isChecked();
				descStyleEqu = checked ? false : true;	
  
			}				
			// The toggle must come before updateEnabledState, which reads the new state.
			worChecked.setChecked(checked ? false : true);
				
			// Enable/Disable widgets according to check boxes.
			updateEnabledState();			
		}
	};
	
	
	/** Copia i valori dei controlli nelle variabili (saving) oppure
	 *  imposta i controlli con i valori delle variabili.
	 */
	private void syncFields(boolean saving) {
		// Saving branch: sizes and flags go to the dim or pix fields by useDimUnits, leaving the
		// other mode's values as they were.
		if(saving) {
			// A null spinner yields position 0 here, that is drawing units.
			fixText = spinnerPosition(testiSpinner);		
			useDimUnits = fixText == 0;
			numDecimals  = ndicSpinner.getSelectedItemPosition() - 1;
			
			if(useDimUnits) {
				dimSimb = simbEdit.getValue();		
				dimNome = nomeEdit.getValue();		
				dimDesc = dicEdit.getValue();
				dimQuot = quoEdit.getValue();				
				nomeDimEqu = nameCheck.isChecked()?1:0;
				descDimEqu =  dicCheck.isChecked()?1:0;
				quotDimEqu =  quoCheck.isChecked()?1:0;
			}else {
				pixSimb =(short) simbEdit.getValue();		
				pixNome =(short) nomeEdit.getValue();		
				pixDesc =(short) dicEdit.getValue();
				pixQuot =(short) quoEdit.getValue();					
				nomePixEqu = nameCheck.isChecked()?1:0;
				descPixEqu =  dicCheck.isChecked()?1:0;
				quotPixEqu =  quoCheck.isChecked()?1:0;
			}
			// The style flags are stored straight from the box states.
			descStyleEqu = dicStyleCheck.isChecked();
			quotStyleEqu = quoStyleCheck.isChecked();
			nomeStyleIndex = spinnerPosition(nameStyleSpinner);
			descStyleIndex = spinnerPosition(descStyleSpinner);
			quotStyleIndex = spinnerPosition(quoStyleSpinner);
		} 
		else {
			// set edit controls using data 	
			selectSpinner(testiSpinner, fixText);
			// numDecimals -1 selects position 0.
			ndicSpinner.setSelection(numDecimals + 1);
			if(useDimUnits) {
				// The value type is set before the value so each edit formats it as a distance or
				// as an integer.
				simbEdit.setTypeAndDigits(eMuvDist, -1);
				nomeEdit.setTypeAndDigits(eMuvDist, -1);
				dicEdit.setTypeAndDigits(eMuvDist, -1);
				quoEdit.setTypeAndDigits(eMuvDist, -1);	
				
				simbEdit.setValue(dimSimb);		
				nomeEdit.setValue(dimNome);		
				dicEdit.setValue(dimDesc);	
				quoEdit.setValue(dimQuot);
				nameCheck.setChecked(nomeDimEqu==1);
				dicCheck.setChecked(descDimEqu==1);
				quoCheck.setChecked(quotDimEqu==1);				
			}else {
				simbEdit.setTypeAndDigits(eMuvInt, -1);
				nomeEdit.setTypeAndDigits(eMuvInt, -1);
				dicEdit.setTypeAndDigits(eMuvInt, -1);
				quoEdit.setTypeAndDigits(eMuvInt, -1);					
				
				simbEdit.setValue(pixSimb);		
				nomeEdit.setValue(pixNome);		
				dicEdit.setValue(pixDesc);	
				quoEdit.setValue(pixQuot);
				nameCheck.setChecked(nomePixEqu==1);
				dicCheck.setChecked(descPixEqu==1);
				quoCheck.setChecked(quotPixEqu==1);					
			}
			dicStyleCheck.setChecked(descStyleEqu);
			quoStyleCheck.setChecked(quotStyleEqu);
			
			selectSpinner(nameStyleSpinner, nomeStyleIndex) ;
			selectSpinner(descStyleSpinner, descStyleIndex) ;
			selectSpinner(quoStyleSpinner, quotStyleIndex) ;
			
			// 0 - disable simbolo testo
			if (simbEditMode == 0) {
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_tes, 5, new int[] {
					R.id.egntes_lblNomeDimen,
					R.id.egntes_editSimbDimen,
					R.id.egntes_spnSimbTesti,
					R.id.egntes_lblRow0_TesDim,
					R.id.egntes_lblRow0_SymTes } );
   			    nameCheck.setChecked(false);  
			    dicCheck.setChecked(false);
			    quoCheck.setChecked(false); 
			    
			    dicStyleCheck.setChecked(false); 
			    quoStyleCheck.setChecked(false);   					
			}   		 			

			// 1- nome
			if (!nomeEditMode) {
				// Each disableViews call passes the layout, the number of ids and the ids of that
				// row.
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_tes, 3, new int[] {
					R.id.egntes_chkDimNome,
					R.id.egntes_editNomeDimen,
					R.id.egntes_spnSimbStiNome } );					
				nomeEditMode = false;
			}   
			
			// 2- descrizione
			if (!descEditMode) {
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_tes, 4, new int[] {
					R.id.egntes_chkDimDIC,
					R.id.egntes_editDICDimen,
					R.id.egntes_lblDICStile,
					R.id.egntes_spnSimbStiDescr } );					
				descEditMode = false;
			}   
						
			// 3 - quotature
			if (!quotEditMode) {
				disableViews(R.layout.lcad_fragment_mercurio_egndis_page_tes, 5, new int[] {
					R.id.egntes_chkDimQuo,
					R.id.egntes_editQuoDimen,
					R.id.egntes_lblRow6_spnNdic,
					R.id.egntes_lblQuoStile,
					R.id.egntes_spnSimbStiQuo} );
				quotEditMode = false;
			}  
			// Mode 1 offers the simpler unit list.
			if(simbEditMode==1)
				testiSpinner.setAdapter(testiSimpleAdapter);
		}
	}
	
	
	/**
	 * Null-tolerant helper; does nothing when the spinner is missing.
	 */
	private void selectSpinner(Spinner spin, int pos)  {
		if(spin!=null) spin.setSelection(pos);					
	}

	/**
	 * Returns 0 for a missing spinner; otherwise the spinner's selection, which AdapterView
	 * reports as -1 when nothing is selected.
	 */
	private int spinnerPosition(Spinner spin)  {
		int pos = 0;
		if(spin!=null) {
			pos = spin.getSelectedItemPosition();
		}
		return pos;		
	}	
	
	/** Ritorna l'indice dell'elemento "stileName" nella lista degli 
	 * stili attivi nel progetto
	 */
	private int styleIndex(String styleName)  {
		// Linear scan by exact name; a name that is not found, or an empty list, gives index 0,
		// the first style.
		int noStyles = styleAdapter.getCount();
		for(int i = 0; i < noStyles; i++) {
			String worName = styleAdapter.getItem(i);
			if(worName.equals(styleName))
				return i;
		}
		return 0;
	}		
	
	/**
	 * Sets the size boxes from the equal flags of the mode in fixText; with -1 all three just
	 * follow simbEditMode, and simbEditMode 0 clears them all in every mode.
	 */
	void updateCheckBoxes() {
		if (fixText == -1) {  			
			nameCheck.setChecked(simbEditMode!=0);   				
			dicCheck.setChecked(simbEditMode!=0);
			quoCheck.setChecked(simbEditMode!=0); 
		}
		else if (fixText == 0) {
			nameCheck.setChecked(simbEditMode!=0 && nomeDimEqu!=0);   				
			dicCheck.setChecked(simbEditMode!=0 && descDimEqu!=0);
			quoCheck.setChecked(simbEditMode!=0 && quotDimEqu!=0); 						
		}
		else if (fixText == 1) {
			nameCheck.setChecked(simbEditMode!=0 && nomePixEqu!=0);   				
			dicCheck.setChecked(simbEditMode!=0 && descPixEqu!=0);
			quoCheck.setChecked(simbEditMode!=0 && quotPixEqu!=0); 						
		}			
	}
	
	
	/**
	 * Shows the sizes of the mode in fixText; a size of 0 or less, and every size when fixText is
	 * -1, is shown as 1.7E200.
	 */
	void updateEditValues() {
		if (fixText == -1) {  			
			simbEdit.setValue(1.7E200);		
			nomeEdit.setValue(1.7E200);		
			dicEdit.setValue(1.7E200);
			quoEdit.setValue(1.7E200);  
		}
		else if (fixText == 0) {
			if(dimSimb > 0) simbEdit.setValue(dimSimb);		
			else simbEdit.setValue(1.7E200);
			//
			if(dimNome > 0)  nomeEdit.setValue(dimNome);
			else nomeEdit.setValue(1.7E200);		
			//
			if(dimDesc > 0) dicEdit.setValue(dimDesc);
			else dicEdit.setValue(1.7E200);
			//
			if(dimQuot > 0)	quoEdit.setValue(dimQuot);
			else quoEdit.setValue(1.7E200);
		}
		else if (fixText == 1) {
			if(pixSimb > 0) simbEdit.setValue(pixSimb);		
			else simbEdit.setValue(1.7E200);
			//
			if(pixNome > 0)  nomeEdit.setValue(pixNome);
			else nomeEdit.setValue(1.7E200);		
			//
			if(pixDesc > 0) dicEdit.setValue(pixDesc);
			else dicEdit.setValue(1.7E200);
			//
			if(pixQuot > 0)	quoEdit.setValue(pixQuot);  
			else quoEdit.setValue(1.7E200);
		}			
	}
	
	
	/**
	 * Attached only to the symbol edit: Done or Next stores its value into the field of the
	 * current mode, then updateEnabledState copies it into ticked rows. Returning false leaves the
	 * action to the default handling.
	 */
	OnEditorActionListener editorListener = new OnEditorActionListener() {		
		@Override
		public boolean onEditorAction(TextView vPar, int actionId, KeyEvent event) {
			boolean isSimb = (actionId == EditorInfo.IME_ACTION_DONE 
					|| actionId == EditorInfo.IME_ACTION_NEXT);
			if(isSimb) {				
				if(useDimUnits) {
					dimSimb = simbEdit.getValue();
				}else {
					pixSimb = (short) simbEdit.getValue(); 
				}
				updateEnabledState();
			}					
			return false;
		}			
	};		
			

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The same layout id is passed to disableViews in syncFields.
		View view=inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_tes, container, false);
		
		// get reference to all controls	
		nameStyleSpinner = view.findViewById(R.id.egntes_spnSimbStiNome);				
		quoStyleCheck = view.findViewById(R.id.egntes_lblQuoStile);
		dicStyleCheck = view.findViewById(R.id.egntes_lblDICStile);		
		quoCheck = view.findViewById(R.id.egntes_chkDimQuo);   
		dicCheck = view.findViewById(R.id.egntes_chkDimDIC);   		
		nameCheck = view.findViewById(R.id.egntes_chkDimNome); 				
		dimLabel0 = view.findViewById(R.id.egntes_lblRow0_TesDim);
		dimLabel2 = view.findViewById(R.id.egntes_lblRow2_TesDim);  
		simbEdit = view.findViewById(R.id.egntes_editSimbDimen); 
		quoStyleSpinner = view.findViewById(R.id.egntes_spnSimbStiQuo);  				
		descStyleSpinner = view.findViewById(R.id.egntes_spnSimbStiDescr);  
		quoEdit = view.findViewById(R.id.egntes_editQuoDimen);
		dicEdit = view.findViewById(R.id.egntes_editDICDimen);  
		nomeEdit = view.findViewById(R.id.egntes_editNomeDimen);
		ndicSpinner = view.findViewById(R.id.egntes_lblRow6_spnNdic);
		testiSpinner = view.findViewById(R.id.egntes_spnSimbTesti); 
		
		// Set controller listener for all controls			
		quoStyleCheck.setOnClickListener(checkClickListener);
		dicStyleCheck.setOnClickListener(checkClickListener);
		quoCheck.setOnClickListener(checkClickListener);
		dicCheck.setOnClickListener(checkClickListener);
		nameCheck.setOnClickListener(checkClickListener);
		nameStyleSpinner.setOnItemSelectedListener(spinnerListener);
		testiSpinner.setOnItemSelectedListener(spinnerListener);
		ndicSpinner.setOnItemSelectedListener(spinnerListener);

		
		simbEdit.setOnEditorActionListener(editorListener);
		//
		styleAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.lcad_listrow);
		testiAdapter = (ArrayAdapter.createFromResource(this.getActivity(), R.array.Testi, android.R.layout.simple_spinner_item));
		testiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		testiSimpleAdapter = (ArrayAdapter.createFromResource(this.getActivity(), R.array.TestiSimple, android.R.layout.simple_spinner_item));
		testiSimpleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Starts with the full list; syncFields may swap in the simple one.
		testiSpinner.setAdapter(testiAdapter); 
		//
		pendingStyle = -1;
		//
		long cadEngHandle = NativeLibGmw8flce.GetCadEng();
        int noStyles = NativeLibGcd6cden.GcadEng_GetNoStyles(cadEngHandle);
        for(int iStyle = 0; iStyle < noStyles; iStyle++) {
        	String styleName = NativeLibGcd6cden.GcadEng_GetStyleName(cadEngHandle, iStyle);
        	styleAdapter.add(styleName);
        }        
        
	    
	    // Edit modes are read here as well because the Bundle branch below skips load.
	    long opzHandle = host.selectedOpz();
        quotEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(opzHandle) != 0;
        descEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(opzHandle) != 0;
        nomeEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(opzHandle) != 0;
        simbEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(opzHandle);
		        
        // Restores unsaved edits; the keys must match those written in onSaveInstanceState.
        if(savedInstanceState != null) {
            numDecimals = savedInstanceState.getInt("iEgnAspNDecim");
            dimSimb = savedInstanceState.getDouble("dEgnAspDimSimb");
            dimNome = savedInstanceState.getDouble("dEgnAspDimNome");
            dimDesc = savedInstanceState.getDouble("dEgnAspDimDesc");
            dimQuot = savedInstanceState.getDouble("dEgnAspDimQuot");
            //
            pixSimb = savedInstanceState.getShort("iEgnAspPixSimb");
            pixNome = savedInstanceState.getShort("iEgnAspPixNome");
            pixDesc = savedInstanceState.getShort("iEgnAspPixDesc");
            pixQuot = savedInstanceState.getShort("iEgnAspPixQuot");
            //
            fixText = savedInstanceState.getInt("iEgnAspFixText");
            useDimUnits = fixText == 0;
            // 
            nomeDimEqu = savedInstanceState.getInt("bEgnAspEquDim1");
            descDimEqu = savedInstanceState.getInt("bEgnAspEquDim2");
            quotDimEqu = savedInstanceState.getInt("bEgnAspEquDim3");
            nomePixEqu = savedInstanceState.getInt("bEgnAspEquPix1");
            descPixEqu = savedInstanceState.getInt("bEgnAspEquPix2");
            quotPixEqu = savedInstanceState.getInt("bEgnAspEquPix3");
            descStyleEqu = savedInstanceState.getBoolean("bEgnAspEquSti");
            quotStyleEqu = savedInstanceState.getBoolean("bEgnAspEquSti2");
            //
            nomeStyleIndex = savedInstanceState.getInt("iEgnAspStiNome");
            descStyleIndex = savedInstanceState.getInt("iEgnAspStiDesc");
            quotStyleIndex = savedInstanceState.getInt("iEgnAspStiQuo");
        }
        else {
        	// restore dati di default
        	load();
        }
        
		// Set adapter for dropdow items
		nameStyleSpinner.setAdapter(styleAdapter);
		quoStyleSpinner.setAdapter(styleAdapter);
		descStyleSpinner.setAdapter(styleAdapter);
        
		
		// Keeps the soft keyboard hidden while the page is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Enable/Disable widgets according to check boxes.
		updateEnabledState();

		// Puts field values into the controls and disables the rows whose edit mode is off.
		syncFields(false);
			
        return view;
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
	}
 
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {    	
    	// Pulls current control values into the fields first, so edits not yet applied are kept.
    	syncFields(true);
    	savedInstanceState.putInt("iEgnAspNDecim", numDecimals);   
        savedInstanceState.putDouble("dEgnAspDimSimb", dimSimb);    
        savedInstanceState.putDouble("dEgnAspDimNome", dimNome);
        savedInstanceState.putDouble("dEgnAspDimDesc", dimDesc);
        savedInstanceState.putDouble("dEgnAspDimQuot", dimQuot);
        //
        savedInstanceState.putShort("iEgnAspPixSimb", pixSimb);         
        savedInstanceState.putShort("iEgnAspPixNome", pixNome);
        savedInstanceState.putShort("iEgnAspPixDesc", pixDesc);
        savedInstanceState.putShort("iEgnAspPixQuot", pixQuot);
        //
        savedInstanceState.putInt("iEgnAspFixText", fixText);   
        // 
        savedInstanceState.putInt("bEgnAspEquDim1", nomeDimEqu);
        savedInstanceState.putInt("bEgnAspEquDim2", descDimEqu);
        savedInstanceState.putInt("bEgnAspEquDim3", quotDimEqu);
        //		        
        savedInstanceState.putInt("bEgnAspEquPix1", nomePixEqu);
        savedInstanceState.putInt("bEgnAspEquPix2", descPixEqu);
        savedInstanceState.putInt("bEgnAspEquPix3", quotPixEqu);
        //		
        savedInstanceState.putBoolean("bEgnAspEquSti", descStyleEqu);
        savedInstanceState.putBoolean("bEgnAspEquSti2", quotStyleEqu);
        //
        savedInstanceState.putInt("iEgnAspStiNome", nomeStyleIndex);
        savedInstanceState.putInt("iEgnAspStiDesc", descStyleIndex);
        savedInstanceState.putInt("iEgnAspStiQuo", quotStyleIndex);
        //
    	super.onSaveInstanceState(savedInstanceState);
    }
 
	
	
	/** Applies the changes by saving them.
	 */
	@Override
	public void apply() 
	{
		// Applying is the same as saving through the native setters.
		save();
	}
	
	
	
	/** Enable/disable widgets according to check boxes.
	 */
	private void updateEnabledState() { 
		// lock code   						
		if(applyLockState())
			return;
		
		// dimensione corrente del simbolo
		double selectedDim = simbEdit.getValue();
		
		// fixText -1 goes to the else branch and disables every size control.
		if (fixText >= 0) {  // a text unit is selected  			
			if (fixText == 0) {  // dimensional 
				dimLabel0.setText(R.string.DisEgnDimen);
				dimLabel2.setText(R.string.DisEgnDimen);
				
				simbEdit.setTypeAndDigits(eMuvDist,  -1);
	    		nomeEdit.setTypeAndDigits(eMuvDist,  -1);
	    		dicEdit.setTypeAndDigits(eMuvDist,  -1);	
	    		quoEdit.setTypeAndDigits(eMuvDist,  -1);		    		
			}
			else {  // fixed pixel 
				dimLabel0.setText(R.string.disegntesPixel);
				dimLabel2.setText(R.string.disegntesPixel);
				
				simbEdit.setTypeAndDigits(eMuvInt,  -1);
	    		nomeEdit.setTypeAndDigits(eMuvInt,  -1);
	    		dicEdit.setTypeAndDigits(eMuvInt,  -1);	
	    		quoEdit.setTypeAndDigits(eMuvInt,  -1);				
			}
			
			// A ticked row shows the symbol edit value, while its field copies dimSimb or pixSimb,
			// which the editor listener and syncFields(true) keep in step with that edit.
			if(nameCheck.isChecked()) {
				nomeEdit.setValue(selectedDim);
				// aggiorna anche il valore interno
				if(fixText == 0) dimNome = dimSimb;
				else pixNome = pixSimb;				
			}
			if(dicCheck.isChecked()) {
				dicEdit.setValue(selectedDim);
				// aggiorna anche il valore interno
				if(fixText == 0) dimDesc = dimSimb;
				else pixDesc = pixSimb;
			}
			if(quoCheck.isChecked()) {
				quoEdit.setValue(selectedDim);
				// aggiorna anche il valore interno
				if(fixText == 0) dimQuot = dimSimb;
				else pixQuot = pixSimb;
			}
				
			// A size box is usable only when the symbol row and its own row are editable; a row's
			// edit is disabled while its box is ticked because it mirrors the symbol size.
			nameCheck.setEnabled(simbEditMode!=0 && nomeEditMode);
			dicCheck.setEnabled(simbEditMode!=0 && this.descEditMode );
			quoCheck.setEnabled( simbEditMode!=0 && this.quotEditMode);
			simbEdit.setEnabled(simbEditMode!=0 );
			nomeEdit.setEnabled( this.nomeEditMode  && !nameCheck.isChecked());
			dicEdit.setEnabled( this.descEditMode && ! dicCheck.isChecked());
			quoEdit.setEnabled( this.quotEditMode && ! quoCheck.isChecked());
		}
		else {  // NO text unit active  
			// nessuna unita' attiva: disabilita tutto
			nameCheck.setEnabled(false);
			dicCheck.setEnabled(false);
			quoCheck.setEnabled(false);
			simbEdit.setEnabled(false);
			nomeEdit.setEnabled(false);
			dicEdit.setEnabled(false);
			quoEdit.setEnabled(false);
		}	
		//
		// disable font style if check box immediate below is checked 
		int styleIndex = pendingStyle;
		// If the name spinner just fired with position 3, pendingStyle is 3 and ticked description
		// or dimension spinners jump to style 3.
		if(styleIndex == -1) styleIndex = spinnerPosition(nameStyleSpinner);
		//		
		if(dicStyleCheck.isChecked()) selectSpinner(descStyleSpinner, styleIndex);  
		descStyleSpinner.setEnabled(this.descEditMode && ! dicStyleCheck.isChecked());
		if(quoStyleCheck.isChecked()) selectSpinner(quoStyleSpinner, styleIndex);
		quoStyleSpinner.setEnabled(this.quotEditMode && ! quoStyleCheck.isChecked());
	}
	
	
	/** Enables or disables all controls according to the lock state
	 * and returns that state.
	 */
	private boolean applyLockState() {
		// Locked: every control is disabled and true tells updateEnabledState to stop.
		if (locked) {
			nameStyleSpinner.setEnabled(false);				
			quoStyleCheck.setEnabled(false);
			dicStyleCheck.setEnabled(false);		
			quoCheck.setEnabled(false);   
			dicCheck.setEnabled(false);   		
			nameCheck.setEnabled(false); 				
			quoStyleSpinner.setEnabled(false);  
			descStyleSpinner.setEnabled(false);
			dimLabel0.setEnabled(false);
			simbEdit.setEnabled(false); 
			quoEdit.setEnabled(false);
			dicEdit.setEnabled(false);  
			nomeEdit.setEnabled(false);
			ndicSpinner.setEnabled(false);
			testiSpinner.setEnabled(false);
		}
		else {
			// Unlocked: a base state by edit mode; updateEnabledState then narrows the size and
			// style controls.
			nameStyleSpinner.setEnabled(nomeEditMode);				
			quoStyleCheck.setEnabled(quotEditMode);
			dicStyleCheck.setEnabled(descEditMode);		
			quoCheck.setEnabled(true);   
			dicCheck.setEnabled(true);   		
			nameCheck.setEnabled(true); 				
			quoStyleSpinner.setEnabled(true);  
			descStyleSpinner.setEnabled(true);
			dimLabel0.setEnabled(true);
			simbEdit.setEnabled(true); 
			quoEdit.setEnabled(true);
			dicEdit.setEnabled(true);  
			nomeEdit.setEnabled(true);
			ndicSpinner.setEnabled(quotEditMode);
			testiSpinner.setEnabled(simbEditMode!=0);
		}		
		return locked;
	}		
	
	
	/** Load data from the shared data area (host system) and buffer 
	 * into local variables. 
	 */
	@Override
	public void load()
	{
		long opzHandle = host.selectedOpz();

		
		// Recomputed at every load, so leaving code mode or turning the code flag on unlocks the
		// page.
		locked = false;				
		boolean isOn = NativeLibGmw2dtgn.OpzDisEgn_GetCodeEnabled(opzHandle)!= 0;		
		if(host.isCodeMode() && !isOn)
			locked = true;
		
		// The same edit modes are read in onCreateView for the Bundle branch.
		quotEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(opzHandle) != 0;
	    descEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(opzHandle) != 0;
	    nomeEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(opzHandle) != 0;
	    simbEditMode = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(opzHandle);
			
		//
		fixText = (int) NativeLibGmw2dtgn.OpzDisEgn_GetFixText(opzHandle);
		dimSimb = NativeLibGmw2dtgn.OpzDisEgn_GetDimSimb(opzHandle);
		dimNome = NativeLibGmw2dtgn.OpzDisEgn_GetDimNome(opzHandle);
		dimDesc = NativeLibGmw2dtgn.OpzDisEgn_GetDimDesc(opzHandle);
		dimQuot = NativeLibGmw2dtgn.OpzDisEgn_GetDimQuot(opzHandle);		
	    //
		nomeDimEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetDimNomeEqu(opzHandle);
		descDimEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetDimDescEqu(opzHandle);
		quotDimEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetDimQuotEqu(opzHandle);
		
		//
		pixSimb = NativeLibGmw2dtgn.OpzDisEgn_GetPixSimb(opzHandle);
		pixNome = NativeLibGmw2dtgn.OpzDisEgn_GetPixNome(opzHandle);
		pixDesc = NativeLibGmw2dtgn.OpzDisEgn_GetPixDesc(opzHandle);
		pixQuot = NativeLibGmw2dtgn.OpzDisEgn_GetPixQuot(opzHandle);
	    //
		nomePixEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetPixNomeEqu(opzHandle);
		descPixEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetPixDescEqu(opzHandle);
		quotPixEqu = (int) NativeLibGmw2dtgn.OpzDisEgn_GetPixQuotEqu(opzHandle);
	    //
		numDecimals = (int) NativeLibGmw2dtgn.OpzDisEgn_GetNumDecQuote(opzHandle);
		//
		nomeStyleIndex = styleIndex(NativeLibGmw2dtgn.OpzDisEgn_GetStiNome(opzHandle));
		descStyleIndex = styleIndex(NativeLibGmw2dtgn.OpzDisEgn_GetStiDesc(opzHandle));
		quotStyleIndex = styleIndex(NativeLibGmw2dtgn.OpzDisEgn_GetStiQuot(opzHandle));
		//
		short value =  NativeLibGmw2dtgn.OpzDisEgn_GetStiDescEqu(opzHandle);
		descStyleEqu = (int)value != 0;
		value =  NativeLibGmw2dtgn.OpzDisEgn_GetStiQuotEqu(opzHandle);
		quotStyleEqu = value != 0;

	    //
		updateCheckBoxes();
		updateEditValues();
		useDimUnits = fixText == 0;
		
		syncFields(false);
	}
	

	/** Save modified data back to the shared data area (host system)
	 */
	@Override
	public void save()
	{			
		// preleva valori dai controlli 
		syncFields(true);		
	    //
	    long opzHandle = host.selectedOpz();
	    
	    // With no unit chosen nothing at all is written.
	    if (fixText >= 0) {  // a text unit is selected  
			NativeLibGmw2dtgn.OpzDisEgn_SetFixText(opzHandle, (short) fixText);
			
			if(fixText == 0) {
				// Sizes of 0 or less are skipped, so the stored value stays as it was.
				if(dimSimb > 0) NativeLibGmw2dtgn.OpzDisEgn_SetDimSimb(opzHandle, dimSimb);
				if(dimNome > 0) NativeLibGmw2dtgn.OpzDisEgn_SetDimNome(opzHandle, dimNome);
				if(dimDesc > 0) NativeLibGmw2dtgn.OpzDisEgn_SetDimDesc(opzHandle, dimDesc);
				if(dimQuot > 0) NativeLibGmw2dtgn.OpzDisEgn_SetDimQuot(opzHandle, dimQuot);
				//
				NativeLibGmw2dtgn.OpzDisEgn_SetDimNomeEqu(opzHandle, (short) nomeDimEqu);
				NativeLibGmw2dtgn.OpzDisEgn_SetDimDescEqu(opzHandle, (short) descDimEqu);
				NativeLibGmw2dtgn.OpzDisEgn_SetDimQuotEqu(opzHandle, (short) quotDimEqu);
			}
			else {
				if(pixSimb > 0) NativeLibGmw2dtgn.OpzDisEgn_SetPixSimb(opzHandle, pixSimb);
				if(pixNome > 0) NativeLibGmw2dtgn.OpzDisEgn_SetPixNome(opzHandle, pixNome);
				if(pixDesc > 0) NativeLibGmw2dtgn.OpzDisEgn_SetPixDesc(opzHandle, pixDesc);
				if(pixQuot > 0) NativeLibGmw2dtgn.OpzDisEgn_SetPixQuot(opzHandle, pixQuot);
				//
				NativeLibGmw2dtgn.OpzDisEgn_SetPixNomeEqu(opzHandle, (short) nomePixEqu);
				NativeLibGmw2dtgn.OpzDisEgn_SetPixDescEqu(opzHandle, (short) descPixEqu);
				NativeLibGmw2dtgn.OpzDisEgn_SetPixQuotEqu(opzHandle, (short) quotPixEqu);

			}
			
		    // -1, from spinner position 0, leaves the stored decimals unchanged.
		    if(numDecimals >= 0)
		    	NativeLibGmw2dtgn.OpzDisEgn_SetNumDecQuote(opzHandle, (short) numDecimals);
		    
		    NativeLibGmw2dtgn.OpzDisEgn_SetStiDescEqu(opzHandle, descStyleEqu ? (short)1 : (short)0);
		    NativeLibGmw2dtgn.OpzDisEgn_SetStiQuotEqu(opzHandle, quotStyleEqu ? (short)1 : (short)0);

		    // Styles are saved by name; a position outside the list, such as -1, gives an empty
		    // name, which is not written.
		    int nameStylePos = spinnerPosition(nameStyleSpinner);
		    int descStylePos = spinnerPosition(descStyleSpinner);
		    int quotStylePos = spinnerPosition(quoStyleSpinner);
		    String nameStyle = nameStylePos >= 0 && nameStylePos < styleAdapter.getCount() ? styleAdapter.getItem(nameStylePos) : "";
		    String descStyle = descStylePos >= 0 && descStylePos < styleAdapter.getCount() ? styleAdapter.getItem(descStylePos) : "";
		    String quotStyle = quotStylePos >= 0 && quotStylePos < styleAdapter.getCount() ? styleAdapter.getItem(quotStylePos) : "";

		    if(!nameStyle.isEmpty())
		    	NativeLibGmw2dtgn.OpzDisEgn_SetStiNome(opzHandle, nameStyle);
		    if(!descStyle.isEmpty())
		    	NativeLibGmw2dtgn.OpzDisEgn_SetStiDesc(opzHandle, descStyle);
		    if(!quotStyle.isEmpty())
		    	NativeLibGmw2dtgn.OpzDisEgn_SetStiQuot(opzHandle, quotStyle);
	    }
	    
	}
	

}
