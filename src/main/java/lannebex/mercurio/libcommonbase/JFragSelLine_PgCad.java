/*
 * Hosts a CAD surface for the host activity so the user can select or draw a line between the
 * activity's start and end points. onCreateView inflates the layout and binds the surface to the
 * start point. It saves the engine's lock, selection-lock and zoom-window flags and replaces them
 * with its own, and doOnClose and onMeasOperation put the saved flags back. One listener routes
 * the zoom, view, scale, mode and snapper buttons to the surface or the native engine, then calls
 * updateButton, which shows the snapper buttons only in draw-line mode. setActive and sizeChange
 * refit the view to the current line through zoomNearLine.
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
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelLine_PgCad extends JMercurioCADFragment implements IJClientCadSurface
{
  
  /**
   * Host activity, cast in onCreateView; it supplies the start and end points, the line-pick
   * calculator handle and the next-step action, so it must be set before any method that reads it.
   */
  JDlgSelLineMain		m_Main;
  JViewControlCADSurface   m_ControlCADView;
   
  /**
   * The three engine flags as they were when the view was created, written back by doOnClose and
   * onMeasOperation.
   */
  private boolean m_bLock;
  private boolean m_bSelectionLock;
  private boolean m_bShowZoomWindow;
  
  /**
   * Bundle key for the surface's selection-mode state, written in onSaveInstanceState and read
   * back in onCreateView.
   */
  static final String 		SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";
  
  Button			m_BtnMaxExt;
  Button			m_BtnZoomWin;
  Button			m_BtnPrecView;
  Button			m_BtnScale;
  Button			m_BtnSelDraw;

  Button			m_BtnSnapFree;
  Button			m_BtnSnapPnt;
  Button			m_BtnSnapMiddle;
  Button			m_BtnSnapBeginEnd;
  Button			m_BtnSnapIntersect;
  Button			m_BtnSnapCenter;
  Button			m_BtnSnapAround;
  Button			m_BtnSnapInLine;
  Button			m_BtnNext;
  
  ScrollView	 m_ScrollView;
 
  /**
   * Shared handler for every CAD toolbar button except Next, which picks the action by comparing
   * the clicked view's id against each button id in turn.
   */
  OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View v)
    {
      // Clicks that arrive before onCreateView has bound the surface are ignored, since every
      // branch below needs it.
      if (m_ControlCADView == null)
        return;
    
      int l_iBtnId = v.getId();

      // The engine handle is read once so all snapper branches pass the same handle.
      long l_pGcadEng = m_ControlCADView.m_pGcadEng;
      
      // Zoom-extents is called with all four bounds set to zero.
      if( (l_iBtnId == R.id.selline_pagecad_btnMaxExt) )
    	  m_ControlCADView.zoomExtendedOperation(0, 0, 0, 0);
      else if( (l_iBtnId == R.id.selline_pagecad_btnZoomWin) )
    	  m_ControlCADView.zoomWindowOperation();
      else if( (l_iBtnId == R.id.selline_pagecad_btnPrecView) )
    	  m_ControlCADView.viewPreviousOperation();
      else if( (l_iBtnId == R.id.selline_pagecad_btnScale) )
    	  m_ControlCADView.scaleOperation();
      else if( (l_iBtnId == R.id.selline_pagecad_btnSelDraw) )
    	  m_ControlCADView.switchModeLine(!m_ControlCADView.isInDrawLine());
      
      // snapper flags passed to the native engine
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapFree) )
      {
        // Each snapper button passes a different value with the permanent flag set to true; a
        // click outside these ids changes nothing in the engine.
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 65536);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapPnt) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 512);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapMiddle) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 2);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapBeginEnd) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapIntersect) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 4);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapCenter) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 16);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapAround) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 32);
      }
      else if( (l_iBtnId == R.id.selline_pagecad_btnSnapInLine) )
      {
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1024);
      }
        
      // Runs after every branch, so the scale and mode icons and the snapper visibility always
      // match the surface state after a click.
      updateButton();
    }
  };
  
  /**
   * Next button handler, kept separate from the toolbar handler so that it skips the surface calls
   * and the icon refresh.
   */
  OnSingleClickListener OnSelLineCadBtnNextClickListener = new OnSingleClickListener()
  {
     //
     // on next
     //
    
     @Override
     public void onSingleClick(View v) 
     {
       m_Main.getLineToPick();
     }
  };
  
  /**
   * Before a measurement, drops the line being built, hides the scale while remembering whether it
   * was shown, and restores the engine flags saved in onCreateView.
   */
  public void onMeasOperation()
  {
    m_ControlCADView.destroyCurObjBldLine();
    m_bScaleToShow = m_ControlCADView.hideScale();
    long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
    NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);    
  }
  
  /**
   * Undoes onMeasOperation: reapplies the page's own lock settings (true, false, true, as in
   * onCreateView) and shows the scale again only if it was visible before the measurement.
   */
  public void onMeasOperationReturn()
  {
      long l_pGcadEng= NativeLibGmw8flce.GetCadEng();
    NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false , true);
    if( m_bScaleToShow==true )             
          m_ControlCADView.showScale();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) 
  {
          View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selline_pagecad, container, false);
           

          // CADView is assigned before super.onCreateView runs, so the base class sees this page's
          // surface.
          CADView = (JMercurioCADSurfaceEntity)l_RetView.findViewById(R.id.selline_pagecad_surfcadView);
          m_ControlCADView = (JViewControlCADSurface)CADView;
          
          // m_Main has to be set here, before putCadInPickObj reads the start point from it.
          m_Main = (JDlgSelLineMain)getActivity();

          m_ControlCADView.setViewControlVars (this, false, false);
          
          m_ControlCADView.putCadInPickObj ( m_Main.getPntIni());
           
          super.onCreateView(inflater, container, savedInstanceState);
          
          long l_pGcadEng= m_ControlCADView.m_pGcadEng;
          
          
          // The engine's current flags are captured before the next call overwrites them;
          // reversing these steps would save this page's own values and make doOnClose restore the
          // wrong state.
          m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
          m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
          m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
          NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false , true);
          
          // Snapping starts switched off, the same as in setActive.
          m_ControlCADView.switchSnap(false);
          
           m_BtnMaxExt = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnMaxExt));
           m_BtnZoomWin = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnZoomWin));
           m_BtnPrecView = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnPrecView));
           m_BtnScale = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnScale));
           m_BtnSelDraw = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSelDraw));
           
           m_ScrollView= ((ScrollView) l_RetView.findViewById(R.id.selline_pagecad_scrollViewSnap));
           m_BtnSnapFree = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapFree));
           m_BtnSnapPnt= ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapPnt));
           m_BtnSnapMiddle = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapMiddle));
           m_BtnSnapBeginEnd= ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapBeginEnd));
           m_BtnSnapIntersect = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapIntersect));
           m_BtnSnapCenter = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapCenter));
           m_BtnSnapAround= ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapAround));
           m_BtnSnapInLine= ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnSnapInLine));
           m_BtnNext = ((Button) l_RetView.findViewById(R.id.selline_pagecad_btnNext));
           
           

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
           m_BtnNext.setOnClickListener(OnSelLineCadBtnNextClickListener);
           
           // On recreation, a saved value of false means the surface was not in selection mode, so
           // the draw-line mode is toggled once from its default.
           if (savedInstanceState!= null)
           {
             boolean l_bIsInSelectionMode = savedInstanceState.getBoolean(SAVED_BUNDLE_CADMODE);

             if (l_bIsInSelectionMode==false)
               m_ControlCADView.switchModeLine(!m_ControlCADView.isInDrawLine());               
           }
           
          // Icons and snapper visibility are set only after the possible mode restore above, so
          // they reflect the final mode.
          updateButton();
          return l_RetView;
  }
  
  @Override
  protected void doOnClose() 
  {
      // Uses the engine handle returned by GetCadEng rather than the surface's own handle, and
      // restores the flags before the base close logic runs.
      long l_pCadEng= NativeLibGmw8flce.GetCadEng();
      NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
          
      super.doOnClose();
  }
  
  @Override
  public void sizeChange()		
  {
    // After a resize the view is refitted to the line, then the buttons are refreshed.
    zoomNearLine();
    updateButton();
  }

  @Override
  public void setActive()
  {
    // Each activation reloads the start point and forces draw-line mode on and snapping off,
    // whatever the previous state was.
    m_ControlCADView.putCadInPickObj ( m_Main.getPntIni());
    m_ControlCADView.switchModeLine(true);
    m_ControlCADView.switchSnap(false);
    updateButton();
    zoomNearLine();
  }
  
  @Override
  public boolean killActive()
  {
    // Cancels the line on the surface when it exists; the result is true in either case.
    if (m_ControlCADView!=null)
      m_ControlCADView.cancellaLinea();
    
    return true;
  }
  
  //
  // zoom near line
  //
  
  public void zoomNearLine()
  {
    // Coordinates are read from the activity's start and end points on each call, so the zoom
    // follows the latest values.
    double l_dXini = NativeLibGmw2dtgn.Egn_GetCoordX(m_Main.getPntIni());
    double l_dYini = NativeLibGmw2dtgn.Egn_GetCoordY(m_Main.getPntIni());
    double l_dXfin = NativeLibGmw2dtgn.Egn_GetCoordX(m_Main.getPntFin());
    double l_dYfin = NativeLibGmw2dtgn.Egn_GetCoordY(m_Main.getPntFin());
    
    // Zooms only when all four coordinates are present and the two points are not the same point.
    // For example, (0,0) to (5,0) and (2,1) to (2,7) are zoomed, while (3,3) to (3,3) is skipped.
    if (    NativeLibMercurio.valNotMiss(l_dXini)
        && NativeLibMercurio.valNotMiss(l_dYini)
        && NativeLibMercurio.valNotMiss(l_dXfin)
        && NativeLibMercurio.valNotMiss(l_dYfin)
        && (l_dXini != l_dXfin || l_dYini != l_dYfin) )
      NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(  
        m_Main.m_pCalcLinePick, m_ControlCADView.m_pGcadEng, 
        l_dXini, l_dYini,  l_dXfin, l_dYfin,
        m_ControlCADView.m_CadView);
  }
  
  //
  // update button
  //

  public void updateButton()
  {
    // The scale icon shows the on or off drawable according to whether the surface currently
    // displays the scale.
    m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);

    if (m_ControlCADView.isInDrawLine() == true)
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
      
      // INVISIBLE rather than GONE keeps the snapper area's space in the layout, so the other
      // controls do not shift when the mode changes.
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
  
  //
  // implements IJClientCadSurface
  //

  @Override public void  onPointCreate()                                         {}
  /**
   * These surface callbacks need no action on this page.
   */
  @Override public void  onGisAcquis   ()                                        {}
  @Override public void  onGisCancel   ()                                        {}
  @Override public void  onOriCreateOK ()                                        {}
  
  //
  // can advance
  //
  
  @Override
  public boolean canAdvance()
  {
    // Advancing is allowed only when killActive succeeds; because it always returns true, the
    // engine's running command is always stopped and true is returned.
    boolean l_bRet = false;
    
    if (killActive()==true)
    {
      long l_pCadEng = NativeLibGmw8flce.GetCadEng();
      NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
      l_bRet = true;
    }

   return l_bRet;
  }
  
  //
  // getLineToPick
  //

   public boolean getLineToPick()
   {
       // Always reports that a line can be picked.
       return true;
   }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) 
  {
     // Stores whether the surface is in selection mode; onCreateView reads it back under the same
     // key.
     savedInstanceState.putBoolean(SAVED_BUNDLE_CADMODE, m_ControlCADView.isInSelection());
     super.onSaveInstanceState(savedInstanceState);
  }
  
}
