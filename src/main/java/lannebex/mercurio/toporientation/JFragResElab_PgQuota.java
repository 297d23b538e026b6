/*
 * Shows the quota results held behind the parent activity's native handle. A left-hand expandable
 * list holds a calculations group plus one group per station, each with its points, and the right
 * side shows a checkbox, a text field or a list of tables for the chosen entry. onCreateView
 * builds the list through createList. Each selection reaches onExpandableListSelChanged, which
 * stores the item and subitem data and calls loadData. loadData hides all detail views and then
 * calls parseDisl, parsePoli, parseResult or parseScarti, which split native text records into
 * per-table adapters and append each finished table to a ListElabQuotaAdapter. Header texts and
 * colour are fragment fields shared by all inner table adapters and set by the list adapter's
 * getView.
 */
package lannebex.mercurio.toporientation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.IJDlgExpandableList;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JMercurioListAdapter;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements IJDlgExpandableList so that the list adapter created in onCreateView can report every
 * selection back through onExpandableListSelChanged, which is the only path that changes the
 * displayed details after creation.
 */
public class JFragResElab_PgQuota extends JMercurioFragment implements IJDlgExpandableList
{
	/**
	 * Adapter of the left-hand expandable list; createList clears and refills it, and its station
	 * and point entries carry native handles as their item and subitem data.
	 */
	protected JMercurioListAdapter m_ResList;
	
	/**
	 * Detail views on the right; loadData hides all three at the start and makes visible only the
	 * one the current selection needs.
	 */
	protected CheckBox m_ChkCode;
	protected EditText m_EdtData;
	protected ListView m_ListData;

	// Codici delle sottovoci della lista
	public static final int ITEM_CALCOLI		= 100;
	/**
	 * Subitem codes under ITEM_CALCOLI; loadData switches on them after casting the subitem data
	 * to int, and any other value under that group shows nothing.
	 */
	public static final int SUBITEM_DISL		= 101;
	public static final int SUBITEM_POLI		= 102;

	// Flag dei codici inversi dell'EGN
	public static final int CodeEgnORInv = 1<<24;	// bit 24		=> 0x01000000
	/**
	 * Each inverse flag is a single bit of the EGN code word, so it is added with OR and removed
	 * with AND NOT; findItemAndChangeCode toggles the PO and QU ones, e.g. 0x00000000 |
	 * CodeEgnPOInv gives 0x04000000, and 0x04000000 & ~CodeEgnPOInv gives 0 again.
	 */
	public static final int CodeEgnQUInv = 1<<25;	// bit 25		=> 0x02000000
	public static final int CodeEgnPOInv = 1<<26;	// bit 26		=> 0x04000000
	public static final int CodeEgnIAInv = 1<<27;	// bit 27		=> 0x08000000
	public static final int CodeEgnOCInv = 1<<28;	// bit 28		=> 0x10000000
	
	// Numero colonne delle tabelle
	static final int TABLE_DATA_COLUMNS_COUNT_ONE = 1;
	/**
	 * Data column counts returned by getColumnCount; the table adapters also draw column -1 and
	 * row -1 as headers, as getWidth's widths[column + 1] and getItemViewType's row check show, so
	 * a count of N gives N + 1 columns.
	 */
	static final int TABLE_DATA_COLUMNS_COUNT_TWO = 2;
	static final int TABLE_DATA_COLUMNS_COUNT_THREE = 3;
	
	/**
	 * Header texts for the table being drawn; ListElabQuotaAdapter.getView loads them from the
	 * string array of its list type, and each inner getHeader reads them by shifted column, so one
	 * array serves every table of the current list.
	 */
	protected String[] m_sHeaders;
	/**
	 * Header background colour, also set in ListElabQuotaAdapter.getView; a header view applies it
	 * only when first created, so a recycled header keeps the colour it was created with.
	 */
	protected int 		m_nHeaderColor;

	// Info per visualizzazione dati scelti
	long m_iItemData = -1;
	/**
	 * Current selection. For the calculations group the item is ITEM_CALCOLI and the subitem a
	 * SUBITEM_ code; for a station the item is its native station handle and the subitem 0; for a
	 * point the subitem is the native point handle. -1 means nothing is selected.
	 */
	long m_iSubItemData = -1;

	// Parent chiamante della classe
    JDlgResElabMain m_Main = null;
	
    protected ListElabQuotaAdapter m_TableAdapter;
    
    // Chiavi di salvataggio dello stato del fragment
    public final static String SAVED_BUNDLE_ITEMDATA = "iItemData"; 
    /**
     * Bundle keys under which onSaveInstanceState stores the selection pair and onCreateView reads
     * it back.
     */
    public final static String SAVED_BUNDLE_SUBITEMDATA = "iSubItemData"; 	
    
