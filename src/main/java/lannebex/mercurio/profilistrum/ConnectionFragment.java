/*
 * Edits the serial settings of the profile's RTK input port (port type, baud rate, data bits,
 * parity and stop bits) through five spinners and a defaults button. On first creation
 * onCreateView fills the spinners from the shared profile struct. After recreation it fills them
 * from the positions that onSaveInstanceState stored under matching keys. commitSettings turns the
 * positions back into profile values, so its mappings must stay the inverse of those in
 * onCreateView. Only port position 1 leaves the four serial spinners enabled.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class ConnectionFragment extends ProfileFragmentBase {
    protected Spinner portSpinner;
    protected Spinner baudSpinner;
    protected Spinner dataBitsSpinner;
    protected Spinner paritySpinner;
    protected Spinner stopBitsSpinner;
    protected Button defaultButton;

    /**
     * Attached only to the port spinner: position 1 enables the baud, data bits, parity and stop
     * bits spinners, and any other position disables all four.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            baudSpinner.setEnabled(position==1);
            dataBitsSpinner.setEnabled(position==1);
            paritySpinner.setEnabled(position==1);
            stopBitsSpinner.setEnabled(position==1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * Sets 115200 baud, 8 data bits, no parity and 1 stop bit, and leaves the port type as it is.
     * The baud position is found by value in Strum_BaudRate, so if 115200 is missing from that
     * array the baud spinner keeps its current selection.
     */
    ThrottledClickListener defaultButtonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            int[] baudRates = getResources().getIntArray(R.array.Strum_BaudRate);
            for (int i = 0, size = baudRates.length; i < size; i++) {
                if (baudRates[i] == 115200) {
                    baudSpinner.setSelection(i);
                    break;
                }
            }
            dataBitsSpinner.setSelection(1); // 8 bit
            paritySpinner.setSelection(0); // N
            stopBitsSpinner.setSelection(0); // 1
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconntop_top01, container, false);

        String title = "";
        // The exact class is compared, so only JDlgUserProfileMain itself gets the profile title
        // prefix; a subclass would show the page title alone.
        if (getActivity().getClass() == JDlgUserProfileMain.class) {
            title = getResources().getString(R.string.ProfileStrum_DlgTitle)+" - ";
            title += getResources().getString(R.string.ConnTop_DlgTitle);
        }
        else title += getResources().getString(R.string.ConnTop_DlgTitle);
        getActivity().setTitle(title);

        portSpinner = v.findViewById(R.id.conntop_cmbCom);
        baudSpinner = v.findViewById(R.id.conntop_cmbBaud);
        dataBitsSpinner = v.findViewById(R.id.conntop_cmbBiteSize);
        paritySpinner = v.findViewById(R.id.conntop_cmbParita);
        stopBitsSpinner = v.findViewById(R.id.conntop_cmbBitStop);
        defaultButton = v.findViewById(R.id.conntop_btnDefault);

        // The listener is attached before the setSelection calls below, so the initial port
        // position also sets the enabled state of the serial spinners.
        portSpinner.setOnItemSelectedListener(itemSelectedListener);
        defaultButton.setOnClickListener(defaultButtonListener);

        if (savedInstanceState == null) {

            portSpinner.setSelection(profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nTypeConnExtPalm);

            // Finds the position whose array value equals the stored baud rate; e.g. if 9600 sits
            // at index 3 of Strum_BaudRate, a stored 9600 selects position 3. With no match the
            // spinner keeps its layout default.
            int[] baudRates = getResources().getIntArray(R.array.Strum_BaudRate);
            for (int i = 0, size = baudRates.length; i < size; i++) {
                if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev == baudRates[i]) {
                    baudSpinner.setSelection(i);
                    break;
                }
            }

            // Only a stored 7 selects position 0; 8 and every other value select position 1, which
            // commitSettings writes back as 8.
            dataBitsSpinner.setSelection(profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nByteSizeExtDev == 7? 0  :  1);

            // Only 'N', 'E' and 'O' map to positions 0 to 2; any other parity char leaves the
            // spinner where it was.
            if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'N')
                paritySpinner.setSelection(0);
            else if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'E')
                paritySpinner.setSelection(1);
            else if (profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev == 'O')
                paritySpinner.setSelection(2);

            // Only a stored 1 selects position 0; any other value selects position 1, which
            // commitSettings writes back as 2.
            stopBitsSpinner.setSelection(profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBitStopExtDev != 1 ? 1 : 0);

        }
        else {

            // Restores raw positions, not profile values, so edits not yet committed survive
            // recreation; the keys must match onSaveInstanceState.
            portSpinner.setSelection(savedInstanceState.getInt("nTypeConn"));
            baudSpinner.setSelection(savedInstanceState.getInt("nBaudRate"));
            dataBitsSpinner.setSelection(savedInstanceState.getInt("nBiteSize"));
            paritySpinner.setSelection(savedInstanceState.getInt("nParita"));
            stopBitsSpinner.setSelection(savedInstanceState.getInt("nBitStop"));

        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("nTypeConn", portSpinner.getSelectedItemPosition());
        outState.putInt("nBaudRate", baudSpinner.getSelectedItemPosition());
        outState.putInt("nBiteSize", dataBitsSpinner.getSelectedItemPosition());
        outState.putInt("nParita", paritySpinner.getSelectedItemPosition());
        outState.putInt("nBitStop", stopBitsSpinner.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void commitSettings() {

        profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nTypeConnExtPalm
                = portSpinner.getSelectedItemPosition();

        // The baud position is used as an index into Strum_BaudRate, so the spinner entries must
        // be in the same order as that array.
        int[] baudRates = getActivity().getResources().getIntArray(R.array.Strum_BaudRate);
        profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBaudRateExtDev
                = baudRates[baudSpinner.getSelectedItemPosition()];

        profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nByteSizeExtDev
                = (dataBitsSpinner.getSelectedItemPosition() == 0? 7 : 8);

        // A position outside 0 to 2 leaves the stored parity unchanged.
        if (paritySpinner.getSelectedItemPosition() == 0)
            profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev='N';
        else if (paritySpinner.getSelectedItemPosition() == 1)
            profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev='E';
        else if (paritySpinner.getSelectedItemPosition() == 2)
            profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nParityExtDev='O';

        profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_nBitStopExtDev
                = (stopBitsSpinner.getSelectedItemPosition() == 0? 1  : 2);
    }


}
