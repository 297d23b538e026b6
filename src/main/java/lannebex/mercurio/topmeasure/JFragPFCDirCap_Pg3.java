/*
 * Shows the result of measuring one point pair in a seven-row table: the point name, three angle
 * and distance spread values and three coordinate spread values. Each value has a red or green
 * star for whether it is within tolerance. The base grid's onCreateView reads the native handles,
 * inflates the layout and calls initializePage, which fills ListAdapter with placeholder rows.
 * This class then sets the header colour, header titles and button listeners. Measurement
 * callbacks reach showMeasureDone and notifyFineMisure, which read results from the native strati
 * object and write them into fixed rows through setItemValue and setItemImage.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class JFragPFCDirCap_Pg3 extends JFragPFCStrati_BaseGrid
{
	// Images 
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_GRE_MIS = 2;	
	/**
	 * Header titles indexed by table column 0 to 2 in getHeader, so the array needs at least three
	 * entries.
	 */
	protected String[] m_sHeaders;
	protected int m_iHeaderColor;
	/**
	 * Rebuilt by every initializePage call and set on m_table; all row updates go through it.
	 */
	ListAdapter m_rListAdapter;
	
	/**
	 * Passes the arguments 0 and 3 to the native centring call, the same pair the measure button
	 * passes to measurePointPair.
	 */
	OnSingleClickListener BtnCentListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(m_pEffettuaStrati, 0, 3);			
		}
	};

	/**
	 * The host activity must be a JDlgPFCStrati_SheetBase or the cast throws ClassCastException; a
	 * false result shows the error toast.
	 */
	OnSingleClickListener BtnMeasListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{		
			if (!((JDlgPFCStrati_SheetBase) getActivity()).measurePointPair(0, 3))
				GToast.makeTextErr(getActivity(), R.string.ToastMsg_NoOutTollMeas,
						Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The base call has already run initializePage, so the colour and headers below are set
		// after the adapter exists; getHeader and getFixCol read them when they build cells.
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);

		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.acqtopopfcdircappg1_tableHeaders);

		// m_btnCent and m_btnMeas are found by the base onCreateView, so the listeners can only be
		// attached after the super call.
		m_btnCent.setOnClickListener(BtnCentListener);
		m_btnMeas.setOnClickListener(BtnMeasListener);

		return l_RetView;
	}

	@Override
	protected void initializePage()
	{
		m_rListAdapter = new ListAdapter(getActivity());
		// Row 0 holds the name, rows 1 to 3 the angle and distance values and rows 4 to 6 the
		// coordinates; showMeasureDone writes to these fixed indices, so the order here must
		// match.
		for (int i = 0; i < 7; i++)
		{
			// Every row starts with a yellow star and the placeholder value "- " until a result
			// arrives.
			int iImage = IMAGE_YEL_MIS;
			String sField = "";
			String sValue = "- ";

			switch (i)
			{
				case 0:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField1);
					break;
				case 1:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField2);
					break;
				case 2:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField3);
					break;
				case 3:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField4);
					break;
				case 4:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField5);
					break;
				case 5:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField6);
					break;
				case 6:
					sField = getResources().getString(R.string.acqtopopfcdircappg3_txtField7);
					break;
			}
			m_rListAdapter.addItem(sField, sValue, iImage);
		}

		// Shows the name of the point at index 0 straight away if the native object already has
		// one; a 0 handle leaves the placeholder.
		long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, 0);
		if (pEgn != 0)
			m_rListAdapter.setItemValue(0, NativeLibGmw2dtgn.Egn_GetNome(pEgn));

		// Reinitialise the List
		m_table.setAdapter(m_rListAdapter);
	}

	@Override
	protected void notifyFineMisure()
	{
		// Each selected point index goes to showMeasureDone in turn, and every call writes the
		// same rows; with two points whose data both read, index 1's values replace index 0's.
		int iNumEgnAr = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		for (int i = 0; i < iNumEgnAr; i++)
			showMeasureDone(i);
		m_table.invalidate();
	}

	@Override
	protected void showMeasureDone(int a_iIndPun)
	{
		// A 0 handle means there is no point at this index, and the table is left unchanged.
		long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, a_iIndPun);
		if (pEgn != 0)
		{
			m_rListAdapter.setItemValue(0, NativeLibGmw2dtgn.Egn_GetNome(pEgn));

			// Angoli
			boolean[] vToll = new boolean[3];
			boolean bTollAnOr, bTollAnVr, bTollDiIn;
			// Native buffer filled by GetStDevMeasureForPt; it is freed at the end of the branch
			// whether or not the reads succeed.
			long pDvMsData = NativeLibGmw9obbp.CMeasData_Create();
			// Both reads must succeed, and the spread read is skipped if the tolerance read fails;
			// on failure rows 1 to 3 keep their previous image and value. vToll holds the flags in
			// row order 1, 2, 3.
			if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(m_pEffettuaStrati,
					a_iIndPun, vToll)
					&& NativeLibGmw9obbp.CEffettuaStrati_GetStDevMeasureForPt(m_pEffettuaStrati,
							a_iIndPun, pDvMsData))
			{
				bTollAnOr = vToll[0];
				bTollAnVr = vToll[1];
				bTollDiIn = vToll[2];

				// Update the list
				m_rListAdapter.setItemImage(1, bTollAnOr ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				m_rListAdapter.setItemImage(2, bTollAnVr ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				m_rListAdapter.setItemImage(3, bTollDiIn ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				// Angles are formatted with 5 as the last formatter argument and the distance with
				// 4.
				m_rListAdapter.setItemValue(1, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CMeasData_GetAngO(pDvMsData), 0, 5));
				m_rListAdapter.setItemValue(2, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CMeasData_GetAngV(pDvMsData), 0, 5));
				m_rListAdapter.setItemValue(3, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CMeasData_GetDistIncl(pDvMsData), 0, 4));
			}

			// Coordinate
			boolean[] vCoord = new boolean[3];
			boolean bCoordX, bCoordY, bCoordZ;
			// Same pattern for coordinates: rows 4 to 6 change only when both native reads
			// succeed, with the flags in X, Y, Z order.
			long pDvCoData = NativeLibGmw9obbp.CCoords_Create();
			if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(m_pEffettuaStrati,
					a_iIndPun, vCoord)
					&& NativeLibGmw9obbp.CEffettuaStrati_GetStDevCoordinateForPt(
							m_pEffettuaStrati, a_iIndPun, pDvCoData))
			{
				bCoordX = vCoord[0];
				bCoordY = vCoord[1];
				bCoordZ = vCoord[2];

				// Update the list
				m_rListAdapter.setItemImage(4, bCoordX ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				m_rListAdapter.setItemImage(5, bCoordY ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				m_rListAdapter.setItemImage(6, bCoordZ ? IMAGE_GRE_MIS : IMAGE_RED_MIS);
				m_rListAdapter.setItemValue(4, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CCoords_GetX(pDvCoData), 0, 4));
				m_rListAdapter.setItemValue(5, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CCoords_GetY(pDvCoData), 0, 4));
				m_rListAdapter.setItemValue(6, NativeLibMercurio.formatDouble(
						NativeLibGmw9obbp.CCoords_GetZ(pDvCoData), 0, 4));
			}

			// Both buffers are created before their checks, so they are deleted here on every path
			// through the pEgn branch.
			NativeLibGmw9obbp.CMeasData_Delete(pDvMsData);
			NativeLibGmw9obbp.CCoords_Delete(pDvCoData);
		}
	}

	/**
	 * Data for the fixed-header grid: one Item per row, with columns 0 to 2 for the star, the
	 * field name and the value. Column -1 holds row numbers and row -1 holds the headers.
	 */
	public class ListAdapter extends BaseTableAdapter
	{
		private ArrayList<Item> m_myData = new ArrayList<Item>();

		/**
		 * Widths in dp indexed by column + 1: the fixed column -1 uses 40, column 0 (star) 60, and
		 * columns 1 and 2 300 each.
		 */
		private final int[] widths = new int[]
		{ 40, 60, 300, 300 };
		/**
		 * Screen density used to turn the dp widths and heights into pixels.
		 */
		private final float density;

		public class Item
		{
			public String m_sField;
			public String m_sValue;
			public int m_iImage;

			private Item(String a_sField, String a_sValue, int a_iImage)
			{
				m_sField = a_sField;
				m_sValue = a_sValue;
				m_iImage = a_iImage;
			}
		}

		public ListAdapter(Activity a_rParent)
		{
			m_myData = new ArrayList<ListAdapter.Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		/**
		 * Same as the one-argument constructor; the bundle is not read.
		 */
		public ListAdapter(Activity a_rParent, Bundle savedInstanceState)
		{
			m_myData = new ArrayList<ListAdapter.Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		public void addItem(String a_sField, String a_sValue, int a_iImage)
		{
			Item rItem = new Item(a_sField, a_sValue, a_iImage);
			m_myData.add(rItem);
			notifyDataSetChanged();
		}

		/**
		 * The index must be an existing row (0 to 6 after initializePage) or ArrayList.get throws
		 * IndexOutOfBoundsException; each change notifies the table.
		 */
		public void setItemValue(int a_iIndex, String a_sValue)
		{
			Item rItem = m_myData.get(a_iIndex);
			rItem.m_sValue = a_sValue;
			notifyDataSetChanged();
		}

		public void setItemImage(int a_iIndex, int a_iImage)
		{
			Item rItem = m_myData.get(a_iIndex);
			rItem.m_iImage = a_iImage;
			notifyDataSetChanged();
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
			return 3;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent)
		{
			final View view;
			// Types 3 and 4 (columns 1 and 2) share getTextCell; any other type, such as column 3
			// giving type 5, throws.
			switch (getItemViewType(row, column))
			{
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
					view = getTextCell(row, column, convertView, parent);
					break;
				case 4:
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
			// Example: column 1 at density 2.0 gives Math.round(300 * 2.0) = 600 pixels; column -1
			// reads widths[0].
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row)
		{
			int height;
			// Row -1 is the header row at 35 dp and every data row is 45 dp, both scaled by
			// density.
			if (row == -1)
			{
				height = 35;
			}
			else
			{
				height = 45;
			}
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column)
		{
			// The fixed column is tested first, so the corner cell (row -1, column -1) is type 0,
			// and the header row is type 1. Data cells are column + 2, giving 2 for the star and 3
			// and 4 for the text columns.
			return (column == -1) ? 0 : (row == -1) ? 1 : column + 2;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must cover types 0 to 4 returned by getItemViewType.
			return 5;
		}

		private View getFixCol(int row, int column, View view, ViewGroup parent)
		{
			// A view is styled only when none is supplied: the corner cell gets a plain coloured
			// View and row cells get a white, centred TextView.
			if (view == null)
			{
				if (row != -1)
					view = new TextView(parent.getContext());
				else
					view = new View(parent.getContext());

				view.setBackgroundColor(m_iHeaderColor);
				if (row != -1)
				{
					((TextView) view).setTextIsSelectable(false);
					((TextView) view).setGravity(Gravity.CENTER);
					((TextView) view).setTextColor(getResources().getColor(android.R.color.white));
				}
			}
			if (row != -1)
			{
				final TextView l_MyText = (TextView) view;
				// Shows a 1-based number, so row 0 shows "1", while the tag keeps the 0-based row
				// index.
				l_MyText.setText(String.valueOf(row + 1));
				l_MyText.setTag(Integer.valueOf(row));
			}
			return view;
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// The text is set outside the null check because a recycled header view may come
				// from another column.
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);
				((TextView) convertView)
						.setTextAppearance(parent.getContext(),
								android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
			}
			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView, ViewGroup parent)
		{
			View view;
			Item rCurrItem;
			TextView myTextCell;

			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
			}
			// Rows outside the data leave a reused view's old text; column 1 shows the field name,
			// column 2 the value, and any other column an empty string.
			if (row >= 0 && row < m_myData.size())
			{
				rCurrItem = m_myData.get(row);
				myTextCell = (TextView) convertView;
				if (myTextCell != null)
				{
					String sDataText = "";
					switch (column)
					{
						case 1:
							sDataText = rCurrItem.m_sField;
							break;
						case 2:
							sDataText = rCurrItem.m_sValue;
							break;
					}
					myTextCell.setText(sDataText);
				}
			}
			view = convertView;
			return view;
		}

		private View getImageCell(int row, int column, View convertView, ViewGroup parent)
		{
			View view;
			Item rCurrItem;
			ImageView myImageCell;

			if (convertView == null)
				convertView = new ImageView(parent.getContext());
			if (row >= 0 && row < m_myData.size())
			{
				rCurrItem = m_myData.get(row);
				myImageCell = (ImageView) convertView;
				if (myImageCell != null)
				{
					// Unknown image codes keep this yellow default.
					int iImageId = R.drawable.ltm_star_yellow;
					switch (rCurrItem.m_iImage)
					{
						case (IMAGE_RED_MIS):
							iImageId = R.drawable.ltm_star_red;
							break;
						case (IMAGE_YEL_MIS):
							iImageId = R.drawable.ltm_star_yellow;
							break;
						case (IMAGE_GRE_MIS):
							iImageId = R.drawable.ltm_star_green;
							break;
					}
					myImageCell.setImageResource(iImageId);
				}
			}
			view = convertView;
			return view;
		}
	}
}
