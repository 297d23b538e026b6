/*
 * Lets the user draw on or erase a drawing in a JPaintView, with the pen color taken from a
 * JColorPickerView and the stroke width from a seek bar. On first creation the drawing name comes
 * from the launching intent's "sFotoName" extra. On recreation the name, draw mode and width come
 * from the saved bundle. onCreate loads the drawing, clamps and applies the width, then calls
 * applyDrawMode so the buttons and paint view match drawMode. Back or home saves the drawing under
 * the same name, releases the view and returns RESULT_OK; onExit only releases it.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.JColorPickerView;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class JDlgCameraPhotoEdit extends ActionBarActivity {


	private ImageButton eraseButton;
	private ImageButton penButton;
	private JPaintView paintView;
	private SeekBar strokeWidthSeekBar;
	private JColorPickerView colorPicker;
	
	//Implement click listeners
	ThrottledClickListener eraseClickListener = new ThrottledClickListener() {
		@Override
        public void onThrottledClick(View view) {
			// Only the flag changes here; applyDrawMode then recolors both buttons and puts the
			// paint view into eraser mode.
			drawMode = false;
			applyDrawMode();
		}
	};

	ThrottledClickListener penClickListener = new ThrottledClickListener() {
		@Override
        public void onThrottledClick(View view) {
			// Returning to the pen reuses the color the picker currently shows, which
			// applyDrawMode passes to the paint view.
			drawMode = true;
			applyDrawMode();
		}
	};
	
	JColorPickerView.ColorChangedListener colorChangedListener = new JColorPickerView.ColorChangedListener() {
		
		@Override
		public void onColorChanged(int newColor) {
			// Picking a color while erasing switches to the pen. The buttons are recolored here
			// directly rather than through applyDrawMode.
			if (!drawMode) {
				drawMode = true;
	            
				int selectedPen = getResources().getColor(R.color.solid_yellow);
	            int deselectedErase = getResources().getColor(android.R.color.background_light);
	            
				penButton.setBackgroundColor(selectedPen);
	            eraseButton.setBackgroundColor(deselectedErase);
			}
			// These two calls run on every pick, so in pen mode a new color also reaches the paint
			// view.
			paintView.enablePen();
			paintView.setDrawMode(drawMode, newColor);
		}
	};  
	
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar sbSeekBar) {
			//NOP
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar sbSeekBar) {
			//NOP
		}
		
		@Override
		public void onProgressChanged(SeekBar sbSeekBar, int iProgress,
				boolean bFromUser) {
			// Maps slider position to width in steps of 3: progress 4 gives 12.0. This also runs
			// on programmatic changes, such as setProgress in onCreate.
			paintView.setStrokeWidth(iProgress * 3.0f);
		}
	};
	
	//Saved state parameters
	private boolean drawMode = true;
	/**
	 * Only a starting value; on a fresh start onCreate raises it to 3.0 by clamping.
	 */
	private float drawWidth = 1.0f;
	private String drawName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lcb_activity_mercurio_cameraedit);

        
        //Obtain controls handles
        eraseButton = (ImageButton)findViewById(R.id.cameraedit_btneraser);
        penButton = (ImageButton)findViewById(R.id.cameraedit_btnpen);
        paintView = (JPaintView)findViewById(R.id.cameraedit_jpaintView);
        strokeWidthSeekBar = (SeekBar)findViewById(R.id.cameraedit_seekDim);
        colorPicker = (JColorPickerView)findViewById(R.id.cameraedit_jcolorView);
        
    	//Attach Click Listeners
        eraseButton.setOnClickListener(eraseClickListener);
        penButton.setOnClickListener(penClickListener);
        colorPicker.setOnColorChangedListener(colorChangedListener);
        strokeWidthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        
        //Load paramters
        if (savedInstanceState != null) {
	        drawMode = savedInstanceState.getBoolean("bIsInDrawMode");
	        drawWidth = savedInstanceState.getFloat("fDrawWidth");
	        drawName = savedInstanceState.getString("sDrawName");
        } else {
        	Intent intent = getIntent();
        	// getStringExtra gives null when the extra is absent, and that value is passed on as
        	// is to loadDrawing and saveDrawing.
        	drawName = intent.getStringExtra("sFotoName");
        	
        }

		paintView.loadDrawing(this, drawName);
		// Clamps the width to 3..30 so that round(width / 3) - 1 falls in 0..9. For example, a
		// fresh start's 1.0 becomes 3.0, which is position 0.
		if (drawWidth < 3.0f) {
			drawWidth = 3.0f;
		}
		if (drawWidth > 30.0f) {
			drawWidth = 30.0f;
		}
		
		strokeWidthSeekBar.setProgress((Math.round(drawWidth / 3.0f) - 1));
		// Applied after setProgress so the paint view ends up with the clamped width itself,
		// whatever the seek bar listener set while the position changed.
		paintView.setStrokeWidth(drawWidth);
		
        applyDrawMode();
    }
    
  @Override
  public void onSaveInstanceState(Bundle savedState) {
      savedState.putBoolean("bIsInDrawMode", drawMode);
      savedState.putFloat("fDrawWidth", drawWidth);
      savedState.putString("sDrawName", drawName);
      // Only the mode, width and name go into the bundle; the drawing itself is saved only on back
      // or home.
      super.onSaveInstanceState(savedState);
  }

    public void applyDrawMode() {             
    	// The active button gets color_40 and the other a transparent background. Eraser mode
    	// passes 0 as the color together with the mode flag.
    	int selectedColor = getResources().getColor(R.color.color_40);
        int deselectedColor = getResources().getColor(android.R.color.transparent);
        
        if (drawMode) {
        	penButton.setBackgroundColor(selectedColor);
        	eraseButton.setBackgroundColor(deselectedColor);
        	paintView.setDrawMode(drawMode, colorPicker.getSelectedColor());
        	paintView.enablePen();
        } else {
        	penButton.setBackgroundColor(deselectedColor);
        	eraseButton.setBackgroundColor(selectedColor);
        	paintView.setDrawMode(drawMode, 0);
        	paintView.enableEraser();
        }     
    }
    
    
    @Override
    protected void onExit() {
    	
    	if (paintView != null) {
    		
    		paintView.release();
    		
    	}
	   
	   super.onExit();
   }
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            //back button was pressed
        	if (paintView != null) {
        		// Saved under the name it was loaded from, then released. Returning false after
        		// finish leaves the key reported as not consumed.
        		paintView.saveDrawing(drawName);
        		paintView.release();
        	}
            setResult(RESULT_OK);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	//back button was pressed
                if (paintView != null) {
            		// Same save, release and finish path as the back key, but returns true to
            		// consume the home item.
            		paintView.saveDrawing(drawName);
            		paintView.release();
            	}
                setResult(RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
