/*
 * Shows a CAD view of the point being staked out, draws markers for the picked entity and the pick
 * position, and offers a quick-action menu of view commands. onCreateView saves the engine's lock
 * flags, locks selection, and creates the cross marker; onCadStart then calls setupView, which
 * creates the other markers and records the reference system and view window. onFinishing restores
 * all of these saved values once. openCadView deletes every marker and unlocks selection;
 * onCadViewClosed recreates the markers and locks selection again. zoomToPick recentres the view
 * and redraws the cross, but only while neither this fragment nor its activity is paused.
 */
package lannebex.mercurio.gpspick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.NavItem;
import lannebex.mercurio.basesupport.QuickActionPopup;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Classe per la visualizzazione del puntatore e della mappa
 */
public class JGpsPickPageCad extends JMercurioCADFragment implements
		CadFragmentCallback {

	/**
	 * The same object as the inherited surface, cast to the view-control type that offers zoom,
	 * scale and view handles.
	 */
	JViewControlCADSurface cadSurface;

    ImageButton cmdButton;

    /**
     * Each click builds a new popup from the current state, so the mode and scale items always
     * match modeAuto and the scale's visibility at that moment.
     */
    ThrottledClickListener cmdListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            final QuickActionPopup quickPopup = new QuickActionPopup(cmdButton.getContext());
            buildMenu(quickPopup);
            quickPopup.setActionListener(new QuickActionPopup.ActionListener() {
                @Override
                public void onActionClick(QuickActionPopup quickAction, int position, int actionID) {
                    // buildMenu only adds ids 1 or 2, 3 to 6, and 9 or 10; the other cases run
                    // only if an action with that id is added elsewhere.
                    switch (actionID) {
                        case 1:
                        case 2: toggleMode(); break;
                        case 3: undo(); break;
                        case 4: zoomExtents(); break;
                        case 5: centerOnPick(); break;
                        case 6: zoomWindow(); break;
                        case 9:
                        case 10: cadSurface.toggleScale(); break;
                        case 11: openCadView(pickDialog); break;
                        case 12: openLayersDialog(pickDialog); break;
                        case 13: openDrawingsDialog(pickDialog); break;
                        case 14:
                        case 15: openEgnDisplayDialog(pickDialog, actionID == 15); break;
                        case 16: openPointDistDialog(pickDialog); break;
                    }
                    // The popup stays open after the mode, undo, zoom-extents, centre and scale
                    // actions, so several view steps can be done in a row; any other id closes it.
                    boolean dismiss = actionID == 2 || actionID == 1 || actionID == 3 || actionID == 4 || actionID == 5 || actionID == 9 || actionID == 10 ? false : true;
                    quickPopup.setDismissOnClick(dismiss);
                    // After a mode or scale toggle, the menu is rebuilt so it shows the opposite
                    // item, for example "manual" in place of "auto".
                    if (actionID == 2 || actionID == 1 || actionID == 9 || actionID == 10) {
                        quickPopup.clearActions();
                        buildMenu(quickPopup);
                    }
                }
            });
            // buildMenu always adds seven actions, so the width is 7 * 90 + 4 = 634.
            quickPopup.setMaxWidthRes(quickPopup.getActionCount() * 90 + 4);
            quickPopup.show(cmdButton);
        }
    };

    /**
     * Engine lock flags read before this fragment changes them; onFinishing writes them back.
     */
    private boolean savedLock;
	private boolean savedSelectionLock;
    private boolean savedShowZoomWindow;

    /**
     * Restored from the saved bundle when there is one; a fresh start sets modeAuto to true and
     * modePolar to false.
     */
    protected boolean modePolar = false;
	protected boolean modeAuto = false;
	
	protected boolean drawn = false;
	
	/**
	 * Reference system and view window captured in setupView and written back to the engine in
	 * onFinishing; these defaults apply only if setupView never ran.
	 */
	protected double refSysZ = 0.0f;
	protected double refSysY = 0.0f;
	protected double refSysX = 0.0f;
	protected double viewMinY = 0.0f;
	protected double viewMinX = 0.0f;
	protected double viewMaxY = 1000.f;
	protected double viewMaxX = 1000.f;
	
	JDlgGpsPickMain pickDialog = null;
	
	/**
	 * Native handle to the GPS option list, mirrored by opzEntries between loadOpzList and
	 * saveOpzList.
	 */
	protected long opzListHandle = 0L;

	/**
	 * Native marker handles; 0 means not created, and every create or delete checks against 0.
	 */
	protected long crossMarker = 0L;
    protected long lineMarker = 0L;
    protected long polylineMarker = 0L;
    protected long arcMarker = 0L;
    protected long planeMarker = 0L;
	
	protected ArrayList<OpzEntry> opzEntries = new ArrayList<OpzEntry>();

	private boolean released = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
	    
		// The view is not attached here (false); the fragment manager adds it to container.
		final View ret = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagecad, container,
							              false);
		
		// command bar
		cmdButton = (ImageButton) ret.findViewById(R.id.gpspickcad_btncadcmds);

		surface = (JMercurioCADSurfaceEntity) ret
				.findViewById(R.id.gpspickcad_surfcadView);

        cadSurface = (JViewControlCADSurface) surface;
		
		final long cadEngHandle = NativeLibGmw8flce.GetCadEng();
		// Must run before the lock is changed just below, or onFinishing would restore the locked
		// state instead of the original one.
		savedLock = NativeLibGcd6cden.GcadEng_GetLock(cadEngHandle);
    	savedSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEngHandle);
        savedShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEngHandle);
    	NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngHandle, true, true, false);
        cadSurface.setViewControlVars(this, true, true);

		// Called after setViewControlVars, so the base class sets up a surface that is already
		// configured.
		super.onCreateView(inflater, container, savedInstanceState);
		// assegna listeners ale button
        cmdButton.setOnClickListener(cmdListener);

		// The host activity must be a JDlgGpsPickMain, or this cast throws.
		pickDialog = (JDlgGpsPickMain) getActivity();
		
		long libGps = NativeLibGmw8flce.GetLibGps();
		crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEngHandle, this.cadSurface.cadViewHandle);
		opzListHandle = NativeLibGmw3dtgp.LibGps_GetOpzListDisGps(libGps);
		if (savedInstanceState == null) {
			modeAuto = true;
			modePolar = false;
		} else {
			modeAuto = savedInstanceState.getBoolean("ModeAuto");
			modePolar = savedInstanceState.getBoolean("ModePolar");
		}
		
		loadOpzList();
		
		// paused starts true and is cleared only in onResume, so this call returns at once when
		// reached from onCreateView.
		zoomToPick();
		updateModeIcon();
		
		return ret;
	}
	
	/**
	 * Runs from onCadStart. A marker is created only when its handle is 0, so a second call reuses
	 * the existing markers.
	 */
	public void setupView() {
        long cadEngHandle = NativeLibGmw8flce.GetCadEng();
        if (lineMarker == 0L) lineMarker = NativeLibGcd6cden.LineMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        if (polylineMarker == 0L) polylineMarker = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        if (arcMarker == 0L) arcMarker = NativeLibGcd6cden.ArcMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        if (planeMarker == 0L) planeMarker = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        drawPickedEntity();
        // North orientation is switched on only after the picked entity is drawn; onFinishing
        // switches it off again.
        NativeLibGcd6cden.GcadEng_SetNordOriented(cadEngHandle, this.cadSurface.cadViewHandle, true);
        this.cadSurface.refreshViewInfo();
        double[] refSys = new double[3];
        // The reference system and view window are read after refreshViewInfo, so onFinishing
        // restores the window as it was when this fragment set it up.
        NativeLibGcd6cden.GcadEng_GetWindowRefSys(cadEngHandle, refSys);
        refSysX = refSys[0];
        refSysY = refSys[1];
        refSysZ = refSys[2];

        double[] viewWindow = new double[4];
        NativeLibGcd6cden.GcadEng_GetViewWindow(cadEngHandle, this.cadSurface.cadViewHandle, viewWindow);
        viewMinX = viewWindow[0];
        viewMinY = viewWindow[1];
        viewMaxX = viewWindow[2];
        viewMaxY = viewWindow[3];

        long acquisition = pickDialog.getAcquisition();
        double angToNord = NativeLibGmw5ucsa.AcquisPiccEx_GetAngDiffToNord(acquisition);
        // A zero angle leaves the view unrotated. Otherwise the angle in gon is turned into
        // radians about the rotation point; for example, 100 gon * 0.01570796327 = 1.5708 rad.
        if (angToNord != 0.0) {
            double centerX = NativeLibGmw5ucsa.AcquisPiccEx_GetXPntRot(acquisition);
            double centerY = NativeLibGmw5ucsa.AcquisPiccEx_GetYPntRot(acquisition);
            // da gradi centesimali a radianti (PI / 200)
            NativeLibGcd6cden.GcadEng_SetViewRotate(cadEngHandle, this.cadSurface.cadViewHandle, centerX, centerY,
                    angToNord * 0.01570796327, true);
            NativeLibGcd6cden.GcadEng_GetViewInfo(cadEngHandle, this.cadSurface.cadViewHandle);
        }

    }

    /**
     * The first matching case among line, polyline, arc and plane is drawn with its own marker; if
     * none matches, nothing is drawn.
     */
    void drawPickedEntity() {
        long pickedEnt;
        double coordLine[];
        if (pickDialog.isOnLine()) {
            pickedEnt = pickDialog.getMeasuredPoint();
            coordLine = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(pickedEnt);
            // Passes the first six values of the computed line to the line marker.
            NativeLibGcd6cden.LineMarkDrawer_Draw(lineMarker, coordLine[0], coordLine[1], coordLine[2], coordLine[3], coordLine[4], coordLine[5], 1, 0x00ff00ff, false);
        } else if (pickDialog.isOnPolyLine()) {
            pickedEnt = pickDialog.getMeasuredPoint();
            coordLine = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetCalcCoordPolyLine(pickedEnt);
            // The array holds three values per vertex, so 12 values give 4 vertices.
            NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(polylineMarker, coordLine.length / 3, coordLine, 1, 0x00ff00ff, false);
        } else if (pickDialog.isOnArc()) {
            pickedEnt = pickDialog.getMeasuredPoint();
            coordLine = NativeLibGmw4uclc.CalcArcPiccBase_GetCalcCoordArc(pickedEnt);
            // The arc is drawn using the Z axis of its own reference system.
            long ecsRefSys = NativeLibGmw4uclc.CalcArcPiccBase_GetArcEcs(pickedEnt);
            long zAxis = NativeLibGdk3geom.RefSys_GetZAxis(ecsRefSys);
            NativeLibGcd6cden.ArcMarkDrawer_Draw(arcMarker, coordLine[0], coordLine[1], coordLine[2], coordLine[3], coordLine[4], coordLine[5], 1, 0x00ff00ff, false, zAxis);
        } else if (pickDialog.isOnPlane()) {
            pickedEnt = pickDialog.getMeasuredPoint();
            // Room for 5 vertices of three values each, drawn as one closed outline only when the
            // native call reports success.
            double points[] = new double[15];
            if (NativeLibGmw4uclc.CalcPlanePiccBase_GetCalcCoordPlane(pickedEnt, points)) {
                NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(planeMarker, 5, points, 1, 0x00ff00ff, false);
            }
        }
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {

		// These keys are read back in onCreateView when the fragment is recreated.
		outState.putBoolean("ModeAuto", modeAuto);
		outState.putBoolean("ModePolar", modePolar);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
	
	/**
	 * Starts true so that zoomToPick does nothing until the fragment has resumed.
	 */
	protected boolean paused = true;
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	public void updateModeIcon() {

		cmdButton.setImageResource(modeAuto ? R.drawable.ste_gpscadauto : R.drawable.ste_gpscadmanual);
	}

	// zoom sul punto picchettato e disegno del marcatore
	public synchronized void zoomToPick() {
		if (paused)
			return;
		if (pickDialog.isPaused())
			return;
		
		
		final long cadEngHandle = this.cadSurface.engineHandle;
		final long cadViewHandle = this.cadSurface.cadViewHandle;
		long acquisition = pickDialog.getAcquisition();
		// Centring is always requested; modeAuto is passed to the native zoom as a separate flag.
		boolean should_center = true;
		long open_offset = pickDialog.getPicchettOptions();

		NativeLibGmw5ucsa.AcquisPiccEx_ZoomPtPicch(acquisition, open_offset, cadEngHandle, cadViewHandle, modeAuto, should_center);

		// The cross marker is redrawn at the acquisition's current X and Y, with Z set to 0.
		double x = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(acquisition);
		double y = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(acquisition);
		NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarker, x, y, 0.0f, 10, 0xFFFFFF);
	}

	@Override
	protected void onFinishing() {
		// released makes the restore run only once, even if onFinishing is called again; paused is
		// set first so a zoomToPick arriving later does nothing.
		if (!released) {
	        released = true;
	        paused = true;
			// Option flags are written back before the native state is restored.
			saveOpzList();
            long cadEngHandle;
	        // Marker handles are deleted but not reset to 0, which the released flag makes
	        // harmless here.
	        if (lineMarker != 0L) NativeLibGcd6cden.LineMarkDrawer_Delete(lineMarker);
            if (polylineMarker != 0L) NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(polylineMarker);
            if (arcMarker != 0L) NativeLibGcd6cden.ArcMarkDrawer_Delete(arcMarker);
            if (planeMarker != 0L) NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(planeMarker);
            if (crossMarker != 0L) NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarker);
            cadEngHandle = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_SetWindowRefSys(cadEngHandle, refSysX, refSysY, refSysZ);
			NativeLibGcd6cden.GcadEng_SetNordOriented(cadEngHandle, this.cadSurface.cadViewHandle, false);
			NativeLibGcd6cden.GcadEng_SetWindowBdry2DCoords(cadEngHandle, this.cadSurface.cadViewHandle, viewMinX, viewMinY, viewMaxX, viewMaxY);
			NativeLibGcd6cden.GcadEng_SetViewInfo(cadEngHandle, this.cadSurface.cadViewHandle, false);
	        // Puts back the three lock flags saved in onCreateView.
	        NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngHandle, savedLock, savedSelectionLock, savedShowZoomWindow);
		}
		super.onFinishing();
	}
	
	/**
	 * Three flags for one entry of the native option list, at the same index.
	 */
	public class OpzEntry {
		public boolean name;
		public boolean quotation;
		public boolean description;

		OpzEntry() {
		}
	}
	
	void loadOpzList() {
		if (cadSurface == null)
			return;
		
		opzEntries.clear();

		// The count is asked for again on each pass, and the list is cleared first so that
		// reloading never duplicates entries.
		for (int i = 0; i < NativeLibGmw3dtgp.OpzListDisGps_GetNuOpz(opzListHandle); i++) {
			OpzEntry entry = new OpzEntry();
			entry.name = NativeLibGmw3dtgp.OpzListDisGps_GetNomeOpzAt(opzListHandle, i);
			entry.description = NativeLibGmw3dtgp.OpzListDisGps_GetDescOpzAt(opzListHandle, i);
			entry.quotation = NativeLibGmw3dtgp.OpzListDisGps_GetQuotOpzAt(opzListHandle, i);
			opzEntries.add(entry);
		}
	}
	
	void saveOpzList() {
		if (cadSurface == null)
			return;
		
		// opzEntries must hold at least as many entries as the native count; if the count has
		// grown since loadOpzList, get(i) throws.
		for (int i = 0; i < NativeLibGmw3dtgp.OpzListDisGps_GetNuOpz(opzListHandle); i++) {
			NativeLibGmw3dtgp.OpzListDisGps_SetNomeOpzAt(opzListHandle, i, opzEntries.get(i).name);
			NativeLibGmw3dtgp.OpzListDisGps_SetDescOpzAt(opzListHandle, i, opzEntries.get(i).description);
			NativeLibGmw3dtgp.OpzListDisGps_SetQuotOpzAt(opzListHandle, i, opzEntries.get(i).quotation);
		}
	}
	
	public boolean isModeAuto() {
		return modeAuto;
	}

    void buildMenu(QuickActionPopup quickAction) {

        // The ids given here are the ones the popup's action switch handles.
        NavItem navAuto = new NavItem(2, getResources().getString(R.string.actioncad_auto), getResources().getDrawable(R.drawable.lgm_gpscadauto));
        NavItem navManual = new NavItem(1, getResources().getString(R.string.actioncad_man), getResources().getDrawable(R.drawable.lgm_gpscadmanual));
        NavItem navBack = new NavItem(3, getResources().getString(R.string.actioncad_back), getResources().getDrawable(R.drawable.lcb_visundo));
        NavItem navZoomExt = new NavItem(4, getResources().getString(R.string.actioncad_zoomext), getResources().getDrawable(R.drawable.lcb_viszoomext));
        NavItem navZoomMis = new NavItem(5, getResources().getString(R.string.actioncad_zoommis), getResources().getDrawable(R.drawable.lgm_gpscadzoommis));
        NavItem navZoomWin = new NavItem(6, getResources().getString(R.string.actioncad_zoomwin), getResources().getDrawable(R.drawable.lcb_viszoomrect));
        NavItem navShowScale = new NavItem(9, getResources().getString(R.string.actioncad_showscale), getResources().getDrawable(R.drawable.lcb_gpscadscaleoff));
        NavItem navHideScale = new NavItem(10, getResources().getString(R.string.actioncad_hidescale), getResources().getDrawable(R.drawable.lcb_gpscadscaleon));

        // Only the mode the user is not in is offered.
        if (isModeAuto()) {
            quickAction.addAction(navManual);
        } else {
            quickAction.addAction(navAuto);
        }
        quickAction.addAction(navBack);
        quickAction.addAction(navZoomExt);
        quickAction.addAction(navZoomMis);
        quickAction.addAction(navZoomWin);
        // The scale item added depends on whether the scale is visible, and its id (9 or 10)
        // selects the matching toggle in the switch.
        if (cadSurface.isScaleVisible()) {
            quickAction.addAction(navShowScale);
        } else {
            quickAction.addAction(navHideScale);
        }
    }

    void toggleMode() {
        // Only the flag and icon change; the new value takes effect at the next zoomToPick.
        modeAuto = !modeAuto;
        updateModeIcon();
    }

    void undo() {
        if (cadSurface != null) cadSurface.zoomPrevious();
    }

    void centerOnPick() {
        if (cadSurface != null) {
            long acquisition = pickDialog.getAcquisition();
            double pickX = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(acquisition);
            double pickY = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(acquisition);
            double pickZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(acquisition);
            // Only X and Y are range-checked; Z is passed through unchecked. If either coordinate
            // is out of range, an error toast is shown and the view is left alone.
            if (NativeLibMercurio.isWithinLimit(pickX) && NativeLibMercurio.isWithinLimit(pickY)) {
                NativeLibGcd6cden.GcadEng_CenterView(NativeLibGmw8flce.GetCadEng(),
                        cadSurface.cadViewHandle, pickX, pickY, pickZ);
            } else {
                CustomToast.makeErrorToast(pickDialog, R.string.ToastNoPointMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    void zoomWindow() {
        if (cadSurface != null) cadSurface.viewZoomWindow();
    }

    void zoomExtents() {
        if (cadSurface != null) cadSurface.zoomToBounds(0, 0, 0, 0);
    }

    /***** CadFragmentCallback ******/

    // Callback methods
    @Override
    public void onNewOriDialogClosed() {

    }

    /**
     * These callbacks do nothing on this page.
     */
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

    /**
     * drawn is set only after setupView finishes, so isDrawn is false while setup is still
     * running.
     */
    @Override
    public void onCadStart() {
        setupView();
        drawn = true;
    }

    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public synchronized void openCadView(Activity parent) {
		// Updates are paused first so that no redraw uses markers while they are being deleted;
		// onCadViewClosed resumes them.
		pickDialog.setUpdatesPaused(true);
		// Each handle is reset to 0 after deletion, so onFinishing and setupView do not touch
		// freed markers.
		if (lineMarker != 0L) {
            NativeLibGcd6cden.LineMarkDrawer_Delete(lineMarker);
            lineMarker = 0L;
        }
        if (polylineMarker != 0L) {
            NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(polylineMarker);
            polylineMarker = 0L;
        }
        if (arcMarker != 0L) {
            NativeLibGcd6cden.ArcMarkDrawer_Delete(arcMarker);
            arcMarker = 0L;
        }
        if (planeMarker != 0L) {
            NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(planeMarker);
            planeMarker = 0L;
        }
        if (crossMarker != 0L) {
            NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarker);
            crossMarker = 0L;
        }
        long acquisition = pickDialog.getAcquisition();
        NativeLibGmw5ucsa.AcquisPiccEx_AnnullaEntGrPicc(acquisition);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(),
                false, false, true);
        // Records whether the scale was visible before hiding it, so onCadViewClosed can show it
        // again.
        reservedFlag = cadSurface.hideScaleIfVisible();
        super.openCadView(parent);
    }

    @Override
    public void onCadViewClosed() {
        // Reverses openCadView: selection is locked again, then all five markers are recreated
        // without checks, since openCadView left every handle at 0.
        long cadEngHandle = NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngHandle, true, true, false);
        lineMarker = NativeLibGcd6cden.LineMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        polylineMarker = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        arcMarker = NativeLibGcd6cden.ArcMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        planeMarker = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEngHandle,
                this.cadSurface.cadViewHandle);
        if (reservedFlag) cadSurface.toggleScale();
        // Only the picked entity is redrawn here; the cross marker stays blank until the next
        // zoomToPick.
        drawPickedEntity();
        // Updates resume last, after every marker exists again.
        pickDialog.setUpdatesPaused(false);
    }
}
