/*
 * Shows one native data list at a time in a fixed-header grid and lets the user select, delete,
 * add, import and open rows for editing, while remembering the chosen list across restarts. The
 * section spinner's position is used directly as a ListMode code and decides the kind of list. The
 * dato spinner, refilled by fillDatoSpinner for each section, picks a job, station, group or
 * variant within it. refreshTable builds a fresh adapter for the section and dato pair, loads item
 * and cloud-item handles from the native libraries, and records the pair so a repeat call does
 * nothing until datoIndex is reset to -1. Adapters ask the native libraries for cell text each
 * time a cell is drawn, so a redraw alone shows edited values, and the edit, add and import
 * activities report back through onActivityResult with request codes 1000, 1001 and 1002.
 */
package lannebex.mercurio.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.gpsbase.JDlgModifyDataGrpGps;
import lannebex.mercurio.gpsbase.JDlgModifyDataPunGps;
import lannebex.mercurio.libcommonbase.JDlgModifyDataPunPtn;
import lannebex.mercurio.libcommonbase.JWizardSelEgnFromFile;
import lannebex.mercurio.topbase.JDlgModifyDataPunTop;
import lannebex.mercurio.topbase.JDlgModifyDataSta;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The fields declared at the end of the class decide which table is shown and how a restored
 * selection is replayed; they are initialized at construction, before onCreate runs.
 */
public class JDlgMercurioGridView extends ActionBarActivity {

	// ==========================================================================================
	// Attributes
	// ==========================================================================================

	// Private attributes ======================================================

	Spinner sectionSpinner, datoSpinner;

	/**
	 * Add and import are enabled or disabled by the two spinner listeners according to section and
	 * dato. Select all, deselect all and delete act on whatever adapter the table currently holds.
	 */
	Button selectAllButton, deselectAllButton, importButton, addButton, deleteButton;

	/**
	 * Holds the adapter built by the latest refreshTable. Every handler casts that adapter to
	 * GridAdapterBase, so only adapters from this class should be set on it.
	 */
	protected TableFixHeaders tableView;

	/**
	 * Column titles for the current section, loaded by refreshTable from a string array right
	 * after the new adapter is set. They are read by position through headerText, and some
	 * adapters swap two entries when coordinates display east then north.
	 */
	protected String[] columnTitles;

	/**
	 * Background colour of the corner, checkbox and title cells, read in onCreate before any
	 * adapter exists.
	 */
	protected int headerColor;

	// ==========================================================================================
	// Private classes
	// ==========================================================================================

	private enum ListMode {
		/**
		 * The codes 0 to 8 must equal the positions of the section spinner entries, because
		 * spinner positions are passed straight to fromCode and stored in the ini file. Reordering
		 * constants or spinner entries breaks that match.
		 */
		eListJobMode(0),
		eListStaMode(1),
		eListPunMode(2),
		eListGrpGpsMode(3),
		eListPunGpsMode(4),
		eListPntGrpMode(5),
		eListPntPunMode(6),
		eListOriMode(7),
		eListOriGeoMode(8);

		/**
		 * Value compared with spinner positions, prevSectionIndex and the ini entry.
		 */
		final int code;

		private ListMode(int code) {
			this.code = code;
		}

		/**
		 * Linear search over the constants. An unknown code, such as -1 for no spinner selection,
		 * returns null, and the switch statements in this class throw NullPointerException when
		 * given null.
		 */
		public static ListMode fromCode(int code) {
			for (ListMode m : values())
				if (m.code == code)
					return m;

			return null;
		}
	}

	/**
	 * Base for all grid adapters: it maps TableFixHeaders cell coordinates to cell kinds and
	 * builds the views, while subclasses supply counts, widths, titles, cell text and selection.
	 * Here "group" is the row position and "row" the column position, and -1 in either stands for
	 * the header row or the checkbox column.
	 */
	public abstract class GridAdapterBase extends BaseDataSource {

		/**
		 * Set by each subclass constructor. It picks the edit activity and extras when the edit
		 * icon of a row is tapped.
		 */
		public ListMode listMode;

		/**
		 * Parallel lists filled by the subclasses' addItem, one entry per row in the same order as
		 * their private row lists. A row position therefore indexes both the native item handle
		 * and its cloud item.
		 */
		public ArrayList<Long> itemIds;
		public ArrayList<Long> cloudItemIds;

		/**
		 * True when the current unit system shows coordinates east then north. Subclasses with
		 * coordinate columns then swap the two coordinate titles.
		 */
		public boolean eastNorth = false;

		/**
		 * Cell kinds returned by getItemViewType. Value cells use CELL_TYPE_VALUE plus an offset
		 * from the column, giving types 3 to 11.
		 */
		public static final int CELL_TYPE_CHECKBOX = -1;
		public static final int CELL_TYPE_FIXED_HEADER = 0;
		public static final int CELL_TYPE_TITLE = 1;
		public static final int CELL_TYPE_IMAGE_BUTTON = 2;
		public static final int CELL_TYPE_VALUE = 3;

		/**
		 * Display density, used to turn dp sizes into pixels for row heights and column widths.
		 */
		public final float density;

		/**
		 * Evaluated once when each adapter is built. In this class it only chooses which icon the
		 * edit cells show.
		 */
		public boolean readOnly = !NativeLibGmw2scom.UserProfile_IsProfileVisualization(NativeLibGmw8flce.GetUserProf());

		public GridAdapterBase(Context context) {
			super();
			density = context.getResources().getDisplayMetrics().density;

			this.itemIds = new ArrayList<>();
			this.cloudItemIds = new ArrayList<>();

			// A temporary native unit-system handle is created, filled with the current system,
			// queried for its coordinate display mode and then deleted. It must not be used after
			// MeasUnitSystem_Delete.
			long hRdcCms = NativeLibGdk0lang.MeasUnitSystem_New();
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(hRdcCms);
			this.eastNorth = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(hRdcCms) == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			NativeLibGdk0lang.MeasUnitSystem_Delete(hRdcCms);
		}

		@Override
		public int getRowCount() {
			// Placeholder. Every subclass overrides both counts.
			return -1;
		}

		@Override
		public int getColumnCount() {
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// Covers view types 0 to 11. Value cells reach type 11 at column 9, so getColumnCount
			// must stay at 10 or below, or getChildView throws.
			return 12;
		}

		@Override
		public int getRowHeight(int group) {
			// The header row (group -1) is 35 dp high and data rows are 45 dp. At density 2.0 that
			// gives 70 and 90 pixels.
			return Math.round((group == -1 ? 35 : 45) * density);
		}

		@Override
		public int getItemViewType(int group, int row) {

			// Worked cases: (-1,-1) is the corner and (-1,c) a column title. (r,-1) is the row
			// checkbox. (r,0) gives 3 + 0 - 1 = 2, the edit icon, and (r,3) gives 5, a value cell.
			if (row == -1) {
				if (group == -1)
					return CELL_TYPE_FIXED_HEADER;
				else
					return CELL_TYPE_CHECKBOX;
			} else {
				if (group == -1)
					return CELL_TYPE_TITLE;
				else
					return CELL_TYPE_VALUE + row - 1;
			}
		}

