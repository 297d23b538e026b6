/*
 * Shows the points that define an arc as an editable list, and writes them back to the native arc.
 * The hosting activity is cast to JDlgSelArcMain, which supplies the arc handles and the measure,
 * pick and confirm actions. ArcPointAdapter keeps points A, B and C both in its
 * pointA/pointB/pointC fields and as list rows. Each point takes two rows: an even title row and
 * an odd data row, so rows 1, 3 and 5 hold the data of A, B and C. The spinner position is the arc
 * type: type 0 shows two points and any other type shows three. isReady and canGoBack write the
 * edited rows to the arc through commitToArc.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class SelArcPagePntFragment extends BaseFragment
{
	/**
	 * Icon for the measure button on every data row, chosen in onCreateView from the user profile;
	 * treeIcon goes on the pick button of the same row.
	 */
	protected Drawable misIcon;
	protected Drawable treeIcon;
    protected ListView listView;
    protected TextView lblCoord2;
	/**
	 * Arc type taken from the spinner position; filterListener pushes it into the adapter, and
	 * refresh uses it to reselect the spinner.
	 */
	protected int arcType;
    protected TextView lblCoord1;
    protected Button btnNext;
    /**
     * Hosting activity, cast in onCreateView; a host of any other type makes that cast throw
     * ClassCastException.
     */
    JDlgSelArcMain dialog;
    //-variabili private
    private Spinner filterSpinner;
    /**
     * Created anew on first creation or rebuilt from the saved bundle; every later method assumes
     * it is non-null.
     */
    private ArcPointAdapter listAdapter;
	
	//metodo ereditato dalla superclasse con il quale istanzio il frammento
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// IsGps is true when any of the six GPS-based profile checks holds for the current user
		// profile.
		long IUp = NativeLibGmw8flce.GetUserProf();
	   boolean IsGps = (
              NativeLibGmw2scom.UserProfile_IsProfileGps(IUp) ||
              NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(IUp) ||
              NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(IUp) ||
              NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(IUp) ||
              NativeLibGmw2scom.UserProfile_IsProfileGpsGis(IUp) ||
              NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(IUp));	   
		//l'icona del mirino con fusto si diversifica in base al profilo di rilievo
		//in modo da investire su un'icona col prisma negli altri profili e
		// quella dell'antenna solo nei profili GPS
		misIcon = getResources().getDrawable (IsGps 
		        ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
		treeIcon	= getResources().getDrawable(R.drawable.lcb_selpicktree);
				
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selarc_pagepnt, container, false );
		dialog = (JDlgSelArcMain) getActivity();
        lblCoord1 = (TextView) view.findViewById(R.id.selarc_pagepnt_lblCoord1);
        lblCoord2 = (TextView) view.findViewById(R.id.selarc_pagepnt_lblCoord2);		
        listView =  (ListView) view.findViewById(R.id.selarc_pagepnt_listview);
        filterSpinner = (Spinner) view.findViewById(R.id.selarc_pagepnt_spnFiltro);
        btnNext = (Button) view.findViewById(R.id.selarc_pagepnt_btnNext);

        btnNext.setOnClickListener(nextListener);
        filterSpinner.setOnItemSelectedListener(filterListener);
        
        // A null bundle means a first creation, so the type comes from the native arc calculator
        // and the rows from the dialog's arc; otherwise both are rebuilt from what
        // onSaveInstanceState stored.
        if (savedInstanceState == null){
            listAdapter = new ArcPointAdapter(getActivity());
            
            long pArc = dialog.getArcPiccHandle();
            arcType = NativeLibGmw4uclc.CalcArcPicc_GetArcType( pArc);
            
            // The adapter still has type 0 here, so loadFromArc first builds two points; selecting
            // the spinner at arcType then reaches the adapter through filterListener, which
            // rebuilds the rows if the type differs.
            refresh();     
        }
        else 
        {
            listAdapter = new ArcPointAdapter(getActivity(), savedInstanceState);
            arcType	= listAdapter.getArcType();
            // The adapter already holds the restored type, so the selection event that follows
            // finds no change and leaves the rows as restored.
            filterSpinner.setSelection(arcType);
        }
        listView.setAdapter(listAdapter);
        
        //assegno alle etichette il testo del rispettivo tipo di coordinata
        lblCoord1.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", 
                NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        lblCoord2.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", 
                NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		return view;
	}

	// ============== [Gestore comandi] =============================
	ThrottledClickListener nextListener = new ThrottledClickListener() { 
	@Override
	public void onThrottledClick(View v) {
		dialog.confirmArc();
    }};
    
    AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // The spinner position is used directly as the arc type, so the spinner entries have
            // to follow arc type order 0 to 3.
            arcType = pos;
            // Covers a selection delivered before the adapter has been created.
            if (listAdapter != null)
                listAdapter.setArcType( arcType);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
	@Override
	public void onCommandSelected(String value, int selectedRow) {
		// The second argument is treated by setValue as a field code (0 name, 1 north, 2 east, 3
		// quote); the point edited is the one the adapter recorded when the cell was tapped.
		listAdapter.setValue(value, selectedRow);
	}
	
	// ====================== [Metodi pubblici] =====
	boolean ignoreSelection = true;
	
	public void setArcType( int type){
	    // ignoreSelection is false only while refresh runs and is set back to true afterwards.
	    ignoreSelection	= false;
	    refresh();
	    ignoreSelection	= true;
	}
	
	@Override
	public void refresh(){
		// Without a dialog the rows are left as they are and only the spinner is reselected.
		if (dialog!=null){
			long pEgnArc = dialog.getArcHandle();
			listAdapter.loadFromArc(pEgnArc);
		}
		filterSpinner.setSelection(arcType);
	}
	
	@Override
	public boolean isReady() {
		// Every check of readiness writes the rows into the native arc, so calling it has side
		// effects; the result is the outcome of the copy into the TEgn stack.
		return listAdapter.commitToArc(); 
	}
	
	@Override
	public boolean canGoBack() {
		// Leaving the page is allowed only when the commit succeeds; otherwise the user sees a
		// long error toast.
		boolean res = isReady();
		
		if (!res)
			CustomToast.makeErrorToast( 
					dialog,
					R.string.ToastMsgPickNoData,					
					Toast.LENGTH_LONG).show();
		
		return res;
	}

	public boolean canApply() {
		return true;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the adapter rows and the arc type are saved; the fragment's own fields are rebuilt
		// in onCreateView.
		listAdapter.saveState(savedInstanceState);		
	}

	/**
	 * Two-row-per-point list model: even rows show a title and odd rows show the name, coordinates
	 * and quote of one point, with click handlers that send edits out to the fragment.
	 */
	class ArcPointAdapter extends BaseAdapter
	{	
		/**
		 * Dati di un punto dell'arco.
		 *
		 */
	    public class ArcPoint
	    {
	        /**
	         * Boxed so it can be unboxed with longValue when copied into the list; getItemId
	         * returns it for both rows of a point.
	         */
	        public Long pointId;
	        public String name;
	        public double north, east, quote;
	        public boolean linked;
			//costruttore di default  			  
	        private ArcPoint (){
	        	pointId = 0L;
	        	name = "";
	            north = 0;
	            east  = 0;
	            quote = 0;
	            linked = false;
	        }
	        //costruttore con parametri	        
	        private ArcPoint (long arcPointId, String name, double north, double east, 
	        		double quote, boolean link)
	        { 
	        	pointId = arcPointId;
	        	// Copies the name; a null name throws NullPointerException here.
	        	this.name = new String(name);
	            this.north = north;
	            this.east  = east;
	            this.quote = quote;
	            linked = link;
	        }
	    }
				
		//variabili private							
		Activity activity;
		/**
		 * Column orientation as last reported by the coordinate label in getView; it selects which
		 * unit setValue parses with and is passed to launchActivity.
		 */
		Boolean coord1IsEast = new Boolean(false);
		/**
		 * Holds 4 entries for arc type 0 and 6 otherwise, each point added twice (title row, then
		 * data row).
		 */
		public ArrayList<ArcPoint> points;
		int arcType;
		/**
		 * Point index 0..2 taken from the tapped view's tag, not a list position; rowIndex turns
		 * it into a data row.
		 */
		int selectedRow;
		View selectedView;
		/**
		 * Source of truth for the arc's three points: rebuildRows recreates the list from them and
		 * commitToArc sends them to the native arc.
		 */
		ArcPoint pointA = new ArcPoint();
		ArcPoint pointB = new ArcPoint();
		ArcPoint pointC = new ArcPoint();
		//-gestore di comandi
		// -- imagebutton toggle
		ThrottledClickListener toggleListener = new ThrottledClickListener() { 			
		@Override
		public void onThrottledClick(View v) {
				// The tag is the point index set in getView, so the dialog picks point A, B or C.
				int selectedPos = (Integer)v.getTag();							
				dialog.pickPoint(selectedPos);
	    }};
	    // -- imagebutton misita
	    ThrottledClickListener selectListener = new ThrottledClickListener() { 			
		@Override
		public void onThrottledClick(View v) {			
				int type = (Integer)v.getTag();
				// Reads the name from the data row of the point, which may differ from the
				// pointA/B/C field after an edit not found by name.
				String nome = points.get(rowIndex(type)).name;
				dialog.startMeasure(type, nome);
	    }};
		//-- testo nome
	    ThrottledClickListener nameListener = new ThrottledClickListener() { 					
		@Override
		public void onThrottledClick(View v) {
				// Field code 0 tells launchActivity and later setValue that the name is being
				// edited.
				selectedRow = (Integer)v.getTag();
				final String value = ((TextView)v).getText().toString();								
				selectedView 	= v;							
				outerFragment().launchActivity(value, 0, selectedView,coord1IsEast.booleanValue(),SelArcPagePntFragment.this);
	    }};
	    //-- testo coord2
		ThrottledClickListener coord2Listener = new ThrottledClickListener() { 					
		@Override
		public void onThrottledClick(View v) {			
				selectedRow 	= (Integer)v.getTag();
				String value 		= ((TextView)v).getText().toString();								
				selectedView 	= v;							
				// Field code 1 is written to north by setValue.
				outerFragment().launchActivity(value, 1, selectedView,coord1IsEast.booleanValue(),SelArcPagePntFragment.this);
	    	}};
		//-- testo coord1
		ThrottledClickListener coord1Listener = new ThrottledClickListener() { 			
		@Override
		public void onThrottledClick(View v) {			
				selectedRow 	= (Integer)v.getTag();
				String value 		= ((TextView)v).getText().toString();								
				selectedView 	= v;			
				// Field code 2 is written to east by setValue.
				outerFragment().launchActivity(value, 2, selectedView,coord1IsEast.booleanValue(),SelArcPagePntFragment.this);
		}};
		//-- testo quota
		ThrottledClickListener quoteListener = new ThrottledClickListener() { 			
		@Override
		public void onThrottledClick(View v) {
				selectedRow 	= (Integer)v.getTag();
				String value 		= ((TextView)v).getText().toString();								
				selectedView 	= v;		
				// Field code 3 is written to the quote by setValue.
				outerFragment().launchActivity(value, 3, selectedView,coord1IsEast.booleanValue(),SelArcPagePntFragment.this);
		}};
		
		//costruttore di default			
		public ArcPointAdapter(Activity activity) 
		{
			//inizializzazione anti null pointer
			this.activity = activity;
			this.points = new ArrayList<ArcPoint>();
			// Type 0 gives two points until the fragment pushes the real type through setArcType.
			this.arcType = 0;  //default
		}
		
		//costruttore --prevede lo stato
		public ArcPointAdapter(Activity activity, Bundle savedInstanceState) 
		{
			this.activity = activity;
			this.points = new ArrayList<ArcPoint>();
			// Also fills pointA..C and arcType from the bundle.
			restoreState(savedInstanceState);
		}
		
		// --- Gestore punti
		public void loadFromArc(long pEgnArc)
		{
			clearPoints();
			int type = arcType;			
			// Type 0 shows two points (4 rows), any other type three (6 rows).
			int rows = type == 0 ? 2 : 3;
			for (int a=0; a < 3; ++a){
				ArcPoint point = a == 0 ? pointA : a == 1 ? pointB : pointC;
			
				// All three points are read even when only two are shown, so pointC keeps the
				// arc's third point for a later switch to a three-point type.
				point.pointId 	= NativeLibGmw4uclc.TEgnArc_GetPntAt(pEgnArc, a);
	            point.linked	= NativeLibGmw4uclc.TEgnArc_GetLinkAt(pEgnArc, a);
	            point.name 		= NativeLibGmw2dtgn.Egn_GetNome(point.pointId);
	            // North comes from the Y coordinate and east from X.
	            point.north		= NativeLibGmw2dtgn.Egn_GetCoordY(point.pointId); 
				point.east 		= NativeLibGmw2dtgn.Egn_GetCoordX(point.pointId);
				point.quote 	= NativeLibGmw2dtgn.Egn_GetCoordZ(point.pointId);
				
				if (a < rows){
					// Added twice: the first copy backs the title row, the second the data row.
					addPoint(point.pointId.longValue(), point.name, point.north, point.east, point.quote, point.linked);
					addPoint(point.pointId.longValue(), point.name, point.north, point.east, point.quote, point.linked);
				}
			}			
            //notifica all'adapter di aggiornare i dati
            notifyDataSetChanged();
		}
	
		public boolean commitToArc()
		{
			//recupero l'arco nella pila TEgn
			long pEgnArc = dialog.getArcHandle();			
			//classe tecnica di calcolo dell'arco
			long pArc = dialog.getArcPiccHandle();			
			//gestione tipo arco
			boolean useC = arcType == 3;
			//al cambio di tipo il punto B prende la quota del punto A
			if (useC && NativeLibGmw4uclc.CalcArcPicc_GetArcType(pArc) != arcType)
			{
				ArcPoint pointA = points.get(rowIndex(0));
				ArcPoint pointB = points.get(rowIndex(1));
				pointB.quote = pointA.quote;
				// The field is updated too because the loop below reads pointA..C, not the list
				// rows.
				this.pointB.quote = pointA.quote;
				points.set(rowIndex(1), pointB);
			}			
			//impostazione tipo di arco dal menu
			NativeLibGmw4uclc.CalcArcPicc_SetArcType(pArc, arcType);
			for (int a=0; a < 3; ++a){
				ArcPoint point = a == 0 ? pointA : a == 1 ? pointB : pointC;			
				//aggiornamento della classe tecnica con i dati dei punti
				NativeLibGmw4uclc.CalcArcPicc_SetNomeAndCoords( 
							pArc, 
							a, 
							point.name,
							point.east,
							point.north,
							point.quote,
							point.linked);
			}
			//Copia dei dati sull'arco nella pila TEgn
			boolean res = NativeLibGmw4uclc.TEgnArc_CopyToTEgnArcWithExt(pEgnArc, pArc, NativeLibGmw8flce.GetCadEng());
			//aggiornamento proprieta' di origine	
			dialog.setArcType( NativeLibGmw4uclc.CalcArcPicc_GetArcType(pArc));
			dialog.setExtrusionVector(NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(pArc));
			
			return res;
		}
		
		public int getArcType(){
			return arcType;
		}
		
		public void setArcType(int type)
		{
			// Repeated selections of the same type keep the current rows untouched.
			if (this.arcType == type)
				return;
			this.arcType = type; 
            rebuildRows();		
		}
		
		private void rebuildRows()
		{				
            // Rows are rebuilt from the pointA..C fields, so edits kept only in list rows are
            // replaced.
            clearPoints();		

			addPoint(pointA.pointId.longValue(), pointA.name, pointA.north, pointA.east, pointA.quote, pointA.linked);
			addPoint(pointA.pointId.longValue(), pointA.name, pointA.north, pointA.east, pointA.quote, pointA.linked);  
			addPoint(pointB.pointId.longValue(), pointB.name, pointB.north, pointB.east, pointB.quote, pointB.linked);
			addPoint(pointB.pointId.longValue(), pointB.name, pointB.north, pointB.east, pointB.quote, pointB.linked);
			// Same rule as loadFromArc: C is listed only for types other than 0.
			int rows = arcType == 0 ? 2 : 3;			
			if (rows==3){
				addPoint(pointC.pointId.longValue(), pointC.name, pointC.north, pointC.east, pointC.quote, pointC.linked);
				addPoint(pointC.pointId.longValue(), pointC.name, pointC.north, pointC.east, pointC.quote, pointC.linked);
			}
			//notifica all'adapter di aggiornare i dati
            notifyDataSetChanged();		
		}
		
		public void addPoint(long arcPointId, String name, double north, double east, 
        		double quote, boolean link){
			// Each call appends a new ArcPoint, so the list never shares objects with pointA..C.
			points.add(new ArcPoint(arcPointId, name, north, east, quote, link));
		}
		
		public int getPointCount(){
			return this.points.size();
		}
		
		// ========================== [Gestione stato] ========================
	    public void saveState(Bundle savedInstanceState){
			//prendo la dimensione della lista									
			int length= this.getPointCount();
			//dichiaro le variabili che dovranno essere riempite
			long[] pEgn = new long[length];
			String[] sName = new String[length];
			double[] dNord = new double[length];
			double[] dEst = new double[length];
			double[] dQuo =  new double[length];
			boolean[] bLink = new boolean[length];			
			//prendo tutti i valori leggendo l'arraylist
			for (int i=0; i< length; i++)//parto da 0
			{
				final ArcPoint point	= points.get(i);
				
				pEgn[i]		= point.pointId;
				sName[i] 	= point.name;
				dNord[i]	= point.north;	
				dEst[i]		= point.east;	
				dQuo[i]		= point.quote;	
				bLink[i]	= point.linked;					
			}
			//imposto gli stati da riportare al riavvio
			savedInstanceState.putLongArray("pEgn",pEgn);
			savedInstanceState.putStringArray("sName",sName);	
        	savedInstanceState.putDoubleArray("dNord",dNord);	
        	savedInstanceState.putDoubleArray("dEst",dEst);	
        	savedInstanceState.putDoubleArray("dQuo",dQuo);	
        	savedInstanceState.putBooleanArray("bLink",bLink);
        	//salvo anche il tipo di arco
        	savedInstanceState.putInt("iType", arcType);
	    }
	    
		protected void restoreState(Bundle savedInstanceState){	
			// The bundle has to come from saveState; a missing array makes the indexing below
			// throw NullPointerException.
			final long[] pEgn		= savedInstanceState.getLongArray("pEgn");
			final String[] sName 	= savedInstanceState.getStringArray("sName");
			final double[] dNord	= savedInstanceState.getDoubleArray("dNord");	
			final double[] dEst		= savedInstanceState.getDoubleArray("dEst");	
			final double[] dQuo		= savedInstanceState.getDoubleArray("dQuo");	
			final boolean[] bLink 	= savedInstanceState.getBooleanArray("bLink");
			arcType 				= savedInstanceState.getInt("iType");
				
			// For type 0 only A and B are read and pointC keeps its empty defaults.
			int rows = arcType == 0 ? 2 : 3;	
			
			for (int a=0; a < rows; ++a){
				ArcPoint point = a == 0 ? pointA : a == 1 ? pointB : pointC;
				//ogni punto e' salvato su due righe: leggo quella del punto
				int row = rowIndex(a);
				
				point.pointId 	= pEgn[row];
				point.name 		= sName[row];
				point.north 	= dNord[row];
				point.east 		= dEst[row];
				point.quote 	= dQuo[row];
	            point.linked	= bLink[row];
	            if (a < rows){
					addPoint(point.pointId.longValue(), point.name, point.north, point.east, point.quote, point.linked);
					addPoint(point.pointId.longValue(), point.name, point.north, point.east, point.quote, point.linked);
				}
			}					
											
            //notifica all'adapter di aggiornare i dati
            notifyDataSetChanged();
        }
	    
	    //svuota la lista	 
	    public void clearPoints(){
	    	points.clear();
	    }
	    
	    // ====================== [Implementazione adapter] ====================== 
	    @Override
	    public int getCount() {
	        return points.size();
	    }
	
	    @Override
	    public Object getItem(int position) { 
	    	// Title and data rows of the same point return the same id.
	    	return points.get(position).pointId;
	    }
	
	    @Override
	    public long getItemId(int position) {
	    	//recupera l'id del punto dal punto della lista
	        return points.get(position).pointId;
	    }
		
	    // ===================== [Lavora coordinate generiche] =========================	  	    

	    void highlight(boolean highlight, TextView view){
	    	if (highlight){
	    		// Only a true flag paints the background; a false flag keeps the background from
	    		// the layout.
	    		view.setBackgroundColor(highlight ? 0xFFFFFF80 : 0xFFFFFFFF);
			}
	    }
	    
	    boolean isLinked(int row){
	    	if (this.points.get(row).linked)
        		return true;
    		return false;
	    }
	    
	    /**
	     * A linked coordinate is highlighted and made not clickable; otherwise tapping it opens
	     * the editor for field code 2.
	     */
	    void bindCoord1(int row, TextView view){	    	
	    	boolean linked = isLinked(row);//salva il risultato del controllo di linking in variabile linked
			highlight(linked, view);
	    	if (!linked)
	    		view.setOnClickListener(coord1Listener);
	    	else
	    		view.setClickable(false);
	    }
	    
	    /**
	     * A linked value is highlighted and gets no listener; otherwise it opens the editor for
	     * field code 1.
	     */
	    void bindCoord2(int row, TextView view){
	    	boolean linked = isLinked(row);//salva il risultato del controllo di linking in variabile linked
			highlight(linked, view);
	    	if (!linked)
	    		view.setOnClickListener(coord2Listener);
	    }
	    
	    boolean isQuoteHidden(int row){
	    	int type = pointType(row);
	    	// Example: type 3 with row 3 gives point type 1 (B), so B's quote is hidden; type 1 or
	    	// 2 hides B and C.
	    	if ((arcType == 0 && type == 1) ||
	    		(arcType == 1 && (type == 1 || type == 2)) ||
	    		(arcType == 2 && (type == 1 || type == 2)) ||
	    		(arcType == 3 && (type == 1))){
	    		return true;
	    	}
			return false;
	    }
	    
	    boolean isRowLocked(int row){
	    	// The quote is locked when the point is linked or when its quote is hidden for this
	    	// arc type.
	    	return points.get(row).linked || isQuoteHidden(row);
	    }
	    
	    void bindQuote(int row, TextView view){
	    	boolean locked = isRowLocked(row);//salva il risultato del controllo di blocco in variabile locked
			highlight(locked, view);
	    	if (!locked)
	    		view.setOnClickListener(quoteListener);
	    } 
	        
	    // ====================== [Nuovo metodo] ===============================	
		@Override
		public View getView(int rePos, View convertView, ViewGroup parent) 
		{
			//le righe pari sono i titoli dei punti
			if ((rePos % 2) == 0)
			{					
				// Even positions always produce a title row.
				View itemView = activity.getLayoutInflater ().inflate(
						R.layout.lcb_row_selarc_pagepnt_title, 
						parent, 
						false);

				TextView txtName 	= (TextView)itemView.findViewById(R.id.row_selarc_pagepnt_txtTitleName);
				txtName.setBackgroundColor(0xFFA2CBE6);				
				String title = getTitle(rePos);			
				txtName.setText(title);				
				// The tag is the list position here, not a point index.
				txtName.setTag(rePos);
				
				return itemView;
			}
			
			//se la rowpos è dispari la riga contiene i dati del punto
			View itemView = activity.getLayoutInflater ().inflate(
					R.layout.lcb_row_selarc_pagepnt_pnt, 
					parent, 
					false);

			ImageView misView 		= (ImageView)itemView.findViewById(R.id.row_selarc_pagepnt_imgMis);
			ImageView selView 		= (ImageView)itemView.findViewById(R.id.row_selarc_pagepnt_imgSel);
			GTextViewValue txtName 	= (GTextViewValue)itemView.findViewById(R.id.row_selarc_pagepnt_txtName);
			GStaticCoord1 txtCoord1 	= (GStaticCoord1)itemView.findViewById(R.id.row_selarc_pagepnt_txtCoord1);
			GStaticCoord2 txtCoord2 	= (GStaticCoord2)itemView.findViewById(R.id.row_selarc_pagepnt_txtCoord2);
			GStaticQuote txtQuote 	= (GStaticQuote)itemView.findViewById(R.id.row_selarc_pagepnt_txtQuo);

			
			// Maps data rows 1, 3 and 5 to point index 0, 1 and 2; this is used as the tag by
			// every button and cell of the row.
			int type = rePos == 1 ? 0 : rePos == 3 ? 1 : 2;			
			
			// The data row copy of the point is displayed, not the pointA..C field.
			final ArcPoint point = points.get(rePos);
			
			//i comandi della riga usano l'indice del punto come tag
			misView.setImageDrawable(misIcon);
			misView.setTag(type);			
			misView.setOnClickListener( selectListener);
			
			selView.setImageDrawable(treeIcon);
			selView.setTag(type);
			selView.setOnClickListener( toggleListener);
			
			//ripresa della percentuale di scaleFactor
			double scaleFactor =((BaseApplication)getActivity().getApplication()).getScaleFactor();
			int leftPadding = DimensionUtils.scaleDimension(
						getResources(), 5, scaleFactor);
					
			// The value named leftPadding is applied as right padding, matching the right gravity.
			txtName.setPadding(0, 0, leftPadding, 0);
			txtName.setGravity(Gravity.RIGHT);
			txtName.setText( point.name);				
			txtName.setTag(type);			
			txtName.setOnClickListener(nameListener);

			txtCoord1.setPadding(0, 0, leftPadding, 0);
			txtCoord1.setGravity(Gravity.RIGHT);			
			txtCoord1.setTag(type);

			txtCoord2.setPadding(0, 0, leftPadding, 0);
			txtCoord2.setGravity(Gravity.RIGHT);			
			txtCoord2.setTag(type);			
			
			//coordinate est e nord del punto
			double east = point.east, north = point.north;
			Boolean columIsEst = this.coord1IsEast;
			// The label fills both coordinate cells from east and north in the order it decides,
			// starting from the last known orientation.
			txtCoord1.setCoordValues( east, north, txtCoord1, txtCoord2, columIsEst);		
			//aggiorno il verso delle colonne coordinate restituito dall'etichetta
			this.coord1IsEast = txtCoord1.getResultCoord1East();
			// The coord2 binding, whose field code 1 writes north, goes on txtCoord2 when
			// coord1IsEast and on txtCoord1 otherwise; coord1 gets the other cell.
			bindCoord2(rePos, coord1IsEast ? txtCoord2 : txtCoord1);			
			bindCoord1(rePos, coord1IsEast ? txtCoord1 : txtCoord2);
			
			// A hidden quote leaves the cell without a value, and bindQuote then highlights it and
			// leaves it without a listener.
			txtQuote.setPadding(0, 0, leftPadding, 0);
			txtQuote.setGravity(Gravity.RIGHT);
			//la quota viene mostrata solo se non nascosta per il tipo di arco
			if (!isQuoteHidden(rePos))
				txtQuote.setValue( point.quote);			
			txtQuote.setTag(type);
			bindQuote(rePos, txtQuote);
			
			return itemView;
			
		}
		
		private String getTitle(int rePos){
			//arco con centro e raggio
			if (arcType == 0){
				// With two points, row 0 is titled as the centre and row 2 as the radius.
				return getString( rePos == 0 ? 
						R.string.selarc_pagepnt_lblTitleCenter :
							R.string.selarc_pagepnt_lblTitleRad);					
			}
			//arco con centro, inizio e fine
			if (arcType == 1){				
					// Row 0 is the centre, row 2 the start, row 4 the end.
					return rePos == 0 ? 
							getString( R.string.selarc_pagepnt_lblTitleCenter) :
								rePos == 2 ?
								getString( R.string.selarc_pagepnt_lblTitleIni) :
								getString( R.string.selarc_pagepnt_lblTitleFin);					
			}
			//altri tipi di arco: tre punti
			else
				return rePos == 0 ? 
						getString(R.string.selarc_pagepnt_lblTitlePntA) :
							rePos == 2 ?
							getString(R.string.selarc_pagepnt_lblTitlePntB) :
							getString(R.string.selarc_pagepnt_lblTitlePntC);		
		}
		
	    // ============================ [Imposta il valore] ===============================
		protected void setValue( String sText, int valType){			
			// Edits the data row of the point recorded by the last tapped cell.
			ArcPoint point = points.get(rowIndex(selectedRow));			
			double value = 0.;
			// valType is the field code set by the cell listeners; any other value changes
			// nothing.
			switch (valType) {
			case 0: //etichetta
				// An unchanged name returns early, so no lookup or rebuild happens.
				if (point.name.compareTo(sText) == 0)
					return;				
				point.name = sText; //imposta il nome del punto
				updateFromName();
				break;
			case 1:	//coord 2				
				// The unit used to parse depends on the column orientation, because the field code
				// follows the value (north) while the unit follows the column.
				value = NativeLibGdk0lang.MeasUnitUtils_StringToValue( 
					sText, 
					(coord1IsEast
							?
							NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2
							:
							NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1).m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					false);			
				// An unchanged value returns early; otherwise the new north is stored in both the
				// field and the row.
				if (point.north == value) return;
					point.north = value;
					storePoint(point);
				break;
			case 2://coord 1					
				value = NativeLibGdk0lang.MeasUnitUtils_StringToValue( 
					sText, 
					(coord1IsEast
							?
							NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1
							:
							NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2).m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					false);
				if (point.east == value) return;					
					point.east = value;
					storePoint(point);
				break;
			case 3://quota				
				value = NativeLibGdk0lang.MeasUnitUtils_StringToValue( 
					sText, 
					NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 
					false);
				if (point.quote == value) return;					
					point.quote = value;
					storePoint(point);
				break;
			}						
		}
		
		// ====================== [Gestore memorizzazione] ===========================
		protected void storePoint(ArcPoint point)
		{
			//punto corrispondente alla riga selezionata
			ArcPoint selectedPoint = 
					selectedRow == 0 ? pointA : selectedRow == 1 ? pointB : pointC;			

			// The field of the selected point copies every member, including those not edited.
			selectedPoint.pointId = point.pointId;
			selectedPoint.name    = point.name;
			selectedPoint.north   = point.north;
			selectedPoint.east	  = point.east;
			selectedPoint.quote   = point.quote;
			selectedPoint.linked  = point.linked;
			
			int rePos = rowIndex(selectedRow);			
			// The row already holds the same object; the list is then redrawn.
			points.set(rePos, point);
			outerFragment().listAdapter.notifyDataSetChanged();
		}
		
		// ======================= [Aggiornamento da nome] ===========================
		void updateFromName()
		{
			// A name found among existing points links the point and takes its coordinates; an
			// unknown name on a point that is not linked leaves the rest as it was.
			int rowPos = rowIndex(selectedRow);
			ArcPoint point = points.get(rowPos);
			ArcPoint origin = selectedRow == 0 ? pointA : selectedRow == 1 ? pointB : pointC;
			// Returns 0 when no point has that name, which the checks below treat as not found.
			long pEgn = GeoSearchUtils.findPointByName(point.name, 0L, 0L);
			
			//se il punto non è linkato e il numero e' inventato
			//allora non c'è bisogno di aggiornare, esco dal metodo
			if (!point.linked && pEgn == 0) 
				return;
			//se il punto esiste aggiorno i valori del punto modificato a video
			//con quelli rinvenuti dal punto pEgn
			if (pEgn != 0L)
			{
				// North and east are written both in the row and in the field of the point.
				point.north = origin.north = NativeLibGmw2dtgn.Egn_GetCoordY(pEgn);
				point.east 	= origin.east 	  = NativeLibGmw2dtgn.Egn_GetCoordX(pEgn);
				boolean useC = arcType == 3;
				// With type 3, B copies A's quote from its row instead of the found point's Z,
				// keeping A and B at the same height.
				double Z = useC && selectedRow == 1 ? 
						points.get(rowIndex(0)).quote :
						NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);//se tre punti e sono al secondo
																											//allora prende la quota del primo
				point.quote = Z;
				origin.quote= Z; 				
				//se tre punti e agisco da A copio la quota nel punto B				
				if (useC && selectedRow == 0) {
					// Editing A in type 3 pushes the new quote into B's row and field.
					final ArcPoint pointB = this .pointB;
					points.get(rowIndex(1)).quote  = Z;
					pointB.quote = Z;
				}
			}

			// A point found by name becomes linked; a previously linked point whose new name is
			// not found becomes unlinked.
			point.linked = origin.linked = (pEgn != 0L);
			points.set(rowPos, point);
			// Rows are recreated from pointA..C, so the values in the row objects are replaced.
			rebuildRows();
		}
		
		// ================ [Ausiliario] ====================== 
		int rowIndex(int field){
			//ogni punto occupa due righe nella lista: titolo e punto
			return field == 0 ? 1 : field == 1 ? 3 : 5;
		}
		
		/**
		 * Inverse of rowIndex: data rows 1, 3 and 5 map to 0, 1 and 2, and any other row maps to
		 * 2.
		 */
		int pointType(int pointP){
			return pointP == 1 ? 0 : pointP == 3 ? 1 : 2;
		}
		
		//restituisce l'istanza della classe esterna
		final SelArcPagePntFragment outerFragment() {
			// Gives the inner listeners the fragment instance for launchActivity and for the
			// adapter held by the fragment.
			return SelArcPagePntFragment.this;
		}
		
	}
	
}
