/*
 * Displays the measured points of one section in a fixed-header table and drives a scan that fills
 * them. runScan repeatedly asks native code for the next position to measure, rotates the
 * instrument there and reads a distance. It writes the result into the native measure record and
 * hands the row index to the hosting activity through postSection. addMeasure and rebuildRows copy
 * native records into adapter rows, whose indices match the native position vector. setScanParams
 * must supply sectData, sectCalc and option before a scan or a title update; the stop request is
 * the hosting activity's lock flag, and rotatedRow ties the center button to the measure button.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Every call that reaches the hosting activity casts it to JDlgScanSez_Pg5_Sheet, so this fragment
 * only works inside that activity.
 */
public class ScanSectionFragment extends BaseFragment {

	protected TextView nameText;
	protected TableFixHeaders table;
	protected Button scanButton;
	protected Button centerButton;
	protected Button measureButton;
	protected Button deleteButton;
	/**
	 * Both are set in onCreateView and read by the adapter's header cells, so no cell can be bound
	 * before the view is created.
	 */
	protected int headerColor;
	protected String[] headers;
	
	private MeasureTableAdapter adapter;
	/**
	 * Passed to the native calls as they are; sectData and option stay 0 until setScanParams, and
	 * rebuildRows and updateTitle do nothing while sectData is 0.
	 */
	private long sectData = 0;
	private long option = 0;
	private long sectCalc = 0;
	/**
	 * Row last targeted by the center button; the measure button acts only on this row, and delete
	 * resets it to -1.
	 */
	private int rotatedRow = -1;
	
	private SoundPlayer soundPlayer = null;
	
	public class MeasureTableAdapter extends BaseDataSource {

		public class MeasureRow {
			/**
			 * A new row holds these values until setCell and setState overwrite them; fillRow
			 * stores the same 1.7E200 distance when the measure is not valid.
			 */
			public double dist  = 1.7E200;
			public double vert  = 1.7E200;
			public double oriz  = 1.7E200;
			public int 	  state = -1;
			public boolean selected = false;

			private MeasureRow() {}
		}
		
		private final float density;
		
		private ArrayList<MeasureRow> rows = new ArrayList<MeasureRow>();
		/**
		 * Widths in dp, scaled by density in getColumnWidth; entry 0 belongs to the check column
		 * -1 and entries 1 to 4 to the data columns 0 to 3.
		 */
		private final int[] columnWidths = new int[] { 60, 60, 150, 150, 150 };

		public MeasureTableAdapter(Activity activity) {
			super();
			rows = new ArrayList<MeasureRow>();
			density = activity.getResources().getDisplayMetrics().density;
		}
		
		public void addRow() {
			MeasureRow row = new MeasureRow();
			rows.add(row);
			notifyDataChanged();
		}
		
		/**
		 * Uses data indices 0 oriz, 1 vert, 2 dist, which differ from the table columns:
		 * bindValueCell shows oriz, vert and dist in columns 1, 2 and 3, while column 0 is the
		 * state icon.
		 */
		public void setCell(int row, int col, double value) {
			MeasureRow mrow = rows.get(row);
			switch (col) {
			case 0: mrow.oriz = value; break;
			case 1: mrow.vert = value; break;
			case 2: mrow.dist = value; break;
			default: break;
			} 
			notifyDataChanged();
		}
		
		public void setState(int row, int state) {
			MeasureRow mrow = rows.get(row);
			mrow.state = state;
			notifyDataChanged();
		}
		
		/**
		 * Rows are addressed by index, so removing one shifts every later row up by one, matching
		 * the erase done on the native vector at the same index.
		 */
		public void removeRow(int row) {
			// se la riga rimossa era selezionata azzera la selezione
			if (selectedRow == row) {
				selectedRow = -1;
			}
			rows.remove(row);
			notifyDataChanged();
		}
		
		public void clearRows() {
			selectedRow = -1;
			rows.clear();
			notifyDataChanged();
		}
		
		// cerca la riga selezionata - in teoria solo una essendo le check mutuamente esclusive;
		// se non ce ne sono restituisce -1
		public int findSelectedRow() {
			for (int i = 0; i < rows.size(); i++) {
				MeasureRow row = rows.get(i);
				if (row.selected) {
					return i;
				}
			}
			return -1;
		}
		
