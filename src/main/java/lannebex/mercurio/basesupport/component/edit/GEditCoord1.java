/*
 * Edits the first displayed coordinate of an east/north pair, using a native measure-unit system
 * handle that is created, filled from the current settings and deleted within each call. setup
 * decides from the display mode whether this field holds east. setCoords converts an east/north
 * pair into display order and keeps the first value with its flag. setCoord later resolves the
 * final value for getResultCoord and getResultCoord1East.
 */
package lannebex.mercurio.basesupport.component.edit;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

import android.content.Context;
import android.util.AttributeSet;

/**
 * First coordinate field. Setup sets holdsEast when the current system displays east before
 * north, so this field then holds east.
 */
public class GEditCoord1 extends GEditCoordLabel {

	public GEditCoord1(Context context) {
		super(context);
		setup();
	}

	public GEditCoord1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		// Native calls are skipped in the layout editor, leaving holdsEast at the value the base
		// class gave it.
		if (!isInEditMode()) {
			long  measUnitSys;
			measUnitSys = MeasUnitSystem_New();
			CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSys);
			holdsEast = MeasUnitSystem_GetCoordDisplayMode(measUnitSys) == enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			MeasUnitSystem_Delete(measUnitSys);
		}
	}

	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvCoord1;
	}

	@Override
	void setCoords(double east, double north) {
		long  measUnitSys;
		measUnitSys = MeasUnitSystem_New();
		CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSys);
		double[] coord1 = new double[1];
		double[] coord2 = new double[1];
		boolean[] east1 = new boolean[1];
		MeasUnitSystem_EastNorthToCoords(measUnitSys, east, north, coord1, coord2, east1);
		MeasUnitSystem_Delete(measUnitSys);
		setValueFlagged(coord1[0], east1[0]);
	}

	private double resultCoord;
	private boolean resultCoord1East;

	void setCoord(Double coord1, Boolean east1) {
		// Unchanged text keeps currentValue and holdsEast. Edited text is parsed starting from the
		// passed coordinate and flag, with holdsEast standing in for a null flag. In both branches
		// the east result is stored only when a flag was passed.
		if (!isTextChanged()) {
			resultCoord = new Double(currentValue);
			if(east1!=null)
				resultCoord1East = new Boolean(holdsEast);
		} else {
			String text = getText().toString();
			double[] coord1a = {coord1};
			boolean[] east1a = {east1 != null ? east1 : holdsEast};
			MeasUnitUtils_String1ToCoord(text, coord1a, east1a);
			resultCoord = new Double(coord1a[0]);
			if(east1!=null)
				resultCoord1East = new Boolean(east1a[0]);
		}
	}

	@Override
	String  getModeLabel(enumCoordLabelMode labelMode) {
		String ret  = MeasUnitUtils_GetCoord1Label("", labelMode.m_iValue);
		return ret;
	}
	
	public double getResultCoord() {
		return resultCoord;
	}

	@Override
	public boolean getResultCoord1East() {
		return resultCoord1East;
	}
}
