/*
 * Drives a motorised instrument from a touch pad and a few buttons. The constructor takes the
 * instrument handle from the native layer, and onCreateView picks an InstrumentControl subclass
 * from the protocol type and wires every widget. Because of this, presenter stays null whenever
 * handle is 0, and each action guarded by handle then does nothing. Touches on the arrows image
 * are scaled into the coordinate space of geometry. processTouch then classifies them by zone and
 * turns them into a horizontal and vertical speed pair sent through presenter.rotateHV.
 * clearMeasure and resumeMeasure let other code suspend or resume the presenter.
 */
package lannebex.mercurio.topmeasure;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.InstrumentControl;
import lannebex.mercurio.topbase.MirroredRotateControl;
import lannebex.mercurio.topbase.ContinuousModeControl;
import lannebex.mercurio.topbase.BasicControl;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class RobotMeasureFragment extends TopoAcquisBaseFragment {
	/**
	 * Native instrument handle; 0 means none was returned, and the touch, face and angle handlers
	 * then return early.
	 */
	protected long handle = 0;

    protected InstrumentControl presenter;

    protected ImageView arrowsImage;
    protected Button straightButton;
    protected Button reverseButton;
    protected Button scanOptionsButton;
    protected Button angleButton;
    protected ImageButton selectPointButton;

    protected GEditTSAngle horizAngleEdit;
    protected GEditTSAngle vertAngleEdit;

    protected TouchZones geometry;

    /**
     * Multiplier from touch pixels to geometry units; it stays 1 until onCreateView computes it.
     */
    private float touchScale = 1;

    public RobotMeasureFragment() {
        handle = NativeLibGmw8flce.GetStrumentiTop();
        geometry = new TouchZones();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagerobot, container, false);

        // With no handle the presenter is left null, so anything that calls it must first check
        // handle or presenter.
        if(handle!=0) {
            // The numeric protocol codes select the control class; any code not listed falls back
            // to the plain InstrumentControl.
            int type = NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(handle);
            switch(type) {
                case 3010:
                    presenter = new BasicControl(handle);
                    break;

                case 131105:
                    presenter = new ContinuousModeControl(handle);
                    break;

                case 131108:
                case 131111:
                case 131112:
                    presenter = new MirroredRotateControl(handle);
                    break;

                default:
                    presenter = new InstrumentControl(handle);
                    break;
            }
        }

		arrowsImage = (ImageView)view.findViewById(R.id.TopAcqPageRobot_ImgArrows);
		straightButton = (Button)view.findViewById(R.id.TopAcqPageRobot_BtnDritto);
		reverseButton = (Button)view.findViewById(R.id.TopAcqPageRobot_BtnRovescio);
		scanOptionsButton = (Button)view.findViewById(R.id.TopAcqPageRobot_BtnOpzScan);
		angleButton = (Button)view.findViewById(R.id.TopAcqPageRobot_BtnAng);
		selectPointButton = (ImageButton)view.findViewById(R.id.TopAcqPageRobot_BtnSelPnt);

		horizAngleEdit = (GEditTSAngle)view.findViewById(R.id.TopAcqPageRobot_EdtHorizAng);
		vertAngleEdit = (GEditTSAngle)view.findViewById(R.id.TopAcqPageRobot_EdtVertAng);
		
		arrowsImage.setOnTouchListener(touchListener);
		straightButton.setOnClickListener(startClickListener);
		reverseButton.setOnClickListener(stopClickListener);
		scanOptionsButton.setOnClickListener(resetClickListener);
		angleButton.setOnClickListener(angleClickListener);
		selectPointButton.setOnClickListener(selectPointClickListener);

        // inizializza il fattore di scala per le coordinate del touch event
        {
            // applyDimension gives px = dp * density, so touchScale = width / (width * density) =
            // 1/density whatever the width; at density 2 a touch at pixel 300 maps to 150.
            float dp = geometry.getWidth();
            Resources r = getResources();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
            touchScale = geometry.getWidth()/px;
        }

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes into the two angle editors, which exist only after onCreateView has bound them.
     */
    public void setAngles(double horiz, double vert) {
        horizAngleEdit.setValue(horiz);
        vertAngleEdit.setValue(vert);
    }

    // gestione touch
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without an instrument the touch is not consumed and no speed is ever sent.
			if(handle == 0)
                return false;
			
			// Masking strips the pointer index bits so the action can be compared with the plain
			// constants.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: 
            case MotionEvent.ACTION_MOVE:
        	    // Raw view pixels are scaled into geometry units before the zone tests; returning
        	    // true for DOWN keeps the later MOVE and UP events of the gesture coming to this
        	    // listener.
        	    float eventX = event.getX() * touchScale;
        	    float eventY = event.getY() * touchScale;

        	    int x = Math.round(eventX);
        	    int y = Math.round(eventY);

        	    processTouch(x, y);
        	    return true;            	

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	// On release or cancel the fixed point (150, 150) is passed through processTouch,
            	// and the event is reported as not consumed.
            	processTouch(150, 150);
            	break;
			}
			
			return false;
		}
	};

    /**
     * Turns a point in geometry units into two speeds in the range -127..127 and passes them to
     * the presenter.
     */
    protected void processTouch(int eventX, int eventY) {
        short sHorizSpeed = 0;
        short sVertSpeed = 0;

        if(geometry.hitFrame(eventX, eventY)) {
            // Linear map across the frame: x = 0 gives -127, x = width/2 gives 0, x = width gives
            // 127; vertically y = 0 gives 127 and y = height gives -127, so up is positive.
            short sFullHorizSpeed = (short)(127*2*eventX/geometry.getWidth()-127);
            sVertSpeed = (short)(127-(127*2*eventY/geometry.getHeight()));

            // Zones are tested in order and the first hit wins: center leaves both speeds 0;
            // right, left and their edges keep only horizontal speed; top, bottom and their edges
            // keep only vertical speed; any other point in the frame keeps both.
            if(geometry.hitCenter(eventX, eventY))
        	    sVertSpeed = 0;
            else if(geometry.hitRight(eventX, eventY)) {
                sHorizSpeed = sFullHorizSpeed;
        	    sVertSpeed = 0;
            }
            else if(geometry.hitLeft(eventX, eventY)) {
                sHorizSpeed = sFullHorizSpeed;
        	    sVertSpeed = 0;
            }
            // solo movimento verticale
            else if(geometry.hitTop(eventX, eventY))
        	    ;
            else if(geometry.hitBottom(eventX, eventY))
        	    ;
            else if(geometry.hitTopEdge(eventX, eventY))
        	    ;
            else if(geometry.hitBottomEdge(eventX, eventY))
        	    ;
            else if(geometry.hitLeftEdge(eventX, eventY)) {
                sHorizSpeed = sFullHorizSpeed;
                sVertSpeed = 0;
            }
            else if(geometry.hitRightEdge(eventX, eventY)) {
                sHorizSpeed = sFullHorizSpeed;
                sVertSpeed = 0;
            }
            else
                sHorizSpeed = sFullHorizSpeed;
        }

        // A point outside the frame arrives here with both speeds 0; rotateHV is called for every
        // touch that gets this far.
        presenter.rotateHV(sHorizSpeed, sVertSpeed);
    }
	
	/**
	 * straightButton calls faceLeft through this listener and reverseButton calls faceRight
	 * through the stop listener.
	 */
	ThrottledClickListener startClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
            if(handle == 0)
                return;

            presenter.faceLeft();
		}
	};

	ThrottledClickListener stopClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
            if(handle == 0)
                return;

            presenter.faceRight();
        }
	};
	
	ThrottledClickListener resetClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {        
            // Suspends the presenter, if any, before the scan options open.
            if(presenter != null)
                clearMeasure();
            // The profile screen opens even when no presenter exists.
            activity.showProfileForTopogModel();
		}
	};
	
	ThrottledClickListener angleClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
            if(handle == 0)
                return;

            // Both editors are checked with the same message title; && skips the vertical check
            // once the horizontal one fails, and rotation runs only when both pass.
            String titolo = getResources().getString(R.string.MsgAbsAng);

            if(horizAngleEdit.checkValid(titolo)
            && vertAngleEdit.checkValid(titolo))
                presenter.rotateAbsolute(horizAngleEdit.getValue(), vertAngleEdit.getValue());
		}
	};

	ThrottledClickListener selectPointClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Not guarded by handle, so point selection is available without an instrument.
			activity.startSelectPoint(false);
		}
	};

    /**
     * Requires presenter to be non-null; resumeMeasure instead skips the call when it is null.
     */
    public void clearMeasure() {
        presenter.suspend();
    }

    public void resumeMeasure() {
        if(presenter != null)
            presenter.resume();
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
