package lannebex.mercurio.gpsmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "GPS measure": the acquisition screen as MercurioMain opens it (request 135, no extras). */
@RunWith(RobolectricTestRunner.class)
public class GpsAcquisMainTest {

    @Before
    public void services() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void opensOnThePointDataPage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgGpsAcquisMain.class);
        JDlgGpsAcquisMain acq = Robolectric.buildActivity(JDlgGpsAcquisMain.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(acq.getFragmentManager().findFragmentById(R.id.gpsacqmain_layPage) instanceof GpsPointDataFragment);
    }
}
