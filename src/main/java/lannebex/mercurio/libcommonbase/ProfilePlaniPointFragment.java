/*
 * Shows the vertices of the host activity's working polyline as a list and lets the user add,
 * delete, measure, tree-pick and edit them. Each vertex takes two adapter rows: an even title row
 * that carries only the name, and an odd point row that carries the handle, coordinates, height,
 * progressive distance and link flag. Vertex i therefore sits at rows 2i and 2i+1. Add and delete
 * change the native polyline through the host's handle, and the rows are then appended or rebuilt
 * with loadFromPolyline. updatePoint rewrites one pair and recomputes the distances that follow
 * it, and the rows survive recreation as parallel bundle arrays through saveState and
 * restoreState.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The host activity must be a JDlgSelProfilePlaniMain, because onCreateView casts getActivity() to
 * it and every button and row action goes through that reference.
 */
public class ProfilePlaniPointFragment  extends BaseFragment {

    protected TextView coord1Label;
    protected TextView coord2Label;
    protected ListView pointList;
    protected Button   addButton;
    protected Button   delButton;
    protected Button   cancelButton;
    protected Button   nextButton;
    /**
     * Both icons are chosen in onCreateView and then drawn on every point row, misIcon on the
     * measure button and treeIcon on the tree-pick button.
     */
    protected Drawable misIcon;
    protected Drawable treeIcon;

    /**
     * Assigned in onCreateView before the first refresh; refresh returns without loading anything
     * while this is still null.
     */
    JDlgSelProfilePlaniMain dialog;

    private PointListAdapter adapter;

