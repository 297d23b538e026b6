/*
 * Shows a read-only summary of one point whose native handle comes from setVars, filling seven
 * text views with its progressive, differences, distances and section name. The values are read
 * only once, in onCreateView, so setVars must run before the view is created; a later call does
 * not refresh the text already shown. The onResume and onPause overrides keep m_bFragPaused in
 * step with the fragment's lifecycle.
 */
package lannebex.mercurio.libcommonbase.modine;

import static lannebex.mercurio.wrapper.NativeLibGmw3dtpf.*;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragModineInfo_Page extends JMercurioFragment
{
	//======================================================================
	//UI
	//======================================================================
	protected TextView m_txtProg;
	protected TextView m_txtModinaDiffProg;
	protected TextView m_txtSection;
	protected TextView m_txtChiodoDiffQuote;
	protected TextView m_txtModinaDiffQuote;
	protected TextView m_txtModinaDistHoriz;
	protected TextView m_txtModinaDistIncl;
	//======================================================================
	//variabili
	//======================================================================	
	long m_pModinePnt = 0;
	/**
	 * Public so code outside the fragment can read it; it starts true, turns false only after
	 * super.onResume and turns true before super.onPause.
	 */
	public boolean m_bFragPaused = true;
	
	public JFragModineInfo_Page()
	{
		super();
	}
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		final View l_RetView = inflater.inflate(R.layout.lcb_fragment_modine_info_page, container, false);

		// The soft-input mode belongs to the whole activity window, so the keyboard stays hidden
		// for every view in that window, not only this page.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	

		m_txtProg = (TextView) l_RetView.findViewById(R.id.modine_info_txtProg);	
		m_txtModinaDiffProg = (TextView) l_RetView.findViewById(R.id.modine_info_txtModinaDiffProg);	
		m_txtSection = (TextView) l_RetView.findViewById(R.id.modine_info_txtSection);	
		m_txtChiodoDiffQuote = (TextView) l_RetView.findViewById(R.id.modine_info_txtChiodoDiffQuote);	
		m_txtModinaDiffQuote = (TextView) l_RetView.findViewById(R.id.modine_info_txtModinaDiffQuote);	
		m_txtModinaDistHoriz = (TextView) l_RetView.findViewById(R.id.modine_info_txtModinaDistHoriz);	
		m_txtModinaDistIncl = (TextView) l_RetView.findViewById(R.id.modine_info_txtModinaDistIncl);	
		// A zero handle means setVars was never called; the views then keep whatever text the
		// layout gives them and no native getter is called.
		if(m_pModinePnt != 0)
		{
			m_txtProg.setText(NativeLibMercurio.formatDouble(ModinePnt_GetProg(m_pModinePnt),0,3));
			m_txtModinaDiffProg.setText(NativeLibMercurio.formatDouble(ModinePnt_GetDiffProg(m_pModinePnt),0,3));
			m_txtModinaDistHoriz.setText(NativeLibMercurio.formatDouble(ModinePnt_GetEdgeDiffX(m_pModinePnt),0,3));
			m_txtModinaDiffQuote.setText(NativeLibMercurio.formatDouble(ModinePnt_GetEdgeDiffY(m_pModinePnt),0,3));
			m_txtModinaDistIncl.setText(NativeLibMercurio.formatDouble(ModinePnt_GetEdgeDist(m_pModinePnt),0,3));
			m_txtChiodoDiffQuote.setText(NativeLibMercurio.formatDouble(ModinePnt_GetScarpDiffY(m_pModinePnt),0,3));
			// Unlike the numeric values, the section name is shown as returned, with no
			// formatting.
			m_txtSection.setText(ModinePnt_GetSectionName(m_pModinePnt));
		}
		
		return l_RetView;
	}


	/**
	 * Only stores the handle; onCreateView reads it, so this must be called before the fragment's
	 * view is built.
	 */
	public void setVars(long a_pModinePnt)
	{
		m_pModinePnt = a_pModinePnt;
	}
}
