/*
 * Shows the vertices of a polyline as an editable list in which each vertex takes two rows: an
 * even title row holding only the name, then an odd point row with a checkbox, action icons, name
 * and north/east/height values. On a fresh start the rows are built from the polyline handle of
 * the host JDlgSelPolylineMain. After a config change they are rebuilt from the saved Bundle
 * instead. Buttons and per-row listeners add, delete, rename or re-point rows through the inner
 * adapter. When the page is left, killActive and canAdvance push every row with a non-zero handle,
 * in list order, into the host's calculation object.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Page fragment hosted by JDlgSelPolylineMain. The row list lives only in m_TableAdapter, so every
 * change to it needs a notifyDataSetChanged call to show up.
 */
public class JFragSelPolyline_PgPnt extends JMercurioFragment {

    /**
     * Add appends a title/point row pair, Del removes the selected pairs, and Next asks the host
     * to confirm the polyline.
     */
    protected Button m_BtnAdd;
    protected Button m_BtnDel;
    protected Button m_BtnNext;
    /**
     * List view bound to m_TableAdapter in onCreateView.
     */
    protected ListView m_ListPntPicc;
    /**
     * Icon shared by the measure image of every point row. onCreateView picks it by the user
     * profile.
     */
    protected Drawable m_DrwMis;
    /**
     * Icon shared by the select-from-tree image of every point row.
     */
    protected Drawable m_DrwSel;
    /**
     * Host activity, taken with a cast in onCreateView, so any other host type makes that cast
     * throw.
     */
    JDlgSelPolylineMain m_Main;
    /**
     * Owns the row list, built in onCreateView either new or from the saved state.
     */
    private ListAdapterPointPiccData m_TableAdapter;

