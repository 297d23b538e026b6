/*
 * Computes and shows the X/Y/Z shift that fits the projected calibration points, and lets the user
 * measure more points. rebuildPage refills the native point container proiezPntHandle and gets the
 * shift and the mean and maximum residuals. It then loads each point, with the shift applied, into
 * PointsAdapter for the fixed-header table. onResume shows those numbers, and updateButtons
 * enables Next only when all three shift components pass isWithinLimit. The measure button opens
 * point selection for groupIndex, and onCalibrationFinish rebuilds the page afterwards.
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
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Calibration page that derives an X/Y/Z translation from the projected points. It lists each
 * point with the translation applied and shows the mean and maximum residuals. commitPage stores the
 * translation into the base GPS datum conversion.
 */
public class TrasfPntFragment extends BaseCalibrationFragment
{

    protected TableFixHeaders pointTable;
    /**
     * Column titles indexed by data column and read by createUnitCell, so the resource array needs
     * at least five entries.
     */
    protected String[]        headers;
    /**
     * Background colour of the row-number cells and the header cells.
     */
    protected int             accentColor;

    Button   measureButton;
    TextView resultLabel;

    GEditDist meanResidualEdit;
    GEditDist maxResidualEdit;

    GEditTxt translationEdit;
    /**
     * Native GPS library handle, fetched in onCreateView and passed to the ProiezPnt lookups in
     * rebuildPage.
     */
    long                     libGpsHandle;
    ThrottledClickListener   measureClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Reachable only while the button is enabled, and updateButtons enables it only when
            // groupIndex is not -1.
            calibrationActivity.openPunOriGeoSelect(groupIndex);
        }
    };

    /**
     * Together with groupIndex, decides in updateButtons whether measuring is possible.
     */
    boolean connected          = false;
    /**
     * Stays -1 when the current group does not use this conversion, which keeps the measure button
     * disabled.
     */
    int     groupIndex         = -1;
    /**
     * Native container of projected points. It is created on first creation, kept by its numeric
     * value across recreation, and deleted in commitPage.
     */
    long    proiezPntHandle    = 0;
    /**
     * These start at 1.7E200. onCreateView always calls rebuildPage, which overwrites all five
     * before onResume tests them with isWithinLimit.
     */
    double  maxResidual        = 1.7E200;
    double  meanResidual       = 1.7E200;
    double  zDiff              = 1.7E200;
    double  yDiff              = 1.7E200;
    double  xDiff              = 1.7E200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage03_trasfpnt, container, false);

        String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - "
                + getResources().getString(R.string.TrasfPnt_DlgTitle);
        getActivity().setTitle(title);

        headers = getResources().getStringArray(R.array.trasfpnt_tableHeaders);
        accentColor = getResources().getColor(R.color.custbtn_blue25);

        pointTable = (TableFixHeaders) view.findViewById(R.id.trasfpnt_tablePnt);
        PointsAdapter adapter = new PointsAdapter(getActivity());
        pointTable.setAdapter(adapter);

        measureButton = (Button) view.findViewById(R.id.trasfpnt_btnMis);
        resultLabel = (TextView) view.findViewById(R.id.trasfpnt_lblResult);

        meanResidualEdit = (GEditDist) view.findViewById(R.id.trasfpnt_edtScMedio);
        maxResidualEdit = (GEditDist) view.findViewById(R.id.trasfpnt_edtScMax);
        translationEdit = (GEditTxt) view.findViewById(R.id.trasfpnt_edtTrasl);

        libGpsHandle = NativeLibGmw8flce.GetLibGps();

        if(savedInstanceState == null)
        {
            connected = ((JDlgUserCalibrationMain) getActivity()).isConnectionReady(true);
            long hCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGpsHandle);

            groupIndex = -1;

            // The group index is looked up only when the current group is processed with this same
            // conversion.
            if(NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(hCurrGrp, calibrationActivity.convCoordHandle))
            {
                // One-element out-parameter that the native call fills with the group's index.
                int[] iGrpTo = new int[1];
                NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(libGpsHandle, hCurrGrp, iGrpTo);
                groupIndex = iGrpTo[0];
            }

            proiezPntHandle = NativeLibGmw5ucsa.ProiezPnt_NewProiezPnts();
        }
        else
        {
            connected = savedInstanceState.getBoolean("bIsConnectd");

            groupIndex = savedInstanceState.getInt("iGrpDif");

            // Only the numeric handle travels in the bundle; no new container is created on this
            // path.
            proiezPntHandle = savedInstanceState.getLong("pvProiezPnt");
        }

        rebuildPage();

        measureButton.setOnClickListener(measureClickListener);

        return view;
    }

    @Override
    public void onResume()
    {
        // Residuals are shown even when the shift fails the limit check; only the result label and
        // the translation text depend on that check.
        meanResidualEdit.setValue(meanResidual);
        maxResidualEdit.setValue(maxResidual);

        if(NativeLibMercurio.isWithinLimit(xDiff) && NativeLibMercurio.isWithinLimit(yDiff)
                && NativeLibMercurio.isWithinLimit(zDiff))
        {
            resultLabel.setText(R.string.Calibr_CalcResult_ok);

            // Each component is formatted as a coordinate distance at medium size and written
            // after its axis letter.
            String strRes = "";
            strRes += "X: " + NativeLibGdk0lang.MeasUnitUtils_DistToString(xDiff,
                    NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
            strRes += "Y: " + NativeLibGdk0lang.MeasUnitUtils_DistToString(yDiff,
                    NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
            strRes += "Z: " + NativeLibGdk0lang.MeasUnitUtils_DistToString(zDiff,
                    NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
            translationEdit.setText(strRes);
        }
        else
        {
            resultLabel.setText(R.string.Calibr_CalcResult_err);

            translationEdit.setText("");
        }

        // updateButtons repeats the same three-way limit test, so the Next button always matches
        // the result label.
        updateButtons();

        super.onResume();
    }

    public void rebuildPage()
    {
        // Cleared first so that each rebuild, including the one from onCalibrationFinish, starts
        // from an empty container rather than adding to the earlier points.
        NativeLibGmw5ucsa.ProiezPnt_ClearProiezPnts(proiezPntHandle);
        NativeLibGmw5ucsa.ProiezPnt_FindPnts(calibrationActivity.convCoordHandle, libGpsHandle, NativeLibGmw8flce.GetLibPnt(),
                proiezPntHandle);

        double[] pDiffXYZ = new double[3];
        // The shift comes back through a three-element array in X, Y, Z order.
        NativeLibGmw5ucsa.ProiezPnt_CalcDiff(libGpsHandle, NativeLibGmw8flce.GetLibPnt(), proiezPntHandle, pDiffXYZ);

        xDiff = pDiffXYZ[0];
        yDiff = pDiffXYZ[1];
        zDiff = pDiffXYZ[2];

        double[] pdblScartoMedio = new double[2];
        // Residuals are computed against the shift just obtained; element 0 is the mean and
        // element 1 the maximum.
        NativeLibGmw5ucsa.ProiezPnt_CalcScarto(proiezPntHandle, xDiff, yDiff, zDiff, pdblScartoMedio);

        meanResidual = pdblScartoMedio[0];
        maxResidual = pdblScartoMedio[1];

        int nCount = NativeLibGmw5ucsa.ProiezPnt_SizeProiezPnts(proiezPntHandle);

        PointsAdapter adapter = (PointsAdapter) pointTable.getAdapter();
        // Rows are rebuilt from scratch, and addRow notifies the table after each insert.
        adapter.clearRows();

        for(int i = 0; i < nCount; i++)
        {
            String strValue = NativeLibGmw5ucsa.ProiezPnt_GetName(proiezPntHandle, i);
            // Four values per point: X, Y and Z, then a fourth value that is shown without the
            // shift.
            double[] vectors = new double[4];
            NativeLibGmw5ucsa.ProiezPnt_GetValue(proiezPntHandle, i, vectors);

            // Example: a point with X 100.00 and xDiff 0.25 is listed as 100.25, while vectors[3]
            // is shown as read.
            vectors[0] += xDiff;
            vectors[1] += yDiff;
            vectors[2] += zDiff;

            adapter.addRow(
                    strValue,
                    NativeLibGdk0lang.MeasUnitUtils_DistToString(vectors[0],
                            NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false),
                    NativeLibGdk0lang.MeasUnitUtils_DistToString(vectors[1],
                            NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false),
                    NativeLibGdk0lang.MeasUnitUtils_DistToString(vectors[2],
                            NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false),
                    NativeLibGdk0lang.MeasUnitUtils_DistToString(vectors[3],
                            NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false)
            );
        }
    }

    public void updateButtons()
    {
        // Example: with connected true but groupIndex -1, the button stays disabled.
        measureButton.setEnabled(connected && (groupIndex != -1));

        if(NativeLibMercurio.isWithinLimit(xDiff) && NativeLibMercurio.isWithinLimit(yDiff)
                && NativeLibMercurio.isWithinLimit(zDiff))
        {
            ((JDlgUserCalibrationMain) getActivity()).btnNext.setEnabled(true);
        }
        else
        {
            ((JDlgUserCalibrationMain) getActivity()).btnNext.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keys match those read in onCreateView. The shift and residuals are not saved, because
        // rebuildPage recomputes them on every creation.
        outState.putBoolean("bIsConnectd", connected);

        outState.putInt("iGrpDif", groupIndex);

        outState.putLong("pvProiezPnt", proiezPntHandle);
    }

    /**
     * Writes the shift as the three translation terms of the base GPS datum conversion, with the
     * other four coefficients set to 0.0.
     */
    @Override
    public void commitPage()
    {
        // Update geodetic system conversion
        NativeLibGc2cogr.DatumConv_SetCoeffFromStd(
                NativeLibGc2cogr.ConvCoord_GetConvDtBaseGps(calibrationActivity.convCoordHandle),
                xDiff, yDiff, zDiff, 0.0, 0.0, 0.0, 0.0);

        // After this, proiezPntHandle refers to a deleted container and must not be passed to
        // rebuildPage again.
        NativeLibGmw5ucsa.ProiezPnt_DeleteProiezPnts(proiezPntHandle);
    }

    @Override
    public void onCalibrationFinish()
    {
        // Recomputes the shift, the residuals and the table rows from the current points, using
        // the same container handle.
        rebuildPage();
    }

    @Override
    public boolean canGoBack()
    {
        // Leaving the page is always allowed; the shift check gates only the Next button, through
        // updateButtons.
        return true;
    }

    /**
     * Table model for TableFixHeaders. Column -1 holds the row number and row -1 the header row.
     * Columns 0 to 4 hold the name, X, Y, Z and the fourth value.
     */
    public class PointsAdapter extends BaseDataSource
    {

        /**
         * Widths in dp indexed by column + 1: 40 for the row-number column, 150 for the name and
         * 120 for each value column.
         */
        private final int       columnWidths[] = {40, 150, 120, 120, 120, 120};
        /**
         * Screen density used to turn the dp sizes into pixels.
         */
        private       float     density;
        private       ArrayList<RowData> rows           = new ArrayList<RowData>();

        private class RowData
        {
            private final String cells[];

            private RowData(String strNome, String strX, String strY, String strZ, String strScarto)
            {
                // Cell order matches data columns 0 to 4, which createValueCell indexes directly.
                cells = new String[] {
                        strNome, strX, strY, strZ, strScarto
                };
            }
        }

        public PointsAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }

        public void addRow(String strNome, String strX, String strY, String strZ, String strScarto)
        {
            rows.add(new RowData(strNome, strX, strY, strZ, strScarto));
            notifyDataChanged();
        }
        public void clearRows()
        {
            rows.clear();
            notifyDataChanged();
        }

        // ---------- Adapter overrides ----------

        @Override
        public int getColumnCount()
        {
            // The name column plus four value columns; the row-number column at -1 is not counted.
            return 1 + 4;
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public int getColumnWidth(int groupPosition)
        {
            // Example: at density 1.5 the row-number column (-1) is 40 × 1.5 = 60 px and the name
            // column (0) is 150 × 1.5 = 225 px.
            return Math.round(columnWidths[groupPosition + 1] * density);
        }

        @Override
        public int getRowHeight(int groupPosition)
        {
            // The header row is 35 dp and data rows are 45 dp; at density 2.0 that gives 70 px and
            // 90 px.
            return Math.round(((groupPosition == -1) ? 35 : 45) * density);
        }

        /**
         * The row-number test comes first, so the corner cell (-1, -1) is type 0. Data columns 0
         * to 4 get ids 2 to 6, one id per column.
         */
        @Override
        public int getItemViewType(int groupPosition, int childPosition)
        {
            // Row number column
            if(childPosition == -1) return 0;
            // Column header row
            else if(groupPosition == -1) return 1;
            // Data
            return 2 + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View cv,
                                ViewGroup parent)
        {
            // Types 0 and 1 build the row-number and header cells; types 2 to 6 all end in
            // createValueCell.
            switch(getItemViewType(groupPosition, childPosition))
            {
            case 0: return createHeaderCell(groupPosition, childPosition, cv, parent);
            case 1: return createUnitCell(groupPosition, childPosition, cv, parent);
            case 2: return createLeftDataCell(groupPosition, childPosition, cv, parent);
            case 3: return createCenterDataCell(groupPosition, childPosition, cv, parent);
            case 4: return createRightDataCell(groupPosition, childPosition, cv, parent);
            case 5: return createSpanDataCell(groupPosition, childPosition, cv, parent);
            case 6: return createFooterDataCell(groupPosition, childPosition, cv, parent);
            // Only reached for an id outside 0 to 6.
            default: throw new RuntimeException("wtf?");
            }
        }
        private View createLeftDataCell(int groupPosition, int childPosition, View cv,
                                        ViewGroup parent)
        {
            return createValueCell(groupPosition, childPosition, cv, parent);
        }
        private View createCenterDataCell(int groupPosition, int childPosition, View cv,
                                          ViewGroup parent)
        {
            return createValueCell(groupPosition, childPosition, cv, parent);
        }
        private View createRightDataCell(int groupPosition, int childPosition, View cv,
                                         ViewGroup parent)
        {
            return createValueCell(groupPosition, childPosition, cv, parent);
        }
        private View createSpanDataCell(int groupPosition, int childPosition, View cv,
                                        ViewGroup parent)
        {
            return createValueCell(groupPosition, childPosition, cv, parent);
        }
        private View createFooterDataCell(int groupPosition, int childPosition, View cv,
                                          ViewGroup parent)
        {
            return createValueCell(groupPosition, childPosition, cv, parent);
        }
        private View createHeaderCell(int groupPosition, int childPosition, View cv,
                                      ViewGroup parent)
        {
            // Styling is applied once, to new views only; the text below is set on every call,
            // including for reused views.
            if(cv == null)
            {
                cv = new TextView(parent.getContext());
                cv.setBackgroundColor(accentColor);

                TextView txtView = (TextView) cv;
                txtView.setTextIsSelectable(false);
                txtView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                txtView.setTypeface(null, Typeface.BOLD);
                txtView.setGravity(Gravity.CENTER);
                txtView.setTextColor(getResources().getColor(android.R.color.white));
            }

            // Row number, empty for the corner cell
            if(groupPosition == -1)
            {
                ((TextView) cv).setText("");
            }
            else
            {
                ((TextView) cv).setText(String.valueOf(groupPosition + 1));
            }

            return cv;
        }
        private View createUnitCell(int groupPosition, int childPosition, View cv,
                                    ViewGroup parent)
        {
            if(cv == null)
            {
                cv = new TextView(parent.getContext());
                cv.setBackgroundColor(accentColor);

                TextView txtView = (TextView) cv;
                txtView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                txtView.setTypeface(null, Typeface.BOLD);
                txtView.setTextIsSelectable(false);
                txtView.setTextColor(getResources().getColor(android.R.color.white));
                // The name column is left-aligned and the value columns are right-aligned.
                if(childPosition > 0){
                    txtView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }else{
                    txtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            ((TextView) cv).setText(headers[childPosition]);
            return cv;
        }
        private View createValueCell(int groupPosition, int childPosition, View cv,
                                     ViewGroup parent)
        {
            if(cv == null)
            {
                cv = new TextView(parent.getContext());

                TextView txtView = (TextView) cv;
                txtView.setBackgroundColor(Color.WHITE);
                txtView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                txtView.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Value columns are right-aligned; column 0 keeps the vertical centring set when the
            // view was created.
            if(childPosition > 0){
                ((TextView) cv).setGravity(Gravity.RIGHT);
            }
            // Positions outside the row list, such as the header row -1, get no text here.
            if(groupPosition >= 0 && groupPosition < rows.size())
            {
                RowData data = rows.get(groupPosition);
                TextView txtView = (TextView) cv;
                if(txtView != null)
                {
                    txtView.setText(data.cells[childPosition]);
                }
            }

            return cv;
        }



        @Override
        public int getViewTypeCount()
        {
            // Equals the number of distinct ids getItemViewType can return, 0 through 6.
            return 7;
        }

    }

}
