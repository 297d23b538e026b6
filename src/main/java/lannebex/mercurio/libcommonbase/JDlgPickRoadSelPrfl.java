package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Profile-picking page. The filter selects the topo grid (0), the road grid (1) or the sections
 * grid (2). A picked profile either goes straight to the point calculation or first opens the
 * options dialog.
 */
public class JDlgPickRoadSelPrfl extends ActionBarActivity
{
//CONTROLS
    private GSpinner filterSpinner;
    private GSpinner subFilterSpinner;
    private ListView listView;
        private PairArrayAdapter<Long> subFilterAdapter;
        private PairArrayAdapter<Long> listAdapter;
    private Button cancelButton;
//PARAMETERS
    private long profileHandle;
//WIZARD
    private boolean wizardPick;
    private long selectedProfile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
//Layout setup
        setContentView(R.layout.lcb_activity_pickroad_selprfl);
//Controls setup (mapping)
        filterSpinner = (GSpinner)findViewById(R.id.pickroad_selprfl_spnFilter);
        subFilterSpinner = (GSpinner)findViewById(R.id.pickroad_selprfl_spnSubFilter);
        listView = (ListView)findViewById(R.id.pickroad_selprfl_lstList);
        cancelButton = (Button)findViewById(R.id.pickroad_selprfl_btnCanc);
//Parameters retrieval
        if(savedInstanceState == null){ //initialization
            // Read from the intent when there is no saved state. Wizard mode defaults to off, and
            // then a pick only returns RESULT_OK without calculating.
            profileHandle = getIntent().getLongExtra("pCalcPrflPick", 0);
            wizardPick = getIntent().getBooleanExtra("bWizardPick", false);
        }else{ //restore
            profileHandle = savedInstanceState.getLong("pCalcPrflPick", 0);
            wizardPick = savedInstanceState.getBoolean("bWizardPick", false);
        }
//Controls setup
        subFilterAdapter = new PairArrayAdapter<Long>(this, android.R.layout.simple_spinner_item);
        subFilterSpinner.setAdapterItemValue(subFilterAdapter);
        listAdapter = new PairArrayAdapter<Long>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);
//Controls listeners setup
        filterSpinner.setOnItemSelectedListener(filterListener);
        subFilterSpinner.setOnItemSelectedListener(subFilterListener);
        listView.setOnItemClickListener(itemClickListener);
        cancelButton.setOnClickListener(cancelListener);
//Restore last filter (default: topo grid)
        int filterValue = NativeLibGdk1io.GetIntValueFromIni("PrflPickGrid", "PrflPickType", 0);
        // The lists are filled directly below, and the selection listener may fill them again.
        // That is harmless because each fill clears its adapter first.
        filterSpinner.setSelection(filterValue);
//Fill lists
        fillLists();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putLong("pCalcPrflPick", profileHandle);
        outState.putBoolean("bWizardPick", wizardPick);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns RESULT_CANCELED with the calculation handle, the same as the Cancel button,
        // instead of finishing with no data.
        if(( keyCode == KeyEvent.KEYCODE_BACK)){
//Back action: go back to previous page
            finishWithProfile(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // 341 is the request code used when opening JDlgPickRoadOpz. Only OK continues to the
        // calculation, and a cancelled options dialog leaves this page open.
        if(requestCode == 341){                                       //options dialog
		    if(resultCode == android.app.Activity.RESULT_OK){
		        proceedAfterSelection(203);                              //run calculation
            }
        }
    //Base call
        super.onActivityResult(requestCode, resultCode, data);
    }

    //CONTROL LISTENERS
    AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
//Save selected filter
            NativeLibGdk1io.WriteIntValueInIni("PrflPickGrid", "PrflPickType", position);
//Refill sub filter and profile lists
            fillLists();
        }
        public void onNothingSelected(AdapterView<?> parent){};
    };

    AdapterView.OnItemSelectedListener subFilterListener = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
