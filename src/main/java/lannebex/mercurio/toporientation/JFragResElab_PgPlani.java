/*
 * Builds the planimetric results page of the elaboration dialog, with an expandable selection list
 * on one side and a result area on the other. onCreateView inflates the page, wires the code
 * checkbox, calls createList to fill the selection list from the native station and point arrays,
 * and then calls loadData. Later selections come in through onExpandableListSelChanged, which
 * stores them in m_iItemData and m_iSubItemData and calls loadData again. loadData picks a parse
 * method that reads coded text lines from the native library, groups them into per-table
 * BaseTableAdapter objects, and hands those to a ListElabPlaniAdapter, whose rows each show one
 * fixed-header table and up to four text fields. The fragment-wide m_sHeaders and m_nHeaderColor
 * are set when a list row is bound and read by every table adapter when it draws a header cell.
 */
package lannebex.mercurio.toporientation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.IJDlgExpandableList;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JMercurioListAdapter;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import java.util.ArrayList;
import java.util.Locale;

//==================================================================================================
//!<summary>
//!   JFragResElab_PgPlani : pagina dei risultati dell'elaborazione planimetrica
//! </summary>
//==================================================================================================

public class JFragResElab_PgPlani extends JMercurioFragment implements IJDlgExpandableList
{

    /**
     * Key under which onSaveInstanceState stores m_iItemData and from which onCreateView reads it
     * back when the fragment is recreated.
     */
    public static final String SAVED_BUNDLE_ITEMDATA = "iItemData";
    /**
     * Key for m_iSubItemData, written and read in the same two places as SAVED_BUNDLE_ITEMDATA so
     * the pair is always restored together.
     */
    public static final String SAVED_BUNDLE_SUBITEMDATA = "iSubItemData";

    //******************************************************************************
    //! <summary>
    //   constanti generali
    //! </summary>
    //******************************************************************************
    static final int TABLE_DATA_COLUMNS_COUNT_ONE = 1;
    static final int TABLE_DATA_COLUMNS_COUNT_TWO = 2;
    static final int TABLE_DATA_COLUMNS_COUNT_THREE = 3;
    //******************************************************************************
    //! <summary>
    //   lista risultati
    //! </summary>
    //******************************************************************************
    protected JMercurioListAdapter m_ResList;

    //******************************************************************************
    //! <summary>
    //   controlli
    //! </summary>
    //******************************************************************************
    protected CheckBox m_ChkCode;
    /**
     * Single status text field of the result area. loadData hides and blanks it on every call and
     * shows it only when a station's results carry the "no result" or "duplicate" code.
     */
    protected EditText m_EdtData;
    /**
     * Result list. Every adapter set on it in this class is a ListElabPlaniAdapter built by a
     * parse method, and loadData relies on that when it casts the current adapter before clearing
     * it.
     */
    protected ListView m_ListData;
    protected ListElabPlaniAdapter m_TableAdapter;

    //******************************************************************************
    //! <summary>
    //   intestazione tabella dati
    //! </summary>
    //******************************************************************************
    protected int m_nHeaderColor;
    /**
     * Header captions for whichever table is being drawn. ListElabPlaniAdapter.getView replaces
     * them with the string array of its list type each time a row is bound. Every table adapter's
     * getHeader reads index column + 1, so the array needs one entry for each column starting from
     * -1.
     */
    protected String[] m_sHeaders;

    //******************************************************************************
    //! <summary>
    //   costanti della lista
    //! </summary>
    //******************************************************************************
    public static final int ITEM_CALCOLI = 100;
    /**
     * ITEM_CALCOLI just above is the item data of the calculations group, and these are the ids of
     * its three children. loadData switches on them to choose parseDist, parsePoli or parseRoto.
     * Station groups use native pointers as item data, so loadData must test for ITEM_CALCOLI
     * before its general "greater than zero" checks.
     */
    public static final int SUBITEM_DIST = 101;
    public static final int SUBITEM_POLI = 102;
    public static final int SUBITEM_ROTO = 103;

    //******************************************************************************
    //! <summary>
    //   Codifiche
    //! </summary>
    //******************************************************************************
    public static final int CodeEgnORInv  = 0x01000000;
    /**
     * Together with CodeEgnORInv above, these are single-bit masks in the top byte of the integer
     * code word returned by Egn_GetCodeEgn. findItemAndChangeCode adds CodeEgnPOInv or
     * CodeEgnORInv to that word with | and removes them with & ~, leaving every other bit as it
     * was.
     */
    public static final int CodeEgnQUInv  = 0x02000000;
    public static final int CodeEgnPOInv  = 0x04000000;
    public static final int CodeEgnIAInv  = 0x08000000;
    public static final int CodeEgnOCInv  = 0x10000000;

    //******************************************************************************
    //! <summary>
    //   valori overall della lista
    //! </summary>
    //******************************************************************************
    long m_iItemData = -1;
    /**
     * Current selection from the expandable list, with -1 meaning nothing selected. For the
     * calculations group the pair is ITEM_CALCOLI plus a SUBITEM id. For a station the item is the
     * station's native pointer, and for a point the sub item is the point's native pointer.
     * createList resets both values to -1.
     */
    long m_iSubItemData = -1;

    //******************************************************************************
    //! <summary>
    //   puntatore alla dialog
    //! </summary>
    //******************************************************************************
    JDlgResElabMain m_Main = null;

    //******************************************************************************
    //! <summary>
    //  valore di stato del checkbox
    //! </summary>
    //******************************************************************************
    boolean m_bCheckModifiedState = false;


    /**
     * One row of a distances table: from-station, to-station, horizontal distance text and the
     * tolerance flag. parseDist fills it; the MEDIA summary row uses an empty to-station and
     * false.
     */
    class ResElabPlaniDist
    {

        String m_sDaStaz = "";
        String m_sAStaz = "";
        String m_sDistOriz = "";
        /**
         * Chooses the green or the red icon in ResElabPlaniDistAdapter.getImageCell. The row at
         * index m_nRowCount gets no icon whatever this flag holds.
         */
        boolean m_bIsInToll = false;

        ResElabPlaniDist(String a_sDaStaz, String a_sAStaz, String a_sDistOriz, boolean a_bIsInToll)
        {
            m_sDaStaz = a_sDaStaz;
            m_sAStaz = a_sAStaz;
            m_sDistOriz = a_sDistOriz;
            m_bIsInToll = a_bIsInToll;
        }
    }

    /**
     * One row of a roto-translation table: point name, north value, east value and total residual.
     * ResElabPlaniRotoAdapter.getTextCell reads them in that order for columns 0 to 3, and
     * parseRoto fills them from the four fields of an R31 line.
     */
    class ResElabPlaniRoto
    {
        String m_sPun = "";
        String m_sRicNord = "";
        String m_sRicEst = "";
        String m_sScrTot = "";

        ResElabPlaniRoto( String a_sPun, String a_sRicNord, String a_sRicEst, String a_sScrTot )
        {
            m_sPun = a_sPun;
            m_sRicNord = a_sRicNord;
            m_sRicEst = a_sRicEst;
            m_sScrTot = a_sScrTot;
        }
    }

    /**
     * One traverse row: station, north, east and azimuth correction, mapped to text columns 0 to 3
     * by ResElabPlaniPoliAdapter.getTextCell. parsePoli fills these from the four
     * semicolon-terminated fields of a P21 line.
     */
    class ResElabPlaniPoli
    {
        String m_sStaz = "";
        String m_sNord = "";
        String m_sEst = "";
        String m_sCorAz = "";

        ResElabPlaniPoli( String a_sStaz, String a_sNord, String a_sEst, String a_sCorAz )
        {
            m_sStaz = a_sStaz;
            m_sNord = a_sNord;
            m_sEst = a_sEst;
            m_sCorAz = a_sCorAz;
        }
    }

    //******************************************************************************
    //! <summary>
    //   Classe che si occupa di contenere i dati della pagine dell'elaborazione planimetrica
    //! </summary>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    class ListElabPlaniAdapter extends BaseAdapter
    {
        /**
         * The type is fixed in m_iType at construction and decides which of the five info lists
         * getCount, getItem, getItemId, deleteAllRow and getView use. Each parse method creates an
         * adapter with one type and calls only the addRow overload that matches it, so a list
         * never mixes row kinds.
         */
        static final int LIST_TYPE_DIST = 0;
        static final int LIST_TYPE_POLI = 1;
        static final int LIST_TYPE_ROTO = 2;
        static final int LIST_TYPE_RESULT = 3;
        static final int LIST_TYPE_SCARTI = 4;

        /**
         * Any value other than the five LIST_TYPE constants makes getCount return 0, so an adapter
         * built with such a type shows no rows and getView is never asked for one.
         */
        protected int m_iType;
        /**
         * Text lists kept parallel to the info list of the adapter's type: each addRow appends to
         * both, so index position means the same list row in all of them. Types use these
         * differently: ROTO fills all four, POLI fills 1, 3 and 4, RESULT and SCARTI fill only 1,
         * and DIST fills none.
         */
        protected ArrayList<String> m_vData1, m_vData2, m_vData3, m_vData4;
        /**
         * One list per row type. Each element is a whole table adapter that becomes the content of
         * the TableFixHeaders inside one list row.
         */
        protected ArrayList<ResElabPlaniDistAdapter> m_vResElabPlaniDistInfo;
        protected ArrayList<ResElabPlaniPoliAdapter> m_vResElabPlaniPoliInfo;
        protected ArrayList<ResElabPlaniRotoAdapter> m_vResElabPlaniRotoInfo;
        protected ArrayList<ResElabPlaniResultAdapter> m_vResElabPlaniResultInfo;
        protected ArrayList<ResElabPlaniScartiAdapter> m_vResElabPlaniScartiInfo;

        /**
         * Views of the row bound most recently by getView, overwritten on each call. deleteAllRow
         * blanks text through these references, so it reaches only the last bound row.
         */
        protected TableFixHeaders m_TableData;
        protected EditText m_EdtData1;
        protected EditText m_EdtData2;
        protected EditText m_EdtData3;
        protected EditText m_EdtData4;

        //******************************************************************************
        //! <summary>
        //   Costruttore
        //! </summary>
        //! <param name="a_iType"> Se la lista deve contere Distanze, Poligonale, Rototraslazioni,Risultato,Scarti</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public ListElabPlaniAdapter(int a_iType){
            // All five info lists and all four text lists are created whatever the type, so the
            // other methods never need a null check on them.
            m_iType = a_iType;
            m_vResElabPlaniDistInfo = new ArrayList<ResElabPlaniDistAdapter>();
            m_vResElabPlaniPoliInfo = new ArrayList<ResElabPlaniPoliAdapter>();
            m_vResElabPlaniRotoInfo = new ArrayList<ResElabPlaniRotoAdapter>();
            m_vResElabPlaniResultInfo = new ArrayList<ResElabPlaniResultAdapter>();
            m_vResElabPlaniScartiInfo = new ArrayList<ResElabPlaniScartiAdapter>();

            m_vData1 = new ArrayList<String>();
            m_vData2 = new ArrayList<String>();
            m_vData3 = new ArrayList<String>();
            m_vData4 = new ArrayList<String>();

        }

        //******************************************************************************
        //! <summary>
        //   Funzione virtuale che restituisce la vista (i dati)
        //! </summary>
        //! <param name="position">posizione della riga nella lista</param>
        //! <param name="convertView">vista da caricare</param>
        //! <param name="parent">padre che contiene la view</param>
        //! <returns>
        //!   la vista da visualizzare
        //! </returns>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused as is. A new one is inflated against the parent
            // without attaching it, because the list attaches the returned view itself.
            if (convertView == null) {
                convertView = m_Main.getLayoutInflater().inflate(R.layout.lto_reselab_listrow, parent, false);
            }

