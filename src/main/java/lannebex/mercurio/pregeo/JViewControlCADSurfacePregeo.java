package lannebex.mercurio.pregeo;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;

/*
 * Questa classe estende quella utilizzata come superficie di disegno del CAD nella base support per poter prevedere
 * funzionalita' specifiche per il fragment di Pregeo
 */
public class JViewControlCADSurfacePregeo extends JViewControlCADSurface {

    // Per poter richiamare dei metodi su questo oggetto si utilizza un riferimento diretto
    private PregeoCadFragment parent;

    public JViewControlCADSurfacePregeo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view runs an extra action or builds a selection object. Both
     * dereference parent.
     */
    void setParent(PregeoCadFragment parent) {
        this.parent = parent;
    }

    @Override
    public void performExtraAction(int containerViewId) {
        parent.showStepTitle(containerViewId);
    }

    @Override
    public long createSelectPointObject() {
        return parent.getSelectedEntityId();
    }


    /*
     * Restituisce il dato utente della prima entita' selezionata di tipo 7 (riga 7), 0 se non ce n'e'
     */
    public long getRiga7Sel() {
        // A paused view reports no selection, so callers treat this the same as nothing picked.
        if (paused)
            return 0;

        if (selectedPointObject != 0) {
            long[] entities = NativeLibGmw9obld.ObjBuildSelPoint_RitrovaEntSel(selectedPointObject);

            for (int inx = 0; inx < entities.length; inx++) {
                Long nativeCadHandle = entities[inx];

                // Only the first type-7 entity counts. Later matches are ignored.
                if (NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt(engineHandle, nativeCadHandle) == 7)
                    return NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(engineHandle, nativeCadHandle);
            }
        }

        return 0;
    }

}
