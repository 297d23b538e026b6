/*
 * Shows and edits the points that define an arc on one page of the arc selection dialog hosted by
 * JDlgSelArcMain. The spinner position is the arc type: type 0 uses two points and the other types
 * use three. Each point fills two list rows, an even title row followed by an odd data row. Data
 * comes in from the host's arc handle through setActive and setData, or from the saved bundle.
 * Per-cell dialogs edit it and keep the row objects and the three m_Pnt working objects in step.
 * killActive writes the three points to the host's calc handle and copies them into the arc, and
 * canAdvance runs that commit.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Page fragment whose adapter owns all point state; the fragment only wires views, the spinner and
 * the host activity to it.
 */
public class JFragSelArc_PgPnt extends JMercurioFragment
{
    /**
     * Bound to m_TableAdapter at the end of onCreateView, on both the fresh and the restored path.
     */
    protected ListView m_ListPntPicc;
  
    protected Button m_BtnNext;
    /**
     * Its selected position is used directly as the arc type index 0..3 by both the fragment and
     * the adapter.
     */
    private Spinner m_cSpnType;
	/**
	 * Host activity, cast from getActivity() in onCreateView; it supplies the arc and calc handles
	 * and receives pick, measure, confirm, type and extrusion calls.
	 */
	JDlgSelArcMain m_Main;
	/**
	 * Fragment-side type, separate from the adapter's own m_iType; the spinner listener passes it
	 * on through setType.
	 */
	protected int m_iType;

	private ListAdapterPointPiccData m_TableAdapter;

	/**
	 * Row icons created once in onCreateView and shared by every data row that getView builds.
	 */
	protected Drawable m_DrwMis;
	protected Drawable m_DrwSel;
	

//Controller +
//---------------------------------------------------------------------------------------------------------------------------
	OnSingleClickListener OnSelArcPntBtnNextClickListener = new OnSingleClickListener() 					//onClickBtnNext +
    {
        public void onSingleClick(View v)
        {
        	m_Main.confirmArc();
        }
    };	
//___________________________________________________________________________________________________________________________
    
//Class Header +
//---------------------------------------------------------------------------------------------------------------------------
    
    AdapterView.OnItemSelectedListener onItemTypeSel = new AdapterView.OnItemSelectedListener() 
    {
        // The spinner position becomes the arc type; the null check covers selections reported
        // before onCreateView has created the adapter, because the listener is attached first.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        	m_iType = position;
        	if(m_TableAdapter!=null)
        		m_TableAdapter.setType(m_iType);
        	
        	return;
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };
//___________________________________________________________________________________________________________________________

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The profile counts as GPS when any one of the six GPS profile checks below is true; only
		// this flag chooses the measure icon.
		boolean bIsGPS = false;
        long l_pProfile = NativeLibGmw8flce.GetUserProf();
		if( NativeLibGmw2scom.UserProfile_IsProfileGps(l_pProfile)				||  
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(l_pProfile)		||  
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(l_pProfile) 	|| 
			NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(l_pProfile) ||  
			NativeLibGmw2scom.UserProfile_IsProfileGpsGis(l_pProfile)			||       
			NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(l_pProfile) )	
        	bIsGPS = true;
		
		// Non-GPS profiles get the topographic measure icon and GPS profiles get the GPS one.
		m_DrwMis = getResources().getDrawable(!bIsGPS?R.drawable.lcb_selpickmistopo:R.drawable.lcb_selpickmisgps);
		m_DrwSel = getResources().getDrawable(R.drawable.lcb_selpicktree);
		
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selarc_pagepnt, container, false);
		
		
		//Variable initialize +
		m_Main = (JDlgSelArcMain)getActivity();
       
		//El riferimento al la List View
        m_ListPntPicc =  (ListView)l_RetView.findViewById(R.id.selarc_pagepnt_listview);
           
        //El riferimento al la commboBox per il tipo di filtro
        m_cSpnType = (Spinner)l_RetView.findViewById(R.id.selarc_pagepnt_spnFiltro);

        //El riferimento al button Next
        m_BtnNext = (Button)l_RetView.findViewById(R.id.selarc_pagepnt_btnNext);
		//________________________________________________________________________________
        
        //Controller +
        //-------------------------------------------------------------------------------------------------------------------
        //Setting callback function for pluggin
        m_BtnNext.setOnClickListener( OnSelArcPntBtnNextClickListener );
        
	    //FUNZIONI - CALLBACK - PER - RISPONDERE - ALL’EVENTO - COMBOBOX - SELECTION - CHECKED
        m_cSpnType.setOnItemSelectedListener(onItemTypeSel);
        //-------------------------------------------------------------------------------------------------------------------

        /*
        * Se il bundle è NULL la fragment è stata attivata per la prima volta: i dati vengono letti dal calcolo dell'arco.
		* In caso contrario, i dati vengono ripristinati dal bundle. 
		*/
        if( savedInstanceState == null )
        {
            // The adapter starts at type 0, so setActive first fills four rows; the native type
            // read next reaches the adapter when the spinner reports the selection made in
            // setActive.
            m_TableAdapter = new ListAdapterPointPiccData(getActivity());
	    	long pCalcArcToPicc = m_Main.getArcPiccHandle();
			// On a fresh start the arc type comes from the calc handle, not from the spinner.
			m_iType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
			setActive();
        } 	 
        else
        {
        	// The restore constructor rebuilds rows and type from the bundle alone; the native
        	// handles are not read on this path.
        	m_TableAdapter =new ListAdapterPointPiccData(getActivity(), savedInstanceState);
        	m_iType = m_TableAdapter.getType();
        	// Setting the spinner keeps the displayed filter equal to the restored type.
        	m_cSpnType.setSelection(m_iType);
        }
        
        m_ListPntPicc.setAdapter(m_TableAdapter);
        
		return l_RetView;
		
	}

    /**
     * Reloads all rows from the host's arc handle through setActive and resets the spinner to the
     * current type.
     */
    public void updatePt(int a_iPnt)
    {
		// m_bUpdateData resta false durante l'aggiornamento della grid
		m_bUpdateData=false;
		
		setActive();
		
    	m_bUpdateData=true;
    }

    @Override
    public void setActive()
    {
    	// Without a host (setActive before onCreateView), no rows are reloaded and only the
    	// spinner is set.
    	if(m_Main!=null)
    	{
    		long pArEgnPnt = m_Main.getArcHandle();  
    		
            m_TableAdapter.setData(pArEgnPnt);
    	}
        
        // A changed selection reaches the adapter through onItemTypeSel, which rebuilds the grid
        // for that type.
        m_cSpnType.setSelection(m_iType);
    }
    
    @Override
    public boolean killActive()
	{
		// Delegates the commit of the edited points to the adapter; the result is the copy result
		// from the native arc.
		return m_TableAdapter.killActive();
	}
    
