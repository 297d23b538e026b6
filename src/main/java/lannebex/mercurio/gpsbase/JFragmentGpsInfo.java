/*
 * Base for the GPS info pages. It defines the argument keys that subclasses read from
 * getArguments(), keeps m_bFragPaused in step with the lifecycle, and hides the soft keyboard when
 * the view is created. canAdvance() and saveData() are defaults that subclasses override.
 */
package lannebex.mercurio.gpsbase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.JMercurioFragment;

public abstract class JFragmentGpsInfo extends JMercurioFragment 
{
	/**
	 * Key for the long handle of the GPS point; the subclass reads it with getLong and passes it
	 * to the native calls.
	 */
	public static final String ARGUMENTS_ITEM_DATA="pItemData";
	public static final String ARGUMENTS_CANMODALTANT="bCanModifyAltAnt";
	public static final String  ARGUMENTS_ITEM_CLOUDITEM="pCloudItem";
	public static final String  ARGUMENTS_OPZACQUIS="pOpzAcquis";
	public static final String  ARGUMENTS_SHOW_SINGLE="bShowSingol";
	/**
	 * Starts true, so the fragment counts as paused until its first onResume.
	 */
	public boolean m_bFragPaused=true;
	
	@Override
	public void onResume()
	{
		//Richiama il metodo nella superclasse
		super.onResume();
		//Segna il fragment come attivo
		m_bFragPaused=false;
	}
	
	@Override
	public void onPause()
	{
		// Cleared before the superclass call, so any check made during the pause already sees the
		// fragment as inactive.
		m_bFragPaused=true;
		super.onPause();
	}
	
	DialogInterface.OnClickListener OnClickAlertDialogPositiveButton=
			new DialogInterface.OnClickListener()
			{
				//Gestisce l'azione di pressione del bottone dell'allert dialog di conferma
				public void onClick(DialogInterface a_pDialog,int which)
				{
					// The positive button only closes the dialog and takes no other action.
					a_pDialog.dismiss();
				}
			};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View l_RetView=super.onCreateView(inflater, container, savedInstanceState);
		//Imposta il comportamento del soft keybord
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return(l_RetView);
	}
	
	/**
	 * By default every page lets the user advance.
	 */
	public boolean 	canAdvance()
	{
		return(true);
	}
	
	public void saveData()
	{
	}

}
