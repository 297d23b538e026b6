/*
 * Shows a per-pair distance tolerance report read from native report objects, in one of two modes
 * picked by the "bPFMode" extra: a data mode with seven columns, and a PF mode that adds an
 * outcome dot, a difference, a boundary distance and a distance type. On a fresh start, onCreate
 * loads the zone, calc and scale options from the native ini store, applies them, and fills arrays
 * through the native GetData calls; after recreation it rebuilds everything from the Bundle
 * instead. Each option listener pushes the new choice into a native report and calls reloadRows,
 * which refills arrays of the same size and hands them to ReportAdapter. Only the OK button writes
 * the options back to the ini store.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPregeoTollReportDist extends ActionBarActivity {

    /**
     * Drawables for the PF outcome column, loaded once in onCreate so that getView does not fetch
     * them for every row: green when a row's esito is true, red otherwise.
     */
    protected Drawable greenDot, redDot;

    protected ListView listView;
    protected Button okButton;
    protected RadioGroup zoneGroup, riskGroup;
    protected Spinner scaleSpinner;
    protected long cadEngine;

    /**
     * Native report handles passed in by the caller as longs and kept across recreation through
     * the Bundle. The Dati handle receives the zone type in both modes; the PF handle is used only
     * in PF mode.
     */
    long verTollDistDati, verTollDistPF;
    /**
     * zoneType is 0, 1 or 2, matching distreport_radUrb, distreport_radExUrb and
     * distreport_radEspUrb. calcType is 0 for distreport_radMedDist and 1 for
     * distreport_radSingDist.
     */
    short calcType, zoneType;
    /**
     * The scale code is the spinner position itself in both directions: setSelection uses it on
     * load, and scaleListener stores the chosen position.
     */
    long scale;

    /**
     * Read from the intent on a first start, and otherwise from the Bundle key that
     * ReportAdapter.saveState writes. It picks the layout, the extra views and which native calls
     * run.
     */
    boolean pfMode;

    private ReportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        greenDot = getResources().getDrawable(R.drawable.lcb_green_dot);
        redDot = getResources().getDrawable(R.drawable.lcb_red_dot);

        // pfMode must be known before setContentView, because the two layouts differ and only the
        // PF one holds the risk group and the scale spinner.
        if (savedInstanceState == null)
            pfMode = getIntent().getBooleanExtra("bPFMode", false);
        else
            pfMode = savedInstanceState.getBoolean("bSavedPFMode");

        setContentView(pfMode ? R.layout.lpg_activity_mercurio_distreport2 : R.layout.lpg_activity_mercurio_distreport);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        okButton = (Button) findViewById(R.id.distreport_btnOk);
        listView = (ListView) findViewById(R.id.distreport_listview);
        zoneGroup = (RadioGroup) findViewById(R.id.distreport_grpradTipoZona);

        // These views exist only in the PF layout; in data mode they stay null, so every later use
        // of them is inside a pfMode check.
        if (pfMode) {
            riskGroup = (RadioGroup) findViewById(R.id.distreport_grpradRis);
            scaleSpinner = (Spinner) findViewById(R.id.distreport_spnScale);
        }

        if (savedInstanceState == null) {

            Intent intent = getIntent();
            verTollDistDati = intent.getLongExtra("pVerTollDistDati", 0);
            verTollDistPF = intent.getLongExtra("pVerTollDistPF", 0);
            // iNoElDist gives the row count in data mode and iNoCoppiePF in PF mode. For example,
            // with iNoElDist 12 and pfMode false, iPairs becomes 12 whatever iNoCoppiePF holds.
            int iRows = intent.getIntExtra("iNoElDist", 0);
            int iPairs = intent.getIntExtra("iNoCoppiePF", 0);
            if (!pfMode)
                iPairs = iRows;

            // Arrays sized to the pair count; the native GetData call below receives them to fill,
            // and the adapter then formats one row for each index.
            String[] sPt1 = new String[iPairs];
            String[] sPt2 = new String[iPairs];
            int viZona[] = new int[iPairs];
            double vdToll[] = new double[iPairs];
            double vdDistMisurata[] = new double[iPairs];
            String vsIntervallo[] = new String[iPairs];
            boolean vbEsito[];
            double vdDifferenza[], vdDistanzaConfine[];
            String vsTipoDist[];

            // On a fresh start the zone comes from the ini store and is applied to the data report
            // before any data is read, so the first rows already reflect it.
            zoneType = NativeLibGmw5stct.ReportDistPF_LoadZonaFromIni();
            NativeLibGmw5stct.ReportDistDati_SetCalcZoneType(verTollDistDati, zoneType);

            if (pfMode) {
                // In PF mode the calc type and scale are loaded as well, and all three options
                // reach the PF report before ReportDistPF_GetData runs.
                calcType = NativeLibGmw5stct.ReportDistPF_LoadCalcFromIni();
                scale = NativeLibGmw5stct.ReportDistPF_LoadScaleFromIni();
                NativeLibGmw5stct.ReportDistPF_SetCalcZoneOtherOpz(verTollDistPF, zoneType, calcType, scale);
                vbEsito = new boolean[iPairs];
                vdDifferenza = new double[iPairs];
                vdDistanzaConfine = new double[iPairs];
                vsTipoDist = new String[iPairs];
                NativeLibGmw5stct.ReportDistPF_GetData(verTollDistPF, vbEsito, sPt1, sPt2, viZona, vdToll, vdDifferenza, vdDistMisurata, vdDistanzaConfine, vsTipoDist, vsIntervallo);
                adapter = new ReportAdapter(this, vbEsito, sPt1, sPt2, viZona, vdToll, vdDifferenza, vdDistMisurata, vdDistanzaConfine, vsTipoDist, vsIntervallo);
            } else {
                NativeLibGmw5stct.ReportDistDati_GetData(verTollDistDati, sPt1, sPt2, viZona, vdToll, vdDistMisurata, vsIntervallo);
                adapter = new ReportAdapter(this, sPt1, sPt2, viZona, vdToll, vdDistMisurata, vsIntervallo);
            }

        } else {
            // After recreation the options come from the Bundle rather than the ini store, so
            // choices made but not yet confirmed survive a rotation. The native reports are not
            // queried here; the adapter rebuilds its rows from the saved arrays.
            verTollDistDati = savedInstanceState.getLong("pSavedVerTollDistDati");
            verTollDistPF = savedInstanceState.getLong("pSavedVerTollDistPF");
            zoneType = savedInstanceState.getShort("iTipoZona");
            calcType = savedInstanceState.getShort("iCalc");
            scale = savedInstanceState.getLong("iScale");

            adapter = new ReportAdapter(this, savedInstanceState);
        }

        // The radio is checked before its listener is attached at the end of onCreate, so this
        // initial selection triggers no native update or reload.
        zoneGroup.check(zoneType == 0 ? R.id.distreport_radUrb : (zoneType == 1 ? R.id.distreport_radExUrb : R.id.distreport_radEspUrb));

        listView.setAdapter(adapter);
        okButton.setOnClickListener(okListener);
        zoneGroup.setOnCheckedChangeListener(zoneListener);

        if (pfMode) {
            // As with the zone group, the selection is set first and the listener attached
            // afterwards, so restoring calcType and scale does not re-send options to the PF
            // report.
            riskGroup.check(calcType == 0 ? R.id.distreport_radMedDist : R.id.distreport_radSingDist);
            riskGroup.setOnCheckedChangeListener(calcListener);
            scaleSpinner.setSelection((int) scale);
            scaleSpinner.setOnItemSelectedListener(scaleListener);
        }

    }

    /**
     * Stores the handles and option codes; the adapter adds the mode flag and the current column
     * arrays, and onCreate reads bSavedPFMode from that entry.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong("pSavedVerTollDistDati", verTollDistDati);
        savedInstanceState.putLong("pSavedVerTollDistPF", verTollDistPF);
        savedInstanceState.putShort("iTipoZona", zoneType);
        savedInstanceState.putShort("iCalc", calcType);
        savedInstanceState.putLong("iScale", scale);

        adapter.saveState(savedInstanceState);
    }

    /**
     * Confirms the dialog: sets RESULT_OK, saves the options to the ini store and applies them
     * once more to the native reports before finishing. Leaving the dialog any other way skips the
     * ini save, although changes made through the listeners have already reached the native
     * reports.
     */
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            setResult(RESULT_OK);
            NativeLibGmw5stct.ReportDistPF_SaveZonaToIni(zoneType);

            NativeLibGmw5stct.ReportDistDati_SetCalcZoneType(verTollDistDati, zoneType);

            if (pfMode) {
                NativeLibGmw5stct.ReportDistPF_SaveCalcToIni(calcType);
                NativeLibGmw5stct.ReportDistPF_SaveScaleToIni(scale);
                NativeLibGmw5stct.ReportDistPF_SetCalcZoneOtherOpz(verTollDistPF, zoneType, calcType, scale);
            }

            finish();
        }
    };

    /**
     * Applies the zone to the data report directly. In PF mode reloadRows also re-sends it to
     * the PF report through SetCalcZoneOtherOpz.
     */
    RadioGroup.OnCheckedChangeListener zoneListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any id other than the first two maps to 2, so the third radio needs no test of its
            // own.
            if (checkedId == R.id.distreport_radUrb)
                zoneType = 0;
            else if (checkedId == R.id.distreport_radExUrb)
                zoneType = 1;
            else
                zoneType = 2;

            NativeLibGmw5stct.ReportDistDati_SetCalcZoneType(verTollDistDati, zoneType);

            reloadRows();
        }
    };

    /**
     * Used only in PF mode: maps the two radios to calcType 0 or 1, sends the full option set to
     * the PF report, then refreshes the rows.
     */
    RadioGroup.OnCheckedChangeListener calcListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.distreport_radMedDist)
                calcType = 0;
            else
                calcType = 1;

            NativeLibGmw5stct.ReportDistPF_SetCalcZoneOtherOpz(verTollDistPF, zoneType, calcType, scale);

            reloadRows();
        }
    };

    /**
     * Used only in PF mode: the selected position becomes the scale code directly; for example,
     * choosing the third entry sets scale to 2 before the options go to the PF report.
     */
    AdapterView.OnItemSelectedListener scaleListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            scale = position;
            NativeLibGmw5stct.ReportDistPF_SetCalcZoneOtherOpz(verTollDistPF, zoneType, calcType, scale);

            reloadRows();
        }

        // With no selection the previous scale is kept and nothing is reloaded.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // reloads the rows from the native report after an option change
    void reloadRows() {

        // The row count comes from the adapter, so a reload reads back the same number of pairs
        // that onCreate or restoreState loaded; this method never changes the count.
        int iPairs = adapter.getCount();
        String[] sPt1 = new String[iPairs];
        String[] sPt2 = new String[iPairs];
        int viZona[] = new int[iPairs];
        double vdToll[] = new double[iPairs];
        double vdDistMisurata[] = new double[iPairs];
        String vsIntervallo[] = new String[iPairs];

        if (pfMode) {

            // The options are sent again even when a listener has just done so, so every path into
            // reloadRows reads PF data computed with the current zone, calc type and scale.
            NativeLibGmw5stct.ReportDistPF_SetCalcZoneOtherOpz(verTollDistPF, zoneType, calcType, scale);

            boolean vbEsito[] = new boolean[iPairs];
            double vdDifferenza[] = new double[iPairs];
            double vdDistanzaConfine[] = new double[iPairs];
            String[] vsTipoDist = new String[iPairs];

            NativeLibGmw5stct.ReportDistPF_GetData(verTollDistPF, vbEsito, sPt1, sPt2, viZona, vdToll, vdDifferenza, vdDistMisurata, vdDistanzaConfine, vsTipoDist, vsIntervallo);
            // loadPfRows replaces the adapter's stored arrays as well as its rows, so a later
            // saveState stores the reloaded values.
            adapter.loadPfRows(vbEsito, sPt1, sPt2, viZona, vdToll, vdDifferenza, vdDistMisurata, vdDistanzaConfine, vsTipoDist, vsIntervallo);
        } else {
            NativeLibGmw5stct.ReportDistDati_GetData(verTollDistDati, sPt1, sPt2, viZona, vdToll, vdDistMisurata, vsIntervallo);
            adapter.loadRows(sPt1, sPt2, viZona, vdToll, vdDistMisurata, vsIntervallo);
        }

    }

    /**
     * Keeps the raw column arrays for saving and a matching list of formatted ReportRow objects
     * for display. Every load path replaces both and then notifies the ListView.
     */
    class ReportAdapter extends BaseAdapter {

        JDlgPregeoTollReportDist activity;

        /**
         * One display row of ready-formatted strings. The data-mode constructor leaves the PF
         * fields at false and null, and getView reads them only when pfMode is true.
         */
        public class ReportRow {
            public String number;
            public String pt1Value;
            public String pt2Value;
            public String zonaValue;
            public String tollValue;
            public String distMisValue;
            public String intervValue;

            // PF mode only
            public boolean esito;
            public String diffValue, distConfValue;
            public String tipoDistValue;

            /**
             * Each value is copied with new String, so a null argument throws here while rows are
             * built rather than later in getView.
             */
            private ReportRow(String number, String name1, String name2, String zona, String toll, String distMis, String interv) {
                this.number = new String(number);
                this.pt1Value = new String(name1);
                this.pt2Value = new String(name2);
                this.zonaValue = new String(zona);
                this.tollValue = new String(toll);
                this.distMisValue = new String(distMis);
                this.intervValue = new String(interv);
            }

            private ReportRow(String number, boolean esito, String name1, String name2, String zona, String toll, String diff, String distMis, String distConf, String tipoDist, String interv) {
                this.number = new String(number);
                this.esito = esito;
                this.pt1Value = new String(name1);
                this.pt2Value = new String(name2);
                this.zonaValue = new String(zona);
                this.tollValue = new String(toll);
                this.diffValue = new String(diff);
                this.distMisValue = new String(distMis);
                this.distConfValue = new String(distConf);
                this.tipoDistValue = new String(tipoDist);
                this.intervValue = new String(interv);
            }
        }

        public ArrayList<ReportRow> rows = new ArrayList<ReportRow>();
        String[] pt1Values;
        String[] pt2Values;
        int[] zonaValues;
        double[] tollValues;
        double[] distMisValues;
        String[] intervValues;

        // PF mode only
        boolean pfMode;
        boolean[] esitoValues;
        double[] diffValues;
        double[] distConfValues;
        String[] tipoDistValues;

        /**
         * Data-mode constructor: stores the six arrays and builds the rows right away through
         * loadRows.
         */
        public ReportAdapter(JDlgPregeoTollReportDist activity, String[] pt1Values, String[] pt2Values, int[] zonaValues, double[] tollValues, double[] distMisValues, String[] intervValues) {

            cadEngine = NativeLibGmw8flce.GetCadEng();

            this.pt1Values = pt1Values;
            this.pt2Values = pt2Values;
            this.zonaValues = zonaValues;
            this.tollValues = tollValues;
            this.distMisValues = distMisValues;
            this.intervValues = intervValues;

            this.activity = activity;
            this.pfMode = false;

            loadRows(pt1Values, pt2Values, zonaValues, tollValues, distMisValues, intervValues);

        }

        // PF mode only
        public ReportAdapter(JDlgPregeoTollReportDist activity, boolean[] esitoValues, String[] pt1Values, String[] pt2Values, int[] zonaValues, double[] tollValues, double[] diffValues, double[] distMisValues, double[] distConfValues, String[] tipoDistValues, String[] intervValues) {

            cadEngine = NativeLibGmw8flce.GetCadEng();

            this.esitoValues = esitoValues;
            this.pt1Values = pt1Values;
            this.pt2Values = pt2Values;
            this.zonaValues = zonaValues;
            this.tollValues = tollValues;
            this.diffValues = diffValues;
            this.distMisValues = distMisValues;
            this.distConfValues = distConfValues;
            this.tipoDistValues = tipoDistValues;
            this.intervValues = intervValues;

            this.activity = activity;
            this.pfMode = true;

            loadPfRows(esitoValues, pt1Values, pt2Values, zonaValues, tollValues, diffValues, distMisValues, distConfValues, tipoDistValues, intervValues);

        }

        /**
         * Restore constructor: both the mode and the arrays come from the Bundle, so it serves
         * either mode.
         */
        public ReportAdapter(JDlgPregeoTollReportDist activity, Bundle bundle) {

            cadEngine = NativeLibGmw8flce.GetCadEng();

            this.activity = activity;

            restoreState(bundle);
        }

        public void addRow(String number, String name1, String name2, String zona, String toll, String distMis, String interv) {
            ReportRow item = new ReportRow(number, name1, name2, zona, toll, distMis, interv);
            rows.add(item);
        }

        // PF mode only
        public void addRowPf(String number, boolean esito, String name1, String name2, String zona, String toll, String diff, String distMis, String distCon, String tipoDist, String interv) {
            ReportRow item = new ReportRow(number, esito, name1, name2, zona, toll, diff, distMis, distCon, tipoDist, interv);
            rows.add(item);
        }

        /**
         * The arrays are saved raw rather than formatted, so restoreState runs the formatting
         * again. The PF arrays are written only when pfMode is true, which matches what
         * restoreState reads.
         */
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putBoolean("bSavedPFMode", pfMode);
            savedInstanceState.putStringArray("vsPt1", pt1Values);
            savedInstanceState.putStringArray("vsPt2", pt2Values);
            savedInstanceState.putIntArray("viZona", zonaValues);
            savedInstanceState.putDoubleArray("vdToll", tollValues);
            savedInstanceState.putDoubleArray("vdDistMis", distMisValues);
            savedInstanceState.putStringArray("vsInterv", intervValues);

            // PF mode only
            if (pfMode) {
                savedInstanceState.putBooleanArray("vbEsito", esitoValues);
                savedInstanceState.putDoubleArray("vdDiff", diffValues);
                savedInstanceState.putDoubleArray("vdDistConf", distConfValues);
                savedInstanceState.putStringArray("vsTipoDist", tipoDistValues);
            }
        }

        // PF mode version
        public void loadPfRows(boolean vbEsito[], String[] vsPt1, String[] vsPt2, int[] viZona, double[] vdToll, double[] vdDiff, double[] vdDistaMisurata, double[] vdDistConf, String[] vsTipoDist, String[] vdInterv) {
            String number, zona, toll, diff, distMis, distCon;

            this.esitoValues = vbEsito;
            this.pt1Values = vsPt1;
            this.pt2Values = vsPt2;
            this.zonaValues = viZona;
            this.tollValues = vdToll;
            this.diffValues = vdDiff;
            this.distMisValues = vdDistaMisurata;
            this.distConfValues = vdDistConf;
            this.tipoDistValues = vsTipoDist;
            this.intervValues = vdInterv;

            // The rows are cleared before refilling, so repeated reloads replace the list instead
            // of appending to it.
            clearRows();
            // The length of vsPt1 drives the loop and every other array is read at the same index
            // i, so each must be at least as long as vsPt1.
            int size = vsPt1.length;
            for (int i = 0; i < size; i++) {
                // Row numbers start at 1: index 0 is formatted from the value 1.
                number = NativeLibMercurio.formatDouble(i + 1, 0, 0);
                zona = NativeLibMercurio.formatDouble(viZona[i], 0, 0);
                // Tolerances and distances pass 3 as the last formatDouble argument, while the row
                // number and zone pass 0.
                toll = NativeLibMercurio.formatDouble(vdToll[i], 0, 3);
                diff = NativeLibMercurio.formatDouble(vdDiff[i], 0, 3);
                distMis = NativeLibMercurio.formatDouble(vdDistaMisurata[i], 0, 3);
                distCon = NativeLibMercurio.formatDouble(vdDistConf[i], 0, 3);

                addRowPf(number, vbEsito[i], vsPt1[i], vsPt2[i], zona, toll, diff, distMis, distCon, vsTipoDist[i], vdInterv[i]);
            }
            // Needed so the list redraws after reloadRows reloads the rows.
            notifyDataSetChanged();
        }

        /**
         * Data-mode counterpart of loadPfRows: the same clear, loop and notify steps, with only
         * the seven shared columns.
         */
        public void loadRows(String[] vsPt1, String[] vsPt2, int[] viZona, double[] vdToll, double[] vdDistaMisurata, String[] vdInterv) {
            String number, zona, toll, distMis;

            this.pt1Values = vsPt1;
            this.pt2Values = vsPt2;
            this.zonaValues = viZona;
            this.tollValues = vdToll;
            this.distMisValues = vdDistaMisurata;
            this.intervValues = vdInterv;

            clearRows();
            int size = vsPt1.length;
            for (int i = 0; i < size; i++) {
                number = NativeLibMercurio.formatDouble(i + 1, 0, 0);
                zona = NativeLibMercurio.formatDouble(viZona[i], 0, 0);
                toll = NativeLibMercurio.formatDouble(vdToll[i], 0, 3);
                distMis = NativeLibMercurio.formatDouble(vdDistaMisurata[i], 0, 3);

                addRow(number, vsPt1[i], vsPt2[i], zona, toll, distMis, vdInterv[i]);
            }
            notifyDataSetChanged();
        }

        /**
         * Reads the mode first, because it decides whether the PF arrays are present in the Bundle
         * and which loader runs.
         */
        protected void restoreState(Bundle savedInstanceState) {
            this.pfMode = savedInstanceState.getBoolean("bSavedPFMode");
            this.pt1Values = savedInstanceState.getStringArray("vsPt1");
            this.pt2Values = savedInstanceState.getStringArray("vsPt2");
            this.zonaValues = savedInstanceState.getIntArray("viZona");
            this.tollValues = savedInstanceState.getDoubleArray("vdToll");
            this.distMisValues = savedInstanceState.getDoubleArray("vdDistMis");
            this.intervValues = savedInstanceState.getStringArray("vsInterv");

            if (this.pfMode) { // PF mode only
                this.esitoValues = savedInstanceState.getBooleanArray("vbEsito");
                this.diffValues = savedInstanceState.getDoubleArray("vdDiff");
                this.distConfValues = savedInstanceState.getDoubleArray("vdDistConf");
                this.tipoDistValues = savedInstanceState.getStringArray("vsTipoDist");

                loadPfRows(esitoValues, pt1Values, pt2Values, zonaValues, tollValues, diffValues, distMisValues, distConfValues, tipoDistValues, intervValues);
            } else
                loadRows(pt1Values, pt2Values, zonaValues, tollValues, distMisValues, intervValues);

            notifyDataSetChanged();
        }

        public void clearRows() {
            rows.clear();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given. Because an adapter keeps the same mode for its
         * whole life, a recycled view always comes from the matching row layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            if (rowView == null) {
                if (pfMode)
                    rowView = getLayoutInflater().inflate(R.layout.lpg_distreports_listrow2, parent, false);
                else
                    rowView = getLayoutInflater().inflate(R.layout.lpg_distreports_listrow, parent, false);
            }

            ReportRow row = rows.get(position);

            TextView noText = (TextView) rowView.findViewById(R.id.row_distreports_no);
            noText.setText(row.number);
            // Every child view is tagged with its row position.
            noText.setTag(Integer.valueOf(position));

            TextView pt1Text = (TextView) rowView.findViewById(R.id.row_distreports_lblPt1);
            pt1Text.setText(row.pt1Value);
            pt1Text.setTag(Integer.valueOf(position));

            TextView pt2Text = (TextView) rowView.findViewById(R.id.row_distreports_lblPt2);
            pt2Text.setText(row.pt2Value);
            pt2Text.setTag(Integer.valueOf(position));

            TextView zonaText = (TextView) rowView.findViewById(R.id.row_distreports_lblZona);
            zonaText.setText(row.zonaValue);
            zonaText.setTag(Integer.valueOf(position));

            TextView tollText = (TextView) rowView.findViewById(R.id.row_distreports_lblToll);
            tollText.setText(row.tollValue);
            tollText.setTag(Integer.valueOf(position));

            TextView distMisText = (TextView) rowView.findViewById(R.id.row_distreports_lblDistMis);
            distMisText.setText(row.distMisValue);
            distMisText.setTag(Integer.valueOf(position));

            TextView interText = (TextView) rowView.findViewById(R.id.row_distreports_lblInter);
            interText.setText(row.intervValue);
            interText.setTag(Integer.valueOf(position));

            // PF mode only
            if (pfMode) {
                // The outcome is shown as an image rather than text: greenDot when esito is true,
                // redDot otherwise.
                ImageView esitoImg = (ImageView) rowView.findViewById(R.id.row_distreports_lblEsito);
                esitoImg.setImageDrawable(row.esito ? greenDot : redDot);
                esitoImg.setTag(Integer.valueOf(position));

                TextView diffText = (TextView) rowView.findViewById(R.id.row_distreports_lblDiff);
                diffText.setText(row.diffValue);
                diffText.setTag(Integer.valueOf(position));

                TextView distConfText = (TextView) rowView.findViewById(R.id.row_distreports_lblDistConf);
                distConfText.setText(row.distConfValue);
                distConfText.setTag(Integer.valueOf(position));

                TextView tipoDistText = (TextView) rowView.findViewById(R.id.row_distreports_lblTypeDist);
                tipoDistText.setText(row.tipoDistValue);
                tipoDistText.setTag(Integer.valueOf(position));
            }

            return rowView;
        }

    }

}
