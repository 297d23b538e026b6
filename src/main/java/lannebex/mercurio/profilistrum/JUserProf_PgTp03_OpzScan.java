/*
 * Shows the scan and measurement options of the instrument held in m_stUserProfile and writes the
 * user's choices back to that profile in saveData. onCreateView fills the spinners from the
 * profile on a fresh start, or from the positions kept in the Bundle after recreation. The model
 * tests isUserProfileApl1 and isUserProfileSokkia choose which EDM list is shown and whether the
 * tilt and EDM sections are visible at all. The same two tests decide whether onSaveInstanceState
 * and saveData read those two spinners. The bubble value spinner is enabled only while the
 * criterion spinner is off position 0, and its position is carried across pause and resume in
 * m_iValueSel.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JUserProf_PgTp03_OpzScan extends JUserProfileFragment
{
    Spinner    m_RadGrpEnterMode;
    Spinner    m_RadGrpMeasMode;
    Spinner    m_RadGprMeasDist;
    Spinner    m_RadGrpCorrTilt;
    Spinner    m_SpnEDMType;

    LinearLayout m_LayTiltSect;
    LinearLayout m_LayEDMSect;
    
    Spinner          m_SpnBubbleCriterio;
    GSpinner         m_SpnBubble;
    /**
     * Pairs each bubble label with a whole number of degrees, 1 or 2. It is rebuilt on every
     * onCreateView, and saveData reads it to turn the selected position into the stored limit.
     */
    PairArrayAdapter<Integer> m_avaCmbValue;
    
    /**
     * These keys hold spinner positions rather than profile values, so a restore from the Bundle
     * needs none of the offsets used when loading from the profile.
     */
    static final String SAVED_BUNDLE_OPZENTER  = "nOpzScanEnterMode";
    static final String SAVED_BUNDLE_MEASMODE  = "nOpzScanMeasMode";
    static final String SAVED_BUNDLE_MEASDIST  = "nOpzScanMeasDist";
    static final String SAVED_BUNDLE_CORRTILT  = "nOpzScanCorrTilt";
    static final String SAVED_BUNDLE_EDMTYPE   = "nOpzScanEDMType";
    static final String SAVED_BUNDLE_BUBBLECRITERIO  = "nBubbleCriterio";
    static final String SAVED_BUNDLE_BUBBLE    = "dBubble";
    
    /**
     * Bubble limit in degrees. It starts as the profile's radian value converted to degrees, and
     * saveData replaces it with the degree value of the selected item before converting it back.
     */
    double            m_dProfElcBubbleLimit = 0;
    /**
     * Position of the bubble value spinner. onPause captures it, onResume applies it, and after
     * recreation it is read from the Bundle.
     */
    int               m_iValueSel;
    
    /**
     * Re-runs setEnable each time a criterion is picked, so the value spinner follows the new
     * choice.
     */
    AdapterView.OnItemSelectedListener SpnCriterioSelChangeListener = new AdapterView.OnItemSelectedListener()
    {
         @Override
         public void onNothingSelected(AdapterView<?> adapter)
         { 
         }

         @Override
         public void onItemSelected(AdapterView<?> adapter, View view,
       		                            int position, long id)
         {
        	 setEnable();
         }
     };

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
	    boolean l_bIsApl1;
	    boolean l_bIsSokkia;
	    
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzscan_top03, container, false);

        String sTitle;
        
        // Only when hosted by JDlgUserProfileMain does the title get the profile dialog title as a
        // prefix; any other host shows the page title alone.
        if (getActivity().getClass()==JDlgUserProfileMain.class)
        {
        	sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
        	String sSubTitle = getResources().getString(R.string.OpzScanTop_DlgTitle);
        	sTitle+=" - " + sSubTitle;
        }
        else
        	sTitle = getResources().getString(R.string.OpzScanTop_DlgTitle);
        
        getActivity().setTitle(sTitle);
                
        m_LayTiltSect = (LinearLayout) l_RetView.findViewById(R.id.opzscantop_sectCorrTilt);
        m_LayEDMSect = (LinearLayout) l_RetView.findViewById(R.id.opzscantop_sectEDM);

        m_RadGrpEnterMode = (Spinner) l_RetView.findViewById(R.id.opzscantop_radgprEnter);
        m_RadGrpMeasMode = (Spinner) l_RetView.findViewById(R.id.opzscantop_radgrpMeasMode);
        m_RadGprMeasDist = (Spinner) l_RetView.findViewById(R.id.opzscantop_radgrpMeasDist);
        m_RadGrpCorrTilt = (Spinner) l_RetView.findViewById(R.id.opzscantop_radgrpCorrTilt);
        m_SpnEDMType = (Spinner) l_RetView.findViewById(R.id.opzscantop_spnEDM);
        
        m_SpnBubbleCriterio = (Spinner ) l_RetView.findViewById(R.id.opzscantop_cmbBubbleCriterio);
        m_SpnBubble         = (GSpinner  ) l_RetView.findViewById(R.id.opzscantop_cmbBubbleValue);
        
        // Both tests read the same model number; if a model were in both sets, the first branch
        // would win.
        l_bIsApl1 = isUserProfileApl1();
        l_bIsSokkia = isUserProfileSokkia();
        if (l_bIsApl1 == true)
        {
        	// Per APL-1 EDM differente dai Sokkia
        	ArrayAdapter<CharSequence> l_aaEDMAdapter;
        	l_aaEDMAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(),
        		   		                                     R.array.OpzScan_SpinEDMApl1,
        		   		                                     android.R.layout.simple_spinner_item);
        	l_aaEDMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	m_SpnEDMType.setAdapter(l_aaEDMAdapter);        	
        }
        else
        	if (l_bIsSokkia == true)
        	{
            	// This second model set gets its own EDM entries. Any model outside both sets
            	// falls through and has both sections hidden.
            	ArrayAdapter<CharSequence> l_aaEDMAdapter;
            	l_aaEDMAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(),
            		   		                                     R.array.OpzScan_SpinEDMSokkia,
            		   		                                     android.R.layout.simple_spinner_item);
            	l_aaEDMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            	m_SpnEDMType.setAdapter(l_aaEDMAdapter);        	
        	}
        	else
        	{
        		// Gli altri tipi di strumento non hanno
        		// le opzioni disponibili
        		m_LayTiltSect.setVisibility(View.GONE);
        		m_LayEDMSect.setVisibility(View.GONE);
        	}
        
        int l_nEnterMode;
        int l_nMeasMode;
        int l_nMeasDist;
        int l_nCorrTilt;
        int l_nEDMType;
        int l_nBubbleCriterio;
        if (savedInstanceState==null)
        {
        	// Carica dati da profilo utente
        	l_nEnterMode 	   = m_stUserProfile.m_stTopog.m_iTpEnterBtn;
            l_nMeasMode        = m_stUserProfile.m_stTopog.m_stMotor.m_nModMisColl;
            // The profile keeps a decimal count of 3 or 4, shown as positions 0 and 1; saveData
            // maps back with position 0 giving 3 and any other position giving 4.
            l_nMeasDist        = m_stUserProfile.m_stTopog.m_stMotor.m_nNuDecMis-3;
            l_nCorrTilt        = m_stUserProfile.m_stTopog.m_stMotor.m_nTiltCorr;
            // The profile's EDM code is 1-based and the spinner is 0-based, so code 2 selects
            // position 1. The range is checked later because the list length depends on the model.
            l_nEDMType         = m_stUserProfile.m_stTopog.m_stMotor.m_nEDM_Meas-1;
            int m_nElcUseType  = m_stUserProfile.m_stTopog.m_nElcUseType;
            // Any nonzero use type selects criterion position 1, and saveData writes back 0 or 17,
            // so saving replaces any other nonzero value with 17.
            if (m_stUserProfile.m_stTopog.m_nElcUseType==0)
            	l_nBubbleCriterio = 0;
            else
            	l_nBubbleCriterio = 1;

            // Converts the profile limit from radians to degrees, for example 0.0349 rad to about
            // 2.0°.
            m_dProfElcBubbleLimit = (m_stUserProfile.m_stTopog.m_dElcBubbleLimit*180.)/3.14159265358979;
            m_avaCmbValue = new PairArrayAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
            // Popola la combo
            m_avaCmbValue.addItem(getResources().getString(R.string.Bubble_Value1), 1);
            m_avaCmbValue.addItem(getResources().getString(R.string.Bubble_Value2), 2);

            m_SpnBubble.setAdapterItemValue(m_avaCmbValue);

            int l_nSel =0;
            // Selects the item whose degree value equals the rounded limit. With no match, l_nSel
            // stays 0 while m_iValueSel keeps its earlier value, which onResume then applies.
            for (int i = 0; i < m_avaCmbValue.getCount(); i++)
            {
                if (m_avaCmbValue.getItemValue(i) == NativeLibGdk0lang.LongRound(m_dProfElcBubbleLimit))
                {
                	m_iValueSel = i;
                	l_nSel = i;
                }
            }
            m_SpnBubble.setSelection(l_nSel);
        }
        else
        {
        	// Ricarica dati da bundle
        	l_nEnterMode       = savedInstanceState.getInt(SAVED_BUNDLE_OPZENTER);
            // The Bundle already holds spinner positions, so these are used as they are.
            l_nMeasMode        = savedInstanceState.getInt(SAVED_BUNDLE_MEASMODE);        	
            l_nMeasDist        = savedInstanceState.getInt(SAVED_BUNDLE_MEASDIST);
            l_nCorrTilt        = savedInstanceState.getInt(SAVED_BUNDLE_CORRTILT);
            l_nEDMType         = savedInstanceState.getInt(SAVED_BUNDLE_EDMTYPE);
            l_nBubbleCriterio  = savedInstanceState.getInt(SAVED_BUNDLE_BUBBLECRITERIO);
            m_iValueSel        = savedInstanceState.getInt(SAVED_BUNDLE_BUBBLE);
            // The bubble selection is not set here; onResume applies the m_iValueSel just read
            // from the Bundle.
            m_dProfElcBubbleLimit = (m_stUserProfile.m_stTopog.m_dElcBubbleLimit*180.)/3.14159265358979;
            m_avaCmbValue = new PairArrayAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
            m_avaCmbValue.addItem(getResources().getString(R.string.Bubble_Value1), 1);
            m_avaCmbValue.addItem(getResources().getString(R.string.Bubble_Value2), 2);
            m_SpnBubble.setAdapterItemValue(m_avaCmbValue);
        }
        m_RadGrpEnterMode.setSelection(l_nEnterMode);
        m_RadGrpMeasMode.setSelection(l_nMeasMode);
        m_RadGprMeasDist.setSelection(l_nMeasDist);
        
        // Tilt and EDM are selected only for the two model sets; for any other model their
        // sections are hidden and the spinners keep their inflated state.
        if (l_bIsApl1 == true ||
            l_bIsSokkia == true)
        {
        	m_RadGrpCorrTilt.setSelection(l_nCorrTilt);
        	// A saved EDM code outside the current list, for example 0 giving -1, leaves the
        	// spinner at its default.
        	if (l_nEDMType >= 0 && l_nEDMType < m_SpnEDMType.getCount())
        		m_SpnEDMType.setSelection(l_nEDMType);
        }
        
        m_SpnBubbleCriterio.setSelection(l_nBubbleCriterio);
        // Runs before the listener is attached, so the enabled state already matches the criterion
        // loaded above.
        setEnable();
        
        m_SpnBubbleCriterio.setOnItemSelectedListener(SpnCriterioSelChangeListener);

        return l_RetView;
    }
	
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 // Runs after onCreateView and after every pause, so it reapplies the position taken from
		 // the profile, the Bundle or onPause.
		 m_SpnBubble.setSelection(m_iValueSel);
	 }

	 @Override
	 public void onPause()
	 {
		 super.onPause();
		 // Captured here so that the next onResume restores the same bubble value.
		 m_iValueSel = m_SpnBubble.getSelectedItemPosition();
	 }
	
	/**
	 * A switch on m_nModel that returns true only for the listed model numbers; every other value
	 * gives false.
	 */
	protected boolean isUserProfileApl1()
	{
		boolean l_bRetVal;
		
		l_bRetVal = false;
		switch (m_stUserProfile.m_stTopog.m_nModel)
		{
		case 111101:
		case 111106:
		case 111109:
		case 111124:
		case 111125:
		case 111126:
		case 131102:
		case 131103:
		case 131105:
		case 131107:
		case 131108:
		case 131111:
		case 131112:
			l_bRetVal = true;
			break;
		}
		return l_bRetVal;
	}

	/**
	 * Same approach as isUserProfileApl1, but for the second model set, whose EDM list and options
	 * are chosen in onCreateView.
	 */
	protected boolean isUserProfileSokkia()
	{
		boolean l_bRetVal;
		
		l_bRetVal = false;
		switch (m_stUserProfile.m_stTopog.m_nModel)
		{
		case 101115:
		case 106107:
		case 106109:
		case 111113:
		case 111118:
		case 111122:
		case 111128:
		case 111131:
		case 116102:
		case 116104:
		case 116112:
		case 116116:
		case 116119:
		case 116122:
		case 121110:
		case 121114:
		case 121117:
		case 121121:
		case 121127:
		case 121130:
		case 126101:
		case 126108:
		case 126111:
		case 126115:
		case 126118:
		case 126121:
		case 131119:
		case 131120:
		case 131123:
		case 131129:
		case 131132:
		case 131133:
		case 136105:
		case 136113:
		case 136114:
		case 136117:
		case 136120:
		case 136123:
		case 136124:
			l_bRetVal = true;
            break;
		}
		return l_bRetVal;
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		boolean l_bIsApl1;
		boolean l_bIsSokkia;
		int     l_nEnterMode;
	    int     l_nMeasMode;
	    int 	l_nMeasDist;
	    int     l_nCorrTilt;
	    int     l_nEDMType;
	    int     l_nBubbleCriterio;
	    
	    l_bIsApl1   = isUserProfileApl1();
	    l_bIsSokkia = isUserProfileSokkia();
	    l_nEnterMode = m_RadGrpEnterMode.getSelectedItemPosition();
        l_nMeasMode  = m_RadGrpMeasMode.getSelectedItemPosition();
        l_nMeasDist  = m_RadGprMeasDist.getSelectedItemPosition();
        // For models outside both sets these stay 0, since their spinners are hidden and never
        // read.
        l_nCorrTilt  = 0;
        l_nEDMType   = 0;
        
        if (l_bIsApl1 == true || l_bIsSokkia == true)
        {
        	l_nCorrTilt = m_RadGrpCorrTilt.getSelectedItemPosition();
        	l_nEDMType  = m_SpnEDMType.getSelectedItemPosition();
        }
        
        l_nBubbleCriterio  = m_SpnBubbleCriterio.getSelectedItemPosition();
        
        savedInstanceState.putInt(SAVED_BUNDLE_OPZENTER, l_nEnterMode);
	    savedInstanceState.putInt(SAVED_BUNDLE_MEASMODE, l_nMeasMode);
	    savedInstanceState.putInt(SAVED_BUNDLE_MEASDIST, l_nMeasDist);
	    savedInstanceState.putInt(SAVED_BUNDLE_CORRTILT, l_nCorrTilt);
	    savedInstanceState.putInt(SAVED_BUNDLE_EDMTYPE, l_nEDMType);
	    savedInstanceState.putInt(SAVED_BUNDLE_BUBBLECRITERIO, l_nBubbleCriterio);
	    // Read straight from the spinner rather than from m_iValueSel, so the Bundle reflects the
	    // current selection even without a pause first.
	    savedInstanceState.putInt(SAVED_BUNDLE_BUBBLE, m_SpnBubble.getSelectedItemPosition());
	    
	}
	
	/**
	 * For example, criterion position 0 disables the value spinner and position 1 enables it.
	 */
	private void setEnable()
	{
		boolean l_bEnabled;
		
		l_bEnabled = true;
		if (m_SpnBubbleCriterio.getSelectedItemPosition()==0)
			l_bEnabled = false;
		m_SpnBubble.setEnabled(l_bEnabled);		
	}
		 
	@Override
	public void saveData()
	{
		boolean l_bIsApl1;
		boolean l_bIsSokkia;
		
		l_bIsApl1 = isUserProfileApl1();
	    l_bIsSokkia = isUserProfileSokkia();
		m_stUserProfile.m_stTopog.m_iTpEnterBtn = m_RadGrpEnterMode.getSelectedItemPosition();
		m_stUserProfile.m_stTopog.m_stMotor.m_nModMisColl = m_RadGrpMeasMode.getSelectedItemPosition();
		// Position 0 stores 3 decimals; any other position stores 4.
		m_stUserProfile.m_stTopog.m_stMotor.m_nNuDecMis = (m_RadGprMeasDist.getSelectedItemPosition()==0? 3 : 4);

        // For models outside both sets, the profile's tilt and EDM fields are left as they were.
        if (l_bIsApl1 == true ||
        	l_bIsSokkia == true)
        {
        	m_stUserProfile.m_stTopog.m_stMotor.m_nTiltCorr = m_RadGrpCorrTilt.getSelectedItemPosition();
        	// Turns the 0-based position back into the 1-based EDM code, for example position 0
        	// into 1.
        	m_stUserProfile.m_stTopog.m_stMotor.m_nEDM_Meas = m_SpnEDMType.getSelectedItemPosition()+1;
        }
        
        // Criterion 0 stores 0 and anything else stores 17, the value onCreateView treats as
        // criterion 1.
        if (m_SpnBubbleCriterio.getSelectedItemPosition()==0)
        	m_stUserProfile.m_stTopog.m_nElcUseType = 0;
        else
        	m_stUserProfile.m_stTopog.m_nElcUseType = 17;
        
        int l_iSelItem = m_SpnBubble.getSelectedItemPosition();
        // If no valid item is selected, the limit keeps its current value, which still holds the
        // profile's converted limit.
        if (l_iSelItem >= 0 && l_iSelItem < m_SpnBubble.getCount())
              m_dProfElcBubbleLimit = m_avaCmbValue.getItemValue(l_iSelItem).intValue();
        // Back to radians for the profile, for example 2° into about 0.0349 rad; this is written
        // even when the criterion is 0.
        m_stUserProfile.m_stTopog.m_dElcBubbleLimit = (m_dProfElcBubbleLimit* 3.14159265358979)/180.;

	}

}
