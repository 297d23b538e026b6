/*
 * Form page of the point-selection dialog where the user names a point and then either reuses an
 * existing point of that name or enters a description and coordinates for a new one. Every edit of
 * the name runs a lookup; a match fills the other fields and disables them along with the clear
 * button. savePoint validates the form and adds the matched or newly created point to the host
 * JDlgSelPunMain's selection array. The clear button and isReady reset the form to the next
 * incremented point name, and field text plus the matched point survive recreation through the
 * saved-instance Bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class SelPunEditFragment extends BaseFragment {

	TextView coord1Label;
	TextView coord2Label;
	GEditTxt nameEdit;
	GEditTxt descEdit;
	GEditCoord1 coord1Edit;
	GEditCoord2 coord2Edit;
	GEditQuote quoteEdit;
	Button clearButton;
	Button nextButton;
	TextWatcher nameWatcher;
	ThrottledClickListener clearClickHandler;
	ThrottledClickListener nextClickHandler;
	/**
	 * Id of the point matched by the current name, or 0 when there is none. savePoint uses it to
	 * choose between reusing a point and creating one.
	 */
	long foundPointId;

	public SelPunEditFragment() {
		super();
		// Looks the point up again on every change to the name text, including changes made
		// through setText.
		nameWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				String pointText = nameEdit.getText().toString();
				fillFromName(pointText);
			}
		};
		clearClickHandler = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				resetForNewPoint();
			}
		};
		nextClickHandler = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				((JDlgSelPunMain) getActivity()).promptRegistration();
			}
		};
		foundPointId = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
		// The view from super is discarded; this page inflates its own layout.
		super.onCreateView(inflater, container, inState);
		View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpun_pageedt, container, false);

		coord1Label = (TextView) rootView.findViewById(R.id.selpun_pageedt_lblCoord1);
		coord2Label = (TextView) rootView.findViewById(R.id.selpun_pageedt_lblCoord2);
		nameEdit = (GEditTxt) rootView.findViewById(R.id.selpun_pageedt_edtNome);
		descEdit = (GEditTxt) rootView.findViewById(R.id.selpun_pageedt_edtDesc);
		coord1Edit = (GEditCoord1) rootView.findViewById(R.id.selpun_pageedt_edtCoord1);
		coord2Edit = (GEditCoord2) rootView.findViewById(R.id.selpun_pageedt_edtCoord2);
		quoteEdit = (GEditQuote) rootView.findViewById(R.id.selpun_pageedt_edtQuota);
		clearButton = (Button) rootView.findViewById(R.id.selpun_pageedt_btnAzzera);
		nextButton = (Button) rootView.findViewById(R.id.selpun_pageedt_btnNext);

		// The watcher is attached before the fields are filled, so the setText calls below already
		// trigger the lookup.
		nameEdit.addTextChangedListener(nameWatcher);
		clearButton.setOnClickListener(clearClickHandler);
		nextButton.setOnClickListener(nextClickHandler);

		// A fresh page proposes the next point name; a recreated one restores the keys written in
		// onSaveInstanceState.
		if (inState == null) {
			resetForNewPoint();
		} else {
			foundPointId = inState.getLong("pEgnFound");
			// Setting the name fires the lookup, which sets foundPointId again and may fill the
			// fields. The lines after it then put back the saved description, coordinate and
			// height text.
			nameEdit.setText(inState.getString("sNome"));
			descEdit.setText(inState.getString("sDesc"));
			coord1Edit.setTextValue(inState.getString("sCoord1"));
			coord2Edit.setTextValue(inState.getString("sCoord2"));
			quoteEdit.setTextValue(inState.getString("dQuota"));
		}

		// The coordinate labels are fetched in full-label mode each time the view is created.
		coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

		return rootView;
	}

	@Override
	public void refresh() {
		//nothing to do here
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	/**
	 * Resets the form to a new point name every time it is asked, and never blocks.
	 */
	@Override
	public boolean isReady() {
		resetForNewPoint();
		return true;
	}

	/**
	 * Searches for a point by this name, with both extra arguments 0. A match copies its
	 * description, east/north and Z into the edits. A match locks those fields and the clear
	 * button; no match unlocks them but keeps whatever values they already held. Returns true on a
	 * match.
	 */
	public boolean fillFromName(String name) {
		foundPointId = GeoSearchUtils.findPointByName(name, 0L, 0L);
		if (foundPointId != 0L) {
			descEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(foundPointId));
			double east = NativeLibGmw2dtgn.Egn_GetCoordX(foundPointId);
			double north = NativeLibGmw2dtgn.Egn_GetCoordY(foundPointId);
			double quota = NativeLibGmw2dtgn.Egn_GetCoordZ(foundPointId);
			GEditMeasUnit.syncCoords(east, north, coord1Edit, coord2Edit, null);
			quoteEdit.setValue(quota);
		}
		descEdit.setEnabled(foundPointId == 0);
		coord1Edit.setEnabled(foundPointId == 0);
		coord2Edit.setEnabled(foundPointId == 0);
		quoteEdit.setEnabled(foundPointId == 0);
		clearButton.setEnabled(foundPointId == 0);
		return foundPointId != 0;
	}

	/**
	 * Sets the incremented last point name. If a point of that name exists its data is shown;
	 * otherwise the description is emptied and the coordinates and height are set to 1.7E200.
	 */
	public void resetForNewPoint() {
		String nueStrName = NativeLibGmw3dtpn.GetLastPointNameIncremented(NativeLibGmw8flce.GetLibPnt());
		nameEdit.setText(nueStrName);
		if (!fillFromName(nueStrName)) {
			descEdit.setText("");
			GEditMeasUnit.syncCoords(1.7E200, 1.7E200, coord1Edit, coord2Edit, null);
			quoteEdit.setValue(1.7E200);
		}
	}

	/**
	 * Mode passed with each point added to the selection array. It is protected and non-final, so
	 * a subclass can return a different mode.
	 */
	protected int getPointGroupId() {
		return NativeLibGmw4uclc.commProgModeEdit;
	}

	/**
	 * Returns false when a check fails or a new point cannot be created; otherwise it adds a point
	 * to the host's selection array and returns true.
	 */
	public boolean savePoint() {
		String msgMissData = getResources().getString(R.string.SelPun_PageEdt_MsgMissData);
		// The checks stop at the first failure, and each one is given the same missing-data
		// message.
		if (nameEdit.checkNotEmpty(msgMissData) && coord1Edit.checkValid(msgMissData) && coord2Edit.checkValid(msgMissData) && quoteEdit.checkValid(msgMissData)) {
			String name = nameEdit.getText().toString();
			String desc = descEdit.getText().toString();
			// Converts the two coordinate edits into east and north, which are read back through
			// getResultEast and getResultNorth on coord1Edit.
			coord1Edit.loadCoords(coord1Edit, coord2Edit, 1.7E200, 1.7E200, null);
			double east = coord1Edit.getResultEast();
			double north = coord1Edit.getResultNorth();
			double quota = quoteEdit.getValue();
			// A matched point is added as it is; the typed name, description and coordinates are
			// not written to it.
			if (foundPointId != 0) {
				long nuAdrPunSelezAr = ((JDlgSelPunMain) getActivity()).getSelectionHandle();
				int eCommProg = getPointGroupId();
				NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(nuAdrPunSelezAr, foundPointId, eCommProg);
			}
			else {
				long pLibPnt = NativeLibGmw8flce.GetLibPnt();
				int iNuGrps = NativeLibGmw3dtpn.LibPnt_GetNoGrps(pLibPnt);
				// A new point needs a group. With none, one is created and labelled with the
				// default name, and the count is read again.
				if (iNuGrps == 0) {
					long libPntGroup = NativeLibGmw3dtpn.LibPnt_AddGrp(pLibPnt, true);
					if (libPntGroup != 0) {
						NativeLibGmw3dtpn.GrpPnt_SetLabels(libPntGroup, getResources().getString(R.string.SelPun_PageEdt_defName), "", "", "");
						iNuGrps =  NativeLibGmw3dtpn.LibPnt_GetNoGrps(pLibPnt);
					}
				}
				// The source-event sentinel is created before the point is added and is deleted on
				// both the success and the failure path.
				long nuAdrSourceEvent = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtpn.LibPnt_GetSourceEvent(pLibPnt));
				// The point goes into the last group. If creating the group failed, iNuGrps is
				// still 0, the index passed is -1, and the check below returns false.
				long pEgn = NativeLibGmw3dtpn.LibPnt_AddPtn(pLibPnt, iNuGrps - 1, true);
				if (pEgn != 0 && iNuGrps > 0) {
					NativeLibGmw2dtgn.Egn_SetNomCoord(pEgn, name, desc, east, north, quota);
					NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(((JDlgSelPunMain) getActivity()).getSelectionHandle(), pEgn, getPointGroupId());
					NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(nuAdrSourceEvent);
					return true;
				}
				else {
					NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(nuAdrSourceEvent);
					return false;
				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateView; the height is stored as its
		// text under "dQuota".
		outState.putLong("pEgnFound", foundPointId);
		outState.putString("sNome", nameEdit.getText().toString());
		outState.putString("sDesc", descEdit.getText().toString());
		outState.putString("sCoord1", coord1Edit.getText().toString());
		outState.putString("sCoord2", coord2Edit.getText().toString());
		outState.putString("dQuota", quoteEdit.getText().toString());
	}

}
