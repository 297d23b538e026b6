/*
 * Lets the user edit the CAD engine's display colors, selection line-weight flag, grip settings,
 * real-time pan and double-click zoom. The values live in plain fields that act as the model.
 * loadFromEngine or the saved Bundle fills them, applySettings(false) paints them into the
 * widgets, and the listeners and the color picker result update them. applySettings(true) then
 * reads the widgets and sends everything to the engine. Color fields stay in the engine's format
 * and go through colorRefToArgb only for display and palette lookup, and nothing is written to the
 * engine until OK is pressed or instance state is saved.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonColor;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgCADColors extends ActionBarActivity
{

	protected GButtonColor backColorButton;
	protected GButtonColor xorColorButton;
	protected GButtonColor selColorButton;
	protected GButtonColor gridColorButton;
	protected GButtonColor gripColorButton;
	protected GButtonColor gripSelColorButton;
	protected Button okButton;
	protected Button defaultButton;
	protected Switch gripSwitch;
	protected CheckedTextView selezCheck;
	protected CheckedTextView panRealTimeCheck;
	protected CheckedTextView zoomDblClickCheck;
	protected GEditInt gripDimEdit;
	/**
	 * Selects which color field the next picker result goes to: 0 back, 1 xor, 2 sel, 3 grid, 4
	 * grip, 5 grip-sel. buttonListener sets it just before launching the picker, and
	 * onActivityResult drops the result for any other value.
	 */
	short colorTarget; // recipiente dove registrare il nuovo colore da ColorDialog
	/**
	 * Color fields hold values exactly as the GcadEng getters return them; they are sent back
	 * unchanged and converted only when shown on a button or looked up in the palette.
	 */
	int backColor;
	int xorColor;
	int selColor;
	int gridColor;
	int gripColor;
	int gripSelColor;
	/**
	 * Grip size, taken from the engine, the Bundle or gripDimEdit; the Default button resets it to
	 * 15.
	 */
	int gripDim;
	/**
	 * These flags mirror the check widgets; the click listeners keep them in step while the user
	 * edits, and applySettings(true) re-reads them from the widgets before sending.
	 */
	boolean lwSelected;
	boolean gripEnabled;
	boolean panRealTime;
	boolean dblClickZoom;

	// --------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcad_activity_mercurio_colors);

		// Keeps the soft keyboard hidden when the dialog window opens, even though gripDimEdit can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		backColorButton = (GButtonColor) findViewById(R.id.colors_btnBack);
		xorColorButton = (GButtonColor) findViewById(R.id.colors_btnXor);
		selColorButton = (GButtonColor) findViewById(R.id.colors_btnSel);
		gridColorButton = (GButtonColor) findViewById(R.id.colors_btnGrid);
		gripColorButton = (GButtonColor) findViewById(R.id.colors_btnGrip);
		gripSelColorButton = (GButtonColor) findViewById(R.id.colors_btnGripSel);
		okButton = (Button) findViewById(R.id.colors_btnOk);
		defaultButton = (Button) findViewById(R.id.colors_btnDefault);

		selezCheck = (CheckedTextView) findViewById(R.id.colors_chkSelez);
		gripSwitch = (Switch) findViewById(R.id.colors_swtGrip);
		gripDimEdit = (GEditInt) findViewById(R.id.colors_edtGripDim);
		panRealTimeCheck = (CheckedTextView) findViewById(R.id.colors_chkPanRealTime);
		zoomDblClickCheck = (CheckedTextView) findViewById(R.id.colors_chkZoomDblClick);

		// All six color buttons plus OK and Default share buttonListener, which dispatches on the
		// view id.
		backColorButton.setOnClickListener(buttonListener);
		xorColorButton.setOnClickListener(buttonListener);
		selColorButton.setOnClickListener(buttonListener);
		gridColorButton.setOnClickListener(buttonListener);
		gripColorButton.setOnClickListener(buttonListener);
		gripSelColorButton.setOnClickListener(buttonListener);
		okButton.setOnClickListener(buttonListener);
		defaultButton.setOnClickListener(buttonListener);
		gripSwitch.setOnCheckedChangeListener(gripSwitchListener);
		// CheckedTextView does not toggle itself on click, so each of these three listeners flips
		// its field and sets the check state by hand.
		selezCheck.setOnClickListener(selezListener);
		panRealTimeCheck.setOnClickListener(panRealTimeListener);
		zoomDblClickCheck.setOnClickListener(zoomDblClickListener);
		
		// Bounds the grip-size input with a RangeInputFilter from 1.0 to 35.0; the default of 15
		// lies inside that range.
		gripDimEdit.setFilters(new InputFilter[] { new RangeInputFilter(1.0, 35.0)});

		// A recreated activity restores the user's pending edits from the Bundle instead of
		// re-reading the engine; the keys must match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			backColor     = savedInstanceState.getInt("nColorBack");
			xorColor      = savedInstanceState.getInt("nColorXor");
			selColor      = savedInstanceState.getInt("nColorSel");
			lwSelected    = savedInstanceState.getBoolean("nLwSel");
			gripEnabled   = savedInstanceState.getBoolean("bGrip");
			gridColor     = savedInstanceState.getInt("nColorGrid");
			gripColor     = savedInstanceState.getInt("nColorGrip");
			gripSelColor  = savedInstanceState.getInt("nColorGripSel");
			gripDim       = savedInstanceState.getInt("iGripDim");
			panRealTime   = savedInstanceState.getBoolean("bPanRealTime");
			dblClickZoom  = savedInstanceState.getBoolean("bDblClickZoom");			
		}

		else
		{
			// leggi i colori intefaccia dal motore cad
			loadFromEngine();
		}
		// On a fresh start this is the second paint, after the one inside loadFromEngine.
		// updateGripControls is called directly because gripSwitch.setChecked fires
		// gripSwitchListener only when the state changes, so an unchanged switch would leave the
		// grip controls' enabled state and alpha as laid out.
		applySettings(false);
		updateGripControls();
	}

	// ----------------------------------------------------------------------------------------------
	/*! \internal \brief applica la configurazione
	 *  \param bAppMaster indicare true se la sorgente dei parametri sono gli oggetti in UI, in caso contrario indicare il motore del cad
	 */
	private void applySettings(boolean bAppMaster)
	{
		long nGmw8flce = NativeLibGmw8flce.GetCadEng();
		
		// true sends widgets and fields to the engine; false only paints the widgets from the
		// fields and makes no engine call.
		if (bAppMaster)
		{

			NativeLibGcd6cden.GcadEng_SetCurrentBkColor(nGmw8flce, backColor);
			// Every color reaches the engine unchanged, as loadFromEngine read it.
			NativeLibGcd6cden.GcadEng_SetCurrentLogCrossHairColor(nGmw8flce, resolveColor(xorColor, false));

			// The check states are taken from the widgets here, overriding the fields, so what the
			// user sees is what gets sent.
			lwSelected     = selezCheck.isChecked();
			gripEnabled    = gripSwitch.isChecked();
			panRealTime    = panRealTimeCheck.isChecked();
			dblClickZoom   = zoomDblClickCheck.isChecked();
			
			
			// The selection color and lwSelected travel to the engine in a single call.
			NativeLibGcd6cden.GcadEng_SetCurrentEntSelectedColor(nGmw8flce, resolveColor(selColor, false), lwSelected);
			NativeLibGcd6cden.GcadEng_SetCurrentGripEnable(nGmw8flce, gripEnabled);
			NativeLibGcd6cden.GcadEng_SetCurrentEnableZoomDblClick(nGmw8flce, dblClickZoom);
			NativeLibGcd6cden.GcadEng_SetCurrentEnablePanRealTime(nGmw8flce, panRealTime);
			
			// gripDim is taken from gripDimEdit only here, in onSaveInstanceState and by the
			// Default button; no listener tracks typing, and the value is cast to int.
			gripDim = (int)gripDimEdit.getValue();
			NativeLibGcd6cden.GcadEng_SetCurrentGripDim(nGmw8flce, gripDim);
			
			NativeLibGcd6cden.GcadEng_SetCurrentGridColor(nGmw8flce, resolveColor(gridColor, false));
			NativeLibGcd6cden.GcadEng_SetCurrentGripColor(nGmw8flce, resolveColor(gripColor, false));
			NativeLibGcd6cden.GcadEng_SetCurrentGripSelColor(nGmw8flce, resolveColor(gripSelColor, false));

		}
		else
		{

			// Display path: each stored color is passed with bDecode true, so it is converted
			// before reaching the button. For example, a stored 0x000000FF is shown as 0xFFFF0000.
			setButtonColor(backColorButton,     backColor,     true);
			setButtonColor(selColorButton,      selColor,      true);
			setButtonColor(xorColorButton,      xorColor,      true);
			setButtonColor(gridColorButton,     gridColor,     true);
			setButtonColor(gripColorButton,     gripColor,     true);
			setButtonColor(gripSelColorButton,  gripSelColor,  true);

			gripDimEdit.setValue(gripDim);
			
			selezCheck.setChecked(lwSelected);
			gripSwitch.setChecked(gripEnabled);
			zoomDblClickCheck.setChecked(dblClickZoom);
			panRealTimeCheck.setChecked(panRealTime);

		}
	}


	// scambia il primo e il terzo byte e imposta l'alpha a 0xFF
	protected int colorRefToArgb(int nColor)
	{
		// Worked example: 0x00123456 gives r=0x12, g=0x34, b=0x56 and returns 0xFF563412; the
		// input's top byte is always discarded.
		int r = redOf(nColor);
		int g = greenOf(nColor);
		int b = blueOf(nColor);
		return 0xFF000000 | (b<<16) | (g<<8) | r;
	}


	// -----------------------------------------------------------------------------------------------------------

	protected int resolveColor(int nColor, boolean bDecode)
	{
		// With bDecode false the value passes through untouched. Every engine setter in
		// applySettings uses false, and every button paint there uses true.
		return bDecode ? colorRefToArgb(nColor) : nColor;
	}


	// -----------------------------------------------------------------------------------------------------------
	private void setButtonColor(GButtonColor btn, int nColor, boolean bDecode)
	{
		// onActivityResult passes bDecode false, so a picked color is shown as the engine returned
		// it until the next applySettings(false) repaints it.
		btn.setColor(resolveColor(nColor, bDecode));
	}


	// -----------------------------------------------------------------------------------------------------------

	@Override
	public void onResume()
	{
		super.onResume();
		// Repaints all widgets from the fields on every resume. When returning from the color
		// picker, this runs after onActivityResult, so the newly picked color is redrawn through
		// the display conversion.
		applySettings(false);
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null Intent, or any result other than RESULT_OK for request 101, leaves every field
		// unchanged; the superclass is still notified below.
		if (data != null)
		{
			if (requestCode == 101 && resultCode == RESULT_OK)
			{
				// The picker returns a palette index under iColorOut; if the extra is absent, the
				// index defaults to 1.
				short indexOf = data.getShortExtra("iColorOut", (short)1);

				int nColor;
				long nGmw8flce = NativeLibGmw8flce.GetCadEng();

				// Index 7 is converted through the engine instance with GcadEng_GetColorRef; every
				// other index goes through the static GcadEng_Index_to_RGB.
				if (indexOf == 7)
				{
					nColor = NativeLibGcd6cden.GcadEng_GetColorRef(nGmw8flce, indexOf);
				}
				else
				{
					nColor = NativeLibGcd6cden.GcadEng_Index_to_RGB(indexOf);
				}

				// colorTarget, set by buttonListener before the picker was launched, picks which
				// field and button receive the color.
				if (colorTarget == 0)
				{
					backColor = nColor;
					setButtonColor(backColorButton, nColor, false);
				}
				else if (colorTarget == 1)
				{
					xorColor = nColor;
					setButtonColor(xorColorButton, nColor, false);
				}
				else if (colorTarget == 2)
				{
					selColor = nColor;
					setButtonColor(selColorButton, nColor, false);
				}
				else if (colorTarget == 3)
				{
					gridColor = nColor;
					setButtonColor(gridColorButton, nColor, false);
				}
				else if (colorTarget == 4)
				{
					gripColor = nColor;
					setButtonColor(gripColorButton, nColor, false);
				}
				else if (colorTarget == 5)
				{
					gripSelColor = nColor;
					setButtonColor(gripSelColorButton, nColor, false);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	// --------------------------------------------------------------------------------------

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{		
		// Saving state also commits the current choices to the engine through applySettings(true),
		// which re-reads the check states and gripDim from the widgets before they are bundled
		// below.
		applySettings(true);
		gripDim = (int)gripDimEdit.getValue();

		// Keys must match the reads in onCreate one for one; a missing key would come back as 0 or
		// false.
		savedInstanceState.putInt("nColorBack",    backColor);
		savedInstanceState.putInt("nColorXor",     xorColor);
		savedInstanceState.putInt("nColorSel",     selColor);
		savedInstanceState.putBoolean("nLwSel",    lwSelected);
		savedInstanceState.putBoolean("bGrip",     gripEnabled);
		savedInstanceState.putBoolean("bPanRealTime", panRealTime);
		savedInstanceState.putBoolean("bDblClickZoom", dblClickZoom);
		savedInstanceState.putInt("iGripDim",      gripDim);
		savedInstanceState.putInt("nColorGrid", gridColor);
		savedInstanceState.putInt("nColorGrip", gripColor);
		savedInstanceState.putInt("nColorGripSel", gripSelColor);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	
	// ---------------------------------------------------------------------------------------------
	/*! \internal \brief scarica i dati dal motore cad e prepara i controllo UI con annessi e connessi
	 */
	public void loadFromEngine()
	{
		// Reads every setting from the engine into the fields, then paints the widgets. It does
		// not call updateGripControls, so a caller that needs the grip controls refreshed must do
		// that itself, as onCreate does.
		long nGmw8flce = NativeLibGmw8flce.GetCadEng();

		backColor    = NativeLibGcd6cden.GcadEng_GetCurrentBkColor(nGmw8flce);
		xorColor     = NativeLibGcd6cden.GcadEng_GetCurrentLogCrossHairColor(nGmw8flce);
		selColor     = NativeLibGcd6cden.GcadEng_GetCurrentEntSelectedColor(nGmw8flce);
		lwSelected   = NativeLibGcd6cden.GcadEng_GetCurrentEntSelectedLw(nGmw8flce);
		gripEnabled  = NativeLibGcd6cden.GcadEng_GetCurrentGripEnable(nGmw8flce);
		panRealTime  = NativeLibGcd6cden.GcadEng_GetCurrentEnablePanRealTime(nGmw8flce);
		dblClickZoom = NativeLibGcd6cden.GcadEng_GetCurrentEnableZoomDblClick(nGmw8flce);

		gridColor    = NativeLibGcd6cden.GcadEng_GetCurrentGridColor(nGmw8flce);
		gripColor    = NativeLibGcd6cden.GcadEng_GetCurrentGripColor(nGmw8flce);
		gripSelColor = NativeLibGcd6cden.GcadEng_GetCurrentGripSelColor(nGmw8flce);
		
		gripDim = NativeLibGcd6cden.GcadEng_GetCurrentGripDim(nGmw8flce);
		 
		applySettings(false);
	}

	// ----------------------------------------------------------------------------------------------------------------------

	// abilita o attenua i controlli dei grip in base a gripEnabled
	private void updateGripControls()
	{
		// The two grip color buttons and the size field are enabled or disabled together; the size
		// field is only disabled, not dimmed.
		boolean en = gripEnabled;
		gripColorButton.setEnabled(en);
		gripSelColorButton.setEnabled(en);
		gripDimEdit.setEnabled(en);

		// Disabled grip titles and color buttons are dimmed to 0.3 alpha and restored to 1 when
		// grips are enabled.
		float alpha = gripEnabled ? 1f : 0.3f;
		// The title views are looked up on each call rather than kept in fields.
		TextView txtGripDim = (TextView) findViewById(R.id.colors_txtTitle4);
		TextView txtGripCol = (TextView) findViewById(R.id.colors_txtTitle6);
		TextView txtGripSelCol = (TextView) findViewById(R.id.colors_txtTitle8);
		txtGripDim.setAlpha(alpha);
		txtGripCol.setAlpha(alpha);
		txtGripSelCol.setAlpha(alpha);
		gripColorButton.setAlpha(alpha);
		gripSelColorButton.setAlpha(alpha);
	}

	// ----------------------------------------------------------------------------------------------------------------------

	CompoundButton.OnCheckedChangeListener gripSwitchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			 // Runs whenever the switch state changes, whether from a user tap or from setChecked
			 // in applySettings(false).
			 gripEnabled = isChecked;
			 updateGripControls();
		}
	};

	
	// ----------------------------------------------------------------------------------------------------------------------

	View.OnClickListener selezListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			lwSelected = !lwSelected;
			selezCheck.setChecked(lwSelected);
		}
	};


	// ----------------------------------------------------------------------------------------------------------------------

	View.OnClickListener panRealTimeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			panRealTime = !panRealTime;
			panRealTimeCheck.setChecked(panRealTime);
		}
	};


	// ----------------------------------------------------------------------------------------------------------------------

	View.OnClickListener zoomDblClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dblClickZoom = !dblClickZoom;
			zoomDblClickCheck.setChecked(dblClickZoom);
		}
	};
	
	
	// ----------------------------------------------------------------------------------------------------------------------
	
	ThrottledClickListener buttonListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// The six color buttons share one path that differs only in colorTarget and in the
			// stored color sent to the picker.
			int resId =  v.getId();
			
			boolean isBack = resId == R.id.colors_btnBack;
			boolean isXor = resId == R.id.colors_btnXor;
			boolean isSel = resId == R.id.colors_btnSel;
			boolean isGrid = resId == R.id.colors_btnGrid;
			boolean isGrip = resId == R.id.colors_btnGrip;
			boolean isGripSel = resId == R.id.colors_btnGripSel;
			
			if (isBack || isXor || isSel || isGrid || isGrip || isGripSel)
			{			
				if (isBack)
					colorTarget = 0;
				else  if (isXor)
					colorTarget = 1;
				else if (isSel)
					colorTarget = 2;
					else if (isGrid)
						colorTarget = 3;
					else if (isGrip)
						colorTarget = 4;
						else
							colorTarget = 5;
				
				// colorIn is the stored color of the pressed button, chosen in the same order as
				// the colorTarget chain above.
				int colorIn = isBack ? backColor : ( isXor ? xorColor : ( isSel ? selColor : (isGrid ? gridColor : (isGrip ? gripColor : gripSelColor) ) ) );
				// The picker works on palette indices, so the stored color is converted to ARGB
				// before the lookup. For example, a stored 0x000000FF is looked up as 0xFFFF0000.
				short indexPalette = NativeLibGcd6cden.GcadEng_RGB_to_Index( colorRefToArgb(colorIn) );
				
				Intent intent = new Intent(JDlgCADColors.this, JDlgChooseColor.class);
				intent.putExtra("iColorIn", indexPalette);
				intent.putExtra("bColorEnable", false);
				// Request code 101 must match the check in onActivityResult, or the picked color
				// is dropped.
				startActivityForResult(intent, 101);
			}
			else
			{
				if (resId ==  R.id.colors_btnDefault)
				{
					// Defaults are in engine format and only reach the widgets here; the engine
					// keeps its values until OK. updateGripControls is called explicitly because
					// the switch may not fire its listener if it is already on.
					backColor    = 0;		//$black
					xorColor     = 0x00FFFFFF;	//white
					selColor     = 0x000000FF;
					gridColor    = 0x00FFFFFF;
					gripColor    = 0x00FF0000;
					gripSelColor = 0x000000FF;
					lwSelected   = true;
					gripEnabled  = true;
					panRealTime  = true;
					dblClickZoom = false;
					gripDim   = 15;
	
					applySettings(false);
					updateGripControls();
				}
				else if (resId ==  R.id.colors_btnOk)
				{
					// OK reads the widgets, sends every setting to the engine and closes the
					// dialog with RESULT_OK.
					applySettings(true);
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};
	
	
	// oooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo
	// oooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo
	// oooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo

	int redOf(int nColor)   { return (nColor & 0x00ff0000)>>16; }
	/**
	 * redOf takes bits 16-23, greenOf bits 8-15 and blueOf bits 0-7; each result is 0 to 255.
	 */
	int greenOf(int nColor) { return (nColor & 0x0000ff00)>>8; }

	// ---------------------------------

	int blueOf(int nColor) { return nColor & 0x000000ff; }
	

}
