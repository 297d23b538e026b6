/*
 * Lets the user pick points from one source at a time and hand them to a native selection array.
 * The left expandable list has one entry per eListMode: point-library groups, stations of every
 * job, GPS groups, orientations and geographic orientations. The right grid shows that source's
 * points, three to a row, as check boxes. onCreateView restores the list mode (m_iItemData) and
 * group or station pointer (m_iSubItemData) from the ini file or the bundle, then createList and
 * fillGrid build both views. A list click arrives in onExpandableListSelChanged, which saves to
 * the ini file and refills the grid. setActive and killActive move the checked points to and from
 * the host activity's selected-points list, and canAdvance with getPntList turns them into the
 * native selection.
 */
package lannebex.mercurio.libcommonbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.IJDlgExpandableList;
import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JMercurioListAdapter;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The fragment's setActive, killActive and canAdvance are overridden hooks. As the
 * IJDlgExpandableList passed to m_EgnList, it receives list clicks through
 * onExpandableListSelChanged. Every getActivity cast assumes the host is a JDlgSelPunMain; any
 * other host throws ClassCastException.
 */
public class JFragSelPun_PgSel extends JMercurioFragment implements IJDlgExpandableList
{
	
	/**
	 * Bundle keys under which onSaveInstanceState stores m_iItemData and m_iSubItemData, read back
	 * by onCreateView when the fragment is recreated.
	 */
	final static public String SAVED_BUNDLE_ITEMDATA = "iItemData";
	final static public String SAVED_BUNDLE_SUBITEMDATA = "iSubItemData";
	final static public String SAVED_BUNDLE_INDEX_PNTSEL = "nArIndexPunSel";
	
	/**
	 * Width of a grid row. fillGrid packs valid points in groups of this size, and the adapter
	 * reports it as its column count.
	 */
	final static int SELPICK_GRID_COLUMNS = 3;

	
	// PRIMA SCHERMATA - Selezione pagine
	Button m_BtnSelAll;
	Button m_BtnDeselAll;
	Button m_BtnNext;
	
	// ELENCO A DESTRA
	JMercurioListAdapter m_EgnList;
	protected TableFixHeaders m_GridPoint;
	
