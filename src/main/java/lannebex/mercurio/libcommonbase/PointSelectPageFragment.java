/*
 * Lets the user pick one point for the owning JDlgSelPunOriGeoMain activity. A grouped selection
 * tree chooses a source, and a table with fixed headers lists that source's points with a check
 * box on each row. Tree selections arrive through onSelectionChanged, which stores the choice in
 * itemData and subItemData. updateTableData then rebuilds the rows from the native GPS or OriGeo
 * libraries. PointListAdapter holds each row's texts and native handle and keeps at most one row
 * checked. canGoBack and storeSelectedPoint read that row, storeSelectedPoint writing its handle
 * into the activity's oriGeoSel, and onSaveInstanceState carries the state across recreation.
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
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordDisplayMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class PointSelectPageFragment extends BaseFragment implements SelectionListener {

    /**
     * Which source the table lists: value is the number kept in itemData, so 0 lists the points of
     * a GPS group and 1 lists OriGeo entries.
     */
    private enum ListMode {
        eListGpsMode(0),
        eListOriGeoMode(1);

        final int value;

        ListMode(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants; any value without a match, including the -1 used for no
         * selection, gives null.
         */
        public static ListMode fromValue(int iValue) {
            for(ListMode mode : ListMode.values())
                if(mode.value == iValue)
                    return mode;
            return null;
        }
    }

    /**
     * Titles for the four data columns; updateTableData replaces them on each mode change, and
     * createItemView reads them.
     */
    protected String[] columnTexts;
    /**
     * Background colour shared by the corner cell and the column title cells.
     */
    protected int headerColor;
    protected TableFixHeaders table;

    GroupedListController selectionTree;
    Button nextButton;

    /**
     * Same object as getActivity(), cached so fillTree can read the group to leave out, grpSel.
     */
    JDlgSelPunOriGeoMain dialog;

    /**
     * The Next button hands confirmation to the activity; no check of the checked row happens
     * here.
     */
    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ((JDlgSelPunOriGeoMain)getActivity()).confirmPoint();
        }
    };

    /**
     * Current tree selection: itemData is a ListMode value and subItemData its extra data (a GPS
     * group handle in GPS mode), with -1 meaning nothing chosen; both are saved and restored
     * across recreation.
     */
    long itemData = -1, subItemData = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pagesel, container, false);

        table = (TableFixHeaders)v.findViewById(R.id.selpunori_pagesel_tablePnt);
        headerColor = this.getResources().getColor(R.color.custbtn_blue25);
        columnTexts = this.getResources().getStringArray(R.array.selpunorigeo_pagesel_tablePnt);

        MercurioExpandableListView selectionList = (MercurioExpandableListView)v.findViewById(R.id.selpunori_pagesel_list);
        selectionTree = new GroupedListController();
        selectionTree.attach(getActivity().getBaseContext(), selectionList, this, savedInstanceState);

        nextButton = (Button)v.findViewById(R.id.selpunori_pagesel_btnNext);
        nextButton.setOnClickListener(nextClickListener);

        // Must be set before fillTree, which reads dialog.grpSel.
        dialog = ((JDlgSelPunOriGeoMain)getActivity());

        // -1 means no checked row; setSelected ignores it, so restoring it changes nothing.
        int iPntSel = -1;
        if(savedInstanceState != null) {
            itemData = savedInstanceState.getLong("iItemData");
            subItemData = savedInstanceState.getLong("iSubItemData");
            iPntSel = savedInstanceState.getInt("iPntSel");
        }

        // Without saved state itemData is -1, so the adapter gets a null mode and no GPS column
        // swap applies; the mode is set only here, not on later tree selections.
        PointListAdapter adapterPnt = new PointListAdapter(this.getActivity().getBaseContext(), ListMode.fromValue((int)itemData));
        // Installed before onSelectionChanged, which reads the adapter back through
        // table.getAdapter().
        table.setAdapter(adapterPnt);

        fillTree();
        // Rebuilds the rows for the restored selection; a subItemData of -1 is passed as a pressed
        // item.
        onSelectionChanged(subItemData == -1, itemData, subItemData);
        // Restoring the checked row must come last, because updateTableData clears the rows and
        // resets selectedIndex.
        adapterPnt.setSelected(iPntSel, true);

        return v;
    }

    /**
     * Builds the tree: a first entry with parameter 0, one entry for each GPS group for which
     * GrpGps_IsCdElabValid holds, carrying its group handle, and a closing entry with parameter 1;
     * it then expands everything and selects the entry matching the restored itemData and
     * subItemData.
     */
    private void fillTree() {
        String[] strTreeLabels = this.getResources().getStringArray(R.array.selpunori_pagesel_treeItem);
        selectionTree.addGroupEntry(strTreeLabels[1], 0, "", 0, false);
        // Both selection arguments start at -1 unless a restored selection matches; item 0 with
        // data 0 selects the first entry.
        int iChildSel0 = ((itemData == 0) && (subItemData == 0)) ? 0 : -1, iGroupSel0 = -1;
        // GPS
        long hLibGPS = NativeLibGmw8flce.GetLibGps();
        int iNumGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGPS);
        for(int i = 0; i < iNumGrp; i++) {
            long hGpsAt = NativeLibGmw3dtgp.LibGps_GetGrpAt(hLibGPS, i);
            if(hGpsAt == dialog.grpSel) continue;	// Skip "this" Gps
            if(NativeLibGmw3dtgp.GrpGps_IsCdElabValid(hGpsAt)) {
                String strNameAt = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(hGpsAt);
                selectionTree.addGroupEntry(strTreeLabels[1], 1, strNameAt, hGpsAt, true);
                if((itemData == 1) && (subItemData == hGpsAt)) {
                    // iGroupSel0 is the library index i, so it also counts the groups skipped
                    // above.
                    iGroupSel0 = i;
                    iChildSel0 = 0;
                }
            }
        }
        selectionTree.addGroupEntry(strTreeLabels[5], 1, "", 0, false);
        // A restored selection of item 1 with data 0 points at the closing entry.
        if((itemData == 1) && (subItemData == 0))
            iChildSel0 = 1;

        selectionTree.expandAll();

        selectionTree.selectChild(iChildSel0, iGroupSel0);
    }

    /**
     * Refills the table for the current itemData: rows are cleared first, then GPS mode lists the
     * valid points of group subItemData and OriGeo mode lists every non-null OriGeo handle;
     * callers redraw afterwards with refresh.
     */
    public void updateTableData() {
        PointListAdapter adapterPnt = (PointListAdapter)table.getAdapter();
        adapterPnt.clearItems();

        // No selection leaves the table empty; any other value outside 0 and 1 makes fromValue
        // return null, and switching on null throws NullPointerException.
        if(itemData == -1) return;

        switch(ListMode.fromValue((int)itemData)) {
            case eListGpsMode: {
                // Titles are switched before the selection check, so they change even when no rows
                // follow.
                this.columnTexts = this.getResources().getStringArray(R.array.selpunori_pagesel_tablePnt);

                if(subItemData == -1) return;	// Invalid selection

                long hLibGPS = NativeLibGmw8flce.GetLibGps();
                int[] iaArray = new int[1];
                // Resolves the group handle into a group index, returned through the one-element
                // array and used for the point lookups below.
                NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(hLibGPS, subItemData, iaArray);
                int iNumPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(hLibGPS, iaArray[0]);
                for(int j = 0; j < iNumPun; j++) {
                    long hPunAt = NativeLibGmw3dtgp.LibGps_GetPunAt(hLibGPS, iaArray[0], j);

                    // Process only valid points!
                    if(!NativeLibGmw2dtgn.Egn_EstValidoXY(hPunAt)) continue;

                    String strName = NativeLibGmw2dtgn.Egn_GetNome(hPunAt);
                    double dX = NativeLibGmw2dtgn.Egn_GetCoordX(hPunAt);
                    double dY = NativeLibGmw2dtgn.Egn_GetCoordY(hPunAt);
                    double dZ = NativeLibGmw2dtgn.Egn_GetCoordZ(hPunAt);
                    // Rows are stored as name, Y, X, Z; in east-north display mode getItemText
                    // swaps the two plane columns.
                    String strY = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dY, enumMeasUnitValue.eMuvCoord1.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    String strX = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dX, enumMeasUnitValue.eMuvCoord1.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    String strZ = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dZ, enumMeasUnitValue.eMuvQuote.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);

                    adapterPnt.addItem(strName, strY, strX, strZ, hPunAt);
                }
                break;
            }

            case eListOriGeoMode: {
                this.columnTexts = this.getResources().getStringArray(R.array.selpunorigeo_pagesel_tablePnt);

                if(subItemData != -1) return;	// Invalid selection

                long hLibCmp = NativeLibGmw8flce.GetLibCmp();
                int iNumOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(hLibCmp);
                for(int j = 0; j < iNumOriGeo; j++) {
                    long hOriGeoAt = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(hLibCmp, j);

                    // A null handle leaves no row.
                    if(hOriGeoAt == 0) continue;

                    String strName = NativeLibGmw2dtgn.Egn_GetNome(hOriGeoAt);
                    double[] daCoordGeo = new double[3];
                    // Fills three values in order; the first two are formatted as latitude and
                    // longitude, the third with the eMuvQuote unit like Z in GPS mode.
                    NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(hOriGeoAt, daCoordGeo);
                    String strLat = NativeLibGdk0lang.MeasUnitUtils_ValueToString(daCoordGeo[0], enumMeasUnitValue.eMuvLat.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    String strLon = NativeLibGdk0lang.MeasUnitUtils_ValueToString(daCoordGeo[1], enumMeasUnitValue.eMuvLon.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    String strLMer = NativeLibGdk0lang.MeasUnitUtils_ValueToString(daCoordGeo[2], enumMeasUnitValue.eMuvQuote.m_iValue,
                            -1, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);

                    adapterPnt.addItem(strName, strLat, strLon, strLMer, hOriGeoAt);
                }
                break;
            }
        }
    };

    /**
     * Listener callback, also invoked from onCreateView: stores the new selection and mirrors it
     * into the tree, passing -1 instead of the extra data when an item was pressed, then rebuilds
     * and redraws the table.
     */
    @Override
    public void onSelectionChanged(boolean eItemPressed, long iParam, long iExtraData) {
        itemData = iParam;
        subItemData = iExtraData;

        selectionTree.selectChild((int)iParam, eItemPressed?-1:(int)iExtraData);
        this.updateTableData();

        PointListAdapter adapterPnt = (PointListAdapter)table.getAdapter();
        adapterPnt.refresh();
    }

    /**
     * Refuses the step with an error toast while no row is checked; otherwise lets it proceed.
     */
    @Override
    public boolean canGoBack() {
        PointListAdapter adapter = (PointListAdapter)table.getAdapter();
        if(adapter.getSelectedIndex() == -1) {
            CustomToast.makeErrorToast(getActivity().getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG)
                    .show();
            return false;
        } else
            return true;
    }

    /**
     * getItemData returns 0 for an out-of-range index, so with no checked row (-1) nothing is
     * written and false comes back; otherwise the row's handle becomes the activity's oriGeoSel.
     */
    public boolean storeSelectedPoint() {
        PointListAdapter adapter = (PointListAdapter)table.getAdapter();
        long hSel = adapter.getItemData(adapter.getSelectedIndex());
        if(hSel != 0) {
            JDlgSelPunOriGeoMain owner = (JDlgSelPunOriGeoMain)getActivity();
            owner.oriGeoSel = hSel;
            return true;
        }

        return false;
    }


    /**
     * Saves the tree selection and the checked row under the keys onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("iItemData", itemData);
        outState.putLong("iSubItemData", subItemData);

        PointListAdapter adapter = (PointListAdapter)table.getAdapter();
        outState.putInt("iPntSel", adapter.getSelectedIndex());

        super.onSaveInstanceState(outState);
    }

    /**
     * Table data source: row -1 is the title row and column -1 the check-box column, while rows
     * from 0 are points and columns 0 to 3 their four texts.
     */
    public class PointListAdapter extends BaseDataSource {

        /**
         * One table row: four display texts, the native handle behind them, and the check state.
         */
        private class PointRow {
            private final String[] texts;
            private long data;
            private boolean checked;

            private PointRow(String a, String b, String c, String d, long hData) {
                texts = new String[] {a, b ,c ,d};
                this.data = hData;
                checked = false;
            }
        }

        private ListMode mode;
        private ArrayList<PointRow> items;
        public final float density;
        /**
         * Widths in dp, indexed by column + 1: 40 for the check-box column -1 and 120 for each of
         * columns 0 to 3.
         */
        private final int[] columnWidths = new int[] {40, 120, 120, 120, 120};
        private int selectedIndex = -1;
        /**
         * True when the current coordinate display mode is east-north; GPS rows then show the two
         * plane coordinates swapped.
         */
        private boolean eastNorthMode = false;

        public PointListAdapter(Context context, ListMode mode) {
            this.density = context.getResources().getDisplayMetrics().density;
            this.items = new ArrayList<PointRow>();

            this.mode = mode;
            // A temporary native unit-system object is loaded with the current settings, queried
            // once and deleted, so no handle outlives the constructor.
            long hLibUI = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(hLibUI);
            this.eastNorthMode = (NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(hLibUI) == enumCoordDisplayMode.eCdmEastNorth.m_iValue);
            NativeLibGdk0lang.MeasUnitSystem_Delete(hLibUI);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 View convertView, ViewGroup parent) {
            View view;
            int id = this.getItemViewType(groupPosition, childPosition);

            // Any id outside -1..2 means getItemViewType and this switch have gone out of step.
            switch (id) {
                case -1:
                    view = createCheckBoxView(groupPosition, childPosition, convertView, parent);
                    break;
                case 0:
                    view = createHeaderView(groupPosition, childPosition, convertView, parent);
                    break;
                case 1:
                    view = createItemView(groupPosition, childPosition, convertView, parent);
                    break;
                case 2:
                    view = createTextView(groupPosition, childPosition, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        /**
         * The click listener is attached only when the box is created; it finds its row through
         * the tag, which is rewritten on every bind so a recycled box acts on its current row.
         */
        private View createCheckBoxView(int groupPos, int childPos, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = new CheckBox(parent.getContext());
                final CheckBox box = (CheckBox)view;
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(Color.WHITE);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int iRow = ((Integer)view.getTag()).intValue();
                        setSelected(iRow, ((CheckBox)view).isChecked());
                        // Redraws so the previously checked box shows as unchecked.
                        refresh();
                    }
                });
            }
            view.setTag(Integer.valueOf(groupPos));
            ((CheckBox)view).setChecked(isItemChecked(groupPos));
            return view;
        }

        /**
         * Data cell: styling happens only on creation and the text on every bind, and out-of-range
         * positions show an empty string.
         */
        private View createTextView(int groupPos, int childPos, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = new TextView(parent.getContext());
                ((TextView)view).setBackgroundColor(Color.WHITE);
                ((TextView)view).setTextAppearance(getActivity().getBaseContext(), android.R.style.TextAppearance_Medium);
                ((TextView)view).setGravity(Gravity.CENTER);
                ((TextView)view).setTextColor(Color.BLACK);
            }

            if(view != null)
                ((TextView)view).setText(getItemText(groupPos, childPos));
                return view;
        }


        /**
         * Top-left corner cell; its text is set once and never rebound.
         */
        private View createHeaderView(int groupPos, int childPos, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = new TextView(parent.getContext());
                ((TextView)view).setBackgroundColor(headerColor);
                ((TextView)view).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView)view).setTypeface(null, Typeface.BOLD);
                ((TextView)view).setTextIsSelectable(false);
                ((TextView)view).setGravity(Gravity.CENTER);
                ((TextView)view).setText(getResources().getText(R.string.GenEmpty));
                ((TextView)view).setTextColor(getResources().getColor(android.R.color.white));
            }
            return view;
        }

        /**
         * Column title cell: shares the corner style, then takes its text from columnTexts, with
         * titles 1 and 2 swapped in GPS east-north mode to match getItemText.
         */
        private View createItemView(int groupPos, int childPos, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = new TextView(parent.getContext());
                ((TextView)view).setBackgroundColor(headerColor);
                ((TextView)view).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView)view).setTypeface(null, Typeface.BOLD);
                ((TextView)view).setTextIsSelectable(false);
                ((TextView)view).setGravity(Gravity.CENTER);
                ((TextView)view).setText(getResources().getText(R.string.GenEmpty));
                ((TextView)view).setTextColor(getResources().getColor(android.R.color.white));
            }

            if(childPos >= 0) {
                if(mode == ListMode.eListGpsMode) {
                    if((childPos == 1) && eastNorthMode)
                        ((TextView)view).setText(columnTexts[childPos+1]);
                    else if((childPos == 2) && eastNorthMode)
                        ((TextView)view).setText(columnTexts[childPos-1]);
                    else
                        ((TextView)view).setText(columnTexts[childPos]);
                } else
                    ((TextView) view).setText(columnTexts[childPos]);
            }

            return view;
        }

        public void addItem(String strName, String coord1, String coord2, String zCoord, long hData) {
            items.add(new PointRow(strName, coord1, coord2, zCoord, hData));
        }

        /**
         * Also drops the selection, since the old index would point into the new rows.
         */
        public void clearItems() {
            items.clear();
            selectedIndex = -1;
        }

        /**
         * Empty for any position outside the rows or the four columns, including the title row and
         * the check-box column. In GPS east-north mode, column 1 reads texts[2], the X text, and
         * column 2 reads texts[1], the Y text.
         */
        public String getItemText(int groupPosition, int childPosition) {
            if((groupPosition < 0) || (groupPosition >= items.size())) return "";
            if((childPosition < 0) || (childPosition >= getColumnCount())) return "";
            PointRow item = items.get(groupPosition);
            if(mode == ListMode.eListGpsMode) {
                if((childPosition == 1) && eastNorthMode)	// In this mode the two coordinate columns are swapped
                    return item.texts[childPosition+1];
                else if((childPosition == 2) && eastNorthMode)
                    return item.texts[childPosition-1];
                else
                    return item.texts[childPosition];
            } else
                return item.texts[childPosition];
        }

        /**
         * 0 stands for no row; storeSelectedPoint relies on it.
         */
        public long getItemData(int groupPos) {
            if((groupPos < 0) || (groupPos >= items.size())) return 0;
            PointRow item = items.get(groupPos);
            return item.data;
        }

        public boolean isItemChecked(int groupPos) {
            if((groupPos < 0) || (groupPos >= items.size())) return false;
            PointRow item = items.get(groupPos);
            return item.checked;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Only one row is checked at a time: the previously selected row is cleared before the new
         * one is set. selectedIndex follows the last row checked, and is -1 once it is unchecked.
         */
        public void setSelected(int groupPos, boolean checked) {
            // Out-of-range positions, such as the -1 restored when no row was checked, change
            // nothing.
            if((groupPos < 0) || (groupPos >= items.size())) return;
            if((selectedIndex >= 0) && (selectedIndex < items.size())) {
                PointRow item = items.get(selectedIndex);
                item.checked = false;
            }
            PointRow item = items.get(groupPos);
            item.checked = checked;
            selectedIndex = checked ? groupPos : -1;
        }

        public void refresh() {
            this.notifyDataChanged();
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getRowHeight(int groupPosition) {
            // The title row is 35 dp and point rows 45 dp, converted to pixels and rounded; at
            // density 1.5 that gives 53 and 68.
            return Math.round(((groupPosition == -1) ? 35 : 45) * density);
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            // The parameter is a column index here; at density 2, column -1 is 80 px and column 0
            // is 240 px.
            return Math.round(columnWidths[groupPosition+1] * density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            // Maps each position to the kind of view getChildView builds: corner 0, check box -1,
            // column title 1, data cell 2.
            if(childPosition == -1) {
                if (groupPosition == -1)
                    return 0;
                else
                    return -1;
            } else if(groupPosition == -1)
                return 1;
            else
                return 2;
        }

        /**
         * Four data columns, matching the texts in each PointRow; the check-box column -1 comes on
         * top of these.
         */
        @Override
        public int getColumnCount() {
            return 4;
        }

        /**
         * One for each value getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }
}
