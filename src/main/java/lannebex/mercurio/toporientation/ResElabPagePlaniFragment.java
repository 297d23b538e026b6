/*
 * Shows the results of a native computation held by the host JDlgResElabMain. It builds a
 * two-level list through GroupedListController: a fixed group 100 with children 101 to 103, then
 * one group per sta with its puns as children. The controller reports picks to onSelectionChanged,
 * which stores itemId and subItemId and, on change, runs updateView. updateView hides and clears
 * every output view, then does one of three things: parses a native text listing into per-block
 * table adapters shown by a PagePlaniListAdapter, sets the code checkbox and scrap table for a
 * pun, or shows a sta's result codes. The fields tableHeaders and headerColor are shared:
 * PagePlaniListAdapter.getView writes them and the table adapters' header views read them, while
 * resElabDialog must be set before populateRows or any loader runs.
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

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the SelectionListener of its own GroupedListController, so list picks reach updateView
 * through onSelectionChanged; the inner adapter classes read the fragment's fields resElabDialog,
 * tableHeaders and headerColor directly rather than receiving them.
 */
public class ResElabPagePlaniFragment extends BaseFragment implements SelectionListener
							   {
	/**
	 * Built and attached in onCreateView; populateRows fills it with the fixed group and the sta
	 * groups, expands everything and selects the first row.
	 */
	protected GroupedListController tableManager;				///controller per la lista a gruppi
	/**
	 * Visible only while a pun is picked; updateView sets its text and checked state from the Egn
	 * codes, and a user toggle reaches toggleCodeFlags through checkedListener.
	 */
	protected CheckBox codeCheckBox;							///chkbox fasi calcolo
	/**
	 * Visible only for a picked sta whose result lines include the CodNo or CodDupp code, holding
	 * the matching message text.
	 */
	protected EditText dataEditText;							///edtvw dati
	/**
	 * Holds the PagePlaniListAdapter made by the last load method that produced at least one
	 * block; a load that produces none leaves the previous adapter in place.
	 */
	protected ListView dataList;								///listvw dati

	/**
	 * Marks the next checked change as coming from the user. Returning false leaves the touch
	 * unconsumed, so the checkbox still handles it and toggles itself, which then fires
	 * checkedListener with userTouched already true.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
			userTouched = true;
	       return false;
	    }
	};

	///OnCheckChanged Listener per gli checkbox del table
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		// setChecked calls made by updateView run while userTouched is false, so only a change
		// that follows a touch gets past the test. The flag is reset at once so one touch accounts
		// for one change; the host is flagged as modified, and toggleCodeFlags runs only for a pun
		// row, that is when itemId is not the fixed group 100 and subItemId is positive.
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean checked)
		{
			if (userTouched) {
				userTouched = false;
				resElabDialog.dataModified = true;
				//aggiorna lo stato della rispettiva fase
				if (itemId != 100 && subItemId > 0) //fase codifica su pun
					toggleCodeFlags();
			}
		}
	};

	/**
	 * Group id of the current pick: -1 before any pick, 100 for the fixed group built by
	 * populateRows, otherwise the sta id that populateRows used as group id. Saved and restored
	 * under the key iItemData.
	 */
	long itemId = -1;											///id primo livello
	/**
	 * Child id of the current pick: 101 to 103 under group 100, a pun id under a sta group, -1
	 * before any pick. Together with itemId it chooses the branch taken by updateView.
	 */
	long subItemId = -1;										///id secondo livello
	/**
	 * Host activity, cast in onCreateView; it supplies nativeHandle to every native call here,
	 * isCodeAuto, the dataModified flag, and serves as the Context passed to the table adapters.
	 */
	JDlgResElabMain resElabDialog = null;						///riferimento al contenitore
	/**
	 * Set by touchListener, cleared by checkedListener and by updateView, so that checkedListener
	 * can tell a user toggle from a programmatic setChecked.
	 */
	boolean userTouched = false;								///OnTouch fatto dall'utente
	/**
	 * Header texts of the table being drawn, loaded by PagePlaniListAdapter.getView from the array
	 * for its mode. Each createHeaderView indexes it with the column shifted by one, so the array
	 * needs one more entry than that adapter's getColumnCount, e.g. four for the Dist, Poli and
	 * Roto tables.
	 */
	protected String[] tableHeaders;							///replica degli headers per passarli alle tabelle
	/**
	 * Set in getView before each table adapter is attached, and read by createHeaderView only when
	 * a header view is first created, so a reused header view keeps the color it got then.
	 */
	protected int headerColor;									///colore di sfondo degli headers delle tabelle

	public ResElabPagePlaniFragment() {
	}

	/**
	 * Order matters here: the controller is attached before the saved ids are read, resElabDialog
	 * is assigned before populateRows because populateRows and the load methods read its
	 * nativeHandle, and updateView runs last so the output area matches the ids in place after
	 * populateRows.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		//inizializza la view
		View root = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pageplani, container, false);

		//binding variabili dai controls nel layout
		MercurioExpandableListView tableView = root.findViewById(R.id.reselab_pageplani_list);
		tableManager = new GroupedListController();
		// Passes this fragment as the SelectionListener, so a pick made in the expandable list
		// arrives in onSelectionChanged with its group and child ids.
		tableManager.attach(getActivity().getBaseContext(), tableView, this, savedInstanceState);

		codeCheckBox = root.findViewById(R.id.reselab_pageplani_chkCode);
		dataEditText = root.findViewById(R.id.reselab_pageplani_edtData);
		dataList = root.findViewById(R.id.reselab_pageplani_listData);

		//listener touch per gli checkbox del table
		codeCheckBox.setOnTouchListener(touchListener);
		// Both listeners are needed together: without the touch listener userTouched never becomes
		// true and every toggle is ignored by checkedListener.
		codeCheckBox.setOnCheckedChangeListener(checkedListener);

		// Reads the ids written by onSaveInstanceState under the same keys; on a first creation
		// both stay -1.
		if (savedInstanceState != null) {
			itemId = savedInstanceState.getLong("iItemData");
			subItemId = savedInstanceState.getLong("iSubItemData");
			}

		// Throws ClassCastException if the fragment is hosted by any other activity type.
		resElabDialog = (JDlgResElabMain)getActivity();

		// populateRows sets itemId and subItemId back to -1 before its final selectChild call, so
		// from here on they hold whatever that selection reports through onSelectionChanged, or -1
		// if nothing is reported.
		populateRows();

		// With both ids at -1 no branch of updateView matches, so every output view stays hidden.
		updateView();

		return root;
	}		///onCreateView

	/**
	 * Toggles the coding state of the selected pun (subItemId) between a set code and its paired
	 * bit in the Egn code word. Only the first matching case applies, tested in the order code 2,
	 * code 0, code 32, code 30. Returns false without touching anything while isCodeAuto() is
	 * true. Otherwise returns true, even when none of the four codes is set and nothing changes.
	 * The caller ignores the result.
	 */
	protected boolean toggleCodeFlags()
	{
		boolean bCod100 = false;
		int code;

		//si fa comandare dal dialog contenitore...
		if (resElabDialog.isCodeAuto())
			return false;

		//cos'è il pun selezionato?
		bCod100 = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 2);
		// All four flags are read before any write, so the branch chosen depends only on the codes
		// at entry. The pairs are code 2 with code 32 on bit 0x4000000, and code 0 with code 30 on
		// bit 0x1000000.
		boolean bOR = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 0);
		boolean bG0 = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 32);
		boolean bG1 = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 30);

		//rilegge e modifica il code del pun
		if (bCod100) {
			NativeLibGmw2dtgn.Egn_SetCode(subItemId, 2, false);
			// Read-modify-write of the Egn code word keeps all other bits; for example a word of
			// 0x12 becomes 0x4000012.
			code = NativeLibGmw2dtgn.Egn_GetCodeEgn(subItemId);
			code |= 0x4000000;
			NativeLibGmw2dtgn.Egn_SetCodeEgn(subItemId, code);
		}
		else if (bOR) {
			NativeLibGmw2dtgn.Egn_SetCode(subItemId, 0, false);
			code = NativeLibGmw2dtgn.Egn_GetCodeEgn(subItemId);
			// Same pattern for code 0: a word of 0x5 becomes 0x1000005.
			code |= 0x1000000;
			NativeLibGmw2dtgn.Egn_SetCodeEgn(subItemId, code);
		}
		else if (bG0) { //la catena taglia l'opposta flag 0x4000000
			NativeLibGmw2dtgn.Egn_SetCode(subItemId, 2, true);
			code = NativeLibGmw2dtgn.Egn_GetCodeEgn(subItemId);
			// ~0x4000000 has every other bit set, so only that bit is cleared: a word of 0x4000012
			// becomes 0x12 while code 2 is switched on.
			code &= ~0x4000000;
			NativeLibGmw2dtgn.Egn_SetCodeEgn(subItemId, code);
		}
		else if (bG1) { //la catena taglia l'opposta flag 0x1000000
			NativeLibGmw2dtgn.Egn_SetCode(subItemId, 0, true);
			code = NativeLibGmw2dtgn.Egn_GetCodeEgn(subItemId);
			// The reverse of the code 0 branch: code 0 is switched on and bit 0x1000000 cleared,
			// leaving the other bits as they were.
			code &= ~0x1000000;
			NativeLibGmw2dtgn.Egn_SetCodeEgn(subItemId, code);
		}

		return true;
	} //toggleCodeFlags

	///riempie di entry la expandablelist in base allo stato della elaborazione...
	public void populateRows()
	 {
		 // Forgets the current pick and empties the controller, so a second call rebuilds the
		 // whole list from the native state instead of adding to it.
		 itemId = -1;
		 subItemId = -1;
		 tableManager.clearEntries();
		 boolean bItemSameAsParent = false;

		 //primo livello fisso con macro fasi di elaborazione
		 String itemTitle = getResources().getString(R.string.ResElab_PagePlani_Calc);	//titolo gruppo
		 String childTitle = "";			//titolo elemento figlio
		 // 100 is the group id that updateView tests for; its children take 101, 102 and 103,
		 // which make updateView call loadDistTable, loadPoliTable and loadRotoTable.
		 long mainItemId = 100;				//id elemento
		 bItemSameAsParent = false;

		 //aggiunge 1^livello per calcolo
		 tableManager.addGroupEntry(itemTitle, mainItemId, childTitle, 0, bItemSameAsParent);

		childTitle = getResources().getString(R.string.ResElab_PagePlani_Dist);
		// The flag passed as !bItemSameAsParent is true for the three children, while the first
		// entry under the same group, with child id 0, was added with false.
		tableManager.addGroupEntry(itemTitle, mainItemId, childTitle, mainItemId+1, !bItemSameAsParent);

		childTitle = getResources().getString(R.string.ResElab_PagePlani_CalcPoli);
		tableManager.addGroupEntry(itemTitle, mainItemId, childTitle, mainItemId+2, !bItemSameAsParent);

		childTitle = getResources().getString(R.string.ResElab_PagePlani_RotoTrasl);
		tableManager.addGroupEntry(itemTitle, mainItemId, childTitle, mainItemId+3, !bItemSameAsParent);

		 //aggiunge tutte le stazioni alla lista in base allo stato delle elabordati
		 int nStation = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(resElabDialog.nativeHandle);
		 // One group per sta in the native plan array. The sta id becomes the group id and the
		 // title is the Staz string plus " : " plus the Egn name, so updateView can find the sta
		 // again by comparing itemId with DatiStaElabor_GetSta over the same array.
		 for (int s = 0; s < nStation; s++) {
			 //recupera la stazione
			long staHandle = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(resElabDialog.nativeHandle, s);
			long staId = NativeLibGmw4uclc.DatiStaElabor_GetSta(staHandle);
			String staName = NativeLibGmw2dtgn.Egn_GetNome(staId);

			childTitle = getResources().getString(R.string.ResElab_PagePlani_Staz) + " : " + staName;
			// The sta row itself gets child id 0, which is not positive, matching the sta branch
			// of updateView that runs when subItemId is not positive.
			tableManager.addGroupEntryFlagged(childTitle, staId, "", 0, false, true);

			long punHandle, punId;
			int nPuns = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(resElabDialog.nativeHandle, s);
			// Each pun of sta s is added under the same title and group id with its pun id as
			// child id; updateView walks the same arrays by index to turn a picked pun id back
			// into its native handle.
			for (int p = 0; p < nPuns; p++) {
				punHandle = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(resElabDialog.nativeHandle, s, p);
				punId = NativeLibGmw4uclc.DatiPunElabor_GetPun(punHandle);
				String punName = NativeLibGmw2dtgn.Egn_GetNome(punId);
				tableManager.addGroupEntry(childTitle, staId, punName, punId, true);
			}

		}

		 //espande tutti gli elementi della tabella
		 tableManager.expandAll();

		 //selezione iniziale
		 tableManager.selectChild(0, -1);
	 }

	 //carica la tabella distanze
	 protected void loadDistTable()
	 {
		 // Parses the CelRibPlan lines as whitespace-separated tokens. A line with three or more
		 // tokens becomes a row (NIS, Dist, Dist 100) whose flag is false when a '*' appears
		 // anywhere after the Dist token. A two-token line starting with MEDIA adds its row,
		 // closes the current block into the list adapter and starts a new DistAdapter, so rows
		 // after the last MEDIA line are never shown.
		 String row = "";

		 PagePlaniListAdapter listAdapter = new PagePlaniListAdapter(0);
		 DistAdapter distTable = new DistAdapter(resElabDialog);
		 boolean bDataConsistent = true;

		 //recupera i dati...
		 int nLines = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibPlan_Size(resElabDialog.nativeHandle);
		 for (int i = 0; i < nLines; i++) {
			 row = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibPlan_At(resElabDialog.nativeHandle, i);
			 //ignora le linee dei titoli
			 if (!row.contains("Staz")) {
				 row = row.trim();
				 int nisIndex = row.indexOf(' ');
				 // After trimming, a line without any space, whether empty or a single token such
				 // as a lone MEDIA, yields no row.
				 if (nisIndex < 0) //riga vuota...
					 continue;
				 String nis = row.substring(0, nisIndex);
				 row = row.substring(nisIndex+1).trim();

				 int distIndex = row.indexOf(' ');
				 if (distIndex >= 0) {
					 String dist = row.substring(0, distIndex);
					 row = row.substring(distIndex+1).trim();

					 bDataConsistent = true;
					 int disl100Index = row.indexOf(' ');
					 // Example: "12 105.340 105.338 *" gives NIS 12, Dist 105.340, Dist 100
					 // 105.338 and flag false because of the '*'. With "12 105.340 105.338" there
					 // is no third space, so the remainder 105.338 is used as is and the flag
					 // stays true.
					 if (disl100Index >= 0) {
						 String disl100 = row.substring(0, disl100Index);
						 int preIndex = row.indexOf('*');
						 bDataConsistent = preIndex == -1;
						 row = disl100;
					 }
					 distTable.addRow(nis, dist, row, bDataConsistent);
				 }
				 else if (nis.compareTo("MEDIA") == 0) {
					 distTable.addRow(nis, "", row.trim(), false);
					 listAdapter.addDistTable(distTable);
					 distTable = new DistAdapter(resElabDialog);
				 }
			 }
		 } //for

		 //attacca la tabella alla view...
		 if (listAdapter.getCount() > 0)
		 	dataList.setAdapter(listAdapter);
	 }

	//carica la tabella elaborazione poligonale
	void loadPoliTable()
	 {
		 // Parses CelPolPlan lines of the form NAME_payload; lines without '_' are skipped and
		 // unknown names ignored. P11 and P12 build the block title, P21 lines add table rows,
		 // P31/P32 and P41/P42 build two tolerance texts, and P41/P42 closes the block. The title
		 // and tolerance strings are not reset between blocks, so a block that lacks one of them
		 // repeats the previous block's text.
		 int i,j;
		 String row = "", p11 = "";
		 String value, tolerance;
		 String p12Row = "";
		 String p3Row = "";
		 String p4Row = "";
		 String format;

		PagePlaniListAdapter listAdapter = new PagePlaniListAdapter(1);
		PoliAdapter poliTable = new PoliAdapter(resElabDialog);

		//recupera i dati...
		int nLines = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolPlan_Size(resElabDialog.nativeHandle);
		for (i = 0; i < nLines; i++) {
			row = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolPlan_At(resElabDialog.nativeHandle, i);
			int index1 = row.indexOf('_');
			if (index1 < 0)
				continue;
			//legge nome dato...
			String nome = row.substring(0, index1);
			// P11 is only stored; it reaches the screen through P12, so within a block it must
			// come before P12.
			if (nome.compareTo("P11") == 0) {
				row = row.substring(index1+1);
				p11 = row;
			}
			else if (nome.compareTo("P12") == 0) {
				row = row.substring(index1+1);
				format = getResources().getString(R.string.ResElab_PagePlani_PoliData1);
				// PoliData1 is used as a format string filled with the P11 payload and then the
				// P12 payload.
				p12Row = String.format(Locale.US, format, p11, row);
			}
			else if (nome.compareTo("P21") == 0) {
				row = row.substring(index1 + 1);
				// Splits the payload into four ';'-terminated fields: "A;1.2;3.4;5.6;" gives A,
				// 1.2, 3.4 and 5.6. With fewer than four ';' some entries stay null and the trim
				// calls below throw NullPointerException; text after the fourth ';' is ignored.
				String[] nRet = new String[4];
				for (j = 0; j < 4; j++) {
					int index2 = row.indexOf(';');
					if (index2 >= 0) {
						nRet[j] = row.substring(0, index2);
						if (index2 < row.length())
							row = row.substring(index2 + 1);
					}
				}
				poliTable.addRow(nRet[0].trim(), nRet[1].trim(), nRet[2].trim(), nRet[3].trim());
			}
			else if (nome.compareTo("P31") == 0 || nome.compareTo("P32") == 0) {
				row = row.substring(index1+1);
				int index2 = row.indexOf(';');
				// Without a ';' the line is ignored and p3Row keeps its previous value.
				if (index2 >= 0) {
					value = row.substring(0, index2).trim();
					tolerance = row.substring(index2+1).substring(0).trim();
					format = getResources().getString(R.string.ResElab_PagePlani_PoliData2);
					String formatOs = getResources().getString(nome.compareTo("P31") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
					p3Row = String.format(Locale.US, format, value, formatOs, tolerance);
				}
			}
			else if (nome.compareTo("P41") == 0 || nome.compareTo("P42") == 0) {
				row = row.substring(index1+1);
				int index2 = row.indexOf(';');
				if (index2 >= 0) {
					value = row.substring(0, index2).trim();
					tolerance = row.substring(index2+1).substring(0).trim();
					format = getResources().getString(R.string.ResElab_PagePlani_PoliData3);
					String formatOs = getResources().getString(nome.compareTo("P41") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
					p4Row = String.format(Locale.US, format, value, formatOs, tolerance);
				}
				// addPoliRow stores p12Row as the title and p3Row and p4Row as the two tolerance
				// lines; the new PoliAdapter then collects the next block's P21 rows.
				listAdapter.addPoliRow(poliTable, p12Row, p3Row, p4Row);
				//nuova tabella per il prossimo split
				poliTable = new PoliAdapter(resElabDialog);
			}
		 }

		// attacca la tabella alla view...
		if (listAdapter.getCount() > 0)
			dataList.setAdapter(listAdapter);
	 }

	//carica la tabella elaborazione rototraslazione
	protected void loadRotoTable()
	 {
		 // Parses CelRoTPlan lines like loadPoliTable does: R11 builds the title, R21/R22, R41 and
		 // R51 build a multi-line text, R31 adds table rows, R61/R62 and R71/R72 build two
		 // tolerance texts, and R71/R72 closes the block. None of r1Row to r4Row is reset between
		 // blocks.
		 int i,j;
		 String row = "";
		 String value, tolerance;
		 String r1Row = "";
		 String r2Row = "";
		 String r3Row = "";
		 String r4Row = "";
		 String ret1, ret2, format;

		PagePlaniListAdapter listAdapter = new PagePlaniListAdapter(2);
		RotoAdapter rotoTable = new RotoAdapter(resElabDialog);

		//recupera i dati...
		int nLines = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRoTPlan_Size(resElabDialog.nativeHandle);
		for (i = 0; i < nLines; i++) {
			row = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRoTPlan_At(resElabDialog.nativeHandle, i);
			int index1 = row.indexOf('_');
			if (index1 < 0)
				continue;
			//legge nome dato...
			String nome = row.substring(0, index1);
			// Joins the ';'-terminated fields after the RotoData1 label with " - " between them:
			// payload "A;B;C;" gives the label followed by "A - B - C", since no separator is
			// added once one character or fewer remains. Text after the last ';' is dropped.
			if (nome.compareTo("R11") == 0) {
				format = getResources().getString(R.string.ResElab_PagePlani_RotoData1);
				r1Row = format + " ";
				row = row.substring(index1+1);
				int index2 = row.indexOf(";");
				while (index2 >= 0) {
					r1Row = r1Row.concat(row.substring(0, index2));
					row = row.substring(index2+1);
					if (row.length() > 1)
						r1Row = r1Row.concat(" - ");
					index2 = row.indexOf(";");
				}
			}
			else if (nome.compareTo("R21") == 0 || nome.compareTo("R22") == 0) {
				ret1 = getResources().getString(R.string.ResElab_PagePlani_RotoData2);
				ret2 = getResources().getString(nome.compareTo("R21") == 0 ? R.string.ResElab_PagePlani_RotoData3 : R.string.ResElab_PagePlani_RotoData4);
				// RotoData2 is used as a format taking one argument, the RotoData3 or RotoData4
				// text.
				// R21/R22 replace r2Row, while R41 and R51 append to it, so R21/R22 must come
				// first in a block.
				r2Row = String.format(Locale.US, ret1, ret2);
				r2Row = r2Row.concat("\r\n\r\n");
			}
			else if (nome.compareTo("R31") == 0) {
				row = row.substring(index1 + 1);
				// Same four-field split, and the same null rule for short payloads, as the P21
				// rows of loadPoliTable.
				String[] nRet = new String[4];
				for (j = 0; j < 4; j++) {
					int index2 = row.indexOf(';');
					if (index2 >= 0) {
						nRet[j] = row.substring(0, index2);
						if (index2 < row.length())
							row = row.substring(index2 + 1);
					}
				}
				rotoTable.addRow(nRet[0].trim(), nRet[1].trim(), nRet[2].trim(), nRet[3].trim());
			}
			else if (nome.compareTo("R41") == 0) {
				format = getResources().getString(R.string.ResElab_PagePlani_RotoData5);
				row = row.substring(index1+1);
				r2Row = r2Row.concat(String.format(Locale.US, format, row.trim()));
				r2Row = r2Row.concat("\r\n");
			}
			else if (nome.compareTo("R51") == 0) {
				format = getResources().getString(R.string.ResElab_PagePlani_RotoData6);
				row = row.substring(index1+1);
				r2Row = r2Row.concat(String.format(Locale.US, format, row.trim()));
			}
			else if (nome.compareTo("R61") == 0 || nome.compareTo("R62") == 0) {
				row = row.substring(index1+1);
				int index2 = row.indexOf(';');
				if (index2 >= 0) {
					value = row.substring(0, index2).trim();
					tolerance = row.substring(index2+1).substring(0).trim();
					format = getResources().getString(R.string.ResElab_PagePlani_RotoData7);
					String formatOs = getResources().getString(nome.compareTo("R61") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
					r3Row = String.format(Locale.US, format, value, formatOs, tolerance);
				}
			}
			else if (nome.compareTo("R71") == 0 || nome.compareTo("R72") == 0) {
				row = row.substring(index1+1);
				int index2 = row.indexOf(';');
				if (index2 >= 0) {
					value = row.substring(0, index2).trim();
					tolerance = row.substring(index2+1).substring(0).trim();
					format = getResources().getString(R.string.ResElab_PagePlani_RotoData8);
					String formatOs = getResources().getString(nome.compareTo("R71") == 0 ? R.string.ResElab_PagePlani_TollOut : R.string.ResElab_PagePlani_TollIn);
					r4Row = String.format(Locale.US, format, value, formatOs, tolerance);
				}
				listAdapter.addRotoRow(rotoTable, r1Row, r2Row, r3Row, r4Row);
				//nuova tabella per il prossimo split
				rotoTable = new RotoAdapter(resElabDialog);
			}
		 }

		 // attacca la tabella alla view...
		if (listAdapter.getCount() > 0)
			dataList.setAdapter(listAdapter);
	 }

	 //carica la tabella dei risultati elaborazione quota
	 protected void loadResults(long _staHandle)
	 {
		 String row = "";
		 String pqr1Row = "";
		 String format;

		PagePlaniListAdapter listAdapter = new PagePlaniListAdapter(3);
		QuotaResultAdapter quotaResultTable = new QuotaResultAdapter(resElabDialog);

		//recupera i dati...
		int nLines = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(_staHandle);
		for (int i = 1; i < nLines; i++) {
			row = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(_staHandle, i);
			int index1 = row.indexOf('_');
			if (index1 < 0)
				continue;
			//legge nome dato...
			String nome = row.substring(0, index1);
			// The nested test repeats the outer one, so exactly one of the four titles is chosen
			// for each PQR1x line.
			if (nome.compareTo("PQR11") == 0 || nome.compareTo("PQR12") == 0 ||
				nome.compareTo("PQR13") == 0 || nome.compareTo("PQR14") == 0) {
				if (nome.compareTo("PQR11") == 0) {
					format = getResources().getString(R.string.ResElab_PagePlaniQuota_Result1);
					row = row.substring(index1 + 1);
					pqr1Row = String.format(Locale.US, format, row);
				} else if (nome.compareTo("PQR12") == 0) {
					pqr1Row = getResources().getString(R.string.ResElab_PagePlaniQuota_Result2);
				} else if (nome.compareTo("PQR13") == 0) {
					pqr1Row = getResources().getString(R.string.ResElab_PagePlaniQuota_Result3);
				} else if (nome.compareTo("PQR14") == 0) {
					pqr1Row = getResources().getString(R.string.ResElab_PagePlaniQuota_Result4);
				}
			}
			else if (nome.compareTo("PQR21") == 0) {
				row = row.substring(index1+1);
				quotaResultTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Result_Data1), row);
			}
			else if (nome.compareTo("PQR31") == 0) {
				row = row.substring(index1+1);
				quotaResultTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Result_Data2), row);
			}
			else if (nome.compareTo("PQR41") == 0) {
				row = row.substring(index1 + 1);
				quotaResultTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Result_Data3), row);
				listAdapter.addResultRow(quotaResultTable, pqr1Row);
				//nuova tabella per il prossimo split
				quotaResultTable = new QuotaResultAdapter(resElabDialog);
			}
		}

		// attacca la tabella alla view...
		if (listAdapter.getCount() > 0)
			dataList.setAdapter(listAdapter);
	}

	//carica scarti
	protected void loadScraps(long _punHandle)
	 {
	 	int dotState = -1;

		PagePlaniListAdapter listAdapter = new PagePlaniListAdapter(4);
		ScrapAdapter scrapTable = new ScrapAdapter(resElabDialog);

		//recupera i dati...
		int nLines = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(_punHandle);
		for (int i = 1; i < nLines; i++) {
			String row = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(_punHandle, i);
			int index1 = row.indexOf('_');
			if (index1 < 0)
				continue;
			//legge nome dato...
			String nome = row.substring(0, index1);
			if (nome.compareTo("PS11") == 0) {
				row = row.substring(index1 + 1);
				scrapTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data1), row, -1);
			} else if (nome.compareTo("PS21") == 0) {
				row = row.substring(index1 + 1);
				scrapTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data2), row, -1);
			} else if (nome.compareTo("PS31") == 0 || nome.compareTo("PS32") == 0) {
				row = row.substring(index1 + 1);
				// dotState 1 draws the green dot and 0 the red one in ScrapAdapter.createDotView;
				// PS11 and PS21 pass -1 so no image is set for them.
				dotState = (nome.compareTo("PS31") == 0) ? 1 : 0;
				scrapTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data3), row, dotState);
			} else if (nome.compareTo("PS41") == 0 || nome.compareTo("PS42") == 0) {
				row = row.substring(index1 + 1);
				dotState = (nome.compareTo("PS41") == 0) ? 1 : 0;
				//aggiunge i dati lista con dataSrc di tipo ScrapAdapter
				scrapTable.addRow(getResources().getString(R.string.ResElab_PagePlani_Scarti_Data4), row, dotState);
				listAdapter.addScrapRow(scrapTable, getResources().getString(R.string.ResElab_PagePlani_Scarti));
				//nuova tabella per il prossimo split
				scrapTable = new ScrapAdapter(resElabDialog);
			}
		}

		// attacca la tabella alla view...
		if (listAdapter.getCount() > 0)
			dataList.setAdapter(listAdapter);
	 }

	 protected void updateView()
	 {
		 // Cleared first so that the setChecked calls below, which fire checkedListener, are not
		 // taken for user toggles.
		 userTouched = false;
		 //nasconde tutto
		 codeCheckBox.setVisibility(View.GONE);
		 dataEditText.setVisibility(View.GONE);
		 dataList.setVisibility(View.GONE);

		 //pulisce tutto
		 dataEditText.setText("");
		 // Empties the current adapter's block list and notifies the list, so old tables vanish
		 // even when the new load closes no block and leaves this adapter in place.
		 if (dataList.getAdapter() != null)
			((PagePlaniListAdapter)dataList.getAdapter()).clearRows();

		 //in base al tipo di elemento visualizza il contenuto
		 if (itemId == 100) {
			 switch ((int)subItemId) {
			 case 101: //tabella distanze
				 dataList.setVisibility(View.VISIBLE);
				 loadDistTable();
				 break;
			 case 102: //elaborazione poligonale
				 dataList.setVisibility(View.VISIBLE);
				 loadPoliTable();
				 break;
			 case 103: //elaborazione rototrasla
				 dataList.setVisibility(View.VISIBLE);
				 loadRotoTable();
				 break;
			 default:
				 break;
			 }
		 }

		 else if (itemId > 0 && subItemId > 0) {
			 //pun, fase di elaborazione codifica
			 codeCheckBox.setVisibility(View.VISIBLE);
			 // While isCodeAuto() is true the box is dimmed to half alpha and cannot be
			 // clicked; toggleCodeFlags checks the same condition again.
			 codeCheckBox.setClickable(!resElabDialog.isCodeAuto());
			 codeCheckBox.setAlpha(resElabDialog.isCodeAuto() ? 0.5f : 1f);

			// Text and state follow the pairs used by toggleCodeFlags: code 2 set shows PO
			// checked, else code 0 set shows OR checked, so code 2 wins when both are set.
			// Otherwise the box is unchecked and shows PO when code 32 is set and OR in every
			// other case.
			boolean bCoded = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 2);
			boolean bCompAbil = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 0);
			boolean bG0 = NativeLibGmw2dtgn.Egn_IsCoded(subItemId, 32);
			if (bCoded || bCompAbil) {
				int resID = bCoded ? R.string.ResElab_PagePlani_PO : R.string.ResElab_PagePlani_OR;
				codeCheckBox.setText(getResources().getString(resID));
				codeCheckBox.setChecked(true);
			}
			else {
				int resID = bG0 ? R.string.ResElab_PagePlani_PO : R.string.ResElab_PagePlani_OR;
				codeCheckBox.setText(getResources().getString(resID));
				codeCheckBox.setChecked(false);
			}

			//test scarti
			 int nStation = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(resElabDialog.nativeHandle);
			 // Finds the native handle of the picked pun by walking to the sta whose id equals
			 // itemId and then through its puns. The outer loop stops at the matching sta even if
			 // no pun matches, and the scrap table appears only when the pun's first result line
			 // equals the CodScarti string.
			 for (int s = 0; s < nStation; s++) {
				 //recupera la stazione
				 long staHandle = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(resElabDialog.nativeHandle, s);
				 long staId = NativeLibGmw4uclc.DatiStaElabor_GetSta(staHandle);
				 if (itemId == staId) {
					 long punHandle, punId;
					 int nPuns = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(resElabDialog.nativeHandle, s);
					 for (int p = 0; p < nPuns; p++) {
						 punHandle = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(resElabDialog.nativeHandle, s, p);
						 punId = NativeLibGmw4uclc.DatiPunElabor_GetPun(punHandle);
						 if (subItemId == punId) {
							 if (NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(punHandle) > 0) {
								 String firstRet = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(punHandle, 0);
                                 if (firstRet.compareTo(getResources().getString(R.string.ResElab_PagePlani_CodScarti)) == 0) {
                                     dataList.setVisibility(View.VISIBLE);
                                     loadScraps(punHandle);
                                 }
							 }
							 break;
						 }
					 }
				 break;
				 }
			 }
		 }

		 //risultati peso quote
		 else if (itemId > 0) { //maggiore di zero sono stazioni
			 //stazioni fase quota
			 int nStation = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(resElabDialog.nativeHandle);
			 // Reached for a sta row, where subItemId is not positive. Every result line of the
			 // matching sta is compared with the three codes and each match acts in turn, so a
			 // later CodNo or CodDupp line overwrites the EditText text and each CodResult line
			 // reloads the results table.
			 for (int s = 0; s < nStation; s++) {
				 //recupera la stazione
				 long staHandle = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(resElabDialog.nativeHandle, s);
				 long staId = NativeLibGmw4uclc.DatiStaElabor_GetSta(staHandle);
				 if (itemId == staId) {
					 //legge il risultato quota...
					 int nLines = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(staHandle);
					 for (int i = 0; i < nLines; i++) {
						 String retCode =  NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(staHandle, i);
						 if (retCode.compareTo(getResources().getString(R.string.ResElab_PagePlani_CodNo)) == 0) {
							 dataEditText.setVisibility(View.VISIBLE);
							 dataEditText.setText(getResources().getString(R.string.ResElab_PagePlani_No));
						 }
						 //quota duplicata
						 else if (retCode.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodDupp)) == 0) {
							 dataEditText.setVisibility(View.VISIBLE);
							 dataEditText.setText(getResources().getString(R.string.ResElab_PagePlaniQuota_Dupp));
						 }
						 //stazioni quota con risultati
						 else if (retCode.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodResult)) == 0) {
							 dataList.setVisibility(View.VISIBLE);
							 loadResults(staHandle);
						 }
					 }
					 break;
				 }
			 }
		 }
	 }

	//OnSelection changed mi dà il nuovo indice selezione item e sub item
	// il changeMode forza l'aggiornamento della view
	@Override
	public void onSelectionChanged(boolean changeMode, long newItemId, long newSubItemId) {
		// change is computed before the fields are overwritten; changeMode forces a redraw even
		// for the same ids. For example, picking 100/102 again with changeMode false stores the
		// ids and leaves the view as it is.
		boolean change = changeMode || (itemId != newItemId) || (subItemId != newSubItemId);

		itemId = newItemId;
		subItemId = newSubItemId;

		if (change)
			updateView();
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreateView.
		outState.putLong("iItemData", itemId);
		outState.putLong("iSubItemData", subItemId);
	}
	
	/**
	 * One list row per parsed block. mode, fixed at construction, selects which of the five block
	 * lists getCount, getItem, getItemId, getView and clearRows use: 0 Dist, 1 Poli, 2 Roto, 3
	 * result, 4 scrap. The title and column lists run parallel to the active block list, because
	 * each add method appends to both in one call; mode 0 uses no texts.
	 */
	class PagePlaniListAdapter extends BaseAdapter {

		/**
		 * Views of the row most recently bound in getView; they are replaced on every call, so
		 * clearRows reaches only that last row.
		 */
		protected EditText data1Edit;
		protected EditText data2Edit;
		protected EditText data3Edit;
		protected EditText data4Edit;
		protected TableFixHeaders tableView;

		protected int mode;
		protected ArrayList<DistAdapter> distTables;
		protected ArrayList<PoliAdapter> poliTables;
		protected ArrayList<RotoAdapter> rotoTables;
		protected ArrayList<QuotaResultAdapter> resultTables;
		protected ArrayList<ScrapAdapter> scrapTables;

		/**
		 * Texts per block at the same index as the block: titles for modes 1 to 4, col2Values for
		 * mode 2 only, col3Values and col4Values for modes 1 and 2.
		 */
		protected ArrayList<String> titles;
		protected ArrayList<String> col2Values;
		protected ArrayList<String> col3Values;
		protected ArrayList<String> col4Values;

		public PagePlaniListAdapter(int _mode) {
			mode = _mode;
			distTables = new ArrayList<DistAdapter>();
			poliTables = new ArrayList<PoliAdapter>();
			rotoTables = new ArrayList<RotoAdapter>();
			resultTables = new ArrayList<QuotaResultAdapter>();
			scrapTables = new ArrayList<ScrapAdapter>();
			titles = new ArrayList<String>();
			col2Values = new ArrayList<String>();
			col3Values = new ArrayList<String>();
			col4Values = new ArrayList<String>();
		}

		/**
		 * Rebinds every child view on each call because the row layout is reused across positions.
		 * Each mode sets tableHeaders just before attaching its table, since that table's header
		 * views read the shared field, and headerColor is refreshed here for the same reason.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				 convertView = resElabDialog.getLayoutInflater().inflate(R.layout.lto_reselab_listrow, parent, false);
			}
			
			tableView = (TableFixHeaders) convertView.findViewById(R.id.reselab_listrow_tableData);
			data1Edit = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData1);
			data2Edit = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData2);
			data3Edit = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData3);
            data4Edit = (EditText) convertView.findViewById(R.id.reselab_listrow_edtData4);

            headerColor = getResources().getColor(R.color.custbtn_blue25);

            String row = "";
			 Drawable dotRed;
			 Drawable dotGreen;
			if (mode == 0) { //distanze
				 data1Edit.setVisibility(View.GONE);
				 data2Edit.setVisibility(View.GONE);
				 data3Edit.setVisibility(View.GONE);
                 data4Edit.setVisibility(View.GONE);

                tableHeaders = getResources().getStringArray(R.array.reselabplani_dist_TableHeaders);
				 DistAdapter distTable = distTables.get(position);
				 tableView.setAdapter(distTable);
			}
			else if (mode == 1) { //poligonale
				 data1Edit.setVisibility(View.VISIBLE);
				 data2Edit.setVisibility(View.GONE);
				 data3Edit.setVisibility(View.VISIBLE);
                 data4Edit.setVisibility(View.VISIBLE);
                 // White cell backgrounds with 3 px padding on the touching edges, the bottom of
                 // data3Edit and the top of data4Edit, narrow the gap between the two tolerance
                 // lines.
                 data3Edit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                 int pTop = data3Edit.getPaddingTop();
                 int pLeft = data3Edit.getPaddingLeft();
                 int pRight = data3Edit.getPaddingRight();
				data3Edit.setPadding(pLeft, pTop, pRight, 3);

				 data4Edit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
				 int pBottom = data4Edit.getPaddingBottom();
				 pLeft = data4Edit.getPaddingLeft();
				 pRight = data4Edit.getPaddingRight();
				 data4Edit.setPadding(pLeft, 3, pRight, pBottom);

				data1Edit.setText(titles.get(position).toString());
                 row = col3Values.get(position).toString();
                 String row4 = col4Values.get(position).toString();

                 dotGreen = getResources().getDrawable(R.drawable.lcb_green_dot);
				 dotRed = getResources().getDrawable(R.drawable.lcb_red_dot);
				 // The dot comes from the tolerance text built by the loader: green when it
				 // contains the TollIn string, red when it contains TollOut; red is applied
				 // second, so it wins if both appear. The two leading spaces keep the text apart
				 // from the left-hand dot.
				 int g0Ret = row.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
				 int g1Ret = row.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));
				 if (g0Ret != -1)
					data3Edit.setCompoundDrawablesWithIntrinsicBounds(dotGreen, null, null, null);
				 if (g1Ret != -1)
					 data3Edit.setCompoundDrawablesWithIntrinsicBounds(dotRed, null, null, null);
				 data3Edit.setText("  " + row);

                g0Ret = row4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
                g1Ret = row4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));
                if (g0Ret != -1)
                    data4Edit.setCompoundDrawablesWithIntrinsicBounds(dotGreen, null, null, null);
                if (g1Ret != -1) {
                    data4Edit.setCompoundDrawablesWithIntrinsicBounds(dotRed, null, null, null);
                }
                data4Edit.setText("  " + row4);

                tableHeaders = getResources().getStringArray(R.array.reselabplani_poli_TableHeaders);
				 PoliAdapter poliTable = poliTables.get(position);
				 tableView.setAdapter(poliTable);
			}
			else if (mode == 2) { //rototrasla
				 data1Edit.setVisibility(View.VISIBLE);
				 data2Edit.setVisibility(View.VISIBLE);
				 data3Edit.setVisibility(View.VISIBLE);
                 data4Edit.setVisibility(View.VISIBLE);

				 data2Edit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
				 data3Edit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
				 int pTop = data3Edit.getPaddingTop();
                 int pLeft = data3Edit.getPaddingLeft();
                 int pRight = data3Edit.getPaddingRight();
				 data3Edit.setPadding(pLeft, pTop, pRight, 3);

                 data4Edit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                 int pBottom = data4Edit.getPaddingBottom();
                 pLeft = data4Edit.getPaddingLeft();
                 pRight = data4Edit.getPaddingRight();
                 data4Edit.setPadding(pLeft, 3, pRight, pBottom);

                 data1Edit.setText(titles.get(position).toString());
                 data2Edit.setText(col2Values.get(position).toString());
				 row = col3Values.get(position).toString();
                 String row4 = col4Values.get(position).toString();

				 dotGreen = getResources().getDrawable(R.drawable.lcb_green_dot);
				 dotRed = getResources().getDrawable(R.drawable.lcb_red_dot);
				 int g0Ret = row.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
				 int g1Ret = row.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));
				 if (g0Ret != -1)
					data3Edit.setCompoundDrawablesWithIntrinsicBounds(dotGreen, null, null, null);
				 if (g1Ret != -1)
					 data3Edit.setCompoundDrawablesWithIntrinsicBounds(dotRed, null, null, null);
				 data3Edit.setText("  " + row);

				 g0Ret = row4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollIn));
				 g1Ret = row4.indexOf(getResources().getString(R.string.ResElab_PagePlani_TollOut));
				 if (g0Ret != -1)
					 data4Edit.setCompoundDrawablesWithIntrinsicBounds(dotGreen, null, null, null);
				 if (g1Ret != -1) {
					 data4Edit.setCompoundDrawablesWithIntrinsicBounds(dotRed, null, null, null);
				 }
				 data4Edit.setText("  " + row4);

                tableHeaders = getResources().getStringArray(R.array.reselabplani_roto_TableHeaders);
                 RotoAdapter rotoTable = rotoTables.get(position);
				 tableView.setAdapter(rotoTable);
			}
			else if (mode == 3) {
				 data1Edit.setVisibility(View.VISIBLE);
				 data2Edit.setVisibility(View.GONE);
				 data3Edit.setVisibility(View.GONE);
                 data4Edit.setVisibility(View.GONE);

                data1Edit.setText(titles.get(position).toString());

				 tableHeaders = getResources().getStringArray(R.array.reselabplani_result_TableHeaders);
                 QuotaResultAdapter resultTable = resultTables.get(position);
				 tableView.setAdapter(resultTable);
			}
            else if (mode == 4) {
				 data1Edit.setVisibility(View.VISIBLE);
				 data2Edit.setVisibility(View.GONE);
				 data3Edit.setVisibility(View.GONE);
                 data4Edit.setVisibility(View.GONE);

                data1Edit.setText(titles.get(position).toString()); //titolo scarti

				 tableHeaders = getResources().getStringArray(R.array.reselabplani_scarti_TableHeaders);
                 ScrapAdapter scrapTable = scrapTables.get(position);
				 tableView.setAdapter(scrapTable);
			}
			
			return convertView;
		}

		/**
		 * Mode 0 keeps no text per block, so only the table is stored.
		 */
		public void addDistTable(DistAdapter distTable) {
			distTables.add(distTable);
		}
		
		/**
		 * The parameter names are shifted against the lists: col1 goes to titles, col2 to
		 * col3Values and col3 to col4Values, which is where getView reads them for mode 1.
		 */
		public void addPoliRow(PoliAdapter poliTable, String col1, String col2, String col3) {
			titles.add(col1);
			col3Values.add(col2);
			col4Values.add(col3);
			poliTables.add(poliTable);
		}

        /**
         * Each argument goes to the list of the same name; getView for mode 2 reads all four.
         */
        public void addRotoRow(RotoAdapter rotoTable, String col1, String col2, String col3, String col4) {
            titles.add(col1);
			col2Values.add(col2);
			col3Values.add(col3);
			col4Values.add(col4);
            rotoTables.add(rotoTable);
        }

        public void addResultRow(QuotaResultAdapter resultTable, String col1) {
            titles.add(col1);
            resultTables.add(resultTable);
        }

        public void addScrapRow(ScrapAdapter scrapTable, String col1) {
            titles.add(col1);
            scrapTables.add(scrapTable);
        }

        /**
         * Empties only the block list of the current mode; the text lists keep their entries, but
         * getCount reads the block list alone, so the adapter reports zero rows afterwards. The
         * null checks cover an adapter whose getView never ran.
         */
        public void clearRows() {
			if (data1Edit != null)
            	data1Edit.setText("");
			if (data2Edit != null)
            	data2Edit.setText("");
			if (data3Edit != null)
				data3Edit.setText("");

			if (mode == 0)
                distTables.clear();
			else if (mode == 1)
                poliTables.clear();
			else if (mode == 2)
                rotoTables.clear();
			else if (mode == 3)
                resultTables.clear();
			else if (mode == 4)
                scrapTables.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Counts only the list chosen by mode; any other mode gives 0.
		 */
		@Override public int getCount() {
			if (mode == 0)
			   return distTables.size();
			else if (mode == 1)
			   return poliTables.size();
			else if (mode == 2)
			   return rotoTables.size();
			else if (mode == 3)
				return resultTables.size();
			else if (mode == 4)
				return scrapTables.size();

			return 0;
		}
		/**
		 * Positions outside the current count give null instead of throwing.
		 */
		@Override public Object getItem(int position) {
			if (position < 0 || position >= getCount())
				return null;
			if (mode == 0) 
			   return distTables.get(position);
			else if (mode == 1)
			   return poliTables.get(position);
			else if (mode == 2)
			   return rotoTables.get(position);
			else if (mode == 4)
				return scrapTables.get(position);
			else if (mode == 3)
				return resultTables.get(position);

			return null;
		}
		/**
		 * The block object's hashCode serves as the id; positions outside the current count give
		 * 0.
		 */
		@Override public long getItemId(int position) {
			if (position < 0 || position >= getCount())
				return 0;
			if (mode == 0)
			   return distTables.get(position).hashCode();
			else if (mode == 1)
			  return poliTables.get(position).hashCode();
			else if (mode == 2)
			   return rotoTables.get(position).hashCode();
			else if (mode == 3)
				return resultTables.get(position).hashCode();
			else if (mode == 4)
				return scrapTables.get(position).hashCode();

			return 0;
		}
	}

	/**
	 * One Dist row as parsed by loadDistTable: col1 NIS, col2 Dist, col3 Dist 100. flag is false
	 * when the source line had a '*' and for the MEDIA row, and then selects the red dot.
	 */
	class DistItem {
		String col1 = "";
		String col2 = "";
		String col3 = "";
		boolean flag = false;
		
		DistItem(String _col1, String _col2, String _col3, boolean _flag) {
			col1 = _col1;
			col2 = _col2;
			col3 = _col3;
			flag = _flag;
		}
	}

	//DistTab
	public class DistAdapter extends BaseDataSource {
		private final float density;			//densità del display
		/**
		 * Indexed by column + 1, so it covers columns -1 to 3; getColumnWidth throws
		 * ArrayIndexOutOfBoundsException beyond that.
		 */
		private final int[] columnWidths = new int[]{100, 100, 100, 100, 100};
		private ArrayList<DistItem> rows;
		/**
		 * Row index 2 is drawn without the cell background and, in the dot column, without a dot
		 * image.
		 */
		private int highlightRow = 2;

		public DistAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<DistItem>();
		}

		public void addRow(String col1, String col2, String col3, boolean _flag) {
			rows.add(new DistItem(col1, col2, col3, _flag));
		}

		@Override public int getRowCount() {
			return rows.size();
		}

		/**
		 * Types 0 to 3 are the four cell kinds returned by getItemViewType; the header uses -1.
		 */
		@Override public int getViewTypeCount() {
			return 4;
		}

		@Override public int getColumnCount() {
			return 3;
		}
		
		/**
		 * getItemViewType shifts the column by one, so column -1 is cell 0 (NIS) and column 2 is cell 3
		 * (dot); row -1 is the header. Any column outside -1..2 throws. The views receive the
		 * shifted index, so tableHeaders needs at least four entries here.
		 */
		@Override public View getChildView(int rowCount, int colCount, View view, ViewGroup parent) {
			int cellId = getItemViewType(rowCount, colCount);
			switch (cellId) {
				case -1:
					return createHeaderView(rowCount, colCount + 1, view, parent);
				case 0:
				case 1:
				case 2:
					return createCellView(rowCount, colCount + 1, view, parent);
				case 3:
					return createDotView(rowCount, colCount + 1, view, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		/**
		 * Styling is applied only to a newly created view, while the text is set on every call
		 * from tableHeaders at the already shifted index, so column 1 reads tableHeaders[2].
		 */
		private View createHeaderView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
				tv.setTextIsSelectable(false);
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
			}
			String s = tableHeaders[colCount];
			((TextView) view).setText(s);
			return view;
		}

		/**
		 * colCount arrives shifted, so 0 is column -1. Rows outside 0 to size - 1 return the view
		 * with its current text.
		 */
		private View createCellView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				TextView tv = (TextView) view;
				tv.setTextAppearance(resElabDialog, android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
				// Only views created for a row other than highlightRow get the ltm_meascell
				// background.
				if (highlightRow != rowCount)
					ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
			}

			if (rowCount < 0 || rowCount >= rows.size())
				return view;
			DistItem item = rows.get(rowCount);
			String s = "";
			
			/// syncronizza con i titoli della lista
			TextView tv = (TextView) view;
			if (tv != null) {
				switch (colCount) {
					case 0: //NIS
						s = item.col1;
						break;
					case 1: //Dist
						s = item.col2;
						break;
					case 2: //Dist 100
						s = item.col3;
						break;
				}
				tv.setText(s);
			}
			return view;
		}

		/**
		 * New dot views start green with the cell background unless created for highlightRow. Each
		 * bound row other than highlightRow then gets green or red from its flag.
		 */
		private View createDotView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new ImageView(parent.getContext());
				ImageView iw = (ImageView)view;
				iw.setScaleType(ImageView.ScaleType.CENTER);
				if (highlightRow != rowCount) {
					ViewBackgroundHelper.setBackground(iw, getResources().getDrawable(R.drawable.ltm_meascell));
					iw.setImageResource(R.drawable.lcb_green_dot);
				}
			}
			
			if (rowCount < 0 || rowCount >= rows.size())
				return view;
			if (highlightRow != rowCount) {
				/// syncronizza con i titoli della lista
				DistItem item = rows.get(rowCount);
                ((ImageView) view).setImageResource(item.flag ? R.drawable.lcb_green_dot :
						 R.drawable.lcb_red_dot);
            }
			
			return view;
		}

		/**
		 * Converts dp to pixels: at density 2.0 every column is Math.round(100 * 2.0) = 200 px.
		 */
		@Override public int getColumnWidth(int column) {
			return Math.round(columnWidths[column + 1] * density);
		}
		
		/**
		 * Header row -1 is 35 dp and data rows 45 dp; at density 1.5 that gives 53 and 68 px after
		 * rounding 52.5 and 67.5.
		 */
		@Override public int getRowHeight(int row) {
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		/**
		 * The header row gives -1 for any column; other rows map columns -1 to 2 onto types 0 to
		 * 3, which getChildView uses to pick the cell kind.
		 */
		@Override public int getItemViewType(int rowCount, int colCount) {
			return rowCount == -1 ? -1 : colCount + 1;
		}
	}

	//RototraslTab
	public class RotoAdapter extends BaseDataSource {
		private final float density;			//densità del display
		/**
		 * Indexed by column + 1; with getColumnCount 3 the columns -1 to 2 use the first four
		 * entries.
		 */
		private final int[] columnWidths = new int[]{100, 100, 100, 100, 100};
		private ArrayList<RotoItem> rows;

		public RotoAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<RotoItem>();
		}

		public void addRow(String col1, String col2, String col3, String col4) {
			rows.add(new RotoItem(col1, col2, col3, col4));
		}

		@Override public int getRowCount() {
			return rows.size();
		}

		@Override public int getViewTypeCount() {
			return 4;
		}

		@Override public int getColumnCount() {
			return 3;
		}

		/**
		 * All four cell types are text: column -1 shows col1 and column 2 shows col4, so the Roto
		 * header array needs four entries.
		 */
		@Override public View getChildView(int rowCount, int colCount, View view, ViewGroup parent) {
			int cellId = getItemViewType(rowCount, colCount);
			switch (cellId) {
				case -1:
					return createHeaderView(rowCount, colCount + 1, view, parent);
				case 0:
				case 1:
				case 2:
				case 3:
					return createCellView(rowCount, colCount + 1, view, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		private View createHeaderView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
				tv.setTextIsSelectable(false);
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
			}
			String s = tableHeaders[colCount];
			((TextView) view).setText(s);
			return view;
		}

		/**
		 * Every new cell gets the ltm_meascell background; this table has no highlighted row.
		 */
		private View createCellView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
				TextView tv = (TextView) view;
				tv.setTextAppearance(resElabDialog, android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
			}

			if (rowCount < 0 || rowCount >= rows.size())
				return view;
			RotoItem item = rows.get(rowCount);
			String s = "";

			/// syncronizza con i titoli della lista
			TextView tv = (TextView) view;
			if (tv != null) {
				switch (colCount) {
					case 0:
						s = item.col1;
						break;
					case 1:
						s = item.col2;
						break;
					case 2:
						s = item.col3;
						break;
					case 3:
						s = item.col4;
						break;
				}
				tv.setText(s);
			}
			return view;
		}

		@Override public int getColumnWidth(int column) {
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override public int getRowHeight(int row) {
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override public int getItemViewType(int rowCount, int colCount) {
			return rowCount == -1 ? -1 : colCount + 1;
		}
	}

	/**
	 * One row of an R31 line: its four ';'-terminated fields in order, already trimmed by
	 * loadRotoTable.
	 */
	class RotoItem {
		String col1 = "";
		String col2 = "";
		String col3 = "";
		String col4 = "";

		RotoItem(String _col1, String _col2, String _col3, String _col4) {
			col1 = _col1;
			col2 = _col2;
			col3 = _col3;
			col4 = _col4;
		}
	}

    /**
     * One row of a P21 line: its four ';'-terminated fields in order, already trimmed by
     * loadPoliTable.
     */
    class PoliItem {
        String col1 = "";
        String col2 = "";
        String col3 = "";
        String col4 = "";

        PoliItem(String _col1, String _col2, String _col3, String _col4) {
            col1 = _col1;
            col2 = _col2;
            col3 = _col3;
            col4 = _col4;
        }
    }

    //PoliTab
    public class PoliAdapter extends BaseDataSource {
        private final float density;			//densità del display
        /**
         * Only entries 0 to 3 are reached, for columns -1 to 2.
         */
        private final int[] columnWidths = new int[]{100, 100, 100, 100, 100};
        private ArrayList<PoliItem> rows;

        public PoliAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            rows = new ArrayList<PoliItem>();
        }

        public void addRow(String col1, String col2, String col3, String col4) {
            rows.add(new PoliItem(col1, col2, col3, col4));
        }

        @Override public int getRowCount() {
            return rows.size();
        }

        @Override public int getViewTypeCount() {
            return 4;
        }

		@Override public int getColumnCount() {
			return 3;
		}

        /**
         * Same layout as RotoAdapter: four text columns with column -1 holding col1, and headers
         * read from tableHeaders at column + 1.
         */
        @Override public View getChildView(int rowCount, int colCount, View view, ViewGroup parent) {
            int cellId = getItemViewType(rowCount, colCount);
            switch (cellId) {
                case -1:
                    return createHeaderView(rowCount, colCount + 1, view, parent);
                case 0:
                case 1:
                case 2:
                case 3:
                    return createCellView(rowCount, colCount + 1, view, parent);
                default:
                    throw new RuntimeException("wtf?");
            }
        }

        private View createHeaderView(int rowCount, int colCount, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                TextView tv = (TextView) view;
                tv.setTextIsSelectable(false);
                tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
            }
            String s = tableHeaders[colCount];
            ((TextView) view).setText(s);
            return view;
        }

        private View createCellView(int rowCount, int colCount, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
				TextView tv = (TextView) view;
                tv.setTextAppearance(resElabDialog, android.R.style.TextAppearance_Medium);
                tv.setGravity(Gravity.CENTER);
            }

            if (rowCount < 0 || rowCount >= rows.size())
                return view;
            PoliItem item = rows.get(rowCount);
            String s = "";

            /// syncronizza con i titoli della lista
            TextView tv = (TextView) view;
            // Cell index 0 to 3 picks col1 to col4; any other index leaves the text empty.
            if (tv != null) {
                switch (colCount) {
                    case 0:
                        s = item.col1;
                        break;
                    case 1:
                        s = item.col2;
                        break;
                    case 2:
                        s = item.col3;
                        break;
                    case 3:
                        s = item.col4;
                        break;
                }
                tv.setText(s);
            }
            return view;
        }

        @Override public int getColumnWidth(int column) {
            return Math.round(columnWidths[column + 1] * density);
        }

        @Override public int getRowHeight(int row) {
            return Math.round((row == -1 ? 35 : 45) * density);
        }

        @Override public int getItemViewType(int rowCount, int colCount) {
            return rowCount == -1 ? -1 : colCount + 1;
        }
    }

	/**
	 * Label and value of one scrap row; dotState is 1 for green, 0 for red and -1 for no dot, as
	 * set by loadScraps.
	 */
	class ScrapItem {
		String label = "";
		String value = "";
		int dotState = -1;

		ScrapItem(String _label, String _value, int _dotState) {
			label = _label;
			value = _value;
			dotState = _dotState;
		}
	}

	//ScrapsTab
	public class ScrapAdapter extends BaseDataSource {
		private final float density;			//densità del display
		/**
		 * Four widths for columns -1 to 2; with getColumnCount 2 only the first three are reached.
		 */
		private final int[] columnWidths = new int[]{100, 100, 100, 100};
		private ArrayList<ScrapItem> rows;

		public ScrapAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<ScrapItem>();
		}

		public void addRow(String label, String value, int _dotState) {
			rows.add(new ScrapItem(label, value, _dotState));
		}

		@Override public int getRowCount() {
			return rows.size();
		}

		/**
		 * Types 0 and 1 are the text cells for label and value, type 2 the dot cell.
		 */
		@Override public int getViewTypeCount() {
			return 3;
		}

		@Override public int getColumnCount() {
			return 2;
		}

		/**
		 * Column -1 holds the label, column 0 the value and column 1 the dot, each shifted by one
		 * before reaching the create methods, so the scrap header array needs three entries.
		 */
		@Override
		public View getChildView(int rowCount, int colCount, View view, ViewGroup parent) {
			int cellId = getItemViewType(rowCount, colCount);
			switch (cellId) {
				case -1:
					return createHeaderView(rowCount, colCount + 1, view, parent);
				case 0:
				case 1:
					return createCellView(rowCount, colCount + 1, view, parent);
				case 2:
					return createDotView(rowCount, colCount + 1, view, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		private View createHeaderView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
				tv.setTextIsSelectable(false);
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
            }
			String s = tableHeaders[colCount];
			((TextView) view).setText(s);
			return view;
		}

		private View createCellView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
				TextView tv = (TextView) view;
				tv.setTextAppearance(resElabDialog, android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
			}

			if (rowCount < 0 || rowCount >= rows.size())
				return view;
			ScrapItem item = rows.get(rowCount);
			String s = "";

			/// syncronizza con i titoli della lista
			TextView tv = (TextView) view;
			if (tv != null) {
				switch (colCount) {
					case 0:
						s = item.label;
						break;
					case 1:
						s = item.value;
						break;
				}
				tv.setText(s);
			}
			return view;
		}

		@Override public int getColumnWidth(int column) {
			return Math.round(columnWidths[column + 1] * density);
		}

		private View createDotView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new ImageView(parent.getContext());
				ImageView iw = (ImageView)view;
				iw.setScaleType(ImageView.ScaleType.CENTER);
                ViewBackgroundHelper.setBackground(iw, getResources().getDrawable(R.drawable.ltm_meascell));
			}

			if (rowCount < 0 || rowCount >= rows.size())
				return view;

			/// syncronizza con i titoli della lista
			ScrapItem item = rows.get(rowCount);
			// Only dotState 0 and 1 set an image; for -1 nothing is set here.
			switch (item.dotState) {
				case 0:
					((ImageView) view).setImageResource(R.drawable.lcb_red_dot);
					break;
				case 1:
                    ((ImageView) view).setImageResource(R.drawable.lcb_green_dot);
					break;
			}
			return view;
		}

		@Override public int getRowHeight(int row) {
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override public int getItemViewType(int rowCount, int colCount) {
			return rowCount == -1 ? -1 : colCount + 1;
		}
	}

	/**
	 * Label and value of one result row; the label is a fixed resource text chosen by the PQR name
	 * in loadResults.
	 */
	class ResultItem {
		String label = "";
		String value = "";

		ResultItem(String _label, String _value) {
			label = _label;
			value = _value;
		}
	}

	//ResultTab
	public class QuotaResultAdapter extends BaseDataSource {
		private final float density;			//densità del display
		/**
		 * Three widths for columns -1 to 1; with getColumnCount 1 only the first two are reached.
		 */
		private final int[] columnWidths = new int[]{100, 100, 100};
		private ArrayList<ResultItem> rows;
		
		public QuotaResultAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<ResultItem>();
		}

		public void addRow(String label, String value) {
			rows.add(new ResultItem(label, value));
		}

		@Override public int getRowCount() {
			return rows.size();
		}

		/**
		 * Type 0 is the label cell in column -1 and type 1 the value cell in column 0.
		 */
		@Override public int getViewTypeCount() {
			return 2;
		}

		@Override public int getColumnCount() {
			return 1;
		}

		@Override
		public View getChildView(int rowCount, int colCount, View view, ViewGroup parent) {
			// A column other than -1 or 0 yields type 2 or more and throws.
			int cellId = getItemViewType(rowCount, colCount);
			switch (cellId) {
				case -1:
					return createHeaderView(rowCount, colCount + 1, view, parent);
				case 0:
				case 1:
					return createCellView(rowCount, colCount + 1, view, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		private View createHeaderView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(headerColor);
				TextView tv = (TextView) view;
				tv.setTextIsSelectable(false);
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
            }
			String s = tableHeaders[colCount];
			((TextView) view).setText(s);
			return view;
		}

		private View createCellView(int rowCount, int colCount, View view, ViewGroup parent) {
			if (view == null) {
				view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
				TextView tv = (TextView) view;
				tv.setTextAppearance(resElabDialog, android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
			}

			if (rowCount < 0 || rowCount >= rows.size())
				return view;
			ResultItem item = rows.get(rowCount);
			String s = "";

			/// syncronizza con i titoli della lista
			TextView tv = (TextView) view;
			if (tv != null) {
				switch (colCount) {
					case 0:
						s = item.label;
						break;
					case 1:
						s = item.value;
						break;
				}
				tv.setText(s);
			}
			return view;
		}

		/**
		 * Columns -1 and 0 each get 100 dp scaled by density.
		 */
		@Override public int getColumnWidth(int column) {
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override public int getRowHeight(int row) {
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override public int getItemViewType(int rowCount, int colCount) {
			return rowCount == -1 ? -1 : colCount + 1;
		}
	}
	
}	///ResElabPagePlaniFragment
