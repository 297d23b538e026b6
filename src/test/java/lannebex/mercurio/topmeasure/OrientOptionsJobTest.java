package lannebex.mercurio.topmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Orientation options (main menu 1740): a fixed scale needs a value before it is accepted. */
@RunWith(RobolectricTestRunner.class)
public class OrientOptionsJobTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void fixedScaleNeedsAValue() {
        JDlgOrientOptions dlg = Robolectric.buildActivity(JDlgOrientOptions.class, new Intent()).setup().get();
        ListView types = dlg.findViewById(R.id.OriOpz_ListScale);
        shadowOf(types).performItemClick(dlg.typeScaleValue);

        dlg.findViewById(R.id.OriOpz_BtnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals(dlg.getString(R.string.ToastMsgNoValidScaleValue), toast.getText().toString());
        assertFalse(dlg.isFinishing());

        ((GEditScale) dlg.findViewById(R.id.OriOpz_EdtScale)).setText("1.0002");
        dlg.findViewById(R.id.OriOpz_BtnAccept).performClick();
        assertTrue(dlg.isFinishing());
    }
}
