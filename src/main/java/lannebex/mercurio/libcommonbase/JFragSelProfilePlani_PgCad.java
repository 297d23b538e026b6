package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Fragment pagina CAD selezione profilo in piano<br>
 * <p>
 * Declares all the variables that define the buttons that operate
 * the CAD interface with it.
 * It has an elementary and not parametrized layout.<br>
 */
public class JFragSelProfilePlani_PgCad extends JMercurioCADFragment implements IJClientCadSurface {

    /** save mode in instance */
    static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";

    /** back connection to main Activity for access and command*/
    JDlgSelProfilePlaniMain m_Main;

    /** control interface CAD view*/
    JViewControlCADSurface m_ControlCADView;

    /**button maximum extends scene */
    Button m_BtnMaxExt;

    /**button zoom to window */
    Button m_BtnZoomWin;

    /**button back to previous scene */
    Button m_BtnPrecView;

    /** button toggle showing scale in scene */
    Button m_BtnScale;

    /** button select and draw object */
    Button m_BtnSelDraw;

    /** scroll view hide snap buttons*/
    ScrollView m_ScrollView;

    /** button snap none */
    Button m_BtnSnapFree;

    /** button snap to point */
    Button m_BtnSnapPnt;

    /** button snap to middle point */
    Button m_BtnSnapMiddle;

    /** button snap to begin and end point */
    Button m_BtnSnapBeginEnd;

    /** button snap to intersection */
    Button m_BtnSnapIntersect;

    /** button snap to centre point */
    Button m_BtnSnapCenter;

    /** button snap on line */
    Button m_BtnSnapAround;

    /** button snap to segment */
    Button m_BtnSnapInLine;

    /** next button*/
    Button m_BtnNext;

    /** cancel button*/
    Button m_BtnCanc;

    /** Lock value saved on creation, restored on close and in measurement mode */
    private boolean m_bLock;

    /** Selection lock value saved on creation, restored on close and in measurement mode */
    private boolean m_bSelectionLock;

    /** Show zoom window value saved on creation, restored on close and in measurement mode */
    private boolean m_bShowZoomWindow;

