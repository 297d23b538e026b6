/*
 * A fragment page that shows the vertices of a native polyline as an editable list and keeps the
 * list and the polyline in step. The inner adapter shows each vertex as two rows. The even row is
 * a title holding only the name. The odd row after it holds the point handle, north, east and
 * elevation, the running planar distance and a link flag. Every index calculation below relies on
 * this pairing, with vertex k at rows 2k and 2k+1. Taps on a coordinate row open an edit dialog
 * whose result is written back to the row and, for coordinates, to the native point, after which
 * the distances from that row onward are recomputed. The page's buttons add or delete polyline
 * vertices, the measure and tree-pick icons hand a row position to the host activity, which sends
 * picked points back through updatePt, and the rows are saved to and rebuilt from the instance
 * state bundle.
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

public class JFragSelProfilePlani_PgPnt extends JMercurioFragment
{
  /**
   * Holds the row list behind the ListView and all row editing; it is an inner class, so it
   * reaches the fragment's m_Main, drawables and getResources directly.
   */
  class ListAdapterPointPiccData extends BaseAdapter
  {
    /**
     * Bundle keys for the saved rows: one count plus one parallel array per field, all indexed by
     * row position.
     */
    public static final String SAVED_BUNDLE_NOVERT = "iNoVert";
    public static final String SAVED_BUNDLE_POINTPICCLIST_EGN = "pEgn";
    public static final String SAVED_BUNDLE_POINTPICCLIST_SEL = "bSelected";
    public static final String SAVED_BUNDLE_POINTPICCLIST_NAME = "sName";
    public static final String SAVED_BUNDLE_POINTPICCLIST_NORD = "dNord";
    public static final String SAVED_BUNDLE_POINTPICCLIST_EST = "dEst";
    public static final String SAVED_BUNDLE_POINTPICCLIST_QUO = "dQuo";
    public static final String SAVED_BUNDLE_POINTPICCLIST_DISTPROG = "dDistProg";
    public static final String SAVED_BUNDLE_POINTPICCLIST_LINK = "bLink";
    
    /**
     * Title rows sit at even positions and carry handle 0 and the 1.7E200 placeholder values;
     * coordinate rows sit at odd positions, so the list size is always twice the vertex count when
     * built by createProfileGrid or the add button.
     */
    public ArrayList<ProfilePointPlani> m_vtPointsInfo;

    Activity m_rParent;

    /**
     * The cell tapped last; showDlgEdit takes its Context as the dialog host, so it must be set
     * before showDlgEdit runs.
     */
    View m_viewEdit;
    String m_sTextEdit;
    /**
     * Row position written by the cell click listeners and read later by the dialog's OK handler,
     * onUpdateName and onUpdateCoord, so it must still hold the edited row when OK is pressed.
     */
    int m_iRowSelected;

    /**
     * Stores the checkbox state on the row found through the view's tag; only coordinate rows
     * inflate a checkbox, so only odd rows get a selection flag.
     */
    CompoundButton.OnCheckedChangeListener onPntProfileChkSelChangeListener = new CompoundButton.OnCheckedChangeListener()
    {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {

        int iRowSelected = (Integer) buttonView.getTag();
        ProfilePointPlani rtPointPiccData = m_vtPointsInfo.get(iRowSelected);
        rtPointPiccData.m_bSelect = isChecked;
      }
    };

    /**
     * Passes the row position and the point's name to the host activity to start a measurement for
     * that vertex.
     */
    OnSingleClickListener onPntProfileBtnMisClickListener = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {

        int iRowSelected = (Integer) v.getTag();
        ProfilePointPlani tPointPiccData = m_vtPointsInfo.get(iRowSelected);
        String sNome = tPointPiccData.m_sName;
        m_Main.startMeasurement(iRowSelected, sNome);
      }
    };

    /**
     * Passes the row position to the host activity for a pick from the tree; a picked point comes
     * back through updatePt with the same row position.
     */
    OnSingleClickListener onPntProfileBtnSelClickListener = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {

        int iRowSelected = (Integer) v.getTag();
        m_Main.startTreePick(iRowSelected);
      }
    };

    OnSingleClickListener onClickName = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {

        m_iRowSelected = (Integer) v.getTag();
        // The name can be edited even on a linked row, since a new name may re-link or unlink the
        // vertex; only odd rows open the dialog.
        if (m_iRowSelected % 2 != 0)
        
        {
          String sTextEdit = ((TextView) v).getText().toString();
  
          m_viewEdit = v;
          showDlgEdit(sTextEdit, 0);
        }
      }

    };

    OnSingleClickListener onClickNord = new OnSingleClickListener()
    {

      @Override
      public void onSingleClick(View v)
      {

        m_iRowSelected = (Integer) v.getTag();
        // Coordinates of a linked row come from the linked point and are not editable here; the
        // same check guards east and elevation below.
        if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0)
        {
          String sTextEdit = ((TextView) v).getText().toString();

          m_viewEdit = v;
          showDlgEdit(sTextEdit, 1);
        }
      }
    };

    OnSingleClickListener onClickEst = new OnSingleClickListener()
    {

      @Override
      public void onSingleClick(View v)
      {

        m_iRowSelected = (Integer) v.getTag();
        if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0)
        {
          String sTextEdit = ((TextView) v).getText().toString();
  
          m_viewEdit = v;
          showDlgEdit(sTextEdit, 2);
        }
      }
    };

    OnSingleClickListener onClickQuo = new OnSingleClickListener()
    {

      @Override
      public void onSingleClick(View v)
      {

        m_iRowSelected = (Integer) v.getTag();
        if (!isLocked(m_iRowSelected) && m_iRowSelected % 2 != 0)
        {
          String sTextEdit = ((TextView) v).getText().toString();
  
          m_viewEdit = v;
          showDlgEdit(sTextEdit, 3);
        }
      }
    };


    /**
     * Starts with no rows; the fragment fills them through setActive, which calls
     * createProfileGrid.
     */
    public ListAdapterPointPiccData(Activity a_rParent)
    {
    
      m_rParent = a_rParent;
      m_vtPointsInfo = new ArrayList<ProfilePointPlani>();
    }
    
    
    /**
     * Rebuilds the rows from a bundle written by onSaveInstanceState instead of reading the
     * polyline.
     */
    public ListAdapterPointPiccData(Activity a_rParent, Bundle savedInstanceState)
    {
    
      m_rParent = a_rParent;
      m_vtPointsInfo = new ArrayList<ProfilePointPlani>();
      getPointPiccDataFromSavedInstaceState(savedInstanceState);
    }
    
    
    /**
     * Rebuilds every row from the polyline handle: for each vertex it reads the point handle and
     * link flag, copies name and X/Y/Z from the point, accumulates the planar distance from the
     * previous vertex, and appends a title row and a coordinate row.
     */
    public void createProfileGrid(long a_pArEgnPnt)
    {
    
      deleteAllRow();

      double dLastProg = 0;
      int iNoVert = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(a_pArEgnPnt);
      for (int iVert = 0; iVert < iNoVert; ++iVert)
      {
        ProfilePointPlani Pnt = new ProfilePointPlani();

        Pnt.m_pEgn = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(a_pArEgnPnt, iVert);
        Pnt.m_bLink = NativeLibGmw4uclc.TEgnPolyline_GetLinkAt(a_pArEgnPnt, iVert);

        Pnt.m_sName = NativeLibGmw2dtgn.Egn_GetNome(Pnt.m_pEgn);
        Pnt.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(Pnt.m_pEgn);
        Pnt.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(Pnt.m_pEgn);
        Pnt.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ(Pnt.m_pEgn);

        // The first vertex starts at 0 and each later one adds its distance from the previous
        // vertex; vertices at (0,0), (3,4) and (6,8) give 0, 5 and 10.
        if (iVert == 0)
          Pnt.m_dDistProg = 0;
        else
           Pnt.m_dDistProg = dLastProg + calcDistProg(NativeLibGmw4uclc.TEgnPolyline_GetPntAt(a_pArEgnPnt, iVert - 1), NativeLibGmw4uclc.TEgnPolyline_GetPntAt(a_pArEgnPnt, iVert));

        // Title row: no point handle and placeholder values, so it shows only the name.
        addRow(false, 0, Pnt.m_sName, 1.7E200, 1.7E200, 1.7E200, 1.7E200, false);
        addRow(false, Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_dDistProg, Pnt.m_bLink);
  
        dLastProg = Pnt.m_dDistProg;
      }
      // Refreshes once after all rows are built, not per row.
      this.notifyDataSetChanged();
    }

    /**
     * Always reports true, so the fragment's canAdvance lets the page advance.
     */
    public boolean killActive()
    {
      return true;
    }
    
    public void addRow(boolean a_bSelect, long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, double a_dDistProg, boolean a_bLink)
    {
    
      m_vtPointsInfo.add(new ProfilePointPlani(a_bSelect, a_pEgn, a_sName, a_dNord, a_dEst, a_dQuo, a_dDistProg, a_bLink));
    }
    
    /**
     * Expects the coordinate row position; removing it first leaves its title at a_iIndex - 1
     * where it was, so both rows of the vertex go. Row 0 has no row before it, so only that row is
     * removed.
     */
    public void deleteRow(int a_iIndex)
    {
    
      m_vtPointsInfo.remove(a_iIndex);
      if (a_iIndex > 0)
    	  m_vtPointsInfo.remove(a_iIndex - 1);
    }
    
    /**
     * a_iIndex must be an odd coordinate row position, since the title is read at a_iIndex - 1.
     * Both rows take the new point's name, the coordinate row takes its handle and X/Y/Z and loses
     * its selection, and distances are recomputed from this row on.
     */
    public void updateRow(int a_iIndex, long a_pEgn, boolean a_bLink)
    {
      ProfilePointPlani tProfilePointTitle;
      
      tProfilePointTitle = m_vtPointsInfo.get(a_iIndex - 1);
      tProfilePointTitle.m_sName = NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);

      ProfilePointPlani tProfilePoint = m_vtPointsInfo.get(a_iIndex);
      tProfilePoint.m_bSelect = false;
      tProfilePoint.m_pEgn = a_pEgn;
      tProfilePoint.m_sName = NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
      tProfilePoint.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
      tProfilePoint.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
      tProfilePoint.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgn);
      // Runs after the handle is replaced, because the distance is measured between the point
      // handles of this row and the row two above.
      calcDistProg(a_iIndex);
      tProfilePoint.m_bLink = a_bLink;
    }
    
    public int getRowCount()
    {
    
      return m_vtPointsInfo.size();
    }
    
    public boolean isRowSelected(int a_iIndex)
    {
    
      return m_vtPointsInfo.get(a_iIndex).m_bSelect;
    }
    
    /**
     * Flattens every row, titles included, into parallel arrays under the SAVED_BUNDLE keys; point
     * handles are saved as plain long values.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    
      int iNoPntPicc = getRowCount();
      long[] vPntPicc = new long[iNoPntPicc];
      boolean[] vPntPiccSel = new boolean[iNoPntPicc];
      String[] vPntPiccName = new String[iNoPntPicc];
      double[] vPntPiccNord = new double[iNoPntPicc];
      double[] vPntPiccEst = new double[iNoPntPicc];
      double[] vPntPiccQuo = new double[iNoPntPicc];
      double[] vPntPiccDistProg = new double[iNoPntPicc];
      boolean[] vPntPiccLink = new boolean[iNoPntPicc];
      for (int iPntPicc = 0; iPntPicc < iNoPntPicc; ++iPntPicc)
      {
        ProfilePointPlani rtPntPiccInfo = m_vtPointsInfo.get(iPntPicc);
        vPntPicc[iPntPicc] = rtPntPiccInfo.m_pEgn;
        vPntPiccSel[iPntPicc] = rtPntPiccInfo.m_bSelect;
        vPntPiccName[iPntPicc] = rtPntPiccInfo.m_sName;
        vPntPiccNord[iPntPicc] = rtPntPiccInfo.m_dNord;
        vPntPiccEst[iPntPicc] = rtPntPiccInfo.m_dEst;
        vPntPiccQuo[iPntPicc] = rtPntPiccInfo.m_dQuo;
        vPntPiccDistProg[iPntPicc] = rtPntPiccInfo.m_dDistProg;
        vPntPiccLink[iPntPicc] = rtPntPiccInfo.m_bLink;
      }
    
      savedInstanceState.putInt(SAVED_BUNDLE_NOVERT, iNoPntPicc);
      savedInstanceState.putLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN, vPntPicc);
      savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL, vPntPiccSel);
      savedInstanceState.putStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME, vPntPiccName);
      savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD, vPntPiccNord);
      savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST, vPntPiccEst);
      savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO, vPntPiccQuo);
      savedInstanceState.putDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPROG, vPntPiccDistProg);
      savedInstanceState.putBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK, vPntPiccLink);
    }
    
    /**
     * Appends one row per saved entry, selection included; when the count key is absent getInt
     * gives 0 and no rows are added.
     */
    protected void getPointPiccDataFromSavedInstaceState(Bundle savedInstanceState)
    {
    
      int iNoPntPicc = savedInstanceState.getInt(SAVED_BUNDLE_NOVERT);
      long[] vPntPicc = savedInstanceState.getLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN);
      boolean[] vPntPiccSel = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_SEL);
      String[] vPntPiccName = savedInstanceState.getStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME);
      double[] vPntPiccNord = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD);
      double[] vPntPiccEst = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST);
      double[] vPntPiccQuo = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO);
      double[] vPntPiccDistProg = savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_DISTPROG);
      boolean[] vPntPicchLink = savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK);
      for (int iPntPicc = 0; iPntPicc < iNoPntPicc; ++iPntPicc)
      {
        ProfilePointPlani Pnt = new ProfilePointPlani();
        Pnt.m_pEgn = vPntPicc[iPntPicc];
        Pnt.m_sName = vPntPiccName[iPntPicc];
        Pnt.m_dNord = vPntPiccNord[iPntPicc];
        Pnt.m_dEst = vPntPiccEst[iPntPicc];
        Pnt.m_dQuo = vPntPiccQuo[iPntPicc];
        Pnt.m_dDistProg = vPntPiccDistProg[iPntPicc];
        Pnt.m_bLink=vPntPicchLink[iPntPicc];
        addRow(vPntPiccSel[iPntPicc], Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_dDistProg, Pnt.m_bLink);
      }
      this.notifyDataSetChanged();
    }
    
    public void deleteAllRow()
    {
    
      m_vtPointsInfo.clear();
    }

    // Methods required by Adapter interface
    @Override
    public int getCount()
    {
    
      return m_vtPointsInfo.size();
    }

    /**
     * Both item and id are the row's point handle, which is 0 for every title row.
     */
    @Override
    public Object getItem(int position)
    {
    
      return m_vtPointsInfo.get(position).m_pEgn;
    }

    @Override
    public long getItemId(int position)
    {
    
      return m_vtPointsInfo.get(position).m_pEgn;
    }
    
    /**
     * Paints the cell only when locked; an unlocked cell keeps the layout's background, which
     * holds because getView inflates a new row view each time.
     */
    void setLocked(boolean a_bIsLocked,TextView a_tTxt)
    {

      if(a_bIsLocked)
        a_tTxt.setBackgroundColor(a_bIsLocked ? 0xFFFFFF80 : Color.WHITE);
    }
    boolean isLocked(int a_iPosition)
    {

      ProfilePointPlani rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
      return rtPntPiccInfo.m_bLink;
    }
    
    
    /**
     * Builds the view from the row's parity: a 10dp title strip for even positions, or the full
     * coordinate row with checkbox, icons and tappable value cells for odd positions.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {


      ProfilePointPlani tPntPiccInfo = m_vtPointsInfo.get(position);
      View view;
      // Even rows are titles, odd rows hold the point coordinates
      boolean bIsTitle = position % 2 == 0;
      
      if (bIsTitle == true)
      {
        // convertView is not reused, so every call inflates a new row and no listener or colour
        // carries over from another position.
        view = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selprofileplani_pagepnt_title, parent, false);
        TextView tNomeTitle = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtTitleName);
    
        tNomeTitle.setBackgroundColor(0xFFA2CBE6);
        ViewGroup.LayoutParams titleParam = tNomeTitle.getLayoutParams();
  
        titleParam.height = JComponentManager.getPixelFromDp( getResources(), 10);
        tNomeTitle.setLayoutParams(titleParam);
      }
      else
      {
        view = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selprofileplani_pagepnt_pnt, parent, false);
        CheckBox chkSel = (CheckBox) view.findViewById(R.id.row_selprofileplani_pagepnt_chkSel);
        ImageView lImgMis = (ImageView) view.findViewById(R.id.row_selprofileplani_pagepnt_imgMis);
        ImageView lImgSel = (ImageView) view.findViewById(R.id.row_selprofileplani_pagepnt_imgSel);
        TextView tTxtNome = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtName);
        TextView tTxtNord = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtNord);
        TextView tTxtEst = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtEst);
        TextView tTxtQuo = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtQuo);
        TextView tTxtDistProg = (TextView) view.findViewById(R.id.row_selprofileplani_pagepnt_txtDistProg);

        // The checked state is set before the listener is attached, so restoring it does not
        // trigger onPntProfileChkSelChangeListener.
        chkSel.setChecked(tPntPiccInfo.m_bSelect);
        // Each control's tag is its row position; every listener reads it back to find the row.
        chkSel.setTag(position);
        chkSel.setOnCheckedChangeListener(onPntProfileChkSelChangeListener);
    
        lImgMis.setImageDrawable(m_DrwMis);
        lImgMis.setTag(position);
        lImgMis.setOnClickListener(onPntProfileBtnMisClickListener);
    
        lImgSel.setImageDrawable(m_DrwSel);
        lImgSel.setTag(position);
        lImgSel.setOnClickListener(onPntProfileBtnSelClickListener);
    
        // Nome
        int iRightPadding =JComponentManager.getPixelFromDp( getResources(), 5);
        tTxtNome.setPadding(0, 0, iRightPadding, 0);
        tTxtNome.setGravity(Gravity.RIGHT);
        tTxtNome.setText(tPntPiccInfo.m_sName);
    
        tTxtNome.setTag(position);
    
        tTxtNome.setOnClickListener(onClickName);
    
        // Nord
    
        tTxtNord.setPadding(0, 0, iRightPadding, 0);
        tTxtNord.setGravity(Gravity.RIGHT);
        tTxtNord.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dNord, 0, 3));
    
        tTxtNord.setTag(position);
        tTxtNord.setOnClickListener(onClickNord);
        //Colora la coordinata che non si puo' modificare
        setLocked(isLocked(position),tTxtNord);
    
        // Est
    
        tTxtEst.setPadding(0, 0, iRightPadding, 0);
        tTxtEst.setGravity(Gravity.RIGHT);
        tTxtEst.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dEst, 0, 3));
        tTxtEst.setTag(position);
        tTxtEst.setOnClickListener(onClickEst);
        //Colora la coordinata che non si puo' modificare
        setLocked(isLocked(position),tTxtEst);
        
        // Quo
    
        tTxtQuo.setPadding(0, 0, iRightPadding, 0);
        tTxtQuo.setGravity(Gravity.RIGHT);
        tTxtQuo.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dQuo, 0, 3));
        tTxtQuo.setTag(position);
        tTxtQuo.setOnClickListener(onClickQuo);
        //Colora la coordinata che non si puo' modificare
        setLocked(isLocked(position),tTxtQuo);

        // Distance progressive
    
        tTxtDistProg.setPadding(0, 0, iRightPadding, 0);
        tTxtDistProg.setGravity(Gravity.RIGHT);
        tTxtDistProg.setText(NativeLibMercurio.formatDouble(tPntPiccInfo.m_dDistProg, 0, 3));
        tTxtDistProg.setTag(position);
        // The running distance is derived, never edited: it gets no click listener and is always
        // shaded as locked.
        setLocked(true,tTxtDistProg);
      }
      return view;
    }
    
    /**
     * Opens an edit dialog on the tapped cell's text; a_iType selects the title and the field
     * written on OK: 0 name, 1 north, 2 east, 3 elevation, 4 running distance.
     */
    protected void showDlgEdit(String a_sEditText, int a_iType)
    {

      final int iType = a_iType;
      final String sOrigText = a_sEditText;

      Activity host = (Activity)m_viewEdit.getContext();
      AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);

      switch (a_iType)
      {
        case 0:
          DlgEditName.setTitle(R.string.DlgEditPntPiccName);
        break;
        case 1:
          DlgEditName.setTitle(R.string.DlgEditPntPiccNord);
        break;
        case 2:
          DlgEditName.setTitle(R.string.DlgEditPntPiccEst);
        break;
        case 3:
          DlgEditName.setTitle(R.string.DlgEditPntPiccQuo);
        break;
        case 4:
        break;
      }

      DlgEditName.setView(m_viewEdit);

      LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

      LinearLayout llayout = new LinearLayout(host);
      llayout.setOrientation(LinearLayout.VERTICAL);
      llayout.setLayoutParams(lContainerParams);
      lContainerParams.setMargins(30, 20, 30, 20);

      final GEditText lEditNameInput = new GEditText(host);
      lEditNameInput.setLayoutParams(lContainerParams);

      lEditNameInput.setText(a_sEditText);

      lEditNameInput.setTag(m_viewEdit);
      // Every type except the name gets a signed decimal numeric keyboard.
      if(a_iType != 0)
        lEditNameInput.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);


      lEditNameInput.setSingleLine();
      // Puts the cursor after the current text so typing appends to it.
      lEditNameInput.setSelection(lEditNameInput.getText().length());

      llayout.addView(lEditNameInput);

      DlgEditName.setView(llayout);

      DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
        public void onClick(android.content.DialogInterface dialog, int whichButton)
        {


          // m_iRowSelected is read when OK is pressed, not when the dialog was built, and the
          // title row is taken at m_iRowSelected - 1.
          ProfilePointPlani  tPointPiccDataTitle= m_vtPointsInfo.get(m_iRowSelected-1);
          ProfilePointPlani tPointPiccData = m_vtPointsInfo.get(m_iRowSelected);
          
          String sNewString = lEditNameInput.getText().toString();
          
          if(iType == 0)//Nome
          {
        	  // An unchanged name does nothing; a new one is written to both rows of the vertex
        	  // before onUpdateName looks it up.
        	  if(tPointPiccData.m_sName.compareTo(sNewString) != 0)
        	  {
        		  tPointPiccDataTitle.m_sName=sNewString;
        		  tPointPiccData.m_sName = sNewString;
        		  onUpdateName();
        	  }
          }
          else
          {
            // Empty input only shows an error toast and leaves the row unchanged.
            if (sNewString.isEmpty())
              GToast.makeTextErr(getActivity().getBaseContext(), R.string.SelProfilePlani_MsgErrValue, Toast.LENGTH_LONG).show();
            else
            {
              double dValue = NativeLibMercurio.parseDoubleOrDefault(sNewString);

              if (iType == 1 && tPointPiccData.m_dNord != dValue)
                tPointPiccData.m_dNord = dValue;
              if (iType == 2 && tPointPiccData.m_dEst != dValue)
                tPointPiccData.m_dEst = dValue;
              if (iType == 3 && tPointPiccData.m_dQuo != dValue)
                tPointPiccData.m_dQuo = dValue;
              if (iType == 4 && tPointPiccData.m_dDistProg != dValue)
                tPointPiccData.m_dDistProg = dValue;

              // Runs for every non-empty input, even when the parsed value equals the old one.
              onUpdateCoord();
            }
          }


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
     * Looks up an existing point by the row's new name. If one is found, the row's vertex takes
     * that point, its coordinates are copied into the row and the row is marked linked, which
     * locks the coordinate cells. If none
     * is found, a linked row becomes unlinked and keeps its coordinates. An unlinked row with no
     * match is left as is; the list is refreshed in every case, so the new name shows.
     */
    void onUpdateName()
    {
    
      ProfilePointPlani tPointPiccData = m_vtPointsInfo.get(m_iRowSelected);
      String sTargetName = tPointPiccData.m_sName;
      long pLinkedEgn = JInterfaceActivityMethod.getEgnFromName(sTargetName, 0, 0);
      // Nothing is looked up or changed for an unlinked row whose name matches no point; otherwise
      // the link flag ends up true when a point was found and false when none was.
      if (tPointPiccData.m_bLink || pLinkedEgn != 0)
      {
        // The vertex index is the row position divided by two, so editing row 5 replaces vertex 2
        // of the polyline.
        if (pLinkedEgn != 0)
        {
          // The vertex takes the found point, as a pick from the tree does.
          NativeLibGmw4uclc.TEgnPolyline_SetPntAt(m_Main.getPolylineHandle(), pLinkedEgn, m_iRowSelected / 2);
          tPointPiccData.m_pEgn = pLinkedEgn;
          tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(pLinkedEgn);
          tPointPiccData.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(pLinkedEgn);
          tPointPiccData.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ(pLinkedEgn);
          calcDistProg(m_iRowSelected);
        }
        tPointPiccData.m_bLink = pLinkedEgn != 0;
      }
      this.notifyDataSetChanged();
    }
    
    /**
     * Writes the row's edited values into the native point the row holds, then recomputes
     * distances from this row to the end of the list and refreshes.
     */
    void onUpdateCoord()
    {
    
      ProfilePointPlani tPointPiccData = m_vtPointsInfo.get(m_iRowSelected);
      long pEgn = tPointPiccData.m_pEgn;
      // The setter takes X, Y, Z, which this code reads as east, north and elevation, so east goes
      // first.
      NativeLibGmw2dtgn.Egn_SetCoord(pEgn, tPointPiccData.m_dEst, tPointPiccData.m_dNord, tPointPiccData.m_dQuo);
      calcDistProg(m_iRowSelected);
      this.notifyDataSetChanged();
    }
    
    /**
     * Recomputes running distances from coordinate row a_iIndex (odd) to the end, stepping two
     * rows at a time so title rows are skipped; the start value comes from the coordinate row two
     * above, or 0 for row 1.
     */
    void calcDistProg(int a_iIndex)
    {
    
      double dLastProg;
      if (a_iIndex == 1)
        dLastProg = 0;
      else
        dLastProg = m_vtPointsInfo.get(a_iIndex - 2).m_dDistProg;
      int iNoPnt = m_vtPointsInfo.size();
      for (int iPnt = a_iIndex; iPnt < iNoPnt; iPnt += 2)
      {
        if (iPnt == 1)
          m_vtPointsInfo.get(iPnt).m_dDistProg = 0;
        else
        {
          double dCalcDistProg=calcDistProg(m_vtPointsInfo.get(iPnt - 2).m_pEgn, m_vtPointsInfo.get(iPnt).m_pEgn);
          // Once a step distance or the distance carried in is a value isAboveLimit flags, this
          // row and every later one get 1.7E200 instead of a sum.
          if( NativeLibMercurio.isAboveLimit(dCalcDistProg) || NativeLibMercurio.isAboveLimit(dLastProg))
        	  m_vtPointsInfo.get(iPnt).m_dDistProg = 1.7E200;
          else
        	  m_vtPointsInfo.get(iPnt).m_dDistProg = dCalcDistProg + dLastProg;
        }
        dLastProg = m_vtPointsInfo.get(iPnt).m_dDistProg;
      }
    }
    
    /**
     * Plain planar distance between two points from X and Y only, elevation ignored: (0,0) to
     * (3,4) gives 5. A zero handle gives 0, and any coordinate flagged by isAboveLimit gives
     * 1.7E200.
     */
    double calcDistProg(long a_pEgnPrec, long a_pEgn)
    {

      double dDist;
      if (a_pEgnPrec == 0 || a_pEgn == 0)
    	dDist=0;
      else
      {
        double dCoordXPrec = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgnPrec);
        double dCoordYPrec = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgnPrec);

        double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
        double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
        if(NativeLibMercurio.isAboveLimit(dCoordXPrec) || NativeLibMercurio.isAboveLimit(dCoordYPrec) || NativeLibMercurio.isAboveLimit(dCoordX) || NativeLibMercurio.isAboveLimit(dCoordY) )
      	  dDist=1.7E200;
        else
        {
          double dDeltaX =  (dCoordXPrec - dCoordX);
          double dDeltaY =  (dCoordYPrec - dCoordY);
          dDist =  Math.sqrt(Math.pow(dDeltaX, 2) + Math.pow(dDeltaY, 2));
        }
      }
      
      return dDist;
    }
  }

  /**
   * One list row; an inner class, created only through the adapter, with the fields it reads and
   * writes directly.
   */
  public class ProfilePointPlani
  {
    
    public boolean m_bSelect;
    /**
     * Native point handle; 0 on title rows and on rows not bound to a point.
     */
    public long m_pEgn;
    public double m_dNord;
    public double m_dEst;
    public double m_dQuo;
    public double m_dDistProg;
    public boolean m_bLink;
    public String m_sName;
    
    private ProfilePointPlani()
    {

      m_bSelect = false;
      m_pEgn = 0;
      m_dNord = 0;
      m_dEst = 0;
      m_dQuo = 0;
      m_dDistProg = 0;
      m_bLink = false;
    }
    
    private ProfilePointPlani(boolean a_bSelect, long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, double a_dDistProg, boolean a_bLink)
    {

      m_bSelect = a_bSelect;
      m_pEgn = a_pEgn;
      m_sName = a_sName;
      m_dNord = a_dNord;
      m_dEst = a_dEst;
      m_dQuo = a_dQuo;
      m_dDistProg = a_dDistProg;
      m_bLink = a_bLink;
    }
  }

	/**
	 * Picks the measure icon from the current user profile, wires the buttons, and creates the
	 * adapter either empty and filled from the polyline, or rebuilt from the saved bundle.
	 */
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
      boolean l_bIsGPS;
      
    super.onCreateView(inflater, container, savedInstanceState);
    long l_pProfile = NativeLibGmw8flce.GetUserProf();
    
    // Any one of these six profile kinds counts as GPS and selects the GPS measure icon.
    if (  NativeLibGmw2scom.UserProfile_IsProfileGps(l_pProfile) ||
            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(l_pProfile) ||
            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(l_pProfile) ||
            NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(l_pProfile) ||
            NativeLibGmw2scom.UserProfile_IsProfileGpsGis(l_pProfile) ||
            NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(l_pProfile))
        l_bIsGPS = true;
      else
        l_bIsGPS = false;
      
      m_DrwMis = getResources().getDrawable(l_bIsGPS ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
      m_DrwSel = getResources().getDrawable(R.drawable.lcb_selpicktree);
      
      View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofileplani_pagepnt, container, false);
      // Must be set before setActive, which does nothing while m_Main is null.
      m_Main = (JDlgSelProfilePlaniMain)super.getActivity();
	  
      // Getting layout's objects
      m_ListPntPicc = (ListView) l_RetView.findViewById(R.id.selprofileplani_pagepnt_listview);
      m_BtnAdd = (Button) l_RetView.findViewById(R.id.selprofileplani_pagepnt_btnAdd);
      m_BtnDel = (Button) l_RetView.findViewById(R.id.selprofileplani_pagepnt_btnDel);
      m_BtnCanc = (Button) l_RetView.findViewById(R.id.selprofileplani_pagepnt_btnCanc);
      m_BtnNext = (Button) l_RetView.findViewById(R.id.selprofileplani_pagepnt_btnNext);
     
      // Setting click listeners
      m_BtnAdd.setOnClickListener(OnSelProfilePlaniPntBtnAddClickListener);
      m_BtnDel.setOnClickListener(OnSelProfilePlaniPntBtnDelClickListener);
      m_BtnCanc.setOnClickListener(OnSelProfilePlaniPntBtnCancClickListener);
      m_BtnNext.setOnClickListener(OnSelProfilePlaniPntBtnNextClickListener);
      
      // Restore the instance status, if any
      if (savedInstanceState == null)
      {
        // The adapter must exist before setActive, which fills it through createProfileGrid; after
        // a restore the rows come from the bundle and the polyline is not read again.
        m_TableAdapter = new ListAdapterPointPiccData(getActivity());
        setActive();
      }
      else m_TableAdapter = new ListAdapterPointPiccData(getActivity(), savedInstanceState);
      
      
      m_ListPntPicc.setAdapter(m_TableAdapter);
      return l_RetView;
	}

    /**
     * a_iPnt goes straight to updateRow as a row position, so callers must pass the coordinate row
     * position they received, not a vertex number; the row is marked linked, which locks its
     * coordinate cells.
     */
    public void updatePt(long a_pEgnSel, int a_iPnt)
    {

    	m_TableAdapter.updateRow(a_iPnt, a_pEgnSel, true);
      	m_TableAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds all rows from the host's polyline, dropping any selection or unsaved row state.
     */
    @Override
    public void setActive()
    {
    
        //riempi la tabella
      if(m_Main != null)
      {
        long pArEgnPnt = m_Main.getPolylineHandle();
        m_TableAdapter.createProfileGrid(pArEgnPnt);
      }

    }
    
    @Override
    public boolean killActive()
    {
    	return m_TableAdapter.killActive();

    }

    /**
     * Reports whether the page may advance, showing an error toast when the adapter's killActive
     * refuses.
     */
    @Override
    public boolean canAdvance()
    {
    
      boolean bReturn = true;
      if (!killActive())
      {
        GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        bReturn = false;
      }
      return bReturn;
    }
    
    /**
     * Returns true with no further check.
     */
    public boolean getProfileToPick()
    {
    
      return true;
    }

    /**
     * Adds the adapter's rows to the bundle so onCreateView can rebuild them through the bundle
     * constructor.
     */
    @Override
    public void onSaveInstanceState (Bundle savedInstanceState)
    {
    
      super.onSaveInstanceState(savedInstanceState);
      m_TableAdapter.onSaveInstanceState(savedInstanceState);
    }
    
    protected Drawable m_DrwMis;
    protected Drawable m_DrwSel;
    private ListAdapterPointPiccData m_TableAdapter;
    JDlgSelProfilePlaniMain m_Main;

    public ArrayList<ProfilePointPlani> m_ArVert = new ArrayList<ProfilePointPlani>();

    protected Button m_BtnAdd;
    protected Button m_BtnDel;
    protected Button m_BtnCanc;
    protected Button m_BtnNext;

    protected ListView m_ListPntPicc;


    /**
     * Appends a vertex to the native polyline and a matching title and coordinate row pair for it,
     * without rebuilding the other rows.
     */
    OnSingleClickListener OnSelProfilePlaniPntBtnAddClickListener = new OnSingleClickListener()
    {

      @Override
      public void onSingleClick(View v)
      {


        long pEgnAr = m_Main.getPolylineHandle();
        
        // Aggiungo un elemento nell'Arco
        NativeLibGmw4uclc.TEgnPolyline_Add(pEgnAr);
        
        // Aggiungo un titolo prima di ogni riga di coordinate
        int iNoEgn = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(pEgnAr);
        long pEgn = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pEgnAr, iNoEgn-1);
        // The new point gets placeholder values in both rows, so its cells show as unknown until
        // it is measured, picked or edited.
        m_TableAdapter.addRow(false, 0, NativeLibGmw2dtgn.Egn_GetNome(pEgn), 1.7E200, 1.7E200, 1.7E200, 1.7E200, false);
        m_TableAdapter.addRow(false, pEgn, NativeLibGmw2dtgn.Egn_GetNome(pEgn), 1.7E200, 1.7E200, 1.7E200, 1.7E200, false);
        
        m_TableAdapter.notifyDataSetChanged();
      }
    };
    
    /**
     * Deletes from the polyline every vertex whose coordinate row is checked, then rebuilds the
     * rows if anything was removed.
     */
    OnSingleClickListener OnSelProfilePlaniPntBtnDelClickListener = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {

        int iNoRow = m_TableAdapter.getRowCount();
        boolean bFound = false;
        // Remove the points whose coordinate row is selected
        for (int iRow = iNoRow - 1; iRow >= 0; iRow--)
        {
          // The loop runs from the last row down, so deleting vertex iRow/2 never shifts a vertex
          // still to be visited; with rows 3 and 7 checked, vertex 3 goes before vertex 1.
          if (m_TableAdapter.isRowSelected(iRow) && iRow % 2 != 0)
          {
            int iIndexToDel=iRow/2;
            NativeLibGmw4uclc.TEgnPolyline_Del(m_Main.getPolylineHandle(), iIndexToDel);
        
            bFound = true;
          }
        }
        // The rows are rebuilt from the polyline, not trimmed one by one, which renumbers the
        // remaining vertices and clears every checkbox.
        if(bFound)
        	m_TableAdapter.createProfileGrid(m_Main.getPolylineHandle());
      }
    };
    
    /**
     * Cancel and Next hand over to the host activity, which ends the selection.
     */
    OnSingleClickListener OnSelProfilePlaniPntBtnCancClickListener = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {
        m_Main.cancelSelection();
      }
    };
    
    OnSingleClickListener OnSelProfilePlaniPntBtnNextClickListener = new OnSingleClickListener()
    {
      @Override
      public void onSingleClick(View v)
      {
        m_Main.saveSelection();
      }
    };
}
