/*
 * Runs one calibration wizard page. The page fits a native roto-translation calculation to a set
 * of points, shows each point in a fixed-header table with a toggle icon, and shows the fit
 * results: mean and maximum deviation, scale and rotation angle. onCreateView either builds the
 * native calculation or restores its handle from the saved bundle, then calls refreshRows,
 * refreshResults and refreshControls in that order. Changing the scale checkbox or a point's icon
 * reruns the native calculation and refreshes the results. commitPage writes the scale choice back
 * to the coordinate conversion, reads the results out and deletes the native calculation.
 */
package lannebex.mercurio.gpsorientation;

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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditRotAngle;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Locale;

public class OrizPntFragment extends BaseCalibrationFragment
{
    /**
     * Column titles for data columns 0..3, taken from resources; in east/north mode
     * createTitleCell shows indices 1 and 2 swapped.
     */
    protected String[] headerLabels;
    /**
     * Background colour shared by the header row and the top-left corner cell.
     */
    protected int fixColor;
    protected TableFixHeaders pointTable;
    CheckBox scaleCheck;
    Button measureButton;
    TextView resultLabel;
    GEditDist meanDistEdit;
    GEditDist maxDistEdit;
    GEditScale scaleEdit;
    GEditRotAngle angleEdit;

    /**
     * True when the projection kind of convCoordHandle equals the ePregeoPrHoriz code; in that
     * case scale is forced off, the checkbox is hidden and the result label also shows the applied
     * scale.
     */
    boolean likePregeo;
    /**
     * Stores the new checkbox state, reruns the native calculation with it and redraws rows and
     * results; onResume's setChecked also fires this when the state differs.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            scaleEnabled = b;
            NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(calcHandle, likePregeo, scaleEnabled);
            refreshResults();
        }
    };

    /**
     * Asks the activity to open point selection, passing whether any GPS group matches the current
     * coordinate conversion.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            calibrationActivity.openPunOriSelect(oneGroupToElab);
        }
    };

    /**
     * Mirrors the scale checkbox; it is the value passed to every recalculation and written back
     * in commitPage.
     */
    boolean scaleEnabled = false;
    /**
     * Read from the activity only on first creation; together with oneGroupToElab it enables the
     * measure button.
     */
    boolean connected = false;
    boolean oneGroupToElab = false;

