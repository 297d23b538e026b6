/*
 * Edits the display settings of the element selected in the parent page: visibility, color and
 * line width for four groups named Simb, Nome, Desc and Quot, plus a GIS choice. DataToPage reads
 * the native record into the m_ fields and pushes them into the widgets with updateData(false).
 * PageToData, reached from OnKillActive, pulls the widgets back with updateData(true) and writes
 * every field through the native setters. Each listener changes the fields and then calls
 * onSymbolChanged, which copies the Simb color or width into every group linked to it and disables
 * that group's own control. When the page is recreated, the fields come from the bundle written by
 * onSaveInstanceState instead of the native record.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * The m_ fields are the working copy that sits between the widgets and the native option record.
 * Every write to the record or to the bundle uses the fields, not the widgets.
 */
public class JEgnDisPageAsp extends JEgnDisPageBase implements IPageEgnDis {


    /**
     * The six Equ checkboxes link a Nome, Desc or Quot color or width to the Simb value. The four
     * Dis checkboxes set whether each group is shown.
     */
    CheckBox m_cEquColLw;
    CheckBox m_cEquDescLw;
    CheckBox m_cEquQuotLw;
    CheckBox m_cEquCol;
    CheckBox m_cEquCol2;
    CheckBox m_cEquCol3;
    CheckBox m_cDisSimb;
    CheckBox m_cDisNome;
    CheckBox m_cDisDesc;
    CheckBox m_cDisQuot;

    Button m_cColSimb;
    Button m_cColNome;
    Button m_cColDesc;
    Button m_cColQuot;

    /**
     * These four spinners share one adapter, set in initializeComboLw. Their positions are not
     * stored directly: setCurSelSpinner and getCurSelSpinner convert between a position and the
     * stored width code.
     */
    Spinner m_ComboLWSimb;
    Spinner m_ComboLWNameSimb;
    Spinner m_ComboLWDescSimb;
    Spinner m_ComboLWQuotSimb;

    Spinner m_cTypeGis;

    /**
     * Mirror the checkbox states. Because saving reads these fields, updateData(true) must run
     * before PageToData or onSaveInstanceState writes them out.
     */
    boolean m_bEgnAspEquCol;
    boolean m_bEgnAspEquCol2;
    boolean m_bEgnAspEquCol3;
    boolean m_bEgnAspEquColLw;
    boolean m_bEgnAspEquDescLw;
    boolean m_bEgnAspEquQuotLw;
    boolean m_bEgnAspDisSimb;
    boolean m_bEgnAspDisNome;
    boolean m_bEgnAspDisDesc;
    boolean m_bEgnAspDisQuot;

    /**
     * Color values as the native record stores them. In setColorOfCtrl the values 0 and 256 hide
     * the swatch frame. In onClick the value 300 is swapped for 255 in the value sent to the
     * dialog.
     */
    short m_nIcnColSimb;
    short m_nIcnColNome;
    short m_nIcnColDesc;
    short m_nIcnColQuot;

    /**
     * Position in the GIS spinner, stored and restored as-is with no index conversion.
     */
    int m_iTypeGis;

    /**
     * Stored line-width codes, not spinner positions. For example, with m_bColLayerBlock false, a
     * code of 5 is shown at position 6.
     */
    short m_iLwSimb;
    short m_iLwNomeSimb;
    short m_iLwDescSimb;
    short m_iLwQuotSimb;

    /**
     * Also selects which width array initializeComboLw loads and which index mapping the spinner
     * helpers use. It must therefore be set before either of them runs.
     */
    boolean m_bColLayerBlock;		// Flag se gestito blocco layer + colore
    boolean m_bAllowUseGisSettings;	// Flag se consentito importazioni Gis
    /**
     * Which color button opened the dialog: 0 Simb, 1 Nome, 2 Desc, 3 Quot. onActivityResult reads
     * it to know which field receives the chosen color.
     */
    short m_iColorToSet;

    TextView m_cTxtTGis;
    /**
     * Holds the adapter that initializeComboLw created last. All four width spinners share it.
     */
    ArrayAdapter<CharSequence> m_Adapter;

    // ID activity
    static final int ACTIVITY_REQ_CHOOSECOLOR = 101;

    /**
     * Bundle keys. Each value is read back in onCreateView with the same key and the same type it
     * was written with. A type mismatch or a missing key gives 0 or false.
     */
    public static final String INTENT_EGNASPEQUCOL3 = "bEgnAspEquCol3";
    public static final String INTENT_EGNASPEQUCOL2 = "bEgnAspEquCol2";
    public static final String INTENT_EGNASPEQUCOL = "bEgnAspEquCol";
    public static final String INTENT_EGNASPEQUCOLLW = "bEgnAspEquColLw";
    public static final String INTENT_EGNASPEQUDESCLW = "bEgnAspEquDescLw";
    public static final String INTENT_EGNASPEQUQUOLW = "bEgnAspEquQuotLw";
    public static final String INTENT_EGNASPEQUDISSIMB = "bEgnAspDisSimb";
    public static final String INTENT_EGNASPEQUDISNOME = "bEgnAspDisNome";
    public static final String INTENT_EGNASPEQUDISDESC = "bEgnAspDisDesc";
    public static final String INTENT_EGNASPEQUDISQUO = "bEgnAspDisQuot";

    public static final String INTENT_EGNASPEDITSIMB = "bEgnAspEditSimb";
    public static final String INTENT_EGNASPEDITNOME = "bEgnAspEditNome";
    public static final String INTENT_EGNASPEDITDESC = "bEgnAspEditDesc";
    public static final String INTENT_EGNASPEDITQUO = "bEgnAspEditQuot";

    public static final String INTENT_EGNASPCOLSIMB = "nEgnAspIcnColSimb";
    public static final String INTENT_EGNASPCOLNOME = "nEgnAspIcnColNome";
    public static final String INTENT_EGNASPCOLDESC = "nEgnAspIcnColDesc";
    public static final String INTENT_EGNASPCOLQUOT = "nEgnAspIcnColQuot";

