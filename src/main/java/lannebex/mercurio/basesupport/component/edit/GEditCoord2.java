/*
 * Edits the second displayed coordinate of an east/north pair, mirroring GEditCoord1 with a native
 * measure-unit system handle that is created, filled from the current settings and deleted within
 * each call. setup marks this field as holding east when the system shows north first. setCoords
 * keeps the second converted value, and setCoord resolves the final value read through
 * getResultCoord and getResultCoord2East.
 */
package lannebex.mercurio.basesupport.component.edit;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Second coordinate field. Setup sets holdsEast when the current system displays north before
 * east, so this field then holds east.
 */
public class GEditCoord2 extends GEditCoordLabel {

	public GEditCoord2(Context context) {
		super(context);
		setup();
	}

	public GEditCoord2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		// In the layout editor no native system is created, so holdsEast keeps the value set by
		// the base class.
		if (!isInEditMode()) {
			long  measUnitSys;
			measUnitSys = MeasUnitSystem_New();
			CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSys);
			// This is the opposite mode to the one GEditCoord1 tests, so under either of these two
			// modes exactly one of the pair holds east.
			holdsEast = MeasUnitSystem_GetCoordDisplayMode(measUnitSys) == enumCoordDisplayMode.eCdmNorthEast.m_iValue;
			MeasUnitSystem_Delete(measUnitSys);
		}
	}

	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvCoord2;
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
		// Store the second converted coordinate together with its east flag, which is the inverse
		// of the first coordinate's flag the conversion returned.
		setValueFlagged(coord2[0], !east1[0]);
	}

	private double resultCoord;
	private boolean resultCoord2East;

	void setCoord(Double coord2, Boolean east2) {
		// When the text is unchanged, currentValue and holdsEast are taken as they are; the flag
		// is stored only if east2 is non-null.
		if (!isTextChanged()) {
			resultCoord = new Double(currentValue);
			if(east2!=null)
				resultCoord2East = new Boolean(holdsEast);
		} else {
			String text = getText().toString();
			double[] coord2a = {coord2};
			// A null east2 is replaced by this field's own holdsEast before parsing.
			boolean[] east2a = {east2 != null ? east2 : holdsEast};
			MeasUnitUtils_String1ToCoord(text, coord2a, east2a);
			resultCoord = new Double(coord2a[0]);
			if(east2!=null)
				resultCoord2East = new Boolean(east2a[0]);
		}
	}

	@Override
	String  getModeLabel(enumCoordLabelMode labelMode) {
		String ret  = MeasUnitUtils_GetCoord2Label("", labelMode.m_iValue);
		return ret;
	}
	
	public double getResultCoord() {
		return resultCoord;
	}

	public boolean getResultCoord2East() {
		return resultCoord2East;
	}
	
}
