/*
 * Base fragment for the acquisition pages. It keeps the host activity as a JDlgTopoAcquisMain and
 * a flag telling whether the page is paused. Its event hooks for prism data, instrument messages,
 * GPS epochs and timer ticks do nothing, so pages override only those they need. Each resume
 * clears the paused flag and asks the main dialog to refresh its bottom buttons.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.JMercurioFragment;

//------------------------------------------------------------------------------
public class JTopoAcqPageBase extends JMercurioFragment
{
    /**
     * Set in onCreateView; updateDlgData uses it, so it must be set before onResume runs.
     */
    public JDlgTopoAcquisMain m_MainDlg = null;
    /**
     * Lets pages ignore events that arrive while they are not in the foreground.
     */
    public boolean m_bFragPaused = true;

    //------------------------------------------------------------------------------
    // Constructor
    public JTopoAcqPageBase ()
    {
    }

    //------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before the refresh, so hooks reached from updateDlgData already see
        // the page as active.
        m_bFragPaused = false;
        updateDlgData(false);
    }

    //------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        // The flag is raised before the framework pause, so no event is handled on the way out.
        m_bFragPaused = true;
        super.onPause();
    }

    //------------------------------------------------------------------------------
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View l_RetView = super.onCreateView(inflater, container, savedInstanceState);

        // The cast makes JDlgTopoAcquisMain a requirement: any other host activity throws a
        // ClassCastException here.
        m_MainDlg = (JDlgTopoAcquisMain) getActivity();
        m_bFragPaused = false;

        return l_RetView;
    }

    //------------------------------------------------------------------------------
    public void updateDlgData(boolean a_bOnlyValues)
    {
        // The base ignores a_bOnlyValues and only refreshes the main dialog's bottom buttons.
        m_MainDlg.updateBottomButtons();
    }

    //------------------------------------------------------------------------------
    public void onUpdatePrismData()
    {
    }

    //------------------------------------------------------------------------------
    public void getDlgData()
    {
    }

    //------------------------------------------------------------------------------
    public boolean pageCanDoMeasures()
    {
        // By default every page allows measuring.
        return true;
    }

    //------------------------------------------------------------------------------
    public void clearMisValue()
    {
    }

    //------------------------------------------------------------------------------
    public void onMeasureConfirmEvent(long a_pPun)
    {
    }

    //------------------------------------------------------------------------------
    public void onMessageReceived(IJClientReceiver.DataStrumTopRead a_Data)
    {
    }

    //------------------------------------------------------------------------------
    public void onOtherMsgReceived(IJClientReceiver.DataStrumTopRead a_Data)
    {
    }

    //------------------------------------------------------------------------------
    public void onEpochEnd (long a_pSatAllData)
    {
    }

    //------------------------------------------------------------------------------
    public void onTimerReceived()
    {
    }
}
