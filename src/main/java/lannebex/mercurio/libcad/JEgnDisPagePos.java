/*
 * Binds an options item, taken from m_Parent.selectedOpz(), to an editing page for a symbol type,
 * a UCS choice and three X/Y pairs. Values are staged in member fields in both directions.
 * DataToPage copies native values into the fields, and updateData(false) copies them into the
 * controls. In the other direction, updateData(true) reads the controls back into the fields, and
 * PageToData writes the fields to the native store when the page is deactivated. The fields also
 * carry the edits through a saved instance state. The symbol is picked in a separate
 * JDlgChooseSymbol activity whose result replaces m_iTipoSimb.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Page that edits the symbol type, UCS and the X/Y positions for Nome, Desc and Quot of the
 * options item given by m_Parent.selectedOpz(). The fields stage values between the controls and
 * the native store.
 */
public class JEgnDisPagePos extends JEgnDisPageBase implements IPageEgnDis {
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult only accepts a result whose
	 * code matches this one.
	 */
	static final int ACTIVITY_REQ_CHOOSESIMB = 101;
	
	private EditText m_editXPosNome;
	private EditText m_editYPosNome;
	private EditText m_editXPosDesc;
	private EditText m_editYPosDesc;
	private EditText m_editXPosQuot;
	private EditText m_editYPosQuot;
	
	
	/**
	 * Holds "Mondo" at position 0 followed by the engine's UCS names in engine order, so a spinner
	 * position is also an index into this list. PageToData turns that position back into a name.
	 */
	ArrayAdapter<String> m_arUCS;
	
	private Spinner     m_cUcsNome; 

	private ImageView   m_cBtnTipoSimb;
	
	/**
	 * Symbol index. Values 0 to 26 pick drawables lcad_simb1 to lcad_simb27 and anything else
	 * shows lcad_simb28. PageToData does not write the value -1.
	 */
	int			 m_iTipoSimb;
	int 		 m_iEgnPosUcsNome;
	
	/**
	 * Staged coordinates. PageToData does not write any of them that still equals 1.7E200, which
	 * leaves the stored value unchanged.
	 */
	double m_dEgnPosNomeX;
	double m_dEgnPosNomeY;
	double m_dEgnPosDescX;
	double m_dEgnPosDescY;
	double m_dEgnPosQuotX;
	double m_dEgnPosQuotY;
	
