/*
 * Shows the quota results of an elaboration held by the hosting JDlgResElabMain: a grouped list of
 * entries and a data panel whose content depends on the selected entry. populateTable fills the
 * list from the host's native handle with a fixed group (item 100, children 101 and 102) and one
 * group per quota station whose children are that station's points. Selections arrive in
 * onSelectionChanged, which stores itemCode and subItemCode and calls refreshView; refreshView
 * hides every panel control, then fills dataList through one of the populate methods, shows a
 * station message in dataEdit, or shows codeCheckBox for a point. Each populate method parses
 * native text rows into CellTable, PolygonTable, ResultTable or ScrapTable sources collected by a
 * QuotaListAdapter whose mode picks the list it serves. The fragment-wide headers and headerColor
 * are written by the adapter's getView and read by the tables' header cells, and userTouched
 * separates user checkbox changes from the ones refreshView makes.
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
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment passes itself to tableHelper.attach in onCreateView; onSelectionChanged is the
 * SelectionListener callback that turns a pick in the grouped list into a refreshView call.
 */
public class ResElabPageQuotaFragment extends BaseFragment implements SelectionListener {

    /**
     * elenco di tutti i controlli del fragment
     */
    protected GroupedListController tableHelper;
    /**
     * Visible only when a station point is selected; its checked state and text come from the
     * point's code flags in refreshView, and a user toggle goes through checkedListener to
     * toggleCode.
     */
    protected CheckBox codeCheckBox;
    /**
     * Shown only for a station entry, holding a single message line chosen from the station's
     * native result rows.
     */
    protected EditText dataEdit;
    /**
     * Receives a new QuotaListAdapter from each populate method; refreshView clears the previous
     * adapter before a new one may be set, so a populate call that yields no tables leaves the
     * list empty.
     */
    protected ListView dataList;
    /**
     * Shared by every table class: QuotaListAdapter.getView stores the header array for its mode
     * here, and each buildHeaderCell reads headers[childPosition + 1], so the array must hold one
     * entry per column, header column included.
     */
    protected String[] headers;
    /**
     * Also written in QuotaListAdapter.getView and read when a table builds a new header cell, so
     * it must be set before any table is drawn.
     */
    protected int headerColor;

    /**
     * listener per tutti i controlli del fragment
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Set on every touch event, before the checkbox toggles and fires its change listener.
            ResElabPageQuotaFragment.this.userTouched = true;
            // Returning false leaves the event unconsumed, so the checkbox still handles the touch
            // and changes its checked state.
            return false;
        }
    };

    /**
     * Reacts only to changes that follow a touch; the checked state itself is not stored here but
     * recomputed by refreshView from the native code flags.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // refreshView clears userTouched before its own setChecked calls, so those
            // programmatic changes stop at this check and never reach toggleCode.
            if (ResElabPageQuotaFragment.this.userTouched) {
                // Consumed at once so that one touch triggers at most one toggle.
                ResElabPageQuotaFragment.this.userTouched = false;

                // The host is flagged as modified as soon as a user change is seen, before
                // toggleCode is called.
                ResElabPageQuotaFragment.this.host.dataModified = true;

                // itemCode 100 is the fixed calculation group, whose children are views rather
                // than points; a positive subItemCode means a point row, whose id is what
                // toggleCode acts on.
                if (itemCode != 100 && subItemCode > 0) {
                    toggleCode();
                }
            }
        }
    };

    // variabili di stato
    long itemCode = -1;
    /**
     * Child data of the current selection: 101 or 102 under group 100, a point id under a station,
     * and 0 for the group header rows added in populateTable.
     */
    long subItemCode = -1;

