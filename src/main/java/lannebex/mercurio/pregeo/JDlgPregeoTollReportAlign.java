/*
 * Shows an alignment report as a list of rows, lets the user check at most one row to read its
 * description, and closes with RESULT_OK when OK is pressed. The report arrives as five parallel
 * arrays in the intent, and ReportAdapter turns them into ReportRow objects. On save it writes the
 * same arrays back under the same keys, so a recreated screen rebuilds its rows from the bundle
 * instead of the intent. Checkbox clicks go through selectRow, which updates the row flags,
 * redraws the list and pushes the chosen description to the label.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPregeoTollReportAlign extends ActionBarActivity        
{

	private ReportAdapter adapter;
    protected ListView listView;
    
    protected Button okButton;
    protected TextView descLabel;
    
    protected long cadEng;
    
	/**
	 * Ends the screen with RESULT_OK and no result intent, so the caller gets no row information
	 * back.
	 */
	ThrottledClickListener okListener = new ThrottledClickListener()
	{
		@Override
    	public void onThrottledClick(View v)
    	{
    		setResult(Activity.RESULT_OK);
			finish();
		}
	};
	
    String description;
    //Called from ReportAdapter
	protected void showDescription(String descText)
	{
		this.descLabel.setText(descText);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.lpg_activity_mercurio_report);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.okButton=(Button)findViewById(R.id.report_btnOk);
        this.descLabel=(TextView) findViewById(R.id.report_lblDescr);
		this.listView = (ListView)findViewById(R.id.report_listview);
		// A null bundle means a fresh launch, so rows come from the intent extras; otherwise the
		// adapter restores from the keys that saveState wrote.
		if(savedInstanceState == null)
		{
			Intent intent=getIntent();
			int[] vnRigaArray=intent.getIntArrayExtra("vnRigaArray");
			String[] vsTipoArray=intent.getStringArrayExtra("vsTipoArray");
			boolean[] vbTipoErr=intent.getBooleanArrayExtra("vbTipoErrArray");
			int[] viCodeErr=intent.getIntArrayExtra("viCodeErrArray");
			String[] vsDescErr=intent.getStringArrayExtra("vsDescErrArray");
			
			this.adapter = new ReportAdapter(this, vnRigaArray, vsTipoArray, vbTipoErr, viCodeErr, vsDescErr);
		    
		}
		else
		{
		    this.adapter = new ReportAdapter(this, savedInstanceState);
		}
	    this.descLabel.setText(description);
	    listView.setAdapter(this.adapter);
	    this.okButton.setOnClickListener(okListener);
	    // Runs only after the adapter is attached and descLabel is found, because selectRow
	    // redraws the list and writes to the label; with selectedIndex -1 it clears every row and
	    // shows the default prompt.
	    this.adapter.reapplySelection();
	}

	@Override
	public void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		this.adapter.saveState(b);
	}

	class ReportAdapter extends BaseAdapter
	{

		/**
		 * Holds the display strings for one list line plus its checked flag; the constructor needs
		 * non-null strings, since new String on a null String argument throws
		 * NullPointerException.
		 */
		public class ReportRow
		{        
			public String number;
			public String rowNo;
			public String rowType;
			public String error;
			public String description;
		    public boolean selected;

			private ReportRow(String mnumber, String mrowNo, String mrowType,String merror,String mdescription,boolean sel)
			{

				this.number=new String(mnumber);
				this.rowNo=new String(mrowNo);
				this.rowType=new String(mrowType);
				this.error=new String(merror);
				this.description=new String(mdescription);
			    
				this.selected=sel;
			 }
		}

	    JDlgPregeoTollReportAlign owner;

	    public ArrayList<ReportRow> rows;
	    
	    /**
	     * These raw arrays are kept so saveState can write them back; the rows list is what the
	     * list view shows.
	     */
	    int[] rowNumbers ;
	    String[] rowTypes;
	    boolean[] rowErrorFlags;
	    int[] errorCodes;
	    String[] errorDescs;
	    
	    int selectedIndex;

	    public ReportAdapter(JDlgPregeoTollReportAlign wm, int[] vnRigaArray, String[] vsTipoArray, boolean[] vbTipoErr, int[] viCodeErr, String[] vsDescErr)
	    {
	    	// Sets the outer activity's cadEng field each time an adapter is built, on either
	    	// construction path.
	    	cadEng = NativeLibGmw8flce.GetCadEng(); 
	    	
		    rows = new ArrayList<ReportRow>();
		    
		    this.rowNumbers = vnRigaArray ;
		    this.rowTypes= vsTipoArray;
		    this.rowErrorFlags= vbTipoErr;
		    this.errorCodes= viCodeErr;
		    this.errorDescs= vsDescErr;
		    	    	
		    this.selectedIndex = -1;
		    this.owner = wm;
			
			buildRows(vnRigaArray, vsTipoArray, vbTipoErr, viCodeErr,vsDescErr,-1);
	    }
		
		/**
		 * Appends one row per entry of vnRigaArray, so every other array must be at least as long,
		 * and rows are added to the existing list rather than replacing it. For entry i the number
		 * shown is i+1, so the first entry is numbered 1.
		 */
		public void buildRows(int[] vnRigaArray, String[] vsTipoArray, boolean[] vbTipoErr, int[] viCodeErr, String[] vsDescErr,int selected) {
			int mrowTotal= vnRigaArray.length;
			
			for(int i=0; i<mrowTotal; i++)
			{
				
				String number = NativeLibMercurio.formatDouble(i+1,0,0);
				String rowNo =NativeLibMercurio.formatDouble(vnRigaArray[i],0,0);
				String rowType = new String("Riga ")+vsTipoArray[i];
				
				String describeCode=new String("");
				// Only error codes 61 and 62 get a label; any other code leaves the error column
				// empty.
				switch(viCodeErr[i])
				{
				case 61: describeCode = new String("Prolungamento"); break ;
				case 62: describeCode =new String("Squadro");break ;
				default : break;
				}	
				String error = describeCode;
				String description=vsDescErr[i];
				
				// Only the entry whose index equals selected is checked; -1 checks none.
				boolean mbSel = (selected==i)?true:false;
				
				addRow(number, rowNo, rowType, error, description, mbSel);
			}
			
		}
		
		public void addRow(String number, String rowNo, String rowType, String error, String description,boolean selected)
		{
			this.rows.add(new ReportRow(number,rowNo, rowType,error,description,selected));

		}

		public void saveState(Bundle b)
		{
			
			b.putIntArray("vnRigaArray",this.rowNumbers);
			b.putStringArray("vsTipoArray", this.rowTypes);
			b.putBooleanArray("vbTipoErrArray", this.rowErrorFlags);
			b.putIntArray("viCodeErrArray",this.errorCodes);
			b.putStringArray("vsDescErrArray", this.errorDescs);

			b.putInt("iSelReport", this.selectedIndex);
		}
		
		/**
		 * Reads the arrays under the keys saveState writes, then rebuilds the rows with the saved
		 * index checked. The rows list must already exist, which is why the bundle constructor
		 * creates it before calling this.
		 */
		protected void restoreState(Bundle data)
		{
			this.rowNumbers= data.getIntArray("vnRigaArray");
			this.rowTypes=data.getStringArray("vsTipoArray");
			this.rowErrorFlags=data.getBooleanArray("vbTipoErrArray");
			this.errorCodes=data.getIntArray("viCodeErrArray");
			this.errorDescs=data.getStringArray("vsDescErrArray");
			
			this.selectedIndex=data.getInt("iSelReport");
			buildRows(this.rowNumbers,this.rowTypes,this.rowErrorFlags,this.errorCodes,this.errorDescs,this.selectedIndex);
		    
			
			this.notifyDataSetChanged();
		}
		
		public ReportAdapter(JDlgPregeoTollReportAlign wm, Bundle data)
		{
			  cadEng = NativeLibGmw8flce.GetCadEng(); 
		    
			  rows = new ArrayList<ReportRow>();
			  this.owner = wm;
			  restoreState(data);
		}

		
		@Override
		public int getCount()
		{
			return this.rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.rows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row shares id 0, so the list cannot tell rows apart by id.
			return 0;
		}
		
		View.OnClickListener rowClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the position set in getView, so a recycled checkbox reports the row
				// it is currently showing.
				int index = (Integer) v.getTag();
				selectRow(index);
			}
		};

		
		/**
		 * Clears every row except index and then flips index, so at most one row stays checked.
		 * With row 1 checked, clicking row 1 unchecks it and shows the default prompt; clicking
		 * row 2 instead clears row 1, checks row 2 and shows its description. An index of -1
		 * clears every row and shows the default prompt.
		 */
		void selectRow(int index)
		{
			//Unselect all the rows
			for(int i=0; i<adapter.rows.size(); i++)
			{
				if(i!=index)
				{
				ReportRow row =adapter.rows.get(i);
				row.selected = false;
				adapter.rows.set(i,row);
				}
			}
			//toggle the selected row
			String desc=getResources().getString(R.string.PregeoTollReportAlign_Desc);
			
			if(index != -1)
			{
				ReportRow row = this.rows.get(index);
			    row.selected ^= true;
			    this.rows.set(index,row);
			    if(row.selected) desc=row.description;
			}
		    // Redraws the list so every checkbox matches the updated flags.
		    owner.adapter.notifyDataSetChanged();
		    owner.showDescription(desc);
		}
		
		void reapplySelection()
		{
			this.selectRow(this.selectedIndex);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row view when one is given and inflates a new row only when
			// convertView is null.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.lpg_reports_listrow,parent, false);
			}

			CheckBox chk = (CheckBox) view.findViewById(R.id.row_reports_chkSel);
			TextView lblNo= (TextView) view.findViewById(R.id.row_reports_no);
			TextView lblNoRig = (TextView)view.findViewById(R.id.row_reports_noRig);
			TextView lblRow =(TextView) view.findViewById(R.id.row_reports_tipoRig);
		    TextView lblErr =(TextView) view.findViewById(R.id.row_reports_errore);

			ReportRow row = this.rows.get(position);

			
			// The position is stored on the checkbox for rowClickListener; the labels get the same
			// tag but no click listener here.
			chk.setTag(Integer.valueOf(position));
			chk.setChecked(row.selected);
			chk.setOnClickListener(rowClickListener);
			
			
			lblNo.setText(row.number);
			lblNo.setTag(Integer.valueOf(position));
			lblNoRig.setText(row.rowNo);
			lblNoRig.setTag(Integer.valueOf(position));
			lblRow.setText(row.rowType);
			lblRow.setTag(Integer.valueOf(position));
			lblErr.setText(row.error);
			lblErr.setTag(Integer.valueOf(position));
			
			return view;
		}

	}	
}
