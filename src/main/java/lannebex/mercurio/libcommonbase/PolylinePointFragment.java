/*
 * Shows and edits the vertices of a polyline as a list in which each vertex takes two rows. An
 * even-position title row carries the name, and an odd-position point row carries name, north,
 * east and quote along with select, acquire and tree-pick controls. Rows are loaded from the host
 * activity's working polyline, or rebuilt from the saved-instance bundle, and kept in
 * PointAdapter's list, which all listeners and edits work on. A click on a point-row field stores
 * its position in currentIndex and opens an editor through launchActivity, and the value comes
 * back through onCommandSelected. isReady writes the point rows into the host's calc polyline and
 * copies them back into the working polyline.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

/**
 * Must be hosted by a JDlgSelPolylineMain, because onCreateView casts the activity to that type
 * and any other host fails there.
 */
public class PolylinePointFragment extends lannebex.mercurio.basesupport.BaseFragment
{
	// valore di coordinata non definita (righe vuote)
	static final double INVALID_COORD = 1.7E200;

	protected Button addButton;
	protected Button delButton;
	protected Button nextButton;

	protected TextView coord1Label;
	protected TextView coord2Label;

	protected ListView listView;
	/**
	 * Icon on the acquire button of every point row, chosen once per onCreateView from the user
	 * profile.
	 */
	protected Drawable misIcon;
	protected Drawable treeIcon;	
	/**
	 * Set in onCreateView; refresh skips loading while it is null, while commitRows and the
	 * listeners call it directly.
	 */
	JDlgSelPolylineMain host;
	
	/**
	 * Owns the row list, which every listener and edit reads and changes.
	 */
	private PointAdapter adapter; 			
	
	public PolylinePointFragment()
		{
		};

	/*
	 * Se il profilo utente prevede il GPS, visualizza l'icona per
	 * l'acquisizione da GPS (misura), altrimenti presenta l'icona
	 * per l'acquisizione topografica
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
		super.onCreateView(inflater, container, savedInstanceState);
		// The GPS-style acquire icon is used if any of the six profile queries below returns true,
		// and the topographic one otherwise.
		long pUserProf = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetUserProf();
		boolean linkedToGps = lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGps(pUserProf) ||
			lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pUserProf) ||
			lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pUserProf) ||
			lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pUserProf) ||
			lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pUserProf) ||
			lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pUserProf);		
		misIcon = this.getResources().getDrawable(linkedToGps ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
		treeIcon = this.getResources().getDrawable(R.drawable.lcb_selpicktree);
		
		View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpolyline_pagepnt, container, false);		
		
		// host must be set before refresh below, which does nothing while host is null.
		host = (JDlgSelPolylineMain)this.getActivity();
			
		coord1Label = (TextView)rootView.findViewById(R.id.selpolyline_pagepnt_lblCoord1);
		coord2Label = (TextView)rootView.findViewById(R.id.selpolyline_pagepnt_lblCoord2);
				
		listView = (ListView)rootView.findViewById(R.id.selpolyline_pagepnt_listview);
		addButton = (Button)rootView.findViewById(R.id.selpolyline_pagepnt_btnAdd);
		delButton = (Button)rootView.findViewById(R.id.selpolyline_pagepnt_btnDel);
		nextButton = (Button)rootView.findViewById(R.id.selpolyline_pagepnt_btnNext);				

		addButton.setOnClickListener(addListener);
		delButton.setOnClickListener(delListener);
		nextButton.setOnClickListener(nextListener);

		// On first creation rows are loaded from the host's polyline; after recreation they are
		// rebuilt from the bundle, so uncommitted edits survive and the polyline is not read
		// again.
		if (savedInstanceState == null) 
			{
			// The adapter must exist before refresh, which fills it.
			adapter = new PointAdapter(this.getActivity());
			refresh();
			}
		 else 
			{
			adapter = new PointAdapter(this.getActivity(), savedInstanceState);
			}
			
		listView.setAdapter(adapter);

		// Both column headers use the full label mode.
		coord1Label.setText(lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

		return rootView;
		}

	/**
	 * Applica alla riga corrente il valore modificato dall'utente.
	 * 
	 * @param valueString stringa del valore modificato
	 * @param commandCode campo modificato (0 nome, 1 e 2 coordinate, 3 quota)
	 */
	@Override
	public void onCommandSelected(String valueString, int commandCode)
		{
		// The row edited is the one whose field was last clicked, held in currentIndex, not one
		// passed in.
		adapter.applyEdit(valueString, commandCode);
		}

	
	/**
	 * Aggiorna la riga i-esima con l'oggetto selezionato dall'utente. 
	 * @param selectedPointHandle puntatore EGN
	 * @param rowId indice della riga da aggiornare
	 */
	public void updateRow(long selectedPointHandle, int rowId)
		{
		// rowId must be a point-row position, odd and at least 1, since setRowPoint also writes
		// the title row at rowId - 1. The row becomes linked, so its coordinate and quote fields
		// stop opening the editor.
		adapter.setRowPoint(rowId, selectedPointHandle, true);	
		adapter.notifyDataSetChanged();
		}

