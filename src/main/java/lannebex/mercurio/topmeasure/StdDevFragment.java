/*
 * Shows the standard deviations of a point's measures and coordinates in a seven-row table with
 * status stars: row 0 the point name, rows 1..3 the two angles and the inclined distance, rows
 * 4..6 X, Y and Z. populateTable creates every row as "- " with status 1 and fills in the name of
 * vertical 0. refreshTable then calls onPointChanged for each selected point, and each call writes
 * that vertical's values into the same rows. The two buttons call native centring and the
 * activity's paired measurement for vertical 0 with the argument 3. TableAdapter lays out rows as
 * index, icon, label and value columns.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Schermata aggregata per la misura dei punti fuori tolleranza e calcolo delle deviazioni standard.
 */

@SuppressWarnings("WeakerAccess")
public class StdDevFragment extends MeasureSheetPageFragment {

	/**
	 * Background of the index and header cells, set in onCreateView before any adapter view is
	 * built.
	 */
	protected int bgColor;
	/**
	 * Header titles indexed by data column 0..2. They come from the acqtopopfcdircappg1 array,
	 * while the row labels use the pg3 strings.
	 */
	protected String[] tableHeaders;
	/**
	 * Created in populateTable; onPointChanged indexes it with no null check.
	 */
	TableAdapter adapter;

	public StdDevFragment()
	{
		super();
	}

