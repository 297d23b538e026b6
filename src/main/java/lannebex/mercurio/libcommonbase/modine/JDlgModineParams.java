/*
 * Activity where the user picks a road of the project and one of four modes, then fills native
 * parameter data for a later step. The handle to that data comes from the pParamData extra and is
 * kept across recreation. acceptParams validates the inputs, writes the road index, the mode and
 * the values for that mode into it, and returns the same handle with RESULT_OK. Roads come from
 * the library handle fetched in the constructor. A native vector of particular points for the
 * selected road is built on demand, listed through PartPntAdapter, replaced when the road changes
 * and deleted in onExit.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgModineParams extends ActionBarActivity {

	// Componenti
	Spinner          roadSpinner;
	Spinner          modeSpinner;
	TextView         startProgLabel;
	TextView         endProgLabel;
	TextView         stepLabel;
	GEditDist        startProgEdit;
	GEditDist        endProgEdit;
	GEditDist        stepEdit;
	ListView         partPntsList;
	Button           okButton;
	LinearLayout     partPntsLayout;
	
	// Selezioni correnti
	int     roadIndex     = 0;    // strada
	int     mode          = 0;    // 0=pk singola; 1=pk multiple; 2=pk liberi; 3=punti partic.
	
	// DbV
	long roadsHandle   = 0;          // Archivio di strade nel progetto
	long partPntsVect  = 0;          // Dati punti particolari della strada
	long paramData     = 0;          // Dati in uscita
	
	/**
	 * Created in onCreate before the road listener is attached; fillPartPnts writes its rows into
	 * it.
	 */
	PartPntAdapter partPntAdapter = null;	
	
	// Costruttore
	public JDlgModineParams() {
		super();
		// Runs after the field initializers, so the listener objects already exist; roadsHandle is
		// valid only from here on, and onCreate needs it to build the road list.
		roadsHandle = NativeLibGmw8flce.GetLibRoad();
	}	
	
	// Listener
    AdapterView.OnItemSelectedListener  roadSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Cancelliamo i punti
			if (partPntsVect!=0) {
				NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_Delete(partPntsVect);
			}				
			partPntsVect = 0;
			roadIndex = position;
			fillPartPnts();			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}		    	
    };
    
    AdapterView.OnItemSelectedListener   modeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			mode = position;
			updateModeViews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}		    	
    };    
	
	AdapterView.OnItemClickListener partPntClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Only records and highlights the tapped row; acceptParams reads it when mode is 3.
			partPntAdapter.setSelected(position);
		}
	};
	
	View.OnClickListener performClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			acceptParams();
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_modine_params);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
		roadSpinner    = (Spinner)  findViewById(R.id.modine_params_spnRoad);
		modeSpinner    = (Spinner)  findViewById(R.id.modine_params_spnMode);
		startProgLabel = (TextView) findViewById(R.id.modine_params_txtStartProg);
		startProgEdit  = (GEditDist)    findViewById(R.id.modine_params_edtStartProg);
		endProgLabel   = (TextView) findViewById(R.id.modine_params_txtEndProg);
		endProgEdit    = (GEditDist)     findViewById(R.id.modine_params_edtEndProg);
		stepLabel      = (TextView) findViewById(R.id.modine_params_txtStep);
		stepEdit       = (GEditDist)    findViewById(R.id.modine_params_edtStep);
		partPntsLayout = (LinearLayout) findViewById(R.id.modine_params_layPartPnts);
		partPntsList   = (ListView)     findViewById(R.id.modine_params_listPartPnts);
		okButton       = (Button)      findViewById(R.id.modine_params_btnOk);
				
		// Creiamo la lista delle strade
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Spinner positions follow the library's road indices; acceptParams relies on this when it
		// maps the selected position back through LibRoad_GetRoad.
		int size = NativeLibGmw3dtpf.LibRoad_GetNumRoads(roadsHandle);
		for (int index=0;index<size;index++) {
			long roadHandle = NativeLibGmw3dtpf.LibRoad_GetRoad(roadsHandle,index);
			adapter.add(NativeLibGmw3dtpf.Road_GetName(roadHandle));
		}		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roadSpinner.setAdapter(adapter);
		roadSpinner.setSelection(roadIndex);
		
		// Creiamo la lista delle modalità
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Positions 0 to 3 match the mode codes held in mode and written with TParamData_SetMode.
		for (int index=0;index<4;index++) {
			modeAdapter.add(modeName(index));
		}		
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setSelection(mode);
		
		partPntsList.setOnItemClickListener(partPntClickListener);
		partPntAdapter = new PartPntAdapter(this);			
		partPntsList.setAdapter(partPntAdapter);
		
		roadSpinner.setOnItemSelectedListener(roadSelectedListener);
		modeSpinner.setOnItemSelectedListener(modeSelectedListener);
        okButton.setOnClickListener(performClickListener);
		
		// Only the handle value goes through the bundle, so a recreated activity keeps writing to
		// the same native data.
		if (savedInstanceState == null) {
			paramData = getIntent().getLongExtra("pParamData",0);
		} else {
			paramData = savedInstanceState.getLong("pParamData",0);
		}
		
		// Sets field visibility for the current mode before the user touches the mode spinner.
		updateModeViews();
	}
	
	// Eliminiamo i vettori dei punti
	@Override
	protected void onExit() {
		// Frees the vector built by fillPartPnts or acceptParams, including the one already handed
		// to paramData in mode 3.
		if (partPntsVect != 0) {
			NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_Delete(partPntsVect);			
		}
		super.onExit();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("pParamData", paramData);
	}    	
	
	private void acceptParams() {
		// Reads the position from the spinner rather than trusting roadIndex. A position of -1
		// (nothing selected) or one at or past the road count stops here with an error toast, for
		// example in a project with no roads.
		roadIndex = roadSpinner.getSelectedItemPosition();
		if (roadIndex < 0 || roadIndex >= NativeLibGmw3dtpf.LibRoad_GetNumRoads(roadsHandle)) {
			CustomToast.makeErrorToast(this,R.string.Modine_Params_SelRoad, Toast.LENGTH_LONG).show();
			return;
		}
		NativeLibGmw3dtpf.TParamData_SetRoadIndex(paramData, roadIndex);
		long roadHandle = NativeLibGmw3dtpf.LibRoad_GetRoad(roadsHandle, roadIndex);
		// A road with no section present is rejected. The start and end progressives read next
		// bound the values accepted in modes 0 and 1.
		if (roadHandle == 0 || !NativeLibGmw3dtpf.Road_IsSectionPresent(roadHandle)) {
			CustomToast.makeErrorToast(this,R.string.Modine_Params_ErrRoad, Toast.LENGTH_LONG).show();
			return;
		}
		double startProg = NativeLibGmw3dtpf.Road_GetStartProg(roadHandle);
		double endProg   = NativeLibGmw3dtpf.Road_GetEndProg(roadHandle);
		NativeLibGmw3dtpf.TParamData_SetMode(paramData, mode);
		// Mode 0 needs only a start progressive inside the road range, for example 250 on a road
		// running from 0 to 1200. Mode 1 repeats that check and adds the end progressive and the
		// step. Mode 2 writes nothing beyond the road index and the mode.
		if (mode == 0 || mode == 1) {
			String caption = getResources().getString(R.string.Modine_Params_InsVal);
			if (!startProgEdit.checkNotEmpty(caption)) return;
			caption = getResources().getString(R.string.Modine_Params_ProgInterval);
			if (!startProgEdit.checkInRange(startProg, endProg,caption)) return;
			NativeLibGmw3dtpf.TParamData_SetStartProg(paramData, startProgEdit.getValue()); 
		}
		// The end progressive is checked against the road range, not against the start value. Each
		// failing check returns without finishing, and values set before it stay written in
		// paramData.
		if (mode == 1) {
			String caption = getResources().getString(R.string.Modine_Params_InsVal);
			if (!endProgEdit.checkNotEmpty(caption)) return;
			if (!stepEdit.checkNotEmpty(caption)) return;				
			caption = getResources().getString(R.string.Modine_Params_ProgInterval);
			if (!endProgEdit.checkInRange(startProg, endProg, caption)) return;
			NativeLibGmw3dtpf.TParamData_SetEndProg(paramData, endProgEdit.getValue());
			caption = getResources().getString(R.string.Modine_Params_StepPos);
			if (!stepEdit.checkPositive(caption)) return;
			NativeLibGmw3dtpf.TParamData_SetStep(paramData, stepEdit.getValue());
		}
		if (mode == 3) {
			// The vector is normally already built by fillPartPnts; it is created here only if
			// none exists.
			if (partPntsVect == 0) {
				partPntsVect = NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_New();
				NativeLibGmw3dtpf.FEnumPlaniElems_ExtractPartPnts(roadHandle,partPntsVect);				
			}
			// A road with no particular points leaves an empty vector, which blocks acceptance.
			if (partPntsVect == 0 || NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_Size(partPntsVect)==0) {
				CustomToast.makeErrorToast(this,R.string.Modine_Params_NoPnt, Toast.LENGTH_LONG).show();
				return;
			}
			// Hands over the vector handle itself. partPntsVect stays set, so onExit still deletes
			// it.
			NativeLibGmw3dtpf.TParamData_SetPartPnts(paramData,partPntsVect);
			int pntIndex = partPntAdapter.getSelected();
			// If no row was tapped, the first point, index 0, is used.
			if (pntIndex == -1) pntIndex = 0;
			NativeLibGmw3dtpf.TParamData_SetPntIndex(paramData,pntIndex);
		}
		
		// Ok
		Intent intent = new Intent();
		intent.putExtra("pParamData",paramData);
		setResult(RESULT_OK,intent);
		finish();
	}	

	/**
	 * INVISIBLE keeps each hidden view's space in the layout. Visible per mode: 0 shows the start
	 * field, 1 shows start, end and step, 2 shows none of these, and 3 shows the particular-point
	 * list.
	 */
	private void updateModeViews() {
		// Visibilita'
		partPntsList.setVisibility  (mode==3 ? View.VISIBLE : View.INVISIBLE);
		partPntsLayout.setVisibility(mode==3 ? View.VISIBLE : View.INVISIBLE);

		startProgLabel.setVisibility(mode==0 || mode==1? View.VISIBLE : View.INVISIBLE);
		startProgEdit.setVisibility (mode==0 || mode==1? View.VISIBLE : View.INVISIBLE);
		
		endProgLabel.setVisibility  (mode==1? View.VISIBLE : View.INVISIBLE);
		endProgEdit.setVisibility   (mode==1? View.VISIBLE : View.INVISIBLE);
		
		stepLabel.setVisibility     (mode==1? View.VISIBLE : View.INVISIBLE);
		stepEdit.setVisibility      (mode==1? View.VISIBLE : View.INVISIBLE);
		

		// Etichette
		if (mode==0 || mode==1) {
			// The same start field holds a single progressive in mode 0 and the start of the range
			// in mode 1.
			startProgLabel.setText(mode==0? R.string.modine_params_Prog : R.string.modine_params_StartProg);
		}
		if (mode==3) {
			// Entering mode 3 refreshes the list, reusing the vector if it is already built.
			fillPartPnts();
		}
	}
	
	// Mostriamo eventuali punti particolari tagghiabili
	private void fillPartPnts() {
		// A zero handle means there is no vector for the current road yet, so one is created and
		// filled from the road at roadIndex; otherwise the existing vector is only listed again.
		// clear() below also resets the selection to none.
		if (partPntsVect==0) {
			long roadHandle = NativeLibGmw3dtpf.LibRoad_GetRoad(roadsHandle, roadIndex);
			partPntsVect = NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_New();
			NativeLibGmw3dtpf.FEnumPlaniElems_ExtractPartPnts(roadHandle,partPntsVect);
		}
		partPntAdapter.clear();
		int count = NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_Size(partPntsVect);
		for (int index=0;index<count;index++) {
			String name = NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_GetName(partPntsVect,index);
			double prog = NativeLibGmw3dtpf.FEnumPlaniElems_TPartPntVect_GetProg(partPntsVect,index);
			partPntAdapter.addPartPnt(name, prog);
		}
	}
	
	// Ritorna il nome della modalità
	private String modeName(int mode) {
		// Any index outside 0 to 3 leaves nameId at 0 and yields an empty label.
		int nameId = 0;
		switch (mode) {
		case 0: nameId = R.string.modine_params_SngProg;   break;
		case 1: nameId = R.string.modine_params_MultiProg; break;
		case 2: nameId = R.string.modine_params_FreeProg;  break;
		case 3: nameId = R.string.modine_params_Pnt;       break;
		default: break;
		}
		return nameId==0 ? "" : getResources().getString(nameId);
	}

	   /**
	    * Keeps Java copies of each point's name and progressive, copied from the native vector by
	    * fillPartPnts. selected is a row position, or -1 for none.
	    */
	   public class PartPntAdapter extends BaseAdapter {

	        //We need to store the reference to initialization activity
	    private Activity activity;

	    private ArrayList<PartPntItem> items = new ArrayList<PartPntItem>();
	    private int     selected  = -1;
	      
	    public PartPntAdapter(Activity activity) {
	        this.activity = activity;
	        items = new ArrayList<PartPntItem>();
	    }
	    
	    public class PartPntItem {
	    	public String   name;
	    	public double   prog;
	    	
	    	private PartPntItem(String name,double prog) {
	            this.name    = name;
	            this.prog    = prog;
	    	}
	    } 

	    public void addPartPnt(String name,double prog) {
	    	PartPntItem item = new PartPntItem(name,prog);
	        items.add(item);
	        notifyDataSetChanged();
	    }
	        
	    public void clear() {
	        items.clear();
	        selected = -1;
	        notifyDataSetChanged();
	    }
	        
	    /**
	     * Redraws the rows so the highlight moves to the new position.
	     */
	    public void setSelected(int selected) {
	        this.selected = selected;
	        notifyDataSetChanged();
	    }
	        
	    public int getSelected() {
	        return selected;
	    }
	    
	    @Override
	    public int getCount() {
	        return items.size();
	    } 
	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // The row position doubles as the item id.
	        return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        View view = convertView;
	        // Reused rows still carry their old background, so both branches below set it every
	        // time.
	        if (view == null) {
	            LayoutInflater inflater = activity.getLayoutInflater();
	            view = inflater.inflate(R.layout.lcb_row_partpnts, parent,false);
	        }  
	        TextView    pntName = (TextView    )view.findViewById(R.id.row_partpnts_pnt);
	        GStaticDist pntProg = (GStaticDist )view.findViewById(R.id.row_partpnts_prog);
	        PartPntItem pntItem = items.get(position);
	        pntName.setText(pntItem.name);
	        pntProg.setValue(pntItem.prog);
	        if (position==selected)
	        view.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_light));
	        else
	        view.setBackgroundColor(Color.TRANSPARENT);
	        return view;
	    }
	}
			
}
