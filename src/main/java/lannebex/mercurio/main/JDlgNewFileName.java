/*
 * Asks for a new job file name, checks it, and returns it relative to the job folder together with
 * a cloud project id. createFileName adds .gpf unless the name ends with .fce, .fw1, .gpf or .gpo,
 * rejects empty names, reserved characters and existing files, can create a folder named after the
 * file, and probes the name by creating and deleting the file. The cloud checkboxes enable one
 * another in sequence, and a project picked in JDlgSelCloudPrj fills both name fields and cloudId.
 * "iCloudId" is -1 without cloud, 0 when cloud is checked without an existing project, or the
 * picked id.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.StructCloudPrj;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class JDlgNewFileName extends ActionBarActivity {
	private GEditTxt nameEdit;
	private GEditTxt cloudNameEdit;
	private CheckBox dirCheck;
	private CheckBox cloudCheck;
	private CheckBox cloudExistingCheck;
	private Button cloudBrowseButton;
	private Button confirmButton;
	/**
	 * -1 means no cloud project; kept across recreation under "lCloudId", set by the picker result
	 * and normalised in confirmListener.
	 */
	long cloudId=-1;
	/**
	 * From the "OnlyNameFile" extra; when true every cloud control is hidden.
	 */
	boolean onlyNameFile=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_newfilename);
		
		nameEdit=(GEditTxt) findViewById(R.id.NewFileNameEdtTxtName);
		dirCheck=(CheckBox) findViewById(R.id.NewFileNameCheckDir);
		cloudCheck=(CheckBox) findViewById(R.id.NewFileNameCheckCloud);
		cloudExistingCheck=(CheckBox) findViewById(R.id.NewFileNameCheckCloudExisting);
		cloudNameEdit=(GEditTxt) findViewById(R.id.NewFileNameEdtTxtCloudExisting);
		cloudBrowseButton=(Button) findViewById(R.id.NewFileNameBtnCloudBrowse);
		confirmButton=(Button) findViewById(R.id.NewFileNameBtnConfirm);
		
		
		onlyNameFile=getIntent().getBooleanExtra("OnlyNameFile", false);
		
		cloudCheck.setOnCheckedChangeListener(cloudCheckListener);
		cloudExistingCheck.setOnCheckedChangeListener(cloudExistingCheckListener);
		cloudBrowseButton.setOnClickListener(cloudBrowseListener);
		confirmButton.setOnClickListener(confirmListener);
		
		if (onlyNameFile)
		{
			cloudCheck.setVisibility(View.INVISIBLE);
			cloudExistingCheck.setVisibility(View.INVISIBLE);
			cloudNameEdit.setVisibility(View.INVISIBLE);
			cloudBrowseButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Cloud can be chosen only when the native cloud manager reports a device id; the
			// dependent controls start disabled until the checkboxes enable them.
			boolean ok=NativeLibGmw2dtgn.CCloudManager_IsDevIdSet();
			
			cloudCheck.setEnabled(ok);
			cloudExistingCheck.setEnabled(false);
			cloudNameEdit.setEnabled(false);
			cloudBrowseButton.setEnabled(false);
		}
		
		nameEdit.setEnabled(true);
		if (savedInstanceState != null)
			cloudId = savedInstanceState.getLong("lCloudId", -1);
	}
	
	@Override
	  public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putLong("lCloudId", cloudId);
	  }

	
	CompoundButton.OnCheckedChangeListener cloudCheckListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Unchecking cloud also unchecks "existing", which fires cloudExistingCheckListener
			// and disables the name field and browse button.
			isChecked=cloudCheck.isChecked();
			cloudExistingCheck.setEnabled(isChecked);
			
			boolean isCheckedExisting=cloudExistingCheck.isChecked();
			cloudNameEdit.setEnabled(isChecked && isCheckedExisting);
			cloudBrowseButton.setEnabled(isChecked && isCheckedExisting);
			
			if(!isChecked && isCheckedExisting)
				cloudExistingCheck.setChecked(false);
		}
	};
	
	CompoundButton.OnCheckedChangeListener cloudExistingCheckListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			isChecked=cloudExistingCheck.isChecked();
			cloudBrowseButton.setEnabled(isChecked);
			cloudNameEdit.setEnabled(isChecked);
		}
	};
	
	ThrottledClickListener cloudBrowseListener=new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			// A null project list opens no picker.
			StructCloudPrj[] vPrj=NativeLibGmw2dtgn.CCloudManager_ListPrj(true);
			if(null!=vPrj)
				showCloudProjects(vPrj);
		}
	};
	
	ThrottledClickListener confirmListener=new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			Intent data=new Intent();
			String res=nameEdit.getTextValue();
			
			// createFileName shows its own toast and returns an empty string on any failure, so
			// the activity stays open for another try.
			res=createFileName(res, dirCheck.isChecked());
			if (!res.isEmpty()) 
			{
				// Cloud unchecked gives -1, cloud without existing project gives 0, otherwise the
				// picked id is kept, still -1 if none was picked.
				if(!cloudCheck.isChecked())
					cloudId=-1;
				else if(!cloudExistingCheck.isChecked())
					cloudId=0;
				
				
				data.putExtra("sNameProfile", res);
				data.putExtra("iCloudId", cloudId);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};
	
	private void showCloudProjects(StructCloudPrj[] vPrj)
	{
		Intent it = new Intent(this, JDlgSelCloudPrj.class);
		it.putExtra("vCloudPrjs", vPrj);
		
		startActivityForResult(it, 100);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with RESULT_CANCELED and an empty intent; false reports the key as not
			// handled.
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	private String createFileName(String pFileName, boolean pCreateDir)
	{
		if (pFileName.isEmpty())
		{
			CustomToast.makeErrorToast(this,
					 R.string.ToastMsgEmptyName, Toast.LENGTH_LONG).show();
			return "";
		}

		String realFname = pFileName;
		String shortName;

		// A listed extension is kept and cut from shortName: "site.fce" gives "site" and
		// "site.fce"; anything else, such as "site" or "site.FCE", gets ".gpf" appended.
		if (pFileName.endsWith(".fce") || pFileName.endsWith(".fw1") ||
			pFileName.endsWith(".gpf") || pFileName.endsWith(".gpo"))
		{
			shortName = realFname.substring(0, realFname.length() - 4);
			realFname = pFileName;
		}
		else
		{
			shortName = pFileName;
			realFname = shortName + ".gpf";
		}

		boolean isFileNameValid = false;
		// Any of " * / : < \ > ? | in shortName stops at the first occurrence with an
		// invalid-character toast.
		for (int i = 0; i < shortName.length(); i++)
		{
			switch (shortName.charAt(i))
			{
			case '"':
			case '*':
			case '/':
			case ':':
			case '<':
			case '\\':
			case '>':
			case '?':
			case '|':
				isFileNameValid = true;
			}
			if (isFileNameValid)
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgInvalidChar,	Toast.LENGTH_LONG).show();
				return "";
			}
		}

		String pPath = NativeLibGdk1io.GetJobFolderNoSlash();
		// With the folder option the file goes into a subfolder named shortName, e.g. job folder +
		// "/site/site.gpf"; an already existing folder is reused.
		if (pCreateDir)
		{
			String nomeDir = shortName;
			
			pPath += "/" + nomeDir;
			new File(pPath).mkdir();
		}

		{
			// This check uses the lowercased name, so "Site.gpf" is refused when "site.gpf"
			// exists, while the probe below uses the name as typed.
			String compositePath = pPath + "/" + realFname.toLowerCase(Locale.getDefault());
			File f = new File(compositePath);
			if (f.exists())
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgFileExist, Toast.LENGTH_LONG).show();
				return "";
			}
		}

		{
			// Creates and removes the file to check that the name is accepted by the file system
			String composite2Path = pPath + "/" + realFname;
			File f = new File(composite2Path);
			try {
				// createNewFile returns false when the file already exists; an IOException means
				// the file system refused the name, and a folder created above is removed again.
				if (!f.createNewFile())
				{
					CustomToast.makeErrorToast(this, R.string.ToastMsgFileExist, Toast.LENGTH_LONG).show();
					return "";
				}
			} catch (IOException e) {
				e.printStackTrace();
				CustomToast.makeErrorToast(this, R.string.ToastMsgFileInvalid, Toast.LENGTH_LONG).show();
				if (pCreateDir)
				{
					new File(pPath).delete();
				}
				return "";
			}
			f.delete();
			// Returns the part after the job folder and its slash, e.g. "site/site.gpf" with the
			// folder option or "site.gpf" without.
			return composite2Path.substring(NativeLibGdk1io.GetJobFolderNoSlash().length() + 1);
		}
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 { 
		// Only a positive id counts as a picked project and fills both name fields; a zero or
		// negative id is still stored in cloudId.
		if(requestCode==100 && resultCode==RESULT_OK)
		{
			cloudId=data.getLongExtra("iCloudId", -1);
			if(cloudId>0)
			{
				String name=data.getStringExtra("sCloudName");
				cloudNameEdit.setTextValue(name);
				nameEdit.setTextValue(name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	 }


}
