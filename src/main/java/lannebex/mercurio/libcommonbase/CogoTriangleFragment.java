/*
 * Shows a CAD preview of a triangle whose values come from the hosting JDlgCOGOTriangle activity.
 * onCreateView creates or reuses a native CAD engine and attaches it to the surface. It saves the
 * engine's three lock settings and then forces its own, and onFinishing restores the saved
 * settings. refresh clears every entity and rebuilds the triangle from the dialog's current tab
 * and values. The zoom and scale buttons share one throttled listener, which keeps the scale icon
 * and snap bar in sync.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

public class CogoTriangleFragment extends JMercurioCADFragment implements CadFragmentCallback
{
	long cadEngine;
	Button btnMaxExt;
    Button btnZoomWin;
    Button btnPrecView;
    Button btnScale;
    ScrollView scrollSnap;
    private boolean lockState;
    private boolean selectionLock;
    private boolean showZoomWindow;
    
    boolean firstRun = true;
    JDlgCOGOTriangle triangleDialog;
    JViewControlCADSurface cadSurface;

	ThrottledClickListener buttonListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Clicks arriving before onCreateView has bound the surface are ignored.
            if(cadSurface == null) return;

            int i = v.getId();
            if(i == R.id.cogotriangle_pagecad_btnMaxExt)
            {
                cadSurface.zoomToBounds(0, 0, 0, 0);
                updateScaleButton();
            }
            else if(i == R.id.cogotriangle_pagecad_btnZoomWin)
            {
                cadSurface.viewZoomWindow();
            }
            else if(i == R.id.cogotriangle_pagecad_btnPrecView)
            {
                cadSurface.zoomPrevious();
            }
            else if(i == R.id.cogotriangle_pagecad_btnScale)
            {
                cadSurface.toggleScale();
            }
            updateScaleButton();
        }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_cogotriangle_pagecad, container, false);

		surface = (JMercurioCADSurfaceEntity)view.findViewById(R.id.cogotriangle_pagecad_surfcadView);
		this.cadSurface = (JViewControlCADSurface)surface;
		// The host activity must be a JDlgCOGOTriangle, or this cast throws.
		this.triangleDialog = (JDlgCOGOTriangle)getActivity();

		cadSurface.setViewControlVarsIdle(this);
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh engine is created on first creation. On recreation within the same process, the
        // handle saved in onSaveInstanceState is reused.
        if(savedInstanceState == null || savedInstanceState.getInt("pCadEngPid") != Process.myPid()) cadEngine = NativeLibGcd6cden.GcadEng_New(0, 0, false);
		else cadEngine = savedInstanceState.getLong("pCadEng");

		cadSurface.attachEngine(cadEngine);
        cadSurface.pauseView();

        // Remember the engine's lock state so it can be restored when the fragment finishes
        lockState = NativeLibGcd6cden.GcadEng_GetLock(cadEngine);
        selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEngine);
        showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEngine);

        // The argument order matches the restore in onFinishing: lock, selection lock, then show
        // zoom window. Here they are forced to true, false and true.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngine, true, false, true);

        cadSurface.cycleSnapMode(false);

        btnMaxExt = view.findViewById(R.id.cogotriangle_pagecad_btnMaxExt);
        btnZoomWin = view.findViewById(R.id.cogotriangle_pagecad_btnZoomWin);
        btnPrecView = view.findViewById(R.id.cogotriangle_pagecad_btnPrecView);
        btnScale = view.findViewById(R.id.cogotriangle_pagecad_btnScale);
        scrollSnap = view.findViewById(R.id.cogotriangle_pagecad_scrollViewSnap);

        btnMaxExt.setOnClickListener(buttonListener);
        btnZoomWin.setOnClickListener(buttonListener);
        btnPrecView.setOnClickListener(buttonListener);
        btnScale.setOnClickListener(buttonListener);
	
		// The triangle is drawn first. Then any selection is cleared and any running engine
		// command is stopped.
		refresh();
        cadSurface.deselectAll();
		NativeLibGcd6cden.GcadEng_StopExecuteCommand(cadEngine);

        updateScaleButton();

		return view;
	}

    @Override
    protected void onFinishing()
    {
        // A zero handle, set by releaseEngine, skips the restore.
        if(cadEngine != 0) NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngine, lockState, selectionLock, showZoomWindow);
        super.onFinishing();
    }

    @Override
    public void onCadStart() {
        updateScaleButton();
        // showTypeTab runs only on the first CAD start of this fragment instance.
        if(firstRun)
        {
            triangleDialog.showTypeTab();
            firstRun = false;
        }
    }

    @Override
    public void onNewOriDialogClosed() {
    }

    @Override
    public void onGisTypePointCreated() {
    }

    @Override
    public void onOtherTypePointCreated() {
    }

    @Override
    public void onGraphicPointCreated() {
    }

    @Override
    public void onPointSelected() {
    }
    
	@Override
	public void refresh()
	{
		// Every entity is removed before redrawing, so repeated calls never stack triangles.
		NativeLibGcd6cden.GcadEng_RemoveAndDelAllEnts(cadEngine);
		
		int side = triangleDialog.getTabIndex();

        // Only slots 0 to 5 are filled. Slots 6 and 7 keep Java's default of 0.0.
        double phData[] = new double[8];
        phData[0] = triangleDialog.getAngle();
        phData[1] = triangleDialog.getSideA();
        phData[2] = triangleDialog.getSideB();
        phData[3] = triangleDialog.getSideC();
        phData[4] = triangleDialog.getSideD();
        phData[5] = triangleDialog.getSideE();
		
		// The view zooms to fit only when the native call reports that the triangle was created.
		if(NativeLibGmw4uclc.CreateCADTriangle(cadEngine, side, phData))
			cadSurface.zoomToBounds(0, 0, 0, 0);
	}
	
    public void releaseEngine()
    {
    	this.cadSurface.initCadView();
        NativeLibGcd6cden.GcadEng_Delete(cadEngine);
        // A zero handle tells onFinishing not to touch the deleted engine.
        this.cadEngine = 0;
    }


    public void updateScaleButton(){
        btnScale.setCompoundDrawablesWithIntrinsicBounds(cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        // The snap bar uses INVISIBLE, not GONE, so it keeps its layout space when hidden.
        if(cadSurface.isPlaneActive()) scrollSnap.setVisibility(ScrollView.VISIBLE);
        else scrollSnap.setVisibility(ScrollView.INVISIBLE);
    }

	@Override																	
    public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());
		outState.putLong("pCadEng", cadEngine);
		// A native handle is meaningful only in the process that created it. The stored pid lets
		// onCreateView spot a restart in a new process and create a fresh engine there.
		outState.putInt("pCadEngPid", Process.myPid());
		super.onSaveInstanceState(outState);
    }
}
