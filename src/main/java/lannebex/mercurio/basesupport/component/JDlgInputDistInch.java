/*
 * Activity that edits a length as feet, whole inches and a fraction of an inch, and returns it as
 * one formatted string. onCreate reads the text, the unit kind and the display size from the
 * launching Intent. It picks the inch-fraction precision from the current native measurement
 * settings and splits the text into feet, inches and a fraction numerator. In the very-small
 * display size the feet field is disabled and the sign moves to the inch field. The OK listener
 * validates and joins the fields. Cancel, back and home return RESULT_CANCELED.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

public class JDlgInputDistInch extends BaseCommActivity
{
	
	GEditText feetEdit ; 
	GEditText inchEdit ;
	GEditText fracInchEdit ;
	TextView fracInchLabel ;
	GButtonBlu okButton ;
	GButtonBlu cancelButton ;
    
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	if ((feetEdit==null)||(inchEdit==null)||(fracInchEdit==null))
        		return;
        	String fs = feetEdit.getText().toString();
        	String is = inchEdit.getText().toString();
        	String fis = fracInchEdit.getText().toString();
        	String fiLabel = fracInchLabel.getText().toString();
        	// The sign and decimal check applies to the field that carries the sign, which is
        	// inches when inchOnly is set and feet otherwise.
        	String xs = inchOnly?is:fs ;
        	int dds1 = xs.indexOf('.');
        	int dds2 = xs.lastIndexOf('.');
        	int dms1 = xs.indexOf('-');
        	int dms2 = xs.lastIndexOf('-');
        	// A valid value has at most one '.', at most one '-', and a '-' only at index 0. For
        	// example, "-3" passes and "3-" fails.
        	boolean invalidDist = (!((dds1==dds2)&&(dms1==dms2)&&(dms1<=0)));
        	// All three fields must be nonempty even in inch-only mode, where feet is disabled but
        	// still holds the text set by updateFields.
        	if ((fs.isEmpty() || is.isEmpty()|| fis.isEmpty()) || invalidDist)
        	{
        		CustomToast.makeErrorTextToast(getBaseContext(),"",Toast.LENGTH_LONG).show();
        		return;
        	}
        	String distValue = ("");
        	// Example: feet 5, inches 3, fraction 7 and a label of "/16" give 5'3"7/16. In
        	// very-small mode the feet part is left out, giving 3"7/16.
        	if(dispSize!=enumMeasUnitSize.eMusVerySmall)
	        	distValue = distValue.concat(fs).concat("'");
        	distValue = distValue.concat(is).concat("\"").concat(fis).concat(fiLabel);
            Intent intent = new Intent();
            intent.putExtra("sDistValue",distValue);
            intent.putExtra("iEditId", editId);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            setResult(RESULT_CANCELED,null);
            finish();
        }
    };
    
    String text = ("");
    String feetText = ("");
    String inchText = ("");
    String fracInchText = ("");
    boolean inchOnly = false ;
    enumMeasUnitSize dispSize = enumMeasUnitSize.eMusMedium ;
	enumMeasUnitValue measUnitValue = enumMeasUnitValue.eMuvTxt ;
	int editId = 0 ;
	
	
  @Override 
  protected void onCreate(Bundle savedInstanceState) 
  { 
    super.onCreate(savedInstanceState); 
    
    setContentView(R.layout.lbs_activity_mercurio_inputdistinch);

    feetEdit = ((GEditText)findViewById(R.id.inputdistinch_edtFeet));
    inchEdit = ((GEditText)findViewById(R.id.inputdistinch_edtInch));
    fracInchEdit = ((GEditText)findViewById(R.id.inputdistinch_edtFrazInch));
    fracInchLabel = ((TextView)findViewById(R.id.inputdistinch_lblFrazInch));
	okButton = ((GButtonBlu)findViewById(R.id.inputdistinch_btnOK));
	cancelButton = ((GButtonBlu)findViewById(R.id.inputdistinch_btnCancel));

    feetEdit.setShowSoftInputOnFocus(true); 
    inchEdit.setShowSoftInputOnFocus(true); 
    fracInchEdit.setShowSoftInputOnFocus(true); 
    feetEdit.setSelectAllOnFocus(true);
    inchEdit.setSelectAllOnFocus(true);
    fracInchEdit.setSelectAllOnFocus(true);
	
    okButton.setOnClickListener(okListener);
    cancelButton.setOnClickListener(cancelListener);
	
    // Reads the extras sText, iEditType, iDispType and iEditText. The int extras default to 0 when
    // absent.
    text = getIntent().getStringExtra("sText");
	measUnitValue = enumMeasUnitValue.ValtoEnum(getIntent().getIntExtra("iEditType", 0));
	dispSize = enumMeasUnitSize.ValtoEnum(getIntent().getIntExtra("iDispType", 0));
	editId = getIntent().getIntExtra("iEditText", 0);

    long msyst = MeasUnitSystem_New();
    CurrMeasUnitInfo_GetCurrMeasUnitSystem(msyst);

    // Precision defaults to eIdp4 for unit kinds without their own inch-precision setting. Each
    // listed kind reads its setting from the native system.
    enumInchDecPrec idp = enumInchDecPrec.eIdp4;
    switch(measUnitValue)
    {
        case eMuvSimpleCoord:
        case eMuvCoord1:
        case eMuvCoord2:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetCoordInchDecPrec(msyst));
        	break;
        case eMuvTSDist:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetTSDistInchDecPrec(msyst));
        	break;
        case eMuvDist:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetDistInchDecPrec(msyst));
        	break;
        case eMuvQuote:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetQuoteInchDecPrec(msyst));
        	break;
        case eMuvArea:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetAreaInchDecPrec(msyst));
        	break;
        case eMuvVolPerDist:
        case eMuvVolume:
        	idp = enumInchDecPrec.ValtoEnum(MeasUnitSystem_GetVolInchDecPrec(msyst));
        	break;
        default:
        	break;
    }

    // The very-small display size parses the text as inches only, and other sizes parse feet and
    // inches. Both return a native TFeetInch handle, which is freed at the end of onCreate.
    long fidm = dispSize==enumMeasUnitSize.eMusVerySmall?
    		MeasUnitUtils_InchStringToFeetInch(text, idp.m_iValue) :
    		MeasUnitUtils_StringToFeetInch(text, idp.m_iValue) ;

    inchOnly = dispSize==enumMeasUnitSize.eMusVerySmall;

    feetEdit.setEnabled(!inchOnly);
    // Only in inch-only mode does the inch field accept a sign, because the feet field is then
    // disabled.
    inchEdit.setInputType((inchOnly?InputType.TYPE_NUMBER_FLAG_SIGNED:0) | InputType.TYPE_CLASS_NUMBER);

	// The sign is kept apart from the feet value and added to the feet text as a '-'.
	if (TFeetInch_GetNegative(fidm))
	{
		feetText = NativeLibMercurio.formatDouble(TFeetInch_GetFeet(fidm), 0, 0);
		feetText = ("-").concat(feetText);
	}
	else
		feetText = NativeLibMercurio.formatDouble(TFeetInch_GetFeet(fidm), 0, 0);
	
	inchText = NativeLibMercurio.formatDouble(TFeetInch_GetInch(fidm), 0, 0);
	// In inch-only mode the sign is also added to the inches, because that field is validated and
	// submitted.
	if (inchOnly && TFeetInch_GetNegative(fidm))
		inchText = ("-").concat(inchText);
	fracInchText = NativeLibMercurio.formatDouble(TFeetInch_GetDec(fidm), 0, 0);
	// The label is '/' followed by getInchDecPrecDigits(idp), formatted with no decimals. The OK
	// listener appends it after the fraction.
	String ds = NativeLibMercurio.formatDouble(getInchDecPrecDigits(idp), 0, 0);
	fracInchLabel.setText(("/").concat(ds));
	
	updateFields();

	TFeetInch_Delete(fidm);
    MeasUnitSystem_Delete(msyst);

  } 

  public void updateFields()
  {
  	if ((feetEdit==null)||(inchEdit==null)||(fracInchEdit==null))
  		return;
  	if ((feetText.isEmpty()) || (inchText.isEmpty()) || (fracInchText.isEmpty()))
  		return;

  	feetEdit.setText(feetText);
  	inchEdit.setText(inchText);
  	fracInchEdit.setText(fracInchText);
  	
  	// Pre-selects the field that carries the sign, so typing replaces its text.
  	if(inchOnly)
	  	inchEdit.setSelection(0, inchText.length());
  	else
	  	feetEdit.setSelection(0, feetText.length());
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
