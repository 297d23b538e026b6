/*
 * Edits the GPS connection settings of the shared profile through a port-type spinner, a baud-rate
 * spinner and an advanced dialog. onCreateView loads two spinner positions, either from the
 * profile on a fresh start or from the saved bundle after recreation, and onResume applies them to
 * the spinners. onSaveInstanceState and commitSettings read the positions back from the widgets.
 * commitSettings then writes the port position as m_nTypeConn and turns the baud position into a
 * rate through Strum_BaudRate. The advance button sends four advanced values to JDlgAdvanceMain,
 * and onActivityResult stores what comes back.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.gpsbase.JDlgAdvanceMain;
import lannebex.mercurio.main.R;

public class GpsConnectionFragment extends ProfileFragmentBase
{
	Spinner comPortSpinner;
	Spinner baudSpinner;
	Button advanceButton;
	
	/**
	 * Enables the baud spinner only while position 1 is selected; any other position disables it.
	 */
	AdapterView.OnItemSelectedListener comPortListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			boolean isBaudEnabled=pos==1;
			
			baudSpinner.setEnabled(isBaudEnabled);
		};

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		};
	};
	
	/**
	 * Sends the profile's current advanced values so the dialog opens with them. These keys are
	 * the same ones onActivityResult reads back.
	 */
	View.OnClickListener advanceClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			Bundle bundleIn=new Bundle();
			
			bundleIn.putDouble("dRate", profile.m_stGps.m_stAdvance.m_dAFPeriod);
			bundleIn.putBoolean("bVrs", profile.m_stGps.m_stAdvance.m_bVrsOption);
			bundleIn.putDouble("dBaselineVal", profile.m_stGps.m_stAdvance.m_dIFrBaseline);
			bundleIn.putDouble("dPdopVal", profile.m_stGps.m_stAdvance.m_dPdopMaxValue);
			
			Intent intent=new Intent(getView().getContext(),JDlgAdvanceMain.class);
			
			intent.putExtra("pBundle", bundleIn);
			
			startActivityForResult(intent, 1000);
		}
	};
	
	/**
	 * Spinner position of the port type, which is stored in the profile unchanged as m_nTypeConn.
	 */
	int connType=-1;
	/**
	 * Position in Strum_BaudRate, not a rate. It stays -1 when the profile's rate is not in that
	 * array, and commitSettings then leaves the stored rate alone.
	 */
	int baudIndex=-1;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater,container, savedInstanceState);
    	
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconngps_gps02, container, false);

        
        String title=null;
        
        if(getActivity().getClass()==JDlgUserProfileMain.class){
			   title=getResources().getString(R.string.ProfileStrum_DlgTitle)+" - "+getResources().getString(R.string.ConnGps_DlgTitle);
			  }
   	   else
   		   title=getResources().getString(R.string.ConnGps_DlgTitle);
   	
		getActivity().setTitle(title);
		
		comPortSpinner=(Spinner)view.findViewById(R.id.conngps_cmbCom);
		baudSpinner=(Spinner)view.findViewById(R.id.conngps_cmbBaud);
		advanceButton=(Button)view.findViewById(R.id.conngps_btnAdvance);
		
		comPortSpinner.setOnItemSelectedListener(this.comPortListener);
    	
    	if(savedInstanceState==null)
    	{
    			this.connType=profile.m_stGps.m_nTypeConn;
    			// Linear search where the first equal entry wins, so a rate equal to the third
    			// entry gives baudIndex 2.
    			int[] baudRateValues=getResources().getIntArray(R.array.Strum_BaudRate);
    			int lastBaudRateIndex=baudRateValues.length;
    			for(int i=0;i<lastBaudRateIndex;i++)
    			{
    				if(profile.m_stGps.m_nBaudRate==baudRateValues[i])
    				{
    					this.baudIndex=i;
    					
    					break;
    				}
    			}
    	}
    		else
    		{
    			// The key nBaudRate holds the position written by onSaveInstanceState, not a rate.
    			this.connType=savedInstanceState.getInt("nTypeConn");
    			this.baudIndex=savedInstanceState.getInt("nBaudRate");    			
    		}
    	
    		ArrayAdapter<CharSequence> myComAdapter=ArrayAdapter.createFromResource(view.getContext(), R.array.ProfiliStrum_PortaCom, android.R.layout.simple_spinner_item);
    		myComAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		comPortSpinner.setAdapter(myComAdapter);
    		// Labels come from ProfiliStrum_BaudRate, while commitSettings takes values from
    		// Strum_BaudRate by the same index, so both arrays must keep the same order and
    		// length.
    		ArrayAdapter<CharSequence> myAdapterBaud=ArrayAdapter.createFromResource(view.getContext(), R.array.ProfiliStrum_BaudRate, android.R.layout.simple_spinner_item);
    		myAdapterBaud.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		baudSpinner.setAdapter(myAdapterBaud);
    		
    		this.advanceButton.setOnClickListener(this.advanceClickListener);
    		
    		return view;
    }
    
    @Override
	public void onResume()
	{
		super.onResume();
		
		comPortSpinner.setSelection(this.connType);
		baudSpinner.setSelection(this.baudIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Reads the widgets first so the bundle holds the current choice rather than the values
		// loaded at creation.
		this.connType=comPortSpinner.getSelectedItemPosition();
		this.baudIndex=baudSpinner.getSelectedItemPosition();
		
		outState.putInt("nTypeConn", this.connType);
		outState.putInt("nBaudRate", this.baudIndex);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void commitSettings()
	{
		this.connType=comPortSpinner.getSelectedItemPosition();
		this.baudIndex=this.baudSpinner.getSelectedItemPosition();
		
		profile.m_stGps.m_nTypeConn=this.connType;
		
		int[] baudRateValues=getActivity().getResources().getIntArray(R.array.Strum_BaudRate);
		// A negative position, as when nothing is selected, keeps the previous rate instead of
		// indexing out of range.
		if(this.baudIndex>=0)
			profile.m_stGps.m_nBaudRate=baudRateValues[this.baudIndex];
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are applied only for request code 1000 with RESULT_OK and non-null data; a
		// cancelled dialog leaves the profile unchanged.
		if(requestCode==1000)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				if(data!=null)
				{
					// A missing double extra falls back to 1.7e200, and a missing flag falls back
					// to false.
					profile.m_stGps.m_stAdvance.m_dAFPeriod=data.getDoubleExtra("dRate", 1.7e200);
					profile.m_stGps.m_stAdvance.m_bVrsOption=data.getBooleanExtra("bVrs", false);
					profile.m_stGps.m_stAdvance.m_dIFrBaseline=data.getDoubleExtra("dBaselineVal", 1.7e200);
					profile.m_stGps.m_stAdvance.m_dPdopMaxValue=data.getDoubleExtra("dPdopVal", 1.7e200);
				}
			}
		}
	}
}
