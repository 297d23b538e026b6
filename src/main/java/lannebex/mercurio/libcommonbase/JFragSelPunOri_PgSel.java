/*
 * Runs the selection page of the point-picking dialog: an expandable list of categories and their
 * sub-items on one side, and a fixed-header grid of points with name, north, east and elevation on
 * the other. onCreateView builds both views and calls createList to fill the list from the native
 * libraries. It then runs the same selection handler the list itself calls, so fillGrid rebuilds
 * the grid rows from m_iItemData and m_iSubItemData. The user ticks one grid row through the
 * checkbox column kept by MainGridViewAdapter, and canAdvance and getOriPnt read that row back;
 * getOriPnt writes the chosen handle and its station flag into the host JDlgSelPunOriMain. The
 * category, sub-item and ticked row are carried across recreation through the saved-state bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.IJDlgExpandableList;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JMercurioListAdapter;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The host activity must be a JDlgSelPunOriMain, because onCreateView casts getActivity() to it
 * and both the list and the grid read its staSel, grpSel and onlySta fields.
 */
public class JFragSelPunOri_PgSel extends JMercurioFragment implements IJDlgExpandableList
{
	/**
	 * Categories of the expandable list. Each constant's m_iValue equals its ordinal, which lets
	 * createList store ordinal() as item data while fillGrid decodes it with ValtoEnum;
	 * renumbering or reordering the constants would break that pairing.
	 */
	private enum eListMode {
		eListTopMode(0),
		eListGpsMode(1),
		eListPntMode(2),
		eListOriMode(3),
		eListOcmMode(4);

		  final int m_iValue;

		  eListMode(int a_iValue) { this.m_iValue = a_iValue; }

		  /**
		   * Linear search over the constants by m_iValue; a value outside 0..4, for example 7,
		   * yields null.
		   */
		  public static eListMode ValtoEnum(int val) {
			  eListMode RetVal = null;
		    for (eListMode tempTab : eListMode.values()) {
		    	if (tempTab.m_iValue == val) {
		    		RetVal = tempTab;
		    		break;
		    	}
		    }
				return RetVal;
		  }
	}

  /**
   * Bundle keys that onSaveInstanceState writes the ticked grid row, the list category and the
   * list sub-item under, and that onCreateView reads back.
   */
  static final String SAVED_BUNDLE_PNTSEL = "iPntSel";
  static final String SAVED_BUNDLE_ITEMDATA = "iItemData";
  static final String SAVED_BUNDLE_SUBITEMDATA = "iSubItemData";
	/**
	 * Grid whose adapter is always a MainGridViewAdapter, set in onCreateView; every other method
	 * casts getAdapter() back to that type.
	 */
	protected TableFixHeaders m_GridPoint;
	protected int m_nHeaderColor;
	/**
	 * Column titles, indexed by data column 0..3 in getHeader.
	 */
	protected String[] m_sHeaders;
	//Punti
  JMercurioListAdapter m_EgnList;
	//Actions
	Button m_BtnNext;
	//Parent
	JDlgSelPunOriMain m_Activity;
	//Dati
  long 	m_iItemData = -1;
  /**
   * m_iItemData holds the selected category as an eListMode value and m_iSubItemData the handle of
   * the selected sub-item; -1 means nothing chosen at that level, and fillGrid treats a sub-item
   * of -1 as the category itself being selected.
   */
  long	m_iSubItemData = -1;

  /**
   * The Next button only delegates to the host's finishWithSelection; reading the ticked row is
   * left to whatever the host calls, such as canAdvance and getOriPnt.
   */
  OnSingleClickListener OnSelPunSelBtnNextClickListener = new OnSingleClickListener(){
  	@Override
  	public void onSingleClick(View v) {
  		m_Activity.finishWithSelection();
  	}
	};

