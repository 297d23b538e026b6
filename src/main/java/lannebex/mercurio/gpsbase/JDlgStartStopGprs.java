/*
 * Screen that connects the receiver's GPRS modem to an NTRIP caster and lets the user pick a
 * stream from the caster's source table. onCreate reads the dial settings from the native user
 * profile, starts the modem's internet connection if needed, and starts a one-second timer. Each
 * timer tick posts a message that runs updateStatus on the UI thread, which sets the buttons and
 * may start StreamLoadTask. That task fetches the source table in the background, and
 * loadStreamList parses it into the spinner. Connect and disconnect pause the timer's effect
 * through RefreshTask.setRunning, and the tasks or handlers resume it when they finish.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class JDlgStartStopGprs extends BaseCommActivity 
{
	/**
	 * Moves timer and click events onto the handler's thread: 100 runs connectNtrip, 101 runs
	 * disconnectNtrip, 102 runs updateStatus; any other code is ignored.
	 */
	static class UiHandler extends Handler 
	{
		/**
		 * Weak so that a pending message does not keep the activity alive.
		 */
		private WeakReference<JDlgStartStopGprs> activity = null;
		public void setActivity(WeakReference<JDlgStartStopGprs> frg) { activity = frg; }
		@Override
		public void handleMessage(Message msg)   
		{
			switch ( msg.what ) 
			{
			case 100:
				activity.get().connectNtrip();
				break;

			case 101:
				activity.get().disconnectNtrip();
				break;

			case 102:
				activity.get().updateStatus();
				break;
			}
		}
	};
	
	/**
	 * Created during construction, so with the default Handler constructor it is bound to the
	 * thread that builds the activity.
	 */
	private UiHandler handler = new UiHandler();
	protected Button connectButton, disconnectButton, continueButton, updateButton;
	protected Spinner streamSpinner;
	protected EditText dialNumField, userField, apnField, gprsStatusField, serverField;
	protected EditText rtkStatusField;
	/**
	 * Native handles from NativeLibGmw8flce, 0 until onCreate fills them; every native call on
	 * this screen passes them.
	 */
	protected long userProfile, gpsHandle;
	protected String mountPoint, sourceTable;
	protected boolean showSingle;
	/**
	 * retryCount is shared with StreamLoadTask's background loop and caps table fetches at three;
	 * pollCount counts status polls that found the modem online but no caster link.
	 */
	private int retryCount, pollCount;
	private Timer timer;
	private RefreshTask refreshTask;
	private StreamLoadTask streamLoadTask;
	private StopRtkTask rtkStopTask;

	ArrayAdapter<CharSequence> streamAdapter;

	public JDlgStartStopGprs()
	{
		// The handler gets its weak reference here, before any message can be sent.
		handler.setActivity( new WeakReference<JDlgStartStopGprs>(this) );
		userProfile		= 0;
		gpsHandle		= 0;
		mountPoint		= "";
		sourceTable		= "";
		retryCount		= 0;
		pollCount		= 0;
		streamLoadTask	= null;
		refreshTask		= null;
		showSingle		= false;
	}

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate( savedInstanceState );
        setContentView( R.layout.lgb_activity_mercurio_startstopgprs );

        dialNumField	= (EditText) findViewById( R.id.startstopgprs_edtDialNum );
        userField		= (EditText) findViewById( R.id.startstopgprs_edtUser );
        apnField		= (EditText) findViewById( R.id.startstopgprs_edtApn );
        gprsStatusField	= (EditText) findViewById( R.id.startstopgprs_edtStatusGprs );
        serverField		= (EditText) findViewById( R.id.startstopgprs_edtServer );
        streamSpinner	= (Spinner)  findViewById( R.id.startstopgprs_cmbStreamData );
        rtkStatusField	= (EditText) findViewById( R.id.startstopgprs_edtStatusRtk );
        connectButton	= (Button)   findViewById( R.id.startstopgprs_btnConn );
        disconnectButton= (Button)   findViewById( R.id.startstopgprs_btnDisconn );
        updateButton	= (Button)   findViewById( R.id.startstopgprs_btnUpdate );
        continueButton	= (Button)   findViewById( R.id.startstopgprs_btnContinue );

        connectButton.setOnClickListener( connectListener );
        disconnectButton.setOnClickListener( disconnectListener );
        updateButton.setOnClickListener( updateListener );
        continueButton.setOnClickListener( continueListener );
        
        userProfile = NativeLibGmw8flce.GetUserProf();			// user profile
        gpsHandle 	= NativeLibGmw8flce.GetStrumentiGps();		// gps instrument

        streamAdapter = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item );
        streamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        dialNumField.setText( NativeLibGmw2scom.UserProfile_GetRoverRTKDialNumGprs(userProfile) );
        userField.setText( NativeLibGmw2scom.UserProfile_GetRoverRTKUserGms(userProfile) );
        apnField.setText( NativeLibGmw2scom.UserProfile_GetRoverRTKApnGsm(userProfile) );
        String serverStr = NativeLibGmw2scom.UserProfile_GetRoverRTKServerIp(userProfile);
        serverStr = NativeLibGmw2scom.ServerList_GetServerName(serverStr);
        serverField.setText( serverStr );
		// A GPRS link that is already up keeps its saved mount point and locks the spinner, so the
		// stream cannot be changed while connected.
		boolean gprsConn = NativeLibGmw4cmsa.CEStrumentiGps_IsGprsConnected( gpsHandle );
		streamSpinner.setEnabled( !gprsConn );
		if( gprsConn )
		{
	        mountPoint = NativeLibGmw2scom.UserProfile_GetRoverRTKMountPntNtr(userProfile);
			if( !mountPoint.isEmpty() ) 
			{
				streamAdapter.add( mountPoint );
				streamSpinner.setAdapter( streamAdapter );
				streamSpinner.setSelection( 0 );
			}
			rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Connect) );
		}
    	else
   		{
   			// Only starts the modem's internet link; updateStatus then watches the modem status
   			// and loads the stream table once it is online.
   			NativeLibGmw4cmsa.CEStrumentiGps_ConnectGprsToInternet( gpsHandle, userProfile );
			rtkStatusField.setText( getResources().getString(R.string.StartStopGprs_Disconnect) );
    	}
    	
        // On recreation the saved source table is parsed again, so the spinner is rebuilt without
        // going back to the network.
        if( savedInstanceState != null ) 
        {
        	sourceTable = savedInstanceState.getString("sSourceTable");
			loadStreamList();
        	if( 0 < streamSpinner.getCount() )
        		streamSpinner.setSelection( savedInstanceState.getInt("nStreamSel") );
        }
        
    	// First tick after 500 ms, then every 1000 ms, on the timer's own thread.
    	timer 			= new Timer();
    	refreshTask 	= new RefreshTask();
    	timer.schedule( refreshTask, 500, 1000 );
		refreshTask.setRunning( true );
		
		// The extra decides whether a successful connect also runs StopRtkTask.
		if( getIntent() != null )
			showSingle = getIntent().getBooleanExtra("bShowSingol", false);
    }
    
	/**
	 * Called from the timer thread, so it only posts code 102 and does no UI work itself.
	 */
	public void requestStatusUpdate() { handler.sendEmptyMessage( 102 ); }
    
    /**
     * Runs on the handler thread and sets the button states from the modem status text plus the
     * caster link state.
     */
    public void updateStatus()
    {
    	String statStr = NativeLibGmw4cmsa.CEStrumentiGps_GetModemGprsStatus( gpsHandle );
        gprsStatusField.setText( statStr.trim() );
			
    	// First branch: the modem is not yet online (neither "connected " nor "PPP connected" in
    	// the text) or the caster link is already up. Only Disconnect can then be enabled, and
    	// only while connected.
    	if( ( statStr.indexOf("connected ")==-1 && statStr.indexOf("PPP connected")==-1 )
    			|| NativeLibGmw4cmsa.CEStrumentiGps_IsGprsConnected(gpsHandle) )
    	{
			connectButton.setEnabled( false );
			disconnectButton.setEnabled( NativeLibGmw4cmsa.CEStrumentiGps_IsGprsConnected(gpsHandle) );
			updateButton.setEnabled( false );
    	}
    	else
    	{
			// The modem is online but not linked to a caster; the first three such polls do
			// nothing, and the buttons change from the fourth on.
			pollCount++;
    		if( 4>pollCount )
    			return;
    	
			int count = streamSpinner.getCount();
			connectButton.setEnabled( 0<count );
			disconnectButton.setEnabled( false );
			updateButton.setEnabled( true );
			// Starts the automatic table load only while no StreamLoadTask has been created yet;
			// the field is never set back to null, so this path can start a load at most once.
			if( 0==count && 3>retryCount && null==streamLoadTask )
	    	{
				streamLoadTask = new StreamLoadTask();
				streamLoadTask.execute();
	    	}
    	}
    }
    
    /**
     * Saves the selected entry as the profile's mount point, then links the receiver to the
     * caster. An entry such as "MP1;ID1;RTCM" gives the mount name "MP1"; an entry without ';'
     * sends an empty name.
     */
    boolean connectNtrip()
    {
    	boolean retOk = false;
    	mountPoint = streamSpinner.getSelectedItem().toString();
    	NativeLibGmw2scom.UserProfile_SetRoverRTKMountPntNtr( userProfile, mountPoint );
    	NativeLibGmw2scom.UserProfile_SaveProfile(userProfile);			// SAVE PROFILE
    	String serverStr = NativeLibGmw2scom.UserProfile_GetRoverRTKServerIp( userProfile );
    	// The server string must hold a '/' (address/port); without one nothing connects and the
    	// error branch runs.
    	int indexPos = serverStr.indexOf("/");
    	if( 0<=indexPos)
    	{
    		String iPstr = serverStr.substring( 0, indexPos );
    		String portStr = serverStr.substring( indexPos+1 );
        	NativeLibMercurio.parseIntOrDefault( portStr );
    		int idxComma = mountPoint.indexOf(";");
    		String mountNameStr = 0<=idxComma? mountPoint.substring(0, idxComma) : "";
        	retOk = NativeLibGmw4cmsa.CEStrumentiGps_ConnectGprsToCasterStation( gpsHandle, userProfile, mountNameStr );
        	if( retOk )
        	{
        		streamSpinner.setEnabled( false );
        		disconnectButton.setEnabled( true );
        		connectButton.setEnabled( false );
        		updateButton.setEnabled( false );
        	}
    	}
    	if( retOk )
    	{
    		CustomToast.makeInfoToast( this, R.string.ToastMsgConnNtripOk, Toast.LENGTH_LONG ).show();
			rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Connect) );
			// Returns early without resuming the refresh; StopRtkTask.handleResult resumes it once
			// the receiver has been reinitialised.
			if( showSingle )	// reinitialize RTK output on the receiver
			{
		    	rtkStopTask = new StopRtkTask();
		    	rtkStopTask.execute();
		    	return true;
			}
    	}
    	else
    	{
    		CustomToast.makeErrorToast( this, R.string.ToastMsgConnNtripErr, Toast.LENGTH_LONG ).show();
       		rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Disconnect) );
    	}
   		refreshTask.setRunning( true );
		return retOk;
    }
    
    /**
     * The refresh is paused before the native call so a tick cannot change the buttons while the
     * link is being taken down.
     */
    boolean disconnectNtrip()
    {
    	boolean retOk = false;
		refreshTask.setRunning( false );
		retOk = NativeLibGmw4cmsa.CEStrumentiGps_DisconnectGprsFromCasterSite( gpsHandle );
    	if( retOk )
    	{
    		streamSpinner.setEnabled( true );
   			disconnectButton.setEnabled( false );
   			CustomToast.makeErrorToast( this, R.string.ToastMsgDisconnNtripOk, Toast.LENGTH_LONG ).show();
       		rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Disconnect) );
			// Reads the last status shown by updateStatus; if the modem is still online, the
			// stream list is cleared and fetched again right away.
			String statStr = gprsStatusField.getText().toString();
			if( statStr.indexOf("connected ")!=-1 || statStr.indexOf("PPP connected")!=-1 )
			{
				connectButton.setEnabled( true );
				updateButton.setEnabled( true );
				ArrayAdapter<CharSequence> empty = new ArrayAdapter<CharSequence>( JDlgStartStopGprs.this, android.R.layout.simple_spinner_dropdown_item );
				streamSpinner.setAdapter( empty );
		    	// Gives the fresh load three attempts; its handleResult resumes the refresh.
		    	retryCount = 0;
				streamLoadTask = new StreamLoadTask();
				streamLoadTask.execute();
			}
			else
				refreshTask.setRunning( true );
    	}
    	else
    	{
    		CustomToast.makeErrorToast( this, R.string.ToastMsgDisconnNtripErr, Toast.LENGTH_LONG ).show();
       		rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Connect) );
    		refreshTask.setRunning( true );
    	}
		return retOk;
    }
    
    /**
     * Rebuilds the spinner from sourceTable and keeps the previous selection when that entry still
     * exists; returns false and leaves the spinner empty when the table is empty.
     */
    boolean loadStreamList()
    {
		boolean retOk = false;
		String currSel = "";
		if( 0 < streamSpinner.getCount() && 0<=streamSpinner.getSelectedItemPosition() )
			currSel = streamSpinner.getSelectedItem().toString();
	    // The spinner is detached from streamAdapter before the adapter is cleared and refilled,
	    // then attached again once parsing is done.
	    ArrayAdapter<CharSequence> empty = new ArrayAdapter<CharSequence>( JDlgStartStopGprs.this, android.R.layout.simple_spinner_dropdown_item );
		streamSpinner.setAdapter( empty );
		
		streamAdapter.clear();
		String srcTab = sourceTable;
    	if( 0 < srcTab.length() )
    	{
    		int index = 0;
    		int pos = 0;
    		// Each stream starts after an "STR;" tag, and its fields run up to the first character
    		// with code 13.
    		int tag = srcTab.indexOf( "STR;" );
    		while ( tag != -1 )
    		{
    			tag += 4;
    			String line = srcTab.substring( tag );
    			int etag = line.indexOf( 13 );
    			String fields = etag != -1 ? line.substring( 0, etag ) : line;
    			// stream entry is made of the first three ';' separated fields
    			int itag = 0;
    			// Moves past up to three ';' so that itag ends just after the third one. For
    			// "MP1;ID1;RTCM;..." itag becomes 13, and the entry is the first 12 characters,
    			// "MP1;ID1;RTCM". With fewer separators it stops early and keeps what it found.
    			for (int i = 0; i < 3; i++)
    			{
    				int id = fields.indexOf( ';' );
    				if ( id < 0 )
    					break;
    				itag += id + 1;
    				fields = fields.substring( id + 1 );
    			}
    			String stream = itag > 0 ? line.substring( 0, itag - 1 ) : line;
    			
				streamAdapter.add( stream );
				// Parsing continues after the first character with code 10 in the rest of the
				// table.
				srcTab = line.substring( line.indexOf( 10 ) + 1 );
    			tag = srcTab.indexOf( "STR;" );
    			// index remembers where the previous selection now sits, or stays 0 if it is gone.
    			if ( stream.equals( currSel ) )
    				index = pos;
    			pos++;
    		}
	
			streamSpinner.setAdapter( streamAdapter );

			int sCount = streamSpinner.getCount();
			// Spinner and Connect are enabled only when at least one stream was parsed.
			streamSpinner.setEnabled( 0<sCount?true:false );
			connectButton.setEnabled( 0<sCount?true:false );
			streamSpinner.setSelection( index );

    		retOk = true;
    	}
    	return retOk;
    }
    
    ThrottledClickListener connectListener = new ThrottledClickListener()
	{
		@Override public void onThrottledClick( View v )
		{
			// Refresh is paused so a tick cannot re-enable buttons while the connect is pending.
			refreshTask.setRunning( false );
			if( 0>streamSpinner.getSelectedItemPosition() )
			{
				CustomToast.makeErrorToast( JDlgStartStopGprs.this, R.string.ToastMsgNoStreamSel, Toast.LENGTH_LONG ).show();
				return;
			}
	   		rtkStatusField.setText( getResources().getString(R.string.StartStopGprs_Connecting) );
			// The connect runs in a later handler turn, after this click has set the "connecting"
			// text.
			handler.sendEmptyMessage( 100 );
		}
	};
    
    ThrottledClickListener disconnectListener = new ThrottledClickListener()
	{
		@Override public void onThrottledClick( View v )
		{
	    	refreshTask.setRunning( false );
	   		rtkStatusField.setText( getResources().getString(R.string.StartStopGprs_Disconnecting) );
			handler.sendEmptyMessage( 101 );
		}
	};
    
    ThrottledClickListener updateListener = new ThrottledClickListener()
	{
		@Override public void onThrottledClick( View v )
		{
	    	refreshTask.setRunning( false );
	    	// A manual update always gets a full three attempts, whatever earlier loads used.
	    	retryCount = 0;
			streamLoadTask = new StreamLoadTask();
			streamLoadTask.execute();
		}
	};
    
    ThrottledClickListener continueListener = new ThrottledClickListener()
	{
		@Override public void onThrottledClick( View v )
		{
			confirmExit();
		}
	};
    
    /**
     * Reinitialises the receiver's RTK output after a connect, behind a progress dialog, with the
     * refresh paused until it ends.
     */
    public class StopRtkTask extends AsyncTask<Void, Integer, Boolean>
	{
		@Override protected void onPreExecute()
		{
			refreshTask.setRunning( false );
			progressDialog = new CancelableProgressDialog( JDlgStartStopGprs.this ); 
			progressDialog.setTitle( R.string.StartStopGprs_DlgTitle );
			progressDialog.setMessage( getResources().getString(R.string.Mess_InitializeRtk) );
			progressDialog.show();
		}
		
		@Override protected Boolean doInBackground( final Void... args )
    		{ return stopRtkMessages(args); }

		@Override protected void onProgressUpdate( Integer... tempval )
			{ handleProgress(tempval); }

		@Override protected void onPostExecute( final Boolean success )
			{ handleResult(success); }
		
		private CancelableProgressDialog progressDialog = null;
		protected Boolean stopRtkMessages( Void... args )
		{
			// Reads the instrument handle again rather than using the activity's field, and skips
			// the receiver commands when it is 0.
			long gpsHandle = NativeLibGmw8flce.GetStrumentiGps();
			if( gpsHandle != 0 )
			{
				NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( gpsHandle );
				NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( gpsHandle, false );
				NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsHandle );
			}
			// Always reports success; handleResult ignores the value anyway.
			return true;
		}

		protected void handleProgress( Integer... tempval ) {}

		protected void handleResult( Boolean success )
		{
			// Dismisses the dialog and resumes the periodic status refresh.
			progressDialog.dismiss();
			refreshTask.setRunning( true );
		}
	}
    
    /**
     * Fetches the caster's source table in the background and fills the spinner on the UI thread
     * when done. While it runs, dispatchTouchEvent discards touches.
     */
    public class StreamLoadTask extends AsyncTask<Void, Integer, Boolean>
	{
		@Override protected void onPreExecute()
		{ 
			refreshTask.setRunning( false );
			rtkStatusField.setText( getResources().getString(R.string.StartStopGprs_Update) );
			progressDialog = new CancelableProgressDialog( JDlgStartStopGprs.this ); 
			progressDialog.setTitle( R.string.StartStopGprs_DlgTitle );
			progressDialog.setMessage( getResources().getString(R.string.StartStopGprs_Update) );
			progressDialog.show();
		}
		
		@Override protected Boolean doInBackground( final Void... args )
		{ return waitForStreamTable( args ); }

		@Override protected void onProgressUpdate( Integer... tempval )
			{ handleProgress(tempval); }

		@Override protected void onPostExecute( final Boolean success )
			{ handleResult(success); }
		
		private CancelableProgressDialog progressDialog = null;
		/**
		 * Tries up to 3 - retryCount times; a server string without '/' counts as a failed attempt
		 * with no network call. A table holding "STR;" ends the loop by setting retryCount to 3.
		 */
		protected Boolean waitForStreamTable( Void... args )
		{
			boolean success = false;
			while( retryCount < 3 )
			{
				String serverStr = NativeLibGmw2scom.UserProfile_GetRoverRTKServerIp( userProfile );
				if( 0<=serverStr.indexOf("/") ) 
				{
					// Written on the background thread and read later by loadStreamList in
					// handleResult, after the loop is done.
					sourceTable = NativeLibGmw4cmsa.CEStrumentiGps_GetGprsStreamTable( gpsHandle, userProfile );
					if ( 0 <= sourceTable.indexOf( "STR;" ) )
						success = true;
				}
				if ( success )
					retryCount = 3;
				else
					retryCount++;
			}
			return success;
		}

		protected void handleProgress( Integer... tempval ) {}

		protected void handleResult( Boolean success )
		{
			progressDialog.dismiss();
			if ( success )
			{
				// Parses the new table into the spinner; on failure the old list stays as it was.
				loadStreamList();
			}
			else
			{
				CustomToast.makeErrorToast( JDlgStartStopGprs.this, R.string.ToastMsgTableNtripErr, Toast.LENGTH_LONG ).show();
			}
			rtkStatusField.setText( getResources().getString( R.string.StartStopGprs_Disconnect) );
			refreshTask.setRunning( true );
		}
	}
	
    /**
     * Runs on the Timer thread; running is read and written under the object's lock because
     * setRunning is called from the UI thread.
     */
    class RefreshTask extends TimerTask 
    {
		private boolean running = true;
		@Override public synchronized void run()
		{
			// While paused, ticks are skipped but still scheduled.
			if( running )
				requestStatusUpdate();
		}
		public synchronized void setRunning( boolean val ) { this.running = val; }
    }
    
    @Override
    public void onSaveInstanceState( Bundle savedState ) 
    {
    	// The selection is saved only when the spinner has entries, matching the count check in
    	// onCreate.
    	if( 0<streamSpinner.getCount() )
    		savedState.putInt("nStreamSel", streamSpinner.getSelectedItemPosition());
    	savedState.putString("sSourceTable", sourceTable);
    	super.onSaveInstanceState(savedState);
    }
    
    /**
     * Leaves with RESULT_OK when the caster link is up. Otherwise it asks first: Yes leaves with
     * RESULT_CANCELED, and No resumes the refresh that was paused here.
     */
    protected void confirmExit()
    {
    	refreshTask.setRunning( false );
		boolean isConnected = NativeLibGmw4cmsa.CEStrumentiGps_IsGprsConnected(gpsHandle);
		if( !isConnected )
		{
			AlertDialog.Builder msgBox = new AlertDialog.Builder( this );
			msgBox.setTitle( R.string.app_name );
			msgBox.setMessage( R.string.StartStopGprs_MessContinue );
			msgBox.setIcon( android.R.drawable.ic_dialog_alert );
			msgBox.setCancelable(false);
			msgBox.setPositiveButton( R.string.MsgResYes, 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick( DialogInterface dialog, int whichButton ) 
						{
							dialog.dismiss();
							JDlgStartStopGprs.this.setResult( Activity.RESULT_CANCELED );
							JDlgStartStopGprs.this.finish(); }
					});
			msgBox.setNegativeButton( R.string.MsgResNo, 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick( DialogInterface dialog, int whichButton ) 
						{
							dialog.dismiss();
							refreshTask.setRunning( true );
						}
					});
			msgBox.show();
		}
		else
		{
			setResult( Activity.RESULT_OK );
			finish();
		}
    }

	/**
	 * Stops the refresh task and purges cancelled tasks from the timer before the base exit runs.
	 */
	@Override protected void onExit()
	{
		refreshTask.cancel();
		timer.purge();
		super.onExit();
	}

	@Override public boolean onKeyDown( int keyCode, KeyEvent event )
	{
	    switch( keyCode ) 
	    {
	        // super is not called for Back, so the default back action does not finish the
	        // activity; leaving goes only through confirmExit.
	        case KeyEvent.KEYCODE_BACK:
				confirmExit();
	        	return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() ) 
		{
			case android.R.id.home:
				confirmExit();
	    		return true;
	    }
	    return super.onOptionsItemSelected( item );
	}

	/**
	 * While a stream load is running, every touch is consumed here and never reaches the views.
	 * Touches pass normally once the task has finished or if none was ever started.
	 */
	@Override public boolean dispatchTouchEvent( MotionEvent ev )
	{
		if( streamLoadTask != null ) 
		{
			if ( streamLoadTask.getStatus() == AsyncTask.Status.FINISHED )
				return super.dispatchTouchEvent( ev );
			else
				return true;
		} 
		else
			return super.dispatchTouchEvent( ev );
	}

}
