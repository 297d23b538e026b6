/*
 * CAD page where the user picks a point on a drawing surface. onCreateView records the engine's
 * lock states and sets its own selection lock; onFinishing puts the recorded states back, and
 * onPause calls it only after isReady has run. Toolbar buttons drive zooming, the point command
 * and permanent snap modes, and updateButtons shows the selection or drawing icon and hides the
 * snap controls while a point is selected. canGoBack collects the selected entities into two
 * lists. handleSelection takes the last one, validates it against the host's staSel and that
 * point's list, then records it in oriSel and selIsSta.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class PointSelectCadFragment extends JMercurioCADFragment implements CadFragmentCallback {
    Button maxExtButton;
    Button zoomWindowButton;
    Button precViewButton;
    Button scaleButton;
    Button selDrawButton;
    Button snapFreeButton;
    Button snapPntButton;
    Button snapMiddleButton;
    Button snapBeginEndButton;
    Button snapIntersectButton;
    Button snapCenterButton;
    Button snapAroundButton;
    Button snapInLineButton;
    ScrollView snapScrollView;
    Button nextButton;

    JViewControlCADSurface cadSurface;

    /**
     * The engine's lock, selection-lock and zoom-window states as found at creation, written back
     * by onFinishing.
     */
    private boolean lockState, selectionLockState, showZoomWindowState;
    JDlgSelPunOriMain selectDialog;

    @Override public View onCreateView(LayoutInflater i, ViewGroup p, Bundle b) {
        // Inflate view
        View v = i.inflate(R.layout.lcb_fragment_mercurio_selpunori_pagecad, p, false);

        selectDialog = (JDlgSelPunOriMain) getActivity();

        // Init cadSurface
        surface = v.findViewById(R.id.selpunori_pagecad_surfcadView);
        cadSurface = (JViewControlCADSurface) surface;

        cadSurface.setViewControlVars(this,false,true);

        super.onCreateView(i, p, b);

        // Save the engine state, restored in onFinishing()
        long hCadEng = cadSurface.engineHandle;
        lockState = NativeLibGcd6cden.GcadEng_GetLock(hCadEng);
        selectionLockState = NativeLibGcd6cden.GcadEng_GetSelectionLock(hCadEng);
        showZoomWindowState = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(hCadEng);

        // For the life of this page the engine runs with selection lock arguments true, false,
        // true, until onFinishing restores the recorded values.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng,true,false,true);

        // Cad buttons
        maxExtButton = v.findViewById(R.id.selpunori_pagecad_btnMaxExt);
        zoomWindowButton = v.findViewById(R.id.selpunori_pagecad_btnZoomWin);
        precViewButton = v.findViewById(R.id.selpunori_pagecad_btnPrecView);
        scaleButton = v.findViewById(R.id.selpunori_pagecad_btnScale);
        selDrawButton = v.findViewById(R.id.selpunori_pagecad_btnSelDraw);

        snapScrollView = v.findViewById(R.id.selpunori_pagecad_scrollViewSnap);
        snapFreeButton = v.findViewById(R.id.selpunori_pagecad_btnSnapFree);
        snapPntButton = v.findViewById(R.id.selpunori_pagecad_btnSnapPnt);
        snapMiddleButton = v.findViewById(R.id.selpunori_pagecad_btnSnapMiddle);
        snapBeginEndButton = v.findViewById(R.id.selpunori_pagecad_btnSnapBeginEnd);
        snapIntersectButton = v.findViewById(R.id.selpunori_pagecad_btnSnapIntersect);
        snapCenterButton = v.findViewById(R.id.selpunori_pagecad_btnSnapCenter);
        snapAroundButton = v.findViewById(R.id.selpunori_pagecad_btnSnapAround);
        snapInLineButton = v.findViewById(R.id.selpunori_pagecad_btnSnapInLine);

        nextButton = v.findViewById(R.id.selpunori_pagecad_btnNext);

        maxExtButton.setOnClickListener(toolbarListener);
        zoomWindowButton.setOnClickListener(toolbarListener);
        precViewButton.setOnClickListener(toolbarListener);
        scaleButton.setOnClickListener(toolbarListener);
        selDrawButton.setOnClickListener(toolbarListener);

        snapFreeButton.setOnClickListener(toolbarListener);
        snapPntButton.setOnClickListener(toolbarListener);
        snapMiddleButton.setOnClickListener(toolbarListener);
        snapBeginEndButton.setOnClickListener(toolbarListener);
        snapIntersectButton.setOnClickListener(toolbarListener);
        snapCenterButton.setOnClickListener(toolbarListener);
        snapAroundButton.setOnClickListener(toolbarListener);
        snapInLineButton.setOnClickListener(toolbarListener);

        nextButton.setOnClickListener(nextListener);

        // When the view is recreated, restore the selection mode
        if (b != null) {
            // The saved flag is hasSelectedPoint, so false means no point was selected at rotation
            // and the point command is restarted.
            if (!b.getBoolean("bIsInSelectionMode"))
                cadSurface.startPointCommand();
        }

        // Called last, so icons and snap visibility match the surface state after any restart of
        // the point command.
        updateButtons();

        return v;
    }

    @Override
    protected void onFinishing() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockState, selectionLockState, showZoomWindowState);
        super.onFinishing();
    }

    @Override public void onCadStart() {
        updateButtons();
    }

    @Override public void onPause() {
        // The engine states are restored on pause only once isReady has set pendingRestore.
        // Pausing before that leaves this page's selection lock in place.
        if (pendingRestore)
            onFinishing();
        super.onPause();
    }

    private boolean pendingRestore = false;

    @Override public boolean isReady() {
        pendingRestore = true;
        return true;
    }

    /**
     * A point picked on the surface ends the dialog with the current selection, like the next
     * button.
     */
    @Override
    public void onPointSelected() {
        selectDialog.finishWithSelection();
    }

    /**
     * Callback overrides that do nothing on this page.
     */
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
    public void refresh() {
    }

    @Override
    public void onGraphicPointCreated() {

    }

    /**
     * With a selected point the button shows the selection icon and every snap control is
     * INVISIBLE, which still keeps its layout space. Otherwise the draw icon and every snap
     * control are shown.
     */
    public void updateButtons() {
        // Adjust selDraw and snaps
        if (cadSurface.hasSelectedPoint()) {
            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            snapScrollView.setVisibility(View.INVISIBLE);
            snapFreeButton.setVisibility(View.INVISIBLE);
            snapPntButton.setVisibility(View.INVISIBLE);
            snapMiddleButton.setVisibility(View.INVISIBLE);
            snapBeginEndButton.setVisibility(View.INVISIBLE);
            snapIntersectButton.setVisibility(View.INVISIBLE);
            snapCenterButton.setVisibility(View.INVISIBLE);
            snapAroundButton.setVisibility(View.INVISIBLE);
            snapInLineButton.setVisibility(View.INVISIBLE);
        } else {
            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            snapScrollView.setVisibility(View.VISIBLE);
            snapFreeButton.setVisibility(View.VISIBLE);
            snapPntButton.setVisibility(View.VISIBLE);
            snapMiddleButton.setVisibility(View.VISIBLE);
            snapBeginEndButton.setVisibility(View.VISIBLE);
            snapIntersectButton.setVisibility(View.VISIBLE);
            snapCenterButton.setVisibility(View.VISIBLE);
            snapAroundButton.setVisibility(View.VISIBLE);
            snapInLineButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both lists are cleared and filled by collectSelectedPoints in canGoBack and read by
     * handleSelection.
     */
    ArrayList<Long> selectedEnts = new ArrayList<>();
    ArrayList<Long> selectedUserData = new ArrayList<>();

    ThrottledClickListener toolbarListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            // Clicks arriving while cadSurface is null are ignored.
            if (cadSurface == null)
                return;

            // The clicked view id selects the action. Each snap button passes its own flag value
            // with enable true to GcadEng_SetPermanentSnapper, and any click ends by refreshing
            // the buttons.
            int vid = v.getId();

            long hCadEng = cadSurface.engineHandle;

            if (vid == R.id.selpunori_pagecad_btnMaxExt) {
                cadSurface.zoomToBounds(0,0,0,0);
            } else if (vid == R.id.selpunori_pagecad_btnZoomWin) {
                cadSurface.viewZoomWindow();
            } else if (vid == R.id.selpunori_pagecad_btnPrecView) {
                cadSurface.zoomPrevious();
            } else if (vid == R.id.selpunori_pagecad_btnScale) {
                cadSurface.toggleScale();
            } else if (vid == R.id.selpunori_pagecad_btnSelDraw) {
                cadSurface.startPointCommand();
            } else if (vid == R.id.selpunori_pagecad_btnSnapFree) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x10000);
            } else if (vid == R.id.selpunori_pagecad_btnSnapPnt) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x200);
            } else if (vid == R.id.selpunori_pagecad_btnSnapMiddle) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x2);
            } else if (vid == R.id.selpunori_pagecad_btnSnapBeginEnd) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x1);
            } else if (vid == R.id.selpunori_pagecad_btnSnapIntersect) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x4);
            } else if (vid == R.id.selpunori_pagecad_btnSnapCenter) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x10);
            } else if (vid == R.id.selpunori_pagecad_btnSnapAround) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x20);
            } else if (vid == R.id.selpunori_pagecad_btnSnapInLine) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(hCadEng, true, 0x400);
            }
            updateButtons();
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            selectDialog.finishWithSelection();
        }
    };

    public boolean validatePoint(long hPun, long hUserEnt) {
        // When user data is present and the host asks for a station only, any entity whose user
        // type is not 1 is rejected with its own toast.
        if (hUserEnt != 0) {
            if (selectDialog.onlySta && NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt(cadSurface.engineHandle, hUserEnt) != 1) { //E' stato richiesto una Stazione (user type = 1 ) , solo stazioni valide
                CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgPntSelNoSta, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        long hPunSta = selectDialog.staSel;
        // With no staSel there is nothing to compare against, so every point passes.
        if (hPunSta == 0)
            return true;

        boolean validato = true;
        String nome_sta = NativeLibGmw2dtgn.Egn_GetNome(hPunSta);
        String nome_nuovo = NativeLibGmw2dtgn.Egn_GetNome(hPun);
        double recX=NativeLibGmw2dtgn.Egn_GetCoordX(hPun);
        double recY=NativeLibGmw2dtgn.Egn_GetCoordY(hPun);
        double recZ=NativeLibGmw2dtgn.Egn_GetCoordZ(hPun);

        // The picked point is rejected if it shares the station's name and any single coordinate
        // is exactly equal. For example, station "A" at (10, 20, 5) and a pick named "A" at (10,
        // 99, 7) fail on X, while "A" at (11, 21, 6) passes this check.
        if (nome_sta.compareTo(nome_nuovo) ==0){
            double staX=NativeLibGmw2dtgn.Egn_GetCoordX(hPunSta);
            double staY=NativeLibGmw2dtgn.Egn_GetCoordY(hPunSta);
            double staZ=NativeLibGmw2dtgn.Egn_GetCoordZ(hPunSta);

            validato=!( staX == recX || staY == recY || staZ == recZ);
        }

        long hPunLib = NativeLibGmw8flce.GetLibCmp();
        int dimOriIntegrazione = NativeLibGmw3dtlc.LibCmp_GetPunArSize(hPunLib, hPunSta);
        // Every point in staSel's list is checked by the same name and any-coordinate rule. The
        // loop does not stop early, and any match fails the whole check.
        for (int i = 0; i < dimOriIntegrazione; i++) {
            long handle = NativeLibGmw3dtlc.LibCmp_GetPunAt(hPunLib, hPunSta, i);
            String nome_doppione = NativeLibGmw2dtgn.Egn_GetNome(handle);
            if (nome_doppione.compareTo(nome_nuovo) == 0){
                double pntX=NativeLibGmw2dtgn.Egn_GetCoordX(handle);
                double pntY=NativeLibGmw2dtgn.Egn_GetCoordY(handle);
                double pntZ=NativeLibGmw2dtgn.Egn_GetCoordZ(handle);

                if (pntX == recX || pntY == recY || pntZ == recZ)
                    validato=false;
            }
        }

        // One error toast covers both the station and the list checks.
        if (!validato) {
            CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgPntSelErr, Toast.LENGTH_LONG).show();
        }

        return validato;
    }

    @Override
    public boolean canGoBack() {
        // The lists are emptied first, so handleSelection sees only this call's selection.
        selectedEnts.clear();
        selectedUserData.clear();
        boolean okSelection = cadSurface.collectSelectedPoints(selectedEnts, selectedUserData);
        // With nothing collected and no earlier oriSel, the user gets a toast. With an earlier
        // oriSel, that selection is undone: selIsSta false, code 4 cleared (except for
        // eOriForAllign), oriSel zeroed and all engine entities deselected. Either way the method
        // returns false.
        if (!okSelection) {
            long oriSel=selectDialog.oriSel;
            if ( oriSel == 0) {
                CustomToast.makeErrorToast(getActivity().getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
            } else {
                selectDialog.selIsSta = false;
                if (oriSel != 0) {
                    if (selectDialog.oriType != JDlgSelPunOriMain.OriType.eOriForAllign)
                        NativeLibGmw2dtgn.Egn_SetCode (oriSel, 4, false);
                    selectDialog.oriSel =0;
                }
                NativeLibGcd6cden.GcadEng_DeselectAllEnt(cadSurface.engineHandle);
            }
        }
        return okSelection;
    }

    public boolean handleSelection () {
        boolean okHandle=false;
        // Expects selectedEnts to be non-empty, as after canGoBack returns true; on an empty list
        // get(-1) throws IndexOutOfBoundsException.
        long hSelectedEnt=selectedEnts.get(selectedEnts.size()-1);

        if (hSelectedEnt != 0) {
            selectDialog.oriSel=hSelectedEnt;
            // User data stays 0 when none was collected, so validatePoint skips its user-type
            // check and the switch below is skipped.
            long hSelectedEntUserData=0;
            if ( selectedUserData.size() > 0 )
                hSelectedEntUserData = selectedUserData.get(selectedUserData.size() - 1);

            // If point is not valid, we reset and exit.
            if (!validatePoint(hSelectedEnt, hSelectedEntUserData)) {
                // On rejection the selection origin is reset, every collected entity is deleted
                // with Egn_Delete, and oriSel is zeroed. selectedUserData is left as is until the
                // next canGoBack clears it.
                cadSurface.resetSelectionOrigin();
                int selSize = selectedEnts.size();
                for (int i = 0; i < selSize; i++)
                    NativeLibGmw2dtgn.Egn_Delete(selectedEnts.get(i));
                selectedEnts.clear();
                selectDialog.oriSel = 0;
                return false;
            }

            // At this point the point is valid (has passed the validatePoint check).
            if (selectedUserData.size() > 0) {
                // Only the low four bits of the user type choose the case, so type 0x21 takes case
                // 1. Case 1 also marks selIsSta, cases 2, 8, 9 and 12 only set code 4 on the
                // user-data handle, and other types change nothing.
                switch (NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt(cadSurface.engineHandle, hSelectedEntUserData) & 0xF) {
                    case 1:  // stazione
                        selectDialog.selIsSta = true;
                        long hSta = NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(cadSurface.engineHandle, hSelectedEntUserData);
                        NativeLibGmw2dtgn.Egn_SetCode (hSta, 4, true);
                        break;

                    case 2:
                    case 8:
                    case 9:
                    case 12:
                        long hPuntoRilevato = NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(cadSurface.engineHandle, hSelectedEntUserData);
                        NativeLibGmw2dtgn.Egn_SetCode (hPuntoRilevato, 4, true);
                        break;

                    default:
                        break;
                }
            }
            okHandle=true;
        }
        return okHandle;
    }

    // Retain variables on screen rotation
    @Override public void onSaveInstanceState(Bundle b) {
        // Read back in onCreateView to decide whether the point command must be restarted.
        b.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());
        super.onSaveInstanceState(b);
    }
}
