package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonColor;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Dialog that edits drawing, layer, line type, line-type scale and color for the entities listed
 * in the "vEntsSelected" extra. The chosen values go back in the launching intent, with -1 for any
 * property that still varies among the entities.
 */
public class JDlgCADProperty extends ActionBarActivity {
	protected GButtonColor colorButton;
	Spinner drawingSpinner;
	Spinner layerSpinner;
	Spinner ltypeSpinner;
	TextView colorText;
	GEditScale scaleEdit;
	protected Button okButton;

	ArrayAdapter<String> drawingAdapter;
	ArrayAdapter<String> layerAdapter;
	ArrayAdapter<String> ltypeAdapter;

	int[] selectedEnts;
	int colorIndex;
	int drawingIndex;
	int layerIndex;
	int ltypeIndex;
	double ltypeScale;

	boolean drawingVaries;
	boolean layerVaries;
	boolean ltypeVaries;
	boolean scaleVaries;
	boolean colorVaries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_property);
		
	    Window window = this.getWindow();
	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Get views from resources
		colorButton = (GButtonColor) findViewById(R.id.property_btnColor);
		drawingSpinner = (Spinner)findViewById(R.id.property_spnDrawing);
		layerSpinner = (Spinner) findViewById(R.id.property_spnLayer);
		ltypeSpinner = (Spinner) findViewById(R.id.property_spnLtype);
		colorText = (TextView) findViewById(R.id.property_txtColor);
		scaleEdit = (GEditScale) findViewById(R.id.property_editScaleFact);
		okButton = (Button) findViewById(R.id.property_btnOk);
		
		// Set listeners
		colorButton.setOnClickListener(clickListener);
		drawingSpinner.setOnItemSelectedListener(drawingListener);
		layerSpinner.setOnItemSelectedListener(layerListener);
		ltypeSpinner.setOnItemSelectedListener(ltypeListener);
		okButton.setOnClickListener(clickListener);

		Intent intent = getIntent();
		// The launcher must supply this extra, because loadSelectionProperties reads its length.
		selectedEnts = intent.getIntArrayExtra("vEntsSelected");

		// Adapters are created before loadSelectionProperties because it fills them. They are attached to
		// the spinners only after they are filled.
		drawingAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);
		layerAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);
		ltypeAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

		// Calculate / retrieve indexes and other info
		loadSelectionProperties();

		// Fill spinners
		drawingSpinner.setAdapter(drawingAdapter);
		layerSpinner.setAdapter(layerAdapter);
		ltypeSpinner.setAdapter(ltypeAdapter);

		// Recover from saved state
		if (savedInstanceState != null) {

			// Restored indexes override the ones loadSelectionProperties just computed. Adapter contents
			// and the other varies flags are not restored; they are rebuilt from the engine on every
			// creation.
			colorIndex = savedInstanceState.getInt("nColor");
			drawingIndex = savedInstanceState.getInt("nDrawing");
			layerIndex = savedInstanceState.getInt("nLayer");
			ltypeIndex = savedInstanceState.getInt("nLtype");

			ltypeScale = savedInstanceState.getDouble("dLtypeScale");
			colorVaries = savedInstanceState.getBoolean("bColorVaries", colorVaries);
			if (!colorVaries)
				colorText.setText(NativeLibGcd6cden.GcadEng_GetColorName(NativeLibGmw8flce.GetCadEng(), (short) colorIndex));
		}

		syncProperties(false);
	}

	/**
	 * Compares every selected entity against the first one. A property "varies" if any entity
	 * differs from it. Each adapter lists the entries that can be chosen, and a varying property
	 * gets the varies label appended last and selected. A spinner is disabled unless every entity
	 * passes both the owner check and the capability check for that property.
	 */
	void loadSelectionProperties() {

		long engine = NativeLibGmw8flce.GetCadEng();

		// nothing is selected: no text is shown

		if (selectedEnts.length < 1)
			return;

		// At least one entity is selected: use first entity as base for comparison

		long nSelectedEntsDrawing = NativeLibGcd6cden.GcadEng_GetDrawingOfEnt(engine, selectedEnts[0]);
		long nSelectedEntsLayer = NativeLibGcd6cden.GcadEng_GetLayerOfEnt(engine, selectedEnts[0]);
		long nSelectedEntsLtype = NativeLibGcd6cden.GcadEng_GetLtypeOfEnt(engine, selectedEnts[0]);

		double dSelectedEntsLtypeScale = NativeLibGcd6cden.GcadEng_GetLtypeScaleOfEnt(engine, selectedEnts[0]);

		int nSelectedEntsColor = NativeLibGcd6cden.GcadEng_GetColorOfEnt(engine, selectedEnts[0]);

		String strSelectedEntsDrawing = NativeLibGcd6cden.GcadEng_GetDrawingName(engine, nSelectedEntsDrawing);
		String strSelectedEntsLayer = NativeLibGcd6cden.GcadEng_GetLayerName(engine, nSelectedEntsLayer);
		String strSelectedEntsLtype = NativeLibGcd6cden.GcadEng_GetLtypeName(engine, nSelectedEntsLtype);

		// Reset here because the loop below only ever sets these to true.
		drawingVaries = false;
		layerVaries = false;
		ltypeVaries = false;
		scaleVaries = false;
		colorVaries = false;

		// The checks are ANDed, so a single entity that fails disables the spinner for the whole
		// selection. Each property uses its own capability code.
		boolean propsCanBeChanged = true;

		propsCanBeChanged &= NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nSelectedEntsDrawing);
		propsCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[0], 262144);

		boolean layerCanBeChanged = true;

		layerCanBeChanged &= NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nSelectedEntsLayer);
		layerCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[0], 16);

		boolean ltypeCanBeChanged = NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nSelectedEntsLtype);
		ltypeCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[0], 32);

		// Starts at 1 because entity 0 is the reference.
		for (int i = 1; i < selectedEnts.length; i++) {

			// Determine current entity's properties
			long nDrawing = NativeLibGcd6cden.GcadEng_GetDrawingOfEnt(engine, selectedEnts[i]);
			long nLayer = NativeLibGcd6cden.GcadEng_GetLayerOfEnt(engine, selectedEnts[i]);
			long nLtype = NativeLibGcd6cden.GcadEng_GetLtypeOfEnt(engine, selectedEnts[i]);

			int nColor = NativeLibGcd6cden.GcadEng_GetColorOfEnt(engine, selectedEnts[i]);

			double dLtypeScale = NativeLibGcd6cden.GcadEng_GetLtypeScaleOfEnt(engine, selectedEnts[i]);

			if (nSelectedEntsDrawing != nDrawing)
				drawingVaries = true;
			propsCanBeChanged &= NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nDrawing);
			propsCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[i], 262144);
			if (nSelectedEntsLayer != nLayer)
				layerVaries = true;
			layerCanBeChanged &= NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nLayer);
			layerCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[i], 16);
			if (nSelectedEntsLtype != nLtype)
				ltypeVaries = true;
			ltypeCanBeChanged &= NativeLibGcd6cden.GcadEng_CanBeChangedFromEnt(engine, nLtype);
			ltypeCanBeChanged &= NativeLibGcd6cden.GcadEng_CanPerform(engine, selectedEnts[i], 32);

			// Exact double comparison: any difference in scale counts as varying.
			if (dSelectedEntsLtypeScale != dLtypeScale)
				scaleVaries = true;

			if (nSelectedEntsColor != nColor)
				colorVaries = true;
		}

		String strVaries = getString(R.string.PropVaria);

		//Disegni
		drawingIndex = -1;
		// Only drawings of type 0 are listed. If the entity's drawing name is not among them,
		// drawingIndex stays -1.
		int nNumDrawings = NativeLibGcd6cden.GcadEng_GetNoDrawingsOfType(engine, 0);
		for (int index = 0; index < nNumDrawings; ++index) {
			String drawingName = NativeLibGcd6cden.GcadEng_GetDrawingNameOfType(engine, 0, index);
			drawingAdapter.add(drawingName);

			if (!drawingVaries) {
				if (drawingName.compareTo(strSelectedEntsDrawing) == 0)
					drawingIndex = drawingAdapter.getCount() - 1;
			}
		}

		// The varies label is always last, and the item listeners rely on that position
		// (getCount() - 1).
		if (drawingVaries) {
			drawingAdapter.add(strVaries); // add strVaries at end
			drawingIndex = drawingAdapter.getCount() - 1;
		}

		//Layer
		layerIndex = -1;
		int nLayerCount = NativeLibGcd6cden.GcadEng_GetNoLayers(engine);
		for (int i = 0; i < nLayerCount; ++i) {
			long pLayerCurr = NativeLibGcd6cden.GcadEng_GetLayer(engine, i);

			// Private layers and layers that cannot be set on an entity are skipped, so layerIndex
			// is a position in this filtered list, not an engine layer index.
			if (NativeLibGcd6cden.GcadEng_IsLayerPrivate(engine, pLayerCurr))
				continue;

			if (!NativeLibGcd6cden.GcadEng_LayerCanBeSetToEnt(engine, pLayerCurr))
				continue;

			String layerName = NativeLibGcd6cden.GcadEng_GetLayerName(engine, pLayerCurr);
			layerAdapter.add(layerName);

			if (!layerVaries) {
				if (layerName.compareTo(strSelectedEntsLayer) == 0)
					layerIndex = layerAdapter.getCount() - 1;
			}
		}

		if (layerVaries) {
			layerAdapter.add(strVaries); // Add at end
			layerIndex = layerAdapter.getCount() - 1;
		}

		//Ltype
		ltypeIndex = -1;
		// The ByLayer and ByBlock entries always take positions 0 and 1. The loop below skips them
		// so that each appears only once.
		long pLtypeByLayer = NativeLibGcd6cden.GcadEng_GetLtypeByLayer(engine);
		long pLtypeByBlock = NativeLibGcd6cden.GcadEng_GetLtypeByBlock(engine);

		String ltypeName = NativeLibGcd6cden.GcadEng_GetLtypeName(engine, pLtypeByLayer);
		ltypeAdapter.add(ltypeName);
		if (!ltypeVaries)
			if (ltypeName.compareTo(strSelectedEntsLtype) == 0) {
				ltypeIndex = 0;
			}

		ltypeName = NativeLibGcd6cden.GcadEng_GetLtypeName(engine, pLtypeByBlock);
		ltypeAdapter.add(ltypeName);
		if (!ltypeVaries) {
			if (ltypeName.compareTo(strSelectedEntsLtype) == 0) {
				ltypeIndex = 1;
			}
		}

		int nLtypeCount = NativeLibGcd6cden.GcadEng_GetNoLtypes(engine);
		for (int i = 0; i < nLtypeCount; ++i) {
			long pLtypeCurr = NativeLibGcd6cden.GcadEng_GetLtype(engine, i);

			if (pLtypeCurr == pLtypeByLayer || pLtypeCurr == pLtypeByBlock)
				continue;

			String strCurr = NativeLibGcd6cden.GcadEng_GetLtypeName(engine, pLtypeCurr);
			ltypeAdapter.add(strCurr);

			if (!ltypeVaries) {
				if (strCurr.compareTo(strSelectedEntsLtype) == 0)
					ltypeIndex = ltypeAdapter.getCount() - 1;
			}
		}

		if (ltypeVaries) {
			ltypeAdapter.add(strVaries); // Add at end
			ltypeIndex = ltypeAdapter.getCount() - 1;
		}

		//Color
		engine = NativeLibGmw8flce.GetCadEng();

		String strColor = colorVaries ? strVaries : NativeLibGcd6cden.GcadEng_GetColorName(engine, (short) nSelectedEntsColor);

		colorText.setText(strColor);
		// While colors vary, 250 is the color offered to the chooser and shown on the button, but
		// OK still reports -1 until a color is picked.
		colorIndex = colorVaries ? 250 : nSelectedEntsColor;

		//Scale
		if (scaleVaries) {
			// -1 marks a varying scale. OK reports -1.0 whenever scaleVaries is set.
			ltypeScale = -1;
			scaleEdit.setText(strVaries);
		} else {
			ltypeScale = dSelectedEntsLtypeScale;
			scaleEdit.setValue(ltypeScale);
		}

		if (!propsCanBeChanged) {
			drawingSpinner.setEnabled(false);
		}
		if (!layerCanBeChanged) {
			layerSpinner.setEnabled(false);
		}

		if (!ltypeCanBeChanged) {
			ltypeSpinner.setEnabled(false);
		}
	}

	/**
	 * Synchronises the stored values with the dialog controls.
	 * If fromUI is true, data in form is collected, otherwise values
	 * are rendered in the dialog.
	 * 
	 * @param fromUI Flag, if set the values are synchronized
	 * 			from UI
	 * 
	 */
	private void syncProperties(boolean fromUI) {
		long engine = NativeLibGmw8flce.GetCadEng();
		// Color is not read here, because only onActivityResult changes colorIndex.
		if (fromUI) {

			ltypeScale = scaleEdit.getValue();
			drawingIndex = drawingSpinner.getSelectedItemPosition();
			layerIndex = layerSpinner.getSelectedItemPosition();
			ltypeIndex = ltypeSpinner.getSelectedItemPosition();

		} else {

			scaleEdit.setValue(ltypeScale);

			short colorCode = (short) colorIndex;
			// Codes 0 and 0x100 are looked up as 0xFF. onActivityResult applies the same mapping.
			if (colorCode == 0 || colorCode == 0x100)
				colorCode = (short) 0xFF;

			int colorRef = NativeLibGcd6cden.GcadEng_GetColorRef(engine, colorCode);
			
			setButtonColor(colorButton, colorRef);

			// The selection is only set when it differs from the stored index.
			if (drawingSpinner.getSelectedItemPosition() != drawingIndex)
				drawingSpinner.setSelection(drawingIndex);

			if (layerSpinner.getSelectedItemPosition() != layerIndex)
				layerSpinner.setSelection(layerIndex);

			if (ltypeSpinner.getSelectedItemPosition() != ltypeIndex)
				ltypeSpinner.setSelection(ltypeIndex);
		}
	}

	/**
	 * Converts a color reference to an opaque color value by
	 * swapping its lowest and third byte.
	 * @param refColor the color reference
	 * @return 0xFF000000 with the low byte of refColor in bits 16-23,
	 * 		bits 8-15 unchanged and bits 16-23 of refColor in the low byte
	 */
	protected int colorRefToArgb(int refColor) {
		// Example: refColor 0x00123456 gives r = 0x12, g = 0x34, b = 0x56, so the result is
		// 0xFF563412.
		int r = red(refColor), g = green(refColor), b = blue(refColor);
		int underLayValue = 0xFF000000;
		return underLayValue 
				| (b << 16) // +
				| (g << 8) // +
				| r;
	}
	
    /**
     * The value is masked before shifting, so each helper returns 0 to 255 even when the top bit
     * of color is set.
     */
    int red(int color) { return ((color & 0x00FF0000) >> 16); }
    int green(int color) { return ((color &   0x0000FF00) >> 8); }
    int blue(int color) { return (color & 0x000000FF); }


	/**
	 * Sets the color shown by the button
	 * 
	 * @param button a button belonging to the dialog
	 * @param refColor the color reference returned by the engine
	 */

	private void setButtonColor(GButtonColor button, int refColor) {

		// The value passed to the button is the opaque color built by colorRefToArgb.
		button.setColor(colorRefToArgb(refColor));
	}


	/**
	 * Handles change of drawing 
	 */
	OnItemSelectedListener drawingListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long arg3) {

			// Picking any real entry removes the varies label and clears the flag, so the drawing
			// is reported on OK. pos stays valid because the label was after every real entry.
			// Picking the label itself keeps the flag.
			if (drawingVaries) {
				if (pos != (drawingAdapter.getCount() - 1)) {
					String strVaries = getString(R.string.PropVaria);

					drawingAdapter.remove(strVaries);
					drawingSpinner.setAdapter(drawingAdapter);
					drawingSpinner.setSelection(pos);
					drawingVaries = false;
				}
			}

			drawingIndex = pos;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// do nothing

		}

	};
	
	/**
	 * Handles change of layer
	 */
	OnItemSelectedListener layerListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long arg3) {
			// Same label removal as for the drawing spinner.
			if (layerVaries) {
				if (pos != (layerAdapter.getCount() - 1)) {
					String strVaries = getString(R.string.PropVaria);

					layerAdapter.remove(strVaries);
					layerSpinner.setAdapter(layerAdapter);
					layerSpinner.setSelection(pos);
					layerVaries = false;
				}

			}

			layerIndex = pos;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	/**
	 * Handles change of line type for the selected entity
	 */
	OnItemSelectedListener ltypeListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long arg3) {
			// Same label removal as for the drawing spinner.
			if (ltypeVaries) {
				if (pos != (ltypeAdapter.getCount() - 1)) {
					String strVaries = getString(R.string.PropVaria);

					ltypeAdapter.remove(strVaries);
					ltypeSpinner.setAdapter(ltypeAdapter);
					ltypeSpinner.setSelection(pos);
					ltypeVaries = false;
				}
			}

			ltypeIndex = pos;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	/**
	 * Handles clicks on the color and "OK" buttons
	 */
	ThrottledClickListener clickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			int id = v.getId();

			// One listener serves both buttons and tells them apart by view id.
			boolean isColor = id == R.id.property_btnColor;
			boolean isOK = id == R.id.property_btnOk;

			if (isColor) {
				Intent intent = new Intent(JDlgCADProperty.this, JDlgChooseColor.class);
				intent.putExtra("iColorIn", colorIndex);
				intent.putExtra("bColorEnable", true);

				// Request code 101 must match the check in onActivityResult.
				startActivityForResult(intent, 101);
				return;
			}
			if (isOK) {

				// Warning shown to the user when the field is empty
				String strWarn = JDlgCADProperty.this.getResources().getString(R.string.AlertMsgEmptyData);

				// Check the data sheet for unassigned values
				if (!scaleEdit.checkNotEmpty(strWarn))
					return;

				// Save value 
				syncProperties(true);

				// Return the results in the launching intent
				final Intent intent = getIntent();

				int colorIndex = JDlgCADProperty.this.colorIndex;

				// -1 marks a property that varies among the entities
				intent.putExtra("nIntentColor",
						colorVaries ? -1 : colorIndex);

				intent.putExtra("nIntentDrawing",
						drawingVaries ? -1 : drawingIndex);
				intent.putExtra("nIntentLayer",
						layerVaries ? -1 : layerIndex);
				intent.putExtra("nIntentLtype",
						ltypeVaries ? -1 : ltypeIndex);

				intent.putExtra("dIntentLtypeScale", scaleVaries ? -1.0 : ltypeScale);

				JDlgCADProperty.this.setResult(Activity.RESULT_OK, intent);
				
				JDlgCADProperty.this.finish(); // Chiudi

				return;
			}
		}
	};

	/**
	 * Controls are refreshed from the stored values
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-renders the controls on every resume, including the return from the color chooser.
		syncProperties(false);
	}

	/**
	 * Handles activity result for the dialog from
	 * which color is selected
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 101 && resultCode == Activity.RESULT_OK) {

			// Falls back to 1 when the chooser sets no color.
			short index = data.getShortExtra("iColorOut", (short) 1);

			long drawing = NativeLibGmw8flce.GetCadEng();

			colorIndex = index;

			int colorRef = NativeLibGcd6cden.GcadEng_GetColorRef(drawing, index == 0 || index == 0x100 ? (short) 0xFF : index);

			setButtonColor(colorButton, colorRef);

			// The name is looked up with the chosen code as is, not with the 0xFF-mapped one.
			String colorName = NativeLibGcd6cden.GcadEng_GetColorName(NativeLibGmw8flce.GetCadEng(), (short) colorIndex);

			colorText.setText(colorName);

			// Once a color is chosen explicitly, it is reported on OK instead of -1.
			if (colorVaries)
				colorVaries = false;

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Saves the state of the controls to persistent storage
	 * @param out bundle in which store the state
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		// Controls are read first so that the saved values match what is on screen.
		syncProperties(true);
		out.putInt("nColor", colorIndex);
		out.putInt("nDrawing", drawingIndex);
		out.putInt("nLayer", layerIndex);
		out.putInt("nLtype", ltypeIndex);
		out.putDouble("dLtypeScale", ltypeScale);
		out.putBoolean("bColorVaries", colorVaries);

		super.onSaveInstanceState(out);
	}
}
