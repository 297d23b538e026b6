/*
 * Shows a CAD surface page in the profile-selection dialog and lets the user zoom it with three
 * buttons. When the view is created, the fragment records the engine's lock, selection-lock and
 * zoom-window flags. It then sets its own selection lock, and onFinishing writes the recorded
 * flags back. The hosting activity is cast to JDlgSelProfileAltiMain, and refresh uses it to get
 * the two profile handles that the native copy works on. The cancel and next buttons and the point
 * and dialog callbacks have empty bodies here.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.CadProfileView;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JViewControlCADSurfaceProfile;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class SelProfileAltiCadFragment extends JMercurioCADFragment implements CadFragmentCallback {
    Button btnMaxExt;
    Button btnZoomWin;
    Button btnPrecView;
    Button btnCancel;
    Button btnNext;

    JViewControlCADSurfaceProfile cadSurface;
    /**
     * The engine flags as they stood before onCreateView changed them; onFinishing passes them
     * back to GcadEng_SetSelectionLock in this same order.
     */
    private boolean savedLock;
    private boolean savedSelectionLock;
    private boolean savedShowZoomWindow;
    JDlgSelProfileAltiMain selectDialog;

    /**
     * Applies the same (true, false, true) selection lock as onCreateView, but on the handle from
     * GetCadEng rather than on cadSurface.engineHandle.
     */
    public void lockSelection() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofilealti_pagecad, container, false);

        // The layout's CAD view goes into the inherited surface field and is also kept as
        // cadSurface, so this layout must hold a JViewControlCADSurfaceProfile or the second cast
        // throws.
        surface = (CadProfileView)view.findViewById(R.id.selprofilealti_pagecad_surfcadView);
        cadSurface = (JViewControlCADSurfaceProfile)surface;

        // The host activity must be a JDlgSelProfileAltiMain, or this cast throws
        // ClassCastException.
        selectDialog = (JDlgSelProfileAltiMain)getActivity();
        super.onCreateView(inflater, container, savedInstanceState);

        // Remember the engine state so it can be restored when the fragment finishes
        long engine = cadSurface.engineHandle;
        savedLock = NativeLibGcd6cden.GcadEng_GetLock(engine);
        savedSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(engine);
        savedShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engine);

        // All three flags are read before this call, so the values that onFinishing restores are
        // the ones from before this page changed them.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(engine, true, false, true);

        btnMaxExt = (Button)view.findViewById(R.id.selprofilealti_pagecad_btnMaxExt);
        btnZoomWin = (Button)view.findViewById(R.id.selprofilealti_pagecad_btnZoomWin);
        btnPrecView = (Button)view.findViewById(R.id.selprofilealti_pagecad_btnPrecView);
        btnCancel = (Button)view.findViewById(R.id.selprofilealti_pagecad_btnCanc);
        btnNext = (Button)view.findViewById(R.id.selprofilealti_pagecad_btnNext);

        // The three zoom buttons share one listener, which tells them apart by view id.
        btnMaxExt.setOnClickListener(this.cadButtonListener);
        btnZoomWin.setOnClickListener(this.cadButtonListener);
        btnPrecView.setOnClickListener(this.cadButtonListener);
        btnCancel.setOnClickListener(this.cancelListener);
        btnNext.setOnClickListener(this.nextListener);

        return view;
    }

    @Override
    protected void onFinishing() {
        // Restores the flags through the GetCadEng handle, which is not necessarily the handle
        // they were read from in onCreateView.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), savedLock, savedSelectionLock, savedShowZoomWindow);
        super.onFinishing();
    }

    @Override
    public void onCadStart() {
        this.updateButtons();
    }

    public void updateButtons() {
    }

    @Override
    public void refresh() {
        // Both fragments pass the profile handle first and the calculated-profile handle second to
        // the same native copy.
        long h1 = this.selectDialog.getCalcProfileHandle();
        long h2 = this.selectDialog.getProfileEgnHandle();
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(h2, h1);

        this.updateButtons();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        // isReady always returns true here, so each call stops the running engine command and
        // allows going back.
        if (this.isReady()) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
            return true;
        }
        return false;
    }

    ThrottledClickListener cadButtonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Clicks that arrive before onCreateView has bound the surface are ignored.
            if (cadSurface == null) {
                return;
            }

            int id = view.getId();

            if (id == R.id.selprofilealti_pagecad_btnMaxExt) {
                // The maximum-extent button calls zoomToRect with an all-zero rectangle.
                cadSurface.zoomToRect(0, 0, 0, 0);
            }
            else if (id == R.id.selprofilealti_pagecad_btnZoomWin) {
                cadSurface.viewZoomWindow();
            }
            else if (id == R.id.selprofilealti_pagecad_btnPrecView) {
                cadSurface.zoomPrevious();
            }
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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
}
