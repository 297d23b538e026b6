package lannebex.mercurio.topmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Opz;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Piano;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scan area (grid ScanArea): the steps must be positive before the plane step opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanAreaJobTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void scanAreaRefusesAZeroStep() {
        JDlgScanArea_Opz opz = Robolectric.buildActivity(JDlgScanArea_Opz.class, new Intent()).setup().get();
        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("0");
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals(opz.getString(R.string.toast_nopositive), toast.getText().toString());
        assertNull(shadowOf(opz).getNextStartedActivity());

        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("2");
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        assertEquals(JDlgScanArea_Piano.class.getName(),
                shadowOf(opz).getNextStartedActivity().getComponent().getClassName());
    }
}
