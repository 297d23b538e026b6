/*
 * Activity that edits an angle as separate degree, minute and second fields and returns it to its
 * caller as one formatted string. onCreate reads the current text, the unit kind and the
 * latitude/longitude type from the launching Intent. The native measurement library splits the
 * text into degrees, minutes and seconds, which fill the fields. The OK listener validates the
 * fields and returns RESULT_OK with the joined value and the caller's edit id. Cancel, back and
 * the home button all return RESULT_CANCELED.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

public class JDlgInputAngle extends BaseCommActivity
{
	
	GEditText angleDegEdit ; 
	GEditText angleMinEdit ;
	GEditText angleSecEdit ;
	GButtonBlu okButton ;
	GButtonBlu cancelButton ;
    
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	if ((angleDegEdit==null)||(angleMinEdit==null)||(angleSecEdit==null))
        		return;
        	String ds = angleDegEdit.getText().toString();
        	String ms = angleMinEdit.getText().toString();
        	String ss = angleSecEdit.getText().toString();
        	// Seconds may be decimal, so they are normalized before the checks. Degrees and
        	// minutes are parsed as integers.
        	ss = normalizeDecimal(ss);
        	// The degree text may hold at most one '.' and at most one '-', and a '-' must be the
        	// first character. indexOf equals lastIndexOf only when a character occurs zero or one
        	// times. Example: "-12" passes (dms1 = 0), "1-2" fails (dms1 = 1), and "1.2.3" fails
        	// (dds1 = 1, dds2 = 3).
        	int dds1 = ds.indexOf('.');
        	int dds2 = ds.lastIndexOf('.');
        	int dms1 = ds.indexOf('-');
        	int dms2 = ds.lastIndexOf('-');
        	boolean invalidAngle = (!((dds1==dds2)&&(dms1==dms2)&&(dms1<=0)));
        	if ((ds.isEmpty() || ms.isEmpty() || ss.isEmpty()) || invalidAngle)
        	{
        		CustomToast.makeErrorTextToast(getBaseContext(),"",Toast.LENGTH_LONG).show();
        		return;
        	}
        	int ids = NativeLibMercurio.parseIntOrDefault(ds);
        	int ims = NativeLibMercurio.parseIntOrDefault(ms);
        	double dss = NativeLibMercurio.parseDoubleOrDefault(ss);
        	// Accepted ranges are -360..360 degrees, 0..60 minutes and 0..60 seconds, all
        	// inclusive. For example, 370 degrees shows the error toast and keeps the dialog open.
        	if ((ids>360)||(ids<-360)||(ims>60)||(ims<0)||(dss>60)||(dss<0))
        	{
        		CustomToast.makeErrorTextToast(getBaseContext(),"",Toast.LENGTH_LONG).show();
        		return;
        	}
        	// The value is joined from the field text rather than the parsed numbers. For example,
        	// fields 12, 30 and ".5" give 12°30'0.5".
        	String angleValue = ("");
        	angleValue = angleValue.concat(ds);
        	angleValue = angleValue.concat("°");
        	angleValue = angleValue.concat(ms);
        	angleValue = angleValue.concat("'");
        	angleValue = angleValue.concat(ss);
        	angleValue = angleValue.concat("\"");
            Intent intent = new Intent();
            intent.putExtra("sAngleValue",angleValue);
            // Echoes back the iEditText extra that onCreate received.
            intent.putExtra("iEditId", editId);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancelling returns no result Intent, so the caller gets no extras.
            setResult(RESULT_CANCELED,null);
            finish();
        }
    };
    
    String inputText = ("");
    String degText = ("");
    String minText = ("");
    String secText = ("");
	enumMeasUnitValue measUnitValue = enumMeasUnitValue.eMuvTxt ;
	enumLatLonType latLonType = enumLatLonType.eLltNone ;
	int editId = 0 ;
	
	
  @Override 
  protected void onCreate(Bundle savedInstanceState) 
  { 
    super.onCreate(savedInstanceState); 
    
    setContentView(R.layout.lbs_activity_mercurio_inputangle);

	angleDegEdit = ((GEditText)findViewById(R.id.inputangle_edtAngleGrad));
	angleMinEdit = ((GEditText)findViewById(R.id.inputangle_edtAngleMin));
	angleSecEdit = ((GEditText)findViewById(R.id.inputangle_edtAngleSec));
	okButton = ((GButtonBlu)findViewById(R.id.inputangle_btnOK));
	cancelButton = ((GButtonBlu)findViewById(R.id.inputangle_btnCancel));

	angleDegEdit.setShowSoftInputOnFocus(true); 
	angleMinEdit.setShowSoftInputOnFocus(true); 
	angleSecEdit.setShowSoftInputOnFocus(true);
	angleDegEdit.setSelectAllOnFocus(true);
	angleMinEdit.setSelectAllOnFocus(true);
	angleSecEdit.setSelectAllOnFocus(true);
	
    okButton.setOnClickListener(okListener);
    cancelButton.setOnClickListener(cancelListener);
	
	// Reads the extras sText, iEditType, iLatLonType and iEditText. The int extras default to 0
	// when absent.
	inputText = getIntent().getStringExtra("sText");
	measUnitValue = enumMeasUnitValue.ValtoEnum(getIntent().getIntExtra("iEditType", 0));
	latLonType = enumLatLonType.ValtoEnum(getIntent().getIntExtra("iLatLonType", 0));
	editId = getIntent().getIntExtra("iEditText", 0);

	// Allocates a native unit system and fills it with the current settings. It is deleted at the
	// end of onCreate, together with the TDMS handle.
	long msyst = MeasUnitSystem_New();
    CurrMeasUnitInfo_GetCurrMeasUnitSystem(msyst);
	
    
    int numdecs = 0 ;
    // The number of decimals shown for seconds comes from the setting for this kind of angle.
    // Kinds not listed here show whole seconds.
    switch(measUnitValue)
    {
        case eMuvTSAngle:
        	numdecs = MeasUnitSystem_GetNumTSAngleDec(msyst);
        	break;
        case eMuvLat:
        case eMuvLon:
        	numdecs = MeasUnitSystem_GetNumLatLonAngleDec(msyst);
        	break;
        case eMuvPosAngle:
        case eMuvRotAngle:
        case eMuvPosGeomAngle:
        case eMuvRotGeomAngle:
        case eMuvLenGeomAngle:
        case eMuvLenAngle:
        	numdecs = MeasUnitSystem_GetNumAngleDec(msyst);
        	break;
        default:
        	numdecs = 0;
        	break;
    }

	// Parses the text as degrees-minutes-seconds into a native TDMS handle. The sign is reported
	// separately by TDMS_GetNegative, so it is added to the degree text as a '-'.
	long atdms = MeasUnitUtils_DMSToTDMS(inputText, enumDisplayAngleUnits.eDauDMS.m_iValue, latLonType.m_iValue);

	if (TDMS_GetNegative(atdms))
	{
		degText = NativeLibMercurio.formatDouble(TDMS_GetDeg(atdms), 0, 0);
		degText = ("-").concat(degText);
	}
	else
		degText = NativeLibMercurio.formatDouble(TDMS_GetDeg(atdms), 0, 0);
	
	// Degrees and minutes have no decimals, and seconds use numdecs.
	minText = NativeLibMercurio.formatDouble(TDMS_GetMin(atdms), 0, 0);;
	secText = NativeLibMercurio.formatDouble(TDMS_GetSec(atdms), 0, numdecs);
	
	updateFields();

	TDMS_Delete(atdms);
    MeasUnitSystem_Delete(msyst);
    
  } 

  public void updateFields()
  {
  	if ((angleDegEdit==null)||(angleMinEdit==null)||(angleSecEdit==null))
  		return;
  	// If any text is empty, none of the fields are written and they keep their layout contents.
  	if ((degText.isEmpty()) || (minText.isEmpty()) || (secText.isEmpty()))
  		return;

  	angleDegEdit.setText(degText);
  	angleMinEdit.setText(minText);
  	angleSecEdit.setText(secText);
  	
  	// Selecting all of the degree text lets typing replace it.
  	angleDegEdit.setSelection(0, degText.length());
  }
  
  /**
   * Fixes only one end per call, and a trailing '.' is checked first. For example, "30." gives
   * "30", ".5" gives "0.5", and "." becomes empty, which the OK check then rejects.
   */
  String normalizeDecimal(String secs)
  {
  	if (!secs.isEmpty())
  	{
  		if (secs.charAt(secs.length()-1)=='.')
  			secs = secs.substring(0, secs.length()-1);
  		else if (secs.charAt(0)=='.')
  			secs = "0"+secs ;
  	}
  	return secs ;
  }
  
  
 @Override 
 protected void onSaveInstanceState(Bundle savedInstanceState) 
 { 
   super.onSaveInstanceState(savedInstanceState); 
   
 } 

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event)
 {
     // Back cancels the dialog the same way the cancel button does.
     if (keyCode == KeyEvent.KEYCODE_BACK)
     {
         setResult(RESULT_CANCELED,null);
         finish();
         return false;
     }
     return super.onKeyDown(keyCode, event);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) 
 {
     switch (item.getItemId()) 
     {
         // The action-bar home button also cancels.
         case android.R.id.home:
             setResult(RESULT_CANCELED,null);
             finish();
             return true;
     }
     return super.onOptionsItemSelected(item);
 }
}
