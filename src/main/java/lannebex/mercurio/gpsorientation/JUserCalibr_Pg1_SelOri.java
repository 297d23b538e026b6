/*
 * Wizard page where the user picks a horizontal and a vertical reference from two spinners, and
 * the choice is written into the native coordinate converter held by the host dialog. onCreateView
 * gets the spinner positions from the converter's stored dialog indices or from a saved bundle,
 * and onResume applies them to the spinners. onSaveInstanceState stores the live positions.
 * canAdvance turns positions into native codes through the two private enums and commits the
 * horizontal choice before the vertical one. Spinner positions and native codes are numbered
 * differently, and the enums bridge the two.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;

public class JUserCalibr_Pg1_SelOri extends JUserCalibrationFragment
{
	Spinner m_CmbOriz;
	Spinner m_CmbVert;
	
	enumHoriz m_eOriz;
	enumVert m_eVert;

	/**
	 * Spinner positions for onResume to apply; they stay -1 until onCreateView sets them, and
	 * canAdvance overwrites them with the live positions.
	 */
	int m_iVertSel = -1;
	int m_iOrizSel = -1;
	
	static final String SAVED_BUNDLE_VERTSEL = "nVertSel";
	static final String SAVED_BUNDLE_ORIZSEL = "nOrizSel";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage1_selori, container, false);

		String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		String sSubTitle = getResources().getString(R.string.SelOri_DlgTitle);
		sTitle += (" - " + sSubTitle);
		getActivity().setTitle(sTitle);

		m_CmbOriz = (Spinner) l_RetView.findViewById(R.id.verto_cmbSisOrig);
		m_CmbVert = (Spinner) l_RetView.findViewById(R.id.verto_cmbSisDest);
		
		// A new page reads the converter's stored indices, while a recreated page reuses the
		// positions saved by onSaveInstanceState.
		if(savedInstanceState == null)
		{		
			int l_iOrizSel = NativeLibGmw2cogr.ConvCoord_GetDlgProiezOr(m_MainDlg.m_pConvCoord);
			int l_iVertSel = NativeLibGmw2cogr.ConvCoord_GetDlgProiezVr(m_MainDlg.m_pConvCoord);					
		
			// Native index to enum: native 1 gives eCalcoloHoriz, whose value 2 becomes spinner
			// position 2, and canAdvance maps position 2 back to native 1.
			switch(l_iOrizSel)
			{
				case 0 : m_eOriz = enumHoriz.eControlloHoriz; break;
				case 1 : m_eOriz = enumHoriz.eCalcoloHoriz; break;
				case 2 : m_eOriz = enumHoriz.eMappaHoriz; break;
				case 3 : m_eOriz = enumHoriz.ePregeoHoriz; break;
				case 4 : m_eOriz = enumHoriz.eVertoHoriz; break;
			}
		
			switch(l_iVertSel)
			{
				case 0 : m_eVert = enumVert.eControlloVert; break;
				case 1 : m_eVert = enumVert.eEgm96Vert; break;
				case 2 : m_eVert = enumVert.eEllissoideVert; break;
				case 3 : m_eVert = enumVert.eCalcoloVert; break;
				case 4 : m_eVert = enumVert.eVertoVert; break;
				case 5 : m_eVert = enumVert.eTrentinoVert; break;
				case 6 : m_eVert = enumVert.eEgm08Vert; break;
			}
		
			// The enum value, not the native index, is what the spinner uses as its position.
			m_iOrizSel = m_eOriz.getValue();
			m_iVertSel = m_eVert.getValue();
		}
		else
		{
			m_iOrizSel = savedInstanceState.getInt(SAVED_BUNDLE_ORIZSEL);
			m_iVertSel = savedInstanceState.getInt(SAVED_BUNDLE_VERTSEL);
		}
		
		return l_RetView;
	}
	
	@Override
	public void onResume()
	{	
		super.onResume();
		
		// Positions are pushed on each resume from the fields set by onCreateView or canAdvance.
		m_CmbOriz.setSelection(m_iOrizSel);
		m_CmbVert.setSelection(m_iVertSel);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// The spinners' live positions are saved, not the fields, so unconfirmed changes survive
		// recreation.
		savedInstanceState.putInt(SAVED_BUNDLE_ORIZSEL, m_CmbOriz.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_VERTSEL, m_CmbVert.getSelectedItemPosition());
	}

	@Override
	public boolean canAdvance()
	{
		boolean advance = false;
		
		// Reads the on-screen positions so the commit matches them and a later onResume shows them
		// again.
		m_iOrizSel = m_CmbOriz.getSelectedItemPosition();
		m_iVertSel = m_CmbVert.getSelectedItemPosition();

		// Single-element arrays serve as out-parameters through which the native calls return
		// their messages.
		String[] l_sMsgHoriz = new String[1];
		String[] l_sMsgVert = new String[1];		
		String[] l_sMsgRes = new String[1];
		
		boolean l_bResult = false;
		
		// Each branch sets the converter type and then its stored dialog index with the same
		// native code, and only the type setter's result counts; position 1, for example, is
		// ePregeoHoriz and commits native code 3.
		switch(enumHoriz.ValtoEnum(m_iOrizSel))
		{
			case eControlloHoriz  : 
				l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezOr(m_MainDlg.m_pConvCoord, 0, l_sMsgHoriz); 
				NativeLibGmw2cogr.ConvCoord_SetDlgProiezOr(m_MainDlg.m_pConvCoord, 0, l_sMsgRes); 
				break;
			case ePregeoHoriz    : 
				l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezOr(m_MainDlg.m_pConvCoord, 3, l_sMsgHoriz); 
				NativeLibGmw2cogr.ConvCoord_SetDlgProiezOr(m_MainDlg.m_pConvCoord, 3, l_sMsgRes); 
				break;
			case eCalcoloHoriz   : 
				l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezOr(m_MainDlg.m_pConvCoord, 1, l_sMsgHoriz); 
				NativeLibGmw2cogr.ConvCoord_SetDlgProiezOr(m_MainDlg.m_pConvCoord, 1, l_sMsgRes); 
				break;
			case eMappaHoriz     : 
				l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezOr(m_MainDlg.m_pConvCoord, 2, l_sMsgHoriz); 
				NativeLibGmw2cogr.ConvCoord_SetDlgProiezOr(m_MainDlg.m_pConvCoord, 2, l_sMsgRes); 
				break;
			// For this entry only the dialog-index setter runs, and its result and message decide
			// the outcome.
			case eVertoHoriz     : 
				l_bResult = NativeLibGmw2cogr.ConvCoord_SetDlgProiezOr(m_MainDlg.m_pConvCoord, 4, l_sMsgHoriz); 
				break;
		}
		
		// A non-empty message is shown whether or not the call succeeded.
		if(l_sMsgHoriz[0].length() != 0)
		{
			AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getActivity());
			l_DlgAlert.setTitle(R.string.AlertTitProiezOriz);
			l_DlgAlert.setMessage(l_sMsgHoriz[0]);
			l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);
			l_DlgAlert.create().show();        		
		}
		
		// The vertical choice is committed only after the horizontal one succeeded, so a
		// horizontal failure leaves the vertical setting untouched.
		if(l_bResult)
		{
			l_bResult = false;

			switch(enumVert.ValtoEnum(m_iVertSel))
			{
				case eControlloVert  : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 0, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 0, l_sMsgRes); 
					break;
				case eCalcoloVert    : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 3, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 3, l_sMsgRes); 
					break;
				case eEgm96Vert      : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 1, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 1, l_sMsgRes); 
					break;
				case eEgm08Vert      : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 6, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 6, l_sMsgRes); 
					break;
				case eTrentinoVert   : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 5, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 5, l_sMsgRes); 
					break;
				case eEllissoideVert : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetTpProiezVr(m_MainDlg.m_pConvCoord, 2, l_sMsgVert); 
					NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 2, l_sMsgRes); 
					break;
				case eVertoVert  : 
					l_bResult = NativeLibGmw2cogr.ConvCoord_SetDlgProiezVr(m_MainDlg.m_pConvCoord, 4, l_sMsgVert); 
					break;
			}
			
			if(l_sMsgVert[0].length() != 0)
			{
				AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getActivity());
				l_DlgAlert.setTitle(R.string.AlertTitProiezOriz);
				l_DlgAlert.setMessage(l_sMsgVert[0]);
				l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
				l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);
				l_DlgAlert.create().show();        		
			}
			
			// The page advances only when both commits return true.
			if(l_bResult) advance = true;	
		}			
		
		return advance;
	}

	@Override
	public void saveData()
	{
		// The cast assumes the host activity is JDlgUserCalibrationMain and throws
		// ClassCastException otherwise.
		JDlgUserCalibrationMain Dlg = ((JDlgUserCalibrationMain) getActivity());
		Dlg.m_iWizardType = 10013; 
	}

	/**
	 * Names the positions of the horizontal spinner; each constructor argument is a spinner
	 * position, not a native code.
	 */
	private enum enumHoriz
	{
		eControlloHoriz(0), ePregeoHoriz(1), eCalcoloHoriz(2), eMappaHoriz(3), eVertoHoriz(4);

		final int numProiez;

		private enumHoriz(int num)
		{
			this.numProiez = num;
		}

		public int getValue()
		{
			return numProiez;
		}

		/**
		 * Linear search by position that returns null when no constant matches, such as -1 for no
		 * selection.
		 */
		public static enumHoriz ValtoEnum(int val)
		{
			enumHoriz RetVal = null;
			
			for (enumHoriz tempTab : values())
			{
				if (tempTab.getValue() == val)
				{
					RetVal = tempTab;
					break;
				}
			}
			
			return RetVal;
		}
	}

	private enum enumVert
	{
		/**
		 * Positions follow a different order from native codes: eEgm08Vert is position 3 but
		 * commits native code 6.
		 */
		eControlloVert(0), eCalcoloVert(1), eEgm96Vert(2), eEgm08Vert(3), eTrentinoVert(4), eEllissoideVert(5), eVertoVert(6); 

		final int numProiez;

		private enumVert(int num)
		{
			this.numProiez = num;
		}

		public int getValue()
		{
			return numProiez;
		}

		/**
		 * Same lookup as the horizontal enum, returning null for an unmatched position.
		 */
		public static enumVert ValtoEnum(int val)
		{
			enumVert RetVal = null;
			
			for (enumVert tempTab : values())
			{
				if (tempTab.getValue() == val)
				{
					RetVal = tempTab;
					break;
				}
			}
			
			return RetVal;
		}
	}
}