		public double getOriz(int row)
		{
			return rows.get(row).oriz;
		}
		
		public double getVert(int row)
		{
			return rows.get(row).vert;
		}
		
		// Now the adapter methods

		@Override
		public int getColumnCount() { return 4; }			// four data columns

		@Override
		public int getViewTypeCount() { return 6; }			// view types: check, header, state icon, three value cells

		@Override
		public int getRowCount() { return rows.size(); }

		/**
		 * Example with density 2: column -1 reads columnWidths[0] and gets 120 px, column 2 reads
		 * columnWidths[3] and gets 300 px.
		 */
		@Override
		public int getColumnWidth(int col) {
			return Math.round(columnWidths[col + 1] * density);
		}

		@Override
		public int getRowHeight(int row) {
			// l'header (-1) e' piu' basso delle righe dati
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		/**
		 * Column -1 always gets the check type, even on the header row -1; other header cells get
		 * type 1, and data cells map column 0 to the icon type 2 and columns 1 to 3 to value types
		 * 3 to 5.
		 */
		@Override
		public int getItemViewType(int row, int selectedColumn) {
			if (selectedColumn == -1) {
				return 0;	// CheckCell
			} else if (row == -1) {
				return 1;	// TextCell
			} else {
				return selectedColumn + 2;
			}
		}
		
		/* Adapter checklistener */
		CompoundButton.OnCheckedChangeListener checkListener =
				new CompoundButton.OnCheckedChangeListener() { 
			// The isPressed test keeps setChecked in bindCheckCell from re-entering this logic
			// when recycled cells are rebound.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
				if (!buttonView.isPressed()) {
					// ignora i cambi non fatti dall'utente
					return;
				}
				
				// The tag is the row index written in bindCheckCell; this local shadows the
				// adapter field, which is reached through MeasureTableAdapter.this.
				int selectedRow = (Integer) buttonView.getTag();
				if (newState) {
					// deseleziona la riga selezionata in precedenza
					if (MeasureTableAdapter.this.selectedRow != -1) {
						// Clears the earlier row's flag and redraws so its box shows unchecked,
						// keeping one row selected at a time when rows are chosen by touch.
						ScanSectionFragment.this.adapter.rows.get(MeasureTableAdapter.this.selectedRow).selected = false; 
						notifyDataChanged();
					}
					MeasureTableAdapter.this.selectedRow = selectedRow;
				} else {
					MeasureTableAdapter.this.selectedRow = -1;
				}
				ScanSectionFragment.this.adapter.rows.get(selectedRow).selected = newState;
			}
		};

		/**
		 * Index of the row the check listener last selected, or -1; findSelectedRow does not read
		 * it and scans the rows' selected flags instead.
		 */
		int selectedRow = -1;
		
		@Override
		public View getChildView(int row, int col, View convertView, ViewGroup parent) {
			// Any type outside 0 to 5 falls through to the exception, which names the offending
			// row and column.
			switch (getItemViewType(row, col)) {
			case 0: return bindCheckCell(row, col, convertView, parent);
			case 1: return bindTextCell(row, col, convertView, parent);
			case 2: return bindImageCell(row, col, convertView, parent);
			case 3: case 4: case 5: 
				return bindValueCell(row, col, convertView, parent);
			default: break;
			}
			throw new RuntimeException("row: " + row + " col: " + col);
		}
		
		private View bindCheckCell(int row, int col, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The header corner (row -1) gets a plain coloured View because there is no row to
				// select.
				if (row != -1) {
					convertView = new CheckBox(parent.getContext());					
				}
				else {
					convertView = new View(parent.getContext());					
				}
				convertView.setBackgroundColor(headerColor);
				if (row != -1) {
					((CheckBox)convertView).setOnCheckedChangeListener(checkListener);
					// un CheckBox e' un TextView
					TextView tv = (TextView)convertView;
					tv.setTextIsSelectable(false);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(ScanSectionFragment.this.getResources().getColor(android.R.color.white));
				} 
			}
			
