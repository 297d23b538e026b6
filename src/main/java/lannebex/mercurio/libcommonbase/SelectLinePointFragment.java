/*
 * Edits the start and end points of a line; each end has a name field, two coordinate fields and a
 * height field. These fields mirror point handles owned by the hosting JDlgSelLineMain activity.
 * refresh copies both handles into the fields, and isReady copies the fields back into the
 * handles. Typing a name looks for a stored point, and on a match sets it on the activity and
 * reloads. The buttons hand point picking, measuring and confirmation to the activity, and the
 * ready flag stops name lookups while the page fills the fields itself.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class SelectLinePointFragment extends BaseFragment{
	//==========================================================================
	TextView coord1IniLabel, coord2IniLabel, coord1FinLabel, coord2FinLabel;
	GEditTxt nameIniEdit, nameFinEdit;
	GEditCoord1 coord1IniEdit, coord1FinEdit;
	GEditCoord2 coord2IniEdit, coord2FinEdit;
	GEditQuote quotaIniEdit, quotaFinEdit;
	ImageButton selPtIniButton, selPtFinButton, misPtIniButton, misPtFinButton;
	Button nextButton;
	JDlgSelLineMain lineDialog;
	/**
	 * False only while loadIniPoint or loadFinPoint write into the fields, so the name watchers'
	 * calls to onNameEdited return at once instead of looking up and refreshing again in the
	 * middle of a load.
	 */
	boolean ready;
	//==========================================================================
	
	//==========================================================================
	TextWatcher nameIniWatcher = new TextWatcher() {
		
		// Runs for user typing and for programmatic setText alike, then keeps the cursor at the
		// end of the name.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onNameEdited(true);
			nameIniEdit.setSelection(s.length());
		}		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		public void afterTextChanged(Editable s) {}
	};
	
	TextWatcher nameFinWatcher = new TextWatcher() {
		
		// Same as the start watcher, but drives the end point's lookup.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onNameEdited(false);
			nameFinEdit.setSelection(s.length());
		}		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		public void afterTextChanged(Editable s) {}
	};
	//==========================================================================
	
	//==========================================================================
	ThrottledClickListener selPtIniClickListener = new ThrottledClickListener() {
		
		// Asks the activity to open its point picker for the start point (true selects the start
		// end).
		@Override
		public void onThrottledClick(View v) {
			lineDialog.startPunTreeActivity(true);			
		}
	};
	
	ThrottledClickListener selPtFinClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			lineDialog.startPunTreeActivity(false);			
		}
	};
	
	ThrottledClickListener misPtIniClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			// Passes the name currently typed for the start point along with the request to
			// measure it.
			lineDialog.startMeasure(true, nameIniEdit.getText().toString());			
		}
	};
	ThrottledClickListener misPtFinClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			lineDialog.startMeasure(false, nameFinEdit.getText().toString());			
		}		
	};
	
	ThrottledClickListener nextClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			// Confirming the line is left entirely to the activity.
			lineDialog.confirmLine();			
		}
	};
	//==========================================================================
	
	//==========================================================================
	public SelectLinePointFragment() {
		super();
		// Starts true so that name edits made before any load are looked up.
		ready = true;
	}
	//==========================================================================
	
	//==========================================================================
	@Override
	public boolean canGoBack() {
		// isReady also writes the current field values back into the activity's point handles, so
		// asking whether the page can go back commits the edits.
		if (isReady()) {
			return true;
		}
		GToast.makeText(lineDialog, lannebex.mercurio.main.R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
		return false;
	}
	//==========================================================================
	
	//==========================================================================
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(lannebex.mercurio.main.R.layout.lcb_fragment_mercurio_selline_pagepnt, container, false);
		
		// The host activity must be a JDlgSelLineMain, or this cast throws ClassCastException;
		// every listener below relies on lineDialog.
		lineDialog = (JDlgSelLineMain) getActivity();
		
		coord1IniLabel = (TextView)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_lblCoord1Ini);
		coord2IniLabel = (TextView)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_lblCoord2Ini);
		coord1FinLabel = (TextView)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_lblCoord1Fin);
		coord2FinLabel = (TextView)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_lblCoord2Fin);
			
		nameIniEdit = (GEditTxt)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtNomeIni);
		coord1IniEdit = (GEditCoord1)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtCoord1Ini);
		coord2IniEdit = (GEditCoord2)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtCoord2Ini);
		quotaIniEdit = (GEditQuote)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtQuotaIni);	
		selPtIniButton = (ImageButton) view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_btnSelPtIni);
		misPtIniButton = (ImageButton) view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_btnMisPtIni);
		
		nameFinEdit = (GEditTxt)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtNomeFin);
		coord1FinEdit = (GEditCoord1)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtCoord1Fin);
		coord2FinEdit = (GEditCoord2)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtCoord2Fin);		
		quotaFinEdit = (GEditQuote)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_edtQuotaFin);	
		selPtFinButton = (ImageButton) view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_btnSelPtFin);
		misPtFinButton = (ImageButton) view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_btnMisPtFin);
		
		nextButton = (Button)view.findViewById(lannebex.mercurio.main.R.id.selline_pagepnt_btnNext);
		
		// The watchers are attached before the fields are filled below. As a result, a restored
		// name that matches a stored point sets that point on the activity and reloads both ends
		// from it.
		nameIniEdit.addTextChangedListener(nameIniWatcher);
		nameFinEdit.addTextChangedListener(nameFinWatcher);		
		
		selPtIniButton.setOnClickListener(selPtIniClickListener);
		selPtFinButton.setOnClickListener(selPtFinClickListener);
		misPtIniButton.setOnClickListener(misPtIniClickListener);
		misPtFinButton.setOnClickListener(misPtFinClickListener);
		
		nextButton.setOnClickListener(nextClickListener);
		
		// On first creation both ends are loaded from the activity; on re-creation the field text
		// is restored from the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			refresh();
		}
		else {
			nameIniEdit.setText(savedInstanceState.getString("sNomeIni"));
			coord1IniEdit.setTextValue(savedInstanceState.getString("sNordIni"));
			coord2IniEdit.setTextValue(savedInstanceState.getString("sEstIni"));
			quotaIniEdit.setValue(savedInstanceState.getDouble("dQuotaIni"));
			
			nameFinEdit.setTextValue(savedInstanceState.getString("sNomeFin"));
			coord1FinEdit.setTextValue(savedInstanceState.getString("sNordFin"));
			coord2FinEdit.setTextValue(savedInstanceState.getString("sEstFin"));
			quotaFinEdit.setValue(savedInstanceState.getDouble("dQuotaFin"));
		}
		
		// Update Icon depending on user's profile
		long userProfile = NativeLibGmw8flce.GetUserProf();

		// Any one of the six GPS profile checks selects the GPS measure icon for both measure
		// buttons; otherwise they get the other icon.
		boolean isGps = NativeLibGmw2scom.UserProfile_IsProfileGps(userProfile)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(userProfile)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(userProfile)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(userProfile)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsGis(userProfile)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(userProfile);

		misPtIniButton.setImageResource(isGps ? lannebex.mercurio.main.R.drawable.lcb_selpickmisgps : lannebex.mercurio.main.R.drawable.lcb_selpickmistopo);
		misPtFinButton.setImageResource(isGps ? lannebex.mercurio.main.R.drawable.lcb_selpickmisgps : lannebex.mercurio.main.R.drawable.lcb_selpickmistopo);
		
		// Both labels are computed once with an empty prefix and the full label mode, then shared
		// by the start and end rows.
		String coordNorthLabel = NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue);
		String coordEastLabel = NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue);
		coord1IniLabel.setText(coordNorthLabel);
		coord2IniLabel.setText(coordEastLabel);
		coord1FinLabel.setText(coordNorthLabel);
		coord2FinLabel.setText(coordEastLabel);
		
		return view;
	}

	public void loadIniPoint() {
		ready = false;
		// Reads the name and X, Y, Z from the activity's start point handle.
		long points = lineDialog.getStartPoint();
			
		String name = NativeLibGmw2dtgn.Egn_GetNome(points);
		double coordX = NativeLibGmw2dtgn.Egn_GetCoordX(points);
		double coordY = NativeLibGmw2dtgn.Egn_GetCoordY(points);
		double coordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(points);
		
		nameIniEdit.setText(name);
		// syncCoords puts X and Y into the two coordinate fields of the start row.
		GEditMeasUnit.syncCoords(coordX, coordY, coord1IniEdit, coord2IniEdit, null);
		quotaIniEdit.setValue(coordZ);
				
		// Coordinates are editable only when the name matches no existing point
		long pointId = GeoSearchUtils.findPointByName(name, 0, 0);
		coord1IniEdit.setEnabled(pointId == 0);
		coord2IniEdit.setEnabled(pointId == 0);
		quotaIniEdit.setEnabled(pointId == 0);
		
		// Restored only after every setText above, so that later typing by the user triggers the
		// lookup again.
		ready = true;
	}

	public void loadFinPoint() {
		ready = false;
		// Mirrors loadIniPoint for the end point handle and the end row's fields.
		long points = lineDialog.getEndPoint();
		
		String name = NativeLibGmw2dtgn.Egn_GetNome(points);
		double coordX = NativeLibGmw2dtgn.Egn_GetCoordX(points);
		double coordY = NativeLibGmw2dtgn.Egn_GetCoordY(points);
		double coordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(points);
		
		nameFinEdit.setText(name);
		GEditMeasUnit.syncCoords(coordX, coordY, coord1FinEdit, coord2FinEdit, null);
		quotaFinEdit.setValue(coordZ);
				
		long pointId = GeoSearchUtils.findPointByName(name, 0, 0);
		coord1FinEdit.setEnabled(pointId == 0);
		coord2FinEdit.setEnabled(pointId == 0);
		quotaFinEdit.setEnabled(pointId == 0);
		
		ready = true;
	}

	@Override
	public void refresh() {
		// Each load lowers and raises ready on its own, so the name watchers ignore both reloads.
		loadIniPoint();
		loadFinPoint();
	}

	@Override
	public boolean isReady() {
		// Each end is handled on its own. If any of its four fields is empty, its handle gets an
		// empty name and description and 1.7E200 in all three coordinates. Otherwise, when the
		// handle is non-zero, the handle gets the typed name, an empty description and the parsed
		// coordinates. The method returns true on every path.
		long pntr = lineDialog.getStartPoint();
		if (nameIniEdit.isTextEmpty() || coord1IniEdit.isTextEmpty() || coord2IniEdit.isTextEmpty() || quotaIniEdit.isTextEmpty())
			NativeLibGmw2dtgn.Egn_SetNomCoord(pntr, "", "", 1.7E200, 1.7E200, 1.7E200);
		else {
			if(pntr != 0) {
				String nomeNuovo = nameIniEdit.getText().toString();
				String descNuova = "";
				
				// loadCoords parses both coordinate fields together; the east and north results
				// are then passed to Egn_SetNomCoord in that order.
				coord1IniEdit.loadCoords(coord1IniEdit, coord2IniEdit, 1.7E200, 1.7E200, null);
				double dCoord1 = coord1IniEdit.getResultEast();
				double dCoord2 = coord1IniEdit.getResultNorth();
				double coordZ = quotaIniEdit.getValue();
				
				NativeLibGmw2dtgn.Egn_SetNomCoord(pntr, nomeNuovo, descNuova, dCoord1, dCoord2, coordZ);
			}
		}
		
		// Same write-back for the end point, using the end row's fields.
		pntr = lineDialog.getEndPoint();
		if (nameFinEdit.isTextEmpty() || coord1FinEdit.isTextEmpty() || coord2FinEdit.isTextEmpty() || quotaFinEdit.isTextEmpty())
			NativeLibGmw2dtgn.Egn_SetNomCoord(pntr, "", "", 1.7E200, 1.7E200, 1.7E200);
		else {
			if(pntr != 0) {
				String nomeNuovo = nameFinEdit.getText().toString();
				String descNuova = "";
				
				coord1FinEdit.loadCoords(coord1FinEdit, coord2FinEdit, 1.7E200, 1.7E200, null);
				double dCoord1 = coord1FinEdit.getResultEast();
				double dCoord2 = coord1FinEdit.getResultNorth();
				double coordZ = quotaFinEdit.getValue();
				
				NativeLibGmw2dtgn.Egn_SetNomCoord(pntr, nomeNuovo, descNuova, dCoord1, dCoord2, coordZ);
			}
		}
		
		return true;
	}

	/**
	 * Example: the user types the name of a stored point into the start row. findPointByName
	 * returns a non-zero id, the activity's first point becomes that id, and refresh reloads both
	 * rows. The start row's coordinate fields then end up disabled, because its name now matches.
	 * If no point matches, the id is 0 and the row's coordinate and height fields are enabled for
	 * manual entry.
	 */
	public void onNameEdited(boolean isIniPoint) {
		if (!ready)
			return;
		
		GEditTxt nameText = isIniPoint ? nameIniEdit : nameFinEdit;
		long id = GeoSearchUtils.findPointByName(nameText.getText().toString(), 0, 0);

		if (id != 0) {
			if (isIniPoint)
				this.lineDialog.setPoint1(id);
			else
				this.lineDialog.setPoint2(id);
			
			// During this refresh the loads set ready to false, so their setText calls on the name
			// fields do not start another lookup.
			refresh();
		}
		else {
			if (isIniPoint) {
				coord1IniEdit.setEnabled(true);
				coord2IniEdit.setEnabled(true);
				quotaIniEdit.setEnabled(true);
			}
			else {
				coord1FinEdit.setEnabled(true);
				coord2FinEdit.setEnabled(true);
				quotaFinEdit.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys and types written here must match what onCreateView reads back. Names and
		// coordinates are stored as field text, and heights as doubles.
		super.onSaveInstanceState(outState);
		outState.putString("sNomeIni", nameIniEdit.getText().toString());
		outState.putString("sNordIni", coord1IniEdit.getText().toString());
		outState.putString("sEstIni", coord2IniEdit.getText().toString());
		outState.putDouble("dQuotaIni", quotaIniEdit.getValue());
		
		outState.putString("sNomeFin", nameFinEdit.getText().toString());
		outState.putString("sNordFin", coord1FinEdit.getText().toString());
		outState.putString("sEstFin", coord2FinEdit.getText().toString());
		outState.putDouble("dQuotaFin", quotaFinEdit.getValue());
	}

	/**
	 * Returns true in every case, so this page is always reported as editable.
	 */
	public boolean canEdit() {
		return true;
	}
}
