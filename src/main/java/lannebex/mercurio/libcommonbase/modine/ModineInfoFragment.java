/*
 * Displays the values of one native modine point on a single page. onCreateView inflates the
 * layout and looks up the labels. If a non-zero handle was supplied through setPntHandle before
 * that, it fills each label once from the NativeLibGmw3dtpf getters for that handle. The public
 * paused flag follows the resume and pause lifecycle so other code can read it.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;

public class ModineInfoFragment extends BaseFragment
{
	/**
	 * Native point handle. While it is 0, onCreateView leaves the labels as inflated. This class
	 * only reads the handle and never deletes it.
	 */
	long pntHandle = 0;
	public boolean paused = true;

	protected GStaticDist progText;
	protected GStaticDist modinaDiffProgText, chiodoDiffQuoteText, modinaDiffQuoteText;
	protected GStaticDist modinaDistHorizText, modinaDistInclText;	
	protected TextView    sectionText;

	@Override
    public void onResume()
    {
    	super.onResume();
    	// Cleared only after super.onResume completes, and set again before super.onPause runs, so
    	// it reads true throughout the pause transition.
    	paused = false;
    }

	@Override
    public void onPause()
    {
    	paused = true;
    	super.onPause();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.lcb_fragment_modine_info_page, container, false);
		// Keeps the soft keyboard hidden for the whole window while this page is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		progText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtProg);
		modinaDiffProgText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtModinaDiffProg);
		sectionText = (TextView) rootView.findViewById(R.id.modine_info_txtSection);
		chiodoDiffQuoteText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtChiodoDiffQuote);
		modinaDiffQuoteText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtModinaDiffQuote);
		modinaDistHorizText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtModinaDistHoriz);
		modinaDistInclText = (GStaticDist) rootView.findViewById(R.id.modine_info_txtModinaDistIncl);

		// The values are read only here, once per view creation. A handle set later, or a later
		// change to the native point, appears only when the view is created again.
		if (pntHandle != 0)
		{
			progText.setValue(NativeLibGmw3dtpf.ModinePnt_GetProg(pntHandle));
			modinaDiffProgText.setValue(NativeLibGmw3dtpf.ModinePnt_GetDiffProg(pntHandle));
	        // The edge X difference goes to the horizontal-distance label, the edge Y difference
	        // to the modina quote label, and the edge distance to the inclined-distance label.
	        modinaDistHorizText.setValue(NativeLibGmw3dtpf.ModinePnt_GetEdgeDiffX(pntHandle));
	        modinaDiffQuoteText.setValue(NativeLibGmw3dtpf.ModinePnt_GetEdgeDiffY(pntHandle));
	        modinaDistInclText.setValue(NativeLibGmw3dtpf.ModinePnt_GetEdgeDist(pntHandle));
	        chiodoDiffQuoteText.setValue(NativeLibGmw3dtpf.ModinePnt_GetScarpDiffY(pntHandle));
	        sectionText.setText(NativeLibGmw3dtpf.ModinePnt_GetSectionName(pntHandle));
		}

		return rootView;
	}

	public void setPntHandle(long pPnt)
	{
		pntHandle = pPnt;
	}


}
