/*
 * Shows the first page of the strata measurement grid, with one row per selected archive point,
 * and keeps it in step with measuring done in the native layer. initializePage reads the point
 * count and each point's name, stored angles and distance into a ListAdapter, which the table
 * renders as a fixed checkbox column, a header row and seven data columns. The base grid's
 * callbacks then update the row of the measured point: done counts per cap index, a red star on
 * error, and at the end a green star and mean values. Both buttons act on the row whose checkbox
 * is ticked, and the checkbox listener keeps at most one row ticked by the user.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

//////////////////////
/**
 * @class JFragPFCStrati_Pg1
 * 
 * @description
 * 			Fragment layout per la prima pagina della tabella dei punti/misure.
 */	
public class JFragPFCStrati_Pg1 extends JFragPFCStrati_BaseGrid {
	/**
	 * Star codes are kept in Item.m_iImage and turned into drawables by getImageCell. Rows with a
	 * point start yellow, notifyMeasureErr sets red, and notifyFineMisure sets green once all
	 * measures are done; IMAGE_NONE leaves the cell empty.
	 */
	private static final int IMAGE_NONE = -1;
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_GRE_MIS = 2;
	
	/**
	 * Indexed by table column 0..6 in getHeader, so the resource array needs at least seven
	 * entries.
	 */
	protected String[] m_sHeaders;		// Le intestazioni della griglia
	private ListAdapter m_rListAdapter;	// La sorgente dati del Fragment
	/**
	 * Background shared by the header cells and the fixed checkbox column.
	 */
	protected int m_iHeaderColor;		// Il colore delle intestazioni
	
	/*
	 * Fragment management
	 */
	
	/**
	 * (Override) Ottimizzazioni per gli elementi della griglia principale.
	 * 
	 * @see JFragPFCStrati_BaseGrid#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);

		// Headers and colour are loaded here, before the adapter renders any cell that reads them.
		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		m_sHeaders = getResources().getStringArray(R.array.acqtopopfcstratipg1_tableHeaders);
		
		// The buttons come from the view built by super.onCreateView, so the listeners can only be
		// attached after that call.
		m_btnCent.setOnClickListener(BtnCentListener);
		m_btnMeas.setOnClickListener(BtnMeasListener);
		
		return l_RetView;
	}

	
	/*
	 * Page Specific management
	 */

