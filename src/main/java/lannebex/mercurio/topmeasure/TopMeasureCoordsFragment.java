/*
 * Shows one measure-sheet page as a table of selected points, each row holding a check box, a star
 * image, the point name, two plan coordinates and a height. populateTable builds a new adapter
 * with one placeholder row per selected point, and the adapter reads the current coordinate
 * display mode once, when it is constructed. refreshTable and onPointChanged read tolerance flags
 * and coordinates from the native strati handle, format them, and overwrite rows through setRow.
 * In a mode other than east-north, the adapter swaps the header labels of the two coordinate
 * columns. The button listeners use the checked row, or row 0, to center or measure a point, so
 * populateTable must run before them or onPointChanged.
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

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

public class TopMeasureCoordsFragment extends MeasureSheetPageFragment
{
	// Adapter
	protected int accentColor;
	/**
	 * Header text indexed by data column. createHeaderCell may read the entry one above or one
	 * below the column, so the array needs at least five entries.
	 */
	protected String[] tableHeaders;
	
	/**
	 * Replaced by a fresh adapter each time populateTable runs, which clears the selection and
	 * rereads the display mode.
	 */
	private TopMeasureCoordsAdapter adapter;
	
	// Centra il punto selezionato (o il primo)
	ThrottledClickListener centerPointListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			int checkedIndex = TopMeasureCoordsFragment.this.adapter.findCheckedIndex();
			// With nothing checked, findCheckedIndex gives -1 and the first point (index 0) is
			// centered instead.
			int index = checkedIndex < 0 ? 0 : checkedIndex;
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(TopMeasureCoordsFragment.this.stratiHandle, index, 4);
		}
	};
	
	// Passa alla misura fuori tolleranza, altrimenti avvisa l'utente
	ThrottledClickListener tollerancesListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			int checkedIndex = TopMeasureCoordsFragment.this.adapter.findCheckedIndex();
			int index = checkedIndex < 0 ? 0 : checkedIndex;
			// The host activity must be a JDlgPFCStrati_SheetBase or this cast throws; a false
			// result only shows a short toast.
			if (!((JDlgPFCStrati_SheetBase)TopMeasureCoordsFragment.this.getActivity()).measurePointPair(index, 4))
				CustomToast.makeToastPlain(TopMeasureCoordsFragment.this.getActivity(), R.string.ToastMsg_NoOutTollMeas, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState)
	{
		// Super
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Recupero alcune proprietà
		this.accentColor = this.getResources().getColor(R.color.custbtn_blue25);
		this.tableHeaders = this.getResources().getStringArray(R.array.acqtopopfcstratipg4_tableHeaders);

		// The buttons must be set by the time super.onCreateView returns, since they are used
		// right after it.
		this.centerButton.setOnClickListener(centerPointListener);
		this.measureButton.setOnClickListener(tollerancesListener);
		
		return view;
	}
	
	// Riempe la tabella con i dati dei punti
	@Override
	protected void populateTable()
	{
		// Creo l'adapter
		this.adapter = new TopMeasureCoordsAdapter(this.getActivity());

		// Riempio i dati
		int nuPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.pointSelectionHandle);
		for (int i = 0; i < nuPtSel; i++)
		{
			// A zero handle leaves the row empty with star level -1, which shows no image.
			// Otherwise the row gets a yellow star and "- " placeholders for the three values.
			long egnHandle = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(this.stratiHandle, i);
			int stars = -1;
			String name = "", hz = "", vr = "", dl = "";
			if (egnHandle != 0)
			{
				stars = 1;
				name = NativeLibGmw2dtgn.Egn_GetNome(egnHandle);
				hz = vr = dl = "- ";
			}
			
			// Rows are added in point order, so a row's position matches the native index later
			// passed to setRow.
			this.adapter.addRow(name, hz, vr, dl, stars);
		}
		
		// Applico l'adapter alla table
		this.table.setAdapter(this.adapter);
	}
	
	// Aggiorna la tabella coi nuovi dati
	@Override
	protected void refreshTable()
	{
		// Every row is rebuilt from native data before a single invalidate redraws the table.
		int nuPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.pointSelectionHandle);
		for (int i = 0; i < nuPtSel; i++)
			this.onPointChanged(i);
		this.table.invalidate();
	}
	
	@Override
	protected void onPointChanged(int id)
	{
		// Check parametri in input
		long egnHandle = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(this.stratiHandle, id);
		// Points with no entity keep their placeholder row.
		if (egnHandle == 0)
			return;
		
		// Recupero dati
		long coordsHandle = NativeLibGmw9obbp.CCoords_Create();
		boolean[] outTolerances = new boolean[3];
		// If either native query fails the row is left unchanged.
		if (!NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(this.stratiHandle, id, outTolerances) ||
			!NativeLibGmw9obbp.CEffettuaStrati_GetStDevCoordinateForPt(this.stratiHandle, id, coordsHandle))
		{
			NativeLibGmw9obbp.CCoords_Delete(coordsHandle);
			return;
		}

		// Elaborazioni preliminari
		boolean isGoodH = outTolerances[0];
		boolean isGoodV = outTolerances[1];
		boolean isGoodDI = outTolerances[2];
		// Example: flags {true, true, false} give stars 0 (red), and only the height gets the "* "
		// prefix.
		int stars = isGoodH && isGoodV && isGoodDI ? 2 : 0;
		
		// Recupero i dati del punto
		String name = NativeLibGmw2dtgn.Egn_GetNome(egnHandle);
		// One-element arrays act as out parameters that CoordsToStrings fills with the formatted X
		// and Y strings and a swap flag.
		String[] xStrArray = new String[1];
		String[] yStrArray = new String[1];
		boolean[] swapXYArray = new boolean[1];
		NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw9obbp.CCoords_GetX(coordsHandle),
														NativeLibGmw9obbp.CCoords_GetY(coordsHandle),
														xStrArray, yStrArray, swapXYArray);
		String xStr = xStrArray[0];
		String yStr = yStrArray[0];
		String xCol = "", yCol = "";
		// The swap flag decides which tolerance flag marks each column. When true, the first
		// column is checked against flag 0 and the second against flag 1; when false, the reverse.
		// Example: flags {false, true, true} with swap false leave the first column unmarked and
		// prefix the second with "* ".
		if (swapXYArray[0])
		{
			xCol = (isGoodH ? "" : "* ") + xStr;
			yCol = (isGoodV ? "" : "* ") + yStr;
		}
		else
		{
			xCol = (isGoodV ? "" : "* ") + xStr;
			yCol = (isGoodH ? "" : "* ") + yStr;
		}
		// The height is always checked against flag 2 and formatted as a quote-type distance at
		// medium size.
		String zCol = (isGoodDI ? "" : "* ") + NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw9obbp.CCoords_GetZ(coordsHandle),
																							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
																							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
																							-1, false);
		NativeLibGmw9obbp.CCoords_Delete(coordsHandle);
		// id must be below the number of rows added by populateTable, or rows.get throws.
		this.adapter.setRow(id, name, xCol, yCol, zCol, stars);
	}
	
	// Adapter
	public class TopMeasureCoordsAdapter extends BaseDataSource
	{
		// BaseDataSource
		@Override
		public int getColumnCount()
		{
			// Number of data columns, col 0 to 4, mapped by getItemViewType to ids 2 to 6. Col -1 is
			// the checkbox column.
			return 5;
		}
		
		@Override
		public int getRowCount()
		{
			return this.rows.size();
		}
		
		@Override
		public int getColumnWidth(int col)
		{
			// The extra leading width belongs to the check box column at col -1. Example at
			// density 2.0: col 0 reads 60 and returns 120 px.
			return Math.round(this.columnWidths[col + 1] * this.density);
		}
		
		@Override
		public int getRowHeight(int row)
		{
			// The header row is 35 dp and data rows are 45 dp, so at density 2.0 they are 70 and
			// 90 px.
			return Math.round((row == -1 ? 35 : 45) * this.density);
		}

		@Override
		public int getViewTypeCount()
		{
			// Must cover every id getItemViewType returns, 0 to 6.
			return 9;
		}
		
		@Override
		public View getChildView(int row, int col, View oldView, ViewGroup parent)
		{
			View retView = null;
			// Types outside 0 to 6 are not cells this adapter defines, so they throw with the row
			// and column.
			switch (this.getItemViewType(row, col))
			{
				case 0:	// Checkboxes
					retView = this.createCheckBoxCell(row, col, oldView, parent);
					break;
				case 1:	// Intestazioni
					retView = this.createHeaderCell(row, col, oldView, parent);
					break;
				case 2: // Immagine
					retView = this.createImageCell(row, col, oldView, parent);
					break;
				case 3: // Num. Punto
				case 4: // Prima coordinata
				case 5: // Seconda coordinata
				case 6: // Quota
					retView = this.createTextCell(row, col, oldView, parent);
					break;
				default:
					throw new RuntimeException("row: " + row + " col: " + col);
			}
			return retView;
		}
		
		/**
		 * The column test comes first, so the corner cell (-1, -1) goes to the check box column.
		 * Data column 0 becomes type 2 (image) and columns 1 to 4 become types 3 to 6 (text).
		 */
		@Override
		public int getItemViewType(int row, int col)
		{
			// CheckBox
			if (col == -1)
				return 0;
			
			// Intestazioni
			if (row == -1)
				return 1;
			
			// Cellette
			return col + 2;
		}
		
		// Interfaccia interna TopMeasureCoordsAdapter
		// La riga vera e propria
		public class CoordsRow
		{
			/**
			 * The name fills firstColumn and the three values shift one field right to line up
			 * with createTextCell's columns 1 to 4.
			 */
			private CoordsRow(String name, String firstCol, String secondCol, String thirdCol, int stars)
			{
				this.firstColumn = name;
				this.secondColumn = firstCol;
				this.thirdColumn = secondCol;
				this.fourthColumn = thirdCol;
				this.starLevel = stars;
				this.timestamp = 0L;
				this.checked = false;
			}
			
			public String firstColumn, secondColumn, thirdColumn, fourthColumn;
			public long timestamp;
			public boolean checked;
			public int starLevel;
		}
		
		// Constructor
		public TopMeasureCoordsAdapter(Activity activity)
		{
			// Inizializzazioni
			this.rows = new ArrayList<CoordsRow>();
			
			// Recupero dimensioni
			this.density = activity.getResources().getDisplayMetrics().density;
			
			// Determino se siamo in modo X-Y (eastNorth) o Y-X
			long measUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
			// The native unit system is created, filled with the current settings, read and freed
			// here. eastNorthMode therefore stays fixed for this adapter and changes only when
			// populateTable builds a new one.
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSystem);
			this.eastNorthMode = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(measUnitSystem)
					== NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			NativeLibGdk0lang.MeasUnitSystem_Delete(measUnitSystem);
		}
		
		// Metodi pubblici
		public void addRow(String name, String firstCol, String secondCol, String thirdCol, int stars)
		{
			// Creo l'oggetto riga
			CoordsRow row = this.new CoordsRow(name, firstCol, secondCol, thirdCol, stars);
			
			// Aggiungo la riga
			this.rows.add(row);
			this.notifyDataChanged();
		}
		
		public void setRow(int id, String name, String firstCol, String secondCol, String thirdCol, int stars)
		{
			// The checked flag is not touched, so a refresh keeps the user's selection.
			CoordsRow row = this.rows.get(id);
			row.firstColumn = name;
			row.secondColumn = firstCol;
			row.thirdColumn = secondCol;
			row.fourthColumn = thirdCol;
			row.starLevel = stars;
			this.notifyDataChanged();
		}
		
		public int findCheckedIndex()
		{
			// Returns the first checked row; user taps keep at most one row checked.
			for (int i = 0; i < this.rows.size(); i++)
				if (this.rows.get(i).checked)
					return i;
			return -1;
		}
		
		// CheckedListener
		int selectedIndex = -1;
		/**
		 * Maintains single selection: checking a row clears the row in selectedIndex, and
		 * unchecking resets selectedIndex to -1.
		 */
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// setChecked during binding also fires this listener, and only pressed changes
				// update the model.
				if (!buttonView.isPressed())
					return;
				// The tag is refreshed to the current row index on every bind, so recycled boxes
				// report the right row.
				int buttonId = ((Integer)buttonView.getTag()).intValue();
				if (isChecked)
				{
					// Deseleziono la riga selezionata in precedenza
					if (TopMeasureCoordsAdapter.this.selectedIndex != -1)
					{
						CoordsRow other = TopMeasureCoordsFragment.this.adapter.rows.get(TopMeasureCoordsAdapter.this.selectedIndex);
						other.checked = false;
						TopMeasureCoordsAdapter.this.notifyDataChanged();
					}
					TopMeasureCoordsAdapter.this.selectedIndex = buttonId;
				}
				else
					TopMeasureCoordsAdapter.this.selectedIndex = -1;
				CoordsRow row = TopMeasureCoordsFragment.this.adapter.rows.get(buttonId);
				row.checked = isChecked;
			}
		};
		
		// Metodi privati
		// Crea la checkbox/verticale per selezionare il punto
		private View createCheckBoxCell(int row, int col, View oldView, ViewGroup parent)
		{
			// The listener and colors are set only for newly created views. Reused views only get
			// their label, tag and checked state rebound.
			View newView = oldView;
			if (newView == null)
			{
				// Crea il view
				if (row != -1)
				{
					newView = new CheckBox(parent.getContext());
				}
				else
				{
					// The corner cell of the header row is a plain colored view.
					newView = new View(parent.getContext());
				}
				newView.setBackgroundColor(TopMeasureCoordsFragment.this.accentColor);

				// Setta eventualmente il listener
				if (row != -1)
				{
					((CheckBox)newView).setOnCheckedChangeListener(this.checkedListener);
					((TextView)newView).setTextIsSelectable(false);
					((TextView)newView).setGravity(Gravity.CENTER_VERTICAL);
					((TextView)newView).setTextColor(TopMeasureCoordsFragment.this.getResources().getColor(android.R.color.white));
				}
			}
			if (row != -1)
			{
				CheckBox text = (CheckBox)newView;
				CoordsRow model = this.rows.get(row);
				// Shows a 1-based row number, so row 0 reads "1".
				text.setText(String.valueOf(row + 1));
				text.setTag(Integer.valueOf(row));
				text.setChecked(model.checked);
			}
			return newView;
		}
		
		// Crea la cella di intestazione
		private View createHeaderCell(int row, int col, View oldView, ViewGroup parent)
		{
			View newView = oldView;
			if (newView == null)
			{
				// Crea il view
				newView = new TextView(parent.getContext());
				newView.setBackgroundColor(TopMeasureCoordsFragment.this.accentColor);

				// Applica lo stile
				((TextView)newView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView)newView).setTypeface(null, Typeface.BOLD);
				((TextView)newView).setTextIsSelectable(false);
				((TextView)newView).setGravity(Gravity.CENTER);
				((TextView)newView).setTextColor(TopMeasureCoordsFragment.this.getResources().getColor(android.R.color.white));
			}
			
			// Considera il modo XY
			if (col == 2 && !this.eastNorthMode)
				((TextView)newView).setText(TopMeasureCoordsFragment.this.tableHeaders[col + 1]);
			else if (col == 3 && !this.eastNorthMode)
				((TextView)newView).setText(TopMeasureCoordsFragment.this.tableHeaders[col - 1]);
			else
				((TextView)newView).setText(TopMeasureCoordsFragment.this.tableHeaders[col]);
			return newView;
		}
		
		// Crea la cella del testo
		private View createTextCell(int row, int col, View oldView, ViewGroup parent)
		{
			View newView = oldView;
			if (newView == null)
			{
				// Crea il view
				newView = new TextView(parent.getContext());

				// Applica lo stile
				((TextView)newView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView)newView).setGravity(Gravity.CENTER);
			}

			if (row >= 0 && row < this.rows.size())
			{
				CoordsRow model = this.rows.get(row);
				TextView text = (TextView)newView;
				if (text != null)
				{
					String cellText = "";
					// Column 0 is routed to the image cell, so only 1 to 4 appear here, and any
					// other column leaves the text empty.
					switch (col)
					{
						case 1:
							cellText = model.firstColumn;
							break;
						case 2:
							cellText = model.secondColumn;
							break;
						case 3:
							cellText = model.thirdColumn;
							break;
						case 4:
							cellText = model.fourthColumn;
							break;
					}
					text.setText(cellText);
				}
			}
			return newView;
		}

		// Crea la cella dell'immagine
		private View createImageCell(int row, int col, View oldView, ViewGroup parent)
		{
			View newView = oldView;
			if (newView == null)
			{
				// Crea il view
				newView = new ImageView(parent.getContext());
			}

			if (row >= 0 && row < this.rows.size())
			{
				CoordsRow model = this.rows.get(row);
				ImageView image = (ImageView)newView;
				if (image != null)
				{
					// -1 means no drawable. Levels come from populateTable (1 or -1) and
					// onPointChanged (2 when all flags pass, else 0).
					int resId = -1;
					// Any other level, such as -1, clears the image.
					switch (model.starLevel)
					{
						case 0: // Red:
							resId = R.drawable.ltm_star_red;
							break;
						case 1: // Yellow:
							resId = R.drawable.ltm_star_yellow;
							break;
						case 2: // Green:
							resId = R.drawable.ltm_star_green;
							break;
					}
					if (resId != -1)
						image.setImageResource(resId);
					else
						image.setImageDrawable(null);
				}
			}
			return newView;
		}
		
		// Properties
		private final float density;
		/**
		 * Row position equals the native point index used by setRow and the listeners.
		 */
		private ArrayList<CoordsRow> rows;
		/**
		 * Widths in dp, read at col + 1, with the check box column first.
		 */
		private final int[] columnWidths = new int[] { 60, 60, 70, 80, 80, 80 };
		/**
		 * Overwritten in the constructor; true only when the current display mode equals the
		 * east-north mode value.
		 */
		private boolean eastNorthMode = false;
	}
}
