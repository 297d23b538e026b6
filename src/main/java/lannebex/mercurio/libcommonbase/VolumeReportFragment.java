/*
 * Builds a report of terrain volume results held by the host dialog, both as ListView rows and as
 * text. buildReport reads the volume-calculation handle or, when that is zero, the calc-volume
 * handle from the dialog. Each append helper adds a row to ReportAdapter and also extends a
 * CRLF-separated string, which is finally handed to the dialog as export text. RowItem.rowType
 * picks the row layout in getView and is carried across recreation by saveRows and restoreRows.
 * refresh and reload ask the dialog to recalculate before rebuilding.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc5uccl;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class VolumeReportFragment extends BaseFragment{

    protected ListView listView;

    /**
     * The host activity, cast in onCreateView; it supplies the handles and receives the export
     * text.
     */
    JDlgDTMVol volumeDialog;

    private ReportAdapter adapter;

    public ArrayList<RowItem> rows = new ArrayList<VolumeReportFragment.RowItem>();

    /**
     * One list row: rowType 0 is a title with only text, 1 is a text/value pair, 2 is the same
     * pair drawn with the title layout, and 3 is text plus four values.
     */
    public class RowItem{
        public String text;
        public int rowType;
        public String value;
        public String valueTwo;
        public String valueThree;
        public String valueFour;

        /**
         * Used only by restoreRows, which then sets every field from the bundle; rowType stays at
         * its default 0 until then.
         */
        private RowItem() {
            text = "";
            value = "";
            valueTwo = "";
            valueThree = "";
            valueFour = "";
        }

        /**
         * Leaves the value fields null, so the arrays saved for title rows can hold null entries.
         */
        private RowItem(String text) {
            this.text = text;
            this.rowType = 0;
        }

        /**
         * isBold true gives type 2, false gives type 1.
         */
        private RowItem(String text, String value, boolean isBold) {
            this.text = text;
            this.value = value;
            this.rowType = isBold ? 2 : 1;
        }
        private RowItem(String text, String value, String valueTwo, String valueThree, String valueFour) {
            this.text = text;
            this.value = value;
            this.valueTwo = valueTwo;
            this.valueThree = valueThree;
            this.valueFour = valueFour;
            this.rowType = 3;
        }
    }

    public VolumeReportFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = inflater.inflate(R.layout.lcb_fragment_mercurio_dtmvol_pageres, container, false);
        // The host must be a JDlgDTMVol, or this cast throws ClassCastException.
        volumeDialog = (JDlgDTMVol) getActivity();
        listView = (ListView) mainView.findViewById(R.id.dtmvol_pageres_listview);

        // A fresh fragment recalculates and builds the report; a recreated one only restores the
        // saved rows and does not call the dialog.
        if (savedInstanceState == null) {
            adapter = new ReportAdapter(getActivity());
            refresh();
        }
        else {
            adapter = new ReportAdapter(getActivity(), savedInstanceState);
        }

        listView.setAdapter(adapter);

        return mainView;
    }

    /**
     * Unlike refresh, this does not check volumeDialog for null or change the dialog's buttons, so
     * onCreateView must have run first.
     */
    public void reload() {
        volumeDialog.calcVolumes();
        buildReport();
    }

    @Override
    public void refresh() {
        // Null until onCreateView has set it; in that case nothing is rebuilt.
        if (volumeDialog != null) {
            volumeDialog.setSaveVisible(true);
            volumeDialog.setAdvancedVisible(true);
            volumeDialog.setAddVisible(false);
            volumeDialog.setPlaneVisible(false);
            // Volumes are recalculated before buildReport reads them through the dialog's handles.
            volumeDialog.calcVolumes();
            buildReport();
        }
    }


    /**
     * Each append helper does two things: it adds one typed row to the adapter and returns report
     * with the same text plus CRLF. Callers must keep the returned string, because String is
     * immutable.
     */
    String appendLine(String report, String text) {
        adapter.addTitleRow(text);
        return report.concat(text).concat("\r\n");
    }

    String appendRow(String report, String textText, String textValue) {
        adapter.addRow(textText, textValue, false);
        return report.concat(textText).concat(textValue).concat("\r\n");
    }

    String appendBoldRow(String report, String textText, String textValue) {
        adapter.addRow(textText, textValue, true);
        return report.concat(textText).concat(textValue).concat("\r\n");
    }

    String appendFiveValueRow(String report, String textText, String textValue, String textValueTwo, String textValueThree,
            String textValueFour) {
        adapter.addFiveValueRow(textText, textValue, textValueTwo, textValueThree, textValueFour);
        // The values are joined with no separator; column spacing comes from padLeft at the call
        // site.
        return report.concat(textText).concat(textValue).concat(textValueTwo).concat(textValueThree).concat(textValueFour).concat("\r\n");
    }

    // Adds an empty line to the exported text; the list gets no row for it.
    String appendTitle(String report) {
        adapter.clearRows();
        return report.concat("\r\n");
    }

    // Trims the text and pads it with spaces on the left up to totalLength (0 leaves it unchanged).
    String padLeft(String text, int totalLength) {
        String retValue = text;
        if (totalLength != 0) {
            retValue = retValue.trim();
            // Example: " 12.5 " with 8 becomes "    12.5". Text already longer than totalLength is
            // returned trimmed, never cut. Null text with a nonzero length throws
            // NullPointerException at trim.
            while (retValue.length() < totalLength) {
                retValue = " " + retValue;
            }
        }
        else {
            return retValue;
        }
        return retValue;
    }

    /**
     * Formats the value with the medium unit size for the given kind of measure; the unit label is
     * added separately through areaUnit or volumeUnit.
     */
    String formatValue(double dValue, NativeLibGdk0lang.enumMeasUnitValue eMeasUnitValue) {
        return NativeLibGdk0lang.MeasUnitUtils_ValueToString(dValue, eMeasUnitValue.m_iValue,
                -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
    }

    String areaUnit() {
        return NativeLibGdk0lang.MeasUnitUtils_GetAreaLabel("", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, true);
    }

    String volumeUnit() {
        return NativeLibGdk0lang.MeasUnitUtils_GetVolumeLabel("", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, true);
    }

    void buildReport() {
        // Empties the row list so each build starts over. With both handles zero the list stays
        // empty and the export text is an empty string.
        adapter.activity.clear();
        String report = new String("");

        long volHandle = volumeDialog.getVolHandle();
        long calcVolHandle = volumeDialog.getCalcVolHandle();

        // A nonzero volume handle takes precedence; the calc-volume branch runs only when it is
        // zero.
        if (volHandle != 0) {
            // The first row is bold and names the DTM; the title call after it adds a blank line
            // to the text only.
            report = appendBoldRow(report, getResources().getString(R.string.DtmCalcVol_RowTitle), NativeLibGc5uccl.GestCalcVolumi_GetNameDtmPrjTriOrg(volHandle));
            report = appendTitle(report);

            long pVcInfo = volumeDialog.getVcInfo();
            // From here the text grows in sLine and is copied back to report at the end of the
            // branch.
            String sLine = report;
            double dKCoeff = NativeLibGc5uccl.VcInfo_GetKcoef(pVcInfo);

            // When this flag is set, the K coefficient row is shown, heights in the point table
            // are computed from the 3D plane, and the cut volume is scaled by K below.
            boolean isCalcWithStero = NativeLibGc5uccl.VcInfo_GetSterroEqRiporto(pVcInfo);
            if (isCalcWithStero) {
                sLine = appendLine(sLine, getResources().getString(R.string.DtmCalcVol_RowCutFill));
                sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowCutFill2),
                        NativeLibMercurio.formatDouble(dKCoeff, 0, 3));

                sLine = appendTitle(sLine);
            }

            long dtmVolPlane3D = volumeDialog.getPlane3D();
            // Mode 1 adds one horizontal-plane height row, and mode 2 adds a header and three
            // point rows; any other mode adds nothing here.
            switch (NativeLibGc5uccl.VcInfo_GetPlaneMode(pVcInfo)) { 
                case 1:
                    sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowHorzPlan),
                            padLeft(formatValue(NativeLibGc5uccl.VcInfo_GethHeight(pVcInfo), NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote), 8));
                    break;

                case 2:
                    sLine = appendLine(sLine, getResources().getString(R.string.DtmCalcVol_RowIncPlan).concat(" ")
                            .concat(getResources().getString(R.string.DtmCalcVol_RowInc3Pt)));
                    sLine = appendTitle(sLine);
                    // Header cells use the same widths as the data rows below (10, 20, 15, 15,
                    // 15), so the exported columns line up.
                    sLine = appendFiveValueRow(sLine, padLeft(getResources().getString(R.string.DtmCalcVol_RowPtN), 10),
                            padLeft(getResources().getString(R.string.DtmCalcVol_RowName), 20),
                            padLeft(getResources().getString(R.string.DtmCalcVol_RowNord), 15),
                            padLeft(getResources().getString(R.string.DtmCalcVol_RowEst), 15),
                            padLeft(getResources().getString(R.string.DtmCalcVol_RowQuo), 15));

                    // Exactly three points are read, at indices 0 to 2, and numbered 1 to 3 in the
                    // first column. The Y coordinate goes under the RowNord header and X under
                    // RowEst. The last column is the plane height at X,Y when the flag is set,
                    // otherwise the stored Z.
                    for (int iT = 0; iT < 3; iT++) {
                        sLine = appendFiveValueRow(sLine, padLeft(NativeLibMercurio.formatDouble(iT + 1, 10, 0), 10),
                                padLeft(NativeLibGc5uccl.VcInfo_GetimName(pVcInfo, iT), 20),
                                padLeft(NativeLibMercurio.formatDouble(NativeLibGc5uccl.VcInfo_Getim3Ypia(pVcInfo, iT), 15, 3), 15),
                                padLeft(NativeLibMercurio.formatDouble(NativeLibGc5uccl.VcInfo_Getim3Xpia(pVcInfo, iT), 15, 3), 15),
                                isCalcWithStero ?
                                        padLeft(NativeLibMercurio.formatDouble(NativeLibGdk3geom.Plane3D_CalcoloQuotaSuRiferimento(dtmVolPlane3D,
                                        NativeLibGc5uccl.VcInfo_Getim3Xpia(pVcInfo, iT), NativeLibGc5uccl.VcInfo_Getim3Ypia(pVcInfo, iT)), 15, 3), 15) :
                                        padLeft(NativeLibMercurio.formatDouble(NativeLibGc5uccl.VcInfo_Getim3Zpia(pVcInfo, iT), 15, 3), 15)
                                );
                    }

                    if (isCalcWithStero) {
                        sLine = appendTitle(sLine);
                        // The note row is padded to width 15 and appears only when the heights
                        // were computed from the plane.
                        sLine = appendLine(sLine, padLeft(getResources().getString(R.string.DtmCalcVol_RowQuoInfo), 15));
                    }
                    break;
            }

            // Both totals are read before the K scaling, so dVrTot and the unscaled dVfTot come
            // straight from the native info.
            double dVfTot = NativeLibGc5uccl.VcInfo_GetVolSter(pVcInfo);
            double dVrTot = NativeLibGc5uccl.VcInfo_GetVolRip(pVcInfo);
            sLine = appendTitle(sLine);
            sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowSupTotH),
                    padLeft(formatValue(NativeLibGc5uccl.VcInfo_GetTotAreaBase(pVcInfo), NativeLibGdk0lang.enumMeasUnitValue.eMuvArea), 18)
                            .concat(areaUnit()));
            sLine = appendTitle(sLine);
            sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowSupTotS),
                    padLeft(formatValue(NativeLibGc5uccl.VcInfo_GetTotAreaIncl(pVcInfo), NativeLibGdk0lang.enumMeasUnitValue.eMuvArea), 18)
                            .concat(areaUnit()));
            sLine = appendTitle(sLine);

            String sVfTot = padLeft(formatValue(dVfTot, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                    .concat(volumeUnit());
            // Example: a cut volume of 100 with K 1.2 becomes 120. The row shows the unscaled
            // value, the factor and the product, and the residual below compares 120 against the
            // fill. With K exactly 1.0 nothing is appended.
            if (isCalcWithStero) {
                if (dKCoeff != 1.0) {
                    dVfTot = dVfTot * dKCoeff;
                    sVfTot = sVfTot.concat("   *    ").concat(formatValue(dKCoeff, NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble))
                            .concat("   =    ").concat(formatValue(dVfTot, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume));
                }
            }

            sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowVolTotS), sVfTot);
            sLine = appendTitle(sLine);

            sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowVolTotR),
                    padLeft(formatValue(dVrTot, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                            .concat(volumeUnit()));
            sLine = appendTitle(sLine);

            // Only the larger side is reported. Cut 120 and fill 80 give the first label with 40;
            // equal volumes fall to the second label with 0.
            if (dVfTot > dVrTot) {
                sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowVolResS),
                        padLeft(formatValue(dVfTot - dVrTot, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                        .concat(volumeUnit()));
            }
            else {
                sLine = appendRow(sLine, getResources().getString(R.string.DtmCalcVol_RowVolResR),
                    padLeft(formatValue(dVrTot - dVfTot, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                        .concat(volumeUnit()));
            }

            // Copies the accumulated text back so the export call at the end sees it.
            report = sLine;
        }
        else if (calcVolHandle != 0) {
            // The header of this branch names the file of the calculation.
            report = appendBoldRow(report, getResources().getString(R.string.DtmCalcVol_RowTitle2), NativeLibGc5uccl.CalcVolumi_GetFileName(calcVolHandle));
            report = appendTitle(report);

            // Type 105 lists a title row instead of the comparison file name.
            long iType = volumeDialog.getCalcType();

            if (iType == 105) {
                report = appendLine(report, getResources().getString(R.string.DtmCalcVol_RowTriBnd));
            }
            else {
                report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowTriDTM),
                        NativeLibGc5uccl.CalcVolumi_GetNomeFileCfr(calcVolHandle));
            }
            // These two calls add two blank lines to the text only.
            report = appendTitle(report);
            report = appendTitle(report);

            // Each area and volume row pads the formatted number to 18 characters and appends the
            // unit label, so the values align right in the export text.
            double dTotAreaBaseDtt = NativeLibGc5uccl.CalcVolumi_GetTotAreaBaseDtt(calcVolHandle);
            report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowSupO),
                    padLeft(formatValue(dTotAreaBaseDtt, NativeLibGdk0lang.enumMeasUnitValue.eMuvArea), 18)
                    .concat(areaUnit()));
            report = appendTitle(report);
            double dTotAreaInclDtt = NativeLibGc5uccl.CalcVolumi_GetTotAreaInclDtt(calcVolHandle);
            report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowSupS),
                    padLeft(formatValue(dTotAreaInclDtt, NativeLibGdk0lang.enumMeasUnitValue.eMuvArea), 18)
                    .concat(areaUnit()));
            report = appendTitle(report);
            double dVs = NativeLibGc5uccl.CalcVolumi_GetTotVolSterDtt(calcVolHandle);
            report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowVolS),
                    padLeft(formatValue(dVs, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                    .concat(volumeUnit()));
            report = appendTitle(report);
            double dVr = NativeLibGc5uccl.CalcVolumi_GetTotVolRipoDtt(calcVolHandle);
            report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowVolR),
                    padLeft(formatValue(dVr, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                    .concat(volumeUnit()));
            report = appendTitle(report);
            // Same residual rule as above: dVs 50 and dVr 70 give the second label with 20.
            if (dVs > dVr) {
                report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowVolResRR),
                        padLeft(formatValue(dVs - dVr, NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                        .concat(volumeUnit()));
            }
            else {
                report = appendRow(report, getResources().getString(R.string.DtmCalcVol_RowVolResSR),
                        padLeft(formatValue(dVr - dVs , NativeLibGdk0lang.enumMeasUnitValue.eMuvVolume), 18)
                        .concat(volumeUnit()));
            }
            report = appendTitle(report);
        }

        // The list is redrawn once after all rows are added, and the dialog receives the full CRLF
        // text for export.
        adapter.notifyDataSetChanged();
        volumeDialog.setExportText(report);
    }

    @Override
    public boolean isReady() {
        if (adapter.hasRows() == false) {
            return true;
        }
        else {
            return adapter.canProceed();
        }
    }

    @Override
    public boolean canGoBack() {
        // Going back is allowed whenever isReady holds; otherwise an error toast is shown on the
        // dialog and navigation is refused.
        if (isReady())
            return true;

        CustomToast.makeErrorToast(volumeDialog, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rows are written after the base state; the two-argument ReportAdapter constructor reads
        // them back through restoreRows.
        adapter.saveRows(outState);

    }

    /**
     * Holds the rows in the list named activity and inflates one layout per row type; the host
     * Activity is kept only for its LayoutInflater.
     */
    class ReportAdapter extends BaseAdapter {

        public ArrayList<RowItem> activity;
        Activity hostActivity;

        public ReportAdapter(Activity context) {
            hostActivity = context;
            activity = new ArrayList<RowItem>();
        }

        public ReportAdapter(Activity context, Bundle savedInstanceState) {
            hostActivity = context;
            activity = new ArrayList<RowItem>();
            restoreRows(savedInstanceState);
        }

        public boolean hasRows() {
            return activity.size() >= 0;
        }

        public void addTitleRow(String text) {
            activity.add(new RowItem(text));
        }

        public void addRow(String text, String value, boolean isBold) {
            activity.add(new RowItem(text, value, isBold));
        }

        public void addFiveValueRow(String text, String value1, String value2, String value3, String value4) {
            activity.add(new RowItem(text, value1, value2, value3, value4));
        }

        public void clearRows() {
        }

        public int rowCount() {
            return activity.size();
        }

        /**
         * Splits the rows into parallel arrays indexed by position and stores the count under
         * iNoRows; restoreRows relies on every array having that length.
         */
        public void saveRows(Bundle savedInstanceState) {
            int rowCount = rowCount();

            String[] sText = new String[rowCount];
            String[] sValue = new String[rowCount];
            String[] sValue2 = new String[rowCount];
            String[] sValue3 = new String[rowCount];
            String[] sValue4 = new String[rowCount];
            int[] iType = new int[rowCount];

            for (int i=0; i < rowCount; i++) {
                RowItem tempItem = activity.get(i);
                sText[i] = tempItem.text;
                iType[i] = tempItem.rowType;
                sValue[i] = tempItem.value;
                sValue2[i] = tempItem.valueTwo;
                sValue3[i] = tempItem.valueThree;
                sValue4[i] = tempItem.valueFour;
            }

            savedInstanceState.putInt("iNoRows", rowCount);
            savedInstanceState.putStringArray("sText", sText);
            savedInstanceState.putIntArray("iType", iType);
            savedInstanceState.putStringArray("sValue", sValue);
            savedInstanceState.putStringArray("sValue2", sValue2);
            savedInstanceState.putStringArray("sValue3", sValue3);
            savedInstanceState.putStringArray("sValue4", sValue4);
        }

        protected void restoreRows(Bundle savedInstanceState) {
            int rowCount = savedInstanceState.getInt("iNoRows");
            savedInstanceState.getStringArray("sText");
            int[] iType = savedInstanceState.getIntArray("iType");
            String[] sText = savedInstanceState.getStringArray("sText");
            String[] sValue = savedInstanceState.getStringArray("sValue");
            String[] sValue2 = savedInstanceState.getStringArray("sValue2");
            String[] sValue3 = savedInstanceState.getStringArray("sValue3");
            String[] sValue4 = savedInstanceState.getStringArray("sValue4");

            // Rows are re-added through the same add methods, so each one is rebuilt with the
            // constructor that matches its type. Title rows come back with null values again, and
            // types outside 0 to 3 are dropped.
            for (int i=0; i < rowCount; i++) {
                RowItem tempItem = new RowItem();
                tempItem.text = sText[i];
                tempItem.rowType = iType[i];
                tempItem.value = sValue[i];
                tempItem.valueTwo = sValue2[i];
                tempItem.valueThree = sValue3[i];
                tempItem.valueFour = sValue4[i];
                switch (tempItem.rowType) {
                    case 0:
                        addTitleRow(tempItem.text);
                        break;
                    case 1:
                        addRow(tempItem.text, tempItem.value, false);
                        break;
                    case 2:
                        addRow(tempItem.text, tempItem.value, true);
                        break;
                    case 3:
                        addFiveValueRow(tempItem.text, tempItem.value, tempItem.valueTwo, tempItem.valueThree, tempItem.valueFour);
                        break;
                    default:
                        break;
                }
            }
            notifyDataSetChanged();
        }

        public boolean canProceed() {
            return true;
        }

        @Override
        public int getCount() {
            return activity.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the RowItem; code that needs the row reads the activity
            // list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is returned unchanged only for a
            // type outside 0 to 3.
            View rowView = convertView;
            RowItem tempItem = activity.get(position);

            switch (tempItem.rowType) {
                case 1:
                    rowView = hostActivity.getLayoutInflater().inflate(R.layout.lcb_row_volreport_item_two, parent, false);
                    TextView txtText = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtText);
                    TextView txtValue = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue);

                    txtText.setText(tempItem.text);
                    // Each text view is tagged with its row position.
                    txtText.setTag(position);

                    txtValue.setText(tempItem.value);
                    txtValue.setTag(position);
                    break;
                case 2:
                    rowView = hostActivity.getLayoutInflater().inflate(R.layout.lcb_row_volreport_item_two_title, parent, false);
                    txtText = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtText);
                    txtValue = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue);

                    txtText.setText(tempItem.text);
                    txtText.setTag(position);

                    txtValue.setText(tempItem.value);
                    txtValue.setTag(position);
                    break;
                case 3:
                    rowView = hostActivity.getLayoutInflater().inflate(R.layout.lcb_row_volreport_item_five, parent, false);
                    txtText = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtText);
                    txtValue = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue);
                    TextView txtValue2 = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue2);
                    TextView txtValue3 = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue3);
                    TextView txtValue4 = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue4);

                    txtText.setText(tempItem.text);
                    txtText.setTag(position);

                    txtValue.setText(tempItem.value);
                    txtValue.setTag(position);

                    txtValue2.setText(tempItem.valueTwo);
                    txtValue2.setTag(position);

                    txtValue3.setText(tempItem.valueThree);
                    txtValue3.setTag(position);

                    txtValue4.setText(tempItem.valueFour);
                    txtValue4.setTag(position);
                    break;
                // Type 0 sets only the text; the value view is looked up but left as inflated.
                case 0:
                    rowView = hostActivity.getLayoutInflater().inflate(R.layout.lcb_row_volreport_item_one, parent, false);
                    txtText = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtText);
                    txtValue = (TextView) rowView.findViewById(R.id.row_volreportp_item_txtValue);
                    txtText.setText(tempItem.text);
                    txtText.setTag(position);
                    break;
                default:
                    break;
            }
            return rowView;
        }
    }
}
