package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.libcommonbase.EgnPointFragment;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

/**
 * This class provides the view of the EGN code page.
 */
public class EgnCodeFragment extends EgnPointFragment
{
	public JDlgGpsAcquisMain dialog;
	/**
	 * onDataChanged ignores changes while this is set.
	 */
	public boolean paused;
	
	public EgnCodeFragment()
	{
		dialog = null;
		paused = true;
	}
	
    @Override
    public void onResume()
    {
    	super.onResume();
    	paused = false;
    }

    @Override
    public void onPause()
    {
    	paused = true;
    	super.onPause();
    }

    /**
     * Create the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		dialog = (JDlgGpsAcquisMain)getActivity();
        // Cleared before onResume, so data changes during creation are handled, but only once the
        // base has built the views: the base refreshes the note while building, before a subclass
        // has looked up its own views.
		View view = super.onCreateView(inflater, container, savedInstanceState);
        paused = false;
		return view;
    }

	public void clearView()
	{
		
	}

	public void onDataChanged(long hSelf)
	{
        if(paused)
            return;

        clearView();
		refreshNote();
	}

	public void onUpdate(long hSelf)
	{
		
	}

	public boolean canSave()
	{
		return true;
	}

	public void loadCodes()
	{
		long hVec = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
		loadTmpCodes(hVec);
		int nuCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(hVec);
		String szLastCode = "";
		// An empty vector passes an empty code. Otherwise only the entry at index 0 is used.
		if(nuCodes > 0)
			szLastCode = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeId(hVec, 0);
		populateCodes(szLastCode);
		refreshCodeView();
		// The vector is created in this method and deleted here after its last use.
		NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(hVec);
	}

}
