package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Cloud registration (menu 1772, checkCloudAccount of every screen): without an account the
 * create-account form opens; its answer creates the account and registers the device with the
 * password, while a closed form creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void accountFormCreatesTheAccountAndRegistersTheDevice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDlgCheckAvailFunc.class);
        intent.putExtra("bSensorBubble", true);
        JDlgCheckAvailFunc screen = Robolectric.buildActivity(JDlgCheckAvailFunc.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.checkCloudAccount();
        ShadowActivity.IntentForResult form = shadow.getNextStartedActivityForResult();
        assertEquals(JDlgCloudCreateAccount.class.getName(), form.intent.getComponent().getClassName());

        // Closing the form creates nothing: the next check asks again.
        shadow.receiveResult(form.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, NativeLibGmw2dtgn.CCloudManager_CheckUserAccount());
        screen.checkCloudAccount();
        form = shadow.getNextStartedActivityForResult();

        JDlgCloudCreateAccount account = Robolectric.buildActivity(JDlgCloudCreateAccount.class, form.intent).setup().get();
        ((EditText) account.findViewById(R.id.cloudcreateaccount_email)).setText("surveyor@example.org");
        ((EditText) account.findViewById(R.id.cloudcreateaccount_password)).setText("s3cret");
        ((EditText) account.findViewById(R.id.cloudcreateaccount_repeatpassword)).setText("s3cret");
        account.findViewById(R.id.cloudcreateaccount_btnOk).performClick();
        shadow.receiveResult(form.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());

        assertEquals(2, NativeLibGmw2dtgn.CCloudManager_CheckUserAccount());
        assertTrue(NativeLibGmw2dtgn.CCloudManager_IsDevIdSet());
        assertFalse(screen.isFinishing());
    }
}
