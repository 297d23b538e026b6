/*
 * Shows a table of report rows, each with six text columns and one flag drawn as a green or red
 * dot, in one of two layouts chosen by isSuperf. The column data arrives as seven parallel arrays
 * in Intent extras on first launch. The inner ReportAdapter stores them in the activity's fields,
 * builds one ReportRow per index and feeds them to the ListView. On recreation the adapter reads
 * the arrays back from the saved Bundle, and onSaveInstanceState delegates to the adapter's
 * saveState so the same arrays survive. Every layout and view id is picked by the same isSuperf
 * test, so both row layouts must provide all seven column ids.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgPregeoTollReportObjSuperf extends ActionBarActivity
{
	/**
	 * Set by each ReportAdapter constructor from NativeLibGmw8flce.GetCadEng().
	 */
	protected long cadEngHandle;

	/**
	 * Loaded once in onCreate and shared by every row: green for a true column-1 flag, red for
	 * false.
	 */
	protected Drawable greenDot;
	protected Drawable redDot;

	protected Button okButton;
	protected ListView listView;
	private ReportAdapter adapter;

	/**
	 * On a fresh launch this defaults to true when the extra is absent. On restore it defaults to
	 * false if the key is missing.
	 */
	boolean isSuperf;

	/**
	 * Parallel arrays where index i of each array forms row i. col0Values sets the row count, so
	 * every other array must be at least that long, or loadRows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] col0Values;
	boolean[] col1Values;
	String[] col2Values;
	String[] col3Values;
	String[] col4Values;
	String[] col5Values;
	String[] col6Values;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The drawables are loaded before the adapter exists, so getView never sees null dots.
		greenDot = getResources().getDrawable(R.drawable.lcb_green_dot);
		redDot = getResources().getDrawable(R.drawable.lcb_red_dot);

		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			isSuperf = intent.getBooleanExtra("bIsSuperf", true);
		} else
		{
			isSuperf = savedInstanceState.getBoolean("bSavedIsSuperf");
		}

		setContentView(isSuperf ? R.layout.lpg_activity_mercurio_objsuperfreport : R.layout.lpg_activity_mercurio_objsuptrireport);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The ids come from whichever layout was inflated just above, so this choice and the
		// layout choice must agree.
		okButton = (Button) findViewById(isSuperf ? R.id.objsuperfreport_btnOk : R.id.objsuptrireport_btnOk);
		listView = (ListView) findViewById(isSuperf ? R.id.objsuperfreport_listview : R.id.objsuptrireport_listview);

		// The arrays declared here are locals that shadow the fields of the same names. It is the
		// adapter constructor that copies them into the fields.
		if(savedInstanceState==null)
		{
			Intent intent = getIntent();
			String[] col0Values = intent.getStringArrayExtra("vsCol0");
			boolean[] col1Values = intent.getBooleanArrayExtra("vbCol1");
			String[] col2Values = intent.getStringArrayExtra("vsCol2");
			String[] col3Values = intent.getStringArrayExtra("vsCol3");
			String[] col4Values = intent.getStringArrayExtra("vsCol4");
			String[] col5Values = intent.getStringArrayExtra("vsCol5");
			String[] col6Values = intent.getStringArrayExtra("vsCol6");

			adapter = new ReportAdapter(this, col0Values, col1Values, col2Values, col3Values, col4Values, col5Values, col6Values);
		}else
			adapter = new ReportAdapter(this, savedInstanceState);
		
		listView.setAdapter(adapter);

		okButton.setOnClickListener(okListener);
	}

	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("bSavedIsSuperf", isSuperf);
		// The adapter is always created in onCreate, so it exists by the time state is saved; it
		// writes the seven column arrays under the vsSaved/vbSaved keys.
		adapter.saveState(outState);
	}

	/**
	 * A non-static inner class, so it can write the activity's column fields and read isSuperf,
	 * the dot drawables and getLayoutInflater() directly.
	 */
	class ReportAdapter extends BaseAdapter
	{
		JDlgPregeoTollReportObjSuperf parent;
		public ReportAdapter(JDlgPregeoTollReportObjSuperf parent, String[] col0Values, boolean[] col1Values, String[] col2Values, String[] col3Values, String[] col4Values, String[] col5Values, String[] col6Values)
		{
			super();
			cadEngHandle = NativeLibGmw8flce.GetCadEng();
			rows = new ArrayList<>();

			// Keeping references to the arrays in the activity lets saveState write back exactly
			// what was loaded.
			JDlgPregeoTollReportObjSuperf.this.col0Values = col0Values;
			JDlgPregeoTollReportObjSuperf.this.col1Values = col1Values;
			JDlgPregeoTollReportObjSuperf.this.col2Values = col2Values;
			JDlgPregeoTollReportObjSuperf.this.col3Values = col3Values;
			JDlgPregeoTollReportObjSuperf.this.col4Values = col4Values;
			JDlgPregeoTollReportObjSuperf.this.col5Values = col5Values;
			JDlgPregeoTollReportObjSuperf.this.col6Values = col6Values;				

			this.parent = parent;
			loadRows(col0Values, col1Values, col2Values, col3Values, col4Values, col5Values, col6Values);
		}

		/**
		 * Used on recreation: the rows come only from the Bundle keys that saveState wrote, so the
		 * Bundle must hold those arrays.
		 */
		public ReportAdapter(JDlgPregeoTollReportObjSuperf parent, Bundle savedInstanceState)
		{
			super();
			cadEngHandle = NativeLibGmw8flce.GetCadEng();
			rows = new ArrayList<>();
			this.parent = parent;
			restoreState(savedInstanceState);
		}

		/**
		 * One table row. It holds its own String objects made with new String(...), so a null
		 * entry in any text column throws NullPointerException while loading.
		 */
		public class ReportRow
		{
			public String col0Text;
			public boolean col1Checked;
			public String col2Text;
			public String col3Text;
			public String col4Text;
			public String col5Text;
			public String col6Text;

			private ReportRow(String col0Text, boolean col1Checked, String col2Text, String col3Text, String col4Text, String col5Text, String col6Text)
			{
				this.col0Text = new String(col0Text);
				this.col1Checked = col1Checked;
				this.col2Text = new String(col2Text);
				this.col3Text = new String(col3Text);
				this.col4Text = new String(col4Text);
				this.col5Text = new String(col5Text);
				this.col6Text = new String(col6Text);
			}
		}
		/**
		 * One entry per index of the column arrays. getCount, getItem and getView all read from
		 * this list.
		 */
		public ArrayList<ReportRow> rows;

		public void addRow(String col0Text, boolean col1Checked, String col2Text, String col3Text, String col4Text, String col5Text, String col6Text)
		{
			rows.add(new ReportRow(col0Text, col1Checked, col2Text, col3Text, col4Text, col5Text, col6Text));
		}

		public void saveState(Bundle outState)
		{
			outState.putStringArray("vsSavedCol0", col0Values);
			outState.putBooleanArray("vbSavedCol1", col1Values);
			outState.putStringArray("vsSavedCol2", col2Values);
			outState.putStringArray("vsSavedCol3", col3Values);
			outState.putStringArray("vsSavedCol4", col4Values);
			outState.putStringArray("vsSavedCol5", col5Values);
			outState.putStringArray("vsSavedCol6", col6Values);
		}
		
		/**
		 * Replaces all rows. For example, with col0Values of length 3 it adds rows 0, 1 and 2,
		 * each taking element i from every array, then tells the ListView to redraw.
		 */
		public void loadRows(String[] col0Values, boolean[] col1Values, String[] col2Values, String[] col3Values, String[] col4Values, String[] col5Values, String[] col6Values)
		{
			// Clearing first means a repeated load never leaves stale or duplicate rows behind.
			clearRows();
			
			int countElements = col0Values.length;
			for (int i = 0; i < countElements; i++)
				addRow(col0Values[i], col1Values[i], col2Values[i], col3Values[i], col4Values[i], col5Values[i], col6Values[i]);

			notifyDataSetChanged();
		}

		/**
		 * If any key is missing, getStringArray returns null and loadRows fails on
		 * col0Values.length, so the Bundle must come from saveState.
		 */
		protected void restoreState(Bundle savedInstanceState)
		{
			JDlgPregeoTollReportObjSuperf.this.col0Values = savedInstanceState.getStringArray("vsSavedCol0");
			JDlgPregeoTollReportObjSuperf.this.col1Values = savedInstanceState.getBooleanArray("vbSavedCol1");
			JDlgPregeoTollReportObjSuperf.this.col2Values = savedInstanceState.getStringArray("vsSavedCol2");
			JDlgPregeoTollReportObjSuperf.this.col3Values = savedInstanceState.getStringArray("vsSavedCol3");
			JDlgPregeoTollReportObjSuperf.this.col4Values = savedInstanceState.getStringArray("vsSavedCol4");
			JDlgPregeoTollReportObjSuperf.this.col5Values = savedInstanceState.getStringArray("vsSavedCol5");
			JDlgPregeoTollReportObjSuperf.this.col6Values = savedInstanceState.getStringArray("vsSavedCol6");

			loadRows(JDlgPregeoTollReportObjSuperf.this.col0Values, 
					JDlgPregeoTollReportObjSuperf.this.col1Values,
					JDlgPregeoTollReportObjSuperf.this.col2Values,
					JDlgPregeoTollReportObjSuperf.this.col3Values,
					JDlgPregeoTollReportObjSuperf.this.col4Values,
					JDlgPregeoTollReportObjSuperf.this.col5Values,
					JDlgPregeoTollReportObjSuperf.this.col6Values);
			notifyDataSetChanged();		
		}

		public void clearRows()
		{
			rows.clear();
		}

		@Override
		public int getCount()
		{
			return rows.size();
		}

		@Override
		public Object getItem(int index)
		{
			return rows.get(index);
		}

		@Override
		public long getItemId(int index)
		{
			// Every row reports id 0, so rows can only be told apart by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			// Inflate a new row view unless one is recycled
			if (convertView == null)
			{
				view = getLayoutInflater().inflate( isSuperf ? R.layout.lpg_objsuperfreports_listrow : R.layout.lpg_objsuptrireports_listrow, parent, false);
			} else
			{
				view = convertView;
			}

			// Get current row
			ReportRow row = rows.get(position);
			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col0 : R.id.row_objsuptrireports_col0);
				txt.setText(row.col0Text);
				// The tag is refreshed on every bind, so even a recycled view carries its current
				// row index.
				txt.setTag(position);
			}

			{
				// Green or red dot depending on the row's flag
				ImageView img = (ImageView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col1 : R.id.row_objsuptrireports_col1);
				img.setImageDrawable(row.col1Checked ? greenDot : redDot);
				img.setTag(position);
			}

			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col2 : R.id.row_objsuptrireports_col2);
				txt.setText(row.col2Text);
				txt.setTag(position);
			}

			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col3 : R.id.row_objsuptrireports_col3);
				txt.setText(row.col3Text);
				txt.setTag(position);
			}

			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col4 : R.id.row_objsuptrireports_col4);
				txt.setText(row.col4Text);
				txt.setTag(position);
			}

			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col5 : R.id.row_objsuptrireports_col5);
				txt.setText(row.col5Text);
				txt.setTag(position);
			}

			{
				TextView txt = (TextView) view.findViewById(isSuperf ? R.id.row_objsuperfreports_col6 : R.id.row_objsuptrireports_col6);
				txt.setText(row.col6Text);
				txt.setTag(position);
			}

			return view;
		}
	}

}
