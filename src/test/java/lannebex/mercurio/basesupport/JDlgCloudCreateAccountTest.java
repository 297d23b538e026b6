/*
 * Opens a GPS job and fills the cloud account form three times, each time with one bad field, and
 * checks that a toast names the failing field. fill() opens a new form from menu 1772 each time
 * and clicks OK; form then refers to the latest one.
 */
package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud account form, from MercurioMain's cloud menu: a missing e-mail or password, or a repeat
 * that differs, is reported and the form stays open (the accepted form is covered by CloudAccountTest).
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgCloudCreateAccountTest {

    private MercurioMain main;
    private JDlgCloudCreateAccount form;

    @Before
    public void host() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
    }

    /** The form as the cloud menu's register (1772) opens it with no account yet. */
    private void fill(String email, String password, String repeat) {
        // Each call opens another form; the test does not finish the earlier one.
        shadowOf(main).clickMenuItem(1772);
        form = MainTestSupport.open(JDlgCloudCreateAccount.class, MainTestSupport.next(main, JDlgCloudCreateAccount.class));
        ((EditText) form.findViewById(R.id.cloudcreateaccount_email)).setText(email);
        ((EditText) form.findViewById(R.id.cloudcreateaccount_password)).setText(password);
        ((EditText) form.findViewById(R.id.cloudcreateaccount_repeatpassword)).setText(repeat);
        form.findViewById(R.id.cloudcreateaccount_btnOk).performClick();
    }

    @Test
    public void eachMissingOrMismatchedFieldIsReportedAndTheFormStays() {
        // An empty e-mail is reported even though both passwords agree.
        fill("", "s3cret", "s3cret");
        assertEquals(form.getString(R.string.cloudcreateaccount_emailerror), latestToast());
        assertFalse(form.isFinishing());

        // An empty password and repeat give the password error and not the repeat error, although
        // both are empty and equal.
        fill("surveyor@example.org", "", "");
        assertEquals(form.getString(R.string.cloudcreateaccount_passworderror), latestToast());

        // The repeat differs only by a trailing space, and that is enough to be reported.
        fill("surveyor@example.org", "s3cret", "s3cret ");
        assertEquals(form.getString(R.string.cloudcreateaccount_repeatpassworderror), latestToast());
        assertFalse(form.isFinishing());
    }

    /** Text of the last CustomToast shown (its own layout holds the text). */
    private static String latestToast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return text.getText().toString();
    }
}
