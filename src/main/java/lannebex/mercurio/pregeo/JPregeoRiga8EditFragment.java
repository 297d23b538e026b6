/*
 * Abstract base for the pages of the Riga8 edit dialog. It stores the host activity in m_MainDlg
 * during onCreateView, so the field is null before then. canAdvance allows moving on and saveData
 * does nothing unless a page overrides them.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

//============================================================
public abstract class JPregeoRiga8EditFragment extends JMercurioFragment
{
  /**
   * The host dialog, set by onCreateView; subclasses read its point handles through it.
   */
  public JDlgPregeoRiga8Edit m_MainDlg;

  //------------------------------------------------------------
  @Override
  public void onAttach(Activity a_Activity)
  {
    super.onAttach(a_Activity);
  }

  //------------------------------------------------------------
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View l_RetView;
    l_RetView = super.onCreateView(inflater, container, savedInstanceState);
    // The cast needs a JDlgPregeoRiga8Edit host; any other activity throws ClassCastException.
    m_MainDlg = (JDlgPregeoRiga8Edit) getActivity();
    return l_RetView;
  }

  //------------------------------------------------------------
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  //------------------------------------------------------------
  @Override
  public boolean canAdvance()
  {
    // By default a page never blocks advancing.
    return true;
  }

  //------------------------------------------------------------
  public void saveData()
  {
  }

}
