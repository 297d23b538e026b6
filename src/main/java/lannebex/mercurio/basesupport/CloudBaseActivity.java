package lannebex.mercurio.basesupport;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lannebex.mercurio.main.JDlgNomiDupMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.lang.ref.WeakReference;

/**
 * This class is an extension of LifecycleActivity that stores part of the state needed to manage the connection to the cloud:
 * <ol>
 * <li>Bind to services: httpService and memoryService are bound when the activity goes to foreground (onForeground() method) and
 * unbound when it goes to background (onBackground() method).</li>
 * <li>Register to the application: while resumed the activity registers itself to the ActivityRegistry of the application and
 * unregisters when paused.</li>
 * </ol>
 */
public abstract class CloudBaseActivity extends SpeechActivity
{
	// Connection to JHttpConnService and JMemoryManagerService. Needed to bind/unbind when moving in foreground/background
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		// One connection object serves both services, so the bound component is told apart by its
		// full class name. Renaming or moving either service class stops these matches.
		@Override
		public void onServiceConnected(ComponentName component, IBinder service)
		{
			// Registers to the service
			String name = component.getClassName();
			if (name.equals("lannebex.mercurio.basesupport.JMemoryManagerService"))
			{
				// Registers to the service
				JMemoryManagerService.LocalBinder binder = (JMemoryManagerService.LocalBinder)service;
				// The service is held through a WeakReference, and the same selfRef is registered,
				// so neither side keeps the other reachable through these fields.
				memoryService = new WeakReference<JMemoryManagerService>(binder.getService());
				memoryService.get().getHandler().addListener(selfRef);

				// Marks service as bound
				setMemoryBound(true);
			}
			if(name.equals("lannebex.mercurio.basesupport.JHttpConnService"))
			{
				// Registers to the service
				JHttpConnService.LocalBinder binder = (JHttpConnService.LocalBinder)service;
				httpService = new WeakReference<JHttpConnService>(binder.getService());
				httpService.get().getHandler().addObserver(selfRef);

				// Marks service as bound
				setHttpBound(true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName component)
		{
			// UnBinds from the service
			String name = component.getClassName();
			// Only acts if still marked bound, so a disconnect arriving after onBackground has
			// already unregistered does nothing.
			if (name.equals("lannebex.mercurio.basesupport.JMemoryManagerService") && isMemoryBound())
			{
				// Unregisters from the service
				memoryService.get().getHandler().removeListener(selfRef);

				// Marks service as unbound
				setMemoryBound(false);
			}
			if (name.equals("lannebex.mercurio.basesupport.JHttpConnService") && isHttpBound())
			{
				// Unregisters from the service
				httpService.get().getHandler().removeObserver(selfRef);

				// Marks service as unbound
				setHttpBound(false);
			}
		}
	};

	// Self references
	private WeakReference<CloudBaseActivity> selfRef = new WeakReference<CloudBaseActivity>(this);

	DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Show password dialog
			showPasswordDialog();
		}
	};

	//HTTP Service
	protected WeakReference<JHttpConnService> httpService = null;
	//Memory Service
	protected WeakReference<JMemoryManagerService> memoryService = null;

	protected boolean keepScreenOn = false;

	private boolean memoryBound = false;
	private boolean httpBound = false;

	protected CloudBaseActivity()
	{
	}

	public void setHttpBound(boolean httpBound)
	{
		this.httpBound = httpBound;
	}

	public void setMemoryBound(boolean memoryBound)
	{
		this.memoryBound = memoryBound;
	}

	public boolean isHttpBound()
	{
		return httpBound;
	}

	public boolean isMemoryBound()
	{
		return memoryBound;
	}

	@Override
	protected void onForeground()
	{
		super.onForeground();
		// Both services are bound with the shared serviceConnection; each binding reports through
		// onServiceConnected separately.
		bindService(new Intent(this, JHttpConnService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, JMemoryManagerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onBackground()
	{
		// onServiceDisconnected does not run on a normal unbindService, so the handlers are
		// unregistered here, before unbinding, and the bound flags are cleared.
		super.onBackground();
		
		if (isMemoryBound())
		{
			// Unregisters from the service
			if (memoryService != null)
				memoryService.get().getHandler().removeListener(selfRef);

			// Marks service as unbound
			setMemoryBound(false);
		}

		if (isHttpBound())
		{
			// Unregisters from the service
			if (httpService != null)
				httpService.get().getHandler().removeObserver(selfRef);

			// Marks service as unbound
			setHttpBound(false);
		}

		// Unbinds both services at once, since both were bound with the same connection.
		unbindService(serviceConnection);
	}

	/**
	 * Does nothing unless the HTTP service is currently bound.
	 */
	protected void setHttpActive(boolean enabled)
	{
		if (isHttpBound())
		{
			if (httpService != null)
			{
				if (enabled)
				{
					httpService.get().showNotification();
				}
				else
				{
					httpService.get().hideNotification();
				}

			}
		}
	}
	
	/**
	 * Registers the CloudBaseActivity to the ActivityRegistry of the application.
	 */
	private void registerWithApp()
	{
		// Registration is skipped when the application has no ActivityRegistry.
		ActivityRegistry r = ((BaseApplication) this.getApplication()).getActivityRegistry();
		if (r != null)
		{
			r.register(this);
		}
	}

	/**
	 * Unregisters the CloudBaseActivity from the application.
	 *
	 * @see registerWithApp()
	 */
	private void unregisterFromApp()
	{
		ActivityRegistry r = ((BaseApplication) this.getApplication()).getActivityRegistry();
		if (r != null)
		{
			r.unregister(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (keepScreenOn)
		{
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags |= 0x80000000;
			window.setAttributes(attributes);
		}
	}

	/**
	 * super.onResume binds the services through onForeground and starts speech listening before
	 * this activity registers with the application.
	 */
	public void onResume()
	{
		super.onResume();
		registerWithApp();
	}

	/**
	 * super.onPause stops speech listening and unbinds the services before this activity
	 * unregisters.
	 */
	public void onPause()
	{
		super.onPause();
		unregisterFromApp();
	}

	public void showMessage(String message)
	{
		runOnUiThread(new ToastRunnable(this, message));
	}

	/**
	 * Builds "<cloud label>\n" followed by the command text and then the status text, joined with
	 * no separator. Codes without a mapping throw IllegalArgumentException, with the localized
	 * "unknown" text as its message.
	 */
	public void showCloudError(int cmdType, int cmdRet)
	{
		String msgCmd;
		String msgRet;
		String msg;
		CloudConnection.CommandType cmd = CloudConnection.CommandType.fromCode(cmdType);
		switch (cmd)
		{
			case eCheckUserAccount:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_checkUserAccount);
				break;
			}
			case eCreateUserAccount:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_createUserAccount);
				break;
			}
			case eRegister:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_register);
				break;
			}
			case eListDevices:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_listdevices);
				break;
			}
			case eCreatePrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_createprj);
				break;
			}
			case eListPrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_listprj);
				break;
			}
			case eDelPrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_delprj);
				break;
			}
			case eRestorePrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_restoreprj);
				break;
			}
			case eUpdatePrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_updateprj);
				break;
			}
			case eCommitPrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_commitprj);
				break;
			}
			case eStatusPrj:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_statusprj);
				break;
			}
			case eSendChat:
			{
				msgCmd = getResources().getString(R.string.cloudactivity_reqerr_sendchat);
				break;
			}
			default:
			{
				msg=getResources().getString(R.string.cloudactivity_reqerr_unknown);
				throw new java.lang.IllegalArgumentException(msg);
			}
		}

		CloudConnection.ResponseStatus ret = CloudConnection.ResponseStatus.fromCode(cmdRet);
		switch (ret)
		{
			case eOkResp:
			{
				// eOkResp is still shown as an error, using the "local" message.
				msgRet = getResources().getString(R.string.cloudactivity_resperr_local);
				break;
			}
			case eInProcess:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_inprocess);
				break;
			}
			case eErrConnect:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_connect);
				break;
			}
			case eErrGen:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_gen);
				break;
			}
			case eErrVerUpdate:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_verupdate);
				break;
			}
			case eErrVerAssist:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_verassist);
				break;
			}
			case eErrParams:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_params);
				break;
			}
			case eErrSession:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_session);
				break;
			}
			case eErrAuth:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_auth);
				break;
			}
			case eErrDevice:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_device);
				break;
			}
			case eCloudDisabled:
			{
				msgRet = getResources().getString(R.string.cloudactivity_resperr_clouddisabled);
				break;
			}
			default:
			{
				msg=getResources().getString(R.string.cloudactivity_resperr_unknwon);
				throw new java.lang.IllegalArgumentException(msg);
			}
		}
		msg = getResources().getString(R.string.cloudactivity_cloud) + "\n" + msgCmd + msgRet;

		showMessage(msg);
	}
	
	/**
	 * When prjUpdate is true only the "updated" line is shown and the counts are ignored.
	 * Otherwise each count above zero adds a line, singular for 1 and plural above. Example:
	 * nRefresh 1 and nStatT 3 give cloud, a blank line, the done text, "1 " plus the job text,
	 * then "3 " plus the plural station text.
	 */
	public void showUpdateResult(boolean prjUpdate, int nRefresh, int nStatT, int nOptT, int nStatP, int nOptP, int nConG, int nConP, int nTmp)
	{
		String msgRip = getResources().getString(R.string.cloudactivity_cloud);
		String msg;
		if (prjUpdate)
		{
			msg = msgRip + "\n" + getResources().getString(R.string.cloudactivity_update_updated);
		}
		else
		{
			msg = getResources().getString(R.string.cloudactivity_update_done);
			if (nRefresh > 0)
			{
				int ret = 0;
				if (nRefresh == 1)
				{
					ret = R.string.cloudactivity_update_job;
				}
				else
				{
					ret = R.string.cloudactivity_update_job_multi;
				}
				msg = msg + "\n" + nRefresh + " " + getResources().getString(ret);

			}

			if (nStatT > 0)
			{
				int ret = 0;
				if (nStatT == 1)
				{
					ret = R.string.cloudactivity_update_sta;
				}
				else
				{
					ret = R.string.cloudactivity_update_sta_multi;
				}
				msg = msg + "\n" + nStatT + " " + getResources().getString(ret);
			}

			if (nOptT > 0)
			{
				int ret = 0;
				if (nOptT == 1)
				{
					ret = R.string.cloudactivity_update_celpnt;
				}
				else
				{
					ret = R.string.cloudactivity_update_celpnt_multi;
				}
				msg = msg + "\n" + nOptT + " " + getResources().getString(ret);
			}

			if (nStatP > 0)
			{
				int ret = 0;
				if (nStatP == 1)
				{
					ret = R.string.cloudactivity_update_gpsbase;
				}
				else
				{
					ret = R.string.cloudactivity_update_gpsbase_multi;
				}
				msg = msg + "\n" + nStatP + " " + getResources().getString(ret);
			}
			if (nOptP > 0)
			{
				int ret = 0;
				if (nOptP == 1)
				{
					ret = R.string.cloudactivity_update_gpspnt;
				}
				else
				{
					ret = R.string.cloudactivity_update_gpspnt_multi;
				}
				msg = msg + "\n" + nOptP + " " + getResources().getString(ret);
			}

			if (nConG > 0)
			{
				int ret = 0;
				if (nConG == 1)
				{
					ret = R.string.cloudactivity_update_grpcn;
				}
				else
				{
					ret = R.string.cloudactivity_update_grpcn_multi;
				}
				msg = msg + "\n" + nConG + " " + getResources().getString(ret);
			}

			if (nConP > 0)
			{
				int ret = 0;
				if (nConP == 1)
				{
					ret = R.string.cloudactivity_update_pntcn;
				}
				else
				{
					ret = R.string.cloudactivity_update_pntcn_multi;
				}
				msg = msg + "\n" + nConP + " " + getResources().getString(ret);
			}

			if (nTmp > 0)
			{
				int ret = 0;
				if (nTmp == 1)
				{
					ret = R.string.cloudactivity_update_oripnt;
				}
				else
				{
					ret = R.string.cloudactivity_update_oripnt_multi;
				}
				msg = msg + "\n" + nTmp + " " + getResources().getString(ret);

			}
			// The cloud label and an empty line are put in front only after all count lines are
			// added.
			msg=msgRip+"\n"+"\n"+msg;
		}
		showMessage(msg);
	}
	
	public void showCommitOk()
	{
		String msgRip = getResources().getString(R.string.cloudactivity_cloud);
		String msg = msgRip+"\n"+getResources().getString(R.string.cloudactivity_commit_ok);
		showMessage(msg);
	}
	public void showAlreadyRegistered()
	{
		String msgRip = getResources().getString(R.string.cloudactivity_cloud);
		String msg = msgRip + "\n" + getResources().getString(R.string.cloudactivity_register_registered);
		showMessage(msg);
	}
	public void showCloudSuccess()
	{
		String msgRip = getResources().getString(R.string.cloudactivity_cloud);
		String msg=msgRip+"\n"+getResources().getString(R.string.cloudactivity_tocloudsuccess);
		showMessage(msg);
	}

	public void openMedianDialog(double medX, double medY, double medZ)
	{
		// Shows the dialog
		Intent iD = new Intent(this, JDlgNomiDupMain.class);
		iD.putExtra("dMedX", medX);
		iD.putExtra("dMedY", medY);
		iD.putExtra("dMedZ", medZ);
		// Request code 148, which no other screen uses, is not handled in onActivityResult here;
		// its result goes only to super.
		startActivityForResult(iD, 148);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Checks if there are data
		if (data != null)
		{
			// 147 must match the request code used in openCreateAccount; no other screen uses it.
			if (requestCode == 147)
			{
				// Result of the account creation dialog
				if (resultCode == RESULT_OK)
				{
					String email = data.getStringExtra("iEmail");
					String password = data.getStringExtra("iPassword");
					createCloudAccount(email, password);
				}
			}
		}
		
		// Always called, including when data is null and for request codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Triggers account checking and checks the registration of the device to the cloud. If the user account is not present the dialog to create a new account is opened.
	 */
	protected void checkCloudAccount()
	{
		// Checks user account in cloud
		if (isAccountReady())
		{
			// Account is ok, now check device registration
			promptRegistration();
		}
	}

	/**
	 * Checks user existence
	 *
	 * @return
	 * TRUE if account is ready FALSE otherwise
	 */
	private boolean isAccountReady()
	{
		// Any code other than 0, 1 or 2 counts as not ready and opens no dialog.
		switch (NativeLibGmw2dtgn.CCloudManager_CheckUserAccount())
		{
			case 0: // Needs retrying

			{
				// Retries
				return false;
			}
			case 1: // Fetch user credentials

			{
				// Activates user dialog
				openCreateAccount();
				// Interrupts
				return false;
			}
			case 2: // Account is ready
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

	/**
	 * Creates user account in the cloud and, if successful, registers the device.
	 *
	 * @param email	user email acting as login
	 * @param password	secret selected credential
	 */
	private void createCloudAccount(String email, String password)
	{
		// Checks input
		if (email.isEmpty() || password.isEmpty())
		{
			return;
		}

		// Creates user account
		if (!NativeLibGmw2dtgn.CCloudManager_CreateUserAccount(email, password))
		{
			return;
		}

		// Registers the device in the cloud
		registerDevice(password);
	}

	/**
	 * Prompts device registration to the cloud. If a device id is already set the user is asked to force the registration, otherwise the password is requested.
	 */
	private void promptRegistration()
	{
		// Checks device id
		if(NativeLibGmw2dtgn.CCloudManager_IsDevIdSet())
		{
			// Performs registration as forced
			showForceRegisterDialog();
		}
		else
		{
			// Performs registration
			showPasswordDialog();
		}
	}

	/**
	 * Registers the device to the cloud.
	 *
	 * @param secretName	password/code to associate to the device
	 */
	private static void registerDevice(String secretName)
	{
		//Checks credential
		if (secretName.isEmpty())
		{
			// An empty password typed in the dialog is ignored, so nothing is enqueued.
			return;
		}

		//Enqueue the request
		NativeLibGmw2dtgn.CCloudManager_Register(secretName);
	}

	/**
	 * Opens an activity for the input of login credentials for the creation of a new user account
	 */
	@SuppressWarnings("deprecation")
	private void openCreateAccount()
	{
		// Shows the dialog
		Intent iD = new Intent(this, JDlgCloudCreateAccount.class);
		// The result comes back through onActivityResult with request code 147.
		startActivityForResult(iD, 147);
	}

	/**
	 * Shows a dialog asking to force the registration; pressing OK opens the password dialog.
	 */
	@SuppressWarnings("deprecation")
	private void showForceRegisterDialog()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.AlertMsgCloud_title);
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		// Only a positive button is set; dismissing the dialog leaves the device unregistered.
		dlg.setPositiveButton(android.R.string.ok, continueListener);
		dlg.setMessage(R.string.AlertMsgCloudForceRegister);
		dlg.create().show();
	}

	/**
	 * Displays a request for input (text) password dialog.
	 */
	@SuppressWarnings("deprecation")
	private void showPasswordDialog()
	{
		//Create a select password dialog
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.AlertMsgCloud_title);
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		dlg.setMessage(R.string.AlertMsgCloudRequestPassword);

		//Text field for the password
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		dlg.setView(input);

		dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//Registers the device with the typed password
				registerDevice(input.getText().toString());
			}
		});

		//Shows the dialogs
		dlg.create().show();
	}
}