//Refill profile list
            fillProfileList();
        }
        public void onNothingSelected(AdapterView<?> parent){};
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View v) {
//Cancel button
            finishWithProfile(RESULT_CANCELED);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            selectProfile(position);
        }
    };

    //CONTROL MANAGEMENT
    private void fillLists() {
    //Fill sub filter drop-down list
        fillSubFilter();
//Fill profile list
	    fillProfileList();
    }

    /**
     * Fills the sub-filter. In the road grid, each entry's value is a road line index, later
     * passed on as the line type. In the sections grid, each value is a profile handle. The topo
     * grid leaves the sub-filter empty and disabled.
     */
    private void fillSubFilter() {
    //Datas
        int prflCount;
        subFilterAdapter.clear();
        int valueIndex = filterSpinner.getSelectedItemPosition();
        switch( valueIndex ){
        //Road grid
        case 1:
            subFilterSpinner.setEnabled(true);
            // The road line count is fixed at 7, giving entries with values 0 to 6.
            prflCount = 7;
        //forall line-type figures
            for(int i=0; i < prflCount; i++ ){
                String roadLineName = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetRoadLineName(profileHandle, i);
                subFilterAdapter.addItem(roadLineName, Long.valueOf(i));
            }
            subFilterSpinner.setSelection(0);
            break;
        //Sections grid
        case 2:
        //foreach profile in session
            long libprfl = NativeLibGmw8flce.GetLibProfile();
            prflCount = NativeLibGmw3dtpf.LibProfile_GetNumProfiles(libprfl);
            for(int i=0; i < prflCount; i++ ){
            //get profile in session
                long prfl = NativeLibGmw3dtpf.LibProfile_GetProfile(libprfl, i);
            //if contains sections then list it
                if( NativeLibGmw3dtpf.Profile_IsSectionPresent(prfl) )
                {
                //get name
                    String prflName = NativeLibGmw3dtpf.Profile_GetName(prfl);
                //Add item with name and profile handle
                    subFilterAdapter.addItem(prflName, prfl);
                }
            }
        //Select first profile in the list and enable drop down
            if(prflCount > 0) {
                subFilterSpinner.setEnabled(true);
                subFilterSpinner.setSelection(0);
            }else{
                subFilterSpinner.setEnabled(false);
            }
            break;
        //Unfiltered
        case 0:
        default:
            subFilterSpinner.setEnabled(false);
            break;
        }
    }

    /**
     * Fills the profile list. In the sections grid it lists the sections of the sub-filter's
     * profile. Otherwise it lists the session profiles matching the filter, counting them first
     * and then adding exactly that many.
     */
    private void fillProfileList(){
//Datas
        int profileCount;
    //Retrieve sub filter procedure
        int valueIndex = filterSpinner.getSelectedItemPosition();
    //Clear list view elements
        listAdapter.clear();
    //Data to retrieve
        long libprfl = NativeLibGmw8flce.GetLibProfile();
    //Read data
        if( valueIndex == 2 ){               //Section grid
            if(subFilterSpinner.isEnabled() == true){
                int selection = subFilterSpinner.getSelectedItemPosition();
                // Guards against no selection (-1) or an index left over from before the adapter
                // was cleared.
                if(selection >= 0 && selection < subFilterAdapter.getCount()){
                    long value = subFilterAdapter.getItemValue(selection);
                //Count sections of selected profile
                    if( value != 0 ){
		                profileCount = NativeLibGmw3dtpf.Profile_GetNumSections( value );
                    }else{
                        profileCount = 0;
                    }
                }else{
                    profileCount = 0;
                }
            }else{
                profileCount = 0;
            }
        }else{
            profileCount = NativeLibGmw3dtpf.LibProfile_GetNumProfiles( libprfl );
            int profileFiltered = 0;
        //forall profiles in session
            for(int i=0; i < profileCount; i++ ){
            //get profile in session
                long prfl = NativeLibGmw3dtpf.LibProfile_GetProfile(libprfl, i);
            //Count all?
                switch(valueIndex){
                //Topo grid
                case 0:
                    if( NativeLibGmw3dtpf.Profile_IsTopoProfile(prfl) ){
                        profileFiltered++;
                    }
                    break;
                //Road grid
                case 1:
                    if( NativeLibGmw3dtpf.Profile_IsRoadProfile(prfl))	//main or section
                    {
			            profileFiltered++;
                    }
                    break;
		        }
		    }
            profileCount = profileFiltered;
	    }

    //Add all elements and notify change
//ELEMENT FILTER DATAS
        if(profileCount > 0) {
            if( valueIndex == 2 ){               //Sections grid
            //profile
                long prfl = subFilterAdapter.getItemValue(subFilterSpinner.getSelectedItemPosition());
                long sect = 0;
                int sectIdx = 0;
    //forall sections i
                for(int i=0; i < profileCount; i++ ){
                    // The count was taken from the same profile, so normally every index yields a
                    // section. Entries with handle 0 are skipped.
                    if(sectIdx < NativeLibGmw3dtpf.Profile_GetNumSections( prfl )){
                        sect = NativeLibGmw3dtpf.Profile_GetSection( prfl, sectIdx++ );
                    }else{
                        sect = 0;
                    }
        //Check if element is good and proceed
                    if(sect != 0)
                    {
            //get section name
                        String sectName = NativeLibGmw3dtpf.Profile_GetName( sect );
            //element add
                        listAdapter.addItem(sectName, sect);
                    }
                }
            }else{
    //forall profiles i
                int  i = 0, idx = 0;
                // i walks the session list and is not reset between idx iterations, so each search
                // resumes after the previous match. Example: profiles [topo, road, topo] with
                // filter 0 give a count of 2. idx 0 stops at i=0, and idx 1 skips i=1 and stops at
                // i=2.
                for(idx=0; idx < profileCount; idx++ ){
            //synchronize element type with loop idx
                    long prfl = 0;
                    boolean bGood = false;
                    while(i < NativeLibGmw3dtpf.LibProfile_GetNumProfiles(libprfl) && ! bGood ){
            //get profile in session
                        prfl = NativeLibGmw3dtpf.LibProfile_GetProfile(libprfl, i);
            //Check if element is good
                        switch( valueIndex ){
            //Topo grid
                        case 0:
                            if( NativeLibGmw3dtpf.Profile_IsTopoProfile(prfl) ){
                                bGood = true;
                            }
                            break;
            //Road grid
                        case 1:
                            if( NativeLibGmw3dtpf.Profile_IsRoadProfile(prfl))	//main or section
                            {
			                    bGood = true;
                            }
                            break;
		                }
		            //next
	          		    i++;
                    }
        //Check element again and proceed
                    if(prfl != 0)
                    {
            //get profile name
                        String prflName = NativeLibGmw3dtpf.Profile_GetName( prfl );
            //Non-matching profiles get value 0
                        long value = bGood ? prfl : 0;
            //element add
                        listAdapter.addItem(prflName, value);
                    }
		        }

                }
            }
    //Notify
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a tap on a list row. Positions outside the adapter are ignored.
     */
    private void selectProfile(int position){
        if(position >= 0 && position < listAdapter.getCount())
        {
//If no pick points remain, show the demo message
            if( NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig(NativeLibGmw8flce.GetLibCmp()) == 0)
            {
                String msg = new String(
                                getResources().getString(R.string.SelPun_PageCad_TitDemo)
                                + "\r\n"
                                + getResources().getString(R.string.SelPun_PageCad_MsgDemo));
	    	    CustomToast.makeErrorTextToast(this, msg, Toast.LENGTH_LONG).show();
                return;
            }else{
//Ready to get data
                selectedProfile = listAdapter.getItemValue(position);
                // Value 0 marks a row that cannot be picked, so tapping it does nothing.
                if( selectedProfile == 0 ){
                    return;
                }

//Selected profile info
                int roadLineType = 0;
            //Interpret line-type if road grid selected
                int valueIndex = filterSpinner.getSelectedItemPosition();
                // Only the road grid takes a line type, the sub-filter entry's index value. Every
                // other grid passes 0.
                if( valueIndex == 1 ){     //Road grid
            //Line type from sub filter
                    int listIndex = subFilterSpinner.getSelectedItemPosition();
                    roadLineType = subFilterAdapter.getItemValue(listIndex).intValue();
                }
            //Setup calc and proceed
                NativeLibGmw4uclc.CCalcLinePiccPrflBase_SetProfile(profileHandle, selectedProfile, roadLineType);

                // A section of a road profile that already has "STF" altimetry skips the options
                // dialog (page 200) and goes straight to the calculation (page 203).
                if(NativeLibGmw3dtpf.Profile_IsSectionProfile(selectedProfile) &&
                   NativeLibGmw3dtpf.Profile_IsRoadProfile(
                   NativeLibGmw3dtpf.Profile_GetMainProfile(selectedProfile)) &&
                   NativeLibGmw3dtpf.Profile_FindProfileAlti(selectedProfile, "STF") != 0){
                    proceedAfterSelection(203);                 //run calculation
                }else{
                    proceedAfterSelection(200);                 //options page
                }
            }
        }
    }

    /**
     * Outside wizard mode every destination just returns RESULT_OK with the handle. In wizard
     * mode, 200 validates the profile and opens the options dialog, and 203 runs the calculation
     * and returns its outcome.
     */
    private void proceedAfterSelection(int idDestPage){
    //Wizard pickup operation check
        if(!wizardPick){
            finishWithProfile(RESULT_OK);
        }else{
    //Operation 
            switch(idDestPage){
            //Point grid creation options page
	        case 200:
    //ELEMENT OPERATION PAGE REQUEST
                boolean bvalidprfl = false;
            //If profile num plani-element equal or more than one
                if( NativeLibGmw3dtpf.Profile_GetNumPlaniElems( selectedProfile ) > 0 ){
                    if( NativeLibGmw3dtpf.Profile_IsSectionProfile(selectedProfile) ){
                        if(NativeLibGmw3dtpf.Profile_IsRoadProfile(
                            NativeLibGmw3dtpf.Profile_GetMainProfile(selectedProfile)) )
                        {
            //Section of a road profile: STF altimetry is needed
                            if(NativeLibGmw3dtpf.Profile_FindProfileAlti(selectedProfile, "STF") != 0){
                                bvalidprfl = true;
                            }
                        }else
                        {
                            bvalidprfl = true;
                        }
                    }else
                    {
                        bvalidprfl = true;
                    }
                }
            //Road profile with line type: at least one section must have STF altimetry
                if(bvalidprfl && NativeLibGmw3dtpf.Profile_IsRoadProfile(selectedProfile)) {
                    if (NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetRoadLineType(profileHandle) != 0) {
                        int sectno = NativeLibGmw3dtpf.Profile_GetNumSections(selectedProfile);
                        bvalidprfl = false;
                        for (int sect = 0; !bvalidprfl && sect < sectno; sect++) {
                            if (NativeLibGmw3dtpf.Profile_FindProfileAlti(
                                    NativeLibGmw3dtpf.Profile_GetSection(selectedProfile, sect), "STF") != 0)
                            {
                                bvalidprfl = true;
                            }
                        }
                    }
                }
            //check enabling elements
                if(! bvalidprfl ){
			        CustomToast.makeErrorToast(this, R.string.pickroad_selprfl_toast_errPrfl, Toast.LENGTH_LONG).show();
                    finishWithProfile(RESULT_CANCELED);
                }else{
            //Call operation element
                    Intent intent = new Intent(this, JDlgPickRoadOpz.class);
            //Pass options handle to edit
                    intent.putExtra("pOpzPickPrfl", NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetOpzPickPrfl(profileHandle));
            //execute operation page request
                    startActivityForResult(intent, 341);
                }
                break;
    //Run elaboration
	        case 203:
            //Do the calculation
                if(!NativeLibGmw4uclc.CCalcLinePiccPrflBase_CalcolaPunti(profileHandle)){
//Calculation failed -> display error and cancel
                    CustomToast.makeErrorToast(this, R.string.pickroad_selprfl_toast_errCalc, Toast.LENGTH_LONG).show();
                    finishWithProfile(RESULT_CANCELED);
                }else{
                    finishWithProfile(RESULT_OK);
                }
                break;
			}
		}

    }

    /**
     * Every exit returns the calculation handle under "pCalcPrflPick", cancel included, then
     * closes the page.
     */
    private void finishWithProfile(int code){
        Intent intent = new Intent();
    //Output params
        intent.putExtra("pCalcPrflPick", profileHandle);
        setResult(code, intent);
        finish();
    }

}
