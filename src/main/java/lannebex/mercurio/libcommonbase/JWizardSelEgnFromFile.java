/*
 * Runs a two-step wizard. A picker chooses an FCE file, the file is loaded into a native data
 * object, and a tree dialog picks one or several EGN from it. onActivityResult moves to the next
 * step, or goes back to the picker when loading fails or the tree dialog is cancelled. The result
 * goes back to the caller as "pEgn" or "vEgn", and onExit unregisters the CAD handle.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * wizard class loads a FCE file and allows selecting EGN inside it
 */
public class JWizardSelEgnFromFile extends ActionBarActivity implements ICadInterface {
	private static final int REQ_IMPORT = 744;		// request code of the file selection
	private static final int REQ_SEL_EGN = 745;		// request code of the egn selection

	protected long cadHandle;			// handle returned by Cad_RegMySelf
	private boolean singleSelection;	// flag to check single/multiple egn selection

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Single selection is the default when the caller gives no "bSingle" extra; the flag goes
		// to the tree dialog and decides which result extra is read.
		singleSelection = this.getIntent().getBooleanExtra("bSingle", true);
		startFileImport();
		// Registering after the picker starts is enough, because the handle is first used by
		// LoadDatiLib when the picker's result arrives.
		cadHandle=Cad_RegMySelf(hashCode());
	}

	/**
	 * let user select the file to import
	 */
	private void startFileImport() {
		Intent intent=new Intent(this, JDlgImportExport.class);
		intent.putExtra("FileType", JDlgImportExport.FileType.eFileTypeFCE.fileTypeCode);
		intent.putExtra("ImportMode", true);
		startActivityForResult(intent, REQ_IMPORT);
	}
	private void launchPunTreeDialog(long meridDati) {
		Intent i=new Intent(this, JDlgSelPunTree.class);
		i.putExtra("pMeridDati", meridDati);
		i.putExtra("bSingleSelection", singleSelection);
		startActivityForResult(i, REQ_SEL_EGN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode==REQ_IMPORT) {
			if (resultCode==Activity.RESULT_OK) {
				String pFile=intent.getStringExtra("SelFilePath");
				
				long meridDati=NativeLibGmw8flce.CreateMeridDatiLib();
				// If loading fails, the user is sent back to the picker to choose another file.
				if (NativeLibGmw8flce.LoadDatiLib(meridDati, cadHandle, pFile)) {
					launchPunTreeDialog(meridDati);
				}
				else {
					startFileImport();
				}
			}
			else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
		else if (requestCode==REQ_SEL_EGN) {
			if (resultCode==Activity.RESULT_OK) {
				if (singleSelection) {
					long choosenEgn=intent.getLongExtra("pEgnSel", 0);
					
					// A zero handle means nothing was chosen, so the wizard ends as cancelled.
					if (choosenEgn==0) {	// nothing selected
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					else {
						Intent egnIntent=new Intent();
						egnIntent.putExtra("pEgn", choosenEgn);
						
						setResult(Activity.RESULT_OK, egnIntent);
						finish();				
					}					
				}
				else {
					@SuppressWarnings("unchecked")
					ArrayList<Long> egnList = (ArrayList<Long>) intent.getSerializableExtra("vEgnSel");
					
					if (egnList.isEmpty()) {	// nothing selected
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					else {
						Intent egnIntent=new Intent();
						egnIntent.putExtra("vEgn", egnList);
						
						setResult(Activity.RESULT_OK, egnIntent);
						finish();
					}					
				}
			}
			else {
				// Cancelling the tree dialog starts again from file selection instead of ending
				// the wizard.
				startFileImport();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}	

	@Override
	protected void onExit() {
		Cad_UnregMySelf(cadHandle);
		// The handle is zeroed so that it is not kept after unregistering.
		cadHandle=0;
		super.onExit();
	}

	@Override
	public void showToast(final String message) {
		// The toast is built and shown on the UI thread, whatever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeErrorTextToast(JWizardSelEgnFromFile.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// native CAD registration
	public native long Cad_RegMySelf(int hashcode);
	public native void Cad_UnregMySelf(long _cadHandle);
}
