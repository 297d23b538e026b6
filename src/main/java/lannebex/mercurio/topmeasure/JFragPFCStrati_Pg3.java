/*
 * Fills a table with one row per selected point read from native code, and later rewrites each row
 * with measured values flagged against tolerances. initializePage builds the rows from the native
 * point list. A point with an entry gets a yellow marker and "- " placeholders. notifyFineMisure
 * and showMeasureDone then overwrite each row with formatted angle and distance values, put a "* "
 * prefix before any value out of tolerance, and set a green or red marker. The inner ListAdapter
 * holds the rows and at most one checked row. The centring and measuring buttons pass that row's
 * index to native code, using row 0 when nothing is checked. The header colour and captions loaded
 * in onCreateView are read by the adapter's cell builders when the grid draws.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragPFCStrati_Pg3 extends JFragPFCStrati_BaseGrid
{
	/**
	 * Background colour shared by the header row and the fixed checkbox column, including the
	 * top-left corner cell.
	 */
	protected int m_iHeaderColor;
	/**
	 * Header captions indexed by data column 0 to 4 in getHeader, so the string array resource
	 * needs at least five entries.
	 */
	protected String[] m_sHeaders;
	
	/**
	 * Marker codes stored in Item.m_iImage and mapped to star drawables in getImageCell;
	 * IMAGE_NONE leaves the image cell empty.
	 */
	private static final int IMAGE_NONE = -1;
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_GRE_MIS = 2;
	
    ////////////////////////////////////////////////////////////////////////////////////////////

	private ListAdapter m_rListAdapter;

	//----------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class runs first; m_btnCent and m_btnMeas, wired below, are base-class fields.
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);
		
		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.acqtopopfcstratipg3_tableHeaders);

	    m_btnCent.setOnClickListener(BtnCentListener);
	    m_btnMeas.setOnClickListener(BtnMeasListener);
		
		return l_RetView;
	}

	//----------------------------------------
	OnSingleClickListener BtnCentListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			// getSelMeasIndex returns -1 when no row is checked, and the point at index 0 is then
			// used, so a press with no selection acts on the first point.
			int iMeasIndex = m_rListAdapter.getSelMeasIndex();
			if (iMeasIndex<0) iMeasIndex = 0;
			
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(m_pEffettuaStrati, iMeasIndex, 3);
		}
	};

	//----------------------------------------
	OnSingleClickListener BtnMeasListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			int iMeasIndex = m_rListAdapter.getSelMeasIndex();
			if (iMeasIndex<0) iMeasIndex = 0;
			
			// The hosting activity is cast to JDlgPFCStrati_SheetBase, so hosting this fragment
			// elsewhere throws ClassCastException; the same index fallback as the centring button
			// applies.
			boolean bOkMeas = ((JDlgPFCStrati_SheetBase)getActivity()).measurePointPair(iMeasIndex, 3);

			// A false result from measurePointPair is shown to the user as an error toast.
			if (!bOkMeas)
				GToast.makeTextErr(getActivity(), R.string.ToastMsg_NoOutTollMeas, Toast.LENGTH_SHORT).show();
		}
	};

    ////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void initializePage() 
	{
		// A new adapter is built on each call, dropping any earlier rows and checkbox selection.
		m_rListAdapter = new ListAdapter(getActivity());

		// One row is added per selected point, so table row i matches point index i in the native
		// calls made by showMeasureDone.
		int iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		for(int i=0;i<iNumEgn;i++)
		{
			int iImage = IMAGE_NONE;
			String sName = "", sDistInc = "", sAngV="", sAngO="";

			// A zero handle means no entry for this point; the row is still added, with empty
			// texts and no marker, so row indices stay aligned with point indices.
			long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, i);
			if (pEgn != 0)
			{
				iImage = IMAGE_YEL_MIS;
				sName = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
				// The chained assignment puts the same "- " placeholder in all three value columns
				// until a measurement result replaces them.
				sDistInc = sAngV = sAngO = "- ";
			}

			m_rListAdapter.addItem(sName, sAngO, sAngV, sDistInc, iImage);
		}
		
		m_table.setAdapter(m_rListAdapter);
	}	

	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void notifyFineMisure()
	{
		// Every row is refreshed, then the table is invalidated so the grid redraws; each row
		// update also notifies the adapter.
		int iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		for(int i=0;i<iNumEgn;i++)
		{
			showMeasureDone(i);
		}

		m_table.invalidate();
	}

	//----------------------------------------
	@Override
	protected void showMeasureDone(int a_iIndPun)
	{
		// Rows whose point has a zero handle are left as they are.
		long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, a_iIndPun);
		if (pEgn != 0)
		{
			// A native measurement-data object is allocated for this call and deleted at the end
			// whether or not the reads below succeed.
			long pDvMsData = NativeLibGmw9obbp.CMeasData_Create();

			boolean[] vToll = new boolean[3];

			// The row is only rewritten when both native reads succeed; because of &&, the second
			// read is skipped when the tolerance read fails, and the row keeps its earlier
			// content.
			if (	NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(m_pEffettuaStrati, a_iIndPun, vToll) 	&& 
					NativeLibGmw9obbp.CEffettuaStrati_GetStDevMeasureForPt(m_pEffettuaStrati, a_iIndPun, pDvMsData)		)
			{
				boolean bTollAnOr,bTollAnVr,bTollDiIn;
				// The three flags go, in order, to the AngO column, the AngV column and the
				// distance column.
				bTollAnOr = vToll[0]; bTollAnVr = vToll[1]; bTollDiIn = vToll[2];

				int iImage;
				String sAngO,sAngV,sName,sDiInMark,sDiIn;

				// Green only when all three values are within tolerance; a single false flag makes
				// the row red. For example flags true, false, true give a red marker and a "* "
				// before the AngV value only.
				if (bTollAnOr && bTollAnVr && bTollDiIn) iImage = IMAGE_GRE_MIS;
				else									 iImage = IMAGE_RED_MIS;

				sName		= NativeLibGmw2dtgn.Egn_GetNome(pEgn);
				sAngO		= (bTollAnOr ? "" : "* ");
				sAngV		= (bTollAnVr ? "" : "* ");
				sDiInMark	= (bTollDiIn ? "" : "* ");

				// Both angles use formatDouble with arguments 0 and 5 and the distance uses 0 and
				// 4, each after its optional "* " marker.
				sAngO += NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngO(pDvMsData), 0, 5);
				sAngV += NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngV(pDvMsData), 0, 5);
				sDiIn = sDiInMark + NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetDistIncl(pDvMsData), 0, 4);

				m_rListAdapter.setItem(a_iIndPun, sName, sAngO, sAngV, sDiIn, iImage);
			}

			NativeLibGmw9obbp.CMeasData_Delete(pDvMsData);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    public class ListAdapter extends BaseTableAdapter
	{
    	/**
    	 * One table row: the displayed texts and marker code, plus the checkbox flag that
    	 * getSelMeasIndex scans and the change listener keeps up to date.
    	 */
    	public class Item
		{
			public String m_sName, m_sAngO, m_sAngV, m_sDistInc;
			public int m_iImage;
			public long m_pMeasData;
			public boolean m_bSelected;

			private Item(String a_sName, String a_sAngO, String a_sAngV, String a_sDistInc, int a_iImage)
			{
				m_sName = a_sName;
				m_sAngO = a_sAngO;
				m_sAngV = a_sAngV;
				m_sDistInc = a_sDistInc;
				m_iImage = a_iImage;
				m_pMeasData = 0;
				m_bSelected = false;
			}
		}
    	
    	public static final int COL_NAME = 0;
    	public static final int COL_DIR = 1;
    	public static final int COL_CAP = 2;
    	public static final int COL_ANGO = 3;
    	public static final int COL_ANGV = 4;
		public static final int COL_DISTINC = 5;

    	
        private ArrayList<Item> m_myData = new ArrayList<Item>();
        /**
         * Widths in dp indexed by column+1, so the fixed checkbox column -1 takes entry 0 and data
         * column 4 takes entry 5.
         */
        private final int widths[] = { 60, 60, 70, 80, 80, 80 };
        /**
         * Screen density used by getWidth and getHeight to turn dp into pixels.
         */
        private final float density;
        
        /**
         * Index of the checked row, or -1 when none; the change listener keeps it in step with the
         * items' m_bSelected flags.
         */
        int m_iSelIndex = -1;

        ///////////////////////////////////////////////////////////////////
        public ListAdapter(Activity a_rParent) 
        {
            m_myData = new ArrayList<Item>();

            density = a_rParent.getResources().getDisplayMetrics().density;
        }

        ///////////////////////////////////////////////////////////////////
        /**
         * Alternative constructor; savedInstanceState is not used.
         * @param a_rParent parent activity
         * @param savedInstanceState 
         */
        public ListAdapter(Activity a_rParent, Bundle savedInstanceState) 
        {
            m_myData = new ArrayList<Item>();
            
            density = a_rParent.getResources().getDisplayMetrics().density;
        }

        ///////////////////////////////////////////////////////////////////
        /**
         * Does not save any state.
         * @param savedInstanceState 
         */
        public void onSaveInstanceState(Bundle savedInstanceState) 
        {
        }
        
	    ///////////////////////////////////////////////////////////////////
        public void addItem(String a_sName, String a_sAngO, String a_sAngV, String a_sDistInc, int a_iImage)
        {
        	Item rItem = new Item(a_sName, a_sAngO, a_sAngV, a_sDistInc, a_iImage);
        	m_myData.add(rItem);

        	// Each add notifies the table, so building n rows triggers n refreshes.
        	notifyDataSetChanged();
        }
        
        ///////////////////////////////////////////////////////////////////
        public void setItem(int a_iIndex, String a_sName, String a_sAngO, String a_sAngV, String a_sDiIn, int a_iImage)
        {
        	// The index must be an existing row, or ArrayList.get throws
        	// IndexOutOfBoundsException; m_bSelected is not touched, so a refresh keeps the
        	// checked row.
        	Item rItem = m_myData.get(a_iIndex);
        	rItem.m_sName = a_sName;
        	rItem.m_sAngO = a_sAngO;
        	rItem.m_sAngV = a_sAngV;
        	rItem.m_sDistInc = a_sDiIn;
        	rItem.m_iImage = a_iImage;

        	notifyDataSetChanged();
        }

        ///////////////////////////////////////////////////////////////////
        public void clearItems()
        {
        	m_myData.clear();
        	notifyDataSetChanged();
        }
        
        ///////////////////////////////////////////////////////////////////
        public int getSelMeasIndex()
        {
        	// Linear scan returning the first checked row or -1; the change listener unchecks the
        	// previous row before another is checked, so at most one is found.
        	int iNumItems = m_myData.size();
        	
        	for(int i=0;i<iNumItems;i++)
        	{
        		Item rItem = m_myData.get(i);
        		if (rItem.m_bSelected)
        			return i;
        	}
        	return -1;
        }
        
        ///////////////////////////////////////////////////////////////////
        @Override
        public int getRowCount() 
        {
            return m_myData.size();
        }

        ///////////////////////////////////////////////////////////////////
        @Override
        public int getColumnCount() 
        {
            // Five data columns: the marker image in column 0 and text in columns 1 to 4; the
            // checkbox column is the fixed column -1 and is not counted.
            return 5;
        }

        ///////////////////////////////////////////////////////////////////
        //
        // Note that we reuse the view that is handed over by Android's view
        // management (aka convertView). It may be null the first time. In 
        // that case we create a new instance the view will get added to the
        // table structure automatically.
        //
        ///////////////////////////////////////////////////////////////////
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) 
        {
            // Types come from getItemViewType: 0 for the fixed column, 1 for the header row, 2 for
            // the image in column 0, and 3 to 6 for text columns 1 to 4.
            switch(getItemViewType(row, column))	
            {
                case 0:
                	convertView = getFixCol(row, column, convertView, parent);
                    break;

                case 1:
                    convertView = getHeader(row, column, convertView, parent);
                    break;

                case 2:
                    convertView = getImageCell(row, column, convertView, parent);
                    break;

                case 3:	// NAME
                case 4:	// ANGO
                case 5:	// ANGV
                case 6:	// DISTINC
                    convertView = getTextCell(row, column, convertView, parent);
                    break;

                default:
                    // Reached only for a type outside 0 to 6, that is a column index beyond 4.
                    throw new RuntimeException("row: " + row + " col: " + column);
            }

            return convertView;
        }

        CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    		{
    			// The isPressed check ignores changes made by setChecked while getFixCol binds a
    			// recycled checkbox, so only user taps change the selection.
    			if (buttonView.isPressed())
    			{	
    				// The tag holds the row index stored by getFixCol.
    				int iNewIndex = ((Integer)buttonView.getTag()).intValue();

    				if (isChecked)
    				{	
    					// Checking a new row clears the flag of the previously checked row and
    					// notifies the table, so its checkbox is redrawn unchecked.
    					if (m_iSelIndex != -1)
    					{
    						m_rListAdapter.m_myData.get(m_iSelIndex).m_bSelected = false;
    						notifyDataSetChanged();
    					}
    					
    					m_iSelIndex = iNewIndex;
    				}
    				else
    				{
    					m_iSelIndex = -1;
    				}

    				// The tapped row's own flag is set last, for both checking and unchecking.
    				m_rListAdapter.m_myData.get(iNewIndex).m_bSelected = isChecked;
    			}
    		}	
        };

        ///////////////////////////////////////////////////////////////////
        @Override
        public int getWidth(int a_iCol) 
        {
            // Example: at density 2.0, column 1 uses widths[2] = 70 dp, giving 140 px, and the
            // fixed column -1 uses widths[0].
            return Math.round(widths[a_iCol+1] * density);
        }

        ///////////////////////////////////////////////////////////////////
        @Override
        public int getHeight(int a_iRow) 
        {
            int dipHeight;

            // Row -1 is the header row at 35 dp; data rows are 45 dp, so at density 1.5 a data row
            // is round(67.5) = 68 px.
            if (a_iRow == -1)
            	 dipHeight = 35;
            else dipHeight = 45;

            return Math.round(dipHeight * density);
        }

        ///////////////////////////////////////////////////////////////////
        @Override
        public int getItemViewType(int row, int column) 
        {
            // The column is tested before the row, so the top-left corner cell at (-1, -1) also
            // gets type 0 and is built by getFixCol.
            if (column == -1)
                return 0; //header type of fixed column : CHECK BOX

            if (row == -1)
                return 1; // data cell type header

            // Data cells: column 0 gives type 2, the image cell, and columns 1 to 4 give types 3
            // to 6, the text cells.
            return column + 2;
        }

        ///////////////////////////////////////////////////////////////////
        @Override
        public int getViewTypeCount() 
        {
            return 9;
        }

        ///////////////////////////////////////////////////////////////////
        private View getFixCol(int row, int column, View convertView, ViewGroup parent) 
        {
            // Styling and the change listener are set only when a new view is created; a recycled
            // view keeps them and is just rebound below.
            if (convertView == null) 
            {
	            // The corner cell is a plain coloured View, while data rows get a CheckBox.
	            if (row != -1)	// Data rows
	            	convertView = new CheckBox(parent.getContext());
	            else// Top Left Corner (fisso)
	            	convertView = new View(parent.getContext());

            	convertView.setBackgroundColor(m_iHeaderColor);
            	
            	if (row != -1)	// Data rows
            	{
	    			((CheckBox)convertView).setOnCheckedChangeListener(OnSelCheckedChangeListener);

	    			((TextView)convertView).setTextIsSelectable(false);
	            	((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
	            	((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
            	}
            }

    		if (row != -1)	// Data rows
    		{
        		CheckBox l_MyCheck = (CheckBox)convertView;
            	Item l_CurrItem = m_myData.get(row);

            	// Rows are labelled from one, so row 0 shows "1".
            	String sCheckText = String.valueOf(row+1);
            	l_MyCheck.setText(sCheckText);
            	
            	// setChecked below restores the stored flag; the view is not pressed at that
            	// moment, so the listener ignores the change.
            	l_MyCheck.setTag(row);	// Salvo il numero di riga!
            	l_MyCheck.setChecked(l_CurrItem.m_bSelected);
    		}

            return convertView;
        }

        ///////////////////////////////////////////////////////////////////
        private View getHeader(int row, int column, View convertView, ViewGroup parent) 
        {
            // Header cells are styled once when created, and the caption is set on every bind from
            // m_sHeaders by column.
            if (convertView == null) 
            {
                convertView = new TextView(parent.getContext());
            	convertView.setBackgroundColor(m_iHeaderColor);

            	((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
            	((TextView)convertView).setTypeface(null, Typeface.BOLD);
            	((TextView)convertView).setTextIsSelectable(false);
            	((TextView)convertView).setGravity(Gravity.CENTER);

            	((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView)convertView).setText(m_sHeaders[column]);
            return convertView;
        }

        ///////////////////////////////////////////////////////////////////
        private View getTextCell(int row, int column, View convertView, ViewGroup parent) 
        {
            if (convertView == null) 
            {
                convertView = new TextView(parent.getContext());
            	((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
            	((TextView)convertView).setGravity(Gravity.CENTER);
            }

            // Out-of-range rows, such as the header row -1, leave a recycled view's text
            // unchanged.
            if (row >= 0 && row < m_myData.size()) 
            {
            	String sDataText = "";
            	Item rCurrItem = m_myData.get(row);

                TextView myTextCell = (TextView)convertView;

                if (myTextCell != null)
                {
                	// Columns outside 1 to 4 match no case and show an empty string.
                	switch(column)
                	{
                		case 1:	// NAME
                			sDataText = rCurrItem.m_sName;
                			break;

                		case 2:	// ANGO
                			sDataText = rCurrItem.m_sAngO;
                			break;

                		case 3:	// ANGV
                			sDataText = rCurrItem.m_sAngV;
                			break;

                		case 4:	// DISTINC
                			sDataText = rCurrItem.m_sDistInc;
                			break;
                	}

                	myTextCell.setText(sDataText);
                }
            }

            return convertView;
        }

        ///////////////////////////////////////////////////////////////////
        private View getImageCell(int row, int column, View convertView, ViewGroup parent) 
        {
            if (convertView == null) 
            {
                convertView = new ImageView(parent.getContext());
            }

            if (row >= 0 && row < m_myData.size()) 
            {
                Item rCurrItem = m_myData.get(row);

                ImageView myImageCell = (ImageView)convertView;
                if (myImageCell != null)
                {
                	// IMAGE_NONE and any unknown code leave iImageId at -1, and the drawable is
                	// then cleared so a recycled cell shows no stale marker.
                	int iImageId = -1;
                	switch(rCurrItem.m_iImage)
                	{
                		case IMAGE_RED_MIS: iImageId = R.drawable.ltm_star_red;		break;
                		case IMAGE_YEL_MIS: iImageId = R.drawable.ltm_star_yellow;	break;
                		case IMAGE_GRE_MIS: iImageId = R.drawable.ltm_star_green;	break;
                	}
                	
                	if (iImageId != -1)
                		myImageCell.setImageResource(iImageId);
                	else
                		myImageCell.setImageDrawable(null);
                }
            }

            return convertView;
        }
    }
}
