/*
 * Shows the computed results of a triangle solution as a list of labeled rows. When the view is
 * created, the fragment takes its hosting activity as the JDlgCOGOTriangle dialog and builds a
 * ResultAdapter, either empty or rebuilt from saved state. It then calls refresh, which reads the
 * case index and six input values from the dialog, passes them to the native triangle solver and
 * refills the adapter with eight formatted rows. A failed solve shows the error image and label
 * but still lists the rows. Rows hold preformatted strings, so saving and restoring state copies
 * text and never reformats numbers.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.GTextViewMedium;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class CogoTriangleResultFragment extends BaseFragment
{
    public ArrayList<ResultRow> resultRows = new ArrayList<>();
    private ResultAdapter iadapter;
    protected ListView iListView;
    protected ImageView iErrorImage;
    protected GTextViewMedium iErrorLabel;

    /**
     * Set in onCreateView from getActivity(); refresh skips populating while it is null.
     */
    JDlgCOGOTriangle iDlgCogoTriangle;

    /**
     * Holds the rows shown in the list view; each row's value is already a display string, so the
     * adapter only copies text into views.
     */
    class ResultAdapter extends BaseAdapter
    {
        Activity iActivity;
        public ArrayList<ResultRow> rowlist;
        public ResultAdapter(Activity activity)
        {
            this.iActivity = activity;
            this.rowlist = new ArrayList<ResultRow>();
        }
        public boolean isFinished()
        {
            return true;
        }

        /**
         * Restoring constructor: rebuilds rows from the bundle written by saveState. The fragment
         * calls refresh right afterwards, so when the dialog is available these restored rows are
         * cleared and recomputed.
         */
        public ResultAdapter(Activity activity, Bundle savedInstanceState)
        {
            this.iActivity = activity;
            this.rowlist = new ArrayList<ResultRow>();
            restoreState(savedInstanceState);
        }
        public boolean isValid()
        {
            return this.rowlist.size()>=0;
        }
        public void addTextRow(String l, String v, int t)
        {
            this.rowlist.add(new ResultRow(l,v,t));
        }
        public void addValueRow(String l, double v, int t)
        {
            this.rowlist.add(new ResultRow(l,v,t));
        }

        public int getRowCount()
        {
            return this.rowlist.size();
        }

        /**
         * Writes the rows as three parallel arrays plus a count, where index i of each array
         * belongs to row i; restoreState reads the same keys back. For example, two rows give
         * iNoRows=2 and three arrays of length 2.
         */
        public void saveState(Bundle outState)
        {
            int cnt=getRowCount();
            String sLabel[]=new String[cnt];
            String sValue[]=new String[cnt];
            int iType[]=new int[cnt];
            for (int i=0;i<cnt;i++)
            {
                ResultRow rc=rowlist.get(i);
                sLabel[i]=rc.label;
                sValue[i]=rc.value;
                iType[i]=rc.type;
            }
            outState.putInt("iNoRows", cnt);
            outState.putStringArray("sLabel", sLabel);
            outState.putStringArray("sValue", sValue);
            outState.putIntArray("iType",iType);
        }

        /**
         * Rows come back through addTextRow, so the stored strings are reused as-is rather than
         * re-run through the formatters. A bundle without these keys yields a count of 0 from
         * getInt, so the loop does not run and the arrays are never indexed.
         */
        protected void restoreState(Bundle savedInstanceState)
        {
            int cnt=savedInstanceState.getInt("iNoRows");
            String sLabel[]=savedInstanceState.getStringArray("sLabel");
            String sValue[]=savedInstanceState.getStringArray("sValue");
            int iType[]=savedInstanceState.getIntArray("iType");
            for (int i=0; i<cnt;i++)
            {
                ResultRow rc=new ResultRow();
                rc.label=sLabel[i];
                rc.type=iType[i];
                rc.value=sValue[i];
                addTextRow(rc.label,rc.value,rc.type);
            }
            notifyDataSetChanged();
        }
        public void clearRows()
        {
            rowlist.clear();
        }


        @Override
        public int getCount()
        {
            return rowlist.size();
        }


        /**
         * Returns the position itself, boxed as an object, not the ResultRow; callers needing the
         * row must index rowlist.
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a new row view on every call without reusing convertView, then fills the label
         * and value text views; both carry the row position as their tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ResultRow rc = rowlist.get(position);

            View v = iActivity.getLayoutInflater().inflate(R.layout.lcb_row_cogotriangle_item, parent, false);
            TextView labelText=(TextView)v.findViewById(R.id.row_cogotriangle_item_txtText);
            labelText.setText(rc.label);
            labelText.setTag(position);
            TextView valueText=(TextView)v.findViewById(R.id.row_cogotriangle_item_txtValue);
            valueText.setText(rc.value);
            valueText.setTag(position);
            return v;
        }

    }

    /**
     * One list entry; type is the slot index 0 to 7 given by populateRows and selects the
     * formatter in the numeric constructor.
     */
    public class ResultRow
    {
        public int type = 0;
        public String label = "";
        public String value = "";

        private ResultRow()
        {

        }

        private ResultRow(String l, String v, int t)
        {
            this.label = l;
            this.value = v;
            this.type = t;
        }

        /**
         * Values for which isAboveLimit is true display as an empty string; all others go through
         * the native angle formatter at medium size.
         */
        String formatAngle(double d)
        {
            if (NativeLibMercurio.isAboveLimit(d))
            {
                return new String("");
            }
            else
            {
                return  NativeLibGdk0lang.MeasUnitUtils_LenGeomAngleToString(d, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
            }
        }

        /**
         * The number is always formatted; only the unit suffix depends on isWithinLimit, so a
         * value outside the limit shows the formatter's text with no unit label.
         */
        String formatDistance(double d)
        {
            String sLabel = NativeLibMercurio.isWithinLimit(d) ? NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(" ", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false) : "";
            return NativeLibGdk0lang.MeasUnitUtils_DistToString(d, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true) + sLabel;
        }

        /**
         * Same pattern as formatDistance: the area text is always produced, and the area unit
         * label is appended only for values within the limit.
         */
        String formatArea(double d)
        {
            String  sLabel = NativeLibMercurio.isWithinLimit(d) ? NativeLibGdk0lang.MeasUnitUtils_GetAreaLabel(" ", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false) : "";
            return NativeLibGdk0lang.MeasUnitUtils_AreaToString(d) + sLabel;
        }
        /**
         * Formats the number by slot type: 0, 1, 2 and 6 as distances, 3, 4 and 5 as angles, and 7
         * as an area. For example, type 6 (perimeter) goes through formatDistance.
         */
        private ResultRow(String l, double v, int t)
        {
            this.label = l;
            this.type = t;
            this.value = "";
            switch (this.type)
            {
            case 0:
            case 1:
            case 2:
            case 6:
                this.value=formatDistance(v);
                break;
            case 3:
            case 4:
            case 5:
                this.value=formatAngle(v);
                break;
            case 7:
                this.value = formatArea(v);
                break;
            // Any other type leaves value empty; the assert only stops execution when assertions
            // are enabled.
            default:
                assert(false);
            }

        }
    }

    public CogoTriangleResultFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_cogotriangle_pageres, container, false);

        // The fragment relies on the hosting activity being the triangle dialog; any other
        // activity type fails this cast.
        iDlgCogoTriangle = (JDlgCOGOTriangle)getActivity();

        iListView=(ListView)v.findViewById(R.id.cogotriangle_pageres_listview);
        iErrorImage=(ImageView) v.findViewById(R.id.cogotriangle_pageres_imgerr);
        iErrorLabel=(GTextViewMedium) v.findViewById(R.id.cogotriangle_pageres_lblerr);

        // With no saved state the adapter starts empty; in either case, refresh below refills it
        // whenever the dialog is present.
        if (savedInstanceState == null)
        {
            this.iadapter = new ResultAdapter(getActivity());
        }
        else
        {
            this.iadapter = new ResultAdapter(getActivity(), savedInstanceState);
        }
        refresh();
        iListView.setAdapter(this.iadapter);

        return v;
    }

    @Override
    public void refresh()
    {
        if (iDlgCogoTriangle!=null)
        {
            populateRows();
        }
    }

    void populateRows()
    {
        // The dialog's tab index serves as the triangle case code passed to the solver.
        int  iType = iDlgCogoTriangle.getTabIndex();
        double[] pALen = new double[8]; // sides a, b, c, angles A, B, C, perimeter, area
        // The six inputs come from the dialog getters in the same order
        // CogoTriangleTypeFragment.isReady stores them: getAngle holds its first distance field,
        // getSideA the second, and so on through getSideE for the third angle. Slots 6 and 7 start
        // at 0.0.
        pALen[0] = iDlgCogoTriangle.getAngle();
        pALen[1] = iDlgCogoTriangle.getSideA();
        pALen[2] = iDlgCogoTriangle.getSideB();
        pALen[3] = iDlgCogoTriangle.getSideC();
        pALen[4] = iDlgCogoTriangle.getSideD();
        pALen[5] = iDlgCogoTriangle.getSideE();

        // The solver receives the case code and the array; the rows below read every slot of that
        // same array after the call, so whatever it then holds is what gets displayed.
        boolean bOK=NativeLibGmw4uclc.CCalcCOGO_CalcTriangle(iType, pALen);

        if (bOK)
        {
            iErrorImage.setVisibility(View.GONE);
            iErrorLabel.setVisibility(View.GONE);
        }
        else
        {
            iErrorImage.setVisibility(View.VISIBLE);
            iErrorLabel.setVisibility(View.VISIBLE);
        }

        // Rows are rebuilt whether or not the solve succeeded; the error views are the only
        // difference. The type argument of each row equals its array index.
        this.iadapter.clearRows();
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleSideA), pALen[0], 0);
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleSideB), pALen[1], 1);
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleSideC), pALen[2], 2);

        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleAngleA), pALen[3], 3);
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleAngleB), pALen[4], 4);
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleAngleC), pALen[5], 5);

        this.iadapter.addValueRow(getResources().getString(R.string.CogoTrianglePeri), pALen[6], 6);
        this.iadapter.addValueRow(getResources().getString(R.string.CogoTriangleArea), pALen[7], 7);

        // Needed so the list view redraws after the rows change.
        iadapter.notifyDataSetChanged();
    }

    /**
     * With the adapter shown, both branches end in true, so the results page always reports ready.
     */
    @Override
    public boolean isReady()
    {
        if (!this.iadapter.isValid()) return true;
        return this.iadapter.isFinished();
    }

    /**
     * Relies on onCreateView having already created the adapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.iadapter.saveState(outState);
    }
}
