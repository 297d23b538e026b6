package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Wizard page that measures a "generic" equipoint, in direct and in reverse
 * face (capofaccia), for all the strates in the list.
 */
public class JFragPFCDirCap_Pg1 extends JFragPFCStrati_BaseGrid {
	/**
	 * This is a linker from model into View (i.e. the grid shown in the
	 * fragment).
	 */
	public class ListAdapter extends BaseTableAdapter {

		/**
		 * This is the class that really handle all the items in the table
		 */
		public class Item {
			/**
			 * Constructor
			 * 
			 * @param a_sField
			 *            left field of the item
			 * @param a_sValue
			 *            right value of the item
			 * @param a_iImage
			 *            the image associated with the item
			 */
			private Item(String a_sField, String a_sValue, int a_iImage) {
				this.m_sField = a_sField;
				this.m_sValue = a_sValue;
				this.m_iImage = a_iImage;
			}

			public String m_sField;
			public String m_sValue;
			// one of IMAGE_GRE_MIS, IMAGE_YEL_MIS, IMAGE_RED_MIS
			public int m_iImage;
		}

		/** Array dei valori gestiti */
		private ArrayList<Item> m_myData;

		/** Peso delle varie colonne */
		private final int widths[] = { 40, 60, 300, 300 };
		/** Fattore di scala relativo alla densita' dello schermo */
		private final float density;

