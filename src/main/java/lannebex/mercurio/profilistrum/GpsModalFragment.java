/*
 * Edits the GPS working mode of the profile with two check boxes and a base/rover radio group.
 * onCreateView fills three fields from the profile or, after recreation, from the bundle. onResume
 * pushes them into the widgets and onPause reads them back, so edits survive a pause.
 * commitSettings encodes the boxes as m_nMode (0 for the rtk box alone, 1 for the post-proc box
 * alone, 2 for both) and the checked radio as m_nTypeRic (0 base, 1 rover).
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;

public class GpsModalFragment extends ProfileFragmentBase
{
	CheckBox postProcCheck;
	CheckBox rtkCheck;
	RadioGroup modeGroup;
	RadioButton baseRadio;
	RadioButton roverRadio;
	
	boolean postProcSaved=false;
	boolean rtkSaved=false;
	
	/**
	 * Holds a radio button view id, not the 0/1 profile code. It stays -1 when m_nTypeRic is
	 * neither code, and RadioGroup.check(-1) in onResume then clears the group.
	 */
	int typeSelection=-1;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater,container,savedInstanceState);
    	
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpagemodalgps_gps03, container, false);

        String title=null;
        
        if(getActivity().getClass()==JDlgUserProfileMain.class){
			   title=getResources().getString(R.string.ProfileStrum_DlgTitle)+" - "+getResources().getString(R.string.ModalGps_DlgTitle);
			  }
   	   else
   		   title=getResources().getString(R.string.ModalGps_DlgTitle);
   	
		getActivity().setTitle(title);
		
		postProcCheck=(CheckBox)view.findViewById(R.id.modalgps_chkPostProc);
		rtkCheck=(CheckBox)view.findViewById(R.id.modalgps_chkRtk);
		modeGroup=(RadioGroup)view.findViewById(R.id.modalgps_radGroup);
		baseRadio=(RadioButton)view.findViewById(R.id.modalgps_radBase);
		roverRadio=(RadioButton)view.findViewById(R.id.modalgps_radRover);
		
		if(savedInstanceState==null)
		{
			// Any other mode value leaves both boxes unchecked, since the fields start false.
			switch(profile.m_stGps.m_nMode)
			{
			case 0:
			{
				this.postProcSaved=false;
				this.rtkSaved=true;						
			}
			break;
			case 1:
			{
				this.postProcSaved=true;
				this.rtkSaved=false;						
			}
			break;
			case 2:
			{
				this.postProcSaved=true;
				this.rtkSaved=true;
			}
			break;
			default:
				break;
			}
			
			if(profile.m_stGps.m_nTypeRic==0)
			{
				typeSelection=R.id.modalgps_radBase;
			}
			else
			if(profile.m_stGps.m_nTypeRic==1)
			{
				typeSelection=R.id.modalgps_radRover;
			}
		}
		else
		{
			// These keys match onSaveInstanceState, which stores the widget state directly.
			this.postProcSaved=savedInstanceState.getBoolean("bModalPostProc");
			this.rtkSaved=savedInstanceState.getBoolean("bModalRtk");
			
			this.typeSelection=savedInstanceState.getInt("nTypeSel");
  		  		  
		}
		
		return view;
    }
    
    @Override
	public void onResume()
	{
		super.onResume();
		
		postProcCheck.setChecked(this.postProcSaved);
		rtkCheck.setChecked(this.rtkSaved);
		modeGroup.check(this.typeSelection);
	}

	@Override
	public void onPause()
	{
		// Captured here so the next onResume restores the user's edits rather than the values
		// loaded in onCreateView.
		this.postProcSaved=postProcCheck.isChecked();
		this.rtkSaved=rtkCheck.isChecked();
		this.typeSelection=modeGroup.getCheckedRadioButtonId();
		
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("bModalPostProc", postProcCheck.isChecked());
		outState.putBoolean("bModalRtk", rtkCheck.isChecked());
		outState.putInt("nTypeSel", modeGroup.getCheckedRadioButtonId());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void commitSettings()
	{	
		// With neither box checked, m_nMode keeps its old value; with no radio checked, m_nTypeRic
		// keeps its old value too.
		if(postProcCheck.isChecked() && rtkCheck.isChecked())
		{
			profile.m_stGps.m_nMode=2;
		}
		else
		if(postProcCheck.isChecked())
		{
			profile.m_stGps.m_nMode=1;
		}
		else if(rtkCheck.isChecked()){
			profile.m_stGps.m_nMode=0;
		}
		
		if(modeGroup.getCheckedRadioButtonId()==R.id.modalgps_radBase){	
			profile.m_stGps.m_nTypeRic=0;
		}
		else
			if(modeGroup.getCheckedRadioButtonId()==R.id.modalgps_radRover){
				profile.m_stGps.m_nTypeRic=1;
		}
	}
}
