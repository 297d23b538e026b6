/*
 * Shared grid page for strati measurements: it inflates a layout holding a fixed-header table, two
 * buttons and a progress text, works out the total number of measurements from the native options,
 * and calls the subclass's initializePage. Progress callbacks count finished measurements, rewrite
 * the progress text and let the subclass refresh its rows through showMeasureDone.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

public abstract class JFragPFCStrati_BaseGrid extends JFragPFCStrati_Base
{
	protected TextView m_txtPnts;
	protected TableFixHeaders m_table;
	protected Button m_btnCent, m_btnMeas;

	/**
	 * m_iNumDoneMeas is raised by both the success and the error callback.
	 */
	int m_iNumTotMeas = 0;
	int m_iNumDoneMeas = 0;
	int m_iNumMeas = 0;
	int m_iNumStrati = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Runs first so the native handles are loaded before the counts below read them; the view
		// it returns is discarded in favour of this layout.
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_pfcstratisheet_page1,
				container, false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		m_table = (TableFixHeaders) l_RetView.findViewById(R.id.acqtopopfcdircappg1_table);
		m_btnCent = (Button) l_RetView.findViewById(R.id.acqtopopfcdircappg1_btnCent);
		m_btnMeas = (Button) l_RetView.findViewById(R.id.acqtopopfcdircappg1_btnMeas);
		m_txtPnts = (TextView) l_RetView.findViewById(R.id.acqtopopfcdircappg1_txtPnts);

		// Number of points
		m_iNumStrati = NativeLibGmw9obbp.CMisStratiOption_GetNumStrati(m_pMisStratiOpz);
		m_iNumMeas = NativeLibGmw9obbp.CMisStratiOption_GetNumMisure(m_pMisStratiOpz);
		// Example: 2 selected points, 3 strati and 4 measures give 6 point-strati and 24 measures,
		// which becomes 48 in total when the measure type is not 0, and stays 24 when it is 0.
		int iPtStrati = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(m_pPtDaSelezAr) * m_iNumStrati;
		int iMisTotStrati = m_iNumMeas * iPtStrati;
		m_iNumTotMeas = (NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(m_pMisStratiOpz) == 0 ? 1
				: 2)
				* iMisTotStrati;

		// Called after the views and handles are set, so subclasses can use m_table and the native
		// objects.
		initializePage();
		// Set the text
		String sPnts = getResources().getString(R.string.acqtopopfcdircappg1_txtPnts);
		sPnts = sPnts + m_iNumTotMeas;
		m_txtPnts.setText(sPnts);

		// Pages start with the buttons hidden and the count text shown.
		setBtnActivation(false);

		return l_RetView;
	}

	@Override
	public void setBtnActivation(boolean a_bActive)
	{
		m_btnMeas.setEnabled(a_bActive);
		m_btnCent.setEnabled(a_bActive);
		// INVISIBLE keeps each view's space, so the buttons and the text swap without moving the
		// layout.
		if (a_bActive)
		{
			m_btnMeas.setVisibility(View.VISIBLE);
			m_btnCent.setVisibility(View.VISIBLE);
			m_txtPnts.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_btnMeas.setVisibility(View.INVISIBLE);
			m_btnCent.setVisibility(View.INVISIBLE);
			m_txtPnts.setVisibility(View.VISIBLE);
		}
	}

	protected void showMeasureDone(int a_iIndPun)
	{

	}

	protected abstract void initializePage();

	protected void notifyCurrentOp(String a_sText, boolean a_bMeasDone)
	{
		// Example: after 5 of 48 measures with empty text this shows "Pos=5/48 - "; when
		// a_bMeasDone is true the progress numbers are replaced by "Ripete".
		String sMsg = (a_bMeasDone) ? "Ripete" + " - " + a_sText : "Pos=" + m_iNumDoneMeas + "/"
				+ m_iNumTotMeas + " - " + a_sText;
		m_txtPnts.setText(sMsg);
	}

	protected void notifyMeasureDone(int a_iIndPun, int a_iIndStr, int a_iIndMis, int a_iIndCap,
			long a_pMeasData)
	{
		m_iNumDoneMeas++;
		notifyCurrentOp("", false);
		showMeasureDone(a_iIndPun);
		m_table.invalidate();
	}

	void notifyMeasureErr(int a_iIndPun, int a_iIndStr, int a_iIndMis, int a_iIndCap)
	{
		// An error still counts toward progress, but no row is updated.
		m_iNumDoneMeas++;
		notifyCurrentOp("", false);
	}

	void notifyFineMisure()
	{
	}
}
