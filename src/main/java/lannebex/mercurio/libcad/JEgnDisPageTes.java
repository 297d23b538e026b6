/*
 * Keeps the text sizes and styles of the selected item in member fields and moves them between the
 * native item data from m_Parent.selectedOpz(), the page controls and the saved-instance Bundle.
 * onCreateView loads the style list, fills the members from the Bundle or through DataToPage, then
 * pushes them into the controls with updateData(false). PageToData and onSaveInstanceState first
 * pull the controls back with updateData(true). Listeners call onSymbolChanged, which copies the
 * symbol size into linked fields and sets which controls are enabled. There are two parallel
 * groups of sizes and link flags, dimension and pixel, and m_iFixText picks the one the shared
 * controls show.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Page that edits the text sizes and styles of symbol, name, description and quote in the item
 * data from m_Parent.selectedOpz(). Sizes are either dimensions or pixel sizes, chosen by
 * m_cFixText. Name, description and quote sizes can be linked to the symbol size, and the
 * description and quote styles to the principal style.
 */
public class JEgnDisPageTes extends JEgnDisPageBase implements IPageEgnDis {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateView. Each key is stored
     * with one Bundle type (int, short, double or boolean) and must be read with the matching
     * getter, because a getter of another type falls back to its default.
     */
    final static public String  INTENT_EGNTESFIXTEXT        = "iEgnAspFixText";   /* spinner value */
    final static public String  INTENT_EGNTESPIXSIMB        = "iEgnAspPixSimb";     /* pixel height symbol text */
    final static public String  INTENT_EGNTESPIXNOME        = "iEgnAspPixNome";     /* pixel height name */
    final static public String  INTENT_EGNTESPIXDESC        = "iEgnAspPixDesc";     /* pixel height description */
    final static private String INTENT_EGNTESPIXQUOT        = "iEgnAspPixQuot";     /* pixel height quote */
    final static public String  INTENT_EGNTESDIMSIMB       = "dEgnAspDimSimb";     /* dim value symbol text */
    final static public String  INTENT_EGNTESDIMNOME       = "dEgnAspDimNome";     /* dim value Name */
    final static public String  INTENT_EGNTESDIMDESC       = "dEgnAspDimDesc";     /* dim value Description */
    final static public String  INTENT_EGNTESDIMQUOT       = "dEgnAspDimQuot";     /* dim value quote */
    final static public String  INTENT_EGNTESNDEC           = "iEgnAspNDecim";      /* quote text n decimals */
    final static public String  INTENT_EGNTESEQUDIM1       = "bEgnAspEquDim1";     /* equal to symbol dimension */
    final static public String  INTENT_EGNTESEQUDIM2       = "bEgnAspEquDim2";     /* equal to symbol dimension */
    final static public String  INTENT_EGNTESEQUDIM3       = "bEgnAspEquDim3";     /* equal to symbol dimension */
    final static public String  INTENT_EGNTESEQUPIX1        = "bEgnAspEquPix1";     /* equal to symbol pixel size */
    final static public String  INTENT_EGNTESEQUPIX2        = "bEgnAspEquPix2";     /* equal to symbol pixel size */
    final static public String  INTENT_EGNTESEQUPIX3        = "bEgnAspEquPix3";     /* equal to symbol pixel size */
    final static public String  INTENT_EGNTESEQUSTI        = "bEgnAspEquSti";      /* equal to principal style */
    final static public String  INTENT_EGNTESEQUSTI2        = "bEgnAspEquSti2";     /* equal to principal style */
    final static public String  INTENT_EGNTESSTINOME       = "iEgnAspStiNome";   /* principal style */
    final static public String  INTENT_EGNTESSTIDESC       = "iEgnAspStiDesc";   /* style for description */
    final static public String  INTENT_EGNTESSTIQUO        = "iEgnAspStiQuo";    /* style for quote */

    /* view components */

    EditText                    m_cDimSimb;                 /* E1 */
    EditText                    m_cDimNome;                 /* E2 */
    EditText                    m_cDimDesc;                 /* E3 */
    EditText                    m_cDimQuot;                 /* E4 */
    /**
     * Edit for the number of decimals of the quote text; it is read and written as an integer
     * only.
     */
    EditText                    m_cNDecim;

    Spinner                     m_cStiNome;                 /* E6 */
    Spinner                     m_cStiDesc;                 /* E7 */
    Spinner                     m_cStiQuot;                 /* E8 */

    CheckedTextView             m_cEquDim1;                 /* E9 */
    CheckedTextView             m_cEquDim2;                 /* E10 */
    CheckedTextView             m_cEquDim3;                 /* E11 */
    CheckedTextView             m_cEquSti;                  /* E12 */
    CheckedTextView             m_cEquSti2;                 /* E13 */
    /**
     * Style position passed from an item-selected event of m_cStiNome to onSymbolChanged; -1 means
     * no such pending position, and onItemSel resets it to -1 after each call.
     */
    int                         m_iSelStiNome;

    /**
     * Chooses between dimension (position 0) and pixel (position 1) sizes; its position is copied
     * into m_iFixText.
     */
    Spinner                     m_cFixText;                 /* CB1 */

    TextView                    m_cTxtDim0;                 /* text for "Dimension" */
    TextView                    m_cTxtDim1;                 /* text for "Dimension" */

    /**
     * Style names from the native engine in engine index order, shared by the three style
     * spinners; m_iStiNome, m_iStiDesc and m_iStiQuo are positions in this list.
     */
    ArrayAdapter<String>        m_arCadStyles;

    /* adapter of m_cFixText with simple items only */
    ArrayAdapter<CharSequence>  m_AdapterSimple;
    /* adapter of m_cFixText with all items */
    ArrayAdapter<CharSequence>  m_Adapter;

    /* variables */