  /*-----------------------------------------------------------------*/

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater,container, savedInstanceState);
    View l_RetView = inflater.inflate (R.layout.lcb_fragment_mercurio_selpunori_pagesel, container, false);

    m_GridPoint = (TableFixHeaders)l_RetView.findViewById(R.id.selpunori_pagesel_tablePnt);
    m_nHeaderColor  = getResources().getColor(R.color.custbtn_blue25);
    m_sHeaders      = getResources().getStringArray(R.array.selpunori_pagesel_tablePnt);
		m_Activity = (JDlgSelPunOriMain)getActivity();

		// The adapter has to be attached before the selection handler below runs, since fillGrid
		// fetches it through m_GridPoint.getAdapter().
		final MainGridViewAdapter l_TableAdapter = new MainGridViewAdapter(m_Activity.getBaseContext());
		m_GridPoint.setAdapter(l_TableAdapter);

		MercurioExpandableListView EgnListView = (MercurioExpandableListView)l_RetView.findViewById(R.id.selpunori_pagesel_list);
		m_EgnList = new JMercurioListAdapter();
		// Passing this as the listener routes every list selection back into
		// onExpandableListSelChanged.
		m_EgnList.onCreate(m_Activity.getBaseContext(), EgnListView, this, savedInstanceState);

		m_BtnNext = (Button)l_RetView.findViewById(R.id.selpunori_pagesel_btnNext);
		m_BtnNext.setOnClickListener(OnSelPunSelBtnNextClickListener);

		// -1 means no ticked row; it stays so when there is no saved state.
		int	l_iPntSel = -1;
		if (savedInstanceState != null) {
			m_iItemData = savedInstanceState.getLong(SAVED_BUNDLE_ITEMDATA);
			m_iSubItemData = savedInstanceState.getLong(SAVED_BUNDLE_SUBITEMDATA);
			l_iPntSel = savedInstanceState.getInt(SAVED_BUNDLE_PNTSEL);
		}
		// createList compares entries against m_iItemData and m_iSubItemData to preselect a list
		// entry, so the restore above must come first.
		createList();
	  // Refills the grid for the restored selection, treating a sub-item of -1 as a category
	  // selection; on a fresh start the call is (true, -1, -1), which leaves the grid empty. The
	  // saved row is ticked only after this, because setRowSelect ignores any index beyond the
	  // rows currently filled.
	  onExpandableListSelChanged(m_iSubItemData == -1, m_iItemData, m_iSubItemData);
	  //Indica il punto selezionato
	  l_TableAdapter.setRowSelect(l_iPntSel, true);

		return l_RetView;
	}

	/*-----------------------------------------------------------------*/

	@Override
	public void setActive() {}

	/**
	 * The page never blocks leaving it, and setActive does nothing on entry.
	 */
	@Override
	public boolean killActive() {
		return true;
	}

	/*-----------------------------------------------------------------*/
	//Crea Lista Punti
	private void createList()
	{
		//Inizializza Variabili
		int	l_iItemSel = -1;
		// Both stay -1, meaning nothing to preselect, unless a saved selection matches an entry
		// added below.
		int	l_iSubItemSel = -1;
	  // Category titles are taken from this resource array by each constant's ordinal, up to index
	  // 4 when onlySta is false.
	  String[] l_sItem = getResources().getStringArray(R.array.selpunori_pagesel_treeItem);

	  // Category entries are added with empty text, handle 0 and flag false; sub-items carry a
	  // name, their handle and true.
	  m_EgnList.addListSubItem(l_sItem[eListMode.eListTopMode.ordinal()], eListMode.eListTopMode.ordinal(), "",
					   								0, false);
		// A saved sub-item of 0 matches the category entry itself, so only the category gets
		// preselected.
		if (m_iItemData == eListMode.eListTopMode.ordinal() && m_iSubItemData == 0)
			l_iItemSel = eListMode.eListTopMode.ordinal();

		//Globali > Topografici
		final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// Every job is walked, jobs failing Job_IsCdElabValid are skipped, and each station is
		// listed except the host's staSel and stations without valid XY.
		final int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize (l_pLibCmp);
		// l_iChild counts only the stations actually added across all jobs, giving the child
		// position in the category; for example, if the first job adds two stations, the second
		// job's first listed station is child 2.
		int l_iChild = 0;
		for (int l_iJob = 0; l_iJob < l_iNoJob; l_iJob++) {
			final long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt (l_pLibCmp,l_iJob);
	    if (NativeLibGmw3dtlc.Job_IsCdElabValid(l_pJob)) {
			  final int l_iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pJob);
			  for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++) {
				  final long l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iSta);
	        if (l_pSta != m_Activity.staSel && NativeLibGmw3dtlc.Sta_EstValidoXY(l_pSta)) {
						final String l_sNomeSta = NativeLibGmw2dtgn.Egn_GetNome(l_pSta);
		  			m_EgnList.addListSubItem(l_sItem[eListMode.eListTopMode.ordinal()], eListMode.eListTopMode.ordinal(), l_sNomeSta,
									   								l_pSta, true);
						if (m_iItemData == eListMode.eListTopMode.ordinal() && m_iSubItemData == l_pSta) {
							l_iItemSel = eListMode.eListTopMode.ordinal();
							l_iSubItemSel = l_iChild;
						}
						l_iChild++;
					}
				}
			}
		}

		//Globali > Gps/Pnt
		if (m_Activity.onlySta == false) {
  		// The remaining categories appear only when the host does not restrict the choice to
  		// stations.
  		m_EgnList.addListSubItem(l_sItem[eListMode.eListGpsMode.ordinal()], eListMode.eListGpsMode.ordinal(), "",
				   								0, false);
			if (m_iItemData == eListMode.eListGpsMode.ordinal() && m_iSubItemData == 0)
				l_iItemSel = eListMode.eListGpsMode.ordinal();

  		// GPS groups are listed except the host's grpSel and groups failing GrpGps_IsCdElabValid.
  		final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
  		int l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
  		for (int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
  			final long l_pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps,l_iGrp);
				if (m_Activity.grpSel != l_pGrp && NativeLibGmw3dtgp.GrpGps_IsCdElabValid(l_pGrp)) {
					final String l_sNomeGrp = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pGrp);
		  		m_EgnList.addListSubItem(l_sItem[eListMode.eListGpsMode.ordinal()], eListMode.eListGpsMode.ordinal(), l_sNomeGrp,
						   								l_pGrp, true);
					if (m_iItemData == eListMode.eListGpsMode.ordinal() && m_iSubItemData == l_pGrp) {
						l_iItemSel = eListMode.eListGpsMode.ordinal();
						l_iSubItemSel = l_iGrp;
					}
				}
			}

  		m_EgnList.addListSubItem(l_sItem[eListMode.eListPntMode.ordinal()], eListMode.eListPntMode.ordinal(), "",
				   								0, false);
			if (m_iItemData == eListMode.eListPntMode.ordinal() && m_iSubItemData == 0)
				l_iItemSel = eListMode.eListPntMode.ordinal();

  		// Every point group is listed, with no filter.
  		final long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
  		l_iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);
  		for (int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
  			final long l_pGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(l_pLibPnt,l_iGrp);
				final String l_sNomeGrp = NativeLibGmw3dtpn.GrpPnt_GetNome(l_pGrp);
				m_EgnList.addListSubItem(l_sItem[eListMode.eListPntMode.ordinal()], eListMode.eListPntMode.ordinal(), l_sNomeGrp,
						   								l_pGrp, true);
				if (m_iItemData == eListMode.eListPntMode.ordinal() && m_iSubItemData == l_pGrp) {
					l_iItemSel = eListMode.eListPntMode.ordinal();
					l_iSubItemSel = l_iGrp;
				}
			}

			//Caposaldi
  		m_EgnList.addListSubItem(l_sItem[eListMode.eListOriMode.ordinal()], eListMode.eListOriMode.ordinal(), "",
				   								0, false);
			// The two categories added from here have no sub-items; their rows appear in the grid
			// through fillGrid when the category itself is selected.
			if (m_iItemData == eListMode.eListOriMode.ordinal() && m_iSubItemData == 0)
				l_iItemSel = eListMode.eListOriMode.ordinal();

			//OffSet Origine Cliente
  		m_EgnList.addListSubItem(l_sItem[eListMode.eListOcmMode.ordinal()], eListMode.eListOcmMode.ordinal(), "",
				   								0, false);
			if (m_iItemData == eListMode.eListOcmMode.ordinal() && m_iSubItemData == 0)
				l_iItemSel = eListMode.eListOcmMode.ordinal();

  		//Allarga tutti i gruppi
  		m_EgnList.expandAll();
  		//Posiziona sul punto salvato
			m_EgnList.setItemtoSelect(l_iItemSel, l_iSubItemSel);
		}
		else
  		//Posiziona sul punto salvato
			m_EgnList.setItemtoSelect(l_iItemSel, l_iSubItemSel);
	}

	/*-----------------------------------------------------------------*/

	public void fillGrid()
	{
		MainGridViewAdapter l_GridAdapter = ((MainGridViewAdapter)m_GridPoint.getAdapter());

	  // deleteAllRow also clears the ticked row, so each refill drops the previous tick; when no
	  // category is selected the grid just stays empty.
	  l_GridAdapter.deleteAllRow();

    if  (m_iItemData != -1) {
    	switch(eListMode.ValtoEnum((int)m_iItemData)) {
    		case eListTopMode: {
    			final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
    			final int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize (l_pLibCmp);
    			for (int l_iJob = 0; l_iJob < l_iNoJob; l_iJob++) {
							final long	l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt (l_pLibCmp,l_iJob);
    	      if (NativeLibGmw3dtlc.Job_IsCdElabValid(l_pJob)) {
						  final int l_iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pJob);
				  		for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++) {
								final long l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iSta);
		    				// With only the category selected, one row is added per station, using
		    				// the same filter as createList so the grid matches the list; with a
		    				// station sub-item selected, only that station's points with valid XY
		    				// are added.
		    				if (m_iSubItemData == -1) {
									if (l_pSta != m_Activity.staSel && NativeLibGmw3dtlc.Sta_EstValidoXY(l_pSta)) {
										final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pSta);
										final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pSta);
										final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pSta);
										final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pSta);
										// North is taken from Y, east from X and elevation from Z,
										// all passed through formatDouble with the same arguments;
										// every case below repeats this mapping.
										String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
										String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
										String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
										l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pSta);
				  				}
						  	} else if (m_iSubItemData == l_pSta) {
									final int l_iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pSta);
				  				for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
										final long l_pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp, l_pSta, l_iPun);
										// In onlySta mode no point is added here, so selecting a
										// station sub-item leaves the grid empty.
										if (NativeLibGmw2dtgn.Egn_EstValidoXY(l_pPun) && m_Activity.onlySta == false) {
											final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pPun);
											final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPun);
											final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPun);
											final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pPun);
											String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
											String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
											String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
											l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pPun);
										}
				  				}
								}
				  		}
					}
				}
			}
    	break;
    	case eListGpsMode: {
				// GPS points are shown only once a group is selected; the category alone leaves
				// the grid empty.
				if (m_iSubItemData != -1) {
    			final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
    			// One-element array used as an output parameter: LibGps_GetIndiciDiGrp writes the
    			// group's index into element 0, and that index then addresses the group's points.
    			final int[] a_iArIndex = new int[1];
    			NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(l_pLibGps, m_iSubItemData, a_iArIndex);
					final int l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps,a_iArIndex[0]);
	  			for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
							final long l_pPunGps = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps,a_iArIndex[0],l_iPun);
							if (NativeLibGmw2dtgn.Egn_EstValidoXY(l_pPunGps)) {
								final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pPunGps);
								final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPunGps);
								final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPunGps);
								final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pPunGps);
								String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
								String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
								String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
								l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pPunGps);
	  					}
	  				}
	  			}
    	}
    	break;
    	case eListPntMode: {
				// Same as the GPS case: a selected group's handle is turned into an index through
				// the one-element array, and only points with valid XY become rows.
				if (m_iSubItemData != -1) {
    			final long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
    			final int[] a_iArIndex = new int[1];
    			NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(l_pLibPnt, m_iSubItemData, a_iArIndex);
					final int l_iNoPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(l_pLibPnt,a_iArIndex[0]);
	  			for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
							final long l_pPunPnt = NativeLibGmw3dtpn.LibPnt_GetPtnAt(l_pLibPnt,a_iArIndex[0],l_iPun);
							if (NativeLibGmw2dtgn.Egn_EstValidoXY(l_pPunPnt)) {
								final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pPunPnt);
								final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pPunPnt);
								final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pPunPnt);
								final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pPunPnt);
								String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
								String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
								String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
								l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pPunPnt);
	  					}
	  			}
	  		}
    	}
    	break;
    	case eListOriMode: {
				// These rows appear only when the category itself is selected; entries whose
				// handle is 0 are skipped.
				if (m_iSubItemData == -1) {
    			final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
					int l_iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize (l_pLibCmp);
	  			for (int l_iPun = 0; l_iPun < l_iNoOri; l_iPun++) {
							final long l_pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(l_pLibCmp,l_iPun);
							if (l_pOri != 0) {
								final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pOri);
								final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pOri);
								final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pOri);
								final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pOri);
								String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
								String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
								String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
								l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pOri);
	  					}
	  			}
	  		}
    	}
    	break;
    	case eListOcmMode: {
				// Same pattern as the previous case, listing every nonzero entry of the Ocm array.
				if (m_iSubItemData == -1) {
    			final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
    			final int l_iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize (l_pLibCmp);
	  			for (int l_iPun = 0; l_iPun < l_iNoOcm; l_iPun++) {
								final long	l_pOcm = NativeLibGmw3dtlc.LibCmp_GetOcmAt(l_pLibCmp,l_iPun);
		  					if (l_pOcm != 0) {
									final String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_pOcm);
									final double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pOcm);
									final double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pOcm);
									final double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pOcm);
									String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, 0, 3);
									String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, 0, 3);
									String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3);
									l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pOcm);
		  					}
		  			}
		  		}
    	}
    	break;
    	}
    }
	}

  /*-----------------------------------------------------------------*/

  @Override
	public void onExpandableListSelChanged(boolean a_bIsGroup, long a_iItemData, long a_iSubItemData)
  {
	  // Both fields are stored before fillGrid, which reads them to decide which rows to build.
	  m_iItemData = a_iItemData;
    m_iSubItemData = a_iSubItemData;

    // A category selection passes -1 as the child index, so no sub-item is highlighted.
    m_EgnList.setItemtoSelect((int)a_iItemData, a_bIsGroup ? -1 : (int)a_iSubItemData);
	  fillGrid();

  	//Aggiorna la griglia
  	final MainGridViewAdapter l_GridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
  	// fillGrid only changes the row list, so the adapter has to notify the table to redraw.
  	l_GridAdapter.updateData();
	}

	@Override
	public boolean canAdvance()
  {
		// Advancing is refused, with an error toast, while no grid row is ticked.
		boolean l_bCanAdvance = true;
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int l_iRowSel = l_TableAdapter.getRowSelect();

		if (l_iRowSel == -1) {
			GToast.makeTextErr(m_Activity.getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			l_bCanAdvance = false;
		}

		return l_bCanAdvance;
	}

  /*-----------------------------------------------------------------*/

	//Ritorna True se impostato il punto selezionato
  public boolean	getOriPnt()
  {
  	boolean l_bOk = true;
		// getCellItemData returns 0 for row -1, so with nothing ticked the method returns false
		// and leaves the host untouched.
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int l_iRowSel = l_TableAdapter.getRowSelect();
		long l_pItemData = l_TableAdapter.getCellItemData(l_iRowSel);

	  if (l_pItemData != 0) {
		  // Code 4 is written to the chosen entity unless the host is in the eOriForAllign mode.
		  if (m_Activity.oriType != JDlgSelPunOriMain.OriType.eOriForAllign)
		  	//Imposta codice 4
		  	NativeLibGmw2dtgn.Egn_SetCode(l_pItemData, 4, true);
		  // station points are of the station entity type
		  m_Activity.selIsSta = NativeLibGmw2dtgn.Egn_GetEgnType(l_pItemData) == NativeLibGmw2dtgn.enumEgnType.eEtSta.m_iValue;
		  // The host receives the row's handle as oriSel, alongside selIsSta set from the entity
		  // type.
		  m_Activity.oriSel = l_pItemData;
	  } else
	  	l_bOk = false;

	  return l_bOk;
	 }

	/*-----------------------------------------------------------------*/

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		//Salva Info Corrente
	  savedInstanceState.putLong(SAVED_BUNDLE_ITEMDATA, m_iItemData);
	  savedInstanceState.putLong(SAVED_BUNDLE_SUBITEMDATA, m_iSubItemData);
		//Salva Punto Selezionato
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		// The row index is useful on restore only if the grid refills with the same rows in the
		// same order, because setRowSelect ignores an out-of-range index.
		int l_iRowSel = l_TableAdapter.getRowSelect();
	  savedInstanceState.putInt(SAVED_BUNDLE_PNTSEL, l_iRowSel);

	  super.onSaveInstanceState(savedInstanceState);
	}

	/*-----------------------------------------------------------------*/
	/* Adapter                                                         */
	/*-----------------------------------------------------------------*/

	public class MainGridViewAdapter extends BaseTableAdapter
	{
		/**
		 * One grid row: the four display strings in column order (name, north, east, elevation),
		 * the entity handle returned by the native library, and its tick flag.
		 */
		private class PntData {
			private final String data[];
			private boolean m_bSelect;
			private long m_pItemData;
			
			private PntData(final String a_sNome, final String a_sNord, final String a_sEst, final String a_sQuota, final long a_pItemData) {
				data = new String[4];
				data[0] = a_sNome;
				data[1] = a_sNord;
				data[2] = a_sEst;
				data[3] = a_sQuota;
				m_pItemData = a_pItemData;
				m_bSelect = false;
			}
		}
		
		/**
		 * Indexed by column + 1, so entry 0 sizes the checkbox column -1 and the rest size data
		 * columns 0..3, in dp scaled by density; at density 2.0, 40 gives 80 px and 120 gives 240
		 * px.
		 */
		private final int[] widths = new int[] { 40, 120, 120, 120, 120 };
		public final float density;
		/**
		 * Index of the ticked row, or -1; setRowSelect and deleteAllRow keep it matching the rows'
		 * m_bSelect flags.
		 */
		private int m_iRowSel = -1;
		private ArrayList<PntData> m_myData;

		public MainGridViewAdapter(Context context)
		{
			this.density = context.getResources().getDisplayMetrics().density;
			m_myData = new ArrayList<PntData>();
		}

		@Override
		public View getView(final int row, final int column, View convertView, final ViewGroup parent)
		{
			View view = null;
			// Routes each cell to its builder by the type from getItemViewType; an unknown type
			// throws.
			final int myItemViewType = getItemViewType(row, column);
			switch (myItemViewType)
			{
				case -1: view = getFixCol(row, column, convertView, parent); break;
				case 0:  view = getFixHeaderCol(row, column, convertView, parent); break;
				case 1:  view = getHeader(row, column, convertView, parent); break;
				case 2:  view = getTextCell(row, column, convertView, parent); break;
				default: throw new RuntimeException("wtf?");
			}
			return view;
		}

		/**
		 * Checkbox column; the checked state is re-read from isRowSelected on every bind, because
		 * the table hands back recycled views belonging to other rows.
		 */
		private View getFixCol(final int row, final int column, View convertView, final ViewGroup parent)
		{
			if (convertView == null) {
				// The row index is kept in the tag, set below for every row, so the click handler
				// knows which row it belongs to.
				convertView = new CheckBox(parent.getContext());
				((CheckBox)convertView).setGravity(Gravity.CENTER);                   //Centrato
				((CheckBox)convertView).setBackgroundColor(Color.WHITE);
				((CheckBox)convertView).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int l_iRowSel = (Integer)v.getTag();
						setRowSelect(l_iRowSel, ((CheckBox) v).isChecked());
						// Redrawing is needed so the previously ticked checkbox shows unchecked,
						// since setRowSelect clears only that row's flag.
						updateData();
					}
				});
			}
			((CheckBox)convertView).setTag(row);
			((CheckBox)convertView).setChecked(isRowSelected(row));

			return convertView;
		}
		
		/**
		 * Styling is applied only when a new view is made, while the text is set on every bind so
		 * a recycled cell shows its current row.
		 */
		private View getTextCell(final int row, final int column, View convertView, final ViewGroup parent)
		{
			TextView l_myTextCell = null;
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView)convertView).setBackgroundColor(Color.WHITE);
				((TextView)convertView).setTextAppearance(m_Activity.getBaseContext(), android.R.style.TextAppearance_Medium);
				((TextView)convertView).setGravity(Gravity.CENTER);                   //Centrato
				((TextView)convertView).setTextColor(Color.BLACK);
			}
			l_myTextCell = (TextView)convertView;
			if (l_myTextCell != null)
				l_myTextCell.setText(getCellValue(row, column));

			return l_myTextCell;
		}

		/**
		 * Corner cell at row -1, column -1, showing the fixed GenEmpty text; it never changes, so
		 * it is set only when the view is created.
		 */
		private View getFixHeaderCol(final int row, final int column, View convertView, final ViewGroup parent)
		{
			if (convertView == null) {
			  convertView = new TextView(parent.getContext());
		    convertView.setBackgroundColor(m_nHeaderColor);
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView)convertView).setTypeface(null, Typeface.BOLD);
				((TextView)convertView).setTextIsSelectable(false);
				((TextView)convertView).setGravity(Gravity.CENTER);                   //Centrato
				((TextView)convertView).setText(getResources().getText(R.string.GenEmpty));
				((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
			}

			return convertView;
		}

		 private View getHeader(final int row, final int column, View convertView, final ViewGroup parent)
		 {
			 if (convertView == null) {
				 convertView = new TextView(parent.getContext());
				 convertView.setBackgroundColor(m_nHeaderColor);
				 ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				 ((TextView)convertView).setTypeface(null, Typeface.BOLD);
				 ((TextView)convertView).setTextIsSelectable(false);
				 ((TextView)convertView).setGravity(Gravity.CENTER);                   //Centrato
				 ((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
			 }
			 // The title is set on every bind because a recycled header view may come from another
			 // column.
			 if (column >= 0) {
			 		((TextView)convertView).setText(m_sHeaders[column]);
			 }

			 return convertView;
		 }
		 
		 /**
		  * Appends an unticked row; it shows only after updateData, which
		  * onExpandableListSelChanged calls once fillGrid is done.
		  */
		 public void addRow(final String a_sNome, final String a_sNord, final String a_sEst, final String a_sQuota, final long a_pItemData)
		 {
			 m_myData.add(new PntData(a_sNome, a_sNord, a_sEst, a_sQuota, a_pItemData));
		 }
		 
		 public void deleteAllRow() 
		 {
		 	m_myData.clear();
		 	m_iRowSel = -1;
		 }

		@Override
		public int getRowCount()
		{
			return m_myData.size();
		}

		@Override
		public int getColumnCount()
		{
			// Counts the four data columns only; the checkbox column at index -1 is extra.
			return 4;
		}

		@Override
		public int getWidth(final int column)
		{
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(final int row)
		{
			// Header row 35 and data rows 45, scaled and rounded: at density 1.5 that gives 53 and
			// 68 px.
			final int height = row == -1 ? 35 : 45;
			return Math.round(height * density);
		}

		public String getCellValue(final int a_iRow, final int a_iCol) {
			String l_sValue;
			
			// Out-of-range cells, such as header row -1 or the checkbox column, read as an empty
			// string.
			if (a_iRow >= 0 && a_iRow < m_myData.size() && a_iCol >= 0 && a_iCol < getColumnCount()) {
				PntData l_PntData = m_myData.get(a_iRow);
				l_sValue = l_PntData.data[a_iCol];
			} else
				l_sValue = "";
				
			return l_sValue;
		}

		public long getCellItemData(final int a_iRow) {
			long l_pItemData;
			
			// Any row outside the list, including -1 when nothing is ticked, yields 0, which
			// getOriPnt takes as no selection.
			if (a_iRow >= 0 && a_iRow < m_myData.size()) {
				PntData l_PntData = m_myData.get(a_iRow);
				l_pItemData = l_PntData.m_pItemData;
			} else
				l_pItemData = 0;
				
			return l_pItemData;
		}

		public boolean isRowSelected(final int a_iRow) {
			boolean l_bSelect;
			
			if (a_iRow >= 0 && a_iRow < m_myData.size()) {
				PntData l_PntData = m_myData.get(a_iRow);
				l_bSelect = l_PntData.m_bSelect;
			} else
				l_bSelect = false;
				
			return l_bSelect;
		}

		public int getRowSelect() {
			return m_iRowSel;
		}

		/**
		 * An out-of-range index changes nothing. Otherwise m_iRowSel becomes a_iRow, or -1 when
		 * a_bSelect is false.
		 */
		public void setRowSelect(final int a_iRow, final boolean a_bSelect) {
			if (a_iRow >= 0 && a_iRow < m_myData.size()) {
				// The old row's flag is cleared first, so at most one row is ever flagged: with
				// row 2 ticked, setRowSelect(5, true) clears 2 and ticks 5, and setRowSelect(5,
				// false) then leaves no row ticked.
				if (m_iRowSel >= 0) {
					PntData l_PntData = m_myData.get(m_iRowSel);
					l_PntData.m_bSelect = false;
				}
				PntData l_PntData = m_myData.get(a_iRow);
				l_PntData.m_bSelect = a_bSelect;
				m_iRowSel = a_bSelect ? a_iRow : -1;
			}
		}

		public void updateData() {
	  	this.notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(final int row, final int column)
		{
			// Type map: corner (-1,-1) is 0, checkbox column -1 is -1, header row -1 is 1, all
			// other cells are 2; getView's switch must match these values.
			if (column == -1)
				return row == -1 ? 0 : -1;
			return row == -1 ? 1 : 2;
		}

		@Override
		public int getViewTypeCount()
		{
			// Covers the four types returned by getItemViewType.
			return 4;
		}
	}

}
