/*
 * Lets the user set the origin (east, north), scale and rotation angle of a local horizontal
 * conversion during calibration, and shows the resulting per-point data in a fixed-header table.
 * onCreateView either creates a native roto-translation calculator from the activity's
 * convCoordHandle, or restores that calculator's handle and the four values from the saved bundle.
 * Each text watcher, each check-cell click in the table and onCalibrationFinish push the current
 * four values with CalcRotoTras_ImpostaOrigEtScala and then call refreshResults. refreshResults
 * rebuilds the row states and texts and enables or disables the activity's next button. commitPage
 * reads the calculator's variables and then deletes the instance.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditRotAngle;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Page of the calibration flow; calibrationActivity, used for convCoordHandle and
 * openPunOriSelect, comes from BaseCalibrationFragment.
 */
public class LocalOrizCalcFragment extends BaseCalibrationFragment
{
	/**
	 * Table showing one row per calculator point; its adapter is always a PointTableAdapter, which
	 * refreshRows and refreshResults cast to.
	 */
	protected TableFixHeaders pointTable;
	/**
	 * Column titles read in onCreateView; createHeaderCell indexes them by column, swapping the
	 * two coordinate titles in east-north display mode.
	 */
	protected String[]    headers;
	/**
	 * Background colour shared by the corner cell and the header cells of the table.
	 */
	protected int         headerColor;

	// gui
	Button    misButton;
	TextView  calcResultLabel;
	TextView  coord1Label;
	TextView  coord2Label;
	GEditCoord1 coord1Edit;
	GEditCoord2 coord2Edit;
	GEditScale  scaleEdit;
	GEditRotAngle angleEdit;

	// calc (1.7E200 marks an unset value)
	double    rotAngle = 1.7E200;
	double    scale    = 1.7E200;
	double    east     = 1.7E200;
	double    north    = 1.7E200;
	/**
	 * Set from the activity on first creation and restored from the bundle afterwards; together
	 * with oneGroupToElab it decides whether misButton is enabled.
	 */
	boolean   connected = false;
	// - gui
	boolean   watchersEnabled = true;
	// - group to elab
	boolean   oneGroupToElab  = false;
	// - calc handle
	long      calcRotoTrasHandle = 0;
	// - spare handles (unused)
	long          spareHandle1 = 0;
	long          spareHandle2 = 0;
	// - pointers
	long          libGps      = 0;
	/**
	 * Both native pointers are re-read on every onCreateView and are not saved in the bundle;
	 * meridData is only needed to create the calculator.
	 */
	long          meridData   = 0;

