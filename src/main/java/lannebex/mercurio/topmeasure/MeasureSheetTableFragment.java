/*
 * Fills the measurement page with one table row per selected point: a checkbox, a rating star, the
 * entity name, progress and status counts, and the horizontal angle, vertical angle and distance.
 * The center and measure buttons act on the checked row, the first through a native call and the
 * second through the hosting activity. Measure and reset callbacks get the row index as trackerID
 * and rewrite single cells and the star. refreshTable reloads the counts and mean values of every
 * point from the native state. PointTableAdapter owns the row data and keeps at most one row
 * checked at a time.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

public class MeasureSheetTableFragment extends MeasureSheetPageFragment {
    protected int cellColor;
    protected String[] columnHeaders;

    private PointTableAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super inflates the layout, binds the buttons and table and calls populateTable, so the
        // adapter and buttons exist before the listeners are set below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        cellColor = getResources().getColor(R.color.custbtn_blue25);
        columnHeaders = getResources().getStringArray(R.array.acqtopopfcstratipg1_tableHeaders);
        centerButton.setOnClickListener(centerClickListener);
        measureButton.setOnClickListener(measureClickListener);
        return view;
    }

    ThrottledClickListener centerClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View w) {
            // Sends the index of the checked row, with the strati handle, to
            // CEffettuaStrati_CentraIlPunto.
            int positionIndex = adapter.findSelectedRow();
            NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto(stratiHandle, positionIndex);
        }
    };

    ThrottledClickListener measureClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View w) {
            // With no row checked the first row is measured; if the activity's measurePoint
            // returns false a short toast is shown.
            int positionIndex = adapter.findSelectedRow();
            if (positionIndex < 0)
                positionIndex = 0;
            if (((JDlgPFCStrati_SheetBase) getActivity()).measurePoint(positionIndex) == false) {
                CustomToast.makeToastPlain(getActivity(), R.string.ToastMsg_NoMissingMeas, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void populateTable() {
        // A new adapter is made on each call, so earlier rows and the selection are dropped.
        adapter = new PointTableAdapter(getActivity());

        // Multiplication binds before the concatenation: 2 strati with 4 measures each give "0/8".
        String startProgress = "0/" + stratiCount * measuresPerStrati;
        // The status column starts with the same count only for measure type 1; otherwise it shows
        // a dash.
        String status = NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(stratiOptionHandle) == 1 ? startProgress : "-";

        int nPoints = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pointSelectionHandle);
        for (int i = 0; i < nPoints; ++i) {
            long egn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, i);
            String pointName, progress = "", pointStatus = "";
            String horiz = "", vert = "", dist = "";
            int rating = -1;
            // An egn of 0 means no entity at this position: the row keeps an empty name, progress
            // and status and rating -1, which shows no star.
            if (egn != 0) {
                pointName = NativeLibGmw2dtgn.Egn_GetNome(egn);
                progress = startProgress;
                pointStatus = status;
                rating = 1;

                // Only point entities fill the angle and distance cells; other entity kinds still
                // get rating 1 with those cells empty.
                if (NativeLibGmw2dtgn.Egn_GetEgnType(egn) == NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue) {
                    horiz = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngOriz(egn));
                    vert = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngVert(egn));
                    dist = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc.Pun_GetDistInc(egn));
                }
            } else
                pointName = "";
            adapter.addRow(pointName, progress, pointStatus, horiz, vert, dist, rating);
        }
        // The adapter is set only after every row is added.
        table.setAdapter(adapter);
    }

    @Override
    protected void onPointMeasured(int trackerID, int stateQuery, int phase, int measureSet, long measurePoint) {
        // trackerID is used directly as the row index, and unlike the base version this does not
        // call onPointChanged. Measure set 0 updates the progress cell and any other set updates
        // the status cell: for example, 3 done in set 1 with 2 strati of 4 measures writes "3/8"
        // to the status cell.
        int index = trackerID;
        int column = measureSet == 0 ? 1 : 2;
        String progress = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle, index, measureSet) + "/"
                + stratiCount * measuresPerStrati;
        adapter.setCell(index, column, progress);
        doneCount++;
        setStatusText("", false);
        table.invalidate();
    }

    @Override
    protected void onPointReset(int trackerID, int stateQuery, int measureSet, int result) {
        int index = trackerID;
        // Rating 0 draws a red star for the reset row.
        adapter.setRating(index, 0);
        doneCount++;
        setStatusText("", false);
        table.invalidate();
    }

    @Override
    protected void refreshTable() {
        // For each point, compares the measures done with the measures wanted and sets the green
        // star when they match; it never lowers a rating.
        int nPoints = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pointSelectionHandle);

        for (int i = 0; i < nPoints; ++i) {
            int index = i;
            int wanted = stratiCount * measuresPerStrati;
            int done = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle, index, 0);

            if (NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(stratiOptionHandle) == 1) {
                // Measure type 1 needs both sets, so the target doubles and both sets' counts are
                // summed: with 2 strati of 4 measures, 16 are wanted, and 8 plus 8 done gives
                // green.
                wanted += wanted;
                done += NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle, index, 1);
            }
            if (done == wanted) {
                adapter.setRating(i, 2);
            }
            long measureData = NativeLibGmw9obbp.CMeasData_Create();
            long coords = NativeLibGmw9obbp.CCoords_Create();
            // The value cells 3 to 5 are rewritten only when both the mean measure and the mean
            // coordinate are found; the coordinate call is skipped if the first one fails.
            if (NativeLibGmw9obbp.CEffettuaStrati_GetMeanMeasureForPt(stratiHandle, index, measureData)
                    && NativeLibGmw9obbp.CEffettuaStrati_GetMeanCoordinateForPt(stratiHandle, index, coords)) {
                String horizAngle = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngO(measureData));
                adapter.setCell(i, 3, horizAngle);
                String vertAngle = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngV(measureData));
                adapter.setCell(i, 4, vertAngle);
                String distance = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw9obbp.CMeasData_GetDistIncl(measureData));
                adapter.setCell(i, 5, distance);
            }
            // Both native objects are deleted after every point, whether or not the means were
            // found.
            NativeLibGmw9obbp.CMeasData_Delete(measureData);
            NativeLibGmw9obbp.CCoords_Delete(coords);
        }

        table.invalidate();
    }


    /**
     * Getters map to the table layout: getRowCount gives the data rows, getRowHeight the row
     * height, getColumnWidth the column width and getItemViewType the cell kind. Row and column -1 are
     * the header row and the checkbox column.
     */
    public class PointTableAdapter extends BaseDataSource {
        /**
         * Holds one row's displayed texts, the rating that picks the star and the selected flag
         * behind the checkbox.
         */
        public class PointRow {
            public String name;
            public String progress;
            public String status;
            public String horizontalAngle;
            public String verticalAngle;
            public String distance;
            public int rating;
            public long stamp;
            public boolean selected;

            private PointRow(String name, String progress, String status, String horizontalAngle, String verticalAngle, String distance, int rating) {
                this.name = name;
                this.progress = progress;
                this.status = status;
                this.horizontalAngle = horizontalAngle;
                this.verticalAngle = verticalAngle;
                this.distance = distance;
                this.rating = rating;
                this.stamp = 0;
                this.selected = false;
            }
        }

        private ArrayList<PointRow> rows = new ArrayList<PointRow>();
        /**
         * Screen density, used to turn the dp sizes below into pixels.
         */
        private final float density;

        public PointTableAdapter(Activity activity) {
            super();
            rows = new ArrayList<PointRow>();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            density = metrics.density;
        }

        /**
         * Indexed by column + 1, so the checkbox column -1 reads entry 0 and data columns 0 to 6
         * read entries 1 to 7.
         */
        private final int[] columnWidths = {
                60, // row checkbox
                60, // rating
                70, // name
                40, 40, // progress, status
                80, 80, 80 // horizontal angle, vertical angle, distance
        };

        public void addRow(String name, String progress, String status, String horizontalAngle, String verticalAngle, String distance, int rating) {
            PointRow row = new PointRow(name, progress, status, horizontalAngle, verticalAngle, distance, rating);
            rows.add(row);
            notifyDataChanged();
        }

        /**
         * Column numbers here run from 0 for the name to 5 for the distance, one lower than the
         * table columns that show them; other values change nothing but still notify.
         */
        public void setCell(int index, int column, String text) {
            PointRow row = rows.get(index);
            switch (column) {
                case (0):
                    row.name = text;
                    break;
                case (1):
                    row.progress = text;
                    break;
                case (2):
                    row.status = text;
                    break;
                case (3):
                    row.horizontalAngle = text;
                    break;
                case (4):
                    row.verticalAngle = text;
                    break;
                case (5):
                    row.distance = text;
                    break;
            }
            notifyDataChanged();
        }

        public void setRating(int index, int rating) {
            PointRow row = rows.get(index);
            row.rating = rating;
            notifyDataChanged();
        }

        /**
         * Index of the row checked by the user, or -1 when none is.
         */
        int selectedRow = -1;

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Only presses count, so setChecked during cell binding in createCheckCell does
                // not change the selection.
                if (!b.isPressed())
                    return;
                int tag = (Integer) b.getTag();
                if (checked) {
                    // Checking a second row clears the first row's flag and notifies so its box
                    // redraws unchecked: with row 2 checked, pressing row 4 leaves only row 4
                    // selected.
                    if (selectedRow != -1) {
                        PointRow row = adapter.rows.get(selectedRow);
                        row.selected = false;
                        notifyDataChanged();
                    }
                    selectedRow = tag;
                } else {
                    selectedRow = -1;
                }
                PointRow row = adapter.rows.get(tag);
                row.selected = checked;
            }
        };

        /**
         * Scans the selected flags rather than selectedRow and returns the first match, or -1 if
         * none is set.
         */
        public int findSelectedRow() {
            for (int i = 0; i < rows.size(); ++i) {
                PointRow row = rows.get(i);
                if (row.selected)
                    return i;
            }
            return -1;
        }

        @Override
        public int getColumnCount() {
            // The checkbox column -1 is not counted: rating, name, progress, status and the three
            // values make 7.
            return 7;
        }
        @Override
        public int getViewTypeCount() {
            // Number of distinct cell kinds returned by getItemViewType: 0, 1 and 2 to 8.
            return 9;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }
        // row height: the header row (-1) is lower than the data rows
        @Override
        public int getRowHeight(int row) {
            // Adding 0.5f rounds to the nearest pixel: at density 2.0 the header gets 70 px and
            // data rows get 90 px.
            return ((int) (0.5f + (row == -1 ? 35 : 45) * density));
        }
        // column width
        @Override
        public int getColumnWidth(int column) {
            // At density 1.5 the checkbox column gets 60 * 1.5 + 0.5 = 90.5, cut to 90 px.
            return ((int) (0.5f + columnWidths[column + 1] * density));
        }
        // first column: checkbox/row number; top row: headers; others: cells
        @Override
        public int getItemViewType(int row, int column) {
            // Column -1 is tested first, so the header corner is also type 0. Data column 0 gives
            // type 2, the star, and columns 1 to 6 give types 3 to 8, the text cells.
            if (column == -1)
                return 0; // Checkbox-Spalte
            else if (row == -1)
                return 1; // Spalten-Header
            else {
                return column + 2; // Zelle
            }
        }

        // first column: row number checkbox, empty cell in the header row
        private View createCheckCell(int row, int column, View view, ViewGroup parent) {
            // A recycled view is kept. A new one is a CheckBox for data rows and a plain View for
            // the empty header corner, and the listener is attached only once, at creation.
            if (view == null) {
                if (row != -1)
                    view = new CheckBox(parent.getContext());
                else
                    view = new View(parent.getContext());
                view.setBackgroundColor(cellColor);
                if (row != -1) {
                    CheckBox c = (CheckBox) view;
                    c.setOnCheckedChangeListener(checkListener);
                    TextView tv = (TextView) view;
                    tv.setTextIsSelectable(false);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextColor(MeasureSheetTableFragment.this.getResources().getColor(android.R.color.white));
                }
            }
            if (row != -1) {
                CheckBox c = (CheckBox) view;
                PointRow prow = rows.get(row);
                // Rows are labelled from 1, while the tag keeps the 0-based index that
                // checkListener reads back.
                String label = String.valueOf(row + 1);
                c.setText(label);
                c.setTag(row);
                // Syncs the box with the row's flag; checkListener ignores this because the box is
                // not pressed.
                c.setChecked(prow.selected);
            }
            return view;
        }

        // header row: column titles
        private View createHeaderCell(int row, int column, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(cellColor);
                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextIsSelectable(false);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(MeasureSheetTableFragment.this.getResources().getColor(android.R.color.white));
            }
            // columnHeaders is indexed by data column 0 to 6, so the header array needs at least 7
            // titles.
            String label = columnHeaders[column];
            TextView tv = (TextView) view;
            tv.setText(label);
            return view;
        }

        // text cells
        private View createTextCell(int row, int column, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER);
            }
            // A row outside the list leaves the view's previous text as it is.
            if (row >= 0 && row < rows.size()) {
                PointRow prow = rows.get(row);
                TextView text = (TextView) view;
                if (text != null) {
                    String label;
                    // Column 0 never gets here, since its type goes to createStarCell; an unknown
                    // column shows an empty string.
                    switch (column) {
                        case (1):
                            label = prow.name;
                            break;
                        case (2):
                            label = prow.progress;
                            break;
                        case (3):
                            label = prow.status;
                            break;
                        case (4):
                            label = prow.horizontalAngle;
                            break;
                        case (5):
                            label = prow.verticalAngle;
                            break;
                        case (6):
                            label = prow.distance;
                            break;
                        default:
                            label = "";
                            break;
                    }
                    text.setText(label);
                }
            }
            return view;
        }

        private View createStarCell(int row, int column, View view, ViewGroup parent) {
            // A recycled view keeps its image until the rating switch below sets or clears it.
            if (view == null) {
                view = new ImageView(parent.getContext());
            }
            if (row >= 0 && row < rows.size()) {
                PointRow prow = rows.get(row);
                ImageView image = (ImageView) view;
                if (image != null) {
                    int res;
                    // 0 is red (reset), 1 yellow (has an entity), 2 green (all measures done). Any
                    // other value, such as -1, clears the image.
                    switch (prow.rating) {
                        case (0):
                            res = R.drawable.ltm_star_red;
                            break;
                        case (1):
                            res = R.drawable.ltm_star_yellow;
                            break;
                        case (2):
                            res = R.drawable.ltm_star_green;
                            break;
                        default:
                            res = -1;
                            break;
                    }
                    if (res != -1) {
                        image.setImageResource(res);
                    } else {
                        image.setImageDrawable(null);
                    }
                }
            }
            return view;
        }

        @Override
        public View getChildView(int row, int column, View view, ViewGroup parent) {
            // The view type doubles as the dispatch key: 0 is the checkbox, 1 the header, 2 the
            // star and 3 to 8 the text cells.
            int flatColumn = getItemViewType(row, column);
            switch (flatColumn) {
                case (0):
                    return createCheckCell(row, column, view, parent);
                case (1):
                    return createHeaderCell(row, column, view, parent);
                case (2): // rating column
                    return createStarCell(row, column, view, parent);
                case (3):
                case (4):
                case (5):
                case (6):
                case (7):
                case (8):
                    return createTextCell(row, column, view, parent);
            }
            // getItemViewType only returns 0 to 8, so this is reached only by an unexpected kind.
            throw new RuntimeException("row: " + row + " col: " + column);
        }
    }
}
