package lannebex.mercurio.topbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Zero circle (main menu 1741): the horizontal angle is required before it is set. */
@RunWith(RobolectricTestRunner.class)
public class AzzCerchioJobTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void setAngleNeedsAValueThenReturnsIt() {
        // MercurioMain.startAzzCerchio starts it with a plain intent.
        JDlgAzzCerchio dlg = Robolectric.buildActivity(JDlgAzzCerchio.class, new Intent()).setup().get();
        GEditTSAngle horiz = dlg.findViewById(R.id.azzcerchio_edtAngOriz);

        horiz.setText("");
        dlg.findViewById(R.id.azzcerchio_btnSetAng).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals(dlg.getString(R.string.ToastMsgAngValMiss), toast.getText().toString());
        assertFalse(dlg.isFinishing());

        horiz.setText("123.4567");
        dlg.findViewById(R.id.azzcerchio_btnSetAng).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertTrue(shadowOf(dlg).getResultIntent().hasExtra("dAngOriz"));
    }
}
