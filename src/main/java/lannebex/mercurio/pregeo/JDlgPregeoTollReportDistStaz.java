/*
 * Shows a read-only two-column list whose strings arrive from the caller in the "vsCol0" and
 * "vbCol1" intent extras, with an OK button that finishes with RESULT_OK. StazAdapter keeps both
 * arrays in the activity's savedCol0 and savedCol1 fields, builds one StazRow for each index and
 * writes the arrays to the Bundle on save. After recreation the list is therefore rebuilt from the
 * Bundle, not from the intent.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgPregeoTollReportDistStaz extends ActionBarActivity {

    protected Drawable greenDot, redDot;

    protected ListView listView;
    protected Button okButton;
    protected long cadEngine;

    /**
     * The raw column arrays as last loaded. They sit on the activity but only StazAdapter writes
     * them, and they are what onSaveInstanceState stores.
     */
    String[] savedCol0, savedCol1;

    private StazAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        greenDot = getResources().getDrawable(R.drawable.lcb_green_dot);
        redDot = getResources().getDrawable(R.drawable.lcb_red_dot);

        setContentView(R.layout.lpg_activity_mercurio_diststazreport);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        okButton = (Button) findViewById(R.id.diststazreport_btnOk);
        listView = (ListView) findViewById(R.id.diststazreport_listview);

        if (savedInstanceState == null) {

            Intent intent = getIntent();
            String[] vsCol0 = intent.getStringArrayExtra("vsCol0");
            // The second column is read under the key "vbCol1", so a caller must use that exact
            // name; a missing extra comes back as null, and loadRows then has no array to read
            // from.
            String[] vsCol1 = intent.getStringArrayExtra("vbCol1");

            adapter = new StazAdapter(this, vsCol0, vsCol1);
        } else {
            adapter = new StazAdapter(this, savedInstanceState);
        }

        listView.setAdapter(adapter);
        okButton.setOnClickListener(okListener);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        adapter.saveState(savedInstanceState);
    }

    /**
     * Finishes with RESULT_OK and attaches no data to the result.
     */
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            setResult(RESULT_OK);

            finish();
        }
    };

    class StazAdapter extends BaseAdapter {

        JDlgPregeoTollReportDistStaz activity;

        public class StazRow {
            public String col0;
            public String col1;

            /**
             * Both values are copied with new String, so a null entry in either array throws while
             * the rows are built.
             */
            private StazRow(String col0, String col1) {
                this.col0 = new String(col0);
                this.col1 = new String(col1);
            }

        }

        public ArrayList<StazRow> rows = new ArrayList<StazRow>();

        public StazAdapter(JDlgPregeoTollReportDistStaz activity, String[] vsCol0, String[] vsCol1) {

            cadEngine = NativeLibGmw8flce.GetCadEng();

            savedCol0 = vsCol0;
            savedCol1 = vsCol1;

            this.activity = activity;

            loadRows(vsCol0, vsCol1);

        }

        public StazAdapter(JDlgPregeoTollReportDistStaz activity, Bundle bundle) {

            cadEngine = NativeLibGmw8flce.GetCadEng();

            this.activity = activity;

            restoreState(bundle);
        }

        public void addRow(String col0, String col1) {
            StazRow item = new StazRow(col0, col1);
            rows.add(item);
        }

        /**
         * Saves the arrays rather than the rows, under keys that differ from the intent keys;
         * restoreState reads these same keys.
         */
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putStringArray("vsSavedCol0", savedCol0);
            savedInstanceState.putStringArray("vsSavedCol1", savedCol1);
        }

        /**
         * The length of vsCol0 sets the row count, so vsCol1 must be at least as long; for
         * example, three col0 entries read vsCol1[0] through vsCol1[2].
         */
        public void loadRows(String[] vsCol0, String[] vsCol1) {
            clearRows();
            int size = vsCol0.length;
            for (int i = 0; i < size; i++)
                addRow(vsCol0[i], vsCol1[i]);
            notifyDataSetChanged();
        }

        /**
         * The activity fields are restored first, so a further save after this recreation still
         * has arrays to store.
         */
        protected void restoreState(Bundle savedInstanceState) {

            savedCol0 = savedInstanceState.getStringArray("vsSavedCol0");
            savedCol1 = savedInstanceState.getStringArray("vsSavedCol1");

            loadRows(savedCol0, savedCol1);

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
         * There is only one row layout here, so any recycled convertView can be filled directly;
         * both text views get their text and the row position as a tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            if (rowView == null)
                rowView = getLayoutInflater().inflate(R.layout.lpg_diststazreports_listrow, parent, false);

            StazRow row = rows.get(position);

            TextView col0Text = (TextView) rowView.findViewById(R.id.row_diststazreports_col0);
            col0Text.setText(row.col0);
            col0Text.setTag(Integer.valueOf(position));

            TextView col1Text = (TextView) rowView.findViewById(R.id.row_diststazreports_col1);
            col1Text.setText(row.col1);
            col1Text.setTag(Integer.valueOf(position));

            return rowView;
        }

    }
}
