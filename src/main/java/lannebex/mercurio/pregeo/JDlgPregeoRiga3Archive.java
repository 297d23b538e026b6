/*
 * Shows the rigas of type '3' from the native container as a table with checkboxes, and lets the
 * user add, edit and delete them. The activity reads the container pointer from
 * NativeLibGmw8flce.GetCCts() on each use, and loadRows rebuilds a RigaAdapter that holds only
 * native riga handles. Add and edit both open JDlgPregeoRiga3Edit with the handle in the "pRiga3"
 * extra, and onActivityResult reloads the table when that screen returns RESULT_OK. Delete removes
 * checked rows from the native array and from the adapter together. Leaving by the back key or
 * home button returns RESULT_CANCELED, and only the end button returns RESULT_OK.
 */
package lannebex.mercurio.pregeo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

public class JDlgPregeoRiga3Archive extends ActionBarActivity
{
	//Grafica commpoenenti
	protected Button btnAdd;
	protected Button btnDel;
	protected Button btnEnd;

	protected TableFixHeaders tableView;

	//Strutture dati
	protected String[] tableHeaders;
	/**
	 * Background colour of the header text cells and of every checkbox cell, both the header
	 * checkbox and the row checkboxes.
	 */
	protected int headerColor;
	/**
	 * State of the header checkbox, shared by the activity and the adapter: the checkbox listener
	 * sets it and clearSelection resets it. The header cell is redrawn from it.
	 */
	protected boolean allChecked;
	/**
	 * Background of the edit-icon cells; value cells use editableCellDrawable instead.
	 */
	protected Drawable cellDrawable;
	protected Drawable editableCellDrawable;