    /**
     * Set in onCreateView from getActivity(); supplies nativeHandle for every native query,
     * isCodeAuto and the dataModified flag.
     */
    JDlgResElabMain host = null;
    /**
     * True only between a touch on codeCheckBox and the next checked change handled by
     * checkedListener.
     */
    boolean userTouched = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pagequota, container, false);

        // The grouped list that tableHelper drives; its rows are added by populateTable.
        MercurioExpandableListView listView = rootView.findViewById(R.id.reselab_pagequota_list);

        // resi persistenti gli oggetti "tableHelper"
        // ad ogni riselezione del frammento si ripopola la lista...
        this.tableHelper = new GroupedListController();
        // Attached before populateTable runs, since populateTable writes its entries through
        // tableHelper.
        this.tableHelper.attach(getActivity().getBaseContext(), listView, this, savedInstanceState);

        // creo i controlli
        this.codeCheckBox = rootView.findViewById(R.id.reselab_pagequota_chkCode);
        this.dataEdit = rootView.findViewById(R.id.reselab_pagequota_edtData);
        this.dataList = rootView.findViewById(R.id.reselab_pagequota_listData);

        // imposto listener controlli
        this.codeCheckBox.setOnTouchListener(this.touchListener);
        this.codeCheckBox.setOnCheckedChangeListener(this.checkedListener);

        // ripristino lo stato
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; getLong yields 0 if a key is
            // absent.
            this.itemCode = savedInstanceState.getLong("iItemData");
            this.subItemCode = savedInstanceState.getLong("iSubItemData");
        }

        // riferimento all'oggetto chiamante
        this.host = (JDlgResElabMain) getActivity();

        // popolamento iniziale dello "listview"
        this.populateTable();

        // Builds the data panel for whatever selection state exists at this point, hiding every
        // panel control first.
        this.refreshView();

        // result
        return rootView;
    }       // end onCreateView

    /**
     * notifica modifica codifica ai dati selezionati
     *
     * @return false se non si puo' effettuare modifica
     */
    protected boolean toggleCode() {
        // controllo se la modifica e' consentita
        if (this.host.isCodeAuto()) {
            // Edits are refused while isCodeAuto() is true, and refreshView greys out the
            // checkbox in the same case.
            return false;
        }
        // All four native flag checks run on the point id before anything is changed, so the
        // branch below is chosen from the state at entry.
        boolean isCoded = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 2);
        boolean isUnCoded = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 1);
        boolean isDupped = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 32);
        boolean isNotDupped = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 31);

        // "priority" sulla codifica attiva
        int codeMask;

        // Only the first true check acts, in the order 2, 1, 32, 31; each branch calls Egn_SetCode
        // once and changes one bit of the Egn code mask. The first two branches set a bit with OR
        // and the last two clear the same bits with AND: for a mask of 0x00000010, the first
        // branch gives 0x04000010 and the third turns that back into 0x00000010, since 0xFBFFFFFF
        // is 0x04000000 inverted.
        if (isCoded) {
            NativeLibGmw2dtgn.Egn_SetCode(this.subItemCode, 2, false);
            // Read-modify-write: the current mask is fetched after Egn_SetCode and written back
            // with bit 0x04000000 added, keeping every other bit.
            codeMask = NativeLibGmw2dtgn.Egn_GetCodeEgn(this.subItemCode) | 0x04000000;
            NativeLibGmw2dtgn.Egn_SetCodeEgn(this.subItemCode, codeMask);
        } else if (isUnCoded) {
            NativeLibGmw2dtgn.Egn_SetCode(this.subItemCode, 1, false);
            // Same pattern as the first branch but with bit 0x02000000.
            codeMask = NativeLibGmw2dtgn.Egn_GetCodeEgn(this.subItemCode) | 0x02000000;
            NativeLibGmw2dtgn.Egn_SetCodeEgn(this.subItemCode, codeMask);
        } else if (isDupped) {
            NativeLibGmw2dtgn.Egn_SetCode(this.subItemCode, 2, true);
            // 0xFBFFFFFF has every bit set except 0x04000000, so the AND clears only that bit.
            codeMask = NativeLibGmw2dtgn.Egn_GetCodeEgn(this.subItemCode) & 0xFBFFFFFF;
            NativeLibGmw2dtgn.Egn_SetCodeEgn(this.subItemCode, codeMask);
        } else if (isNotDupped) {
            NativeLibGmw2dtgn.Egn_SetCode(this.subItemCode, 1, true);
            // 0xFDFFFFFF has every bit set except 0x02000000, so only that bit is cleared.
            codeMask = NativeLibGmw2dtgn.Egn_GetCodeEgn(this.subItemCode) & 0xFDFFFFFF;
            NativeLibGmw2dtgn.Egn_SetCodeEgn(this.subItemCode, codeMask);
        }

        // result
        return true;
    }       // end toggleCode

    /**
     * @brief Popolamento della lista dati.
     */
    public void populateTable() {
        // init variabili di stato
        this.itemCode = -1;
        this.subItemCode = -1;

        // pulizia lista espansa
        this.tableHelper.clearEntries();

		/*Quota dislivello*/
        String CalcQuota = getResources().getString(R.string.ResElab_PageQuota_Calc);
        // Header row of the fixed group: item data 100 with child data 0 and false as the last
        // argument, while every child row below passes true.
        this.tableHelper.addGroupEntry(CalcQuota,
                100,
                "",
                0,
                false);

        String Disl = getResources().getString(R.string.ResElab_PageQuota_Disl);
        // Child 101 makes refreshView show the difference cell tables built by populateCells.
        this.tableHelper.addGroupEntry(CalcQuota,
                100,
                Disl,
                101,
                true);

        String CalcPoli = getResources().getString(R.string.ResElab_PageQuota_CalcPoli);
        // Child 102 makes refreshView show the polygon tables built by populatePolygons.
        this.tableHelper.addGroupEntry(CalcQuota,
                100,
                CalcPoli,
                102,
                true);


        /*Legge le stazioni di quota*/

        int numStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(this.host.nativeHandle);
        // The native station index i is also the index for reading that station's points, so group
        // and children come from the same position in the native arrays.
        for (int i = 0; i < numStaQuota; i++) {
            // Each entry of the quota-station array is an elaboration record; the station itself
            // is reached through DatiStaElabor_GetSta below.
            long idStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(this.host.nativeHandle, i);

            //legge stazioni (anche se la stazione è di quota la sua relativa stazione deve sempre esistere)
            long idSta = NativeLibGmw4uclc.DatiStaElabor_GetSta(idStaQuota);

            //legge nome stazione
            String nomesta = NativeLibGmw2dtgn.Egn_GetNome(idSta);
            // The group title doubles as the key for the point entries added under it, so stations
            // with the same name would share one title.
            String nomestaz = getResources().getString(R.string.ResElab_PageQuota_Staz) + " : " + nomesta;
            // The flagged variant marks station group headers; their child data is 0, which
            // refreshView treats as a station-only selection.
            this.tableHelper.addGroupEntryFlagged(nomestaz,
                    idSta,
                    "",
                    0,
                    false, true);

			/*legge le punquote*/
            int numPuntiQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunArSize(this.host.nativeHandle, i);
            for (int j = 0; j < numPuntiQuota; j++) {
                // Like stations, each point entry is an elaboration record that yields the real
                // point id through DatiPunElabor_GetPun.
                long idPtQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunAt(this.host.nativeHandle, i, j);

                //legge punti
                long idPt = NativeLibGmw4uclc.DatiPunElabor_GetPun(idPtQuota);

                //legge nome punto
                String nomept = NativeLibGmw2dtgn.Egn_GetNome(idPt);
                // Selecting this row reports the pair (station id, point id) to
                // onSelectionChanged, which refreshView uses to show the point's checkbox and
                // scraps.
                this.tableHelper.addGroupEntry(nomestaz,
                        idSta,
                        nomept,
                        idPt,
                        true);
            }

        }

        // espansione dei gruppi
        this.tableHelper.expandAll();

        // evidenziazione opzione scelta...
        this.tableHelper.selectChild(0, -1);
    }       // end populateTable

    //riempimento tabella dislivello
    protected void populateCells() {
        // Mode 0 makes the adapter serve cellTables; rows gather in the current CellTable until a
        // MEDIA row closes it.
        QuotaListAdapter quotaList = new QuotaListAdapter(0);
        // The host serves as Context so the table can read the display density.
        CellTable cellTable = new CellTable(this.host);

        // Each row is one text line of the difference output, read by index from the native
        // handle.
        int size = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibQuot_Size(this.host.nativeHandle);
        for (int Riga = 0; Riga < size; Riga++) {

            String strRiga = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelRibQuot_At(this.host.nativeHandle, Riga);

            // Any row containing "Staz" is skipped before parsing.
            if (strRiga.contains("Staz")) {
                continue;     // la riga della stazione non mi interessa
            }
            // Each row is split on single spaces after trimming, giving up to three tokens: code,
            // first point and difference. For "  A12 P7 1.234 *", the code is "A12", pt1 "P7",
            // dislivello "1.234", and validata is false because the remainder contains '*'.
            String codePtStaQuota = "";
            String pt1 = "";
            String dislivello = "";

            strRiga = strRiga.trim();                                        //rimuove spazi
            int brm = strRiga.indexOf(' ');
            // A row with one token carries no data for the table and is skipped.
            if (brm < 0) {
                continue;
            }


            // brm is the index of the first space, so the substring holds the first token without
            // the separator.
            codePtStaQuota = strRiga.substring(0, brm);

			/* pt1 */
            strRiga = strRiga.substring(brm + 1);
            // Trimming again absorbs runs of several spaces between tokens.
            strRiga = strRiga.trim();                                        //rimuove spazi

            brm = strRiga.indexOf(' ');
            // Two tokens: only a MEDIA row is used, its second token becoming the difference
            // value; any other two-token row is dropped.
            if (brm < 0) {
                // riga della media: chiude la tabella corrente
                if (codePtStaQuota.compareTo("MEDIA") == 0) {
                    dislivello = strRiga.trim();
                    // The MEDIA row gets an empty point name and flag false, so its dot is drawn
                    // red by CellTable.buildDotCell.
                    cellTable.addRow(codePtStaQuota,
                            "",
                            dislivello,
                            false);
                    // The MEDIA row closes the table: it is handed to the adapter and a fresh
                    // table is started, so rows after the last MEDIA row are never added to the
                    // adapter.
                    quotaList.addTable(cellTable);

                    cellTable = new CellTable(this.host);
                }
                continue;
            }

            pt1 = strRiga.substring(0, brm);

			/*dislivello*/
            strRiga = strRiga.substring(brm + 1);
            strRiga = strRiga.trim();                                        //rimuove spazi
            // Without a further space, the whole remainder is the difference value and the row
            // counts as validated.
            dislivello = strRiga;
            boolean validata = true;

            brm = strRiga.indexOf(' ');
            if (brm >= 0) {
                dislivello = strRiga.substring(0, brm);
                // With a further space, only the third token is the value, and the row is
                // validated only if no '*' appears anywhere after the point token.
                validata = (strRiga.indexOf('*') == -1);
            }

            // The validated flag later chooses a green or red dot in the table's last column.
            cellTable.addRow(codePtStaQuota,
                    pt1,
                    dislivello,
                    validata);
        }           //end for riempimento cellTable


        // With no tables the adapter is not installed, leaving the list cleared by refreshView.
        if (quotaList.getCount() > 0) {
            this.dataList.setAdapter(quotaList);
        }

    }       //end populateCells

    void populatePolygons() {
        // Mode 1: polygonTables and the parallel labels and details lists back this adapter.
        QuotaListAdapter quotaList = new QuotaListAdapter(1);
        PolygonTable polygonTable = new PolygonTable(this.host);

        // Pol, PolData1 and PolData2 carry over between rows, so a P12 row uses the name from the
        // latest P11 row and each polygon takes the latest PolData1 and PolData2.
        String Pol = "";
        String tollOut;
        String tollIn = "";
        String PolData1 = "";
        String PolData2 = "";


        int size = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolQuot_Size(this.host.nativeHandle);
        for (int Riga = 0; Riga < size; Riga++) {

            String strRiga = NativeLibGmw4uclc.CDtStaElabor_GetOutputCelPolQuot_At(this.host.nativeHandle, Riga);


            // The prefix before the first '_' selects the row kind; rows without '_' are ignored.
            int brm = strRiga.indexOf('_');
            if (brm < 0) {
                continue;
            }


            String numRiga = strRiga.substring(0, brm);


            if (numRiga.compareTo("P11") == 0) {
                brm += 1;
                // P11 holds the polygon name, kept for the P12 row that follows.
                Pol = strRiga.substring(brm);
            } else if (numRiga.compareTo("P12") == 0) {
                brm += 1;
                String DimPol = strRiga.substring(brm);
                String PolData = getResources().getString(R.string.ResElab_PageQuota_PoliData1);
                // Locale.US keeps number formatting independent of the device locale; the format
                // string takes the name and dimension in that order.
                PolData = String.format(Locale.US, PolData, Pol, DimPol);

                PolData1 = PolData;
            } else if (numRiga.compareTo("P21") == 0) {
                brm += 1;
                String TablePol = strRiga.substring(brm);

                // A P21 row is a list of ';'-terminated fields; the loop fills up to four slots,
                // though only the first two become table columns. For "A; B;C;D;" Point holds "A",
                // " B", "C" and "D", and the row added is ("A", "B").
                String Point[] = new String[4];

                int nimpo = 0;
                for (int i = 0; i < 4; i++) {
                    // Each pass looks for the next separator in the shrinking remainder; when none
                    // is left, the remaining passes change nothing.
                    brm = TablePol.indexOf(';');
                    if (brm >= 0) {
                        Point[nimpo] = TablePol.substring(0, brm);
                        if (brm < TablePol.length()) {
                            brm += 1;
                            TablePol = TablePol.substring(brm);
                        }
                        nimpo++;
                    }

                }

                polygonTable.addRow(Point[0].trim(),
                        Point[1].trim());
            } else if (numRiga.compareTo("P51") == 0 || numRiga.compareTo("P52") == 0) {
                brm += 1;
                String TollInOut = strRiga.substring(brm);

                // The part before ';' fills the first slot of the PoliData2 format, the label the
                // second, and the part after ';' the third.
                brm = TollInOut.indexOf(';');
                if (brm >= 0) {
                    tollOut = TollInOut.substring(0, brm).trim();
                    brm += 1;
                    tollIn = TollInOut.substring(brm).trim();

                    String PolData = getResources().getString(R.string.ResElab_PageQuota_PoliData2);
                    String strTollInOut;
                    if (numRiga.compareTo("P51") == 0) {
                        strTollInOut = getResources()
                                .getString(R.string.ResElab_PageQuota_TollOut);
                    } else {
                        strTollInOut = getResources()
                                .getString(R.string.ResElab_PageQuota_TollIn);
                    }

                    // The chosen label text inside PolData2 is what QuotaListAdapter.getView
                    // searches for to pick a red or green dot.
                    PolData = String.format(Locale.US, PolData, tollOut, strTollInOut, tollIn);

                    PolData2 = PolData;

                }

                // The polygon is added whether or not the ';' split succeeded; without it,
                // PolData2 keeps its value from the previous polygon, or empty for the first.
                quotaList.addPolygon(polygonTable, PolData1, PolData2);
                // A new table starts for the next polygon's P21 rows.
                polygonTable = new PolygonTable(this.host);

            }
        }           //end for riempimento polygonTable


        if (quotaList.getCount() > 0) {
            this.dataList.setAdapter(quotaList);
        }

    }       //end populatePolygons

    //riempimento tabella risultati
    protected void populateResults(long handle) {
        // Mode 3: resultTables and labels back this adapter, one label per result table.
        QuotaListAdapter quotaList = new QuotaListAdapter(3);
        ResultTable resultTable = new ResultTable(this.host);

        int size = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(handle);
        String Poly1 = "";

        // Counting starts at 1, so the row at index 0 is never parsed here.
        for (int Riga = 1; Riga < size; Riga++) {

            String strRiga = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(handle, Riga);


            int brm = strRiga.indexOf('_');
            if (brm < 0) {
                continue;
            }

            String numRiga = strRiga.substring(0, brm);

            // PQR11 to PQR14 only set the label for the next result table; nothing is added until
            // a PQR51 row.
            if (numRiga.compareTo("PQR11") == 0 ||
                    numRiga.compareTo("PQR12") == 0 ||
                    numRiga.compareTo("PQR13") == 0 ||
                    numRiga.compareTo("PQR14") == 0) {
                if (numRiga.compareTo("PQR11") == 0) {
                    String FormToGo;
                    FormToGo = getResources().getString(R.string.ResElab_PagePlaniQuota_Result1);
                    brm += 1;
                    String point = strRiga.substring(brm);
                    // The text after '_' is placed into the Result1 format, with Locale.US for
                    // number formatting.
                    FormToGo = String.format(Locale.US, FormToGo, point);
                    Poly1 = FormToGo;
                } else if (numRiga.compareTo("PQR12") == 0) {
                    Poly1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result2);
                } else if (numRiga.compareTo("PQR13") == 0) {
                    Poly1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result3);
                } else if (numRiga.compareTo("PQR14") == 0) {
                    Poly1 = getResources().getString(R.string.ResElab_PagePlaniQuota_Result4);
                }
            } else if (numRiga.compareTo("PQR51") == 0) {
                // PQR51 adds the single data row, labelled by the last Poly1, and closes the
                // table. For "PQR11_P5" followed by "PQR51_0.012", the table gets one row with the
                // Result_Data1 label and "0.012", titled by Result1 formatted with "P5".
                brm += 1;
                String DimPol2 = strRiga.substring(brm);

                resultTable.addRow(getResources().getString(R.string.ResElab_PageQuota_Result_Data1),
                        DimPol2);
                quotaList.addResult(resultTable, Poly1);
                resultTable = new ResultTable(this.host);
            }
        }           //end for riempimento resultTable


        if (quotaList.getCount() > 0) {
            this.dataList.setAdapter(quotaList);
        }


    }   //end populateResults

    void populateScraps(long handle) {
        // Mode 4: scrapTables and labels back this adapter.
        QuotaListAdapter quotaList = new QuotaListAdapter(4);
        ScrapTable scrapTable = new ScrapTable(this.host);

        int size = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(handle);
        // Counting starts at 1 because refreshView already compared row 0 to the CodScarti string
        // before calling this method.
        for (int Riga = 1; Riga < size; Riga++) {

            String strRiga = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(handle, Riga);


            int brm = strRiga.indexOf('_');
            if (brm < 0) {
                continue;
            }

            String numRiga = strRiga.substring(0, brm);

            if (numRiga.compareTo("QS11") == 0 || numRiga.compareTo("QS12") == 0) {
                brm += 1;
                String ScartoLS = strRiga.substring(brm);
                ScartoLS = ScartoLS.trim();
                // QS11 gives colour code 1 (green dot) and QS12 gives 0 (red dot) in
                // ScrapTable.buildDotCell.
                int value = (numRiga.compareTo("QS11") == 0) ? 1 : 0;
                scrapTable.addRow(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data1),
                        ScartoLS,
                        value);
            } else if (numRiga.compareTo("QS21") == 0) {
                brm += 1;
                String ScartoLT = strRiga.substring(brm);
                ScartoLT = ScartoLT.trim();
                // Colour code -1 matches no case in ScrapTable.buildDotCell, so no dot image is
                // set for this row.
                scrapTable.addRow(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data2),
                        ScartoLT,
                        -1);
            } else if (numRiga.compareTo("QS31") == 0) {
                brm += 1;
                String ScartoSL = strRiga.substring(brm);
                ScartoSL = ScartoSL.trim();
                scrapTable.addRow(getResources().getString(R.string.ResElab_PageQuota_Scarti_Data3),
                        ScartoSL,
                        -1);
                // QS31 is the last row of a scrap block: the table is added under the fixed Scarti
                // label and a new table starts.
                quotaList.addScrap(scrapTable, getResources().getString(R.string.ResElab_PageQuota_Scarti));
                scrapTable = new ScrapTable(this.host);
            }
        }       //end for riempimento scrapTable


        if (quotaList.getCount() > 0) {
            this.dataList.setAdapter(quotaList);
        }


    }   //end populateScraps

    /**
     * @brief Gestione della visualizzazione del pannello dati.
     */
    protected void refreshView() {
        // reset del flag
        this.userTouched = false;

        // azzero la visibilita' iniziale di tutti i campi dati
        this.codeCheckBox.setVisibility(View.GONE);
        this.dataEdit.setVisibility(View.GONE);
        this.dataList.setVisibility(View.GONE);

        this.dataEdit.setText("");
        // The cast holds because only QuotaListAdapter instances are set on dataList; clear
        // empties the list for the adapter's mode and notifies the view.
        if (this.dataList.getAdapter() != null) ((QuotaListAdapter) this.dataList.getAdapter()).clear();

        // in base al tipo di dato selezionato...
        if (this.itemCode == 100) {
            // Only children 101 and 102 have content; the group header row (child data 0) leaves
            // the panel empty.
            switch ((int) subItemCode) {
                case 101:
                    this.dataList.setVisibility(View.VISIBLE);
                    populateCells();
                    break;
                case 102:
                    this.dataList.setVisibility(View.VISIBLE);
                    populatePolygons();
                    break;

            }               //end switch (subItemCode)
        } else if (this.itemCode > 0 && this.subItemCode > 0) {
            String strData;
            this.codeCheckBox.setVisibility(View.VISIBLE);
            // While isCodeAuto() is true, the checkbox cannot be clicked and is drawn at half
            // opacity.
            this.codeCheckBox.setClickable(!this.host.isCodeAuto());
            this.codeCheckBox.setAlpha(this.host.isCodeAuto() ? 0.5f : 1.0f);

            boolean isCoded = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 2);
            boolean isUnCoded = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 1);
            boolean isDupped = NativeLibGmw2dtgn.Egn_IsCoded(this.subItemCode, 32);

            // Checked when flag 2 or 1 holds, with PO text for 2 and QU text otherwise; unchecked
            // otherwise, with PO text when flag 32 holds and QU text otherwise.
            if (isCoded || isUnCoded) {
                strData = getResources().getString(isCoded ? R.string.ResElab_PageQuota_PO : R.string.ResElab_PageQuota_QU);
                this.codeCheckBox.setText(strData);
                this.codeCheckBox.setChecked(true);
            } else {
                strData = getResources().getString(isDupped ? R.string.ResElab_PageQuota_PO : R.string.ResElab_PageQuota_QU);
                this.codeCheckBox.setText(strData);
                this.codeCheckBox.setChecked(false);
            }

            // The native arrays are indexed, not keyed, so the station index and then the point
            // index are found by comparing ids, as populateTable produced them.
            int numStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(this.host.nativeHandle);
            for (int i = 0; i < numStaQuota; i++) {
                long idStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(this.host.nativeHandle, i);

				/*serve idSta*/
                long idSta = NativeLibGmw4uclc.DatiStaElabor_GetSta(idStaQuota);

                if (itemCode == idSta) {
                    int numPtQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunArSize(this.host.nativeHandle, i);
                    for (int j = 0; j < numPtQuota; j++) {
                        long idPtQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotPunAt(this.host.nativeHandle, i, j);

                        long idPt = NativeLibGmw4uclc.DatiPunElabor_GetPun(idPtQuota);

                        if (subItemCode == idPt) {

							/*scarti pt*/
                            int DatiPtQuotaSize2 = NativeLibGmw4uclc.DatiPunElabor_RisCalc_Size(idPtQuota);
                            // Scraps are shown only when the first result row equals the CodScarti
                            // string; populateScraps then parses from row 1.
                            if (DatiPtQuotaSize2 > 0) {
                                String Data2 = NativeLibGmw4uclc.DatiPunElabor_RisCalc_At(idPtQuota, 0);
                                if (Data2.compareTo(getResources().getString(R.string.ResElab_PageQuota_CodScarti)) == 0) {
                                    this.dataList.setVisibility(View.VISIBLE);
                                    populateScraps(idPtQuota);
                                }
                            }
                            // Returns once the selected point is found, whether or not it had
                            // scraps.
                            return;
                        }
                    }

                    // Returns after the matching station even if none of its points matched
                    // subItemCode.
                    return;
                }
            }
        } else if (this.itemCode > 0) {
            int numStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaArSize(this.host.nativeHandle);
            for (int i = 0; i < numStaQuota; i++) {
                long idStaQuota = NativeLibGmw4uclc.CDtStaElabor_GetQuotStaAt(this.host.nativeHandle, i);
                long idSta = NativeLibGmw4uclc.DatiStaElabor_GetSta(idStaQuota);
                if (itemCode == idSta) {

                    int DatiStaQuotaSize = NativeLibGmw4uclc.DatiStaElabor_RisCalc_Size(idStaQuota);
                    // Every result row is compared, so a later matching message row overwrites
                    // dataEdit's text, and a result row loads the list.
                    for (int k = 0; k < DatiStaQuotaSize; k++) {
                        String DatiStaQuota = NativeLibGmw4uclc.DatiStaElabor_RisCalc_At(idStaQuota, k);

                        if (DatiStaQuota.compareTo(getResources().getString(R.string.ResElab_PageQuota_CodNo)) == 0) {  //quota no
                            this.dataEdit.setVisibility(View.VISIBLE);
                            this.dataEdit.setText(getResources().getString(R.string.ResElab_PageQuota_No));
                        } else if (DatiStaQuota.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodDupp)) == 0) {    //quota in dupplicato
                            this.dataEdit.setVisibility(View.VISIBLE);
                            this.dataEdit.setText(getResources().getString(R.string.ResElab_PagePlaniQuota_Dupp));
                        } else if (DatiStaQuota.compareTo(getResources().getString(R.string.ResElab_PagePlaniQuota_CodResult)) == 0) {
                            this.dataList.setVisibility(View.VISIBLE);
                            populateResults(idStaQuota);
                        }

                    }


                    return;
                }
            }
        }
    }       // end refreshView


    /**
     * selezione elemento lista
     */
    @Override
    public void onSelectionChanged(boolean reset, long itemData, long subItemData) {
        // flag
        boolean changed = reset || this.itemCode != itemData || this.subItemCode != subItemData;

        // stato ausiliario
        this.itemCode = itemData;
        // The ids are stored even when nothing changed.
        this.subItemCode = subItemData;

        // refresh del pannello dati
        if (changed) {
            // Rebuilds the panel only for a real change, avoiding repeated native queries on
            // repeated picks.
            this.refreshView();
        }
    }       // end onSelectionChanged

    /**
     * salvataggio dello stato di serializzazione del frammento
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // chiamata della base
        super.onSaveInstanceState(outState);

        // persisto gli elementi di seguito necessari al ripristino dello stato
        outState.putLong("iItemData", this.itemCode);
        // Same keys as read back in onCreateView.
        outState.putLong("iSubItemData", this.subItemCode);
    }       // end onSaveInstanceState

    /**
     * One adapter is built per populate call, and its mode selects which table list it serves: 0
     * cells, 1 polygons, 3 results, 4 scraps. labels is shared by modes 1, 3 and 4 and kept at the
     * same index as the table list; details is filled only in mode 1.
     */
    class QuotaListAdapter extends BaseAdapter {
        /**
         * These fields are rebound in every getView call, so they hold the views of the row bound
         * most recently; clear uses firstEdit and secondEdit from it.
         */
        protected TableFixHeaders tableData;
        protected EditText firstEdit;
        protected EditText secondEdit;
        protected EditText thirdEdit;
        protected EditText fourthEdit;

        protected int mode;

        protected ArrayList<CellTable> cellTables;
        protected ArrayList<PolygonTable> polygonTables;
        protected ArrayList<ResultTable> resultTables;
        protected ArrayList<ScrapTable> scrapTables;

        protected ArrayList<String> labels;
        protected ArrayList<String> titles;
        protected ArrayList<String> footers;
        protected ArrayList<String> details;

        public QuotaListAdapter(int Mode) {

            // Any other mode gives a count of 0, so the list shows nothing.
            this.mode = Mode; //mode pari a 0 per quota disl, 1 per poli, 3 per result;4 per scarti
            this.cellTables = new ArrayList<CellTable>();
            this.polygonTables = new ArrayList<PolygonTable>();
            this.resultTables = new ArrayList<ResultTable>();
            this.scrapTables = new ArrayList<ScrapTable>();

            this.labels = new ArrayList<String>();
            this.titles = new ArrayList<String>();
            this.footers = new ArrayList<String>();
            this.details = new ArrayList<String>();

        }

        /**
         * Builds one list row holding a table for one position; the row layout is inflated only
         * when there is no recycled view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = host.getLayoutInflater();
                v = vi.inflate(R.layout.lto_reselab_listrow, parent, false);
            }

            this.tableData = v.findViewById(R.id.reselab_listrow_tableData);
            this.firstEdit = v.findViewById(R.id.reselab_listrow_edtData1);
            this.secondEdit = v.findViewById(R.id.reselab_listrow_edtData2);
            this.thirdEdit = v.findViewById(R.id.reselab_listrow_edtData3);
            this.fourthEdit = v.findViewById(R.id.reselab_listrow_edtData4);


            // prepara il colore di sfondo (delle righe)
            headerColor = getResources().getColor(R.color.custbtn_blue25);
            if (this.mode == 0) {

                // Mode 0 rows show only the table, without label fields.
                this.firstEdit.setVisibility(View.GONE);
                this.secondEdit.setVisibility(View.GONE);
                this.thirdEdit.setVisibility(View.GONE);
                this.fourthEdit.setVisibility(View.GONE);

                headers = getResources().getStringArray(R.array.reselabquota_disl_TableHeaders);

                CellTable cellTable = this.cellTables.get(position);
                this.tableData.setAdapter(cellTable);
            } else if (this.mode == 1) {

                // Mode 1 shows the polygon label in firstEdit and the tolerance line in
                // fourthEdit, framed with the white cell background.
                this.firstEdit.setVisibility(View.VISIBLE);
                this.secondEdit.setVisibility(View.GONE);
                this.thirdEdit.setVisibility(View.GONE);
                this.fourthEdit.setVisibility(View.VISIBLE);
                this.fourthEdit.setBackgroundResource(R.drawable.lbs_cell_shape_white);
                // The padding is read after the new background is applied and written back with
                // the bottom fixed at 3 pixels.
                int paddingTop = this.fourthEdit.getPaddingTop();
                int paddingLeft = this.fourthEdit.getPaddingLeft();
                int paddingRight = this.fourthEdit.getPaddingRight();
                this.fourthEdit.setPadding(paddingLeft, paddingTop, paddingRight, 3);

                this.firstEdit.setText(this.labels.get(position).toString());

                String detailText = this.details.get(position).toString();
                Drawable greenDot = getResources().getDrawable(R.drawable.lcb_green_dot);
                Drawable redDot = getResources().getDrawable(R.drawable.lcb_red_dot);

                // Dot colour comes from which tolerance label populatePolygons formatted into the
                // detail text.
                int tollInFound = detailText.indexOf(
                        getResources().getString(R.string.ResElab_PageQuota_TollIn));
                int tollOutFound = detailText.indexOf(
                        getResources().getString(R.string.ResElab_PageQuota_TollOut));

                if (tollInFound != -1) {
                    this.fourthEdit.setCompoundDrawablesWithIntrinsicBounds(greenDot, null, null, null);
                }
                // Applied after the green check, so red wins if both labels appear in the text.
                if (tollOutFound != -1) {
                    this.fourthEdit.setCompoundDrawablesWithIntrinsicBounds(redDot, null, null, null);
                }
                // The two leading spaces separate the text from the dot drawable.
                this.fourthEdit.setText("  " + detailText);


                // Polygon tables use their own header array, read by PolygonTable.buildHeaderCell.
                headers = getResources().getStringArray(R.array.reselabquota_poli_TableHeaders);

                PolygonTable polygonTable = this.polygonTables.get(position);
                this.tableData.setAdapter(polygonTable);
            } else if (this.mode == 3) {

                // Result rows show the label in firstEdit and a one-row table.
                this.firstEdit.setVisibility(View.VISIBLE);
                this.secondEdit.setVisibility(View.GONE);
                this.thirdEdit.setVisibility(View.GONE);
                this.fourthEdit.setVisibility(View.GONE);

                this.firstEdit.setText(this.labels.get(position).toString());


                headers = getResources().getStringArray(R.array.reselabquota_result_TableHeaders);


                ResultTable resultTable = this.resultTables.get(position);
                this.tableData.setAdapter(resultTable);

            } else if (this.mode == 4) {

                // Scrap rows show the fixed Scarti label and the scrap table.
                this.firstEdit.setVisibility(View.VISIBLE);
                this.secondEdit.setVisibility(View.GONE);
                this.thirdEdit.setVisibility(View.GONE);
                this.fourthEdit.setVisibility(View.GONE);

                this.firstEdit.setText(this.labels.get(position).toString());


                headers = getResources().getStringArray(R.array.reselabquota_scarti_TableHeaders);

                ScrapTable scrapTable = this.scrapTables.get(position);
                this.tableData.setAdapter(scrapTable);

            }
            return v;
        }


        /**
         * Mode 0 tables carry no label, so labels stays empty in that mode.
         */
        public void addTable(CellTable Table) {
            this.cellTables.add(Table);
        }

        /**
         * Label, detail and table are appended together, keeping the three lists at matching
         * indexes for getView.
         */
        public void addPolygon(PolygonTable Polygon, String label, String detail) {

            this.labels.add(label);
            this.details.add(detail);
            this.polygonTables.add(Polygon);

        }

        /**
         * Appends label and table together, so both lists keep the same index in mode 3.
         */
        public void addResult(ResultTable Result, String label) {
            this.labels.add(label);
            this.resultTables.add(Result);
        }

        /**
         * Appends label and table together, so both lists keep the same index in mode 4.
         */
        public void addScrap(ScrapTable Result, String label) {
            this.labels.add(label);
            this.scrapTables.add(Result);
        }

        @Override
        public int getCount() {
            // Only the table list of the adapter's mode counts; label lists are not consulted.
            if (this.mode == 0) {
                return this.cellTables.size();
            } else if (this.mode == 1) {
                return this.polygonTables.size();
            } else if (this.mode == 3) {
                return this.resultTables.size();
            } else if (this.mode == 4) {
                return this.scrapTables.size();
            } else {
                return 0;
            }
        }

        /**
         * Called by refreshView on the old adapter before a new one is built; it empties only the
         * table list of this adapter's mode.
         */
        public void clear() {
            if (firstEdit != null) {
                firstEdit.setText("");
            }
            if (secondEdit != null) {
                secondEdit.setText("");
            }
            if (this.mode == 0) {
                this.cellTables.clear();
            } else if (this.mode == 1) {
                this.polygonTables.clear();
            } else if (this.mode == 3) {
                this.resultTables.clear();
            } else if (this.mode == 4) {
                this.scrapTables.clear();
            }
            // Tells the ListView the data changed, so it redraws with the emptied list.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if ((position < 0) || (position >= getCount())) {
                return null;
            }
            if (this.mode == 0) {
                return this.cellTables.get(position);
            } else if (this.mode == 1) {
                return this.polygonTables.get(position);
            } else if (this.mode == 3) {
                return this.resultTables.get(position);
            } else if (this.mode == 4) {
                return this.scrapTables.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Out-of-range positions give id 0; in range, the id is the table object's hashCode.
            if ((position < 0) || (position >= getCount())) {
                return 0;
            }
            if (this.mode == 0) {
                return this.cellTables.get(position).hashCode();
            } else if (this.mode == 1) {
                return this.polygonTables.get(position).hashCode();
            } else if (this.mode == 3) {
                return this.resultTables.get(position).hashCode();
            } else if (this.mode == 4) {
                return this.scrapTables.get(position).hashCode();
            } else {
                return 0;
            }
        }

    }       // end class QuotaListAdapter


    /**
     * A data source for one polygon with a label and a value column; the getChildView switch
     * accepts value types 0 and 1 only, that is childPosition -1 and 0, which buildValueCell maps
     * to label and value.
     */
    public class PolygonTable extends BaseDataSource {

        /**
         * Screen density converts the dp sizes below to pixels.
         */
        private final float density;

        /**
         * Indexed with column + 1, so the header column -1 uses index 0.
         */
        private final int[] columnWidths = {100, 100, 100};

        private ArrayList<PolygonEntry> rows;

        public PolygonTable(Context context) {
            this.rows = new ArrayList<PolygonEntry>();
            this.density = context.getResources().getDisplayMetrics().density;
        }

        public void addRow(String label, String detail) {
            this.rows.add(new PolygonEntry(label, detail));
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            View outputView;
            switch (getItemViewType(groupPosition, childPosition)) {
                case -1:
                    // childPosition is shifted by one so that it indexes headers and the entry
                    // fields from 0.
                    outputView = this.buildHeaderCell(groupPosition, childPosition + 1, view, parent);
                    break;
                case 0:
                case 1:
                    outputView = this.buildValueCell(groupPosition, childPosition + 1, view, parent);
                    break;
                default:
                    // Any view type beyond the two value columns raises a RuntimeException.
                    throw new RuntimeException("wtf?");
            }

            return outputView;
        }

        /**
         * Styling is applied only to a newly created view; a recycled view keeps its style and
         * only gets new text.
         */
        private View buildHeaderCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                TextView textView = ((TextView) view);
                textView.setTextIsSelectable(false);
                textView.setTextAppearance(parent.getContext(),
                        android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }
            ((TextView) view).setText(headers[childPosition]);

            return view;
        }

        /**
         * Background and text style are set once when the view is created; the text is reset on
         * every call.
         */
        private View buildValueCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
                TextView textView = ((TextView) view);
                textView.setTextAppearance(host,
                        android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);
            }

            // Rows outside the list keep whatever text the recycled view had.
            if ((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                PolygonEntry cellEntry = this.rows.get(groupPosition);
                TextView valueText = (TextView) view;

                if (valueText != null) {
                    String text = "";

                    switch (childPosition) {
                        case 0:
                            text = cellEntry.label;
                            break;
                        case 1:
                            text = cellEntry.value;
                            break;
                    }

                    valueText.setText(text);
                }
            }

            // result
            return view;
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            // At density 2.0 a 100 dp column becomes 200 pixels.
            return Math.round(this.columnWidths[groupPosition + 1] * this.density);
        }

        @Override
        public int getRowHeight(int groupPosition) {
            // The header row (-1) is 35 dp and every data row 45 dp; at density 1.5 that gives 53
            // and 68 pixels after Math.round.
            return Math.round((groupPosition == -1 ? 35 : 45) * this.density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            if (groupPosition == -1) {
                return -1;
            } else {
                // Header row cells get type -1; other cells get column + 1, so column -1 is type 0
                // and column 0 is type 1.
                return childPosition + 1;
            }
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }       //end class PolygonTable


    /**
     * A data source for one block of difference rows, with code, point name and difference as text
     * columns and a validation dot as the last column.
     */
    public class CellTable extends BaseDataSource {
        private final float density;
        /**
         * Row index 2 is never changed from this value; its cells get no cell background and its
         * dot cell no image.
         */
        private int highlightRow = 2;

        private final int[] columnWidths = new int[]{100, 100, 100, 100, 100};

        private ArrayList<CellEntry> rows;

        public CellTable(Context context) {
            this.rows = new ArrayList<CellEntry>();
            this.density = context.getResources().getDisplayMetrics().density;

        }

        public void addRow(String label, String Name, String Quota, boolean flag) {
            this.rows.add(new CellEntry(label, Name, Quota, flag));
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            View outputView;
            switch (getItemViewType(groupPosition, childPosition)) {
                case -1:
                    // Type -1 is the header row; types 0 to 2 are the three text columns, type 3
                    // the dot column.
                    outputView = this.buildHeaderCell(groupPosition, childPosition + 1, view, parent);
                    break;
                case 0:
                case 1:
                case 2:
                    outputView = this.buildValueCell(groupPosition, childPosition + 1, view, parent);
                    break;
                case 3:
                    outputView = this.buildDotCell(groupPosition, childPosition + 1, view, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            return outputView;
        }

        private View buildHeaderCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                TextView textView = ((TextView) view);
                textView.setTextIsSelectable(false);
                textView.setTextAppearance(parent.getContext(),
                        android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }
            ((TextView) view).setText(headers[childPosition]);

            return view;
        }

        private View buildValueCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new TextView(parent.getContext());
                TextView textView = ((TextView) view);
                textView.setTextAppearance(host,
                        android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);

                // The background is applied only when the view is created, based on the row it is
                // first created for.
                if (this.highlightRow != groupPosition) {
                    ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
                }
            }

            if ((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                CellEntry cellEntry = this.rows.get(groupPosition);
                TextView valueText = (TextView) view;

                if (valueText != null) {
                    String text = "";

                    // After the shift, 0 is the code column, 1 the point name and 2 the difference
                    // value.
                    switch (childPosition) {
                        case 0:
                            text = cellEntry.code;
                            break;
                        case 1:
                            text = cellEntry.name;
                            break;
                        case 2:
                            text = cellEntry.detail;
                            break;
                    }

                    valueText.setText(text);
                }
            }

            // result
            return view;
        }

        /**
         * The dot column shows green for a validated row and red otherwise; MEDIA rows are added
         * with false and show red.
         */
        private View buildDotCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new ImageView(parent.getContext());
                ImageView imageView = ((ImageView) view);
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                if (this.highlightRow != groupPosition) {
                    ViewBackgroundHelper.setBackground(imageView, getResources().getDrawable(R.drawable.ltm_meascell));
                    // A new view starts with a green dot, replaced below according to the row's
                    // flag.
                    imageView.setImageResource(R.drawable.lcb_green_dot);
                }
            }

            if ((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                // The highlighted row keeps whatever image the view had.
                if (this.highlightRow != groupPosition) {
                    CellEntry cellEntry = this.rows.get(groupPosition);
                    ImageView imageView = ((ImageView) view);

                    int value;

                    value = (cellEntry.flagged) ? R.drawable.lcb_green_dot : R.drawable.lcb_red_dot;
                    imageView.setImageResource(value);
                }
            }

            // result
            return view;
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            // Column -1 maps to the first width; all widths are 100 dp.
            return Math.round(this.columnWidths[groupPosition + 1] * this.density);
        }

        @Override
        public int getRowHeight(int groupPosition) {
            return Math.round((groupPosition == -1 ? 35 : 45) * this.density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            if (groupPosition == -1) {
                return -1;
            } else {
                return childPosition + 1;
            }
        }

        @Override
        public int getColumnCount() {
            // Three columns after the header column, which matches the four cases in getChildView.
            return 3;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

    }       // end class CellTable

    /**
     * A data source for one result block: a label column and a value column, filled by
     * populateResults with one row per PQR51 line.
     */
    public class ResultTable extends BaseDataSource {

        private final float density;

        private final int[] columnWidths = {100,100,100};

        private ArrayList<ResultEntry> rows;

        public ResultTable(Context context) {
            this.rows = new ArrayList<ResultEntry>();
            this.density = context.getResources().getDisplayMetrics().density;
        }

        public void addRow(String label1, String label2) {
            this.rows.add(new ResultEntry(label1,label2));
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            View outputView = null;
            switch (getItemViewType(groupPosition, childPosition)){
                case -1:
                    // Type -1 is the header row; types 0 and 1 are the label and value columns.
                    outputView = this.buildHeaderCell(groupPosition, childPosition + 1, view, parent);
                    break;
                case 0:
                case 1:
                    outputView = this.buildValueCell(groupPosition, childPosition + 1, view, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            return outputView;
        }

        private View buildHeaderCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if(view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                TextView textView = ((TextView) view);
                textView.setTextIsSelectable(false);
                textView.setTextAppearance(parent.getContext(),
                        android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }
            ((TextView) view).setText(headers[childPosition]);

            return view;
        }

        private View buildValueCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if(view == null) {
                view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
                TextView textView = ((TextView) view);
                textView.setTextAppearance(host,
                        android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);
            }

            // Rows outside the list keep the recycled view's text.
            if((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                ResultEntry cellEntry = this.rows.get(groupPosition);
                TextView valueText = (TextView) view;

                if(valueText != null) {
                    String text = "";

                    switch(childPosition) {
                        case 0: text = cellEntry.label;  break;
                        case 1: text = cellEntry.value;  break;
                    }

                    valueText.setText(text);
                }
            }

            // result
            return view;
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            // Width index is column + 1 so the header column maps to index 0.
            return Math.round(this.columnWidths[groupPosition + 1] * this.density);
        }

        @Override
        public int getRowHeight(int groupPosition) {
            return Math.round((groupPosition == -1 ? 35 : 45) * this.density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            if(groupPosition == -1) {
                return -1;
            } else {
                return childPosition + 1;
            }
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }       // end class ResultTable

    /**
     * A data source for one scrap block: label and value columns plus a dot column driven by each
     * row's colour code.
     */
    public class ScrapTable extends BaseDataSource {
        private final float density;

        private final int[] columnWidths = {100,100,100,100};


        private ArrayList<ScrapEntry> rows;

        public ScrapTable(Context context) {
            this.rows = new ArrayList<ScrapEntry>();
            this.density = context.getResources().getDisplayMetrics().density;
        }

        public void addRow(String label1, String label2, int label3) {
            this.rows.add(new ScrapEntry(label1,label2,label3));
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            View outputView = null;
            switch (getItemViewType(groupPosition, childPosition)){
                case -1:
                    // Type -1 is the header row, types 0 and 1 the text columns, and type 2 the
                    // dot column for childPosition 1.
                    outputView = this.buildHeaderCell(groupPosition, childPosition + 1, view, parent);
                    break;
                case 0:
                case 1:
                    outputView = this.buildValueCell(groupPosition, childPosition + 1, view, parent);
                    break;

                case 2:
                    outputView = this.buildDotCell(groupPosition, childPosition + 1, view, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            return outputView;
        }

        private View buildHeaderCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if(view == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);
                TextView textView = ((TextView) view);
                textView.setTextIsSelectable(false);
                textView.setTextAppearance(parent.getContext(),
                        android.R.style.TextAppearance_Large);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(android.R.color.white));
            }
            ((TextView) view).setText(headers[childPosition]);

            return view;
        }

        private View buildValueCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if(view == null) {
                view = new TextView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, getResources().getDrawable(R.drawable.ltm_meascell));
                TextView textView = ((TextView) view);
                textView.setTextAppearance(host,
                        android.R.style.TextAppearance_Medium);
                textView.setGravity(Gravity.CENTER);
            }

            if((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                ScrapEntry cellEntry = this.rows.get(groupPosition);
                TextView valueText = (TextView) view;

                if(valueText != null) {
                    String text = "";

                    switch(childPosition) {
                        case 0: text = cellEntry.label; break;
                        case 1: text = cellEntry.value; break;
                    }

                    valueText.setText(text);
                }
            }

            // result
            return view;
        }

        private View buildDotCell(int groupPosition, int childPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = new ImageView(parent.getContext());
                ImageView imageView = ((ImageView) view);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                ViewBackgroundHelper.setBackground(imageView, getResources().getDrawable(R.drawable.ltm_meascell));
            }

            if ((groupPosition >= 0) && (groupPosition < this.rows.size())) {
                ScrapEntry cellEntry = this.rows.get(groupPosition);
                ImageView imageView = ((ImageView) view);

                // 0 draws a red dot and 1 a green one; any other code, such as the -1 used for
                // QS21 and QS31 rows, sets no image.
                int value = cellEntry.colorCode;

                switch (value) {
                    case 0:
                        imageView.setImageResource(R.drawable.lcb_red_dot);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.lcb_green_dot);
                        break;
                }
            }

            // result
            return view;
        }

        @Override
        public int getColumnWidth(int groupPosition) {
            return Math.round(this.columnWidths[groupPosition + 1] * this.density);
        }

        @Override
        public int getRowHeight(int groupPosition) {
            return Math.round((groupPosition == -1 ? 35 : 45) * this.density);
        }

        @Override
        public int getItemViewType(int groupPosition, int childPosition) {
            if(groupPosition == -1) {
                return -1;
            } else {
                return childPosition + 1;
            }
        }

        @Override
        public int getColumnCount() {
            // Two columns after the header column, matching the three view types.
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }       // end class ScrapTable


    /**
     * One row of a PolygonTable: label for the first column, value for the second.
     */
    class PolygonEntry {
        String label = "";
        String value = "";

        PolygonEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * One row of a CellTable; flagged drives the green or red dot in its last column.
     */
    class CellEntry {
        String code = "";
        String name = "";
        String detail = "";
        boolean flagged = false;

        CellEntry(String codp, String name, String detail, boolean flag) {
            this.code = codp;
            this.name = name;
            this.detail = detail;
            this.flagged = flag;
        }
    }

    /**
     * One row of a ResultTable: label and value columns.
     */
    class ResultEntry {
        String label = "";
        String value = "";

        ResultEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * One row of a ScrapTable; colorCode 1 shows green, 0 red, and -1 no dot.
     */
    class ScrapEntry {
        String label = "";
        String value = "";
        int colorCode = -1;

        ScrapEntry(String label, String value, int value2) {
            this.label = label;
            this.value = value;
            this.colorCode = value2;
        }
    }

}       // end class ResElabPageQuotaFragment