	/* (non-Javadoc)
	 * @see lannebex.mercurio.basesupport.BaseFragment#refresh()
	 */
	@Override
	public void refresh()
		{
		if (host != null)
			{
			long hPoly = host.getPolylineEgnHandle();
			// The same copy call that ends commitRows runs before the rows are rebuilt from the
			// working polyline handle.
			lannebex.mercurio.wrapper.NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(hPoly, host.getCalcPolylineHandle());
			adapter.loadPolyline(hPoly);
			}
		}

	/* (non-Javadoc)
	 * @see lannebex.mercurio.basesupport.BaseFragment#isReady()
	 */
	@Override
	public boolean isReady()
		{
		// Every call clears and rewrites the calc polyline, so calling isReady repeatedly repeats
		// that write.
		return adapter.commitRows();
		}

	/* (non-Javadoc)
	 * @see lannebex.mercurio.basesupport.BaseFragment#canGoBack()
	 */
	@Override
	public boolean canGoBack()
		{
		if (isReady())
			{
			return true;
			}
		
		// Shown only when isReady returns false; the page then stays put.
		lannebex.mercurio.basesupport.component.CustomToast.makeErrorToast(host, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
		return false;
		}
			
	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		// The rows go into the same bundle that onCreateView later passes to the
		// PointAdapter(Activity, Bundle) constructor.
		adapter.saveState(outState);
		}

	/**
	 * Non viene svolta alcuna validazione di dati. Restituisce sempre TRUE.
	 */
	public boolean isValid()
		{
		return true;
		}	

	// ///////////////////////////////////////////////////////////////////////
	//
	// inner classes
	//
	// ///////////////////////////////////////////////////////////////////////	
	public class PointRow
		{
		public boolean selected;
		/**
		 * 0 on title rows, 1 on point rows added with Add and not yet picked, otherwise a native
		 * handle read through the Egn_ getters.
		 */
		public long pointHandle;
		public String name;
		public double nord;
		public double est;
		public double quote;
		/**
		 * True when the coordinates come from a known point (loaded, picked or found by name);
		 * linked rows block coordinate and quote edits and get a tinted background.
		 */
		public boolean linked;

		private PointRow()
			{
			selected = false;
			pointHandle = 0;
			nord = 0.0;
			est = 0.0;
			quote = 0.0;
			linked = false;
			}
	
		private PointRow(boolean sel, long pHand, String name, double n, double e, double q, boolean l)
			{
			selected = sel;
			pointHandle = pHand;
			this.name = name;
			nord = n;
			est = e;
			quote = q;
			linked = l;
			}		
		}
		
	/**
	 * Backs the ListView and holds the editing state its listeners share: currentIndex, anchorView
	 * and isEast.
	 */
	class PointAdapter extends BaseAdapter
		{
		Activity activity;
		public ArrayList<PointRow> rows;
		/**
		 * Taken from the last point row drawn; it decides which listener goes on each coordinate
		 * view and which unit kind applyEdit parses with.
		 */
		Boolean isEast = false;
		View anchorView;
		/**
		 * Position of the point row whose field was last clicked; applyEdit, refreshRow and
		 * recomputeRow act on it, and applyEdit also on currentIndex - 1.
		 */
		int currentIndex;
	
