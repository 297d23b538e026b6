/*
 * Shows a CAD view for a pick calculation and keeps native marker drawers in step with the
 * calculation held by the host JDlgTopoPickMain activity. onCreateView saves and then sets the
 * engine lock state, creates the drawers (fresh, or again after a restore), records the entry view
 * and draws the reference geometry. updateCalcDrawing then redraws the tangent or polar lines, the
 * cross and the tollTrasv circles from calcPtPicc each time it is called. The command button opens
 * a QuickActionPopup whose entries toggle auto view, polar mode and the scale, or zoom the view.
 * openCadView deletes every drawer and onCadViewClosed recreates them, and the host's
 * acquisition-pending flag blocks updates between the two. releaseNativeMarkers runs once: it
 * frees the drawers, writes the options back and restores the entry view and lock state.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.NavItem;
import lannebex.mercurio.basesupport.QuickActionPopup;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class TopoPickCadFragment extends JMercurioCADFragment implements CadFragmentCallback
{
	/**
	 * Same view object as the inherited surface field, cast so the code can reach the view-control
	 * API and the cadViewHandle used in every native call.
	 */
	JViewControlCADSurface cadSurface;
	
	ImageButton cmdButton;

	/**
	 * View window (min and max corners) read from the engine on a fresh start;
	 * releaseNativeMarkers writes it back through GcadEng_SetWindowBdry2DCoords.
	 */
	protected double origXMin;
	protected double origYMin;
	protected double origXMax;
	protected double origYMax;
	/**
	 * Rotation and centre, read as elements 0, 1 and 2 of GcadEng_GetWindowRefSys on a fresh start
	 * and passed back by restoreViewInfo and releaseNativeMarkers.
	 */
	protected double viewRot;
	protected double centerX;
	protected double centerY;

	/**
	 * Image display flag at entry; when it is true, restoreViewInfo and releaseNativeMarkers call
	 * GcadEng_ShowImages with 0.
	 */
	protected boolean imageOn;
	/**
	 * Set by toggleAutoView on a switch to manual; the next updateCalcDrawing restores the saved
	 * view, centres on the pick and clears it.
	 */
	protected boolean passMan;
	/**
	 * True while lineA, lineB, lineC and the cross are drawn, so their marks are deleted only once
	 * when a difference goes above limit.
	 */
	protected boolean markersDrawn;
	/**
	 * When true, updateCalcDrawing lets CalcPtPicc_WindowLmtChanged move the view; the command
	 * icon and the menu entry follow this flag.
	 */
	protected boolean autoView;
	/**
	 * Selects two polar lines over three tangent lines, both in drawing and in the bounds
	 * computation.
	 */
	protected boolean polar;

	/**
	 * Station handle whose three circles were last drawn; 0 forces a redraw, so every recreation
	 * of the drawers resets it.
	 */
	protected long lastEgn;
	/**
	 * Native drawer handles bound to cadViewHandle; 0 means no drawer, as set by openCadView.
	 */
	protected long lineA;
	protected long lineB;
	protected long lineC;
	protected long linePick;
	protected long polyLinePick;
	protected long arcPick;
	protected long planePick;
	protected long circleA;
	protected long circleB;
	protected long circleC;
	/**
	 * Colours for the three lines and circles, derived in onCreateView from the background colour
	 * or read back from saved state.
	 */
	protected int colLineA;
	protected int colLineB;
	protected int colLineC;
	protected int colCircA;
	protected int colCircB;
	protected int colCircC;
	protected long crossMarker;
	/**
	 * Engine lock, selection lock and zoom-window flags read before onCreateView changes them;
	 * releaseNativeMarkers passes them back in the same order.
	 */
	private boolean lockOnEntry;
	private boolean selectionLockOnEntry;
	private boolean showZoomWindowOnEntry;
	
	/**
	 * Builds a new popup on each throttled click from the current state, so the entries shown
	 * match autoView, polar and scale visibility.
	 */
	ThrottledClickListener cmdClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			final QuickActionPopup qap = new QuickActionPopup(cmdButton.getContext());
			buildCommandMenu(qap);

			// Set listener to handle a click on the popup menu.
			qap.setActionListener(new QuickActionPopup.ActionListener()
			{
				@Override
				public void onActionClick(QuickActionPopup source, int pos, int actionId)
				{
					// Ids 1 and 2 are the manual and auto entries, and buildCommandMenu adds only
					// one of them. Both ids go to the same toggle, as do 9 and 10 for the scale
					// and 11 and 12 for polar or tangent mode.
					switch (actionId)
					{
						case 2:
						case 1:
							toggleAutoView();
							break;

						case 3:
							undoView();
							break;

						case 4:
							zoomToExtents();
							break;

						case 5:
							centerOnPick();
							break;

						case 6:
							zoomWindow();
							break;

						case 9:
						case 10:
							cadSurface.toggleScale();
							break;

						case 11:
						case 12:
							togglePolar();
							break;
					}

					// Keep the menu open for the toggle,
					// undo and zoom actions.
					boolean doDismiss = actionId != 2 && actionId != 1
							&& actionId != 3 && actionId != 4 && actionId != 5
							&& actionId != 11 && actionId != 12 && actionId != 9
							&& actionId != 10;

					// doDismiss is false for every handled id except 6; an id not listed above
					// also gives true.
					qap.setDismissOnClick(doDismiss);

					// After a toggle, rebuild
					// the menu actions.
					if (actionId == 2 || actionId == 1 || actionId == 11 || actionId == 12
							|| actionId == 9 || actionId == 10)
					{
						// Rebuilding after a toggle swaps the paired entry. For example, after id
						// 1 turns autoView off, the menu shows id 2 in its place.
						qap.clearActions();
						buildCommandMenu(qap);
					}
				}
			});

			// Anchor the quick-action popup to the
			// cmdButton button.
			qap.setPopupWidth(qap.getActionCount() * 90 + 4);
			// The width set above follows the entry count. buildCommandMenu adds six or seven
			// entries, so seven gives 7 * 90 + 4 = 634.
			qap.show(cmdButton);
		}
	};

	// Main topo pick dialog
	JDlgTopoPickMain dlgTopoPick = null;
	
	/**
	 * Option flags copied from the engine by pullOpzItems and written back by index in
	 * pushOpzItems.
	 */
	protected ArrayList<OpzItem> opzItems = new ArrayList<>();

	/**
	 * Starts true and is set false only in onResume; onPause and releaseNativeMarkers set it true
	 * again.
	 */
	protected boolean paused = true;
	protected boolean cadStarted = false;
	
	// Is native resource cleanup performed?
	private boolean cleanedUp = false;

	/*********************************************************************
	 * Ciclo di vita dell'Activity
	 * 
	 **********************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Order matters here. cadSurface must exist before the drawers are created on
		// cadViewHandle, and dlgTopoPick must be set before the zoom limits, drawPickMarks and
		// updateCalcDrawing run, because each of them reads it.
		View view = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagecad, container, false);

		cmdButton = (ImageButton) view.findViewById(R.id.topopickcad_btncadcmds);
		this.surface = (JMercurioCADSurfaceEntity) view.findViewById(R.id.topopickcad_surfcadView);
		this.cadSurface = (JViewControlCADSurface) this.surface;

		// Montiamo il CAD
		long cadEng = NativeLibGmw8flce.GetCadEng();
		
		// Salviamo lo stato di lock per ripristinarlo all'uscita
		lockOnEntry = NativeLibGcd6cden.GcadEng_GetLock(cadEng);
		
		// Read before the SetSelectionLock call below overwrites them, so releaseNativeMarkers can
		// restore the entry state.
		selectionLockOnEntry = NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEng);
		showZoomWindowOnEntry = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEng);
		
		// Blocchiamo la selezione
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, true, true, false);
		
		// Registers this fragment with the surface before the superclass sets up the view.
		cadSurface.setViewControlVars(TopoPickCadFragment.this, true, true);

		// Chiamiamo il superclass
		super.onCreateView(inflater, container, savedInstanceState);
		
		cmdButton.setOnClickListener(this.cmdClickListener);
		// The host activity must be a JDlgTopoPickMain; any other type throws ClassCastException
		// here.
		this.dlgTopoPick = (JDlgTopoPickMain) getActivity();
		
		// Orientiamo sempre a nord
		NativeLibGcd6cden.GcadEng_SetNordOriented(cadEng, cadSurface.cadViewHandle, true);
		
		// Keys must match onSaveInstanceState one for one ("bOneRedraw" carries markersDrawn).
		if (savedInstanceState != null)
		{
			// The defaults (a 0 to 1000 window, every flag false) apply only to keys missing from
			// the bundle.
			this.origXMin = savedInstanceState.getDouble("dXMinOrig", 0.0);
			this.origYMin = savedInstanceState.getDouble("dYMinOrig", 0.0);
			this.origXMax = savedInstanceState.getDouble("dXMaxOrig", 1000.0);
			this.origYMax = savedInstanceState.getDouble("dYMaxOrig", 1000.0);
			this.viewRot = savedInstanceState.getDouble("dViewRot", 0.0);
			this.centerX = savedInstanceState.getDouble("dCenterX", 0.0);
			this.centerY = savedInstanceState.getDouble("dCenterY", 0.0);
			this.imageOn = savedInstanceState.getBoolean("bImageOn", false);
			this.passMan = savedInstanceState.getBoolean("bPassMan", false);
			this.markersDrawn = savedInstanceState.getBoolean("bOneRedraw", false);
			this.autoView = savedInstanceState.getBoolean("bAutoView", false);
			this.polar = savedInstanceState.getBoolean("bPolar", false);
			// The previous view released its markers, so new ones are made rather than read back.
			this.lastEgn = 0;
			this.lineA = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.lineB = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.lineC = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.linePick = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.polyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.arcPick = NativeLibGcd6cden.ArcMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.planePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.circleA = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.circleB = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.circleC = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			// Colours are plain ints, so they are read back rather than recomputed; a missing key
			// gives 0.
			this.colLineA = savedInstanceState.getInt("crColLineA", 0);
			this.colLineB = savedInstanceState.getInt("crColLineB", 0);
			this.colLineC = savedInstanceState.getInt("crColLineC", 0);
			this.colCircA = savedInstanceState.getInt("crColCircA", 0);
			this.colCircB = savedInstanceState.getInt("crColCircB", 0);
			this.colCircC = savedInstanceState.getInt("crColCircC", 0);
			this.crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);					
		}
		else
		{
			// Inizializzazioni vere e proprie
			this.origXMin = 0.0;
			this.origYMin = 0.0;
			this.origXMax = 1000.0;
			this.origYMax = 1000.0;

			// Auto view is on for a new session, while polar mode and the pending manual switch
			// start off.
			this.passMan = false;
			this.markersDrawn = false;
			this.lastEgn = 0;
			this.autoView = true;
			this.polar = false;

			this.linePick = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.polyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.arcPick = NativeLibGcd6cden.ArcMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.planePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);

			// Calcola il massimo contrasto rispetto al colore di base
			// di sfondo del CAD
			int baseCol = NativeLibGcd6cden.GcadEng_GetCurrentBkColor(cadEng) ^ 0xffffff;
			// baseCol is the background with its low 24 bits inverted, and each line colour flips
			// further bit groups. For a 0x000000 background, baseCol is 0xffffff, colLineA
			// 0xff00ff, colLineB 0x00ffff and colLineC 0x0000ff.
			this.colLineA = baseCol ^ 0xff00;
			this.colLineB = baseCol ^ 0xff0000;
			this.colLineC = baseCol ^ 0xffff00;
			this.lineA = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.lineB = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.lineC = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			// Circles A and B reuse the line A and B colours; circle C gets its own, which is
			// 0x00ff00 in the same example.
			this.colCircA = this.colLineA;
			this.colCircB = this.colLineB;
			this.colCircC = baseCol ^ 0xff00ff;
			this.circleA = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.circleB = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.circleC = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			this.crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
			
			// Puntamento iniziale
			this.imageOn = NativeLibGcd6cden.GcadEng_GetShowImages(cadEng);
			double viewRef[] = new double[3];
			NativeLibGcd6cden.GcadEng_GetWindowRefSys(cadEng, viewRef);
			
			// The refsys array holds rotation, centre X, centre Y; the view window array holds min
			// X, min Y, max X, max Y. These values replace the 0 to 1000 defaults set above.
			this.viewRot = viewRef[0];
			this.centerX = viewRef[1];
			this.centerY = viewRef[2];
			double viewCoords[] = new double[4];
			NativeLibGcd6cden.GcadEng_GetViewWindow(cadEng, this.cadSurface.cadViewHandle, viewCoords);
			this.origXMin = viewCoords[0];
			this.origYMin = viewCoords[1];
			this.origXMax = viewCoords[2];
			this.origYMax = viewCoords[3];
		}

		// Aree limite di zoom
		double zoomArea = this.dlgTopoPick.option.jumpZoom;
		NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea1(this.dlgTopoPick.calcPtPicc, zoomArea);
		
		// Limit area 2 is three times limit area 1, so a jumpZoom of 5 gives limits of 5 and 15.
		zoomArea *= 3;
		NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea2(this.dlgTopoPick.calcPtPicc, zoomArea);

		// The reference geometry is drawn here and again in onCadViewClosed; updateCalcDrawing
		// does not redraw it.
		this.drawPickMarks();
		this.pullOpzItems();
		
		// Disegniamo la zona di interesse
		this.updateAutoIcon();
		this.updateCalcDrawing();

		return view;
	}
	
	/**
	 * Draws the pick's reference geometry on the drawer that matches the host's type flags,
	 * checked in the order line, polyline, arc, plane. The first true flag wins, and with none set
	 * nothing is drawn. Every mark uses width 1 and colour 0xff00ff.
	 */
	void drawPickMarks()
	{
		if (this.dlgTopoPick.isOnLine)
		{
			// Six doubles: start X, Y, Z, then end X, Y, Z.
			double coords[] = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(this.dlgTopoPick.pickPointHandle);

			double x1 = coords[0];
			double y1 = coords[1];
			double z1 = coords[2];
			double x2 = coords[3];
			double y2 = coords[4];
			double z2 = coords[5];

			NativeLibGcd6cden.LineMarkDrawer_Draw(this.linePick, x1, y1, z1, x2, y2, z2, 1, 0xff00ff, false);
		}
		else if (this.dlgTopoPick.isOnPolyLine)
		{
			double coords[] = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetCalcCoordPolyLine(this.dlgTopoPick.pickPointHandle);
			// The array packs X, Y, Z per vertex, so 12 doubles give 4 vertices; a length that is
			// not a multiple of 3 drops the remainder.
			int nPts = coords.length / 3;
			NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(this.polyLinePick, nPts, coords, 1, 0xff00ff, false);
		}
		else if (this.dlgTopoPick.isOnArc)
		{
			double coords[] = NativeLibGmw4uclc.CalcArcPiccBase_GetCalcCoordArc(this.dlgTopoPick.pickPointHandle);
			
			double x1 = coords[0];
			double y1 = coords[1];
			double z1 = coords[2];
			double x2 = coords[3];
			double y2 = coords[4];
			double z2 = coords[5];

			// Besides its six coordinates, the arc needs the Z axis of its own reference system.
			long 
				arcEcs = NativeLibGmw4uclc.CalcArcPiccBase_GetArcEcs(this.dlgTopoPick.pickPointHandle),
				arcZAx = NativeLibGdk3geom.RefSys_GetZAxis(arcEcs);
			NativeLibGcd6cden.ArcMarkDrawer_Draw(this.arcPick, x1, y1, z1, x2, y2, z2, 1, 0xff00ff, false, arcZAx);
		}
		else if (this.dlgTopoPick.isOnPlane)
		{
			// The plane outline is fetched into an array sized by the caller: five 3D points, 15
			// doubles.
			double coords[] = new double[15];
			NativeLibGmw4uclc.CalcPlanePiccBase_GetCalcCoordPlane(this.dlgTopoPick.pickPointHandle, coords);
			NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(this.planePick, 5, coords, 1, 0xff00ff, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Store view and marker state
		outState.putDouble("dXMinOrig", this.origXMin);
		outState.putDouble("dYMinOrig", this.origYMin);
		outState.putDouble("dXMaxOrig", this.origXMax);
		outState.putDouble("dYMaxOrig", this.origYMax);
		outState.putDouble("dViewRot", this.viewRot);
		outState.putDouble("dCenterX", this.centerX);
		outState.putDouble("dCenterY", this.centerY);
		outState.putBoolean("bImageOn", this.imageOn);
		outState.putBoolean("bPassMan", this.passMan);
		outState.putBoolean("bOneRedraw", this.markersDrawn);
		outState.putBoolean("bAutoView", this.autoView);
		outState.putBoolean("bPolar", this.polar);
		outState.putLong("pLastEgn", this.lastEgn);
		outState.putLong("pLineA", this.lineA);
		outState.putLong("pLineB", this.lineB);
		outState.putLong("pLineC", this.lineC);
		outState.putLong("pLinePick", this.linePick);
		outState.putLong("pPolyLinePick", this.polyLinePick);
		outState.putLong("pArcPick", this.arcPick);
		outState.putLong("pPlanePick", this.planePick);
		outState.putLong("pCircleA", this.circleA);
		outState.putLong("pCircleB", this.circleB);
		outState.putLong("pCircleC", this.circleC);
		outState.putInt("crColLineA", this.colLineA);
		outState.putInt("crColLineB", this.colLineB);
		outState.putInt("crColLineC", this.colLineC);
		outState.putInt("crColCircA", this.colCircA);
		outState.putInt("crColCircB", this.colCircB);
		outState.putInt("crColCircC", this.colCircC);
		outState.putLong("pCross", this.crossMarker);

		// Mandatory call to the superclass.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		this.paused = false;
	}

	/**
	 * paused is set before the superclass pauses and cleared only after it resumes, so the flag is
	 * true during the superclass's own lifecycle work.
	 */
	@Override
	public void onPause()
	{
		this.paused = true;
		super.onPause();
	}

	/**
	 * Shows the auto or manual icon to match autoView; toggleAutoView calls this after each
	 * switch.
	 */
	public void updateAutoIcon()
	{
		// Gestiamo l'Icona del menu
		this.cmdButton.setImageResource(this.autoView ? R.drawable.ste_gpscadauto :
						R.drawable.ste_gpscadmanual);
	}

	/**
	 * Recomputes and redraws the pick result markers. It is synchronized with openCadView, so the
	 * drawers cannot be deleted during a redraw. It returns early when there is no host, when
	 * there is no current station (currentEgn below 0), or while an acquisition is pending, which
	 * openCadView sets while the drawers are gone.
	 */
	public synchronized void updateCalcDrawing()
	{
		if (this.dlgTopoPick == null)
		{
			// Fragment non ancora attivo
			return;
		}

		// Puntiamo la picc corrente
		if (this.dlgTopoPick.currentEgn < 0)
		{
			// Non ancora niente
			return;
		}

		if (this.dlgTopoPick.isAcqPending())
		{
			// Acquisizione in corso
			return;
		}

		long calcPtPicc = this.dlgTopoPick.calcPtPicc;
			 int nuEgnSel = this.dlgTopoPick.currentEgn;

		// curSta is the station handle at index currentEgn in the host's selection array; the
		// circles and the line check below use its coordinates.
		long 
			selHandle = this.dlgTopoPick.getSelectionHandle(),
			curSta = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selHandle, nuEgnSel),
			cadEngine = NativeLibGmw8flce.GetCadEng();

		// Disegniamo la zona di interesse
		boolean isRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(NativeLibGmw8flce.GetStrumentiTop());
		// Auto view hands the window limits to the calculation, passing whether the instrument is
		// remote. In manual mode the view moves only on the one-shot passMan switch.
		if (this.autoView)
		{
			NativeLibGmw4uclc.CalcPtPicc_WindowLmtChanged(calcPtPicc, cadEngine, this.cadSurface.cadViewHandle, isRemote);
		}
		else if (this.passMan)
		{
			// Passaggio in manuale: riporta alla vista ripristinata.
			this.restoreViewInfo();
			this.centerOnPick();
			this.passMan = false;
		}

		// Tolleranze
		double difAng = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(calcPtPicc),
					 difXY = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPicc),
		             difTP = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(calcPtPicc),
		             difL = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(calcPtPicc);
		
		// If any of the four differences is above limit, the result is treated as not computed and
		// the line and cross marks are removed; the circles stay as drawn.
		if (NativeLibMercurio.isAboveLimit(difAng) || NativeLibMercurio.isAboveLimit(difXY) || NativeLibMercurio.isAboveLimit(difTP) || NativeLibMercurio.isAboveLimit(difL))
		{
			if (this.markersDrawn)
			{
				NativeLibGcd6cden.LineMarkDrawer_DeleteMark(this.lineA);
				NativeLibGcd6cden.LineMarkDrawer_DeleteMark(this.lineB);
				NativeLibGcd6cden.LineMarkDrawer_DeleteMark(this.lineC);
				NativeLibGcd6cden.CrossSquareMarkDrawer_DeleteMark(this.crossMarker);
				this.markersDrawn = false;
			}
		}
		else
		{
			// Picc calcolati
			this.markersDrawn = true;
			
			// Only the line, polyline and profile cases feed a position into the calculation; arc
			// and plane picks skip this step.
			if (this.dlgTopoPick.isOnLine)
			{
				// Su linea
				double coords[] = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(this.dlgTopoPick.pickPointHandle);
				
				double 
					ptX = coords[0],
				    ptY = coords[1];
				
				// This is an exact double comparison. When the line's start point equals the
				// current station's X and Y, the end point is fed to the calculation instead.
				if
				(
					ptX == NativeLibGmw2dtgn.Egn_GetCoordX(curSta) &&
					ptY == NativeLibGmw2dtgn.Egn_GetCoordY(curSta)
				)
				{
					// Stiamo mirando a curSta per cui cambiamo X e Y
					ptX = coords[3];
					ptY = coords[4];
				}
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuLinea(calcPtPicc, ptX, ptY);
			}
			else if (this.dlgTopoPick.isOnPolyLine)
			{
				// Su polinea
				double coords[] = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm(this.dlgTopoPick.pickPointHandle);
				// Only the first four doubles of the segment are passed on.
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuPolyLin(calcPtPicc, coords[0], coords[1], coords[2], coords[3]);
			}
			else if (this.dlgTopoPick.isOnPrfl)
			{
				// Su Profilo
				double coords[] = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetPtSuPrfl(this.dlgTopoPick.pickPointHandle);
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuPrfl(calcPtPicc, coords[0], coords[1]);
			}

			// Disegniamo le 3 tangenti.
			if (this.polar)
			{
				// Voglio la polare
				double coords[] = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(calcPtPicc);

				double 
					x1 = coords[0], y1 = coords[1],
				    x2 = coords[2], y2 = coords[3];
				
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineA, x1, y1, 0, x2, y2, 0, 1, this.colLineA, true);
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineC, x1, y1, 0, x1, y1, 0, 1, this.colLineC, true);
				NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(this.crossMarker, x2, y2, 0, 10, 0xffffff);

				coords = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic2(calcPtPicc);
				
				x1 = coords[0]; y1 = coords[1];
				x2 = coords[2]; y2 = coords[3];
				
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineB, x1, y1, 0, x2, y2, 0, 1, this.colLineB, true);
			}
			else
			{
				// Vogliamo le tre tangenti
				double coords[] = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic1(calcPtPicc);
				
				double 
					x1 = coords[0],
					y1 = coords[1],
					x2 = coords[2],
					y2 = coords[3];
				
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineA, x1, y1, 0, x2, y2, 0, 1, this.colLineA, true);

				// Attaccateli al croccino...
				coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(calcPtPicc);
				
				x1 = coords[0]; y1 = coords[1];
				x2 = coords[2]; y2 = coords[3];
				
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineC, x1, y1, 0, x2, y2, 0, 1, this.colLineC, true);
				NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(this.crossMarker, x2, y2, 0, 10, 0xffffff);

				coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic3(calcPtPicc);
				
				x1 = coords[0]; y1 = coords[1];
				x2 = coords[2]; y2 = coords[3];
				
				NativeLibGcd6cden.LineMarkDrawer_Draw(this.lineB, x1, y1, 0, x2, y2, 0, 1, this.colLineB, true);
			}

			// Aggiorna la picc se necessario
			if (this.lastEgn != curSta)
			{
				// Circles are redrawn only when the station changes. Radii are tol, 10*tol and
				// 20*tol, so a tollTrasv of -0.05 gives 0.05, 0.5 and 1.0, since Math.abs drops
				// the sign.
				double tol = Math.abs(this.dlgTopoPick.option.tollTrasv);
				
				double
					centerX = NativeLibGmw2dtgn.Egn_GetCoordX(curSta),
					centerY = NativeLibGmw2dtgn.Egn_GetCoordY(curSta);				
				
				NativeLibGcd6cden.CircleMarkDrawer_Draw(this.circleA, centerX, centerY, 0, 20*tol, 1, this.colCircA);
				NativeLibGcd6cden.CircleMarkDrawer_Draw(this.circleB, centerX, centerY, 0, 10*tol, 1, this.colCircB);
				NativeLibGcd6cden.CircleMarkDrawer_Draw(this.circleC, centerX, centerY, 0, tol, 1, this.colCircC);
				this.lastEgn = curSta;
			}
		}
	}

	/**
	 * Puts back the rotation and centre saved at entry and reapplies the view info. It does
	 * nothing in auto view, and unlike releaseNativeMarkers it leaves the window bounds alone.
	 */
	private void restoreViewInfo()
	{
		if (!this.autoView)
		{
			long cadEng = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_SetWindowRefSys(cadEng, this.viewRot, this.centerX, this.centerY);
			if (this.imageOn)
			{
				NativeLibGcd6cden.GcadEng_ShowImages(cadEng, 0);
			}
			NativeLibGcd6cden.GcadEng_SetViewInfo(cadEng, this.cadSurface.cadViewHandle, false);
		}
	}

	/**
	 * Distrugge i markers di modifica.
	 */
	protected void releaseNativeMarkers()
	{
		// Close if necessary
		if (this.cleanedUp) return;
		// Setting cleanedUp first makes later calls from onFinishing, onDestroyView or
		// onHiddenChanged return at once, so this body runs once per fragment.
		this.cleanedUp = true;
		
		// Prevent updating cleared drawers
		this.paused = true;
		
		// Gestiamo Opzioni
		this.pushOpzItems();
		
		// JNI
		if (this.linePick != 0)
		{
			// Each drawer is deleted only if its handle is non-zero, which skips the drawers that
			// openCadView has already deleted and zeroed.
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.linePick);
		}
		
		if (this.polyLinePick != 0)
		{
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(this.polyLinePick);
		}
		
		if (this.arcPick != 0)
		{
			NativeLibGcd6cden.ArcMarkDrawer_Delete(this.arcPick);
		}
		
		if (this.planePick != 0)
		{
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(this.planePick);
		}
		
		if (this.lineA != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineA);
		}
		
		if (this.lineB != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineB);
		}
		
		if (this.lineC != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineC);
		}
		
		if (this.circleA != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleA);
		}
		
		if (this.circleB != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleB);
		}
		
		if (this.circleC != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleC);
		}
		
		if (this.crossMarker != 0)
		{
			NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(this.crossMarker);
		}

		// After the drawers, the view goes back to its entry state: north orientation off, saved
		// rotation and centre, saved window bounds, then the view info and the three lock flags.
		long cadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetNordOriented(cadEng, this.cadSurface.cadViewHandle, false);
		NativeLibGcd6cden.GcadEng_SetWindowRefSys(cadEng, this.viewRot, this.centerX, this.centerY);
		if (this.imageOn)
		{
			NativeLibGcd6cden.GcadEng_ShowImages(cadEng, 0);
		}
		NativeLibGcd6cden.GcadEng_SetWindowBdry2DCoords(cadEng, this.cadSurface.cadViewHandle, this.origXMin, this.origYMin, this.origXMax, this.origYMax);
		NativeLibGcd6cden.GcadEng_SetViewInfo(cadEng, this.cadSurface.cadViewHandle, false);

		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, lockOnEntry, selectionLockOnEntry, showZoomWindowOnEntry);
	}
	
	@Override
	protected void onFinishing()
	{
		// Release native unmanaged markers
		this.releaseNativeMarkers();
		
		super.onFinishing();
	}

	/**
	 * Replaces opzItems with one entry per option in the engine's display option list, reading the
	 * name, description and quota flags by index. Nothing happens while cadSurface is null.
	 */
	void pullOpzItems()
	{
		if (this.cadSurface != null)
		{
			// Opzioni stampa
			this.opzItems.clear();
			long
				pLibCmp = NativeLibGmw8flce.GetLibCmp(),
				pEtOpz = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(pLibCmp);
			
			for (int i = 0; i < NativeLibGmw3dtgp.OpzListDisGps_GetNuOpz(pEtOpz); i++)
			{
				OpzItem op = new OpzItem();
				op.name = NativeLibGmw3dtgp.OpzListDisGps_GetNomeOpzAt(pEtOpz, i);
				op.description = NativeLibGmw3dtgp.OpzListDisGps_GetDescOpzAt(pEtOpz, i);
				op.quota = NativeLibGmw3dtgp.OpzListDisGps_GetQuotOpzAt(pEtOpz, i);
				this.opzItems.add(op);
			}
		}
	}

	/**
	 * Writes opzItems back by index. The list must hold at least as many items as
	 * OpzEtpDispl_GetNuOpz reports, or get(i) throws IndexOutOfBoundsException.
	 */
	void pushOpzItems()
	{
		if (this.cadSurface != null)
		{
			// Opzioni di stampa
			long
				pLibCmp = NativeLibGmw8flce.GetLibCmp(),
				pEtOpz = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(pLibCmp);
			
			for (int i = 0; i < NativeLibGmw3dtlc.OpzEtpDispl_GetNuOpz(pEtOpz); i++)
			{
				NativeLibGmw3dtlc.OpzEtpDispl_SetNomeOpzAt(pEtOpz, i, this.opzItems.get(i).name);
				NativeLibGmw3dtlc.OpzEtpDispl_SetDescOpzAt(pEtOpz, i, this.opzItems.get(i).description);
				NativeLibGmw3dtlc.OpzEtpDispl_SetQuotOpzAt(pEtOpz, i, this.opzItems.get(i).quota);
			}
		}
	}
	
	/**
	 * Adds one entry from each toggle pair according to the current state, plus undo and three
	 * zoom entries. The polar or tangent entry appears only when the pick is not on a line,
	 * polyline or profile, giving six or seven entries in all.
	 */
	void buildCommandMenu(QuickActionPopup qap)
	{
		// Actions.
		NavItem actionAuto = new NavItem(2, getResources().getString(R.string.actioncad_auto), getResources().getDrawable(R.drawable.lgm_gpscadauto));
		NavItem actionMan = new NavItem(1, getResources().getString(R.string.actioncad_man), getResources().getDrawable(R.drawable.lgm_gpscadmanual));
		NavItem actionPolar = new NavItem(11, getResources().getString(R.string.actioncad_polar), getResources().getDrawable(R.drawable.ltp_topopickpolar));
		NavItem actionTang = new NavItem(12, getResources().getString(R.string.actioncad_tangz), getResources().getDrawable(R.drawable.ltp_topopicktang));
		NavItem actionBack = new NavItem(3, getResources().getString(R.string.actioncad_back), getResources().getDrawable(R.drawable.lcb_visundo));
		NavItem actionZoomExt = new NavItem(4, getResources().getString(R.string.actioncad_zoomext), getResources().getDrawable(R.drawable.lcb_viszoomext));
		NavItem actionZoomMis = new NavItem(5, getResources().getString(R.string.actioncad_zoommis), getResources().getDrawable(R.drawable.lgm_gpscadzoommis));
		NavItem actionZoomWin = new NavItem(6, getResources().getString(R.string.actioncad_zoomwin), getResources().getDrawable(R.drawable.lcb_viszoomrect));
		NavItem actionShowScale = new NavItem(9, getResources().getString(R.string.actioncad_showscale), getResources().getDrawable(R.drawable.lcb_gpscadscaleoff));
		NavItem actionHideScale = new NavItem(10, getResources().getString(R.string.actioncad_hidescale), getResources().getDrawable(R.drawable.lcb_gpscadscaleon));

		if (this.autoView)
		{
			qap.addAction(actionMan);
		}
		else
		{
			qap.addAction(actionAuto);
		}

		qap.addAction(actionBack);

		qap.addAction(actionZoomExt);
		qap.addAction(actionZoomMis);
		qap.addAction(actionZoomWin);

		if (!this.dlgTopoPick.isOnLine && !this.dlgTopoPick.isOnPolyLine && !this.dlgTopoPick.isOnPrfl)
		{
			if (this.polar)
			{
				qap.addAction(actionPolar);
			}
			else
			{
				qap.addAction(actionTang);
			}
		}

		// Which of ids 9 and 10 is added follows isScaleVisible; both toggle the scale.
		if (this.cadSurface.isScaleVisible())
		{
			qap.addAction(actionShowScale);
		}
		else
		{
			qap.addAction(actionHideScale);
		}
	}

	/**
	 * Commuta le modalita' del grafico.
	 */
	protected void toggleAutoView()
	{
		// Switching to manual sets passMan, so updateCalcDrawing restores the saved view and
		// centres on the pick once. Switching to auto lets the calculation drive the window on
		// that same call.
		this.autoView = !this.autoView;
		this.updateAutoIcon();
		if (!this.autoView)
		{
			this.passMan = true;
		}
		this.updateCalcDrawing();
	}

	/**
	 * Commuta le modalita' della tangente.
	 */
	protected void togglePolar()
	{
		// The redraw reuses the same lineA, lineB, lineC and cross drawers in the other mode, so
		// no drawer is created.
		this.polar = !this.polar;
		this.updateCalcDrawing();
	}	
	
	/**
	 * Esegue indietro di vista
	 */
	void undoView()
	{
		if (this.cadSurface != null)
		{
			this.cadSurface.zoomPrevious();
		}
	}

	/**
	 * Riportiamo la vista sul punto di misura
	 */
	void centerOnPick()
	{
		// Centres on the measured point, or on the host's target station when the measured X or Y
		// is above limit.
		if (this.cadSurface != null)
		{
			// Punto misurato
			double 
				picX = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(this.dlgTopoPick.calcPtPicc),
				picY = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(this.dlgTopoPick.calcPtPicc),
				picZ = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(this.dlgTopoPick.calcPtPicc);

			if (NativeLibMercurio.isAboveLimit(picX) || NativeLibMercurio.isAboveLimit(picY))
			{
				// non ancora elaborato
				picX = NativeLibGmw2dtgn.Egn_GetCoordX(this.dlgTopoPick.targetSta);
				picY = NativeLibGmw2dtgn.Egn_GetCoordY(this.dlgTopoPick.targetSta);
				picZ = NativeLibGmw2dtgn.Egn_GetCoordZ(this.dlgTopoPick.targetSta);
			}

			long cadEng = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_CenterView(cadEng, this.cadSurface.cadViewHandle, picX, picY, picZ);
		}
	}

	/**
	 * Zoom su finestra
	 */
	void zoomWindow()
	{
		if (this.cadSurface != null)
		{
			this.cadSurface.viewZoomWindow();
		}
	}

	/**
	 * Zoomiamo sull'estensione del disegno
	 * ma almeno l'estensione d'atti
	 */
	void zoomToExtents()
	{
		// Each computeBoundsRect call zooms to extents and reads the view scale for its padding,
		// so the bounds are recomputed until two in a row match or six calls have been made.
		// Trace: if calls 1 and 2 differ, call 3 makes current equal call 2 and last equal call 3,
		// and the loop checks again with count 3.
		if (this.cadSurface != null)
		{
			// Ricalcoliamo l'estensione finche' non si stabilizza (max 6 calcoli)
			Rect currentBdry = this.computeBoundsRect(),
                  lastBdry    = this.computeBoundsRect();
			int count = 2;
			for (;;)
			{
				if (currentBdry.equals(lastBdry) || count >= 6)
				{
					break;
				}

				Rect newBdry = this.computeBoundsRect();
				count++;
				currentBdry = lastBdry;
				lastBdry = newBdry;
			}

			// Zoomiamo in ext forzato
			this.cadSurface.zoomToBounds(lastBdry.top, lastBdry.left,
										 lastBdry.bottom, lastBdry.right);
		}
	}

	/**
	 * Zooms to extents, then grows a native Rect2D region to hold the pick geometry, the polar or
	 * tangent lines, the three tollTrasv circles, the view window and a padded square round the
	 * cross point. It returns the region as an integer Rect, sets the view info at the end and
	 * deletes every native object it created.
	 */
	private Rect computeBoundsRect()
	{
		long 
			cadEng = NativeLibGmw8flce.GetCadEng(),
			cadView = this.cadSurface.cadViewHandle;
		
		NativeLibGcd6cden.GcadEng_ZoomExtents(cadEng, cadView);
		NativeLibGcd6cden.GcadEng_GetViewInfo(cadEng, cadView);
		long bdryRegion = NativeLibGdk3geom.Rect2D_New();
		NativeLibGdk3geom.Rect2D_InitRegion(bdryRegion);
		
		// Tratto il punto individuato
		double coords[];

		if (this.dlgTopoPick.isOnLine)
		{
			coords = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(this.dlgTopoPick.pickPointHandle);
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView,
					coords[0], coords[1], coords[2],
					coords[3], coords[4], coords[5], bdryRegion);
		}
		else if (this.dlgTopoPick.isOnPolyLine)
		{
			coords = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetCalcCoordPolyLine(this.dlgTopoPick.pickPointHandle);
			int nPts = coords.length / 3;
			// nPts - 1 segments join consecutive vertices; 4 vertices give i = 0 to 2, and the
			// last segment reads coords[6] to coords[11].
			for (int i = 0; i < nPts - 1; i++)
			{
				NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView,
						coords[3 * i], coords[(3 * i) + 1], coords[(3 * i) + 2],
						coords[(3 * i) + 3], coords[(3 * i) + 4], coords[(3 * i) + 5], bdryRegion);
			}
		}
		else if (this.dlgTopoPick.isOnArc)
		{
			coords = NativeLibGmw4uclc.CalcArcPiccBase_GetCalcCoordArc(this.dlgTopoPick.pickPointHandle);

			long 
				arcEcs = NativeLibGmw4uclc.CalcArcPiccBase_GetArcEcs(this.dlgTopoPick.pickPointHandle),
                arcZAx = NativeLibGdk3geom.RefSys_GetZAxis(arcEcs);
			
			NativeLibGcd6cden.UpdateBdryWithArc(cadEng, cadView, 
					coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], arcZAx, bdryRegion);
		}
		else if (this.dlgTopoPick.isOnPlane)
		{
			coords = new double[15];
			NativeLibGmw4uclc.CalcPlanePiccBase_GetCalcCoordPlane(this.dlgTopoPick.pickPointHandle, coords);

			// 5 punti, 4 lati
			for (int i = 0; i < (5 - 1) * 3; )
			{
				// i steps 0, 3, 6, 9 over the 5 points, giving 4 sides; the last side reads
				// coords[9] to coords[14].
				NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, 
						coords[i], coords[i + 1], coords[i + 2],
						coords[i + 3], coords[i + 4], coords[i + 5], bdryRegion);

				i += 3;
			}
		}

		// Risultanti direzioni polari o tang
		double 
			x1, y1,
			x2, y2;
		if (this.polar)
		{
			// Voglio la polare
			coords = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0]; y1 = coords[1];
			x2 = coords[2]; y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x2, y2, 0, bdryRegion);
			// Zero-length line at x1, y1, matching the lineC mark drawn in polar mode.
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x1, y1, 0, bdryRegion);

			coords = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic2(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0]; y1 = coords[1];
			x2 = coords[2]; y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x2, y2, 0, bdryRegion);
		}
		else
		{
			// Vogliamo le tre tangenti
			coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic1(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0]; y1 = coords[1];
			x2 = coords[2]; y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x2, y2, 0, bdryRegion);

			// Attaccateli al croccino...
			coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0]; y1 = coords[1];
			x2 = coords[2]; y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x2, y2, 0, bdryRegion);

			coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic3(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0]; y1 = coords[1];
			x2 = coords[2]; y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x1, y1, 0, x2, y2, 0, bdryRegion);
		}

		// Cerchi della tolleranza trasversale attorno alla stazione corrente
		int nuEgnSel = this.dlgTopoPick.currentEgn;
		long curSta = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(this.dlgTopoPick.getSelectionHandle(), nuEgnSel);
		double tol = Math.abs(this.dlgTopoPick.option.tollTrasv);
		
		// A temporary native point carries the station centre for the three circle calls and is
		// deleted right after them.
		long ptCenter = NativeLibGdk3geom.Pnt3D_New();
		NativeLibGdk3geom.Pnt3D_SetX(ptCenter, NativeLibGmw2dtgn.Egn_GetCoordX(curSta));
		NativeLibGdk3geom.Pnt3D_SetY(ptCenter, NativeLibGmw2dtgn.Egn_GetCoordY(curSta));
		NativeLibGdk3geom.Pnt3D_SetZ(ptCenter, NativeLibGmw2dtgn.Egn_GetCoordZ(curSta));
		NativeLibGcd6cden.UpdateBdryWithCircle(cadEng, cadView, ptCenter, tol * 20, bdryRegion);
		NativeLibGcd6cden.UpdateBdryWithCircle(cadEng, cadView, ptCenter, tol * 10, bdryRegion);
		NativeLibGcd6cden.UpdateBdryWithCircle(cadEng, cadView, ptCenter, tol, bdryRegion);
		NativeLibGdk3geom.Pnt3D_Delete(ptCenter);

		// Gestiamo la finestra attuale bdry
		long viewWindow = NativeLibGdk3geom.Rect2D_New();
		double mapView[] = new double[4];
		// The current view extent (min X, min Y, max X, max Y) goes into a temporary Rect2D that
		// is passed with the region to Rect2D_UpdateRegionFromRect, then deleted.
		NativeLibGcd6cden.GcadEng_GetViewWindowExtent(cadEng, cadView, mapView);
		NativeLibGdk3geom.Rect2D_SetLLCX(viewWindow, mapView[0]);
		NativeLibGdk3geom.Rect2D_SetLLCY(viewWindow, mapView[1]);
		NativeLibGdk3geom.Rect2D_SetURCX(viewWindow, mapView[2]);
		NativeLibGdk3geom.Rect2D_SetURCY(viewWindow, mapView[3]);
		
		NativeLibGdk3geom.Rect2D_UpdateRegionFromRect(viewWindow, bdryRegion);
		mapView[0] = NativeLibGdk3geom.Rect2D_GetLLCX(viewWindow);
		mapView[1] = NativeLibGdk3geom.Rect2D_GetLLCY(viewWindow);
		mapView[2] = NativeLibGdk3geom.Rect2D_GetURCX(viewWindow);
		mapView[3] = NativeLibGdk3geom.Rect2D_GetURCY(viewWindow);
		
		NativeLibGdk3geom.Rect2D_Delete(viewWindow);

		// 10 Pixel
		double scales[] = new double[2];
		NativeLibGcd6cden.GcadEng_GetViewScaleFactors(cadEng, cadView, scales);
		// ext is 10 divided by the first scale factor: a factor of 2 gives 5, so the square runs
		// from x2 - 5 to x2 + 5 and from y2 - 5 to y2 + 5.
		double ext = 10 / scales[0];

		if (this.polar)
		{
			coords = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0];
			y1 = coords[1];
			x2 = coords[2];
			y2 = coords[3];
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x2 - ext, y2 - ext, 0, x2 + ext, y2 + ext, 0, bdryRegion);
		}
		else
		{
			coords = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(this.dlgTopoPick.calcPtPicc);
			x1 = coords[0];
			y1 = coords[1];
			x2 = coords[2];
			y2 = coords[3];			
			NativeLibGcd6cden.UpdateBdryWithLine(cadEng, cadView, x2 - ext, y2 - ext, 0, x2 + ext, y2 + ext, 0, bdryRegion);
		}

		Rect bdryRect = new Rect();
		// The int cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3. top takes
		// the upper-right Y and bottom the lower-left Y, and zoomToExtents passes them on in that
		// order.
		bdryRect.left = (int) NativeLibGdk3geom.Rect2D_GetLLCX(bdryRegion);
		bdryRect.bottom = (int) NativeLibGdk3geom.Rect2D_GetLLCY(bdryRegion);
		bdryRect.right = (int) NativeLibGdk3geom.Rect2D_GetURCX(bdryRegion);
		bdryRect.top = (int) NativeLibGdk3geom.Rect2D_GetURCY(bdryRegion);

		// Ripristiniamo le info di vista
		NativeLibGcd6cden.GcadEng_SetViewInfo(cadEng, this.cadSurface.cadViewHandle, true);

		NativeLibGdk3geom.Rect2D_Delete(bdryRegion);

		return bdryRect;
	}

	@Override
	public void onCadStart() 
	{
		// Any CAD start marks the CAD as started. The flag is never cleared here.
		this.cadStarted = true;
	}

	public boolean isCadStarted()
	{
		return this.cadStarted;
	}

	/**
	 * Disattiva elementi CAD.
	 */
	@Override
	public synchronized void openCadView(Activity activity)
	{
		// Marking the acquisition as pending first makes updateCalcDrawing return early. Since
		// both methods are synchronized, this deletion cannot overlap a redraw. Each handle is
		// zeroed after deletion, so releaseNativeMarkers skips it.
		this.dlgTopoPick.setAcqPending(true);

		if (this.linePick != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.linePick);
			this.linePick = 0;
		}
		
		if (this.polyLinePick != 0)
		{
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(this.polyLinePick);
			this.polyLinePick = 0;
		}
		
		if (this.arcPick != 0)
		{
			NativeLibGcd6cden.ArcMarkDrawer_Delete(this.arcPick);
			this.arcPick = 0;
		}
		
		if (this.planePick != 0)
		{
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(this.planePick);
			this.planePick = 0;
		}
		
		if (this.lineA != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineA);
			this.lineA = 0;
		}
		
		if (this.lineB != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineB);
			this.lineB = 0;
		}
		
		if (this.lineC != 0)
		{
			NativeLibGcd6cden.LineMarkDrawer_Delete(this.lineC);
			this.lineC = 0;
		}
		
		if (this.circleA != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleA);
			this.circleA = 0;
		}
		
		if (this.circleB != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleB);
			this.circleB = 0;
		}
		
		if (this.circleC != 0)
		{
			NativeLibGcd6cden.CircleMarkDrawer_Delete(this.circleC);
			this.circleC = 0;
		}
		
		if (this.crossMarker != 0)
		{
			NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(this.crossMarker);
			this.crossMarker = 0;
		}
		
		long cadEng = NativeLibGmw8flce.GetCadEng();		
		// Selection is unlocked for the CAD view with the third flag true, the reverse of the
		// true, true, false set in onCreateView and onCadViewClosed.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, false, false, true);

		// reservedFlag keeps the result of hiding the scale, so onCadViewClosed toggles it back
		// only when it was hidden here.
		this.reservedFlag = this.cadSurface.hideScaleIfVisible();

		super.openCadView(activity);
	}

	@Override
	public void onCadViewClosed()
	{
		// Reverses openCadView. It relocks selection, recreates every drawer, resets lastEgn so
		// the circles are drawn on the new drawers, restores the scale and clears the pending
		// flag. The redraw comes last, because updateCalcDrawing returns early while the flag is
		// set.
		long cadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, true, true, false);
		
		this.linePick = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.polyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.arcPick = NativeLibGcd6cden.ArcMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.planePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.lineA = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.lineB = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.lineC = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.circleA = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.circleB = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		this.circleC = NativeLibGcd6cden.CircleMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);

		this.lastEgn = 0;
		this.crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEng, this.cadSurface.cadViewHandle);
		
		// Ripristiniamo la scala se era visibile
		if (this.reservedFlag)
		{
			this.cadSurface.toggleScale();
		}
		
		// Ripristiniamo
		this.dlgTopoPick.setAcqPending(false);
		this.drawPickMarks();
		this.updateCalcDrawing();
	}
	
	/**
	 * The release and the CAD restart run only while the host activity is not finishing.
	 */
	@Override
	public void onDestroyView()
	{
		// Only if really quitting.
		if (!this.dlgTopoPick.isFinishing())
		{
			// Release native unmanaged markers
			this.releaseNativeMarkers();
			
			// Restart CAD
			this.restartCad();
		}
		
		super.onDestroyView();
	}	

	@Override
	public void onDetach() 
	{
		super.onDetach();
		if (!this.dlgTopoPick.isFinishing())
		{
			// Asks the host to refresh its graph view once this fragment is detached, unless the
			// host is finishing.
			this.dlgTopoPick.refreshGraphView();
		}
	}

	@Override
	public void onHiddenChanged (boolean hidden)
	{
		// Uses isHidden and isVisible rather than the hidden argument. Hiding pauses rendering,
		// releases the drawers and hides the scale; since releaseNativeMarkers runs at most once,
		// a later hide releases nothing more.
		if (this.isHidden())
		{
			// Stops all drawing
			this.cadSurface.pauseRendering();

			// Release native unmanaged markers
			this.releaseNativeMarkers();
			
			this.cadSurface.hideScaleIfVisible();
		}
		
		if (this.isVisible())
		{
			// Showing resumes rendering, makes the scale visible and requests a redraw through
			// postInvalidate.
			this.cadSurface.resumeRendering();
			this.cadSurface.ensureScaleVisible();
			this.cadSurface.postInvalidate();
		}
				
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * One display option row: three flags copied from the engine by pullOpzItems and written back
	 * by pushOpzItems.
	 */
	public class OpzItem
	{
		public boolean name;
		public boolean description;
		public boolean quota;

		OpzItem()
		{
		}
	}

	/**
	 * The remaining CadFragmentCallback events take no action in this fragment.
	 */
	@Override
	public void onNewOriDialogClosed()
	{
	}

	@Override
	public void onGisTypePointCreated()
	{
	}
	
	@Override
	public void onOtherTypePointCreated()
	{
	}
	
	@Override
	public void onGraphicPointCreated()
	{
	}
	
	@Override
	public void onPointSelected()
	{
	}
}
