package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;
import lannebex.mercurio.libcommonbase.modine.ModineManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Modine (PiccMod): MercurioMain inits the manager and asks it to open the parameters. */
@RunWith(RobolectricTestRunner.class)
public class ModineTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void withoutARoadTheParametersDoNotOpen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ModineManager modine = ModineManager.getInstance();
        modine.init(true);
        assertFalse(modine.openParams(caller));
        assertEquals(caller.getString(R.string.Modine_NoRoad),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
        assertNull(shadowOf(caller).getNextStartedActivity());
        modine.release();
    }
}
