/*
 * Lets the user pick the job file to open, optionally first asking whether to save the current
 * file, and returns the choice to the caller as a result. `onCreate` registers with the native
 * side and reads the `bNew` and `bSave` extras. It then shows the save prompt or goes straight to
 * `chooseFile`. That method either starts `JDlgNewFileName` with request code 551 or shows a file
 * browser on the job folder. Both paths record the picked name under "LastJobUsed" in the ini and
 * end in `finishWithFileAndCloudId`, which returns sFileName, bNew and iCloudId. `onDestroy`
 * unregisters the native handle.
 */
package lannebex.mercurio.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;

public class JWizardOpenFile extends ActionBarActivity implements ICadInterface {

    /**
     * Set from the "bNew" extra; it decides whether chooseFile asks for a new name or browses, and
     * it is echoed back in the result.
     */
    private boolean isNew;

    /**
     * Zero means not registered; onDestroy uses this to avoid unregistering twice.
     */
    private long handle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = RegMySelf(this.hashCode());
        Intent intent = getIntent();
        this.isNew = intent.getBooleanExtra("bNew", false);
        // Defaults to true, so a caller that omits "bSave" gets the save prompt.
        boolean askForSave = intent.getBooleanExtra("bSave", true);
        if (askForSave) {
            askToSave();
        } else {
            chooseFile();
        }
    }

    private void askToSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so the dialog can only be closed through one of its three buttons;
        // Cancel ends the wizard with RESULT_CANCELED.
        builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setTitle(R.string.TitWarning)
                .setMessage(R.string.fileOpen_msgSave)
                .setNeutralButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).setNegativeButton(R.string.fileOpen_dontSave, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // Declining to save on the first prompt leads to a second
                                   // confirmation instead of going straight to file selection.
                                   askToSaveAgain();
                               }
                           }).setPositiveButton(R.string.fileOpen_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAndChooseFile();
            }
        });
        builder.show();
    }

    private void askToSaveAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setTitle(R.string.TitWarning)
                .setMessage(R.string.fileOpen_msgDoSave)
                .setNeutralButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).
                setNegativeButton(R.string.fileOpen_dontSave,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          // Only a second refusal continues without saving.
                                          chooseFile();
                                      }
                                  }).
                setPositiveButton(R.string.fileOpen_save,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          saveAndChooseFile();
                                      }
                                  });
        builder.show();
    }

    private void chooseFile() {
        if (isNew) {
            openNewFileName();
        } else {
            openFileBrowser();
        }
    }

    private void openNewFileName() {
        Intent newFileIntent = new Intent(JWizardOpenFile.this, JDlgNewFileName.class);
        newFileIntent.putExtra("OnlyNameFile", false);
        // Request code 551 is the one onActivityResult checks for this dialog's reply.
        startActivityForResult(newFileIntent, 551);
    }

    private void openFileBrowser() {
        final String jobFolderName = NativeLibGdk1io.GetJobFolderNoSlash();
        // Only files with these four extensions are offered.
        String[] possibleExtensions = {".fce", ".fw1", ".gpf", ".gpo"};
        File defaultFolder = new File(jobFolderName);
        FileBrowserDialog fileBrowser = new FileBrowserDialog(this, defaultFolder);
        fileBrowser.setDirectoryMode(false);
        fileBrowser.setExtensions(possibleExtensions);
        fileBrowser.loadEntries(defaultFolder);
        fileBrowser.addFileListener(new FileBrowserDialog.OnFileChosen() {
            @Override
            public void onChosen(File file) {
                // A missing or unreadable selection does nothing, and the wizard does not finish.
                if (file.exists() && file.canRead()) {
                    // The substring below assumes fullPath starts with the job folder plus a
                    // slash. For example, folder "/x/Jobs" and file "/x/Jobs/a/b.fce" give
                    // "a/b.fce".
                    String fullPath = file.toString();
                    // Stored relative to the job folder
                    String fileName = fullPath.substring(jobFolderName.length() + 1);
                    NativeLibGdk1io.WriteStringValueInIni("MeridCantiereParams", "LastJobUsed", fileName);
                    finishWithFile(file.getAbsolutePath());
                }
            }
        });
        fileBrowser.show();
    }

    private void saveAndChooseFile() {
        // Saves under the file's current name before choosing, so the open file's edits are
        // written out first.
        NativeLibGmw8flce.SalvaFileFCE(NativeLibGmw8flce.GetNomeFileFCE(), true);
        chooseFile();
    }

    private void finishWithFile(String fileName) {
        // A file picked in the browser has no cloud id, so -1 is returned, the same default used
        // when reading iCloudId back.
        finishWithFileAndCloudId(fileName, -1);
    }

    private void finishWithFileAndCloudId(String fileName, long cloudId) {
        // Resets the current file through the native library before the result is returned.
        NativeLibGmw8flce.ResetFile();
        Intent intentData = new Intent();
        intentData.putExtra("sFileName", fileName);
        intentData.putExtra("bNew", isNew);
        intentData.putExtra("iCloudId", cloudId);
        setResult(RESULT_OK, intentData);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 551) {
            if (resultCode == RESULT_OK) {
                // newPrj is stored in the ini as-is and also joined to the job folder, so "job1"
                // becomes the job folder path followed by "/job1".
                String newPrj = data.getStringExtra("sNameProfile");
                long cloudId = data.getLongExtra("iCloudId", -1);
                NativeLibGdk1io.WriteStringValueInIni("MeridCantiereParams", "LastJobUsed", newPrj);
                String fullFile = NativeLibGdk1io.GetJobFolderNoSlash() + "/" + newPrj;
                finishWithFileAndCloudId(fullFile, cloudId);
            } else {
                // Any non-OK reply from the name dialog cancels the whole wizard.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        // Reached for every request code, including 551.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handle != 0) {
            UnregMySelf(handle);
        }
        handle = 0;
    }

    @Override
    public void showToast(final String message) {
        // Posting to the UI thread lets this method be called from any thread; the text is shown
        // as a long error toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeErrorTextToast(JWizardOpenFile.this, message,
                                               Toast.LENGTH_LONG).show();
            }
        });
    }

    public native void UnregMySelf(long handle);
    public native long RegMySelf(int hashCode);
}
