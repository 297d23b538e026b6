/*
 * Shows the results of a coordinate-geometry calculation as a two-column list of labels and
 * formatted values. fillRows reads point names and a result array from native routines through the
 * host activity's points handle. It adds one row per value, each with a numeric type code that
 * decides how the value becomes text. The adapter keeps rows as already-formatted strings, writes
 * them into the instance-state bundle as parallel arrays and rebuilds them from it. onCreateView
 * must set host before calling refresh, because refresh does nothing while host is null.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

//-----------------------------------------------------------------------------------
public class CogoAngleFragment 
	extends BaseFragment
{
	/**
	 * Set from getActivity in onCreateView. refresh and fillRows read the points handle and
	 * selected mode from it, and canGoBack uses it as the toast context.
	 */
	CogoAngleActivity host;
	/**
	 * Created in onCreateView, so isReady, canGoBack and onSaveInstanceState assume that method
	 * has already run.
	 */
	private CogoAngleAdapter adapter;	
	protected ListView listView;
	public ArrayList<CogoAngleRow> rows = new ArrayList();

	//-----------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		super.onCreateView(localLayoutInflater, viewGroup, bundle);

		View	localView = localLayoutInflater.inflate(R.layout.lcb_fragment_mercurio_cogoangle_pageres, viewGroup, false);
		host = (CogoAngleActivity)getActivity();
		listView = (ListView)localView.findViewById(R.id.cogoangle_pageres_listview);

		// With a saved bundle the adapter starts from the saved rows. refresh below then clears
		// and recomputes them from the native handle, because host was assigned just before.
		if(bundle == null)
		{
			adapter = new CogoAngleAdapter(getActivity());
		}
		else
		{
			adapter = new CogoAngleAdapter(getActivity(), bundle);
		}

		refresh();
		// Rows are filled before the adapter is attached, so the list first draws a complete set.
		listView.setAdapter(adapter);

		return localView;
	}
	//-----------------------------------------------------------------------------------
	@Override
	public void refresh()
	{
		// Guards calls made before onCreateView has set host.
		if(host != null)
			fillRows();
	}
	//-----------------------------------------------------------------------------------
	void fillRows()
	{
		// The same handle feeds both the point-name lookups and the calculation, so the names and
		// results describe the same points.
		long	llHandle = host.getPntsHandle();
		String	sName0, sName1, sName2;
		double	dAngSx, dAngDx, d180Sin;
		double	dDistToS, dStartAngle, dDistFromE, dEndAngle;

		// Clearing first keeps repeated refreshes from appending a second copy of the rows.
		adapter.clearRows();

		// Mode 3 computes the angle between three points, otherwise the inverse between two points
		boolean	bAngle = (host.getSelectedIndex() == 3);
		if(bAngle)
		{
			sName0 = NativeLibGmw4uclc.TCOGOPnts_GetNome(llHandle, 0);

			sName1 = NativeLibGmw4uclc.TCOGOPnts_GetNome(llHandle, 1);

			sName2 = NativeLibGmw4uclc.TCOGOPnts_GetNome(llHandle, 2);

			// The result array is read by fixed position: indexes 0 to 2 become angle rows (types
			// 3 to 5), 3 and 5 distance rows, and 4 and 6 azimuth rows.
			double[] pResultAngle = NativeLibGmw4uclc.CCalcCOGO_CalcAngles(llHandle);

			dAngSx = pResultAngle[0];
			dAngDx = pResultAngle[1];
			d180Sin = pResultAngle[2];
			dDistToS = pResultAngle[3];;
			dStartAngle = pResultAngle[4];
			dDistFromE = pResultAngle[5];
			dEndAngle = pResultAngle[6];

			// Type codes 0 to 2 carry point names and go through the string constructor, so they
			// skip numeric formatting. Codes 3 to 9 follow the switch in the double constructor.
			adapter.addRow(getResources().getString(R.string.CogoAngleRowStart), sName0, 0);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowMid), sName1, 1);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowEnd), sName2, 2);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowAngSx), dAngSx, 3);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowAngDx), dAngDx, 4);
			adapter.addRow(getResources().getString(R.string.CogoAngleRow180Sin), d180Sin, 5);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowDistStart), dDistToS, 6);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowAzimStart), dStartAngle, 7);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowDistEnd), dDistFromE, 8);
			adapter.addRow(getResources().getString(R.string.CogoAngleRowAzimEnd), dEndAngle, 9);
		}
		else
		{
			sName0 = NativeLibGmw4uclc.TCOGOPnts_GetNome(llHandle, 0);

			sName1 = NativeLibGmw4uclc.TCOGOPnts_GetNome(llHandle, 1);

			// Seven values are read by position: 0 becomes the azimuth row (type 12), 5 the slope
			// row (type 17), and 1 to 4 and 6 distance rows.
			double[] pResultInvPtPt =  NativeLibGmw4uclc.CCalcCOGO_CalcInversePtPt(llHandle);

			double dAngle = pResultInvPtPt[0];
			double dHdist = pResultInvPtPt[1];
			double dDnord = pResultInvPtPt[2];
			double dDeast = pResultInvPtPt[3];
			double dDheight = pResultInvPtPt[4];
			double dSloper = pResultInvPtPt[5];
			double dSlopes = pResultInvPtPt[6];

			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowFrom), sName0, 10);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowTo), sName1, 11);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowAzim), dAngle, 12);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowHDist), dHdist, 13);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowDNord), dDnord, 14);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowDEast), dDeast, 15);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowDHeight), dDheight, 16);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowSlope), dSloper, 17);
			adapter.addRow(getResources().getString(R.string.CogoInversePtPtRowSlopeD), dSlopes, 18);
		}

		// Notifies the list once after the whole batch instead of once per row.
		adapter.notifyDataSetChanged();
	}
	//-----------------------------------------------------------------------------------
	@Override
	public boolean isReady()
	{
		// With no rows there is nothing to check, so the fragment counts as ready.
		if(!adapter.hasRows())
		{
			return true;
		}

		return adapter.isValid();
	}
	//-----------------------------------------------------------------------------------
	@Override
	public boolean canGoBack()
	{
		if(isReady())
			return true;

		// Shown only when the rows fail validation. Returning false reports that going back is not
		// allowed.
		CustomToast.makeErrorToast(host, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
		return false;
	}
	//-----------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Saves the already-formatted rows, so restoring needs no native calls.
		adapter.saveState(bundle);
	}
	//-----------------------------------------------------------------------------------
	public class CogoAngleRow 
	{
		/**
		 * Holds display text, because numeric measures are formatted once when the row is built.
		 */
		public String value;		
		public String label;
		/**
		 * Type code chosen in fillRows: 0 to 9 in the three-point mode and 10 to 18 in the
		 * two-point mode.
		 */
		public int type;
		//---------------------------------------------------------------------------
		private CogoAngleRow()
		{
			// Empty defaults that restoreState overwrites right after construction.
			label = "";
			value = "";
			type = 0;
		}
		//---------------------------------------------------------------------------
		private CogoAngleRow(String sLabel, String sValue, int iType) 
		{
			label = sLabel;
			value = sValue;
			type = iType;
		}
		//---------------------------------------------------------------------------
		String formatAngle(double dMeasure)
		{
			return NativeLibGdk0lang.MeasUnitUtils_LenGeomAngleToString(dMeasure, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
		}
		//---------------------------------------------------------------------------
		String formatDistance(double dMeasure)
		{
			// The distance unit label is appended only when the value passes isWithinLimit, so a
			// value outside that check shows without a unit.
			boolean bVerified = NativeLibMercurio.isWithinLimit(dMeasure);
			String sLabel = "";
			if(bVerified)
				sLabel = NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(" ", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
			return NativeLibGdk0lang.MeasUnitUtils_DistToString(dMeasure, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true) + sLabel;
		}
		//---------------------------------------------------------------------------
		String formatSlope(double dMeasure)
		{
			// Example: a slope row (type 17) inside the limit gets the distance text, then the
			// unit label, then " %". Outside the limit neither suffix is added.
			return formatDistance(dMeasure) + (NativeLibMercurio.isWithinLimit(dMeasure) ? " %" : "");
		}
		//---------------------------------------------------------------------------
		String formatPosAngle(double dMeasure)
		{
			return NativeLibGdk0lang.MeasUnitUtils_PosAngleToString(dMeasure, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
		}
		//---------------------------------------------------------------------------
		private CogoAngleRow(String sLabel, double dMeasure, int iType)
		{
			label = sLabel;
			type = iType;
			value = "";

			// The row type selects how the measure is formatted
			switch(type)
			{
			case 3:
			case 4:
			case 5:
			{
				value  = formatAngle(dMeasure);
				break;
			}
			case 6:
			case 8:
			{
				value  = formatDistance(dMeasure);
				break;
			}
			case 7:
			case 9:
			{
				value  = formatPosAngle(dMeasure);
				break;
			}
			case 17:
			{
				value  = formatSlope(dMeasure);
				break;
			}
			case 14:
			case 13:
			case 15:
			case 16:
			case 18:
			{
				value  = formatDistance(dMeasure);
				break;
			}
			case 12:
			{
				value  = formatPosAngle(dMeasure);
				break;
			}

			// Name codes 0, 1, 2, 10 and 11 never reach this switch because they use the string
			// constructor.
			default:
				assert(false);		
			}
		}
	}
	//-----------------------------------------------------------------------------------
	class CogoAngleAdapter
		extends BaseAdapter
	{
		Activity activity;
		/**
		 * Backing list for getCount and getView, where an index in this list equals the list
		 * position.
		 */
		public ArrayList<CogoAngleRow> rows;
		//----------------------------------------------------------------------------
		public CogoAngleAdapter(Activity a)
		{
			activity = a;
			rows  = new ArrayList<CogoAngleRow>();
		}
		//----------------------------------------------------------------------------
		public CogoAngleAdapter(Activity a, Bundle bundle)
		{
			activity = a;
			rows  = new ArrayList<CogoAngleRow>();
			// Restoring runs inside the constructor, before the adapter is attached to the
			// ListView.
			restoreState(bundle);
		}
		//----------------------------------------------------------------------------
		public boolean hasRows()
		{
			return rows.size() >= 0;
		}
		//----------------------------------------------------------------------------
		public void addRow(String sLabel, String sValue, int iType)
		{
			rows.add(new CogoAngleRow(sLabel, sValue, iType));
		}
		//----------------------------------------------------------------------------
		public void addRow(String sLabel, double dValue, int iType)
		{
			rows.add(new CogoAngleRow(sLabel, dValue, iType));
		}
		//----------------------------------------------------------------------------
		public int getRowCount()
		{
			return rows.size();
		}
		//----------------------------------------------------------------------------
		public void saveState(Bundle outState)
		{
			// Labels, values and type codes are stored as three parallel arrays indexed by row,
			// with the count under iNoRows. restoreState reads the same keys.
			int iNoRows = getRowCount();

			String sType[] = new String[iNoRows];
			String sValue[] = new String[iNoRows];
			int iType[] = new int[iNoRows];

			for(int i = 0; i < iNoRows; ++i)
			{
				CogoAngleRow row = rows.get(i);
				sType[i] = row.label;
				sValue[i] = row.value;
				iType[i] = row.type;
			}
			outState.putInt("iNoRows", iNoRows);
			outState.putStringArray("sType", sType);
			outState.putStringArray("sValue", sValue);
			outState.putIntArray("iType", iType);
		}
		//----------------------------------------------------------------------------
		protected void restoreState(Bundle savedInstanceState)
		{
			// The loop relies on each of the three arrays having at least iNoRows entries, as
			// saveState writes them.
			int iNoRows = savedInstanceState.getInt("iNoRows");
			String sType[] = savedInstanceState.getStringArray("sType");
			String sValue[] = savedInstanceState.getStringArray("sValue");
			int iType[] = savedInstanceState.getIntArray("iType");

			for(int i = 0; i < iNoRows; ++i)
			{
				CogoAngleRow row = new CogoAngleRow();
				row.label = sType[i];
				row.type = iType[i];
				row.value = sValue[i];

				// The string overload keeps the saved text as is, so the formatting in the double
				// constructor is not run again.
				addRow(row.label, row.value, row.type);
			}

			notifyDataSetChanged();			
		}
		//----------------------------------------------------------------------------
		public boolean isValid()
		{
			return true;
		}
		//----------------------------------------------------------------------------
		public void clearRows() 
		{
			rows.clear();			
		}
		//----------------------------------------------------------------------------
		@Override
		public int getCount()
		{
			return rows.size();
		}
		//----------------------------------------------------------------------------
		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the row, so code that needs the row reads
			// rows directly.
			return position;
		}
		//----------------------------------------------------------------------------
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		//----------------------------------------------------------------------------
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{	
			// position indexes rows directly, matching the count reported by getCount.
			CogoAngleFragment.CogoAngleRow row = rows.get(position);
			LayoutInflater inflater = activity.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.lcb_row_cogoangle_item, parent, false);

			TextView uiRowDesc = (TextView)rowView.findViewById(R.id.row_cogoangle_item_txtText);
			uiRowDesc.setText(row.label);
			uiRowDesc.setTag(position);

			TextView uiRowValue = (TextView)rowView.findViewById(R.id.row_cogoangle_item_txtValue);
			uiRowValue.setText(row.value);
			uiRowValue.setTag(position);

			return rowView;
		}
		//----------------------------------------------------------------------------	
	}
	//-----------------------------------------------------------------------------------
}