		/**
		 * Con questo costruttore la lista riparte da zero.
		 * 
		 * @param a_rParent
		 *            il model "parent" (in questo caso e' anche il Context)
		 */
		public ListAdapter(Activity a_rParent) {
			super();
			m_myData = new ArrayList<Item>();

			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		/**
		 * Anche con questo costruttore la lista riparte da zero: lo stato
		 * salvato non viene usato.
		 * 
		 * @param a_rParent
		 *            il model "parent" (in questo caso e' anche il Context)
		 * @param savedInstanceState
		 *            the fragment's previously saved state (ignored)
		 */
		public ListAdapter(Activity a_rParent, Bundle savedInstanceState) {
			// The saved state is ignored: the list always starts empty and is refilled by
			// initializePage.
			super();

			m_myData = new ArrayList<Item>();

			density = a_rParent.getResources().getDisplayMetrics().density;
		}

		/**
		 * Add an item with the specified values to the existing ListAdapter
		 * 
		 * @param a_sField
		 *            left field of the item
		 * @param a_sValue
		 *            right value of the item
		 * @param a_iImage
		 *            the image associated with the item
		 */
		public void addItem(String a_sField, String a_sValue, int a_iImage) {
			Item rItem = new Item(a_sField, a_sValue, a_iImage);
			this.m_myData.add(rItem);

			// Every add or set notifies the grid, so each call requests a redraw.
			this.notifyDataSetChanged();
		}

		/**
		 * Cambia il valore dell'oggetto di riga specificata.
		 * 
		 * @param a_iItem
		 *            l'indice di riga da mostrare (puo' coincidere con il
		 *            numero della lista)
		 * @param a_sValue
		 *            il nuovo valore mostrato nella cella di destra
		 */
		public void setItemValue(int a_iItem, String a_sValue) {
			// An index outside 0..size-1 throws IndexOutOfBoundsException; callers address rows 0
			// to 8 as built by initializePage.
			Item rItem = m_myData.get(a_iItem);
			rItem.m_sValue = a_sValue;
			this.notifyDataSetChanged();
		}

		/**
		 * Change the images of the specified item
		 * 
		 * @param a_iItem
		 *            l'indice di riga da mostrare (puo' coincidere con il
		 *            numero della lista)
		 * @param a_iImage
		 *            the new image associated with the item (only the 1st col)
		 */
		public void setItemImage(int a_iItem, int a_iImage) {
			Item rItem = m_myData.get(a_iItem);
			rItem.m_iImage = a_iImage;
			this.notifyDataSetChanged();
		}

		/**
		 * Non salva nulla.
		 * 
		 * @param savedInstanceState
		 *            the fragment's state bundle
		 */
		public void onSaveInstanceState(Bundle savedInstanceState) {
		}

		/**
		 * Restituisce il numero di righe contenute nella lista.
		 * 
		 * @return il numero di righe
		 */
		@Override
		public int getRowCount() {
			return m_myData.size();
		}

		/**
		 * Restituisce il numero di colonne contenute nella lista. Questo non
		 * vuol dire, naturalmente, che tutte le colonne debbano essere
		 * contenute a video! Puo' accadere che a video ci sia solo una parte
		 * delle colonne contenute nella griglia.
		 * 
		 * @return il numero di colonne
		 */
		@Override
		public int getColumnCount() {
			return 3;
		}

		/**
		 * Con le dovute proporzioni, comunica la larghezza della colonna
		 * specificata.
		 * 
		 * @param column
		 *            l'indice della colonna
		 * @return la larghezza della colonna in PIXEL
		 */
		@Override
		public int getWidth(int column) {
			// Grid columns run from -1 (the fixed numbering column) to 2, so the index is shifted
			// by one into widths. With density 2.0, column 1 reads widths[2] = 300 and gets 600
			// px, and column -1 gets 80 px.
			return Math.round(widths[column + 1] * density);
		}

		/**
		 * Returns the height in pixels of each cell in a row.
		 * 
		 * @param row
		 *            The row that we want to know the height.
		 * @return The height of the row, in pixels.
		 */
		@Override
		public int getHeight(int row) {
			// Row -1 is the header row, drawn lower than data rows. At density 1.5 it gets
			// round(52.5) = 53 px, against round(67.5) = 68 px for a data row.
			int height = (row == -1) ? 35 : 45;
			return Math.round(height * density);
		}

		/**
		 * Within a grid, the Views being shown are recycled.
		 * 
		 * @param row
		 *            The row that we want to know the type.
		 * @param column
		 *            The column that we want to know the type.
		 * @return An int whose values ranges from 0 to the number of different
		 *         views that you will have.
		 */
		@Override
		public int getItemViewType(int row, int column) {
			// 0: colonna fissa, 1: header, 2: immagine, 3 e 4: testo
			return (column == -1) ? 0 : (row == -1) ? 1
					: column + 2;
		}

		/**
		 * Returns the number of different views that the grid will show.
		 * 
		 * @return The number of different formats.
		 */
		@Override
		public int getViewTypeCount() {
			// This must cover every value getItemViewType returns, 0 to 4. Three columns plus the
			// fixed column give 4, plus one for the header gives 5.
			final int COLS = getColumnCount() + 1;
			return COLS + 1;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			View retView = null;

			// ci sono 2 headers (fissi!): 1 per la colonna fissa,
			// l'altro per l'header generale
			// guardo dapprima l'header (fisso!)...
			switch (getItemViewType(row, column)) {

			// The fixed column is tested before the header row in getItemViewType, so the corner
			// cell (row -1, column -1) comes here, not to getHeader.
			case 0:
				retView = getFixCol(row, column, convertView, parent);
				break;

			case 1:
				retView = getHeader(row, column, convertView, parent);
				break;

			case 3:
				retView = getTextCell(row, column, convertView, parent);
				break;

			case 4:
				retView = getTextCell(row, column, convertView, parent);
				break;

			case 2:
				retView = getImageCell(row, column, convertView, parent);
				break;

			// This is unreachable while getItemViewType returns only 0 to 4; adding a type there
			// needs a case here too.
			default:
				throw new RuntimeException("row: " + row + " col: " + column);
			}

			// return the view
			return retView;
		}

		/**
		 * Dà la risposta sul campo fisso (i.e. quello delle progressive). La
		 * cella e' riciclabile, quindi attenzione al settaggio dei vari
		 * parametri di stile della vista.
		 * 
		 * @param row
		 *            l'indice di riga
		 * @param column
		 *            l'indice di colonna
		 * @param convertView
		 *            la vista da usare (e' l'oggetto "riciclato")
		 * @param parent
		 *            il "genitore" a cui attaccare la vista nella parent list
		 * @return la vista opportunamente gestita
		 */
		@SuppressWarnings("deprecation")
		private View getFixCol(int row, int column, View convertView,
				ViewGroup parent) {
			View retView = convertView;

			// A view is built only when nothing is recycled. The corner gets a plain View with no
			// text; every other fixed cell gets a centred white-text TextView on the header
			// colour.
			if (retView == null) {
				// creazione delle viste
				if (row != -1) {
					retView = new TextView(parent.getContext());
				} else {
					retView = new View(parent.getContext());
				}

				// sfondo in comune
				retView.setBackgroundColor(m_iHeaderColor);
				// e parametri specifici
				if (row != -1) {
					TextView l_MyCHeck = (TextView) retView;
					l_MyCHeck.setTextIsSelectable(false);
					l_MyCHeck.setGravity(Gravity.CENTER);
					// noinspection deprecation
					l_MyCHeck
							.setTextColor(getResources().getColor(
									android.R.color.white));
				}
			}

			// attenzione a quale cella (riciclabile) si sta
			// attraversando...
			if (row != -1) {
				// recupera la cella giusta e mostra il dato
				TextView l_MyCheck = (TextView) retView;
				// The label is 1-based while the tag keeps the 0-based row index, so row 0 shows
				// "1" and carries tag 0.
				l_MyCheck.setText(String.valueOf(row + 1));
				l_MyCheck.setTag(Integer.valueOf(row));
			}

			return retView;
		}

		/**
		 * Sets a TextView up with the apropiate font size, background and width
		 * modifier. TextViews are recycled. If you want a different kind of
		 * cell, you should check if the passed in view is not recyclable (e.g.
		 * it is null), and in that case, inflate your own View.
		 * 
		 * @param row
		 *            The row that we want to configure.
		 * @param column
		 *            The column that we want to configure.
		 * @param convertView
		 *            the view previously used (recycled), or null.
		 * @param parent
		 *            ViewGroup where this View will be contained into.
		 * @return The view to show
		 */
		@SuppressWarnings("deprecation")
		private View getHeader(int row, int column, View convertView,
				ViewGroup parent) {
			// Styling is applied only to newly created views, so a recycled header keeps its look
			// and only its text is reset. The text is m_sHeaders[column] for columns 0 to 2, so
			// the array resource must hold at least three entries.
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);

				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView)
						.setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(
						android.R.color.white));

			}

			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		/**
		 * Configures the text cell and sets the text depending on the row and
		 * column to show. The text cell is recycled. If you want a different
		 * kind of cell, you should check if the passed in view is not
		 * recyclable (e.g. it is null), and in that case, inflate your own View.
		 * 
		 * @param row
		 *            The row that we want to configure.
		 * @param column
		 *            The column that we want to configure.
		 * @param convertView
		 *            the view previously used (recycled), or null.
		 * @param parent
		 *            ViewGroup where this View will be contained into.
		 * @return The view to show.
		 */
		@SuppressWarnings("deprecation")
		private View getTextCell(int row, int column, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Medium);
				((TextView) convertView)
						.setGravity(Gravity.CENTER);
			}

			// Rows outside the list, including the header row -1, get the view back with whatever
			// text it held before.
			if (row < 0 || row >= m_myData.size()) {
				return convertView; // empty, most likely
			}

			Item rCurrItem = m_myData.get(row);

			TextView myTextCell = (TextView) convertView;
			if (myTextCell != null) {

				String sDataText = "";
				// Column 1 shows the field name and column 2 the value; any other column gets an
				// empty string.
				switch (column) {
				case 1:
					sDataText = rCurrItem.m_sField;
					break;

				case 2:
					sDataText = rCurrItem.m_sValue;
					break;

				default:
					break;
				}
				myTextCell.setText(sDataText);
			}

			return convertView;
		}

		/**
		 * Configures the image and sets the image depending on the row to show.
		 * The image cell is recycled. If you want a different kind of cell,
		 * you should check if the passed in view is not recyclable (e.g. it is
		 * null), and in that case, inflate your own View.
		 * 
		 * @param row
		 *            The row that we want to configure.
		 * @param column
		 *            The column that we want to configure.
		 * @param convertView
		 *            the view previously used (recycled), or null.
		 * @param parent
		 *            ViewGroup where this View will be contained into.
		 * @return The view to show.
		 */
		private View getImageCell(int row, int column, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
			}

			if (row < 0 || row >= m_myData.size()) {
				return convertView; // empty, most likely
			}

			Item rCurrItem = m_myData.get(row);

			ImageView myImageCell = (ImageView) convertView;
			if (myImageCell != null) {

				// Yellow is the fallback, so an m_iImage outside the three IMAGE_ constants shows
				// a yellow star.
				int iImageId = R.drawable.ltm_star_yellow;
				switch (rCurrItem.m_iImage) {

				case IMAGE_GRE_MIS:
					iImageId = R.drawable.ltm_star_green;
					break;

				case IMAGE_RED_MIS:
					iImageId = R.drawable.ltm_star_red;
					break;

				case IMAGE_YEL_MIS:
					iImageId = R.drawable.ltm_star_yellow;
					break;

				default:
					break;
				}
				myImageCell.setImageResource(iImageId);
			}

			return convertView;
		}

	}; // class ListAdapter

	/** Stato di una riga, mostrato come stella rossa, gialla o verde */
	private static final int IMAGE_RED_MIS = 0;
	private static final int IMAGE_YEL_MIS = 1;
	private static final int IMAGE_GRE_MIS = 2;

	/** The colour of the header row and column. */
	protected int m_iHeaderColor;

	/** The headers to display - names of columns. */
	protected String[] m_sHeaders;

	/** list adapter */
	ListAdapter m_rListAdapter;

	/**
	 * The overridden view creation method calls the one of the superclass (for
	 * the standard controls), and then the custom ones.
	 * 
	 * @param inflater
	 *            the LayoutInflater used to load the view from XML
	 * @param container
	 *            the Container Layout for the View
	 * @param savedInstanceState
	 *            the fragment's previously saved state, which is previously
	 *            stored in onSaveInstanceState
	 * @return the View object showable to the screen
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// creo la vista "generica", da cui ereditare
		View l_RetView = super.onCreateView(inflater, container,
				savedInstanceState);

		// inizializzo da resources
		m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		// getFixCol and getHeader read these two fields, so they must be set before the adapter
		// draws any header or fixed-column cell.
		m_sHeaders = getResources().getStringArray(
				R.array.acqtopopfcdircappg1_tableHeaders);

		// attaccare i vari listener
		m_btnCent.setOnClickListener(BtnCentListener);
		m_btnMeas.setOnClickListener(BtnMeasListener);

		// fine!
		return l_RetView;
	}

	// ////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////
	// GESTIONE EVENTI

	/**
	 * Centra l'equipoint attuale.
	 */
	OnSingleClickListener BtnCentListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// The page works on the point at index 0 only; centring and measuring both pass 0.
			NativeLibGmw9obbp.CEffettuaStrati_CentraIlPunto(m_pEffettuaStrati,
					0);
		}
	};

	/**
	 * Misura il punto attuale.
	 */
	OnSingleClickListener BtnMeasListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// The cast requires the host activity to be a JDlgPFCStrati_SheetBase. A false return
			// only shows an error toast; the table is not touched.
			if (!((JDlgPFCStrati_SheetBase) getActivity())
					.measurePoint(0)) {
				// notifica errore
				GToast.makeTextErr(getActivity(), R.string.ToastMsg_NoMissingMeas,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// //////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////
	// METODI D'ISTANZA ORDINARI

	@Override
	protected void initializePage() {
		// The POINTER to C++ data!
		long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati,
				0);

		// il numero di misure da fare (e fatte)
		int l_nuMeasureToDo = 0;
		int l_nuMeasureDoneDir = 0;
		int l_nuMeasureDoneCap = 0;
		// With no point (pEgn == 0) all counts stay 0 and every value below keeps its "- "
		// placeholder.
		if (pEgn != 0) {
			final int l_nuStrati = m_iNumStrati;
			final int l_numMeas = m_iNumMeas;
			// This is the expected count per face. For example, 3 strates with 2 measures each
			// give 6, shown as "0/6" before any measure.
			l_nuMeasureToDo = l_nuStrati * l_numMeas;

			// capofaccia 0: diretta, 1: inversa
			l_nuMeasureDoneDir = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(
					m_pEffettuaStrati, 0,
					0);
			l_nuMeasureDoneCap = NativeLibGmw9obbp.CEffettuaStrati_GetNuMeasureDoneForPt(
					m_pEffettuaStrati, 0,
					1);

		}
		// else ogni altra informazione viene lasciata vuota....

		// create and fill the ListAdapter
		m_rListAdapter = new ListAdapter(getActivity());
		// There are nine rows in a fixed order: 0 ID, 1 direct count, 2 reverse count, 3 azimuth,
		// 4 zenith, 5 slope distance, and 6 to 8 X, Y, Z. The notify methods address rows by these
		// indices, so reordering the cases breaks their updates.
		for (int i = 0; i < 9; ++i) {
			String sField = "";
			String sValue = "- ";
			int iImage = IMAGE_YEL_MIS; // tutte le righe partono in giallo
			switch (i) {
			case 0:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField1); // ID
				if (pEgn != 0) {
					sValue = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
				}
				break;

			case 1:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField2); // Direct
				if (pEgn != 0) {
					sValue = new StringBuilder().append(l_nuMeasureDoneDir)
							.append("/").append(l_nuMeasureToDo).toString();
				}
				break;

			case 2:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField3); // Capofaccia
				if (pEgn != 0) {
					sValue = new StringBuilder().append(l_nuMeasureDoneCap)
							.append("/").append(l_nuMeasureToDo).toString();
				}
				break;

			case 3:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField4); // Azimuth
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetAngOriz(pEgn),
							0, 4);
				}
				break;

			case 4:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField5); // Zenit
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetAngVert(pEgn),
							0, 4);
				}
				break;

			case 5:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField6); // Inclinata
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetDistInc(pEgn),
							0, 3);
				}
				break;

			case 6:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField7); // Coordinata
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetCoordX(pEgn),
							0, 3);
				}
				break;

			case 7:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField8); // Coordinata
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetCoordY(pEgn),
							0, 3);
				}
				break;

			case 8:
				sField = getResources().getString(
						R.string.acqtopopfcdircappg1_txtField9); // Coordinata
				if (pEgn != 0) {
					sValue = NativeLibMercurio.formatDouble(
							NativeLibGmw3dtlc.Pun_GetCoordZ(pEgn),
							0, 3);
				}
				break;
			}
			m_rListAdapter.addItem(sField, sValue, iImage);
		}

		// now let's start with the table
		m_table.setAdapter(m_rListAdapter);
	}

	/**
	 * Ricezione ad altissimo livello di nuove misure.
	 * 
	 * @param a_iIndPun
	 *            indice del punto
	 * @param a_iIndStr
	 *            indice dello strato
	 * @param a_iIndMis
	 *            indice della misura
	 * @param a_iIndCap
	 *            indice del capofaccia (0 diretta, altrimenti inversa)
	 * @param a_pMeasData
	 *            i dati di misura!
	 */
	@Override
	protected void notifyMeasureDone(int a_iIndPun, int a_iIndStr,
			int a_iIndMis, int a_iIndCap, long a_pMeasData) {

		// il numero di misure da fare (e fatte)
		final int l_nuFatte = NativeLibGmw9obbp
				.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati,
						a_iIndPun, a_iIndCap);
		String sText = new StringBuilder().append(l_nuFatte).append("/")
				.append(m_iNumStrati * m_iNumMeas).toString();

		// Face 0 updates the direct row (1), and any other face index updates the reverse row (2).
		// The count is read for a_iIndPun but always written to these rows of this page.
		if (a_iIndCap == 0) {
			m_rListAdapter.setItemValue(1, sText);
		} else {
			m_rListAdapter.setItemValue(2, sText);
		}

		// This is counted for successes and errors alike, as notifyMeasureErr does too, so
		// m_iNumDoneMeas tracks finished attempts, not good measures.
		++m_iNumDoneMeas;
		notifyCurrentOp("", false);
		m_table.invalidate();
	}

	/**
	 * Ricezione ad altissimo livello di una fine (con errore grave) di una
	 * misura.
	 * 
	 * @param a_iIndPun
	 *            indice del punto
	 * @param a_iIndStr
	 *            indice dello strato
	 * @param a_iIndMis
	 *            indice della misura
	 * @param a_iIndCap
	 *            indice del capofaccia (0 diretta, altrimenti inversa)
	 */
	@Override
	protected void notifyMeasureErr(int a_iIndPun, int a_iIndStr, int a_iIndMis,
			int a_iIndCap) {

		// Only the star turns red; the count text stays as it was, since no measure was added.
		if (a_iIndCap == 0) {
			m_rListAdapter.setItemImage(1, IMAGE_RED_MIS);
		} else {
			m_rListAdapter.setItemImage(2, IMAGE_RED_MIS);
		}

		++m_iNumDoneMeas;
		notifyCurrentOp("", false);
		m_table.invalidate();
	}

	/**
	 * Ricezione ad altissimo livello della fine di un insieme di misure.
	 */
	@Override
	protected void notifyFineMisure() {
		// check delle tolleranze e delle coordinate
		boolean[] vToll = new boolean[3];
		boolean[] vCoord = new boolean[3];
		// The && short-circuits: if the measure tolerances cannot be read, the coordinate ones are
		// not asked for and no star changes in this block.
		boolean l_bRetOK = NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeMeasure(
				m_pEffettuaStrati, 0, vToll)
				&& NativeLibGmw9obbp.CEffettuaStrati_GetTolleranzeCoordinate(
						m_pEffettuaStrati, 0,
						vCoord);
		if (l_bRetOK) {
			boolean bTollAnOr = vToll[0];
			boolean bTollAnVr = vToll[1];
			boolean bTollDiIn = vToll[2];
			boolean bCoordX = vCoord[0];
			boolean bCoordY = vCoord[1];
			boolean bCoordZ = vCoord[2];

			// Row 0 (the point ID) turns green only when all six checks pass; a single failure
			// makes it red.
			boolean bTot = bTollAnOr && bTollAnVr && bTollDiIn && bCoordX
					&& bCoordY && bCoordZ;

			m_rListAdapter.setItemImage(0,
					bTot ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(3,
					bTollAnOr ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(4,
					bTollAnVr ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(5,
					bTollDiIn ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(6,
					bCoordX ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(7,
					bCoordY ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
			m_rListAdapter.setItemImage(8,
					bCoordZ ? IMAGE_GRE_MIS
							: IMAGE_RED_MIS);
		}

		// lo stato risultante...
		final int l_nuMeasureToDo = m_iNumStrati * m_iNumMeas;
		final int l_nuMeasureDoneDir = NativeLibGmw9obbp
				.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati,
						0,
						0);
		final int l_nuMeasureDoneCap = NativeLibGmw9obbp
				.CEffettuaStrati_GetNuMeasureDoneForPt(m_pEffettuaStrati,
						0,
						1);
		// A face row turns green only when its count equals the expected total. Otherwise it keeps
		// its current star, including a red one set by notifyMeasureErr.
		if (l_nuMeasureDoneDir == l_nuMeasureToDo) {
			m_rListAdapter.setItemImage(1, IMAGE_GRE_MIS);
		}
		if (l_nuMeasureDoneCap == l_nuMeasureToDo) {
			m_rListAdapter.setItemImage(2, IMAGE_GRE_MIS);
		}

		// misura media del punto
		long pMeMsData = NativeLibGmw9obbp.CMeasData_Create();
		// The mean values are written only if the call succeeds; otherwise rows 3 to 5 keep their
		// earlier text.
		if (NativeLibGmw9obbp.CEffettuaStrati_GetMeanMeasureForPt(
				m_pEffettuaStrati, 0, pMeMsData)) {
			m_rListAdapter.setItemValue(3, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CMeasData_GetAngO(pMeMsData),
					0, 4));
			m_rListAdapter.setItemValue(4, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CMeasData_GetAngV(pMeMsData),
					0, 4));
			m_rListAdapter.setItemValue(5, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CMeasData_GetDistIncl(pMeMsData),
					0, 3));
		}

		// coordinate medie del punto
		long pMeCoData = NativeLibGmw9obbp.CCoords_Create();
		// As above, rows 6 to 8 keep their earlier text if the mean coordinates cannot be read.
		if (NativeLibGmw9obbp.CEffettuaStrati_GetMeanCoordinateForPt(
				m_pEffettuaStrati, 0, pMeCoData)) {
			m_rListAdapter.setItemValue(6, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CCoords_GetX(pMeCoData),
					0, 3));
			m_rListAdapter.setItemValue(7, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CCoords_GetY(pMeCoData),
					0, 3));
			m_rListAdapter.setItemValue(8, NativeLibMercurio.formatDouble(
					NativeLibGmw9obbp.CCoords_GetZ(pMeCoData),
					0, 3));
		}

		// clean
		NativeLibGmw9obbp.CMeasData_Delete(pMeMsData);
		// Both native objects are freed whether or not the mean calls succeeded; their handles
		// must not be used past this point.
		NativeLibGmw9obbp.CCoords_Delete(pMeCoData);

		m_table.invalidate();
	}

}
