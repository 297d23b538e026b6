/*
 * Shows and edits the points or DTM project that define a plane, as one page of the dialog that
 * hosts this fragment. In plane type 0 the list holds three points, each drawn as a title row
 * followed by a data row. Any other type lists the DTM projects that have triangles, and at most
 * one can be ticked. Edits update the list entries and the working copies pP1..pP3; saveToPlane
 * later writes those copies and the chosen type and project into the dialog's plane data through
 * the native wrappers. State survives recreation through saveState and restoreState, and the
 * filter spinner's listener is what passes the plane type to the adapter.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * List page for choosing plane points; the host activity must be a JDlgSelPlaneMain, since
 * onCreateView casts it to one.
 */
public class PlanePointsFragment extends BaseFragment
{
    protected Button nextButton;
    protected ListView pointsListView;
    protected Drawable misIcon;
    protected Drawable treeIcon;
    protected TextView dtmLabel;
    protected TextView misLabel;
    protected TextView selLabel;
    protected TextView nomeLabel;
    protected TextView coord1Label;
    protected TextView coord2Label;
    protected TextView quoLabel;
    /**
     * Mirrors the adapter's plane type and is set from the spinner position: 0 means three points,
     * anything else means DTM project selection.
     */
    protected int planeType;
    /**
     * Handles of the DTM projects with at least one triangle, filled in onCreateView before the
     * adapter is built; stays null when there are none.
     */
    protected long[] dtmProjects;
    protected long dtmPrj;
    /**
     * Host dialog: it supplies the plane handles and receives pick, measure and confirm requests.
     */
    JDlgSelPlaneMain planeDialog;
    private PlanePointsAdapter adapter;
    private Spinner filterSpinner;

    /**
     * Adapter whose rows come from entries; for type 0 the rows are also backed by the three
     * working points pP1..pP3, which are the values saved and written to the plane.
     */
    class PlanePointsAdapter extends BaseAdapter
    {
        /**
         * Set in getView from the first coordinate view after it places east and north; it decides
         * which coordinate the two coordinate views edit and which unit applyEdit parses with.
         */
        Boolean eastMode;
        int planeType;
        long dtmPrj;

        /**
         * Working copies of the three plane points, kept in the same objects for the adapter's
         * whole life; entries only ever hold separate copies of them.
         */
        POINTENTRY pP1 = new POINTENTRY();
        POINTENTRY pP2 = new POINTENTRY();
        POINTENTRY pP3 = new POINTENTRY();

        /**
         * For type 0 there are six rows (title and data for each point), so point k sits at rows
         * 2k and 2k+1; for other types there is one row per DTM project.
         */
        public ArrayList<POINTENTRY> entries;

        Activity activity;

        /**
         * Field index 0..2 of the point last tapped for editing, taken from the view tag;
         * applyEdit, storeEntry and resolvePointName read it when the edited value comes back.
         */
        int clickedIndex;
        View clickedView;

