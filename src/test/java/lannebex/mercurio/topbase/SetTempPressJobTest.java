/*
 * Checks the temperature-and-pressure command of a total-station job that already has a station.
 * With the default instrument capabilities the menu item only shows a toast and starts nothing.
 * Once the native-library shadow reports the needed ability, the item opens JDlgSetTempPress. A
 * temperature sent with the set button is read back when the dialog is opened again. The exit
 * button finishes the dialog with RESULT_OK, and Back finishes it with RESULT_CANCELED.
 */
package lannebex.mercurio.topbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temperature and pressure (menu 1742 of a total-station job): set values reach the instrument; Back cancels. */
@RunWith(RobolectricTestRunner.class)
public class SetTempPressJobTest {

    @Test
    public void onlyAnAbleInstrumentTakesTheValues() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        shadowOf(main).clickMenuItem(1742);
        assertEquals(str(R.string.ToastMsg_AzzNoValid), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // From here on the shadow reports an instrument that can take the values, so the same menu
        // item opens the dialog instead of toasting; the flags are passed as they stand.
        ShadowNativeLibGmw8flce.setTopCapabilities(false, false, true);
        shadowOf(main).clickMenuItem(1742);
        JDlgSetTempPress dlg = open(JDlgSetTempPress.class, next(main, JDlgSetTempPress.class));
        ((GEditDouble) dlg.findViewById(R.id.settemppress_edtTemperatura)).setText("21.5");
        // Set sends the typed 21.5 to the instrument before Exit closes the dialog; the second
        // opening shows 21.5 only because of this step.
        dlg.findViewById(R.id.settemppress_btnImposta).performClick();
        dlg.findViewById(R.id.settemppress_btnEsci).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());

        // Opened again, it shows what the instrument holds; Back leaves it cancelled.
        shadowOf(main).clickMenuItem(1742);
        JDlgSetTempPress again = open(JDlgSetTempPress.class, next(main, JDlgSetTempPress.class));
        assertEquals(21.5, ((GEditDouble) again.findViewById(R.id.settemppress_edtTemperatura)).getValue(), 1e-9);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
