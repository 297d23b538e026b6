/*
 * An Android activity that shows a live camera preview, lets the user pick a picture size and a
 * zoom level, and takes one JPEG into the file path passed in by the caller. After writing the
 * photo it reopens the file, stamps up to three text rows (name, coordinates, date, time, compass
 * heading) onto it and saves it again, then finishes with RESULT_OK. onCreate wires the listeners
 * and sensors and reads the target path and element id. onResume opens a camera and fills the size
 * spinner, and surfaceChanged sizes and starts the preview. The shutter button triggers
 * takePicture, whose JPEG callback writes the file and calls drawTagsOnPhoto. onPause releases the
 * camera, so every camera-touching method checks or relies on a camera opened in onResume.
 */
package lannebex.mercurio.libcommonbase;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JDlgCameraCapture extends ActionBarActivity {
	private SurfaceView  previewView		= null;
	private SurfaceHolder previewHolder		= null;

	private Camera camera				= null;
	/**
	 * True only between startPreview and stopPreview, so stopPreview is called only on a running
	 * preview.
	 */
	private boolean previewing			= false;
	/**
	 * Set to true once a preview size has been applied and never cleared, so later surface changes
	 * reuse the first chosen size.
	 */
	private boolean previewSizeSet		= false;
	/**
	 * Target JPEG file. While it is empty the shutter does nothing.
	 */
	private String  photoPath			= "";
	/**
	 * Element id handed to the native calls that supply the name, coordinates and time stamped on
	 * the photo. It is 0 when the intent has no extra.
	 */
	private long	egnId				= 0;
	/**
	 * Set when a smooth zoom starts and cleared by zoomChangeListener when it stops, so only one
	 * smooth zoom runs at a time.
	 */
	private boolean zoomBusy			= false;
	private boolean smoothZoomSupported	= false;

	private Button  		shutterButton;
	private Spinner			dimensionSpinner;
	private SensorManager	sensorManager;
	private SensorEventListener sensorListener;

	/**
	 * The preview is stopped before the display and size are set up again, then restarted and the
	 * zoom bar is configured against the now-open camera.
	 */
	SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			setupPreview(width, height);
			startPreviewIfReady();
			setupZoomBar();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Spinner entries have the form "W x H" built in onResume. For "1600 x 1200", indexOf gives 5,
	 * substring(0, 4) is "1600" and substring(7) is "1200". The chosen size applies to the next
	 * takePicture.
	 */
	AdapterView.OnItemSelectedListener dimensionSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A negative position means no entry is selected, so there is no string to parse.
			if (arg2 < 0)
				return;
			Camera.Parameters localCamParameters = camera.getParameters();
			String sSpinner = ((Spinner)arg0).getSelectedItem().toString();
			int i = sSpinner.indexOf("x");
			String sLarg = sSpinner.substring(0, i - 1);
			String sAlt  = sSpinner.substring(i + 2);
			localCamParameters.setPictureSize(Integer.parseInt(sLarg), Integer.parseInt(sAlt));

			camera.setParameters(localCamParameters);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * The spinner position is written under the same ini section and key that onResume reads, so
	 * the next session preselects the same size.
	 */
	ThrottledClickListener shutterClickListener = new ThrottledClickListener(){
		@Override
		public void onThrottledClick(View v) {
			if (dimensionSpinner != null) {
				// save selected dimension in the ini file
				NativeLibGdk1io.WriteIntValueInIni("Opzioni camera",
													 "DimensioneAcq",
													 dimensionSpinner.getSelectedItemPosition() );
			}
			if (camera != null &&
				!photoPath.isEmpty()) {
				camera.takePicture(shutterCallback, rawPictureCallback, jpegCallback);
			}
		}
	};

	/**
	 * Progress runs from 0 to getMaxZoom as set in setupZoomBar, so it is used directly as the
	 * camera zoom index.
	 */
	SeekBar.OnSeekBarChangeListener zoomSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Camera.Parameters params = camera.getParameters();
			// Returning when the value is unchanged avoids reapplying parameters for the same
			// zoom.
			if (progress == params.getZoom())
				return;			
			if (!smoothZoomSupported) {
				params.setZoom(progress);	// if smooth zoom not supported we set it to new value
				camera.setParameters(params);
			} else {
				// While a smooth zoom is in progress, further seek bar moves are ignored rather
				// than queued.
				if (!zoomBusy) {
					zoomBusy = true;
					camera.startSmoothZoom(progress);	// else we start smooth zoom towards new value
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * The listener is called as the smooth zoom advances. Only the final call, with stopped set,
	 * frees the slot for the next zoom request.
	 */
	Camera.OnZoomChangeListener zoomChangeListener = new Camera.OnZoomChangeListener() {
		@Override
		public void onZoomChange(int zoomValue, boolean stopped, Camera zoomCamera) {
			if (stopped)
				zoomBusy = false;
		}
	};

	/**
	 * The shutter and raw callbacks are empty. All of the work happens in jpegCallback.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/**
	 * The callback re-encodes at quality 85 to photoPath, then drawTagsOnPhoto reads that file
	 * back, stamps it and rewrites it. The stream must be closed first. On an IO error the
	 * activity stays open with no result set.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The camera's JPEG bytes are decoded to a full-size bitmap so they can be re-encoded
			// at the chosen quality.
			final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			File imageFile = new File(photoPath);
			try {
				OutputStream imageFileStream = new FileOutputStream(imageFile);
			   	bmp.compress(Bitmap.CompressFormat.JPEG, 85, imageFileStream);

			   	imageFileStream.flush();
			   	imageFileStream.close();
				// Freeing this bitmap's pixels before drawTagsOnPhoto decodes a second full-size
				// copy from the file.
				bmp.recycle();
				drawTagsOnPhoto();
				
				setResult(RESULT_OK);
				finish();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The sensors are registered here and unregistered only in onDestroy, so readings keep
	 * arriving while the activity is paused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_cameracapture);

		previewView = (SurfaceView) findViewById(R.id.camera_preview);
		shutterButton = (Button) findViewById(R.id.cameracapture_btnScatta);
		dimensionSpinner = (Spinner) findViewById(R.id.cameracapture_spnDimensions);

		shutterButton.setOnClickListener(shutterClickListener);
		dimensionSpinner.setOnItemSelectedListener(dimensionSelectedListener);
		previewHolder = previewView.getHolder();
		previewHolder.addCallback(previewCallback);
		
		// sensor listeners
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorListener = new SensorReader();
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
		
		// A saved state takes priority over the intent, so a recreated activity keeps the same
		// target file and element. The keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("sFotoName");
			egnId = savedInstanceState.getLong("pEgn");
		} else {
			photoPath = getIntent().getStringExtra("sFotoName");
			egnId = getIntent().getLongExtra("pEgn", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("sFotoName", photoPath);
		outState.putLong("pEgn", egnId);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Probes for a usable camera id by opening it and releasing it at once. With the camera
	 * feature present, it waits, then tries id 0 twice. Without the feature, it tries id 1 and
	 * falls back to id 0. currCamera ends as -1 when no attempt succeeds.
	 */
	@Override
	public void onResume() {
		super.onResume();

		int currCamera;
    
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			NativeLibMercurio.Sleep(1000);
			currCamera = 0;
			try {
				Camera.open(0).release();
			} catch (Exception e) {
				try {
					Camera.open(0).release();
				} catch (Exception e2) {
					currCamera = -1;
				}
			}
		}
		else {
			boolean camera1Failed = true;
			try {
				Camera.open(1).release();
				camera1Failed = false;
			} catch (Exception e) {
			}
			if (camera1Failed) {
				currCamera = -1;
				try {
					Camera.open(0).release();
					currCamera = 0;
				} catch (Exception e) {

				}
			}
			else
				currCamera = 1;
		}
    	    	  
		if (currCamera >= 0) {	// found camera
			// The probed id is opened again, now kept until onPause.
			camera = Camera.open(currCamera);
			camera.setZoomChangeListener(zoomChangeListener);
			if (camera != null) {
				List<Camera.Size> pictureSizeList = camera.getParameters().getSupportedPictureSizes();
				ArrayList<String> strArrayDim = new ArrayList<String>();	
				// build list of dimension formatted strings
				for(int i=0; i<pictureSizeList.size(); i++){	
					// Sizes above 1,950,000 pixels are left out. For example, 1600x1200
					// (1,920,000) is listed, while 2048x1536 (3,145,728) is not.
					if(pictureSizeList.get(i).width * pictureSizeList.get(i).height <= 1950000)	// limit pictures to 2 MegaPixel
						strArrayDim.add(String.format(Locale.US, "%d x %d", pictureSizeList.get(i).width, pictureSizeList.get(i).height));
				}	
	
				// The stored value is a position in this filtered list, with 0 as the default when
				// the key is missing.
				int nValoreDim = NativeLibGdk1io.GetIntValueFromIni("Opzioni camera", "DimensioneAcq", 0);
	
				ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strArrayDim);
				dimensionSpinner.setAdapter(spinner_adapter);
	
				// Selecting an entry fires dimensionSelectedListener, which applies that picture
				// size to the camera.
				dimensionSpinner.setSelection(nValoreDim);
			}
			// The preview only restarts here if a size was already chosen in an earlier
			// surfaceChanged. Otherwise surfaceChanged starts it.
			startPreviewIfReady();
		}
	}
	
	/**
	 * Nulling camera after release makes setupPreview, setupZoomBar and startPreviewIfReady do
	 * nothing until onResume opens a camera again.
	 */
	@Override
	public void onPause() {
		if (previewing)
			camera.stopPreview();
		
		if (camera != null)
			camera.release();
		camera = null;
		previewing = false;
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(sensorListener);
		super.onDestroy();
	}

	/**
	 * Returns the supported preview size with the largest area that fits within both bounds, or
	 * null if none fits. Ties keep the first one. With bounds 641x481 and sizes 800x600, 640x480
	 * and 320x240, the first is too large and 640x480 (307,200) beats 320x240 (76,800).
	 */
	private Camera.Size choosePreviewSize(int maxWidth, int maxHeight, Camera.Parameters parameters) {
		Camera.Size result = null;
 
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= maxWidth && size.height <= maxHeight) {
				if (result == null)
					result = size;
				else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;
					if (newArea > resultArea)
						result = size;
				}
			}
		}
		return (result);
	}

	/**
	 * A setPreviewDisplay failure is logged and shown as a toast, but size selection still goes
	 * ahead.
	 */
	private void setupPreview(int width, int height) {
		if (camera != null && previewHolder.getSurface() != null) {
			try {
				camera.setPreviewDisplay(previewHolder);
			}
			catch (Throwable t) {
				Log.e("Preview-surfaceCallback", "Exception in setPreviewDisplay()", t);
				CustomToast.makeErrorTextToast(this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
     
			if (!previewSizeSet) {
				Camera.Parameters parameters = camera.getParameters();
				// The comparison is inclusive, so these bounds admit sizes up to 641x481,
				// including 640x480.
				Camera.Size size = choosePreviewSize(641, 481, parameters);
     
				if (size != null) {
					parameters.setPreviewSize(size.width, size.height);
					camera.setParameters(parameters);
					previewSizeSet = true;
				}
			}
		}
	}
	
	/**
	 * Starting needs both a chosen preview size and an open camera. Either one may be missing
	 * depending on whether onResume or surfaceChanged runs first.
	 */
	private void startPreviewIfReady() {
		if (previewSizeSet && camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}
	
	/**
	 * When zoom is supported, the bar's maximum equals the camera's maximum zoom index. The
	 * smooth-zoom capability read here decides how zoomSeekListener applies changes.
	 */
	private void setupZoomBar() {
		if (camera == null)
			return;
		    Camera.Parameters params = camera.getParameters();
			SeekBar zoomSeek = (SeekBar)findViewById(R.id.cameracapture_seekZoom);
			if (!params.isZoomSupported()) {
				zoomSeek.setEnabled(false);
			} else {				
				smoothZoomSupported = params.isSmoothZoomSupported();
				zoomSeek.setMax( params.getMaxZoom() );
				zoomSeek.setOnSeekBarChangeListener(zoomSeekListener);
			}
	}

    /**
     * Back finishes with RESULT_CANCELED. For that key the method returns false because handled is
     * left unchanged.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();		
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * The action bar home button cancels the same way the back key does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();		
			return (true);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes a mutable copy of a bitmap without holding two pixel buffers in memory at once. The
	 * pixels go into a memory-mapped temp file on external storage of rowBytes*height bytes. The
	 * original is recycled, a new bitmap of the same size and config is created, the pixels are
	 * copied back, and the temp file is deleted. The input bitmap cannot be used after a
	 * successful call.
	 */
	public static Bitmap copyBitmapThroughTempFile(Bitmap bitmap) {   
		   	try {
				String fname = Environment.getExternalStorageDirectory() + File.separator + "temp.tmp";
				File tempFile = new File(fname);
				RandomAccessFile memoryFile = new RandomAccessFile(tempFile,"rw");
		      	int width = bitmap.getWidth();
		      	int height = bitmap.getHeight();
		      	Bitmap.Config config = bitmap.getConfig();
				FileChannel channel = memoryFile.getChannel();
				MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes()*height);
				bitmap.copyPixelsToBuffer(buffer);
				bitmap.recycle();
	      	   	// Requests a collection after recycling so the memory can be reclaimed before the
	      	   	// second full-size bitmap is allocated.
	      	   	System.gc();
	      	   	bitmap=Bitmap.createBitmap(width, height, config);
				// copyPixelsToBuffer advanced the buffer position, so it is rewound before reading
				// the pixels back.
				buffer.position(0);
				bitmap.copyPixelsFromBuffer(buffer);
	
		        channel.close();
		        memoryFile.close();
		        tempFile.delete();       
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    // If an exception skipped the mapped copy, the bitmap may still be immutable.
		    // copy(..., true) guarantees the Canvas in drawTagsOnPhoto gets a mutable bitmap.
		    if (!bitmap.isMutable())
		        bitmap = bitmap.copy(bitmap.getConfig(), true);
	
		    return bitmap;        
	}    

    /**
     * These hold the latest magnetic and accelerometer readings. They start as zero arrays and are
     * read by the compass tag in drawTagsOnPhoto.
     */
    float geomagnetic[] = new float[3];
    float gravity[] = new float[3];	
    private class SensorReader implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	
		@Override
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Cloning keeps a copy that stays independent of the event object after this
				// callback returns.
				gravity = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = event.values.clone();
				break;
			}
		}
    }
    
    /**
     * Reads the saved JPEG back, makes it mutable, and draws one text row for each of the three
     * tag slots whose flags are set. It then re-encodes the file at quality 85 over the same path.
     * Errors are only printed and leave the file as jpegCallback wrote it.
     */
    @SuppressLint("SimpleDateFormat")
	void drawTagsOnPhoto() {
		// load settings
		JDlgCameraTagsEdit.TagSettings tagSettings = new JDlgCameraTagsEdit.TagSettings();
		tagSettings.load();
		
		// Here get an image from camera
		String path = photoPath;
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(path));
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
	       
		    float scale = getResources().getDisplayMetrics().density;		
		      			
			// decoded bitmaps are immutable,
			// so we need to convert it to mutable one
			bmp = copyBitmapThroughTempFile(bmp);
			       
			Canvas canvas = new Canvas(bmp);

			// These are offsets of each row from the top edge, or from the bottom edge when the
			// tags are placed low. With size 12 and density 2, the row height is 24. Placed up,
			// the offsets are 0, 28 and 56 for rows 0, 1 and 2. Placed down, row 2 sits at 0 from
			// the bottom and row 0 at 56.
			int lastRowTop[] = new int[3];		       

			// calculate bottom position
			if(tagSettings.positionUp) {
				lastRowTop[0]= 0;
				lastRowTop[1]= (int) (tagSettings.size * scale) + 4;
				lastRowTop[2]= lastRowTop[1] + 4 + (int) (tagSettings.size * scale);
			} else {		   		
				lastRowTop[2] = 0;
				lastRowTop[1] = (int) (tagSettings.size * scale) + 4;
				lastRowTop[0] = lastRowTop[1] + 4 + (int) (tagSettings.size * scale );
			}
				
			Typeface fontFamily = Typeface.create(tagSettings.font, Typeface.NORMAL);

			String tagValue;		
			// Within a row, the enabled tags are joined with " - " in a fixed order: name,
			// coordinates, XYZ, date, time, compass. A row with no flags set is skipped.
			for(int ix = 2; ix >= 0; ix--) {
				if( tagSettings.compassFlags[ix] |
				    tagSettings.coordinateFlags[ix] |
					tagSettings.nameFlags[ix] |
					tagSettings.coordXYZFlags[ix] |
					tagSettings.dateFlags[ix] |
					tagSettings.timeFlags[ix]) {
						tagValue = "";
						if (tagSettings.nameFlags[ix]) {
							tagValue = NativeLibGmw2dtgn.Egn_GetNome(egnId);
						}
						if (tagSettings.coordinateFlags[ix]) {
							// Geographic coordinates are added only for GPS point elements, and
							// only when both values pass isWithinLimit.
							if (NativeLibGmw2dtgn.Egn_GetEgnType(egnId) == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue) {
								if (!tagValue.isEmpty())
									tagValue += " - ";

								double dLatit = NativeLibGmw3dtgp.PunGps_GetLat(egnId);
								double dLongit = NativeLibGmw3dtgp.PunGps_GetLong(egnId);
								if (NativeLibMercurio.isWithinLimit(dLatit) &&
								    NativeLibMercurio.isWithinLimit(dLongit)) {
									tagValue += NativeLibGc2cogr.StrLatSesgFromRadi(dLatit, 4);
									tagValue += ", ";
									tagValue += NativeLibGc2cogr.StrLonSesgFromRadi(dLongit, 4);
								}
							}
						}
						if (tagSettings.coordXYZFlags[ix]) {
							if (!tagValue.isEmpty())
								tagValue += " - ";
							double dX = NativeLibGmw2dtgn.Egn_GetCoordX(egnId);
							double dY = NativeLibGmw2dtgn.Egn_GetCoordY(egnId);
							double dZ = NativeLibGmw2dtgn.Egn_GetCoordZ(egnId);
							if (NativeLibMercurio.isWithinLimit(dX) &&
								NativeLibMercurio.isWithinLimit(dY) &&
								NativeLibMercurio.isWithinLimit(dZ)) {
								// X and Y are printed swapped on purpose: Y is labelled N(X) and X
								// is labelled E(Y).
								tagValue += "(N(X)=";
								tagValue += NativeLibMercurio.formatDouble(dY, 0, 3);
								tagValue += ",E(Y)=";
								tagValue += NativeLibMercurio.formatDouble(dX, 0, 3);
								tagValue += ",Q(Z)=";
								tagValue += NativeLibMercurio.formatDouble(dZ, 0, 3);
								tagValue += ")";
							}
						}
						if (tagSettings.dateFlags[ix]) {
							if (!tagValue.isEmpty())
								tagValue += " - ";
							// For GPS points, the date comes from the point itself and is omitted
							// when its time of day is 0 or less. Other elements get the current
							// device date.
							if (NativeLibGmw2dtgn.Egn_GetEgnType(egnId) == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue) {
								if (NativeLibGmw3dtgp.PunGps_GetTod(egnId) > 0) {
									tagValue += String.format(Locale.US, "%02d/%02d/%04d",
								               NativeLibGmw3dtgp.PunGps_GetDay(egnId),
								               NativeLibGmw3dtgp.PunGps_GetMonth(egnId),
								               NativeLibGmw3dtgp.PunGps_GetYear(egnId));
								}
							}
							else {
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								tagValue += sdf.format(new Date());
							}
						}
						if (tagSettings.timeFlags[ix]) {
							if (!tagValue.isEmpty())
								tagValue += " - ";
							if (NativeLibGmw2dtgn.Egn_GetEgnType(egnId) == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue) {
								long lTOD = NativeLibGmw3dtgp.PunGps_GetTod(egnId);
								if (lTOD > 0) {
									// The time of day is treated as milliseconds. For 45,296,000,
									// itot is 754 minutes, giving 12 hours and 34 minutes, and
									// 45,296 - 45,240 gives 56 seconds, so the text is "12:34:56".
									int lTicks = (int) lTOD;
									int itot = lTicks / 60000;
									int iHours = itot / 60;
									int iMinutes = itot - iHours * 60;
									int iSeconds = (int) (lTOD / 1000) - itot * 60;
									tagValue += String.format(Locale.US, "%02d:%02d:%02d", iHours, iMinutes, iSeconds);
								}
							}
							else {
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
								tagValue += sdf.format(new Date());
							}
						}

						if (tagSettings.compassFlags[ix]) {
							if (gravity != null && geomagnetic != null) {
								if (!tagValue.isEmpty())
									tagValue += " - ";

								float R[] = new float[9];
								float I[] = new float[9];
								// getRotationMatrix returns false when the readings cannot give an
								// orientation, and then no heading is added. orientation[0] is the
								// azimuth in radians, which is converted to degrees text.
								if (SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
									float orientation[] = new float[3];
									SensorManager.getOrientation(R, orientation);
									tagValue += NativeLibGc2cogr.StrGradiFromRadi(orientation[0]);
									tagValue += "°";
								} 
							}
						} 
						if (!tagValue.isEmpty()) {
							Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							textPaint.setTypeface( fontFamily );
							textPaint.setTextSize( tagSettings.size * scale );
							textPaint.setColor( tagSettings.textColor );
							textPaint.setStyle(Paint.Style.FILL);

							bgPaint.setTypeface( fontFamily );
							bgPaint.setTextSize( tagSettings.size * scale );
							bgPaint.setStyle(Paint.Style.FILL);
							bgPaint.setColor( tagSettings.backgroundColor );

							// draw background
							int textWidth = bmp.getWidth();
							int textHeight = bmp.getHeight();
							Rect rectText = new Rect();
							rectText.left = 4 ;
							rectText.right= textWidth - 4;
							if(tagSettings.positionUp) {
								// rectText.bottom is used as the text baseline. Placed up, it is
								// one scaled row height plus 4 below the row offset. Placed down,
								// it is 4 pixels plus the offset above the bottom edge.
								rectText.top = lastRowTop[ix] + 4;
								rectText.bottom = (int) (tagSettings.size * scale) + 4 + lastRowTop[ix];
							} else {
								rectText.bottom = textHeight - 4 - lastRowTop[ix];
								rectText.top = textHeight - 4 - tagSettings.size  - lastRowTop[ix];
							}
							if(tagSettings.backgroundColor != tagSettings.textColor) {
								// if text color is not the same as background color
								// then draw background
								Rect bgRect = new Rect();
								// getTextBounds gives bounds relative to a baseline origin, with
								// the top negative. Offsetting them to the baseline point places
								// the filled rectangle exactly behind the drawn text.
								textPaint.getTextBounds(tagValue, 0, tagValue.length(),bgRect);
								bgRect.offset(rectText.left, rectText.bottom);
								canvas.drawRect(bgRect,bgPaint);
							}
							canvas.drawText(tagValue,rectText.left,rectText.bottom,textPaint);
						}
				}
			}

			// The stamped bitmap replaces the file at the same path, so the caller only ever sees
			// the tagged photo.
			File file = new File(path);
			OutputStream outFile = new FileOutputStream(file);

			bmp.compress(Bitmap.CompressFormat.JPEG, 85, outFile);

			outFile.flush();
			outFile.close();
			bmp.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
