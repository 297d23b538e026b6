/*
 * Collects an email and a password entered twice for a new cloud account. On OK the input is
 * checked, and either an error toast is shown or the values are returned to the caller as the
 * extras "iEmail" and "iPassword" with RESULT_OK.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;

public class JDlgCloudCreateAccount extends ActionBarActivity {

    private EditText emailField;
    private EditText passwordField;
    private EditText repeatPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbs_activity_mercurio_cloudcreateaccount);

        emailField = (EditText) findViewById(R.id.cloudcreateaccount_email);
        passwordField = (EditText) findViewById(R.id.cloudcreateaccount_password);
        repeatPasswordField = (EditText) findViewById(R.id.cloudcreateaccount_repeatpassword);
        final Button okButton = (Button) findViewById(R.id.cloudcreateaccount_btnOk);
        okButton.setOnClickListener(okListener);
    }

    /**
     * Checks in a fixed order: empty email, then empty password, then a mismatch. Only the first
     * failing check shows its toast, and the dialog stays open so the user can correct it.
     */
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String repeatPassword = repeatPasswordField.getText().toString();

            if (email.isEmpty()) {
                CustomToast.makeErrorToast(JDlgCloudCreateAccount.this, R.string.cloudcreateaccount_emailerror, Toast.LENGTH_LONG).show();
            } else if (password.isEmpty()) {
                CustomToast.makeErrorToast(JDlgCloudCreateAccount.this, R.string.cloudcreateaccount_passworderror, Toast.LENGTH_LONG).show();
            } else if (!password.equals(repeatPassword)) {
                CustomToast.makeErrorToast(JDlgCloudCreateAccount.this, R.string.cloudcreateaccount_repeatpassworderror, Toast.LENGTH_LONG).show();
            } else {
                Intent returnIntent = new Intent();
                // Both values travel in plain text in the result intent, and the caller must use
                // these same keys.
                returnIntent.putExtra("iEmail", email);
                returnIntent.putExtra("iPassword", password);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    };

    /**
     * Adds nothing beyond the superclass's own state saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle output) {
        super.onSaveInstanceState(output);
    }
}