		public PointAdapter(Activity a)									
			{
			activity = a;
			rows = new ArrayList<PointRow>();
			}
	
		public PointAdapter(Activity a, Bundle b)
			{
			activity = a;
			rows = new ArrayList<PointRow>();			
			restoreState(b);			
			}
	
		/**
		 * Rebuilds the list from scratch with two rows per vertex; for example, 3 vertices give 6
		 * rows with point rows at 1, 3 and 5.
		 */
		public void loadPolyline(long hPoly)
			{
			clearRows();

			int ii, iTot = lannebex.mercurio.wrapper.NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(hPoly);
			PointRow r;
			for (ii = 0; ii < iTot; ++ii)
				{
				// r is a scratch row used only to read the vertex, and addRow stores new rows
				// built from its values.
				r = new PointRow();
				r.pointHandle = lannebex.mercurio.wrapper.NativeLibGmw4uclc.TEgnPolyline_GetPntAt(hPoly, ii);
				r.linked = lannebex.mercurio.wrapper.NativeLibGmw4uclc.TEgnPolyline_GetLinkAt(hPoly, ii);
				r.name = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetNome(r.pointHandle);
				r.nord = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordY(r.pointHandle);
				r.est = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordX(r.pointHandle);
				r.quote = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordZ(r.pointHandle);
				// Title row: handle 0 and sentinel coordinates, carrying only the vertex name.
				addRow(false, 0, r.name, INVALID_COORD, INVALID_COORD, INVALID_COORD, false);
				addRow(false, r.pointHandle, r.name, r.nord, r.est, r.quote, r.linked);				
				}

			notifyDataSetChanged();			
			}
		
		/**
		 * Clears the calc polyline, then sends each row with a non-zero handle in list order, so
		 * vertex order follows row order after adds and deletions.
		 */
		public boolean commitRows()
			{
			boolean valid = true;
			long hPoly = host.getCalcPolylineHandle();
			int ii, iTot;

			lannebex.mercurio.wrapper.NativeLibGmw4uclc.CalcPolylinePiccBase_Clear(hPoly);
			
			iTot = rows.size();
			for (ii = 0; ii < iTot; ++ii)
				{
				PointRow r = rows.get(ii);
				// Title rows have handle 0 and are skipped. A point row added with Add has handle 1,
				// so its typed name and coordinates are passed on.
				if (r.pointHandle != 0)
					{
					lannebex.mercurio.wrapper.NativeLibGmw4uclc.CalcPolylinePiccBase_SetNomeAndCoords(hPoly, r.name, r.est, r.nord, r.quote, r.linked);
					}
																					
				}
			// As the arc and plane pages do, the calc's vertices are copied back into the working
			// polyline, which the dialog checks and hands on.
			lannebex.mercurio.wrapper.NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(host.getPolylineEgnHandle(), hPoly);
			return valid;
			}
		
		public void addRow(boolean sel, long pHand, String name, double nord, double est, double quote, boolean l)
			{
			rows.add(new PointRow(sel, pHand, name, nord, est, quote, l));
			}
						
		/**
		 * Takes a point-row position. Removing rowId first leaves the title row at rowId - 1 where
		 * it was; in the other order the point row would shift down and the wrong item would go.
		 * For rowId 0 only that row is removed.
		 */
		public void removeRowPair(int rowId)
			{
			rows.remove(rowId);
			if (rowId > 0)
				{
				rows.remove(rowId - 1);				
				}			
			}
		
		/**
		 * Aggiorna la riga i-esima dopo la selezione di un punto da parte dell'utente. 
		 * @param iRow indice della riga da aggiornare
		 * @see PolylinePointFragment#updateRow(long, int)
		 */
		public void setRowPoint(int iRow, long pntHandle, boolean linked)
			{			 
			 // iRow - 1 must be the title row of the pair, so iRow 0 throws here.
			 PointRow rMode = rows.get(iRow - 1);
			 rMode.name = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetNome(pntHandle);
			
			 PointRow r = rows.get(iRow);
			 // Picking a point clears the selection on both rows of the pair.
			 rMode.selected = false;
			 r.selected = false;
			 r.pointHandle = pntHandle;
			 r.name = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetNome(pntHandle);
			 r.nord = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordY(pntHandle);
			 r.est = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordX(pntHandle);
			 r.quote = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordZ(pntHandle);
			 r.linked = linked;						
			}				
	
