/*
 * Lets the user view and edit one GPS antenna setup of a profile, either the rover antenna or the
 * base antenna, and writes the result back to the profile and the native layer. onCreateView loads
 * a fixed table of antenna models, picks rover or base from the profile's m_nTypeRic and the
 * "bAntennaBase" argument, and fills buffered fields from the profile or from saved state. onPause
 * copies the controls into those fields and onResume copies them back, so those fields are the
 * state shared by lifecycle calls and listeners. canGoBack checks the edits, stores them in the
 * profile and asks the native layer for the effective antenna height, and commitSettings applies
 * the antenna mode to the GPS instruments when readOnly is set.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Class that provide a fragment for making the default strument profile tuning
 * (Antenna setup)
 */
public class AntennaPage extends ProfileFragmentBase {
	// defining interface components
	TextView altitudeLabel;
	TextView detailsLabel;
	Spinner antennaTypeSpinner;
	GEditDist altitudeEdit;
	CheckBox offsetCheck;
	GEditDist offsetEdit;
	Spinner antennaModelSpinner;
	GEditDist radiusEdit;
	GEditDist ptMisEdit;
	GEditDist baseAntEdit;
	/**
	 * Model table built by loadAntennaModels. The model spinner shows a separate adapter made from
	 * the same names array, so a spinner position is used as an index into this adapter to reach
	 * the model's id and its three dimensions.
	 */
	ArrayAdapter<Waypoint> antennaAdapter;