    /**
     * on click button handler
     * reads the button that was pressed and selects the operation to be performed
     */
    OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (m_ControlCADView != null) {
                int l_iBtnId = v.getId();
                long l_pGcadEng = m_ControlCADView.m_pGcadEng;

                // Every button id is tested in turn. An id not listed here changes nothing in the
                // engine but still reaches updateButton below.
                if  (l_iBtnId == R.id.selprofileplani_pagecad_btnMaxExt)
                    m_ControlCADView.zoomExtendedOperation(0, 0, 0, 0);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnZoomWin)
                    m_ControlCADView.zoomWindowOperation();
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnPrecView)
                    m_ControlCADView.viewPreviousOperation();
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnScale)
                    m_ControlCADView.scaleOperation();
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSelDraw)
                    m_ControlCADView.switchModePolyline(m_ControlCADView.isInDrawPolyline() ? false : true, true);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapFree)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 65536);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapPnt)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 512);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapMiddle)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 2);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapBeginEnd)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 1);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapIntersect)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 4);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapCenter)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 16);
                else if (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapAround)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 32);
                else if  (l_iBtnId == R.id.selprofileplani_pagecad_btnSnapInLine)
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper( l_pGcadEng, true, 1024);
                // Runs after every click, so the scale icon, the select/draw icon and the snap bar
                // always follow the mode the click just set.
                updateButton();
            }
        }
    };

    /**
     * on click cancel button handler
     * closes the operation
     */
    OnSingleClickListener OnSelProfilePlaniCadBtnCancClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            m_Main.closeOperation();
        }
    };

    /**
     * Forwards the next step to the main activity, which handles the profile to pick.
     */
    OnSingleClickListener OnSelProfilePlaniCadBtnNextClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            m_Main.getProfileToPick();
        }
    };

    /**
     * entering measurement mode
     * destroys the polyline in construction, hides the scale and restores the saved lock values
     */
    public void onMeasOperation()  {
        // The polyline being built is discarded before measuring. Nothing drawn so far survives
        // the switch.
        m_ControlCADView.destroyCurObjBldPolyline();
        // Records whether the scale was shown, so onMeasOperationReturn shows it again only in
        // that case.
        m_bScaleToShow = m_ControlCADView.hideScale();
        long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
        // Measurement runs with the lock values the engine had before this fragment changed them.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
    }

    /**
     * return from measurement mode
     * locks selection again and shows the scale if it was shown
     */
    public void onMeasOperationReturn() {
        // Re-applies the same lock triple set in onCreateView, so picking resumes with selection
        // prevented.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
        if (m_bScaleToShow)
            m_ControlCADView.showScale();
    }

    /**<p>
     * Creation and displays the Fragment Layout<br>
     * Retrieves the elements of the layout.<br>
     *
     * @param inflater fragment inflater
     * @param container fragment container
     * @param savedInstanceState activity instance save and restore saved values
     * @return the new view created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View l_RetView;
        l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofileplani_pagecad, container, false);
        CADView  = l_RetView.findViewById(R.id.selprofileplani_pagecad_surfcadView);
        m_ControlCADView = (JViewControlCADSurface)CADView;
        m_Main = (JDlgSelProfilePlaniMain) this.getActivity();

        m_ControlCADView.setViewControlVars(this, false, false);
        // The CAD view is loaded with the profile points from the main activity before the base
        // fragment finishes its own setup.
        m_ControlCADView.putCadInPickProfile(m_Main.getArPnt());
        super.onCreateView(inflater, container, savedInstanceState);

        //prevent selection
        long l_pGcadEng = m_ControlCADView.m_pGcadEng;
        // The three engine values must be read before SetSelectionLock overwrites them. If these
        // reads move after it, doOnClose and onMeasOperation restore the overridden values instead
        // of the originals.
        m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
        m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
        m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);

        m_ControlCADView.switchSnap(false);

        m_BtnMaxExt = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnMaxExt);
        m_BtnZoomWin = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnZoomWin);
        m_BtnPrecView = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnPrecView);
        m_BtnScale = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnScale);
        m_BtnSelDraw = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSelDraw);

        m_ScrollView = l_RetView.findViewById(R.id.selprofileplani_pagecad_scrollViewSnap);
        m_BtnSnapFree = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapFree);
        m_BtnSnapPnt = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapPnt);
        m_BtnSnapMiddle = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapMiddle);
        m_BtnSnapBeginEnd = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapBeginEnd);
        m_BtnSnapIntersect = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapIntersect);
        m_BtnSnapCenter = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapCenter);
        m_BtnSnapAround = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapAround);
        m_BtnSnapInLine = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnSnapInLine);

        m_BtnCanc = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnCanc);
        m_BtnNext = l_RetView.findViewById(R.id.selprofileplani_pagecad_btnNext);

        // reattach OnClick event handlers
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

        m_BtnCanc.setOnClickListener(OnSelProfilePlaniCadBtnCancClickListener);
        m_BtnNext.setOnClickListener(OnSelProfilePlaniCadBtnNextClickListener);

        //Restoring of fields if instance was destroyed but saved
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false for a missing key, so a bundle without this entry is
            // treated as not in selection mode.
            boolean l_bIsInSelectionMode =  savedInstanceState.getBoolean(SAVED_BUNDLE_CADMODE);
            //CAD was not in selection mode
            if (l_bIsInSelectionMode == false)
                //switch to draw mode
                m_ControlCADView.switchModePolyline( m_ControlCADView.isInDrawPolyline() ? false : true, true);
        }

        updateButton();
        return l_RetView;
    }

    /**
     * Fragment close cleanups.
     */
    @Override
    protected void doOnClose() {
        // restore saved lock values
        long l_pCadEng = NativeLibGmw8flce.GetCadEng();
        // Returns the engine to the lock state found at creation. This happens before the base
        // class runs its own close handling.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
        super.doOnClose();
    }

    /**
     * sizeChange fragment notification
     * zooms on the profile and updates the buttons
     */
    @Override
    public void sizeChange() {
        // After a resize the view is zoomed back onto the profile, then the buttons are refreshed.
        zoomNearProfile();
        updateButton();
    }

    /**
     * Activation sequence of the fragment
     */
    @Override
    public void setActive() {
        // Reloads the profile points on every activation. Unlike the restore path, polyline mode
        // is forced on here, not toggled, and snapping is switched off.
        m_ControlCADView.putCadInPickProfile(m_Main.getArPnt());
        m_ControlCADView.switchModePolyline(true, true);
        m_ControlCADView.switchSnap(false);
        updateButton();
        // The zoom comes last, after the mode and buttons are set.
        zoomNearProfile();
    }

    /**
     * Deactivation sequence of the fragment
     */
    @Override
    public boolean killActive() {
        if (m_ControlCADView != null) {
            // Any polyline being drawn is cancelled when the page is left. This method always
            // reports success.
            m_ControlCADView.cancellaPolyline();
        }
        return true;
    }

    /**
     * Do a zoom on precomputed points of profile<br>
     * The points are read from the TEgnPolyline in memory (m_ArPnt)
     */
    public void zoomNearProfile() {
        // The minimums start at +1.7E200 and the maximums at -1.7E200, so the first vertex
        // replaces all four bounds. Example: vertices (2,5) and (8,1) give XMin 2, XMax 8, YMin 1,
        // YMax 5.
        double l_dXMin = 1.7E200;
        double l_dYMin = 1.7E200;
        double l_dXMax = -1.7E200;
        double l_dYMax = -1.7E200;
        long l_pPnt;
        int l_iVert = 0;    //index vertex

        // Reads the vertices from m_Main.m_ArPnt directly, while putCadInPickProfile is given
        // m_Main.getArPnt().
        int l_iNoEgnPolyline = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(m_Main.m_ArPnt);
        for (l_iVert = 0; l_iVert < l_iNoEgnPolyline; l_iVert++) {
            l_pPnt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(m_Main.m_ArPnt, l_iVert);
            double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPnt);
            double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPnt);

            if (l_dCoordX < l_dXMin)
                l_dXMin = l_dCoordX;
            if (l_dCoordX > l_dXMax)
                l_dXMax = l_dCoordX;
            if (l_dCoordY < l_dYMin)
                l_dYMin = l_dCoordY;
            if (l_dCoordY > l_dYMax)
                l_dYMax = l_dCoordY;
        }

        //NULL profile
        if (l_iNoEgnPolyline < 2) {
            l_dYMax  = l_dYMin  = l_dXMax = l_dXMin = 1.7E200;
        }

        // The zoom runs only when valNotMiss accepts all four bounds. Otherwise the view is left
        // as it is.
        if ( NativeLibMercurio.valNotMiss(l_dXMin) && NativeLibMercurio.valNotMiss(l_dYMin) &&
                NativeLibMercurio.valNotMiss(l_dXMax) && NativeLibMercurio.valNotMiss(l_dYMax)) {
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(m_Main.getCalcProfileToPicc(), m_ControlCADView.m_pGcadEng,
                    l_dXMin, l_dYMin, l_dXMax, l_dYMax, m_ControlCADView.m_CadView);
        }
    }

    /**
     * updates buttons image.
     * On the selection button switches the image
     * between those for point selection and polyline drawing.
     */
    public void updateButton() {
        m_BtnScale.setCompoundDrawablesWithIntrinsicBounds( (m_ControlCADView.isScale() ?
                                                             R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff),
                                                             0, 0, 0);
        // The snap buttons are shown only while drawing a polyline. INVISIBLE keeps their space in
        // the layout, so the other buttons do not shift when the mode changes.
        if (m_ControlCADView.isInDrawPolyline()) {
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
        else {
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
     * @return true after killActive succesfully else false
     */
    @Override
    public boolean canAdvance() {
        boolean l_bRetvalue = false;
        // killActive here always returns true, so any running CAD command is always stopped before
        // advancing.
        if (killActive()) {
            l_bRetvalue = true;
            long l_pCadEng = NativeLibGmw8flce.GetCadEng();
            //cancella qualsiasi operazione CAD in corso
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
        }
        return l_bRetvalue;
    }

    /**
     * non utilizzato
     *
     * @return method template, always true
     */
    public boolean getProfileToPick() {
        // Always returns true and has no effect on the engine or the view.
        return true;
    }

    /**
     * called for saving on activity recreate after an instance destroy
     *
     * @param savedInstanceState bundle contiene i valori salvati per il ripristino
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //Salvataggio degli interessati
        savedInstanceState.putBoolean(JFragSelProfilePlani_PgCad.SAVED_BUNDLE_CADMODE, m_ControlCADView.isInSelection());
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Callbacks from IJClientCadSurface that this page does not act on.
     */
    @Override
    public void onOriCreateOK() {
        //in this case no action
    }

    @Override
    public void onPointCreate() {
        //in this case no action
    }

    @Override
    public void onGisAcquis() {
        //in this case no action
    }

    @Override
    public void onGisCancel() {
        //in this case no action
    }

}
