/*
 * Lets the user pick display units and precision for distances, areas, volumes and angles, and
 * moves those choices between spinners and the native measurement-unit system that the sheet
 * holds. initViews fills the unit and precision lists from the native system, loadOptions selects
 * entries in them, and isReady writes the selections back. Each unit spinner has a listener that
 * rebuilds its matching precision list when the unit changes, because the precisions on offer
 * depend on the unit. Every step reads the same native handle from sheet, and onRefresh runs
 * initViews before loadOptions so that lists exist before anything is selected in them.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumInchDecPrec;

/**
 * Each of the four quantities pairs a unit spinner with a precision spinner, and each spinner has
 * its own adapter of label/Integer pairs.
 */
public class PageCalcMeasUnitFragment extends MeasUnitOptionsFragment {

    /**
     * Unit spinners pick the quantity's unit; each Prec spinner holds either decimal counts or
     * inch precisions, depending on the unit picked.
     */
    private GSpinner distSpinner;
    private GSpinner distPrecSpinner;
    private GSpinner areaSpinner;
    private GSpinner areaPrecSpinner;
    private GSpinner volSpinner;
    private GSpinner volPrecSpinner;
    private GSpinner angleSpinner;
    private GSpinner anglePrecSpinner;

    /**
     * getItemValue maps a spinner position back to its Integer; for the unit adapters that Integer
     * is the native enum's m_iValue, and lists that depend on a unit are rebuilt with clear and
     * addItem.
     */
    private PairArrayAdapter<Integer> distAdapter;
    private PairArrayAdapter<Integer> distPrecAdapter;
    private PairArrayAdapter<Integer> areaAdapter;
    private PairArrayAdapter<Integer> areaPrecAdapter;
    private PairArrayAdapter<Integer> volAdapter;
    private PairArrayAdapter<Integer> volPrecAdapter;
    private PairArrayAdapter<Integer> angleAdapter;
    private PairArrayAdapter<Integer> anglePrecAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is no view to create.
            return null;
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_opzmeasunit_pagecalc,
                container, false);

        // MeasUnitSystem layout
        distSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbDist);
        distPrecSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbPrecDist);
        areaSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbArea);
        areaPrecSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbPrecArea);
        volSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbVol);
        volPrecSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbPrecVol);
        angleSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbAngle);
        anglePrecSpinner = view.findViewById(R.id.opzmeasunit_pagecalc_cmbPrecAngle);

        // init adapters
        distAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        // These adapters, like distAdapter, start empty; initViews, setEditable and the change
        // handlers fill them.
        distPrecAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        areaAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        areaPrecAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        volAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        volPrecAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        angleAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);
        anglePrecAdapter = new PairArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item);

        // Register listeners
        distSpinner.setOnItemSelectedListener(distListener);
        // As with distSpinner, only unit spinners get listeners: a unit change must rebuild its
        // precision list, while precision picks are read only when isReady saves them.
        areaSpinner.setOnItemSelectedListener(areaListener);
        volSpinner.setOnItemSelectedListener(volListener);
        angleSpinner.setOnItemSelectedListener(angleListener);

        // The view returned by the base class is ignored; the view inflated here is the one the
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isReady() {

        // Every selection is written into the native unit system before the base check runs, so
        // these writes happen even when super.isReady() returns false.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // Update properties
        NativeLibGdk0lang.MeasUnitSystem_SetDistUnits(hMeasUnitSystem,
                distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));
        // Units are stored as the Integer enum value kept in the adapter at the selected position,
        // never as the position itself.
        NativeLibGdk0lang.MeasUnitSystem_SetAreaUnits(hMeasUnitSystem,
                areaAdapter.getItemValue(areaSpinner.getSelectedItemPosition()));
        NativeLibGdk0lang.MeasUnitSystem_SetVolumeUnits(hMeasUnitSystem,
                volAdapter.getItemValue(volSpinner.getSelectedItemPosition()));
        NativeLibGdk0lang.MeasUnitSystem_SetAngleUnits(hMeasUnitSystem,
                angleAdapter.getItemValue(angleSpinner.getSelectedItemPosition()));

        // inchFlags, keyed by precision spinner, picks the storage form: for an inch list the
        // adapter value is stored as an inch precision, otherwise the position is the decimal
        // count, so position 3 stores 3 decimals. Only the distance branch also sets the sheet's
        // modified flag, and the coordinate page's isReady reads sheet.isModified() to choose inch
        // precision too.
        if (inchFlags.get(distPrecSpinner) == true) {
            sheet.setModified(true);
            NativeLibGdk0lang.MeasUnitSystem_SetDistInchDecPrec(hMeasUnitSystem,
                    distPrecAdapter.getItemValue(distPrecSpinner.getSelectedItemPosition()));
        } else {
            sheet.setModified(false);
            NativeLibGdk0lang.MeasUnitSystem_SetNumDistDec(hMeasUnitSystem, distPrecSpinner.getSelectedItemPosition());
        }

        // Areas and volumes follow the same two-way rule but leave the sheet flag as it is.
        if (inchFlags.get(areaPrecSpinner) == true) {
            NativeLibGdk0lang.MeasUnitSystem_SetAreaInchDecPrec(hMeasUnitSystem,
                    areaPrecAdapter.getItemValue(areaPrecSpinner.getSelectedItemPosition()));
        } else {
            NativeLibGdk0lang.MeasUnitSystem_SetNumAreaDec(hMeasUnitSystem,
                    areaPrecSpinner.getSelectedItemPosition());
        }

        if (inchFlags.get(volPrecSpinner) == true) {
            NativeLibGdk0lang.MeasUnitSystem_SetVolInchDecPrec(hMeasUnitSystem,
                    volPrecAdapter.getItemValue(volPrecSpinner.getSelectedItemPosition()));
        } else {
            NativeLibGdk0lang.MeasUnitSystem_SetNumVolDec(hMeasUnitSystem,
                    volPrecSpinner.getSelectedItemPosition());
        }

        // angles have no other unit. just decimals
        NativeLibGdk0lang.MeasUnitSystem_SetNumAngleDec(hMeasUnitSystem,
                anglePrecSpinner.getSelectedItemPosition());

        // Returns the base class's verdict; this override only adds the writes above.
        return super.isReady();
    }

    @Override
    public void initViews() {

        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // setEditable(false) rebuilds the distance, area and volume unit lists, keeping the units
        // already stored natively, and runs their change handlers; it never touches angles, so
        // those are filled next.
        setEditable(false);

        // Cleared first so that repeated calls, such as one on each onRefresh, do not append the
        // angle units a second time.
        angleAdapter.clear();

        /**
         * Angles
         */
        int[] angleOptions;
        // The native layer reports the count first and then fills a caller-sized array; a count of
        // zero leaves the angle list empty.
        int noAngleOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoAngleOptions(hMeasUnitSystem);
        angleOptions = new int[noAngleOpt];
        NativeLibGdk0lang.MeasUnitSystem_GetAllAngleOptions(hMeasUnitSystem, angleOptions);

        enumDisplayAngleUnits angleUnit;
        for(int i=0; i<noAngleOpt; i++) {
            // ValtoEnum turns each native int into its enum to look up the label, and m_iValue is
            // stored back, so the value reaches the adapter unchanged.
            angleUnit = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(angleOptions[i]);
            angleAdapter.addItem(angleUnitLabel(angleUnit), (Integer)angleUnit.m_iValue);
        }
        angleSpinner.setAdapterItemValue(angleAdapter);

        /**
         * Distances
         */
        enumDisplayDistUnits distValue;

        // The precision lists are rebuilt from the units stored natively, not from the spinner
        // selections.
        distValue = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem));
        setDistUnitChoices(distPrecSpinner, distPrecAdapter, distValue);
        distPrecSpinner.setAdapterItemValue(distPrecAdapter);

        /**
         * Areas
         */
        enumDisplayAreaUnits areaValue;

        areaValue = NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetAreaUnits(hMeasUnitSystem));
        setAreaUnitChoices(areaPrecSpinner, areaPrecAdapter, areaValue);
        areaPrecSpinner.setAdapterItemValue(areaPrecAdapter);

        /**
         * Volumes
         */
        enumDisplayVolumeUnits volValue;

        volValue = NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetVolumeUnits(hMeasUnitSystem));
        setVolumeUnitChoices(volPrecSpinner, volPrecAdapter, volValue);
        volPrecSpinner.setAdapterItemValue(volPrecAdapter);

        /**
         * Angles
         */
        enumDisplayAngleUnits angleValue;

        angleValue = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(
                NativeLibGdk0lang.MeasUnitSystem_GetAngleUnits(hMeasUnitSystem));
        // Angle precision offers only decimal counts, so fillAngleChoices needs no spinner and
        // isReady never looks up an inch flag for it.
        fillAngleChoices(anglePrecAdapter, angleValue);
        anglePrecSpinner.setAdapterItemValue(anglePrecAdapter);
    }

    @Override
    public void loadOptions(boolean useDocument) {

        // With useDocument false the precisions stored in the native system are restored; with
        // true the base class defaults are selected instead, and the angle count comes from
        // angleDecimals for the selected angle unit.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // Set units
        selectValue(distSpinner, distAdapter,
                NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem));
        // The unit spinners must already hold their lists, which initViews provides, before a
        // stored value can be matched.
        selectValue(areaSpinner, areaAdapter,
                NativeLibGdk0lang.MeasUnitSystem_GetAreaUnits(hMeasUnitSystem));
        selectValue(volSpinner, volAdapter,
                NativeLibGdk0lang.MeasUnitSystem_GetVolumeUnits(hMeasUnitSystem));
        selectValue(angleSpinner, angleAdapter,
                NativeLibGdk0lang.MeasUnitSystem_GetAngleUnits(hMeasUnitSystem));

        // Current units are read back from the spinners rather than from the native system, so
        // each precision selection below matches the unit actually shown.
        enumDisplayDistUnits curDistUn =
                NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                        distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));
        enumDisplayAreaUnits curAreaUn =
                NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(
                        areaAdapter.getItemValue(areaSpinner.getSelectedItemPosition()));
        enumDisplayVolumeUnits curVolUn =
                NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(
                        volAdapter.getItemValue(volSpinner.getSelectedItemPosition()));
        enumDisplayAngleUnits curAngleUn =
                NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(
                        angleAdapter.getItemValue(angleSpinner.getSelectedItemPosition()));

        // Set precision
        if (useDocument != true) {

            // The stored decimal count and inch precision are both passed with the unit, leaving
            // the choice between them to selectDistValue.
            enumInchDecPrec distInchDecPrec =
                    NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                            NativeLibGdk0lang.MeasUnitSystem_GetDistInchDecPrec(hMeasUnitSystem));
            selectDistValue(distPrecSpinner, distPrecAdapter, curDistUn,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumDistDec(hMeasUnitSystem),
                    distInchDecPrec);

            enumInchDecPrec areaInchDecPrec =
                    NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                            NativeLibGdk0lang.MeasUnitSystem_GetAreaInchDecPrec(hMeasUnitSystem));
            selectAreaValue(areaPrecSpinner, areaPrecAdapter, curAreaUn,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumAreaDec(hMeasUnitSystem),
                    areaInchDecPrec);

            enumInchDecPrec volInchDecPrec =
                    NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(
                            NativeLibGdk0lang.MeasUnitSystem_GetVolInchDecPrec(hMeasUnitSystem));
            // After this, the angle precision is selected by using the stored count directly as
            // the position, the inverse of how isReady saves it.
            selectVolumeValue(volPrecSpinner, volPrecAdapter, curVolUn,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumVolDec(hMeasUnitSystem),
                    volInchDecPrec);

            // Only decimal precision is applied for angles unit
            selectIndex(anglePrecSpinner,
                    NativeLibGdk0lang.MeasUnitSystem_GetNumAngleDec(hMeasUnitSystem));
        } else {

            // Set distances
            selectDistValue(distPrecSpinner, distPrecAdapter, curDistUn,
                    getAreaDecimals(),
                    getFinePrecision());

            // Set areas
            selectAreaValue(areaPrecSpinner, areaPrecAdapter, curAreaUn,
                    getVolumeDecimals(),
                    getDefaultPrecision());

            // Set volumes
            selectVolumeValue(volPrecSpinner, volPrecAdapter, curVolUn,
                    getCoordDecimals(),
                    getCoarsePrecision());

            // Set angles
            selectIndex(anglePrecSpinner, angleDecimals(curAngleUn) );
        }
    }

    @Override
    public void setEditable(boolean isEditable) {

        // isEditable only picks where the units to keep come from: the spinner selections when
        // true, the native system when false, as initViews uses it before the spinners hold a real
        // selection.
        long hMeasUnitSystem = sheet.getMeasUnitSystem();

        // Save current units
        enumDisplayDistUnits curDistUn =
                NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                        isEditable ?
                                distAdapter.getItemValue(distSpinner.getSelectedItemPosition()) :
                                NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(hMeasUnitSystem));
        // Like the distance unit, this is captured before the adapters are cleared below, because
        // clearing loses the spinner selection.
        enumDisplayAreaUnits curAreaUn =
                NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(
                        isEditable ?
                                areaAdapter.getItemValue(areaSpinner.getSelectedItemPosition()) :
                                NativeLibGdk0lang.MeasUnitSystem_GetAreaUnits(hMeasUnitSystem));
        enumDisplayVolumeUnits curVolUn =
                NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(
                        isEditable ?
                                volAdapter.getItemValue(volSpinner.getSelectedItemPosition()) :
                                NativeLibGdk0lang.MeasUnitSystem_GetVolumeUnits(hMeasUnitSystem));

        // When skipUnitSetup is set, the full option lists come from the native layer; otherwise
        // only the default subset is offered.
        boolean skipUnitSetup = sheet != null ? sheet.isSkipUnitSetup() : false;

        // units is reused for each quantity and sized from the native count every time.
        int[] units;

        /**
         * Distances
         */
        distAdapter.clear();
        if (skipUnitSetup) {
            // Same count-then-fill protocol as for angles; the array must have exactly the
            // reported size.
            int distOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoAllDistOptions(hMeasUnitSystem);
            units = new int[distOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetAllDistOptions(hMeasUnitSystem, units);
        } else {
            int distOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoDefaultDistOptions(hMeasUnitSystem);
            units = new int[distOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetDefaultDistOptions(hMeasUnitSystem, units);
        }
        for(int i=0; i<units.length; i++) {
            enumDisplayDistUnits unit = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(units[i]);
            distAdapter.addItem(distUnitLabel(unit), (Integer)unit.m_iValue);
        }
        distSpinner.setAdapterItemValue(distAdapter);

        /**
         * Areas
         */
        areaAdapter.clear();
        if (skipUnitSetup) {
            int areaOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoAllAreaOptions(hMeasUnitSystem);
            units = new int[areaOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetAllAreaOptions(hMeasUnitSystem, units);
        } else {
            int areaOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoDefaultAreaOptions(hMeasUnitSystem);
            units = new int[areaOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetDefaultAreaOptions(hMeasUnitSystem, units);
        }
        for(int i=0; i<units.length; i++) {
            enumDisplayAreaUnits unit = NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(units[i]);
            areaAdapter.addItem(areaUnitLabel(unit), (Integer)unit.m_iValue);
        }
        areaSpinner.setAdapterItemValue(areaAdapter);

        /**
         * Volumes
         */
        volAdapter.clear();
        if (skipUnitSetup) {
            int volOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoAllVolumeOptions(hMeasUnitSystem);
            units = new int[volOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetAllVolumeOptions(hMeasUnitSystem, units);
        } else {
            int volOpt = NativeLibGdk0lang.MeasUnitSystem_GetNoDefaultVolumeOptions(hMeasUnitSystem);
            units = new int[volOpt];
            NativeLibGdk0lang.MeasUnitSystem_GetDefaultVolumeOptions(hMeasUnitSystem, units);
        }
        for(int i=0; i<units.length; i++) {
            enumDisplayVolumeUnits unit = NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(units[i]);
            volAdapter.addItem(volumeUnitLabel(unit), (Integer)unit.m_iValue);
        }
        volSpinner.setAdapterItemValue(volAdapter);

        // Restore selection
        selectValue(distSpinner, distAdapter, curDistUn.m_iValue);
        // The restore must follow the rebuild and come before the handlers, which read the
        // selected positions to decide which precision list to build.
        selectValue(areaSpinner, areaAdapter, curAreaUn.m_iValue);
        selectValue(volSpinner, volAdapter, curVolUn.m_iValue);

        // Each handler rebuilds its precision list for the restored unit and selects the default
        // precision; onDistChanged also writes the distance unit natively and notifies the sheet.
        onDistChanged();
        onAreaChanged();
        onVolChanged();
    }

    /**
     * Event listeners
     */

    AdapterView.OnItemSelectedListener distListener = new AdapterView.OnItemSelectedListener() {
        // Android also delivers this callback after selections made in code, so the handler can
        // run after selectValue as well as after a user pick.
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
            onDistChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {}
    };

    /**
     * The area, volume and angle listeners follow the same pattern, each calling only its own
     * handler.
     */
    AdapterView.OnItemSelectedListener areaListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
            onAreaChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {}
    };

    AdapterView.OnItemSelectedListener volListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
            onVolChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {}
    };

    AdapterView.OnItemSelectedListener angleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
            onAngleChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {}
    };

    /**
     * Event listener methods
     */
    public void onDistChanged() {
        // Any change of distance unit resets the distance precision to the base default fine
        // precision, dropping the previous choice.
        enumDisplayDistUnits curDistUn =
                NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(
                    distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));

        setDistUnitChoices(distPrecSpinner, distPrecAdapter, curDistUn);
        distPrecSpinner.setAdapterItemValue(distPrecAdapter);

        selectDistValue(distPrecSpinner, distPrecAdapter, curDistUn,
                getAreaDecimals(),
                getFinePrecision());


        // The distance unit alone is written at once, so pages that read it from the native
        // system, such as the coordinate page, see the new unit before isReady runs.
        NativeLibGdk0lang.MeasUnitSystem_SetDistUnits(sheet.getMeasUnitSystem(),
                curDistUn.m_iValue);

        sheet.notifyPageChanged();
    }

    public void onAreaChanged() {
        // Unlike distances, the area unit stays in the spinner until isReady writes it.
        enumDisplayAreaUnits curAreaUn =
                NativeLibGdk0lang.enumDisplayAreaUnits.ValtoEnum(
                areaAdapter.getItemValue(areaSpinner.getSelectedItemPosition()));

        setAreaUnitChoices(areaPrecSpinner, areaPrecAdapter, curAreaUn);
        areaPrecSpinner.setAdapterItemValue(areaPrecAdapter);

        selectAreaValue(areaPrecSpinner, areaPrecAdapter,
                curAreaUn,
                getVolumeDecimals(),
                getDefaultPrecision());
    }

    public void onVolChanged() {
        // The volume unit is likewise written only by isReady; a change here resets the volume
        // precision to the coarse default.
        enumDisplayVolumeUnits curVolUn =
                NativeLibGdk0lang.enumDisplayVolumeUnits.ValtoEnum(
                        volAdapter.getItemValue(volSpinner.getSelectedItemPosition()));

        setVolumeUnitChoices(volPrecSpinner, volPrecAdapter, curVolUn);
        volPrecSpinner.setAdapterItemValue(volPrecAdapter);

        selectVolumeValue(volPrecSpinner, volPrecAdapter,
                curVolUn,
                getCoordDecimals(),
                getCoarsePrecision());
    }

    public void onAngleChanged() {
        // The angle list holds only decimal counts, so the default is selected by index rather
        // than by value.
        enumDisplayAngleUnits curAngleUn =
                NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(
                angleAdapter.getItemValue(angleSpinner.getSelectedItemPosition()));

        fillAngleChoices(anglePrecAdapter, curAngleUn);
        anglePrecSpinner.setAdapterItemValue(anglePrecAdapter);

        selectIndex(anglePrecSpinner, angleDecimals(curAngleUn));
    }

    /**
     * Interface methods
     */
    @Override
    public void refresh() { }

    /**
     * Lists are rebuilt before loadOptions selects in them, and false restores the stored native
     * values rather than the defaults.
     */
    @Override
    public void onRefresh() {
        initViews();
        loadOptions(false);
    }

}
