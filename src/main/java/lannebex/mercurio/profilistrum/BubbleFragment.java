package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructRoverRtk;

/**<pre>
 * Controller fragment class for UI
 * lps_fragment_mercurio_profpagebubble_gps10b.xml
 */
public class BubbleFragment
    extends ProfileFragmentBase
{
    /// Spinner for display selection.
    GSpinner dispSpinner;
    /// Spinner for criterion selection.
    GSpinner criterionSpinner;
    /// Spinner for value selection.
    GSpinner valueSpinner;

    /// Array Adapter for Display combo box
    PairArrayAdapter<Integer> dispAdapter;
    /// Array Adapter for Criterio combo box
    PairArrayAdapter<Integer> criterionAdapter;
    /// Array Adapter for Value combo box
    PairArrayAdapter<Integer> valueAdapter;

    /**<pre>
     * Listner to for when user selects a new Display
     */
    AdapterView.OnItemSelectedListener dispSelectedListener =
        new AdapterView.OnItemSelectedListener()
    {
        // arguments: parent and position
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            // The list is rebuilt only when the display really changes. Selections made in
            // onResume() re-fire this listener, and rebuilding would discard the restored
            // criterion.
            if((dispIndex != pos) && (pos >= 0) && (pos < dispSpinner.getCount()))
            {
                dispIndex = pos;
                // Populate the criterion combo-box with options for selected 'dispIndex':
                criterionAdapter.clear();
                // Criterion codes differ by display: Tab uses 17/18/20 and Rec uses 33/34/36, 16
                // apart (e.g. Alarm is 18 = 16+2 versus 34 = 32+2).
                criterionAdapter.addItem(
                    getResources().getString(R.string.Bubble_CriterioNone),
                    Integer.valueOf(0));
                criterionAdapter.addItem(
                    getResources().getString(R.string.Bubble_CriterioVisible),
                    Integer.valueOf((dispIndex == 0) ? 17 : 33));
                criterionAdapter.addItem(
                    getResources().getString(R.string.Bubble_CriterioAlarm),
                    Integer.valueOf((dispIndex == 0) ? 18 : 34));
                criterionAdapter.addItem(
                    getResources().getString(R.string.Bubble_CriterioRefuse),
                    Integer.valueOf((dispIndex == 0) ? 20 : 36));
                // Criterion 40 exists only for the Rec display.
                if(dispIndex == 1)
                {
                    criterionAdapter.addItem(
                        getResources().getString(R.string.Bubble_CriterioCorr),
                        Integer.valueOf(40));
                }
                // Update 'criterionSpinner':
                criterionSpinner.setAdapterItemValue(criterionAdapter);
                // Update 'valueSpinner':
                updateValueOptions();
            }
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing.
        }
    };

    /**<pre>
     * Listner to for when user selects a new criterion
     */
    AdapterView.OnItemSelectedListener criterionSelectedListener =
        new AdapterView.OnItemSelectedListener()
    {
        // arguments: parent, this view, position and long
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            if((pos >= 0) && (pos < criterionSpinner.getCount()))
            {
                // The criterion's code becomes the use type, which in turn decides the value list.
                elcUseType = criterionAdapter.getItemValue(pos).intValue();
                criterionIndex = pos;
                updateValueOptions();
            }
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing.
        }
    };

    /// Electronic level use type.
    int elcUseType = 0;
    /// Limit of electronic level.
    double bubbleLimitDeg = 0;
    /// Index of selected value.
    int valueIndex = -1;
    /// Index of selected criterion.
    int criterionIndex = -1;
    /// Index of selected display.
    int dispIndex = -1;

    /** Called to have the fragment instantiate its user interface view. **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagebubble_gps10b, container, false);

        // Set the title string
        String strDlgTitle = getResources().getString(R.string.Bubble_DlgTitle);
        // Set the title name for the dialog.
        if (this.getActivity().getClass() == JDlgUserProfileMain.class) 
        {
            strDlgTitle = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + strDlgTitle;
        }
        this.getActivity().setTitle(strDlgTitle);

        /// 1. Identify this fragment's visual elements:

        dispSpinner = (GSpinner) rootView.findViewById(R.id.bubble_cmbDisp);
        criterionSpinner = (GSpinner) rootView.findViewById(R.id.bubble_cmbCriterio);
        valueSpinner = (GSpinner) rootView.findViewById(R.id.bubble_cmbValue);

        /// 2. Populate comboboxes

        dispAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        criterionAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        valueAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);

        {
            dispAdapter.addItem(
                getResources().getString(R.string.Bubble_DispTab),
                Integer.valueOf(0));
            // The Rec display is offered only for receivers that support tilt, so dispSpinner may
            // hold a single entry.
            if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt(profile.m_stGps.m_nModel))
            {
                dispAdapter.addItem(
                    getResources().getString(R.string.Bubble_DispRec),
                    Integer.valueOf(1));
            }
            dispSpinner.setAdapterItemValue(dispAdapter);

             /// 3. Initialize elcUseType and 'dispIndex':

            // Loading Bubble settings from the profile
            StructRoverRtk stRoverRTK = profile.m_stGps.m_stRover.m_stRoverRTK;
            elcUseType = stRoverRTK.m_nElcUseType;
            // The profile holds radians and the page works in degrees, e.g. 0.0349 rad * 180/π ≈
            // 2.0°.
            bubbleLimitDeg = stRoverRTK.m_dElcBubbleLimit * 180.0/3.14159265358979;
            
            switch(elcUseType)
            {
            case 0:
                // Show 'No controls' option -- select 'Tab' by default.
                dispIndex = 0;
                break;
            case 17:
            case 18:
            case 20:
            case 24:
            case 33:
            case 34:
            case 36:
            case 40:
                // Bit 4 (value 16) marks Tab codes: 17, 18, 20 and 24 have it, so they map to Tab.
                // 33, 34, 36 and 40 lack it, so they map to Rec.
                dispIndex = NativeLibGmw2scom.isBit4Set(elcUseType) ? 0 : 1; // Tab or Rec.
                break;
            // Unknown use types fall back to Tab.
            default:
                dispIndex = 0; // Tab by default
                break;
            }
            // A Rec use type on a receiver without tilt support falls back to Tab, since entry 1
            // is not in the list.
            if(dispIndex >= dispSpinner.getCount())
            {
                dispIndex = 0;
            }

            dispSpinner.setSelection(dispIndex);

            /// 4. Based on 'dispIndex', populate the criterion combo-box with options and update 'criterionSpinner':

            criterionAdapter.addItem(
                getResources().getString(R.string.Bubble_CriterioNone),
                Integer.valueOf(0));
            criterionAdapter.addItem(
                getResources().getString(R.string.Bubble_CriterioVisible),
                Integer.valueOf((dispIndex == 0) ? 17 : 33));
            criterionAdapter.addItem(
                getResources().getString(R.string.Bubble_CriterioAlarm),
                Integer.valueOf((dispIndex == 0) ? 18 : 34));
            criterionAdapter.addItem(
                getResources().getString(R.string.Bubble_CriterioRefuse),
                Integer.valueOf((dispIndex == 0) ? 20 : 36));
            if(dispIndex == 1)
            {
                criterionAdapter.addItem(
                    getResources().getString(R.string.Bubble_CriterioCorr),
                    Integer.valueOf(40));
            }

            criterionSpinner.setAdapterItemValue(criterionAdapter);

            criterionIndex = 0;
            // If no entry carries elcUseType, "None" at position 0 stays selected. Codes are
            // unique, so at most one entry matches.
            for(int idx = 0; idx < criterionAdapter.getCount(); ++idx)
            {
                if(criterionAdapter.getItemValue(idx).intValue() == elcUseType)
                {
                    criterionIndex = idx;
                }
            }

            criterionSpinner.setSelection(criterionIndex);
        }
        if(savedInstanceState != null)
        {
            // These keys must match those written in onSaveInstanceState().
            dispSelectedListener.onItemSelected(dispSpinner, null, savedInstanceState.getInt("iDisp"), 0);
            criterionSelectedListener.onItemSelected(criterionSpinner, null, savedInstanceState.getInt("nBubbleCriterio"), 0);
            valueIndex = savedInstanceState.getInt("dBubble");
            if((valueIndex >= 0) && (valueIndex < valueAdapter.getCount()))
            {
                bubbleLimitDeg = valueAdapter.getItemValue(valueIndex).intValue();
            }
        }

        /// 5. Update 'valueSpinner':
        updateValueOptions();

        // OnItemSelected listener
        dispSpinner.setOnItemSelectedListener(dispSelectedListener);
        // Listeners are attached after the initial selections, so those selections do not rebuild
        // the lists.
        criterionSpinner.setOnItemSelectedListener(criterionSelectedListener);

        return rootView;
    }
    
    /**
     * Call to update the display
     */
    @Override
    public void onResume()
    {
        super.onResume();

        /// 1. Set values:

        // Set selected index
        dispSpinner.setSelection(dispIndex);
        criterionSpinner.setSelection(criterionIndex);
        valueSpinner.setSelection(valueIndex);
    }

    /**
     * Keep the current value selection for the next onResume()
     */
    @Override
    public void onPause()
    {
        valueIndex = valueSpinner.getSelectedItemPosition();
        super.onPause();
    }
    
    /**<pre>
     * Set values on valueSpinner based on the
     * current electronic level use type
     */
    public void updateValueOptions()
    {
        // The value list is always rebuilt from scratch. Use types 0, 16, 17, 32 and 33 leave it
        // empty and disabled.
        valueAdapter.clear(); // Update 'valueAdapter', which by default has no items.

        switch(elcUseType)
        {
        case 0:
        default:
            // Set 'valueAdapter' with no items:
            valueSpinner.setEnabled(false);
            break;
        case 16:
        case 17:
        case 32:
        case 33:
            // Set 'valueAdapter' with no items:
            valueSpinner.setEnabled(false);
            break;
        // Codes 18, 20, 34 and 36 offer only the limits 1 and 2.
        case 18:
        case 20:
        case 34:
        case 36:
            // Set 'valueAdapter' to show values 1..2:
            valueSpinner.setEnabled(true);
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value1), Integer.valueOf(1));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value2), Integer.valueOf(2));
            break;
        // Codes 24 and 40 offer the limits 1, 2, 3, 5, 10 and 15.
        case 24:
            // Fall through.
        case 40:
            // Set 'valueAdapter' to show values 1..15:
            valueSpinner.setEnabled(true);
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value1), Integer.valueOf(1));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value2), Integer.valueOf(2));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value3), Integer.valueOf(3));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value5), Integer.valueOf(5));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value10), Integer.valueOf(10));
            valueAdapter.addItem(getResources().getString(R.string.Bubble_Value15), Integer.valueOf(15));
            break;
        }

        // Apply default valueAdapter to valueSpinner:
        valueSpinner.setAdapterItemValue(valueAdapter);

        // The stored limit is matched after rounding, e.g. 3.04° rounds to 3, which is position 2
        // in the six-value list. With no match, the first value is shown but valueIndex keeps its
        // old value.
        int selectedIndex = 0; // Default to first value.
        for(int index = 0; index < valueAdapter.getCount(); ++index)
        {
            if(valueAdapter.getItemValue(index).intValue() == NativeLibGdk0lang.LongRound(bubbleLimitDeg))
            {
                valueIndex = index;
                selectedIndex = index;
            }
        }

        // Set selected index
        valueSpinner.setSelection(selectedIndex);
    }
    
    /**<pre>
     * @param outState Bundle in which to place your saved state.
     *
     * Save the current selected indices of the
     * different spinners.
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        /// Save the current selected index for dispSpinner:
        outState.putInt("iDisp", dispSpinner.getSelectedItemPosition());

        /// Save the current selected index for critierionSpinner:
        outState.putInt("nBubbleCriterio", criterionSpinner.getSelectedItemPosition());

        /// Save the current selected index for valueSpinner:
        outState.putInt("dBubble", valueSpinner.getSelectedItemPosition());

        // Call our parent church, er, class:
        super.onSaveInstanceState(outState);
    }

    /** To commit the changes to the profile **/
    @Override
    public void commitSettings()
    {
        StructRoverRtk stRoverRTK;

        /// Commit current valueSpinner selection to critical intermediate:
        switch(elcUseType)
        {
        // Only use types that have a value list overwrite the limit. For the others, the limit
        // loaded from the profile is written back unchanged.
        case 0:
        default:
            break;
        case 18:
        case 34:
        case 20:
        case 36:
        case 24:
        case 40:
            int valIndex = valueSpinner.getSelectedItemPosition();
            if((valIndex >= 0) && (valIndex < valueSpinner.getCount()))
            {
                /// Apply selection to critical dbl:
                bubbleLimitDeg = valueAdapter.getItemValue(valIndex).intValue();
            }
            break;
        }
        

        /// Write critical data to the profile:
        stRoverRTK = profile.m_stGps.m_stRover.m_stRoverRTK;
        stRoverRTK.m_nElcUseType = elcUseType;
        // Converted back to radians, e.g. 5° * π/180 ≈ 0.0873 rad.
        stRoverRTK.m_dElcBubbleLimit = bubbleLimitDeg * 3.14159265358979/180.0;
    }
}