        /**
         * The view tag holds the field index 0..2, which is passed straight to the dialog's point
         * picker.
         */
        ThrottledClickListener pointSelectListener  = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Integer index = (Integer) v.getTag();
                planeDialog.startPointPick(index);
            }
        };

        /**
         * Turns the field index from the tag into its data row through toFieldIndex, so the
         * measurement request gets the point's current name.
         */
        ThrottledClickListener pointClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Integer index = (Integer) v.getTag();

                POINTENTRY pnt = entries.get(toFieldIndex(index));
                String sNome = pnt.name;
                planeDialog.startMeasure(index, sNome);
            }
        };

        /**
         * Tag holds the list position of a DTM row; every other row is unlinked and only this one
         * is linked, so at most one project is ticked, and its handle becomes the adapter's
         * dtmPrj.
         */
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                // qui diciamo tra tutti quanti selezionato index
                for (int i = 0; i < entries.size(); i++)
                {
                    POINTENTRY pEntry;
                    if (i != index)
                    {
                        pEntry = entries.get(i);
                        pEntry.linked = false;
                        entries.set(i, pEntry);
                    }
                }
                POINTENTRY pEntry = entries.get(index);
                pEntry.linked = true;
                adapter.setDtmPrj(pEntry.pointId);
                entries.set(index, pEntry);
                adapter.notifyDataSetChanged();
            }
        };

        /**
         * Each edit listener records the field index and view and opens the value editor with a
         * command code: 0 name, 1 and 2 the two coordinates, 3 quote. The result comes back
         * through onCommandSelected into applyEdit.
         */
        ThrottledClickListener nameEditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clickedIndex = (Integer) v.getTag();

                String value = ((TextView) v).getText().toString();
                clickedView = v;
                launchActivity(value, 0, clickedView, eastMode.booleanValue(), PlanePointsFragment.this);
            }
        };

        ThrottledClickListener coord1EditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clickedIndex = (Integer) v.getTag();
                String value = ((TextView) v).getText().toString();
                clickedView = v;
                launchActivity(value, 1, clickedView, eastMode.booleanValue(), PlanePointsFragment.this);
            }
        };

        ThrottledClickListener coord2EditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clickedIndex = (Integer) v.getTag();
                String value = ((TextView) v).getText().toString();
                clickedView = v;
                launchActivity(value, 2, clickedView, eastMode.booleanValue(), PlanePointsFragment.this);
            }
        };

        ThrottledClickListener quoteEditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clickedIndex = (Integer) v.getTag();
                String value = ((TextView) v).getText().toString();
                clickedView = v;
                launchActivity(value, 3, clickedView, eastMode.booleanValue(), PlanePointsFragment.this);
            }
        };

        /**
         * Starts at type 0 with no DTM project; the real type only arrives later through
         * setPlaneType.
         */
        public PlanePointsAdapter(Activity activity)
        {
            super();
            eastMode = false;
            entries = new ArrayList<POINTENTRY>();
            this.activity = activity;

            planeType = 0;
            dtmPrj = 0;
        }

        /**
         * The bundle must hold the keys written by saveState, since restoreState reads them
         * unchecked.
         */
        public PlanePointsAdapter(Activity activity, Bundle savedInstanceState)
        {
            this.activity = activity;
            entries = new ArrayList<POINTENTRY>();
            eastMode = false;
            restoreState(savedInstanceState);
        }

        /**
         * For type 0, reads each of the three points from the native plane handle into pP1..pP3
         * and rebuilds the rows; otherwise lists the DTM projects.
         */
        public void loadPoints(long hPlaneData)
        {
            clearEntries();
            if (planeType == 0)
            {
                for (int i = 0; i < 3; i++) {
                    POINTENTRY pnt;
                    if (i == 0)
                        pnt = pP1;
                    else if (i == 1)
                        pnt = pP2;
                    else
                        pnt = pP3;

                    pnt.pointId = NativeLibGmw4uclc.TEgnArc_GetPntAt(hPlaneData, i);
                    pnt.name = NativeLibGmw2dtgn.Egn_GetNome(pnt.pointId);
                    pnt.north = NativeLibGmw2dtgn.Egn_GetCoordY(pnt.pointId);
                    pnt.east = NativeLibGmw2dtgn.Egn_GetCoordX(pnt.pointId);
                    pnt.quote = NativeLibGmw2dtgn.Egn_GetCoordZ(pnt.pointId);
                    pnt.linked = NativeLibGmw4uclc.TEgnArc_GetLinkAt(hPlaneData, i);

                    // Added twice on purpose: the even row becomes the point's title and the odd
                    // row its data, which matches getView's position % 2 test.
                    addEntry(pnt.pointId, pnt.name, pnt.north, pnt.east, pnt.quote, pnt.linked);
                    addEntry(pnt.pointId, pnt.name, pnt.north, pnt.east, pnt.quote, pnt.linked);
                }
                notifyDataSetChanged();
            }
            else
            {
                // In DTM mode the plane handle is not read; the rows come from dtmProjects.
                loadDtmProjects();
            }
        }

        /**
         * Writes pP1..pP3, plane type and DTM project into the dialog's plane data. It then
         * recalculates and copies the result into the last plane.
         */
        public boolean saveToPlane()
        {
            // Two handles are used: the calculation data receives the values, and the last plane
            // receives the recalculated copy.
            long hLastPlane = planeDialog.getEgnPlane();
            long hPlaneData = planeDialog.getCalcPlaneHandle();

            NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(hPlaneData, 0, pP1.name, pP1.east, pP1.north, pP1.quote, pP1.linked);
            NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(hPlaneData, 1, pP2.name, pP2.east, pP2.north, pP2.quote, pP2.linked);
            NativeLibGmw4uclc.CalcPlanePicc_SetNomeAndCoords(hPlaneData, 2, pP3.name, pP3.east, pP3.north, pP3.quote, pP3.linked);
            NativeLibGmw4uclc.CalcPlanePicc_SetPlaneType(hPlaneData, planeType);
            NativeLibGmw4uclc.CalcPlanePicc_SetDtmPrj(hPlaneData, dtmPrj);

            // Recalculation must come after every setter and before the copy, or the stale result
            // would be copied into the last plane.
            NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(hPlaneData);
            NativeLibGmw4uclc.TEgnPlane_CopyToTEgnPlane(hLastPlane, hPlaneData);

            // The dialog is given the type and project as read back from the calculation data.
            planeDialog.setPlaneType(NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(hPlaneData));
            planeDialog.setDtmPrj(NativeLibGmw4uclc.CalcPlanePicc_GetDtmPrj(hPlaneData));
            return true;
        }

        public int getPlaneType()
        {
            return planeType;
        }

        public long getDtmPrj()
        {
            return dtmPrj;
        }

        /**
         * Rebuilds the rows only when the type actually changes, so selecting the same spinner
         * entry again leaves unsaved list state alone.
         */
        public void setPlaneType(int value)
        {
            if (this.planeType == value)
                return;

            planeType = value;
            rebuildEntries();
        }

        /**
         * Stores the handle only; DTM rows are not rebuilt, so the ticks on screen stay as
         * checkListener set them.
         */
        public void setDtmPrj(long value)
        {
            if (this.dtmPrj == value)
                return;
            this.dtmPrj = value;
        }

        /**
         * Builds the rows again from the working points rather than from native data, so values
         * edited on this page are kept when switching type 0 back on.
         */
        private void rebuildEntries()
        {
            clearEntries();

            if (planeType == 0)
            {
                addEntry(pP1.pointId, pP1.name, pP1.north, pP1.east, pP1.quote, pP1.linked);
                addEntry(pP1.pointId, pP1.name, pP1.north, pP1.east, pP1.quote, pP1.linked);

                addEntry(pP2.pointId, pP2.name, pP2.north, pP2.east, pP2.quote, pP2.linked);
                addEntry(pP2.pointId, pP2.name, pP2.north, pP2.east, pP2.quote, pP2.linked);

                addEntry(pP3.pointId, pP3.name, pP3.north, pP3.east, pP3.quote, pP3.linked);
                addEntry(pP3.pointId, pP3.name, pP3.north, pP3.east, pP3.quote, pP3.linked);

                notifyDataSetChanged();
            }
            else
            {
                loadDtmProjects();
            }
        }

        /**
         * The name must not be null, since the constructor copies it with new String.
         */
        public void addEntry(long pEgn, String sName, double dNord, double dEst, double dQuo, boolean bLink)
        {
            POINTENTRY pPoint = new POINTENTRY(pEgn, sName, dNord, dEst, dQuo, bLink);
            entries.add(pPoint);
        }

        /**
         * DTM rows carry the project handle in pointId and zero coordinates.
         */
        public void addDtmEntry(long pEgn, String sName, boolean bLink)
        {
            POINTENTRY pPoint = new POINTENTRY(pEgn, sName, bLink);
            entries.add(pPoint);
        }

        public int size()
        {
            return entries.size();
        }

        /**
         * Stores the three plane points pP1..pP3 as parallel arrays, where index i in every key
         * belongs to point i. The keys must match restoreState.
         */
        public void saveState(Bundle savedInstanceState)
        {
            // Always three slots, whatever the type; in DTM mode the points are saved as well so
            // that switching back to type 0 restores them.
            int count = 3;
            long[] pEgn = new long[count];
            String[] sName = new String[count];
            double[] dNord = new double[count];
            double[] dEst = new double[count];
            double[] dQuo = new double[count];
            boolean[] bLink = new boolean[count];
            POINTENTRY pPoint;

            for (int i = 0; i < count; i++)
            {
                pPoint = i == 0 ? pP1 : (i == 1 ? pP2 : pP3);

                pEgn[i] = pPoint.pointId;
                sName[i] = pPoint.name;
                dNord[i] = pPoint.north;
                dEst[i] = pPoint.east;
                dQuo[i] = pPoint.quote;
                bLink[i] = pPoint.linked;
            }
            savedInstanceState.putLongArray("pEgn", pEgn);
            savedInstanceState.putStringArray("sName", sName);
            savedInstanceState.putDoubleArray("dNord", dNord);
            savedInstanceState.putDoubleArray("dEst", dEst);
            savedInstanceState.putDoubleArray("dQuo", dQuo);
            savedInstanceState.putBooleanArray("bLink", bLink);
            savedInstanceState.putInt("iType", planeType);
            savedInstanceState.putLong("pDtmPrj", dtmPrj);
        }

        /**
         * Reads the keys written by saveState. For every type the three array slots feed
         * pP1..pP3.
         */
        protected void restoreState(Bundle savedInstanceState)
        {
            POINTENTRY pPoint;

            long[] pEgn = savedInstanceState.getLongArray("pEgn");
            String[] sName = savedInstanceState.getStringArray("sName");
            double[] dNord = savedInstanceState.getDoubleArray("dNord");
            double[] dEst = savedInstanceState.getDoubleArray("dEst");
            double[] dQuo = savedInstanceState.getDoubleArray("dQuo");
            boolean[] bLink = savedInstanceState.getBooleanArray("bLink");
            // getInt and getLong return 0 when the key is absent, which means type 0 and no DTM
            // project.
            planeType = savedInstanceState.getInt("iType");
            dtmPrj = savedInstanceState.getLong("pDtmPrj");

            for (int i = 0; i < 3; i++) {
                if (i == 0)
                    pPoint = pP1;
                else if (i == 1)
                    pPoint = pP2;
                else
                    pPoint = pP3;

                pPoint.pointId = pEgn[i];
                pPoint.name = sName[i];
                pPoint.north = dNord[i];
                pPoint.east = dEst[i];
                pPoint.quote = dQuo[i];
                pPoint.linked = bLink[i];
            }
            // The rows are rebuilt from the restored values, so the list is ready before
            // setAdapter.
            rebuildEntries();
        }

        /**
         * Marks a project as linked when its handle equals dtmPrj, so the current project appears
         * ticked.
         */
        protected void loadDtmProjects()
        {
            // With no valid projects the list is empty, but observers are still told so the old
            // point rows disappear.
            if (dtmProjects == null)
            {
                notifyDataSetChanged();
                return;
            }

            POINTENTRY pEntry;
            long hDtmPrj;
            for (int i = 0; i < dtmProjects.length; i++)
            {
                hDtmPrj = dtmProjects[i];

                pEntry = new POINTENTRY();
                pEntry.pointId = hDtmPrj;
                pEntry.name = NativeLibGmw3dtcl.DtmPrj_GetName(hDtmPrj);
                pEntry.linked = hDtmPrj == dtmPrj;
                addDtmEntry(pEntry.pointId, pEntry.name, pEntry.linked);
            }
            notifyDataSetChanged();
        }

        public void clearEntries()
        {
            entries.clear();
        }

        @Override
        public int getCount()
        {
            return entries.size();
        }

        /**
         * Both item and id are the point or project handle, not the position.
         */
        @Override
        public Object getItem(int position)
        {
            return entries.get(position).pointId;
        }

        @Override
        public long getItemId(int position)
        {
            return entries.get(position).pointId;
        }

        /**
         * Only paints the highlight colour; a false argument leaves the background as inflated.
         */
        void setHighlight(boolean highlight, TextView txtView) {
            if (highlight == true) {
                int color = highlight ? 0xFFFFFF80 : 0xFFFFFFFF;
                txtView.setBackgroundColor(color);
            }
        }

        /**
         * A linked point (one found by name or loaded as linked) is shown highlighted and its
         * coordinates are not editable.
         */
        boolean isEntrySelected(int position) {
            POINTENTRY pnt = entries.get(position);
            if (pnt.linked)
                return true;
            return false;
        }

        /**
         * Names are editable in type 0; in any other type the name is highlighted and the row
         * cannot be clicked.
         */
        void bindNameView(int position, TextView txtView) {
           boolean highlight = planeType == 1;
            setHighlight(highlight, txtView);
            if (!highlight)
                txtView.setOnClickListener(nameEditListener);
            else
                txtView.setClickable(false);
        }

        /**
         * Coordinate views are locked when the point is linked; the unlinked case gets the command
         * 2 listener.
         */
        void bindCoord2View(int position, TextView txtValue) {
            boolean highlight = isEntrySelected(position);
            setHighlight(highlight, txtValue);
            if (!highlight)
                txtValue.setOnClickListener(coord2EditListener);
            else
                txtValue.setClickable(false);
        }

        /**
         * Linked rows just get no listener here and are not made unclickable.
         */
        void bindCoord1View(int position, TextView txtValue) {
            boolean highlight = isEntrySelected(position);
            setHighlight(highlight, txtValue);
            if (!highlight)
                txtValue.setOnClickListener(coord1EditListener);
        }

        boolean isEntryMarked(int position) {
            POINTENTRY pnt = entries.get(position);
            if (pnt.linked)
                return true;
            return false;
        }

        /**
         * The quote follows the same linked rule as the coordinates, with command 3.
         */
        void bindQuoteView(int position, TextView txtValue) {
            boolean highlight = isEntryMarked(position);
            setHighlight(highlight, txtValue);
            if (!highlight)
                txtValue.setOnClickListener(quoteEditListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are inflated fresh on every call; convertView is not reused, so no stale
            // listeners or tags carry over.
            if (planeType == 0)
            {
                // Even positions 0, 2 and 4 are titles for points 1, 2 and 3.
                boolean isTitle = (position % 2 == 0);
                if (isTitle)
                {
                    View v = activity.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_title, parent, false);
                    TextView lblTitle = (TextView) v.findViewById(R.id.row_selplane_pagepnt_txtTitleName);
                    lblTitle.setBackgroundColor(0xFFA2CBE6);
                    lblTitle.setText(titleFor(position));
                    lblTitle.setTag(Integer.valueOf(position));
                    return v;
                }
                else
                {
                    View v = activity.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_pnt, parent, false);
                    ImageView imgMis = (ImageView) v.findViewById(R.id.row_selplane_pagepnt_imgMis);
                    ImageView imgSel = (ImageView) v.findViewById(R.id.row_selplane_pagepnt_imgSel);
                    GTextViewValue txtName = (GTextViewValue) v.findViewById(R.id.row_selplane_pagepnt_txtName);
                    GStaticCoord1 txtCoord1 = (GStaticCoord1) v.findViewById(R.id.row_selplane_pagepnt_txtCoord1);
                    GStaticCoord2 txtCoord2 = (GStaticCoord2) v.findViewById(R.id.row_selplane_pagepnt_txtCoord2);
                    GStaticQuote txtQuo = (GStaticQuote) v.findViewById(R.id.row_selplane_pagepnt_txtQuo);

                    // Maps data rows to field index: row 1 is 0, row 3 is 1, and row 5 (any other)
                    // is 2. This is the inverse of toFieldIndex.
                    int fieldindex = position == 1 ? 0 : (position == 3 ? 1 : 2);
                    POINTENTRY pnt = entries.get(position);
                    imgMis.setImageDrawable(misIcon);
                    imgMis.setTag(Integer.valueOf(fieldindex));
                    imgMis.setOnClickListener(pointClickListener);

                    imgSel.setImageDrawable(treeIcon);
                    imgSel.setTag(Integer.valueOf(fieldindex));
                    imgSel.setOnClickListener(pointSelectListener);

                    txtName.setText(pnt.name);
                    txtName.setTag(Integer.valueOf(fieldindex));

                    bindNameView(position, txtName);

                    txtCoord1.setTag(Integer.valueOf(fieldindex));
                    txtCoord2.setTag(Integer.valueOf(fieldindex));
                    // The coordinate views lay out east and north themselves and report whether
                    // east ended up in the first view.
                    txtCoord1.setCoordValues(pnt.east, pnt.north, txtCoord1, txtCoord2, eastMode);
                    eastMode = txtCoord1.getResultCoord1East();
                    // When east sits in the first view, the views are swapped so that command 1
                    // goes to the second view and command 2 to the first; applyEdit swaps units to
                    // match.
                    TextView txtCoord1Tmp = eastMode.booleanValue() ? txtCoord2 : txtCoord1;
                    TextView txtCoord2Tmp = eastMode.booleanValue() ? txtCoord1 : txtCoord2;

                    bindCoord1View(position, txtCoord1Tmp);
                    bindCoord2View(position, txtCoord2Tmp);

                    txtQuo.setValue(pnt.quote);
                    txtQuo.setTag(Integer.valueOf(fieldindex));

                    bindQuoteView(position, txtQuo);
                    return v;
                }
            }
            else
            {
                // In DTM mode every position is a project row, and the tags hold the position
                // itself rather than a field index.
                View v = activity.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_pntdtm, parent, false);
                CheckBox chkSel = (CheckBox) v.findViewById(R.id.row_selplane_pagepntdtm_chkSel);
                TextView txtName = (TextView) v.findViewById(R.id.row_selplane_pagepntdtm_txtName);
                POINTENTRY pnt = entries.get(position);
                chkSel.setChecked(pnt.linked);
                chkSel.setOnClickListener(checkListener);
                // The tag is set after the listener, which is fine because it is only read when a
                // click happens.
                chkSel.setTag(Integer.valueOf(position));

                txtName.setText(pnt.name);
                txtName.setTag(Integer.valueOf(position));

                bindNameView(position, txtName);

                return v;
            }
        }

        /**
         * Position 0 gives the first point title, 2 the second, and any other position the third;
         * a type other than 0 gives the DTM title.
         */
        private String titleFor(int position)
        {
            int iType = planeType;
            int strId = -1;
            if (iType == 0)
            {
                if (position == 0)
                    strId = R.string.selplane_pagepnt_lblTitlePnt1;
                else if (position == 2)
                    strId = R.string.selplane_pagepnt_lblTitlePnt2;
                else
                    strId = R.string.selplane_pagepnt_lblTitlePnt3;
            }
            else
                strId = R.string.selplane_pagepnt_lblSelDtm;
            return PlanePointsFragment.this.getString(strId);
        }

        /**
         * Called when the value editor returns. It uses clickedIndex to find the data row, and the
         * value is parsed with medium-size measurement units.
         */
        protected void applyEdit(String value, int commandType) {

            POINTENTRY pPoint = entries.get(toFieldIndex(clickedIndex));
            switch (commandType) {
                // An unchanged name stops here, so no search is run and no rows are rebuilt.
                case 0:
                    // name
                    if (pPoint.name.compareTo(value) == 0)
                        // equal
                        return;

                    pPoint.name = value;
                    // The new name is already on the row entry; resolvePointName copies it to the
                    // working point and looks it up.
                    resolvePointName();
                    break;

                // Command 1 always updates north; the unit is coordinate 2 when eastMode is true,
                // otherwise coordinate 1. The listener swap in getView keeps the view and the unit
                // consistent.
                case 1: {
                    // north or east
                    double dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, eastMode ? NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2.m_iValue : NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if (pPoint.north != dValue) {
                        pPoint.north = dValue;
                        storeEntry(pPoint);
                    }
                    break;
                }

                // Command 2 always updates east, with units swapped the opposite way from command
                // 1.
                case 2: {
                    // east or north
                    double dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, eastMode ? NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue : NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if (pPoint.east != dValue) {
                        pPoint.east = dValue;
                        storeEntry(pPoint);
                    }
                    break;
                }

                case 3: {
                    // quote
                    double dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if (pPoint.quote != dValue) {
                        pPoint.quote = dValue;
                        // refreshEntry copies the edited row into the working point, just as
                        // storeEntry does for the coordinates.
                        refreshEntry();
                    }
                    break;
                }
            }
        }

        /**
         * For type 0, field 0 maps to row 1, field 1 to row 3 and any other to row 5; for example
         * toFieldIndex(1) is 3. For other types the position is returned unchanged.
         */
        int toFieldIndex(int position) {
            int fieldIndex = (planeType == 0) ? (position == 0 ? 1 : (position == 1 ? 3 : 5)) : position;
            return fieldIndex;
        }

        protected void storeEntry(POINTENTRY pnt)
        {
            int fieldIndex   = toFieldIndex(clickedIndex);
            // The working point is chosen by field index: 0 is pP1, 1 is pP2, and anything else is
            // pP3.
            POINTENTRY pPoint = clickedIndex == 0? pP1: (clickedIndex == 1? pP2: pP3);

            pPoint.pointId = pnt.pointId;
            pPoint.name = pnt.name;
            pPoint.north = pnt.north;
            pPoint.east = pnt.east;
            pPoint.quote = pnt.quote;
            pPoint.linked = pnt.linked;

            // The row is replaced by the edited entry object, and the outer adapter reference is
            // notified so the list redraws.
            entries.set(fieldIndex, pnt);
            adapter.notifyDataSetChanged();
        }

        void resolvePointName()
        {
            int fieldIndex   = toFieldIndex(clickedIndex);
            POINTENTRY pnt = entries.get(fieldIndex);
            POINTENTRY pPoint = clickedIndex == 0? pP1: (clickedIndex == 1? pP2: pP3);

            pPoint.name = pnt.name;
            // Searches by the new name with two zero handle arguments; a result of 0 means no
            // point matched.
            long foundEgn = GeoSearchUtils.findPointByName(pPoint.name, 0L, 0L);

            if (foundEgn != 0)
            {
                pPoint.north = pnt.north = NativeLibGmw2dtgn.Egn_GetCoordY(foundEgn);
                pPoint.east = pnt.east = NativeLibGmw2dtgn.Egn_GetCoordX(foundEgn);
                pPoint.quote = pnt.north = NativeLibGmw2dtgn.Egn_GetCoordZ(foundEgn);
            }
            // A match marks the point linked, which locks its coordinate views; no match unlinks
            // it and leaves the typed coordinates in place.
            pPoint.linked = foundEgn != 0;
            pnt.linked = pPoint.linked;

            // Rows are rebuilt from the working points, replacing the edited entry objects.
            rebuildEntries();
        }

        void refreshEntry()
        {
            POINTENTRY pnt = entries.get(toFieldIndex(clickedIndex));
            storeEntry(pnt);
        }

        /**
         * Row model shared by point rows and DTM rows; for DTM rows pointId holds the project
         * handle.
         */
        public class POINTENTRY
        {
            /**
             * Boxed Long; getItem returns it boxed, and getItemId unboxes it.
             */
            public Long pointId;
            public String name;
            public double north;
            public double east;
            public double quote;
            public boolean linked;

            private POINTENTRY()
            {
                pointId = 0L;
                north = 0;
                east = 0;
                quote = 0;
                linked =  false;
            }

            private POINTENTRY(long pEgn, String sName, double dNord, double dEst, double dQuo, boolean bLink) {
                pointId = pEgn;
                name = new String(sName);
                north = dNord;
                east = dEst;
                quote = dQuo;
                linked = bLink;
            }

            private POINTENTRY(long pEgn, String sName, boolean bLink) {
                pointId = pEgn;
                name = new String(sName);
                north = east = quote = 0;
                linked = bLink;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Counts the valid projects first so the array can be sized exactly, then fills it in a
        // second pass in library order.
        long hDtm = NativeLibGmw8flce.GetLibDtm();
        int iCount = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(hDtm);
        int iValid = 0;
        for (int i = 0; i < iCount; i++) {
            long hDtmPrj = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(hDtm, i);

            if (NativeLibGmw3dtcl.DtmPrj_GetNoTris(hDtmPrj) > 0)
                iValid++;
        }
        if (iValid > 0) {
            dtmProjects = new long[iValid];

            int j = 0;
            for (int i = 0; i < iCount; i++) {
                long hDtmPrj = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(hDtm, i);

                if (NativeLibGmw3dtcl.DtmPrj_GetNoTris(hDtmPrj) > 0) {
                    dtmProjects[j] = hDtmPrj;
                    j++;
                }
            }
        }
        // Any GPS-type profile gets the GPS measure icon; every other profile gets the topographic
        // one.
        long hUprof = NativeLibGmw8flce.GetUserProf();

        boolean bValidProfile = NativeLibGmw2scom.UserProfile_IsProfileGps(hUprof);
        bValidProfile = bValidProfile || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(hUprof);
        bValidProfile = bValidProfile || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(hUprof);
        bValidProfile = bValidProfile || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(hUprof);
        bValidProfile = bValidProfile || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(hUprof);
        bValidProfile = bValidProfile || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(hUprof);

        int iResID = bValidProfile ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo;
        misIcon = getResources().getDrawable(iResID);
        treeIcon = getResources().getDrawable(R.drawable.lcb_selpicktree);
        View result = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pagepnt, container, false);

        // The cast fails with ClassCastException if the host activity is not a JDlgSelPlaneMain.
        planeDialog = (JDlgSelPlaneMain) getActivity();
        pointsListView = (ListView) result.findViewById(R.id.selplane_pagepnt_listview);
        filterSpinner = (Spinner) result.findViewById(R.id.selplane_pagepnt_spnFiltro);
        nextButton = (Button) result.findViewById(R.id.selplane_pagepnt_btnNext);
        nextButton.setOnClickListener(nextClickListener);
        filterSpinner.setOnItemSelectedListener(filterListener);
        dtmLabel = (TextView) result.findViewById(R.id.selplane_pagepnt_lblDtm);
        misLabel = (TextView) result.findViewById(R.id.selplane_pagepnt_lblMis);
        selLabel = (TextView) result.findViewById(R.id.selplane_pagepnt_lblSel);
        nomeLabel = (TextView) result.findViewById(R.id.selplane_pagepnt_lblNome);
        coord1Label = (TextView) result.findViewById(R.id.selplane_pagepnt_lblCoord1);
        coord2Label = (TextView) result.findViewById(R.id.selplane_pagepnt_lblCoord2);
        quoLabel = (TextView) result.findViewById(R.id.selplane_pagepnt_lblQuo);

        // On a fresh start the type comes from the calculation data. refresh then sets the
        // spinner, and the spinner's listener passes the type to the adapter.
        if (savedInstanceState == null)
        {
            adapter = new PlanePointsAdapter(getActivity());
            long hPlaneData = planeDialog.getCalcPlaneHandle();
            planeType = NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(hPlaneData);
            dtmPrj = NativeLibGmw4uclc.CalcPlanePicc_GetDtmPrj(hPlaneData);
            refresh();
        }
        else
        {
            // After recreation the adapter restores its own points, type and project, and the
            // fragment copies them back.
            adapter = new PlanePointsAdapter(getActivity(), savedInstanceState);
            planeType = adapter.getPlaneType();
            dtmPrj = adapter.getDtmPrj();
            filterSpinner.setSelection(planeType);
        }
        pointsListView.setAdapter(adapter);
        updateLabels();
        return result;
    }

    /**
     * Receives the edited text and command code from the value editor and applies them to the row
     * last tapped.
     */
    @Override
    public void onCommandSelected(String value, int commandType)
    {
        adapter.applyEdit(value, commandType);
    }

    /**
     * notifying is false for the duration of the reload.
     */
    public void onFilterChanged(int position)
    {
        notifying = false;

        refresh();

        notifying = true;
    }

    @Override
    public void refresh() {
        // Reads points from the dialog's plane handle, then selects the spinner position that
        // matches the fragment's planeType.
        long hPlaneData = planeDialog.getEgnPlane();
        adapter.loadPoints(hPlaneData);
        filterSpinner.setSelection(planeType);
    }

    /**
     * Writes the page into the plane as a side effect, so the current values are saved each time
     * readiness is checked.
     */
    @Override
    public boolean isReady() {
        return adapter.saveToPlane();
    }

    public boolean isValid() { return true; }

    private void updateLabels() {
        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        // Type 0 shows the point column labels and hides the DTM label; any other type does the
        // opposite, despite the variable names.
        boolean planeMode = planeType == 0 ? true : false;
        int dtmVisibility = planeMode ? View.VISIBLE : View.GONE;
        int pntVisibility = planeMode ? View.GONE : View.VISIBLE;
        dtmLabel.setVisibility(pntVisibility);
        misLabel.setVisibility(dtmVisibility);
        selLabel.setVisibility(dtmVisibility);
        nomeLabel.setVisibility(dtmVisibility);
        coord1Label.setVisibility(dtmVisibility);
        coord2Label.setVisibility(dtmVisibility);
        quoLabel.setVisibility(dtmVisibility);
    }
    /**
     * Only the adapter's state is saved; dtmProjects is rebuilt from the library in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        adapter.saveState(savedInstanceState);
    }

    @Override
    public boolean canGoBack()
    {
        // Leaving the page also saves it to the plane through isReady.
        if (isReady())
            return true;

        CustomToast.makeErrorToast(planeDialog, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        return false;
    }

    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            planeDialog.confirmPlane();
        }
    };

    /**
     * The spinner position is the plane type. Selecting an entry changes the adapter's rows and
     * the label layout together.
     */
    AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            planeType = position;
            adapter.setPlaneType(planeType);
            updateLabels();
        }

        @Override
        public void onNothingSelected(AdapterView<?>  parent) {
        }
    };

    /**
     * Toggled by onFilterChanged around its refresh.
     */
    boolean notifying = true;
}
