/*
 * Shows the points of the selected profile as a two-row-per-point list, lets the user add or
 * delete points, and keeps the list across recreation. refresh gets two handles from the hosting
 * JDlgSelProfileAltiMain and runs the native profile copy on them. PointListAdapter.loadPoints
 * then reads the point count and ids from the profile handle and adds a title row and a value row
 * for each point. Even positions are title rows and odd positions are value rows, and selecting,
 * deleting and editing all depend on this pairing. saveState and restoreState turn the rows into
 * parallel arrays in a Bundle and build them back again.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class SelProfileAltiPointFragment extends BaseFragment {
    protected ListView listView;

    protected Button btnAdd;
    protected Button btnDel;
    protected Button btnCancel;
    protected Button btnNext;

    private PointListAdapter adapter;
    protected Drawable topoIcon;
    protected Drawable treeIcon;

    JDlgSelProfileAltiMain selectDialog;

    /**
     * One list row. The same class is used for title rows and value rows, and both rows of a point
     * carry the same pointId.
     */
    public class PointItem {
        public boolean selected;
        public long pointId;
        public double distProg;
        public double quote;
        public double dislTerr;
        public double distParz;
        public double dislProg;
        public double pendenza;

        private PointItem() {
            this.selected = false;
            this.pointId = 0;
            this.distProg = 0.0;
            this.quote = 0.0;
            this.dislTerr = 0.0;
            this.distParz = 0.0;
            this.dislProg = 0.0;
            this.pendenza = 0.0;
        }

        /**
         * Stores each argument unchanged; the private constructors mean that only code inside
         * SelProfileAltiPointFragment can create items.
         */
        private PointItem(boolean selected, long pointId, double distProg, double quote, double dislTerr, double distParz, double dislProg, double pendenza) {
            this.selected = selected;
            this.pointId = pointId;

            this.distProg = distProg;
            this.quote = quote;
            this.dislTerr = dislTerr;
            this.distParz = distParz;
            this.dislProg = dislProg;
            this.pendenza = pendenza;
        }
    }

    /**
     * This list is separate from adapter.points; the list view shows and saves only the adapter's
     * own list.
     */
    public ArrayList<PointItem> points = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        long profile = NativeLibGmw8flce.GetUserProf();
        boolean gpsProfile = false;
        // Any of the six GPS profile variants sets gpsProfile, which picks the GPS icon instead of
        // the topographic one.
        if ((NativeLibGmw2scom.UserProfile_IsProfileGps(profile)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profile)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profile)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profile)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profile)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profile))) {
            gpsProfile = true;
        }

        this.topoIcon = this.getResources().getDrawable(gpsProfile ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
        this.treeIcon = this.getResources().getDrawable(R.drawable.lcb_selpicktree);

        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofilealti_pagepnt, container, false);

        // The host activity must be a JDlgSelProfileAltiMain, or this cast throws; refresh and the
        // error toast both use it.
        this.selectDialog = (JDlgSelProfileAltiMain)this.getActivity();

        this.listView = (ListView)view.findViewById(R.id.selprofilealti_pagepnt_listview);

        this.btnAdd = (Button)view.findViewById(R.id.selprofilealti_pagepnt_btnAdd);
        this.btnDel = (Button)view.findViewById(R.id.selprofilealti_pagepnt_btnDel);
        this.btnCancel = (Button)view.findViewById(R.id.selprofilealti_pagepnt_btnCanc);
        this.btnNext = (Button)view.findViewById(R.id.selprofilealti_pagepnt_btnNext);

        this.btnAdd.setOnClickListener(this.addListener);
        this.btnDel.setOnClickListener(this.delListener);
        this.btnCancel.setOnClickListener(this.cancelListener);
        this.btnNext.setOnClickListener(this.nextListener);

        // On a first start the rows come from the native profile. After recreation they come only
        // from the Bundle, and the native copy is not run again.
        if (savedInstanceState == null) {
            this.adapter = new PointListAdapter(this.getActivity());
            // refresh calls adapter.loadPoints, so it can only run after the adapter has been
            // created on the line above.
            this.refresh();
        }
        else {
            this.adapter = new PointListAdapter(this.getActivity(), savedInstanceState);
        }
        this.listView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void refresh() {
      // If there is no host dialog, refresh does nothing and the adapter keeps the rows it already
      // has.
      if(this.selectDialog!= null){
          long profileEgn = this.selectDialog.getProfileEgnHandle();
          long calcProfile = this.selectDialog.getCalcProfileHandle();
          // This copy runs before loadPoints so that the rows are read from the profile handle
          // after the copy has updated it.
          NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnFromProfile(profileEgn, calcProfile);

          // Points are loaded from the handle returned by getProfileEgnHandle.
          this.adapter.loadPoints(profileEgn);
      }
    }

    @Override
    public boolean isReady() {
        // Delegates to the adapter, whose isReady returns true, so canGoBack currently always
        // succeeds and the toast below is not reached.
        return this.adapter.isReady();
    }

    @Override
    public boolean canGoBack() {
        if (this.isReady()) {
            return true;
        }

        CustomToast.makeErrorToast(this.selectDialog, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        return false;
    }

    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Adds one point as a pair. The title row gets 0 in its first three values and 1.7E200
            // in its last three, and the value row gets the reverse. Both rows use pointId 0 and
            // start unselected.
            adapter.addPoint(false, 0, 0, 0, 0, 1.7E200, 1.7E200, 1.7E200);
            adapter.addPoint(false, 0, 1.7E200, 1.7E200, 1.7E200, 0, 0, 0);
            adapter.notifyDataSetChanged();
        }
    };

    ThrottledClickListener delListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            boolean refresh = false;

            // Walks backwards so that removing rows does not shift the positions still to be
            // checked.
            for (int i = adapter.getPointCount() - 1; i >= 0; i--) {
                if (adapter.isSelected(i)) {
                    adapter.removePoint(i);
                    // removePoint also removed the row before i, so with the loop's own decrement
                    // the walk moves on to i-2. For example, with 4 rows and row 3 selected, rows
                    // 3 and 2 are removed and the next check is row 1.
                    i -= 1;
                    refresh = true;
                }
            }

            if (refresh) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        this.adapter.saveState(outState);
    }

    class PointListAdapter extends BaseAdapter {
        public ArrayList<PointItem> points;
        Activity activity;
        View selectedView;
        int selectedTag;

        /**
         * Only value rows have this check box, so the tag is odd and position - 1 is the matching
         * title row.
         */
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (Integer)buttonView.getTag();

                // Title row and value row share the selection state
                points.get(position - 1).selected = isChecked;
                points.get(position).selected = isChecked;
            }
        };

        ThrottledClickListener distProgListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The tag is the row position that getView stored on the cell. Only odd value rows
                // go on to edit, and the position and view are kept in selectedTag and
                // selectedView.
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0) {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    // The second argument names the column, from 0 for distProg up to 5 for
                    // pendenza, in the same order as the six listeners.
                    onValueEdit(value, 0);
                }
            }
        };

        ThrottledClickListener quoteListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0) {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    onValueEdit(value, 1);
                }
            }
        };

        ThrottledClickListener dislTerrListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0) {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    onValueEdit(value, 2);
                }
            }
        };

        ThrottledClickListener distParzListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0) {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    onValueEdit(value, 3);
                }
            }
        };

        ThrottledClickListener dislProgListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0)
                {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    onValueEdit(value, 4);
                }
            }
        };

        ThrottledClickListener pendenzaListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                selectedTag = (int)(Integer)view.getTag();
                if (selectedTag % 2 != 0)
                {
                    String value = ((TextView)view).getText().toString();
                    selectedView = view;
                    onValueEdit(value, 5);
                }
            }
        };

        public PointListAdapter(Activity activity) {
            this.activity = activity;
            this.points = new ArrayList<PointItem>();
        }

        /**
         * Used after recreation; rows come only from the Bundle and there is no native call.
         */
        public PointListAdapter(Activity activity, Bundle savedInstanceState) {
            this.activity = activity;
            this.points = new ArrayList<PointItem>();

            this.restoreState(savedInstanceState);
        }

        /**
         * Replaces every row with two per native point, in the profile's order, so a profile with
         * 3 points gives 6 rows at positions 0 to 5.
         */
        public void loadPoints(long profilePointsHandle) {
            this.clearPoints();

            int count = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(profilePointsHandle);
            for (int i = 0; i < count; i++) {
                // addPoint builds its own items from its arguments, and only pointId is passed on
                // from this temporary object.
                PointItem point = new PointItem();
                point.pointId = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(profilePointsHandle, i);

                point.distProg = 1.7E200;
                point.quote = 1.7E200;
                point.dislTerr = 1.7E200;
                point.distParz = 1.7E200;
                point.dislProg = 1.7E200;
                point.pendenza = 1.7E200;

                // The same value pattern as the Add button, but here the point's native id is used
                // on both rows.
                this.addPoint(false, point.pointId, 0, 0, 0, 1.7E200, 1.7E200, 1.7E200);
                this.addPoint(false, point.pointId, 1.7E200, 1.7E200, 1.7E200, 0, 0, 0);
            }

            this.notifyDataSetChanged();
        }

        public void addPoint(boolean selected, long pointId, double distProg, double quote, double dislTerr, double distParz, double dislProg, double pendenza) {
            this.points.add(new PointItem(selected, pointId, distProg, quote, dislTerr, distParz, dislProg, pendenza));
        }

        /**
         * Removes a whole pair when given the value-row index. For example, index 5 removes rows 5
         * and 4. At index 0 only that one row is removed.
         */
        public void removePoint(int index) {
            this.points.remove(index);

            if (index > 0) {
                this.points.remove(index - 1);
            }
        }

        public int getPointCount() {
            return this.points.size();
        }

        public boolean isSelected(int position) {
            return this.points.get(position).selected;
        }

        /**
         * Writes one array per field, each of length count, so index i in every array describes
         * the same row.
         */
        public void saveState(Bundle savedInstanceState) {
            int count = this.getPointCount();
            long[] pointId = new long[count];
            boolean[] selected = new boolean[count];
            double[] distProg = new double[count];
            double[] quote = new double[count];
            double[] dislTerr = new double[count];
            double[] distParz = new double[count];
            double[] dislProg = new double[count];
            double[] pendenza = new double[count];

            for (int i = 0; i < count; i++) {
                PointItem point = this.points.get(i);

                pointId[i] = point.pointId;
                selected[i] = point.selected;
                distProg[i] = point.distProg;
                quote[i] = point.quote;
                dislTerr[i] = point.dislTerr;
                distParz[i] = point.distParz;
                dislProg[i] = point.dislProg;
                pendenza[i] = point.pendenza;
            }

            // These keys must match the ones restoreState reads.
            savedInstanceState.putInt("iNoVert", count);
            savedInstanceState.putLongArray("pVrt", pointId);
            savedInstanceState.putBooleanArray("bSelected", selected);
            savedInstanceState.putDoubleArray("dDistProg", distProg);
            savedInstanceState.putDoubleArray("dQuo", quote);
            savedInstanceState.putDoubleArray("dDislTerr", dislTerr);
            savedInstanceState.putDoubleArray("dDistParz", distParz);
            savedInstanceState.putDoubleArray("dDislProg", dislProg);
            savedInstanceState.putDoubleArray("dPendenza", pendenza);
        }

        protected void onValueEdit(String value, int type) {
        }

        protected void restoreState(Bundle savedInstanceState) {
            // If the key is absent, Bundle.getInt returns 0, so the loop below adds nothing and
            // the arrays are never indexed.
            int count = savedInstanceState.getInt("iNoVert");
            long[] pointId = savedInstanceState.getLongArray("pVrt");
            boolean[] selected = savedInstanceState.getBooleanArray("bSelected");
            double[] distProg = savedInstanceState.getDoubleArray("dDistProg");
            double[] quote = savedInstanceState.getDoubleArray("dQuo");
            double[] dislTerr = savedInstanceState.getDoubleArray("dDislTerr");
            double[] distParz = savedInstanceState.getDoubleArray("dDistParz");
            double[] dislProg = savedInstanceState.getDoubleArray("dDislProg");
            double[] pendenza = savedInstanceState.getDoubleArray("dPendenza");

            for (int i = 0; i < count; i++) {
                PointItem point = new PointItem();

                point.pointId = pointId[i];
                point.distProg = distProg[i];
                point.quote = quote[i];
                point.dislTerr = dislTerr[i];
                point.distParz = distParz[i];
                point.dislProg = dislProg[i];
                point.pendenza = pendenza[i];

                // The selection flag is restored too, so checked rows stay checked after
                // recreation.
                this.addPoint(selected[i], point.pointId, point.distProg, point.quote, point.dislTerr, point.distParz, point.dislProg, point.pendenza);
            }

            this.notifyDataSetChanged();
        }

        public void clearPoints() {
            this.points.clear();
        }

        @Override
        public int getCount() {
            return this.points.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the boxed pointId, not the PointItem. Because the two rows of a point share
            // their id, getItem and getItemId give the same value for both.
            return this.points.get(i).pointId;
        }

        @Override
        public long getItemId(int i) {
            return this.points.get(i).pointId;
        }

        public boolean isReady() {
            return true;
        }

        /**
         * Ignores convertView and inflates a new layout on each call, so a row's view is always
         * built from the right layout for its parity.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PointItem point = this.points.get(position);
            // Even rows are title rows, odd rows hold the point values
            boolean isTitleRow = (position % 2 == 0);

            if (isTitleRow) {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.lcb_row_selprofilealti_pagepnt_title, parent, false);

                TextView txtTitleName = (TextView)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtTitleName);

                txtTitleName.setBackgroundColor(0xffa2cbe6);
                // Title rows show the fixed text "TEMP" on a fixed background color, whatever
                // their point data.
                txtTitleName.setText("TEMP");

                txtTitleName.setTag(position);
            } else {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.lcb_row_selprofilealti_pagepnt_pnt, parent, false);

                CheckBox chkSel = (CheckBox)convertView.findViewById(R.id.row_selprofilealti_pagepnt_chkSel);
                GStaticDist txtDistProg = (GStaticDist)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtDistProg);
                GStaticQuote txtQuo = (GStaticQuote)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtQuo);
                GStaticDist txtDislTerr = (GStaticDist)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtDislTerr);
                GStaticDist txtDistParz = (GStaticDist)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtDistParz);
                GStaticDist txDislProg = (GStaticDist)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtDislProg);
                GStaticDouble txtPendenza = (GStaticDouble)convertView.findViewById(R.id.row_selprofilealti_pagepnt_txtPendenza);

                // The check state is set before the listener is attached. Otherwise, attaching
                // first would let binding write the selection back into points.
                chkSel.setChecked(point.selected);
                chkSel.setTag(position);
                chkSel.setOnCheckedChangeListener(this.checkListener);

                BaseApplication application = (BaseApplication)SelProfileAltiPointFragment.this.getActivity().getApplication();
                // The application must be a BaseApplication. Its scale factor sizes the right
                // padding, 5 units, that is shared by the six value cells.
                double factor = application.getScaleFactor();

                int textPadding = DimensionUtils.scaleDimension(SelProfileAltiPointFragment.this.getResources(), 5, factor);

                txtDistProg.setPadding(0, 0, textPadding, 0);
                txtDistProg.setGravity(Gravity.RIGHT);
                txtDistProg.setValue(point.distProg);
                // Each cell stores its row position as a tag, which the click listeners read to
                // find the row and its parity.
                txtDistProg.setTag(position);
                txtDistProg.setOnClickListener(this.distProgListener);

                txtQuo.setPadding(0, 0, textPadding, 0);
                txtQuo.setGravity(Gravity.RIGHT);
                txtQuo.setValue(point.quote);
                txtQuo.setTag(position);
                txtQuo.setOnClickListener(this.quoteListener);

                txtDislTerr.setPadding(0, 0, textPadding, 0);
                txtDislTerr.setGravity(Gravity.RIGHT);
                txtDislTerr.setValue(point.dislTerr);
                txtDislTerr.setTag(position);
                txtDislTerr.setOnClickListener(this.dislTerrListener);

                txtDistParz.setPadding(0, 0, textPadding, 0);
                txtDistParz.setGravity(Gravity.RIGHT);
                txtDistParz.setValue(point.distParz);
                txtDistParz.setTag(position);
                txtDistParz.setOnClickListener(this.distParzListener);

                txDislProg.setPadding(0, 0, textPadding, 0);
                txDislProg.setGravity(Gravity.RIGHT);
                txDislProg.setValue(point.dislProg);
                txDislProg.setTag(position);
                txDislProg.setOnClickListener(this.dislProgListener);

                txtPendenza.setPadding(0, 0, textPadding, 0);
                txtPendenza.setGravity(Gravity.RIGHT);
                txtPendenza.setValue(point.pendenza);
                txtPendenza.setTag(position);
                txtPendenza.setOnClickListener(this.pendenzaListener);
            }

            return convertView;
        }
    }
}
