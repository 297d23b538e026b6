/*
 * Shows, in a fixed-header table, the points passed in the fragment arguments as native handles,
 * keeping those whose "to modify" flag matches the page flag. onCreateView reads the arguments,
 * sets the title from the owning JDlgNomiDupMain or from saved state, loads headers and header
 * colour, then calls createMeasureList. For each kept point, addPointMeasureToList computes
 * offsets from the dialog's getMedX/Y/Z coordinates and checks them against a tolerance read from
 * native storage. A final average row closes the table. The adapter holds parallel measure and
 * tolerance lists and colours a cell pink when its component is out of tolerance.
 */
package lannebex.mercurio.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.JCtrlMethod;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

//-------------------------------------------------------------------------
public class JFragNomiDup_Pg2 extends JFragmentCommon
//-------------------------------------------------------------------------
{
	//-------------------------------------------------------------------------
	// Attributi e componenti grafiche
	//-------------------------------------------------------------------------
	
	TextView				m_TxtTit;
	TableFixHeaders			m_MeasTable;
	/**
	 * True shows the points whose flag in m_bArPntsToMod is false; false shows those whose flag is
	 * true.
	 */
	boolean					m_bIsPageC = false;					// Mostra la pagina PuntiModificati o PuntiNonModificati
	/**
	 * Native point handles, in argument order; the handle at index i pairs with m_bArPntsToMod at
	 * index i.
	 */
	ArrayList<Long> 		m_pArPnts = new ArrayList<Long>();
	/**
	 * Must be at least as long as m_pArPnts, because createMeasureList reads it at every point
	 * index.
	 */
	ArrayList<Boolean>		m_bArPntsToMod = new ArrayList<Boolean>();

	protected int			m_nHeaderColor;
	protected String[]		m_sHeaders;
	MeasPntNomiDupAdapter 	m_MeasureAdapter;
	/**
	 * The hosting activity; onCreateView casts getActivity() to this type, so the fragment works
	 * only inside JDlgNomiDupMain.
	 */
	JDlgNomiDupMain			m_Main = null;
	
	// Costanti
	final static String ARGUMENT_ITEM_ISPAGEC				= "bIsPageC";				// Variabile che indica quale pagina mostrare
	final static String ARGUMENT_ITEM_PNTS					= "pArPnt";					// Puntatori ai punti
	final static String ARGUMENT_ITEM_PNTSTOMOD				= "pArPntToMod";			// Flag dei punti da modificare
	final static String SAVED_BUNDLE_TIT					= "sTit";					// Titolo
	/**
	 * Scrollable data columns; the fixed first column (type) is extra, so the adapter handles nine
	 * columns in all.
	 */
	final static int 	TABLE_DATA_COLUMNS_COUNT			= 8;			// number of data columns in the table

	//-------------------------------------------------------------------------
	/// Crea la schermata alla finestra
	//-------------------------------------------------------------------------
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Both lists are cleared before refilling, so re-creating the view with the same arguments
		// does not add duplicate rows.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate the layout for this fragment
		View l_RetView = inflater.inflate(R.layout.mer_fragment_nomidup_page2, container, false);
		m_TxtTit = (TextView) l_RetView.findViewById(R.id.nomidup_page2_txtTit);
		
		m_MeasTable = (TableFixHeaders) l_RetView.findViewById(R.id.nomidup_page2_tableMeas);
        
		// Se sono stati passati dei parametri come Arguments
		if (getArguments() != null)
        {
			// Recupera i parametri
			Bundle bundle = getArguments();
			m_bIsPageC = bundle.getBoolean(ARGUMENT_ITEM_ISPAGEC);
			
			// Recupera l'array dei puntatori ai punti
			long[] l_TempPnt = bundle.getLongArray(ARGUMENT_ITEM_PNTS);
			int l_iPnt = 0;
			m_pArPnts.clear();
			m_bArPntsToMod.clear();
			for (l_iPnt = 0; l_iPnt < l_TempPnt.length; l_iPnt++)
				m_pArPnts.add(l_TempPnt[l_iPnt]);
			
			// Recupera l'array dei valori booleani sui punti da modificare
			boolean[] l_TempMod = bundle.getBooleanArray(ARGUMENT_ITEM_PNTSTOMOD);
			for (l_iPnt = 0; l_iPnt < l_TempMod.length; l_iPnt++)
				m_bArPntsToMod.add(l_TempMod[l_iPnt]);
        }
		
		// Recupera il dialog
		m_Main = (JDlgNomiDupMain)getActivity();
		
		// Imposta la titolo
		if (savedInstanceState == null)
		{
			String l_sTit;
			
			// Se la pagina è quella dei Punti Modificati
			if (!m_bIsPageC)
			{
				// Se non ci sono punti non modificati
				if (m_Main.getPntNotMod() == 0)
				{
					// With no unmodified points the whole list is shown, so the title names the
					// duplicated point instead of saying "modified".
					l_sTit = getResources().getString(R.string.NomiDup_Page2_TxtTit_Elenco);
					l_sTit += m_Main.getPntName();
				}
				else
					l_sTit = getResources().getString(R.string.NomiDup_Page2_TxtTit_PntMod);
			}
			else // se La pagina è quella dei punti non modificati
				l_sTit = getResources().getString(R.string.NomiDup_Page2_TxtTit_PntNoMod);
			
			// The title is computed only on first creation; after a rotation it comes back from
			// the bundle written in onSaveInstanceState.
			m_TxtTit.setText(l_sTit);
		}
		else
			m_TxtTit.setText(savedInstanceState.getString(SAVED_BUNDLE_TIT));

		// Imposta gli header della tabella
		m_sHeaders = getResources().getStringArray(R.array.GridView_NomiDup);
		// Headers and colour must be loaded before createMeasureList sets the adapter, because
		// getHeader reads both fields.
		m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		
		// Crea la lista dei Punti e delle loro misure
		createMeasureList();
		
		return l_RetView;
	}
	
	//-------------------------------------------------------------------------
	/// Crea la lista delle misure fatte sul punto
	//-------------------------------------------------------------------------
	public void createMeasureList()
	{
		long l_pCurrentMeas;
		int i = 0;
		
		// Alloca l'adattatore che gestisce i dati da mostrare
		m_MeasureAdapter =  new MeasPntNomiDupAdapter(m_Main);
		
		// The total point count, not the number of rows that pass the filter; it decides below
		// whether the average row is added.
		int nuPtVect = m_pArPnts.size();
		
		// Imposta i dati delle misure
		for (i=0; i<nuPtVect; i++)
		{
			l_pCurrentMeas = m_pArPnts.get(i);
			
			// Se la pagina è quella dei punti non da modificare
			if (m_bIsPageC)
			{
				// Page C keeps the points not to modify. With flags {true,false,true}, page C adds
				// only index 1 and the other page adds indexes 0 and 2.
				if (!m_bArPntsToMod.get(i))
					addPointMeasureToList(l_pCurrentMeas);
			}
			else // se la pagina è quella dei punti da modificare
			{
				// Se devi modificare il punto
				if (m_bArPntsToMod.get(i))
					addPointMeasureToList(l_pCurrentMeas);
			}
		}
		
		// Se ci sono delle misure
		if (nuPtVect > 0)
		{
			// The average row gets the 1.7e200 marker for all four offsets and no tolerance entry.
			// getTextCell spots it by its type text and never reads m_myDataToll for it. Y is
			// passed as Nord and X as Est, matching the point rows. If the filter kept no points,
			// this is the only row.
			m_MeasureAdapter.addMeasPntNomiDup(
							getResources().getString(R.string.NomiDup_Page2_TxtGrid_Average), 
							1.7e200, 1.7e200, 1.7e200, 1.7e200, 
							m_Main.getMedY(), m_Main.getMedX(), m_Main.getMedZ(),
							"");
			
			// Setta l'adapter per la tabella
			m_MeasTable.setAdapter(m_MeasureAdapter);
		}
	}
	
	//-------------------------------------------------------------------------
	/// Aggiunge il punto di misura alla lista
	//-------------------------------------------------------------------------
	public void addPointMeasureToList(long a_pPunMeas)
	{
		String strInfo;
		
		// Recupera l'info sul punto
		switch (NativeLibGmw2dtgn.Egn_GetUserType(a_pPunMeas))
		{
			// Caso di Stazione
			case 2:
				// User type 2 is labelled as a station, with the parent station name appended when
				// the parent handle is non-zero.
				strInfo = getResources().getString(R.string.NomiDup_Page2_TxtGrid_Sta);
				long pSta = NativeLibGmw3dtlc.Pun_GetStaParent(a_pPunMeas);
				if (pSta != 0)
					strInfo += NativeLibGmw3dtlc.Sta_GetNome(pSta);
				break;
				
			// Caso di Gruppo
			case 8:
				// User type 8 is labelled as a group, with the parent group name appended when the
				// parent handle is non-zero.
				strInfo = getResources().getString(R.string.NomiDup_Page2_TxtGrid_Grp);
				long pGrp = NativeLibGmw3dtgp.PunGps_GetGrpParent(a_pPunMeas);
				if (pGrp != 0)
					strInfo += NativeLibGmw3dtgp.GrpGps_GetNomeGrp(pGrp);
				break;
				
			// Any other user type gets an empty label.
			default:
				strInfo = "";
				break;
		}
		
		// The flags start true, so a point with a missing coordinate is never coloured pink; its
		// offsets keep the 1.7e200 marker.
		boolean l_bDxOk = true;
		boolean l_bDyOk = true;
		boolean l_bDzOk = true;
		boolean l_bDtOk = true;
		double l_dX = 1.7e200;
		double l_dY = 1.7e200;
		double l_dZ = 1.7e200;
		double l_dT = 1.7e200;
		double l_dTollDist;
		
		// Recupera le coordinate di quota, x e y del punto
		double l_xX = NativeLibGmw2dtgn.Egn_GetCoordX(a_pPunMeas);
		double l_yY = NativeLibGmw2dtgn.Egn_GetCoordY(a_pPunMeas);
		double l_zZ = NativeLibGmw2dtgn.Egn_GetCoordZ(a_pPunMeas);
		
		// Se le coordinate sono validi
		if (NativeLibMercurio.valNotMiss(l_xX) && NativeLibMercurio.valNotMiss(l_yY) && NativeLibMercurio.valNotMiss(l_zZ))
		{
			// Each offset is this point's coordinate minus the dialog's reference coordinate on
			// the same axis.
			l_dX = l_xX - m_Main.getMedX();
			l_dY = l_yY - m_Main.getMedY();
			l_dZ = l_zZ - m_Main.getMedZ();
			// 3D distance: offsets 0.03, 0.04, 0 give sqrt(0.0009+0.0016) = 0.05.
			l_dT = Math.sqrt((l_dX*l_dX) + (l_dY*l_dY) + (l_dZ*l_dZ));
			
			// Verifica le tolleranze
			l_dTollDist = NativeLibGmw5ucsa.StoreLibPt_GetOpzTollVerNomi();
			// The comparison is strict, so an offset equal to the tolerance fails. With tolerance
			// 0.05, the distance 0.05 above sets l_bDtOk false, while dX 0.03 and dY 0.04 pass.
			l_bDxOk = Math.abs(l_dX) < l_dTollDist;
			l_bDyOk = Math.abs(l_dY) < l_dTollDist;
			l_bDzOk = Math.abs(l_dZ) < l_dTollDist;
			l_bDtOk = l_dT < l_dTollDist;
		}
		
		// Aggiunge la misura alla lista
		m_MeasureAdapter.addMeasPntNomiDup(
						strInfo, l_dY, 
						l_dX, l_dZ, l_dT, l_yY, l_xX, l_zZ,
						NativeLibGmw2dtgn.Egn_GetSecScri(a_pPunMeas));
		
		// Aggiunge la validità della misura nella tabella
		m_MeasureAdapter.addTollPntNomiDup(l_bDxOk, l_bDyOk, l_bDzOk, l_bDtOk);
	}
	
	//-------------------------------------------------------------------------
	/// Sovrascrive la clase base per non fare niente
	//-------------------------------------------------------------------------
	@Override public void saveData() {}
	
	//-------------------------------------------------------------------------
	/// Salva i dati in seguito alla rotazione del device
	//-------------------------------------------------------------------------
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Only the title is saved; the table is rebuilt from the arguments on every onCreateView.
		savedInstanceState.putString(SAVED_BUNDLE_TIT, m_TxtTit.getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	//-------------------------------------------------------------------------
	// Classe delle misure
	//-------------------------------------------------------------------------
	class MeasPntNomiDup
	{
		 /**
		  * One table row: the type label, offsets (Nord = Y, Est = X, Quota = Z), distance, the
		  * point's own coordinates and a description. The 1.7e200 defaults are overwritten by the
		  * constructor.
		  */
		 String				m_sTipo = "";
		 double				m_dDNord = 1.7e200;
		 double				m_dDEst = 1.7e200;
		 double				m_dDQuota = 1.7e200;
		 double				m_dDist = 1.7e200;
		 double				m_dNord = 1.7e200;
		 double				m_dEst = 1.7e200;
		 double				m_dQuota = 1.7e200;
		 String				m_sDesc = "";
		
		//-------------------------------------------------------------------------
		/// Aggiunge alla lista la nuova misura
		//-------------------------------------------------------------------------
		 MeasPntNomiDup(String a_sTipo, double a_dDNord, double a_dDEst, double a_dDQuota, double a_dDist, double a_dNord, double a_dEst, double a_dQuota, String a_sDesc)
		 {
			 m_sTipo = a_sTipo;
			 m_dDNord = a_dDNord;
			 m_dDEst = a_dDEst;
			 m_dDQuota = a_dDQuota;
			 m_dDist = a_dDist;
			 m_dNord = a_dNord;
			 m_dEst = a_dEst;
			 m_dQuota = a_dQuota;
			 m_sDesc = a_sDesc;
		
		 }
	}
	
	//-------------------------------------------------------------------------
	// Classe di Toll sui Nomi Duplicati
	//-------------------------------------------------------------------------
	class TollPntNomiDup
	{
	    /**
	     * Per-row tolerance result for each axis and for the distance; false means the cell is
	     * drawn pink.
	     */
	    boolean				m_bDx = false;
	    boolean				m_bDy = false;
	    boolean				m_bDz = false;
	    boolean				m_bDt = false;
	    
	    //-------------------------------------------------------------------------
	  	/// Aggiunge la nuova riga della tabella
	  	//-------------------------------------------------------------------------
	    TollPntNomiDup(boolean a_bDx, boolean a_bDy, boolean a_bDz, boolean a_bDt)
	    {
	    	m_bDx = a_bDx;
	    	m_bDy = a_bDy;
	    	m_bDz = a_bDz;
	    	m_bDt = a_bDt;
	    }
	}
	
	//-------------------------------------------------------------------------
	// Adattatore per la tabella della misure
	//-------------------------------------------------------------------------
	public class MeasPntNomiDupAdapter extends BaseTableAdapter
	{
		/**
		 * Widths in dp, indexed by column + 1; only entries 0 to 8 are read.
		 */
		private final int[] widths = new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		
		/**
		 * Measure rows, with the average row last.
		 */
		private ArrayList<MeasPntNomiDup> m_myData = new ArrayList<MeasPntNomiDup>();
		/**
		 * Parallel to m_myData for point rows only; the average row has no entry here.
		 */
		private ArrayList<TollPntNomiDup> m_myDataToll = new ArrayList<TollPntNomiDup>();
		/**
		 * Screen density, used to turn dp widths and heights into pixels.
		 */
		private final float density;
		
		public MeasPntNomiDupAdapter(Context context)
		{
			super();
			Resources l_ptrRes = context.getResources();
			DisplayMetrics l_ptrDispMetrics = l_ptrRes.getDisplayMetrics();
			density = l_ptrDispMetrics.density; 
		}
		
		public void addMeasPntNomiDup(String a_sTipo, double a_dDNord, double a_dDEst, double a_dDQuota, double a_dDist, double a_dNord, double a_dEst, double a_dQuota, String a_sDesc)
		{
			m_myData.add(new MeasPntNomiDup(a_sTipo, a_dDNord, a_dDEst, a_dDQuota, a_dDist, a_dNord, a_dEst, a_dQuota, a_sDesc));
		}

		public void addTollPntNomiDup(boolean a_bDx, boolean a_bDy, boolean a_bDz, boolean a_bDt)
		{
			m_myDataToll.add(new TollPntNomiDup(a_bDx, a_bDy, a_bDz, a_bDt));
		}

		/**
		 * Includes the average row when it was added.
		 */
		@Override public int getRowCount() { return m_myData.size(); }
		@Override public int getColumnCount() { return TABLE_DATA_COLUMNS_COUNT; }
		
		@Override	
		public View getView(int row, int column, View convertView, ViewGroup parent) 
		{
			View view = null;
			// Row -1 is the header row. In data rows, column + 1 maps column -1 to index 0 (type)
			// and column 7 to index 8 (description).
			switch (getItemViewType(row, column)) 
			{
				// The header also gets column + 1, so column -1 reads m_sHeaders[0]; the header
				// array needs at least nine entries.
				case -1: view = getHeader(row, column + 1, convertView, parent); break;
				case 0:
				case 1:	
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8: view = getTextCell(row, column + 1, convertView, parent); break;
				default: throw new RuntimeException("wtf?");
			}
			
			return view;
		}
		
		//-------------------------------------------------------------------------
		// Get Header at Row and Column
		//-------------------------------------------------------------------------
		private View getHeader(int row, int column, View convertView, ViewGroup parent) 
		{
			// A new TextView is styled only when no view is recycled; the text is set on every
			// call.
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(Color.WHITE);
			}
			
			((TextView) convertView).setText(m_sHeaders[column]);
		
			return convertView;
		}
		
		//-------------------------------------------------------------------------
		// Get Cell at Row and Column
		//-------------------------------------------------------------------------
		private View getTextCell(int row, int column, View convertView, ViewGroup parent) 
		{
			// Base style for new cells; the background is set again below for every bound row.
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
				// Imposta lo sfondo della cella
				JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(R.drawable.ltm_meascell));
			}
			
			// Rows outside m_myData return the view unchanged, without text or colour updates.
			if (row >= 0 && row < m_myData.size()) 
			{
				MeasPntNomiDup l_pData = m_myData.get(row);
				TextView l_myTextCell = (TextView) convertView;
			
				// Stringa di conversione del testo
				String l_sDataText = "";
				
				if (l_myTextCell != null)
				{
					// Switch sulla colonna della cella
					switch (column)
					{
						// Index 0 is the fixed first column, showing the station or group label or
						// the average label.
						case 0:
						{
							l_sDataText = l_pData.m_sTipo;
						}
						break;
						
						// Indexes 1 to 7 are numbers formatted by
						// NativeLibMercurio.stringDaDouble; index 8 is the description text.
						case 1:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dDNord, 0, 3);
						}
						break;
						
						case 2:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dDEst, 0, 3);
						}
						break;
						
						case 3:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dDQuota, 0, 3);
						}
						break;
						
						case 4:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dDist, 0, 3);
						}
						break;
						
						case 5:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dNord, 0, 3);
						}
						break;
						
						case 6:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dEst, 0, 3);
						}
						break;
						
						case 7:
						{
							l_sDataText = NativeLibMercurio.stringDaDouble(l_pData.m_dQuota, 0, 3);
						}
						break;
						
						case 8:
						{
							l_sDataText = l_pData.m_sDesc;
						}
						break;
					}
					
					// Every branch below sets a background, so a recycled cell never keeps the
					// pink or cyan of its previous row.
					l_myTextCell.setText(l_sDataText);
					
					// Se sono nella stampa della media
					if (l_pData.m_sTipo.compareTo(getResources().getString(R.string.NomiDup_Page2_TxtGrid_Average)) == 0)
					{
						JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(R.drawable.mer_cell_ciano));
					}
					else // normale
					{
						// Switch sulla colonna per il colore
						switch (column)
						{
							// The Nord offset and Nord value columns both follow the Y tolerance
							// flag, since Nord holds Y.
							case 1:
							case 5:
							{
								JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(!m_myDataToll.get(row).m_bDy ? R.drawable.mer_cell_pink : R.drawable.ltm_meascell));
							}
							break;
							
							// The Est offset and Est value columns both follow the X tolerance
							// flag, since Est holds X.
							case 2:
							case 6:
							{
								JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(!m_myDataToll.get(row).m_bDx ? R.drawable.mer_cell_pink : R.drawable.ltm_meascell));
							}
							break;
							
							case 3:
							case 7:
							{
								JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(!m_myDataToll.get(row).m_bDz ? R.drawable.mer_cell_pink : R.drawable.ltm_meascell));
							}
							break;
							
							// The distance column follows the combined 3D tolerance flag.
							case 4:
							{
								JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(!m_myDataToll.get(row).m_bDt ? R.drawable.mer_cell_pink : R.drawable.ltm_meascell));
							}
							break;
							
							// The type and description columns are never coloured by tolerance.
							default:
							{
								JCtrlMethod.doSetBackground((TextView) convertView, getResources().getDrawable(R.drawable.ltm_meascell));
							}
							break;
						}
					}
				}
			}
			
			return convertView;
		}
		
		@Override
		public int getWidth(int column) 
		{
			// At density 2.0, a width of 100 dp becomes 200 px.
			return Math.round(widths[column + 1] * density);
		}
		
		@Override
		public int getHeight(int row) 
		{
			// Data rows are 45 dp and the header row is 35 dp; at density 2.0 that is 90 px and 70
			// px.
			int height = 45;
			if (row == -1)
			{
				height = 35;
				
			}
			
			return Math.round(height * density);
		}
		
		@Override
		public int getItemViewType(int row, int column) 
		{
			// Data cells get type column + 1, from 0 to 8, so getView sends each column to its own
			// case.
			if (row == -1)
				return -1; // Header
			else return column + 1;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// Eight data columns plus the fixed first column.
			return TABLE_DATA_COLUMNS_COUNT + 1; // all cells + rows witch headers
		}
	}

}
