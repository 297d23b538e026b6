/*
 * Hosts a CAD surface page on which the user picks points and passes them to the owning
 * JDlgSelPunMain activity. onCreateView records the engine's lock, selection-lock and zoom-window
 * flags before forcing its own selection lock, and doOnClose writes them back. setActive
 * re-selects the activity's temporary entity list in the CAD and zooms around it, while killActive
 * reads the current selection back into that list. canAdvance checks the selection against the
 * number of picks still allowed and either accepts it or asks the user whether to keep the first
 * allowed points (getPntList) or discard them all. Selection versus draw mode survives recreation
 * through onSaveInstanceState and onResume.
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

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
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
 * As an IJClientCadSurface this fragment receives the surface's callbacks; the point and GIS
 * callbacks further down are left empty.
 */
public class JFragSelPun_PgCad extends JMercurioCADFragment implements
		IJClientCadSurface {

	JDlgSelPunMain m_Main;

	Button m_BtnMaxExt;
	Button m_BtnZoomWin;
	Button m_BtnPrecView;
	Button m_BtnScale;
	Button m_BtnSelDraw;

	ScrollView m_ScrollView;
	Button m_BtnSnapFree;
	Button m_BtnSnapPnt;
	Button m_BtnSnapMiddle;
	Button m_BtnSnapBeginEnd;
	Button m_BtnSnapIntersect;
	Button m_BtnSnapCenter;
	Button m_BtnSnapAround;
	Button m_BtnSnapInLine;
	Button m_BtnNext;
	
	JViewControlCADSurface m_ControlCADView;
	
	/**
	 * Engine flags read in onCreateView before this page changes the selection lock, so doOnClose
	 * can put them back.
	 */
	private boolean m_bLock, m_bSelectionLock, m_bShowZoomWindow;
	
	/**
	 * Shared by every zoom, scale, mode and snap button and told apart by view id. Each snap
	 * button calls GcadEng_SetPermanentSnapper with the same boolean and its own power-of-two
	 * constant. The null check covers clicks that arrive before the surface is bound in
	 * onCreateView.
	 */
	OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (m_ControlCADView != null) {
				int l_iBtnId = v.getId();
				long l_pGcadEng = m_ControlCADView.m_pGcadEng;

				if (l_iBtnId == R.id.selpun_pagecad_btnMaxExt) {
					m_ControlCADView.zoomExtendedOperation(0, 0, 0, 0);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnZoomWin) {
					m_ControlCADView.zoomWindowOperation();
				} else if (l_iBtnId == R.id.selpun_pagecad_btnPrecView) {
					m_ControlCADView.viewPreviousOperation();
				} else if (l_iBtnId == R.id.selpun_pagecad_btnScale) {
					m_ControlCADView.scaleOperation();
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSelDraw) {
					m_ControlCADView.switchMode();
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapFree) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 65536);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapPnt) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 512);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapMiddle) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 2);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapBeginEnd) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 1); // Inizio Fine
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapIntersect) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 4);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapCenter) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 16);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapAround) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 32);
				} else if (l_iBtnId == R.id.selpun_pagecad_btnSnapInLine) {
					NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,
							true, 1024);
				}

				// Runs after any handled click, because the mode and scale buttons change what
				// isInSelection and isScale report, which drives the icons and snap visibility.
				updateButton();
			}
		}
	};

	/**
	 * The Next button hands control to the activity through getPntToPick and does no validation of
	 * its own.
	 */
	OnSingleClickListener OnSelPunCadBtnNextClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			m_Main.getPntToPick();
		}
	};

	/**
	 * Filled by canAdvance from the surface's current selection; the dialog handlers and
	 * getPntList then read these entities.
	 */
	ArrayList<Long> m_pArEgn = new ArrayList<Long>();
	ArrayList<Long> m_pArPointer = new ArrayList<Long>();

	/**
	 * Copied from the surface in onSaveInstanceState and compared in onResume, so a recreated
	 * surface is switched back to the mode the user left.
	 */
	private boolean m_bIsInSelectionMode = true; // at start by default we are in
													// selection mode

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View l_RetView = inflater.inflate(
				R.layout.lcb_fragment_mercurio_selpun_pagecad, container, false);

		CADView = (JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.selpun_pagecad_surfcadView);
		// The same surface object is used through two types: the base CADView field and the
		// control interface used everywhere else in this class.
		m_ControlCADView = (JViewControlCADSurface) (CADView);

		m_Main = (JDlgSelPunMain) (getActivity());
		// The controls are bound before super.onCreateView runs, and the engine handle is read
		// only after it.
		m_ControlCADView.setViewControlVars(this, false, false);

		super.onCreateView(inflater, container, savedInstanceState);

		long l_pGcadEng = m_ControlCADView.m_pGcadEng;
		m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
		// Changes engine-wide selection state; the values saved on the three lines above are what
		// doOnClose restores.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);

		// Bottoncini con findViewById
		m_BtnMaxExt = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnMaxExt);
		m_BtnZoomWin = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnZoomWin);
		m_BtnPrecView = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnPrecView);
		m_BtnScale = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnScale);
		m_BtnSelDraw = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSelDraw);

		m_ScrollView = (ScrollView) l_RetView.findViewById(R.id.selpun_pagecad_scrollViewSnap);

		m_BtnSnapFree = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapFree);
		m_BtnSnapPnt = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapPnt);
		m_BtnSnapMiddle = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapMiddle);
		m_BtnSnapBeginEnd = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapBeginEnd);
		m_BtnSnapIntersect = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapIntersect);
		m_BtnSnapCenter = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapCenter);
		m_BtnSnapAround = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapAround);
		m_BtnSnapInLine = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnSnapInLine);
		
		m_BtnNext = (Button) l_RetView.findViewById(R.id.selpun_pagecad_btnNext);

		// tutti i listener do click hanno lo stesso effetto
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

		m_BtnNext.setOnClickListener(OnSelPunCadBtnNextClickListener);
		
		// Inizio
		updateButton(); // updateIcone

		return l_RetView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A hidden page leaves the CAD untouched, so it does not re-select or zoom when it is not
		// shown.
		if (isHidden() == false) {
			if (m_bIsInSelectionMode != m_ControlCADView.isInSelection()) {
				m_ControlCADView.switchMode();
			}

			setActive();
		}
	}

	@Override
	protected void doOnClose() {
		// Restores on the engine returned by GetCadEng rather than on m_pGcadEng.
		long pGcadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
		super.doOnClose();
	}
	
	@Override
	public void sizeChange() {
		// Button state is refreshed on resize only; the selection is not touched here.
		updateButton();
	}

	@Override
	public void setActive() {

		// scorro tutti i punti selezionati e li seleziono in Cad
		int iNoPnts = m_Main.getArEgnSelTmp().size();
		for (int iPnt = 0; iPnt < iNoPnts; ++iPnt) {
			long pEgnSel = m_Main.getArEgnSelTmp().get(iPnt);
			NativeLibGmw2dtgn.Egn_SelectEgn(pEgnSel);
		}

		zoomNearPnts();
	}

	@Override
	public boolean killActive() {
		// Only selection mode gathers points; in draw mode the temporary list is left as it was.
		// Both paths return true, so leaving this page is never blocked.
		if (m_ControlCADView != null && m_ControlCADView.isInSelection()) {
			long[] pAr3dVectorSelPnt = new long[1];
			// Returns the picked entity pointers and fills the one-element array as an output
			// value.
			long[] pIPointerAr = NativeLibGmw9obld.ObjBuildSelPoint_RitrovaPunGrSel(m_ControlCADView.getOBSelPoint(), pAr3dVectorSelPnt);

			m_Main.getArEgnSelTmp().clear();
			for (int iEgn = 0; iEgn < pIPointerAr.length; ++iEgn) {
				// Each picked CAD entity is mapped to its user data and unselected. Entities whose
				// user data is 0 are unselected but left out of the list, so the list can end up
				// shorter than the pick.
				long pEgnSel = NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(m_ControlCADView.m_pGcadEng, pIPointerAr[iEgn]);
				NativeLibGcd6cden.GcadEng_UnselectThisEnt(m_ControlCADView.m_pGcadEng, pIPointerAr[iEgn]);
				if (pEgnSel != 0) {
					m_Main.getArEgnSelTmp().add(pEgnSel);
				}
			}
			m_ControlCADView.resetSelection();

			return true;
		}
		return true;
	}

	/**
	 * Works out the bounding box of the temporary entities and asks the native layer to zoom near
	 * it. For example, points (2,5) and (8,1) give min (2,1) and max (8,5).
	 */
	public void zoomNearPnts() {
		//ZoomVicinoAlPtBase

		double dMaxCoordX = -1.7e200;
		double dMaxCoordY = -1.7e200;
		double dMinCoordX = 1.7e200;
		double dMinCoordY = 1.7e200;

		int iNoPnts = m_Main.getArEgnSelTmp().size();
		for (int iPnt = 0; iPnt < iNoPnts; ++iPnt) {
			long pEgn = m_Main.getArEgnSelTmp().get(iPnt);
			double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(pEgn);
			double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(pEgn);

			if (dCoordX > dMaxCoordX)
				dMaxCoordX = dCoordX;
			if (dCoordX < dMinCoordX)
				dMinCoordX = dCoordX;

			if (dCoordY > dMaxCoordY)
				dMaxCoordY = dCoordY;
			if (dCoordY < dMinCoordY)
				dMinCoordY = dCoordY;
		}

		if (NativeLibMercurio.valNotMiss(dMaxCoordX)
				&& NativeLibMercurio.valNotMiss(dMaxCoordY)
				&& NativeLibMercurio.valNotMiss(dMinCoordX)
				&& NativeLibMercurio.valNotMiss(dMinCoordY)
				&& m_ControlCADView != null) {
			// The point array from the activity is passed along with the box and the view.
			NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(m_Main.getPtDaSelezAr(), m_ControlCADView.m_pGcadEng, dMinCoordX, dMinCoordY, dMaxCoordX, dMaxCoordY, m_ControlCADView.m_CadView);
		}
	}

	/**
	 * Must run only after onCreateView has bound all the buttons, since it dereferences them
	 * without a null check.
	 */
	public void updateButton() {
		m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
		// Selection mode hides the snap strip and each snap button, because snapping applies only
		// while drawing.
		if (m_ControlCADView.isInSelection()) {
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
		} else {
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
	}

	@Override
	public void onPointCreate() {		
	}

	@Override
	public void onOriCreateOK() {		
	}

	@Override
	public void onGisAcquis() {		
	}

	@Override
	public void onGisCancel() {		
	}
	
	// ---------------------------------------------------------------------
	// Listener sull'avanzamento
	// ---------------------------------------------------------------------
	// override callback to validate pickpoints
	@Override
	public boolean canAdvance() {
		// Returns true only when the selection is non-empty, the surface call succeeds and the
		// count fits the remaining picks. Every other case returns false.
		boolean l_bCanAdvance = false;
		boolean l_bResult = false;
		
		m_pArEgn.clear();
		m_pArPointer.clear();
		// The two lists are cleared first so a repeated call does not add onto the previous
		// selection.
		l_bResult = m_ControlCADView.getEgnSelected(m_pArEgn, m_pArPointer);
		
		int l_nMaxPun = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp());

		if (m_pArEgn.size() != 0 && l_bResult) {
			// Too many picks shows a dialog and returns false. The Yes choice goes on by finishing
			// the activity directly rather than through this return value.
			if (m_pArEgn.size() > l_nMaxPun) {
				AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getView().getContext());
				l_DlgAlert.setTitle(R.string.app_name);
				l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
				l_DlgAlert.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface a_pDialog, int which) {
						// The activity finishes only if at least one point reached the point
						// array.
						if (getPntList() == true) {
							getActivity().finish();
						}
						a_pDialog.dismiss();
					}
				});
				l_DlgAlert.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface a_pDialog, int which) {
						// No deletes every selected entity, empties the point array and clears the
						// surface selection so the user can pick again.
						int l_iNoEgn = m_pArEgn.size();
						for (int l_iEgn = 0; l_iEgn < l_iNoEgn; ++l_iEgn) {
							long l_pEgnSel = m_pArEgn.get(l_iEgn);
							NativeLibGmw2dtgn.Egn_Delete(l_pEgnSel);
						}
						long pPtDaSelezAr = m_Main.getPtDaSelezAr();
						NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(pPtDaSelezAr);
						m_ControlCADView.resetSelection();
						
						a_pDialog.dismiss();
					}
				});
				l_DlgAlert.setMessage(R.string.SelPun_PageCad_MsgNoValidPnt);
				l_DlgAlert.create().show();
			} else {
				l_bCanAdvance = true;
			}
		} else {
			// Reached both for an empty selection and for a failed getEgnSelected call.
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.SelPun_PageCad_MsgNoSelPnt, Toast.LENGTH_LONG).show();
		}
		return l_bCanAdvance;
	}
		
	/**
	 * Adds selected entities to the activity's point array up to the number of picks still allowed
	 * and deletes the rest. For example, with a limit of 2 and three entities, the first two are
	 * added and the third is deleted; with a limit of 0 all are deleted.
	 */
	public boolean getPntList() {
		long pPtDaSelezAr = m_Main.getPtDaSelezAr();
		int l_nMaxPun = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp());
		int l_nNumPun = 0;
		for (int l_nEnt = 0; l_nEnt < m_pArEgn.size(); ++l_nEnt) {
			if (l_nNumPun < l_nMaxPun) {
				// Each added point is tagged with the eTypeGrf type.
				int iType = NativeLibGmw4uclc.eTypeGrf;
				long pEgnSel = m_pArEgn.get(l_nEnt);
				NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(pPtDaSelezAr, pEgnSel, iType);
			} else {
				NativeLibGmw2dtgn.Egn_Delete(m_pArEgn.get(l_nEnt));
			}
			++l_nNumPun;
		}
		// Success is judged by the array's total count, which can include points added before this
		// call.
		return NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pPtDaSelezAr) > 0;
	}
	
	// ---------------------------------------------------------------------
	// State 
	// ---------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Records the mode before state is saved so onResume can restore it.
		m_bIsInSelectionMode = m_ControlCADView.isInSelection();
		super.onSaveInstanceState(savedInstanceState);
	}
}
