/*
 * Shows one of two tables over data behind two native handles from the starting intent: distance
 * tolerance elements, or, in PF mode, a tolerance list generated from a scale, a zone and a
 * calculation choice. The controls feed applyZone and regeneratePfList, which update the native
 * data, and fillList then rebuilds the table adapter from it. Handles and control states survive
 * recreation through the saved-instance bundle. The chosen options persist in PregeoTollDist ini
 * keys, read on a fresh start and written when the end button returns both handles with RESULT_OK.
 */
package lannebex.mercurio.pregeo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Expects the extras bPFmode, pVerTollDist and pVerToll in its starting intent. A missing handle
 * extra reads as 0, which the methods below treat as no data.
 */
public class JDlgPregeoDistVerify extends ActionBarActivity {

    

    /**
     * Its adapter is replaced on every fillList call rather than updated in place.
     */
    protected TableFixHeaders table; 

    protected RadioGroup calcGroup;
    protected RadioButton calcMediaRadio, calcSingleRadio;
    protected TextView scaleLabel;
    protected Spinner scaleSpinner;
    protected RadioGroup zoneGroup;
    protected RadioButton zoneUrbanRadio, zoneExtPianaRadio, zoneExtTerrRadio;

    protected Button endButton;

    /**
     * Loaded in onCreate from one of two string arrays depending on pfMode; index 0 labels the
     * corner cell.
     */
    protected String[] headers;

    /**
     * Background of the corner, row-number and column-header cells.
     */
    protected int headerColor;
    /**
     * editableCellDrawable is the background of every data cell in both adapters.
     */
    protected Drawable cellDrawable, editableCellDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init
        {
            setContentView(R.layout.lpg_activity_mercurio_dist_verify);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            calcGroup = (RadioGroup) findViewById(R.id.distverify_radioGroupCalc);
            calcMediaRadio = (RadioButton) findViewById(R.id.distverify_radCalcMedia);
            calcSingleRadio = (RadioButton) findViewById(R.id.distverify_radCalcSingle);
            scaleLabel = (TextView) findViewById(R.id.distverify_lblScala);
            scaleSpinner = (Spinner) findViewById(R.id.distverify_cmbScala);
            zoneGroup = (RadioGroup) findViewById(R.id.distverify_radioGroupZona);
            zoneUrbanRadio = (RadioButton) findViewById(R.id.distverify_radZonaUrban);
            zoneExtPianaRadio = (RadioButton) findViewById(R.id.distverify_radZonaExtPiana);
            zoneExtTerrRadio = (RadioButton) findViewById(R.id.distverify_radZonaExtTerr);
            endButton = (Button) findViewById(R.id.distverify_btnEnd);

            // pfMode is read first because the header choice below depends on it. After recreation
            // the bundle value is used instead of the intent extra.
            if (savedInstanceState != null) {

                pfMode = savedInstanceState.getBoolean("bPFmode");

            } else {

                pfMode = getIntent().getBooleanExtra("bPFmode", false);
            }

            if (pfMode) {

                headers = getResources().getStringArray(R.array.distverify_pfmode_TableHeaders);

            } else {

                headers = getResources().getStringArray(R.array.distverify_TableHeaders);
            }

            cellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
            editableCellDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);
            headerColor = getResources().getColor(R.color.custbtn_blue25);

            table = (TableFixHeaders) findViewById(R.id.distverify_list);

