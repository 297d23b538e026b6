/*
 * Edits four rotation angles (symbol, name, description, elevation) of a drawing-options object,
 * plus three flags that tie the last three angles to the symbol angle. DataToPage reads the angles
 * through the native options accessors, converts them from radians to the engine's drawing units
 * and puts them in the edit boxes. PageToData does the reverse, and OnKillActive calls it when the
 * page is left. The double and boolean fields sit between the widgets and the native object, and
 * updateData copies them in either direction. A checked flag disables its edit box and makes it
 * take the symbol angle whenever the symbol or a flag changes.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Options page for rotation angles: symbol, name, description and elevation. Angles are held in
 * drawing units here and stored in radians in the options object from selectedOpz.
 */
public class JEgnDisPageRot extends JEgnDisPageBase implements IPageEgnDis{

	/**
	 * Bundle keys under which onSaveInstanceState stores the four angle fields, in drawing units,
	 * and the three flag fields; onCreateView reads them back with the same keys.
	 */
	public final static String INTENT_EGNDISROTSIMB = "dEgnDisRotSimb";
	public final static String INTENT_EGNDISROTNOME = "dEgnDisRotNome";
	public final static String INTENT_EGNDISROTDESC = "dEgnDisRotDesc";
	public final static String INTENT_EGNDISROTQUO = "dEgnDisRotQuo";
	public final static String INTENT_EGNDISCHKROTNOME = "bChkEgnDisRotNome";
	public final static String INTENT_EGNDISCHKROTDESC = "bChkEgnDisRotDesc";
	public final static String INTENT_EGNDISCHKROTQUO = "bChkEgnDisRotQuo";

	
	/**
	 * Edit boxes for the symbol, name, description and elevation angles; the symbol box is the
	 * source the other three copy when their flags are checked.
	 */
	private EditText m_EditEgnDisSimb, m_EditEgnDisNome, m_EditEgnDisDesc, m_EditEgnDisQuo;
	/**
	 * Angle values in drawing units mirroring the edit boxes; 1.7E200 marks a value that
	 * PageToData must not write to the options object.
	 */
	private double m_dEditEgnDisSimb, m_dEditEgnDisNome, m_dEditEgnDisDesc, m_dEditEgnDisQuo;
	/**
	 * Flags telling whether the name, description and elevation rotations equal the symbol
	 * rotation; when one is checked, enableField disables the matching edit box.
	 */
	private CheckBox m_ChkEgnDisRotNome, m_ChkEgnDisRotDesc, m_ChkEgnDisRotQuo;
	private boolean m_bChkEgnDisRotNome, m_bChkEgnDisRotDesc, m_bChkEgnDisRotQuo;
    
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
            Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_rot, 
            container, false);

        // Both the edit boxes and the checkboxes must be found before DataToPage runs, since
        // updateData and enableField dereference all of them.
        m_EditEgnDisSimb = (EditText)l_RetView.findViewById(R.id.egnrot_editRot); 
        m_EditEgnDisNome = (EditText)l_RetView.findViewById(R.id.egnrot_editRotNome); 
        m_EditEgnDisDesc = (EditText)l_RetView.findViewById(R.id.egnrot_editRotCod); 
        m_EditEgnDisQuo = (EditText)l_RetView.findViewById(R.id.egnrot_editRotQuo);
        
        // Only the symbol box gets an editor listener, because it is the only value the other
        // angles copy.
        m_EditEgnDisSimb.setOnEditorActionListener(EdtEgnDisSimbActionListener);
        
        m_ChkEgnDisRotNome = (CheckBox)l_RetView.findViewById(R.id.egnrot_chkRotNome);
        m_ChkEgnDisRotDesc = (CheckBox)l_RetView.findViewById(R.id.egnrot_chkRotCod);
        m_ChkEgnDisRotQuo = (CheckBox)l_RetView.findViewById(R.id.egnrot_chkRotQuo);
        
        // Listeners are attached before DataToPage runs, so its setChecked calls reach
        // onCheckRotClick whenever a box changes state.
        m_ChkEgnDisRotNome.setOnCheckedChangeListener(onCheckClick);
        m_ChkEgnDisRotDesc.setOnCheckedChangeListener(onCheckClick);
        m_ChkEgnDisRotQuo.setOnCheckedChangeListener(onCheckClick);
        
        //inizializzo le variabili (1.7E200 = valore non specificato)
        m_dEditEgnDisQuo = 1.7E200;
        m_dEditEgnDisDesc = 1.7E200;
        m_dEditEgnDisNome = 1.7E200;
        m_dEditEgnDisSimb = 1.7E200;
        
        // By default all three angles follow the symbol, until stored or saved state says
        // otherwise.
        m_bChkEgnDisRotQuo = true;
        m_bChkEgnDisRotDesc = true;
        m_bChkEgnDisRotNome = true;
        
        // After recreation the saved bundle wins over the options object, so edits not yet written
        // by PageToData survive; the native object is not read in that case.
        if (savedInstanceState != null){
            //prendo i dati
            m_dEditEgnDisSimb = savedInstanceState.getDouble(INTENT_EGNDISROTSIMB);
            m_dEditEgnDisNome = savedInstanceState.getDouble(INTENT_EGNDISROTNOME);
            m_dEditEgnDisDesc = savedInstanceState.getDouble(INTENT_EGNDISROTDESC);
            m_dEditEgnDisQuo = savedInstanceState.getDouble(INTENT_EGNDISROTQUO);
            m_bChkEgnDisRotNome = savedInstanceState.getBoolean(INTENT_EGNDISCHKROTNOME);
            m_bChkEgnDisRotDesc = savedInstanceState.getBoolean(INTENT_EGNDISCHKROTDESC);
            m_bChkEgnDisRotQuo = savedInstanceState.getBoolean(INTENT_EGNDISCHKROTQUO);
        }
        else{
            DataToPage();
        }
        
		// Keeps the soft keyboard hidden when the page opens.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return l_RetView;
    }
	
    @Override
    public void onResume(){
        super.onResume();
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pulls the current widget contents into the fields first, so the bundle holds what the
        // user sees rather than the last loaded values.
        this.updateData(true);
        savedInstanceState.putDouble(INTENT_EGNDISROTSIMB, m_dEditEgnDisSimb);
        savedInstanceState.putDouble(INTENT_EGNDISROTNOME, m_dEditEgnDisNome);
        savedInstanceState.putDouble(INTENT_EGNDISROTDESC, m_dEditEgnDisDesc);
        savedInstanceState.putDouble(INTENT_EGNDISROTQUO, m_dEditEgnDisQuo);
        savedInstanceState.putBoolean(INTENT_EGNDISCHKROTNOME, m_bChkEgnDisRotNome);
        savedInstanceState.putBoolean(INTENT_EGNDISCHKROTDESC, m_bChkEgnDisRotDesc);
        savedInstanceState.putBoolean(INTENT_EGNDISCHKROTQUO, m_bChkEgnDisRotQuo);
    }
    
    
	@Override
	public void PageToData() {

		// Refreshes the fields from the widgets, so typed values not confirmed with Done or Next
		// are still written.
		updateData(true);
		
		long l_pOpz = this.m_Parent.selectedOpz();
		// A zero handle means no options object is selected, and nothing is written then.
		if(l_pOpz != 0){
		
			// Each angle is converted from drawing units to radians with the engine's unit
			// settings before storage; for example, with the engine in degrees, 90 becomes about
			// 1.5708.
			long iCadEng = NativeLibGmw8flce.GetCadEng();
			// A value still equal to the sentinel is skipped, so that option keeps its stored
			// angle.
			if(m_dEditEgnDisSimb != 1.7E200){
				double dEditEgnDisSimb = NativeLibGcd6cden.GcadEng_UnitsToRadians(iCadEng, m_dEditEgnDisSimb);
				
				NativeLibGmw2dtgn.OpzDisEgn_SetARotSimb(l_pOpz, dEditEgnDisSimb);
			}
			
			if(m_dEditEgnDisNome != 1.7E200){
				double dEditEgnDisNome = NativeLibGcd6cden.GcadEng_UnitsToRadians(iCadEng, m_dEditEgnDisNome);
			
				NativeLibGmw2dtgn.OpzDisEgn_SetARotNome(l_pOpz, dEditEgnDisNome);
			}
			
			if(m_dEditEgnDisDesc != 1.7E200){
				double dEditEgnDisDesc = NativeLibGcd6cden.GcadEng_UnitsToRadians(iCadEng, m_dEditEgnDisDesc);
				
				NativeLibGmw2dtgn.OpzDisEgn_SetARotDesc(l_pOpz, dEditEgnDisDesc);
			}
			
			if(m_dEditEgnDisQuo != 1.7E200){
				double dEditEgnDisQuo = NativeLibGcd6cden.GcadEng_UnitsToRadians(iCadEng, m_dEditEgnDisQuo);

				NativeLibGmw2dtgn.OpzDisEgn_SetARotQuot(l_pOpz, dEditEgnDisQuo);
			}
			
			// The flags are taken straight from the checkboxes, not from the boolean fields, and
			// are written even when an angle was skipped.
			NativeLibGmw2dtgn.OpzDisEgn_SetRotNomeEqu(l_pOpz, m_ChkEgnDisRotNome.isChecked());
		    NativeLibGmw2dtgn.OpzDisEgn_SetRotDescEqu(l_pOpz, m_ChkEgnDisRotDesc.isChecked());
		    NativeLibGmw2dtgn.OpzDisEgn_SetRotQuotEqu(l_pOpz, m_ChkEgnDisRotQuo.isChecked());
		    
		}
    }

	@Override
	public void OnKillActive() {
		// Leaving the page commits its contents to the options object.
		this.PageToData();
	}

	@Override
	public void DataToPage() {
		
		long iCadEng = NativeLibGmw8flce.GetCadEng();
		// Reads each angle in radians from the selected options object and converts it to drawing
		// units for display.
		long l_pOpz = this.m_Parent.selectedOpz();
		
		m_dEditEgnDisSimb = NativeLibGmw2dtgn.OpzDisEgn_GetARotSimb(l_pOpz);
		m_dEditEgnDisSimb = NativeLibGcd6cden.GcadEng_RadiansToUnits(iCadEng, m_dEditEgnDisSimb);

		m_dEditEgnDisNome = NativeLibGmw2dtgn.OpzDisEgn_GetARotNome(l_pOpz);
		m_dEditEgnDisNome = NativeLibGcd6cden.GcadEng_RadiansToUnits(iCadEng, m_dEditEgnDisNome);

		m_dEditEgnDisDesc = NativeLibGmw2dtgn.OpzDisEgn_GetARotDesc(l_pOpz);
		m_dEditEgnDisDesc = NativeLibGcd6cden.GcadEng_RadiansToUnits(iCadEng, m_dEditEgnDisDesc);

		m_dEditEgnDisQuo = NativeLibGmw2dtgn.OpzDisEgn_GetARotQuot(l_pOpz);
		m_dEditEgnDisQuo = NativeLibGcd6cden.GcadEng_RadiansToUnits(iCadEng, m_dEditEgnDisQuo);
		
		m_bChkEgnDisRotNome  = NativeLibGmw2dtgn.OpzDisEgn_GetRotNomeEqu(l_pOpz);
	    m_bChkEgnDisRotDesc  = NativeLibGmw2dtgn.OpzDisEgn_GetRotDescEqu(l_pOpz);
	    m_bChkEgnDisRotQuo  = NativeLibGmw2dtgn.OpzDisEgn_GetRotQuotEqu(l_pOpz);
		
		// The fields are pushed into the widgets before enableField runs, so the disabled state
		// matches the loaded flags.
		updateData(false);
		enableField();
		
	}
	
	/**
	 * Shared by all three checkboxes; the view id decides which flag changed.
	 */
	CompoundButton.OnCheckedChangeListener onCheckClick = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int iId = buttonView.getId();
            onCheckRotClick(iId);
        }
    };
    
    private void onCheckRotClick(int iId){
        
        // Ids other than the three rotation checkboxes are ignored.
        if(iId == R.id.egnrot_chkRotNome|| iId == R.id.egnrot_chkRotCod  || iId == R.id.egnrot_chkRotQuo ){

            // Elevation is the default target, replaced by the name or description box when the id
            // matches one of them.
            CheckBox checkBox = m_ChkEgnDisRotQuo;

            if(iId == R.id.egnrot_chkRotNome){
                checkBox = m_ChkEgnDisRotNome;
            }
            else if(iId == R.id.egnrot_chkRotCod){
                checkBox = m_ChkEgnDisRotDesc;
            }

            boolean bIsChecked = checkBox.isChecked();
            checkBox.setChecked(bIsChecked);
            
            // All three flag fields are refreshed, not only the one clicked, which keeps them in
            // step with the widgets.
            m_bChkEgnDisRotNome  = m_ChkEgnDisRotNome.isChecked();
            m_bChkEgnDisRotDesc  = m_ChkEgnDisRotDesc.isChecked();
            m_bChkEgnDisRotQuo  = m_ChkEgnDisRotQuo.isChecked();
            
            // onSymbolChanged copies the symbol angle into every checked field, then
            // updateData(false) shows the copied values in the disabled boxes; for example, symbol
            // 45 with the name flag checked makes the name box read 45.
            onSymbolChanged();
            updateData(false);
        }
    }
    
    /**
     * Reads all widgets first, so the symbol value used is the one currently typed, then
     * overwrites each checked angle with it and updates which boxes are editable. It leaves the
     * widget text unchanged, so callers follow it with updateData(false).
     */
    private void onSymbolChanged(){
    	updateData(true);
        if (m_ChkEgnDisRotNome.isChecked()){
            m_dEditEgnDisNome = m_dEditEgnDisSimb;
        }
        if (m_ChkEgnDisRotDesc.isChecked()){
            m_dEditEgnDisDesc = m_dEditEgnDisSimb;
        }
        if (m_ChkEgnDisRotQuo.isChecked()){
            m_dEditEgnDisQuo = m_dEditEgnDisSimb;
        }
        enableField();
    }
    
    /**
     * A checked flag locks its edit box, since that box's value is derived from the symbol.
     */
    private void enableField(){
        m_EditEgnDisNome.setEnabled(!m_ChkEgnDisRotNome.isChecked());
        m_EditEgnDisDesc.setEnabled(!m_ChkEgnDisRotDesc.isChecked());
        m_EditEgnDisQuo.setEnabled(!m_ChkEgnDisRotQuo.isChecked());
    }
    
    /**
     * true copies the edit boxes and checkboxes into the fields; false writes the fields back to
     * the widgets, with text conversion done by the inherited GetValueOfEdit and SetTextOfEdit.
     */
    private void updateData(boolean a_bFromControlsToData){
        if (a_bFromControlsToData){
            m_dEditEgnDisSimb = this.GetValueOfEdit(m_EditEgnDisSimb);
            m_dEditEgnDisNome = this.GetValueOfEdit(m_EditEgnDisNome);
            m_dEditEgnDisDesc = this.GetValueOfEdit(m_EditEgnDisDesc);
            m_dEditEgnDisQuo = this.GetValueOfEdit(m_EditEgnDisQuo);
            m_bChkEgnDisRotNome = m_ChkEgnDisRotNome.isChecked();
            m_bChkEgnDisRotDesc = m_ChkEgnDisRotDesc.isChecked();
            m_bChkEgnDisRotQuo = m_ChkEgnDisRotQuo.isChecked();
        }
        else{
            this.SetTextOfEdit(m_EditEgnDisSimb, m_dEditEgnDisSimb);
            this.SetTextOfEdit(m_EditEgnDisNome, m_dEditEgnDisNome);
            this.SetTextOfEdit(m_EditEgnDisDesc, m_dEditEgnDisDesc);
            this.SetTextOfEdit(m_EditEgnDisQuo, m_dEditEgnDisQuo);
            // The flags are copied to locals before any setChecked call, because each setChecked
            // can fire onCheckRotClick, which reassigns all three fields from the widgets. Reading
            // the fields directly would pick up states overwritten by the earlier calls.
            boolean bNome = m_bChkEgnDisRotNome;
            boolean bDesc = m_bChkEgnDisRotDesc;
            boolean bQuo = m_bChkEgnDisRotQuo;
            m_ChkEgnDisRotNome.setChecked(bNome);
            m_ChkEgnDisRotDesc.setChecked(bDesc);
            m_ChkEgnDisRotQuo.setChecked(bQuo);
        }
    }
    
    /**
     * Handles Done and Next on the symbol box only; returning false lets the default editor
     * action, such as moving focus on Next, still run.
     */
    TextView.OnEditorActionListener EdtEgnDisSimbActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            	m_dEditEgnDisSimb = GetValueOfEdit(m_EditEgnDisSimb);
            	onSymbolChanged();
            	updateData(false);
            }
            return false;
        }
    };
}
