/*
 * Gathers the steps GPS job tests repeat: open a job with a rover profile, connect a receiver by
 * answering the discovery screen with a fixed address, create a group, run a menu command, and
 * read or write the job's profile through the native calls. connectReceiver, newGroup and command
 * work on a main screen from openGpsJob, and externalDevice runs that whole chain itself. The
 * profile helpers act on whatever job is current.
 */
package lannebex.mercurio.gpsbase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.main.JDlgWizAutoConfigRic;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

/**
 * What the GPS job tests share: a GPS job open in MercurioMain (a new job with a GPS rover
 * profile), its receiver connected as Instruments > Connect does it, its menu commands.
 */
public final class GpsbaseTestSupport {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private GpsbaseTestSupport() {}

    /** A new job with a GPS (type 1) profile; the receiver setup wizard it starts (103) is left closed. */
    public static MercurioMain openGpsJob() throws Exception {
        MainTestSupport.setUpHost();
        MercurioMain main = MainTestSupport.openNewJob("Rover", 1);
        MainTestSupport.next(main, JDlgWizAutoConfigRic.class);
        return main;
    }

    /** Instruments > Connect (1752): discovery hands back a receiver's address, the link comes up. */
    public static void connectReceiver(MercurioMain main) throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).clickMenuItem(1752);
        Intent discover = MainTestSupport.next(main, JBTDiscoverActivity.class);
        // The discovery screen is never opened: its result is delivered directly with an address,
        // which is all main needs to start the link.
        shadowOf(main).receiveResult(discover, Activity.RESULT_OK,
                new Intent().putExtra(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
        // Polls up to 100 times at 20 ms each, about two seconds, before the assert below fails.
        for (int i = 0; i < 100 && !main.isConnectionReady(true); i++)
            Thread.sleep(20);                               // the link comes up on its own thread
        MainTestSupport.idle();
        assertTrue(main.isConnectionReady(true));
    }

    /** The Grp cell: the group dialog (104) creates a group under the proposed name; the screens that follow are left closed. */
    public static void newGroup(MercurioMain main) {
        MainTestSupport.tap(main, R.string.MainMenu_Grp);
        Intent start = MainTestSupport.next(main, JDlgCreateGrpGps.class);
        JDlgCreateGrpGps dlg = MainTestSupport.open(JDlgCreateGrpGps.class, start);
        dlg.findViewById(R.id.creategpsgrp_btnCreate).performClick();
        // The dialog's own result intent is passed back, so main creates the group from what the
        // dialog returned.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
        MainTestSupport.idle();
        MainTestSupport.started(main);
    }

    /** A menu command of MercurioMain; the screen it starts, or null. */
    public static Intent command(MercurioMain main, int id) {
        // Returns null when the command starts no screen, which callers use to detect a refused
        // command.
        shadowOf(main).clickMenuItem(id);
        MainTestSupport.idle();
        // getNextStartedActivity takes the intent off the queue, so a later call will not see it
        // again.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Configure > External device (1734) on a connected rover whose profile names that input device and receiver model. */
    public static Intent externalDevice(NativeLibGmw2scom.eExtDeviceType device, int model) throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        // The profile is read, changed in two fields and written back whole, so its other settings
        // stay as they were; this is done after connecting, before the command runs.
        StructUserProfile p = profile();
        p.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = device;
        p.m_stGps.m_nModel = model;
        setProfile(p);
        return command(main, 1734);
    }

    /** The current job's profile as the profile pages write it. */
    public static StructUserProfile profile() {
        // The native getter fills the passed structure in place.
        StructUserProfile p = new StructUserProfile();
        NativeLibGmw2scom.UserProfile_GetProfile(NativeLibGmw8flce.GetUserProf(), p);
        return p;
    }

    public static void setProfile(StructUserProfile p) {
        NativeLibGmw2scom.UserProfile_SetProfile(NativeLibGmw8flce.GetUserProf(), p);
    }
}
