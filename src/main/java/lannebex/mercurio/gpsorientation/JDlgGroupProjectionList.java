/*
 * Shows one table row per GPS group from the native library, with the group's name and its current
 * coordinate conversion (projection), and lets the user pick a different conversion for each
 * editable group. fillTable reads the groups, finds each group's conversion in the library's
 * conversion list by comparing native pointers, and records that index both in convIndexes and in
 * the row. Tapping a conversion cell opens a spinner dialog that updates the row's index. OK then
 * writes back only the groups whose index differs from convIndexes, and Cancel closes without
 * writing. Row position, group index and list position of each conversion must line up for this to
 * work.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * JDlgGroupProjectionList - Finestra di selezione del sistema di riferimento cartografico
 * (proiezione) di ciascun gruppo di punti.
 */

public class JDlgGroupProjectionList extends ActionBarActivity
{
    // projections table
    protected TableFixHeaders projectionTable;
    /**
     * Column titles, indexed by data column 0 and 1 in createColumnTitleCell.
     */
    protected String[] headers;
    protected int headerColor;
    Button okButton;
    Button cancelButton;

    /**
     * Conversion index each group had when the table was filled, one entry per group in group
     * order, or -1 where the group's conversion is not in the list. The OK handler compares the
     * rows against it to find changes.
     */
    protected int[] convIndexes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lgo_activity_mercurio_group_projection_list);

        okButton = (Button)findViewById(R.id.selgrp_btnOk);
        cancelButton = (Button)findViewById(R.id.selgrp_btnCancel);

        headers = getResources().getStringArray(R.array.selgrp_tableHeaders);
        headerColor = getResources().getColor(R.color.custbtn_blue25);

        projectionTable = (TableFixHeaders)findViewById(R.id.selgrp_tablePnt);
        ProjectionTableAdapter pDataAdapter = new ProjectionTableAdapter(this);
        projectionTable.setAdapter(pDataAdapter);

        // The adapter must be attached before this call, because fillTable fetches it back from
        // the table.
        fillTable();

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /* comandi */

    ThrottledClickListener okListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Rows are matched to groups by position, which holds because fillTable adds one row
            // per group in index order.
            long lga = NativeLibGmw8flce.GetLibGps();
            ProjectionTableAdapter adapter = (ProjectionTableAdapter)projectionTable.getAdapter();
            // imposta le nuove proiezioni
            for (int grpIndex = 0, sz = adapter.getRowCount(); grpIndex < sz; ++grpIndex)
            {
                int newConvIndex = adapter.getConvIndex(grpIndex);
                // Unchanged rows are skipped, so untouched groups get no native call; for example
                // convIndexes {2, 0} and row indexes {2, 1} update only group 1, with the
                // conversion at list position 1.
                if (convIndexes[grpIndex] != newConvIndex)
                {
                    // The new conversion is looked up by list position and assigned to the group
                    // at the same position as the row.
                    long cc = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lga, newConvIndex);
                    // modifica la proiezione
                    NativeLibGmw3dtgp.GrpGps_SetConvCoord(NativeLibGmw3dtgp.LibGps_GetGrpAt(lga, grpIndex), cc);
                }
            }

            // RESULT_OK tells the caller that group projections may have changed.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Nothing has been written to the native groups, because only okListener does that.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    public void fillTable()
    {
        ProjectionTableAdapter adapter = (ProjectionTableAdapter)projectionTable.getAdapter();
        // Clearing first lets fillTable run again without duplicating rows; convIndexes is
        // reallocated to the current group count below.
        adapter.clearRows();

        long lga = NativeLibGmw8flce.GetLibGps();
        int n = NativeLibGmw3dtgp.LibGps_GetGrpArSize(lga);
        convIndexes = new int[n]; // pointers to original projection
        for (int g = 0; g < n; ++g)
        {
            long grp = NativeLibGmw3dtgp.LibGps_GetGrpAt(lga, g);
            String name = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(grp);
            long cloudItem = NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(lga, g);
            // Editability comes from the cloud item of the same group, and it later decides
            // whether tapping the conversion cell opens the picker.
            boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(cloudItem);
            // find projection index
            int cc = -1;
            // Linear search by pointer identity: the first list entry equal to the group's
            // conversion gives the index; otherwise cc stays -1 and the cell shows blank.
            long cc1 = NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp);
            int ccsz = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lga);
            for (int a = 0; a < ccsz; ++a)
            {
                long cc2 = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lga, a);
                if (cc1 == cc2)
                {
                    cc = a;
                    break;
                }
            }
            convIndexes[g] = cc;

            adapter.addRow(name, editable, cc);
        }
    }

    /**
     * Only the default state is saved; onCreate rebuilds the table from the native library each
     * time the activity is created.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    // ------------------- Tabella delle proiezioni

    public class ProjectionTableAdapter extends BaseDataSource
    {
        // column widths in float-point dp
        private final int[] columnWidths = {40, 120, 120};
        /**
         * Screen density used to turn dp widths and heights into pixels.
         */
        private final float density;
        /**
         * Spinner data holding conversion names in list order, so a spinner position is the same
         * index that LibGpsListCC_GetConvCoAt takes.
         */
        private ArrayAdapter<String> convCoordAdapter;
        private int[] checkDrawables = new int[]{ R.drawable.lgo_orizpntuncheck_white, R.drawable.lgo_orizpntcheck_white };

        public ProjectionTableAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
            // lista dei sistemi di riferimento cartografici
            convCoordAdapter = new ArrayAdapter<String>(JDlgGroupProjectionList.this, android.R.layout.simple_spinner_item);
            convCoordAdapter.clear();
            // riempio il GSpinner
            long lgp = NativeLibGmw8flce.GetLibGps();
            int nCC = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lgp);
            for (int a = 0; a < nCC; ++a)
            {
                long cc = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lgp, a);
                String name = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(cc);
                convCoordAdapter.add(name);
            }
            convCoordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * One table row: the group name, whether its conversion may be changed, and the selected
         * conversion index, where -1 means none.
         */
        private class RowItem
        {
            private String name;
            private boolean editable;
            private int convIndex;

            private RowItem(String sName, boolean bEditable, int convIndex)
            {
                this.name = sName;
                this.editable = bEditable;
                this.convIndex = convIndex;
            }
        }
        private ArrayList<RowItem> rows = new ArrayList<>();

        public void addRow(String gName, boolean gEditable, int convIndex)
        {
            rows.add(new RowItem(gName, gEditable, convIndex));
        }

        public void clearRows()
        {
            rows.clear();
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public View getChildView(int rowId, int columnId, View convertView, ViewGroup parentView)
        {
            View view;
            // Cell coordinates are mapped to a builder through getItemViewType; row -1 and column
            // -1 are the fixed header row and column.
            switch (getItemViewType(rowId, columnId))
            {
                case -1:
                    view = createRowNumberCell(rowId, columnId, convertView, parentView);
                    break;
                case 0:
                    view = createHeaderCell(rowId, columnId, convertView, parentView);
                    break;
                case 1:
                    view = createColumnTitleCell(rowId, columnId, convertView, parentView);
                    break;
                case 2:
                    view = createDataCell(rowId, columnId, convertView, parentView);
                    break;
                case 3:
                    view = createEditableCell(rowId, columnId, convertView, parentView);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        @Override
        public int getColumnWidth(int columnId)
        {
            // Column -1 is the fixed left column, hence the +1 shift into columnWidths; for
            // example column 0 at density 2.0 gives round(120 * 2.0) = 240 px.
            return Math.round(columnWidths[columnId + 1] * density);
        }

        @Override
        public int getRowHeight(int i)
        {
            // The header row (-1) is 35 dp tall and data rows are 45 dp; at density 1.5 a data row
            // is round(67.5) = 68 px.
            return Math.round(((i == -1) ? 35 : 45) * density);
        }

        @Override
        public int getItemViewType(int row, int column)
        {
            // The corner (-1,-1) is type 0, the row-number column is -1 and the title row is 1;
            // data cells are column + 2, so column 0 (name) is 2 and column 1 (projection) is 3.
            if (column == -1)
                return (row == -1) ? 0 : -1;
            else if (row == -1)
                return 1;
            else return column + 2;
        }

        @Override
        public int getColumnCount()
        {
            // Two data columns, name and projection, next to the fixed row-number column.
            return 2;
        }

        @Override
        public int getViewTypeCount()
        {
            return 4;
        }

        private View createDataCell(int row, int column, View convertView, ViewGroup parent)
        {
            convertView = createNameCell(row, column, convertView, parent);
            return convertView;
        }

        /**
         * Projection cell; it is the only cell given the touch listener, so only it opens the
         * picker.
         */
        private View createEditableCell(int row, int clmn, View convertView, ViewGroup parent)
        {
            TextView view = (TextView)convertView;
            if (view == null)
            {
                view = new TextView(parent.getContext());
                view.setOnTouchListener(touchListener);
                convertView = view;
                view.setBackgroundColor(Color.WHITE);
                view.setBackground(getDrawable(R.drawable.cell_editable));
                view.setTextAppearance(JDlgGroupProjectionList.this, android.R.style.TextAppearance_Large);
                view.setPadding(5, 5, 5, 5);
                view.setGravity(Gravity.CENTER_VERTICAL);
            }
            // The row index is set on every call because cells are recycled across rows, and the
            // touch listener reads this tag to find its RowItem.
            view.setTag(Integer.valueOf(row));

            if ((row >= 0) && (row < rows.size()))
            {
                RowItem rowItem = rows.get(row);
                if (view != null)
                {
                    // A negative index means no matching conversion and leaves the cell empty.
                    if (rowItem.convIndex >= 0)
                    {
                        String sText = convCoordAdapter.getItem(rowItem.convIndex).toString();
                        view.setText(sText);
                    }
                    else
                        view.setText("");
                }
            }

            return convertView;
        }

        /**
         * Metodo createHeaderCell - cella d'angolo della tabella
         *
         * @param row:        riga
         * @param column:     colonna
         * @param convertView: view riciclata per aumentare la performance
         * @param parent:      contenitore della cella
         * @return la view della cella
         */
        private View createHeaderCell(int row, int column, View convertView, ViewGroup parent)
        {
            TextView view = (TextView)convertView;
            if (view == null)
            {
                view = new TextView(parent.getContext());
                convertView = view;
                view.setBackgroundColor(headerColor);
                view.setTextIsSelectable(false);
                view.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                view.setTypeface(null, Typeface.BOLD);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextColor(getResources().getColor(android.R.color.white));
                view.setText(getResources().getText(R.string.GrpPrjList_ColFix));
                view.setTag(Integer.valueOf(row));
            }
            return convertView;
        }

        private View createRowNumberCell(int rowId, int clmnId, View convertView, ViewGroup parent)
        {
            TextView view = (TextView)convertView;
            if (view == null)
            {
                RowItem r = rows.get(rowId);
                view = new TextView(parent.getContext());
                view.setBackgroundColor(Color.WHITE);
                view.setBackground(getDrawable(R.drawable.cell_editable));
                view.setTextAppearance(JDlgGroupProjectionList.this, android.R.style.TextAppearance_Large);
                view.setPadding(5, 5, 5, 5);
                view.setGravity(Gravity.CENTER_VERTICAL);
                convertView = view;
            }
            view.setTag(rowId);
            // Row numbers are shown 1-based: row 0 displays "1".
            view.setText(String.valueOf(rowId + 1));
            return convertView;
        }

        private View createColumnTitleCell(int rowId, int columnId, View convertView, ViewGroup parentView)
        {
            TextView view = (TextView)convertView;
            if (view == null)
            {
                view = new TextView(parentView.getContext());
                view.setBackgroundColor(headerColor);
                view.setTextIsSelectable(false);
                view.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Large);
                view.setTypeface(null, Typeface.BOLD);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                view.setTextColor(getResources().getColor(android.R.color.white));
                convertView = view;
            }
            // Text is set on each call so that a recycled title cell shows the header of its
            // current column.
            view.setText(headers[columnId]);
            return convertView;
        }

        private View createNameCell(int rowId, int clmnId, View convertView, ViewGroup parent)
        {
            TextView view = (TextView)convertView;
            if (view == null)
            {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(Color.WHITE);
                view.setBackground(getDrawable(R.drawable.cell_editable));
                view.setTextAppearance(JDlgGroupProjectionList.this, android.R.style.TextAppearance_Large);
                view.setPadding(5, 5, 5, 5);
                view.setGravity(Gravity.CENTER_VERTICAL);
                convertView = view;
            }

            // Rows outside the list keep whatever text the recycled view already had.
            if ((rowId >= 0) && (rowId < rows.size()))
            {
                RowItem rowItem = rows.get(rowId);
                if (view != null)
                    view.setText(rowItem.name);
            }

            return convertView;
        }

        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View tView, MotionEvent event)
            {
                // Consuming ACTION_DOWN makes the view receive the matching ACTION_UP, which opens
                // the dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    return true;
                }
                // l'utente deve scegliere la proiezione cliccando dalla lista (spinner)
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    String sTitle = ((TextView)tView).getText().toString();
                    final Activity activity = (Activity)tView.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(R.string.SelGrp_DlgEditProjection);
                    builder.setView(tView);

                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

                    // inner layout
                    LinearLayout l = new LinearLayout(activity);
                    l.setOrientation(LinearLayout.VERTICAL);
                    l.setLayoutParams(layout);
                    layout.setMargins(30, 20, 30, 20);

                    final GSpinner spinner = new GSpinner(activity);
                    spinner.setLayoutParams(layout);
                    spinner.setTag(tView);
                    spinner.setAdapter(convCoordAdapter);
                    ProjectionTableAdapter adapter = (ProjectionTableAdapter)projectionTable.getAdapter();
                    // The spinner's tag is the tapped cell and the cell's tag is its row index, so
                    // this recovers the row.
                    int index = (Integer)((TextView)spinner.getTag()).getTag();
                    RowItem rowItem = adapter.rows.get(index);
                    // Read-only groups return here before the dialog is shown, so tapping them
                    // does nothing.
                    if (!rowItem.editable)
                        return false;
                    // slot configurato correttamente
                    if (rowItem.convIndex >= 0)
                        spinner.setSelection(rowItem.convIndex);
                    l.addView(spinner);

                    builder.setView(l);
                    builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // With an empty conversion list the cell text becomes empty and the
                            // index -1; otherwise both come from the spinner's current choice.
                            String sText = (convCoordAdapter.getCount() > 0) ? spinner.getSelectedItem().toString() : "";
                            ((TextView)spinner.getTag()).setText(sText);
                            ProjectionTableAdapter adapter = (ProjectionTableAdapter)projectionTable.getAdapter();
                            int index = (Integer)((TextView)spinner.getTag()).getTag();
                            RowItem rowItem = adapter.rows.get(index);
                            rowItem.convIndex = (convCoordAdapter.getCount() == 0) ? -1 : spinner.getSelectedItemPosition(); // riferimento nella lista
                            // Only the row is changed here; the native groups are updated later,
                            // when the activity's OK button runs.
                            adapter.notifyDataChanged();
                        }
                    });

                    builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Cancel leaves both the cell text and the row's index as they were.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                return false;
            }
        };

        public int getConvIndex(int index)
        {
            // Out-of-range positions give -1, the same value used for a group with no matching
            // conversion.
            return (index >= 0 && index < rows.size()) ? rows.get(index).convIndex : -1;
        }
    }


}
