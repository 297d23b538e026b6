/*
 * Draws, in the CAD view of a results page, a line from each plan station to each of its points
 * coded 2 or 0, reading the data through the host activity's m_pCalcCelerim. onCreateView binds
 * the CAD surface, records the engine's lock, selection lock and zoom-window flags, forces new
 * ones, wires four zoom buttons and loads the lines; doOnClose restores the recorded flags.
 * m_vPoliOriLine keeps the handles of created lines, so deleteLine can remove exactly those before
 * loadData builds them again. The host activity must be a JDlgResElabMain because it is cast to
 * one.
 */
package lannebex.mercurio.toporientation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragResElab_PgCad extends JMercurioCADFragment implements IJClientCadSurface {
	
	protected JDlgResElabMain m_Main = null;
	protected JViewControlCADSurface m_ControlCADView;
	protected Button m_BtnMaxExt;
	protected Button m_BtnZoomWin;
	protected Button m_BtnPrecView;
	protected Button m_BtnScale;
	/**
	 * Handles of the lines created here; deleteLine removes only these, so other entities in the
	 * drawing are left alone.
	 */
	protected ArrayList<Long> m_vPoliOriLine = new ArrayList<Long>();
	
	/**
	 * Engine flags as they were at creation, written back in doOnClose.
	 */
	private boolean m_bLock,m_bSelectionLock,m_bShowZoomWindow;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View l_RetView = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pagecad,
						container, false);
		/*setting view of CADEngine*/
		this.CADView = (JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.reselab_pagecad_surfcadView);
		// The same view serves as the base class's CADView and as the control surface; both are
		// assigned before super.onCreateView is called.
		this.m_ControlCADView = (JViewControlCADSurface) this.CADView;
		this.m_ControlCADView.setViewControlVars(this, false, false);

		super.onCreateView(inflater, container, savedInstanceState);
		
		long l_pGcadEng = this.m_ControlCADView.m_pGcadEng;
		
		/*taking beginning states for reset on close*/
		this.m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
	    this.m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);	    
	    this.m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
	    
		/*forcing lock and selection lock on, zoom window off*/
	    NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng,true,true,false);

		this.m_BtnMaxExt = (Button) l_RetView.findViewById(R.id.reselab_pagecad_btnMaxExt);
		this.m_BtnZoomWin = (Button) l_RetView.findViewById(R.id.reselab_pagecad_btnZoomWin);
		this.m_BtnPrecView = (Button) l_RetView.findViewById(R.id.reselab_pagecad_btnPrecView);
		this.m_BtnScale = (Button) l_RetView.findViewById(R.id.reselab_pagecad_btnScale);
		
		this.m_BtnMaxExt.setOnClickListener(this.BtnCadResElabClickListener);
		this.m_BtnZoomWin.setOnClickListener(this.BtnCadResElabClickListener);
		this.m_BtnPrecView.setOnClickListener(this.BtnCadResElabClickListener);
		this.m_BtnScale.setOnClickListener(this.BtnCadResElabClickListener);
		
		// Must come before loadData, which reads m_pCalcCelerim through m_Main; a host of any
		// other type throws ClassCastException here.
		this.m_Main = (JDlgResElabMain) this.getActivity();
		
		loadData();
		
		return l_RetView;
	}
	
	@Override
	protected void doOnClose() {
		
		// Restores the flags recorded in onCreateView before the base class closes.
		long l_pGcadEng = this.m_ControlCADView.m_pGcadEng;
		
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng,this.m_bLock,
				this.m_bSelectionLock, this.m_bShowZoomWindow);
		
	    super.doOnClose();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	    super.onSaveInstanceState(savedInstanceState);
	    
	}
	
