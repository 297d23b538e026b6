/*
 * Saves the calibration conversion to a .cal file under a name the user types. The save button
 * opens a dialog with one edit field. On OK, validateAndBuildPath either shows an alert and
 * returns an empty string, or returns a full path, and only then is the native save called with
 * calibrationActivity.convCoordHandle. fileName is read from the conversion on first creation, or
 * from the saved state on recreation, and is written back in onSaveInstanceState.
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

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Calibration page that saves the conversion held by calibrationActivity.convCoordHandle to a .cal file in
 * the calibration folder.
 */
public class CalibrationSaveOriFragment extends BaseCalibrationFragment
{
	Button saveButton;
	String fileName = "";

	ThrottledClickListener saveClickListener =
		new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View v)
			{
				// The clicked button's context is cast to Activity, so the button must live in an
				// Activity context.
				final Activity activity = (Activity) v.getContext();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

				alertDialog.setTitle(R.string.SaveOri_NewFileTit);
				alertDialog.setView(v);
				alertDialog.setMessage(R.string.SaveOri_NewFileMsg);
				LinearLayout.LayoutParams paramsMM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
				// The edit field gets weight 1 with small side and bottom margins. The outer and
				// inner layouts use wrap-content height.
				final LinearLayout.LayoutParams paramsME = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				paramsME.leftMargin = 5;
				paramsME.rightMargin = 5;
				paramsME.bottomMargin = 10;
				LinearLayout pageView = new LinearLayout(activity);
				pageView.setOrientation(LinearLayout.HORIZONTAL);
				pageView.setLayoutParams(paramsMM);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(paramsMM);
				pageView.addView(layout);
				final GEditText editText = new GEditText(activity);
				editText.setLayoutParams(paramsME);
				layout.addView(editText);

				// This replaces the view set earlier, so the dialog shows only the horizontal
				// layout that holds the edit field.
				alertDialog.setView(pageView);

				alertDialog.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String filename = editText.getText().toString();
						String fullpath = validateAndBuildPath(filename, false);
						// An empty path means validateAndBuildPath has already shown an alert
						// explaining the rejection, so nothing is saved.
						if (!fullpath.isEmpty())
						{
							NativeLibGc2cogr.ConvCoord_SalvainFile(calibrationActivity.convCoordHandle, fullpath);
							dialog.dismiss();
						}
					}
				});
				alertDialog.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		};

	@Override
	public void commitPage()
	{

	}

	@Override
	public boolean canGoBack()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Must run first because it sets calibrationActivity, which is read below. The root view
		// it returns is not used; this page inflates its own layout.
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage_saveori, container, false);

		String fragmentTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " + getResources().getString(R.string.SaveOri_DlgTitle);
		getActivity().setTitle(fragmentTitle);

		saveButton = (Button) rootView.findViewById(R.id.saveori_btnSave);

		// A fresh start asks the conversion for its name. A recreation takes the value stored
		// under "sFileName" by onSaveInstanceState.
		if (savedInstanceState == null)
		{
			fileName = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(calibrationActivity.convCoordHandle);
		}
		else
		{
			fileName = savedInstanceState.getString("sFileName");
		}

		saveButton.setOnClickListener(saveClickListener);

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	/**
	 * Returns the .cal path to save to, or "" after showing an alert for an empty name, a
	 * forbidden character, an existing file or a file that cannot be created. It needs the
	 * fragment's view, because getView() supplies the dialog context.
	 */
	String validateAndBuildPath(String filename, boolean checkDir)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(getView().getContext());
		adb.setTitle(R.string.app_name);
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setPositiveButton(android.R.string.ok, cancelListener);

		if (filename.isEmpty()) // return if empty
		{
			adb.setMessage(R.string.ToastMsgEmptyName);
			adb.create().show();
			return "";
		}

		String lowerName = filename.toLowerCase(Locale.getDefault());
		// The check is case-insensitive because it runs on the lowercased name. The result also
		// stays lowercase: for example, "Site.GPO" becomes "site", and then "<cal
		// folder>/site.cal".
		boolean endsWithExt = lowerName.endsWith(".fce") || lowerName.endsWith(".fw1") || lowerName.endsWith(".gpf") || lowerName.endsWith(".gpo");
		if (endsWithExt)
		{
			lowerName = lowerName.substring(0, lowerName.length() - 4);
		}

		// check invalid char
		for (int i = 0; i < lowerName.length(); ++i)
		{
			boolean badChar;
			// Rejects the characters " * / : < > ? \ and |. The check runs after the extension is
			// stripped, so only the base name is tested.
			switch (lowerName.charAt(i))
			{
				case '\"':
				case '*':
				case '/':
				case ':':
				case '<':
				case '>':
				case '?':
				case '\\':
				case '|':
					badChar = true;
					break;
				default:
					badChar = false;
					break;
			}
			if (badChar)
			{
				adb.setMessage(R.string.ToastMsgInvalidChar);
				adb.create().show();
				return "";
			}
		}
		// The path is the calibration folder, a slash, the cleaned name and ".cal", whatever
		// extension was typed.
		String newFileName = NativeLibGdk1io.GetCalFolderNoSlash().concat("/").concat(lowerName).concat(".cal");
		// check if exist, and then create for verification

		File file = new File(newFileName);

		// An existing file is rejected rather than overwritten.
		if (file.exists())
		{
			adb.setMessage(R.string.ToastMsgFileExist);
			adb.create().show();
			return "";
		}

		try
		{
			// Creating the file tests that the name is usable in that folder. An IOException turns
			// into the invalid-file alert.
			file.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			adb.setMessage(R.string.ToastMsgFileInvalid);
			adb.create().show();
			return "";

		}
		// The test file is removed, so the path returned points to a file that does not exist yet.
		file.delete();
		return newFileName;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Stores fileName under the same key that onCreateView reads back.
		savedInstanceState.putString("sFileName", fileName);
	}

}
