/*
 * A dialog-style activity for picking point entities. A grouped list on one side shows four
 * sections, and choosing an entry fills a fixed-header table, through the inner TreeAdapter, with
 * each entity's name, two formatted coordinates and height. List taps arrive in
 * onSelectionChanged, which stores the chosen section and child, rebuilds the rows via
 * refreshTable and addPointRow, and redraws the table. The confirm button returns the checked
 * handles with RESULT_OK, as one long or as a list depending on the bSingleSelection extra; back
 * and home return RESULT_CANCELED. The selection and the checked row are kept across recreation in
 * the saved bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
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

public class JDlgSelPunTree extends ActionBarActivity implements SelectionListener {


    /**
     * Table model for TableFixHeaders. Row index -1 is the header row and column index -1 is the
     * check-box column, so data cells span rows 0..size-1 and columns 0..3. Rows are added only by
     * addRow and emptied by clearRows. Check state lives in each Row, and in single-selection mode
     * selectedRow also tracks it.
     */
    public class TreeAdapter extends BaseDataSource {
        /**
         * see {@link #getColumnWidth(int)}
         */
        private final int[] columnWidths = { 40, 120, 120, 120, 120};

        /**
         * Display density, read once in the constructor and used to turn the dp sizes of rows and
         * columns into pixels.
         */
        public final float density;

        private ArrayList<Row> rows;

        /**
         * Index of the last row given to setRowChecked in single-selection mode, or -1 when there
         * is none. clearRows resets it because the list it points into is emptied.
         */
        private int selectedRow = -1;

        private boolean singleSelection = true;

        /**
         * When true, columns 1 and 2 are shown swapped, both in the titles and in the cells.
         */
        private boolean eastNorthMode = false;

        /**
         * One table line. texts keeps the name and the three formatted values in the order given
         * to addRow, and egnId is the native handle returned on confirm.
         */
        private class Row {
            private final String[] texts;
            private boolean checked;
            private long egnId;

            private Row(final String sNomePunto, final String sUtmNord, final String sUtmEst, final String sQuota, final long lIdEgn) {
                texts = new String[] {sNomePunto, sUtmNord, sUtmEst, sQuota};
                egnId = lIdEgn;
                checked = false;
            }
        }

        public TreeAdapter(final Context context) {
            // cache density - used in getRowHeight and getColumnWidth
            final Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            density = metrics.density;
            rows = new ArrayList<Row>();

            singleSelection = true;

            // Reads the current coordinate display mode into a temporary native object that is
            // deleted right after, so eastNorthMode is fixed for the adapter's lifetime.
            long lMeaUnitSys = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(lMeaUnitSys);
            eastNorthMode = (NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(lMeaUnitSys) == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue);
            NativeLibGdk0lang.MeasUnitSystem_Delete(lMeaUnitSys);
        }

        /**
         * onCreate calls this before the rows are loaded and before any row is checked, so
         * selectedRow bookkeeping matches the mode from the start.
         */
        public void setSingleSelection(final boolean bSingleSelection) {
            singleSelection = bSingleSelection;
        }
        /**
         * Dispatches on getItemViewType. Each maker method creates a view only when convertView is
         * null and otherwise reuses and rebinds it.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, View convertView, final ViewGroup parentView) {
            final int id = getItemViewType(groupPosition, childPosition);
            switch (id) {
                case EMPTY_CELL_CHILD: convertView = makeEmptyCell(groupPosition, childPosition, convertView, parentView); break;
                case TITLE_CELL_CHILD: convertView = makeTitleCell(groupPosition, childPosition, convertView, parentView); break;
                case TEXT_CELL_CHILD: convertView = makeTextCell(groupPosition, childPosition, convertView, parentView); break;
                case CHECK_BOX_CHILD: convertView = makeCheckBox(groupPosition, childPosition, convertView, parentView); break;
                default: throw new RuntimeException("wtf?");
            }
            return convertView;
        }

        /**
         * The click listener is attached once, at creation, and finds its row through the view
         * tag. The tag is reset on every bind, so a recycled box acts on the row it now shows.
         * After changing the flag, all rows are refreshed so that in single-selection mode the
         * previously selected box is redrawn unchecked.
         */
        private View makeCheckBox(final int groupPosition, final int childPosition, View convertView, final ViewGroup parentView) {
            if (convertView == null) {
                convertView = new CheckBox(parentView.getContext());
                final CheckBox checkBox = (CheckBox) convertView;
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setBackgroundColor(Color.WHITE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int group = (Integer) v.getTag();
                        setRowChecked(group, ((CheckBox) v).isChecked());
                        refreshRows();
                    }
                });
            }
            convertView.setTag(groupPosition);
            ((CheckBox) convertView).setChecked(isRowChecked(groupPosition));

            return convertView;
        }

        /**
         * Styling is applied only when a new view is made. The text is set on every bind from
         * getCellText, which already applies the east/north swap.
         */
        private View makeTextCell(final int groupPosition, final int childPosition, View item, final ViewGroup parentView) {
            if (item == null) {
                item = new TextView(parentView.getContext());
                final TextView view = (TextView) item;
                view.setBackgroundColor(Color.WHITE);
                view.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
            }

            final TextView textView = (TextView) item;
            if (textView != null) {
                textView.setText(getCellText(groupPosition, childPosition));
            }
            return item;
        }

        /**
         * The corner cell always shows the same text, so it is set up fully at creation and
         * returned unchanged on reuse.
         */
        private View makeEmptyCell(final int groupPosition, final int childPosition, View item, final ViewGroup parentView) {
            if (item == null) {
                item = new TextView(parentView.getContext());
                item.setBackgroundColor(headerColor);
                final TextView textView = (TextView) item;
                textView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);
                textView.setText(getResources().getText(R.string.GenEmpty));
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }
            return item;
        }

        /**
         * Style is set once at creation, while the title text is set on every bind from treeLabels
         * indexed by column.
         */
        private View makeTitleCell(final int groupPosition, final int childPosition, View item, final ViewGroup parentView) {
            if (item == null) {
                item = new TextView(parentView.getContext());
                item.setBackgroundColor(headerColor);
                final TextView textView = (TextView) item;
                textView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }

            if (childPosition >= 0) {
                // In east/north mode column 1 shows treeLabels[2] and column 2 shows
                // treeLabels[1]. Columns 0 and 3 keep their own labels.
                if (childPosition == 1 && eastNorthMode)
                    ((TextView) item).setText(treeLabels[childPosition + 1]);
                else if (childPosition == 2 && eastNorthMode)
                    ((TextView) item).setText(treeLabels[childPosition - 1]);
                else
                    ((TextView) item).setText(treeLabels[childPosition]);
            }
            return item;
        }


        public void addRow(final String sNomePunto, final String sUtmNord, final String sUtmEst, final String sQuota, final long lIdEgn) {
            rows.add(new Row(sNomePunto, sUtmNord, sUtmEst, sQuota, lIdEgn));
        }

        public void clearRows() {
            rows.clear();
            selectedRow = -1;
        }

        /**
         * Returns an empty string for any position outside the rows or the four columns, including
         * the header row -1. In east/north mode column 1 reads texts[2] and column 2 reads
         * texts[1], matching the title swap.
         */
        public String getCellText(final int groupPosition, final int columnPosition) {
            if (groupPosition >= 0 && groupPosition < rows.size() && columnPosition >= 0 && columnPosition < getColumnCount()) {
                final Row row = rows.get(groupPosition);
                if (columnPosition == 1 && eastNorthMode)
                    return row.texts[columnPosition + 1];
                else if (columnPosition == 2 && eastNorthMode)
                    return row.texts[columnPosition - 1];
                else
                    return row.texts[columnPosition];
            }
            return "";
        }

        /**
         * Out-of-range indices, including -1, report unchecked. onSaveInstanceState relies on this
         * when no row is selected.
         */
        public boolean isRowChecked(final int row) {
            if (row >= 0 && row < rows.size())
                return rows.get(row).checked;
            return false;
        }

        /**
         * In single-selection mode this returns the row at selectedRow even if its flag was
         * cleared. Callers must check hasChecked() first, as storeCheckedIds does.
         */
        public ArrayList<Long> getCheckedIds() {
            final int msk = rows.size();
            final ArrayList<Long> aSelIds = new ArrayList<Long>();
            // Single-selection mode returns at most one id, taken from selectedRow.
            // Multi-selection mode, where selectedRow stays -1, collects every checked row in row
            // order.
            if (singleSelection && selectedRow >= 0 && selectedRow < msk)
                aSelIds.add(rows.get(selectedRow).egnId);
            else {
                for (int i = 0; i < msk; i++) {
                    if (isRowChecked(i))
                        aSelIds.add(rows.get(i).egnId);
                }
            }
            return aSelIds;
        }

        /**
         * Linear scan that stops at the first set flag. With no rows it returns false.
         */
        public boolean hasChecked() {
            final int msk = rows.size();
            for (int i = 0; i < msk; i++) {
                if (isRowChecked(i))
                    return true;
            }
            return false;
        }

        /**
         * Out-of-range groups are ignored. In single-selection mode the previous row's flag is
         * cleared first, and selectedRow then moves to group even when check is false. Example:
         * with row 1 selected, tapping row 3 sets row 1 false, sets row 3 true and moves
         * selectedRow to 3. Unchecking row 3 afterwards leaves selectedRow at 3 with its flag
         * false.
         */
        public void setRowChecked(final int group, final boolean check) {
            if (group >= 0 && group < rows.size()) {
                if (singleSelection && selectedRow >= 0)
                    rows.get(selectedRow).checked = false;
                rows.get(group).checked = check;
                if (singleSelection)
                    selectedRow = group;
            }
        }

        /**
         * Makes the table redraw. It is needed after check changes and after rows are reloaded,
         * since neither does it itself.
         */
        public void refreshRows() {
            notifyDataChanged();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Worked example: at density 1.5 the 35 dp header becomes 53 px and a 45 dp row becomes 68
         * px after rounding.
         */
        @Override
        public int getRowHeight(final int groupPosition) {
            final int height = groupPosition == -1 ? 35 : 45; // smaller for the header
            return Math.round(height * density); // NOTE: measures are in DP
        }

        /**
         * The argument is a column index despite its name. columnWidths is indexed by column + 1,
         * so the check-box column (-1) gets 40 dp and each text column 120 dp; at density 2.0 that
         * is 80 px and 240 px.
         */
        @Override
        public int getColumnWidth(final int groupPosition) {
            return Math.round(columnWidths[groupPosition + 1] * density);
        }

        /**
         * View type ids returned by getItemViewType. getViewTypeCount reports four, one for each
         * constant.
         */
        public static final int EMPTY_CELL_CHILD = 0;
        public static final int TITLE_CELL_CHILD = 1;
        public static final int TEXT_CELL_CHILD = 2;
        public static final int CHECK_BOX_CHILD = -1;

        /**
         * Row -1 with column -1 is the corner cell. Column -1 elsewhere is a check box, row -1
         * elsewhere is a column title, and every other position is a text cell.
         */
        @Override
        public int getItemViewType(final int groupPosition, final int childPosition) {
            if (childPosition == -1) { // first column: empty corner cell or the row check box
                if (groupPosition == -1)
                    return EMPTY_CELL_CHILD;
                return CHECK_BOX_CHILD;
            }
            if (groupPosition == -1) // first position for a column is the title
                return TITLE_CELL_CHILD;
            return TEXT_CELL_CHILD;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    //-----------------------------------------------------------
    private enum ListMode {
        /**
         * Ids of the four list sections. value is the group id buildTree registers for each
         * section and the id refreshTable decodes from selItemData.
         */
        eListTopMode(0), eListGpsMode(1), eListPntMode(2), eListOriMode(3);

        final int value;
        ListMode(int iVal) {
            value = iVal;
        }

        /**
         * Linear search over the constants. It returns null when no constant has the given value.
         */
        public static ListMode fromValue(final int iVal) {
            for (ListMode l : ListMode.class.getEnumConstants())
                if (l.value == iVal)
                    return l;
            return null;
        }
    }

    //-----------------------------------------------------------


    protected TableFixHeaders table;
    /**
     * headerColor and treeLabels are read in onCreate before the table draws any header cell.
     */
    protected int headerColor;
    protected String[] treeLabels;

    GroupedListController treeController;

    Button nextButton;

    // Support for data selection
    long   selItemData = -1, selSubItemData = -1, meridianData = 0;
    /**
     * Filled only by storeCheckedIds(). It is read in the confirm handler right after that call.
     */
    ArrayList<Long> selectedIds;
    /**
     * Mirrors the bSingleSelection extra. It is copied into the adapter and decides whether
     * confirm returns one handle or a list.
     */
    boolean singleSelection = true;

    // -------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the table adapter and list controller must exist before the intent
        // or saved state is read. buildTree then needs meridianData, and the restore calls need
        // the rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_fragment_mercurio_selpunori_pagesel);

        // Row to re-check after recreation. It stays -1 on a fresh start.
        int iPntSel = -1;

        // Table
        table = (TableFixHeaders) findViewById(R.id.selpunori_pagesel_tablePnt);
        headerColor = getResources().getColor(R.color.custbtn_blue25);
        treeLabels = getResources().getStringArray(R.array.selpunori_pagesel_tablePnt);
        // The adapter must be on the table before onSelectionChanged, because refreshTable reads
        // it back through table.getAdapter().
        TreeAdapter pntTreeAdapter = new TreeAdapter(this);
        table.setAdapter(pntTreeAdapter);

        // List
        MercurioExpandableListView listView = (MercurioExpandableListView) findViewById(R.id.selpunori_pagesel_list);
        treeController = new GroupedListController();

        // attach the list, with this activity as selection listener
        treeController.attach(this, listView, this, savedInstanceState);

        nextButton = (Button) findViewById(R.id.selpunori_pagesel_btnNext);
        nextButton.setOnClickListener(confirmListener);
        nextButton.setText(R.string.SelPunTree_BtnConf);

        // On a fresh start selItemData and selSubItemData keep -1. The later onSelectionChanged
        // therefore passes bClear true, and refreshTable returns with an empty table.
        if (savedInstanceState == null) { // Create new
            Intent intent = getIntent();

            // Setup mode
            meridianData = intent.getLongExtra("pMeridDati", 0);

            // Single selection
            singleSelection = intent.getBooleanExtra("bSingleSelection", true);
        }
        else {
            // Recreate from saved
            selItemData = savedInstanceState.getLong("iItemData");
            selSubItemData = savedInstanceState.getLong("iSubItemData");
            iPntSel = savedInstanceState.getInt("iPntSel", -1);
            // The intent extras are read again on recreation because only the selection is saved
            // in the bundle.
            meridianData = getIntent().getLongExtra("pMeridDati", 0);
            singleSelection = getIntent().getBooleanExtra("bSingleSelection", true);
        }
        // Setup adapters
        pntTreeAdapter.setSingleSelection(singleSelection);

        // Populate the tree
        buildTree();

        // Restore initial selection
        onSelectionChanged(selSubItemData == -1, selItemData, selSubItemData);
        // Must come after onSelectionChanged has loaded the rows, since setRowChecked ignores
        // indices outside the row list. On a fresh start iPntSel is -1 and nothing is checked.
        pntTreeAdapter.setRowChecked(iPntSel, true);
    }

    /**
     * Fills the list with four sections in ListMode order. Each section is a header entry with
     * handle 0, followed by one child per native item carrying that item's handle. The method then
     * expands everything and highlights the entry matching selItemData and selSubItemData. A
     * header matches when selSubItemData is 0, and a child matches when selSubItemData equals its
     * handle. iChildSel keeps the loop index of the match; for stations that is the index within
     * its own job. With no match, both indices stay -1.
     */
    private void buildTree() {
        final String[] labels = getResources().getStringArray(R.array.selpunori_pagesel_treeItem);
        treeController.addGroupEntry(labels[0], ListMode.eListTopMode.value, "", 0, false);
        int iSel = -1, iChildSel = -1;
        if (selItemData == ListMode.eListTopMode.value && selSubItemData == 0) {
            iSel = ListMode.eListTopMode.value;
        }
        // meridianData is the root handle, and each section's library is fetched from it.
        long hLibCmp = NativeLibGmw8flce.GetLibCmp_FromLib(meridianData);
        int nNoJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
        for (int np = 0; np < nNoJobs; np++) {
            long hJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, np);
            // Only stations of jobs whose processing is valid are listed. refreshTable applies
            // the same filter, so the two stay consistent.
            if (NativeLibGmw3dtlc.Job_IsCdElabValid(hJob)) {
                int nNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp, hJob);
                for (int ns = 0; ns < nNoSta; ns++) {
                    long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(hLibCmp, hJob, ns);
                    String sLabel = NativeLibGmw2dtgn.Egn_GetNome(hSta);
                    treeController.addGroupEntry(labels[0], ListMode.eListTopMode.value, sLabel, hSta, true);

                    if (selItemData == ListMode.eListTopMode.value && selSubItemData == hSta) {
                        iSel = ListMode.eListTopMode.value;
                        iChildSel = ns;
                    }
                }
            }
        }

        treeController.addGroupEntry(labels[1], ListMode.eListGpsMode.value, "", 0, false);
        if (selItemData == ListMode.eListGpsMode.value && selSubItemData == 0) {
            iSel = ListMode.eListGpsMode.value;
        }
        long hLibGps = NativeLibGmw8flce.GetLibGps_FromLib(meridianData);
        int nNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGps);
        for (int nG = 0; nG < nNoGrp; nG++) {
            long hGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(hLibGps, nG);
            String sLabel = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(hGrpGps);
            treeController.addGroupEntry(labels[1], ListMode.eListGpsMode.value, sLabel, hGrpGps, true);

            if (selItemData == ListMode.eListGpsMode.value && selSubItemData == hGrpGps) {
                iSel = ListMode.eListGpsMode.value;
                iChildSel = nG;
            }
        }

        treeController.addGroupEntry(labels[2], ListMode.eListPntMode.value, "", 0, false);
        if (selItemData == ListMode.eListPntMode.value && selSubItemData == 0)
            iSel = ListMode.eListPntMode.value;
        long hLibPnt = NativeLibGmw8flce.GetLibPnt_FromLib(meridianData);
        int nNoGrpPnt = NativeLibGmw3dtpn.LibPnt_GetNoGrps(hLibPnt);
        for (int nG = 0; nG < nNoGrpPnt; nG++) {
            long hGrpPnt = NativeLibGmw3dtpn.LibPnt_GetGrpAt(hLibPnt, nG);
            String sLabel = NativeLibGmw3dtpn.GrpPnt_GetNome(hGrpPnt);
            treeController.addGroupEntry(labels[2], ListMode.eListPntMode.value, sLabel, hGrpPnt, true);
            if (selItemData == ListMode.eListPntMode.value && selSubItemData == hGrpPnt) {
                iSel = ListMode.eListPntMode.value;
                iChildSel = nG;
            }
        }

        // The last section gets only its header entry. Its rows come from refreshTable.
        treeController.addGroupEntry(labels[3], ListMode.eListOriMode.value, "", 0, false);
        if (selItemData == ListMode.eListOriMode.value && selSubItemData == 0)
            iSel = ListMode.eListOriMode.value;

        // Expand all the tree
        treeController.expandAll();
        // Check current selection
        treeController.selectChild(iSel, iChildSel);
    }

    /**
     * Rebuilds the table rows from selItemData and selSubItemData but does not redraw; callers
     * follow it with refreshRows. clearRows also drops every checked flag and selectedRow, so any
     * change of list selection resets the table's check state.
     */
    public void refreshTable() {
        TreeAdapter pntTreeAdapt = (TreeAdapter)table.getAdapter();
        pntTreeAdapt.clearRows();
        if (selItemData == -1L)
            return;

        // selItemData holds one of the ListMode values registered by buildTree, cast to int for
        // the lookup.
        switch (ListMode.fromValue((int) selItemData)) {
            case eListTopMode: {
                long hLibCmp = NativeLibGmw8flce.GetLibCmp_FromLib(meridianData);
                int nNoJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
                for (int nj = 0; nj < nNoJobs; nj++) {
                    long hJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, nj);
                    if (NativeLibGmw3dtlc.Job_IsCdElabValid(hJob)) {
                        int nNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp, hJob);
                        for (int ns = 0; ns < nNoSta; ns++) {
                            long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(hLibCmp, hJob, ns);
                            // With no child selected this section lists the stations themselves.
                            // With a station handle it lists that station's points that have valid
                            // XY.
                            if (selSubItemData == -1)
                                addPointRow(pntTreeAdapt, hSta);
                            else if (selSubItemData == hSta) {
                                int nNoPnt = NativeLibGmw3dtlc.LibCmp_GetPunArSize(hLibCmp, hSta);
                                for (int np = 0; np < nNoPnt; np++) {
                                    long hPunt = NativeLibGmw3dtlc.LibCmp_GetPunAt(hLibCmp, hSta, np);
                                    if (NativeLibGmw2dtgn.Egn_EstValidoXY(hPunt))
                                        addPointRow(pntTreeAdapt, hPunt);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case eListGpsMode: {
                if (selSubItemData == -1)
                    return;
                long hLibGps = NativeLibGmw8flce.GetLibGps_FromLib(meridianData);
                // The native call looks up the group from its handle and returns the group index
                // through this one-element array.
                int nGrp[] = new int[1];
                NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(hLibGps, selSubItemData, nGrp);
                int nNoPnt = NativeLibGmw3dtgp.LibGps_GetPunArSize(hLibGps, nGrp[0]);
                for (int np = 0; np < nNoPnt; np++) {
                    long hPunt = NativeLibGmw3dtgp.LibGps_GetPunAt(hLibGps, nGrp[0], np);
                    if (NativeLibGmw2dtgn.Egn_EstValidoXY(hPunt))
                        addPointRow(pntTreeAdapt, hPunt);
                }
                break;
            }
            case eListPntMode: {
                if (selSubItemData == -1)
                    return;
                long hLibPnt = NativeLibGmw8flce.GetLibPnt_FromLib(meridianData);
                int hGrpPunt[] = new int[1];
                NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(hLibPnt, selSubItemData, hGrpPunt);
                int nNoPtn = NativeLibGmw3dtpn.LibPnt_GetNoPtns(hLibPnt, hGrpPunt[0]);
                for (int np = 0; np < nNoPtn; np++) {
                    long hPuntINdip = NativeLibGmw3dtpn.LibPnt_GetPtnAt(hLibPnt, hGrpPunt[0], np);
                    if (NativeLibGmw2dtgn.Egn_EstValidoXY(hPuntINdip))
                        addPointRow(pntTreeAdapt, hPuntINdip);
                }
                break;
            }
            // This section lists its points only when no child is selected, skipping null handles.
            case eListOriMode: {
                if (selSubItemData != -1)
                    return;
                long hLibCmp = NativeLibGmw8flce.GetLibCmp_FromLib(meridianData);
                int nNoPuntiOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(hLibCmp);
                for (int no = 0; no < nNoPuntiOri; no++) {
                    long hPuntOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(hLibCmp, no);
                    if (hPuntOri != 0)
                        addPointRow(pntTreeAdapt, hPuntOri);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads an entity's name and coordinates and adds one table row; handle 0 is skipped. The Y
     * coordinate goes into the second text slot and X into the third, both formatted as
     * eMuvCoord1, while Z is formatted as eMuvQuote. The adapter may then swap the two coordinate
     * columns for display.
     */
    public void addPointRow(final TreeAdapter pntTreeAdapt, final long hPntEgn) {
        if (hPntEgn == 0)
            return;
        String sPntNome = NativeLibGmw2dtgn.Egn_GetNome(hPntEgn);
        double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(hPntEgn);
        double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(hPntEgn);
        double dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(hPntEgn);
        // Formattazione coordinate
        String sFmXCoord = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoordY,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
        String sFmYCoord = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoordX,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
        String sFmZCoord = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoordZ,
                NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
        pntTreeAdapt.addRow(sPntNome, sFmXCoord, sFmYCoord, sFmZCoord, hPntEgn);
    }

    // -------------------------------------------------------------------------------
    @Override
    public void onSelectionChanged(final boolean bClear, final long lParentIdx, final long lChildIdx) {
        // Called for list taps and once by onCreate to restore the selection. It stores the
        // section and child, highlights them in the list (child -1 when bClear), rebuilds the rows
        // and notifies the table. Checked rows are lost here because refreshTable clears them.
        selItemData = lParentIdx;
        selSubItemData = lChildIdx;

        treeController.selectChild((int) lParentIdx, bClear ? -1 : (int) lChildIdx);
        refreshTable();

        TreeAdapter pntTreeAdapt = (TreeAdapter) table.getAdapter();
        pntTreeAdapt.refreshRows();
    }

    /**
     * Shows an error toast when no row is checked. The confirm handler calls it before collecting
     * ids.
     */
    public boolean checkAnyChecked() {
        TreeAdapter pntTreeAdapt = (TreeAdapter) table.getAdapter();
        if (pntTreeAdapt.hasChecked() == false) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Same test as checkAnyChecked but without the toast. On success it copies the adapter's
     * checked handles into selectedIds.
     */
    public boolean storeCheckedIds() {
        TreeAdapter pntTreeAdapt = (TreeAdapter) table.getAdapter();
        if (pntTreeAdapt.hasChecked() == false) {
            return false;
        }
        selectedIds = pntTreeAdapt.getCheckedIds();
        return true;
    }

    // -------------------------------------------------------------------------------
    ThrottledClickListener confirmListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            // This check runs first so the user sees the toast. storeCheckedIds then fills
            // selectedIds, which is non-empty once hasChecked passed.
            if (checkAnyChecked() == false) {
                return;
            }

            // Controllo se può uscire
            if (!storeCheckedIds()) {
                return;
            }

            Intent resData = new Intent();

            // Single-selection mode returns pEgnSel as one long. Otherwise vEgnSel carries the
            // whole ArrayList<Long>, stored through the Serializable overload of putExtra.
            if (singleSelection) {
                resData.putExtra("pEgnSel", selectedIds.get(0));
            }
            else {
                resData.putExtra("vEgnSel", selectedIds);
            }
            setResult(RESULT_OK, resData);
            finish();
        }
    };

    /**
     * Back cancels with no result data and consumes the key; other keys go to the base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar home button behaves like back.
            case android.R.id.home:
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Rileva selezione corrente
        savedInstanceState.putLong("iItemData", selItemData);
        savedInstanceState.putLong("iSubItemData", selSubItemData);
        TreeAdapter pntTreeAdapt = (TreeAdapter) table.getAdapter();
        // The row index is saved only if selectedRow is still checked. In multi-selection mode
        // selectedRow stays -1, so -1 is saved and no row is re-checked on restore.
        savedInstanceState.putInt("iPntSel", pntTreeAdapt.isRowChecked(pntTreeAdapt.selectedRow) ? pntTreeAdapt.selectedRow : -1);

        super.onSaveInstanceState(savedInstanceState);
    }
}
