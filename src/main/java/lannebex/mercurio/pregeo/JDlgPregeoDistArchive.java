/*
 * Shows the distances held by the native CTS object in a table with fixed headers, and offers
 * buttons to verify tolerances, import distances and close. onCreate loads the resources the table
 * uses, wires the buttons and calls loadDistances. loadDistances copies each native distance
 * handle into a DistanceAdapter, which asks the native library for every cell's text as it draws.
 * Verify builds a native tolerance-check object and opens the verify screen with request 100, and
 * import opens the import screen with request 101; onActivityResult handles both results.
 */
package lannebex.mercurio.pregeo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPregeoDistArchive extends ActionBarActivity {

	protected TableFixHeaders table;
	protected Button btnVerify, btnImport, btnEnd;
	protected String[] tableHeaders;
	protected int backgroundColor;
	
	protected Drawable normalCellDrawable;
	protected Drawable editableCellDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpg_activity_mercurio_dist_archive);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		btnVerify = (Button) findViewById(R.id.distarchive_btnVer);
		btnImport = (Button) findViewById(R.id.distarchive_btnImp);
		btnEnd = (Button) findViewById(R.id.distarchive_btnEnd);

		btnVerify.setOnClickListener(verifyListener);
		btnImport.setOnClickListener(importListener);
		btnEnd.setOnClickListener(endListener);

		// These resources must be set before loadDistances runs, because the adapter reads
		// tableHeaders and backgroundColor whenever it builds a cell.
		normalCellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
		editableCellDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);
		tableHeaders = getResources().getStringArray(R.array.distarchive_TableHeaders);
		backgroundColor = getResources().getColor(R.color.custbtn_blue25);
		table = (TableFixHeaders) findViewById(R.id.distarchive_list);

		// Runs last, since it needs both the table view and the resources loaded above.
		loadDistances();
	}
	
	/**
	 * Builds a fresh adapter on each call and replaces the table's old one, so a reload after an
	 * import shows the current native list. The native list size is read again on every loop pass,
	 * and only handles are kept; their values are fetched when cells are drawn.
	 */
	protected void loadDistances() {
		JDlgPregeoDistArchive.DistanceAdapter dnAdapter = new JDlgPregeoDistArchive.DistanceAdapter(this);
		long handleCTS = NativeLibGmw8flce.GetCCts();
		for (int i = 0; i < NativeLibGmw3dtct.Cts_GetDistanzaArSize(handleCTS); i++) {
			dnAdapter.addDistance(NativeLibGmw3dtct.Cts_GetDistanzaAt(handleCTS, i));
		}
		table.setAdapter(dnAdapter);
	}
	
	ThrottledClickListener verifyListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The native object is created here and linked to the three library handles before it
			// is queried. Its handle is passed to the verify screen as a long.
			long pVerTollFile = NativeLibGmw5stct.VerificaToll_New();
			NativeLibGmw5stct.VerificaToll_SetVars(pVerTollFile,
			        NativeLibGmw8flce.GetLibCmp(),
			        NativeLibGmw8flce.GetLibGps(),
			        NativeLibGmw8flce.GetCCts());
			// se no ero in modalita PregeoFile allora inutile procedere
			if (NativeLibGmw5stct.VerificaToll_CoppiePF_Size(pVerTollFile) > 0) {
				Intent intent = new Intent(JDlgPregeoDistArchive.this, JDlgPregeoDistVerify.class);				
				// The verify screen gets the handle under "pVerToll"; on an OK result it must
				// return it under the same key, so onActivityResult can delete it.
				intent.putExtra("bPFmode", true);
				intent.putExtra("pVerToll", pVerTollFile);
				intent.putExtra("pVerTollDist", 0);
				// Request code 100 is matched in onActivityResult to delete the verification
				// object.
				startActivityForResult(intent, 100);
			} else
				CustomToast.makeErrorToast(JDlgPregeoDistArchive.this, R.string.ToastMsgDistArchNoDist,
						Toast.LENGTH_LONG).show();
		}
	};
	
	ThrottledClickListener importListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			Intent intent = new Intent(JDlgPregeoDistArchive.this, JDlgPregeoDistImport.class);
			// Request code 101 makes onActivityResult reload the table when the import reports
			// RESULT_OK.
			startActivityForResult(intent, 101);
		}
	};
	
	ThrottledClickListener endListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Only this button returns RESULT_OK; back and the home arrow both return
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The native delete runs only when the verify screen returns data and RESULT_OK. The
		// handle comes from the returned intent and defaults to 0 if the extra is absent.
		if ( requestCode == 100 && data != null) {
			if (resultCode == RESULT_OK) {
				//degagement package verifica toll
				NativeLibGmw5stct.VerificaToll_Delete(data.getLongExtra("pVerToll", 0));
			}
		} else
		if ( requestCode == 101 ) {
			if (resultCode == RESULT_OK) {
				// aggiorna finestra
				loadDistances();
			}
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with RESULT_CANCELED and skips the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves the fixed-header table. Row -1 is the header row, column -1 is the row-number column,
	 * and data cells use rows 0 to size-1 and columns 0 to 4.
	 */
	public class DistanceAdapter extends BaseTableAdapter {
		// default column widths in dip
		private final int[] columnWidths = new int[] { 20, 100, 100, 100, 100, 100 };
		private final float density;		
		/**
		 * Native distance handles, kept in the order the native list returns them; the row index
		 * is the list index.
		 */
		private ArrayList<Long> distances = new ArrayList<Long>();
		
		public DistanceAdapter(Context context) {
			this.density = context.getResources().getDisplayMetrics().density;
		}
		
		public void addDistance(long hDist) {
			distances.add(hDist);
		}
		
		@Override
		public int getRowCount() {
			return distances.size();
		}
		

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			View view;
			// The corner cell (row -1, column -1) gets type 0, because getItemViewType checks the
			// column first, so it is drawn as a row-number view. Types 2 to 6 are the five data
			// columns.
			switch (getItemViewType(row, column)) {
			case 0:
				view = createRowNumberView(row, column, convertView, parent);
				break;
			case 1:
				view = createHeaderView(row, column, convertView, parent);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				view = createDataView(row, column, convertView, parent, 0);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}
		
		private View createHeaderView(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(backgroundColor);
				TextView t = (TextView) convertView;
				t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				t.setTypeface(null, Typeface.BOLD);
				t.setTextIsSelectable(false);
				t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				t.setTextColor(getResources().getColor(android.R.color.white));
			}
			TextView tView = (TextView) convertView;
			// The header array's index 0 labels the row-number column, so data column c uses entry
			// c+1; for example, column 0 shows tableHeaders[1].
			tView.setText(tableHeaders[column + 1]);
			return convertView;
		}
		
		private View createDataView(int row, int column, View convertView,
				ViewGroup parent, int backgroundRowColor) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				TextView t = (TextView) convertView;
				t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				// general background
				ViewBackgroundHelper.setBackground(convertView, editableCellDrawable);
			}
			// Cells outside the handle list keep whatever text the recycled view already had.
			if ( row >= 0 && row < distances.size() ) {
				long hDist = distances.get(row);
				TextView t = (TextView) convertView;
				if( t != null ) {
					String cellText = "";
					// Columns 0 and 1 show the two names, 2 and 3 show the distance and the sqm
					// value as formatted numbers, and 4 shows the string from
					// CtsDistanza_GetAttoAgg.
					switch (column) {
						case 0:
							cellText = NativeLibGmw3dtct.CtsDistanza_GetNome1(hDist);
							break;
						case 1:
							cellText = NativeLibGmw3dtct.CtsDistanza_GetNome2(hDist);
							break;
						case 2:
							cellText = NativeLibMercurio.formatDouble(NativeLibGmw3dtct.CtsDistanza_GetDist(hDist), 0, 3);
							break;
						case 3:
							cellText = NativeLibMercurio.formatDouble(NativeLibGmw3dtct.CtsDistanza_GetSqm(hDist), 0, 3);
							break;
						case 4:
							cellText = NativeLibGmw3dtct.CtsDistanza_GetAttoAgg(hDist);
							break;
					}
					t.setText(cellText);
					// The tag holds the distance handle, so code that has only the cell view can
					// reach the native distance.
					t.setTag(Long.valueOf(hDist));
				}
			}
			return convertView;
		}

		private View createRowNumberView(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(backgroundColor);
				TextView t = (TextView) convertView;
				t.setTextIsSelectable(false);
				t.setGravity(Gravity.CENTER_HORIZONTAL	| Gravity.CENTER_VERTICAL);
			}
			// Text appearance is set on every call, because a recycled view may have been the
			// large bold corner cell or a medium numbered row.
			if (row == -1) {
				TextView t = (TextView) convertView;
				t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				t.setTypeface(null, Typeface.BOLD);
				t.setText(tableHeaders[0]);
				t.setTag(null);
			} else {
				TextView t = (TextView) convertView;
				t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				// Row numbers are shown from 1, but the tag keeps the 0-based index; row 0 shows
				// "1" with tag 0.
				t.setText(String.valueOf(row + 1));
				t.setTag(Integer.valueOf(row));
			}
			TextView tView = (TextView) convertView;
			tView.setTextColor(getResources().getColor(android.R.color.white));
			return convertView;
		}

		@Override
		public int getWidth(int column) {
			// The widths array starts with the row-number column, so column -1 maps to index 0 (20
			// dip) and each data column to 100 dip; at density 2.0 a data column is 200 px.
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			// The header row is 35 dip high and data rows are 45 dip, both rounded to pixels.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			if (column == -1) {
				return 0;
			}
			if (row == -1) {
				return 1;
			}
			return 2 + column;
		}

		@Override
		public int getColumnCount() {
			// Counts only data columns; the row-number column at -1 is not included.
			return 5;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the type range 0 to 6 that getItemViewType returns, so recycled views are
			// reused only for cells of the same type.
			return 7;
		}
		
	}

}
