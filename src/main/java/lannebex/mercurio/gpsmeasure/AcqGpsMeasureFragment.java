/*
 * Shows the GPS points of the library's last group as a scrollable table with fixed headers, and
 * lets the user select, delete and edit them. onCreateView reads the point handles from the native
 * GPS library into a MeasureTableAdapter, newest index first. The adapter maps each cell to a view
 * type and builds check, header, icon or text cells; text is fetched from the native point handle
 * on every bind. Row selection lives only in the adapter's Java rows, and the delete button and
 * the checkbox listeners share it. Edits to name, description or antenna height go straight to the
 * native point, then the adapter is told to redraw.
 */
package lannebex.mercurio.gpsmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Fragment that hosts the measurement table; the inherited dialog field serves both as the Context
 * for dialogs and toasts and as the target for opening the point editor.
 */
public class AcqGpsMeasureFragment extends EgnCodeFragment {

    /**
     * Column titles indexed by childPosition 0 to 9; in east-north mode createHeaderCell swaps
     * entries 7 and 8.
     */
    protected String[] tableHeaders;
    /**
     * Background colour shared by the header cells and the check column cells.
     */
    protected int cellColor;
    /**
     * Table whose adapter is always a MeasureTableAdapter; the listeners cast getAdapter() back to
     * reach its rows.
     */
    protected TableFixHeaders table;
    protected Button deleteButton;


    @Override
    public boolean canSave() {
        // Returns false whatever the table holds, because every edit here is written to the native
        // point as soon as it is confirmed.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass call runs first; the layout inflated below then replaces its view as the
        // one returned.
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.lgm_fragment_mercurio_acqpagemeas, container,
                false);

        // Loaded before any cell is built, since createHeaderCell reads this array without a null
        // check.
        tableHeaders = getResources().getStringArray(R.array.acqgpsmeas_tableHeaders);
        cellColor = getResources().getColor(R.color.custbtn_blue25);

        deleteButton = (Button) rootView.findViewById(R.id.acqgpsmeas_btnDelete);
        deleteButton.setOnClickListener(deleteListener);

        table = (TableFixHeaders) rootView.findViewById(R.id.acqgpsmeas_tableMeas);

        // The adapter reads the current coordinate display mode once, here, so a change made later
        // shows only after the view is created again.
        MeasureTableAdapter adapter = new MeasureTableAdapter(dialog);

