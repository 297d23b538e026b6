/*
 * Opens the colour picker two ways from a CAD view made by CadTestSupport. From menu 1048584 the
 * choice goes back to the view and into the CAD engine. Through the CAD colours dialog (menu
 * 1048577) and its back button, by-layer and by-block stay disabled and OK still answers
 * RESULT_OK.
 */
package lannebex.mercurio.basesupport;

import static lannebex.mercurio.libcad.CadTestSupport.cadView;
import static lannebex.mercurio.libcad.CadTestSupport.menu;
import static lannebex.mercurio.main.MainTestSupport.next;
import static lannebex.mercurio.main.MainTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import lannebex.mercurio.libcad.JDlgCADColors;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Colour picker dialog, as the CAD view's menu bar opens it: for the current colour (by layer and
 * by block allowed), whose choice the view hands to the engine, and from the CAD colours dialog
 * (a plain palette colour only).
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgChooseColorTest {

    @Test
    public void pickedPaletteColourBecomesTheCurrentColour() {
        JDlgMercurioCADView cad = cadView();
        menu(cad, 1048584);
        Intent pick = next(cad, JDlgChooseColor.class);
        JDlgChooseColor dialog = open(JDlgChooseColor.class, pick);
        dialog.findViewById(R.id.choosecolor_btnColor3).performClick();
        dialog.findViewById(R.id.choosecolor_btnOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The colour travels as a short extra named iColorOut; the default is -1, so a missing
        // extra fails rather than matching 3.
        assertEquals(3, shadowOf(dialog).getResultIntent().getShortExtra("iColorOut", (short) -1));
        shadowOf(cad).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // The view writes the picked index to the engine; it is read back through the handle from
        // GetCadEng.
        assertEquals(3, NativeLibGcd6cden.GcadEng_GetCurrentColor(NativeLibGmw8flce.GetCadEng()));
    }

    @Test
    public void byLayerAndByBlockAreOffUnlessTheCallerAllowsThem() {
        JDlgMercurioCADView cad = cadView();
        menu(cad, 1048577);
        JDlgCADColors colours = open(JDlgCADColors.class, next(cad, JDlgCADColors.class));
        colours.findViewById(R.id.colors_btnBack).performClick();
        JDlgChooseColor dialog = open(JDlgChooseColor.class, next(colours, JDlgChooseColor.class));
        assertFalse(dialog.findViewById(R.id.choosecolor_btnByLayer).isEnabled());
        assertFalse(dialog.findViewById(R.id.choosecolor_btnByBlock).isEnabled());

        // OK with no colour tapped still returns RESULT_OK.
        dialog.findViewById(R.id.choosecolor_btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }
}
