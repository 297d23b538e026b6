/*
 * Lets the user pick one point from a tree of sources and a table of coordinates, and hands the
 * pick to the hosting JDlgSelPunOriMain. buildTree reads the native libraries and fills a
 * GroupedListController with a station group, GPS groups, point groups and two heading-only
 * groups, or only the station group when dialog.onlySta is set, then selects the restored or
 * default entry. populateAdapter turns itemData and subItemData into rows of PointListAdapter, and
 * onSelectionChanged updates those two fields and repopulates. The adapter keeps at most one
 * checked row, which canGoBack requires and applySelection writes into the dialog. Tree state and
 * the checked row survive recreation through the saved Bundle.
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

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class PointSelectFragment extends BaseFragment implements SelectionListener {

    /**
     * Each iValue serves as the group code given to addGroupEntry, as the group position given to
     * selectChild, and as the index into the selpunori_pagesel_treeItem string array, so the
     * declaration order must match that array and the order in which buildTree adds the groups.
     */
    private enum ListMode {
        eListTopMode(0),
        eListGpsMode(1),
        eListPntMode(2),
        eListOriMode(3),
        eListOcmMode(4);

        final int iValue;

        ListMode(int iValue) {
            this.iValue = iValue;
        }

        /**
         * Linear search over the constants; any code with no match, such as -1, yields null.
         */
        public static ListMode fromCode(int iValueToFind) {
            for (ListMode item : ListMode.values())
                if (item.iValue == iValueToFind)
                    return item;
            return null;
        }
    }

	/**
	 * The throttled listener keeps rapid repeat taps on the next button from finishing the dialog
	 * more than once; the dialog performs the finish itself.
	 */
	ThrottledClickListener nextClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			dialog.finishWithSelection();
		}
	};

	Button nextButton;
	GroupedListController listHelper;
    protected TableFixHeaders fixHeadersTable;
    protected String[] tableTitles;

	/**
	 * Set by casting getActivity() in onCreateView, so this fragment only works inside
	 * JDlgSelPunOriMain; staSel, grpSel, onlySta and oriType are read from it, and oriSel and
	 * selIsSta are written to it.
	 */
	JDlgSelPunOriMain dialog;

    protected int highlightColor;

    /**
     * itemData holds the ListMode code of the selected group, with -1 meaning nothing is selected.
     * subItemData is 0L for a group heading, -1 for the default group selection, and otherwise the
     * native handle of the selected child.
     */
    long itemData = -1L;
	long subItemData = -1L;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pagesel, container, false);

        fixHeadersTable = (TableFixHeaders) view.findViewById(R.id.selpunori_pagesel_tablePnt);
        highlightColor = getResources().getColor(R.color.custbtn_blue25);

        tableTitles = getResources().getStringArray(R.array.selpunori_pagesel_tablePnt);

		// Must run before the adapter is built and before buildTree, because both read the
		// dialog's fields.
		dialog = (JDlgSelPunOriMain) getActivity();

        PointListAdapter pointListAdapter = new PointListAdapter(dialog.getBaseContext());
        fixHeadersTable.setAdapter(pointListAdapter);

		MercurioExpandableListView list = (MercurioExpandableListView) view.findViewById(R.id.selpunori_pagesel_list);
		listHelper = new GroupedListController();
		listHelper.attach(dialog.getBaseContext(), list,
				this, (savedInstanceState == null) ? null : savedInstanceState);

		nextButton = (Button) view.findViewById(R.id.selpunori_pagesel_btnNext);
		nextButton.setOnClickListener(nextClickListener);

        // Stays -1 on a fresh start, and setRowChecked ignores -1, so no row is checked then.
        int iPntSelected = -1;
        // Restore saved values....
        if (savedInstanceState != null) {
            itemData = savedInstanceState.getLong("iItemData");
            subItemData = savedInstanceState.getLong("iSubItemData");
            iPntSelected = savedInstanceState.getInt("iPntSel");
        }

		// buildTree has to run first because it may replace itemData and subItemData with a
		// default; populateAdapter then clears the rows, so the saved check is applied only after
		// the rows exist again. The saved index points at the same point only if the native lists
		// give the same order as before.
		buildTree();
        populateAdapter();
        // at this point, a point might have already been entered.
        ((PointListAdapter) fixHeadersTable.getAdapter()).setRowChecked(iPntSelected, true);

		return view;
	}
	
	/**
	 * Adds headings with an empty tag and data 0L, then one child per entry whose data is its
	 * native handle. While doing so it checks each entry against the restored itemData and
	 * subItemData to find the group and child to select.
	 */
	private void buildTree()
	{
		String[] list = getResources().getStringArray(R.array.selpunori_pagesel_treeItem);
		listHelper.addGroupEntry(list[0], ListMode.eListTopMode.iValue, "", 0L, false);
        int iItemSelected = -1;
        int iSubItemSelected = -1;
        // A restored heading selection carries subItemData 0L, the data the heading was added
        // with.
        if (itemData == ListMode.eListTopMode.iValue && subItemData == 0L) {
            iItemSelected = ListMode.eListTopMode.iValue;
        }
        // estrae tutti i punti battuti
		long lLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iJobArSize = NativeLibGmw3dtlc.LibCmp_GetJobArSize(lLibCmp);
        int iChild = 0;
        // Jobs whose IsCdElabValid check fails are skipped as a whole, so none of their stations
        // appear.
        for (int iJob = 0; iJob < iJobArSize; iJob++) {
            long lJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(lLibCmp, iJob);
            if (!NativeLibGmw3dtlc.Job_IsCdElabValid(lJob)) {
                continue;
            }
            int iStaArSizePtr = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lLibCmp, lJob);
            for (int iSta = 0; iSta < iStaArSizePtr; iSta++) {
                long lSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(lLibCmp, lJob, iSta);
                // The station already chosen in the dialog is left out, so it cannot be picked
                // again here.
                if (lSta == dialog.staSel) {
                    continue;
                }
                // è un punto della topografia
                if (!NativeLibGmw3dtlc.Sta_EstValidoXY(lSta)) {
                    continue;
                }
                String tag = NativeLibGmw2dtgn.Egn_GetNome(lSta);
				this.listHelper.addGroupEntry(list[ListMode.eListTopMode.iValue], ListMode.eListTopMode.iValue, tag, lSta, true);
                if (itemData == ListMode.eListTopMode.iValue && subItemData == lSta) {
                    iItemSelected = ListMode.eListTopMode.iValue;
                    // iSubItemSelected records the station's place among the listed stations of
                    // all jobs.
                    iSubItemSelected = iChild;
                }
                iChild++;
            }
        }
        // In this mode the tree holds only the station group and is not expanded; the default
        // selects that group, so populateAdapter lists every station.
        if (dialog.onlySta) {
            if (iItemSelected == -1 && iSubItemSelected == -1) {
                // no selection, do default
                listHelper.selectChild(ListMode.eListTopMode.iValue, -1);
                itemData = ListMode.eListTopMode.iValue;
                subItemData = -1L;
            } else {
                listHelper.selectChild(iItemSelected, iSubItemSelected);
            }
            return;
        }

		// esegui lo stesso loop con i punti gps
        this.listHelper.addGroupEntry(list[ListMode.eListGpsMode.iValue], ListMode.eListGpsMode.iValue, "", 0L, false);
        if (itemData == ListMode.eListGpsMode.iValue && subItemData == 0L) {
            iItemSelected = ListMode.eListGpsMode.iValue;
        }

        long lLibGps = NativeLibGmw8flce.GetLibGps();
		int iGrpArSize = NativeLibGmw3dtgp.LibGps_GetGrpArSize(lLibGps);
        for (int iGrp = 0; iGrp < iGrpArSize; iGrp++) {
            long lGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(lLibGps, iGrp);
            // The GPS group already chosen in the dialog is skipped in the same way as staSel
            // above.
            if (dialog.grpSel == lGrp) {
                continue;
            }
            if (!NativeLibGmw3dtgp.GrpGps_IsCdElabValid(lGrp)) {
                continue;
            }

            String tag = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(lGrp);
            this.listHelper.addGroupEntry(list[ListMode.eListGpsMode.iValue], ListMode.eListGpsMode.iValue, tag, lGrp, true);
            if (itemData == ListMode.eListGpsMode.iValue && subItemData == lGrp) {
                iItemSelected = ListMode.eListGpsMode.iValue;
                // The child position is the loop index over all GPS groups, and that count also
                // includes the groups skipped above.
                iSubItemSelected = iGrp;
            }
        }

        this.listHelper.addGroupEntry(list[ListMode.eListPntMode.iValue], ListMode.eListPntMode.iValue, "", 0L, false);
        if (itemData == ListMode.eListPntMode.iValue && subItemData == 0L) {
            iItemSelected = ListMode.eListPntMode.iValue;
        }

        // esegui ancora lo stesso loop sui punti calcolati della realtà
        long lLibPnt = NativeLibGmw8flce.GetLibPnt();
        int iNoGrps = NativeLibGmw3dtpn.LibPnt_GetNoGrps(lLibPnt);
        // Point groups are not filtered, so the loop index equals each group's position among the
        // listed children.
        for (int iGrp = 0; iGrp < iNoGrps; iGrp++) {
            long lGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(lLibPnt, iGrp);
            String tag = NativeLibGmw3dtpn.GrpPnt_GetNome(lGrp);
            this.listHelper.addGroupEntry(list[ListMode.eListPntMode.iValue], ListMode.eListPntMode.iValue, tag, lGrp, true);
            if (itemData == ListMode.eListPntMode.iValue && subItemData == lGrp) {
                iItemSelected = ListMode.eListPntMode.iValue;
                iSubItemSelected = iGrp;
            }
        }

		// ed un'altra volta ancora per gli allineamenti

		this.listHelper.addGroupEntry(list[ListMode.eListOriMode.iValue], ListMode.eListOriMode.iValue, "", 0L, false);
        if (itemData == ListMode.eListOriMode.iValue && subItemData == 0L) {
            iItemSelected = ListMode.eListOriMode.iValue;
        }

		this.listHelper.addGroupEntry(list[ListMode.eListOcmMode.iValue], ListMode.eListOcmMode.iValue, "", 0L, false);
        if (itemData == ListMode.eListOcmMode.iValue && subItemData == 0L) {
            iItemSelected = ListMode.eListOcmMode.iValue;
        }

		this.listHelper.expandAll();

        // When no restored value matched, the Ori group becomes the default and its entries fill
        // the table.
        if (iItemSelected == -1 && iSubItemSelected == -1) {
            // no selection, do default
            listHelper.selectChild(ListMode.eListOriMode.iValue, -1);
            itemData = ListMode.eListOriMode.iValue;
            subItemData = -1L;
        } else {
            listHelper.selectChild(iItemSelected, iSubItemSelected);
        }
	}

    /**
     * Rebuilds the table from itemData and subItemData. With subItemData -1, the station group
     * lists its stations, and Ori and Ocm list all their entries. With a handle, it lists the
     * points of that station or of that GPS or point group.
     */
    public void populateAdapter() {
        PointListAdapter adapter = (PointListAdapter) fixHeadersTable.getAdapter();
        // clearRows also resets selectedRow to -1, so each repopulation drops the user's checked
        // point.
        adapter.clearRows();
        // With no group selected, the table is left empty.
        if (itemData == -1) {
            return;
        }

        switch (ListMode.fromCode((int) itemData)) {
            case eListTopMode: {
                long lLibCmp = NativeLibGmw8flce.GetLibCmp();
                int iJobArSize = NativeLibGmw3dtlc.LibCmp_GetJobArSize(lLibCmp);
                for (int iJob = 0; iJob < iJobArSize; iJob++) {
                    long lJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(lLibCmp, iJob);
                    if (!NativeLibGmw3dtlc.Job_IsCdElabValid(lJob)) {
                        continue;
                    }
                    int iStaArSizePtr = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lLibCmp, lJob);
                    for (int iSta = 0; iSta < iStaArSizePtr; iSta++) {
                        long lSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(lLibCmp, lJob, iSta);
                        // With no station chosen, each station that passes the same filters as in
                        // buildTree becomes a row of its own.
                        if (subItemData == -1L) {
                            if (lSta == dialog.staSel) {
                                continue;
                            }
                            if (!NativeLibGmw3dtlc.Sta_EstValidoXY(lSta)) {
                                continue;
                            }
                            addPointRow(adapter, lSta);
                        } else if (subItemData == lSta) {
                            int iPunArSize = NativeLibGmw3dtlc.LibCmp_GetPunArSize(lLibCmp, lSta);
                            for (int iPun = 0; iPun < iPunArSize; iPun++) {
                                long lPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(lLibCmp, lSta, iPun);
                                if (NativeLibGmw2dtgn.Egn_EstValidoXY(lPun) && !dialog.onlySta) {
                                    addPointRow(adapter, lPun);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case eListGpsMode: {
                // Returns before setAdapter is called again; the rows are already cleared, so the
                // table holds nothing for a bare group selection.
                if (subItemData == -1L) {
                    return;
                }

                long lLibGps = NativeLibGmw8flce.GetLibGps();
                // The native call writes the group's index into element 0 of this one-element
                // array, and the point calls below are keyed by that index.
                int[] iIndGrp = new int[1];
                NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(lLibGps, subItemData, iIndGrp);
                int iPunArSize = NativeLibGmw3dtgp.LibGps_GetPunArSize(lLibGps, iIndGrp[0]);
                for (int iPun = 0; iPun < iPunArSize; iPun++) {
                    long lPun = NativeLibGmw3dtgp.LibGps_GetPunAt(lLibGps, iIndGrp[0], iPun);
                    if (!NativeLibGmw2dtgn.Egn_EstValidoXY(lPun)) {
                        continue;
                    }

                    addPointRow(adapter, lPun);
                }
                break;
            }
            case eListPntMode: {
                if (subItemData == -1L) {
                    return;
                }

                long lLibPnt = NativeLibGmw8flce.GetLibPnt();
                int[] iIndGrp = new int[1];
                NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(lLibPnt, subItemData, iIndGrp);
                int iNoPts = NativeLibGmw3dtpn.LibPnt_GetNoPtns(lLibPnt, iIndGrp[0]);
                for (int iPun = 0; iPun < iNoPts; iPun++) {
                    long lPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt(lLibPnt, iIndGrp[0], iPun);
                    if (!NativeLibGmw2dtgn.Egn_EstValidoXY(lPun)) {
                        continue;
                    }
                    addPointRow(adapter, lPun);
                }
                break;
            }
            case eListOriMode: {
                // Here the test is reversed: entries are listed only for the group selection with
                // subItemData -1, and any other value leaves the table empty.
                if (subItemData != -1L) {
                    return;
                }

                long lLibCmp = NativeLibGmw8flce.GetLibCmp();
                int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(lLibCmp);
                for (int iOri = 0; iOri < iNoOri; iOri++) {
                    long lOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(lLibCmp, iOri);
                    if (lOri == 0L) {
                        continue;
                    }
                    addPointRow(adapter, lOri);
                }
                break;
            }
            case eListOcmMode: {
                if (subItemData != -1L) {
                    return;
                }

                long lLibCmp = NativeLibGmw8flce.GetLibCmp();
                int iNoCmp = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(lLibCmp);
                for (int iOcm = 0; iOcm < iNoCmp; iOcm++) {
                    long lOcm = NativeLibGmw3dtlc.LibCmp_GetOcmAt(lLibCmp, iOcm);
                    if (lOcm == 0L) {
                        continue;
                    }
                    addPointRow(adapter, lOcm);
                }
                break;
            }
        }
        // Setting the same adapter again makes the table rebind to the new rows.
        fixHeadersTable.setAdapter(adapter);
    }

    /**
     * Reads the entry's name and coordinates from the native library, formats them with the
     * current measurement units, and appends one row keyed by the handle. A 0L handle adds
     * nothing.
     */
    public void addPointRow(PointListAdapter adapter, long lEgn)
    {
        if (lEgn == 0L)
        {
            return;
        }

        String tag = NativeLibGmw2dtgn.Egn_GetNome(lEgn);
        double dX = NativeLibGmw2dtgn.Egn_GetCoordX(lEgn);
        double dY = NativeLibGmw2dtgn.Egn_GetCoordY(lEgn);
        double dZ = NativeLibGmw2dtgn.Egn_GetCoordZ(lEgn);

        // The Y coordinate is formatted as the east string and X as the north string; both planar
        // values use eMuvCoord1, and the height uses eMuvQuote.
        String sEast = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dY,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue, -1,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);

        String sNorth = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dX,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue, -1,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);

        String sHeight = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dZ,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue, -1,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);

        // The cells are stored in the order name, east, north, height; getCellText and
        // createLabelView reorder columns 1 and 2 only on display.
        adapter.addRow(tag, sEast, sNorth, sHeight, lEgn);
    }

	/**
	 * Called by the GroupedListController when the user taps a heading or a child. It stores the
	 * new keys, mirrors the selection in the tree, and rebuilds the table.
	 */
	@Override
	public void onSelectionChanged(boolean isGroup, long itemData, long subItemData) {
        this.itemData = itemData;
        this.subItemData = subItemData;
        // A heading is selected with child position -1; the long values are narrowed to int for
        // the controller.
        listHelper.selectChild((int) itemData, isGroup ? -1 : (int) subItemData);

        // Because populateAdapter clears the rows, any point checked under the previous tree
        // selection is discarded here.
        populateAdapter();

        PointListAdapter pointSelectAdapter = (PointListAdapter) fixHeadersTable.getAdapter();
        pointSelectAdapter.refresh();
    }

    @Override
    public boolean canGoBack() {
        PointListAdapter pointSelectAdapter = (PointListAdapter) fixHeadersTable.getAdapter();
        int iPntSelected = pointSelectAdapter.getSelectedRow();
        if (iPntSelected == -1) {
            CustomToast.makeErrorToast(dialog.getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false when no row is checked, because getRowKey(-1) gives 0. Otherwise it sets code
     * 4 on the entry unless the dialog is in eOriForAllign mode, then stores the handle and
     * whether it is a station.
     */
    public boolean applySelection() {
        PointListAdapter pointSelectAdapter = (PointListAdapter) fixHeadersTable.getAdapter();
        int iPntSelected = pointSelectAdapter.getSelectedRow();
        long lPnt = pointSelectAdapter.getRowKey(iPntSelected);
        if (lPnt != 0) {
            if (dialog.oriType != JDlgSelPunOriMain.OriType.eOriForAllign) {
                NativeLibGmw2dtgn.Egn_SetCode(lPnt, 4, true);
            }

            dialog.selIsSta = NativeLibGmw2dtgn.Egn_GetEgnType(lPnt) == NativeLibGmw2dtgn.enumEgnType.eEtSta.m_iValue;
            dialog.oriSel = lPnt;
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        icicle.putLong("iItemData", itemData);
        icicle.putLong("iSubItemData", subItemData);

        // Also save live selected index
        PointListAdapter pointSelectAdapter = (PointListAdapter) fixHeadersTable.getAdapter();
        // Only the row index is stored, not the handle, so the restore depends on populateAdapter
        // rebuilding the rows in the same order.
        icicle.putInt("iPntSel", pointSelectAdapter.getSelectedRow());

        super.onSaveInstanceState(icicle);
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Supplies TableFixHeaders with its cells. Row -1 is the header and column -1 holds the check
     * boxes; the other rows and columns index into rows and their four cells.
     */
    public class PointListAdapter extends BaseDataSource {

        /**
         * Widths in dp. Index 0 belongs to column -1, the check box column, which is why
         * getColumnWidth adds 1 and getColumnCount subtracts 1.
         */
        private final int[] columnWidths = {40, 120, 120, 120, 120};

        private ArrayList<Row> rows;

        /**
         * Index of the one checked row, or -1; clearRows resets it so it never points past the end
         * of rows.
         */
        private int selectedRow = -1;
        /**
         * When true, data columns 1 and 2 swap, both in their header labels and in their cells.
         */
        private boolean eastNorthMode = false;

        public final float density;

        public PointListAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            rows = new ArrayList<>();

            // A native MeasUnitSystem is created, filled from the current settings, read once and
            // deleted, so no native object outlives the constructor.
            long measUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSystem);
            eastNorthMode = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(measUnitSystem)
                    == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
            NativeLibGdk0lang.MeasUnitSystem_Delete(measUnitSystem);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

            // getItemViewType only yields these four values.
            switch (getItemViewType(groupPosition, childPosition)) {
                case 0:
                    return createEmptyView(groupPosition, childPosition, convertView, parent);
                case 1:
                    return createLabelView(groupPosition, childPosition, convertView, parent);
                case 2:
                    return createTextView(groupPosition, childPosition, convertView, parent);
                case -1:
                    return createCheckBoxView(groupPosition, childPosition, convertView, parent);
            }
            throw new RuntimeException("wtf?");
        }

        /**
         * The click listener is attached only when a new CheckBox is built; recycled boxes keep
         * it, and the row it acts on comes from the tag.
         */
        private View createCheckBoxView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new CheckBox(parent.getContext());
                CheckBox checkBox = (CheckBox) view;
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setBackgroundColor(Color.WHITE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int row = (Integer) v.getTag();
                        // Checking a row unchecks the previous one inside setRowChecked; the
                        // refresh is needed so the old box is redrawn unchecked.
                        setRowChecked(row, ((CheckBox) v).isChecked());
                        refresh();
                    }
                });
            }
            // The tag is reset on every bind, so a recycled box always refers to its current row.
            view.setTag(groupPosition);
            ((CheckBox) view).setChecked(isRowChecked(groupPosition));
            return view;
        }

        /**
         * Styling is applied once when the view is built; the text is set again on every bind,
         * because recycled views carry the text of another cell.
         */
        private View createTextView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());

                TextView textView = (TextView) view;
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextAppearance(dialog.getBaseContext(), android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
            }

            TextView textView = (TextView) view;

            if (textView != null) {
                textView.setText(getCellText(groupPosition, childPosition));
            }
            return view;
        }

        /**
         * Fills the corner cell at row -1, column -1 with the GenEmpty label on the highlight
         * colour.
         */
        private View createEmptyView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(highlightColor);

                TextView textView = (TextView) view;

                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);

                textView.setText(getResources().getText(R.string.GenEmpty));
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }

            return view;
        }

        private View createLabelView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(highlightColor);

                TextView textView = (TextView) view;

                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }

            // Column -1 in the header row gets no title. In east-north mode, column 1 shows
            // tableTitles[2] and column 2 shows tableTitles[1], which matches the swap in
            // getCellText.
            if (childPosition >= 0) {
                if (childPosition == 1 && eastNorthMode) {
                    ((TextView) view).setText(tableTitles[childPosition + 1]);
                } else if (childPosition == 2 && eastNorthMode) {
                    ((TextView) view).setText(tableTitles[childPosition - 1]);
                } else {
                    ((TextView) view).setText(tableTitles[childPosition]);
                }
            }

            return view;
        }

        public void addRow(String name, String x, String y, String z, long lEgn) {
            rows.add(new Row(name, x, y, z, lEgn));
        }

        /**
         * Also clears the selection, so selectedRow stays a valid index or -1.
         */
        public void clearRows() {
            rows.clear();
            selectedRow = -1;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Out-of-range rows or columns, including the header row -1 and the check box column -1,
         * give an empty string.
         */
        public String getCellText(int groupPosition, int childPosition) {
            if (groupPosition < 0 || groupPosition >= rows.size())
                return "";

            if (childPosition < 0 || childPosition >= getColumnCount())
                return "";

            PointListAdapter.Row row = rows.get(groupPosition);

            // Example: a row stored as {P1, e, n, h} shows e in column 1 and n in column 2
            // normally, but n in column 1 and e in column 2 in east-north mode.
            if (childPosition == 1 && eastNorthMode) {
                return row.cells[childPosition + 1];
            } else if (childPosition == 2 && eastNorthMode) {
                return row.cells[childPosition - 1];
            }

            return row.cells[childPosition];
        }

        /**
         * 0 is returned for any index outside the rows, including -1, and applySelection treats 0
         * as no selection.
         */
        public long getRowKey(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= rows.size())
                return 0;
            return rows.get(groupPosition).key;
        }

        public boolean isRowChecked(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= rows.size())
                return false;
            return rows.get(groupPosition).checked;
        }

        public int getSelectedRow() {
            return selectedRow;
        }

        /**
         * Enforces a single checked row. Example: with row 2 checked, setRowChecked(5, true)
         * clears row 2 and sets selectedRow to 5; setRowChecked(5, false) then leaves selectedRow
         * at -1. Out-of-range indexes change nothing.
         */
        public void setRowChecked(int groupPosition, boolean checked) {
            if (groupPosition < 0 || groupPosition >= rows.size())
                return;

            if (selectedRow >= 0 ) {
                // one only........
                rows.get(selectedRow).checked = false;
            }

            rows.get(groupPosition).checked = checked;
            selectedRow = checked ? groupPosition : -1;
        }

        public void refresh() {
            notifyDataChanged();
        }

        @Override
        public int getRowHeight(int id) {
            int w = 45;
            if (id == -1)
                w = 35;
            return Math.round(w * density);
        }

        @Override
        public int getColumnWidth(int i) {
            return Math.round(columnWidths[i + 1] * density);
        }

        @Override
        public int getColumnCount() {
            return columnWidths.length - 1;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            if (childPosition == -1) {
                if (groupPosition == -1)
                    return 0;
                return -1;
            }
            if (groupPosition == -1)
                return 1;
            return 2;
        }

        /**
         * Holds one table row: the four display strings, the native handle that applySelection
         * returns, and the checked flag that setRowChecked maintains.
         */
        private class Row {
            private final String cells[];
            private long key;
            private boolean checked;

            private Row(String name, String x, String y, String z, long lEgn) {
                this.cells = new String[]{name, x, y, z};
                this.key = lEgn;
                this.checked = false;
            }
        }
    }
}
