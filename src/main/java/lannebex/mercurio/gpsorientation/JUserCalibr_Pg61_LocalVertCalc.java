/*
 * Builds one user-calibration page that computes local vertical heights. On a fresh start it
 * creates two native height objects from the main dialog's coordinate converter; on recreation in
 * the same process it reuses the handles stored in the Bundle. A fixed-header table shows each
 * native point with a selectable state image, its name and three computed values. Editing the
 * quota field, or tapping a row's image, pushes a new quota into the native calculation and then
 * refreshes every row, the result label and the activity's Next button. saveData passes the height
 * object to the main converter and then calls the delete functions on both native handles.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

// Dialog "Operazioni su dati - calibrazione utente - pag. 6.1: calcolo di calibrazione stazione - Verticale locale:calcolo altezze"
public class JUserCalibr_Pg61_LocalVertCalc extends JUserCalibrationFragment {
    protected TableFixHeaders m_TablePnt;
    Button m_BtnMis;
    TextView m_LblCalcResult;
    /**
     * Bound to the view id vertcalc_edtNord; its text is parsed into m_dQuota on every change.
     */
    EditText m_EdtQuota;

	/**
	 * Header texts indexed by data column 0 to 3, so the vertcalc_tableHeaders array needs at
	 * least four entries.
	 */
	protected String[] m_sHeaders;
	protected int m_nHeaderColor;
    
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView.
	 */
	final static String SAVED_BUNDLE_ISCONNECTED="bIsConnectd";
	final static String SAVED_BUNDLE_ONEGRPTOELAB="bOneGrpToElab";
	final static String SAVED_BUNDLE_CONVALTEZ="pConvAltez";
	final static String SAVED_BUNDLE_CALCALTEZ="pCalcConvAltez";
	final static String SAVED_BUNDLE_QUOTA="dQuota";
	
	boolean m_bCheckData=false;
    boolean m_bModEdit=false;
	
	/**
	 * The same value is written again whenever the quota field is emptied, so the native side
	 * receives it for "no quota entered".
	 */
	double m_dQuota=1.7E200;
	boolean m_bIsConnected=false;
	/**
	 * Set in onCreateView if at least one GPS group reports GrpGps_EstDaElab; together with
	 * m_bIsConnected it gates the measure button.
	 */
	boolean m_bOneGrpToElab=false;
	/**
	 * Both handles go into the saved-instance Bundle as plain longs. A recreated fragment reuses
	 * the same native objects and only creates new ones when savedInstanceState is null or the
	 * process has been restarted since they were created.
	 */
	long m_pCalcConvAltez=0;
	long m_pConvAltez=0;
	// true once native objects have been created in this process
	private static boolean s_bNativeCreatedInProcess=false;
	
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView=inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage61_localvertcalc, container, false);	// associa il layout alla riga del tabPager (sotto-tab)
	     
        String sTitle=getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
        String sSubTitle=getResources().getString(R.string.VertCalc_DlgTitle);
        sTitle+=" - "+sSubTitle;
        getActivity().setTitle(sTitle);
        
		m_sHeaders=getResources().getStringArray(R.array.vertcalc_tableHeaders);
		m_nHeaderColor=getResources().getColor(R.color.custbtn_blue25);
		
		m_TablePnt=(TableFixHeaders)l_RetView.findViewById(R.id.vertcalc_tablePnt);
		
		CalibrVertCalcAdapter l_TableAdapter=new CalibrVertCalcAdapter(getActivity());
		m_TablePnt.setAdapter(l_TableAdapter);
		
        m_BtnMis=(Button) l_RetView.findViewById(R.id.vertcalc_btnMis);
        m_LblCalcResult=(TextView)l_RetView.findViewById(R.id.vertcalc_lblCalcResult);
        m_EdtQuota=(EditText)l_RetView.findViewById(R.id.vertcalc_edtNord);

        // New native objects are built when there is no saved state, or when the static flag is
        // still false because the process has been restarted; otherwise the saved handles and
        // flags are reused.
        if (savedInstanceState==null || !s_bNativeCreatedInProcess)
        {
       	 	// prima di creare la view devo cercare i dati locali appropriati
	       	m_bIsConnected=((JDlgUserCalibrationMain)getActivity()).isConnected(true);
	       	// The scan stops at the first group that needs processing, so one such group is enough
	       	// to set m_bOneGrpToElab.
	       	long l_pLibGps=NativeLibGmw8flce.GetLibGps();
	    	int l_iNoGrp=NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
	    	for(int l_iGrp=0; l_iGrp<l_iNoGrp; l_iGrp++)
	    	{
	    		long l_pGrpGps= NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps,l_iGrp);
	    		if (NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pGrpGps))
	    		{
	    			m_bOneGrpToElab=true;
	    			break;
	    		}
	    	}
			long l_pDati=NativeLibGmw8flce.GetMeridDati();
	    	// The order matters: the height object must exist and have its projection type set
	    	// before it is passed to CalcConvAltez_NewInstance.
	    	m_pConvAltez=NativeLibGmw2cogr.ConvAltez_NewInstance(m_MainDlg.m_pConvCoord);
	    	NativeLibGmw2cogr.ConvAltez_SetTpProiezPlaEx(m_pConvAltez, 0, 0., 0., 0.,0.,0.);
	    	m_pCalcConvAltez=NativeLibGmw5ucsa.CalcConvAltez_NewInstance(m_pConvAltez, m_MainDlg.m_pConvCoord, l_pDati);
	    	// The flag is set as soon as the native objects exist, so a later recreation with a
	    	// Bundle takes the restore branch.
	    	s_bNativeCreatedInProcess=true;
	    	NativeLibGmw5ucsa.CalcConvAltez_PrendeDatiSetCoeff(m_pCalcConvAltez);
	    	double[] l_pCoordZ=new double[1];
	    	// The first point (index 0) fills l_pCoordZ, and its value becomes the starting quota.
	    	NativeLibGmw5ucsa.CalcConvAltez_SettaSoloPntAt(m_pCalcConvAltez,0,l_pCoordZ);
	    	m_dQuota=l_pCoordZ[0];
        } else {
        	m_bIsConnected=savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED);
        	m_bOneGrpToElab=savedInstanceState.getBoolean(SAVED_BUNDLE_ONEGRPTOELAB);
        	m_pConvAltez=savedInstanceState.getLong(SAVED_BUNDLE_CONVALTEZ);
        	m_pCalcConvAltez=savedInstanceState.getLong(SAVED_BUNDLE_CALCALTEZ);
        	m_dQuota=savedInstanceState.getDouble(SAVED_BUNDLE_QUOTA);
        }
        // Runs in both branches, so the native calculation always holds the quota shown by this
        // page before the table is filled.
        NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota(m_pCalcConvAltez, m_dQuota);

        // addData must come first: updateData writes rows by index and needs them to exist
        // already.
        addData();
        updateData();
        
        setEnable();
        
        // Listeners are attached last, so building the table and the initial state does not
        // trigger them.
        m_BtnMis.setOnClickListener(OnVertPntBtnMisClick);
        m_EdtQuota.addTextChangedListener(OnVertCalcTextChangedQuota);
        
        return l_RetView;
    }
    
    @Override
    public void onResume () 
    {
    	super.onResume();
    	// stringDaDouble may use a comma as the decimal separator, and it is swapped for a dot;
    	// for example, "12,345" becomes "12.345". Setting the text also fires
    	// OnVertCalcTextChangedQuota, which parses it back into m_dQuota and refreshes the table.
    	String l_sQuota=NativeLibMercurio.stringDaDouble(m_dQuota, 0, 3).replace(",", ".");
    	m_EdtQuota.setText(l_sQuota);
    }
    
    @Override
    public void updateDataProiez()
    {
        // Rebuilds the rows from the native point count, since the number of points may have
        // changed, then refills them.
        addData();
        updateData();
    }
    
    /**
     * Creates one blank row for each native point, with state 0; updateData fills in the real
     * state and values.
     */
    public void addData()
    {
        CalibrVertCalcAdapter l_pAdapter=(CalibrVertCalcAdapter )m_TablePnt.getAdapter();
        // ripulisce tutta la tabella
        l_pAdapter.deleteAllRow();
    	// crea una riga per ogni punto
    	int l_iNoPnts=NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez);
    	for(int l_iPnt=0; l_iPnt<l_iNoPnts; l_iPnt++)
    		l_pAdapter.addRow(0, "","","","");
    }

    /**
     * Reads each native point and writes its state image and texts into the matching row. It then
     * sets the result label and enables the activity's Next button only when the native
     * calculation reports success.
     */
    public void updateData()
    {
        CalibrVertCalcAdapter l_pAdapter=(CalibrVertCalcAdapter)m_TablePnt.getAdapter();
	    int[] l_shArType=new int[1];
	    boolean[] l_bArValidUse=new boolean[2];
	    String[] l_sNo=new String[1];
	    double[] l_dArResult=new double[3];
		// If a point's type matches no case, l_nState keeps its previous value, which is -1 for
		// the first row.
		int l_nState=-1;	// valore minore dei validi
        boolean l_bCalcOK=NativeLibGmw5ucsa.CalcConvAltez_GetCalcoloOK(m_pCalcConvAltez);
		// prende i risultati e aggiorna la tabella
		int l_iNoPnts=NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez);
		for(int l_iPnt=0; l_iPnt<l_iNoPnts; l_iPnt++)
		{
			// Fills the one-element output arrays in place; only the second flag of l_bArValidUse
			// is read, to tell selected from not selected.
			NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt(m_pCalcConvAltez, l_iPnt, l_shArType, l_bArValidUse, l_sNo, l_dArResult);
			// lo stato indica l'immagine della colonna fissa (pari: non selezionato, dispari: selezionato)
			switch(l_shArType[0])
			{
				// The state indexes m_iArImageList: type 1 maps to 0/1 (yellow), type 0 to 2/3
				// (white), type 2 to 4/5 (green), and the odd value is used when the point is
				// selected.
				case 0:
					if (l_bArValidUse[1])
						l_nState=3;
					else
						l_nState=2;
					break;
				case 1:
					if (l_bArValidUse[1])
						l_nState=1;
					else
						l_nState=0;
					break;
				case 2:
					if (l_bArValidUse[1])
						l_nState=5;
					else
						l_nState=4;
					break;
			}
			// When the calculation fails, only the name is shown, and the three value columns are
			// blanked rather than left with stale numbers.
			if (l_bCalcOK)
			{
					// The first two values are shown with 3 decimals and the residual with 4.
					l_pAdapter.setRowData(l_iPnt,l_nState,l_sNo[0],
						NativeLibMercurio.stringDaDouble(l_dArResult[0], 0, 3), 
						NativeLibMercurio.stringDaDouble(l_dArResult[1], 0, 3),
						NativeLibMercurio.stringDaDouble(l_dArResult[2], 0, 4)
						);
			}
			else
				l_pAdapter.setRowData(l_iPnt,l_nState,l_sNo[0],"","","");
		}
		// imposta lo stato del calcolo
		if (l_bCalcOK)
		{
			// The Next button is driven from here; canAdvance itself always returns true.
			m_LblCalcResult.setText(R.string.Calibr_CalcResult_ok);
     	   	((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(true);
		}
		else
		{
			m_LblCalcResult.setText(R.string.Calibr_CalcResult_err);
     	   	((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(false);
		}
    }
    
    public void setEnable()
    {
    	// The measure button is enabled only when a connection was reported and at least one GPS
    	// group is waiting to be processed.
    	m_BtnMis.setEnabled(m_bIsConnected && m_bOneGrpToElab);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // The native handles are stored as raw longs; onCreateView trusts them only while the static
      // flag shows they were created in this process.
      savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED, m_bIsConnected);
      savedInstanceState.putBoolean(SAVED_BUNDLE_ONEGRPTOELAB, m_bOneGrpToElab);
      savedInstanceState.putLong(SAVED_BUNDLE_CONVALTEZ, m_pConvAltez);
      savedInstanceState.putLong(SAVED_BUNDLE_CALCALTEZ, m_pCalcConvAltez);
      savedInstanceState.putDouble(SAVED_BUNDLE_QUOTA, m_dQuota);
    }
    
    @Override
    public boolean canAdvance()
    {
    	return true;
    }
    
    /**
     * The height object is first handed to the main coordinate converter, and then the delete
     * functions are called on both handles; the fields keep their old values afterwards.
     */
    @Override
    public void saveData()
    {
    	// salva i dati calcolati
    	NativeLibGmw2cogr.ConvCoord_SetConvAltez(m_MainDlg.m_pConvCoord, m_pConvAltez);
    	// cancella l'oggetto temporaneo
    	NativeLibGmw5ucsa.CalcConvAltez_DeleteInstance(m_pCalcConvAltez);
    	NativeLibGmw2cogr.ConvAltez_DeleteInstance(m_pConvAltez);
    }
    
    /**
     * Forwards m_bOneGrpToElab to the main dialog's proiezAddOri, which opens the point-adding
     * dialog.
     */
    OnSingleClickListener OnVertPntBtnMisClick=new OnSingleClickListener()
    {
          @Override
          public void onSingleClick(View v)
          {
        	  // apre il dialogo per aggiunta punto
        	  m_MainDlg.proiezAddOri(m_bOneGrpToElab);
          }
    };  
    
    // ---------- type="onchanged"
    // rispondono ai cambiamenti nei controlli editabili
    TextWatcher OnVertCalcTextChangedQuota=new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s){ }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        	// Every keystroke updates the native quota and redraws the whole table; an empty field
        	// stores the same value that m_dQuota starts with.
        	if (s.length()!=0)
	        	m_dQuota=NativeLibMercurio.doubleDaString(m_EdtQuota.getText().toString());
        	else
        		m_dQuota=1.7E200;
	        NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota(m_pCalcConvAltez, m_dQuota);
        	updateData();
        }
    };
    // ---------- END type="onchanged"
    
     public class CalibrVertCalcAdapter extends BaseTableAdapter
     {
    	private ArrayList<VertCalcData> m_myData=new ArrayList<VertCalcData>();;
    	/**
    	 * There are five data columns plus one fixed column; getWidth shifts the column by one, so
    	 * column -1 reads widths[0].
    	 */
    	private final int[] widths={40,150,120,120,120,120};	// la prima colonna è quella fissa
	    private final float density;

	    public CalibrVertCalcAdapter(Context context)
	    {
	    	super();
	        density = context.getResources().getDisplayMetrics().density;
	    }
	    /**
	     * Values are stored as already-formatted strings, in column order: name, original quota,
	     * computed quota, residual.
	     */
	    public void addRow(int a_nState, String a_sName, String a_sQuotaOrig, String a_sQuotaRic, String a_sScarto)
	    {
	    	m_myData.add(new VertCalcData(a_nState, a_sName,a_sQuotaOrig,a_sQuotaRic,a_sScarto));
	    }

	    // elimina tutte le righe
	    public void deleteAllRow()
	    {
	    	m_myData.clear();
	    }

	    // imposta dei dati relativi a una riga
	    public void setRowData(int a_iRow, int a_nState, String a_sName, String a_sQuotaOrig, String a_sQuotaRic, String a_sScarto)
	    {
	    	// A negative row is ignored; a non-negative row must already exist, which addData
	    	// ensures.
	    	if (a_iRow>=0)
	    	{
		    	VertCalcData l_PntData=m_myData.get(a_iRow);
		    	l_PntData.m_nState=a_nState;
		    	l_PntData.data[0]=a_sName;
		    	l_PntData.data[1]=a_sQuotaOrig;
		    	l_PntData.data[2]=a_sQuotaRic;
		    	l_PntData.data[3]=a_sScarto;
		    	notifyDataSetChanged();
	    	}
	    }
	    /**
	     * Returns the row's image index (0 to 5), where an odd value means selected.
	     */
	    public int getPntState(int row)
	    {
			VertCalcData l_CurrData=m_myData.get(row);
			return l_CurrData.m_nState;
	    }
	    public void setPntState(int row, int state)
	    {
			VertCalcData l_CurrData=m_myData.get(row);
			l_CurrData.m_nState=state;
	    }

	    @Override
	    public int getRowCount()
	    {
	        return m_myData.size();
	    }

	    @Override
	    public int getColumnCount()
	    {
	        // The value 4 counts the data columns only, and each one maps to one entry of
	        // VertCalcData.data.
	        return 4;	// 4 colonne (non conto quella fissa)
	    }
	    
	    @Override
	    public View getView(int row, int column, View convertView, ViewGroup parent) {
	        View view;
	        // Each view type comes from getItemViewType: -1 is the fixed column, 0 is the corner
	        // cell, 1 is a header, and 2 to 5 are the data columns 0 to 3.
	        switch (getItemViewType(row, column)) {
	            case -1:
	            	view=getFixCol(row,column,convertView,parent);
	            	break;
	            case 0:
	            	view=getFixHeaderCol(row,column,convertView,parent);
	            	break;
	            case 1:
	            	view=getHeader(row,column,convertView,parent);
	                break;
	            case 2:
	            	view=getBodyName(row,column,convertView,parent);
	                break;
	            case 3:
	            	view=getBodyRicX(row,column,convertView,parent);
	                break;
	            case 4:
	            	view=getBodyRicY(row,column,convertView,parent);
	                break;
	            case 5:
	            	view=getBodyScarto(row,column,convertView,parent);
	                break;
	            default:
	                throw new RuntimeException("wtf?");
	        }
	        return view;
	    }

	    private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row,column,convertView,parent);
	    }
	    private View getBodyRicX(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row,column,convertView,parent);
	    }
	    private View getBodyRicY(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row,column,convertView,parent);
	    }
	    private View getBodyScarto(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row,column,convertView,parent);
	    }

	    private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent){
		    // The corner cell is built once with a fixed label; a recycled view is returned as it
		    // is.
		    if (convertView == null) {
		        convertView = new TextView(parent.getContext());
		        convertView.setBackgroundColor(m_nHeaderColor);
		        ((TextView) convertView).setTextIsSelectable(false);
		        ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
		        ((TextView) convertView).setTypeface(null, Typeface.BOLD);
		        ((TextView) convertView).setGravity(Gravity.CENTER);
		        ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
		        ((TextView) convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));
		        ((TextView)convertView).setTag(row);
		    }

		    return convertView;
	    }

	    private View getFixCol(int row, int column, View convertView, ViewGroup parent){
		    if (convertView == null) {
		        // The click listener is set only when a new view is created; tag and image are
		        // set below for every row, so a recycled view shows the current row.
		        convertView = new ImageView(parent.getContext());
	        	((ImageView)convertView).setBackgroundColor(Color.WHITE);
		        ((ImageView) convertView).setScaleType(ScaleType.CENTER);
		        ((ImageView) convertView).setOnClickListener(
		        	new OnSingleClickListener()
		        	{
		        		  @Override
		        	      public void onSingleClick(View v)
		        		  {
		        			  // The row index is read from the tag set when the view was last bound.
		        			  Integer l_iTag=(Integer)((ImageView)v).getTag();
		        			  // The tag is an Integer set in getFixCol, so unboxing gives the row
		        			  // that the view currently shows.
		        			  int l_iRow=l_iTag;
		        	    	  VertCalcData l_CurrData=m_myData.get(l_iRow);
		        	    	  
		        	    	  // inverte la selezione del punto
		        			  switch(l_CurrData.m_nState)
		        	    	  {
		        		    	  // The click flips between the unselected (even) and selected
		        		    	  // (odd) image of the same colour pair; for example, 2 becomes 3
		        		    	  // and 5 becomes 4.
		        		    	  case 0:
			        	    	  case 2:
			    		    	  case 4:
			    		    		  l_CurrData.m_nState++;
			    		    		  break;
		        		    	  case 1:
			        	    	  case 3:
			    		    	  case 5:
			    		    		  l_CurrData.m_nState--;
			    		    		  break;
		        	    	  }
		        			  // controlla se la soglia deve essere aggiornata
		        			  if (l_iRow<NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez))
		        			  {
		        				  // si riapre il controllo aggiornando la quota
		        			    	double[] l_pCoordZ=new double[1];
		        			    	// The tapped point's height becomes the new quota and is sent
		        			    	// back to the native calculation; this happens only for rows
		        			    	// that still exist on the native side.
		        			    	NativeLibGmw5ucsa.CalcConvAltez_SettaSoloPntAt(m_pCalcConvAltez,l_iRow,l_pCoordZ);
		        			    	m_dQuota=l_pCoordZ[0];
		        				    NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota(m_pCalcConvAltez, m_dQuota);
		        				    // aggiorna il valore sull'interfaccia
		        		        	String l_sQuota=NativeLibMercurio.stringDaDouble(m_dQuota, 0, 3).replace(",", ".");
		        		        	// The three-decimal text fires the quota TextWatcher, which
		        		        	// stores the parsed, rounded value in m_dQuota and runs
		        		        	// updateData.
		        		        	m_EdtQuota.setText(l_sQuota);
		        		        	// aggiorna il resto della tabella
		        		        	updateData();

		        			  }
		        		  }	
		        	});
		    }
		    ((ImageView)convertView).setTag(row);
		    ((ImageView) convertView).setImageResource(m_iArImageList[m_myData.get(row).m_nState]);	// questo parte sempre come error quindi si può uncheckare

		    return convertView;
	    }
	    
	    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            convertView.setBackgroundColor(m_nHeaderColor);
	            ((TextView) convertView).setTextIsSelectable(false);
	            ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
	            ((TextView) convertView).setTypeface(null, Typeface.BOLD);
	            ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
	            	// il troncamento deve avvenire a sinistra quindi centra a destra
	            if (column>0)
	            	((TextView) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	            else
	            	((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        }
	        // Header cells only ever get column 0 or higher, because column -1 with row -1 is
	        // routed to getFixHeaderCol.
	        if (column>=0)
	        	((TextView) convertView).setText(m_sHeaders[column]);

	        return convertView;
	    }
	    // TODO: andrebbe cachato
		private int[] m_iArImageList={
			R.drawable.lgo_orizpntuncheck_yellow,
			R.drawable.lgo_orizpntcheck_yellow,
			R.drawable.lgo_orizpntuncheck_white,
			R.drawable.lgo_orizpntcheck_white,
			R.drawable.lgo_orizpntuncheck_green,
			R.drawable.lgo_orizpntcheck_green
		};

	    /**
	     * Shared by all four data columns; the row index is range-checked, and the column picks
	     * the entry from VertCalcData.data.
	     */
	    private View getTextCell(int row, int column, View convertView, ViewGroup parent)
	    {
	    	if (convertView==null)
	    	{
	            convertView=new TextView(parent.getContext());
	            ((TextView) convertView).setBackgroundColor(Color.WHITE);
	            ((TextView)convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
	            ((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
	        }
	        // tutte le caselle contenenti dati devono avere la scritta allineata a destra tranne la prima
	        if (column>0)
	        	((TextView) convertView).setGravity(Gravity.RIGHT);
	    	// Rows outside the list leave the cell's text as it was.
	    	if (row>=0 && row<m_myData.size())
	    	{
	    		VertCalcData l_CurrMeas=m_myData.get(row);
	    		TextView l_myTextCell=(TextView)convertView;
	    		if (l_myTextCell!=null)
	    			l_myTextCell.setText(l_CurrMeas.data[column]);	// TODO: andrebbe gestito centrato per le coordinate
	        }
	        return convertView;
	    }

	    @Override
	    public int getWidth(int column) {
	        // The width is converted from dp to pixels; for example, column 0 with density 2.0
	        // gives 150 × 2 = 300 px.
	        return Math.round(widths[column+1] * density);
	    }

	    @Override
	    public int getHeight(int row) {
	    	int height;
	    	// Row -1 is the header row, which is 35 dp high; body rows are 45 dp high.
	    	if (row==-1)
	    		height=35;
	    	else
	    		height=45;
	        return Math.round(height * density);
	    }
	    
	    @Override
	    public int getItemViewType(int row, int column) {
	    	int nResult;
	    	// For example, row 2 with column 1 gives type 3 (computed quota), and row -1 with
	    	// column -1 gives type 0 (the corner).
	    	if (column==-1)
	    	{
	    		if (row==-1)
	    			nResult=0;
	    		else
	    			nResult=-1;
	    	}
	    	else
	    	{
	    		if (row==-1)
	    			nResult=1;
	    		else
	    			nResult=column+2;
	    	}
	        return nResult;
	    }

	    /**
	     * The count of 6 matches the distinct layouts, but the type values themselves run from -1
	     * to 5.
	     */
	    @Override
	    public int getViewTypeCount() {
	        // header, fistCol, name, ricX, ricY, scarto= 6
	        return 6;
	    }

	    // ================================================
	    // Inner class per i  dati
	    private class VertCalcData{
	    	/**
	    	 * The four strings line up with data columns 0 to 3: name, original quota, computed
	    	 * quota, residual.
	    	 */
	    	private final String[] data;
	    	private int m_nState;
	    	private VertCalcData(int a_nState, String a_sName, String a_sQuotaOrig, String a_sQuotaRic, String a_sScarto){
	    		data=new String[]{a_sName, a_sQuotaOrig, a_sQuotaRic, a_sScarto };
	    		m_nState=a_nState;
	    	}
	    }
	} // Adapter
} // Dialog
