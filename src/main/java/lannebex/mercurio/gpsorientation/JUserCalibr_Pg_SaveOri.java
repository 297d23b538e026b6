/*
 * A calibration wizard page that saves the current coordinate conversion under a file name the
 * user types. On creation it sets the activity title and keeps a default file name, taken from
 * native code or restored from the saved bundle. It also wires the save button. Tapping the button
 * opens a dialog with a text field. On OK, CheckNewNameIsValid turns the text into a full path,
 * and if the host's leggeEventCalib returns true, the native converter held by m_MainDlg is
 * written there.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class JUserCalibr_Pg_SaveOri extends JUserCalibrationFragment {

	/**
	 * Bundle key under which m_sFileName is stored in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	static final String SAVED_BUNDLE_FILENAME =  "sFileName";

	Button m_BtnSave ;

	static final int SAVE_FILE_RESULT_CODE = 1000;

	/**
	 * This page never blocks the wizard from moving to the next step.
	 */
	@Override
	public boolean canAdvance(){
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base onCreateView stores the host activity in m_MainDlg and enables its next button,
		// so it must run before the save handler can use m_MainDlg.
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage_saveori, container, false);

		String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		//aggiungo al nome della page anche il sottotitolo
		String sSubTitle = getResources().getString(R.string.SaveOri_DlgTitle);
		sTitle += " - " + sSubTitle;
		getActivity().setTitle(sTitle);

		m_BtnSave = (Button) l_RetView.findViewById(R.id.saveori_btnSave);

		// A null bundle means first creation, so the default name comes from native code; after
		// re-creation the name saved in onSaveInstanceState is restored instead.
		if(savedInstanceState == null){
			m_sFileName = NativeLibGmw8flce.GetNomeFileFCE();
		}else{
			m_sFileName = savedInstanceState.getString(SAVED_BUNDLE_FILENAME);
		}
		m_BtnSave.setOnClickListener(OnSaveOriBtnSaveClick);

		return l_RetView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    OnSingleClickListener OnSaveOriBtnSaveClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			final Activity host = ((Activity)v.getContext());
			//salvo con un dialog il nome con cui salvare il file
			AlertDialog.Builder DlgNewName = new AlertDialog.Builder(host);
			DlgNewName.setTitle(R.string.SaveOri_NewFileTit);
			DlgNewName.setView(v);
			DlgNewName.setMessage(R.string.SaveOri_NewFileMsg );

			LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																					   LinearLayout.LayoutParams.WRAP_CONTENT,
																					   0f);
			LinearLayout.LayoutParams lWidgetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																					LinearLayout.LayoutParams.MATCH_PARENT,
																					1f);
			// These margins are raw pixel values on the text field inside the dialog's vertical
			// layout.
			lWidgetParams.leftMargin = 5;
			lWidgetParams.rightMargin = 5;
			lWidgetParams.bottomMargin = 10;

			LinearLayout llayout = new LinearLayout(host);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(lContainerParams);

			LinearLayout wlayout = new LinearLayout(host);
			wlayout.setOrientation(LinearLayout.VERTICAL);
			wlayout.setLayoutParams(lContainerParams);

			llayout.addView(wlayout);

			// The field is final so the OK listener below can read the typed text when the button
			// is pressed.
			final GEditText lNewNameInput = new GEditText(host);
			lNewNameInput.setLayoutParams(lWidgetParams);

 			//aggiungo al layout dell'alertdialog l'area per l'input del nome
			wlayout.addView(lNewNameInput);
			DlgNewName.setView(llayout);
			DlgNewName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String l_sCalName = lNewNameInput.getText().toString();
					// An empty result means the name was rejected, and the validator has already
					// shown its own alert explaining why.
					String l_sConvertedName = CheckNewNameIsValid(l_sCalName,false);
					if(!l_sConvertedName.isEmpty()){
						// The converter is saved only when leggeEventCalib returns true, but the
						// dialog is dismissed for any accepted name.
						if(((JDlgUserCalibrationMain)getActivity()).leggeEventCalib()){
							NativeLibGmw2cogr.ConvCoord_SalvainFile(m_MainDlg.m_pConvCoord,
									 								l_sConvertedName);
						}
						dialog.dismiss();
					}
				}
			});
			DlgNewName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			DlgNewName.show();
		}
	};


/**
 * Returns the full path of a new .cal file, or an empty string after showing an alert. The name is
 * lowercased with the default locale, and one trailing ".fce" or ".fw1" is removed. It is then
 * rejected if it contains a path or wildcard character, or if the file already exists. For example
 * "Site1.FCE" becomes "<cal folder>/site1.cal", while "a.fw1.fce" keeps "a.fw1". The a_bMakeFolder
 * argument is not read here.
 */
String CheckNewNameIsValid(String a_sNewFileName, boolean a_bMakeFolder){
	AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(this.getView().getContext());
	l_DlgAlert.setTitle(R.string.app_name);
	l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);

	l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton );

	if(!a_sNewFileName.isEmpty()) {
		boolean validFilename = true;
		String l_sNewFileName = a_sNewFileName.toLowerCase(Locale.getDefault());
		//controllo che non venga inserita l'estensione del file
		if(l_sNewFileName.endsWith(".fce")) {
			l_sNewFileName = l_sNewFileName.substring(0,l_sNewFileName.length()-4);
		} else {
			if(l_sNewFileName.endsWith(".fw1")) {
				l_sNewFileName = l_sNewFileName.substring(0,l_sNewFileName.length()-4);
			}
		}
		for(int l_nPosCar=0; l_nPosCar < l_sNewFileName.length(); l_nPosCar++) {
			switch(l_sNewFileName.charAt(l_nPosCar)) {
				case '\\':
				case '/':
				case ':':
				case '*':
				case '?':
				case '\"':
				case '<':
				case '>':
				case '|':
					// The switch only sets the flag; the check right after the switch stops at the
					// first bad character.
					validFilename=false;
				default:
					break;
			}
			if(!validFilename) {
				l_DlgAlert.setMessage(R.string.ToastMsgInvalidChar);
				l_DlgAlert.create().show();
				return "";
			}
		}

		//controllo che non esista già un altro file con lo stesso nome
		String l_sFullPathName = NativeLibGdk1io.GetCalFolderNoSlash().concat("/").concat(l_sNewFileName).concat(".cal");
		File l_fFinalCal= new File(l_sFullPathName);
		if(l_fFinalCal.exists()) {
			l_DlgAlert.setMessage(R.string.ToastMsgFileExist);
			l_DlgAlert.create().show();
			return "";
		} else {
			//creo il file
			try {
				// Creating and then deleting the file checks that the path can actually be written
				// without leaving anything on disk; an IOException turns into the invalid-file
				// alert.
				l_fFinalCal.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				l_DlgAlert.setMessage(R.string.ToastMsgFileInvalid);
				l_DlgAlert.create().show();
				return "";
			}
			//alla fine cancello il file
			l_fFinalCal.delete();
			return l_sFullPathName;
		}

	}else{
		l_DlgAlert.setMessage(R.string.ToastMsgEmptyName);
		l_DlgAlert.create().show();
		return "";
	}
}

	@Override
	public void saveData() {

	}

	/**
	 * Holds the default or restored file name; it is written into the bundle on every
	 * onSaveInstanceState so it survives re-creation.
	 */
	String m_sFileName = "";
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVED_BUNDLE_FILENAME, m_sFileName);
	}

}
