/*
 * Lets the user choose which fiducial points to import from an id array passed in the launching
 * Intent, and returns the chosen ids plus a conflict mode to the caller. onCreate fills a
 * FiducialPointAdapter with one PointEntry per id, each starting selected, and hands it to a
 * TableFixHeaders grid. In that grid a check column toggles one row and a header checkbox toggles
 * every row. The import button reads selection back from the adapter's points list, so that list
 * holds all selection state. Back and the home button both cancel with no data.
 */
package lannebex.mercurio.pregeo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPregeoRiga8ImpSelPnt extends ActionBarActivity
{

	/**
	 * Grid whose adapter the import and check listeners read back through getAdapter, so it must
	 * be set before either listener fires.
	 */
	protected TableFixHeaders pointsTable;
	protected RadioGroup conflictGroup;
	protected Button importButton;

	/**
	 * Header titles indexed by data column 0..15 in createHeaderCell, so the array resource needs
	 * at least 16 entries.
	 */
	protected String[] headers;
	/**
	 * Background used for both header cells and check cells.
	 */
	protected int headerColor;

	/**
	 * Collects the row indices whose entry is selected, maps them to fiducial ids in row order,
	 * and encodes the conflict radio as 0 update, 1 add, 2 skip. Example: with three rows where
	 * rows 0 and 2 are checked and Skip is chosen, SelectedPtFid holds the ids of rows 0 and 2 and
	 * ConflictMode is 2.
	 */
	ThrottledClickListener importListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			int i, used;
			long[] id;
			ArrayList<Integer> positions;
			FiducialPointAdapter adp;

			positions = new ArrayList<Integer>();
			adp = (FiducialPointAdapter) pointsTable.getAdapter();
			for (i = 0; i < adp.points.size(); i++)
				if (adp.points.get(i).selected)
					positions.add(i);

			if (positions.size() == 0)
			{
				// l'utente non ha selezionato nessun punto da
				// importare
				CustomToast.makeErrorToast(JDlgPregeoRiga8ImpSelPnt.this, R.string.ToastMsg_MsgNoPtTafSelect, Toast.LENGTH_LONG).show();
			} else
			{
				// l'utente ha selezionato dei punti da
				// importare

				id = new long[positions.size()];
				for (i = 0; i < positions.size(); i++)
					id[i] = adp.points.get(positions.get(i)).fiducialId;

				// Update, or no checked radio button, falls through to 0; onSaveInstanceState uses
				// the same encoding and onCreate decodes it.
				used = 0;
				if (conflictGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8SelPnt_radAdd)
					used = 1;
				else if (conflictGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8SelPnt_radSkip)
					used = 2;

				Intent ret = new Intent();
				ret.putExtra("SelectedPtFid", id);
				ret.putExtra("ConflictMode", used);
				setResult(RESULT_OK, ret);
				finish();
			}
		}
	};

	/**
	 * State of the header checkbox; only a tap on the header itself changes it, and
	 * createCheckCell redraws the header box from it.
	 */
	protected boolean allSelected = true;

	/**
	 * Ids shown in the grid, kept so onSaveInstanceState can rebuild the same rows.
	 */
	protected long[] fiducialIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int nUsed;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpg_activity_mercurio_riga8_import_selpnt);

		headers = this.getResources().getStringArray(R.array.impselptfid_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);

		importButton = (Button) findViewById(R.id.dlgImpPrgR8SelPnt_btnImport);
		importButton.setOnClickListener(importListener);
		conflictGroup = (RadioGroup) findViewById(R.id.dlgImpPrgR8SelPnt_radgrpConflict);

		nUsed = 0;
		// On first launch the ids come from the Intent; after recreation both the ids and the
		// conflict mode come from the saved bundle. Per-row selection is not in the bundle, so
		// rebuilt rows start selected again.
		if (savedInstanceState == null)
		{
			this.fiducialIds = getIntent().getLongArrayExtra("LoadedPtFid");
		} else
		{
			this.fiducialIds = savedInstanceState.getLongArray("arPntFiducials");
			nUsed = savedInstanceState.getInt("nConflictMode");
		}

		// A value outside 0..2 leaves the radio group as the layout set it.
		switch (nUsed)
		{
		case 0:
			conflictGroup.check(R.id.dlgImpPrgR8SelPnt_radUpdate);
			break;
		case 1:
			conflictGroup.check(R.id.dlgImpPrgR8SelPnt_radAdd);
			break;
		case 2:
			conflictGroup.check(R.id.dlgImpPrgR8SelPnt_radSkip);
			break;
		}

		pointsTable = (TableFixHeaders) findViewById(R.id.dlgImpPrgR8SelPnt_listPtFid);

		FiducialPointAdapter adapter = new FiducialPointAdapter(this);
		// Rows follow the order of the id array; ids are not deduplicated, so a repeated id gives
		// two rows.
		for (int i = 0; i < fiducialIds.length; i++)
		{
			adapter.addFiducial(fiducialIds[i]);
		}
		pointsTable.setAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		int nUsed;

		savedInstanceState.putLongArray("arPntFiducials", fiducialIds);

		nUsed = 0;
		if (conflictGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8SelPnt_radAdd)
			nUsed = 1;
		else if (conflictGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8SelPnt_radSkip)
			nUsed = 2;
		savedInstanceState.putInt("nConflictMode", nUsed);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		// Back cancels with no result data, even if points are checked.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, null);
			this.finish();
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case android.R.id.home:
			// puoi stabilire il comportamento per il pulsante home (up)
			// della action bar
			// in questo caso non stiamo predisponendo un activity
			// padre quindi simuliamo il tasto back

			setResult(RESULT_CANCELED, null);
			this.finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Row -1 is the header row and column -1 is the check column, so the corner cell (-1,-1) is
	 * the header checkbox. Data cells fetch their text live from native getters keyed by each
	 * row's fiducial id.
	 */
	public class FiducialPointAdapter extends BaseDataSource
	{

		/**
		 * Column widths in dp; the first entry belongs to the check column.
		 */
		private final int[] COLUMN_WIDTHS = new int[]
		{ 80, 80, 80, 60, 400, 100, 100, 100, 400, 80, 100, 40, 80, 100, 100, 100, 100, 100 };

		/**
		 * Display density used to turn dp sizes into pixels.
		 */
		private final float DENSITY;

		/**
		 * Pretty simple adapter, contains graphic info for each child (type) and each
		 * group type (width / height)
		 */
		public FiducialPointAdapter(Context context)
		{
			DENSITY = context.getResources().getDisplayMetrics().density;
		}

		/**
		 * One entry per row, in the order they were added; the activity's listeners read and write
		 * selected directly.
		 */
		private ArrayList<PointEntry> points = new ArrayList<PointEntry>();

		public void addFiducial(long iFidAtId)
		{
			PointEntry p = new PointEntry(true, iFidAtId);
			points.add(p);
		}

		/**
		 * Offsets by one so the check column (-1) takes COLUMN_WIDTHS[0]. Example: column 3 uses
		 * COLUMN_WIDTHS[4] = 400 dp, which is 800 px at density 2.0.
		 */
		@Override
		public int getColumnWidth(int column)
		{
			return Math.round(COLUMN_WIDTHS[column + 1] * DENSITY);
		}

		/**
		 * Counts the 16 data columns, matching cases 0..15 in createDataCell; the check column is
		 * not included.
		 */
		@Override
		public int getColumnCount()
		{
			return 16;
		}

		@Override
		public int getRowHeight(int row)
		{
			int ret;
			// The header row is 35 dp tall and data rows are 45 dp; at density 1.5 that rounds to
			// 53 and 68 px.
			if (row == -1)
			{
				ret = Math.round(35 * DENSITY);
			} else
			{
				ret = Math.round(45 * DENSITY);
			}
			return ret;
		}

		/**
		 * Any cell in the check column, the corner included, is type 0, and other header cells are
		 * type 1. Data columns 0..15 become types 2..17, so a count of 18 covers every type and a
		 * recycled view always matches its cell kind.
		 */
		@Override
		public int getItemViewType(int row, int column)
		{
			int ret;
			if (column == -1)
			{
				// check column
				ret = 0;
			} else
			{
				if (row == -1)
					// header row
					ret = 1;
				else
					ret = column + 2;
			}

			return ret;
		}

		@Override
		public int getViewTypeCount()
		{
			return 18;
		}

		@Override
		public int getRowCount()
		{
			return points.size();
		}

		/**
		 * Dispatches on view type so a recycled convertView has the class that each builder casts
		 * it to; an unknown type throws.
		 */
		@Override
		public View getChildView(int row, int column, View convertView, ViewGroup parent)
		{
			View v;
			int itemType = this.getItemViewType(row, column);
			switch (itemType)
			{
			case 0:
				v = createCheckCell(row, column, convertView, parent);
				break;
			case 1:
				v = createHeaderCell(row, column, convertView, parent);
				break;
			case 2:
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
			case 16:
			case 17:
				v = createDataCell(row, column, convertView, parent, 0);
				break;

			default:
				throw new RuntimeException("wtf?");
			}

			return v;
		}

		/**
		 * Styling is applied only to new views; a recycled view keeps it and only gets this
		 * column's title.
		 */
		private View createHeaderCell(int row, int column, View convertView, ViewGroup parent)
		{
			TextView tv;
			if (convertView == null)
			{
				tv = new TextView(parent.getContext());
				tv.setBackgroundColor(headerColor);
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextIsSelectable(false);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(JDlgPregeoRiga8ImpSelPnt.this.getResources().getColor(android.R.color.white));
			} else
			{
				tv = (TextView) convertView;
			}

			tv.setText(headers[column]);

			return tv;
		}

		private View createDataCell(int row, int column, View convertView, ViewGroup parent, int childId)
		{
			TextView tv;
			long fiducial;
			String s;

			if (convertView == null)
			{
				tv = new TextView(parent.getContext());
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
				// use common drawable as cell's choice background
				tv.setBackgroundResource(R.drawable.lcb_ptfid_cell);
			} else
			{
				tv = (TextView) convertView;
			}

			// Text is set only for rows inside the points list.
			if ((row >= 0) && (row < points.size()))
			{
				fiducial = points.get(row).getFiducialId();
				if (tv != null)
				{
					s = "";
					// Each column index maps to one native getter on the fiducial id. Numeric
					// values go through formatDouble, with 3 as the last argument for Nord, Est
					// and Quota and 0 for the rest.
					switch (column)
					{

					case 0:
						s = NativeLibGmw5stct.PtFiduc_GetComune(fiducial);
						break;
					case 1:
						s = NativeLibGmw5stct.PtFiduc_GetFoglio(fiducial);
						break;
					case 2:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetNPunto(fiducial), 0, 0);
						break;
					case 3:
						s = NativeLibGmw5stct.PtFiduc_GetCommentoP(fiducial);
						break;
					case 4:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetNord(fiducial), 0, 3);
						break;
					case 5:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetEst(fiducial), 0, 3);
						break;
					case 6:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetAttendibP(fiducial), 0, 0);
						break;
					case 7:
						s = NativeLibGmw5stct.PtFiduc_GetCommentoQ(fiducial);
						break;
					case 8:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetQuota(fiducial), 0, 3);
						break;
					case 9:
						s = NativeLibMercurio.formatDouble(NativeLibGmw5stct.PtFiduc_GetAttendibQ(fiducial), 0, 0);
						break;
					case 10:
						s = NativeLibGmw5stct.PtFiduc_GetPart(fiducial);
						break;
					case 11:
						s = NativeLibGmw5stct.PtFiduc_GetFoglioOr(fiducial);
						break;
					case 12:
						s = NativeLibGmw5stct.PtFiduc_GetAllOr(fiducial);
						break;
					case 13:
						s = NativeLibGmw5stct.PtFiduc_GetFiducOr(fiducial);
						break;
					case 14:
						s = NativeLibGmw5stct.PtFiduc_GetDataAgg(fiducial);
						break;
					case 15:
						s = NativeLibGmw5stct.PtFiduc_GetCausaAgg(fiducial);
						break;
					}

					tv.setText(s);
					// store the current fiducial id in view tag
					tv.setTag(fiducial);
				}
			}
			return tv;
		}

		/**
		 * Check cells double as row headers. The header cell shows the all-rows box, and each data
		 * row shows its 1-based row number and its entry's state.
		 */
		private View createCheckCell(int row, int column, View convertView, ViewGroup parent)
		{
			CheckBox cb;
			TextView tv;
			PointEntry pEnt;

			if (convertView == null)
			{
				// checkbox cells also act as header column
				cb = new CheckBox(parent.getContext());
				cb.setBackgroundColor(headerColor);
				cb.setButtonDrawable(R.drawable.menu_checkbox_selector);
				// The listener is attached only when the view is created; recycled checkboxes keep
				// it.
				cb.setOnCheckedChangeListener(checkListener);
				tv = (TextView) cb;
				tv.setTextIsSelectable(false);
				tv.setGravity(Gravity.CENTER_VERTICAL);
			} else
			{
				cb = (CheckBox) convertView;
			}

			// checkListener uses the tag to tell the two kinds apart: null for the header box, and
			// the row index as an Integer for data rows.
			if (row == -1)
			{
				cb.setText("");
				cb.setTag(null);
				cb.setChecked(allSelected);
			} else
			{
				tv = (TextView) cb;
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				pEnt = points.get(row);
				cb.setText(String.valueOf(row + 1));
				// This setChecked also fires checkListener, which ignores it because the view is
				// not pressed.
				cb.setChecked(pEnt.selected);
				cb.setTag(Integer.valueOf(row));
			}

			return cb;
		}

		/**
		 * Handles only user taps: programmatic setChecked during binding leaves isPressed false
		 * and returns early. A header tap sets every entry and calls notifyDataChanged so the
		 * visible rows redraw; a row tap updates only that entry.
		 */
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!buttonView.isPressed())
					return;
				if (buttonView.getTag() == null)
				{
					// header
					allSelected = isChecked;
					FiducialPointAdapter adp = (FiducialPointAdapter) pointsTable.getAdapter();
					for (int i = 0; i < adp.getRowCount(); i++)
						adp.points.get(i).selected = isChecked;
					adp.notifyDataChanged();
				} else
				{
					// selected a single fiducial
					FiducialPointAdapter adp = (FiducialPointAdapter) pointsTable.getAdapter();
					Integer pos = (Integer) buttonView.getTag();
					adp.points.get(pos).selected = isChecked;
				}
			}
		};

		/**
		 * Utility data class mainly for keeping track of selection state
		 */
		private class PointEntry
		{
			private PointEntry(boolean selected, long fiducialId)
			{
				super();
				this.selected = selected;
				this.fiducialId = fiducialId;
			}

			private boolean selected;
			private long fiducialId;

			public long getFiducialId()
			{
				return fiducialId;
			}
		}
	}
}
