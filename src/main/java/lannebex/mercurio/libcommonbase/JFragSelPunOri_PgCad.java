/*
 * Hosts a CAD drawing page where the user picks one point or station as an orientation origin for
 * the JDlgSelPunOriMain activity. onCreateView binds the CAD surface, saves three engine lock
 * flags before overriding them, and wires the zoom, mode and snap buttons. doOnClose puts the
 * saved flags back. canAdvance gathers the current selection into two parallel lists, and
 * getOriPnt then takes the last entry, checks it with checkIsValid, and marks it on success or
 * deletes the gathered points on failure. The selection or drawing mode survives recreation
 * through the saved-state bundle.
 */
package lannebex.mercurio.libcommonbase;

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
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JFragSelPunOri_PgCad extends JMercurioCADFragment implements IJClientCadSurface
{
	/**
	 * Bundle key for the view's isInSelection value; onCreateView reads it back to restore drawing
	 * mode.
	 */
	static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";
	
	JViewControlCADSurface m_ControlCADView;
	
	Button m_BtnMaxExt,m_BtnZoomWin,m_BtnPrecView,m_BtnScale,m_BtnSelDraw;
	ScrollView m_ScrollView;
	Button m_BtnSnapFree,m_BtnSnapPnt,m_BtnSnapMiddle,m_BtnSnapBeginEnd,m_BtnSnapIntersect,m_BtnSnapCenter,m_BtnSnapAround,m_BtnSnapInLine;
	Button m_BtnNext;
	
	JDlgSelPunOriMain m_Activity;
	
	/**
	 * Engine flags as they were before this page changed them in onCreateView; doOnClose writes
	 * them back in this order.
	 */
	private boolean m_bLock, m_bSelectionLock, m_bShowZoomWindow;
		
	OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener ()
	{
		public void onSingleClick (View v)
		{
			
			// Clicks that arrive before onCreateView has bound the view are ignored.
			if (m_ControlCADView==null) return;
			int l_iBtnId=v.getId();
			// Each snap button below passes its own distinct value to the same engine call.
			long l_pGcadEng=m_ControlCADView.m_pGcadEng;
			// snap buttons set the engine's permanent snap mode flag
			if (l_iBtnId==R.id.selpunori_pagecad_btnMaxExt)
				m_ControlCADView.zoomExtendedOperation(0,0,0,0);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnZoomWin)
				m_ControlCADView.zoomWindowOperation();
			else if (l_iBtnId==R.id.selpunori_pagecad_btnPrecView)
				m_ControlCADView.viewPreviousOperation();
			else if (l_iBtnId==R.id.selpunori_pagecad_btnScale)
				m_ControlCADView.scaleOperation();
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSelDraw)
				m_ControlCADView.switchMode();
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapFree)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,65536);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapPnt)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,512);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapMiddle)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,2);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapBeginEnd)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,1);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapIntersect)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,4);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapCenter)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,16);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapAround)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,32);
			else if (l_iBtnId==R.id.selpunori_pagecad_btnSnapInLine)
				NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng,true,1024);
			// Every click, including a mode switch, refreshes the snap bar, so it tracks the
			// current mode.
			updateButton();
		}
	};
		
	OnSingleClickListener OnSelPunCadBtnNextClickListener = new OnSingleClickListener ()
	{
		public void onSingleClick (View v)
		{
			// Delegates to the activity's getOriPnt, not the one in this fragment.
			m_Activity.getOriPnt();
		}
	 };
	
	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View l_RetView=inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pagecad,container, false);		
		m_Activity=(JDlgSelPunOriMain) getActivity();
		
		// CADView is not declared here; the surface is stored there and also kept under its
		// control type.
		CADView=(JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.selpunori_pagecad_surfcadView);
		m_ControlCADView=(JViewControlCADSurface) CADView;
		
		m_ControlCADView.setViewControlVars (this, false, true);
		
		super.onCreateView (inflater, container, savedInstanceState);
				
		long l_pGcadEng=m_ControlCADView.m_pGcadEng;		
		
		m_bLock=NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
		m_bSelectionLock=NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
		m_bShowZoomWindow=NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
		
		// By the argument order used in doOnClose, this sets lock on, selection lock off and show
		// zoom window on.
		NativeLibGcd6cden.GcadEng_SetSelectionLock (l_pGcadEng,true,false,true);		
		
		m_BtnMaxExt=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnMaxExt);
		m_BtnZoomWin=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnZoomWin);
		m_BtnPrecView=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnPrecView);
		m_BtnScale=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnScale);
		m_BtnSelDraw=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSelDraw);
			
		m_ScrollView=(ScrollView) l_RetView.findViewById(R.id.selpunori_pagecad_scrollViewSnap);
		m_BtnSnapFree=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapFree);
		m_BtnSnapPnt=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapPnt);
		m_BtnSnapMiddle=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapMiddle);
		m_BtnSnapBeginEnd=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapBeginEnd);
		m_BtnSnapIntersect=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapIntersect);
		m_BtnSnapCenter=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapCenter);
		m_BtnSnapAround=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapAround);
		m_BtnSnapInLine=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnSnapInLine);
			
		m_BtnNext=(Button) l_RetView.findViewById(R.id.selpunori_pagecad_btnNext);
				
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
				
		// A fresh view is left as it starts; after recreation it is toggled once only when the
		// saved state was not selection mode.
		if (savedInstanceState!=null)
		{
			boolean l_bIsInSelectionMode=savedInstanceState.getBoolean(SAVED_BUNDLE_CADMODE);
			if (!l_bIsInSelectionMode)
				m_ControlCADView.switchMode();
		}
		// Makes the snap bar visibility match the mode just restored.
		updateButton();
		return l_RetView;		
	}
	
	@Override
	protected void doOnClose ()
	{
		long pGcadEng=NativeLibGmw8flce.GetCadEng();
		// Restores the three flags captured in onCreateView on the engine returned by the global
		// getter.
		NativeLibGcd6cden.GcadEng_SetSelectionLock (pGcadEng,m_bLock,m_bSelectionLock,m_bShowZoomWindow);
		super.doOnClose();
	}
	
	@Override
	public void sizeChange()
	{
		updateButton();
	}

	@Override
	public void onPause()
	{
		// The engine flags are restored on pause only after killActive has marked the page as
		// left.
		if (m_bKillActiveDone)
			doOnClose();		
		super.onPause();
	}
	
	private boolean m_bKillActiveDone=false;
	
	@Override
	public void setActive()
	{}

	@Override
	public boolean killActive()
	{
		m_bKillActiveDone=true;
		return true;		
	}

	/**
	 * Selection mode shows the selection icon and hides the snap scroll and every snap button;
	 * drawing mode shows the drawing icon and all of them.
	 */
	public void updateButton ()
	{
		if (m_ControlCADView.isInSelection())
		{
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez , 0, 0, 0);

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
		else
		{
			m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw , 0, 0, 0);
			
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
	
	/**
	 * Parallel lists filled by getEgnSelected in canAdvance; getOriPnt reads the last entry of
	 * each.
	 */
	ArrayList <Long> m_pArEgn=new ArrayList <Long> ();
	ArrayList <Long> m_pArPointer=new ArrayList <Long> ();
	
	public boolean checkIsValid (long a_pEgn, long a_iEnt)
	{
		boolean l_bResult;
		// Proceeds when there is no entity, when the activity does not restrict picks to stations,
		// or when the entity's full user type equals 1; otherwise the pick is refused with the
		// no-station message.
		if ((a_iEnt==0) || (!m_Activity.m_bEgnToSelIsOnlySta) || (NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt (m_ControlCADView.m_pGcadEng, a_iEnt)==1))
		{
			long l_pCurrSta=m_Activity.m_pCurrSta;
			// With no current station there is nothing to compare against, so the pick is
			// accepted.
			if (l_pCurrSta!=0)
			{
				l_bResult=true;
				String l_sStaName=NativeLibGmw2dtgn.Egn_GetNome(l_pCurrSta);
				
				String l_sEgnName=NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
				double l_dEgnCoordX=NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
				double l_dEgnCoordY=NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
				double l_dEgnCoordZ=NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgn);
				
				if (l_sStaName.compareTo(l_sEgnName)==0)
				{
					double l_dStaCoordX=NativeLibGmw2dtgn.Egn_GetCoordX(l_pCurrSta);
					double l_dStaCoordY=NativeLibGmw2dtgn.Egn_GetCoordY(l_pCurrSta);
					double l_dStaCoordZ=NativeLibGmw2dtgn.Egn_GetCoordZ(l_pCurrSta);
					// A pick whose name equals the station's is rejected if any one coordinate
					// matches; for example, same X but different Y and Z is still rejected.
					if ((l_dStaCoordX==l_dEgnCoordX)||(l_dStaCoordY==l_dEgnCoordY)||(l_dStaCoordZ==l_dEgnCoordZ))
						l_bResult=false;
				}
				long l_pLibCmp=NativeLibGmw8flce.GetLibCmp();
				int l_iNoPun=NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp,l_pCurrSta);
				// Runs the same name and coordinate test against each point that the library lists
				// for the current station.
				for (int l_iPun=0; l_iPun<l_iNoPun; l_iPun++)
				{
					long l_pPun=NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp,l_pCurrSta,l_iPun);
					String l_sPunName=NativeLibGmw2dtgn.Egn_GetNome(l_pPun);
					if (l_sPunName.compareTo(l_sEgnName)==0)
					{
						double l_dPunCoordX=NativeLibGmw2dtgn.Egn_GetCoordX(l_pPun);
						double l_dPunCoordY=NativeLibGmw2dtgn.Egn_GetCoordY(l_pPun);
						double l_dPunCoordZ=NativeLibGmw2dtgn.Egn_GetCoordZ(l_pPun);
						if ((l_dPunCoordX==l_dEgnCoordX)||(l_dPunCoordY==l_dEgnCoordY)||(l_dPunCoordZ==l_dEgnCoordZ))
							l_bResult=false;
					}
				}
				if (!l_bResult)
					GToast.makeTextErr(getActivity (), R.string.ToastMsg_MsgPntSelErr, Toast.LENGTH_LONG).show();
			}
			else l_bResult=true;
		}
		else
		{
			l_bResult=false;
			GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgPntSelNoSta, Toast.LENGTH_LONG).show();
		}
		return l_bResult;
	}
	
	@Override
	public boolean canAdvance()
	{
		m_pArEgn.clear();
		m_pArPointer.clear();
		// An empty selection gives false, and the activity's previous origin, if any, is then
		// cleared.
		boolean l_bResult=m_ControlCADView.getEgnSelected(m_pArEgn,m_pArPointer);
		if (!l_bResult)
		{
			long l_pOriSel=m_Activity.m_pOriSel;
			if (l_pOriSel==0)
			{
    			GToast.makeTextErr (getActivity().getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			}
			else
			{
				m_Activity.m_bEgnSelIsSta=false;
    			if (l_pOriSel!=0)
    			{
    				// Flag 4 is left as is for alignment origins; otherwise it is cleared, undoing
    				// what getOriPnt sets.
    				if (m_Activity.m_eTypeOri!=JDlgSelPunOriMain.eGetPntForOr.eOriForAllign)
    					NativeLibGmw2dtgn.Egn_SetCode(l_pOriSel,4,false);
    				m_Activity.m_pOriSel=0;
    			}
    			// Clears the engine's highlight so no stale selection remains.
    			NativeLibGcd6cden.GcadEng_DeselectAllEnt (m_ControlCADView.m_pGcadEng);
			}				
		}
		return l_bResult;
	}

	@Override
	public void onOriCreateOK ()
	{
		m_Activity.getOriPnt();
	}
	
	@Override
	public void onPointCreate ()
	{}

	@Override
	public void onGisAcquis ()
	{}

	@Override
	public void onGisCancel ()
	{}

	public boolean getOriPnt()
	{
		boolean l_bResult=false;
		// Requires canAdvance to have filled m_pArEgn first; on an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		long l_pEgn=m_pArEgn.get(m_pArEgn.size()-1);

		if (l_pEgn!=0)
		{
			m_Activity.m_pOriSel=l_pEgn;
			long l_iEnt=0;
			// Entity 0 stands for no CAD entity, which checkIsValid accepts without the
			// station-type test.
			if (m_pArPointer.size()>0)
				l_iEnt=m_pArPointer.get(m_pArPointer.size()-1);
			if (!checkIsValid(l_pEgn,l_iEnt))
			{
				// On rejection, every point gathered by canAdvance is deleted and the origin is
				// cleared, so nothing from this pick survives.
				m_ControlCADView.resetSelection();
				int l_iNoEgn=m_pArEgn.size();
				for (int l_iEgn=0; l_iEgn<l_iNoEgn; l_iEgn++)
				{
					long l_pEgnTmp=m_pArEgn.get(l_iEgn);
					NativeLibGmw2dtgn.Egn_Delete(l_pEgnTmp);
				}
				m_pArEgn.clear();
				m_Activity.m_pOriSel=0;
				return false;
			}
		
			if (m_pArPointer.size()>0)
			{
				// low 4 bits hold the entity's user type
				int l_iUserType=NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt (m_ControlCADView.m_pGcadEng,l_iEnt)&0xf;
				switch (l_iUserType)
				{
					// Type 1 also records that the pick is a station, then falls through to mark
					// it like types 2, 8, 9 and 12.
					case 1:
						m_Activity.m_bEgnSelIsSta=true;
	    			case 2:
	    			case 8:
	    			case 9:
	    			case 12:
	    				long l_pEgnSel=NativeLibGcd6cden.GcadEng_GetUserDataOfEnt (m_ControlCADView.m_pGcadEng,l_iEnt);
	    				// Flag 4 is set on the entity's user data; canAdvance clears it again when
	    				// the selection is emptied.
	    				NativeLibGmw2dtgn.Egn_SetCode(l_pEgnSel,4,true);
	    			break;
				}
			}
		l_bResult=true;
		}
		return l_bResult;
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stored so onCreateView can re-enter drawing mode after recreation.
        savedInstanceState.putBoolean(SAVED_BUNDLE_CADMODE,m_ControlCADView.isInSelection());
        super.onSaveInstanceState(savedInstanceState);
    }
}
