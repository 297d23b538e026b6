/*
 * Shows the GIS attribute data of the entity linked to the main dialog's Egn handle: a spinner of
 * theme names and a list of that theme's fields built with JTableGisAdapter. onCreateView fills
 * the theme spinner and, when an entity vertex exists, initializes the entity's fields in the
 * native GIS library. It then builds the field list and disables editing if the cloud item is not
 * editable. Choosing a different theme switches the GIS table natively and rebuilds the list.
 * canAdvance writes the edited values back to the row and then checks the required fields.
 * saveDlgData passes the chosen theme name to the main dialog. Every method fetches its native
 * handles again from GetLibGis and getEgn, and most of them use m_MainDlg without a null check.
 */
package lannebex.mercurio.libcommonbase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JFragExtraNoteDataGISPage extends JFragmentExtraNoteBase {
	
	ListView	m_ListProp;
	Spinner		m_SpnTheme;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long		l_pLibGis;
		long		pEgn;
		long		pEntVert;
		long		pEnt;
		long		pTheme;
		
		// Without a container there is nothing to attach the page to, so no view is created.
		if (container == null)
			return (null);

		super.onCreateView(inflater, container, savedInstanceState);

		final View	l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_gis, container, false);

		m_SpnTheme = (Spinner)l_RetView.findViewById(R.id.extranote_spnTheme);
		m_ListProp = (ListView)l_RetView.findViewById(R.id.extranote_listprop);
		
		// Imposta il listener per la selezione del tema
		m_SpnTheme.setOnItemSelectedListener(OnItemSelThemeListener);
		
		m_ListProp.setBackgroundColor(Color.DKGRAY);

		// Carica i temi nello spinner
		loadSpinnerThemes();

		// The chain is Egn → entity vertex → GIS entity → theme. When the vertex handle is 0 the
		// fields are not initialized, and createGisTable later sets an empty list.
		l_pLibGis = NativeLibGmw8flce.GetLibGis();
		pEgn = m_MainDlg.getEgn();
		pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
		if (pEntVert != 0) {
			pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(l_pLibGis, pEntVert);
			pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(l_pLibGis, pEnt);
			// Inizializza i campi dell'entità
			NativeLibGmw2dtgis.LibGis_InitializeFields(l_pLibGis, pTheme, pEnt, true);
		}
			
		// Runs after loadSpinnerThemes, which has already switched the Egn to the point's theme,
		// so the list shows that theme's fields.
		createGisTable();
		
		// Called after loadSpinnerThemes and only ever disables, so it can override the enabled
		// state set there but never re-enable the spinner.
		cloudEnable();
		
		// Sposta il contenuto quando si apre la tastiera
		m_MainDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// Nasconde la barra di stato
		m_MainDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		return (l_RetView);
	}
	
	// Attiva l'evento per il riempimento della tabella determinata
	AdapterView.OnItemSelectedListener OnItemSelThemeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> l_oParent, View l_oView, int l_nPosition, long l_nRowId) {
			String		l_sCmbThemeName = (String)m_SpnTheme.getItemAtPosition(l_nPosition);
			long		pEgn = m_MainDlg.getEgn();
			long		pLibGis;
			long		pEntVert;
			String		l_sThemeName;
			
			// Without an Egn there is no entity whose table could change, so the selection is
			// ignored.
			if (pEgn == 0) {
				return;
			}
			
			pLibGis = NativeLibGmw8flce.GetLibGis();
			pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
			l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(pLibGis, pEntVert);
			
			// Acts only when the chosen name differs from the theme already on the entity vertex.
			// Reselecting the current theme, including the initial selection, does not rebuild the
			// list.
			if (l_sCmbThemeName.compareTo(l_sThemeName) != 0) {
				// A result of -1 means the switch failed. The toast is shown, but the list is
				// still rebuilt from whatever theme the entity has now.
				if (NativeLibGmw2dtgn.FChangeGisTable(pEgn, l_sCmbThemeName) == -1) {
					GToast.makeTextErr(m_MainDlg, R.string.ToastMsg_CheckTableFail, Toast.LENGTH_LONG).show();
				}
				// ricrea la tabella
				createGisTable();
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
	
	/* @see android.app.Fragment#onSaveInstanceState (android.os.Bundle)
	 *
	 */
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		super.onSaveInstanceState (savedInstanceState);
	}
	
	@Override
	public boolean canAdvance() {
		// Passing true makes the commit also run the required-field check; a false result keeps
		// the user on this page.
		return(exTableRowCommit(true));
	}
	
	@Override
	public void saveDlgData() {
		if (m_MainDlg != null) {
			// The adapter always holds at least the empty first entry, so an item is normally
			// selected here.
			m_MainDlg.setTheme(m_SpnTheme.getSelectedItem().toString());
		}
	}
	
	/****************************************************************************
	 *
	 * Implementazione Metodi Privati
	 *
	 ****************************************************************************/
	private boolean exTableRowCommit(boolean a_bCheckFieldRequired) {
		boolean			l_bModify = false;
		long			pLibGis;
		long			pEgn;
		long			pEntVert;
		long			pEnt;
		long			pTheme;
		long			pTable;
		long			pRow;
		int				l_nNoFields;
		int				I;
		long			pField;
		String			l_sValAct;
		String			l_sValOrig;
		JTableGisAdapter l_oAdapter;
		
		pLibGis = NativeLibGmw8flce.GetLibGis();
		pEgn = m_MainDlg.getEgn();
		pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
		if (pEntVert != 0) {
			pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(pLibGis, pEntVert);
			pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(pLibGis, pEnt);
			pTable = NativeLibGmw2dtgis.LibGis_GetTable(pLibGis, pTheme);
			pRow = NativeLibGmw2dtgis.LibGis_GetRow(pLibGis, pEnt);

			// A theme with no table has nothing to write or validate, so advancing is allowed.
			if (pTable == 0L)
				return(true);

			// Applica alla riga il valore specificato nel controllo
			l_oAdapter = (JTableGisAdapter)m_ListProp.getAdapter();
			l_nNoFields = NativeLibGmw2dtgis.LibGis_GetNumFields(pLibGis, pTable);
			for (I = 0; I < l_nNoFields; I++) {
				pField = NativeLibGmw2dtgis.LibGis_GetField(pLibGis, pTable, I);
				l_sValAct = l_oAdapter.getItem(I).sValue;
				l_sValOrig = NativeLibGmw2dtgis.LibGis_GetRowValue(pLibGis, pRow, I);
				// A field is written when its edited value differs from the stored row value, and
				// predefined fields are always written. For example, stored "A" and edited "A" is
				// skipped for a normal field but rewritten for a predefined one.
				if ((l_sValAct.compareTo(l_sValOrig) != 0) || (NativeLibGmw2dtgis.LibGis_IsFieldPredefined(pLibGis, pField))) {
					// Imposta il valore della riga
					int l_nFormat = NativeLibGmw2dtgis.LibGis_GetFieldFormat(pLibGis, pField);
					// The write goes through pEgn, not pRow, and passes the field format so the
					// native side can interpret the string value.
					NativeLibGmw2dtgis.LibGis_SetRowStrValueFromPoint(pLibGis, pEgn, I, l_nFormat, l_sValAct);
					if (!l_bModify) {
						l_bModify = (l_sValAct.compareTo(l_sValOrig) != 0);
					}
				}
			}

			// Verifica che tutti i campi obbligatori siano stati inseriti
			if (a_bCheckFieldRequired) {
				// Runs after the writes above, so the check sees the values just committed.
				return(exCheckFieldRequired());
			}
		}
		
		return(true);
	}
	
	/**
	 * Validates the values stored in the native row, not the adapter contents. It stops at the
	 * first required field whose value is empty, shows a toast naming that field and returns
	 * false.
	 */
	private boolean exCheckFieldRequired() {
		long			pLibGis;
		long			pEgn;
		long			pEntVert;
		long			pEnt;
		long			pTheme;
		long			pTable;
		long			pRow;
		int				l_nNoFields;
		int				I;
		long			pField;
		String			l_sValue;
		String			l_sFieldName;
		String			l_sMsg;
		String			l_sMsgFormat;
		
		pLibGis = NativeLibGmw8flce.GetLibGis();
		pEgn = m_MainDlg.getEgn();
		pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
		if (pEntVert != 0) {
			pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(pLibGis, pEntVert);
			pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(pLibGis, pEnt);
			pTable = NativeLibGmw2dtgis.LibGis_GetTable(pLibGis, pTheme);
			pRow = NativeLibGmw2dtgis.LibGis_GetRow(pLibGis, pEnt);

			// Controlla che i campi obbligatori abbiano un valore
			l_nNoFields = NativeLibGmw2dtgis.LibGis_GetNumFields(pLibGis, pTable);
			for (I = 0; I < l_nNoFields; I++) {
				pField = NativeLibGmw2dtgis.LibGis_GetField(pLibGis, pTable, I);
				if (NativeLibGmw2dtgis.LibGis_IsFieldRequested(pLibGis, pField)) {
					// Recupera il valore
					l_sValue = NativeLibGmw2dtgis.LibGis_GetRowValue(pLibGis, pRow, I);
					// Only an empty string counts as missing; a value made of spaces passes.
					if (l_sValue.isEmpty()) {
						// Formatta il messaggio
						l_sFieldName = NativeLibGmw2dtgis.LibGis_GetFieldName(pLibGis, pField);
						l_sMsgFormat = this.getResources().getString(R.string.ToastMsg_MsgRowNoData);
						l_sMsg = String.format(l_sMsgFormat, l_sFieldName);
						GToast.makeTextErr(m_MainDlg, l_sMsg, Toast.LENGTH_LONG).show();
						return(false);
					}
				}
			}
		}

		return(true);
	}
	
	/**
	 * Builds the theme list: an empty entry first, then the point's own theme (matched ignoring
	 * case) and every other theme whose entity type is 1. For example, themes Roads (type 2),
	 * Trees (type 1) and Wells (type 1) with point theme "roads" give ["", "Roads", "Trees",
	 * "Wells"], select index 1 and disable the spinner.
	 */
	private void loadSpinnerThemes() {
		ArrayList<String> l_alThemes = new ArrayList<String>();
		long          	pEgn;
		String          l_sThemeNameFromPnt;
		long          	pLibGis;
		long          	pTheme;
		int             l_nNoThemes;
		int          	iTheme;
		int         	l_nIndex;
		String          l_sThemeName;
		int             l_nEntType;

		// -1 means the point's theme was not found. In that case the selection and enabled state
		// are left at the spinner's defaults.
		l_nIndex = -1;

		l_alThemes.add("");
		pEgn = m_MainDlg.getEgn();
		l_sThemeNameFromPnt = m_MainDlg.getThemeName();
		pLibGis = NativeLibGmw8flce.GetLibGis();

		// Recupera il numero di temi presenti
		l_nNoThemes = NativeLibGmw2dtgis.LibGis_GetNumThemes(pLibGis);

		// Switches the Egn to the point's theme before any theme is listed, even when there are no
		// themes.
		if (NativeLibGmw2dtgn.FChangeGisTable(pEgn, l_sThemeNameFromPnt) == -1) {
			GToast.makeTextErr(m_MainDlg, R.string.ToastMsg_CheckTableFail, Toast.LENGTH_LONG).show();
		}
		
		int l_nMainEntType = -1;
		
		for (iTheme = 0; iTheme < l_nNoThemes; iTheme++) {
			pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromIndex(pLibGis, iTheme);
			l_nEntType = NativeLibGmw2dtgis.LibGis_GetEntType(pLibGis, pTheme, true);
			l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(pLibGis, pTheme);
			if(l_sThemeName.equalsIgnoreCase(l_sThemeNameFromPnt)) {
				l_alThemes.add(l_sThemeName);
				// If several themes match ignoring case, the last one found becomes the selection.
				l_nIndex = l_alThemes.size() - 1;
				l_nMainEntType = l_nEntType;
			} else if (l_nEntType == 1) {
				// Aggiunge solo i temi con tipo di entità 1
				l_alThemes.add(l_sThemeName);
			}
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(m_MainDlg,
				android.R.layout.simple_spinner_dropdown_item, l_alThemes);

		// attaching data adapter to spinner
		m_SpnTheme.setAdapter(dataAdapter);
		
		// Se il tema del punto è presente lo seleziona; la scelta resta modificabile solo per i temi di tipo 1
		if(l_nIndex >= 0) {
			m_SpnTheme.setSelection(l_nIndex);
			// The spinner stays editable only when the point's own theme has entity type 1.
			m_SpnTheme.setEnabled(l_nMainEntType == 1);
		}
	}
	
	/**
	 * Builds a fresh adapter from the native row values on each call and replaces the old one, so
	 * edits not yet committed by canAdvance are discarded.
	 */
	public void createGisTable() {
		JTableGisAdapter	l_TableAdapter = new JTableGisAdapter(m_MainDlg);
		long			l_pLibGis;
		long			pEgn;
		long			pEntVert;
		long			pEnt;
		long			pTheme;
		long			pTable;
		long			pRow;
		int				l_nNoFields;
		int				I;
		long			pField;
		String			l_sName;
		String			l_sValue;
		String			l_sDefault;
		String[]		l_poListVal;
		boolean			l_bIsActualDate;
		boolean			l_bIsPredef;
		boolean			l_bIsReq;
		double			l_dMinVal;
		double			l_dMaxVal;
		int				l_nValDec;
		int				l_nType;
		
		l_pLibGis = NativeLibGmw8flce.GetLibGis();
		pEgn = m_MainDlg.getEgn();
		
		pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
		// With no entity vertex the loop is skipped and an empty adapter is still set, which
		// clears the list.
		if (pEntVert != 0) {
			pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(l_pLibGis, pEntVert);
			pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(l_pLibGis, pEnt);
			pTable = NativeLibGmw2dtgis.LibGis_GetTable(l_pLibGis, pTheme);
			pRow = NativeLibGmw2dtgis.LibGis_GetRow(l_pLibGis, pEnt);
			
			l_nNoFields = NativeLibGmw2dtgis.LibGis_GetNumFields(l_pLibGis, pTable);
			for (I = 0; I < l_nNoFields; I++) {
				// Recupera i parametri del campo
				pField = NativeLibGmw2dtgis.LibGis_GetField(l_pLibGis, pTable, I);
				l_sName = NativeLibGmw2dtgis.LibGis_GetFieldName(l_pLibGis, pField);
				l_nType = NativeLibGmw2dtgis.LibGis_GetFieldFormat(l_pLibGis, pField);
				l_sValue = NativeLibGmw2dtgis.LibGis_GetRowValue(l_pLibGis, pRow, I);

				// Vincoli del campo
				l_bIsPredef = NativeLibGmw2dtgis.LibGis_IsFieldPredefined(l_pLibGis, pField);
				l_bIsReq = NativeLibGmw2dtgis.LibGis_IsFieldRequested(l_pLibGis, pField);
				l_dMinVal = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_MinValue(l_pLibGis, pField);
				l_dMaxVal = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_MaxValue(l_pLibGis, pField);
				l_nValDec = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_NoDec(l_pLibGis, pField);
				l_sDefault =  NativeLibGmw2dtgis.LibGis_GetFieldConstraints_Default(l_pLibGis, pField);
				l_poListVal = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_ListValues(l_pLibGis, pField);
				l_bIsActualDate = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_IsActualDate(l_pLibGis, pField);
		
				// Format codes 0..5 map to the item kinds below, and any other code adds no item.
				// All constraints are fetched for every field, even though each kind uses only
				// some of them.
				switch(l_nType) {
				case 0: // Si tratta di una stringa
					l_TableAdapter.addTextItem(l_sName, l_sValue, l_sDefault, l_bIsReq, l_bIsPredef);
					break;
				case 1: // Si tratta di un campo booleano
					l_TableAdapter.addBoolItem(l_sName, l_sValue, l_sDefault, l_bIsReq, l_bIsPredef);
					break;
				case 2: // Numero di tipo Long
					l_TableAdapter.addLongItem(l_sName, l_sValue, l_sDefault, l_dMinVal, l_dMaxVal, l_bIsReq, l_bIsPredef);
					break;
				case 3: // Numero di tipo Double
					l_TableAdapter.addDoubleItem(l_sName, l_sValue, l_sDefault, l_nValDec, l_dMinVal, l_dMaxVal, l_bIsReq, l_bIsPredef);
					break;
				case 4: // Si tratta di una lista di valori testuali
					l_TableAdapter.addListItem(l_sName, l_poListVal, l_sValue, l_sDefault, l_bIsReq, l_bIsPredef);
					break;
				case 5: // Data
					l_TableAdapter.addDateItem(l_sName, l_sValue, l_sDefault, l_bIsActualDate, l_bIsReq, l_bIsPredef);
					break;
				default:
					break;
				}
			}
		}
		// Carica il contenuto del theme nella tabella dei campi
		m_ListProp.setAdapter(l_TableAdapter);
	}
	
	/**
	 * Asks the native cloud manager whether the current cloud item is editable. If it is not, the
	 * spinner and field list are disabled; if it is, nothing changes.
	 */
	private void cloudEnable() {
		long pCloudItem = m_MainDlg.getCloudItem();
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
		
		if (!bEnable) {
			m_SpnTheme.setEnabled(bEnable);
			m_ListProp.setEnabled(bEnable);
		}
	}
	
	
	
}
