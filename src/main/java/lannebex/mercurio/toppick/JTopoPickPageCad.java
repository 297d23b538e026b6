/*
 * Hosts a CAD surface that shows the measured point against a selected entity and keeps drawn
 * markers in step with live calculations held by the hosting activity. onCreateView saves the
 * engine's lock flags and view state, forces selection lock, creates native marker drawers, then
 * draws the reference object. It also caches display options. updateDlgData runs on each data
 * change, reads differences from the activity's calculator and redraws the helper lines, the cross
 * and the tolerance circles. A popup on the CAD button switches auto/manual view, polar/tangential
 * lines, zooms and scale. cadOperation and onCadReturn free and rebuild the drawers around a
 * native CAD session, and closeOperations undoes everything once.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.ActionItem;
import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.QuickAction;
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

public class JTopoPickPageCad extends JMercurioCADFragment implements IJClientCadSurface {

	/**
	 * Button that opens the QuickAction popup and whose icon shows the current auto/manual view
	 * mode.
	 */
	ImageButton m_BtnCADView;

	/**
	 * Same object as the inherited CADView, cast so that the view-control operations (zoom, scale,
	 * focus) can be called on it.
	 */
	JViewControlCADSurface m_ControlCADView;

	// saved CAD engine flags, restored on close
	private boolean m_bLock;
	private boolean m_bSelectionLock;
	private boolean m_bShowZoomWindow;

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreateView; each key pairs
	 * with the field of the same meaning below.
	 */
	private static final String SAVED_BUNDLE_ORIGXMIN = "dXMinOrig";
	private static final String SAVED_BUNDLE_ORIGYMIN = "dYMinOrig";
	private static final String SAVED_BUNDLE_ORIGXMAX = "dXMaxOrig";
	private static final String SAVED_BUNDLE_ORIGYMAX = "dYMaxOrig";
	private static final String SAVED_BUNDLE_VIEWROT = "dViewRot";
	private static final String SAVED_BUNDLE_CENTERX = "dCenterX";
	private static final String SAVED_BUNDLE_CENTERY = "dCenterY";
	private static final String SAVED_BUNDLE_IMAGEON = "bImageOn";
	private static final String SAVED_BUNDLE_PASSTOMAN = "bPassMan";
	private static final String SAVED_BUNDLE_AUTOVIEW = "bAutoView";
	private static final String SAVED_BUNDLE_POLAR = "bPolar";
	private static final String SAVED_BUNDLE_ONEREDRAW = "bOneRedraw";
	private static final String SAVED_BUNDLE_LASTEGN = "pLastEgn";
	private static final String SAVED_BUNDLE_LINEA = "pLineA";
	private static final String SAVED_BUNDLE_LINEB = "pLineB";
	private static final String SAVED_BUNDLE_LINEC = "pLineC";
	private static final String SAVED_BUNDLE_LINEPICK = "pLinePick";
	private static final String SAVED_BUNDLE_POLYLINEPICK = "pPolyLinePick";
	private static final String SAVED_BUNDLE_ARCPICK = "pArcPick";
	private static final String SAVED_BUNDLE_PLANEPICK = "pPlanePick";
	private static final String SAVED_BUNDLE_CIRCLEA = "pCircleA";
	private static final String SAVED_BUNDLE_CIRCLEB = "pCircleB";
	private static final String SAVED_BUNDLE_CIRCLEC = "pCircleC";
	private static final String SAVED_BUNDLE_LINMARKA = "crColLineA";
	private static final String SAVED_BUNDLE_LINMARKB = "crColLineB";
	private static final String SAVED_BUNDLE_LINMARKC = "crColLineC";
	private static final String SAVED_BUNDLE_CIRMARKA = "crColCircA";
	private static final String SAVED_BUNDLE_CIRMARKB = "crColCircB";
	private static final String SAVED_BUNDLE_CIRMARKC = "crColCircC";
	private static final String SAVED_BUNDLE_CROSS = "pCross";

	/**
	 * View window corners captured when the page opened (or restored from the bundle);
	 * closeOperations writes them back so the shared CAD view returns to its earlier extent.
	 */
	protected double m_dCoXminOrig;
	protected double m_dCoYminOrig;
	protected double m_dCoXmaxOrig;
	protected double m_dCoYmaxOrig;
	/**
	 * Rotation and centre read from the engine's window reference system, reapplied by
	 * notRotateView and closeOperations to undo the north-oriented view.
	 */
	protected double m_dViewRotation;
	protected double m_dViewCenterX;
	protected double m_dViewCenterY;
	/**
	 * Whether the engine showed images on entry; when true, notRotateView and closeOperations call
	 * ShowImages with 0.
	 */
	protected boolean m_bImageIsOn;
	/**
	 * One-shot request set when switching to manual view; updateDlgData consumes it to reset
	 * rotation and centre on the measured point once.
	 */
	protected boolean m_bDoPassToMan;
	/**
	 * True once markers have been drawn, so that the first update without valid differences
	 * deletes the lines and cross exactly once and later ones skip it.
	 */
	protected boolean m_bDoOneRedraw;
	protected boolean m_bAutoView;
	protected boolean m_bPolar;
	/**
	 * Entity handle whose tolerance circles are currently drawn; set to 0 to force the circles to
	 * be redrawn on the next update.
	 */
	protected long m_pLastEgn;
	/**
	 * Native drawer handles; 0 means not allocated, which happens between cadOperation and
	 * onCadReturn and after closeOperations.
	 */
	protected long m_pLine_A;
	protected long m_pLine_B;
	protected long m_pLine_C;
	protected long m_pLinePick;
	protected long m_pPolyLinePick;
	protected long m_pArcPick;
	protected long m_pPlanePick;
	protected long m_pCircle_A;
	protected long m_pCircle_B;
	protected long m_pCircle_C;
	/**
	 * Marker colours derived from the background colour in onCreateView and kept across state
	 * restore, unlike the drawer handles.
	 */
	protected int m_crColLineMark_A;
	protected int m_crColLineMark_B;
	protected int m_crColLineMark_C;
	protected int m_crColCircle_A;
	protected int m_crColCircle_B;
	protected int m_crColCircle_C;
	protected long m_pCross;

	/**
	 * Action ids given to each ActionItem and switched on in the popup listener; the show and hide
	 * scale ids both go to the same toggle.
	 */
	protected final static int ID_ACTIONCAD_MANUAL = 1;
	protected final static int ID_ACTIONCAD_AUTO = 2;
	protected final static int ID_ACTIONCAD_BACK = 3;
	protected final static int ID_ACTIONCAD_ZOOMEXT = 4;
	protected final static int ID_ACTIONCAD_ZOOMMIS = 5;
	protected final static int ID_ACTIONCAD_ZOOMWIN = 6;
	protected final static int ID_ACTIONCAD_SHOWSCALE = 9;
	protected final static int ID_ACTIONCAD_HIDESCALE = 10;
	protected final static int ID_ACTIONCAD_POLAR = 11;
	protected final static int ID_ACTIONCAD_TANGZ = 12;

	/**
	 * Builds a fresh popup on every click, so its items always reflect the current auto, polar and
	 * scale state.
	 */
	OnSingleClickListener OnBtnCADViewClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			QuickAction mQuickAction = new QuickAction(m_BtnCADView.getContext());
			addItemsToQuickAction(mQuickAction);
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					// AUTO and MANUAL share one handler because it flips m_bAutoView; POLAR and
					// TANGZ likewise flip m_bPolar.
					switch (actionId) {
					case ID_ACTIONCAD_AUTO:
					case ID_ACTIONCAD_MANUAL:
						setCADModeOperation();
						break;
					case ID_ACTIONCAD_POLAR:
					case ID_ACTIONCAD_TANGZ:
						setTypePickOperation();
						break;
					case ID_ACTIONCAD_ZOOMEXT:
						zoomExtOperation();
						break;
					case ID_ACTIONCAD_ZOOMMIS:
						zoomMeasOperation();
						break;
					case ID_ACTIONCAD_ZOOMWIN:
						zoomWinOperation();
						break;
					case ID_ACTIONCAD_BACK:
						backViewOperation();
						break;
					case ID_ACTIONCAD_SHOWSCALE:
					case ID_ACTIONCAD_HIDESCALE:
						m_ControlCADView.scaleOperation();
						break;
					}

					// Only ZOOMWIN among the ids here leaves the popup to close after the click:
					// for example actionId 6 is not in the list, so dimiss is true, while actionId
					// 11 keeps the popup open for further choices.
					boolean dimiss = true;
					dimiss = !(actionId == ID_ACTIONCAD_AUTO || actionId == ID_ACTIONCAD_MANUAL 
							   || actionId == ID_ACTIONCAD_BACK || actionId == ID_ACTIONCAD_ZOOMEXT 
							   || actionId == ID_ACTIONCAD_ZOOMMIS || actionId == ID_ACTIONCAD_POLAR 
							   || actionId == ID_ACTIONCAD_TANGZ || actionId == ID_ACTIONCAD_SHOWSCALE
							   || actionId == ID_ACTIONCAD_HIDESCALE );
					mQuickAction.setDismissAfterClick(dimiss);
					// rebuild the items whose icon depends on the toggled state
					if (actionId == ID_ACTIONCAD_AUTO || actionId == ID_ACTIONCAD_MANUAL
							|| actionId == ID_ACTIONCAD_POLAR || actionId == ID_ACTIONCAD_TANGZ
							|| actionId == ID_ACTIONCAD_SHOWSCALE || actionId == ID_ACTIONCAD_HIDESCALE) {
						mQuickAction.removeAllActionItems();
						addItemsToQuickAction(mQuickAction);
					}
				}
			});
			// The popup size grows by 90 per item plus 4: six items give 6*90+4 = 544, seven items
			// (when the polar/tangential toggle is added) give 634.
			mQuickAction.setLargePopup(mQuickAction.getNumActionItems() * 90 + 4);
			mQuickAction.show(m_BtnCADView);
		}
	};
	
	//Dati Topopick
	JDlgTopoPickMain m_MainDlg = null;
	
	/**
	 * One display option's three flags, copied from the library's option list so restoreOpz can
	 * write them back unchanged.
	 */
	public class JOpz {
		public boolean bNome;
		public boolean bDesc;
		public boolean bQuot;

		JOpz() {}
	}
	/**
	 * Snapshot of the display options taken by backupOpz; restoreOpz reads it by index.
	 */
	protected ArrayList<JOpz> m_vOpz = new ArrayList<JOpz>();
	/**
	 * Starts true and stays true until onResume; onPause and closeOperations set it back.
	 */
	protected boolean m_bFragPaused = true;
	/**
	 * Set by sizeChange and never cleared here; read through isSizeReceived.
	 */
	protected boolean m_bSizeReceive = false;
	/**
	 * Guards closeOperations so its teardown runs once and stops updateDlgData from drawing with
	 * freed drawers.
	 */
	private boolean m_bDestroied = false;
	
	//Creazione vista grafica
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the page and binds the button and the CAD surface, which must exist before the
		// engine calls below that use m_CadView.
		View l_RetView = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagecad, container, false);
		m_BtnCADView = (ImageButton) l_RetView.findViewById(R.id.topopickcad_btncadcmds);
		CADView = (JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.topopickcad_surfcadView);
		m_ControlCADView = (JViewControlCADSurface) CADView;
		
		// init flags for view in picking
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);

		// force block of selection and zoom window
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, true, false);

		// Registers this fragment as the surface's client before super.onCreateView initializes
		// the surface that reads these vars.
		m_ControlCADView.setViewControlVars(this, true, true);
		
		super.onCreateView(inflater, container, savedInstanceState); // init base vars and init CadSurface

		m_BtnCADView.setOnClickListener(OnBtnCADViewClick);

		// The host activity is assumed to be a JDlgTopoPickMain; every later method reads its
		// calculators, options and pick flags through this field.
		m_MainDlg = (JDlgTopoPickMain) this.getActivity();
		
		// North orientation stays on while the page is open and is switched off in
		// closeOperations.
		NativeLibGcd6cden.GcadEng_SetNordOriented(l_pGcadEng, m_ControlCADView.m_CadView, true);
		
		// On restore, the drawers are created again, because the previous view freed the handles
		// saved in onSaveInstanceState.
		if( savedInstanceState != null ) {
			// Missing keys fall back to a 0..1000 window and false flags; m_pLastEgn is 0 so the
			// circles are drawn on the first update.
			m_dCoXminOrig = savedInstanceState.getDouble(SAVED_BUNDLE_ORIGXMIN, 0.0);
			m_dCoYminOrig = savedInstanceState.getDouble(SAVED_BUNDLE_ORIGYMIN, 0.0);
			m_dCoXmaxOrig = savedInstanceState.getDouble(SAVED_BUNDLE_ORIGXMAX, 1000.0);
			m_dCoYmaxOrig = savedInstanceState.getDouble(SAVED_BUNDLE_ORIGYMAX, 1000.0);			
			m_dViewRotation = savedInstanceState.getDouble(SAVED_BUNDLE_VIEWROT, 0.0);
			m_dViewCenterX = savedInstanceState.getDouble(SAVED_BUNDLE_CENTERX, 0.0);
			m_dViewCenterY = savedInstanceState.getDouble(SAVED_BUNDLE_CENTERY, 0.0);
			m_bImageIsOn = savedInstanceState.getBoolean(SAVED_BUNDLE_IMAGEON, false);
			m_bDoPassToMan = savedInstanceState.getBoolean(SAVED_BUNDLE_PASSTOMAN, false);
			m_bDoOneRedraw = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEREDRAW, false);
			m_bAutoView = savedInstanceState.getBoolean(SAVED_BUNDLE_AUTOVIEW, false);
			m_bPolar = savedInstanceState.getBoolean(SAVED_BUNDLE_POLAR, false);			
			m_pLastEgn = 0;
			m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pLine_B = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pLine_C = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pLinePick = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pPolyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);
			m_pArcPick = NativeLibGcd6cden.ArcMarkDrawer_New(l_pGcadEng);
			m_pPlanePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);
			m_pCircle_A = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_pCircle_B = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_pCircle_C = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_crColLineMark_A = savedInstanceState.getInt(SAVED_BUNDLE_LINMARKA, 0);
			m_crColLineMark_B = savedInstanceState.getInt(SAVED_BUNDLE_LINMARKB, 0);
			m_crColLineMark_C = savedInstanceState.getInt(SAVED_BUNDLE_LINMARKC, 0);
			m_crColCircle_A = savedInstanceState.getInt(SAVED_BUNDLE_CIRMARKA, 0);
			m_crColCircle_B = savedInstanceState.getInt(SAVED_BUNDLE_CIRMARKB, 0);
			m_crColCircle_C = savedInstanceState.getInt(SAVED_BUNDLE_CIRMARKC, 0);
			m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(l_pGcadEng);
		} else {
			m_dCoXminOrig = 0.0;
			m_dCoYminOrig = 0.0;
			m_dCoXmaxOrig = 1000.0;
			m_dCoYmaxOrig = 1000.0;
			m_bDoPassToMan = false;
			m_bDoOneRedraw = false;
			m_pLastEgn = 0;
			m_bAutoView = true;
			m_bPolar = false;
			// A fresh start reads view state from the engine instead of the bundle and turns auto
			// view on by default.
			m_pLinePick = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pPolyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);
			m_pArcPick = NativeLibGcd6cden.ArcMarkDrawer_New(l_pGcadEng);
			m_pPlanePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);			
			int l_crColBk = NativeLibGcd6cden.GcadEng_GetCurrentBkColor(l_pGcadEng);
			// XOR with 0xffffff flips the low 24 colour bits, giving the inverse of the
			// background; each marker colour then flips a further channel mask, e.g. background
			// 0x00000000 becomes 0x00ffffff and line A becomes 0x00ff00ff.
			l_crColBk ^= 0xffffff;
			m_crColLineMark_A = l_crColBk ^ 0x0000ff00;
			m_crColLineMark_B = l_crColBk ^ 0x00ff0000;
			m_crColLineMark_C = l_crColBk ^ 0x00ffff00;
			m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pLine_B = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_pLine_C = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
			m_crColCircle_A = l_crColBk ^ 0x0000ff00 ;
			m_crColCircle_B = l_crColBk ^ 0x00ff0000;
			m_crColCircle_C = l_crColBk ^ 0x00ff00ff;
			m_pCircle_A = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_pCircle_B = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_pCircle_C = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
			m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(l_pGcadEng);
			
			// Captures image visibility, rotation and centre, and the view window so that
			// closeOperations can restore the exact view that was shown before this page.
			m_bImageIsOn = NativeLibGcd6cden.GcadEng_GetShowImages(l_pGcadEng);
			double[] l_dArWindowRefSys = new double[3];
			NativeLibGcd6cden.GcadEng_GetWindowRefSys(l_pGcadEng, l_dArWindowRefSys);
			m_dViewRotation = l_dArWindowRefSys[0];
			m_dViewCenterX = l_dArWindowRefSys[1];
			m_dViewCenterY = l_dArWindowRefSys[2];

			double[] l_dArViewWindow = new double[4];
			NativeLibGcd6cden.GcadEng_GetViewWindow(l_pGcadEng, m_ControlCADView.m_CadView, l_dArViewWindow);
			m_dCoXminOrig = l_dArViewWindow[0];
			m_dCoYminOrig = l_dArViewWindow[1];
			m_dCoXmaxOrig = l_dArViewWindow[2];
			m_dCoYmaxOrig = l_dArViewWindow[3];
		}

		// Both zoom limits come from the options' zoom jump, the second at three times the first:
		// a jump of 5 gives limits 5 and 15.
		double l_dToll = m_MainDlg.m_pOptions.m_dZoomJump;
		NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea1(m_MainDlg.m_pCalcPtPicc, l_dToll);
		NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea2(m_MainDlg.m_pCalcPtPicc, l_dToll * 3);

		// m_MainDlg and the drawers must be set before these calls, since each one dereferences
		// them; backupOpz runs here so the options saved are those in force before the page
		// changes anything.
		doDrawObjectToPicc();
		
		backupOpz();
		
		updateButtonCAD();
		updateDlgData();
		return l_RetView;
	}
	
	//Disegno grafico per trasmissione dati a picc
	void doDrawObjectToPicc() {
		// Draws the picked reference object with whichever drawer matches the activity's pick
		// type; for profile pick or no flag set nothing is drawn. The line array holds two XYZ
		// endpoints in order.
		if (m_MainDlg.m_bPickLine) {
			double[] l_dCoordLine = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(m_MainDlg.m_pCalcLinePick);
			double l_dX1 = l_dCoordLine[0];
			double l_dY1 = l_dCoordLine[1];
			double l_dZ1 = l_dCoordLine[2];
			double l_dX2 = l_dCoordLine[3];
			double l_dY2 = l_dCoordLine[4];
			double l_dZ2 = l_dCoordLine[5];
			NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLinePick, l_dX1, l_dY1, l_dZ1, l_dX2, l_dY2, l_dZ2, 1, 0xff00ff, false);
		} else if (m_MainDlg.m_bPickPolyLine) {
			// The polyline array is flat XYZ triples, so the point count is length/3: 12 doubles
			// give 4 points.
			double[] l_vpCoordRes = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetCalcCoordPolyLine(m_MainDlg.m_pCalcLinePick);
			int iNoPnt = l_vpCoordRes.length / 3;
			NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(m_pPolyLinePick, iNoPnt, l_vpCoordRes, 1, 0xff00ff, false);
		} else if (m_MainDlg.m_bPickArc) {
			// The arc array holds centre XYZ, radius, start and end angle; the arc's plane comes
			// from the Z axis of its entity reference system.
			double[] l_dCoordArc = NativeLibGmw4uclc.CalcArcPiccBase_GetCalcCoordArc(m_MainDlg.m_pCalcLinePick);
			double l_dX1 = l_dCoordArc[0];
			double l_dY1 = l_dCoordArc[1];
			double l_dZ1 = l_dCoordArc[2];
			double l_dR = l_dCoordArc[3];
			double l_dSA = l_dCoordArc[4];
			double l_dEA = l_dCoordArc[5];
			long l_pArcEcs = NativeLibGmw4uclc.CalcArcPiccBase_GetArcEcs(m_MainDlg.m_pCalcLinePick);
			long l_pVectArc = NativeLibGdk3geom.RefSys_GetZAxis(l_pArcEcs);
			NativeLibGcd6cden.ArcMarkDrawer_Draw(m_pArcPick, l_dX1, l_dY1, l_dZ1, l_dR, l_dSA, l_dEA, 1, 0xff00ff, false, l_pVectArc);
		} else if (m_MainDlg.m_bPickPlane) {
			// The plane is drawn as a closed outline of 5 points filled into a 15-double array.
			double[] l_vpPnts = new double[15];
			NativeLibGmw4uclc.CalcPlanePiccBase_GetCalcCoordPlane(m_MainDlg.m_pCalcLinePick, l_vpPnts);
			NativeLibGcd6cden.Polyline3DMarkDrawer_Draw(m_pPlanePick, 5, l_vpPnts, 1, 0xff00ff, false);
		}
	}
	
	//Salvataggio vista corrente
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The drawer handles and m_pLastEgn are stored too, but onCreateView creates new drawers
		// and resets m_pLastEgn instead of reading them back.
		savedInstanceState.putDouble(SAVED_BUNDLE_ORIGXMIN, m_dCoXminOrig);
		savedInstanceState.putDouble(SAVED_BUNDLE_ORIGYMIN, m_dCoYminOrig);
		savedInstanceState.putDouble(SAVED_BUNDLE_ORIGXMAX, m_dCoXmaxOrig);
		savedInstanceState.putDouble(SAVED_BUNDLE_ORIGYMAX, m_dCoYmaxOrig);
		savedInstanceState.putDouble(SAVED_BUNDLE_VIEWROT, m_dViewRotation);
		savedInstanceState.putDouble(SAVED_BUNDLE_CENTERX, m_dViewCenterX);
		savedInstanceState.putDouble(SAVED_BUNDLE_CENTERY, m_dViewCenterY);
		savedInstanceState.putBoolean(SAVED_BUNDLE_IMAGEON, m_bImageIsOn);		
		savedInstanceState.putBoolean(SAVED_BUNDLE_PASSTOMAN, m_bDoPassToMan);
		savedInstanceState.putBoolean(SAVED_BUNDLE_ONEREDRAW, m_bDoOneRedraw);
		savedInstanceState.putBoolean(SAVED_BUNDLE_AUTOVIEW, m_bAutoView);
		savedInstanceState.putBoolean(SAVED_BUNDLE_POLAR, m_bPolar);
		savedInstanceState.putLong(SAVED_BUNDLE_LASTEGN, m_pLastEgn );
		savedInstanceState.putLong(SAVED_BUNDLE_LINEA, m_pLine_A);
		savedInstanceState.putLong(SAVED_BUNDLE_LINEB, m_pLine_B);
		savedInstanceState.putLong(SAVED_BUNDLE_LINEC, m_pLine_C);
		savedInstanceState.putLong(SAVED_BUNDLE_LINEPICK, m_pLinePick);
		savedInstanceState.putLong(SAVED_BUNDLE_POLYLINEPICK, m_pPolyLinePick);
		savedInstanceState.putLong(SAVED_BUNDLE_ARCPICK, m_pArcPick);		
		savedInstanceState.putLong(SAVED_BUNDLE_PLANEPICK, m_pPlanePick);
		savedInstanceState.putLong(SAVED_BUNDLE_CIRCLEA, m_pCircle_A);
		savedInstanceState.putLong(SAVED_BUNDLE_CIRCLEB, m_pCircle_B);
		savedInstanceState.putLong(SAVED_BUNDLE_CIRCLEC, m_pCircle_C);
		savedInstanceState.putInt(SAVED_BUNDLE_LINMARKA, m_crColLineMark_A);
		savedInstanceState.putInt(SAVED_BUNDLE_LINMARKB, m_crColLineMark_B);
		savedInstanceState.putInt(SAVED_BUNDLE_LINMARKC, m_crColLineMark_C);
		savedInstanceState.putInt(SAVED_BUNDLE_CIRMARKA, m_crColCircle_A);
		savedInstanceState.putInt(SAVED_BUNDLE_CIRMARKB, m_crColCircle_B);
		savedInstanceState.putInt(SAVED_BUNDLE_CIRMARKC, m_crColCircle_C);
		savedInstanceState.putLong(SAVED_BUNDLE_CROSS, m_pCross);

		// Base state is saved after this page's values; the order does not matter as the keys do
		// not overlap with the ones here.
		super.onSaveInstanceState(savedInstanceState);
	}
	
	//Ripresa attività
	public void onResume() {
        super.onResume();
        
        // Paused state is cleared only after the base class has resumed.
        m_bFragPaused = false;
	}
	
	//Gestione sospensione attività
	public void onPause() {
		// Marked paused before the base class pauses.
		m_bFragPaused = true;
		
		super.onPause();
	}
	
	//aggiornamento bottone
	public void updateButtonCAD() {
		// Picks the icon from m_bAutoView; called after every toggle of view mode.
		m_BtnCADView.setImageResource(m_bAutoView ? R.drawable.ste_gpscadauto : R.drawable.ste_gpscadmanual);
	}
	
	//aggiornamento dati
	public synchronized void updateDlgData() {
		// Nothing is drawn while a CAD operation is active, because cadOperation has then freed
		// the drawers and set their handles to 0. Nothing is drawn either after closeOperations,
		// with no current egn (index below 0) or before m_MainDlg is set.
		if( m_MainDlg == null || m_bDestroied || m_MainDlg.m_nCurrEgn < 0 || m_MainDlg.getCadOperationActive() ) return;
		
		// Reads the measurement calculator, current entity index and selection list from the
		// activity; l_pEgn is the entity at index m_nCurrEgn in that list.
		long l_pPtCalc = m_MainDlg.m_pCalcPtPicc;
		
		int l_iEgn = m_MainDlg.m_nCurrEgn;
		
		long l_pPtDaSelezAr = m_MainDlg.getPtDaSelezAr();
		
		long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_iEgn);
        
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		
		long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		// The remote-instrument flag is passed to the automatic view update. In auto view the
		// calculator fits the view window on every call; in manual view nothing moves the view
		// except the one-shot reset below.
		boolean l_bOneMan = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(l_pStrumTop);
		
		if( m_bAutoView )
			NativeLibGmw4uclc.CalcPtPicc_WindowLmtChanged(l_pPtCalc, l_pGcadEng, m_ControlCADView.m_CadView, l_bOneMan);
		else if( m_bDoPassToMan ) {
			// Manual mode just entered: rotation and centre are reset, the view is centred on the
			// measured point, and the request is cleared so later updates leave the user's view
			// alone.
			notRotateView();
			zoomMeasOperation();
			m_bDoPassToMan = false;
		}
		
		// Each of the four differences may be a missing value; markers are drawn only when all
		// four are present.
		double l_dAngOrizDif = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(l_pPtCalc);
		double l_dDistOrizDif = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(l_pPtCalc);
		double l_dDistTransDif = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(l_pPtCalc);
		double l_dDistLongDif = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(l_pPtCalc);
		
		// only already selected egn power's function
		if( !NativeLibMercurio.valMiss(l_dAngOrizDif) && !NativeLibMercurio.valMiss(l_dDistOrizDif) &&
			!NativeLibMercurio.valMiss(l_dDistTransDif) && !NativeLibMercurio.valMiss(l_dDistLongDif) ) {
			// Records that markers are on screen so the else branch can remove them once when
			// values go missing.
			m_bDoOneRedraw = true;
			
			double l_dCoordX = 0.0;
			double l_dCoordY = 0.0;
			
			if( m_MainDlg.m_bPickLine ) {
				//Dati linea
				long l_pCalcLinePick = m_MainDlg.m_pCalcLinePick;
				// Uses the line endpoint that is not the selected entity: if the first endpoint's
				// X and Y equal the entity's exactly, the second endpoint (indices 3 and 4) is
				// taken instead.
				double[] l_dCoordRes = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(l_pCalcLinePick);
				l_dCoordX = l_dCoordRes[0];
				l_dCoordY = l_dCoordRes[1];
				if( l_dCoordX == NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgn) &&
					l_dCoordY == NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgn) ) {
					l_dCoordX = l_dCoordRes[3];
					l_dCoordY = l_dCoordRes[4];
				}
				
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuLinea(l_pPtCalc, l_dCoordX, l_dCoordY);
			} else if( m_MainDlg.m_bPickPolyLine ) {
				//Dati PolyLinea
				long pCalcPolyLinePick = m_MainDlg.m_pCalcLinePick;
				// The first four values of the segment returned here are passed on as the polyline
				// data for the point calculation.
				double vdCoordRes[] = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm(pCalcPolyLinePick);
				
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuPolyLin(l_pPtCalc, vdCoordRes[0], vdCoordRes[1], vdCoordRes[2], vdCoordRes[3]);
			} else if( m_MainDlg.m_bPickProfile ) {
				//Dati profilo
				long l_pCalcLinePrfl = m_MainDlg.m_pCalcLinePick;
				// Profile pick uses one XY point on the profile taken from the pick calculator.
				double[] l_ptCoord = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetPtSuPrfl(l_pCalcLinePrfl);
				
				NativeLibGmw4uclc.CalcPtPicc_CalcoloSuPrfl(l_pPtCalc, l_ptCoord[0], l_ptCoord[1]);
			}
			
			{
				//Geometria
				double l_dXMin;
				double l_dYMin;
				double l_dXMax;
				double l_dYMax;
				
				// Polar mode draws line A, a zero-length line C at A's start as a point mark, the
				// cross at A's end and the orthogonal line B; tangential mode draws three lines A,
				// C, B and puts the cross at the end of line C.
				if (m_bPolar) {
					// Linea polare A-B
					double[] l_dPolar1 = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(l_pPtCalc);
					l_dXMin = l_dPolar1[0];
					l_dYMin = l_dPolar1[1];
					l_dXMax = l_dPolar1[2];
					l_dYMax = l_dPolar1[3];
					// The last argument true is passed by every call to these helper line marks,
					// unlike the reference object drawn in doDrawObjectToPicc with false.
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_A, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, 1, m_crColLineMark_A, true);
					// Linea polare A-B: punto A
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_C, l_dXMin, l_dYMin, 0.0, l_dXMin, l_dYMin, 0.0, 1, m_crColLineMark_C, true);
					// Croce A-B
					NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(m_pCross, l_dXMax, l_dYMax, 0.0, 10, 0x00ffffff);
					// Linea polare A-B ortogonale
					double[] l_dPolar2 = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic2(l_pPtCalc);
					l_dXMin = l_dPolar2[0];
					l_dYMin = l_dPolar2[1];
					l_dXMax = l_dPolar2[2];
					l_dYMax = l_dPolar2[3];
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_B, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, 1, m_crColLineMark_B, true);
				} else {
					// Linea tangenziale A-B
					double[] l_dTang1 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic1(l_pPtCalc);
					l_dXMin = l_dTang1[0];
					l_dYMin = l_dTang1[1];
					l_dXMax = l_dTang1[2];
					l_dYMax = l_dTang1[3];
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_A, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, 1, m_crColLineMark_A, true);
					// Linea tangenziale B-C
					double[] l_dTang2 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(l_pPtCalc);
					l_dXMin = l_dTang2[0];
					l_dYMin = l_dTang2[1];
					l_dXMax = l_dTang2[2];
					l_dYMax = l_dTang2[3];
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_C, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, 1, m_crColLineMark_C, true);
					// Croce B-C
					NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(m_pCross, l_dXMax, l_dYMax, 0.0, 10, 0x00ffffff);
					// Linea tangenziale A-C
					double[] l_dTang3 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic3(l_pPtCalc);
					l_dXMin = l_dTang3[0];
					l_dYMin = l_dTang3[1];
					l_dXMax = l_dTang3[2];
					l_dYMax = l_dTang3[3];
					NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_B, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, 1, m_crColLineMark_B, true);
				}
				
				// Cerchi
				if( m_pLastEgn != l_pEgn ) {
					// Circles are redrawn only when the entity changes. Radii are 20, 10 and 1
					// times the absolute transverse tolerance: a tolerance of -0.05 gives 1.0, 0.5
					// and 0.05.
					double l_dTool = Math.abs(m_MainDlg.m_pOptions.m_dTollTrasv);
					l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgn);
					l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgn);
					NativeLibGcd6cden.CircleMarkDrawer_Draw(m_pCircle_A, l_dCoordX, l_dCoordY, 0.0, 20.0 * l_dTool, 1, m_crColCircle_A);
					NativeLibGcd6cden.CircleMarkDrawer_Draw(m_pCircle_B, l_dCoordX, l_dCoordY, 0.0, 10.0 * l_dTool, 1, m_crColCircle_B);
					NativeLibGcd6cden.CircleMarkDrawer_Draw(m_pCircle_C, l_dCoordX, l_dCoordY, 0.0, 1.0 * l_dTool, 1, m_crColCircle_C);
					// Remembering the handle stops the circles from being redrawn on each update
					// while the same entity stays selected.
					m_pLastEgn = l_pEgn;
				}
			}
		}
		else if( m_bDoOneRedraw ) {
			// Only the lines and cross are removed; circles stay since they depend on the entity,
			// not on the measurement.
			NativeLibGcd6cden.LineMarkDrawer_DeleteMark(m_pLine_A);
			NativeLibGcd6cden.LineMarkDrawer_DeleteMark(m_pLine_B);
			NativeLibGcd6cden.LineMarkDrawer_DeleteMark(m_pLine_C);
			NativeLibGcd6cden.CrossSquareMarkDrawer_DeleteMark(m_pCross);
			m_bDoOneRedraw = false;
		}
	}

	/**
	 * Does nothing in auto view, where the calculator controls the window; in manual view it
	 * reapplies the saved rotation and centre.
	 */
	private void notRotateView() {
		if( !m_bAutoView ) {
			long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
			
			NativeLibGcd6cden.GcadEng_SetWindowRefSys(l_pGcadEng, m_dViewRotation, m_dViewCenterX, m_dViewCenterY);
			if( m_bImageIsOn )
				NativeLibGcd6cden.GcadEng_ShowImages(l_pGcadEng, 0);
			// Pushes the changed reference system to the view; false is passed here just as in
			// closeOperations.
			NativeLibGcd6cden.GcadEng_SetViewInfo(l_pGcadEng, m_ControlCADView.m_CadView, false);
		}
	}
	
	//Chiusura vista
	protected void closeOperations() {
		// Several paths call this: doOnClose, onDestroyView and onHiddenChanged. The flag makes
		// the native deletes and the view restore run at most once. The handles are zeroed
		// after the deletes.
		if( !m_bDestroied ) {
			// The flag is set before any teardown so that a call re-entering from another path
			// returns at once.
			m_bDestroied =true;
			m_bFragPaused = true;
			
			// Writes back the display options captured by backupOpz.
			restoreOpz();
			
			if (m_pLinePick != 0)
				NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLinePick);
			if (m_pPolyLinePick != 0)
				NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(m_pPolyLinePick);
			if (m_pArcPick != 0)
				NativeLibGcd6cden.ArcMarkDrawer_Delete(m_pArcPick);
			if (m_pPlanePick != 0)
				NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(m_pPlanePick);
			if (m_pLine_A != 0)
				NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_A);
			if( m_pLine_B != 0 )
				NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_B);
			if( m_pLine_C != 0 )
				NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_C);
			if( m_pCircle_A != 0 )
				NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_A);
			if( m_pCircle_B != 0 )
				NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_B);
			if( m_pCircle_C != 0 )
				NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_C);
			if( m_pCross != 0 )
				NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(m_pCross);			
			// Zeroing lets cadOperation and the guards above skip these handles if called again.
			m_pLinePick = m_pPolyLinePick = m_pArcPick = m_pPlanePick = m_pLine_A = m_pLine_B = m_pLine_C = m_pCircle_A = m_pCircle_B = m_pCircle_C = m_pCross = 0;
			
			long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
			
			// Undoes the north orientation set in onCreateView, then reapplies the saved rotation,
			// centre and view window so the shared view looks as it did before.
			NativeLibGcd6cden.GcadEng_SetNordOriented(l_pGcadEng, m_ControlCADView.m_CadView, false);
			
			NativeLibGcd6cden.GcadEng_SetWindowRefSys(l_pGcadEng, m_dViewRotation, m_dViewCenterX, m_dViewCenterY);
			if( m_bImageIsOn )
				NativeLibGcd6cden.GcadEng_ShowImages(l_pGcadEng, 0);
			
			NativeLibGcd6cden.GcadEng_SetWindowBdry2DCoords( 
					l_pGcadEng, m_ControlCADView.m_CadView,
					m_dCoXminOrig, m_dCoYminOrig,
					m_dCoXmaxOrig, m_dCoYmaxOrig);
			
			// View info is applied after the window bounds so the restored extent takes effect,
			// then the saved lock flags are put back.
			NativeLibGcd6cden.GcadEng_SetViewInfo(l_pGcadEng, m_ControlCADView.m_CadView, false);	
			
			// restore default values for picking
			NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
		}
	}
	
	/**
	 * Tears down this page's state before the base close runs.
	 */
	@Override
	protected void doOnClose() {
		closeOperations();
		super.doOnClose();
	}
	
	//Salvataggio opzioni display grafico
	void backupOpz() {
		// Needs the view, so it runs only after onCreateView has bound it. Clears first so that a
		// repeated call does not append duplicates.
		if( m_ControlCADView == null ) return;
		
		m_vOpz.clear();
		
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		long l_pListOpz = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(l_pLibCmp);
		// One entry per option, in list order, so the index i in restoreOpz addresses the same
		// option.
		for( int i = 0; i < NativeLibGmw3dtgp.OpzListDisGps_GetNuOpzTot(l_pListOpz); i++ ) {
			JOpz l_TempOpz = new JOpz();
			l_TempOpz.bNome = NativeLibGmw3dtgp.OpzListDisGps_GetNomeOpzAt(l_pListOpz, i);
			l_TempOpz.bDesc = NativeLibGmw3dtgp.OpzListDisGps_GetDescOpzAt(l_pListOpz, i);
			l_TempOpz.bQuot = NativeLibGmw3dtgp.OpzListDisGps_GetQuotOpzAt(l_pListOpz, i);
			m_vOpz.add(l_TempOpz);
		}
	}
	
	//Ripristino opzioni display grafico
	void restoreOpz() {
		// Expects m_vOpz to hold an entry for each index of the list; get(i) throws
		// IndexOutOfBoundsException if backupOpz stored fewer.
		if( m_ControlCADView == null ) return;
		
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		long l_pListOpz = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(l_pLibCmp);
		for( int i = 0; i < NativeLibGmw3dtlc.OpzEtpDispl_GetNuOpzTot(l_pListOpz); i++ ) {
			NativeLibGmw3dtlc.OpzEtpDispl_SetNomeOpzAt(l_pListOpz, i, m_vOpz.get(i).bNome );
			NativeLibGmw3dtlc.OpzEtpDispl_SetDescOpzAt(l_pListOpz, i, m_vOpz.get(i).bDesc );
			NativeLibGmw3dtlc.OpzEtpDispl_SetQuotOpzAt(l_pListOpz, i, m_vOpz.get(i).bQuot );			
		}
	}
	
	//Restituzione CadView
	public long getIpointer() {
		// Returns the native CAD view handle, or 0 when no surface is bound.
		return (CADView != null ? CADView.m_CadView : 0);
	}
	
	//Inserimento bottoni per opzioni di cad
	void addItemsToQuickAction(QuickAction mQuickAction) {
		// All items are built each time but only one of each toggle pair is added below.
		ActionItem autoAction = new ActionItem(ID_ACTIONCAD_AUTO, getResources().getString(R.string.actioncad_auto),
				getResources().getDrawable(R.drawable.lgm_gpscadauto));
		ActionItem manuAction = new ActionItem(ID_ACTIONCAD_MANUAL, getResources().getString(R.string.actioncad_man),
				getResources().getDrawable(R.drawable.lgm_gpscadmanual));
		
		ActionItem polarAction = new ActionItem(ID_ACTIONCAD_POLAR, getResources().getString(R.string.actioncad_polar),
				getResources().getDrawable(R.drawable.ltp_topopickpolar));
		ActionItem tangzAction = new ActionItem(ID_ACTIONCAD_TANGZ, getResources().getString(R.string.actioncad_tangz),
				getResources().getDrawable(R.drawable.ltp_topopicktang));
		ActionItem backAction = new ActionItem(ID_ACTIONCAD_BACK, getResources().getString(R.string.actioncad_back),
				getResources().getDrawable(R.drawable.lcb_visundo));
		ActionItem zoomextAction = new ActionItem(ID_ACTIONCAD_ZOOMEXT, getResources().getString(R.string.actioncad_zoomext),
				getResources().getDrawable(R.drawable.lcb_viszoomext));
		ActionItem zoommisAction = new ActionItem(ID_ACTIONCAD_ZOOMMIS, getResources().getString(R.string.actioncad_zoommis),
				getResources().getDrawable(R.drawable.lgm_gpscadzoommis));
		ActionItem zoomwinAction = new ActionItem(ID_ACTIONCAD_ZOOMWIN, getResources().getString(R.string.actioncad_zoomwin),
				getResources().getDrawable(R.drawable.lcb_viszoomrect));
		ActionItem shscaAction = new ActionItem(ID_ACTIONCAD_SHOWSCALE, getResources().getString(R.string.actioncad_showscale),
				getResources().getDrawable(R.drawable.lcb_gpscadscaleoff));
		ActionItem hdscaAction = new ActionItem(ID_ACTIONCAD_HIDESCALE, getResources().getString(R.string.actioncad_hidescale),
				getResources().getDrawable(R.drawable.lcb_gpscadscaleon));
		// The item offered is the mode not active: manual while auto is on, auto while manual is
		// on.
		if (m_bAutoView) mQuickAction.addActionItem(manuAction);
		else mQuickAction.addActionItem(autoAction);        
		mQuickAction.addActionItem(backAction);
		mQuickAction.addActionItem(zoomextAction);
		mQuickAction.addActionItem(zoommisAction);
		mQuickAction.addActionItem(zoomwinAction);
		// The polar/tangential toggle appears only for arc, plane or no pick, not for line,
		// polyline or profile pick.
		if (!m_MainDlg.m_bPickLine && !m_MainDlg.m_bPickPolyLine && !m_MainDlg.m_bPickProfile) {
			if (m_bPolar) mQuickAction.addActionItem(polarAction);
			else mQuickAction.addActionItem(tangzAction);
		}
		// The scale item depends on isScale; both items call the same scaleOperation toggle.
		if (m_ControlCADView.isScale()) mQuickAction.addActionItem(shscaAction);
		else mQuickAction.addActionItem(hdscaAction);

	}
	
	//setta modalità di vista AUTO/MANUALE	
	protected void setCADModeOperation() {
		// Switching to manual sets the one-shot reset flag; updateDlgData then applies it at once.
		m_bAutoView = !m_bAutoView;
		updateButtonCAD();
		if( !m_bAutoView )
			m_bDoPassToMan = true;
		updateDlgData();
	}
	
	/**
	 * Flips between polar and tangential helper lines and redraws them at once.
	 */
	protected void setTypePickOperation() {
		m_bPolar = !m_bPolar;
		updateDlgData();
	}
	
	//Ritorno vista precedente
	void backViewOperation() {
		// Steps back to the previous view kept by the view control.
		if( m_ControlCADView != null )
			m_ControlCADView.viewPreviousOperation();
	}
	
	//Centratura vista cad su punto di misura topopick
	void zoomMeasOperation() {
		// Centres on the measured point; if its X or Y is missing, all three coordinates come from
		// the activity's m_pSta entity instead.
		if( m_ControlCADView != null ) {
			// centro vista CAD in punto misura
			double l_dXVal = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(m_MainDlg.m_pCalcPtPicc);
			double l_dYVal = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(m_MainDlg.m_pCalcPtPicc);
			double l_dZVal = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(m_MainDlg.m_pCalcPtPicc);

			if( NativeLibMercurio.valMiss(l_dXVal) || NativeLibMercurio.valMiss(l_dYVal) ) {
				l_dXVal = NativeLibGmw2dtgn.Egn_GetCoordX(m_MainDlg.m_pSta);
				l_dYVal = NativeLibGmw2dtgn.Egn_GetCoordY(m_MainDlg.m_pSta);
				l_dZVal = NativeLibGmw2dtgn.Egn_GetCoordZ(m_MainDlg.m_pSta);
			}
			
			long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
			
			NativeLibGcd6cden.GcadEng_CenterView(l_pGcadEng, m_ControlCADView.m_CadView, l_dXVal, l_dYVal, l_dZVal);
		}
    }
	
	/**
	 * Starts the interactive zoom-window operation; this is the one popup action that closes the
	 * popup.
	 */
	void zoomWinOperation() {
		if( m_ControlCADView != null )
			m_ControlCADView.zoomWindowOperation();
	}
	
	//Centratura area su elementi entità grafica
	void zoomExtOperation() {
		// Computes the marker boundary until two consecutive results are equal or six computations
		// have been done: iNoTimes starts at 2 for the first two calls and the loop stops at 6. If
		// the first two match, only two calls are made.
		if( m_ControlCADView != null ) {
			Rect l_BdryMarks = calcBdryOfMarks();
			Rect l_BdryMarks2 = calcBdryOfMarks();
			int iNoTimes = 2;
			while (!l_BdryMarks.equals(l_BdryMarks2) && iNoTimes < 6) {
				l_BdryMarks = l_BdryMarks2;
				l_BdryMarks2 = calcBdryOfMarks();
				iNoTimes++;
			}
			// The rectangle is passed in the order top, left, bottom, right.
			m_ControlCADView.zoomExtendedOperation(l_BdryMarks2.top, l_BdryMarks2.left, l_BdryMarks2.bottom, l_BdryMarks2.right);
		}
	}
	
	/**
	 * Builds the region that encloses every marker on screen and returns it as integer CAD
	 * coordinates. It first zooms to extents so the scale factors read below belong to that view.
	 */
	private Rect calcBdryOfMarks() {
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		long l_pCADView = m_ControlCADView.m_CadView;
		NativeLibGcd6cden.GcadEng_ZoomExtents(l_pGcadEng, l_pCADView);
		NativeLibGcd6cden.GcadEng_GetViewInfo(l_pGcadEng, l_pCADView);
		
		// A native rectangle is created, emptied with InitRegion, grown by each UpdateBdry call,
		// and freed before returning.
		long l_BdryMarks = NativeLibGdk3geom.Rect2D_New();
		NativeLibGdk3geom.Rect2D_InitRegion(l_BdryMarks);
		// The reference object is added first, following the same pick-type checks and array
		// layouts as doDrawObjectToPicc.
		if( m_MainDlg.m_bPickLine ) {
			// extend screen with line
			double[] l_CoordsLine = NativeLibGmw4uclc.CalcLinePiccBase_GetCalcCoordLine(m_MainDlg.m_pCalcLinePick);
			double l_dX1 = l_CoordsLine[0];
			double l_dY1 = l_CoordsLine[1];
			double l_dZ1 = l_CoordsLine[2];
			double l_dX2 = l_CoordsLine[3];
			double l_dY2 = l_CoordsLine[4];
			double l_dZ2 = l_CoordsLine[5];
			NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dX1, l_dY1, l_dZ1, l_dX2, l_dY2, l_dZ2, l_BdryMarks);
		} else if( m_MainDlg.m_bPickPolyLine ) {
			double[] vdCoordsPolyLine = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetCalcCoordPolyLine(m_MainDlg.m_pCalcLinePick);
			int iNoPnts = vdCoordsPolyLine.length / 3;
			// n points give n-1 segments, each from point i to point i+1; with fewer than 2 points
			// no segment is added.
			for (int iPnt = 0; iPnt < iNoPnts - 1; iPnt++) {
				int iCount = iPnt * 3;
				double dX1 = vdCoordsPolyLine[iCount];
				double dY1 = vdCoordsPolyLine[iCount + 1];
				double dZ1 = vdCoordsPolyLine[iCount + 2];
				double dX2 = vdCoordsPolyLine[iCount + 3];
				double dY2 = vdCoordsPolyLine[iCount + 4];
				double dZ2 = vdCoordsPolyLine[iCount + 5];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, dX1, dY1, dZ1, dX2, dY2, dZ2, l_BdryMarks);
			}
		} else if( m_MainDlg.m_bPickArc ) {
			// extend screen with arc
			double[] l_CoordsArc = NativeLibGmw4uclc.CalcArcPiccBase_GetCalcCoordArc(m_MainDlg.m_pCalcLinePick);
			double l_dX1 = l_CoordsArc[0];
			double l_dY1 = l_CoordsArc[1];
			double l_dZ1 = l_CoordsArc[2];
			double l_dR = l_CoordsArc[3];
			double l_dSA = l_CoordsArc[4];
			double l_dEA = l_CoordsArc[5];
			long l_pArcEcs = NativeLibGmw4uclc.CalcArcPiccBase_GetArcEcs(m_MainDlg.m_pCalcLinePick);
			long l_pVectArc = NativeLibGdk3geom.RefSys_GetZAxis(l_pArcEcs);
			NativeLibGcd6cden.UpdateBdryWithArc(l_pGcadEng, l_pCADView, l_dX1, l_dY1, l_dZ1, l_dR, l_dSA, l_dEA, l_pVectArc, l_BdryMarks);
		} else if (m_MainDlg.m_bPickPlane) {
			double[] l_vpPnts = new double[15]; // 5 pnts
			NativeLibGmw4uclc.CalcPlanePiccBase_GetCalcCoordPlane(m_MainDlg.m_pCalcLinePick, l_vpPnts);
			// Steps iPnt through 0, 3, 6 and 9, adding the four segments between the five points;
			// the last read index is 14.
			for (int iPnt = 0; iPnt < 12; iPnt+=3) {
				double l_dX1 = l_vpPnts[iPnt];
				double l_dY1 = l_vpPnts[iPnt + 1];
				double l_dZ1 = l_vpPnts[iPnt + 2];
				double l_dX2 = l_vpPnts[iPnt + 3];
				double l_dY2 = l_vpPnts[iPnt + 4];
				double l_dZ2 = l_vpPnts[iPnt + 5];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dX1, l_dY1, l_dZ1, l_dX2, l_dY2, l_dZ2, l_BdryMarks);
			}
		}
		
		{
			// extend screen with current lines depending on type
			double l_dXMin;
			double l_dYMin;
			double l_dXMax;
			double l_dYMax;
			// Adds the same helper lines updateDlgData draws for the current polar or tangential
			// mode, so the zoom fits what is shown.
			if (m_bPolar) {
				// Linea polare A-B
				double[] l_dPolar1 = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dPolar1[0];
				l_dYMin = l_dPolar1[1];
				l_dXMax = l_dPolar1[2];
				l_dYMax = l_dPolar1[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, l_BdryMarks);
				
				// Linea polare A-B: punto A
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMin, l_dYMin, 0.0, l_BdryMarks);
				
				// Linea polare A-B ortogonale
				double[] l_dPolar2 = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic2(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dPolar2[0];
				l_dYMin = l_dPolar2[1];
				l_dXMax = l_dPolar2[2];
				l_dYMax = l_dPolar2[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, l_BdryMarks);
			} else {
				// Linea tangenziale A-B
				double[] l_dTang1 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic1(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dTang1[0];
				l_dYMin = l_dTang1[1];
				l_dXMax = l_dTang1[2];
				l_dYMax = l_dTang1[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, l_BdryMarks);
				
				// Linea tangenziale B-C
				double[] l_dTang2 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dTang2[0];
				l_dYMin = l_dTang2[1];
				l_dXMax = l_dTang2[2];
				l_dYMax = l_dTang2[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, l_BdryMarks);
				
				// Linea tangenziale A-C
				double[] l_dTang3 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic3(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dTang3[0];
				l_dYMin = l_dTang3[1];
				l_dXMax = l_dTang3[2];
				l_dYMax = l_dTang3[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMin, l_dYMin, 0.0, l_dXMax, l_dYMax, 0.0, l_BdryMarks);
			}
			
			// extend screen with circles
			int l_iEgn = m_MainDlg.m_nCurrEgn;
			// Circles are added for the entity at the current index, with radii of 20, 10 and 1
			// times the absolute transverse tolerance, matching updateDlgData.
			long l_pPtDaSelezAr = m_MainDlg.getPtDaSelezAr();
			long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_iEgn);
			double l_dTool = Math.abs(m_MainDlg.m_pOptions.m_dTollTrasv);
			// A temporary native point carries the circle centre and is deleted right after the
			// three calls.
			long l_PntCenter = NativeLibGdk3geom.Pnt3D_New();
			NativeLibGdk3geom.Pnt3D_SetX(l_PntCenter, NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgn));
			NativeLibGdk3geom.Pnt3D_SetY(l_PntCenter, NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgn));
			NativeLibGdk3geom.Pnt3D_SetZ(l_PntCenter, NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn));
			NativeLibGcd6cden.UpdateBdryWithCircle(l_pGcadEng, l_pCADView, l_PntCenter, l_dTool * 20.0, l_BdryMarks);
			NativeLibGcd6cden.UpdateBdryWithCircle(l_pGcadEng, l_pCADView, l_PntCenter, l_dTool * 10.0, l_BdryMarks);
			NativeLibGcd6cden.UpdateBdryWithCircle(l_pGcadEng, l_pCADView, l_PntCenter, l_dTool * 1.0, l_BdryMarks);
			NativeLibGdk3geom.Pnt3D_Delete(l_PntCenter);
			
			// extend screen with current view window extents
			long l_pRectExtent = NativeLibGdk3geom.Rect2D_New();
			double[] l_dExtents = new double[4];
			// The current view window extent is merged with the region so that the result is never
			// smaller than the visible window.
			NativeLibGcd6cden.GcadEng_GetViewWindowExtent(l_pGcadEng, l_pCADView, l_dExtents);
			NativeLibGdk3geom.Rect2D_SetLLCX(l_pRectExtent, l_dExtents[0]);
			NativeLibGdk3geom.Rect2D_SetLLCY(l_pRectExtent, l_dExtents[1]);
			NativeLibGdk3geom.Rect2D_SetURCX(l_pRectExtent, l_dExtents[2]);
			NativeLibGdk3geom.Rect2D_SetURCY(l_pRectExtent, l_dExtents[3]);
			NativeLibGdk3geom.Rect2D_UpdateRegionFromRect(l_pRectExtent, l_BdryMarks);
			l_dExtents[0] = NativeLibGdk3geom.Rect2D_GetLLCX(l_pRectExtent);
			l_dExtents[1] = NativeLibGdk3geom.Rect2D_GetLLCY(l_pRectExtent);
			l_dExtents[2] = NativeLibGdk3geom.Rect2D_GetURCX(l_pRectExtent);
			l_dExtents[3] = NativeLibGdk3geom.Rect2D_GetURCY(l_pRectExtent);
			NativeLibGdk3geom.Rect2D_Delete(l_pRectExtent);
			
			// adjust region with border of cross
			double[] l_dScale = new double[2];
			// The cross has a size of 10 in pixels, converted to CAD units by the X scale: with 2
			// pixels per mm, l_dCrossLen is 5, so a box from X-5,Y-5 to X+5,Y+5 around the cross
			// is added.
			NativeLibGcd6cden.GcadEng_GetViewScaleFactors(l_pGcadEng, l_pCADView, l_dScale);
			double l_dScaleX = l_dScale[0]; // pixel /mm
			double l_dCrossLen = 10 / l_dScaleX; // mm
			if (m_bPolar) {
				double[] l_dPolar1 = NativeLibGmw4uclc.CalcPtPicc_GetLinePolarPic1(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dPolar1[0];
				l_dYMin = l_dPolar1[1];
				l_dXMax = l_dPolar1[2];
				l_dYMax = l_dPolar1[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMax - l_dCrossLen, l_dYMax - l_dCrossLen, 0.0,
													 									l_dXMax + l_dCrossLen, l_dYMax + l_dCrossLen, 0.0, l_BdryMarks);					
			} else {
				// Linea tangenziale B-C: punto C
				double[] l_dTang2 = NativeLibGmw4uclc.CalcPtPicc_GetLineTangPic2(m_MainDlg.m_pCalcPtPicc);
				l_dXMin = l_dTang2[0];
				l_dYMin = l_dTang2[1];
				l_dXMax = l_dTang2[2];
				l_dYMax = l_dTang2[3];
				NativeLibGcd6cden.UpdateBdryWithLine(l_pGcadEng, l_pCADView, l_dXMax - l_dCrossLen, l_dYMax - l_dCrossLen, 0.0,
													 									l_dXMax + l_dCrossLen, l_dYMax + l_dCrossLen, 0.0, l_BdryMarks);			
			}
		}

		// Casts to int truncate toward zero. top takes the upper Y and bottom the lower Y, so top
		// is numerically the larger value.
		Rect l_ResultRect = new Rect();
		l_ResultRect.left = (int) NativeLibGdk3geom.Rect2D_GetLLCX(l_BdryMarks);
		l_ResultRect.bottom = (int) NativeLibGdk3geom.Rect2D_GetLLCY(l_BdryMarks);
		l_ResultRect.right = (int) NativeLibGdk3geom.Rect2D_GetURCX(l_BdryMarks);
		l_ResultRect.top = (int) NativeLibGdk3geom.Rect2D_GetURCY(l_BdryMarks);
		
		// Applies the view state changed by ZoomExtents, passing true.
		NativeLibGcd6cden.GcadEng_SetViewInfo(l_pGcadEng, l_pCADView, true);
		
		NativeLibGdk3geom.Rect2D_Delete(l_BdryMarks);
		
		return l_ResultRect;
	}

	
	//Funzionalità dal padre
	public void onOriCreateOK() {
		
	}
	
	/**
	 * Left empty, so these callbacks have no effect on this page.
	 */
	public void onGisAcquis() {
		
	}
	
	public void onGisCancel() {
		
	}	
	
	public void onPointCreate() {
		
	}
	
	/**
	 * Records that a size has been received; isSizeReceived reports it.
	 */
	public void sizeChange() {
		m_bSizeReceive = true;
	}	
	
	public boolean isSizeReceived() {
		return m_bSizeReceive;
	}
	
	/**
	 * Prepares for a native CAD session: marks it active so updateDlgData returns early, frees
	 * every drawer and zeroes its handle, releases the selection lock and hides the scale.
	 */
	public synchronized void cadOperation(Activity a_MainDlg) {
		// Set before any drawer is freed so that a concurrent updateDlgData does not draw with a
		// handle being deleted.
		m_MainDlg.setCadOperationActive(true);

		// delete drawing objects before free native side due cad operaion
		if (m_pLinePick != 0) {
			NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLinePick);
			m_pLinePick = 0;
		}
		if (m_pPolyLinePick != 0) {
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(m_pPolyLinePick);
			m_pPolyLinePick = 0;
		}
		if (m_pArcPick != 0) {
			NativeLibGcd6cden.ArcMarkDrawer_Delete(m_pArcPick);
			m_pArcPick = 0;
		}
		if (m_pPlanePick != 0) {
			NativeLibGcd6cden.Polyline3DMarkDrawer_Delete(m_pPlanePick);
			m_pPlanePick = 0;
		}
		if (m_pLine_A != 0) {
			NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_A);
			m_pLine_A = 0;
		}
		if (m_pLine_B != 0) {
			NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_B);
			m_pLine_B = 0;
		}
		if (m_pLine_C != 0) {
			NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_C);
			m_pLine_C = 0;
		}
		if (m_pCircle_A != 0) {
			NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_A);
			m_pCircle_A = 0;
		}
		if (m_pCircle_B != 0) {
			NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_B);
			m_pCircle_B = 0;
		}
		if (m_pCircle_C != 0) {
			NativeLibGcd6cden.CircleMarkDrawer_Delete(m_pCircle_C);
			m_pCircle_C = 0;
		}
		if (m_pCross != 0) {
			NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(m_pCross);
			m_pCross = 0;
		}
		
		// release block of selection and zoom window
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), false, false, true);
	
		// hideScale's result is kept so onCadReturn shows the scale again only if it was visible.
		m_bScaleToShow = m_ControlCADView.hideScale(); 
		
		// The base class runs the session only after this page has released its own native
		// objects.
		super.cadOperation(a_MainDlg);
	}
	
	/**
	 * Reverses cadOperation: forces the lock again, recreates all drawers, restores the scale,
	 * clears the active flag and redraws. The marker colours are kept from before.
	 */
	public void onCadReturn() {
                
        // force block of selection and zoom window
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// Same lock settings as in onCreateView.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, true, false);
		
		// rebuild drawing objects after return from native cad operation
		m_pLinePick = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
		m_pPolyLinePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);
		m_pArcPick = NativeLibGcd6cden.ArcMarkDrawer_New(l_pGcadEng);
		m_pPlanePick = NativeLibGcd6cden.Polyline3DMarkDrawer_New(l_pGcadEng);
		m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
		m_pLine_B = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
		m_pLine_C = NativeLibGcd6cden.LineMarkDrawer_New(l_pGcadEng);
		m_pCircle_A = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
		m_pCircle_B = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
		m_pCircle_C = NativeLibGcd6cden.CircleMarkDrawer_New(l_pGcadEng);
		// Forces the tolerance circles to be drawn again with the new drawers on the next update.
		m_pLastEgn = 0;
		m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(l_pGcadEng);
		
		if( m_bScaleToShow ) 
			m_ControlCADView.scaleOperation();
		
		// Cleared before redrawing because updateDlgData returns early while the operation is
		// marked active.
		m_MainDlg.setCadOperationActive(false);
		
		doDrawObjectToPicc();
		
		updateDlgData();
	}
	
	/**
	 * Teardown here is skipped when the activity is finishing; otherwise the view is restored and
	 * the surface closed before the base class destroys the view.
	 */
	public void onDestroyView() {
		if( !m_MainDlg.isFinishing() ) {
			closeOperations();
			closeDrawSurface();
		}
		
		super.onDestroyView();
	}
	
	public void onDetach() {
		// When the activity keeps running, it is told to update its current surface after this
		// page detaches.
		super.onDetach();
		
		if( !m_MainDlg.isFinishing() )
			m_MainDlg.updateCurrentSurface();
	}
	
	//Evento HiddenChanged/Visible
	@Override
    public void onHiddenChanged (boolean hidden) {
        // Reads the fragment's own state rather than the hidden argument. Hiding drops focus, runs
        // the one-time teardown and hides the scale.
        if( isHidden() ) {
        	m_ControlCADView.OnKillFocus();
        	closeOperations();       	
        	m_ControlCADView.hideScale();        	
        }       
        // On becoming visible the surface regains focus, shows the scale and requests a redraw
        // through postInvalidate.
        if( isVisible() ) {
        	m_ControlCADView.OnSetFocus();
        	m_ControlCADView.showScale();
        	m_ControlCADView.postInvalidate();	
        }
    	// The base class is notified after this page has updated its surface.
    	super.onHiddenChanged(hidden);
    }

}
