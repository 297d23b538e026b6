package lannebex.mercurio.topmeasure;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measure page's angle/distance panel shows the instrument's error kinds instead of values. */
@RunWith(RobolectricTestRunner.class)
public class TopoDataPanelTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void errorKindsReplaceTheValues() {
        Context ctx = RuntimeEnvironment.getApplication();
        View page = LayoutInflater.from(ctx).inflate(R.layout.ltm_fragment_mercurio_measang, null);
        TopoDataPanel panel = new TopoDataPanel(page);
        IJClientReceiver.EpochData record = new IJClientReceiver.EpochData();

        record.flags = 2; // instrument out of level
        panel.showResult(0, record, false);
        String offLevel = ctx.getString(R.string.acqtopodati_error_FuoriBolla);
        assertEquals(offLevel, text(page, R.id.acqtopodati_lblAngOVal));
        assertEquals(offLevel, text(page, R.id.acqtopodati_lblAngVVal));
        assertEquals("", text(page, R.id.acqtopodati_lblDiInVal));

        record.flags = 8; // no link to the instrument
        panel.showResult(0, record, true);
        String noLink = ctx.getString(R.string.acqtopodati_error_NoLink);
        assertEquals(noLink, text(page, R.id.acqtopodati_lblAngOVal));
        assertEquals(noLink, text(page, R.id.acqtopodati_lblDiInVal));
        assertEquals("", text(page, R.id.acqtopodati_lblDiOrVal));
    }
}
