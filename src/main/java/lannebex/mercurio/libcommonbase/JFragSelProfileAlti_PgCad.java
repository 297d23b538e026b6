/*
 * Runs the CAD page of the JDlgSelProfileAltiMain activity, built like the polyline page but with
 * only view buttons plus Cancel and Next. onCreateView saves the engine's lock, selection-lock and
 * zoom-window flags and forces its own set. doOnClose and onMeasOperation restore the saved flags,
 * and onMeasOperationReturn reapplies this page's set. setActive copies the activity's calculation
 * profile into the shared vertex list. killActive does nothing and returns true, so canAdvance
 * always stops the engine's running command and reports success.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceProfile;
import lannebex.mercurio.basesupport.JViewControlCADSurfaceProfile;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JFragSelProfileAlti_PgCad extends JMercurioCADFragment implements IJClientCadSurface
{
	Button m_BtnMaxExt; // Max ext
	Button m_BtnZoomWin; // Zoom Window
	Button m_BtnPrecView; // Precedente view
	Button m_BtnCanc; // Canc
	Button m_BtnNext; // To show next

	/**
	 * Set in onCreateView from the same surface view as the inherited CADView.
	 */
	JViewControlCADSurfaceProfile m_ControlCADView;
	/**
	 * Host activity; the cast in onCreateView requires a JDlgSelProfileAltiMain.
	 */
	JDlgSelProfileAltiMain m_Main;

	static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode"; // for onSavedInstanceState

	/**
	 * Engine flags captured in onCreateView and given back in doOnClose and onMeasOperation.
	 */
	private boolean m_bLock; // Save for lock status the static view
	private boolean m_bSelectionLock; // Save status selction lock
	private boolean m_bShowZoomWindow; // Save status ShowZoomWindow

	/**
	 * Unlike the polyline page, this leaves the scale and any object being built alone and only
	 * restores the saved flags.
	 */
	public void onMeasOperation()
	{
		long l_pCadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
	}

	public void onMeasOperationReturn()
	{
		// Reapplies this page's set: lock true, selection lock false, zoom window true.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
	}

	@Override
	public void onOriCreateOK()
	{
	}

	@Override
	public void onGisAcquis()
	{
	}

	@Override
	public void onGisCancel()
	{
	}

	@Override
	public void onPointCreate()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofilealti_pagecad, container, false);
		CADView = (JMercurioCADSurfaceProfile) l_RetView.findViewById(R.id.selprofilealti_pagecad_surfcadView);
		m_ControlCADView = (JViewControlCADSurfaceProfile) CADView;
		m_Main = (JDlgSelProfileAltiMain) getActivity();

		// Unlike the polyline page, no vertex list is loaded into the surface before the base view
		// is created.
		super.onCreateView(inflater, container, savedInstanceState);

		long l_pGcadEng = m_ControlCADView.m_pGcadEng;

		// Save states to restore them on close
		m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
		// Overrides the flags just saved with this page's set, in the same argument order used to
		// restore them.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);

		m_BtnMaxExt = (Button) l_RetView.findViewById(R.id.selprofilealti_pagecad_btnMaxExt);
		m_BtnZoomWin = (Button) l_RetView.findViewById(R.id.selprofilealti_pagecad_btnZoomWin);
		m_BtnPrecView = (Button) l_RetView.findViewById(R.id.selprofilealti_pagecad_btnPrecView);
		m_BtnCanc = (Button) l_RetView.findViewById(R.id.selprofilealti_pagecad_btnCanc);
		m_BtnNext = (Button) l_RetView.findViewById(R.id.selprofilealti_pagecad_btnNext);

		m_BtnMaxExt.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnZoomWin.setOnClickListener(BtnCadSelPntClickListener);
		m_BtnPrecView.setOnClickListener(BtnCadSelPntClickListener);
		// Cancel and Next each get their own listener, separate from the three view buttons.
		m_BtnCanc.setOnClickListener(OnSelProfileAltiCadBtnCancClickListener);
		m_BtnNext.setOnClickListener(OnSelProfileAltiCadBtnNextClickListener);

		return l_RetView;
	}

	@Override
	protected void doOnClose()
	{
		long l_pCadEng = NativeLibGmw8flce.GetCadEng();

		// Restore all default values
		NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pCadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
		// The saved flags go back to the global engine before the base class closes.
		super.doOnClose();
	}

	@Override
	public void sizeChange()
	{
		// Delegates to zoomNearProfile, whose body is empty, so a resize leaves the view as it is.
		zoomNearProfile();
	}

	@Override
	public void setActive()
	{
		// The source is the activity's calculation profile and the destination its vertex list;
		// nothing in this page copies it back, because killActive is empty.
		long l_pTCalcProfile	= (long)m_Main.getCalcProfileToPicc();
		long l_pTEgnPolyline	= (long)m_Main.getArPnt();
		
		// 1 Copy TCalcProfile to * TEgnPolyline
		NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(l_pTEgnPolyline, l_pTCalcProfile);

		// 2 Zoom near a profile
		zoomNearProfile();
	}

	@Override
	public boolean killActive()
	{
		// Nothing to do
		return true;
	}

	public boolean getProfileToPick()
	{
		return true;
	}

	/******************************************************************
	/<summary>
	/	View buttons onClick
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View view)
		{
			// Clicks that arrive before the surface is bound are ignored.
			if (m_ControlCADView == null)
				return;

			int l_iBtnId = view.getId();

			// Only the three view buttons reach this listener; an unmatched id does nothing, and
			// no icon refresh follows.
			if (l_iBtnId == R.id.selprofilealti_pagecad_btnMaxExt)
			{
				m_ControlCADView.zoomExtendedOperation(0, 0, 0, 0);
			}
			else if (l_iBtnId == R.id.selprofilealti_pagecad_btnZoomWin)
			{
				m_ControlCADView.zoomWindowOperation();
			}
			else if (l_iBtnId == R.id.selprofilealti_pagecad_btnPrecView)
			{
				m_ControlCADView.viewPreviousOperation();
			}
		}
	};

	/******************************************************************
	/<summary>
	/	Button cancel onClick
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	OnSingleClickListener OnSelProfileAltiCadBtnCancClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View view)
		{
			// Not implemented
		}
	};

	/******************************************************************
	/<summary>
	/	Button next onClick
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	OnSingleClickListener OnSelProfileAltiCadBtnNextClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View view)
		{
			// Not implemented
		}
	};

	/******************************************************************
	/<summary>
	/	Zoom see a part of profile  near drawing
	/</summary>
	/<param name=></param>
	/*****************************************************************/
	public void zoomNearProfile()
	{
		// Not implemented
	}

	@Override
	public boolean canAdvance()
	{
		boolean l_bAdvance = false;
		// killActive always returns true here, so the engine's running command is always stopped
		// and advancing is allowed.
		if (killActive())
		{
			long l_pCadEng = NativeLibGmw8flce.GetCadEng();
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
			l_bAdvance = true;
		}
		return l_bAdvance;
	}

	// onSaveInstanceState(Bundle saveState)
	@Override
	public void onSaveInstanceState(Bundle saveState)
	{
		// Only the base state is saved; nothing is written under SAVED_BUNDLE_CADMODE.
		super.onSaveInstanceState(saveState);
	}
}
