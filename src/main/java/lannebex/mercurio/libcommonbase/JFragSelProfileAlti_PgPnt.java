/*
 * Shows one page of a profile-selection dialog as a list whose rows come in pairs: each even
 * position is a title row and the next odd position is a point row with a check box and six
 * numeric columns. On first creation, setActive gets two native handles from the hosting
 * JDlgSelProfileAltiMain, copies the profile into the polyline through NativeLibGmw4uclc, and
 * builds one row pair per polyline element. After re-creation, the rows are instead rebuilt from
 * the Bundle that onSaveInstanceState wrote. ListAdapterPointPiccData owns the row list that the
 * buttons, the check boxes, the cell taps and the lifecycle methods all share, and
 * ProfilePointAlti holds one row.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * A wizard-style page: setActive fills the table, killActive and canAdvance decide whether the
 * page may be left, and the Add and Delete buttons change the row list in place.
 */
public class JFragSelProfileAlti_PgPnt extends JMercurioFragment
{
	// ======================================================================================================================
	protected Button m_BtnAdd;
	protected Button m_BtnDel;
	protected Button m_BtnCanc;
	protected Button m_BtnNext;
	/**
	 * Both drawables are loaded in onCreateView; only m_DrwMis depends on the user profile, while
	 * m_DrwSel is fixed.
	 */
	protected Drawable m_DrwMis;
	protected Drawable m_DrwSel;
	protected ListView m_ListPntPicc;
	/**
	 * The hosting activity is cast and stored in onCreateView; setActive skips all native work
	 * while it is still null, and canAdvance uses it as the context for its toast.
	 */
	JDlgSelProfileAltiMain m_Main;
	/**
	 * Created in onCreateView, either empty and then filled by setActive or rebuilt from the
	 * Bundle; every listener and lifecycle method below dereferences it, so none of them may run
	 * before onCreateView.
	 */
	private ListAdapterPointPiccData m_TableAdapter;

	OnSingleClickListener OnSelProfileAltiPntBtnAddClickListener= new OnSingleClickListener()
	{
		@Override public void onSingleClick(View v)
		{
			// Appends one title row and then one point row, which keeps the even/odd pairing that
			// getView, deleteRow and the check box listener rely on. The first row gets 0.0 in its
			// first three values and 1.7E200 in the last three; the second row gets the reverse.
			m_TableAdapter.addRow(false, 0, 0.0, 0.0, 0.0, 1.7E200, 1.7E200, 1.7E200);
			m_TableAdapter.addRow(false, 0, 1.7E200, 1.7E200, 1.7E200, 0.0, 0.0, 0.0);
			// addRow does not notify the list itself, so the list is refreshed here once, after
			// both rows are in.
			m_TableAdapter.notifyDataSetChanged();
		}
	};

	OnSingleClickListener OnSelProfileAltiPntBtnDelClickListener= new OnSingleClickListener()
	{
		@Override public void onSingleClick(View v)
		{
			// Avvisa la lista che ci sono modifiche nei dati
			boolean bFound=false;
			// Scans from the last row down, so each removal only shifts rows that were already
			// visited. The check box listener marks both rows of a pair, so the first selected row
			// met is the odd point row; deleteRow then removes that row and the title row before
			// it. Example: with 6 rows and pair 2-3 checked, iRow 3 matches, rows 3 and 2 are
			// removed, the extra decrement makes iRow 2, and the loop step moves on to 1.
			int iNoRow=m_TableAdapter.getRowCount();

			// Sotto il punto selezionato
			for (int iRow=iNoRow-1; iRow>=0; iRow--)
			{
				// Cerca se c'è qualche selezionato
				if (m_TableAdapter.isRowSelected(iRow))
				{
					// Trovato, lo cancella insieme alla riga del titolo
					m_TableAdapter.deleteRow(iRow);
					bFound=true;
					// Steps over the title index that deleteRow has just removed; without this
					// step the next check would land on a row shifted down from a position that
					// was already visited.
					iRow--;
				}
			}

			// The list is refreshed only when at least one pair was removed.
			if (bFound)
				m_TableAdapter.notifyDataSetChanged();
		}
	};

