/*
 * Edits the connection type and serial settings (baud rate, data bits, parity, stop bits) of the
 * profile's RTK input port through five spinners. onCreateView fills the spinners from the shared
 * profile structure on first creation, or from the saved bundle after recreation.
 * onSaveInstanceState writes the spinner positions under the same keys. Choosing connection type
 * position 1 enables the serial spinners. The default button resets them to 115200 baud, 8 data
 * bits, no parity and 1 stop bit. saveData maps positions back to profile values, and the base
 * class calls it on detach when it owns the data.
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

public class JUserProf_PgV_RadioConnect extends  JUserProfileFragment
{
    /**
     * Bundle keys for the spinner positions. The bundle holds indices, not baud rates or parity
     * characters.
     */
    static final String SAVED_BUNDLE_TYPECONN = "nTypeConn";
    static final String SAVED_BUNDLE_BAUDSEL  = "nBaudRate";
    static final String SAVED_BUNDLE_BITESIZESEL  = "nBiteSize";
    static final String SAVED_BUNDLE_PARITASEL  = "nParita";
    static final String SAVED_BUNDLE_BITSTOPSEL  = "nBitStop";
    
    protected   Spinner m_CmbTypeConn;
    protected   Spinner m_CmbBaud;
    protected   Spinner m_CmbBiteSize;
    protected   Spinner m_CmbParita;
    protected   Spinner m_CmbBitStop;

    protected   Button    m_BtnDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconntop_top01, container, false);

        String sTitle;
        // The exact class is compared, so a subclass of JDlgUserProfileMain gets only the short
        // title.
        if(getActivity().getClass() == JDlgUserProfileMain.class)
        {
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.ConnTop_DlgTitle);
            sTitle = sTitle + " - " + sSubTitle;
        }
        else
            sTitle = getResources().getString(R.string.ConnTop_DlgTitle);

        getActivity().setTitle(sTitle);


        m_CmbTypeConn = (Spinner) l_RetView.findViewById(R.id.conntop_cmbCom);
        m_CmbBaud = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBaud);
        m_CmbBiteSize = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBiteSize);
        m_CmbParita = (Spinner) l_RetView.findViewById(R.id.conntop_cmbParita);
        m_CmbBitStop = (Spinner) l_RetView.findViewById(R.id.conntop_cmbBitStop);
        m_BtnDefault = (Button)  l_RetView.findViewById(R.id.conntop_btnDefault);

        // The serial spinners are enabled or disabled only by this listener reacting to the
        // connection-type selection made below.
        m_CmbTypeConn.setOnItemSelectedListener(CmbComItemSelectedListener);
        m_BtnDefault.setOnClickListener(BtnDefaultClickListener);

        if (savedInstanceState == null)
        {
            // The stored connection type is used directly as the spinner index, so the spinner's
            // entries must stay in the same order as the stored codes.
            m_CmbTypeConn.setSelection(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nTypeConnExtPalm);

            // The baud rate is found by value in the same resource array that saveData indexes. If
            // no entry equals the stored rate, the baud spinner keeps its current selection.
            int[] l_iArBaud = getResources().getIntArray(R.array.Strum_BaudRate);
            int l_nLen = l_iArBaud.length;
            for(int iElem=0;iElem<l_nLen;iElem++)
            {
                if(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev == l_iArBaud[iElem])
                {
                    m_CmbBaud.setSelection(iElem);
                    break;
                }
            }

            // A stored 7 maps to position 0 and any other value maps to position 1, which saveData
            // writes back as 8.
            m_CmbBiteSize.setSelection(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nByteSizeExtDev == 7 ? 0 : 1);

            // Parity characters 'N', 'E' and 'O' map to positions 0, 1 and 2. Any other stored
            // value leaves the parity spinner unchanged.
            if       (m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'N') m_CmbParita.setSelection(0);
            else if  (m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'E') m_CmbParita.setSelection(1);
            else if  (m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'O') m_CmbParita.setSelection(2);

            // A stored 1 maps to position 0 and anything else maps to position 1, which is saved
            // back as 2 stop bits.
            m_CmbBitStop.setSelection(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBitStopExtDev == 1 ? 0 : 1);
        }
        else
        {
            // Positions are restored as saved. Bundle.getInt returns 0 for a missing key, so an
            // absent entry selects the first item.
            m_CmbTypeConn.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_TYPECONN));
            m_CmbBaud.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BAUDSEL));
            m_CmbBiteSize.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BITESIZESEL));
            m_CmbParita.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_PARITASEL));
            m_CmbBitStop.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_BITSTOPSEL));

        }
        return l_RetView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        // Positions are saved before the superclass call, using the keys that onCreateView reads
        // back.
        savedInstanceState.putInt(SAVED_BUNDLE_TYPECONN, m_CmbTypeConn.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BAUDSEL, m_CmbBaud.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BITESIZESEL, m_CmbBiteSize.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_PARITASEL, m_CmbParita.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BITSTOPSEL, m_CmbBitStop.getSelectedItemPosition());

        super.onSaveInstanceState(savedInstanceState);
    }    

    // The serial parameters are editable only for connection type 1
    AdapterView.OnItemSelectedListener CmbComItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void   onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Only connection type position 1 enables the serial parameters. For example, position
            // 0 or 2 greys out all four spinners.
            m_CmbBaud.setEnabled(position == 1);
            m_CmbBiteSize.setEnabled  (position == 1);
            m_CmbParita.setEnabled(position == 1);
            m_CmbBitStop.setEnabled     (position == 1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }

    };

    OnSingleClickListener BtnDefaultClickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            // The default baud rate is located by value. If 115200 is not in the array, the baud
            // selection is left as it is.
            int[] l_iArBaud = getResources().getIntArray(R.array.Strum_BaudRate);
            int l_nLen = l_iArBaud.length;
            for(int iElem=0; iElem < l_nLen; iElem++)
            {
                if(l_iArBaud[iElem] == 115200)
                {
                    m_CmbBaud.setSelection(iElem);
                    break;
                }
            }
            // Position 1 means 8 data bits, position 0 on parity means 'N', and position 0 on stop
            // bits means 1, following the mappings in saveData.
            m_CmbBiteSize.setSelection(1);
            m_CmbParita.setSelection(0);
            m_CmbBitStop.setSelection(0);
        }
    };

    protected void loadDefData()
    {
        int l_nModel = m_stUserProfile.m_stTopog.m_nModel;
        JSelStrumTopog l_SelStrumTopog = new JSelStrumTopog();
        l_SelStrumTopog.GetStTopogDefs(l_nModel);
    }

    @Override
    public void saveData()
    {
        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nTypeConnExtPalm = m_CmbTypeConn.getSelectedItemPosition();
        final int[] l_iArBaud = getActivity().getResources().getIntArray(R.array.Strum_BaudRate);
        // The position indexes the same array that onCreateView searched, so a selection at index
        // k stores the k-th configured rate.
        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev = l_iArBaud[m_CmbBaud.getSelectedItemPosition()];
        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nByteSizeExtDev  = m_CmbBiteSize.getSelectedItemPosition() == 0 ? 7 : 8;
        // A parity position outside 0–2 leaves the previously stored parity untouched.
        if(m_CmbParita.getSelectedItemPosition() == 0)
            m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev = 'N';
        else if(m_CmbParita.getSelectedItemPosition() == 1)
            m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev = 'E';
        else if(m_CmbParita.getSelectedItemPosition() == 2)
            m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev = 'O';

        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBitStopExtDev = m_CmbBitStop.getSelectedItemPosition() == 0 ? 1 : 2;
    }



}
