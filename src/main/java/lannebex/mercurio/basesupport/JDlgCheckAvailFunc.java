/*
 * Lists the features reported missing through intent extras, one line each for bubble sensor,
 * compass, AR and speech. OK or Back finishes with RESULT_OK, and if the checkbox is ticked the
 * ini flag Launch/AvailableFunctions is written false first.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JDlgCheckAvailFunc extends ActionBarActivity {

	private CheckBox chkCheck;
	private Button okButton;
	private TextView txtContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.lbs_activity_mercurio_checkavailfunc); 

		txtContent = (TextView) findViewById(R.id.checkavailfunc_txtContent);
		chkCheck = (CheckBox) findViewById(R.id.checkavailfunc_chkCheck);
		okButton =(Button) findViewById(R.id.checkavailfunc_btnOk);
		okButton.setOnClickListener( okListener );
		
		Intent myintent = getIntent();
		// getExtras must not be null; a missing key reads as false, so that feature is listed as
		// unavailable.
		boolean bSensorBubble = myintent.getExtras().getBoolean("bSensorBubble");
		boolean bSensorCompass = myintent.getExtras().getBoolean("bSensorCompass");
		boolean bSensorAr = myintent.getExtras().getBoolean("bSensorAr");
		boolean bSpeech = myintent.getExtras().getBoolean("bSpeech");
		
		// Stays empty when all four features are available.
		String strContent = "";
		if (!bSensorBubble)
		  strContent+=getResources().getString(R.string.checkavailfunc_sensorBubble)+"\r\n";
		if (!bSensorCompass)
		  strContent+=getResources().getString(R.string.checkavailfunc_sensorCompass)+"\r\n";
		if (!bSensorAr)
		  strContent+=getResources().getString(R.string.checkavailfunc_sensorAr)+"\r\n";
		if (!bSpeech)
      strContent+=getResources().getString(R.string.checkavailfunc_speech)+"\r\n";

		txtContent.setText(strContent);
	}

	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back takes the same path as OK, including the optional ini write, before finishing.
      registerWithApp();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        registerWithApp();
      }
    };

	private void registerWithApp() {
		// An unticked box leaves the ini value unchanged.
		if( chkCheck.isChecked() )
			// Save per evitare il check successivo
			NativeLibGdk1io.WriteBoolValueInIni("Launch","AvailableFunctions",false);

		setResult(RESULT_OK);
		finish();
	}
}