	OnSingleClickListener OnSelProfileAltiPntBtnCancClickListener= new OnSingleClickListener()
	{
		@Override public void onSingleClick(View v)
		{
		}
	};

	OnSingleClickListener OnSelProfileAltiPntBtnNextClickListener= new OnSingleClickListener()
	{
		@Override public void onSingleClick(View v)
		{
		}
	};

	public ArrayList<ProfilePointAlti> m_ArVert= new ArrayList<ProfilePointAlti>();

	// ======================================================================================================================
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View l_RetView;
		long l_pProfile;
		boolean l_bIsGPS;

		super.onCreateView(inflater, container, savedInstanceState);
		// The user profile is read as a native handle and counts as GPS when any one of the six
		// UserProfile_IsProfileGps checks is true; that result only selects which drawable
		// m_DrwMis gets.
		l_pProfile= NativeLibGmw8flce.GetUserProf();
		l_bIsGPS= (NativeLibGmw2scom.UserProfile_IsProfileGps(l_pProfile) || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(l_pProfile) || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(l_pProfile) || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(l_pProfile) || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(l_pProfile) || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(l_pProfile));
		m_DrwMis= getResources().getDrawable(l_bIsGPS ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
		m_DrwSel= getResources().getDrawable(R.drawable.lcb_selpicktree);
		l_RetView= inflater.inflate(R.layout.lcb_fragment_mercurio_selprofilealti_pagepnt, container, false);
		// The cast requires the fragment to be hosted by JDlgSelProfileAltiMain; any other
		// activity makes it throw ClassCastException here.
		m_Main= (JDlgSelProfileAltiMain) getActivity();
		m_ListPntPicc=(ListView) l_RetView.findViewById(R.id.selprofilealti_pagepnt_listview);
		m_BtnAdd= (Button)l_RetView.findViewById(R.id.selprofilealti_pagepnt_btnAdd);
		m_BtnDel= (Button)l_RetView.findViewById(R.id.selprofilealti_pagepnt_btnDel);
		m_BtnCanc=(Button)l_RetView.findViewById(R.id.selprofilealti_pagepnt_btnCanc);
		m_BtnNext=(Button)l_RetView.findViewById(R.id.selprofilealti_pagepnt_btnNext);
		m_BtnAdd.setOnClickListener(OnSelProfileAltiPntBtnAddClickListener);
		m_BtnDel.setOnClickListener(OnSelProfileAltiPntBtnDelClickListener);
		m_BtnCanc.setOnClickListener(OnSelProfileAltiPntBtnCancClickListener);
		m_BtnNext.setOnClickListener(OnSelProfileAltiPntBtnNextClickListener);

		// Se è la creazione Iniziale
		if (savedInstanceState == null)
		{
			// Crea la tabella (inizialmente di 0 righe) e riempilo in base ai dati gmw-common
			m_TableAdapter= new ListAdapterPointPiccData(getActivity());
			// Runs after m_Main has been assigned above, so on first creation the native profile
			// copy and the row build take place before the adapter is attached.
			setActive();
		}
		// Se ho una creazione da Bundle
		else
		{
			// Crea direttamente la tabella dai dati in bundle
			m_TableAdapter= new ListAdapterPointPiccData(getActivity(), savedInstanceState);
		}
		// On both creation paths the adapter is attached only after its rows are in place.
		m_ListPntPicc.setAdapter(m_TableAdapter);
		return l_RetView;
	}

	/**
	 * Takes a native element handle and a row index, passes them to updateRow with the link flag
	 * set to true, and then refreshes the list.
	 */
	public void updatePt(long a_pEgnSel, int a_iPnt)
	{
		m_TableAdapter.updateRow(a_iPnt, a_pEgnSel, true);
		m_TableAdapter.notifyDataSetChanged();
	}

