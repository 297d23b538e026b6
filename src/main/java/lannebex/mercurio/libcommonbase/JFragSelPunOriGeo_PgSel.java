/*
 * Lets the user pick a reference point for the host JDlgSelPunOriGeoMain activity. An expandable
 * list offers GPS groups read from the native GPS library plus a single OriGeo entry, and a table
 * shows the points of whatever is chosen there. Each list selection arrives at
 * onExpandableListSelChanged, which stores the item and sub-item values, rebuilds the table
 * through fillGrid and redraws it. The nested MainGridViewAdapter holds the rows and at most one
 * ticked row, which canAdvance checks and getOriGeoPnt passes to the activity as oriGeoSel. The
 * list selection and the ticked row survive recreation through the saved-state bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.IJDlgExpandableList;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JMercurioListAdapter;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Implementing IJDlgExpandableList lets the list adapter report selection changes back through
 * onExpandableListSelChanged.
 */
public class JFragSelPunOriGeo_PgSel extends JMercurioFragment implements IJDlgExpandableList
{	
	protected TableFixHeaders	m_GridPoint;
	/**
	 * Background colour shared by the corner cell and the column header cells of the table.
	 */
	protected int				m_nHeaderColor;
	/**
	 * Column titles for the table; fillGrid swaps in the GPS or OriGeo set, and getHeader reads
	 * them again on every draw.
	 */
	protected String[]			m_sHeaders;

	JMercurioListAdapter		m_EgnList;
	Button m_BtnNext;
	
	/**
	 * Host activity, whose grpSel createList reads, so it must be assigned before createList runs.
	 */
	JDlgSelPunOriGeoMain		m_Activity;
	
	/**
	 * The Next button only delegates to the activity's confirmPoint; this fragment does no
	 * checking of its own here.
	 */
	OnSingleClickListener OnSelPunSelBtnNextClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			JDlgSelPunOriGeoMain l_Activity = (JDlgSelPunOriGeoMain) JFragSelPunOriGeo_PgSel.this.getActivity();
			l_Activity.confirmPoint();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Parent Create
		super.onCreateView(inflater, container, savedInstanceState);	

