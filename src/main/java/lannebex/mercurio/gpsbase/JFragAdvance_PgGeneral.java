/*
 * Shows one page of an advanced-settings dialog with a rate, a VRS flag, a baseline limit and a
 * PDOP limit, and writes the edited values into the hosting dialog's result intent. onCreateView
 * fills the widgets either from the host's paramBundle on first creation or from the fragment's
 * own saved state on recreation. onSaveInstanceState stores exactly the widget state that the
 * recreation branch reads back. The two checkbox listeners enable or disable the matching text
 * field and refill it when it is empty. saveData reads the widgets and the host set up in
 * onCreateView, so it needs the view to exist first.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragAdvance_PgGeneral extends JFragmentCommon{
	
	
	/**
	 * Keys shared with the host's paramBundle and resultIntent; the baseline travels here at 1000
	 * times the number shown in its field.
	 */
	public final static String 		INTENT_EXTRA_RATE							= "dRate";
	public final static String 		INTENT_EXTRA_VRS							= "bVrs";
	public final static String 		INTENT_EXTRA_BASELINEVAL			= "dBaselineVal";
	public final static String 		INTENT_EXTRA_PDOPVAL							= "dPdopVal";
	
	
	
	/**
	 * Keys for the fragment's own saved-state bundle; SAVED_BUNDLE_VRS has the same string as
	 * INTENT_EXTRA_VRS, but the two go into different bundles.
	 */
	public final String				SAVED_BUNDLE_RATE							= "sRate";
	public final String				SAVED_BUNDLE_VRS							= "bVrs";
	public final String				SAVED_BUNDLE_BASELINE					= "bBaseline";
	public final String				SAVED_BUNDLE_BASELINEVAL			= "sBaselineVal";
	public final String				SAVED_BUNDLE_BASELINENABLE				= "bBaselineEnable";
	public final String				SAVED_BUNDLE_PDOP							= "bPdop";
	public final String				SAVED_BUNDLE_PDOPVAL							= "sPdopVal";
	public final String				SAVED_BUNDLE_PDOPENABLE						= "sPdopEnable";
	
	
	
	/**
	 * Host activity, null until onCreateView assigns it; the listeners and saveData dereference
	 * it.
	 */
	JDlgAdvanceMain		m_Main ;
	
	
	protected EditText			m_EdtRate;
	protected CheckBox			m_ChkVrs;
	protected CheckBox			m_ChkBaseline;	//Baseline
	protected EditText			m_EdtBaseline;
	protected CheckBox			m_ChkPdop;
	protected EditText			m_EdtPdop;
	
	
	public JFragAdvance_PgGeneral() {
		super();
		m_Main = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		View l_RetView=inflater.inflate(R.layout.lgb_fragment_mercurio_advance_pagegeneral, container,false);
		
		/* fill the UI object member */
		m_EdtRate						 		= (EditText)    l_RetView.findViewById(R.id.advance_pagegeneral_edtRate);
		m_ChkVrs			 			= (CheckBox)    l_RetView.findViewById(R.id.advance_pagegeneral_chkVrs);
		m_ChkBaseline			 			= (CheckBox)    l_RetView.findViewById(R.id.advance_pagegeneral_chkBaseline);
		m_EdtBaseline					= (EditText)    l_RetView.findViewById(R.id.advance_pagegeneral_edtBaseline);
		m_ChkPdop					= (CheckBox)    l_RetView.findViewById(R.id.advance_pagegeneral_chkPdop);
		m_EdtPdop					= (EditText)    l_RetView.findViewById(R.id.advance_pagegeneral_edtPdop);
		
		// The listeners are attached before the setChecked calls below, so those calls can fire
		// them. In the first-creation branch the text is set before the boxes, so the listeners
		// find non-empty fields and only toggle enabling.
		m_ChkBaseline.setOnCheckedChangeListener				(ChkBaselineCheckedChangeListener);
		m_ChkPdop.setOnCheckedChangeListener				(ChkPdopCheckedChangeListener);
		
		// Unchecked cast: a host activity that is not a JDlgAdvanceMain throws ClassCastException
		// here.
		m_Main = (JDlgAdvanceMain)getActivity();
		
		if (savedInstanceState == null) {
			String	l_sAFPeriod= NativeLibMercurio.formatDouble(m_Main.paramBundle.getDouble(INTENT_EXTRA_RATE),0,2);
			// The baseline is shown divided by 1000, so a bundle value of 20000 is displayed as
			// 20.
			String	l_sIFrBaseline= NativeLibMercurio.formatDouble((m_Main.paramBundle.getDouble(INTENT_EXTRA_BASELINEVAL)/1000.0),0,3);
			String	l_sPdopMaxValue= NativeLibMercurio.formatDouble((	m_Main.paramBundle.getDouble(INTENT_EXTRA_PDOPVAL)),0,1);
			
			m_EdtRate.setText(l_sAFPeriod);
			m_EdtBaseline.setText(l_sIFrBaseline);
			m_EdtPdop.setText(l_sPdopMaxValue);
			
			// A box starts checked only when its value differs from the fixed default (20000 for
			// baseline, 3.5 for PDOP); a value equal to the default leaves the box unchecked and
			// its field disabled.
			boolean l_bIFrBaseline = (m_Main.paramBundle.getDouble(INTENT_EXTRA_BASELINEVAL) != 20000);
			boolean l_bPdopMaxValue= (m_Main.paramBundle.getDouble(INTENT_EXTRA_PDOPVAL) != 3.5);
			
			
			m_ChkVrs.setChecked(m_Main.paramBundle.getBoolean(INTENT_EXTRA_VRS) );
			m_ChkBaseline.setChecked(l_bIFrBaseline);
			m_ChkPdop.setChecked(l_bPdopMaxValue);
			
			m_EdtBaseline.setEnabled(l_bIFrBaseline);
			m_EdtPdop.setEnabled(l_bPdopMaxValue);
		}
		else {
				
			// Recreation takes text and enabled flags from the saved state instead of the host
			// bundle, so edits made before recreation are kept.
			m_EdtRate.setText(savedInstanceState.getString(SAVED_BUNDLE_RATE));
			m_ChkVrs.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_VRS));
			m_ChkBaseline.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_BASELINE));
			m_EdtBaseline.setText(savedInstanceState.getString(SAVED_BUNDLE_BASELINEVAL));
			m_EdtBaseline.setEnabled(savedInstanceState.getBoolean(SAVED_BUNDLE_BASELINENABLE));
			m_ChkPdop.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_PDOP	));
			m_EdtPdop.setText(savedInstanceState.getString(SAVED_BUNDLE_PDOPVAL));
			m_EdtPdop.setEnabled(savedInstanceState.getBoolean(SAVED_BUNDLE_PDOPENABLE));
		}
		return l_RetView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString(SAVED_BUNDLE_RATE							, m_EdtRate.getText().toString());
		savedInstanceState.putBoolean(SAVED_BUNDLE_VRS							, m_ChkVrs.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_BASELINE				, m_ChkBaseline.isChecked());
		savedInstanceState.putString(SAVED_BUNDLE_BASELINEVAL				, m_EdtBaseline.getText().toString());
		savedInstanceState.putBoolean(SAVED_BUNDLE_BASELINENABLE			, m_EdtBaseline.isEnabled());
		savedInstanceState.putBoolean(SAVED_BUNDLE_PDOP							, m_ChkPdop.isChecked());
		savedInstanceState.putString(SAVED_BUNDLE_PDOPVAL							, m_EdtPdop.getText().toString());
		savedInstanceState.putBoolean(SAVED_BUNDLE_PDOPENABLE					, m_EdtPdop.isEnabled());
	}

	
	CompoundButton.OnCheckedChangeListener ChkBaselineCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		   // The user-profile handle is fetched on every change but is used only when the baseline
		   // field is empty and the box is checked.
		   long l_pUserProf	= NativeLibGmw8flce.GetUserProf();
		   boolean l_bIFrBaseline = m_ChkBaseline.isChecked();
		   m_EdtBaseline.setEnabled(l_bIFrBaseline);
		   
		   if( m_EdtBaseline.getText().toString().isEmpty() )
		   {
			   // An empty field is refilled with the profile's baseline when checked, or with the
			   // default 20000 when unchecked, and is shown divided by 1000 as in onCreateView.
			   double	l_sIFrBaseline = (l_bIFrBaseline) ?  NativeLibGmw2scom.UserProfile_GetAdvanceIFrBaseline(l_pUserProf) : 20000 ;
			   m_EdtBaseline.setText(NativeLibMercurio.formatDouble((l_sIFrBaseline/1000.0),0,3));
		   }
	   }
	};
	
	
	CompoundButton.OnCheckedChangeListener ChkPdopCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		   boolean l_bPdopMaxValue = m_ChkPdop.isChecked();
		   m_EdtPdop.setEnabled(l_bPdopMaxValue);
		   
		   
		   if( m_EdtPdop.getText().toString().isEmpty() )
		   {
			   // Unlike the baseline listener, the checked case refills from the host's
			   // paramBundle rather than the user profile; the unchecked case uses 3.5.
			   double	l_sPdopMaxValue = (l_bPdopMaxValue) ?  m_Main.paramBundle.getDouble(INTENT_EXTRA_PDOPVAL) : 3.5 ;
			   m_EdtPdop.setText(NativeLibMercurio.formatDouble(l_sPdopMaxValue,0,1));
		   }
	   }
	};
	
	

	@Override
	public void saveData() {
		String	l_sAFPeriod							= m_EdtRate.getText().toString();
		String	l_sIFrBaseline						= m_EdtBaseline.getText().toString();
		String	l_sPdopMaxValue						= m_EdtPdop.getText().toString();
		
		// VRS is written whatever state the other boxes are in.
		m_Main.resultIntent.putExtra(INTENT_EXTRA_VRS, m_ChkVrs.isChecked() );
		
		boolean l_bIFrBaseline			= m_ChkBaseline.isChecked();
		boolean l_bPdopMaxValue			= m_ChkPdop.isChecked();
		
		
		m_Main.resultIntent.putExtra(INTENT_EXTRA_RATE, NativeLibMercurio.parseDoubleOrDefault(l_sAFPeriod));
		// An unchecked box discards the typed text and writes the default (20000 or 3.5). A
		// checked baseline is scaled back by 1000, so "25" becomes 25000. Empty or unparsable text
		// falls back to whatever parseDoubleOrDefault returns.
		m_Main.resultIntent.putExtra(INTENT_EXTRA_BASELINEVAL, (l_bIFrBaseline ? NativeLibMercurio.parseDoubleOrDefault(l_sIFrBaseline) *1000  : 20000));
		m_Main.resultIntent.putExtra(INTENT_EXTRA_PDOPVAL, (l_bPdopMaxValue ? NativeLibMercurio.parseDoubleOrDefault(l_sPdopMaxValue)  : 3.5));
	}
	
}
