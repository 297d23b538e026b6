/*
 * Lets the user capture a Google map around a given point and import it into the native CAD engine
 * as an oriented image. onCreate reads the point, image size, zoom, format and map type from the
 * saved state or the launching intent, and computeBounds turns them into a planar scale, rotation,
 * origin and geographic corners. CheckInternetTask probes the network. On success, showMap sizes
 * the map view to the image and frames the computed bounds, which enables the confirm button.
 * Confirm takes a map snapshot, and SaveImageTask hands it to importMapImage off the UI thread,
 * which writes a temporary file, loads it into the engine and sets its orientation.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class JDlgGoogleMaps extends android.support.v4.app.FragmentActivity {

	/**
	 * Started once in onCreate; its result decides whether the map is loaded or an error toast is
	 * shown.
	 */
	private CheckInternetTask connectionTask = null;
	private SaveImageTask saveImageTask;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * Outputs of computeBounds, read by showMap and importMapImage; they are not saved in
	 * onSaveInstanceState but recomputed on every onCreate.
	 */
	protected double centerLatitude;
	protected double centerLongitude;
	protected double boundsMinLatitude;
	protected double boundsMinLongitude;
	protected double boundsMaxLatitude;
	protected double boundsMaxLongitude;
	protected double cornerLatitude;
	protected double cornerLongitude;
	protected double metersPerPixel;
	protected double rotationAngle;
	protected double originX;
	protected double originY;
	/**
	 * Inputs from the intent or the saved state; a missing intent extra leaves 0.
	 */
	protected int dataFrom;
	protected int coordType;
	protected int imgDimensW;
	protected int imgDimensH;
	protected int imgFormat;
	protected int imgZoom;
	protected int imgType;
	protected double latitude;
	protected double longitude;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgb_activity_mercurio_googlemap);

		// neutralizza la ActionBar e rimpiazza con una personalizzata
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.lbs_actionbar_layout, null);
		((TextView) customView.findViewById(R.id.actionbar_txtTitle)).setText(getTitle());
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		// inizializzazioni
		if (savedInstanceState != null) {
			dataFrom = savedInstanceState.getInt("nSavedDataFrom");
			coordType = savedInstanceState.getInt("nSavedCoordType");
			imgDimensW = savedInstanceState.getInt("nSavedImgDimensW");
			imgDimensH = savedInstanceState.getInt("nSavedImgDimensH");
			imgFormat = savedInstanceState.getInt("nSavedImgFormat");
			imgZoom = savedInstanceState.getInt("nSavedImgZoom");
			imgType = savedInstanceState.getInt("nSavedImgType");
			latitude = savedInstanceState.getDouble("dSavedLatitud");
			longitude = savedInstanceState.getDouble("dSavedLongitud");
		} else {
			Intent intent = getIntent();
			dataFrom = intent.getIntExtra("nDataFrom", 0);
			coordType = intent.getIntExtra("nCoordType", 0);
			imgDimensW = intent.getIntExtra("nImgDimensW", 0);
			imgDimensH = intent.getIntExtra("nImgDimensH", 0);
			imgFormat = intent.getIntExtra("nImgFormat", 0);
			imgZoom = intent.getIntExtra("nImgZoom", 0);
			imgType = intent.getIntExtra("nImgType", 0);
			latitude = intent.getDoubleExtra("dLatitud", 0.0);
			longitude = intent.getDoubleExtra("dLongitud", 0.0);
		}

		// Must run after the inputs are set and before CheckInternetTask starts, because showMap
		// reads the bounds it produces.
		computeBounds();

		// definisce l'ascoltatore per il bottone Ok
		confirmButton = (Button) findViewById(R.id.dlgshowgmap_btnConfirm);
		// Enabled only in showMap's ready callback, after the camera has been told to frame the
		// bounds, so a snapshot cannot be requested before that.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(confirmListener);

		// definisce l'ascoltatore per il bottone Annulla
		cancelButton = (Button) findViewById(R.id.dlgshowgmap_btnCancel);
		cancelButton.setOnClickListener(cancelListener);

		// proprieta' di usabilita'
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// operazione in background
		connectionTask = new CheckInternetTask();
		connectionTask.execute();
	}

	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Snapshot chain: getMapAsync delivers the map, snapshot renders the current view into
			// a bitmap, and that bitmap goes to a new SaveImageTask; a null bitmap is treated
			// there as a download error.
			OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
				GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						saveImageTask = new SaveImageTask();
						saveImageTask.execute(bitmap);
					}
				};

				@Override
				public void onMapReady(GoogleMap googleMap) {
					googleMap.snapshot(snapshotCallback);
				}
			};
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.dlgshowgmap_googleMap);
			mapFragment.getMapAsync(readyCallback);
		}
	};

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED, null);
			finish();
		}
	};

	// calcola gli estremi dell'immagine nel piano e li riconverte in coordinate geografiche
	public void computeBounds() {
		// Builds the image rectangle in the planar system of the current coordinate converter. It
		// projects the center and two points equally west and east of it, and derives the
		// per-pixel size and rotation from the west-east segment. It then steps half the width
		// along that direction and half the height across it to get four corners, which are
		// converted back and stored in degrees. imgDimensW must be above 1, because the spans are
		// divided by imgDimensW - 1.
		double delta;
		double x1[];
		double x2[];
		double xo[];
		double xr[];
		double xl[];
		double lonRight;
		double vr;
		double vl;
		double deltaUt;
		double deltaUr;
		double alpha_r;
		double cosa;
		double sina;
		double xo_r[] = new double[3];
		double xl_r[] = new double[3];
		double xr_r[] = new double[3];

		// Per-pixel longitude step: 2^(19 - imgZoom) times a fixed constant, so zoom 19 gives 1 ×
		// the constant and zoom 17 gives 4 ×.
		delta = Math.pow(2.0, 19.0 - imgZoom) * 2.68222660530998e-06;
		// Half the span from the first to the last pixel center; with imgDimensW 640 the west and
		// east points sit 319.5 steps from the center.
		delta = (imgDimensW - 1) * delta / 2.0;
		x1 = new double[3];
		x1[0] = NativeLibGc2cogr.AngRadiFromSesd(latitude);
		x1[1] = NativeLibGc2cogr.AngRadiFromSesd(longitude);
		x2 = new double[3];
		x2[0] = x1[0];
		x2[1] = NativeLibGc2cogr.AngRadiFromSesd(longitude - delta);
		lonRight = NativeLibGc2cogr.AngRadiFromSesd(longitude + delta);
		xo = new double[3];
		xl = new double[3];
		xr = new double[3];
		// Every conversion in this method uses this one converter handle, so the forward and back
		// conversions share the same planar system.
		long hConvCoord = NativeLibGmw3dtgp
				.LibGps_GetCurrValidConvCoord(NativeLibGmw8flce.GetLibGps());
		// xo is the center, xl the west point and xr the east point, all projected at zero height.
		NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(hConvCoord, x1[0], x1[1], 0.0, 0.0, xo, false);
		NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(hConvCoord, x2[0], x2[1], 0.0, 0.0, xl, false);
		NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(hConvCoord, x1[0], lonRight, 0.0, 0.0,
				xr, false);
		vr = xr[0] - xl[0];
		vl = xr[1] - xl[1];
		// Planar length of the west-east segment divided by the pixel gaps it spans, stored as the
		// image scale.
		deltaUt = Math.sqrt(vr * vr + vl * vl) / (imgDimensW - 1);
		metersPerPixel = deltaUt;
		vr = xr[0] - xl[0];
		vl = xr[1] - xl[1];
		deltaUr = Math.sqrt(vr * vr + vl * vl) / (imgDimensW - 1);
		// Direction of the west-east segment from the first planar axis; it rotates the corner
		// offsets below and is passed to the engine as the image rotation.
		alpha_r = Math.atan2(vl, vr);
		rotationAngle = alpha_r;
		cosa = Math.cos(alpha_r);
		sina = Math.sin(alpha_r);
		// From here deltaUt is the planar half-width and delta the half-height, which is half of
		// imgDimensH - 1 gaps at the same per-pixel size.
		deltaUt = ((imgDimensW - 1) * deltaUt) / 2;
		delta = ((imgDimensH - 1) * deltaUr) / 2;
		// Offsets go half-width along (cos, sin) and half-height along (-sin, cos). With a zero
		// angle, origin is (x - w, y + h), xl_r is (x - w, y - h), xr_r is (x + w, y + h) and xo_r
		// is (x + w, y - h): the four image corners.
		originX = xo[0] - deltaUt * cosa - delta * sina;
		originY = xo[1] - deltaUt * sina + delta * cosa;
		xl_r[0] = xo[0] - deltaUt * cosa + delta * sina;
		xl_r[1] = xo[1] - deltaUt * sina - delta * cosa;
		xr_r[0] = xo[0] + deltaUt * cosa - delta * sina;
		xr_r[1] = xo[1] + deltaUt * sina + delta * cosa;
		xo_r[0] = xo[0] + deltaUt * cosa + delta * sina;
		xo_r[1] = xo[1] + deltaUt * sina - delta * cosa;
		double xo_g[] = new double[3];
		double xl_g[] = new double[3];
		double xr_g[] = new double[3];
		double xo_r_g[] = new double[3];
		// The code treats the converted values as radians, hence the multiplication by 180 / PI
		// below.
		NativeLibGc2cogr.ConvCoord_PlanAttToGrafGps(hConvCoord, originX, originY, 0.0, 0.0, xo_g);
		NativeLibGc2cogr.ConvCoord_PlanAttToGrafGps(hConvCoord, xl_r[0], xl_r[1], 0.0, 0.0, xl_g);
		NativeLibGc2cogr.ConvCoord_PlanAttToGrafGps(hConvCoord, xr_r[0], xr_r[1], 0.0, 0.0, xr_g);
		NativeLibGc2cogr.ConvCoord_PlanAttToGrafGps(hConvCoord, xo_r[0], xo_r[1], 0.0, 0.0, xo_r_g);

		// The center pair receives the origin corner, not the image center; the min and max pairs
		// are the opposite corners used by showMap.
		centerLatitude = xo_g[0] * 180.0 / Math.PI;
		centerLongitude = xo_g[1] * 180.0 / Math.PI;
		boundsMinLatitude = xl_g[0] * 180.0 / Math.PI;
		boundsMinLongitude = xl_g[1] * 180.0 / Math.PI;
		boundsMaxLatitude = xr_g[0] * 180.0 / Math.PI;
		boundsMaxLongitude = xr_g[1] * 180.0 / Math.PI;
		cornerLatitude = xo_r_g[0] * 180.0 / Math.PI;
		cornerLongitude = xo_r_g[1] * 180.0 / Math.PI;
	}

	/**
	 * Used by SaveImageTask when the snapshot bitmap is null.
	 */
	public void showDownloadError() {
		// Called from SaveImageTask's background thread: the toast is shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeErrorToast(JDlgGoogleMaps.this, R.string.ToastMsgGMapNoDownload, Toast.LENGTH_LONG).show();
			}
		});
		// Closes with RESULT_CANCELED, so the caller gets no image.
		setResult(RESULT_CANCELED, null);
		finish();
	}

	/**
	 * Runs on SaveImageTask's worker thread. It chooses a free name derived from GetNomeFileFCE,
	 * saves the bitmap there, and loads and orients it in the engine. A successful import ends
	 * with RESULT_OK; a failed save ends with a toast and RESULT_CANCELED.
	 */
	public void importMapImage(Bitmap bitmap) {
		String imageFileName;
		String ext;

		imageFileName = NativeLibGmw8flce.GetNomeFileFCE();
		// The last four characters are treated as the extension and removed; the name must have at
		// least four characters or substring throws.
		ext = imageFileName.substring(imageFileName.length() - 4);
		if (!ext.isEmpty())
			imageFileName = imageFileName.replace(ext, "");
		String newImageFileName = new String(imageFileName);
		// Suffixes run from 'A' (0x41) to 'Z' (0x5a). A name counts as free only if no file exists
		// and the engine holds no image under it; imported files are deleted after loading, so the
		// disk check alone would miss them. If every letter is taken, the loop ends on the 'Z'
		// name, which is then used.
		char letter = 0x41;
		long hCadEng = NativeLibGmw8flce.GetCadEng();
		// cerca il primo suffisso libero da A a Z
		do {
			// letter++ appends the current letter, for example base_ImmA.jpg, then advances it;
			// imgFormat 0 selects JPEG and any other value PNG.
			newImageFileName = imageFileName + "_Imm" + (letter++)
					+ ((imgFormat == 0 ? ".jpg" : ".png"));
			File imageFile = new File(newImageFileName);
			if (!imageFile.exists()
					&& !NativeLibGcd6cden.GcadEng_IsImagePresent(hCadEng, newImageFileName)) {
				break;
			}
		} while (letter <= 0x5a);

		// saveBitmap recycles the bitmap on success, so it is not touched after this point.
		if (saveBitmap(bitmap, newImageFileName)) {
			long hImage = NativeLibGcd6cden
					.GcadEng_LoadImageEx(hCadEng, newImageFileName, 0);
			// A zero handle means the engine did not load the image; the method then returns
			// before deleting the file, setting a result or finishing.
			if (hImage == 0)
				return;

			// Once the engine has loaded the image, the temporary file is removed; the name stays
			// reserved through the engine check above.
			new File(newImageFileName).delete();

			// When the engine reports any image, the new one is moved to the bottom with
			// PlaceImageToBottom.
			if (NativeLibGcd6cden.GcadEng_GetNoTotImages(hCadEng) > 0) {
				NativeLibGcd6cden.GcadEng_PlaceImageToBottom(hCadEng, hImage);
			}
			// Places the image using the scale, rotation and origin from computeBounds.
			NativeLibGcd6cden.GcadEng_SetImageOrientation(hCadEng, hImage, metersPerPixel,
					rotationAngle, originX, originY);

			setResult(RESULT_OK, null);
			finish();
		} else {
			// A failed save leaves the bitmap unrecycled, so it is freed here before the error is
			// reported.
			bitmap.recycle();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomToast.makeErrorToast(JDlgGoogleMaps.this, R.string.ToastMsgGMapNoSaveImg,
							Toast.LENGTH_LONG).show();
				}
			});
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

	/**
	 * Writes PNG if the path ends in "png", otherwise JPEG, at quality 85, which PNG ignores. It
	 * returns true and recycles the bitmap only when writing and closing succeed. On an exception
	 * it logs and returns false, leaving the bitmap for the caller.
	 */
	public boolean saveBitmap(Bitmap bitmap, String filePath) {
		File imageFile = new File(filePath);

		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			if (filePath.endsWith("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			}
			fos.flush();
			fos.close();
			bitmap.recycle();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the inputs are saved; onCreate recomputes every derived value from them.
		savedInstanceState.putInt("nSavedDataFrom", dataFrom);
		savedInstanceState.putInt("nSavedCoordType", coordType);
		savedInstanceState.putInt("nSavedImgDimensW", imgDimensW);
		savedInstanceState.putInt("nSavedImgDimensH", imgDimensH);
		savedInstanceState.putInt("nSavedImgFormat", imgFormat);
		savedInstanceState.putInt("nSavedImgZoom", imgZoom);
		savedInstanceState.putInt("nSavedImgType", imgType);
		savedInstanceState.putDouble("dSavedLatitud", latitude);
		savedInstanceState.putDouble("dSavedLongitud", longitude);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Imports the snapshot off the UI thread behind a progress dialog. doInBackground catches
	 * every exception and always returns true, so onPostExecute dismisses the dialog whatever
	 * happened.
	 */
	public class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
		private CancelableProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new CancelableProgressDialog(JDlgGoogleMaps.this);
			progressDialog.setTitle(R.string.DwnldGoogleMap_DlgTitle);
			progressDialog.setMessage(getResources().getString(R.string.DwnldGoogleMap_WaitMsg));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			try {
				if (params[0] == null) {
					showDownloadError();
				} else {
					importMapImage(params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog(result);
		}

		protected void dismissDialog(Boolean result) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Probes the network before the map loads: checkConnection runs on the worker thread, and
	 * showMap runs on the UI thread with its result.
	 */
	public class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkConnection(params);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			updateProgress(progress);
		}

		@Override
		protected void onPostExecute(Boolean valid) {
			showMap(valid);
		}

		protected Boolean checkConnection(Void... params) {
			URL url;
			HttpURLConnection urlc;
			Thread.currentThread().setName("CheckInternetConnectionTask");

			try {
				// Any host or I/O failure while opening or reading this fixed URL counts as no
				// connection.
				url = new URL("http://www.google.com");
				urlc = (HttpURLConnection) url.openConnection();
				// getContent sends the request and reads the response, so a true result means a
				// response actually arrived.
				urlc.getContent();
				System.out.println("SUCCESSFUL INTERNET CONNECTION");
				return true;
			} catch (UnknownHostException e) {
				System.out.println("CONNECTION FAILED");
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				System.out.println("CONNECTION FAILED");
				e.printStackTrace();
				return false;
			}
		}

		protected void updateProgress(Void... params) {
		}

		/**
		 * Sizes the map view to exactly imgDimensW × imgDimensH pixels so the snapshot has the
		 * requested image size. With a connection it loads the map; otherwise it shows a toast and
		 * the confirm button stays disabled.
		 */
		protected void showMap(Boolean valid) {
			OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					UiSettings uiSettings;
					LatLngBounds bounds;
					CameraUpdate cu;
					uiSettings = googleMap.getUiSettings();
					uiSettings.a(false);
					uiSettings.g(false);
					uiSettings.b(false);
					uiSettings.e(false);
					uiSettings.f(false);
					uiSettings.d(false);
					uiSettings.c(false);
					uiSettings.a(false);
					// imgType is passed straight to setMapType, so it must be one of the GoogleMap
					// map type values.
					googleMap.setMapType(imgType);
					LatLng coordsMin = new LatLng(boundsMinLatitude, boundsMinLongitude);
					LatLng coordsMax = new LatLng(boundsMaxLatitude, boundsMaxLongitude);
					// LatLngBounds rejects a southwest latitude above the northeast one, so the
					// min corner must lie south of the max corner.
					bounds = new LatLngBounds(coordsMin, coordsMax);
					// Fits the bounds into the image-sized area with zero padding, so they fill
					// the view that becomes the snapshot.
					cu = CameraUpdateFactory.newLatLngBounds(bounds, imgDimensW, imgDimensH, 0);
					googleMap.a(cu);
					confirmButton.setEnabled(true);
				}
			};

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.dlgshowgmap_googleMap);

			if (mapFragment != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgDimensW,
						imgDimensH);
				View mapView = mapFragment.getView();
				mapView.setLayoutParams(lp);
			}

			if (valid)
				mapFragment.getMapAsync(readyCallback);
			else {
				CustomToast.makeErrorToast(JDlgGoogleMaps.this, R.string.ToastDwnldGoogleMapNoConn,
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
