package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.BasicControl;
import lannebex.mercurio.topbase.ContinuousModeControl;
import lannebex.mercurio.topbase.InstrumentControl;
import lannebex.mercurio.topbase.MirroredRotateControl;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Un fragment con funzioni di comando degli strumenti robotizzati
 *
 */
public class PickRobotFragment extends TopoPickBaseFragment {
	/** The native handle to the instrument object */
	protected long instrumentHandle;
	/** An object to control the functions of the instrument */
	protected InstrumentControl instrument;
	/** Geometry of the touch zones of the arrows image */
	protected TouchZones touchZones;
	/** The image to show the arrows */
	protected ImageView arrowsImage;
	/** Direct face button */
	protected Button rightButton;
	/** Reverse face button */
	protected Button leftButton;
	/** Scan button */
	protected Button scanButton;
	/** Absolute angle rotation button */
	protected Button angleButton;
	/** Select point button */
	protected ImageButton selectPointButton;
	/** Horizontal angle keyin */
	protected GEditTSAngle horizAngleEdit;
	/** Vertical angle keyin */
	protected GEditTSAngle vertAngleEdit;
	/** Ratio of density-independent pixels to pixels */
	private float pixelScale = 1;
	
	/** Constructor */
	public PickRobotFragment() {
		// The handle is read once per fragment instance. When it is zero no control object is
		// created, which is why the handlers test the handle before using instrument.
		instrumentHandle = NativeLibGmw8flce.GetStrumentiTop();
		touchZones = new TouchZones();
	}
	
	/**
	 * Creates the UI
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(
				R.layout.ltp_fragment_mercurio_topopickpagerobot, container,
				false);
		
		// Instrument controls
		if (instrumentHandle != 0) {
			// The protocol type picks the control class. Any type not listed falls back to the
			// generic InstrumentControl.
			int type = NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(instrumentHandle);
			switch (type) {
			case 0xbc2:
				instrument = new BasicControl(instrumentHandle);
				break;
			case 0x20021:
				instrument = new ContinuousModeControl(instrumentHandle);
				break;
			case 0x20024:
			case 0x20027:
			case 0x20028:
				instrument = new MirroredRotateControl(instrumentHandle);
				break;
			default:
				instrument = new InstrumentControl(instrumentHandle);
				break;
			}
		}
		
		// Find controls
		arrowsImage = (ImageView)rootView.findViewById(R.id.topopickpagerobot_ImgArrows);
		rightButton = (Button)rootView.findViewById(R.id.topopickpagerobot_btndritto);
		leftButton = (Button)rootView.findViewById(R.id.topopickpagerobot_btnrovescio);
		scanButton = (Button)rootView.findViewById(R.id.topopickpagerobot_btnopzscan);
		angleButton = (Button)rootView.findViewById(R.id.topopickpagerobot_btnang);
		selectPointButton = (ImageButton)rootView.findViewById(R.id.topopickpagerobot_btnselpnt);
		horizAngleEdit = (GEditTSAngle)rootView.findViewById(R.id.topopickpagerobot_edthorizang);
		vertAngleEdit = (GEditTSAngle)rootView.findViewById(R.id.topopickpagerobot_edtvertang);
		
		// Assign event handlers
		arrowsImage.setOnTouchListener(touchListener);
		rightButton.setOnClickListener(rightClick);
		leftButton.setOnClickListener(leftClick);
		scanButton.setOnClickListener(scanClick);
		angleButton.setOnClickListener(angleClick);
		selectPointButton.setOnClickListener(selectPointClick);
		
		refresh();
		
		// pixelScale converts view pixels into touch-zone units. For example, with density 2 and a
		// zone width of 300, px is 600 and the scale is 0.5, so a touch at pixel 400 becomes 200.
		float dp = touchZones.getWidth();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		pixelScale = touchZones.getWidth() / px;
		
		return rootView;
	}
	
	/**
	 * Called when the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Sets the angles on the UI
	 * @param horizAngle Horizontal angle
	 * @param vertAngle Vertical angle
	 */
	public void setAngles(double horizAngle, double vertAngle) {
		// Only the edit fields change here; the instrument moves only when the angle button is
		// pressed.
		horizAngleEdit.setValue(horizAngle);
		vertAngleEdit.setValue(vertAngle);
	}
	
