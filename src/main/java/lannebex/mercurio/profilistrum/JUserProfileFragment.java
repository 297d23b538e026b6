/*
 * Base for profile pages. It chooses where the profile structure and native profile handle come
 * from, and decides whether edits are written back. onAttach inspects the host activity's exact
 * class: JDlgUserProfileMain supplies both and the page does not write back on detach. Any other
 * host marks the data as internal. On detach, if the page is not paused, the subclass saveData
 * runs first and then the structure is pushed to the native handle.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.DialogInterface;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

abstract  public class  JUserProfileFragment extends JMercurioFragment
{
    /**
     * Profile structure shared by the host activity or created in onAttach. Subclasses read and
     * write its fields directly.
     */
    StructUserProfile m_stUserProfile;

    DialogInterface.OnClickListener OnClickAlertDialogPositiveButton = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface a_pDialog, int which)
        {
            a_pDialog.dismiss();
        }
    };

    DialogInterface.OnClickListener OnClickAlertDialogNegativeButton = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface a_pDialog, int which)
        {
            a_pDialog.dismiss();
        }
    };


    long m_pUserProfile = 0;
    boolean m_bHaveInternalData = false;
    boolean m_bShowSingol       = false;
    /**
     * Starts true so that a page detached without ever resuming does not save.
     */
    boolean m_bFragPaused       = true;
    boolean m_bGetChannels      = false;

    @Override
    public void onResume()
    {
        super.onResume();
        m_bFragPaused = false;
    }

    @Override
    public void onPause()
    {
        m_bFragPaused = true;
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity.getClass().equals(JDlgUserProfileMain.class))
        {
            // The main dialog owns both the handle and the structure and leaves
            // m_bHaveInternalData false, so this page never pushes the profile itself.
            m_pUserProfile = ((JDlgUserProfileMain) activity).profileHandle;
            m_stUserProfile = ((JDlgUserProfileMain) activity).profile;
            m_bGetChannels = false;
        }
        else if (activity.getClass().equals(JDlgUserProfileSinglePage.class))
        {
            m_bHaveInternalData = true;
            m_bShowSingol = ((JDlgUserProfileSinglePage) activity).singleMode;
            m_pUserProfile = NativeLibGmw8flce.GetUserProf();
            m_stUserProfile = ((JDlgUserProfileSinglePage) activity).profile;
            m_bGetChannels = true;
        }
        else
        {
            // Fallback host: a new structure is created and filled from the native profile so that
            // saveData has current values to edit.
            m_bHaveInternalData = true;
            m_bShowSingol = true;
            m_pUserProfile = NativeLibGmw8flce.GetUserProf();
            m_stUserProfile = new StructUserProfile();
            NativeLibGmw2scom.UserProfile_GetProfile(m_pUserProfile, m_stUserProfile);
            m_bGetChannels = false;
        }
    }

    @Override
    public boolean canAdvance()
    {
        return true;
    }

    public void onButtonBack()
    {

    }

    public void saveData()
    {

    }

    @Override
    public void onDetach()
    {
        // saveData must run before UserProfile_SetProfile so that the native side receives the
        // edited fields rather than the values loaded at attach.
        if(!m_bFragPaused  && m_bHaveInternalData)
        {
            saveData();
            NativeLibGmw2scom.UserProfile_SetProfile(m_pUserProfile, m_stUserProfile);
        }
        super.onDetach();
    }
}
