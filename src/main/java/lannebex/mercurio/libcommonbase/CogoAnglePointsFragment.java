/*
 * Shows and edits the two or three input points of a COGO angle computation as a list backed by a
 * native point register, which the hosting CogoAngleActivity owns. The inner PointListAdapter
 * keeps working copies pnt1, pnt2 and pntPresel. It fills them from the register in loadPoints, or
 * from a saved Bundle in restoreState, and renders each point as two list rows: a title at the
 * even position and an editable data row at the odd one. Taps on a data row either ask the host to
 * pick or measure a point, or launch a value editor whose result comes back through
 * onCommandSelected into applyEdit. Edits reach the register only when isReady calls commitPoints.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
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

public class CogoAnglePointsFragment extends BaseFragment
{
	/**
	 * Drawables shared by every data row; they are set in onCreateView before the adapter exists,
	 * since getView reads them for each row.
	 */
	protected Drawable misIcon;
    protected Drawable treeIcon;
    protected Drawable cadIcon;
	
			
	/**
	 * Cast from getActivity() in onCreateView, so the fragment works only under CogoAngleActivity,
	 * which supplies the register handle and the point count.
	 */
	CogoAngleActivity host;
	private PointListAdapter adapter;		
	protected ListView listView;
	protected TextView misLabel;
	protected TextView selLabel;
	protected TextView cadLabel;
	protected TextView nameLabel;
	protected TextView coord1Label;
	protected TextView coord2Label;
	protected TextView quoteLabel;
	
	
	public CogoAnglePointsFragment()
	{
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);


        // in funzione dell'utente, cambio immagine sul mis
        long hUserProf = NativeLibGmw8flce.GetUserProf();
        // Any one of these six GPS-related profiles selects the GPS measure icon; every other
        // profile gets the topographic one.
        boolean isGps = NativeLibGmw2scom.UserProfile_IsProfileGps(hUserProf) ||
        				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(hUserProf) ||
        				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(hUserProf) ||
        				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(hUserProf) ||
        				NativeLibGmw2scom.UserProfile_IsProfileGpsGis(hUserProf) ||
        				NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(hUserProf);        
        
        int drawableMisId;
        if (!isGps)
        	drawableMisId = R.drawable.lcb_selpickmistopo;
        else 
        	drawableMisId = R.drawable.lcb_selpickmisgps;
        
        
		misIcon = getResources().getDrawable(drawableMisId);
		treeIcon = getResources().getDrawable(R.drawable.lcb_selpicktree);
		cadIcon = getResources().getDrawable(R.drawable.ste_menucad_btn);

        
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_cogoangle_pagepnt, container, false);
        host = (CogoAngleActivity) getActivity();
        listView = (ListView)view.findViewById(R.id.cogoangle_pagepnt_listview);                
        
        misLabel =   (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblMis);
        selLabel =   (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblSel);
        cadLabel =   (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblCAD);
        nameLabel =  (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblNome);
        coord1Label =  (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblCoord1);
        coord2Label =  (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblCoord2);
        quoteLabel =  (TextView)view.findViewById(R.id.cogoangle_pagepnt_lblQuo);
        
        // A fresh start loads the points from the native register. After recreation the rows come
        // from the Bundle written by onSaveInstanceState, so edits that were not committed survive
        // without rereading the register.
        if (savedInstanceState == null)
        {
        	adapter = new PointListAdapter(getActivity());            
        	// setPointCount must precede refresh, because loadPoints iterates pointCount entries.
        	adapter.setPointCount(host.getSelectedIndex());
        	refresh();
        }
        else 
        {
        	adapter = new PointListAdapter(getActivity(),savedInstanceState);
        	adapter.setPointCount(host.getSelectedIndex());
        }
        
        listView.setAdapter(adapter);
        
		// aggiorno le label dell'intestazione.
		coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

        
                
        return view;
    }
    
    @Override
    public void onCommandSelected(String commandResult, int t) 
    {    	
    	// t is the field type code the click listeners pass to launchActivity (0 name, 1 north, 2
    	// east, 3 quote); selRow, set by the same click, identifies which point to edit.
    	adapter.applyEdit(commandResult, t);
    }
    
	/**
	 * refreshing stays false for the duration of this refresh and is true otherwise.
	 */
	public void reloadPoints(int cmd)
	{
		// rileggo i punti e li scrivo nella lista
		refreshing = false;
		refresh();
		refreshing = true;
	}
	    
	
	boolean refreshing = true;
	
	@Override
	public void refresh()
	{
		// Reloading replaces any uncommitted edits in the working copies with the current register
		// contents.
		long pntsHandle = host.getPntsHandle();

		// carico i punti dal registro nella lista
		adapter.setPointCount(host.getSelectedIndex());
        
        adapter.loadPoints(pntsHandle);
	}
	
	@Override
	public boolean isReady()
	{
		// scrivo i punti nel biglietto
		return adapter.commitPoints();
	}
	
	/**
	 * Going back commits the points first; a false result shows an error toast and returns false.
	 */
	@Override
	public boolean canGoBack()
	{
		boolean result = isReady();
		if (!result)
			CustomToast.makeErrorToast(host, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
		
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState); 
		// Saves the row list, which holds two identical entries per point; restoreState reads them
		// back at even indices.
		adapter.saveState(outState);
    }	
	
	
	
    /**
     * Row list where position 2k is the title of point k and 2k+1 its data row; with three points
     * the list has six rows, positions 0 to 5.
     */
    class PointListAdapter extends BaseAdapter
    {
       /**
        * Whether the coordinate widgets show east in the first column. It starts false, is
        * overwritten by every data row rendered in getView, and applyEdit then uses it to pick the
        * unit of a typed coordinate.
        */
       Boolean east1First = new Boolean(false);
       
        /**
         * Plain holder of one point; the no-argument constructor leaves name null.
         */
        public class PointEntry
        {
            public String name;
            public double north;
            public double east;            
            public double quote;
            public boolean linked;
            
            private PointEntry() {north=0; east=0; quote=0; linked = false; }
            private PointEntry(String inName, double inNorth, double inEast, double inQuote, boolean inLinked) 
            {
              // new String copies the name and throws NullPointerException if inName is null.
              name = new String(inName);
              north = inNorth;
              east = inEast;
              quote = inQuote;
              linked=inLinked;              
            }            
         };
        
        
        /**
         * Row entries in display order. They are separate objects from the working copies below,
         * so updatePoint and lookupPoint copy values between the two.
         */
        public ArrayList<PointEntry> points;
        /**
         * Working copies that commitPoints writes back: pnt1 to register index 0, pnt2 to index 1,
         * and pntPresel to index 2 when there are three points.
         */
        PointEntry pntPresel = new PointEntry(); 
        PointEntry pnt1 = new PointEntry(); 
        PointEntry pnt2 = new PointEntry();
		/**
		 * Number of points, taken from host.getSelectedIndex(); commitPoints and rebuildRows
		 * include pntPresel only when it equals 3.
		 */
		private int pointCount;
		Activity activity;
		
		
        public PointListAdapter(Activity act)
        {
        	activity = act;
        	points = new ArrayList<PointEntry>();
        }
        
        public PointListAdapter(Activity act, Bundle state)
        {
        	activity = act;
        	points = new ArrayList<PointEntry>();
        	setPointCount(host.getSelectedIndex());
        	restoreState(state);
        }
        
        // copia i punti dal registro nella lista
        public void loadPoints(long register) 
        {
        	clearPoints();
        	       	
        	// Indices 0 and 1 fill pnt1 and pnt2; every later index writes into pntPresel.
        	for (int i=0; i<pointCount; ++i) 
        	{
        		String pName;
        		double pNord;
        		double pEst;
        		double pQuo;
        		boolean pLnk;
        		
        		PointEntry pe;
        		if (i==0) {
        			pe = pnt1;        			
        	    }
        		else if (i==1) {	
        			pe = pnt2;	
        		}
        		else {
        			pe = pntPresel;	
        		}	
        		pName = NativeLibGmw4uclc.TCOGOPnts_GetNome(register,i);
        		// Register Y is stored as north and X as east; commitPoints passes them back in
        		// east, north order to match.
        		pNord = NativeLibGmw4uclc.TCOGOPnts_GetCoordY(register,i);
        		pEst = NativeLibGmw4uclc.TCOGOPnts_GetCoordX(register,i);
        		pQuo = NativeLibGmw4uclc.TCOGOPnts_GetCoordZ(register,i);
        		pLnk = NativeLibGmw4uclc.TCOGOPnts_GetLinked(register,i);
        		
        		pe.name = pName;
        		pe.north = pNord; 
        		pe.east =  pEst; 
				pe.quote = pQuo;
        		pe.linked = pLnk;
        		
        		// due righe per punto (titolo e dati)
        		addPoint(pe.name, pe.north, pe.east, pe.quote, pe.linked);
        		addPoint(pe.name, pe.north, pe.east, pe.quote, pe.linked);
        	}

        	// aggiorno la view
        	notifyDataSetChanged();        	
        }


		
        public void setPointCount(int p) {
        	pointCount = p;
        }
        
        public boolean commitPoints() 
        {
        	// Writes indices 0 and 1 whatever pointCount is, and index 2 only when pointCount is
        	// 3; the result is true once the writes are done.
        	long pntsHandle = host.getPntsHandle();
            // imposta i punti nel biglietto
             NativeLibGmw4uclc.TCOGOPnts_SetNomeAndCoords(pntsHandle,0,pnt1.name,pnt1.east,pnt1.north,pnt1.quote,pnt1.linked);
             NativeLibGmw4uclc.TCOGOPnts_SetNomeAndCoords(pntsHandle,1,pnt2.name,pnt2.east,pnt2.north,pnt2.quote,pnt2.linked);
             if (pointCount==3) {
               NativeLibGmw4uclc.TCOGOPnts_SetNomeAndCoords(pntsHandle,2,pntPresel.name,pntPresel.east,pntPresel.north,pntPresel.quote,pntPresel.linked);
             }
        	
        	return true;
        }
        
        private void rebuildRows() 
        {
        	// Rebuilds from the working copies rather than the register, so row values not copied
        	// into pnt1, pnt2 or pntPresel are replaced.
        	clearPoints();        	
        	
    		// due righe per punto (titolo e dati)
    		addPoint(pnt1.name, pnt1.north, pnt1.east, pnt1.quote, pnt1.linked);
    		addPoint(pnt1.name, pnt1.north, pnt1.east, pnt1.quote, pnt1.linked);
    		addPoint(pnt2.name, pnt2.north, pnt2.east, pnt2.quote, pnt2.linked);
    		addPoint(pnt2.name, pnt2.north, pnt2.east, pnt2.quote, pnt2.linked);
    		if (pointCount == 3) {
	    		addPoint(pntPresel.name, pntPresel.north, pntPresel.east, pntPresel.quote, pntPresel.linked);
	    		addPoint(pntPresel.name, pntPresel.north, pntPresel.east, pntPresel.quote, pntPresel.linked);
    		}

        	notifyDataSetChanged();
        }
        
        public void addPoint(String inName, double inNord, double inEst, double inQuo, boolean inLnk) {
            points.add(new PointEntry(inName, inNord, inEst, inQuo, inLnk));

		}

		/**
		 * Counts rows, not points: two points give 4.
		 */
		public int getPointCount() {     	
            return points.size();
        }
		
		
		public void saveState(Bundle state) {
			// Each array has one slot per row; for example, three points give arrays of length 6.
			int pointNum = getPointCount(); 
			String[] nameArray = new String[pointNum];
			double[] northArray = new double[pointNum];
			double[] eastArray = new double[pointNum];
			double[] quoArray = new double[pointNum];
			boolean[] lnkArray = new boolean[pointNum];
			
			for (int idx=0; idx<pointNum; ++idx) {
				PointEntry pe = points.get(idx);
				nameArray[idx] = pe.name;
				northArray[idx] = pe.north;
				eastArray[idx] = pe.east;
				quoArray[idx] = pe.quote;
				lnkArray[idx] = pe.linked;				
			}
			state.putStringArray("sName", nameArray);
			state.putDoubleArray("dNord", northArray);
			state.putDoubleArray("dEst", eastArray);
			state.putDoubleArray("dQuo", quoArray);
			state.putBooleanArray("bLink", lnkArray);
		}
		
		protected void restoreState(Bundle state) {
			String[] nameArray = state.getStringArray("sName");
			double[] northArray = state.getDoubleArray("dNord");
			double[] eastArray = state.getDoubleArray("dEst");
			double[] quoArray = state.getDoubleArray("dQuo");
			boolean[] lnkArray = state.getBooleanArray("bLink");

			// aggiorno punti
			for (int i=0; i<pointCount; ++i) 
        	{
        		PointEntry pe;
        		if (i==0) {
        			pe = pnt1;        			
        	    }
        		else if (i==1) {	
        			pe = pnt2;	
        		}
        		else {
        			pe = pntPresel;	
        		}	
			
	    		pe.name = nameArray[2*i]; 
	    		pe.north = northArray[2*i]; 
	    		pe.east = eastArray[2*i]; 
	    		pe.quote = quoArray[2*i]; 
	    		pe.linked = lnkArray[2*i]; 
	    		
	    		// due righe per punto (titolo e dati)
	    		addPoint(pe.name, pe.north, pe.east, pe.quote, pe.linked);
	    		addPoint(pe.name, pe.north, pe.east, pe.quote, pe.linked);
			}
			
			// aggiorno la view
        	notifyDataSetChanged();
		}
        
		
        public void clearPoints() 
        {
        	points.clear();
        }
                
        @Override
        public int getCount()
        {
            return points.size();
        }
 
        /**
         * Returns the position itself, not the entry; entries are read from points directly.
         */
        @Override
        public Object getItem(int pos)
        {
            return pos;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }
        
		@Override
		public View getView(int pos, View vi, ViewGroup par)
        {

			// Even positions are title rows and odd ones are data rows. Each call inflates a new
			// row and does not reuse the recycled view vi.
			boolean isTitle = pos % 2 == 0;        	        		
        	View row; 
        	if (isTitle) {
	            row = activity.getLayoutInflater().inflate(R.layout.lcb_row_selplane_pagepnt_title, par, false);
	            
	            TextView t = (TextView) row.findViewById(R.id.row_selplane_pagepnt_txtTitleName);
	            t.setBackgroundColor(-6108186);
	            // For example, the title at position 4 belongs to point 2.
	            int pIdx = pos / 2;
	            String label = titleFor(pIdx);
	            t.setText(label);
	            t.setTag(pos);
        	}
        	else {
	            row = activity.getLayoutInflater().inflate(R.layout.lcb_row_cogoangle_pagepnt_pnt, par, false);
	            
	            ImageView misImg = (ImageView) row.findViewById(R.id.row_cogoangle_pagepnt_imgMis);
	            ImageView selImg = (ImageView) row.findViewById(R.id.row_cogoangle_pagepnt_imgSel);  
	            ImageView cadImg = (ImageView) row.findViewById(R.id.row_cogoangle_pagepnt_imgCad);
	            GTextViewValue name =   (GTextViewValue) row.findViewById(R.id.row_cogoangle_pagepnt_txtName);
	            GStaticCoord1 coord1 = (GStaticCoord1) row.findViewById(R.id.row_cogoangle_pagepnt_txtCoord1);
	            GStaticCoord2 coord2 = (GStaticCoord2) row.findViewById(R.id.row_cogoangle_pagepnt_txtCoord2);
	            GStaticQuote quo =  (GStaticQuote) row.findViewById(R.id.row_cogoangle_pagepnt_txtQuo);
	            
	            int pIdx;
	            // Data rows 1 and 3 map to points 0 and 1; any other odd position maps to point 2.
	            if (pos == 1) {
	            	pIdx = 0;
	            }
	            else if (pos == 3) {
	            	pIdx = 1;
	            }
	            else {
	            	pIdx = 2;
	            }
	            
	            PointEntry pp = points.get(pos);
	
	                        
	            // campo name
	            misImg.setImageDrawable(misIcon);            
	            // Every clickable widget in the row carries the point index as its tag, which the
	            // listeners read back as selRow or as the point argument.
	            misImg.setTag(pIdx);
	            misImg.setOnClickListener(onMisClick);
	            
	            selImg.setImageDrawable(treeIcon);            
	            selImg.setTag(pIdx);
	            selImg.setOnClickListener(onSelClick);
	
	            cadImg.setImageDrawable(cadIcon);
	            cadImg.setTag(pIdx);
	            cadImg.setOnClickListener(onCadClick);
	            
	            name.setText(pp.name);
	            name.setTag(pIdx);
	            name.setOnClickListener(onNameClick);
	            
	            
	            //* campo coord 1&2	
	            coord1.setTag(pIdx);
	            coord2.setTag(pIdx);
	            
	            // setCoordValues decides the column order, and its answer replaces east1First,
	            // which all rows share.
	            coord1.setCoordValues(pp.east, pp.north, coord1, coord2, east1First);
	            east1First = coord1.getResultCoord1East();	            
	            // When east is shown first, the first widget edits east (type 2) and the second
	            // edits north (type 1), so the type code follows the coordinate, not the column.
	            if (east1First == true) {           
	            	coord1.setOnClickListener(onCoord2Click);
	            	coord2.setOnClickListener(onCoord1Click);
	            }
	            else {
	            	coord1.setOnClickListener(onCoord1Click);
	            	coord2.setOnClickListener(onCoord2Click);            
	            }
	            	            
	           
	            //* campo coord 3 
	            quo.setValue(pp.quote);
	            quo.setTag(pIdx);
	            quo.setOnClickListener(onQuoteClick);
        	}
        	            
			return row;
        }
	       

		/**
		 * Point 0 gets the first title. Point 1 gets the Pnt2 title only when there are three
		 * points; otherwise it gets the Pnt3 title, as point 2 does.
		 */
		private String titleFor(int pIdx) 
        {
        	int rId;
        	if (pIdx==0) {        		
        		rId = R.string.cogoangle_lblTitlePnt1;
        	}
			else if (pIdx==1 && pointCount==3) {
			    rId = R.string.cogoangle_lblTitlePnt2;
			} 
        	else {
        		rId = R.string.cogoangle_lblTitlePnt3;
        	}
        	
        	return getString(rId);
        }

    
        /**
         * Edits the data row of selRow. Each coordinate case calls updatePoint only when the
         * parsed value differs from the stored one.
         */
        protected void applyEdit(String result, int t) {
        	// modifico i valori nella lista in base al risultato
        	PointEntry peToEdit;
			peToEdit = points.get(pointIndex(selRow));

			double vd;
			NativeLibGdk0lang.enumMeasUnitValue uVal;
			// Both unit size arguments are fixed at medium for every conversion.
			NativeLibGdk0lang.enumMeasUnitSize uDim = NativeLibGdk0lang.enumMeasUnitSize.eMusMedium, uSize = NativeLibGdk0lang.enumMeasUnitSize.eMusMedium;
			// converto il risultato nell'unita' di misura vera
			switch (t)
            {
            case 0:
            	// An unchanged name ends the edit without a lookup.
            	if (peToEdit.name.compareTo(result) == 0)
            		return;
                peToEdit.name = result;
                // lookupPoint may overwrite the coordinates and link flag from a point found by
                // name, and then rebuilds all rows.
                lookupPoint();
                // nessun break: prosegue nel caso 2
            case 2:
            	// Type 2 edits east; its unit is Coord1 when east is displayed first and Coord2
            	// otherwise, matching the column it was typed in.
            	uVal = east1First ? NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1 : NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2;
				vd = NativeLibGdk0lang.MeasUnitUtils_StringToValue(result,uVal.m_iValue, uDim.m_iValue, uSize.m_iValue, false);
                if (peToEdit.east != vd) {
                  peToEdit.east = vd;
                  updatePoint();
                }
                break;
            case 1:
            	uVal = east1First ? NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2 : NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1;
				vd = NativeLibGdk0lang.MeasUnitUtils_StringToValue(result,uVal.m_iValue, uDim.m_iValue, uSize.m_iValue, false);
                if (peToEdit.north != vd) {
                  peToEdit.north = vd;
                  updatePoint();
                }
                break;
            case 3:
            	uVal = NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote;
            	vd = NativeLibGdk0lang.MeasUnitUtils_StringToValue(result,uVal.m_iValue, uDim.m_iValue, uSize.m_iValue, false);
                if (peToEdit.quote != vd) {
                  peToEdit.quote = vd;
                  updatePoint();
                }
                break;
            default:
                break;
            }
        }
    	
    	
        /**
         * Copies the edited data row into the matching working copy so that commitPoints and
         * rebuildRows see the change; a selRow other than 0 or 1 targets pntPresel.
         */
        protected void updatePoint() 
        { 
			PointEntry peToEdit;
			peToEdit = points.get(pointIndex(selRow));
        	
    		PointEntry pp;
    		int selRow = this.selRow;
            if (selRow == 0) {
        	      pp = pnt1;
            }
	        else if (selRow == 1) {
        	      pp = pnt2;
            }
	        else {
        	      pp = pntPresel;
            }	    		
            pp.name = peToEdit.name;            	            	            
            pp.north = peToEdit.north; 
            pp.east = peToEdit.east; 
            pp.quote = peToEdit.quote; 
            pp.linked = peToEdit.linked;
            
        	points.set(pointIndex(selRow), peToEdit);
        	// Notifies through the fragment's adapter field, which refers to this adapter once
        	// onCreateView has run.
        	adapter.notifyDataSetChanged();
        } 
        
        
        /**
         * Searches the name through GeoSearchUtils. A nonzero handle means the point was found:
         * its coordinates are copied into the working copy and the row, and linked is set. Zero
         * clears linked and keeps the typed coordinates.
         */
        void lookupPoint() 
        { 
			PointEntry peToEdit;
			peToEdit = points.get(pointIndex(selRow));
        	
        	
    		// cerco il punto
    		long linkedPoint;
    		PointEntry pp;                  
    		int selRow = this.selRow;
	        if (selRow == 0) {
	        	pp = pnt1;
	        }
	        else if (selRow == 1) {
	        	pp = pnt2;
		    }
	        else {
	        	pp = pntPresel;
	        }
	        pp.name = peToEdit.name;
            linkedPoint = GeoSearchUtils.findPointByName(pp.name,0L,0L);
            if (linkedPoint != 0) {
            	pp.north = peToEdit.north = NativeLibGmw2dtgn.Egn_GetCoordY(linkedPoint);
            	pp.east = peToEdit.east = NativeLibGmw2dtgn.Egn_GetCoordX(linkedPoint);
                pp.quote = peToEdit.north = NativeLibGmw2dtgn.Egn_GetCoordZ(linkedPoint);
            }
            boolean linked = (linkedPoint != 0);
            peToEdit.linked = linked;
            pp.linked = linked;
            
            
            // Rebuilding from the working copies keeps every point's title and data rows in step.
            rebuildRows();
        } 
        
        
        
        // indice nella lista della riga dati del punto (le righe dispari)
        int pointIndex(int row) 
        { 
        	// Maps a point index to its data row position: 0 to 1, 1 to 3, anything else to 5.
        	if (row == 0) {        		
        		return 1;
        	}
			else if (row==1) {
			    return 3;
			} 
        	else {
        		return 5;
        	}
        }

        /**
         * Set by the name, coordinate and quote listeners before they launch the editor, and read
         * by applyEdit when the result arrives; each new click overwrites it.
         */
        int selRow;
        View selView;
        
    	     
        ThrottledClickListener onSelClick = new ThrottledClickListener() { 
        	@Override public void onThrottledClick(View v)
        	{ 
        		// apri picker
        		int point = (Integer)v.getTag();
        		// The tag is the point index, 0 to 2, set in getView.
        		host.startPointPicker(point);
        	} 
            };
        
        ThrottledClickListener onCadClick = new ThrottledClickListener() { 
    			@Override public void onThrottledClick(View v)
    			{ 
    				// apri picking map su cad
    				int point = (Integer)v.getTag();
    				host.startCadPicker(point);
    			} 
                };
    	                
    
        ThrottledClickListener onMisClick = new ThrottledClickListener() 
        { 
			@Override
			public void onThrottledClick(View v)
        	{ 
        		int row = (Integer)v.getTag();
        		// prendo nome punto
        		PointEntry pe = points.get(pointIndex(row));
        		
        		// The measured point's name comes from its data row, so it reflects any edit not
        		// yet committed.
        		String pname = pe.name;
        		
        		// apro dialog misura
        		host.startPointMeasure(row, pname);
        	}
        };
        
        
        ThrottledClickListener onNameClick = new ThrottledClickListener() 
        { 
			@Override
			public void onThrottledClick(View v)
        	{ 			
        		selRow = (Integer)v.getTag();
        		
        		String old = ((TextView)v).getText().toString();
        		selView = v;

        		// Type code 0 corresponds to the name case of applyEdit; old is the text currently
        		// shown in the tapped widget.
        		launchActivity(old, 0, selView, east1First,getOuter());						
			}
        };
                
        ThrottledClickListener onCoord1Click = new ThrottledClickListener() 
        { 
			@Override
			public void onThrottledClick(View v)
        	{ 
        		selRow = (Integer)v.getTag();
        		
        		String old = ((TextView)v).getText().toString();
        		selView = v;

        		// Type 1 corresponds to the north case of applyEdit; this listener is attached to
        		// whichever widget shows north.
        		launchActivity(old, 1, selView, east1First,getOuter());		
        	
        	}
        }; 

        ThrottledClickListener onCoord2Click = new ThrottledClickListener() 
        { 
			@Override
			public void onThrottledClick(View v)
        	{ 
        		selRow = (Integer)v.getTag();
        		
        		String old = ((TextView)v).getText().toString();
        		selView = v;

        		// Type 2 corresponds to the east case of applyEdit.
        		launchActivity(old, 2, selView, east1First,getOuter());		
        	}
        }; 

        ThrottledClickListener onQuoteClick = new ThrottledClickListener() 
        { 
			@Override
			public void onThrottledClick(View v)
        	{ 
        		selRow = (Integer)v.getTag();

        		String old = ((TextView)v).getText().toString();
        		selView = v;

        		// Type 3 corresponds to the quote case of applyEdit.
        		launchActivity(old, 3, selView, east1First,getOuter());		
        	}
        }; 
        
        
	}
	/**
	 * Lets the anonymous listeners inside the adapter pass the enclosing fragment, since this
	 * inside them refers to the listener.
	 */
	final CogoAnglePointsFragment getOuter() {
		return CogoAnglePointsFragment.this;
	}

	
    
}