    /**
     * Inflates the page, wires the list and checkbox, restores the saved pair, builds the list and
     * shows the details. m_Main must be set before createList and loadData, since both read the
     * native handle and the code mode from the parent activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
		View l_RetView = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pagequota, container, false);

        MercurioExpandableListView ResListView = (MercurioExpandableListView)l_RetView.findViewById(R.id.reselab_pagequota_list);
        m_ResList = new JMercurioListAdapter();
        // The fragment passes itself as the listener, so selection changes in the expandable list
        // arrive in onExpandableListSelChanged.
        m_ResList.onCreate(getActivity().getBaseContext(), ResListView, this, savedInstanceState);
        
        m_ChkCode = (CheckBox)l_RetView.findViewById(R.id.reselab_pagequota_chkCode);
        m_EdtData = (EditText)l_RetView.findViewById(R.id.reselab_pagequota_edtData);
        m_ListData = (ListView)l_RetView.findViewById(R.id.reselab_pagequota_listData);
        
		// The touch listener marks the next checked change as user-driven; the change listener
		// acts only while that mark is set, so the setChecked calls in loadData never rewrite the
		// native code.
		m_ChkCode.setOnTouchListener(ChkCodeCheckedTouchListener);
		m_ChkCode.setOnCheckedChangeListener(ChkCodeCheckedChangeListener);    
		
    	// ripristino informazioni "temporanee" anche dallo stato di visualizzazione
        if (savedInstanceState != null)
        {
            // Bundle.getLong returns 0 for a missing key, and loadData treats 0 as no selection,
            // because it needs ITEM_CALCOLI or a value above zero.
            m_iItemData = savedInstanceState.getLong(SAVED_BUNDLE_ITEMDATA);
            m_iSubItemData = savedInstanceState.getLong(SAVED_BUNDLE_SUBITEMDATA);
        }
        
        // salvo riferimento al parent
        m_Main = ((JDlgResElabMain)getActivity());
        
        // popolo la lista delle voci
        createList();
        
        // visualizzo i dati in oggetto
 		loadData();     
        
 		return l_RetView;
    }

    /**
     * Raises the user-action flag on any touch and returns false so the event is not consumed and
     * the checkbox still toggles as usual.
     */
    View.OnTouchListener ChkCodeCheckedTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
        	m_bCheckModifiedState = true;
            return false;
        }
    };    

    // Indica che il cambio di stato della checkbox deriva da un'azione dell'utente
    boolean m_bCheckModifiedState = false;    
    /**
     * Handles a change only when the touch flag is set. It clears the flag first so the next
     * programmatic change is ignored again, marks the parent's data as modified, and then may
     * rewrite the point's code.
     */
    CompoundButton.OnCheckedChangeListener ChkCodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	if (m_bCheckModifiedState)
        	{
	        	m_bCheckModifiedState = false;

	        	m_Main.dataModified = true;
			    
			    // The calculations group carries ITEM_CALCOLI and a station's own entry carries
			    // subitem 0, so only point entries, whose subitem is a native point handle, reach
			    // findItemAndChangeCode.
			    if (m_iItemData != ITEM_CALCOLI && m_iSubItemData > 0)
			    {
			    	findItemAndChangeCode();
			    }
			}
        }
    };
       
    // Metodo che trova l'oggetto nella lista di calcoli EGN e ne cambia lo stato del codice
    protected boolean findItemAndChangeCode()
    {
    	// Returns false only when isCodeAuto() is true; in manual mode it returns true even if
    	// none of the four code states matched and nothing was changed.
    	boolean l_bRes = false;
    	
    	if (!m_Main.isCodeAuto())
    	{
	    	// Recupero tipo di codice se c'è
	    	boolean l_bIsCodedPO = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 2);
	    	boolean l_bIsCodedQU = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 1);
	    	// Solo se coordinate non codificate, recupero inverso
	    	boolean l_bIsCodedPOInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 32);
	    	boolean l_bIsCodedQUInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 31);

	    	// All four states were read before any change, so at most one branch runs, the first
	    	// match in the order PO, QU, PO inverse, QU inverse; l_iCode is read back after
	    	// Egn_SetCode so the flag is applied on top of whatever that call left.
	    	int l_iCode;
	    	
	    	// Controllo elenco dei codici possibili:
	    	// - se codice PO
	    	if (l_bIsCodedPO)
	    	{
	    		// PO-coded point: Egn_SetCode is called for selector 2 with false, then
	    		// CodeEgnPOInv is ORed into the code word, so a word of 0x00000000 becomes
	    		// 0x04000000. The PO-inverse branch below undoes this with true and AND NOT.
	    		NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 2, false);
	    		
	    		// Recupero attuale flag code
	        	l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
	        	// Aggiungo il flag
	        	l_iCode |= CodeEgnPOInv;
	        	// Aggiorno nuovamente il codice
	        	NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
	    	}
	    	// - se codice QU
	    	else if (l_bIsCodedQU)
	    	{
	    		// Same as the PO case but with selector 1 and CodeEgnQUInv, so 0x00000000 becomes
	    		// 0x02000000.
	    		NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 1, false);
	    		
	    		// Recupero attuale flag code
	        	l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
	        	// Aggiungo il flag
	        	l_iCode |= CodeEgnQUInv;
	        	// Aggiorno nuovamente il codice
	        	NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
	    	}
	    	// - se codice PO inverso
	    	else if (l_bIsCodedPOInv)
	    	{
	    		// PO-inverse point: Egn_SetCode for selector 2 with true, and the bit is cleared,
	    		// e.g. 0x04000000 & ~0x04000000 gives 0, so two clicks leave the inverse flag bits
	    		// as they were before the first.
	    		NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 2, true);
	    		
	    		// Recupero attuale flag code
	        	l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
	        	// Tolgo il flag
	        	l_iCode &= ~CodeEgnPOInv;
	        	// Aggiorno nuovamente il codice
	        	NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
	    	}
	    	// - se codice QU inverso
	    	else if (l_bIsCodedQUInv)
	    	{
	    		// Same as the PO-inverse case with selector 1 and CodeEgnQUInv.
	    		NativeLibGmw2dtgn.Egn_SetCode(m_iSubItemData, 1, true);
	    		
	    		// Recupero attuale flag code
	        	l_iCode = NativeLibGmw2dtgn.Egn_GetCodeEgn(m_iSubItemData);
	        	// Tolgo il flag
	        	l_iCode &= ~CodeEgnQUInv;
	        	// Aggiorno nuovamente il codice
	        	NativeLibGmw2dtgn.Egn_SetCodeEgn(m_iSubItemData, l_iCode);
	    	}

	    	l_bRes = true;
    	}
    	
    	return l_bRes;
    }
    
    //==========================//
    // Funzioni per gest. liste //
    //==========================//
    // Metodo per la popolazione della lista
    public void createList()
    {
    	// The selection is reset because every entry is recreated below from the current native
    	// data.
    	m_iItemData = -1;
    	m_iSubItemData = -1;
    	
    	m_ResList.clearAll();
    	
    	String l_sItem = getResources().getString(R.string.ResElab_PageQuota_Calc);
    	// Each group is added first with an empty subitem text, data 0 and false, then once more
    	// per child with the same group text and data; the stations below follow the same pattern.
    	m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, "", 0, false);
    	
    	// Dislivelli
    	String l_sSubItem = getResources().getString(R.string.ResElab_PageQuota_Disl);
    	m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, l_sSubItem, SUBITEM_DISL, true);
    	
    	// Calcolo poligonali
    	l_sSubItem = getResources().getString(R.string.ResElab_PageQuota_CalcPoli);
    	m_ResList.addListSubItem(l_sItem, ITEM_CALCOLI, l_sSubItem, SUBITEM_POLI, true);
    	
    	// Stations and their points are read by index from the native elaboration data. A
    	// station's group data is its native station handle and each point's subitem data is its
    	// native point handle, the same values loadData later compares against.
    	int l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(m_Main.nativeHandle);
    	// per ogni risultato di staz. riga "Staz. : "
    	for(int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
    	{
    		long l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(m_Main.nativeHandle, l_iSta);
    		long l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta(l_pDatiStaElabor);
    		String l_sNomeSta = NativeLibGmw2dtgn.Egn_GetNome(l_pStaElabor);
    		
    		// Group text is the station label, " : " and the station name; the same text and
    		// station handle are passed again for each of that station's points.
    		l_sItem = getResources().getString(R.string.ResElab_PageQuota_Staz) + " : " + l_sNomeSta;
    		m_ResList.addListSubItem(l_sItem, l_pStaElabor, "", 0, false, true);
    		
    		int l_iNoPun = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunArSize(m_Main.nativeHandle, l_iSta);
    		// per ogni punto elaborato della stazione una riga
    		for(int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++)
    		{
        		long l_pDatiPunElabor = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunAt(m_Main.nativeHandle, l_iSta, l_iPun);
        		long l_pPunElabor = NativeLibGmw4uclc.DatiPunElabor_GetPun(l_pDatiPunElabor);
        		String l_sNomePun = NativeLibGmw2dtgn.Egn_GetNome(l_pPunElabor);
        		
        		m_ResList.addListSubItem(l_sItem, l_pStaElabor, l_sNomePun, l_pPunElabor, true);
    		}
    	}

    	// All groups are expanded and the first entry is requested as the selection, with -1 as
    	// the child position.
    	m_ResList.expandAll();
    	
		// di default seleziono la "prima" voce come selezionata
		m_ResList.setItemtoSelect(0, -1);
    }
    
    // Fill data for dislivelli
    protected void parseDisl()
    {
    	// Builds one ResElabQuotaDislAdapter per block of records ended by a MEDIA line and
    	// appends each finished table to a new list adapter, which replaces the one in m_ListData
    	// only if at least one table was completed.
    	ListElabQuotaAdapter l_ListAdapter = new ListElabQuotaAdapter(ListElabQuotaAdapter.LIST_TYPE_DISL);
    	ResElabQuotaDislAdapter l_ResElabQuotaDislAdapter = new ResElabQuotaDislAdapter(m_Main);
    	
    	// Each record is a line of space-separated fields: from-station, to-station, value and an
    	// optional marker. Lines containing "Staz" are skipped, and a trimmed line with no space
    	// adds nothing.
    	int l_iNoRib = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibQuot_Size(m_Main.nativeHandle);
    	for (int l_iRib = 0; l_iRib < l_iNoRib; l_iRib++)
    	{
			String l_sItemTemp = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibQuot_At(m_Main.nativeHandle, l_iRib);

    		if (!l_sItemTemp.contains("Staz"))
    		{
    			l_sItemTemp = l_sItemTemp.trim();
    			
				int l_iPos = l_sItemTemp.indexOf(' ');
				if (l_iPos >= 0)
				{
					String l_sDaStaz = l_sItemTemp.substring(0, l_iPos);
					// Incremento posizione
					l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);
					l_sItemTemp = l_sItemTemp.trim();
						
					l_iPos = l_sItemTemp.indexOf(' ');
					if (l_iPos >= 0)
					{
						String l_sAStaz = l_sItemTemp.substring(0, l_iPos);
						// Incremento posizione
						l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);
						l_sItemTemp = l_sItemTemp.trim();
	
						// Example: "A1 B2 0.015 *" gives from "A1", to "B2" and remainder "0.015
						// *"; the space after "0.015" makes that the value, and the '*' anywhere
						// in the remainder marks it out of tolerance. "A1 B2 0.015" has no third
						// space, so "0.015" becomes the value and stays in tolerance.
						String l_sDistOriz;
						boolean l_bIsInToll = true;
						
						l_iPos = l_sItemTemp.indexOf(' ');
						if (l_iPos >= 0)
						{
							l_sDistOriz = l_sItemTemp.substring(0, l_iPos);

							// Un '*' indica dislivello fuori tolleranza
							if (l_sItemTemp.indexOf('*') == (-1))
							{
								l_bIsInToll = true;
							}
							else
							{
								l_bIsInToll = false;
							}
						}
						// Se resta un solo campo, è il dislivello
						else
						{
							l_sDistOriz = l_sItemTemp;
						}
						
						l_ResElabQuotaDislAdapter.addResElabQuotaDisl(l_sDaStaz, l_sAStaz, l_sDistOriz, l_bIsInToll);
					}
					else
					{
						// Only two fields: if the first is MEDIA, a row with an empty to-station
						// and a false tolerance flag is added, e.g. "MEDIA 0.004" gives ("MEDIA",
						// "", "0.004"), then the table is appended and a fresh one started; any
						// other two-field line is dropped.
						if (l_sDaStaz.compareTo("MEDIA") == 0)
						{
							String l_sMedia = l_sItemTemp.trim();
							l_ResElabQuotaDislAdapter.addResElabQuotaDisl(l_sDaStaz, "", l_sMedia, false);
							
							// Aggiungo a lista di visualizzazione
							l_ListAdapter.addRow(l_ResElabQuotaDislAdapter);
							// Only completed tables are appended, so rows read after the last
							// MEDIA line are not shown.
							l_ResElabQuotaDislAdapter = new ResElabQuotaDislAdapter(m_Main);
						}
					}
				}
    		}
    	}
    	
    	// When no table was completed, m_ListData keeps its previous adapter, which loadData has
    	// already emptied through deleteAllRow.
    	if (l_ListAdapter.getCount() > 0)
    	{
    		m_ListData.setAdapter(l_ListAdapter);
    	}
    }
    
    // Fill data for poligonale
    void parsePoli()
    {
    	// Reads records of the form CODE_rest and builds one ResElabQuotaPoliAdapter per section.
    	// P11 and P12 name the end stations, each P21 adds an intermediate station row, and P51 or
    	// P52 closes the section with its error and tolerance text.
    	ListElabQuotaAdapter l_ListAdapter = new ListElabQuotaAdapter(ListElabQuotaAdapter.LIST_TYPE_POLI);
    	ResElabQuotaPoliAdapter l_ResElabQuotaPoliAdapter = new ResElabQuotaPoliAdapter(m_Main);

    	// l_sData1 and l_sData4 persist across sections, so a section with no P12 of its own, or a
    	// P51/P52 line without ';', reuses the previous section's text.
    	String l_sData1 = "";
    	String l_sData4 = "";
    	
    	String l_sDaStaz = "";
    	String l_sAStaz = "";
    	String l_sCode;
    	
    	int l_iNoPol = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolQuot_Size(m_Main.nativeHandle);
    	for (int l_iPol = 0; l_iPol < l_iNoPol; l_iPol++)
    	{
    		String l_sItemTemp = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolQuot_At(m_Main.nativeHandle, l_iPol);
    		
			// Records without '_' are ignored; the code is everything before the first '_'.
			int l_iPos = l_sItemTemp.indexOf('_');
			if (l_iPos >= 0)
			{
				l_sCode = l_sItemTemp.substring(0, l_iPos);

				if (l_sCode.compareTo("P11") == 0)
				{
					// P11 only stores the from-station; the header is built at P12, so P11 must
					// come first or the header uses the previous from-station, which starts as "".
					l_sDaStaz = l_sItemTemp.substring(l_iPos + 1);
				}
				else if (l_sCode.compareTo("P12") == 0)
				{
					l_sAStaz = l_sItemTemp.substring(l_iPos + 1);
					
					// Creo stringa da visualizzare per l'elemento della tabella corrente
					l_sData1 = getResources().getString(R.string.ResElab_PageQuota_PoliData1);
					// The resource string is used as a format pattern with from- and to-station as
					// its two arguments; Locale.US keeps the result the same on every device
					// locale.
					l_sData1 = String.format(Locale.US, l_sData1, l_sDaStaz, l_sAStaz);
				}
				else if (l_sCode.compareTo("P21") == 0)
				{
					l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);
					
					// Splits the remainder on ';' into up to four fields, of which only the first
					// two, station name and quota, are used. Example: "S3;102.345;0.01;x;" gives
					// "S3" and "102.345". The record needs at least two ';'-terminated fields,
					// since unfilled entries stay null.
					String[] l_ArData = new String[4];

					for (int iCount = 0; iCount < 4; iCount++)
					{
						int l_iPosChar = l_sItemTemp.indexOf(';');
						if (l_iPosChar >= 0)
						{
							l_ArData[iCount] = l_sItemTemp.substring(0, l_iPosChar);
							
							if (l_iPosChar < l_sItemTemp.length())
							{
								l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);
							}
						}
					}
					
					// Aggiungo a tabella nome stazione intermedia con relativa quota
					l_ResElabQuotaPoliAdapter.addResElabQuotaPoli(l_ArData[0].trim(), l_ArData[1].trim());
				}
				else if ((l_sCode.compareTo("P51") == 0) || (l_sCode.compareTo("P52") == 0))
				{
					l_sItemTemp = l_sItemTemp.substring(l_iPos + 1);
					// Example: "P51_0.032; 0.020" gives error "0.032" and tolerance "0.020". P51
					// picks the out-of-tolerance label and P52 the in-tolerance one, and
					// ListElabQuotaAdapter.getView later searches for that label to choose the
					// icon.
					int l_iPosChar = l_sItemTemp.indexOf(';');
					if (l_iPosChar >= 0)
					{
						String l_sErrQuota = l_sItemTemp.substring(0, l_iPosChar).trim();
						l_sItemTemp = l_sItemTemp.substring(l_iPosChar + 1);
						
						String l_sTollQuota = l_sItemTemp.substring(0).trim();
						
						// Riempio stringa con errore di quota e tolleranza
						l_sData4 = getResources().getString(R.string.ResElab_PageQuota_PoliData2);
						String l_sTypeToll = getResources().getString((l_sCode.compareTo("P51") == 0) ? R.string.ResElab_PageQuota_TollOut : R.string.ResElab_PageQuota_TollIn);
						// Creo stringa da visualizzare per l'elemento della tabella corrente
						l_sData4 = String.format(Locale.US, l_sData4, l_sErrQuota, l_sTypeToll, l_sTollQuota);
					}
					
					// Aggiungo a lista la tabella con relativo errore e stato di tolleranza
					l_ListAdapter.addRow(l_ResElabQuotaPoliAdapter, l_sData1, l_sData4);
					// A new table starts after each P51/P52 line, so every section's P21 rows go
					// to their own table.
					l_ResElabQuotaPoliAdapter = new ResElabQuotaPoliAdapter(m_Main);
				}
    		}
    	}

    	if (l_ListAdapter.getCount() > 0)
    	{
    		m_ListData.setAdapter(l_ListAdapter);
    	}
    }
    
    // Fill data for calcolo staz. con punti e quote note
    protected void parseResult(long a_pDatiStaElabor)
    {
    	// Builds ResElabQuotaResultAdapter tables for one station: PQR11 to PQR14 set the title
    	// for the next table, and each PQR51 adds that table's single data row and closes it.
    	ListElabQuotaAdapter l_ListAdapter = new ListElabQuotaAdapter(ListElabQuotaAdapter.LIST_TYPE_RESULT);
    	ResElabQuotaResultAdapter l_ResElabQuotaResultAdapter = new ResElabQuotaResultAdapter(m_Main);
    	
    	String l_sData1 = "";

    	// Leggo tipo di elaborazione
    	int l_iNoStaRis = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(a_pDatiStaElabor);
    	// Parto dalla prima posizione in quanto zero è destinato al codice
		for(int l_iRis = 1; l_iRis < l_iNoStaRis; l_iRis++)
		{
			// Index 0 holds the elaboration type code that loadData already compared, so reading
			// starts at 1.
			String l_sItemTemp = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(a_pDatiStaElabor, l_iRis);
			String l_sCode;
			
			int l_iPos = l_sItemTemp.indexOf('_');
			if (l_iPos >= 0)
			{
				// Estraggo codice dalla stringa
				l_sCode = l_sItemTemp.substring(0, l_iPos);

				// Intestazione della tabella
				if ((l_sCode.compareTo("PQR11") == 0) || (l_sCode.compareTo("PQR12") == 0) || (l_sCode.compareTo("PQR13") == 0) || (l_sCode.compareTo("PQR14") == 0))
				{
					if (l_sCode.compareTo("PQR11") == 0)
					{
						// PQR11 formats its title resource with the text after the first '_';
						// PQR12 to PQR14 use fixed resource texts.
						l_sData1 = String.format(Locale.US, getResources().getString(R.string.ResElab_PagePlaniQuota_Result1), l_sItemTemp.substring(l_iPos + 1));
					}
					else if (l_sCode.compareTo("PQR12") == 0)
					{
						l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result2);
					}
					else if (l_sCode.compareTo("PQR13") == 0)
					{
						l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result3);
					}
					else if (l_sCode.compareTo("PQR14") == 0)
					{
						l_sData1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result4);
					}
				}
				else if (l_sCode.compareTo("PQR51") == 0)
				{
					// Example: "PQR51_123.456" adds one row labelled with the Result_Data1 text
					// and value "123.456", appends the table under the current title and starts a
					// new one.
					String l_sData2 = l_sItemTemp.substring(l_iPos + 1);
					
					l_ResElabQuotaResultAdapter.addResElabQuotaResult(getResources().getString(R.string.ResElab_PageQuota_Result_Data1), l_sData2);
					
					// Aggiungo elemento alla lista
					l_ListAdapter.addRow(l_ResElabQuotaResultAdapter, l_sData1);
					l_ResElabQuotaResultAdapter = new ResElabQuotaResultAdapter(m_Main);
				}
			}
		}
		
    	if (l_ListAdapter.getCount() > 0)
    	{
    		m_ListData.setAdapter(l_ListAdapter);
    	}
    }
    
    // Fill data for analisi scarti
    void parseScarti(long a_pDatiPunElabor)
    {
    	// Builds ResElabQuotaScartiAdapter tables for one point from the records after index 0.
    	// QS11 and QS12 add a value row with a tolerance marker, QS21 adds a row without one, and
    	// QS31 adds the last row and appends the table under the Scarti title.
    	ListElabQuotaAdapter l_ListAdapter = new ListElabQuotaAdapter(ListElabQuotaAdapter.LIST_TYPE_SCARTI);
    	ResElabQuotaScartiAdapter l_ResElabQuotaScartiAdapter = new ResElabQuotaScartiAdapter(m_Main);
    	
    	int l_iNoPunRis = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(a_pDatiPunElabor);
		for(int l_iRis = 1; l_iRis < l_iNoPunRis; l_iRis++)
		{
			String l_sItemTemp = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(a_pDatiPunElabor, l_iRis);
			String l_sCode;
			
			int l_iPos = l_sItemTemp.indexOf('_');
			if (l_iPos >= 0)
			{
				// Estraggo codice dalla stringa
				l_sCode = l_sItemTemp.substring(0, l_iPos);

				// Recupero il valore con relativo stato di tolleranza
				if ((l_sCode.compareTo("QS11") == 0) || (l_sCode.compareTo("QS12") == 0))
				{
					String l_sData = l_sItemTemp.substring(l_iPos + 1);
					l_sData = l_sData.trim();

					// QS11 gives tolerance 1 and QS12 gives 0, which select the
					// lgb_limits_greenball and lcb_ptfidseldot icons; QS21 and QS31 pass -1, so no
					// icon is set for those rows.
					boolean l_bIsPrec = (l_sCode.compareTo("QS11") == 0);
					l_ResElabQuotaScartiAdapter.addResElabQuotaScarti(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data1), l_sData, (l_bIsPrec) ? 1 : 0);
				}
				else if (l_sCode.compareTo("QS21") == 0)
				{
					String l_sData = l_sItemTemp.substring(l_iPos + 1);
					l_sData = l_sData.trim();

					l_ResElabQuotaScartiAdapter.addResElabQuotaScarti(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data2), l_sData, -1);
				}
				// Ultimo valore della tabella
				else if (l_sCode.compareTo("QS31") == 0)
				{
					String l_sData = l_sItemTemp.substring(l_iPos + 1);
					l_sData = l_sData.trim();

					l_ResElabQuotaScartiAdapter.addResElabQuotaScarti(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data3), l_sData, -1);
					
					// Aggiungo elemento scarti
					l_ListAdapter.addRow(l_ResElabQuotaScartiAdapter, getResources().getString(R.string.ResElab_PageQuota_Scarti));
					l_ResElabQuotaScartiAdapter = new ResElabQuotaScartiAdapter(m_Main);
				}
			}
		}
		
    	if (l_ListAdapter.getCount() > 0)
    	{
    		m_ListData.setAdapter(l_ListAdapter);
    	}
    }

    // Metodo per la visualizzazione dei dati contenuti nelle liste dei calcoli
    protected void loadData()
    {
    	// Nulla di selezionato di default
    	m_bCheckModifiedState = false;
    	// Starts from a blank state: the checkbox flag is cleared so the setChecked calls below
    	// are not taken as user actions, all three views are hidden, the text is emptied and the
    	// current list's tables are cleared.
    	m_ChkCode.setVisibility(View.GONE);
		m_EdtData.setVisibility(View.GONE);
		m_ListData.setVisibility(View.GONE);

		// Reset testo data
    	m_EdtData.setText("");
    	
    	// Reset dati lista
    	if (m_ListData.getAdapter() != null)
    	{	
    		((ListElabQuotaAdapter)(m_ListData.getAdapter())).deleteAllRow();
    	}
    	
    	// Carico i dati secondo la selezione corrente
    	if (m_iItemData == ITEM_CALCOLI)
    	{
			// Calculations group: the subitem code picks the table; any other value, including the
			// group row's own data 0, leaves everything hidden.
			switch((int)m_iSubItemData)
			{
				case SUBITEM_DISL:
					m_ListData.setVisibility(View.VISIBLE);
		    		parseDisl();
					break;

				case SUBITEM_POLI:
					m_ListData.setVisibility(View.VISIBLE);
		    		parsePoli();
					break;
			}
    	}
    	else if ((m_iItemData > 0) && (m_iSubItemData > 0))
    	{
    		// Point selected: the checkbox appears for every point but is clickable only when
    		// isCodeAuto() is false, and drawn at half opacity otherwise.
    		m_ChkCode.setVisibility(View.VISIBLE);
    		// On and Off Checkbox View
    		m_ChkCode.setClickable( !m_Main.isCodeAuto() );
    		m_ChkCode.setAlpha( m_Main.isCodeAuto() ? 0.5f : 1.0f );
    		
    		// Recupero tipo di codice se c'è
 	    	boolean l_bIsCodedPO = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 2);
 	    	boolean l_bIsCodedQU = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 1);
 	    	// Solo se coordinate non codificate, recupero inverso
 	    	boolean l_bIsCodedPOInv = NativeLibGmw2dtgn.Egn_IsCoded(m_iSubItemData, 32);
    		
    		// Gestisco le assegnazioni per il codice
    		if (!l_bIsCodedPO && !l_bIsCodedQU)
    		{
    			// Recupero testo da modificare
    			String l_sItemTemp = getResources().getString((l_bIsCodedPOInv) ? R.string.ResElab_PageQuota_PO : R.string.ResElab_PageQuota_QU);

    			// Imposto valori a checkbox di pagina
    			m_ChkCode.setText(l_sItemTemp);
    			// Unchecked state: the label is PO when the PO-inverse state is set and QU
    			// otherwise, which includes a point with no code state at all.
    			m_ChkCode.setChecked(false);
    		}
    		else
    		{
    			// Imposto valori a checkbox di pagina
    			String l_sItemTemp = getResources().getString((l_bIsCodedPO) ? R.string.ResElab_PageQuota_PO : R.string.ResElab_PageQuota_QU);
    			m_ChkCode.setText(l_sItemTemp);
    			// Checked state: the label is PO when the PO state is set, otherwise QU.
    			m_ChkCode.setChecked(true);
    		}

    		// Finds the station and point by comparing native handles with the stored pair; the
    		// method returns once the station matches, whether or not the point or a scarti result
    		// is found.
    		int l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(m_Main.nativeHandle);
        	// per ogni risultato di staz. riga "Staz. : "
        	for(int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
        	{
        		long l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(m_Main.nativeHandle, l_iSta);
        		long l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta(l_pDatiStaElabor);
        		
        		// Cerco la stazione appropriata
        		if (m_iItemData == l_pStaElabor)
        		{
    	    		int l_iNoPun = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunArSize(m_Main.nativeHandle, l_iSta);
    	    		// per ogni punto elaborato della stazione
    	    		for(int l_iPun = 0; l_iPun < l_iNoPun; l_iPun++)
    	    		{
    	        		long l_pDatiPunElabor = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunAt(m_Main.nativeHandle, l_iSta, l_iPun);
    	        		long l_pPunElabor = NativeLibGmw4uclc.DatiPunElabor_GetPun(l_pDatiPunElabor);
    	        		
    	        		// Cerco il punto appropriato
    	        		if (m_iSubItemData == l_pPunElabor)
    	        		{
    	        			// Recupero numero dati calcolo "Dati di calcolo punti"
    	        			int l_iNoPunRis = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(l_pDatiPunElabor);
    	        			
    	        			if (l_iNoPunRis > 0)
    	        			{
    	        				// Leggo tipo di elaborazione
	        				String l_sItemTemp = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(l_pDatiPunElabor, 0);
	        				
	        				// Only a point whose first result string equals the scarti code
	        				// resource gets a table; any other point shows just the checkbox.
	        				if (l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PageQuota_CodScarti)) == 0)
	        				{
	        					m_ListData.setVisibility(View.VISIBLE);
	        	    			parseScarti(l_pDatiPunElabor);
	        	    			return;
	        				}
		    			}
    	        			
    	        			return;
    	        		}
    	    		}
    	        	
    	        	return;
        		}
        	}
    	}
    	else if (m_iItemData > 0)
    	{
    		// Station selected (subitem 0): each result string is compared with three code
    		// resources. The "no" and "duplicate" codes fill the text field, and the result code
    		// fills the table list through parseResult. Every entry is checked, so a later text
    		// match overwrites an earlier one.
    		int l_iNoSta = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(m_Main.nativeHandle);
        	// per ogni risultato di staz. riga "Staz. : "
        	for(int l_iSta = 0; l_iSta < l_iNoSta; l_iSta++)
        	{
        		long l_pDatiStaElabor = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(m_Main.nativeHandle, l_iSta);
        		long l_pStaElabor = NativeLibGmw4uclc.DatiStaElabor_GetSta(l_pDatiStaElabor);
        		
        		// Cerco la stazione appropriata
        		if (m_iItemData == l_pStaElabor)
        		{
    	        	// Leggo tipo di elaborazione
    	        	int l_iNoStaRis = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(l_pDatiStaElabor);
    	        	// Unlike parseResult, this scan starts at index 0 so that the code entry
    	        	// itself is compared.
    	        	for(int l_iRis = 0; l_iRis < l_iNoStaRis; l_iRis++)
    	    		{
    	    			String l_sItemTemp = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(l_pDatiStaElabor, l_iRis);

    	        		if (l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PageQuota_CodNo)) == 0)
    		    		{
    	        	    	m_EdtData.setVisibility(View.VISIBLE);
    		    			m_EdtData.setText(getResources().getString(R.string.ResElab_PageQuota_No));
    		    		}
    	        		else if (l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodDupp)) == 0)
    		    		{
    	        	    	m_EdtData.setVisibility(View.VISIBLE);
    		    			m_EdtData.setText(getResources().getString(R.string.ResElab_PagePlaniQuota_Dupp));
    		    		}
    	        		else if (l_sItemTemp.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodResult)) == 0)
    	        		{
    	        			m_ListData.setVisibility(View.VISIBLE);
    		    			parseResult(l_pDatiStaElabor);
    	        		}
    	    		}
    	        	
    	        	return;
        		}
        	}
    	}
    }
    
    //===========================================//
    // Inerenti interfaccia IJDlgExpandableList  //
    //===========================================//
    @Override
    public void onExpandableListSelChanged(boolean a_bIsGroup, long a_iItemData, long a_iSubItemData)
    {
    	// Calcolo dati cambiati
    	boolean l_bChanged = (a_bIsGroup || !((m_iItemData == a_iItemData) && (m_iSubItemData == a_iSubItemData)));
    	
    	// Salvo le informazioni per l'elemento nuovo da visualizzare
    	m_iItemData = a_iItemData;
    	// Group clicks always reload; child clicks reload only when the pair differs, so tapping
    	// the same point again leaves the details as they are. The pair is stored before loadData
    	// because loadData reads it.
    	m_iSubItemData = a_iSubItemData;

    	// Carico i dati solo se cambiati
		if (l_bChanged)
		{
	   		// Carico dati visualizzati
	        loadData();
		}
    }

    //=================================================//
    // Inerenti salvataggio della situazione aperta    //
    //=================================================//
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// Only the selection pair is saved; the lists are built again from native data when the
    	// view is created.
    	super.onSaveInstanceState(savedInstanceState);

		// Informazioni su Item selezionato in lista
		savedInstanceState.putLong(SAVED_BUNDLE_ITEMDATA, m_iItemData);
		savedInstanceState.putLong(SAVED_BUNDLE_SUBITEMDATA, m_iSubItemData);
    }
    
    //=======================================================//
    // Classi personalizzate per rappresentare i dettagli    //
    //=======================================================//
    class ResElabQuotaDisl
    {
		/**
		 * One Disl table row: from-station, to-station, value text and tolerance flag, as
		 * parseDisl parsed them.
		 */
		String m_sDaStaz = "", m_sAStaz = "";
		String m_sDisl = "";
		boolean m_bIsInToll = false;
		
		// Costruttore
		ResElabQuotaDisl(String a_sDaStaz, String a_sAStaz, String a_sDisl, boolean a_bIsInToll)
		{
			m_sDaStaz = a_sDaStaz;
			m_sAStaz = a_sAStaz;
			
			m_sDisl = a_sDisl;
			
			m_bIsInToll = a_bIsInToll;
		}
    }
    
    /**
     * Table of Disl rows for TableFixHeaders. Data columns are shifted by one, so columns -1, 0
     * and 1 show from-station, to-station and value as text, and column 2 shows the tolerance
     * icon.
     */
    public class ResElabQuotaDislAdapter extends BaseTableAdapter
    {
        /**
         * Screen density taken once from the context so the dp widths and heights below convert to
         * pixels.
         */
        private final float density;
        
        /**
         * Widths in dp indexed by column + 1; columns -1 to 2 use indices 0 to 3.
         */
        private final int[] widths = { 100, 100, 100, 100, 100 };

        /**
         * Row index created without the cell background and without the preset icon; the image
         * cell also skips the tolerance icon for this row.
         */
        private int m_nRowCount = 2;
        private ArrayList<ResElabQuotaDisl> m_myData = new ArrayList<ResElabQuotaDisl>();

        public ResElabQuotaDislAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        
        public void addResElabQuotaDisl(String a_sDaStaz, String a_sAStaz, String a_sDisl, boolean a_bIsInToll)
        {
        	m_myData.add(new ResElabQuotaDisl(a_sDaStaz, a_sAStaz, a_sDisl, a_bIsInToll));
        }
        
        @Override
        public int getRowCount()
        {
            return m_myData.size();
        }

        @Override
        public int getColumnCount()
        {
            return TABLE_DATA_COLUMNS_COUNT_THREE;
        }

        @Override
        public View getView(int row, int column, View convertView, final ViewGroup parent)
        {
            View view;
            // View type is -1 for the header row and column + 1 otherwise: types 0 to 2 are text
            // cells, 3 is the tolerance image, and any other value throws a RuntimeException.
            switch (getItemViewType(row, column)) {
                case -1:
                    view = getHeader(row, column + 1, convertView, parent);
                    break;
                case 0:
                case 1:
                case 2:
                    view = getTextCell(row, column + 1, convertView, parent);
                    break;
                case 3:
                    view = getImageCell(row, column + 1, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Header views are styled only when created; their text is set on every call from
            // m_sHeaders with the already shifted column.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                convertView.setBackgroundColor(m_nHeaderColor);

                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);	// prendo array dati
            
            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                
                // Imposto se la riga è normalmente colorata (per scegliere anche il bordo)
                if (m_nRowCount != row)
                {
                	ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                }
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaDisl l_pData = m_myData.get(row);
	            TextView l_myTextCell = (TextView)convertView;
	            
	            String l_sDataText = "";
	            if (l_myTextCell != null)
	            {
		            switch(column)
		            {
			            case 0:
			            	l_sDataText = l_pData.m_sDaStaz;
			                break;
			            case 1:
			            	l_sDataText = l_pData.m_sAStaz;
			        		break;
			            case 2:
			            	l_sDataText = l_pData.m_sDisl;
			            	break;
			            default:
			            	break;
		            }
		            
		            l_myTextCell.setText(l_sDataText);
	            }
            }

            return convertView;
        }
        
        /**
         * A new image cell starts with lgb_limits_greenball except at row m_nRowCount; for other
         * data rows the icon follows m_bIsInToll, lgb_limits_greenball when true and
         * lcb_ptfidseldot when false.
         */
        private View getImageCell(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new ImageView(parent.getContext());
                                
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER);
                // Imposto se la riga è normalmente colorata (per scegliere anche il bordo)
                if (m_nRowCount != row)
                {
                	ViewBackgroundHelper.setBackground((ImageView)convertView, getResources().getDrawable(R.drawable.ltm_meascell));
                	((ImageView)convertView).setImageResource(R.drawable.lgb_limits_greenball);
                }
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaDisl l_pData = m_myData.get(row);
	            
	            // Imposto se la riga è normalmente colorata (per scegliere anche il bordo)
	            if (m_nRowCount != row)
	            {
	            	boolean l_bIsInToll = l_pData.m_bIsInToll;
	            	if (!l_bIsInToll)
	                {
	                	((ImageView)convertView).setImageResource(R.drawable.lcb_ptfidseldot);
	                }
	            	else
	            	{
	            		((ImageView)convertView).setImageResource(R.drawable.lgb_limits_greenball);
	            	}
	            }
            }

            return convertView;
        }

        @Override
        public int getWidth(int column)
        {
        	// Example: column -1 at density 2.0 reads widths[0] = 100 dp and returns 200 px.
        	return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
        	// The header row (-1) is 35 dp and data rows are 45 dp; at density 1.5 they round to
        	// 53 and 68 px.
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
            return (row != -1) ? column + 1 : -1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Counts the four non-header types 0 to 3.
            return 4;
        }
    }
    
    /**
     * One intermediate-station row of a Poli table: name and quota from a P21 record.
     */
    class ResElabQuotaPoli
    {
		String m_sStaz = "";
		String m_sQuota = "";
		
		// Costruttore
		ResElabQuotaPoli(String a_sStaz, String a_sQuota)
		{
			m_sStaz = a_sStaz;
			m_sQuota = a_sQuota;
		}
    }
    
    /**
     * Table with one data column: column -1 shows the station and column 0 the quota, both as text
     * cells, and the header row reads m_sHeaders[0] and [1].
     */
    public class ResElabQuotaPoliAdapter extends BaseTableAdapter
    {
        private final float density;
        
        /**
         * Only indices 0 and 1 are read, for columns -1 and 0.
         */
        private final int[] widths = { 100, 100, 100 };
        private ArrayList<ResElabQuotaPoli> m_myData = new ArrayList<ResElabQuotaPoli>();

        public ResElabQuotaPoliAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        
        public void addResElabQuotaPoli(String a_sStaz, String a_sQuota)
        {
        	m_myData.add(new ResElabQuotaPoli(a_sStaz, a_sQuota));
        }
        
        @Override
        public int getRowCount()
        {
            return m_myData.size();
        }

        @Override
        public int getColumnCount()
        {
            return TABLE_DATA_COLUMNS_COUNT_ONE;
        }

        @Override
        public View getView(int row, int column, View convertView, final ViewGroup parent)
        {
            View view;
            switch (getItemViewType(row, column)) {
                case -1:
                    view = getHeader(row, column + 1, convertView, parent);
                    break;
                case 0:
                case 1:
                    view = getTextCell(row, column + 1, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                convertView.setBackgroundColor(m_nHeaderColor);

                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);	// prendo array dati
            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                // Every text cell of this table gets the cell background when created, with no row
                // exception.
                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));

                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaPoli l_pData = m_myData.get(row);
	            TextView l_myTextCell = (TextView)convertView;
	            
	            String l_sDataText = "";
	            if (l_myTextCell != null)
	            {
		            switch(column)
		            {
			            case 0:
			            	l_sDataText = l_pData.m_sStaz;
			                break;
			            case 1:
			            	l_sDataText = l_pData.m_sQuota;
			        		break;
			            default:
			            	break;
		            }
		            
		            l_myTextCell.setText(l_sDataText);
	            }
            }

            return convertView;
        }

        @Override
        public int getWidth(int column)
        {
        	return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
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
            return (row != -1) ? column + 1 : -1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Counts the two non-header types, 0 and 1.
            return 2;
        }
    }
    
    /**
     * One label and value row, added for each PQR51 record.
     */
    class ResElabQuotaResult
    {
		String m_sDato = "";
		String m_sValue = "";
		
		// Costruttore
		ResElabQuotaResult(String a_sDato, String a_sValue)
		{
			m_sDato = a_sDato;
			m_sValue = a_sValue;
		}
    }
    
    /**
     * Same layout as the Poli table: column -1 shows the label and column 0 the value.
     */
    public class ResElabQuotaResultAdapter extends BaseTableAdapter
    {
        private final float density;
        
        private final int[] widths = { 100, 100, 100 };
        private ArrayList<ResElabQuotaResult> m_myData = new ArrayList<ResElabQuotaResult>();

        public ResElabQuotaResultAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        
        public void addResElabQuotaResult(String a_sDato, String a_sValue)
        {
        	m_myData.add(new ResElabQuotaResult(a_sDato, a_sValue));
        }
        
        @Override
        public int getRowCount()
        {
            return m_myData.size();
        }

        @Override
        public int getColumnCount()
        {
            return TABLE_DATA_COLUMNS_COUNT_ONE;
        }

        @Override
        public View getView(int row, int column, View convertView, final ViewGroup parent)
        {
            View view;
            switch (getItemViewType(row, column)) {
                case -1:
                    view = getHeader(row, column + 1, convertView, parent);
                    break;
                case 0:
                case 1:
                    view = getTextCell(row, column + 1, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                convertView.setBackgroundColor(m_nHeaderColor);

                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);	// prendo array dati
            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));

                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaResult l_pData = m_myData.get(row);
	            TextView l_myTextCell = (TextView)convertView;
	            
	            String l_sDataText = "";
	            if (l_myTextCell != null)
	            {
		            switch(column)
		            {
			            case 0:
			            	l_sDataText = l_pData.m_sDato;
			                break;
			            case 1:
			            	l_sDataText = l_pData.m_sValue;
			        		break;
			            default:
			            	break;
		            }
		            
		            l_myTextCell.setText(l_sDataText);
	            }
            }

            return convertView;
        }

        @Override
        public int getWidth(int column)
        {
        	return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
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
            return (row != -1) ? column + 1 : -1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }
    }
    
    class ResElabQuotaScarti
    {
		String m_sDato = "";
		String m_sValue = "";
		/**
		 * 1 or 0 for QS11/QS12 rows, -1 for rows with no marker.
		 */
		int m_iToll = -1;
		
		// Costruttore
		ResElabQuotaScarti(String a_sDato, String a_sValue, int a_iToll)
		{
			m_sDato = a_sDato;
			m_sValue = a_sValue;
			m_iToll = a_iToll;
		}
    }
    
    /**
     * Table with two data columns: column -1 shows the label, column 0 the value and column 1 the
     * tolerance icon chosen from m_iToll.
     */
    public class ResElabQuotaScartiAdapter extends BaseTableAdapter
    {
        private final float density;
        
        /**
         * Only indices 0 to 2 are read, for columns -1 to 1.
         */
        private final int[] widths = { 100, 100, 100, 100 };
        private ArrayList<ResElabQuotaScarti> m_myData = new ArrayList<ResElabQuotaScarti>();

        public ResElabQuotaScartiAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        
        public void addResElabQuotaScarti(String a_sDato, String a_sValue, int a_iToll)
        {
        	m_myData.add(new ResElabQuotaScarti(a_sDato, a_sValue, a_iToll));
        }
        
        @Override
        public int getRowCount()
        {
            return m_myData.size();
        }

        @Override
        public int getColumnCount()
        {
            return TABLE_DATA_COLUMNS_COUNT_TWO;
        }

        @Override
        public View getView(int row, int column, View convertView, final ViewGroup parent)
        {
            View view;
            switch (getItemViewType(row, column)) {
                case -1:
                    view = getHeader(row, column + 1, convertView, parent);
                    break;
                case 0:
                case 1:
                    view = getTextCell(row, column + 1, convertView, parent);
                    break;
                case 2:
                    view = getImageCell(row, column + 1, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                convertView.setBackgroundColor(m_nHeaderColor);

                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);	// prendo array dati
            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                ViewBackgroundHelper.setBackground(convertView, getResources().getDrawable(R.drawable.ltm_meascell));

                ((TextView) convertView).setTextAppearance(m_Main, android.R.style.TextAppearance_Medium);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaScarti l_pData = m_myData.get(row);
	            TextView l_myTextCell = (TextView)convertView;
	            
	            String l_sDataText = "";
	            if (l_myTextCell != null)
	            {
		            switch(column)
		            {
			            case 0:
			            	l_sDataText = l_pData.m_sDato;
			                break;
			            case 1:
			            	l_sDataText = l_pData.m_sValue;
			        		break;
			            default:
			            	break;
		            }
		            
		            l_myTextCell.setText(l_sDataText);
	            }
            }

            return convertView;
        }
        
        private View getImageCell(int row, int column, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new ImageView(parent.getContext());
                                
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER);
                ViewBackgroundHelper.setBackground((ImageView)convertView, getResources().getDrawable(R.drawable.ltm_meascell));
            }

            // Magari vuote (es. Dupp) ma gestibili secondo logica
            if ((row >= 0) && (row < m_myData.size()))
            {
	            ResElabQuotaScarti l_pData = m_myData.get(row);
	            
	            // Modifico immagine in primo piano
	            switch(l_pData.m_iToll)
	            {
		            case 0:
		            	((ImageView)convertView).setImageResource(R.drawable.lcb_ptfidseldot);
		                break;
		            case 1:
		            	((ImageView)convertView).setImageResource(R.drawable.lgb_limits_greenball);
		        		break;
	            }
            }

            return convertView;
        }

        @Override
        public int getWidth(int column)
        {
        	return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row)
        {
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
            return (row != -1) ? column + 1 : -1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Counts the three non-header types 0 to 2.
            return 3;
        }
    }
    
    // ///////////////////////////////////////////////////// //
    // /////////////// Adapter per Lista /////////////////// //
    // ///////////////////////////////////////////////////// //
    class ListElabQuotaAdapter extends BaseAdapter
    {
    	/**
    	 * List type, fixed at construction; it decides which of the four table lists getCount,
    	 * getItem, getItemId, getView and deleteAllRow use.
    	 */
    	static final int LIST_TYPE_DISL		= 0;
    	static final int LIST_TYPE_POLI		= 1;
    	static final int LIST_TYPE_RESULT		= 3;
    	static final int LIST_TYPE_SCARTI		= 4;
	    	
    	/**
    	 * Views of the row most recently passed through getView; deleteAllRow clears the first two
    	 * text fields through them.
    	 */
    	protected TableFixHeaders m_TableData;
    	protected EditText m_EdtData1;
    	protected EditText m_EdtData2;
    	protected EditText m_EdtData3;
    	protected EditText m_EdtData4;
    	/**
    	 * Texts kept parallel to the table list, indexed by list position: m_vData1 holds each
    	 * table's title and m_vData4 the Poli error and tolerance line.
    	 */
    	protected ArrayList<String> m_vData1;
    	protected ArrayList<String> m_vData2;
    	protected ArrayList<String> m_vData3;
    	protected ArrayList<String> m_vData4;
    	
    	// List adapters per mostrare i dati di diverse tipologie in lista
    	protected ArrayList<ResElabQuotaDislAdapter> m_vResElabQuotaDislInfo;
    	protected ArrayList<ResElabQuotaPoliAdapter>m_vResElabQuotaPoliInfo;
    	protected ArrayList<ResElabQuotaResultAdapter>m_vResElabQuotaResultInfo;
    	protected ArrayList<ResElabQuotaScartiAdapter> m_vResElabQuotaScartiInfo;

    	protected int m_iType;
    	
    	// Costruttore
    	public ListElabQuotaAdapter(int a_iType)
    	{
    		m_iType = a_iType;
    		
    		// Vettori di dati per elenchi normali con num. dati vario
    		m_vResElabQuotaDislInfo	 	= new ArrayList<ResElabQuotaDislAdapter>();
    		m_vResElabQuotaPoliInfo	 	= new ArrayList<ResElabQuotaPoliAdapter>();
        	m_vResElabQuotaResultInfo 	= new ArrayList<ResElabQuotaResultAdapter>();
        	m_vResElabQuotaScartiInfo	= new ArrayList<ResElabQuotaScartiAdapter>();

    		// Vettori di testi delle righe
        	m_vData1 = new ArrayList<String>();
    		m_vData2 = new ArrayList<String>();
    		m_vData3 = new ArrayList<String>();
    		m_vData4 = new ArrayList<String>();
    	}
    	
    	// Add element to list
    	public void addRow(ResElabQuotaDislAdapter a_ResElabQuotaDislAdapter)
    	{
    		m_vResElabQuotaDislInfo.add(a_ResElabQuotaDislAdapter);
    	}
    	
    	// Add element to list
    	public void addRow(ResElabQuotaPoliAdapter a_ResElabQuotaPoliAdapter, String a_sData1, String a_sData4)
    	{
    		// Title and status text go in at the same index as the table, which getView relies on
    		// when reading them by position.
    		m_vData1.add(a_sData1);
    		m_vData4.add(a_sData4);
    		
    		m_vResElabQuotaPoliInfo.add(a_ResElabQuotaPoliAdapter);
    	}
    	
    	public void addRow(ResElabQuotaResultAdapter a_ResElabQuotaResultAdapter, String a_sData1)
    	{
    		m_vData1.add(a_sData1);
    		
    		m_vResElabQuotaResultInfo.add(a_ResElabQuotaResultAdapter);
    	}
    	
    	public void addRow(ResElabQuotaScartiAdapter a_ResElabQuotaScartiAdapter, String a_sData1)
    	{
    		m_vData1.add(a_sData1);
    		
    		m_vResElabQuotaScartiInfo.add(a_ResElabQuotaScartiAdapter);
    	}
    	
    	// Delete if exists element in list
    	public void deleteAllRow()
    	{
    		// Clears the table list of the current type and notifies the ListView; the text lists
    		// are left untouched.
    		if (m_EdtData1 != null)
    			m_EdtData1.setText("");
    		if (m_EdtData2 != null)
    			m_EdtData2.setText(""); 
    		
    		if (m_iType == LIST_TYPE_DISL)
    		{
    			m_vResElabQuotaDislInfo.clear();
    		}
    		else if (m_iType == LIST_TYPE_POLI)
    		{
    			m_vResElabQuotaPoliInfo.clear();
    		}
    		else if (m_iType == LIST_TYPE_RESULT)
    		{
    			m_vResElabQuotaResultInfo.clear();
    		}
    		else if (m_iType == LIST_TYPE_SCARTI)
    		{
    			m_vResElabQuotaScartiInfo.clear();
    		}
    		notifyDataSetChanged();
    	}
    	
    	// Ritorna numero di righe totali dell'adapter
	    @Override
	    public int getCount()
	    {
	        // Row count is the number of tables of the current type, 0 for an unknown type.
	        int l_iSize = 0;
	        
	    	if (m_iType == LIST_TYPE_DISL)
	    	{
	    		l_iSize = m_vResElabQuotaDislInfo.size();
	    	}
	    	else if (m_iType == LIST_TYPE_POLI)
	    	{
	    		l_iSize = m_vResElabQuotaPoliInfo.size();
	    	}
	    	else if (m_iType == LIST_TYPE_RESULT)
	    	{
	    		l_iSize = m_vResElabQuotaResultInfo.size();
	    	}
	    	else if (m_iType == LIST_TYPE_SCARTI)
	    	{
	    		l_iSize = m_vResElabQuotaScartiInfo.size();
	    	}

	        return l_iSize;
	    }
	 
	    // Ritorna l'oggetto della lista desiderato
	    @Override
	    public Object getItem(int position) {
	    	// Returns the table adapter at that position, or null when the position is out of
	    	// range.
	    	Object l_RetObj = null;
	    	
	    	if (position >= 0 && position < getCount()) {
	    		if (m_iType == LIST_TYPE_DISL)
	    		{
	    			l_RetObj = m_vResElabQuotaDislInfo.get(position);
    			}
	    		else if (m_iType == LIST_TYPE_POLI)
	    		{
	    			l_RetObj = m_vResElabQuotaPoliInfo.get(position);
    			}
	    		else if (m_iType == LIST_TYPE_RESULT)
	    		{
	    			l_RetObj = m_vResElabQuotaResultInfo.get(position);
    			}
	    		else if (m_iType == LIST_TYPE_SCARTI)
	    		{
	    			l_RetObj = m_vResElabQuotaScartiInfo.get(position);
    			}
	        }
	        return l_RetObj;
	    }
	 
	    // Ritorna l'identificatore di id dell'oggetto selezionato
	    @Override
	    public long getItemId(int position) {
	        
	    	// Id is the table adapter's hashCode widened to long, 0 when the position is out of
	    	// range.
	    	long l_RetId = 0;
	    	
	        if (position >= 0 && position < getCount()) {
	            if (m_iType == LIST_TYPE_DISL)
	    		{
	            	l_RetId = m_vResElabQuotaDislInfo.get(position).hashCode();
    			}
	    		else if (m_iType == LIST_TYPE_POLI)
	    		{
	    			l_RetId = m_vResElabQuotaPoliInfo.get(position).hashCode();
    			}
	    		else if (m_iType == LIST_TYPE_RESULT)
	    		{
	    			l_RetId = m_vResElabQuotaResultInfo.get(position).hashCode();
    			}
	    		else if (m_iType == LIST_TYPE_SCARTI)
	    		{
	    			l_RetId = m_vResElabQuotaScartiInfo.get(position).hashCode();
    			}
	        }
	        return l_RetId;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        if (convertView == null)
	        {
	            // Reuses a given row view, but looks up its table and text fields on every call
	            // and stores them in the adapter fields.
	            convertView = m_Main.getLayoutInflater().inflate(R.layout.lto_reselab_listrow, parent, false);
	        }
	        
	        m_TableData = (TableFixHeaders)convertView.findViewById(R.id.reselab_listrow_tableData);
	        m_EdtData1 = (EditText)convertView.findViewById(R.id.reselab_listrow_edtData1);
	    	m_EdtData2 = (EditText)convertView.findViewById(R.id.reselab_listrow_edtData2);
	    	m_EdtData3 = (EditText)convertView.findViewById(R.id.reselab_listrow_edtData3);
	    	m_EdtData4 = (EditText)convertView.findViewById(R.id.reselab_listrow_edtData4);
	    	
	        // Colore delle intestazioni
            m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);

	        // Header colour and m_sHeaders are fragment fields read by the inner getHeader, so
	        // they are set before the table adapter is attached; one list holds one type, so all
	        // its tables share one header array.
	        if (m_iType == LIST_TYPE_DISL)
	    	{
	    		m_EdtData1.setVisibility(View.GONE);
	    		m_EdtData2.setVisibility(View.GONE);
	    		m_EdtData3.setVisibility(View.GONE);
	    		m_EdtData4.setVisibility(View.GONE);

				// initialize data
		        m_sHeaders = getResources().getStringArray(R.array.reselabquota_disl_TableHeaders);

		    	ResElabQuotaDislAdapter l_CurrData = m_vResElabQuotaDislInfo.get(position);
		    	m_TableData.setAdapter(l_CurrData);
		    	
	    	}
	        else if (m_iType == LIST_TYPE_POLI)
	    	{
	    		m_EdtData1.setVisibility(View.VISIBLE);
	    		m_EdtData2.setVisibility(View.GONE);
	    		m_EdtData3.setVisibility(View.GONE);
	    		m_EdtData4.setVisibility(View.VISIBLE);
	    		
	    		// Bottom padding is set to 3 px while the other sides keep their values.
	    		m_EdtData4.setBackgroundResource(R.drawable.lbs_cell_shape_white);

	    		// imposto alcune prop specifiche all'edit text per il padding
		    	int l_iPdTop = m_EdtData4.getPaddingTop();
		    	int l_iPdLeft = m_EdtData4.getPaddingLeft();
		    	int l_iPdRight = m_EdtData4.getPaddingRight();
		    	m_EdtData4.setPadding(l_iPdLeft, l_iPdTop, l_iPdRight, 3);
	    		
	        	m_EdtData1.setText(m_vData1.get(position).toString());
	        	
	        	String l_sData4 = m_vData4.get(position).toString();
				Drawable l_DotGreen = getResources().getDrawable(R.drawable.lgb_limits_greenball);
				Drawable l_DotRed = getResources().getDrawable(R.drawable.lcb_ptfidseldot);

				// The icon is chosen by searching the status text for the in- and out-of-tolerance
				// labels; if both occur the out-of-tolerance icon wins because it is applied last,
				// and if neither occurs no icon is set.
				int l_nPosIn = l_sData4.indexOf(getResources().getString(R.string.ResElab_PageQuota_TollIn));
				int l_nPosOut = l_sData4.indexOf(getResources().getString(R.string.ResElab_PageQuota_TollOut));
				if (l_nPosIn != (-1))
					m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotGreen, null, null, null);
				if (l_nPosOut != (-1))
					m_EdtData4.setCompoundDrawablesWithIntrinsicBounds(l_DotRed, null, null, null);
				m_EdtData4.setText("  " + l_sData4);

				// initialize data
		        m_sHeaders = getResources().getStringArray(R.array.reselabquota_poli_TableHeaders);

		    	ResElabQuotaPoliAdapter l_CurrData = m_vResElabQuotaPoliInfo.get(position);
		    	m_TableData.setAdapter(l_CurrData);
		    	
	    	}
	        else if (m_iType == LIST_TYPE_RESULT)
	    	{
	    		// Result and Scarti rows show only the title field above the table.
	    		m_EdtData1.setVisibility(View.VISIBLE);
	    		m_EdtData2.setVisibility(View.GONE);
	    		m_EdtData3.setVisibility(View.GONE);
	    		m_EdtData4.setVisibility(View.GONE);

	        	m_EdtData1.setText(m_vData1.get(position).toString());
	        	
	        	// initialize data
		        m_sHeaders = getResources().getStringArray(R.array.reselabquota_result_TableHeaders);

		    	ResElabQuotaResultAdapter l_CurrData = m_vResElabQuotaResultInfo.get(position);
		    	m_TableData.setAdapter(l_CurrData);
	    	}
	        else if (m_iType == LIST_TYPE_SCARTI)
	    	{
	    		m_EdtData1.setVisibility(View.VISIBLE);
	    		m_EdtData2.setVisibility(View.GONE);
	    		m_EdtData3.setVisibility(View.GONE);
	    		m_EdtData4.setVisibility(View.GONE);

	        	m_EdtData1.setText(m_vData1.get(position).toString());
	        	
	        	// initialize data
		        m_sHeaders = getResources().getStringArray(R.array.reselabquota_scarti_TableHeaders);

		    	ResElabQuotaScartiAdapter l_CurrData = m_vResElabQuotaScartiInfo.get(position);
		    	m_TableData.setAdapter(l_CurrData);
	    	}

	        return convertView;
	    }
    }
}
