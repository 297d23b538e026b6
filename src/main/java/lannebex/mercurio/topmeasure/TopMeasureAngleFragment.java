/*
 * Shows one measure-sheet page as a table of selected points, each row holding a check box, a star
 * image, the point name and three values formatted as two angles and an inclined distance.
 * populateTable builds a new adapter with one placeholder row per selected point. refreshTable and
 * onPointChanged then read tolerance flags and measure data from the native strati handle and
 * overwrite each row in place through setRow. The two button listeners take the adapter's checked
 * row, or row 0 when none is checked, and either center that point or ask the host activity to
 * measure it. Both listeners and onPointChanged dereference the adapter, so populateTable must run
 * before any of them.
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

public class TopMeasureAngleFragment extends MeasureSheetPageFragment
{
	// Adapter
	protected int accentColor;
	/**
	 * Header text indexed by data column 0 to 4; createHeaderCell reads it directly, so the
	 * resource array needs at least five entries.
	 */
	protected String[] tableHeaders;
	
	/**
	 * Replaced by a fresh adapter each time populateTable runs, which also drops any checked row.
	 */
	private TopMeasureAngleAdapter adapter;
	
	// Centra il punto selezionato (o il primo)
	ThrottledClickListener centerPointListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			int checkedIndex = TopMeasureAngleFragment.this.adapter.findCheckedIndex();
			// findCheckedIndex returns -1 when nothing is checked, so with no selection the first
			// point is used: -1 becomes 0, while a checked row 3 stays 3.
			int index = checkedIndex < 0 ? 0 : checkedIndex;
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(TopMeasureAngleFragment.this.stratiHandle, index, 3);
		}
	};
	
	// Passa alla misura fuori tolleranza, altrimenti avvisa l'utente
	ThrottledClickListener tollerancesListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			int checkedIndex = TopMeasureAngleFragment.this.adapter.findCheckedIndex();
			int index = checkedIndex < 0 ? 0 : checkedIndex;
			// The host activity must be a JDlgPFCStrati_SheetBase or this cast throws; a false
			// result from measurePointPair only produces a short toast.
			if (!((JDlgPFCStrati_SheetBase)TopMeasureAngleFragment.this.getActivity()).measurePointPair(index, 3))
				CustomToast.makeToastPlain(TopMeasureAngleFragment.this.getActivity(), R.string.ToastMsg_NoOutTollMeas, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState)
	{
		// Super
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Recupero alcune proprietà
		this.accentColor = this.getResources().getColor(R.color.custbtn_blue25);
		this.tableHeaders = this.getResources().getStringArray(R.array.acqtopopfcstratipg3_tableHeaders);

		// centerButton and measureButton are used as soon as super.onCreateView returns, so they
		// must be non-null by then.
		this.centerButton.setOnClickListener(centerPointListener);
		this.measureButton.setOnClickListener(tollerancesListener);

		return view;
	}
	
	// Riempe la tabella con i dati dei punti
	@Override
	protected void populateTable()
	{
		// Creo l'adapter
		this.adapter = new TopMeasureAngleAdapter(this.getActivity());

		// Riempio i dati
		int nuPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.pointSelectionHandle);
		for (int i = 0; i < nuPtSel; i++)
		{
			// A zero handle means no entity at this index, so the row keeps empty text and star
			// level -1, which createImageCell draws as no image. Otherwise the row gets a yellow
			// star and "- " placeholders until onPointChanged fills in real values.
			long egnHandle = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(this.stratiHandle, i);
			int stars = -1;
			String name = "", hz = "", vr = "", dl = "";
			if (egnHandle != 0)
			{
				stars = 1;
				name = NativeLibGmw2dtgn.Egn_GetNome(egnHandle);
				hz = vr = dl = "- ";
			}
			
			// Rows are appended in point order, so a row's position equals the native point index
			// that onPointChanged later passes to setRow.
			this.adapter.addRow(name, hz, vr, dl, stars);
		}
		
		// Applico l'adapter alla table
		this.table.setAdapter(this.adapter);
	}
	
	// Aggiorna la tabella coi nuovi dati
	@Override
	protected void refreshTable()
	{
		// Recomputes every row from native data and then invalidates the table once, after all
		// rows have been rewritten.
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
		// Rows whose point has no entity keep the placeholder content set in populateTable.
		if (egnHandle == 0)
			return;
		
		// Recupero dati
		long measData = NativeLibGmw9obbp.CMeasData_Create();
		boolean[] outTolerances = new boolean[3];
		// If either native query fails, the row is left as it was instead of showing partial
		// values.
		if (!NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(this.stratiHandle, id, outTolerances) ||
			!NativeLibGmw9obbp.CEffettuaStrati_GetStDevMeasureForPt(this.stratiHandle, id, measData))
		{
			NativeLibGmw9obbp.CMeasData_Delete(measData);
			return;
		}

		// Elaborazioni preliminari
		boolean isGoodHz = outTolerances[0];
		boolean isGoodVr = outTolerances[1];
		boolean isGoodDi = outTolerances[2];
		// Example: flags {true, false, true} give stars 0 (red), and only the vertical value gets
		// the "* " prefix.
		int stars = isGoodHz && isGoodVr && isGoodDi ? 2 : 0;
		
		// Recupero i dati del punto
		String name = NativeLibGmw2dtgn.Egn_GetNome(egnHandle);
		// A "* " prefix marks each value whose tolerance flag is false.
		String hz = (isGoodHz ? "" : "* ") + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngO(measData));
		String vr = (isGoodVr ? "" : "* ") + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngV(measData));
		String dl = (isGoodDi ? "" : "* ") + NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw9obbp.CMeasData_GetDistIncl(measData));
		NativeLibGmw9obbp.CMeasData_Delete(measData);
		// id must be below the number of rows added by populateTable, or rows.get throws.
		this.adapter.setRow(id, name, hz, vr, dl, stars);
	}
	
	// Adapter
	public class TopMeasureAngleAdapter extends BaseDataSource
	{
		// BaseDataSource
		@Override
		public int getColumnCount()
		{
			// Number of data columns, col 0 to 4, which getItemViewType maps to ids 2 to 6. Col -1 is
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
			// columnWidths has one more entry than getColumnCount because the check box column is
			// col -1, so col + 1 maps -1 to index 0. Example at density 2.0: col 4 reads 80 and
			// returns 160 px.
			return Math.round(this.columnWidths[col + 1] * this.density);
		}
		
		@Override
		public int getRowHeight(int row)
		{
			// The header row (-1) is 35 dp and data rows are 45 dp; at density 1.5 they round to
			// 53 and 68 px.
			return Math.round((row == -1 ? 35 : 45) * this.density);
		}

		@Override
		public int getViewTypeCount()
		{
			// Must cover every id getItemViewType can return, 0 to 6.
			return 9;
		}
		
		@Override
		public View getChildView(int row, int col, View oldView, ViewGroup parent)
		{
			View retView = null;
			// Any view type outside 0 to 6 means the table asked for a cell this adapter does not
			// define, and it throws with the coordinates.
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
				case 4: // Hz
				case 5: // V
				case 6: // DistIncl
					retView = this.createTextCell(row, col, oldView, parent);
					break;
				default:
					throw new RuntimeException("row: " + row + " col: " + col);
			}
			return retView;
		}
		
		/**
		 * col is tested before row, so the corner cell (-1, -1) is type 0 and gets the check box
		 * column's plain view. Data column 0 maps to type 2 (image) and columns 1 to 4 map to
		 * types 3 to 6 (text).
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
		
		// Interfaccia interna TopMeasureAngleAdapter
		// La riga vera e propria
		public class AngleRow
		{
			/**
			 * The name goes to firstColumn and each value shifts one field right, so
			 * createTextCell's column 1 to 4 match firstColumn to fourthColumn. Rows start
			 * unchecked.
			 */
			private AngleRow(String name, String firstCol, String secondCol, String thirdCol, int stars)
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
		public TopMeasureAngleAdapter(Activity activity)
		{
			// Inizializzazioni
			this.rows = new ArrayList<AngleRow>();
			
			// Recupero dimensioni
			this.density = activity.getResources().getDisplayMetrics().density;
		}
		
		// Metodi pubblici
		public void addRow(String name, String firstCol, String secondCol, String thirdCol, int stars)
		{
			// Creo l'oggetto riga
			AngleRow row = this.new AngleRow(name, firstCol, secondCol, thirdCol, stars);
			
			// Aggiungo la riga
			this.rows.add(row);
			this.notifyDataChanged();
		}
		
		public void setRow(int id, String name, String firstCol, String secondCol, String thirdCol, int stars)
		{
			// Text and star level are overwritten, but checked is left alone, so the user's
			// selection survives a refresh.
			AngleRow row = this.rows.get(id);
			row.firstColumn = name;
			row.secondColumn = firstCol;
			row.thirdColumn = secondCol;
			row.fourthColumn = thirdCol;
			row.starLevel = stars;
			this.notifyDataChanged();
		}
		
		public int findCheckedIndex()
		{
			// Returns the first checked row. The check box listener keeps at most one row checked
			// through user taps.
			for (int i = 0; i < this.rows.size(); i++)
				if (this.rows.get(i).checked)
					return i;
			return -1;
		}
		
		// CheckedListener
		int selectedIndex = -1;
		/**
		 * selectedIndex holds the row the user last checked, or -1, so the previous row can be
		 * cleared when another is checked.
		 */
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// setChecked during cell binding also fires this listener. Ignoring changes the
				// user did not press keeps binding from rewriting the model.
				if (!buttonView.isPressed())
					return;
				// The tag is reset to the row index on every bind, because recycled check boxes
				// move between rows.
				int buttonId = ((Integer)buttonView.getTag()).intValue();
				if (isChecked)
				{
					// Deseleziono la riga selezionata in precedenza
					if (TopMeasureAngleAdapter.this.selectedIndex != -1)
					{
						// The previous row is unchecked in the model and the table is notified so
						// that its box redraws cleared.
						AngleRow other = TopMeasureAngleFragment.this.adapter.rows.get(TopMeasureAngleAdapter.this.selectedIndex);
						other.checked = false;
						TopMeasureAngleAdapter.this.notifyDataChanged();
					}
					TopMeasureAngleAdapter.this.selectedIndex = buttonId;
				}
				else
					TopMeasureAngleAdapter.this.selectedIndex = -1;
				AngleRow row = TopMeasureAngleFragment.this.adapter.rows.get(buttonId);
				row.checked = isChecked;
			}
		};
		
		// Metodi privati
		// Crea la checkbox/verticale per selezionare il punto
		private View createCheckBoxCell(int row, int col, View oldView, ViewGroup parent)
		{
			// Styling and the listener are attached only when a view is first created. Recycled
			// views keep them and only get their text, tag and checked state rebound.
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
					// The header corner has no row to select, so it is a plain colored view, not a
					// check box.
					newView = new View(parent.getContext());
				}
				newView.setBackgroundColor(TopMeasureAngleFragment.this.accentColor);

				// Setta eventualmente il listener
				if (row != -1)
				{
					((CheckBox)newView).setOnCheckedChangeListener(this.checkedListener);
					((TextView)newView).setTextIsSelectable(false);
					((TextView)newView).setGravity(Gravity.CENTER_VERTICAL);
					((TextView)newView).setTextColor(TopMeasureAngleFragment.this.getResources().getColor(android.R.color.white));
				}
			}
			if (row != -1)
			{
				CheckBox text = (CheckBox)newView;
				AngleRow model = this.rows.get(row);
				// The label is the 1-based row number, so row 0 shows "1".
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
				newView.setBackgroundColor(TopMeasureAngleFragment.this.accentColor);

				// Applica lo stile
				((TextView)newView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView)newView).setTypeface(null, Typeface.BOLD);
				((TextView)newView).setTextIsSelectable(false);
				((TextView)newView).setGravity(Gravity.CENTER);
				((TextView)newView).setTextColor(TopMeasureAngleFragment.this.getResources().getColor(android.R.color.white));
			}
			((TextView)newView).setText(TopMeasureAngleFragment.this.tableHeaders[col]);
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
				AngleRow model = this.rows.get(row);
				TextView text = (TextView)newView;
				if (text != null)
				{
					String cellText = "";
					// Column 0 never reaches here because it is routed to the image cell; any
					// column outside 1 to 4 leaves the text empty.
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
				AngleRow model = this.rows.get(row);
				ImageView image = (ImageView)newView;
				if (image != null)
				{
					// -1 doubles as the "no drawable" marker. Levels come from populateTable (1,
					// yellow placeholder, or -1 with no entity) and from onPointChanged (2 when
					// all three flags pass, else 0).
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
		 * Row position equals the native point index used by onPointChanged and the button
		 * listeners.
		 */
		private ArrayList<AngleRow> rows;
		/**
		 * Widths are in dp, indexed by col + 1: the check box column first, then the five data
		 * columns.
		 */
		private final int[] columnWidths = new int[] { 60, 60, 70, 80, 80, 80 };
	}
}
