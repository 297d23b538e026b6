/*
 * Shows one page of a plane-selection dialog whose host activity, JDlgSelPlaneMain, supplies the
 * native plane and calculation handles. The list shows one of two things. For type 0 it shows
 * three points, each as a title row followed by a data row whose fields can be tapped to edit. For
 * any other type it shows the DTM projects that have at least one triangle, with a check box on
 * the chosen one. The spinner position sets the type, which drives both the adapter's rows and
 * which column labels are visible. Edits go through a text dialog into m_Pnt1 to m_Pnt3 and into
 * the visible row. killActive writes them, the type and the chosen project to the calculation
 * object, recalculates, copies the result into the plane and reports the type and project to the
 * activity.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/////////////////////////////////////////////////////////////////////////
// Page di selizione punti per piano
/////////////////////////////////////////////////////////////////////////
public class JFragSelPlane_PgPnt extends JMercurioFragment {
	/**
	 * The list the adapter fills. In type 0 its positions alternate between title rows and point
	 * rows.
	 */
	protected ListView m_ListPntPicc;
	private Spinner m_cSpnType; 
	protected Button m_BtnNext;
	protected TextView m_LblDtm;
	protected TextView m_LblMis;
	protected TextView m_LblSel;
	protected TextView m_LblNome;
	protected TextView m_LblNord;
	protected TextView m_LblEst;
	protected TextView m_LblQuo;

	/**
	 * Icon for the per-row measure button, chosen in onCreateView from the user profile.
	 */
	protected Drawable m_DrwMis;
	protected Drawable m_DrwSel;
	/**
	 * The same instance is handed to the ListView and reached from inside the adapter as
	 * m_TableAdapter.
	 */
	private ListAdapterPointPiccData m_TableAdapter;
	
	/**
	 * Host activity, taken by cast in onCreateView. A host of any other class makes that cast
	 * throw ClassCastException.
	 */
	JDlgSelPlaneMain m_Main;
	/**
	 * Mirrors the spinner position: 0 lists the three points, any other value lists the DTM
	 * projects.
	 */
	protected int m_iType;
	/**
	 * Native handle of the selected DTM project, read from the calculation object on a fresh
	 * start.
	 */
	protected long m_pDtmPrj;
	/**
	 * Only projects with at least one triangle. It stays null when none has any, and addDtmRows
	 * then adds no rows.
	 */
	protected long[] m_vDtmPrjs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Two passes over the projects: the first counts those with triangles so the array can be
		// sized exactly, and the second fills it in order. Example: four projects with 10, 0, 3
		// and 0 triangles give an array of length 2 holding projects 0 and 2.
		long pLibDtm = NativeLibGmw8flce.GetLibDtm();
		
		int iNoDtmPrj = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(pLibDtm);
		int iNoDtmPrjWithTri = 0;
		int iDtm;
		
		for (iDtm = 0; iDtm < iNoDtmPrj; iDtm++) {
			if (NativeLibGmw3dtcl.DtmPrj_GetNoTris(NativeLibGmw3dtcl.LibDtm_GetDtmPrj(pLibDtm, iDtm)) > 0)
				iNoDtmPrjWithTri++;
		}
		
		// With zero qualifying projects no array is allocated, rather than an empty one.
		if (iNoDtmPrjWithTri > 0) {
			int iNoDtmPrjWithTriIndex = 0;
			
			m_vDtmPrjs = new long[iNoDtmPrjWithTri];
			
			for (iDtm = 0; iDtm < iNoDtmPrj; iDtm++) {
				long pDtmPrj = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(pLibDtm, iDtm);
				if (NativeLibGmw3dtcl.DtmPrj_GetNoTris(pDtmPrj) > 0)
					m_vDtmPrjs[iNoDtmPrjWithTriIndex++] = pDtmPrj;
			}
		}
		
		///////////////////////////////
		
		long l_pProfile = NativeLibGmw8flce.GetUserProf();
		// Any one of the six GPS-related profile checks selects the GPS variant of the measure
		// icon; otherwise the topo variant is used.
		boolean l_bIsGPS = false;
		if (NativeLibGmw2scom.UserProfile_IsProfileGps(l_pProfile) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(l_pProfile) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(l_pProfile) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(l_pProfile) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsGis(l_pProfile) ||
			NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(l_pProfile)) {
			l_bIsGPS = true;
		}
		// Per gestire le iconeda visualizzare
		m_DrwMis = getResources().getDrawable((l_bIsGPS == true) ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
		m_DrwSel = getResources().getDrawable(R.drawable.lcb_selpicktree);
		
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pagepnt, container, false);

		// m_Main must be set before the adapter is built below, because restoring a non-zero type
		// calls setData with m_Main.getEgnPlane().
		m_Main = (JDlgSelPlaneMain)getActivity();
		
		m_ListPntPicc = (ListView)l_RetView.findViewById(R.id.selplane_pagepnt_listview);
		m_cSpnType = (Spinner)l_RetView.findViewById(R.id.selplane_pagepnt_spnFiltro);
        m_BtnNext = (Button)l_RetView.findViewById(R.id.selplane_pagepnt_btnNext);
        // The Next button only asks the activity to confirm the plane; saving the page happens in
        // killActive.
        m_BtnNext.setOnClickListener(OnSelPlanePntBtnNextClickListener);
        
        // The listener is in place before the selection is set below, so a selected position
        // reaches the adapter and the labels through onItemTypeSel.
        m_cSpnType.setOnItemSelectedListener(onItemTypeSel);
        
        m_LblDtm = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblDtm);
        m_LblMis = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblMis);
        m_LblSel = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblSel);
        m_LblNome = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblNome);
        m_LblNord = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblNord);
        m_LblEst  = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblEst);
        m_LblQuo = (TextView)l_RetView.findViewById(R.id.selplane_pagepnt_lblQuo);

			// On a fresh start the adapter begins at type 0, so setActive fills the point rows
			// first. Setting the spinner to m_iType then reaches the adapter's setType through
			// onItemTypeSel, which rebuilds the rows when the type differs. The project is stored
			// in the adapter before setActive so that a project list can mark it.
			if (savedInstanceState == null) {
				m_TableAdapter = new ListAdapterPointPiccData(this.getActivity());
				long l_pCalcPlaneToPicc = m_Main.getCalcPlaneHandle();
				m_iType = NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(l_pCalcPlaneToPicc);
				m_pDtmPrj = NativeLibGmw4uclc.CalcPlanePicc_GetDtmPrj(l_pCalcPlaneToPicc);
				m_TableAdapter.setDtmPrj(m_pDtmPrj);
				setActive();
			}
			else {
				// On restore the adapter rebuilds itself from the Bundle, and the fragment takes
				// the type and project back from it. A non-zero type relies on m_vDtmPrjs, which
				// the top of this method has already rebuilt.
				m_TableAdapter = new ListAdapterPointPiccData(this.getActivity(), savedInstanceState);
				m_iType = m_TableAdapter.getType();
				m_pDtmPrj = m_TableAdapter.getDtmPrj();
				m_cSpnType.setSelection(m_iType);
			}
			
			m_ListPntPicc.setAdapter(m_TableAdapter);
			
			// Sets the label visibility once for the starting type. Later changes come from
			// onItemTypeSel.
			showTitle();

		return l_RetView;
	}
	
	/**
	 * Reloads all three points from the plane through setActive, with m_bUpdateData false while it
	 * runs.
	 */
	public void updatePt(int a_iPnt)
	{
		m_bUpdateData = false;
		setActive();
		m_bUpdateData = true;
	}
	
	@Override
	public void setActive() {
		// Reads the plane handle from the activity each time, so the rows reflect the plane's
		// current points.
		long pArEgnPnt = m_Main.getEgnPlane();
		m_TableAdapter.setData(pArEgnPnt);
		m_cSpnType.setSelection(m_iType);
	}

	/**
	 * Delegates to the adapter, which pushes the page's values into the native calculation.
	 */
	@Override
	public boolean killActive() {
		return m_TableAdapter.killActive();
	}

	/**
	 * Cleared only while updatePt reloads the rows.
	 */
	boolean m_bUpdateData = true;
	
	/**
	 * Single-click listener so that repeated taps do not confirm twice.
	 */
	OnSingleClickListener OnSelPlanePntBtnNextClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			m_Main.confirmPlane();
		}
	};
	
	/**
	 * The spinner position is used directly as the type. It is stored in the fragment for the
	 * labels and in the adapter for the rows.
	 */
	AdapterView.OnItemSelectedListener onItemTypeSel = new AdapterView.OnItemSelectedListener() {
		@Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int posizione, long id) {
        	m_iType = posizione;
        	m_TableAdapter.setType(m_iType);
        	showTitle();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };        
	
	/**
	 * Type 0 shows the six point-column labels and hides the DTM label. Any other type does the
	 * reverse.
	 */
	private void showTitle() {
    	boolean b_ShowPnt = (m_iType == 0) ? true : false;
    	int i_TitlePnt = (b_ShowPnt) ? View.VISIBLE : View.GONE;
    	int i_TitleDtm = (b_ShowPnt) ? View.GONE : View.VISIBLE;
    	m_LblDtm.setVisibility(i_TitleDtm);
        m_LblMis.setVisibility(i_TitlePnt);
        m_LblSel.setVisibility(i_TitlePnt);
        m_LblNome.setVisibility(i_TitlePnt);
        m_LblNord.setVisibility(i_TitlePnt);
        m_LblEst.setVisibility(i_TitlePnt);
        m_LblQuo.setVisibility(i_TitlePnt);
    }	
	
	/**
	 * Leaving the page first runs killActive, so advancing also saves the page's values. A false
	 * result shows an error toast and keeps the user on the page.
	 */
	@Override
	public boolean canAdvance() {
		boolean b_RetValue = true;
		
		if (!killActive()) {
			GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
			b_RetValue = false;
		}
		
		return b_RetValue;
	}
	
	public boolean getPlaneToPick() {
		return true;
	}

    /**
     * The adapter writes its rows together with the type and project under its own keys. Its
     * Bundle constructor reads them back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    	m_TableAdapter.onSaveInstanceState(savedInstanceState);
    }    	
	
	/**
	 * Keeps the rows in m_vtPointsInfo and the three points separately in m_Pnt1 to m_Pnt3. In
	 * type 0 each point appears as two consecutive rows, even positions as titles and odd
	 * positions as data, so point k's data sits at position 2k+1. Example: points A, B and C give
	 * the rows A, A, B, B, C, C.
	 */
	class ListAdapterPointPiccData extends BaseAdapter {
		
    	/**
    	 * Bundle keys. The six per-row arrays are parallel, each as long as the row count.
    	 */
    	public final static String SAVED_BUNDLE_POINTPICCLIST_EGN = "pEgn";
    	public final static String SAVED_BUNDLE_POINTPICCLIST_NAME = "sName";
    	public final static String SAVED_BUNDLE_POINTPICCLIST_NORD = "dNord";
    	public final static String SAVED_BUNDLE_POINTPICCLIST_EST = "dEst";
    	public final static String SAVED_BUNDLE_POINTPICCLIST_QUO = "dQuo";
    	public final static String SAVED_BUNDLE_POINTPICCLIST_LINK = "bLink";
    	public final static String SAVED_BUNDLE_TYPE = "iType";
    	public final static String SAVED_BUNDLE_DTMPRJ = "pDtmPrj";
		
    	String m_sTextEdit;
    	/**
    	 * Point index 0 to 2 (or a project row position), taken from the tapped view's tag and
    	 * read by the dialog's OK handler.
    	 */
    	int m_iRowSelected;
    	/**
    	 * The tapped field, kept so showDlgEdit can reach its context.
    	 */
    	View m_viewEdit;

		Activity m_rParent; 
		 
		public ArrayList<PointPiccData> m_vtPointsInfo; 
    	
		/**
		 * Point rows carry a point handle in m_pEgn, and m_bLink locks their coordinate fields.
		 * Project rows reuse m_pEgn for the project handle, and m_bLink marks the checked project.
		 */
		public class PointPiccData {
    		
			//Variables
			public Long m_pEgn;
			public String m_sName;
			public double m_dNord;
			public double m_dEst;
			public double m_dQuo;
			public boolean m_bLink;
			
			
			//Constructors
			private PointPiccData() {

				m_pEgn = 0L;
				m_dNord = 0.0;
				m_dEst = 0.0;
				m_dQuo = 0.0;
				m_bLink = false;
				
			}
			
			private PointPiccData(long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink) {

				m_pEgn = a_pEgn;
				// The name is copied into a new String, so a null name throws NullPointerException
				// here.
				m_sName = new String(a_sName);
				m_dNord = a_dNord;
				m_dEst = a_dEst;
				m_dQuo = a_dQuo;
				m_bLink = a_bLink;
				
			}
			private PointPiccData(long a_pEgn, String a_sName, boolean a_bLink) {

				m_pEgn = a_pEgn;
				m_sName = new String(a_sName);
				m_dNord = 0.0;
				m_dEst = 0.0;
				m_dQuo = 0.0;
				m_bLink = a_bLink;
				
			}
			
		}
	
    	int m_iType;
    	long m_pDtmPrj;
		
		/**
		 * These hold the three points that killActive writes to the calculation. Rows are separate
		 * objects made by addRow, so each edit updates both.
		 */
		PointPiccData m_Pnt1 = new PointPiccData();
		PointPiccData m_Pnt2 = new PointPiccData();
		PointPiccData m_Pnt3 = new PointPiccData();
		
		/**
		 * A fresh adapter starts with type 0, no project and no rows.
		 */
		public ListAdapterPointPiccData(Activity a_rParent) {

			m_rParent = a_rParent;
	    	m_vtPointsInfo = new ArrayList<ListAdapterPointPiccData.PointPiccData>();
	    	m_iType = 0;
	    	m_pDtmPrj = 0;
		}
		
		public ListAdapterPointPiccData(Activity a_rParent, Bundle savedInstanceState) {
			
			m_rParent = a_rParent;
	    	m_vtPointsInfo = new ArrayList<ListAdapterPointPiccData.PointPiccData>();
	    	getPointPiccDataFromSavedInstaceState(savedInstanceState);
		}
		
		/**
		 * For type 0 it reads point i (0 to 2) from the plane, stores it in the matching m_Pnt and
		 * adds it twice, once as the title row and once as the data row. Any other type first
		 * refreshes the three points this way and then shows the project rows.
		 */
		public void setData(long a_pArEgnPnt) {
			deleteAllRow();
			if (m_iType == 0) {
				for (int i = 0; i < 3; i++) {
					PointPiccData tPointPiccData;
					
					if (i == 0)
						tPointPiccData = m_Pnt1;
					else
						if (i == 1)
							tPointPiccData = m_Pnt2;
						else
							tPointPiccData = m_Pnt3;
					
					// North comes from the Y coordinate and East from the X coordinate.
					tPointPiccData.m_pEgn = NativeLibGmw4uclc.TEgnArc_GetPntAt(a_pArEgnPnt, i);
					tPointPiccData.m_sName = NativeLibGmw2dtgn.Egn_GetNome(tPointPiccData.m_pEgn);
					tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(tPointPiccData.m_pEgn);
					tPointPiccData.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(tPointPiccData.m_pEgn);
					tPointPiccData.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ(tPointPiccData.m_pEgn);
					tPointPiccData.m_bLink = NativeLibGmw4uclc.TEgnArc_GetLinkAt(a_pArEgnPnt, i);
					addRow(tPointPiccData.m_pEgn, tPointPiccData.m_sName, tPointPiccData.m_dNord, tPointPiccData.m_dEst, tPointPiccData.m_dQuo, tPointPiccData.m_bLink);
					addRow(tPointPiccData.m_pEgn, tPointPiccData.m_sName, tPointPiccData.m_dNord, tPointPiccData.m_dEst, tPointPiccData.m_dQuo, tPointPiccData.m_bLink);
				}
				notifyDataSetChanged();
			}
			else {
				// The three points are read as in type 0, so that a switch to type 0 and
				// killActive find them; the rows are then the DTM projects.
				int iType = m_iType;
				m_iType = 0;
				setData(a_pArEgnPnt);
				m_iType = iType;
				recreateGrid();
			}
		}
		
		
		/**
		 * The order matters. Points, type and project are set first, the recalculation then uses
		 * them, and only the recalculated parameters are copied into the plane. The result is
		 * always true.
		 */
		public boolean killActive()
		{
			long pArEgnPnt = m_Main.getEgnPlane();
			long pCalPlaneToPicc = m_Main.getCalcPlaneHandle();
			
			// Salvo le modifiche apportate dall'utente ai punti/pianio richiesti (nome + coordinate = Egn)
			NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(pCalPlaneToPicc, 0, m_Pnt1.m_sName, m_Pnt1.m_dEst, m_Pnt1.m_dNord, m_Pnt1.m_dQuo, m_Pnt1.m_bLink);
			NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(pCalPlaneToPicc, 1, m_Pnt2.m_sName, m_Pnt2.m_dEst, m_Pnt2.m_dNord, m_Pnt2.m_dQuo, m_Pnt2.m_bLink);
			NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(pCalPlaneToPicc, 2, m_Pnt3.m_sName, m_Pnt3.m_dEst, m_Pnt3.m_dNord, m_Pnt3.m_dQuo, m_Pnt3.m_bLink);
			
			// Salvo il tipo di selezione piano
			NativeLibGmw4uclc.CalcPlanePicc_SetPlaneType(pCalPlaneToPicc, m_iType);
			// Salvo il progetto DTM
			NativeLibGmw4uclc.CalcPlanePicc_SetDtmPrj(pCalPlaneToPicc, m_pDtmPrj);
			
			// Ricalcolo per aggiornare i dati calcolati
			NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(pCalPlaneToPicc);
			
			// Copio i parametri clacolati dall'oggetto calcola al oggetto file originale
			NativeLibGmw4uclc.TEgnPlane_CopyToTEgnPlane(pArEgnPnt, pCalPlaneToPicc);
			
			// The activity receives the values read back from the calculation object, not the
			// adapter's fields.
			m_Main.setPlaneType(NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(pCalPlaneToPicc));
			m_Main.setDtmPrj(NativeLibGmw4uclc.CalcPlanePicc_GetDtmPrj(pCalPlaneToPicc));
			
			return true;
		}
		
		public int getType() {
			return m_iType;
		}
		
		public long getDtmPrj() {
			return m_pDtmPrj;
		}
		
		/**
		 * The grid is rebuilt only on a real change, so reselecting the same type keeps the
		 * current rows.
		 */
		public void setType(int a_iType) {
			if (m_iType != a_iType) {
				m_iType = a_iType;
				recreateGrid();
			}
		}

		/**
		 * Stores the handle only. Check marks on rows are set by addDtmRows or onPntDtmPrjSel.
		 */
		public void setDtmPrj(long a_pDtmPrj) {
			if (m_pDtmPrj != a_pDtmPrj) {
				m_pDtmPrj = a_pDtmPrj;
			}
		}
		
		/**
		 * Rebuilds from m_Pnt1 to m_Pnt3 rather than from the plane, so edits made on the page
		 * survive a switch of type.
		 */
		private void recreateGrid() {

			deleteAllRow();
			
			if (m_iType == 0) {
				addRow(m_Pnt1.m_pEgn, m_Pnt1.m_sName, m_Pnt1.m_dNord, m_Pnt1.m_dEst, m_Pnt1.m_dQuo, m_Pnt1.m_bLink);
				addRow(m_Pnt1.m_pEgn, m_Pnt1.m_sName, m_Pnt1.m_dNord, m_Pnt1.m_dEst, m_Pnt1.m_dQuo, m_Pnt1.m_bLink);
				addRow(m_Pnt2.m_pEgn, m_Pnt2.m_sName, m_Pnt2.m_dNord, m_Pnt2.m_dEst, m_Pnt2.m_dQuo, m_Pnt2.m_bLink);
				addRow(m_Pnt2.m_pEgn, m_Pnt2.m_sName, m_Pnt2.m_dNord, m_Pnt2.m_dEst, m_Pnt2.m_dQuo, m_Pnt2.m_bLink);
				addRow(m_Pnt3.m_pEgn, m_Pnt3.m_sName, m_Pnt3.m_dNord, m_Pnt3.m_dEst, m_Pnt3.m_dQuo, m_Pnt3.m_bLink);
				addRow(m_Pnt3.m_pEgn, m_Pnt3.m_sName, m_Pnt3.m_dNord, m_Pnt3.m_dEst, m_Pnt3.m_dQuo, m_Pnt3.m_bLink);
				notifyDataSetChanged();
			}
			else
				addDtmRows();
		}
		
		/**
		 * Each call creates a new row object, so rows never share an instance with m_Pnt1 to
		 * m_Pnt3.
		 */
		public void addRow(long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink) {

			m_vtPointsInfo.add(new PointPiccData(a_pEgn, a_sName, a_dNord, a_dEst, a_dQuo, a_bLink));

		}
		
		/**
		 * Form used for project rows, whose coordinates stay 0.
		 */
		public void addRow(long a_pEgn, String a_sName, boolean a_bLink) {

			m_vtPointsInfo.add(new PointPiccData(a_pEgn, a_sName, a_bLink));

		}
		
		public int getRowCount() {
			return m_vtPointsInfo.size();
		}
		
        /**
         * Writes every row, so the saved arrays hold six entries in type 0 and one per project
         * otherwise.
         */
        public void onSaveInstanceState(Bundle savedInstanceState) {
        	
        	int i_NoPntPicc = getRowCount();
        	long l_vPntPicc[] = new long[i_NoPntPicc];
    	    String l_vPntPiccName[] = new String[i_NoPntPicc];
    	    double l_vPntPicchNord[] = new double[i_NoPntPicc];
    	    double l_vPntPicchEst[] = new double[i_NoPntPicc];
    	    double l_vPntPicchQuo[] = new double[i_NoPntPicc];
    	    boolean l_vPntPicchLink[] = new boolean[i_NoPntPicc];
    	    
    	    for (int iPntPicc = 0; iPntPicc < i_NoPntPicc; iPntPicc++) {
                PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(iPntPicc);
	
                l_vPntPicc[iPntPicc] = rtPntPiccInfo.m_pEgn;
                l_vPntPiccName[iPntPicc] = rtPntPiccInfo.m_sName;
                l_vPntPicchNord[iPntPicc] = rtPntPiccInfo.m_dNord;
                l_vPntPicchEst[iPntPicc] = rtPntPiccInfo.m_dEst;
                l_vPntPicchQuo[iPntPicc] = rtPntPiccInfo.m_dQuo;
                l_vPntPicchLink[iPntPicc] = rtPntPiccInfo.m_bLink;
    	    }
           
    	    savedInstanceState.putLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN, l_vPntPicc);
           	savedInstanceState.putStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME, l_vPntPiccName);
           	savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD, l_vPntPicchNord);
           	savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST, l_vPntPicchEst);
           	savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO, l_vPntPicchQuo);
           	savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK, l_vPntPicchLink);
           	savedInstanceState.putInt(SAVED_BUNDLE_TYPE, m_iType);
           	savedInstanceState.putLong(SAVED_BUNDLE_DTMPRJ, m_pDtmPrj);

        	
        }
        
        /**
         * For type 0, the point rows (odd entries) of the saved arrays fill m_Pnt1 to m_Pnt3, each
         * added twice. For other types the saved rows are not used: setData reads the points again
         * and lists m_vDtmPrjs, and the check mark comes from the restored m_pDtmPrj.
         */
        protected void getPointPiccDataFromSavedInstaceState(Bundle savedInstanceState) {
        	
		    long l_vPntPicc[] = savedInstanceState.getLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN);
    	    String l_vPntPiccName[] = savedInstanceState.getStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME);
    	    double l_vPntPiccNord[] = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD);
    	    double l_vPntPiccEst[] = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST);
    	    double l_vPntPiccQuo[] = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO);
    	    boolean l_vPntPicchLink[] = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK);
    	    
    	    m_iType = savedInstanceState.getInt(SAVED_BUNDLE_TYPE);
    	    m_pDtmPrj = savedInstanceState.getLong(SAVED_BUNDLE_DTMPRJ);
        	
    	    if (m_iType == 0) {
        	
				for (int iPntPicc = 0; iPntPicc < 3; iPntPicc++) {
	                PointPiccData tPntPiccInfo;
	                
	                if (iPntPicc == 0)
	                	tPntPiccInfo = m_Pnt1;
	                else
	                	if (iPntPicc == 1)
	                		tPntPiccInfo = m_Pnt2;
	                	else
	                		tPntPiccInfo = m_Pnt3;
					
	                // Index 2k+1 picks point k's data row: k = 0, 1, 2 read entries 1, 3 and 5. In
	                // type 0 the arrays therefore must hold at least six entries.
	                tPntPiccInfo.m_pEgn = l_vPntPicc[2 * iPntPicc + 1];
	                tPntPiccInfo.m_sName = l_vPntPiccName[2 * iPntPicc + 1];
	                tPntPiccInfo.m_dNord = l_vPntPiccNord[2 * iPntPicc + 1];
	                tPntPiccInfo.m_dEst = l_vPntPiccEst[2 * iPntPicc + 1];
	                tPntPiccInfo.m_dQuo = l_vPntPiccQuo[2 * iPntPicc + 1];
	                tPntPiccInfo.m_bLink = l_vPntPicchLink[2 * iPntPicc + 1];
					addRow(tPntPiccInfo.m_pEgn, tPntPiccInfo.m_sName, tPntPiccInfo.m_dNord, tPntPiccInfo.m_dEst, tPntPiccInfo.m_dQuo, tPntPiccInfo.m_bLink);
					addRow(tPntPiccInfo.m_pEgn, tPntPiccInfo.m_sName, tPntPiccInfo.m_dNord, tPntPiccInfo.m_dEst, tPntPiccInfo.m_dQuo, tPntPiccInfo.m_bLink);
				}
				notifyDataSetChanged();
    	    }
    	    else
    	    	setData(m_Main.getEgnPlane());
        }

		/**
		 * Adds one row per project, named through the native library, and checks only the one
		 * equal to m_pDtmPrj. Example: projects P0 and P2 with m_pDtmPrj equal to P2 give the rows
		 * unchecked, checked.
		 */
		protected void addDtmRows() {
			
			if (m_vDtmPrjs != null) {
				
				for (int iDtm = 0; iDtm < m_vDtmPrjs.length; iDtm++) {
					long pDtmPrj = m_vDtmPrjs[iDtm];
					PointPiccData tPointPiccData = new PointPiccData();
					
					tPointPiccData.m_pEgn = pDtmPrj;
					tPointPiccData.m_sName = NativeLibGmw3dtcl.DtmPrj_GetName(pDtmPrj);
					tPointPiccData.m_bLink = (pDtmPrj == m_pDtmPrj);
					addRow(tPointPiccData.m_pEgn, tPointPiccData.m_sName, tPointPiccData.m_bLink);
				}
				
				notifyDataSetChanged();
			}
			else
				notifyDataSetChanged();
		}
		
		public void deleteAllRow() {
			m_vtPointsInfo.clear();
		}
		
		public int getCount() {
			return m_vtPointsInfo.size();
		}

		/**
		 * Returns the row's handle (boxed as a Long); in project mode this is the project handle.
		 */
		public Object getItem(int position) {

			return m_vtPointsInfo.get(position).m_pEgn;
		
		}

		public long getItemId(int position) {
			
			return m_vtPointsInfo.get(position).m_pEgn;
		}

		/********* SetLocked *********/
		void setLocked(boolean a_bIsLocked, TextView a_tTxt) {
			
			if (a_bIsLocked)
   				a_tTxt.setBackgroundColor(((a_bIsLocked) ? 0xffffff80 : 0xffffffff)); 
		}
		
		/**
		 * A linked row has its East and North fields locked.
		 */
		boolean isLockedEstNord(int a_iPosition) {
			PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
			
			return rtPntPiccInfo.m_bLink;			
		}
		
		/**
		 * Names are locked only when the type is 1; otherwise a tap opens the name dialog.
		 */
		void setLockedName(int a_iPosition, TextView a_tTxtName) {
			
			boolean bIsLockedName = (m_iType == 1) ? true : false;
			
			setLocked(bIsLockedName, a_tTxtName);
			if (bIsLockedName == false)
	            a_tTxtName.setOnClickListener(onClickName);
			else
				a_tTxtName.setClickable(false);			
		}

		void setLockedEst(int a_iPosition, TextView a_tTxtEst) {
			
			boolean bIsLockedEst = isLockedEstNord(a_iPosition);
			
			setLocked(bIsLockedEst, a_tTxtEst);
			if (bIsLockedEst == false)
				a_tTxtEst.setOnClickListener(onClickEst);
			else
				a_tTxtEst.setClickable(false);			
		}

		void setLockedNord(int a_iPosition, TextView a_tTxtNord) {
			
			boolean bIsLockedNord = isLockedEstNord(a_iPosition);
			
			setLocked(bIsLockedNord, a_tTxtNord);
			if (bIsLockedNord == false)
				a_tTxtNord.setOnClickListener(onClickNord);			
		}

		/**
		 * Elevation follows the same link flag as East and North.
		 */
		boolean isLockedQuo(int a_iPosition) {
			PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
			
			return rtPntPiccInfo.m_bLink;			
		}
		
		void setLockedQuo(int a_iPosition, TextView a_tTxtQuo) {
			
			boolean bIsLockedQuo = isLockedQuo(a_iPosition);
			
			setLocked(bIsLockedQuo, a_tTxtQuo);
			if (bIsLockedQuo == false)
				a_tTxtQuo.setOnClickListener(onClickQuo);			
		}

		/********* END SetLocked *********/

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row layout is inflated on every call and the recycled view is not reused,
			// since rows use three different layouts.
			if (m_iType == 0) {
			
				// Even positions are the title rows of each pair.
				boolean bIsTitle = ((position % 2) == 0) ? true : false;
                
                if (bIsTitle) {
                    convertView = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_title, parent, false);
                    
                    TextView tNomeTitle = (TextView)convertView.findViewById(R.id.row_selplane_pagepnt_txtTitleName);
                    
                    tNomeTitle.setBackgroundColor(0xffa2cbe6);
                    String sTitle = getNomeTitle(position);
                    tNomeTitle.setText(sTitle);
                    tNomeTitle.setTag(position);
                }
                else {
                    convertView = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_pnt, parent, false);
                    
                    ImageView lImgMis = (ImageView)convertView.findViewById(R.id.row_selplane_pagepnt_imgMis);
                    ImageView lImgSel = (ImageView)convertView.findViewById(R.id.row_selplane_pagepnt_imgSel);
                    TextView tTxtNome = (TextView)convertView.findViewById(R.id.row_selplane_pagepnt_txtName);
                    TextView tTxtNord = (TextView)convertView.findViewById(R.id.row_selplane_pagepnt_txtNord);
                    TextView tTxtEst = (TextView)convertView.findViewById(R.id.row_selplane_pagepnt_txtEst);
                    TextView tTxtQuo = (TextView)convertView.findViewById(R.id.row_selplane_pagepnt_txtQuo);
                    
                    // Turns the grid position into a point index: 1 gives 0, 3 gives 1, and any
                    // other data position gives 2. It is the inverse of getRowGridFromRowVector,
                    // and the tags carry this index to the click handlers.
                    int i_RowNo;
                    
                    if (position == 1) {
                    	i_RowNo = 0;
                    }
                    else {
                    	if (position == 3)
                    		i_RowNo = 1;
                    	else
                    		i_RowNo = 2;
                    }
                    
                    PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(position);
                    
                    lImgMis.setImageDrawable(m_DrwMis);
                    lImgMis.setTag(i_RowNo);
                    lImgMis.setOnClickListener(onPntPlaneBtnMisClickListener);
                    
                    lImgSel.setImageDrawable(m_DrwSel);
                    lImgSel.setTag(i_RowNo);
                    lImgSel.setOnClickListener(onPntPlaneBtnSelClickListener);

                    tTxtNome.setText(rtPntPiccInfo.m_sName);
                    tTxtNome.setTag(i_RowNo);
                    setLockedName(position, tTxtNome);
                    
                    // The displayed text is what the edit dialog later starts from.
                    tTxtNord.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dNord, 0, 3));
                    tTxtNord.setTag(i_RowNo);
                    setLockedNord(position, tTxtNord);

                    tTxtEst.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dEst, 0, 3));
                    tTxtEst.setTag(i_RowNo);
                    setLockedEst(position, tTxtEst);

                    tTxtQuo.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dQuo, 0, 3));
                    tTxtQuo.setTag(i_RowNo);
                    setLockedQuo(position, tTxtQuo);
                }
                
			}
			else {
				// Project rows tag their views with the row position itself, not a point index.
				convertView = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_pntdtm, parent, false);
                CheckBox tCheckBox = (CheckBox)convertView.findViewById(R.id.row_selplane_pagepntdtm_chkSel);
                TextView tTxtNome = (TextView)convertView.findViewById(R.id.row_selplane_pagepntdtm_txtName);
                
                PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(position);
                
                tCheckBox.setChecked(rtPntPiccInfo.m_bLink);
                tCheckBox.setOnClickListener(onPntDtmPrjSel);
                tCheckBox.setTag(position);

                tTxtNome.setText(rtPntPiccInfo.m_sName);
                tTxtNome.setTag(position);
                setLockedName(position, tTxtNome);
			}
			
            return convertView;
		}
		
        /**
         * In type 0, positions 0 and 2 get the first and second titles, and any other position
         * gets the third. Other types use the DTM label.
         */
        private String getNomeTitle(int position) {
        	int i_IdRes = R.string.selplane_pagepnt_lblSelDtm;

        	if (m_iType == 0) {
	            if(position == 0)
	            	i_IdRes = R.string.selplane_pagepnt_lblTitlePnt1;
	            else if(position == 2)
	            	i_IdRes = R.string.selplane_pagepnt_lblTitlePnt2;
	            else
	            	i_IdRes = R.string.selplane_pagepnt_lblTitlePnt3;
        	}
        	return JFragSelPlane_PgPnt.this.getString(i_IdRes);
        }
        
        /**
         * Hands the point index from the tag to the activity to pick a point for that slot.
         */
        OnSingleClickListener onPntPlaneBtnSelClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            	
            	int iRowSelected = (Integer)v.getTag();
            	
            	m_Main.startPointPick(iRowSelected);
            }
        };                
        
        /**
         * The name is read from the point's data row, reached through getRowGridFromRowVector, and
         * passed with the index to start a measurement.
         */
        OnSingleClickListener onPntPlaneBtnMisClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            	
            	int iRowSelected = (Integer)v.getTag();
        		PointPiccData tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(iRowSelected));

        		String sNome = tPointPiccData.m_sName;
            	m_Main.startMeasure(iRowSelected, sNome);
            }
        };                
        
        /**
         * Keeps a single choice: every other row loses its flag, the tapped row gains it, and the
         * project handle is stored. Example: three rows with row 1 tapped give the flags false,
         * true, false.
         */
        View.OnClickListener onPntDtmPrjSel = new View.OnClickListener() {
            public void onClick(View v) {
            	
            	int i_RowSel = (Integer)v.getTag();
            	
            	for (int i_Row = 0; i_Row < m_vtPointsInfo.size(); i_Row++) {
            		
            		if (i_Row != i_RowSel) {
                		PointPiccData tPointPiccData = m_vtPointsInfo.get(i_Row);
                		tPointPiccData.m_bLink = false;
                		m_vtPointsInfo.set(i_Row, tPointPiccData);
            		}
            	}
            	
        		PointPiccData tPointPiccData = m_vtPointsInfo.get(i_RowSel);
        		tPointPiccData.m_bLink = true;
        		// Storing the handle here is what lets killActive write the chosen project.
        		m_TableAdapter.setDtmPrj(tPointPiccData.m_pEgn);
        		m_vtPointsInfo.set(i_RowSel, tPointPiccData);
        		m_TableAdapter.notifyDataSetChanged();

            }
        };
        
        
        /**
         * a_iType selects the field: 0 name, 1 East, 2 North, 3 elevation. It sets the dialog
         * title, and any non-zero value switches the input to a signed decimal number.
         */
        protected void showDlgEdit(String a_sEditText, int a_iType) {
        	
            // The dialog is built on the Activity that owns the tapped field.
            Activity host = (Activity)m_viewEdit.getContext();
            AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);

            DlgEditName.setTitle((a_iType == 0) ? R.string.DlgEditPntPiccName : ((a_iType == 1) ? R.string.DlgEditPntPiccEst :((a_iType == 2) ? R.string.DlgEditPntPiccNord : R.string.DlgEditPntPiccQuo)));
            DlgEditName.setView(m_viewEdit);

            LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

            LinearLayout llayout = new LinearLayout(host);
            llayout.setOrientation(LinearLayout.VERTICAL);
            llayout.setLayoutParams(lContainerParams);

            lContainerParams.setMargins(30, 20, 30, 20);

            final GEditText lEditNameInput = new GEditText(host);
            lEditNameInput.setLayoutParams(lContainerParams);

            lEditNameInput.setText(a_sEditText);
            lEditNameInput.setTag(m_viewEdit);
            
            if (a_iType != 0)
                lEditNameInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            lEditNameInput.setSingleLine();
            lEditNameInput.setSelection(lEditNameInput.getText().length()); //sposto il cursore in fondo al campo
            llayout.addView(lEditNameInput);

            DlgEditName.setView(llayout);

            // Final copy so the OK handler can read the field code.
            final int iType = a_iType;
            
            // Selects the point by m_iRowSelected (0, 1 or any other value for the third) and its
            // data row. The new value is written into both. A name then goes through onUpdateName,
            // East or North through doSetPnt, and elevation through onUpdateQuota.
            DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                	String l_sNewString;
                	PointPiccData tPointPiccData;
               		PointPiccData Pnt;
                	
               		if (m_iRowSelected == 0)
               			Pnt = m_Pnt1;
               		else
               			if (m_iRowSelected == 1)
               				Pnt = m_Pnt2;
               			else
               				Pnt = m_Pnt3;
               		
               		tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(m_iRowSelected));
                	l_sNewString = lEditNameInput.getText().toString();
                	
                	if (iType == 0) {
						tPointPiccData.m_sName = l_sNewString;
						Pnt.m_sName = l_sNewString;
                		
						// Verifica se il punto e' mio e lo aggiorno...
 	                	onUpdateName();                		
 	                	notifyDataSetChanged();
                	}
                	else {
                		// Any non-name edit is parsed as a number before being stored.
                		double l_dVal = NativeLibMercurio.parseDoubleOrDefault(l_sNewString);
                		
                		if (iType == 1 || iType == 2) {
	                		if (iType == 1) {
								tPointPiccData.m_dEst = l_dVal;
								Pnt.m_dEst = l_dVal;
							}
							else {
								tPointPiccData.m_dNord = l_dVal;
								Pnt.m_dNord = l_dVal;
							}
		                	
		                	doSetPnt(tPointPiccData);                		// aggiorno la riga nella lista
		                	
	                	}
	                	else {
	                		if (iType == 3) {
								tPointPiccData.m_dQuo = l_dVal;
								Pnt.m_dQuo = l_dVal;
								onUpdateQuota();
							}
	                	}
                	}
                }
            });

            DlgEditName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            DlgEditName.show();
        }

		/**
		 * Each tap handler records the point index from the tag, the tapped view and its text,
		 * then opens the dialog with its field code. Example: tapping North of the second point
		 * gives index 1, code 2 and grid row 3.
		 */
		OnSingleClickListener onClickName = new OnSingleClickListener() {
            
			@Override
            public void onSingleClick(View v) {
                m_iRowSelected = (Integer)v.getTag();
                String sTextEdit = ((TextView)v).getText().toString();
                m_viewEdit = v;
                showDlgEdit(sTextEdit, 0);
            }
        };

		OnSingleClickListener onClickNord = new OnSingleClickListener() {
            
			@Override
            public void onSingleClick(View v) {
                m_iRowSelected = (Integer)v.getTag();
                String sTextEdit = ((TextView)v).getText().toString();
                m_viewEdit = v;
                showDlgEdit(sTextEdit, 2);
            }
        };
		
		OnSingleClickListener onClickEst = new OnSingleClickListener() {
            
			@Override
            public void onSingleClick(View v) {
                m_iRowSelected = (Integer)v.getTag();
                String sTextEdit = ((TextView)v).getText().toString();
                m_viewEdit = v;
                showDlgEdit(sTextEdit, 1);
            }
        };
        
		OnSingleClickListener onClickQuo = new OnSingleClickListener() {
            
			@Override
            public void onSingleClick(View v) {
                m_iRowSelected = (Integer)v.getTag();
                String sTextEdit = ((TextView)v).getText().toString();
                m_viewEdit = v;
                showDlgEdit(sTextEdit, 3);
            }
        };		
        
        /**
         * Type 0 maps point index 0 to row 1, 1 to row 3 and any other index to row 5. Other types
         * use the index as the row.
         */
        int getRowGridFromRowVector(int a_iRow) {
        	int iRowGrid;
        	
			if (m_iType == 0) {
				if (a_iRow == 0)
					iRowGrid = 1;
				else
					if (a_iRow == 1)
						iRowGrid = 3;
					else
						iRowGrid = 5;
			}
			else
				iRowGrid = a_iRow;
				
			return iRowGrid;
        }
        
        /**
         * Stores the edited row object at its grid position and refreshes the list.
         */
        protected void doSetPnt(PointPiccData a_tPointPiccData)
        {
        	PointPiccData Pnt;
        	
        	if (m_iRowSelected == 0)
        		Pnt = m_Pnt1;
        	else
        		if (m_iRowSelected == 1)
        			Pnt = m_Pnt2;
        		else
        			Pnt = m_Pnt3;
				
        	Pnt = a_tPointPiccData;
        	Pnt.m_pEgn = a_tPointPiccData.m_pEgn;
    		Pnt.m_sName = a_tPointPiccData.m_sName;
    		Pnt.m_dNord = a_tPointPiccData.m_dNord;
    		Pnt.m_dEst = a_tPointPiccData.m_dEst;
    		Pnt.m_dQuo = a_tPointPiccData.m_dQuo;
    		Pnt.m_bLink = a_tPointPiccData.m_bLink;
    		
    		m_vtPointsInfo.set(getRowGridFromRowVector(m_iRowSelected), a_tPointPiccData);
            m_TableAdapter.notifyDataSetChanged();        	
        }
        
        /**
         * Looks up a point by the new name. When one exists, the row and the point take values
         * read from it and the row becomes linked, which locks its coordinates. When none exists
         * but the row was linked, the link is cleared. If neither holds, nothing changes.
         */
        void onUpdateName() {
        	
			PointPiccData tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(m_iRowSelected));
			
			PointPiccData Pnt;
			if (m_iRowSelected == 0)
				Pnt = m_Pnt1;
			else
				if (m_iRowSelected == 1)
					Pnt = m_Pnt2;
				else
					Pnt = m_Pnt3;

			// Verifica se il punto e' mio e lo aggiorno...
            String l_sTargetName = tPointPiccData.m_sName;
            long l_pLinkedEgn = JInterfaceActivityMethod.getEgnFromName(l_sTargetName, 0, 0);
            
            if (tPointPiccData.m_bLink || l_pLinkedEgn != 0) {
	            if (l_pLinkedEgn != 0) {
	            	Pnt.m_dNord = tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(l_pLinkedEgn);
					Pnt.m_dEst = tPointPiccData.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(l_pLinkedEgn);
	            	Pnt.m_dQuo = tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pLinkedEgn);
				}
	            
	            tPointPiccData.m_bLink = (l_pLinkedEgn != 0);
	            Pnt.m_bLink = tPointPiccData.m_bLink;
	            
	            // The grid is rebuilt from m_Pnt1 to m_Pnt3, which now carry the new link flag.
	            recreateGrid();
    		}        	
        }

        /**
         * Passes the current data row of the selected point to doSetPnt.
         */
        void onUpdateQuota() {
        	
			PointPiccData tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(m_iRowSelected));
			doSetPnt(tPointPiccData);        	
		}
	};       
}
