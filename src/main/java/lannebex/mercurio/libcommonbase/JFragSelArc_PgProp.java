/*
 * Edits the properties of an arc held by a native calculator that the host activity owns. The page
 * has a radius field plus four fields whose labels, meaning and visibility depend on the arc type
 * the calculator reports: type 0 uses only the first field, and types 1 to 3 use all four. Each
 * text watcher parses its edit and pushes the value into the calculator through a matching
 * recalculation call. initControls then reads every derived value back, and showControls writes
 * them into the edits, while m_bChangedByMe keeps those writes from re-triggering the watchers.
 * setActive loads the calculator from the host's points, type and extrusion; killActive commits
 * the properties back, and canAdvance reports a failure with a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelArc_PgProp extends JMercurioFragment
{
	/**
	 * Bundle keys for the cached radius and the four field values; onCreateView restores with the
	 * same keys that onSaveInstanceState writes.
	 */
	static final String SAVED_BUNDLE_RAD = "dRadius";
	static final String SAVED_BUNDLE_EDIT1 = "dEdit1";
	static final String SAVED_BUNDLE_EDIT2 = "dEdit2";
	static final String SAVED_BUNDLE_EDIT3 = "dEdit3";
	static final String SAVED_BUNDLE_EDIT4 = "dEdit4";

	/**
	 * Host activity, taken from getActivity() in onCreateView; it supplies the calculator handle,
	 * point array, arc type and extrusion, so every method here assumes onCreateView has already
	 * run.
	 */
	JDlgSelArcMain m_Main;

	EditText m_EdtRad;
	TextView m_Text1;
	TextView m_Text2;
	TextView m_Text3;
	TextView m_Text4;
	EditText m_Edt1;
	EditText m_Edt2;
	EditText m_Edt3;
	EditText m_Edt4;
	Button m_BtnNext;

	/**
	 * Acts on user edits only, because writes from setTextOfEdit set m_bChangedByMe and are
	 * skipped. An empty field returns early, so clearing the radius leaves the calculator
	 * unchanged; otherwise the new radius moves the arc's points and all fields are refreshed from
	 * the calculator.
	 */
	TextWatcher OnSelArcPropEdtRadEditorListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (m_bChangedByMe == false)
			{
				if (m_EdtRad.getText().length() == 0)
					return;
				m_dRadius = NativeLibMercurio.doubleDaString(m_EdtRad.getText().toString());

				long pCalcArcToPicc = m_Main.getCalcArcToPicc();
				NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromRad(pCalcArcToPicc, m_dRadius);
				// initControls already ends with showControls, so this second call repaints with
				// the same cached values.
				initControls();
				showControls();
			}
		}
	};
	/**
	 * The meaning of field 1 depends on the arc type. Types 0–2 apply the value signed as the
	 * elevation. Type 3 applies the absolute initial elevation. Unknown types change nothing.
	 */
	TextWatcher OnSelArcPropEdt1EditorListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (m_bChangedByMe == false)
			{
				if (m_Edt1.getText().length() == 0)
					return;
				m_dValue1 = NativeLibMercurio.doubleDaString(m_Edt1.getText().toString());

				long pCalcArcToPicc = m_Main.getCalcArcToPicc();
				int iType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
				switch (iType)
				{
					case 0:
					case 1:
					case 2:
						onChangeEdtQuota();
						break;
					case 3:
						onChangeEdtQuotaIni();
						break;
					default:
						return;
				}
				// Refreshes every field from the calculator so that the values derived from the
				// edited one follow the change.
				initControls();
			}
		}
	};
	/**
	 * Field 2 is handled only for types 1 to 3 because type 0 hides it. The fields are refreshed
	 * only when onChangeEdtLunghezza reports that the calculator accepted the value; on false the
	 * edit keeps the typed text.
	 */
	TextWatcher OnSelArcPropEdt2EditorListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (m_bChangedByMe == false)
			{
				if (m_Edt2.getText().length() == 0)
					return;
				m_dValue2 = NativeLibMercurio.doubleDaString(m_Edt2.getText().toString());

				long pCalcArcToPicc = m_Main.getCalcArcToPicc();
				int iType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
				switch (iType)
				{
					case 1:
					case 2:
					case 3:
					{
						boolean bOk = onChangeEdtLunghezza();
						if (bOk)
							initControls();
					}
					break;
					default:
						return;
				}
			}
		}
	};
	TextWatcher OnSelArcPropEdt3EditorListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (m_bChangedByMe == false)
			{
				if (m_Edt3.getText().length() == 0)
					return;
				m_dValue3 = NativeLibMercurio.doubleDaString(m_Edt3.getText().toString());

				long pCalcArcToPicc = m_Main.getCalcArcToPicc();
				int iType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
				// Field 3 is the initial angle for types 1 and 2 and goes to onChangeEdtDislivello
				// for type 3; any other type returns without touching the calculator.
				switch (iType)
				{
					case 1:
					case 2:
					{
						onChangeEdtAngIni();
						initControls();
					}
					break;
					case 3:
					{
						onChangeEdtDislivello();
						initControls();
					}
					break;
					default:
						return;
				}
			}
		}
	};
	TextWatcher OnSelArcPropEdt4EditorListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (m_bChangedByMe == false)
			{
				if (m_Edt4.getText().length() == 0)
					return;
				m_dValue4 = NativeLibMercurio.doubleDaString(m_Edt4.getText().toString());

				long pCalcArcToPicc = m_Main.getCalcArcToPicc();
				int iType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
				// Field 4 is the final angle for types 1 and 2 and goes to onChangeEdtPendenza for
				// type 3; type 0 hides this field.
				switch (iType)
				{
					case 1:
					case 2:
					{
						onChangeEdtAngFin();
						initControls();
					}
					break;
					case 3:
					{
						onChangeEdtPendenza();
						initControls();
					}
					break;
					default:
						return;
				}
			}
		}
	};

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Listeners are attached before the fields are filled, and the filling goes through
		// setTextOfEdit, whose flag keeps those first writes from reaching the calculator.
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selarc_pageprop, container, false);
				
		// The cast requires the hosting activity to be a JDlgSelArcMain; any other host throws
		// ClassCastException here.
		m_Main = (JDlgSelArcMain)getActivity();
		m_EdtRad = (EditText)l_RetView.findViewById(R.id.selarc_pageprop_edtRad);
		m_Text1 = (TextView)l_RetView.findViewById(R.id.selarc_pageprop_lbl1);
		m_Text2 = (TextView)l_RetView.findViewById(R.id.selarc_pageprop_lbl2);
		m_Text3 = (TextView)l_RetView.findViewById(R.id.selarc_pageprop_lbl3);
		m_Text4 = (TextView)l_RetView.findViewById(R.id.selarc_pageprop_lbl4);
		m_Edt1 = (EditText)l_RetView.findViewById(R.id.selarc_pageprop_edt1);
		m_Edt2 = (EditText)l_RetView.findViewById(R.id.selarc_pageprop_edt2);
		m_Edt3 = (EditText)l_RetView.findViewById(R.id.selarc_pageprop_edt3);
		m_Edt4 = (EditText)l_RetView.findViewById(R.id.selarc_pageprop_edt4);
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selarc_pageprop_btnNext);

		m_EdtRad.addTextChangedListener(OnSelArcPropEdtRadEditorListener);
		m_Edt1.addTextChangedListener(OnSelArcPropEdt1EditorListener);
		m_Edt2.addTextChangedListener(OnSelArcPropEdt2EditorListener);
		m_Edt3.addTextChangedListener(OnSelArcPropEdt3EditorListener);
		m_Edt4.addTextChangedListener(OnSelArcPropEdt4EditorListener);
		m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener);

		// On a fresh start the calculator is loaded from the host. After recreation only the
		// cached values are shown and the calculator is not reloaded, so showControls relies on it
		// still reporting the arc type.
		if (savedInstanceState == null)
		{
			setActive();
		}
		else
		{
			m_dRadius = savedInstanceState.getDouble(SAVED_BUNDLE_RAD);
			m_dValue1 = savedInstanceState.getDouble(SAVED_BUNDLE_EDIT1);
			m_dValue2 = savedInstanceState.getDouble(SAVED_BUNDLE_EDIT2);
			m_dValue3 = savedInstanceState.getDouble(SAVED_BUNDLE_EDIT3);
			m_dValue4 = savedInstanceState.getDouble(SAVED_BUNDLE_EDIT4);
			showControls();
		}

		return l_RetView;
	}
	OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener()
	{
        @Override public void onSingleClick(View v)
        {
			// The result of the host's getArcToPick is not used here.
			m_Main.getArcToPick();
        }
    };

    /**
     * Cached field values that start at 1.7E200 until initControls or a restored bundle overwrites
     * them; their meaning follows the arc type, as read in initControls.
     */
    double m_dValue4 = 1.7E200;
    double m_dValue3 = 1.7E200;
    double m_dValue2 = 1.7E200;
    double m_dValue1 = 1.7E200;
    double m_dRadius = 1.7E200;

    // -----------------------------------------------------------------------------------------------------------
    @Override public void setActive()
    {
		// The points, type and extrusion must all be in the calculator before RicalcolaParametri
		// derives the radius and field values, and initControls must run after it to read them.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();
		long pArEgn = m_Main.getArPnt();
		NativeLibGmw4uclc.TEgnArc_CopyToTEgnArc(pArEgn, pCalcArcToPicc);
		int iArcType = m_Main.getArcType();
		NativeLibGmw4uclc.CalcArcPicc_SetArcType(pCalcArcToPicc, iArcType);
		long pVctExtrusion = m_Main.getArcExtrusion();
		NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(pCalcArcToPicc, pVctExtrusion);
		NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(pCalcArcToPicc);
		initControls();
	}
	// -----------------------------------------------------------------------------------------------------------
	private void initControls()
	{
		// Angles come back in radians and are converted to the drawing's units, the inverse of
		// onChangeEdtAngIni and onChangeEdtAngFin. For type 0 only value 1 is refreshed, so values
		// 2 to 4 keep their previous content; an unknown type refreshes only the radius.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();

		m_dRadius = NativeLibGmw4uclc.CalcArcPicc_GetArcRadius(pCalcArcToPicc);

		long pGcadEng = NativeLibGmw8flce.GetCadEng();

		int iArcType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
		switch (iArcType)
		{
			case 0:
				m_dValue1 = NativeLibGmw4uclc.CalcArcPicc_GetArcQuot(pCalcArcToPicc);
				break;
			case 1:
			case 2:
			{
				m_dValue1 = NativeLibGmw4uclc.CalcArcPicc_GetArcQuot(pCalcArcToPicc);
				m_dValue2 = NativeLibGmw4uclc.CalcArcPicc_GetArcLunghezza(pCalcArcToPicc);
				m_dValue3 = NativeLibGcd6cden.GcadEng_RadiansToUnits(pGcadEng, NativeLibGmw4uclc.CalcArcPicc_GetArcSa(pCalcArcToPicc));
				m_dValue4 = NativeLibGcd6cden.GcadEng_RadiansToUnits(pGcadEng, NativeLibGmw4uclc.CalcArcPicc_GetArcEa(pCalcArcToPicc));
				break;
			}
			case 3:
				// Type 3 reads index 0 of CalcArcPicc_GetArcQuotIndex rather than GetArcQuot,
				// which is the value that onChangeEdtQuotaIni sets.
				m_dValue1 = NativeLibGmw4uclc.CalcArcPicc_GetArcQuotIndex(pCalcArcToPicc, 0);
				m_dValue2 = NativeLibGmw4uclc.CalcArcPicc_GetArcLunghezza(pCalcArcToPicc);
				m_dValue3 = NativeLibGmw4uclc.CalcArcPicc_GetArcDislivello(pCalcArcToPicc);
				m_dValue4 = NativeLibGmw4uclc.CalcArcPicc_GetArcPendenza(pCalcArcToPicc);
				break;
		}

		showControls();
	}
	// -----------------------------------------------------------------------------------------------------------
	void showControls()
	{
		// All rows default to visible, and only type 0 hides rows 2 to 4. For an unknown type, the
		// labels and edits other than the radius keep their old content but every row is shown.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();
		int iVisibility1 = View.VISIBLE;
		int iVisibility2 = View.VISIBLE;
		int iVisibility3 = View.VISIBLE;
		int iVisibility4 = View.VISIBLE;

		setTextOfEdit(m_EdtRad, m_dRadius);

		int iArcType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
		switch (iArcType)
		{
			case 0:
				iVisibility2 = View.INVISIBLE;
				iVisibility3 = View.INVISIBLE;
				iVisibility4 = View.INVISIBLE;
				m_Text1.setText(getString(R.string.selarc_PageProp_lblQuo));
				setTextOfEdit(m_Edt1, m_dValue1);
				break;
			case 1:
			case 2:
			{
				iVisibility4 = View.VISIBLE;
				m_Text1.setText(getString(R.string.selarc_PageProp_lblQuo));
				setTextOfEdit(m_Edt1, m_dValue1);

				m_Text2.setText(getString(R.string.selarc_PageProp_lblLung));
				setTextOfEdit(m_Edt2, m_dValue2);

				m_Text3.setText(getString(R.string.selarc_PageProp_lblAngIni));
				setTextOfEdit(m_Edt3, m_dValue3);

				m_Text4.setText(getString(R.string.selarc_PageProp_lblAngFin));
				setTextOfEdit(m_Edt4, m_dValue4);
				break;
			}
			case 3:
			{
				m_Text1.setText(getString(R.string.selarc_PageProp_lblQuoIni));
				setTextOfEdit(m_Edt1, m_dValue1);

				m_Text2.setText(getString(R.string.selarc_PageProp_lblLung));
				setTextOfEdit(m_Edt2, m_dValue2);

				m_Text3.setText(getString(R.string.selarc_PageProp_lblDisl));
				setTextOfEdit(m_Edt3, m_dValue3);

				m_Text4.setText(getString(R.string.selarc_PageProp_lblPend));
				setTextOfEdit(m_Edt4, m_dValue4);
				break;
			}
		}

		m_Text1.setVisibility(iVisibility1);
		m_Edt1.setVisibility(iVisibility1);
		m_Text2.setVisibility(iVisibility2);
		m_Edt2.setVisibility(iVisibility2);
		m_Text3.setVisibility(iVisibility3);
		m_Edt3.setVisibility(iVisibility3);
		m_Text4.setVisibility(iVisibility4);
		m_Edt4.setVisibility(iVisibility4);
	}
	// -----------------------------------------------------------------------------------------------------------
	boolean isValid()
	{
		// Checks only that the fields used by the current type are non-empty, not that they parse
		// as numbers. An unknown type is never valid, so killActive fails for it.
		boolean bValid = false;

		long pCalcArcToPicc = m_Main.getCalcArcToPicc();

		int iArcType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(pCalcArcToPicc);
		switch (iArcType)
		{
			case 0:
				bValid = (m_EdtRad.getText().length() != 0 && m_Edt1.getText().length() != 0);
				break;
			case 1:
			case 2:
			case 3:
				bValid = (m_EdtRad.getText().length() != 0 && m_Edt1.getText().length() != 0 &&
						  m_Edt2.getText().length() != 0 && m_Edt3.getText().length() != 0 && m_Edt4.getText().length() != 0);
				break;
		}
		return bValid;
	}
	// -----------------------------------------------------------------------------------------------------------
	@Override public boolean killActive()
	{
		// When isValid passes, the native call recomputes the arc from the properties into the
		// host's point array. The extrusion is copied to the host even when that call returns
		// false. When isValid fails, nothing is sent and false is returned.
		boolean bOk = false;
		if (isValid())
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			long pGcadEng = NativeLibGmw8flce.GetCadEng();
			long pArEgn = m_Main.getArPnt();
			bOk = NativeLibGmw4uclc.CalcArcPicc_RicalcolaDaProp(pGcadEng, pCalcArcToPicc, pArEgn);
			m_Main.setArcExtrusion(NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(pCalcArcToPicc));
		}
		return bOk;
	}
	/**
	 * True only while setTextOfEdit writes a field; the watchers test it to ignore their own
	 * programmatic changes, which would otherwise re-enter the calculator from inside a refresh.
	 */
	boolean m_bChangedByMe = false;
	void setTextOfEdit(EditText a_Edit, double a_dValueToSet)
	{
		// Rewrites the edit only when its parsed value differs from the new one, so a field the
		// user is typing in is left alone when the calculator returns the same number. For
		// example, typing 2.5 in the radius sends 2.5, initControls reads 2.5 back, and the
		// comparison skips the write.
		double dOldValue = NativeLibMercurio.doubleDaString(a_Edit.getText().toString());
		if (dOldValue != a_dValueToSet)
		{
			m_bChangedByMe = true;
			a_Edit.setText(NativeLibMercurio.stringDaDouble(a_dValueToSet, 0, 3));
			m_bChangedByMe = false;
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtQuota()
	{
		// Reparses field 1 instead of using the watcher's value and skips the calculator when
		// valMiss flags the result. Unlike the handlers below, it keeps the sign, so a negative
		// value is passed on as typed.
		m_dValue1 = NativeLibMercurio.doubleDaString(m_Edt1.getText().toString());
		boolean bMiss = NativeLibMercurio.valMiss(m_dValue1);
		if (!m_bChangedByMe && !bMiss)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromQuot(pCalcArcToPicc, m_dValue1);
			showControls();
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtQuotaIni()
	{
		// Math.abs makes the value non-negative: typing -2 caches and sends 2, and showControls
		// then rewrites the field with 2.
		m_dValue1 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt1.getText().toString()));
		boolean bMiss = NativeLibMercurio.valMiss(m_dValue1);
		if (!bMiss)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromQuotIni(pCalcArcToPicc, m_dValue1);
			showControls();
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private boolean onChangeEdtLunghezza()
	{
		// Returns the calculator's result so the caller can skip the refresh when the length is
		// rejected; a value flagged by valMiss returns false without calling the calculator. The
		// sign is dropped here as well.
		boolean bOk = false;
		m_dValue2 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt2.getText().toString()));
		boolean bMiss = NativeLibMercurio.valMiss(m_dValue2);
		if (!bMiss)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			bOk = NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromLunghezza(pCalcArcToPicc, m_dValue2);
		}
		return bOk;
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtDislivello()
	{
		// Unlike the angle handlers, this does not call showControls itself; the caller's
		// initControls does the refresh. The same holds for onChangeEdtPendenza.
		m_dValue3 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt3.getText().toString()));
		boolean bMiss = NativeLibMercurio.valMiss(m_dValue3);
		if (!bMiss)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromDislivello(pCalcArcToPicc, m_dValue3);
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtPendenza()
	{
		m_dValue4 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt4.getText().toString()));
		boolean bMiss = NativeLibMercurio.valMiss(m_dValue4);
		if (!bMiss)
		{
			long pCalcArcToPicc = m_Main.getCalcArcToPicc();
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromPendenza(pCalcArcToPicc, m_dValue4);
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtAngIni()
	{
		// The field holds the angle in the drawing's angular units. The value is made
		// non-negative, converted to radians for the calculator, and shown again from the cache;
		// with degree units, for example, 90 becomes pi/2 radians before RicalcolaPtFromAngInit.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();
		m_dValue3 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt3.getText().toString()));
		double dAngIni = m_dValue3;
		boolean bMiss = NativeLibMercurio.valMiss(dAngIni);
		if (!bMiss)
		{
			long pGcadEng = NativeLibGmw8flce.GetCadEng();
			dAngIni = NativeLibGcd6cden.GcadEng_UnitsToRadians(pGcadEng, dAngIni);
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromAngInit(pCalcArcToPicc, dAngIni);
			showControls();
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	private void onChangeEdtAngFin()
	{
		// Follows the same path as onChangeEdtAngIni for the final angle, so an entry of -30 is
		// cached and converted as 30 units.
		long pCalcArcToPicc = m_Main.getCalcArcToPicc();
		m_dValue4 = Math.abs(NativeLibMercurio.doubleDaString(m_Edt4.getText().toString()));
		double dAngFin = m_dValue4;
		boolean bMiss = NativeLibMercurio.valMiss(dAngFin);
		if (!bMiss)
		{
			long pGcadEng = NativeLibGmw8flce.GetCadEng();
			dAngFin = NativeLibGcd6cden.GcadEng_UnitsToRadians(pGcadEng, dAngFin);
			NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromAngFin(pCalcArcToPicc, dAngFin);
			showControls();
		}
	}
	// -----------------------------------------------------------------------------------------------------------
	@Override public boolean canAdvance()
	{
		// Advancing commits the properties through killActive, so a successful check has already
		// written the arc into the host; on failure an error toast is shown and false is returned.
		boolean bOk = killActive();
		if (!bOk)
			GToast.makeTextErr(m_Main, R.string.ToastMsgArcErrData, Toast.LENGTH_LONG).show();
		return bOk;
	}
	// -----------------------------------------------------------------------------------------------------------
	public boolean getArcToPick()
	{
		// Always reports true; the Next button calls the host's getArcToPick, not this method.
		return true;
	}
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Saves only the cached doubles and nothing from the calculator, which is why onCreateView
		// restores these values without reloading it.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putDouble(SAVED_BUNDLE_RAD, m_dRadius);
		savedInstanceState.putDouble(SAVED_BUNDLE_EDIT1, m_dValue1);
		savedInstanceState.putDouble(SAVED_BUNDLE_EDIT2, m_dValue2);
		savedInstanceState.putDouble(SAVED_BUNDLE_EDIT3, m_dValue3);
		savedInstanceState.putDouble(SAVED_BUNDLE_EDIT4, m_dValue4);
	}
}
