/*
 * Runs a license activation wizard that swaps page fragments into one frame and drives online
 * login and activation through a native activation manager handle. A step index walks a fixed
 * route in both directions: from the type choice, either to online login and serial entry or to
 * offline activation, then to the EULA and the success page. showCurrentPage turns the step into a
 * page through pageIdAt. On page 1 Next runs LoginTask and on page 3 it runs ActivateTask; each
 * task's result either advances through finishWithSuccess or shows the native error text. The
 * activity finishes with RESULT_OK after the success step, or with RESULT_CANCELED when Prev is
 * pressed on the first step.
 */
package lannebex.mercurio.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgImportExport;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;

public class JDlgActWizard extends BaseCommActivity {

	/**
	 * Upper bound for the moveForwardStep loop, set to 7 both in resetWizard and on restore; steps
	 * only reach 0 to 5, so forward moves end through the success case rather than this bound.
	 */
	int pageCount;
	/**
	 * Position on the route; moveBackStep and moveForwardStep change it, and showCurrentPage reads
	 * it to pick the page with the same id.
	 */
	int stepIndex;
	WizardPage currentPage;
	Button prevButton;
	Button nextButton;
	/**
	 * Id of the page on screen and also its fragment tag; -1 before any page is shown, so the
	 * first pageIdAt call always builds a fragment.
	 */
	int currPage;
	public final String currPageKey = "iCurrPage";
	
	/**
	 * Selects the route in both directions: true goes through online login (1) and serial (2),
	 * false goes through offline activation (5); it is also passed to the native Activate call.
	 */
	public boolean newLicense;
	public boolean loggedIn;
	public String licenseCode;
	public String serialNumber;
	public String deviceId;
	public String sessionId;
	
	public String password;
	public String userName;
	
	/**
	 * Native handle fetched in the constructor and passed to every OnlineActivationManager call.
	 */
	long activationManager;
	public WizardAction result;

