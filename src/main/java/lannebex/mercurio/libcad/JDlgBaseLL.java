/*
 * Abstract base activity shared by the layer and line type list dialogs. A subclass must call
 * SetActivityID with its layout before onCreate runs, since onCreate inflates that layout and
 * picks the matching view ids for the filter spinner and four buttons, which it leaves in
 * protected fields. MessageBox gives subclasses a one-button alert.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JMercurioActivity;
import lannebex.mercurio.main.R;

public abstract class JDlgBaseLL extends JMercurioActivity {
	// ========================================================================
	// Data
	// ========================================================================
	protected int m_iActivityID;

	protected Spinner m_Filtro;
	protected Button m_BtnNew;
	protected Button m_BtnDel;
	protected Button m_BtnCur;
	protected Button m_BtnOk;

	// ========================================================================
	// Metodi
	// ========================================================================
	public void SetActivityID(int a_iActivityID) {
		m_iActivityID = a_iActivityID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(m_iActivityID);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Only the layers layout selects the layers ids; any other layout id uses the ltypes ids.
		boolean bIsLayer = (m_iActivityID == R.layout.lcad_activity_mercurio_layers ? true : false);

		int iIdFiltro = (bIsLayer ? R.id.layers_spnFiltro : R.id.ltypes_spnFiltro);
		// For line types the button stored as m_BtnNew is ltypes_btnLoad.
		int iBtnNew = (bIsLayer ? R.id.layers_btnNew : R.id.ltypes_btnLoad);
		int iBtnDel = (bIsLayer ? R.id.layers_btnDel : R.id.ltypes_btnDel);
		int iBtnCur = (bIsLayer ? R.id.layers_btnCur : R.id.ltypes_btnCur);
		int iBtnOk = (bIsLayer ? R.id.layers_btnOk : R.id.ltypes_btnOk);

		m_Filtro = (Spinner) findViewById(iIdFiltro);
		m_BtnNew = (Button) findViewById(iBtnNew);
		m_BtnDel = (Button) findViewById(iBtnDel);
		m_BtnCur = (Button) findViewById(iBtnCur);
		// No listeners are attached here.
		m_BtnOk = (Button) findViewById(iBtnOk);

	}

	/**
	 * The view only supplies the context for the dialog; OK just dismisses it, and the caller
	 * continues without waiting for it.
	 */
	protected void MessageBox(View v, int a_iTitleID, int a_iMessageID) {
		// Create an Alert Dialog Builder
		AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(v.getContext());
		l_DlgAlert.setTitle(a_iTitleID);
		l_DlgAlert.setMessage(a_iMessageID);
		// Set Icon
		l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);

		// Add a listener for the OK button
		l_DlgAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface a_pDialog, int which) {
				a_pDialog.dismiss();
			}
		});
		l_DlgAlert.create().show();
	}
}