            // Listeners are attached before the saved or stored choices are applied below, so a
            // check call that changes the selection can already run them. The handles are
            // therefore read before any check call.
            calcGroup.setOnCheckedChangeListener(pfCheckedListener);
            scaleSpinner.setOnItemSelectedListener(scaleSelectedListener);
            zoneGroup.setOnCheckedChangeListener(zoneCheckedListener);
            endButton.setOnClickListener(endClickListener);
        }


        if (savedInstanceState != null) {

            distTollHandle = savedInstanceState.getLong("pVerTollDist");
            tollHandle = savedInstanceState.getLong("pVerToll");

            // restore I/O panel
            {
                // 0 selects media; any nonzero value selects single.
                int v = savedInstanceState.getInt("iCalc");
                calcGroup.check(v != 0 ? R.id.distverify_radCalcSingle : R.id.distverify_radCalcMedia);

                // Scale and zone were saved only when tollHandle was nonzero, so they are read
                // back under the same condition.
                if (tollHandle != 0) {

                    v = savedInstanceState.getInt("iScala");
                    scaleSpinner.setSelection(v);

                    v = savedInstanceState.getInt("iZona");

                    // A value outside 0..2 leaves the zone group as the layout set it.
                    switch (v) {

                        case 0:
                            zoneGroup.check(R.id.distverify_radZonaUrban);
                            break;

                        case 1:
                            zoneGroup.check(R.id.distverify_radZonaExtPiana);
                            break;

                        case 2:
                            zoneGroup.check(R.id.distverify_radZonaExtTerr);
                            break;
                    }
                }
            }

        } else {

            // Missing extras give 0, the no-data value checked throughout.
            distTollHandle = getIntent().getLongExtra("pVerTollDist", 0);
            tollHandle = getIntent().getLongExtra("pVerToll", 0);

            // Fresh start only: the stored ini choices replace the layout defaults. After
            // recreation the bundle values above are used instead.
            loadChoices();
        }

        // The zone must reach every distance tolerance before the PF list is regenerated from
        // scale, zone and calculation. fillList at the end of onCreate then shows the
        // result.
        if (tollHandle != 0) {

            applyZone();
            regeneratePfList();
        }

        {
            // The calculation and scale listeners act only in PF mode, so these controls are shown
            // only then. INVISIBLE keeps their space in the layout.
            int visibility = pfMode ? View.VISIBLE : View.INVISIBLE;
            scaleSpinner.setVisibility(visibility);
            calcMediaRadio.setVisibility(visibility);
            calcSingleRadio.setVisibility(visibility);
            scaleLabel.setVisibility(visibility);
        }

        // Builds the table once the native data reflects the restored or stored choices.
        fillList();
    }

    /**
     * Reads the three choices from the PregeoTollDist ini section, each defaulting to 0: urban
     * zone, media calculation and the first scale entry. A zone value outside 0..2 checks no
     * button. Any nonzero calc value checks single. The scale value goes to the spinner as a
     * position with no range check.
     */
    protected void loadChoices() {

        int v = NativeLibGdk1io.GetIntValueFromIni("PregeoTollDist", "Zone", 0);

        switch (v) {

            case 0:
                zoneGroup.check(R.id.distverify_radZonaUrban);
                break;

            case 1:
                zoneGroup.check(R.id.distverify_radZonaExtPiana);
                break;

            case 2:
                zoneGroup.check(R.id.distverify_radZonaExtTerr);
                break;
        }

        v = NativeLibGdk1io.GetIntValueFromIni("PregeoTollDist", "Calc", 0);
        calcGroup.check((v == 0) ? R.id.distverify_radCalcMedia : R.id.distverify_radCalcSingle);

        v = NativeLibGdk1io.GetIntValueFromIni("PregeoTollDist", "Scale", 0);
        scaleSpinner.setSelection(v);
    }

    /**
     * Stores the choices under the keys loadChoices reads back, writing -1 when no button is
     * checked. Scale and zone are written only when tollHandle is nonzero. Only the end button
     * calls this, so leaving by back or home keeps the previously stored choices.
     */
    protected void saveChoices() {

        int v = -1;

        if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcMedia) {
            v = 0;
        } else if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcSingle) {
            v = 1;
        }

        NativeLibGdk1io.WriteIntValueInIni("PregeoTollDist", "Calc", v);

        if (tollHandle != 0) {

            v = scaleSpinner.getSelectedItemPosition();
            NativeLibGdk1io.WriteIntValueInIni("PregeoTollDist", "Scale", v);

            v = -1;

            if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaUrban) {
                v = 0;
            } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtPiana) {
                v = 1;
            } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtTerr) {
                v = 2;
            }

            NativeLibGdk1io.WriteIntValueInIni("PregeoTollDist", "Zone", v);
        }
    }

    /**
     * Maps the checked zone button to 0, 1 or 2, or to -1 when none is checked. It passes that
     * value to ModTolleranza for each distance element index from 0 up to the element count.
     * Without a distance handle it does nothing.
     */
    protected void applyZone() {

        int zone = -1;

        if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaUrban) {

            zone = 0;

        } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtPiana) {

            zone = 1;

        } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtTerr) {

            zone = 2;
        }

        if (distTollHandle != 0) {

            // The element count is fetched again on every pass of the loop.
            for (int i = 0; i < NativeLibGmw5stct.VerificaTollDist_ElDist_Size(distTollHandle); i++) {

                NativeLibGmw5stct.VerificaTollDist_ModTolleranza(distTollHandle, i, zone);
            }
        }
    }

    /**
     * Turns the current controls into native arguments and regenerates the PF list. Calculation is
     * 0 for media, 1 for single and -1 for none. The zone is encoded as in applyZone, and the
     * scale as a value from the switch below. Without a PF handle nothing happens.
     */
    protected void regeneratePfList() {

        int calc = -1;
        if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcMedia) {

            calc = 0;

        } else if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcSingle) {

            calc = 1;
        }

        if (tollHandle != 0) {

            int scale = scaleSpinner.getSelectedItemPosition();

            // Spinner positions 0..3 become 500, 1000, 2000 and 4000; for example position 2
            // passes 2000. Any other position is passed through unchanged.
            switch (scale) {

                case 0:
                    scale = 500;
                    break;

                case 1:
                    scale = 1000;
                    break;

                case 2:
                    scale = 2000;
                    break;

                case 3:
                    scale = 4000;
                    break;
            }

            int zone = -1;

            if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaUrban) {
                zone = 0;
            } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtPiana) {
                zone = 1;
            } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtTerr) {
                zone = 2;
            }

           NativeLibGmw5stct.VerificaToll_PFToll_Clear(tollHandle);
           NativeLibGmw5stct.VerificaToll_GeneraElenco(tollHandle, scale, zone, calc);
        }
    }

    /**
     * Set in onCreate from the bundle or the bPFmode extra and not changed afterwards. It selects
     * the headers and the adapter, and decides whether calculation and scale changes do anything.
     */
    protected boolean pfMode = false;

    /**
     * Outside PF mode a calculation change is ignored.
     */
    RadioGroup.OnCheckedChangeListener pfCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            if (pfMode) {

               regeneratePfList();
               fillList();
            }
        }
    };

    /**
     * Scale changes regenerate and redisplay the list only in PF mode; onNothingSelected leaves
     * the list as it is.
     */
    AdapterView.OnItemSelectedListener scaleSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            if (pfMode) {

               regeneratePfList();
               fillList();
           }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Acts in both modes, because the zone also changes the tolerance of each distance element
     * shown outside PF mode. It keeps the same applyZone-then-regenerate order as onCreate.
     */
    RadioGroup.OnCheckedChangeListener zoneCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

           applyZone();
           regeneratePfList();
           fillList();
        }
    };

    /**
     * Saves the choices to the ini file, then returns both handles with the same values received
     * at start.
     */
    ThrottledClickListener endClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View view) {

            saveChoices();

            Intent ret = new Intent();

            ret.putExtra("pVerTollDist", distTollHandle);
            ret.putExtra("pVerToll", tollHandle);

            setResult(RESULT_OK, ret);
            finish();
        }
    };

    /**
     * Native handles, where 0 means absent. They are read at creation, saved across recreation and
     * returned by the end button, and are not reassigned in between.
     */
    protected long distTollHandle=0, tollHandle=0;

    /**
     * Creates a fresh adapter and copies in the element handles for the current mode, one row per
     * element in native order. Cells then read everything through those handles. PF mode takes
     * rows from tollHandle; otherwise they come from distTollHandle.
     */
    protected void fillList() {

        if (pfMode) {

            PfTollAdapter adp = new PfTollAdapter(this);

            for (int i=0; i<NativeLibGmw5stct.VerificaToll_PFToll_Size(tollHandle); i++) {

                long pf = NativeLibGmw5stct.VerificaToll_PFToll_At(tollHandle, i);
                adp.addItem(pf);
            }

            table.setAdapter(adp);

        } else {

            DistanceAdapter adp = new DistanceAdapter(this);

            for (int i=0; i<NativeLibGmw5stct.VerificaTollDist_ElDist_Size(distTollHandle); i++) {

                long dist = NativeLibGmw5stct.VerificaTollDist_ElDist_At(distTollHandle, i);
                adp.addItem(dist);
            }

            table.setAdapter(adp);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keys match those read in onCreate. The choices are stored as 0, 1, 2 or -1 rather than
        // as view ids.
        outState.putBoolean("bPFmode", pfMode);
        outState.putLong("pVerTollDist", distTollHandle);
        outState.putLong("pVerToll", tollHandle);

        // save I/O panel
        {
            int v = -1;

            if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcMedia) {
                v = 0;
            } else if (calcGroup.getCheckedRadioButtonId() == R.id.distverify_radCalcSingle) {
                v = 1;
            }

            outState.putInt("iCalc", v);

            // Scale and zone are saved only with a PF handle, matching the restore condition in
            // onCreate.
            if (tollHandle != 0) {

                v = scaleSpinner.getSelectedItemPosition();
                outState.putInt("iScala", v);

                v = -1;

                if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaUrban) {
                    v = 0;
                } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtPiana) {
                    v = 1;
                } else if (zoneGroup.getCheckedRadioButtonId() == R.id.distverify_radZonaExtTerr) {
                    v = 2;
                }

                outState.putInt("iZona", v);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Back leaves without saving the choices and returns RESULT_CANCELED with no handles,
            // so the caller gets no data back.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED, null);
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action bar home button behaves like back.
            case android.R.id.home:
                setResult(RESULT_CANCELED, null);
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Table source for PF mode, holding one native PF handle per row; every cell reads its values
     * from that handle when drawn. Rows and columns are 0-based, with -1 for the header row and
     * for the row-number column. Each data column gets its own view type.
     */
    public class PfTollAdapter extends BaseDataSource {

        /**
         * Widths in dp, scaled by density in getColumnWidth. Entry 0 is the row-number column;
         * entries 1..10 are data columns 0..9.
         */
        private final int[] columnWidths = {
                40,     // #
                50,     // In Toll
                150,    // PF1
                150,    // PF2
                100,    // Tipo Zona
                100,    // Toll
                100,    // Diff.
                100,    // Distanza
                100,    // Distanza Conf.
                100,    // TAF-Libretto
                150     // Distanza Min./Max.
        };

        /**
         * Display density captured once from the context, used to convert dp sizes to pixels.
         */
        private final float density;

        /**
         * Native handles in row order; table row r shows items.get(r).
         */
        protected ArrayList<Long> items = new ArrayList<Long>();

        public PfTollAdapter(Context context) {
            super();

            this.density = context.getResources().getDisplayMetrics().density;
        }

        public void addItem(long item) {

            items.add(item);
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            // Data columns 0..9; the row-number column at -1 is not counted.
            return 10;
        }

        @Override
        public int getViewTypeCount() {
            // Covers the cell kinds 0..11 that getItemViewType returns.
            return 12;
        }

        @Override
        public int getColumnWidth(int column) {
            // Column -1 uses entry 0. For example, column 1 at density 2.0 gives round(150 * 2.0)
            // = 300 pixels.
            return Math.round(columnWidths[column+1] * density);
        }

        @Override
        public int getRowHeight(int row) {

            double h;

            // The header row (-1) is 35 dp and data rows are 45 dp. At density 1.5 these round to
            // 53 and 68 pixels.
            if (row == -1) {
                h = 35;
            } else {
                h = 45;
            }

            return Math.round((int) h * density);
        }

        @Override
        public int getItemViewType(int row, int column) {

            // The column is tested before the row, so the corner cell (row -1, column -1) is a
            // row-number cell. Data column c gets kind c + 2, so column 0 is kind 2 and column 9
            // is kind 11.
            if (column == -1) {

                return 0;

            } else if (row == -1) {

                return 1;
            }

            return column + 2;
        }

        @Override
        public View getChildView(int row, int column, View view, ViewGroup parent) {

            switch (getItemViewType(row, column)) {

                // Kind 2 is data column 0, the in-tolerance icon. Kinds 3..11 are text columns
                // 1..9.
                case 0:
                    view = fillRowNumber(row, column, view, parent);
                    break;

                case 1:
                    view = fillColumnHeader(row, column, view, parent);
                    break;

                case 2:
                    view = fillInTollIcon(row, column, view, parent);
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
                    view = fillPfCell(row, column, view, parent, 0);
                    break;

                default:
                    // Reached only if getItemViewType and this switch stop agreeing on the cell kinds.
                    throw new RuntimeException("wtf?");
            }

            return view;
        }

        /**
         * Serves both the corner cell and the row numbers, since both are kind 0. Text size is set
         * on every call because a recycled view may come from the other of the two. Row r shows r
         * + 1 and carries r as its tag; the corner shows headers[0] with no tag.
         */
        protected View fillRowNumber(int row, int column, View view, ViewGroup parent) {

            if (view == null) {

                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);

                TextView tv = (TextView) view;
                tv.setTextIsSelectable(false);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(android.R.color.white));
            }

            if (row == -1) {

                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setText(headers[0]);
                tv.setTag(null);

            } else {

                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setText(String.valueOf(row + 1));
                tv.setTag(row);
            }

            return view;
        }

        /**
         * headers[0] belongs to the corner cell, so header column c shows headers[c + 1]. The
         * array needs at least 11 entries in PF mode and 8 otherwise.
         */
        protected View fillColumnHeader(int row, int column, View view, ViewGroup parent) {

            if (view == null) {

                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);

                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextIsSelectable(false);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) view).setText(headers[column + 1]);

            return view;
        }

        /**
         * Shows a green dot when PFToll_GetInToll returns 1 and a red dot for any other value, and
         * tags the view with the PF handle. Rows outside items get the view back as created or
         * last used.
         */
        private View fillInTollIcon(int row, int column, View view, ViewGroup parent) {

            if (view == null) {

                view = new ImageView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, editableCellDrawable);

                ImageView img = (ImageView) view;
                img.setScaleType(ImageView.ScaleType.CENTER);
                img.setImageResource(R.drawable.lcb_green_dot);
            }

            if (row < 0 || row >= items.size()) {
                return view;
            }

            long pf = items.get(row);
            view.setTag(pf);

            int r = NativeLibGmw5stct.PFToll_GetInToll(pf);

            ((ImageView) view).setImageResource(
                    (r == 1) ? R.drawable.lcb_green_dot : R.drawable.lcb_red_dot
            );

            return view;
        }

        /**
         * Fills text columns 1..9 from the row's PF handle and tags the view with it; the switch
         * on the data column picks the native getter. Rows outside items get the view back without
         * being updated.
         */
        private View fillPfCell(int row, int column, View view, ViewGroup parent, int stringId) {

            if (view == null) {

                view = new TextView(parent.getContext());

                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER);

                ViewBackgroundHelper.setBackground(view, editableCellDrawable);
            }

            if (row < 0 || row >= items.size()) {
                return view;
            }

            long pf = items.get(row);

            TextView tv = (TextView) view;
            if (tv != null) {

                String s = "";
                switch (column) {

                    case 1:
                        s = NativeLibGmw5stct.PFToll_GetPF1(pf);
                        break;

                    case 2:
                        s = NativeLibGmw5stct.PFToll_GetPF2(pf);
                        break;

                    case 3:
                        // The zone type is shown one higher than the native value, so 0 appears as
                        // 1.
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetTipoZona(pf) + 1, 0, 0);
                        break;

                    case 4:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetToll(pf), 0, 3);
                        break;

                    case 5:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetDiff(pf), 0, 3);
                        break;

                    case 6:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetDist(pf), 0, 3);
                        break;

                    case 7:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetDistConf(pf), 0, 3);
                        break;

                    case 8:
                        // The TAF and Libretto strings are joined with no separator.
                        s = NativeLibGmw5stct.PFToll_GetTaf(pf) + NativeLibGmw5stct.PFToll_GetLibretto(pf);
                        break;

                    case 9:
                        // Minimum and maximum are shown as one range, "min - max".
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetDistMin(pf), 0, 3) + " - " +
                                NativeLibMercurio.formatDouble(NativeLibGmw5stct.PFToll_GetDistMax(pf), 0, 3);
                        break;
                }

                tv.setText(s);
                tv.setTag(pf);
            }

            return view;
        }
    }

    /**
     * Table source outside PF mode. It reuses widths, row heights, row numbers and headers from
     * PfTollAdapter, with seven data columns.
     */
    public class DistanceAdapter extends PfTollAdapter {

        public DistanceAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            return 18;
        }

        @Override
        public int getColumnCount() {
            // Columns 0..6 take their widths from entries 1..7 of the inherited array, 50, 150,
            // 150, 100, 100, 100 and 100 dp.
            return 7;
        }

        @Override
        public View getChildView(int row, int column, View view, ViewGroup parent) {

            switch (getItemViewType(row, column)) {

                case 0:
                    // Row Number
                    view = fillRowNumber(row, column, view, parent);
                    break;

                case 1:
                    // Column Header
                    view = fillColumnHeader(row, column, view, parent);
                    break;

                // Kinds 2..8 are data columns 0..6, all sent to this class's own fillPfCell.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    view = fillPfCell(row, column, view, parent, 0);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }

            return view;
        }

        /**
         * The parent's fillPfCell is private, so this one does not override it, and the call in
         * getChildView above binds here. It reads columns 1..6 from a distance element handle.
         * Column 0 has no case, so it shows an empty string with the element handle as its tag.
         */
        private View fillPfCell(int row, int column, View view, ViewGroup parent, int stringId) {

            if (view == null) {

                view = new TextView(parent.getContext());

                TextView tv = (TextView) view;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER);

                ViewBackgroundHelper.setBackground(view, editableCellDrawable);
            }

            if (row < 0 || row >= items.size()) {
                return view;
            }

            long pf = items.get(row);

            TextView tv = (TextView) view;
            if (tv != null) {

                String s = "";
                switch (column) {

                    case 1:
                        s = NativeLibGmw5stct.Distance_GetNome1(pf);
                        break;

                    case 2:
                        s = NativeLibGmw5stct.Distance_GetNome2(pf);
                        break;

                    case 3:
                        // The zone is shown as the native value, without the +1 used in the PF
                        // table.
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.Distance_GetZona(pf), 0, 0);
                        break;

                    case 4:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.Distance_GetToll(pf), 0, 3);
                        break;

                    case 5:
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.Distance_GetDist(pf), 0, 3);
                        break;

                    case 6:
                        // Same "min - max" range layout as the PF table.
                        s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.Distance_GetDistMin(pf), 0, 3) + " - " +
                                NativeLibMercurio.formatDouble(NativeLibGmw5stct.Distance_GetDistMax(pf), 0, 3);
                        break;
                }

                tv.setText(s);
                tv.setTag(pf);
            }

            return view;
        }
    }


}
