/*
 * Compares the date reported by GPS with a licence end date. If the GPS date is too far past that
 * date, or no usable time is available, it leaves through the splash screen. requestCheck arms the
 * check. startGps writes the GPS mark and model into the user profile and starts the GPS
 * instrument, or exits when timeAvailable is false. checkDate is then fed satellite data until a
 * plausible date arrives, after which the check is disarmed and GPS stopped. stopGps acts only
 * after startGps has run.
 */
package lannebex.mercurio.main;

import android.content.Intent;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import java.util.GregorianCalendar;

// checks the GPS date against the licence end date

public class GpsTimeCheck {

	/**
	 * Set by requestCheck; cleared once a date that passes the plausibility test has been read.
	 */
	private boolean dateCheckPending;
	private boolean dateUnavailable;
	/**
	 * Guards stopGps so GPS shutdown calls are made only after startGps.
	 */
	private boolean gpsStarted;

    private int markValue;
    private int modelValue;

	// constructor
	public GpsTimeCheck() {
		dateCheckPending = false;
		dateUnavailable = false;
		gpsStarted = false;
	}

	public void requestCheck() {
		dateCheckPending = true;
	}

	public void startGps(boolean timeAvailable, BaseCommActivity act) {

		gpsStarted = true;

		// set mark and model in profile

		long pfid = NativeLibGmw8flce.GetUserProf();

		StructUserProfile profile = new StructUserProfile();
		// The whole profile is read, two GPS fields are changed and it is written back, so the
		// other settings are kept.
		NativeLibGmw2scom.UserProfile_GetProfile(pfid, profile);

		profile.m_stGps.m_nMark = markValue;
		profile.m_stGps.m_nModel = modelValue;

		NativeLibGmw2scom.UserProfile_SetProfile(pfid, profile);

		if (timeAvailable) {

			// force start
			long gpsInstrument = NativeLibGmw8flce.GetStrumentiGps();

			// Enables delivery to the client receiver and empties the queued satellite data before
			// requesting messages, so older queued data is dropped.
			NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(gpsInstrument, true, true);

			long data = NativeLibGmw4cmsa.CEStrumentiGps_GetAllData(gpsInstrument);
			NativeLibGmw3dtsa.SatAllGpsData_DeleteAllDataQueue(data);

			NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrument);
		}
		else {

			// Without an available time, GPS is stopped and the app exits with the not-usable
			// message.
			stopGps();
			exitApp(act, R.string.checkTimeForLeased_verNotUsable);
		}
	}

    public void checkDate(BaseCommActivity act, long allData) {

        if (dateUnavailable) {
            stopGps();
            exitApp(act, R.string.checkTimeForLeased_dateUnavailable);
        }

        long gps = NativeLibGmw8flce.GetStrumentiGps();

        // A zero handle means no GPS instrument; the check stays pending for a later call.
        if (gps == 0)
            return;

        if (dateCheckPending) {

            // get date from sat data; the check stays pending until valid
            // gps data arrives

            short year = NativeLibGmw3dtsa.ISatAllGpsData_GetYear(allData);
            short month = NativeLibGmw3dtsa.ISatAllGpsData_GetMonth(allData);
            short day = NativeLibGmw3dtsa.ISatAllGpsData_GetDay(allData);

            // A date counts only if the year is after 2012 and month and day are not both zero;
            // otherwise the check stays pending and the next call tries again.
            if (year > 2012 && !(month == 0 && day == 0)) {

                dateCheckPending = false;

                // Years from 2034 on skip the comparison but still stop GPS and clear the check.
                if (year < 2034) {

                    long tod = NativeLibGmw3dtsa.ISatAllGpsData_GetTod(allData);

                    // get limit date
                    int []date = new int[3];
                    // The array is filled as year, month, day.
                    NativeLibGdk2supp.GetEndDate(date);

                    int endYear = date[0];
                    int endMonth = date[1];
                    int endDay = date[2];

                    GregorianCalendar startCal = new GregorianCalendar(year, month, day);
                    GregorianCalendar endCal = new GregorianCalendar(endYear, endMonth, endDay);

                    // calc diff, the time of day is subtracted separately
                    long diffCal = endCal.getTimeInMillis() - startCal.getTimeInMillis();

                    // The limit is 12 hours (43,200,000 ms). A GPS date one day past the end gives
                    // diffCal -86,400,000 and exits whenever tod is not negative. The same date
                    // gives diffCal 0 and exits only when tod exceeds 43,200,000.
                    if (diffCal - tod < -3600 * 12 * 1000) {

                        stopGps();
                        exitApp(act, R.string.checkTimeForLeased_dateWrong);
                    }
                }

                // GPS is stopped after any accepted date, whether the comparison passed or not.
                stopGps();

                dateCheckPending = false;
            }
        }
    }

	private void stopGps() {

		if (this.gpsStarted) {

			// A fresh handle is fetched, then messages are stopped, the instrument is shut down
			// and its protocol deleted, in that order.
			long gps = NativeLibGmw8flce.GetStrumentiGps();

			NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gps);
			NativeLibGmw4cmsa.CEStrumentiGps_Shutdown(gps);
			NativeLibGmw4cmsa.CEStrumentiGps_DeleteProtocol(gps);
		}
	}

	private void exitApp(BaseCommActivity act, final int id) {

		// disconnectGpsProtocol runs before the splash screen starts. The splash gets the message id to show
		// before exiting.
		act.disconnectGpsProtocol();

		// show splash screen again to display an error message and exit
		Intent splashIntent = new Intent(act, JDlgSplashscreen.class);
		// The splash reads "bAppLaunched" and the message id under "iExitMsgId". The calling
		// activity is not finished here.
		splashIntent.putExtra("bAppLaunched", true);
		splashIntent.putExtra("iExitMsgId", id);

		act.startActivity(splashIntent);
	}
}
