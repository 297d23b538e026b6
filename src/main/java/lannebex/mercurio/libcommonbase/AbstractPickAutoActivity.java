/*
 * Guides the user to a target point in two modes that a ViewFlipper switches between: a radar/AR
 * page driven by an ArController2 and ArController pair, and a near page with coloured direction
 * arrows and a close-up JViewPickNear. Subclasses supply the target position, the pick data, the
 * view and AR setup, the refresh and the confirm action. Each onFlip either feeds the target to
 * the sensor controller (radar) or redraws the arrows (near), then lets checkThreshold switch
 * modes around nearDist. Orientation and bubble listeners are registered only while in near mode.
 * Exiting posts a message to a handler that finishes with RESULT_CANCELED and returns the point
 * handle.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ar.ArController;
import lannebex.mercurio.basesupport.ar.ArController2;
import lannebex.mercurio.basesupport.ar.ArEventListener;
import lannebex.mercurio.basesupport.ar.JViewAr;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;

public abstract class AbstractPickAutoActivity extends BaseCommActivity
        implements ArEventListener, BubbleSensorListener, TickListener {

    protected JViewPickNear viewNear;
    protected LinearLayout layBarInner;
    protected Button btnConfirm;
    protected Button btnExit;

    private Switch switchNames;
    private SeekBar barNoise;
    private JViewRadar radar;
    private SeekBar barMaxDist;
    private TextView txtName;
    private TextView txtDist;
    private TextView txtMaxDist;
    private TextView txtNoise;
    private Button btnName;
    private Button btnDist;
    private Button btnNames;
    private Button btnNoise;
    private Button btnRadar;
    private Button btnMaxDist;
    private Button barButton;
    private LinearLayout layMaxDist;

    private TextView upDownText;
    private TextView leftRightText;
    private TextView distOrText;
    private TextView distVrText;
    private Drawable redLeftArrow;
    private Drawable yellowLeftArrow;
    private Drawable greenLeftArrow;
    private Drawable redRightArrow;
    private Drawable yellowRightArrow;
    private Drawable greenRightArrow;
    private Drawable redUpArrow;
    private Drawable yellowUpArrow;
    private Drawable greenUpArrow;
    private Drawable redDownArrow;
    private Drawable yellowDownArrow;
    private Drawable greenDownArrow;
    private Drawable redDiagArrow;
    private Drawable yellowDiagArrow;
    private Drawable greenDiagArrow;
    private Drawable quotaArrow;
    private ViewFlipper viewFlipper;

    protected SoundPlayer soundPlayer;
    protected ArController sensorController;
    private ArController2 arController;

	protected LinearLayout layBar;

	boolean radarMode = true;
    private OrientationTracker orientationSensor = null;
	private ActivityHandler handler = null;
	/**
	 * Both listeners are attached in onCreate. Confirm defers to the subclass, and exit goes
	 * through the handler-based finish.
	 */
	View.OnClickListener confirmClickListener = new View.OnClickListener() { @Override public void onClick(View v) { onConfirmPick(); } };
	View.OnClickListener exitClickListener = new View.OnClickListener() { @Override public void onClick(View v) { showExitDialog(); } };
    protected long acquisHandle = 0;
    protected long selectedPoint = 0;
	/**
	 * Filled from the "pPtDaSelezAr" extra and sent back unchanged under the same key by
	 * finishWithResult.
	 */
	public long selectedPointHandle=0;
    protected int counter = 0;
    private double azimuth = 0.0;
    /**
     * Read from the ini once, when the instance is constructed. With the default 2.0,
     * checkThreshold switches to near mode below 1.8 and back to radar above 2.2.
     */
    private double nearDist = NativeLibGdk1io.GetDoubleValueFromIni("AR", "NearDist", 2.0);
    protected boolean pickPoints = false;

    /**
     * Finishes the referenced activity when it receives message 100.
     */
    static class ActivityHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive.
         */
        private WeakReference<AbstractPickAutoActivity> activity = null;
        public ActivityHandler(){
            // Do nothing.
        }
        public void setActivity(final WeakReference<AbstractPickAutoActivity> activity){
            this.activity = activity;
        }
        @Override
        public void handleMessage(final android.os.Message msg){
            switch(msg.what){
                case 100:
                    if(activity != null){
                        activity.get().finishWithResult();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgp_activity_mercurio_gpspickauto);
        
        soundPlayer = new SoundPlayer();

        viewFlipper = (ViewFlipper)findViewById(R.id.pickauto_viewFlipper);
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.pickauto_camera);
        JViewAr view = (JViewAr)findViewById(R.id.pickauto_view);
        btnName = (Button)findViewById(R.id.pickauto_btnName);
        txtName = (TextView)findViewById(R.id.pickauto_txtName);
        btnDist = (Button)findViewById(R.id.pickauto_btnDist);
        txtDist = (TextView)findViewById(R.id.pickauto_txtDist);
        btnNames = (Button)findViewById(R.id.pickauto_btnNames);
        switchNames = (Switch)findViewById(R.id.pickauto_swtNames);
        btnNoise = (Button)findViewById(R.id.pickauto_btnNoise);
        txtNoise = (TextView)findViewById(R.id.pickauto_txtNoise);
        barNoise = (SeekBar)findViewById(R.id.pickauto_barNoise);
        radar = (JViewRadar)findViewById(R.id.pickauto_radar);
        btnRadar = (Button)findViewById(R.id.pickauto_btnRadar);
        layMaxDist = (LinearLayout)findViewById(R.id.pickauto_layMaxDist2);
        txtMaxDist = (TextView)findViewById(R.id.pickauto_txtMaxDist);
        barMaxDist = (SeekBar)findViewById(R.id.pickauto_barMaxDist);
        btnMaxDist = (Button)findViewById(R.id.pickauto_btnMaxDist);
        layBar = (LinearLayout)findViewById(R.id.gpsar_layBar);
        layBarInner = (LinearLayout)findViewById(R.id.gpsar_layBarInner);
        barButton = (Button)findViewById(R.id.gpsar_btnBar);
        

        txtMaxDist.setTextColor(Color.WHITE);


        // Extras are read on every launch, a recreated one too. The same "pPtDaSelezAr" key is
        // used when returning the result.
		{
			Bundle extras = getIntent().getExtras();
			// Bundle.getLong returns 0 for an absent key, so a missing handle arrives as 0.
			selectedPointHandle = extras.getLong("pPtDaSelezAr");
            acquisHandle = extras.getLong("pAcquisPiccEx");
			
            pickPoints = extras.getBoolean("bPickPoints");
		}

        if(!pickPoints)
        {
            // When picking points, selectedPoint stays 0. Otherwise the passed handle is the point
            // to reach.
            selectedPoint = selectedPointHandle;
        }

        upDownText = (TextView)findViewById(R.id.pickauto_btnUpDown);
        leftRightText = (TextView)findViewById(R.id.pickauto_btnLeftRight);
        distOrText = (TextView)findViewById(R.id.pickauto_btnDistOr);
        distVrText = (TextView)findViewById(R.id.pickauto_btnDistVr);
        btnConfirm = (Button)findViewById(R.id.pickauto_btnConfirm);
        btnExit = (Button)findViewById(R.id.pickauto_btnExit);
        viewNear = (JViewPickNear)findViewById(R.id.pickauto_viewNear);


        redLeftArrow = getResources().getDrawable(R.drawable.lgp_pickredleft);
        yellowLeftArrow = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
        greenLeftArrow = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
        redRightArrow = getResources().getDrawable(R.drawable.lgp_pickredright);
        yellowRightArrow = getResources().getDrawable(R.drawable.lgp_pickyellowright);
        greenRightArrow = getResources().getDrawable(R.drawable.lgp_pickgreenright);
        redUpArrow = getResources().getDrawable(R.drawable.lgp_pickredup);
        yellowUpArrow = getResources().getDrawable(R.drawable.lgp_pickyellowup);
        greenUpArrow = getResources().getDrawable(R.drawable.lgp_pickgreenup);
        redDownArrow = getResources().getDrawable(R.drawable.lgp_pickreddown);
        yellowDownArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
        greenDownArrow = getResources().getDrawable(R.drawable.lgp_pickgreendown);
        redDiagArrow = getResources().getDrawable(R.drawable.lgp_pickreddiag);
        yellowDiagArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
        greenDiagArrow = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
        quotaArrow = getResources().getDrawable(R.drawable.lgp_pickquota);
        
        btnConfirm.setOnClickListener(confirmClickListener);
        btnExit.setOnClickListener(exitClickListener);

        BaseApplication app = (BaseApplication)getApplication();
        double xScale = app.getScaleFactor();

        // The base size of 30 is scaled by the application's scale factor. The result is a pixel
        // size, hence COMPLEX_UNIT_PX below.
        int scaleX = DimensionUtils.scaleDimension(getResources(), 30, xScale);

        upDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX);
        leftRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX);
        distOrText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX);
        distVrText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX);
        
        // The subclass hook runs after every view is looked up, and before the AR controllers that
        // use those views exist.
        initViews();
        
    	arController = new ArController2(this, this, surfaceView, view, 
    		btnRadar, radar, 
    		btnNames, switchNames, 
    		btnNoise, txtNoise, barNoise, 
    		btnMaxDist, barMaxDist, layMaxDist, txtMaxDist, 
    		btnName, txtName, btnDist, txtDist, 
    		layBar, layBarInner, barButton);

        Display display = getWindowManager().getDefaultDisplay();
        int screenRotation = display.getRotation();
        
        // Receives the current screen rotation and the inverse of pickPoints.
        sensorController = new ArController(this.arController, getApplication(), screenRotation, !pickPoints);

        // These eight values go to setup together with the two string keys, alongside the
        // max-distance bar and button passed above.
        int [] distances = {9, 12, 15, 24, 30, 45, 60, 90};
        
        arController.setup(this.sensorController, distances, "OPZ-PICCHET", "PICK_MAXDIST");
        
        // Runs after arController.setup, so subclasses see fully configured controllers.
        setupAr();
   		        
        // Fetched last. Any registerSensors call before this returns early on null, and the first
        // real registration happens in onResume.
        this.orientationSensor = ((BaseApplication)this.getApplication()).getOrientationTracker();
	}
    
    @Override
	public void onPause() {
		// The controller is suspended before listeners are removed, and super runs last.
		if(sensorController!=null)
			sensorController.suspend(true);
		unregisterSensors();
		super.onPause();
	}
    
    @Override
	public void onResume() {
		if(sensorController!=null)
			sensorController.resume(true);
		registerSensors();
		super.onResume();
	}
    
    @Override
    protected void onExit()
    {
    	sensorController.release();
        if(soundPlayer != null) soundPlayer.release();
    	super.onExit();
    }

    @Override
    protected void initCommands()
	{
        addCommand(new VoiceCommand(R.string.speechcommand_pickauto_confirm_name, R.string.speechcommand_pickauto_confirm_key)
        {
			@Override
			public boolean isEnabled() {
				// Confirming by voice is offered only on the near page. Back is always available.
				return !radarMode;
			}
			@Override
			public void execute() {
				onConfirmPick();
			}
        });
        addCommand(new VoiceCommand(R.string.speechcommand_pickauto_back_name, R.string.speechcommand_pickauto_back_key)
        {
			@Override
			public void execute() {
				showExitDialog();
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
        });
	}
    
    /**
     * Per-update step for subclasses. It updates the current page, may switch pages, and then asks
     * the subclass to refresh.
     */
    protected void onFlip()
    {
    	if(radarMode) {
    		applyTargetPoint();
    	} else {
    		updateArrows();
    	}
        checkThreshold();
    	refreshDisplay();
    }
    
    // Switches between radar and near view when the distance crosses nearDist (with hysteresis)
    private void checkThreshold()
    {
    	if(radarMode)
    	{
        	// txtDist holds the radar distance as text. The number before the first space is
        	// parsed, so "1.50 m" gives 1.5. Text with no space never triggers a switch.
        	String distStr = txtDist.getText().toString();
        	int pos = distStr.indexOf(" ");
        	if(pos!=-1)
        	{
        		double dist1 = NativeLibMercurio.parseDoubleOrDefault(distStr.substring(0, pos));     
            	
        		// The 0.9 and 1.1 factors leave a dead band around nearDist, so a distance
        		// hovering at the limit does not flip the page back and forth.
        		double dist2 = nearDist * 0.9;

        		if(NativeLibMercurio.isWithinLimit(dist1) && 
        				dist1 < dist2)
        		{
        			toggleMode();
        			updateArrows();
        		}
        	}
    	}
    	else
    	{
        	double dist1 = viewNear.getDist();
        	double dist2 = nearDist * 1.1;
        	
    		if(NativeLibMercurio.isWithinLimit(dist1) && 
    				dist1 > dist2)
    		{
    			// Writes the near distance into txtDist, so the radar page shows a current value
    			// right after switching back.
    			txtDist.setText(NativeLibMercurio.formatDouble(dist1, 0, 2));
    			toggleMode();
    			applyTargetPoint();
    		}
    	}
    }
    
    protected void toggleMode()
    {
    	// Listeners are removed while radarMode still has its old value, because unregisterSensors
    	// acts only in near mode. They are re-added after the flag flips. Going radar to near, the
    	// removal is a no-op and registration adds both listeners.
    	unregisterSensors();
    	radarMode = !radarMode;
    	if(radarMode)
    		sensorController.resume(false);
    	else
    		sensorController.suspend(false);
        registerSensors();
    	

    	// The radar page is assumed to sit before the near page in the flipper.
    	if(radarMode)
    		viewFlipper.showPrevious();
    	else
    		viewFlipper.showNext();
    }

	private void registerSensors() {
		if(orientationSensor == null) return;
		
		// Only the near page uses orientation and bubble updates. In radar mode, nothing is
		// registered.
		if(!radarMode)
		{
			orientationSensor.addOrientationListener(this, true);
	        orientationSensor.addBubbleListener(this, true);
		}
	}
	
	private void unregisterSensors() {
		if(orientationSensor == null) return;
		
		if(!radarMode)
		{
			orientationSensor.removeOrientationListener(this);
    		orientationSensor.removeBubbleListener(this);
		}
	}
	
	/**
	 * An inner class, so instances are tied to an activity instance. computeTarget returns it in
	 * world coordinates for setPosition.
	 */
	public class PointXyz
	{
        public double z;
        public double y;
        public double x;
	}

    protected abstract void initViews();

    private void applyTargetPoint() {
		PointXyz p = computeTarget();
		// A null target, or no controller, leaves the AR position unchanged.
		if( ( p != null ) && sensorController != null ) sensorController.setPosition(p.x, p.y, p.z);
	}
    
    protected abstract PointXyz computeTarget();
    
	/**
	 * mode picks the arrow colour: 0 red, 1 yellow, 2 green. Any other value leaves all three
	 * drawables null, which clears those icons. extraA to extraC are passed only to viewNear.
	 */
	public class PickInfo 
	{
		public int mode;
		public double distOr;
		public double distVr;
		public double north;
		public double east;
        public double extraA;
        public double extraB;
        public double extraC;
	}

    private void updateArrows(){
    	PickInfo info = computePickInfo();
    	if( info == null ) return;

        // If either offset fails isWithinLimit, both stay at 1.7E200. They are then non-negative,
        // so the up and right arrows show.
        double verUp = 1.7E200;
        double horRight = 1.7E200;
        double east = info.east;
        double north = info.north;
    	if(NativeLibMercurio.isWithinLimit(east) && 
				NativeLibMercurio.isWithinLimit(north))
		{
            // Rotate the offset into the device frame using the current azimuth
            double azi = Math.cos(azimuth);
            double azi2 = Math.sin(azimuth);
            
            // Math.cos and Math.sin take radians, so azimuth is used as radians. With azimuth 0,
            // north 3 and east 4, horRight is 3 (right) and verUp is 4 (up). With azimuth π/2,
            // horRight is −east and verUp is north.
            horRight = north * azi - east * azi2;
            verUp = north * azi2 + east * azi;
		}

    	Drawable verArrow = null; Drawable horArrow = null; Drawable diagArrows = null;
    	switch(info.mode)
    	{
    		case 0:
    			verArrow = verUp >= 0 ? redUpArrow : redDownArrow;
    			horArrow = horRight >= 0 ? redRightArrow : redLeftArrow;
    			diagArrows = redDiagArrow;
    			break;

    		case 1:
    			verArrow = verUp >= 0 ? yellowUpArrow : yellowDownArrow;
    			horArrow = horRight >= 0 ? yellowRightArrow : yellowLeftArrow;
    			diagArrows = yellowDiagArrow;
    			break;

    		case 2:
    			verArrow = verUp >= 0 ? greenUpArrow : greenDownArrow;
    			horArrow = horRight >= 0 ? greenRightArrow : greenLeftArrow;
    			diagArrows = greenDiagArrow;
    			break;
    	}
    	upDownText.setCompoundDrawablesWithIntrinsicBounds(null, verArrow, null, null);
        leftRightText.setCompoundDrawablesWithIntrinsicBounds(null, horArrow, null, null);
        distOrText.setCompoundDrawablesWithIntrinsicBounds(null, diagArrows, null, null);
        distVrText.setCompoundDrawablesWithIntrinsicBounds(null, quotaArrow, null, null);


        // The sign picks the arrow, and only the magnitude is shown as text.
        String verUpStr = NativeLibMercurio.formatDoubleFitted(Math.abs(verUp), 5, 3);
        upDownText.setText(verUpStr);
        String horRightStr = NativeLibMercurio.formatDoubleFitted(Math.abs(horRight), 5, 3);
        leftRightText.setText(horRightStr);
        String distOrStr = NativeLibMercurio.formatDoubleFitted(info.distOr, 5, 3);
        distOrText.setText(distOrStr);
        String distVrStr = NativeLibMercurio.formatDoubleFitted(info.distVr, 5, 3);
        distVrText.setText(distVrStr);
    	
        // viewNear receives the unrotated north/east. It rotates with the azimuth given in
        // onCompassChanged.
        viewNear.setPickInfo(info.distOr, info.north, info.east, info.mode, info.extraA, info.extraB, info.extraC);
    }
    
    protected abstract PickInfo computePickInfo();

    protected abstract void setupAr();

    protected abstract void refreshDisplay();

    protected abstract void onConfirmPick();

    @Override
    public void onCompassChanged(double azimuth) {
    	// Stored for the next updateArrows. viewNear gets the azimuth immediately.
    	this.azimuth = azimuth;
    	viewNear.setAzimuth(azimuth);
	}
    
	@Override
	public void onTick() {
		// Counts ticks from the TickListener interface. Nothing in this class reads the counter.
		counter++;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is routed to showExitDialog, and super.onKeyDown is skipped for that key.
			showExitDialog();
			return false;
		}
        
        return super.onKeyDown(keyCode, event);
    }

    protected void playAcquisitionSound()
	{
        if(soundPlayer != null) {
            // Status 1 plays the in-tolerance sound and 2 plays the found sound. Other values play
            // neither. The limit-error sound is checked separately and can play as well.
            int tollStatus = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(acquisHandle);
            if (tollStatus == 1) soundPlayer.playPointInToll();
            else if (tollStatus == 2) soundPlayer.playPointFind();

            if (NativeLibGmw5ucsa.AcquisPiccEx_GetTipoSound(acquisHandle)>0) {
                soundPlayer.playLimitError();
            }
        }
	}

    protected void showExitDialog()
	{
		// A new handler is made on each call. Its no-argument constructor binds it to the calling
		// thread's looper, so the finish runs later from the message queue, not inside this call.
		handler = new ActivityHandler();
        handler.setActivity(new WeakReference<AbstractPickAutoActivity>(this));
		Message message = new Message();
		message.what = 100;
        handler.sendMessage(message);
	}

    protected void finishWithResult()
	{
		Intent intent = new Intent();		
		intent.putExtra("pPtDaSelezAr", selectedPointHandle);
		// The result is RESULT_CANCELED with the point handle attached, whatever the selection
		// state.
		setResult(Activity.RESULT_CANCELED,intent);
		AbstractPickAutoActivity.this.finish();
	}

    /**
     * The listener callbacks from here to the end are accepted but ignored.
     */
    @Override
    public void onBubbleChanged(double northOffset, double eastOffset) {

    }

    @Override
    public void onMarkerClicked(int pitchroll) {

    }

    @Override
    public void onOrientationChanged(float[] acc, float[] mag) {

    }

    @Override
    public void onLabelClicked(int mode) {

    }
}