            // The child views are looked up again on every call because no holder is kept on the
            // row view, and the results are stored in adapter fields for deleteAllRow.
            m_TableData = (TableFixHeaders) convertView.findViewById(R.id.reselab_listrow_tableData);
            m_EdtData1 = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData1);
            m_EdtData2 = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData2);
            m_EdtData3 = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData3);
            m_EdtData4 = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData4);

            // Header colour and captions are fragment fields read by the table adapters'
            // getHeader. Each branch below assigns m_sHeaders before calling setAdapter, so the
            // table has captions for its type whenever it draws a header.
            m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);

            // Distances rows show only the table; all four text fields are hidden.
            if (m_iType == LIST_TYPE_DIST)
            {
                m_EdtData1.setVisibility(View.GONE);
                m_EdtData2.setVisibility(View.GONE);
                m_EdtData3.setVisibility(View.GONE);
                m_EdtData4.setVisibility(View.GONE);

                m_sHeaders = getResources().getStringArray(R.array.reselabplani_dist_TableHeaders);

                // position is always below the size of this list, because getCount returns that
                // same size for the DIST type.
                ResElabPlaniDistAdapter l_CurrData = m_vResElabPlaniDistInfo.get(position);

                m_TableData.setAdapter(l_CurrData);
            }

            //******************************************************************************
            //! <summary>
            //   Mi disegno la poligonale
            //! </summary>
            //! <remarks>
            //!
            //! </remarks>
            //******************************************************************************
            else if(m_iType == LIST_TYPE_POLI)
            {
                // Traverse rows show the stations line in field 1, the angular tolerance line in
                // field 3 and the linear tolerance line in field 4. Field 2 is hidden because POLI
                // rows never fill m_vData2.
                m_EdtData1.setVisibility(View.VISIBLE);
                m_EdtData2.setVisibility(View.GONE);
                m_EdtData3.setVisibility(View.VISIBLE);
                m_EdtData4.setVisibility(View.VISIBLE);

                // Fields 3 and 4 get white cell backgrounds. The bottom padding of field 3 and the
                // top padding of field 4 are set to 3 px so the two lines sit together as one
                // block. The other paddings are read after the background is set, so the values
                // kept are the ones in effect with the new background.
                m_EdtData3.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                int l_iPdTop = m_EdtData3.getPaddingTop();
                int l_iPdLeft = m_EdtData3.getPaddingLeft();
                int l_iPdRight = m_EdtData3.getPaddingRight();
                m_EdtData3.setPadding(l_iPdLeft, l_iPdTop, l_iPdRight, 3);

                m_EdtData4.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                int l_iPdBottom = m_EdtData4.getPaddingBottom();
                l_iPdLeft = m_EdtData4.getPaddingLeft();
                l_iPdRight = m_EdtData4.getPaddingRight();
                m_EdtData4.setPadding(l_iPdLeft, 3, l_iPdRight, l_iPdBottom);

                // The text lists already hold Strings, so toString returns the same text that
                // parsePoli stored for this row.
                m_EdtData1.setText(m_vData1.get(position).toString());

                String l_sData3 = m_vData3.get(position).toString();
                String l_sData4 = m_vData4.get(position).toString();

                // Green dot marks a line within tolerance and red dot a line outside it. The same
                // two drawables are used for the distance and residual icons elsewhere in this
                // class.
                Drawable l_DotGreen = getResources().getDrawable(R.drawable.lgb_limits_greenball);
                Drawable l_DotRed = getResources().getDrawable(R.drawable.lcb_ptfidseldot);
                int l_nPosIn;
                int l_nPosOut;

                // parsePoli embeds either the TollIn or the TollOut resource text in the line, and
                // indexOf looks for each anywhere in it. If both are found, the red icon is set
                // second and replaces the green one. If neither is found, no call is made and the
                // field keeps the drawable it already had.
                l_nPosIn = l_sData3.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
                l_nPosOut = l_sData3.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));

                if(l_nPosIn != -1) m_EdtData3.setCompoundDrawablesWithIntrinsicBounds(l_DotGreen, null, null, null);
                if(l_nPosOut != -1) m_EdtData3.setCompoundDrawablesWithIntrinsicBounds(l_DotRed, null, null, null);

                // The two leading spaces leave a gap between the left icon and the text.
                m_EdtData3.setText( "  " + l_sData3);

                // Same search for the linear tolerance line, with the same rule that a TollOut
                // match set after a TollIn match leaves the red icon.
                l_nPosIn = l_sData4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
                l_nPosOut = l_sData4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));

                if (l_nPosIn != -1) m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotGreen, null, null, null);
                if(l_nPosOut != -1) m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotRed, null, null, null);

                m_EdtData4.setText( "  " + l_sData4);

                m_sHeaders = getResources().getStringArray(R.array.reselabplani_poli_TableHeaders);

                // Each list row owns its own table adapter, so the table shows only the stations
                // of this traverse group.
                ResElabPlaniPoliAdapter l_CurrData= m_vResElabPlaniPoliInfo.get(position);


                m_TableData.setAdapter(l_CurrData);
            }

            //******************************************************************************
            //! <summary>
            //   Mi disegno le rototraslazioni
            //! </summary>
            //! <remarks>
            //!
            //! </remarks>
            //******************************************************************************
            else if(m_iType == LIST_TYPE_ROTO)
            {
                // Roto-translation rows use all four fields: field 1 the stations, field 2 the
                // calculation type and extra value lines, field 3 the maximum residual and field 4
                // the mean residual.
                m_EdtData1.setVisibility(View.VISIBLE);
                m_EdtData2.setVisibility(View.VISIBLE);
                m_EdtData3.setVisibility(View.VISIBLE);
                m_EdtData4.setVisibility(View.VISIBLE);

                // Field 2 gets the white cell background but keeps its padding. Fields 3 and 4 get
                // the same background and 3 px join as in the traverse branch.
                m_EdtData2.setBackgroundResource(R.drawable.lbs_cell_shape_white);

                m_EdtData3.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                int l_iPdTop = m_EdtData3.getPaddingTop();
                int l_iPdLeft = m_EdtData3.getPaddingLeft();
                int l_iPdRight = m_EdtData3.getPaddingRight();
                m_EdtData3.setPadding(l_iPdLeft, l_iPdTop, l_iPdRight, 3);

                m_EdtData4.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                int l_iPdBottom = m_EdtData4.getPaddingBottom();
                l_iPdLeft = m_EdtData4.getPaddingLeft();
                l_iPdRight = m_EdtData4.getPaddingRight();
                m_EdtData4.setPadding(l_iPdLeft, 3, l_iPdRight, l_iPdBottom);

                m_EdtData1.setText(m_vData1.get(position).toString());
                m_EdtData2.setText(m_vData2.get(position).toString());

                // The maximum and mean residual lines get the same icon rule as the traverse
                // tolerances: green for TollIn, red for TollOut, red if both appear, unchanged if
                // neither does.
                String l_sData3 = m_vData3.get(position).toString();
                String l_sData4 = m_vData4.get(position).toString();

                Drawable l_DotGreen = getResources().getDrawable(R.drawable.lgb_limits_greenball);
                Drawable l_DotRed = getResources().getDrawable(R.drawable.lcb_ptfidseldot);
                int l_nPosIn;
                int l_nPosOut;

                l_nPosIn = l_sData3.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
                l_nPosOut = l_sData3.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));

                if(l_nPosIn != -1) m_EdtData3.setCompoundDrawablesWithIntrinsicBounds(l_DotGreen, null, null, null);
                if(l_nPosOut != -1) m_EdtData3.setCompoundDrawablesWithIntrinsicBounds(l_DotRed, null, null, null);

                m_EdtData3.setText( "  " + l_sData3);

                l_nPosIn = l_sData4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
                l_nPosOut = l_sData4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));

                if (l_nPosIn != -1) m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotGreen, null, null, null);
                if(l_nPosOut != -1) m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotRed, null, null, null);

                m_EdtData4.setText( "  " + l_sData4);

                m_sHeaders = getResources().getStringArray(R.array.reselabplani_roto_TableHeaders);

                ResElabPlaniRotoAdapter l_CurrData= m_vResElabPlaniRotoInfo.get(position);

                m_TableData.setAdapter(l_CurrData);
            }

            //******************************************************************************
            //! <summary>
            //   Mi disegno il risultato
            //! </summary>
            //! <remarks>
            //!
            //! </remarks>
            //******************************************************************************
            else if(m_iType == LIST_TYPE_RESULT)
            {
                // Station result rows show only field 1, which holds the heading built from the
                // PQR11 to PQR14 lines in parseResult.
                m_EdtData1.setVisibility(View.VISIBLE);
                m_EdtData2.setVisibility(View.GONE);
                m_EdtData3.setVisibility(View.GONE);
                m_EdtData4.setVisibility(View.GONE);

                m_EdtData1.setText(m_vData1.get(position).toString());

                m_sHeaders = getResources().getStringArray(R.array.reselabplani_result_TableHeaders);

                ResElabPlaniResultAdapter l_CurrData= m_vResElabPlaniResultInfo.get(position);

                m_TableData.setAdapter(l_CurrData);
            }

            //******************************************************************************
            //! <summary>
            //   Mi disegno dei scarti
            //! </summary>
            //! <remarks>
            //!
            //! </remarks>
            //******************************************************************************
            else if(m_iType == LIST_TYPE_SCARTI)
            {
                // Residual rows show only field 1, which holds the fixed Scarti title that
                // parseScarti passes for every group.
                m_EdtData1.setVisibility(View.VISIBLE);
                m_EdtData2.setVisibility(View.GONE);
                m_EdtData3.setVisibility(View.GONE);
                m_EdtData4.setVisibility(View.GONE);

                m_EdtData1.setText(m_vData1.get(position).toString());

                m_sHeaders = getResources().getStringArray(R.array.reselabplani_scarti_TableHeaders);

                ResElabPlaniScartiAdapter l_CurrData= m_vResElabPlaniScartiInfo.get(position);

                m_TableData.setAdapter(l_CurrData);
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Questa funzione si occupa di aggiungere una riga alla lista
        //! </summary>
        //! <param name="a_ResElabPlaniDistAdapter">oggetto con i dati delle distanze da aggiungere alla lista</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addRow( ResElabPlaniDistAdapter a_ResElabPlaniDistAdapter ){

            // Appends without notifying the list. Each parse method fills its adapter completely
            // before handing it to the ListView, so no change notification is needed at that
            // point.
            m_vResElabPlaniDistInfo.add(a_ResElabPlaniDistAdapter);
        }

        //******************************************************************************
        //! <summary>
        //   Questa funzione si occupa di aggiungere una riga alla lista
        //! </summary>
        //! <param name="a_ResElabPlaniPoliAdapter">oggetto con i dati poligonale da aggiungere alla lista</param>
        //! <param name="a_sData1">stazioni</param>
        //! <param name="a_sData3">tolleranza angolare</param>
        //! <param name="a_sData4">tolleranza lineare</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addRow( ResElabPlaniPoliAdapter a_ResElabPlaniPoliAdapter, String a_sData1, String a_sData3, String a_sData4 ){

            // Only fields 1, 3 and 4 are appended, matching the fields the POLI branch of getView
            // reads. Field 2 stays shorter and is never read for this type.
            m_vData1.add(a_sData1);
            m_vData3.add(a_sData3);
            m_vData4.add(a_sData4);

            m_vResElabPlaniPoliInfo.add(a_ResElabPlaniPoliAdapter);
        }

        //******************************************************************************
        //! <summary>
        //   Questa funzione si occupa di aggiungere una riga alla lista
        //! </summary>
        //! <param name="a_ResElabPlaniRotoAdapter">oggetto con i dati della rototraslazione</param>
        //! <param name="a_sData1">stazioni</param>
        //! <param name="a_sData2">tipo di calcolo</param>
        //! <param name="a_sData3">scarto massimo</param>
        //! <param name="a_sData4">scarto medio</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addRow( ResElabPlaniRotoAdapter a_ResElabPlaniRotoAdapter,
                            String a_sData1, String a_sData2, String a_sData3, String a_sData4 ){

            // All four text lists grow by one together with the roto list, keeping the index of
            // every text line aligned with its table.
            m_vData1.add(a_sData1);
            m_vData2.add(a_sData2);
            m_vData3.add(a_sData3);
            m_vData4.add(a_sData4);

            m_vResElabPlaniRotoInfo.add(a_ResElabPlaniRotoAdapter);
        }

        //******************************************************************************
        //! <summary>
        //   Questa funzione si occupa di aggiungere una riga alla lista
        //! </summary>
        //! <param name="a_ResElabPlaniResultAdapter">oggetto con i dati del risultato</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addRow( ResElabPlaniResultAdapter a_ResElabPlaniResultAdapter, String a_sData1){

            // Only field 1 is appended; the RESULT branch of getView reads nothing else.
            m_vData1.add(a_sData1);

            m_vResElabPlaniResultInfo.add(a_ResElabPlaniResultAdapter);
        }

        //******************************************************************************
        //! <summary>
        //   Questa funzione si occupa di aggiungere una riga alla lista
        //! </summary>
        //! <param name="a_ResElabPlaniScartiAdapter">oggetto con i dati degli scarti</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addRow( ResElabPlaniScartiAdapter a_ResElabPlaniScartiAdapter, String a_sData1){

            // Only field 1 is appended; parseScarti passes the same title for every group.
            m_vData1.add(a_sData1);

            m_vResElabPlaniScartiInfo.add(a_ResElabPlaniScartiAdapter);
        }

        //******************************************************************************
        //! <summary>
        //   Elimina tutti i dati presenti nella lista
        //! </summary>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void deleteAllRow(){

            // Blanks the first three fields of the last bound row; the null checks cover an
            // adapter whose getView never ran. Only the info list of this type is emptied, which
            // is the list getCount reads, so the adapter then reports zero rows. The parallel text
            // lists keep their contents.
            if(m_EdtData1 != null) m_EdtData1.setText("");
            if(m_EdtData2 != null) m_EdtData2.setText("");
            if(m_EdtData3 != null) m_EdtData3.setText("");

            if(m_iType == LIST_TYPE_DIST) m_vResElabPlaniDistInfo.clear();
            else if(m_iType == LIST_TYPE_POLI) m_vResElabPlaniPoliInfo.clear();
            else if(m_iType == LIST_TYPE_ROTO) m_vResElabPlaniRotoInfo.clear();
            else if(m_iType == LIST_TYPE_RESULT) m_vResElabPlaniResultInfo.clear();
            else if(m_iType == LIST_TYPE_SCARTI) m_vResElabPlaniScartiInfo.clear();
            // Tells the ListView the row count changed, so it redraws with no rows before loadData
            // builds new content.
            notifyDataSetChanged();
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il numero di righe in base al tipo di lista
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getCount() {
            // Nested conditional that picks the size of the list matching m_iType, with 0 for any
            // unknown type.
            return m_iType == LIST_TYPE_DIST ? m_vResElabPlaniDistInfo.size() :
                    m_iType == LIST_TYPE_POLI ? m_vResElabPlaniPoliInfo.size() :
                            m_iType == LIST_TYPE_ROTO ? m_vResElabPlaniRotoInfo.size() :
                                    m_iType == LIST_TYPE_RESULT ? m_vResElabPlaniResultInfo.size() :
                                            m_iType == LIST_TYPE_SCARTI ? m_vResElabPlaniScartiInfo.size() : 0;
        }

        //******************************************************************************
        //! <summary>
        //   Funzione virtuale che restituisce l'oggetto della riga
        //! </summary>
        //! <param name="position">posizione della riga nella lista</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public Object getItem(int position) {

            // Out-of-range positions return null instead of letting ArrayList.get throw.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            // Each type matches exactly one branch, so the order of the checks does not change the
            // result.
            if(m_iType == LIST_TYPE_DIST) return m_vResElabPlaniDistInfo.get(position);
            else if(m_iType == LIST_TYPE_POLI) return m_vResElabPlaniPoliInfo.get(position);
            else if(m_iType == LIST_TYPE_ROTO) return m_vResElabPlaniRotoInfo.get(position);
            else if(m_iType == LIST_TYPE_SCARTI) return m_vResElabPlaniScartiInfo.get(position);
            else if(m_iType == LIST_TYPE_RESULT) return m_vResElabPlaniResultInfo.get(position);

            return null;

        }

        //******************************************************************************
        //! <summary>
        //   Funzione virtuale che restituisce l'id della riga in funzione del suo tipo
        //! </summary>
        //! <param name="position">posizione della riga nella lista</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public long getItemId(int position) {

            // Out-of-range positions get id 0.
            int l_nId = 0;

            if (position < 0 || position >= getCount()) {
                return l_nId;
            }

            // The id is the hashCode of the row's table adapter, widened from int to long.
            if(m_iType == LIST_TYPE_DIST) l_nId = m_vResElabPlaniDistInfo.get(position).hashCode();
            else if(m_iType == LIST_TYPE_POLI) l_nId = m_vResElabPlaniPoliInfo.get(position).hashCode();
            else if(m_iType == LIST_TYPE_ROTO) l_nId = m_vResElabPlaniRotoInfo.get(position).hashCode();
            else if(m_iType == LIST_TYPE_RESULT) l_nId = m_vResElabPlaniResultInfo.get(position).hashCode();
            else if(m_iType == LIST_TYPE_SCARTI) l_nId = m_vResElabPlaniScartiInfo.get(position).hashCode();

            return l_nId;
        }
    }

    /**
     * Table for one traverse group. Column indexes -1 to 2 are all text, giving four columns:
     * station, north, east and azimuth correction. Row -1 is the header row.
     */
    public class ResElabPlaniPoliAdapter extends BaseTableAdapter {

        /**
         * Display density read once in the constructor from the given context. getWidth and
         * getHeight multiply their fixed sizes by it to get pixels.
         */
        private final float density;

        /**
         * Indexed by column + 1. Columns -1 to 2 use entries 0 to 3, each 100 units wide before
         * scaling.
         */
        private final int[] widths = {100, 100, 100, 100, 100};

        /**
         * Table rows in insertion order. The row index passed to getTextCell is the index into
         * this list.
         */
        private ArrayList<ResElabPlaniPoli> m_myData = new ArrayList<ResElabPlaniPoli>();

        public ResElabPlaniPoliAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        //******************************************************************************
        //! <summary>
        //   Aggiunge una riga alla tabella con i seguenti dati
        //! </summary>
        //! <param name="a_sStaz">stazione</param>
        //! <param name="a_sNord">nord</param>
        //! <param name="a_sEst">est</param>
        //! <param name="a_sCorAz">correzione di azimut</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addResElabPlaniPoli(String a_sStaz,  String a_sNord, String a_sEst, String a_sCorAz) {

            // Called by parsePoli once for each P21 line of the current group, before the adapter
            // is handed to the list.
            m_myData.add(new ResElabPlaniPoli(a_sStaz, a_sNord, a_sEst, a_sCorAz));

        }

        @Override
        public int getRowCount() {

            // Number of data rows; the header row -1 is not counted.
            return m_myData.size();
        }

        @Override
        public int getColumnCount() {

            // Three data columns, 0 to 2, plus the header column that the view type and width
            // logic index as -1, making four columns in total.
            return 3;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;

            // getItemViewType returns -1 for the header row and column + 1 for the others. The
            // column is shifted again on the call, so getTextCell and getHeader receive 0 to 3.
            // Example: row 0, column -1 gives type 0 and getTextCell(0, 0), which shows the
            // station.
            switch (getItemViewType(row, column)) {

                case 0:
                case 1:
                case 2:
                case 3:

                    view = getTextCell(row, column + 1, convertView, parent);
                    break;

                case -1:

                    view = getHeader(row, column + 1, convertView, parent);
                    break;

                default:
                    // Any type outside the listed cases would mean a column index outside -1 to 2,
                    // and the table adapter throws rather than returning no view.
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna l'header in funzione al tipo di riga e colonna
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Header style is applied only when the view is created. A recycled header keeps its
            // style and only gets new text below, read from m_sHeaders at index column + 1.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);

            // The returned view is the recycled one when given, so callers must not expect a new
            // view on every call.
            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle di testo
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            // New text cells get the measurement cell background, medium text and centred gravity.
            // The host activity m_Main is the context for the text appearance.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }

            // Rows outside the data range leave the cell as it is, so a recycled cell keeps its
            // old text.
            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniPoli l_pData = m_myData.get(row);

                TextView l_myTextCell = (TextView) convertView;

                String l_sDataText = "";

                if (l_myTextCell != null) {
                    // Column 0 to 3 here is the shifted index: 0 station, 1 north, 2 east, 3
                    // azimuth correction. Any other value leaves the empty string.
                    switch (column) {
                        case 0: {
                            l_sDataText = l_pData.m_sStaz;
                        }
                        break;
                        case 1: {
                            l_sDataText = l_pData.m_sNord;
                        }
                        break;
                        case 2: {
                            l_sDataText = l_pData.m_sEst;
                        }
                        break;
                        case 3: {
                            l_sDataText = l_pData.m_sCorAz;
                        }
                        break;
                    }

                    l_myTextCell.setText(l_sDataText);
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce la larghezza delle colonne
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getWidth(int column) {

            // Fixed width scaled to pixels. Example: 100 units at density 2.0 gives 200 px, and at
            // density 1.5 gives 150 px.
            return Math.round(widths[column + 1] * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce l'altezza delle righe
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getHeight(int row) {

            // Header row -1 is 35 units high and data rows 45. At density 1.5 this gives
            // round(52.5) = 53 px and round(67.5) = 68 px, since Math.round rounds halves up.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il tipo della cella
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getItemViewType(int row, int column) {

            // Every cell of the header row gets type -1 whatever its column. Data cells get column
            // + 1, so each column recycles views of its own kind; for example row 3, column 2
            // gives type 3.
            return row != -1 ? column + 1 : -1;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il numero di tipi di cella
        //! </summary>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getViewTypeCount() {

            // Four types, matching the values 0 to 3 that data cells can return. The header type
            // -1 is kept apart from them.
            return 4;
        }
    }

    /**
     * Table for one distances group. Columns -1, 0 and 1 are text (from-station, to-station,
     * horizontal distance) and column 2 is the tolerance icon. parseDist adds the MEDIA summary as
     * the group's last row.
     */
    public class ResElabPlaniDistAdapter extends BaseTableAdapter {

        private final float density;

        private final int[] widths = {100, 100, 100, 100, 100};
        /**
         * Index of the row drawn without cell background and without tolerance icon. Example: a
         * group with two distances puts its MEDIA row at index 2, so that row shows only text.
         */
        private int m_nRowCount = 2;

        private ArrayList<ResElabPlaniDist> m_myData = new ArrayList<ResElabPlaniDist>();

        public ResElabPlaniDistAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        //******************************************************************************
        //! <summary>
        //   Aggiunge una riga alla tabella con i seguenti dati : DA Stazione , A Stazione, Voce, e se è in tolleranza
        //! </summary>
        //! <param name="a_sDaStaz"> Da stazione</param>
        //! <param name="a_sAStaz"> A stazione</param>
        //! <param name="a_sDistOriz">Distanza orizzontale</param>
        //! <param name="a_bIsInToll">ci dice se il dato è in tolleranza</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addResElabPlaniDist(String a_sDaStaz,  String a_sAStaz, String a_sDistOriz, boolean a_bIsInToll) {

            m_myData.add(new ResElabPlaniDist(a_sDaStaz, a_sAStaz, a_sDistOriz, a_bIsInToll));
        }

        @Override
        public int getRowCount() {

            // Data rows including the MEDIA row; the header row -1 is not counted.
            return m_myData.size();
        }

        @Override
        public int getColumnCount() {

            // Three data columns, 0 to 2, plus the column at -1, so four columns are drawn.
            return 3;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;

            // Types 0 to 2 come from columns -1 to 1 and are text. Type 3 comes from column 2 and
            // is the tolerance image. Type -1 is the header row.
            switch (getItemViewType(row, column)) {

                case 0:
                case 1:
                case 2:

                    view = getTextCell(row, column + 1, convertView, parent);
                    break;

                case -1:

                    view = getHeader(row, column + 1, convertView, parent);
                    break;

                case 3:

                    // The image cell receives the shifted column, 3, which it does not use.
                    view = getImageCell(row, column + 1, convertView, parent);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna l'header in funzione al tipo di riga e colonna
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <returns>
        //!   la cella da disegnare
        //! </returns>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Same header construction as the other tables: style is set only when the view is
            // created, and the caption comes from m_sHeaders[column].
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle di testo
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <returns>
        //! la cella da disegnare
        //! </returns>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            // The background is added only when the cell is created for a row other than
            // m_nRowCount. Because this happens only at creation, a recycled cell keeps the
            // background choice of the row it was first made for.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                if (m_nRowCount != row)
                    ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
            }

            // Rows outside the data range keep their previous text.
            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniDist l_pData = m_myData.get(row);

                TextView l_myTextCell = (TextView) convertView;

                String l_sDataText = "";

                if (l_myTextCell != null) {
                    // Shifted column 0 is the from-station, 1 the to-station and 2 the distance.
                    // For the MEDIA row, column 1 is empty and column 2 holds the mean.
                    switch (column) {
                        case 0: {
                            l_sDataText = l_pData.m_sDaStaz;
                        }
                        break;
                        case 1: {
                            l_sDataText = l_pData.m_sAStaz;
                        }
                        break;
                        case 2: {
                            l_sDataText = l_pData.m_sDistOriz;
                        }
                        break;
                    }

                    l_myTextCell.setText(l_sDataText);
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna la cella con lo stato della tolleranza
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <returns>
        //!   la cella da disegnare
        //! </returns>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getImageCell(int row, int column, View convertView, ViewGroup parent) {

            // New image cells centre their drawable without scaling. When created for a row other
            // than m_nRowCount they also get the cell background and a green default icon.
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
                if (m_nRowCount != row) {
                    ViewBackgroundHelper.setBackground(((ImageView) convertView), getResources().getDrawable(R.drawable.ltm_meascell));
                    ((ImageView) convertView).setImageResource(R.drawable.lgb_limits_greenball);
                }
            }

            // The icon follows m_bIsInToll for every row in range except index m_nRowCount. In a
            // two-distance group the MEDIA row, stored with false, is at that index and so never
            // shows the red dot.
            if (row >= 0 && row < m_myData.size() && m_nRowCount != row) {

                ResElabPlaniDist l_pData = m_myData.get(row);
                ((ImageView) convertView).setImageResource(l_pData.m_bIsInToll ? R.drawable.lgb_limits_greenball : R.drawable.lcb_ptfidseldot);
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce la larghezza delle colonne
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getWidth(int column) {

            // Same scaling as the other tables: entry column + 1 of widths times density, rounded
            // to whole pixels.
            return Math.round(widths[column + 1] * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce l'altezza delle righe
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getHeight(int row) {

            // 35 units for the header row and 45 for data rows, scaled by density.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        @Override
        public int getItemViewType(int row, int column) {

            // Header cells get -1; column 2 gives 3, which getView maps to the image cell.
            return row != -1 ? column + 1 : -1;
        }

        @Override
        public int getViewTypeCount() {

            // Four types, 0 to 3: three text columns and one image column.
            return 4;
        }
    }

    /**
     * Table for one roto-translation group, laid out like the traverse table with four text
     * columns at indexes -1 to 2: point, north, east and total residual. parseRoto adds one row
     * per R31 line.
     */
    public class ResElabPlaniRotoAdapter extends BaseTableAdapter {

        /**
         * Display density taken from the context in the constructor and applied in getWidth and
         * getHeight.
         */
        private final float density;

        private final int[] widths = {100, 100, 100, 100, 100};

        private ArrayList<ResElabPlaniRoto> m_myData = new ArrayList<ResElabPlaniRoto>();

        public ResElabPlaniRotoAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        //******************************************************************************
        //! <summary>
        //   Aggiunge una riga alla tabella con i seguenti dati
        //! </summary>
        //! <param name="a_sPun">nome punto</param>
        //! <param name="a_sRicNord">valore nord</param>
        //! <param name="a_sRicEst">valore est</param>
        //! <param name="a_sScrTot">scarto totale</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addResElabPlaniRoto(String a_sPun,  String a_sRicNord, String a_sRicEst, String a_sScrTot) {

            // Rows keep the order of the R31 lines, so the table lists points in the order the
            // native output gives them.
            m_myData.add(new ResElabPlaniRoto(a_sPun, a_sRicNord, a_sRicEst, a_sScrTot));

        }

        @Override
        public int getRowCount() {

            return m_myData.size();
        }

        @Override
        public int getColumnCount() {

            // Columns -1 to 2 are drawn, four in all, and the view types cover each of them.
            return 3;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;

            // All four data types map to text cells; the column is shifted so getTextCell receives
            // 0 to 3.
            switch (getItemViewType(row, column)) {

                case 0:
                case 1:
                case 2:
                case 3:

                    view = getTextCell(row, column + 1, convertView, parent);
                    break;

                case -1:

                    view = getHeader(row, column + 1, convertView, parent);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna l'header in funzione al tipo di riga e colonna
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Header cells are created and styled once and then only relabelled from
            // m_sHeaders[column].
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle di testo
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            // New text cells always get the measurement cell background; unlike the distances
            // table, no row is left without it.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }

            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniRoto l_pData = m_myData.get(row);

                TextView l_myTextCell = (TextView) convertView;

                String l_sDataText = "";

                if (l_myTextCell != null) {
                    // Shifted column 0 is the point name, 1 north, 2 east and 3 total residual.
                    switch (column) {
                        case 0: {
                            l_sDataText = l_pData.m_sPun;
                        }
                        break;
                        case 1: {
                            l_sDataText = l_pData.m_sRicNord;
                        }
                        break;
                        case 2: {
                            l_sDataText = l_pData.m_sRicEst;
                        }
                        break;
                        case 3: {
                            l_sDataText = l_pData.m_sScrTot;
                        }
                        break;
                    }

                    l_myTextCell.setText(l_sDataText);
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce la larghezza delle colonne
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getWidth(int column) {

            // Entry column + 1 of widths, 100 units for every column, scaled to pixels.
            return Math.round(widths[column + 1] * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce l'altezza delle righe
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getHeight(int row) {

            // Same row heights as the other tables: 35 units for the header row and 45 for data
            // rows.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il tipo della cella
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getItemViewType(int row, int column) {

            // Header row -1 for every column, otherwise column + 1, from 0 to 3.
            return row != -1 ? column + 1 : -1;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il numero di tipi di cella
        //! </summary>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getViewTypeCount() {

            // Four data types for the four text columns.
            return 4;
        }
    }

    /**
     * Table for one station result group with two text columns, label at column -1 and value at
     * column 0. parseResult adds a row for each of PQR21, PQR31 and PQR41.
     */
    public class ResElabPlaniResultAdapter extends BaseTableAdapter {

        private final float density;

        /**
         * Three entries; columns -1 and 0 use entries 0 and 1.
         */
        private final int[] widths = {100, 100, 100};

        private ArrayList<ResElabPlaniResult> m_myData = new ArrayList<ResElabPlaniResult>();

        public ResElabPlaniResultAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        //******************************************************************************
        //! <summary>
        //   Aggiunge una riga alla tabella con i seguenti dati
        //! </summary>
        //! <param name="a_sDato">Dato da visualizzare</param>
        //! <param name="a_sValue">Valore del dato</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addResElabPlaniResult(String a_sDato,  String a_sValue) {

            // Labels are resource strings chosen by parseResult; the values are the text after the
            // underscore of the native line.
            m_myData.add(new ResElabPlaniResult(a_sDato, a_sValue));

        }

        @Override
        public int getRowCount() {

            return m_myData.size();
        }

        @Override
        public int getColumnCount() {

            // One data column, 0, plus the column at -1, so two columns are drawn: label and
            // value.
            return 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;

            // Types 0 and 1 are the label and value columns; getTextCell receives 0 or 1 after the
            // shift.
            switch (getItemViewType(row, column)) {

                case 0:
                case 1:

                    view = getTextCell(row, column + 1, convertView, parent);
                    break;

                case -1:

                    view = getHeader(row, column + 1, convertView, parent);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna l'header in funzione al tipo di riga e colonna
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Header style is set once at creation; recycled headers only get new text.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle di testo
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                // Every new text cell gets the measurement cell background, medium text and
                // centred gravity.
                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }

            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniResult l_pData = m_myData.get(row);

                TextView l_myTextCell = (TextView) convertView;

                String l_sDataText = "";

                if (l_myTextCell != null) {
                    // Shifted column 0 is the label and 1 the value; any other index leaves the
                    // text empty.
                    switch (column) {
                        case 0: {
                            l_sDataText = l_pData.m_sDato;
                        }
                        break;
                        case 1: {
                            l_sDataText = l_pData.m_sValue;
                        }
                        break;
                    }

                    l_myTextCell.setText(l_sDataText);
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce la larghezza delle colonne
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getWidth(int column) {

            // Only entries 0 and 1 are reached, since the columns are -1 and 0.
            return Math.round(widths[column + 1] * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce l'altezza delle righe
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getHeight(int row) {

            // Header row -1 is 35 units high and data rows 45, scaled by density.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il tipo della cella
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getItemViewType(int row, int column) {

            // Header row gives -1; columns -1 and 0 give 0 and 1.
            return row != -1 ? column + 1 : -1;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il numero di tipi di cella
        //! </summary>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getViewTypeCount() {

            // Two data types, one for each text column.
            return 2;
        }
    }

    /**
     * Table for one residual group: label at column -1, value at column 0 and a tolerance icon at
     * column 1. parseScarti adds four rows per group.
     */
    public class ResElabPlaniScartiAdapter extends BaseTableAdapter {

        private final float density;

        /**
         * Columns -1 to 1 use entries 0 to 2.
         */
        private final int[] widths = {100, 100, 100, 100};

        private ArrayList<ResElabPlaniScarti> m_myData = new ArrayList<ResElabPlaniScarti>();

        public ResElabPlaniScartiAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        //******************************************************************************
        //! <summary>
        //   Aggiunge una riga alla tabella con i seguenti dati
        //! </summary>
        //! <param name="a_sDato">Dato da visualizzare</param>
        //! <param name="a_sValue">Valore del dato</param>
        //! <param name="a_iToll">Stato della tolleranza</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        public void addResElabPlaniScarti(String a_sDato,  String a_sValue, int a_iToll) {

            // a_iToll is 1 for within tolerance, 0 for outside, and -1 for rows that show no icon,
            // as parseScarti passes them.
            m_myData.add(new ResElabPlaniScarti(a_sDato, a_sValue, a_iToll));

        }

        @Override
        public int getRowCount() {

            return m_myData.size();
        }

        @Override
        public int getColumnCount() {

            // Two data columns, 0 and 1, plus the column at -1, so three columns are drawn.
            return 2;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;

            // Types 0 and 1 are the label and value text; type 2, from column 1, is the tolerance
            // image.
            switch (getItemViewType(row, column)) {

                case 0:
                case 1:

                    view = getTextCell(row, column + 1, convertView, parent);
                    break;

                case -1:

                    view = getHeader(row, column + 1, convertView, parent);
                    break;

                case 2:

                    view = getImageCell(row, column + 1, convertView, parent);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna l'header in funzione al tipo di riga e colonna
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Header style is set only when the view is created; the caption comes from
            // m_sHeaders[column] after the shift.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle di testo
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                // New text cells get the measurement cell background, medium text and centred
                // gravity.
                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }

            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniScarti l_pData = m_myData.get(row);

                TextView l_myTextCell = (TextView) convertView;

                String l_sDataText = "";

                if (l_myTextCell != null) {
                    // Shifted column 0 is the label and 1 the value.
                    switch (column) {
                        case 0: {
                            l_sDataText = l_pData.m_sDato;
                        }
                        break;
                        case 1: {
                            l_sDataText = l_pData.m_sValue;
                        }
                        break;
                    }

                    l_myTextCell.setText(l_sDataText);
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Disegna le celle dello stato della tolleranza
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <param name="convertView">cella da usare</param>
        //! <param name="parent"></param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        private View getImageCell(int row, int column, View convertView, ViewGroup parent) {

            // New image cells get centred scaling and the cell background for every row, unlike
            // the distances table.
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
                ViewBackgroundHelper.setBackground(((ImageView) convertView), getResources().getDrawable(R.drawable.ltm_meascell));
            }

            if (row >= 0 && row < m_myData.size()) {

                ResElabPlaniScarti l_pData = m_myData.get(row);

                // 0 shows the red dot and 1 the green one. Any other value, such as the -1 that
                // parseScarti passes for PS11 and PS21 rows, sets no image, so the view shows
                // whatever drawable it already had.
                switch (l_pData.m_iToll) {
                    case 0: {
                        ((ImageView) convertView).setImageResource(R.drawable.lcb_ptfidseldot);
                    }
                    break;
                    case 1:
                        ((ImageView) convertView).setImageResource(R.drawable.lgb_limits_greenball);
                        break;
                }
            }

            return convertView;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce la larghezza delle colonne
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getWidth(int column) {

            // Entries 0 to 2 are reached for columns -1 to 1.
            return Math.round(widths[column + 1] * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce l'altezza delle righe
        //! </summary>
        //! <remarks>
        //! </remarks>
        //******************************************************************************
        @Override
        public int getHeight(int row) {

            // 35 units for the header row and 45 for data rows, scaled to pixels.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il tipo della cella
        //! </summary>
        //! <param name="row">posizione della riga</param>
        //! <param name="column">posizione della colonna</param>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getItemViewType(int row, int column) {
            // Header row gives -1; columns -1, 0 and 1 give 0, 1 and 2.
            return row != -1 ? column + 1 : -1;
        }

        //******************************************************************************
        //! <summary>
        //   Restituisce il numero di tipi di cella
        //! </summary>
        //! <remarks>
        //!
        //! </remarks>
        //******************************************************************************
        @Override
        public int getViewTypeCount() {

            // Three data types: two text columns and the image column.
            return 3;
        }
    }

    /**
     * One label and value pair of a station result table, filled by parseResult.
     */
    class ResElabPlaniResult
    {

        String m_sDato = "";
        String m_sValue = "";

        ResElabPlaniResult(String a_sDato, String a_sValue)
        {
            m_sDato = a_sDato;
            m_sValue = a_sValue;
        }
    }

    /**
     * One label and value pair of a residual table, plus the tolerance state read by
     * ResElabPlaniScartiAdapter.getImageCell.
     */
    class ResElabPlaniScarti
    {

        String m_sDato = "";
        String m_sValue = "";
        /**
         * -1 is the default, meaning no icon; parseScarti always passes an explicit value.
         */
        int m_iToll = -1;

        ResElabPlaniScarti(String a_sDato, String a_sValue, int a_iToll)
        {
            m_sDato = a_sDato;
            m_sValue = a_sValue;
            m_iToll = a_iToll;
        }
    }

    //******************************************************************************
    //! <summary>
    //  Segna che il cambio di stato del checkbox viene dall'utente
    //! </summary>
    //******************************************************************************
    View.OnTouchListener ChkCodeCheckedTouchListener = new View.OnTouchListener()
    {
        // Records that the next checked change comes from a user touch. Returning false lets the
        // checkbox handle the touch normally, so it still toggles and fires the checked-change
        // listener.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            // Set on every touch event. loadData resets it before calling setChecked, so only a
            // change that follows a touch is treated as a user edit.
            m_bCheckModifiedState = true;

            return false;

        }
    };

    //******************************************************************************
    //! <summary>
    //  Al cambio di stato del checkbox da parte dell'utente cambia la codifica del punto
    //! </summary>
    //******************************************************************************
    CompoundButton.OnCheckedChangeListener ChkCodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {

            // Programmatic setChecked calls in loadData arrive with the flag false and are
            // ignored. The flag is cleared before acting, so one touch allows exactly one coding
            // change.
            if (m_bCheckModifiedState == true)
            {
                m_bCheckModifiedState = false;
                // Any user toggle marks the host dialog's data as modified, even when no coding
                // change follows.
                m_Main.dataModified = true;

                // The coding is changed only for a point selection. The calculations group is
                // excluded, and group entries are created in createList with sub item data 0,
                // which fails the > 0 test.
                if(m_iItemData != ITEM_CALCOLI && m_iSubItemData > 0)
                {
                    findItemAndChangeCode();
                }
            }
        }
    };

    //******************************************************************************
    //! <summary>
    //  Cerco e cambio il tipo di codice nel punto
    //! </summary>
    //! <returns>
    //! true     : ha eseguito
    //! false    : non ha eseguito
    //! </returns>
    //******************************************************************************
    protected boolean findItemAndChangeCode(){

        // Returns false and changes nothing when the dialog uses automatic coding. Otherwise all
        // four coding checks are read first, and then only the first one that holds is toggled: an
        // active PO or OR coding is switched off and its Inv bit added, and an Inv bit is removed
        // and the coding switched back on.
        boolean l_bRet = false;
        if(m_Main.isCodeAuto() == false)
        {
            // The checks are stored before any change, so toggling one coding cannot make a later
            // branch match in the same call.
            boolean l_bIsCodedPO = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 2);
            boolean l_bIsCodedOR = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 0);
            boolean l_bIsCodedPOInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 32);
            boolean l_bIsCodedORInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 30);

            if(l_bIsCodedPO == true)
            {
                // The code word is read after Egn_SetCode, so the flag is merged into the word as
                // that call left it. Example: a word read back as 0x00000005 is written as
                // 0x04000005.
                NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 2, false);
                int l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
                l_iCode |= CodeEgnPOInv;
                NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
            }
            else if(l_bIsCodedOR == true)
            {
                // Same switch for the OR coding, using the CodeEgnORInv bit.
                NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 0, false);
                int l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
                l_iCode |= CodeEgnORInv;
                NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
            }
            else if(l_bIsCodedPOInv == true)
            {
                // Restores the PO coding and clears its bit with & ~. Example: 0x04000005 becomes
                // 0x00000005.
                NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 2, true);
                int l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
                l_iCode &= ~CodeEgnPOInv;
                NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
            }
            else if(l_bIsCodedORInv == true)
            {
                // Reverse step for the OR coding: the coding is switched back on and CodeEgnORInv
                // removed.
                NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 0, true);
                int l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
                l_iCode &= ~CodeEgnORInv;
                NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
            }
            // true is returned whenever manual coding is active, even if none of the four checks
            // matched and nothing changed.
            l_bRet = true;
        }

        return l_bRet;
    }

    //******************************************************************************
    //! <summary>
    //   Crea la lista degli elementi
    //! </summary>
    //! <remarks>
    //! </remarks>
    //******************************************************************************
    public void createList(){

        String l_sItem, l_sSubItem, l_sNomePun, l_sNomeSta;
        long l_pDatiStaElabor,l_pDatiPunElabor,l_pStaElabor,l_pPunElabor;
        int l_iNoSta, l_iNoPun;

        // Rebuilding the list resets the selection to -1 and drops all existing entries, so no
        // stale native pointer stays selected.
        m_iItemData = -1;
        m_iSubItemData = -1;
        m_ResList.clearAll();

        //PARAMETRI PER I CALCOLI
        l_sItem = getResources().getString(R.string.ResElab_PagePlani_Calc);
        // The first call for a group passes an empty child text, 0 and false; the three calls
        // after it add the calculation children with their SUBITEM ids.
        m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, "", 0, false);
        l_sSubItem = getResources().getString(R.string.ResElab_PagePlani_Dist);
        m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, l_sSubItem, SUBITEM_DIST, true);
        l_sSubItem = getResources().getString(R.string.ResElab_PagePlani_CalcPoli);
        m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, l_sSubItem, SUBITEM_POLI, true);
        l_sSubItem = getResources().getString(R.string.ResElab_PagePlani_RotoTrasl);
        m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, l_sSubItem, SUBITEM_ROTO, true);


        //STAZIONI CON I LORO PUNTI
        l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(m_Main.nativeHandle);
        // One group per planimetric station from the native data. The group's item data is the
        // station pointer from DatiStaElabor_GetSta, which loadData later compares against to find
        // the station again.
        for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
        {
            l_pDatiStaElabor  = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(m_Main.nativeHandle, l_iSta);
            l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta(l_pDatiStaElabor);
            l_sNomeSta = NativeLibGmw2dtgn.Egn_GetNome(l_pStaElabor);

            //Staz xxx - m_ResList
            l_sItem = getResources().getString(R.string.ResElab_PagePlani_Staz) + " : " + l_sNomeSta;
            // Group caption is the Staz label, " : " and the station name; this call uses the
            // overload with an extra true argument.
            m_ResList.addListSubItem(l_sItem, l_pStaElabor, "", 0, false, true);

            l_iNoPun = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(m_Main.nativeHandle, l_iSta);
            // Each point child carries its native pointer as sub item data. loadData and
            // findItemAndChangeCode pass that pointer straight to the native coding calls.
            for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++)
            {
                l_pDatiPunElabor  = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(m_Main.nativeHandle, l_iSta, l_iPun);
                l_pPunElabor = NativeLibGmw4uclc.DatiPunElabor_GetPun(l_pDatiPunElabor);
                l_sNomePun = NativeLibGmw2dtgn.Egn_GetNome(l_pPunElabor);

                //Nome Punto yyy - m_ResList
                m_ResList.addListSubItem(l_sItem, l_pStaElabor, l_sNomePun, l_pPunElabor, true);

            }
        }

        //Espando tutto
        m_ResList.expandAll();
        // After expanding every group, the list is asked to select index 0 with child -1.
        m_ResList.setItemtoSelect(0,-1);
    }

    //******************************************************************************
    //! <summary>
    //  Questa funzione si occupa di caricare i dati delle distanze
    //   e li riporta dentro la tabella
    //! </summary>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    protected void parseDist(){

        // A new list adapter and a first table adapter are made on each call. Each MEDIA line
        // closes the current table, adds it as a list row and starts a new table.
        ListElabPlaniAdapter l_ListAdapter = new ListElabPlaniAdapter(ListElabPlaniAdapter.LIST_TYPE_DIST);
        ResElabPlaniDistAdapter l_ResElabPlaniDistAdapter = new ResElabPlaniDistAdapter(m_Main);

        int l_iRib, l_iNoRib, l_iPos;
        String l_sItemTemp, l_sDaStaz, l_sAStaz, l_sDistOriz;
        boolean l_bIsInToll = false;

        //******************************************************************************
        //   Ogni riga in arrivo dalla libreria nativa contiene da stazione, a stazione
        //   e distanza orizzontale separate da spazi; la riga MEDIA chiude il gruppo
        //******************************************************************************

        //******************************************************************************
        //   Recupero il numero di righe
        //******************************************************************************
        l_iNoRib = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibPlan_Size( m_Main.nativeHandle );
        // Each native output line is parsed on its own; l_bIsInToll is reset first so that no flag
        // carries over from the previous line.
        for (l_iRib = 0; l_iRib < l_iNoRib; l_iRib++)
        {
            l_bIsInToll = false;
            l_sItemTemp = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibPlan_At( m_Main.nativeHandle, l_iRib );

            // Lines containing "Staz" anywhere are skipped, before trimming and case-sensitively.
            if(l_sItemTemp.contains("Staz")) continue;

            l_sItemTemp = l_sItemTemp.trim();

            // Tokens are split on the first space, and each remainder is trimmed, so runs of
            // spaces between tokens are tolerated. Example: "S1   S2  125.432  *" gives "S1", then
            // "S2", then "125.432" with remainder "125.432  *".
            l_iPos = l_sItemTemp.indexOf(' ');
            if (l_iPos >= 0)
            {
                l_sDaStaz = l_sItemTemp.substring(0, l_iPos);

                l_sItemTemp = l_sItemTemp.substring(l_iPos + 1).trim();

                l_iPos = l_sItemTemp.indexOf(' ');
                if (l_iPos >= 0)
                {
                    l_sAStaz = l_sItemTemp.substring(0, l_iPos);

                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1).trim();

                    l_iPos = l_sItemTemp.indexOf(' ');
                    if (l_iPos >= 0)
                    {
                        l_sDistOriz = l_sItemTemp.substring(0, l_iPos);

                        // With text after the distance, the row is within tolerance only if no '*'
                        // appears in the remainder. In the example above the '*' makes it out of
                        // tolerance.
                        if(l_sItemTemp.indexOf('*') == -1) l_bIsInToll = true;

                    }else {
                        // Exactly three tokens: the last one is the distance and the row counts as
                        // within tolerance.
                        l_sDistOriz = l_sItemTemp;

                        l_bIsInToll = true;
                    }

                    //******************************************************************************
                    //  Riempio l'adapter con i dati delle distanze
                    //******************************************************************************
                    l_ResElabPlaniDistAdapter.addResElabPlaniDist(l_sDaStaz, l_sAStaz, l_sDistOriz, l_bIsInToll);
                }
                else if(l_sDaStaz.compareTo("MEDIA") == 0)
                {
                    // A line of exactly two tokens whose first is MEDIA, such as "MEDIA 125.430",
                    // adds the mean as a row with an empty to-station and false, then closes the
                    // group. Lines of one token, and two-token lines not starting with MEDIA, add
                    // nothing.
                    String l_sMedia = l_sItemTemp.trim();
                    l_ResElabPlaniDistAdapter.addResElabPlaniDist(l_sDaStaz, "", l_sMedia, false);
                    l_ListAdapter.addRow(l_ResElabPlaniDistAdapter);
                    // Rows read after the last MEDIA line go into this new adapter, which is added
                    // to the list only if another MEDIA line follows.
                    l_ResElabPlaniDistAdapter = new ResElabPlaniDistAdapter(m_Main);
                }
            }
        }

        // The adapter is set only when at least one group was closed. Otherwise the ListView keeps
        // its previous adapter, which loadData has already emptied.
        if(l_ListAdapter.getCount() > 0) m_ListData.setAdapter(l_ListAdapter);
    }

    //******************************************************************************
    //! <summary>
    //   Parso i dati della Poligonale risultanti dalla libreria nativa
    //! </summary>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    void parsePoli(){

        // Traverse groups are built from coded lines "CODE_payload". P11 and P12 set the stations
        // heading, P21 adds table rows, P31/P32 set the angular line, and P41/P42 set the linear
        // line and close the group.
        ListElabPlaniAdapter l_ListAdapter = new ListElabPlaniAdapter(ListElabPlaniAdapter.LIST_TYPE_POLI);
        ResElabPlaniPoliAdapter l_ResElabPlaniPoliAdapter = new ResElabPlaniPoliAdapter(m_Main);

        String l_sItemTemp, l_sCode, l_sAStaz, l_sDaStaz = "";
        String l_sData1 = "", l_sData3 = "", l_sData4 = "";
        int l_iPol,l_iNoPol,l_iPos, l_iPosChar;

        //******************************************************************************
        //   Recupero il numero di righe della poligonale
        //******************************************************************************
        l_iNoPol = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolPlan_Size( m_Main.nativeHandle );
        for (l_iPol = 0; l_iPol < l_iNoPol; l_iPol++) {

            l_sItemTemp = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolPlan_At(m_Main.nativeHandle, l_iPol);

            // Lines without an underscore are ignored; everything before the first underscore is
            // the code.
            l_iPos = l_sItemTemp.indexOf('_');
            if (l_iPos >= 0)
            {
                l_sCode = l_sItemTemp.substring(0, l_iPos);

                // P11 only stores the from-station; the heading is formatted when P12 gives the
                // to-station, so P11 must come before P12 within a group.
                if (l_sCode.compareTo("P11") == 0)
                {
                    l_sDaStaz = l_sItemTemp.substring(l_iPos + 1);
                }
                else if (l_sCode.compareTo("P12") == 0)
                {
                    l_sAStaz = l_sItemTemp.substring(l_iPos + 1);

                    l_sData1 = getResources().getString(R.string.ResElab_PagePlani_PoliData1);
                    // Fills the PoliData1 resource with the from-station and to-station.
                    l_sData1 = String.format(Locale.US, l_sData1, l_sDaStaz, l_sAStaz);
                }
                else if (l_sCode.compareTo("P21") == 0)
                {
                    // A P21 payload needs four semicolon-terminated fields, for example
                    // "S1;100.000;200.000;0.0010;". A missing field leaves a null slot, and the
                    // trim calls below then throw.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    String[] l_ArData = new String[4];
                    for (int iCount = 0; iCount < 4; iCount++)
                    {
                        l_iPosChar = l_sItemTemp.indexOf(';');

                        if (l_iPosChar >= 0)
                        {
                            l_ArData[iCount] = l_sItemTemp.substring(0, l_iPosChar);
                            if (l_iPosChar < l_sItemTemp.length()) {

                                l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);
                            }
                        }
                    }

                    // Fields are trimmed, so spaces around the separators do not reach the table.
                    l_ResElabPlaniPoliAdapter.addResElabPlaniPoli(l_ArData[0].trim(), l_ArData[1].trim(), l_ArData[2].trim(), l_ArData[3].trim());
                }
                else if (l_sCode.compareTo("P31") == 0 || l_sCode.compareTo("P32") == 0)
                {
                    // Payload is "error;tolerance". A line without a semicolon leaves l_sData3 as
                    // it was.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    l_iPosChar = l_sItemTemp.indexOf(';');
                    if (l_iPosChar >= 0)
                    {
                        String l_sErrAng = l_sItemTemp.substring(0, l_iPosChar).trim();

                        l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);

                        String l_sTollAng = l_sItemTemp.substring(0).trim();

                        l_sData3 = getResources().getString(R.string.ResElab_PagePlani_PoliData2);

                        // P31 labels the line with the TollOut text and P32 with the TollIn text.
                        // getView later searches for these same texts to choose the red or green
                        // icon.
                        String l_sTypeToll = getResources().getString(l_sCode.compareTo("P31") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
                        l_sData3 = String.format(Locale.US, l_sData3, l_sErrAng, l_sTypeToll, l_sTollAng);
                    }
                }
                else if (l_sCode.compareTo("P41") == 0 || l_sCode.compareTo("P42") == 0)
                {
                    // Same "error;tolerance" split for the linear closure; a missing semicolon
                    // leaves l_sData4 as it was.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    l_iPosChar = l_sItemTemp.indexOf(';');
                    if (l_iPosChar >= 0)
                    {
                        String l_sErrLin = l_sItemTemp.substring(0, l_iPosChar).trim();
                        l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);
                        String l_sTollLin = l_sItemTemp.substring(0).trim();
                        l_sData4 = getResources().getString(R.string.ResElab_PagePlani_PoliData3);

                        // P41 takes the TollOut label and P42 the TollIn label, just as P31 and
                        // P32 do for the angular line.
                        String l_sTypeToll = getResources().getString(l_sCode.compareTo("P41") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
                        l_sData4 = String.format(Locale.US, l_sData4, l_sErrLin, l_sTypeToll, l_sTollLin);

                    }

                    // The group is closed on any P41 or P42 line, even one without a semicolon.
                    // l_sData1, l_sData3 and l_sData4 are not reset, so a group missing one of its
                    // lines shows the previous group's text for it.
                    l_ListAdapter.addRow(l_ResElabPlaniPoliAdapter, l_sData1, l_sData3, l_sData4);
                    l_ResElabPlaniPoliAdapter = new ResElabPlaniPoliAdapter(m_Main);

                }
            }
        }

        // The adapter is set only when at least one group was closed by a P41 or P42 line.
        if(l_ListAdapter.getCount() > 0) m_ListData.setAdapter(l_ListAdapter);
    }

    //******************************************************************************
    //! <summary>
    //  Questa funzione si occupa di caricare i dati dalle rototraslazioni
    //   e li riporta dentro la tabella
    //! </summary>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    protected void parseRoto(){

        // Roto-translation groups come from coded lines. R11 gives the stations, R21/R22 the
        // calculation type, R41/R51 extra values, R31 table rows, R61/R62 the maximum residual,
        // and R71/R72 the mean residual, which closes the group.
        ListElabPlaniAdapter l_ListAdapter = new ListElabPlaniAdapter(ListElabPlaniAdapter.LIST_TYPE_ROTO);
        ResElabPlaniRotoAdapter l_ResElabPlaniRotoAdapter = new ResElabPlaniRotoAdapter(m_Main);

        String l_sItemTemp, l_sData1, l_sData2, l_sData7, l_sData8, l_sCode;
        String l_sStaz;
        int l_iRoT,l_iNoRoT,l_iPos, l_iPosChar;

        // The four texts start empty and are not reset between groups, so a group without one of
        // these lines reuses the previous group's text.
        l_sData1 = "";
        l_sData2 = "";
        l_sData7 = "";
        l_sData8 = "";

        l_iNoRoT = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRoTPlan_Size(m_Main.nativeHandle);
        for (l_iRoT = 0; l_iRoT < l_iNoRoT; l_iRoT++)
        {
            l_sItemTemp = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRoTPlan_At(m_Main.nativeHandle, l_iRoT);

            l_iPos =  l_sItemTemp.indexOf('_');

            if (l_iPos >= 0)
            {
                l_sCode = l_sItemTemp.substring(0, l_iPos);

                if (l_sCode.compareTo("R11") == 0)
                {
                    // The stations line starts with the RotoData1 resource and a space;
                    // semicolon-terminated station names follow.
                    l_sData1 = getResources().getString(R.string.ResElab_PagePlani_RotoData1) + " ";

                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    l_iPosChar = l_sItemTemp.indexOf(";");

                    //******************************************************************************
                    //   Separo le stazioni
                    //******************************************************************************
                    while (l_iPosChar >= 0)
                    {
                        // Each name ending in ';' is appended, with " - " between names when more
                        // than one character remains. Example: "A;B;C;" gives "A - B - C" after
                        // the prefix, because nothing is left after "C;".
                        l_sStaz = l_sItemTemp.substring(0, l_iPosChar);
                        l_sData1 = l_sData1.concat(l_sStaz);

                        l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);

                        if (l_sItemTemp.length() > 1) l_sData1 = l_sData1.concat(" - ");

                        l_iPosChar = l_sItemTemp.indexOf(";");
                    }
                }
                else if (l_sCode.compareTo("R41") == 0)
                {
                    // Appends a formatted RotoData5 line and a line break to l_sData2.
                    String l_sData5 = getResources().getString(R.string.ResElab_PagePlani_RotoData5);
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1).trim();
                    l_sData5 = String.format(Locale.US, l_sData5, l_sItemTemp);
                    l_sData2 = l_sData2.concat(l_sData5 + "\r\n");
                }
                else if (l_sCode.compareTo("R51") == 0)
                {
                    // Appends the formatted RotoData6 line without a trailing line break.
                    String l_sData6 = getResources().getString(R.string.ResElab_PagePlani_RotoData6);
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1).trim();
                    l_sData6 = String.format(Locale.US, l_sData6, l_sItemTemp);
                    l_sData2 = l_sData2.concat(l_sData6);
                }
                else if (l_sCode.compareTo("R21") == 0 || l_sCode.compareTo("R22") == 0)
                {
                    // l_sData2 is replaced here, not appended to, so the R21/R22 line must come
                    // before the R41 and R51 lines of its group or it wipes them. R21 selects
                    // RotoData3 and R22 RotoData4, followed by two line breaks.
                    l_sData2 = getResources().getString(R.string.ResElab_PagePlani_RotoData2);
                    String l_sTypeCalc = getResources().getString(l_sCode.compareTo("R21") == 0 ? R.string.ResElab_PagePlani_RotoData3 : R.string.ResElab_PagePlani_RotoData4);
                    l_sData2 = String.format(Locale.US, l_sData2, l_sTypeCalc);
                    l_sData2 = l_sData2.concat("\r\n\r\n");
                }
                else if (l_sCode.compareTo("R31") == 0)
                {
                    // Same four-field semicolon split as P21: point, north, east and total
                    // residual. Each field must end with ';', or a null slot makes the trim calls
                    // throw.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    String[] l_ArData = new String[4];
                    for (int iCount = 0; iCount < 4; iCount++)
                    {
                        l_iPosChar = l_sItemTemp.indexOf(';');

                        if (l_iPosChar >= 0)
                        {
                            l_ArData[iCount] = l_sItemTemp.substring(0, l_iPosChar);
                            if (l_iPosChar < l_sItemTemp.length()) l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);
                        }
                    }

                    l_ResElabPlaniRotoAdapter.addResElabPlaniRoto(l_ArData[0].trim(), l_ArData[1].trim(), l_ArData[2].trim(), l_ArData[3].trim());

                }
                else if (l_sCode.compareTo("R61") == 0 || l_sCode.compareTo("R62") == 0)
                {
                    // Payload is "residual;tolerance"; R61 gets the TollOut label and R62 the
                    // TollIn label.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    l_iPosChar = l_sItemTemp.indexOf(';');
                    if (l_iPosChar >= 0)
                    {
                        String l_sScartoMax = l_sItemTemp.substring(0, l_iPosChar).trim();

                        l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);

                        String l_sTollMax = l_sItemTemp.substring(0).trim();

                        l_sData7 = getResources().getString(R.string.ResElab_PagePlani_RotoData7);

                        String l_sTypeToll = getResources().getString(l_sCode.compareTo("R61") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
                        l_sData7 = String.format(Locale.US, l_sData7, l_sScartoMax, l_sTypeToll, l_sTollMax);

                    }

                }
                else if (l_sCode.compareTo("R71") == 0 || l_sCode.compareTo("R72") == 0)
                {
                    // Same split for the mean residual; R71 gets the TollOut label and R72 the
                    // TollIn label.
                    l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                    l_iPosChar = l_sItemTemp.indexOf(';');
                    if (l_iPosChar >= 0)
                    {
                        String l_sScartoMedio = l_sItemTemp.substring(0, l_iPosChar).trim();

                        l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);

                        String l_sTollMedio = l_sItemTemp.substring(0).trim();

                        l_sData8 = getResources().getString(R.string.ResElab_PagePlani_RotoData8);

                        String l_sTypeToll = getResources().getString(l_sCode.compareTo("R71") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
                        l_sData8 = String.format(Locale.US, l_sData8, l_sScartoMedio, l_sTypeToll, l_sTollMedio);

                    }

                    // The group is closed on any R71 or R72 line, even without a semicolon, and a
                    // fresh table adapter starts for the next group.
                    l_ListAdapter.addRow(l_ResElabPlaniRotoAdapter,l_sData1, l_sData2, l_sData7, l_sData8);
                    l_ResElabPlaniRotoAdapter = new ResElabPlaniRotoAdapter(m_Main);
                }
            }
        }

        if(l_ListAdapter.getCount() > 0) m_ListData.setAdapter(l_ListAdapter);
    }

    //******************************************************************************
    //! <summary>
    //  Questa funzione si occupa di caricare i risultati della stazione
    //   e li riporta dentro la tabella
    //! </summary>
    //! <param name="a_pDatiStaElabor">dati della stazione elaborata</param>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    protected void parseResult(long a_pDatiStaElabor){

        // Station results are grouped in the same way: PQR11 to PQR14 set the heading, PQR21 and
        // PQR31 add rows, and PQR41 adds the last row and closes the group.
        ListElabPlaniAdapter l_ListAdapter = new ListElabPlaniAdapter(ListElabPlaniAdapter.LIST_TYPE_RESULT);
        ResElabPlaniResultAdapter l_ResElabPlaniResultAdapter = new ResElabPlaniResultAdapter(m_Main);

        int l_iRis,l_iNoStaRis,l_iPos;
        String l_sItemTemp, l_sCode, l_sData;
        String l_sData1 = "";

        //******************************************************************************
        //   Recupero il numero di risultati
        //******************************************************************************
        l_iNoStaRis = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(a_pDatiStaElabor);
        // Starts at index 1, so entry 0 of the native results never becomes a table row.
        for (l_iRis = 1; l_iRis < l_iNoStaRis; l_iRis++) {
            l_sItemTemp = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(a_pDatiStaElabor, l_iRis);

            l_iPos = l_sItemTemp.indexOf('_');
            if (l_iPos >= 0)
            {
                l_sCode = l_sItemTemp.substring(0, l_iPos);

                // The four heading codes only set l_sData1 and then continue, so a heading line
                // never adds a row.
                if (l_sCode.compareTo("PQR11") == 0 || l_sCode.compareTo("PQR12") == 0 ||
                    l_sCode.compareTo("PQR13") == 0 || l_sCode.compareTo("PQR14") == 0 )
                {
                    if (l_sCode.compareTo("PQR11") == 0)
                    {
                        l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);

                        // Only PQR11 uses its payload, formatted into Result1; PQR12 to PQR14 use
                        // fixed texts.
                        l_sData1 = String.format(Locale.US, getResources().getString(R.string.ResElab_PagePlaniQuota_Result1), l_sItemTemp);
                    }
                    else if (l_sCode.compareTo("PQR12") == 0)
                    {
                        l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result2);
                    }
                    else if (l_sCode.compareTo("PQR13") == 0)
                    {
                        l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result3);
                    }
                    else if (l_sCode.compareTo("PQR14") == 0)
                    {
                        l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result4);
                    }

                    continue;
                }

                // Each value row pairs a fixed resource label with the text after the underscore.
                if (l_sCode.compareTo("PQR21") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);

                    l_ResElabPlaniResultAdapter.addResElabPlaniResult(getResources().getString(R.string.ResElab_PagePlani_Result_Data1), l_sData);
                }
                else if (l_sCode.compareTo("PQR31") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);

                    l_ResElabPlaniResultAdapter.addResElabPlaniResult(getResources().getString(R.string.ResElab_PagePlani_Result_Data2), l_sData);
                }
                else if (l_sCode.compareTo("PQR41") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);

                    l_ResElabPlaniResultAdapter.addResElabPlaniResult(getResources().getString(R.string.ResElab_PagePlani_Result_Data3), l_sData);

                    // The heading in force when PQR41 arrives becomes field 1 of this list row; a
                    // fresh table then starts for the next group.
                    l_ListAdapter.addRow(l_ResElabPlaniResultAdapter, l_sData1);
                    l_ResElabPlaniResultAdapter = new ResElabPlaniResultAdapter(m_Main);
                }
            }
        }

        if(l_ListAdapter.getCount() > 0) m_ListData.setAdapter(l_ListAdapter);
    }

    //******************************************************************************
    //! <summary>
    //  Questa funzione si occupa di caricare gli scarti del punto
    //   e li riporta dentro la tabella
    //! </summary>
    //! <param name="a_pDatiPunElabor">dati del punto elaborato</param>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    protected void parseScarti(long a_pDatiPunElabor){

        // Residual groups: PS11 and PS21 add rows without an icon, PS31/PS32 and PS41/PS42 add
        // rows with a tolerance state, and PS41/PS42 also close the group.
        ListElabPlaniAdapter l_ListAdapter = new ListElabPlaniAdapter(ListElabPlaniAdapter.LIST_TYPE_SCARTI);
        ResElabPlaniScartiAdapter l_ResElabPlaniScartiAdapter = new ResElabPlaniScartiAdapter(m_Main);

        int l_iRis,l_iNoPunRis,l_iPos;
        String l_sItemTemp, l_sCode, l_sData;

        //******************************************************************************
        //   Recupero il numero di risultati
        //******************************************************************************
        l_iNoPunRis = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(a_pDatiPunElabor);
        // Starts at index 1 because entry 0 is the code that loadData compared with CodScarti
        // before calling here.
        for (l_iRis = 1; l_iRis < l_iNoPunRis; l_iRis++)
        {
            l_sItemTemp = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(a_pDatiPunElabor, l_iRis);

            l_iPos = l_sItemTemp.indexOf('_');
            if (l_iPos >= 0)
            {
                l_sCode = l_sItemTemp.substring(0, l_iPos);

                // PS11 and PS21 rows pass -1, which getImageCell treats as no icon.
                if (l_sCode.compareTo("PS11") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);
                    l_ResElabPlaniScartiAdapter.addResElabPlaniScarti(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data1), l_sData, -1);

                }
                else if (l_sCode.compareTo("PS21") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);

                    l_ResElabPlaniScartiAdapter.addResElabPlaniScarti(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data2), l_sData, -1);

                }
                else if (l_sCode.compareTo("PS31") == 0 || l_sCode.compareTo("PS32") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);
                    // The code ending in 1 is within tolerance (1) and the one ending in 2 is
                    // outside it (0).
                    int l_iToll = l_sCode.compareTo("PS31") == 0 ? 1 : 0;                           //* 0 not in toll, 1 in toll *//
                    l_ResElabPlaniScartiAdapter.addResElabPlaniScarti(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data3), l_sData, l_iToll);

                }
                else if (l_sCode.compareTo("PS41") == 0 || l_sCode.compareTo("PS42") == 0)
                {
                    l_sData = l_sItemTemp.substring(l_iPos + 1);
                    int l_iToll = l_sCode.compareTo("PS41") == 0 ? 1 : 0;                           //* 0 not in toll, 1 in toll *//
                    l_ResElabPlaniScartiAdapter.addResElabPlaniScarti(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data4), l_sData, l_iToll);

                    // Every group is captioned with the same Scarti resource text.
                    l_ListAdapter.addRow(l_ResElabPlaniScartiAdapter,getResources().getString(R.string.ResElab_PagePlani_Scarti));
                    l_ResElabPlaniScartiAdapter = new ResElabPlaniScartiAdapter(m_Main);
                }
            }
        }

        // Set only when at least one PS41 or PS42 line closed a group.
        if(l_ListAdapter.getCount() > 0) m_ListData.setAdapter(l_ListAdapter);
    }

    //******************************************************************************
    //! <summary>
    //   Recupera i dati da visualizzare in base a cosa è stato indicato nella lista
    //   Se è stato selezionato un calcolo mostra distanze, poligonale o rototraslazioni,
    //   se è stato selezionato un punto mostra la codifica e gli scarti,
    //   se è stata selezionata una stazione mostra i risultati
    //! </summary>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    protected void loadData(){

        long l_pDatiStaElabor;
        long l_pStaElabor;
        long l_pDatiPunElabor;
        long l_pPunElabor;
        int l_iNoSta;
        int l_iNoStaRis;
        String l_sItemTemp = "";

        // Clears the touch flag before any setChecked below, so the checked-change listener
        // ignores these programmatic changes. All three result views are hidden and the text is
        // blanked; each branch then shows only what it fills.
        m_bCheckModifiedState = false;
        m_ChkCode.setVisibility(View.GONE);
        m_EdtData.setVisibility(View.GONE);
        m_ListData.setVisibility(View.GONE);
        // The current list adapter is emptied next, so a parse method that finds no complete group
        // leaves an empty list rather than the previous page.
        m_EdtData.setText("");

        //Cancello le liste
        if (m_ListData.getAdapter() != null)((ListElabPlaniAdapter)m_ListData.getAdapter()).deleteAllRow();

        //Quando clicco sulla Lista "Calcoli"
        if (m_iItemData == ITEM_CALCOLI)
        {
            // A calculations selection whose sub item matches none of the three ids, such as the
            // group entry itself with 0, leaves everything hidden.
            switch ((int)m_iSubItemData)
            {
                case SUBITEM_DIST:
                    m_ListData.setVisibility(View.VISIBLE);
                    parseDist();
                    break;
                case SUBITEM_POLI:
                    m_ListData.setVisibility(View.VISIBLE);
                    parsePoli();
                    break;
                case SUBITEM_ROTO:
                    m_ListData.setVisibility(View.VISIBLE);
                    parseRoto();
                    break;
            }
            return;
        }

        //Quando clicco sul punto
        if (m_iItemData > 0 && m_iSubItemData > 0)
        {
            // Point selected. The checkbox is shown but clickable only with manual coding, and it
            // is half transparent while coding is automatic.
            m_ChkCode.setVisibility(View.VISIBLE);
            m_ChkCode.setClickable(!m_Main.isCodeAuto());
            m_ChkCode.setAlpha(m_Main.isCodeAuto() ? 0.5f : 1.0f);

            // Unlike findItemAndChangeCode, only three checks are read here. The box is ticked
            // when the PO or OR coding is active; otherwise its label is PO when the PO Inv check
            // holds and OR in every other case.
            boolean l_bIsCodedPO = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 2);
            boolean l_bIsCodedOR = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 0);
            boolean l_bIsCodedPOInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 32);

            if (l_bIsCodedPO == true || l_bIsCodedOR == true)
            {
                String l_sItemTemp1 = getResources().getString(l_bIsCodedPO ? R.string.ResElab_PagePlani_PO : R.string.ResElab_PagePlani_OR);
                m_ChkCode.setText(l_sItemTemp1);
                m_ChkCode.setChecked(true);
            }
            else
            {
                String l_sItemTemp1 = getResources().getString(l_bIsCodedPOInv ? R.string.ResElab_PagePlani_PO : R.string.ResElab_PagePlani_OR);
                m_ChkCode.setText(l_sItemTemp1);
                m_ChkCode.setChecked(false);
            }

            // The station and then the point are found again by pointer equality with the stored
            // selection, to reach the point's result data.
            l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(m_Main.nativeHandle);
            for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
            {
                l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(m_Main.nativeHandle, l_iSta);
                l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta( l_pDatiStaElabor );

                if(m_iItemData == l_pStaElabor)
                {
                    int l_iNoPun = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(m_Main.nativeHandle, l_iSta);
                    for (int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++)
                    {
                        l_pDatiPunElabor = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(m_Main.nativeHandle, l_iSta, l_iPun);
                        l_pPunElabor = NativeLibGmw4uclc.DatiPunElabor_GetPun(l_pDatiPunElabor);

                        if(m_iSubItemData == l_pPunElabor)
                        {
                            int l_iNoPunRis = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(l_pDatiPunElabor);
                            if(l_iNoPunRis > 0) {
                                //Il primo risultato indica se sono presenti gli scarti
                                l_sItemTemp = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(l_pDatiPunElabor, 0);
                                // Residuals are shown only when the first result entry equals the
                                // CodScarti resource text; otherwise only the checkbox is shown.
                                if(l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlani_CodScarti)) == 0)
                                {
                                    m_ListData.setVisibility(View.VISIBLE);
                                    parseScarti(l_pDatiPunElabor);
                                    return;
                                }
                            }
                            // Each of these returns ends the search once the station matched,
                            // whether or not the point or its residuals were found.
                            return;
                        }
                    }
                    return;
                }
            }

            return;
        }

        // Only a station group remains here: calculations and point selections have already
        // returned.
        if (m_iItemData > 0)
        {
            l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(m_Main.nativeHandle);
            for (int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
            {
                l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(m_Main.nativeHandle, l_iSta);
                l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta( l_pDatiStaElabor );

                if (m_iItemData != l_pStaElabor) continue;

                // Every result entry of the station is checked, not just the first. The "no
                // result" and "duplicate" codes set the status text, and the result code builds
                // the table list.
                l_iNoStaRis = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(l_pDatiStaElabor);
                for (int l_iRis = 0; l_iRis < l_iNoStaRis; l_iRis++)
                {
                    l_sItemTemp = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(l_pDatiStaElabor, l_iRis);

                    if(l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlani_CodNo)) == 0)
                    {
                        m_EdtData.setVisibility(View.VISIBLE);
                        m_EdtData.setText(getResources().getString(R.string.ResElab_PagePlani_No));
                    }
                    else if(l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodDupp)) == 0)
                    {
                        m_EdtData.setVisibility(View.VISIBLE);
                        m_EdtData.setText(getResources().getString(R.string.ResElab_PagePlaniQuota_Dupp));
                    }
                    else if(l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodResult)) == 0)
                    {
                        m_ListData.setVisibility(View.VISIBLE);
                        parseResult(l_pDatiStaElabor);
                    }
                }
                // The search stops at the first matching station.
                return;
            }
        }
    }

    //******************************************************************************
    //! <summary>BaseFragment
    //   Crea la vista da mostrare
    //! </summary>
    //! <param name="inflater">risorsa da cui prendere il file xml</param>
    //! <param name="container">dettagli grafici generali</param>
    //! <param name="savedInstanceState">bundle con le informazioni da ripristinare</param>
    //! <returns>
    //!   la vista della pagina
    //! </returns>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState)
    {

        // The base fragment setup runs first; its return value is not used, because this page
        // inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        final View l_RetView = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pageplani, container, false);

        final MercurioExpandableListView ResListView = (MercurioExpandableListView) l_RetView.findViewById(R.id.reselab_pageplani_list);

        // The list adapter gets this fragment as its IJDlgExpandableList callback, so selection
        // changes arrive in onExpandableListSelChanged.
        m_ResList = new JMercurioListAdapter();
        m_ResList.onCreate(getActivity().getBaseContext(),ResListView,this,savedInstanceState);

        m_ChkCode = (CheckBox) l_RetView.findViewById(R.id.reselab_pageplani_chkCode);
        m_EdtData = (EditText) l_RetView.findViewById(R.id.reselab_pageplani_edtData);
        m_ListData = (ListView) l_RetView.findViewById(R.id.reselab_pageplani_listData);

        // The touch listener must be in place with the change listener, because the change
        // listener acts only after a touch has set the flag.
        m_ChkCode.setOnTouchListener(ChkCodeCheckedTouchListener);
        m_ChkCode.setOnCheckedChangeListener(ChkCodeCheckedChangeListener);

        // Restores the last selection on recreation. createList, called just below, sets both
        // fields to -1 again.
        if (savedInstanceState != null) {
            m_iItemData = savedInstanceState.getLong(SAVED_BUNDLE_ITEMDATA);
            m_iSubItemData = savedInstanceState.getLong(SAVED_BUNDLE_SUBITEMDATA);
        }
        // m_Main must be assigned before createList and loadData, because both use its native
        // handle and coding mode.
        m_Main = (JDlgResElabMain) this.getActivity();
        createList();
        loadData();

        return l_RetView;
    }

    //******************************************************************************
    //! <summary>
    //  Called when a BaseFragment ExpandableList Selection changed
    //! </summary>
    //! <param name="a_bIsGroup">Is the selection a group view</param>
    //! <param name="a_iItemData">Data associated with the group</param>
    //! <param name="a_iSubItemData">Data associated with the item</param>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    @Override
    public void onExpandableListSelChanged(boolean a_bIsGroup, long a_iItemData, long a_iSubItemData)
    {
        // Refreshes when a group is selected or when either value changed; reselecting the same
        // child does not reload the page.
        boolean l_bNeedRefresh = a_bIsGroup || m_iItemData != a_iItemData || m_iSubItemData != a_iSubItemData;
        m_iItemData = a_iItemData;
        m_iSubItemData = a_iSubItemData;
        if (l_bNeedRefresh)
        {
            loadData();
        }
    }

    //******************************************************************************
    //! <summary>BaseFragment
    //  Called by the OS to have the fragment save it's instance state.
    //! </summary>
    //! <param name="savedInstanceState">Bundle object where the state should be saved</param>
    //! <remarks>
    //!
    //! </remarks>
    //******************************************************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores the two selection values under the keys that onCreateView reads back.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong(SAVED_BUNDLE_ITEMDATA, m_iItemData);
        savedInstanceState.putLong(SAVED_BUNDLE_SUBITEMDATA, m_iSubItemData);
    }
}
