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

/**
 * Profile page for the serial link settings. Values are read from and written back to
 * profile.m_stTopog, but across recreation only spinner positions are kept.
 */
public class SerialConnFragment extends ProfileFragmentBase
{
	protected Spinner portSpinner; 
	protected Spinner baudSpinner;
	protected Spinner byteSizeSpinner;
	protected Spinner paritySpinner;
	protected Spinner stopBitsSpinner;
	
	protected Button defaultButton;
	
	
	AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() 
	{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// Only position 1 enables the four serial parameter spinners. Every other position
			// greys them out, while the port spinner itself stays enabled.
			boolean enabled = (pos == 1);     // if serial type selected

			baudSpinner.setEnabled(enabled);
           	byteSizeSpinner.setEnabled(enabled);
           	paritySpinner.setEnabled(enabled);
           	stopBitsSpinner.setEnabled(enabled);
		}
		public void onNothingSelected(AdapterView<?> parent)
		{
		    // do nothing
		}
	};
	
	ThrottledClickListener defaultClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // retrieve the settings and load all the parameters (model is the actual)
            loadSettings();
        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconntop_top01, container, false);

		// set the Title
		String sNewTitle = ((getActivity().getClass() == JDlgUserProfileMain.class) ? getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " : "") + getResources().getString(R.string.ConnTop_DlgTitle);
		getActivity().setTitle(sNewTitle);

		// initialize the controls
		portSpinner = (Spinner)view.findViewById(R.id.conntop_cmbCom);
		baudSpinner= (Spinner)view.findViewById(R.id.conntop_cmbBaud);
		byteSizeSpinner = (Spinner)view.findViewById(R.id.conntop_cmbBiteSize);
		paritySpinner = (Spinner)view.findViewById(R.id.conntop_cmbParita);
		stopBitsSpinner = (Spinner)view.findViewById(R.id.conntop_cmbBitStop);
		
		defaultButton = (Button)view.findViewById(R.id.conntop_btnDefault);
		
		// initialize some event listeners
		portSpinner.setOnItemSelectedListener(typeSelectedListener);
		defaultButton.setOnClickListener(defaultClickListener);
		
		// load the current values
		if(savedInstanceState == null)
        {
            // combo connection type
            portSpinner.setSelection(profile.m_stTopog.m_nTypeConn);

            // baud rate
            int[] baudRateValues = getResources().getIntArray(R.array.Strum_BaudRate);
            // If the stored rate is not in Strum_BaudRate, nothing is selected and the spinner
            // keeps its current position.
            for (int iIdx = 0, nCount = baudRateValues.length; iIdx < nCount; iIdx++)
            {
                if (profile.m_stTopog.m_nBaudRate == baudRateValues[iIdx])
                {
                    baudSpinner.setSelection(iIdx);
                    break;
                }
            }

            // byte size
            byteSizeSpinner.setSelection(profile.m_stTopog.m_nByteSize == 7 ? 0 : 1);

            // parity
            if (profile.m_stTopog.m_nParity == 'N')
            {
                paritySpinner.setSelection(0);
            }
            else if (profile.m_stTopog.m_nParity == 'E')
            {
                paritySpinner.setSelection(1);
            }
            else if (profile.m_stTopog.m_nParity == 'O')
            {
                paritySpinner.setSelection(2);
            }

            // stop bits
            stopBitsSpinner.setSelection(profile.m_stTopog.m_nBitStop == 1 ? 0 : 1);
            return view;
        }else{
            // combo connection type
            portSpinner.setSelection(savedInstanceState.getInt("nTypeConn"));

            // baud rate
            baudSpinner.setSelection(savedInstanceState.getInt("nBaudRate"));

            // byte size
            byteSizeSpinner.setSelection(savedInstanceState.getInt("nBiteSize"));

            // parity
            paritySpinner.setSelection(savedInstanceState.getInt("nParita"));

            // stop bits
            stopBitsSpinner.setSelection(savedInstanceState.getInt("nBitStop"));
            return view;
        }
	}

    @Override public void onResume()
	{
		super.onResume();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{

        // combo connection type
        outState.putInt("nTypeConn",portSpinner.getSelectedItemPosition());

        // baud rate
        outState.putInt("nBaudRate",baudSpinner.getSelectedItemPosition());

        // byte size
        outState.putInt("nBiteSize",byteSizeSpinner.getSelectedItemPosition());

        // parity
        outState.putInt("nParita",paritySpinner.getSelectedItemPosition());

        // stop bits
        outState.putInt("nBitStop",stopBitsSpinner.getSelectedItemPosition());
		super.onSaveInstanceState(outState);
	}
	
    /**
	 *  Load the parameters for the current model
	 */
	protected void loadSettings()
	{
		// load the currently selected device model
		int nModel = profile.m_stTopog.m_nModel;

		// search in the port settings table if there's a device with the same model
        PortSettingsTable portSettingsTable = new PortSettingsTable();
		PortSettingsTable.PortEntry portEntry = portSettingsTable.findEntry(nModel);

		if (portEntry == null)
        {
            // drop the loading
            return;
        }

		// load the values
		{
			// baud rate
			int[] baudRateValues = getResources().getIntArray(R.array.Strum_BaudRate);
			for (int iIdx = 0, nCount = baudRateValues.length; iIdx < nCount; iIdx++)
            {
				if (portEntry.baudRate == baudRateValues[iIdx])
				{
					baudSpinner.setSelection(iIdx);
					break;
				}
            }

			// byte size
			byteSizeSpinner.setSelection(portEntry.dataBits == 7 ? 0 : 1);

			// parity
			if (portEntry.parity == 'N')
				paritySpinner.setSelection(0);
			else if (portEntry.parity == 'E')
				paritySpinner.setSelection(1);
			else if (portEntry.parity == 'O')
				paritySpinner.setSelection(2);

			// stop bits
			stopBitsSpinner.setSelection(portEntry.stopBits == 1 ? 0 : 1);
		}
	}

    /**
     * Inverse of the mappings used when loading. Writes straight into the shared profile.
     */
    @Override
    public void commitSettings()
    {
        // combo connection type
        profile.m_stTopog.m_nTypeConn = portSpinner.getSelectedItemPosition();

        // baud rate
        int[] baudRateValues = getActivity().getResources().getIntArray(R.array.Strum_BaudRate);
        // The baud spinner must list Strum_BaudRate in the same order, because its position is
        // used directly as the array index.
        profile.m_stTopog.m_nBaudRate = baudRateValues[baudSpinner.getSelectedItemPosition()];

        // byte size
        profile.m_stTopog.m_nByteSize = byteSizeSpinner.getSelectedItemPosition() == 0 ? 7 : 8;

        // parity
        if (paritySpinner.getSelectedItemPosition() == 0)
        {
            // Positions above 2 leave m_nParity unchanged.
            profile.m_stTopog.m_nParity = 'N';
        }
        else if (paritySpinner.getSelectedItemPosition() == 1)
        {
            profile.m_stTopog.m_nParity = 'E';
        }
        else if (paritySpinner.getSelectedItemPosition() == 2)
        {
            profile.m_stTopog.m_nParity = 'O';
        }

        // stop bits
        profile.m_stTopog.m_nBitStop = stopBitsSpinner.getSelectedItemPosition() == 0 ? 1 : 2;
    }
}