			// Setup above runs only for new views; the text, tag and checked state are refreshed
			// on every bind so a recycled box shows its current row, numbered from 1.
			if (row != -1) {
				CheckBox cb = (CheckBox)convertView;
				MeasureRow dr = rows.get(row);
				cb.setText(String.valueOf(row + 1));
				cb.setTag(row);
				cb.setChecked(dr.selected);
			}
			
			return convertView;
		}
		
		private View bindTextCell(int row, int col, View convertView, ViewGroup parent) {
						 	
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);
				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Large);
				
				((TextView) convertView).setTypeface(null, Typeface.BOLD );		
				
				TextView tv = (TextView)convertView;
				tv.setTextIsSelectable(false);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(ScanSectionFragment.this.getResources().getColor(android.R.color.white));
			}
			((TextView) convertView).setText(headers[col]);
			
			return convertView;
		}

		private View bindValueCell(int row, int col, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(),
													android.R.style.TextAppearance_Medium); 	
				((TextView) convertView).setGravity(Gravity.CENTER);
			}
			
			// The range check skips filling when the table asks for a row the list no longer has,
			// returning the view unchanged.
			if (row >= 0 && row < rows.size()) {
				
				MeasureRow mr = rows.get(row);		
				TextView tv = (TextView) convertView;
				
				if (tv != null) {	
					String text = "";
					// Column 0 never reaches this method because it maps to the image type, so the
					// default leaves the text empty.
					switch (col) {
					case 1: text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(mr.oriz); break;						
					case 2: text = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(mr.vert); break;
					case 3: text = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(mr.dist); break;
					default: break;
					}
					tv.setText(text);
				}
				
			}
			
			return convertView;
		}
		
		private View bindImageCell(int row, int col, View convertView, ViewGroup parent) {
			/* Setta l'icona nella prima cella di ogni riga */
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());		
			}
			
			if (row >= 0 && row < rows.size()) {
				
				MeasureRow mr = rows.get(row);		
				ImageView tv = (ImageView) convertView;
				
				if (tv != null) {
					int state = -1;
					// Uses the state codes written by fillRow; the initial -1 of a new row falls
					// to the default.
					switch(mr.state) {
					case 0: state = R.drawable.ltm_star_red; break;
					case 1: state = R.drawable.ltm_star_yellow; break;
					case 2: state = R.drawable.ltm_star_green; break;						
					default: break;
					}					
				    // Any state outside 0..2 clears the image view.
				    if (state != -1) {
				    	tv.setImageResource(state);
				    } else {
				    	tv.setImageDrawable(null);
				    }
				}
					
			}
			
			return convertView;
		}
		
	} // table adapter class
	
	
	/**
	 * Set by the lifecycle callbacks below and by onFinishing; public so other classes can read
	 * it.
	 */
	public boolean paused = true;
	
	@Override 
	public void onResume() { 
		super.onResume();
			
		paused = false;	
	}
	
	
	@Override 
	public void onPause() {
		paused = true;
		
		super.onPause(); 
	}

 @Override
 protected void onFinishing() {
	 paused = true;
	 // soundPlayer is created in onCreateView, so it can still be null if the view was never built.
	 if (soundPlayer != null ){
		 soundPlayer.release();
	 }
	 super.onFinishing();
 } 


	/**
	 * Binds the views, listeners and adapter; every other method that touches nameText, the
	 * buttons or adapter needs this to have run first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView =  inflater.inflate(R.layout.ltm_fragment_mercurio_scansez_pg5sheet_page, 
				container, false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);			

		nameText = (TextView) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_txtName);
		table = (TableFixHeaders) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_table);
		scanButton = (Button) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnScan);
		centerButton = (Button) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnCent);
		measureButton = (Button) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnMeas);
		deleteButton = (Button) rootView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnDel);
		
		scanButton.setOnClickListener(scanListener);
		centerButton.setOnClickListener(centerListener);
		measureButton.setOnClickListener(measureListener);
		deleteButton.setOnClickListener(deleteListener);

		headerColor = getResources().getColor(R.color.custbtn_blue25);
		headers = getResources().getStringArray(R.array.acqtoposcansezpg5sheetpage_tableHeaders);
		adapter = new MeasureTableAdapter(getActivity());
		table.setAdapter(adapter);
		
		soundPlayer = new SoundPlayer();
		
		return rootView;
	}

	/**
	 * Stores the values only and redraws nothing; rebuildRows or reloadTable shows the new
	 * section.
	 */
	public void setScanParams(long sectData, long sectCalc, long option) {

		this.sectData = sectData;
		this.sectCalc = sectCalc;
		this.option = option;
	}

	/**
	 * Clears the stop flag, posts the finish and button requests, then loops while no stop is
	 * requested and the native call still yields a position. Each pass records a measured or
	 * failed position and posts its row. Returns true when the loop ended without a stop request,
	 * including when it broke on too many failures.
	 */
	public boolean runScan() 
	{
		setStopRequested(false);
		prepareScan();
		setScanning(false);
		
		// Reads the run-of-failures limit from the OPZ_SCAN section, passing 1000 as the last
		// argument.
		int maxFails = NativeLibGdk1io.GetIntValueFromIni("OPZ_SCAN", "Fallimenti", 1000);
		
		// The arrays act as output parameters: the native call writes the position pointer into
		// pdf and the target angles into newPosiz.
		long[] pdf = new long[1];
		double[] newPosiz = new double[2];
		
		/* Data o, v, d = 3 */
		double[] odd = new double[3];
		long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
		
		// e ora... scansione vera e propria :-)
		while (!isStopRequested() && 
				NativeLibGmw4uclc.CCalcSezioni_AltraPosizDaFare(sectCalc, newPosiz, pdf)) 
		{
			double oriz = newPosiz[0];
			double vert = newPosiz[1];
			long pointer = pdf[0];
			
			// Checked before moving the instrument, so once the trailing unconfirmed records reach
			// maxFails the scan stops without another rotation.
			if (hasEnoughFailures(maxFails)) break;
			
			// rotazione e misura della distanza
			if (!isStopRequested() &&
				NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotAndDist(strumentiTop, oriz, vert, odd))
			{
				double oodOriz = odd[0];
				double oodVert = odd[1];
				double oodDist = odd[2];
				
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(pointer, oodOriz);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(pointer, oodVert);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(pointer, oodDist);
				
				// A measure counts as valid only with a positive distance that isWithinLimit
				// accepts; the record keeps the angles the instrument reported, not the requested
				// ones.
				boolean valid = oodDist > 0 && NativeLibMercurio.isWithinLimit(oodDist);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(pointer, valid);	
			}
			else
			{
				// On a stop request or a failed rotation the requested angles are stored with
				// distance 0 and marked invalid, so the position still gets a record and a row.
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(pointer, oriz);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(pointer, vert);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(pointer, 0.0);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(pointer, false);
			}
			
			// and notify the activity
			int row = NativeLibGmw4uclc.CCalcSezioni_PosizMisurata(sectCalc, pointer);
			// The row index returned by PosizMisurata, not the loop count, is what the activity
			// receives.
			notifyMeasure(row, pointer);
		}
		
		// Re-enables the controls before finishScan posts the refresh.
		setScanning(true);		
		finishScan();
		
		return !isStopRequested(); // se e' stata richiesta la stop
								// non ho scandito tutta la sezione quindi ritorno false
	}

	/**
	 * Counts unconfirmed measures from the end of the position vector backwards and stops at the
	 * first confirmed one. Example with maxFails 3 and five positions where only index 1 is
	 * confirmed: indices 4, 3 and 2 give a count of 3, so it returns true.
	 */
	private boolean hasEnoughFailures(int maxFails) {
		
		// falliscono gli n punti di fila richiesti?
		int size = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(sectData);
		// With fewer positions than maxFails the run cannot be long enough, so the vector is not
		// walked.
		if (size < maxFails) {
			return false;
		}
		
		int count = 0;
		long pdf = 0;
		
		// conta le misure non confermate in coda
		for (int i = size - 1; i >= 0; i--) {
			pdf = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(sectData, i);
			long me = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pdf);
			
			if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(me)) break;
			
			count++;
		}		
		return count >= maxFails;
		
	}

	public void reloadTable()
	{
		updateTitle();
		adapter.clearRows();
	}
	
	/**
	 * Rebuilds the whole table from the native vector: one row per position, filled from its
	 * measure record, with the size read again on each pass.
	 */
	public void rebuildRows() 
	{
		if (sectData == 0) return;
		
		updateTitle();
		adapter.clearRows();
		
		for (int i = 0; i < NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(sectData); i++) {
			long pdf = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(sectData, i);
			long mis = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pdf);
			
			adapter.addRow();
			fillRow(i, mis);
		}
		
	}
	
	public void addMeasure(int pos, long mis) 
	{
		// The sound plays before the table is synchronised, whichever path follows.
		if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(mis)) {
			// play sound if confirmed
			soundPlayer.playAcqPoint();
		}
		
		// la tabella ha meno righe dei punti, resincronizza tutto
		int posSize = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(sectData);
		// When the table is shorter than the native vector, rows were missed, so everything is
		// rebuilt and pos is ignored; 4 rows against 6 positions rebuilds all 6.
		if (adapter.getRowCount() < posSize) {
			rebuildRows();
			return;
		}
		
		// build missing rows (included last)
		while (pos >= adapter.getRowCount()) {
			// Otherwise rows are appended until pos exists; with 5 rows and pos 5 one row is added
			// and then filled.
			adapter.addRow();
		}
		
		// fill it
		fillRow(pos, mis);
	}
	
	/**
	 * Copies one native measure into adapter row i, which must already exist; a confirmed measure
	 * gets state 2 even when it is also valid.
	 */
	private void fillRow(int i, long pdm) {

		
		adapter.setCell(i, 0, NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(pdm));
		adapter.setCell(i, 1, NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(pdm));
		
		// An invalid measure shows the value a new row starts with instead of its stored distance.
		double dist = 1.7E200;
		if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(pdm)) {		
			dist = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(pdm);
		}
		adapter.setCell(i, 2, dist);

		int valid = 0;
		// 0 = ko 1 = pending 2 = ok
		if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(pdm)) { 
			valid = 2;
		} else if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(pdm)) {
			valid = 1;
		}
		adapter.setState(i, valid);
	}

	/**
	 * Builds the section label from the sign of the distance and the option's direction type; does
	 * nothing before setScanParams.
	 */
	private void updateTitle() {
		
		if (sectData == 0) return;
		
        double dist = NativeLibGmw4uclc.CPosizDaFare_SectData_GetDist(sectData);
		String titl = null;
		
		// A distance of exactly 0 selects the main label with no number.
		if (dist == 0) {
			titl = getResources().getString(R.string.acqtoposcansezpg5sheetpg_labPrinc);	
		}
		else
		{
			// Type 0 uses the Inf/Sup pair and any other type the Sin/Des pair; a positive
			// distance picks the second label of each pair.
			int type = NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(option);
			
			String direc = null;
			if (type == 0) {
				int id = R.string.acqtoposcansezpg5sheetpg_labInf;
				if (dist > 0) id = R.string.acqtoposcansezpg5sheetpg_labSup;
				direc = getResources().getString(id);
			} else {
				int id = R.string.acqtoposcansezpg5sheetpg_labSin;
				if (dist > 0) id = R.string.acqtoposcansezpg5sheetpg_labDes;
				direc = getResources().getString(id);
			}
			
			int distNum = NativeLibGmw4uclc.CPosizDaFare_SectData_GetSection(sectData);
			// For negative distances the GetNSezA count is subtracted: section 5 with a count of 3
			// gives the number 2.
			if (dist < 0) {
				distNum -= NativeLibGmw4uclc.CScanSezOption_GetNSezA(option);
			}
			titl = direc + " " + distNum;
		}
		
		nameText.setText(titl);
	}
	
	/**
	 * true enables the three action buttons and disables the scan button with the MemSez label;
	 * false does the opposite and leaves the scan button enabled with the MemEnd label.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		measureButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		centerButton.setEnabled(enabled);
		
		if (enabled) {
			scanButton.setText(R.string.acqtoposcansezpg5sheetpg_btnMemSez);
			scanButton.setEnabled(false);
		} else {
			scanButton.setText(R.string.acqtoposcansezpg5sheetpg_btnMemEnd);
			scanButton.setEnabled(true);
		}
	}
	
	/**************************** HANDLERS ***************************/

	ThrottledClickListener scanListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			JDlgScanSez_Pg5_Sheet da = (JDlgScanSez_Pg5_Sheet) getActivity();
			// While a scan runs, it is stopped only after the user confirms in the dialog.
			if (da.isScanning()) {
				// stop scan
				showCancelDialog();
			} else {
				da.startScanTask();
			}
		}
		
	};
	
	ThrottledClickListener centerListener = new ThrottledClickListener() {
	
		@Override
		public void onThrottledClick(View v) {
			// Does nothing without a selected row.
			int row = adapter.findSelectedRow();
			if (row == -1) {
				return;
			}
			double oriz = adapter.getOriz(row);
			double vert = adapter.getVert(row);
			// Rotates only when both stored angles pass isWithinLimit, and rotatedRow changes only
			// after the rotate call is sent.
			if (NativeLibMercurio.isWithinLimit(oriz) && NativeLibMercurio.isWithinLimit(vert)) {
				long top = NativeLibGmw8flce.GetStrumentiTop();
				NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(
						top, oriz, vert);
				rotatedRow = row;
			}
		}
	
	};
	
	ThrottledClickListener deleteListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			int row = adapter.findSelectedRow();
			if (row == -1) {
				return;
			}
			// remove it both from the data source and the view
			NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_Erase(sectData, row);
			adapter.removeRow(row);
			// Removal shifts later rows, so a stored rotated row could now name a different point;
			// clearing it forces a new center before measuring.
			rotatedRow = -1;
		}
	
	};

	ThrottledClickListener measureListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			int row = adapter.findSelectedRow();
			if (row == -1) {
				return;
			}
			// Measuring requires the instrument to have been centred on this same row first.
			if (rotatedRow != row)  {
				return;
			}

			double[] odd = new double[3];
			long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
			// On success odd holds oriz, vert and dist in that order, as in runScan.
			if (NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetDist(strumentiTop, 5000, 1, odd, false)) {
				double oriz = odd[0];
				double vert = odd[1];
				double dist = odd[2];
				if (dist > 0 && NativeLibMercurio.isWithinLimit(dist)) {
					// we know that measure is valid - so update it
					long pdf = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(sectData, row);
					long meas = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pdf);
					// The record is marked valid but not confirmed, so fillRow shows state 1
					// unless it was already confirmed.
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(meas, true);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(meas, oriz);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(meas, vert);
					NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(meas, dist);
					fillRow(row, meas);
				}
			}
			
		}
	};
	
	/*******************************************************************************************************/
	private boolean isStopRequested()
	{
		// The stop request lives in the activity's lock flag, so runScan and the cancel dialog
		// share it.
		return ((JDlgScanSez_Pg5_Sheet) getActivity()).isLocked();
	}
	private void setStopRequested(boolean value)
	{
		((JDlgScanSez_Pg5_Sheet) getActivity()).setLocked(value);
	}

	private void notifyMeasure(int indexMeasure, long lpMeasure)
	{
		((JDlgScanSez_Pg5_Sheet) getActivity()).postSection(indexMeasure, lpMeasure);
	}
	
	/**
	 * runScan calls this with false at the start of a scan and true at its end.
	 */
	private void setScanning(boolean value) {		
		((JDlgScanSez_Pg5_Sheet) getActivity()).postButtonsEnabled(value);
	}
	
	private void finishScan() {
		((JDlgScanSez_Pg5_Sheet) getActivity()).postRefresh();
	}
	
	/**
	 * The first post of runScan, made right after the stop flag is cleared.
	 */
	private void prepareScan() {	
		((JDlgScanSez_Pg5_Sheet) getActivity()).postFinishFragment();		
	}
	
	/**
	 * Only the positive button sets the stop flag; runScan sees it at the next loop test or before
	 * the next rotation, so a native call already under way completes first.
	 */
	private void showCancelDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
    	builder.setTitle(R.string.ToastMsg_Warning_Tit);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setMessage(R.string.ToastCancelScan_Msg);
    	
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setStopRequested(true);                				
			}
		});
    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ignore it!
			}
		});
    	
    	builder.create().show();
    }
}
