/*
 * Drives MercurioMain's cloud submenu through a whole account cycle on the test host: register
 * with no account, cancel, register again and submit the form, then send the job up and take it
 * out. Menu state is read back each time from a freshly prepared RoboMenu, and account state from
 * the native cloud manager calls. The steps must run in this order, because each one depends on
 * the account and project state the previous step left behind.
 */
package lannebex.mercurio.basesupport;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.widget.EditText;

import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.main.JDlgWizAutoConfigRic;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cloud menu of MercurioMain (1771): register (1772) opens the create-account form when there is
 * no account, and its answer creates the account and registers the device; then the job is sent
 * to the cloud under a given name (1773) and taken out again (1774).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    @Before
    public void host() throws Exception {
        setUpHost();
        ShadowNativeLibGdk0lang.setModIta(true);    // the edition with the cloud menu
    }

    /**
     * A new menu is prepared on every call, so its enabled flags reflect the state at that moment
     * and not a menu built earlier.
     */
    private static Menu cloudMenu(MercurioMain main) {
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(1771).getSubMenu();
    }

    /**
     * Sends the job under the given name: clicks 1773, types into the view the dialog shows,
     * confirms, and lets the host go idle before the caller asserts.
     */
    private static void name(MercurioMain main, String name) {
        shadowOf(main).clickMenuItem(1773);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void accountFormRegistersTheDeviceThenTheJobGoesToTheCloudAndOut() {
        // A type 1 profile starts the receiver setup wizard; next takes that start off the queue
        // and leaves the wizard closed.
        MercurioMain main = openNewJob("Rover", 1);
        next(main, JDlgWizAutoConfigRic.class);
        assertFalse("not registered yet", cloudMenu(main).findItem(1773).isEnabled());

        // Closing the form creates nothing: the next check asks again.
        shadowOf(main).clickMenuItem(1772);
        Intent form = next(main, JDlgCloudCreateAccount.class);
        shadowOf(main).receiveResult(form, Activity.RESULT_CANCELED, new Intent());
        // After the cancel the account check still gives 1; the accepted form below moves it to 2.
        assertEquals(1, NativeLibGmw2dtgn.CCloudManager_CheckUserAccount());
        shadowOf(main).clickMenuItem(1772);
        form = next(main, JDlgCloudCreateAccount.class);

        JDlgCloudCreateAccount account = open(JDlgCloudCreateAccount.class, form);
        ((EditText) account.findViewById(R.id.cloudcreateaccount_email)).setText("surveyor@example.org");
        ((EditText) account.findViewById(R.id.cloudcreateaccount_password)).setText("s3cret");
        ((EditText) account.findViewById(R.id.cloudcreateaccount_repeatpassword)).setText("s3cret");
        account.findViewById(R.id.cloudcreateaccount_btnOk).performClick();
        // Robolectric does not route one activity's result to another, so the form's code and
        // intent are handed to main here; main then creates the account and registers the device.
        shadowOf(main).receiveResult(form, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        idle();
        assertNull("back on the main screen, nothing else opened", shadowOf(main).getNextStartedActivity());
        assertEquals(2, NativeLibGmw2dtgn.CCloudManager_CheckUserAccount());
        assertTrue(NativeLibGmw2dtgn.CCloudManager_IsDevIdSet());
        assertTrue("registered", cloudMenu(main).findItem(1773).isEnabled());

        // An empty name is refused with the create-failed toast. The job is then sent as "Site",
        // which becomes the first project the cloud lists.
        name(main, "");
        assertEquals(str(R.string.tocloud_createfailed), lastToast());
        name(main, "Site");
        assertEquals("Site", NativeLibGmw2dtgn.CCloudManager_ListPrj(true)[0].m_sName);
        // Once the job is in the cloud, send (1773) and take out (1774) swap their enabled states;
        // taking it out below swaps them back.
        assertFalse("in the cloud", cloudMenu(main).findItem(1773).isEnabled());
        assertTrue(cloudMenu(main).findItem(1774).isEnabled());

        shadowOf(main).clickMenuItem(1774);
        assertFalse("out of the cloud", cloudMenu(main).findItem(1774).isEnabled());
        assertTrue(cloudMenu(main).findItem(1773).isEnabled());

        // Registered already: the force question comes first, then the password.
        shadowOf(main).clickMenuItem(1772);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) shadowOf(ask).getView();
        // The field must combine the text class with the password variation, so what is typed
        // stays hidden.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
