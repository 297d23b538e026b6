/*
 * Fragment that shows and edits the name, description and codes of a temporary point held as a
 * native handle. loadPoint stores the point handle, the code data and two auxiliary handles, then
 * refreshes the views from the native point. Edits are written back with Egn_SetNome and
 * Egn_SetSecScri when the info button is pressed or the description is reset. The info button
 * either opens the parent activity's modify dialog (smart mode) or starts a modify activity with
 * request code 15000, and onActivityResult reloads the fields when that request returns.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.gpsbase.JDlgModifyDataPunGps;
import lannebex.mercurio.gpsbase.JDlgSmartInsertPoint;
import lannebex.mercurio.libcommonbase.EgnPointFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgModifyDataPunTop;
import lannebex.mercurio.toppick.JDlgSmartTopPickPoint;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;

public class JFragCodePFC extends EgnPointFragment {

	/**
	 * A value of 0 means no point has been loaded, and most methods below skip their native calls
	 * in that case.
	 */
	long pointHandle = 0;
	long codeTmpData = 0;
	long auxHandleOne = 0;
	long auxHandleTwo = 0;
	String code = "";
	boolean smartMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View curView = super.onCreateView(inflater, container, savedInstanceState);
		if (pointHandle!=0) {
			nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(pointHandle));
		}
		descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eMeasure);
		return curView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current name text under its key before the base class saves its own state.
		outState.putString("sAcqPointName", nameEdit.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Must be called before the fragment can show or edit anything, since every field starts at 0
	 * or empty.
	 */
	public void loadPoint(boolean mode, long point, String codice, long ace, long ac1, long ac2) {
		smartMode = mode;
		pointHandle = point;
		code = codice;
		codeTmpData = ace;
		auxHandleOne = ac1;
		auxHandleTwo = ac2;
		refreshView();
	}

	public void refreshView() {
		
		if (pointHandle!=0) {
			refreshCodeView();
			nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(pointHandle));
			descrEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(pointHandle));
			refreshNote();
		}			
	}

	public long getCodeTmpData() {
		return codeTmpData;
	}

	@Override
	public void onInfoClicked() {
		// In smart mode the parent activity is cast to JDlgSmartInsertPoint, so the fragment must
		// be hosted by that class in this mode.
		if (smartMode) {
			JDlgSmartInsertPoint act = (JDlgSmartInsertPoint) getActivity();
			act.openModifyDialog();
		} else {
			if (pointHandle!=0) {
				// Writes the edited name and description into the native point before passing its
				// handle to the modify activity.
				NativeLibGmw2dtgn.Egn_SetNome(pointHandle, getNameText());
				NativeLibGmw2dtgn.Egn_SetSecScri(pointHandle, getDescrText());
				Intent iNew = new Intent();
				long cloudItemHandle;
				if (smartMode) {
					cloudItemHandle = NativeLibGmw3dtgp.PunGps_CloudItem(pointHandle);
				} else {
					cloudItemHandle = NativeLibGmw3dtlc.Pun_CloudItem(pointHandle);
				}
				iNew.putExtra("pItemData", pointHandle);
				iNew.putExtra("pCloudItem", cloudItemHandle);
				iNew.putExtra("pCodeTmpData", codeTmpData);
				iNew.putExtra("bTmpPoint", true);
				if (smartMode) {
					iNew.setClass(getActivity(), JDlgModifyDataPunGps.class);
				} else {
					iNew.setClass(getActivity(), JDlgModifyDataPunTop.class);
				}
				// The reply to this request is handled in onActivityResult, which reloads the name
				// and description.
				startActivityForResult(iNew, 15000);
			}				
		}
	}

	public void reloadNote() {
		String descrsec = "";
		if (pointHandle!=0) {
			descrsec = NativeLibGmw2dtgn.Egn_GetSecScri(pointHandle);
		}	
		refreshCodeView();
		if (pointHandle!=0) {
			nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(pointHandle));
			descrEdit.setText(descrsec);
		}
	}

	@Override
	public void initViews() {
		Activity act = getActivity();
		// The smart layout is chosen only when the host activity is exactly one of these two
		// classes; any other host gets the PFC layout.
		if ((act.getClass()==JDlgSmartTopPickPoint.class) || (act.getClass()==JDlgSmartInsertPoint.class)) {
			layoutId = R.layout.lcb_fragment_mercurio_codesmart;
		} else {
			layoutId = R.layout.ltm_fragment_mercurio_codepfc;
		}
		nameViewId = R.id.code_edtName;
		descrViewId = R.id.code_edtDesc;
		infoButtonViewId = R.id.code_btnInfo;
		gisButtonViewId = R.id.code_btnNote;
		descrButtonViewId = R.id.code_btnDesc;
		codeSummaryViewId = R.id.code_edtCodeSummary;
		codeButtonViewId = R.id.code_btnCode;
		codeViewId = R.id.code_cmbCode;
		lineAreaViewId = R.id.code_cmbLw;
		spinnerViewId = R.id.code_cmbVrtType;
		codeDescViewId = R.id.code_lblLw;
	}

	@Override
	public String getThemeName() {
		return code;
	}

	@Override
	public void applyThemeName(String theme) {
		code = theme;
	}

	@Override
	public long getNoteHandle() {
		// Also records the point's cloud item through setCloudItem before returning the point
		// handle.
		long cloudItemHandle = NativeLibGmw3dtlc.Pun_CloudItem(pointHandle);
		setCloudItem(cloudItemHandle);
		return pointHandle;
	}

	@Override
	public boolean isGpsMode() {
		return false;
	}

	@Override
	public long getAcquisPt() {
		return auxHandleOne;
	}

	@Override
	public long getOpzAcquisPt() {
		return auxHandleTwo;
	}
	
	/**
	 * The load and apply methods call the same copy with the two handles in opposite order. Both
	 * do nothing while codeTmpData is 0.
	 */
	@Override
	public void loadTmpCodes(long handle) {
		if (codeTmpData!=0) {
			NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(codeTmpData, handle);
		}		
	}
	
	@Override
	public void applyTmpCodes(long handle) {
		if (codeTmpData!=0) {
			NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(handle, codeTmpData);
		}
	}
	
  @Override
  public void resetDescr() {
    if(pointHandle!=0) {
    	// Collects the current codes into codeTmpData, then writes the saved name and description
    	// back to the point before the base reset runs.
    	collectCodes(codeTmpData);
      String name = getSavedName();
      String note = getSavedDescr();
      NativeLibGmw2dtgn.Egn_SetNome(pointHandle, name);
      NativeLibGmw2dtgn.Egn_SetSecScri(pointHandle, note);
    }
    super.resetDescr();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	switch(requestCode) {
  	case 15000:
  		reloadNote();
  		break;
  	}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
