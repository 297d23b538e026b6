/*
 * Shows one summary table for vertical 0 of the inherited strati handle: the point name, how many
 * measures each of the two array points has done, the two angles, the inclined distance and the X,
 * Y, Z coordinates, each row with a status star. onCreateView must run first, because it loads the
 * colour and headers that the adapter's views read and it wires the two buttons. populateTable
 * then builds a TableAdapter with nine rows, and refreshTable, onPointMeasured and onPointReset
 * edit those rows by fixed index. The adapter keeps one Cell per row and draws it as index, icon,
 * label and value columns; status 2 shows green, 0 shows red and any other value shows yellow.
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
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

/**
 * Schermata aggregata per il centraggio del punto ed il calcolo delle medie.
 */

@SuppressWarnings("WeakerAccess")
public class CenterPointFragment extends MeasureSheetPageFragment {

	/**
	 * Background of the index and header cells. It is set in onCreateView before the adapter
	 * builds any view.
	 */
	protected int bgColor;
	/**
	 * Column titles, indexed by data column 0..2 in buildHeaderView, so the array needs at least
	 * three entries.
	 */
	protected String[] tableHeaders;
	/**
	 * Replaced on every populateTable call. The other callbacks index its rows with no null check,
	 * so they depend on populateTable having run first.
	 */
	TableAdapter adapter;

	public CenterPointFragment()
	{
		super();
	}

