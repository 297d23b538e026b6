/*
 * Creates a new ".txt" code file in the user folder, either empty or as a copy of an existing one.
 * The spinner lists the standard entry at position 0, followed by the user files, and is enabled
 * only when the copy option is chosen. The OK handler checks the name, makes the file and returns
 * it to the caller as "sFileName" with RESULT_OK. Cancel and back return RESULT_CANCELED.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GButtonBlu;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class JDlgCodeNewFile extends ActionBarActivity {
	protected GEditTxt 			nameEdit;
	protected RadioGroup 		createModeGroup;
	protected GSpinner			copySpinner;
	protected GButtonBlu		okButton;
	protected GButtonBlu		cancelButton;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_codemanager_newfile);
		
		nameEdit = (GEditTxt)findViewById(R.id.codenewfile_edtFile);
		createModeGroup = (RadioGroup)findViewById(R.id.codenewfile_radioGroupCreate);
		copySpinner = (GSpinner)findViewById(R.id.codenewfile_cmbCopy);
		okButton = (GButtonBlu)findViewById(R.id.codenewfile_btnOk);
		cancelButton = (GButtonBlu)findViewById(R.id.codenewfile_btnCanc);
		
		createModeGroup.setOnCheckedChangeListener(modeChangeListener);

		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		
		fillCopySpinner();
		// The default of empty mode with the spinner disabled is applied only on first creation,
		// not when the activity is rebuilt from saved state.
		if(savedInstanceState == null)
		{
			createModeGroup.check(R.id.codenewfile_radEmpty);
			copySpinner.setEnabled(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);	
	}
	
	RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(createModeGroup.getCheckedRadioButtonId() == R.id.codenewfile_radEmpty) {
				copySpinner.setEnabled(false);
			} else {
				copySpinner.setEnabled(true);
				// When copy mode is chosen with no item selected, the first item, the standard
				// entry, is selected so there is always a source.
				if(copySpinner.getSelectedItemPosition() < 0)
				{
					copySpinner.setSelection(0);
				}
			}
		}
	};
	
	View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String text = nameEdit.getText().toString();
			if(!text.isEmpty()) {
				// Rejects any name containing one of \ / : * ? " < > |, so "a/b" shows the
				// bad-name toast.
				if(!text.matches("(.*)[\\/:*?\"<>|](.*)")) {
					String folderName = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
					String nameFile = text.concat(".txt");
					File file = new File(folderName, nameFile);
					// An existing file of that name is never replaced; a toast reports that the
					// name is in use.
					if(!file.exists()) {
						boolean empty = (createModeGroup.getCheckedRadioButtonId() == R.id.codenewfile_radEmpty);
						if(empty) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								CustomToast.makeErrorToast(v.getContext(), R.string.ToastCodeCreateFileErr, Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							FileChannel sourceC = null;
						    FileChannel destinationC = null;
						    FileInputStream sourceFile = null;
						    FileOutputStream destinationFile = null;
							try {
								// Ottiene il percorso del file da copiare
								String sFile;
								// Position 0 is the standard entry, whose content comes from
								// DescrizionePun.txt in a separate folder, not from the user
								// folder.
								if(copySpinner.getSelectedItemPosition() == 0) {
									String copyFolderName = NativeLibGdk1io.GetComboFolderWthSlash();
									sFile = copyFolderName + "DescrizionePun.txt";
								} else {
									String copyFile = copySpinner.getSelectedItem().toString();
									// Other positions name a user file without its extension, so
									// "Alpha" is read from "<user folder>/Alpha.txt".
									String copyFolderName = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
									sFile = copyFolderName + copyFile;
									sFile = sFile + ".txt";
								}
								try {
									sourceFile = new FileInputStream(sFile);
									destinationFile = new FileOutputStream(file);
									sourceC = sourceFile.getChannel();
									destinationC = destinationFile.getChannel();
									// Copies sourceC.size() bytes into the destination starting at
									// offset 0, which makes the new file a full copy of the
									// source.
									destinationC.transferFrom(sourceC, 0, sourceC.size());
								} catch (IOException e) {
									CustomToast.makeErrorToast(v.getContext(), R.string.ToastCodeCreateFileErr, Toast.LENGTH_LONG).show();
									return;
								}
							} finally {
								// Closing each stream also closes the channel taken from it; this
								// runs on the error return too.
								if(sourceFile != null) {
									try {
										sourceFile.close();
									} catch (IOException e) {
										e.printStackTrace();
									}							
								}
								if(destinationFile != null) {
									try {
										destinationFile.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The name sent back includes ".txt", for example "Beta.txt". The manager
						// only checks for RESULT_OK and then reloads its list.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("sFileName", nameFile);
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} else {
						CustomToast.makeErrorToast(v.getContext(), R.string.ToastCodeFileNameUsed, Toast.LENGTH_LONG).show();
					}
				} else {
					CustomToast.makeErrorToast(v.getContext(), R.string.ToastCodeErrFileName, Toast.LENGTH_LONG).show();
				}
			} else {
				CustomToast.makeErrorToast(v.getContext(), R.string.ToastCodeErrFileName, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
	};
	
	public void fillCopySpinner() {
		String folderName = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
		File folder = new File(folderName);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
		//Inserisco il codice Standard
		String s = getResources().getString(R.string.CodeManager_Standard);
		// The standard entry is always added first, which is what makes position 0 mean the
		// standard file in the OK handler.
		adapter.add(s);
		
		if(folder.exists()) {
			String[] files = folder.list(new FilenameFilter() {	
				@Override
				public boolean accept(File dir, String name) {
					File file = new File(dir, name);
					if (!file.canRead())
						return false;
					
					return name.toLowerCase(Locale.getDefault()).endsWith(".txt");
				}
			});
			for(String file : files) {	
				String name = file.substring(0, file.length() - 4);
				adapter.add(name);
			}
		}
		
		copySpinner.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports a cancel, so the manager does not reload its list.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
