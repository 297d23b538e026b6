/*
 * Adds a GPS status bar to acquisition pages, with buttons for battery, satellites in use, signal
 * and solution quality. The bar is inert until initGpsBar binds its views. After that, each
 * onEpochEnd redraws it from the native satellite-data handle, reading the battery less often than
 * the rest. Satellite, signal and quality taps open the toolbar data activity with different
 * codes, and a battery tap shows the last battery percentage read in a toast.
 */
package lannebex.mercurio.topmeasure;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.libcommonbase.JActivityWithStruBar;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

//-------------------------------------------------------------------------
public class JTopoAcqPageBase_GpsBar extends JTopoAcqPageBase
{
    protected ImageButton m_btnBat;
    protected Button m_btnSat;
    protected Button m_btnSign;
    protected Button m_btnQual;

    //-------------------------------------------------------------------------
    OnSingleClickListener BatClickListener = new OnSingleClickListener()
        {
            @Override
            public void onSingleClick (View v)
            {
                showBattery();
            }
        };

    //-------------------------------------------------------------------------
    View.OnClickListener SatClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            JActivityWithStruBar.requestAGpsToolbarDataActivity(getActivity(), 4);
        }
    };

    //-------------------------------------------------------------------------
    View.OnClickListener SignClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            JActivityWithStruBar.requestAGpsToolbarDataActivity(getActivity(), 5);
        }
    };

    //-------------------------------------------------------------------------
    View.OnClickListener QualClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            JActivityWithStruBar.requestAGpsToolbarDataActivity(getActivity(), 1);
        }
    };

    //-------------------------------------------------------------------------
    private int m_nBatteriaRicOld = -1;
    /**
     * Countdown used to space out battery reads. Starting at 0, the first active epoch leaves it
     * at -1 and the second reads the battery and sets it to 20. Because of the post-decrement, the
     * values 20 down to 0 each skip an epoch, so a read happens every 22nd epoch.
     */
    private int m_nTimeShowBattery = 0;
    /**
     * The buttons are only bound in initGpsBar, so this flag keeps epoch updates from reaching
     * null buttons on pages without the bar.
     */
    boolean m_bBarActive = false;

    //-------------------------------------------------------------------------
    protected void initGpsBar (View a_rView)
    {
        m_bBarActive = true;

        LinearLayout layoutBar = (LinearLayout)a_rView.findViewById(R.id.acqtopogps_layBar);
        // The bar's layout is made visible here, so pages that never call this method never show
        // it.
        layoutBar.setVisibility(View.VISIBLE);

        m_btnBat = (ImageButton) a_rView.findViewById(R.id.actionbar_btnGpsBat);
        m_btnSat = (Button) a_rView.findViewById(R.id.actionbar_btnGpsSat);
        m_btnSign = (Button) a_rView.findViewById(R.id.actionbar_btnGpsSign);
        m_btnQual = (Button) a_rView.findViewById(R.id.actionbar_btnGpsQual);

        m_btnBat.setOnClickListener(BatClickListener);
        m_btnSat.setOnClickListener(SatClickListener);
        m_btnSign.setOnClickListener(SignClickListener);

        m_btnQual.setOnClickListener(QualClickListener);
    }

    //-------------------------------------------------------------------------
    @Override
    public void onEpochEnd (long a_pSatAllData)
    {
        // On pages without the bar, epochs are ignored.
        if (m_bBarActive == true)
            updateMenuDatiGps(a_pSatAllData);
    }

    //-------------------------------------------------------------------------
    private void updateMenuDatiGps(long a_pSatAllData)
    {
        long pProtGps = NativeLibGmw8flce.GetStrumentiGps();
        long pLibGps = NativeLibGmw8flce.GetLibGps();

        //Se non c'è strumento GPS azzera i bottoni
        if (pProtGps == 0L || pLibGps == 0L)
        {
            // Without a GPS instrument or library, every button shows zero or blank placeholders.
            m_btnBat.setImageResource(R.drawable.lbs_rbattlev0);
            m_btnSat.setText("0 + 0");
            m_btnSign.setText("0%, 0");
            m_btnQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno, 0, 0, 0);
            m_btnQual.setText("--- O\n--- V");
            return;
        }

        // If the protocol is not valid, nothing is redrawn and the buttons keep their last values.
        if ((pProtGps != 0L) && (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(pProtGps) == true) && (pLibGps != 0L))
        {
            //Aggiorna solo una volta ogni 20
            if ((m_nTimeShowBattery--) < 0)
            {
                m_nTimeShowBattery = 20;
                m_nBatteriaRicOld = NativeLibGmw3dtsa.ISatAllGpsData_GetBattRicPerc(a_pSatAllData);
                // Level 0 also covers any value of 10 or less, including negatives.
                int l_nBatteriaRic = R.drawable.lbs_rbattlev0;
                if (m_nBatteriaRicOld > 75)          // 100 - 76
                    l_nBatteriaRic = R.drawable.lbs_rbattlev4;
                else if (m_nBatteriaRicOld > 60)     // 75 - 61
                    l_nBatteriaRic = R.drawable.lbs_rbattlev3;
                else if (m_nBatteriaRicOld > 30)     // 60 -31
                    l_nBatteriaRic = R.drawable.lbs_rbattlev2;
                else if (m_nBatteriaRicOld > 10)     // 30 - 11
                    l_nBatteriaRic = R.drawable.lbs_rbattlev1;
                m_btnBat.setImageResource(l_nBatteriaRic);
            }

            //Aggiorna tipo soluzione
            int iQualId = R.drawable.lbs_tbarqualno;
            // Solution codes outside 0 to 5 keep the "no solution" icon.
            switch (NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(a_pSatAllData))
            {
                case 0:
                    iQualId = R.drawable.lbs_tbarqualno;
                    break;
                case 1:
                    iQualId = R.drawable.lbs_tbarqualstd;
                    break;
                case 2:
                    iQualId = R.drawable.lbs_tbarqualcode;
                    break;
                case 3:
                    iQualId = R.drawable.lbs_tbarqualfloat;
                    break;
                case 4:
                    iQualId = R.drawable.lbs_tbarqualfixed;
                    break;
                case 5:
                    iQualId = R.drawable.lbs_tbarqualhp;
                    break;
            }

            m_btnQual.setCompoundDrawablesWithIntrinsicBounds(iQualId, 0, 0, 0);

            //Aggiorna testo precisione
            String l_sHDop;
            String l_sVDop;
            if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(a_pSatAllData))
            {
                double l_dHDop = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(a_pSatAllData);
                double l_dVDop = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(a_pSatAllData);

                // Each line pairs a formatted RMS value with its O or V suffix, and the lines are
                // stacked with a newline.
                l_sHDop = " " + JActivityWithStruBar.formatDopData(l_dHDop, false);
                l_sHDop += " O";
                l_sVDop = " " + JActivityWithStruBar.formatDopData(l_dVDop, false);
                l_sVDop += " V";
            }
            else
            {
                l_sHDop = "--- O";
                l_sVDop = "--- V";
            }

            String l_sQuality = l_sHDop + "\n" + l_sVDop;
            m_btnQual.setText(l_sQuality);

            //Aggiorna testo n satelliti
            String l_sNumSat;
            int l_nGpsUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(a_pSatAllData);
            int l_nGloUsed =  NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(a_pSatAllData);
            // GPS and GLONASS counts use the US locale, for example 7 and 5 give "7+5".
            l_sNumSat = String.format(Locale.US, "%d+%d", l_nGpsUsed, l_nGloUsed);
            m_btnSat.setText(l_sNumSat);

            //Aggiorna testo qualità/signal
            String l_sQualDL;
            int l_nTimeRS = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(a_pSatAllData);
            int l_nQualRS = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(a_pSatAllData);
            // Values out of range show as 99: both -5 and 150 become 99.
            if ((l_nTimeRS < 0) || (l_nTimeRS > 99))
                l_nTimeRS = 99;
            // For example, quality 85 and time 12 give "85%,12".
            l_sQualDL = String.format(Locale.US, "%d%%,%d", l_nQualRS, l_nTimeRS);
            m_btnSign.setText(l_sQualDL);
        }
    }

    //-------------------------------------------------------------------------
    private void showBattery()
    {
        String sBaseMsg = getResources().getString(R.string.strubar_battery_gps);
        // This is the value from the last battery read, not a new query; it stays -1 until the
        // first read.
        int iBatteryStPerc = m_nBatteriaRicOld;
        String sBatMsg = String.format(Locale.US, "%s%d%%", sBaseMsg, iBatteryStPerc);
        GToast.makeText(getActivity(), sBatMsg, Toast.LENGTH_LONG).show();
    }
}