        long hLibGps = NativeLibGmw8flce.GetLibGps();
        // Only the last group of the library is listed; the index is its array size minus one.
        int iGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGps) - 1;
        int iPunnum = NativeLibGmw3dtgp.LibGps_GetPunArSize(hLibGps,iGrp);
        // Walking from the highest index down puts the point with the largest index in row 0; for
        // example with 3 points the rows hold indices 2, 1, 0.
        for (int i = iPunnum-1 ; i >= 0 ; --i) // descending order
        {
            adapter.addPoint(NativeLibGmw3dtgp.LibGps_GetPunAt(hLibGps,iGrp,i));
        }

        table.setAdapter(adapter);

        return rootView;
    }

    /**
     * State of the header checkbox; re-applied to the header cell on each bind and set only by
     * checkListener.
     */
    protected boolean allSelected = false;

    /**
     * Collects the selected rows in ascending order; if any exist it asks for confirmation,
     * otherwise it shows an error toast and changes nothing.
     */
    ThrottledClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            final ArrayList<Integer> selectedPositions = new ArrayList<>();
            MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
            for (int i = 0; i < myAdapter.rows.size(); i++) {
                if (myAdapter.rows.get(i).selected)
                    selectedPositions.add(i);
            }
            if(selectedPositions.size()>0)
            {
                AlertDialog.Builder warningDialog = new AlertDialog.Builder(dialog);
                warningDialog.setIcon(android.R.drawable.ic_dialog_alert);
                warningDialog.setTitle(R.string.TitDelMeasureWarning);
                warningDialog.setMessage(R.string.MsgDelMeasureWarning);
                warningDialog.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Deletion runs only when the user confirms, so the list of positions
                        // gathered before the dialog is used as it was then.
                        MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
                        final long hLibGps = NativeLibGmw8flce.GetLibGps();
                        // Rows are removed from the highest selected position down so the
                        // positions still to be handled stay valid; with selections {1, 3}, row 3
                        // goes first and row 1 still points at the same row.
                        int iCont = selectedPositions.size()-1;
                        while(iCont >= 0)
                        {
                            final int iPos = selectedPositions.get(iCont);
                            final long hPun = myAdapter.rows.get(iPos).punId;
                            // The save step runs while the point is still in the library, before
                            // its indices are looked up and it is removed.
                            NativeLibGmw3dtgp.LibGps_SaveDelPunGps(hLibGps, hPun);
                            int[] iElabPos = new int[2];
                            // Fills iElabPos with the point's group index and its index within the
                            // group; these are the native indices and differ from the table row,
                            // which is in reverse order.
                            NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(hLibGps, hPun, iElabPos);
                            NativeLibGmw3dtgp.LibGps_DelPunAt(hLibGps, iElabPos[0], iElabPos[1]);
                            myAdapter.rows.remove(iPos);
                            iCont--;
                        }
                        // Redraws once after all removals instead of after each one.
                        myAdapter.notifyDataChanged();
                    }
                });
                warningDialog.setNegativeButton(R.string.MsgResNo, null);
                warningDialog.show();
            }
            else
            {
                CustomToast.makeErrorToast(dialog, R.string.ToastMsgNoMeasureToDelete, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Data source for TableFixHeaders, where groupPosition is the row and childPosition the
     * column, and -1 in either marks the header row or the check column.
     */
    public class MeasureTableAdapter extends BaseDataSource {


        public MeasureTableAdapter(Context context) {
            // Kept so the dp sizes in getColumnWidth and getRowHeight can be turned into pixels.
            density = context.getResources().getDisplayMetrics().density;
            // guess if we're in east north or not
            long hMeasUnitSys = NativeLibGdk0lang.MeasUnitSystem_New();
            // A temporary native measurement unit system is filled from the current settings, read
            // for its coordinate display mode, and then deleted so the native object is freed.
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(hMeasUnitSys);
            int iCoordDisplayMode = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(hMeasUnitSys);
            eastNorthMode = iCoordDisplayMode == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
            NativeLibGdk0lang.MeasUnitSystem_Delete(hMeasUnitSys);
        }

        // we'll treat every point as a group
        private class MeasureRow {
            private long punId;

            public long getPunId() {
                return punId;
            }

            private boolean selected;

            private MeasureRow(boolean selected, long punId) {
                this.selected = selected;
                this.punId = punId;
            }
        }

        private ArrayList<MeasureRow> rows = new ArrayList<>();

        /**
         * Appends a new unselected row; the display order is therefore the order of calls, which
         * onCreateView makes descending.
         */
        public void addPoint(long handlePunGps)
        {
            MeasureRow pointRow = new MeasureRow(false, handlePunGps);
            rows.add(pointRow);
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            // The parameter is a column index from -1 to 9, so the offset of one maps the check
            // column to entry 0; with density 2, column 2 gives 180 * 2 = 360 px.
            return Math.round(columnWidths[groupPosition + 1] * density);
        }

        @Override
        public int getRowHeight(int groupPosition) {
            // The header row is 35 dp and data rows are 45 dp; at density 1.5 that is 53 px (52.5
            // rounded) and 68 px (67.5 rounded).
            return Math.round((groupPosition == -1 ? 35 : 45) * density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            // The check column wins over the header row, so the top-left corner cell is a checkbox
            // bound to allSelected.
            if (childPosition == -1)
                return 0;
            if (groupPosition == -1)
                return 1;
            else
                return childPosition + 2;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Ten data columns, 0 to 9, plus the check column at -1; columnWidths therefore needs
            // eleven entries.
            return 10;
        }

        @Override
        public int getViewTypeCount() {
            // This matches the 12 distinct ids getItemViewType can return, 0 to 11.
            return 12;
        }

        /**
         * Widths in dp, indexed by column plus one; entry 0 is the check column.
         */
        private final int[] columnWidths = {60, 60, 180, 180, 110, 170, 170, 130, 130, 130, 130};

        @Override
        public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

            View returnedView;
            // Each type sends the cell to a helper, but the text a text cell shows is chosen
            // inside createCell from childPosition, and only the editable kind (iCellType) comes
            // from the helper.
            switch (getItemViewType(groupPosition, childPosition)) {
                case 0:
                    returnedView = createCheckCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 1:
                    returnedView = createHeaderCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 2: // image column
                    returnedView = createImageCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 3: // "name" column
                    returnedView = createNameCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 4: // "desc" column
                    returnedView = createDescCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 5: // "hant" column
                    returnedView = createHAntCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 6:
                    returnedView = createElevCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 7:
                    returnedView = createCoordXCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 8:
                    returnedView = createCoordYCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 9:
                    returnedView = createQuoteCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 10:
                    returnedView = createPadCell(groupPosition, childPosition, convertView, parent);
                    break;

                case 11:
                    returnedView = createBlankCell(groupPosition, childPosition, convertView, parent);
                    break;

                default:
                    // Reached only if getItemViewType returns a value outside 0 to 11.
                    throw new RuntimeException("wtf?");
            }

            return returnedView;
        }

        private final float density;
        /**
         * True when the current unit system shows coordinates east first; only createHeaderCell
         * reads it.
         */
        private boolean eastNorthMode = false;

        private View createNameCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            // Type 1 makes the cell editable through nameEditListener.
            return createCell(groupPosition, childposition, convertView, parent, 1);

        }

        private View createDescCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            // Type 2 makes the cell editable through descEditListener.
            return createCell(groupPosition, childposition, convertView, parent, 2);
        }

        private View createHAntCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            // Type 3 makes the cell editable through hAntEditListener.
            return createCell(groupPosition, childposition, convertView, parent, 3);
        }

        private View createImageCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createEditIconCell(groupPosition, childposition, convertView, parent);
        }

        private View createElevCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            // Passing 0 makes a read-only cell; the same holds for the remaining helpers below.
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createCoordXCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createCoordYCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createQuoteCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createPadCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createBlankCell(int groupPosition, int childposition, View convertView, ViewGroup parent) {
            return createCell(groupPosition, childposition, convertView, parent, 0);
        }

        private View createHeaderCell(int groupPosition, int childPosition,
                                      View convertView, ViewGroup parent) {

            // Styling is applied only when a new view is made; recycled header views keep it, and
            // only the text is set on each bind.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                convertView.setBackgroundColor(cellColor);

                ((TextView) convertView)
                        .setTextAppearance(parent.getContext(),
                                android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(AcqGpsMeasureFragment.this.getResources()
                        .getColor(android.R.color.white));
            }

            // In east-north mode headers 7 and 8 trade places, so column 7 shows the title at
            // index 8 and column 8 the title at index 7; the cell text below is not swapped.
            if (childPosition == 7 && eastNorthMode) {
                ((TextView) convertView).setText(tableHeaders[childPosition + 1]);
            } else if (childPosition == 8 && eastNorthMode) {
                ((TextView) convertView).setText(tableHeaders[childPosition - 1]);
            } else {
                ((TextView) convertView).setText(tableHeaders[childPosition]);
            }

            return convertView;
        }

        private View createCell(int groupPosition, int childPosition,
                                View convertView, ViewGroup parent,
                                int iCellType) {

            // Background and touch listener are set only on creation, which is safe because each
            // column has its own view type and a recycled view never moves to another column.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                // readonly (0) and editable (1,2,3) cells
                // don't behave in the same way!
                if (iCellType != 0) {
                    convertView.setBackgroundResource(R.drawable.cell_editable);
                    switch (iCellType) {
                        case 1:
                            convertView.setOnTouchListener(nameEditListener);
                            break;

                        case 2:
                            convertView.setOnTouchListener(descEditListener);
                            break;

                        case 3:
                            convertView.setOnTouchListener(hAntEditListener);
                            break;
                    }
                } else {
                    convertView.setBackgroundResource(R.drawable.cell_readonly);
                }
                TextView cellView = (TextView) convertView;
                cellView.setTextAppearance(
                        parent.getContext(),
                        android.R.style.TextAppearance_Medium);
                cellView.setGravity(Gravity.CENTER);
            }
            // The range check skips the data step for a position outside rows, leaving the view's
            // previous text.
            if (groupPosition >= 0 && groupPosition < rows.size()) {
                MeasureRow rowModel = rows.get(groupPosition);

                TextView cellView = (TextView) convertView;
                if (cellView != null) {
                    // An unknown column ends with empty text rather than a leftover value from a
                    // recycled view.
                    String sCellText = "";
                    switch (childPosition) {
                        case 1:
                            sCellText = NativeLibGmw2dtgn.Egn_GetNome(rowModel.getPunId());
                            break;

                        case 2:
                            sCellText = NativeLibGmw2dtgn.Egn_GetSecScri(rowModel.getPunId());
                            break;

                        case 3:
                            // The antenna height is formatted as a distance in medium size with
                            // the -1 and false options; the same call formats the new value in
                            // hAntEditListener.
                            sCellText = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw3dtgp.PunGps_GetAltAnt(rowModel.getPunId()),
                                    NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1, false);
                            break;

                        case 4: // latitude
                            sCellText = NativeLibGdk0lang.MeasUnitUtils_LatAngleToString(NativeLibGmw3dtgp.PunGps_GetLat(rowModel.getPunId()));
                            break;

                        case 5: // longitude
                            sCellText = NativeLibGdk0lang.MeasUnitUtils_LonAngleToString(NativeLibGmw3dtgp.PunGps_GetLong(rowModel.getPunId()));
                            break;

                        case 6: // elevation
                            sCellText = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw3dtgp.PunGps_GetElev(rowModel.getPunId()),
                                    NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1, false);
                            break;

                        case 7: // coordx
                        case 8: // coordy
                            // One-element arrays act as out parameters that the native call fills.
                            String[] sCoordX = {""};
                            String[] sCoordY = {""};
                            boolean[] pbIsValidCoords = {false};
                            NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(
                                    NativeLibGmw2dtgn.Egn_GetCoordX(rowModel.getPunId()),
                                    NativeLibGmw2dtgn.Egn_GetCoordY(rowModel.getPunId()),
                                    sCoordX, // coord x
                                    sCoordY, // coord y
                                    pbIsValidCoords
                            );
                            // A single call returns both coordinates, and the column picks which
                            // one to show.
                            sCellText = (childPosition == 7) ? sCoordX[0] : sCoordY[0];

                            break;

                        case 9: // elevation
                            sCellText = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw2dtgn.Egn_GetCoordZ(rowModel.getPunId()),
                                    NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1, false);
                            break;

                        default: // invalid column
                            break;
                    }

                    cellView.setText(sCellText);
                    // The point handle is stored as a Long tag; the edit listeners read it back to
                    // know which native point to change.
                    cellView.setTag(rowModel.getPunId());
                }
            }
            return convertView;
        }

        private View createEditIconCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

            // A new icon view first gets the row position as its tag, but the data step below
            // replaces it with the point handle, which cloudListener expects.
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ImageView cellView = (ImageView) convertView;
                cellView.setBackgroundResource(R.drawable.cell_editable);
                // all other cells are text views
                cellView.setScaleType(ImageView.ScaleType.CENTER);
                // trick: we'll have to modify the visible point item,
                // so we store its position
                cellView.setTag(groupPosition);
                cellView.setImageResource(R.drawable.mer_gridmodify_enable);
                cellView.setOnClickListener(cloudListener);
            }

            // then there's the real deal: data

            if (groupPosition >= 0 && groupPosition < rows.size()) {

                MeasureRow rowModel = rows.get(groupPosition);
                ImageView cloudView = (ImageView) convertView;
                // Runs on every bind, so a recycled icon always carries the handle of the row it
                // now shows.
                cloudView.setTag(rowModel.getPunId());
            }
            return convertView;
        }

        private View createCheckCell(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            // The change listener is attached once, on creation; it ignores changes that are not
            // pressed by the user.
            if (convertView == null) {

                convertView = new CheckBox(parent.getContext());

                convertView.setBackgroundColor(cellColor);
                ((CheckBox)convertView).setButtonDrawable(R.drawable.menu_checkbox_selector);
                ((CheckBox)convertView).setOnCheckedChangeListener(checkListener);
                ((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
                ((TextView)convertView).setTextColor(Color.WHITE);
            }

            CheckBox checkView = (CheckBox)convertView;
            // The header checkbox gets a null tag and row checkboxes their row index, which is how
            // checkListener tells them apart.
            if(groupPosition == -1)
            {
                checkView.setTag(null);
                // setChecked here fires checkListener, but the isPressed test there stops this
                // binding from changing the model.
                checkView.setChecked(allSelected);
            }
            else
            {
                MeasureRow rowModel = rows.get(groupPosition);
                checkView.setTag(groupPosition);

                checkView.setChecked(rowModel.selected);
            }
            return convertView;
        }

        /**
         * Returns true on ACTION_DOWN so the view keeps receiving the rest of the gesture; on
         * ACTION_UP it opens a dialog to rename the point shown by the touched cell.
         */
        View.OnTouchListener nameEditListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    return true;

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    TextView cellView = (TextView)view;
                    String text = cellView.getText().toString();

                    final Activity activity = (Activity)view.getContext();

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    alert.setTitle(R.string.DlgEditGpsPntName);

                    // The touched view is passed first, then replaced by the layout holding the
                    // edit box, so the layout is what the dialog shows.
                    alert.setView(view);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);

                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setLayoutParams(lp);
                    // The margins are set after the params were given to the layout and the edit
                    // box; they take effect because both views share this one object and are laid
                    // out after the dialog is shown.
                    lp.setMargins(30, 20, 30, 20);

                    final GEditText editBx = new GEditText(activity);
                    editBx.setLayoutParams(lp);
                    editBx.setText(text);
                    // The edit box keeps a reference to the cell, whose tag holds the point
                    // handle, so the OK handler can reach both.
                    editBx.setTag(view);
                    editBx.setSingleLine();
                    editBx.setSelection(editBx.getText().length());
                    ll.addView(editBx);

                    alert.setView(ll);

                    alert.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The new name is written to the cell right away and to the native
                            // point with Egn_SetNome; an empty text is passed on as it is.
                            String newName = editBx.getText().toString();

                            ((TextView)editBx.getTag()).setText(newName);

                            NativeLibGmw2dtgn.Egn_SetNome(
                                    (Long)((TextView)editBx.getTag()).getTag(),
                                    newName);

                            MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
                            // Redraws every cell so any other view showing the same point picks up
                            // the new name.
                            myAdapter.notifyDataChanged();
                        }
                    });

                    alert.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    alert.show();
                }
                // False on ACTION_UP and on other actions, such as moves, leaves those events
                // unconsumed.
                return false;
            }
        };


        /**
         * Same touch pattern as nameEditListener, but edits the point's description with
         * suggestions taken from the description file.
         */
        View.OnTouchListener descEditListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    return true;

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    TextView cellView = (TextView)view;
                    String text = cellView.getText().toString();

                    final Activity activity = (Activity)view.getContext();

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    alert.setTitle(R.string.DlgEditGpsPntDesc);

                    alert.setView(view);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);

                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setLayoutParams(lp);
                    lp.setMargins(30, 20, 30, 20);

                    final JAutoFromFileDescrEditTextView editBx = new JAutoFromFileDescrEditTextView(activity);
                    editBx.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
                    // Suggestions come from the file named by StoreOpzGeneral_GetFileDesc, and the
                    // box starts with the cell's current text.
                    editBx.setSuggestionsAndText(dialog, text,
                            NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
                    editBx.setLayoutParams(lp);
                    editBx.setTag(view);
                    editBx.setSingleLine();
                    editBx.setSelection(editBx.getText().length());
                    ll.addView(editBx);

                    alert.setView(ll);

                    alert.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newName = editBx.getText().toString();
                            // The new text is recorded as used before the suggestions are saved
                            // back to the same file, so it is stored for later edits.
                            editBx.recordUse(newName);
                            editBx.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

                            ((TextView)editBx.getTag()).setText(newName);

                            // The description is stored on the native point found through the
                            // cell's tag.
                            NativeLibGmw2dtgn.Egn_SetSecScri(
                                    (Long)((TextView)editBx.getTag()).getTag(),
                                    newName);

                            MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
                            myAdapter.notifyDataChanged();
                        }
                    });

                    alert.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    alert.show();
                }
                return false;
            }
        };

        /**
         * Same touch pattern, but edits the antenna height and then recomputes the point's planar
         * coordinates.
         */
        View.OnTouchListener hAntEditListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    return true;

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    // The starting value is read from the native point, not parsed from the cell
                    // text, so no precision is lost to formatting.
                    final double hAnt = NativeLibGmw3dtgp.PunGps_GetAltAnt((Long)view.getTag());

                    final Activity activity = (Activity)view.getContext();

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    alert.setTitle(R.string.DlgEditGpsPntHAnt);

                    alert.setView(view);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);

                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setLayoutParams(lp);
                    lp.setMargins(30, 20, 30, 20);

                    final GEditDist editBx = new GEditDist(activity);
                    editBx.setLayoutParams(lp);
                    // Signed decimal input lets the user type negative and fractional heights.
                    editBx.setInputType(InputType.TYPE_CLASS_NUMBER
                            |InputType.TYPE_NUMBER_FLAG_SIGNED
                            |InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editBx.setValue(hAnt);
                    editBx.setTag(view);
                    editBx.setSingleLine();
                    editBx.setSelection(editBx.getText().length());
                    ll.addView(editBx);

                    alert.setView(ll);

                    alert.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            double newHAnt = editBx.getValue();
                            // The cell text is formatted with the same settings as createCell uses
                            // for column 3.
                            String sDist =  NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    newHAnt,
                                    NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1, false);
                            ((TextView)editBx.getTag()).setText(sDist);

                            // we'll need to redo the planar computation, first
                            final long hPun = (Long)((TextView)editBx.getTag()).getTag();
                            // The height is stored before the values below are read, so dAnt holds
                            // the new value.
                            NativeLibGmw3dtgp.PunGps_SetAltAnt(hPun, newHAnt);
                            long hGrpGps = 0;
                            int[] iElabPos = new int[2];
                            long hLibGps = NativeLibGmw8flce.GetLibGps();

                            // The point's group index, in iElabPos[0], selects the group whose
                            // base point is used for the conversion.
                            NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(hLibGps, hPun, iElabPos);
                            hGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(hLibGps, iElabPos[0]);

                            long hGpsBasePt = NativeLibGmw3dtgp.GrpGps_GetConvCoord(hGrpGps);

                            double dLat = NativeLibGmw3dtgp.PunGps_GetLat(hPun);
                            double dLon = NativeLibGmw3dtgp.PunGps_GetLong(hPun);
                            double dQuo = NativeLibGmw3dtgp.PunGps_GetElev(hPun);
                            double dAnt = NativeLibGmw3dtgp.PunGps_GetAltAnt(hPun);
                            double[] dElabCoords = {0,0,0};

                            // When the group reports no valid computed data, only the height
                            // changes and the planar coordinates are left as they were.
                            if(NativeLibGmw3dtgp.GrpGps_IsCdElabValid(hGrpGps))
                            {
                                // Each input is checked with isWithinLimit before converting, and
                                // the conversion runs only if all four pass, because the && stops
                                // at the first false.
                                if (NativeLibMercurio.isWithinLimit(dLat) &&
                                        NativeLibMercurio.isWithinLimit(dLon) &&
                                        NativeLibMercurio.isWithinLimit(dQuo) &&
                                        NativeLibMercurio.isWithinLimit(dAnt) &&
                                        NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(
                                                hGpsBasePt, dLat, dLon, dQuo, dAnt,
                                                dElabCoords, false //bool bFrozenData
                                        ))
                                {
                                    // The three converted values go in the order the conversion
                                    // returned them.
                                    NativeLibGmw2dtgn.Egn_SetCoord(hPun, dElabCoords[0], dElabCoords[1], dElabCoords[2]);
                                }
                                else
                                {
                                    // If any check or the conversion fails, all three coordinates
                                    // get the same value 1.7E200.
                                    NativeLibGmw2dtgn.Egn_SetCoord(hPun, 1.7E200,1.7E200,1.7E200);
                                }
                            }
                            // The redraw refreshes the coordinate and elevation columns that the
                            // new height can change.
                            MeasureTableAdapter.this.notifyDataChanged();
                        }
                    });

                    alert.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    alert.show();
                }
                return false;
            }
        };

        /**
         * Opens the full point editor for the row whose icon was tapped, using the handle stored
         * in the icon's tag.
         */
        ThrottledClickListener cloudListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view)
            {
                final long hPunGps = (Long) view.getTag();
                // punti GPS
                int[] iElabPos = new int[2];
                long hLibGps = NativeLibGmw8flce.GetLibGps();
                // The group and point indices locate the point's cloud item in the library, which
                // is passed to the editor with the point handle.
                NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(hLibGps, hPunGps, iElabPos);
                long hCloudItem = NativeLibGmw3dtgp.LibGps_GetPunAt_CloudItem(hLibGps, iElabPos[0], iElabPos[1]);
                dialog.openModifyPoint(hPunGps, hCloudItem, false);

            }
        };

        /**
         * Keeps row selection in step with user taps; the header box selects or clears every row,
         * and a row box sets only its own row.
         */
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Changes caused by setChecked during binding are ignored; only a pressed box
                // updates the model.
                if(!buttonView.isPressed())
                    return;

                if(buttonView.getTag() == null)
                {
                    // header
                    allSelected = isChecked;
                    MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
                    for(int i = 0 ; i < myAdapter.getRowCount() ; ++i)
                        myAdapter.rows.get(i).selected = isChecked;
                    // A redraw is needed so every row checkbox shows the new state.
                    myAdapter.notifyDataChanged();
                }
                else
                {
                    // single line
                    MeasureTableAdapter myAdapter = (MeasureTableAdapter)table.getAdapter();
                    // The tag is the row index set in createCheckCell; no redraw follows, since
                    // the pressed box already shows its state.
                    final int iRow = (Integer)buttonView.getTag();
                    myAdapter.rows.get(iRow).selected = isChecked;
                }

            }
        };
    }

}