	/**
	 * Tries to check all three cells of every row. setRowSelect ignores cells whose item data is
	 * 0, so the padding cells of a short last row stay unchecked. updateData then redraws the
	 * grid.
	 */
	OnSingleClickListener OnSelPunSelAllClickListener = new OnSingleClickListener()
	{
		public void onSingleClick(View v)
		{
			int l_iNoRows = m_GridPoint.getAdapter().getRowCount();
			for( int l_iRow = 0; l_iRow < l_iNoRows; l_iRow++ )
			{
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 0, true);
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 1, true);
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 2, true);
			}
			((MainGridViewAdapter)m_GridPoint.getAdapter()).updateData();
		}
	};
	
	/**
	 * Mirror of select-all. It clears every real cell and redraws, and padding cells are skipped
	 * in the same way.
	 */
	OnSingleClickListener OnSelPunDeselAllClickListener = new OnSingleClickListener()
	{
		public void onSingleClick(View v)
		{
			int l_iNoRows = m_GridPoint.getAdapter().getRowCount();
			for( int l_iRow = 0; l_iRow < l_iNoRows; l_iRow++ )
			{
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 0, false);
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 1, false);
				((MainGridViewAdapter)m_GridPoint.getAdapter()).setRowSelect(l_iRow, 2, false);
			}
			((MainGridViewAdapter)m_GridPoint.getAdapter()).updateData();
		}
	};
	
	/**
	 * The Next button does no checking here. It only asks the host activity to run
	 * promptRegistration.
	 */
	OnSingleClickListener OnSelPunSelBtnNextClickListener = new OnSingleClickListener()
	{
		public void onSingleClick(View v) 
		{
			((JDlgSelPunMain)getActivity()).promptRegistration();
		}
	};
	
	
	/**
	 * m_iItemData is the eListMode value of the chosen list entry. m_iSubItemData is the group,
	 * station or orientation pointer chosen under it, and 0 means none. Both stay -1 until
	 * onCreateView loads them.
	 */
	long m_iItemData = -1;
	long m_iSubItemData = -1;
	/**
	 * Points gathered by the last canAdvance call. getPntList reads it when the user agrees to add
	 * them.
	 */
	ArrayList<Long> m_pArEgnSel = new ArrayList<Long>();


	/**
	 * The order of steps matters. The grid adapter must be set before fillGrid, which casts and
	 * fills it. m_EgnList must exist before createList adds entries. The two selection fields must
	 * be loaded before createList, because it compares each group against them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpun_pagesel, container, false);
		
		m_GridPoint = (TableFixHeaders)l_RetView.findViewById(R.id.selpun_pagesel_tablePnt);	
		MainGridViewAdapter l_TableAdapter = new MainGridViewAdapter(getActivity().getBaseContext());
		m_GridPoint.setAdapter(l_TableAdapter);
		
		MercurioExpandableListView EgnListView = (MercurioExpandableListView)l_RetView.findViewById(R.id.selpun_pagesel_list);
		m_EgnList = new JMercurioListAdapter();
		// Passing this registers the fragment as the listener, so later list clicks come back
		// through onExpandableListSelChanged.
		m_EgnList.onCreate(getActivity().getBaseContext(), EgnListView, this, savedInstanceState);
		
		m_BtnSelAll = (Button)l_RetView.findViewById(R.id.selpun_pagesel_btnSelAll);
		m_BtnDeselAll = (Button)l_RetView.findViewById(R.id.selpun_pagesel_btnDeselAll);
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selpun_pagesel_btnNext);
		
		m_BtnSelAll.setOnClickListener(OnSelPunSelAllClickListener);
		m_BtnDeselAll.setOnClickListener(OnSelPunDeselAllClickListener);
		m_BtnNext.setOnClickListener(OnSelPunSelBtnNextClickListener);
		
		// A fresh start takes the last list and group from the ini file; a recreation takes them
		// from the bundle written by onSaveInstanceState. createList drops a group that is not
		// among this run's.
		if( savedInstanceState == null )
		{
			// These are the values written by onExpandableListSelChanged on the last list click.
			m_iItemData = NativeLibGdk1io.GetIntValueFromIni("PntPicGrid", "PntPicGridItem", 0);
			m_iSubItemData = NativeLibGdk1io.GetIntValueFromIni("PntPicGrid", "PntPicGridSubItem", 0);
		}
		else
		{
			m_iItemData = savedInstanceState.getLong(SAVED_BUNDLE_ITEMDATA);
			m_iSubItemData = savedInstanceState.getLong(SAVED_BUNDLE_SUBITEMDATA);
		}
		
		createList();
		fillGrid();


		return l_RetView;
	}
	
	/**
	 * Only a visible fragment runs setActive, so the grid is re-marked from the host's selected
	 * points each time it comes back on screen.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		if (!isHidden()) 
			setActive();
	}
	
	
	/**
	 * Does nothing when the host's selected-points list is empty. Otherwise it takes the first
	 * selected point and searches each source in eListMode order to find which group, station or
	 * orientation holds it. It selects that list entry and rebuilds the grid for it. It then
	 * checks every grid cell whose item data equals any selected point, so points selected in
	 * another source stay in the host list but are not shown.
	 */
	protected void fillList()
	{
		int iNoPnts = ((JDlgSelPunMain)getActivity()).getSelectedPoints().size();
		if( iNoPnts > 0 )
		{
			long pEgnSel = ((JDlgSelPunMain)getActivity()).getSelectedPoints().get(0);
			int iSelectItem = -1;
			boolean bFound = false;
			// The search stops at the first mode whose data contains the point. The inner break
			// leaves the point loop, and the bFound tests end the group and mode loops.
			for( int iItem = 0; iItem < eListMode.values().length && bFound == false; iItem++ )
			{
				switch (eListMode.ValtoEnum(iItem))
				{
					case eListPntPunMode	: 
					{
						long pLibPnt = NativeLibGmw8flce.GetLibPnt();
						int iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(pLibPnt);
						for( int iGrp = 0; iGrp < iNoGrp && bFound == false; iGrp++ )
						{
							int iNoPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(pLibPnt, iGrp);
							for( int iPun = 0; iPun < iNoPun; iPun++ )
							{
								long pPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt(pLibPnt, iGrp, iPun);
								if( pEgnSel != pPun )
									continue;
								// HO TROVATO!!!
								m_iItemData = iItem;
								iSelectItem = iGrp;
								m_iSubItemData = NativeLibGmw3dtpn.LibPnt_GetGrpAt(pLibPnt, iGrp);
								bFound = true;
								break;
							}
						}
						break;
					}
					case eListPunMode		:
					{
						long pLibCmp = NativeLibGmw8flce.GetLibCmp();
						int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(pLibCmp);
						// iChild numbers stations across all jobs, so it matches the flat child
						// order built by createList. For example, with two stations in job 0,
						// station 0 of job 1 is child 2.
						int iChild = 0;
						for( int iJob = 0; iJob < iNoJob && bFound == false; iJob++ )
						{
							long pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(pLibCmp, iJob);
							int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(pLibCmp, pJob);
							for( int iSta = 0; iSta < iNoSta && bFound == false; iSta++, iChild++ )
							{
								long pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(pLibCmp, pJob, iSta);
								int iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, pSta);
								for( int iPun = 0; iPun < iNoPun; iPun++ )
								{
									long pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(pLibCmp, pSta, iPun);
									if( pEgnSel != pPun )
										continue;
									// HO TROVATO!!!
									m_iItemData = iItem;
									iSelectItem = iChild;
									m_iSubItemData = pSta;
									bFound = true;
									break;
								}
							}
						}
						break;
					}
					case eListPunGpsMode	:
					{
						long pLibGps = NativeLibGmw8flce.GetLibGps();
						int iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGps);
						for( int iGrp = 0; iGrp < iNoGrp && bFound == false; iGrp++ )
						{
							int iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(pLibGps, iGrp);
							for( int iPun = 0; iPun < iNoPun; iPun++ )
							{
								long pPun = NativeLibGmw3dtgp.LibGps_GetPunAt(pLibGps, iGrp, iPun);
								if( pEgnSel != pPun )
									continue;
								// HO TROVATO!!!
								m_iItemData = iItem;
								iSelectItem = iGrp;
								m_iSubItemData = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, iGrp);
								bFound = true;
								break;
							}
						}	
						break;
					}
					// In the orientation modes the entry has no children. The matching orientation
					// itself becomes the sub item, and no child is selected.
					case eListOriMode		:
					{
						long pLibCmp = NativeLibGmw8flce.GetLibCmp();
						int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
						for( int iPun = 0; iPun < iNoOri; iPun++ )
						{
							long pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iPun);
							if( pEgnSel != pOri )
								continue;
							// HO TROVATO!!!
							m_iItemData = iItem;
							iSelectItem = -1;
							m_iSubItemData = pOri;
							bFound = true;
							break;
						}
						break;
					}
					case eListOriGeoMode	:
					{
						long pLibCmp = NativeLibGmw8flce.GetLibCmp();
						int iNoGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(pLibCmp);
						for( int iPun = 0; iPun < iNoGeo; iPun++ )
						{
							long pGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(pLibCmp, iPun);
							if( pEgnSel != pGeo )
								continue;
							// HO TROVATO!!!
							m_iItemData = iItem;
							iSelectItem = -1;
							m_iSubItemData = pGeo;
							bFound = true;
							break;
						}
						break;
					}
				}
			}
			// If no source holds the point, m_iItemData keeps its previous value and only the mode
			// entry is selected, with child -1.
			m_EgnList.setItemtoSelect((int)m_iItemData, iSelectItem);
			m_EgnList.expandAll();
			// The grid must be rebuilt for the new selection before the cells are marked. Marking
			// before the rebuild would be lost when deleteAllRow clears the rows.
			fillGrid();
			
			// Indico che sono tutte selezionate sulla griglia
			MainGridViewAdapter gridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
			int iNoRows = gridAdapter.getRowCount();
			int iNoCols = gridAdapter.getColumnCount();
			// Each selected point is compared with every cell, so a point appearing in several
			// cells is checked in each one. Cells with item data 0 never match a selected point
			// other than 0, and setRowSelect ignores them anyway.
			for( int iPnt = 0; iPnt < iNoPnts; iPnt++ )
			{
				pEgnSel = ((JDlgSelPunMain)getActivity()).getSelectedPoints().get(iPnt);
				for( int iRow = 0; iRow < iNoRows; iRow++ )
				{
					for( int iCol = 0; iCol < iNoCols; iCol++ )
					{
						long pEgnList = gridAdapter.getCellItemData(iRow, iCol);
						if( pEgnList != pEgnSel )
							continue;
						gridAdapter.setRowSelect(iRow, iCol, true);
					}
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	// METODO VIRTUALE - ATTIVA LA FINESTRA
	@Override
	public void setActive()
	{
		fillList();
	}
	
	// METODO VIRTUALE - DISATTIVA LA FINESTRA
	@Override
	public boolean killActive() 
	{
		((JDlgSelPunMain)getActivity()).getSelectedPoints().clear();
		
		MainGridViewAdapter l_GridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int l_iNoRows = l_GridAdapter.getRowCount();
		
		for( int l_iRow = 0; l_iRow < l_iNoRows; l_iRow++ )
		{
			for( int l_iCol = 0; l_iCol < SELPICK_GRID_COLUMNS; l_iCol++ )
			{
				if( l_GridAdapter.isRowSelected(l_iRow, l_iCol) == true )
				{
					l_GridAdapter.setRowSelect(l_iRow, l_iCol, false);
					long pEgnSel = l_GridAdapter.getCellItemData(l_iRow, l_iCol);
					((JDlgSelPunMain)getActivity()).getSelectedPoints().add(pEgnSel);
				}
			}
		}

		return true;
	}
	
	
	// PER LA LISTA
	private void createList()
	{
		boolean l_bFound = false;
		for( int l_iItem = 0; l_iItem < eListMode.values().length; l_iItem++ )
		{
			String[] l_sItem = getResources().getStringArray(R.array.selpun_pagesel_SpinLib);
			
			switch (eListMode.ValtoEnum(l_iItem))
			{
				case eListPntPunMode	: 
				{
					// The call with an empty name and -1 starts the mode's entry. Only the calls
					// that follow carry a group or station pointer.
					m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, "", -1, false);
					long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
					int l_iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);
					for( int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++ )
					{
						long l_pCurrGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(l_pLibPnt, l_iGrp);
						String l_sNome = NativeLibGmw3dtpn.GrpPnt_GetNome(l_pCurrGrp);
						m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, l_sNome, l_pCurrGrp, true);
						if( m_iItemData == l_iItem && m_iSubItemData == l_pCurrGrp )
						{
							m_EgnList.setItemtoSelect(l_iItem, l_iGrp);
							l_bFound = true;
						}
					}
					break;
				}
				case eListPunMode		:
				{
					m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, "", -1, false);
					long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
					int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(l_pLibCmp);
					int l_iChild = 0;
					for( int l_iJob = 0; l_iJob < l_iNoJob; l_iJob++ )
					{
						long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, l_iJob);
						int l_iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pJob);
						// As in fillList, l_iChild runs on across jobs, so the selected child
						// index is the station's position in the flat list.
						for( int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++, l_iChild++ )
						{
							long l_pCurrSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iSta);
							String l_sNome = NativeLibGmw2dtgn.Egn_GetNome(l_pCurrSta);
							m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, l_sNome, l_pCurrSta, true);
							if( m_iItemData == l_iItem && m_iSubItemData == l_pCurrSta )
							{
								m_EgnList.setItemtoSelect(l_iItem, l_iChild);
								l_bFound = true;
							}
						}
					}
					break;
				}
				case eListPunGpsMode	:
				{
					m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, "", -1, false);
					long l_pLibGps = NativeLibGmw8flce.GetLibGps();
					int l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
					for( int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++ )
					{
						long l_pCurrGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
						String l_sNome = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pCurrGrp);
						m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, l_sNome, l_pCurrGrp, true);
						if( m_iItemData == l_iItem && m_iSubItemData == l_pCurrGrp )
						{
							m_EgnList.setItemtoSelect(l_iItem, l_iGrp);
							l_bFound = true;
						}
					}					
					break;
				}
				// Orientation modes add only this entry, with no children. A stored mode alone is
				// enough to match them.
				case eListOriMode		:
				{
					m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, String.valueOf(""), -1, false);
					if( m_iItemData == l_iItem )
					{
						m_EgnList.setItemtoSelect(l_iItem, -1);
						l_bFound = true;
					}
					break;
				}
				case eListOriGeoMode	:
				{
					m_EgnList.addListSubItem(l_sItem[l_iItem], l_iItem, String.valueOf(""), -1, false);
					if( m_iItemData == l_iItem )
					{
						m_EgnList.setItemtoSelect(l_iItem, -1);
						l_bFound = true;
					}
					break;
				}
			}
			m_EgnList.expandAll();
		}
		if( l_bFound == false )
		{
			// A stored group or station pointer matching none of this run's, such as one from an
			// earlier run, is not used.
			if( m_iSubItemData != -1 )
				m_iSubItemData = 0;
			// With m_iSubItemData now 0, fillGrid leaves the grid empty for the group and station
			// modes until the user picks a child.
			m_EgnList.setItemtoSelect((int)m_iItemData, -1);
		}
	}

	// IMPOSTA I VALORI NELLE COLONNE DELLA TABELLA
	public void fillGrid() 
	{
		MainGridViewAdapter l_GridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		l_GridAdapter.deleteAllRow();
		
		switch (eListMode.ValtoEnum((int)m_iItemData))
		{
			case eListPntPunMode	: 
			{
				// PUNTI TOPOGRAFICI
				if( m_iSubItemData != 0 )
				{
					// A sub item of 0 means no group is chosen, so the grid stays empty.
					long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
					int[] a_iArIndex = new int[1];
					// The group pointer is turned into its index, returned in a_iArIndex[0],
					// because the point accessors work by index.
					NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(l_pLibPnt, m_iSubItemData, a_iArIndex);
					
					int l_iNoPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(l_pLibPnt, a_iArIndex[0]);
					
					// Valid points are packed three per row in list order. A point counts only
					// when it is non-null and both coordinates pass isWithinLimit, and skipped points
					// leave no gap. For example, 7 valid points give rows of 3, 3 and 1, and the
					// last row is padded with "" and item data 0.
					int l_iCountValidPun = 0;
					String[] l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
					l_sArNamePt[0] = "";
					l_sArNamePt[1] = "";
					l_sArNamePt[2] = "";
					long[] l_pArItemData = new long[SELPICK_GRID_COLUMNS];
					
					for( int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++ )
					{
						long l_pPunPnt = NativeLibGmw3dtpn.LibPnt_GetPtnAt(l_pLibPnt, a_iArIndex[0], l_iPun);
						if( l_pPunPnt != 0 )
						{
							String l_sNamePt = NativeLibGmw2dtgn.Egn_GetNome(l_pPunPnt);
							// The name gets its "*" or "°" marks before the limit test. Only the
							// cell text changes; the item data stays the raw point pointer.
							l_sNamePt = checkAlreadyMeasured(l_sNamePt);
							double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPunPnt);
							double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPunPnt);
							if( NativeLibMercurio.isWithinLimit(l_dCoordX) == true && NativeLibMercurio.isWithinLimit(l_dCoordY) == true )
							{
								l_sArNamePt[l_iCountValidPun] = l_sNamePt;
								l_pArItemData[l_iCountValidPun] = l_pPunPnt;
								l_iCountValidPun++;
							}
						}
						// The test runs after every point, skipped ones too. The count rises by at
						// most one per point, so it fires exactly when a row fills.
						if( l_iCountValidPun == SELPICK_GRID_COLUMNS )
						{
							l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
							l_iCountValidPun = 0;
							// Fresh arrays reset the row to "" names and 0 item data, which is
							// what pads a final short row.
							l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
							l_sArNamePt[0] = "";
							l_sArNamePt[1] = "";
							l_sArNamePt[2] = "";
							l_pArItemData = new long[SELPICK_GRID_COLUMNS];
						}
					}
					if( l_iCountValidPun > 0 )
					{
						l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
					}
				}
				break;
			}
			case eListPunMode		:
			{
				// TOP PUNTI
				if( m_iSubItemData != 0 )
				{
					long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();

					// The station pointer is turned into a job index in [0] and a station index in
					// [1], and the station is fetched again through them.
					int[] a_iArIndex = new int[2];
					NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta(l_pLibCmp, m_iSubItemData, a_iArIndex);
					long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, a_iArIndex[0]);
					long l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, a_iArIndex[1]);
					
					int l_iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pSta);
					
					int l_iCountValidPun = 0;
					String[] l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
					l_sArNamePt[0] = "";
					l_sArNamePt[1] = "";
					l_sArNamePt[2] = "";
					long[] l_pArItemData = new long[SELPICK_GRID_COLUMNS];
					
					for( int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++ )
					{
						
						long l_pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp, l_pSta, l_iPun);
						if( l_pPun != 0 )
						{
							// Unlike the topographic and orientation modes, station points are
							// shown without checkAlreadyMeasured marks.
							String l_sNamePt = NativeLibGmw2dtgn.Egn_GetNome(l_pPun);
							double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPun);
							double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPun);
							if( NativeLibMercurio.isWithinLimit(l_dCoordX) == true && NativeLibMercurio.isWithinLimit(l_dCoordY) == true )
							{
								l_sArNamePt[l_iCountValidPun] = l_sNamePt;
								l_pArItemData[l_iCountValidPun] = l_pPun;
								l_iCountValidPun++;
							}
						}
						if( l_iCountValidPun == SELPICK_GRID_COLUMNS )
						{
							l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
							l_iCountValidPun = 0;
							l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
							l_sArNamePt[0] = "";
							l_sArNamePt[1] = "";
							l_sArNamePt[2] = "";
							l_pArItemData = new long[SELPICK_GRID_COLUMNS];
						}
					}
					if( l_iCountValidPun > 0 )
					{
						l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
					}
				}
				break;
			}
			case eListPunGpsMode	:
			{
				// TOP PUNTI GPS
				if( m_iSubItemData != 0 )
				{
					long l_pLibGps = NativeLibGmw8flce.GetLibGps();

					int[] a_iArIndex = new int[1];
					NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(l_pLibGps, m_iSubItemData, a_iArIndex);
					
					int l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, a_iArIndex[0]);
					
					int l_iCountValidPun = 0;
					String[] l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
					l_sArNamePt[0] = "";
					l_sArNamePt[1] = "";
					l_sArNamePt[2] = "";
					long[] l_pArItemData = new long[SELPICK_GRID_COLUMNS];
					
					for( int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++ )
					{
						
						long l_pPunGps = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, a_iArIndex[0], l_iPun);
						if( l_pPunGps != 0 )
						{
							// GPS points are also shown without marks.
							String l_sNamePt = NativeLibGmw2dtgn.Egn_GetNome(l_pPunGps);
							double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPunGps);
							double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPunGps);
							if( NativeLibMercurio.isWithinLimit(l_dCoordX) == true && NativeLibMercurio.isWithinLimit(l_dCoordY) == true )
							{
								l_sArNamePt[l_iCountValidPun] = l_sNamePt;
								l_pArItemData[l_iCountValidPun] = l_pPunGps;
								l_iCountValidPun++;
							}
						}
						if( l_iCountValidPun == SELPICK_GRID_COLUMNS )
						{
							l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
							l_iCountValidPun = 0;
							l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
							l_sArNamePt[0] = "";
							l_sArNamePt[1] = "";
							l_sArNamePt[2] = "";
							l_pArItemData = new long[SELPICK_GRID_COLUMNS];
						}
					}
					if( l_iCountValidPun > 0 )
					{
						l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
					}
				}
				break;
			}
			// This mode ignores m_iSubItemData and lists every orientation in the library.
			case eListOriMode		:
			{
				// ORIENTAMENTO
				{
					long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
					int l_iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(l_pLibCmp);
					
					int l_iCountValidPun = 0;
					String[] l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
					l_sArNamePt[0] = "";
					l_sArNamePt[1] = "";
					l_sArNamePt[2] = "";
					long[] l_pArItemData = new long[SELPICK_GRID_COLUMNS];
					
					for( int l_iPun = 0; l_iPun < l_iNoOri; l_iPun++ )
					{
						long l_pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(l_pLibCmp, l_iPun);
						if( l_pOri != 0 )
						{
							String l_sNamePt = NativeLibGmw2dtgn.Egn_GetNome(l_pOri);
							l_sNamePt = checkAlreadyMeasured(l_sNamePt);
							double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pOri);
							double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pOri);
							if( NativeLibMercurio.isWithinLimit(l_dCoordX) == true && NativeLibMercurio.isWithinLimit(l_dCoordY) == true )
							{
								l_sArNamePt[l_iCountValidPun] = l_sNamePt;
								l_pArItemData[l_iCountValidPun] = l_pOri;
								l_iCountValidPun++;
							}
						}
						if( l_iCountValidPun == SELPICK_GRID_COLUMNS )
						{
							l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
							l_iCountValidPun = 0;
							l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
							l_sArNamePt[0] = "";
							l_sArNamePt[1] = "";
							l_sArNamePt[2] = "";
							l_pArItemData = new long[SELPICK_GRID_COLUMNS];
						}
					}
					if( l_iCountValidPun > 0 )
					{
						l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
					}
				}
				break;
			}
			case eListOriGeoMode	:
			{
				// ORIENTAMENTO GEOGRAFICO
				{
					long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
					int l_iNoGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(l_pLibCmp);

					int l_iCountValidPun = 0;
					String[] l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
					l_sArNamePt[0] = "";
					l_sArNamePt[1] = "";
					l_sArNamePt[2] = "";
					long[] l_pArItemData = new long[SELPICK_GRID_COLUMNS];
					
					for( int l_iPun = 0; l_iPun < l_iNoGeo; l_iPun++ )
					{
						long l_pGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(l_pLibCmp, l_iPun);
						if( l_pGeo != 0 )
						{
							String l_sNamePt = NativeLibGmw2dtgn.Egn_GetNome(l_pGeo);
							l_sNamePt = checkAlreadyMeasured(l_sNamePt);
							// Geographic orientations are tested on the first two values returned
							// by OriGeo_GetCoordGeoGraf rather than on Egn coordinates. The third
							// value is not checked.
							double[] l_dArCoordGeoGraf = new double[3];
							NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(l_pGeo, l_dArCoordGeoGraf);
							if( NativeLibMercurio.isWithinLimit(l_dArCoordGeoGraf[0]) == true && NativeLibMercurio.isWithinLimit(l_dArCoordGeoGraf[1]) == true )
							{
								l_sArNamePt[l_iCountValidPun] = l_sNamePt;
								l_pArItemData[l_iCountValidPun] = l_pGeo;
								l_iCountValidPun++;
							}
						}
						if( l_iCountValidPun == SELPICK_GRID_COLUMNS )
						{
							l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
							l_iCountValidPun = 0;
							l_sArNamePt = new String[SELPICK_GRID_COLUMNS];
							l_sArNamePt[0] = "";
							l_sArNamePt[1] = "";
							l_sArNamePt[2] = "";
							l_pArItemData = new long[SELPICK_GRID_COLUMNS];
						}
					}
					if( l_iCountValidPun > 0 )
					{
						l_GridAdapter.addRow(l_sArNamePt[0], l_pArItemData[0], l_sArNamePt[1], l_pArItemData[1], l_sArNamePt[2], l_pArItemData[2]);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Marks a name already measured in the latest work. "*" is added when a point with the exact
	 * same name is in the last station of the last job. "°" is added when one is in the last GPS
	 * group. Both can apply, in that order, so "P12" can become "P12*°". a_sNamePt must not be
	 * null, since equals is called on it.
	 */
	public String checkAlreadyMeasured(String a_sNamePt)
	{
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		boolean l_bFoundTop = false;
		boolean l_bFoundGps = false;
		int l_iPun;
		
		int l_iLastJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(l_pLibCmp) - 1;
		long l_pLastJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, l_iLastJob);
		int l_iLastSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pLastJob) - 1;
		long l_pLastSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pLastJob, l_iLastSta);

		int l_iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pLastSta);
		for( l_iPun = 0; l_iPun < l_iNoPun; l_iPun++ )
		{
			long l_pPunDett = NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp, l_pLastSta, l_iPun);
			if( l_pPunDett != 0 )
			{
				String l_sNome = NativeLibGmw2dtgn.Egn_GetNome(l_pPunDett);
				if( a_sNamePt.equals(l_sNome) == true )
				{
					l_bFoundTop = true;
					break;
				}
			}
		}
		
		// The GPS search always uses the last group, found by size minus one, the same way the
		// station search takes the last job and station.
		int l_iGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps) - 1;
		l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, l_iGrp);
		for( l_iPun = 0; l_iPun < l_iNoPun; l_iPun++ )
		{
			long l_pPunGps = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, l_iGrp, l_iPun);
			if( l_pPunGps != 0 )
			{
				String l_sNome = NativeLibGmw2dtgn.Egn_GetNome(l_pPunGps);
				if( a_sNamePt.equals(l_sNome) == true )
				{
					l_bFoundGps = true;
					break;
				}
			}
		}

		if( l_bFoundTop == true )
			a_sNamePt += "*";
		if( l_bFoundGps == true )
			a_sNamePt += "°";
		
		return a_sNamePt;
	}
	
	
	
	// QUESTO METODO SERVE PER IMPOSTARE IL TIPO DI PUNTO SELEZIONATO
	protected int getPageType() { return NativeLibGmw4uclc.eTypeGPS; }

	// VIRTUALE
	// QUESTO METODO VIENE ESEGUITO ALLA PRESSIONE DEL PULSANTE "AVANTI"
	@Override
	public boolean canAdvance() 
	{
		boolean bCanAdvance = false;
		m_pArEgnSel.clear();
		int l_nMaxPun = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig( NativeLibGmw8flce.GetLibCmp() );
		MainGridViewAdapter l_GridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int l_iNoRows = l_GridAdapter.getRowCount();
		for( int l_iRow = 0; l_iRow < l_iNoRows; l_iRow++ )
		{
			for( int l_iCol = 0; l_iCol < SELPICK_GRID_COLUMNS; l_iCol++ )
			{
				if( l_GridAdapter.isRowSelected(l_iRow, l_iCol) == true )
				{
					long l_pEgnSel = l_GridAdapter.getCellItemData(l_iRow, l_iCol);
					if( l_pEgnSel != 0 )
					{
						// Per l'orientamento geografico aggiungo solo i punti accettati da tasfCoordPoint
						if (m_iItemData == eListMode.eListOriGeoMode.m_iValue)
						{
							if (JInterfaceActivityMethod.tasfCoordPoint(l_pEgnSel) == true)
								m_pArEgnSel.add(l_pEgnSel);
						}
						else
							m_pArEgnSel.add(l_pEgnSel);
					}
				}
			}
		}
		if( m_pArEgnSel.size() == 0 )
		{
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.SelPun_PageCad_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			bCanAdvance = false;
		}
		else if( m_pArEgnSel.size() > l_nMaxPun )
		{
			AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getView().getContext());
			l_DlgAlert.setTitle(R.string.app_name);
			l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			l_DlgAlert.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
			{
				// The activity closes only when the native array ends up holding at least one
				// point. The dialog is dismissed either way.
				public void onClick(DialogInterface a_pDialog, int which)
				{
					if( getPntList() == true )
						getActivity().finish();
					a_pDialog.dismiss();
				}
			});
			l_DlgAlert.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface a_pDialog, int which)
				{
					long pPtDaSelezAr = ((JDlgSelPunMain)getActivity()).getSelectionHandle(); 
					NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(pPtDaSelezAr);
					a_pDialog.dismiss();
				}
			});
			l_DlgAlert.setMessage(R.string.SelPun_PageCad_MsgNoValidPnt);
			l_DlgAlert.create().show();
			bCanAdvance = false;
		}
		else
			bCanAdvance = true;
		return bCanAdvance;
	}
	
	// QUESTO METODO SERVE PER USCIRE
	public boolean getPntList()
	{
		long pPtDaSelezAr = ((JDlgSelPunMain)getActivity()).getSelectionHandle();
		int nMaxPun = NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig( NativeLibGmw8flce.GetLibCmp() );
		
		int nNumPun = 0;
		long pEgnSel = 0;
		int iEgn = 0;
		for( iEgn = 0; iEgn < m_pArEgnSel.size(); iEgn++ )
		{
			if( nNumPun < nMaxPun )
			{
				int iType = getPageType();
				pEgnSel = m_pArEgnSel.get(iEgn);
				NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(pPtDaSelezAr, pEgnSel, iType);
			}
			nNumPun++;
		}
		return NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pPtDaSelezAr) > 0;
	}
	
	@Override
	public void onExpandableListSelChanged(boolean a_bIsGroup, long a_iItemData, long a_iSubItemData) 
	{
		// Ricarico la griglia se è un gruppo o se la selezione è cambiata
		boolean bChanged = !a_bIsGroup && m_iItemData == a_iItemData && m_iSubItemData == a_iSubItemData ? false : true;
		m_iItemData = a_iItemData;
		m_iSubItemData = a_iSubItemData;
		
		// The ini file is written on every click, changed or not, so a fresh onCreateView restores
		// the latest entry.
		NativeLibGdk1io.WriteIntValueInIni("PntPicGrid", "PntPicGridItem", (int)m_iItemData);
		NativeLibGdk1io.WriteIntValueInIni("PntPicGrid", "PntPicGridSubItem", (int)m_iSubItemData);
		
		if( bChanged == true )
		{
			fillGrid();
			((MainGridViewAdapter)m_GridPoint.getAdapter()).updateData();
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putLong(SAVED_BUNDLE_ITEMDATA, m_iItemData);
		
		savedInstanceState.putLong(SAVED_BUNDLE_SUBITEMDATA, m_iSubItemData);
	}
	
	
	/**
	 * Mode values match both the list's entry order and the label array index, so loops over 0 to
	 * values().length-1 visit each mode once. ValtoEnum scans the constants and returns null for a
	 * value that matches none, such as -1.
	 */
	private enum eListMode
	{
		eListPntPunMode		(0),
		eListPunMode		(1),
		eListPunGpsMode		(2),
		eListOriMode		(3),
		eListOriGeoMode		(4);
		final int m_iValue;
		
		eListMode(int a_iValue) { this.m_iValue = a_iValue; }
        public static eListMode ValtoEnum(int val) 
        {
            eListMode RetVal = null;

            for (eListMode tmpTab : eListMode.values())
            {
                if (tmpTab.m_iValue == val)
                {
                    RetVal = tmpTab;
                    break;
                }
            }

            return RetVal;
        }
	}
	
	// ***** MODULO PER LA GRIGLIA DI SEL PUNTI
	public class MainGridViewAdapter extends BaseTableAdapter
	{
		/**
		 * Indexed by column + 1, so entry 0 serves the header column -1. At density 2, a point
		 * column is 240 px wide and the header column 2 px.
		 */
		private final int[] widths = new int[]{1, 120, 120, 120};
		public final float density;
		
		
		
		private class PntData
		{
			private String m_sName[];
			private boolean[] m_bSelect;
			private long m_pItemData[];
			
			private PntData(String a_sNomePt1, long a_pItemDataPt1, String a_sNomePt2, long a_pItemDataPt2, String a_sNomePt3, long a_pItemDataPt3)
			{
				m_sName = new String[]{a_sNomePt1, a_sNomePt2, a_sNomePt3};
				m_bSelect = new boolean[SELPICK_GRID_COLUMNS];
				m_pItemData = new long[]{a_pItemDataPt1, a_pItemDataPt2, a_pItemDataPt3};
			}
		}
		
		private ArrayList<PntData> m_myData;
		
		public MainGridViewAdapter(Context context) 
		{
			density = context.getResources().getDisplayMetrics().density;
			m_myData = new ArrayList<PntData>();
		}
		
		/**
		 * getItemViewType returns only -1, for the header row or column, or 0, so each cell
		 * becomes either a blank black view or a check box.
		 */
		public View getView(int row, int column, View convertView, ViewGroup parent) 
		{
			View view = null;
			switch (getItemViewType(row, column)) 
			{
				case -1:
					view = getInvisibleItem(row, column, convertView, parent);
					break;
				case 0:
					view = getCheckCell(row, column, convertView, parent);
					break;
				default:
					throw new RuntimeException("wtf?");
			}
			return view;
		}
		
		private View getInvisibleItem(int row, int column, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setBackgroundColor(0xff000000);
			}
			return convertView;
		}
		
		/**
		 * A new check box gets its listener once. A recycled one only gets a new tag and checked
		 * state. The tag must be set before setChecked: the listener reads the tag to find the
		 * cell, so the stored flag it writes back belongs to the cell now shown and equals what is
		 * already stored.
		 */
		private View getCheckCell(int row, int column, View convertView, ViewGroup parent) 
		{
			long l_pItemData = getCellItemData(row, column);
			boolean l_bChecked = isRowSelected(row, column);
			
			if (convertView == null) 
			{
				convertView = new CheckBox(parent.getContext());
				((CheckBox) convertView).setBackgroundColor(Color.WHITE);
				((CheckBox) convertView).setChecked(true);
				((CheckBox) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((CheckBox) convertView).setGravity(Gravity.CENTER_VERTICAL);
				((CheckBox) convertView).setTag(l_pItemData);
				((CheckBox) convertView).setChecked(l_bChecked);
				((CheckBox) convertView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						boolean l_bFound = false;
						long l_pItemData = (Long)buttonView.getTag();
						// The first cell whose item data equals the tag takes the new state. For a
						// padding tag of 0 this finds a padding cell, and setRowSelect ignores it.
						for( int l_iRow = 0; l_iRow < getRowCount() && l_bFound == false; l_iRow++ )
						{
							for( int l_iCol = 0; l_iCol < getColumnCount(); l_iCol++ )
							{
								long l_pCurrCellItemData = getCellItemData(l_iRow, l_iCol);
								if( l_pItemData == l_pCurrCellItemData )
								{
									setRowSelect(l_iRow, l_iCol, isChecked);
									l_bFound = true;
									break;
								}
							}
						}
						
					}
				});
			}
			else
			{
				((CheckBox) convertView).setTag(l_pItemData);
				((CheckBox) convertView).setChecked(l_bChecked);
			}
			
			CheckBox l_CheckBox = ((CheckBox)convertView);
			if( l_CheckBox != null )
			{
				String l_sTextCell = getCellValue(row, column);
				l_CheckBox.setText(l_sTextCell);
				
				((CheckBox) convertView).setVisibility(l_pItemData == 0 ? View.INVISIBLE : View.VISIBLE);
			}

			return convertView;
		}

		// PER AGGIUNGERE UNA RIGA
		public void addRow(String a_sNomePt1, long a_pItemDataPt1, String a_sNomePt2, long a_pItemDataPt2, String a_sNomePt3, long a_pItemDataPt3)
		{
			m_myData.add(new PntData(a_sNomePt1, a_pItemDataPt1, a_sNomePt2, a_pItemDataPt2, a_sNomePt3, a_pItemDataPt3));
		}
		
		// PER CANCELLARE TUTTE LE RIGHE
		public void deleteAllRow()
		{
			m_myData.clear();
		}
		
		// OTTIENE IL VALORE DA UNA CELLA
		public String getCellValue(int a_iRow, int a_iCol)
		{
			// Positions outside the data give an empty name rather than an exception.
			// getCellItemData does the same with 0 and isRowSelected with false, which lets
			// callers loop without bounds checks.
			String sValue = "";
			if( a_iRow >= 0 && a_iRow < m_myData.size() &&
				a_iCol >= 0 && a_iCol < getColumnCount() &&
				a_iRow >= 0 && a_iRow < m_myData.size() )
			{
				PntData l_PntData = m_myData.get(a_iRow);
				sValue = l_PntData.m_sName[a_iCol];
			}
			return sValue;
		}
		
		// OTTIENE IL ITEM DATA DI UNA CELLA
		public long getCellItemData(int a_iRow, int a_iCol)
		{
			long lItemData = 0;
			if( a_iRow >= 0 && a_iRow < m_myData.size() &&
				a_iCol >= 0 && a_iCol < getColumnCount() &&
				a_iRow >= 0 && a_iRow < m_myData.size() )
			{
				PntData l_PntData = m_myData.get(a_iRow);
				lItemData = l_PntData.m_pItemData[a_iCol];
			}
			return lItemData;
		}
		
		// CHIEDE SE IL PUNTO E' SELEZIONATO
		public boolean isRowSelected(int a_iRow, int a_iCol)
		{
			boolean bSelected = false;
			if( a_iRow >= 0 && a_iRow < m_myData.size() &&
				a_iCol >= 0 && a_iCol < getColumnCount() )
			{
				PntData l_PntData = m_myData.get(a_iRow);
				bSelected = l_PntData.m_bSelect[a_iCol];
			}
			return bSelected;
		}
		
		// OPERA LA SELEZIONE
		public void setRowSelect(int a_iRow, int a_iCol, boolean a_bSelect)
		{
			// Going through getCellItemData makes out-of-range and padding cells a silent no-op,
			// which the select-all buttons and the check box listener rely on.
			if( getCellItemData(a_iRow, a_iCol) != 0 )
				m_myData.get(a_iRow).m_bSelect[a_iCol] = a_bSelect;
		}
		
		// AGGIORNA LA TABELLA
		public void updateData() 
		{
			notifyDataSetChanged();
		}

		public int getColumnCount() 
		{
			return SELPICK_GRID_COLUMNS;
		}

		public int getRowCount() 
		{
			return m_myData.size();
		}

		/**
		 * The header row, -1, is 1 dp high and data rows are 55 dp, scaled and rounded. At density
		 * 1.5 a data row is 83 px, from 82.5 rounded up.
		 */
		public int getHeight(int row) 
		{
			int height;
			if (row < 0) 
				height = 1;
			else
				height = 55;
			return Math.round(height * density);
		}

		public int getWidth(int column) 
		{
			return Math.round(widths[column + 1] * density);
		}

		public int getItemViewType(int row, int column) 
		{
			if (column == -1 || row == -1) 
				return -1;
			return 0;
		}

		public int getViewTypeCount() 
		{
			return 1;
		}
	}
}
