/*
 * Shows a topographic profile through native libraries, holding each object as a long handle where
 * 0 means none. initCadView takes the profile from the library, uses its CAD engine or the global
 * one when it has none, and then runs the parent setup. drawProfile copies the profile's scale and
 * last view rectangle into the engine's view and creates a display object that draws every entity.
 * syncRenderer undoes this: it deletes the drawn entities, saves the current view rectangle back
 * into the profile and frees the display object. The calls need that order: initCadView, then
 * drawProfile, then syncRenderer.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw4dspf;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Renderer per il profilo topografico
 */
public class CadProfileView extends CadSurfaceView {
    private long libProfile = 0;
    private long topoProfile = 0;
    /**
     * disProfile is non-zero only between drawProfile and syncRenderer.
     */
    private long disProfile = 0;

    public CadProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initCadView() {

        libProfile = NativeLibGmw8flce.GetLibProfile();
        topoProfile = NativeLibGmw3dtpf.LibProfile_RetrieveTopoProfile(
                libProfile, 0);

        // Assigned before super.initCadView, so the inherited engine handle is already set when
        // the parent setup runs.
        engineHandle = NativeLibGmw3dtpf.Profile_GetGcadEng(topoProfile);
        if (engineHandle == 0)
            engineHandle = NativeLibGmw8flce.GetCadEng();

        super.initCadView();

    }

    public void drawProfile() {

        // Without an engine on the profile nothing is drawn.
        if (NativeLibGmw3dtpf.Profile_GetGcadEng(topoProfile) == 0) {
            return;
        }

        NativeLibGmw3dtpf.Profile_CalcDimFoglioPerProfile(topoProfile);

        // The view settings below are bracketed by BeginViewTransform and EndViewTransform.
        NativeLibGcd6cden.GcadEng_BeginViewTransform(engineHandle,
                cadViewHandle, false);

        long opzHandle = NativeLibGmw3dtpf.Profile_GetOpzProfile(topoProfile);
        // Ratio of OpzProfile_GetScalaQuot to OpzProfile_GetScalaDist: 500 and 1000 give 0.5.
        double scaleFactor = NativeLibGmw3dtpf.OpzProfile_GetScalaQuot(opzHandle)
                / NativeLibGmw3dtpf.OpzProfile_GetScalaDist(opzHandle);
        NativeLibGcd6cden.GcadEng_SetScaleFactor(engineHandle, cadViewHandle,
                scaleFactor);

        long rectHandle = NativeLibGmw3dtpf.Profile_GetLastViewRect(topoProfile);

        // Corners in the order lower-left x, lower-left y, upper-right x, upper-right y;
        // syncRenderer reads them back in the same order.
        double[] values = new double[4];
        values[0] = NativeLibGdk3geom.Rect2D_GetLLCX(rectHandle);
        values[1] = NativeLibGdk3geom.Rect2D_GetLLCY(rectHandle);
        values[2] = NativeLibGdk3geom.Rect2D_GetURCX(rectHandle);
        values[3] = NativeLibGdk3geom.Rect2D_GetURCY(rectHandle);

        NativeLibGcd6cden.GcadEng_SetPlanimetricView(engineHandle,
                cadViewHandle, values);

        NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, false);
        NativeLibGcd6cden.GcadEng_ViewUcsOn(engineHandle, cadViewHandle, false);

        NativeLibGcd6cden.GcadEng_EndViewTransform(engineHandle, cadViewHandle);

        disProfile = NativeLibGmw4dspf.DisProfile_New(topoProfile);

        boolean bUseBlockDisEnts = true;
        NativeLibGmw4dspf.DisProfile_DrawAllEnts(disProfile, bUseBlockDisEnts,
                false);

    }

    @Override
    public void syncRenderer() {

        if (disProfile != 0) {

            boolean bDelGroupsToo = true;
            NativeLibGmw4dspf
                    .DisProfile_DelAllEnts(disProfile, bDelGroupsToo);

            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGcd6cden.GcadEng_GetViewInfo(engineHandle, cadViewHandle);

            // The view as the engine now holds it, which may differ from the one drawProfile set,
            // is copied into a new Rect2D and saved as the profile's last view rect, so the next
            // drawProfile starts from it.
            double[] values = new double[4];
            NativeLibGcd6cden.GcadEng_GetPlanimetricView(engineHandle,
                    cadViewHandle, values);

            long rectHandle = NativeLibGdk3geom.Rect2D_New();
            NativeLibGdk3geom.Rect2D_SetLLCX(rectHandle, values[0]);
            NativeLibGdk3geom.Rect2D_SetLLCY(rectHandle, values[1]);
            NativeLibGdk3geom.Rect2D_SetURCX(rectHandle, values[2]);
            NativeLibGdk3geom.Rect2D_SetURCY(rectHandle, values[3]);

            NativeLibGmw3dtpf.Profile_SetLastViewRect(topoProfile, rectHandle);
            NativeLibGdk3geom.Rect2D_Delete(rectHandle);

            NativeLibGmw4dspf.DisProfile_Delete(disProfile);
            disProfile = 0;

        }

        super.syncRenderer();

    }
}
