/*
 * Abstract base for wizard fragments that tracks whether the fragment is paused and hides the soft
 * keyboard when the view is built. It also defines the argument keys the fragments use and gives
 * saveData and canAdvance defaults: saveData does nothing and canAdvance always allows moving on.
 */
package lannebex.mercurio.libcommonbase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.JMercurioFragment;

public abstract class JFragmentCommon extends JMercurioFragment 
{
	public long m_pTmpEgn = 0;
	public int m_iIndex = -1;
	static final public String ARGUMENTS_TYPE_PUN 		  = "iTypePun";

	// Il fragment è identificato attraverso il suo indice nella lista
	static final public String ARGUMENTS_INDEX = "iIndex";
	
	// Valore salvataggio pointer
	public static final String ARGUMENTS_TEMP_EGN = "pTempEgn";
	
	// Proloco elementi
	public static final String ARGUMENTS_ITEM_DATA 	  = "pItemData";
	public static final String ARGUMENTS_ITEM_CLOUDITEM = "pCloudItem";
	
	// M,P editting
	public final static String ARGUMENTS_CANMODALTPRISMA = "bCanModifyAltPrisma"; 
	
	/**
	 * Ready-made positive button handler that only closes its alert dialog.
	 */
	DialogInterface.OnClickListener OnClickAlertDialogPositiveButton = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface a_pDialog, int which) 
		{
			a_pDialog.dismiss();
		}
	};

	/**
	 * Hook with no body here; a subclass overrides it to store its data.
	 */
	public void saveData() {}
	
	/**
	 * True from creation until onResume and again from the start of onPause, so code can skip work
	 * while the fragment is not in the foreground.
	 */
	public boolean m_bFragPaused = true;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		m_bFragPaused = false;
	}
	
	@Override
	public void onPause() 
	{
		// Set before the parent call so the fragment counts as paused during the rest of pausing.
		m_bFragPaused = true;
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Annullo il gestore di input
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return l_RetView;
	}
	
	@Override
	public boolean canAdvance()
	{
		return true;
	}	
	
}
