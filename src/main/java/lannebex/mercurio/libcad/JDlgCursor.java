/*
 * Dialog for the cursor settings of the CAD engine: the dimCro and dimRic values and a full-screen
 * flag. On first creation it reads the three settings from the engine handle returned by
 * NativeLibGmw8flce.GetCadEng; after recreation it reads them from the saved bundle, so
 * unconfirmed edits survive. The fields dimCro, dimRic and fullScreen mirror the widgets:
 * onSaveInstanceState and OK copy widgets into fields, and onResume copies fields back into
 * widgets. OK writes all three to the engine and returns RESULT_OK; Back returns RESULT_CANCELED
 * without writing anything.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgCursor extends ActionBarActivity
	{

	/**
	 * Engine handle passed to every native getter and setter; it is set in onCreate before any
	 * listener can run.
	 */
	protected long     cadEngine;
	
	GEditInt dimCroEditor;
	GEditInt dimRicEditor;
	CheckBox fullScreenCheck;
	Button   okButton;
	
	/**
	 * Cached copies of the widget values, refreshed by onSaveInstanceState and OK and reapplied in
	 * onResume.
	 */
	int dimCro;
	int dimRic;
	boolean fullScreen;

	CompoundButton.OnCheckedChangeListener fullScreenListener = new CompoundButton.OnCheckedChangeListener()
		{	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			// Full screen only disables the dimCro editor; its value is still read and written
			// back on OK.
			dimCroEditor.setEnabled(!isChecked);			
			}
		};
	
	ThrottledClickListener okListener = new ThrottledClickListener()
		{
		@Override
		public void onThrottledClick(View v)
			{
			// If either editor fails checkPositive, nothing reaches the engine and the dialog
			// stays open.
			if (!dimCroEditor.checkPositive("") || !dimRicEditor.checkPositive("")) // Control boundaries
				return;
		
			// The editor values are narrowed to int before being sent to the engine.
			dimCro = (int)dimCroEditor.getValue();
			dimRic = (int)dimRicEditor.getValue();
			fullScreen = fullScreenCheck.isChecked();
			// Write back data to cad engine
			NativeLibGcd6cden.GcadEng_SetCursorDimCro(cadEngine, dimCro);
			NativeLibGcd6cden.GcadEng_SetCursorDimRic(cadEngine, dimRic);
			NativeLibGcd6cden.GcadEng_SetCursorFullScreen(cadEngine, fullScreen);
			
			setResult(Activity.RESULT_OK);
			finish(); return;
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_cursor);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.dimCroEditor = (GEditInt) findViewById(R.id.cursor_editDimCro);
		this.dimRicEditor = (GEditInt) findViewById(R.id.cursor_editDimRic);
		this.fullScreenCheck = (CheckBox) findViewById(R.id.cursor_chkFullScreen);
		
		// Only the dimRic editor gets a range filter, with bounds 1.0 and 30.0; dimCro is limited
		// only by the positive check on OK.
		this.dimRicEditor.setFilters(new InputFilter[] { new RangeInputFilter(1.0, 30.0) });	// Allowed range
		
		okButton = (Button) findViewById(R.id.cursor_btnOk);		
		
		this.fullScreenCheck.setOnCheckedChangeListener(fullScreenListener);
		okButton.setOnClickListener(okListener);
		
		cadEngine = NativeLibGmw8flce.GetCadEng();
		
		if (savedInstanceState != null)
			{
			dimCro = savedInstanceState.getInt("CursorDimCro");
			dimRic = savedInstanceState.getInt("CursorDimRic");
			fullScreen = savedInstanceState.getBoolean("CursorFullScreen");
			}
		else
			{
			// On first creation the current engine values are shown, so OK without edits writes
			// them back unchanged.
			dimCro = NativeLibGcd6cden.GcadEng_GetCursorDimCro(cadEngine);
			dimRic = NativeLibGcd6cden.GcadEng_GetCursorDimRic(cadEngine);
			fullScreen = NativeLibGcd6cden.GcadEng_GetCursorFullScreen(cadEngine);
			}
		
		dimCroEditor.setValue(dimCro);
		// Set explicitly because setChecked below notifies the listener only when the checked
		// state actually changes.
		dimCroEditor.setEnabled(!fullScreen);
		dimRicEditor.setValue(dimRic);
		fullScreenCheck.setChecked(fullScreen);

		}
	
	@Override
	public void onResume()
		{
		super.onResume();
		
		// Restores the widgets from the cached fields, which onSaveInstanceState keeps in step
		// with the editors.
		dimCroEditor.setValue(dimCro);
		dimRicEditor.setValue(dimRic);
		fullScreenCheck.setChecked(fullScreen);
		}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    	{
    	super.onSaveInstanceState(savedInstanceState);
    	// The widgets are copied into the fields first, so the bundle, and the fields onResume
    	// reads, hold what is on screen.
    	this.dimCro = (int)dimCroEditor.getValue();
    	this.dimRic = (int)dimRicEditor.getValue();
    	this.fullScreen = fullScreenCheck.isChecked();
    	savedInstanceState.putInt("CursorDimCro", this.dimCro);
    	savedInstanceState.putInt("CursorDimRic", this.dimRic);
    	savedInstanceState.putBoolean("CursorFullScreen", this.fullScreen);
    	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		// Back key closes the dialog as cancelled
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        // Cancels without calling any engine setter, so edits made in the dialog are dropped.
	        setResult(Activity.RESULT_CANCELED);
	        finish();
	        return false;
	        }
	    return super.onKeyDown(keyCode, event);
		}
	}
