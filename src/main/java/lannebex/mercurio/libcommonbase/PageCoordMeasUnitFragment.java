/*
 * Edits how coordinates are shown: whether north or east comes first, and the precision of
 * coordinates and elevations, kept in the same native measurement-unit system as the calculation
 * page. This page has no unit spinner of its own, so both precision lists are built for the
 * distance unit read from the native system. initViews fills the lists, loadOptions and
 * onOptionsChanged select entries in them, and isReady writes them back as either inch precisions
 * or decimal counts.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordDisplayMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumInchDecPrec;

public class PageCoordMeasUnitFragment extends MeasUnitOptionsFragment {

    private GSpinner modeSpinner;
    private GSpinner coordPrecSpinner;
    private GSpinner elevPrecSpinner;

    /**
     * modeAdapter holds the fixed display modes; coordAdapter and elevAdapter are precision lists
     * built for the distance unit.
     */
    private PairArrayAdapter<Integer> modeAdapter;
    private PairArrayAdapter<Integer> coordAdapter;
    private PairArrayAdapter<Integer> elevAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is no view to create.
            return null;
        }

        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_opzmeasunit_pagecoord,
                container, false);

        // MeasUnitSystem layout
        modeSpinner = view.findViewById(R.id.opzmeasunit_pagecoord_cmbMode);
        coordPrecSpinner = view.findViewById(R.id.opzmeasunit_pagecoord_cmbPrecCoord);
        elevPrecSpinner = view.findViewById(R.id.opzmeasunit_pagecoord_cmbPrecElev);

        // init adapters

        modeAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        coordAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        elevAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);

        // The view returned by the base class is not used.
        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean isReady() {

        // Writes the mode and both precisions natively before deferring to the base check, whose
        // verdict is returned.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // The mode is stored as the enum value kept with the selected entry.
        NativeLibGdk0lang.MeasUnitSystem_SetCoordDisplayMode(hMeasUnitSystem,
                modeAdapter.getItemValue(modeSpinner.getSelectedItemPosition()));

        // Inch precision when the sheet flag is set or distances are in feet and inches,
        // decimal count otherwise
        if (sheet.isModified() || (NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem) == enumDisplayDistUnits.eDduIFeetInch.m_iValue)
                                    || (NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem) == enumDisplayDistUnits.eDduUsFeetInch.m_iValue)) {

            // The sheet flag holds what the calculation page's isReady last stored: true when its
            // distance precision list was of the inch kind.
            NativeLibGdk0lang.MeasUnitSystem_SetCoordInchDecPrec(hMeasUnitSystem,
                    coordAdapter.getItemValue(coordPrecSpinner.getSelectedItemPosition()));

            NativeLibGdk0lang.MeasUnitSystem_SetQuoteInchDecPrec(hMeasUnitSystem,
                    elevAdapter.getItemValue(elevPrecSpinner.getSelectedItemPosition()));

        } else {

            // In this branch the position is the decimal count, so the third entry stores 2
            // decimals.
            NativeLibGdk0lang.MeasUnitSystem_SetNumCoordDec(hMeasUnitSystem,
                    coordPrecSpinner.getSelectedItemPosition());

            NativeLibGdk0lang.MeasUnitSystem_SetNumQuoteDec(hMeasUnitSystem,
                    elevPrecSpinner.getSelectedItemPosition());
        }

        return super.isReady();
    }

    /**
     * Two modes are offered, north-east then east-north, and both precision lists are then built
     * for the stored distance unit.
     */
    @Override
    public void initViews() {
        // Fill coordinate modes
        modeAdapter.addItem(coordModeLabel(enumCoordDisplayMode.eCdmNorthEast),
                (Integer)enumCoordDisplayMode.eCdmNorthEast.m_iValue);
        modeAdapter.addItem(coordModeLabel(enumCoordDisplayMode.eCdmEastNorth),
                (Integer)enumCoordDisplayMode.eCdmEastNorth.m_iValue);
        modeSpinner.setAdapterItemValue(modeAdapter);

        // Common unit distances
        enumDisplayDistUnits curDistUn = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(sheet.getMeasUnitSystem()));

        // Set coordinates
        setDistUnitChoices(coordPrecSpinner, coordAdapter, curDistUn);
        // Coordinates and elevations share the distance unit, so their lists are built the same
        // way.
        coordPrecSpinner.setAdapterItemValue(coordAdapter);

        // Set elevations
        setDistUnitChoices(elevPrecSpinner, elevAdapter, curDistUn);
        elevPrecSpinner.setAdapterItemValue(elevAdapter);
    }

    @Override
    public void loadOptions(boolean useDocument) {

        // With useDocument false the stored native precisions are restored; otherwise both
        // spinners get the same base defaults.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // Set modes
        selectValue(modeSpinner, modeAdapter,
                NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(hMeasUnitSystem));

        // Common unit distances
        enumDisplayDistUnits curDistUn =
                NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                        NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem));

        // Set precision
        if (useDocument == false) {

            // Both stored forms are passed with the unit, leaving the choice between them to
            // selectDistValue.
            enumInchDecPrec coordInchDecPrec =
                    NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                            NativeLibGdk0lang.MeasUnitSystem_GetCoordInchDecPrec(hMeasUnitSystem));
            enumInchDecPrec elevInchDecPrec =
                    NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                            NativeLibGdk0lang.MeasUnitSystem_GetQuoteInchDecPrec(hMeasUnitSystem));

            selectDistValue(coordPrecSpinner, coordAdapter, curDistUn,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumCoordDec(hMeasUnitSystem),
                    coordInchDecPrec);

            selectDistValue(elevPrecSpinner, elevAdapter, curDistUn,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumQuoteDec(hMeasUnitSystem),
                    elevInchDecPrec);
        } else {

            // Coordinates and elevations use the same defaults: the base class's area decimals and
            // fine precision.
            selectDistValue(coordPrecSpinner, coordAdapter, curDistUn, getAreaDecimals(), getFinePrecision());
            selectDistValue(elevPrecSpinner, elevAdapter, curDistUn, getAreaDecimals(), getFinePrecision());
        }
    }

    @Override
    public void onOptionsChanged() {

        // Re-reads the distance unit that the calculation page writes as soon as its unit spinner
        // changes, rebuilds both lists for it, and then reselects the precisions stored natively.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // Common unit distances
        enumDisplayDistUnits curDistUn = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem));

        // Set coordinates
        setDistUnitChoices(coordPrecSpinner, coordAdapter, curDistUn);
        coordPrecSpinner.setAdapterItemValue(coordAdapter);

        // Set elevations
        setDistUnitChoices(elevPrecSpinner, elevAdapter, curDistUn);
        elevPrecSpinner.setAdapterItemValue(elevAdapter);

        enumInchDecPrec coordInchDecPrec =
                NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                        NativeLibGdk0lang.MeasUnitSystem_GetCoordInchDecPrec(hMeasUnitSystem));
        enumInchDecPrec elevInchDecPrec =
                NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                        NativeLibGdk0lang.MeasUnitSystem_GetQuoteInchDecPrec(hMeasUnitSystem));

        selectDistValue(coordPrecSpinner, coordAdapter, curDistUn,
                NativeLibGdk0lang.MeasUnitSystem_GetNumCoordDec(hMeasUnitSystem),
                coordInchDecPrec);

        selectDistValue(elevPrecSpinner, elevAdapter, curDistUn,
                NativeLibGdk0lang.MeasUnitSystem_GetNumQuoteDec(hMeasUnitSystem),
                elevInchDecPrec);
    }

    @Override
    public void onRefresh () {
        // Lists are built first and stored native values are then selected; false means no
        // defaults.
        initViews();
        loadOptions(false);
    }

    @Override
    public void refresh() { }
}
