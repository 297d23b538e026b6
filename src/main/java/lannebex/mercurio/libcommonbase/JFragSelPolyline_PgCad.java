/*
 * Runs the CAD page of the polyline selection activity, where the user picks or draws a polyline
 * on a CAD surface that shares its vertex list with the activity. onCreateView saves the engine's
 * lock, selection-lock and zoom-window flags and then forces its own set; doOnClose and
 * onMeasOperation put the saved flags back. setActive copies the activity's calculation polyline
 * into the vertex list and shows it. killActive, called directly or through canAdvance, rebuilds
 * the per-vertex link flags and copies the list back. One click listener routes the view and snap
 * buttons to the surface or the native engine, and updateButton refreshes the icons and snap
 * visibility after each change.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelPolyline_PgCad extends JMercurioCADFragment implements IJClientCadSurface
{
	Button			m_BtnMaxExt; // Max ext
	Button			m_BtnZoomWin; // Zoom Window
	Button			m_BtnPrecView; // Precedente view
	Button			m_BtnScale; // Setting scale
	Button			m_BtnSelDraw; // Selection or draw of polyline 
	Button			m_BtnNext; // To show next

	/***************************************	/
	/	Sub menu Snap
	/****************************************/
	ScrollView 		m_ScrollView;
	Button			m_BtnSnapFree; // Free CAD
	Button			m_BtnSnapPnt; // Button show living near point   
	Button			m_BtnSnapMiddle; // For segment always under center of distance  
	Button			m_BtnSnapBeginEnd; //SnapEstremi
	Button			m_BtnSnapIntersect; // SnapIntersect
	Button			m_BtnSnapCenter; // SnapCenter
	Button			m_BtnSnapAround; // Equivalent with SnapPnt 
	/**
	 * Snap button with no label comment; its branch in the click listener passes 1024 to the
	 * engine's permanent snapper.
	 */
	Button			m_BtnSnapInLine; 
	
	JViewControlCADSurface m_ControlCADView;	
	/**
	 * Cast from getActivity in onCreateView; it owns the vertex list and the calculation polyline
	 * that setActive and killActive copy between.
	 */
	JDlgSelPolylineMain	m_Main; // The main Activity
	
	
	/**
	 * onSaveInstanceState stores isInSelection's result under this key; on recreation, a false
	 * value makes onCreateView toggle the polyline mode once.
	 */
	static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";	// for onSavedInstanceState
	
	/**
	 * The three flags below are read from the engine before this page overrides them, and are
	 * written back by doOnClose and onMeasOperation.
	 */
	private boolean				m_bLock; // Save for lock status the static view
	private boolean				m_bSelectionLock; // Save status selction lock
	private boolean				m_bShowZoomWindow; // Save status ShowZoomWindow	

	/**
	 * Prepares for a measurement: drops any polyline being built, hides the scale while recording
	 * in m_bScaleToShow whether it was shown, and gives the engine back the flags saved at
	 * creation.
	 */
	public void onMeasOperation()
	{
		m_ControlCADView.destroyCurObjBldPolyline();
		m_bScaleToShow = m_ControlCADView.hideScale();
		long	l_pCadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
	}

	/**
	 * Undoes onMeasOperation: reapplies this page's flag set (lock true, selection lock false,
	 * zoom window true, as in onCreateView) and reshows the scale only if it was visible before.
	 */
	public void onMeasOperationReturn()
	{
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);	
		if (m_bScaleToShow)
			m_ControlCADView.showScale();
	}
	
	/**
	 * Surface callbacks this page does not react to; their bodies are empty.
	 */
	@Override
	public void onOriCreateOK() {}
	@Override
	public void onGisAcquis() {}
	@Override
	public void onGisCancel() {}
	@Override
	public void onPointCreate(){}

	@Override
	public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View	l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpolyline_pagecad, container, false);
		// One view serves as both the inherited CADView and the control view, so the layout's view
		// must be a JViewControlCADSurface or the cast throws.
		CADView = (JMercurioCADSurfaceEntity)l_RetView.findViewById(R.id.selpolyline_pagecad_surfcadView);	
		m_ControlCADView = (JViewControlCADSurface)CADView;
		// The host activity must be a JDlgSelPolylineMain; any other activity makes this cast
		// throw.
		m_Main = (JDlgSelPolylineMain)getActivity();
		m_ControlCADView.setViewControlVars(this, false, false);
		// The vertex list is loaded into the surface before super.onCreateView runs.
		m_ControlCADView.putCadInPickPolyline(m_Main.getArPnt());
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		long l_pGcadEng = m_ControlCADView.m_pGcadEng;
		
		// Save states to restore them on close
		m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
		
		// Overrides the saved flags with this page's set, in the same argument order used to
		// restore them: lock true, selection lock false, zoom window true.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);
			
		// Disable snap
		m_ControlCADView.switchSnap(false);

		/* Connect to buttons */
		m_BtnMaxExt = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnMaxExt);
		m_BtnZoomWin = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnZoomWin);
		m_BtnPrecView   = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnPrecView);
		m_BtnScale 	= (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnScale);
		m_BtnSelDraw 	= (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSelDraw);
		
		m_ScrollView = (ScrollView)l_RetView.findViewById(R.id.selpolyline_pagecad_scrollViewSnap);
		
		m_BtnSnapFree = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapFree);
		m_BtnSnapPnt = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapPnt);
		m_BtnSnapMiddle = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapMiddle);
		m_BtnSnapBeginEnd = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapBeginEnd);
		m_BtnSnapIntersect = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapIntersect);
		m_BtnSnapCenter = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapCenter);
		m_BtnSnapAround = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapAround);
		m_BtnSnapInLine = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnSnapInLine);
		
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selpolyline_pagecad_btnNext);
		
		/* Set listeners to buttons */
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
		
		m_BtnNext.setOnClickListener(OnSelPolylineCadBtnNextClickListener);
				
		// Only on recreation: if the page was saved outside selection mode, the mode is toggled
		// once with the same expression the Sel/Draw button uses.
		if (savedInstanceState != null)
		{
			boolean l_bIsInSelectionMode = savedInstanceState.getBoolean(SAVED_BUNDLE_CADMODE);
			if (!l_bIsInSelectionMode)
			{
				m_ControlCADView.switchModePolyline(m_ControlCADView.isInDrawPolyline() ? false : true, false);
			}
		}
		
		// Make all buttons
		updateButton();
				
		return l_RetView;
	}
	
	@Override
	protected void doOnClose()
	{
		// Uses the global engine from GetCadEng rather than the surface's handle, and restores the
		// saved flags before the base class closes.
		long	l_pCadEng = NativeLibGmw8flce.GetCadEng();
		
		// Restore all default values
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
		
		super.doOnClose();
	}
	
	@Override
	public void sizeChange()
	{
		// After a resize, the view is refit to the polyline's bounds and the icons are refreshed.
		zoomNearPolyline();
		updateButton();
	}

	@Override
	public void	setActive()
	{
		// 1 Copy TCalcPolyline to * TEgnPolyline 
		long	l_pTCalcPolyline = (long)m_Main.getCalcPolylineToPicc();
		long	l_pTEgnPolyline = (long)m_Main.getArPnt();

		NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(l_pTEgnPolyline, l_pTCalcPolyline);
		
		// 2 Render cad with arpnt
		m_ControlCADView.putCadInPickPolyline(m_Main.getArPnt());
		
		// 3 Switch polyline mode
		m_ControlCADView.switchModePolyline(true, false);		
		// 4 Make no active snap
		m_ControlCADView.switchSnap(false);
		
		// Refreshed after the mode change so the snap buttons match it; the zoom then follows.
		updateButton();
		
		//5 Zoom near a polyline
		zoomNearPolyline();
	}

	@Override
	public boolean	killActive()
	{	
		// 1 Cancel primitive when not yet end
		if ( m_ControlCADView != null )	
			m_ControlCADView.cancellaPolyline();
		
		if (m_Main != null)
		{
			// 2 Copy * TEgnPolyline to  * TCalcPolyline
			long	l_pTCalcPolyline = (long)m_Main.getCalcPolylineToPicc();
			long	l_pTEgnPolylineYes = (long)m_Main.getArPnt();

			//Remove link
			NativeLibGmw4uclc.TEgnPolyline_ClearLink(l_pTEgnPolylineYes); 

			//Gets list of point in polyline
			int		iNoVert = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(l_pTEgnPolylineYes); 
			long l_VertI;	
			// For each vertex, the flag is true when getEgnFromName finds a point with that
			// vertex's name and false when it returns 0; for example, vertices A, B, C where only
			// A and C resolve give true, false, true.
			for(int iVert = 0; iVert < iNoVert; ++ iVert)
			{
				l_VertI = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(l_pTEgnPolylineYes, iVert); //get point
				String sName1 =  NativeLibGmw2dtgn.Egn_GetNome(l_VertI); //get name
				long	l_pPntFirst  = JInterfaceActivityMethod.getEgnFromName(sName1, 0L, 0L);	
				NativeLibGmw4uclc.TEgnPolyline_AddLink( l_pTEgnPolylineYes, l_pPntFirst  != 0);
			}

			// The vertex list, with its fresh links, is copied back into the calculation polyline.
			NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(l_pTEgnPolylineYes, l_pTCalcPolyline);
		}
		
		// Always true, so canAdvance always goes on to stop the engine command.
		return true;
	}
	
	/**
	 * Constant answer; the body does no work.
	 */
	public  boolean	getPolylineToPick() {return true;};	
	
	/**********************************************************************
	/<summary>
	/	View and snap buttons onClick
	/</summary>
	/<param name=></param>
	/********************************************************************/
	
	OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener()
	{
		
	    @Override
	    public void onSingleClick(View view)
	    {
	    	// Clicks that arrive before the surface is bound are ignored.
	    	if (m_ControlCADView == null)
	    		return;
	    	
	    	int l_iBtnId = view.getId();
	    	// l_bConf is never changed from true, so every snap branch passes true together with
	    	// its own constant.
	    	boolean	l_bConf = true;
	    	long	l_pGcadEng = m_ControlCADView.m_pGcadEng; 

	    	if (l_iBtnId == R.id.selpolyline_pagecad_btnMaxExt)
	    	{
	    		m_ControlCADView.zoomExtendedOperation(0,0,0,0);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnZoomWin)
	    	{
	    		m_ControlCADView.zoomWindowOperation();
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnPrecView)
	    	{
	    		m_ControlCADView.viewPreviousOperation();
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnScale)
	    	{
	    		m_ControlCADView.scaleOperation();
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSelDraw)
	    	{
	    		// Toggles between modes: passes true when the view is not drawing and false when
	    		// it is drawing.
	    		m_ControlCADView.switchModePolyline(m_ControlCADView.isInDrawPolyline() ? false : true, false);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapFree) // Free CAD
	    	{
	    		// Each snap branch differs only in the constant it passes, and the eight constants
	    		// are distinct.
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 65536);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapPnt) // Button show living near point	
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 512);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapMiddle) // For segment always under center of distance 
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 2);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapBeginEnd) // SnapEstremi
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 1);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapIntersect) // SnapIntersect  
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 4);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapCenter)  // SnapCenter
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 16);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapAround) // Equivalent with SnapPnt    
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 32);
	    	}
	    	else if (l_iBtnId == R.id.selpolyline_pagecad_btnSnapInLine)
	    	{
	    		NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, l_bConf, 1024);
	    	}
	    	// Runs for every click, including an id that matches no branch, so the icons follow
	    	// any mode or scale change.
	    	updateButton();
	    }
	};
	
	/******************************************************************
	/<summary>
	/	Make all buttons
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	public void updateButton()
	{
		// Create show scale
		m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
		
		//  Create button	
		if (m_ControlCADView.isInDrawPolyline() )
		{
			// Set button in draw
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);

			// Visible snap buttons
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
			// Set button in selection
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
				
			// Invisible snap buttons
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

	/******************************************************************
	/<summary>
	/	Button next onClick
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	OnSingleClickListener OnSelPolylineCadBtnNextClickListener = new OnSingleClickListener()
	{
	    @Override
	    public void onSingleClick(View view)
	    {
	    	// Next delegates to the activity's getPolylineToPick; this page copies nothing here,
	    	// since killActive does the write-back.
	    	m_Main.getPolylineToPick();
	    }
	};
	
	/******************************************************************
	/<summary>
	/	 zoomNearPolyline
	/</summary>
	/<param name=></param>
	/*****************************************************************/	
	public void zoomNearPolyline()
	{
		// Bounds start inverted (min at 1.7E200, max at -1.7E200) so the first vertex replaces all
		// four; with no vertices they stay inverted.
		double		l_dXMin = 1.7E200;
		double		l_dYMin = 1.7E200;
		double		l_dXMax = -1.7E200;
		double		l_dYMax = -1.7E200;		
		long l_VertI;
		
		int		iNoVert = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(m_Main.m_ArPnt); 
		for(int iVert = 0; iVert < iNoVert; ++ iVert)
		{
			l_VertI = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(m_Main.m_ArPnt, iVert);
			double l_dX =  NativeLibGmw2dtgn.Egn_GetCoordX(l_VertI);
			double l_dY =  NativeLibGmw2dtgn.Egn_GetCoordY(l_VertI);  
			if (l_dX < l_dXMin) l_dXMin = l_dX;
			if (l_dX > l_dXMax) l_dXMax = l_dX;
			if (l_dY < l_dYMin) l_dYMin = l_dY; 
			if (l_dY > l_dYMax) l_dYMax = l_dY;
		}
		
		// With fewer than two vertices, all four bounds are set to the same 1.7E200, so the zoom
		// below depends on how valNotMiss treats that value; one vertex at (10, 20) would
		// otherwise give a zero-size box.
		if( iNoVert < 2 )
		{
			l_dXMin = 1.7E200;
			l_dYMin = 1.7E200;
			l_dXMax = 1.7E200;
			l_dYMax = 1.7E200;
		}
		
		// The zoom runs only when all four bounds pass valNotMiss and the activity's
		// checkPntAreDiff holds; otherwise the current view is kept.
		if (NativeLibMercurio.valNotMiss(l_dXMin) && NativeLibMercurio.valNotMiss(l_dYMin) && 
			NativeLibMercurio.valNotMiss(l_dXMax) && NativeLibMercurio.valNotMiss(l_dYMax) && m_Main.checkPntAreDiff())
			NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc((long)m_Main.getCalcPolylineToPicc(), m_ControlCADView.m_pGcadEng, l_dXMin, l_dYMin, l_dXMax, l_dYMax, m_ControlCADView.m_CadView);	
	}
	
	@Override
	public boolean canAdvance()
	{
		boolean l_bAdvance = false;
		// killActive writes the vertex list back before the engine's running command is stopped;
		// because it returns true, advancing always succeeds here.
		if (killActive())
		{			
			long	l_pCadEng = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
			l_bAdvance = true;
		}
		return l_bAdvance;
	}
	
	// onSaveInstanceState
	@Override
	public void onSaveInstanceState(Bundle saveState)
	{
		// Saves whether the surface is in selection mode; onCreateView reads it back with the same
		// key.
		saveState.putBoolean(SAVED_BUNDLE_CADMODE, m_ControlCADView.isInSelection());
		super.onSaveInstanceState(saveState);
	}
}
