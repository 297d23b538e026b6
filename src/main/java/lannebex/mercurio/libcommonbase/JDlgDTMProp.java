/*
 * Lets the user view and edit the colors and visibility flags of four drawing elements
 * (breaklines, inner boundary, outer boundary, triangles) of the project whose handle arrives in
 * the launching intent. On a fresh start the values are read from the native project through the
 * NativeLibGmw3dtcl getters. After recreation they are read back from the saved bundle instead.
 * Each color button opens JDlgChooseColor for a result, and the returned index is stored and
 * painted onto that button. The OK button pushes the check box states into the fields, writes
 * every value back through the matching setters and finishes with RESULT_OK.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

public class JDlgDTMProp extends ActionBarActivity {
    View breaklineLayout, innBoundLayout, outBoundLayout, trianglesLayout;
    Button breaklineColorButton, innBoundColorButton, outBoundColorButton, trianglesColorButton;
    CheckBox breaklineVisCheck, innBoundVisCheck, outBoundVisCheck, trianglesVisCheck;
    protected Button okButton;

    /**
     * Working copy of the eight properties; these fields, not the widgets, are what gets saved to
     * the bundle and written to the project, so the check boxes must be read into them first.
     */
    short breaklineColor, innBoundColor, outBoundColor, trianglesColor;
    boolean breaklineVisible, innBoundVisible, outBoundVisible, trianglesVisible;

    /**
     * Id of the color button last clicked, kept so onActivityResult knows which property the
     * chosen color belongs to.
     */
    int selectedButtonId;
    /**
     * Native project handle; Bundle.getLong returns 0 when the "dDTMPrj" key is absent.
     */
    long dtmProjectId;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_dtmprop);
        
        okButton=(Button)findViewById(R.id.dtmprop_btnOk);
        breaklineColorButton=(Button)findViewById(R.id.dtmprop_btnColBreak);
        innBoundColorButton=(Button)findViewById(R.id.dtmprop_btnColInnBound);
        outBoundColorButton=(Button)findViewById(R.id.dtmprop_btnColOutBound);
        trianglesColorButton=(Button)findViewById(R.id.dtmprop_btnColTriangles);
        breaklineLayout=findViewById(R.id.dtmprop_laybtnBreak);
        innBoundLayout=findViewById(R.id.dtmprop_laybtnInnBound);
        outBoundLayout=findViewById(R.id.dtmprop_laybtnOutBound);
        trianglesLayout=findViewById(R.id.dtmprop_laybtnTriangles);
        breaklineVisCheck=(CheckBox)findViewById(R.id.dtmprop_chkBreakVis);
        innBoundVisCheck=(CheckBox)findViewById(R.id.dtmprop_chkInnBoundVis);
        outBoundVisCheck=(CheckBox)findViewById(R.id.dtmprop_chkOutBoundVis);
        trianglesVisCheck=(CheckBox)findViewById(R.id.dtmprop_chkTrianglesVis);

        // All four buttons share one listener, which tells them apart by view id.
        breaklineColorButton.setOnClickListener(colorClickListener);
        innBoundColorButton.setOnClickListener(colorClickListener);
        outBoundColorButton.setOnClickListener(colorClickListener);
        trianglesColorButton.setOnClickListener(colorClickListener);
        
        Bundle extras = getIntent().getExtras();
        dtmProjectId=extras.getLong("dDTMPrj");

        // A non-null bundle means the activity is being recreated, so the user's unsaved edits are
        // restored rather than reloaded from the project.
        if(savedInstanceState!=null){
        	breaklineColor = savedInstanceState.getShort("dDTMPropColBreaklines");
        	innBoundColor = savedInstanceState.getShort("dDTMPropColInnBound");
        	outBoundColor = savedInstanceState.getShort("dDTMPropColOutBound");
        	trianglesColor = savedInstanceState.getShort("dDTMPropColTriangles");
        	breaklineVisible = savedInstanceState.getBoolean("dDTMPropVisBreaklines");
        	innBoundVisible = savedInstanceState.getBoolean("dDTMPropVisInnBound");
        	outBoundVisible = savedInstanceState.getBoolean("dDTMPropVisOutBound");
        	trianglesVisible = savedInstanceState.getBoolean("dDTMPropVisTriangles");
        	// Button backgrounds are not part of the bundle, so they are repainted from the
        	// restored color indices.
        	paintColorButtons();
        }else{
        	loadProjectProps();
        }
                
        
        okButton.setOnClickListener(okClickListener);
        
	}
	/**
	 * Copies the four visibility flags between the check boxes and the fields: true reads the
	 * widgets into the fields, false writes the fields into the widgets. Colors are not touched.
	 */
	private void syncFields(boolean readUI){
		if(readUI){
    		breaklineVisible = breaklineVisCheck.isChecked();
    		innBoundVisible = innBoundVisCheck.isChecked();
    		outBoundVisible = outBoundVisCheck.isChecked();
    		trianglesVisible = trianglesVisCheck.isChecked();
    	}else{
    		breaklineVisCheck.setChecked(breaklineVisible);
    		innBoundVisCheck.setChecked(innBoundVisible);
    		outBoundVisCheck.setChecked(outBoundVisible);
    		trianglesVisCheck.setChecked(trianglesVisible);    
    	}
    
	}
    @Override
	public void onResume() {
		super.onResume();
	}
    /**
     * Resolves a color index through the native engine and returns an opaque ARGB int for a view
     * background.
     */
    protected int toArgb(long cadEng, short rgbIndex) {
        int colRef;

        // Indices 0 and 256 are looked up as 255; every other value is passed through unchanged.
        if (rgbIndex == 0 || rgbIndex == 256) {
                rgbIndex = 255;
        }
        colRef = NativeLibGcd6cden.GcadEng_GetColorRef(cadEng, rgbIndex);
        int a = extractRed(colRef);
        int b = extractGreen(colRef);
        int c = extractBlue(colRef);
        // The byte at bits 16 to 23 of colRef moves to bits 0 to 7 and the low byte moves to bits
        // 16 to 23, with alpha forced to 0xFF; for example, colRef 0x00123456 gives a=0x12,
        // b=0x34, c=0x56 and returns 0xFF563412.
        return (0xff << 24) | (c << 16) | (b << 8) | a;
	}
    /**
     * Paints the button and returns the same index, so the caller can assign the field and repaint
     * in one statement.
     */
    protected short applyColor(short newColor, Button button) {
        button.setBackgroundColor(toArgb(lannebex.mercurio.wrapper.NativeLibGmw8flce.GetCadEng(), newColor));
		return newColor;
	}
	ThrottledClickListener colorClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            boolean isBreakline = false;
            boolean isInnBound = false;
            boolean isOutBound = false;
            boolean isTrianglesColor = false;

            // Saved before launching the chooser because the result comes back later in
            // onActivityResult.
            selectedButtonId = v.getId();

            if (selectedButtonId == R.id.dtmprop_btnColBreak) {
                isBreakline = true;
            }
            if (selectedButtonId == R.id.dtmprop_btnColInnBound) {
                isInnBound = true;
            }
            if (selectedButtonId == R.id.dtmprop_btnColOutBound) {
                isOutBound = true;
            }
            if (selectedButtonId == R.id.dtmprop_btnColTriangles) {
                isTrianglesColor = true;
            }

            // Clicks from any other view id open nothing.
            if (!isBreakline && !isInnBound && !isOutBound && !isTrianglesColor) {
                return;
            }

            // Starts from the breakline color and replaces it with the color of the property
            // matching the clicked button, so the chooser opens on that property's current value.
            short myColor = breaklineColor;
            if (isInnBound) {
                myColor = innBoundColor;
            } else if (isOutBound) {
                myColor = outBoundColor;
            } else if (isTrianglesColor) {
                myColor = trianglesColor;
            }

            Intent intent = new Intent(JDlgDTMProp.this, JDlgChooseColor.class);
            intent.putExtra("iColorIn", myColor);
            intent.putExtra("bColorEnable", false);
            // Request code 101 is the only one onActivityResult acts on.
            startActivityForResult(intent, 101);
        }
	};
	CompoundButton.OnCheckedChangeListener visCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			switch (arg0.getId()) {
			case R.id.dtmprop_chkBreakVis:
				breaklineVisible=breaklineVisCheck.isChecked();
				break;
			case R.id.dtmprop_chkInnBoundVis:
				innBoundVisible=innBoundVisCheck.isChecked();
				break;
			case R.id.dtmprop_chkOutBoundVis:
				outBoundVisible=outBoundVisCheck.isChecked();
				break;
			case R.id.dtmprop_chkTrianglesVis:
				trianglesVisible=trianglesVisCheck.isChecked();
				break;
			default:
				break;
			}			
		}
	};
    /**
     * Saves to the project before setting the result, so the caller sees the new values once it
     * receives RESULT_OK.
     */
    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            saveProjectProps();
			setResult(RESULT_OK);
			finish();
		}
	};
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Results with no data, another request code or a non-OK result code change nothing and go
    	// straight to the superclass.
    	if (null != data) {
    		if (requestCode == 101) {
    			if (resultCode == RESULT_OK) {
    				// Falls back to index 1 when the chooser returns no "iColorOut" extra.
    				short newColor = data.getShortExtra("iColorOut", (short)1);
    				switch (selectedButtonId) {
					case R.id.dtmprop_btnColBreak:
						breaklineColor = applyColor(newColor, breaklineColorButton);
						break;
					case R.id.dtmprop_btnColInnBound:
						innBoundColor = applyColor(newColor, innBoundColorButton);
						break;
					case R.id.dtmprop_btnColOutBound:
						outBoundColor = applyColor(newColor, outBoundColorButton);
						break;
					case R.id.dtmprop_btnColTriangles:
						trianglesColor = applyColor(newColor, trianglesColorButton);
						break;
					default:
						break;
					}
    	    		// Writes the stored visibility flags back into the check boxes.
    	    		syncFields(false);
    			}
    		}
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Check box states are read into the fields first, so the saved flags match what the user
		// last saw.
		syncFields(true);
        savedInstanceState.putShort("dDTMPropColBreaklines", breaklineColor);
        savedInstanceState.putShort("dDTMPropColInnBound", innBoundColor);
        savedInstanceState.putShort("dDTMPropColOutBound", outBoundColor);
        savedInstanceState.putShort("dDTMPropColTriangles", trianglesColor);
        savedInstanceState.putBoolean("dDTMPropVisBreaklines", breaklineVisible);
        savedInstanceState.putBoolean("dDTMPropVisInnBound", innBoundVisible);
        savedInstanceState.putBoolean("dDTMPropVisOutBound", outBoundVisible);
        savedInstanceState.putBoolean("dDTMPropVisTriangles", trianglesVisible);
	     
        super.onSaveInstanceState(savedInstanceState);
	  }
	/**
	 * Fetches the engine handle once and paints all four buttons from the current color fields.
	 */
	void paintColorButtons(){
		long cadEng = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetCadEng();
        breaklineColorButton.setBackgroundColor(toArgb(cadEng, breaklineColor));
        innBoundColorButton.setBackgroundColor(toArgb(cadEng, innBoundColor));
        outBoundColorButton.setBackgroundColor(toArgb(cadEng, outBoundColor));
        trianglesColorButton.setBackgroundColor(toArgb(cadEng, trianglesColor));
	}
    /**
     * The native values overwrite whatever the first syncFields call read from the widgets.
     */
    public void loadProjectProps() {

        syncFields(true);
        breaklineColor = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetColorBreaklines(dtmProjectId);
        innBoundColor = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetColorInnBound(dtmProjectId);
        outBoundColor = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetColorOutBound(dtmProjectId);
        trianglesColor = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetColorTriangles(dtmProjectId);
        breaklineVisible = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetVisBreaklines(dtmProjectId);
        innBoundVisible = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetVisInnBound(dtmProjectId);
        outBoundVisible = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetVisOutBound(dtmProjectId);
        trianglesVisible = lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_GetVisTriangles(dtmProjectId);
		// The buttons are painted and the check boxes set only after every field has been loaded.
		paintColorButtons();
        syncFields(false);
    }
    
    public void saveProjectProps() {
        // Reads the check boxes first, so the written visibility matches the UI and not a stale
        // field.
        syncFields(true);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetColorBreaklines(dtmProjectId, breaklineColor);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetColorInnBound(dtmProjectId, innBoundColor);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetColorOutBound(dtmProjectId, outBoundColor);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetColorTriangles(dtmProjectId, trianglesColor);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetVisBreaklines(dtmProjectId, breaklineVisible);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetVisInnBound(dtmProjectId, innBoundVisible);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetVisOutBound(dtmProjectId, outBoundVisible);
        lannebex.mercurio.wrapper.NativeLibGmw3dtcl.DtmPrj_SetVisTriangles(dtmProjectId, trianglesVisible);
      }

    /**
     * These three helpers return bits 16 to 23, 8 to 15 and 0 to 7 of the value, each shifted down
     * to a range of 0 to 255.
     */
    int extractRed(int color) {
        return (color & 0x00FF0000) >> 16;
    }

    int extractGreen(int color) {
        return (color & 0x0000FF00) >> 8;
    }

    int extractBlue(int color) {
        return (color & 0x000000FF);
    }
}
