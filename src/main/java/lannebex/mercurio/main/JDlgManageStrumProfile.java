/*
 * Lets the user pick, create, edit or delete a strum profile stored as a .dat file in the user
 * profile folder, or copy one from the predefined templates, and returns the chosen name to the
 * caller. fillProfileList reads the folder into the single-choice list and checks the row named by
 * selectedProfile, which comes from the launching intent's "sNameProfile" extra or from saved
 * state. selectItem keeps Delete and Edit disabled for the row matching the StrumPrfl_VisualPrfl
 * string. New, Edit and template copies all open JDlgUserProfileMain under request code 100, and
 * an OK result refills the list with the returned name checked; the template browser runs first
 * under request code 102.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.profilistrum.JDlgUserProfileMain;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JDlgManageStrumProfile extends ActionBarActivity {

	private Button btnFromPred;
	private Button btnUse;
	private Button btnNew;
	private Button btnEdit;
	private Button btnDel;
	private ListView listStrum;
	/**
	 * Profile name without its .dat extension; read on create, overwritten by Use, Edit and an OK
	 * result from request 100, and written to saved state.
	 */
	private String selectedProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_strumprofiles);

		btnFromPred = (Button) findViewById(R.id.StrumPrflBtnFromPred);
		btnUse = (Button) findViewById(R.id.StrumPrflBtnUse);
		btnNew = (Button) findViewById(R.id.StrumPrflBtnNew);
		btnEdit = (Button) findViewById(R.id.StrumPrflBtnEdit);
		btnDel = (Button) findViewById(R.id.StrumPrflBtnDel);
		listStrum = (ListView) findViewById(R.id.StrumPrflListStru);

		btnFromPred.setOnClickListener(predefClickListener);
		btnNew.setOnClickListener(newClickListener);
		btnUse.setOnClickListener(useClickListener);
		btnDel.setOnClickListener(deleteClickListener);
		btnEdit.setOnClickListener(editClickListener);
		listStrum.setOnItemClickListener(itemClickListener);
		listStrum.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// A fresh start takes the name from the caller's intent extras; a recreated activity takes
		// it from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			selectedProfile = extras.getString("sNameProfile");
		}
		else
		{
			selectedProfile = savedInstanceState.getString("sNameProfile");
		}

		fillProfileList(selectedProfile);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Kept across recreation so that fillProfileList can check the same profile again.
		savedInstanceState.putString("sNameProfile", selectedProfile);
		super.onSaveInstanceState(savedInstanceState);
	}

	// Fills the list with the user profiles (.dat files) and checks the current one
	void fillProfileList(String currentProfile) {

		String Docsdirectory = NativeLibGdk1io.GetProfileUserFolderWthSlash();
		File directory = new File(Docsdirectory);

		List<String> ListData = new ArrayList<String>();

		// When the folder does not exist no adapter is set, so the list stays empty on first
		// creation.
		if (directory.exists()) {
			// Only readable files whose lowercased name ends in .dat pass, so "Rock.DAT" is
			// accepted as well as "Rock.dat".
			String[] directoryListing = directory.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					File sel = new File(dir, name);
					if (!sel.canRead())
						return false;

					String lc = name.toLowerCase(Locale.getDefault());
					if (lc.endsWith(".dat"))
						return true;
					else
						return false;
				}
			});


			for (String filePath : directoryListing) {
				// Drops the last four characters, the extension the filter guarantees, so
				// "Rock.DAT" is shown as "Rock".
				ListData.add(filePath.substring(0, filePath.length() - 4));
			}

			// simple_list_item_activated_1 highlights the checked row, matching the single-choice
			// mode set in onCreate.
			ListAdapter lAda = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_activated_1,
					(ArrayList<String>) ListData);
			listStrum.setAdapter(lAda);

			// Each row equal to currentProfile is checked; with single choice only one stays
			// checked, and a null currentProfile matches no row.
			int cnt = listStrum.getCount();
			for (int i = 0; i < cnt; i++) {

				if (listStrum.getItemAtPosition(i).toString()
						.equals(currentProfile)) {
					listStrum.setItemChecked(i, true);
					listStrum.setSelection(i);
					// Also sets Delete and Edit for the matched row, since a row checked in code
					// fires no item click.
					selectItem(i);
				}
			}
		}
	}

	/**
	 * Checks the row and disables Delete and Edit when its text equals the StrumPrfl_VisualPrfl
	 * resource string, enabling both for any other row; called from list clicks and from
	 * fillProfileList.
	 */
	private void selectItem(int position) {
		listStrum.setItemChecked(position, true);
		if (listStrum.getItemAtPosition(position).toString()
				.equals(getResources().getString(R.string.StrumPrfl_VisualPrfl))) {
			btnDel.setEnabled(false);
			btnEdit.setEnabled(false);
		} else {
			btnDel.setEnabled(true);
			btnEdit.setEnabled(true);
		}
	}

	/**
	 * Opens FileBrowserActivity on the predefined profile folder showing only .dat files; the
	 * chosen path comes back in onActivityResult under request code 102.
	 */
	ThrottledClickListener predefClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			Intent it = new Intent(JDlgManageStrumProfile.this,
					FileBrowserActivity.class);
			it.setAction("SelectFileAction");
			it.putExtra("dialogTitle", 
					getResources().getString(R.string.StrumPrfl_PredefTitle));
			it.putExtra("startDirectoryPath", 
					NativeLibGdk1io.GetProfilePredefFolderWthSlash());
			it.putExtra("showCannotRead", 
					false);
			it.putExtra("filterExtensions", 
					new String[] {".dat"});
			startActivityForResult(it, 102);
		}

	};

	ThrottledClickListener newClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The native call runs before JDlgUserProfileMain opens with an empty "sFileName",
			// which is what distinguishes New from Edit; the result arrives under request code
			// 100.
			NativeLibGmw8flce.CreateMeridDati();
			Intent it = new Intent(JDlgManageStrumProfile.this,
					JDlgUserProfileMain.class);
			it.putExtra("sFileName", "");
			startActivityForResult(it, 100);
		}
	};

	ThrottledClickListener useClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {

			// INVALID_POSITION means no row is checked, which shows an error toast instead of
			// returning.
			int position = listStrum.getCheckedItemPosition();
			if (position != ListView.INVALID_POSITION) {

				Intent data = new Intent();
				selectedProfile = listStrum.getItemAtPosition(position)
						.toString();
				data.putExtra("StrumPrflSelected", selectedProfile);

				// The native user profile gets the chosen name and loads it before the activity
				// finishes with RESULT_OK and the name under "StrumPrflSelected".
				long ptmp = NativeLibGmw8flce.GetUserProf();
				NativeLibGmw2scom.UserProfile_SetProfileName(ptmp,
						selectedProfile);
				NativeLibGmw2scom.UserProfile_LoadProfile(ptmp, false);

				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				CustomToast
						.makeErrorTextToast(
								JDlgManageStrumProfile.this,
								getResources().getString(R.string.StrumPrfl_MsgNoPrflSel),
								Toast.LENGTH_LONG).show();
			}

		}
	};

	ThrottledClickListener deleteClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int position = listStrum.getCheckedItemPosition();
			if (position != ListView.INVALID_POSITION) {
				AlertDialog.Builder Res = new AlertDialog.Builder(
						JDlgManageStrumProfile.this);

				// Not cancelable, so the dialog closes only through Yes or No.
				Res.setCancelable(false);
				Res.setTitle(R.string.TitWarning);
				Res.setIcon(android.R.drawable.ic_dialog_alert);
				Res.setMessage(R.string.MsgDelProfile);

				Res.setPositiveButton(R.string.MsgResYes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The checked position is read again at confirmation time and
								// unchecked before the row is removed.
								int position = listStrum
										.getCheckedItemPosition();
								listStrum.setItemChecked(position, false);

								String dirDat = NativeLibGdk1io.GetProfileUserFolderWthSlash();
								// The path is rebuilt from the row text plus ".dat" in the user
								// folder; the row is removed from the adapter only if that file
								// existed.
								String datFileNameemp = listStrum
										.getItemAtPosition(position)
										.toString() + ".dat";
								String filnam = dirDat + datFileNameemp;

								File file = new File(filnam);
								if (file.exists()) {
									file.delete();

									ArrayAdapter listAdapter = (ArrayAdapter<String>) listStrum
											.getAdapter();
									// ArrayAdapter.remove drops the first item equal to the given
									// string, and notifyDataSetChanged redraws the list.
									listAdapter.remove(listAdapter
											.getItem(position));
									listAdapter.notifyDataSetChanged();
								}

							}
						});

				// No only closes the dialog and leaves the file and list unchanged.
				Res.setNegativeButton(R.string.MsgResNo,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				AlertDialog dialog = Res.create();
				dialog.show();

			} else {
				CustomToast
						.makeErrorTextToast(
								JDlgManageStrumProfile.this,
								getResources().getString(R.string.StrumPrfl_MsgNoPrflSel),
								Toast.LENGTH_LONG).show();

			}

		}
	};

	ThrottledClickListener editClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {

			// Edit opens JDlgUserProfileMain on the checked name; request code 100 refills the
			// list when it returns OK.
			int position = listStrum.getCheckedItemPosition();
			if (position != ListView.INVALID_POSITION) {
				selectedProfile = listStrum.getItemAtPosition(position)
						.toString();

				Intent it = new Intent(JDlgManageStrumProfile.this,
						JDlgUserProfileMain.class);
				it.putExtra("sFileName", selectedProfile);
				startActivityForResult(it, 100);
			} else {
				CustomToast
						.makeErrorTextToast(
								JDlgManageStrumProfile.this,
								getResources().getString(R.string.StrumPrfl_MsgNoPrflSel),
								Toast.LENGTH_LONG).show();

			}
		}
	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			selectItem(position);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED and no data; false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button behaves like Back.
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the JDlgUserProfileMain result: its "sFileName" extra becomes the
		// selected profile and the list is rebuilt with that row checked.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				String sNewProfileFromPredef = data.getStringExtra("sFileName");
				selectedProfile = sNewProfileFromPredef;

				fillProfileList(sNewProfileFromPredef);
			}
		}
		else if (requestCode == 102)
		{
			if(resultCode == Activity.RESULT_OK){
				String filePath = data.getStringExtra("filePathRet");
				// Strips the predefined folder prefix, trailing slash included, from the returned
				// path, e.g. "/p/predef/" and "/p/predef/Basic.dat" give "Basic.dat", which is
				// then opened in JDlgUserProfileMain flagged with isFromPredef.
				String sNewProfileFromPredef = filePath.substring(NativeLibGdk1io.GetProfilePredefFolderWthSlash().length());
				
				Intent it = new Intent(JDlgManageStrumProfile.this,	JDlgUserProfileMain.class);
				it.putExtra("sFileName", sNewProfileFromPredef);
				it.putExtra("isFromPredef", true);
				startActivityForResult(it, 100);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
