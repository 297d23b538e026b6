/*
 * Lets the user import distances between fiducial points into the current Cts, either by querying
 * a web service for every pair of loaded points or by reading a chosen .dis file from a folder.
 * The OK button starts DownloadTask or ImportTask; each shows a shared wait dialog, loads the
 * point list and a converter through the native wrappers in the background, then hands both to
 * importFiducPoints, which writes matching pairs as Cts distances. The conflict radio group
 * decides, inside findOrCreateDistance, whether a duplicate is updated, added again or skipped.
 * Counts are left in internetCount or fileCount for the UI-thread callbacks, which report them and
 * close the activity with RESULT_OK.
 */
package lannebex.mercurio.pregeo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings({"rawtypes"})
public class JDlgPregeoDistImport extends ActionBarActivity {
	protected RadioGroup radioGroupFrom;
	protected RadioButton radFromInternet;
	protected RadioButton radFromDis;
	protected EditText edtPath;
	protected Spinner cmbFile;
	protected RadioGroup radioGroupConflict;
	protected RadioButton radUpdate;
	protected RadioButton radSkip;
	protected RadioButton radAdd;
	protected Button btnPath;
	protected Button btnOk;
	protected Button btnCanc;
	// Created in each task's onPreExecute and dismissed in its finish handler, so only one task's
	// dialog is tracked at a time.
	private CancelableProgressDialog waitDialog;
	
	// Bundle keys; fromKey holds 0 for the internet source and 1 for the disk source, as written
	// by onSaveInstanceState.
	public final String fromKey = "iFrom";
	public final String pathKey = "sPath";
	public final String fileKey = "iFile";

