/*
 * Lets the user edit a map projection held in a native data object, whose handle comes in the
 * intent extra pProjData; the extra bAdd separates a new projection from an existing one. onCreate
 * loads the name, region, notes, type and datum from the native object or from the saved bundle.
 * It then calls fillControls, which fills the type and datum spinners and has updateParamFields
 * lay out up to seven value fields as ParamLayout describes for the current type. Picking a type
 * writes it to the native object at once and, after the first selection, resets the fields to
 * defaults. OK checks the name, datum and values, writes them all back and finishes with
 * RESULT_OK; the back key finishes with RESULT_CANCELED.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GTextView;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordDisplayMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

/** Dialog per definire i parametri della proiezione. */
public class JDlgUserProjParams extends ActionBarActivity {

	// definisce la struttura dei parametri di una proiezione
	class ParamLayout
	{
		/**
		 * Native projection handle whose current type decides which layout getParamInfos returns.
		 */
		private long projData;

		public ParamLayout( long projData ) { this.projData = projData; }

		/**
		 * Returns one ParamInfo per value field, in field order: 5 entries for most types, 6 for
		 * Albers and oblique Mercator, and 7 for Lambert, the only type that fills every slot.
		 */
		public ParamInfo[] getParamInfos()
		{
			boolean eastFirst;
			int id1, id2;
			// Reads the coordinate display mode from a freshly allocated unit system so that the
			// two false-origin labels follow the user's east/north order.
			long currMeasUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(currMeasUnitSystem);
			eastFirst = (NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(currMeasUnitSystem))
					== NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			// id1 and id2 always hold the two different labels, swapped by the mode: with
			// east-north display the Coord1 field is labelled east, otherwise north.
			id1 = eastFirst ? R.string.projdata_east0 : R.string.projdata_north0;
			id2 = !eastFirst ? R.string.projdata_east0 : R.string.projdata_north0;

			// typeOf never returns null, so one of the cases below always replaces the
			// placeholder array of seven nulls.
			ProjType projType = typeOf(NativeLibGc2cogr.ProjData_GetType(projData));

			ParamInfo[] infos = new ParamInfo[7];
			// definizione dei label, valori default, visibilità decimali
			switch (projType)
			{
				// Albers and Lambert share their first six entries, standard parallels first;
				// Lambert adds a scale factor as the seventh.
				case ePtAlbersEqualArea:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_southlat, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_northlat, Math.PI / 6, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;

				case ePtLambert:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_southlat, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_northlat, Math.PI / 6, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false),
							new ParamInfo(R.string.projdata_scale, 1.0, enumMeasUnitValue.eMuvDouble, true, false)
					};
					break;

				// In every layout the Coord1 entry is directly followed by Coord2, which
				// updateParamFields and the OK handler rely on when they read index i+1 or i-1.
				case ePtTransverseMerc:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_centralmeridian, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_scale, 1.0, enumMeasUnitValue.eMuvDouble, true, false),
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;