	// listener for the defalt antenna offset check button
	CompoundButton.OnCheckedChangeListener offsetCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Checking puts back defaultOffset, which is the value kept at the last uncheck, or
			// its initial value if the box was never unchecked. Unchecking first keeps the shown
			// value in both offsetValue and defaultOffset so a later check restores it, then
			// zeroes and disables the edit, so zero is what canGoBack will store.
			if (arg1) {
				// getting the last specified value
				offsetEdit.setValue(defaultOffset);
				offsetEdit.setEnabled(true);
			} else {
				// saving the actual value into the variable to use later and
				// disabling the control
				offsetValue = offsetEdit.getValue();
				defaultOffset = offsetValue;
				offsetEdit.setValue(0.0);
				offsetEdit.setEnabled(false);
			}
		}
	};

	// listener for antenna model selection
	AdapterView.OnItemSelectedListener antennaSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int newAntennaIndex, long arg3) {
			// if a new antenna model was selected ...
			if (antennaIndex != newAntennaIndex) {
				// Only a real change of model reloads the three dimension fields. Re-selecting the
				// same position, as a setSelection with the restored antennaIndex does, keeps the
				// values the user typed. The new index is recorded first so onSaveInstanceState
				// saves it.
				antennaIndex = newAntennaIndex;
				// if it is the current or the custom one ...
				if ((antennaAdapter.getItem(newAntennaIndex).id == 0)
						|| (antennaAdapter.getItem(newAntennaIndex).id == 1000)) {
					// Entries with id 0 or 1000 carry no fixed dimensions, so their values come
					// from the antenna this page edits: the rover when m_nTypeRic is 1 and the
					// base was not requested, and the base otherwise. This is the same rover/base
					// test used in onCreateView and canGoBack.
					if ((profile.m_stGps.m_nTypeRic == 1) && (!antennaBase)) {
						// retrieve current values
						radius = profile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius;
						ptMisHeight = profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis;
						baseAntHeight = profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase;
					} else {
						// retrieve current values
						radius = profile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius;
						ptMisHeight = profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis;
						baseAntHeight = profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase;
					}
				} else {
					// set the values
					radius = antennaAdapter.getItem(newAntennaIndex).latitude;
					// Fixed models keep their dimensions in the Waypoint coordinate fields:
					// latitude holds the radius, longitude the height on the measuring point and
					// altitude the height on the base. onCreateView uses the same mapping.
					ptMisHeight = antennaAdapter.getItem(newAntennaIndex).longitude;
					baseAntHeight = antennaAdapter.getItem(newAntennaIndex).altitude;
				}
				// The edits are refreshed here because the buffered fields alone reach the
				// controls only in onResume.
				radiusEdit.setValue(radius);
				ptMisEdit.setValue(ptMisHeight);
				baseAntEdit.setValue(baseAntHeight);
			}
			// Runs on every selection, whether it changed or not. The dimension edits are enabled
			// for id 0 or 1000 and locked for fixed models, even on a callback that reloads
			// nothing.
			updateInputsEnabled();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	// flags and dock variables
	int typeAlt = -1;
	double valueAlt = 0.0;
	boolean offsetChecked = false;
	double offsetValue = 0.0;
	/**
	 * Position in antennaAdapter of the selected model. It stays -1 if the profile's model id
	 * matches no table entry.
	 */
	int antennaIndex = -1;
	double radius = 0.0;
	double ptMisHeight = 0.0;
	double baseAntHeight = 0.0;
	/**
	 * True when the caller asked for the base antenna through the bAntennaBase argument. This
	 * forces the base branch even when m_nTypeRic is 1.
	 */
	boolean antennaBase = false;
	// temporary storage for the offset value
	double defaultOffset = 0.109;

	/**
	 * Builds the model table in a fixed order, pairing each resource id with its name by position,
	 * so both resource arrays must hold at least 32 entries. Each entry stores radius, height on
	 * the measuring point and height on the base. Entries 0, 11 and 20 have all three at zero.
	 */
	public void loadAntennaModels(final View rootView) {
		antennaAdapter = new ArrayAdapter<Waypoint>(rootView.getContext(),
				android.R.layout.simple_spinner_item);
		int[] antIds = getResources().getIntArray(R.array.Antenna_Model);
		String[] antNames = getResources().getStringArray(
				R.array.DatiAnt_SpinModelAnt);
		// adding the known antenna models
		antennaAdapter.add(new Waypoint(antIds[0], antNames[0], 0.000, 0.000,
				0.000));
		antennaAdapter.add(new Waypoint(antIds[1], antNames[1], 0.1215, 0.0210,
				0.0540));
		antennaAdapter.add(new Waypoint(antIds[2], antNames[2], 0.1855, 0.0546,
				0.1131));
		antennaAdapter.add(new Waypoint(antIds[3], antNames[3], 0.1630, 0.0773,
				0.0803));
		antennaAdapter.add(new Waypoint(antIds[4], antNames[4], 0.0897, 0.0268,
				0.0543));
		antennaAdapter.add(new Waypoint(antIds[5], antNames[5], 0.0897, 0.0175,
				0.0450));
		antennaAdapter.add(new Waypoint(antIds[6], antNames[6], 0.1000, 0.0093,
				0.0368));
		antennaAdapter.add(new Waypoint(antIds[7], antNames[7], 0.1900, 0.0628,
				0.0973));
		antennaAdapter.add(new Waypoint(antIds[8], antNames[8], 0.1900, 0.0598,
				0.0943));
		antennaAdapter.add(new Waypoint(antIds[9], antNames[9], 0.1900, 0.0604,
				0.0949));
		antennaAdapter.add(new Waypoint(antIds[10], antNames[10], 0.1900,
				0.0589, 0.0934));
		antennaAdapter.add(new Waypoint(antIds[11], antNames[11], 0.0000,
				0.0000, 0.0000));
		antennaAdapter.add(new Waypoint(antIds[12], antNames[12], 0.07630,
				0.0755, 0.1060));
		antennaAdapter.add(new Waypoint(antIds[13], antNames[13], 0.07630,
				0.0775, 0.1080));
		antennaAdapter.add(new Waypoint(antIds[14], antNames[14], 0.07755,
				0.0715, 0.1020));
		antennaAdapter.add(new Waypoint(antIds[15], antNames[15], 0.07755,
				0.0715, 0.1020));
		antennaAdapter.add(new Waypoint(antIds[16], antNames[16], 0.0958,
				0.0476, 0.2156));
		antennaAdapter.add(new Waypoint(antIds[17], antNames[17], 0.0890,
				0.0381, 0.0933));
		antennaAdapter.add(new Waypoint(antIds[18], antNames[18], 0.0975,
				0.0488, 0.2168));
		antennaAdapter.add(new Waypoint(antIds[19], antNames[19], 0.0975,
				0.0533, 0.2213));
		antennaAdapter.add(new Waypoint(antIds[20], antNames[20], 0.0000,
				0.0000, 0.0000));
		antennaAdapter.add(new Waypoint(antIds[21], antNames[21], 0.0890,
				0.0380, 0.0932));
		antennaAdapter.add(new Waypoint(antIds[22], antNames[22], 0.0950,
				0.0257, 0.0557));
		antennaAdapter.add(new Waypoint(antIds[23], antNames[23], 0.1000,
				0.09470, 0.09470));
		antennaAdapter.add(new Waypoint(antIds[24], antNames[24], 0.1000,
				0.05999, 0.05867));
		antennaAdapter.add(new Waypoint(antIds[25], antNames[25], 0.0975,
				0.0484, 0.2164));
		antennaAdapter.add(new Waypoint(antIds[26], antNames[26], 0.0890,
				0.0367, 0.0919));
		antennaAdapter.add(new Waypoint(antIds[27], antNames[27], 0.0890,
				0.0379, 0.0931));
		antennaAdapter.add(new Waypoint(antIds[28], antNames[28], 0.1000,
				0.05999, 0.05867));
		antennaAdapter.add(new Waypoint(antIds[29], antNames[29], 0.0950,
				0.0257, 0.0557));
		antennaAdapter.add(new Waypoint(antIds[30], antNames[30], 0.100,
				0.15180, 0.1518));
		antennaAdapter.add(new Waypoint(antIds[31], antNames[31], 0.100,
				0.15670, 0.1567));
		antennaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// inflating the layout of this fragment
		final View rootView = inflater.inflate(
				R.layout.lps_fragment_mercurio_profpagedatiantenna_gps05,
				container, false);

		// Must run before the profile lookup below, which searches antennaAdapter for the stored
		// model id, and before any listener is attached, since both read the table.
		loadAntennaModels(rootView);

		// getting the components
		altitudeLabel = (TextView) rootView.findViewById(R.id.datiantenna_lblAlt);
		detailsLabel = (TextView) rootView.findViewById(R.id.datiantenna_lblDati);
		// Moving focus to the label means no edit holds focus when the page opens.
		detailsLabel.setFocusable(true);
		detailsLabel.setFocusableInTouchMode(true);
		detailsLabel.requestFocus();
		antennaTypeSpinner = (Spinner) rootView
				.findViewById(R.id.datiantenna_cmbTypeAlt);
		altitudeEdit = (GEditDist) rootView.findViewById(R.id.datiantenna_edtAlt);
		offsetCheck = (CheckBox) rootView.findViewById(R.id.datiantenna_chkOffset);
		offsetEdit = (GEditDist) rootView.findViewById(R.id.datiantenna_edtOffset);
		antennaModelSpinner = (Spinner) rootView
				.findViewById(R.id.datiantenna_cmbModel);
		radiusEdit = (GEditDist) rootView.findViewById(R.id.datiantenna_edtRaggio);
		ptMisEdit = (GEditDist) rootView.findViewById(R.id.datiantenna_edtCfPtMis);
		baseAntEdit = (GEditDist) rootView
				.findViewById(R.id.datiantenna_edtCfBaseAnt);

		// setting the spinner adapters
		ArrayAdapter<CharSequence> altitudeModeAdapter = ArrayAdapter
				.createFromResource(rootView.getContext(),
						R.array.DatiAnt_SpinTypeAlt,
						android.R.layout.simple_spinner_item);
		altitudeModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		antennaTypeSpinner.setAdapter(altitudeModeAdapter);
		// adapter for model choice
		ArrayAdapter<CharSequence> antennaModelAdapter = ArrayAdapter
				.createFromResource(rootView.getContext(),
						R.array.DatiAnt_SpinModelAnt,
						android.R.layout.simple_spinner_item);
		antennaModelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner gets its own adapter from DatiAnt_SpinModelAnt, the same names array used
		// for the table, so position i here is entry i of antennaAdapter.
		antennaModelSpinner.setAdapter(antennaModelAdapter);

		// checking whether the base antenna is being edited
		if (getArguments() != null) {
			// Without arguments antennaBase stays false, and the page follows the profile's
			// m_nTypeRic alone.
			antennaBase = getArguments().getBoolean("bAntennaBase");
		}

		// The base layout applies when m_nTypeRic is 0 or the base was requested explicitly. The
		// title gets the profile dialog prefix only when the page is hosted by
		// JDlgUserProfileMain.
		if ((profile.m_stGps.m_nTypeRic == 0) || (antennaBase)) {
			// edit/display base
			String basetitle;
			if (getActivity().getClass() == JDlgUserProfileMain.class) {
				basetitle = getResources().getString(
						R.string.ProfileStrum_DlgTitle)
						+ " - "
						+ getResources().getString(
								R.string.DatiAnt_dlgTitleBase);
			} else {
				basetitle = getResources().getString(
						R.string.DatiAnt_dlgTitleBase);
			}

			getActivity().setTitle(basetitle);

			// The altitude and offset controls are kept only when readOnly is set or the base was
			// requested. Otherwise the base view shows just the model and its dimensions.
			if ((readOnly) || antennaBase) {
				// show all base data
			} else {
				// hide altitud combo
				altitudeLabel.setVisibility(View.GONE);
				antennaTypeSpinner.setVisibility(View.GONE);
				altitudeEdit.setVisibility(View.GONE);
				// hide offset controls
				offsetCheck.setVisibility(View.GONE);
				offsetEdit.setVisibility(View.GONE);
			}
		} else {
			// edit/display Rover
			String rovertitle;
			if (getActivity().getClass() == JDlgUserProfileMain.class) {
				rovertitle = getResources().getString(
						R.string.ProfileStrum_DlgTitle)
						+ " - "
						+ getResources().getString(
								R.string.DatiAnt_dlgTitleRover);
			} else {
				rovertitle = getResources().getString(
						R.string.DatiAnt_dlgTitleRover);
			}
			getActivity().setTitle(rovertitle);
		}

		// A fresh start reads the buffered values from the profile, and a recreated fragment reads
		// the keys written by onSaveInstanceState. Either way the controls are filled later, in
		// onResume.
		if (savedInstanceState == null) {
			// retrieving data altitude mode and antenna type
			if ((profile.m_stGps.m_nTypeRic == 1) && (!antennaBase)) {
				// rover
				typeAlt = profile.m_stGps.m_stRover.m_stAntenna.m_nAntHType;
				valueAlt = profile.m_stGps.m_stRover.m_stAntenna.m_nAntHMis;
				offsetChecked = profile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma != 0.0;
				offsetValue = profile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma;
				// searching antenna model
				int currentModel = profile.m_stGps.m_stRover.m_stAntenna.m_nAntModel;
				// Linear search by id: the first matching entry wins and the loop stops. Example:
				// a stored model id equal to antIds[3] sets antennaIndex to 3, radius to 0.1630
				// and the heights to 0.0773 and 0.0803 from the table, unless that id is 0 or
				// 1000.
				for (int i = 0; i < antennaAdapter.getCount(); i++) {
					Waypoint antenna = antennaAdapter.getItem(i);
					if (antenna.id == currentModel) {
						antennaIndex = i;
						// if it is custom or current
						if ((currentModel == 0) || (currentModel == 1000)) {
							// taking values from the profile
							radius = profile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius;
							ptMisHeight = profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis;
							baseAntHeight = profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase;
						} else {
							// retrieving values from spinner item
							radius = antenna.latitude;
							ptMisHeight = antenna.longitude;
							baseAntHeight = antenna.altitude;
						}
						break;
					}
				}
			} else {
				// base
				typeAlt = profile.m_stGps.m_stBase.m_stAntenna.m_nAntHType;
				valueAlt = profile.m_stGps.m_stBase.m_stAntenna.m_nAntHMis;
				// don't set offset for base
				offsetChecked = false;
				// The check box starts unchecked for the base, while offsetValue still takes the
				// base's stored offset.
				offsetValue = profile.m_stGps.m_stBase.m_stAntenna.m_dOffsetPrisma;
				// retrieving antenna model
				int currentModel = profile.m_stGps.m_stBase.m_stAntenna.m_nAntModel;
				for (int i = 0; i < antennaAdapter.getCount(); i++) {
					Waypoint antenna = antennaAdapter.getItem(i);
					if (antenna.id == currentModel) {
						antennaIndex = i;
						// if it is custom or current
						if ((currentModel == 0) || (currentModel == 1000)) {
							// taking values from the profile
							radius = profile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius;
							ptMisHeight = profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis;
							baseAntHeight = profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase;
						} else {
							// retrieving values from spinner item
							radius = antenna.latitude;
							ptMisHeight = antenna.longitude;
							baseAntHeight = antenna.altitude;
						}
						break;
					}
				}
			}
		} else {
			// restoring previous instance
			typeAlt = savedInstanceState.getInt("nTypeAlt");
			valueAlt = savedInstanceState.getDouble("dValueAlt");
			offsetChecked = savedInstanceState.getBoolean("bChkOffset");
			offsetValue = savedInstanceState.getDouble("dValueOffset");
			antennaIndex = savedInstanceState.getInt("nTypeAntSel");
			radius = savedInstanceState.getDouble("dValueRaggio");
			ptMisHeight = savedInstanceState.getDouble("dValueCfPtMis");
			baseAntHeight = savedInstanceState.getDouble("dValueCfBaseAnt");
		}

		// setting up listeners
		offsetCheck.setOnCheckedChangeListener(offsetCheckListener);
		// Listeners are attached only after the buffered values are set, so their first callbacks
		// compare against the loaded antennaIndex.
		antennaModelSpinner.setOnItemSelectedListener(antennaSelectListener);

		return rootView;
	}

	@Override
	public void onPause() {
		// keeping the values shown, so onResume puts them back
		typeAlt = antennaTypeSpinner.getSelectedItemPosition();
		// Reading the controls here keeps typed values across a pause, since onResume overwrites
		// every control from these fields.
		valueAlt = altitudeEdit.getValue();
		offsetChecked = offsetCheck.isChecked();
		offsetValue = offsetEdit.getValue();
		radius = radiusEdit.getValue();
		ptMisHeight = ptMisEdit.getValue();
		baseAntHeight = baseAntEdit.getValue();
		super.onPause();
	}

	public void onResume() {
		super.onResume();

		// setting interface components
		antennaTypeSpinner.setSelection(typeAlt);
		// The altitude mode is a spinner position, and canGoBack stores that position directly as
		// m_nAntHType.
		altitudeEdit.setValue(valueAlt);
		offsetCheck.setEnabled((profile.m_stGps.m_nTypeRic == 1)
				&& (!antennaBase));
		offsetCheck.setChecked(offsetChecked);
		// The offset edit is enabled whenever the buffered offset is non-zero. The check box is
		// enabled only for the rover, so it cannot be toggled in the base view.
		offsetEdit.setEnabled(offsetValue != 0.0);
		offsetEdit.setValue(offsetValue);
		// If the spinner reports this selection, the index equals antennaIndex, so the listener
		// keeps the dimension fields and only updates which edits are enabled.
		antennaModelSpinner.setSelection(antennaIndex);
		radiusEdit.setValue(radius);
		ptMisEdit.setValue(ptMisHeight);
		baseAntEdit.setValue(baseAntHeight);
	}

	public void updateInputsEnabled() {

		// do not allow the user to enter a value if it is not appropriate (for
		// customized or current model, allow changes)
		int selIndex = antennaModelSpinner.getSelectedItemPosition();
		// Ids 0 and 1000 are the only models whose three dimensions the user may type; every other
		// model takes them from the table. The spinner position is used as an index into
		// antennaAdapter, as elsewhere.
		if ((antennaAdapter.getItem(selIndex).id == 1000)
				|| (antennaAdapter.getItem(selIndex).id == 0)) {
			radiusEdit.setEnabled(true);
			ptMisEdit.setEnabled(true);
			baseAntEdit.setEnabled(true);
		} else {
			radiusEdit.setEnabled(false);
			ptMisEdit.setEnabled(false);
			baseAntEdit.setEnabled(false);
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// setting saved values
		savedInstanceState.putInt("nTypeAlt",antennaTypeSpinner.getSelectedItemPosition());
		// The altitude, offset and dimension values are saved from the controls rather than from
		// the buffered fields, so they reflect the latest typing even without an onPause in
		// between.
		savedInstanceState.putDouble("dValueAlt", altitudeEdit.getValue());
		savedInstanceState.putBoolean("bChkOffset", offsetCheck.isChecked());
		savedInstanceState.putDouble("dValueOffset", offsetEdit.getValue());
		// The index is saved from the field, and the spinner position goes under a separate key.
		// onCreateView restores only the field.
		savedInstanceState.putInt("nTypeAntSel", antennaIndex);
		savedInstanceState.putInt("nTypeAnt",antennaModelSpinner.getSelectedItemPosition());
		savedInstanceState.putDouble("dValueRaggio", radiusEdit.getValue());
		savedInstanceState.putDouble("dValueCfPtMis", ptMisEdit.getValue());
		savedInstanceState.putDouble("dValueCfBaseAnt",baseAntEdit.getValue());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean canGoBack() {
		// All five values are read once and reused for both the limit check and the profile write.
		// ptMisValue holds the radius edit, baseAntValue the measuring-point height and
		// raggioValue the base height, and each is written to the matching profile field below.
		double altValue = altitudeEdit.getValue();
		double offsetValue = offsetEdit.getValue();
		double ptMisValue = radiusEdit.getValue();
		double baseAntValue = ptMisEdit.getValue();
		double raggioValue = baseAntEdit.getValue();

		// A single value above the native limit is enough to block leaving the page with an error
		// toast, and the profile is left untouched.
		if (NativeLibMercurio.isAboveLimit(altValue)
				|| NativeLibMercurio.isAboveLimit(offsetValue)
				|| NativeLibMercurio.isAboveLimit(ptMisValue)
				|| NativeLibMercurio.isAboveLimit(baseAntValue)
				|| NativeLibMercurio.isAboveLimit(raggioValue)) {
			CustomToast.makeErrorToast(getActivity().getBaseContext(),
					R.string.ToastMsgValueValMiss, Toast.LENGTH_LONG).show();
			return false;
		} else {
			// copying the data to the profile vault
			if ((profile.m_stGps.m_nTypeRic == 1) && (!antennaBase)) {
				// rover
				profile.m_stGps.m_stRover.m_stAntenna.m_nAntHType = antennaTypeSpinner.getSelectedItemPosition();
				// Only the rover branch writes m_dOffsetPrisma; the base branch leaves the stored
				// base offset as it is. The model id is found through the spinner position in
				// antennaAdapter.
				profile.m_stGps.m_stRover.m_stAntenna.m_nAntHMis = altValue;
				profile.m_stGps.m_stRover.m_stAntenna.m_dOffsetPrisma = offsetValue;
				profile.m_stGps.m_stRover.m_stAntenna.m_nAntModel = antennaAdapter
						.getItem(antennaModelSpinner
								.getSelectedItemPosition()).id;
				profile.m_stGps.m_stRover.m_stAntenna.m_nAntRadius = ptMisValue;
				profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnPtMis = baseAntValue;
				profile.m_stGps.m_stRover.m_stAntenna.m_nHCFOnBase = raggioValue;
			} else {
				// base
				profile.m_stGps.m_stBase.m_stAntenna.m_nAntHType = antennaTypeSpinner.getSelectedItemPosition();
				profile.m_stGps.m_stBase.m_stAntenna.m_nAntHMis = altValue;
				profile.m_stGps.m_stBase.m_stAntenna.m_nAntModel = antennaAdapter
						.getItem(antennaModelSpinner
								.getSelectedItemPosition()).id;
				profile.m_stGps.m_stBase.m_stAntenna.m_nAntRadius = ptMisValue;
				profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnPtMis = baseAntValue;
				profile.m_stGps.m_stBase.m_stAntenna.m_nHCFOnBase = raggioValue;
			}

			// The profile is pushed to the native handle before the effective-height calculation,
			// which is given only profileHandle.
			NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
			// before exiting, calculate effective altitude: check if might
			// continue
			boolean nextPage = true;
			// For the rover the calculation always runs. For the base it runs only when readOnly
			// is set; otherwise nextPage stays true and the base effective height is fetched
			// without a new calculation.
			if ((profile.m_stGps.m_nTypeRic == 1) && (!antennaBase)) {
				nextPage = NativeLibGmw2scom
						.UserProfile_CalcAltAntEffRover(profileHandle);
			} else {
				if (readOnly) {
					nextPage = NativeLibGmw2scom
							.UserProfile_CalcAltAntEffBase(profileHandle);
				}
			}

			// On success the native effective height is copied into the Java profile object. On
			// failure the same error toast as the limit check is shown and the page stays open.
			if (nextPage) {
				// fetching effective values and updating the profile
				if ((profile.m_stGps.m_nTypeRic == 1) && (!antennaBase)) {
					profile.m_stGps.m_stRover.m_stAntenna.m_nAntHEff = NativeLibGmw2scom
							.UserProfile_GetAntennaRoverAntHEff(profileHandle);
				} else {
					profile.m_stGps.m_stBase.m_stAntenna.m_nAntHEff = NativeLibGmw2scom
							.UserProfile_GetAntennaBaseAntHEff(profileHandle);
				}
			} else {
				// display alert on no success
				CustomToast.makeErrorToast(getActivity().getBaseContext(),
						R.string.ToastMsgValueValMiss, Toast.LENGTH_LONG).show();
			}
			// True lets the page be left; false keeps it open.
			return nextPage;
		}
	}

	@Override
	public void commitSettings() {
		// overriding the commit method from the predecessor

		// applying the antenna mode to the GPS instruments
		if (readOnly) {
			// Only when readOnly is set are the profile's antenna settings applied to the GPS
			// instruments object obtained from the native layer; otherwise this method does
			// nothing.
			NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaMode(
					NativeLibGmw8flce.GetStrumentiGps(), profileHandle);
		}
	}
}
