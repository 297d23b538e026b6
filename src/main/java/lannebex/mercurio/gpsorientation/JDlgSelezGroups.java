/*
 * Shows every GPS group in a table with a check box per row, and assigns one coordinate
 * conversion, passed in as the "pConvCoordUsed" handle, to the checked groups. fillTable builds
 * one row per group in native order and shows the group's current projection name only for
 * editable groups. OK writes the conversion into the checked editable groups, keeps their previous
 * conversions in originalConvCoords, and then opens JDlgUserCalibrationMain (request 2100). If
 * calibration returns RESULT_OK the activity finishes with RESULT_OK; otherwise the saved
 * conversions are put back and it finishes with RESULT_CANCELED. Cancel finishes with
 * RESULT_CANCELED without touching any group.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgSelezGroups extends ActionBarActivity {
	protected TableFixHeaders tablePoints;
	protected String[] headers;
	protected int headerColor;
	/**
	 * Native handle of the conversion to assign; 0 means none was passed.
	 */
	long convCoordUsed;
	/**
	 * Projection name per group index as read by fillTable, and empty for groups that are not
	 * editable; getRowName shows it again when a row is unchecked.
	 */
	protected String[] convCoordNames;
	Button okBtn, cancelBtn;
	/**
	 * Filled only by onSaveInstanceState, in row order, with 1 for a checked row and 0 otherwise.
	 */
	ArrayList<Integer> checkedState = new ArrayList<Integer>(); // holds
																// checkbox
																// state
	protected boolean[]	editableFlags;
	/**
	 * Conversion each editable group had before applyToCheckedGroups. Entries for non-editable
	 * groups stay 0, and the restore loop never reads them.
	 */
	protected long[] originalConvCoords;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgo_activity_mercurio_sel_groups);

		okBtn = (Button) findViewById(R.id.selgrp_btnOk);
		cancelBtn = (Button) findViewById(R.id.selgrp_btnCancel);

		headers = getResources().getStringArray(R.array.selgrp_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);

		tablePoints = (TableFixHeaders) findViewById(R.id.selgrp_tablePnt);

		// The adapter must be attached before fillTable, because fillTable fetches it back from
		// the table.
		GroupTableAdapter adapter = new GroupTableAdapter(this);
		tablePoints.setAdapter(adapter);
		checkedState.clear();

		if (savedInstanceState == null) {
			// Defaults to 0 when the extra is missing, in which case openCalibration opens
			// nothing.
			convCoordUsed = this.getIntent().getLongExtra(("pConvCoordUsed"),0);
		} else {
			convCoordUsed = this.getIntent().getLongExtra(("pConvCoordUsed"),0);
		}

		okBtn.setOnClickListener(applyListener);
		cancelBtn.setOnClickListener(cancelListener);

		fillTable();
		
	}

	ThrottledClickListener applyListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			// Groups are changed before calibration is opened. If convCoordUsed is 0,
			// openCalibration starts nothing and this activity stays open.
			applyToCheckedGroups();
			
			openCalibration();
			
		}
	};

	public void openCalibration() {
		if(convCoordUsed != 0){
			Intent assistantIntent = new Intent(this, JDlgUserCalibrationMain.class);
			assistantIntent.putExtra("pConvCoordUsed", convCoordUsed);
			startActivityForResult(assistantIntent, 2100);
		}
	}

	/**
	 * Walks the groups by native index. Non-editable groups are skipped entirely, so they are
	 * neither changed nor recorded. An editable group always has its current conversion recorded,
	 * and it gets convCoordUsed only if its row is checked.
	 */
	void applyToCheckedGroups() {
		GroupTableAdapter adapter = (GroupTableAdapter) tablePoints.getAdapter();
		long gpsHandle= NativeLibGmw8flce.GetLibGps();
		int	numObj = NativeLibGmw3dtgp.LibGps_GetGrpArSize(gpsHandle);
		// remembers the current projections so they can be restored on cancel
		originalConvCoords = new long[numObj];
		for(int i=0;i<numObj;i++){
			if(!NativeLibGmw2dtgn.CCloudManager_IsEditable(NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(gpsHandle,i)))
				continue;
			long a_gps_group = NativeLibGmw3dtgp.LibGps_GetGrpAt(gpsHandle, i);
			
			long curConvCoord=NativeLibGmw3dtgp.GrpGps_GetConvCoord(a_gps_group);
			originalConvCoords[i]=curConvCoord;
			
			// Row i matches group i, because fillTable adds exactly one row per group in
			// native order.
			if(adapter.isChecked(i)){
				NativeLibGmw3dtgp.GrpGps_SetConvCoord(a_gps_group, convCoordUsed);
			}
		}		
	}

	/**
	 * Text for a row's projection column: the localized new-projection label when the row is
	 * checked, otherwise the name that fillTable captured for group position.
	 */
	public String getRowName(int row, int position, boolean checked) {
		String selConvName = convCoordNames[position];
		if(checked){
			return getResources().getString( R.string.SelGrp_lblNewProjection);
		}
		
		return selConvName;
	}


	/**
	 * Clears the rows and adds one unchecked row per group in native index order, so row i is
	 * group i. The projection text is empty for non-editable groups. editableFlags and
	 * convCoordNames are reallocated at the current group count.
	 */
	public void fillTable() {
		
		GroupTableAdapter adapter = (GroupTableAdapter) tablePoints.getAdapter();
		adapter.clearRows();
		long gpsHandle = NativeLibGmw8flce.GetLibGps();
		NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(gpsHandle);
		int numGroup = NativeLibGmw3dtgp.LibGps_GetGrpArSize(gpsHandle);
		editableFlags = new boolean[numGroup];
		convCoordNames = new String[numGroup];
		
		for(int i=0;i<numGroup;i++){
			String szPrjoezOrName = "";
			long a_gps_group = NativeLibGmw3dtgp.LibGps_GetGrpAt(gpsHandle, i);
			boolean flag = false;
			if(NativeLibGmw2dtgn.CCloudManager_IsEditable(NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(gpsHandle,i))){
				long ConvCoord_pntGps = NativeLibGmw3dtgp.GrpGps_GetConvCoord(a_gps_group);
				szPrjoezOrName = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(ConvCoord_pntGps);
				flag = true;
			}
			
			
			adapter.addRow(false,NativeLibGmw3dtgp.GrpGps_GetNomeGrp(a_gps_group), szPrjoezOrName, i);
			editableFlags[i] = flag;
			convCoordNames[i] = szPrjoezOrName;
		}   
	

		
	}
	/**
	 * Row model: texts[0] is the group name and texts[1] the projection column text, which the
	 * check box toggles; position is the group index passed to getRowName.
	 */
	class CheckRow {
		private final String[] texts;
		boolean checked;
		int position;

		private CheckRow(boolean chk, String txt, String txt2, int position) {
			texts = new String[] { txt, txt2 };
			checked = chk;
			this.position = position;
		}
	}

	/**
	 * Bundle key for the per-row check states.
	 */
	static final String IARPNTSTATE = "iArPntState";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Cleared first, so a repeated save does not append a second set of states.
		checkedState.clear();
		GroupTableAdapter adapter = (GroupTableAdapter)tablePoints.getAdapter();
		int iLength = adapter.getRowCount();
		for (int i = 0; i < iLength; i++) {
			if (adapter.isChecked(i))
				checkedState.add(1);
			else
				checkedState.add(0);

		}

		outState.putIntegerArrayList(IARPNTSTATE, checkedState);

	}
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2100) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				// restores the projections the groups had before applying
				long gpsHandle = NativeLibGmw8flce.GetLibGps();
				int numObj = NativeLibGmw3dtgp.LibGps_GetGrpArSize(gpsHandle);
				for (int i = 0; i < numObj; i++) {
					if (NativeLibGmw2dtgn.CCloudManager_IsEditable(NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(gpsHandle, i))) {
						// Assumes the groups still have the size and order they had when
						// applyToCheckedGroups took the snapshot.
						NativeLibGmw3dtgp.GrpGps_SetConvCoord(NativeLibGmw3dtgp.LibGps_GetGrpAt(gpsHandle, i), originalConvCoords[i]);
					}
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* TABLE ADAPTER WITH COL, ROW HEADERS */
	// contents generated here consists of (0,0) labels, Column Headers, Row
	// Headers and values(checkboxes here)
	public class GroupTableAdapter extends BaseTableAdapter {
		/**
		 * Display density used to turn the dp sizes below into pixels; at 2.0, for example, a 120
		 * dp column is 240 px.
		 */
		private final float density;
		private int[] checkIcons = { R.drawable.lgo_orizpntuncheck_white,
				R.drawable.lgo_orizpntcheck_white };
		/**
		 * Indexed by column + 1 because the check box column is the row header at -1: column -1 is
		 * 40 dp wide, and columns 0 and 1 are 120 dp each.
		 */
		private final int[] columnWidths = { 40, 120, 120,120 };

		public GroupTableAdapter(Context context) {
			// sizes are given in dp and scaled by the display density
			density = context.getResources().getDisplayMetrics().density;
		}

		@Override
		public int getWidth(int column) {
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			// The header row -1 is 35 dp high and data rows are 45 dp; at density 1.5 that rounds
			// to 53 px and 68 px.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		private ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

		public void addRow(boolean chk, String txt, String txt2, int position) {
			rows.add(new CheckRow(chk, txt, txt2, position));

		}

		public void clearRows() {
			rows.clear();
		}

		/**
		 * Throws for a row index outside the list, as ArrayList.get does.
		 */
		public boolean isChecked(int row) {
			return rows.get(row).checked;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			// Two data columns: group name (column 0) and projection text (column 1).
			return 2;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Maps a cell position to its type. The corner (-1,-1) is 0, a column header is 1, a
			// check box cell at column -1 is -1, and a data cell is column + 2, so 2 for the name
			// column and 3 for the projection column.
			if (column == -1) {
				if (row == -1)
					return 0;
				return -1;
			} else {
				if (row == -1)
					return 1;
				return column + 2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			View view = null;
			switch (getItemViewType(row, column)) {
			case 0:
				view = createHeaderCell(row, column, convertView, parent);
				break;

			case 1:
				view = createColumnCell(row, column, convertView, parent);
				break;

			case 2:
				view = createRowLabelCell(row, column, convertView, parent);
				break;
			case 3:
				view = createRowValueCell(row, column, convertView, parent);
				break;

			case -1:
				view = createCheckCell(row, column, convertView, parent);
				break;

			default:
				// Reached only for a type that getItemViewType does not produce.
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		private View createRowLabelCell(int row, int column,
				View convertView, ViewGroup parent) {
			return createTextCell(row, column, convertView, parent);
		}
		private View createRowValueCell(int row, int column,
				View convertView, ViewGroup parent) {
			return createTextCell(row, column, convertView, parent);
		}

		/**
		 * Corner cell; its fixed text is set only when the view is created.
		 */
		private View createHeaderCell(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
			    tv.setTextIsSelectable(false);
			    tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
			    tv.setTypeface(null, Typeface.BOLD);
			    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
			    tv.setTextColor(getResources().getColor(android.R.color.white));
			    tv.setText(JDlgSelezGroups.this.getResources().getText(R.string.OrizPnt_ColFix));
			    tv.setTag(row);
			}
			return view;
		}

		private View createCheckCell(int row, int column, View convertView,
				ViewGroup parent) {
			ImageView imgView = null;
			View view = convertView;
			if (view == null) {
				// The icon and tag are set below for both new and reused views.
				imgView = new ImageView(parent.getContext());
				imgView.setBackgroundColor(Color.WHITE);
				imgView.setScaleType(ImageView.ScaleType.CENTER);
				// The row is read from the tag at click time, so a recycled view acts on the row
				// it is currently bound to. Toggling also switches the projection text between the
				// original name and the new-projection label.
				imgView.setOnClickListener(new ThrottledClickListener() {
					public void onThrottledClick(View v) {
						ImageView imgv = (ImageView) v;
						int row = (Integer) imgv.getTag();

						CheckRow cr = rows.get(row);
						cr.checked = !cr.checked;

						String itemText = getRowName(row, cr.position, cr.checked);
						cr.texts[1] = itemText;
						
						imgv.setImageResource(checkIcons[cr.checked ? 1 : 0]);
						imgv.setScaleType(ImageView.ScaleType.CENTER);
						// Redraws the table so the projection column shows the updated text.
						notifyDataChanged();
					}
				});
				view = imgView;
			}
			imgView = (ImageView) view;
			CheckRow cr = rows.get(row);
			imgView.setTag(row);
			imgView.setImageResource(checkIcons[cr.checked ? 1 : 0]);

			return view;
		}

		private View createColumnCell(int row, int column,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
			    tv.setTextIsSelectable(false);
			    tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
			    tv.setTypeface(null, Typeface.BOLD);
			    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			    tv.setTextColor(getResources().getColor(android.R.color.white));
			}

			TextView tv = (TextView) view;
			// Set on every call, unlike the styling, because a recycled header view can be reused
			// for the other column.
			tv.setText(headers[column]);
			return view;
		}

		private View createTextCell(int row, int column, View convertView,
				ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
			    tv = new TextView(parent.getContext());
			    tv.setBackgroundColor(Color.WHITE);
			    tv.setTextAppearance(JDlgSelezGroups.this, android.R.style.TextAppearance_Large);
			    tv.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				tv = (TextView) convertView;
			}
			// Rows outside the list keep whatever text a recycled view held. column selects
			// texts[0] or texts[1].
			if (row>=0 && row<rows.size()) {
				CheckRow cr = rows.get(row);				
				if (tv != null)
					tv.setText(cr.texts[column]);
			}
			return tv;
		}
	}

}
