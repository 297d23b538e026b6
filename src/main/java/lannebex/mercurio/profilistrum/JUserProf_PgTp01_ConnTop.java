/*
 * Binds five spinners to the connection settings of the instrument in the user profile and writes
 * them back in saveData. onCreateView fills the spinners from the profile structure, or after
 * recreation from the positions stored by onSaveInstanceState, so the bundle holds list positions
 * rather than real values. The connection-type listener enables the baud, byte-size, parity and
 * stop-bit spinners only for position 1, and the default button reloads the model's defaults
 * through loadDefData. The value-to-position mapping is repeated on creation, on defaults and on
 * save, so the resource list orders must match all three.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;

/**
 * Fragment : Section Connessione Topografo/Strumento della maschera di configurazione UserProfile
 */

public class JUserProf_PgTp01_ConnTop extends JUserProfileFragment {
    /**
     * Bundle keys for spinner positions, not for the real baud, bit or parity values; onCreateView
     * passes them straight back to setSelection.
     */
    static final String SAVED_BUNDLE_TYPECONN = "nTypeConn";
    static final String SAVED_BUNDLE_BAUDSEL  = "nBaudRate";
    static final String SAVED_BUNDLE_BITESIZESEL = "nBiteSize";
    static final String SAVED_BUNDLE_BITSTOPSEL = "nBitStop";
    static final String SAVED_BUNDLE_PARITASEL = "nParita";

    protected Spinner m_CmbTypeConn;
    protected Spinner m_CmbBaud;
    protected Spinner m_CmbBiteSize;
    protected Spinner m_CmbParita;
    protected Spinner m_CmbBitStop;

    protected Button m_BtnDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // call super.onCreateView() method
        super.onCreateView(inflater, container, savedInstanceState);