//Class Header -
//___________________________________________________________________________________________________________________________
    
//Class Logic or Function +
//---------------------------------------------------------------------------------------------------------------------------

	boolean m_bUpdateData=true;	
   
    //Override Function
    @Override
    public boolean canAdvance()
    {        
    	boolean bCanAdvance = true;

		// killActive writes the points into the native calc and arc objects, so checking whether
		// the page can advance also commits its data.
		if(!killActive())
		{
			GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData,  Toast.LENGTH_LONG).show();
			bCanAdvance=false;
		}
		
		return bCanAdvance;// dal main faccio il controllo per verificare o meno l'avanzamento...
            
    }
	
    public boolean getArcToPick( )
    {     			
    	return true;
    }
    
//_________________________________________________________________________________________________________________________________

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{        
        // The adapter adds its arrays and type to the same bundle that the restore constructor
        // reads in onCreateView.
        super.onSaveInstanceState(savedInstanceState);

        m_TableAdapter.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Holds the three working points and the display rows. Rows come in pairs, with grid positions
	 * 0, 2 and 4 as titles and 1, 3 and 5 as data for the points at vector index 0, 1 and 2.
	 */
	class ListAdapterPointPiccData extends BaseAdapter
	{	
		/**
		 * One point: native handle, name, north/east/height coordinates and the link flag that
		 * locks its coordinates.
		 */
		public class PointPiccData
	    {
	    	/**
	    	 * Default state, with a zero handle, a null name and zero coordinates, used for the
	    	 * m_Pnt working objects until data is loaded.
	    	 */
	    	private PointPiccData()
	    	{
	    		m_pEgn=0L;
	    		m_sName = null;
	    		m_dNord = 0.0;
	    		m_dEst= 0.0;
	    		m_dQuo= 0.0;
	    		m_bLink = false;
	    	}
	    	/**
	    	 * a_sName may be null, as for a third point not restored from a type 0 save. Each
	    	 * call makes a separate object, so a title row and its data row never share state.
	    	 */
	    	private PointPiccData(long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink)
	    	{
	    		m_pEgn=a_pEgn;
	    		m_sName = (a_sName != null) ? new String(a_sName) : null;
	    		m_dNord = a_dNord;
	    		m_dEst= a_dEst;
	    		m_dQuo= a_dQuo;
	    		m_bLink = a_bLink;
	    	}
	    	/**
	    	 * Boxed Long, so getItem hands out the boxed handle and saving unboxes it into a long
	    	 * array.
	    	 */
	    	public Long m_pEgn;
	    	public String m_sName;
	    	public double m_dNord;
	    	public double m_dEst;
	    	public double m_dQuo;
	    	public boolean m_bLink;
	    }
		
		// +------------------------- Chiavi del saved instance state
		public static final String SAVED_BUNDLE_POINTPICCLIST_EGN="pEgn";
		public static final String SAVED_BUNDLE_POINTPICCLIST_NAME="sName";
		public static final String SAVED_BUNDLE_POINTPICCLIST_NORD="dNord";
		public static final String SAVED_BUNDLE_POINTPICCLIST_EST="dEst";
		public static final String SAVED_BUNDLE_POINTPICCLIST_QUO="dQuo";
		public static final String SAVED_BUNDLE_POINTPICCLIST_LINK="bLink";
		/**
		 * Saved beside the per-row arrays; restore uses it to decide whether to read two or three
		 * points.
		 */
		public static final String SAVED_BUNDLE_TYPE = "iType";
		// +-------------------------------------------------------------------------------

	    PointPiccData m_Pnt1=new PointPiccData();
	    /**
	     * Working copies of the points at vector index 0, 1 and 2 (m_Pnt1 above, then m_Pnt2,
	     * m_Pnt3). recreateGrid, killActive and restore read these, not the rows.
	     */
	    PointPiccData m_Pnt2=new PointPiccData();
	    PointPiccData m_Pnt3=new PointPiccData();
	    /**
	     * Vector index (0..2) of the last tapped cell, taken from the cell's tag and read by the
	     * dialog and update methods.
	     */
	    int m_iRowSelected;
	    String m_sTextEdit;
	    /**
	     * The adapter's own type, set to 0 by the fresh constructor, from the bundle on restore,
	     * or through setType.
	     */
	    int m_iType;
	    
	    /**
	     * Last tapped TextView; showDlgEdit takes its context to build the dialog.
	     */
	    View m_viewEdit;
	    
	    /**
	     * Display rows, two per point; a data row is a separate object from its m_Pnt copy, so
	     * both must be updated on every edit.
	     */
	    public ArrayList<PointPiccData> m_vtPointsInfo;
	    Activity m_rParent;    
	       		    
	    OnSingleClickListener onPntArcBtnSelClickListener = new  OnSingleClickListener()
	    {
            public void onSingleClick(View v)
            { 
		    	// Data-row cells carry the vector index as tag, so the host receives point 0, 1 or
		    	// 2 rather than a grid position.
		    	int iRowSelected = ((Integer) v.getTag()).intValue();
		    	m_Main.pickPoint(iRowSelected);  
            }
	    };
	    	    
	    OnSingleClickListener onPntArcBtnMisClickListener = new OnSingleClickListener()
	    {
            public void onSingleClick(View v)
            { 
		    	int iRowSelected = ((Integer) v.getTag()).intValue();
		    	// The name comes from the data row, so an edited name is the one passed to the
		    	// measure request.
		    	PointPiccData tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(iRowSelected));
		    	String sNome = tPointPiccData.m_sName;
            	m_Main.startMeasure(iRowSelected, sNome );  

            }
	    };
        
        OnSingleClickListener onClickName = new OnSingleClickListener()
        {
	        public void onSingleClick(View v)
	        {
	        	// Stores the row and view that showDlgEdit and its OK handler read; code 0 selects
	        	// name editing.
	        	m_iRowSelected = ((Integer) v.getTag()).intValue();
	        	String sTextEdit =  ((TextView) v).getText().toString();
	        	m_viewEdit = v;
	            showDlgEdit(sTextEdit, 0);
	        }
        };
        
        OnSingleClickListener onClickNord = new OnSingleClickListener()
        {
	        public void onSingleClick(View v)
	        {
	        	m_iRowSelected = ((Integer) v.getTag()).intValue();
	        	String sTextEdit =  ((TextView) v).getText().toString();
	        	m_viewEdit = v;
	            // North uses code 2 and east code 1, matching the codes decoded in showDlgEdit.
	            showDlgEdit(sTextEdit, 2);
	        }
        };

        OnSingleClickListener onClickEst = new OnSingleClickListener()
        {
	        public void onSingleClick(View v)
	        {
	        	m_iRowSelected = ((Integer) v.getTag()).intValue();
	        	String sTextEdit =  ((TextView) v).getText().toString();
	        	m_viewEdit = v;
	            showDlgEdit(sTextEdit, 1);
	        }
        };

        OnSingleClickListener onClickQuo = new OnSingleClickListener()
        {
	        public void onSingleClick(View v)
	        {
	        	m_iRowSelected = ((Integer) v.getTag()).intValue();
	        	String sTextEdit =  ((TextView) v).getText().toString();
	        	m_viewEdit = v;
	            showDlgEdit(sTextEdit, 3);
	        }
        };
                 
	    /**
	     * Starts empty with type 0; rows appear only after setData or a later rebuild.
	     */
	    public ListAdapterPointPiccData(Activity a_rParent  )
        {
        	//Initialize variables...
        	m_rParent = a_rParent;
        	m_vtPointsInfo = new ArrayList<PointPiccData>();
        	m_iType=0;
        }

	    /**
	     * Rows, working points and type are all rebuilt from the bundle keys written by
	     * onSaveInstanceState.
	     */
	    public ListAdapterPointPiccData(Activity a_rParent, Bundle savedInstanceState  )
        {
        	//Initialize variables...
        	m_rParent = a_rParent;
        	m_vtPointsInfo = new ArrayList<PointPiccData>();
        	getPointPiccDataFromSavedInstaceState(savedInstanceState);
        	return;
        }
	    
	    /**
	     * Clears the rows, reads every point from the arc handle into m_Pnt1..3 and adds row pairs
	     * for the first iMax points.
	     */
	    public void setData( long a_pArEgnPnt )
	    {	    	
	    	int iMax;
	    	deleteAllRow();
	    	// Uses the adapter's type: type 0 gives 4 rows and any other type gives 6.
	    	if( m_iType == 0 )
	    		iMax=2;
	    	else
	    		iMax=3;
			
			// All three points are read even for type 0, so a later switch to a three-point type
			// through setType already has the third point.
			for(int i=0;i<3;i++)
			{
	    		PointPiccData Pnt;
	    		
	    		if(i==0)
	    			Pnt=m_Pnt1;
	    		else if(i==1)
	    			Pnt=m_Pnt2;
	    		else
	    			Pnt=m_Pnt3;
	    		    		
				// The native Y coordinate fills north and X fills east; the same mapping is used
				// when a linked name is resolved.
				Pnt.m_pEgn = NativeLibGmw4uclc.TEgnArc_GetPntAt(a_pArEgnPnt, i);
				Pnt.m_bLink = NativeLibGmw4uclc.TEgnArc_GetLinkAt(a_pArEgnPnt, i);
				Pnt.m_sName = NativeLibGmw2dtgn.Egn_GetNome( Pnt.m_pEgn );
				Pnt.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY( Pnt.m_pEgn );
				Pnt.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX( Pnt.m_pEgn );
				Pnt.m_dQuo = NativeLibGmw2dtgn.Egn_GetCoordZ( Pnt.m_pEgn );
				
				// Two identical copies are added: the first becomes the title row and the second
				// the data row.
				if(i<iMax)
				{
					this.addRow(Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
					this.addRow(Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
				}
	    	}
			
			this.notifyDataSetChanged();
	    }
	    
	    /**
	     * Commits the grid into native code. It fixes the 3D height first, sets the type, writes
	     * the three points, copies them into the arc and reports type and extrusion to the host.
	     */
	    public boolean killActive()
	    {
	    	long pArEgnPnt = m_Main.getArcHandle();
	    	long pCalcArcToPicc = m_Main.getArcPiccHandle();
	    	
			boolean bIsArc3D = false;
			// Type 3 is treated as the 3D arc, where the second point's height follows the first.
			if( m_iType == 3 )
				bIsArc3D = true;
			
			if( bIsArc3D ) 
	    	{
	    		// Only on a switch to 3D from another stored type does the second point take the
	    		// first point's height from grid row 1, updating both its data row and m_Pnt2.
	    		if( NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc) != m_iType ) 
   				{
	    			// Imposto le quote del 2 punto basandomi sulla quota del primo punto, che per pulizia viene preso dalla grid..
	    			PointPiccData tPointPiccData;
	    			tPointPiccData = m_vtPointsInfo.get(getRowGridFromRowVector(0));
	    			PointPiccData tPointPiccData1;
	    			tPointPiccData1 = m_vtPointsInfo.get(getRowGridFromRowVector(1));

	    			m_Pnt2.m_dQuo = tPointPiccData1.m_dQuo = tPointPiccData.m_dQuo;
	    			m_vtPointsInfo.set(getRowGridFromRowVector(1), tPointPiccData1);
   				}
	    	}
	    		    	
			// The type is stored before the coordinates so the calc object knows the arc kind when
			// the points and the copy are handled.
			NativeLibGmw4uclc.CalcArcPicc_SetArcType(pCalcArcToPicc, m_iType);

			for( int i = 0; i < 3; i++ )
			{
	    		PointPiccData Pnt;
	    		
	    		if(i==0)
	    			Pnt=m_Pnt1;
	    		else if(i==1)
	    			Pnt=m_Pnt2;
	    		else
	    			Pnt=m_Pnt3;
	    			    		
				// All three points are written even for type 0; the native call takes east before
				// north, the reverse of the row field order.
				NativeLibGmw4uclc.CalcArcPicc_SetNomeAndCoords(pCalcArcToPicc, i, Pnt.m_sName, Pnt.m_dEst, Pnt.m_dNord, Pnt.m_dQuo, Pnt.m_bLink); 
			}
			
			long pCadEng = NativeLibGmw8flce.GetCadEng();
			// The return value of this copy becomes the result of killActive and decides whether
			// canAdvance shows the no-data toast.
			boolean bResult = NativeLibGmw4uclc.TEgnArc_CopyToTEgnArcWithExt(pArEgnPnt, pCalcArcToPicc, pCadEng);  

			// Type and extrusion are read back from the calc object after the copy and passed to
			// the host.
			m_Main.setArcType(      NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc) );
			m_Main.setExtrusionVector( NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(pCalcArcToPicc) );
			
			return bResult;
	    }
	    
	    public int getType()
	    {
	    	return m_iType;
	    }
	    
	    /**
	     * The same type returns early, so the repeated spinner callbacks for an unchanged
	     * selection do not rebuild the grid.
	     */
	    public void setType(int a_iType)
	    {
	    	if(m_iType==a_iType)
	    		return;
	    	m_iType=a_iType;
	    	recreateGrid();
	    }
	    
	    /**
	     * Rebuilds the rows from m_Pnt1..3 only, so any change held only in a row object is
	     * replaced by the working copy.
	     */
	    private void recreateGrid()
	    {
	    	deleteAllRow();
	    	
			this.addRow(m_Pnt1.m_pEgn, m_Pnt1.m_sName, m_Pnt1.m_dNord, m_Pnt1.m_dEst, m_Pnt1.m_dQuo, m_Pnt1.m_bLink);
			this.addRow(m_Pnt1.m_pEgn, m_Pnt1.m_sName, m_Pnt1.m_dNord, m_Pnt1.m_dEst, m_Pnt1.m_dQuo, m_Pnt1.m_bLink);
			this.addRow(m_Pnt2.m_pEgn, m_Pnt2.m_sName, m_Pnt2.m_dNord, m_Pnt2.m_dEst, m_Pnt2.m_dQuo, m_Pnt2.m_bLink);
			this.addRow(m_Pnt2.m_pEgn, m_Pnt2.m_sName, m_Pnt2.m_dNord, m_Pnt2.m_dEst, m_Pnt2.m_dQuo, m_Pnt2.m_bLink);
			int iMax;
			
			if(m_iType==0)
				iMax=2;
			else
				iMax=3;
			
			// The third point's pair is added only for types 1 to 3; for example, type 0 gives 4
			// rows and type 3 gives 6.
			if(iMax==3)
			{
				this.addRow(m_Pnt3.m_pEgn, m_Pnt3.m_sName, m_Pnt3.m_dNord, m_Pnt3.m_dEst, m_Pnt3.m_dQuo, m_Pnt3.m_bLink);
				this.addRow(m_Pnt3.m_pEgn, m_Pnt3.m_sName, m_Pnt3.m_dNord, m_Pnt3.m_dEst, m_Pnt3.m_dQuo, m_Pnt3.m_bLink);				
			}
			this.notifyDataSetChanged();
	    }
	    
	    /**
	     * Each row gets its own object from the copying constructor, so the title and data rows of
	     * one point never share state.
	     */
	    public void addRow(long a_pEgn, String a_sName, double a_dNord, double a_dEst, double a_dQuo, boolean a_bLink ) 
    	{	 			
			m_vtPointsInfo.add( new PointPiccData(a_pEgn, a_sName, a_dNord, a_dEst, a_dQuo ,a_bLink ) );
		}
	    
	    public int getRowCount()
	    {
	    	return m_vtPointsInfo.size();
	    }
	    
	    // Saved Instance State: codice di salvataggio dei puntatori della lista...
		//---------------------------------------------------------------------------------------------------------------------------
		public void onSaveInstanceState(Bundle savedInstanceState) 
	    {
	        //onSaveInstanceState +
	            int iNoPntPicc = getRowCount();
	            // One parallel array entry per row, titles included; for example, type 3 with 6
	            // rows gives arrays of length 6, where the data rows sit at indices 1, 3 and 5.
	            long[]	    vPntPicc        =   new long[iNoPntPicc]; 
	            String[]	vPntPiccName    =   new String[iNoPntPicc];
	            double[]	vPntPicchNord    =   new double[iNoPntPicc];
	            double[]	vPntPicchEst    =   new double[iNoPntPicc];
	            double[]	vPntPicchQuo    =   new double[iNoPntPicc];
	            boolean[]	vPntPicchLink    =   new boolean[iNoPntPicc];
	            
	            for( int iPntPicc = 0; iPntPicc < iNoPntPicc; iPntPicc++ )
	            {
	            	PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(iPntPicc);
	            	vPntPicc[iPntPicc] = rtPntPiccInfo.m_pEgn;  
	            	vPntPiccName[iPntPicc] = rtPntPiccInfo.m_sName; 
	            	vPntPicchNord[iPntPicc] = rtPntPiccInfo.m_dNord;
	            	vPntPicchEst[iPntPicc] = rtPntPiccInfo.m_dEst;
	            	vPntPicchQuo[iPntPicc] = rtPntPiccInfo.m_dQuo;
	            	vPntPicchLink[iPntPicc] = rtPntPiccInfo.m_bLink;
	            }
	            				
	            savedInstanceState.putLongArray	    ( SAVED_BUNDLE_POINTPICCLIST_EGN,   vPntPicc); 
	            savedInstanceState.putStringArray	( SAVED_BUNDLE_POINTPICCLIST_NAME,  vPntPiccName);
	            savedInstanceState.putDoubleArray	( SAVED_BUNDLE_POINTPICCLIST_NORD,  vPntPicchNord);
	            savedInstanceState.putDoubleArray	( SAVED_BUNDLE_POINTPICCLIST_EST,   vPntPicchEst);
	            savedInstanceState.putDoubleArray	( SAVED_BUNDLE_POINTPICCLIST_QUO,   vPntPicchQuo);
	            savedInstanceState.putBooleanArray	( SAVED_BUNDLE_POINTPICCLIST_LINK,   vPntPicchLink);
	            // The adapter type, not the spinner state, is saved, and the restore path sets the
	            // spinner from it.
	            savedInstanceState.putInt		( SAVED_BUNDLE_TYPE, m_iType );
	        //onSaveInstanceState -        
	    }
		
		/**
		 * Reads the parallel arrays and type, then refills the working points and adds row pairs
		 * for 2 points with type 0 or 3 points otherwise.
		 */
		protected void getPointPiccDataFromSavedInstaceState(Bundle savedInstanceState )
	    {
			
	        //getPointPiccDataFromSavedInstaceState +	            
	            long[] 		vPntPicc	    =	savedInstanceState.getLongArray(SAVED_BUNDLE_POINTPICCLIST_EGN);
	            String[] 	vPntPiccName    =	savedInstanceState.getStringArray(SAVED_BUNDLE_POINTPICCLIST_NAME);
	            double[] 	vPntPiccNord    =	savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_NORD);
	            double[] 	vPntPiccEst     =	savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_EST);
	            double[] 	vPntPiccQuo     =	savedInstanceState.getDoubleArray(SAVED_BUNDLE_POINTPICCLIST_QUO);
	            boolean[]	vPntPicchLink    =   savedInstanceState.getBooleanArray(SAVED_BUNDLE_POINTPICCLIST_LINK);
	        	m_iType = savedInstanceState.getInt(SAVED_BUNDLE_TYPE);
	        	
	            // With type 0 only saved rows 1 and 3 are read, and m_Pnt3 keeps its defaults.
	            int iNoPntPicc = 0;
	            if( m_iType == 0 )
	            	iNoPntPicc=2;
	            else
	            	iNoPntPicc=3;
	            
	            for( int iPntPicc = 0; iPntPicc < iNoPntPicc; iPntPicc++ )
	            {		
					PointPiccData Pnt;
					
		    		if(iPntPicc==0)
		    			Pnt=m_Pnt1;
		    		else if(iPntPicc==1)
		    			Pnt=m_Pnt2;
		    		else
		    			Pnt=m_Pnt3;
		    		
		    		// Ogni punto occupa due righe salvate (titolo e dati): si leggono i dati dalla riga del punto
		    		int iSavedRow = getRowGridFromRowVector(iPntPicc);
		    		    					
					// Reads from the data row rather than the title row, because only the data row
					// is edited by the dialogs.
					Pnt.m_pEgn=vPntPicc[iSavedRow];
					Pnt.m_sName=vPntPiccName[iSavedRow];
					Pnt.m_dNord=vPntPiccNord[iSavedRow];
					Pnt.m_dEst=vPntPiccEst[iSavedRow];
					Pnt.m_dQuo=vPntPiccQuo[iSavedRow];                
					Pnt.m_bLink=vPntPicchLink[iSavedRow];                

					if( iPntPicc < iNoPntPicc ) 
					{
						// The pair is rebuilt from the working point, so title and data rows start
						// equal after a restore.
						this.addRow(Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
						this.addRow(Pnt.m_pEgn, Pnt.m_sName, Pnt.m_dNord, Pnt.m_dEst, Pnt.m_dQuo, Pnt.m_bLink);
					}
					
				}
	            
				this.notifyDataSetChanged();            
	        //getPointPiccDataFromSavedInstaceState -
	    }
	  //---------------------------------------------------------------------------------------------------------------------------

		  
	    public void deleteAllRow()
	    {
	    	m_vtPointsInfo.clear();
	    	 
	    }
	    
	    @Override
	    public int getCount() 
	    {
			// With type 0 the count is 4 and otherwise 6, which is the number of views getView is
			// asked for.
			return (m_vtPointsInfo.size());				// Conta gli elementi presenti in lista...
		}
	    
	    @Override
	    public Object getItem(int position) 
	    {
	        // Returns the boxed native handle of the row; title and data rows of one point share
	        // the same handle.
	        return m_vtPointsInfo.get(position).m_pEgn;		// Torna il puntatore all'i-esimo elemento...
	    }
	    
	    @Override
	    public long getItemId(int position) 
	    {     
	        // The native handle doubles as the item id, so both rows of a point report the same
	        // id.
	        return m_vtPointsInfo.get(position).m_pEgn;	// Torna il puntatore all'i-esimo elemento...
	    }
	    
	    /**
	     * Only a locked cell gets a background colour; an unlocked cell keeps the background from
	     * its layout.
	     */
	    void setLocked( boolean a_bIsLocked, TextView a_tTxt )
	    {
	    	if( a_bIsLocked )
	    		a_tTxt.setBackgroundColor(a_bIsLocked?0xFFFFFF80:0xFFFFFFFF);
	    }
	    
	    /**
	     * North and east are locked only by the link flag, which is set when the name matches an
	     * existing element.
	     */
	    boolean isLockedEstNord(int a_iPosition)
	    {
			PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
	    	if(rtPntPiccInfo.m_bLink)
	            return true;
	    	return false;
	    }
	    
	    /**
	     * A locked east cell gets no edit listener and is also made not clickable.
	     */
	    void setLockedEst( int a_iPosition, TextView a_tTxtEst )
	    {	
	    	boolean bIsLockedEst = isLockedEstNord(a_iPosition);
	    	setLocked( bIsLockedEst, a_tTxtEst );
	    	if( !bIsLockedEst )
	    		a_tTxtEst.setOnClickListener(onClickEst);
	    	else
  				a_tTxtEst.setClickable(false);
	    }
	    
	    /**
	     * A locked north cell just gets no edit listener.
	     */
	    void setLockedNord( int a_iPosition, TextView a_tTxtNord  )
	    {
	    	boolean bIsLockedNord = isLockedEstNord(a_iPosition);
	    	setLocked( bIsLockedNord, a_tTxtNord);
	    	if( !bIsLockedNord )
	    		a_tTxtNord.setOnClickListener(onClickNord);
	    }
	    
	    /**
	     * Height lock by type, using the vector index: type 0 locks point 1, types 1 and 2 lock
	     * points 1 and 2, and type 3 locks point 1. For example, type 1 at grid position 5 gives
	     * vector 2, which is locked, while type 3 at position 5 is editable.
	     */
	    boolean isLockedQuoForType(int a_iPosition)
	    {
	    	int iPosition = getRowVectorFromRowGrid(a_iPosition);
	    	
	    	return 
	    		((m_iType == 0 && iPosition == 1) ||
	    	     ((m_iType == 1) || (m_iType == 2)) && (iPosition == 1 || iPosition == 2) ||
	    	     (m_iType == 3 && iPosition == 1));
	    }
	    
	    /**
	     * The height is locked when the point is linked or when the arc type fixes it.
	     */
	    boolean isLockedQuo(int a_iPosition)
	    {
			PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(a_iPosition);
	    	if(rtPntPiccInfo.m_bLink || isLockedQuoForType(a_iPosition) )
	            return true;
	    	return false;
	    }
	    
	    /**
	     * Same pattern as north: a locked height gets the colour and no listener.
	     */
	    void setLockedQuo( int a_iPosition, TextView a_tTxtQuo )
	    {
	    	boolean bIsLockedQuo = isLockedQuo(a_iPosition );
	    	setLocked( bIsLockedQuo, a_tTxtQuo );
	    	if(!bIsLockedQuo)
	    		a_tTxtQuo.setOnClickListener(onClickQuo);
	    }
	    
	    /**
	     * Builds a fresh view for each position; parity decides between a title layout and a point
	     * layout.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
			View vi = null;
			// Positions 0, 2 and 4 are titles and 1, 3 and 5 are data rows.
			boolean bIsTitle = ((position % 2) == 0);
			
			if(bIsTitle)
	        {	
				vi = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selarc_pagepnt_title, parent, false);
	        
				TextView tNomeTitle = (TextView)vi.findViewById(R.id.row_selarc_pagepnt_txtTitleName); 
				// Fixed ARGB background shared by all title rows.
				tNomeTitle.setBackgroundColor(0xffa2cbe6);
	        	String sTitle = getNomeTitle(position);
				tNomeTitle.setText(sTitle);
				// The title tag is the grid position, unlike data cells, which carry the vector
				// index.
				tNomeTitle.setTag(Integer.valueOf(position));
	        }
			else
	        {				
				vi = m_rParent.getLayoutInflater().inflate(R.layout.lcb_row_selarc_pagepnt_pnt, parent, false);	           
				  	
				ImageView lImgMis = (ImageView)vi.findViewById(R.id.row_selarc_pagepnt_imgMis);
	        				 
				ImageView lImgSel = (ImageView)vi.findViewById(R.id.row_selarc_pagepnt_imgSel);
	    
				TextView tTxtNome =  (TextView)vi.findViewById(R.id.row_selarc_pagepnt_txtName);
					 
	            TextView tTxtNord =  (TextView)vi.findViewById(R.id.row_selarc_pagepnt_txtNord);
	            TextView tTxtEst =  (TextView)vi.findViewById(R.id.row_selarc_pagepnt_txtEst);
	            TextView tTxtQuo =  (TextView)vi.findViewById(R.id.row_selarc_pagepnt_txtQuo);

	            // Converts the data position to a vector index: 1 gives 0, 3 gives 1 and any other
	            // value gives 2. The result is used as the tag for every clickable cell.
	            int i=0;
	            
	            if(position==1)
	            	i=0;
	            else if(position==3)
	            	i=1;
	            else
	            	i=2;

	            PointPiccData rtPntPiccInfo = m_vtPointsInfo.get(position);
	          
	            // +----------------- Mis Image ---------------------------------------------------------------------------------
	            lImgMis.setImageDrawable(m_DrwMis);
	            // The measure icon's tag lets the host's startMeasure know which point is
	            // measured.
	            lImgMis.setTag(Integer.valueOf(i));
				lImgMis.setOnClickListener( onPntArcBtnMisClickListener ); 
	            // +-------------------------------------------------------------------------------------------------------------

	            // +----------------- Select Image ------------------------------------------------------------------------------
	            lImgSel.setImageDrawable(m_DrwSel);
	            lImgSel.setTag(Integer.valueOf(i));
	            lImgSel.setOnClickListener( onPntArcBtnSelClickListener ); 

	            // +----------------- Nome Colonna Nome ---------------------------------------------------------------------------
	            int iRightPadding=JComponentManager.getPixelFromDp(getResources(), 5);	            
	            // Right padding in dp converted to pixels, applied to every text column for
	            // right-aligned values.
	            tTxtNome.setPadding(0, 0, iRightPadding,0);
	         	tTxtNome.setGravity(Gravity.RIGHT);
	         	tTxtNome.setText(rtPntPiccInfo.m_sName);
	         	tTxtNome.setTag(Integer.valueOf(i));
	         	// Names stay editable even when linked, because renaming is how a link is made or
	         	// dropped.
	         	tTxtNome.setOnClickListener(onClickName);
	            // +-------------------------------------------------------------------------------------------------------------

	         	// +----------------- Nome Colonna Cord. Nord ---------------------------------------------------------------------------
	         	tTxtNord.setPadding(0, 0, iRightPadding,0);
	         	tTxtNord.setGravity(Gravity.RIGHT);
	         	tTxtNord.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dNord,0,3));
	         	tTxtNord.setTag(Integer.valueOf(i));	
	         	setLockedNord( position, tTxtNord );
	         	// +-------------------------------------------------------------------------------------------------------------

	        	// +----------------- Nome Colonna Cord. Est ---------------------------------------------------------------------------
	         	tTxtEst.setPadding(0, 0, iRightPadding,0);
	         	tTxtEst.setGravity(Gravity.RIGHT);
	         	tTxtEst.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dEst,0,3));
	         	tTxtEst.setTag(Integer.valueOf(i));	         	
	            setLockedEst(position, tTxtEst);
	         	// +-------------------------------------------------------------------------------------------------------------

	        	// +----------------- Nome Colonna Cord.Z ---------------------------------------------------------------------------
	         	tTxtQuo.setPadding(0, 0, iRightPadding,0);
	         	tTxtQuo.setGravity(Gravity.RIGHT);
	         	// A height fixed by the arc type is left without text, while a height locked only
	         	// by a link still shows its value.
	         	if(!isLockedQuoForType(position))
	         		tTxtQuo.setText(NativeLibMercurio.formatDouble(rtPntPiccInfo.m_dQuo,0,3));
	         	tTxtQuo.setTag(Integer.valueOf(i));	         	
	            // Applies the lock colour and listener using the grid position, which isLockedQuo
	            // maps back to a vector index.
	            setLockedQuo(position, tTxtQuo );
	         	// +-------------------------------------------------------------------------------------------------------------

	        }

	        return vi;
	    }
	    
        /**
         * Picks the title string by type and grid position. Type 0 has centre and radius; type 1
         * has centre, start and end; types 2 and 3 use points A, B and C.
         */
        private String getNomeTitle(int position)
        {
        	int iResID;
        	
        	if(m_iType==0)
	        {
	        	if(position==0)
	        		iResID=R.string.selarc_pagepnt_lblTitleCenter ;
	        	else
	        		iResID=R.string.selarc_pagepnt_lblTitleRad;	        		
	        }
	        else if(m_iType==1)
	        {
	        	if(position==0)
	        		iResID=R.string.selarc_pagepnt_lblTitleCenter;
	        	else if(position==2)
	        		iResID=R.string.selarc_pagepnt_lblTitleIni;
	        	else
	        		iResID=R.string.selarc_pagepnt_lblTitleFin;
	        }
	        else
	        {
	        	if(position==0)
	        		iResID=R.string.selarc_pagepnt_lblTitlePntA;
	        	else if(position==2)
	        		iResID=R.string.selarc_pagepnt_lblTitlePntB;
	        	else
	        		iResID=R.string.selarc_pagepnt_lblTitlePntC;
	        }
        	
        	return getString(iResID);
        }
        
        //Dialog Edit
        // m_iRowSelected indica quale è la riga --vettore-- (0..2) ad essere stata selezionata;
        // la corrispondente riga della grid si ottiene con getRowGridFromRowVector(int a_iRow)
        // a_iType sta ad indicare se si tratta di un'azione fatta sul Nome (0), sull'Est (1), sulla Nord (2) o sulla Quota (3)  
        protected void showDlgEdit(String a_sEditText, int a_iType)
        {	      	
        	//Just another way to get the host Activity here
        	Activity host = (Activity)m_viewEdit.getContext();
    		
        	// Built on the tapped view's context, so m_viewEdit must be set before this call.
        	AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);
        		
        	// The dialog title follows the same 0..3 field code as the handlers.
        	DlgEditName.setTitle(a_iType==0 ? R.string.DlgEditPntPiccName :  a_iType==1 ? R.string.DlgEditPntPiccEst  :   a_iType==2 ? R.string.DlgEditPntPiccNord : R.string.DlgEditPntPiccQuo );

        	DlgEditName.setView(m_viewEdit);

        	LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
        		
        	LinearLayout llayout = new LinearLayout(host);
            llayout.setOrientation(LinearLayout.VERTICAL);
        	llayout.setLayoutParams(lContainerParams); 

        	// The margins are set on the same params object already given to the layout, so both
        	// the layout and the edit field share them, in pixels.
        	lContainerParams.setMargins(30, 20, 30, 20);   
        		
        	final GEditText lEditNameInput = new GEditText(host);
        	lEditNameInput.setLayoutParams(lContainerParams); 
        	lEditNameInput.setText(a_sEditText);
        		
        	// The edit field keeps a reference to the tapped cell through its tag.
        	lEditNameInput.setTag(m_viewEdit);
        		
        	// Only the name accepts free text; coordinates accept signed decimal numbers.
        	if(a_iType!=0)
        		lEditNameInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);  
        	lEditNameInput.setSingleLine();
        		
        	// Places the cursor at the end of the current value.
        	lEditNameInput.setSelection(lEditNameInput.getText().length());//Ok
        		
            llayout.addView(lEditNameInput );
            
            // The dialog content is this layout holding the edit field.
            DlgEditName.setView(llayout);

        	// Final copy of the field code so the OK handler below can read it.
        	final int iType=a_iType;
            DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() 
            {  
            	//Update
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	String l_sNewString;
                	PointPiccData Pnt;
                    
        		    // m_iRowSelected is read when OK is pressed, so the edit applies to the cell
        		    // tapped last before that moment.
        		    if(m_iRowSelected==0)
        		    	Pnt=m_Pnt1;
        		    else if(m_iRowSelected==1)
        		    	Pnt=m_Pnt2;
        		    else
        		    	Pnt=m_Pnt3;
        		    
            		// Converts the vector index to the data row, for example index 2 to grid row
            		// 5.
            		int iRow = getRowGridFromRowVector(m_iRowSelected);
                    PointPiccData tPointPiccData = m_vtPointsInfo.get(iRow);

                    double dValue;
                    l_sNewString = lEditNameInput.getText().toString();
                    // A name change goes through onUpdateName, which may link the point and
                    // replace its coordinates.
                    if( iType == 0 )            //Name
                    {
                    	tPointPiccData.m_sName = l_sNewString;
                    	Pnt.m_sName=l_sNewString;
                        onUpdateName();
                        notifyDataSetChanged();
                    }
                    else                        //ValueD
                    {        
                    	// The text is parsed by the native helper, which also decides the value
                    	// for unparsable input.
                    	dValue = NativeLibMercurio.parseDoubleOrDefault(l_sNewString );
                    	if( iType == 1 || iType == 2 ) //Est/Nord
                    	{
                    		if(iType==1)
                    		{
                    			tPointPiccData.m_dEst=dValue;
                    			Pnt.m_dEst = dValue;
                    		}
                    		else
                    		{
            		    	tPointPiccData.m_dNord=dValue;
                    			Pnt.m_dNord = dValue;
                    		}
                    		// East and north edits are written to the working point and notified
                    		// through doSetPnt.
                    		doSetPnt( tPointPiccData );
                    	}
                    	else if ( iType == 3 )      //Quota                       	
                    	{
            		    	tPointPiccData.m_dQuo=dValue;
            		    	Pnt.m_dQuo = dValue;
           	
            		    	// A height edit may also change the second point in 3D, so it goes
            		    	// through onUpdateQuota.
            		    	onUpdateQuota();
    					}
                    }
                }  
            });  
            
            DlgEditName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()   
            {  
                public void onClick(DialogInterface dialog, int whichButton)   
                {  
                    // Cancel discards the input; no row or working point has been touched.
                    dialog.cancel();
                }  
            });  
              
            DlgEditName.show();
        }
        
        /**
         * Vector index to data row: 0 gives 1, 1 gives 3, and any other value gives 5.
         */
        int getRowGridFromRowVector(int a_iRow)
        {
        	int iCorrRow;
        		
        	if(a_iRow==0)
        		iCorrRow=1;
        	else if(a_iRow==1)
        		iCorrRow=3;
        	else
        		iCorrRow = 5;
        				
        	return iCorrRow;
        }
                
        /**
         * The inverse mapping: 1 gives 0, 3 gives 1, and any other position, including titles,
         * gives 2.
         */
        int getRowVectorFromRowGrid(int a_iRow)
        {
        	int iCorrRow;
        		
        	if(a_iRow==1)
        		iCorrRow=0;
        	else if(a_iRow==3)
        		iCorrRow=1;
        	else
        		iCorrRow = 2;
        				
        	return iCorrRow;
        }
        
        /**
         * Copies every field of the given row into the working point chosen by m_iRowSelected,
         * then stores the row back at its grid position.
         */
        protected void doSetPnt( PointPiccData a_tPointPiccData )
        {
    		PointPiccData Pnt;
		    if(m_iRowSelected==0)
		    	Pnt=m_Pnt1;
		    else if(m_iRowSelected==1)
		    	Pnt=m_Pnt2;
		    else
		    	Pnt=m_Pnt3;
		    
        	Pnt.m_pEgn=a_tPointPiccData.m_pEgn;
        	Pnt.m_sName=a_tPointPiccData.m_sName;  
        	Pnt.m_dNord=a_tPointPiccData.m_dNord;  
        	Pnt.m_dEst= a_tPointPiccData.m_dEst;  
        	Pnt.m_dQuo=a_tPointPiccData.m_dQuo;  
        	Pnt.m_bLink=a_tPointPiccData.m_bLink; 
        	
        	int iRow = getRowGridFromRowVector(m_iRowSelected);
        	// The title row of the point is not changed, so only the data row shows the new
        	// values.
        	m_vtPointsInfo.set(iRow, a_tPointPiccData);               		    	
    		// Refreshes through the fragment's m_TableAdapter field, which holds this adapter
    		// after onCreateView.
    		m_TableAdapter.notifyDataSetChanged();
        }  

        /**
         * Runs after the name is stored. If the name matches an element, the point links to it and
         * takes its coordinates; a linked point whose name no longer matches is unlinked but keeps
         * its values.
         */
        void onUpdateName()
        {
    		int iRow = getRowGridFromRowVector(m_iRowSelected);
            PointPiccData tPointPiccData = m_vtPointsInfo.get(iRow);

            PointPiccData Pnt;
    		
		    if(m_iRowSelected==0)
		    	Pnt=m_Pnt1;
		    else if(m_iRowSelected==1)
		    	Pnt=m_Pnt2;
		    else
		    	Pnt=m_Pnt3;	        
		      
            //*** l_pLinkedEgn:  
            //Egn con il nome indicato, 0 se non esiste
        	long l_pLinkedEgn=JInterfaceActivityMethod.getEgnFromName(tPointPiccData.m_sName, 0x0,0x0);
    
			// An unlinked point with an unknown name needs nothing more; the caller has already
			// stored the name and refreshes the list.
			if( tPointPiccData.m_bLink || l_pLinkedEgn != 0x0 )
			{
				if(l_pLinkedEgn!=0x0)
				{
					tPointPiccData.m_dNord = NativeLibGmw2dtgn.Egn_GetCoordY(l_pLinkedEgn);
					tPointPiccData.m_dEst = NativeLibGmw2dtgn.Egn_GetCoordX(l_pLinkedEgn);
				
					Pnt.m_dNord = tPointPiccData.m_dNord;  
		        	Pnt.m_dEst=tPointPiccData.m_dEst;  
				
		        	// -------------  SE IMPOSTATO IL LINK --
					boolean bIsArc3D= false;
					if( m_iType == 3 )
						bIsArc3D = true;
					
					double m_dQuo;
					// In 3D the second point keeps the first point's height instead of the linked
					// element's height.
					if( bIsArc3D && m_iRowSelected == 1 )
						m_dQuo=m_vtPointsInfo.get(getRowGridFromRowVector(0)).m_dQuo;
					else
						m_dQuo=NativeLibGmw2dtgn.Egn_GetCoordZ(l_pLinkedEgn);
					
					tPointPiccData.m_dQuo = m_dQuo;
					Pnt.m_dQuo = m_dQuo;
					
			        // In 3D a new height on the first point is carried to the second point's data
			        // row and m_Pnt2, so the rebuild below keeps it.
			        if( bIsArc3D && m_iRowSelected == 0)
			        {
		    			PointPiccData tPointPiccData1 = m_vtPointsInfo.get(getRowGridFromRowVector(1));
		    			
			        	tPointPiccData1.m_dQuo = m_dQuo;
			        	m_Pnt2.m_dQuo = m_dQuo;
			        }
				}
				
	    	    // The link flag becomes true only when an element was found, so an old link is
	    	    // dropped when the new name matches nothing.
	    	    boolean bIsLinked=l_pLinkedEgn!=0x0?true:false;
	        	
	    	    tPointPiccData.m_bLink = bIsLinked;
	    	    Pnt.m_bLink=bIsLinked;
	    	    m_vtPointsInfo.set(iRow, tPointPiccData);
		    	// Rebuilding from the working points also refreshes the title rows and the lock
		    	// colours.
		    	recreateGrid();
			}
        }
        
        /**
         * Applies a height edit. In 3D a change to the first point is copied to the second and the
         * grid rebuilt; any other point is saved through doSetPnt.
         */
        void onUpdateQuota()
        {
    		int iRow = getRowGridFromRowVector(m_iRowSelected);
            PointPiccData tPointPiccData = m_vtPointsInfo.get(iRow);

    		boolean bIsArc3D= false;
			if( m_iType == 3 )
				bIsArc3D = true;
		        // For example, in type 3 editing point 0 sets the same height on grid row 3 and
		        // m_Pnt2, whose height cell is locked for that type.
		        if( bIsArc3D && m_iRowSelected == 0)
		        {
		        	int iRow1 = getRowGridFromRowVector(1);
	    			PointPiccData tPointPiccData1 = m_vtPointsInfo.get(iRow1);

		        	m_Pnt2.m_dQuo = tPointPiccData1.m_dQuo = tPointPiccData.m_dQuo;
		        	
		        	m_vtPointsInfo.set(iRow1, tPointPiccData1);
	            	recreateGrid();
		       }
		       else
		        	doSetPnt( tPointPiccData );
        }
	}
}