		// Build view
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pagesel, container, false);
		
		m_GridPoint = (TableFixHeaders)l_RetView.findViewById(R.id.selpunori_pagesel_tablePnt);	
		m_nHeaderColor = this.getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.selpunorigeo_pagesel_tablePnt);	
		// The adapter is built from the base context only for its display density, which scales
		// every row height and column width.
		MainGridViewAdapter l_TableAdapter = new MainGridViewAdapter(getActivity().getBaseContext());
		m_GridPoint.setAdapter(l_TableAdapter);
		
		MercurioExpandableListView	EgnListView = (MercurioExpandableListView)l_RetView.findViewById(R.id.selpunori_pagesel_list);
		m_EgnList = new JMercurioListAdapter();
		// Passing this fragment as the listener is what routes list clicks to
		// onExpandableListSelChanged.
		m_EgnList.onCreate(getActivity().getBaseContext(), EgnListView, this, savedInstanceState);
		
		
		m_BtnNext = (Button) l_RetView.findViewById(R.id.selpunori_pagesel_btnNext); 
		m_BtnNext.setOnClickListener(OnSelPunSelBtnNextClickListener);
	
		// Assigned here, ahead of createList below, because createList reads grpSel from it.
		m_Activity = (JDlgSelPunOriGeoMain)this.getActivity();
		
		// -1 means no ticked row, and it stays so unless a saved state restores one.
		int		l_iPntSel = -1;
		
		if(savedInstanceState != null)
		{
			m_iItemData			= savedInstanceState.getLong(SAVED_BUNDLE_ITEMDATA);
			m_iSubItemData 		= savedInstanceState.getLong(SAVED_BUNDLE_SUBITEMDATA);
			l_iPntSel			= savedInstanceState.getInt(SAVED_BUNDLE_PNTSEL);
		}

		
		createList();
		// With no saved state both values are -1, so this counts as a group selection: nothing is
		// selected and fillGrid returns early, leaving an empty table.
		onExpandableListSelChanged(m_iSubItemData == -1 ? true : false, m_iItemData, m_iSubItemData);
		
		// This must follow the grid fill, because setRowSelect ignores indexes outside the current
		// rows; with -1 it does nothing.
		l_TableAdapter.setRowSelect(l_iPntSel, true);

		return l_RetView;
	}
	
	private void createList()
	{
		int l_iItemSel		= -1;
		int l_iSubItemSel	= -1;
		
		// Only entries 1 and 5 of this array are used, as the headings for item 0 and item 1.
		String [] l_sItem = getResources().getStringArray(R.array.selpunori_pagesel_treeItem);
		
		// Group
		m_EgnList.addListSubItem(l_sItem[1], 0, "", 0, false);
		// A saved selection of item 0 with sub-data 0 points back at the group heading itself.
		if( m_iItemData == 0 && m_iSubItemData == 0 )
			l_iItemSel = 0;
		
		long l_pLibGps;
		int	l_iNoGrp;
		int	l_iGrp;
		
		l_pLibGps 	= NativeLibGmw8flce.GetLibGps();
		// The native GPS library handle and its group count bound the loop below.
		l_iNoGrp 	= NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);

		for(l_iGrp=0; l_iGrp<l_iNoGrp; l_iGrp++)
		{
			long	l_pGrp;
			String	l_sNomeGrp;
			
			l_pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			// The group already held in the activity's grpSel and groups whose CdElab is not valid
			// are left out of the list.
			if(l_pGrp != m_Activity.grpSel &&
				NativeLibGmw3dtgp.GrpGps_IsCdElabValid(l_pGrp))
			{
				l_sNomeGrp		= 	NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pGrp);
				
				// The sub-item data is the native group handle, which is why a saved
				// m_iSubItemData can be matched against l_pGrp just below.
				m_EgnList.addListSubItem(l_sItem[1], 0, l_sNomeGrp, l_pGrp, true);
				if( m_iItemData == 0 && m_iSubItemData == l_pGrp )
				{
					l_iItemSel		= 0;
					l_iSubItemSel	= l_iGrp;
				}
			}
		}

		// OriGeo
		m_EgnList.addListSubItem(l_sItem[5], 1, "", 0, false);
		if( m_iItemData == 1 && m_iSubItemData == 0 )
			l_iItemSel = 1;
		
				
		// All branches are expanded before the selection is applied, so a restored sub-item is
		// visible.
		m_EgnList.expandAll();
		m_EgnList.setItemtoSelect(l_iItemSel, l_iSubItemSel);
	}

	
	/**
	 * Maps the list item values 0 and 1 to the GPS and OriGeo table modes.
	 */
	private enum eListMode
	{
		eListGpsMode( 0 ),
		eListOriGeoMode(1);

		final int m_iValue;
		
		private eListMode(int a_iValue)
		{
			m_iValue = a_iValue;
		}
		
		/**
		 * Linear search over the constants; it returns null when no constant carries val.
		 */
		public static eListMode ValtoEnum(int val) 
		{
			eListMode RetVal = null;
			 
			for( eListMode tempTab : values() )
			{
				if( tempTab.m_iValue==val )
				{
					RetVal = tempTab;
					break;
				}
			}
			
			return RetVal;	
		}
	};
	
	/**
	 * Values of the current list selection: the item value and the sub-item data, which for a GPS
	 * group is its native handle; -1 means nothing chosen.
	 */
	long					m_iItemData = -1;
	long					m_iSubItemData = -1;
	static final String		SAVED_BUNDLE_ITEMDATA		= "iItemData";
	static final String		SAVED_BUNDLE_SUBITEMDATA	= "iSubItemData";
	static final String		SAVED_BUNDLE_PNTSEL			= "iPntSel";
	
	/**
	 * Rebuilds the table rows from the current list selection; the headers are chosen per mode,
	 * but the table only redraws when updateData is called afterwards.
	 */
	public void fillGrid()
	{
		MainGridViewAdapter l_GridAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		// Clearing first drops old rows and the ticked row even when the early return below leaves
		// the table empty.
		l_GridAdapter.deleteAllRow();
		
		if(m_iItemData == -1)
			return;
		
		eListMode eRet = eListMode.ValtoEnum((int)m_iItemData);
		
		switch(eRet)
		{
		case eListGpsMode:
			m_sHeaders = getResources().getStringArray(R.array.selpunori_pagesel_tablePnt);	
			
			// In GPS mode the table stays empty until a sub-item has been chosen.
			if(m_iSubItemData == -1)
				break;
			
			//-----  Grp
			long l_pLibGps = NativeLibGmw8flce.GetLibGps();
			
			// A one-element array serves as the out parameter that receives the group's index
			// inside the library.
			int	a_iArIndex[] = new int [1];
			NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(l_pLibGps, m_iSubItemData, a_iArIndex);
				
			int l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, a_iArIndex[0]);
			
			for(int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++)
			{
				long	l_pPunGps;
				String	l_sName;
				double	l_dCoordX;
				double	l_dCoordY;
				double	l_dCoordZ;
				
				l_pPunGps	= NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, a_iArIndex[0], l_iPun);
				
				// Points without valid XY are skipped, so row indexes count only the points
				// actually shown.
				if(!NativeLibGmw2dtgn.Egn_EstValidoXY(l_pPunGps))
					continue;
				
				l_sName 	= NativeLibGmw2dtgn.Egn_GetNome(l_pPunGps);
				l_dCoordX	= NativeLibGmw2dtgn.Egn_GetCoordX(l_pPunGps);
				l_dCoordY	= NativeLibGmw2dtgn.Egn_GetCoordY(l_pPunGps);
				l_dCoordZ	= NativeLibGmw2dtgn.Egn_GetCoordZ(l_pPunGps);
				
				// North comes from Y and east from X, each formatted with three decimals.
				String l_sNord = NativeLibMercurio.formatDouble(l_dCoordY, (byte)0, 3);
				String l_sEst = NativeLibMercurio.formatDouble(l_dCoordX, (byte)0, 3);
				String l_sQuota = NativeLibMercurio.formatDouble(l_dCoordZ, (byte)0, 3);
				
				// The point handle is kept as the row's item data for getOriGeoPnt.
				l_GridAdapter.addRow(l_sName, l_sNord, l_sEst, l_sQuota, l_pPunGps);
			}
			
			break;
		case eListOriGeoMode:
			m_sHeaders = getResources().getStringArray(R.array.selpunorigeo_pagesel_tablePnt);
			
			// OriGeo mode lists entries only when the sub-item is -1, that is when the OriGeo
			// entry itself is chosen.
			if(m_iSubItemData != -1)
				break;

			//-----  OriGeo
			long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
			
			int l_iNoOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(l_pLibCmp);
			
			for(int l_iPun = 0; l_iPun < l_iNoOriGeo; l_iPun++)
			{
				long	l_pOriGeo;
				String	l_sName;
				double	l_dCoordX;
				double	l_dCoordY;
				double	l_dCoordZ;
				
				l_pOriGeo	= NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(l_pLibCmp, l_iPun);
				
				// A zero handle yields no row.
				if(l_pOriGeo == 0)
					continue;
				
				l_sName 	= NativeLibGmw2dtgn.Egn_GetNome(l_pOriGeo);
				
				double[] l_dArCoordGeog = new double[3];
				// Index 0 feeds the latitude string, index 1 the longitude string and index 2 the
				// elevation.
				NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(l_pOriGeo, l_dArCoordGeog);
				
				l_dCoordX	= l_dArCoordGeog[0];
				l_dCoordY	= l_dArCoordGeog[1];
				l_dCoordZ	= l_dArCoordGeog[2];
				
				String l_sLat	= NativeLibGmw2cogr.StrLatSesgFromRadi(l_dCoordX, 3);
				String l_sLon	= NativeLibGmw2cogr.StrLonSesgFromRadi(l_dCoordY, 3);
				String l_sElev	= NativeLibMercurio.formatDouble(l_dCoordZ, (byte)0, 3);
				
				// The OriGeo handle is stored as the row's item data, the same way as GPS points.
				l_GridAdapter.addRow(l_sName, l_sLat, l_sLon, l_sElev, l_pOriGeo);
			}
			
			break;
		}
	}
	
	
	/**
	 * Called by the list adapter and once from onCreateView; the stored values drive fillGrid,
	 * then the adapter is notified so the table redraws.
	 */
	@Override
	public void onExpandableListSelChanged(boolean a_bIsGroup, long a_iItemData, long a_iSubItemData)
	{
		m_iItemData = a_iItemData;
		m_iSubItemData = a_iSubItemData;
		
		// A group click selects the item with sub-item -1; otherwise the sub-item data is passed
		// on.
		m_EgnList.setItemtoSelect((int)a_iItemData, a_bIsGroup ? -1 : (int)a_iSubItemData);
		
		fillGrid();
		
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		l_TableAdapter.updateData();
	}

	/**
	 * Lets the wizard move on only when a row is ticked, showing an error toast otherwise.
	 */
	@Override
	public boolean	canAdvance()
	{
		boolean	l_bCanAdvance = true;
		
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		// -1 means no row of the current list is ticked.
		if( l_TableAdapter.getRowSelect() == -1 )
		{
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			l_bCanAdvance = false;
		}
		
		return l_bCanAdvance;
	}
	
	/**
	 * Stores the ticked row's handle in the activity's oriGeoSel and returns true. With no ticked
	 * row the index is -1, getCellItemData gives 0, nothing is stored and false is returned.
	 */
	public boolean	getOriGeoPnt()
	{
		boolean l_bRet = false;
		
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int	l_iRowSel = l_TableAdapter.getRowSelect();
		long l_pItemData = l_TableAdapter.getCellItemData(l_iRowSel);
		
		if( l_pItemData != 0 )
		{
			((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = l_pItemData;
			l_bRet = true;
		}
		
		return l_bRet;
	}
	
	/**
	 * The keys written here are the ones onCreateView reads back when recreating the fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Save the current list and point selection
		savedInstanceState.putLong(SAVED_BUNDLE_ITEMDATA, m_iItemData);
		savedInstanceState.putLong(SAVED_BUNDLE_SUBITEMDATA, m_iSubItemData);
		
		MainGridViewAdapter l_TableAdapter = (MainGridViewAdapter)m_GridPoint.getAdapter();
		int	l_iRowSel = l_TableAdapter.getRowSelect();
		savedInstanceState.putInt(SAVED_BUNDLE_PNTSEL, l_iRowSel);
		
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	* The Nested adapter.
	*/
	public class MainGridViewAdapter extends BaseTableAdapter
    {
		/**
		 * Entry 0 is the checkbox column, at column -1, and the rest are the four data columns, in
		 * dp before density scaling.
		 */
		private final int[] widths = new int[] { 40, 120, 120, 120, 120 };
		
		public final float density;
		
		/**
		 * Index of the single ticked row, or -1; setRowSelect and deleteAllRow keep it in step
		 * with the rows' m_bSelect flags.
		 */
		private int		m_iRowSel = -1;
		
		
		/**
		 * One table row: the four display strings, the native handle behind them and the tick
		 * state.
		 */
		private class PntData
		{
			private final String [] data;
			private long 	m_pItemData;
			private boolean	m_bSelect;
			
			private PntData(String a_sNome, String a_sNord, String a_sEst, String a_sQuota, long a_pItemData)
			{
				// Column order matches the headers: name, then the two plane or geographic
				// coordinates, then height.
				this.data = new String[] { a_sNome, a_sNord, a_sEst, a_sQuota};
				m_pItemData = a_pItemData;
				m_bSelect = false;
			}
		}
		private ArrayList<PntData> m_myData;

        public MainGridViewAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
            
            m_myData = new ArrayList<PntData>();
        }

        /**
         * Picks the cell builder from getItemViewType; convertView is reused only within the same
         * type.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent)
        {
            View view = null;

            switch (getItemViewType(row, column))
            {
                case -1:
                    view = getFixCol(row, column, convertView, parent);
                    break;
                case 0:
                    view = getFixHeaderCol(row, column, convertView, parent);
                    break;
                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    view = getTextCell(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            return view;
        }
        
        /**
         * Builds the checkbox cell of a data row.
         */
        private View getFixCol(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
        		// The view is built only when it is not recycled. The tag, set below for every row,
        		// holds the row index that the click handler reads back.
        		convertView = new CheckBox(parent.getContext());
        		((CheckBox)convertView).setGravity(Gravity.CENTER);
        		((CheckBox)convertView).setBackgroundColor(Color.WHITE);
        		
        		(((CheckBox)convertView)).setOnClickListener(new View.OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				// The tag holds the row index, so a recycled checkbox reports the row it
        				// currently shows.
        				int l_iRowSel = (Integer)v.getTag();
        				
        				setRowSelect(l_iRowSel, ((CheckBox)v).isChecked());
        				// A full redraw is needed so the checkbox of the previously ticked row is
        				// shown cleared.
        				updateData();
        			}
        		});
        	}
            ((CheckBox)convertView).setTag(row);
            ((CheckBox)convertView).setChecked(isRowSelected(row));

            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) 
        {
        	// Styling is applied only to new views; the text below is set on every call because
        	// cells are recycled across rows.
        	if (convertView == null) 
        	{
        		convertView = new TextView(parent.getContext());
        		((TextView)convertView).setBackgroundColor(Color.WHITE);
        		
        		((TextView)convertView).setTextAppearance(getActivity().getBaseContext(), android.R.style.TextAppearance_Medium);
        		((TextView)convertView).setGravity(Gravity.CENTER);
        		((TextView)convertView).setTextColor(Color.BLACK);
        	}
        	
        	TextView myTextCell = (TextView)convertView;
        	if (myTextCell != null)  myTextCell.setText(getCellValue(row,column));
        	
        	return myTextCell;
        }

        /**
         * The top-left corner cell, above the checkbox column; its text is set once and never
         * changes.
         */
        private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView)convertView).setTypeface(null, Typeface.BOLD);
                ((TextView)convertView).setTextIsSelectable(false);
                ((TextView)convertView).setGravity(Gravity.CENTER);

                ((TextView)convertView).setText(getResources().getText(R.string.GenEmpty));
                ((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new TextView(parent.getContext());
                
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView)convertView).setTypeface(null, Typeface.BOLD);
                ((TextView)convertView).setTextIsSelectable(false);
                ((TextView)convertView).setGravity(Gravity.CENTER);
            	
                ((TextView)convertView).setText(getResources().getText(R.string.GenEmpty));
            	((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
            }
            // Header text is refreshed on every call because fillGrid swaps m_sHeaders between the
            // GPS and OriGeo sets.
            if (column >= 0)
                ((TextView)convertView).setText(m_sHeaders[column]);
            
            return convertView;
        }
        
        public void addRow(String a_sNome, String a_sNord, String a_sEst, String a_sQuota, long a_pItemData)
		{
        	m_myData.add( new PntData(a_sNome, a_sNord, a_sEst, a_sQuota, a_pItemData) );
		}
        
        /**
         * Resets the ticked row too, since its index would not match the new rows.
         */
        public void	deleteAllRow()
        {
        	m_myData.clear();
        	m_iRowSel = -1;
        }
        
        /**
         * Out-of-range rows or columns yield an empty string rather than an exception.
         */
        public String getCellValue(int a_iRow, int a_iCol)
        {
        	String l_sValue;
        	
        	if(a_iRow<0 || a_iRow>=m_myData.size() || a_iCol<0 || a_iCol>=this.getColumnCount())
    			l_sValue = "";
    		else
    		{
    			PntData l_PntData = m_myData.get(a_iRow);
    			l_sValue = l_PntData.data[a_iCol];
    		}
    		
			return l_sValue;
        }
        
        /**
         * Out-of-range rows, including -1 for no selection, yield 0, which getOriGeoPnt treats as
         * no point.
         */
        public long getCellItemData(int a_iRow)
        {
        	long l_pItemData;
        	
        	if(a_iRow<0 || a_iRow>=m_myData.size())
        		l_pItemData = 0;
        	else
        	{
        		PntData l_PntData = m_myData.get(a_iRow);
        		l_pItemData = l_PntData.m_pItemData;
        	}
        	
			return l_pItemData;
        }
        
        public boolean isRowSelected(int a_iRow)
        {
        	boolean l_bSelected;
        	
        	if(a_iRow<0 || a_iRow>=m_myData.size())
        		l_bSelected = false;
        	else
        	{
        		PntData l_PntData = m_myData.get(a_iRow);
        		l_bSelected = l_PntData.m_bSelect;
        	}
    		
			return l_bSelected;
        }
        
        public int getRowSelect()
        {
        	return m_iRowSel;
        }
        
        /**
         * Keeps a single selection. Example: with row 2 ticked, ticking row 5 clears row 2 and
         * sets m_iRowSel to 5; unticking row 5 then leaves m_iRowSel at -1.
         */
        public void setRowSelect(int a_iRow, boolean a_bSelect)
        {	
        	if(a_iRow<0 || a_iRow>=m_myData.size())
        		return;
        	
        	// The previous selection may refer to rows no longer present
        	if(m_iRowSel >= 0 && m_iRowSel < m_myData.size())
        	{
        		m_myData.get(m_iRowSel).m_bSelect = false;
        	}
        	
    		m_myData.get(a_iRow).m_bSelect = a_bSelect;
    		
    		m_iRowSel = a_bSelect ? a_iRow : -1;
        }
        
        public void updateData()
        {
        	notifyDataSetChanged();
        }

        @Override
        public int getColumnCount()
        {
            // The checkbox column at index -1 is not counted here.
            return 4;
        }

        @Override
        public int getRowCount()
        {
            return m_myData.size();
        }

        @Override
        public int getHeight(int row)
        {
            // Row -1 is the header. Example: at density 2.0 the header is 70 px and each data row
            // 90 px.
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        @Override
        public int getWidth(int column)
        {
            // Column -1 maps to widths[0]. Example: at density 2.0 the checkbox column is 80 px
            // and each data column 240 px.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getItemViewType(int row, int column)
        {
            // Column -1 with row -1 is the corner, type 0; column -1 alone is a checkbox, type -1;
            // row -1 alone is a header, type 1; anything else is a text cell, type 2.
            int itemViewType = -1;

            if (column == -1)
            {
                if (row == -1)
                    itemViewType = 0;
            }
            else
            {
                if (row == -1)
                    itemViewType = 1;
                else
                    itemViewType = 2;
            }

            return itemViewType;
        }

        @Override
        public int getViewTypeCount()
        {
            // Four types, matching the four cases that getView dispatches on.
            return 4;
        }
    }
}
