/*
 * A calibration wizard page that finds points through the native ProiezPnt calls, derives an X/Y/Z
 * translation and its m_dScarto values, lists the points in a fixed-header table, and on save
 * writes the translation into the GPS base datum. onCreateView inflates the page, records whether
 * measuring is possible, obtains or restores a native point-list handle and calls updateData.
 * updateData clears and refills that list, computes the differences and m_dScarto values, and
 * rebuilds the table rows. onResume and setEnable copy the stored results into the fields and
 * buttons, and saveData sets the datum coefficients and deletes the native list.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

public class JUserCalibr_Pg03_TrasfPnt extends JUserCalibrationFragment {
	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView, so writing
	 * and reading use the same names.
	 */
	static final String SAVED_BUNDLE_ISCONNECTED = "bIsConnectd";
	static final String SAVED_BUNDLE_GRPINDEX = "iGrpDif";
	static final String SAVED_BUNDLE_PROIEZPNTS = "pvProiezPnt";

	/**
	 * Native GPS library handle from GetLibGps, passed to LibGps_GetCurrGrp, ProiezPnt_FindPnts
	 * and ProiezPnt_CalcDiff.
	 */
	long m_pLibGps;
	// view
	Button m_BtnMis;
	TextView m_LblResult;
	EditText m_EdtScarto;
	EditText m_EdtScartoMax;
	EditText m_EdtTrasl;

	protected TableFixHeaders m_TablePnt;

	/** The headers, i.e. the titles of each column */
	protected String[] m_sHeaders;
	protected int m_nHeaderColor;

	// button handling
	OnSingleClickListener OnTraslPntBtnMisClck = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Passes the stored group index; setEnable only enables this button when the page is
			// connected and the index is not -1.
			m_MainDlg.proiezAddOriGeo(m_iGrpDif);
		}
	};

	boolean m_bIsConnected = false;
	/**
	 * -1 means the current group did not pass GrpGps_EstDaElab, which keeps the measure button
	 * disabled.
	 */
	int m_iGrpDif = -1;
	/**
	 * Native point-list handle; 0 until onCreateView creates or restores it.
	 */
	long m_pvProiezPnts = 0;
	// true once a native point list has been created in this process
	private static boolean s_bNativeCreatedInProcess=false;
	/**
	 * Initial values only: onCreateView calls updateData, which overwrites all five before
	 * onResume reads them.
	 */
	double m_dScartoMax = 1.7E200;
	double m_dScarto = 1.7E200;
	double m_dDiffZ = 1.7E200;
	double m_dDiffY = 1.7E200;
	double m_dDiffX = 1.7E200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 // Inflate the layout for this fragment
		 View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage03_trasfpnt, container, false);

		 String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		 String sSubTitle = getResources().getString(R.string.TrasfPnt_DlgTitle);
		 sTitle += " - " + sSubTitle;
		 getActivity().setTitle(sTitle);
		 
		 // create header for table
		 m_sHeaders = getResources().getStringArray(R.array.trasfpnt_tableHeaders);
		 m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		 
		 // The adapter must be set before updateData runs, because updateData casts getAdapter()
		 // to CalibrTrasfPntAdapter to rebuild the rows.
		 m_TablePnt = (TableFixHeaders) l_RetView.findViewById(R.id.trasfpnt_tablePnt);
		 BaseTableAdapter l_baseTableAdapter = new CalibrTrasfPntAdapter(getActivity());
		 m_TablePnt.setAdapter(l_baseTableAdapter);

		 m_BtnMis = (Button) l_RetView.findViewById(R.id.trasfpnt_btnMis);
		 m_LblResult = (TextView) l_RetView.findViewById(R.id.trasfpnt_lblResult);
		 m_EdtScarto = (EditText) l_RetView.findViewById(R.id.trasfpnt_edtScMedio);
		 m_EdtScartoMax = (EditText) l_RetView.findViewById(R.id.trasfpnt_edtScMax);
		 m_EdtTrasl = (EditText) l_RetView.findViewById(R.id.trasfpnt_edtTrasl);

		// find out if we are "connected" to live data
		m_pLibGps = NativeLibGmw8flce.GetLibGps(); // pointer to the library that does the GPS stuff
		if (savedInstanceState == null) {
			// we're starting the dialog new
			if (((JDlgUserCalibrationMain) getActivity()).isConnected(true)) {
				m_bIsConnected = true;
			} else {
				m_bIsConnected = false;
			}

			long l_pLastGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(m_pLibGps);
			m_iGrpDif = -1;
			// The native call writes the group's index into the one-element array, so m_iGrpDif
			// stays -1 unless the current group passes this check.
			if(NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pLastGrp)) {
				int[] l_iArIndex = new int[1];
				NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(m_pLibGps, l_pLastGrp, l_iArIndex);
				m_iGrpDif = l_iArIndex[0];
			}

			// The native point list is created here on a fresh start, and on restore only after
			// the process has restarted. saveData is the only place it is deleted.
			m_pvProiezPnts = NativeLibGmw5ucsa.ProiezPnt_NewProiezPnts();
			s_bNativeCreatedInProcess=true;
		}
		else {
			// Restore value of members from saved state
			m_bIsConnected = savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED);
			m_iGrpDif = savedInstanceState.getInt(SAVED_BUNDLE_GRPINDEX);
			// The saved handle holds only within the process that made it; after a restart a new
			// list is created, and updateData fills it again.
			m_pvProiezPnts = savedInstanceState.getLong(SAVED_BUNDLE_PROIEZPNTS);
			// Static fields are reset when the process restarts, so a false flag means the saved
			// handle came from an earlier process and is replaced by a new list.
			if (!s_bNativeCreatedInProcess) {
				m_pvProiezPnts = NativeLibGmw5ucsa.ProiezPnt_NewProiezPnts();
				s_bNativeCreatedInProcess=true;
			}
		}
		// Runs on both paths, so the table and computed values are rebuilt whether the list is new
		// or restored.
		updateData();

		// wire button listeners
		m_BtnMis.setOnClickListener(OnTraslPntBtnMisClck);
		 return l_RetView;
	}

	@Override
	public void onResume() {
		// String.valueOf uses Java's default double formatting, unlike the fixed three decimals
		// used for the translation field.
		m_EdtScarto.setText(String.valueOf(m_dScarto));
		m_EdtScartoMax.setText(String.valueOf(m_dScartoMax));
		// All three differences must pass valNotMiss; Locale.US keeps a dot as decimal separator,
		// e.g. "X: 0.512; Y: -1.030; Z: 2.000".
		if(NativeLibMercurio.valNotMiss(m_dDiffX) && NativeLibMercurio.valNotMiss(m_dDiffY) && NativeLibMercurio.valNotMiss(m_dDiffZ)) {
			m_LblResult.setText(R.string.Calibr_CalcResult_ok);
			m_EdtTrasl.setText(String.format(Locale.US, "X: %.3f; Y: %.3f; Z: %.3f", m_dDiffX, m_dDiffY, m_dDiffZ));
		}
		else {
			m_LblResult.setText(R.string.Calibr_CalcResult_err);
			m_EdtTrasl.setText("");
		}

		// Called after the texts are set so the buttons reflect the same values just displayed.
		setEnable();
		super.onResume();
	}

	public void updateData() {
		// Clearing first keeps repeated calls, e.g. through updateDataProiez, from adding the same
		// points twice.
		NativeLibGmw5ucsa.ProiezPnt_ClearProiezPnts(m_pvProiezPnts);
		NativeLibGmw5ucsa.ProiezPnt_FindPnts(m_pLibGps, NativeLibGmw8flce.GetLibPnt(), m_pvProiezPnts);

		// calculate diff
		double[] l_dArDiff = new double[3];
		// The native call fills the array in X, Y, Z order.
		NativeLibGmw5ucsa.ProiezPnt_CalcDiff(m_pLibGps, NativeLibGmw8flce.GetLibPnt(), m_pvProiezPnts, l_dArDiff);
		m_dDiffX = l_dArDiff[0];
		m_dDiffY = l_dArDiff[1];
		m_dDiffZ = l_dArDiff[2];

		// calculate scarto
		double[] l_dArScarto = new double[2];
		// Must follow CalcDiff, since it takes the differences just computed; index 0 becomes
		// m_dScarto and index 1 m_dScartoMax.
		NativeLibGmw5ucsa.ProiezPnt_CalcScarto(m_pvProiezPnts, m_dDiffX, m_dDiffY, m_dDiffZ, l_dArScarto);
		m_dScarto = l_dArScarto[0];
		m_dScartoMax = l_dArScarto[1];

		// update table
		int l_iNoPnts = NativeLibGmw5ucsa.ProiezPnt_SizeProiezPnts(m_pvProiezPnts);
		CalibrTrasfPntAdapter l_pAdapter = (CalibrTrasfPntAdapter) m_TablePnt.getAdapter();
		// Rows are rebuilt from scratch; each addRow notifies the table, so n points give n + 1
		// notifications.
		l_pAdapter.deleteAllRow();
		for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++) {
			String l_sNamePnt = NativeLibGmw5ucsa.ProiezPnt_GetName(m_pvProiezPnts, l_iPnt);
			double[] l_dArValuePnt = new double[4];
			// The first three values are coordinates that get the translation added; the fourth is
			// shown unchanged in the last column.
			NativeLibGmw5ucsa.ProiezPnt_GetValue(m_pvProiezPnts, l_iPnt, l_dArValuePnt);
			// recalculate,i.e. add trasl. Value added for check
			double l_dRecalcX = l_dArValuePnt[0] + m_dDiffX;
			// For example, a value of 10.0 with m_dDiffY 0.5 gives 10.5 in the Y column.
			double l_dRecalcY = l_dArValuePnt[1] + m_dDiffY;
			double l_dRecalcZ = l_dArValuePnt[2] + m_dDiffZ;
			l_pAdapter.addRow(l_sNamePnt,
					NativeLibMercurio.stringDaDouble(l_dRecalcX, 0, 3),
					NativeLibMercurio.stringDaDouble(l_dRecalcY, 0, 3),
					NativeLibMercurio.stringDaDouble(l_dRecalcZ, 0, 3),
					NativeLibMercurio.stringDaDouble(l_dArValuePnt[3], 0, 3));
		}
	}

	public void setEnable() {
		// Measuring needs both a live connection and a group index found at creation.
		m_BtnMis.setEnabled(m_bIsConnected && m_iGrpDif != -1);
		// The activity's Next button follows the validity of the three differences, while
		// canAdvance itself always returns true.
		if(NativeLibMercurio.valNotMiss(m_dDiffX) && NativeLibMercurio.valNotMiss(m_dDiffY) && NativeLibMercurio.valNotMiss(m_dDiffZ)) {
			((JDlgUserCalibrationMain) getActivity()).m_BtnNext.setEnabled(true);
		}
		else {
			((JDlgUserCalibrationMain) getActivity()).m_BtnNext.setEnabled(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED, m_bIsConnected);
		savedInstanceState.putInt(SAVED_BUNDLE_GRPINDEX, m_iGrpDif);
		// Stores the raw native handle, which onCreateView reuses only while the static flag shows
		// the same process is still running.
		savedInstanceState.putLong(SAVED_BUNDLE_PROIEZPNTS, m_pvProiezPnts);
	}

	@Override
	public boolean canAdvance() {
		return true;
	}

	@Override
	public void saveData() {
		// the points have already been set in the points class. But we need to
		// set the datum to recalculate the x/y/z values of the points.

		// get the current datum
		long l_pDatumConv = NativeLibGmw2cogr.ConvCoord_GetConvDtBaseGps(m_MainDlg.m_pConvCoord);
		// set the translation in the datum. This way all subsequent points that are set are directly calculated
		NativeLibGmw2cogr.DatumConv_SetCoeffFromStd(l_pDatumConv, m_dDiffX, m_dDiffY, m_dDiffZ, 0, 0, 0, 0);

		// delete proiezpnt
		NativeLibGmw5ucsa.ProiezPnt_DeleteProiezPnts(m_pvProiezPnts);
	}

	@Override
	public void updateDataProiez() {
		// Recomputes the list, differences, m_dScarto values and table in one pass.
		updateData();
	}



	/**
	 * Feeds the table: row -1 is the header row, column -1 the fixed row-number column, and
	 * columns 0 to 4 hold each TraslPntData entry.
	 */
	public class CalibrTrasfPntAdapter extends BaseTableAdapter {

		/**
		 * Indexed by column + 1, so the first width is the fixed column and the next five are data
		 * columns 0 to 4.
		 */
		private final int[] widths = { 40, 150, 120, 120, 120, 120 };
		private final float density;

		// adding the rows
		private ArrayList<TraslPntData> m_myData = new ArrayList<TraslPntData>();

		public CalibrTrasfPntAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
		}

		public void addRow(String a_sName, String a_sCoordGeoX, String a_sCoordGeoY, String a_sCoordGeoZ,
				 String a_sScarto){
			m_myData.add(new TraslPntData(a_sName, a_sCoordGeoX, a_sCoordGeoY, a_sCoordGeoZ, a_sScarto));
			notifyDataSetChanged();
		}

		public void deleteAllRow(){
			m_myData.clear();
			notifyDataSetChanged();
		}


		@Override
		public int getRowCount() {
			return m_myData.size();
		}

		@Override
		public int getColumnCount() {
			// Five columns, matching the five strings held by each TraslPntData and read by
			// getTextCell.
			return 5;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final View view;
			// Types come from getItemViewType: 0 fixed column, 1 header, 2 to 6 data columns 0 to
			// 4.
			switch (getItemViewType(row, column)) {
			case 0:
				view = getFixCol(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getBodyName(row, column, convertView, parent);
				break;
			case 3:
				view = getBodyGeoX(row, column, convertView, parent);
				break;
			case 4:
				view = getBodyGeoY(row, column, convertView, parent);
				break;
			case 5:
				view = getBodyGeoZ(row, column, convertView, parent);
				break;
			case 6:
				view = getBodyScarto(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyGeoX(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyGeoY(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyGeoZ(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyScarto(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

		private View getFixCol(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
			}
			// The corner cell stays empty; data rows are numbered from 1, so row 0 shows "1".
			if (row == -1) {
				((TextView) convertView).setText("");
			} else {
				((TextView) convertView).setText(String.valueOf(row + 1));
			}
			return convertView;
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
				// Gravity is set only when the view is created; this is consistent because each
				// header column has its own view type.
				if(column > 0) {
					((TextView) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				else {
					((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

			final TextView myTextCell;
			if (convertView == null) {
				myTextCell = new TextView(parent.getContext());
				myTextCell.setBackgroundColor(Color.WHITE);
				myTextCell.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
				myTextCell.setGravity(Gravity.CENTER_VERTICAL);
				convertView = myTextCell;
			} else {
				myTextCell = (TextView) convertView;
			}
			// Column 0 has its own view type, so a recycled view for it never carries the right
			// gravity set here for other columns.
			if (column > 0) {
				// show value of cell right aligned and other column left aligned
				myTextCell.setGravity(Gravity.RIGHT);
			}
			// An out-of-range row returns the cell without changing its text.
			if (row < 0 || row>=m_myData.size()) {
				return convertView;
			}
			final TraslPntData l_CurrMeas = m_myData.get(row);
			if( myTextCell != null ) {
				myTextCell.setText(l_CurrMeas.data[column]);
			}
			return convertView;
		}

		@Override
		public int getWidth(int column) {
			// For example, column 0 uses widths[1] = 150, so at density 2.0 it is 300 pixels wide.
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			int height;
			// Header row 35 and body rows 45, both scaled by screen density.
			if (row == -1) {
				height = 35;
			} else {
				height = 45;
			}
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			// For example, (-1, -1) gives 0, (-1, 2) gives 1, and (4, 3) gives 5, the GeoZ cell.
			return (column == -1) ? 0 : (row == -1) ? 1 : column + 2;
		}

		@Override
		public int getViewTypeCount() {
			// Seven types: fixed column, header and five data columns.
			return 7;
		}

		private class TraslPntData {
			private final String[] data;

			private TraslPntData(String a_sName, String a_sCoordGeoX, String a_sCoordGeoY, String a_sCoordGeoZ,
					String a_sScarto) {
				// Array order matches the column index read in getTextCell.
				this.data = new String[] { a_sName, a_sCoordGeoX, a_sCoordGeoY, a_sCoordGeoZ, a_sScarto };
			}
		}

	}
}
