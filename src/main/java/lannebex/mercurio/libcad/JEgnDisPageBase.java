/*
 * Base fragment for the pages of JDlgEgnDis, giving them numeric edit helpers, engine colour
 * conversion and a way to disable controls. onCreateView records the inflater, container and
 * owning activity. disableControls with id arrays may be called before the view exists; those ids
 * are queued and applied in onViewCreated.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Base for the pages of JDlgEgnDis. It keeps the inflater and container passed to onCreateView.
 */
public class JEgnDisPageBase extends JMercurioFragment {
	// ========================================================================
	// Data
	// ========================================================================
	protected JDlgEgnDis m_Parent;

	LayoutInflater m_inflater;
	ViewGroup m_container;

	boolean m_bDescEnabled;
	int m_bSimbEnabled;
	boolean m_bNomeEnabled;
	boolean m_bQuotEnabled;

	// Ids passed to disableControls from onCreateView, before the page has its view.
	private final ArrayList<int[]> m_vPendingCtrlID = new ArrayList<int[]>();

	// ========================================================================
	// Metodi
	// ========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_inflater = inflater;
		m_container = container;

		View l_RetView = super.onCreateView(inflater, container, savedInstanceState);
		// The host activity must be a JDlgEgnDis, or the cast fails.
		m_Parent = (JDlgEgnDis) getActivity();
		return l_RetView;
	}

	public void setParent(JDlgEgnDis a_Parent) {
		m_Parent = a_Parent;
	}

	protected double GetValueOfEdit(EditText a_Edit) {
		return NativeLibMercurio.parseDoubleOrDefault(a_Edit.getText().toString());
	}

	protected void SetTextOfEdit(EditText a_Edit, double a_dValue) {
		// The 1.7e200 no-value marker leaves the field's text as it was.
		if (a_dValue != 1.7e200)
			a_Edit.setText(String.valueOf(a_dValue));
	}

	protected int GetIntValueOfEdit(EditText a_Edit) {
		return NativeLibMercurio.parseIntOrDefault(a_Edit.getText().toString());
	}

	protected void SetIntTextOfEdit(EditText a_Edit, int a_iValue) {
		a_Edit.setText(String.valueOf(a_iValue));
	}

	int GetBlue(int a_iColor) {
		return (a_iColor & 0x00FF0000) >> 16;
	}

	int GetGreen(int a_iColor) {
		return (a_iColor & 0x0000FF00) >> 8;
	}

	int GetRed(int a_iColor) {
		return a_iColor & 0x000000FF;
	}

	protected int GetColor(long a_iCadEng, short a_iColor) {
		// Colour indexes 0 and 256 are both looked up as 255.
		int iColor = NativeLibGcd6cden.GcadEng_GetColorRef(a_iCadEng,
				((a_iColor == 0 || a_iColor == 256) ? (short) 255 : a_iColor));
		// The engine colour keeps red in the low byte; it is rebuilt as opaque ARGB, so 0x00332211
		// gives red 0x11, green 0x22, blue 0x33 and the result 0xFF112233.
		return 0xFF000000 | (GetRed(iColor) << 16) | (GetGreen(iColor) << 8) | GetBlue(iColor);
	}

	protected void disableControls(int a_iDlgID, int a_iNoCtrls, int[] a_vCtrlID) {
		View l_RetView = getView();
		if (l_RetView == null) {
			// Copies only the first a_iNoCtrls ids, so the caller may reuse or change its array
			// afterwards.
			m_vPendingCtrlID.add(Arrays.copyOf(a_vCtrlID, a_iNoCtrls));
			return;
		}

		for (int iCtrlID = 0; iCtrlID < a_iNoCtrls; iCtrlID++) {
			View view = l_RetView.findViewById(a_vCtrlID[iCtrlID]);
			view.setEnabled(false);
			// Disabled controls are also dimmed to 30 percent opacity.
			view.setAlpha(0.3f);
		} // fine for (int iCtrlID=0; iCtrlID<a_iNoCtrls; iCtrlID++)
	}

	@Override
	public void onViewCreated(View a_View, Bundle savedInstanceState) {
		super.onViewCreated(a_View, savedInstanceState);
		// Replays each queued array with its own length; the list is then cleared so a later view
		// creation does not apply them again.
		for (int[] l_vCtrlID : m_vPendingCtrlID)
			disableControls(0, l_vCtrlID.length, l_vCtrlID);
		m_vPendingCtrlID.clear();
	}

	/**
	 * Works on views already in hand, so nothing is queued.
	 */
	protected void disableControls(int a_iDlgID, int a_iNoCtrls, View[] a_vCtrlID) {
		for (int iCtrlID = 0; iCtrlID < a_iNoCtrls; iCtrlID++) {
			View view = a_vCtrlID[iCtrlID];
			view.setEnabled(false);
			view.setAlpha(0.3f);
		} // fine for (int iCtrlID=0; iCtrlID<a_iNoCtrls; iCtrlID++)
	}

}
