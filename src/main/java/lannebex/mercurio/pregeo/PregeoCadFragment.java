/*
 * Hosts a CAD surface on which the user picks points or entities, step by step, for the tolerance
 * dialog that owns it; the dialog's type (1, 2 or 3) chooses the messages and how the result is
 * built. onCreateView binds the CAD view and the host dialog, starts the engine through the
 * superclass, saves three engine flags and forces selection lock, then wires the toolbar and step
 * buttons. onFinishing puts the saved flags back. The Next button either advances a step or, on
 * the last step, gathers ids and passes them to the dialog's finishWithIds. Step count, step
 * changes and canGoBack are overridable hooks whose base versions do nothing useful alone.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

import java.util.ArrayList;

/**
 * Base fragment for Pregeo TollGraph
 * required to group common functionality
 *
 */
public class PregeoCadFragment extends JMercurioCADFragment implements 
CadFragmentCallback{
	/**
	 * The same view object as the inherited surface field, cast to the Pregeo subtype so its
	 * selection and zoom helpers can be called.
	 */
	protected JViewControlCADSurfacePregeo cadView;
	/**
	 * Host activity, cast in onCreateView; its type field drives all step text and the final
	 * selection branch.
	 */
	JDlgPregeoTollGraph tollDialog;
	boolean selecting;
	Button zoomWinButton;
	Button maxExtButton;
	Button precViewButton;
	Button scaleButton;
	TextView messageView;
	Button nextButton;
	Button prevButton;
	/**
	 * Current step index, 0-based in updateStepUi; only subclass code through onStepChanged can
	 * change it, since this class never assigns it.
	 */
	int step;
	
	/**
	 * Engine flags read before the selection lock is forced, kept so onFinishing can restore them.
	 */
	private boolean savedLock;
	private boolean savedSelectionLock;
	private boolean savedZoomWindow;
	
	//Steps
	protected final int STEP_1 = 1;
	protected final int STEP_2 = 2;
	protected final int STEP_3 = 3;
	protected final int STEP_4 = 4;
	protected final int STEP_5 = 5;
	
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate(R.layout.lpg_fragment_mercurio_pregeo_cad, container, false);

		surface = (JMercurioCADSurfaceEntity)view.findViewById(R.id.pregeo_cad_surfcadView);
		cadView = (JViewControlCADSurfacePregeo)surface;
		
		cadView.setParent(this);
		
		// The host activity must be a JDlgPregeoTollGraph, or this cast throws ClassCastException.
		tollDialog = (JDlgPregeoTollGraph)getActivity();
		
		//Initialize cad manipulation mechanisms
		cadView.setViewControlVars(this, false, false);
		
		//Initialize cad engine
		super.onCreateView(inflater, container, savedInstanceState);
		
		cadView.cycleSnapMode(false);
		
		//set selection lock
		long engineHandle = cadView.engineHandle;
		// engineHandle is read after the super call, which initializes the engine, so the saved
		// flags come from the live engine.
		savedLock = NativeLibGcd6cden.GcadEng_GetLock(engineHandle);
		savedSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(engineHandle);
		savedZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engineHandle);
		
		// onFinishing passes the saved lock, selection lock and zoom-window flags back in this
		// same argument order.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(engineHandle, true, false, true);
		
		//Get layout elements
		zoomWinButton = (Button)view.findViewById(R.id.pregeo_cad_btnZoomWin);
		maxExtButton = (Button)view.findViewById(R.id.pregeo_cad_btnMaxExt);
		precViewButton = (Button)view.findViewById(R.id.pregeo_cad_btnPrecView);
		scaleButton = (Button)view.findViewById(R.id.pregeo_cad_btnScale);
		messageView = (TextView)view.findViewById(R.id.pregeo_cad_message);
		nextButton = (Button) view.findViewById(R.id.pregeo_cad_btnNext);
		prevButton = (Button)view.findViewById(R.id.pregeo_cad_btnPrev);

		//Setup elements
		zoomWinButton.setOnClickListener(toolbarListener);
		maxExtButton.setOnClickListener(toolbarListener);
		precViewButton.setOnClickListener(toolbarListener);
		scaleButton.setOnClickListener(toolbarListener);
		nextButton.setOnClickListener(nextListener);
		prevButton.setOnClickListener(prevListener);
		
		updateScaleButton();
		// Step 0 UI also disables the Previous button, since the guard is newStep > 0.
		updateStepUi(0);
		
		return view;
	}	

	@Override	
	protected void onFinishing() {
		//reset selection lock
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadView.engineHandle, savedLock, savedSelectionLock, savedZoomWindow);
		
		super.onFinishing();
	}
	
	/**
	 * Dispatches by view id; the scale icon is refreshed after every click so it follows
	 * toggleScale.
	 */
	ThrottledClickListener toolbarListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if (cadView == null) {
				return;
			}
			int id = v.getId();
			if (id == R.id.pregeo_cad_btnZoomWin) {
				cadView.viewZoomWindow();
			} else if (id == R.id.pregeo_cad_btnMaxExt) {
				cadView.zoomToBounds(0, 0, 0, 0);
			} else if (id == R.id.pregeo_cad_btnPrecView) {
				cadView.zoomPrevious();
			} else if (id == R.id.pregeo_cad_btnScale) {
				cadView.toggleScale();
			}
			updateScaleButton();
		}
    };
    
	/**
	 * On the last step, finishing also needs canGoBack to be true; if it is false the click does
	 * nothing.
	 */
	ThrottledClickListener nextListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			if(isLastStep()){
				if(canGoBack()){
					ArrayList<Long> cadPointIds = new ArrayList<Long>();

					setSelecting(false);
					//reset origin of selection rectangle
					cadView.resetSelectionOrigin();
					// Type 2 appends the single Riga7 selection to the dialog's existing list;
					// type 3 needs this fragment to be a JPregeoTollObjDistViewControlCAD or the
					// cast throws; any other type rebuilds the list from the current selection.
					if(tollDialog.type == 2){
						long iPointID = cadView.getRiga7Sel();
						tollDialog.selectedIds.add(iPointID);
					}
					else if(tollDialog.type == 3){
						((JPregeoTollObjDistViewControlCAD)PregeoCadFragment.this).createPoints(tollDialog.selectedIds);
					}
					else{
						ArrayList<Long> selectedEntities = new ArrayList<Long>();
						cadView.collectSelectedPoints(cadPointIds, selectedEntities);
						//Store to profilo the correct points selected
						tollDialog.selectedIds = new ArrayList<Long>();

						for (int i = 0; i < selectedEntities.size(); i++) {

							// Each selected entity handle is mapped to the user data stored on it
							// in the engine, so the dialog gets those ids rather than engine
							// handles.
							long id = NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(cadView.engineHandle, (long)selectedEntities.get(i));

							tollDialog.selectedIds.add(id);
						}
					}
					
					//Finish select
					tollDialog.finishWithIds(tollDialog.selectedIds);
					
				}
			}else{
				// nextStep moves only when canGoBack is true; the UI is refreshed from getStep
				// either way.
				nextStep();
				updateStepUi(getStep());
			}
		}
	};    
	
	ThrottledClickListener prevListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// previousStep ignores the click at step 0.
			previousStep();
			updateStepUi(getStep());
		}
	};
    
	@Override
	public void onCadStart () {
		updateScaleButton();
	}
	
	/** Updates the scale button icon. */
	public void updateScaleButton () {
		scaleButton.setCompoundDrawablesWithIntrinsicBounds((cadView.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff), 0, 0, 0);
	}
	
    @Override
    public void onSaveInstanceState(Bundle saveMyInst)	{
    	// Saves whether a point is currently selected under "bIsInSelectionMode".
    	saveMyInst.putBoolean("bIsInSelectionMode", cadView.hasSelectedPoint());
     
        super.onSaveInstanceState(saveMyInst);
    }	
	
    
	/**
	 * Base count of 0 makes isLastStep true only at step -1.
	 */
	public int getStepCount() {
		return 0;
	}

    /**
     * Only asks onStepChanged for step + 1, and only when canGoBack is true; step itself is left
     * for the override to update.
     */
    public void nextStep() {
		if (canGoBack()) {
			onStepChanged(step + 1);
		}
	}

	public void previousStep() {
		if (step > 0) {
			onStepChanged(step - 1);
		}
	}

	/**
	 * Hook called with the requested step; the base does nothing, so step stays put unless
	 * overridden.
	 */
	protected void onStepChanged(int newStep) {
	}

	public int getStep() {
		return step;
	}

	/**
	 * For example, with 3 steps the last step is index 2.
	 */
	public boolean isLastStep() {
		return getStep() == getStepCount() - 1;
	}
	
	public void setSelecting(boolean selecting){
		this.selecting = selecting;
	}
	
	public long getSelectedEntityId() {
		return 0;
	}
	
	/**
	 * Posted to the UI thread so it can be called from a non-UI thread. Only these pairs change
	 * the views: type 1 at STEP_1, type 2 at STEP_5, type 3 at STEP_1 to STEP_4; type 3 STEP_2
	 * sets the text but leaves Next as it was.
	 */
	public void showStepTitle(final int stepIndex){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Dist from POINT
				if(tollDialog.type == 1 && stepIndex == STEP_1){
					messageView.setText(R.string.PregeoTollDist_Title1);
					nextButton.setEnabled(true);
				}
				if(tollDialog.type == 2 && stepIndex == STEP_5){
					messageView.setText(R.string.PregeoTollDist_Title2);
					nextButton.setEnabled(true);
				}				
				//Dist from OBJECT
				if(tollDialog.type == 3){
					switch (stepIndex) {
						case STEP_1:{
							messageView.setText(R.string.PregeoTollDist_Title5);
							nextButton.setEnabled(true);
							break;
						}
						case STEP_2:{
							messageView.setText(R.string.PregeoTollDist_Title3);
							break;
						}
						case STEP_3:{
							messageView.setText(R.string.PregeoTollDist_Title4);
							nextButton.setEnabled(true);
							break;
						}
						case STEP_4:{
							messageView.setText(R.string.PregeoTollDist_Title6);
							nextButton.setEnabled(true);
							break;
						}
					}//switch
				}//if type=3 OBJ DIST
			}
		});
	}
	
	/**
	 * Sets the prompt for the step and disables Next where the user must still pick something;
	 * type 3 always disables Next, and types 1 and 2 disable it only at step 0.
	 */
	protected void updateStepUi( int newStep ) {

		/* DISTANZA DA PUNTO INIZIALE */
		if(tollDialog.type == 1){
			//Select point step
			if(newStep == 0){
				messageView.setText(R.string.PregeoTollDist_Step0Dist);
				nextButton.setEnabled(false);
			}else{
				messageView.setText(R.string.PregeoTollDist_Step1Dist);
			}
		}
		/* DISTANZA DA SUPERFICIE A CAVALLO DI UNA RETTA */
		if(tollDialog.type == 2){
			if(newStep == 0){
				messageView.setText(R.string.PregeoTollDist_Step0Superf);
				nextButton.setEnabled(false);
			}
		}
		/* DISTANZA TRA OGGETTI */
		if(tollDialog.type == 3){
			if(newStep == 0){
				messageView.setText(R.string.PregeoTollDist_Step0ObjDist);
			}
			if(newStep == 1){
				messageView.setText(R.string.PregeoTollDist_Step1ObjDist);
			}
			if(newStep == 2){
				messageView.setText(R.string.PregeoTollDist_Step2ObjDist);
			}
			nextButton.setEnabled(false);
		}
		
		//Enable back button
		prevButton.setEnabled(newStep > 0);
		
	}

	/**
	 * Also gates nextStep and the final selection in nextListener.
	 */
	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void onNewOriDialogClosed() {}

	@Override
	public void onGisTypePointCreated() {}

	@Override
	public void onOtherTypePointCreated() {}

	@Override
	public void onGraphicPointCreated() {}

	@Override
	public void onPointSelected() {}
}
