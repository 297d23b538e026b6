/*
 * Lists the rows held in the shared native row array, lets the user append a new row or insert one
 * after the first ticked row, edit a row, or delete every ticked row. The add button creates a
 * native row, keeps its handle in rigaPointer and starts JDlgPregeoRiga45SelType with request 100.
 * onActivityResult then stores that row in the array on success or deletes it on cancel. Every
 * change ends in loadRows, which rebuilds RigaAdapter from the array. The adapter fills a
 * TableFixHeaders grid with a fixed checkbox column, an edit-button column and two text columns.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgPregeoRiga45Archive extends ActionBarActivity {

    protected Drawable meascellDrawable;

    protected Drawable editableDrawable;

    protected String[] headers;

    protected int headerColor;

    protected TableFixHeaders tableList;

    protected Button addButton, deleteButton, endButton;

    /**
     * Drives the header "select all" checkbox: set only when that checkbox is pressed, cleared by
     * clearAllChecked, and read each time the header checkbox is bound.
     */
    protected boolean allChecked;

    ThrottledClickListener addListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // creo nuova riga ed edito il tipo
            rigaPointer = NativeLibGmw3dtct.Rig_New();
            // The new row is not yet in the array, so the type chooser works on the handle alone;
            // it is put into the array only when request 100 returns RESULT_OK in
            // onActivityResult.
            Intent myIntent = new Intent(JDlgPregeoRiga45Archive.this, JDlgPregeoRiga45SelType.class);
            myIntent.putExtra("bCanAddRiga5", true);
            myIntent.putExtra("pNewRiga45", rigaPointer);
            startActivityForResult(myIntent, 100);
        }

    };

    ThrottledClickListener deleteListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // Checked flags live only in the adapter's entries, so the scan reads them there
            // before any dialog is shown; with nothing ticked the button does nothing.
            RigaAdapter rowAdapter = (RigaAdapter) tableList.getAdapter();
            boolean bChk = false;
            for (int i = 0; i < rowAdapter.getRowCount(); i++) {
                RigaAdapter.RigaEntry entry = rowAdapter.rows.get(i);
                if (entry.checked)
                    bChk = true;
            }

            if (bChk) {// se c'e' almeno una riga selezionata
                // richiedo il permesso, quindi ciclo le righe ed elimino
                AlertDialog.Builder builder = new AlertDialog.Builder(JDlgPregeoRiga45Archive.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.ToastMsgRiga45Del);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RigaAdapter rowAdapter = (RigaAdapter) tableList.getAdapter();
                        // Walks backwards so that removing entry i does not shift the entries
                        // still to be visited.
                        for (int i = rowAdapter.getRowCount() - 1; i >= 0; i--) {
                            RigaAdapter.RigaEntry entry = rowAdapter.rows.get(i);
                            if (entry.checked) {
                                // The native index is looked up again from the row handle for each
                                // deletion, because earlier deletions shift the positions in the
                                // native array; the entry's list position is not reused.
                                long ccts = NativeLibGmw8flce.GetCCts();
                                int index = NativeLibGmw3dtct.Riga456_GetIndiciDiRig(ccts, entry.rigaId);
                                NativeLibGmw3dtct.Riga456_DelRigAt(ccts, index);
                                rowAdapter.rows.remove(i);
                            }
                        }
                        // Only resets the header flag; the ticked entries have already been
                        // removed, so no entry flags need clearing.
                        rowAdapter.clearAllChecked();
                        // Setting the same adapter again makes the grid redraw from the shortened
                        // list.
                        tableList.setAdapter(rowAdapter);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };

    ThrottledClickListener endListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // ritorno con succeso
            setResult(RESULT_OK);
            // Returns without touching rigaPointer; any rows added or deleted were already written
            // to the native array.
            finish();
        }
    };

    /**
     * Handle of the row being created through the type chooser; 0 when none is pending.
     */
    protected long rigaPointer = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga45_archive);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        addButton = (Button) findViewById(R.id.riga45archive_btnAdd);
        deleteButton = (Button) findViewById(R.id.riga45archive_btnDel);
        endButton = (Button) findViewById(R.id.riga45archive_btnEnd);

        addButton.setOnClickListener(addListener);
        deleteButton.setOnClickListener(deleteListener);
        endButton.setOnClickListener(endListener);

        // Restoring the handle keeps the pending row reachable if this activity is recreated while
        // the chooser is still open, so the later result still refers to it.
        if (savedInstanceState != null)
            rigaPointer = savedInstanceState.getLong("pRiga45");
        else
            rigaPointer = (long) 0;

        // cell background
        meascellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
        editableDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);

        // table info
        headers = getResources().getStringArray(R.array.riga45archive_TableHeaders);
        headerColor = getResources().getColor(R.color.custbtn_blue25);

        // tableView
        tableList = (TableFixHeaders) findViewById(R.id.riga45archive_list);

        // Needs tableList, headers, headerColor and both drawables set first, since the adapter's
        // views read them.
        loadRows();
    }

    /**
     * Builds a fresh adapter for every row in the array in array order, so list position i matches
     * native index i and any ticks are dropped on reload.
     */
    protected void loadRows() {
        RigaAdapter rowAdapter = new RigaAdapter(this);
        long ccts = NativeLibGmw8flce.GetCCts();
        for (int i = 0; i < NativeLibGmw3dtct.Riga456_GetRigArSize(ccts); i++) {
            long pRiga = NativeLibGmw3dtct.Riga456_GetRigAt(ccts, i);
            rowAdapter.addRiga(pRiga);
        }
        tableList.setAdapter(rowAdapter);
    }

    /**
     * Keeps the pending row handle across recreation; the restore side is in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // salvo il riferimento alla riga di prossima inserzione
        savedInstanceState.putLong("pRiga45", rigaPointer);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the add flow started by the add button; request 101 is an edit started
        // from a row's edit button.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                long ccts = NativeLibGmw8flce.GetCCts();
                // A type '4' row is always appended. For any other type, the first ticked row
                // decides the position: if row 2 is the first ticked one, iTmp becomes 3 and the
                // new row is inserted just after it. With no tick, or an index outside the native
                // array, the row is appended instead.
                if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaPointer) == '4') {// se 4 la inserisco e basta
                    NativeLibGmw3dtct.Riga456_AddRig(ccts, rigaPointer);
                } else {// altrimenti la inserisco dopo la prima riga selezionata
                    RigaAdapter rowAdapter = (RigaAdapter) tableList.getAdapter();
                    // Returns -1 when nothing is ticked, which the range check below turns into an
                    // append.
                    int iTmp = rowAdapter.findFirstChecked();
                    if (iTmp < 0 || iTmp >= NativeLibGmw3dtct.Riga456_GetRigArSize(ccts))
                        NativeLibGmw3dtct.Riga456_AddRig(ccts, rigaPointer);
                    else {
                        iTmp++;
                        NativeLibGmw3dtct.Riga456_InsRigAt(ccts, iTmp, rigaPointer);
                    }
                }
                // Reloads so the grid picks up the new row; ticks are cleared as a side effect. On
                // RESULT_CANCELED the row was never stored, so it is deleted to free it.
                loadRows();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // elimino la riga se  canc
                NativeLibGmw3dtct.Rig_Delete(rigaPointer);
            }
        } else if (requestCode == 101) {
            // An edit changes the row in place, so reloading is enough to show the new values.
            loadRows();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED, but changes already made to the native array stay in
        // place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int iMenuID = item.getItemId();
        if (iMenuID == android.R.id.home) {// back
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps grid cells to rows of the native array. Column -1 is the fixed checkbox column and row
     * -1 is the header row.
     */
    public class RigaAdapter extends BaseTableAdapter {

        /**
         * One entry per displayed row in native array order, each holding a row handle and its
         * tick state.
         */
        private ArrayList<RigaEntry> rows = new ArrayList<RigaEntry>();

        private final float density;

        public RigaAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        public void addRiga(long rigaId) {
            RigaEntry entry = new RigaEntry(false, rigaId);
            rows.add(entry);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Column -1 is tested first, so the top-left cell (row -1, column -1) is a checkbox:
            // the header "select all" box. Other header cells are type 1, column 0 is the edit
            // button (type 2), and columns 1 and 2 give types 3 and 4.
            if (column == -1) {
                return 0;
            } else if (row == -1) {
                return 1;
            } else if (column == 0) {
                return 2;
            }
            return column + 2;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Data columns 0 to 2; the fixed column -1 is not counted.
            return 3;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the five types returned by getItemViewType (0 to 4).
            return 5;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            switch (getItemViewType(row, column)) {
                case 0:
                    return makeCheckBoxView(row, column, convertView, parent);
                case 1:
                      return makeHeaderView(row, column, convertView, parent);
                case 2:
                      return makeEditButtonView(row, column, convertView, parent);
                case 3:
                case 4:
                      return makeValueView(row, column, convertView, parent, 0);
                default:
                      // Unreachable while getItemViewType returns only 0 to 4.
                      throw new RuntimeException("wtf?");
            }
        }

        private View makeHeaderView(final int row, final int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(headerColor);

                final TextView headerTextView = (TextView) convertView;
                headerTextView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                headerTextView.setTypeface(null, Typeface.BOLD);
                headerTextView.setTextIsSelectable(false);
                headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                headerTextView.setTextColor(getResources().getColor(android.R.color.white));
            }

            final TextView headerTextView = (TextView) convertView;
            // Header cells only arrive here for columns 0 to 2, so headers needs at least three
            // entries.
            headerTextView.setText(headers[column]);
            return convertView;
        }

        private View makeEditButtonView(final int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ViewBackgroundHelper.setBackground(convertView, meascellDrawable);
                ImageView imgBtn = (ImageView) convertView;
                imgBtn.setScaleType(ScaleType.CENTER);
                imgBtn.setImageResource(R.drawable.mer_gridmodify_enable);
                imgBtn.setOnClickListener(editClickListener);
            }
            // The image view may be recycled, so its tag is rebound to the current row's handle
            // each time; editClickListener reads it back.
            if (row >= 0 && row < rows.size()) {
                RigaEntry entry = rows.get(row);
                convertView.setTag(entry.getRigaId());
            }
            return convertView;
        }

        ThrottledClickListener editClickListener = new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // Only types '4' and '5' open an editor; for any other type the click does
                // nothing. Both editors use request 101 so the table reloads on return.
                long rigaId = (Long) v.getTag();
                if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaId) == '4') {
                    Intent myIntent = new Intent(JDlgPregeoRiga45Archive.this, JDlgPregeoRiga4Edit.class);
                    myIntent.putExtra("pRiga4", rigaId);
                    startActivityForResult(myIntent, 101);
                } else if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaId) == '5') {
                    Intent myIntent = new Intent(JDlgPregeoRiga45Archive.this, JDlgPregeoRiga5Edit.class);
                    myIntent.putExtra("pRiga5", rigaId);
                    startActivityForResult(myIntent, 101);
                }
            }
        };

        /**
         * Column 1 shows a label built from the row's type and spec values. Column 2 shows the
         * string returned by CtsOutStr_GetWriteSpecRow45 without its last three characters.
         */
        private View makeValueView(final int row, final int column, View convertView, ViewGroup parent, int flags) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                final TextView valTextView = (TextView) convertView;
                valTextView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                valTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ViewBackgroundHelper.setBackground(convertView, editableDrawable);
            }

            if (row >= 0 && row < rows.size()) {
                final RigaEntry entry = rows.get(row);
// interrogazione della driver per reperire le singole righe (da cts)
                long rigaId = entry.getRigaId();
                final TextView valTextView = (TextView) convertView;
                if (valTextView != null) {
                    String pictStr = "";
                    // Each type and spec combination picks a fixed label; a combination not listed
                    // leaves the cell empty.
                    switch (column) {
                        case 1:
                            if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaId) == '4') {
                                if (NativeLibGmw3dtct.Rig_GetSpecRiga(rigaId) == '\0')
                                    pictStr = "4";
                                else if (NativeLibGmw3dtct.Rig_GetSpecRiga(rigaId) == '\001')
                                    pictStr = "4L2";
                                else if (NativeLibGmw3dtct.Rig_GetSpecRiga(rigaId) == '\002')
                                    pictStr = "4L1";
                            } else if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaId) == '5') {
                                if (NativeLibGmw3dtct.Rig_GetSpecRiga(rigaId) == '\0')
                                    pictStr = "5";
                                else
                                    pictStr = "5L";
                            } else if (NativeLibGmw3dtct.Rig_GetTipoRiga(rigaId) == '6') {
                                pictStr = "6";
                            }
                            break;
                        case 2: {
                            String cts_Str = NativeLibGmw5stct.CtsOutStr_GetWriteSpecRow45(rigaId);
                            // Assumes the returned string has at least three characters, or
                            // substring throws; a 10-character string shows its first 7.
                            String pointName = cts_Str.substring(0, cts_Str.length() - 3);
                            pictStr = pointName;
                        }
                        break;
                    }
                    valTextView.setText(pictStr);
                    valTextView.setTag(rigaId);
                }
            }
            return convertView;
        }

        private View makeCheckBoxView(final int row, final int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new CheckBox(parent.getContext());
                convertView.setBackgroundColor(headerColor);
                CheckBox chk = (CheckBox) convertView;
                chk.setButtonDrawable(R.drawable.menu_checkbox_selector);
                chk.setOnCheckedChangeListener(checkListener);

                TextView chkTextView = (TextView) convertView;
                chkTextView.setTextIsSelectable(false);
                chkTextView.setGravity(Gravity.CENTER_VERTICAL);
                chkTextView.setTextColor(getResources().getColor(android.R.color.white));

            }
            CheckBox chk = (CheckBox) convertView;
            // The header box gets a null tag, which checkListener uses to tell it apart from row
            // boxes.
            if (row == -1) {
                chk.setText("");
                chk.setTag(null);
                chk.setChecked(allChecked);
            } else {
                TextView chkTextView = (TextView) convertView;
                chkTextView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);

                final RigaEntry entry = rows.get(row);
                // Shows a 1-based row number, while the tag keeps the 0-based list index that
                // checkListener uses.
                chk.setText(String.valueOf(row + 1));
                chk.setChecked(entry.checked);
                chk.setTag(row);
            }
            return convertView;
        }

        OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during binding also fires this listener. Ignoring changes the user
                // did not press keeps recycled views from copying stale states into entries.
                if (!buttonView.isPressed()) {
                    return;
                }

                // Null tag means the header box: every entry takes the new state and the grid
                // redraws. Ticking single rows never updates allChecked.
                if (buttonView.getTag() == null) {
                    allChecked = isChecked;
                    RigaAdapter rowAdapter = (RigaAdapter) tableList.getAdapter();
                    for (int i = 0; i < rowAdapter.getRowCount(); i++) {
                        RigaEntry entry = rowAdapter.rows.get(i);
                        entry.checked = isChecked;
                    }
                    rowAdapter.notifyDataSetChanged();
                } else {
                    RigaAdapter rowAdapter = (RigaAdapter) tableList.getAdapter();
                    int row = (Integer) buttonView.getTag();
                    RigaEntry entry = rowAdapter.rows.get(row);
                    entry.checked = isChecked;
                }
            }
        };

        @Override
        public int getWidth(int column) {
            // Column indexes start at -1, hence the +1: columns -1 and 0 get 40 dp and columns 1
            // and 2 get 300 dp, scaled to pixels by density.
            return Math.round(columnWidths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            // Header row is 35 dp and data rows 45 dp; at density 2.0 that is 70 and 90 pixels.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        /**
         * Returns the list index of the first ticked entry, or -1 when none is ticked or the list
         * is empty.
         */
        public int findFirstChecked() {
            for (int i = 0, cb = getRowCount(); i < cb; ++i) {
                RigaEntry entry = rows.get(i);
                if (entry.checked) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Leaves entry flags untouched; callers clear or remove entries themselves.
         */
        public void clearAllChecked() {
            allChecked = false;
        }

        private final int[] columnWidths = new int[]{40, 40, 300, 300, 300};

        /**
         * Pairs a native row handle with its tick state for one grid row.
         */
        private class RigaEntry {
            private boolean checked;
            private long rigaId;

            private RigaEntry(boolean setCheck, long ID) {
                checked = setCheck;
                this.rigaId = ID;
            }

            public long getRigaId() {
                return rigaId;
            }
        }
    }
}
