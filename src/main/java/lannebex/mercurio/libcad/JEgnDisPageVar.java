/*
 * A settings page that edits the display options of the entry returned by m_Parent.selectedOpz(),
 * reading and writing them through NativeLibGmw2dtgn calls. The fields hold a working copy of two
 * visibility flags, two color indices, two line widths and a scale ratio. updateData copies
 * between those fields and the widgets in either direction. DataToPage loads the fields from the
 * native entry and PageToData writes them back; OnKillActive calls PageToData when the user leaves
 * the page. Colors are chosen in a separate JDlgChooseColor activity, and setAspectPage shows or
 * hides groups of widgets according to the entry's type.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JEgnDisPageVar extends JEgnDisPageBase implements IPageEgnDis {
	/**
	 * Request code sent with the color dialog in onSingleClick; onActivityResult handles a result
	 * only when this code comes back.
	 */
	static final int ACTIVITY_REQ_CHOOSECOLOR=101;

	/**
	 * These keys name the values that onSaveInstanceState stores in the Bundle and onCreateView
	 * restores from it.
	 */
	public static final String INTENT_EGNDVARCOLLINEE="dEgnVarColLinee";
	public static final String INTENT_EGNDVARCOLELL="dEgnVarColEll";
	public static final String INTENT_EGNDVARLWLINEE="dEgnVarLwLinee";
	public static final String INTENT_EGNDVARLWELL="dEgnVarLwEll";
	public static final String INTENT_EGNDVARRAPP="iEgnVarRapp";
	public static final String INTENT_EGNDVARCHKELL="iEgnVarChkEll";
	public static final String INTENT_EGNDVARCHKLINEE="iEgnVarChkLinee";
	
	TextView m_cLabel1,m_cLabel2,m_cGrpLine,m_cLblLwEllissi;
	EditText m_cRapScala;
	CheckBox m_cVisEllissi,m_cVisLinee;
	Button m_cColEllissi,m_cColLinee;
	Spinner m_cLwLinee,m_cLwEllissi;
	View m_FrameClrLine, m_FrameClrEll;

	/**
	 * Visibility flags stored as 0 or 1: the "7" flag belongs to the lines checkbox and the "3"
	 * flag to the ellipse checkbox.
	 */
	short m_nOpzVisCtsRighe3,m_nOpzVisCtsRighe7;
	short m_nIcnColLinee,m_nIcnColEllissi;
	/**
	 * Scale ratio held as an int, so a native value of 2.7 becomes 2 when DataToPage loads it.
	 */
	int m_nRapScala;
	short m_iLwLinee,m_iLwEllissi;

	/**
	 * Set by the color-button listener so that onActivityResult knows which color field the
	 * dialog's result belongs to.
	 */
	boolean m_bIsActive, m_bIsColorLine;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater
				.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var,
						container, false);	
		m_cLblLwEllissi=(TextView)(l_RetView.findViewById(R.id.egnvar_lblVarEllSpess));
		m_cGrpLine=(TextView)(l_RetView.findViewById(R.id.egnvar_txtTitle1));
		m_cLabel2=(TextView)(l_RetView.findViewById(R.id.egnvar_lblRappScala));
		m_cLabel1=(TextView)(l_RetView.findViewById(R.id.egnvar_txtTitleEll));
		m_cVisEllissi=(CheckBox)(l_RetView.findViewById(R.id.egnvar_chkEllVis));
		m_cColEllissi=(Button)(l_RetView.findViewById(R.id.egnvar_btnVarColEll));
		m_cColLinee=(Button)(l_RetView.findViewById(R.id.egnvar_btnVarCol));
		m_cLwLinee=(Spinner)(l_RetView.findViewById(R.id.egnvar_spnSpess));
		m_cLwEllissi=(Spinner)(l_RetView.findViewById(R.id.egnvar_spnEllSpess));
		m_cRapScala=(EditText)(l_RetView.findViewById(R.id.egnvar_edtRappScala));
		m_cVisLinee=(CheckBox)(l_RetView.findViewById(R.id.egnvar_chkVarVis));
		m_FrameClrLine=l_RetView.findViewById(R.id.egnvar_laybtnVarCol);
		m_FrameClrEll=l_RetView.findViewById(R.id.egnvar_laybtnVarEll);		

		m_cVisEllissi.setOnCheckedChangeListener(onChkClick);
		m_cVisLinee.setOnCheckedChangeListener(onChkClick);
		m_cColLinee.setOnClickListener(onBtnClick);
		m_cColEllissi.setOnClickListener(onBtnClick);

		// On recreation the fields come from the Bundle rather than the native entry, so edits the
		// user had not yet committed are kept.
		if (savedInstanceState != null) {
			// activity destroyed and recreated, restore saved state
			m_nIcnColLinee=savedInstanceState.getShort(INTENT_EGNDVARCOLLINEE);
			m_nIcnColEllissi=savedInstanceState.getShort(INTENT_EGNDVARCOLELL);
			m_iLwLinee=savedInstanceState.getShort(INTENT_EGNDVARLWLINEE);
			m_iLwEllissi=savedInstanceState.getShort(INTENT_EGNDVARLWELL);
			m_nOpzVisCtsRighe7=savedInstanceState.getShort(INTENT_EGNDVARCHKLINEE);
			m_nOpzVisCtsRighe3=savedInstanceState.getShort(INTENT_EGNDVARCHKELL);
			m_nRapScala=savedInstanceState.getInt(INTENT_EGNDVARRAPP);
			// The page type is not saved in the Bundle, so it is read again from the selected
			// entry to restore which widgets are visible.
			long l_pOpz=m_Parent.selectedOpz();
			int iTipoOpzList=NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(l_pOpz);
			setAspectPage(iTipoOpzList);
		} else {
			// activity created from scratch
			DataToPage();
		}
		// Stops the soft keyboard from opening by itself when the page appears, even though it
		// contains an EditText.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	    

		// Both branches end here, so the restored or loaded field values are pushed into the
		// widgets.
		updateData(false);
		return l_RetView;
	}

	/**
	 * With true, reads the widgets into the fields; with false, writes the fields into the
	 * widgets. The two directions must stay exact inverses of each other.
	 */
	private void updateData(boolean bFromControlsToData) {
		if (bFromControlsToData) {
			int iPosLwLinee=m_cLwLinee.getSelectedItemPosition();
			// Spinner position 0 stands for line-width value 29, and any other position p stands
			// for p-1. For example, position 3 gives 2 and position 1 gives 0.
			m_iLwLinee=iPosLwLinee==0?(short)29:(short)(iPosLwLinee-1);
			int iPosLwEllissi=m_cLwEllissi.getSelectedItemPosition();
			m_iLwEllissi=iPosLwEllissi==0?(short)29:(short)(iPosLwEllissi-1);
			m_nOpzVisCtsRighe7=m_cVisLinee.isChecked()?(short)1:0;
			m_nOpzVisCtsRighe3=!m_cVisEllissi.isChecked()?(short)0:(short)1;
			m_nRapScala=GetIntValueOfEdit(m_cRapScala);
		} else {
			m_cVisLinee.setChecked(m_nOpzVisCtsRighe7==(short)0?false:true);
			m_cVisEllissi.setChecked(m_nOpzVisCtsRighe3==(short)0?false:true);
			// Inverse of the mapping above: value 29 selects position 0 and value 0 selects
			// position 1.
			m_cLwLinee.setSelection(m_iLwLinee==(short)29?0:(m_iLwLinee+1));
			m_cLwEllissi.setSelection(m_iLwEllissi==(short)29?0:(m_iLwEllissi+1));
			SetIntTextOfEdit(m_cRapScala, m_nRapScala);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dialog closed without a result, or with another request code, falls through to the
        // superclass call without touching any field.
        if ((data!=null)&&(requestCode== ACTIVITY_REQ_CHOOSECOLOR) && (resultCode == Activity.RESULT_OK)) {
			long iCadEng;
            int iColorLin, iColorEll;
           	// When the extra is missing, color index 1 is used.
           	short iColor=data.getShortExtra("iColorOut", (short)1);
            // The index is stored in the field for the button that opened the dialog, and that
            // button is repainted with the RGB value GetColor returns for the index.
            if (m_bIsColorLine) {
            	m_nIcnColLinee=iColor;
            	iCadEng=NativeLibGmw8flce.GetCadEng();
				iColorLin=GetColor(iCadEng,m_nIcnColLinee);
	            m_cColLinee.setBackgroundColor(iColorLin);
            } else {
            	m_nIcnColEllissi=iColor;
            	iCadEng=NativeLibGmw8flce.GetCadEng();
				iColorEll=GetColor(iCadEng,m_nIcnColEllissi);
	            m_cColEllissi.setBackgroundColor(iColorEll);
            }
            // aggiorno i controlli con i dati
            updateData(false);
        } 
        // The superclass runs in every case, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Captures the current widget state into the fields first, otherwise spinner or text edits
		// not yet read would be lost from the Bundle.
		updateData(true);
		savedInstanceState.putShort(INTENT_EGNDVARCOLLINEE,m_nIcnColLinee);
		savedInstanceState.putShort(INTENT_EGNDVARCOLELL,m_nIcnColEllissi);
		savedInstanceState.putShort(INTENT_EGNDVARLWLINEE,m_iLwLinee);
		savedInstanceState.putShort(INTENT_EGNDVARLWELL,m_iLwEllissi);
		savedInstanceState.putShort(INTENT_EGNDVARCHKLINEE,m_nOpzVisCtsRighe7);
		savedInstanceState.putShort(INTENT_EGNDVARCHKELL,m_nOpzVisCtsRighe3);
		savedInstanceState.putInt(INTENT_EGNDVARRAPP,m_nRapScala);
		// call superclass to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// called when user move off page
	@Override
	public void OnKillActive() {
		// Commits the page, so changes reach the native entry before another page or the caller
		// reads it.
		PageToData();
	}
	
	// listener for the check boxes
	CompoundButton.OnCheckedChangeListener onChkClick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the visibility flags current as soon as a checkbox toggles, without waiting
			// for updateData(true).
			final int iId=buttonView.getId();
		    final boolean bIsChkVarVis=iId==R.id.egnvar_chkVarVis;
		    final boolean bIsChkEllVis=iId==R.id.egnvar_chkEllVis;

		    if (bIsChkVarVis||bIsChkEllVis) {
		    	if (bIsChkVarVis) {
		    		m_nOpzVisCtsRighe7=m_cVisLinee.isChecked()?(short)1:0;
		    	} else {
		    		m_nOpzVisCtsRighe3=!m_cVisEllissi.isChecked()?(short)0:(short)1;
		    	}
		    }
		}
	};
	// listener for the color buttons
	OnSingleClickListener onBtnClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
		    final int iId=v.getId();
		    final boolean bIsBtnColorLine=iId==R.id.egnvar_btnVarCol;
		    final boolean bIsBtnColorEllipse=iId==R.id.egnvar_btnVarColEll;
		    if (bIsBtnColorLine||bIsBtnColorEllipse) {
		    	// Remembered here because onActivityResult receives no hint of which button opened
		    	// the dialog.
		    	m_bIsColorLine=bIsBtnColorLine;
		        // open the dialog to choose the color
	            short iColorIn=m_bIsColorLine?m_nIcnColLinee:m_nIcnColEllissi;
		    	// The current index for the clicked button is passed as the dialog's starting
		    	// color.
		    	Intent dlgChooseColor = new Intent(getActivity(), JDlgChooseColor.class);
		    	dlgChooseColor.putExtra("iColorIn", iColorIn);
		    	dlgChooseColor.putExtra("bColorEnable", false);
		    	startActivityForResult(dlgChooseColor,ACTIVITY_REQ_CHOOSECOLOR);
	         }
		}
	};

	// imposta l'aspetto della pagina
	void setAspectPage(int iTipo) {
		// Type 1 shows every group; types 2 and 3 show only the line visibility, color and width
		// widgets; any other type hides all of them. Hidden widgets are also disabled, and
		// INVISIBLE keeps their space in the layout.
		boolean bShowScala,bShowRiquadroEl,bShowRiquadroLi,bShowColoreLine;
		m_cGrpLine.setText(R.string.DisEgnDispl1);
		bShowScala=iTipo==1;
		bShowRiquadroEl=iTipo==1;
		bShowRiquadroLi=iTipo==1||iTipo==3||iTipo==2;
		bShowColoreLine=iTipo==1||iTipo==3||iTipo==2;
		if (bShowScala) {
			m_cGrpLine.setEnabled(true);m_cGrpLine.setVisibility(View.VISIBLE);
			m_cRapScala.setEnabled(true);m_cRapScala.setVisibility(View.VISIBLE);
			m_cLabel2.setEnabled(true);m_cLabel2.setVisibility(View.VISIBLE);
		} else {
			m_cGrpLine.setVisibility(View.INVISIBLE);m_cGrpLine.setEnabled(false);
			m_cRapScala.setVisibility(View.INVISIBLE);m_cRapScala.setEnabled(false);
			m_cLabel2.setVisibility(View.INVISIBLE);m_cLabel2.setEnabled(false);
		}
		if (bShowRiquadroEl) {
			m_cVisEllissi.setEnabled(true);m_cVisEllissi.setVisibility(View.VISIBLE);
			m_cColEllissi.setEnabled(true);m_cColEllissi.setVisibility(View.VISIBLE);
			m_cLabel1.setEnabled(true);m_cLabel1.setVisibility(View.VISIBLE);
			m_cLwEllissi.setEnabled(true);m_cLwEllissi.setVisibility(View.VISIBLE);
			m_cLblLwEllissi.setEnabled(true);m_cLblLwEllissi.setVisibility(View.VISIBLE);
			m_FrameClrEll.setEnabled(true);m_FrameClrEll.setVisibility(View.VISIBLE);
		} else {
			m_cVisEllissi.setVisibility(View.INVISIBLE);m_cVisEllissi.setEnabled(false);
			m_cColEllissi.setVisibility(View.INVISIBLE);m_cColEllissi.setEnabled(false);
			m_cLabel1.setVisibility(View.INVISIBLE);m_cLabel1.setEnabled(false);
			m_cLwEllissi.setVisibility(View.INVISIBLE);m_cLwEllissi.setEnabled(false);
			m_cLblLwEllissi.setVisibility(View.INVISIBLE);m_cLblLwEllissi.setEnabled(false);
			m_FrameClrEll.setVisibility(View.INVISIBLE);m_FrameClrEll.setEnabled(false);
		}
		if (bShowRiquadroLi) {
			// m_cGrpLine is also set by the scale block above; this later block decides its final
			// state. For example, type 2 first hides it there and then shows it here.
			m_cGrpLine.setEnabled(true);m_cGrpLine.setVisibility(View.VISIBLE);
			m_cVisLinee.setEnabled(true);m_cVisLinee.setVisibility(View.VISIBLE);
		} else {
			m_cGrpLine.setVisibility(View.INVISIBLE);m_cGrpLine.setEnabled(false);
			m_cVisLinee.setVisibility(View.INVISIBLE);m_cVisLinee.setEnabled(false);
		}
		if (bShowColoreLine) {
			m_cColLinee.setEnabled(true);m_cColLinee.setVisibility(View.VISIBLE);
			m_cLwLinee.setEnabled(true);m_cLwLinee.setVisibility(View.VISIBLE);
			m_FrameClrLine.setEnabled(true);m_FrameClrLine.setVisibility(View.VISIBLE);
		} else {
			m_cColLinee.setVisibility(View.INVISIBLE);m_cColLinee.setEnabled(false);
			m_cLwLinee.setVisibility(View.INVISIBLE);m_cLwLinee.setEnabled(false);
			m_FrameClrLine.setVisibility(View.INVISIBLE);m_FrameClrLine.setEnabled(false);
		}
		long iCadEng;
		int iColorLin, iColorEll;
        // Only enabled buttons are repainted, and enabled means the current type shows them, so
        // hidden color buttons skip the native color lookup.
        if (m_cColEllissi.isEnabled()) {
        	iCadEng=NativeLibGmw8flce.GetCadEng();
			iColorEll=GetColor(iCadEng,m_nIcnColEllissi);
        	m_cColEllissi.setBackgroundColor(iColorEll);
        }
        if (m_cColLinee.isEnabled()) {
        	iCadEng=NativeLibGmw8flce.GetCadEng();
			iColorLin=GetColor(iCadEng,m_nIcnColLinee);
        	m_cColLinee.setBackgroundColor(iColorLin);
        }
	}

	@Override
	public void DataToPage() {
		// updateData(true) runs before the native reads. Every field it sets is then overwritten
		// from the native entry below.
		updateData(true);
		// The handle of the currently selected entry is the source for every getter in this
		// method.
		long l_pOpz=m_Parent.selectedOpz();
		short iVisLinee=NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(l_pOpz);
		short iVisAltraEnt1=NativeLibGmw2dtgn.OpzListDisEgn_GetVisAltraEnt1(l_pOpz);
		short iColLinee=NativeLibGmw2dtgn.OpzListDisEgn_GetColLinee(l_pOpz);
		short iColAltraEnt1=NativeLibGmw2dtgn.OpzListDisEgn_GetColAltraEnt1(l_pOpz);
		short iLwLinee=NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(l_pOpz);
		short iLwEllissi=NativeLibGmw2dtgn.OpzListDisEgn_GetLwEllissi(l_pOpz);
		double dValDouble1=NativeLibGmw2dtgn.OpzListDisEgn_GetValDouble1(l_pOpz);
		
		m_nIcnColLinee=iColLinee;m_nIcnColEllissi=iColAltraEnt1;
		m_iLwLinee=iLwLinee; m_iLwEllissi=iLwEllissi;
		// The cast truncates toward zero, so a stored value of 12.9 shows as 12.
		m_nRapScala=(int)dValDouble1;
		m_nOpzVisCtsRighe7=iVisLinee;
		m_nOpzVisCtsRighe3=iVisAltraEnt1;
		int iTipoOpzList=NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(l_pOpz);
		setAspectPage(iTipoOpzList);
		// Runs after setAspectPage, so the widgets get the newly loaded values whether or not they
		// are visible.
		updateData(false);
	}

	@Override
	public void PageToData() {
		// Reads the widgets first so that spinner positions and the scale text typed by the user
		// reach the fields before they are written.
		updateData(true);
		long l_pOpz=m_Parent.selectedOpz();
		// A zero handle means no entry is selected, and nothing is written.
		if (l_pOpz!=0) {
			NativeLibGmw2dtgn.OpzListDisEgn_SetVisLinee(l_pOpz,m_nOpzVisCtsRighe7);
			NativeLibGmw2dtgn.OpzListDisEgn_SetVisAltraEnt1(l_pOpz,m_nOpzVisCtsRighe3);
			NativeLibGmw2dtgn.OpzListDisEgn_SetColLinee(l_pOpz,m_nIcnColLinee);
			NativeLibGmw2dtgn.OpzListDisEgn_SetColAltraEnt1(l_pOpz,m_nIcnColEllissi);
			NativeLibGmw2dtgn.OpzListDisEgn_SetLwLinee(l_pOpz,m_iLwLinee);
			NativeLibGmw2dtgn.OpzListDisEgn_SetLwEllissi(l_pOpz,m_iLwEllissi);
			// The int ratio widens to the double the setter stores, so any fraction the native
			// value had before is lost.
			NativeLibGmw2dtgn.OpzListDisEgn_SetValDouble1(l_pOpz,m_nRapScala);
		}
	}
}
