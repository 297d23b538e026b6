/*
 * Checks, for a leased installation, the date reported by the GPS receiver against an end date
 * read from native code. When the end date has passed or the check cannot be made, it stops the
 * receiver and sends the app back to the splash screen with an exit message.
 * initializeForInternalGps saves the GPS mark and model of the user profile, then writes fixed
 * ones and protocol 11. internalGpsResult puts the saved pair back and either starts the receiver
 * or exits. checkTime is then fed satellite data and compares dates once a plausible date arrives,
 * gated by the flag that init sets.
 */
package lannebex.mercurio.main;

import android.content.Intent;

import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import java.util.GregorianCalendar;

public class JCheckTimeForLeased
{
	////////////////////////// private/protected member data ///////////////////////////////////////////////////////////
	private boolean m_bCheckTimeForLeased = false;
	/**
	 * When true, checkTime stops the receiver and exits with the date-unavailable message before
	 * it does any comparison.
	 */
	private boolean m_bNoInternalConnection = false;
	/**
	 * Mark and model read from the profile before initializeForInternalGps overwrote them;
	 * internalGpsResult writes them back.
	 */
	private	int m_iPrevMark;
	private	int m_iPrevModel;
	/**
	 * Equal to -43,200,000, that is minus twelve hours: the end date may lie up to twelve hours
	 * before the current time before the app exits.
	 */
	private static final int TOLERANCE = -(12*60*60*1000); ///< tolerance measured in milliseconds
	
	private boolean m_bIsInternalGps = false; ///< indicate if already activated internal GPS
	
	////////////////////////// public interface implementation /////////////////////////////////////////////////////////
	public boolean isCheckTimeForLeased()
	{
		return m_bCheckTimeForLeased;
	}

	/**
	 * Must be called before checkTime, which skips the date check while this flag is false.
	 */
	public void init()
	{
		m_bCheckTimeForLeased = true;
	}
	
	/**
	 * Reads the profile, swaps in fixed GPS settings and writes it back. internalGpsResult
	 * restores the saved pair, so a call here is expected to be followed by one there.
	 */
	public void initializeForInternalGps(JCommListenerActivity a_rCallingActivity)
	{
		long pUserProfile = NativeLibGmw8flce.GetUserProf();
	      
	    StructUserProfile rUserprofile = new StructUserProfile();
	    NativeLibGmw2scom.UserProfile_GetProfile(pUserProfile, rUserprofile);
	      
	    // remember the current sensor model to restore it later
	    m_iPrevMark  = rUserprofile.m_stGps.m_nMark;
	    m_iPrevModel = rUserprofile.m_stGps.m_nModel;
	     
	    rUserprofile.m_stGps.m_nMark  = 2;
	    rUserprofile.m_stGps.m_nModel = 11;
	     
	    NativeLibGmw2scom.UserProfile_SetProfile(pUserProfile, rUserprofile);
	     
	    long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
	    NativeLibGmw4cmsa.CEStrumentiGps_SetProtocolType(pStrumGps, 11);
	}
	
	public void internalGpsResult(boolean a_bResultOk, JCommListenerActivity a_rCallingActivity)
	{
		// Set before either branch, so doStopCheckTime, which acts only when this is true, also
		// shuts the receiver down on the failure path below.
		m_bIsInternalGps = true;
		
		// restore previous sensor model
		long pUserProfile = NativeLibGmw8flce.GetUserProf();
	      
	    StructUserProfile rUserprofile = new StructUserProfile();
	    NativeLibGmw2scom.UserProfile_GetProfile(pUserProfile, rUserprofile);
	      
	    rUserprofile.m_stGps.m_nMark  = m_iPrevMark;
	    rUserprofile.m_stGps.m_nModel = m_iPrevModel;
	   
	    NativeLibGmw2scom.UserProfile_SetProfile(pUserProfile, rUserprofile);
	     
		if (a_bResultOk)
		{
		    // start internal GPS receiver
			long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
			NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(pStrumGps, true, true);
		    	 
		    long pSatAllGpsData = NativeLibGmw4cmsa.CEStrumentiGps_GetAllData(pStrumGps);
		    // Clears any data already queued before the receiver starts sending for this check.
		    NativeLibGmw3dtsa.SatAllGpsData_DeleteAllDataQueue(pSatAllGpsData);
		    	
		    NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(pStrumGps);
		}
		else  // internal GPS not usable
		{
			// shutdown internal GPS receiver
			doStopCheckTime();
			
			// exit Mercurio with alert
			exit(a_rCallingActivity, R.string.checkTimeForLeased_verNotUsable);
		}
	}
	
