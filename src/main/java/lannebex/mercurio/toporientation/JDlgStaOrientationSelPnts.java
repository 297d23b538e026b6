/*
 * Drives a station orientation screen in which the user measures known points and the native
 * library computes the station's position, azimuth, scale and residuals from them. Points are
 * either picked from a selection dialog or named in a prompt and measured as new points. A native
 * data handle holds the measured point list. It is created in onCreate or restored from the saved
 * state. Every change to the list follows the same sequence: a native add, reloadPointRows to
 * resize the table, then applyOrientation to recompute and refill it. The inner adapter keeps a
 * string and flag copy of each row for the table, and its check boxes write point codes back to
 * the native points before recomputing.
 */
package lannebex.mercurio.toporientation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.libcommonbase.JDlgSelPunOriMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgStaOrientationSelPnts extends JDlgStaOrientation
{
    /**
     * Zero until onCreate creates or restores it. Every CelGetDatiVisualizzatiOr_ and PunOrVis_
     * call in this class, including those made by the adapter, passes this handle.
     */
    protected long dataHandle; // CelGetDatiVis_Or*

    public JDlgStaOrientationSelPnts()
    {
        super();
        // Measurements started here are not redirected by default; the 8000 subclass starts with
        // redirect on.
        this.redirect = false;
        this.dataHandle = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // call base class
        super.onCreate(savedInstanceState);

        // setup gui
        nameEdit.setEnabled(nameEditable);
        // buildHeaderView indexes these labels with the column index plus one, up to column 8, so
        // the array needs at least ten entries.
        labels = getResources().getStringArray(R.array.orientstaz_tableHeaders);

        // resultCoord1East becomes the adapter's swapped flag, which exchanges the header labels
        // of the two coordinate columns.
        OrientationPointAdapter boardAdapter = new OrientationPointAdapter(this, resultCoord1East);
        pointTable.setAdapter(boardAdapter);

        // initialize data
        if(savedInstanceState == null)
        {
            //first call:
            dataHandle = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_New(stationHandle);
        }
        else
        {
            //re-create from saved state:
            dataHandle = savedInstanceState.getLong("pGetDatiOr");
        }
        // On recreation only the handle number comes back from the bundle, so the rows are always
        // rebuilt from the native point count rather than restored.
        reloadPointRows();

        // apply correction (and update gui)
        applyOrientation();
    }

    /**
     * Only the native handle is saved; onCreate rebuilds the table and all displayed values from
     * it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // save data
        outState.putLong("pGetDatiOr", dataHandle);

        // base class
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onGpsMeasureClick()
    {
        // Prompt for the name of a new point. OK hands the typed text, which may be empty, to
        // createNewPoint. There is no cancel button, so dismissing the dialog measures nothing.
        AlertDialog.Builder setNameDialog = new AlertDialog.Builder(this);
        setNameDialog.setTitle(R.string.OrientStaz_AlertSetNameOri_Title);
        setNameDialog.setIcon(android.R.drawable.ic_dialog_alert);
        setNameDialog.setMessage(R.string.OrientStaz_AlertSetNameOri_Msg);

        final EditText nameInput = new EditText(this);
        setNameDialog.setView(nameInput);

        setNameDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String pointName = nameInput.getText().toString();
                createNewPoint(pointName);
            }
        });

        AlertDialog dlg = setNameDialog.create();
        dlg.show();
    }

    @Override
    public void onMeasureClick()
    {
        // call select-orientation-point dialog
        Intent intent = new Intent(this, JDlgSelPunOriMain.class);
        // The current station is preselected and no group is passed. The result comes back as
        // request 200, which then opens the measure dialog.
        intent.putExtra("sTitle", getString(R.string.SelPunOri_DlgTitle_SelPunOri));
        intent.putExtra("bSelOnlySta", false);
        intent.putExtra("pStaSel", stationHandle); // current selection = orientation station
        intent.putExtra("pGrpSel", 0L); // no points group selected
        intent.putExtra("bGrpToElab", false); // no group to (re)orientize
        intent.putExtra("eType", JDlgSelPunOriMain.OriType.eOriNorm.code);
        startActivityForResult(intent, 200);
        // --> onActivityResult(200, ...)
    }

    /**
     * Resizes the adapter to the native point count, using placeholder rows. It must run before
     * applyOrientation whenever the native list grows, because updateRow fetches rows by index and
     * fails past the old size.
     */
    public void reloadPointRows()
    {
        // one empty row per orientation point; the values are filled in by applyOrientation()
        OrientationPointAdapter adapter = (OrientationPointAdapter)pointTable.getAdapter();
        adapter.clearRows();
        int ptCount = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetNuPunOrVis(dataHandle);
        for (int i = 0; i < ptCount; ++i)
            adapter.addRow("", false, false, "", "", "", "", "", "", "");
    }

    @Override
    public boolean applyOrientation()
    {
        // With no LibCmp handle nothing is computed or shown, and false is returned.
        if (libCmp != 0)
        {
            // compute parameters and additional information
            long evHdl = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(libCmp));
            // The sentinel created just above stays alive across all the native calls below and is
            // deleted just before true is returned. The calculation result is kept in errorCode,
            // and azFromPntMode is passed through unchanged.
            errorCode = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_CalcolaOrientamento(dataHandle, azFromPntMode);

            // update gui: located position
            coord1Value = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
            coord2Value = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
            quotaValue = NativeLibGmw3dtlc.Sta_GetCoordZ(stationHandle);
            azimuthValue = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetCorAzimFin(dataHandle);
            coord1View.setCoordValues(coord1Value, coord2Value, coord1View, coord2View, null);
            // Height is shown only when height computation is enabled in LibCmp; otherwise the
            // fixed value 1.7E200 is passed to quoteView.
            if (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp)==1)
                quoteView.setValue(quotaValue);
            else
                quoteView.setValue(1.7E200);
            rotAngleView.setValue(azimuthValue);

            // update gui: hidden helper variables
            scale = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetScala(dataHandle);
            azimuthCorrection = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetAngRot(dataHandle);
            sqmEast = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetCoXSqm(dataHandle);
            sqmNorth = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetCoYSqm(dataHandle);
            sqmQuota = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetCoZSqm(dataHandle);
            sqmAngle = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetCoDSqm(dataHandle);

            // update gui: table
            OrientationPointAdapter adapter = (OrientationPointAdapter)pointTable.getAdapter();
            int ptCount = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetNuPunOrVis(dataHandle);
            // Rows are matched to native points by position, so the adapter must already hold
            // ptCount rows.
            for (int i = 0; i < ptCount; ++i)
            {
                long egnHdl = NativeLibGmw4uclc.PunOrVis_GetPunMis(dataHandle, i);
                // Both coordinate cells receive the same X and Y deviations; only the eMuvCoord1
                // or eMuvCoord2 argument differs. The two flags are read from Egn_IsCoded with 0
                // and 1, which overwrites whatever state the check boxes had stored.
                adapter.updateRow(
                    i, // int viewIndex
                    NativeLibGmw2dtgn.Egn_GetNome(egnHdl), // String szName
                    NativeLibGmw2dtgn.Egn_IsCoded(egnHdl,0), // boolean bIsCodedPlanimetric
                    NativeLibGmw2dtgn.Egn_IsCoded(egnHdl,1), // boolean bIsCodedAltimetric
                    formatDistance(NativeLibGmw4uclc.PunOrVis_GetCoOScartPnt(dataHandle, i), NativeLibGdk0lang.enumDistType.eDtCoord), // String szPlanDiff
                    formatDistance(NativeLibGmw4uclc.PunOrVis_GetCoZScartPnt(dataHandle, i), NativeLibGdk0lang.enumDistType.eDtQuote), // String szAltDiff
                    formatCoords( // String szPt1
                            NativeLibGmw4uclc.PunOrVis_GetCoXScartPnt(dataHandle, i),
                            NativeLibGmw4uclc.PunOrVis_GetCoYScartPnt(dataHandle, i),
                            NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1),
                    formatCoords( // String szPt2
                            NativeLibGmw4uclc.PunOrVis_GetCoXScartPnt(dataHandle, i),
                            NativeLibGmw4uclc.PunOrVis_GetCoYScartPnt(dataHandle, i),
                            NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2),
                    formatPosAngle(NativeLibGmw4uclc.PunOrVis_GetAnOrCoAzSta(dataHandle, i)), // String szFromAz
                    formatRotAngle(NativeLibGmw4uclc.PunOrVis_GetAnOScartPnt(dataHandle, i)), // String szHAngle
                    formatRotAngle(NativeLibGmw4uclc.PunOrVis_GetAnVScartPnt(dataHandle, i)) // String szVAngle
                );
            }

            // enable/disable gui
            boolean bIsOr = (NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, stationHandle) == 0);
            // The azimuth circle button needs two things: LibCmp_GetPunArSize must be zero for
            // this station, and the instrument must allow the horizontal angle to be set.
            azimuthCircleButton.setEnabled(bIsOr && NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(strumentiTop));
            boolean bAltBad = (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1 && NativeLibMercurio.isAboveLimit(quotaValue));
            // Confirm is allowed only when east, north and azimuth are within limit. Height counts
            // only when height computation is enabled, matching the quota display above.
            if (NativeLibMercurio.isAboveLimit(coord1Value) || NativeLibMercurio.isAboveLimit(coord2Value) || bAltBad || NativeLibMercurio.isAboveLimit(azimuthValue))
                confirmButton.setEnabled(false);
            else
                confirmButton.setEnabled(true);

            NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(evHdl);
            return true;
        }
        return false;
    }

    @Override
    public void saveStation()
    {
        // The rename runs while the handle is still valid, then the native data is deleted, and
        // the base save runs last.
        NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_CambiaNomePtNoORQU(dataHandle);
        NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_Delete(dataHandle);
        super.saveStation();
    }

    @Override
    public void cancelAcquisition()
    {
        // Only restores the displayed orientation in the native data. The handle stays alive and
        // the base implementation is not called.
        NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_RipristinaOrVis(dataHandle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Three requests chain here. Request 200 is the selection result and starts the measure
        // dialog; requests 201 and 205 are measure results that add the point.
        if (requestCode == 200)
        {
            if (resultCode == RESULT_OK)
            {
                // get point
                long pOriSel = data.getLongExtra("pOriSel", 0);

                // call measure dialog
                Intent intent = new Intent(this, JDlgTopoAcquisMain.class);
                // Mode 1 measures the selected existing point. Its egn handle comes from the
                // selection dialog and is not released here, unlike the new point of request 205.
                intent.putExtra("argStation", stationHandle);
                intent.putExtra("argMeasMode", 1);
                intent.putExtra("argEgn", pOriSel);
                intent.putExtra("argAcquisPt", acquisPtHandle);
                intent.putExtra("argIsSta", false);
                intent.putExtra("argRedirect", false);
                startActivityForResult(intent, 201);
                // --> onActivityResult(201, ...)
            }
        }
        else if (requestCode == 201)
        {
            if (resultCode == RESULT_OK)
            {
                // Same order as for request 205: native list update, then rows resized, then
                // values recomputed.
                NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_AggiungiUltimoPtOr(dataHandle);
                reloadPointRows();
                applyOrientation();
            }
        }
        else if (requestCode == 205)
        {
            // release egn
            if (data != null)
                NativeLibGmw2dtgn.Egn_Delete(data.getLongExtra("argEgn", 0));

            // The egn released above is the one createNewPoint built and passed as argEgn. It is
            // deleted whenever data comes back, whatever the result code. The measured point is
            // appended only on RESULT_OK.
            if (resultCode == RESULT_OK)
            {
                // add the newly measured point to the list
                NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_AggiungiUltimoPtOr(dataHandle);
                reloadPointRows();
                applyOrientation();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // back pressed
        final boolean result = super.onKeyDown(keyCode, event);
        // The base handler runs first and its result is returned unchanged. The native data is
        // deleted on back regardless of that result, while dataHandle keeps its old number.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_Delete(dataHandle);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // home clicked
        final boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home)
        {
            // As with back, home deletes the native data after the base handler has run.
            NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_Delete(dataHandle);
        }
        return result;
    }

    protected void createNewPoint(String pointName)
    {
        // A fresh egn with the typed name and zero coordinates is measured in mode 2. Its result
        // arrives as request 205, where the egn is deleted.
        long pEgn = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNome(pEgn, pointName);
        NativeLibGmw2dtgn.Egn_SetCoord(pEgn, 0, 0, 0);

        // call measure dialog
        Intent intent = new Intent(this, JDlgTopoAcquisMain.class);
        intent.putExtra("argStation", stationHandle);
        intent.putExtra("argMeasMode", 2);
        intent.putExtra("argEgn", pEgn);
        intent.putExtra("argAcquisPt", acquisPtHandle);
        intent.putExtra("argIsSta", false);
        intent.putExtra("argRedirect", false);
        startActivityForResult(intent, 205);
    }

    //#########################################################################

    public class OrientationPointAdapter extends BaseDataSource
    {
        /**
         * One table row. values holds, in order: name, planimetric and altimetric deviation, the
         * two coordinate cells, azimuth, and the horizontal and vertical angle strings. flags
         * holds the planimetric and altimetric code check states.
         */
        private class PointRow
        {
            private final String[] values;
            private boolean[] flags;

            private PointRow(String ptName, boolean bIsCodedPlanimetric, boolean bIsCodedAltimetric, String szPlanDiff, String szAltDiff, String szPt1, String szPt2, String szFromAz, String szHAngle, String szVAngle)
            {
                values = new String[]{ptName, szPlanDiff, szAltDiff, szPt1, szPt2, szFromAz, szHAngle, szVAngle};
                flags = new boolean[] {bIsCodedPlanimetric, bIsCodedAltimetric};
            }
        }

        //-------------------------------------------------------------

        private final int[] columnWidths = new int[] {150, 40, 40, 120, 120, 120, 120, 120, 120, 120};
        /**
         * Display density, used to convert the dp widths and row height into pixels.
         */
        private final float density;
        private boolean swapped = false;
        /**
         * Parallel by index to the native point list; reloadPointRows rebuilds it and updateRow
         * fills it.
         */
        private ArrayList<PointRow> rows;

        //---------------------------------------------------------

        public OrientationPointAdapter(Context ctx, boolean swapped)
        {
            super();
            this.rows = new ArrayList<>();
            Resources res = ctx.getResources();
            density = res.getDisplayMetrics().density;
            this.swapped = swapped;
        }

        public void addRow(String ptName, boolean bIsCodedPlanimetric, boolean bIsCodedAltimetric, String szPlanDiff, String szAltDiff, String szPt1, String szPt2, String szFromAz, String szHAngle, String szVAngle)
        {
            this.rows.add(new PointRow(ptName, bIsCodedPlanimetric, bIsCodedAltimetric, szPlanDiff, szAltDiff, szPt1, szPt2, szFromAz, szHAngle, szVAngle));
        }

        public void clearRows()
        {
            this.rows.clear();
        }

        public void updateRow(int viewIndex, String ptName, boolean bIsCodedPlanimetric, boolean bIsCodedAltimetric, String szPlanDiff, String szAltDiff, String szPt1, String szPt2, String szFromAz, String szHAngle, String szVAngle)
        {
            // Negative indices are ignored, and an index past the row count throws. The change is
            // announced once per row, so a full refresh notifies ptCount times.
            if (viewIndex >= 0)
            {
                PointRow row = this.rows.get(viewIndex);
                row.values[0] = ptName;
                row.flags[0] = bIsCodedPlanimetric;
                row.flags[1] = bIsCodedAltimetric;
                row.values[1] = szPlanDiff;
                row.values[2] = szAltDiff;
                row.values[3] = szPt1;
                row.values[4] = szPt2;
                row.values[5] = szFromAz;
                row.values[6] = szHAngle;
                row.values[7] = szVAngle;
                this.notifyDataChanged();
            }
        }

        /**
         * Writes a row's check state into its native point's codes, then recomputes. A point whose
         * name appears twice in the list gets both code groups together. Example: with two rows
         * named P1, ticking the first box of row 0 sets codes 0, 25 and 1 on that point. The
         * following applyOrientation then rewrites both flags of the row from the native point.
         */
        public void applyCodes(int viewIndex, int codeType)
        {
            // check index validity
            int count = NativeLibGmw4uclc.CelGetDatiVisualizzatiOr_GetNuPunOrVis(dataHandle);
            // The index is checked against the native count, not against rows.size().
            if (viewIndex < 0 || viewIndex >= count)
                return;

            // ensure consistency
            long egn0 = NativeLibGmw4uclc.PunOrVis_GetPunMis(dataHandle, viewIndex);
            boolean hasDuplicateName = false;
            for (int i = 0; i < count; ++i)
            {
                long egnx = NativeLibGmw4uclc.PunOrVis_GetPunMis(dataHandle, i);
                // Names are compared with compareTo, so a match is exact and case sensitive; the
                // scan stops at the first other row with the same name.
                if (i != viewIndex && NativeLibGmw2dtgn.Egn_GetNome(egn0).compareTo(NativeLibGmw2dtgn.Egn_GetNome(egnx)) == 0)
                {
                    hasDuplicateName = true;
                    break;
                }
            }

            // apply codes
            if (codeType == 1)
            {
                boolean code1 = isFirstChecked(viewIndex);
                NativeLibGmw2dtgn.Egn_SetCode(egn0, 0, code1);
                NativeLibGmw2dtgn.Egn_SetCode(egn0, 25, code1);
                if (hasDuplicateName)
                    NativeLibGmw2dtgn.Egn_SetCode(egn0, 1, code1);
            }
            else if (codeType == 2)
            {
                boolean code2 = isSecondChecked(viewIndex);
                NativeLibGmw2dtgn.Egn_SetCode(egn0, 1, code2);
                if (hasDuplicateName)
                {
                    NativeLibGmw2dtgn.Egn_SetCode(egn0, 0, code2);
                    NativeLibGmw2dtgn.Egn_SetCode(egn0, 25, code2);
                }
            }

            // update gui
            applyOrientation();
        }

        public boolean isFirstChecked(int viewIndex)
        {
            return this.rows.get(viewIndex).flags[0];
        }

        public boolean isSecondChecked(int viewIndex)
        {
            return this.rows.get(viewIndex).flags[1];
        }

        /**
         * The flag is stored before applyCodes reads it back through isFirstChecked.
         */
        public void setFirstChecked(int viewIndex, boolean checked)
        {
            this.rows.get(viewIndex).flags[0] = checked;
            applyCodes(viewIndex, 1);
        }

        public void setSecondChecked(int viewIndex, boolean checked)
        {
            this.rows.get(viewIndex).flags[1] = checked;
            applyCodes(viewIndex, 2);
        }

        //---------------------------------------------------------

        @Override
        public int getRowCount() {
            return this.rows.size();
        }


        @Override
        public View getChildView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            View retWnd;
            // The type is the column index plus one, or -1 for the header row. Column -1 is the
            // name, columns 0 and 1 are the two check boxes, and columns 2 to 8 are value cells;
            // any other type throws.
            switch (getItemViewType(viewIndex, viewColIndex)) {
                case -1:
                    retWnd = buildHeaderView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 0:
                    retWnd = buildNameView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 1:
                    retWnd = buildFirstCheckView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 2:
                    retWnd = buildSecondCheckView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 3:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 4:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 5:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 6:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 7:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 8:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                case 9:
                    retWnd = buildValueView(viewIndex, viewColIndex, view, viewGroup);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return retWnd;
        }

        private View buildHeaderView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextView(viewGroup.getContext());
                TextView tv = (TextView) view;
                tv.setBackgroundColor(highlightColor);
                tv.setTextAppearance(JDlgStaOrientationSelPnts.this, android.R.style.TextAppearance_Large);
                // The name column and check column 0 are left aligned; from column 1 on, headers
                // are right aligned like the values.
                if (viewColIndex > 0) // align header like values
                    tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setTypeface(null, Typeface.BOLD);
                // The label index is the column index plus one. When swapped, columns 4 and 5, the
                // two coordinate cells, exchange labels: column 4 shows labels[6] instead of
                // labels[5].
                if (viewColIndex+1==5 && this.swapped) // plan
                    tv.setText(labels[viewColIndex+1 + 1]);
                else if (viewColIndex+1 == 6 && this.swapped) // alti
                    tv.setText(labels[viewColIndex+1 - 1]);
                else
                    tv.setText(labels[viewColIndex+1]);
                tv.setTextIsSelectable(false);
                tv.setTextColor(JDlgStaOrientationSelPnts.this.getResources().getColor(android.R.color.white));
            }
            return view;
        }

        private View buildNameView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextView(viewGroup.getContext());
                TextView tv = (TextView) view;
                tv.setTextAppearance(JDlgStaOrientationSelPnts.this, android.R.style.TextAppearance_Large);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setBackgroundColor(Color.WHITE);
            }
            PointRow row = this.rows.get(viewIndex);
            TextView tv = (TextView) view;
            tv.setText(row.values[0]);
            return view;
        }

        private View buildFirstCheckView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            boolean checked = this.isFirstChecked(viewIndex);
            if (view == null)
            {
                view = new CheckBox(viewGroup.getContext());
                CheckBox cb = (CheckBox)view; //just a cast for the setters below
                cb.setBackgroundColor(Color.WHITE);
                cb.setTextAppearance(viewGroup.getContext(), android.R.style.TextAppearance_Medium);
                cb.setGravity(Gravity.CENTER_VERTICAL);

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The row index is recovered from the Long tag set below. Recycled views
                        // carry the tag of the row they were last bound to.
                        int row = ((Long)buttonView.getTag()).intValue();
                        // The builder's own setChecked passes the already stored state, so that
                        // call returns here; only a user change differs from the stored flag.
                        if (isFirstChecked(row) == isChecked)
                            return; // do not process non-interactive calls
                        setFirstChecked(row, isChecked);
                    }
                });
            }
            CheckBox cb = (CheckBox)view;
            // The tag is set before setChecked, so a listener fired by that call reads the new row
            // index and finds its flag equal.
            cb.setTag((long)viewIndex); //just for identifying callbacks
            cb.setChecked(checked);
            return view;
        }

        private View buildSecondCheckView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            boolean checked = this.isSecondChecked(viewIndex);
            if (view == null)
            {
                view = new CheckBox(viewGroup.getContext());
                CheckBox cb = (CheckBox)view; //just a cast for the setters below
                cb.setBackgroundColor(Color.WHITE);
                cb.setTextAppearance(viewGroup.getContext(), android.R.style.TextAppearance_Medium);
                cb.setGravity(Gravity.CENTER_VERTICAL);

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int row = ((Long)buttonView.getTag()).intValue();
                        // Same filter as the first check box: only a state that differs from the
                        // stored flag is applied.
                        if (isSecondChecked(row) == isChecked)
                            return; // do not process non-interactive calls
                        setSecondChecked(row, isChecked);
                    }
                });
            }
            CheckBox cb = (CheckBox) view;
            cb.setTag((long) viewIndex); //just for identifying callbacks
            cb.setChecked(checked);
            return view;
        }

        private View buildValueView(int viewIndex, int viewColIndex, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextView(viewGroup.getContext());
                TextView tv = (TextView) view;
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextAppearance(viewGroup.getContext(), android.R.style.TextAppearance_Large);
                tv.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Only columns 2 to 8 reach this builder, so value cells are always right aligned and
            // show values[1] to values[7].
            if (viewColIndex > 1)
                ((TextView)view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            PointRow row = this.rows.get(viewIndex);
            TextView tv = (TextView) view;
            if (tv != null)
                tv.setText(row.values[viewColIndex-1]);
            return view;
        }

        @Override
        public int getColumnWidth(int viewIndex)
        {
            // Widths are in dp and indexed by column plus one, so the name column at -1 uses the
            // first entry. At density 2.0 the name column is 300 px and each check column 80 px.
            return Math.round(this.columnWidths[viewIndex+1] * density);
        }

        @Override
        public int getRowHeight(int viewIndex)
        {
            // 40 dp per row, for example 80 px at density 2.0.
            return Math.round(40 * this.density);
        }

        @Override
        public int getItemViewType(int viewIndex, int viewColIndex)
        {
            // The header row is reported as index -1 for every column.
            if (viewIndex == -1) // header
                return -1;
            return viewColIndex+1;
        }

        @Override
        public int getColumnCount()
        {
            // Counts columns 0 to 8; the name column uses index -1 on top of these.
            return 9;
        }

        @Override
        public int getViewTypeCount()
        {
            // Ten types for non-header cells, matching the return values 0 to 9 of
            // getItemViewType; the header type -1 is not counted.
            return 1/*name*/ + 2/*flags*/ + 7 /*values*/;
        }
    }
}