				// Here the axis azimuth is marked as an angle, so updateParamFields decorates its
				// label with the angle unit.
				case ePtObliqueMerc:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_axisazimuth, 0.0, enumMeasUnitValue.eMuvDouble, false, true),
							new ParamInfo(R.string.projdata_scale, 1.0, enumMeasUnitValue.eMuvDouble, true, false),
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;

				case ePtCassiniSoldner:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_axisazimuth, 0.0, enumMeasUnitValue.eMuvDist, false, true),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;

				case ePtDoubleStereographic:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_scale, 1.0, enumMeasUnitValue.eMuvDouble, true, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;

				case ePtStereographic:
					infos = new ParamInfo[]{
							new ParamInfo(R.string.projdata_lat0, 0.0, enumMeasUnitValue.eMuvLat, false, false),
							new ParamInfo(R.string.projdata_lon0, 0.0, enumMeasUnitValue.eMuvLon, false, false),
							new ParamInfo(R.string.projdata_scale, 1.0, enumMeasUnitValue.eMuvDouble, true, false),
							new ParamInfo(id1, 0.0, enumMeasUnitValue.eMuvCoord1, false, false),
							new ParamInfo(id2, 0.0, enumMeasUnitValue.eMuvCoord2, false, false)
					};
					break;
			}
			return infos;
		}
	}

	/**
	 * Describes one value field: its resolved label, default value, measurement type, whether it
	 * uses the scale decimals and whether its label gets an angle unit.
	 */
	class ParamInfo
	{
		public String label;
		public double defaultValue;
		public enumMeasUnitValue valueType;
		public boolean showDecimals;
		public boolean isAngle;

		public ParamInfo( int labelId, double defaultValue, enumMeasUnitValue valueType, boolean showDecimals, boolean isAngle ) {
			// As an inner class it resolves the label through the activity's resources, so it can
			// only be built while the activity exists.
			this.label = getResources().getString( labelId );
			this.defaultValue = defaultValue;
			this.valueType = valueType;
			this.showDecimals = showDecimals;
			this.isAngle = isAngle;
		}
	}
	GEditText nameEdit;
	GEditText regionEdit;
	GEditText notesEdit;
	GSpinner typeSpinner;
	GSpinner datumSpinner;
	/**
	 * The seven value edits and their labels, indexed like the ParamInfo array; slots past the
	 * layout's length are hidden.
	 */
	GEditMultiType[] valueEdits;
	GTextView[] labelViews;
	ArrayAdapter<String> datumAdapter;
	PairArrayAdapter<Integer> typeAdapter;
	/**
	 * Spinner positions, with -1 meaning nothing selected; onCreate and onActivityResult pass them
	 * to setSelection.
	 */
	int selectedType;
	int selectedDatum;
	Button okButton;
	Button datumButton;
	String projName;
	String projRegion;
	String projNotes;
	String originalName;
	/**
	 * The seven field values saved to and restored from the bundle under the keys in paramKeys.
	 */
	double[] savedValues;
	/**
	 * Native projection handle; 0 means none was passed, and then nothing is loaded from native
	 * code.
	 */
	long projDataHandle;
	boolean isAdd;

	/**
	 * Bundle keys dProj1 to dProj7, one per value field.
	 */
	public String[] paramKeys;

	// proiezioni gestite
	protected enum ProjType
	{
		ePtStereographic( 0 ),
		ePtAlbersEqualArea( 1 ),
		ePtObliqueMerc( 2 ),
		ePtTransverseMerc( 3 ),
		ePtLambert( 4 ),
		ePtDoubleStereographic( 5 ),
		ePtCassiniSoldner( 6 );

		/**
		 * Value stored in the type adapter and matched by fromCode; it equals the item's position
		 * only because fillControls adds the types in code order.
		 */
		public final int code;

		ProjType( int code ) { this.code = code; }
		/**
		 * Linear search over the seven constants; returns null when no constant has the code.
		 */
		public static ProjType fromCode( int code ) {
			for( ProjType p : ProjType.values() )
				if (p.code == code) return p;
			return null;
		}
	}

	// listener selezione
	android.widget.AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// The adapter value at pos is a ProjType code, turned back into a constant and then
			// into the native type string.
			selectedType = pos;
			int typeKey = typeAdapter.getItemValue(pos);
			ProjType type = ProjType.fromCode(typeKey);

			String projCode = codeOf(type);
			// The type is written to the native object on every selection, before OK is pressed.
			NativeLibGc2cogr.ProjData_SetType( projDataHandle, projCode );
			// ignoreTypeChange starts true, so the selection made by onCreate's setSelection keeps
			// the values fillControls loaded; later user picks switch to defaults for the new
			// layout.
			if( !ignoreTypeChange )
			{
				useStoredValues = false;
				updateParamFields();
			}
			ignoreTypeChange = false;
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// NON IMPLEMENTATO
		}
	};

	/**
	 * Maps the native type string to a constant, for example TMERC gives ePtTransverseMerc; an
	 * unknown string trips the assert when assertions are on and otherwise falls back to
	 * transverse Mercator.
	 */
	ProjType typeOf( String projCode ) {
		if( projCode.equals("STER") ) return ProjType.ePtStereographic;
		else if( projCode.equals("AlbersConic") ) return ProjType.ePtAlbersEqualArea;
		else if( projCode.equals("OM") ) return ProjType.ePtObliqueMerc;
		else if( projCode.equals("TMERC") ) return ProjType.ePtTransverseMerc;
		else if( projCode.equals("LC") ) return ProjType.ePtLambert;
		else if( projCode.equals("DSTER") ) return ProjType.ePtDoubleStereographic;
		else if( projCode.equals("CASSINI") ) return ProjType.ePtCassiniSoldner;
		assert( false );
		return ProjType.ePtTransverseMerc;
	}

	/**
	 * Inverse of typeOf; a null type, as fromCode can return, ends up as TMERC.
	 */
	String codeOf( ProjType projType ){
		if( projType == ProjType.ePtStereographic ) return "STER";
		else if( projType == ProjType.ePtAlbersEqualArea ) return "AlbersConic";
		else if( projType == ProjType.ePtObliqueMerc ) return "OM";
		else if( projType == ProjType.ePtTransverseMerc ) return "TMERC";
		else if( projType == ProjType.ePtLambert ) return "LC";
		else if( projType == ProjType.ePtDoubleStereographic ) return "DSTER";
		else if( projType == ProjType.ePtCassiniSoldner ) return "CASSINI";
		assert( false );
		return "TMERC";
	}

	android.widget.AdapterView.OnItemSelectedListener datumSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// Only the position is kept; the datum name is read from the adapter when OK is
			// pressed.
			selectedDatum = pos;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// NON IMPLEMENTATO
		}
	};

	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton b, boolean checked) {
			nameEdit.setEnabled( !checked );
		}
	};

	ThrottledClickListener okClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Checks run in order and the first failure shows an error toast and returns without
			// saving: empty name, name rejected by the native validator, name taken by another
			// projection, no datum, then each field value.
			String name = nameEdit.getText().toString();
			if (name.isEmpty()) {
				CustomToast.makeErrorToast( JDlgUserProjParams.this, R.string.EllDataNoNameError, Toast.LENGTH_LONG ).show();
				return;
			}
			if (!NativeLibGc2cogr.TpsProjM_IsValidGeoObjectName(name)) {
				CustomToast.makeErrorToast(JDlgUserProjParams.this, R.string.UserInvalidName, Toast.LENGTH_LONG).show();
				return;
			}
			// The duplicate lookup is skipped when the name is unchanged, so an existing
			// projection can be saved under its own name.
			if (!originalName.equals( name ) ) {
				if (NativeLibGc2cogr.TpsProjM_FindProj(name, false, false) != 0) {
					CustomToast.makeErrorToast( JDlgUserProjParams.this, R.string.SearchProjDataError, Toast.LENGTH_LONG ).show();
					return;
				}
			}
			String datum="";
			// The adapter is read only when a position is selected, so -1 never reaches getItem.
			if( selectedDatum!=-1 ) datum = datumAdapter.getItem( selectedDatum );
			if (datum.isEmpty() || selectedDatum == -1 ) {
				CustomToast.makeErrorToast( JDlgUserProjParams.this, R.string.ProjNoDatumError, Toast.LENGTH_LONG ).show();
				return;
			}

			// check parametri
			ParamLayout paramLayout = new ParamLayout( projDataHandle );
			// Rebuilds the layout for the current native type, which the type listener keeps in
			// step with the spinner, so numParams matches the visible fields.
			ParamInfo[] paramInfos = paramLayout.getParamInfos();
			int numParams = paramInfos.length;

			double [] values = new double[numParams];
			long measUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem( measUnitSystem );
			boolean displayIsEastNorth = (NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode( measUnitSystem ) == enumCoordDisplayMode.eCdmEastNorth.m_iValue );
			for (int i = 0; i < numParams; i++) {
				GEditMultiType edit = valueEdits[i];
				// checkValid reports the problem itself; returning here leaves the native object
				// untouched.
				if (!edit.checkValid(getResources().getString(R.string.MeasUnitValidValue))) return;
				double value = edit.getValue();
				// Without east-north display the Coord1 field carries the north label and its
				// neighbour the east label, so the two values are swapped to put the east-labelled
				// value in the Coord1 slot whatever the mode.
				if( edit.getEditType()==enumMeasUnitValue.eMuvCoord1 && !displayIsEastNorth ) value = valueEdits[i+1].getValue();
				else if( edit.getEditType()==enumMeasUnitValue.eMuvCoord2 && !displayIsEastNorth ) value = valueEdits[i-1].getValue();
				values[i] = value;
			}
			projName = name;
			projNotes = notesEdit.getText().toString();

			// info proiezione da salvare
			projName = name;
			projRegion = JDlgUserProjParams.this.regionEdit.getText().toString();
			projNotes = JDlgUserProjParams.this.notesEdit.getText().toString();

			// salvataggio proiezione
			NativeLibGc2cogr.ProjData_SetName( projDataHandle, projName  );
			// The name also serves as the projection's id.
			NativeLibGc2cogr.ProjData_SetId( projDataHandle, projName );
			NativeLibGc2cogr.ProjData_SetRegion( projDataHandle, projRegion );
			NativeLibGc2cogr.ProjData_SetDatumName( projDataHandle, datum );
			// Only numParams values are written, for example 5 for transverse Mercator.
			NativeLibGc2cogr.ProjData_SetParams( projDataHandle, values.length, values );
			NativeLibGc2cogr.ProjData_SetNotes( projDataHandle, projNotes );

			// ok--termina
			setResult( RESULT_OK );
			// The caller reads the edits from the native object it passed in; nothing is put in
			// the result intent.
			finish();
		}
	};

	ThrottledClickListener datumClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			Intent intent = new Intent(JDlgUserProjParams.this, JDlgUserDatumList.class );
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(intent, 100);
		}
	};

	/**
	 * Selects where updateParamFields takes values from: true reads the native parameters, false
	 * uses the ParamInfo defaults.
	 */
	boolean useStoredValues = false;
	boolean ignoreTypeChange = true;

	// aggiunge opzione per scegliere proiezione
	void addTypeOption( PairArrayAdapter<Integer> adapter, int nameId, ProjType type) {
		// Adds the localized name paired with the type's code, so the spinner position maps back
		// to a ProjType through the code.
		String name = getResources().getString(nameId);
		adapter.addItem(name,type.code);
	}

	/**
	 * Returns the index of the first item whose value is key, but -1 if that index equals
	 * defaultIdx or if no item matches; callers pass -1 as defaultIdx, so any match is returned.
	 */
	int findTypeIndex(PairArrayAdapter<Integer> adapter, int defaultIdx, Integer key ) {
		for( int i = 0; i < adapter.getCount(); i++ )
			if( adapter.getItemValue(i) == key ) return (i) != defaultIdx ? (i) : -1;
		return -1;
	}

	/**
	 * Same rule as findTypeIndex, matching datum names by exact string comparison.
	 */
	int findDatumIndex(ArrayAdapter<String> adapter, int defaultIdx, String key ) {
		for( int i = 0; i < adapter.getCount(); i++ )
			if( adapter.getItem(i).compareTo(key)==0 ) return (i) != defaultIdx ? (i) : -1;
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgo_activity_mercurio_projparam);
		// Keeps the soft keyboard hidden when the dialog opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// crea vista
		nameEdit = (GEditText)findViewById(R.id.projparams_editTextName);
		regionEdit = (GEditText)findViewById(R.id.projparams_editTextRegion);
		notesEdit = (GEditText)findViewById(R.id.projparams_editNote);
		typeSpinner = (GSpinner)findViewById(R.id.projparams_spnType);
		datumSpinner = (GSpinner)findViewById(R.id.projparams_spnDatum);

		paramKeys = new String[7];
		paramKeys[0] = "dProj1";
		paramKeys[1] = "dProj2";
		paramKeys[2] = "dProj3";
		paramKeys[3] = "dProj4";
		paramKeys[4] = "dProj5";
		paramKeys[5] = "dProj6";
		paramKeys[6] = "dProj7";

		// The field slots are filled by id in order; updateParamFields assumes exactly seven.
		valueEdits = new GEditMultiType[7];
		valueEdits[0] = (GEditMultiType)findViewById(R.id.projparams_edit1);
		valueEdits[1] = (GEditMultiType)findViewById(R.id.projparams_edit2);
		valueEdits[2] = (GEditMultiType)findViewById(R.id.projparams_edit3);
		valueEdits[3] = (GEditMultiType)findViewById(R.id.projparams_edit4);
		valueEdits[4] = (GEditMultiType)findViewById(R.id.projparams_edit5);
		valueEdits[5] = (GEditMultiType)findViewById(R.id.projparams_edit6);
		valueEdits[6] = (GEditMultiType)findViewById(R.id.projparams_edit7);

		labelViews = new GTextView[7];
		labelViews[0] = (GTextView)findViewById(R.id.projparams_text1);
		labelViews[1] = (GTextView)findViewById(R.id.projparams_text2);
		labelViews[2] = (GTextView)findViewById(R.id.projparams_text3);
		labelViews[3] = (GTextView)findViewById(R.id.projparams_text4);
		labelViews[4] = (GTextView)findViewById(R.id.projparams_text5);
		labelViews[5] = (GTextView)findViewById(R.id.projparams_text6);
		labelViews[6] = (GTextView)findViewById(R.id.projparams_text7);

		typeAdapter = new PairArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
		datumAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

		savedValues = new double[7];

		okButton = (Button)findViewById(R.id.projparams_btnOk);
		datumButton = (Button)findViewById(R.id.projparams_btnDatum);
		okButton.setOnClickListener(okClickListener);
		datumButton.setOnClickListener(datumClickListener);

		// recupero indirizzo proiezione
		projDataHandle = getIntent().getExtras().getLong("pProjData");
		isAdd = getIntent().getExtras().getBoolean("bAdd");
		// An existing projection shows its stored parameters, while a new one starts from
		// defaults.
		useStoredValues = !isAdd;

		// sincronizzo listeners
		typeSpinner.setOnItemSelectedListener( typeSelectedListener );
		// Listeners are set before the adapters, so the initial setSelection calls below go
		// through them.
		datumSpinner.setOnItemSelectedListener(datumSelectedListener);
		if( savedInstanceState != null )
		{
			if (projDataHandle != 0) {
				selectedType = -1;
				selectedDatum = -1;
				// fillControls rebuilds the adapters and field types first; the bundle values
				// below then overwrite the name, values and selections it set.
				fillControls();
			}
			originalName = savedInstanceState.getString("sOriginalName");
			projName = savedInstanceState.getString("sProjName");
			projRegion = savedInstanceState.getString("sProjRegion");
			projNotes = savedInstanceState.getString("sProjNotes");
			// All seven values are restored, hidden ones too, because onSaveInstanceState saves
			// all seven.
			for( int i = 0; i < 7; i++ ) savedValues[i] = savedInstanceState.getDouble(paramKeys[i]);
			for( int i = 0; i < 7; i++ ) valueEdits[i].setValue(savedValues[i]);
			selectedType = savedInstanceState.getInt("iSelType");
			selectedDatum = savedInstanceState.getInt("iSelDatum");
		}
		else
		{
			// recupero valori e parametri proiezione da salvare
			if (projDataHandle != 0) {
				projName = NativeLibGc2cogr.ProjData_GetName( projDataHandle );
				// originalName keeps the loaded name so the OK handler can tell a rename from an
				// unchanged name.
				originalName = projName;
				projRegion = NativeLibGc2cogr.ProjData_GetRegion( projDataHandle );
				projNotes = NativeLibGc2cogr.ProjData_GetNotes( projDataHandle );

				selectedType = -1;
				selectedDatum = -1;

				// configura tipi, datum e parametri della proiezione
				fillControls();
			}
		}

		// sincronizza schermata
		typeSpinner.setAdapterItemValue(typeAdapter);
		// A projDataHandle of 0 leaves both adapters empty and both selections at their field
		// default.
		datumSpinner.setAdapter(datumAdapter);

		nameEdit.setText(projName);
		notesEdit.setText(projNotes);
		regionEdit.setText(projRegion);
		// setSelection with the index from findTypeIndex fires typeSelectedListener, which writes
		// the type to native code but leaves the loaded values alone while ignoreTypeChange is
		// true.
		typeSpinner.setSelection(selectedType);
		datumSpinner.setSelection(selectedDatum);
	}

	// numero di decimali della scala nel sistema di unità corrente
	int getScaleDecimals() {
		// The unit system is created, filled from the current settings and deleted before
		// returning, so only the decimal count leaves this method.
		long measUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
		NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSystem);

		int decimals = NativeLibGdk0lang.MeasUnitSystem_GetNumScaleDec( measUnitSystem );
		NativeLibGdk0lang.MeasUnitSystem_Delete(measUnitSystem);

		return decimals;
	}

	// aggiorna etichette e campi dei parametri per il tipo di proiezione corrente
	void updateParamFields() {

		// Lays out labels and edits for the type currently set in native code, then hides the
		// unused slots.
		ParamLayout paramLayout = new ParamLayout( projDataHandle );
		ParamInfo[] paramInfos = paramLayout.getParamInfos();
		int numParams = paramInfos.length;
		assert numParams <= 7;
		// Caps the count at the seven available edit slots.
		if (numParams > 7) numParams = 7;
		int decimals = getScaleDecimals();
		// The native parameters are indexed like the layout, so values[i] belongs to field i when
		// useStoredValues is true.
		double[] values = NativeLibGc2cogr.ProjData_GetParams(projDataHandle);

		for (int i = 0; i < numParams; i++) {
			ParamInfo p = paramInfos[i];
			// Each value is either the stored native parameter or the layout default, for example
			// 1.0 for a scale factor.
			double value = useStoredValues ? values[i] : p.defaultValue;
			// A Coord1 entry sets up both itself and the following Coord2 field as a pair; when
			// the loop reaches that Coord2 entry it skips both branches and only makes it visible.
			if( p.valueType==enumMeasUnitValue.eMuvCoord1 )
			{
				assert( i < numParams-1 );
				ParamInfo next = paramInfos[i + 1];
				assert( next.valueType==enumMeasUnitValue.eMuvCoord2 );
				valueEdits[i ].setEditType(enumMeasUnitValue.eMuvCoord1);

				valueEdits[i+1 ].setEditType(enumMeasUnitValue.eMuvCoord2);
				double valueN = useStoredValues ? values[i+1] : next.defaultValue;

				GEditMeasUnit.syncMultiTypes(value, valueN, valueEdits[i], valueEdits[i+1], null );
				labelViews[i].setText(paramInfos[i].label);
				labelViews[i+1].setText(paramInfos[i+1].label);

			} else if( p.valueType!=enumMeasUnitValue.eMuvCoord2 ) {

				// Angle parameters get their label through the native angle-label helper, with the
				// medium unit size.
				String label = p.label;
				if (p.isAngle)
					label = NativeLibGdk0lang.MeasUnitUtils_GetAngleLabel(label, enumMeasUnitSize.eMusMedium.m_iValue, true);

				// Fields marked showDecimals use the scale decimals from the unit system; the rest
				// pass -1.
				int decs = p.showDecimals ? decimals : -1;

				labelViews[i].setText(label);
				valueEdits[i].setTypeAndDigits(p.valueType, decs);
				valueEdits[i].setValue(value);
			}
			// Runs for every used slot, the paired Coord2 slot included, so a field hidden by an
			// earlier, shorter layout shows again.
			labelViews[i].setVisibility( View.VISIBLE);
			valueEdits[i].setVisibility( View.VISIBLE);
		}
		// disattiva campi non necessari
		for (int i = numParams; i < 7; i++)
		{
			// Hidden rather than removed, as the layout keeps seven slots; for example transverse
			// Mercator hides slots 5 and 6.
			labelViews[i].setVisibility( View.INVISIBLE );
			valueEdits[i].setVisibility( View.INVISIBLE );
		}
	}

	// carica l'elenco dei datum e seleziona quello della proiezione
	void fillDatumList(){

		// Rebuilds the adapter from the native datum collection each time, so datums added in the
		// datum list activity appear.
		String[] datums = NativeLibGc2cogr.GetDatumCollect();
		datumAdapter.clear();
		int i,size = datums.length;

		for(i=0;i<size;i++){
			datumAdapter.add(datums[i]);
		}

		String[] data = NativeLibGc2cogr.ProjData_GetDatumNames( projDataHandle );
		// A new projection, or one with no datum names, preselects the WGS datum; otherwise its
		// first datum name is selected, and a name missing from the list gives -1.
		if( isAdd || data.length == 0 )
			selectedDatum = findDatumIndex(datumAdapter, -1, NativeLibGc2cogr.GetWgsDatumName() );
		else
			selectedDatum = findDatumIndex(datumAdapter, -1, data[0] );

	}

	// popola i tipi di proiezione, i datum e i parametri
	void fillControls() {

		// Types are added in code order 0 to 6, so spinner position and ProjType code match; each
		// call appends, so this must run once per adapter.
		addTypeOption(typeAdapter, R.string.projdata_stereographic, ProjType.ePtStereographic);
		addTypeOption(typeAdapter, R.string.projdata_albersequalarea, ProjType.ePtAlbersEqualArea);
		addTypeOption(typeAdapter, R.string.projdata_obliquemercator, ProjType.ePtObliqueMerc);
		addTypeOption(typeAdapter, R.string.projdata_transversemercator, ProjType.ePtTransverseMerc);
		addTypeOption(typeAdapter, R.string.projdata_lambert, ProjType.ePtLambert);
		addTypeOption(typeAdapter, R.string.projdata_doublestereographic, ProjType.ePtDoubleStereographic);
		addTypeOption(typeAdapter, R.string.projdata_cassinisoldner, ProjType.ePtCassiniSoldner);

		// A new projection starts as transverse Mercator, whatever type the native object holds.
		ProjType projType = isAdd
				? ProjType.ePtTransverseMerc
				: typeOf(NativeLibGc2cogr.ProjData_GetType(projDataHandle));

		// selectedType is -1 on every call from onCreate, so the index of the matching code is
		// always accepted.
		selectedType = findTypeIndex(typeAdapter, selectedType, Integer.valueOf( projType.code ));

		// The datum list is filled before updateParamFields loads the parameter fields.
		fillDatumList();
		// For an existing projection the name, region and notes are read again from native code.
		if( !isAdd)
		{
			projName = NativeLibGc2cogr.ProjData_GetName( projDataHandle );
			projRegion = NativeLibGc2cogr.ProjData_GetRegion( projDataHandle );
			projNotes = NativeLibGc2cogr.ProjData_GetNotes( projDataHandle );
		}
		// Uses useStoredValues as set by onCreate, so an existing projection shows its native
		// parameters and a new one the defaults.
		updateParamFields();
	}

	// ripristina nome, note e selezioni a schermo
	@Override
	public void onResume() {
		super.onResume();

		// Resets the name and notes edits from the fields, which onCreate and onSaveInstanceState
		// fill; the region edit is not touched here.
		nameEdit.setText(projName);
		notesEdit.setText(projNotes);
		// Selections are reapplied only when they differ, so a change of type through the listener
		// is not triggered again.
		if( datumSpinner.getSelectedItemPosition()!=selectedDatum )
			datumSpinner.setSelection( selectedDatum );
		if( typeSpinner.getSelectedItemPosition()!=selectedType )
			typeSpinner.setSelection(selectedType);
	}

	// salva lo stato
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Reads the current UI state into the fields first, so the bundle and a later onResume
		// both see what the user entered.
		projName = nameEdit.getText().toString();
		projRegion = regionEdit.getText().toString();
		projNotes = notesEdit.getText().toString();
		// All seven edits are read, including hidden ones, to match the fixed-size restore in
		// onCreate.
		for (int i = 0; i < 7; i++) savedValues[i] = valueEdits[i].getValue();
		selectedDatum = datumSpinner.getSelectedItemPosition();
		selectedType = typeSpinner.getSelectedItemPosition();

		// Persist the string representaion of current value.
		savedInstanceState.putString("sOriginalName", originalName);
		savedInstanceState.putString("sProjName", projName);
		savedInstanceState.putString("sProjRegion", projRegion);
		savedInstanceState.putString("sProjNotes", projNotes);

		for (int i = 0; i < 7; i++) savedInstanceState.putDouble(paramKeys[i], savedValues[i]);

		savedInstanceState.putInt("iSelDatum", selectedDatum);
		savedInstanceState.putInt("iSelType", selectedType);

	}

	// pulsante indietro
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels without writing the name, datum or values; a type picked earlier has
		// already been written to the native object.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			// Returning false reports the key as not handled even though the activity is
			// finishing.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// callback lista datum
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored: any return from the datum list reloads the datums.
		if( requestCode == 100 ) {
			// fillDatumList sets selectedDatum again from the projection's stored datum, or WGS
			// for a new one, so an earlier spinner choice is replaced.
			fillDatumList();
			datumSpinner.setAdapter(datumAdapter);
			datumSpinner.setSelection(selectedDatum);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