    double          m_dDimSimb = 1.0;           /* dimension for symbol block */
    /**
     * The four dimension fields and the four pixel fields are kept side by side, so switching
     * m_cFixText does not lose the values of the other group; only the active group is read from
     * and shown in the edits.
     */
    double          m_dDimNome = 1.0;           /* dimension for name */
    double          m_dDimDesc = 1.0;           /* dimension for description */
    double          m_dDimQuot = 1.0;           /* dimension for quote */
    /**
     * Written to the item only when zero or more.
     */
    int             m_dNDecim = 3;              /* number of decimals */
    /**
     * Pixel sizes are shorts, so text parsed as int is narrowed by a cast; for example 70000
     * becomes 4464.
     */
    short           m_iPixSimb= 10;             /* pixel size for symbol block */
    short           m_iPixNome= 10;             /* pixel size for name */
    short           m_iPixDesc= 10;             /* pixel size for description */
    short           m_iPixQuot= 10;             /* pixel size for quote */
    /**
     * 0 selects the dimension group and 1 the pixel group; onSymbolChanged disables every size
     * control while it is negative, and PageToData writes nothing to the item in that case.
     */
    int             m_iFixText = -1;            /* spinner value */
                                                /* -1 ==> Undefined */

    int             m_bEquDim1;                 /* equal check to symbol dimension */
    /**
     * Link flags hold 0 or 1, with 1 meaning the field takes the symbol size; dimension and pixel
     * modes keep separate flags, and the three CheckedTextViews show the set of the active mode.
     */
    int             m_bEquDim2;                 /* equal check to symbol dimension */
    int             m_bEquDim3;                 /* equal check to symbol dimension */
    int             m_bEquPix1;                 /* equal check to symbol pixel size */
    int             m_bEquPix2;                 /* equal check to symbol pixel size */
    int             m_bEquPix3;                 /* equal check to symbol pixel size */
    boolean         m_bEquSti;                  /* equal check to style */
    boolean         m_bEquSti2;                 /* equal check to style */
    /**
     * Positions in m_arCadStyles rather than names; DataToPage maps names to positions and
     * PageToData maps them back.
     */
    int             m_iStiNome;             /* Principal style */
    int             m_iStiDesc;             /* style for description */
    int             m_iStiQuo;              /* style for quote */

    /**
     * Recomputed as m_iFixText == 0 each time m_iFixText is set; updateData and the symbol editor
     * listener use it to pick the dimension or pixel group.
     */
    boolean         m_bCheckDouble = true;      /* if true we use dimension group, instead of PixelsGroup  */

    /**
     * Shared by m_cFixText and m_cStiNome; it tells them apart by the id of the view that raised
     * the event.
     */
    AdapterView.OnItemSelectedListener  onItemSel = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int             iId = parent.getId();
            int             l_iFixText;

            // Only the mode spinner changes m_iFixText.
            boolean         bCheckValid =  (iId == R.id.egntes_spnSimbTesti);
            if(bCheckValid)
            {
                // The old mode is kept so the checkboxes and edits are rewritten from the stored
                // members only on a real change, for example going from 0 to 1 refills the edits
                // with the pixel sizes instead of leaving the dimension text.
                l_iFixText = m_iFixText;
                m_iFixText = position;
                if(l_iFixText != m_iFixText) {
                    scriveCheck();
                    scriveDimensioni();
                }

                // Set after the rewrite, which depends only on m_iFixText, so later reads by
                // updateData and the editor listener use the new group.
                m_bCheckDouble = m_iFixText == 0; /* 0 == dimension, 1 == pixel */
            }

            // The new name style position is passed on directly through m_iSelStiNome, so linked
            // description and quote spinners follow the position reported by this event.
            if(iId == R.id.egntes_spnSimbStiNome) {
                m_iSelStiNome = position;
            }

            // Runs for both spinners so labels, linked sizes, linked styles and enablement match
            // the new selection.
            onSymbolChanged();

            // Cleared so later calls of onSymbolChanged from other listeners read m_cStiNome
            // itself.
            m_iSelStiNome = -1;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Toggles one of the five link checkboxes by hand, since CheckedTextView does not toggle
     * itself on click, and records the new state in the matching member before onSymbolChanged
     * applies it.
     */
    View.OnClickListener                onClick = new View.OnClickListener() {
        public void onClick(View v) {
            int             iId = v.getId();
            CheckedTextView l_cCheck;
            boolean         bCheck;
            // Only one of these flags can be true because each compares the same id with a
            // different view id.
            boolean         bIsCheckDimQuo = (iId == R.id.egntes_chkDimQuo);
            boolean         bIsCheckDimDIC = (iId == R.id.egntes_chkDimDIC);
            boolean         bIsCheckDimNome = (iId == R.id.egntes_chkDimNome);
            boolean         bIsCheckQuoStile = (iId == R.id.egntes_lblQuoStile);
            boolean         bIsCheckDICStile = (iId == R.id.egntes_lblDICStile);

            // Defaults used when the id matches none of the five views.
            l_cCheck = m_cEquDim3;
            bCheck = true;

            if(bIsCheckDimQuo != false) {
                l_cCheck = m_cEquDim3;
                bCheck = m_cEquDim3.isChecked();
                // bCheck is the state before the toggle, so the stored flag becomes 1 when the box
                // ends up checked; both the dimension and pixel flags are set, keeping the link
                // the same in either mode.
                m_bEquPix3 = m_bEquDim3 = bCheck ? 0 : 1;
            }
            else if(bIsCheckDimDIC != false) {
                l_cCheck = m_cEquDim2;
                bCheck = m_cEquDim2.isChecked();
                m_bEquPix2 = m_bEquDim2 = bCheck ? 0 : 1;
            }
            else if(bIsCheckDimNome != false) {
                l_cCheck = m_cEquDim1;
                bCheck = m_cEquDim1.isChecked();
                m_bEquPix1 = m_bEquDim1 = bCheck ? 0 : 1;
            }
            else if(bIsCheckQuoStile != false) {
                l_cCheck = m_cEquSti2;
                bCheck = m_cEquSti2.isChecked();
                // Stored as the new state, which is the negation of the state read before the
                // toggle.
                m_bEquSti2 = bCheck == false;
            }
            else if(bIsCheckDICStile != false) {
                l_cCheck = m_cEquSti;
                bCheck = m_cEquSti.isChecked();
                m_bEquSti = bCheck == false;
            }

            // Flips the box read above; its new state is what onSymbolChanged checks next.
            l_cCheck.setChecked(!bCheck);

            // Applies the new link at once: a newly linked field receives the symbol size or the
            // principal style and is disabled.
            onSymbolChanged();
        }
    };