	/**
	 * Bundle keys under which the staged fields survive recreation of the page.
	 */
	public static final String INTENT_EGNPOSTIPOSIMB  = "nEgnPosTipoSimb";
	public static final String INTENT_EGNPOSUCS       = "nEgnPosUcsNome";
	public static final String INTENT_EGNPOSNOMEX     = "dEgnPosNomeX";
	public static final String INTENT_EGNPOSNOMEY     = "dEgnPosNomeY";
	public static final String INTENT_EGNPOSDESCX     = "dEgnPosDescX";
	public static final String INTENT_EGNPOSDESCY     = "dEgnPosDescY";
	public static final String INTENT_EGNPOSQUOTX     = "dEgnPosQuotX";
	public static final String INTENT_EGNPOSQUOTY     = "dEgnPosQuotY";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_pos,container,false);
		
		m_cBtnTipoSimb = (ImageView) l_RetView.findViewById(R.id.egnpos_btnTipo);
		m_cUcsNome = (Spinner) l_RetView.findViewById(R.id.egnpos_spnSimbUCS);
		m_editXPosNome = (EditText) l_RetView.findViewById(R.id.egnpos_editNomeCoeffOr);
		m_editYPosNome = (EditText) l_RetView.findViewById(R.id.egnpos_editNomeCoeffVer);
		m_editXPosDesc = (EditText) l_RetView.findViewById(R.id.egnpos_editDICCoeffOr);
		m_editYPosDesc = (EditText) l_RetView.findViewById(R.id.egnpos_editDICCoeffVer);
		m_editXPosQuot = (EditText) l_RetView.findViewById(R.id.egnpos_editQuoCoeffOr);
		m_editYPosQuot = (EditText) l_RetView.findViewById(R.id.egnpos_editQuoCoeffVer);
		
		// The adapter and spinner must exist before DataToPage runs, because
		// setCurSelSpinnerFromString searches this list and selects in the spinner.
		m_arUCS = new ArrayAdapter<String>(getActivity(), R.layout.lcad_listrow);
		long iCadEng = NativeLibGmw8flce.GetCadEng();
		
		m_arUCS.add("Mondo");
		int nuUcs = NativeLibGcd6cden.GcadEng_GetNoUcs (iCadEng);
		for (int i=0; i<nuUcs; i++){
			String l_stmp = NativeLibGcd6cden.GcadEng_GetUcsName (iCadEng, i);
			m_arUCS.add(l_stmp);
		}
		
		m_cUcsNome.setAdapter(m_arUCS);
		
		m_cBtnTipoSimb.setOnClickListener(onClick);
		
		long l_pOpz = m_Parent.selectedOpz();

		// The native flags come back as numbers and are turned into booleans by comparing with 0.
		// m_bSimbEnabled is kept as a three-way value that updateData tests against 0 and 2.
		m_bQuotEnabled 	= NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(l_pOpz) != 0;
		m_bDescEnabled  = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(l_pOpz) != 0;
		m_bNomeEnabled  = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(l_pOpz) != 0;
		m_bSimbEnabled 	= NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(l_pOpz);
		
		// On recreation the fields come from the bundle, so in-progress edits win over the native
		// store; otherwise they are loaded fresh from the options item.
		if(savedInstanceState != null){
			m_iTipoSimb = savedInstanceState.getInt(INTENT_EGNPOSTIPOSIMB);
			m_iEgnPosUcsNome = savedInstanceState.getInt(INTENT_EGNPOSUCS);
			m_dEgnPosNomeX = savedInstanceState.getDouble(INTENT_EGNPOSNOMEX);
			m_dEgnPosNomeY = savedInstanceState.getDouble(INTENT_EGNPOSNOMEY);
			m_dEgnPosDescX = savedInstanceState.getDouble(INTENT_EGNPOSDESCX);
			m_dEgnPosDescY = savedInstanceState.getDouble(INTENT_EGNPOSDESCY);
			m_dEgnPosQuotX = savedInstanceState.getDouble(INTENT_EGNPOSQUOTX);
			m_dEgnPosQuotY = savedInstanceState.getDouble(INTENT_EGNPOSQUOTY);
		} else {
			DataToPage();
		}
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The symbol image is set first, then the fields are pushed into the controls and the
		// controls disabled by the flags above are switched off.
		onSymbolChanged();
		updateData(false);
		
		return l_RetView;
	}
	
	/**
	 * The direction flag picks the copy. True reads the controls into the fields, and false fills
	 * the controls from the fields and applies the enable flags.
	 */
	private void updateData(boolean a_bFromControlsToData){
		if (a_bFromControlsToData){
			
			m_iEgnPosUcsNome = m_cUcsNome.getSelectedItemPosition();
			
			m_dEgnPosNomeX = GetValueOfEdit(m_editXPosNome);
			m_dEgnPosNomeY = GetValueOfEdit(m_editYPosNome);
			m_dEgnPosDescX = GetValueOfEdit(m_editXPosDesc);
			m_dEgnPosDescY = GetValueOfEdit(m_editYPosDesc);
			m_dEgnPosQuotX = GetValueOfEdit(m_editXPosQuot);
			m_dEgnPosQuotY = GetValueOfEdit(m_editYPosQuot);
			
		} else {
			
			if (m_cUcsNome != null){
				m_cUcsNome.setSelection(m_iEgnPosUcsNome);
			}
			SetTextOfEdit(m_editXPosNome, m_dEgnPosNomeX);
			SetTextOfEdit(m_editYPosNome, m_dEgnPosNomeY);
			SetTextOfEdit(m_editXPosDesc, m_dEgnPosDescX);
			SetTextOfEdit(m_editYPosDesc, m_dEgnPosDescY);
			SetTextOfEdit(m_editXPosQuot, m_dEgnPosQuotX);
			SetTextOfEdit(m_editYPosQuot, m_dEgnPosQuotY);
			// m_bSimbEnabled 2 leaves everything editable. 0 disables both the symbol button and
			// the UCS spinner, and any other value disables only the symbol button.
			if(m_bSimbEnabled != 2){ // 2 = abilita
				if(m_bSimbEnabled == 0){
					View[] vCtrlIDSimb = { m_cBtnTipoSimb, m_cUcsNome };
					disableControls(R.layout.lcad_fragment_mercurio_egndis_page_pos , 2, vCtrlIDSimb);
				} else { // solo tipo simb
						View[] vCtrlIDSimb = { m_cBtnTipoSimb };
						disableControls(R.layout.lcad_fragment_mercurio_egndis_page_pos , 1, vCtrlIDSimb);
				}
			}
			if(!m_bNomeEnabled){
				disableControls(R.layout.lcad_fragment_mercurio_egndis_page_pos , 2, 
						new int [] {R.id.egnpos_editNomeCoeffOr, R.id.egnpos_editNomeCoeffVer});
				m_bNomeEnabled = false;
			}
			if(!m_bDescEnabled){
				disableControls(R.layout.lcad_fragment_mercurio_egndis_page_pos , 2, 
						new int [] {R.id.egnpos_editDICCoeffOr, R.id.egnpos_editDICCoeffVer});
				m_bDescEnabled = false;
				
			}
			if(!m_bQuotEnabled){
				disableControls(R.layout.lcad_fragment_mercurio_egndis_page_pos , 2, 
						new int [] {R.id.egnpos_editQuoCoeffOr, R.id.egnpos_editQuoCoeffVer});
				m_bDescEnabled = false;
				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if(data != null) {
			if(requestCode == ACTIVITY_REQ_CHOOSESIMB) {
				if (resultCode ==  Activity.RESULT_OK) {
					// Only a non-null result with the matching request code and RESULT_OK changes
					// the symbol. A missing "iSymbolOut" extra gives 0, which shows lcad_simb1.
					m_iTipoSimb = data.getIntExtra("iSymbolOut", 0);	 
					onSymbolChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Controls are read into the fields first so that the values saved below include edits the
		// user has not yet committed.
		updateData(true);
		
		savedInstanceState.putInt(INTENT_EGNPOSTIPOSIMB, m_iTipoSimb);
		savedInstanceState.putInt(INTENT_EGNPOSUCS, m_iEgnPosUcsNome);
		savedInstanceState.putDouble(INTENT_EGNPOSNOMEX, m_dEgnPosNomeX);
		savedInstanceState.putDouble(INTENT_EGNPOSNOMEY, m_dEgnPosNomeY);
		savedInstanceState.putDouble(INTENT_EGNPOSDESCX, m_dEgnPosDescX);
		savedInstanceState.putDouble(INTENT_EGNPOSDESCY, m_dEgnPosDescY);
		savedInstanceState.putDouble(INTENT_EGNPOSQUOTX, m_dEgnPosQuotX);
		savedInstanceState.putDouble(INTENT_EGNPOSQUOTY, m_dEgnPosQuotY);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void OnKillActive(){
		// Leaving the page commits its edits to the native options item.
		PageToData();
	}
	
	OnSingleClickListener onClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			
			Intent dlgChooseSymbol = new Intent(getActivity(), JDlgChooseSymbol.class);
			startActivityForResult(dlgChooseSymbol, ACTIVITY_REQ_CHOOSESIMB);  
			// The chooser's result arrives later through onActivityResult, so this call only
			// redraws the current symbol.
			onSymbolChanged();
		}
	};
	
	/**
	 * Maps the symbol index to its drawable by offset. For example, 5 gives lcad_simb6, while -1
	 * or 30 fall to the default lcad_simb28.
	 */
	private void onSymbolChanged() {
		
		int iID;
		switch (m_iTipoSimb) {
		case 0: iID = R.drawable.lcad_simb1; break;
		case 1: iID = R.drawable.lcad_simb2; break;
		case 2: iID = R.drawable.lcad_simb3; break;
		case 3: iID = R.drawable.lcad_simb4; break;
		case 4: iID = R.drawable.lcad_simb5; break;
		case 5: iID = R.drawable.lcad_simb6; break;
		case 6: iID = R.drawable.lcad_simb7; break;
		case 7: iID = R.drawable.lcad_simb8; break;
		case 8: iID = R.drawable.lcad_simb9; break;
		case 9: iID = R.drawable.lcad_simb10; break;
		case 10: iID = R.drawable.lcad_simb11; break;
		case 11: iID = R.drawable.lcad_simb12; break;
		case 12: iID = R.drawable.lcad_simb13; break;
		case 13: iID = R.drawable.lcad_simb14; break;
		case 14: iID = R.drawable.lcad_simb15; break;
		case 15: iID = R.drawable.lcad_simb16; break;
		case 16: iID = R.drawable.lcad_simb17; break;
		case 17: iID = R.drawable.lcad_simb18; break;
		case 18: iID = R.drawable.lcad_simb19; break;
		case 19: iID = R.drawable.lcad_simb20; break;
		case 20: iID = R.drawable.lcad_simb21; break;
		case 21: iID = R.drawable.lcad_simb22; break;
		case 22: iID = R.drawable.lcad_simb23; break;
		case 23: iID = R.drawable.lcad_simb24; break;
		case 24: iID = R.drawable.lcad_simb25; break;
		case 25: iID = R.drawable.lcad_simb26; break;
		case 26: iID = R.drawable.lcad_simb27; break;
		default: iID = R.drawable.lcad_simb28; break;
		}
		
		m_cBtnTipoSimb.setImageResource(iID);
		
	}

	/**
	 * Linear search that selects the first entry equal to the text, with a null text matching a
	 * null entry. For example, with engine UCS names A and B the list is Mondo, A, B, and "B"
	 * selects position 2. Text that is not found selects position 0, "Mondo".
	 */
	private void setCurSelSpinnerFromString(String a_sText) {
		
		int iNoItems = m_arUCS.getCount();
		
		for (int iItem=0; iItem<iNoItems; iItem++) {
			String sStr = m_arUCS.getItem (iItem);
			if (sStr == null ? a_sText == null : sStr.equals(a_sText)) {
				 m_cUcsNome.setSelection(iItem);
				 return;
			}
		}
	
		m_cUcsNome.setSelection(0);
	}
	
	@Override
	public void DataToPage() {

		long l_pOpz = m_Parent.selectedOpz();
		String l_sText;
		
		m_iTipoSimb = NativeLibGmw2dtgn.OpzDisEgn_GetTipoSimb(l_pOpz);
		
		l_sText = NativeLibGmw2dtgn.OpzDisEgn_GetUcsNome(l_pOpz);
		
		// The UCS index is derived by selecting the matching name in the spinner and reading the
		// position back, so an unknown name is stored as 0.
		setCurSelSpinnerFromString(l_sText);
		m_iEgnPosUcsNome = m_cUcsNome.getSelectedItemPosition();
		
		m_dEgnPosNomeX = NativeLibGmw2dtgn.OpzDisEgn_GetPosNomeX(l_pOpz);
		m_dEgnPosNomeY = NativeLibGmw2dtgn.OpzDisEgn_GetPosNomeY(l_pOpz);
		m_dEgnPosDescX = NativeLibGmw2dtgn.OpzDisEgn_GetPosDescX(l_pOpz);
		m_dEgnPosDescY = NativeLibGmw2dtgn.OpzDisEgn_GetPosDescY(l_pOpz);
		m_dEgnPosQuotX = NativeLibGmw2dtgn.OpzDisEgn_GetPosQuotX(l_pOpz);
		m_dEgnPosQuotY = NativeLibGmw2dtgn.OpzDisEgn_GetPosQuotY(l_pOpz);
		
		// Refreshes the symbol image because m_iTipoSimb was just replaced.
		onSymbolChanged(); 

	}
	
	@Override
	public void PageToData() {

		// The fields are refreshed from the controls before writing, so what is stored is what the
		// page currently shows.
		updateData(true);
		
		long l_pOpz = m_Parent.selectedOpz();
		// A zero handle means no options item is selected, and then nothing is written.
		if(l_pOpz != 0){
			
			if (m_iTipoSimb != -1 )
				NativeLibGmw2dtgn.OpzDisEgn_SetTipoSimb(l_pOpz, (short) m_iTipoSimb);
			
			// Converts the spinner position back to the name, so position 0 stores "Mondo".
			String l_sText = m_arUCS.getItem(m_iEgnPosUcsNome); 
			NativeLibGmw2dtgn.OpzDisEgn_SetUcsNome(l_pOpz, l_sText);
			
			if(m_dEgnPosNomeX != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosNomeX(l_pOpz, m_dEgnPosNomeX);
			}
			if(m_dEgnPosNomeY != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosNomeY(l_pOpz, m_dEgnPosNomeY);
			}
			if(m_dEgnPosDescX != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosDescX(l_pOpz, m_dEgnPosDescX);
			}
			if(m_dEgnPosDescY != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosDescY(l_pOpz, m_dEgnPosDescY);
			}
			if(m_dEgnPosQuotX != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosQuotX(l_pOpz, m_dEgnPosQuotX);
			}
			if(m_dEgnPosQuotY != 1.7E200){
				NativeLibGmw2dtgn.OpzDisEgn_SetPosQuotY(l_pOpz, m_dEgnPosQuotY);
			}

		}
	}


}