	/***********************************************************************************************
	* onCreate
	***********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpg_activity_mercurio_riga3_archive);

		// Keyboard always hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Controls init
		btnAdd = (Button) findViewById(R.id.riga3archive_btnAdd);
		btnDel = (Button) findViewById(R.id.riga3archive_btnDel);
		btnEnd = (Button) findViewById(R.id.riga3archive_btnEnd);

		btnAdd.setOnClickListener(addListener);
		btnDel.setOnClickListener(delListener);
		btnEnd.setOnClickListener(endListener);

		// These resources must be loaded before loadRows, because the adapter's cell views
		// use them.
		cellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
		editableCellDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);
		// createHeaderCell reads this array by column number 0 to 2, so it needs at least three
		// entries.
		tableHeaders = getResources().getStringArray(R.array.riga3archive_TableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);

		tableView = (TableFixHeaders) findViewById(R.id.riga3archive_list);

		loadRows();
	}
	/**
	 * Builds a new adapter on each call, so the check state of every row is lost on reload. Rows
	 * come out in native array order.
	 */
	protected void loadRows()
	{
		RigaAdapter adapter = new RigaAdapter(this);
		long pCts = NativeLibGmw8flce.GetCCts();
		for (int i = 0; i < NativeLibGmw3dtct.Riga36_GetRigArSize(pCts); i++)
		{
			long pRig = NativeLibGmw3dtct.Riga36_GetRigAt(pCts, i);
			// Only rigas whose type character is '3' are listed; the others in the container are
			// skipped but stay in the native array.
			if (NativeLibGmw3dtct.Rig_GetTipoRiga(pRig) == '3')
				adapter.addRow(pRig);
		}

		tableView.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/***********************************************************************************************
	* onActivityResult
	***********************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 100 comes from addListener and 101 from editClickListener. Any other request
		// code only reaches super.
		if (requestCode == 100) // Result of Add activity
		{
			if (resultCode == RESULT_OK)
			{
				this.loadRows();
			}
			else
			{
				long pCts = NativeLibGmw8flce.GetCCts();
				// A cancelled add must not leave an empty riga behind, so this deletes the entry
				// at index size minus one. The code assumes that Riga36_AddRig placed the new riga
				// at that index. The table needs no reload here because the new riga was never
				// added to the adapter.
				NativeLibGmw3dtct.Riga36_DelRigAt(pCts, NativeLibGmw3dtct.Riga36_GetRigArSize(pCts) - 1);
			}
		}
		else if (requestCode == 101) // Result of Edit activity
		{
			if (resultCode == RESULT_OK)
			{
				this.loadRows();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/***********************************************************************************************
	* onKeyDown: handles back button
	***********************************************************************************************/
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Returning false after finish() keeps the back key from reaching the default handling, so
		// the result set just above is the one the caller gets.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***********************************************************************************************
	* onOptionsItemSelected
	***********************************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				setResult(RESULT_CANCELED, null);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/***********************************************************************************************
	* listeners
	***********************************************************************************************/
	ThrottledClickListener addListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Inserisce la riga da editare e richiama l'interfaccia di editazione righe
			long pCts = NativeLibGmw8flce.GetCCts();
			// The riga is created in the native container before the editor opens.
			// onActivityResult removes it again if the editor does not return RESULT_OK.
			long pRig = NativeLibGmw3dtct.Riga36_AddRig(pCts, 0);
			Intent i = new Intent(JDlgPregeoRiga3Archive.this, JDlgPregeoRiga3Edit.class);
			i.putExtra("pRiga3", pRig);
			startActivityForResult(i, 100);
		}
	};

	ThrottledClickListener delListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Check how many elements are selected
			RigaAdapter adapter = (RigaAdapter)tableView.getAdapter();

			// If no row is checked the button does nothing and no dialog is shown.
			boolean del = false;
			for (int i = 0; i < adapter.getRowCount(); i++)
				if (adapter.rows.get(i).checked)
				{
					del = true;
					break;
				}
			if (!del)
				return;

			// Richiede conferma
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(JDlgPregeoRiga3Archive.this);
			dlgBuilder.setTitle(R.string.app_name);
			dlgBuilder.setMessage(R.string.ToastMsgRiga3Del);
			dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dlgBuilder.setCancelable(false);
			dlgBuilder.setPositiveButton(R.string.MsgResYes,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancella dal fondo, altrimenti il decremento automatico di indice fa saltare dei Punti
						RigaAdapter adapter = (RigaAdapter)tableView.getAdapter();
						for (int i = adapter.getRowCount()-1; i >= 0; i--)
						{
							RigaAdapter.RigaRow row = adapter.rows.get(i);
							if (row.checked)
							{
								long pCts = NativeLibGmw8flce.GetCCts();
								// The native index is looked up again from the handle. The adapter
								// only holds type '3' rigas, so its position i can differ from the
								// riga's position in the native array.
								NativeLibGmw3dtct.Riga36_DelRigAt(pCts, NativeLibGmw3dtct.Riga36_GetIndiciDiRig(pCts, row.rigaHandle));
								adapter.rows.remove(i);
							}
						}
						// Resets the header checkbox state and sets the adapter again so the table
						// redraws without the removed rows.
						adapter.clearSelection();
						tableView.setAdapter(adapter);

						dialog.dismiss();
					}
				}
			);
			dlgBuilder.setNegativeButton(R.string.MsgResNo,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}
			);
			dlgBuilder.show();

		}
	};

	ThrottledClickListener endListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// End activity
			setResult(RESULT_OK);
			finish();
		}
	};

	/***********************************************************************************************
	 * RigaAdapter
	 ***********************************************************************************************/
	public class RigaAdapter extends BaseTableAdapter
	{
		/**
		 * One table row: the native riga handle and whether the user has checked the row. Nothing
		 * here owns or frees the handle.
		 */
		private class RigaRow
		{
			private RigaRow(boolean checked, long rigaHandle)
			{
				this.checked = checked;
				this.rigaHandle = rigaHandle;
			}
			public long getRigaHandle()
			{
				return rigaHandle;
			}
			private boolean checked;
			private long rigaHandle;
		}

		private ArrayList<RigaRow> rows = new ArrayList<>();
		private final float density;
		/**
		 * Widths in dp, read by getWidth as column + 1. Column -1 (the checkbox column) gets 40,
		 * column 0 (edit icon) gets 40, and columns 1 and 2 get 300.
		 */
		private final int[] columnWidths = { 40, 40, 300, 300, 300 };

		public RigaAdapter(Context context)
		{
			// Costruttore
			Resources r = context.getResources();
			density = r.getDisplayMetrics().density;
		}
		public void addRow(long rigaHandle)
		{
			RigaRow row = new RigaRow(false, rigaHandle);
			rows.add(row);
		}
		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent)
		{
			View view;
			// The view types come from getItemViewType. Types 3 and 4 both go to createValueCell,
			// which picks its text from the column number.
			switch (getItemViewType(row, column))
			{
				case TYPE_HEADER_CHECKCELL:
					view = createCheckCell(row, column, convertView, parent);
					break;
				case TYPE_HEADER_AUTOCELL:
					view = createHeaderCell(row, column, convertView, parent);
					break;
				case TYPE_HEADER_LASTCELL:
					view = createEditCell(row, column, convertView, parent);
					break;
				case TYPE_COLUMN_0_COL_1:
				case TYPE_COLUMN_0_COL_2:
					view = createValueCell(row, column, convertView, parent, 0);
					break;
				default:
					// getItemViewType only returns 0 to 4 for the three columns declared by
					// getColumnCount, so this branch is only reached if those two methods fall out
					// of step.
					throw new RuntimeException("wtf?");
			}
			return view;
		}

		/**
		 * Creates a view for the column header
		 */
		private View createHeaderCell(int row, int column, View convertView, ViewGroup parent)
		{
			// The header row gets a text cell for column 0 to 2, with its caption taken from
			// tableHeaders by column.
			View view;

			// Creates a view
			if (convertView == null)
			{
				// Specify the view we want
				view = new TextView(parent.getContext());
				// Apply some background color
				view.setBackgroundColor(headerColor);
				// Some text properties
				TextView textView = (TextView) view;
				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(android.R.color.white));
			}
			else
			{
				// Reuse view
				view = convertView;
			}

			// Set text
			String text = tableHeaders[column];
			((TextView) view).setText(text);
			return view;
		}

		/**
		 * Cell for data column 0: a fixed edit icon whose tag carries the riga handle, and
		 * editClickListener reads that handle back when the icon is tapped.
		 */
		private View createEditCell(int row, int column, View convertView, ViewGroup parent)
		{
			View view;

			if (convertView == null)
			{
				// Creates a view
				view = new ImageView(parent.getContext());

				// Apply cell background
				ViewBackgroundHelper.setBackground(view, cellDrawable);

				// Image properties
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.mer_gridmodify_enable);

				imageView.setOnClickListener(editClickListener);
			}
			else
			{
				// Reuse view
				view = convertView;
			}

			// The tag is refreshed on each call because recycled views may move to another row. A
			// row outside 0 to size-1 keeps its previous tag.
			if (row >= 0)
			{
				if (row < rows.size())
				{
					RigaRow rrow = rows.get(row);
					view.setTag(rrow.getRigaHandle());
				}
			}

			return view;
		}

		/// If the row has up to 4 vertices: concatenates labels with dash (e.g. A-B-C-D)
		/// otherwise: concatenates first 2 labels, ellipsis and last 2 labels (e.g. A-B...C-D)
		/// @param rigaHandle The pointer to a Riga
		/// @return The concatenated label
		///
		protected String describeRiga(long rigaHandle)
		{
			// A riga with no vertices gives an empty label, because the loop does not run.
			String label = "";
			int count = NativeLibGmw3dtct.Rig_GetVrtArSize(rigaHandle);
			// For example, 5 vertices labelled 1 to 5 take the else branch and give "1-2...4-5";
			// the middle vertex is left out.
			if (count <= 4)
			{
				for (int i = 0; i < count; i++)
				{
					long pVrt = NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, i);
					label += NativeLibGmw3dtct.CtsVrt_GetLbl(pVrt);
					if (i != (count - 1))
						label += "-";
				}
			}
			else
			{
				long pVrt_1 = NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, 0);
				long pVrt_2 = NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, 1);
				long pVrt_3 = NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, count - 2);
				long pVrt_4 = NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, count - 1);
				// Locale.US keeps the format independent of the device locale; only %s
				// placeholders are used here.
				label = String.format(Locale.US, "%s-%s...%s-%s",
					NativeLibGmw3dtct.CtsVrt_GetLbl(pVrt_1),
					NativeLibGmw3dtct.CtsVrt_GetLbl(pVrt_2),
					NativeLibGmw3dtct.CtsVrt_GetLbl(pVrt_3),
					NativeLibGmw3dtct.CtsVrt_GetLbl(pVrt_4)
				);
			}

			return label;
		}

		/**
		 * Text cell for data columns 1 and 2. Column 1 shows the vertex count and column 2 shows
		 * describeRiga's label; any other column would get empty text.
		 */
		private View createValueCell(int row, int column, View convertView, ViewGroup parent, int precision)
		{
			View view;

			// Creates a view
			if (convertView == null)
			{
				// Create
				view = new TextView(parent.getContext());

				// Some text properties
				TextView textView = (TextView) view;
				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				textView.setGravity(Gravity.CENTER);

				// Apply background
				ViewBackgroundHelper.setBackground(view, editableCellDrawable);
			}
			else
			{
				// Reuse view
				view = convertView;
			}

			if (row >= 0)
			{
				if (row < rows.size())
				{
					// Get the row handle
					RigaRow rrow = rows.get(row);
					long rigaHandle = rrow.getRigaHandle();

					// Set text
					TextView textView = (TextView) view;
					if (textView != null)
					{
						String text = "";
						switch (column)
						{
							case 1:
								int count = NativeLibGmw3dtct.Rig_GetVrtArSize(rigaHandle);
								// The count is formatted with both numeric arguments set to 0, so
								// a riga with 7 vertices is shown through the same formatter used
								// for decimal values elsewhere.
								text = NativeLibMercurio.formatDouble(count, 0, 0);
								break;

							case 2:
								text = describeRiga(rigaHandle);
								break;
						}
						textView.setText(text);
						// The handle is stored on the text cell too, but only the edit icon has a
						// click listener that reads it.
						textView.setTag(rigaHandle);
					}
				}
			}
			return view;
		}

		private View createCheckCell(int row, int column, View convertView, ViewGroup parent)
		{
			View view;

			if (convertView == null)
			{
				// Creates a view
				view = new CheckBox(parent.getContext());

				// Apply some background color
				view.setBackgroundColor(headerColor);
				CheckBox checkBox = (CheckBox) view;

				// Style for the checbox
				checkBox.setButtonDrawable(R.drawable.menu_checkbox_selector);

				// Listener for row's checkbox (listener is set once, not for each row)
				checkBox.setOnCheckedChangeListener(checkChangeListener);
				checkBox.setTextIsSelectable(false);
				checkBox.setGravity(Gravity.CENTER_VERTICAL);
				((TextView) view).setTextColor(getResources().getColor(android.R.color.white));
			}
			else
			{
				// Reuse view
				view = convertView;
			}

			CheckBox checkBox = (CheckBox) view;
			// Row -1 is the top-left corner cell, which acts as the select-all checkbox. Its null
			// tag is how checkChangeListener tells it apart from row checkboxes.
			if (row == -1)
			{
				// Header
				checkBox.setText("");
				checkBox.setTag(null);
				checkBox.setChecked(allChecked);
			}
			else
			{
				// Data
				((TextView) view).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				RigaRow rowData = rows.get(row);
				// Rows are numbered from 1 on screen: row index 0 shows "1". The index itself is
				// kept in the tag for the listener.
				checkBox.setText(String.valueOf(row + 1));
				checkBox.setChecked(rowData.checked);
				// Keep row ix in the tag
				checkBox.setTag(Integer.valueOf(row));
			}
			return view;
		}

		@Override
		public int getWidth(int column)
		{
			// column + 1 since the first col is the header
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override
		public int getHeight(int row)
		{
			// The header row is 35 dp and data rows are 45 dp. For example, with density 2.0 they
			// become 70 and 90 pixels.
			return Math.round( (row == -1 ? 35 : 45) * density);
		}

		ThrottledClickListener editClickListener = new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View v)
			{
				// The tag was set by createEditCell to a boxed Long, so this unboxing cast matches
				// it.
				long pRiga = (long)v.getTag();
				Intent i = new Intent(JDlgPregeoRiga3Archive.this, JDlgPregeoRiga3Edit.class);
				i.putExtra("pRiga3", pRiga);
				startActivityForResult(i, 101);
			}
		};

		/**
		 * Only resets the header checkbox flag. The rows' own checked flags are left as they are.
		 */
		public void clearSelection()
		{
			allChecked = false;
		}

		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// setChecked calls made while cells are bound or recycled also fire this listener.
				// Acting only when the user pressed the box keeps those calls from overwriting row
				// state.
				if (!buttonView.isPressed())
				{
					return;
				}

				// Toggling the header sets every row to the same state, then asks the table to
				// redraw so every row checkbox shows it.
				if (buttonView.getTag() == null)
				{
					// Check header (it has tag == null)
					allChecked = isChecked;

					// Update all cells
					RigaAdapter adapter = (RigaAdapter)tableView.getAdapter();
					for (int i = 0; i < adapter.getRowCount(); i++)
					{
						RigaRow row = adapter.rows.get(i);
						row.checked = isChecked;
					}

					// Update screen
					adapter.notifyDataChanged();
				}
				else
				{
					// A single cell was changed
					RigaAdapter adapter = (RigaAdapter)tableView.getAdapter();
					// A single row change does not update allChecked, so the header can stay
					// checked after a row is unchecked.
					int ix = (Integer) buttonView.getTag();
					RigaRow row = adapter.rows.get(ix);
					row.checked = isChecked;
				}
			}
		};

		/*
		* View types
		*/
		public static final int TYPE_HEADER_CHECKCELL = 0; // 0
		public static final int TYPE_HEADER_AUTOCELL = 1; // 1
		public static final int TYPE_HEADER_LASTCELL = 2; // 2
		public static final int TYPE_COLUMN_0_COL_1 = 3; // 3
		public static final int TYPE_COLUMN_0_COL_2 = 4; // 4

		@Override
		public int getItemViewType(int row, int column)
		{
			// Column -1 takes the checkbox type for every row, including the header row. The
			// remaining header-row cells are text headers, data column 0 is the edit icon, and
			// columns 1 and 2 map to types 3 and 4.
			if (column == -1)
				return TYPE_HEADER_CHECKCELL;
			if (row == -1)
				return TYPE_HEADER_AUTOCELL;
			if (column == 0)
				return TYPE_HEADER_LASTCELL;
			else
				return TYPE_HEADER_LASTCELL + column;
		}

		@Override
		public int getColumnCount()
		{
			// Three data columns, numbered 0 to 2. The checkbox column at -1 is extra and is not
			// counted here.
			return 3;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must match the five TYPE_ constants, because getItemViewType can return any value
			// from 0 to 4.
			return 5;
		}
	}
}