	/**
	 * Once a date with a year above 2012 and a nonzero month or day arrives, the flag is cleared,
	 * so later calls skip the check.
	 */
	public void checkTime(JCommListenerActivity a_rCallingActivity, long a_pSatAllData)
	{
		if (m_bNoInternalConnection)
		{
			// shutdown internal GPS receiver
			doStopCheckTime();
			
			// exit Mercurio with alert
			exit(a_rCallingActivity, R.string.checkTimeForLeased_dateUnavailable);
		}
		
        long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
	    if (pStrumGps != 0L && m_bCheckTimeForLeased)
	    {
    		// m_bCheckTimeForLeased makes sure the date is checked only once
	        short iYear  = NativeLibGmw3dtsa.ISatAllGpsData_GetYear(a_pSatAllData);  
	        short iMonth = NativeLibGmw3dtsa.ISatAllGpsData_GetMonth(a_pSatAllData);
	        short iDay   = NativeLibGmw3dtsa.ISatAllGpsData_GetDay(a_pSatAllData);
	        
	        // if true, then current date is valid
	        if (iYear > 2012 && (iMonth != 0 || iDay != 0))
	        {
	        	m_bCheckTimeForLeased = false;
	        	
	        	// Dates from 2034 on skip the comparison but still stop the receiver below.
	        	if (iYear < 2034)
	        	{
	        		long iTod    = NativeLibGmw3dtsa.ISatAllGpsData_GetTod(a_pSatAllData);
	        		
	        		short iEndYear  = NativeLibGdk2supp.GetEndYear();
	        		short iEndMonth = NativeLibGdk2supp.GetEndMonth();
	        		short iEndDay   = NativeLibGdk2supp.GetEndDay();
	        		
	        		GregorianCalendar rCurrDate = new GregorianCalendar(iYear, iMonth, iDay);
	        		GregorianCalendar rEndDate  = new GregorianCalendar(iEndYear, iEndMonth, iEndDay);
	        		long iDiffDate = rEndDate.getTimeInMillis()-rCurrDate.getTimeInMillis();
	        					
	        		iDiffDate -= iTod;
	        		// Example: with the end date equal to the current date and a time of day worth
	        		// 13 hours, the difference is minus 13 hours, which is below TOLERANCE, so the
	        		// app exits. At 11 hours the difference is minus 11 hours and the check
	        		// passes.
	        		if (iDiffDate < (long)TOLERANCE)
	        		{
	        			// shutdown internal GPS receiver
						doStopCheckTime();
	        			
	        			// exit Mercurio with alert
	        			exit(a_rCallingActivity, R.string.checkTimeForLeased_dateWrong);
	        		}
	        	}
	        	
            	// shutdown internal GPS receiver
	        	doStopCheckTime();
	        	
	        	m_bCheckTimeForLeased = false;
	        }
	    }
	}
	////////////////////////// private/protected implementation ////////////////////////////////////////////////////////
	private void doStopCheckTime()
	{
		// Without a prior internalGpsResult call this does nothing.
		if (m_bIsInternalGps)
		{
	    	long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
	    	NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(pStrumGps);
	    	NativeLibGmw4cmsa.CEStrumentiGps_Shutdown(pStrumGps);
	    	NativeLibGmw4cmsa.CEStrumentiGps_DeleteProtocol(pStrumGps);
		}
	}
	//______________________________________________________________________________
	// DESCRIPTION: Shut down the GPS and go back to the splash screen with an exit message
	private void exit(JCommListenerActivity a_rCallingActivity, int a_iExitMsgId)
	{
		// The calling activity shuts its own GPS side down first. The splash screen is then
		// launched with bAppLaunched set and the message resource id.
		a_rCallingActivity.gpsShutdown();
		
		Intent rDlgSplashscreen = new Intent(a_rCallingActivity, JDlgSplashscreen.class);
		rDlgSplashscreen.putExtra("bAppLaunched", true);
		rDlgSplashscreen.putExtra("iExitMsgId", a_iExitMsgId); // use this parameter to configure the Activity
		
		a_rCallingActivity.startActivity(rDlgSplashscreen);
	}
}
