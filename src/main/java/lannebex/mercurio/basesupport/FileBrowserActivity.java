/*
 * Hosts a FileBrowserDialog and turns its outcome into an activity result. onCreate reads the
 * title, the start folder and the extension filter from the intent, then sets the browser to file
 * or folder mode. It loads the start folder's entries and shows the first dialog. A choice is
 * returned through finishWith, and cancelling the dialog currently shown returns RESULT_CANCELED.
 */
package lannebex.mercurio.basesupport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Screen that lets the user pick a file (action "SelectFileAction", extensions from
 * "filterExtensions") or a folder ("SelectDirectoryAction") through a FileBrowserDialog, starting
 * in "startDirectoryPath". The choice comes back as "filePathRet" or "directoryPathRet" with
 * RESULT_OK; closing the dialog returns RESULT_CANCELED.
 */
public class FileBrowserActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("dialogTitle");
		if (title != null)
			setTitle(title);
		String start = intent.getStringExtra("startDirectoryPath");
		String[] extensions = intent.getStringArrayExtra("filterExtensions");
		// Without a start path the browser opens at the filesystem root.
		File startDir = new File(start != null ? start : "/");

		FileBrowserDialog browser = new FileBrowserDialog(this, startDir) {
			// The most recently built dialog; onCancel compares against it to ignore older lists.
			private Dialog shown;

			/**
			 * Opening a folder cancels the list shown and builds the next one, so only the cancel
			 * of the list still shown closes this screen.
			 */
			@Override
			public Dialog buildDialog() {
				shown = super.buildDialog();
				shown.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (dialog == shown) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				});
				return shown;
			}
		};
		// Any action other than SelectDirectoryAction, including none, puts the browser in file
		// mode.
		browser.setDirectoryMode("SelectDirectoryAction".equals(intent.getAction()));
		// Without a filter extra an empty array is passed instead of null.
		browser.setExtensions(extensions != null ? extensions : new String[0]);
		browser.loadEntries(startDir);
		browser.addFileListener(new FileBrowserDialog.OnFileChosen() {
			@Override
			public void onChosen(File pathname) {
				finishWith("filePathRet", pathname);
			}
		});
		browser.addDirectoryListener(new FileBrowserDialog.OnDirectoryChosen() {
			@Override
			public void onChosen(File pathname) {
				finishWith("directoryPathRet", pathname);
			}
		});
		// The dialog is not kept here; the override records it in shown.
		browser.buildDialog();
	}

	private void finishWith(String key, File pathname)
	{
		Intent result = new Intent();
		// The path is returned as File.getPath gives it, relative if the browser produced a
		// relative File.
		result.putExtra(key, pathname.getPath());
		setResult(RESULT_OK, result);
		finish();
	}
}