    /**
     * Native pointer to the roto-translation calculation, kept as a long; it is created once,
     * carried across recreation through the bundle and deleted in commitPage.
     */
    long calcHandle = 0;
    long auxHandle = 0;
    long pendingHandle = 0;
    long libGpsHandle = 0;
    long meridianData = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage21_localorizpnt, container, false);

        final String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " +
                getResources().getString(R.string.OrizPnt_DlgTitle);
        getActivity().setTitle(title);

        headerLabels = getResources().getStringArray(R.array.orizpnt_tableHeaders);
        fixColor = getResources().getColor(R.color.custbtn_blue25);

        pointTable = (TableFixHeaders)rView.findViewById(R.id.orizpnt_tablePnt);
        PointsAdapter adapter = new PointsAdapter(getActivity());
        pointTable.setAdapter(adapter);

        scaleCheck = (CheckBox)rView.findViewById(R.id.orizpnt_chkScala);
        measureButton = (Button)rView.findViewById(R.id.orizpnt_btnMis);
        resultLabel = (TextView)rView.findViewById(R.id.orizpnt_lblCalcResult);
        meanDistEdit = (GEditDist)rView.findViewById(R.id.orizpnt_edtMedio);
        maxDistEdit = (GEditDist)rView.findViewById(R.id.orizpnt_edtMax);
        scaleEdit = (GEditScale)rView.findViewById(R.id.orizpnt_edtScala);
        angleEdit = (GEditRotAngle)rView.findViewById(R.id.orizpnt_edtAng);

        // These global native handles are re-read every time the view is built, including when
        // state is restored.
        meridianData = NativeLibGmw8flce.GetMeridDati();
        libGpsHandle = NativeLibGmw8flce.GetLibGps();

        // A null bundle means first creation, so the calculation is built here; otherwise the
        // existing native object is reused through its saved handle.
        if (savedInstanceState == null)
        {
            JDlgUserCalibrationMain activity = (JDlgUserCalibrationMain)getActivity();
            connected = activity.isConnectionReady(true);

            // Stops at the first group to be processed with the same coordinate conversion; with
            // zero groups the flag stays false and the measure button stays disabled.
            int grpSize = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGpsHandle);
            for (int i=0; i<grpSize; i++)
            {
                long grpHandle = NativeLibGmw3dtgp.LibGps_GetGrpAt(libGpsHandle, i);
                if (NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(grpHandle, calibrationActivity.convCoordHandle))
                {
                    oneGroupToElab = true;
                    break;
                }
            }

            // A fresh native calculation is created only on first creation; it is released in
            // commitPage.
            calcHandle = NativeLibGmw5ucsa.CalcRotoTras_NewInstance(calibrationActivity.convCoordHandle, meridianData);
            // The calculation is started before the first compute so that the compute below has
            // point data to work on.
            NativeLibGmw5ucsa.CalcRotoTras_StartCalcPerRotTra(calcHandle);

            likePregeo = NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrHorizKind.ePregeoPrHoriz.code;

            // The scale is never enabled in the likePregeo case; otherwise the choice stored in
            // the coordinate conversion is used.
            if (likePregeo)
                scaleEnabled = false;
            else
                scaleEnabled = NativeLibGc2cogr.ConvCoord_IsCalcScalaEq1(calibrationActivity.convCoordHandle);

            // An initial compute gives refreshResults a result to show immediately.
            NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(calcHandle, likePregeo, scaleEnabled);
        }
        else
        {
            // Keys must match onSaveInstanceState; the handle refers to the native object built by
            // an earlier instance of this fragment.
            connected      = savedInstanceState.getBoolean("bIsConnectd");
            oneGroupToElab = savedInstanceState.getBoolean("bOneGrpToElab");
            calcHandle     = savedInstanceState.getLong("pCalcRotoTrasl");
            likePregeo     = savedInstanceState.getBoolean("bLikePregeo");
            scaleEnabled   = savedInstanceState.getBoolean("bScala");
        }

        // Order matters: refreshRows creates one blank row per native point, and refreshResults
        // then overwrites those rows by index; ArrayList.get would throw for a missing row.
        refreshRows();
        refreshResults();
        refreshControls();

        // Listeners are attached only after the first refresh, so building the page does not
        // trigger a recalculation.
        scaleCheck.setOnCheckedChangeListener(checkedListener);
        measureButton.setOnClickListener(clickListener);
        return rView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the checkbox from the field; if the visible state differs, checkedListener
        // fires and recalculates.
        scaleCheck.setChecked(scaleEnabled);
    }

    @Override
    public void onCalibrationFinish()
    {
        // Reloads the calculation's input data and recomputes, then rebuilds the rows, because the
        // number of points may have changed.
        NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiCalcolo(calcHandle, likePregeo);
        NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(calcHandle, likePregeo, scaleEnabled);
        refreshRows();
        refreshResults();
    }

    /**
     * Android fragments need a public no-argument constructor for recreation.
     */
    public OrizPntFragment()
    {
    }

    /**
     * Table data source in which row -1 is the header row, column -1 is the toggle-icon column,
     * and columns 0..3 hold name, first coordinate, second coordinate and residual.
     */
    public class PointsAdapter extends BaseDataSource
    {
        /**
         * Indexed by row state 0..3: states 0 and 1 show the white icons (unchecked, checked) and
         * states 2 and 3 the red ones; a click toggles within a colour pair.
         */
        private int[] stateIcons = new int[] { R.drawable.lgo_orizpntuncheck_white, R.drawable.lgo_orizpntcheck_white,
                                               R.drawable.lgo_orizpntuncheck_red, R.drawable.lgo_orizpntcheck_red };
        /**
         * Widths in dp, indexed by column+1 so that entry 0 is the icon column; for example,
         * column 1 at density 2.0 gives 120*2 = 240 px.
         */
        private final int[] columnWidths = new int[] { 40, 150, 120, 120, 120, 120 };
        /**
         * True when the current measurement unit system displays coordinates east/north; it drives
         * the header swap.
         */
        private boolean eastNorth = false;

        public PointsAdapter(Context context)
        {
            // A temporary unit system is created, filled with the current settings, read and
            // deleted within this constructor.
            density = context.getResources().getDisplayMetrics().density;
            long musHandle = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(musHandle);
            eastNorth =  NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(musHandle) == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
            NativeLibGdk0lang.MeasUnitSystem_Delete(musHandle);
        }

        public void addRow(int state, String name, String e_x, String n_y, String resid)
        {
            rows.add(new PointRow(state, name, e_x, n_y, resid));
        }

        public void clearRows()
        {
            rows.clear();
        }

        /**
         * Negative indices are ignored; an index at or past the row count throws from
         * ArrayList.get, and every update triggers a redraw.
         */
        public void updateRow(int index, int state, String name, String e_x, String n_y, String resid)
        {
            if (index >= 0)
            {
                PointRow row = rows.get(index);
                row.state = state;
                row.values[0] = name;
                row.values[1] = e_x;
                row.values[2] = n_y;
                row.values[3] = resid;
                notifyDataChanged();
            }
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        /**
         * Dispatches on getItemViewType; for example, cell (2, 3) is type 5 and is built by
         * createDisabledCell.
         */
        @Override
        public View getChildView(int row, int column, View v, ViewGroup parent)
        {
            View rView = null;

            switch (getItemViewType(row, column))
            {
                case -1:
                {
                    rView = createCheckCell(row, column, v, parent);
                    break;
                }
                case 0:
                {
                    rView = createFixedCell(row, column, v, parent);
                    break;
                }
                case 1:
                {
                    rView = createTitleCell(row, column, v, parent);
                    break;
                }
                case 2:
                {
                    rView = createPlainCell(row, column, v, parent);
                    break;
                }
                case 3:
                {
                    rView = createFlaggedCell(row, column, v, parent);
                    break;
                }
                case 4:
                {
                    rView = createSelectedCell(row, column, v, parent);
                    break;
                }
                case 5:
                {
                    rView = createDisabledCell(row, column, v, parent);
                    break;
                }
                default:
                    // getItemViewType only yields -1..5, so this is never reached for valid cells.
                    throw new RuntimeException("wtf?");
            }

            return rView;
        }

        /**
         * Types 2..5, which are data columns 0..3, all render through the same text cell; these
         * wrappers only keep the per-type dispatch separate.
         */
        private View createPlainCell(int row, int column, View v, ViewGroup parent)
        {
            return createTextCell(row, column, v, parent);
        }

        private View createFlaggedCell(int row, int column, View v, ViewGroup parent)
        {
            return createTextCell(row, column, v, parent);
        }

        private View createSelectedCell(int row, int column, View v, ViewGroup parent)
        {
            return createTextCell(row, column, v, parent);
        }

        private View createDisabledCell(int row, int column, View v, ViewGroup parent)
        {
            return createTextCell(row, column, v, parent);
        }

        /**
         * The corner cell gets its fixed label only when first created; a recycled view is
         * returned unchanged.
         */
        private View createFixedCell(int row, int column, View v, ViewGroup parent)
        {
            if (v == null)
            {
                v = new TextView(parent.getContext());
                v.setBackgroundColor(fixColor);
                TextView t = (TextView)v;
                t.setTextIsSelectable(false);
                t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                t.setTypeface(null, Typeface.BOLD);
                t.setGravity(Gravity.CENTER);
                t.setTextColor(getResources().getColor(android.R.color.white));
                t.setText(getResources().getText(R.string.OrizPnt_ColFix));
                t.setTag(Integer.valueOf(row));
            }

            return v;
        }

        /**
         * The click listener is attached only when the view is created; a recycled view is rebound
         * below by updating its tag and icon.
         */
        private View createCheckCell(int row, int column, View v, ViewGroup parent)
        {
            if (v == null)
            {
                final PointRow record = rows.get(row);

                v = new ImageView(parent.getContext());
                ImageView img = (ImageView)v;
                img.setBackgroundColor(Color.WHITE);
                img.setTag(Integer.valueOf(row));
                img.setImageResource(stateIcons[record.state]);
                img.setScaleType(ScaleType.CENTER);
                img.setOnClickListener(new ThrottledClickListener()
                {
                    @Override
                    public void onThrottledClick(View view)
                    {
                        ImageView img = (ImageView)view;
                        // The row index comes from the tag set when the view was last bound, not
                        // from the row captured at creation.
                        int index = ((Integer)img.getTag()).intValue();
                        PointRow record = rows.get(index);

                        // The toggle flips only the checked bit and keeps the colour: 0↔1 and 2↔3;
                        // any other state is left as it is.
                        switch (record.state)
                        {
                            case 0:
                            case 2:
                            {
                                record.state++;
                                break;
                            }
                            case 1:
                            case 3:
                            {
                                record.state--;
                                break;
                            }
                        }

                        // Only indices inside the native point count are forwarded; the native
                        // side inverts that point's use and recomputes with the checkbox's current
                        // state.
                        if (index < NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcHandle))
                            NativeLibGmw5ucsa.CalcRotoTras_InvertConsPntAt(calcHandle, index, likePregeo, scaleCheck.isChecked());

                        // refreshResults rebuilds every row's state from the native flags, so the
                        // native result, not the local toggle, decides the final icon.
                        refreshResults();
                    }
                });
            }

            ImageView cell = (ImageView)v;
            cell.setTag(Integer.valueOf(row));
            cell.setImageResource(stateIcons[rows.get(row).state]);
            return v;
        }

        /**
         * Header cells are created with white bold text; the name column is left-aligned and the
         * data columns right-aligned.
         */
        private View createTitleCell(int row, int column, View v, ViewGroup parent)
        {
            if (v == null)
            {
                v = new TextView(parent.getContext());
                v.setBackgroundColor(fixColor);
                TextView head = (TextView)v;
                head.setTextIsSelectable(false);
                head.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                head.setTypeface(null, Typeface.BOLD);
                head.setTextColor(getResources().getColor(android.R.color.white));
                if (column > 0)
                    head.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    head.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            // Column -1 never reaches here because the corner is type 0; for example, in
            // east/north mode column 1 shows headerLabels[2] and column 2 shows headerLabels[1].
            if (column >= 0)
            {
                // with east/north display the two coordinate headers swap places
                if (column == 1 && eastNorth)
                    ((TextView)v).setText(headerLabels[column+1]);
                else if (column == 2 && eastNorth)
                    ((TextView)v).setText(headerLabels[column-1]);
                else
                    ((TextView)v).setText(headerLabels[column]);
            }

            return v;
        }

        /**
         * Shared renderer for data cells; item.values is indexed by data column 0..3.
         */
        private View createTextCell(int row, int column, View v, ViewGroup parent)
        {
            if (v == null)
            {
                v = new TextView(parent.getContext());
                TextView t = (TextView)v;
                t.setBackgroundColor(Color.WHITE);
                t.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                t.setGravity(Gravity.CENTER_VERTICAL);
            }

            // Data columns after the name are right-aligned so the numbers line up.
            if (column > 0)
                ((TextView)v).setGravity(Gravity.RIGHT);

            // Rows outside the list keep whatever text the recycled view already had.
            if (row >= 0 && row < rows.size())
            {
                PointRow item = rows.get(row);
                TextView textView = (TextView)v;
                if (textView != null)
                    textView.setText(item.values[column]);
            }

            return v;
        }

        @Override
        public int getColumnWidth(int column)
        {
            // The +1 offset maps column -1 to the icon width of 40 dp.
            return Math.round(columnWidths[column+1]*density);
        }

        @Override
        public int getRowHeight(int row)
        {
            // The header row is 35 dp tall and data rows are 45 dp, both scaled by density.
            int pad = Math.round((row == -1 ? 35 : 45)*density);
            return pad;
        }

        /**
         * Mapping: (-1,-1) gives 0 for the corner, (row,-1) gives -1 for the icon, (-1,col) gives
         * 1 for a title, and otherwise column+2, so data columns 0..3 become types 2..5.
         */
        @Override
        public int getItemViewType(final int row, final int column)
        {
            if (column == -1)
            {
                if (row == -1)
                    return 0;
                else
                    return -1;
            }
            else if (row == -1)
            {
                return 1;
            }

            return column + 2;
        }

        /**
         * Counts only the data columns; the icon column -1 is handled separately by the table.
         */
        @Override
        public int getColumnCount() { return 4; }

        @Override
        public int getViewTypeCount() {  return 6; }

        private ArrayList<PointRow> rows = new ArrayList<PointRow>();

        /**
         * values keeps the order name, first coordinate, second coordinate, residual, matching
         * data columns 0..3.
         */
        private class PointRow
        {
            private PointRow(int state, String name, String e_x, String n_y, String resid)
            {
                values = new String[]{name, e_x, n_y, resid};
                this.state = state;
            }

            private final String[] values;
            private int state;
        }

        private final float density;
    }

    /**
     * Recreates the rows as blank, state-0 placeholders, one per native point, so that
     * refreshResults can fill them by index.
     */
    public void refreshRows()
    {
        PointsAdapter adapter = (PointsAdapter)pointTable.getAdapter();
        adapter.clearRows();
        int cnt = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcHandle);
        for (int i=0; i<cnt; )
        {
            adapter.addRow(0, "", "", "", "");
            ++i;
        }
    }

    /**
     * Reads each point's flags, name and numbers from the native calculation through single-use
     * out arrays, then updates the rows, the result fields and the activity's Next button.
     */
    public void refreshResults()
    {
        PointsAdapter adapter = (PointsAdapter)pointTable.getAdapter();
        int[] idDsUnPvt = new int[1];
        boolean[] flags = new boolean[2];
        String[] name = new String[1];
        double[] dou = new double[3];

        boolean calcOK =  NativeLibGmw5ucsa.CalcRotoTras_GetCalcoloOK(calcHandle);
        int cnt = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcHandle);
        for (int i=0; i<cnt; )
        {
            // Fills name[0], flags[0..1] and dou[0..2] for point i.
            NativeLibGmw5ucsa.CalcRotoTras_GetDatiPntAt(calcHandle, i, idDsUnPvt, flags, name, dou);

            // flags[0] selects the white pair (0/1) over the red pair (2/3), and flags[1] selects
            // checked; for example, flags {false, true} gives state 3.
            int value = -1;

            if (flags[0])
            {
                if (flags[1])
                    value = 1;
                else
                    value = 0;
            }
            else
            {
                if (flags[1])
                    value = 3;
                else
                    value = 2;
            }

            // Coordinates and residual are shown only for points in use and only when the fit
            // succeeded; dou[0] and dou[1] are the coordinates and dou[2] is the residual,
            // formatted as a medium coordinate distance.
            if (flags[1] && calcOK)
            {
                String[] ascD0 = new String[1];
                String[] ascD1 = new String[1];
                boolean[] someFlags = new boolean[1];
                NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dou[0], dou[1], ascD0, ascD1, someFlags);
                String residual = NativeLibGdk0lang.MeasUnitUtils_DistToString(dou[2], NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
                adapter.updateRow(i, value, name[0], ascD0[0], ascD1[0], residual);
            }
            else
                adapter.updateRow(i, value, name[0], "", "", "");
            ++i;
        }

        if (calcOK)
        {
            long convLocaleHandle = NativeLibGmw5ucsa.CalcRotoTras_GetConvLocal(calcHandle);
            String s = getResources().getString(R.string.Calibr_CalcResult_ok);

            // Scala e Angolo
            if (likePregeo)
            {
                final double scale = NativeLibGc2cogr.ConvLocal_GetScala(convLocaleHandle);
                // Locale.US fixes the decimal point; for example, a scale of 1.00012345 is shown
                // as "1.0001".
                s = String.format(Locale.US, "%s: Scala appl.= %.4f", s, scale);
            }
            resultLabel.setText(s);

            double angRot = NativeLibGc2cogr.ConvLocal_GetAngRot(convLocaleHandle);
            // The angle is reversed as 400 minus the value before LimiteAng0_400 is applied; for
            // example, 10 becomes 390.
            angRot = NativeLibGdk0lang.LimiteAng0_400(400 - angRot);
            meanDistEdit.setValue(NativeLibGc2cogr.ConvLocal_GetMnScart(convLocaleHandle));
            maxDistEdit.setValue(NativeLibGc2cogr.ConvLocal_GetMxScart(convLocaleHandle));
            scaleEdit.setValue(NativeLibGmw5ucsa.CalcRotoTras_GetScalaCalc(calcHandle));
            angleEdit.setValue(angRot);

            ((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled(true);
        }
        else
        {
            // On failure all four result fields receive the same value 1.7E200 and Next is
            // disabled.
            resultLabel.setText(R.string.Calibr_CalcResult_err);
            meanDistEdit.setValue(1.7E200);
            maxDistEdit.setValue(1.7E200);
            scaleEdit.setValue(1.7E200);
            angleEdit.setValue(1.7E200);

            ((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled(false);
        }
    }

    /**
     * Applies likePregeo to the title and the scale checkbox, and enables measuring only when
     * connected and at least one group matches.
     */
    public void refreshControls()
    {
        if (likePregeo)
        {
            final String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " +
                    getResources().getString(R.string.OrizPnt_DlgTitlePregeo);
            getActivity().setTitle(title);

            scaleCheck.setEnabled(false);
            // INVISIBLE is the inherited View constant; the checkbox keeps its layout space.
            scaleCheck.setVisibility(TableFixHeaders.INVISIBLE);

        }
        else
        {
            scaleCheck.setEnabled(true);
            scaleCheck.setVisibility(TableFixHeaders.VISIBLE);
        }

        measureButton.setEnabled(connected && oneGroupToElab);
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        state.putBoolean("bIsConnectd", connected);
        state.putBoolean("bOneGrpToElab", oneGroupToElab);
        // The handle is a native pointer stored as a long, so it is meaningful only within the
        // same process.
        state.putLong("pCalcRotoTrasl", calcHandle);
        state.putBoolean("bLikePregeo", likePregeo);
        // Saves the checkbox state, which checkedListener keeps equal to scaleEnabled.
        state.putBoolean("bScala", scaleCheck.isChecked());
    }

    @Override
    public boolean canGoBack()
    {
        return true;
    }

    @Override
    public void commitPage()
    {
        // The scale choice is written back first, then GetVars reads the results out before the
        // native object is deleted; calcHandle still holds the old value afterwards, so it must
        // not be used again.
        NativeLibGc2cogr.ConvCoord_SetCalcScalaEq1(calibrationActivity.convCoordHandle, scaleEnabled);
        NativeLibGmw5ucsa.CalcRotoTras_GetVars(calcHandle);
        NativeLibGmw5ucsa.CalcRotoTras_DeleteInstance(calcHandle);
    }
}