	/**
	 * (Override) Aggiungiamo al sorgente dati i punti da selezione archivio.
	 * 
	 * @see lannebex.mercurio.topmeasure.JFragPFCStrati_BaseGrid#initializePage()
	 */
	@Override
	protected void initializePage() {
		int i, iNumEgn;

		m_rListAdapter = new ListAdapter(getActivity());
		
		// Initial counter text is "0/total", where total is strata times measures: 3 strata with 2
		// measures give "0/6". The cap column gets the same counter only when the measure type is
		// 1; otherwise it shows "-".
		String sTxtC, sTxtD = "0/" + (m_iNumStrati * m_iNumMeas);
		
		if( NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(m_pMisStratiOpz) == 1) 
			sTxtC = sTxtD;
		else sTxtC = "-";
			
		// Aggiungiamo le righe relative ai punti (da selezione archivio)
		iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		// One row per selected point, so row i, point i and native index i stay aligned for all
		// later callbacks. A row whose native point handle is 0 stays blank with no star.
		for( i=0; i<iNumEgn; i++) {
			String sName, sDir, sCap, sAngO, sAngV, sDistInc;
			sName = sDir = sCap = sAngO = sAngV = sDistInc = "";
			int iImage = IMAGE_NONE;

			long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, i);
			if( pEgn != 0) {
				iImage = IMAGE_YEL_MIS;
				sName = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
				sDir = sTxtD;
				sCap = sTxtC;
				
				// Stored angles and distance are shown only for points of type 2, passing 4 to
				// formatDouble for the angles and 3 for the distance.
				if( NativeLibGmw2dtgn.Egn_GetEgnType(pEgn) == 2) {
					sAngO = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetAngOriz(pEgn), 0, 4);
					sAngV = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetAngVert(pEgn), 0, 4);
					sDistInc = NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetDistInc(pEgn), 0, 3);
				}
			}
			
			m_rListAdapter.addItem(sName, sDir, sCap, sAngO, sAngV, sDistInc, iImage);
		}
		
		m_table.setAdapter(m_rListAdapter);
	}
	
	/**
	 * (Override) Aggiorniamo il sorgente dati visualizzato.
	 * 
	 * @see lannebex.mercurio.topmeasure.JFragPFCStrati_BaseGrid#notifyMeasureDone(int, int, int, int, long)
	 */
	@Override
	protected void notifyMeasureDone(int a_iIndPun, int a_iIndStr, int a_iIndMis, int a_iIndCap, long a_pMeasData) {
		// Numero di misure realizzate
		int iNumMeasureDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati, a_iIndPun, a_iIndCap);
		
		// La stringa d'aggiornamento
		String sTxt = String.valueOf(iNumMeasureDone) + "/" + (m_iNumStrati*m_iNumMeas);
		
		// Cap index 0 updates the direction column and any other index the cap column. The count
		// comes from the native layer for the whole point and index, so with 4 of 6 done the cell
		// reads "4/6".
		if( a_iIndCap == 0)
			m_rListAdapter.setItemText(a_iIndPun, ListAdapter.COL_DIR, sTxt);
		else m_rListAdapter.setItemText(a_iIndPun, ListAdapter.COL_CAP, sTxt);

		// Aggiornamento numero di misure eseguite
		m_iNumDoneMeas++;
		notifyCurrentOp("", false);
		
		// Abilitiamo l'aggiornamento grafico
		m_table.invalidate();
	}

	/**
	 * (Override) Aggiorniamo il sorgente dati visualizzato.
	 * 
	 * @see lannebex.mercurio.topmeasure.JFragPFCStrati_BaseGrid#notifyMeasureErr(int, int, int, int)
	 */
	@Override
	protected void notifyMeasureErr(int a_iIndPun, int a_iIndStr,
			int a_iIndMis, int a_iIndCap) {
		// Setto a rosso l'immagine del punto "a_iIndPun"
		m_rListAdapter.setItemImage(a_iIndPun, IMAGE_RED_MIS);

		// La misura e' finita per quanto riguarda misure/cappellini
		m_iNumDoneMeas++;
		// An error advances m_iNumDoneMeas exactly as notifyMeasureDone does, so failed measures
		// count towards the done total.
		notifyCurrentOp("", false);
		
		// Richiediamo il ridisegno della tabella
		m_table.invalidate();
	}
	
	/**
	 * (Override) Aggiornamento della colonna delle medie per i punti.
	 * 
	 * @see lannebex.mercurio.topmeasure.JFragPFCStrati_BaseGrid#notifyFineMisure()
	 */
	@Override
	protected void notifyFineMisure() {
		// Visualizzare le medie angolari....
		int iTotMeas, iNumEgn = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr);
		// With measure type 1 both cap indexes are measured, so the total is doubled and the index
		// 1 count is added: 3 strata by 2 measures gives 6, which becomes 12, and the star turns
		// green only when 12 are done. A point short of its total keeps its yellow or red star.
		for( int i=0; i<iNumEgn; i++) {
			iTotMeas = m_iNumStrati * m_iNumMeas;
			int iNumMeasureDone = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati, i, 0);

			if( NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(m_pMisStratiOpz) == 1) {
				iTotMeas += iTotMeas;
				iNumMeasureDone += NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati, i, 1);
			}
			
			if( iNumMeasureDone == iTotMeas)
				m_rListAdapter.setItemImage(i, IMAGE_GRE_MIS); // Setto a verde l'immagine del punto "i"

			long pMeMsData, pMeCoData;
			
			// The native buffers are created per point and deleted at the end of the loop whether
			// or not the mean lookups succeed. The mean columns are overwritten only when both the
			// mean measure and the mean coordinate are available; otherwise the values from
			// initializePage remain.
			pMeMsData = NativeLibGmw9obbp.CMeasData_Create();
			pMeCoData = NativeLibGmw9obbp.CCoords_Create();
			if( NativeLibGmw9obbp.CEffettuaStrati_GetMeanMeasureForPt(m_pEffettuaStrati, i, pMeMsData) &&
				NativeLibGmw9obbp.CEffettuaStrati_GetMeanCoordinateForPt(m_pEffettuaStrati, i, pMeCoData)) {
				m_rListAdapter.setItemText(i, ListAdapter.COL_ANGO, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngO(pMeMsData), 0, 4));
				m_rListAdapter.setItemText(i, ListAdapter.COL_ANGV, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetAngV(pMeMsData), 0, 4));
				m_rListAdapter.setItemText(i, ListAdapter.COL_DISTINC, NativeLibMercurio.formatDouble(NativeLibGmw9obbp.CMeasData_GetDistIncl(pMeMsData), 0, 3));
			}
			NativeLibGmw9obbp.CMeasData_Delete(pMeMsData);
			NativeLibGmw9obbp.CCoords_Delete(pMeCoData);
		}

		m_table.invalidate();
	}
	
	
	/*
	 * Listeners
	 */
	
	/**
	 * Listener per il click su "Centra punto".
	 */
	OnSingleClickListener BtnCentListener = new OnSingleClickListener() {
		
		// Passes the ticked row's index to the native centring call, or -1 when no row is ticked.
		@Override
		public void onSingleClick(View v) {
			// Recuperiamo la posizione in lista dell'item selezionato
			int iMeasIndex = m_rListAdapter.getSelMeasIndex(); 

			// Misuriamo/CentriamoIlPunto
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto(m_pEffettuaStrati, iMeasIndex);
		}
	};
	
	/**
	 * Listener per il click su "Misura il punto".
	 */	
	OnSingleClickListener BtnMeasListener = new OnSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			// Recuperiamo la posizione in lista dell'item selezionato
			int iMeasIndex = m_rListAdapter.getSelMeasIndex(); 
			
			// With no row ticked, measuring starts from the first point.
			if( iMeasIndex < 0) iMeasIndex = 0;
			
			// The activity is cast to JDlgPFCStrati_SheetBase. A false return shows the
			// no-missing-measures toast and nothing else.
			if( !((JDlgPFCStrati_SheetBase)getActivity()).measurePoint(iMeasIndex)) {
				// Nessuna misura mancante da eseguire
				GToast.makeText(getActivity(), R.string.ToastMsg_NoMissingMeas, Toast.LENGTH_SHORT).show();
			}			
		}
	};
	
	
	/*
	 * ListAdapter 
	 */
	
	/**
	 * @class ListAdapter	
	 * 
	 * @description
	 * 			Sorgente dati per la tabella dell'interfaccia.
	 */	
	public class ListAdapter extends BaseTableAdapter {

		/**
		 * Indexes of the Item text fields used by setItemText. In the table each field sits one
		 * column to the right, because table column 0 is the star image: COL_NAME is drawn in
		 * column 1 and COL_DISTINC in column 6.
		 */
		public final static int COL_NAME = 0;
		public final static int COL_DIR = 1;
		public final static int COL_CAP = 2;
		public final static int COL_ANGO = 3;
		public final static int COL_ANGV = 4;
		public final static int COL_DISTINC = 5;
		
		
		/**
		 * One grid row: six display strings, a star code and the selection flag that
		 * getSelMeasIndex and the checkbox rendering read.
		 */
		public class Item {
			public String m_sName,
					  	  m_sDir,
					  	  m_sCap,
					  	  m_sAngO,
					      m_sAngV,
					  	  m_sDistInc;
			public int m_iImage;
			public long m_pMeasData;
			public boolean m_bSelected;
			
			private Item(String a_sName, String a_sDir, String a_sCap, String a_sAngO, String a_sAngV, String a_sDistInc, int a_iImage) {
				m_sName = a_sName;
				m_sDir = a_sDir;
				m_sCap = a_sCap;
				m_sAngO = a_sAngO;
				m_sAngV = a_sAngV;
				m_sDistInc = a_sDistInc;
				m_iImage = a_iImage;
				m_pMeasData = 0;
				m_bSelected = false;
			}
		};

		private ArrayList<Item> m_myData = new ArrayList<Item>();
		/**
		 * Widths in dp for table columns -1..6, read by getWidth as widths[column + 1]: the
		 * checkbox column uses 60 and column 6 uses 80.
		 */
		private final int[] widths = new int[] { 60, 60, 70, 40, 40, 80, 80, 80};
		private final float density;
		/**
		 * Row last ticked through the checkbox listener, or -1 when none; it is used to untick
		 * that row when another is ticked.
		 */
		int m_iSelIndex = -1;
		
		CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getFixCol calls setChecked while binding recycled checkboxes, which also fires
				// this listener. Only changes made by a user press are handled, so binding never
				// alters the selection.
				if( !buttonView.isPressed()) return;

				// The tag is the row index set in getFixCol.
				final int iNewIndex = (Integer)buttonView.getTag(); 
				
				if( isChecked) {
					// Se e' gia' stato selezionato qualche altro punto
					if( m_iSelIndex != -1) {
						// Rimuoviamo la selezione precedente
						m_rListAdapter.m_myData.get(m_iSelIndex).m_bSelected = false;
						// Refreshes the table so the previously ticked row's checkbox redraws
						// unchecked.
						notifyDataSetChanged();
					}
					
					// E selezioniamo per la misura questo punto
					m_iSelIndex = iNewIndex;
				} else m_iSelIndex = -1;
				
				// Impostiamo lo stato forzato nel punto in lista
				m_rListAdapter.m_myData.get(iNewIndex).m_bSelected = isChecked;
			}
		};
		
		public ListAdapter(Activity a_rParent) {
			super();
			
			m_myData = new ArrayList<Item>();
			// Screen density converts the dp widths and heights to pixels in getWidth and
			// getHeight.
			density = a_rParent.getResources().getDisplayMetrics().density;
		}
		
		public ListAdapter(Activity a_rParent, Bundle savedInstanceState) {
			super();
			
			m_myData = new ArrayList<Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		
		/**
		 * Each add fires notifyDataSetChanged; initializePage adds all rows before handing the
		 * adapter to the table.
		 */
		public void addItem(String a_sName, String a_sDir, String a_sCap, String a_sAngO, String a_sAngV, String a_sDistInc, int a_iImage) {
			final Item rItem = new Item(a_sName, a_sDir, a_sCap, a_sAngO, a_sAngV, a_sDistInc, a_iImage);
			m_myData.add(rItem);
			notifyDataSetChanged();
		}
		
		/**
		 * A column outside COL_NAME..COL_DISTINC changes nothing but still refreshes the table. An
		 * index that is not an existing row makes ArrayList.get throw.
		 */
		public void setItemText(int a_iIndex, int a_iCol, String a_sText) {
			Item rItem = m_myData.get(a_iIndex);
			switch( a_iCol) {
				case COL_NAME: rItem.m_sName = a_sText; break;
				case COL_DIR: rItem.m_sDir = a_sText; break;
				case COL_CAP: rItem.m_sCap = a_sText; break;
				case COL_ANGO: rItem.m_sAngO = a_sText; break;
				case COL_ANGV: rItem.m_sAngV = a_sText; break;
				case COL_DISTINC: rItem.m_sDistInc = a_sText; break;

				default: break;
			}
			notifyDataSetChanged();
		}
		
		public void setItemImage(int a_iIndex, int a_iImage) {
			Item rItem = m_myData.get(a_iIndex);
			rItem.m_iImage = a_iImage;
			notifyDataSetChanged();
		}
		
		public void clearItems() {
			m_myData.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Scans all rows on each call and returns the first with m_bSelected set, or -1 if none is
		 * set.
		 */
		public int getSelMeasIndex() {
			Item rItem;
			
			for( int i=0; i<m_myData.size(); i++) {
				rItem = m_myData.get(i);
				if( rItem.m_bSelected)
					return i;
			}
			
			return -1;
		}
		
		public void onSaveInstanceState(Bundle savedInstanceState) {
		}

		@Override
		public int getRowCount() {
			return m_myData.size();
		}

		@Override
		public int getColumnCount() {
			// Seven data columns: the star image, the name, then five text columns. The fixed
			// checkbox column is column -1 and is not counted.
			return 7;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			View view;
			
			// The type from getItemViewType picks the cell builder; an unknown type throws with
			// the row and column in the message.
			switch (getItemViewType(row, column)) {
			case 0:
				view = getFixCol(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getImageCell(row, column, convertView, parent);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				view = getTextCell(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("row: " + row + " col: " + column);
			}

			return view;
		}

		@Override
		public int getWidth(int column) {
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			int height;
			
			// The header row (-1) is 35 dp high and data rows are 45 dp, both scaled by density.
			if (row == -1) {
				height = 35;
			} else {
				height = 45;
			}

			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Column -1, including the corner at row -1, is type 0, and the header row is type 1.
			// Data cells take column + 2, so columns 0..6 give types 2..8: column 0 is the image
			// and columns 1..6 are text. This is why getViewTypeCount returns 9.
			return ((column == -1) ? 0 : ((row == -1) ? 1 : (column+2)));
		}

		@Override
		public int getViewTypeCount() {
			return 9;
		}

		private View getFixCol(final int row, int column, View view, ViewGroup parent) {
			if( view == null) {
				// Data rows get a checkbox, and the corner cell at row -1 gets a plain coloured
				// view.
				if( row != -1 )
					view = new CheckBox(parent.getContext());
				else view = new View(parent.getContext());
				
				view.setBackgroundColor(m_iHeaderColor);
				
				if( row != -1 ) {
					((CheckBox)view).setOnCheckedChangeListener(OnSelCheckedChangeListener);
					((TextView)view).setTextIsSelectable(false);
					((TextView)view).setGravity(Gravity.CENTER_VERTICAL);
					((TextView)view).setTextColor(getResources().getColor(android.R.color.white));
				}
			}
			
			if( row != -1 ) {
				final CheckBox l_MyCheck = (CheckBox)view; 
				final Item l_CurrItem = m_myData.get(row);

				// The label is the 1-based row number and the tag is the row index read by the
				// listener. The checked state is restored from the item because views are recycled
				// between rows.
				l_MyCheck.setText(String.valueOf(row+1));
				l_MyCheck.setTag(Integer.valueOf(row));
				l_MyCheck.setChecked(l_CurrItem.m_bSelected);
			}
			
			return view;
		}
		
		private View getHeader(int row, int column, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView)convertView).setTypeface(null, Typeface.BOLD);
				((TextView)convertView).setTextIsSelectable(false);
				((TextView)convertView).setGravity(Gravity.CENTER);
				((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
			}

			((TextView)convertView).setText(m_sHeaders[column]);

			return convertView;
		}

		private View getTextCell(int row, int column, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView)convertView).setGravity(Gravity.CENTER);
			}

			// Rows outside m_myData are left unfilled, and columns outside 1..6 get empty text.
			if (row >= 0 && row < m_myData.size()) {
				final Item rCurrItem = m_myData.get(row);

				final TextView myTextCell = (TextView) convertView;
				if (myTextCell != null) {
					String sDataText = "";
					// La colonna 0 e' quella dell'immagine
					switch (column) {
					case 1:		sDataText = rCurrItem.m_sName;		break;
					case 2:		sDataText = rCurrItem.m_sDir;		break;
					case 3:		sDataText = rCurrItem.m_sCap;		break;
					case 4:		sDataText = rCurrItem.m_sAngO;		break;
					case 5:		sDataText = rCurrItem.m_sAngV;		break;
					case 6:		sDataText = rCurrItem.m_sDistInc;	break;

					default: break;
					}
					myTextCell.setText(sDataText);
				}
			}

			return convertView;
		}

		private View getImageCell(int row, int column, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
			}

			// Same row bounds check as in getTextCell before reading the item's star code.
			if (row >= 0 && row < m_myData.size()) {
				final Item rCurrItem = m_myData.get(row);

				final ImageView myImageCell = (ImageView) convertView;
				if (myImageCell != null) {
					int iImageId = -1;
					switch( rCurrItem.m_iImage) {
					case IMAGE_RED_MIS:  iImageId = R.drawable.ltm_star_red;	break;
					case IMAGE_YEL_MIS:  iImageId = R.drawable.ltm_star_yellow;	break;
					case IMAGE_GRE_MIS:  iImageId = R.drawable.ltm_star_green;	break;
					default: break;
					}
					
					// Only the three known image codes set a drawable; IMAGE_NONE clears it.
					if( iImageId != -1)
						myImageCell.setImageResource(iImageId);
					else
						myImageCell.setImageDrawable(null);
				}
			}

			return convertView;
		}
		
	};
	//////////////////////
}
