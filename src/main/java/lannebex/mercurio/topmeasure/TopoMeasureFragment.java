/*
 * Shows the measured points of the current station in a scrollable table with a fixed header row
 * and a fixed checkbox column. Users can edit a point's name, secondary description and prism
 * height, open a point for modification, or delete the checked points. onCreateView reads every
 * point handle of the station from the native library into MeasureTableAdapter. The adapter
 * formats each cell on demand by querying the native library with the row's handle, so a
 * notifyDataChanged shows current native values. Cells keep the point handle or row index in their
 * tag, and the touch, click and check listeners read it back to write edits to the native point
 * and refresh the table. Deletion relies on the adapter's item list matching the table's row
 * order, and removes points from the native store and the list together.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDistType;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * isEditable reports false to the base fragment, yet single cells still open their own edit
 * dialogs through the touch listeners below.
 */
public class TopoMeasureFragment extends TopoAcquisBaseFragment {
    /**
     * The adapter is set in onCreateView; refreshNote and every listener cast it back to
     * MeasureTableAdapter, so onCreateView must have run before any of them.
     */
    protected TableFixHeaders measTable;
    protected Button deleteButton;
    /**
     * Header labels indexed by data column 0 to 9; createHeaderCell swaps the entries for columns
     * 7 and 8 in east-north mode.
     */
    protected String[] tableHeaders;
    /**
     * Resolved once in onCreateView and used as background for header cells and for every checkbox
     * cell.
     */
    protected int headerColor;
    /**
     * State of the select-all checkbox in the corner cell; only checkListener changes it, and
     * createCheckBoxCell reads it each time that cell is rebound.
     */
    protected boolean allChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view creation runs first, but only this fragment's own inflated layout is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagemeas, container, false);

        this.tableHeaders = this.getResources().getStringArray(R.array.acqtopomeas_tableHeaders);
        this.headerColor = getResources().getColor(R.color.custbtn_blue25);

        deleteButton = (Button) view.findViewById(R.id.acqtopomeas_btnDelete);
        // Deleting works on the rows whose checkbox is set; see deleteListener.
        deleteButton.setOnClickListener(deleteListener);

        // Table
        this.measTable = (TableFixHeaders) view.findViewById(R.id.acqtopomeas_tableMeas);
        // Uses the base fragment's activity as context, from which the adapter takes the screen
        // density.
        final MeasureTableAdapter tableAdapter = new MeasureTableAdapter(activity);
        // Gets the native computation handle, then its current station; both are passed to every
        // point lookup below.
        long lhCmp = NativeLibGmw8flce.GetLibCmp();
        long lhSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(lhCmp);
        // Last valid index; with no points the size is 0, count is -1 and the loop adds no rows.
        final int count = NativeLibGmw3dtlc.LibCmp_GetPunArSize(lhCmp, lhSta) - 1;
        // Walks from the highest index down, so table row 0 holds the last native point; e.g. with
        // 3 points the rows hold native indices 2, 1, 0.
        for (int l = count; l >= 0; l--) {
            final long lhPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(lhCmp, lhSta, l);
            tableAdapter.addItem(lhPun);
        }
        this.measTable.setAdapter(tableAdapter);

