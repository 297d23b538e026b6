/*
 * CAD page of the point-selection dialog: the user picks points on a drawing surface and this page
 * hands them to the JDlgSelPunMain host. onCreateView wires the surface, saves the engine's lock
 * flags and overrides them, and attaches one throttled handler to every zoom and snap button;
 * onFinishing puts the saved flags back. isReady moves the surface's picked entities into the
 * host's selected-point list, and refresh re-selects that list and zooms to it. canGoBack checks
 * the picks against the remaining pick count before committing them. savedSelectionMode, written
 * in onSaveInstanceState, decides whether onResume restarts the point command.
 */
package lannebex.mercurio.libcommonbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * CAD page of the point-selection dialog. Points picked on the surface are moved into the list
 * returned by selPunDialog.getSelectedPoints(). The engine's selection lock is overridden while the
 * page exists and is put back in onFinishing().
 */
public class SelPunCadFragment extends JMercurioCADFragment implements CadFragmentCallback {

    /**
     * Same view as the inherited surface field, typed for the view-control calls. Most methods use
     * it without a null check, so they need onCreateView to have run first.
     */
    JViewControlCADSurface cadSurface;
	Button maxExtButton;
	Button zoomWinButton;
	Button precViewButton;
	Button scaleButton;
	Button selDrawButton;

	ScrollView snapScrollView;
	Button snapFreeButton;
	Button snapPntButton;
	Button snapMiddleButton;
	Button snapBeginEndButton;
	Button snapIntersectButton;
	Button snapCenterButton;
	Button snapAroundButton;
	Button snapInLineButton;

	Button nextButton;
	JDlgSelPunMain selPunDialog;
	/**
	 * These three flags (lock, selection lock, zoom window) are read from the engine in
	 * onCreateView and passed back unchanged in onFinishing.
	 */
	private boolean lockEnabled;
	private boolean selectionLockEnabled;
	private boolean showZoomWindow;
    ThrottledClickListener toolbarClickHandler;
    ThrottledClickListener nextClickHandler;
	/**
	 * Both lists are cleared and refilled on each canGoBack. The point ids are what the alert
	 * buttons and commitSelection act on.
	 */
	ArrayList<Long> selectedPointIds;
	ArrayList<Long> selectedEntityIds;
	private boolean savedSelectionMode;

