/*
 * Edits the start and end points of a line, each as a name with north, east and elevation fields,
 * on a page hosted by a JDlgSelLineMain activity that holds both points as native handles.
 * updatePtIni and updatePtFin read a handle through the native getters and fill its four fields.
 * Typing a name looks up an existing point; a match is handed to the activity and the fields are
 * refilled. killActive writes the field contents back into the native points. The m_bUpdateData
 * flag stops that name lookup from running while the code itself is filling the fields.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelLine_PgPnt extends JMercurioFragment {
	/**
	 * Bundle keys pairing each text field written in onSaveInstanceState with the read in
	 * onCreateView; a key must stay identical in both places or the restored field comes back
	 * empty.
	 */
	static final String SAVED_BUNDLE_NOMEINI   = "sNomeIni";
	static final String SAVED_BUNDLE_NORDINI   = "sNordIni";
	static final String SAVED_BUNDLE_ESTINI    = "sEstIni";
	static final String SAVED_BUNDLE_QUOTAINI  = "sQuotaIni";
	static final String SAVED_BUNDLE_NOMEFIN   = "sNomeFin";
	static final String SAVED_BUNDLE_NORDFIN   = "sNordFin";
	static final String SAVED_BUNDLE_ESTFIN    = "sEstFin";
	static final String SAVED_BUNDLE_QUOTAFIN  = "sQuotaFin";
	static final String SAVED_BUNDLE_EGNINI    = "pEgnIni";
	static final String SAVED_BUNDLE_EGNFIN    = "pEgnFin";

	EditText m_EdtNomeIni;
	EditText m_EdtNordIni;
	EditText m_EdtEstIni;
	EditText m_EdtQuotaIni;
	ImageButton m_BtnSelIni;
	ImageButton m_BtnMisIni;
	EditText m_EdtNomeFin;
	EditText m_EdtNordFin;
	EditText m_EdtEstFin;
	EditText m_EdtQuotaFin;
	ImageButton m_BtnSelFin;
	ImageButton m_BtnMisFin;
	Button m_BtnNext;

	/**
	 * Set in onCreateView by casting getActivity(), so the hosting activity must be a
	 * JDlgSelLineMain or the cast throws ClassCastException.
	 */
	JDlgSelLineMain m_Main;			// activity

	/**************************************************************/
	/*                  Event Handling Methods
	/**************************************************************/
	TextWatcher OnSelLinePntEdtNomeIniTextChangedListener =
			new TextWatcher() {
				public void	afterTextChanged(Editable s) {
				}
				public void	beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
				// Fires on every change, including setText from updatePtIni; onChangeEdtNome
				// checks m_bUpdateData itself, so here the call is unconditional and the caret is
				// then moved to the end of the text.
				public void	onTextChanged(CharSequence s, int start,
										  int before, int count) {
					onChangeEdtNome(true);
					m_EdtNomeIni.setSelection(s.length());
					return;
				}
			};
	TextWatcher OnSelLinePntEdtNomeFinTextChangedListener =
			new TextWatcher() {
				public void	afterTextChanged(Editable s) {
				}
				public void	beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
				public void	onTextChanged(CharSequence s, int start,
										  int before, int count) {
					onChangeEdtNome(false);
					m_EdtNomeFin.setSelection(s.length());
					return;
				}
			};
	/**
	 * Opens the point tree in the activity; true selects the start point and false the end point,
	 * the same convention used by startMeasure and onChangeEdtNome.
	 */
	OnSingleClickListener OnSelLinePntBtnSelIniClickListener =
			new OnSingleClickListener() {
				public void onSingleClick(View v) {
					m_Main.startPunTreeActivity(true);
					return;
				}
			};
	OnSingleClickListener OnSelLinePntBtnSelFinClickListener =
			new OnSingleClickListener() {
				public void onSingleClick(View v) {
					m_Main.startPunTreeActivity(false);
					return;
				}
			};
	OnSingleClickListener OnSelLinePntBtnMisIniClickListener =
			new OnSingleClickListener() {
				public void onSingleClick(View v) {
					// Passes the name typed so far, which may be empty, to the measurement started
					// by the activity.
					m_Main.startMeasure(true, m_EdtNomeIni.getText().toString());
					return;
				}
			};
	OnSingleClickListener OnSelLinePntBtnMisFinClickListener =
			new OnSingleClickListener() {
				public void onSingleClick(View v) {
					m_Main.startMeasure(false, m_EdtNomeFin.getText().toString());
					return;
				}
			};
	OnSingleClickListener OnSelLinePntBtnNextClickListener =
			new OnSingleClickListener() {
				public void onSingleClick(View v) {
					// Hands the line over to the activity.
					m_Main.confirmLine();
					return;
				}
			};

	/**************************************************************/
	/*                  Fragment Events
	/**************************************************************/
	/**
	 * called when the fragment's UI is being created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(
				R.layout.lcb_fragment_mercurio_selline_pagepnt, container, false);

		// get parent activity
		m_Main = (JDlgSelLineMain) getActivity();

		// reference controls for the main user interface
		m_EdtNomeIni = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtNomeIni);
		m_EdtNordIni = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtNordIni);
		m_EdtEstIni = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtEstIni);
		m_EdtQuotaIni = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtQuotaIni);
		m_BtnSelIni = (ImageButton) l_RetView.findViewById(
				R.id.selline_pagepnt_btnSelPtIni);
		m_BtnMisIni = (ImageButton) l_RetView.findViewById(
				R.id.selline_pagepnt_btnMisPtIni);
		m_EdtNomeFin = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtNomeFin);
		m_EdtNordFin = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtNordFin);
		m_EdtEstFin = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtEstFin);
		m_EdtQuotaFin = (EditText) l_RetView.findViewById(
				R.id.selline_pagepnt_edtQuotaFin);
		m_BtnSelFin = (ImageButton) l_RetView.findViewById(
				R.id.selline_pagepnt_btnSelPtFin);
		m_BtnMisFin = (ImageButton) l_RetView.findViewById(
				R.id.selline_pagepnt_btnMisPtFin);
		m_BtnNext = (Button) l_RetView.findViewById(
				R.id.selpun_pageedt_btnNext);

		// add user interface event handlers
		m_EdtNomeIni.addTextChangedListener(OnSelLinePntEdtNomeIniTextChangedListener);
		// The watchers are attached before the restore below, so restoring a name also runs
		// onChangeEdtNome.
		m_EdtNomeFin.addTextChangedListener(OnSelLinePntEdtNomeFinTextChangedListener);
		m_BtnSelIni.setOnClickListener(OnSelLinePntBtnSelIniClickListener);
		m_BtnSelFin.setOnClickListener(OnSelLinePntBtnSelFinClickListener);
		m_BtnMisIni.setOnClickListener(OnSelLinePntBtnMisIniClickListener);
		m_BtnMisFin.setOnClickListener(OnSelLinePntBtnMisFinClickListener);
		m_BtnNext.setOnClickListener(OnSelLinePntBtnNextClickListener);

		// fill user interface from the state
		if(savedInstanceState == null)
			setActive();
		else {
			// On recreation the fields come from the bundle rather than from the native points;
			// since m_bUpdateData is true, a restored name that matches an existing point sets
			// that point in the activity and refills both points from their native handles.
			m_EdtNomeIni.setText(savedInstanceState.getString(SAVED_BUNDLE_NOMEINI));
			m_EdtNordIni.setText(savedInstanceState.getString(SAVED_BUNDLE_NORDINI));
			m_EdtEstIni.setText(savedInstanceState.getString(SAVED_BUNDLE_ESTINI));
			m_EdtQuotaIni.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTAINI));
			m_EdtNomeFin.setText(savedInstanceState.getString(SAVED_BUNDLE_NOMEFIN));
			m_EdtNordFin.setText(savedInstanceState.getString(SAVED_BUNDLE_NORDFIN));
			m_EdtEstFin.setText(savedInstanceState.getString(SAVED_BUNDLE_ESTFIN));
			m_EdtQuotaFin.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTAFIN));
		}

		// set appropriate measurement buttons
		{
			// bIsGPS is true when the user profile matches any of the six GPS variants tested; the
			// leading false only starts the chain of ORs, and the result picks the icon for both
			// measure buttons.
			long pProfile = NativeLibGmw8flce.GetUserProf();
			boolean bIsGPS = false
					|| NativeLibGmw2scom.UserProfile_IsProfileGps(pProfile)
					|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pProfile)
					|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pProfile)
					|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pProfile)
					|| NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pProfile)
					|| NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pProfile);
			m_BtnMisIni.setImageResource(
					bIsGPS ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
			m_BtnMisFin.setImageResource(
					bIsGPS ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
		}

		return l_RetView;
	}

	/**
	 * Clears m_bUpdateData so that setting the name does not trigger a lookup, reads the start
	 * handle, and shows X as east and Y as north. It then looks the name up again: a name matching
	 * an existing point returns a nonzero handle and the three coordinate fields are locked, while
	 * a new name returns 0 and leaves them editable for typed coordinates.
	 */
	public void updatePtIni() {
		m_bUpdateData = false;
		long l_pEgnIni = m_Main.getStartPoint();
		String l_sNomeIni = NativeLibGmw2dtgn.Egn_GetNome(l_pEgnIni);
		double l_dEstIni = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnIni);
		double l_dNordIni = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnIni);
		double l_dQuotaIni = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnIni);
		m_EdtNomeIni.setText(l_sNomeIni);
		m_EdtNordIni.setText(NativeLibMercurio.formatDouble(l_dNordIni, 0, 3));
		m_EdtEstIni.setText(NativeLibMercurio.formatDouble(l_dEstIni, 0, 3));
		m_EdtQuotaIni.setText(NativeLibMercurio.formatDouble(l_dQuotaIni, 0, 3));
		l_pEgnIni = JInterfaceActivityMethod.getEgnFromName(l_sNomeIni, 0, 0);
		m_EdtNordIni.setEnabled(l_pEgnIni == 0);
		m_EdtEstIni.setEnabled(l_pEgnIni == 0);
		m_EdtQuotaIni.setEnabled(l_pEgnIni == 0);
		m_bUpdateData = true;
		return;
	}
	/**
	 * Same as updatePtIni for the end point, reading the activity's end handle and locking or
	 * unlocking the end coordinate fields in the same way.
	 */
	public void updatePtFin() {
		m_bUpdateData = false;
		long l_pEgnFin = m_Main.getEndPoint();
		String l_sNomeFin = NativeLibGmw2dtgn.Egn_GetNome(l_pEgnFin);
		double l_dEstFin = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnFin);
		double l_dNordFin = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnFin);
		double l_dQuotaFin = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnFin);
		m_EdtNomeFin.setText(l_sNomeFin);
		m_EdtNordFin.setText(NativeLibMercurio.formatDouble(l_dNordFin, 0, 3));
		m_EdtEstFin.setText(NativeLibMercurio.formatDouble(l_dEstFin, 0, 3));
		m_EdtQuotaFin.setText(NativeLibMercurio.formatDouble(l_dQuotaFin, 0, 3));
		l_pEgnFin = JInterfaceActivityMethod.getEgnFromName(l_sNomeFin, 0, 0);
		m_EdtNordFin.setEnabled(l_pEgnFin == 0);
		m_EdtEstFin.setEnabled(l_pEgnFin == 0);
		m_EdtQuotaFin.setEnabled(l_pEgnFin == 0);
		m_bUpdateData = true;
		return;
	}

	/**************************************************************/
	/*                  Virtual Methods
	/**************************************************************/
	public void setActive() {
		// Refreshes start then end; each call sets and restores m_bUpdateData on its own.
		updatePtIni();
		updatePtFin();
	}
	/**
	 * Commits the fields to the native points. For each point, when all four fields are non-empty
	 * and the activity's handle is nonzero, the texts are parsed with parseDoubleOrDefault (east
	 * to X, north to Y, elevation to Z) and written with an empty second string. When any field is
	 * empty, the point is reset to an empty name and coordinates of 1.7e200. Every path returns
	 * true.
	 */
	public boolean killActive() {
		long l_pPointIni = m_Main.getStartPoint();
		if(m_EdtNomeIni.getText().length() > 0 && m_EdtEstIni.getText().length() > 0
				&& m_EdtNordIni.getText().length() > 0 && m_EdtQuotaIni.getText().length() > 0) {
			if(l_pPointIni != 0) {
				String l_sNome = m_EdtNomeIni.getText().toString();
				double l_dCoordX = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtEstIni.getText().toString());
				double l_dCoordY = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtNordIni.getText().toString());
				double l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtQuotaIni.getText().toString());
				NativeLibGmw2dtgn.Egn_SetNomCoord(l_pPointIni,
						l_sNome, "", l_dCoordX, l_dCoordY, l_dCoordZ);
			}
		} else
			NativeLibGmw2dtgn.Egn_SetNomCoord(
					l_pPointIni, "", "", 1.7e200, 1.7e200, 1.7e200);

		// Same commit rule applied to the end point and its four fields.
		long l_pPointFin = m_Main.getEndPoint();
		if(m_EdtNomeFin.getText().length() > 0 && m_EdtEstFin.getText().length() > 0
				&& m_EdtNordFin.getText().length() > 0 && m_EdtQuotaFin.getText().length() > 0) {
			if(l_pPointFin != 0) {
				String l_sNome = m_EdtNomeFin.getText().toString();
				double l_dCoordX = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtEstFin.getText().toString());
				double l_dCoordY = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtNordFin.getText().toString());
				double l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault(
						m_EdtQuotaFin.getText().toString());
				NativeLibGmw2dtgn.Egn_SetNomCoord(l_pPointFin,
						l_sNome,"", l_dCoordX, l_dCoordY, l_dCoordZ);
			}
		} else
			NativeLibGmw2dtgn.Egn_SetNomCoord(
					l_pPointFin, "", "", 1.7e200, 1.7e200, 1.7e200);
		return true;
	}

	/**************************************************************/
	/*                    Pagina Specif Methods
	/**************************************************************/
	boolean m_bUpdateData = true;

	/**
	 * Runs only while m_bUpdateData is true. Looks the typed name up; if it matches an existing
	 * point, that point becomes point 1 or point 2 in the activity and setActive refills both
	 * points. For example, typing an existing name fills and locks its coordinates. Typing a name
	 * with no match gets 0 from the lookup, so the three coordinate fields are unlocked and keep
	 * whatever text they hold.
	 */
	public void onChangeEdtNome(boolean a_bIsPtIni) {
		if(m_bUpdateData) {
			String l_sNome;
			if(a_bIsPtIni)
				l_sNome = m_EdtNomeIni.getText().toString();
			else
				l_sNome = m_EdtNomeFin.getText().toString();
			long l_pEgn = JInterfaceActivityMethod.getEgnFromName(l_sNome, 0, 0);
			if(l_pEgn != 0) {
				if(a_bIsPtIni)
					m_Main.setPoint1(l_pEgn);
				else
					m_Main.setPoint2(l_pEgn);
				setActive();
			} else {
				if(a_bIsPtIni) {
					m_EdtNordIni.setEnabled(true);
					m_EdtEstIni.setEnabled(true);
					m_EdtQuotaIni.setEnabled(true);
				} else {
					m_EdtNordFin.setEnabled(true);
					m_EdtEstFin.setEnabled(true);
					m_EdtQuotaFin.setEnabled(true);
				}
			}
		}
	}
	/**
	 * Calls killActive, so the field contents are written into the native points as a side effect;
	 * the error toast is shown and false returned only when killActive returns false.
	 */
	public boolean canAdvance() {
		boolean bRetVal = true;
		if(killActive() == false) {
			GToast.makeTextErr(m_Main, R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
			bRetVal = false;
		}
		return bRetVal;
	}
	/**
	 * Always true for this page.
	 */
	public boolean getLineToPick() {
		return true;
	}

	/**************************************************************/
	/*                  Implement Activity Methods
	/**************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Calls super first, then stores the eight field texts under the keys read back in
		// onCreateView; the view must already exist because every field is dereferenced.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVED_BUNDLE_NOMEINI, m_EdtNomeIni.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NORDINI, m_EdtNordIni.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_ESTINI, m_EdtEstIni.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTAINI, m_EdtQuotaIni.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NOMEFIN, m_EdtNomeFin.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NORDFIN, m_EdtNordFin.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_ESTFIN, m_EdtEstFin.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_QUOTAFIN, m_EdtQuotaFin.getText().toString());
	}
}
