/*
 * Shows the user calibration of one image, given by the pImage handle in the intent: a date, a
 * method name and a list of calibration points with their coordinates and scaled coordinates. The
 * inner PointAdapter holds the points and either loads them from the native CAD engine as a flat
 * array or rebuilds them from the saved-state bundle. The activity reads the date value and method
 * name the same way, fresh from the engine or from the bundle, and on save writes them together
 * with the adapter's points. The dialog is read-only: OK simply closes it with RESULT_OK.
 */
package lannebex.mercurio.libcad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JDlgImageCalib extends ActionBarActivity {
	/**
	 * Backs the calibration list view; points is the single list used by both display and state
	 * saving.
	 */
	class PointAdapter extends BaseAdapter {
		/**
		 * One calibration point: a display name, its east/north coordinates and the scaled
		 * east/north pair.
		 */
		public class CalibPoint {
			public String pointName;
			public double east, north;
			public double scaledEast, scaledNorth;
			
			private CalibPoint(String szPoint, double dEast, double dNorth, double dScaledEast, double dScaledNorth) {
				pointName = new String(szPoint);
				east = dEast;
				north = dNorth;
				
				scaledEast = dScaledEast;
				scaledNorth = dScaledNorth;
			}
		}

	    public ArrayList<CalibPoint> points;
	    private long                 calibData, cadEng;
		
		public PointAdapter(long lCalibData) {
			cadEng    = NativeLibGmw8flce.GetCadEng();
			calibData = lCalibData;
			points    = new ArrayList<>();
			
			loadPoints();
		}
		
		public PointAdapter(long lCalibData, Bundle savedInstanceState) {
			cadEng    = NativeLibGmw8flce.GetCadEng();
			calibData = lCalibData;
			points    = new ArrayList<>();
			
			restorePoints(savedInstanceState);
		}
		
		public void addPoint (String szPoint, double dE, double dN, double dScaledE, double dScaledN) {
			CalibPoint pt = new CalibPoint(szPoint, dE, dN, dScaledE, dScaledN);
			
			points.add (pt);
		}
		
	    public int countPoints() {
			return points.size();
		}
	    
	    /**
	     * Flattens the list into the bundle with index-suffixed keys, e.g. the second point's name
	     * goes under "sPt1" and its scaled north under "sScaN1", plus the count under "iNoPt".
	     */
	    public void saveState(Bundle savedInstanceState) {
	    	int count = countPoints();
	    	
	    	savedInstanceState.putInt("iNoPt", count);
	    	
	    	for (int i=0; i<count; ++i) {
	    		CalibPoint pt = points.get(i);
	    		
	    		savedInstanceState.putString( "sPt"   + i, pt.pointName);
	    		savedInstanceState.putDouble( "sE"    + i, pt.east );
	    		savedInstanceState.putDouble( "sN"    + i, pt.north);	  
	    		savedInstanceState.putDouble( "sScaE" + i, pt.scaledEast );
	    		savedInstanceState.putDouble( "sScaN" + i, pt.scaledNorth);    		
	    	}
	   	} 
	    
	    /**
	     * Rebuilds the list from the CAD engine, discarding any points already held.
	     */
	    public void loadPoints() {
	    	for(int i=points.size()-1; i>=0; --i) 
	    		points.remove(i);
	    	
			clearPoints ();
			
			int   counter = NativeLibGcd6cden.GcadEng_GetNoPointsUserCalibInfo (cadEng, calibData); 
			
			int   i;
			
			// Five values per point: name, E, N, scaled E, scaled N
		    double[] values  = new double[counter * 5];
		    NativeLibGcd6cden.GcadEng_GetUserCalibInfo(cadEng, calibData, values);
		    
			for (int ii=0; ii<counter; ++ii) {
				// Entry ii starts at ii*5, e.g. with two points the array has 10 values and the
				// second point uses indices 5 to 9.
				i = ii*5;
				
		    	// The first value of each group is turned into the point name with formatDouble;
		    	// the other four are stored unchanged.
		    	addPoint (NativeLibMercurio.formatDouble(values[i+0], 0, 0), values[i+1], values[i+2], values[i+3], values[i+4]);
			}
			 
			notifyDataSetChanged ();
	    }
	    
	    protected void restorePoints(Bundle savedInstanceState) {
	    	// A bundle without "iNoPt" yields 0, leaving the list empty.
	    	int count = savedInstanceState.getInt("iNoPt");
	    	
	    	for (int i=0; i<count; ++i) {
	    		addPoint(savedInstanceState.getString("sPt" + i),
	    		         savedInstanceState.getDouble("sE" + i), 
	    		         savedInstanceState.getDouble("sN" + i), 	    		         
	    		         savedInstanceState.getDouble("sScaE" + i), 
	    		         savedInstanceState.getDouble("sScaN" + i)
				);
	    	}
	    	
	    	notifyDataSetChanged ();
		}
		
		public void clearPoints() {
			points.clear ();
		}

		@Override
		public int getCount() {
			return points.size();
		}

		/**
		 * Returns the position itself rather than the CalibPoint; code needing the point reads
		 * points directly.
		 */
		@Override
		public Object getItem (int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list provides one and inflates
			// lcad_imagecalib_listrow only when it does not.
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.lcad_imagecalib_listrow, parent, false);
			}
			
			TextView      pt         = convertView  == null ? view.findViewById(R.id.row_imagecalib_pt) : view.findViewById(R.id.row_imagecalib_pt);
			GStaticCoord1 coord1     = view.findViewById(R.id.row_imagecalib_coord1);
			GStaticCoord2 coord2     = view.findViewById(R.id.row_imagecalib_coord2);

			GStaticCoord1 scaCoord1  = view.findViewById(R.id.row_imagecalib_ScaCoord1);
			GStaticCoord2 scaCoord2  = view.findViewById(R.id.row_imagecalib_ScaCoord2);

			CalibPoint    sta        = points.get(position);
			
			pt        .setText(sta.pointName);
			pt        .setTag (position);
			
			// setCoordValues is called on the first label and given both labels, so one call fills
			// the east and north views of the row.
			coord1    .setCoordValues(sta.east, sta.north, coord1, coord2, null);	
			coord1    .setTag (position);
			coord2    .setTag (position);
			
			scaCoord1    .setCoordValues(sta.scaledEast, sta.scaledNorth, scaCoord1, scaCoord2, null);	
			scaCoord1    .setTag (position);
			scaCoord2    .setTag (position);
			
			return view;
		}
	}
	
	protected ListView pointList;
	protected EditText dateEdit, methodEdit;
	protected Button   okButton;
	
	/**
	 * Value from GcadEng_GetUserCalibData, used below as the calibration date in seconds.
	 */
	long         calibData;
	protected long cadEng, imageHandle;
	String       methodName;
	protected boolean loaded;
	
	private JDlgImageCalib.PointAdapter pointAdapter;
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// Only the OK button is wired to this listener, so the id check passes for every click
			// it receives.
			boolean isOk = view.getId() == R.id.imagecalib_btnOk;
			
			if (isOk) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_imagecalib);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		okButton   = findViewById(R.id.imagecalib_btnOk    );
		dateEdit   = findViewById(R.id.imagecalib_Data  );
		methodEdit = findViewById(R.id.imagecalib_Metodo);

		TextView lblEast     = findViewById(R.id.imagecalib_lblCoord1);
		TextView lblNorth    = findViewById(R.id.imagecalib_lblCoord2);
		TextView lblScaEast  = findViewById(R.id.imagecalib_lblScaCoord1);
		TextView lblScaNorth = findViewById(R.id.imagecalib_lblScaCoord2);
		
		cadEng = NativeLibGmw8flce.GetCadEng();
		
		// Column headers come from the native unit utilities; the unscaled ones get an empty
		// prefix.
		lblEast .setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
		lblNorth.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
		
		// The scaled headers use the localized imagecalib_sca string plus a space as prefix.
		String szSuff = getString(R.string.imagecalib_sca) + " ";
		lblScaEast .setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label(szSuff, NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
		lblScaNorth.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label(szSuff, NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
		
		pointList = findViewById(R.id.imagecalib_listview);

		Intent intent = getIntent();

		imageHandle = intent.getLongExtra("pImage", 0);

		loaded      = false;

		// On a fresh start the data comes from the engine; after recreation the saved values are
		// used so nothing is reloaded.
		if (savedInstanceState == null) {
			calibData  = NativeLibGcd6cden.GcadEng_GetUserCalibData     (cadEng, imageHandle);
			methodName = NativeLibGcd6cden.GcadEng_GetUserCalibMethodName(cadEng, imageHandle);

			pointAdapter = new JDlgImageCalib.PointAdapter(imageHandle);
		} else {
			calibData  = savedInstanceState.getLong("iData");
			methodName = savedInstanceState.getString("sMethod");
			pointAdapter = new JDlgImageCalib.PointAdapter(imageHandle, savedInstanceState);
		}

		// Date expects milliseconds, so the seconds value is multiplied by 1000, e.g. 60 becomes
		// 60000 ms.
		Date myDate = new Date(calibData * 1000);
		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		dateEdit.setText(sdf.format(myDate));

		methodEdit.setText(methodName);

		pointList.setAdapter(pointAdapter);

		okButton.setOnClickListener(okListener);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putLong("iData", calibData);
		savedInstanceState.putString("sMethod", methodName);

		// The adapter adds the point count and per-point keys to the same bundle, next to "iData"
		// and "sMethod".
		pointAdapter.saveState(savedInstanceState);
	}
}