    /**
     * Parses the symbol size only when editing finishes with Done or Next, so linked fields do not
     * change on every keystroke.
     */
    TextView.OnEditorActionListener     EdtEgnTesSimbActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE/* Enter key on pressed */ ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                // The parsed value goes into the group of the current mode; the other group keeps
                // its last value.
                if(m_bCheckDouble) {
                    m_dDimSimb = GetValueOfEdit(m_cDimSimb);
                }
                else {
                    // The cast to short narrows large entries, as for the other pixel sizes.
                    m_iPixSimb = (short)GetIntValueOfEdit(m_cDimSimb);
                }
                onSymbolChanged();

            }
            // Returning false leaves the event unconsumed, so the keyboard's default Done or Next
            // action still runs.
            return false;
        }
    };

    /**
     * Builds the page and fills it; the style list must be loaded before DataToPage so style names
     * from the item can be matched to positions.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        long            l_pOpz;
        View            l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_tes, container, false);

        m_cStiNome = (Spinner)l_RetView.findViewById(R.id.egntes_spnSimbStiNome);
        m_cEquSti2 = (CheckedTextView) l_RetView.findViewById(R.id.egntes_lblQuoStile);
        m_cEquSti = (CheckedTextView)l_RetView.findViewById(R.id.egntes_lblDICStile);
        m_cEquDim3 = (CheckedTextView) l_RetView.findViewById(R.id.egntes_chkDimQuo);
        m_cEquDim2 = (CheckedTextView) l_RetView.findViewById(R.id.egntes_chkDimDIC);
        m_cEquDim1 = (CheckedTextView) l_RetView.findViewById(R.id.egntes_chkDimNome);
        m_cTxtDim0 = (TextView) l_RetView.findViewById(R.id.egntes_lblRow0_TesDim);
        m_cTxtDim1 = (TextView) l_RetView.findViewById(R.id.egntes_lblRow2_TesDim);
        m_cDimSimb = (EditText) l_RetView.findViewById(R.id.egntes_editSimbDimen);
        m_cStiQuot = (Spinner) l_RetView.findViewById(R.id.egntes_spnSimbStiQuo);
        m_cStiDesc = (Spinner) l_RetView.findViewById(R.id.egntes_spnSimbStiDescr);
        m_cDimQuot = (EditText) l_RetView.findViewById(R.id.egntes_editQuoDimen);
        m_cDimDesc = (EditText) l_RetView.findViewById(R.id.egntes_editDICDimen);
        m_cDimNome = (EditText) l_RetView.findViewById(R.id.egntes_editNomeDimen);

        m_cNDecim = (EditText) l_RetView.findViewById(R.id.egntes_editNDic);

        m_cFixText = (Spinner) l_RetView.findViewById(R.id.egntes_spnSimbTesti);

        // All five link views share one click listener that tells them apart by id.
        m_cEquSti2.setOnClickListener(onClick);
        m_cEquSti.setOnClickListener(onClick);
        m_cEquDim3.setOnClickListener(onClick);
        m_cEquDim2.setOnClickListener(onClick);
        m_cEquDim1.setOnClickListener(onClick);

        // Both spinners share onItemSel; changes in the description and quote style spinners raise
        // no event here.
        m_cStiNome.setOnItemSelectedListener(onItemSel);
        m_cFixText.setOnItemSelectedListener(onItemSel);

        m_cDimSimb.setOnEditorActionListener(EdtEgnTesSimbActionListener);

        // Rows use the app's own list row layout; the same adapter is later attached to all three
        // style spinners.
        m_arCadStyles = new ArrayAdapter<>(getActivity(), R.layout.lcad_listrow);

        /* CB1 */
        m_Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.Testi, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        m_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Second mode list; updateData(false) puts it on m_cFixText in place of the full list when
        // m_bSimbEnabled is 1.
        m_AdapterSimple = ArrayAdapter.createFromResource(getActivity(), R.array.TestiSimple,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        m_AdapterSimple.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The full mode list is attached first; the simple list may replace it in
        // updateData(false).
        m_cFixText.setAdapter(m_Adapter);
        // No name style event is pending yet.
        m_iSelStiNome = -1;

        /*-------------------------------------*/
        /* read styles */
        long        iCadEng = NativeLibGmw8flce.GetCadEng();
        // Styles are added in engine index order 0 to nuSti - 1, so a spinner position equals the
        // engine index; if nuSti is zero or less the list stays empty.
        int         nuSti = NativeLibGcd6cden.GcadEng_GetNoStyles(iCadEng);
        String      l_stmp;
        // For example with three engine styles the list gets positions 0, 1 and 2 in that order.
        for(int i = 0; i < nuSti; ++i) {
            l_stmp = NativeLibGcd6cden.GcadEng_GetStyleName(iCadEng, i);
            m_arCadStyles.add(l_stmp);
        }

        /* now we test in the Bundle, if not empty, otherwise we use the item data */
        l_pOpz = m_Parent.selectedOpz();

        // The edit-enabled flags are read here as well because the Bundle does not hold them;
        // DataToPage reads them again on the path without saved state.
        m_bQuotEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(l_pOpz) != 0;
        m_bDescEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(l_pOpz) != 0;
        m_bNomeEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(l_pOpz) != 0;
        m_bSimbEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(l_pOpz);

        if(savedInstanceState != null)
        {
            // Bundle getters return 0 or false for a missing key, so these keys must match the
            // ones written in onSaveInstanceState, with the same types. m_bCheckDouble is not
            // saved and is derived from the restored m_iFixText.
            m_dNDecim = savedInstanceState.getInt(INTENT_EGNTESNDEC);

            m_dDimSimb = savedInstanceState.getDouble(INTENT_EGNTESDIMSIMB);
            m_dDimNome = savedInstanceState.getDouble(INTENT_EGNTESDIMNOME);
            m_dDimDesc = savedInstanceState.getDouble(INTENT_EGNTESDIMDESC);
            m_dDimQuot = savedInstanceState.getDouble(INTENT_EGNTESDIMQUOT);

            m_iPixSimb = savedInstanceState.getShort(INTENT_EGNTESPIXSIMB);
            m_iPixNome = savedInstanceState.getShort(INTENT_EGNTESPIXNOME);
            m_iPixDesc = savedInstanceState.getShort(INTENT_EGNTESPIXDESC);
            m_iPixQuot = savedInstanceState.getShort(INTENT_EGNTESPIXQUOT);

            // A missing mode key reads as 0, which selects the dimension group.
            m_iFixText = savedInstanceState.getInt(INTENT_EGNTESFIXTEXT);
            // Derived here too, as it is not saved in the Bundle.
            m_bCheckDouble = m_iFixText == 0; /* 0 == dimension, 1 == pixel */

            // Dimension and pixel link flags are both restored, so a later mode change still finds
            // the flags of the other group.
            m_bEquDim1 = savedInstanceState.getInt(INTENT_EGNTESEQUDIM1);
            m_bEquDim2 = savedInstanceState.getInt(INTENT_EGNTESEQUDIM2);
            m_bEquDim3 = savedInstanceState.getInt(INTENT_EGNTESEQUDIM3);
            m_bEquPix1 = savedInstanceState.getInt(INTENT_EGNTESEQUPIX1);
            m_bEquPix2 = savedInstanceState.getInt(INTENT_EGNTESEQUPIX2);
            m_bEquPix3 = savedInstanceState.getInt(INTENT_EGNTESEQUPIX3);
            m_bEquSti = savedInstanceState.getBoolean(INTENT_EGNTESEQUSTI);
            m_bEquSti2 = savedInstanceState.getBoolean(INTENT_EGNTESEQUSTI2);

            // Style positions are restored as positions, assuming the engine style list keeps the
            // same order.
            m_iStiNome = savedInstanceState.getInt(INTENT_EGNTESSTINOME);
            m_iStiDesc = savedInstanceState.getInt(INTENT_EGNTESSTIDESC);
            m_iStiQuo = savedInstanceState.getInt(INTENT_EGNTESSTIQUO);
        }
        else /* here we have to extract the item data and store into members */
        {
            // Reads everything from the native item data and also pushes it into the controls.
            DataToPage();
            /* member variables have been updated with item curr data */
        }


        // Attached only after the members are known; updateData(false) below then selects the
        // stored positions in these spinners.
        m_cStiNome.setAdapter(m_arCadStyles);
        m_cStiQuot.setAdapter(m_arCadStyles);
        m_cStiDesc.setAdapter(m_arCadStyles);

        // Keeps the soft keyboard hidden while this page is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sets labels, linked values and enablement for the loaded mode before the controls are
        // filled.
        onSymbolChanged();

        // Pushes the members into the controls and disables the rows that the item does not allow
        // to edit; this runs after the style adapters are set, so the style selections apply.
        updateData(false);

        return l_RetView;
    }

    /**
     * Copies in one direction: true reads the controls into the members, false writes the members
     * into the controls and then disables non-editable rows.
     */
    private void updateData(boolean a_bFromControlsToData)
    {
        if(a_bFromControlsToData)
        {
            // If the spinner has no selection, getSelectedItemPosition returns -1 and PageToData
            // then skips all writes.
            m_iFixText = getCurSelSpinner(m_cFixText);
            m_bCheckDouble = m_iFixText == 0;
            m_dNDecim = GetIntValueOfEdit(m_cNDecim);
            // Only the active group is read from the shared edits and checkboxes; the other group
            // keeps its previous values.
            if(m_bCheckDouble)
            {
                m_dDimSimb = GetValueOfEdit(m_cDimSimb);
                m_dDimNome = GetValueOfEdit(m_cDimNome);
                m_dDimDesc = GetValueOfEdit(m_cDimDesc);
                m_dDimQuot = GetValueOfEdit(m_cDimQuot);
                m_bEquDim1 = (m_cEquDim1.isChecked() == true) ? 1 : 0;
                m_bEquDim2 = (m_cEquDim2.isChecked() == true) ? 1 : 0;
                m_bEquDim3 = (m_cEquDim3.isChecked() == true) ? 1 : 0;
            }
            else
            {
                // Same edits read as integers and narrowed to short.
                m_iPixSimb = (short)GetIntValueOfEdit(m_cDimSimb);
                m_iPixNome = (short)GetIntValueOfEdit(m_cDimNome);
                m_iPixDesc = (short)GetIntValueOfEdit(m_cDimDesc);
                m_iPixQuot = (short)GetIntValueOfEdit(m_cDimQuot);

                m_bEquPix1 = (m_cEquDim1.isChecked() == true) ? 1 : 0;
                m_bEquPix2 = (m_cEquDim2.isChecked() == true) ? 1 : 0;
                m_bEquPix3 = (m_cEquDim3.isChecked() == true) ? 1 : 0;
            }
            // The two style links are not split by mode, so they are read in either case.
            m_bEquSti = m_cEquSti.isChecked();
            m_bEquSti2 = m_cEquSti2.isChecked();

            // Positions in m_arCadStyles, turned back into names by PageToData.
            m_iStiNome = getCurSelSpinner(m_cStiNome);
            m_iStiDesc = getCurSelSpinner(m_cStiDesc);
            m_iStiQuo = getCurSelSpinner(m_cStiQuot);
        }
        else
        {
            // The mode spinner is set first; the edits and checkboxes below show the group chosen
            // by m_bCheckDouble.
            setCurSelSpinner(m_cFixText, m_iFixText);
            SetIntTextOfEdit(m_cNDecim, m_dNDecim);
            // With m_iFixText -1, m_bCheckDouble is false unless nothing changed it from its
            // initial true, so the edits are then filled from the pixel group.
            if(m_bCheckDouble)
            {
                SetTextOfEdit(m_cDimSimb, m_dDimSimb);
                SetTextOfEdit(m_cDimNome, m_dDimNome);
                SetTextOfEdit(m_cDimDesc, m_dDimDesc);
                SetTextOfEdit(m_cDimQuot, m_dDimQuot);
                m_cEquDim1.setChecked(m_bEquDim1 == 1);
                m_cEquDim2.setChecked(m_bEquDim2 == 1);
                m_cEquDim3.setChecked(m_bEquDim3 == 1);
            }
            else
            {
                SetIntTextOfEdit(m_cDimSimb, m_iPixSimb);
                SetIntTextOfEdit(m_cDimNome, m_iPixNome);
                SetIntTextOfEdit(m_cDimDesc, m_iPixDesc);
                SetIntTextOfEdit(m_cDimQuot, m_iPixQuot);
                m_cEquDim1.setChecked(m_bEquPix1 == 1);
                m_cEquDim2.setChecked(m_bEquPix2 == 1);
                m_cEquDim3.setChecked(m_bEquPix3 == 1);
            }
            m_cEquSti.setChecked(m_bEquSti);
            m_cEquSti2.setChecked(m_bEquSti2);

            setCurSelSpinner(m_cStiNome, m_iStiNome);

            setCurSelSpinner(m_cStiDesc, m_iStiDesc);

            setCurSelSpinner(m_cStiQuot, m_iStiQuo);

            // When the symbol size may not be edited, its row is disabled and every link checkbox
            // is cleared, overriding the values just shown.
            if(m_bSimbEnabled == 0) {
                int     l_Ids[] = {R.id.egntes_lblNomeDimen, R.id.egntes_editSimbDimen, R.id.egntes_spnSimbTesti,
                                    R.id.egntes_lblRow0_TesDim, R.id.egntes_lblRow0_SymTes};
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_tes, l_Ids.length, l_Ids);
                m_cEquDim1.setChecked(false);
                m_cEquDim2.setChecked(false);
                m_cEquDim3.setChecked(false);
                m_cEquSti.setChecked(false);
                m_cEquSti2.setChecked(false);
            }
            // Each field that may not be edited has its link checkbox, size edit and style
            // controls disabled; for the quote this also covers the decimals edit.
            if(!m_bNomeEnabled) {
                int     l_Ids[] = {R.id.egntes_chkDimNome, R.id.egntes_editNomeDimen, R.id.egntes_spnSimbStiNome};
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_tes, l_Ids.length, l_Ids);
                m_bNomeEnabled = false;
            }
            if(!m_bDescEnabled) {
                int     l_Ids[] = {R.id.egntes_chkDimDIC, R.id.egntes_editDICDimen, R.id.egntes_lblDICStile, R.id.egntes_spnSimbStiDescr};
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_tes, l_Ids.length, l_Ids);
                m_bDescEnabled = false;
            }
            if(!m_bQuotEnabled) {
                int     l_Ids[] = {R.id.egntes_chkDimQuo, R.id.egntes_editQuoDimen, R.id.egntes_editNDic, R.id.egntes_lblQuoStile, R.id.egntes_spnSimbStiQuo};
                disableControls(R.layout.lcad_fragment_mercurio_egndis_page_tes, l_Ids.length, l_Ids);
                m_bQuotEnabled = false;
            }

            // A value of exactly 1 switches the mode spinner to the simple list; 0 leaves the full
            // list, and other values change nothing here.
            if(m_bSimbEnabled == 1)
            {
                m_cFixText.setAdapter(m_AdapterSimple);
            }
        }
    }

    /**
     * Ignores a null spinner; the position is passed to setSelection unchecked.
     */
    private void setCurSelSpinner(Spinner a_Spinner, int a_iCurSel)
    {
        if(a_Spinner != null) {
            a_Spinner.setSelection(a_iCurSel);
        }
    }

    /**
     * Returns 0 for a null spinner, otherwise the selected position, which is -1 when nothing is
     * selected.
     */
    private int getCurSelSpinner(Spinner a_Spinner)
    {
        int         l_RetVal = 0;
        // The position, not the item text, is what the callers store.
        if(a_Spinner != null) {
            l_RetVal = a_Spinner.getSelectedItemPosition();
        }
        return l_RetVal;
    }

    /**
     * Maps a style name to its position in m_arCadStyles by exact, case-sensitive comparison; the
     * first match wins.
     */
    private int getCurSelSpinnerFromString(String a_sText)
    {
        String      l_sListItem;
        int         l_iNoItems = m_arCadStyles.getCount();
        for(int i = 0; i < l_iNoItems; ++i) {
            l_sListItem = m_arCadStyles.getItem(i);
            // A null argument never equals an item, so it falls through to 0.
            if(l_sListItem.equals(a_sText))
                return i;
        }
        // An unknown name falls back to position 0, the first engine style; for example with
        // styles A and B, B gives 1 and C gives 0.
        return 0;
    }

    /**
     * Sets the three link checkboxes from the flag group of the current mode; with m_iFixText -1
     * all three are checked when the symbol may be edited.
     */
    void scriveCheck() {
        if(m_iFixText == -1) {
            m_cEquDim1.setChecked(m_bSimbEnabled != 0);
            m_cEquDim2.setChecked(m_bSimbEnabled != 0);
            m_cEquDim3.setChecked(m_bSimbEnabled != 0);
        }
        else if(m_iFixText == 0) {
            // When the symbol size may not be edited no link is shown, because a linked field
            // would copy a value the user cannot set.
            m_cEquDim1.setChecked(m_bSimbEnabled != 0 ? m_bEquDim1 != 0 : false);
            m_cEquDim2.setChecked(m_bSimbEnabled != 0 ? m_bEquDim2 != 0 : false);
            m_cEquDim3.setChecked(m_bSimbEnabled != 0 ? m_bEquDim3 != 0 : false);
        }
        else if(m_iFixText == 1) {
            m_cEquDim1.setChecked(m_bSimbEnabled != 0 ? m_bEquPix1 != 0 : false);
            m_cEquDim2.setChecked(m_bSimbEnabled != 0 ? m_bEquPix2 != 0 : false);
            m_cEquDim3.setChecked(m_bSimbEnabled != 0 ? m_bEquPix3 != 0 : false);
        }
    }

    /**
     * Shows the sizes of the current mode, leaving an edit blank when the value is zero or less;
     * with m_iFixText -1 all four are blank.
     */
    void scriveDimensioni() {
        // m_iFixText values other than -1, 0 and 1 leave the edits unchanged.
        if(m_iFixText == -1) {
            m_cDimSimb.setText("");
            m_cDimNome.setText("");
            m_cDimDesc.setText("");
            m_cDimQuot.setText("");
        }
        else if(m_iFixText == 0) {
            // For example m_dDimSimb 2.5 is shown through SetTextOfEdit, while 0.0 gives an empty
            // edit.
            if(m_dDimSimb > 0)
                SetTextOfEdit(m_cDimSimb, m_dDimSimb);
            else
                m_cDimSimb.setText("");

            if(m_dDimNome > 0)
                SetTextOfEdit(m_cDimNome, m_dDimNome);
            else
                m_cDimNome.setText("");

            if(m_dDimDesc > 0)
                SetTextOfEdit(m_cDimDesc, m_dDimDesc);
            else
                m_cDimDesc.setText("");

            if(m_dDimQuot > 0)
                SetTextOfEdit(m_cDimQuot, m_dDimQuot);
            else
                m_cDimQuot.setText("");
        }
        else if(m_iFixText == 1) {
            // Pixel sizes are shown as integers through SetIntTextOfEdit.
            if(m_iPixSimb > 0)
                SetIntTextOfEdit(m_cDimSimb, m_iPixSimb);
            else
                m_cDimSimb.setText("");

            if(m_iPixNome > 0)
                SetIntTextOfEdit(m_cDimNome, m_iPixNome);
            else
                m_cDimNome.setText("");

            if(m_iPixDesc > 0)
                SetIntTextOfEdit(m_cDimDesc, m_iPixDesc);
            else
                m_cDimDesc.setText("");

            if(m_iPixQuot > 0)
                SetIntTextOfEdit(m_cDimQuot, m_iPixQuot);
            else
                m_cDimQuot.setText("");
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Pulls the controls into the members first, so the Bundle holds what the user typed even if
     * no Done action was pressed.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Reads only the active group from the edits; the stored values of the other group are
        // saved as they are.
        updateData(true);

        // Each key here is read in onCreateView with the getter of the same type.
        savedInstanceState.putInt(INTENT_EGNTESNDEC, m_dNDecim);

        savedInstanceState.putDouble(INTENT_EGNTESDIMSIMB, m_dDimSimb);
        savedInstanceState.putDouble(INTENT_EGNTESDIMNOME, m_dDimNome);
        savedInstanceState.putDouble(INTENT_EGNTESDIMDESC, m_dDimDesc);
        savedInstanceState.putDouble(INTENT_EGNTESDIMQUOT, m_dDimQuot);

        savedInstanceState.putShort(INTENT_EGNTESPIXSIMB, m_iPixSimb);
        savedInstanceState.putShort(INTENT_EGNTESPIXNOME, m_iPixNome);
        savedInstanceState.putShort(INTENT_EGNTESPIXDESC, m_iPixDesc);
        savedInstanceState.putShort(INTENT_EGNTESPIXQUOT, m_iPixQuot);

        // The mode is saved while m_bCheckDouble is not; onCreateView derives the latter from this
        // value.
        savedInstanceState.putInt(INTENT_EGNTESFIXTEXT, m_iFixText);

        savedInstanceState.putInt(INTENT_EGNTESEQUDIM1, m_bEquDim1);
        savedInstanceState.putInt(INTENT_EGNTESEQUDIM2, m_bEquDim2);
        savedInstanceState.putInt(INTENT_EGNTESEQUDIM3, m_bEquDim3);
        savedInstanceState.putInt(INTENT_EGNTESEQUPIX1, m_bEquPix1);
        savedInstanceState.putInt(INTENT_EGNTESEQUPIX2, m_bEquPix2);
        savedInstanceState.putInt(INTENT_EGNTESEQUPIX3, m_bEquPix3);
        savedInstanceState.putBoolean(INTENT_EGNTESEQUSTI, m_bEquSti);
        savedInstanceState.putBoolean(INTENT_EGNTESEQUSTI2, m_bEquSti2);

        savedInstanceState.putInt(INTENT_EGNTESSTINOME, m_iStiNome);
        savedInstanceState.putInt(INTENT_EGNTESSTIDESC, m_iStiDesc);
        savedInstanceState.putInt(INTENT_EGNTESSTIQUO, m_iStiQuo);


        // The base class saves its own state after these keys are added.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called when the page stops being active; it writes the page back into the item data.
     */
    public void OnKillActive() {
        /* here update the item data from the page */
        PageToData();
    }

    /**
     * Applies the current mode and links to the page: sets the size labels, copies the symbol size
     * into linked fields, sets which controls are enabled and makes linked style spinners follow
     * the principal style.
     */
    private void onSymbolChanged() {
        // The text is copied as typed, while the member copied below is the last parsed symbol
        // value, set by the editor listener or by updateData(true).
        String  l_stmp = m_cDimSimb.getText().toString();
        int     l_ntmp;

        // A negative mode means no mode is chosen, so all size controls are disabled below.
        if(m_iFixText >= 0) {

            if(m_iFixText == 0) {
                m_cTxtDim0.setText(R.string.DisEgnDimen);
                m_cTxtDim1.setText(R.string.DisEgnDimen);
            }
            else {
                m_cTxtDim0.setText(R.string.disegntesPixel);
                m_cTxtDim1.setText(R.string.disegntesPixel);
            }

            // For example in pixel mode with m_iPixSimb 12 and the name linked, the name edit gets
            // the symbol text and m_iPixNome becomes 12.
            if(m_cEquDim1.isChecked()) {
                m_cDimNome.setText(l_stmp);
                if(m_iFixText == 0)
                    m_dDimNome = m_dDimSimb;
                else
                    m_iPixNome = m_iPixSimb;
            }
            if(m_cEquDim2.isChecked()) {
                m_cDimDesc.setText(l_stmp);
                if(m_iFixText == 0)
                    m_dDimDesc = m_dDimSimb;
                else
                    m_iPixDesc = m_iPixSimb;
            }

            if(m_cEquDim3.isChecked()) {
                m_cDimQuot.setText(l_stmp);
                if(m_iFixText == 0)
                    m_dDimQuot = m_dDimSimb;
                else
                    m_iPixQuot = m_iPixSimb;
            }

            // A link checkbox is usable only when both the symbol size and that field may be
            // edited.
            m_cEquDim1.setEnabled(m_bSimbEnabled != 0 && (m_bNomeEnabled != false));
            m_cEquDim2.setEnabled(m_bSimbEnabled != 0 && (m_bDescEnabled != false));
            m_cEquDim3.setEnabled(m_bSimbEnabled != 0 && (m_bQuotEnabled != false));
            m_cDimSimb.setEnabled(m_bSimbEnabled != 0);
            // A linked size edit is disabled since its value comes from the symbol size.
            m_cDimNome.setEnabled(m_bNomeEnabled != false && !m_cEquDim1.isChecked());
            m_cDimDesc.setEnabled(m_bDescEnabled != false && !m_cEquDim2.isChecked());
            m_cDimQuot.setEnabled(m_bQuotEnabled != false && !m_cEquDim3.isChecked());
        }
        else
        {
            // With no mode chosen none of the size controls can be used.
            m_cEquDim1.setEnabled(false);
            m_cEquDim2.setEnabled(false);
            m_cEquDim3.setEnabled(false);
            m_cDimSimb.setEnabled(false);
            m_cDimNome.setEnabled(false);
            m_cDimDesc.setEnabled(false);
            m_cDimQuot.setEnabled(false);
        }

        /* m_iSelStiNome is set when we are here in consequence of a change of m_cStiNome */
        if(m_iSelStiNome == -1)
            l_ntmp =  getCurSelSpinner(m_cStiNome);
        else
            l_ntmp = m_iSelStiNome;

        /* Description style */
        if(m_cEquSti.isChecked()) {
            // The style comes from m_iSelStiNome when a name style event is in progress, otherwise
            // from the current position of m_cStiNome.
            setCurSelSpinner(m_cStiDesc, l_ntmp);
        }
        // A linked description style follows the principal style and cannot be changed by hand.
        m_cStiDesc.setEnabled(m_bDescEnabled != false && !m_cEquSti.isChecked());

        /* Quote style */
        if(m_cEquSti2.isChecked()) {
            setCurSelSpinner(m_cStiQuot, l_ntmp);
        }
        // Disabled when the quote may not be edited or its style is linked, the same rule as for
        // the description spinner.
        m_cStiQuot.setEnabled(m_bQuotEnabled == false || m_cEquSti2.isChecked() ? false : true);
    }

    /**
     * Loads all options of the selected item into the members and then into the controls; it is
     * used on the path without a saved Bundle.
     */
    public void DataToPage() {
        long        l_pOpz;

        /* initialize variables according to the item data */

        l_pOpz = m_Parent.selectedOpz();

        // The edit-enabled flags decide which rows updateData(false) disables and which controls
        // onSymbolChanged enables.
        m_bQuotEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(l_pOpz) != 0;
        m_bDescEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(l_pOpz) != 0;
        m_bNomeEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(l_pOpz) != 0;
        m_bSimbEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(l_pOpz);

        // Values 0 and 1 choose the dimension or pixel group; a negative value leaves the page
        // with no mode.
        m_iFixText = NativeLibGmw2dtgn.OpzDisEgn_GetFixText(l_pOpz);

        // Both groups are loaded whatever the mode, so switching mode later shows the item's
        // stored values.
        m_dDimSimb = NativeLibGmw2dtgn.OpzDisEgn_GetDimSimb(l_pOpz);
        m_dDimNome = NativeLibGmw2dtgn.OpzDisEgn_GetDimNome(l_pOpz);
        m_dDimDesc = NativeLibGmw2dtgn.OpzDisEgn_GetDimDesc(l_pOpz);
        m_dDimQuot = NativeLibGmw2dtgn.OpzDisEgn_GetDimQuot(l_pOpz);

        m_bEquDim1 = NativeLibGmw2dtgn.OpzDisEgn_GetDimNomeEqu(l_pOpz);
        m_bEquDim2 = NativeLibGmw2dtgn.OpzDisEgn_GetDimDescEqu(l_pOpz);
        m_bEquDim3 = NativeLibGmw2dtgn.OpzDisEgn_GetDimQuotEqu(l_pOpz);

        // The four pixel sizes are read into short fields.
        m_iPixSimb = NativeLibGmw2dtgn.OpzDisEgn_GetPixSimb(l_pOpz);
        m_iPixNome = NativeLibGmw2dtgn.OpzDisEgn_GetPixNome(l_pOpz);
        m_iPixDesc = NativeLibGmw2dtgn.OpzDisEgn_GetPixDesc(l_pOpz);
        m_iPixQuot = NativeLibGmw2dtgn.OpzDisEgn_GetPixQuot(l_pOpz);   /* QUOTE PIXEL HEIGHT */

        m_bEquPix1 = NativeLibGmw2dtgn.OpzDisEgn_GetPixNomeEqu(l_pOpz);
        m_bEquPix2 = NativeLibGmw2dtgn.OpzDisEgn_GetPixDescEqu(l_pOpz);
        m_bEquPix3 = NativeLibGmw2dtgn.OpzDisEgn_GetPixQuotEqu(l_pOpz);

        // Stored in an int field, though PageToData writes it back as a short.
        m_dNDecim = NativeLibGmw2dtgn.OpzDisEgn_GetNumDecQuote(l_pOpz);

        /* set styles */
        String                  l_sTmp = NativeLibGmw2dtgn.OpzDisEgn_GetStiNome(l_pOpz);
        // Names are matched against m_arCadStyles, so this needs the style list filled first; an
        // unmatched name becomes position 0.
        m_iStiNome = getCurSelSpinnerFromString(l_sTmp);

        l_sTmp = NativeLibGmw2dtgn.OpzDisEgn_GetStiDesc(l_pOpz);
        m_iStiDesc = getCurSelSpinnerFromString(l_sTmp);

        l_sTmp = NativeLibGmw2dtgn.OpzDisEgn_GetStiQuot(l_pOpz);
        m_iStiQuo = getCurSelSpinnerFromString(l_sTmp);

        // Any nonzero value from the item counts as linked.
        m_bEquSti = NativeLibGmw2dtgn.OpzDisEgn_GetStiDescEqu(l_pOpz) != 0;
        m_bEquSti2 = NativeLibGmw2dtgn.OpzDisEgn_GetStiQuotEqu(l_pOpz) != 0;

        // These two use m_iFixText just read, so the checkboxes and edits already show the item's
        // mode.
        scriveCheck();
        scriveDimensioni();

        // Must be set before updateData(false), which chooses the dimension or pixel group from
        // it.
        m_bCheckDouble = m_iFixText == 0; /* 0 == dimension, 1 == pixel */

        // Fills the controls and disables the rows that the item marks as not editable.
        updateData(false);
    }

    /**
     * Writes the page back into the item data; nothing is written while the mode is negative.
     */
    public  void PageToData() {
        long            l_pOpz;

        /* first update members variables */
        updateData(true);

        // The item is looked up again here, so the values go to whichever item is selected at this
        // point.
        l_pOpz = m_Parent.selectedOpz();

        /* set options values */
        if(m_iFixText >= 0) {
            // The mode is written first; only the size group of that mode is then written.
            NativeLibGmw2dtgn.OpzDisEgn_SetFixText(l_pOpz, (short)m_iFixText);

            if(m_iFixText == 0) {
                // Sizes of zero or less are skipped, so the item keeps its previous value; for
                // example a blank name edit that parses to 0 leaves the stored name dimension as
                // it was.
                if (m_dDimSimb > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetDimSimb(l_pOpz, m_dDimSimb);
                if (m_dDimNome > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetDimNome(l_pOpz, m_dDimNome);
                if (m_dDimDesc > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetDimDesc(l_pOpz, m_dDimDesc);
                if (m_dDimQuot > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetDimQuot(l_pOpz, m_dDimQuot);


                // Link flags are written as 0 or 1 shorts for the dimension group only.
                NativeLibGmw2dtgn.OpzDisEgn_SetDimNomeEqu(l_pOpz,(short)m_bEquDim1);
                NativeLibGmw2dtgn.OpzDisEgn_SetDimDescEqu(l_pOpz,(short)m_bEquDim2);
                NativeLibGmw2dtgn.OpzDisEgn_SetDimQuotEqu(l_pOpz,(short)m_bEquDim3);
            }
            else {
                // The same rule applies to pixel sizes: only positive values replace the stored
                // ones.
                if (m_iPixSimb > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetPixSimb(l_pOpz, m_iPixSimb);
                if (m_iPixNome > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetPixNome(l_pOpz, m_iPixNome);
                if (m_iPixDesc > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetPixDesc(l_pOpz, m_iPixDesc);
                if (m_iPixQuot > 0)
                    NativeLibGmw2dtgn.OpzDisEgn_SetPixQuot(l_pOpz, m_iPixQuot);

                NativeLibGmw2dtgn.OpzDisEgn_SetPixNomeEqu(l_pOpz,(short)m_bEquPix1);
                NativeLibGmw2dtgn.OpzDisEgn_SetPixDescEqu(l_pOpz,(short)m_bEquPix2);
                NativeLibGmw2dtgn.OpzDisEgn_SetPixQuotEqu(l_pOpz,(short)m_bEquPix3);
            }

            // A negative decimal count is not written.
            if (m_dNDecim >= 0)
                NativeLibGmw2dtgn.OpzDisEgn_SetNumDecQuote(l_pOpz, (short) m_dNDecim);

            /* set styles */
            NativeLibGmw2dtgn.OpzDisEgn_SetStiDescEqu(l_pOpz,m_bEquSti ?(short)1 :(short)0);
            // The style links are written in either mode, as 1 or 0.
            NativeLibGmw2dtgn.OpzDisEgn_SetStiQuotEqu(l_pOpz,m_bEquSti2 ?(short)1 :(short)0);

            // Style names are taken from the spinners' current positions and looked up in
            // m_arCadStyles.
            int             iStiNomePos = getCurSelSpinner(m_cStiNome);
            int             iStiNomeDesc = getCurSelSpinner(m_cStiDesc);
            int             iStiNomeQuot = getCurSelSpinner(m_cStiQuot);
            // The name at that position replaces the item's style name.
            String          l_sText = m_arCadStyles.getItem(iStiNomePos);
            // An empty style name is not written, leaving the item's stored style unchanged.
            if(!l_sText.isEmpty())
                NativeLibGmw2dtgn.OpzDisEgn_SetStiNome(l_pOpz, l_sText);

            l_sText = m_arCadStyles.getItem(iStiNomeDesc);
            if(!l_sText.isEmpty())
                NativeLibGmw2dtgn.OpzDisEgn_SetStiDesc(l_pOpz, l_sText);

            l_sText = m_arCadStyles.getItem(iStiNomeQuot);
            if(!l_sText.isEmpty())
                NativeLibGmw2dtgn.OpzDisEgn_SetStiQuot(l_pOpz, l_sText);
        }
    }

}
