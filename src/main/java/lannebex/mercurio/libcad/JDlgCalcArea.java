package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Shows the perimeter, the area and per-vertex side, azimuth and height difference for the point
 * vector passed in "pPointVector". The user can toggle between 2D and vertical mode. Both OK and
 * Back notify the engine before closing.
 */
public class JDlgCalcArea extends ActionBarActivity {

	// UI
	protected GEditMultiType perimeterEdit;
	protected GEditMultiType areaEdit;
	protected RadioGroup modeGroup;
	protected ListView areaList;
	protected Button okButton;

	// Runtime
	protected boolean is2D;
	protected long engine;
	/**
	 * Native handle; it is 0 when the extra is missing. This dialog never frees it.
	 */
	long pointVector; // Vector of rendered points

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_area);
		 Window window = this.getWindow();
		 window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		perimeterEdit = (GEditMultiType) findViewById(R.id.area_editPerim);
		areaEdit = (GEditMultiType) findViewById(R.id.area_editArea);
		modeGroup = (RadioGroup) findViewById(R.id.area_radGrp);
		areaList = (ListView) findViewById(R.id.area_listview);
		okButton = (Button) findViewById(R.id.area_btnOk);

		modeGroup.setOnCheckedChangeListener(checkListener);
		okButton.setOnClickListener(okListener);

		pointVector = getIntent().getLongExtra("pPointVector", 0);

		if (savedInstanceState == null) {
			is2D = true;
			vertexAdapter = new VertexAdapter();
		} else {
			// read state
			is2D = savedInstanceState.getBoolean("bArea2D", true);
			// Restored rows are rebuilt from pointVector by syncView(false) right after.
			vertexAdapter = new VertexAdapter(savedInstanceState);
		}
		
		syncView(false);

	}

	/**
	 * Synchronises dialog status: in general there are two cases
	 * 	- when UI is updated from Internal data (fromUI is false)
	 * 	- when Internal data is updated when UI is updated (fromUI is true)<br>
	 * In the first case, the vertex vector is recalculated, and the result
	 * is placed in the list view. In the second case, the internal data
	 * is left untouched, and only 2D/3D flag is updated. This flag is
	 * used in next vertex geometry recalculation
	 * 
	 * @param fromUI If set, data is collected from UI, otherwise from
	 * 		internal data
	 */
	private void syncView(boolean fromUI) {
		if (fromUI)
			is2D = modeGroup.getCheckedRadioButtonId() == R.id.area_rad2D;
		else {
			// The second argument is !is2D, so true selects vertical mode in every calculation
			// call.
			vertexAdapter.loadVertices(pointVector, !is2D);

			areaList.setAdapter(vertexAdapter);

			modeGroup.check(!is2D ? R.id.area_radVert : R.id.area_rad2D);

			// Each CalcDistEtArea_Create here is paired with the Destroy at the end of this
			// branch.
			long areaObj = NativeLibGmw4uclc.CalcDistEtArea_Create(pointVector, !is2D);

			// Calculate ------------
			double perim = NativeLibGmw4uclc.CalcDistEtArea_GetPerimetro(areaObj);
			double area = NativeLibGmw4uclc.CalcDistEtArea_GetArea(areaObj);

			// Set ------------
			// Perimeter
			if (NativeLibMercurio.isWithinLimit(perim)) {
				perimeterEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDist, -1);
				perimeterEdit.setValue(perim);
			} else {
				perimeterEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvTxt, -1);
				perimeterEdit.setText("-");
			}

			// Area
			if (NativeLibMercurio.isWithinLimit(area)) {
				areaEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvArea, -1);
				areaEdit.setValue(area);
			} else {
				areaEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvTxt, -1);
				areaEdit.setText("-");
			}
			NativeLibGmw4uclc.CalcDistEtArea_Destroy(areaObj);
		}
	}

	/**
	 * Collect state from dialog and save
	 * 
	 * @param out where the form is saved
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		// Reads the radio state first so that the saved flag matches the screen.
		syncView(true);

		out.putBoolean("bArea2D", is2D);
		super.onSaveInstanceState(out);

		vertexAdapter.saveState(out);
		
		
	}

	/**
	 * Handles toggle between 2D and 3D points, that is from having
	 * 	horizontal plane, and considering the Z coordinate of
	 *  input vector
	 */
	OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every toggle recomputes both the rows and the totals.
			is2D = checkedId == R.id.area_rad2D;

			syncView(false);
		}

	};
	
	/**
	 * Closes the results of calculation, notifying the engine
	 */
	ThrottledClickListener okListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			// The engine is notified before finishing. onBackPressed does the same, so both exits
			// report.
			NativeLibGcd6cden.GcadEng_OnDlgCalcAreaResult(NativeLibGmw8flce.GetCadEng());
			finish();
		}
	};

	class VertexAdapter extends BaseAdapter {

		public ArrayList<Vertex> vertices;

		public VertexAdapter() {
			// Sets the engine field of the enclosing activity.
			engine = NativeLibGmw8flce.GetCadEng();
			vertices = new ArrayList<Vertex>();
		}

		public VertexAdapter(Bundle savedInstanceState) {
			engine = NativeLibGmw8flce.GetCadEng();

			vertices = new ArrayList<Vertex>();
			restoreState(savedInstanceState);
		}

		public void addVertex(String nome, String lato, String azim,
				String disl) {
			Vertex v = new Vertex(nome, lato, azim, disl);
			vertices.add(v);
		}

		public int size() {
			return vertices.size();
		}


		/**
		 * Four parallel arrays: index k in each holds the same vertex. restoreState relies on them
		 * having equal length.
		 */
		public void saveState(Bundle savedInstanceState) {
			int nArea = size();
			String pnNomeVert[] = new String[nArea];
			String pnLatoVert[] = new String[nArea];
			
			String pnAzimVert[] = new String[nArea];
			String pnDislVert[] = new String[nArea];
			
			for (int k = 0; k < nArea; k++) {
				Vertex vert = vertices.get(k);

				pnNomeVert[k] = vert.name;
				pnLatoVert[k] = vert.side;
				pnAzimVert[k] = vert.azimuth;
				pnDislVert[k] = vert.distance;
			}

			savedInstanceState.putStringArray("sNomeVert", pnNomeVert);
			savedInstanceState.putStringArray("sLatoVert", pnLatoVert);
			savedInstanceState.putStringArray("sAzimVert", pnAzimVert);
			savedInstanceState.putStringArray("sDislVert", pnDislVert);
		}

		/**
		 * Collects geometric informations about border vertex and
		 * fills the geometry table
		 * 
		 * @param vertices handle of the point vector
		 * @param is2d flag passed to the area calculation
		 */
		public void loadVertices(long vertices, boolean is2d) {
			long areaCut = NativeLibGmw4uclc.CalcDistEtArea_Create(vertices, is2d);
			
			for (int i = this.vertices.size() - 1; i >= 0; --i)
				this.vertices.remove(i);
			
			clearVertices();
			
			int nPoints = NativeLibGmw4uclc.CalcDistEtArea_GetNuPunti(areaCut);
		
			for (int i = 0; i < nPoints; ++i) {
				
				// The last row refers back to point 0. For example, nPoints = 4 gives rows for
				// points 0, 1, 2, 0.
				int iRefPoint = i == (nPoints - 1) ? 0 : i;
				
				String vertPointName = NativeLibGmw4uclc.CalcDistEtArea_GetNomeAt(areaCut, iRefPoint);
				
				double dLato = NativeLibGmw4uclc.CalcDistEtArea_GetLatoAt(areaCut, iRefPoint);
				String strDislati = NativeLibGdk0lang.MeasUnitUtils_DistToString(
						dLato,
						NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
						NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
						-1,
						false);
				
				double dAzimuth = NativeLibGmw4uclc.CalcDistEtArea_GetAzimAt(areaCut, iRefPoint);
				String strAzimut = NativeLibGdk0lang.MeasUnitUtils_PosAngleToString(dAzimuth,
						NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
				
				double dDislivellos = NativeLibGmw4uclc.CalcDistEtArea_GetDislAt(areaCut, iRefPoint);
				
				String strDislivellos = NativeLibGdk0lang.MeasUnitUtils_DistToString(
						dDislivellos,
						NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
						NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
				
				addVertex(vertPointName, strDislati, strAzimut, strDislivellos);
			}
			
			NativeLibGmw4uclc.CalcDistEtArea_Destroy(areaCut);
		}
		
		protected void restoreState(Bundle savedInstanceState) {
			String pnNomeVert[] = savedInstanceState.getStringArray("sNomeVert");
			String pnLatoVert[] = savedInstanceState.getStringArray("sLatoVert");
			String pnAzimVert[] = savedInstanceState.getStringArray("sAzimVert");
			String pnDislVert[] = savedInstanceState.getStringArray("sDislVert");

			// All four arrays must be present and at least as long as the names array.
			int nAreaVert = pnNomeVert.length;

			for (int i = 0; i < nAreaVert; ++i) {

				addVertex(pnNomeVert[i], pnLatoVert[i], pnAzimVert[i],
						pnDislVert[i]);
			}

			notifyDataSetChanged();
		}	
		
		public void clearVertices() {
			vertices.clear();
		}

		@Override
		public int getCount() {
			return vertices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the Vertex.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reuses recycled row views and inflates only when none is given.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.lcad_area_listrow, parent, false);

			
			TextView nameView = (TextView) convertView
					.findViewById(R.id.row_area_nome);
			
			TextView latoView = (TextView) convertView
					.findViewById(R.id.row_area_lato);
			
			TextView azimView = (TextView) convertView
					.findViewById(R.id.row_area_azim);
			
			TextView dislView = (TextView) convertView
					.findViewById(R.id.row_area_disl);
			
			Vertex v = vertices.get(position);
			
			nameView.setText(v.name);
			
			latoView.setText(v.side);
			
			azimView.setText(v.azimuth);
			
			dislView.setText(v.distance);
			
			return convertView;
		}

		/**
		 * Implements a generic Vertex entry, composed of common geometrical
		 * values other than coordinates
		 */
		public class Vertex {

			public String name;

			public String side; /* lato = side (in polygon)*/

			public String azimuth;

			public String distance;

			private Vertex(String nomeIn, String latoIn, String azimuthIn,
					String distIn) {

				name = new String(nomeIn);
				side = new String(latoIn);
				azimuth = new String(azimuthIn);
				distance = new String(distIn);

			}
		}
	}

	/**
	 * Handles Back button: notifies the engine that the dialog
	 * is closed, as the OK button does
	 */
	@Override
	public void onBackPressed() {
		NativeLibGcd6cden.GcadEng_OnDlgCalcAreaResult(NativeLibGmw8flce.GetCadEng());
		finish();
	};
	
	/**
	 * VertexAdapter used to setup and show area values
	 */
	private VertexAdapter vertexAdapter;

}
