/*
 * Shows a table of the selected points during a stratification measurement, with one row per point
 * holding a selection checkbox, a status star and three coordinate cells. initializePage builds
 * the adapter with one row per selected point, a yellow star and "- " placeholders. When measuring
 * ends, notifyFineMisure calls showMeasureDone for each row, which reads per-axis tolerance flags
 * and standard deviations from native code and rewrites the row with a green or red star. The Cent
 * and Meas buttons act on the first checked row, or row 0 when none is checked.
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

public class JFragPFCStrati_Pg4 extends JFragPFCStrati_BaseGrid
{
	/**
	 * Both are loaded in onCreateView and read by the adapter; m_sHeaders is indexed by table
	 * column 0 to 4 in getHeader.
	 */
	protected int m_iHeaderColor;
	protected String[] m_sHeaders;

	private ListAdapter m_rListAdapter;

	/**
	 * Status codes kept in Item.m_iImage and turned into star drawables by getImageCell;
	 * IMAGE_NONE clears the image.
	 */
	private static final int IMAGE_NONE = -1;
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_GRE_MIS = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);

		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.acqtopopfcstratipg4_tableHeaders);

		// Both listeners read the selection from m_rListAdapter, which initializePage creates.
		m_btnCent.setOnClickListener(BtnCentListener);
		m_btnMeas.setOnClickListener(BtnMeasListener);
		
		return l_RetView;
	}

	@Override
	protected void initializePage()
	{
		// A fresh adapter drops any earlier rows, and rows are added in point order so that a row
		// index equals the point index passed to showMeasureDone and setItem.
		m_rListAdapter = new ListAdapter(getActivity());

		// A row is added for every selected point even when no Egn handle comes back, which keeps
		// row and point indices aligned.
		int l_iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		for (int l_iCurrEgn = 0; l_iCurrEgn < l_iNumEgn; l_iCurrEgn++)
		{
			String l_sName = "";
			String l_sCoordX = "";
			String l_sCoordY = "";
			String l_sCoordZ = "";
			int l_iImage = IMAGE_NONE;

			long l_rEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, l_iCurrEgn);
			// A zero handle leaves the row blank with IMAGE_NONE; otherwise the row waits in
			// yellow with "- " placeholders until it is measured.
			if (l_rEgn != 0)
			{
				l_iImage = IMAGE_YEL_MIS;
				l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_rEgn);
				l_sCoordX = l_sCoordY = l_sCoordZ = "- ";
			}

			m_rListAdapter.addItem(l_sName, l_sCoordX, l_sCoordY, l_sCoordZ, l_iImage);
		}

		m_table.setAdapter(m_rListAdapter);
	}

	@Override
	protected void notifyFineMisure()
	{
		// Every row is refreshed; rows whose native queries fail keep their current text and star.
		int l_iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		for (int l_iCurrEgn = 0; l_iCurrEgn < l_iNumEgn; l_iCurrEgn++)
			showMeasureDone(l_iCurrEgn);
		
		m_table.invalidate();
	}

	@Override
	protected void showMeasureDone(int a_iIndPun)
	{
		long l_rEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, a_iIndPun);
		if (l_rEgn != 0)
		{
			// A native coordinates object is created for each call and deleted below whether or
			// not the queries succeed, so it does not leak on failure.
			long l_pDvCoData = NativeLibGmw9obbp.CCoords_Create();
			boolean[] l_vCoord = new boolean[3];

			// The && short-circuits, so the standard deviations are only read when the tolerance
			// flags were obtained, and the row changes only if both calls succeed.
			if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(m_pEffettuaStrati, a_iIndPun, l_vCoord) && 
				NativeLibGmw9obbp.CEffettuaStrati_GetStDevCoordinateForPt(m_pEffettuaStrati, a_iIndPun, l_pDvCoData))
			{
				boolean l_bCoordX = l_vCoord[0];
				boolean l_bCoordY = l_vCoord[1];
				boolean l_bCoordZ = l_vCoord[2];

				// A single failing axis makes the star red. For example, flags {true, false, true}
				// give a red star and only the Y cell gets the "* " prefix.
				int l_iImage = (l_bCoordX && l_bCoordY && l_bCoordZ ? IMAGE_GRE_MIS : IMAGE_RED_MIS);

				String l_sName = NativeLibGmw2dtgn.Egn_GetNome(l_rEgn);
				// coordinates out of tolerance are marked with "* "
				String l_sCoordX = (l_bCoordX ? "" : "* ");
				String l_sCoordY = (l_bCoordY ? "" : "* ");				
				String l_sCoordZ = (l_bCoordZ ? "" : "* ");				

				// Each value is appended after the optional marker, so an out-of-tolerance axis
				// shows "* " followed by the formatted standard deviation.
				l_sCoordX += NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetX(l_pDvCoData), 0, 4);
				l_sCoordY += NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetY(l_pDvCoData), 0, 4);
				l_sCoordZ += NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetZ(l_pDvCoData), 0, 4);
				
				m_rListAdapter.setItem(a_iIndPun, l_sName, l_sCoordX, l_sCoordY, l_sCoordZ, l_iImage);
			}
			NativeLibGmw9obbp.CCoords_Delete(l_pDvCoData);
		}
	}

	// ---- classe custom -----------------------------------------------------------

	public class ListAdapter extends BaseTableAdapter
	{
		public static final int COL_NAME = 0;
		public static final int COL_DIR = 1;
		public static final int COL_CAP = 2;
		public static final int COL_ANGO = 3;
		public static final int COL_ANGV = 4;
		public static final int COL_DISTINC = 5;
		private final float density;
		/**
		 * Indexed by column + 1 in getWidth, so the selection column -1 uses 60 and data columns 0
		 * to 4 use the next five entries. Column 2 at density 2.0 gives 80 * 2 = 160 pixels.
		 */
		private final int[] widths = { 60, 60, 70, 80, 80, 80 };

		public class Item
		{
			public String m_sName;
			public String m_sCoordX;
			public String m_sCoordY;
			public String m_sCoordZ;
			public int m_iImage;
			public long m_pMeasData;
			public boolean m_bSelected;

			private Item(String a_sName, String a_sCoordX, String a_sCoordY, String a_sCoordZ, int a_iImage)
			{
				m_sName = a_sName;
				m_sCoordX = a_sCoordX;
				m_sCoordY = a_sCoordY;
				m_sCoordZ = a_sCoordZ;
				m_iImage = a_iImage;
				m_pMeasData = 0L;
				m_bSelected = false;
			}
		}

		// ---- variabili --------------------------------------------------------------------
		private ArrayList<Item> m_myData = new ArrayList<Item>();
		/**
		 * Row of the checkbox last checked by the user, or -1 when none is checked.
		 */
		int m_iSelIndex = -1;
		CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only user presses count, so the setChecked calls made while binding rows in
				// getFixCol cannot change the selection.
				if (buttonView.isPressed())
				{
					// The tag is the 0-based row index stored by getFixCol.
					int iNewIndex = (Integer) buttonView.getTag();

					if (isChecked)
					{
						// Clears the previous row's flag and refreshes the table so its checkbox
						// redraws unchecked, keeping a single selection.
						if (m_iSelIndex != -1)
						{
							Item rItem = m_rListAdapter.m_myData.get(m_iSelIndex);
							rItem.m_bSelected = false;
							notifyDataSetChanged();
						}

						m_iSelIndex = iNewIndex;
					}
					else
					{
						m_iSelIndex = -1;
					}

					Item rItem = m_rListAdapter.m_myData.get(iNewIndex);
					rItem.m_bSelected = isChecked;
				}
			}
		};

		// ---- metodi ----------------------------------------------------------------
		public ListAdapter(Activity a_rParent)
		{
			super();

			m_myData = new ArrayList<Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		public ListAdapter(Activity a_rParent, Bundle savedInstanceState)
		{
			super();

			m_myData = new ArrayList<Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		public void addItem(String a_sName, String a_sCoordX, String a_sCoordY, String a_sCoordZ, int a_iImage)
		{
			Item rItem = new Item(a_sName, a_sCoordX, a_sCoordY, a_sCoordZ, a_iImage);
			m_myData.add(rItem);

			notifyDataSetChanged();
		}

		public void setItem(int a_iIndex, String a_sName, String a_sCoordX, String a_sCoordY, String a_sCoordZ, int a_iImage)
		{
			Item rItem = m_myData.get(a_iIndex);
			rItem.m_sName = a_sName;
			rItem.m_sCoordX = a_sCoordX;
			rItem.m_sCoordY = a_sCoordY;
			rItem.m_sCoordZ = a_sCoordZ;
			rItem.m_iImage = a_iImage;

			notifyDataSetChanged();
		}

		public void clearItems()
		{
			m_myData.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns the first row whose flag is set, or -1 when none is; both button listeners turn
		 * -1 into row 0.
		 */
		public int getSelMeasIndex()
		{
			int l_iRetIndex = -1;

			for (int iIndex = 0; iIndex < m_myData.size(); iIndex++)
			{
				Item rItem = m_myData.get(iIndex);
				if (rItem.m_bSelected)
				{
					l_iRetIndex = iIndex;
					break;
				}
			}

			return l_iRetIndex;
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
			// Data columns are 0 to 4: star, name, X, Y and Z. The selection column -1 is counted
			// apart from these.
			return 5;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent)
		{
			View view;

			// Type 0 is the selection column, type 1 is the header row, type 2 is the star column,
			// and types 3 to 6 are the text columns 1 to 4.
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
				case 4:
				case 5:
				case 6:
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
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row)
		{
			// The header row is 35 density-independent units tall and data rows are 45, both
			// scaled by density.
			int height = (row == -1 ? 35 : 45);
			return Math.round(height * density);
		}

		// column -1 is the selection column, row -1 the header row
		@Override
		public int getItemViewType(int row, int column)
		{
			// For example, row 3 column 2 gives type 4, a text cell showing the X value, while row
			// -1 column 2 gives type 1, a header.
			return column == -1 ? 0 : (row == -1 ? 1 : column + 2);
		}

		@Override
		public int getViewTypeCount()
		{
			return 9;
		}

		private View getFixCol(int row, int column, View view, ViewGroup parent)
		{
			if (view == null)
			{
				// The header corner gets a plain coloured View, and data rows get a CheckBox wired
				// to the single-selection listener.
				view = (row == -1 ? new View(parent.getContext()) : new CheckBox(parent.getContext()));
				view.setBackgroundColor(m_iHeaderColor);

				if (row != -1)
				{
					((CheckBox) view).setOnCheckedChangeListener(OnSelCheckedChangeListener);
					((TextView) view).setTextIsSelectable(false);
					((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
					((TextView) view).setTextColor(getResources().getColor(android.R.color.white));
				}
			}

			if (row != -1)
			{
				CheckBox l_MyCheck = (CheckBox) view;

				Item l_CurrItem = m_myData.get(row);
				// The label shows the 1-based row number. The tag keeps the 0-based index for the
				// listener, and setChecked restores the stored flag without firing selection logic
				// because the box is not pressed.
				l_MyCheck.setText(String.valueOf(row + 1));
				l_MyCheck.setTag(Integer.valueOf(row));
				l_MyCheck.setChecked(l_CurrItem.m_bSelected);
			}

			return view;
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);

				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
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
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
			}

			// Rows outside the data, such as after clearItems, return the view without setting
			// text.
			if ((row >= 0) && (row < m_myData.size()))
			{
				Item rCurrItem = m_myData.get(row);
				TextView myTextCell = (TextView) convertView;

				if (myTextCell != null)
				{
					String sDataText = "";

					// Columns 1 to 4 show name, X, Y and Z. Any other column falls to default and
					// gets an empty string.
					switch (column)
					{
						case 1:
							sDataText = rCurrItem.m_sName;
							break;

						case 2:
							sDataText = rCurrItem.m_sCoordX;
							break;

						case 3:
							sDataText = rCurrItem.m_sCoordY;
							break;

						case 4:
							sDataText = rCurrItem.m_sCoordZ;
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
				convertView = new ImageView(parent.getContext());

			// The same bounds check as in getTextCell, so a row outside the data leaves the image
			// unchanged.
			if ((row >= 0) && (row < m_myData.size()))
			{
				Item rCurrItem = m_myData.get(row);
				ImageView myImageCell = (ImageView) convertView;

				if (myImageCell != null)
				{
					int iImageId = -1;

					switch (rCurrItem.m_iImage)
					{
						// Each known status code maps to one star drawable, and iImageId stays -1
						// for any other code.
						case IMAGE_RED_MIS:
							iImageId = R.drawable.ltm_star_red;
							break;

						case IMAGE_YEL_MIS:
							iImageId = R.drawable.ltm_star_yellow;
							break;

						case IMAGE_GRE_MIS:
							iImageId = R.drawable.ltm_star_green;
							break;
					}

					// IMAGE_NONE matches no case, so the image is cleared.
					if (iImageId != -1)
						myImageCell.setImageResource(iImageId);
					else
						myImageCell.setImageDrawable(null);
				}
			}

			return convertView;
		}
	}

	// ---- Click Listeners ----------------------------------------------------------------
	OnSingleClickListener BtnCentListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			// Centres on the first checked row, or row 0 when none is checked.
			int l_iMeasIndex = m_rListAdapter.getSelMeasIndex();

			if (l_iMeasIndex < 0)
				l_iMeasIndex = 0;

			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(m_pEffettuaStrati, l_iMeasIndex, 4);
		}
	};

	OnSingleClickListener BtnMeasListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			int l_iMeasIndex = m_rListAdapter.getSelMeasIndex();

			if (l_iMeasIndex < 0)
				l_iMeasIndex = 0;

			// The host activity must be a JDlgPFCStrati_SheetBase for this cast. When
			// measurePointPair returns false, an error toast is shown.
			if (!((JDlgPFCStrati_SheetBase) getActivity()).measurePointPair(l_iMeasIndex, 4))
				GToast.makeTextErr(getActivity(), R.string.ToastMsg_NoOutTollMeas, Toast.LENGTH_SHORT).show();
		}
	};

}
