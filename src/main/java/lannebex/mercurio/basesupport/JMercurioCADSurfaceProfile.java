/*
 * Shows a topographic profile on a CAD surface through native library handles stored as longs,
 * with 0 meaning none. init takes profile 0 from the library profile and chooses the drawing
 * engine before base initialisation. drawProfile sets the view transform from the profile's scales
 * and its last saved view rectangle, then creates a display object and draws every entity.
 * destroyCadView reverses this: it removes the entities, stores the current view rectangle back
 * into the profile and deletes the display object, so the next drawProfile reopens on the same
 * view.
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
 * Componente per visualizzare le entita' grafiche di un TopoProfile.
 */
public class JMercurioCADSurfaceProfile extends JMercurioCADSurface 
{    
    /**
     * Native handle to the library profile, 0 until init.
     */
    private  long    m_pLibProfile;
    /**
     * Native handle to the topo profile at index 0, 0 until init.
     */
    private  long    m_pProfile;
    /**
     * Display object created by drawProfile and deleted by destroyCadView; 0 when nothing is
     * drawn.
     */
    private  long    m_pDisProfile;

    //-------------------------------------------------------------------------------------------
    public JMercurioCADSurfaceProfile(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        m_pLibProfile = 0;
        m_pProfile = 0;
        m_pDisProfile = 0;
    }

    //-------------------------------------------------------------------------------------------
    @Override
    public void init()
    {
    	// The profile is always the one at index 0 of the library profile.
    	m_pLibProfile = NativeLibGmw8flce.GetLibProfile();
    	m_pProfile = NativeLibGmw3dtpf.LibProfile_RetrieveTopoProfile(m_pLibProfile, 0);

    	// cerca in LibProfile un CadEng gia' inizializzato
    	m_pGcadEng = NativeLibGmw3dtpf.Profile_GetGcadEng(m_pProfile);
    	// se non c'è usa il CadEng globale
    	if (m_pGcadEng == 0) m_pGcadEng = NativeLibGmw8flce.GetCadEng();
    		     
    	// m_pGcadEng is settled, either the profile's own engine or the global one, before the
    	// base init() is called.
    	super.init();
    }

    //-------------------------------------------------------------------------------------------
    public void drawProfile()
    {
      // disegna solo se il profilo ha un CadEng
      if (NativeLibGmw3dtpf.Profile_GetGcadEng(m_pProfile) != 0)  
      {
         // Drawing happens only when the profile has its own engine. If init fell back to the
         // global engine, this method does nothing and m_pDisProfile stays 0. The steps up to
         // EndViewTransform are bracketed by Begin/EndViewTransform.
         NativeLibGmw3dtpf.Profile_CalcDimFoglioPerProfile(m_pProfile);
         NativeLibGcd6cden.GcadEng_BeginViewTransform(m_pGcadEng, m_CadView, false);

         // aggiusta coefCoordXYdivDims
         long pOpzProfile = NativeLibGmw3dtpf.Profile_GetOpzProfile(m_pProfile);
         double dScalaQuot = NativeLibGmw3dtpf.OpzProfile_GetScalaQuot(pOpzProfile);
         double dScalaDist = NativeLibGmw3dtpf.OpzProfile_GetScalaDist(pOpzProfile);
         // Ratio of the two scales passed as the engine's scale factor: for example 100 / 1000
         // gives 0.1.
         double dCoefYdivX = dScalaQuot / dScalaDist;
         NativeLibGcd6cden.GcadEng_SetScaleFactor(m_pGcadEng, m_CadView, dCoefYdivX);

         // imposta l'estensione della vista dall'ultimo rettangolo salvato
         long pLastViewRect = NativeLibGmw3dtpf.Profile_GetLastViewRect(m_pProfile);
         // The four values are in the same order that destroyCadView reads back into dCoord, so a
         // saved view comes back unchanged.
         double[] RectExtent = new double[4];
         RectExtent[0] = NativeLibGdk3geom.Rect2D_GetLLCX(pLastViewRect);
         RectExtent[1] = NativeLibGdk3geom.Rect2D_GetLLCY(pLastViewRect);
         RectExtent[2] = NativeLibGdk3geom.Rect2D_GetURCX(pLastViewRect);
         RectExtent[3] = NativeLibGdk3geom.Rect2D_GetURCY(pLastViewRect);
         NativeLibGcd6cden.GcadEng_SetPlanimetricView(m_pGcadEng, m_CadView, RectExtent);
         NativeLibGcd6cden.GcadEng_SetViewInfo(m_pGcadEng, m_CadView, false);

         NativeLibGcd6cden.GcadEng_ViewUcsOn(m_pGcadEng, m_CadView, false);

         NativeLibGcd6cden.GcadEng_EndViewTransform(m_pGcadEng, m_CadView);

         // ***** inizio disegno

         m_pDisProfile = NativeLibGmw4dspf.DisProfile_New(m_pProfile);
         // The handle created just above is kept in m_pDisProfile for destroyCadView.
         NativeLibGmw4dspf.DisProfile_DrawAllEnts(m_pDisProfile, true, false);
      }
    }    

    //-------------------------------------------------------------------------------------------
    @Override
    public void destroyCadView()
    {
        // Runs only if drawProfile actually drew something.
        if (m_pDisProfile != 0)
        {
        	// cancella le primitive
            NativeLibGmw4dspf.DisProfile_DelAllEnts(m_pDisProfile, true);
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(m_pGcadEng);

            // The engine's current view is read after the entities are removed and any running
            // command is stopped.
            NativeLibGcd6cden.GcadEng_GetViewInfo(m_pGcadEng, m_CadView);

            // salva l'ultima vista nel profilo
            double[] dCoord = new double [4];
            NativeLibGcd6cden.GcadEng_GetPlanimetricView(m_pGcadEng, m_CadView, dCoord);

            long pLastViewRect = NativeLibGdk3geom.Rect2D_New();
            NativeLibGdk3geom.Rect2D_SetLLCX(pLastViewRect, dCoord[0]);
            NativeLibGdk3geom.Rect2D_SetLLCY(pLastViewRect, dCoord[1]);
            NativeLibGdk3geom.Rect2D_SetURCX(pLastViewRect, dCoord[2]);
            NativeLibGdk3geom.Rect2D_SetURCY(pLastViewRect, dCoord[3]);
            NativeLibGmw3dtpf.Profile_SetLastViewRect(m_pProfile, pLastViewRect);
            // The temporary rectangle is deleted once it has been passed to the profile.
            NativeLibGdk3geom.Rect2D_Delete(pLastViewRect);

            NativeLibGmw4dspf.DisProfile_Delete(m_pDisProfile);
            // Reset so that a second destroyCadView call skips this block.
            m_pDisProfile = 0;
        }

        // Base teardown runs last, after the view has been read through m_CadView.
        super.destroyCadView();
    }    

}
