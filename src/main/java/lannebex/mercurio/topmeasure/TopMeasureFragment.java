package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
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
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordDisplayMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDistType;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitSystem_Delete;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitSystem_New;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_DistToString;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_TSAngleToString;
import static lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_TSDistToString;
import static lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetNome;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CCoords_GetX;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CCoords_GetY;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CCoords_GetZ;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto3;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CMeasData_GetAngO;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CMeasData_GetAngV;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.CMeasData_GetDistIncl;
import static java.lang.Math.sqrt;

/**
 * Measurement table page. Each row shows one completed measurement read from the native strati
 * handle, with a star rating and a single-row selection that the center and measure buttons act
 * on.
 */
public class TopMeasureFragment extends MeasureSheetPageFragment {

    protected String[] headers;
    protected int backgroundColor;
    private MeasureTableAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        backgroundColor = getResources().getColor(R.color.custbtn_blue25);
        headers = getResources().getStringArray(R.array.acqtopopfcstratipg2_tableHeaders);

        centerButton.setOnClickListener(centerClickHandler);
        measureButton.setOnClickListener(authClickHandler);

        return result;
    }

    @Override
    protected void populateTable(){
        adapter = new MeasureTableAdapter(getActivity());
        table.setAdapter(adapter);

        // doneCount is the sum of two native counts for point 0, with the last argument 0 and then
        // 1. onPointMeasured increments it for each new measurement.
        doneCount =
                NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle, 0, 0) +
                        NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle, 0, 1);
    }

    /**
     * Appends one row to the adapter, so rows appear in call order and a row's index is its
     * position in that order. measDiff and coorDiff may be 0, which leaves the difference and
     * coordinate columns empty.
     */
    protected void fillRow(int pt, int st, int ms, int cp, long measData, long measDiff, long coorDiff, boolean maxDiff) {
        long egn = 0;
        String pointName = "";
        String diff = "";
        String alphaO = "";
        String alphaV = "";
        String hrz = "";
        String alphaOdiff = "";
        String alphaVdiff = "";
        String hrzdiff = "";
        String east = "";
        String north = "";
        String height = "";
        String distDiff = "";
        // Rating values: -1 shows no star, 0 red, 1 yellow, 2 green (see bindIconCell). It stays
        // -1 when either tolerance query returns false, or when the row has no egn.
        int rating = -1;
        String cpName = "";

        String[] eastArray = new String[1];
        String[] nordArray = new String[1];
        boolean[] haveKodByManagerAddProgrADummy1NonUsato = new boolean[1];

        // One-based point number; pt 0 is shown as "1".
        cpName = String.valueOf(pt + 1);
        if (cp == 0)
            diff = "Dir";
        else
            diff = "Cap";

        egn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, pt);
        if(egn != 0) {
            if (measDiff != 0) {
                boolean angolofineok[] = new boolean[3];
                boolean toleranzacorretta[] = new boolean[3];
                // Both tolerance queries must return true. Otherwise the rating stays -1 and no
                // star is drawn.
                if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(stratiHandle, pt, angolofineok) &&
                        NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(stratiHandle, pt, toleranzacorretta)) {

                    rating = 1;

                    // Green only when all three flags of both arrays are true. A failed flag turns
                    // the star red only when maxDiff is set; without maxDiff it stays yellow.
                    if (angolofineok[1] && angolofineok[0] && angolofineok[2] && toleranzacorretta[0] && toleranzacorretta[1] && toleranzacorretta[2])
                        rating = 2;
                    else if (maxDiff)
                        rating = 0;
                }

            } else {
                // Without a difference record the row is always rated yellow.
                rating = 1;
            }

            pointName = Egn_GetNome(egn);
            alphaO = MeasUnitUtils_TSAngleToString(CMeasData_GetAngO(measData));
            alphaV = MeasUnitUtils_TSAngleToString(CMeasData_GetAngV(measData));
            hrz = MeasUnitUtils_TSDistToString(CMeasData_GetDistIncl(measData));

            if (measDiff != 0) {
                alphaOdiff = MeasUnitUtils_TSAngleToString(CMeasData_GetAngO(measDiff));
                alphaVdiff = MeasUnitUtils_TSAngleToString(CMeasData_GetAngV(measDiff));
                hrzdiff = MeasUnitUtils_TSDistToString(CMeasData_GetDistIncl(measDiff));
            }

            if (coorDiff != 0) {
                double est = CCoords_GetX(coorDiff);
                double nord = CCoords_GetY(coorDiff);
                double quota = CCoords_GetZ(coorDiff);

                // Length of the coordinate difference vector. For example, east 0.03, north 0.04
                // and height 0 give 0.05.
                double distM = sqrt(est * est + nord * nord + quota * quota);

                // Only the east and north strings are used; the third output array is ignored.
                MeasUnitUtils_CoordsToStrings(est, nord, eastArray, nordArray, haveKodByManagerAddProgrADummy1NonUsato);

                east = eastArray[0];
                north = nordArray[0];
                height = MeasUnitUtils_DistToString(quota, enumDistType.eDtQuote.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
                distDiff = MeasUnitUtils_DistToString(distM, enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
            }
        } else {
            // A row is still added for a point without an egn so that row indices keep matching
            // the measurement order. It is blank, and measData is cleared so selecting it yields 0
            // from getSelectedId. distDiff stays "" and rating stays -1.
            cpName = "";
            diff = "";
            alphaO = "";
            alphaV = "";
            hrz = "";
            alphaOdiff = "";
            alphaVdiff = "";
            hrzdiff = "";
            east = "";
            north = "";
            height = "";
            // The row handle becomes 0, which authClickHandler treats as "nothing selected".
            measData = 0;
            pointName = "";
        }

        adapter.addRow(pointName, cpName, diff, alphaO, alphaV, hrz, alphaOdiff, alphaVdiff, hrzdiff, east, north, height, distDiff, rating, measData);
    }

    @Override
    protected void onPointMeasured(int pt, int st, int ms, int cp, long measData) {
        doneCount++;
        setStatusText("", false);
        fillRow(pt, st, ms, cp, measData, 0, 0, false);
        table.invalidate();
    }

    @Override
    protected void refreshTable() {
        adapter.clearRows();
        int count = NativeLibGmw9obbp.CEffettuaStrati_GetNuTotMeasureDone(stratiHandle);
        for (int i = 0; i < count; i++)
        {
            long measIdx = NativeLibGmw9obbp.CEffettuaStrati_GetMeasureDoneAt(stratiHandle, i);
            fillRow(NativeLibGmw9obbp.CMeasDataIndex_GetPt(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetSt(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetMs(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetCp(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetMeasData(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetMeasDiff(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetCoorDiff(measIdx), NativeLibGmw9obbp.CMeasDataIndex_GetMaxDiff(measIdx));
        }
        table.invalidate();
    }

    /**
     * Sends the handle of the checked row to the native center call. With no row checked the
     * handle is 0.
     */
    ThrottledClickListener centerClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            long selectedMeasure = adapter.getSelectedId();
            CEffettuaStrati_CentraIlPunto3(stratiHandle, selectedMeasure);
        }
    };

    /**
     * Reruns the checked measurement through the host activity. This cast requires the host to be
     * a JDlgPFCStrati_SheetBase. An error toast is shown only when a row is selected and
     * rerunMeasure returns false.
     */
    ThrottledClickListener authClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            long selectedMeasure = adapter.getSelectedId();
            if (selectedMeasure != 0 && !((JDlgPFCStrati_SheetBase) getActivity()).rerunMeasure(selectedMeasure))
                CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_NoAutMeas, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Table adapter. Column -1 is the check-box column, column 0 the rating star, and columns 1–13
     * text. Row -1 is the header.
     */
    public class MeasureTableAdapter extends BaseDataSource {
        private final float density;
        int selectedRow = -1;
        private boolean eastNorthMode = false;
        private ArrayList<MeasureRow> rows = new ArrayList<MeasureRow>();

        /**
         * Indexed by column + 1, so entry 0 is the check-box column. The 15 entries cover columns
         * -1 through 13.
         */
        private final int columnWidths[] = new int[]{60, 60, 70, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110};


        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reacts only to user taps. bindCheckCell calls setChecked while binding reused
                // cells, and without this check that would overwrite the selection.
                if (!buttonView.isPressed())
                    return;

                // The tag is the row index set in bindCheckCell.
                int row = (int) buttonView.getTag();
                if (isChecked) {

                    // Keeps the selection single: the previously checked row is cleared and the
                    // table refreshed so its box unchecks.
                    if (selectedRow != -1) {
                        adapter.rows.get(selectedRow).selected = false;
                        notifyDataChanged();
                    }

                    selectedRow = row;
                } else {
                    selectedRow = -1;
                }

                adapter.rows.get(row).selected = isChecked;
            }
        };

        /**
         * Reads the coordinate display mode once, through a temporary native unit system that is
         * deleted right after. A later mode change only shows up in a new adapter, which
         * populateTable creates.
         */
        public MeasureTableAdapter(Activity context) {
            rows = new ArrayList<MeasureRow>();
            density = context.getResources().getDisplayMetrics().density;

            long us = MeasUnitSystem_New();
            CurrMeasUnitInfo_GetCurrMeasUnitSystem(us);
            eastNorthMode = MeasUnitSystem_GetCoordDisplayMode(us) == enumCoordDisplayMode.eCdmEastNorth.m_iValue;
            MeasUnitSystem_Delete(us);

        }

        public void addRow(String pointName, String pointNumber, String component, String alpha_O, String alpha_V, String distanceIncl,
                           String targetAlpha_O, String targetAlpha_V, String targetDist, String east, String north, String height,
                           String distanceDiff, int Rating, long measDataIndex) {

            MeasureRow newRow = new MeasureRow(pointName, pointNumber, component, alpha_O, alpha_V, distanceIncl,
                    targetAlpha_O, targetAlpha_V, targetDist,
                    east, north, height, distanceDiff, Rating, measDataIndex);

            rows.add(newRow);

            notifyDataChanged();
        }

        public void clearRows() {
            rows.clear();
            selectedRow = -1;
            notifyDataChanged();
        }

        /**
         * Returns the handle of the first selected row, or 0 when none is selected or the selected
         * row is blank.
         */
        public long getSelectedId() {
            for (int i = 0; i < rows.size(); i++) {
                MeasureRow r = rows.get(i);

                if (r.selected)
                    return r.measureHandle;
            }

            return 0;
        }

        // Return number of items in the table
        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
         * This method is used to populate a cell in the table
         * If a cell is first shown a View needs to be created
         * @param groupPosition row position of the cell (-1 for the header row)
         * @param childPosition column position of the cell (-1 for the check box column)
         * @param convertView old cell view, may be null; if not null it is reused
         * @param parent that can be used to access the Context object for example.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, View convertView,
                                 ViewGroup parent) {
            View cell = null;

            // View types: 0 check-box column (header included), 1 header row, 2 rating column,
            // 3–15 text columns 1–13.
            switch (getItemViewType(groupPosition, childPosition)) {
                case 0:
                    cell = bindCheckCell(groupPosition, childPosition, convertView, parent);
                    break;
                case 1:
                    cell = bindHeaderCell(groupPosition, childPosition, convertView, parent);
                    break;
                case 2:
                    cell = bindIconCell(groupPosition, childPosition, convertView, parent);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    cell = bindTextCell(groupPosition, childPosition, convertView, parent);
                    break;
                default:
                    // Any column outside -1..13 is rejected.
                    throw new RuntimeException("row: " + groupPosition + " col: " + childPosition);
            }
            return cell;
        }

        /**
         * Returns the width of a column
         * @param childPosition column position (-1 for the check box column)
         * @return column width in pixels
         */
        @Override
        public int getColumnWidth(int childPosition) {
            // Scales dp widths by density. For example, column 3 uses entry 4 (110) and at density
            // 2.0 gives 220 px.
            return Math.round(columnWidths[childPosition + 1] * density);
        }

        /**
         * Returns the height of a row; the header row (-1) is lower
         * @param groupPosition cell row position (-1 for the header row)
         * @return row height in pixels
         */
        @Override
        public int getRowHeight(int groupPosition) {
            // Header row is 35 dp and data rows 45 dp. At density 1.5 a data row is 67.5, rounded
            // to 68 px.
            if (groupPosition == -1) {
                return Math.round(35 * density);
            }
            return Math.round(45 * density);
        }

        /**
         * Method to bind the cells in the x(=-1) column.
         * The column has an empty view in the header row and check boxes for the others
         * @param groupPosition cell row position (-1 for the header row)
         * @param childPosition cell column position
         * @param convertView old cell view, may be null; if not null it is reused
         * @param parent that can be used to access the Context object for example.
         * @return the cell view for the checkbox cell.
         */
        private View bindCheckCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            // A reused view is not recreated, so the per-row state below must be set on every
            // bind.
            View viewToUse = convertView;

            if (convertView == null) {

                // Create the check box for selecting a single row
                if (groupPosition != -1) {
                    CheckBox checkBox = new CheckBox(parent.getContext());
                    viewToUse = checkBox;
                } else {
                    // The header corner has no check box, only a plain view with the background
                    // color.
                    viewToUse = new View(parent.getContext());
                }

                viewToUse.setBackgroundColor(backgroundColor);

                if (groupPosition != -1) {
                    // Assign the checkListener to the CheckBox handling the selection of single table rows
                    ((CheckBox) viewToUse).setOnCheckedChangeListener(checkListener);


                    // The check box also shows the row number as its text
                    TextView textView = (TextView) viewToUse;
                    textView.setTextIsSelectable(false);
                    textView.setGravity(Gravity.CENTER_VERTICAL);

                    textView.setTextColor(getResources().getColor(android.R.color.white));
                }

            }


            if (groupPosition != -1) {
                CheckBox checkBox = (CheckBox) viewToUse;
                MeasureRow row = rows.get(groupPosition);

                // The check box text shows the one-based row number.
                checkBox.setText(String.valueOf(groupPosition + 1));
                checkBox.setTag(groupPosition);
                // Restores this row's selection on a possibly reused box. The isPressed test in
                // checkListener keeps this from changing the selection.
                checkBox.setChecked(row.selected);
            }

            return viewToUse;
        }

        /**
         * Method to bind the cells in the y(=-1) row. In this case add a TextView with the specific header string set
         * @param groupPosition cell row position (-1)
         * @param childPosition cell column position
         * @param convertView old cell view, may be null; if not null it is reused
         * @param parent that can be used to access the Context object for example.
         * @return the cell view for the header cell.
         */
        private View bindHeaderCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            View viewToUse = convertView;
            if (convertView == null) {
                TextView textView = new TextView(parent.getContext());
                viewToUse = textView;
                textView.setBackgroundColor(backgroundColor);
                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }

            // headers must hold at least 14 entries, indexed by column 0–13.
            TextView textView = (TextView) viewToUse;

            // If the display mode is not east-north, swap the Easting and Northing headers
            if ((childPosition == 10 && !eastNorthMode)) {
                // Columns 10 and 11 take each other's header when the mode is not east-north,
                // while the cell values stay in place.
                String diff = headers[childPosition + 1];
                textView.setText(diff);
            } else if ((childPosition == 11 && !eastNorthMode)) {
                String diff = headers[childPosition - 1];
                textView.setText(diff);
            } else {
                textView.setText(headers[childPosition]);
            }

            return viewToUse;
        }

        /**
         * Method to bind the cells in a column. In this case add a TextView and set the appropriate string from
         * the corresponding row
         * @param groupPosition cell row position
         * @param childPosition cell column position
         * @param convertView old cell view, may be null; if not null it is reused
         * @param parent that can be used to access the Context object for example.
         * @return the cell view for the text cell.
         */
        private View bindTextCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            View teView = convertView;
            if (convertView == null) {
                teView = new TextView(parent.getContext());
                TextView tv = (TextView) teView;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER);
            }

            // The bounds check keeps header or stale positions from reading past the row list.
            if (groupPosition >= 0 && groupPosition < rows.size()) {
                MeasureRow row = rows.get(groupPosition);

                TextView tv = (TextView) teView;
                if (tv != null) {
                    String cellText = "";
                    // Column 0 never reaches here (it is the icon type), so the default leaves the
                    // cell empty.
                    switch (childPosition) {
                        case 1:
                            cellText = row.name;
                            break;
                        case 2:
                            cellText = row.number;
                            break;
                        case 3:
                            cellText = row.type;
                            break;
                        case 4:
                            cellText = row.horizontalAngle;
                            break;
                        case 5:
                            cellText = row.verticalAngle;
                            break;
                        case 6:
                            cellText = row.distance;
                            break;
                        case 7:
                            cellText = row.reverseHorizontalAngle;
                            break;
                        case 8:
                            cellText = row.reverseVerticalAngle;
                            break;
                        case 9:
                            cellText = row.reverseDistance;
                            break;
                        case 10:
                            cellText = row.easting;
                            break;
                        case 11:
                            cellText = row.northing;
                            break;
                        case 12:
                            cellText = row.height;
                            break;
                        case 13:
                            cellText = row.difference;
                            break;
                        default:
                            break;
                    }
                    tv.setText(cellText);
                }
            }

            return teView;
        }

        /**
         * Method to bind the cells in the rating column. In this case add an ImageView showing a star
         * coloured by the rating of the row
         * @param groupPosition cell row position
         * @param childPosition cell column position
         * @param convertView old cell view, may be null; if not null it is reused
         * @param parent that can be used to access the Context object for example.
         * @return the cell view for the icon cell.
         */
        private View bindIconCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            View iconView = convertView;

            if (convertView == null) {
                iconView = new ImageView(parent.getContext());
            }

            if (groupPosition >= 0 && groupPosition < rows.size()) {

                MeasureRow row = rows.get(groupPosition);

                ImageView iv = (ImageView) iconView;
                if (iv != null) {
                    int resource = -1;
                    // Ratings other than 0–2, including -1, select no drawable and clear the image.
                    switch (row.starRating) {
                        case 0:
                            resource = R.drawable.ltm_star_red;
                            break;
                        case 1:
                            resource = R.drawable.ltm_star_yellow;
                            break;
                        case 2:
                            resource = R.drawable.ltm_star_green;
                            break;
                    }
                    if (resource != -1)
                        iv.setImageResource(resource);
                    else
                        iv.setImageDrawable(null);
                }
            }

            return iconView;
        }

        /**
         * Number of distinct cell view types
         */
        @Override
        public int getViewTypeCount() {
            // Matches the view type values 0–15 returned by getItemViewType.
            return 16;
        }

        /**
         * Number of data columns
         */
        @Override
        public int getColumnCount() {
            // Data columns 0–13, excluding the check-box column.
            return 14;
        }

        /**
         * Get the view type of the cell
         * @param groupPosition row of the cell
         * @param childPosition column of the cell
         * @return ViewType mapped by the position of the cell
         */
        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            // Tested before the header row, so the header's check-box corner is type 0 too.
            if (childPosition == -1) {
                return 0;
            }

            if (groupPosition == -1) {
                return 1;
            } else {
                // Column 0 maps to type 2 and columns 1–13 to types 3–15.
                return childPosition + 2;
            }
        }

        /**
         * Simple container class for handling data
         */
        public class MeasureRow {
            public String name;
            public String number;
            public String type;
            public String horizontalAngle;
            public String verticalAngle;
            public String distance;
            public String reverseHorizontalAngle;
            public String reverseVerticalAngle;
            public String reverseDistance;
            public String easting;
            public String northing;
            public String height;
            public String difference;
            public int starRating;
            /**
             * Holds the measData passed to addRow. It is returned by getSelectedId and is 0 for
             * blank rows.
             */
            public long measureHandle;
            public boolean selected;

            private MeasureRow(String name, String number,
                               String type, String horizontalAngle, String verticalAngle, String distance,
                               String reverseHorizontalAngle, String reverseVerticalAngle, String reverseDistance,
                               String easting, String northing, String height, String difference,
                               int starRating, long measureHandle) {
                this.name = name;
                this.number = number;
                this.type = type;
                this.horizontalAngle = horizontalAngle;
                this.verticalAngle = verticalAngle;
                this.distance = distance;
                this.reverseHorizontalAngle = reverseHorizontalAngle;
                this.reverseVerticalAngle = reverseVerticalAngle;
                this.reverseDistance = reverseDistance;
                this.easting = easting;
                this.northing = northing;
                this.height = height;
                this.difference = difference;
                this.starRating = starRating;
                this.measureHandle = measureHandle;
                // New rows start unchecked, so a rebuild by refreshTable drops any selection.
                this.selected = false;
            }

        }
    }
}