		public int rowCount()
			{
			return rows.size();
			}		
	
		public boolean isRowSelected(int rid)
			{
			return rows.get(rid).selected;
			}

		/**
		 * Stores the rows as parallel arrays with one entry per row, title rows included, under
		 * fixed keys that restoreState reads back.
		 */
		public void saveState(Bundle b)
			{
			int iTot = rowCount();
			int ii;
			long[] aEgn = new long[iTot];
			boolean[] aSel = new boolean[iTot];
			String[] aName = new String[iTot];
			double[] aY = new double[iTot];
			double[] aX = new double[iTot];
			double[] aZ = new double[iTot];
			boolean[] aL = new boolean[iTot];
			PointRow r;
			
			for (ii = 0; ii < iTot; ++ii)
				{
				r = rows.get(ii);
				aEgn[ii] = r.pointHandle;
				aSel[ii] = r.selected;
				aName[ii] = r.name;
				aY[ii] = r.nord;
				aX[ii] = r.est;
				aZ[ii] = r.quote;
				aL[ii] = r.linked ? true : false;
				}

			b.putInt("iNoVert", iTot);
			b.putLongArray("pEgn", aEgn);
			b.putBooleanArray("bSelected", aSel);
			b.putStringArray("sName", aName);
			b.putDoubleArray("dNord", aY);
			b.putDoubleArray("dEst", aX);
			b.putDoubleArray("dQuo", aZ);
			b.putBooleanArray("bLink", aL);
			}
	