	public SelPunCadFragment() {
		super();
        // Shared by all toolbar and snap buttons. It branches on the clicked view id, and after
        // any branch, or an unmatched id, it updates the buttons so the draw/select icon and the
        // snap row follow the surface's selection state.
        toolbarClickHandler = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
            // Guards against a click before onCreateView has assigned the surface, since the
            // engine handle is read from it next.
            if (cadSurface == null) {
				return;
			}
				int id = v.getId();
                long engineHandle = cadSurface.engineHandle;
				if (id == R.id.selpun_pagecad_btnMaxExt) {
                    cadSurface.zoomToBounds(0, 0, 0, 0);
				} else if (id == R.id.selpun_pagecad_btnZoomWin) {
                    cadSurface.viewZoomWindow();
				} else if (id == R.id.selpun_pagecad_btnPrecView) {
                    cadSurface.zoomPrevious();
				} else if (id == R.id.selpun_pagecad_btnScale) {
                    cadSurface.toggleScale();
				} else if (id == R.id.selpun_pagecad_btnSelDraw) {
                    cadSurface.startPointCommand();
				} else if (id == R.id.selpun_pagecad_btnSnapFree) {
                    // Each snap button enables a permanent snapper with its own constant; pressing
                    // another button issues a new call with that button's value.
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 65536);
				} else if (id == R.id.selpun_pagecad_btnSnapPnt) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 512);
				} else if (id == R.id.selpun_pagecad_btnSnapMiddle) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 2);
				} else if (id == R.id.selpun_pagecad_btnSnapBeginEnd) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1);
				} else if (id == R.id.selpun_pagecad_btnSnapIntersect) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 4);
				} else if (id == R.id.selpun_pagecad_btnSnapCenter) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 16);
				} else if (id == R.id.selpun_pagecad_btnSnapAround) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 32);
				} else if (id == R.id.selpun_pagecad_btnSnapInLine) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1024);
				}
				updateButtonVisibility();
			    }
		    };
		// Next hands control to the host dialog's promptRegistration.
		nextClickHandler = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				selPunDialog.promptRegistration();
			}
		};
		selectedPointIds = new ArrayList<>();
		selectedEntityIds = new ArrayList<>();
		// onResume compares this with cadSurface.hasSelectedPoint(). Starting as true means the
		// first onResume calls startPointCommand unless the surface already reports a selected
		// point.
		savedSelectionMode = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// surface, cadSurface, selPunDialog and the view-control vars are all set before
		// super.onCreateView is called. The view that call returns is ignored in favour of this
		// inflated layout.
		View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpun_pagecad, container, false);
		surface = (JMercurioCADSurfaceEntity) rootView.findViewById(R.id.selpun_pagecad_surfcadView);
        // cadSurface must be assigned here, because the engine handle below is read from it.
        cadSurface = (JViewControlCADSurface)surface;
		selPunDialog = (JDlgSelPunMain) getActivity();
        cadSurface.setViewControlVars(this, false, false);
		super.onCreateView(inflater, container, savedInstanceState);

        long engineHandle = cadSurface.engineHandle;
		// The current engine flags are read before the override below, so that onFinishing can
		// undo it.
		lockEnabled = NativeLibGcd6cden.GcadEng_GetLock(engineHandle);
		selectionLockEnabled = NativeLibGcd6cden.GcadEng_GetSelectionLock(engineHandle);
		showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engineHandle);
		// The saved lock state is restored in onFinishing()
		NativeLibGcd6cden.GcadEng_SetSelectionLock(engineHandle, true, false, true);

		maxExtButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnMaxExt);
		zoomWinButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnZoomWin);
		precViewButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnPrecView);
		scaleButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnScale);
		selDrawButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSelDraw);

		snapScrollView = (ScrollView)rootView.findViewById(R.id.selpun_pagecad_scrollViewSnap);
		snapFreeButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapFree);
		snapPntButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapPnt);
		snapMiddleButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapMiddle);
		snapBeginEndButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapBeginEnd);
		snapIntersectButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapIntersect);
		snapCenterButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapCenter);
		snapAroundButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapAround);
		snapInLineButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnSnapInLine);

		nextButton = (Button)rootView.findViewById(R.id.selpun_pagecad_btnNext);

		maxExtButton.setOnClickListener(toolbarClickHandler);
		zoomWinButton.setOnClickListener(toolbarClickHandler);
		precViewButton.setOnClickListener(toolbarClickHandler);
		scaleButton.setOnClickListener(toolbarClickHandler);
		selDrawButton.setOnClickListener(toolbarClickHandler);

		snapFreeButton.setOnClickListener(toolbarClickHandler);
		snapPntButton.setOnClickListener(toolbarClickHandler);
		snapMiddleButton.setOnClickListener(toolbarClickHandler);
		snapBeginEndButton.setOnClickListener(toolbarClickHandler);
		snapIntersectButton.setOnClickListener(toolbarClickHandler);
		snapCenterButton.setOnClickListener(toolbarClickHandler);
		snapAroundButton.setOnClickListener(toolbarClickHandler);
		snapInLineButton.setOnClickListener(toolbarClickHandler);

        nextButton.setOnClickListener(nextClickHandler);

		// Sets the first icons and the snap visibility from the surface's current selection state.
		updateButtonVisibility();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden page skips both the point-command restart and the re-selection and zoom.
		if (!isHidden()) {
			// Restarts the point command when the surface's selection state differs from the one
			// saved at the last state save. For example, saved true but no point selected now
			// triggers a restart.
			if (savedSelectionMode != cadSurface.hasSelectedPoint()) {
                cadSurface.startPointCommand();
			}
			refresh();
		}
	}

	@Override
	protected void onFinishing() {
		// Restores the three flags saved in onCreateView, in the same argument order used for the
		// override, before the parent finishes.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLockEnabled, showZoomWindow);
		super.onFinishing();
	}

	@Override
	public void onCadStart() {
		updateButtonVisibility();
	}

	@Override
	public void refresh() {
		// Marks each point in the host's selected list as selected on the drawing, then zooms to
		// the bounds of that same list.
		int righeEGs = selPunDialog.getSelectedPoints().size();
		for (int i = 0; i < righeEGs; i++) {
			NativeLibGmw2dtgn.Egn_SelectEgn(selPunDialog.getSelectedPoints().get(i));
		}
		zoomToSelection();
	}

	@Override
	public boolean isReady() {
		// Check if a selection has been performed, and populate the selected points
        if (cadSurface != null && cadSurface.hasSelectedPoint()) {
			long[] nuEgnsPicked = new long[1];
			long[] pickedEntities = NativeLibGmw9obld.ObjBuildSelPoint_RitrovaPunGrSel(cadSurface.getOBSelPoint(), nuEgnsPicked);
			// The host list is replaced, not appended to, so earlier picks are dropped whenever
			// the surface reports a selection.
			selPunDialog.getSelectedPoints().clear();
			for (int i = 0; i < pickedEntities.length; ++i) {
				// Each picked entity is mapped to its user data, which becomes the stored point
				// id. Entities whose user data is 0 are still unselected but are not stored.
				long userData = NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(cadSurface.engineHandle, pickedEntities[i]);
				NativeLibGcd6cden.GcadEng_UnselectThisEnt(cadSurface.engineHandle, pickedEntities[i]);
                if (userData != 0)
					selPunDialog.getSelectedPoints().add(userData);
			}
            // With no selected point the host list is left untouched; either way the page reports
            // ready.
            cadSurface.resetSelectionOrigin();
		}
		return true;
	}

	public void zoomToSelection() {
		// Bounding box of the selected points, started at ±1.7E200 so the first point sets every
		// bound. For example, points (10,5) and (4,8) give east 4–10 and north 5–8.
		double minEast = 1.7E200, maxEast = -1.7E200, minNorth = 1.7E200, maxNorth = -1.7E200;
		double convValue;

		int righeEGs = selPunDialog.getSelectedPoints().size();
		for (int i = 0; i < righeEGs; i++) {
			long hEgn = selPunDialog.getSelectedPoints().get(i);
			convValue = NativeLibGmw2dtgn.Egn_GetCoordX(hEgn);
			double northValue = NativeLibGmw2dtgn.Egn_GetCoordY(hEgn);
			if (convValue > maxEast)
				maxEast = convValue;
			if (convValue < minEast)
				minEast = convValue;
			convValue = northValue;
			if (convValue > maxNorth)
				maxNorth = convValue;
			if (convValue < minNorth)
				minNorth = convValue;
		}
		// With an empty list the bounds keep their starting values, so whether a zoom happens then
		// depends on what isWithinLimit returns for them.
		if (NativeLibMercurio.isWithinLimit(maxEast) && NativeLibMercurio.isWithinLimit(maxNorth) &&
                NativeLibMercurio.isWithinLimit(minEast) && NativeLibMercurio.isWithinLimit(minNorth)) {
            if (cadSurface != null) {
                // The zoom also needs the surface, for its engine and view handles.
                NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(selPunDialog.getSelectionHandle(), cadSurface.engineHandle,
                        minEast, minNorth, maxEast, maxNorth, cadSurface.cadViewHandle);
            }
		}
	}

	/**
	 * Needs the buttons found in onCreateView, since every view here is dereferenced directly.
	 */
	public void updateButtonVisibility() {
		scaleButton.setCompoundDrawablesWithIntrinsicBounds(cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        // An existing selection shows the select icon and hides every snap control; otherwise the
        // draw icon and all snap controls are shown.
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

	@Override
	public boolean canGoBack() {
		// The lists are cleared first so that each back attempt works only on the points the
		// surface holds now.
		selectedPointIds.clear();
		selectedEntityIds.clear();
        boolean hasPoints = cadSurface.collectSelectedPoints(selectedPointIds, selectedEntityIds);
		// Remaining pick count from the engine's computation library, compared with the collected
		// point count below.
		int pointsToGo = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp());
		// With no picks, back is refused with an error only when getPickType() returns 0. In
		// other modes an empty selection passes.
		if ((selectedPointIds.size() == 0 || !hasPoints) &&
				((JDlgSelPunMain) getActivity()).getPickType() == 0) {
			lannebex.mercurio.basesupport.component.CustomToast.makeErrorToast(getActivity().getBaseContext(),
					R.string.SelPun_PageCad_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			return false;
		}
		else if (selectedPointIds.size() > pointsToGo &&
				((JDlgSelPunMain) getActivity()).getPickType() != 2) {
			AlertDialog.Builder onBackAlertBuilder = new AlertDialog.Builder(this.getView().getContext());
			onBackAlertBuilder.setTitle(R.string.app_name);
			onBackAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			onBackAlertBuilder.setPositiveButton(R.string.MsgResYes, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// Yes keeps points up to the remaining count and deletes the rest. It closes
					// the activity only if the selection array then holds at least one point.
					if (commitSelection()) {
						getActivity().finish();
					}
					dialog.dismiss();
				}
			});
			onBackAlertBuilder.setNegativeButton(R.string.MsgResNo, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// No deletes every collected point, clears the selection array and resets the
					// selection origin, leaving the user on this page.
					for (int i = 0, rowCount = selectedPointIds.size(); i < rowCount; i++) {
						NativeLibGmw2dtgn.Egn_Delete(selectedPointIds.get(i));
					}
					NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(selPunDialog.getSelectionHandle());
                    cadSurface.resetSelectionOrigin();
					dialog.dismiss();
				}
			});
			onBackAlertBuilder.setMessage(R.string.SelPun_PageCad_MsgNoValidPnt);
			onBackAlertBuilder.create().show();
			return false;
		}
		// Reached when neither check above refused back.
		return true;
	}

	/**
	 * Moves selectedPointIds into the host's selection array in CAD mode. validPointsAdded counts
	 * every visited point, kept or deleted, so it acts as the index: with 2 remaining, the first
	 * two are added and any later ones deleted, unless pick type is 2. An event sentinel spans the
	 * loop. Returns true when the array holds at least one point, which can include points added
	 * earlier.
	 */
	public boolean commitSelection() {
		long nuAdrPunSelezAr = selPunDialog.getSelectionHandle();
		int pointsToGo = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp());
		int validPointsAdded = 0;
		long sentinelHandle = NativeLibGcd6cden.GcadEventSentinel_New(NativeLibGmw8flce.GetCadEng());
		// Points beyond the remaining pick count are deleted, unless the dialog mode is 2
		for (int i = 0; i < selectedPointIds.size(); i++) {
			if (validPointsAdded < pointsToGo || ((JDlgSelPunMain) getActivity()).getPickType() == 2) {
				NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(nuAdrPunSelezAr, selectedPointIds.get(i), NativeLibGmw4uclc.commProgModeCad);
			} else {
				NativeLibGmw2dtgn.Egn_Delete(selectedPointIds.get(i));
			}
			++validPointsAdded;
		}
		NativeLibGcd6cden.GcadEventSentinel_Delete(sentinelHandle);
		return NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(nuAdrPunSelezAr) > 0;
	}

	/**
	 * Callback hooks this page does not react to.
	 */
	@Override
	public void onNewOriDialogClosed() { }

	@Override
	public void onGisTypePointCreated() { }

	@Override
	public void onOtherTypePointCreated() { }

	@Override
	public void onGraphicPointCreated() { }

	@Override
	public void onPointSelected() { }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Records the surface's selection state for the comparison made in onResume.
		savedSelectionMode = cadSurface.hasSelectedPoint();
		super.onSaveInstanceState(outState);
	}
}