    /**
     * Appends one empty pair: a title row and a point row, both with handle 0 and coordinates
     * 1.7E200.
     */
    OnSingleClickListener OnSelPolylinePntBtnAddClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v){
            // The title row must come first so that it lands on an even index and the point row on
            // the odd one after it, as getView expects.
            m_TableAdapter.addRow(false, 0, "", 1.7E200, 1.7E200, 1.7E200, false);
            m_TableAdapter.addRow(false, 1, "", 1.7E200, 1.7E200, 1.7E200, false);
            m_TableAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes every selected pair and refreshes the list only if something was removed.
     */
    OnSingleClickListener OnSelPolylinePntBtnDelClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v){
            boolean bFound = false;
            int iNoRow = m_TableAdapter.getRowCount();
            // Walks from the end so that removals never shift rows still to be checked. deleteRow
            // drops the row and the one before it, and the extra decrement skips that removed
            // title. Example: with 4 rows and row 3 selected, rows 3 and 2 go and the next row
            // checked is 1.
            for (int iRow = iNoRow-1 ; iRow >= 0 ; iRow--) {
                if (m_TableAdapter.isRowSelected(iRow)) {
                    m_TableAdapter.deleteRow(iRow);
                    bFound = true;
                    iRow--;
                }
            }

            if (bFound){
                m_TableAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Leaves the page through the host, which decides what confirming the polyline means.
     */
    OnSingleClickListener OnSelPolylinePntBtnNextClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v){
            m_Main.confirmPolyline();
        }
    };

    // Contains the vertices info
    public ArrayList<PolyLinePoint> m_ArVert = new ArrayList<>();

    /**
     * Builds the page: chooses the measure icon, inflates the layout, wires the buttons, then
     * creates the adapter and binds it to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View l_RetView;
        // Native handle of the current user profile, passed to the profile checks below.
        long l_pProfile = NativeLibGmw8flce.GetUserProf();
        boolean l_bIsGPS;

        // Any GPS-type profile selects the GPS measure icon. Every other profile gets the topo
        // icon.
        if (
                (NativeLibGmw2scom.UserProfile_IsProfileGps(l_pProfile)) ||
                        (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(l_pProfile)) ||
                        (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(l_pProfile)) ||
                        (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(l_pProfile)) ||
                        (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(l_pProfile)) ||
                        (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(l_pProfile)))
            l_bIsGPS = true;
        else
            l_bIsGPS = false;

        m_DrwMis = getResources().getDrawable(!l_bIsGPS ? R.drawable.lcb_selpickmistopo : R.drawable.lcb_selpickmisgps);
        m_DrwSel = getResources().getDrawable(R.drawable.lcb_selpicktree);

        l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpolyline_pagepnt, container, false);

        // m_Main must be set before setActive runs below. Otherwise its null check would skip
        // loading the grid.
        m_Main = (JDlgSelPolylineMain) getActivity();

        m_ListPntPicc = (ListView) l_RetView.findViewById(R.id.selpolyline_pagepnt_listview);

        m_BtnAdd = (Button) l_RetView.findViewById(R.id.selpolyline_pagepnt_btnAdd);
        m_BtnDel = (Button) l_RetView.findViewById(R.id.selpolyline_pagepnt_btnDel);
        m_BtnNext = (Button) l_RetView.findViewById(R.id.selpolyline_pagepnt_btnNext);

        m_BtnAdd.setOnClickListener(OnSelPolylinePntBtnAddClickListener);
        m_BtnDel.setOnClickListener(OnSelPolylinePntBtnDelClickListener);

        m_BtnNext.setOnClickListener(OnSelPolylinePntBtnNextClickListener);

        // With no saved state the rows come from the host's polyline through setActive. After
        // recreation they come from the Bundle written by onSaveInstanceState, and the native
        // polyline is not copied again.
        if (savedInstanceState == null) {
            // The adapter must exist before setActive, because setActive fills it.
            m_TableAdapter = new ListAdapterPointPiccData(getActivity());
            setActive();
        } else {
            m_TableAdapter = new ListAdapterPointPiccData(getActivity(), savedInstanceState);
        }

        // Binding comes last, so the list first appears with rows already loaded.
        m_ListPntPicc.setAdapter(m_TableAdapter);

        return l_RetView;
    }

    /**
     * Called with the handle chosen for point row a_iPnt, which must be odd. The row becomes
     * linked, so its coordinate cells are locked.
     */
    public void updatePt(long a_pEgnSel, int a_iPnt){
        m_TableAdapter.updateRow(a_iPnt, a_pEgnSel, true);
        m_TableAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the host's polyline into its calculation object, then rebuilds every row from that
     * polyline. Does nothing while m_Main is still null.
     */
    @Override
    public void setActive() {
        if (m_Main != null) {
            long pArEgnPnt = m_Main.getPolylineEgnHandle();

            long pCalcPolylineToPicc = m_Main.getCalcPolylineHandle();
            NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(pArEgnPnt, pCalcPolylineToPicc);

            m_TableAdapter.createPolylineGrid(pArEgnPnt);
        }
    }

    /**
     * Writes the current rows into the host's calculation object through the adapter.
     */
    @Override
    public boolean killActive() {
        return m_TableAdapter.killActive();
    }

    /**
     * Refuses to leave the page, with an error toast, when killActive reports failure. As written
     * the adapter's killActive returns true.
     */
    @Override
    public boolean canAdvance() {

        boolean bRet = true;

        if (!killActive()) {
            GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
            bRet = false;
        }

        return bRet;
    }

    public boolean getPolylineToPick() {
        return true;
    }

    /**
     * Lets the adapter store its rows, so the constructor taking a Bundle can rebuild them after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        m_TableAdapter.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Adapter for holding polyline vertices.
     */
    class ListAdapterPointPiccData extends BaseAdapter {
        /**
         * Rows in display order. Even indexes are titles and odd ones are points, and the pairing
         * is kept by addRow order, deleteRow and the index-1 accesses.
         */
        public ArrayList<PolyLinePoint> m_vtPointsInfo;

        /**
         * Used to inflate rows in getView.
         */
        Activity m_rParent;

        /**
         * Row index of the cell last clicked for editing. The dialog's OK handler reads it when
         * pressed, not when the dialog opened.
         */
        int m_iRowSelected;
        /**
         * Not read or written anywhere in this class.
         */
        String m_sTextEdit;
        /**
         * Text view last clicked for editing. Its context gives the host activity for the dialog.
         */
        View m_viewEdit;

        /**
         * Bundle keys. Each one stores a parallel array with one entry per row.
         */
        public static final String SAVED_BUNDLE_POINTPICCLIST_SEL = "bSelected";
        public static final String SAVED_BUNDLE_POINTPICCLIST_EGN = "pEgn";
        public static final String SAVED_BUNDLE_POINTPICCLIST_NAME = "sName";
        public static final String SAVED_BUNDLE_POINTPICCLIST_NORD = "dNord";
        public static final String SAVED_BUNDLE_POINTPICCLIST_EST = "dEst";
        public static final String SAVED_BUNDLE_POINTPICCLIST_QUO = "dQuo";
        public static final String SAVED_BUNDLE_POINTPICCLIST_LINK = "bLink";

        /**
         * Row count saved next to the arrays. The restore loop trusts it as the length of every
         * array.
         */
        public static final String SAVED_BUNDLE_NOVERT = "iNoVert";

        public ListAdapterPointPiccData(Activity a_rParent){
            m_rParent = a_rParent;
            m_vtPointsInfo = new ArrayList<>();
        }

        /**
         * Rebuilds the rows from the Bundle written by onSaveInstanceState, selection flags
         * included.
         */
        public ListAdapterPointPiccData(Activity a_rParent, Bundle savedInstanceState){
            m_rParent = a_rParent;
            m_vtPointsInfo = new ArrayList<>();
            getPointPiccDataFromSavedInstaceState(savedInstanceState);
        }

        /**
         * Replaces all rows with one pair per vertex of the native polyline. Example: 3 vertices
         * give 6 rows, with points at indexes 1, 3 and 5.
         */
        public void createPolylineGrid(long a_pArEgnPnt){
            deleteAllRow();

            // Each vertex supplies its handle and link flag. Name and coordinates are then read
            // from that handle.
            int iNoVert = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(a_pArEgnPnt);
            for (int iVert = 0; iVert < iNoVert; iVert++) {
                PolyLinePoint Pnt = new PolyLinePoint();
                Pnt.m_pEgn  = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(a_pArEgnPnt, iVert);
                Pnt.m_bLink = NativeLibGmw4uclc.TEgnPolyline_GetLinkAt(a_pArEgnPnt, iVert);
                Pnt.m_sName = NativeLibGmw2dtgn.Egn_GetNome(Pnt.m_pEgn);

                // North is read from Y and east from X. killActive passes them back with east
                // first.
                Pnt.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(Pnt.m_pEgn);
                Pnt.m_dEst  = NativeLibGmw2dtgn.Egn_GetCoordX(Pnt.m_pEgn);
                Pnt.m_dQuo  = NativeLibGmw2dtgn.Egn_GetCoordZ(Pnt.m_pEgn);

                // Title row: it holds only the name, with handle 0, so killActive skips it.
                addRow(false, 0, Pnt.m_sName, 1.7E200, 1.7E200, 1.7E200, false);
                addRow(false, Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
            }
            notifyDataSetChanged();
        }

        /**
         * Clears the host's calculation object, then re-adds each row with a non-zero handle in
         * list order. Title rows and point rows never filled are therefore left out. Always
         * returns true.
         */
        public boolean killActive(){
            long pCalcPolylineToPicc 	= m_Main.getCalcPolylineHandle();
            NativeLibGmw4uclc.CalcPolylinePiccBase_Clear(pCalcPolylineToPicc);

            int   iNoVerts 	  	 = m_vtPointsInfo.size();
            for (int iVert = 0; iVert < iNoVerts; iVert++) {
                PolyLinePoint Pnt = m_vtPointsInfo.get(iVert);
                // Note the argument order: name, east, north, height, link.
                if (Pnt.m_pEgn != 0)
                    NativeLibGmw4uclc.CalcPolylinePiccBase_SetNomeAndCoords(pCalcPolylineToPicc,
                            Pnt.m_sName, Pnt.m_dEst, Pnt.m_dNord, Pnt.m_dQuo, Pnt.m_bLink);
            }

            return true;
        }

        /**
         * Appends to the end, so callers must add a title row and then its point row to keep the
         * parity.
         */
        public void addRow(boolean a_bSelect, long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink){
            m_vtPointsInfo.add(new PolyLinePoint(a_bSelect, a_pEgn, a_sName, a_dNord, a_dEst, a_dQuo, a_bLink));
        }

        /**
         * Removes a point row and the title just before it. Index 0 removes only itself.
         */
        public void deleteRow(int a_iIndex){
            m_vtPointsInfo.remove(a_iIndex);
            // The point row is removed first, so a_iIndex - 1 still names its title.
            if (a_iIndex > 0)
                m_vtPointsInfo.remove(a_iIndex-1);
        }

        /**
         * a_iIndex must be an odd point row. The title at a_iIndex - 1 gets the same name, and the
         * selection is cleared on the point row only.
         */
        public void updateRow(int a_iIndex, long a_pEgn, boolean a_bLink){

            PolyLinePoint tPolyLinePointTitle = m_vtPointsInfo.get(a_iIndex - 1);
            tPolyLinePointTitle.m_sName 	= NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);

            PolyLinePoint tPolyLinePoint = m_vtPointsInfo.get(a_iIndex);
            tPolyLinePoint.m_bSelect  	= false;
            tPolyLinePoint.m_pEgn		= a_pEgn;
            tPolyLinePoint.m_sName 		= NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
            tPolyLinePoint.m_dNord 		= NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
            tPolyLinePoint.m_dEst 		= NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
            tPolyLinePoint.m_dQuo 		= NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgn);
            tPolyLinePoint.m_bLink 		= a_bLink;
        }

        public int getRowCount(){
            return m_vtPointsInfo.size();
        }

        public boolean isRowSelected(int a_iIndex){
            return m_vtPointsInfo.get(a_iIndex).m_bSelect;
        }

        /**
         * Flattens the rows into parallel arrays, one per field, under the keys above. The handle
         * values go in as plain longs.
         */
        public void onSaveInstanceState(Bundle savedInstanceState) {
            int iNoPntPicc = getRowCount();

            long[] vPntPicc = new long[iNoPntPicc];
            boolean[] vPntPiccSel = new boolean[iNoPntPicc];
            String[] vPntPiccName = new String[iNoPntPicc];
            double[] vPntPicchNord = new double[iNoPntPicc];
            double[] vPntPicchEst = new double[iNoPntPicc];
            double[] vPntPicchQuo = new double[iNoPntPicc];
            boolean[] vPntPicchLink = new boolean[iNoPntPicc];

            for (int iPntPicc = 0; iPntPicc < iNoPntPicc; iPntPicc++) {
                PolyLinePoint rtPntPiccInfo = m_vtPointsInfo.get(iPntPicc);
                vPntPicc[iPntPicc] = rtPntPiccInfo.m_pEgn;
                vPntPiccSel[iPntPicc] = rtPntPiccInfo.m_bSelect;
                vPntPiccName[iPntPicc] = rtPntPiccInfo.m_sName;
                vPntPicchNord[iPntPicc] = rtPntPiccInfo.m_dNord;
                vPntPicchEst[iPntPicc] = rtPntPiccInfo.m_dEst;
                vPntPicchQuo[iPntPicc] = rtPntPiccInfo.m_dQuo;
                vPntPicchLink[iPntPicc] = rtPntPiccInfo.m_bLink;
            }

            savedInstanceState.putInt(SAVED_BUNDLE_NOVERT, iNoPntPicc);
            savedInstanceState.putLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN, vPntPicc);
            savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL, vPntPiccSel);
            savedInstanceState.putStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME, vPntPiccName);
            savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD, vPntPicchNord);
            savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST, vPntPicchEst);
            savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO, vPntPicchQuo);
            savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK, vPntPicchLink);
        }

        /**
         * Reverse of onSaveInstanceState. It appends to the current rows rather than replacing
         * them, which the constructor relies on starting from an empty list.
         */
        protected void getPointPiccDataFromSavedInstaceState(Bundle savedInstanceState) {
            int iNoPntPicc = savedInstanceState.getInt(SAVED_BUNDLE_NOVERT);

            long[] vPntPicc = savedInstanceState.getLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN);
            boolean[] vPntPiccSel = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL);
            String[] vPntPiccName = savedInstanceState.getStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME);
            double[] vPntPiccNord = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD);
            double[] vPntPiccEst = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST);
            double[] vPntPiccQuo = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO);
            boolean[] vPntPicchLink = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK);

            for (int iPntPicc = 0; iPntPicc < iNoPntPicc; iPntPicc++) {
                PolyLinePoint Pnt = new PolyLinePoint();
                Pnt.m_pEgn  = vPntPicc[iPntPicc];
                Pnt.m_sName = vPntPiccName[iPntPicc];

                Pnt.m_dNord = vPntPiccNord[iPntPicc];
                Pnt.m_dEst  = vPntPiccEst[iPntPicc];
                Pnt.m_dQuo  = vPntPiccQuo[iPntPicc];
                Pnt.m_bLink = vPntPicchLink[iPntPicc];

                addRow(vPntPiccSel[iPntPicc], Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the list without notifying. Callers refresh afterwards.
         */
        public void deleteAllRow(){
            m_vtPointsInfo.clear();
        }

        public int getCount() {
            return m_vtPointsInfo.size();
        }

        /**
         * Returns the native handle rather than the row object, so title rows and unfilled point
         * rows give 0.
         */
        public Object getItem(int position) {
            return m_vtPointsInfo.get(position).m_pEgn;
        }

        /**
         * Same handle used as the id, so the ids are not unique: every title row gives 0.
         */
        public long getItemId(int position) {
            return m_vtPointsInfo.get(position).m_pEgn;
        }

        /**
         * The checkbox is only on point rows. Its tag is the odd position, so selecting it also
         * marks the title above, and the pair is then deleted together.
         */
        CompoundButton.OnCheckedChangeListener onPntPolylineChkSelChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int iRowSelected = (Integer) buttonView.getTag();

                PolyLinePoint tRowTitle = m_vtPointsInfo.get(iRowSelected - 1);
                PolyLinePoint tRowDefault = m_vtPointsInfo.get(iRowSelected);

                tRowTitle.m_bSelect = isChecked;
                tRowDefault.m_bSelect = isChecked;
            }
        };

        /**
         * Forwards the point row's position to the host's tree picker.
         */
        OnSingleClickListener onPntPolylineBtnSelClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                int iRowSelected = (Integer) v.getTag();
                m_Main.openPunTree(iRowSelected);
            }
        };

        /**
         * Starts a measurement in the host for this point row, passing its current name.
         */
        OnSingleClickListener onPntPolylineBtnMisClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                int iRowSelected = (Integer) v.getTag();
                PolyLinePoint tPointPiccData = m_vtPointsInfo.get(iRowSelected);
                String sNome = tPointPiccData.m_sName;

                m_Main.startAcquisition(iRowSelected, sNome);
            }
        };

        /**
         * Name edit, allowed only on odd point rows.
         */
        OnSingleClickListener onClickName = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                m_iRowSelected = (Integer) v.getTag();

                if (m_iRowSelected % 2 != 0){
                    String sTextEdit = ((TextView) v).getText().toString();
                    m_viewEdit = v;
                    showDlgEdit(sTextEdit, 0);
                }
            }
        };

        /**
         * North edit, blocked when the row is linked, since linked coordinates come from the point
         * handle. The east and height handlers below follow the same rule.
         */
        OnSingleClickListener onClickNord = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                m_iRowSelected = (Integer) v.getTag();

                if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0){
                    String sTextEdit = ((TextView) v).getText().toString();
                    m_viewEdit = v;
                    showDlgEdit(sTextEdit, 1);
                }
            }
        };

        OnSingleClickListener onClickEst = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                m_iRowSelected = (Integer) v.getTag();

                if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0){
                    String sTextEdit = ((TextView) v).getText().toString();
                    m_viewEdit = v;
                    showDlgEdit(sTextEdit, 2);
                }
            }
        };

        OnSingleClickListener onClickQuo = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                m_iRowSelected = (Integer) v.getTag();

                if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0){
                    String sTextEdit = ((TextView) v).getText().toString();
                    m_viewEdit = v;
                    showDlgEdit(sTextEdit, 3);
                }
            }
        };

        /**
         * Tints the cell yellow only when it is locked. Unlocked cells keep the background the
         * layout gives them.
         */
        void setLocked(boolean a_bIsLocked, TextView a_tTxt){
            if (a_bIsLocked)
                a_tTxt.setBackgroundColor(a_bIsLocked ? 0xFFFFFF80 : Color.WHITE);
        }

        /**
         * A row counts as locked exactly when its link flag is set.
         */
        boolean isLocked(int a_iPosition){
            PolyLinePoint rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
            return rtPntPiccInfo.m_bLink;
        }

        /**
         * Inflates a new row on every call and picks the layout by the parity of the position.
         * Every clickable view is tagged with its position, so the shared listeners can find their
         * row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            PolyLinePoint tPntPiccInfo = m_vtPointsInfo.get(position);

            boolean bIsTitle = position % 2 == 0 ;

            if (bIsTitle){

                convertView = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selpolyline_pagepnt_title, parent, false);

                TextView tNomeTitle = (TextView) convertView.findViewById(R.id.row_selpolyline_pagepnt_txtTitleName);
                // Fixed light-blue background for title rows.
                tNomeTitle.setBackgroundColor(0xFFA2CBE6);

                String sTitle = tPntPiccInfo.m_sName;
                tNomeTitle.setText(sTitle);
                tNomeTitle.setTag(position);
            }else{
                convertView = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selpolyline_pagepnt_pnt, parent, false);

                CheckBox chkSel = (CheckBox) convertView.findViewById(R.id.row_selpolyline_pagepnt_chkSel);
                ImageView lImgMis = (ImageView) convertView.findViewById(R.id.row_selpolyline_pagepnt_imgMis);
                ImageView lImgSel = (ImageView) convertView.findViewById(R.id.row_selpolyline_pagepnt_imgSel);

                TextView tTxtNome = (TextView) convertView.findViewById(R.id.row_selpolyline_pagepnt_txtName);
                TextView tTxtNord = (TextView) convertView.findViewById(R.id.row_selpolyline_pagepnt_txtNord);
                TextView tTxtEst = (TextView) convertView.findViewById(R.id.row_selpolyline_pagepnt_txtEst);
                TextView tTxtQuo = (TextView) convertView.findViewById(R.id.row_selpolyline_pagepnt_txtQuo);

                // The checked state is set before the listener is attached, so filling the row
                // does not fire onCheckedChanged.
                chkSel.setChecked(tPntPiccInfo.m_bSelect);
                chkSel.setTag(position);
                chkSel.setOnCheckedChangeListener(onPntPolylineChkSelChangeListener);

                lImgMis.setImageDrawable(m_DrwMis);
                lImgMis.setTag(position);
                lImgMis.setOnClickListener(onPntPolylineBtnMisClickListener);

                lImgSel.setImageDrawable(m_DrwSel);
                lImgSel.setTag(position);
                lImgSel.setOnClickListener(onPntPolylineBtnSelClickListener);

                // Right padding of 5 dp, converted to pixels for the text cells.
                int iRightPadding = JComponentManager.getPixelFromDp(getResources(), 5);

                tTxtNome.setPadding(0, 0, iRightPadding, 0);
                tTxtNome.setGravity(Gravity.RIGHT);
                tTxtNome.setText(tPntPiccInfo.m_sName);
                tTxtNome.setTag(position);
                tTxtNome.setOnClickListener(onClickName);

                tTxtNord.setPadding(0, 0, iRightPadding, 0);
                tTxtNord.setGravity(Gravity.RIGHT);
                // Values are formatted through NativeLibMercurio.formatDouble, the same call for
                // north, east and height.
                tTxtNord.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dNord, 0, 3));
                tTxtNord.setTag(position);
                tTxtNord.setOnClickListener(onClickNord);
                // Locking only colours the cell. The edit block itself sits in the click handlers.
                setLocked(isLocked(position), tTxtNord);

                tTxtEst.setPadding(0, 0, iRightPadding, 0);
                tTxtEst.setGravity(Gravity.RIGHT);
                tTxtEst.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dEst, 0, 3));
                tTxtEst.setTag(position);
                tTxtEst.setOnClickListener(onClickEst);
                setLocked(isLocked(position), tTxtEst);

                tTxtQuo.setPadding(0, 0, iRightPadding, 0);
                tTxtQuo.setGravity(Gravity.RIGHT);
                tTxtQuo.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dQuo, 0, 3));
                tTxtQuo.setTag(position);
                tTxtQuo.setOnClickListener(onClickQuo);
                setLocked(isLocked(position), tTxtQuo);
            }

            return convertView;
        }

        /**
         * Opens an edit dialog for the cell in m_viewEdit. a_iType selects the field: 0 name, 1
         * north, 2 east, 3 height.
         */
        protected void showDlgEdit(String a_sEditText, final int a_iType){
            Activity host = (Activity) m_viewEdit.getContext();

            AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);
            // The title string follows the same type codes as the OK handler.
            DlgEditName.setTitle(a_iType == 0 ? R.string.DlgEditPntPiccName : (a_iType == 1 ? R.string.DlgEditPntPiccNord : (a_iType == 2 ? R.string.DlgEditPntPiccEst : R.string.DlgEditPntPiccQuo)));

            // The later setView call with llayout replaces this view on the builder.
            DlgEditName.setView(m_viewEdit);

            LinearLayout.LayoutParams lContainerParams;
            lContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,  ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);

            LinearLayout llayout = new LinearLayout(host);
            llayout.setOrientation(LinearLayout.VERTICAL);
            llayout.setLayoutParams(lContainerParams);

            // The margins are in pixels. This params object is also given to the edit text below.
            lContainerParams.setMargins(30, 20, 30, 20);
            final GEditText lEditNameInput  = new GEditText(host);

            lEditNameInput.setLayoutParams(lContainerParams);

            lEditNameInput.setText(a_sEditText);
            lEditNameInput.setTag(m_viewEdit);

            // Every type except the name gets a signed decimal keyboard.
            if (a_iType != 0)
                lEditNameInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            lEditNameInput.setSingleLine();
            // Puts the cursor after the existing text.
            lEditNameInput.setSelection(lEditNameInput.getText().length());

            llayout.addView(lEditNameInput);

            DlgEditName.setView(llayout);

            final int iType = a_iType;

            // On OK, the field named by iType is written into the row at m_iRowSelected and the
            // list is redrawn.
            DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // m_iRowSelected is odd here, so the row before it is this point's title.
                    PolyLinePoint tPointPiccDataTitle = m_vtPointsInfo.get(m_iRowSelected - 1);
                    PolyLinePoint tPointPiccData = m_vtPointsInfo.get(m_iRowSelected);

                    String sNewString = lEditNameInput.getText().toString();
                    if (iType == 0){
                        // Only a changed name is copied into both the title and point rows and
                        // triggers the link lookup.
                        if (tPointPiccData.m_sName.compareTo(sNewString) != 0){

                            tPointPiccDataTitle.m_sName = sNewString;
                            tPointPiccData.m_sName =  sNewString;
                            onUpdateName();
                        }
                    }
                    else{
                        // Parses the text with NativeLibMercurio.parseDoubleOrDefault. Only the
                        // point row holds coordinates, so the title is left alone.
                        double dValue = NativeLibMercurio.parseDoubleOrDefault(sNewString);

                        if (iType == 1) {
                            if (tPointPiccData.m_dNord != dValue)
                                tPointPiccData.m_dNord = dValue;
                        }

                        if (iType == 2){
                            if (tPointPiccData.m_dEst!= dValue)
                                tPointPiccData.m_dEst = dValue;
                        }

                        if (iType == 3){
                            if (tPointPiccData.m_dQuo!= dValue)
                                tPointPiccData.m_dQuo = dValue;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            DlgEditName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            DlgEditName.show();
        }

        /**
         * After a rename, tries to link the point row to an existing point with the new name. If
         * one is found, its coordinates are copied and the row becomes linked, which locks the
         * cells. If none is found and the row was linked, it is unlinked and its old coordinates
         * stay. If neither applies, the row is left untouched.
         */
        void onUpdateName() {
            PolyLinePoint tPointPiccData = m_vtPointsInfo.get(m_iRowSelected);

            String sTargetName = tPointPiccData.m_sName;
            // A non-zero result is the handle of the matching point. 0 means there is no match.
            long pLinkedEgn = JInterfaceActivityMethod.getEgnFromName(sTargetName, 0, 0);
            if (tPointPiccData.m_bLink || pLinkedEgn != 0) {

                if (pLinkedEgn != 0) {
                    tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(pLinkedEgn);
                    tPointPiccData.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(pLinkedEgn);
                    tPointPiccData.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ(pLinkedEgn);
                }
                // Example: a linked row renamed to an unknown name gets pLinkedEgn 0, so m_bLink
                // becomes false and its cells can be edited again.
                tPointPiccData.m_bLink = pLinkedEgn != 0 ? true : false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Class used to save the data used to create the polyline
     */
    public class PolyLinePoint{
        /**
         * Selection flag kept equal on a title row and its point row.
         */
        public boolean m_bSelect;
        /**
         * Native point handle. It is 0 for title rows and for point rows not yet filled, and
         * killActive skips those.
         */
        public long m_pEgn;
        /**
         * Shown both on the title row and on the point row.
         */
        public String m_sName;
        /**
         * North, east and height come from the handle's Y, X and Z.
         */
        public double m_dNord;
        public double m_dEst;
        public double m_dQuo;
        /**
         * When true, the row's coordinates come from the handle and cannot be edited.
         */
        public boolean m_bLink;

        /**
         * Leaves m_sName null. Callers set it themselves.
         */
        private PolyLinePoint(){
            m_bSelect = false;
            m_pEgn = 0;
            m_dNord = 0;
            m_dEst = 0;
            m_dQuo = 0;
            m_bLink = false;
        }

        private PolyLinePoint(boolean a_bSelect, long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink){
            m_bSelect = a_bSelect;
            m_pEgn = a_pEgn;
            m_sName = a_sName;
            m_dNord = a_dNord;
            m_dEst = a_dEst;
            m_dQuo = a_dQuo;
            m_bLink = a_bLink;
        }
    }
}
