/*
 * Edits the geometry of a line between a start and an end point supplied by the host
 * JDlgSelLineMain activity: planar distance, 3D distance, Z difference (Disl), the ratio
 * Disl/planar distance in percent (Pend), and Azimut. setActive reads both points' coordinates
 * through the native wrappers into member fields and, when both points are present, initData fills
 * the five fields from them. Text watchers on the distance, Disl and Pend fields recompute the
 * other dependent values and the cached end Z, using m_bChangedByMe so their own writes do not
 * retrigger them. killActive, also run by canAdvance, passes Azimut, planar distance and the
 * cached coordinates to CalcPtFinLine to update the end point.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.math.BigDecimal;

public class JFragSelLine_PgProp extends JMercurioFragment{
	//---------------------------------------------------------------------------
	// Constants
	
	static final String SAVED_BUNDLE_DISTORI="sDistOri",SAVED_BUNDLE_DISTINC="sDistInc",SAVED_BUNDLE_DISL="sDisl",
	SAVED_BUNDLE_PEND="sPend",SAVED_BUNDLE_AZIMUT="sAzimut";
		
	/**
	 * Host activity, cast in onCreateView; it supplies the two point handles and receives
	 * confirmLine from the next button.
	 */
	JDlgSelLineMain m_Main;

	//---------------------------------------------------------------------------
	// widget members
	EditText m_EdtDistOri,m_EdtDistInc,m_EdtDisl,m_EdtPend,m_EdtAzimut;
	ImageButton m_BtnRotRight,m_BtnRotLeft;
	Button m_BtnNext;
	
	//---------------------------------------------------------------------------
	// Android Handler
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		
		//----------------------------------------------------------------------
		// retrieve the view
		View	l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selline_pageprop, container, false);
		// The host must be a JDlgSelLineMain, otherwise this cast throws ClassCastException.
		m_Main = (JDlgSelLineMain)getActivity();
		
		//----------------------------------------------------------------------
		// Assign widget and fundamental data
		m_EdtDistOri = (EditText)l_RetView.findViewById(R.id.selline_pageprop_edtDistOriz);
		m_EdtDistInc = (EditText)l_RetView.findViewById(R.id.selline_pageprop_edtDistInc);
		m_EdtDisl = (EditText)l_RetView.findViewById(R.id.selline_pageprop_edtDisl);
		m_EdtPend = (EditText)l_RetView.findViewById(R.id.selline_pageprop_edtPend);
		m_EdtAzimut = (EditText)l_RetView.findViewById(R.id.selline_pageprop_edtAzimut);
		m_BtnRotRight = (ImageButton)l_RetView.findViewById(R.id.selline_pageprop_btnRightRot);
		m_BtnRotLeft = (ImageButton)l_RetView.findViewById(R.id.selline_pageprop_btnLeftRot);
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selline_pageprop_btnNext);
		
		//----------------------------------------------------------------------
		// assign button and combo-box to handler
		m_EdtDistOri.addTextChangedListener(OnSelLinePropEdtDistOriEditorListener);
		m_EdtDistInc.addTextChangedListener(OnSelLinePropEdtDistIncEditorListener);
		m_EdtDisl.addTextChangedListener(OnSelLinePropEdtDislEditorListener);
		m_EdtPend.addTextChangedListener(OnSelLinePropEdtPendEditorListener);
		m_EdtAzimut.addTextChangedListener(OnSelLinePropEdtAzimutEditorListener);
		m_BtnRotRight.setOnClickListener(OnSelLinePropBtnRotRightClickListener);
		m_BtnRotLeft.setOnClickListener(OnSelLinePropBtnRotLeftClickListener);
		// The next button does not check the fields itself; it only calls confirmLine on the host.
		m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener);
		
		//----------------------------------------------------------------------
		// restore the save data if any
		if(savedInstanceState==null){
			//------------------------------------------------------------------
			// call set active
			setActive();
		}
		else{
			//------------------------------------------------------------------
			// restore the data
			m_EdtDistOri.setText(savedInstanceState.getString(SAVED_BUNDLE_DISTORI));
			// On recreation only the field texts come back from the bundle; this path does not
			// read the point coordinates, so the coordinate members keep their 1.7E200 initial
			// values. Because m_bChangedByMe is false here, each setText still fires that field's
			// watcher.
			m_EdtDistInc.setText(savedInstanceState.getString(SAVED_BUNDLE_DISTINC));
			m_EdtDisl.setText(savedInstanceState.getString(SAVED_BUNDLE_DISL));
			m_EdtPend.setText(savedInstanceState.getString(SAVED_BUNDLE_PEND));
			m_EdtAzimut.setText(savedInstanceState.getString(SAVED_BUNDLE_AZIMUT));
		}
		
		//----------------------------------------------------------------------
		// return to the caller
		return l_RetView ;
	}

	@Override
	public void setActive() {
        // Both values are native point handles owned by the host; they are passed back into the
        // native coordinate getters without being checked here.
        long l_pEgnIni = m_Main.getStartPoint(),
                l_pEgnFin = m_Main.getEndPoint();
        //----------------------------------------------------------------------
        // retrive the basic data
        m_dCoordXIni = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnIni);
        m_dCoordYIni = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnIni);
        m_dCoordZIni = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnIni);
        m_dCoordXFin = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnFin);
        m_dCoordYFin = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnFin);
        m_dCoordZFin = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnFin);
        //----------------------------------------------------------------------
        // enable fields
        boolean l_bEnable = (m_dCoordXIni!= 1.7E200);
        // Editing and rotation are allowed only when the start X is known. The next button is
        // never disabled here.
        m_EdtAzimut.setEnabled(l_bEnable);
        m_EdtDisl.setEnabled(l_bEnable);
        m_EdtDistOri.setEnabled(l_bEnable);
        m_EdtDistInc.setEnabled(l_bEnable);
        m_EdtPend.setEnabled(l_bEnable);
        m_BtnRotLeft.setEnabled(l_bEnable);
        m_BtnRotRight.setEnabled(l_bEnable);
        //----------------------------------------------------------------------
        // initialize data and fields
        if(l_bEnable&&(m_dCoordXFin!=1.7E200)){
            // Values are derived only when both points have an X; otherwise the fields keep
            // whatever text they had.
            initData();
        }
	}

	@Override
	public boolean killActive() {
		//----------------------------------------------------------------------
		// check to advance
		boolean l_RetVal = false;
		// Without a complete end point there is nothing for CalcPtFinLine to update, so advancing
		// is refused.
		if((m_dCoordXFin==1.7E200)||(m_dCoordYFin==1.7E200)||(m_dCoordZFin==1.7E200))
			return false;
		
		// An empty Azimut field skips the native update and accepts the page as it is.
		if(m_EdtAzimut.getText().length()>0){
			//----------------------------------------------------------------------
			// retrieve data
			double	l_dAzimut = NativeLibMercurio.parseDoubleOrDefault(m_EdtAzimut.getText().toString()),
					l_dDistOri = NativeLibMercurio.parseDoubleOrDefault(m_EdtDistOri.getText().toString());
			// The end Z passed below is m_dCoordZFin, which the watchers may have moved away from
			// the value read in setActive.
			long l_pEgnFin = m_Main.getEndPoint();
			//----------------------------------------------------------------------
			// update the final point basic data
            l_RetVal = NativeLibGmw4uclc.CalcPtFinLine(
            		NativeLibGmw8flce.GetCadEng(), l_pEgnFin, l_dAzimut, l_dDistOri, m_dCoordXIni, m_dCoordYIni, m_dCoordZIni, 
            		m_dCoordXFin, m_dCoordYFin, m_dCoordZFin);
		}
		else{
			l_RetVal = true;
		}
		return l_RetVal;
	}
	
	//---------------------------------------------------------------------------
	// anothet methods
	
	public void	initData(){
		//----------------------------------------------------------------------
		// calculate primary element
		double l_dDx = m_dCoordXFin-m_dCoordXIni,
				l_dDy = m_dCoordYFin-m_dCoordYIni,
				l_dDistOri = Math.sqrt(l_dDx*l_dDx+l_dDy*l_dDy),
				l_dAzimut = NativeLibGdk0lang.AngoloDaAsseRifer(l_dDx, l_dDy);
		
		//----------------------------------------------------------------------
		// calculate secondaries elements
		double l_dDisl,l_dDistInc;
		// Disl and the 3D distance are computed only when isWithinLimit accepts both Z values.
		if(NativeLibMercurio.isWithinLimit(m_dCoordZIni)&&
				NativeLibMercurio.isWithinLimit(m_dCoordZFin)){
			// Example: start (0,0,10), end (3,4,12) gives Dx 3, Dy 4, planar distance 5, Disl 2,
			// 3D distance sqrt(29) ≈ 5.385.
			l_dDisl = m_dCoordZFin-m_dCoordZIni;
			l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
		}
		else{
			// If either Z is rejected, both secondary values take the missing-value marker and are
			// still written to their fields below.
			l_dDistInc = l_dDisl = 1.7E200;
		}
		
		//----------------------------------------------------------------------
		// set the values to fields
		m_EdtAzimut.setText(NativeLibMercurio.formatDouble(l_dAzimut, 0, 4));
		// Azimut is formatted with 4 decimals, the distances and Disl with 3.
		m_EdtDisl.setText(NativeLibMercurio.formatDouble(l_dDisl, 0, 3));
		m_EdtDistOri.setText(NativeLibMercurio.formatDouble(l_dDistOri, 0, 3));
		m_EdtDistInc.setText(NativeLibMercurio.formatDouble(l_dDistInc, 0, 3));
		// Pend is missing when Disl is, 0 when the planar distance is 0, else Disl/planar*100; for
		// the example above 2/5*100 = 40.
		double l_dPend = !NativeLibMercurio.isWithinLimit(l_dDisl)?1.7E200:
				(l_dDistOri!=0)?(l_dDisl/l_dDistOri)*100:0;
		m_EdtPend.setText(NativeLibMercurio.formatDouble(l_dPend, 0, 3));
	}
	
	//---------------------------------------------------------------------------
	// members (1.7E200 marks a missing value)
	double	m_dCoordZIni=1.7E200,
			m_dCoordYIni=1.7E200,
			m_dCoordXIni=1.7E200,
			m_dCoordZFin=1.7E200,
			m_dCoordYFin=1.7E200,
			m_dCoordXFin=1.7E200;
	/**
	 * Raised by setTextOfEdit around its own setText calls so that every watcher returns at once
	 * instead of recomputing in a loop.
	 */
	boolean m_bChangedByMe=false;
	
	//---------------------------------------------------------------------------
	// listener assigned to widget
	TextWatcher OnSelLinePropEdtDistOriEditorListener = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		// Planar distance changed: derives the remaining values from the 3D distance first, then
		// from Disl, then from Pend, taking the first one usable. The distances are read as
		// absolute values; Disl and Pend keep their sign.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			//---------------------------------------------------------------------------
			// check for running
			if(m_bChangedByMe)
				return;
			// An empty planar distance field ends the handler, so clearing the field changes
			// nothing else.
			if(m_EdtDistOri.getText().length()==0)
				return;
			
			//---------------------------------------------------------------------------
			// get field value
			double	l_dDistOri = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistOri.getText().toString())),
					l_dDistInc = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistInc.getText().toString())),
					l_dDisl = NativeLibMercurio.parseDoubleOrDefault(m_EdtDisl.getText().toString()),
					l_dPend = NativeLibMercurio.parseDoubleOrDefault(m_EdtPend.getText().toString());
			//---------------------------------------------------------------------------
			// calculate secondary
			if( (NativeLibMercurio.isWithinLimit(l_dDistInc))&&(l_dDistInc>l_dDistOri) ){
				// Example: planar 3, 3D 5 gives Disl sqrt(25-9) = 4 and Pend 400/3 ≈ 133.333.
				l_dDisl = Math.sqrt(l_dDistInc*l_dDistInc-l_dDistOri*l_dDistOri);
				l_dPend = (l_dDisl*100)/l_dDistOri;
				setTextOfEdit(m_EdtDisl, l_dDisl);
				setTextOfEdit(m_EdtPend, l_dPend);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dDisl))&&(l_dDistOri!=0) ){
				// The 3D distance does not exceed the planar one here, so Disl is kept and the 3D
				// distance is rebuilt from it.
				l_dPend  = (l_dDisl*100)/l_dDistOri;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtPend, l_dPend);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dPend)) ){
				// Example: planar 4, Pend 75 gives Disl 3 and 3D distance 5.
				l_dDisl = (l_dPend/100)*l_dDistOri;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtDisl, l_dDisl);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
				return;
			// Only the end Z is cached; the end X and Y members keep the values read in setActive.
			m_dCoordZFin = m_dCoordZIni + l_dDisl;
		}
	};
	/**
	 * 3D distance changed: derives the remaining values from the planar distance, then Disl, then
	 * Pend, taking the first one usable, and updates the cached end Z from the resulting Disl.
	 */
	TextWatcher OnSelLinePropEdtDistIncEditorListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//---------------------------------------------------------------------------
			// check for running
			if(m_bChangedByMe)
				return;
			// This handler returns when the planar distance field is empty, not its own field.
			if(m_EdtDistOri.getText().length()==0)
				return;
			
			//---------------------------------------------------------------------------
			// get field value
			double	l_dDistOri = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistOri.getText().toString())),
					l_dDistInc = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistInc.getText().toString())),
					l_dDisl = NativeLibMercurio.parseDoubleOrDefault(m_EdtDisl.getText().toString()),
					l_dPend = NativeLibMercurio.parseDoubleOrDefault(m_EdtPend.getText().toString());
			//---------------------------------------------------------------------------
			// calculate secondary
			if( (NativeLibMercurio.isWithinLimit(l_dDistOri))&&(l_dDistInc>l_dDistOri) ){
				// Requires the 3D distance to exceed the planar one, so the square root has a
				// positive argument.
				l_dDisl = Math.sqrt(l_dDistInc*l_dDistInc-l_dDistOri*l_dDistOri);
				l_dPend = (l_dDisl*100)/l_dDistOri;
				setTextOfEdit(m_EdtDisl, l_dDisl);
				setTextOfEdit(m_EdtPend, l_dPend);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dDisl))&&(l_dDistInc>l_dDisl) ){
				// Example: 3D 5, Disl 3 gives planar distance 4 and Pend 75.
				l_dDistOri = Math.sqrt(l_dDistInc*l_dDistInc-l_dDisl*l_dDisl);
				l_dPend = (l_dDisl*100)/l_dDistOri;
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtPend, l_dPend);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dPend)) ){
				// Solves 3D² = planar²·(1+(Pend/100)²); example 3D 5, Pend 75: 25/1.5625 = 16,
				// planar 4, Disl 3.
				l_dDistOri = Math.sqrt(l_dDistInc*l_dDistInc/(1+l_dPend*l_dPend/10000));
				l_dDisl = (l_dPend*l_dDistOri)/100;
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtDisl, l_dDisl);
			}
			else
				return;
			// Disl here is either the value just derived or the one read from its field.
			m_dCoordZFin = m_dCoordZIni + l_dDisl;
		}
	};
	/**
	 * Disl changed: derives the 3D distance and Pend from the planar distance, else the planar
	 * distance and Pend from the 3D distance, else both distances from a non-zero Pend, then
	 * shifts the cached end Z.
	 */
	TextWatcher OnSelLinePropEdtDislEditorListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			//---------------------------------------------------------------------------
			// check for running
			if(m_bChangedByMe)
				return;
			// This handler returns when the planar distance field is empty, not its own field.
			if(m_EdtDistOri.getText().length()==0)
				return;
			
			//---------------------------------------------------------------------------
			// get field value
			double	l_dDistOri = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistOri.getText().toString())),
					l_dDistInc = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistInc.getText().toString())),
					l_dDisl = NativeLibMercurio.parseDoubleOrDefault(m_EdtDisl.getText().toString()),
					l_dPend = NativeLibMercurio.parseDoubleOrDefault(m_EdtPend.getText().toString());
			//---------------------------------------------------------------------------
			// calculate secondary
			if( (NativeLibMercurio.isWithinLimit(l_dDistOri))&&(l_dDistOri!=0) ){
				// Example: planar 4, Disl 3 gives Pend 75 and 3D distance 5.
				l_dPend = (l_dDisl*100)/l_dDistOri;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtPend, l_dPend);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dDistInc))&&(l_dDistInc>l_dDisl) ){
				// The 3D distance must exceed Disl so the square root stays above 0 before Pend
				// divides by the result.
				l_dDistOri = Math.sqrt(l_dDistInc*l_dDistInc-l_dDisl*l_dDisl);
				l_dPend = (l_dDisl*100)/l_dDistOri;
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtPend, l_dPend);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dPend))&&(l_dPend!=0) ){
				// Example: Disl 3, Pend 75 gives planar distance 4 and 3D distance 5; a Pend of 0
				// is excluded to avoid dividing by it.
				l_dDistOri = (l_dDisl*100)/l_dPend;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
				return;
			// The end Z follows the start Z plus the Disl typed in.
			m_dCoordZFin = m_dCoordZIni + l_dDisl;
		}
	};
	/**
	 * Pend changed: derives Disl and the 3D distance from the planar distance, else the planar
	 * distance and Disl from the 3D distance, else both distances from Disl, then shifts the
	 * cached end Z.
	 */
	TextWatcher OnSelLinePropEdtPendEditorListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			//---------------------------------------------------------------------------
			// check for running
			if(m_bChangedByMe)
				return;
			// Unlike the other watchers, this one checks its own field for emptiness.
			if(m_EdtPend.getText().length()==0)
				return;
			
			//---------------------------------------------------------------------------
			// get field value
			double	l_dDistOri = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistOri.getText().toString())),
					l_dDistInc = Math.abs(NativeLibMercurio.parseDoubleOrDefault(m_EdtDistInc.getText().toString())),
					l_dDisl = NativeLibMercurio.parseDoubleOrDefault(m_EdtDisl.getText().toString()),
					l_dPend = NativeLibMercurio.parseDoubleOrDefault(m_EdtPend.getText().toString());
			//---------------------------------------------------------------------------
			// calculate secondary
			if((NativeLibMercurio.isWithinLimit(l_dDistOri))){
				// Example: planar 4, Pend 75 gives Disl 3 and 3D distance 5.
				l_dDisl = (l_dPend*l_dDistOri)/100;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtDisl, l_dDisl);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
			if((NativeLibMercurio.isWithinLimit(l_dDistInc))){
				// Same inversion as in the 3D distance watcher: 3D 5, Pend 75 gives planar 4 and
				// Disl 3.
				l_dDistOri = Math.sqrt(l_dDistInc*l_dDistInc/(1+l_dPend*l_dPend/10000));
				l_dDisl = (l_dPend*l_dDistOri)/100;
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtDisl, l_dDisl);
			}
			else
			if( (NativeLibMercurio.isWithinLimit(l_dDisl))&&(l_dPend!=0) ){
				// A Pend of 0 is excluded because it is the divisor.
				l_dDistOri = (l_dDisl*100)/l_dPend;
				l_dDistInc = Math.sqrt(l_dDistOri*l_dDistOri+l_dDisl*l_dDisl);
				setTextOfEdit(m_EdtDistOri, l_dDistOri);
				setTextOfEdit(m_EdtDistInc, l_dDistInc);
			}
			else
				return;
			// The cached end Z is what killActive later hands to CalcPtFinLine.
			m_dCoordZFin = m_dCoordZIni + l_dDisl;
		}
	};
	/**
	 * Azimut edits trigger no recomputation; the field is only read by killActive and
	 * updateAzimut.
	 */
	TextWatcher OnSelLinePropEdtAzimutEditorListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
	
	/**
	 * Writes a value formatted to 3 decimals, but only when it differs from the parsed current
	 * text, so an unchanged field is not rewritten.
	 */
	void setTextOfEdit(EditText a_Edit,double a_dValueToSet){
		double dOldValue = NativeLibMercurio.parseDoubleOrDefault(a_Edit.getText().toString());
		if(dOldValue!=a_dValueToSet){
			// The flag must be up before setText, because setText fires the target field's watcher
			// synchronously.
			m_bChangedByMe = true;
			a_Edit.setText(NativeLibMercurio.formatDouble(a_dValueToSet, 0, 3));
			m_bChangedByMe = false;
		}
	}
	
	/**
	 * Turns Azimut by +100, a quarter of the 400-unit turn that updateAzimut wraps within.
	 */
	OnSingleClickListener OnSelLinePropBtnRotRightClickListener = new OnSingleClickListener(){
		@Override
		public void onSingleClick(View v) {
			updateAzimut(100.);
		}
	};
	/**
	 * Turns Azimut by -100; updateAzimut brings negative results back into range.
	 */
	OnSingleClickListener OnSelLinePropBtnRotLeftClickListener = new OnSingleClickListener(){
		@Override
		public void onSingleClick(View v) {
			updateAzimut(-100.);
		}
	};
	/**
	 * Adds a_dAdd to the parsed Azimut and wraps the sum into [0, 400), comparing with a 1e-12
	 * tolerance.
	 */
	public void updateAzimut(double a_dAdd){
		//----------------------------------------------------------------------
		// read data and evaluate
		double	l_dNewAzimut = NativeLibMercurio.parseDoubleOrDefault(m_EdtAzimut.getText().toString())+a_dAdd;
		// 400 or more: wrap into range
		if(JInterfaceActivityMethod.greaterEqual(l_dNewAzimut,400.,1e-12)){
			//----------------------------------------------------------------------
			// reduce modulo 400
			BigDecimal l_divide = BigDecimal.valueOf(l_dNewAzimut%400),
			l_remainder = l_divide.remainder(BigDecimal.valueOf(400));
			// Example: 350 + 100 = 450, and 450 % 400 leaves 50; the second remainder leaves a
			// value already below 400 unchanged.
			l_dNewAzimut = l_remainder.doubleValue();
		}
		else 
		// less then 0 case to set  
			while(JInterfaceActivityMethod.less(l_dNewAzimut,0,1e-12)){
			//----------------------------------------------------------------------
			// increase
				l_dNewAzimut += 400;
			}
		
		//----------------------------------------------------------------------
		// set data
		m_EdtAzimut.setText(NativeLibMercurio.formatDouble(l_dNewAzimut, 0, 4));
	}
	
	/**
   	 * User clicked NEXT button in Editing mode
   	 */
   	OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener(){
		@Override
		public void onSingleClick(View v) {
			// Confirmation is delegated to the host; whether canAdvance runs first depends on the
			// host.
			m_Main.confirmLine();
		}
	};
	/**
	 * Runs killActive, so a successful check also updates the end point through CalcPtFinLine; on
	 * failure an error toast is shown.
	 */
	@Override
	public boolean canAdvance(){
		//----------------------------------------------------------------------
		// check data
		if(!killActive()){
	           //----------------------------------------------------------------------
	           // bad data show the message
	           GToast.makeTextErr(m_Main, R.string.ToastMsgLineErrData, Toast.LENGTH_LONG).show();
	           return false;
	    }
		
		//----------------------------------------------------------------------
		// all done return allow to continue
		return true;
	}
	
	/**
	 * Returns true in every case.
	 */
	public boolean getLineToPick(){
       return true;
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the five field texts as strings under the keys that onCreateView reads back when
		// it restores them; the coordinate members are not saved.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVED_BUNDLE_DISTORI, m_EdtDistOri.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DISTINC, m_EdtDistInc.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DISL, m_EdtDisl.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_PEND, m_EdtPend.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_AZIMUT, m_EdtAzimut.getText().toString());
	}
}
