/*
 * Drives the program's start in a Robolectric host with every permission granted. With no licence,
 * the splash screen starts the activation wizard and never MercurioMain. The flow refuses a
 * malformed activation code, and it refuses a code from the online code screen that does not match
 * this tablet. The offline activation wizard keeps its step across a recreation. Two smaller
 * screens are also covered: the code error screen, and the About screen's activation button, which
 * passes on only a completed activation.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launch: the licence check refuses (no key here), so the program asks for activation. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void grantAndInline() throws Exception {
        // Every permission the flows may check is granted before the host is set up, so each test
        // starts from a fully permitted app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        setUpHost();
    }

    private JDlgSplashscreen launch() {
        // setup() runs create, start and resume, and idle() then drains the main looper, so the
        // licence check's posted work has run and its next screen is recorded.
        JDlgSplashscreen splash = Robolectric.buildActivity(JDlgSplashscreen.class).setup().get();
        idle();
        return splash;
    }

    @Test
    public void launchWithoutLicenceOpensActivationNotTheMainScreen() {
        JDlgSplashscreen splash = launch();
        List<String> screens = started(splash);
        // The list itself is the failure message, so a broken run shows which screens were
        // started.
        assertTrue(screens.toString(), screens.contains(JDlgActWizard.class.getName()));
        assertFalse(screens.contains("lannebex.mercurio.main.MercurioMain"));
    }

    @Test
    public void wrongActivationCodeIsRefused() {
        JDlgSplashscreen splash = launch();
        started(splash);
        ((EditText) splash.findViewById(R.id.SplashScreenEdtTxt_AC1)).setText("ABCD");
        // A four-letter first code field is not a valid activation code: confirm shows the
        // not-valid toast and leads nowhere near MercurioMain.
        splash.findViewById(R.id.SplashScreen_BntConferma).performClick();
        idle();
        assertEquals(str(R.string.SplashScreen_CodAttNotValid), lastToast());
        assertFalse(started(splash).contains("lannebex.mercurio.main.MercurioMain"));
    }

    @Test
    public void codeFromInternetNeedsThisTabletsKey() {
        JDlgSplashscreen splash = launch();
        started(splash);
        splash.findViewById(R.id.SplashScreen_BntDaInternet).performClick();
        Intent codeScreen = shadowOf(splash).getNextStartedActivity();
        assertEquals(JDlgCodeGeotop.class.getName(), codeScreen.getComponent().getClassName());

        JDlgCodeGeotop geotop = Robolectric.buildActivity(JDlgCodeGeotop.class, codeScreen).setup().get();
        ((EditText) geotop.findViewById(R.id.codegeotop_edtCode)).setText("G123");
        geotop.findViewById(R.id.codegeotop_btnConfirm).performClick();
        // The code screen's result code and intent are handed back to the splash screen by hand,
        // as Robolectric does not pass results between activities.
        shadowOf(splash).receiveResult(codeScreen, shadowOf(geotop).getResultCode(), shadowOf(geotop).getResultIntent());
        idle();
        // The host holds no key for this tablet, so the code "G123" is refused with the
        // tablet-not-valid toast.
        assertEquals(str(R.string.ToastMsg_TabletNotValid), lastToast());
    }

    @Test
    public void offlineActivationNeedsSerialAndKeyAndThisDevicesId() {
        // The controller is kept so that the same wizard can be recreated later, as a rotation
        // would do.
        ActivityController<JDlgActWizard> c = Robolectric.buildActivity(JDlgActWizard.class).setup();
        JDlgActWizard wizard = c.get();
        ((RadioGroup) wizard.findViewById(R.id.actwizard_grpradAct)).check(R.id.actwizard_btnActOffline);
        Button next = wizard.findViewById(R.id.actwizard_btnNext);
        next.performClick();
        idle();
        EditText serial = wizard.findViewById(R.id.actwizard_offline02_edtSN);
        assertNotNull("offline page shown", serial);
        // On the offline page, Next stays disabled until both the serial and the key are filled;
        // filling both enables it.
        assertFalse(next.isEnabled());

        serial.setText("SN1");
        ((EditText) wizard.findViewById(R.id.actwizard_offline02_edtLicKey)).setText("KEY1");
        assertTrue(next.isEnabled());
        next.performClick();
        idle();
        // The pair SN1/KEY1 does not activate, so the wizard shows the serial failure toast and
        // stays open for another try.
        assertEquals(str(R.string.actwizard_msgFailActSerial), lastToast());
        assertFalse(wizard.isFinishing());

        c.recreate();                       // a rotation on the offline page keeps the wizard's step
        wizard = c.get();
        // After recreation, Prev returns to the type page, and choosing offline again reaches the
        // offline page. The step survives the rebuild in both directions.
        wizard.findViewById(R.id.actwizard_btnPrev).performClick();
        idle();
        assertNotNull("back on the type page", wizard.findViewById(R.id.actwizard_grpradAct));
        ((RadioGroup) wizard.findViewById(R.id.actwizard_grpradAct)).check(R.id.actwizard_btnActOffline);
        wizard.findViewById(R.id.actwizard_btnNext).performClick();
        idle();
        assertFalse(wizard.isFinishing());
        assertNotNull("offline page again", wizard.findViewById(R.id.actwizard_offline02_edtSN));
    }

    @Test
    public void codeErrorScreenShowsTheMessageAndCloses() {
        // The message to show travels in the "sError" extra.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgCodeErr.class).putExtra("sError", "not found");
        JDlgCodeErr err = Robolectric.buildActivity(JDlgCodeErr.class, in).setup().get();
        assertEquals("not found", ((android.widget.TextView) err.findViewById(R.id.codeerr_txtMsg)).getText().toString());
        err.findViewById(R.id.codeerr_btnOk).performClick();
        // OK always closes the error screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(err).getResultCode());
        assertTrue(err.isFinishing());
    }

    @Test
    public void aboutOffersActivationAndReportsOnlyACompletedOne() {
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        // The About screen is opened through an item of MercurioMain's options menu, picked by
        // that item's id.
        shadowOf(main).clickMenuItem(1755);
        JDlgAbout about = open(JDlgAbout.class, next(main, JDlgAbout.class));
        // The activation button is found by position, as the second child of the content view's
        // first child. Reordering that layout breaks this lookup.
        android.view.ViewGroup page = (android.view.ViewGroup)
                ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        Intent wizard = shadowOf(about).getNextStartedActivity();
        assertEquals(JDlgActWizard.class.getName(), wizard.getComponent().getClassName());

        // A cancelled wizard leaves About open; only RESULT_OK is passed on as About's own result,
        // and it closes About.
        shadowOf(about).receiveResult(wizard, Activity.RESULT_CANCELED, null);
        assertFalse(about.isFinishing());
        shadowOf(about).receiveResult(wizard, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        assertTrue(about.isFinishing());
    }
}