	/**
	 * Restoring state keeps the existing calculator handle, while a fresh start creates and starts
	 * a new calculator. In both cases the row list must be built before results are written into
	 * it, which is why refreshRows runs before refreshResults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate
		View rootView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage31_localorizcalc, container, false);

		// set Title
		String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " +
					   getResources().getString(R.string.OrizCalc_DlgTitle);
		getActivity().setTitle(title);
		
		// special init
		headers = getResources().getStringArray(R.array.orizcalc_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);

		// elements
		pointTable     = (TableFixHeaders) rootView.findViewById(R.id.orizcalc_tablePnt);
		// The adapter is attached before refreshRows runs, because that method fetches it back
		// from pointTable.
		PointTableAdapter adapt = new PointTableAdapter(getActivity());
		pointTable.setAdapter(adapt);
		misButton      = (Button) rootView.findViewById(R.id.orizcalc_btnMis);
		calcResultLabel= (TextView) rootView.findViewById(R.id.orizcalc_lblCalcResult);
		coord1Label    = (TextView) rootView.findViewById(R.id.orizcalc_lblCoord1);
		coord2Label    = (TextView) rootView.findViewById(R.id.orizcalc_lblCoord2);
		coord1Edit     = (GEditCoord1) rootView.findViewById(R.id.orizcalc_edtCoord1);
		coord2Edit     = (GEditCoord2) rootView.findViewById(R.id.orizcalc_edtCoord2);
		scaleEdit      = (GEditScale) rootView.findViewById(R.id.orizcalc_edtScala);
		angleEdit      = (GEditRotAngle) rootView.findViewById(R.id.orizcalc_edtAng);

		// shortcuts
		meridData      = NativeLibGmw8flce.GetMeridDati();
		libGps         = NativeLibGmw8flce.GetLibGps();

		// init
		if (savedInstanceState == null) {

			// set connected state
			connected = ((JDlgUserCalibrationMain) getActivity()).isConnectionReady(true);

			// set 'has group per group to elaborate'
			int count  = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps);
			// The loop stops at the first group matching calibrationActivity.convCoordHandle. With zero groups
			// oneGroupToElab stays false and the mis button stays disabled.
			long grp   = 0;
			for (int i = 0; i < count; i++) {
				// get state
				grp = NativeLibGmw3dtgp.LibGps_GetGrpAt(libGps, i);
				if (NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(grp, calibrationActivity.convCoordHandle)) {
					// set flag
					oneGroupToElab = true;
					break;	// we have one
				}
			}

			// init calc data
			calcRotoTrasHandle = NativeLibGmw5ucsa.CalcRotoTras_NewInstance(calibrationActivity.convCoordHandle, meridData);
			// The calculation is started right after creation and before the local conversion is
			// read, so the origin, scale and angle below come from the started calculator.
			NativeLibGmw5ucsa.CalcRotoTras_StartCalcPerSetCoeff(calcRotoTrasHandle);

			// get origin and scale from convLocal
			long convLocal = NativeLibGmw5ucsa.CalcRotoTras_GetConvLocal(calcRotoTrasHandle);
			// Only slots 2 and 3 of the four filled by ConvLocal_GetOriginLatLon are used, as east
			// and north.
			double[] orLatLon = new double[4];
			NativeLibGc2cogr.ConvLocal_GetOriginLatLon(convLocal, orLatLon);
			east = orLatLon[2];
			north = orLatLon[3];
			scale = NativeLibGc2cogr.ConvLocal_GetScala(convLocal);

			rotAngle = NativeLibGc2cogr.ConvLocal_GetAngRot(convLocal);

		}
		else {

			// get states
			connected = savedInstanceState.getBoolean("bIsConnectd");
			oneGroupToElab = savedInstanceState.getBoolean("bOneGrpToElab");
			// Only the numeric handle is restored; no new native instance is made on this path, so
			// it refers to the calculator created in the earlier pass.
			calcRotoTrasHandle = savedInstanceState.getLong("pCalcRotoTrasl");
			north = savedInstanceState.getDouble("dNord");
			east = savedInstanceState.getDouble("dEst");
			scale = savedInstanceState.getDouble("dScala");
			rotAngle = savedInstanceState.getDouble("dAng");
		}

		// do refresh
		refreshRows();
		// refreshResults calls updateRow by index, so the rows added by refreshRows must already
		// exist.
		refreshResults();

		// etc init
		updateMisButton();

		// handlers
		misButton.setOnClickListener(misClickListener);

		// - edit
		coord1Edit.addTextChangedListener(coord1Watcher);
		// Watchers are registered only after the fields hold their values; each one writes back to
		// the calculator.
		coord2Edit.addTextChangedListener(coord2Watcher);
		scaleEdit.addTextChangedListener(scaleWatcher);
		angleEdit.addTextChangedListener(angleWatcher);

		// finished, return inflated view
		return rootView;
	}

	@Override
	public void onResume()
	{
		// Shows the stored values in the edit fields and relabels the coordinate fields for the
		// current measurement unit settings.
		super.onResume();

		// show components
		GEditCoord1.syncCoords(east, north, coord1Edit, coord2Edit, null);

		coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		scaleEdit.setValue(scale);
		angleEdit.setValue(rotAngle);
	}

	/**
	 * Opens the point selection, telling the activity whether a group to elaborate was found.
	 */
	ThrottledClickListener misClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			calibrationActivity.openPunOriSelect(oneGroupToElab);
		}
	};

	/**
	 * Which model value the first field edits depends on getResultCoord1East: when it is true the
	 * field is east, otherwise north. Clearing the field sets that value to the 1.7E200 unset
	 * marker, for example east becomes 1.7E200 while north keeps its value. All four values are
	 * then pushed to the calculator and the table is refreshed.
	 */
	TextWatcher coord1Watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (watchersEnabled) {
				coord1Edit.loadCoords(coord1Edit, coord2Edit, Double.valueOf(east), Double.valueOf(north), null);
				boolean resultCoord1East = coord1Edit.getResultCoord1East();
				if (s.length() != 0) {
					if (resultCoord1East)
						east = coord1Edit.getResultEast();
					else
						north = coord1Edit.getResultNorth();
				}
				else if (resultCoord1East) {
					east = 1.7E200;
				}
				else {
					north = 1.7E200;
				}
				NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
				refreshResults();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};

	/**
	 * Mirror of coord1Watcher: when the first field holds east, the second one holds north, and
	 * the other way round.
	 */
	TextWatcher coord2Watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (watchersEnabled) {
				coord2Edit.loadCoords(coord1Edit, coord2Edit, Double.valueOf(east), Double.valueOf(north), null);
				boolean resultCoord1East = coord2Edit.getResultCoord1East();
				if (s.length() != 0) {
					if (resultCoord1East)
						north = coord2Edit.getResultNorth();
					else
						east = coord2Edit.getResultEast();
				}
				else if (resultCoord1East) {
					north = 1.7E200;
				}
				else {
					east = 1.7E200;
				}
				NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
				refreshResults();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};

	/**
	 * An empty field marks scale as unset; any other text is read back through scaleEdit.getValue
	 * before all values are pushed.
	 */
	TextWatcher scaleWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (watchersEnabled) {
				if (s.length() != 0)
					scale = scaleEdit.getValue();
				else
					scale = 1.7E200;
				NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
				refreshResults();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};

	/**
	 * Same handling as scaleWatcher, applied to the rotation angle.
	 */
	TextWatcher angleWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (watchersEnabled) {
				if (s.length() != 0)
					rotAngle = angleEdit.getValue();
				else
					rotAngle = 1.7E200;
				NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
				refreshResults();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};

	// ------------------------------------------------------------------ other messages

	@Override
	public void onCalibrationFinish()
	{
		// disable watchers
		watchersEnabled = false;

		// set
		NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiSetCoeff(calcRotoTrasHandle);
		// origin
		double[] pNtct = { east, north };
		// Point 0 receives the current origin as an in/out array; the calculator may change it, so
		// the array is read back into north and east before being pushed again. Watchers are off
		// so that text changes caused by syncCoords below do not re-enter them.
		NativeLibGmw5ucsa.CalcRotoTras_SettaSoloPntAt(calcRotoTrasHandle, 0, pNtct);
		north = pNtct[1];
		east = pNtct[0];
		NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
		// get back altered value
		GEditCoord1.syncCoords(east, north, coord1Edit, coord2Edit, null);
		// this will show correct values
		refreshRows();
		// Rows are rebuilt before results are filled, because the point count may have changed
		// after PrendeDatiSetCoeff.
		refreshResults();

		// enable watchers
		watchersEnabled = true;
	}

	// ------------------------------------------------------------------ message handling

	public void refreshRows()
	{
		// Clears the table and adds one placeholder row per calculator point, with state 0 and
		// empty texts; refreshResults fills them in. clearRows and addRow do not notify the table.
		PointTableAdapter adapt = (PointTableAdapter) pointTable.getAdapter();
		adapt.clearRows();

		// add one row per point
		int count    = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcRotoTrasHandle);
		for (int i = 0; i < count; i++)
		{
			// add row
			adapt.addRow(0, "", "", "", "");
		}
	}

	public void refreshResults()
	{
		// get in datas
		PointTableAdapter adapt = (PointTableAdapter) pointTable.getAdapter();
		// One-element arrays act as out-parameters for GetDatiPntAt and are reused for every
		// point.
		int TipoPnt[] = new int[1]; 
		boolean PntFlags[] = new boolean[2]; 
		String Ide[] = new String[1]; 
		// Slots 0 and 1 hold the point's two coordinates and slot 2 its distance, as formatted
		// below.
		double PntData[] = new double[3]; 
		// - ok state
		boolean bOk = NativeLibGmw5ucsa.CalcRotoTras_GetCalcoloOK(calcRotoTrasHandle);

		// count points
		int count    = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcRotoTrasHandle);
		// row state, kept from the previous point for unknown types
		int state = -1;
		for (int i = 0; i < count; i++)
		{
			// read data
			NativeLibGmw5ucsa.CalcRotoTras_GetDatiPntAt(calcRotoTrasHandle, i, TipoPnt, PntFlags, Ide, PntData);

			// The state is an index into checkDrawables: types 1, 0 and 2 map to pairs 0/1, 2/3
			// and 4/5, with the odd value used when PntFlags[1] is true. For example, type 0 with
			// the flag set gives 3, the white checked image.
			switch (TipoPnt[0])
			{
			case 0: state = PntFlags[1] ? 3 : 2; break;
			case 1: state = PntFlags[1] ? 1 : 0; break;
			case 2: state = PntFlags[1] ? 5 : 4; break;
			}

			// get fill strings
			if (bOk)
			{
				String[] firstCoord = new String[1];
				String[] secondCoord = new String[1];
				boolean[] coordFlags = new boolean[1];
				// The coordinates are formatted in display order, so firstCoord and secondCoord
				// land in table columns 1 and 2.
				NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(PntData[0], PntData[1], firstCoord, secondCoord, coordFlags);
				// - distance
				String distance = NativeLibGdk0lang.MeasUnitUtils_DistToString(PntData[2], 
					NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
				// make fill strings
				adapt.updateRow(i, state, Ide[0], firstCoord[0], secondCoord[0], distance);
			}
			else {
				// If the calculation failed, only the identifier and the check state stay visible.
				adapt.updateRow(i, state, Ide[0], "", "", "");
			}
		}

		// finished updating dynamic elements
		if (bOk)
		{
			// The result label and the activity's next button follow the calculator's OK state, so
			// the user can only advance after a successful calculation.
			calcResultLabel.setText(R.string.Calibr_CalcResult_ok);
			((JDlgUserCalibrationMain) getActivity()).btnNext.setEnabled(true);
		}
		else {
			calcResultLabel.setText(R.string.Calibr_CalcResult_err);
			((JDlgUserCalibrationMain) getActivity()).btnNext.setEnabled(false);
		}
	}

	public void updateMisButton()
	{
		// The button needs both a ready connection and at least one group to elaborate.
		misButton.setEnabled(connected && oneGroupToElab);
	}

	// ------------------------------------------------------------------ handlers

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys must match the ones read back in onCreateView; meridData and libGps are not
		// stored because they are fetched again there.
		super.onSaveInstanceState(outState);

		// save states which are not visible in gui but need save like points etc.
		outState.putBoolean("bIsConnectd", connected);
		outState.putBoolean("bOneGrpToElab", oneGroupToElab);
		outState.putLong("pCalcRotoTrasl", calcRotoTrasHandle);
		outState.putDouble("dNord", north);
		outState.putDouble("dEst", east);
		outState.putDouble("dScala", scale);
		outState.putDouble("dAng", rotAngle);
	}
	
	/**
	 * GetVars is called while the instance still exists, and the deletion follows it.
	 */
	@Override
	public void commitPage()
	{
		// pre next
		NativeLibGmw5ucsa.CalcRotoTras_GetVars(calcRotoTrasHandle);

		// cleanup
		NativeLibGmw5ucsa.CalcRotoTras_DeleteInstance(calcRotoTrasHandle);
	}

	@Override
	public boolean canGoBack()
	{
		// Going back from this page is always allowed.
		return true;
	}

	// ------------------------------------------------------------------ adapter

	public class PointTableAdapter extends BaseDataSource
	{
		// -------------------------------------- display unit mode

		private boolean eastNorthMode = false;

		// -------------------------------------- rows

		private class Row {
			/**
			 * Cells hold, in order, the point identifier, first coordinate, second coordinate and
			 * distance, matching the refreshResults call.
			 */
			private final String[] cells;
			/**
			 * Index into checkDrawables, 0 to 5; even values are unchecked images and odd values
			 * are checked ones.
			 */
			private int state;
			private Row(int state, String s0, String s1, String s2, String s3) {
				cells = new String[] {s0, s1, s2, s3};
				this.state = state;
			}
		}

		/**
		 * Row order matches the calculator's point indexes, which updateRow and the click handler
		 * rely on.
		 */
		private ArrayList<Row> rows = new ArrayList<Row>();

		// -------------------------------------- cell images

		private int [] checkDrawables = {
			R.drawable.lgo_orizpntuncheck_yellow,
			R.drawable.lgo_orizpntcheck_yellow,

			R.drawable.lgo_orizpntuncheck_white,
			R.drawable.lgo_orizpntcheck_white,

			R.drawable.lgo_orizpntuncheck_green,
			R.drawable.lgo_orizpntcheck_green
		};

		// -------------------------------------- cell widths

		private final int[] columnWidths = new int[]{ 40, 150, 120, 120, 120, 120 };

		// -------------------------------------- screen density

		private final float density;

		// -------------------------------------- row mutators

		public void addRow(int state, String s0, String s1, String s2, String s3) {
			rows.add(new Row(state, s0, s1, s2, s3));
		}

		public void clearRows() {
			rows.clear();
		}

		/**
		 * A negative index is ignored, while an index at or past the row count makes ArrayList.get
		 * throw. Every call notifies the table, so refreshResults notifies once per point.
		 */
		public void updateRow(int idx, int state, String s0, String s1, String s2, String s3) {
			if (idx >= 0) {
				Row row = rows.get(idx);
				row.state    = state;
				row.cells[0] = s0;
				row.cells[1] = s1;
				row.cells[2] = s2;
				row.cells[3] = s3;

				notifyDataChanged();   // update displayed data
			}
		}

		// -----------------------------------------------------------

		public PointTableAdapter(Context context) {
			// dpi
			density = context.getResources().getDisplayMetrics().density;

			// set unit mode
			long mus = NativeLibGdk0lang.MeasUnitSystem_New();
			// A temporary unit system is filled with the current settings only to read the
			// coordinate display mode, and it is deleted right after.
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(mus);
			this.eastNorthMode = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(mus) == 
												NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			NativeLibGdk0lang.MeasUnitSystem_Delete(mus);
		}

		@Override
		public int getColumnCount() {
			// Four data columns; the check column is column -1, which the table treats as a fixed
			// column.
			return 4;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnWidth(int column) {
			// Widths are shifted by one so column -1 uses the first entry. For example, column 0
			// at density 2 gives 150 * 2 = 300 pixels.
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override
		public int getRowHeight(int row) {
			// Row -1 is the header row, 35 dp tall; data rows are 45 dp.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			// The corner cell (-1, -1) is type 0, check cells are type -1, header cells are type
			// 1, and data columns 0 to 3 become types 2 to 5.
			if (column == -1) return row == -1 ? 0 : -1; // fixed corner cell and check cells
			return row == -1 ? 1 : column + 2;         // header cells and text cells
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public View getChildView(int row, int column, View convertView, ViewGroup parent) {
			// Every type returned by getItemViewType has a case here, so the exception is only
			// reached for values outside that mapping.
			switch (getItemViewType(row, column))
			{
			// check boxes
			case -1: return createCheckCell  (row, column, convertView, parent);

			// fixed headers
			case 0:  return createFixedHeaderCell (row, column, convertView, parent);

			// headers
			case 1:  return createHeaderCell (row, column, convertView, parent);

			// text cells
			case 2:  return createDataCell0  (row, column, convertView, parent);
			case 3:  return createDataCell1  (row, column, convertView, parent);
			case 4:  return createDataCell2  (row, column, convertView, parent);
			case 5:  return createDataCell3  (row, column, convertView, parent);
			}

			// throw
			throw new RuntimeException("wtf?");
		}

		/**
		 * Setup happens only for a new view. A passed-in view keeps the listener it was created
		 * with, while its tag and drawable are set for the given row.
		 */
		private View createCheckCell  (int row, int column, View convertView, ViewGroup parent) {
			ImageView img;
			// init container
			if (convertView == null) {
				// Inside the listener the row index is taken from the view's tag rather than this
				// row, because a reused view serves other rows.
				Row r = rows.get(row);
				convertView = new ImageView(parent.getContext());
				img = (ImageView) convertView;
				img.setBackgroundColor(0xFFFFFFFF);

				img.setScaleType(ImageView.ScaleType.CENTER);
				img.setOnClickListener(new ThrottledClickListener() {
					@Override
					public void onThrottledClick(View v) {
						ImageView r =  (ImageView) v;
						// row index from tag
						int row = (Integer) r.getTag();
						// Shortcut
						Row rowObj = rows.get(row);
						// toggle checked state
						switch (rowObj.state) {
							// The toggle flips between the unchecked and checked image of a pair,
							// for example 2 becomes 3 and 5 becomes 4.
							case 0:
							case 2:
							case 4:
								rowObj.state += 1;
								break;
							case 1:
							case 3:
							case 5:
								rowObj.state -= 1;
								break;
						}	
						
						// point exists
						int count  = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(calcRotoTrasHandle);
						// The clicked point is sent only when its index is within the calculator's
						// point count.
						if (row < count) {

							// set and get back
							double[] pNtct = { east, north };
							// The clicked point is set with the current origin, which comes back
							// altered and is shown in the edit fields. refreshResults then
							// recomputes every row's state from the calculator's flags.
							NativeLibGmw5ucsa.CalcRotoTras_SettaSoloPntAt(calcRotoTrasHandle, row, pNtct);
							north = pNtct[1];
							east = pNtct[0];
							GEditCoord1.syncCoords(east, north, coord1Edit, coord2Edit, null);
							NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(calcRotoTrasHandle, east, north, scale, rotAngle);
							// update rows
							refreshResults();
						}
					}
				});
			}
			img = (ImageView) convertView;
			img.setTag(row);
			// Tag and image are set on every call, so a reused view shows the state of the row it
			// now represents.
			img.setImageResource(checkDrawables[rows.get(row).state]);
			
			return convertView;
		}

		/**
		 * All four data view types build the same kind of text cell; they differ only by view
		 * type, so reuse stays within each column.
		 */
		private View createDataCell0(int row, int column, View convertView, ViewGroup parent) {
			// just call create cell
			return createTextCell(row, column, convertView, parent);
		}
		private View createDataCell1(int row, int column, View convertView, ViewGroup parent) {
			// just call create cell
			return createTextCell(row, column, convertView, parent);
		}
		private View createDataCell2(int row, int column, View convertView, ViewGroup parent) {
			// just call create cell
			return createTextCell(row, column, convertView, parent);
		}
		private View createDataCell3(int row, int column, View convertView, ViewGroup parent) {
			// just call create cell
			return createTextCell(row, column, convertView, parent);
		}

		/**
		 * The text and tag are set only when the view is created; a reused corner view keeps them.
		 */
		private View createFixedHeaderCell(int row, int column, View convertView, ViewGroup parent) {
			TextView text;
			// init container
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				text = (TextView) convertView;
				text.setTextIsSelectable(false);
				text.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				text.setTypeface(null, Typeface.BOLD);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(getResources().getColor(android.R.color.white));
				text.setText(getResources().getText(R.string.OrizPnt_ColFix));
				text.setTag(row);
			}
			return convertView;
		}

		/**
		 * Styling is applied only to a new view, while the title is set on every call. In
		 * east-north mode, column 1 shows headers[2] and column 2 shows headers[1]; any other
		 * column shows headers[column].
		 */
		private View createHeaderCell(int row, int column, View convertView, ViewGroup parent) {
			// init container
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				TextView head = (TextView) convertView;
				head.setTextIsSelectable(false);
				head.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				head.setTypeface(null, Typeface.BOLD);
				head.setTextColor(getResources().getColor(android.R.color.white));

				// setup gravity
				if (column > 0) 
					head.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				else
					head.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			// rebase of column
			if (column >= 0) {
				// check for coord mode
				if (column == 1 && eastNorthMode) {
					((TextView) convertView).setText(headers[column + 1]);    // reverse coords
				}
				else if (column == 2 && eastNorthMode) {
					((TextView) convertView).setText(headers[column - 1]);    // reverse coords
				}
				else {
					((TextView) convertView).setText(headers[column]);        // normal mode
				}
			}

			// finished
			return convertView;
		}

		/**
		 * Columns after the first are right-aligned on every call. Column 0 keeps the vertical
		 * centring given at creation. The text comes from the row's cells by column index, and
		 * rows outside the list keep whatever text the view had.
		 */
		private View createTextCell(int row, int column, View convertView, ViewGroup parent) {
			TextView text;
			// text cell init
			if (convertView == null) {
				// text init
				convertView = new TextView(parent.getContext());
				text = (TextView) convertView;
				text.setBackgroundColor(0xFFFFFFFF);
				text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
				text.setGravity(Gravity.CENTER_VERTICAL);
			}

			// setup gravity
			if (column > 0)
				((TextView) convertView).setGravity(Gravity.RIGHT);

			// set text
			if (row >= 0 && row < rows.size()) { // row
				Row r = rows.get(row);
				text = (TextView) convertView;
				if (text != null) {
					text.setText(r.cells[column]);
				}
			}

			return convertView;
		}
	}
}
