/*
 * Shows a table of up to the last 100 points recorded at the station handle passed in as pCurSta,
 * and lets the user tick one row. Points come from the GPS point library when the current user
 * profile is any GPS profile, and from the total-station library otherwise. onCreate fills a
 * PointAdapter with point handles and then gives it to the TableFixHeaders view. The adapter draws
 * a checkbox column at column -1, a header row at row -1 and nine data columns, and its check
 * listener keeps at most one entry ticked and drives the OK button. OK returns the ticked point
 * handle as pEgnSel with RESULT_OK, Cancel returns RESULT_CANCELED, and curSta and the selected
 * row are kept across recreation in the saved-state bundle.
 */
package lannebex.mercurio.topmeasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgPFCLastPnts extends BaseCommActivity
{
    /**
     * Table view that owns the PointAdapter; the OK listener, the check listener and
     * onSaveInstanceState all fetch the adapter back from it instead of holding their own
     * reference.
     */
    TableFixHeaders measTable;

    Button okButton;
    Button cancelButton;

    /**
     * Background colour shared by header cells and checkbox cells; it is loaded in onCreate before
     * the adapter is attached, so every cell sees it.
     */
    protected int headerColor;

    /**
     * Column titles from the profile-specific string array, indexed by data column 0..8, so the
     * array must hold at least nine entries; entries 6 and 7 are read swapped in east/north mode.
     */
    protected String[] headers;

    /**
     * Station handle passed to the native point libraries; the GPS library takes it cast to int.
     */
    long curSta;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ltm_activity_mercurio_pfcalign_lastpnts);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        measTable = (TableFixHeaders) findViewById(R.id.acqtopopfcalignlast_tableMeas);

        okButton = (Button) findViewById(R.id.acqtopopfcalignlast_btnOk);
        cancelButton = (Button) findViewById(R.id.acqtopopfcalignlast_btnCancel);

            headerColor = getResources().getColor(R.color.custbtn_blue25);

        // OK stays disabled until a row is ticked, either by the user or by the restored selection
        // further down.
        okButton.setEnabled(false);

        // On first start the station comes from the launching intent; after recreation it comes
        // from the bundle written by onSaveInstanceState, and defaults to 0 if absent.
        if(savedInstanceState == null)
        {
            curSta = getIntent().getLongExtra("pCurSta", 0);
        }
        else
        {
            curSta = savedInstanceState.getLong("pCurSta", 0);
        }

        boolean bProfiloGps;

        long libUserProf = NativeLibGmw8flce.GetUserProf();

        // Any one of the six GPS-related profile checks selects the GPS library, the GPS header
        // set and the GPS column layout.
        bProfiloGps =
                NativeLibGmw2scom.UserProfile_IsProfileGps(libUserProf) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(libUserProf) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(libUserProf) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(libUserProf) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsGis(libUserProf) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(libUserProf);

        PointAdapter pointAdapter = new PointAdapter(this, bProfiloGps);

        if(!bProfiloGps)
        {
            headers = getResources().getStringArray(R.array.acqtopopfcalignlast_tableHeadersTop);

            long libCmp = NativeLibGmw8flce.GetLibCmp();

            int nElemTot = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, curSta);

            // Only the newest 100 points are listed: with 250 points the loop starts at 150 and
            // adds indices 150..249; with 40 it starts at 0 and adds all; with 0 nothing is added
            // and the table is empty.
            int index = 0;
            if(nElemTot >= 100)
                index = nElemTot - 100;

            for(int i = index; i < nElemTot; i++)
            {
                // Each point is kept only as a native handle; the adapter reads its fields from
                // the native libraries each time a cell is drawn.
                long punCur = NativeLibGmw3dtlc.LibCmp_GetPunAt(libCmp, curSta, i);

                pointAdapter.addPoint(punCur);
            }
        }
        else
        {
            headers = getResources().getStringArray(R.array.acqtopopfcalignlast_tableHeadersGps);

            long libGps = NativeLibGmw8flce.GetLibGps();

            // Same last-100 window as the total-station branch, but read from the GPS library,
            // which takes the station as an int.
            int nElemTot = NativeLibGmw3dtgp.LibGps_GetPunArSize(libGps, (int)curSta);

            int index = 0;
            if(nElemTot >= 100)
                index = nElemTot - 100;

            for(int i = index; i < nElemTot; i++)
            {
                long punCur = NativeLibGmw3dtgp.LibGps_GetPunAt(libGps, (int)curSta, i);

                pointAdapter.addPoint(punCur);
            }
        }

        // The saved row is restored only if it still falls inside the rebuilt list; -1 (nothing
        // ticked) or an index past the end leaves every row unticked and OK disabled.
        if(savedInstanceState != null)
        {
            int selRow = savedInstanceState.getInt("selRow", -1);
            if(selRow >= 0 && selRow < pointAdapter.entries.size())
            {
                // Both the entry flag and selectedRow are set, because makeCheckView draws from
                // the flag while the check listener and onSaveInstanceState use selectedRow.
                pointAdapter.entries.get(selRow).selected = true;
                pointAdapter.selectedRow = selRow;
                okButton.setEnabled(true);
            }
        }

        measTable.setAdapter(pointAdapter);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong("pCurSta", curSta);
        // selectedRow is -1 when no row is ticked, and the restore step in onCreate ignores that
        // value.
        outState.putInt("selRow", ((PointAdapter) measTable.getAdapter()).selectedRow);
    }

    ThrottledClickListener okListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            PointAdapter pointAdapter = (PointAdapter)
                    measTable.getAdapter();

            // Yields 0 when no entry is ticked; OK is enabled only by a tick or by a restored
            // selection.
            long pointSel = pointAdapter.getSelectedPointId();

            Intent intdata = new Intent();

            intdata.putExtra("pEgnSel", pointSel);

            JDlgPFCLastPnts.this.setResult(RESULT_OK, intdata);

            finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            Intent intdata = new Intent();

            // Cancel returns an intent with no extras, so the caller receives no point.
            JDlgPFCLastPnts.this.setResult(RESULT_CANCELED, intdata);

            finish();
        }
    };

    /**
     * Table model with one PointEntry per point handle, in insertion order; rows 0..n-1 are data,
     * row -1 is the header row and column -1 is the checkbox column, which getItemViewType,
     * getWidth and getHeight all account for.
     */
    class PointAdapter extends BaseTableAdapter
    {
        /**
         * Pairs a point handle with its tick state; only addPoint, the restore step in onCreate
         * and the check listener set the selected flag.
         */
        private class PointEntry
        {
            private boolean selected;
            private long pointId;

            private PointEntry(boolean isSelected, long id)
            {
                this.selected = isSelected;
                this.pointId = id;
            }

            public long getPointId()
            {
                return pointId;
            }
        }

        private ArrayList<PointEntry> entries;
        /**
         * Widths in dp indexed by column + 1, so entry 0 belongs to the checkbox column (-1) and
         * entries 1..9 to data columns 0..8.
         */
        private final int[] columnWidths;
        /**
         * Screen density factor that turns the dp widths and heights into pixels.
         */
        private final float density;

        /**
         * Index of the ticked row, or -1 for none; the check listener keeps it in step with the
         * entries' selected flags.
         */
        private int selectedRow;

        /**
         * True when the current unit system displays coordinates as east/north, which swaps the
         * titles of header columns 6 and 7.
         */
        private boolean eastNorth = false;

        public PointAdapter(Context context, boolean bProfiloGps)
        {
            if(!bProfiloGps)
                columnWidths = new int[]
                {
                        60,
                        180,
                        180,
                        110,
                        150,
                        150,
                        130,
                        130,
                        130,
                        130
                };
            else
                columnWidths = new int[]
                        {
                                60, //uno per la checkbox
                                180,
                                180,
                                110,
                                150,
                                150,
                                130,
                                130,
                                130,
                                130
                        };

            this.entries = new ArrayList<>();
            this.density = context.getResources().getDisplayMetrics().density;

            selectedRow = -1;

            // A temporary native unit-system object is created, filled with the current settings,
            // read for the coordinate display mode and deleted again, so the adapter holds no
            // native unit object afterwards.
            long measUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSystem);

            int nCoordDisplayMode = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(measUnitSystem);

            eastNorth = (nCoordDisplayMode == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue);

            NativeLibGdk0lang.MeasUnitSystem_Delete(measUnitSystem);
        }

        /**
         * Appends an unticked entry and notifies the table; onCreate calls this once per point
         * before attaching the adapter.
         */
        public void addPoint(long id)
        {
            entries.add(new PointEntry(false, id));

            notifyDataChanged();
        }

        /**
         * Linear scan that returns the handle of the first ticked entry, or 0 if none; since the
         * check listener unticks the previous row on each new tick, at most one entry is ticked.
         */
        public long getSelectedPointId()
        {
            long retId = 0;

            for(int i = 0; i < entries.size(); i++)
            {
                PointEntry entryCur = entries.get(i);

                if(entryCur.selected)
                {
                    retId = entryCur.pointId;
                    break;
                }
            }

            return (retId);
        }

        @Override
        public int getRowCount()
        {
            return entries.size();
        }

        @Override
        public int getColumnCount()
        {
            //9 colonne di dati, più quella della checkbox a sinistra
            return 9;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent)
        {
            View view = null;

            // Type 0 is the checkbox column, 1 a header cell, and 2..10 data columns 0..8; every
            // data type goes to makeDataView, which switches on the column itself.
            switch (getItemViewType(row, column))
            {
                case 0:
                    view = makeCheckView(row, column, convertView, parent);
                    break;
                case 1:
                    view = makeHeaderView(row, column, convertView, parent);
                    break;
                case 2:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 3:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 4:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 5:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 6:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 7:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 8:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 9:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;
                case 10:
                    view = makeDataView(row, column, convertView, parent, 0);
                    break;

                default: throw new RuntimeException("wtf?");
            }

            return view;
        }

        /**
         * A bold, centred, white-on-headerColor TextView is built only when nothing is recycled,
         * but the title is set on every call, so a recycled cell always shows the text for its new
         * column.
         */
        private View makeHeaderView(int row, int column, View convertView, ViewGroup parent)
        {
            View view = convertView;

            if (view == null)
            {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                final TextView textView = (TextView) view;
                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextIsSelectable(false);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(
                        getResources().getColor(android.R.color.white));
            }

            //in modalità Est/Nord le intestazioni di x e y sono scambiate
            if(column == 6 && eastNorth)
            {
                ((TextView)view).setText(headers[column + 1]);
            }
            else if(column == 7 && eastNorth)
            {
                ((TextView)view).setText(headers[column - 1]);
            }
            else
            {
                ((TextView)view).setText(headers[column]);
            }

            return view;
        }


        /**
         * Builds or reuses a TextView and fills it with one field of the row's point, formatted by
         * the native unit utilities; the field depends on the column and on whether the point is a
         * total-station or a GPS point.
         */
        private View makeDataView(final int row, final int column, View convertView, ViewGroup parent, final int tmpMinHour)
        {
            View view = convertView;

            TextView textView;
            if (view == null)
            {
                textView = new TextView(parent.getContext());
                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);
                view = textView;
                view.setBackgroundResource(R.drawable.ltm_meascell);
            }

            // Rows outside the list, such as the header row -1, get the cell back without any
            // text.
            if(row < 0 || row >= entries.size())
                return view;

            final PointEntry pointEntry = entries.get(row);

            textView = (TextView) view;
            if(textView != null)
            {
                // Stays empty for points of any other element type, so such rows show blank cells.
                String strOut = "";

                // For total-station points, columns 2 to 5 read measured values through the Pun
                // accessors, while columns 0, 1 and 6 to 8 use the generic element accessors
                // shared with GPS points.
                if(NativeLibGmw2dtgn.Egn_GetEgnType(pointEntry.getPointId()) == NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue)
                {
                    switch (column) {
                        case 0: // nome
                            strOut = NativeLibGmw2dtgn.Egn_GetNome(pointEntry.getPointId());
                            break;
                        case 1: // scrivi
                            strOut = NativeLibGmw2dtgn.Egn_GetSecScri(pointEntry.getPointId());
                            break;
                        case 2: // altezza prisma
                            strOut = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw3dtlc.Pun_GetAltPrisma(pointEntry.getPointId()),
                                    NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1,
                                    false);
                            break;
                        case 3: // zenit
                            strOut = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(
                                    NativeLibGmw3dtlc.Pun_GetDato2(pointEntry.getPointId()));
                            break;
                        case 4: // azimuth
                            strOut = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(
                                    NativeLibGmw3dtlc.Pun_GetDato1(pointEntry.getPointId()));
                            break;
                        case 5: // distanza
                            strOut = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(
                                    NativeLibGmw3dtlc.Pun_GetDato0(pointEntry.getPointId()));
                            break;
                        case 6: // x ed y
                        case 7:
                        {
                            String[] strX = new String[1];
                            String[] strY = new String[1];
                            boolean[] bSouthWest = new boolean[1];

                            // One native call formats x and y together into the one-element
                            // arrays; only the string matching this column is kept.
                            NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(
                                    NativeLibGmw2dtgn.Egn_GetCoordX(pointEntry.getPointId()),
                                    NativeLibGmw2dtgn.Egn_GetCoordY(pointEntry.getPointId()),
                                    strX, strY, bSouthWest);

                            strOut = column == 6 ? strX[0] : strY[0];
                            break;
                        }
                        case 8: // z
                            strOut = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw2dtgn.Egn_GetCoordZ(pointEntry.getPointId()),
                                    NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1,
                                    false);
                            break;
                    }
                }
                else if(NativeLibGmw2dtgn.Egn_GetEgnType(pointEntry.getPointId()) == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue)
                {
                    // For GPS points, columns 2 to 5 come from the PunGps accessors, while columns
                    // 0, 1 and 6 to 8 are formatted exactly as in the total-station branch.
                    switch (column) {
                        case 0: // nome
                            strOut = NativeLibGmw2dtgn.Egn_GetNome(pointEntry.getPointId());
                            break;
                        case 1: // scrivi
                            strOut = NativeLibGmw2dtgn.Egn_GetSecScri(pointEntry.getPointId());
                            break;
                        case 2: // altezza antenna
                            strOut = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw3dtgp.PunGps_GetAltAnt(pointEntry.getPointId()),
                                    NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1,
                                    false);
                            break;
                        case 3: // latitudine
                            strOut = NativeLibGdk0lang.MeasUnitUtils_LatAngleToString(
                                    NativeLibGmw3dtgp.PunGps_GetLat(pointEntry.getPointId()));
                            break;
                        case 4: // longitudine
                            strOut = NativeLibGdk0lang.MeasUnitUtils_LonAngleToString(
                                    NativeLibGmw3dtgp.PunGps_GetLong(pointEntry.getPointId()));
                            break;
                        case 5: // altezza
                            strOut = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw3dtgp.PunGps_GetElev(pointEntry.getPointId()),
                                    NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1,
                                    false);
                            break;
                        case 6: // x ed y
                        case 7:
                        {
                            String[] strX = new String[1];
                            String[] strY = new String[1];
                            boolean[] bSouthWest = new boolean[1];

                            NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(
                                    NativeLibGmw2dtgn.Egn_GetCoordX(pointEntry.getPointId()),
                                    NativeLibGmw2dtgn.Egn_GetCoordY(pointEntry.getPointId()),
                                    strX, strY, bSouthWest);

                            strOut = column == 6 ? strX[0] : strY[0];
                            break;
                        }
                        case 8: // z
                            strOut = NativeLibGdk0lang.MeasUnitUtils_DistToString(
                                    NativeLibGmw2dtgn.Egn_GetCoordZ(pointEntry.getPointId()),
                                    NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
                                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                    -1,
                                    false);
                            break;
                    }
                }

                textView.setText(strOut);
                textView.setTag(pointEntry.getPointId());
            }

            return view;
        }


        /**
         * The header corner (row -1) gets a plain coloured View; data rows get a CheckBox that is
         * wired to checkListener once at creation and then rebound on every call to the entry's
         * state and row index.
         */
        private View makeCheckView(final int row, final int column, View convertView, ViewGroup parent)
        {
            View view = convertView;

            if(view == null)
            {
                if(row != -1)
                    view = new CheckBox(parent.getContext());
                else
                    view = new View(parent.getContext());

                view.setBackgroundColor(headerColor);

                if(row != -1)
                {
                    final CheckBox checkBox = (CheckBox) view;

                    checkBox.setButtonDrawable(R.drawable.menu_checkbox_selector);
                    checkBox.setOnCheckedChangeListener(checkListener);

                    final TextView textView = (TextView) view;
                    textView.setTextIsSelectable(false);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(
                            getResources().getColor(android.R.color.white));
                }
            }

            // Rebinding a recycled box calls setChecked, which fires checkListener; the listener
            // ignores that change because the box is not pressed.
            if(row != -1)
            {
                final CheckBox checkBox = (CheckBox) view;
                final PointEntry entryRow = entries.get(row);
                checkBox.setChecked(entryRow.selected);
                // Boxes are reused across rows, so the row index stored as the tag is how
                // checkListener finds the right entry.
                checkBox.setTag(row);
            }

            return view;
        }

        /**
         * Keeps a single selection: ticking a row unticks the previous one, unticking clears
         * selectedRow, and OK is enabled exactly while a row is ticked.
         */
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!buttonView.isPressed()) {
                    //stato è stato modificato da codice
                    return;
                }

                int rowCur = (int)(Integer)buttonView.getTag();
                PointAdapter pointAdapter = (PointAdapter)
                        measTable.getAdapter();

                if(isChecked)
                {
                    // The old entry is cleared and the table refreshed so its box is redrawn
                    // unticked; for example, with row 3 ticked, ticking row 7 sets entry 3 to
                    // false, redraws, and then sets selectedRow to 7.
                    if(selectedRow != -1)
                    {
                        PointEntry punOld = (pointAdapter.entries).get(selectedRow);
                        punOld.selected = false;
                        notifyDataChanged();
                    }

                    selectedRow = rowCur;
                }
                else
                {
                    selectedRow = -1;
                }

                PointEntry punCur = (pointAdapter.entries).get(rowCur);

                punCur.selected = isChecked;

                okButton.setEnabled(isChecked);
            }
        };

        @Override
        public int getWidth(int column)
        {
            // Column -1 maps to entry 0; for example, data column 1 reads 180 dp, which is 360 px
            // at density 2.0.
            return Math.round(columnWidths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
            // The header row is 35 dp high and data rows are 45 dp, for example 90 px per data row
            // at density 2.0.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        @Override
        public int getItemViewType(int row, int column)
        {
            //la Checkbox è la cella più a sinistra
            if(column == -1)
                return 0;

            if (row == -1)
                return 1;

            // Data columns 0..8 become types 2..10, matching the cases in getView.
            return 2 + column;
        }

        @Override
        public int getViewTypeCount()
        {
            // One checkbox type, one header type and nine data types.
            return 11;
        }
    }
}
