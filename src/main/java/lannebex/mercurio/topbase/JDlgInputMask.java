package lannebex.mercurio.topbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * The class that implements the input mask screen
 */
public class JDlgInputMask extends ActionBarActivity
{
    // controls
	GEditTSAngle vertAngleInput;
	/**
	 * Angle-only mode is selected by inputmask_radMisAng. In that mode the distance field is
	 * hidden and ignored.
	 */
	GEditTSAngle horizAngleInput;
	TextView distLabel;
	GEditTSDist distInput;
	RadioGroup modeGroup;
	Button confirmButton;

    /**
     * Radio group listener
     */
	RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if ( checkedId == R.id.inputmask_radMisAng )
            {
                showAngleMode();
            }
			else if ( checkedId == R.id.inputmask_radMisDist)
            {
                showDistanceMode();
            }
		}
	};


    /** confirm button clicked listener */
	ThrottledClickListener confirmClickHandler = new ThrottledClickListener()
	{
        @Override
        public void onThrottledClick(View view)
        {
            // retrieve all inputs from the form
            double dAngOriz = horizAngleInput.getValue();
            double dAngOrizVal = dAngOriz;
            // Each field becomes "$" followed by the formatted value.
            String sAngOriz = "$" + NativeLibMercurio.formatDouble(dAngOrizVal, 0, 3);

            double dAngVert = vertAngleInput.getValue();
            double dAngVertVal = dAngVert;
            String sAngVert = "$" + NativeLibMercurio.formatDouble(dAngVertVal, 0, 3);

            String sDistInc = "";
            // -1 is never checked, because validateInputs skips the distance rules in angle-only
            // mode.
            double dDistIncVal = -1;

            if (!isAngleMode())
            {
                double dDistInc = distInput.getValue();
                dDistIncVal = dDistInc;
                sDistInc = "$" + NativeLibMercurio.formatDouble(dDistIncVal, 0, 3);
            }

            // check if all is valid
            if (!validateInputs(dAngOrizVal, dAngVertVal, dDistIncVal))
            {
                return;
            }

            // Fields go in the order horizontal, vertical, distance. The distance is absent in
            // angle-only mode.
            String sStreamData = sAngOriz + sAngVert + sDistInc;

            // store the current angle mode in the instrument
            NativeLibGmw6cmsa.CEStrumentiTop_SetAngleMode(NativeLibGmw8flce.GetStrumentiTop(), isAngleMode());

            // prepare the result and forward the data
            Intent intentResult = new Intent();
            intentResult.putExtra("sStreamData", sStreamData);
            setResult(Activity.RESULT_OK, intentResult);
            JDlgInputMask.this.finish();
        }
    };


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.ltb_activity_mercurio_inputmask);

		horizAngleInput = (GEditTSAngle)findViewById(R.id.inputmask_edtAngOriz);
		vertAngleInput = (GEditTSAngle)findViewById(R.id.inputmask_edtAngVert);
		distLabel = (TextView)findViewById(R.id.inputmask_lblDistInc);
		distInput = (GEditTSDist)findViewById(R.id.inputmask_edtDistInc);
		modeGroup = (RadioGroup)findViewById(R.id.inputmask_radioGroup);
		confirmButton = (Button)findViewById(R.id.inputmask_btnConf);

		// initialize some events listener
		modeGroup.setOnCheckedChangeListener(modeChangeListener);
		confirmButton.setOnClickListener(confirmClickHandler);
		
		// set data value
		if (savedInstanceState == null)
		{
			// 1.7E200 marks an empty field. validateInputs compares against it exactly to report a
			// missing value.
			vertAngleInput.setValue(1.7E200);
			horizAngleInput.setValue(1.7E200);
			distInput.setValue(1.7E200);
		}
		else
		{
			vertAngleInput.setValue(savedInstanceState.getDouble("dAngVert"));
			horizAngleInput.setValue(savedInstanceState.getDouble("dAngOriz"));
			distInput.setValue(savedInstanceState.getDouble("dDistInc"));
		}
		
		// configure the screen according to the angle mode (angle only or angle and distance)
		if (getIntent() != null)
		{
			// True selects angle-only mode. A missing extra selects angle and distance.
			if (getIntent().getBooleanExtra("bAngleMode", false))
			{
				showAngleMode();
			}
			else
			{
				showDistanceMode();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// store the original values to the parameter
		outState.putDouble("dAngVert", vertAngleInput.getValue());
		outState.putDouble("dAngOriz", horizAngleInput.getValue());
		outState.putDouble("dDistInc", distInput.getValue());
		
		// call the parent
		super.onSaveInstanceState(outState);
	}

	/**
	 * Manage the interface user for the angle only measure mode
	 */
	public void showAngleMode()
	{
		modeGroup.check(R.id.inputmask_radMisAng);
		// INVISIBLE keeps the layout space, so the other controls do not move when the mode
		// changes.
		distLabel.setVisibility(View.INVISIBLE);
		distInput.setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * Manage the interface user for the angle and distance measure mode
	 */
	public void showDistanceMode()
	{
		modeGroup.check(R.id.inputmask_radMisDist);

		distLabel.setVisibility(View.VISIBLE);
		distInput.setVisibility(View.VISIBLE);
	}

    /**
     * Retrieve if the angle only measure mode is selected
     */
    public boolean isAngleMode()
    {
        // True means angle-only mode, where the distance is neither read nor validated.
        return modeGroup.getCheckedRadioButtonId() == R.id.inputmask_radMisAng;
    }
	
	/**
	 * Show a final invalid input string to the user
	 * @param nInputError the input error code
	 */
	public void showInputError(int nInputError)
	{
		// Codes without a case leave this at 0, and no toast is shown.
		int tastStringId = 0;

		// 1000..1002: missing values, 2000..2002: values out of range
		switch(nInputError)
		{
			case 1001:
				tastStringId = R.string.ToastMsgAngVertNoVal;
				break;
				
			case 1000:
				tastStringId = R.string.ToastMsgAngOrizNoVal;
				break;
							
			case 1002:
				tastStringId = R.string.ToastMsgDistIncNoVal;
				break;
							
			case 2001:
				tastStringId = R.string.ToastMsgAngVertNoValid;
				break;
			case 2000:
				tastStringId = R.string.ToastMsgAngOrizNoValid;
                break;
            case 2002:
                tastStringId = R.string.ToastMsgDistIncNoValid;
                break;
		}
		
		if (tastStringId != 0)
		{
            // show the message
			CustomToast.makeToastPlain(this, tastStringId, Toast.LENGTH_LONG).show();
        }
	}

	/**
     * Validate all the inputs and return true if all inputs are correct.
     * Otherwise call the showInputError and return false to the caller.
     * @param dAngOrizVal horizontal angle to set
     * @param dAngVertVal vertical angle to set
     * @param dDistIncVal increment distance to set
     * @return true if all inputs are correct or false otherwise.
     */
    public boolean validateInputs(double dAngOrizVal, double dAngVertVal, double dDistIncVal)
    {
        // Each check overwrites the previous one, so the last match wins. Priority is horizontal,
        // then vertical, then distance; with all fields empty the error is 1000.
        int nInputError = 0;

        if (!isAngleMode() && dDistIncVal == 1.7E200)
        {
            nInputError = 1002;
        }

        if (dAngVertVal == 1.7E200)
        {
            nInputError = 1001;
        }

        if (dAngOrizVal == 1.7E200)
        {
            nInputError = 1000;
        }

        if (nInputError != 0)
        {
            // show the error
            showInputError(nInputError);
            // exit from callback
            return false;
        }
        else
        {
            // Angles must lie in 0..400 inclusive and the distance must be above 0. Later checks
            // take precedence as before.
            nInputError = 0;

            if (!isAngleMode() && dDistIncVal <= 0)
            {
                nInputError = 2002;
            }

            if (dAngVertVal > 400 || dAngVertVal < 0)
            {
                nInputError = 2001;
            }

            if (dAngOrizVal > 400 || dAngOrizVal < 0)
            {
                nInputError = 2000;
            }

            if (nInputError != 0)
            {
                // show the error
                showInputError(nInputError);
                // exit from callback
                return false;
            }
            return true;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // keyDown event
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// exit and cancel operations
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			
			// The activity has already finished with RESULT_CANCELED, so the key is not passed on.
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Menu back button manage
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// check 
		switch(item.getItemId())
		{
			case android.R.id.home:
				// exit and cancel operations
				setResult(Activity.RESULT_CANCELED, null);
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
