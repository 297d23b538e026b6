/*
 * Shows a calibration page with a table of points, a choice between two calculation modes and a
 * result area, all driven by one native calculation instance whose handle is kept in calcHandle.
 * onCreateView either creates and runs that instance or takes its handle back from the saved
 * state. It then builds the table rows before filling them with the native results. Radio changes,
 * per-row toggles and onCalibrationFinish all push changes to the instance, recalculate and
 * repaint through updateResults. commitPage reads the variables back and deletes the instance.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Page fragment whose table, radios and result fields mirror the state of the native instance in
 * calcHandle; the inner VertPntAdapter holds only display copies of that state.
 */
public class CalibrVertPntFragment extends BaseCalibrationFragment
{
	//gui
	protected TableFixHeaders	table;
	protected String[]			tableHeaders;
	protected int				headerColor;

	/**
	 * Enabled only when a device is connected and at least one group qualifies; see
	 * updateButtonEnabled.
	 */
	Button 			misButton;
	//area risultati
	TextView		calcResultLabel;
	GEditQuote		scartoQmEdit;
	GEditQuote		scartoMaxEdit;
	//radio punto di calcolo
	RadioButton		mediaRadio;
	RadioButton		pianoRadio;

	/**
	 * Hands oneGroupToElab to the activity so the point selection opens in the matching mode.
	 */
	ThrottledClickListener 	misClickListener = new ThrottledClickListener()
	{
		@Override public void onThrottledClick(View v)
		{
			calibrationActivity.openPunOriSelect(oneGroupToElab);
		}
	};

