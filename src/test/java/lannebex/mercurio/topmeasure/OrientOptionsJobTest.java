/*
 * Drives the orientation-options dialog of a total-station job. Without a station, menu 1740 opens
 * JDlgOrientOptions. There, choosing the fixed-scale type and accepting with no scale gives a
 * toast and keeps the dialog open. A typed scale survives a save and rebuild of the activity, is
 * then accepted, and the next opening selects that type again. With a station already in the job
 * the menu only toasts and starts nothing.
 */
package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import lannebex.mercurio.basesupport.SpinnerImageTextAdapter;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orientation options (menu 1740 of a total-station job): a fixed scale needs a value before it is accepted, and is kept. */
@RunWith(RobolectricTestRunner.class)
public class OrientOptionsJobTest {

    @Test
    public void fixedScaleNeedsAValue() throws Exception {
        MercurioMain main = openTopoJob();
        // The job-parameters screen started for a job without a station is taken first, so the
        // next screen asked of main is the one the menu item starts.
        next(main, JDlgJobParams.class);
        shadowOf(main).clickMenuItem(1740);
        JDlgOrientOptions dlg = open(JDlgOrientOptions.class, next(main, JDlgOrientOptions.class));
        ListView types = dlg.findViewById(R.id.OriOpz_ListScale);
        // typeScaleValue is read from the dialog itself as the list position of the fixed-scale
        // type; the same field is compared with the selected position at the end.
        shadowOf(types).performItemClick(dlg.typeScaleValue);

        dlg.findViewById(R.id.OriOpz_BtnAccept).performClick();
        idle();
        assertEquals(str(R.string.ToastMsgNoValidScaleValue), lastToast());
        assertFalse(dlg.isFinishing());

        ((GEditScale) dlg.findViewById(R.id.OriOpz_EdtScale)).setText("0.99965");
        // Turned, the dialog is made again from its saved state and keeps the type and the value.
        Bundle state = new Bundle();
        dlg.onSaveInstanceState(state);
        // Rebuilt from its own intent and the saved bundle, as after a rotation; the assert below
        // shows the typed scale comes back from that bundle and not from the old instance.
        dlg = Robolectric.buildActivity(JDlgOrientOptions.class, dlg.getIntent()).setup(state).get();
        assertEquals("0.99965", ((GEditScale) dlg.findViewById(R.id.OriOpz_EdtScale)).getText().toString());
        dlg.findViewById(R.id.OriOpz_BtnAccept).performClick();
        assertTrue(dlg.isFinishing());

        // Opened again, the options show the fixed scale chosen.
        shadowOf(main).clickMenuItem(1740);
        JDlgOrientOptions again = open(JDlgOrientOptions.class, next(main, JDlgOrientOptions.class));
        ListView shown = again.findViewById(R.id.OriOpz_ListScale);
        assertEquals(again.typeScaleValue, ((SpinnerImageTextAdapter) shown.getAdapter()).getSelectedPosition());
    }

    @Test
    public void optionsAreClosedOnceTheJobHasAStation() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        shadowOf(main).clickMenuItem(1740);
        assertEquals(str(R.string.ToastMsgStaIsOri), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
