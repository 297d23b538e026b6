/*
 * Shows and edits the CAD engine's four double-line flags and five CADSlim choices, using
 * checkboxes and spinners backed by string-array resources. The nine values sit in fields: on a
 * fresh start they come from static GcadEng getters, and after recreation they come from the saved
 * Bundle. updateControls copies the fields into the widgets, and the listeners copy user changes
 * back. Only the OK button writes the values to the engine, finishing with RESULT_OK; the Back key
 * finishes with RESULT_CANCELED and writes nothing.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

public class JDlgCADOptions extends ActionBarActivity
{
	
	CheckBox entsCheck;
	CheckBox textsCheck;
	CheckBox linTraccCheck;
	CheckBox scaleCheck;
	Spinner  unusedSpinner;
	Spinner  notShowSpinner;
	Spinner  hatchSpinner;
	Spinner  lwSpinner;
	Spinner  ltypesSpinner;
	
	/**
	 * Spinner positions are used directly as the engine's CADSlim values in both directions, so
	 * each engine value must be a valid position in its string array.
	 */
	int unusedIndex;
	int hiddenIndex;
	int hatchIndex;
	int lwIndex;
	int ltypesIndex;
	
	/**
	 * Double-line flags; doubleLineMarks pairs with linTraccCheck and the bCheckLinTracc key.
	 */
	boolean doubleLineEnts;
	boolean doubleLineTexts;
	boolean doubleLineMarks;
	boolean doubleLineScale;
	
	Button okButton;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_cadoptions);

		entsCheck   = (CheckBox) findViewById(R.id.cadoptions_chkEnts);
		textsCheck  = (CheckBox) findViewById(R.id.cadoptions_chkTexts);
		linTraccCheck = (CheckBox) findViewById(R.id.cadoptions_chkLinTracc);
		scaleCheck  = (CheckBox) findViewById(R.id.cadoptions_chkScale);
		
		unusedSpinner = (Spinner) findViewById(R.id.cadoptions_pag2_spnHdNotUsed);
		notShowSpinner = (Spinner) findViewById(R.id.cadoptions_pag2_spnHdNotShow);
		hatchSpinner   = (Spinner) findViewById(R.id.cadoptions_pag2_spnHatch);
		lwSpinner      = (Spinner) findViewById(R.id.cadoptions_pag2_spnLw);
		ltypesSpinner  = (Spinner) findViewById(R.id.cadoptions_pag2_spnLtypes);
		
		// objectsAdapter is shared by the unused and not-shown spinners, so both list the same entries.
		ArrayAdapter<CharSequence> objectsAdapter = ArrayAdapter.createFromResource(this, R.array.cadoptions_objects, android.R.layout.simple_spinner_item);
		objectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unusedSpinner.setAdapter(objectsAdapter);
		notShowSpinner.setAdapter(objectsAdapter);

		// Each remaining spinner gets its own adapter and string array, using the standard
		// platform item and drop-down layouts.
		ArrayAdapter<CharSequence> hatchAdapter = ArrayAdapter.createFromResource(this, R.array.cadoptions_hatchs, android.R.layout.simple_spinner_item);
		hatchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hatchSpinner.setAdapter(hatchAdapter);
		
		ArrayAdapter<CharSequence> lwAdapter = ArrayAdapter.createFromResource(this, R.array.cadoptions_lw, android.R.layout.simple_spinner_item);
		lwAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lwSpinner.setAdapter(lwAdapter);
		
		ArrayAdapter<CharSequence> ltypesAdapter = ArrayAdapter.createFromResource(this, R.array.cadoptions_ltypes, android.R.layout.simple_spinner_item);
		ltypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ltypesSpinner.setAdapter(ltypesAdapter);

		
		okButton    = (Button) findViewById(R.id.cadoptions_btnOk);
		
		
		// A fresh start reads the engine. A recreated activity restores the pending edits instead,
		// so they survive recreation without the engine being re-read.
		if (savedInstanceState == null)
		{
			doubleLineEnts  = NativeLibGcd6cden.GcadEng_GetDoubleLineForEnts();
			doubleLineTexts = NativeLibGcd6cden.GcadEng_GetDoubleLineForTexts();
			doubleLineMarks = NativeLibGcd6cden.GcadEng_GetDoubleLineForMarks();
			doubleLineScale = NativeLibGcd6cden.GcadEng_GetDoubleLineForScaleMark();

			unusedIndex  = NativeLibGcd6cden.GcadEng_GetCADSlimUnusedObj();
			hiddenIndex  = NativeLibGcd6cden.GcadEng_GetCADSlimHiddenObj();
			hatchIndex   = NativeLibGcd6cden.GcadEng_GetCADSlimHatchOperation();
			lwIndex      = NativeLibGcd6cden.GcadEng_GetCADSlimLineOperation();
			ltypesIndex  = NativeLibGcd6cden.GcadEng_GetCADSlimLtypes();
		}
		else
		{
			doubleLineEnts  = savedInstanceState.getBoolean("bCheckEnts");
			doubleLineTexts = savedInstanceState.getBoolean("bCheckTexts");
			doubleLineMarks = savedInstanceState.getBoolean("bCheckLinTracc");
			doubleLineScale = savedInstanceState.getBoolean("bCheckScale");

			unusedIndex     = savedInstanceState.getInt("iUnused");
			hiddenIndex     = savedInstanceState.getInt("iNotShowed");
			hatchIndex      = savedInstanceState.getInt("iHatch");
			lwIndex         = savedInstanceState.getInt("iLw");
			ltypesIndex     = savedInstanceState.getInt("iLtype");
		}

		// Widgets are filled before any listener is attached, so these setChecked calls cannot
		// reach checkListener. Spinner selection callbacks that arrive afterwards only report the
		// positions just set.
		updateControls();


		// event listener
		entsCheck.setOnCheckedChangeListener(checkListener);
		textsCheck.setOnCheckedChangeListener(checkListener);
		linTraccCheck.setOnCheckedChangeListener(checkListener);
		scaleCheck.setOnCheckedChangeListener(checkListener);
		
		unusedSpinner.setOnItemSelectedListener(unusedListener);
		notShowSpinner.setOnItemSelectedListener(notShowListener);
		hatchSpinner.setOnItemSelectedListener(hatchListener);
		lwSpinner.setOnItemSelectedListener(lwListener);
		ltypesSpinner.setOnItemSelectedListener(ltypesListener);

		okButton.setOnClickListener(okListener);
	}

	
	private void updateControls()
	{
		// Copies the fields into the widgets without touching the engine; the spinners take the
		// indices as positions.
		entsCheck.setChecked(doubleLineEnts);
		textsCheck.setChecked(doubleLineTexts);
		linTraccCheck.setChecked(doubleLineMarks);
		scaleCheck.setChecked(doubleLineScale);
		
		unusedSpinner.setSelection(unusedIndex);
		notShowSpinner.setSelection(hiddenIndex);
		hatchSpinner.setSelection(hatchIndex);
		lwSpinner.setSelection(lwIndex);
		ltypesSpinner.setSelection(ltypesIndex);
	}


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // super runs first, then the nine keys are written; each key must match its read in
        // onCreate, where a missing key yields false or 0.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("bCheckEnts", doubleLineEnts);
        savedInstanceState.putBoolean("bCheckTexts", doubleLineTexts);
        savedInstanceState.putBoolean("bCheckLinTracc", doubleLineMarks);
        savedInstanceState.putBoolean("bCheckScale", doubleLineScale);
        savedInstanceState.putInt("iUnused", unusedIndex);
        savedInstanceState.putInt("iNotShowed", hiddenIndex);
        savedInstanceState.putInt("iHatch", hatchIndex);
        savedInstanceState.putInt("iLw", lwIndex);
        savedInstanceState.putInt("iLtype", ltypesIndex);
    }

	
	// ----------------------------------------------------------------------------------------

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked)
		{
			// One listener serves all four boxes and dispatches on the view id; a change from any
			// other view is ignored.
			int id = cb.getId();
			if (id == R.id.cadoptions_chkEnts)
				doubleLineEnts = isChecked;
			else if (id == R.id.cadoptions_chkTexts)
				doubleLineTexts = isChecked;
			else if (id == R.id.cadoptions_chkLinTracc)
				doubleLineMarks = isChecked;
			else if (id == R.id.cadoptions_chkScale)
				doubleLineScale = isChecked;
		}
	};

	// ----------------------------------------------------------------------------------------

	AdapterView.OnItemSelectedListener notShowListener = new AdapterView.OnItemSelectedListener()
	{
		// Clearing the selection leaves hiddenIndex at its last value; the other spinner listeners
		// behave the same way.
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			hiddenIndex = pos;
		}
	};

	// ----------------------------------------------------------------------------------------

	AdapterView.OnItemSelectedListener unusedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			unusedIndex = pos;
		}
	};


	// ----------------------------------------------------------------------------------------

	AdapterView.OnItemSelectedListener hatchListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// Like the other spinner listeners, this only records the position; nothing goes to
			// the engine until OK.
			hatchIndex = pos;
		}
	};

	
	// ----------------------------------------------------------------------------------------

	AdapterView.OnItemSelectedListener lwListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			lwIndex = pos;
		}
	};

	
	// ----------------------------------------------------------------------------------------

	AdapterView.OnItemSelectedListener ltypesListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			ltypesIndex = pos;
		}
	};

	
	// ----------------------------------------------------------------------------------------

	ThrottledClickListener okListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Unlike the colors dialog, these engine setters take no engine handle. All nine
			// values are written in one go, so edits made while the dialog was open, including any
			// restored from a Bundle, reach the engine only here.
			setResult(RESULT_OK);

			NativeLibGcd6cden.GcadEng_SetDoubleLineForEnts(doubleLineEnts);
            NativeLibGcd6cden.GcadEng_SetDoubleLineForTexts(doubleLineTexts);
			NativeLibGcd6cden.GcadEng_SetDoubleLineForMarks(doubleLineMarks);
			NativeLibGcd6cden.GcadEng_SetDoubleLineForScaleMark(doubleLineScale);
			NativeLibGcd6cden.GcadEng_SetCADSlimUnusedObj(unusedIndex);
			NativeLibGcd6cden.GcadEng_SetCADSlimHiddenObj(hiddenIndex);
			NativeLibGcd6cden.GcadEng_SetCADSlimHatchOperation(hatchIndex);
			NativeLibGcd6cden.GcadEng_SetCADSlimLineOperation(lwIndex);
			NativeLibGcd6cden.GcadEng_SetCADSlimLtypes(ltypesIndex);
			
			finish(); 
		}
	};

	// ----------------------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with RESULT_CANCELED and returns false without calling super, so none of
		// the edited fields reach the engine.
		if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		setResult(RESULT_CANCELED);
			finish();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	// ----------------------------------------------------------------------------------------
	
}