        return view;
    }

    @Override
    public void refreshNote() {
        // Only rebinds the existing rows: the item list is filled once in onCreateView, so the row
        // count does not change here.
        MeasureTableAdapter tableAdapter = (MeasureTableAdapter) this.measTable.getAdapter();
        tableAdapter.notifyDataChanged();

        super.refreshNote();
    }

    @Override
    public boolean isEditable() {
        // The table cells handle their own edits, independent of this flag.
        return false;
    }

    // desired column width in dp
    private static final int COLUMN_WIDTHS[] = {60, 60, 180, 180, 110, 150, 150, 130, 130, 130, 130};

    /**
     * Serves the table cells: row -1 is the header, column -1 the checkbox column, and both meet
     * at the select-all cell; rows 0 and up map one to one to items.
     */
    public class MeasureTableAdapter extends BaseDataSource {
        /**
         * Read once in the constructor; a later change of the unit system's display mode is not
         * picked up by this adapter.
         */
        private boolean eastNorthMode = false;
        /**
         * List order equals row order; row indices used as checkbox tags and in deleteListener
         * index straight into it.
         */
        private ArrayList<MeasureItem> items = new ArrayList<MeasureItem>();                           // our item list
        /**
         * Screen density factor that turns the dp sizes in getColumnWidth and getRowHeight into
         * pixels.
         */
        private final float density;

        public MeasureTableAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;

            // Creates a native unit-system object, fills it from the current unit system, reads
            // the coordinate display mode, then frees it with Delete so the native object does not
            // outlive the constructor.
            long lhUnit = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(lhUnit);
            this.eastNorthMode = (NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(lhUnit) == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue);
            NativeLibGdk0lang.MeasUnitSystem_Delete(lhUnit);
        }

        /**
         * Adds a point row to this table.
         */
        public void addItem(long lhPun) {
            // Every new row starts unchecked.
            MeasureItem item = new MeasureItem(false, lhPun);
            items.add(item);
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public View getChildView(int row, int column, View converTview, ViewGroup parent) {
            View view;

            // Dispatches on view type rather than on column, so the checkbox column and the header
            // row are caught before any data column; e.g. row 4, column 1 gives type 3, which is
            // typeFirstColumn + colName.
            switch (MeasureTableAdapter.this.getItemViewType(row, column)) {
                case typeCheck:
                    view = createCheckBoxCell(row, column, converTview, parent);
                    break;

                case typeHeader:
                    view = createHeaderCell(row, column, converTview, parent);
                    break;

                // Colums cases
                case typeFirstColumn + colEdit:
                    view = createEditButtonCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colName:
                    view = createNameCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colDesc:
                    view = createDescCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colAlt:
                    view = createAltCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colAngH:
                    view = createAngHCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colAngV:
                    view = createAngVCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colDist:
                    view = createDistIncCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colX:
                    view = createCoordXCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colY:
                    view = createCoordYCell(row, column, converTview, parent);
                    break;
                case typeFirstColumn + colZ:
                    view = createCoordZCell(row, column, converTview, parent);
                    break;

                default:
                    // getItemViewType only yields types 0 to 11, so any other value means the type
                    // mapping and this switch have gone out of step.
                    throw new RuntimeException("wtf?");
            }

            return view;
        }

        /**
         * Name, description and height cells pass their own column constant as field type, so
         * createCell makes them editable and attaches the matching listener.
         */
        private View createNameCell(final int row, final int column, View convertView,
                                    final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colName);
        }

        private View createDescCell(final int row, final int column, View convertView,
                                    final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colDesc);
        }

        private View createAltCell(final int row, final int column, View convertView,
                                   final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colAlt);
        }

        /**
         * The edit column is an image button rather than text, so it skips createCell; this is
         * also why colNull can share the value 0 with colEdit.
         */
        private View createEditButtonCell(final int row, final int column, View convertView,
                                          final ViewGroup parent) {
            return createEditButton(row, column, convertView, parent);
        }

        private View createDistIncCell(final int row, final int column, View convertView,
                                       final ViewGroup parent) {
            // Distance, coordinate and angle cells pass colNull, which gives a read-only cell with
            // no touch listener.
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createCoordXCell(final int row, final int column, View convertView,
                                      final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createCoordYCell(final int row, final int column, View convertView,
                                      final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createCoordZCell(final int row, final int column, View convertView,
                                      final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createAngHCell(final int row, final int column, View convertView,
                                    final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createAngVCell(final int row, final int column, View convertView,
                                    final ViewGroup parent) {
            return createCell(row, column, convertView, parent, colNull);
        }

        private View createHeaderCell(final int row, final int column, View convertView,
                                      final ViewGroup parent) {
            // Styling is applied only when a new TextView is made; a reused view keeps it, and
            // only its text is updated below.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(headerColor);
                TextView text = (TextView) convertView;
                text.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                text.setTypeface(null, Typeface.BOLD);
                text.setTextIsSelectable(false);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(0xFFFFFFFF);
            }

            // Columns 7 and 8 are X and Y; in east-north mode only their labels are swapped, e.g.
            // column 7 shows tableHeaders[8], while the data cell in column 7 still shows the
            // first string from CoordsToStrings.
            if ( (column == 7) && (eastNorthMode) ) {
                ((TextView) convertView).setText(tableHeaders[column + 1]);   // inverte N/E
            } else if ( (column == 8) && (eastNorthMode) ) {
                ((TextView) convertView).setText(tableHeaders[column - 1]);   // inverte N/E
            } else {
                ((TextView) convertView).setText(tableHeaders[column]);
            }

            return convertView;
        }

        /**
         * fieldType only sets the background and touch listener when the view is first made;
         * column decides which native value is read for the row on every bind.
         */
        private View createCell(final int row, final int column, View convertView,
                                final ViewGroup parent, int fieldType) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                TextView text = (TextView) convertView;
                text.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                text.setGravity(Gravity.CENTER);
                // Only colName, colDesc and colAlt get a touch listener; it is attached once at
                // creation, and the binding below never changes it.
                if (fieldType != colNull) {
                    convertView.setBackgroundResource(R.drawable.cell_editable);
                    switch (fieldType) {
                        case colName:
                            convertView.setOnTouchListener(nameEditListener);
                            break;
                        case colDesc:
                            convertView.setOnTouchListener(descEditListener);
                            break;
                        case colAlt:
                            convertView.setOnTouchListener(altEditListener);
                            break;
                    }
                } else {
                    convertView.setBackgroundResource(R.drawable.cell_readonly);
                }
            }

            // retrieve the item for the row
            if (row >= 0 && row < items.size()) {
                // A row outside 0 to size-1 leaves the view unbound and returns it as it was.
                MeasureItem item = items.get(row);
                TextView textView = (TextView) convertView;
                if (textView != null) {
                    // Stays empty for any column not handled below.
                    String text = "";
                    switch (column) {
                        case colName:
                            text = NativeLibGmw2dtgn.Egn_GetNome(item.getHandle());
                            break;
                        case colDesc:
                            text = NativeLibGmw2dtgn.Egn_GetSecScri(item.getHandle());
                            break;
                        case colAlt:
                            // Prism height is read from the point and formatted with the plain
                            // distance type, while Z below uses the elevation distance type.
                            text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw3dtlc.Pun_GetAltPrisma(item.getHandle()), enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
                            break;
                        case colAngH:
                            text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngOriz(item.getHandle()));
                            break;
                        case colAngV:
                            text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngVert(item.getHandle()));
                            break;
                        case colDist:
                            text = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc.Pun_GetDistInc(item.getHandle()));
                            break;
                        case colX:
                        case colY:
                            // One-element arrays serve as out-parameters that the native call
                            // fills; both the X and Y strings are produced on each call, and the
                            // column picks one.
                            String[] p_pszDx = new String[1], p_pszDy = new String[1];
                            boolean[] p_b3D = new boolean[1];
                            NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(
                                    NativeLibGmw2dtgn.Egn_GetCoordX(item.getHandle()),
                                    NativeLibGmw2dtgn.Egn_GetCoordY(item.getHandle()),
                                    p_pszDx,
                                    p_pszDy,
                                    p_b3D );
                            text = (column == colX) ? p_pszDx[0] : p_pszDy[0];
                            break;
                        case colZ:
                            text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw2dtgn.Egn_GetCoordZ(item.getHandle()), enumDistType.eDtQuote.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
                            break;
                    }

                    textView.setText(text);
                    // The handle is stored as a boxed Long; the name, description and height
                    // listeners cast the tag back to Long to write edits to this point.
                    textView.setTag(item.getHandle());
                }
            }

            return convertView;
        }

        private View createEditButton(final int row, final int column, View convertView,
                                      final ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ImageView text = (ImageView) convertView;
                convertView.setBackgroundResource(R.drawable.cell_editable);
                text.setScaleType(ImageView.ScaleType.CENTER);
                // This row tag is temporary: the binding below replaces it with the point's Long
                // handle, which cloudListener casts back.
                text.setTag(Integer.valueOf(row));
                text.setImageResource(R.drawable.mer_gridmodify_enable);
                text.setOnClickListener(cloudListener);
            }

            // retrieve the item for the row
            if (row >= 0 && row < items.size()) {
                // Every rebind overwrites the tag, so a reused button always carries the handle of
                // the row it now shows.
                MeasureItem item = items.get(row);
                ((ImageView) convertView).setTag(item.getHandle());
            }

            return convertView;
        }

        /**
         * Serves both the select-all corner cell (row -1) and the per-row checkboxes. The tag
         * tells checkListener which one fired: null for select-all, the row index as Integer
         * otherwise.
         */
        private View createCheckBoxCell(final int row, final int column, View convertView,
                                        final ViewGroup parent) {
            // generate a checkbox
            if (convertView == null) {
                convertView = new CheckBox(parent.getContext());
                convertView.setBackgroundColor(headerColor);
                CheckBox cb = (CheckBox) convertView;
                cb.setButtonDrawable(R.drawable.menu_checkbox_selector);
                cb.setGravity(Gravity.CENTER_VERTICAL);
                // Attached once at creation; the binding below only updates the tag and the
                // checked state.
                cb.setOnCheckedChangeListener(checkListener);
            }

            // retrieve the item for the row
            CheckBox cb = (CheckBox) convertView;
            if (row == -1) // select all checkbox
            {
                cb.setTag(null);
                // setChecked here also fires checkListener, but the listener ignores changes on a
                // view that is not pressed, so binding never writes back to the items.
                cb.setChecked(allChecked);
            } else {
                // No range check here, unlike createCell: row must be a valid item index.
                MeasureItem item = items.get(row);
                cb.setTag(Integer.valueOf(row));
                cb.setChecked(item.checked);
            }

            return convertView;
        }

        @Override
        public int getColumnWidth(int column) {
            // Column -1 (checkboxes) reads COLUMN_WIDTHS[0], so the array has one entry more than
            // colCount; e.g. column 1 (name) is 180 dp, which at density 2.0 is 360 px.
            return Math.round(COLUMN_WIDTHS[column + 1] * density);
        }

        @Override
        public int getRowHeight(int row) {
            // 35 dp for the header row and 45 dp for data rows, scaled by density and rounded to
            // whole pixels.
            return Math.round((row == -1 ? 35 : 45) * density);
        }


        @Override
        public int getItemViewType(int row, int column) {
            // Column -1 is tested first, so the corner cell at row -1, column -1 becomes the
            // select-all checkbox rather than a header.
            if (column == -1)
                return typeCheck;
            if (row == -1)
                return typeHeader;

            // Data columns 0 to 9 become types 2 to 11, i.e. typeFirstColumn plus the column
            // constant that getChildView switches on.
            return column + 2;
        }

        @Override
        public int getColumnCount() {
            return colCount;
        }

        @Override
        public int getViewTypeCount() {
            return typeCount;
        }

        /**
         * Pairs the native point handle with the row's check state; checkListener writes checked
         * directly and deleteListener reads it.
         */
        private class MeasureItem {
            /**
             * Represents a measured point row.
             *
             * @param checked if the row is checked
             * @param m_lhPun handle of the point
             */
            private MeasureItem(boolean checked, long m_lhPun) {
                this.checked = checked;
                this.m_lhPun = m_lhPun;
            }

            public long getHandle() {
                return m_lhPun;
            }

            private long m_lhPun;
            private boolean checked;
        }
    }

    // item types
    private static final int typeCheck = 0;
    private static final int typeHeader = 1;
    private static final int typeFirstColumn = 2;
    /**
     * Must equal typeFirstColumn + colCount (2 + 10 = 12); adding a column means raising colCount
     * and this together.
     */
    private static final int typeCount = 12;

    // columns
    private static final int colEdit = 0;
    /**
     * These values are both the column index the table passes in and the case labels in createCell
     * and getChildView.
     */
    private static final int colName = 1;
    private static final int colDesc = 2;
    private static final int colAlt = 3;
    private static final int colAngH = 4;
    private static final int colAngV = 5;
    private static final int colDist = 6;
    private static final int colX = 7;
    private static final int colY = 8;
    private static final int colZ = 9;
    /**
     * Number of data columns; tableHeaders needs at least this many entries, and COLUMN_WIDTHS
     * needs one more for the checkbox column.
     */
    private static final int colCount = 10;

    // field type of a read-only cell
    private static final int colNull = 0;

    /**
     * Renames the touched point. ACTION_DOWN is consumed so that the view keeps receiving the
     * gesture, and the dialog then opens on ACTION_UP.
     */
    OnTouchListener nameEditListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Current content, used as initial text of the popup editor
                String saveOldText = ((TextView) v).getText().toString();

                // The dialog needs an Activity, taken from the context of the cell.
                final Activity activity = (Activity) v.getContext();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.DlgEditTopoPntName);
                // The setView(layout) call below replaces this view before show, so only the
                // layout appears.
                builder.setView(v);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(lp);

                // Margins are given in pixels, not dp.
                lp.setMargins(30, 20, 30, 20);  // left, top, right, bottom
                final GEditText edit = new GEditText(activity);
                edit.setLayoutParams(lp);
                edit.setText( saveOldText );
                // Keeps the touched cell so the OK handler can set its text and read the point
                // handle from the cell's own tag.
                edit.setTag( v );
                edit.setSingleLine();
                edit.setSelection(edit.getText().length());

                layout.addView(edit);
                builder.setView(layout);

                builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String v = edit.getText().toString();
                        ((TextView) edit.getTag()).setText( v );
                        // Writes the name to the native point whose handle is the cell's Long tag;
                        // the cell text was already updated above.
                        NativeLibGmw2dtgn.Egn_SetNome( (Long) ((TextView)edit.getTag()).getTag(), v );
                    }
                });
                builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }

            // Returns false after ACTION_UP as well, and for any other action.
            return false;
        }
    };

    /**
     * Same flow as the name editor, but with a field that offers suggestions loaded from the
     * general description file.
     */
    OnTouchListener descEditListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Current content, used as initial text of the popup editor
                String saveOldText = ((TextView) v).getText().toString();

                final Activity activity = (Activity) v.getContext();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.DlgEditTopoPntDesc);
                builder.setView(v);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(lp);

                lp.setMargins(30, 20, 30, 20);  // left, top, right, bottom
                final JAutoFromFileDescrEditTextView edit = new JAutoFromFileDescrEditTextView(activity);
                edit.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
                edit.setLayoutParams(lp);
                // Loads the suggestions from the description file and puts the cell's current text
                // in the field as its starting value.
                edit.setSuggestionsAndText(TopoMeasureFragment.this.activity, saveOldText, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
                edit.setTag( v );
                edit.setSingleLine();
                edit.setThreshold(1);
                edit.setSelection( edit.getText().length() );

                layout.addView(edit);
                builder.setView(layout);

                builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String v = edit.getText().toString();
                        // Records the entered text as used and saves the suggestions back to the
                        // same file, before the cell and the point are updated.
                        edit.recordUse( v );
                        edit.saveSuggestions( NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc() );
                        ((TextView) edit.getTag()).setText( v );
                        // Stores the text as the point's secondary description, using the handle
                        // kept in the cell's tag.
                        NativeLibGmw2dtgn.Egn_SetSecScri( (Long) ((TextView)edit.getTag()).getTag(), v );
                    }
                });
                builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }

            return false;
        }
    };

    /**
     * Edits the prism height. Unlike the text editors, it reads the start value from the native
     * point through the cell's tag rather than from the formatted cell text.
     */
    OnTouchListener altEditListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                double saveOldValue = NativeLibGmw3dtlc.Pun_GetAltPrisma( (Long) v.getTag() );

                final Activity activity = (Activity) v.getContext();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.DlgEditTopoPntHPrism);
                builder.setView(v);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(lp);

                lp.setMargins(30, 20, 30, 20);  // left, top, right, bottom
                final GEditDist distEdit = new GEditDist(activity);
                distEdit.setLayoutParams(lp);
                // Signed decimal input, so negative heights can be entered.
                distEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                distEdit.setValue(saveOldValue);
                distEdit.setTag( v );
                distEdit.setSingleLine();
                distEdit.setSelection(distEdit.getText().length());

                layout.addView(distEdit);
                builder.setView(layout);

                builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        double value = distEdit.getValue();

                        // Same formatting as the colAlt case in createCell, so the cell looks the
                        // same after a later rebind.
                        String text = NativeLibGdk0lang.MeasUnitUtils_DistToString(value, enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
                        ((TextView) distEdit.getTag()).setText(text);

                        long lhPun = (Long) ((TextView)distEdit.getTag()).getTag();
                        NativeLibGmw3dtlc.Pun_SetAltPrisma( lhPun, value );

                        long lhCrd = NativeLibGmw8flce.GetLibCmp();
                        // The new height changes the point's absolute coordinates, so they are
                        // recomputed with the file's 3D flag; refreshing the whole table then
                        // updates the X, Y and Z cells too.
                        NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute( lhPun, NativeLibGmw3dtlc.LibCmp_IsFile3D(lhCrd), lhCrd );  // Ricalcolo le coordinate del punto
                        ((MeasureTableAdapter)(TopoMeasureFragment.this.measTable.getAdapter())).notifyDataChanged();
                    }
                });
                builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }

            return false;
        }
    };

    ThrottledClickListener cloudListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Long handle placed on the edit button by createEditButton; Pun_CloudItem gives a
            // second handle that is passed along with it to the modify screen.
            long lhPun = (Long) v.getTag();
            long lhCpt = NativeLibGmw3dtlc.Pun_CloudItem( lhPun );
            TopoMeasureFragment.this.activity.openModifyPoint( lhPun, lhCpt, false );
        }
    };

    OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes on a view that is not pressed come from setChecked during binding and are
            // ignored.
            if (!buttonView.isPressed())
                return;

            if (buttonView.getTag() == null) // if its the select all checkbox
            {
                // Select-all copies the new state to every item, then refreshes so every row
                // checkbox is rebound to it.
                allChecked = isChecked;
                MeasureTableAdapter tableAdapter = (MeasureTableAdapter) measTable.getAdapter();
                for (int l = 0; l < tableAdapter.getRowCount(); l++)
                    tableAdapter.items.get(l).checked = isChecked;
                tableAdapter.notifyDataChanged();
            } else {
                MeasureTableAdapter tableAdapter = (MeasureTableAdapter) measTable.getAdapter();
                // Row index stored as Integer by createCheckBoxCell.
                int idx = (Integer) buttonView.getTag();
                tableAdapter.items.get(idx).checked = isChecked;
            }
        }
    };

    /**
     * Deletes the checked points after a confirmation dialog, or shows an error toast when none is
     * checked.
     */
    ThrottledClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            final ArrayList<Integer> selected = new ArrayList<Integer>();
            MeasureTableAdapter tableAdapter = (MeasureTableAdapter) measTable.getAdapter();
            // Indices are collected in ascending order, which the removal loop below depends on.
            for (int l = 0; l < tableAdapter.items.size(); l++) {
                if (tableAdapter.items.get(l).checked)
                    selected.add(l);
            }

            if ( selected.size() > 0 ) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
                builderSingle.setTitle(R.string.TitDelMeasureWarning);
                builderSingle.setMessage(R.string.MsgDelMeasureWarning);
                builderSingle.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MeasureTableAdapter tableAdapter = (MeasureTableAdapter) measTable.getAdapter();
                            long lhCmp = NativeLibGmw8flce.GetLibCmp();
                            // Removes from the highest index down so earlier removals don't shift
                            // indices still to process; e.g. with rows 1 and 3 selected, row 3
                            // goes first and row 1 still names the right item.
                            for (int l = selected.size() - 1; l >= 0; l--) {
                                int idx = selected.get(l);
                                long lhPun = tableAdapter.items.get(idx).getHandle();
                                // Called with the point's handle before the point is removed from
                                // the native store.
                                NativeLibGmw3dtlc.LibCmp_SaveDelPunLcm( lhCmp, lhPun );
                                // Cancello misura da cmp e dopo da tabella
                                int indici[] = new int[3];
                                // Fills the three indices that locate the point in the native
                                // store, which DelPunAt needs to remove it.
                                NativeLibGmw3dtlc.LibCmp_GetIndiciDiPun( lhCmp, lhPun, indici ); // Recupero gli indici del punto
                                NativeLibGmw3dtlc.LibCmp_DelPunAt( lhCmp, indici[0], indici[1], indici[2] ); // Cancello Punto da ComputoMetrico
                                // Keeps the item list in step with the native store; rows after
                                // idx move up by one.
                                tableAdapter.items.remove(idx);
                            }
                            // One refresh after all removals rebinds the remaining rows.
                            tableAdapter.notifyDataChanged();
                        }
                    });
                // Without a listener, No only closes the dialog.
                builderSingle.setNegativeButton(R.string.MsgResNo, null);
                builderSingle.show();
            } else {
                // Shown when no row is checked, so no dialog is opened.
                Toast custToast = CustomToast.makeErrorToast(activity, R.string.ToastMsgNoMeasureToDelete, Toast.LENGTH_LONG);
                custToast.show();
            }
        }
    };
}
