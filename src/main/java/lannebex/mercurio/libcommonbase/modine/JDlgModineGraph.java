/*
 * Shows a graph screen for one point whose state lives in values passed to native calls, all read
 * from the launching intent. onCreate fetches those values and flags, sets up the controls for the
 * parameter mode, and fills the distance and progressive texts. Button and spinner listeners
 * change the point through NativeLibGmw3dtpf and hand further work to the ModineManager singleton.
 * Epoch callbacks and the static postUpdateViews post numbered messages to a static handler. The
 * handler routes them back to the activity constructed most recently, for a display refresh,
 * receiver data or an acquisition point. onExit clears that handler, so later posts are dropped.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;

import java.lang.ref.WeakReference;

/**
 * Contiene il grafico
 */
public class JDlgModineGraph extends MeasureActivity {

	/**
	 * Singleton obtained in the constructor; most listeners forward their action to it and pass
	 * this activity along.
	 */
	private ModineManager controller = null;
	/**
	 * Static so the static postUpdateViews can reach it. Each construction replaces it, so
	 * messages go to the newest instance, and onExit sets it to null.
	 */
	static private ModineGraphHandler graphHandler = null;
	
	View.OnClickListener exitListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}			
	};
	
	/**
	 * Routes message codes on its looper's thread: 1 carries a Boolean for updateViews, 2 an
	 * EpochData for dispatchClientEvent, and 3 a Long for applyAcquisPnt. Other codes are ignored.
	 * The owner is held through a WeakReference so the static handler does not keep the activity
	 * strongly reachable.
	 */
	static class ModineGraphHandler extends Handler {

		private WeakReference<JDlgModineGraph> owner = null;
		
		public void setOwner(WeakReference<JDlgModineGraph> ownerPointer) {
			owner = ownerPointer;
		}
		
		@Override
		public synchronized void handleMessage(Message msg) {
			switch(msg.what) {
	    	case 1:
	    		// The cast unboxes obj, so a sender of code 1 must put a Boolean; postUpdateViews
	    		// does this through autoboxing.
	    		owner.get().updateViews((Boolean)msg.obj);
	    		break;
	    	case 2:	    		
	    		owner.get().dispatchClientEvent((IJClientReceiver.EpochData)msg.obj);
	    		break;
	    	case 3:	    		
	    		owner.get().applyAcquisPnt((Long)msg.obj);
	    		break;
	    	default:
	    		break;
			}			
		}
	}
	
    /**
     * Runs before onCreate. It binds a handler, created on the constructing thread's looper, to
     * this instance, and sets defaults that the intent extras later overwrite. The three pending
     * values start at 1.7E200, the same value resetProgListener passes to startNewModine.
     */
    public JDlgModineGraph() {             
    	graphHandler =  new ModineGraphHandler();
    	graphHandler.setOwner(new WeakReference<JDlgModineGraph>(this));
    	acquisPnt = 0;
    	modinePnt = 0;
    	paramData = 0;
    	progIndex = 0;
    	remoteMode = false;
    	started = false;    	
    	dirMode = true;
    	pendingProgA = 1.7E200;
    	pendingProgB = 1.7E200;
    	pendingProgC = 1.7E200;
    	controller = ModineManager.getInstance();              
      }
    
	/**
	 * Posts message 1 with the flag, which reaches updateViews as its doUpdate argument. Does
	 * nothing once onExit has cleared the handler.
	 */
	public static void postUpdateViews(boolean doUpdate) {
		// Read once into a local so an onExit that sets the field to null cannot take effect
		// between the check and the send.
		ModineGraphHandler handler = graphHandler;
    	if (handler == null)
    		return;
    	
    	handler.obtainMessage(1, doUpdate).sendToTarget();  
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_modine_graph);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        //Findings routine        
        scarpDiffYText = (TextView)findViewById(R.id.modine_graph_btnScarpDiffY);
        intersDiffXText = (TextView)findViewById(R.id.modine_graph_btnIntersDiffX);        
        progDiffText = (TextView)findViewById(R.id.modine_graph_btnProgDiff);        
        progText = (TextView)findViewById(R.id.modine_graph_btnProg);
    	fixProgButton = (Button)findViewById(R.id.modine_graph_btnFixProg);
    	newProgButton = (Button)findViewById(R.id.modine_graph_btnNewProg);
    	prevProgButton = (ImageButton)findViewById(R.id.modine_graph_btnPrevProg);
    	nextProgButton = (ImageButton)findViewById(R.id.modine_graph_btnNextProg);
    	partPntSpinner = (GSpinner)findViewById(R.id.modine_graph_spnPartPnts);
    	graphView = (JViewModineGraph)findViewById(R.id.modine_graph_viewGraph);
    	infoButton = (Button)findViewById(R.id.modine_graph_btnInfo);
    	memButton = (Button)findViewById(R.id.modine_graph_btnMem);
    	measButton = (Button)findViewById(R.id.modine_graph_btnMeas);    	
    	exitButton = (Button)findViewById(R.id.modine_graph_btnExit);
    	
    	//Setup routines
    	partPntSpinner.setOnItemSelectedListener(partSelectedListener);
    	fixProgButton.setOnClickListener(fixProgListener);
    	newProgButton.setOnClickListener(resetProgListener);
    	prevProgButton.setOnClickListener(prevProgListener);
    	nextProgButton.setOnClickListener(nextProgListener); 
    	infoButton.setOnClickListener(infoListener);
    	memButton.setOnClickListener(memListener);
    	measButton.setOnClickListener(measListener);
    	exitButton.setOnClickListener(exitListener);
    	    	
    	//Restore/Fetch host-allocated objects
        // Nothing is saved with the instance state: on recreation the handles and flags are read
        // again from the extras, which still hold them.
        paramData = getIntent().getLongExtra("pParamData", 0);
        modinePnt = getIntent().getLongExtra("pModinePnt", 0);
        started = getIntent().getBooleanExtra("bSta", false);
        remoteMode = getIntent().getBooleanExtra("bRemote", false);
        dirMode = getIntent().getBooleanExtra("bDirMode", true);
        acquisPnt = getIntent().getLongExtra("pAcquisPnt", 0);
        // bUpdate decides whether onCreate ends with updateViews(true), which also sets the button
        // states and passes the point to the graph.
        boolean doUpdate = getIntent().getBooleanExtra("bUpdate", false);
        
        //Controller context initialization
        switch(NativeLibGmw3dtpf.TParamData_GetMode(paramData)) {
        	case 0:
        			NativeLibGmw3dtpf.ModinePnt_SetProg(modinePnt, NativeLibGmw3dtpf.TParamData_GetStartProg(paramData));
        			break;
        	case 1:
        			prevProgButton.setVisibility(View.VISIBLE);
        			prevProgButton.setEnabled(false);
        			nextProgButton.setVisibility(View.VISIBLE);
        			nextProgButton.setEnabled(true);
        			NativeLibGmw3dtpf.ModinePnt_SetProg(modinePnt, NativeLibGmw3dtpf.TParamData_GetStartProg(paramData));
        			break;
			case 2:
					newProgButton.setVisibility(View.VISIBLE);
					newProgButton.setEnabled(true);
					break;
			case 3: {

					partPntSpinner.setVisibility(View.VISIBLE);
					partPntSpinner.setEnabled(true);

					// Pairs each part-point name with its progressive. partSelectedListener reads
					// the value back by position, so item order follows the native index order.
					partPntAdapter = new PairArrayAdapter<Double>(this,
							android.R.layout.simple_spinner_item);
					int numPnts = NativeLibGmw3dtpf
							.TParamData_GetNumPartPnts(paramData);
					for (int i = 0; i < numPnts; ++i) {
						String name = NativeLibGmw3dtpf
								.TParamData_GetPartPntName(paramData, i);
						double prog = NativeLibGmw3dtpf
								.TParamData_GetPartPntProg(paramData, i);
						partPntAdapter.addItem(name, prog);
					}
					partPntAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					partPntSpinner.setAdapterItemValue(partPntAdapter);

					// The same native index selects the spinner item and picks the progressive, so
					// the spinner and the point stay in step.
					int currIdx = NativeLibGmw3dtpf
							.TParamData_GetPntIndex(paramData);
					partPntSpinner.setSelection(currIdx);

					double prog = NativeLibGmw3dtpf
							.TParamData_GetPartPntProg(paramData, currIdx);
					NativeLibGmw3dtpf.ModinePnt_SetProg(modinePnt, prog);
					
					controller.startNewModine(this, prog);
					break;
				}
		}

		// Measuring is allowed only when started and not remote; with missing extras the button is
		// disabled.
		measButton.setEnabled(started && !remoteMode);
    	
    	// Texts are filled even when bUpdate is false, so the fields show the point's values from
    	// the start.
    	updateTexts();
    	
		if (doUpdate)
	    	updateViews(true);
    	
    }
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {		
			switch(requestCode) {
			// Passes the returned saving value (0 if absent) and whether the result was RESULT_OK
			// to addPnt, then falls through into default's break. With null data nothing is
			// forwarded, but super is still called.
			case 2748:
			{
				long p_SavingPnt = data.getLongExtra("pSavingPnt", 0);
				ModineManager.getInstance().addPnt(this, resultCode == Activity.RESULT_OK, p_SavingPnt);						
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Refreshes the texts, then enables the fix, info and memory buttons only while the native
	 * point is valid. doUpdate true hands the point to the graph with setVars, false with
	 * setVars_All; measListener uses false to draw a cleared point.
	 */
	void updateViews(boolean doUpdate) {
		updateTexts();
		
		boolean isValidPnt = NativeLibGmw3dtpf.ModinePnt_IsValidPnt(modinePnt);

		fixProgButton.setEnabled(isValidPnt);
		infoButton.setEnabled(isValidPnt);
		memButton.setEnabled(isValidPnt);
				
		if (doUpdate)
			graphView.setVars(modinePnt);
		else
			graphView.setVars_All(modinePnt);
	}
    
	/**
	 * Run by message 3 on the handler's thread, with the value onEpochEnd took from m_hSatData.
	 */
	private void applyAcquisPnt(long accqPnt) {
		
		controller.onAcquisPnt(accqPnt);
	}
	
	/**
	 * Run by message 2, with the EpochData posted from onEpochProcessed.
	 */
	private void dispatchClientEvent(IJClientReceiver.EpochData epoch) {
		
		controller.onReceiverData(epoch);
	}
	
    /**
     * Once the static handler is cleared, postUpdateViews, onEpochEnd and onEpochProcessed
     * drop their messages.
     */
    @Override
    protected void onExit() {
    	graphHandler = null;
    	super.onExit();
    }
        
    	    
    /**
     * Passed as first argument to native calls and read from the intent extras in onCreate; 0 when
     * an extra is missing.
     */
    long acquisPnt;
    long modinePnt;
    long paramData;    	
    /**
     * Number of steps from the start progressive in mode 1. Only the prev/next listeners change
     * it, and computeCurrentProg reads it.
     */
    int progIndex;
    double pendingProgA;
    double pendingProgB;
    double pendingProgC;
    boolean remoteMode;
    boolean started;
	/**
	 * Passed to every native icon-index calculation; defaults to true when the extra is absent.
	 */
	boolean dirMode;
    
    //Topo stuff
    TextView scarpDiffYText;
    TextView intersDiffXText;
    TextView progDiffText;
    TextView progText;
	
    Button fixProgButton;
    Button newProgButton;
    ImageButton prevProgButton;
    ImageButton nextProgButton;
    GSpinner partPntSpinner;
    /**
     * Created only in mode 3, where it feeds the spinner and partSelectedListener.
     */
    PairArrayAdapter<Double> partPntAdapter = null;
    JViewModineGraph graphView;
        
    Button infoButton;
    Button memButton;
    Button measButton;
    Button exitButton;    
        
    /**
     * Clears the point's stored values, then starts a new run at the progressive paired with the
     * chosen item.
     */
    AdapterView.OnItemSelectedListener partSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			NativeLibGmw3dtpf.ModinePnt_ClearValues(modinePnt);

			double prog = partPntAdapter.getItemValue(position);
			controller.startNewModine(JDlgModineGraph.this, prog);
		}

		public void onNothingSelected(AdapterView<?> parent) {				
		}			
	};
    
	View.OnClickListener fixProgListener = new View.OnClickListener() {

		public void onClick(View v) {
			double diffProg = NativeLibGmw3dtpf.ModinePnt_GetDiffProg(modinePnt);
			// An absolute progressive difference that ML_GTONE accepts needs confirmation first.
			// Otherwise the progressive is fixed at once.
			if (NativeLibGdk0lang.ML_GTONE(Math.abs(diffProg))) {

		    	AlertDialog.Builder confirmDialog = new AlertDialog.Builder(JDlgModineGraph.this);
		         
				confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
				confirmDialog.setTitle(R.string.TitWarning);		
				confirmDialog.setMessage(R.string.modine_graph_distprogr);
				confirmDialog.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {							        	 	        	        											
						fixProgressive();
					}		
		    	});
		    	
				confirmDialog.setNegativeButton(R.string.MsgResNo, null);
				 		    
				confirmDialog.show();
			}
			else
				fixProgressive();				
		}
	};
    
	/**
	 * Starts a new run with 1.7E200, the value the constructor also gives the pending
	 * progressives, rather than a progressive from the parameters.
	 */
	View.OnClickListener resetProgListener = new View.OnClickListener() {

		public void onClick(View v) {
			controller.startNewModine(JDlgModineGraph.this, 1.7E200);						
		}
	};

	/**
	 * Steps back one progressive. prev is disabled once the result equals the start progressive
	 * exactly, which happens at progIndex 0, since start + 0 * step is start. next is re-enabled
	 * because a step back always leaves a step ahead.
	 */
	View.OnClickListener prevProgListener = new View.OnClickListener() {

		public void onClick(View v) {

			NativeLibGmw3dtpf.ModinePnt_ClearValues(modinePnt);

			--progIndex;
			double currProg = computeCurrentProg();
	            
			if (currProg == NativeLibGmw3dtpf.TParamData_GetStartProg(paramData))
				prevProgButton.setEnabled(false);
			if (!nextProgButton.isEnabled())
				nextProgButton.setEnabled(true);
	            
			controller.startNewModine(JDlgModineGraph.this, currProg);
		}
	};
    
	/**
	 * Steps forward; next is disabled when the result equals the end progressive. For example,
	 * with start 100, step 20 and end 150, index 3 gives 160. If ML_GT holds for 160 against 150,
	 * computeCurrentProg returns 150 and next is disabled.
	 */
	View.OnClickListener nextProgListener = new View.OnClickListener() {

		public void onClick(View v) {

			NativeLibGmw3dtpf.ModinePnt_ClearValues(modinePnt);

			++progIndex;
			double currProg = computeCurrentProg();
			
			if (currProg == NativeLibGmw3dtpf.TParamData_GetEndProg(paramData))
				nextProgButton.setEnabled(false);        	
			if (!prevProgButton.isEnabled())
				prevProgButton.setEnabled(true);
			
			controller.startNewModine(JDlgModineGraph.this, currProg);					
		}
	};
	
	View.OnClickListener infoListener = new View.OnClickListener() {

		public void onClick(View v) {
			controller.showInfo(JDlgModineGraph.this);
		}
	};
    
	View.OnClickListener memListener = new View.OnClickListener() {

		public void onClick(View v) {
			controller.showInfoSheet(JDlgModineGraph.this);
		}
	};

	/**
	 * Draws a cleared point while a measurement is requested. The values are copied to a temporary
	 * native point and cleared so updateViews(false) draws an empty state, then copied back before
	 * the temporary is deleted. The restored values are not drawn until the next updateViews. Each
	 * ModinePnt_New here is matched by a ModinePnt_Delete.
	 */
	View.OnClickListener measListener = new View.OnClickListener() {

		public void onClick(View v) {
			long tempPnt = NativeLibGmw3dtpf.ModinePnt_New();
			NativeLibGmw3dtpf.ModinePnt_CopyValues(tempPnt, modinePnt);

			NativeLibGmw3dtpf.ModinePnt_ClearValues(modinePnt);
			updateViews(false);
			NativeLibGmw3dtpf.ModinePnt_CopyValues(modinePnt, tempPnt);
			NativeLibGmw3dtpf.ModinePnt_Delete(tempPnt);

			controller.sendGetDist();
		}
	};
    
    /**
     * Each of the three differences is shown as its absolute value, with an icon picked from the
     * native index. The progressive is also shown unsigned.
     */
    void updateTexts() {
        
    	//Update display elements
		double scarpY = NativeLibGmw3dtpf.ModinePnt_GetScarpDiffY(modinePnt);
		String scarpText = formatDist(Math.abs(scarpY));
		scarpDiffYText.setCompoundDrawablesWithIntrinsicBounds(
				scarpDiffYIcon(), 0, 0, 0);
		scarpDiffYText.setText(scarpText);
        
		double intersX = NativeLibGmw3dtpf.ModinePnt_GetIntersDiffX(modinePnt);
		String intersText = formatDist(Math.abs(intersX));
		intersDiffXText.setCompoundDrawablesWithIntrinsicBounds(
				intersDiffXIcon(), 0, 0, 0);
		intersDiffXText.setText(intersText);
        
		double diffProg = NativeLibGmw3dtpf.ModinePnt_GetDiffProg(modinePnt);
		String diffProgText = formatDist(Math.abs(diffProg));
		progDiffText.setCompoundDrawablesWithIntrinsicBounds(
				diffProgIcon(), 0, 0, 0);
		progDiffText.setText(diffProgText);

		double currProg = NativeLibGmw3dtpf.ModinePnt_GetProg(modinePnt);
		String progText = formatProg(Math.abs(currProg));
		this.progText.setText(progText);
    }   
    
    //////////////////////////////////////////////////////////////////////////
    // Disegno misure
    //////////////////////////////////////////////////////////////////////////
    
    String formatDist(double distMtr) {
    	// Tries 3, 2, 1 and then 0 decimals and returns the first text shorter than 6 characters.
    	// For example, a 6-character 3-decimal text falls through to the 2-decimal one. If even
    	// the 0-decimal text is too long, a fixed resource text is returned.
    	for(int digits = 3; digits >= 0; --digits) {
        	String distText = NativeLibGdk0lang.MeasUnitUtils_DistToString(
        			distMtr, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, 
        			NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, digits, true);
        	if (distText.length() < 6)
        		return distText;
    	}
    	return getResources().getString(R.string.modine_graph_plus1000);
    }
    
    String formatProg(double distMtr) {
    	String s = NativeLibGdk0lang.MeasUnitUtils_DistToString(
    					distMtr, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, 
    					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
    	// A 3-decimal string up to 6 characters is used as is. A longer one becomes the 0-decimal
    	// string plus the last four characters of the 3-decimal string, for example "1234" +
    	// ".123" for 1234.123. decimalTail has at least 7 characters here, so the substring start is never
    	// negative. An integer part of 6 or more characters shows ">" and a fixed text.
    	if (s.length() < 7)
    		return s;
   	
    	s = NativeLibGdk0lang.MeasUnitUtils_DistToString(
    					distMtr, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, 
    					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 0, true);
    	String decimalTail = NativeLibGdk0lang.MeasUnitUtils_DistToString(
    					distMtr, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, 
    					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
    	decimalTail = decimalTail.substring(decimalTail.length()-4);
    	if (s.length() < 6)
    		return s+decimalTail;

		return ">"+getResources().getString(R.string.modine_graph_plus100000);
    }
    
	/**
	 * Index 1 and any index other than 0, 2 or 3 return 0, which leaves the text with no start
	 * icon.
	 */
	int scarpDiffYIcon() {

		switch (NativeLibGmw3dtpf.ModinePnt_CalcScarpDiffYImageIndex(
				modinePnt, dirMode)) {
		case 0:
			return R.drawable.lcb_pickmodinegreenup;
		case 2:
			return R.drawable.lcb_pickmodineredup;
		case 3:
			return R.drawable.lcb_pickmodinegreendown;
		}
		return 0;
	}
    
    /**
     * Only indexes 0 and 3 give green icons; any other index falls back to the red left icon.
     */
    int intersDiffXIcon() {    	
    
    	switch (NativeLibGmw3dtpf.ModinePnt_CalcIntersDiffXImageIndex(
    			modinePnt, dirMode)) {
    	case 0:
    		return R.drawable.lgp_pickgreenleft;   	
    	case 3:
    		return R.drawable.lgp_pickgreenright;    		
    	}
    	return R.drawable.lgp_pickredleft;
	}
    
    int diffProgIcon() {
          
    	// Indexes 0 and 3 pick the green icons; any other index gives the red down icon.
    	switch (NativeLibGmw3dtpf.ModinePnt_CalcDiffProgImageIndex(modinePnt, dirMode)) {
    	case 0:
    		return R.drawable.lgp_pickgreendown;
    	case 3:
    		return R.drawable.lgp_pickgreenup;  
    	}
    	    	
    	return R.drawable.lgp_pickreddown;
	}

    /**
     * Example: start 100, step 20 and progIndex 2 give 140. There is no lower clamp; in mode 1
     * prev is disabled at index 0, which keeps progIndex from going negative.
     */
    private double computeCurrentProg() {
    	double startProg = NativeLibGmw3dtpf.TParamData_GetStartProg(paramData);
    	double endProg = NativeLibGmw3dtpf.TParamData_GetEndProg(paramData);
    	double currProg = startProg + progIndex * 
							NativeLibGmw3dtpf.TParamData_GetStep(paramData);
    	if (NativeLibGdk0lang.ML_GT(currProg, endProg))
    		return endProg;

		return currProg;
    }

	/**
	 * The fix button is enabled again by the next updateViews, if the point is then valid.
	 */
	private void fixProgressive() {
		controller.finishEditing();
		fixProgButton.setEnabled(false);
	}

	/**
	 * Forwarded through the handler so the manager receives the point on the handler's thread. The
	 * message is dropped after onExit.
	 */
	@Override
	public void onEpochEnd() {
		super.onEpochEnd();
		ModineGraphHandler handler = graphHandler;
		if (handler != null)
	   		handler.obtainMessage(3, m_hSatData).sendToTarget();
	}
	
	/**
	 * Posts the epoch data as message 2 so the manager gets it on the handler's thread; the post
	 * is dropped after onExit.
	 */
	@Override
	public void onEpochProcessed() {
		super.onEpochProcessed();
		ModineGraphHandler handler = graphHandler;
		if (handler != null)
	   		handler.obtainMessage(2, m_oEpochData).sendToTarget();
	}

}
