/*
 * Fills a grid with one row per measurement, reading values, differences and tolerance flags from
 * native handles. initializePage creates the ListAdapter and seeds the done-measure count.
 * notifyMeasureDone appends a row for one new measure with no differences, and notifyFineMisure
 * clears the grid and rebuilds every row, differences included, through showMeasureDone. A
 * checkbox in the fixed column marks at most one row. The centre and re-measure buttons read the
 * native measure handle of that row through getSelMeasData.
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
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragPFCStrati_Pg2 extends JFragPFCStrati_BaseGrid
{
	/**
	 * Codes stored in Item.m_iImage that getImageCell maps to a red, yellow or green star;
	 * IMAGE_NONE leaves the cell empty.
	 */
	private static final int IMAGE_GRE_MIS = 2;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_NONE = -1;
	
	/**
	 * Created in initializePage and dereferenced by both button listeners and both notify methods,
	 * so initializePage must run before any of them.
	 */
	private ListAdapter m_rListAdapter;
	/**
	 * Loaded in onCreateView and used as the background of header cells and of fixed-column cells.
	 */
	protected int m_iHeaderColor;
	/**
	 * Indexed by data column 0..13 in getHeader, so the resource array needs at least 14 entries.
	 */
	protected String[] m_sHeaders;
	
	public JFragPFCStrati_Pg2()
	{
		
	}

	/**
	 * When no row is selected, getSelMeasData returns 0 and that 0 is passed to the native call as
	 * it is.
	 */
	OnSingleClickListener BtnCentListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
        {
			long pMeasData = m_rListAdapter.getSelMeasData();
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto3(m_pEffettuaStrati, pMeasData);
        }
	};
	
	OnSingleClickListener BtnMeasListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			long pMeasData = m_rListAdapter.getSelMeasData();
			// The rerun is only requested for a non-zero handle, and the error toast appears only
			// when the rerun returns false; the cast requires the host activity to be a
			// JDlgPFCStrati_SheetBase.
			if(pMeasData != 0 && !((JDlgPFCStrati_SheetBase)getActivity()).rerunMeasure(pMeasData))
				GToast.makeTextErr(getActivity(),R.string.ToastMsg_NoAutMeas, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View l_RetView = super.onCreateView(inflater,container,savedInstanceState);
		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.acqtopopfcstratipg2_tableHeaders);
		
		m_btnCent.setOnClickListener(BtnCentListener);
		m_btnMeas.setOnClickListener(BtnMeasListener);
        return l_RetView;
	}		
	
	@Override
	protected void initializePage() 
	{
		// A fresh adapter starts with no rows and no selection, and rows arrive later through the
		// notify methods.
		m_rListAdapter = new ListAdapter(getActivity());
		m_table.setAdapter(m_rListAdapter);
		// The last argument takes 0 and 1, the same values showMeasureDone maps to Dir and Cap,
		// and the two counts are summed.
		int iNumDoneMeasDir = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati,0,0);
		int iNumDoneMeasCap = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati,0,1);
		m_iNumDoneMeas = iNumDoneMeasDir + iNumDoneMeasCap;		
	}
	
	/**
	 * Row -1 is the header row and column -1 is the fixed checkbox column; data rows and columns
	 * start at 0.
	 */
	public class ListAdapter extends BaseTableAdapter 
	{
		/**
		 * Holds the already formatted text for each column, the star image code, the native
		 * measure handle, and the selection flag that the checkbox listener toggles.
		 */
		public class Item 
		{
			public String m_sName;
			public String m_sNumMis;
			public String m_sMir;
			public String m_sAngO;
			public String m_sAngV;
			public String m_sDistIncl;
			public String m_sDiffAngO;
			public String m_sDiffAngV;
			public String m_sDiffDistIncl;
			public String m_sDiffEst;
			public String m_sDiffNord;
			public String m_sDiffQuote;
			public String m_sDiffTot;
			public int m_iImage;
			public long m_pMeasData;
			public boolean m_bSelected;
			
			private Item(String a_sName, String a_sNumMis, String a_sMir, String a_sAngO, String a_sAngV,String a_sDistIncl
						,String a_sDiffAngO, String a_sDiffAngV, String a_sDiffDistIncl
						,String a_sDiffEst, String a_sDiffNord, String a_sDiffQuote, String a_sDiffTot
						,int a_iImage, long a_pMeasData) 
			{
				m_sName = a_sName;
				m_sNumMis = a_sNumMis;
				m_sMir = a_sMir;
				m_sAngO = a_sAngO;
				m_sAngV = a_sAngV;
				m_sDistIncl = a_sDistIncl;
				m_sDiffAngO = a_sDiffAngO;
				m_sDiffAngV = a_sDiffAngV;
				m_sDiffDistIncl = a_sDiffDistIncl;
				m_sDiffEst = a_sDiffEst;
				m_sDiffNord = a_sDiffNord;
				m_sDiffQuote = a_sDiffQuote;
				m_sDiffTot = a_sDiffTot;
				m_iImage = a_iImage;
				m_pMeasData = a_pMeasData;
				m_bSelected = false;
			}
		}
	
		private ArrayList<Item> m_myData = new ArrayList<Item>();
		/**
		 * Holds 15 widths in dp, indexed by column+1, so index 0 is the fixed column -1 and
		 * indexes 1..14 are the data columns 0..13.
		 */
		private final int[] widths = 
		{ 
			60, 60, 70, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110
		};
		private final float density;
		/**
		 * Index of the checked row, or -1 when no row is checked; it is kept in step with the
		 * m_bSelected flags.
		 */
		int m_iSelIndex = -1;
		
		public ListAdapter(Activity activity) 
		{
			m_myData = new ArrayList<Item>();
			density = activity.getResources().getDisplayMetrics().density;
		}

		/**
		 * The Bundle is not read, so this builds the same empty adapter as the other constructor.
		 */
		public ListAdapter(Activity activity, Bundle savedInstanceState) 
		{
			m_myData = new ArrayList<Item>();
			density = activity.getResources().getDisplayMetrics().density;
		}
		
		public void addItem(String a_sName, String a_sNumMis, String a_sMir, String a_sAngO, String a_sAngV,String a_sDistIncl
				,String a_sDiffAngO, String a_sDiffAngV, String a_sDiffDistIncl
				,String a_sDiffEst, String a_sDiffNord, String a_sDiffQuote, String a_sDiffTot
				,int a_iImage, long a_pMeasData) 
		{
			Item rItem = new Item(a_sName, a_sNumMis, a_sMir, a_sAngO, a_sAngV, a_sDistIncl
							, a_sDiffAngO, a_sDiffAngV, a_sDiffDistIncl
							, a_sDiffEst, a_sDiffNord, a_sDiffQuote, a_sDiffTot
							, a_iImage, a_pMeasData);
			
			m_myData.add(rItem);
			// Each added row triggers its own refresh, so a rebuild of N rows notifies N times.
			notifyDataSetChanged();
		}

		public void clearItems() 
		{
			m_myData.clear();
			// The selection is reset together with the rows so no stale index points past the new,
			// shorter list.
			m_iSelIndex = -1;
			notifyDataSetChanged();
		}

		/**
		 * Scans for the first row whose flag is set and returns its handle, or 0 when none is set
		 * or the selected row was stored with handle 0.
		 */
		public long getSelMeasData() 
		{
			for (int i = 0; i < m_myData.size(); i++) 
			{
    			Item rItem = m_myData.get(i);
    			if(rItem.m_bSelected)
    				return rItem.m_pMeasData;
    		}
			return 0;
		}
				
		public void onSaveInstanceState(Bundle savedInstanceState) 
		{
			
		}

		@Override
		public int getRowCount() 
		{
			return m_myData.size();
		}

		@Override
		public int getColumnCount() 
		{
			// These 14 data columns are column 0 (the image) plus columns 1..13 (text), matching
			// widths[1..14] and view types 2..15.
			return 14;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) 
		{
			// For example, row 3 column 5 gives type 7, a text cell, and column 0 gives type 2,
			// the image. Row -1 gives 1, and any cell in column -1, the header corner included,
			// gives 0.
			final int type = getItemViewType(row, column);

			View view = null;
			switch (type) {
			case 0:
				view = getFixCol(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getImageCell(row, column, convertView, parent);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				view = getTextCell(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("row: " + row + " col: " + column);
			}
			return view;
		}

		@Override
		public int getWidth(int column) 
		{
			// For example, column 0 reads widths[1] = 60 dp, which at density 2.0 becomes 120 px.
			return Math.round(widths[column+1] * density);
		}

		@Override
		public int getHeight(int row) 
		{
			// The header is 35 dp high and data rows 45 dp; at density 1.5 they round to 53 px and
			// 68 px.
			int h;
			if (row == -1) 
			{
				h = 35;
			} 
			else 
			{
				h = 45;
			}
			
			return Math.round(h * density);
		}

		/**
		 * There are several types of Views:
		 * 
		 * 0 for cells in the fixed column, 1 for cells in the header row,
		 * 2 for cells in the first data column that contain an image,
		 * 3+ for all other cells
		 */
		@Override
		public int getItemViewType(int row, int column) 
		{
			// The column is tested first, so the corner cell (row -1, column -1) is type 0, not a
			// header.
			return (column == -1) ? 0 : ((row == -1) ? 1 : column + 2);
		}

		@Override
		public int getViewTypeCount() 
		{
			// Must equal the number of types getItemViewType can return, 0..15.
			return 16; // 14 cols + header + fix
		}

		private View getFixCol(int row, int column, View view, ViewGroup parent) 
		{
			// A recycled view is replaced when its kind does not fit the row. Data rows need a
			// CheckBox and the header corner a plain View; a CheckBox arriving for row -1 makes
			// both sides differ, so a new View is built.
			if (view == null || (row != -1) != (view instanceof CheckBox)) 
			{
				if(row != -1)
					view = new CheckBox(parent.getContext());
				else
					view = new View(parent.getContext());
				view.setBackgroundColor(m_iHeaderColor);
				
				// The listener and text styling are set only when the CheckBox is created, and
				// recycled ones keep them.
				if(row != -1)
				{
					((CheckBox) view).setOnCheckedChangeListener(OnSelCheckedChangeListener);
					((TextView) view).setTextIsSelectable(false);
					((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
					((TextView) view).setTextColor(JFragPFCStrati_Pg2.this.getResources().getColor(android.R.color.white));
				}
			}
			if(row != -1)
			{
				CheckBox l_MyCheck = (CheckBox)view;
				Item l_CurrItem = m_myData.get(row);
				// The label is the 1-based row number, while the tag keeps the 0-based index that
				// the listener uses to find the Item.
				l_MyCheck.setText(String.valueOf(row+1));
				l_MyCheck.setTag(row);
				// This programmatic setChecked also fires the listener, which ignores it because
				// the button is not pressed.
				l_MyCheck.setChecked(l_CurrItem.m_bSelected);
			}
			return view;
		}
		
		CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
		{
	        @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
	        	// Only a user's press changes the selection; changes made while binding recycled
	        	// checkboxes are not reported here.
	        	if(buttonView.isPressed())
	        	{
	        		int iNewIndex = (int) buttonView.getTag();
	        		if(isChecked)
	        		{
	        			// Checking a new row clears the old row's flag and redraws, so the old
	        			// checkbox shows unticked and only one row stays selected.
	        			if(m_iSelIndex != -1)
	        			{
	        				m_rListAdapter.m_myData.get(m_iSelIndex).m_bSelected = false;
	        				ListAdapter.this.notifyDataSetChanged();
	        			}
	        			
	        			m_iSelIndex = iNewIndex;
	        		}
	        		else
	        		{
	        			// Unchecking the selected row leaves no row selected, so getSelMeasData
	        			// returns 0 afterwards.
	        			m_iSelIndex = -1;
	        		}
	        		
	        		m_rListAdapter.m_myData.get(iNewIndex).m_bSelected = isChecked;
	        	}
	        }
	    };
		
		private View getHeader(int row, int column, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				// Header cells use a large bold white centred style over the header colour.
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(JFragPFCStrati_Pg2.this.getResources().getColor(android.R.color.white));
			}
			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
			}
			// Guards against row -1 or an index beyond the list; such cells keep whatever text the
			// recycled view had.
			if ((row >= 0) && (row < m_myData.size())) 
			{
				Item rCurrItem = m_myData.get(row);
				TextView myTextCell = (TextView) convertView;
				if (myTextCell != null) 
				{
					String sDataText = "";
					// Column 0 is an image cell and never reaches here; any column outside 1..13
					// falls to the default and shows an empty string.
					switch(column)
					{
						case 1:
							sDataText = rCurrItem.m_sName;
							break;
						case 2:
							sDataText = rCurrItem.m_sNumMis;
							break;
						case 3:
							sDataText = rCurrItem.m_sMir;
							break;
						case 4:
							sDataText = rCurrItem.m_sAngO;
							break;
						case 5:
							sDataText = rCurrItem.m_sAngV;
							break;
						case 6:
							sDataText = rCurrItem.m_sDistIncl;
							break;					
						case 7:
							sDataText = rCurrItem.m_sDiffAngO;
							break;
						case 8:
							sDataText = rCurrItem.m_sDiffAngV;
							break;
						case 9:
							sDataText = rCurrItem.m_sDiffDistIncl;
							break;
						case 10:
							sDataText = rCurrItem.m_sDiffEst;
							break;
						case 11:
							sDataText = rCurrItem.m_sDiffNord;
							break;
						case 12:
							sDataText = rCurrItem.m_sDiffQuote;
							break;
						case 13:
							sDataText = rCurrItem.m_sDiffTot;
							break;
						default:
							break;
					}
					myTextCell.setText(sDataText);
				}
			}
			return convertView;
		}
		
		private View getImageCell(int row, int column, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = new ImageView(parent.getContext());
			}
			if ((row >= 0) && (row < m_myData.size())) 
			{
				Item rCurrItem = m_myData.get(row);
				ImageView myImageCell = (ImageView) convertView;
				if(myImageCell != null)
				{
					// -1 marks that no drawable was chosen.
					int iImageId = -1;
					switch(rCurrItem.m_iImage)
					{
						case IMAGE_RED_MIS:
							iImageId = R.drawable.ltm_star_red;
							break;
						case IMAGE_YEL_MIS:
							iImageId = R.drawable.ltm_star_yellow;
							break;
						case IMAGE_GRE_MIS:
							iImageId = R.drawable.ltm_star_green;
							break;
						case IMAGE_NONE:
							break;
						default:
							break;
					}
					// For IMAGE_NONE or an unknown value, the image on the view is cleared.
					if(iImageId != -1)
						myImageCell.setImageResource(iImageId);
					else
						myImageCell.setImageDrawable(null);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Builds one table row from a point index and native handles; a_pMeasDiff and a_pCoorDiff may
	 * be 0, in which case their columns stay empty.
	 */
	protected void showMeasureDone(int a_iIndPun,int a_iIndStr,int a_iIndMis
									,int a_iIndCap,long a_pMeasData
									,long a_pMeasDiff,long a_pCoorDiff
									,boolean a_bMaxDiff) 
	{
		String sMesDone = String.valueOf(a_iIndPun+1);
		// An a_iIndCap of 0 shows "Dir" and any other value shows "Cap".
		String sTypeMir = (a_iIndCap == 0) ? "Dir" : "Cap";
		
		// Every text starts empty, so a point with no Egn still adds a row, blank and without an
		// image.
		String sDiffTot = "";
		String sDiffQuote = sDiffTot;
		String sDiffNord = sDiffTot;
		String sDiffEst = sDiffTot;
		String sDiffDistIncl = sDiffTot;
		String sDiffAngV = sDiffTot;
		String sDiffAngO = sDiffTot;
		String sDistIncl = sDiffTot;
		String sAngV = sDiffTot;
		String sAngO = sDiffTot;
		String sMir = sDiffTot;
		String sNumMis = sDiffTot;
		String sName = sDiffTot;
		int iImage = IMAGE_NONE;
		long pEgn,pItemData = a_pMeasData;
		
		// 1) NumMis + Name + Image
		pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati,a_iIndPun);
		// With no measure difference the star is yellow. If both tolerance queries succeed and all
		// six flags are true it is green, otherwise red when a_bMaxDiff is set and yellow when
		// not. If either query returns false the image stays IMAGE_NONE.
		if(pEgn != 0)
		{
			if(a_pMeasDiff == 0)
				iImage = IMAGE_YEL_MIS;
			else
			{
				boolean vToll[] = new boolean[3];
				boolean vCoord[] = new boolean[3];
				
				if(NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(m_pEffettuaStrati,a_iIndPun,vToll))
				{
					if(NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(m_pEffettuaStrati,a_iIndPun,vCoord))
					{
						boolean bTollAnOr = vToll[0];
						boolean bTollAnVr = vToll[1];
						boolean bTollDiIn = vToll[2];
						boolean bCoordX = vCoord[0];
						boolean bCoordY = vCoord[1];
						boolean bCoordZ = vCoord[2];
						
						if(bTollAnOr && bTollAnVr && bTollDiIn && bCoordX && bCoordY && bCoordZ)
							iImage = IMAGE_GRE_MIS;
						else
						{
							if(a_bMaxDiff)
								iImage = IMAGE_RED_MIS;
							else
								iImage = IMAGE_YEL_MIS;
						}
					}
				}
			}
			sName = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
			sNumMis = sMesDone;
			sMir = sTypeMir;
			// Angles are formatted with a last argument of 5 and distances with 4, the same as
			// their difference columns below.
			sAngO = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngO(a_pMeasData),0,5);
			sAngV = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngV(a_pMeasData),0,5);
			sDistIncl = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetDistIncl(a_pMeasData),0,4);
			if(a_pMeasDiff != 0)
			{
				sDiffAngO = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngO(a_pMeasDiff),0,5);
				sDiffAngV = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngV(a_pMeasDiff),0,5);
				sDiffDistIncl = NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetDistIncl(a_pMeasDiff),0,4);
			}
			if(a_pCoorDiff != 0)
			{
				double dCoTot;
				double x,y,z;
				x = NativeLibGmw9obbp.CCoords_GetX(a_pCoorDiff);
				y = NativeLibGmw9obbp.CCoords_GetY(a_pCoorDiff);
				z = NativeLibGmw9obbp.CCoords_GetZ(a_pCoorDiff);
				// The total is the 3D length of the coordinate difference; for example x=3, y=4,
				// z=0 gives 5.
				dCoTot = Math.sqrt(x*x+y*y+z*z);
				sDiffEst = NativeLibMercurio.formatDouble(x,0,4);
				sDiffNord = NativeLibMercurio.formatDouble(y,0,4);
				sDiffQuote = NativeLibMercurio.formatDouble(z,0,4);
				sDiffTot = NativeLibMercurio.formatDouble(dCoTot,0,4);
			}
		}
		else
			pItemData = 0;
		
		m_rListAdapter.addItem(sName
				, sNumMis, sMir, sAngO, sAngV,sDistIncl
				, sDiffAngO, sDiffAngV, sDiffDistIncl
				, sDiffEst, sDiffNord, sDiffQuote, sDiffTot
				, iImage, pItemData);
	}
	
	@Override
	protected void notifyMeasureDone(int a_iIndPun,int a_iIndStr,int a_iIndMis,int a_iIndCap,long a_pMeasData)
	{
		// The live path passes no differences, so the new row shows measured values only and, when
		// an Egn exists, a yellow star.
		m_iNumDoneMeas++;
		notifyCurrentOp("",false);
		showMeasureDone(a_iIndPun,a_iIndStr,a_iIndMis,a_iIndCap,a_pMeasData,0,0,false);
		m_table.invalidate();
	}
	
	@Override
	protected void notifyFineMisure()
	{
		// The rows are cleared first so the rebuild does not duplicate them; clearing also drops
		// the current selection.
		m_rListAdapter.clearItems();
		
		// popola la tabella
		int nuTotMeas = NativeLibGmw9obbp.CEffettuaStrati_GetNuTotMeasureDone(m_pEffettuaStrati);
		// Each stored measure index is unpacked into the point, station, measure and face indexes,
		// its data and difference handles, and its max-difference flag.
		for(int i=0;i<nuTotMeas;i++)
		{
			long pMeasDataIndex = NativeLibGmw9obbp.CEffettuaStrati_GetMeasureDoneAt(m_pEffettuaStrati,i);
			showMeasureDone(NativeLibGmw9obbp.CMeasDataIndex_GetPt(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetSt(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetMs(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetCp(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetMeasData(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetMeasDiff(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetCoorDiff(pMeasDataIndex),
							NativeLibGmw9obbp.CMeasDataIndex_GetMaxDiff(pMeasDataIndex));
		}
		
		// Redraws the table once after all rows are added.
		m_table.invalidate();
	}
}