	// ======================================================================================================================
	@Override public void setActive()
	{
		// l_pArEgnPnt is filled by the native copy from l_pProfile and then read back element by
		// element by createProfileGrid.
		long l_pArEgnPnt;
		long l_pProfile;

		// Solo se la finestra principale è disponibile
		if (m_Main != null)
		{
			// Costruisco li EgnPolyline
			l_pArEgnPnt= m_Main.getProfileEgnHandle();
			// The order matters: the profile is copied into the polyline first and only then
			// counted by createProfileGrid, so the row pairs follow the current profile and not an
			// earlier copy.
			l_pProfile= m_Main.getCalcProfileHandle();
			NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(l_pArEgnPnt, l_pProfile);
			// Crea la griglia del profilo con i contributi di questo EgnPolyline
			m_TableAdapter.createProfileGrid(l_pArEgnPnt);
		}
	}

	// ======================================================================================================================
	@Override public boolean killActive()
	{
		// Ritorna se è OK o No
		return m_TableAdapter.killActive();
	}

	// ======================================================================================================================
	@Override public boolean canAdvance()
	{
		// Se va tutto bene
		if (killActive())
			return true;
		else
		{
			// Avverti che non ci sono dati
			GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
			// Refusing here keeps the dialog on this page; the toast warns that nothing was
			// picked.
			return false;
		}
	}

	// ======================================================================================================================
	public boolean getProfileToPick()
	{
		return true;
	}