	/**
	 * Runs the page's onBack hook before stepping back; on step 0 there is no earlier step, so the
	 * wizard is cancelled.
	 */
	ThrottledClickListener prevListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentPage.onBack();
			cancelWizard();
		}
	};
	
	ThrottledClickListener nextListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			onNextClicked();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_actwizard);

		prevButton = (Button)findViewById(R.id.actwizard_btnPrev);
		nextButton = (Button)findViewById(R.id.actwizard_btnNext);
		
		// A fresh start shows step 0; on recreation the FragmentManager has already restored the
		// page, so it is found by its tag (the page id as text) instead of being rebuilt.
		if (savedInstanceState == null) {
			resetWizard();
		}
		else {
			currPage = savedInstanceState.getInt(currPageKey);
			
			FragmentManager fragmentManager = getFragmentManager();
			currentPage = (WizardPage)fragmentManager.findFragmentByTag(String.valueOf(currPage));
			
			currPage = savedInstanceState.getInt(currPageKey);
			// Each step shows the page with the same id, so the step follows from the page id.
			stepIndex = currPage;
			// Must match the value set in resetWizard, or forward moves after a restore would stop
			// at a different bound.
			pageCount = 7;
		}
		
		nextButton.setOnClickListener(nextListener);
		prevButton.setOnClickListener(prevListener);	
	}
	
	@Override
	protected void onExit() {
		
		super.onExit();
	}
	
	/**
	 * Runs before onCreate on every instance, recreations included, so each new instance fetches
	 * the native handle and device id again.
	 */
	public JDlgActWizard() {
		
		currPage = -1;
		newLicense = true;
		loggedIn = false;
		licenseCode = "";
		serialNumber = "";
		sessionId = "";
		password = "";
		userName = "";
		activationManager = NativeLibGdk2supp.GetOnlineActivationManager();
		result = WizardAction.eCancel;
		deviceId = NativeLibGdk2supp.GetDeviceID();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		// Only the page id is saved; userName, password, loggedIn and the other fields return to
		// the constructor defaults after recreation.
		savedInstanceState.putInt(currPageKey, currPage);
	}
	
	/**
	 * INVISIBLE keeps the button's layout space, so hiding Prev does not move Next.
	 */
	public void setPrevVisible(boolean bPrevVisible) {
		prevButton.setVisibility(bPrevVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setNextEnabled(boolean bNextEnabled) {
		nextButton.setEnabled(bNextEnabled);
	}
	
	public void setNextText(int value) {
		nextButton.setText(value);
	}
	
	public boolean isValidEmail(String email) {
		
        if (email.length() < 6)
            return false;

        int at = email.indexOf('@');
        if (at == -1)
            return false;

        String localPart = email.substring(0, at);
        if (localPart.isEmpty())
            return false;

        // emailInv holds chars forbidden anywhere in a part; inClude holds the same chars plus
        // '.', and is checked only against a part's first and last char, so a '.' is allowed
        // inside a part.
        char emailInv[] = new char[] {':', ';' , ',' , '"' , '\'' , '/' , '#' , '¤' , '%' , '(' , ')' , '?' , '´' , '^' , '¨' , '~' , '*' , '@' , ' ', '\t', '\n', '<' , '>' , '\0'};
        char inClude[] = new char[] {':', ';' , ',' ,'.', '"' , '\'' , '/' , '#' , '¤' , '%' , '(' , ')' , '?' , '´' , '^' , '¨' , '~' , '*' , '@' , ' ', '\t', '\n', '<' , '>' , '\0'};

        // the scans stop at '>', so '>' and '\0' themselves are not checked
        int z;
        for (z = 0; inClude[z] != '>'; ++z) {
            if (localPart.charAt(0) == inClude[z]) {
                return false;
            }
            if (localPart.charAt(localPart.length() - 1) == inClude[z]) {
                return false;
            }
        }
        
        for (z = 0; emailInv[z] != '>'; ++z) {
        	for (int x = 0; x < localPart.length(); ++x) {
                if (localPart.charAt(x) == emailInv[z]) {
                    return false;
                }
        	}
        }

        String domainPart = email.substring(at + 1);
        if (domainPart.isEmpty())
            return false;
        
        for (z = 0; inClude[z] != '>'; ++z) {
	        if (domainPart.charAt(0) == inClude[z]) {
	            return false;
	        }
	        if (domainPart.charAt(domainPart.length() - 1) == inClude[z]) {
	            return false;
	        }
        }
        
        
        for (z = 0; emailInv[z] != '>'; ++z) {
        	for (int x = 0; x < domainPart.length(); ++x) {
                if (domainPart.charAt(x) == emailInv[z]) {
                    return false;
                }
        	}
        }
        
        int dot = domainPart.indexOf('.');
        if (-1 == dot)
            return false;

        return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is not passed to the default handler, so leaving the wizard goes through
		// the Prev button's route instead.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * moveBackStep returns false only when already on step 0, so that is the one case that
	 * finishes with RESULT_CANCELED.
	 */
	public void cancelWizard() {
		
		if (!moveBackStep()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Proceeds only when the page's canGoBack returns true. The login (1) and EULA (3) pages first
	 * run background tasks, which call finishWithSuccess on success; any other page advances at
	 * once.
	 */
	public void onNextClicked() {
		if (currentPage.canGoBack()) {
			if (currPage == 1) {
				new LoginTask().execute();
			}
			else if (currPage == 3) {
				new ActivateTask().execute();
			}
			else
				finishWithSuccess();
		}
	}
	
	/**
	 * Runs the page's onNext hook and then steps forward; from the success step (4)
	 * moveForwardStep returns false, so the activity finishes with RESULT_OK.
	 */
	public void finishWithSuccess() {
		
		currentPage.onNext();
		if (!moveForwardStep()) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Builds a new fragment only when the id differs from currPage; with the same id the current
	 * fragment is committed again. An id outside 0 to 5 still updates currPage but keeps the old
	 * fragment.
	 */
	public void pageIdAt(int pID) {
		
		if (pID != currPage) {
			switch (pID) {
			case 0:
				currentPage = new ActivationTypePage();
				break;
			case 1:
				currentPage = new OnlineLoginPage();
				break;
			case 2:
				currentPage = new OnlineSerialPage();
				break;
			case 3:
				currentPage = new EulaPage();
				break;
			case 4:
				currentPage = new SuccessPage();
				break;
			case 5:
				currentPage = new OfflineActivationPage();
				break;
			}
			
			currPage = pID;
		}
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
	    	
		// Page changes are kept off the back stack, so moving between pages happens only through
		// the step logic.
		ft.disallowAddToBackStack();
		ft.replace(R.id.actwizard_main_frame, currentPage, String.valueOf(currPage));
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ft.commit();
	    // Runs the commit at once, so the new page is attached before the caller continues.
	    fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Request code 100 is the one onActivityResult checks to route the chosen file back to the
	 * page.
	 */
	public void startImport() {
		Intent theIntent = new Intent(this, JDlgImportExport.class);
		theIntent.putExtra("ImportMode", true);
		theIntent.putExtra("FileType", 11);
		startActivityForResult(theIntent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			String licFilePath = data.getStringExtra("SelFilePath");
			// The cast requires the current page to be OfflineActivationPage whenever request 100
			// returns OK.
			OfflineActivationPage actPage = (OfflineActivationPage)currentPage;
			actPage.loadLicenseFile(licFilePath);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Example: EULA (3) goes to 2 when newLicense is true and to 5 when it is false; offline (5)
	 * goes to 0; serial (2) goes to 1. showCurrentPage returns true for every step, so the loop
	 * shows one page and returns, or returns false at once on step 0.
	 */
	protected boolean moveBackStep() {

		while (stepIndex>0) {
		
			if (stepIndex==5) // offline
				stepIndex = 0;// activation type page
			else if (stepIndex==3) // eula
				stepIndex = newLicense? 2 : 5;
			else
				stepIndex = stepIndex -1;
			
			if (showCurrentPage())
				return true;	
		}
			
		return false;
	}
	
	/**
	 * Example routes: online 0→1→2→3→4, offline 0→5→3→4; on step 4 it returns false without
	 * showing a page, which tells finishWithSuccess to finish.
	 */
	protected boolean moveForwardStep() {
		
		while (stepIndex<pageCount) {
			switch (stepIndex) {
				case 0: // activation type
					stepIndex = newLicense?1:5;
					break;
					
				case 1: // online login
					stepIndex = 2;
					break;
					
				case 5: // offline activation
				case 2: // online activation
					stepIndex = 3;
					break;
					
	
				case 3: // eula
					stepIndex = 4;
					break;
					
				case 4: // success
					return false;
					
				default:
					stepIndex = stepIndex +1;
					break;
			}
			
			if (showCurrentPage())
				return true;
		}
			
		return false;
	}

	public void resetWizard() {
		stepIndex = 0;
		pageCount = 7;
		showCurrentPage();
	}
	
	public boolean showPageZero() {
		
		pageIdAt(0);
		return true;
	}
	
	public boolean showPageOne() {
		
		pageIdAt(1);
		return true;
	}
	
	public boolean showPageTwo() {
		
		pageIdAt(2);
		return true;
	}
	
	public boolean showPageThree() {
		
		pageIdAt(3);
		return true;
	}
	
	public boolean showPageFour() {
		
		pageIdAt(4);
		return true;
	}
	
	public boolean showPageFive() {
		
		pageIdAt(5);
		return true;
	}
	
	/**
	 * Passes the current userName to the native manager and returns its success flag.
	 */
	boolean resetPassword()
	{
		return NativeLibGdk2supp.OnlineActivationManager_ResetPassword(activationManager, userName);
	}
	
	/**
	 * Any step outside 0 to 5 is reset to 0, so the wizard starts over at the type choice page.
	 */
	public boolean showCurrentPage() {
	   	switch (stepIndex) {
	   		case 0:
	   			return showPageZero();
	   			
	   		case 1:
	   			return showPageOne();

	   		case 2:
	   			return showPageTwo();
	   			
	   		case 3:
	   			return showPageThree();
	   			
	   		case 4:
	   			
	   			return showPageFour();
	   			
	   		case 5:
	   			return showPageFive();
	   			
	   		default:
	   			// error
	   			stepIndex = 0;
	   			return showPageZero();
	   	}
  	}
	
	/**
	 * Shows a progress dialog, calls the native Activate off the UI thread, and handles the
	 * outcome in onPostExecute on the UI thread.
	 */
	public class ActivateTask extends AsyncTask<Void, Integer, Boolean> {
		
		private CancelableProgressDialog progressDialog;
		
		/**
		 * Single-slot out array filled by native calls: after a successful Activate it holds the
		 * new license code, and after a failure it is reused for the error text.
		 */
		private String[] resultStrings = new String[1];
		
		protected void onPreExecute() {
			
			progressDialog = new CancelableProgressDialog(JDlgActWizard.this);    
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getResources().getString(R.string.actwizard_msgWaitForLic));
			progressDialog.show();
		 }
	 
		
		protected void onProgressUpdate(Integer... values) {
			
			
		}
		
		@Override 
		protected Boolean doInBackground(Void... voids) {
			return runActivation(voids);
		}
		
		protected Boolean runActivation(Void... voids) {
		
			// Sends the route choice, serial number, device id and current license code; on
			// success the new code is read back from resultStrings.
			boolean result = NativeLibGdk2supp.OnlineActivationManager_Activate(activationManager, newLicense, serialNumber, deviceId, licenseCode, resultStrings);
			if (result) {
				return true;
			}
			else {
				return false;
			}
		}
		
		protected void onActivationResult(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				licenseCode = resultStrings[0];
				finishWithSuccess();
			}
			else {
				
				NativeLibGdk2supp.OnlineActivationManager_GetErrorTwoString(activationManager, resultStrings);
				CustomToast.makeErrorTextToast(JDlgActWizard.this, resultStrings[0], Toast.LENGTH_LONG).show();
				// A failed activation steps back exactly as Prev does.
				currentPage.onBack();
				cancelWizard();
			}
				
		}
		
		@Override
		 protected void onPostExecute(Boolean result) {
			
			onActivationResult(result);
		}
	
	}
	
	
	public class LoginTask extends AsyncTask<Void, Integer, Boolean> {
		
		private CancelableProgressDialog progressDialog;
		
		protected void onPreExecute() {
			
			progressDialog = new CancelableProgressDialog(JDlgActWizard.this);    
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getResources().getString(R.string.actwizard_msgWaitForLog));
			progressDialog.show();
		 }
	 
		 protected void onProgressUpdate(Integer... values) {
			
			
		 }
		 
		@Override 
		protected Boolean doInBackground(Void... voids) {
			return runLogin(voids);
		}
		
		
		protected Boolean runLogin(Void... voids) {
			
			// Login is tried only until it succeeds; later runs skip straight to Connect with
			// loggedIn still true.
			if (!loggedIn) {
				loggedIn = NativeLibGdk2supp.OnlineActivationManager_Login(activationManager, userName, password);
			}
			
			String[] right = new String[1];
			// Connect receives the login flag; the result is true only if the connection succeeds
			// and the login has succeeded, and the session id is stored only when the connection
			// succeeds.
			boolean connected = NativeLibGdk2supp.OnlineActivationManager_Connect(activationManager, loggedIn, right);
			if (connected) {
				sessionId = right[0];
				return loggedIn;
			}
			else {
				return false;
			}
		}
		
		protected void onLoginResult(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				finishWithSuccess();
			}
			else {
				
				// On failure the wizard stays on the login page and shows the native error text.
				String[] left = new String[1];
				NativeLibGdk2supp.OnlineActivationManager_GetErrorTwoString(activationManager, left);
				CustomToast.makeErrorTextToast(JDlgActWizard.this, left[0], Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		 protected void onPostExecute(Boolean result) {
			
			onLoginResult(result);
		}
	}
	
	/**
	 * Codes run from 0 to 6. fromCode searches values() one by one, so fromCode(6) gives
	 * eForgotPassword and fromCode(9) gives null.
	 */
	public static enum WizardAction {
		  eOK(0),
		  eCancel(1),
		  eBack(2),
		  eNext(3),
		  eRetry(4),
		  eOther(5),
		  eForgotPassword(6);

		  final int action; 
		  private WizardAction(int iAction) {
			  action = iAction;
		  }

		  public static WizardAction fromCode(int iAction) {
		    for (WizardAction actionResult : WizardAction.values()) {
		      if (actionResult.getCode() == iAction) {
		        return actionResult;
		      }
		    }
		    return null;
		  }

		  public int getCode() {
		    return action;
		  }
	}
}