        // chain in our view
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconntop_top01, container, false);

        //set nuovo titolo dlg
        String sTitle;

        // Class equality, so only a host activity of exactly this class, not a subclass, gets the
        // profile title prefixed to the section title.
        if( this.getActivity().getClass() == JDlgUserProfileMain.class ) {
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.ConnTop_DlgTitle);
            sTitle = sTitle + " - " + sSubTitle;
        } else {
            sTitle = getResources().getString(R.string.ConnTop_DlgTitle);
        }
        getActivity().setTitle(sTitle);

        m_CmbTypeConn   = (Spinner) l_RetView.findViewById(R.id.conntop_cmbCom);
        m_CmbBaud       = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBaud);
        m_CmbBiteSize   = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBiteSize);
        m_CmbParita     = (Spinner) l_RetView.findViewById(R.id.conntop_cmbParita);
        m_CmbBitStop    = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBitStop);
        m_BtnDefault    = (Button)  l_RetView.findViewById(R.id.conntop_btnDefault) ;

        // set the defined listeners
        m_CmbTypeConn.setOnItemSelectedListener(CmbComItemSelectedListener);
        // Listeners are attached before the selections below are set, so the enabled state of the
        // serial spinners follows whatever connection type ends up selected.
        m_BtnDefault.setOnClickListener(BtnDefaultClickListener);

        // A null bundle means a fresh view, so positions are derived from the profile; otherwise
        // the stored positions are reused unchanged.
        if( savedInstanceState == null ) {
            // The connection type is stored directly as a spinner position, so the list order and
            // the stored number must stay aligned.
            m_CmbTypeConn.setSelection(m_stUserProfile.m_stTopog.m_nTypeConn);

            int[] l_iArBaud = getResources().getIntArray(R.array.Strum_BaudRate);
            int l_nLen = l_iArBaud.length;
            // Linear search for the profile's baud value in the resource array; e.g. if the array
            // held 4800, 9600, 19200 and the profile had 9600, position 1 is chosen. A value not
            // in the array leaves the current selection.
            for( int iElem = 0; iElem < l_nLen; iElem++ ) {
                if( m_stUserProfile.m_stTopog.m_nBaudRate == l_iArBaud[ iElem ] ) {
                    m_CmbBaud.setSelection(iElem);
                    break;
                }
            }

            // Only 7 maps to position 0; any other size, including 8, maps to position 1, which
            // saveData writes back as 8.
            m_CmbBiteSize.setSelection(m_stUserProfile.m_stTopog.m_nByteSize == 7 ? 0 : 1);

            // Parity chars N, E, O map to positions 0, 1, 2; any other char leaves the selection
            // as it was.
            if(m_stUserProfile.m_stTopog.m_nParity == 'N')
                m_CmbParita.setSelection(0);
            else if(m_stUserProfile.m_stTopog.m_nParity == 'E')
                m_CmbParita.setSelection(1);
            else if(m_stUserProfile.m_stTopog.m_nParity == 'O')
                m_CmbParita.setSelection(2);

            // One stop bit gives position 0; any other value gives 1, which saveData writes back
            // as 2.
            m_CmbBitStop.setSelection(m_stUserProfile.m_stTopog.m_nBitStop == 1 ? 0 : 1);
        } else {
            m_CmbTypeConn.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_TYPECONN));
            m_CmbBaud.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BAUDSEL));
            m_CmbBiteSize.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BITESIZESEL));
            m_CmbParita.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_PARITASEL));
            m_CmbBitStop.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BITSTOPSEL));
        }

        // return our chained in view
        return l_RetView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // onCreateView reads the same five keys back.
        savedInstanceState.putInt(SAVED_BUNDLE_TYPECONN, m_CmbTypeConn.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BAUDSEL, m_CmbBaud.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BITESIZESEL, m_CmbBiteSize.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_PARITASEL, m_CmbParita.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BITSTOPSEL, m_CmbBitStop.getSelectedItemPosition());

        // call super onSaveInstance to save views and fragment ids
        super.onSaveInstanceState(savedInstanceState);
    }

    // set Default configuration
    protected void loadDefData(){

        int nModel;

        // Defaults depend only on the model stored in the profile; the connection type is not
        // reset here.
        nModel = m_stUserProfile.m_stTopog.m_nModel;

        JSelStrumTopog              l_SelStrumTopog = new JSelStrumTopog();
        JSelStrumTopog.JTopogDefs   l_pTopogDefs;

        l_pTopogDefs = l_SelStrumTopog.GetStTopogDefs(nModel);

        // When no defaults exist for the model, no spinner changes.
        if(l_pTopogDefs != null){

            int[] l_iArBaud = getResources().getIntArray(R.array.Strum_BaudRate);
            int l_nLen = l_iArBaud.length;
            for( int iElem = 0; iElem < l_nLen; iElem++ ) {
                if( l_pTopogDefs.m_iBaudRate == l_iArBaud[ iElem ] ) {
                    m_CmbBaud.setSelection(iElem);
                    break;
                }
            }

            m_CmbBiteSize.setSelection(l_pTopogDefs.m_iBiteSize == 7 ? 0 : 1);

            if(l_pTopogDefs.m_cParity == 'N')
                m_CmbParita.setSelection(0);
            else if(l_pTopogDefs.m_cParity == 'E')
                m_CmbParita.setSelection(1);
            else if(l_pTopogDefs.m_cParity == 'O')
                m_CmbParita.setSelection(2);

            m_CmbBitStop.setSelection(l_pTopogDefs.m_iBitStop == 1 ? 0 : 1);
        }

    }

    AdapterView.OnItemSelectedListener CmbComItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only position 1 enables the serial spinners; every other type disables them, yet
            // saveData still writes their values.
            m_CmbBaud       .setEnabled((position == 1));
            m_CmbBiteSize   .setEnabled((position == 1));
            m_CmbParita     .setEnabled((position == 1));
            m_CmbBitStop    .setEnabled((position == 1));
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * loadDefData only changes the widgets; the profile changes only when saveData runs.
     */
    OnSingleClickListener BtnDefaultClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) { loadDefData(); }
    };

    @Override
    public void saveData()
    {
        // Uses the spinner fields set in onCreateView, so it needs the view to have been created
        // first.
        m_stUserProfile.m_stTopog.m_nTypeConn = m_CmbTypeConn.getSelectedItemPosition();

        int[] l_iArBaud = this.getActivity().getResources().getIntArray(R.array.Strum_BaudRate);
        // The selected position indexes the same resource array used on load, so the profile
        // stores the array value, not the position.
        m_stUserProfile.m_stTopog.m_nBaudRate = l_iArBaud[m_CmbBaud.getSelectedItemPosition()];

        m_stUserProfile.m_stTopog.m_nByteSize = (m_CmbBiteSize.getSelectedItemPosition() == 0 ? 7 : 8);

        // Positions 0, 1, 2 give N, E, O; any other position keeps the previous parity.
        if(m_CmbParita.getSelectedItemPosition() == 0)
            m_stUserProfile.m_stTopog.m_nParity = 'N';
        else if (m_CmbParita.getSelectedItemPosition() == 1)
            m_stUserProfile.m_stTopog.m_nParity = 'E';
        else if (m_CmbParita.getSelectedItemPosition() == 2)
            m_stUserProfile.m_stTopog.m_nParity = 'O';

        m_stUserProfile.m_stTopog.m_nBitStop = (m_CmbBitStop.getSelectedItemPosition() == 0 ? 1 : 2);

    }

}