	/**
	 * Shared by both radios. userChangeEnabled is cleared first because setChecked on the other
	 * radio fires this same listener; with the flag cleared, that nested call does nothing. For
	 * example, a tap on the media radio gives isChecked true, unchecks the piano radio silently,
	 * sets type 0, recalculates and records mediaChecked true and pianoChecked false. Work happens
	 * only on the checking call, never on an unchecking one.
	 */
	CompoundButton.OnCheckedChangeListener radioCheckListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(userChangeEnabled)
			{
				userChangeEnabled = false;
				int newType = -1;
				if(buttonView.getId() == R.id.vertpnt_radMedia)
				{
					pianoRadio.setChecked(!isChecked);
					newType = 0;
				}
				if(buttonView.getId() == R.id.vertpnt_radPiano)
				{
					mediaRadio.setChecked(!isChecked);
					newType = 1;
				}
				if(isChecked)
				{
					NativeLibGmw5ucsa.CalcConvAltez_SetTpCalcPt(calcHandle, newType);
					NativeLibGmw5ucsa.CalcConvAltez_Calcola(calcHandle);
					updateResults();
					mediaChecked = (newType == 0);
					pianoChecked = (newType == 1);
				}

				userChangeEnabled = true;
			}
		}
	};

	/**
	 * Maps checked to type 1 and unchecked to type 0, and keeps the media radio opposite, using
	 * the same guard flag as radioCheckListener.
	 */
	CompoundButton.OnCheckedChangeListener pianoCheckListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(userChangeEnabled)
			{
				userChangeEnabled = false;
				mediaRadio.setChecked(!isChecked);
				int newType = isChecked ? 1 : 0;
				NativeLibGmw5ucsa.CalcConvAltez_SetTpCalcPt(calcHandle, newType);
				NativeLibGmw5ucsa.CalcConvAltez_Calcola(calcHandle);
				updateResults();
				userChangeEnabled = true;
			}
		}
	};

	/**
	 * Cached result text and deviations, written by updateResults and shown again by onResume.
	 * 1.7E200 is the starting value and is stored again whenever the calculation fails.
	 */
	String	resultText = "";
	double	scartoMax = 1.7E200;
	double	scartoQm = 1.7E200;

	/**
	 * Radio states kept across recreation and applied in onResume.
	 */
	boolean pianoChecked = false;
	boolean mediaChecked = false;

	/**
	 * Cleared while a listener changes the radios itself, so those changes are not handled as user
	 * input.
	 */
	boolean userChangeEnabled = true;
	boolean connected=false;// presenza device
	boolean oneGroupToElab = false;
	/**
	 * Zero until onCreateView creates the instance or reads its handle from the saved state.
	 */
	long	calcHandle = 0;//pointer nativo

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage51_localvertpnt, container, false);
		//titolo
		String dialogTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - "
				+ getResources().getString(R.string.VertPnt_DlgTitle);
		getActivity().setTitle(dialogTitle);
		//tabella punti quota
		tableHeaders = getResources().getStringArray(R.array.vertpnt_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);
		table = (TableFixHeaders) rootView.findViewById(R.id.vertpnt_tablePnt);
		VertPntAdapter adapter = new VertPntAdapter(getActivity());
		table.setAdapter(adapter);
		//pulsanti sotto
		misButton = (Button) rootView.findViewById(R.id.vertpnt_btnMis);
		//area risultati
		calcResultLabel = (TextView) rootView.findViewById(R.id.vertpnt_lblCalcResult);
		scartoQmEdit = (GEditQuote) rootView.findViewById(R.id.vertpnt_edtScartoQm);
		scartoMaxEdit = (GEditQuote) rootView.findViewById(R.id.vertpnt_edtScartoMax);
		//radio punto di calcolo
		mediaRadio = (RadioButton) rootView.findViewById(R.id.vertpnt_radMedia);
		pianoRadio = (RadioButton) rootView.findViewById(R.id.vertpnt_radPiano);


		// On a fresh start the connection is checked and the groups are scanned. The scan stops at
		// the first group that passes GrpGps_IsToElabSameConvCoord against the activity's
		// convCoordHandle, so oneGroupToElab stays false when NuGrps is zero.
		if(savedInstanceState == null)
		{
			connected = ((JDlgUserCalibrationMain)getActivity()).isConnectionReady(true);
			long libgps = NativeLibGmw8flce.GetLibGps();

			//test monogruppo
			int NuGrps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libgps);
			for(int iGrp = 0 ; iGrp < NuGrps ; iGrp++)
			{
				long curgrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(libgps, iGrp);
				if(NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(curgrp, calibrationActivity.convCoordHandle))
				{
					oneGroupToElab = true;
					break;
				}
			}

			long pMeridDati = NativeLibGmw8flce.GetMeridDati();
			// The instance is set up in a fixed order (projection type 0, start, calculate) before
			// its calculation point type is read to seed the radios: 0 selects media, any other
			// value selects piano.
			calcHandle = NativeLibGmw5ucsa.CalcConvAltez_NewInstance(calibrationActivity.convCoordHandle, pMeridDati);
			NativeLibGmw5ucsa.CalcConvAltez_SetTpProiez(calcHandle, 0);
			NativeLibGmw5ucsa.CalcConvAltez_StartCalcolaQuota(calcHandle);
			NativeLibGmw5ucsa.CalcConvAltez_Calcola(calcHandle);
			int iMedPiano = NativeLibGmw5ucsa.CalcConvAltez_GetTpCalcPt(calcHandle);
			if(iMedPiano == 0)
			{
				mediaChecked = true;
				pianoChecked = false;
			}
			else
			{
				mediaChecked = false;
				pianoChecked = true;
			}
		}
		else
		{
			// The same native handle is read back from the bundle, so the instance created earlier
			// is reused, not rebuilt.
			connected = savedInstanceState.getBoolean("bIsConnectd");
			oneGroupToElab = savedInstanceState.getBoolean("bOneGrpToElab");
			calcHandle = savedInstanceState.getLong("pCalcConvAltez");
			mediaChecked = savedInstanceState.getBoolean("bCalcMedia");
			pianoChecked = savedInstanceState.getBoolean("bCalcPiano");
		}


		// updateResults updates rows by index through setRow, which calls rows.get, so the rows
		// must already exist or the lookup would throw.
		refreshPointTable();//attenzione all'ordine: prima qui, poi aggiorna numeri con risultati nativi
		updateResults();
		updateButtonEnabled();

		misButton.setOnClickListener(misClickListener);
		// Listeners are attached only after the initial state is applied, so setting up the page
		// does not trigger a recalculation.
		mediaRadio.setOnCheckedChangeListener(radioCheckListener);
		pianoRadio.setOnCheckedChangeListener(radioCheckListener);

		return rootView;
	}


	@Override public void onResume()
	{
		super.onResume();
		// Repaints the cached results. If setChecked changes a radio here, radioCheckListener runs
		// with userChangeEnabled true and recalculates.
		calcResultLabel.setText(resultText);
		scartoQmEdit.setValue(scartoQm);
		scartoMaxEdit.setValue(scartoMax);

		mediaRadio.setChecked(mediaChecked);
		pianoRadio.setChecked(pianoChecked);
	}


	@Override
	public void onCalibrationFinish()
	{
		// Loads the new calibration data into the instance and recalculates, then rebuilds the
		// table and results in the same order as onCreateView.
		NativeLibGmw5ucsa.CalcConvAltez_PrendeDatiCalcolo(calcHandle);
		NativeLibGmw5ucsa.CalcConvAltez_Calcola(calcHandle);

		refreshPointTable();
		updateResults();
	}


	//aggiorna stato immagine pnt
	public void refreshPointTable()
	{
		VertPntAdapter dataSource = (VertPntAdapter)table.getAdapter();
		dataSource.clearRows();

		boolean valid;
		String pointName;

		int [] I1 = new int[1];
		boolean [] B2 = new boolean[2];
		String [] S1 = new String[1];
		double [] D3 = new double[3];
		int Nu = NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(calcHandle);
		for(int iPnt = 0 ; iPnt < Nu ; iPnt++)
		{
			NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt(calcHandle, iPnt, I1, B2, S1, D3);
			valid = B2[0];
			pointName = S1[0];

			int iType;
			if(valid)
				if(B2[1])
					iType = 1;
				else
					iType = 0;
			else if(B2[1])
				iType = 3;
			else
				iType = 2;
			dataSource.addRow(iType, pointName, "", "", "");
		}
	}

	/**
	 * Rewrites each row in place. Numeric cells are filled only when the calculation succeeded and
	 * the point's B2[1] flag is set; otherwise they stay blank. D3[0..2] are formatted in order as
	 * original height, receiver height and residual. Success also sets the deviations and enables
	 * the activity's next button; failure stores 1.7E200 and disables it.
	 */
	public void updateResults()
	{
		VertPntAdapter dataSource = (VertPntAdapter)table.getAdapter();
		boolean valid;
		String pointName;

		int [] I1 = new int[1];
		boolean [] B2 = new boolean[2];
		String [] S1 = new String[1];
		double [] D3 = new double[3];
		boolean CalcOk = NativeLibGmw5ucsa.CalcConvAltez_GetCalcoloOK(calcHandle);
		int Nu = NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(calcHandle);
		for(int iPnt = 0 ; iPnt < Nu ; iPnt++)
		{
			NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt(calcHandle, iPnt, I1, B2, S1, D3);
			valid = B2[0];
			pointName = S1[0];
			int iType;
			if(valid)
				if(B2[1])
					iType = 1;
				else
					iType = 0;
			else if(B2[1])
				iType = 3;
			else
				iType = 2;
			boolean active = B2[1];

			if(!CalcOk || !active)
				dataSource.setRow(iPnt, iType, pointName, "", "", "");
			else
			{
				String originalHeight = NativeLibGdk0lang.MeasUnitUtils_DistToString(D3[0], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
				String receiverHeight = NativeLibGdk0lang.MeasUnitUtils_DistToString(D3[1], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
				String residual = NativeLibGdk0lang.MeasUnitUtils_DistToString(D3[2], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
				dataSource.setRow(iPnt, iType, pointName, originalHeight, receiverHeight, residual);
			}
		}

		boolean bCalibrOK=CalcOk;
		if(bCalibrOK)
		{
			resultText = getResources().getString(R.string.Calibr_CalcResult_ok);
			scartoQm = NativeLibGmw5ucsa.CalcConvAltez_GetScartoQm(calcHandle);
			scartoMax = NativeLibGmw5ucsa.CalcConvAltez_GetScartoMax(calcHandle);

			((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled(true);
		}
		else
		{
			resultText = getResources().getString(R.string.Calibr_CalcResult_err);
			scartoQm = 1.7E200;
			scartoMax = 1.7E200;

			((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled(false);
		}

		calcResultLabel.setText(resultText);
		scartoQmEdit.setValue(scartoQm);
		scartoMaxEdit.setValue(scartoMax);
	}

	public void updateButtonEnabled()
	{
		// Both conditions are fixed when the page is created or restored and are not checked again
		// later.
		misButton.setEnabled(connected && oneGroupToElab);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("bIsConnectd", connected);
		outState.putBoolean("bOneGrpToElab", oneGroupToElab);
		// Only the numeric handle is saved; the native instance it refers to has to outlive the
		// fragment's recreation.
		outState.putLong("pCalcConvAltez", calcHandle);

		// The radio states come from the widgets rather than the fields, so they match what the
		// user last saw.
		outState.putBoolean("bCalcMedia", mediaRadio.isChecked());
		outState.putBoolean("bCalcPiano", pianoRadio.isChecked());

	}

	@Override public void commitPage()
	{
		// GetVars runs first because DeleteInstance ends the instance that it reads from.
		NativeLibGmw5ucsa.CalcConvAltez_GetVars(calcHandle);
		NativeLibGmw5ucsa.CalcConvAltez_DeleteInstance(calcHandle);
	}

	@Override public boolean canGoBack()
	{
		return true;
	}

	/**
	 * Backs the table with one Row per native point, in the same order, so a row index is also the
	 * native point index.
	 */
	public class VertPntAdapter extends BaseTableAdapter
	{


		/**
		 * values holds the four data columns; imageState indexes imageIds.
		 */
		private class Row
		{

			private final String[] values;

			private int imageState;


			private Row(int imageState, String pointName, String originalHeight, String receiverHeight, String residual)
			{
				this.values = new String[]{pointName, originalHeight, receiverHeight, residual};
				this.imageState = imageState;
			}
		}

		/**
		 * Index layout matches iType: bit 0 is the checked state and bit 1 is the red variant, so
		 * 0↔1 and 2↔3 are the toggle pairs.
		 */
		private int[]     imageIds = {R.drawable.lgo_orizpntuncheck_white, R.drawable.lgo_orizpntcheck_white, R.drawable.lgo_orizpntuncheck_red, R.drawable.lgo_orizpntcheck_red};

		/**
		 * Entry 0 is the fixed check column, so data column c uses entry c + 1.
		 */
		private final int[] columnWidths = {40, 150, 120, 120, 120, 120};

		private final float density;
		private ArrayList<Row> rows;

		public VertPntAdapter(Context context)
		{
			rows = new ArrayList<Row>();
			// Density converts the dp sizes in getWidth and getHeight to pixels.
			this.density = context.getResources().getDisplayMetrics().density; //used to convert from dip to pixels
		}


		public void addRow(int imageState, String pointName, String originalHeight, String receiverHeight, String residual)
		{
			rows.add(new Row(imageState, pointName, originalHeight, receiverHeight, residual));
		}

		public void clearRows()
		{
			rows.clear();
			notifyDataChanged();
		}


		/**
		 * Negative indexes are ignored; an index at or past the end throws from rows.get.
		 */
		public void setRow(int rowIndex, int imageState, String pointName, String originalHeight, String receiverHeight, String residual)
		{
			if(rowIndex >= 0)
			{
				Row row = rows.get(rowIndex);
				row.imageState = imageState;
				row.values[0] = pointName;
				row.values[1] = originalHeight;
				row.values[2] = receiverHeight;
				row.values[3] = residual;
				notifyDataChanged();
			}
		}


		@Override
		public int getRowCount()
		{
			return rows.size();
		}


		/**
		 * Column -1 is the fixed image column and row -1 is the header. The corner gives 0, image
		 * cells -1, headers 1, and data columns 0..3 map to 2..5. For example, row 4 column 2
		 * gives 4, which getView routes to getThirdColumnView.
		 */
		@Override
		public int getItemViewType(int row, int column)
		{
			if(column == -1)
			{
				if(row == -1)
					return 0;

				return -1;
			}
			if(row == -1)
				return 1;
			return column + 2;
		}


		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent)
		{
			int itemViewType = getItemViewType(row, column);
			View result;
			switch(itemViewType)
			{
				case 0:
					result = getFixedCornerView(row, column, convertView, parent);
					break;
				case 1:
					result = getHeaderView(row, column, convertView, parent);
					break;
				case 2:
					result = getFirstColumnView(row, column, convertView, parent);
					break;
				case 3:
					result = getSecondColumnView(row, column, convertView, parent);
					break;
				case 4:
					result = getThirdColumnView(row, column, convertView, parent);
					break;
				case 5:
					result = getFourthColumnView(row, column, convertView, parent);
					break;
				case -1:
					result = getRowCheckView(row, column, convertView, parent);
					break;
				default:
					// Reached only if getItemViewType returns a value with no case.
					throw new RuntimeException("wtf?");
			}
			return result;
		}


		private View getFirstColumnView(int row, int column, View convertView, ViewGroup parent)
		{
			return getCellView(row, column, convertView, parent);
		}


		private View getSecondColumnView(int row, int column, View convertView, ViewGroup parent)
		{
			return getCellView(row, column, convertView, parent);
		}


		private View getThirdColumnView(int row, int column, View convertView, ViewGroup parent)
		{
			return getCellView(row, column, convertView, parent);
		}


		private View getFourthColumnView(int row, int column, View convertView, ViewGroup parent)
		{
			return getCellView(row, column, convertView, parent);
		}


		/**
		 * The corner is filled only when its view is created; a reused view already carries the
		 * same text.
		 */
		private View getFixedCornerView(int row, int column, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());

				convertView.setBackgroundColor(headerColor);


				TextView textView = (TextView)convertView;
				textView.setTextIsSelectable(false);

				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);

				textView.setTypeface(null, Typeface.BOLD);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(android.R.color.white));
				textView.setText(getResources().getText(R.string.OrizPnt_ColFix));
				textView.setTag(row);
			}

			return convertView;

		}


		private View getRowCheckView(int row, int column, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new ImageView(parent.getContext());

				ImageView imageView = (ImageView)convertView;
				imageView.setBackgroundColor(Color.WHITE);

				imageView.setScaleType(ImageView.ScaleType.CENTER);

				// Flips the row's check bit (0↔1, 2↔3) for immediate feedback, then inverts the
				// same point in the native instance. updateResults then rewrites every row,
				// including this icon's state, from the native data. The bounds check keeps a
				// stale tag from reaching native code.
				imageView.setOnClickListener(new ThrottledClickListener()
				{
					@Override public void onThrottledClick(final View v)
					{
						Row row = rows.get((Integer)((ImageView)v).getTag());
						switch(row.imageState)
						{
							case 0:
							case 2:
								row.imageState++;
								break;
							case 1:
							case 3:
								row.imageState--;
								break;
						}
						final int iPnt = (Integer)((ImageView)v).getTag();
						if(iPnt < NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(calcHandle))
							NativeLibGmw5ucsa.CalcConvAltez_InvertConsPntAt(calcHandle, iPnt);

						updateResults();
					}
				});
			}
			// The row index is stored in the tag so the click handler can find the row again.
			// A reused cell comes from another row, so tag and icon are set on every call.
			final Row currentRow = rows.get(row);
			ImageView imageView = (ImageView)convertView;
			imageView.setTag(row);
			imageView.setImageResource(imageIds[currentRow.imageState]);
			return convertView;
		}


		/**
		 * Style and alignment are set once per created view: column 0 is left-aligned and the
		 * others right-aligned. The text is set on every call, because a reused view may come from
		 * another column.
		 */
		private View getHeaderView(int row, int column, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				TextView textView = (TextView)convertView;
				textView.setTextIsSelectable(false);

				textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);


				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextColor(getResources().getColor(android.R.color.white));

				if(column > 0)
				{
					textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				else
				{
					textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}

			if(column >= 0)
			{
				((TextView)convertView).setText(tableHeaders[column]);
			}


			return convertView;
		}


		/**
		 * Data columns after the first are right-aligned. Rows outside 0..size-1 return the view
		 * without changing its text.
		 */
		private View getCellView(int row, int column, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());
				TextView textView = (TextView)convertView;

				textView.setBackgroundColor(Color.WHITE);
				textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			if(column > 0)
			{
				TextView textView = (TextView)convertView;
				textView.setGravity(Gravity.RIGHT);
			}
			if(row >= 0)
			{
				if(row < rows.size())
				{
					final Row currentRow = rows.get(row);


					TextView textView = (TextView)convertView;
					if(textView != null)
					{
						// The values array is indexed by data column 0..3: pointName, originalHeight,
						// receiverHeight, residual.
						textView.setText(currentRow.values[column]);


					}
				}
			}


			return convertView;
		}


		@Override
		public int getWidth(int column)
		{
			// For example, at density 2.0 column 0 is 150 × 2 = 300 px, and the fixed column (-1)
			// is 40 × 2 = 80 px.
			return Math.round(columnWidths[column + 1] * density); //add one for fixed column
		}


		@Override
		public int getHeight(int row)
		{
			// The header row is 35 dp and data rows are 45 dp. At density 1.5 the header is
			// round(52.5) = 53 px and a data row is round(67.5) = 68 px.
			int rowHeight = row == -1 ? 35 : 45;
			return Math.round(rowHeight * density);
		}


		@Override
		public int getColumnCount()
		{
			// Four data columns; the fixed image column is not counted here.
			return 4;
		}


		@Override
		public int getViewTypeCount()
		{
			return 6;
		}

	}

}
