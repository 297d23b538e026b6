package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Colour picker dialog, as the CAD entity and layer pages open it: the chosen palette colour comes
 * back as "iColorOut".
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgChooseColorTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private JDlgChooseColor open(boolean byLayerAllowed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDlgChooseColor.class);
        intent.putExtra("iColorIn", (short) 1);
        intent.putExtra("bColorEnable", byLayerAllowed);
        return Robolectric.buildActivity(JDlgChooseColor.class, intent).setup().get();
    }

    @Test
    public void pickedPaletteColourIsReturned() {
        JDlgChooseColor dialog = open(true);
        dialog.findViewById(R.id.choosecolor_btnColor3).performClick();
        dialog.findViewById(R.id.choosecolor_btnOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(3, shadowOf(dialog).getResultIntent().getShortExtra("iColorOut", (short) -1));
    }

    @Test
    public void byLayerAndByBlockAreOffUnlessTheCallerAllowsThem() {
        JDlgChooseColor dialog = open(false);
        assertFalse(dialog.findViewById(R.id.choosecolor_btnByLayer).isEnabled());
        assertFalse(dialog.findViewById(R.id.choosecolor_btnByBlock).isEnabled());

        dialog.findViewById(R.id.choosecolor_btnOk).performClick();
        assertEquals(1, shadowOf(dialog).getResultIntent().getShortExtra("iColorOut", (short) -1));
    }
}