	// ======================================================================================================================
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The base state is saved first; the adapter then adds its count and arrays to the same
		// Bundle, which the two-argument adapter constructor reads back in onCreateView.
		super.onSaveInstanceState(savedInstanceState);
		m_TableAdapter.onSaveInstanceState(savedInstanceState);
	}

	// **********************************************************************************************************************
	class ListAdapterPointPiccData extends BaseAdapter
	{
		/**
		 * Bundle keys: one row count plus one parallel array for each ProfilePointAlti field,
		 * written by onSaveInstanceState and read by getPointPiccDataFromSavedInstaceState.
		 */
		public static final String SAVED_BUNDLE_NOVERT= "iNoVert";
		public static final String SAVED_BUNDLE_POINTPICCLIST_VRT= "pVrt";
		public static final String SAVED_BUNDLE_POINTPICCLIST_SEL= "bSelected";
		public static final String SAVED_BUNDLE_POINTPICCLIST_DISTPROG= "dDistProg";
		public static final String SAVED_BUNDLE_POINTPICCLIST_QUO= "dQuo";
		public static final String SAVED_BUNDLE_POINTPICCLIST_DISLTERR= "dDislTerr";
		public static final String SAVED_BUNDLE_POINTPICCLIST_DISTPARZ= "dDistParz";
		public static final String SAVED_BUNDLE_POINTPICCLIST_DISLPROG= "dDislProg";
		public static final String SAVED_BUNDLE_POINTPICCLIST_PENDENZA= "dPendenza";
		/**
		 * m_iRowSelected and m_viewEdit hold the list position and the cell view of the last
		 * numeric cell tapped on a point row, set just before showDlgEdit is called.
		 */
		int m_iRowSelected;
		String m_sTextEdit;
		View m_viewEdit;
		Activity m_rParent;
		/**
		 * Even indices are title rows and odd indices are point rows; getView, deleteRow and the
		 * selection logic depend on this, so rows have to be added and removed two at a time.
		 */
		public ArrayList<ProfilePointAlti> m_vtPointsInfo;

		// ----------------------------------------------------------------------------------------------------------------------
		public ListAdapterPointPiccData(Activity a_rParent)
		{
			m_rParent= a_rParent;
			m_vtPointsInfo= new ArrayList<ProfilePointAlti>();
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public ListAdapterPointPiccData(Activity a_rParent, Bundle savedInstanceState)
		{
			m_rParent= a_rParent;
			m_vtPointsInfo= new ArrayList<ProfilePointAlti>();
			// Restores the rows from the Bundle instead of from the native profile.
			getPointPiccDataFromSavedInstaceState(savedInstanceState);
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void createProfileGrid(long a_pArEgnPnt)
		{
			ProfilePointAlti Pnt;
			int iNoVert;
			int iVert;

			// Clearing first makes a repeated setActive rebuild the table instead of appending to
			// it.
			deleteAllRow();
			// Each polyline element adds two rows, so N elements give 2N rows; for example, 3
			// elements put titles at positions 0, 2 and 4 and points at 1, 3 and 5. Both rows get
			// a handle of 0 and the same values as a pair added with the Add button.
			iNoVert= NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(a_pArEgnPnt);
			for(iVert = 0;iVert < iNoVert;iVert++)
			{
				Pnt= new ProfilePointAlti();
				Pnt.m_pVrt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(a_pArEgnPnt, iVert);
				Pnt.m_dDistProg= 1.7E200;
				Pnt.m_dQuo= 1.7E200;
				Pnt.m_dDislTerr= 1.7E200;
				Pnt.m_dDistParz= 1.7E200;
				Pnt.m_dDislProg= 1.7E200;
				Pnt.m_dPendenza= 1.7E200;
				addRow(false, 0, 0., 0., 0., 1.7E200, 1.7E200, 1.7E200);
				addRow(false, 0, 1.7E200, 1.7E200, 1.7E200, 0, 0, 0);
			}
			notifyDataSetChanged();
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public boolean killActive()
		{
			// Makes no check and accepts every state, so the fragment's canAdvance returns true.
			return true;
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void addRow(boolean a_bSelect, long a_pVrt, double a_dDistProg, double a_dQuo, double a_dDislTerr, double a_dDistParz, double a_dDislProg, double a_dPendenza)
		{
			// Aggiunge nei dati la riga
			m_vtPointsInfo.add(new ProfilePointAlti(a_bSelect, a_pVrt, a_dDistProg, a_dQuo, a_dDislTerr, a_dDistParz, a_dDislProg, a_dPendenza));
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void deleteRow(int a_iIndex)
		{
			// Cancella la riga nei dati
			m_vtPointsInfo.remove(a_iIndex);
			// Removes the given row and, unless it was row 0, the row before it, which is its
			// title row when a_iIndex is odd. Index a_iIndex - 1 still points to the same row
			// after the first removal, because only later rows shift down. Calling it with 0
			// removes a single row.
			if (a_iIndex > 0)
				m_vtPointsInfo.remove(a_iIndex - 1);
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void updateRow(int a_iIndex, long a_pEgn, boolean a_bLink)
		{
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public int getRowCount()
		{
			// Ritorna il num di punti sulla tabella
			return m_vtPointsInfo.size();
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public boolean isRowSelected(int a_iIndex)
		{
			// Ritorna se è stato selezionato con la casellina check
			return m_vtPointsInfo.get(a_iIndex).m_bSelect;
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void onSaveInstanceState(Bundle savedInstanceState)
		{
			long vPntPicc[];
			boolean vPntPiccSel[];
			double vPntPiccDistProg[];
			double vPntPiccQuo[];
			double vPntPiccDislTerr[];
			double vPntPiccDistParz[];
			double vPntPiccDislProg[];
			double vPntPiccPendenza[];
			ProfilePointAlti rtPntPiccInfo;
			int iNoPntPicc;
			int iPntPicc;

			// Flattens the rows into one primitive array per field, because a Bundle stores
			// primitive arrays directly; index i of every array describes row i. An empty list
			// writes a count of 0 and zero-length arrays.
			iNoPntPicc= getRowCount();
			vPntPicc= new long[iNoPntPicc];
			vPntPiccSel= new boolean[iNoPntPicc];
			vPntPiccDistProg= new double[iNoPntPicc];
			vPntPiccQuo= new double[iNoPntPicc];
			vPntPiccDislTerr= new double[iNoPntPicc];
			vPntPiccDistParz= new double[iNoPntPicc];
			vPntPiccDislProg= new double[iNoPntPicc];
			vPntPiccPendenza= new double[iNoPntPicc];
			for(iPntPicc = 0;iPntPicc < iNoPntPicc;iPntPicc++)
			{
				rtPntPiccInfo = m_vtPointsInfo.get(iPntPicc);
				vPntPicc[iPntPicc] = rtPntPiccInfo.m_pVrt;
				vPntPiccSel[iPntPicc] = rtPntPiccInfo.m_bSelect;
				vPntPiccDistProg[iPntPicc] = rtPntPiccInfo.m_dDistProg;
				vPntPiccQuo[iPntPicc] = rtPntPiccInfo.m_dQuo;
				vPntPiccDislTerr[iPntPicc] = rtPntPiccInfo.m_dDislTerr;
				vPntPiccDistParz[iPntPicc] = rtPntPiccInfo.m_dDistParz;
				vPntPiccDislProg[iPntPicc] = rtPntPiccInfo.m_dDislProg;
				vPntPiccPendenza[iPntPicc] = rtPntPiccInfo.m_dPendenza;
			}
			// The count is stored separately and bounds the restore loop.
			savedInstanceState.putInt(SAVED_BUNDLE_NOVERT, iNoPntPicc);
			savedInstanceState.putLongArray(SAVED_BUNDLE_POINTPICCLIST_VRT, vPntPicc);
			savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL, vPntPiccSel);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPROG, vPntPiccDistProg);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO, vPntPiccQuo);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISLTERR, vPntPiccDislTerr);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPARZ, vPntPiccDistParz);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISLPROG, vPntPiccDislProg);
			savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_PENDENZA, vPntPiccPendenza);
		}

		// ----------------------------------------------------------------------------------------------------------------------
		protected void getPointPiccDataFromSavedInstaceState(Bundle savedInstanceState)
		{
			long vPntPicc[];
			boolean vPntPiccSel[];
			double vPntPiccDistProg[];
			double vPntPiccQuo[];
			double vPntPiccDislTerr[];
			double vPntPiccDistParz[];
			double vPntPiccDislProg[];
			double vPntPiccPendenza[];
			ProfilePointAlti Pnt;
			int iNoPntPicc;
			int iPntPicc;

			// Ottiene i dati
			iNoPntPicc = savedInstanceState.getInt(SAVED_BUNDLE_NOVERT);
			// Every array has at least iNoPntPicc entries, because onSaveInstanceState sized them
			// all from that same count. A Bundle without these keys returns 0 from getInt, and the
			// loop then adds no rows.
			vPntPicc = savedInstanceState.getLongArray(SAVED_BUNDLE_POINTPICCLIST_VRT);
			vPntPiccSel = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL);
			vPntPiccDistProg = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPROG);
			vPntPiccQuo = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO);
			vPntPiccDislTerr = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISLTERR);
			vPntPiccDistParz = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPARZ);
			vPntPiccDislProg = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISLPROG);
			vPntPiccPendenza = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_PENDENZA);
			// Per ognuno
			for(iPntPicc = 0;iPntPicc < iNoPntPicc;iPntPicc++)
			{
				// Each row goes back through addRow with its saved selection flag, so the even/odd
				// pairing and the check states come back unchanged.
				Pnt= new ProfilePointAlti();
				Pnt.m_pVrt = vPntPicc[iPntPicc];
				Pnt.m_dDistProg = vPntPiccDistProg[iPntPicc];
				Pnt.m_dQuo = vPntPiccQuo[iPntPicc];
				Pnt.m_dDislTerr = vPntPiccDislTerr[iPntPicc];
				Pnt.m_dDistParz = vPntPiccDistParz[iPntPicc];
				Pnt.m_dDislProg = vPntPiccDislProg[iPntPicc];
				Pnt.m_dPendenza = vPntPiccPendenza[iPntPicc];
				addRow(vPntPiccSel[iPntPicc], Pnt.m_pVrt, Pnt.m_dDistProg, Pnt.m_dQuo, Pnt.m_dDislTerr, Pnt.m_dDistParz, Pnt.m_dDislProg, Pnt.m_dPendenza);
			}
			// Si aggiorna il tutto
			notifyDataSetChanged();
		}

		// ======================================================================================================================
		// Cancella tutte le righe
		public void deleteAllRow()
		{
			// Does not notify the list; createProfileGrid refreshes it after filling the rows
			// again.
			m_vtPointsInfo.clear();
		}

		// **********************************************************************************************************************
		// Queste fanno parte dell'interfaccia obbligatoria dell'adapter
		@Override public int getCount()
		{
			// Title rows are counted too, so a list with two point pairs shows 4 entries.
			return m_vtPointsInfo.size();
		}

		@Override public Object getItem(int position)
		{
			// Both the item and the id are the row's native vertex handle, boxed as a Long for
			// getItem; rows made by createProfileGrid or the Add button carry 0.
			return m_vtPointsInfo.get(position).m_pVrt;
		}

		@Override public long getItemId(int position)
		{
			return m_vtPointsInfo.get(position).m_pVrt;
		}

		// ======================================================================================================================
		// View getView(Indice dell'elemento da aggiungere , Il vecchio elemento se vuolsi riciclare, Il chiamante di tutti...)
		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			ProfilePointAlti tPntPiccInfo;
			boolean bIsTitle;
			TextView tNomeTitle;
			View v;
			String sTitle;
			CheckBox chkSel;
			TextView tTxtDistProg;
			TextView tTxtQuo;
			TextView tTxtDislTerr;
			TextView tTxtDistParz;
			TextView tTxtDislProg;
			TextView tTxtPendenza;
			int iRightPadding;

			// convertView is stored but then replaced in both branches: every call inflates a new
			// row view, so no tag or listener from a recycled view is carried over.
			v= convertView;
			tPntPiccInfo= m_vtPointsInfo.get(position);
			// Even positions are drawn as title rows and odd positions as point rows, which
			// matches how rows are added in pairs.
			bIsTitle= position%2 == 0;
			// Se devo mettere il titolo
			if (bIsTitle)
			{
				// Crea L'oggetto Vista dal relativo XML per le righe della ListView
				v= m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selprofilealti_pagepnt_title, parent, false);
				// ottengo il testo del titolo
				tNomeTitle= (TextView) v.findViewById(R.id.row_selprofilealti_pagepnt_txtTitleName);
				// Seleziona lo sfondo
				tNomeTitle.setBackgroundColor(-6108186);
				// Seleziona il testo
				sTitle= "TEMP";
				// The title row shows the fixed text set above and the given background color, and
				// none of the row's stored values.
				tNomeTitle.setText(sTitle);
				// Setto il tag come il numero di riga cos' in seguito posso sapere con chi ho a che fare
				tNomeTitle.setTag(Integer.valueOf(position));
			}
			else
			{
				// Crea L'oggetto Vista dal relativo XML per le righe della ListView
				v= m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selprofilealti_pagepnt_pnt, parent, false);
				// ottengo tutti gli oggetti della riga
				chkSel= (CheckBox)v.findViewById(R.id.row_selprofilealti_pagepnt_chkSel);
				tTxtDistProg= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtDistProg);
				tTxtQuo= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtQuo);
				tTxtDislTerr= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtDislTerr);
				tTxtDistParz= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtDistParz);
				tTxtDislProg= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtDislProg);
				tTxtPendenza= (TextView)v.findViewById(R.id.row_selprofilealti_pagepnt_txtPendenza);
				// check box se è selezionato
				chkSel.setChecked(tPntPiccInfo.m_bSelect);
				// anche qui devo mettere un tag per identificare il check box
				chkSel.setTag(Integer.valueOf(position));
				// The listener is attached after setChecked, so setting the saved state on a newly
				// inflated box does not fire the listener and mark the rows again.
				chkSel.setOnCheckedChangeListener(onPntProfileChkSelChangeListener);
				// Per extra padding a destra
				iRightPadding= JComponentManager.getPixelFromDp(getResources(), 5);
				// Distanza progressiva
				tTxtDistProg.setPadding(0, 0, iRightPadding, 0);
				// Each of the six numeric columns follows the same pattern: right-aligned with 5
				// dp of right padding converted to pixels, text from
				// NativeLibMercurio.formatDouble with arguments 0 and 3, the row position as tag,
				// and a click listener that passes its own column code to showDlgEdit.
				tTxtDistProg.setGravity(Gravity.RIGHT);
				tTxtDistProg.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dDistProg, 0, 3));
				tTxtDistProg.setTag(Integer.valueOf(position));
				// The tag gives the handler the row, and the choice of listener gives it the
				// column.
				tTxtDistProg.setOnClickListener(onClickDistProg);
				// Quota
				tTxtQuo.setPadding(0, 0, iRightPadding, 0);
				tTxtQuo.setGravity(Gravity.RIGHT);
				tTxtQuo.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dQuo, 0, 3));
				tTxtQuo.setTag(Integer.valueOf(position));
				tTxtQuo.setOnClickListener(onClickQuo);
				// Dislivello terreno
				tTxtDislTerr.setPadding(0, 0, iRightPadding, 0);
				tTxtDislTerr.setGravity(Gravity.RIGHT);
				tTxtDislTerr.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dDislTerr, 0, 3));
				tTxtDislTerr.setTag(Integer.valueOf(position));
				tTxtDislTerr.setOnClickListener(onClickDislTerr);
				// Distanza parziale
				tTxtDistParz.setPadding(0, 0, iRightPadding, 0);
				tTxtDistParz.setGravity(Gravity.RIGHT);
				tTxtDistParz.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dDistParz, 0, 3));
				tTxtDistParz.setTag(Integer.valueOf(position));
				tTxtDistParz.setOnClickListener(onClickDistParz);
				// Dislivello progressivo
				tTxtDislProg.setPadding(0, 0, iRightPadding, 0);
				tTxtDislProg.setGravity(Gravity.RIGHT);
				tTxtDislProg.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dDislProg, 0, 3));
				tTxtDislProg.setTag(Integer.valueOf(position));
				tTxtDislProg.setOnClickListener(onClickDislProg);
				// Pendenza
				tTxtPendenza.setPadding(0, 0, iRightPadding, 0);
				tTxtPendenza.setGravity(Gravity.RIGHT);
				tTxtPendenza.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dPendenza, 0, 3));
				tTxtPendenza.setTag(Integer.valueOf(position));
				tTxtPendenza.setOnClickListener(onClickPendenza);
			}
			// On both branches the view returned is the one just inflated.
			return v;
		}

		void onUpdateName()
		{
		}

		CompoundButton.OnCheckedChangeListener onPntProfileChkSelChangeListener= new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int iRowSelected;
				// The tag holds the point row's odd position, so iRowSelected-1 is its title row
				// and is never below 0. Both rows get the same flag, and that is how the Delete
				// scan finds the whole pair.
				iRowSelected= (Integer) (buttonView.getTag());
				// Seleziona sia la riga del punto che quella del titolo
				m_vtPointsInfo.get(iRowSelected-1).m_bSelect= isChecked;
				m_vtPointsInfo.get(iRowSelected).m_bSelect= isChecked;
			}
		};

		OnSingleClickListener onClickDistProg= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// The tag gives the row position; the % 2 test allows editing only on odd point
				// rows.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{	
					sTextEdit= ((TextView)v).getText().toString();
					// The tapped view is kept in m_viewEdit, next to the row stored in
					// m_iRowSelected, for the edit step that follows.
					m_viewEdit= v;
					// The second argument of showDlgEdit tells which column is edited: 0 distanza
					// progressiva, 1 quota, 2 dislivello terreno, 3 distanza parziale, 4
					// dislivello progressivo, 5 pendenza.
					showDlgEdit(sTextEdit, 0);
				}
			}
		};

		OnSingleClickListener onClickQuo= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// Works the same way as the progressive distance handler, with column code 1.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{	
					sTextEdit= ((TextView)v).getText().toString();
					m_viewEdit= v;
					showDlgEdit(sTextEdit, 1);
				}
			}
		};

		OnSingleClickListener onClickDislTerr= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// Works the same way as the progressive distance handler, with column code 2.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{
					sTextEdit= ((TextView)v).getText().toString();
					m_viewEdit= v;
					showDlgEdit(sTextEdit, 2);
				}
			}
		};

		OnSingleClickListener onClickDistParz= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// Works the same way as the progressive distance handler, with column code 3.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{	
					sTextEdit= ((TextView)v).getText().toString();
					m_viewEdit= v;
					showDlgEdit(sTextEdit, 3);
				}
			}
		};

		OnSingleClickListener onClickDislProg= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// Works the same way as the progressive distance handler, with column code 4.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{	
					sTextEdit= ((TextView)v).getText().toString();
					m_viewEdit= v;
					showDlgEdit(sTextEdit, 4);
				}
			}
		};

		OnSingleClickListener onClickPendenza= new OnSingleClickListener()
		{
			@Override public void onSingleClick(View v)
			{
				String sTextEdit;

				// Works the same way as the progressive distance handler, with column code 5.
				m_iRowSelected= (Integer)v.getTag();
				if (m_iRowSelected%2 != 0)
				{	
					sTextEdit= ((TextView)v).getText().toString();
					m_viewEdit= v;
					showDlgEdit(sTextEdit, 5);
				}
			}
		};

		/**
		 * Receives the cell's current text and the column code listed in onClickDistProg; the row
		 * and view are already in m_iRowSelected and m_viewEdit.
		 */
		protected void showDlgEdit(String a_sEditText, int a_iType)
		{
		}
	}

	/**
	 * One list row: a selection flag, a native vertex handle, and the six values shown in the
	 * numeric columns of a point row.
	 */
	public class ProfilePointAlti
	{
		public boolean m_bSelect;
		public long m_pVrt;
		public double m_dDistProg;
		public double m_dQuo;
		public double m_dDislTerr;
		public double m_dDistParz;
		public double m_dDislProg;
		public double m_dPendenza;

		// ----------------------------------------------------------------------------------------------------------------------
		private ProfilePointAlti()
		{
			// The private constructors can still be used from the enclosing fragment and adapter,
			// because Java lets an outer class use a nested class's private members.
			m_bSelect= false;
			m_pVrt= 0;
			m_dDistProg= 0.0;
			m_dQuo= 0.;
			m_dDislTerr= 0.;
			m_dDistParz= 0.;
			m_dDislProg= 0.;
			m_dPendenza= 0.;
		}

		// ----------------------------------------------------------------------------------------------------------------------
		private ProfilePointAlti(boolean a_bSelect, long a_pVrt, double a_dDistProg, double a_dQuo, double a_dDislTerr, double a_dDistParz, double a_dDislProg, double a_dPendenza)
		{
			// Stores each argument as given; addRow and the Bundle restore both build rows through
			// this constructor.
			m_bSelect= a_bSelect;
			m_pVrt= a_pVrt;
			m_dDistProg= a_dDistProg;
			m_dQuo= a_dQuo;
			m_dDislTerr= a_dDislTerr;
			m_dDistParz= a_dDistParz;
			m_dDislProg= a_dDislProg;
			m_dPendenza= a_dPendenza;
		}
	}
}
