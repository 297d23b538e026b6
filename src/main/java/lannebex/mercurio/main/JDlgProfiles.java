/*
 * Lets the user choose a job file and an instrument profile, then returns both to the calling
 * activity. onCreate reads the job folder and the last choices from the native ini store, or from
 * the saved state, makes sure the viewer profile exists, and fills the spinner from the .dat files
 * in the profile folder. The buttons start child activities with request codes 100 (profile
 * management), 101 (new file name) and 102 (folder choice), and onActivityResult folds their
 * results into jobFolder, jobFilePath, isNewFile and cloudId. confirmSelection writes the choices
 * back to the ini store and finishes with RESULT_OK. onCreate also binds UpdateService and builds
 * the updater, and onExit unbinds the service.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserActivity;
import lannebex.mercurio.basesupport.FileBrowserDialog;
import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.updater.DownloadNotification;
import lannebex.mercurio.basesupport.updater.HoneycombUpdateHandler;
import lannebex.mercurio.basesupport.updater.InfoNotification;
import lannebex.mercurio.basesupport.updater.LegacyUpdateHandler;
import lannebex.mercurio.basesupport.updater.UpdateHandler;
import lannebex.mercurio.basesupport.updater.UpdateNotification;
import lannebex.mercurio.basesupport.updater.UpdateService;
import lannebex.mercurio.basesupport.updater.UpdateSource;
import lannebex.mercurio.basesupport.updater.Updater;
import lannebex.mercurio.basesupport.updater.UrlUpdateSource;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class JDlgProfiles extends ActionBarActivity
{
	Button			btnNew;
	ImageButton		btnDir;
	Button			btnSelProf;
	Button			btnNext;
	
	Spinner			spinnerStr;
	
	JAutoFromFileEditTextView edtJob; 
	Button			btnOptions;

	/**
	 * True only after JDlgNewFileName returns OK; set back to false when an existing file is
	 * picked in the file browser.
	 */
	boolean			isNewFile = false;


	String          jobFolder = "";
	
	/**
	 * Built as jobFolder + "/" + file name. It stays empty until a job is found or chosen, and it
	 * is returned as "PathJobFile".
	 */
	String			jobFilePath = "";
	/**
	 * -1 means no cloud project. It is set from the "iCloudId" extra of the request 101 result.
	 */
	long			cloudId = -1;
	
	/**
	 * Set only by the ServiceConnection callbacks and by unbindUpdateService. It decides whether
	 * unbindUpdateService unbinds.
	 */
	private boolean bound;
	private Updater.Builder updater;
	
	public JDlgProfiles()
	{
		homeButtonEnabled = false;
	}
	
	public void setBound(boolean value)
	{
		this.bound = value;
	}
	
	public boolean isBound()
	{
		return bound;
	}
	
	public void bindUpdateService()
	{
		// Binds through the application context because the unbind in unbindUpdateService must use the
		// same context. bound turns true only when onServiceConnected runs, not when this call
		// returns.
		Intent i = new Intent(getApplicationContext(), UpdateService.class);
		getApplicationContext().bindService(i, updateServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void unbindUpdateService()
	{
		// Unbinds only if onServiceConnected has run since the last disconnect or unbind. Clearing
		// the flag first makes a repeated call do nothing.
		if(isBound())
		{
			setBound(false);
			// Undoes the register done in onServiceConnected with the same activityRef object,
			// before the connection is released.
			updateServiceRef.get().getActivityRegistry().unregister(activityRef);
			getApplicationContext().unbindService(updateServiceConnection);
		}
	}
	
	
    private ServiceConnection updateServiceConnection = new ServiceConnection() 
    {
    	@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
    	{
			// Only a connection to UpdateService stores the service and registers this activity,
			// but bound is set to true in every case.
			if (name.getClassName().equals(UpdateService.class.getName()))
			{
				UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
				// The weak reference does not keep the service reachable from this activity; it is
				// read back in unbindUpdateService and onServiceDisconnected.
				updateServiceRef = new WeakReference<UpdateService>(binder.getService());
				updateServiceRef.get().getActivityRegistry().register(activityRef);
			}
			setBound(true);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
	    {
			//notice this callback method is invoked only when the connection between this activity and the service breaks unexpectedly
			if (name.getClassName().equals(UpdateService.class.getName()))
			{	
				updateServiceRef.get().getActivityRegistry().unregister(activityRef);
			}
			setBound(false);
		}
    };

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.mer_activity_mercurio_jobprofiles );
		btnNew          = (Button)     findViewById( R.id.JobPrflBtn_New );
		btnDir          = (ImageButton) findViewById( R.id.JobPrflBtn_Dir );
		btnSelProf      = (Button)     findViewById( R.id.JobPrflBtn_SelProf );
		btnOptions      = (Button)     findViewById( R.id.JobPrflBtn_Options );
		btnNext         = (Button)     findViewById( R.id.JobPrflBtn_Next );

		edtJob     = (JAutoFromFileEditTextView) findViewById( R.id.JobPrflEdtTxt_Jb );
		spinnerStr = (Spinner)         findViewById( R.id.JobPrflSpn_Str );


		// Must be read before checkJobFolder and jobFileExists below, which both take it.
		jobFolder = NativeLibGdk1io.GetJobFolderNoSlash();

    	// Runs before fillProfileList fills the spinner.
    	ensureViewerProfile();
		fillProfileList();

		String sLastStrumUsed;
		// On a fresh start the last job and profile names come from the ini sections. On
		// recreation they come from the bundle keys written by onSaveInstanceState.
		if( savedInstanceState == null )
		{
			String sLastProfileUsed = NativeLibGdk1io.GetStringValueFromIni("MeridCantiereParams", "LastJobUsed", "" );
			sLastStrumUsed = NativeLibGdk1io.GetStringValueFromIni("Profilo utente", "Nome Profilo", "" );
			
			// checkJobFolder also enables or disables New and Next and warns when the folder is
			// missing. The last job is restored only inside an existing folder.
			if (checkJobFolder(jobFolder))
			{
				if( jobFileExists( jobFolder, sLastProfileUsed ) )
				{
					// For example, jobFolder "/x/jobs" and "a.gpf" give "/x/jobs/a.gpf".
					jobFilePath = jobFolder + "/" + sLastProfileUsed;
					edtJob.setText( sLastProfileUsed );
				}
			}
		}
		else
		{
			edtJob.setText( savedInstanceState.getString("sLastJobSel") );
			sLastStrumUsed = savedInstanceState.getString("sLastStrumSel");
			jobFilePath = savedInstanceState.getString("sFileJobSel");
			isNewFile = savedInstanceState.getBoolean("bFileIsNew");
			cloudId = savedInstanceState.getLong("lCloudId", -1);
		}

		// The spinner is already filled here. The last matching name wins; when nothing matches,
		// the spinner keeps its default selection.
		for( int i = 0; i < spinnerStr.getCount(); i++ )
		{
        	if(spinnerStr.getItemAtPosition(i).toString().equals( sLastStrumUsed ) )
        		spinnerStr.setSelection(i);
		}
		
		
		btnNew.setOnClickListener( newFileListener );
		btnDir.setOnClickListener( dirListener );
		btnSelProf.setOnClickListener( manageListener );
		btnOptions.setOnClickListener( optionsListener );
		btnNext.setOnClickListener( confirmListener );
		edtJob.setOnClickListener( browseListener );
		// The UpdateService bind made here is undone by unbindUpdateService in onExit.
		initUpdater();
		
	}

	@Override
	protected void onExit()
	{
		unbindUpdateService();
		super.onExit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// The position is -1 when the spinner has no items. An empty name is then saved, which
		// restores no selection.
		int pos = spinnerStr.getSelectedItemPosition();
		
		savedInstanceState.putString("sLastJobSel", edtJob.getText().toString());
		savedInstanceState.putString("sLastStrumSel", (pos != -1) ? spinnerStr.getSelectedItem().toString() : "" );
		savedInstanceState.putString("sFileJobSel", jobFilePath );
		savedInstanceState.putBoolean("bFileIsNew", isNewFile );
		savedInstanceState.putLong("lCloudId", cloudId );

		super.onSaveInstanceState(savedInstanceState);
	}

	
	// Creates and saves the visualizer profile when it cannot be loaded
	private void ensureViewerProfile()
	{
		// Native handle; it is freed on the last line of this method in both branches.
		long hProfile = NativeLibGmw2scom.UserProfile_NewInstance();
		NativeLibGmw2scom.UserProfile_SetProfileName( hProfile, getResources().getString( R.string.ProfiliStrum_Visualizzazione ) );
		// A non-zero result is treated as "not loaded", so the profile is given type 4 and saved.
		if( NativeLibGmw2scom.UserProfile_LoadProfile( hProfile, true ) != 0 )
		{
			NativeLibGmw2scom.UserProfile_SetProfileType( hProfile,  4 );
			NativeLibGmw2scom.UserProfile_SaveProfile( hProfile );
		}
		NativeLibGmw2scom.UserProfile_DeleteInstance( hProfile );
	}

	
	@Override
	protected void initCommands()
	{
		// Both voice commands are always enabled and call the same methods as the Options and Next
		// buttons.
		addCommand(
				new SpeechActivity.VoiceCommand( R.string.speechcommand_profiles_opt_name, R.string.speechcommand_profiles_opt_key )
				{
					@Override
					public void execute()
					{
						openOptions();
					}

					@Override
					public boolean isEnabled()
					{
						return true;
					}
				} );

		addCommand(
				new SpeechActivity.VoiceCommand( R.string.speechcommand_profiles_cont_name, R.string.speechcommand_profiles_cont_key )
				{
					@Override
					public void execute()
					{
						confirmSelection();
					}

					@Override
					public boolean isEnabled()
					{
						return true;
					}
				} );
	}
	
	
	private void fillProfileList()
	{
		String sDirName = NativeLibGdk1io.GetProfileUserFolderWthSlash();
		File fileSearchDir = new File(sDirName);
		if (fileSearchDir.exists()) 
		{
			// Keeps only readable entries whose name ends in ".dat", ignoring case.
			String[] listFile = fileSearchDir.list(new FilenameFilter() 
			{
				@Override
				public boolean accept(File dir, String filename) 
				{
					File f = new File(dir, filename);
					if (!f.canRead())
							return false;

					return  	filename.toLowerCase( Locale.getDefault() ).endsWith( ".dat" );
				}
			});
			
			ArrayList<String> profiles = new ArrayList<String>();
			// File.list returns null on an I/O error; the adapter is then set with an empty list.
			if( listFile != null )
			{
				for( String s : listFile )
				{
					// Removes the four-character suffix whatever its case, so "Base.DAT" becomes
					// "Base".
					profiles.add( s.substring( 0, s.length() - ".dat".length() ) );
				}
			}
            ArrayAdapter<String> adapterProfiles = new ArrayAdapter<String>( this, R.layout.lbs_spin_item, profiles );
            adapterProfiles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // If the profile folder does not exist, this line is not reached and the spinner keeps
            // its current adapter.
            spinnerStr.setAdapter( adapterProfiles );
		}
	}

	/**
	 * Returns whether sDirJob is an existing directory. New and Next are enabled only in that
	 * case; otherwise a warning dialog is shown.
	 */
	boolean checkJobFolder(String sDirJob)
	{
		// For example, a path that names a plain file fails isDirectory, so both buttons are
		// disabled and the dialog is shown.
		File fJobDir = new File( sDirJob );
		if (!fJobDir.exists() || !fJobDir.isDirectory())
		{
			btnNew.setEnabled( false );
			btnNext.setEnabled( false );

			AlertDialog.Builder adb = new AlertDialog.Builder( JDlgProfiles.this );
			adb.setIcon( android.R.drawable.ic_dialog_alert );
			adb.setTitle( R.string.TitWarning );
			adb.setMessage(R.string.MsgJobPathErr);
			adb.show();
			return false;
		}

		btnNew.setEnabled( true );
		btnNext.setEnabled( true );
		return true;
	}

	/**
	 * True only when sDirJob/fileName exists and is readable.
	 */
	boolean jobFileExists(String sDirJob, String fileName)
	{
		// With an empty fileName the path is the folder plus "/". File drops the trailing
		// separator, so the result is the folder's own existence and readability.
		String sDirNameJobFile = sDirJob + "/";
		String sPathJobFile = sDirNameJobFile + fileName;
		File fileSearchDir = new File( sPathJobFile );
		if (fileSearchDir.exists() && fileSearchDir.canRead() )
			return true;
		return false;
	}
	
	
	/**
	 * While busy, the confirm button is off, so a selection is returned once.
	 */
	void setBusy(boolean busy)
	{
		// Only confirmSelection calls this, right before finish, so the button is never turned
		// back on.
		btnNext.setEnabled(!busy);
	}

	private void chooseJobFolder()
	{
		Intent intent = new Intent(this, FileBrowserActivity.class);
		// The result comes back as request 102 with the chosen folder in "directoryPathRet".
		intent.setAction("SelectDirectoryAction");
		intent.putExtra( "startDirectoryPath", jobFolder );
		intent.putExtra("showCannotRead", false);
		startActivityForResult(intent, 102);
	}
	
	private void askNewFileName()
	{
		// The result comes back as request 101 with the extras "sNameProfile" and "iCloudId".
		Intent intent = new Intent(this, JDlgNewFileName.class);
		intent.putExtra( "OnlyNameFile", false );
		
		startActivityForResult(intent, 101 );
	}
	
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// super is skipped for Back, so the default Back handling does not start here. The caller
		// gets a result only through confirmSelection.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			return false;
		}
		return super.onKeyDown( keyCode, event );
	}
	
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();
		switch( id )
		{
		case android.R.id.home:
			// The Home item is consumed and does nothing.
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}
	
	final void openOptions()
	{
        Intent intent = new Intent( this, OptionActivity.class );
        startActivity( intent );
	}

	final void confirmSelection()
	{
		// Controllo il Job
		String s = edtJob.getText().toString();
		int strPos = spinnerStr.getSelectedItemPosition();
		// The checks run in order: an empty job name is reported first, then a missing profile
		// selection. Nothing is saved unless both pass.
		if( s.isEmpty() )
		{
			CustomToast.makeErrorToast( this, R.string.JPrfl_NoJobSelMsg, Toast.LENGTH_LONG ).show();
		}
		else if( strPos == -1 )
		{
			CustomToast.makeErrorToast( this, R.string.JPrfl_NoStrSelMsg, Toast.LENGTH_LONG ).show();
		}
		else
		{
			setBusy( true );

			String sProfileStrum = spinnerStr.getItemAtPosition( strPos ).toString();

			// These writes are what the next onCreate reads to restore the same job and profile.
			NativeLibGdk1io.WriteStringValueInIni( "MeridCantiereParams", "LastJobUsed", s );

			NativeLibGdk1io.WriteStringValueInIni("Profilo utente", "Nome Profilo", sProfileStrum );
			
			Intent intent = new Intent();
			// The caller receives these four extras together with RESULT_OK.
			intent.putExtra( "IsANewFile", isNewFile );
			intent.putExtra( "PathJobFile", jobFilePath );
			intent.putExtra( "ProfileName", sProfileStrum );
			intent.putExtra( "CloudId", cloudId );
			
			JDlgProfiles.this.setResult( Activity.RESULT_OK, intent );
			JDlgProfiles.this.finish();
		} 
	}
	
	private void openFileBrowser(Activity activity)
	{
		// Kept final because the callback uses its length to cut the folder prefix from the chosen
		// path.
		final String sPathToOpen = jobFolder;

		String[] EXTENSION = new String[]{".fce",".fw1",".gpf",".gpo"}; // file extension 

		File mPath = new File( sPathToOpen );

		FileBrowserDialog fileBrowserDialog = new FileBrowserDialog( activity, mPath );
		fileBrowserDialog.setDirectoryMode(false);
		fileBrowserDialog.setExtensions( EXTENSION );
		fileBrowserDialog.loadEntries(mPath);
		fileBrowserDialog.addFileListener(new FileBrowserDialog.OnFileChosen() 
		{
			public void onChosen(File file) 
			{
				// An unreadable or vanished file is ignored, and the current selection stays as it
				// is.
				if( !file.exists() || !file.canRead() )
				{
					return;
				}
				
				// For example, folder "/x/jobs" and chosen file "/x/jobs/sub/a.gpf" give
				// "sub/a.gpf". This relies on the file lying under that folder.
				String sNameFile = file.toString().substring( sPathToOpen.length() + 1 );
				edtJob.setText( sNameFile );
				isNewFile = false;
				
				jobFilePath = jobFolder + "/";
				jobFilePath = jobFilePath + sNameFile;
				
				// The last job is saved to the ini store as soon as it is picked, even before
				// confirmSelection runs.
				NativeLibGdk1io.WriteStringValueInIni("MeridCantiereParams", "LastJobUsed", sNameFile );
			}
		});
		fileBrowserDialog.show();
	}
	
	private void openManageProfile()
	{
		int pos = spinnerStr.getSelectedItemPosition();
		// An empty name is passed when no profile is selected.
		String sProfileName = (pos != -1) ? spinnerStr.getItemAtPosition( pos ).toString() : "";
    	Intent i = new Intent( this, JDlgManageStrumProfile.class );

		i.putExtra( "sNameProfile", sProfileName );
    	startActivityForResult( i, 100 );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( requestCode == 100 )
		{
			// Controllo il selezionato
			String sName = "";
			
			// On cancel the current name is kept; on OK the returned name replaces it. The list is
			// then reread from disk and that name is selected again.
			int pos = spinnerStr.getSelectedItemPosition();
			if( pos != -1 )
				sName = spinnerStr.getItemAtPosition( pos ).toString();
			
			if( resultCode == Activity.RESULT_OK )
				sName = data.getStringExtra( "StrumPrflSelected" );

			// This sets a new adapter, which loses the selection, so the loop below restores it by
			// name.
			fillProfileList();

			for( int i = 0; i < spinnerStr.getCount(); i++ )
			{
	        	if(spinnerStr.getItemAtPosition(i).toString().equals( sName ) )
	        		spinnerStr.setSelection(i);
			}
		}
		else
		{
			if( requestCode == 101 )
			{
				if( resultCode == Activity.RESULT_OK )
				{
					// For request 101 this extra carries the new job file name, not a profile
					// name.
					String sNameFile = data.getStringExtra( "sNameProfile" );
					edtJob.setText( sNameFile );
					
					jobFilePath = jobFolder + "/";
					isNewFile = true;
					jobFilePath = jobFilePath + sNameFile;
					cloudId = data.getLongExtra( "iCloudId", -1 );
				}
			}
			else if( requestCode == 102 )
			{
				if( resultCode == Activity.RESULT_OK )
				{
					// The chosen folder is stored through the native layer. The last job is then
					// looked up inside the new folder.
					jobFolder = data.getStringExtra("directoryPathRet");
					NativeLibGdk1io.SetNameFolderNoSlash( jobFolder );

					String sLastProfileUsed = NativeLibGdk1io.GetStringValueFromIni( "MeridCantiereParams", "LastJobUsed", "" );
					if (checkJobFolder(jobFolder))
					{
						if( jobFileExists( jobFolder, sLastProfileUsed ) )
						{
							jobFilePath = jobFolder + "/" + sLastProfileUsed;
							edtJob.setText( sLastProfileUsed );
						}
						else
						{
							// Clearing the job makes confirmSelection refuse to continue until a
							// job is chosen in the new folder.
							jobFilePath = "";
							edtJob.setText( "" );
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This same object must be passed to both register and unregister on the service's registry.
	 */
	private WeakReference<Activity> activityRef = 
			new WeakReference<Activity>(this);
	
	//implementation to interact with the background service through its interface
	protected WeakReference<UpdateService> updateServiceRef = null;

	private void initUpdater()
	{
		// The bind completes asynchronously. The builder is configured with all parts before build
		// is called.
		bindUpdateService();
		updater = new Updater.Builder(this);
		updater.setUpdateSource( createUpdateInfo() );
		updater.setAvailableNotification( createAvailableNotification() );
		updater.setUpdateHandler( createUpdateHandler() );
		updater.setDownloadNotification( createDownloadNotification() );
		updater.setInstallNotification( createInstallNotification() );
		updater.build();
	}

	private UpdateSource createUpdateInfo()
	{
		String jsonUrl;
	    // The native IsModIta flag chooses which of the two update manifests is read.
	    if( NativeLibGdk0lang.IsModIta() )
	        jsonUrl = "https://updates.example/update/file/Android/2018/updateMercurio2018.json";
	    else
	        jsonUrl = "https://updates.example/update/file/Android/2018/updateGPF2018.json";

	    return new UrlUpdateSource( jsonUrl );
	}

	private UpdateNotification createAvailableNotification()
	{
		String title       = this.getResources().getString( R.string.updater_updateAvailable_tit  );
		String text        = this.getResources().getString( R.string.updater_updateAvailable_desc );

		// There is no content intent, so tapping does nothing, and the notification is not
		// ongoing, so the user can dismiss it.
		Notification n = new NotificationCompat.Builder(this)	.setContentIntent( null )
														.setSmallIcon( R.drawable.mer_stat_notify_updater )
														.setWhen( System.currentTimeMillis() )
														.setOngoing( false )
														.setContentTitle(title)
														.setContentText(text)
														.getNotification();
		
		return new InfoNotification( n );
	}

	private UpdateHandler createUpdateHandler()
	{
		// Honeycomb is API level 11; older devices get the legacy handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new HoneycombUpdateHandler();
		else
			return new LegacyUpdateHandler();
	}


	private UpdateNotification createDownloadNotification()
	{
		String title = this.getString(R.string.updater_updateDownload_tit);

		// Ongoing with empty text. The same pattern is used for the install notification below.
		Notification n = new NotificationCompat.Builder(this)	.setContentIntent( null )
														.setSmallIcon( R.drawable.mer_stat_notify_updater_download )
														.setWhen( System.currentTimeMillis() )
														.setOngoing( true )
														.setContentTitle(title)
														.setContentText("")
														.getNotification();

		return new DownloadNotification(n);
	}

	private UpdateNotification createInstallNotification()
	{
		String title = this.getString( R.string.updater_updateInstall_tit  );
		String text  = this.getString( R.string.updater_updateInstall_desc );

		Notification n = new NotificationCompat.Builder(this)	.setContentIntent( null )
														.setSmallIcon(R.drawable.mer_stat_notify_updater_download)
														.setWhen(System.currentTimeMillis())
														.setOngoing(true)
														.setContentTitle(title)
														.setContentText(text)
														.getNotification();

		return new InfoNotification(n);
	}
	
	
	/**
	 * Each throttled listener forwards to a single method; the confirm and options paths are
	 * shared with the voice commands.
	 */
	ThrottledClickListener newFileListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			askNewFileName();
		}
	};
	
	ThrottledClickListener dirListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			chooseJobFolder();
		}
	};
	
	ThrottledClickListener manageListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			openManageProfile();
		}
	};
	
	ThrottledClickListener optionsListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			openOptions();
		}
	};

	ThrottledClickListener confirmListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			confirmSelection();
		}
	};
	
	ThrottledClickListener browseListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick( View v )
		{
			// The dialog is built on the clicked view's context, cast to Activity.
			openFileBrowser( (Activity) v.getContext() );
		}
	};
}