	//========================================================================
	// MeasureSheetPageFragment Callbacks
	//========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		//noinspection deprecation
		bgColor = getResources().getColor(R.color.custbtn_blue25);
		tableHeaders = getResources().getStringArray(R.array.acqtopopfcdircappg1_tableHeaders);
		centerButton.setOnClickListener(centerPointClickListener);
		// The measure button asks the activity to measure the point pair of vertical 0 and 3 (see
		// the listener below).
		measureButton.setOnClickListener(outTolleranceClickListener);
		return view;
	}


	@Override
	protected  void populateTable()
	{
		adapter = new TableAdapter(getActivity());
		int rowCount = 7;
		for (int row = 0; row < rowCount; ++row) {
			String field = "";
			// Every row starts as "- " with status 1 (yellow). Only row 0 is filled below; the
			// rest wait for onPointChanged.
			String defVal = "- ";
			switch (row) {
				case 0:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField1);
					break;

				case 1:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField2);
					break;

				case 2:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField3);
					break;

				case 3:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField4);
					break;

				case 4:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField5);
					break;

				case 5:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField6);
					break;

				case 6:
					field = getResources().getString(R.string.acqtopopfcdircappg3_txtField7);
					break;
			}

			adapter.addRow(field, defVal, 1);
		}

		// Reads vertical 0 only; a zero handle leaves "- " in row 0.
		long handleEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, 0);
		if (handleEgn != 0) {
			adapter.setValue(0, NativeLibGmw2dtgn.Egn_GetNome(handleEgn));
		}

		table.setAdapter(adapter);
	}


		/**
		 * Aggiornamento grafico della tabella (data->gui).
		 */
	@Override
	protected void refreshTable()
	{
		// Each selected point index is used as a vertical. All verticals write into the same rows,
		// so with three selected points the table ends with the data of the highest index whose
		// queries succeeded.
		int selectedPoint = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pointSelectionHandle);
		for (int i = 0; i < selectedPoint; i++) {
			onPointChanged(i);
		}
		table.invalidate();
	}

	/**
	 * Rows change only when the native point handle is non-zero. Each group of rows also needs
	 * both its tolerance query and its standard deviation query to succeed; otherwise those rows
	 * keep their last status and text.
	 */
	@Override
	protected void onPointChanged(int vertical)
	{
		long egnHandle = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, vertical);
		if (egnHandle != 0) {
			adapter.setValue(0, NativeLibGmw2dtgn.Egn_GetNome(egnHandle));

			boolean[] toleranceFlags = new boolean[3];
			long handleMeasData = NativeLibGmw9obbp.CMeasData_Create();

			if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(stratiHandle, vertical, toleranceFlags)) {

				// Media misure ok
				if (NativeLibGmw9obbp.CEffettuaStrati_GetStDevMeasureForPt(stratiHandle, vertical, handleMeasData))
				{
					boolean angO = toleranceFlags[0];
					boolean angV = toleranceFlags[1];
					boolean dist = toleranceFlags[2];
					// A true flag gives status 2 (green) and a false flag gives 0 (red), for rows
					// 1..3 here and rows 4..6 below.
					adapter.setStatus(1, angO ? 2 : 0);
					adapter.setStatus(2, angV ? 2 : 0);
					adapter.setStatus(3, dist ? 2 : 0);
					// The angles pass 5 as the last formatDouble argument, while the distance and
					// the coordinates pass 4.
					adapter.setValue(1, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngO(handleMeasData), 0, 5));
					adapter.setValue(2, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngV(handleMeasData), 0, 5));
					adapter.setValue(3, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetDistIncl(handleMeasData), 0, 4));
				}

			}
			// A fresh array, so the coordinate query starts from all-false flags rather than from
			// the measure flags.
			toleranceFlags = new boolean[3];
			long handleCoords = NativeLibGmw9obbp.CCoords_Create();

			if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(stratiHandle, vertical, toleranceFlags)) {

				// Coordinate ok
				if (NativeLibGmw9obbp.CEffettuaStrati_GetStDevCoordinateForPt(stratiHandle, vertical, handleCoords)){

					boolean X = toleranceFlags[0];
					boolean Y = toleranceFlags[1];
					boolean Z = toleranceFlags[2];
					adapter.setStatus(4, X ? 2 : 0);
					adapter.setStatus(5, Y ? 2 : 0);
					adapter.setStatus(6, Z ? 2 : 0);
					adapter.setValue(4, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetX(handleCoords), 0, 4));
					adapter.setValue(5, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetY(handleCoords), 0, 4));
					adapter.setValue(6, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CCoords_GetZ(handleCoords), 0, 4));
				}
			}

			// Both native objects are created and deleted inside the non-zero branch, so nothing
			// is allocated for a missing point.
			NativeLibGmw9obbp.CMeasData_Delete(handleMeasData);
			NativeLibGmw9obbp.CCoords_Delete(handleCoords);
		}
	}


	//========================================================================
	// Callbacks ed utils per il bottone di "Centra Punto"
	//========================================================================
	ThrottledClickListener centerPointClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Calls the three-argument centring variant with vertical 0 and 3; the table is not
			// refreshed here.
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto2(stratiHandle, 0, 3);
		}
	};


	//========================================================================
	// Callbacks ed utils per il bottone di "Misura Punti Fuori tolleranza"
	//========================================================================
	ThrottledClickListener outTolleranceClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Casts the host activity to JDlgPFCStrati_SheetBase. A false result from
			// measurePointPair(0, 3) is shown as an error toast.
			if (!((JDlgPFCStrati_SheetBase) getActivity()).measurePointPair(0, 3))
				CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_NoOutTollMeas, Toast.LENGTH_LONG).show();
		}
	};


	//========================================================================
	// Adapter per la table
	//========================================================================
	public class TableAdapter extends BaseDataSource {

		/**
		 * Positions in this list are the row numbers used by setValue and setStatus; a row that
		 * has not been added yet throws IndexOutOfBoundsException.
		 */
		private ArrayList<Cell> rows = new ArrayList<Cell>();

		/**
		 * Widths are in dp, with index 0 for the index column -1. At density 2.0 the 60 dp icon
		 * column is 120 px.
		 */
		private final int[] columnWidths = {40, 60, 300, 300};
		private final float density;

		public TableAdapter(Activity activity) {
			rows = new ArrayList<Cell>();

			final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			density = displayMetrics.density;
		}

		public void addRow(String field, String defVal, int mode) {
			Cell cell = new Cell(field, defVal, mode);
			rows.add(cell);

			notifyDataChanged();
		}

		public void setValue(int row, String value) {
			Cell cell = rows.get(row);
			cell.value = value;

			notifyDataChanged();
		}

		public void setStatus(int row, int status) {
			Cell cell = rows.get(row);
			cell.status = status;

			notifyDataChanged();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Column -1 is tested before row -1, so the corner is an index cell; body columns 0, 1
			// and 2 become types 2, 3 and 4.
			if (column == -1) {
				return 0;
			} else if (row == -1) {
				return 1;
			} else {
				return column + 2;
			}
		}

		@Override
		public int getColumnWidth(int column) {
			// Adding 1 shifts columns -1..2 onto array indexes 0..3.
			return Math.round(columnWidths[column+1] * density);
		}

		@Override
		public int getRowHeight(int row) {
			// The header row is 35 dp and data rows are 45 dp; at density 2.0 a data row is 90 px.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public View getChildView(int row, int column, View view, ViewGroup parent) {
			// Types 3 and 4 both use buildTextView; any other type throws.
			switch (getItemViewType(row, column)) {
				case 0: return buildIndexView(row, column, view, parent);
				case 1: return buildHeaderView(row, column, view, parent);
				case 2: return buildIconView(row, column, view, parent);
				case 3: return buildTextView(row, column, view, parent);
				case 4: return buildTextView(row, column, view, parent);
				default: throw new RuntimeException("row: " + row + " col: " + column);
			}
		}

		/**
		 * status 2 draws green, 0 draws red and any other value yellow.
		 */
		public class Cell {
			public String value;
			public String text;
			public int status;

			private Cell(String text, String defVal, int mode) {
				this.text = text;
				this.value = defVal;
				this.status = mode;
			}
		}


		/**
		 * Creazione/config di una cella contenente la progressiva (text)
		 */
		private View buildIndexView(int row, int column, View view, ViewGroup parent) {
			// The index cell of the header row is a plain coloured View with no text.
			if (view == null) {
				View rowView;

				if (row != -1) {
					rowView = new TextView(parent.getContext());
				} else {
					rowView = new View(parent.getContext());
				}

				rowView.setBackgroundColor(bgColor);

				if (row != -1) {
					TextView cellView = (TextView) rowView;

					cellView.setTextIsSelectable(false);
					cellView.setGravity(Gravity.CENTER);
					cellView.setTextColor(getResources().getColor(android.R.color.white));
				}

				view = rowView;
			}

			// Shows the one-based row number and stores the zero-based row as the tag.
			if (row != -1) {
				TextView cellView = (TextView) view;
				cellView.setText(String.valueOf(row + 1));
				cellView.setTag(Integer.valueOf(row));
			}

			return view;
		}


		/**
		 * Creazione/config di una cella di intestazione colonna.
		 */
		private View buildHeaderView(int row, int column, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(bgColor);

				TextView cellView = (TextView) view;
				cellView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				cellView.setTypeface(null, Typeface.BOLD);
				cellView.setTextIsSelectable(false);
				cellView.setGravity(Gravity.CENTER);
				cellView.setTextColor(getResources().getColor(android.R.color.white));
			}

			TextView cellView = (TextView) view;
			// Picks the header text by data column, 0..2.
			cellView.setText(tableHeaders[column]);

			return view;
		}


		/**
		 * Creazione/config di una cella contenente una stringa di testo statica.
		 */
		private View buildTextView(int row, int column, View view, ViewGroup parent) {

			if (view == null) {
				view = new TextView(parent.getContext());

				TextView cellView = (TextView) view;
				cellView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				cellView.setGravity(Gravity.CENTER);
			}

			if (row >= 0 && row < rows.size()) {
				final Cell cell = rows.get(row);
				TextView cellView = (TextView) view;
				String value = "";

				if (cellView != null) {
					// Shows the label in column 1 and the value in column 2; any other column gets
					// empty text.
					switch (column) {
						case 1: // Field
							value = cell.text;
							break;

						case 2: // Value
							value = cell.value;
							break;

						default:
							break;
					}
					cellView.setText(value);
				}
			}

			return view;
		}


		/**
		 * Creazione/config di una cella contenente l'icona di stato.
		 */
		private View buildIconView(int row, int column, View view, ViewGroup parent) {
			if (view == null) {
				view = new ImageView(parent.getContext());
			}

			if (row >= 0 && row < rows.size()) {
				final Cell cell = rows.get(row);
				ImageView cellView = (ImageView) view;
				if (cellView != null) {
					// Yellow is the fallback for any status other than 2 and 0, including the
					// initial 1.
					int icon = R.drawable.ltm_star_yellow;
					switch (cell.status) {
						case 2:
							icon = R.drawable.ltm_star_green;
							break;

						case 0:
							icon = R.drawable.ltm_star_red;
							break;

						default:
							break;
					}
					cellView.setImageResource(icon);
				}
			}

			return view;
		}


	}

}