	//========================================================================
	// MeasureSheetPageFragment Callbacks
	//========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass call comes first; the listeners below are attached to centerButton and
		// measureButton only after it returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		//noinspection deprecation
		bgColor = getResources().getColor(R.color.custbtn_blue25);
		tableHeaders = getResources().getStringArray(R.array.acqtopopfcdircappg1_tableHeaders);
		// The centre button centres vertical 0 in native code. The measure button asks the
		// activity to measure vertical 0 (see the two listeners below).
		centerButton.setOnClickListener(centerPointClickListener);
		measureButton.setOnClickListener(missingMeasClickListener);
		return view;
	}


	/**
	 * Builds a new adapter with nine rows in a fixed order that the other methods rely on: 0 name,
	 * 1 and 2 the counts for array points 0 and 1, 3 and 4 the two angles, 5 the inclined
	 * distance, 6 and 7 the planar coordinates, 8 the Z coordinate.
	 */
	@Override
	protected  void populateTable()
	{
		// Only vertical 0 is read here. A zero handle means no point is available, so every row
		// keeps "- " and the counters stay at 0.
		long handleEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(stratiHandle, 0);

		int measTotal = 0;
		int centralFaseNuMeasDone = 0;
		int faseVNuMeasDone = 0;

		if (handleEgn != 0){
			// This is the target for each array point. For example, 3 strati with 2 measures each
			// give 6, so row 1 reads 4/6 after four measures of array point 0.
			measTotal = stratiCount * measuresPerStrati;
			// Array point 0 feeds row 1 and array point 1 feeds row 2; onPointMeasured uses the
			// same mapping.
			centralFaseNuMeasDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle,0,0);
			faseVNuMeasDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle,0,1);
		}


		adapter = new TableAdapter(getActivity());
		int rowCount = 9;
		for (int row = 0; row < rowCount; ++row) {
			// Each index 0..8 has its own case, so none of the nine rows keeps an empty label.
			String field = "";
			String defVal = "- ";
			switch (row) {
				case 0:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField1);
					defVal = (handleEgn != 0 ) ? NativeLibGmw2dtgn.Egn_GetNome(handleEgn) : "- ";
					break;

				case 1:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField2);
					defVal = (handleEgn != 0) ? centralFaseNuMeasDone + "/" + measTotal : "- ";
					break;

				case 2:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField3);
					defVal = (handleEgn != 0) ? faseVNuMeasDone + "/" + measTotal : "- ";
					break;

				case 3:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField4);
					defVal = (handleEgn != 0) ? NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngOriz(handleEgn)) : "- ";
					break;

				case 4:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField5);
					defVal = (handleEgn != 0) ? NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetAngVert(handleEgn)) : "- ";
					break;

				case 5:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField6);
					defVal = (handleEgn != 0) ? NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc.Pun_GetDistInc(handleEgn)) : "- ";
					break;

				case 6:
				case 7:
					// With no point these defaults stay: valid remains true, so row 6 is labelled
					// txtField7 and row 7 txtField8, and both show "- ".
					boolean[] valid = new boolean[] { true };
					String[] x = new String[] { "- " };
					String[] y = new String[] { "- " };
					// The native call writes the formatted X, the formatted Y and the valid flag
					// into the one-element arrays, which act as out-parameters.
					if (handleEgn != 0)
						NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw3dtlc.Pun_GetCoordX(handleEgn),
							NativeLibGmw3dtlc.Pun_GetCoordY(handleEgn), x, y, valid);
					// X always goes to row 6 and Y to row 7. When valid is false, only the two
					// labels trade places. refreshTable later writes x and y to these rows without
					// reading the flag.
					if (row == 6) {
						field = getResources().getString(valid[0] ?
							R.string.acqtopopfcdircappg1_txtField7 : R.string.acqtopopfcdircappg1_txtField8);
						defVal = x[0];
					}  else if (row == 7) {
						field = getResources().getString(valid[0] ?
							R.string.acqtopopfcdircappg1_txtField8 : R.string.acqtopopfcdircappg1_txtField7);
						defVal = y[0];
					}
					break;
				case 8:
					field = getResources().getString(R.string.acqtopopfcdircappg1_txtField9);
					// Formats Z as an eDtQuote distance of size eMusMedium, with the same
					// arguments refreshTable uses for row 8.
					defVal = (handleEgn != 0) ? NativeLibGdk0lang.MeasUnitUtils_DistToString(
						NativeLibGmw3dtlc.Pun_GetCoordZ(handleEgn),
						NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
						NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
						-1, false) : "- ";
					break;
			}

			// Status 1 is neither 0 nor 2, so buildIconView draws a yellow star until refreshTable
			// or onPointReset changes it.
			adapter.addRow(field, defVal, 1);
		}


		table.setAdapter(adapter);
	}


	/**
	 * Rewrites only the count row of the measured array point, using the native count for that
	 * vertical. The other rows keep their text until refreshTable runs. Example: measTotal 6 with
	 * five measures done on array point 1 gives row 2 the value 5/6.
	 */
	@Override
	protected void onPointMeasured(int vertical, int fase, int ptId, int arrayPt, long handleMeasData)
	{
		int measDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle,vertical,arrayPt);
		int measTotal = stratiCount * measuresPerStrati;

		String defVal = measDone + "/" + measTotal;

		// Any arrayPt other than 0 lands on row 2.
		if (arrayPt == 0) {
			adapter.setValue(1, defVal);
		} else {
			adapter.setValue(2, defVal);
		}
			// doneCount is inherited and goes up once per callback; the status line is set to an
			// empty string.
			++doneCount;
			setStatusText("", false);

			table.invalidate();
		}

	/**
	 * Marks the count row of the reset array point red (status 0) and leaves its count text as it
	 * was. refreshTable turns it green again only when that point's count equals measTotal.
	 */
	@Override
	protected void onPointReset(int vertical, int fase, int ptId, int arrayPt)
	{
		if (arrayPt == 0) {
			adapter.setStatus(1, 0);
		} else {
			adapter.setStatus(2, 0);
		}
		++doneCount;
		setStatusText("", false);

		table.invalidate();
	}


	/**
	 * Aggiornamento grafico della tabella (data->gui).
	 */
	@Override
	protected void refreshTable()
	{
		// Three-element out-arrays that the native calls fill: angle O, angle V and distance, then
		// X, Y and Z.
		boolean[] measureTolerances = new boolean[3];
		boolean[] coordTolerances = new boolean[3];
		// Statuses change only when both tolerance queries succeed. Otherwise rows 0 and 3..8 keep
		// their current status, for example the initial yellow.
		if (NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(stratiHandle, 0, measureTolerances) &&
			NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(stratiHandle, 0, coordTolerances))
		{
			// Media misure ok
			int status = 0;
			boolean angO = measureTolerances[0];
			boolean angV = measureTolerances[1];
			boolean dist = measureTolerances[2];
			boolean X = coordTolerances[0];
			boolean Y = coordTolerances[1];
			boolean Z = coordTolerances[2];

			// Row 0 turns green only when all six flags are true; a single false flag makes it
			// red.
			if (angO && angV && dist && X && Y && Z) {
				status = 2;
			}
			adapter.setStatus(0, status);

			adapter.setStatus(3, angO ? 2 : 0);
			adapter.setStatus(4, angV ? 2 : 0);
			adapter.setStatus(5, dist ? 2 : 0);
			adapter.setStatus(6, X ? 2 : 0);
			adapter.setStatus(7, Y ? 2 : 0);
			adapter.setStatus(8, Z ? 2 : 0);
		}

		int measDone = 0;
		int measTotal = stratiCount * measuresPerStrati;
		int centralNuMeasDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle,0,0);
		measDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(stratiHandle,0,1);

		// A count row turns green only when the count equals measTotal exactly. A lower count
		// leaves the current status, so a row turned red by onPointReset stays red until that
		// point is complete again.
		if (centralNuMeasDone == measTotal) {
			adapter.setStatus(1, 2);
		}

		if (measDone == measTotal) {
			adapter.setStatus(2, 2);
		}

		// The native objects created here are released by the Delete calls at the end, which run
		// whether or not the mean queries succeed.
		long handleMeasData = NativeLibGmw9obbp.CMeasData_Create();
		// If this query fails, rows 3..5 keep their previous text, for example the single-point
		// values written by populateTable.
		if (NativeLibGmw9obbp.CEffettuaStrati_GetMeanMeasureForPt(stratiHandle, 0, handleMeasData)) {
			adapter.setValue(3, NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngO(handleMeasData)));
			adapter.setValue(4, NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw9obbp.CMeasData_GetAngV(handleMeasData)));
			adapter.setValue(5, NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw9obbp.CMeasData_GetDistIncl(handleMeasData)));
		}

		long handleCoords = NativeLibGmw9obbp.CCoords_Create();
		if (NativeLibGmw9obbp.CEffettuaStrati_GetMeanCoordinateForPt(stratiHandle, 0, handleCoords)) {
			// The mean X always lands in row 6 and the mean Y in row 7; the valid flag is filled
			// but not read here.
			String[] x = new String[1], y = new String[1];
			boolean[] valid = new boolean[1];
			NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw9obbp.CCoords_GetX(handleCoords), NativeLibGmw9obbp.CCoords_GetY(handleCoords), x, y, valid);

			adapter.setValue(6, x[0]);

			adapter.setValue(7, y[0]);

			adapter.setValue(8, NativeLibGdk0lang.MeasUnitUtils_DistToString(
				NativeLibGmw9obbp.CCoords_GetZ(handleCoords),
				NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
				NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
				-1, false));
		}

		// Deletion comes only after every getter on these handles has run.
		NativeLibGmw9obbp.CMeasData_Delete(handleMeasData);
		NativeLibGmw9obbp.CCoords_Delete(handleCoords);

		table.invalidate();
	}


	//========================================================================
	// Callbacks ed utils per il bottone di "Centra Punto"
	//========================================================================
	ThrottledClickListener centerPointClickListener = new ThrottledClickListener() {
		// Centres vertical 0 in native code; this listener does not refresh the table.
		@Override
		public void onThrottledClick(View v) {
				NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto(stratiHandle, 0);
		}
	};


	//========================================================================
	// Callbacks ed utils per il bottone di "Misure Mancanti"
	//========================================================================
	ThrottledClickListener missingMeasClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Casts the host activity to JDlgPFCStrati_SheetBase, which throws ClassCastException
			// for any other activity. A false result from measurePoint(0) is shown as an error
			// toast.
			if (!((JDlgPFCStrati_SheetBase) getActivity()).measurePoint(0))
				CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_NoMissingMeas, Toast.LENGTH_LONG).show();
		}
	};



	//========================================================================
	// Adapter per la table
	//========================================================================
	public class TableAdapter extends BaseDataSource {

		/**
		 * Holds one Cell per table row, in addRow order; the row numbers passed to setValue and
		 * setStatus are positions in this list.
		 */
		private ArrayList<Cell> rows = new ArrayList<Cell>();

		/**
		 * Widths are in dp. Index 0 belongs to the index column (column -1), so getColumnWidth adds
		 * 1. At density 2.0, the 300 dp value column is 600 px.
		 */
		private final int[] columnWidths = {40, 60, 300, 300};
		private final float density;

		/**
		 * Density is read once here, so every later width and height uses the density at the time
		 * the adapter was created.
		 */
		public TableAdapter(Activity activity) {
			rows = new ArrayList<Cell>();

			final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			density = displayMetrics.density;
		}

		/**
		 * Each mutator calls the inherited notifyDataChanged after the change, so populateTable's
		 * nine addRow calls notify nine times.
		 */
		public void addRow(String field, String defVal, int mode) {
			Cell cell = new Cell(field, defVal, mode);
			rows.add(cell);

			notifyDataChanged();
		}

		/**
		 * Throws IndexOutOfBoundsException for a row that has not been added yet, so callers must
		 * run after populateTable.
		 */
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
			// Three data columns: 0 icon, 1 label, 2 value. The index column is -1 and is not
			// counted.
			return 3;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the five values getItemViewType can return, 0 to 4.
			return 5;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Column -1 is tested first, so the corner cell (row -1, column -1) is an index cell,
			// not a header. Body columns 0, 1 and 2 map to types 2, 3 and 4.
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
			return Math.round(columnWidths[column+1] * density);
		}

		@Override
		public int getRowHeight(int row) {
			// The header row is 35 dp and data rows are 45 dp; at density 1.5 a data row is 67.5,
			// rounded to 68 px.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public View getChildView(int row, int column, View view, ViewGroup parent) {
			// Types 3 and 4 share buildTextView, which picks the label or the value from the
			// column.
			switch (getItemViewType(row, column)) {
				case 0: return buildIndexView(row, column, view, parent);
				case 1: return buildHeaderView(row, column, view, parent);
				case 2: return buildIconView(row, column, view, parent);
				case 3: return buildTextView(row, column, view, parent);
				case 4: return buildTextView(row, column, view, parent);
				// Reached only if getItemViewType returns a value outside 0..4.
				default: throw new RuntimeException("row: " + row + " col: " + column);
			}
		}

		/**
		 * text is the label, value is the displayed value, and status selects the icon: 2 green, 0
		 * red, anything else yellow.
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
			// A view is built only when none is passed in. The corner cell gets a plain coloured
			// View and every other row gets a centred white TextView.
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

			// Labels are one-based, so row 0 shows 1. The corner cell has no text to set.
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
			// The header text is chosen by column, so column 0 shows tableHeaders[0] even though
			// its cells hold icons.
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

			// For a row outside the list, the view is returned unchanged.
			if (row >= 0 && row < rows.size()) {
				final Cell cell = rows.get(row);
				TextView cellView = (TextView) view;
				String value = "";

				if (cellView != null) {
					// Only columns 1 and 2 are routed here; any other column would get empty text.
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
					// Starts as yellow, the icon for any status other than 2 or 0, such as the
					// initial 1 set by populateTable.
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