    public static final String INTENT_EGNASPLWSIMB = "iEgnAspLwSimb";
    public static final String INTENT_EGNASPLWNAMESIMB = "iEgnAspLwNameSimb";
    public static final String INTENT_EGNASPLWDESCSIMB = "iEgnAspLwDescSimb";
    public static final String INTENT_EGNASPLWQUOTSIMB = "iEgnAspLwQuotSimb";

    public static final String INTENT_EGNASPTYPEGIS = "iEgnAspTypeGis";


    // Gestione evento selezione su Spinner
    AdapterView.OnItemSelectedListener onItemSel = new AdapterView.OnItemSelectedListener()
    {
        // Attached only to m_ComboLWSimb. It still re-reads all four width spinners, so a new Simb
        // width reaches the fields before onSymbolChanged copies it into the linked groups.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Update parametri da controlli
            m_iLwSimb = getCurSelSpinner(m_ComboLWSimb);
            // The Nome, Desc and Quot spinners have no item listener of their own. Their changes
            // reach the fields only here, or in updateData(true).
            m_iLwNomeSimb = getCurSelSpinner(m_ComboLWNameSimb);
            m_iLwDescSimb = getCurSelSpinner(m_ComboLWDescSimb);
            m_iLwQuotSimb = getCurSelSpinner(m_ComboLWQuotSimb);

            // Propagates the new Simb width into any linked spinner and refreshes which controls
            // are enabled.
            onSymbolChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };


    CompoundButton.OnCheckedChangeListener onChkClick = new CompoundButton.OnCheckedChangeListener() {
        // Shared by all ten checkboxes. It updates only the field that belongs to the clicked box,
        // then refreshes the linked values through onSymbolChanged.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean bIsChkEquCol3;
            boolean bIsChkEquCol2;
            boolean bIsChkEquCol;
            boolean bIsChkEquColLw;
            boolean bIsChkEquDescLw;
            boolean bIsChkEquQuotLw;
            boolean bIsChkDisQuot;
            boolean bIsChkDisDesc;
            boolean bIsChkDisNome;
            boolean bIsChkDisSimb;

            // Verifica check
            int iId = buttonView.getId();
            // Each flag compares the view id with one checkbox id. Since the ids differ, at most
            // one flag is true and the else-if chain below takes at most one branch.
            bIsChkEquCol3 = (iId == R.id.egnasp_chkQuoCol);
            bIsChkEquCol2 = (iId == R.id.egnasp_chkDICCol);
            bIsChkEquCol  = (iId == R.id.egnasp_chkNomeCol);
            bIsChkEquColLw  = (iId == R.id.egnasp_chkNomeSpess);
            bIsChkEquDescLw  = (iId == R.id.egnasp_chkDICSpess);
            bIsChkEquQuotLw  = (iId == R.id.egnasp_chkQuoSpess);
            bIsChkDisQuot  = (iId == R.id.egnasp_chkQuoVis);
            bIsChkDisDesc  = (iId == R.id.egnasp_chkDICVis);
            bIsChkDisNome  = (iId == R.id.egnasp_chkNomeVis);
            bIsChkDisSimb  = (iId == R.id.egnasp_chkVarVis);

            // Aggiorna struttura da controlli
            if ( bIsChkEquCol3 ) {
                // Reads the box through its field rather than the isChecked argument. For the box
                // that fired, both give the same value.
                m_bEgnAspEquCol3  = m_cEquCol3.isChecked();
            }
            else if ( bIsChkEquCol2 ) {
                m_bEgnAspEquCol2  = m_cEquCol2.isChecked();
            }
            else if ( bIsChkEquCol ) {
                m_bEgnAspEquCol  = m_cEquCol.isChecked();
            }
            else if ( bIsChkEquColLw ) {
                m_bEgnAspEquColLw  = m_cEquColLw.isChecked();
            }
            else if ( bIsChkEquDescLw ) {
                m_bEgnAspEquDescLw  = m_cEquDescLw.isChecked();
            }
            else if ( bIsChkEquQuotLw ) {
                m_bEgnAspEquQuotLw  = m_cEquQuotLw.isChecked();
            }
            else if ( bIsChkDisQuot ) {
                m_bEgnAspDisQuot  = m_cDisQuot.isChecked();
            }
            else if ( bIsChkDisDesc ) {
                m_bEgnAspDisDesc  = m_cDisDesc.isChecked();
            }
            else if ( bIsChkDisNome ) {
                m_bEgnAspDisNome  = m_cDisNome.isChecked();
            }
            else if ( bIsChkDisSimb ) {
                m_bEgnAspDisSimb  = m_cDisSimb.isChecked();
            }

            // Aggiorna controlli
            onSymbolChanged();
        }
    };


    OnSingleClickListener onClick = new OnSingleClickListener() {
        // Handles the four color buttons. A click opens the color dialog, seeded with the current
        // color of the clicked group.
        @Override
        public void onSingleClick(View v) {
            boolean bIsColQuot;
            boolean bIsColDesc, bIsColNome, bIsColSimb, bIsColor;

            int iId = v.getId();

            bIsColQuot = ( iId == R.id.egnasp_btnQuoCol);
            bIsColDesc = ( iId == R.id.egnasp_btnDICCol);
            bIsColNome = ( iId == R.id.egnasp_btnNomeCol);
            bIsColSimb = ( iId == R.id.egnasp_btnVarCol);
            // Only the four color buttons are registered with this listener, so for them bIsColor
            // is true.
            bIsColor = bIsColQuot || bIsColDesc || bIsColNome || bIsColSimb;
            if (  bIsColor )
            {
                short iColor;

                // Dialog selezione colore
                m_iColorToSet = 0;
                // m_iColorToSet keeps its default 0 when the Simb button was pressed, because no
                // branch below matches it.
                if ( bIsColNome )
                    m_iColorToSet = 1;
                else if ( bIsColDesc )
                    m_iColorToSet = 2;
                else if ( bIsColQuot )
                    m_iColorToSet = 3;

                // Se col da blocco (300) passa colore 255
                iColor = bIsColSimb ? m_nIcnColSimb : bIsColNome ? m_nIcnColNome : bIsColDesc ? m_nIcnColDesc : m_nIcnColQuot;
                // Only the value sent to the dialog changes. The field keeps 300 unless a color
                // comes back in onActivityResult.
                if ( iColor == 300 )
                    iColor = 255;

                // The result comes back in onActivityResult under ACTIVITY_REQ_CHOOSECOLOR.
                // bColorEnable passes the layer-block flag to the dialog.
                Intent dlgChooseColor = new Intent(getActivity(), JDlgChooseColor.class);

                dlgChooseColor.putExtra("iColorIn", iColor);
                dlgChooseColor.putExtra("bColorEnable",  m_bColLayerBlock);
                startActivityForResult(dlgChooseColor, ACTIVITY_REQ_CHOOSECOLOR);
            }
            else
                onSymbolChanged();
        }
    };


    /**
     * Builds the page, wires the listeners, then fills the fields either from the bundle or from
     * the native record. Finally it sets the enabled state of the controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View l_RetView ;

        // The base view returned here is discarded. This page inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inizializzazione WIDGETS
        l_RetView = inflater.inflate(	R.layout.lcad_fragment_mercurio_egndis_page_asp, container, false  );
        // Widgets are looked up in the freshly inflated view. They must exist in that layout, or
        // the listener calls below fail.
        m_cEquCol3 = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkQuoCol);
        m_cEquCol2 = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkDICCol);
        m_cEquCol = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkNomeCol);
        m_cEquColLw = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkNomeSpess);
        m_cEquDescLw = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkDICSpess);
        m_cEquQuotLw = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkQuoSpess);
        m_cDisQuot   = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkQuoVis);
        m_cDisDesc   = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkDICVis);
        m_cDisNome   = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkNomeVis);
        m_cDisSimb   = (CheckBox)l_RetView.findViewById(R.id.egnasp_chkVarVis);

        m_cColQuot = (Button)l_RetView.findViewById(R.id.egnasp_btnQuoCol);
        m_cColDesc = (Button)l_RetView.findViewById(R.id.egnasp_btnDICCol);
        m_cColNome = (Button)l_RetView.findViewById(R.id.egnasp_btnNomeCol);
        m_cColSimb = (Button)l_RetView.findViewById(R.id.egnasp_btnVarCol);

        m_cTxtTGis = (TextView) l_RetView.findViewById(R.id.egnasp_lblGisImp);

        m_ComboLWSimb = (Spinner)l_RetView.findViewById(R.id.egnasp_spnSpess);
        m_ComboLWNameSimb = (Spinner)l_RetView.findViewById(R.id.egnasp_spnNomeSpess);
        m_ComboLWDescSimb = (Spinner)l_RetView.findViewById(R.id.egnasp_spnDICSpess);
        m_ComboLWQuotSimb = (Spinner)l_RetView.findViewById(R.id.egnasp_spnQuoSpess);

        m_cTypeGis = (Spinner)l_RetView.findViewById(R.id.egnasp_spnGisImp);


        // Gestione eventi
        m_cEquCol3.setOnCheckedChangeListener( onChkClick );
        // Listeners are attached before any data is restored. So setChecked calls made later in
        // updateData(false) fire onChkClick whenever they change a box's state.
        m_cEquCol2.setOnCheckedChangeListener( onChkClick );
        m_cEquCol.setOnCheckedChangeListener( onChkClick );
        m_cEquColLw.setOnCheckedChangeListener( onChkClick );
        m_cEquDescLw.setOnCheckedChangeListener( onChkClick );
        m_cEquQuotLw.setOnCheckedChangeListener( onChkClick );
        m_cDisQuot.setOnCheckedChangeListener( onChkClick );
        m_cDisDesc.setOnCheckedChangeListener( onChkClick );
        m_cDisNome.setOnCheckedChangeListener( onChkClick );
        m_cDisSimb.setOnCheckedChangeListener( onChkClick );

        m_cColQuot.setOnClickListener( onClick );
        m_cColDesc.setOnClickListener( onClick );
        m_cColNome.setOnClickListener( onClick );
        m_cColSimb.setOnClickListener( onClick );

        // Only the Simb width spinner gets an item listener. See onItemSel.
        m_ComboLWSimb.setOnItemSelectedListener(onItemSel);


        // Inizializza Combo Spess
        ArrayAdapter<CharSequence> arrayAdapterLW = ArrayAdapter.createFromResource(getActivity(),
                R.array.cadoptions_lw,
                android.R.layout.simple_spinner_item);
        // Temporary adapter. Both restore branches below call initializeComboLw, which replaces it
        // on all four width spinners with the array chosen by m_bColLayerBlock.
        arrayAdapterLW.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_ComboLWSimb.setAdapter(arrayAdapterLW);
        m_ComboLWNameSimb.setAdapter(arrayAdapterLW);
        m_ComboLWDescSimb.setAdapter(arrayAdapterLW);
        m_ComboLWQuotSimb.setAdapter(arrayAdapterLW);

        // Inizializza Combo Gis
        ArrayAdapter<CharSequence> arrayAdapterGIS = ArrayAdapter.createFromResource(getActivity(),
                R.array.GisImp,
                android.R.layout.simple_spinner_item);
        arrayAdapterGIS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cTypeGis.setAdapter(arrayAdapterGIS);

        // RESTORE DATA (OPZIONI)
        if (savedInstanceState != null ) { // Recupera da Bundle
            // Restoring from the bundle sets the fields and then writes them to the controls.
            // DataToPage is not called on this path.
            m_nIcnColSimb = savedInstanceState.getShort(INTENT_EGNASPCOLSIMB);
            m_nIcnColNome = savedInstanceState.getShort(INTENT_EGNASPCOLNOME);
            m_nIcnColDesc = savedInstanceState.getShort(INTENT_EGNASPCOLDESC);
            m_nIcnColQuot = savedInstanceState.getShort(INTENT_EGNASPCOLQUOT);

            m_iLwSimb = savedInstanceState.getShort(INTENT_EGNASPLWSIMB);
            m_iLwNomeSimb = savedInstanceState.getShort(INTENT_EGNASPLWNAMESIMB);
            m_iLwDescSimb = savedInstanceState.getShort(INTENT_EGNASPLWDESCSIMB);
            m_iLwQuotSimb = savedInstanceState.getShort(INTENT_EGNASPLWQUOTSIMB);

            m_iTypeGis = savedInstanceState.getInt( INTENT_EGNASPTYPEGIS);

            m_bEgnAspEquCol3 = savedInstanceState.getBoolean(INTENT_EGNASPEQUCOL3);
            m_bEgnAspEquCol2 = savedInstanceState.getBoolean(INTENT_EGNASPEQUCOL2);
            m_bEgnAspEquCol = savedInstanceState.getBoolean(INTENT_EGNASPEQUCOL);
            m_bEgnAspEquColLw = savedInstanceState.getBoolean(INTENT_EGNASPEQUCOLLW);
            m_bEgnAspEquDescLw = savedInstanceState.getBoolean(INTENT_EGNASPEQUDESCLW);
            m_bEgnAspEquQuotLw = savedInstanceState.getBoolean(INTENT_EGNASPEQUQUOLW);
            m_bEgnAspDisQuot = savedInstanceState.getBoolean(INTENT_EGNASPEQUDISQUO);
            m_bEgnAspDisDesc = savedInstanceState.getBoolean(INTENT_EGNASPEQUDISDESC);
            m_bEgnAspDisNome = savedInstanceState.getBoolean(INTENT_EGNASPEQUDISNOME);
            m_bEgnAspDisSimb = savedInstanceState.getBoolean(INTENT_EGNASPEQUDISSIMB);

            // The edit-permission flags are saved too, so a restored page keeps the same read-only
            // state without reading the record.
            m_bQuotEnabled = savedInstanceState.getBoolean(INTENT_EGNASPEDITQUO);
            m_bDescEnabled = savedInstanceState.getBoolean(INTENT_EGNASPEDITDESC);
            m_bNomeEnabled = savedInstanceState.getBoolean(INTENT_EGNASPEDITNOME);
            // m_bSimbEnabled is an int, not a boolean, and it is saved and read with the int
            // accessors.
            m_bSimbEnabled = savedInstanceState.getInt(INTENT_EGNASPEDITSIMB);

            // Flags not kept in the bundle are read again from the native records
            m_bColLayerBlock = (NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(m_Parent.selectedListOpz()) == 5);
            m_bAllowUseGisSettings = NativeLibGmw2dtgn.OpzDisEgn_IsAllowUseGisSettings(m_Parent.selectedOpz());
            // The adapter has to be filled before updateData(false). Otherwise setCurSelSpinner
            // finds zero items and leaves the spinners unselected.
            initializeComboLw();
            updateData(false);
        }
        else {
            // No bundle exists on first creation, so the values come from the native record for
            // the selected element.
            DataToPage();
        }

        // Keep hidden keyboard on activity
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Aggiorna stato controlli
        onSymbolChanged();

        // Returned unattached (inflate was called with attachToRoot false). The caller attaches
        // it.
        return l_RetView;
    }


    /**
     * Copies state in one direction. With true it goes from widgets to fields; with false it goes
     * from fields to widgets and also applies the color swatches, read-only permissions and GIS
     * enablement.
     */
    private void updateData(boolean a_bFromControlsToData)
    {
        if ( a_bFromControlsToData )
        {
            m_bEgnAspDisSimb = m_cDisSimb.isChecked();
            m_bEgnAspDisNome = m_cDisNome.isChecked();
            m_bEgnAspDisDesc = m_cDisDesc.isChecked();
            m_bEgnAspDisQuot = m_cDisQuot.isChecked();

            m_bEgnAspEquColLw = m_cEquColLw.isChecked();
            m_bEgnAspEquDescLw = m_cEquDescLw.isChecked();
            m_bEgnAspEquQuotLw = m_cEquQuotLw.isChecked();

            m_bEgnAspEquCol = m_cEquCol.isChecked();
            m_bEgnAspEquCol2 = m_cEquCol2.isChecked();
            m_bEgnAspEquCol3 = m_cEquCol3.isChecked();

            // The GIS position is taken as-is, unlike the width spinners, which go through
            // getCurSelSpinner.
            m_iTypeGis = m_cTypeGis.getSelectedItemPosition();

            m_iLwSimb = getCurSelSpinner(m_ComboLWSimb);
            m_iLwNomeSimb = getCurSelSpinner(m_ComboLWNameSimb);
            m_iLwDescSimb = getCurSelSpinner(m_ComboLWDescSimb);
            m_iLwQuotSimb = getCurSelSpinner(m_ComboLWQuotSimb);
        }
        else
        {
            // Each setChecked that changes a box's state fires onChkClick. That call rewrites the
            // same field and runs onSymbolChanged.
            m_cDisSimb.setChecked(m_bEgnAspDisSimb);
            m_cDisNome.setChecked(m_bEgnAspDisNome);
            m_cDisDesc.setChecked(m_bEgnAspDisDesc);
            m_cDisQuot.setChecked(m_bEgnAspDisQuot);

            m_cEquColLw.setChecked(m_bEgnAspEquColLw);
            m_cEquDescLw.setChecked(m_bEgnAspEquDescLw);
            m_cEquQuotLw.setChecked(m_bEgnAspEquQuotLw);

            m_cEquCol.setChecked(m_bEgnAspEquCol);
            m_cEquCol2.setChecked(m_bEgnAspEquCol2);
            m_cEquCol3.setChecked(m_bEgnAspEquCol3);

            m_cTypeGis.setSelection(m_iTypeGis);

            // The engine handle is fetched once and shared by the four swatch updates below.
            long iCadEng = NativeLibGmw8flce.GetCadEng();

            setColorOfCtrl( iCadEng, m_cColSimb, R.id.egnasp_laybtnVarCol, m_nIcnColSimb );
            setColorOfCtrl( iCadEng, m_cColNome, R.id.egnasp_laybtnNomeCol, m_nIcnColNome );
            setColorOfCtrl( iCadEng, m_cColDesc, R.id.egnasp_laybtnDICCol, m_nIcnColDesc );
            setColorOfCtrl( iCadEng, m_cColQuot, R.id.egnasp_laybtnQuoCol, m_nIcnColQuot );

            // Selections are set last among the widget updates. setCurSelSpinner does nothing
            // while the shared adapter is empty.
            setCurSelSpinner( m_ComboLWSimb, m_iLwSimb );
            setCurSelSpinner( m_ComboLWNameSimb, m_iLwNomeSimb );
            setCurSelSpinner( m_ComboLWDescSimb, m_iLwDescSimb );
            setCurSelSpinner( m_ComboLWQuotSimb, m_iLwQuotSimb );

            // Permessi lettura
            if ( m_bSimbEnabled == 0 ) {// sola lettura
                // A value of 0 makes the Simb group read-only. The Simb controls and every Equ box
                // (linking Nome, Desc and Quot to Simb) are disabled. The count argument 11
                // matches the length of the id array.
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_asp, 11, new int[]{R.id.egnasp_txtTitle1,
                        R.id.egnasp_chkVarVis, R.id.egnasp_laybtnVarCol, R.id.egnasp_btnVarCol,
                        R.id.egnasp_spnSpess, R.id.egnasp_chkNomeCol, R.id.egnasp_chkNomeSpess,
                        R.id.egnasp_chkDICCol, R.id.egnasp_chkDICSpess, R.id.egnasp_chkQuoCol, R.id.egnasp_chkQuoSpess});

                // Unchecking fires onChkClick, which clears the matching m_bEgnAspEqu fields.
                // PageToData then writes those links as 0.
                m_cEquColLw.setChecked(false);
                m_cEquDescLw.setChecked(false);
                m_cEquQuotLw.setChecked(false);
                m_cEquCol.setChecked(false);
                m_cEquCol2.setChecked(false);
                m_cEquCol3.setChecked(false);
            }

            // Same pattern for the Nome group. The count 7 matches its id array.
            if ( !m_bNomeEnabled ) {// sola lettura
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle2,
                        R.id.egnasp_chkNomeVis, R.id.egnasp_chkNomeCol, R.id.egnasp_laybtnNomeCol, R.id.egnasp_btnNomeCol,
                        R.id.egnasp_chkNomeSpess, R.id.egnasp_spnNomeSpess});

                m_bNomeEnabled = false;
            }

            if ( !m_bDescEnabled ) {// sola lettura
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle3,
                        R.id.egnasp_chkDICVis, R.id.egnasp_chkDICCol, R.id.egnasp_laybtnDICCol, R.id.egnasp_btnDICCol,
                        R.id.egnasp_chkDICSpess, R.id.egnasp_spnDICSpess});

                m_bDescEnabled = false;
            }

            if ( !m_bQuotEnabled ) {// sola lettura
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle4,
                        R.id.egnasp_chkQuoVis, R.id.egnasp_chkQuoCol, R.id.egnasp_laybtnQuoCol, R.id.egnasp_btnQuoCol,
                        R.id.egnasp_chkQuoSpess, R.id.egnasp_spnQuoSpess});

                m_bQuotEnabled = false;
            }

            // The GIS label and spinner follow m_bAllowUseGisSettings, whatever the edit
            // permissions are.
            m_cTxtTGis.setEnabled(m_bAllowUseGisSettings);
            m_cTypeGis.setEnabled(m_bAllowUseGisSettings);
        }
    }

    /**
     * Paints a color button from a stored color value and shows or hides the frame whose id is
     * a_iID. The special values 0 and 256 hide the frame but still set the button background.
     */
    private void setColorOfCtrl(long a_iCadEng, Button a_Button, int a_iID, short a_iColor)
    {
        boolean bIsSpecColor;
        int iColor;
        int iHidden;

        // Colori speciali (0 e 256)
        bIsSpecColor = (a_iColor == 0) || (a_iColor == 256);

        // INVISIBLE rather than GONE, so the hidden frame keeps its space in the layout.
        iHidden = bIsSpecColor ? 1 : 0;

        // GetColor turns the stored value into the int color passed to setBackgroundColor, using
        // the engine handle.
        iColor = GetColor(a_iCadEng, a_iColor );

        a_Button.setBackgroundColor(iColor);

        // Nasconde riquadro per colori speciali
        View l_RetView = a_Button.getRootView();
        // The search starts at the button's root view. Before the page is attached, that root is
        // the inflated layout itself. The id must name a RelativeLayout or the cast fails.
        RelativeLayout  view = (RelativeLayout)l_RetView.findViewById(a_iID);
        view.setVisibility(iHidden != 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Selects the spinner row for a stored width code. When the flag is false, code 29 maps to row
     * 0 and every other code shifts down by one row. When the flag is true, codes 29, 30 and 31
     * map to rows 0, 1 and 2, and the others shift by three.
     */
    private void setCurSelSpinner(Spinner a_Spinner, short a_iLw)
    {
        int iCurSelIdx;

        // Returns early while the adapter is empty, for example before initializeComboLw has run.
        if ( a_Spinner.getCount() == 0 )
            return;	// Combo non inizializzata

        // Layer blocco (+/- elemento)
        if ( !m_bColLayerBlock )
        {
            // Calcola items in più :
            // - spessore spec. (29) in posizione 0

            iCurSelIdx = (a_iLw == 29) ? 0 : a_iLw + 1;

        }
        else
        {
            // Example with the flag true: code 30 gives row 1, and code 5 gives 5 + 3 = 8.
            if ( a_iLw == 29)
                iCurSelIdx = 0;
            else if (a_iLw == 30)
                iCurSelIdx = 1;
            else if ( a_iLw == 31)
                iCurSelIdx = 2;
            else
                iCurSelIdx = a_iLw + 3;
        }

        // Blocca ampiezza relativa a elementi spinner
        if ( iCurSelIdx < 0 || iCurSelIdx >= a_Spinner.getCount() )
            iCurSelIdx = 0;

        // Set CurSel spinner
        a_Spinner.setSelection( iCurSelIdx );
    }


    /**
     * Inverse of setCurSelSpinner: it turns the selected row back into a stored width code, using
     * the same two mappings chosen by m_bColLayerBlock.
     */
    private short getCurSelSpinner(Spinner a_Spinner)
    {
        int iPos;
        short sLw = 0;

        iPos = a_Spinner.getSelectedItemPosition();

        // Aggiunta 3 posizioni extra
        if ( !m_bColLayerBlock )
        {
            // Example with the flag false: row 0 gives 29, and row 6 gives 6 - 1 = 5.
            sLw = (iPos == 0) ? (short) 29 : (short)(iPos - 1) ;
        }
        else
        {
            // Example with the flag true: rows 0, 1 and 2 give 29, 30 and 31, and row 8 gives 8 -
            // 3 = 5.
            switch (iPos)
            {
                case 0 :
                    sLw = 29;
                    break;
                case 1 : sLw = 30;
                    break;
                case 2 :
                    sLw = 31;
                    break;
                default:
                    sLw = (short) (iPos - 3);
            }
        }

        return sLw;
    }


    /**
     * Loads one of two width arrays, depending on m_bColLayerBlock, into a new adapter shared by
     * all four width spinners. The list must match the mapping in setCurSelSpinner and
     * getCurSelSpinner, which depends on the same flag.
     */
    private void initializeComboLw()
    {
        // Inizializza Combo spessori
        m_Adapter = ArrayAdapter.createFromResource(getActivity(),
                m_bColLayerBlock ? R.array.LineWidthEngGraf : R.array.LineWidth,
                android.R.layout.simple_spinner_item);
        m_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_ComboLWSimb.setAdapter( m_Adapter );
        m_ComboLWNameSimb.setAdapter( m_Adapter );
        m_ComboLWDescSimb.setAdapter( m_Adapter );
        m_ComboLWQuotSimb.setAdapter( m_Adapter );
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    //===========================
    // Viene chiamata quando torno da dialog selezione colore
    //===========================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // See which child activity is calling us back.
        if ( data != null ) {
            // A cancelled dialog or a different request code leaves every color unchanged. super
            // is still called at the end.
            if (requestCode == ACTIVITY_REQ_CHOOSECOLOR && resultCode == Activity.RESULT_OK) {

                // Colore scelto nel dialog
                short iColor;
                long l_iCadEng;
                int iColorLin;

                // Falls back to 1 when the dialog returns no iColorOut extra.
                iColor = data.getShortExtra("iColorOut", (short) 1);
                // m_iColorToSet, set in onClick before the dialog opened, selects which field and
                // button get the new color. The frame visibility is not recomputed here.
                if (m_iColorToSet == 0) {
                    m_nIcnColSimb = iColor;

                    l_iCadEng = NativeLibGmw8flce.GetCadEng();
                    iColorLin = GetColor(l_iCadEng, m_nIcnColSimb);
                    m_cColSimb.setBackgroundColor(iColorLin);
                } else if (m_iColorToSet == 1) {
                    m_nIcnColNome = iColor;

                    l_iCadEng = NativeLibGmw8flce.GetCadEng();
                    iColorLin = GetColor(l_iCadEng, m_nIcnColNome);
                    m_cColNome.setBackgroundColor(iColorLin);
                } else if (m_iColorToSet == 2) {
                    m_nIcnColDesc = iColor;

                    l_iCadEng = NativeLibGmw8flce.GetCadEng();
                    iColorLin = GetColor(l_iCadEng, m_nIcnColDesc);
                    m_cColDesc.setBackgroundColor(iColorLin);
                } else if (m_iColorToSet == 3) {
                    m_nIcnColQuot = iColor;

                    l_iCadEng = NativeLibGmw8flce.GetCadEng();
                    iColorLin = GetColor(l_iCadEng, m_nIcnColQuot);
                    m_cColQuot.setBackgroundColor(iColorLin);
                }

                // A new Simb color is copied into any group whose Equ box is checked.
                onSymbolChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Captures the widget state into the fields, then stores every field under its key.
     * onCreateView reads them back in the restore branch.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Riprende tuti i dati dalla pagina
        updateData(true);

        savedInstanceState.putShort(INTENT_EGNASPCOLSIMB, m_nIcnColSimb);
        savedInstanceState.putShort(INTENT_EGNASPCOLNOME, m_nIcnColNome);
        savedInstanceState.putShort(INTENT_EGNASPCOLDESC, m_nIcnColDesc);
        savedInstanceState.putShort(INTENT_EGNASPCOLQUOT, m_nIcnColQuot);

        savedInstanceState.putShort(INTENT_EGNASPLWSIMB, m_iLwSimb);
        savedInstanceState.putShort(INTENT_EGNASPLWNAMESIMB, m_iLwNomeSimb);
        savedInstanceState.putShort(INTENT_EGNASPLWDESCSIMB, m_iLwDescSimb);
        savedInstanceState.putShort(INTENT_EGNASPLWQUOTSIMB, m_iLwQuotSimb);

        savedInstanceState.putInt(INTENT_EGNASPTYPEGIS, m_iTypeGis);

        savedInstanceState.putBoolean(INTENT_EGNASPEQUCOL3, m_bEgnAspEquCol3);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUCOL2, m_bEgnAspEquCol2);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUCOL, m_bEgnAspEquCol);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUCOLLW, m_bEgnAspEquColLw);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUDESCLW, m_bEgnAspEquDescLw);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUQUOLW, m_bEgnAspEquQuotLw);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUDISQUO, m_bEgnAspDisQuot);
        savedInstanceState.putBoolean(INTENT_EGNASPEQUDISDESC, m_bEgnAspDisDesc);
        savedInstanceState.putBoolean( INTENT_EGNASPEQUDISNOME, m_bEgnAspDisNome);
        savedInstanceState.putBoolean( INTENT_EGNASPEQUDISSIMB, m_bEgnAspDisSimb);

        savedInstanceState.putBoolean(INTENT_EGNASPEDITQUO, m_bQuotEnabled);
        savedInstanceState.putBoolean(INTENT_EGNASPEDITDESC, m_bDescEnabled);
        savedInstanceState.putBoolean(INTENT_EGNASPEDITNOME, m_bNomeEnabled);
        // Stored as an int to match the getInt used on restore.
        savedInstanceState.putInt(INTENT_EGNASPEDITSIMB, m_bSimbEnabled);

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Writes the page back to the native record when the page is deactivated.
     */
    @Override
    public void OnKillActive()
    {
        // Sincronizza pagina dati
        PageToData();
    }


    /**
     * Applies the Equ links. For each checked link it copies the Simb color or width into the
     * dependent field and disables that group's control. A control is enabled only if its group is
     * editable and not linked. Color copies update only the fields, while width copies also move
     * the spinner.
     */
    private void onSymbolChanged() {

        boolean bIsNomeEqualToSimb;
        boolean bIsNomeLwEqualToSimb;
        boolean bIsEquCol2EqualToSimb;
        boolean bIsEquCol3EqualToSimb;
        boolean bIsDescLwEqualToSimb;
        boolean bIsQuotLwEqualToSimb;

        // Colore Nome
        bIsNomeEqualToSimb = m_cEquCol.isChecked();
        // Example: with the Nome Equ box checked and a Simb color of 7, m_nIcnColNome becomes 7
        // and the Nome color button is disabled.
        if (bIsNomeEqualToSimb)
            m_nIcnColNome = m_nIcnColSimb;
        m_cColNome.setEnabled( m_bNomeEnabled && !bIsNomeEqualToSimb );

        // Colore Descr
        bIsEquCol2EqualToSimb = m_cEquCol2.isChecked();
        if (bIsEquCol2EqualToSimb)
            m_nIcnColDesc = m_nIcnColSimb;
        m_cColDesc.setEnabled( m_bDescEnabled && !bIsEquCol2EqualToSimb);

        // Colore Quota
        bIsEquCol3EqualToSimb = m_cEquCol3.isChecked();
        if (bIsEquCol3EqualToSimb)
            m_nIcnColQuot = m_nIcnColSimb;
        m_cColQuot.setEnabled( m_bQuotEnabled && !bIsEquCol3EqualToSimb );

        // LW Nome
        bIsNomeLwEqualToSimb = m_cEquColLw.isChecked();
        // The spinner is reselected so the shown width matches the copied code. Otherwise
        // getCurSelSpinner would later read the old row back.
        if ( bIsNomeLwEqualToSimb )
        {
            m_iLwNomeSimb = m_iLwSimb;
            setCurSelSpinner(m_ComboLWNameSimb, m_iLwNomeSimb);
        }
        m_ComboLWNameSimb.setEnabled(m_bNomeEnabled && !bIsNomeLwEqualToSimb);

        // LW Descr
        bIsDescLwEqualToSimb = m_cEquDescLw.isChecked();
        if (bIsDescLwEqualToSimb)
        {
            m_iLwDescSimb = m_iLwSimb;
            setCurSelSpinner(m_ComboLWDescSimb, m_iLwDescSimb);
        }
        m_ComboLWDescSimb.setEnabled(m_bDescEnabled && !bIsDescLwEqualToSimb );

        // LW Quota
        bIsQuotLwEqualToSimb = m_cEquQuotLw.isChecked();
        if ( bIsQuotLwEqualToSimb )
        {
            m_iLwQuotSimb = m_iLwSimb;
            setCurSelSpinner(m_ComboLWQuotSimb, m_iLwQuotSimb);
        }
        m_ComboLWQuotSimb.setEnabled( m_bQuotEnabled && !bIsQuotLwEqualToSimb );
    }


    //======================================
    //		OPZIONI (get dati)
    //======================================
    @Override
    public void DataToPage()
    {
        // Loads the selected element's options from the native record into the fields, rebuilds
        // the width adapter for the list type, then pushes everything to the widgets. It must run
        // after the views exist, since updateData(false) touches every widget.
        long l_pOpz;
        long l_pOpzList;

        // The list type is read from the parent record, while the element options come from
        // selectedOpz below.
        l_pOpzList = m_Parent.selectedListOpz();
        // Tipo lista 5: blocco layer + colore
        m_bColLayerBlock = (NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(l_pOpzList) == 5);

        // Inizializza combo lw
        initializeComboLw();

        //	Opzioni elemento
        l_pOpz = m_Parent.selectedOpz();

        // The native getters return numbers. Any non-zero value counts as true.
        m_bEgnAspDisSimb = NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb( l_pOpz ) != 0;
        m_bEgnAspDisNome = NativeLibGmw2dtgn.OpzDisEgn_GetVisNome( l_pOpz ) != 0;
        m_bEgnAspDisDesc = NativeLibGmw2dtgn.OpzDisEgn_GetVisDesc( l_pOpz ) != 0;
        m_bEgnAspDisQuot = NativeLibGmw2dtgn.OpzDisEgn_GetVisQuot( l_pOpz ) != 0;

        m_bEgnAspEquColLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwNameSimbEqu( l_pOpz ) != 0;
        m_bEgnAspEquDescLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwDescSimbEqu( l_pOpz ) != 0;
        m_bEgnAspEquQuotLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwQuotSimbEqu( l_pOpz ) != 0;

        m_bEgnAspEquCol3 = NativeLibGmw2dtgn.OpzDisEgn_GetColQuotEqu( l_pOpz ) != 0;
        m_bEgnAspEquCol2 = NativeLibGmw2dtgn.OpzDisEgn_GetColDescEqu( l_pOpz ) != 0;
        m_bEgnAspEquCol = NativeLibGmw2dtgn.OpzDisEgn_GetColNomeEqu( l_pOpz ) != 0;

        // Opzioni common EGN e GIS
        m_bAllowUseGisSettings = NativeLibGmw2dtgn.OpzDisEgn_IsAllowUseGisSettings( l_pOpz );
        // Used directly as the GIS spinner position in updateData(false).
        m_iTypeGis = NativeLibGmw2dtgn.OpzDisEgn_GetTpGisOpz( l_pOpz );

        //	Opzioni colore
        m_nIcnColSimb = NativeLibGmw2dtgn.OpzDisEgn_GetColSimb( l_pOpz );
        m_nIcnColNome = NativeLibGmw2dtgn.OpzDisEgn_GetColNome( l_pOpz );
        m_nIcnColDesc = NativeLibGmw2dtgn.OpzDisEgn_GetColDesc( l_pOpz );
        m_nIcnColQuot = NativeLibGmw2dtgn.OpzDisEgn_GetColQuot( l_pOpz );

        //	Opzioni LW
        m_iLwSimb = NativeLibGmw2dtgn.OpzDisEgn_GetLwSimb(l_pOpz);
        m_iLwNomeSimb = NativeLibGmw2dtgn.OpzDisEgn_GetLwNomeSimb(l_pOpz);
        m_iLwDescSimb = NativeLibGmw2dtgn.OpzDisEgn_GetLwDescSimb(l_pOpz);
        m_iLwQuotSimb = NativeLibGmw2dtgn.OpzDisEgn_GetLwQuotSimb(l_pOpz);

        // EDIT
        m_bQuotEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot( l_pOpz ) != 0;
        m_bDescEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc( l_pOpz ) != 0;
        m_bNomeEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome( l_pOpz ) != 0;
        // Kept as the raw number. updateData treats only 0 as read-only.
        m_bSimbEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb( l_pOpz );

        // Gis opts enabled logic
        m_bAllowUseGisSettings &= true;

        // Runs after every field is set, because it applies the read-only rules, which can clear
        // the Equ links.
        updateData(false);

        // Aggiorna stato controlli
        onSymbolChanged();
    }


    //======================================
    //		OPZIONI (set dati)
    //======================================
    @Override
    public void PageToData()
    {
        // Writes the fields back to the record of the selected element. Booleans are stored as 1
        // or 0.
        long l_pOpz;

        // Sincronizza dati da controlli
        updateData(true);

        //	Salva opzioni elemento
        l_pOpz = m_Parent.selectedOpz();
        // With no selected record (handle 0), nothing is written. The fields have still been
        // refreshed from the widgets by then.
        if (l_pOpz == 0)
            return;

        //	Opzioni visualizzazioni engin graf
        NativeLibGmw2dtgn.OpzDisEgn_SetVisSimb( l_pOpz, m_bEgnAspDisSimb ? (short) 1 : 0 );
        // Each field goes to its matching native setter. The order of the calls carries no
        // dependency.
        NativeLibGmw2dtgn.OpzDisEgn_SetVisNome( l_pOpz, m_bEgnAspDisNome ? (short) 1 : 0 );
        NativeLibGmw2dtgn.OpzDisEgn_SetVisDesc(l_pOpz, m_bEgnAspDisDesc ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetVisQuot(l_pOpz, m_bEgnAspDisQuot ? (short) 1 : 0 );

        // Opzioni equale
        NativeLibGmw2dtgn.OpzDisEgn_SetLwNameSimbEqu( l_pOpz, m_bEgnAspEquColLw ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwDescSimbEqu(l_pOpz, m_bEgnAspEquDescLw ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwQuotSimbEqu(l_pOpz, m_bEgnAspEquQuotLw ? (short) 1 : 0);

        NativeLibGmw2dtgn.OpzDisEgn_SetColQuotEqu(l_pOpz, m_bEgnAspEquCol3 ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetColDescEqu(l_pOpz, m_bEgnAspEquCol2 ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetColNomeEqu(l_pOpz, m_bEgnAspEquCol ? (short) 1 : 0);

        // Opzioni colore visualizzazione
        NativeLibGmw2dtgn.OpzDisEgn_SetColSimb(l_pOpz, m_nIcnColSimb);
        NativeLibGmw2dtgn.OpzDisEgn_SetColNome(l_pOpz, m_nIcnColNome);
        NativeLibGmw2dtgn.OpzDisEgn_SetColDesc(l_pOpz, m_nIcnColDesc);
        NativeLibGmw2dtgn.OpzDisEgn_SetColQuot(l_pOpz, m_nIcnColQuot);

        // Opzioni lw visualizzazione
        NativeLibGmw2dtgn.OpzDisEgn_SetLwSimb(l_pOpz, m_iLwSimb);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwNomeSimb(l_pOpz, m_iLwNomeSimb);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwDescSimb(l_pOpz, m_iLwDescSimb);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwQuotSimb(l_pOpz, m_iLwQuotSimb);

        // EDIT
        NativeLibGmw2dtgn.OpzDisEgn_SetEditQuot(l_pOpz, m_bQuotEnabled ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetEditDesc(l_pOpz, m_bDescEnabled ? (short) 1 : 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetEditNome(l_pOpz, m_bNomeEnabled ? (short) 1 : 0);
        // Cast back to short. The int was only widened from the native getter, so the round trip
        // keeps its value.
        NativeLibGmw2dtgn.OpzDisEgn_SetEditSimb(l_pOpz, (short) m_bSimbEnabled);

    }
}
