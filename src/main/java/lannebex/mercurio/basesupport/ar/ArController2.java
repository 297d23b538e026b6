/*
 * Connects the views of an augmented-reality screen (a surface, an overlay view, an optional radar
 * and several collapsible panels) to an ArController and an ArEventListener, and passes drawing
 * calls on to those views. The constructor only stores view references, and setup must run before
 * any touch, click or seek handling works, because setup installs every listener, loads the stored
 * max-distance index and restores the panel states. Each panel toggle flips its views' visibility,
 * sets its button to "-" when open or "+" when closed, and writes the new state to the
 * "ArUiManager" ini section, which restoreStates reads on the next setup. Taps on the overlay or
 * radar select a marker through the controller and notify the listener.
 */
package lannebex.mercurio.basesupport.ar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class ArController2
{
	/**
	 * Receives label and marker taps; when it is null the overlay touch handler consumes nothing.
	 */
	ArEventListener listener;
	private ArController controller;

	private Activity activity;
	private SurfaceView surfaceView;
	private JViewAr arView;
	private Button radarButton;
	private JViewRadar radarView;
	private Button namesButton;
	private Switch namesSwitch;
	private Button noiseButton;
	private TextView noiseLabel;
	private SeekBar noiseSeekBar;
	private LinearLayout maxDistLayout;
	private Button maxDistButton;
	private SeekBar distanceSeekBar;
	private TextView distanceValueText;
	private Button nameButton;
	private TextView nameLabel;
	private Button distButton;
	private TextView distLabel;
	private LinearLayout overlayLayout;
	private LinearLayout barLayout;
	private Button barButton;

	/**
	 * Maximum distances indexed by the distance seek bar position; setup must set it before
	 * setMaxDistIndex or getDistanceLabel run, since both read its length.
	 */
	private int[] distances = null;
	/**
	 * Ini location of the selected distance index; setup calls isEmpty on both strings whenever a
	 * seek bar and a non-empty distances array are present.
	 */
	private String iniSection;
	private String iniKey;

	/**
	 * Stores the views only; any view checked for null in setup may be left out, but the surface
	 * and overlay views are used without checks.
	 */
	public ArController2(Activity activity_, ArEventListener listener_,
		SurfaceView surfaceView_, JViewAr arView_, Button radarButton_, JViewRadar radar_view, Button namesButton_,
		Switch namesSwitch_, Button noiseButton_, TextView noiseLabel_, SeekBar noiseSeekBar_, Button maxDistButton_,
		SeekBar distanceSeekBar_, LinearLayout maxDistLayout_, TextView distanceValueText_, Button nameButton_,
		TextView nameLabel_, Button distButton_, TextView distLabel_, LinearLayout overlayLayout_, LinearLayout barLayout_,
		Button barButton_ )
	{
		activity = activity_;
		listener = listener_;
		surfaceView = surfaceView_;
		arView = arView_;
		radarButton = radarButton_;
		radarView = radar_view;
		namesButton = namesButton_;
		namesSwitch = namesSwitch_;
		noiseButton = noiseButton_;
		noiseLabel = noiseLabel_;
		noiseSeekBar = noiseSeekBar_;
		maxDistLayout = maxDistLayout_;
		maxDistButton = maxDistButton_;
		distanceSeekBar = distanceSeekBar_;
		distanceValueText = distanceValueText_;
		nameButton = nameButton_;
		nameLabel = nameLabel_;
		distButton = distButton_;
		distLabel = distLabel_;
		overlayLayout = overlayLayout_;
		barLayout = barLayout_;
		barButton = barButton_;
	}

	/**
	 * Later calls that touch arView, radarView or the seek bar rely on this having run, since the
	 * controller and all listeners are attached here.
	 */
	public void setup(ArController controller_, int[] distances_, String iniSection_, String iniKey_)
	{
		controller = controller_;

		arView.setManager(controller);

		arView.setOnTouchListener(arTouchListener);

		if (radarButton != null)
			radarButton.setOnClickListener(radarToggle);

		if (radarView != null)
			radarView.setOnTouchListener(radarTouchListener);

		if (maxDistButton != null)
			maxDistButton.setOnClickListener(maxDistToggle);

		if (distanceSeekBar != null)
			distanceSeekBar.setOnSeekBarChangeListener(distanceSeekListener);

		if (namesButton != null)
			namesButton.setOnClickListener(namesToggle);

		if (namesSwitch != null)
			namesSwitch.setOnCheckedChangeListener(switchListener);

		if (noiseButton != null)
			noiseButton.setOnClickListener(noiseToggle);

		// The noise bar is only a display, moved through setDistanceProgress and never dragged by
		// the user.
		if (noiseSeekBar != null)
			noiseSeekBar.setEnabled(false);

		if (nameButton != null)
			nameButton.setOnClickListener(nameToggle);
		if (distLabel != null)
			distLabel.setLines(1);

		if (distButton != null)
			distButton.setOnClickListener(distToggle);

		if (barButton != null)
			barButton.setOnClickListener(barToggle);

		distances = distances_;
		iniSection = iniSection_;
		iniKey = iniKey_;

		if (distanceSeekBar != null && distances != null && distances.length > 0)
		{
			int idx = 0;

			// With an empty section or key nothing is read and the first distance is used.
			if (!iniSection.isEmpty() && !iniKey.isEmpty())
				idx = NativeLibGdk1io.GetIntValueFromIni(iniSection, iniKey, 0);

			// A stored index outside the current array falls back to 0; for example, with 5
			// distances a stored 7 becomes 0.
			if (idx < 0 || idx >= distances.length)
				idx = 0;

			// Positions 0 to length-1 map one-to-one onto the array, so 4 distances give a maximum
			// of 3.
			distanceSeekBar.setMax(distances.length - 1);
			// setProgress reports only a change, so the stored index is applied to the views here,
			// with fromUser false, and not written back to the ini.
			distanceSeekBar.setProgress(idx);
			updateDistance(false);
		}

		restoreStates();
	}

	/**
	 * Panels are assumed open unless the ini says otherwise (default true), so only stored closed
	 * states are applied, and each one writes false back. A panel whose button is null is skipped;
	 * closing the radar also touches maxDistLayout and maxDistButton, so those must exist whenever
	 * radarButton does.
	 */
	private void restoreStates()
	{
		if (radarButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "RadarOpen", true))
			setRadarOpen(false);
		if (maxDistButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "MaxDistOpen", true))
			setMaxDistOpen(false);
		if (namesButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NamesOpen", true))
			setNamesOpen(false);
		if (distButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "DistOpen", true))
			setDistOpen(false);
		if (barButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "BarOpen", true))
			setBarOpen(false);
		if (noiseButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NoiseOpen", true))
			setNoiseOpen(false);
		if (nameButton != null && !NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NameOpen", true))
			setNameOpen(false);
	}

	public SurfaceHolder getHolder()
	{
		return surfaceView.getHolder();
	}

	public void setRadarAngle(double angle)
	{
		if (radarView != null)
			radarView.setViewAngle(angle);
	}

	/**
	 * The same text also goes to the overlay's label id -1, so it shows even when nameLabel is
	 * null.
	 */
	public void setNameText(String text)
	{
		if (nameLabel != null)
			nameLabel.setText(text);
		setLabelText(-1, text);
	}

	public void setDistanceText(double distance)
	{
		// The overlay label gets this number with " m" appended unless the formatted string is
		// empty, while distLabel gets the unit-aware text below, so the two may read differently.
		String digits = NativeLibMercurio.formatDouble(distance, 0, 2);
		String distStr = digits;
		if (!"".equals(distStr))
			distStr = distStr + " m";
		if (distLabel != null)
		{
			String s = NativeLibGdk0lang.MeasUnitUtils_ValueToString(distance,
					NativeLibGdk0lang.enumMeasUnitValue.eMuvDist.m_iValue, -1,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
			distLabel.setText(s);
		}
		setLabelText(-2, distStr);
	}

	/**
	 * Indexes past the end are ignored, but negative ones are not checked. Both the overlay and
	 * the radar get the same distance so their scales agree.
	 */
	public void setMaxDistIndex(int index)
	{
		if (index >= distances.length)
			return;
		double dist = distances[index];
		arView.setMaxDist(dist);
		if (radarView != null)
			radarView.setMaxDist(dist);

	}

	/**
	 * Returns an empty string for an index past the end, otherwise the formatDistance text for
	 * that entry.
	 */
	public String getDistanceLabel(int index)
	{
		if (index >= distances.length)
			return "";

		int max_dist = distances[index];
		return formatDistance(max_dist);
	}

	/**
	 * Uses integer division, so thirds round down: 60 gives "20-40-60", 50 gives "16-32-50", 300
	 * gives "100...300" and 1500 gives "... 1500".
	 */
	public static String formatDistance(int max_dist)
	{
		int third = max_dist / 3;

		if (max_dist < 100)
			return third + "-" + (third * 2) + "-" + max_dist;
		else if (max_dist < 1000)
			return "" + third + "..." + max_dist;
		else
			return "... " + max_dist;
	}

	public void setDrawNames(boolean draw_names)
	{
		arView.setDrawNames(draw_names);
	}

	/**
	 * Moves the noise bar and colours its thumb: above 15 it is red, 15 or below it is green.
	 * Nothing happens when the noise bar is absent.
	 */
	public void setDistanceProgress(int progress)
	{

		if (noiseSeekBar == null)
			return;
		noiseSeekBar.setProgress(progress);
		int drawable;
		if (progress > 15)
			drawable = R.drawable.thumb_red;
		else
			drawable = R.drawable.thumb_green;
		Drawable thumb = this.activity.getResources().getDrawable(
			drawable);
		noiseSeekBar.setThumb(thumb);
	}

	/**
	 * Both views' parents must use RelativeLayout params for these casts; the surface and the
	 * overlay get the same size so markers drawn on top line up with the surface.
	 */
	public void resize(int w, int h)
	{
		RelativeLayout.LayoutParams svlp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		svlp.width = w;
		svlp.height = h;
		surfaceView.setLayoutParams(svlp);
		surfaceView.invalidate();

		RelativeLayout.LayoutParams lvlp = (RelativeLayout.LayoutParams) arView.getLayoutParams();
		lvlp.width = w;
		lvlp.height = h;
		arView.setLayoutParams(lvlp);
		arView.invalidate();

		if (overlayLayout != null)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;

			// shift the overlay by half of the unused screen width
			RelativeLayout.LayoutParams olvlp = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
			// The shift is assigned rather than added, so repeated calls give the same margin. For
			// example, a 1080 px screen and w = 720 gives 180.
			olvlp.rightMargin = (screenWidth - w) / 2;
			overlayLayout.setLayoutParams(olvlp);
			overlayLayout.invalidate();
		}
	}

	/**
	 * Empties the overlay markers and, if present, the radar points; new ones come through
	 * addMarker and updateRadar.
	 */
	public void clearAll()
	{
		arView.clearMarkers();
		if (radarView != null)
			radarView.clear();
	}

	/**
	 * Requests a redraw of the overlay and, if present, the radar.
	 */
	public void invalidateAll()
	{
		arView.invalidate();
		if (radarView != null)
			radarView.invalidate();
	}

	public void addMarker(int label, int group, String name, double latitude, boolean highlighted,
		int color)
	{
		arView.addMarker(label, group, name, latitude, highlighted, color);
	}

	public void setPointerAngle(float angle)
	{
		arView.setPointerAngle(angle);
	}

	public void updateRadar(double azimuth, double lateralDistance, boolean highlighted)
	{
		if (radarView != null)
			radarView.addPoint(azimuth, lateralDistance, highlighted);
	}

	public void setLine(int enable, int elevation, int azimuth, int distance)
	{
		arView.setLine(enable, elevation, azimuth, distance);
	}

	/**
	 * Setting text for label ids -1 and -2 is also done by setNameText and setDistanceText.
	 */
	public void setLabelText(int label, String text)
	{
		arView.setLabelText(label,text);
	}

	/**
	 * Every open or close writes its state, so the panel opens in the same state after the next
	 * setup.
	 */
	private void setNamesOpen(boolean open)
	{
		if (open)
		{
			namesSwitch.setVisibility(View.VISIBLE);
			namesButton.setText("-");
		}
		else
		{
			namesSwitch.setVisibility(View.GONE);
			namesButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NamesOpen", open);
	}

	private void setNoiseOpen(boolean open)
	{
		if (open)
		{
			noiseSeekBar.setVisibility(View.VISIBLE);
			noiseLabel.setVisibility(View.VISIBLE);
			noiseButton.setText("-");
		}
		else
		{
			noiseSeekBar.setVisibility(View.GONE);
			noiseLabel.setVisibility(View.GONE);
			noiseButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NoiseOpen", open);
	}

	/**
	 * Closing the radar also hides the max-distance panel and marks its button "+", but leaves the
	 * stored MaxDistOpen value unchanged; opening the radar does not reopen that panel.
	 */
	private void setRadarOpen(boolean open)
	{
		if (open)
		{
			radarView.setVisibility(View.VISIBLE);
			radarButton.setText("-");
		}
		else
		{
			radarView.setVisibility(View.GONE);
			radarButton.setText("+");
			maxDistLayout.setVisibility(View.GONE);
			maxDistButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "RadarOpen", open);
	}

	private void setMaxDistOpen(boolean open)
	{
		if (open)
		{
			maxDistLayout.setVisibility(View.VISIBLE);
			maxDistButton.setText("-");
		}
		else
		{
			maxDistLayout.setVisibility(View.GONE);
			maxDistButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "MaxDistOpen", open);
	}

	private void setNameOpen(boolean open)
	{
		if (open)
		{
			nameLabel.setVisibility(View.VISIBLE);
			nameButton.setText("-");
		}
		else
		{
			nameLabel.setVisibility(View.GONE);
			nameButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NameOpen", open);
	}

	private void setDistOpen(boolean open)
	{
		if (open)
		{
			distLabel.setVisibility(View.VISIBLE);
			distButton.setText("-");
		}
		else
		{
			distLabel.setVisibility(View.GONE);
			distButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "DistOpen", open);
	}

	private void setBarOpen(boolean open)
	{
		if (open)
		{
			barLayout.setVisibility(View.VISIBLE);
			barButton.setText("-");
		}
		else
		{
			barLayout.setVisibility(View.GONE);
			barButton.setText("+");
		}
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "BarOpen", open);
	}

	/**
	 * Applies the seek bar's current position to both views and the label text, and stores the
	 * index only when write is true, so only user changes are saved.
	 */
	private void updateDistance(boolean write)
	{
		if (distanceSeekBar == null || distanceValueText == null || distances == null)
			return;
		int idx = distanceSeekBar.getProgress();
		setMaxDistIndex(idx);
		String txt = getDistanceLabel(idx);
		distanceValueText.setText(txt);
		if (write)
			NativeLibGdk1io.WriteIntValueInIni(iniSection, iniKey, idx);
	}

	/**
	 * A tap finds a radar marker at the touch point, where -1 means no marker. Only ACTION_DOWN is
	 * consumed, and it returns true even on a miss, so later events of that gesture come back here
	 * and return false.
	 */
	View.OnTouchListener radarTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (ArController2.this.radarView == null)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				float x = event.getX();
				float y = event.getY();

				int id = ArController2.this.radarView.findMarkerAt(x, y);
				if (id != -1)
				{
					controller.setSelectedIndex(id);
					if (listener != null)
						listener.onMarkerClicked(id);
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * One tap may hit both a label and a marker; the label is reported first, then the marker is
	 * selected and reported. All touches are ignored while listener is null.
	 */
	View.OnTouchListener arTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (listener == null)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				float x = event.getX();
				float y = event.getY();

				int nActObjLabelID = arView.findLabelAt(x, y);
				if (nActObjLabelID != -1)
				{
					listener.onLabelClicked(nActObjLabelID);
				}

				int id = arView.findMarkerAt(x, y);
				if (id != -1)
				{
					controller.setSelectedIndex(id);
					if (listener != null)
						listener.onMarkerClicked(id);
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * fromUser is true only for user drags, so the setProgress call in setup updates the views
	 * without writing the ini.
	 */
	SeekBar.OnSeekBarChangeListener distanceSeekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			updateDistance(fromUser);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	};

	/**
	 * Forwards to the controller rather than straight to the overlay, so the controller is told of
	 * the change.
	 */
	CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			controller.setDrawNames(isChecked);
		}
	};

	/**
	 * Each toggle decides from the current visibility of its panel's main view, so it stays in
	 * step with states set by restoreStates.
	 */
	ThrottledClickListener namesToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (namesSwitch.getVisibility() == View.VISIBLE)
				setNamesOpen(false);
			else
				setNamesOpen(true);
		}
	};

	/**
	 * Checks only the seek bar's visibility, although setNoiseOpen hides and shows the label too.
	 */
	ThrottledClickListener noiseToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (noiseSeekBar.getVisibility() == View.VISIBLE)
				setNoiseOpen(false);
			else
				setNoiseOpen(true);
		}
	};

	/**
	 * Opening reads radarView only; the max-distance panel stays as its own toggle left it.
	 */
	ThrottledClickListener radarToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (radarView.getVisibility() == View.VISIBLE)
				setRadarOpen(false);
			else
				setRadarOpen(true);
		}
	};

	/**
	 * Opens or closes the max-distance panel; the radar's open state does not change here.
	 */
	ThrottledClickListener maxDistToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (maxDistLayout.getVisibility() == View.VISIBLE)
				setMaxDistOpen(false);
			else
				setMaxDistOpen(true);
		}
	};

	/**
	 * Shows or hides the name label; setNameText still updates the overlay label while it is
	 * hidden.
	 */
	ThrottledClickListener nameToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (nameLabel.getVisibility() == View.VISIBLE)
				setNameOpen(false);
			else
				setNameOpen(true);
		}
	};

	/**
	 * Shows or hides the distance label; setDistanceText still sets its text while it is hidden.
	 */
	ThrottledClickListener distToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (distLabel.getVisibility() == View.VISIBLE)
				setDistOpen(false);
			else
				setDistOpen(true);
		}
	};

	/**
	 * Opens or closes the bar layout, based on whether it is shown now.
	 */
	ThrottledClickListener barToggle = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			if (barLayout.getVisibility() == View.VISIBLE)
				setBarOpen(false);
			else
				setBarOpen(true);
		}
	};
}
