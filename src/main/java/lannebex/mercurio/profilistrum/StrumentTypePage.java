package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;

/**
 * Class that provide a fragment for making the default strument profile tuning
 * (Type strum choice)
 */
public class StrumentTypePage extends ProfileFragmentBase {
  // select page components
  RadioGroup typeGroup;
  // internal status
  int selectedTypeId = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // inflating the layout of this fragment
    final View rootView = inflater.inflate(
    		R.layout.lps_fragment_mercurio_profpagetypestrum_gen00, container,
        false);
    // finding components
    typeGroup = (RadioGroup) rootView.findViewById(R.id.seltypestrum_radGroup);

    // m_nType values 0 to 3 map to the four radio ids. Any other value leaves -1, and check(-1)
    // clears the group.
    if (savedInstanceState == null) {
      // retrieving data from the profile
      if (profile.m_nType == 0) {
        selectedTypeId = R.id.seltypestrum_radioTopog;
      }
      if (profile.m_nType == 1) {
        selectedTypeId = R.id.seltypestrum_radioGps;
      }
      if (profile.m_nType == 2) {
        selectedTypeId = R.id.seltypestrum_radioGpsLaser;
      }
      if (profile.m_nType == 3) {
        selectedTypeId = R.id.seltypestrum_radioTopogGps;
      }
    } else {
      // restoring previous instance from saved status
      selectedTypeId = savedInstanceState.getInt("nTypeSel");
    }
    return rootView;
  }

  // on resume, fill in the controls with current data
  public void onResume() {
    super.onResume();
    typeGroup.check(selectedTypeId);
  }

  // on instance save, save the current select
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // This reads from the group, not the field, so a changed selection survives recreation.
    selectedTypeId = typeGroup.getCheckedRadioButtonId();
    savedInstanceState.putInt("nTypeSel", selectedTypeId);
  }

  @Override
  public void commitSettings() {
    // With no button checked, none of the ids match and m_nType keeps its previous value.
    selectedTypeId = typeGroup.getCheckedRadioButtonId();
    if (selectedTypeId == R.id.seltypestrum_radioTopog) {
      profile.m_nType = 0;
    }
    if (selectedTypeId == R.id.seltypestrum_radioGps) {
      profile.m_nType = 1;
    }
    if (selectedTypeId == R.id.seltypestrum_radioGpsLaser) {
      profile.m_nType = 2;
    }
    if (selectedTypeId == R.id.seltypestrum_radioTopogGps) {
      profile.m_nType = 3;
    }
  }
}
