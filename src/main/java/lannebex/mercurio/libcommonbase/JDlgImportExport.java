/*
 * Lets the user choose a storage root (device storage, SD card or USB) and then either import an
 * existing file or export to a typed name, for one of the FileType formats. onCreate takes the
 * mode and type from the launching intent or from saved state, attaches a CAD or FCE options
 * fragment when one is needed, checks which roots can be used and fills the folder view through
 * selectRoot. The confirm button checks the choice and may ask about overwriting or unit systems.
 * It then calls executeOperation, which dispatches by type to native routines, a fragment or a
 * child activity, and closes with a result. Native state touched in the constructor is handled
 * again in onDestroy.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.StorageUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcad.JDlgImageProp;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class JDlgImportExport extends ActionBarActivity
{
	/**
	 * Maps each supported file kind to the integer code carried in the "FileType" intent extra and
	 * in saved state; codes run 0 to 11 in declaration order.
	 */
	public enum FileType {
		eFileTypeMM2(0),
		eFileTypeMM3(1),
		eFileTypeTXT(2),
		eFileTypeCSV(3),
		eFileTypeIMG(4),
		eFileTypeCAD(5),
		eFileTypePRG(6),
		eFileTypeFCE(7),
		eFileTypeTAF(8),
		eFileTypeVOL(9),
		eFileTypeCAL(10),
		eFileTypeLIC(11);
		
		private FileType(int fileTypeInt)
		{ fileTypeCode = fileTypeInt; }
		
		/**
		 * Written by onSaveInstanceState and passed to child activities; fromCode turns it back
		 * into a constant.
		 */
		final int fileTypeCode;
		
		/**
		 * Linear search over values(); a code that no constant carries, such as 12 or -1, gives
		 * null.
		 */
		public static FileType fromCode(int code) {
			for (FileType fileType : FileType.values()) {
				if (fileType.fileTypeCode == code)
					return fileType; 
			}
			return null;
		}
	}

	/**
	 * True when the dialog picks an existing file to read, false when it writes to a typed name.
	 * It chooses between the spinner and the edit field, and it selects the folders, labels and
	 * branch taken in executeOperation.
	 */
	private boolean importMode;
	private FileType fileType;
	/**
	 * Set to an empty string when the intent omits them; used only by the MM3 export and kept
	 * across restarts through saved state.
	 */
	private String progName;
	private String progVers;
	/**
	 * Set by createOptions: JFragExportFce for FCE export, ImportDxfFragment for CAD import,
	 * CadExportFragment for CAD export, otherwise null. executeOperation and getFileExtension cast
	 * it to the type that matches the current mode.
	 */
	private Fragment extraFragment;
	private RadioGroup rootGroup;
	private RadioButton tabletButton, sdCardButton, usbButton;
	private TextView targetFolderLabel;
	private TextView targetFolderText;
	private TextView targetFileLabel;
	private Spinner importSpinner;
	private EditText exportEdit;
	private Button confirmButton;
	/**
	 * Answer to the unit-system question in CAD import: No sets it true and Yes sets it false.
	 * When the systems match, it keeps its current value (false on a new instance).
	 * executeOperation hands it to ImportDxfFragment.setIgnoreUnitSystem.
	 */
	private boolean convertUnits;

	/**
	 * Runs when the activity object is built, before onCreate. If a CAD engine handle exists, a
	 * GcadEventSentinel is created and kept. If a GetDisLibCts handle exists, DisCts_DelTutto is
	 * called on it. onDestroy calls DisCts_CreaTutto and deletes the sentinel, so these steps stay
	 * paired.
	 */
	public JDlgImportExport() {
		super();
		importMode = false;
		// Placeholders only; onCreate overwrites both from the intent or from saved state.
		fileType = FileType.eFileTypeMM2;

		{
			long cadEng = NativeLibGmw8flce.GetCadEng();
			long diCts  = NativeLibGmw8flce.GetDisLibCts();

			if(cadEng != 0L)
				eventSentinel = NativeLibGcd6cden.GcadEventSentinel_New(cadEng);

			if(diCts != 0L)
				NativeLibGmw4dsgn.DisCts_DelTutto(diCts);
		}
		
	}
	
	/**
	 * Native sentinel handle; it stays 0 when no CAD engine was present at construction, and
	 * onDestroy deletes it only when it is nonzero.
	 */
	private long eventSentinel;

	/**
	 * The order of steps matters: views are looked up, mode and type restored, labels set and the
	 * options fragment attached. Only then can getFileExtension read it for CAD export. After that
	 * a default export name is built, the roots are probed, and finally a root is selected so the
	 * folder and file controls get filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lcb_activity_mercurio_importexport);

		// Recupera i riferimenti ai controlli
		extraFragment = null;
		targetFolderLabel = (TextView)findViewById(R.id.impexpdlg_txtlblTargetFolder);
		targetFolderText = (TextView)findViewById(R.id.impextdlg_txtTargetFolder);
		targetFileLabel = (TextView)findViewById(R.id.impexpdlg_txtLblTargetFile);
		rootGroup = (RadioGroup)findViewById(R.id.impexpdlg_radgrpRoots);
		tabletButton = (RadioButton)findViewById(R.id.impexpdlg_radTablet);
		sdCardButton = (RadioButton)findViewById(R.id.impexpdlg_radSDCard);
		usbButton = (RadioButton)findViewById(R.id.impexpdlg_radUSB);
		importSpinner = (Spinner)findViewById(R.id.impexpdlg_spnToImport);
		exportEdit = (EditText)findViewById(R.id.impexpdlg_edtToExport);
		confirmButton = (Button)findViewById(R.id.impexpdlg_btnConfirm);

		int source;
		int fileTypeInt;
		String selectedFile;

		// Recupera valori passati mediante intent
		if(savedInstanceState == null) {
			Intent intent = getIntent();
			importMode = intent.getBooleanExtra("ImportMode", true);
			fileTypeInt = intent.getIntExtra("FileType", 0);
			// A fresh start always begins on root 0, the device storage, with no file preselected.
			source = 0;
			selectedFile = "";
			progName = intent.getStringExtra("ProgName");
			progVers = intent.getStringExtra("ProgVers");

			if(progName == null) progName = "";
			if(progVers == null) progVers = "";
		} else {
			importMode = savedInstanceState.getBoolean("bImportMode");
			fileTypeInt = savedInstanceState.getInt("nFileType");
			source = savedInstanceState.getInt("nSourceSelected");
			selectedFile = savedInstanceState.getString("sFileSelected");
			progName = savedInstanceState.getString("sProgName");
			progVers = savedInstanceState.getString("sProgVers");
		}
		// The code must match a declared constant; fromCode gives null otherwise.
		fileType = FileType.fromCode(fileTypeInt);

		// Modifica etichette e visibilita’ in funzione del tipo di file
		// Titolo della finestra...
		if(importMode) {
			switch(fileType) {
			case eFileTypeMM2: setTitle(getResources().getString(R.string.ImpExp_dlgTitleMM2Imp)); break;
			case eFileTypeMM3: setTitle(getResources().getString(R.string.ImpExp_dlgTitleMM3Imp)); break;
			case eFileTypeTXT: setTitle(getResources().getString(R.string.ImpExp_dlgTitleTXTImp)); break;
			case eFileTypeCSV: setTitle(getResources().getString(R.string.ImpExp_dlgTitleCSVImp)); break;
			case eFileTypeIMG: setTitle(getResources().getString(R.string.ImpExp_dlgTitleIMGImp)); break;
			case eFileTypeCAD: setTitle(getResources().getString(R.string.ImpExp_dlgTitleCADImp)); break;
			case eFileTypeTAF: setTitle(getResources().getString(R.string.ImpExp_dlgTitleTAFImp)); break;
			case eFileTypeFCE: setTitle(getResources().getString(R.string.ImpExp_dlgTitleFCEImp)); break;
			case eFileTypeCAL: setTitle(getResources().getString(R.string.ImpExp_dlgTitleCALImp)); break;
			case eFileTypeLIC: setTitle(getResources().getString(R.string.ImpExp_dlgTitleLICImp)); break;
			default: break;
			}
		} else {
			switch(fileType) {
			case eFileTypeMM2: setTitle(getResources().getString(R.string.ImpExp_dlgTitleMM2Exp)); break;
			case eFileTypeMM3: setTitle(getResources().getString(R.string.ImpExp_dlgTitleMM3Exp)); break;
			case eFileTypeTXT: setTitle(getResources().getString(R.string.ImpExp_dlgTitleTXTExp)); break;
			case eFileTypeCAD: setTitle(getResources().getString(R.string.ImpExp_dlgTitleCADExp)); break;
			case eFileTypeCSV: setTitle(getResources().getString(R.string.ImpExp_dlgTitleCSVExp)); break;
			case eFileTypePRG: setTitle(getResources().getString(R.string.ImpExp_dlgTitlePRGExp)); break;
			case eFileTypeFCE: setTitle(getResources().getString(R.string.ImpExp_dlgTitleFCECopy)); break;
			case eFileTypeVOL: setTitle(getResources().getString(R.string.ImpExp_dlgTitleVOLExp)); break;
			default: break;
			}
		}

		// Label delle cartelle...
		int labelFolder;
		// Only FCE export uses the copy wording for the folder label, file label and button; every
		// import and every other export uses the plain import or export strings.
		if(importMode)
			labelFolder = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_lblImpFolder : R.string.ImpExp_lblImpFolder;
		else
			labelFolder = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_lblCopyFCEFolder : R.string.ImpExp_lblExpFolder;

		int labelFile;
		if(importMode)
			labelFile = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_lblImpFile : R.string.ImpExp_lblImpFile;
		else
			labelFile = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_lblCopyFCEFile : R.string.ImpExp_lblExpFile;
		
		int buttonConfirm;
		if(importMode)
			buttonConfirm = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_btnImport : R.string.ImpExp_btnImport;
		else
			buttonConfirm = (fileType == FileType.eFileTypeFCE) ? R.string.ImpExp_btnCopy : R.string.ImpExp_btnEsporta;

		targetFolderLabel.setText(getResources().getString(labelFolder));
		targetFileLabel.setText(getResources().getString(labelFile));
		confirmButton.setText(getResources().getString(buttonConfirm));
		// Import picks from a spinner of existing files and export types a new name, so exactly
		// one of the two controls is visible.
		importSpinner.setVisibility(importMode ? View.VISIBLE : View.GONE);
		exportEdit.setVisibility(importMode ? View.GONE : View.VISIBLE);

		// Crea le opzioni personalizzate
		createOptions();

		// se non c'e' un nome file selezionato si prova a costruirne uno...
		if(!importMode && (savedInstanceState == null))
		{
			// Fresh export only: proposes a name from GetNomeFileFCE with folder and extension
			// removed, e.g. "/a/b/job.fce" becomes "job".
			selectedFile = NativeLibGmw8flce.GetNomeFileFCE();
			
			// toglie la cartella
			int pos  = selectedFile.lastIndexOf('/');
			if(pos != -1)
				selectedFile = selectedFile.substring(pos+1);

			pos = selectedFile.lastIndexOf('.');
			if(pos != -1)
				selectedFile = selectedFile.substring(0, pos);

			// The collision check uses root 0, since source is still 0 on a fresh start.
			String strFolder = getRootPath(source) + "/Mercurio/Documenti/Export";

			// se nella cartella di export esiste gia' un file con lo stesso nome aggiunge un suffisso numerico
			if( NativeLibGdk0lang.CheckSeDirExist(strFolder) )
			{
				String      strExt;
				char        num = '1';
				String      strBase = selectedFile;

				// Ricava l’estensione del nome file
				strExt = getFileExtension();
				// Tries base plus extension, then base_1 up to base_9, while each one exists. With
				// job.gpf and job_1.gpf present it ends on job_2. After suffix 9 the loop stops
				// and keeps job_9. The edit field later receives the name without extension.
				while( num <= '9' && NativeLibGdk0lang.FEsisteIlFile(strFolder+"/"+strBase+strExt) )
				{
					strBase = selectedFile + "_" + num;
					num ++;
				}
				selectedFile = strBase;
			}
		}


		// Cerca le unità di memoria associate
		updateRootButtons();

		// Inizializzazioni...
		targetFolderText.setText(getRootPath(source));
		// Listeners are attached before the first check. Checking a different button can therefore
		// already run selectRoot through rootChangeListener with the current edit text. The
		// explicit selectRoot call after it applies the restored file name.
		confirmButton.setOnClickListener(confirmListener);
		rootGroup.setOnCheckedChangeListener(rootChangeListener);

		// seleziona la root iniziale e il folder con i files...
		if(source == 0) rootGroup.check(tabletButton.getId());
		if(source == 1) rootGroup.check(sdCardButton.getId());
		if(source == 2) rootGroup.check(usbButton.getId());
		selectRoot(source, selectedFile);
	}

	/**
	 * Every path that passes the checks ends in executeOperation, either directly or from a dialog
	 * button. Import needs a spinner entry that exists and is readable, and CAD import may first
	 * ask how to treat a different unit system. Export needs a nonempty name and asks before
	 * overwriting a file that has the type's extension.
	 */
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The folder text holds the content path that selectRoot displayed. When a root
			// failed, it holds an error message instead, but the confirm button is then disabled.
			String FolderPathObj = targetFolderText.getText().toString()+"/";
			if(importMode)
			{
				// Controlla lo spinner con l'elenco dei files...
				String strFname = (String)importSpinner.getSelectedItem();
				if(strFname == null || strFname.isEmpty())
				{
					CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgNoValidImpFile, Toast.LENGTH_LONG).show();
					return;
				}

				// Controlla che esista il file da importare
				File file = new File(FolderPathObj + strFname);
				if(!file.exists() || !file.canRead())
				{
					CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgNoReadableImpFile, Toast.LENGTH_LONG).show();
					return;
				}
				
				if(fileType == FileType.eFileTypeCAD)
				{
					// If the file's unit system matches the engine's, no question is asked and
					// convertUnits keeps its current value.
					if(!NativeLibGcd6cden.GcadEng_IsUnitSystemDifferent(NativeLibGmw8flce.GetCadEng(), getFullFilePath()))
					{
						executeOperation();
						return;
					}

					// The current measurement system only decides between the metric and the feet
					// wording of the message parts.
					int units = NativeLibGdk0lang.MeasUnitSystem_GetMeasUnitSystem();
					boolean metric = units == NativeLibGdk0lang.enumUnitSystem.eUsMetric.m_iValue;
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(JDlgImportExport.this);

					dialog.setTitle(R.string.AlertMsg_UnitSystemDifferent_Title);

					int part1Id = R.string.AlertMsg_UnitSystemDifferent_Message_feets1;
					int part3Id = R.string.AlertMsg_UnitSystemDifferent_Message_feets3;
					int part4Id = R.string.AlertMsg_UnitSystemDifferent_Message_feets4;
					
					if(metric)
					{
						part1Id = R.string.AlertMsg_UnitSystemDifferent_Message_meters1;
						part3Id = R.string.AlertMsg_UnitSystemDifferent_Message_meters3;
						part4Id = R.string.AlertMsg_UnitSystemDifferent_Message_meters4;
					}
					
					String msgPart1 = getString(part1Id);
					String msgPart2 = getString(R.string.AlertMsg_UnitSystemDifferent_Message_2);
					String msgPart3 = getString(part3Id);
					String msgPart4 = getString(part4Id);
					
					// Message layout: part 1, newline, part 2, blank line, part 3, blank line,
					// part 4.
					String message = msgPart1 + new String("\n") + msgPart2 + new String("\n\n") + 
							msgPart3 + new String("\n\n") + msgPart4;

					dialog.setMessage(message);
					
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					
					// Both buttons run the import with a different convertUnits value. Dismissing
					// the dialog any other way runs nothing and leaves the dialog open.
					dialog.setPositiveButton(R.string.AlertMsg_UnitSystemDifferent_BtnYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						convertUnits = false;
						executeOperation();
						dialog.dismiss();
						}
					});

				dialog.setNegativeButton(R.string.AlertMsg_UnitSystemDifferent_BtnNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						convertUnits = true;
						executeOperation();
						dialog.dismiss();
						}
					});

				dialog.create().show();

				}
				else executeOperation();
				
				// Import handling ends here; the rest of this method deals with export only.
				return;
			}
				// Modalita' esportazione
				
			// controlla il nome del file...
			String strFname = exportEdit.getText().toString();
			if(strFname == null || strFname.isEmpty())
			{
				CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgNoValidExpFile, Toast.LENGTH_LONG).show();
				return;
			}

			// Controlla se esiste il file con lo stesso nome...
			String extension = getFileExtension();
			String FilePathObj = FolderPathObj + strFname + extension;
			// Overwriting only goes ahead on Yes; No closes the question and leaves the dialog
			// open so another name can be typed.
			if(new File(FilePathObj).exists())
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(JDlgImportExport.this);

				dialog.setTitle(R.string.app_name);

				dialog.setMessage(R.string.AlertMsg_CanOverwrite);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						executeOperation();
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
			else
				executeOperation();
		}
		
	};

	/**
	 * Maps the checked button to root 1 (SD card), 2 (USB) or 0 for anything else. It then
	 * refreshes the folder for that root and carries over the text of the export name field as the
	 * file to keep.
	 */
	RadioGroup.OnCheckedChangeListener rootChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Traduce l'identificatore in numero
			int index;
			if(checkedId == sdCardButton.getId())
				index = 1;
			else if(checkedId == usbButton.getId())
				index = 2;
			else
				index = 0;
			// Reimposta il folder nella nuova root
			selectRoot(index, exportEdit.getText().toString());
		}
	};

	/**
	 * Writes the keys that onCreate reads on restart. The root is saved as an index using the same
	 * mapping as rootChangeListener. The file is the spinner's selected name in import mode (empty
	 * when nothing is selected) or the typed name in export mode.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("bImportMode", importMode);
		savedInstanceState.putInt("nFileType", fileType.fileTypeCode);
		savedInstanceState.putString("sProgName", progName);
		savedInstanceState.putString("sProgVers", progVers);

		// Memorizza la sorgente selezionata
		int source;
		int checkedId = rootGroup.getCheckedRadioButtonId();
		if(checkedId == sdCardButton.getId())
			source = 1;
		else if(checkedId == usbButton.getId())
			source = 2;
		else
			source = 0;
		savedInstanceState.putInt("nSourceSelected", source);

		// Memorizza il file selezionato
		String selectedFile = "";
		if(importMode) {
			String importFileName = (String)importSpinner.getSelectedItem();
			if(importFileName != null)
				selectedFile = importFileName;
		} else
			selectedFile = exportEdit.getText().toString();
		savedInstanceState.putString("sFileSelected", selectedFile);

		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Attaches an options fragment only for CAD in either mode and for FCE export; every other
	 * case returns and leaves extraFragment null. The new fragment replaces whatever sits in
	 * impexpdlg_fragExtra, without a back-stack entry.
	 */
	protected void createOptions() {
		if((fileType != FileType.eFileTypeCAD) && !(!importMode && fileType == FileType.eFileTypeFCE))
			return;
		
		// Toglie il fragment di default...
		FragmentManager fragMgr = getFragmentManager();
		FragmentTransaction trans = fragMgr.beginTransaction();
		trans.disallowAddToBackStack();

		// ... e sostituisce con quello piu' appropriato
		if(fileType == FileType.eFileTypeFCE)
			// Esportazione/copia dei files FCE
			extraFragment = new JFragExportFce();
		else
			if(importMode)
				// Importazione CAD (configura unita' di misura)
				extraFragment = new ImportDxfFragment();
			else
				// Esportazione in AutoCAD/DXF (selezione formato)
				extraFragment = new CadExportFragment();
		
		// attacca il fragmento alla view...
		trans.replace(R.id.impexpdlg_fragExtra, extraFragment);
		trans.setTransition(FragmentTransaction.TRANSIT_NONE);
		// commit is asynchronous. Running the pending transactions right after it attaches the
		// fragment at once, which getFileExtension relies on when onCreate builds the default CAD
		// export name.
		trans.commit();

		// Perche' i fragments siano subito operativi...
		fragMgr.executePendingTransactions();
	}

	// verifica le cartelle disponibili
	public void updateRootButtons() {
		// Per ogni radio button (SD card e USB)...
		for(int buttonId = 0; buttonId < 2; buttonId++)
		{
			// usa il prossimo radio button...
			RadioButton button = (buttonId == 0) ? sdCardButton : usbButton;
			
			// Sets the visibility of the SD card (index 1) and USB (index 2) buttons; the
			// device-storage button is never hidden here. Import shows a button when its folder
			// exists or can be created. Export shows it only when a temporary file can actually be
			// written there.
			String RootPath = getRootPath(buttonId+1);

			File pathObj = null;
			String pathString;

			// Costruisce il percorso della cartella
			if(importMode)
			{
				// CAL import uses one native calibration folder whatever the root, and the check
				// below then hides both removable-root buttons, leaving only device storage.
				if(fileType == FileType.eFileTypeCAL)
					pathString = NativeLibGdk1io.GetCalFolderNoSlash();
				else
				{
					String SubDir;
					// FCE import reads from Lavori and every other import type from Import; export
					// always uses Export.
					if(fileType==FileType.eFileTypeFCE)
						SubDir = "/Mercurio/Documenti/Lavori";
					else
						SubDir = "/Mercurio/Documenti/Import";
	
					pathString = RootPath + SubDir;
				}
				
				// mkdirs can fail without an exception; the isDirectory test below is what decides
				// visibility.
				pathObj = new File(pathString);

				// Se la cartella non e' stata trovata prova a crearla e riverificare
				if(!pathObj.exists())
					pathObj.mkdirs();

				// La cartella deve esistere
				if(pathObj.isDirectory() && fileType != FileType.eFileTypeCAL)
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.GONE);

				continue;
			}

			// mapping di CSV, MM2 per export...
			pathString = RootPath + "/Mercurio/Documenti/Export";
			pathObj = new File(pathString);

			// Se la cartella non e' stata trovata prova a crearla e riverificare
			if(!pathObj.exists())
				pathObj.mkdirs();

			if(pathObj.isDirectory())
			{
				// The body breaks on its first pass in both branches, so it runs exactly once.
				// createTempFile either returns a file or throws.
				for(;;)
				{
					// Try di salvarci un file...
					try
					{
						// prova a crearci un file temporaneo...
						File dummyFile = File.createTempFile("Test00", null, pathObj);

						// se si e' riuscito ...
						button.setVisibility((dummyFile != null) ? View.VISIBLE : View.GONE);

						// ... lo toglie
						dummyFile.delete();

						// fine del ciclo...
						break;
					}
					catch(IOException ex)
					{
						// A failed write, such as on a read-only medium, hides the button for
						// export.
						button.setVisibility(View.GONE);
						ex.printStackTrace();
						break;
					}
				}
			}
			else
				button.setVisibility(View.GONE);
		}
	}

	/**
	 * Index 0 is external storage, 1 the SD card and 2 USB, as resolved by StorageUtils. Any other
	 * index gives an empty root.
	 */
	protected String getRootPath(int buttonId) {
		String rootPath = "";
		switch(buttonId)
		{
		  case 0:	rootPath = StorageUtils.getExternalStoragePath(this); 	break;
		  case 1:	rootPath = StorageUtils.getSdCardPath(this); 			break;
		  case 2:	rootPath = StorageUtils.getUsbPath(this); 				break;
		  default:	rootPath = ""; 										break;
		}
		
		return rootPath;
	}

	/**
	 * Lowercase extensions with the leading dot, matched by fillFileSpinner against the lowercased
	 * file name. PRG and VOL have no case and get an empty list, which admits no file.
	 */
	protected ArrayList<String> getExpectedExtensions() {
		ArrayList<String> expectedExt = new ArrayList<String>();

		// Lista con le estensioni previste
		switch(fileType)
		{
		case eFileTypeMM2: expectedExt.add(".mm2"); break;
		case eFileTypeMM3: expectedExt.add(".mm3"); break;
		case eFileTypeTXT: expectedExt.add(".txt"); break;
		case eFileTypeCSV: expectedExt.add(".csv"); break;

		// The image list includes ".emp", so EMP files can be picked, and loadRaster treats them
		// separately.
		case eFileTypeIMG:
			expectedExt.add(".bmp");
			expectedExt.add(".tif");
			expectedExt.add(".tiff");
			expectedExt.add(".png");
			expectedExt.add(".jpg");
			expectedExt.add(".jpeg");
			expectedExt.add(".jfif");
			expectedExt.add(".j2k");
			expectedExt.add(".jp2");
			expectedExt.add(".emp");
			break;

		case eFileTypeCAD:
			expectedExt.add(".dwg");
			expectedExt.add(".dxf");
			break;

		case eFileTypeTAF: expectedExt.add(".taf"); expectedExt.add(".out"); break;
		case eFileTypeFCE: expectedExt.add(".fce"); expectedExt.add(".fw1"); expectedExt.add(".gpf"); expectedExt.add(".gpo"); break;
		case eFileTypeCAL: expectedExt.add(".cal"); break;
		case eFileTypeLIC: expectedExt.add(".lic"); break;
		default: break;
		}
		
		return expectedExt;
	}

	/**
	 * Gives the single extension used by the overwrite check and the default-name search. For CAD
	 * it reads the format field of CadExportFragment, so it holds only while extraFragment is that
	 * fragment, as in CAD export. IMG and TAF give an empty string.
	 */
	protected String getFileExtension() {
		String extension = "";

		// Ricava l'estensione del file possibile
		switch(fileType)
		{
		case eFileTypeMM2: extension = ".mm2"; break;
		case eFileTypeMM3: extension = ".mm3"; break;
		case eFileTypeTXT: extension = ".txt"; break;
		case eFileTypeCSV: extension = ".csv"; break;
		case eFileTypeCAD:
			// Il formato selezionato nel fragment determina l'estensione
			extension = ((CadExportFragment)extraFragment).format < 2 ? ".dwg" : ".dxf";
			break;
		case eFileTypePRG: extension = ".dat"; break;
		case eFileTypeFCE: extension = ".gpf"; break;
		case eFileTypeVOL: extension = ".txt"; break;
		case eFileTypeCAL: extension = ".cal"; break;
		case eFileTypeLIC: extension = ".lic"; break;
		default: break;
		}
				
		return extension;
	}

	
	/**
	 * Lists readable entries whose lowercased name ends with an expected extension, e.g.
	 * "Plan.DXF" matches ".dxf" for CAD. File.list guarantees no order, so the spinner is not
	 * sorted. If the folder is missing, the method returns and the spinner keeps its previous
	 * adapter.
	 */
	private void fillFileSpinner(String ContentPath, String sSelectedFile) {

		File cntnDir = new File(ContentPath);
		
		if(!cntnDir.exists())
			return;

		// Elenca i nomi dei file (filtra le estensioni accettabili)
		String[] wkPathNames = cntnDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String fileName) {
				// Controlla se si tratta di un file e se e' leggibile
				if(!new File(dir, fileName).canRead())
					return false;
				// Lista con le estensioni previste
				ArrayList<String> expectedExt = getExpectedExtensions();

				// Confronta le estensioni passate con quelle previste
				boolean correctExt = false;
				for(int i = 0; i < expectedExt.size(); i++)
					if(fileName.toLowerCase(Locale.US).endsWith(expectedExt.get(i)))
						correctExt = true;
						
				return correctExt;
			}
		});

		ArrayList<String> fileNamesArray = new ArrayList<String>();
		int selectedIndex = -1;
		for(int i = 0; i < wkPathNames.length; i++)
		{
			String fileName = wkPathNames[i];
			// Case-insensitive match, so "plan.dxf" selects "Plan.DXF"; with no match the spinner
			// keeps its default first entry.
			if(fileName.compareToIgnoreCase(sSelectedFile) == 0)
				selectedIndex = i;
			fileNamesArray.add(fileName);
		}

		// Crea l’adapter per la ComboBox
		ArrayAdapter iniAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fileNamesArray);
		iniAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		importSpinner.setAdapter(iniAdapter);

		// Seleziona il file precedentemente selezionato (se presente)
		if(selectedIndex >= 0)
			importSpinner.setSelection(selectedIndex);
	}

    /**
     * Builds the content folder for the root index and mode with the same folder rules as
     * updateRootButtons, and creates it when it is missing. The folder must then exist and be both
     * readable and writable, even in import mode. Otherwise showFolderError runs.
     */
    protected void selectRoot(int BtnId, String sSelectedFile) {

		// Ricava il percorso della cartella della radice
		String RootPath = getRootPath(BtnId);

		// Costruisce il percorso della cartella
		String ContentPath;
		if(importMode)
		{
			// CAL uses the native calibration folder whatever root was chosen.
			if(fileType == FileType.eFileTypeCAL)
				ContentPath = NativeLibGdk1io.GetCalFolderNoSlash();
			else
				ContentPath = RootPath + // root è il nome della cartella
								(fileType != FileType.eFileTypeFCE ? "/Mercurio/Documenti/Import" : "/Mercurio/Documenti/Lavori")
								;
		}
		else
		{
			ContentPath = RootPath + "/Mercurio/Documenti/Export";
		}

		// Se la cartella non esiste prova a crearla...
		File cntnDir = new File(ContentPath);
		
		if(!cntnDir.exists())
			cntnDir.mkdirs();

		// Se la cartella non e' accessibile avvisa dell'inconveniente
		if(!cntnDir.exists() || !cntnDir.canWrite() || !cntnDir.canRead())
			showFolderError();
		else
		{
			// Export fills the name field, while import rebuilds the spinner. Both paths re-enable
			// the controls that showFolderError disabled.
			if(importMode)
				showImportFolder(ContentPath, sSelectedFile);
			else
				showExportFolder(ContentPath, sSelectedFile);
		}
    }

	/**
	 * Leaves confirm disabled, so no operation can start with the error text as the folder path;
	 * only a later successful selectRoot enables it again.
	 */
	protected void showFolderError() {
		String cloudError = getResources().getString(R.string.ImpExp_errNotFound);

		targetFolderText.setTextColor(Color.RED);
		targetFolderText.setText(cloudError);
		importSpinner.setEnabled(false);
		exportEdit.setEnabled(false);
		confirmButton.setEnabled(false);
	}

	/**
	 * The folder text set here is what confirmListener and getFullFilePath use as the target
	 * directory. The file name is put into the edit field as given, without an extension.
	 */
	protected void showExportFolder(String cloudStorePath, String sSelectedFile) {
		targetFolderText.setTextColor(Color.BLACK); // Ripristina il colore originale
		targetFolderText.setText(cloudStorePath);
		importSpinner.setEnabled(true);
		exportEdit.setEnabled(true);
		confirmButton.setEnabled(true);
		
		exportEdit.setText(sSelectedFile);
	}
	
	/**
	 * Same folder display and enabling as showExportFolder, but the file name selects a spinner
	 * entry instead of filling the edit field.
	 */
	protected void showImportFolder(String cloudStorePath, String sSelectedFile) {
		targetFolderText.setTextColor(Color.BLACK); // Ripristina il colore originale
		targetFolderText.setText(cloudStorePath);
		importSpinner.setEnabled(true);
		exportEdit.setEnabled(true);
		confirmButton.setEnabled(true);

		// recupera il nome del file...
		fillFileSpinner(cloudStorePath, sSelectedFile);
	}

    
	// Recepisce l'evento sul pulsante BACK
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the dialog with RESULT_CANCELED and no data; returning false reports the key
		// as not consumed. Other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Riporta READY_TO_CANCEL
			setResult(Activity.RESULT_CANCELED, null);
			// Termina l'activity
			finish();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// Recepisce l'evento sul pulsante HOME della ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// The action bar home button cancels in the same way as Back.
		case android.R.id.home:
			// Riporta READY_TO_CANCEL
			setResult(Activity.RESULT_CANCELED, null);
			// Termina l'activity
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Composizione del percorso completo del file
	String getFullFilePath() {
		String filePath;
		// Joins the displayed folder, a slash, and either the spinner's selected name or the typed
		// export name. Export names carry no extension yet; executeOperation adds one per type.
		String rootPath = targetFolderText.getText().toString()+"/";
		if(importMode)
			filePath = rootPath + ((String)importSpinner.getSelectedItem());
		else
			filePath = rootPath + exportEdit.getText().toString();
		
		return filePath;
	}
	
	/**
	 * Dispatches on fileType through separate if blocks, and exactly one block matches each type.
	 * Success usually sets RESULT_OK and finishes. Most failures show an error toast and keep the
	 * dialog open for another try. CSV/TXT and images can instead hand over to a child activity
	 * that completes later.
	 */
	protected void executeOperation() {
		// Percorso completo del file
		String filePath = getFullFilePath();

		if(fileType == FileType.eFileTypeCSV || fileType == FileType.eFileTypeTXT)
		{
			// Export appends an uppercase extension, e.g. "report" becomes "report.CSV". The
			// configuration activity gets the type, mode and path, and its RESULT_OK closes this
			// dialog in onActivityResult under request 500.
			if(!importMode)
				if(fileType == FileType.eFileTypeCSV)
					filePath += ".CSV";
				else
					filePath += ".TXT";
			// Attiva l’activity per la configurazione CSV/TXT
			Intent intent = new Intent(this, JDlgImportExportCfgTxtCsv.class);
			intent.putExtra("CfgFileType", fileType.fileTypeCode);
			intent.putExtra("CfgImportMode", importMode);
			intent.putExtra("CfgFilePath", filePath);
			startActivityForResult(intent, 500);
			return;
		}

		if(fileType == FileType.eFileTypeMM2)
		{
			if(importMode)
			{
				if(NativeLibGmw9obbp.FImportMM2File(filePath))
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
				else
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportMM2Failed, Toast.LENGTH_LONG).show();
			}
			else
			{
				// MM2 export writes to the typed name plus ".MM2"; import passes the selected file
				// path unchanged.
				filePath += ".MM2";
				if(NativeLibGmw9obbp.FExportMM2File(filePath))
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
				else
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgExportMM2Failed, Toast.LENGTH_LONG).show();
			}
		}

		if(fileType == FileType.eFileTypeMM3)
		{
			if(importMode)
			{
				if(NativeLibGmw9obbp.FImportMM3File(filePath))
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
				else
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportMM3Failed, Toast.LENGTH_LONG).show();
			}
			else
			{
				filePath += ".MM3";
				// MM3 export also passes the program name and version given by the caller.
				if(NativeLibGmw9obbp.FExportMM3File(filePath, progName, progVers))
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
				else
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgExportMM3Failed, Toast.LENGTH_LONG).show();
			}
		}

		if(fileType == FileType.eFileTypeCAD)
		{
			if(importMode)
			{
				((ImportDxfFragment)extraFragment).setPathFile(filePath);
				((ImportDxfFragment)extraFragment).setIgnoreUnitSystem(convertUnits);
				// The path and the unit flag must be set on the fragment before importDxfFile
				// runs. A failed CAD import shows no toast here and leaves the dialog open.
				if(((ImportDxfFragment)extraFragment).importDxfFile())
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
			}
			else
			{
				((CadExportFragment)extraFragment).setFilePath(filePath);
				if(((CadExportFragment)extraFragment).exportFile())
				{
					setResult(Activity.RESULT_OK, null);
					finish(); // Chiude il dialog
				}
				else
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgExportCADFailed, Toast.LENGTH_LONG).show();
			}
		}

		// FCE export hands the base path to JFragExportFce with no extension added here. FCE
		// import reads nothing itself and returns the chosen path to the caller in the SelFilePath
		// extra.
		if(fileType == FileType.eFileTypeFCE)
		{
			// esporta o importa i files
			Intent	dataIntent = null;
			boolean result;
			if(!importMode)
			{
				((JFragExportFce)extraFragment).setExportPath(filePath);
				result = ((JFragExportFce)extraFragment).exportFile();
			}
			else
			{
				
				result = true;
				dataIntent = new Intent();
				// restituisce il file selezionato...
				dataIntent.putExtra("SelFilePath",  filePath);
			}
			
			if(result)
			{
				setResult(Activity.RESULT_OK, dataIntent);

				finish();
			}
			else
				CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgExportFCEFailed, Toast.LENGTH_LONG).show();
		}

		// Even a failed plain image load closes with RESULT_OK through this call, because
		// loadRaster returns true after its error toast.
		if(fileType == FileType.eFileTypeIMG)
		{
			// For images, loadRaster decides whether to close now. The dialogs and the
			// properties activity close the activity themselves.
			if(loadRaster(filePath))
				finishWithResult(Activity.RESULT_OK, (Intent)null);
		}

		if(fileType == FileType.eFileTypePRG)
		{
			// Program export appends ".DAT" to the typed name.
			filePath += ".DAT";
			if(NativeLibGmw9obbp.FExportDATFile(filePath))
			{
				setResult(Activity.RESULT_OK, null);
				finish(); // Chiude il dialog
			}
			else
				CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgExportPRGFailed, Toast.LENGTH_LONG).show();
		}

    	// No file is read or written here; the caller gets the folder plus the selected or typed
    	// name in SelFilePath, with no extension appended.
    	if(fileType == FileType.eFileTypeTAF || fileType == FileType.eFileTypeVOL || fileType == FileType.eFileTypeLIC)
    	{
    		// Accoda il percorso del file al result
    		Intent dataIntent = new Intent();
    		dataIntent.putExtra("SelFilePath", filePath);
    		// Riporta READY_TO_OK
    		setResult(Activity.RESULT_OK, dataIntent);
    		// Termina il dialog
    		finish();
    	}

    	// CAL returns its path the same way; the folder is the native calibration folder chosen in
    	// selectRoot.
    	if(fileType == FileType.eFileTypeCAL)
    	{
    		// Accoda il percorso del file al result
    		Intent dataIntent = new Intent();
    		dataIntent.putExtra("SelFilePath", filePath);
    		// Riporta READY_TO_OK
    		setResult(Activity.RESULT_OK, dataIntent);
    		// Termina il dialog
    		finish();
    	}
	}

	// Chiude l'activity restituendo il codice di result specificato
	private void finishWithResult(int resultCode, Intent dataIntent) {
		// Riporta al chiamate il codice di ritorno...
		setResult(resultCode, dataIntent);

		finish();
	}

	// Apre l’activity di modifica per le proprieta’ dell’immagine selezionata
	private void openImageProperties(String RasterImagePath) {
		// Sends the CAD engine's current active image handle, not the path, to JDlgImageProp with
		// changes allowed; request 501 is handled in onActivityResult.
		long  pRasterImage = NativeLibGcd6cden.GcadEng_GetActiveImage(NativeLibGmw8flce.GetCadEng());
		Intent intent = new Intent(getBaseContext(), JDlgImageProp.class);
		intent.putExtra("pImage", pRasterImage);
		intent.putExtra("bAllowChange", true);
		// Attiva l’activity per la modifica delle proprieta’ dell’immagine
		startActivityForResult(intent, 501);
	}

	/**
	 * Returns true when the caller should finish now and false when a dialog or the properties
	 * activity will finish later. The path is split at its last dot, so "/maps/site.emp" gives
	 * base "/maps/site" and extension "emp". An EMP file is loaded first and may offer a
	 * same-named PNG or TIF. A raster file may offer a same-named EMP before the image is loaded.
	 */
	protected boolean loadRaster(String RasterPath) {
		String basePath = RasterPath.substring(0, RasterPath.lastIndexOf("."));
		String extension = RasterPath.substring(RasterPath.lastIndexOf(".") + 1);
		if(extension.compareToIgnoreCase("emp") == 0)
		{
			int rslt = NativeLibGmw9obbp.FLoadFileEmp(RasterPath);
			
			// A result of -1 shows the EMPEmpty toast and ends the import at once. Results 1 and 2
			// only add a warning toast before going on, and other values go on with no toast.
			if(rslt != -1)
			{
				switch(rslt)
				{
				case 1:
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportEMPSostit, Toast.LENGTH_LONG).show();
					break;
				case 2:
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportEMPAcqStr, Toast.LENGTH_LONG).show();
					break;
				}
			}
			else
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportEMPEmpty, Toast.LENGTH_LONG).show();
				return true;
			}

			File file = new File(basePath + ".png");
			File file_2 = new File(basePath + ".tif");

			String RasterImagePath = "";
			// PNG wins over TIF when both exist; both are loaded through FLoadFilePng.
			if(file.exists())
				RasterImagePath = basePath + ".png";
			else
			if(file_2.exists())
				RasterImagePath = basePath + ".tif";

			if(!RasterImagePath.isEmpty())
			{
				// C'e' anche l'immagine associata (cerca di importare anche quella)...
				// Messaggio di richiesta...
				AlertDialog.Builder diaQuery = new AlertDialog.Builder(this);

				diaQuery.setTitle(R.string.app_name);
				diaQuery.setIcon(android.R.drawable.ic_dialog_alert);
				// The question cannot be dismissed without an answer, since only its buttons
				// continue or finish the activity.
				diaQuery.setCancelable(false);

				final String imagePath = RasterImagePath;
				// Yes loads the image and opens its properties; if that load fails, it shows a
				// toast and closes with RESULT_OK. No closes with RESULT_OK without loading the
				// image.
				diaQuery.setPositiveButton(R.string.MsgResYes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// esegue l'import immagine...
								if(!NativeLibGmw9obbp.FLoadFilePng(imagePath))
								{
									CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportIMGFailed, Toast.LENGTH_LONG).show();
									finishWithResult(Activity.RESULT_OK, (Intent)null);
								}
								else
									// Apre l’activity di modifica per le proprieta’ dell’immagine
									openImageProperties(imagePath);	
								dialog.dismiss();
							}
						}
				);
				
				diaQuery.setNegativeButton(R.string.MsgResNo,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Chiude l'activity...
								finishWithResult(Activity.RESULT_OK, (Intent)null);
								dialog.dismiss();
							}
						}
				);


				diaQuery.setMessage(R.string.AlertMsg_ImportImageToo);
				
				diaQuery.create();
				diaQuery.show();
		
				// False because the dialog buttons now take over finishing the activity.
				return false;
			}

			// Torna al chiamante...
			return true;
		}

		// flag becomes 1 when the extension equals any listed raster type ignoring case, such as
		// "JPG" or "tiff". Any other extension skips loading and returns true.
		int flag = extension.compareToIgnoreCase("png") == 0 ? 1 : 0;
		flag = extension.compareToIgnoreCase("bmp") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("tif") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("tiff") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("jpg") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("jpeg") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("jfif") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("j2k") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("jp2") == 0 ? 1 : flag;
		flag = extension.compareToIgnoreCase("ecw") == 0 ? 1 : flag; // supporto file ECW

		if(flag == 1)
		{
			String empPath = basePath + ".emp";
			// A sibling EMP with the same base name, such as site.emp beside site.png, triggers a
			// question that cannot be cancelled.
			if( new File(empPath).exists())
			{
				// Messaggio di richiesta...
				AlertDialog.Builder diaQuery = new AlertDialog.Builder(this);

				diaQuery.setTitle(R.string.app_name);
				diaQuery.setIcon(android.R.drawable.ic_dialog_alert);
				diaQuery.setCancelable(false);
				// Yes loads the EMP with the same result toasts as the EMP branch, but here -1
				// does not stop the flow. Both answers then load the raster and open its
				// properties, or on failure show a toast and close with RESULT_OK.
				diaQuery.setPositiveButton(R.string.MsgResYes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int rslt = NativeLibGmw9obbp.FLoadFileEmp(empPath);
								
								
								if(rslt != -1)
								{
									switch(rslt)
									{
									case 1:
										CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportEMPSostit, Toast.LENGTH_LONG).show();
										break;
									case 2:
										CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportEMPAcqStr, Toast.LENGTH_LONG).show();
										break;
									}
								}
								else
								{
									CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportEMPEmpty, Toast.LENGTH_LONG).show();
								}


								// esegue l'import immagine...
								if(!NativeLibGmw9obbp.FLoadFilePng(RasterPath))
								{
									CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportIMGFailed, Toast.LENGTH_LONG).show();
									finishWithResult(Activity.RESULT_OK, (Intent)null);
								}
								else
									// Apre l’activity di modifica per le proprieta’ dell’immagine
									openImageProperties(RasterPath);	
								dialog.dismiss();
							}
						}
				);
				diaQuery.setNegativeButton(R.string.MsgResNo,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// esegue l'import immagine...
								if(!NativeLibGmw9obbp.FLoadFilePng(RasterPath))
								{
									CustomToast.makeErrorToast(JDlgImportExport.this, R.string.ToastMsg_MsgImportIMGFailed, Toast.LENGTH_LONG).show();
									finishWithResult(Activity.RESULT_OK, (Intent)null);
								}
								else
									// Apre l’activity di modifica per le proprieta’ dell’immagine
									openImageProperties(RasterPath);	
								dialog.dismiss();
							}
						}
				);


				diaQuery.setMessage(R.string.AlertMsg_ImportEmpToo);
				
				diaQuery.create();
				diaQuery.show();
		
				return false;
			}
			else
				// esegue l'import immagine...
				if(!NativeLibGmw9obbp.FLoadFilePng(RasterPath))
					CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImportIMGFailed, Toast.LENGTH_LONG).show();
				else 
				{
					// Apre l’activity di modifica per le proprieta’ dell’immagine
					openImageProperties(RasterPath);	
					// Success waits for JDlgImageProp. A failed load above falls through to return
					// true, so the caller closes the activity.
					return false;
				}
		}

		return true;
	}
 
	/**
	 * Request 500 comes from the CSV/TXT configuration: RESULT_OK closes this dialog too, while
	 * any other result leaves it open. Request 501 comes from JDlgImageProp: a result other than
	 * OK removes the engine's active image, and the dialog then closes with RESULT_OK either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 500)
        {
            if(resultCode == Activity.RESULT_OK)
            {
            	setResult(Activity.RESULT_OK, null);
            	// Chiude il dialog
            	finish();
            }
        }

		else
		if(requestCode == 501)
        {
            if(resultCode != Activity.RESULT_OK)
			{
				long cadEng = NativeLibGmw8flce.GetCadEng();
				long pRasterImage = NativeLibGcd6cden.GcadEng_GetActiveImage( cadEng);

				NativeLibGcd6cden.GcadEng_RemoveImage(cadEng, pRasterImage);
			}

    		finishWithResult(Activity.RESULT_OK, (Intent)null);
        }

		super.onActivityResult(requestCode, resultCode, data);
	}
	
   /**
    * Counterpart of the constructor. DisCts_CreaTutto runs on the current GetDisLibCts handle when
    * one exists, and the sentinel is deleted only if one was created.
    */
   @Override
	protected void onDestroy() {

		long cntoWrkSpace = NativeLibGmw8flce.GetDisLibCts();

		if(cntoWrkSpace != 0L)
			NativeLibGmw4dsgn.DisCts_CreaTutto(cntoWrkSpace);
		
		if(eventSentinel != 0L)
			NativeLibGcd6cden.GcadEventSentinel_Delete(eventSentinel);

		super.onDestroy();
	}
}
