/*
 * Edits a vertical and a horizontal angle and applies them to the instrument reached through
 * instrumentHandle. On first creation the two editors are filled from the OPZ_ROTAZIONE_STA ini
 * section. On recreation they are refilled from the text saved in onSaveInstanceState. The
 * measure, memory and rotate buttons act on the instrument, the ini file or another activity and
 * leave this screen open. Only the set-angle button returns RESULT_OK, with the normalized
 * horizontal angle; back and home return RESULT_CANCELED.
 */
package lannebex.mercurio.topbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgAzzCerchio extends BaseCommActivity
{
	Button rotateButton;
	GEditTSAngle vertAngleEdit;
	GEditTSAngle horizAngleEdit;
	Button measureButton;
	Button memoryButton;
	Button setAngleButton;

	/**
	 * Passes whatever the editors hold to JDlgRuota without validating it, and starts that
	 * activity without waiting for a result.
	 */
	ThrottledClickListener rotateClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // retrieve the angles
            double dAngVert = vertAngleEdit.getValue();
            double dAngOriz = horizAngleEdit.getValue();

            // send the rotate request
            Intent intentResult = new Intent(JDlgAzzCerchio.this, JDlgRuota.class);
            intentResult.putExtra("dAngVert", dAngVert);
            intentResult.putExtra("dAngOriz", dAngOriz);
            JDlgAzzCerchio.this.startActivity(intentResult);
        }
    };
	
	ThrottledClickListener measureClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // The editors are overwritten only when the modal request returns true. On false they
            // keep their current values and no message is shown.
            if (NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetAngle(instrumentHandle, 2000, 1, false)) {
                double dVertAngle = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngVert(instrumentHandle);
                double dHorizAngle = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngOriz(instrumentHandle);

                vertAngleEdit.setValue(dVertAngle);
                horizAngleEdit.setValue(dHorizAngle);
            }
        }
    };
	
	ThrottledClickListener memoryClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            double dAngVert = vertAngleEdit.getValue();
            double dAngOriz = horizAngleEdit.getValue();

            // These are the same section and keys that onCreate reads, so the next first creation
            // starts from the stored angles.
            NativeLibGdk1io.WriteDoubleValueInIni("OPZ_ROTAZIONE_STA", "AngVerticale", dAngVert);
            NativeLibGdk1io.WriteDoubleValueInIni("OPZ_ROTAZIONE_STA", "AngOrizzontale", dAngOriz);
        }
    };

	ThrottledClickListener setAngleClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            double dAngOriz = horizAngleEdit.getValue();
            // When isAboveLimit is true, the handler shows an error toast and returns before
            // anything is sent to the instrument or any result is set.
            if (NativeLibMercurio.isAboveLimit(dAngOriz)) {
                CustomToast.makeErrorToast(JDlgAzzCerchio.this, R.string.ToastMsgAngValMiss, Toast.LENGTH_LONG).show();
                return;
            }

            // The value from LimiteAng0_400 is the one sent to the instrument and the one put in
            // the result extra, so the caller sees exactly what was set.
            dAngOriz = NativeLibGdk0lang.LimiteAng0_400(dAngOriz);

            // set the angle
            NativeLibGmw6cmsa.CEStrumentiTop_SendSetHAngle(instrumentHandle, dAngOriz);

            // prepare the result and forward the data
            Intent intentResult = new Intent();
            intentResult.putExtra("dAngOriz", dAngOriz);
            setResult(Activity.RESULT_OK, intentResult);
            JDlgAzzCerchio.this.finish();
        }
    };
    /**
     * Stays 0 until onCreate assigns it. The click handlers read it only when a button is pressed,
     * which happens after onCreate.
     */
    long instrumentHandle = 0;

	
	/**
	 * Class first initialization 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ltb_activity_mercurio_azzcerchio);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// initialize the forms controls and events
        rotateButton = (Button)findViewById(R.id.azzcerchio_btnRuota);
		vertAngleEdit = (GEditTSAngle)findViewById(R.id.azzcerchio_edtAngVert);
		horizAngleEdit = (GEditTSAngle)findViewById(R.id.azzcerchio_edtAngOriz);
		measureButton = (Button)findViewById(R.id.azzcerchio_btnMis);
		memoryButton = (Button)findViewById(R.id.azzcerchio_btnMem);
		setAngleButton = (Button)findViewById(R.id.azzcerchio_btnSetAng);
        vertAngleEdit.setActivity(this);
        horizAngleEdit.setActivity(this);

        rotateButton.setOnClickListener(rotateClickHandler);
		measureButton.setOnClickListener(measureClickHandler);
		memoryButton.setOnClickListener(memoryClickHandler);
		setAngleButton.setOnClickListener(setAngleClickHandler);
		
		// initialize values
		if (savedInstanceState == null)
		{
			// If the keys are missing, the vertical angle defaults to 100 and the horizontal angle
			// to 0.
			double dAngVert = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_ROTAZIONE_STA", "AngVerticale", 100);
			double dAngOriz = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_ROTAZIONE_STA", "AngOrizzontale", 0);
			
			vertAngleEdit.setValue(dAngVert);
			horizAngleEdit.setValue(dAngOriz);
		}
        else
        {
            // Restores the raw text saved under sAngVert and sAngOriz, not a parsed value. The
            // keys must match the ones written in onSaveInstanceState.
            vertAngleEdit.setTextValue(savedInstanceState.getString("sAngVert"));
            horizAngleEdit.setTextValue(savedInstanceState.getString("sAngOriz"));
        }

        instrumentHandle = NativeLibGmw8flce.GetStrumentiTop();
        // The handle must be fetched first, because the rotate button is enabled only when this
        // instrument reports motor capabilities.
        rotateButton.setEnabled(NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(instrumentHandle));
	}

	/**
	 *  Save the current instance settings (for screen rotation)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
        outState.putString("sAngVert", vertAngleEdit.getTextValue());
        outState.putString("sAngOriz", horizAngleEdit.getTextValue());
		super.onSaveInstanceState(outState);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) // keyDown event
	{
		// Back sets RESULT_CANCELED with no data before finishing, so the caller never receives a
		// partial angle.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// exit and cancel operations
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			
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
			// The action-bar home button gives the same cancelled result as the back key.
			case android.R.id.home:
				// exit and cancel operations
				setResult(Activity.RESULT_CANCELED, null);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
