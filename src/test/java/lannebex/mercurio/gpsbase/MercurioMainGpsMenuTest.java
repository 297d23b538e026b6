package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** MercurioMain's GPS configuration commands that lead to gpsbase: clear NVRAM (1737), recording (1756). */
@RunWith(RobolectricTestRunner.class)
public class MercurioMainGpsMenuTest {

    private MercurioMain main;

    @Before
    public void openMain() throws Exception {
        ProgramServices.bind();
        main = Robolectric.buildActivity(MercurioMain.class,
                new Intent(RuntimeEnvironment.getApplication(), MercurioMain.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Screens the start itself opens (the profile choice) are not the commands' doing.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** Job "clear NVRAM": its own command in MercurioMain, which needs a connected receiver. */
    @Test
    public void clearNvramWithNoReceiverConnectedIsRefused() {
        main.onOptionsItemSelected(new RoboMenuItem(1737));
        assertEquals(main.getString(R.string.ToastMsgNotConnected), lastToast());
    }

    @Test
    public void recordingOpensOnlyForAPostProcessingProfile() {
        long profile = NativeLibGmw8flce.GetUserProf();
        StructUserProfile settings = new StructUserProfile();
        NativeLibGmw2scom.UserProfile_GetProfile(profile, settings);
        settings.m_stGps.m_nMode = 0;                       // RTK only
        NativeLibGmw2scom.UserProfile_SetProfile(profile, settings);
        main.onOptionsItemSelected(new RoboMenuItem(1756));
        assertEquals(main.getString(R.string.ToastMsgErrRicIsRtk), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        settings.m_stGps.m_nMode = 1;                       // post-processing
        NativeLibGmw2scom.UserProfile_SetProfile(profile, settings);
        main.onOptionsItemSelected(new RoboMenuItem(1756));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(JDlgConfRecPostProc.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("bShowSingol", false));
    }
}