    public ArrayList<PointItem> pointItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        long profile = NativeLibGmw8flce.GetUserProf();
        // Any of the six GPS profile checks is enough to switch the measure icon to the GPS
        // drawable; if none matches, the topographic one is used.
        boolean bUseGPS = NativeLibGmw2scom.UserProfile_IsProfileGps(profile) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profile) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profile) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profile) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profile) ||
                NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profile);

        misIcon = getResources().getDrawable(bUseGPS ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
        treeIcon = getResources().getDrawable(R.drawable.lcb_selpicktree);

        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofileplani_pagepnt, container, false);

        this.dialog = (JDlgSelProfilePlaniMain) this.getActivity();
        this.coord1Label = (TextView) v.findViewById(R.id.selprofileplani_pagepnt_lblCoord1);
        this.coord2Label = (TextView) v.findViewById(R.id.selprofileplani_pagepnt_lblCoord2);
        this.pointList   = (ListView) v.findViewById(R.id.selprofileplani_pagepnt_listview);
        this.addButton   = (Button) v.findViewById(R.id.selprofileplani_pagepnt_btnAdd);
        this.delButton   = (Button) v.findViewById(R.id.selprofileplani_pagepnt_btnDel);
        this.cancelButton= (Button) v.findViewById(R.id.selprofileplani_pagepnt_btnCanc);
        this.nextButton  = (Button) v.findViewById(R.id.selprofileplani_pagepnt_btnNext);

        this.addButton.setOnClickListener(addListener);
        this.delButton.setOnClickListener(delListener);
        this.cancelButton.setOnClickListener(cancelListener);
        this.nextButton.setOnClickListener(nextListener);

        // Without saved state, rows are loaded from the host's polyline through refresh, which
        // needs both dialog and adapter set, hence the order of the steps above. After recreation
        // the rows come back from the bundle instead, with no call into the polyline.
        if(savedInstanceState == null) {
            this.adapter = new PointListAdapter(getActivity());
            refresh();

        } else {
            this.adapter = new PointListAdapter(getActivity(), savedInstanceState);
        }

        this.pointList.setAdapter(adapter);

        // Column headers come from the native measurement-unit helpers in full label mode.
        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        return v;
    }

    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Adds a vertex to the native polyline, reads back the last vertex (count minus one)
            // and appends its title and point rows, so with n vertices already listed the pair
            // lands at rows 2n and 2n+1. Coordinates and distance start at 1.7E200 rather than
            // being read from the point, and stay that way until the list is rebuilt or the row is
            // updated.
            long pPolyline = dialog.getPolylineHandle();

            NativeLibGmw4uclc.TEgnPolyline_Add(pPolyline);
            // Aggiungo un vertice "vuoto" nella lista per la funzione di MISURA
            long pPT = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pPolyline, NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(pPolyline)-1);
            adapter.addItem(false, 0, NativeLibGmw2dtgn.Egn_GetNome(pPT), 1.7E200, 1.7E200, 1.7E200, 1.7E200, false);
            adapter.addItem(false, pPT, NativeLibGmw2dtgn.Egn_GetNome(pPT), 1.7E200, 1.7E200, 1.7E200, 1.7E200, false);

            adapter.notifyDataSetChanged();
        }
    };

    ThrottledClickListener delListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Walks the rows from last to first and acts only on selected odd rows; idx/2 maps a
            // point row to its vertex, so row 5 is vertex 2. Going backwards deletes higher
            // vertices first, so the lower vertex numbers still waiting to be deleted keep
            // pointing at the same vertices.
            int n = adapter.getPointCount();
            boolean bExec = false;
            for (int idx = n-1; idx >= 0; --idx) {
                if (adapter.isSelected(idx) && ((idx % 2) != 0))
                {
                    int idxVertex = idx/2;
                    long pPolyline = dialog.getPolylineHandle();
                    NativeLibGmw4uclc.TEgnPolyline_Del(pPolyline, idxVertex);
                    bExec = true;
                }
            }
            // Rows are rebuilt only when at least one vertex was deleted; the rebuild recomputes
            // every distance and clears every selection, because loadFromPolyline adds rows
            // unselected.
            if(bExec) {
                adapter.loadFromPolyline(dialog.getPolylineHandle());
            }
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancel and next only forward to the host; this fragment keeps nothing of its own to
            // undo or commit.
            dialog.cancelSelection();
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            dialog.saveSelection();
        }
    };

    /**
     * Utilizzato per re-inserire il punto nella lista svuotata nel momento in cui
     * e' stata fatta la PickTree
     * */
    public void updatePoint(long pPointSelected, int index) {
        // index must be an odd point row of at least 1, since updateItem also renames the title
        // row at index-1. Passing true stores true into the row's link flag, and distances are
        // recomputed from this row to the end.
        adapter.updateItem(index, pPointSelected, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Discards all rows and reloads every pair from the host's current polyline.
        if(null != this.dialog) {
            long pPolyline = this.dialog.getPolylineHandle();
            adapter.loadFromPolyline(pPolyline);
        }
    }

    @Override
    public boolean isReady() {
        return adapter.hasItems();
    }

    @Override
    public boolean canGoBack() {
        // When the adapter reports no items, an error toast is shown on the host and going back is
        // refused.
        if(isReady())
            return true;

        CustomToast.makeErrorToast(this.dialog, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * The rows write through to the dialog's working polyline as they change, so there is nothing
     * left to copy when the dialog saves.
     */
    public void confirmPoints() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The rows go into the same bundle that onCreateView later passes to the restoring adapter
        // constructor.
        super.onSaveInstanceState(savedInstanceState);
        adapter.saveState(savedInstanceState);
    }

    /**
     * One list row. On title rows pointHandle is 0 and only name comes from the point; on point
     * rows every field describes the vertex.
     */
    public class PointItem {
        public boolean selected; // Booleano per sapere se la riga e' selezionata o no
        public long pointHandle; // Egn del punto associato
        public String name; // Nome del punto
        public double north; // Coordinata Nord
        public double east; // Coordinata East
        public double quota; // Quota
        public double distProg; // Distanza Progressiva
        public boolean link; // Booleano per gli Anelli

        /**
         * name is left null here; loadFromPolyline and restoreState set it right after.
         */
        private PointItem() {
            selected  = false;
            pointHandle = 0;
            north  = 0;
            east   = 0;
            quota  = 0;
            distProg = 0;
            link = false;
        }

        private PointItem(boolean selected, long pPt, String sNome, double dNorth, double dEast, double dQuota, double dDistProg, boolean isLink) {
            this.selected = selected;
            pointHandle   = pPt;
            name       = sNome;
            north      = dNorth;
            east       = dEast;
            quota      = dQuota;
            distProg   = dDistProg;
            link       = isLink;
        }
    }

    /**
     * Owns the row list and maps positions to vertices: even positions are title rows and odd
     * positions are point rows. Each listener finds its row through the Integer position tag set
     * in getView, and the four value-edit listeners share the index, viewText and flagX fields.
     */
    class PointListAdapter extends BaseAdapter {
        public ArrayList<PointItem> items;
        Activity activity;

        /**
         * Overwritten in getView each time a point row is drawn, then passed to the next
         * setCoordValues and to every launchActivity call, so it reflects the last point row
         * drawn.
         */
        Boolean flagX = new Boolean(false);
        /**
         * Set by the value-edit listeners just before launchActivity, to the tapped row position
         * and the tapped view.
         */
        int index;
        View viewText;

        // Funzione che viene chiamata per gestire i CheckBox
        // in modo da indicare quali punti desidero effettivamente usare
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the row position from getView; the checkbox state is written straight
                // into that row so delListener can read it later.
                int idx = (int) buttonView.getTag();
                PointItem p = items.get(idx);
                p.selected = isChecked;
            }
        };

        ThrottledClickListener infoListener = new ThrottledClickListener() { // Listener per la misura punto
            @Override
            public void onThrottledClick(View v) {
                // Hands the row position and the row's name to the host to start a measurement.
                int idx = (int) v.getTag();
                String name = items.get(idx).name;
                dialog.startMeasurement(idx, name);
            }
        };

        ThrottledClickListener remListener = new ThrottledClickListener() { // Listener per la scelta punto da albero
            @Override
            public void onThrottledClick(View v) {
                // Hands the row position to the host's tree pick.
                int idx = (int) v.getTag();
                dialog.startTreePick(idx);
            }
        };

        ThrottledClickListener nameListener = new ThrottledClickListener() { // Listener per il NOME del punto
            @Override
            public void onThrottledClick(View v) {
                // Editing opens only on point rows; taps on title rows are ignored. Mode 0 is
                // passed to launchActivity together with the tapped view and the current flagX.
                index = (int) v.getTag();
                // Solo sulle righe dei punti (indice dispari)
                if((index %2) != 0) {
                    String val = ((TextView) v).getText().toString();
                    viewText = v;
                    launchActivity(val, 0, viewText, flagX, ProfilePlaniPointFragment.this);
                }
            }
        };

        ThrottledClickListener coordListener = new ThrottledClickListener() { // Listener per le coordinate
            @Override
            public void onThrottledClick(View v) {
                index = (int) v.getTag();
                // Se non sono su di un anello e sono su una riga di punto (indice dispari)
                if(!isLink(index) && ((index %2) != 0)) {
                    String val = ((TextView) v).getText().toString();
                    viewText = v;
                    launchActivity(val, 1, viewText, flagX, ProfilePlaniPointFragment.this);
                }
            }
        };

        ThrottledClickListener distListener = new ThrottledClickListener() { // Listener per l'altra coordinata
            @Override
            public void onThrottledClick(View v) {
                index = (int) v.getTag();
                // Se non sono su di un anello e sono su una riga di punto (indice dispari)
                if(!isLink(index) && ((index %2) != 0)) {
                    String val = ((TextView) v).getText().toString();
                    viewText = v;
                    launchActivity(val, 2, viewText, flagX, ProfilePlaniPointFragment.this);
                }
            }
        };

        ThrottledClickListener quoteListener = new ThrottledClickListener() { // Listener per le Quote
            @Override
            public void onThrottledClick(View v) {
                index = (int) v.getTag();
                // Se non sono su di un anello e sono su una riga di punto (indice dispari)
                if(!isLink(index) && ((index %2) != 0)) {
                    String val = ((TextView) v).getText().toString();
                    viewText = v;
                    launchActivity(val, 3, viewText, flagX, ProfilePlaniPointFragment.this);
                }
            }
        };
        
        public PointListAdapter(Activity a) {
            super();
            activity = a;
            items = new ArrayList<PointItem>();
        }

        /**
         * Rebuilds the rows from the bundle written by saveState.
         */
        public PointListAdapter(Activity a, Bundle savedInstanceState) {
            super();
            activity = a;
            items = new ArrayList<PointItem>();
            restoreState(savedInstanceState);
        }        

        /**
         * Discards all rows and adds one title/point pair per vertex in polyline order, reading
         * name and coordinates from each native point, with Y as north, X as east and Z as height.
         * The progressive distance adds the plane distance from the previous vertex to the running
         * total, so vertices at (0,0), (3,4) and (6,8) get 0, 5 and 10. A zero handle adds 0
         * through distanceBetween.
         */
        public void loadFromPolyline(long pPol) {
            clearItems();
            int n = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(pPol);
            double distPrec = 0;
            // Aggiungo 2 campi per OGNI VERTICE => il vertice vero e proprio + una linea
            for (int idx = 0; idx < n; ++idx) {
                PointItem point = new PointItem();
                point.pointHandle = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pPol, idx);
                point.link = NativeLibGmw4uclc.TEgnPolyline_GetLinkAt(pPol, idx);
                point.name = NativeLibGmw2dtgn.Egn_GetNome(point.pointHandle);
                point.north = NativeLibGmw2dtgn.Egn_GetCoordY(point.pointHandle);
                point.east = NativeLibGmw2dtgn.Egn_GetCoordX(point.pointHandle);
                point.quota = NativeLibGmw2dtgn.Egn_GetCoordZ(point.pointHandle);
                if (idx == 0) {
                    point.distProg = 0;
                } else {
                    // Measured between the native points of the two vertices, not from the row
                    // fields just read.
                    point.distProg = distPrec + distanceBetween(NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pPol, idx-1),
                            NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pPol, idx));
                }

                // Aggiungo una linea in cui mettero' il nome del punto
                addItem(false, 0, point.name, 1.7E200, 1.7E200,
                        1.7E200, 1.7E200, false);
                // The point row always follows its title row, which keeps point rows at odd
                // positions for every listener and for delListener's idx/2.
                addItem(false, point.pointHandle, point.name, point.north, point.east, point.quota, point.distProg, point.link);
                
                distPrec = point.distProg;
            }
            notifyDataSetChanged();
        }

        /**
         * Appends without notifying the list; callers outside loadFromPolyline and restoreState
         * must call notifyDataSetChanged themselves.
         */
        public void addItem(boolean selection, long pt, String nome, double northCoord, double eastCoord, double quota, double distProg, boolean link) {
            this.items.add(new PointItem(selection, pt, nome, northCoord, eastCoord, quota, distProg, link));
        }

        /**
         * Repoints the point row at idx to pt, rereads its name and coordinates, copies the name
         * to the title row at idx-1, clears its selection and recomputes distances from idx
         * onward. The selection argument ends up in link, set after the distances are computed.
         */
        public void updateItem(int idx, long pt, boolean selection) {
            items.get(idx-1).name = NativeLibGmw2dtgn.Egn_GetNome(pt);
            PointItem item = items.get(idx);
            item.selected = false;
            item.pointHandle = pt;
            item.name = NativeLibGmw2dtgn.Egn_GetNome(item.pointHandle);
            item.north = NativeLibGmw2dtgn.Egn_GetCoordY(item.pointHandle);
            item.east = NativeLibGmw2dtgn.Egn_GetCoordX(item.pointHandle);
            item.quota = NativeLibGmw2dtgn.Egn_GetCoordZ(item.pointHandle);

            // Aggiorno tutte le distanze progressive
            recomputeDistances(idx);
            item.link = selection;
        }

        public int getPointCount() {
            // Counts rows, not vertices, so it is twice the vertex count.
            return items.size();
        }

        public boolean isSelected(int index) {
            return items.get(index).selected;
        }

        public void saveState(Bundle savedInstanceState) {
            // Copies every row field into parallel arrays under fixed keys; restoreState reads the
            // same keys, so a key changed here must also be changed there.
            int N = getPointCount();

            long pPointHandlers[] = new long[N];
            boolean bSelected[] = new boolean[N];
            String sPointNames[] = new String[N];
            double dNorth[] = new double[N];
            double dEast[] = new double[N];
            double dQuota[] = new double[N];
            double dDistProg[] = new double[N];
            boolean bLink[] = new boolean[N];

            PointItem item = null;
            for (int i = 0; i < N; ++i) {
                item = items.get(i);
                pPointHandlers[i] = item.pointHandle;
                bSelected[i] = item.selected;
                sPointNames[i] = item.name;
                dNorth[i] = item.north;
                dEast[i] = item.east;
                dQuota[i] = item.quota;
                dDistProg[i] = item.distProg;
                bLink[i] = item.link;
            }

            savedInstanceState.putInt("iNoVert", N);
            savedInstanceState.putLongArray("pEgn", pPointHandlers);
            savedInstanceState.putBooleanArray("bSelected", bSelected);
            savedInstanceState.putStringArray("sName", sPointNames);
            savedInstanceState.putDoubleArray("dNord", dNorth);
            savedInstanceState.putDoubleArray("dEst", dEast);
            savedInstanceState.putDoubleArray("dQuo", dQuota);
            savedInstanceState.putDoubleArray("dDistProg", dDistProg);
            savedInstanceState.putBooleanArray("bLink", bLink);
        }

        protected void restoreState(Bundle savedInstanceState) {
            // The row count comes from iNoVert, not from the array lengths, so every array must be
            // present and at least that long. The temporary PointItem only stages values before
            // addItem creates the stored row, which also brings back the selected flag.
            int N = savedInstanceState.getInt("iNoVert");

            long pPointHandlers[] = savedInstanceState.getLongArray("pEgn");
            boolean bSelected[] = savedInstanceState.getBooleanArray("bSelected");
            String sPointNames[] = savedInstanceState.getStringArray("sName");
            double dNorth[] = savedInstanceState.getDoubleArray("dNord");
            double dEast[] = savedInstanceState.getDoubleArray("dEst");
            double dQuota[] = savedInstanceState.getDoubleArray("dQuo");
            double dDistProg[] = savedInstanceState.getDoubleArray("dDistProg");
            boolean bLink[] = savedInstanceState.getBooleanArray("bLink");

            PointItem item;
            for (int i = 0; i < N; ++i) {
                item = new PointItem();
                item.pointHandle = pPointHandlers[i];
                item.name = sPointNames[i];
                item.north = dNorth[i];
                item.east = dEast[i];
                item.quota = dQuota[i];
                item.distProg = dDistProg[i];
                item.link = bLink[i];

                addItem(bSelected[i], item.pointHandle, item.name, item.north, item.east, item.quota, item.distProg, item.link);
            }
            notifyDataSetChanged();
        }

        public void clearItems() {
            // Does not notify the list; loadFromPolyline notifies once after refilling.
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the native point handle, so title rows give 0 and
            // their ids repeat.
            return items.get(position).pointHandle;
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).pointHandle;
        }

        /**
         * Only a true flag changes the background, to pale yellow; a false flag leaves the
         * inflated background as it is.
         */
        void setRowHighlight(boolean b, TextView view) {
            if (b) {
                view.setBackgroundColor(b ? 0xffffff80 : 0xffffffff);
            }
        }

        boolean isLink(int index) {
            PointItem p = items.get(index);
            if (p.link) {
                return true;
            }
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so a recycled
            // title layout cannot end up showing a point row or the reverse. The application scale
            // factor sets the title bar height and the right padding of point values.
            View vi = convertView;

            BaseApplication app = (BaseApplication)ProfilePlaniPointFragment.this.getActivity().getApplication();
            double scale = app.getScaleFactor();

            PointItem item = items.get(position);

            // PARI sono le righe del titolo
            // DISPARI sono i PUNTI
            boolean bTitle = (position % 2 == 0);
            if (bTitle) {
                vi = activity.getLayoutInflater().inflate(R.layout.lcb_row_selprofileplani_pagepnt_title, parent, false);
                // Assegno il colore della pagina
                TextView txtTitleName = (TextView)vi.findViewById(R.id.row_selprofileplani_pagepnt_txtTitleName);
                txtTitleName.setBackgroundColor(0xffa2cbe6);

                // Ridimensiono dinamicamente il rettangolo
                ViewGroup.LayoutParams boxParams = txtTitleName.getLayoutParams();
                // Title bar height is 10 units scaled by the application scale factor.
                boxParams.height = DimensionUtils.scaleDimension(ProfilePlaniPointFragment.this.getResources(), 10, scale);
                txtTitleName.setLayoutParams(boxParams);

            } else {
                vi = activity.getLayoutInflater().inflate(R.layout.lcb_row_selprofileplani_pagepnt_pnt, parent, false);

                CheckBox check = (CheckBox) vi.findViewById(R.id.row_selprofileplani_pagepnt_chkSel);
                ImageView measure = (ImageView) vi.findViewById(R.id.row_selprofileplani_pagepnt_imgMis);
                ImageView rem = (ImageView) vi.findViewById(R.id.row_selprofileplani_pagepnt_imgSel);
                TextView txtName = (TextView) vi.findViewById(R.id.row_selprofileplani_pagepnt_txtName);
                GStaticCoord1 coord1Item = (GStaticCoord1) vi.findViewById(R.id.row_selprofileplani_pagepnt_txtCoord1);
                GStaticCoord2 coord2Item = (GStaticCoord2) vi.findViewById(R.id.row_selprofileplani_pagepnt_txtCoord2);
                GStaticQuote quoteItem = (GStaticQuote) vi.findViewById(R.id.row_selprofileplani_pagepnt_txtQuo);
                GStaticDist distItem = (GStaticDist) vi.findViewById(R.id.row_selprofileplani_pagepnt_txtDistProg);

                // The checked state is set before the listener is attached, so drawing the row
                // does not write back into the item.
                check.setChecked(item.selected);
                check.setTag(position);
                check.setOnCheckedChangeListener(checkedListener);

                measure.setImageDrawable(misIcon);
                measure.setTag(position);
                measure.setOnClickListener(infoListener);

                rem.setImageDrawable(treeIcon);
                rem.setTag(position);
                rem.setOnClickListener(remListener);

                // Ora imposto le distanze tra spessori e all quanto disposti a Destra
                int padding = DimensionUtils.scaleDimension(ProfilePlaniPointFragment.this.getResources(), 5, scale);
                int valuePadding = 0;

                txtName.setPadding(valuePadding, valuePadding, padding, valuePadding);
                txtName.setGravity(Gravity.RIGHT);
                txtName.setText(item.name);
                txtName.setTag(position);
                txtName.setOnClickListener(nameListener);

                coord1Item.setPadding(valuePadding, valuePadding, padding, valuePadding);
                coord1Item.setGravity(Gravity.RIGHT);
                coord1Item.setTag(position);
                // Link rows get the highlight on both coordinates and the height; the progressive
                // distance is highlighted on every point row.
                setRowHighlight(isLink(position), coord1Item);

                coord2Item.setPadding(valuePadding, valuePadding, padding, valuePadding);
                coord2Item.setGravity(Gravity.RIGHT);
                coord2Item.setTag(position);
                setRowHighlight(isLink(position), coord2Item);
                // setCoordValues fills both coordinate views from east and north using the current
                // flagX, and its result is read back into flagX. When that is true the first view
                // gets distListener (mode 2) and the second gets coordListener (mode 1); otherwise
                // the two are swapped.
                coord1Item.setCoordValues(item.east, item.north, coord1Item, coord2Item, flagX);

                flagX = coord1Item.getResultCoord1East();
                if (flagX) {
                    coord1Item.setOnClickListener(distListener);
                    coord2Item.setOnClickListener(coordListener);
                } else {
                    coord1Item.setOnClickListener(coordListener);
                    coord2Item.setOnClickListener(distListener);
                }

                quoteItem.setPadding(valuePadding, valuePadding, padding, valuePadding);
                quoteItem.setGravity(Gravity.RIGHT);
                quoteItem.setValue(item.quota);
                quoteItem.setTag(position);
                quoteItem.setOnClickListener(quoteListener);
                setRowHighlight(isLink(position), quoteItem);

                distItem.setPadding(valuePadding, valuePadding, padding, valuePadding);
                distItem.setGravity(Gravity.RIGHT);
                // The progressive distance has no click listener, so it is shown but cannot be
                // edited from the row.
                distItem.setValue(item.distProg);
                distItem.setTag(position);
                setRowHighlight(true, distItem);
            }

            return vi;
        }

        /**
         * Aggiorno la distanze progressive di un vertice
         *
         * @param index Indice del punto da cui partire
         */
        void recomputeDistances(int index) {
            // calcolo il tratto dal punto successivo a quello in cui sono al successivo
            // partendo la progressiva( se indx==1 parto da 0 a 1 altrimenti da index-2 a index
            double dPartProg;
            // index must be an odd point row. For row 1 the base total is 0; otherwise it is the
            // stored distance of the previous point row, index-2. Example: with rows 1, 3 and 5 at
            // (0,0), (3,4) and (3,7), recomputeDistances(3) starts from row 1's 0 and writes 5 to
            // row 3 and 8 to row 5.
            if (index == 1) {
                dPartProg = 0; // Sono su 0-0 e non devo calcolare nessun prog
            } else {
                PointItem item = items.get(index - 2);
                // Ottengo l'ultimo valore prima di iniziare la modifica
                dPartProg = item.distProg;
            }

            int N = getPointCount();
            // Steps by two so only point rows are touched; each segment is measured between the
            // native points of consecutive point rows, not from their stored coordinates.
            for (int idx = index; idx < N; idx = idx + 2) {
                if (idx == 1) {
                    // In questa colonna scrivo "0"
                    items.get(idx).distProg = 0;
                } else {
                    double dist = distanceBetween(items.get(idx - 2).pointHandle, items.get(idx).pointHandle);
                    // If either the segment or the running total is above the limit, 1.7E200 is
                    // written. Because the total is reread from the row at the end of each pass,
                    // that value becomes the base for the next point row.
                    if (NativeLibMercurio.isAboveLimit(dist) || NativeLibMercurio.isAboveLimit(dPartProg)) {
                        items.get(idx).distProg = 1.7E200;
                    } else {
                        items.get(idx).distProg = dPartProg + dist;
                    }
                }
                dPartProg = items.get(idx).distProg;
            }
        }

        /**
         * Metodo per il calcolo della distanza planimetrica tra due punti
         *
         * @param pPointHandle1 Egn del primo punto
         * @param pPointHandle2 Egn del secondo punto
         * @return Distanza tra i punti in input, 0 se uno dei due punti manca
         */
        double distanceBetween(long pPointHandle1, long pPointHandle2) {
            // Returns 0 when either handle is 0, as on a title row, and 1.7E200 when any of the
            // four coordinates is above the limit. Otherwise it returns the plane distance on east
            // and north, ignoring height, so (0,0) to (3,4) gives 5.
            if (pPointHandle1 != 0 && pPointHandle2 != 0) {
                double dEast1 = NativeLibGmw2dtgn.Egn_GetCoordX(pPointHandle1);
                double dNord1 = NativeLibGmw2dtgn.Egn_GetCoordY(pPointHandle1);
                double dEast2 = NativeLibGmw2dtgn.Egn_GetCoordX(pPointHandle2);
                double dNord2 = NativeLibGmw2dtgn.Egn_GetCoordY(pPointHandle2);
                if (NativeLibMercurio.isAboveLimit(dEast1) ||
                        NativeLibMercurio.isAboveLimit(dNord1) ||
                        NativeLibMercurio.isAboveLimit(dEast2) ||
                        NativeLibMercurio.isAboveLimit(dNord2)) {
                    return 1.7E200;
                }
                double dx = dEast1 - dEast2;
                double dy = dNord1 - dNord2;
                return Math.sqrt(Math.pow(dx, 2.) + Math.pow(dy, 2.));
            }
            return 0;
        }

        public boolean hasItems() {
            // Reports true whatever the row count; isReady and canGoBack depend only on this
            // value.
            return true;
        }
        
    }
}