		/**
		 * Expects every array to hold at least iNoVert entries, as saveState writes them; rows are
		 * appended to the current list.
		 */
		protected void restoreState(Bundle b)
			{
			int iTot = b.getInt("iNoVert");
			long[] aEgn = b.getLongArray("pEgn");
			boolean[] aSel = b.getBooleanArray("bSelected");
			String[] aName = b.getStringArray("sName");
			double[] aY = b.getDoubleArray("dNord");
			double[] aX = b.getDoubleArray("dEst");
			double[] aZ = b.getDoubleArray("dQuo");
			boolean[] aL = b.getBooleanArray("bLink");
			int ii;
			PointRow r;
	
			for (ii = 0; ii < iTot; ++ii)
				{
				r = new PointRow();
				r.pointHandle = aEgn[ii];
				r.name = aName[ii];
				r.nord = aY[ii];
				r.est = aX[ii];
				r.quote = aZ[ii];
				r.linked = aL[ii];
				addRow(aSel[ii], r.pointHandle, r.name, r.nord, r.est, r.quote, r.linked);
				}
	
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
		public Object getItem(int position)
			{
			// Returns the handle boxed as a Long, so title rows give 0.
			return rows.get(position).pointHandle;
			}
	
		@Override
		public long getItemId(int position)
			{
			// Title rows return id 0, and point rows added with Add id 1 until a point is picked.
			return rows.get(position).pointHandle;
			}
	
		/**
		 * Fields of linked rows get the 0xFFFFFF80 tint; the rest keep the background from the
		 * layout.
		 */
		void highlight(boolean error, TextView view)
			{
			if (error)
				view.setBackgroundColor(error ? 0xFFFFFF80 : Color.WHITE);
			}
	
		boolean isRowLinked(int row)
			{
			return rows.get(row).linked ? true : false;
			}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
			{
			PointRow pr = rows.get(position);

			// Even positions are title rows and odd positions are point rows; a new view is
			// inflated on every call, so the layout always matches the parity.
			if (position % 2 == 0)
				{
				View titleRow = activity.getLayoutInflater().inflate(R.layout.lcb_row_selpolyline_pagepnt_title, parent,
						false);
					
				TextView titleView = (TextView)titleRow.findViewById(R.id.row_selpolyline_pagepnt_txtTitleName);				
				titleView.setBackgroundColor(0xFFA2CBE6);
				
				titleView.setText(pr.name);
				titleView.setTag(position);
				
				return titleRow;
				}
			 else
				{
				View pointRow = activity.getLayoutInflater().inflate(R.layout.lcb_row_selpolyline_pagepnt_pnt, parent,
						false);
				CheckBox checkBox = (CheckBox)pointRow.findViewById(R.id.row_selpolyline_pagepnt_chkSel);
				ImageView imgM = (ImageView)pointRow.findViewById(R.id.row_selpolyline_pagepnt_imgMis);
				ImageView imgS = (ImageView)pointRow.findViewById(R.id.row_selpolyline_pagepnt_imgSel);
				GTextViewValue nameView = (GTextViewValue)pointRow.findViewById(R.id.row_selpolyline_pagepnt_txtName);
				GStaticCoord1 c1View = (GStaticCoord1)pointRow.findViewById(R.id.row_selpolyline_pagepnt_txtCoord1);
				GStaticCoord2 c2View = (GStaticCoord2)pointRow.findViewById(R.id.row_selpolyline_pagepnt_txtCoord2);
				GStaticQuote qView = (GStaticQuote)pointRow.findViewById(R.id.row_selpolyline_pagepnt_txtQuo);

				// The checked state is set before the listener is attached, so drawing the row
				// does not fire checkListener.
				checkBox.setChecked(pr.selected);
				// Each control's tag holds its row position, which the listeners read back to find
				// the row.
				checkBox.setTag(position);
				checkBox.setOnCheckedChangeListener(checkListener);
				
				imgM.setImageDrawable(misIcon);
				imgM.setTag(position);
				imgM.setOnClickListener(acquireListener);

				imgS.setImageDrawable(treeIcon);
				imgS.setTag(position);
				imgS.setOnClickListener(treeListener);
				
				// The right padding is 5 scaled by the app's screen density.
				double dDensity = ((lannebex.mercurio.basesupport.BaseApplication)fragment().getActivity().getApplication()).getScreenDensity();
				int offset = DimensionUtils.scaleInt(fragment().getResources(), 5, dDensity);				
				
				nameView.setPadding(0, 0, offset, 0);
				nameView.setGravity(Gravity.RIGHT);
				nameView.setText(pr.name);				
				nameView.setTag(position);
				nameView.setOnClickListener(nameListener);
		
				c1View.setPadding(0, 0, offset, 0);
				c1View.setGravity(Gravity.RIGHT);
				c1View.setTag(position);
				highlight(isRowLinked(position), c1View);
				
				c2View.setPadding(0, 0, offset, 0);
				c2View.setGravity(Gravity.RIGHT);
				c2View.setTag(position);
				highlight(isRowLinked(position), c2View);				
				
				// isEast goes in and is then overwritten with what the view reports, so it carries
				// over from row to row and stays set after drawing for applyEdit.
				c1View.setCoordValues(pr.est, pr.nord, c1View, c2View, isEast);
				this.isEast = c1View.getResultCoord1East();		
				// When isEast is set, the listeners swap so the first view sends code 2 (est) and
				// the second code 1 (nord); applyEdit swaps unit kinds to match.
				if (this.isEast)
					{
					c1View.setOnClickListener(this.coord2Listener);
					c2View.setOnClickListener(this.coord1Listener);
					}
				 else
					{
					c1View.setOnClickListener(this.coord1Listener);
					c2View.setOnClickListener(this.coord2Listener);
					}
		
				qView.setPadding(0, 0, offset, 0);
				qView.setGravity(Gravity.RIGHT);
				qView.setValue(pr.quote);
				qView.setTag(position);
				qView.setOnClickListener(this.qListener);
				highlight(isRowLinked(position), qView);
				
				return pointRow;
				}
			}

		/**
		 * Works on the point row at currentIndex and its title row at currentIndex - 1; an
		 * unchanged value returns without a redraw.
		 */
		public void applyEdit(String text, int fieldId)
			{
			PointRow pr = rows.get(this.currentIndex);
			PointRow r = rows.get(this.currentIndex - 1);
			double value;
			
			switch (fieldId)
				{
				// A new name goes to both rows of the pair, and recomputeRow then looks it up.
				case 0: //name
					if (pr.name.compareTo(text) == 0)
						return;
					r.name = text;
					pr.name = text;
					this.recomputeRow();
					break;
					
				case 1: //nord
					// The unit kind flips with isEast, mirroring the listener swap in getView.
					value = lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_StringToValue(text,
																								  (this.isEast ? lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2 : lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1).m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
					if (pr.nord != value)
						{
						pr.nord = value;
						this.refreshRow();
						}
					break;
					
				case 2: //est
					value = lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_StringToValue(text,
																								  (this.isEast ? lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1 : lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2).m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
					if (pr.est != value)
						{
						pr.est = value;
						this.refreshRow();
						}
					break;
					
				case 3: //quote
					// The quote always uses the quote unit kind, whatever isEast is.
					value = lannebex.mercurio.wrapper.NativeLibGdk0lang.MeasUnitUtils_StringToValue(text,
																								  lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
						lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
					if (pr.quote != value)
						{
						pr.quote = value;
						this.refreshRow();
						}
					break;
					
				default:
					break;
				}
			}

		/**
		 * Puts the row at currentIndex back into the list and redraws through the fragment's
		 * adapter field.
		 */
		void refreshRow()
			{
			PointRow nr = rows.get(this.currentIndex);
			PointRow r = rows.get(this.currentIndex);
			
			r.pointHandle = nr.pointHandle;
			r.name = nr.name;
			r.nord = nr.nord;
			r.est = nr.est;
			r.quote = nr.quote;
			r.linked = nr.linked;
			
			rows.set(this.currentIndex, nr);
			adapter.notifyDataSetChanged();
			}
		
		/**
		 * Looks the point row's name up with GeoSearchUtils.findPointByName. On a match (non-zero
		 * handle) the row takes that point's north, east and quote and becomes linked; otherwise
		 * it becomes unlinked and keeps its typed coordinates, which can then be edited. The found
		 * handle is not stored on the row.
		 */
		void recomputeRow()
			{
			PointRow r = rows.get(this.currentIndex);
			long hEgn;
			r.name = r.name;
			hEgn = GeoSearchUtils.findPointByName(r.name, 0, 0);
			if (hEgn != 0)
				{
				r.nord = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordY(hEgn);
				r.est = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordX(hEgn);
				r.quote = lannebex.mercurio.wrapper.NativeLibGmw2dtgn.Egn_GetCoordZ(hEgn);
				}			
			r.linked = (hEgn != 0);
			this.notifyDataSetChanged();
			}
		
		/**
		 * Names can be edited on linked rows too; only coordinate and quote edits are blocked by
		 * linked.
		 */
		ThrottledClickListener nameListener = new ThrottledClickListener()
			{

			@Override
			public void onThrottledClick(View v)
				{
				currentIndex = (Integer)v.getTag();
				// Clicks count only on odd, that is point-row, positions.
				if ((currentIndex % 2) != 0)
					{
					String cText = ((TextView)v).getText().toString();				
					anchorView = v;
					// Code 0 comes back to applyEdit as the name case, and the current text seeds
					// the editor.
					fragment().launchActivity(cText, 0, anchorView, isEast, PolylinePointFragment.this);
					}
				}
			};
		
		ThrottledClickListener coord1Listener = new ThrottledClickListener()
			{

			@Override
			public void onThrottledClick(View v)
				{
				currentIndex = (Integer)v.getTag();
				// Linked rows keep their point's coordinates, so clicks on them are ignored.
				if ((!isRowLinked(currentIndex)) && ((currentIndex % 2) != 0))
					{
					String cText = ((TextView)v).getText().toString();				
					anchorView = v;
					fragment().launchActivity(cText, 1, anchorView, isEast, PolylinePointFragment.this);
					}
				}
			};
			
		ThrottledClickListener coord2Listener = new ThrottledClickListener()
			{

			@Override
			public void onThrottledClick(View v)
				{
				currentIndex = (Integer)v.getTag();
				if ((!isRowLinked(currentIndex)) && ((currentIndex % 2) != 0))
					{
					String cText = ((TextView)v).getText().toString();				
					anchorView = v;
					fragment().launchActivity(cText, 2, anchorView, isEast, PolylinePointFragment.this);
					}
				}
			};
			
		ThrottledClickListener qListener = new ThrottledClickListener()
			{

			@Override
			public void onThrottledClick(View v)
				{
				currentIndex = (Integer)v.getTag();
				if ((!isRowLinked(currentIndex)) && ((currentIndex % 2) != 0))
					{
					String cText = ((TextView)v).getText().toString();				
					anchorView = v;
					fragment().launchActivity(cText, 3, anchorView, isEast, PolylinePointFragment.this);
					}
				}
			};
			
		/**
		 * Keeps both rows of a pair selected together, which delListener relies on when it removes
		 * pairs.
		 */
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
			{
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
				int iPos = (Integer) buttonView.getTag();				
			
				// The tag is a point-row position, so iPos - 1 is its title row.
				rows.get(iPos - 1).selected = isChecked;
				rows.get(iPos).selected = isChecked;
				}
				
			};
	
		ThrottledClickListener treeListener = new ThrottledClickListener()
			{
			
			@Override
			public void onThrottledClick(View v)
				{
				int iRow = (Integer) v.getTag();					
				// The point-row position is passed on; updateRow expects the same kind of
				// position.
				host.openPunTree(iRow);
				}
				
			};
			
		ThrottledClickListener acquireListener = new ThrottledClickListener()
			{
			
			@Override
			public void onThrottledClick(View v)
				{
				int iRow = (Integer) v.getTag();
				String pName = rows.get(iRow).name;					
				// Passes the row position and its current name.
				host.startAcquisition(iRow, pName);
				}
				
			};
					
		/**
		 * Lets the listener objects reach the outer fragment.
		 */
		final PolylinePointFragment fragment()
			{
			return PolylinePointFragment.this;
			}		
		} // class PointAdapter
	
	
	// ///////////////////////////////////////////////////////////////////////
	//
	// Event Listeners
	//
	// ///////////////////////////////////////////////////////////////////////

	ThrottledClickListener addListener = new ThrottledClickListener()
		{

		@Override
		public void onThrottledClick(View v)
			{
			// A title row and a point row are added together, so the even/odd pairing holds. Both
			// start with sentinel coordinates; the point row's handle is 1, not 0, so that a name or
			// coordinates typed into it reach the polyline.
			adapter.addRow(false, 0, "", INVALID_COORD, INVALID_COORD, INVALID_COORD, false);
			adapter.addRow(false, 1, "", INVALID_COORD, INVALID_COORD, INVALID_COORD, false);
			adapter.notifyDataSetChanged();
			}			
		};

		/**
		 * Scans from the end so removals don't shift rows still to be checked. Since a pair is
		 * selected together, its point row is met first; removeRowPair drops it and its title row,
		 * and the extra --ii skips the removed title. For example, with rows T0, P1, T2, P3 and
		 * the second pair selected, both go at ii = 3, ii drops to 1 and the first pair is
		 * checked.
		 */
		ThrottledClickListener delListener = new ThrottledClickListener()
			{
	
			@Override
			public void onThrottledClick(View v)
				{
				int iTot, ii;
				boolean rowsDeleted = false;
				
				iTot = adapter.rowCount();
				for (ii = iTot - 1; ii >= 0; --ii)
					{
					if (adapter.isRowSelected(ii))
						{
						adapter.removeRowPair(ii);
						--ii;
						rowsDeleted = true;
						}
					}
	
				// The list is redrawn only when something was removed.
				if (rowsDeleted)
					adapter.notifyDataSetChanged();
				}
			};

	ThrottledClickListener nextListener = new ThrottledClickListener()
		{

		@Override
		public void onThrottledClick(View v)
			{
			// Leaves the next step to the host.
			host.confirmPolyline();
			}
		};
		
	public ArrayList<PointRow> rowList = new ArrayList<PointRow>();	
	} // class PolylinePointFragment
