/*
 * Runs one page of the arc-selection dialog: a CAD surface where the user zooms, toggles the
 * scale, switches between selecting and drawing an arc, and picks a snap mode. onCreateView binds
 * the surface to the host activity's arc points, type and extrusion. It also stores the engine's
 * three lock flags and applies the page's own (true, false, true) setting. doOnClose and
 * onMeasOperation put the stored flags back, and onMeasOperationReturn reapplies the page's
 * setting. setActive and killActive copy the host's arc into the host's pick calculator and
 * recompute it. After each action, updateButton brings the icons and snap-button visibility in
 * line with the surface's mode.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JFragSelArc_PgCad extends JMercurioCADFragment implements	IJClientCadSurface 
{
	/**
	 * Same object as the inherited CADView, cast to the control type in onCreateView; the click
	 * listener checks it for null because clicks are ignored until the view exists.
	 */
	JViewControlCADSurface m_ControlCADView;
	ScrollView m_ScrollView;
	Button m_BtnMaxExt;
	Button m_BtnZoomWin;
	Button m_BtnPrecView;
	Button m_BtnScale;
	Button m_BtnSelDraw;
	Button m_BtnSnapFree;
	Button m_BtnSnapPnt;
	Button m_BtnSnapMiddle;
	Button m_BtnSnapBeginEnd;
	Button m_BtnSnapIntersect;
	Button m_BtnSnapCenter;
	Button m_BtnSnapAround;
	Button m_BtnSnapInLine;
	Button m_BtnNext;
	/**
	 * Host activity, cast in onCreateView; it supplies the native pointers for the arc points,
	 * extrusion and pick calculator that the surface and the recompute steps share.
	 */
	JDlgSelArcMain m_Main; 
	
	/**
	 * These three hold the engine's lock state as read in onCreateView before the page overrides
	 * it; doOnClose and onMeasOperation write them back.
	 */
	private boolean m_bLock;
	private boolean m_bSelectionLock;
	private boolean m_bShowZoomWindow;
	
	/**
	 * Bundle key whose value is true when the surface was in selection mode at save time.
	 */
	static final String SAVED_BUNDLE_CADMODE="bIsInSelectionMode";
	
	/**
	 * Discards any arc under construction, records in the inherited m_bScaleToShow whether
	 * hideScale reported a visible scale, then restores the stored lock flags so the measurement
	 * runs under the engine's earlier settings.
	 */
	public void onMeasOperation()
	{
		m_ControlCADView.destroyCurObjBldArc();
		
		this.m_bScaleToShow = m_ControlCADView.hideScale();
		
	    long pGcadEng = NativeLibGmw8flce.GetCadEng();
		
		NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, this.m_bLock, this.m_bSelectionLock, this.m_bShowZoomWindow);
	}
	
	/**
	 * Undoes onMeasOperation: reapplies the same lock setting used in onCreateView and shows the
	 * scale again only if it was visible before the measurement.
	 */
	public void onMeasOperationReturn()
	{
		long pGcadEng = NativeLibGmw8flce.GetCadEng();
		
		NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, true, false, true);

		if (this.m_bScaleToShow)
		{
			m_ControlCADView.showScale();
		}
	}
	
	/**
	 * Shared handler for the view and snap buttons, dispatched by view id; every branch falls
	 * through to updateButton so icons and visibility reflect the new state.
	 */
	OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener() 
	{
		public void onSingleClick(View v) 
		{
			if (m_ControlCADView!=null)
			{
				int l_iBtnId = v.getId();
				long l_pGcadEng = m_ControlCADView.m_pGcadEng;

				if (l_iBtnId == R.id.selarc_pagecad_btnMaxExt) 
				{
					m_ControlCADView.zoomExtendedOperation(0,0,0,0);
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnZoomWin) 
				{
					m_ControlCADView.zoomWindowOperation();
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnPrecView) 
				{
					m_ControlCADView.viewPreviousOperation();
				}
				else if (l_iBtnId == R.id.selarc_pagecad_btnScale) 
				{
					m_ControlCADView.scaleOperation();
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnSelDraw) 
				{
					// Toggles between drawing and selection mode by negating the current draw
					// state.
					m_ControlCADView.switchModeArc(!m_ControlCADView.isInDrawArc());
				}
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapFree) 
				{
					// Each snap button passes true and its own constant to the engine's permanent
					// snapper, using the surface's engine pointer rather than GetCadEng.
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 65536);
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapPnt) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 512);
				}
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapMiddle) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 2);
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapBeginEnd) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1);
				}
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapIntersect) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 4);
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapCenter) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 16);
				} 
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapAround) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 32);
				}
				else if (l_iBtnId == R.id.selarc_pagecad_btnSnapInLine) 
				{
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1024);
				}
				updateButton();
			}
		}
	};
	
	/**
	 * The Next button only asks the host for the arc to pick; the return value is not used here.
	 */
	OnSingleClickListener OnSelArcCadBtnNextClickListener = new OnSingleClickListener() 
	{
		public void onSingleClick(View v) 
		{ 
			m_Main.getArcToPick();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selarc_pagecad, container, false);

		this.CADView = (JMercurioCADSurfaceEntity)l_RetView.findViewById(R.id.selarc_pagecad_surfcadView);

		// The surface is configured and bound to the host's arc before the superclass call and
		// before the engine flags are read.
		m_ControlCADView = (JViewControlCADSurface)this.CADView;
		m_Main = (JDlgSelArcMain)getActivity();
		m_ControlCADView.setViewControlVars(this, false, false);
		
		m_ControlCADView.putCadInPickObj(m_Main.getArPnt(),m_Main.getArcType(),m_Main.getArcExtrusion());		
				
		super.onCreateView(inflater, container, savedInstanceState);
		long l_pGcadEng = m_ControlCADView.m_pGcadEng;
		// Read after super.onCreateView and before the override below, so the stored values are
		// the engine's prior state; for example, prior flags false, true, false are kept here and
		// restored on close while the page runs with true, false, true.
		this.m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		this.m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		this.m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);
		// The page starts with snapping switched off.
		m_ControlCADView.switchSnap(false);

		m_BtnMaxExt = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnMaxExt);
		m_BtnZoomWin = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnZoomWin);
		m_BtnPrecView = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnPrecView);
		m_BtnScale = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnScale);
		m_BtnSelDraw = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSelDraw);
		m_ScrollView = (ScrollView)l_RetView.findViewById(R.id.selarc_pagecad_scrollViewSnap);
		m_BtnSnapFree = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapFree);
		m_BtnSnapPnt = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapPnt);
		m_BtnSnapMiddle = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapMiddle);
		m_BtnSnapBeginEnd = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapBeginEnd);
		m_BtnSnapIntersect = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapIntersect);
		m_BtnSnapCenter = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapCenter);
		m_BtnSnapAround = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapAround);
		m_BtnSnapInLine = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnSnapInLine);
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selarc_pagecad_btnNext);

		m_BtnMaxExt.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnZoomWin.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnPrecView.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnScale.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSelDraw.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapFree.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapPnt.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapMiddle.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapBeginEnd.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapIntersect.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapCenter.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapAround.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnSnapInLine.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnNext.setOnClickListener(OnSelArcCadBtnNextClickListener);
		
		// After recreation, a saved false means the surface had left selection mode, so the mode
		// is toggled once from the state the new surface starts in.
		if (savedInstanceState!=null)
		{
			boolean l_bIsInSelectionMode = savedInstanceState.getBoolean(SAVED_BUNDLE_CADMODE);
			if (!l_bIsInSelectionMode)
			{
				m_ControlCADView.switchModeArc(!m_ControlCADView.isInDrawArc());
			}
		}
		
		updateButton();
		
		return l_RetView;
	}
	
	@Override
	protected void doOnClose()
	{
		// Restores the flags on the engine returned by GetCadEng, not the surface's pointer,
		// before the base close logic runs.
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, this.m_bLock, this.m_bSelectionLock, this.m_bShowZoomWindow);
		super.doOnClose();
	}
	
	/**
	 * On a size change the view is fitted to the arc again and the buttons are refreshed.
	 */
	@Override
	public void sizeChange()
	{
		zoomNearArc();
		updateButton();
	}
	
	@Override
	public void setActive()
	{
		// Refreshes the host's pick calculator from the host's arc: copy the points, set type and
		// extrusion, and recompute last so the recompute sees both. It then rebinds the surface,
		// forces draw mode with snapping off and zooms near the arc.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();
		long pArEgn = m_Main.getArPnt();
		
		NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(pArEgn, pCalcArcToPicc);
		int iArcType = m_Main.getArcType();
		NativeLibGmw4uclc.CalcArcPicc_SetArcType(pCalcArcToPicc, iArcType);
		long pVctExtrusion = m_Main.getArcExtrusion();
		NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(pCalcArcToPicc, pVctExtrusion);
		NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(pCalcArcToPicc);

		m_ControlCADView.putCadInPickObj(m_Main.getArPnt(),m_Main.getArcType(),m_Main.getArcExtrusion());
		
		m_ControlCADView.switchModeArc(true);
		
		m_ControlCADView.switchSnap(false);
		updateButton();
		
		zoomNearArc();
	}
	
	@Override
	public boolean killActive()
	{
		if (m_ControlCADView!=null)
		{
			m_ControlCADView.cancellaArco();
		}
		if (m_Main!=null)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			long pArEgn = m_Main.getArPnt();
			
			NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(pArEgn, pCalcArcToPicc);
			int iArcType = m_Main.getArcType();
			NativeLibGmw4uclc.CalcArcPicc_SetArcType(pCalcArcToPicc, iArcType);
			long pVctExtrusion = m_Main.getArcExtrusion();
			NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(pCalcArcToPicc, pVctExtrusion);
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(pCalcArcToPicc);
		}
		return true;
	}

	/**
	 * The host fills four doubles with the arc's rectangle for this view. The zoom runs only when
	 * that call and the host's point-difference check both return true.
	 */
	public void zoomNearArc()
	{
		double vdCoords[] = new double[4];
		
		if (m_Main.getArcRect(vdCoords,m_ControlCADView.m_CadView))
		{ 
			if (m_Main.checkPntAreDiff())
			{
				NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(m_Main.getCalcArcToPicc(),m_ControlCADView.m_pGcadEng,vdCoords[0],vdCoords[1],vdCoords[2],vdCoords[3],
						   m_ControlCADView.m_CadView);
			}
		}
	}
	
	/**
	 * The scale icon follows isScale. Draw mode shows the draw icon plus the scroll view and all
	 * eight snap buttons; otherwise the selection icon shows and they are made INVISIBLE, which
	 * keeps their layout space.
	 */
	public void updateButton()
	{
		m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff,0, 0, 0);
		if (m_ControlCADView.isInDrawArc())
		{
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
			m_ScrollView.setVisibility(View.VISIBLE);
			m_BtnSnapFree.setVisibility(View.VISIBLE);
			m_BtnSnapPnt.setVisibility(View.VISIBLE);
			m_BtnSnapMiddle.setVisibility(View.VISIBLE);
			m_BtnSnapBeginEnd.setVisibility(View.VISIBLE);
			m_BtnSnapIntersect.setVisibility(View.VISIBLE);
			m_BtnSnapCenter.setVisibility(View.VISIBLE);
			m_BtnSnapAround.setVisibility(View.VISIBLE);
			m_BtnSnapInLine.setVisibility(View.VISIBLE);
		}
		else
		{
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
			m_ScrollView.setVisibility(View.INVISIBLE);
			m_BtnSnapFree.setVisibility(View.INVISIBLE);
			m_BtnSnapPnt.setVisibility(View.INVISIBLE);
			m_BtnSnapMiddle.setVisibility(View.INVISIBLE);
			m_BtnSnapBeginEnd.setVisibility(View.INVISIBLE);
			m_BtnSnapIntersect.setVisibility(View.INVISIBLE);
			m_BtnSnapCenter.setVisibility(View.INVISIBLE);
			m_BtnSnapAround.setVisibility(View.INVISIBLE);
			m_BtnSnapInLine.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * killActive always returns true, so the engine's running command is always stopped before the
	 * page advances.
	 */
	@Override
	public boolean canAdvance() 
	{
		boolean l_bCanAdvance = killActive();
		if (l_bCanAdvance)
		{
			long l_pCadEng = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
		}
		return l_bCanAdvance;
	}

	public boolean getArcToPick()
	{
		return true;
	}
	
	/**
	 * Saves the selection-mode flag that onCreateView reads back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putBoolean(SAVED_BUNDLE_CADMODE,m_ControlCADView.isInSelection());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPointCreate()
	{

	}

	@Override
	public void onOriCreateOK()
	{

	}

	@Override
	public void onGisAcquis()
	{

	}

	@Override
	public void onGisCancel()
	{
		
	}
}
