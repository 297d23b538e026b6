/*
 * Drives a row of GPS status buttons in the action bar: a battery icon, the satellites in use, a
 * signal figure, and a solution-quality icon with horizontal and vertical accuracy text.
 * initActionBarViews must run first, because it looks up the buttons and sets barReady; until then
 * onEgnChanged ignores every update. Each update reads its values from the native note handle it
 * is given. The battery is read only on some calls and kept in mBatteryLevel, which the battery
 * toast also shows.
 */
package lannebex.mercurio.topmeasure;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class GpsStatusFragment extends TopoAcquisBaseFragment {
    
    protected ImageButton batteryButton;
    protected Button satButton;
    protected Button signButton;
    protected Button qualButton;
    
    ThrottledClickListener batteryClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			showBatteryToast();			
		}//	onThrottledClick
	};
    
    /**
     * Each of the three text buttons passes its own function code and the hosting activity to
     * MeasureActivity.dispatchFunction.
     */
    View.OnClickListener satClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         MeasureActivity.dispatchFunction(getActivity(), 4);
        }
    };
    View.OnClickListener signClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         MeasureActivity.dispatchFunction(getActivity(), 5);
        }
    };    
    View.OnClickListener qualClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         MeasureActivity.dispatchFunction(getActivity(), 1);
        }
    };
    
    /**
     * Stays -1 until updateGpsStatus first reads the battery, so a toast shown before that reads
     * -1%.
     */
    private int mBatteryLevel = -1;
        
    /**
     * Counts down the updates left before the battery is read again.
     */
    private int mUpdateMaxRs = 0;
        
    boolean barReady = false;
    
    /**
     * ActionBar setup
     * @param layout The inflated action bar layout.
     */
    protected void initActionBarViews(View layout) {
        barReady = true;
        
        LinearLayout bar = (LinearLayout)layout.findViewById(R.id.acqtopogps_layBar);
        bar.setVisibility(View.VISIBLE);
        
        batteryButton = (ImageButton)layout.findViewById(R.id.actionbar_btnGpsBat);
        batteryButton.setOnClickListener(batteryClick);
        
        satButton = (Button)layout.findViewById(R.id.actionbar_btnGpsSat);
        satButton.setOnClickListener(satClick);
        
        signButton = (Button)layout.findViewById(R.id.actionbar_btnGpsSign);
        signButton.setOnClickListener(signClick);
        
        qualButton = (Button)layout.findViewById(R.id.actionbar_btnGpsQual);
        qualButton.setOnClickListener(qualClick);
    }
    
    // updates the GPS status bar once the action bar views are ready
    @Override
    public void onEgnChanged(long hNote) {
        if (!barReady) return;
        updateGpsStatus(hNote);
    }
    
    private void updateGpsStatus(long hNote) {
        long hGps = NativeLibGmw8flce.GetStrumentiGps();
        long hLibGps = NativeLibGmw8flce.GetLibGps();
        int qualBmp = R.drawable.lbs_tbarqualno;
        int battBmp = R.drawable.lbs_rbattlev0;
        // If either the GPS instrument handle or the GPS library handle is 0, all four buttons are
        // reset to placeholder text, the lowest battery icon and the no-solution icon.
        if ( hGps == 0 || hLibGps == 0 ) {
            batteryButton.setImageResource(battBmp);
            satButton.setText("0 + 0");
            signButton.setText("0%, 0");
            qualButton.setCompoundDrawablesWithIntrinsicBounds(qualBmp, 0, 0, 0);
            qualButton.setText("--- O\n--- V");
            return;
        }

        // When the handles exist but the protocol is not valid, the buttons keep whatever the last
        // update wrote.
        if ( (hGps == 0) ||   
             (!NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(hGps)) ||
             (hLibGps == 0 )  )
            return;
        
        // Because of the post-decrement, the first call sees 0 and moves the counter to -1, so the
        // second call does the first read. After a resync to 20, the calls that see 20 down to 0
        // skip the read, and the 22nd call, seeing -1, reads again.
        if ( mUpdateMaxRs-- < 0 ) {
            // resync update counter
            mUpdateMaxRs = 20;

            // resync battery value
            mBatteryLevel = NativeLibGmw3dtsa.ISatAllGpsData_GetBattRicPerc(hNote);

            // Uses strict thresholds: 80 gives level 4, while 75 and 65 both give level 3. A level
            // of 10 or below, including -1, keeps level 0.
            if ( mBatteryLevel > 75 )
                battBmp = R.drawable.lbs_rbattlev4;
            else if ( mBatteryLevel > 60 )
                battBmp = R.drawable.lbs_rbattlev3;
            else if ( mBatteryLevel > 30 )
                battBmp = R.drawable.lbs_rbattlev2;
            else if ( mBatteryLevel > 10 )
                battBmp = R.drawable.lbs_rbattlev1;
           
            batteryButton.setImageResource(battBmp);
        }
        
        // update solution quality icon
        int kEnmImg = NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(hNote);
        // Codes 1 to 5 each pick a quality icon; any other code keeps the no-solution icon set
        // above.
        switch ( kEnmImg ) {
        default: break;
        case 1:
            qualBmp = R.drawable.lbs_tbarqualstd;
            break;
        case 2:
            qualBmp = R.drawable.lbs_tbarqualcode;
            break;
        case 3:
            qualBmp = R.drawable.lbs_tbarqualfloat;
            break;
        case 4:
            qualBmp = R.drawable.lbs_tbarqualfixed;
            break;

        case 5:
            qualBmp = R.drawable.lbs_tbarqualhp;
            break;
        }
        qualButton.setCompoundDrawablesWithIntrinsicBounds(qualBmp, 0, 0, 0);
        
        String qual = "";
        // Without valid coordinates, the accuracy lines fall back to the same dashes used when the
        // GPS handles are missing.
        if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(hNote)) {
            double hor = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(hNote);
            double ver = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(hNote);
            
            String sHor = " " + MeasureActivity.formatCoord(hor, false);
            qual += (sHor + " O\n");
            String sVer = " " + MeasureActivity.formatCoord(ver, false);
            qual += (sVer + " V");
        } else {
            qual += "--- O\n--- V";
        }
        qualButton.setText(qual);
        
        int iGpsSatInUso = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(hNote);
        int iGloSatInUso = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(hNote);
        
        // Joins the two used-satellite counts, the GPS count first, as for example 7+5.
        String sats = String.format(Locale.US, "%d+%d", iGpsSatInUso, iGloSatInUso);
        satButton.setText(sats);
        
        int iTimeRS = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(hNote);
        int iSegnRS = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(hNote);
        
        // time outside 0..99 is shown as 99
        int iTimeShown = ((iTimeRS >= 0) && (iTimeRS <= 99)) ? iTimeRS : 99;
        // For a quality of 85 and a time of 120 the button reads 85%,99; %% writes a literal
        // percent sign.
        signButton.setText(String.format(Locale.US, "%d%%,%d", iSegnRS, iTimeShown));
    }
    
    private void showBatteryToast() {
        String sBatLev = getResources().getString(R.string.strubar_battery_gps);
        // The level and a percent sign follow the resource string directly, for example the prefix
        // and then 42%.
        String lvl = String.format(Locale.US, "%s%d%%", sBatLev, mBatteryLevel);

        CustomToast.makeTextToastPlain(getActivity(), lvl, Toast.LENGTH_LONG).show();
    }    
}
