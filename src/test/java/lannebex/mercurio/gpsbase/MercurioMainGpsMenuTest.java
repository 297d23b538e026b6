/*
 * Runs MercurioMain's GPS instrument commands on a GPS job opened before each test, with command
 * returning the Intent a command started, or null when it started none. Connect and disconnect are
 * each refused with a toast when the receiver is already in that state. Clear NVRAM needs a
 * connection and ends it, and recording is refused for a mode 0 profile. Satellites info opens the
 * GPS data screen on its sky plot tab.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructUserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MercurioMain's GPS instrument commands: connect (1752) / disconnect (1753) the receiver,
 * clear NVRAM (1737), recording (1756), satellites info (1754).
 */
@RunWith(RobolectricTestRunner.class)
public class MercurioMainGpsMenuTest {

    private MercurioMain main;

    /**
     * main is reassigned before every test, so no test uses another test's activity.
     */
    @Before
    public void openMain() throws Exception {
        main = openGpsJob();
    }

    @Test
    public void theReceiverConnectsOnceAndDisconnectsOnce() throws Exception {
        connectReceiver(main);
        // A second connect starts nothing and only shows the already-connected toast.
        assertNull(command(main, 1752));
        assertEquals(main.getString(R.string.ToastMsgRicAlreadyConnect), lastToast());

        command(main, 1753);
        assertFalse(main.isConnectionReady(true));
        // A second disconnect is refused the same way, with its own toast.
        command(main, 1753);
        assertEquals(main.getString(R.string.ToastMsgRicAlreadyNoConnect), lastToast());
    }

    /** Job "clear NVRAM": it needs a connected receiver, and drops the connection once done. */
    @Test
    public void clearNvramNeedsAReceiverAndThenDisconnectsIt() throws Exception {
        command(main, 1737);
        assertEquals(main.getString(R.string.ToastMsgNotConnected), lastToast());

        connectReceiver(main);
        command(main, 1737);
        // isConnectionReady(true) reads false once the clear is done, so the connection made above
        // was dropped.
        assertFalse(main.isConnectionReady(true));
    }

    /** Recording is for post-processing profiles (JDlgConfRecPostProcTest opens it for one). */
    @Test
    public void recordingIsRefusedForAnRtkProfile() {
        StructUserProfile settings = profile();
        settings.m_stGps.m_nMode = 0;                       // RTK only
        setProfile(settings);
        assertNull(command(main, 1756));
        assertEquals(main.getString(R.string.ToastMsgErrRicIsRtk), lastToast());
    }

    @Test
    public void satellitesInfoOpensTheGpsDataOnTheSkyPlot() {
        Intent started = command(main, 1754);
        assertEquals(JDlgGpsToolbarDataMain.class.getName(), started.getComponent().getClassName());
        JDlgGpsToolbarDataMain data = open(JDlgGpsToolbarDataMain.class, started);
        // The tab host's current tag is the sky plot page title, and the fragment in
        // realtabcontent is a GpsBarSkyplotFragment.
        assertEquals(main.getString(R.string.GPSTbarTitlePage_SkyPlot),
                ((TabHost) data.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(data.getFragmentManager().findFragmentById(R.id.realtabcontent) instanceof GpsBarSkyplotFragment);

        data.findViewById(R.id.bardata_btnExit).performClick();
        assertTrue(data.isFinishing());
    }
}
