/*
 * Shows and edits the placement of a raster image held by the native CAD engine: its east/north
 * position, scale and rotation. onCreate reads these values from the engine, or from the saved
 * bundle after the activity is recreated. It fills the edit fields and builds a spinner whose "Da
 * File" entry appears only when the image has its own georeference. Picking "Da File" loads the
 * georeference values, while picking "Nessuna" or typing in a field keeps hand-entered values,
 * which the prev fields remember across switches. OK validates the fields and writes the
 * orientation back to the engine; back cancels without writing.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditPosGeomAngle;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgImageProp extends ActionBarActivity 
{
	/**
	 * Native engine and image handles, passed unchanged to each NativeLibGcd6cden call;
	 * imageHandle comes from the "pImage" extra and defaults to 0.
	 */
	protected long cadEng;
	protected long imageHandle;

	String imageFileName;
	boolean hasGeoRef;
	boolean allowChange;

	double east, north;
	double scale, rotate;
	/**
	 * Last hand-entered orientation, kept while "Da File" is selected so that choosing "Nessuna"
	 * again puts those values back.
	 */
	double prevEast, prevNorth;
	double prevScale, prevRotate;

	/**
	 * Georeference read from the image itself, compared with the current orientation to decide
	 * whether the image still follows its file.
	 */
	double georefScale, georefRotate;
	double georefXMin, georefYMax;

	int geoRefSelection;
	/**
	 * True while the fields hold hand-entered values rather than the file georeference.
	 */
	boolean manualMode;

	ArrayAdapter<String> geoRefAdapter;

	GEditTxt fileNameEdit;
	GEditCoord1 coord1Edit;
	GEditCoord2 coord2Edit;
	TextView coord1Label, coord2Label;
	GEditScale scaleEdit;
	GEditPosGeomAngle rotateEdit;
	Spinner geoRefSpinner;
	Button okButton, detailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcad_activity_mercurio_imageprop);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		coord1Label= (TextView)findViewById(R.id.imageprop_lblCoord1);
		coord2Label= (TextView)findViewById(R.id.imageprop_lblCoord2);
		fileNameEdit= (GEditTxt)findViewById(R.id.imageprop_textFileName);
		coord1Edit= (GEditCoord1)findViewById(R.id.imageprop_editCoord1);
		coord2Edit= (GEditCoord2)findViewById(R.id.imageprop_editCoord2);
		scaleEdit= (GEditScale)findViewById(R.id.imageprop_editScale);
		rotateEdit= (GEditPosGeomAngle)findViewById(R.id.imageprop_editRotate);
		geoRefSpinner= (Spinner)findViewById(R.id.imageprop_spnGeoRef);
		okButton= (Button)findViewById(R.id.imageprop_btnOk);
		detailButton= (Button)findViewById(R.id.imageprop_btnDett);

		okButton.setOnClickListener(clickListener);
		detailButton.setOnClickListener(clickListener);

		cadEng= NativeLibGmw8flce.GetCadEng();

		imageHandle= getIntent().getLongExtra("pImage", 0);
		allowChange= getIntent().getBooleanExtra("bAllowChange", false);

		// A fresh start reads from the engine; after recreation the bundle from
		// onSaveInstanceState is used, so typed but unconfirmed values survive.
		if (savedInstanceState==null)
		{
			double[] imageOrientation= new double[4];

			// The engine fills this array in the order east, north, scale, rotation.
			NativeLibGcd6cden.GcadEng_GetImageOrientation(cadEng, imageHandle, imageOrientation);
			prevEast= east= imageOrientation[0];
			prevNorth= north= imageOrientation[1]; 
			prevScale= scale= imageOrientation[2]; 
			prevRotate= rotate= imageOrientation[3];

			imageFileName= NativeLibGcd6cden.GcadEng_GetImageFileName(cadEng, imageHandle);

			double[] georef= new double[5];
			// The georeference comes in the order scale, rotation, X min, Y max, and the last two
			// serve as east and north; the fifth slot is not read.
			hasGeoRef= NativeLibGcd6cden.GcadEng_GetImageGeoreference(cadEng, imageHandle, georef);
			georefScale= georef[0];
			georefRotate= georef[1];
			georefXMin= georef[2];
			georefYMax= georef[3];
		}
		else
		{
			east= savedInstanceState.getDouble("dE"); 
			north= savedInstanceState.getDouble("dN");
			scale= savedInstanceState.getDouble("dScale");
			rotate= savedInstanceState.getDouble("dRotate");
			prevEast= savedInstanceState.getDouble("dPrevE");
			prevNorth= savedInstanceState.getDouble("dPrevN");
			prevScale= savedInstanceState.getDouble("dPrevScale");
			prevRotate= savedInstanceState.getDouble("dPrevRotate");
			imageFileName= savedInstanceState.getString("sNomeFile");
			georefScale= savedInstanceState.getDouble("dGeoRefScale");
			georefRotate= savedInstanceState.getDouble("dGeoRefRotate");
			georefXMin= savedInstanceState.getDouble("dGeoRefXMin");
			georefYMax= savedInstanceState.getDouble("dGeoRefYMAX");
			hasGeoRef= savedInstanceState.getBoolean("bHasGeoRef");
		}

		geoRefAdapter= new ArrayAdapter<String>(this, R.layout.lcad_listrow);

		// "Da File" is only offered when the image carries its own georeference
		boolean metricDataEqualsFile= false;
		if (hasGeoRef)
		{
			geoRefAdapter.add("Da File");
			// This is an exact double comparison, so any difference, however small, counts as a
			// manual placement.
			metricDataEqualsFile= (east==georefXMin) && 
				(north==georefYMax) && 
				(scale==georefScale) && 
				(rotate==georefRotate);
		}

		geoRefAdapter.add("Nessuna");
		geoRefSpinner.setAdapter(geoRefAdapter);

		// With only "Nessuna" in the list, index 0 is that entry. Otherwise index 0 is "Da File":
		// with hasGeoRef true and all four values equal the result is 0, and with one value
		// differing it is 1.
		if (savedInstanceState==null)
			geoRefSelection= metricDataEqualsFile || !hasGeoRef? 0 : 1;
		else
			geoRefSelection= savedInstanceState.getInt("iGeoRefSel");
		// manualMode is not stored in the bundle; it is recomputed here from the restored values.
		manualMode= !metricDataEqualsFile;

		fileNameEdit.setText(imageFileName);

		GEditMeasUnit.syncCoordsWithLabels(east, north, coord1Edit, coord2Edit, R.id.imageprop_lblCoord1, R.id.imageprop_lblCoord2, false, null, NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar);
		scaleEdit.setValue(scale);
		rotateEdit.setValue(rotate);

		coord1Edit.setOnEditorActionListener(editorActionListener);
		coord2Edit.setOnEditorActionListener(editorActionListener);
		scaleEdit.setOnEditorActionListener(editorActionListener);
		rotateEdit.setOnEditorActionListener(editorActionListener);

		geoRefSpinner.setSelection(geoRefSelection);
		geoRefSpinner.setOnItemSelectedListener(itemSelectedListener);

		// The calibration detail button depends only on the engine's flag, not on allowChange.
		detailButton.setEnabled(NativeLibGcd6cden.GcadEng_IsUserCalibrated(cadEng, imageHandle));

		// Read-only mode disables every input and OK, leaving only the detail button usable.
		if (!allowChange)
		{
			coord1Edit.setEnabled(false);
			coord2Edit.setEnabled(false);
			scaleEdit.setEnabled(false);
			rotateEdit.setEnabled(false);
			okButton.setEnabled(false);
			geoRefSpinner.setEnabled(false);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	TextView.OnEditorActionListener editorActionListener= new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) 
		{
			// Returning false leaves the IME action unconsumed, so the default focus or keyboard
			// handling still runs.
			if ((actionId==EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_ACTION_NEXT))
				switchToManual();

			return false;
		}
	};


	// Editing a value by hand switches the georeference selection to "Nessuna"
	void switchToManual()
	{
		// "Nessuna" sits at index 0 when it is the only entry, otherwise at 1. Setting manualMode
		// makes the selection listener keep the typed values as the ones to remember.
		int noneIndex= geoRefAdapter.getCount()==1? 0 : 1;
		geoRefSpinner.setSelection(noneIndex);
		manualMode= true;
	}


	@Override
	public void onSaveInstanceState(Bundle dst)
	{
		super.onSaveInstanceState(dst);

		// The fields are read first so that edits not yet confirmed become part of the saved
		// state.
		readControls();

		dst.putDouble("dE", east);
		dst.putDouble("dN", north);
		dst.putDouble("dScale", scale);
		dst.putDouble("dRotate", rotate);
		dst.putDouble("dPrevE", prevEast);
		dst.putDouble("dPrevN", prevNorth);
		dst.putDouble("dPrevScale", prevScale);
		dst.putDouble("dPrevRotate", prevRotate);
		dst.putString("sNomeFile", imageFileName);
		dst.putDouble("dGeoRefScale", georefScale);
		dst.putDouble("dGeoRefRotate", georefRotate);
		dst.putDouble("dGeoRefXMin", georefXMin);
		dst.putDouble("dGeoRefYMAX", georefYMax);
		dst.putInt("iGeoRefSel", geoRefSelection);
		dst.putBoolean("bHasGeoRef", hasGeoRef);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Cancelling skips GcadEng_SetImageOrientation, so the engine keeps its current
			// orientation.
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}


	// Reads the current values back from the edit fields and the spinner
	private void readControls()
	{
		// East and north are parsed together by the coordinate edits, then read back from
		// coord1Edit's results.
		coord1Edit.loadCoords(coord1Edit, coord2Edit, east, north, null);
		east= coord1Edit.getResultEast();
		north= coord1Edit.getResultNorth();

		scale= scaleEdit.getValue();
		rotate= rotateEdit.getValue();

		geoRefSelection= geoRefSpinner.getSelectedItemPosition();
	}


	ThrottledClickListener clickListener= new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			readControls();

			boolean isOkButtonClick= v.getId()==R.id.imageprop_btnOk;
			boolean isDettButtonClick= v.getId()==R.id.imageprop_btnDett;

			if (isOkButtonClick)
			{
				String invalidDataString= getResources().getString(R.string.errorGridSnapInvalidGridFree);
				// Validation stops at the first failing field, and scale must be positive. The
				// return keeps the dialog open without touching the engine.
				if (coord1Edit.checkValid(invalidDataString) && 
						coord2Edit.checkValid(invalidDataString) && 
						scaleEdit.checkPositive(invalidDataString) && 
						rotateEdit.checkValid(invalidDataString))
					setResult(RESULT_OK);
				else
					return;

				// The arguments go in the order scale, rotation, east, north, which differs from
				// the order GcadEng_GetImageOrientation fills.
				NativeLibGcd6cden.GcadEng_SetImageOrientation(cadEng, imageHandle, scale, rotate, east, north);

				finish();
			}
			else if (isDettButtonClick)
			{
				Intent intent= new Intent(getBaseContext(), JDlgImageCalib.class);
				intent.putExtra("pImage", imageHandle);
				// Request code 101 identifies the calibration dialog's result.
				startActivityForResult(intent, 101);
			}
		}
	};


	AdapterView.OnItemSelectedListener itemSelectedListener= new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Without a georeference there is only one entry, so there is nothing to switch
			// between.
			if (geoRefAdapter.getCount()==1)
				return;

			boolean isUser= position==1;

			// Leaving manual mode first stores the current field values so they can be restored
			// later.
			if (manualMode)
			{
				readControls();
				prevEast= east;
				prevNorth= north;
				prevScale= scale;
				prevRotate= rotate;
			}

			manualMode= isUser;
			if (!manualMode)
			{
				double[] imageOrientation= new double[5]; // Scala, rotazione, E, N
				// The georeference is reloaded from the engine here rather than taken from the
				// georef fields set in onCreate.
				NativeLibGcd6cden.GcadEng_GetImageGeoreference(cadEng, imageHandle, imageOrientation);
				scale= imageOrientation[0];
				rotate= imageOrientation[1]; 
				east= imageOrientation[2];
				north= imageOrientation[3];
			}
			else
			{
				east= prevEast;
				north= prevNorth;
				scale= prevScale; 
				rotate= prevRotate;
			}

			// Both branches end by pushing the chosen values back into the fields.
			GEditMeasUnit.syncCoords(east, north, coord1Edit, coord2Edit, null);
			scaleEdit.setValue(scale);
			rotateEdit.setValue(rotate);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
}
