/*
 * Common base for the strati measurement pages: on view creation it hides the soft keyboard, loads
 * three native object handles from the fragment arguments and asks the host
 * JDlgPFCStrati_SheetBase activity to reset. It also tracks whether the fragment is paused and
 * supplies default page behaviour for subclasses to override.
 */
package lannebex.mercurio.topmeasure;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.JMercurioFragment;

public abstract class JFragPFCStrati_Base extends JMercurioFragment
{
	public static final String ARGUMENTS_ITEM_PTDASELEZAR = "pPtDaSelezAr";
	public static final String ARGUMENTS_ITEM_MISSTRATIOPZ = "pMisStratiOpz";
	public static final String ARGUMENTS_ITEM_EFFETTUASTRATI = "pEffettuaStrati";

	/**
	 * A key missing from the arguments leaves its handle 0; if getArguments returns null, the
	 * reads throw NullPointerException.
	 */
	protected long m_pPtDaSelezAr, m_pMisStratiOpz, m_pEffettuaStrati;

	DialogInterface.OnClickListener OnClickAlertDialogPositiveButton = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface a_pDialog, int which)
		{
			a_pDialog.dismiss();
		}
	};

	/**
	 * True from creation and after onPause; false only between onResume and the next onPause.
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
		m_bFragPaused = true;
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Handles are read from the arguments on every creation, a restored one too: the
		// arguments are kept with the fragment and nothing else saves them.
		{
			Bundle rBundle = this.getArguments();
			m_pPtDaSelezAr = rBundle.getLong(ARGUMENTS_ITEM_PTDASELEZAR, 0);
			m_pMisStratiOpz = rBundle.getLong(ARGUMENTS_ITEM_MISSTRATIOPZ, 0);
			m_pEffettuaStrati = rBundle.getLong(ARGUMENTS_ITEM_EFFETTUASTRATI, 0);
		}
		((JDlgPFCStrati_SheetBase) getActivity()).onReset();
		return view;
	}

	@Override
	public boolean canAdvance()
	{
		return true;
	}

	public void setBtnActivation(boolean a_bActive)
	{

	}
}
