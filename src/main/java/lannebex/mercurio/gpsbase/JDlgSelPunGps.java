/*
 * Lets the user pick one GPS group or point held by the native GPS library and returns its native
 * handle to the caller. An expandable list, driven by GroupedListController with this activity as
 * its SelectionListener, chooses between the group overview and the points of one group. Each
 * choice goes through onSelectionChanged, which stores itemData and subItemData and calls
 * fillTable to rebuild the PointAdapter rows shown by the TableFixHeaders table. One row can be
 * checked; Next checks it and returns its handle under "pEgnSel" with RESULT_OK, while back and
 * home return RESULT_CANCELED. The list choice and the checked row index survive recreation
 * through the saved-state bundle.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgSelPunGps extends ActionBarActivity implements SelectionListener {
	/**
	 * Table model in which row index -1 is the header row and column index -1 the check column, so
	 * the grid is getRowCount() data rows plus one header row by four data columns plus the check
	 * column. At most one row is checked at a time, and selectedRow tracks it.
	 */
	public class PointAdapter extends BaseDataSource {
		private ArrayList<PointRow> rows;
		/**
		 * Index 0 is the check column and 1 to 4 the data columns; getColumnWidth scales them by
		 * density.
		 */
		private final int[] columnWidths = new int[] { 40, 120, 120, 120, 120 };
		/**
		 * Index of the row last passed to setRowChecked, or -1 after construction or clearRows;
		 * checkPointSelected, storeSelectedPoint and onSaveInstanceState all read it.
		 */
		private int selectedRow = -1;
		/**
		 * Display density, used to turn the dp widths and heights into pixels.
		 */
		public final float density;

		public PointAdapter(Context c) {
			density = c.getResources().getDisplayMetrics().density;
			rows = new ArrayList<PointRow>();
		}

		/**
		 * Builds each cell through the builder for the kind getItemViewType reports; any other
		 * value throws.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			View result = null;

			switch (getItemViewType(groupPosition, childPosition)) {
			case -1:
				result = createCheckView(groupPosition, childPosition, convertView, parent);
				break;

			case 0:
				result = createEmptyView(groupPosition, childPosition, convertView, parent);
				break;

			case 1:
				result = createHeaderView(groupPosition, childPosition, convertView, parent);
				break;

			case 2:
				result = createTextView(groupPosition, childPosition, convertView, parent);
				break;

			default:
				throw new RuntimeException("wtf?");
			}

			return result;
		}

		/**
		 * The box is built and wired only when no view is passed in. A recycled box keeps its
		 * listener and only gets a new tag and checked state, so the tag, not a captured variable,
		 * must name the row. Example: a box first shown for row 2 and reused for row 7 gets tag 7,
		 * and a click then checks row 7.
		 */
		private View createCheckView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CheckBox(parent.getContext());
				CheckBox checkBox = (CheckBox) convertView;

				checkBox.setGravity(Gravity.CENTER);
				checkBox.setBackgroundColor(Color.WHITE);

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row comes from the tag set when the box was last bound.
						int position = ((Integer) v.getTag()).intValue();

						setRowChecked(position, ((CheckBox) v).isChecked());
						// Redrawing the table also clears the box of the row checked before,
						// because setRowChecked has already unchecked it in the model.
						refresh();
					}
				});
			}

			// add tag to identify position of this child
			convertView.setTag(Integer.valueOf(groupPosition));
			((CheckBox) convertView).setChecked(isRowChecked(groupPosition));

			return convertView;
		}

		/**
		 * The text is set on every bind, not only on creation, because a reused view still shows
		 * the text of the cell it held before.
		 */
		private View createTextView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			TextView textView = null;

			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				textView = (TextView) convertView;

				textView.setBackgroundColor(Color.WHITE);
				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
			}

			textView = (TextView) convertView;

			if (textView != null) {
				textView.setText(getCellText(groupPosition, childPosition));
			}

			return textView;
		}

		/**
		 * Top-left corner cell; its text never changes, so it is set only when the view is first
		 * made.
		 */
		private View createEmptyView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				TextView textView = (TextView) convertView;

				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER);
				textView.setText(getResources().getText(R.string.GenEmpty));
				textView.setTextColor(getResources().getColor(android.R.color.white));

			}
			return convertView;
		}

		/**
		 * Header text comes from the activity's pointLabels and the background from headerColor,
		 * so onCreate must load both before the table draws, as it does before setAdapter.
		 */
		private View createHeaderView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				TextView textView = (TextView) convertView;

				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(android.R.color.white));

			}

			if (childPosition >= 0) {
				((TextView) convertView).setText(pointLabels[childPosition]);
			}

			return convertView;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getRowHeight(int groupPosition) {
			// The header row (-1) is 35 dp and data rows are 45 dp; at density 2 that gives 70 and
			// 90 pixels.
			return Math.round((groupPosition == -1 ? 35 : 45) * density);
		}

		@Override
		public int getColumnWidth(int colIndex) {
			// The index is shifted by one so column -1, the check column, reads entry 0. Example
			// at density 1.5: column -1 gives 60 px and column 0 gives 180 px.
			return Math.round(columnWidths[colIndex + 1] * density);
		}

		// Cell type: 0 corner, -1 check column, 1 header row, 2 data cell
		@Override
		public int getItemViewType(int groupPosition, int childPosition) {
			if (childPosition == -1) {
				return groupPosition == -1 ? 0 : -1;
			} else {
				return groupPosition == -1 ? 1 : 2;
			}
		}

		@Override
		public int getColumnCount() {
			// Four data columns, one per string in PointRow.cells.
			return 4;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the four values getItemViewType can return: -1, 0, 1 and 2.
			return 4;
		}

		public void addRow(String nome, String X, String Y, String Z, long rowId) {
			// New rows start unchecked; rowId is the native handle that becomes the selection.
			rows.add(new PointRow(nome, X, Y, Z, rowId));
		}

		public void clearRows() {
			// The selection is dropped too, because after a refill the old row indexes no longer
			// refer to the same entries.
			rows.clear();
			selectedRow = -1;
		}

		public String getCellText(int row, int column) {
			// Out-of-range indexes, including the header row and the check column, yield an empty
			// string.
			if (row >= 0 && row < rows.size() && column >= 0 && column < getColumnCount()) {
				return rows.get(row).cells[column];
			}

			return "";
		}

		public long getRowId(int row) {
			if (row >= 0 && row < rows.size()) {
				return rows.get(row).rowId;
			}

			// 0 marks a missing row; storeSelectedPoint treats it as no point chosen.
			return 0;
		}

		public boolean isRowChecked(int row) {
			if (row >= 0 && row < rows.size()) {
				return rows.get(row).checked;
			}

			return false;
		}

		public int getSelectedPosition() {
			return selectedRow;
		}

		public void setRowChecked(int row, boolean checked) {
			// An index out of range changes nothing. Otherwise the previous row is cleared first,
			// and selectedRow moves to row whether checked is true or false.
			if (row >= 0 && row < rows.size()) {
				if (selectedRow >= 0) {
					rows.get(selectedRow).checked = false;
				}

				rows.get(row).checked = checked;
				selectedRow = row;
			}
		}

		public void refresh() {
			notifyDataChanged();
		}

		/**
		 * One table row: the four display strings in column order, the native handle, and the
		 * check state.
		 */
		private class PointRow {
			private final String[] cells;
			private long rowId;
			private boolean checked;

			private PointRow(String nome, String X, String Y, String Z, long rowId) {
				cells = new String[] { nome, X, Y, Z };
				this.rowId = rowId;
				this.checked = false;
			}
		}
	}

	protected TableFixHeaders tableView;
	/**
	 * Header texts indexed by data column, read by createHeaderView.
	 */
	protected String[] pointLabels;
	protected int headerColor;
	/**
	 * Registered in onCreate with this activity as its SelectionListener.
	 */
	GroupedListController expandHelper;
	Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Before fillGroupList and onSelectionChanged read itemData and subItemData, the saved
		// list choice must already be restored into them.
		int checkedIndex;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgb_activity_mercurio_selpungps);

		tableView = (TableFixHeaders) findViewById(R.id.selpungps_tablePnt);
		headerColor = getResources().getColor(R.color.custbtn_blue25);
		pointLabels = getResources().getStringArray(R.array.SelPunGps_tablePnt);
		PointAdapter tableAdapter = new PointAdapter(this);
		// The adapter must be set before onSelectionChanged, because fillTable reads it from
		// tableView.
		tableView.setAdapter(tableAdapter);

		MercurioExpandableListView listView = (MercurioExpandableListView) findViewById(R.id.selpungps_list);
		expandHelper = new GroupedListController();

		expandHelper.attach(this, listView, this, savedInstanceState);

		nextButton = (Button) findViewById(R.id.selpungps_btnNext);
		nextButton.setOnClickListener(nextClickListener);

		// With no saved bundle, itemData and subItemData keep their initial -1 and no row is
		// rechecked.
		if (savedInstanceState == null) {
			checkedIndex = -1;
		} else {
			itemData = savedInstanceState.getLong("iItemData");
			subItemData = savedInstanceState.getLong("iSubItemData");
			checkedIndex = savedInstanceState.getInt("iPntSel");
		}

		fillGroupList();
		// mGrp is true when subItemData is -1, which is when the table lists groups rather than
		// points.
		onSelectionChanged(subItemData == -1, itemData, subItemData);
		// Runs after onSelectionChanged because fillTable clears and refills the rows. On a
		// fresh start -1 is ignored.
		tableAdapter.setRowChecked(checkedIndex, true);
	}

	// Fill the list with the groups entry and one entry for each valid group.
	private void fillGroupList() {
		// The first entry is added with 1 and 0, and each valid group with 1 and its handle,
		// matching the itemData and subItemData pairs tested below. selectChild gets (1, -1) when
		// the first entry was chosen, (1, i) when group i's handle matches, and (-1, -1)
		// otherwise. Here i counts every native group, skipped ones included: with three groups of
		// which group 0 is invalid, a match on the third gives (1, 2).
		String label, grpName;
		int childPosition, groupPosition;
		int nGrp;
		long jGrp, jPun;
		boolean cde;

		groupPosition = -1;
		label = getResources().getString(R.string.SelPunGps_LblGrp);
		expandHelper.addGroupEntry(label, 1, "", 0, false);

		childPosition = itemData == 1 && subItemData == 0 ? 1 : -1;

		jGrp = NativeLibGmw8flce.GetLibGps();

		// Registered groups
		nGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(jGrp);

		for (int i = 0; i < nGrp; i++) {
			jPun = NativeLibGmw3dtgp.LibGps_GetGrpAt(jGrp, i);
			cde = NativeLibGmw3dtgp.GrpGps_IsCdElabValid(jPun);

			// Groups whose GrpGps_IsCdElabValid is false get no list entry.
			if (cde) {
				// Name
				grpName = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(jPun);
				expandHelper.addGroupEntry(label, 1, grpName, jPun, true);

				if (itemData == 1 && subItemData == jPun) {
					groupPosition = i;
					childPosition = 1;
				}
			}
		}

		expandHelper.expandAll();
		expandHelper.selectChild(childPosition, groupPosition);
	}

	// Riempie la tabella con i gruppi o con i punti del gruppo selezionato
	public void fillTable() {
		PointAdapter tableAdapter = (PointAdapter) tableView.getAdapter();

		// Rows are always cleared first, so a call with no selection still empties the table and
		// drops the checked row.
		tableAdapter.clearRows();

		// Nessuna selezione
		if (itemData == -1) {
			return;
		}

		String label;
		double X, Y, Z;
		long jGrp = NativeLibGmw8flce.GetLibGps(), jPun;
		int nGrp, nPun;
		boolean cde;

		// When subItemData is -1, every valid group is listed with its own coordinates; any other
		// value is a group handle whose valid points are listed.
		if (subItemData == -1) {
			// группы
			// Registered groups
			nGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(jGrp);

			for (int i = 0; i < nGrp; i++) {
				jPun = NativeLibGmw3dtgp.LibGps_GetGrpAt(jGrp, i);
				cde = NativeLibGmw3dtgp.GrpGps_IsCdElabValid(jPun);

				if (cde) {
					// Name and coordinates
					label = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(jPun);
					X = NativeLibGmw2dtgn.Egn_GetCoordX(jPun);
					Y = NativeLibGmw2dtgn.Egn_GetCoordY(jPun);
					Z = NativeLibGmw2dtgn.Egn_GetCoordZ(jPun);

					// Y goes into the second cell and X into the third. The row id is the native
					// handle jPun, which storeSelectedPoint copies to selectedEgn.
					tableAdapter.addRow(label, NativeLibMercurio.formatDouble(Y, 0, 3),
							NativeLibMercurio.formatDouble(X, 0, 3), NativeLibMercurio.formatDouble(Z, 0, 3), jPun);
				}
			}
			// точки
		} else {
			// Punti del gruppo
			int[] indexGrp = new int[1];

			// indexGrp is a one-element out parameter filled by the native call; its value is the
			// group argument for the point count and lookup below.
			NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(jGrp, subItemData, indexGrp);

			nPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(jGrp, indexGrp[0]);

			for (int iPun = 0; iPun < nPun; iPun++) {
				jPun = NativeLibGmw3dtgp.LibGps_GetPunAt(jGrp, indexGrp[0], iPun);
				// Points failing Egn_EstValidoXY are skipped, so table row numbers need not match
				// native point indexes.
				cde = NativeLibGmw2dtgn.Egn_EstValidoXY(jPun);

				if (cde) {
					// name and coordinates
					label = NativeLibGmw2dtgn.Egn_GetNome(jPun);
					X = NativeLibGmw2dtgn.Egn_GetCoordX(jPun);
					Y = NativeLibGmw2dtgn.Egn_GetCoordY(jPun);
					Z = NativeLibGmw2dtgn.Egn_GetCoordZ(jPun);

					tableAdapter.addRow(label, NativeLibMercurio.formatDouble(Y, 0, 3),
							NativeLibMercurio.formatDouble(X, 0, 3), NativeLibMercurio.formatDouble(Z, 0, 3), jPun);
				}
			}
		}
	}

	/**
	 * -1 means nothing is selected; with these values fillTable leaves the table empty.
	 */
	long itemData = -1;
	long subItemData = -1;

	/**
	 * Handle of the point chosen by storeSelectedPoint, 0 until then, and sent back under
	 * "pEgnSel".
	 */
	long selectedEgn = 0;

	@Override
	public void onSelectionChanged(boolean mGrp, long selectedData, long selectedSubData) {
		// Used both for a new list choice and for the restore in onCreate; because the table is
		// refilled, any checked row is lost.
		itemData = selectedData;
		subItemData = selectedSubData;

		// Selection in the list
		expandHelper.selectChild((int) selectedData, mGrp ? -1 : (int) selectedSubData);
		// Must follow the field assignments, because fillTable reads them.
		fillTable();

		// Refresh of the point table
		PointAdapter tableAdapter = (PointAdapter) tableView.getAdapter();
		tableAdapter.refresh();
	}

	// Check that a point is selected.
	public boolean checkPointSelected() {
		// Fails with an error toast while selectedRow is -1, which is before any box is touched or
		// after a refill.
		PointAdapter tableAdapter = (PointAdapter) tableView.getAdapter();
		int row;

		row = tableAdapter.getSelectedPosition();

		if (row == -1) {
			CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();

			return false;
		} else {
			return true;
		}
	}

	// Store the selected point, if it is valid.
	public boolean storeSelectedPoint() {
		// getRowId gives 0 for row -1 or any missing row; the method then returns false and leaves
		// selectedEgn unchanged.
		PointAdapter tableAdapter = (PointAdapter) tableView.getAdapter();
		int row = tableAdapter.getSelectedPosition();
		long rowId = tableAdapter.getRowId(row);
		boolean cdeSave = true;

		if (rowId != 0)
			selectedEgn = rowId;
		else
			cdeSave = false;

		return cdeSave;
	}

	ThrottledClickListener nextClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// checkPointSelected runs first so a missing selection shows the toast. storeSelectedPoint
			// runs only after it passes.
			if (checkPointSelected() && storeSelectedPoint()) {
				// This is the only path that returns RESULT_OK; back and home return
				// RESULT_CANCELED with no data.
				Intent resultData = new Intent();

				resultData.putExtra("pEgnSel", selectedEgn);
				setResult(Activity.RESULT_OK, resultData);
				finish();
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same keys that onCreate reads; the stored row index may be -1.
		outState.putLong("iItemData", itemData);
		outState.putLong("iSubItemData", subItemData);
		// metto il checked
		PointAdapter tableAdapter = (PointAdapter) tableView.getAdapter();
		int checked = tableAdapter.getSelectedPosition();

		outState.putInt("iPntSel", checked);
		// Save the activity state
		super.onSaveInstanceState(outState);
	}

	// Override the return button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the dialog with RESULT_CANCELED and no data, and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Similar to onBackPressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item cancels and closes; other items go to the superclass and return
		// before finish.
		if (item.getItemId() == android.R.id.home)
			setResult(Activity.RESULT_CANCELED, null);
		else
			return super.onOptionsItemSelected(item);

		finish();

		return true;
	}
}
