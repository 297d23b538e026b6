/*
 * Base fragment for a step-by-step CAD picking tool hosted by JDlgPregeoTollGraph, whose m_iType
 * selects the prompts and how the result is collected. onCreateView saves the engine's lock and
 * zoom-window flags, forces a selection lock, and wires the zoom, scale and step buttons.
 * doOnClose writes the saved flags back. The Next button moves through steps until the last one,
 * then gathers the selected entities into m_Main.m_pEgnAr and hands them to m_Main.onOK.
 * onChangeStep disables Next at the start of a step, and performExtraAction re-enables it on the
 * UI thread once the needed pick is reported. Step count, step switching and the advance test are
 * stubs here.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

import java.util.ArrayList;

//============================================================
public class JPregeoBaseViewControlCAD extends JMercurioCADFragment
  implements IJClientCadSurface
{

  //------------------------------------------------------------
  protected JViewControlCADSurfacePregeo m_ControlCADView;
  //------------------------------------------------------------
  
  JDlgPregeoTollGraph m_Main;
  /**
   * Key for the view's selection-mode flag stored by onSaveInstanceState.
   */
  static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";

  // Bottoni e step.
  Button m_BtnZoomWin;
  Button m_BtnMaxExt;
  Button m_BtnPrecView;
  Button m_BtnScale;
  Button m_BtnNext;
  Button m_BtnPrev;
  TextView m_TextView;

  // Impostazioni default.
  private boolean m_bLock;
  /**
   * Engine settings captured in onCreateView before they are overridden, and passed back unchanged
   * by doOnClose.
   */
  private boolean m_bSelectionLock;
  private boolean m_bShowZoomWindow;
  /**
   * Only written, through setPanDefault, in this class.
   */
  boolean m_bPanDefault;

  // Variabile step.
  int m_nStep;

  // Variabili per modalità procedure distanza.
  protected final int OBJ_BUILD_ACTION_FIRST_PNT_SEL = 1;
  /**
   * Action codes accepted by performExtraAction; what each one does depends on m_Main.m_iType.
   */
  protected final int OBJ_BUILD_ACTION_OBJ_DIST_PT1 = 2;
  protected final int OBJ_BUILD_ACTION_OBJ_DIST_PT2 = 3; 
  protected final int OBJ_BUILD_ACTION_OBJ_DIST_LINE = 4;
  protected final int OBJ_BUILD_ACTION_SUPERFICI = 5;

  //------------------------------------------------------------
  @Override
  public void onOriCreateOK(){}
  /**
   * These surface callbacks do nothing in this class.
   */
  @Override
  public void onPointCreate(){}
  @Override
  public void onGisAcquis(){}
  @Override
  public void onGisCancel(){}

  //------------------------------------------------------------
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View l_RetView;
    l_RetView = inflater.inflate(R.layout.lpg_fragment_mercurio_pregeo_cad, container, false);
    // The CAD view is bound to this fragment and configured before super.onCreateView runs; the
    // engine handle is read only after it.
    CADView = (JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.pregeo_cad_surfcadView);
    m_ControlCADView = (JViewControlCADSurfacePregeo) CADView;
    m_ControlCADView.setParent(this);
    m_Main = (JDlgPregeoTollGraph) getActivity();
    m_ControlCADView.setViewControlVars(this, false, false);
    super.onCreateView(inflater, container, savedInstanceState);
    //
    // Spegnimento dello snap candidato.
    m_ControlCADView.switchSnap(false);
    //
    // Backup dei parmetri correnti.
    long l_pGcadEng;
    l_pGcadEng = m_ControlCADView.m_pGcadEng; // Chiamato da super.
    // The three flags are read before the forced lock below. The argument order of
    // GcadEng_SetSelectionLock is lock, selection lock, zoom window, as doOnClose uses it.
    m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
    m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
    m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
    NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);
    //
    // Bottoni di CAD.
    m_BtnZoomWin = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnZoomWin);
    m_BtnMaxExt = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnMaxExt);
    m_BtnPrecView = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnPrecView);
    m_BtnScale = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnScale);
    // Messaggi e bottoni step.
    m_TextView = (TextView) l_RetView.findViewById(R.id.pregeo_cad_message);
    m_BtnNext = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnNext);
    m_BtnPrev = (Button) l_RetView.findViewById(R.id.pregeo_cad_btnPrev);
    //
    // Ascolto sui bottoni.
    m_BtnZoomWin.setOnClickListener(BtnCadSelPntClickListener);
    m_BtnMaxExt.setOnClickListener(BtnCadSelPntClickListener);
    m_BtnPrecView.setOnClickListener(BtnCadSelPntClickListener);
    m_BtnScale.setOnClickListener(BtnCadSelPntClickListener);
    m_BtnNext.setOnClickListener(OnCadBtnNextClickListener);
    m_BtnPrev.setOnClickListener(OnCadBtnPrevClickListener);

    // Sets the scale icon, then shows the step 0 prompt, which also leaves Prev disabled.
    updateButton();
    onChangeStep(0);

    return l_RetView;
  }

  //------------------------------------------------------------
  @Override
  protected void doOnClose()
  {
    // Ripristino dei parametri settati prima della chiamata
    // al fragment.
    long l_pGcadEng;
    l_pGcadEng = m_ControlCADView.m_pGcadEng;
    // Puts back the flags captured in onCreateView before the base class closes.
    NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
    super.doOnClose();
  }

  //------------------------------------------------------------
  OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View a_View)
    {
      if(m_ControlCADView != null)
      {
        int l_iBtnId;
        l_iBtnId = a_View.getId();
        if(l_iBtnId == R.id.pregeo_cad_btnZoomWin)
          m_ControlCADView.zoomWindowOperation();
        else if(l_iBtnId == R.id.pregeo_cad_btnMaxExt)
          m_ControlCADView.zoomExtendedOperation(0, 0, 0, 0);
        else if(l_iBtnId == R.id.pregeo_cad_btnPrecView)
          m_ControlCADView.viewPreviousOperation();
        else if(l_iBtnId == R.id.pregeo_cad_btnScale)
          m_ControlCADView.scaleOperation();
        // The scale icon is refreshed after any of the four operations, since the scale state may
        // have changed.
        updateButton();
      }
    }
  };

  //------------------------------------------------------------
  OnSingleClickListener OnCadBtnNextClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View v)
    {
      // On the last step Next finishes the tool; otherwise it tries to advance. With the base
      // getTotalSteps of 0, step 0 is compared with -1, so this branch is reached only when a
      // subclass returns a positive count.
      if(isLastStep())
      {
        if(canAdvance())
        {
          ArrayList<Long> ArPointer;
          ArPointer = new ArrayList<Long>();
          setPanDefault(false);
          m_ControlCADView.resetSelection();

          // Type 2 appends one riga7 selection to the existing m_pEgnAr without clearing it. Type
          // 3 requires this object to be a JPregeoTollObjDistViewControlCAD, because it is cast to
          // call getSelVertex. Any other type rebuilds the list.
          if(m_Main.m_iType == 2)
          {
            long l_pSelRig;
            l_pSelRig = m_ControlCADView.getRiga7Sel();
            m_Main.m_pEgnAr.add(l_pSelRig);
          }
          // Acquisizione vertici da poligonale.
          else if(m_Main.m_iType == 3)
            ((JPregeoTollObjDistViewControlCAD) JPregeoBaseViewControlCAD.this).getSelVertex(m_Main.m_pEgnAr);
          else
          {
            // Only the second list from getEgnSelected is used: each entity's engine user data
            // becomes one element of a new m_pEgnAr.
            ArrayList<Long> ArPointer2;
            ArPointer2 = new ArrayList<Long>();
            m_ControlCADView.getEgnSelected(ArPointer, ArPointer2);
            m_Main.m_pEgnAr = new ArrayList<Long>();
            for(int iElem = 0; iElem < ArPointer2.size(); iElem++)
              m_Main.m_pEgnAr.add(NativeLibGcd6cden.GcadEng_GetUserDataOfEnt(
                m_ControlCADView.m_pGcadEng, ArPointer2.get(iElem)));
          }
          m_Main.onOK(m_Main.m_pEgnAr);
        }
      }
      else
      {
        // stepNext may refuse to move when canAdvance is false; onChangeStep still refreshes the
        // prompt for whatever step is current.
        stepNext();
        onChangeStep(getCurrentStep());
      }
    }
  };

  //------------------------------------------------------------
  OnSingleClickListener OnCadBtnPrevClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View v)
    {

      // At step 0 stepPrevious does nothing, and the prompt is redrawn for step 0.
      stepPrevious();
      onChangeStep(getCurrentStep());
    }
  };

  //------------------------------------------------------------
  public void updateButton()
  {
    // Shows the scale-on or scale-off icon from the view's current scale state.
    m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(
      m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
  }

  //------------------------------------------------------------
  @Override
  public void sizeChange()
  {
    updateButton();
  }

  //------------------------------------------------------------
  @Override
  public void onSaveInstanceState(Bundle b)
  {
    b.putBoolean(SAVED_BUNDLE_CADMODE, m_ControlCADView.isInSelection());
    super.onSaveInstanceState(b);
  }

  //------------------------------------------------------------
  public long doStartNewOBSelPoint()
  {
    // The base returns 0.
    return 0;
  }

  //------------------------------------------------------------
  public void stepNext()
  {
    // m_nStep changes only through activateStep, which is empty in this class, so steps move only
    // when a subclass overrides it.
    if(canAdvance())
      activateStep(m_nStep + 1);
  }

  //------------------------------------------------------------
  public void stepPrevious()
  {
    // Step 0 is the lower bound; there is no upper bound check here.
    if(m_nStep > 0)
      activateStep(m_nStep - 1);
  }

  //------------------------------------------------------------
  public int getCurrentStep()
  {
    return m_nStep;
  }

  //------------------------------------------------------------
  public boolean isLastStep()
  {
    // Example: with 3 total steps, the last step is 2.
    return getCurrentStep() == getTotalSteps() - 1;
  }

  //------------------------------------------------------------
  public void setPanDefault(boolean a_bActive)
  {
    m_bPanDefault = a_bActive;
  }

  //------------------------------------------------------------
  public int getTotalSteps()
  {
    return 0;
  }

  //------------------------------------------------------------
  protected void activateStep(int a_nStep)
  {
  }

  //------------------------------------------------------------
  @Override
  public boolean canAdvance()
  {
    // Returning false means that, without an override, Next never finishes and stepNext never
    // advances.
    return false;
  }

  //------------------------------------------------------------
  protected void onChangeStep(int a_nStep)
  {
    if(m_Main.m_iType == 1)
    {
      if(a_nStep == 0)
      {
        m_TextView.setText(R.string.PregeoTollDist_Step0Dist);
        // Next stays disabled until performExtraAction reports the first point pick for type 1.
        m_BtnNext.setEnabled(false);
      }
      else
        m_TextView.setText(R.string.PregeoTollDist_Step1Dist);
    }
    // Type 2 sets its prompt and disables Next only at step 0.
    if((m_Main.m_iType == 2) && (a_nStep == 0))
    {
      m_TextView.setText(R.string.PregeoTollDist_Step0Superf);
      m_BtnNext.setEnabled(false);
    }

    if(m_Main.m_iType == 3)
    {
      if(a_nStep == 0)
        m_TextView.setText(R.string.PregeoTollDist_Step0ObjDist);
      if(a_nStep == 1)
        m_TextView.setText(R.string.PregeoTollDist_Step1ObjDist);
      if(a_nStep == 2)
        m_TextView.setText(R.string.PregeoTollDist_Step2ObjDist);
      // Type 3 disables Next on every step; the matching action in performExtraAction enables it
      // again.
      m_BtnNext.setEnabled(false);
    }

    // Prev is usable on any step after the first.
    m_BtnPrev.setEnabled(a_nStep > 0);
  }
  //------------------------------------------------------------
  public void performExtraAction(final int a_nuAction)
  {
    // Runs on the UI thread, so the views are updated safely even when this is called from another
    // thread.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if(m_Main.m_iType == 1)
          if(a_nuAction == OBJ_BUILD_ACTION_FIRST_PNT_SEL)
          {
            m_TextView.setText(R.string.PregeoTollDist_Title1);
            m_BtnNext.setEnabled(true);
          }
        if(m_Main.m_iType == 2)
          if(a_nuAction == OBJ_BUILD_ACTION_SUPERFICI)
          {
            m_TextView.setText(R.string.PregeoTollDist_Title2);
            m_BtnNext.setEnabled(true);
          }
        if(m_Main.m_iType == 3)
        {
          switch(a_nuAction)
          {
            case OBJ_BUILD_ACTION_FIRST_PNT_SEL:
              m_TextView.setText(R.string.PregeoTollDist_Title5);
              m_BtnNext.setEnabled(true);
              break;
            case OBJ_BUILD_ACTION_OBJ_DIST_PT1:
              // The first distance point only updates the prompt and leaves Next as it was.
              m_TextView.setText(R.string.PregeoTollDist_Title3);
              break;
            case OBJ_BUILD_ACTION_OBJ_DIST_PT2:
              m_TextView.setText(R.string.PregeoTollDist_Title4);
              m_BtnNext.setEnabled(true);
              break;
            case OBJ_BUILD_ACTION_OBJ_DIST_LINE:
              m_TextView.setText(R.string.PregeoTollDist_Title6);
              m_BtnNext.setEnabled(true);
              break;
          }
        }
      }
    });
  }

}
