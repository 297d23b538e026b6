/*
 * Shows one photo slot of the dialog's point as a preview, with buttons to capture, import or edit
 * the photo and to open tag settings. photoIndex is the dialog's current tab, and photoIndex-1 is
 * the slot passed to Egn_GetNomeFoto and Egn_SetNomeFoto. photoName holds only a file name inside
 * the folder derived from the GetNomeFileFCE path. Capture and import first put the target name in
 * lastName and copy it into photoName only after an OK camera result or a successful copy. The
 * preview bitmap is released before opening the camera, editor or file browser, and storePageData
 * writes photoName back to the point.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.FileBrowserActivity;
import lannebex.mercurio.basesupport.FileUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExtraNotePhotoFragment extends ExtraPointNotationFragment {
	private Button acquireBtn;
	private Button importBtn;
	private Button settingsBtn;
	private Button editBtn;
	private ImageView photoPreview;
	
	/**
	 * Taken from dialog.getCurrentTab; a value of 2 sets the bLandMode extra to true for capture.
	 */
	private int photoIndex;
	
	/**
	 * File name only, relative to the document folder; an empty string means the slot has no
	 * photo.
	 */
	private String photoName;
	/**
	 * Holds the name to adopt once a capture or import succeeds.
	 */
	private String lastName;
	
	/////////////////////////////////////////////////////
	ThrottledClickListener acquireListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
				String strName = currentPhotoPath();
				// Starting from photoName lets a capture over an existing photo keep its name;
				// newPhotoPath replaces lastName when there is no photo.
				lastName = photoName;
				//Se è uno stringone vuoto creo un nome
				if (strName.isEmpty()){
					strName = newPhotoPath();
				}
				Intent intent = new Intent(dialog,JDlgCameraCapture.class);
				intent.putExtra("sFotoName", strName);
				intent.putExtra("pEgn",dialog.getEgn());
				intent.putExtra("bLandMode", (photoIndex==2));
				releasePreviewBitmap();
				// Request code 102 is matched in onActivityResult, which adopts lastName on
				// RESULT_OK.
				startActivityForResult(intent,102);
		}
	};

	ThrottledClickListener importListener =  new  ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
				releasePreviewBitmap();
				Intent intent = new Intent(dialog, FileBrowserActivity.class);
				String tit = getResources().getString(R.string.ExtraNote_titImport);
				String lastPath = NativeLibGdk1io.GetImportFolderWithSlash();
				String[] extentions = getResources().getStringArray(R.array.extranote_imgImportExtensions);
                intent.setAction("SelectFileAction");
                intent.putExtra("dialogTitle", tit);
                intent.putExtra("startDirectoryPath",lastPath);
                intent.putExtra("showCannotRead", false);
                intent.putExtra("filterExtensions",extentions);
        		// Request code 104 returns the chosen file in the filePathRet extra, which
        		// importFile copies.
        		startActivityForResult(intent,104);
		}
	};
	
	ThrottledClickListener settingsListener =  new  ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
				Intent intent = new Intent(dialog, JDlgCameraTagsEdit.class);
				// Started without a result, so the preview is not reloaded afterwards.
				startActivity(intent);
		}
	};
	
	ThrottledClickListener editListener =  new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			String nomeFoto = currentPhotoPath();
			// Editing needs an existing photo, and the 103 result reloads the same file.
			if (!nomeFoto.isEmpty()){
				Intent intent = new Intent(dialog, JDlgCameraPhotoEdit.class);
				intent.putExtra("sFotoName", nomeFoto);
				releasePreviewBitmap();
				startActivityForResult(intent, 103);
			}
		}
	};
	
	///////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (container == null) {
	        return null;
	    }
		
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_foto, container, false);
		photoIndex = dialog.getCurrentTab();
		acquireBtn = (Button) view.findViewById(R.id.extranote_btnAcquis);
		importBtn = (Button) view.findViewById(R.id.extranote_btnImport);
		settingsBtn = (Button) view.findViewById(R.id.extranote_btnSettings);
		editBtn = (Button) view.findViewById(R.id.extranote_btnEdit);
		
		photoPreview = (ImageView) view.findViewById(R.id.extranote_fotopreview);
		
		acquireBtn.setOnClickListener(acquireListener);
		importBtn.setOnClickListener(importListener);
		settingsBtn.setOnClickListener(settingsListener);
		editBtn.setOnClickListener(editListener);
		//////////////////////////////////////////
		lastName = "";
		// Restored state brings back both names; otherwise photoName comes from slot photoIndex-1
		// and lastName stays empty.
		if (savedInstanceState != null) {
			photoName = savedInstanceState.getString("sPhotoName");
			lastName = savedInstanceState.getString("sLastName");
		}else{
			photoName = NativeLibGmw2dtgn.Egn_GetNomeFoto(dialog.getEgn(),photoIndex-1);
		}
		loadPreview();
		updateEnabled();
		return view;
	}
	
	private void loadPreview() {
		// The placeholder set here is what releasePreviewBitmap recognises by its size and leaves
		// alone.
		if (photoName.isEmpty()) {
			photoPreview.setImageDrawable(getResources().getDrawable(R.drawable.lcb_precheck));
			return;
		} else {
			String nomeFoto = currentPhotoPath();
			File photo = new File(nomeFoto);
			// A missing file clears the name, so storePageData then stores an empty name for this slot.
			if (!photo.exists()) {
				photoName = "";
				return;
			}
			try{
				InputStream is = new BufferedInputStream(new FileInputStream(photo));
				// decodeStream returns null for data it cannot decode, which leaves the preview
				// empty; I/O errors are only printed.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				photoPreview.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
	
	private String currentPhotoPath(){
		if (photoName.isEmpty()){
			return "";
		}else{
			String path = NativeLibGmw8flce.GetNomeFileFCE();
			// The folder is the document path minus its last four characters: /sd/job.fce with
			// Foto0_P1_1.jpg gives /sd/job/Foto0_P1_1.jpg.
			return path.substring(0, path.length()-4) + "/" + photoName;
		}
	}
	
	/**
	 * Sets lastName to Foto<slot>_<point name>_<n>.jpg, with n the first free number from 1, and
	 * returns it joined to the folder, creating the folder with mkdirs. For example, on tab 2
	 * (slot 1) for point P1 with Foto1_P1_1.jpg present, lastName becomes Foto1_P1_2.jpg.
	 * photoName is not touched here.
	 */
	private String newPhotoPath(){
		String sFileName;
		//Creo il nome del file con un numero progressivo in modo che sia univoco
		String sPntNamePart = FileUtils.toValidFileName(NativeLibGmw2dtgn.Egn_GetNome(dialog.getEgn()));
		
		String path = NativeLibGmw8flce.GetNomeFileFCE();
		String folderName = path.substring(0, path.length() - 4) + "/";
		File outFile = new File(folderName);
		outFile.mkdirs();
		lastName = "Foto" + (photoIndex-1) + "_";//Aggiungo al nome
		lastName += sPntNamePart;
		lastName += "_";
		int i = 1;
		boolean bFine = false;
		while (!bFine) {
			File file = new File(folderName + lastName + Integer.toString(i) + ".jpg");
			if (!file.exists()) {
				bFine = true;
			} else {
				i++;
			}
		}
		lastName += Integer.toString(i);
		lastName += ".jpg";
		sFileName = folderName + lastName;
		return sFileName;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		// These keys must match the ones read in onCreateView.
		savedInstanceState.putString("sPhotoName", photoName);
		savedInstanceState.putString("sLastName", lastName);
		super.onSaveInstanceState(savedInstanceState);
	}
	///////////////////////////////////////////////////
	@Override
	public void storePageData(){
		if (dialog!=null){
			// An empty photoName stores an empty name for this slot.
			NativeLibGmw2dtgn.Egn_SetNomeFoto(dialog.getEgn(),photoIndex-1,photoName);
		}
	}
	///////////////////////////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// On cancel photoName keeps its previous value, so an earlier photo stays linked.
		if ((requestCode==102)&&(resultCode==Activity.RESULT_OK )){
			// Ripartenza da fotocamera OK -> carico la foto
			photoName = lastName;
			loadPreview();
		}
		if (requestCode==103 && (resultCode==Activity.RESULT_OK )){
			// Ripartenza da modifica foto OK -> ricarico la foto
			loadPreview();
		}
		if (requestCode==104 && (resultCode==Activity.RESULT_OK )){
			//Importa File
			String fileIn = data.getStringExtra("filePathRet");
			// data is read without a null check, so an OK result from the file browser must carry
			// its extra.
			importFile(fileIn);	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/////////////////////////////////////////////
	//Rimuovo la lettura del file
	//Ovviando al caricamento in memoria di immagini 
	//grandi
	/////////////////////////////////////////////
	@Override
	protected void onFinishing(){
		// Skipped when no photo is named, since the preview then holds the placeholder.
		if ((photoPreview!=null)&&(!photoName.isEmpty())){
			releasePreviewBitmap();
		}
		super.onFinishing();
	}

	private void releasePreviewBitmap(){
		Drawable bitmap = photoPreview.getDrawable();
		Drawable placeHldImg = getResources().getDrawable(R.drawable.lcb_precheck);
		// Recycling happens only when both the intrinsic height and the intrinsic width differ
		// from the placeholder's. A photo that matches the placeholder in either dimension is left
		// as it is.
		if ((placeHldImg.getIntrinsicHeight()!=bitmap.getIntrinsicHeight())&&(placeHldImg.getIntrinsicWidth()!=bitmap.getIntrinsicWidth())){
            photoPreview.setImageBitmap(null);
            if (bitmap instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable)bitmap).getBitmap();
                if (b!=null){
                    b.recycle();
                }
            }
        }
	}
    ///////////////////////////////////////////////////
	private void updateEnabled(){
		// This only ever disables controls; when the cloud item is editable all four buttons keep
		// their state.
		boolean bIsEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(dialog.getCloudItem());
    	if (bIsEditable){
    		return;
    	}
    	acquireBtn.setEnabled(bIsEditable);
    	importBtn.setEnabled(bIsEditable);
    	settingsBtn.setEnabled(bIsEditable);
    	editBtn.setEnabled(bIsEditable);
    }
	////////////////////////////////////////////////////
	private void importFile(String strFileIn){
		// An existing photo file is overwritten by the copy; without one a new numbered path is
		// used, and lastName carries the name to adopt.
		String path = currentPhotoPath();
		lastName = photoName;
		//Se è uno stringone vuoto creo un nome
		if (path.isEmpty()){
			path=newPhotoPath();
		}
		//Copio il file selezionato nel percorso della foto
		if (!FileUtils.copyFile(strFileIn, path)){
			// After a failed copy photoName is unchanged and only the toast is shown.
			CustomToast.makeToastPlain(dialog,R.string.ExtraNote_toastImportFailed, Toast.LENGTH_LONG).show();
		}else{
			//Import Avvenuto
			//Il nome della foto riapplica
			photoName = lastName;
			loadPreview();
		}
	}
	
	///////////////////////////////
    @Override
    public boolean canGoBack(){
    	// This tab imposes no check before leaving.
    	return true;
    }
}
