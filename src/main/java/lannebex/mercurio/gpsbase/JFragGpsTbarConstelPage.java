/*
 * Shows the satellite constellations as a reorderable list in which each row holds the
 * constellation type, a display name, total and used satellite counts, and a visibility flag. On a
 * fresh start the rows are read from native option slots; after the fragment is recreated they
 * come from the saved Bundle instead. Live counts arrive through updateDlgData and go into the
 * adapter, and the Up/Down buttons swap the selected row with its neighbour. When the fragment
 * pauses, each row's type and visibility are written back into the native slot at the row's
 * position and the options are saved, so the order on screen becomes the stored order.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

import java.util.ArrayList;

public class JFragGpsTbarConstelPage	extends JFragmentGpsTbarBase
{

	protected ListView   m_ListConstel;
	protected ImageButton m_BtnUp;
	protected ImageButton m_BtnDown;
	/**
	 * Owns the row list and the selected-row index; the buttons, onPause and updateDlgData all
	 * read or change it.
	 */
	private ListAdapterConstel m_TableAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    // m_MainDlg is passed below as the adapter's Activity, which the adapter uses to inflate
	    // row views.
	    super.onCreateView(inflater, container, savedInstanceState);

	    // With no container, no view is built and null is returned, so the list, the buttons and
	    // the adapter stay unset.
	    if (container != null) {
	    	View l_RetView  = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_constel, container, false);

			// inizializza componenti del layout
	 	    m_ListConstel = (ListView) l_RetView.findViewById(R.id.barconstel_listConstel);
	 	    
	 	   m_BtnUp = (ImageButton) l_RetView.findViewById(R.id.barconstel_btnUp);
	 	   m_BtnDown = (ImageButton) l_RetView.findViewById(R.id.barconstel_btnDown);

			if (savedInstanceState == null) {
				m_TableAdapter = new ListAdapterConstel(m_MainDlg);
			} else {
				// Rows are restored here, so the loop below reads the native slots only on a
				// fresh start.
				m_TableAdapter = new ListAdapterConstel(m_MainDlg, savedInstanceState); 
			}
			
			// The bound is one more than eConstelNONE's value, so the slot that may hold NONE is
			// read too. NONE rows are then dropped, leaving at most eConstelNONE.index rows.
			for (int iConstel=0; savedInstanceState == null && iConstel < JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index + 1; iConstel++) 
			{
            	// Native slots are indexed 0 to eConstelNONE.index inclusive. Each slot says
            	// which constellation it holds, so the list starts in the stored order, not in
            	// enum order.
            	long pSatInfoView =  NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView(iConstel);
            	JDlgGpsToolbarDataMain.Constellation eTpConstel =  JDlgGpsToolbarDataMain.Constellation.fromIndex(NativeLibGmw3dtsa.SatInfoView_GetTpConstel(pSatInfoView));
            	boolean bVisible = NativeLibGmw3dtsa.SatInfoView_GetVisible(pSatInfoView);
				// Names come from string resources; a type without a case keeps the empty name.
				String sName = "";
				switch (eTpConstel)				 
				 {
					case eConstelGPS : sName = getString(R.string.GPSTbarConstel_ConstelGPS);  break; 
					case eConstelGLO : sName = getString(R.string.GPSTbarConstel_ConstelGLO);  break; 
					case eConstelGAL : sName = getString(R.string.GPSTbarConstel_ConstelGAL);  break;
					case eConstelBEI : sName = getString(R.string.GPSTbarConstel_ConstelBEI);  break;
					case eConstelQZSS: sName = getString(R.string.GPSTbarConstel_ConstelQZSS);  break;
					case eConstelSBAS: sName = getString(R.string.GPSTbarConstel_ConstelSBAS);  break;
					default: break;
				}
				
				// non inserisce NONE
				if (eTpConstel != JDlgGpsToolbarDataMain.Constellation.eConstelNONE) 
					m_TableAdapter.addRow(eTpConstel, sName, 0, 0, bVisible);
			}
			// The adapter is attached only after all rows are added, so the list's first layout
			// already shows every row.
			m_ListConstel.setAdapter(m_TableAdapter);
			
			// Gestion evento click sui bottoni
            m_BtnUp.setOnClickListener(onClickBtn);
            m_BtnDown.setOnClickListener(onClickBtn);

            // Sets the buttons for the starting selection, row 0: Up starts disabled, and Down is
            // enabled only when there are at least two rows.
            updateBtn();
            
	    	return l_RetView;
        }

	    return null;
	}
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    super.onSaveInstanceState(savedInstanceState);
	    // Stores the rows as parallel arrays so that the restore constructor can rebuild them in
	    // the same order.
	    m_TableAdapter.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * Aggiorna i dati del gps ed anche la lista costellazioni.
	 */
	@Override
	public void updateDlgData(long a_pGpsData) 
	{
    	super.updateDlgData(a_pGpsData);
    	// A zero pointer means there is no GPS data, and the adapter is null until onCreateView
    	// has run, so counts are refreshed only when both exist.
    	if (a_pGpsData != 0 && m_TableAdapter != null) 
    	{
    		m_TableAdapter.updateData(a_pGpsData);
    	}
	}
	
	@Override
	public void onPause() {
	    super.onPause();

    	// Row i is written into native slot i, so the order chosen with Up/Down is the order read
    	// back on the next fresh start. With N rows only slots 0 to N-1 are rewritten; any higher
    	// slot keeps its value.
    	for (int iItem=0; iItem < m_TableAdapter.getCount(); iItem++) 
    	{
    		long pSatInfoView =  NativeLibGmw3dtsa.ShowSatelOption_GetSatInfoView(iItem);
    		ListAdapterConstel.ConstelData constelData =  (ListAdapterConstel.ConstelData)m_TableAdapter.getItem(iItem);
    		NativeLibGmw3dtsa.SatInfoView_SetTpConstel(pSatInfoView,  constelData.m_eTypeConstel.index);
    		NativeLibGmw3dtsa.SatInfoView_SetVisible(pSatInfoView,  constelData.m_bVisible);
    		// Saves the native options after this row's type and visibility have been set.
    		NativeLibGmw3dtsa.ShowSatelOption_SaveOpzInIni();
    	}
  	}



	// Gestione up e down di una riga nella tabella
	OnSingleClickListener onClickBtn = new OnSingleClickListener() 
    {		
		public void onSingleClick(View v) 
        {
        	// The selection index lives in the adapter, and tapping a row name also changes it.
        	int iSelectedItem = m_TableAdapter.getSelectedItemIndex();
        	
        	// An out-of-range selection does nothing except refresh the buttons. The swaps rely on
        	// updateBtn having disabled Up on the first row and Down on the last, because index -1
        	// or the row count would fall outside the list.
        	if (iSelectedItem >= 0 && iSelectedItem < m_TableAdapter.getCount()) 
        	{
	          	if (v.getId() == R.id.barconstel_btnUp) 
	        	{
	        		// lista di appoggio sulla posizione selezionata
	        		ListAdapterConstel.ConstelData constelDataSel =  (ListAdapterConstel.ConstelData)m_TableAdapter.getItem(iSelectedItem);
	        		// Up swaps the selected row with the one above it: rows GPS, GLO, GAL with row
	        		// 1 selected become GLO, GPS, GAL with row 0 selected.
	        		ListAdapterConstel.ConstelData constelDataPrev =  (ListAdapterConstel.ConstelData)m_TableAdapter.getItem(iSelectedItem-1);
	        		
	        		m_TableAdapter.m_ArConstelData.set(iSelectedItem, constelDataPrev);
	        		m_TableAdapter.m_ArConstelData.set(iSelectedItem-1, constelDataSel);
	        		iSelectedItem--;
	        	}
	        	else if (v.getId() == R.id.barconstel_btnDown) 
	        	{
	        		// lista di appoggio sulla posizione selezionata
	        		ListAdapterConstel.ConstelData constelDataSel =  (ListAdapterConstel.ConstelData)m_TableAdapter.getItem(iSelectedItem);
	        		ListAdapterConstel.ConstelData constelDataNext =  (ListAdapterConstel.ConstelData)m_TableAdapter.getItem(iSelectedItem+1);
	        		
	        		m_TableAdapter.m_ArConstelData.set(iSelectedItem, constelDataNext);
	        		m_TableAdapter.m_ArConstelData.set(iSelectedItem+1, constelDataSel);
	        		iSelectedItem++;
	        	}

	        	// The selection follows the moved row, and the list is redrawn so the new order
	        	// and the highlight appear together.
	        	m_TableAdapter.setSelectedItemIndex(iSelectedItem);
	        	m_TableAdapter.notifyDataSetChanged();
        	}
        	updateBtn();
        }
	};

	// abilita e disabilita i bottoni in funzione della riga selezionata
    void updateBtn() 
    {
    	// With an empty list both buttons are disabled, because 0 > 0 and 0 < -1 are both false.
    	int iSelectedItem = m_TableAdapter.getSelectedItemIndex();
		int iRowCount = m_TableAdapter.getRowCount();
		
		// m_BtnUp non disponibile se riga selezionata è la prima
		m_BtnUp.setEnabled( iSelectedItem > 0 );

		// m_BtnDown non disponibile se riga selezionata è l'ultima
		m_BtnDown.setEnabled( iSelectedItem < iRowCount - 1 );
    }
    
	/********************************************************************************
	 * Classe interna che accede alla tabella
	 *********************************************************************************/
	class ListAdapterConstel extends BaseAdapter 
	{
		/**
		 * Bundle keys for the five parallel arrays that onSaveInstanceState writes and
		 * getConstelFromSavedInstaceState reads back.
		 */
		public static final String INTENT_CONSTELLISTIMAGE      	= "eTypeConstel";
		public static final String INTENT_CONSTELLISTNAME  			= "sName";
		public static final String INTENT_CONSTELLISTTOT			= "iTot";
		public static final String INTENT_CONSTELLISTUSE			= "iUse";
		public static final String INTENT_CONSTELLISTVISIBLE 		= "bVisible";

		/**
		 * Used only to get a LayoutInflater for new row views.
		 */
		Activity m_rParent;
	    public ArrayList<ConstelData> m_ArConstelData;
	    /**
	     * Index of the highlighted row. Both constructors start it at 0, so after a restore the
	     * first row is selected again.
	     */
	    int 		m_iRowSelected;
	    
	    /**
	     * Data for one row. The same object stays in the list through swaps and visibility
	     * toggles; only its position changes.
	     */
	    public class ConstelData 
	    {
	    	public JDlgGpsToolbarDataMain.Constellation 	m_eTypeConstel;
	    	public String 				m_sName;
	    	public int					m_iTot;
	    	public int					m_iUse;
	    	public boolean				m_bVisible;
	    	private	ConstelData ( JDlgGpsToolbarDataMain.Constellation a_eTypeConstel, String a_sName, int a_iTot, int a_iUse, boolean a_bVisible) 
	    	{
	    		m_eTypeConstel	= a_eTypeConstel;
	    		m_sName			= a_sName;
	    		m_iTot			= a_iTot;
	    		m_iUse			= a_iUse;
	    		m_bVisible		= a_bVisible;
	    	}
	    }

		public ListAdapterConstel(Activity a_rParent)
		{
	    	m_rParent = a_rParent;
	    	m_ArConstelData = new ArrayList<ConstelData>();
	    	m_iRowSelected = 0;
		}

		public ListAdapterConstel(Activity a_rParent, Bundle savedInstanceState)
		{
	    	m_rParent = a_rParent;
	    	m_ArConstelData = new ArrayList<ConstelData>();
	    	getConstelFromSavedInstaceState(savedInstanceState);
	    	// The selection is reset after the rows have been rebuilt from the Bundle.
	    	m_iRowSelected = 0;
		}

    	@SuppressLint("DefaultLocale") public void updateData(long a_pGpsData) 
    	{
			// Counts are picked by each row's constellation type, not by its position, so
			// reordering the rows never mixes up their counts.
			for (int iItem=0; iItem < getRowCount(); iItem++) 
			{
        		ConstelData constelData =  (ConstelData)getItem(iItem);
        		int iTot = 0;
        		int iUse = 0;
				
				switch (constelData.m_eTypeConstel)				 
				 {
					case eConstelGPS : iTot = NativeLibGmw3dtsa.ISatAllGpsData_GetGpsCount(a_pGpsData) ;
									   iUse = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(a_pGpsData);
									   break; 
					case eConstelGLO : iTot = NativeLibGmw3dtsa.ISatAllGpsData_GetGloCount(a_pGpsData) ;
					                   iUse = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(a_pGpsData);
									   break; 
					case eConstelGAL : iTot = NativeLibGmw3dtsa.ISatAllGpsData_GetGalCount(a_pGpsData) ;
									   iUse = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed(a_pGpsData);
									   break;
					case eConstelBEI : iTot = NativeLibGmw3dtsa.ISatAllGpsData_GetBeiCount(a_pGpsData) ;
									   iUse = NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed(a_pGpsData);
									   break;
					case eConstelQZSS: iTot = NativeLibGmw3dtsa.ISatAllGpsData_GetQzsCount(a_pGpsData) ;
									   iUse = NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed(a_pGpsData);
										break;
					// SBAS rows always show 0 total and 0 used.
					case eConstelSBAS: iTot = 0;
								   	   iUse = 0;
									   break;
					default: break;
				 }
				
			    // The list is redrawn only when a row's counts actually change, so repeated
			    // identical updates cause no refresh.
			    if (constelData.m_iTot != iTot || constelData.m_iUse != iUse) 
			    {
			    	constelData.m_iTot = iTot;
			    	constelData.m_iUse = iUse;
		    		notifyDataSetChanged();
			    }
			}
			
    	}
	    
	    /**
	     * Appends at the end, so rows appear in the order they are added.
	     */
	    public void addRow (JDlgGpsToolbarDataMain.Constellation a_eTypeConstel, String a_sName, int a_iTot, int a_iUse, boolean a_bVisible ) 
	    {
	    	m_ArConstelData.add(new ConstelData(a_eTypeConstel, a_sName, a_iTot, a_iUse, a_bVisible));
	    }
	     
	    public int getRowCount() {
	    	return m_ArConstelData.size();
	    }


		public void onSaveInstanceState(Bundle savedInstanceState) 
		{
			// The arrays are sized by the number of rows in the list.
			// Every index up to that size is read from m_ArConstelData.
			int iDim =  getRowCount();
			int[] m_iArTypeConstel = new int[iDim];
			String[] m_sArName     = new String[iDim];;
			int[] m_iArTot         = new int[iDim];;
			int[] m_iArUse         = new int[iDim];;
			boolean[] m_bArVisible =new boolean[iDim];
			
			for (int iConstel=0; iConstel < m_iArTypeConstel.length; iConstel ++) 
			{
				ConstelData constelInfo =  m_ArConstelData.get(iConstel);
				m_iArTypeConstel[iConstel] = constelInfo.m_eTypeConstel.index;
				m_sArName    [iConstel] = constelInfo.m_sName;
				m_iArTot     [iConstel] = constelInfo.m_iTot;
				m_iArUse     [iConstel] = constelInfo.m_iUse;
				m_bArVisible [iConstel] = constelInfo.m_bVisible;
			}
			// All five arrays have the row count as their length and share one index, so entry i
			// in each array describes row i.
			savedInstanceState.putIntArray    (INTENT_CONSTELLISTIMAGE, m_iArTypeConstel);
			savedInstanceState.putStringArray (INTENT_CONSTELLISTNAME,  m_sArName); 
			savedInstanceState.putIntArray    (INTENT_CONSTELLISTTOT,   m_iArTot);
			savedInstanceState.putIntArray    (INTENT_CONSTELLISTUSE,   m_iArUse);
			savedInstanceState.putBooleanArray(INTENT_CONSTELLISTVISIBLE, m_bArVisible);
		}


		protected void getConstelFromSavedInstaceState (Bundle savedInstanceState) 
		{
			int iDimStrings  =  JDlgGpsToolbarDataMain.Constellation.eConstelNONE.index; 
			int[]     arrTypeConstel = new int     [iDimStrings]; 
			String[]  arrName        = new String  [iDimStrings]; 
			int[]     arrTot         = new int     [iDimStrings];		
			int[]     arrUse         = new int     [iDimStrings];
			boolean[] arrVisible     = new boolean [iDimStrings];

			int[]     m_iArTypeConstel = savedInstanceState.getIntArray(INTENT_CONSTELLISTIMAGE);
			String[]  m_sArName        = savedInstanceState.getStringArray(INTENT_CONSTELLISTNAME);
			int[]     m_iArTot         = savedInstanceState.getIntArray(INTENT_CONSTELLISTTOT);
			int[]     m_iArUse         = savedInstanceState.getIntArray(INTENT_CONSTELLISTUSE);
			boolean[] m_bArVisible     = savedInstanceState.getBooleanArray(INTENT_CONSTELLISTVISIBLE);  
			
			// The row count comes from the type array, and the other four arrays are read at the
			// same positions, so they must be at least as long as it, as onSaveInstanceState
			// writes them.
			for (int iConstel=0; iConstel < m_iArTypeConstel.length; iConstel ++) 
			{
				int     iArTypeConstel  = m_iArTypeConstel[iConstel];  
				String  sArName         = m_sArName       [iConstel];
				int     iArTot          = m_iArTot        [iConstel];
				int     iArUse          = m_iArUse        [iConstel];
				boolean bArVisible      = m_bArVisible    [iConstel];  
				this.addRow(JDlgGpsToolbarDataMain.Constellation.fromIndex(iArTypeConstel), sArName, iArTot, iArUse, bArVisible);
			}
			// Requests a redraw; at this point the adapter is not yet attached to the list.
			notifyDataSetChanged();
		}

	    public int getCount() {
	    	return m_ArConstelData.size();
	    }
	 
	    public Object getItem(int position) {
	    	return m_ArConstelData.get(position);
	    }
	     
	    /**
	     * The id is the constellation index, so a row keeps the same id whatever position it is
	     * moved to.
	     */
	    public long getItemId(int position) {
	    	return m_ArConstelData.get(position).m_eTypeConstel.index;
	    }
	     
		/**
		 * Needs at least one row, because m_iRowSelected starts at 0.
		 */
		public Object getSelectedItem() {
	    	return m_ArConstelData.get(m_iRowSelected);
	    }
		
	    public int getSelectedItemIndex() {
	    	return m_iRowSelected;
	    }

	    public void setSelectedItemIndex(int a_iRowSelected) {
	    	m_iRowSelected = a_iRowSelected;
	    }

	 
	    /**
	     * Finds the row position from the tag set in getView. Tapping the row that is already
	     * highlighted changes nothing; any other row becomes the selection, and the buttons are
	     * re-evaluated.
	     */
	    protected OnSingleClickListener onTxtNameClickListener = new OnSingleClickListener() 
	    {		
			public void onSingleClick(View v) 
	        {
	        	int iRowSelected = (Integer) v.getTag();
	    		if (iRowSelected != m_iRowSelected)
	    		{
	    			m_iRowSelected = iRowSelected;
	    	    	m_TableAdapter.notifyDataSetChanged();
	            	updateBtn();
	    		}
	        }
		};

		
	    /**
	     * Flips the row's visibility in memory only; the native slot receives the new value in
	     * onPause.
	     */
	    protected OnSingleClickListener onImgVisibleClickListener = new OnSingleClickListener() 
	    {		
			public void onSingleClick(View v) 
	        {
	        	int iRowSelected = (Integer) v.getTag();
	        	ConstelData constelData =  m_ArConstelData.get(iRowSelected);
	        	constelData.m_bVisible = !constelData.m_bVisible;
	    		
	        	m_ArConstelData.set(iRowSelected, constelData);
	    	   	m_TableAdapter.notifyDataSetChanged();
	        }
		};

	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	// A recycled row view is reused as it is, so every child is fully set below, including
	    	// its tag, its listeners and its colours, so that no state from the row it showed
	    	// before remains.
	    	if(convertView == null) {
	            LayoutInflater l_Inflater = m_rParent.getLayoutInflater();
	            convertView = l_Inflater.inflate(R.layout.lgb_barconstel_listrow, parent, false);
	        }
	        
	        ImageView ImgConstel   =  (ImageView) convertView.findViewById(R.id.row_barconstel_imgConstel);
	        TextView  TxtName   =  (TextView) convertView.findViewById(R.id.row_barconstel_txtName);
	        TextView  TxtTot    =  (TextView) convertView.findViewById(R.id.row_barconstel_txtTot);
	        TextView  TxtUse    =  (TextView) convertView.findViewById(R.id.row_barconstel_txtUse);
	        ImageView ImgVisible = (ImageView)convertView.findViewById(R.id.row_barconstel_imgVisible);
	 

	        ConstelData constelData =  m_ArConstelData.get(position);
	        
	        // ImgConstel 
	        switch (constelData.m_eTypeConstel)
	        {
	        	case eConstelGPS  : ImgConstel.setImageResource(R.drawable.lgb_satgreen_sel); break;
                case eConstelGLO  : ImgConstel.setImageResource(R.drawable.lgb_satorange_sel); break;
                case eConstelGAL  : ImgConstel.setImageResource(R.drawable.lgb_satciano_sel); break;
                case eConstelBEI  : ImgConstel.setImageResource(R.drawable.lgb_satmagenta_sel); break;
                case eConstelQZSS : ImgConstel.setImageResource(R.drawable.lgb_satpurple_sel); break;
                case eConstelSBAS : ImgConstel.setImageResource(R.drawable.lgb_satblue_sel); break;
            	default:            ImgConstel.setImageResource(0); break;
	        }
	        // Each child is tagged with its current position, which is how the shared listeners
	        // find their row.
	        ImgConstel.setTag(position);

	        // Name constel
	        TxtName.setText(constelData.m_sName);
	        TxtName.setTag(position);
	        TxtName.setOnClickListener(onTxtNameClickListener);
	        
	        // Total sat for constel
	        TxtTot.setText(String.valueOf(constelData.m_iTot));
	        TxtTot.setTag(position);
	        
	        // Use sat for constel
	        TxtUse.setText(String.valueOf(constelData.m_iUse));
	        TxtUse.setTag(position);
	        
	        // Img Visible 
	        ImgVisible.setImageDrawable(constelData.m_bVisible ? getResources ().getDrawable (R.drawable.lcad_on) :
	        	                                                 getResources ().getDrawable (R.drawable.lcad_off));
	        ImgVisible.setTag(position);
	        ImgVisible.setOnClickListener(onImgVisibleClickListener);

	        // Aggiorna colori se riga selezionata
	        if(m_iRowSelected == position)	
			{
	        	// The highlighted row gets a light blue background with white text; every other
	        	// row gets a white background with black text.
	        	convertView.setBackgroundColor   (getResources().getColor (R.color.color_hololightblue)); 
	        	TxtName.setTextColor             (getResources().getColor (R.color.color_white));
	        	TxtTot.setTextColor              (getResources().getColor (R.color.color_white));
	        	TxtUse.setTextColor              (getResources().getColor (R.color.color_white));
			}
            else
            {
            	convertView.setBackgroundColor  (getResources().getColor (R.color.color_white)); 
	        	TxtName.setTextColor            (getResources().getColor (R.color.color_black));
	        	TxtTot.setTextColor             (getResources().getColor (R.color.color_black));
	        	TxtUse.setTextColor             (getResources().getColor (R.color.color_black));
            }	         
	        return convertView;
	    }
	     
	}

}