		@Override
		public View getChildView(int group, int row, View convertView, ViewGroup parent) {

			// Dispatches on cell kind. The value-cell cases list types 3 to 11 one by one, so a
			// column beyond 9 reaches the default branch and throws.
			switch (getItemViewType(group, row)) {

			case CELL_TYPE_CHECKBOX:
				convertView = createCheckBoxCell(group, row, convertView, parent);
				break;

			case CELL_TYPE_FIXED_HEADER:
				convertView = createFixedHeaderCell(group, row, convertView, parent);
				break;

			case CELL_TYPE_TITLE:
				convertView = createTitleCell(group, row, convertView, parent);
				break;

			case CELL_TYPE_IMAGE_BUTTON:
				convertView = createImageButtonCell(group, row, convertView, parent);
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
				convertView = createValueCell(group, row, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}

			return convertView;
		}

		/**
		 * The checkbox and its listener are created only for a new view. The row index travels in
		 * the tag, which is reset on every bind, so a recycled checkbox updates the row it
		 * currently shows.
		 */
		private View createCheckBoxCell(int group, int row, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = new CheckBox(parent.getContext());
				CheckBox checkBox = (CheckBox) convertView;
				checkBox.setButtonDrawable(R.drawable.menu_checkbox_selector);
				checkBox.setGravity(Gravity.CENTER);
				checkBox.setBackgroundColor(JDlgMercurioGridView.this.headerColor);

				checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CheckBox checkBox = (CheckBox) view;
						// The tag was set at the latest bind, so this reads the row the checkbox
						// shows at click time and writes that row's selection flag.
						int rowIndex = (int) checkBox.getTag();
						setSelected(rowIndex, checkBox.isChecked());
					}
				});
			}
			CheckBox checkBox = (CheckBox) convertView;
			// Checked and enabled state come from the adapter on every bind, so a reused view
			// never keeps another row's state. Rows whose cloud item is not editable show a
			// disabled checkbox.
			checkBox.setTag(Integer.valueOf(group));
			checkBox.setChecked(isSelected(group));
			checkBox.setEnabled(isEditable(group));
			return convertView;
		}

		/**
		 * Top-left corner cell. Its text is constant, so it is set only when the view is created
		 * and reused views are returned as they are.
		 */
		private View createFixedHeaderCell(int group, int row, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(JDlgMercurioGridView.this.headerColor);
				TextView textView = (TextView) convertView;
				textView.setTextAppearance(JDlgMercurioGridView.this.getBaseContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setText(JDlgMercurioGridView.this.getResources().getText(R.string.GridView_ColFix));
				textView.setTextColor(Color.WHITE);
			}
			return convertView;
		}

		/**
		 * Title cells are styled once, but their text is reset on every bind because a recycled
		 * view may have shown another column.
		 */
		private View createTitleCell(int group, int row, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(JDlgMercurioGridView.this.headerColor);
				TextView textView = (TextView) convertView;
				textView.setTextAppearance(JDlgMercurioGridView.this.getBaseContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.WHITE);
			}
			if (row >= 0) {
				((TextView) convertView).setText(headerText(row));
			}
			return convertView;
		}

		/**
		 * Edit icon in column 0 of each row. The listener is attached only at creation and reads
		 * the row from the tag, and the else branch refreshes that tag when the view is reused.
		 */
		private View createImageButtonCell(int group, int row, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
				ImageView imageView = (ImageView) convertView;
				imageView.setBackgroundColor(Color.WHITE);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setTag(Integer.valueOf(group));
				// The icon depends only on readOnly, which is fixed for the adapter, so setting it
				// once at creation is enough.
				imageView.setImageResource(readOnly ? R.drawable.mer_gridmodify_enable : R.drawable.mer_gridmodify_disable);
				imageView.setOnClickListener(new ThrottledClickListener() {

					@Override
					public void onThrottledClick(View v) {
						ImageView imageView = (ImageView) v;
						// The row position from the tag indexes the parallel itemIds and
						// cloudItemIds lists, giving the native item and its cloud item for the
						// edit activity.
						final int rowIndex = (int) imageView.getTag();
						long nItemId = itemIds.get(rowIndex);
						long nCloudItem = cloudItemIds.get(rowIndex);
						Intent data = new Intent();
						data.putExtra("pItemData", nItemId);
						data.putExtra("pCloudItem", nCloudItem);
						data.putExtra("bTmpPoint", false);
						// A new native TEgnCodeTmpDataVec handle goes to the edit activity.
						// onActivityResult deletes the handle that comes back under request code
						// 1000, but only on RESULT_OK.
						data.putExtra("pCodeTmpData", NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New());

						// Chooses the edit activity by list kind. The four lists edited by
						// JDlgModifyDataGen are told apart by nCurrFrag: 0 for jobs, 1 for point
						// groups, 2 for Ori and 3 for OriGeo. The Ori list also passes the dato
						// position as iTypePun.
						switch (listMode) {
						case eListJobMode:
						    data.putExtra("nCurrFrag", 0);
						    data.setClass(getBaseContext(), JDlgModifyDataGen.class);
							break;
						case eListStaMode:
							data.setClass(getBaseContext(), JDlgModifyDataSta.class);
							break;
						case eListPunMode:
							data.setClass(getBaseContext(), JDlgModifyDataPunTop.class);
							break;
						case eListGrpGpsMode:
							data.setClass(getBaseContext(), JDlgModifyDataGrpGps.class);
							break;
						case eListPunGpsMode:
							data.setClass(getBaseContext(), JDlgModifyDataPunGps.class);
							break;
						case eListPntGrpMode:
							data.putExtra("nCurrFrag", 1);
							data.setClass(getBaseContext(), JDlgModifyDataGen.class);
							break;
						case eListPntPunMode:
							data.setClass(getBaseContext(), JDlgModifyDataPunPtn.class);
							break;
						case eListOriMode:
							data.putExtra("nCurrFrag", 2);
							data.putExtra("iTypePun", datoSpinner.getSelectedItemPosition());
							data.setClass(getBaseContext(), JDlgModifyDataGen.class);
							break;
						case eListOriGeoMode:
							data.putExtra("nCurrFrag", 3);
							data.setClass(getBaseContext(), JDlgModifyDataGen.class);
							break;
						}
						// Request code 1000 makes onActivityResult redraw the grid and report the
						// modification to the CAD engine.
						startActivityForResult(data, 1000);
					}
				});
			} else {
				(((ImageView) convertView)).setTag(Integer.valueOf(group));
			}
			return convertView;
		}

		/**
		 * Value cells use a column shifted by one because column 0 holds the edit icon. Grid
		 * column 1 shows cellText(group, 0), and grid column 3 shows cellText(group, 2).
		 */
		private View createValueCell(int group, int row, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				TextView tv = (TextView) convertView;
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextAppearance(JDlgMercurioGridView.this.getBaseContext(), android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
			}
			TextView textView = ((TextView) convertView);
			if (textView != null) {
				textView.setText(cellText(group, row - 1));
			}
			return convertView;
		}


		/**
		 * Returns text for header.
		 * 
		 * @param group
		 *            Column position.
		 * @return Text to be displayed by the header.
		 */
		public String headerText(int group) {
			// The index is the column position, with column 0 the edit icon column, so
			// columnTitles needs one entry per column from 0 to getColumnCount() - 1.
			return JDlgMercurioGridView.this.columnTitles[group];
		}

		/**
		 * Returns text to be displayed by the main area. {@link #getColumnCount()}
		 * indicates how many columns are there.
		 * 
		 * @param group
		 *            Row position.
		 * @param row
		 *            Column position.
		 * @return Text to be displayed.
		 */
		public String cellText(int group, int row) {
			// The base returns an empty string. Each subclass maps value indices to native getters
			// and also returns an empty string for a position outside its rows.
			return "";
		}

		/**
		 * Whether the row is selected.
		 * 
		 * @param group
		 *            Row position.
		 * @return True if the row is selected.
		 */
		public boolean isSelected(int group) {
			// The base has no selection. Every subclass keeps its own flag per row.
			return false;
		}

		/**
		 * Empty in the base. Each subclass stores the flag on its row first and then calls this.
		 */
		public void setSelected(int group, boolean selected) {

		}

		/**
		 * Whether the item can be modified.
		 * 
		 * @param group
		 *            Row position.
		 * @return True if item can be modified.
		 */
		public boolean isEditable(int group) {
			// Looks up the row's cloud item by position, so cloudItemIds needs an entry for every
			// row. Rows added with a cloud item of 0 pass 0 to the cloud manager.
			return NativeLibGmw2dtgn.CCloudManager_IsEditable(cloudItemIds.get(group));
		}

		public void refresh() {
			// Redraws the grid from the same adapter. Cell text is re-read from the native
			// libraries, but no rows are added or removed.
			notifyDataChanged();
		}
	}

	/**
	 * Lists every job of the LibCmp library and ignores the dato value when loading. It has eight
	 * columns: the edit icon followed by seven values read through the job handle.
	 */
	public class JobTableAdapter extends GridAdapterBase {

		/**
		 * Widths in dp, indexed by column + 1: entry 0 is the checkbox column, entry 1 the edit
		 * icon, then one per value column. The length must be getColumnCount() + 1.
		 */
		private final int[] colWidths = new int[] { 60, 60, 200, 200, 200, 160, 100, 100, 180 };

		/**
		 * Per-row handle and selection flag, in the same order as itemIds and cloudItemIds.
		 */
		private ArrayList<JobRow> rows;

		public JobTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListJobMode;
			rows = new ArrayList<JobRow>();
		}

		/**
		 * Appends to all three lists at once to keep them parallel. A new row starts unselected.
		 */
		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			JobRow row = new JobRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			// One edit-icon column plus seven value columns. This matches colWidths, whose 9
			// entries include the checkbox column, and the title array needs entries 0 to 7.
			return 8;
		}

		@Override
		public int getColumnWidth(int group) {
			// Column -1, the checkbox, maps to entry 0. For example, column 2 reads colWidths[3] =
			// 200 dp, which is 300 pixels at density 1.5.
			return Math.round(colWidths[group + 1] * this.density);
		}

		@Override
		public String cellText(int group, int row) {
			String text = "";
			// Rows outside the loaded list and indices without a case both give the empty text.
			// The grid calls this with value indices 0 to 6, one less than the grid column.
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long rowId = rows.get(group).getItemId();
				switch (row) {
				case 0:
				    // 0 = Nome lavoro
					text = NativeLibGmw3dtlc.Job_GetNome(rowId);
					break;

				case 1:
				    // 1 = Strumento
					text = NativeLibGmw3dtlc.Job_GetStrum(rowId);
					break;

				case 2:
				    // 2 = Operatore
					text = NativeLibGmw3dtlc.Job_GetOper(rowId);
					break;

				case 3:
				    // 3 = Nome della località del lavoro
					text = NativeLibGmw3dtlc.Job_GetLocalita(rowId);
					break;

				case 4:
				    // 4 = Data del lavoro
					text = NativeLibGmw3dtlc.Job_GetData(rowId);
					break;

				// The station count is looked up with the job handle, not with the row position.
				case 5:
				    // 5 = Numero di stazioni del lavoro
					text = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(NativeLibGmw8flce.GetLibCmp(), rowId), 0, 0);
					break;

				case 6:
				    // 6 = Disegno di destinazione
					int nId = NativeLibGmw3dtlc.Job_GetTargetDrawing(rowId);
					text = NativeLibGcd6cden.GcadEng_GetDrawingName(NativeLibGmw8flce.GetCadEng(), nId);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			// group must be a loaded row position. A position outside the list makes ArrayList
			// throw IndexOutOfBoundsException.
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			// Stores the flag on the row, then calls the base method, which is empty.
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		/**
		 * Row record holding the native job handle and the row's selection flag, which addItem
		 * starts at false.
		 */
		private class JobRow {
			private long itemId;
			private boolean selected;

			private JobRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists the stations of one job, the job whose index equals the dato passed to refreshTable.
	 * It has nine columns: the edit icon plus eight values.
	 */
	public class StaTableAdapter extends GridAdapterBase {

		/**
		 * Same layout as the other width tables: the checkbox entry first, then the edit icon,
		 * then one entry per value column, 10 entries for 9 columns.
		 */
		private final int[] colWidths = new int[] { 60, 60, 160, 200, 180, 180, 180, 110, 100, 100 };

		private ArrayList<StaRow> rows;

		public StaTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListStaMode;
			rows = new ArrayList<StaRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			StaRow row = new StaRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 9;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}
		
		@Override
		public String headerText(int group) {
			if ((group == 3) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group + 1]);
			
			if ((group == 4) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group - 1]);

			return (JDlgMercurioGridView.this.columnTitles[group]);
		}
		

		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long itemId = rows.get(group).getItemId();
				switch (row) {
				case 0:
				    // 0 = Descrizione stazione
					text = NativeLibGmw2dtgn.Egn_GetNome(itemId);
					break;

				case 1:
				    // 1 = Identificativo stazione
					text = NativeLibGmw3dtlc.Sta_GetIden(itemId);
					break;

				// X and Y are formatted together by one native call that fills the one-element out
				// arrays s1 and s2. The boolean out value is not read. Value index 2 takes s1[0]
				// and index 3 takes s2[0].
				case 2:
				case 3:
					String[] s1 = new String[1];
					String[] s2 = new String[1];
					boolean[] b = new boolean[1];
					NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(
							NativeLibGmw2dtgn.Egn_GetCoordX(itemId),
							NativeLibGmw2dtgn.Egn_GetCoordY(itemId), s1, s2, b);

					if (row == 2)
					// 2 = Coordinata X
						text = s1[0];
					else
					// 3 = Coordinata Y
						text = s2[0];
					break;
			
				// Height uses the eDtQuote distance type, while instrument height below uses
				// eDtDist. Both use the medium size with the same remaining arguments.
				case 4:
				    // 4 = Quota
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(
							NativeLibGmw2dtgn.Egn_GetCoordZ(itemId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1,
							false);
					break;

				case 5:
				    // 5 = Altezza strumentale
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(
							NativeLibGmw3dtlc.Sta_GetAltStr(itemId),
							NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
							-1, false);
					break;

				// The XY validity flag is shown as the localized yes or no string.
				case 6:
				    // 6 = Coordinate XY valide
					text = (NativeLibGmw2dtgn.Egn_EstValidoXY(itemId)) ? JDlgMercurioGridView.this
							.getResources().getString(R.string.MsgResYes)
							: JDlgMercurioGridView.this.getResources().getString(
									R.string.MsgResNo);
					break;

				// The point count is looked up with the station handle.
				case 7:
				    // 7 = Numero di punti collegati
					text = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc
							.LibCmp_GetPunArSize(NativeLibGmw8flce.GetLibCmp(), itemId), 0, 0);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		/**
		 * Row record for one station handle and its selection flag.
		 */
		private class StaRow {
			private long itemId;
			private boolean selected;

			private StaRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists the points of one station, chosen in refreshTable by a flat dato index over the
	 * stations of all jobs. It has ten columns: the edit icon plus nine values.
	 */
	public class PunTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 180, 180, 110, 150, 150, 130, 130, 130, 130 };

		private ArrayList<PunRow> rows;

		public PunTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListPunMode;
			rows = new ArrayList<PunRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			PunRow row = new PunRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 10;
		}

		@Override
		public int getColumnWidth(int group) {
			// For example, column 0, the edit icon, reads colWidths[1] = 60 dp, and column 9 reads
			// colWidths[10] = 130 dp.
			return Math.round(colWidths[group + 1] * this.density);
		}
		

		@Override
		public String headerText(int group) {
			if ((group == 7) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group + 1]);
			
			if ((group == 8) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group - 1]);

			return (JDlgMercurioGridView.this.columnTitles[group]);
		}

		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long itemId = rows.get(group).getItemId();
				
				switch (row) {
				case 0:
				    // 0 = Nome
					text = NativeLibGmw2dtgn.Egn_GetNome(itemId);
					break;

				case 1:
				    // 1 = Codice
					text = NativeLibGmw2dtgn.Egn_GetSecScri(itemId);
					break;

				case 2:
				    // 2 = Altezza prisma
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(
							NativeLibGmw3dtlc.Pun_GetAltPrisma(itemId),
							NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;

				// Angles and the slope distance go through the TS-specific formatters, while prism
				// height and coordinate height use the generic distance formatter.
				case 3:
				    // 3 = Angolo orizzontale
					text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc
							.Pun_GetAngOriz(itemId));
					break;

				case 4:
				    // 4 = Angolo verticale
					text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc
							.Pun_GetAngVert(itemId));
					break;

				case 5:
				    // 5 = Distanza inclinata
					text = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc
							.Pun_GetDistInc(itemId));
					break;
				
				// Both coordinate columns run the same native formatting and take s1 or s2. For
				// example, value index 7 appears in grid column 8 and shows s2[0].
				case 6:
				case 7:
					String[] s1 = new String[1];
					String[] s2 = new String[1];
					boolean[] b = new boolean[1];
					NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw2dtgn
							.Egn_GetCoordX(itemId), NativeLibGmw2dtgn.Egn_GetCoordY(itemId), s1, s2, b);

					if (row == 6)
					// 6 = Coordinata X
						text = s1[0];
					else
					// 7 = Coordinata Y
						text = s2[0];
					break;

				case 8:
				    // 8 = Quota
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw2dtgn
							.Egn_GetCoordZ(itemId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}


		private class PunRow {

			private long itemId;
			private boolean selected;

			private PunRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists every GPS group of the LibGps library and ignores dato when loading. It has nine
	 * columns: the edit icon plus eight values.
	 */
	public class GrpGpsTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 160, 200, 200, 160, 100, 100, 100, 180 };

		private ArrayList<GrpGpsRow> rows;

		public GrpGpsTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListGrpGpsMode;
			rows = new ArrayList<GrpGpsRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			GrpGpsRow row = new GrpGpsRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 9;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}

		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long rowId = rows.get(group).getItemId();
				switch (row) {
				case 0:
				    // 0 = Nome gruppo
					text = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(rowId);
					break;

				case 1:
				    // 1 = Strumento
					text = NativeLibGmw3dtgp.GrpGps_GetStrum(rowId);
					break;

				case 2:
				    // 2 = Operatore
					text = NativeLibGmw3dtgp.GrpGps_GetOper(rowId);
					break;

				case 3:
				    // 3 = Località
					text = NativeLibGmw3dtgp.GrpGps_GetLocal(rowId);
					break;

				case 4:
				    // 4 = Data
					text = NativeLibGmw3dtgp.GrpGps_GetData(rowId);
					break;

				case 5:
				    // 5 = Altezza antenna iniziale
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw3dtgp
							.GrpGps_GetBaseAltAnt(rowId),
							NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;

				// The point count passes the row position as the group index. This matches because
				// refreshTable adds the groups in index order starting at 0.
				case 6:
				    // 6 = Numero punti
					text = NativeLibMercurio.formatDouble(NativeLibGmw3dtgp
							.LibGps_GetPunArSize(NativeLibGmw8flce.GetLibGps(), group), 0, 0);
					break;

				// As for jobs, the target drawing id is turned into a name through the CAD engine.
				case 7:
				    // 7 = Disegno di destinazione
					int nId = NativeLibGmw3dtgp.GrpGps_GetTargetDrawing(rowId);
					text = NativeLibGcd6cden.GcadEng_GetDrawingName(NativeLibGmw8flce.GetCadEng(), nId);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		private class GrpGpsRow {
			private long itemId;

			private boolean selected;

			private GrpGpsRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists the GPS points of the group whose index equals dato. It has ten columns: the edit
	 * icon, name, code, antenna height, latitude, longitude, ellipsoid height, X, Y and Z.
	 */
	public class PunGpsTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 180, 180, 110, 180, 180, 130, 130, 130, 130 };

		private ArrayList<PunGpsRow> rows;

		public PunGpsTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListPunGpsMode;
			rows = new ArrayList<PunGpsRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			PunGpsRow row = new PunGpsRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 10;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}
		

		@Override
		public String headerText(int group) {
			
			if ((group == 7) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group + 1]);
			
			if ((group == 8) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group - 1]);

			return (JDlgMercurioGridView.this.columnTitles[group]);
		}

		
		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long rowId = rows.get(group).getItemId();
				
				switch (row) {
				case 0:
				    // 0 = nome del punto GPS
                    text = NativeLibGmw2dtgn.Egn_GetNome(rowId);
					break;

				case 1:
				    // 1 = Identificativo
                    text = NativeLibGmw2dtgn.Egn_GetSecScri(rowId);
					break;

				case 2:
				    // 2 = Altezza dell'antenna
                    text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw3dtgp
							.PunGps_GetAltAnt(rowId),
							NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;

				case 3:
				    // 3 = Latitudine
					text = NativeLibGdk0lang.MeasUnitUtils_LatAngleToString(NativeLibGmw3dtgp
							.PunGps_GetLat(rowId));
					break;

				case 4:
				    // 4 = Longitudine
					text = NativeLibGdk0lang.MeasUnitUtils_LonAngleToString(NativeLibGmw3dtgp
							.PunGps_GetLong(rowId));
					break;

				case 5:
				    // 5 = Altezza dell'ellissoide
                    text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw3dtgp
							.PunGps_GetElev(rowId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;

				// X and Y come from the shared element getters, like in the other point lists,
				// while latitude and longitude come from the GPS point itself.
				case 6:
				case 7:
					String[] s1 = new String[1];
					String[] s2 = new String[1];
					boolean[] b = new boolean[1];
					NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw2dtgn
							.Egn_GetCoordX(rowId), NativeLibGmw2dtgn.Egn_GetCoordY(rowId), s1, s2, b);

					if (row == 6)
					// 6 = Coordinata X
						text = s1[0];
					else
					// 7 = Coordinata Y
						text = s2[0];
					break;

				case 8:
				    // 8 = Coordinata Z
                    text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw2dtgn
							.Egn_GetCoordZ(rowId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		private class PunGpsRow {
			private long itemId;
			private boolean selected;

			private PunGpsRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists every point group of the LibPnt library. It has seven columns: the edit icon, four
	 * group labels, the point count and the target drawing.
	 */
	public class PntGrpTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 160, 200, 200, 100, 100, 180 };

		private ArrayList<PntGrpRow> rows;

		public PntGrpTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListPntGrpMode;
			rows = new ArrayList<PntGrpRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			PntGrpRow row = new PntGrpRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 7;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}

		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long rowId = rows.get(group).getItemId();
				
				switch (row) {
				
				// One native call fills all four labels, and the value index 0 to 3 picks one. For
				// example, index 2 returns labels[2].
				case 0:
				case 1:
				case 2:
				case 3:
				    // 0-3 = Etichette del gruppo
					String[] labels = new String[4];
					NativeLibGmw3dtpn.GrpPnt_GetLabels(rowId, labels);
					text = labels[row];
					break;

				// As with GPS groups, the row position is used as the group index for the point
				// count.
				case 4:
				    // 4 = Conteggio punti del gruppo
					text = NativeLibMercurio.formatDouble(NativeLibGmw3dtpn.LibPnt_GetNoPtns(NativeLibGmw8flce
							.GetLibPnt(), group), 0, 0);
					break;
				
				case 5:
				    // 5 = Disegno di destinazione del gruppo
					int nId = NativeLibGmw3dtpn.GrpPnt_GetTargetDrawing(rowId);
					text = NativeLibGcd6cden.GcadEng_GetDrawingName(NativeLibGmw8flce.GetCadEng(), nId);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		private class PntGrpRow {
			private long itemId;
			private boolean selected;

			private PntGrpRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists the points of the point group whose index equals dato. It has six columns: the edit
	 * icon, name, code, X, Y and height.
	 */
	public class PtnTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 160, 200, 180, 180, 180 };

		private ArrayList<PtnRow> rows;

		public PtnTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListPntPunMode;
			rows = new ArrayList<PtnRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			PtnRow row = new PtnRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}


		@Override
		public String headerText(int group) {
			if ((group == 3) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group + 1]);
			
			if ((group == 4) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group - 1]);

			return (JDlgMercurioGridView.this.columnTitles[group]);
		}

		
		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				long rowId = rows.get(group).getItemId();
				
				switch (row) {

				case 0:
				    // 0 = Nome del punto
                        text = NativeLibGmw2dtgn.Egn_GetNome(rowId);
					break;

				case 1:
				    // 1 = Codice
                    text = NativeLibGmw2dtgn.Egn_GetSecScri(rowId);
					break;

				case 2:
				case 3:
					String[] s1 = new String[1];
					String[] s2 = new String[1];
					boolean[] b = new boolean[1];
					NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw2dtgn
							.Egn_GetCoordX(rowId), NativeLibGmw2dtgn.Egn_GetCoordY(rowId), s1, s2, b);

					if (row == 2)
					// 2 = Coordinata X
						text = s1[0];
					else
					// 3 = Coordinata Y
						text = s2[0];
					break;

				case 4:
				    // 4 = Quota
					text = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw2dtgn
							.Egn_GetCoordZ(rowId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;
				}
			}
			return text;
		}
	
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		private class PtnRow {

			private long itemId;
			private boolean selected;

			private PtnRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	/**
	 * Lists either Ori items (dato 0) or Ocm items (any other dato). Each row records which kind
	 * it holds, so the reliability and notes columns call the matching getters.
	 */
	public class OriTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 160, 180, 180, 180, 130, 200 };

		private ArrayList<OriRow> rows;

		public OriTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListOriMode;
			rows = new ArrayList<OriRow>();
		}

		/**
		 * ocm is true for Ocm items. refreshTable passes dato != 0, so all rows of one table share
		 * the same value.
		 */
		public void addItem(long nItemId, long nCloudItemId, boolean ocm) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			OriRow row = new OriRow(nItemId, ocm, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 7;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}


		@Override
		public String headerText(int group) {
			if ((group == 2) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group + 1]);
			
			if ((group == 3) && this.eastNorth)
				return (JDlgMercurioGridView.this.columnTitles[group - 1]);

			return (JDlgMercurioGridView.this.columnTitles[group]);
		}

		
		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {
				OriRow oriRow = rows.get(group);
				long rowId = oriRow.getItemId();

				
				// Name and coordinates use the shared element getters for both kinds. Only indices
				// 4 and 5 branch on the row's Ocm flag.
				switch (row) {
				
				case 0:
				    // 0 = Nome
                    text = NativeLibGmw2dtgn.Egn_GetNome(rowId);
					break;

				case 1:
				case 2:
					String[] s1 = new String[1];
					String[] s2 = new String[1];
					boolean[] b = new boolean[1];
					NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(NativeLibGmw2dtgn.Egn_GetCoordX(rowId),
							NativeLibGmw2dtgn.Egn_GetCoordY(rowId), s1, s2, b);

					if (row == 1)
					// 1 = Coordinata X
                        text = s1[0];
					else
					// 2 = Coordinata Y
                        text = s2[0];
					break;
					
				case 3:
				    // 3 = Quota
                    text = NativeLibGdk0lang.MeasUnitUtils_DistToString(
							NativeLibGmw2dtgn.Egn_GetCoordZ(rowId),
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;

				case 4:
				    // 4 = Attendibilita
				    if (oriRow.isOcm())
                        text = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Ocm_GetAtt(rowId), 0, 0);
				    else
				        text = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Ori_GetAttendibO(rowId), 0, 0);

					break;
					
				case 5:
				    // 5 = Note
				    if (oriRow.isOcm())
                        text = NativeLibGmw3dtlc.Ocm_GetComm(rowId);
				    else
				        text = NativeLibGmw3dtlc.Ori_GetComm(rowId);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		/**
		 * Row record holding the handle, whether it is an Ocm item, and the selection flag.
		 */
		private class OriRow {

			private long itemId;
			private boolean ocm;
			private boolean selected;

			private OriRow(long nItemId, boolean bIsOcm, boolean bSelected) {
				this.itemId = nItemId;
				this.ocm = bIsOcm;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}

			public boolean isOcm() {
				return ocm;
			}
		}
	}

	/**
	 * Lists every OriGeo item of LibCmp. It has five columns: the edit icon, name, latitude,
	 * longitude and height.
	 */
	public class OriGeoTableAdapter extends GridAdapterBase {

		private final int[] colWidths = new int[] { 60, 60, 160, 180, 180, 180 };

		private ArrayList<OriGeoRow> rows;

		public OriGeoTableAdapter(Context context) {
			super(context);
			this.listMode = ListMode.eListOriGeoMode;
			rows = new ArrayList<OriGeoRow>();
		}

		public void addItem(long nItemId, long nCloudItemId) {
			this.itemIds.add(nItemId);
			this.cloudItemIds.add(nCloudItemId);
			OriGeoRow row = new OriGeoRow(nItemId, false);
			this.rows.add(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public int getColumnWidth(int group) {
			return Math.round(colWidths[group + 1] * this.density);
		}
		

		@Override
		public String cellText(int group, int row) {
			String text = "";
			if ((group >= 0 && group < rows.size()) && (row >= 0 && row < this.getColumnCount())) {

                OriGeoRow oriGeoRow = rows.get(group);
				long rowId = oriGeoRow.getItemId();

				// All three geographic values are fetched into geoData for every cell, including
				// the name column. Index 0 feeds latitude, 1 longitude and 2 height.
				double geoData[] = new double[3];
				NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(rowId, geoData);
				
				switch (row) {
				
				case 0:
				    // 0 = Nome
                    text = NativeLibGmw2dtgn.Egn_GetNome(rowId);
					break;

				case 1:
				    // 1 = Latitudine
                    text = NativeLibGdk0lang.MeasUnitUtils_LatAngleToString(
							geoData[0]);
					break;

				case 2:
				    // 2 = Longitudine
                    text = NativeLibGdk0lang.MeasUnitUtils_LonAngleToString(geoData[1]);
					break;

				case 3:
				    // 3 = Quota
                    text = NativeLibGdk0lang.MeasUnitUtils_DistToString(
							geoData[2],
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;
				}
			}
			return text;
		}
		
		@Override
		public boolean isSelected(int group) {
			return rows.get(group).selected;
		}

		@Override
		public void setSelected(int group, boolean selected) {
			rows.get(group).selected = selected;
			super.setSelected(group, selected);
		}

		private class OriGeoRow {

			private long itemId;
			private boolean selected;

			private OriGeoRow(long nItemId, boolean bSelected) {
				this.itemId = nItemId;
				this.selected = bSelected;
			}

			public long getItemId() {
				return itemId;
			}
		}
	}

	// ==========================================================================================
	// Methods
	// ==========================================================================================

	// Override Android methods ==========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);

		setContentView(R.layout.mer_activity_mercurio_gridview);
		setTitle(R.string.GridView_Title);

		// Views are looked up before any listener is attached, because the spinner callbacks use
		// the table, the other spinner and the buttons.
		tableView = (TableFixHeaders) findViewById(R.id.gridview_tableData);
		headerColor = getResources().getColor(R.color.custbtn_blue25);
		sectionSpinner = (Spinner) findViewById(R.id.gridview_cmbSection);
		datoSpinner = (Spinner) findViewById(R.id.gridview_cmbDati);
		
		selectAllButton = (Button) findViewById(R.id.gridview_btnSelAll);
		deselectAllButton = (Button) findViewById(R.id.gridview_btnDeselAll);
		importButton = (Button) findViewById(R.id.gridview_btnImport);
		addButton = (Button) findViewById(R.id.gridview_btnAdd);
		deleteButton = (Button) findViewById(R.id.gridview_btnDel);

		// On a fresh start only the last section is restored from the ini file, with the job list
		// code as the fallback argument. Row selections start empty.
		if (savedInstanceState == null) {

			int nStartDati = NativeLibGdk1io.GetShortValueFromIni("MainGridView", "GridMain", (short) ListMode.eListJobMode.code);
			
			sectionSpinner.setSelection(nStartDati);
			
			// Reset array of indexes selected
			selectedRowIndices.clear();
		}
		else
		{
			// On recreation, the section, dato and selected rows are kept as pending values.
			// fillDatoSpinner, datoListener and refreshTable apply them once the matching table is
			// built, and refreshTable then resets the pending values to -1.
			pendingSectionSel = savedInstanceState.getInt("nSectionSel");
			pendingDatoSel = savedInstanceState.getInt("nDatoSel");
			selectedRowIndices = savedInstanceState.getIntegerArrayList("nArIndexdRowSel");
		}

		// Select, deselect and delete handlers act on the current adapter. Import and add start
		// other activities that report back through onActivityResult.
		selectAllButton.setOnClickListener(selectAllListener);
		deselectAllButton.setOnClickListener(deselectAllListener);
		importButton.setOnClickListener(importListener);
		addButton.setOnClickListener(addListener);
		deleteButton.setOnClickListener(deleteListener);

		// The spinner listeners are attached last. The section listener refills the dato spinner,
		// and the dato listener builds the table.
		this.sectionSpinner.setOnItemSelectedListener(sectionListener);
		this.datoSpinner.setOnItemSelectedListener(datoListener);
	}

	// Private methods ===================================================

	private void deleteSelectedRows() {

		// Deletes every selected row from its native list and rebuilds the table. A source-event
		// sentinel, created on the LibCmp library's source event, is held for the whole loop and
		// released only after the refresh.
		long hLibCmp = NativeLibGmw8flce.GetLibCmp();

		long sourceEvent = NativeLibGdk0lang
				.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(hLibCmp));

		// Rows are visited from last to first, so deleting at one position does not shift the
		// positions of rows still to be checked. The adapter's own list is unchanged during the
		// loop. For example, with rows 1 and 3 selected, index 3 is deleted first and then 1.
		for (int rowIndex = tableView.getAdapter().getRowCount() - 1; rowIndex >= 0; --rowIndex) {
			// Section and dato are the same on every pass. Together they choose the native list
			// and, for nested lists, the parent.
			final int section = sectionSpinner.getSelectedItemPosition();
			final int dato = datoSpinner.getSelectedItemPosition();
			if (((GridAdapterBase) tableView.getAdapter()).isSelected(rowIndex)) {
				// Jobs, Ori, Ocm, OriGeo, point groups and GPS groups are deleted by position in
				// their top-level list. Stations, GPS points and points in a group also take dato
				// as the parent index.
				switch (ListMode.fromCode(section)) {

				case eListJobMode:
					NativeLibGmw3dtlc.LibCmp_DelJobAt(hLibCmp, rowIndex);
					break;
				case eListStaMode:
					NativeLibGmw3dtlc.LibCmp_DelStaAt(hLibCmp, dato, rowIndex);
					break;
				case eListPunMode:
					// The station handle that refreshTable stored on the dato spinner's tag is
					// converted into job and station indices. LibCmp_DelPunAt needs those indices
					// together with the point position.
					long hStation = (long) datoSpinner.getTag();
					int[] indici = new int[2];
					NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta(hLibCmp, hStation, indici);
					NativeLibGmw3dtlc.LibCmp_DelPunAt(hLibCmp, indici[0], indici[1], rowIndex);
					break;
				case eListPntGrpMode:
					NativeLibGmw3dtpn.LibPnt_DelGrpAt(NativeLibGmw8flce.GetLibPnt(), rowIndex);
					break;
				case eListPntPunMode:
					NativeLibGmw3dtpn.LibPnt_DelPunAt(NativeLibGmw8flce.GetLibPnt(), dato, rowIndex);
					break;
				case eListOriMode:
					// dato 0 is the Ori list and any other value is the Ocm list, matching how
					// refreshTable loaded them.
					if (dato == 0)
						NativeLibGmw3dtlc.LibCmp_DelOriAt(hLibCmp, rowIndex);
					else
						NativeLibGmw3dtlc.LibCmp_DelOcmAt(hLibCmp, rowIndex);
					break;
				case eListOriGeoMode:
					NativeLibGmw3dtlc.LibCmp_DelOriGeoAt(hLibCmp, rowIndex);
					break;
				case eListGrpGpsMode:
					NativeLibGmw3dtgp.LibGps_DelGrpAt(NativeLibGmw8flce.GetLibGps(), rowIndex);
					break;
				case eListPunGpsMode:
					NativeLibGmw3dtgp.LibGps_DelPunAt(NativeLibGmw8flce.GetLibGps(), dato, rowIndex);
					break;
				}
			}
		}

		// Resetting datoIndex defeats refreshTable's same-selection check, so the table is rebuilt
		// from the libraries after the deletions.
		this.datoIndex = -1;
		refreshTable(this.datoSpinner.getSelectedItemPosition());

		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(sourceEvent);
	}

	private void fillDatoSpinner() {

		// Refills the dato spinner for the current section. Lists that depend on no parent get
		// fixed string arrays; the others get one entry per job, station, point group or GPS group
		// from the native libraries. Each entry's position is the dato index used by refreshTable
		// and deleteSelectedRows.
		int section = sectionSpinner.getSelectedItemPosition();		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		switch (ListMode.fromCode(section)) {

		case eListJobMode:
			adapter.addAll(getResources().getTextArray(R.array.GridView_SpinLav));
			break;
		case eListStaMode:
			long hLibCmp = NativeLibGmw8flce.GetLibCmp();
			int nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
			for (int i = 0; i < nJobs; i++) {
				long hLav = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, i);
				adapter.add(NativeLibGmw3dtlc.Job_GetNome(hLav));
			}
			break;
		// Station names of all jobs are listed one after another, job by job. refreshTable walks
		// jobs and stations in the same order to turn a position back into a station.
		case eListPunMode:
			hLibCmp = NativeLibGmw8flce.GetLibCmp();
			nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
			for (int i = 0; i < nJobs; i++) {
				long hLav = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, i);
				int nStazioni = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp, hLav);
				for (int j = 0; j < nStazioni; j++) {
					long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(hLibCmp, hLav, j);
					adapter.add(NativeLibGmw2dtgn.Egn_GetNome(hSta));
				}
			}
			break;
		case eListPntGrpMode:
			adapter.addAll(getResources().getTextArray(R.array.GridView_SpinGpn));
			break;
		case eListPntPunMode:
			long hLibPnt = NativeLibGmw8flce.GetLibPnt();
			int nGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(hLibPnt);
			for (int i = 0; i < nGroups; i++) {
				long hGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(hLibPnt, i);
				adapter.add(NativeLibGmw3dtpn.GrpPnt_GetNome(hGrp));
			}
			break;
		case eListOriMode:
			adapter.addAll(getResources().getTextArray(R.array.GridView_SpinPno));
			break;
		case eListOriGeoMode:
			adapter.addAll(getResources().getTextArray(R.array.GridView_SpinGeo));
			break;
		case eListGrpGpsMode:
			adapter.addAll(getResources().getTextArray(R.array.GridView_SpinGpg));
			break;
		case eListPunGpsMode:
			long hLibGps = NativeLibGmw8flce.GetLibGps();
			int nGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGps);
			for (int i = 0; i < nGrp; i++) {
				long hGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(hLibGps, i);
				adapter.add(NativeLibGmw3dtgp.GrpGps_GetNomeGrp(hGrp));
			}
			break;
		}

		this.datoSpinner.setAdapter(adapter);
		
		// Pendent sel dato spinner?
		final int datoSel = pendingDatoSel;
		// A restored dato position is applied here. It stays pending until refreshTable builds the
		// table for the restored section and dato.
		if (datoSel != -1)
		{
			this.datoSpinner.setSelection(datoSel);
		}
	}

	private void refreshTable(int dato) {

		// Rebuilds the table for the current section and the given dato: it sets a new adapter,
		// loads the titles, and adds handles row by row. It returns at once when both section and
		// dato equal those of the last build, so callers set datoIndex to -1 to force a rebuild.
		int section = this.sectionSpinner.getSelectedItemPosition();

		if ((this.prevSectionIndex == section) && (this.datoIndex == dato))
			return;

		switch (ListMode.fromCode(section)) {

		case eListJobMode:
			JobTableAdapter jta = new JobTableAdapter(getBaseContext());
			tableView.setAdapter(jta);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrLav);

			long hLibCmp = NativeLibGmw8flce.GetLibCmp();
			int nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
			for (int i = 0; i < nJobs; i++) {
				long hLav = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, i);
				jta.addItem(hLav, NativeLibGmw3dtlc.LibCmp_GetJobAt_CloudItem(hLibCmp, i));
			}
			break;
		case eListStaMode:
			StaTableAdapter sta = new StaTableAdapter(getBaseContext());
			tableView.setAdapter(sta);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrSta);
			
			hLibCmp = NativeLibGmw8flce.GetLibCmp();
			nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
			for (int i = 0; i < nJobs; i++) {
				long hLav = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, i);
				// Only the job at index dato is loaded. With dato -1, or a dato beyond the last
				// job, the table stays empty.
				if (i == dato) {
					int nStazioni = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp, hLav);
					for (int j = 0; j < nStazioni; j++) {
						long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(hLibCmp, hLav, j);
						sta.addItem(hSta, NativeLibGmw3dtlc.LibCmp_GetStaAt_CloudItem(hLibCmp, hLav, j));							
					}
				}
			}
			break;
		case eListPunMode:
			PunTableAdapter pta = new PunTableAdapter(getBaseContext());
			tableView.setAdapter(pta);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrPtc);

			hLibCmp = NativeLibGmw8flce.GetLibCmp();
			nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(hLibCmp);
			// For points, dato is a flat index over every station of every job, counted job by
			// job, in the same order fillDatoSpinner lists station names. With two jobs holding
			// 2 and 3 stations, dato 3 is the second station of the second job.
			for (int idxJob = 0, idxDato = 0; idxJob < nJobs; idxJob++) {
				long hLav = NativeLibGmw3dtlc.LibCmp_GetJobAt(hLibCmp, idxJob);
				int nStazoni = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(hLibCmp, hLav);
				for (int j = 0; j < nStazoni; j++) {
					long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(hLibCmp, hLav, j);
					int nPunti = NativeLibGmw3dtlc.LibCmp_GetPunArSize(hLibCmp, hSta);
					if (idxDato == dato) {
						// The chosen station handle is kept on the spinner tag so
						// deleteSelectedRows can find the station's indices later.
						this.datoSpinner.setTag(hSta);
						for (int k = 0; k < nPunti; k++)
							pta.addItem(NativeLibGmw3dtlc.LibCmp_GetPunAt(hLibCmp, hSta, k),
									NativeLibGmw3dtlc.LibCmp_GetPunAt_CloudItem(hLibCmp, hSta, k));
					}
					idxDato++;
				}
			}
			break;
		case eListGrpGpsMode:
			GrpGpsTableAdapter ga = new GrpGpsTableAdapter(getBaseContext());
			tableView.setAdapter(ga);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrGrg);

			long hLibGps = NativeLibGmw8flce.GetLibGps();
			int nGruppi = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGps);
			for (int i = 0; i < nGruppi; i++) {
				long hGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(hLibGps, i);
				ga.addItem(hGrp, NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(hLibGps, i));
			}
			break;
		case eListPunGpsMode:
			PunGpsTableAdapter pga = new PunGpsTableAdapter(getBaseContext());
			tableView.setAdapter(pga);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrPtg);

			hLibGps = NativeLibGmw8flce.GetLibGps();
			nGruppi = NativeLibGmw3dtgp.LibGps_GetGrpArSize(hLibGps);
			for (int i = 0; i < nGruppi; i++) {
				// Only the GPS group at index dato contributes points. The loop over all groups
				// matches at most once.
				if (i == dato) {
					int nPunti = NativeLibGmw3dtgp.LibGps_GetPunArSize(hLibGps, i);
					for (int j = 0; j < nPunti; j++) {
						long hPtGps = NativeLibGmw3dtgp.LibGps_GetPunAt(hLibGps, i, j);
						pga.addItem(hPtGps, NativeLibGmw3dtgp.LibGps_GetPunAt_CloudItem(hLibGps, i, j));
					}
				}
			}
			break;
		case eListPntGrpMode:
			PntGrpTableAdapter pnta = new PntGrpTableAdapter(getBaseContext());
			tableView.setAdapter(pnta);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrGrn);

			long hLibPnt = NativeLibGmw8flce.GetLibPnt();
			int nGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(hLibPnt);
			for (int i = 0; i < nGroups; i++) {
				long hGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(hLibPnt, i);
				pnta.addItem(hGrp, NativeLibGmw3dtpn.LibPnt_GetGrpAt_CloudItem(hLibPnt, i));
			}
			break;
		case eListPntPunMode:
			PtnTableAdapter pa = new PtnTableAdapter(getBaseContext());
			tableView.setAdapter(pa);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrPtn);

			hLibPnt = NativeLibGmw8flce.GetLibPnt();
			nGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(hLibPnt);
			for (int i = 0; i < nGroups; i++) {
				// Only the point group at index dato contributes points, read by group and point
				// index.
				if (i == dato) {
					int nPunti = NativeLibGmw3dtpn.LibPnt_GetNoPtns(hLibPnt, i);
					for (int j = 0; j < nPunti; j++) {
						long hPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt(hLibPnt, i, j);			
						pa.addItem(hPun, NativeLibGmw3dtpn.LibPnt_GetPtnAt_CloudItem(hLibPnt, i, j));
					}
				}
			}
			break;
		case eListOriMode:
			OriTableAdapter ota = new OriTableAdapter(getBaseContext());
			tableView.setAdapter(ota);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrPto);

			hLibCmp = NativeLibGmw8flce.GetLibCmp();
			// dato picks the list: 0 loads Ori items and their cloud items, and any other value
			// loads Ocm items. The flag passed to addItem records which getters each row uses.
			int nOri = (dato == 0) ? NativeLibGmw3dtlc.LibCmp_GetOriArSize(hLibCmp) : NativeLibGmw3dtlc.LibCmp_GetOcmArSize(hLibCmp);
			for (int i = 0; i < nOri; i++) {
				long hOri = (dato == 0) ? NativeLibGmw3dtlc.LibCmp_GetOriAt(hLibCmp, i) : NativeLibGmw3dtlc.LibCmp_GetOcmAt(hLibCmp, i);
				ota.addItem(hOri, (dato == 0) ? NativeLibGmw3dtlc.LibCmp_GetOriAt_CloudItem(hLibCmp, i) : NativeLibGmw3dtlc.LibCmp_GetOcmAt_CloudItem(hLibCmp, i), dato != 0);
			}
			break;
		case eListOriGeoMode:
			OriGeoTableAdapter ogta = new OriGeoTableAdapter(getBaseContext());
			tableView.setAdapter(ogta);
			this.columnTitles = getResources().getStringArray(R.array.GridView_TableHdrPog);

			hLibCmp = NativeLibGmw8flce.GetLibCmp();
			int nOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(hLibCmp);
			for (int i = 0; i < nOriGeo; i++) {
				long hOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(hLibCmp, i);
				// OriGeo rows get 0 as their cloud item, and isEditable passes that 0 to the cloud
				// manager.
				ogta.addItem(hOriGeo, 0);
			}
			break;
		}
		
		// Pendent sel section spinner?
		final int sectionSel = pendingSectionSel;
		// Replays a restored selection only when the table just built is for the saved section and
		// dato. The pending values are cleared first so later rebuilds do not repeat it. The saved
		// indices are positions, so they assume the rebuilt list has the same rows it had when
		// saved.
		if (sectionSel != -1)
		{
			// Pendent sel dato spinner?
			final int datoSel = pendingDatoSel;
			if (datoSel != -1)
			{
				if ((sectionSel == section) && (datoSel == dato))
				{
					pendingSectionSel = pendingDatoSel = -1;
					for (int i = 0; i < selectedRowIndices.size(); i++) {
						int rowIndex = selectedRowIndices.get(i);
						((GridAdapterBase) tableView.getAdapter()).setSelected(rowIndex, true);
					}
				}
			}
		}

		// Recorded after the build, so a later call with the same pair returns early.
		this.prevSectionIndex = section;
		this.datoIndex = dato;
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {

		super.onSaveInstanceState(arg0);

		// Saves the spinner positions and the positions of selected rows. onCreate reads them back
		// under the same keys.
		arg0.putInt("nSectionSel", this.sectionSpinner.getSelectedItemPosition());

		arg0.putInt("nDatoSel", this.datoSpinner.getSelectedItemPosition());

		ArrayList<Integer> indici = new ArrayList<Integer>();
		// Requires the table to hold a GridAdapterBase, as set by refreshTable.
		final int rows = ((GridAdapterBase) this.tableView.getAdapter()).getRowCount();
		for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {
			if (((GridAdapterBase) this.tableView.getAdapter()).isSelected(rowIndex))
				indici.add(rowIndex);
		}
		arg0.putIntegerArrayList("nArIndexdRowSel", indici);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1001 comes from the add activities. Any returned temporary data handle is
		// deleted whatever the result code, the table is rebuilt, and it is scrolled down by the
		// table's height.
		if (requestCode == 1001) {
			if (data != null) {
				long pCodeTmpData = data.getLongExtra("pCodeTmpData", 0);
				if (pCodeTmpData != 0)
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(pCodeTmpData);
			}
			this.datoIndex = -1;
			refreshTable(this.datoSpinner.getSelectedItemPosition());
			this.tableView.scrollTo(0, tableView.getHeight());
		} else if (requestCode == 1000) {
			// Request code 1000 comes from the edit icon, and its temporary data handle is deleted
			// only on RESULT_OK. The adapter is redrawn rather than rebuilt, so the same rows
			// re-read their values, and resetting datoIndex makes the next refreshTable call
			// rebuild.
			boolean result = resultCode == RESULT_OK;
			if (result && (data != null)) {
				long pCodeTmpData = data.getLongExtra("pCodeTmpData", 0);
				if (pCodeTmpData != 0)
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(pCodeTmpData);
			}
			this.datoIndex = -1;
			((BaseDataSource) tableView.getAdapter()).notifyDataChanged();

			// The CAD engine is told a modification took place whatever the result code.
			NativeLibGcd6cden.GcadEng_SetModifyDataResult(NativeLibGmw8flce.GetCadEng(), true);
		}

		else if (requestCode == 1002) {

			// Request code 1002 comes from the import wizard. On RESULT_OK, its vEgn list of
			// element handles is added to the current list.
			if (resultCode == RESULT_OK) {	
				ArrayList<Long> listEgn = (ArrayList<Long>) data.getSerializableExtra("vEgn");
				addEgnsToSelection(listEgn);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addEgnsToSelection(ArrayList<Long> listEgn) {

		// Adds imported elements as new items. A null or empty list, or any list other than the
		// two handled below, changes nothing.
		if (listEgn == null || listEgn.isEmpty()) 
			return;
		
		// Only the Ori list (datoIndex 0) and a chosen group's point list take imports. These are
		// the cases in which the import button is enabled.
		if (this.prevSectionIndex == ListMode.eListOriMode.code && this.datoIndex == 0) {			
		
			long libCmp = NativeLibGmw8flce.GetLibCmp();
		
			for (int i = 0, sz = listEgn.size(); i < sz; ++i) {
				
				// Each element gets a new Ori item, and Egn_SetNomCoord then copies the element's
				// name, code and X, Y, Z onto it.
				long hOri = NativeLibGmw3dtlc.LibCmp_AddOri(libCmp, true);
				long egn = listEgn.get(i);				

				NativeLibGmw2dtgn.Egn_SetNomCoord(
						hOri, 						
						NativeLibGmw2dtgn.Egn_GetNome(egn), 
						NativeLibGmw2dtgn.Egn_GetSecScri(egn),
						NativeLibGmw2dtgn.Egn_GetCoordX(egn), 
						NativeLibGmw2dtgn.Egn_GetCoordY(egn),
						NativeLibGmw2dtgn.Egn_GetCoordZ(egn));
			}
			
			// datoIndex is reset so refreshTable rebuilds the list with the new items included.
			this.datoIndex = -1;

			refreshTable(this.datoSpinner.getSelectedItemPosition());												 
			
		} else if (this.prevSectionIndex == ListMode.eListPntPunMode.code && this.datoIndex >= 0) {
						
			long LibPnt = NativeLibGmw8flce.GetLibPnt();
			
			for (int i = 0, sz = listEgn.size(); i < sz; ++i) {
				
				// New points are added to the group at index datoIndex, which is the group the
				// table currently shows.
				long pCodeGrp = NativeLibGmw3dtpn.LibPnt_AddPtn(LibPnt, this.datoIndex, true);
				long egn = listEgn.get(i);				

				NativeLibGmw2dtgn.Egn_SetNomCoord(
						pCodeGrp,						
						NativeLibGmw2dtgn.Egn_GetNome(egn), 
						NativeLibGmw2dtgn.Egn_GetSecScri(egn),
						NativeLibGmw2dtgn.Egn_GetCoordX(egn), 
						NativeLibGmw2dtgn.Egn_GetCoordY(egn), 
						NativeLibGmw2dtgn.Egn_GetCoordZ(egn));				
			}
			
			this.datoIndex = -1;

			refreshTable(this.datoSpinner.getSelectedItemPosition());
		}
	}
	// ==========================================================================================
	// Anonymous handlers
	// ==========================================================================================

	OnItemSelectedListener sectionListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

			// The ini value and the dato spinner are updated only when the section changes.
			// Reselecting the current section keeps the existing dato entries.
			if (position != prevSectionIndex) {

				// Saved so that the next fresh start opens this section.
				NativeLibGdk1io.WriteShortValueInIni("MainGridView", "GridMain", (short) position);

				fillDatoSpinner();				
			}
			
			// Add is offered only for point groups, points, Ori and OriGeo lists, the four cases
			// that addListener handles.
			if ((ListMode.fromCode(position) == ListMode.eListPntGrpMode) || (ListMode.fromCode(position) == ListMode.eListPntPunMode) 
					|| (ListMode.fromCode(position) == ListMode.eListOriMode) || (ListMode.fromCode(position) == ListMode.eListOriGeoMode)) {
				addButton.setEnabled(true);
			} else {
				addButton.setEnabled(false);
			}
			
			// Import needs at least one point group to add to. The count comes from the spinner
			// just refilled by fillDatoSpinner.
			if (ListMode.fromCode(position) == ListMode.eListPntPunMode && datoSpinner.getCount() > 0) {
				importButton.setEnabled(true);
			} else {
				importButton.setEnabled(false);
			}
			
			// With no dato entries, no dato position exists to drive a rebuild, so the table is
			// rebuilt here with dato -1. Lists that need a dato then come out empty.
			if (datoSpinner.getCount() == 0) {
				refreshTable(-1);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	OnItemSelectedListener datoListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {			
			// While a restored dato is pending it is used instead of the reported position, so the
			// first table built after recreation matches the saved state.
			if (pendingDatoSel != -1)
			{
				refreshTable(pendingDatoSel);
			}
			else
			{
				refreshTable(position);
			}
			
			// In the Ori section, only position 0, the Ori list, accepts added or imported items.
			// The Ocm list disables both buttons.
			if (ListMode.fromCode(sectionSpinner.getSelectedItemPosition()) == ListMode.eListOriMode) {
				addButton.setEnabled(position == 0);
				importButton.setEnabled(position == 0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	ThrottledClickListener selectAllListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			// Only editable rows are selected. The grid is then redrawn so the checkboxes show the
			// new flags.
			final int rows = tableView.getAdapter().getRowCount();
			GridAdapterBase adapterBase = null;
			for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {
				adapterBase = ((GridAdapterBase) tableView.getAdapter());
				if (adapterBase.isEditable(rowIndex)) {
					adapterBase.setSelected(rowIndex, true);
				}
			}
			((GridAdapterBase) tableView.getAdapter()).refresh();
		}
	};

	ThrottledClickListener deselectAllListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			// Clears the flag on editable rows only, so rows that cannot be edited keep their
			// state. The grid is redrawn afterwards.
			final int rows = tableView.getAdapter().getRowCount();
			GridAdapterBase adapterBase = null;
			for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {
				adapterBase = ((GridAdapterBase) tableView.getAdapter());
				if (adapterBase.isEditable(rowIndex)) {
					adapterBase.setSelected(rowIndex, false);
				}
			}
			((GridAdapterBase) tableView.getAdapter()).refresh();
		}
	};
	
	ThrottledClickListener importListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Opens the file wizard with bSingle false. Its result comes back under request code
			// 1002 and goes to addEgnsToSelection.
			Intent intent = new Intent(JDlgMercurioGridView.this, JWizardSelEgnFromFile.class);
			intent.putExtra("bSingle", false);
			startActivityForResult(intent, 1002);
		}
	};
	
	ThrottledClickListener addListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			
			// A new item is described by zero item and cloud-item extras, plus the dato position
			// as iTypePun.
			Intent data = new Intent();
			data.putExtra("pItemData", 0);
			data.putExtra("pCloudItem", 0);
			data.putExtra("iTypePun", datoSpinner.getSelectedItemPosition());
						
			final int section = sectionSpinner.getSelectedItemPosition();
			
			// Sections without add support pass through the switch with no action. sectionListener
			// keeps the add button disabled for them.
			switch (ListMode.fromCode(section)) {

            case eListPntGrpMode:
				data.putExtra("nCurrFrag", 1);
				data.setClass(getBaseContext(), JDlgModifyDataGen.class);
				startActivityForResult(data, 1001);
				break;
			case eListPntPunMode:
				// A point needs an existing point group. Without one, an error toast is shown and
				// no activity starts.
				int groups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(NativeLibGmw8flce.GetLibPnt());
				if (groups > 0) {
					data.setClass(getBaseContext(), JDlgModifyDataPunPtn.class);
					// The point activity gets a new temporary data handle, which onActivityResult
					// deletes when it returns under request code 1001.
					data.putExtra("pCodeTmpData", NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New());
					startActivityForResult(data, 1001);
				} else {
					CustomToast.makeErrorToast(getBaseContext(), R.string.ToastMsgNoGrpPnt, Toast.LENGTH_LONG).show();
				}
				break;
			case eListOriMode:
				data.putExtra("nCurrFrag", 2);
				data.setClass(getBaseContext(), JDlgModifyDataGen.class);
				startActivityForResult(data, 1001);
				break;
			case eListOriGeoMode:
				data.putExtra("nCurrFrag", 3);
				data.setClass(getBaseContext(), JDlgModifyDataGen.class);
				startActivityForResult(data, 1001);
				break;
			}
		}
	};
	
	ThrottledClickListener deleteListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {

			// Scans for any selected row and stops at the first one found. With none, no dialog is
			// shown and nothing is deleted.
			boolean noSelection = true;
			final int rows = tableView.getAdapter().getRowCount();
			for (int rowIndex = rows - 1; rowIndex >= 0; --rowIndex) {
				if (((GridAdapterBase) tableView.getAdapter()).isSelected(rowIndex)) {
					noSelection = false;
					break;
				}
			}
			if (!noSelection) {

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				// The dialog cannot be cancelled, so Yes or No must be chosen; Yes deletes through
				// deleteSelectedRows.
				builder.setCancelable(false);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.AlertMsgDelData);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dismisses the dialog first, then deletes the selected rows and rebuilds
						// the table.
						deleteSelectedRows();
					}
				});
				builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};

	// Private attributes ======================================================

	int prevSectionIndex = -1;
	/**
	 * Section and dato the current table was built for, where -1 means none yet. Setting datoIndex
	 * to -1 forces the next refreshTable to rebuild. addEgnsToSelection also reads datoIndex as
	 * the point group index or the Ori choice.
	 */
	int datoIndex = -1;	
	/**
	 * Restored spinner positions waiting to be applied, where -1 means nothing is pending.
	 * refreshTable clears both together once the matching table exists.
	 */
	int pendingSectionSel = -1;
	int pendingDatoSel = -1;
	/**
	 * Row positions to reselect after recreation. The list is cleared on a fresh start and
	 * replaced by the saved list otherwise.
	 */
	ArrayList<Integer> selectedRowIndices = new ArrayList<Integer>();
}