	boolean active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpg_activity_mercurio_dist_import);

		// Keeps the keyboard hidden when the screen opens even though edtPath is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		radioGroupFrom	=	findViewById(R.id.distimport_radioGroupFrom);
		int idDistimport_radFromInternet = R.id.distimport_radFromInternet;
		radFromInternet	=	findViewById(idDistimport_radFromInternet);
		radFromDis		=	findViewById(R.id.distimport_radFromDis);
		edtPath			=	findViewById(R.id.distimport_edtPath);
		cmbFile			=	findViewById(R.id.distimport_cmbFile);
		radioGroupConflict	=	findViewById(R.id.distimport_radioGroupConflict);
		radUpdate		=	findViewById(R.id.distimport_radUpdate);
		radSkip			=	findViewById(R.id.distimport_radSkip);
		radAdd			=	findViewById(R.id.distimport_radAdd);
		btnPath			=	findViewById(R.id.distimport_btnPath);
		btnOk			=	findViewById(R.id.distimport_btnOk);
		btnCanc			=	findViewById(R.id.distimport_btnCanc);

		// The listener is set before the initial check below so that checking a button also
		// enables or disables the path button and file spinner.
		radioGroupFrom.setOnCheckedChangeListener(fromListener);
		btnPath.setOnClickListener(pathClickListener);
		btnOk.setOnClickListener(okClickListener);
		btnCanc.setOnClickListener(cancelClickListener);

		if (savedInstanceState != null) {
			int n = savedInstanceState.getInt(fromKey);
			// Any saved value other than 0 selects the disk source, matching the 0/1 encoding in
			// onSaveInstanceState.
			radioGroupFrom.check(n == 0? idDistimport_radFromInternet:R.id.distimport_radFromDis);
			String path = savedInstanceState.getString(pathKey);
			edtPath.setText(path);
			n = savedInstanceState.getInt(fileKey);
			cmbFile.setSelection(n);
		}
		else {
			// Because fromListener is already attached, this check also disables btnPath and
			// cmbFile on first start.
			radioGroupFrom.check(R.id.distimport_radFromInternet);

			File externDir = Environment.getExternalStorageDirectory();
			String path = externDir.getAbsolutePath();
			// Default folder under external storage where .dis files are looked for.
			path = path + "/Mercurio/Documenti/Import";
			edtPath.setText(path);
		}
		
		// Runs after edtPath is filled, since fillFileList reads its folder from that field.
		fillFileList();
	}
	
	RadioGroup.OnCheckedChangeListener fromListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Disk-only controls are enabled only while the disk source is selected.
			if (checkedId ==  R.id.distimport_radFromInternet) {
				btnPath.setEnabled(false);
				cmbFile.setEnabled(false);
			}
			else if (checkedId ==  R.id.distimport_radFromDis) {
				btnPath.setEnabled(true);
				cmbFile.setEnabled(true);
			}
		}
	};

	ThrottledClickListener pathClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
		}
	};

	ThrottledClickListener okClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The selected source decides which background task runs; with neither checked nothing
			// happens.
			if (radioGroupFrom.getCheckedRadioButtonId() == R.id.distimport_radFromInternet) {
				new DownloadTask().execute();
			}
			else if (radioGroupFrom.getCheckedRadioButtonId() ==  R.id.distimport_radFromDis) {
				new ImportTask().execute();
			}
		}
	};

	ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Cancel ends the activity without importing, the same as the back key and the home
			// button.
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	// Fills the spinner with the readable files in edtPath whose names end in .dis in any letter
	// case, shown without the extension; if the folder does not exist the spinner keeps its
	// current adapter, which on first start means an empty spinner that ImportTask reports as
	// having no files.
	protected void fillFileList() {
		String path = edtPath.getText().toString();
		File dir = new File(path);
		File[] files;
		
		if (dir.exists()){
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name){
					File file = new File(dir, name);
					if (!file.canRead()) return false;
					String lowerName = name.toLowerCase(Locale.getDefault());
					return lowerName.endsWith(".dis");
				}
			};	
			String[] innerFiles = dir.list(filter);
			// File.list returns null when the folder cannot be read, so an empty array gives an
			// empty list.
			if (innerFiles == null) innerFiles = new String[0];
			files = new File[innerFiles.length];
			
			for (int i = 0; i < innerFiles.length; i++)
				files[i] = new File(innerFiles[i]);

			List<String> list = new ArrayList<String>();
			String addString;

			for (File file : files) {
				addString = file.getName();
				String ext = ".dis";
				// The filter guarantees the four-character suffix, so e.g. "Rilievo.DIS" becomes
				// "Rilievo"; importFromFile appends ".dis" again to rebuild the path.
				addString = addString.substring(0, addString.length() - ext.length());
				list.add(addString);
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cmbFile.setAdapter(dataAdapter);
		}
	}
	
	// Imports the file selected in cmbFile; bImport is decided in onPreExecute on the UI thread,
	// which AsyncTask runs before doInBackground, so a failed check makes the background step
	// return false without touching the native code.
	private class ImportTask extends AsyncTask<String, Void, Boolean> {
		
		private boolean bImport = true;

		@Override
		protected Boolean doInBackground(String... params) {
			Thread.currentThread().setName("DistTaskImport");
			if(bImport)
				return importFromFile();
			else
				return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onImportFinished(result);
		}

		@Override
		protected void onPreExecute() {
			bImport = true;
			// An empty spinner and a missing selection each show their own error and block the
			// import.
			if (cmbFile.getCount() == 0) {
				CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpNoFileDis, Toast.LENGTH_LONG).show();
				bImport = false;
			}
			if (cmbFile.getSelectedItemPosition() == -1) {
				CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpNoFileSel, Toast.LENGTH_LONG).show();
				bImport = false;
			}
			if(bImport)
				CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpWait, Toast.LENGTH_LONG).show();
			// The dialog is created on every run so onImportFinished always has one to dismiss.
			waitDialog = new CancelableProgressDialog(JDlgPregeoDistImport.this);

			waitDialog.setTitle(R.string.ImportDis_WaitTitle);
			waitDialog.setMessage(getResources().getString(R.string.ImportDis_WaitMsg));
			waitDialog.show();
		}
		
		/**
		 * When checks failed only the dialog is closed; on success the count or a no-distances
		 * message is shown and the activity finishes with RESULT_OK; on a file load failure an
		 * error is shown and the screen stays open for another try.
		 */
		protected void onImportFinished(Boolean result) {
			waitDialog.dismiss();
			if (bImport) {
				if (result) {
					if (fileCount > 0) {
						// fileCount was set by importFromFile on the background thread and is read
						// here after it has finished.
						String msg = String.format(Locale.US, getResources().getString(R.string.ToastMsgDistImpNumber), fileCount);
						CustomToast.makeErrorTextToast(JDlgPregeoDistImport.this, msg, Toast.LENGTH_LONG).show();
					}	
					else {
						CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpNoDist, Toast.LENGTH_LONG).show();
					}	
					setResult(RESULT_OK);
					finish();
				}
				else {
					CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpFileErr, Toast.LENGTH_LONG).show();
				}	
			}	
		}
	}	
	
	// Queries the web service for every point pair in the background and reports the number of
	// distances written.
	private class DownloadTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			Thread.currentThread().setName("DistTaskDownload");
			return importFromInternet();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onDownloadFinished(result);
		}

		@Override
		protected void onPreExecute() {
			waitDialog = new CancelableProgressDialog(JDlgPregeoDistImport.this);
			waitDialog.setTitle(R.string.DwnldDis_WaitTitle);
			waitDialog.setMessage(getResources().getString(R.string.DwnldDis_WaitMsg));
			waitDialog.show();
		}
		
		/**
		 * importFromInternet is true only when internetCount is above zero, so the no-distances
		 * message covers both failed downloads and pairs with no data.
		 */
		protected void onDownloadFinished(Boolean result) {
			waitDialog.dismiss();
			if (result) {
				String msg = String.format(Locale.US, getResources().getString(R.string.ToastMsgDistImpNumber), internetCount); 
				CustomToast.makeErrorTextToast(JDlgPregeoDistImport.this, msg, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
			else {
				CustomToast.makeErrorToast(JDlgPregeoDistImport.this, R.string.ToastMsgDistImpNoDist, Toast.LENGTH_LONG).show();
			}	
		}
	}	

	// Returns the response body only for HTTP 200 with an entity; any other status, a missing body
	// or an exception gives an empty string, which callers treat as no data.
	private String downloadText(String url){
	    HttpClient httpclient = new DefaultHttpClient();
	    String body = "";
		
	    try{
	        HttpResponse response = httpclient.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            HttpEntity entity = response.getEntity();
	            if(entity != null) {
	                body = EntityUtils.toString(entity);
	            }	
	        }
	    }catch(Exception e){
	    	String msg = e.getLocalizedMessage();
	    	String msgTotal = e.getMessage();
	    	e.printStackTrace();
			// Both messages are logged only when the localized message is present and non-empty;
			// the stack trace is printed in every case.
			if(msg != null && !msg.isEmpty()){
        		Log.e("Mercurio", msg);
        		Log.e("Mercurio", msgTotal);
			}	
            return "";
	    }

	    return body;
	}	
	
	// Running total for one internet import, reset at the start of importFromInternet and read by
	// onDownloadFinished.
	int internetCount = 0;
	
	private boolean loadDistancesFromInternet(long convalliDist, String codice1, String foglio1, String mappa1, String codice2, String foglio2, String mappa2) {
		String internetText;
		long nTipologia=2;
	    // Clears the converter's temporary distances so each pair's results start from an empty
	    // state and earlier pairs are not re-imported.
	    NativeLibGmw5stct.ConvFileDist_ClearTempDist(convalliDist);

		// All three fields of the first point must be non-empty; otherwise no request is made and
		// false is returned.
		if (!codice1.isEmpty() && !foglio1.isEmpty() && !mappa1.isEmpty()) {
			String param = "codice=" + codice1 + "&foglio=" + foglio1 + "&pf=" + mappa1 + "&codice2=" + codice2 + "&pf2=" + mappa2 + "&foglio2=" + foglio2 + "&distanze=1";
			// The same query fields are passed to MyCryptExecute and its result is sent as the
			// prot parameter alongside them.
			String task = NativeLibGmw5stct.MyCryptExecute(param);
			String prot = "&prot=" + task;
            String url = "http://www.tafservice.example/tafservice/tafservice.php?tipo=" + String.valueOf(nTipologia) + "&codice=" + codice1 + "&foglio=" + foglio1 + "&pf=" + mappa1 + "&codice2=" + codice2 + "&pf2=" + mappa2 + "&foglio2=" + foglio2 + "&distanze=1" + prot;
	        internetText = downloadText(url);
	        if (internetText.isEmpty())
	        	return false;
	        else {
	        	// The downloaded text is loaded into the converter together with the first point's
	        	// foglio and codice.
	        	return NativeLibGmw5stct.ConvFileDist_CaricaDatiInternet(convalliDist, internetText, foglio1, codice1);
	        }	
		}
		return false;
	}
	
	// Returns the distance record to write, or 0 to leave it alone; a record matches when attoAgg
	// is equal and the names form the same pair in either order, so (P1,P2) matches (P2,P1). With
	// Update the first match is reused, with Add a new record is appended, with Skip the scan
	// continues and 0 is returned if anything matched; with no match a new record is always
	// appended.
	private long findOrCreateDistance(String nome1, String nome2, String attoAgg) {
		long cts = NativeLibGmw8flce.GetCCts();
		boolean found = false;
		String name1;
		String name2;
		for (int i =0; i < NativeLibGmw3dtct.Cts_GetDistanzaArSize(cts); i++) {
			long distanza = NativeLibGmw3dtct.Cts_GetDistanzaAt(cts, i);
			name1 = NativeLibGmw3dtct.CtsDistanza_GetNome1(distanza);
			name2 = NativeLibGmw3dtct.CtsDistanza_GetNome2(distanza);
			String atto = NativeLibGmw3dtct.CtsDistanza_GetAttoAgg(distanza);
			if (atto.compareTo(attoAgg) == 0 && ((name1.compareTo(nome1) == 0 && name2.compareTo(nome2) == 0) ||
				            									     (name1.compareTo(nome2) == 0 && name2.compareTo(nome1) == 0))) {
					found = true;
					if (radioGroupConflict.getCheckedRadioButtonId() == R.id.distimport_radUpdate)
						return distanza;
					if (radioGroupConflict.getCheckedRadioButtonId() == R.id.distimport_radAdd) 
						return NativeLibGmw3dtct.Cts_AddDistanza(cts);
			}	
		}
		if (radioGroupConflict.getCheckedRadioButtonId() == R.id.distimport_radSkip && found)
			return 0;
		return NativeLibGmw3dtct.Cts_AddDistanza(cts);
	}
	
	// Walks the converter's fiducial entries with a cursor until GetNextPtFiduc returns 0,
	// completes each one with the internet or file variant, and writes it only when both point
	// names exist in listaPf and findOrCreateDistance returns a record; the return value counts
	// records written.
	private int importFiducPoints(long listaPf, long convalliDist, boolean fromInternet) {
		int number = 0;
	    NativeLibGmw5stct.ConvFileDist_PointToFirstFiduc(convalliDist);
	    for (;;) {
			long pf = NativeLibGmw5stct.ConvFileDist_GetNextPtFiduc(convalliDist);
			if (pf == 0)
				break;
			long ptFiduc = NativeLibGmw5stct.PtFiducDistCompl_New();
			if (fromInternet)
				NativeLibGmw5stct.ConvFileDist_CompletaInternet(convalliDist, pf, ptFiduc);
			else
				NativeLibGmw5stct.ConvFileDist_Completa(convalliDist, pf, ptFiduc);
	 	    String nomePf1 = NativeLibGmw5stct.PtFiducDistCompl_GetNomePf1(ptFiduc);
	 	    String nomePf2 = NativeLibGmw5stct.PtFiducDistCompl_GetNomePf2(ptFiduc);
	    	if (NativeLibGmw5stct.ListaDatiPF_CercaPunto(listaPf, nomePf1) && NativeLibGmw5stct.ListaDatiPF_CercaPunto(listaPf, nomePf2)) {
				String libretto	= NativeLibGmw5stct.PtFiducDistCompl_GetLibretto(ptFiduc);
				long distanza = findOrCreateDistance(nomePf1, nomePf2, libretto);
				if (distanza != 0) {
					NativeLibGmw3dtct.CtsDistanza_SetNome1(distanza, nomePf1);
					NativeLibGmw3dtct.CtsDistanza_SetNome2(distanza, nomePf2);
					String sPF1 = NativeLibGmw5stct.PtFiducDistCompl_GetDist(ptFiduc);
					// Distance and sqm arrive as strings and are parsed with parseDoubleOrDefault
					// before being stored.
					double dfPF1 = NativeLibMercurio.parseDoubleOrDefault(sPF1);
					String sPF2 = NativeLibGmw5stct.PtFiducDistCompl_GetSqm(ptFiduc);
					double dfPF2 = NativeLibMercurio.parseDoubleOrDefault(sPF2);
					NativeLibGmw3dtct.CtsDistanza_SetDist(distanza, dfPF1);
					NativeLibGmw3dtct.CtsDistanza_SetSqm(distanza, dfPF2);
					NativeLibGmw3dtct.CtsDistanza_SetAttoAgg(distanza, libretto);
					number++;
				}
			}
		}
	    return number;
	}
	
	// Loads the fiducial points, then for each unordered pair i<j of names longer than 10
	// characters downloads and imports their distances; five such points give ten requests. Each
	// name is cut by position: for "abMMcFFFFdCCC" mappa is "MM", foglio "FFFF" and codice "CCC".
	private boolean importFromInternet() {
		long convalliDist = NativeLibGmw5stct.ConvFileDist_New();
		// Carico nella lista i punti fiduciali.
		long listaPf = NativeLibGmw5stct.ListaDatiPF_New();
		NativeLibGmw5stct.ListaDatiPF_SetVars(listaPf, NativeLibGmw8flce.GetLibGps(), NativeLibGmw8flce.GetLibCmp(), NativeLibGmw8flce.GetCCts());
		NativeLibGmw5stct.ListaDatiPF_CaricaPF(listaPf);
	   	boolean result = false;
	   	// Reset so a repeated download does not add to the previous run's count.
	   	internetCount = 0;
    	for (int i = 0; i < NativeLibGmw5stct.ListaDatiPF_GetNoPoints(listaPf); i++) {
    		String nomePf1 = NativeLibGmw5stct.ListaDatiPF_GetNameAt(listaPf, i);
     		if (nomePf1.length() > 10) {
         		String mappa1 = nomePf1.substring(2, 4);
         		String foglio1 = nomePf1.substring(5, 9);
         		String codice1 = nomePf1.substring(10, nomePf1.length());
         		for (int j = i + 1; j < NativeLibGmw5stct.ListaDatiPF_GetNoPoints(listaPf); j++) {
            		String nomePf2 = NativeLibGmw5stct.ListaDatiPF_GetNameAt(listaPf, j);
           		if (nomePf2.length() > 10) {
             		String mappa2 = nomePf2.substring(2, 4);
             		String foglio2 = nomePf2.substring(5, 9);
             		String codice2 = nomePf2.substring(10, nomePf2.length());
					if (loadDistancesFromInternet(convalliDist, codice1, foglio1, mappa1, codice2, foglio2, mappa2)) {
						int distCount	=	importFiducPoints(listaPf, convalliDist, true);
						internetCount	=	internetCount	+	distCount;
					}
	        	}
        	}	
		}	
	}
    // Dealloco la lista
	NativeLibGmw5stct.ListaDatiPF_Delete(listaPf);
	NativeLibGmw5stct.ConvFileDist_Delete(convalliDist);
	if (internetCount>0) result = true;
	return result;
}

	int fileCount = 0;
	private boolean importFromFile() {
		// Rebuilds the full path from the folder field and the selected entry, restoring the
		// extension removed in fillFileList.
		String fileName = edtPath.getText().toString() +  "/" + cmbFile.getSelectedItem().toString() + ".dis";
		fileCount = 0;
		boolean result = false;
		long convalliDist = NativeLibGmw5stct.ConvFileDist_New();
		long listaPf = NativeLibGmw5stct.ListaDatiPF_New();
		NativeLibGmw5stct.ListaDatiPF_SetVars(listaPf, NativeLibGmw8flce.GetLibGps(), NativeLibGmw8flce.GetLibCmp(), NativeLibGmw8flce.GetCCts());
     	// Carico nella lista i punti fiduciali.
        NativeLibGmw5stct.ListaDatiPF_CaricaPF(listaPf);
        // The result is true whenever the file loads, even if no distance is written;
        // onImportFinished then tells the two cases apart by fileCount.
        if (NativeLibGmw5stct.ConvFileDist_LoadFromFile(convalliDist, fileName)) { 
        	fileCount = importFiducPoints(listaPf, convalliDist, false);
			result = true;
		}
		// Dealloco la lista
		NativeLibGmw5stct.ListaDatiPF_Delete(listaPf);
		NativeLibGmw5stct.ConvFileDist_Delete(convalliDist);
		return result;
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the source as 0 or 1 and the spinner position, which onCreate maps back on
		// restore.
		savedInstanceState.putInt(fromKey, (radioGroupFrom.getCheckedRadioButtonId())==R.id.distimport_radFromInternet ? 0 : 1);
		savedInstanceState.putString(pathKey, edtPath.getText().toString());
		savedInstanceState.putInt(fileKey, cmbFile.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels like the cancel button; returning false after finish leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button also cancels; other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
