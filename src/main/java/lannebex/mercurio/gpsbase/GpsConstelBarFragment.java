/*
 * Shows a list of satellite constellations and lets the user select a row, move it up or down, and
 * toggle its visibility. Each row holds a constellation type, a display name, total and used
 * satellite counts, and a visibility flag. On first creation the rows are read from native
 * satellite-view option slots; after a configuration change they are rebuilt from parallel arrays
 * saved in the Bundle. ensureToolbarData refreshes the counts from native toolbar data, and
 * onPause writes the current row order and visibility back into the native slots and persists
 * them. The inner adapter owns the row list and the selected index, which its click listeners and
 * the up/down buttons share through the fragment's adapter field.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

import java.util.ArrayList;

public class GpsConstelBarFragment extends GpsToolbarFragment
{
	// -------------------------------------------------------------------------------------------
	// Inner Components
	// -------------------------------------------------------------------------------------------
	class ConstelAdapter extends BaseAdapter
	{
		/**
		 * One list row; its counts and visibility are changed in place by updateCounts and
		 * visibleListener.
		 */
		public class ConstelRow
		{
			public JDlgGpsToolbarDataMain.Constellation		constel;
			public String									name;
			public int										total;
			public int										used;
			public boolean									visible;

			private ConstelRow (JDlgGpsToolbarDataMain.Constellation constel, String name, int total,int used, boolean visible)
			{
				this.constel	= constel;
				this.name		= name;
				this.total		= total;
				this.used		= used;
				this.visible	= visible;
			}
		}

		// -------------------------------------------------------------------------------------------
		// Data
		// -------------------------------------------------------------------------------------------
		public ArrayList<ConstelRow> items;
		/**
		 * Position of the highlighted row, not a constellation index; it starts at 0 even when the
		 * list is empty.
		 */
		int selected;
		Activity activity;

		// -------------------------------------------------------------------------------------------
		// Constructor
		// -------------------------------------------------------------------------------------------
		public ConstelAdapter (Activity app)
		{
			activity = app;
			items = new ArrayList<ConstelRow>();
			selected = 0;
		}

		// -------------------------------------------------------------------------------------------
		// Constructor
		// -------------------------------------------------------------------------------------------
		public ConstelAdapter (Activity app, Bundle data)
		{
			// Rows come from restoreState; the selection is reset to the first row afterwards
			// because it is not saved.
			activity = app;
			items = new ArrayList<ConstelRow>();
			restoreState(data);
			selected = 0;
		}

		// -------------------------------------------------------------------------------------------
		// Operation
		// -------------------------------------------------------------------------------------------
		@SuppressLint("DefaultLocale")
		public void updateCounts (long toolbarData)
		{
			// Refreshes each row's counts from the native toolbar data, matched by constellation
			// type rather than position. The list is notified only for rows whose numbers changed,
			// so an update with no changes causes no redraw.
			for (int n = 0; n < size(); n++)
			{
				ConstelRow row = (ConstelRow) ConstelAdapter.this.getItem(n);

				short total = 0;
				int used = 0;

				switch (row.constel)
				{
					case eConstelGPS :
					{
						total	= NativeLibGmw3dtsa.ISatAllGpsData_GetGpsCount (toolbarData);
						used	= NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed (toolbarData);
					}
					break;

					case eConstelGLO :
					{
						total	= NativeLibGmw3dtsa.ISatAllGpsData_GetGloCount (toolbarData);
						used	= NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed (toolbarData);
					}
					break;

					case eConstelGAL :
					{
						total	= NativeLibGmw3dtsa.ISatAllGpsData_GetGalCount (toolbarData);
						used	= NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed (toolbarData);
					}
					break;

					case eConstelBEI :
					{
						total	= NativeLibGmw3dtsa.ISatAllGpsData_GetBeiCount (toolbarData);
						used	= NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed (toolbarData);
					}
					break;

					case eConstelQZSS :
					{
						total	= NativeLibGmw3dtsa.ISatAllGpsData_GetQzsCount (toolbarData);
						used	= NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed (toolbarData);
					}
					break;

					// SBAS rows are set to 0 total and 0 used on every update, whatever they held
					// before.
					case eConstelSBAS :
					{
						// no counts are read for SBAS
					}
					break;
				}

				if (row.total != total || row.used != used)
				{
					row.total = total;
					row.used = used;
					notifyDataSetChanged();
				}
			}
		}

		public void addItem (JDlgGpsToolbarDataMain.Constellation constel, String name, int total, int used, boolean visible)
		{
			// Appends to the end, so rows appear in the order they are added; no duplicate check
			// is made.
			items.add(new ConstelRow(constel, name, total, used, visible));
		}


		public int size ()
		{
			return items.size();
		}

		// -------------------------------------------------------------------------------------------
		// Lifecycle
		// -------------------------------------------------------------------------------------------
		public void saveState (Bundle data)
		{
			// Saves the first eConstelNONE.index rows as five parallel arrays. items must hold at
			// least that many rows or items.get throws, and any rows beyond that count are not
			// saved.
			int eTypeConstel[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			String sName[] = new String[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			int iTot[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			int iUse[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			boolean bVisible[] = new boolean[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];

			for (int n = 0; n < JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index; n++)
			{
				ConstelRow row = items.get(n);
				int eTypeConst = row.constel.index;

				eTypeConstel[n] = eTypeConst;
				sName[n]		= row.name;
				iTot[n]			= row.total;
				iUse[n]			= row.used;
				bVisible[n]		= row.visible;
			}

			data.putIntArray("eTypeConstel", eTypeConstel);
			data.putStringArray("sName", sName);
			data.putIntArray("iTot", iTot);
			data.putIntArray("iUse", iUse);
			data.putBooleanArray("bVisible", bVisible);
		}

		protected void restoreState (Bundle data)
		{
			// Rebuilds the rows in saved order from the arrays saveState wrote, so the user's
			// reordering and visibility survive; each array must have at least eConstelNONE.index
			// entries.
			int eTypeConstel[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			String sName[] = new String[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			int iTot[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			int iUse[] = new int[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];
			boolean bVisible[] = new boolean[JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index];

			eTypeConstel	= data.getIntArray("eTypeConstel");
			sName			= data.getStringArray("sName");
			iTot			= data.getIntArray("iTot");
			iUse			= data.getIntArray("iUse");
			bVisible		= data.getBooleanArray("bVisible");

			for (int n = 0; n < JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index; n++)
			{
				int eTypeConst				=  eTypeConstel[n];
				String name 				=  sName[n];
				int tot 					=  iTot[n];
				int use 					=  iUse[n];
				boolean visible				=  bVisible[n];

				// Types are stored by index and mapped back with fromIndex, so the enum indices
				// must stay the same between save and restore.
				addItem(JDlgGpsToolbarDataMain.Constellation.fromIndex(eTypeConst), name, tot, use, visible);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount ()
		{
			return items.size();
		}

		@Override
		public Object getItem (int index)
		{
			return items.get(index);
		}

		@Override
		public long getItemId (int index)
		{
			// The id follows the constellation, not the position, so a row keeps its id when it is
			// moved.
			return items.get(index).constel.index;
		}

		public int getSelected ()
		{
			return selected;
		}

		public void setSelected (int sel)
		{
			selected = sel;
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent)
		{
			// Recycled row views are reused; every field, tag, listener and colour is set below on
			// each call, so nothing carries over from another position.
			if (convertView == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.lgb_barconstel_listrow, parent, false);
			}

			ImageView imgConstel	= (ImageView)convertView.findViewById(R.id.row_barconstel_imgConstel);
			TextView txtName		= (TextView)convertView.findViewById(R.id.row_barconstel_txtName);
			TextView txtTot			= (TextView)convertView.findViewById(R.id.row_barconstel_txtTot);
			TextView txtUse			= (TextView)convertView.findViewById(R.id.row_barconstel_txtUse);
			ImageView imgVisible			= (ImageView)convertView.findViewById(R.id.row_barconstel_imgVisible);

			ConstelRow row = items.get(position);

			// The icon is chosen by type; a type with no case clears the image with resource 0.
			switch (row.constel)
			{
				case eConstelGPS :
					imgConstel.setImageResource(R.drawable.lgb_satgreen_sel);
					break;
				case eConstelGLO :
					imgConstel.setImageResource(R.drawable.lgb_satorange_sel);
					break;
				case eConstelGAL :
					imgConstel.setImageResource(R.drawable.lgb_satciano_sel);
					break;
				case eConstelBEI :
					imgConstel.setImageResource(R.drawable.lgb_satmagenta_sel);
					break;
				case eConstelQZSS :
					imgConstel.setImageResource(R.drawable.lgb_satpurple_sel);
					break;
				case eConstelSBAS :
					imgConstel.setImageResource(R.drawable.lgb_satblue_sel);
					break;
				default:
					imgConstel.setImageResource(0);
					break;
			}

			// Each child is tagged with its position so the shared click listeners can find the
			// row. Tags are refreshed on every bind because recycled views move between positions.
			imgConstel.setTag(position);

			txtName.setText(row.name);
			txtName.setTag(position);
			txtName.setOnClickListener(selectListener);

			txtTot.setText(String.valueOf(row.total));
			txtTot.setTag(position);

			txtUse.setText(String.valueOf(row.used));
			txtUse.setTag(position);

			// immagine on/off della visibilita'
			Drawable visible = row.visible ? getResources().getDrawable(R.drawable.lcad_on) : getResources().getDrawable(R.drawable.lcad_off); 

			imgVisible.setImageDrawable(visible);
			imgVisible.setTag(position);
			imgVisible.setOnClickListener(visibleListener);

			// se la riga e' selezionata 
			if ( selected == position )
			{
				// The selected row shows white text on a light blue background. Every other row is
				// reset to black on white, so recycled views lose the highlight.
				convertView.setBackgroundColor(getResources().getColor(R.color.color_hololightblue));

				txtName.setTextColor(getResources().getColor(R.color.color_white));
				txtTot.setTextColor(getResources().getColor(R.color.color_white));
				txtUse.setTextColor(getResources().getColor(R.color.color_white));
			}
			else
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.color_white));

				txtName.setTextColor(getResources().getColor(R.color.color_black));
				txtTot.setTextColor(getResources().getColor(R.color.color_black));
				txtUse.setTextColor(getResources().getColor(R.color.color_black));
			}

			return convertView;
		}

		// -------------------------------------------------------------------------------------------
		// Helper
		// -------------------------------------------------------------------------------------------
		// Callback Listener
		protected ThrottledClickListener selectListener = new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick (View view)
			{
				// Selecting the row that is already selected does nothing; otherwise the highlight
				// moves and the up/down buttons are updated for the new position.
				int position = (Integer)view.getTag();
				if (position != selected)
				{
					selected = position;
					GpsConstelBarFragment.this.adapter.notifyDataSetChanged();
					updateButtons();
				}
			}
		};

		protected ThrottledClickListener visibleListener = new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick (View view)
			{
				int position = (Integer)view.getTag();
				ConstelRow item = items.get(position);
				// Only the in-memory flag flips; the native option is written in onPause.
				item.visible = !item.visible;
				items.set(position, item);
				adapter.notifyDataSetChanged();
			}
		};

	}

	/**
	 * btnUp and btnDown share clickListener, which tells them apart by view id.
	 */
	protected ListView						listConstel;
	protected ImageButton					btnUp;
	protected ImageButton					btnDown;

	// -------------------------------------------------------------------------------------------
	// Data
	// -------------------------------------------------------------------------------------------
	private ConstelAdapter					adapter;

	// -------------------------------------------------------------------------------------------
	// Lifecycle
	// -------------------------------------------------------------------------------------------
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// With no container, no view is built and adapter stays unset; ensureToolbarData checks
		// for that case.
		if (container == null)
			return null;

		View v = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_constel, container, false);

		listConstel = (ListView)v.findViewById(R.id.barconstel_listConstel);
		btnUp = (ImageButton)v.findViewById(R.id.barconstel_btnUp);
		btnDown = (ImageButton)v.findViewById(R.id.barconstel_btnDown);

		// -------------------------------------------------------------------------------------------
		// Cconfigura la lista
		// -------------------------------------------------------------------------------------------
		if (savedInstanceState == null)
		{
			adapter = new ConstelAdapter(toolbarData);
		}
		else
		{
			// The restoring constructor rebuilds rows from the Bundle, and the loop below is
			// skipped because its condition also tests savedInstanceState.
			adapter = new ConstelAdapter(toolbarData, savedInstanceState);
		}
		// Without saved state, native slots 0 through eConstelNONE.index inclusive are queried, one more than saveState
		// stores. Slots whose type maps to eConstelNONE are not added, and a type with no case
		// below keeps an empty name.
		for (int nc = 0; savedInstanceState == null && nc < JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index + 1; nc++)
		{
			long satInfoView = NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView(nc);
			int tpConstel = NativeLibGmw3dtsa.SatInfoView_GetTpConstel(satInfoView);
			boolean visible = NativeLibGmw3dtsa.SatInfoView_GetVisible(satInfoView);

			String constelName = "";
			switch (JDlgGpsToolbarDataMain.Constellation.fromIndex(tpConstel))
			{
				case eConstelGPS :
					constelName = getString(R.string.GPSTbarConstel_ConstelGPS);
					break;
				case eConstelGLO :
					constelName = getString(R.string.GPSTbarConstel_ConstelGLO);
					break;
				case eConstelGAL :
					constelName = getString(R.string.GPSTbarConstel_ConstelGAL);
					break;
				case eConstelBEI :
					constelName = getString(R.string.GPSTbarConstel_ConstelBEI);
					break;
				case eConstelQZSS :
					constelName = getString(R.string.GPSTbarConstel_ConstelQZSS);
					break;
				case eConstelSBAS :
					constelName = getString(R.string.GPSTbarConstel_ConstelSBAS);
					break;
			}

			if (JDlgGpsToolbarDataMain.Constellation.fromIndex(tpConstel) != JDlgGpsToolbarDataMain.Constellation.eConstelNONE)
			{
				adapter.addItem (JDlgGpsToolbarDataMain.Constellation.fromIndex(tpConstel), constelName, 0, 0, visible);
			}
		}

		// The adapter is attached only after the rows are in place, and the buttons are set from
		// the initial selection of 0.
		listConstel.setAdapter(adapter);
		btnUp.setOnClickListener(clickListener);
		btnDown.setOnClickListener(clickListener);

		updateButtons();

		return v;
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The adapter's row arrays go into the same Bundle as the base class's state, and the
		// restoring constructor reads them back from there.
		adapter.saveState(outState);
	}

	@Override
	public void ensureToolbarData (long toolbarData)
	{
		super.ensureToolbarData(toolbarData);
		// Counts are skipped when toolbarData is 0, or before onCreateView has built the adapter.
		if ( toolbarData != 0 && adapter != null )
			adapter.updateCounts (toolbarData);
	}

	@Override
	public void onPause ()
	{
		super.onPause();

		// Writes rows back by list position, so slot n receives the type now shown in row n; for
		// example, after GLO is moved above GPS, slot 0 gets GLO's index. The options are
		// persisted after each slot is written.
		for (int nc = 0; nc < adapter.getCount(); nc++)
		{
			long satInfoView = NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView(nc);
			ConstelAdapter.ConstelRow row = (ConstelAdapter.ConstelRow)adapter.getItem (nc);

			NativeLibGmw3dtsa.SatInfoView_SetTpConstel(satInfoView, row.constel.index);
			NativeLibGmw3dtsa.SatInfoView_SetVisible(satInfoView, row.visible);
			NativeLibGmw3dtsa.ShowSatelOption_SaveOpzInIni ();
		}
	}

	// -------------------------------------------------------------------------------------------
	// Callback Listener
	// -------------------------------------------------------------------------------------------
	ThrottledClickListener clickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick (View view)
		{
			// The range check covers only the selected row. Access to its neighbour relies on
			// updateButtons disabling Up at the first row and Down at the last, since index -1 or
			// size would throw. For example, with row 2 selected, Up swaps rows 1 and 2 and leaves
			// row 1 selected.
			int selected = adapter.getSelected();
			if (selected >= 0 && selected < adapter.getCount())
			{
				if (view.getId() == R.id.barconstel_btnUp)
				{
					ConstelAdapter.ConstelRow a = (ConstelAdapter.ConstelRow)adapter.getItem(selected);
					ConstelAdapter.ConstelRow b = (ConstelAdapter.ConstelRow)adapter.getItem(selected - 1);
					adapter.items.set(selected, b);
					adapter.items.set(selected - 1, a);
					selected--;
				}
				else if (view.getId() == R.id.barconstel_btnDown)
				{
					ConstelAdapter.ConstelRow a = (ConstelAdapter.ConstelRow)adapter.getItem(selected);
					ConstelAdapter.ConstelRow b = (ConstelAdapter.ConstelRow)adapter.getItem(selected + 1);
					adapter.items.set(selected, b);
					adapter.items.set(selected + 1, a);
					selected++;
				}
				// The moved row stays selected, so repeated presses keep moving the same
				// constellation.
				adapter.setSelected(selected);
				adapter.notifyDataSetChanged();				
			}
			updateButtons();
		}
	};

	// -------------------------------------------------------------------------------------------
	// Helper
	// -------------------------------------------------------------------------------------------
	void updateButtons ()
	{
		// Up is enabled only below the first row and Down only above the last. With 6 rows,
		// selection 5 disables Down, and an empty list (size 0, selection 0) disables both.
		int selected = adapter.getSelected();
		int size = adapter.size();
		btnUp.setEnabled(selected > 0);
		btnDown.setEnabled(selected < size - 1);
	}
}
