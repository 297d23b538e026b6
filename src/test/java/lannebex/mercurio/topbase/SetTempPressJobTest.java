package lannebex.mercurio.topbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.main.R;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Temperature and pressure (main menu 1742): Exit keeps the values, Back cancels. */
@RunWith(RobolectricTestRunner.class)
public class SetTempPressJobTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void exitConfirmsAndBackCancels() {
        JDlgSetTempPress dlg = Robolectric.buildActivity(JDlgSetTempPress.class, new Intent()).setup().get();
        GEditDouble temp = dlg.findViewById(R.id.settemppress_edtTemperatura);
        temp.setText("21.5");
        dlg.findViewById(R.id.settemppress_btnImposta).performClick();
        assertEquals(21.5, dlg.temp, 1e-9);
        dlg.findViewById(R.id.settemppress_btnEsci).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());

        JDlgSetTempPress back = Robolectric.buildActivity(JDlgSetTempPress.class, new Intent()).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
