/*
 * Builds the choice lists and selections for a measurement-unit options page hosted by a
 * JDlgOpzMeasUnitSheet activity. The label methods turn unit enums into localized strings. The
 * set*Choices methods fill a spinner's adapter with either sample values showing 0..n decimal
 * digits or inch fraction precisions, and record which kind in inchFlags. The select* methods then
 * pick the entry matching a stored decimal count or inch precision, falling back to the first
 * entry. onCreateView binds the sheet before calling initViews and loadOptions(false), which are
 * empty hooks here.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordDisplayMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumInchDecPrec;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumUnitSystem;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.HashMap;

public class MeasUnitOptionsFragment extends BaseFragment {

	/**
	 * Null until onCreateView runs, so it can't be used before the view exists.
	 */
	public JDlgOpzMeasUnitSheet sheet = null;
	/**
	 * Starts true and is false only between onResume and onPause.
	 */
	public boolean paused = true;
	
	// true when the spinner currently lists inch fraction precisions
	protected HashMap<GSpinner, Boolean> inchFlags = new HashMap<GSpinner, Boolean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The cast throws ClassCastException if the hosting activity is not a
		// JDlgOpzMeasUnitSheet. It is done before initViews and loadOptions so both can already
		// reach the sheet.
		sheet = (JDlgOpzMeasUnitSheet)getActivity();
		initViews();
		loadOptions(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onPause() {
		// Set before super.onPause so the flag already reads true while the base class runs its
		// pause logic.
		paused = true;
		super.onPause();
	}
	
	@Override
	public boolean canGoBack()
	{
		return true;
	}
	
	/**
	 * Empty hooks in this class; onCreateView calls initViews and then loadOptions(false), in that
	 * order.
	 */
	public void initViews() { }
	
	public void loadOptions(boolean refresh) { }
	
	public void setEditable(boolean editable) { }
	
	public void onRefresh() { }
	
	public void onRefresh(boolean clear) { }
	
	public void onOptionsChanged() { }
	
	/**
	 * Called by the sheet when it selects this page, before the page is attached; the options are
	 * loaded in onCreateView.
	 */
	public void activatePage() { }
	
	/**
	 * Writes the page's choices into the sheet's unit system (isReady does the writing).
	 */
	public void savePage() {
		// The return value of isReady is discarded; savePage does nothing else.
		isReady();
	}
	
	/**
	 * A switch on a null enum throws NullPointerException, so callers must pass a value; the same
	 * holds for the other label methods.
	 */
	public String unitSystemLabel(enumUnitSystem code) {
		switch (code) {
			case eUsMetric:
				return getResources().getString(R.string.OpzMeasUnit_System_UsMetric);
			case eUsImpInt:
				return getResources().getString(R.string.OpzMeasUnit_System_UsImpInt);
			case eUsImpUs:
				return getResources().getString(R.string.OpzMeasUnit_System_UsImpUs);
			default: 
				assert false;
				// An unlisted value returns the GenEmpty resource string, whereas the other label
				// methods return a literal empty string.
				return getResources().getString(R.string.GenEmpty);
		}
	}
	
	public String distUnitLabel(enumDisplayDistUnits code) {
		switch (code) {
			case eDduMeters:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduMeters);
			case eDduIFeet:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduIFeet);
			case eDduUsFeet:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduUsFeet);
			case eDduIFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduIFeetInch);
			case eDduUsFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduUsFeetInch);
			case eDduIChains:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduIChains);
			case eDduUSChains:
				return getResources().getString(R.string.OpzMeasUnit_Dist_DduUsChains);
		}
		// Reached only for a value with no case, and only when assertions are disabled.
		assert false;
		return "";
	}
	
	public String angleUnitLabel(enumDisplayAngleUnits code) {
		switch (code) {
			case eDauDecDegrees:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauDecDegrees);
			case eDauGons:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauGons);
			case eDauDMS:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauDMS);
			case eDauDMSSpaces:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauDMSSpaces);
			case eDauDMSVerto:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauDMSVerto);
			case eDauRadians:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauRadians);
			case eDauMils:
				return getResources().getString(R.string.OpzMeasUnit_Angle_DauMils);
		}
		assert false;
		return "";
	}
	
	public String areaUnitLabel(enumDisplayAreaUnits code) {
		switch (code) {
			case eDauSquareMeters:
				return getResources().getString(R.string.OpzMeasUnit_Area_DauSquareMeters);
			case eDauSquareIFeet:
				return getResources().getString(R.string.OpzMeasUnit_Area_DauSquareIFeet);
			case eDauSquareUSFeet:
				return getResources().getString(R.string.OpzMeasUnit_Area_DauSquareUsFeet);
			case eDauSquareIFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Area_DauSquareIFeetInch);
			case eDauSquareUSFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Area_DauSquareUsFeetInch);
		}
		assert false;
		return "";
	}
	
	public String volumeUnitLabel(enumDisplayVolumeUnits code) {
		switch (code) {
			case eDvuCubMeters:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubMeters);
			case eDvuCubIFeet:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubIFeet);
			case eDvuCubUSFeet:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubUsFeet);
			case eDvuCubIFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubIFeetInch);
			case eDvuCubUSFeetInch:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubUsFeetInch);
			case eDvuCubIYards:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubIYards);
			case eDvuCubUSYards:
				return getResources().getString(R.string.OpzMeasUnit_Vol_DvuCubUsYards);
		}
		assert false;
		return "";
	}
	
	public String coordModeLabel(enumCoordDisplayMode code) {
		switch (code) {
			case eCdmEastNorth:
				return getResources().getString(R.string.OpzMeasUnit_Coord_CdmEastNorth);
			case eCdmNorthEast:
				return getResources().getString(R.string.OpzMeasUnit_Coord_CdmNorthEast);
		}
		assert false;
		return "";
	}
	
	/**
	 * Picks the prefix, the separator and the suffix in fillAngleChoicesByFormat; code becomes the
	 * value of every entry in the list.
	 */
	protected enum AngleFormat {
		eDecNum(0), eDecDeg(1), eDecDMS(2), eDecDMSSpaces(3), eDecDMSVerto(4);
		
		AngleFormat(int code) { this.code = code; }
		
		public final int code;
	};
	
	/**
	 * Adds five inch fractions from coarsest to finest, each valued by its m_iValue, so
	 * selectInchPrecision can find an entry by value rather than by position.
	 */
	public void fillInchPrecisionChoices(PairArrayAdapter<Integer> adapter) {
		adapter.clear();
		adapter.addItem("0'0 1/4\"", enumInchDecPrec.eIdp4.m_iValue);
		adapter.addItem("0'0 1/8\"", enumInchDecPrec.eIdp8.m_iValue);
		adapter.addItem("0'0 1/16\"", enumInchDecPrec.eIdp16.m_iValue);
		adapter.addItem("0'0 1/32\"", enumInchDecPrec.eIdp32.m_iValue);
		adapter.addItem("0'0 1/64\"", enumInchDecPrec.eIdp64.m_iValue);
	}
	
	// Lists sample values with 0..decimals decimal digits in the given format
	public void fillAngleChoicesByFormat(PairArrayAdapter<Integer> adapter,
			int decimals, AngleFormat format) {
		adapter.clear();
		// Makes decimals+1 entries, and the entry at position i shows exactly i decimal digits;
		// selectIndex relies on this position-to-decimals match.
		for (int i = 0; i < decimals + 1; ++i) {
			// eDecNum and eDecDeg start empty, so their first digit comes from j = 0.
			String testo = "";
			if (format == AngleFormat.eDecDMS) { testo = "0°00'0"; }
			else if (format == AngleFormat.eDecDMSSpaces) { testo = "0 00 0"; }
			else if (format == AngleFormat.eDecDMSVerto) { testo = "0.000"; }
			for (int j = 0; j <= i; ++j) {
				// A dot goes in front of the second appended digit, but eDecDMSVerto gets none
				// because its prefix already holds one.
				if (j == 1 && format != AngleFormat.eDecDMSVerto)
					testo += ".";
				// Example for eDecNum with i = 2: appends formatDouble of 0, 1 and 2, with a dot
				// before the 1, which gives "0.12" when each renders as a plain digit.
				testo += NativeLibMercurio.formatDouble(j, 0, 0);
			}
			if (format == AngleFormat.eDecDMS || format == AngleFormat.eDecDMSSpaces)
				testo += "\"";
			else if (format == AngleFormat.eDecDeg)
				testo += "°";
			// Every entry gets the same value, format.code, so entries differ only by position.
			adapter.addItem(testo, format.code);
		}
	}
	
	/**
	 * Gives 9 entries for decimal degrees, 6 for gons, 7 for each DMS style, 8 for radians and 5
	 * for mils. angleDecimals' defaults (4, 4, 0, 6, 3) always fall within these ranges.
	 */
	public void fillAngleChoices(PairArrayAdapter<Integer> adapter,
			enumDisplayAngleUnits displayUnits) {
		switch (displayUnits) {
			case eDauDecDegrees:
				fillAngleChoicesByFormat(adapter, 8, AngleFormat.eDecDeg);
				break;
			case eDauGons:
				fillAngleChoicesByFormat(adapter, 5, AngleFormat.eDecNum);
				break;
			case eDauDMS:
				fillAngleChoicesByFormat(adapter, 6, AngleFormat.eDecDMS);
				break;
			case eDauDMSSpaces:
				fillAngleChoicesByFormat(adapter, 6, AngleFormat.eDecDMSSpaces);
				break;
			case eDauDMSVerto:
				fillAngleChoicesByFormat(adapter, 6, AngleFormat.eDecDMSVerto);
				break;
			case eDauRadians:
				fillAngleChoicesByFormat(adapter, 7, AngleFormat.eDecNum);
				break;
			case eDauMils:
				fillAngleChoicesByFormat(adapter, 4, AngleFormat.eDecNum);
				break;
			default:
				assert false;
				break;
		}
	}
	
	/**
	 * Plain and chain units get 5 or 7 decimal-count entries, and feet-inch units get the five
	 * inch fractions. The spinner is used only as the key for the inch flag.
	 */
	public void setDistUnitChoices(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayDistUnits distUnits) {
		boolean inch = false;
		switch (distUnits) {
			case eDduMeters:
			case eDduIFeet:
			case eDduUsFeet:
				fillAngleChoicesByFormat(adapter, 4, AngleFormat.eDecNum);
				break;
			case eDduIFeetInch:
			case eDduUsFeetInch:
				fillInchPrecisionChoices(adapter);
				inch = true;
				break;
			case eDduIChains:
			case eDduUSChains:
				fillAngleChoicesByFormat(adapter, 6, AngleFormat.eDecNum);
				break;
			default:
				assert false;
				break;
		}
		// Replaces any earlier flag for the same spinner, so the map follows the list that was
		// filled last.
		inchFlags.put(spin, inch);
	}
	
	public void setAreaUnitChoices(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayAreaUnits areaUnits) {
		boolean inch = false;
		switch (areaUnits) {
			case eDauSquareMeters:
			case eDauSquareIFeet:
			case eDauSquareUSFeet:
				fillAngleChoicesByFormat(adapter, 4, AngleFormat.eDecNum);
				break;
			case eDauSquareIFeetInch:
			case eDauSquareUSFeetInch:
				fillInchPrecisionChoices(adapter);
				inch = true;
				break;
			default:
				assert false;
				break;
		}
		inchFlags.put(spin, inch);
	}
	
	public void setVolumeUnitChoices(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayVolumeUnits volumeUnits) {
		boolean inch = false;
		switch (volumeUnits) {
			case eDvuCubMeters:
			case eDvuCubIFeet:
			case eDvuCubUSFeet:
			case eDvuCubIYards:
			case eDvuCubUSYards:
				fillAngleChoicesByFormat(adapter, 4, AngleFormat.eDecNum);
				break;
			case eDvuCubIFeetInch:
			case eDvuCubUSFeetInch:
				fillInchPrecisionChoices(adapter);
				inch = true;
				break;
			default:
				assert false;
				break;
		}
		inchFlags.put(spin, inch);
	}
	
	/**
	 * Linear search for the first entry whose value equals value. If none matches, including when
	 * the adapter is empty, position 0 is selected instead.
	 */
	public void selectValue(GSpinner spin,
			PairArrayAdapter<Integer> adapter, int value) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (value == adapter.getItemValue(i).intValue()) {
				spin.setSelection(i);
				return;
			}
		}
		spin.setSelection(0);
	}
	
	/**
	 * If the spinner reports no selection after the requested index, for example one beyond the
	 * list, it falls back to the first entry.
	 */
	public void selectIndex(GSpinner spin, int index) {
		spin.setSelection(index);
		if (spin.getSelectedItemPosition() == -1) {
			spin.setSelection(0);
		}
	}
	
	public void selectInchPrecision(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumInchDecPrec inchDecPrec) {
		// Counts the spinner's entries but reads values from the adapter, so the spinner must be
		// showing this adapter.
		int count = spin.getCount();
		for (int i = 0; i < count; i++) {
			if (adapter.getItemValue(i).intValue() == inchDecPrec.m_iValue) {
				spin.setSelection(i);
				return;
			}
		}
		// With no match the selection is left unchanged; the select*Value callers then fall back
		// to position 0 if nothing is selected.
		assert false;
	}
	
	public void selectDistValue(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayDistUnits distUnits, int decimals, enumInchDecPrec precision) {
		switch (distUnits) {
			case eDduMeters:
			case eDduIFeet:
			case eDduUsFeet:
			case eDduIChains:
			case eDduUSChains:
				// The decimal count is used as a position, e.g. decimals 3 for meters selects the
				// fourth of the 5 entries, "0.123" in the example format.
				selectIndex(spin, decimals);
				break;
			case eDduIFeetInch:
			case eDduUsFeetInch:
				selectInchPrecision(spin, adapter, precision);
				break;
			default:
				assert false;
				break;
		}
		// Catches the case where neither branch produced a selection.
		if (spin.getSelectedItemPosition() == -1) {
			spin.setSelection(0);
		}
	}
	
	public void selectAreaValue(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayAreaUnits areaUnits, int decimals, enumInchDecPrec precision) {
		switch (areaUnits) {
			case eDauSquareMeters:
			case eDauSquareIFeet:
			case eDauSquareUSFeet:
				selectIndex(spin, decimals);
				break;
			case eDauSquareIFeetInch:
			case eDauSquareUSFeetInch:
				selectInchPrecision(spin, adapter, precision);
				break;
			default:
				assert false;
				break;
		}
		if (spin.getSelectedItemPosition() == -1) {
			spin.setSelection(0);
		}
	}
	
	public void selectVolumeValue(GSpinner spin,
			PairArrayAdapter<Integer> adapter,
			enumDisplayVolumeUnits volumeUnits, int decimals, enumInchDecPrec precision) {
		switch (volumeUnits) {
			case eDvuCubMeters:
			case eDvuCubIFeet:
			case eDvuCubUSFeet:
			case eDvuCubIYards:
			case eDvuCubUSYards:
				selectIndex(spin, decimals);
				break;
			case eDvuCubIFeetInch:
			case eDvuCubUSFeetInch:
				selectInchPrecision(spin, adapter, precision);
				break;
			default:
				assert false;
				break;
		}
		if (spin.getSelectedItemPosition() == -1) {
			spin.setSelection(0);
		}
	}
	
	/**
	 * Fixed defaults: eighth inch for coarse and default, sixteenth inch for fine.
	 */
	public enumInchDecPrec getCoarsePrecision()
	{
		return enumInchDecPrec.eIdp8;
	}
	
	public enumInchDecPrec getDefaultPrecision()
	{
		return enumInchDecPrec.eIdp8;
	}
	
	public enumInchDecPrec getFinePrecision()
	{
		return enumInchDecPrec.eIdp16;
	}
	
	/**
	 * Fixed default decimal counts for area and volume; both fit the 5-entry lists that the
	 * non-inch area and volume units get.
	 */
	public int getAreaDecimals()
	{
		return 3;
	}
	
	public int getVolumeDecimals()
	{
		return 2;
    }
	
	/**
	 * Default decimal digits for each angle unit, zero for all three DMS styles; an unlisted value
	 * returns 0 after the assert.
	 */
	public int angleDecimals(enumDisplayAngleUnits code)
	{
		switch (code)
		{
		case eDauDecDegrees:
		case eDauGons:
			return 4;
		case eDauDMS:
		case eDauDMSSpaces:
		case eDauDMSVerto:
			return 0;
		case eDauRadians:
			return 6;
		case eDauMils:
			return 3;
		}
		assert false;
		return 0;
	}
	
	/**
	 * Fixed per-unit counts, with degrees, gons and radians sharing 7; an unlisted value returns 0
	 * after the assert.
	 */
	public int angleWidth(enumDisplayAngleUnits code)
	{
		switch (code)
		{
		case eDauDecDegrees:
		case eDauGons:
			return 7;
		case eDauDMS:
		case eDauDMSSpaces:
		case eDauDMSVerto:
			return 5;
		case eDauRadians:
			return 7;
		case eDauMils:
			return 3;
		}
		assert false;
		return 0;
	}
	
	public int getCoordDecimals()
	{
		return 2;
	}
	
}
