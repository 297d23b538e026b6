/*
 * Options page where the user chooses one of three measurement unit systems and marks the setup as
 * custom, writing the choice into the sheet's unit-system object. initViews fills the spinner and
 * loadOptions selects the stored system and custom flag; onRefresh runs them in that order.
 * selectedIndex holds the last accepted position so the spinner listener reacts only to real
 * changes, and isReady pushes the selected system to the native object before deferring to the
 * parent. The checkbox forwards its state to sheet.setSkipUnitSetup.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class MeasUnitSystemFragment extends MeasUnitOptionsFragment {

    /**
     * Starts at INVALID_POSITION in onCreateView and is set to the loaded position at the end of
     * loadOptions.
     */
    protected int selectedIndex;

    private GSpinner unitSpinner;
    private CheckBox customCheckBox;
    private PairArrayAdapter<Integer> unitAdapter;

    //********************************************************************************************************************************//
    // Listener Method
    //********************************************************************************************************************************//
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Save the new index unit-system
            if (pos != selectedIndex) {
                selectedIndex = pos;
                CustomToast.makeInfoToast(sheet, R.string.OpzMeasUnit_ChangeSystem, Toast.LENGTH_LONG).show();
                isReady();
            }
            sheet.notifyPageChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    //********************************************************************************************************************************//
    // Listener Method
    //********************************************************************************************************************************//
    CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // The toast appears on every toggle; the checked state decides whether the sheet skips
            // unit setup.
            CustomToast.makeInfoToast(sheet, R.string.OpzMeasUnit_ChangeSystem, Toast.LENGTH_LONG).show();
            sheet.setSkipUnitSetup(customCheckBox.isChecked());
            sheet.notifyPageChanged();
        }
    };

    //********************************************************************************************************************************//
    // onCreateView
    //********************************************************************************************************************************//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is built.
        if (container == null)
            return null;

        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_opzmeasunit_pagesystem, container, false);

        // Get all Views
        unitSpinner = (GSpinner) v.findViewById(R.id.opzmeasunit_pagesystem_cmbSystem);
        customCheckBox = (CheckBox) v.findViewById(R.id.opzmeasunit_pagesystem_chkCustom);

        // Adapter for the unit systems
        unitAdapter = new PairArrayAdapter<Integer>(v.getContext(), android.R.layout.simple_spinner_item);

        // Initialize data
        selectedIndex = ListView.INVALID_POSITION;

        // Set Listener
        unitSpinner.setOnItemSelectedListener(spinnerListener);
        customCheckBox.setOnCheckedChangeListener(checkedListener);

        // Views, adapter and listeners are all in place before the parent's onCreateView runs.
        super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //********************************************************************************************************************************//
    // isReady
    //********************************************************************************************************************************//
    @Override
    public boolean isReady() {

        // Handle of the sheet's unit-system object.
        long nEn = sheet.getMeasUnitSystem();
        NativeLibGdk0lang.enumUnitSystem nusNewSystem = NativeLibGdk0lang.enumUnitSystem.ValtoEnum(unitAdapter.getItemValue(unitSpinner.getSelectedItemPosition()));
        // The third argument is true only when the chosen system differs from the current one,
        // e.g. a current eUsMetric with eUsImpUs chosen passes true.
        if (NativeLibGdk0lang.MeasUnitSystem_GetUnitSystem(nEn) == nusNewSystem.m_iValue)
            NativeLibGdk0lang.MeasUnitSystem_SetUnitSystem(nEn, nusNewSystem.m_iValue, false);
        else
            NativeLibGdk0lang.MeasUnitSystem_SetUnitSystem(nEn, nusNewSystem.m_iValue, true);

        return super.isReady();
    }

    //********************************************************************************************************************************//
    // initViews
    //********************************************************************************************************************************//
    @Override
    public void initViews() {
        // Clearing first keeps repeated calls from duplicating entries; the add order fixes
        // positions 0, 1 and 2 for eUsMetric, eUsImpInt and eUsImpUs.
        unitAdapter.clear();
        unitAdapter.addItem(unitSystemLabel(NativeLibGdk0lang.enumUnitSystem.eUsMetric), NativeLibGdk0lang.enumUnitSystem.eUsMetric.m_iValue);
        unitAdapter.addItem(unitSystemLabel(NativeLibGdk0lang.enumUnitSystem.eUsImpInt), NativeLibGdk0lang.enumUnitSystem.eUsImpInt.m_iValue);
        unitAdapter.addItem(unitSystemLabel(NativeLibGdk0lang.enumUnitSystem.eUsImpUs), NativeLibGdk0lang.enumUnitSystem.eUsImpUs.m_iValue);
        unitSpinner.setAdapterItemValue(unitAdapter);
    }

    //********************************************************************************************************************************//
    // loadOptions
    //********************************************************************************************************************************//
    @Override
    public void loadOptions(boolean reload) {

        if (sheet != null) {
            long nUS = sheet.getMeasUnitSystem();
            int unitSystem = NativeLibGdk0lang.MeasUnitSystem_GetUnitSystem(nUS);
            // selectValue picks the entry whose stored value matches the engine's system; that
            // position becomes selectedIndex at the end, so the listener later treats it as no
            // change.
            selectValue(unitSpinner, unitAdapter, unitSystem);
            boolean custom = NativeLibGdk0lang.MeasUnitSystem_IsCustom(nUS);
            customCheckBox.setChecked(custom);
            // The sheet's skip flag follows the stored custom flag at once, not only after the box
            // is toggled.
            sheet.setSkipUnitSetup(custom);
        } else {
            // Without a sheet the page falls back to value 0 and an unchecked box, and the
            // skip-unit-setup flag is left untouched.
            int unitSystem = 0;
            selectValue(unitSpinner, unitAdapter, unitSystem);
            boolean custom = false;
            customCheckBox.setChecked(custom);
        }

        // Set the select index at the inital option value
        selectedIndex = unitSpinner.getSelectedItemPosition();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onRefresh() {

        // initViews must run first because loadOptions selects among the entries it adds.
        initViews();
        loadOptions(false);
    }
}