	/**
	 * Called by the touch handler of the arrows image to send
	 * the touched position to the instrument in control coordinates
	 * @param x The touched position in screen coordinates
	 * @param y The touched position in screen coordinates
	 */
	protected void sendPosition(int x, int y) {
		// Convert coordinates
		short xCooCmd = 0;
		// A touch outside the frame leaves both values at 0.
		short yCooCmd = 0;
		if (touchZones.inFrame(x, y)) {
			// Maps the frame to -127..127: x at 0 gives -127, x at the full width gives 127, and y
			// is flipped so the top edge is +127. For example, width 200 and x 150 give
			// 150*254/200 - 127 = 63.
			xCooCmd = (short)(x * 254 / touchZones.getWidth() - 127);
			yCooCmd = (short)(127 - y * 254 / touchZones.getHeight());
			// Restrict the command to one axis depending on the touched zone
			if (touchZones.inCenter(x, y)) {
				xCooCmd = 0;
				yCooCmd = 0;
			} else if (touchZones.inEast(x, y) || touchZones.inWest(x, y)) {
				yCooCmd = 0;
			} else if (touchZones.inNorth(x, y) || touchZones.inSouth(x, y) || touchZones.inNorthEdge(x, y) || touchZones.inSouthEdge(x, y)) {
				xCooCmd = 0;
			} else if (touchZones.inWestEdge(x, y) || touchZones.inEastEdge(x, y)) {
				yCooCmd = 0;
			}
		}
		// Send command
		instrument.rotateHV(xCooCmd, yCooCmd);
	}
	
	/**
	 * Called on a touch event to send the current pointer position to the instrument
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Continue only if an instrument is found
			if (instrumentHandle == 0)
				return false;
			int xCooCmd = 0;
			int yCooCmd = 0;
			// Masking drops the pointer-index bits so the action compares correctly in multi-touch
			// events. Returning true on down keeps the later move and up events coming to this
			// listener.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float x = event.getX() * pixelScale;
				float y = event.getY() * pixelScale;
				// Round instead of truncating them
				xCooCmd = Math.round(x);
				yCooCmd = Math.round(y);
				sendPosition(xCooCmd, yCooCmd);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release a fixed position goes through sendPosition, so the zone rules applied
				// to (150,150) decide the last command sent.
				xCooCmd = 150;
				yCooCmd = 150;
				sendPosition(xCooCmd, yCooCmd);
				break;
			}
			return false;
		}
	};
	
	/**
	 * Called on direct face button click
	 */
	ThrottledClickListener rightClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// Continue only if an instrument is found
			if (instrumentHandle == 0)
				return;
			instrument.faceLeft();
		}
	};

	/**
	 * Called on reverse face button click
	 */
	ThrottledClickListener leftClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// Continue only if an instrument is found
			if (instrumentHandle == 0)
				return;
			instrument.faceRight();
		}
	};

	/**
	 * Called on scan option button click
	 */
	ThrottledClickListener scanClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// Motion is suspended before the scan options are shown.
			if (instrumentHandle != 0)
				stopMotion();
			mainDialog.openProfileSettings();
		}
	};

	/**
	 * Called on absolute angle rotation button click
	 */
	ThrottledClickListener angleClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// Continue only if an instrument is found
			if (instrumentHandle == 0)
				return;
			// Get angles to rotate
			double horiz = horizAngleEdit.getValue();
			double vert = vertAngleEdit.getValue();
			// Check whether they are valid
			if (NativeLibMercurio.isWithinLimit(horiz) && NativeLibMercurio.isWithinLimit(vert))
				instrument.rotateAbsolute(horiz, vert);
			else
				CustomToast.makeErrorToast(getActivity(), R.string.MsgAbsAng, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Called on select point button click
	 */
	ThrottledClickListener selectPointClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			mainDialog.openPunTree(false);
		}
	};

	public void stopMotion() {
		instrument.suspend();
	}

	public void resumeMotion() {
		if (instrumentHandle != 0)
			instrument.resume();
	}
	
}
