/*
 * Lists every riga 7 of the current native record as a table, and lets the user edit rows one at a
 * time or delete a checked set. onCreate wires the buttons, loads resources and calls loadRows,
 * which builds a RigAdapter from the native keys of rows whose type is '7'. RigAdapter maps each
 * table position to a cell kind: checkbox, header, edit icon or data text. Each rig's data cells
 * are read from the native library whenever they are drawn. Check state is held in the adapter's
 * row objects and in allSelected. Deletion and editing go through the native wrappers, then the
 * table is refreshed by resetting the adapter or notifying it.
 */
package lannebex.mercurio.pregeo;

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
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPregeoRiga7Archive extends ActionBarActivity
{
    /**
     * Its adapter is always a RigAdapter, so listeners cast getAdapter() to reach the row list.
     */
    protected TableFixHeaders listTable;
    protected Button deleteButton;
    protected Button endButton;
    protected String[] headers;
    /**
     * Background colour shared by header text cells and checkbox cells.
     */
    protected int rowColor;
    /**
     * Mirrors the header select-all checkbox; createCheckCell reads it each time the header
     * checkbox is drawn.
     */
    protected boolean allSelected;
    /**
     * Background for the edit-icon column.
     */
    protected Drawable cellDrawable;
    /**
     * Background for the four data-text columns.
     */
    protected Drawable editCellDrawable;

    /**
     * <p>
     * Adattatore della tabella delle righe 7.
     *
     */
    public class RigAdapter extends BaseTableAdapter
    {
        /**
         * One table row: the native key of the rig plus the user's check state, which exists only
         * here and in no native call.
         */
        private class RigRow
        {
            private boolean selected;
            private long rigKey;

            private RigRow(boolean selected, long key)
            {
                this.selected = selected;
                rigKey = key;
            }

            public long getKey()
            {
                return rigKey;
            }
        }

        /**
         * Indexed by column + 1, so entry 0 belongs to the checkbox column -1 and entries 1 to 5
         * to columns 0 to 4; values are in dp.
         */
        private final int[] columnWidths = new int[]{40, 40, 100, 100, 100, 100};

        private ArrayList<RigRow> rows = new ArrayList<JDlgPregeoRiga7Archive.RigAdapter.RigRow>();

        private final float density;

        public RigAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }

        public void addRig(long key)
        {
            RigRow row = new RigRow(false, key);
            rows.add(row);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Columns 0 to 4: edit icon, then four data columns. The checkbox column is the fixed
            // column -1 and is not counted.
            return 5;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the seven ids, 0 to 6, returned by getItemViewType.
            return 7;
        }

        @Override
        public int getItemViewType(int row, int column)
        {
            // Column -1 is tested first, so the corner cell (row -1, column -1) is also a
            // checkbox, the select-all one.
            if (column == -1)
            {
                return 0;
            }
            else if (row == -1)
            {
                return 1;
            }
            else if (column == 0)
            {
                return 2;
            }
            else
            {
                // Data columns 1 to 4 become ids 3 to 6; for example row 3, column 2 gives 4 and
                // shows the first vertex label.
                return column + 2;
            }
        }

        @Override
        public int getWidth(int column)
        {
            // Converts dp to pixels; for column 2 at density 2.0, columnWidths[3] = 100 gives 200
            // px.
            return Math.round(columnWidths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
            // Header row is 35 dp and data rows 45 dp; at density 2.0 that is 70 and 90 px.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        ThrottledClickListener editListener = new ThrottledClickListener()
        {
            @Override
            public void onThrottledClick(View v)
            {
                // The tag is the Long rig key set by createEditCell for the row being shown.
                long rigKey = (Long) v.getTag();
                Intent intent = new Intent(JDlgPregeoRiga7Archive.this, JDlgPregeoRiga7Edit.class);
                intent.putExtra("pRiga7", rigKey);
                // Request code 100 is the one onActivityResult checks to refresh the table.
                startActivityForResult(intent, 100);
            }
        };

        CompoundButton.OnCheckedChangeListener selectionListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // solo i cambi fatti dall'utente
                if (!buttonView.isPressed())
                {
                    // Checkbox views are recycled, and createCheckCell calls setChecked on them
                    // while drawing. That fires this listener too, so calls not caused by a press
                    // are ignored to keep row state from being overwritten.
                    return;
                }

                // createCheckCell gives the header checkbox a null tag and row checkboxes their
                // Integer row index.
                if (buttonView.getTag() == null)
                {
                    //user clic sulla checkbox in Header; qui aggiorno anche tutti i figli:
                    allSelected = isChecked;
                    RigAdapter adapter = ((RigAdapter) listTable.getAdapter());
                    for (int i = 0; i < adapter.getRowCount(); i++)
                    {
                        // Only the flags change here; the visible row checkboxes pick them up when
                        // notifyDataChanged makes the table redraw.
                        adapter.rows.get(i).selected = isChecked;
                    }
                    ((RigAdapter) listTable.getAdapter()).notifyDataChanged();
                }
                else
                {
                    //user clic sulla checkbox di un elemento della lista
                    RigAdapter adapter = ((RigAdapter) listTable.getAdapter());
                    // The tag is the position in rows, matching the 0-based row the cell was last
                    // drawn for.
                    int position = (Integer) buttonView.getTag();
                    adapter.rows.get(position).selected = isChecked;
                }
            }
        };

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent)
        {
            switch (getItemViewType(row, column))
            {
                case 0:
                    return createCheckCell(row, column, convertView, parent);
                case 1:
                    return createHeaderCell(row, column, convertView, parent);
                case 2:
                    return createEditCell(row, column, convertView, parent);
                case 3:
                case 4:
                case 5:
                case 6:
                    return createRigCell(row, column, convertView, parent, 0);
                default:
                    // Unreachable while getItemViewType returns only 0 to 6.
                    throw new RuntimeException("wtf?");
            }
        }

        private View createHeaderCell(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(rowColor);
                TextView tv = (TextView) convertView;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextIsSelectable(false);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(headers[column]);

            return convertView;
        }

        private View createEditCell(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new ImageView(parent.getContext());
                ViewBackgroundHelper.setBackground(convertView, cellDrawable);
                ImageView iv = (ImageView) convertView;
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(R.drawable.mer_gridmodify_enable);
                // The listener is attached once per new view; reused views keep it and only get a
                // new tag below.
                iv.setOnClickListener(editListener);
            }
            if (row >= 0 && row < rows.size())
            {
                long key = rows.get(row).getKey();
                // The key is stored as a Long tag, which editListener unboxes.
                convertView.setTag(key);
            }

            return convertView;
        }

        private View createRigCell(int row, int column, View convertView, ViewGroup parent, int correctionWidth)
        {
            if (convertView == null)
            {
                convertView = new TextView(parent.getContext());
                TextView tv = (TextView) convertView;
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ViewBackgroundHelper.setBackground(convertView, editCellDrawable);
            }

            String ris = "";
            RigRow rigRow;

            if (row >= 0 && row < rows.size())
            {
                rigRow = rows.get(row);

                long rrm = rigRow.getKey();
                // Reads the rig's vertices: the first and last labels decide whether it is closed,
                // and a single vertex marks an isolated point.
                int vertsize = NativeLibGmw3dtct.Rig_GetVrtArSize(rrm);
                long vrt0 = NativeLibGmw3dtct.Rig_GetVrtAt(rrm, 0);
                long vrt1 = NativeLibGmw3dtct.Rig_GetVrtAt(rrm, vertsize - 1);
                String lbl1 = NativeLibGmw3dtct.CtsVrt_GetLbl(vrt0);
                String lbl2 = NativeLibGmw3dtct.CtsVrt_GetLbl(vrt1);
                boolean ptIsolato, rigaChiusa;
                // Closed when the first and last vertex labels are equal; for example, labels A,
                // B, C, A give a closed row.
                rigaChiusa = 0 == lbl1.compareTo(lbl2);
                // With one vertex, vrt0 and vrt1 are the same, so rigaChiusa is also true. This is
                // why the isolated case is tested first in column 4.
                ptIsolato = vertsize == 1;

                TextView tv = (TextView) convertView;
                if (tv != null)
                {
                    switch (column)
                    {
                        case 1:
                            // Column 1 shows the vertex count.
                            ris = NativeLibMercurio.formatDouble(vertsize, 0, 0);
                            break;
                        case 2:
                            ris = lbl1;
                            break;
                        case 3:
                            // An isolated point has no distinct end vertex, so its end-label
                            // column is blank.
                            ris = ptIsolato ? "" : lbl2;
                            break;
                        case 4:
                            if (ptIsolato)
                            {
                                ris = getResources().getString(R.string.Riga7Archive_PtIsolato);
                            }
                            else if (rigaChiusa)
                            {
                                ris = getResources().getString(R.string.Riga7Archive_Chiusa);
                            }
                            else
                            {
                                ris = getResources().getString(R.string.Riga7Archive_Aperta);
                            }
                            break;
                        default:
                            ris = "";
                    }

                    tv.setText(ris);
                    // The cell keeps the rig key as its tag, like the edit cell.
                    tv.setTag(rrm);
                }
            }
            return convertView;
        }

        private View createCheckCell(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new CheckBox(parent.getContext());
                convertView.setBackgroundColor(rowColor);
                CheckBox checkBox = ((CheckBox) convertView);
                checkBox.setButtonDrawable(R.drawable.menu_checkbox_selector);
                checkBox.setOnCheckedChangeListener(selectionListener);
                // CheckBox is a TextView subclass, so the text settings apply to its row-number
                // label.
                TextView tv = (TextView) convertView;
                tv.setTextIsSelectable(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(getResources().getColor(android.R.color.white));
            }
            CheckBox checkBox = (CheckBox) convertView;

            if (row == -1)
            {
                checkBox.setText("");
                checkBox.setTag(null);
                // setChecked runs before any press, so selectionListener ignores it; the null tag
                // marks this checkbox as select-all.
                checkBox.setChecked(allSelected);
            }
            else
            {
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                RigRow rigRow = rows.get(row);
                // Labels each row with its 1-based number; row 0 shows "1".
                checkBox.setText(String.valueOf(row + 1));
                checkBox.setChecked(rigRow.selected);
                // The tag is set after setChecked, but the listener ignores the programmatic
                // change, so the stale tag is never read.
                checkBox.setTag(row);
            }
            return convertView;
        }

        /**
         * Deseleziona la checkbox di selectAll nell'header della tabella, se selezionata.
         */
        public void clearSelection()
        {
            // Only the header flag is reset. The row flags need no reset because the delete
            // handler removes every checked row first.
            allSelected = false;
        }
    }

    ThrottledClickListener deleteListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            RigAdapter adapter = ((RigAdapter) listTable.getAdapter());
            int selectionSize = 0;
            // Stops at the first checked row, so selectionSize is only 0 or 1 and acts as an "any
            // selected" flag.
            for (int i = 0; i < adapter.getRowCount(); i++)
            {
                RigAdapter.RigRow row = adapter.rows.get(i);
                if (row.selected)
                {
                    selectionSize++;
                    break;
                }
            }

            if (selectionSize != 0)
            {
                AlertDialog.Builder ab = new AlertDialog.Builder(JDlgPregeoRiga7Archive.this);
                ab.setTitle(R.string.app_name);
                ab.setMessage(R.string.ToastMsgRiga7Del);
                ab.setIcon(android.R.drawable.ic_dialog_alert);
                ab.setCancelable(false);
                ab.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RigAdapter adapter = ((RigAdapter) listTable.getAdapter());
                        // Walks backwards so removing index i does not shift the rows still to be
                        // visited.
                        for (int i = adapter.getRowCount() - 1; i >= 0; i--)
                        {
                            RigAdapter.RigRow row = adapter.rows.get(i);
                            if (row.selected)
                            {
                                long ctsKey = NativeLibGmw8flce.GetCCts();
                                long rigKey = row.getKey();
                                // The native index is looked up from the key, not taken from i,
                                // because the adapter keeps only type '7' rows. Its positions do
                                // not match the native row list, which also shifts after each
                                // deletion.
                                NativeLibGmw3dtct.Riga76_DelRigAt(ctsKey, NativeLibGmw3dtct.Riga76_GetIndiciDiRig(ctsKey, rigKey));
                                adapter.rows.remove(i);
                            }
                        }
                        adapter.clearSelection();
                        // Setting the adapter again makes the table redraw with the reduced row
                        // list and the cleared header box.
                        listTable.setAdapter(adapter);
                        dialog.dismiss();
                    }
                });
                ab.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                ab.show();
            }
        }
    };

    ThrottledClickListener finishListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // RESULT_OK tells the caller the user closed normally; the back key and the home
            // button return RESULT_CANCELED instead.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga7_archive);
        // Keeps the keyboard hidden, since this screen has no text input.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        deleteButton = (Button) findViewById(R.id.riga7archive_btnDel);
        endButton = (Button) findViewById(R.id.riga7archive_btnEnd);

        deleteButton.setOnClickListener(deleteListener);
        endButton.setOnClickListener(finishListener);

        cellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
        editCellDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);
        headers = getResources().getStringArray(R.array.riga7archive_TableHeaders);
        rowColor = getResources().getColor(R.color.custbtn_blue25);

        listTable = (TableFixHeaders) findViewById(R.id.riga7archive_list);

        // Runs last because it needs listTable and the RigAdapter cells use headers, rowColor and
        // the drawables.
        loadRows();
    }

    protected void loadRows()
    {
        RigAdapter adapter = new RigAdapter(this);

        // Fill dataSource
        long cts = NativeLibGmw8flce.GetCCts();
        int size = NativeLibGmw3dtct.Riga76_GetRigArSize(cts);
        for (int i = 0; i < size; i++)
        {
            // Only rows of type '7' are shown; other types are skipped, so adapter positions
            // differ from native indices.
            char tipo = NativeLibGmw3dtct.Riga76_GetTipoRiga(cts, i);
            if (tipo == '7')
            {
                long rigKey = NativeLibGmw3dtct.Riga76_GetRigAt(cts, i);
                // Rows start unchecked, so any earlier selection is lost when the activity is
                // rebuilt.
                adapter.addRig(rigKey);
            }
        }

        // Set as the adapter
        listTable.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        // Nothing is saved: onCreate rebuilds the table from native data through loadRows.
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            ((RigAdapter) listTable.getAdapter()).notifyDataChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean eventDealtWith = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Back closes the screen with RESULT_CANCELED. In that case the method returns false,
            // while other keys return whatever the superclass reports.
            setResult(RESULT_CANCELED, null);
            finish();
        }
        else
        {
            eventDealtWith = super.onKeyDown(keyCode, event);
        }
        return eventDealtWith;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar home button behaves like back: it cancels and finishes.
            case android.R.id.home:
            {
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
