/*
 * Runs the online login step of the activation wizard, keeping user name, password, session id and
 * login state in the shared JDlgActWizard. On creation it restores saved input, then refreshFields
 * tries a native token login with any stored session id and sets the fields and the button to
 * match the logged-in or logged-out state. Meanwhile a CheckInternetTask probes an external URL on
 * a background thread and stores the outcome in connected. proceed, which decides canGoBack, lets
 * a logged-in user pass at once and otherwise checks the typed email, a non-empty password and
 * connectivity.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import android.widget.Toast;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.JDlgActWizard.WizardAction;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class OnlineLoginPage extends WizardPage {

    private TextView infoLabel;
    private EditText userEdit;
    private EditText passwordEdit;
    private Button resetButton;

    /**
     * Keeps wizard.userName equal to the field; it stays attached throughout, so the setText calls
     * in refreshFields also update it.
     */
    TextWatcher userWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wizard.userName = String.valueOf(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps wizard.password equal to the field whenever this watcher is attached; refreshFields
     * detaches it while it writes the fields.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wizard.password = String.valueOf(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage01_online, container, false);

        String title = getResources().getString(R.string.actwizard_lblTitle1);
        Activity activity = getActivity();
        activity.setTitle(title);

        infoLabel = (TextView)view.findViewById(R.id.actwizard_online01_lblInfo);
        userEdit = (EditText)view.findViewById(R.id.actwizard_online01_edtUtente);
        passwordEdit = (EditText)view.findViewById(R.id.actwizard_online01_edtPassword);
        resetButton = (Button)view.findViewById(R.id.actwizard_online01_btnResetPassword);

        userEdit.addTextChangedListener(userWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        resetButton.setOnClickListener(resetClickListener);

        // A fresh page starts with result eCancel; a recreated one takes user, password and result
        // back from the bundle written by onSaveInstanceState.
        if(savedInstanceState == null)
        {
            wizard.result = WizardAction.eCancel;
        }
        else
        {
            wizard.userName = savedInstanceState.getString("sUtente");
            wizard.password = savedInstanceState.getString("sPassword");
            wizard.result = WizardAction.fromCode(savedInstanceState.getInt("iResult"));
        }

        refreshFields();
        // The check runs asynchronously, so connected stays false, and proceed rejects a
        // logged-out user, until onPostExecute reports success.
        checkTask = new CheckInternetTask();
        checkTask.execute();
        return view;
    }

    void refreshFields()
    {
        // The fields stay disabled while the token login below runs, then are enabled again.
        // The password watcher is off meanwhile, so the placeholder never becomes the password.
        passwordEdit.removeTextChangedListener(passwordWatcher);
        userEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        resetButton.setEnabled(false);
        infoLabel.setEnabled(true);

        // The placeholder appears only for a blank or whitespace-only password; if the token login
        // does not succeed, the real value is put back after the attempt.
        passwordEdit.setText(wizard.password);

        if(wizard.password.trim().isEmpty())
            passwordEdit.setText("*******");

        userEdit.setText(wizard.userName);

        // Login state is recomputed from scratch on each call, so only a successful token login
        // below leaves it true.
        wizard.loggedIn = false;

        // The native token login returns the user name in slot 0 and a session id in slot 1, which
        // replaces the stored one.
        if(!wizard.sessionId.isEmpty())
        {
            final String[] outUtente = new String[2];
            if(NativeLibGdk2supp.OnlineActivationManager_LoginWithToken(
                    wizard.activationManager, wizard.sessionId, outUtente))
            {
                wizard.loggedIn = true;
                wizard.userName = outUtente[0];
                wizard.sessionId = outUtente[1];
                passwordEdit.setText("*******");
                userEdit.setText(wizard.userName);
            }
        }

        if(!wizard.loggedIn)
            passwordEdit.setText(wizard.password);

        userEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        resetButton.setEnabled(true);

        // Logged in: inputs locked and the button shown with the login label, acting as logout
        // through resetClickListener. Logged out: the button is disabled and hidden.
        if(wizard.loggedIn)
        {
            infoLabel.setText(R.string.actwizard_lblLoginInfo);
            resetButton.setText(R.string.actwizard_lblLoginButton);
            userEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            resetButton.setVisibility(View.VISIBLE);
        }
        else
        {
            infoLabel.setText(R.string.actwizard_lblLoginInfo2);
            resetButton.setText(R.string.actwizard_lblResetPassword);
            resetButton.setEnabled(false);
            resetButton.setVisibility(View.INVISIBLE);
        }
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the wizard values back into the fields; the password watcher is attached at this
        // point, so field text and wizard.password stay equal.
        userEdit.setText(wizard.userName);
        passwordEdit.setText(wizard.password);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sUtente", userEdit.getText().toString());
        outState.putString("sPassword", passwordEdit.getText().toString());
        // The result is stored as its numeric code and rebuilt with WizardAction.fromCode in
        // onCreateView.
        outState.putInt("iResult", wizard.result.getCode());
    }

    @Override
    public boolean canGoBack() {
        return proceed();
    }

    ThrottledClickListener resetClickListener = new ThrottledClickListener (){
        @Override
        public void onThrottledClick(View v)
        {
            // Acts only while logged in; when logged out the button is disabled and hidden by
            // refreshFields.
            if(wizard.loggedIn)
                logout();
        }
    };

    void logout()
    {
        String[] outSessionID = new String[1];
        // On success the returned session id replaces the stored one and refreshFields runs again,
        // trying another token login if that id is non-empty. On failure nothing changes.
        if(NativeLibGdk2supp.OnlineActivationManager_Logout(wizard.activationManager, outSessionID))
        {
            wizard.sessionId = outSessionID[0];
            refreshFields();
        }
    }

    DialogInterface.OnClickListener resetResultListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Success text is the first message, a space, the user name and the second message;
            // failure text is the third message, a space and the native error string. Both use the
            // error toast style, and the dialog is dismissed either way.
            final boolean reset = wizard.resetPassword();
            if(reset)
            {
                String message = getResources().getString(R.string.actwizard_msgResetPassword1);
                message +=  new String(" ") +  wizard.userName +
                        getResources().getString(R.string.actwizard_msgResetPassword2);

                Toast toast = CustomToast.makeErrorTextToast(wizard, message, 1);
                toast.show();
            }
            else
            {
                final String errMsg = NativeLibGdk2supp.OnlineActivationManager_GetErrorString();
                String message = getResources().getString(R.string.actwizard_msgResetPassword3);
                message +=  new String(" ") +  errMsg;

                Toast toast = CustomToast.makeErrorTextToast(wizard, message, 1);
                toast.show();
            }
            dialog.dismiss();
        }
    };


    boolean validateLogin() {
        // An empty name or one rejected by wizard.isValidEmail fails with the same toast.
        if(wizard.userName.isEmpty() || !wizard.isValidEmail(wizard.userName))
        {
            Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgLoginNotValid, 1);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Written only by setConnected on the UI thread after the background check; false until then.
     */
    private CheckInternetTask checkTask = null;
    private boolean connected = false;

    boolean proceed()
    {
        // Set before any check, so a failed validation still leaves result at eNext.
        wizard.result = WizardAction.eNext;
        // A logged-in user passes without checks, since the fields are locked and hold the
        // token-login values.
        if(!wizard.loggedIn)
        {
            // Reads the fields directly rather than relying on the watchers; checks run as email,
            // password, connection, and the first failure shows its toast and returns false. For
            // example a valid email with an empty password stops at the password toast without
            // looking at connectivity.
            wizard.userName = userEdit.getText().toString();
            wizard.password = passwordEdit.getText().toString();
            if(!validateLogin())
                return false;

            if(wizard.password.isEmpty()) {
                Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgPasswordNotValid, 1);
                toast.show();
                return false;
            }

            if (!connected)
            {
                Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgLoginNotConnected, 1);
                toast.show();
                return false;
            }


        }
        return true;
    }

    @Override
    public void onBack() {
        wizard.result = WizardAction.eBack;
    }

    /**
     * doInBackground runs checkConnection off the UI thread; onPostExecute hands the result to
     * setConnected on the UI thread, where it may update the page and show a toast.
     */
    public class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return checkConnection(params);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            setConnected(b);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            onProgress(progress);
        }

        @Override
        protected void onPreExecute() {
        }

        protected Boolean checkConnection(final Void... progress) {
            // esegue la verifica della connessione
            final Thread currentTask = Thread.currentThread();
            // Names the worker thread so it can be told apart in thread dumps and logs.
            currentTask.setName("CheckInternetConnectionTask");
            boolean connected = false;
            try{

                // Any IOException while opening or reading the fixed URL counts as offline;
                // UnknownHostException, an IOException subclass, is caught first with the same
                // outcome.
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                urlc.getContent();
                System.out.println("SUCCESSFUL INTERNET CONNECTION");
                connected = true;
            }catch(UnknownHostException e){
                System.out.println("CONNECTION FAILED");
                e.printStackTrace();
                connected = false;
            }
            catch(IOException e){
                System.out.println("CONNECTION FAILED");
                e.printStackTrace();
                connected = false;
            }
            return connected;
        }

        protected void onProgress(final Void... progress) {
        }

        protected void setConnected (Boolean connected)
        {
            // Unboxes the task result into the page field that proceed reads; a failure also shows
            // a not-connected toast right away.
            OnlineLoginPage.this.connected = connected;
            if (!connected)
            {
                Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgLoginErrNotConnected, 1);
                toast.show();
            }
        }

    }

    @Override
    public void onNext() {

    }



}
