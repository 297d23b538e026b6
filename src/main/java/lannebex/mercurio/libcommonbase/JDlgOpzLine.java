/*
 * Lets the user edit pick options for a line, arc or polyline that live in a native handle.
 * onCreate reads a calc handle and a pick mode from the launching intent and asks the native
 * library for the options handle that matches the mode. It then fills the spinners and edits from
 * that handle, or from saved state after recreation. Next writes every field back to the handle
 * and returns RESULT_OK. The back key and the home button return RESULT_CANCELED without writing
 * anything.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

public class JDlgOpzLine extends ActionBarActivity
{
	Spinner nameTypeSpinner;
	Spinner calcTypeSpinner;
	Spinner offsetRLSpinner;
	Spinner offsetUDSpinner;
	Spinner pendTypeSpinner;

	GEditTxt   nameEdit;
	GEditDist  distIniEdit;
	GEditDist  distFinEdit;

	GEditMultiType valCalcEdit;

	GEditDist offsetRLEdit;
	GEditDist offsetUDEdit;

	GEditDouble valPendEdit;

	ArrayAdapter<String> spinnerAdapter;

	Button   nextButton;
		
	/**
	 * Native calc handle read from "pCalcLineToPicc" and handed back unchanged in the result
	 * extras; entityPickHandle is derived from it in onCreate and is the handle every getter and
	 * setter uses.
	 */
	long calcLinePicc = 0;
	long entityPickHandle = 0;
	/**
	 * Any mode other than arc or polyline falls through to the line getter, so unknown values
	 * behave as line mode.
	 */
	int  pickMode = NativeLibGmw4uclc.PICK_MODE_LINE;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lcb_activity_mercurio_opzline);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Get demands parameters
		calcLinePicc       = this.getIntent().getExtras().getLong("pCalcLineToPicc" , 0);
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle even when both keys are absent.
		pickMode           = this.getIntent().getExtras().getInt ("iPickMode"       , NativeLibGmw4uclc.PICK_MODE_LINE);
		
		//Get PiccHandle of element to "pick"
		if (pickMode == NativeLibGmw4uclc.PICK_MODE_ARC)
		  entityPickHandle = NativeLibGmw4uclc.CalcArcPiccBase_GetOpzPicchArc(calcLinePicc);
		else if (pickMode == NativeLibGmw4uclc.PICK_MODE_POLYLINE)
		  entityPickHandle = NativeLibGmw4uclc.CalcPolylinePiccBase_GetOpzPicchPolyline(calcLinePicc);
		else
   	      entityPickHandle = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(calcLinePicc);

		//MAP COMPONENTS

		nameTypeSpinner   = (Spinner) findViewById(R.id.opzline_cmbTypeNome);
		nameEdit          = (GEditTxt)   findViewById(R.id.opzline_edtNome);
		distIniEdit       = (GEditDist)  findViewById(R.id.opzline_edtDistIni);
		distFinEdit 	  = (GEditDist)  findViewById(R.id.opzline_edtDistFin);

		calcTypeSpinner   = (Spinner)   findViewById(R.id.opzline_cmbTypeCalc);
		valCalcEdit       = (GEditMultiType)  findViewById(R.id.opzline_edtValCalc);

		offsetRLSpinner   = (Spinner)   findViewById(R.id.opzline_cmbOffsetRL);
		offsetRLEdit      = (GEditDist) findViewById(R.id.opzline_edtOffsetRL);

		offsetUDSpinner   = (Spinner)   findViewById(R.id.opzline_cmbOffsetUD);
		offsetUDEdit      = (GEditDist) findViewById(R.id.opzline_edtOffsetUD);
		
		pendTypeSpinner   = (Spinner)    findViewById(R.id.opzline_cmbTypePend);
		valPendEdit       = (GEditDouble)findViewById(R.id.opzline_edtValPend);

		nextButton  = (Button)findViewById(R.id.opzline_btnNext);

		// In arc mode the RL offset spinner gets a two-entry adapter, so only positions 0 and 1
		// can be stored as the RL offset. The slope controls are set INVISIBLE rather than GONE,
		// so they keep their layout space.
		if (pickMode == NativeLibGmw4uclc.PICK_MODE_ARC)
		{
		  //Name offset spinner for arc	
		  spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		  spinnerAdapter.add(this.getString(R.string.OpzArc_SpinOffsetInt));
		  spinnerAdapter.add(this.getString(R.string.OpzArc_SpinOffsetExt));
		  offsetRLSpinner.setAdapter(spinnerAdapter);

		  //Hide pendenza
		  pendTypeSpinner.setVisibility(View.INVISIBLE);
		  valPendEdit.setVisibility(View.INVISIBLE);
		  TextView valPendLabel = (TextView)findViewById(R.id.opzline_lblValPendUnit);
		  valPendLabel.setVisibility(View.INVISIBLE);
		}
		
		// Removes position 1 from the calc-type adapter supplied by the layout. Afterwards spinner
		// positions 0 and 1 stand for native calc types 0 and 2, which is why loading and saving
		// shift by one in polyline mode.
		if(pickMode == NativeLibGmw4uclc.PICK_MODE_POLYLINE)
		{
			ArrayAdapter adapter = (ArrayAdapter) calcTypeSpinner.getAdapter();
			adapter.remove((String)adapter.getItem(1));
		}
			
		// A fresh start loads everything from the native handle. After recreation only the edit
		// values come from the bundle; spinner positions are not stored in it.
		if (savedInstanceState == null)
		{
			nameTypeSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetTypeNomePt (entityPickHandle));
			nameEdit.setText(NativeLibGmw4uclc.OpzEntityPick_GetNomePt (entityPickHandle));
			distIniEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetDistIni (entityPickHandle));
			distFinEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetDistFin (entityPickHandle));

			// Example: a polyline with native calc type 2 selects position 1. Every other case
			// uses the native type as the position directly.
			if((pickMode == NativeLibGmw4uclc.PICK_MODE_POLYLINE) && (NativeLibGmw4uclc.OpzEntityPick_GetTypeCalc (entityPickHandle) == 2))
			   calcTypeSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetTypeCalc (entityPickHandle) -1);
			else
			   calcTypeSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetTypeCalc (entityPickHandle));

			// Calc type 0 makes the value an integer field and any other type a distance, the same
			// rule calcTypeListener applies.
			if(NativeLibGmw4uclc.OpzEntityPick_GetTypeCalc (entityPickHandle) == 0)
			   valCalcEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvInt, -1);
			else // = 1 distance
			   valCalcEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDist, -1);

			valCalcEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetValCalc (entityPickHandle));

			offsetRLSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetOffsetRL (entityPickHandle));
			offsetRLEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetValOffsetRL (entityPickHandle));

			offsetUDSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetOffsetUD(entityPickHandle));
			offsetUDEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetValOffsetUD (entityPickHandle));

			pendTypeSpinner.setSelection(NativeLibGmw4uclc.OpzEntityPick_GetTypePend (entityPickHandle));
			valPendEdit.setValue(NativeLibGmw4uclc.OpzEntityPick_GetValPend (entityPickHandle));
		}
		else
		{
			nameEdit.setText(savedInstanceState.getString("sNome"));
			distIniEdit.setValue(savedInstanceState.getDouble("dDistIni"));
			distFinEdit.setValue(savedInstanceState.getDouble("dDistFin"));
			valCalcEdit.setValue(savedInstanceState.getDouble("dValCalc"));
			offsetRLEdit.setValue(savedInstanceState.getDouble("dOffsetRL"));
			offsetUDEdit.setValue(savedInstanceState.getDouble("dOffsetUD"));
			valPendEdit.setValue(savedInstanceState.getDouble("dValPend"));
		}
		// Listeners are attached after loading. In the restored branch setTypeAndDigits is not
		// called above, so the value field's type comes only from calcTypeListener.
		calcTypeSpinner.setOnItemSelectedListener(calcTypeListener);
		pendTypeSpinner.setOnItemSelectedListener(pendTypeListener);
		nextButton.setOnClickListener(nextClickListener);
	}

	AdapterView.OnItemSelectedListener calcTypeListener = new AdapterView.OnItemSelectedListener() 
	{
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	    	// Any position other than 0 means distance, so in polyline mode position 1, native
	    	// type 2, is also a distance.
	    	if(pos == 0)
	    	   valCalcEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvInt, -1);
	    	else // = 1 distance
	    	   valCalcEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDist, -1);
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) 
	    {}
	};

	AdapterView.OnItemSelectedListener pendTypeListener = new AdapterView.OnItemSelectedListener() 
	{
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	    	// Position 0 only disables the slope edit. Its value stays and is still written to the
	    	// native handle on Next.
	    	if(pos == 0)
	    	   valPendEdit.setEnabled(false);
	    	else
		       valPendEdit.setEnabled(true);
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) 
	    {}
	};
	
	/**
	 * Keys must match those read in the restore branch of onCreate; only the name text and the
	 * numeric values are bundled.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		//Save all value, on screen rotation
	    outState.putString("sNome",nameEdit.getText().toString());
	    outState.putDouble("dDistIni",distIniEdit.getValue());
	    outState.putDouble("dDistFin",distFinEdit.getValue());
	    outState.putDouble("dValCalc",valCalcEdit.getValue());
	    outState.putDouble("dOffsetRL",offsetRLEdit.getValue());
	    outState.putDouble("dOffsetUD",offsetUDEdit.getValue());
	    outState.putDouble("dValPend",valPendEdit.getValue());
	    super.onSaveInstanceState(outState);
	}

	//Managing Next Button click
	ThrottledClickListener nextClickListener = new ThrottledClickListener(){

		@Override
		public void onThrottledClick(View v) 
		{	
			//Set all parameters to PiccHandle
			NativeLibGmw4uclc.OpzEntityPick_SetTypeNomePt (entityPickHandle,nameTypeSpinner.getSelectedItemPosition());
			NativeLibGmw4uclc.OpzEntityPick_SetNomePt (entityPickHandle,nameEdit.getText().toString());
			NativeLibGmw4uclc.OpzEntityPick_SetDistIni(entityPickHandle,distIniEdit.getValue());
			NativeLibGmw4uclc.OpzEntityPick_SetDistFin(entityPickHandle,distFinEdit.getValue());

			// Reverses the load shift: polyline position 1 is stored as native calc type 2, and
			// other positions or modes are stored as they are.
			if ((pickMode == NativeLibGmw4uclc.PICK_MODE_POLYLINE) && (calcTypeSpinner.getSelectedItemPosition() == 1))   //PoliLinea
			  NativeLibGmw4uclc.OpzEntityPick_SetTypeCalc(entityPickHandle,(calcTypeSpinner.getSelectedItemPosition() + 1));
			else
			  NativeLibGmw4uclc.OpzEntityPick_SetTypeCalc(entityPickHandle,calcTypeSpinner.getSelectedItemPosition());

			NativeLibGmw4uclc.OpzEntityPick_SetValCalc(entityPickHandle,valCalcEdit.getValue());
			NativeLibGmw4uclc.OpzEntityPick_SetOffsetRL(entityPickHandle,offsetRLSpinner.getSelectedItemPosition());
			NativeLibGmw4uclc.OpzEntityPick_SetValOffsetRL(entityPickHandle,offsetRLEdit.getValue());
			NativeLibGmw4uclc.OpzEntityPick_SetOffsetUD(entityPickHandle,offsetUDSpinner.getSelectedItemPosition());
			NativeLibGmw4uclc.OpzEntityPick_SetValOffsetUD(entityPickHandle,offsetUDEdit.getValue());
			NativeLibGmw4uclc.OpzEntityPick_SetTypePend(entityPickHandle,pendTypeSpinner.getSelectedItemPosition());
			NativeLibGmw4uclc.OpzEntityPick_SetValPend(entityPickHandle,valPendEdit.getValue());

			// The result carries only the same handle and mode that came in; the edited values are
			// already in native memory.
			Intent parameters = new Intent();
			parameters.putExtra("pCalcLineToPicc" , calcLinePicc);
			parameters.putExtra("iPickMode"       , pickMode);
			JDlgOpzLine.this.setResult(RESULT_OK, parameters);
			JDlgOpzLine.this.finish();
		}		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back cancels without calling any setter, so edits made on screen never reach the native
		// handle. The caller still gets both extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent parameters = new Intent();
			parameters.putExtra("pCalcLineToPicc" , calcLinePicc);
			parameters.putExtra("iPickMode"       , pickMode);
			JDlgOpzLine.this.setResult(RESULT_CANCELED, parameters);
			JDlgOpzLine.this.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    int id = item.getItemId();
	    // Home cancels with null data, so unlike the back key the caller receives no extras.
	    if (id == android.R.id.home) 
	    {
	    	this.setResult(RESULT_CANCELED, null);
	    	this.finish();
            return true;
        }    
	    
	    return super.onOptionsItemSelected(item);
    }

}
