/*
 * Maps the profile's GPS brand and model codes to two spinner positions and back, shows a picture
 * of the chosen model, and on commit can reset receiver defaults. onCreateView turns m_nMark and
 * m_nModel into positions on a fresh start, or restores the positions and the loaded model code
 * from the bundle. It then fills the brand list and the model list for that brand. Selecting a
 * brand swaps the model list; selecting a model records both positions, which onSaveInstanceState
 * and commitSettings rely on, and updates the picture. commitSettings converts the positions back
 * into codes, writes them, and calls applyModelConfig, which copies per-model defaults only for an
 * unnamed, non-predefined profile whose model changed.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructBase;
import lannebex.mercurio.wrapper.StructRover;
import lannebex.mercurio.wrapper.StructRoverRtk;

/**
 * Lets the user pick the GPS brand and model. Spinners work in positions, while profile stores
 * codes. Brand positions are 0 Topcon, 1 Sokkia, 2 Nmea, 3 Emulator, matching brand codes 1, 4, 2,
 * 8. Model positions index the per-brand Model_* code arrays.
 */
public class GpsStrumSelectFragment extends ProfileFragmentBase
{
	Spinner brandSpinner;
	Spinner modelSpinner;

	/**
	 * Rebuilds the model adapter from the list that belongs to the selected brand position; a
	 * position outside 0 to 3 keeps the current list.
	 */
	AdapterView.OnItemSelectedListener brandSelectListener= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int brand, long id) {
			
			int newBrandSel=brandSpinner.getSelectedItemPosition();
			
			switch(newBrandSel)
			{
			case 0:
			{
				ArrayAdapter<CharSequence> myAdapterSelect=ArrayAdapter.createFromResource(arg0.getContext(), R.array.SelStrumGps_TopconStrum, android.R.layout.simple_spinner_item);
				myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modelSpinner.setAdapter(myAdapterSelect);
			}
			break;
			case 1:
			{
				ArrayAdapter<CharSequence> myAdapterSelect=ArrayAdapter.createFromResource(arg0.getContext(), R.array.SelStrumGps_SokkiaStrum, android.R.layout.simple_spinner_item);
				myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modelSpinner.setAdapter(myAdapterSelect);
			}
			break;
			case 2:
			{
				ArrayAdapter<CharSequence> myAdapterSelect=ArrayAdapter.createFromResource(arg0.getContext(), R.array.SelStrumGps_NmeaStrum, android.R.layout.simple_spinner_item);
				myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modelSpinner.setAdapter(myAdapterSelect);
			}
			break;
			case 3:
			{
				ArrayAdapter<CharSequence> myAdapterSelect=ArrayAdapter.createFromResource(arg0.getContext(), R.array.SelStrumGps_EmulatorStrum, android.R.layout.simple_spinner_item);
				myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modelSpinner.setAdapter(myAdapterSelect);
			}
			break;
			default:
				break;
			}
			// brandIndex still holds the previous brand here, so the stored model position is
			// reapplied only when the brand is unchanged, as when the selection set in onResume is
			// reported. After a real brand change, the new list keeps whatever position setAdapter
			// leaves.
			if(GpsStrumSelectFragment.this.brandIndex==newBrandSel)
				modelSpinner.setSelection(GpsStrumSelectFragment.this.modelIndex);
			
			// Updated only after the comparison above, which needs the old value.
			GpsStrumSelectFragment.this.brandIndex=brandSpinner.getSelectedItemPosition();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		};
		
		/**
		 * Records both positions so commitSettings and onSaveInstanceState see the latest choice,
		 * then picks an image from the brand and model codes.
		 */
		AdapterView.OnItemSelectedListener modelSelectListener= new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int model, long id) {
				
				int newBrandSel=brandSpinner.getSelectedItemPosition();
				int newModelSel=modelSpinner.getSelectedItemPosition();
				
				GpsStrumSelectFragment.this.brandIndex=newBrandSel;
				GpsStrumSelectFragment.this.modelIndex=newModelSel;
				
				// Converts the brand position to a brand code; with the order in the class
				// comment, position 1 gives code 4.
				int marca_gps=GpsStrumSelectFragment.this.getResources().getIntArray(R.array.Marca_gps)[brandIndex];
				
				if(marca_gps==1)
				{
					// Looks up the model code for brand code 1. Several codes share one drawing,
					// and a code not listed keeps the previous image.
					int gpsTopconModelIndex=GpsStrumSelectFragment.this.getResources().getIntArray(R.array.Model_Topcon)[modelIndex];
					
					switch(gpsTopconModelIndex)
					{
					case 0:
						strumImage.setImageResource(R.drawable.lps_legacy);
						break;
					case 1:
						strumImage.setImageResource(R.drawable.lps_gb500);
						break;
					case 2:
						strumImage.setImageResource(R.drawable.lps_hiper_plus);
						break;
					case 3:
						strumImage.setImageResource(R.drawable.lps_hiper_pro);
						break;
					case 4:
						strumImage.setImageResource(R.drawable.lps_hiper_ggd);
						break;
					case 9:
						strumImage.setImageResource(R.drawable.lps_gr3);
						break;
					case 10:
						strumImage.setImageResource(R.drawable.lps_gr3);
						break;
					case 22:
						strumImage.setImageResource(R.drawable.lps_hiper2);
						break;
					case 23:
						strumImage.setImageResource(R.drawable.lps_hiper2);
						break;
					case 24:
						strumImage.setImageResource(R.drawable.lps_gr5);
						break;
					case 25:
						strumImage.setImageResource(R.drawable.lps_gr5);
						break;
					case 26:
						strumImage.setImageResource(R.drawable.lps_hiper_sr);
						break;
					case 28:
						strumImage.setImageResource(R.drawable.lps_hiper2);
						break;
					case 29:
						strumImage.setImageResource(R.drawable.lps_gr5);
						break;
					case 30:
						strumImage.setImageResource(R.drawable.lps_netg3);
						break;
					case 31:
						strumImage.setImageResource(R.drawable.lps_hiper_hr);
						break;
					case 32:
						strumImage.setImageResource(R.drawable.lps_hiper_sr);
						break;
					default:
						break;
					}
				}
				
				if(marca_gps==4)
				{
					int gpsSokkiaModelIndex=GpsStrumSelectFragment.this.getResources().getIntArray(R.array.Model_Sokkia)[modelIndex];
					switch(gpsSokkiaModelIndex)
					{
					// The three codes 1001 to 1003 share one drawing.
					case 1001:
					case 1002:
					case 1003:
						strumImage.setImageResource(R.drawable.lps_grx1);
						break;
					case 1004:
						strumImage.setImageResource(R.drawable.lps_gcx2);
						break;
					case 1005:
						strumImage.setImageResource(R.drawable.lps_sokkia_gsx2);
						break;
					case 1006:
						strumImage.setImageResource(R.drawable.lps_sokkia_gcx3);
						break;
					case 1007:
						strumImage.setImageResource(R.drawable.lps_sokkia_gcx3);
						break;
					case 1008:
						strumImage.setImageResource(R.drawable.lps_sokkia_gsx2);
						break;
					default:
						break;
					}
				}
				// For brand code 2, only model code 11 gets an image; other models keep the
				// previous one.
				if(marca_gps==2)
				{
					int gpsNmeaModelIndex=GpsStrumSelectFragment.this.getResources().getIntArray(R.array.Model_Nmea)[modelIndex];
					if(gpsNmeaModelIndex==11)
						strumImage.setImageResource(R.drawable.android);
				}
				if(marca_gps==8)
				{
					int gpsNmeaModelIndex=GpsStrumSelectFragment.this.getResources().getIntArray(R.array.Model_Nmea)[modelIndex];
					if(gpsNmeaModelIndex==11)
						strumImage.setImageResource(R.drawable.android);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		};
	/**
	 * Shows the image picked by the model listener; nothing sets it until a model selection is
	 * reported.
	 */
	ImageView strumImage;
	
	/**
	 * Brand spinner position, 0 to 3 as in the class comment; commitSettings uses it to index
	 * Marca_gps.
	 */
	int brandIndex=0;
	/**
	 * Position within the current brand's model list, used as an index into that brand's Model_*
	 * code array.
	 */
	int modelIndex=0;
	
    /**
     * Model code loaded on a fresh start and kept in the bundle. applyModelConfig compares against
     * it to skip unchanged models.
     */
    int savedModel=0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpagestrumgps_gps01, container, false);
		
        String title=null;
        
        if(getActivity().getClass()==JDlgUserProfileMain.class){
 			   title=getResources().getString(R.string.ProfileStrum_DlgTitle)+" - "+getResources().getString(R.string.SelStrumGps_DlgTitle);
 			  }
 		   else
 			   title=getResources().getString(R.string.SelStrumGps_DlgTitle);
      
		getActivity().setTitle(title);
        
        
        brandSpinner=(Spinner)view.findViewById(R.id.selstrumgps_cmbMarca);
		modelSpinner=(Spinner)view.findViewById(R.id.selstrumgps_cmbModel);
		strumImage=(ImageView)view.findViewById(R.id.selstrumgps_imgStrum);
         
		ArrayAdapter<CharSequence> myAdapterSelect=null;
		
		   if(savedInstanceState==null)
		   {
	    		int[] posModelArray=null;
	    		// Inverse of Marca_gps: maps the brand code to a spinner position and picks the
	    		// model code array for that brand.
	    		switch(profile.m_stGps.m_nMark)
	    		{
	    		case 1:
	    		{
	    			this.brandIndex=0;
	    			posModelArray=getResources().getIntArray(R.array.Model_Topcon);
	    		}
	    		break;
	    		case 2:
	    		{
	    			this.brandIndex=2;
	    			posModelArray=getResources().getIntArray(R.array.Model_Nmea);
	    		}
	    		break;
	    		case 4:
	    		{
	    			this.brandIndex=1;
	    			posModelArray=getResources().getIntArray(R.array.Model_Sokkia);
	    		}
	    		break;
	    		case 8:
	    		{
	    			this.brandIndex=3;
	    			posModelArray=getResources().getIntArray(R.array.Model_Emulator);
	    		}
	    		break;
	    		default:
	    			break;
	    		}
	    		// Remembered so applyModelConfig can tell whether the committed model differs from
	    		// the one loaded.
	    		this.savedModel=profile.m_stGps.m_nModel;
	    		int lastModelIndex=posModelArray.length;
	    		
	    		// Linear search for the stored model code. With no match, modelIndex stays 0, the
	    		// first model; if m_nModel equals the third entry, modelIndex becomes 2.
	    		for(int i=0;i<lastModelIndex;i++)
	    		{
	    			if(this.savedModel==posModelArray[i])
	    			{
	    				this.modelIndex=i;
	    				break;
	    			}
	    		}
		   }
           else
           {
               // Restoring savedModel keeps applyModelConfig comparing with the model loaded when
               // the page first opened, not with one chosen before recreation.
               this.brandIndex=savedInstanceState.getInt("nMarcaSel");
               this.modelIndex=savedInstanceState.getInt("nModelSel");
               this.savedModel=savedInstanceState.getInt("nOldModel");
           }
    		myAdapterSelect=ArrayAdapter.createFromResource(view.getContext(), R.array.SelStrumGps_SpinMarcaContent, android.R.layout.simple_spinner_item);
    		myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		brandSpinner.setAdapter(myAdapterSelect);
          
          	// Uses the same brand-to-list mapping as brandSelectListener, so the first model list
          	// matches the restored brand before any selection is reported.
          	switch(this.brandIndex)
	    	{
    		case 0:
    		{
    			myAdapterSelect=ArrayAdapter.createFromResource(view.getContext(), R.array.SelStrumGps_TopconStrum, android.R.layout.simple_spinner_item);
	    		}
	    		break;
	    	case 1:
	    	{
	    		myAdapterSelect=ArrayAdapter.createFromResource(view.getContext(), R.array.SelStrumGps_SokkiaStrum, android.R.layout.simple_spinner_item);
	    		}
	    		break;
	    	case 2:
	    	{
	    		myAdapterSelect=ArrayAdapter.createFromResource(view.getContext(), R.array.SelStrumGps_NmeaStrum, android.R.layout.simple_spinner_item);
	    		}
	    		break;
	    	case 3:
	    	{
	    		myAdapterSelect=ArrayAdapter.createFromResource(view.getContext(), R.array.SelStrumGps_EmulatorStrum, android.R.layout.simple_spinner_item);
	    		}
	    		break;      
	    	default:
	    		break;
	    	}
	    	myAdapterSelect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	modelSpinner.setAdapter(myAdapterSelect);
	    	
	    	brandSpinner.setOnItemSelectedListener(this.brandSelectListener);
	        modelSpinner.setOnItemSelectedListener(this.modelSelectListener);
	        
	        return view;
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The brand is set first. When its selection is reported, the brand listener finds
		// brandIndex unchanged and reapplies modelIndex to the rebuilt list.
		brandSpinner.setSelection(this.brandIndex);
		modelSpinner.setSelection(this.modelIndex);
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		// Stores the positions plus savedModel under the keys onCreateView reads after recreation.
		super.onSaveInstanceState(outState);
		
		outState.putInt("nMarcaSel", this.brandIndex);
		outState.putInt("nModelSel", this.modelIndex);
		outState.putInt("nOldModel", this.savedModel);
	}
	
	@Override
	public void commitSettings()
	{
		// Turns the recorded positions back into codes; for example, brandIndex 1 gives brand code
		// 4, and its model code is that brand's array entry at modelIndex.
		int posMarkArray[]=getResources().getIntArray(R.array.Marca_gps);
		int posModelArray[]=null;
		int gpsMarkIndex=posMarkArray[this.brandIndex];
		
		
		// Each variable stays -1 unless its brand code matched, so at most one is set, and a brand
		// code other than 1, 2, 4 or 8 stores model -1.
		int gpsTopconModelIndex=-1;
		int gpsSokkiaModelIndex=-1;
		int gpsNmeaModelIndex=-1;
		int gpsEmulatorModelIndex=-1;
		
		if(gpsMarkIndex==1)
		{		
			posModelArray=getResources().getIntArray(R.array.Model_Topcon);
			gpsTopconModelIndex=posModelArray[this.modelIndex];
		}
		
		if(gpsMarkIndex==4)
		{		
			posModelArray=getResources().getIntArray(R.array.Model_Sokkia);
			gpsSokkiaModelIndex=posModelArray[this.modelIndex];
		}
		
		if(gpsMarkIndex==2)
		{		
			posModelArray=getResources().getIntArray(R.array.Model_Nmea);
			gpsNmeaModelIndex=posModelArray[this.modelIndex];
		}
		
		if(gpsMarkIndex==8)
		{		
			posModelArray=getResources().getIntArray(R.array.Model_Emulator);
			gpsEmulatorModelIndex=posModelArray[this.modelIndex];
		}
		
		int finalGpsModelIndex=-1;
		
		if(gpsTopconModelIndex!=-1)
			finalGpsModelIndex=gpsTopconModelIndex;
		
		if(gpsSokkiaModelIndex!=-1)
			finalGpsModelIndex=gpsSokkiaModelIndex;
		
		if(gpsNmeaModelIndex!=-1)
			finalGpsModelIndex=gpsNmeaModelIndex;
		
		if(gpsEmulatorModelIndex!=-1)
			finalGpsModelIndex=gpsEmulatorModelIndex;
		
		profile.m_stGps.m_nMark=gpsMarkIndex;
		profile.m_stGps.m_nModel=finalGpsModelIndex;
		
		// Called after m_nModel is written, because applyModelConfig reads the new code from the
		// profile.
		applyModelConfig();
	}

	/**
	 * Overwrites the receiver type, both antenna models, and the base output and rover input RTK
	 * ports with defaults for the committed model. It returns early without changes for a
	 * predefined profile, a profile whose name is not empty, or a model equal to savedModel.
	 * Otherwise it also marks the profile modified.
	 */
	public void applyModelConfig()
	{
		if(NativeLibGmw2scom.UserProfile_IsProfPredefined(this.profileHandle))
			return;

		StructRover stRover=profile.m_stGps.m_stRover;
		StructRoverRtk stRoverRTK=stRover.m_stRoverRTK;
		StructBase stBase=profile.m_stGps.m_stBase;
		
		String profName=NativeLibGmw2scom.UserProfile_GetProfileName(this.profileHandle);
		// Only a profile with an empty name is treated as new and gets defaults.
		boolean isNewProfile=profName.isEmpty();
		if(!isNewProfile)
			return;
	
		if(profile.m_stGps.m_nModel==savedModel)
			return;
			
		
		// Looks up the defaults for the model code; null means there is no entry, and the fixed
		// values below are used.
		JSelStrumGps.JGpsDefs settings=new JSelStrumGps().GetStGpsDefs(profile.m_stGps.m_nModel);
		
		profile.m_bProfModified=true;
		
		if(settings==null)
		{
			// Fallback values: type 1, antenna model 1005 on both ends, and the same port, device,
			// radio and 115200 baud on the base output and the rover input.
			profile.m_stGps.m_nTypeRic=1;
			stBase.m_stAntenna.m_nAntModel=1005;
			stRover.m_stAntenna.m_nAntModel=1005;
			stBase.m_stRTKOutPort.m_nTypeConnExtRic=1;
			stBase.m_stRTKOutPort.m_ePortExtRic=NativeLibGmw2scom.eReceiverPort.eSerialPortC;
			stBase.m_stRTKOutPort.m_eDeviceType=NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;
			stBase.m_stRTKOutPort.m_eExtRadioType=NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
			stBase.m_stRTKOutPort.m_nBaudRateExtDev=115200;
			stRoverRTK.m_stRTKInPort.m_nTypeConnExtRic=1;
			stRoverRTK.m_stRTKInPort.m_ePortExtRic=NativeLibGmw2scom.eReceiverPort.eSerialPortC;
			stRoverRTK.m_stRTKInPort.m_eDeviceType=NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;
			stRoverRTK.m_stRTKInPort.m_eExtRadioType=NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
			stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev=115200;
		}
		else
		{
			// Both antennas get the same model, and the base output and rover input ports share
			// every value except the port noted below.
			profile.m_stGps.m_nTypeRic = settings.m_iType;
			stBase.m_stAntenna.m_nAntModel = settings.m_iAntModel;
			stRover.m_stAntenna.m_nAntModel = settings.m_iAntModel;
			
			stBase.m_stRTKOutPort.m_nTypeConnExtRic = settings.m_nTypeConnExtRic;
			// the base acts as Bluetooth server where the rover is a Bluetooth client
			stBase.m_stRTKOutPort.m_ePortExtRic = settings.m_ePortExtRic == NativeLibGmw2scom.eReceiverPort.eBtClientA? NativeLibGmw2scom.eReceiverPort.eBtServerA: settings.m_ePortExtRic;
			stBase.m_stRTKOutPort.m_eDeviceType = settings.m_eDeviceType;
			stBase.m_stRTKOutPort.m_eExtRadioType = settings.m_eExtRadioType;
			stBase.m_stRTKOutPort.m_nBaudRateExtDev = settings.m_iBaudRate;
			
			stRoverRTK.m_stRTKInPort.m_nTypeConnExtRic = settings.m_nTypeConnExtRic;
			stRoverRTK.m_stRTKInPort.m_ePortExtRic = settings.m_ePortExtRic;
			stRoverRTK.m_stRTKInPort.m_eDeviceType = settings.m_eDeviceType;
			stRoverRTK.m_stRTKInPort.m_eExtRadioType = settings.m_eExtRadioType;
			stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev = settings.m_iBaudRate;
		}
	}
}