/*only because necessary, interface, but function is empty in this context*/
	@Override
	public void onOriCreateOK() {}
	
	@Override
	public void onGisAcquis() {}
	
	@Override
	public void onGisCancel() {}
	
	@Override
	public void onPointCreate() {}
	
	/**
	 * Removes the previous lines, creates new ones across all stations and points, then adds them
	 * all to the drawing in a second pass.
	 */
	protected void loadData() {
		
		this.deleteLine();
		
		long l_pGcadEng = this.m_ControlCADView.m_pGcadEng;
		
		int l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(this.m_Main.m_pCalcCelerim);
		
		for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++){
			
			long l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(this.m_Main.m_pCalcCelerim,l_iSta);
			long l_pStaz = NativeLibGmw4uclc.DatiStaElabor_GetSta(l_pDatiStaElabor);
			
			double l_dStaCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pStaz);
			double l_dStaCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pStaz);
			
			int l_iNoPun = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(this.m_Main.m_pCalcCelerim,l_iSta);
			
			for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++){
			
				long l_pDatiPunElabor = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(this.m_Main.m_pCalcCelerim,l_iSta,l_iPun);
				long l_pPun = NativeLibGmw4uclc.DatiPunElabor_GetPun(l_pDatiPunElabor);
				
				// A point coded 2 is passed 1 in the line-creation call below; a point only coded
				// 0 is passed 3.
				boolean l_bIsCodedPO = NativeLibGmw2dtgn.Egn_IsCoded(l_pPun, 2);
				boolean l_bIsCodedOR = NativeLibGmw2dtgn.Egn_IsCoded(l_pPun, 0);
				
				if (l_bIsCodedPO || l_bIsCodedOR){
					
					double l_dPunCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPun);
					double l_dPunCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPun);
					
					/*missing coordinates: project a point 1000 units away along the orientation angle*/
					if (NativeLibMercurio.valMiss(l_dPunCoordX) || NativeLibMercurio.valMiss(l_dPunCoordY)){
						
						// Adds the point's orientation angle to the station's value; if either is
						// missing the coordinates stay missing and the check below skips the
						// point.
						double l_dAngO = NativeLibGmw3dtlc.Pun_GetDato2(l_pPun);
						double l_dAnCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(l_pStaz);
						
						if (NativeLibMercurio.valNotMiss(l_dAngO) && NativeLibMercurio.valNotMiss(l_dAnCoAz)){
							double AnOrCoS = l_dAngO + l_dAnCoAz;
							l_dPunCoordX = l_dStaCoordX + NativeLibGdk0lang.CalcCoordEst(1000.0, AnOrCoS);
							l_dPunCoordY = l_dStaCoordY + NativeLibGdk0lang.CalcCoordNord(1000.0, AnOrCoS);
						}
					}
					
					if (NativeLibMercurio.valNotMiss(l_dPunCoordX) && NativeLibMercurio.valNotMiss(l_dPunCoordY)){
						
						long l_pLayer = NativeLibGcd6cden.GcadEng_GetLayer0(l_pGcadEng);
						long l_pLtype = NativeLibGcd6cden.GcadEng_GetLtypeContinuous(l_pGcadEng);
						
						// Each line runs from the station to the point, with Z set to 0 at both
						// ends.
						long l_pLine = NativeLibGcd6cden.GcadEng_CreateLineAllData(l_pGcadEng,l_pLayer,l_pLtype,
								(l_bIsCodedPO)?(short)1:(short)3,l_dStaCoordX,l_dStaCoordY,
								0.0,l_dPunCoordX,l_dPunCoordY,0.0);
						
						NativeLibGcd6cden.GcadEng_SetLineWidthOfEnt(l_pGcadEng,l_pLine,1);
						this.m_vPoliOriLine.add(l_pLine);
					}
				}
			}
		}
		
		// Every line goes into the target drawing returned for type 0.
		long l_pTargetDrawing = NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(l_pGcadEng, 0);
		
		for (int iLine = 0; iLine < m_vPoliOriLine.size(); iLine++) {
			
			long l_Line = m_vPoliOriLine.get(iLine);
		   	NativeLibGcd6cden.GcadEng_AddAndDrawEntToList(l_pGcadEng,l_Line,l_pTargetDrawing);
	            		   	
		}
	}
	
	/**
	 * Deletes each recorded line from the engine and empties the list; with an empty list nothing
	 * is removed.
	 */
	protected void deleteLine(){
		
		long l_pGcadEng = this.m_ControlCADView.m_pGcadEng;
		
		for (int iLine = 0; iLine < m_vPoliOriLine.size(); iLine++){
			
			long l_Line = m_vPoliOriLine.get(iLine);
		   	NativeLibGcd6cden.GcadEng_RemoveAndDelFromList(l_pGcadEng,l_Line);
	            		   	
		}
		
		this.m_vPoliOriLine.clear();
	}
	
	/**
	 * One listener serves all four buttons by view id; the null check ignores clicks made before
	 * the control view is bound.
	 */
	OnSingleClickListener BtnCadResElabClickListener = new OnSingleClickListener() {
		
		@Override
   	 public void onSingleClick(View v) {
			if (m_ControlCADView != null)
			{
				int l_iBtnId = v.getId();
				if (l_iBtnId == R.id.reselab_pagecad_btnMaxExt)
					m_ControlCADView.zoomExtendedOperation(0,0,0,0);
				else if (l_iBtnId == R.id.reselab_pagecad_btnZoomWin)
					m_ControlCADView.zoomWindowOperation();
				else if (l_iBtnId == R.id.reselab_pagecad_btnPrecView)
					m_ControlCADView.viewPreviousOperation();
				else if (l_iBtnId == R.id.reselab_pagecad_btnScale)
					m_ControlCADView.scaleOperation();
			}
   	}
	};
		
}
