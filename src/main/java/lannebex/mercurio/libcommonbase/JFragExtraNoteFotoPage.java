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
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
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

/**
 * Photo page of the extra-note dialog. The page index minus one is the photo slot in the egn.
 * m_sPhotoName is relative to the folder named after the fce file. m_sLastPhoto holds the name
 * of the file a capture or import writes: the current one, or one made by getNewPointFotoFileName.
 */
public class JFragExtraNoteFotoPage extends JFragmentExtraNoteBase
{
	static final int ACTIVITY_REQ_CAMERACAPTURE = 102;
	static final int ACTIVITY_REQ_CAMERAEDIT    = 103;
	static final int ACTIVITY_REQ_IMPORTIMAGE   = 104;

	private final static String SAVED_BUNDLE_PHOTONAME = "sPhotoName";
	private final static String SAVED_BUNDLE_LASTSUGG  = "sLastName";

	private ImageView m_Preview;
	private Button   m_BtnAcquis;
	private Button   m_BtnImport;
	private Button   m_BtnSettings;
	private Button   m_BtnEdit;

	private String  m_sPhotoName;
	private String  m_sLastPhoto;
	private int     m_nPageIndex;

	OnSingleClickListener OnAcquisClickListener = new OnSingleClickListener ()
	{
		@Override
		public void onSingleClick (View v)
		{
			// getPhotoPath() returns empty if the point does not have a photo name
			String l_sPhotoPath =  getPhotoPath();
			m_sLastPhoto = m_sPhotoName;

			// create a new name if the point does not have one
			if (l_sPhotoPath.isEmpty())
				l_sPhotoPath = getNewPointFotoFileName();

			// try to start the photo acquisition tool
			Intent cameracaptureIntent  = new Intent (m_MainDlg, lannebex.mercurio.libcommonbase.JDlgCameraCapture.class);
			cameracaptureIntent.putExtra("sFotoName", l_sPhotoPath);
			cameracaptureIntent.putExtra("pEgn",  m_MainDlg.getEgn());
			// Only page index 2 asks the capture tool for land mode.
			cameracaptureIntent.putExtra("bLandMode",  m_nPageIndex == 2);

			// Releases the preview bitmap before the capture tool writes to the same file.
			deletePreviewImage();

			startActivityForResult(cameracaptureIntent, ACTIVITY_REQ_CAMERACAPTURE);
		}
	};

	OnSingleClickListener OnImportClickListener = new OnSingleClickListener ()
	{
		@Override
		public void onSingleClick(View a_View)
		{
			// release photo file reference at least as we cannot overwrite them
			deletePreviewImage();

			Intent rIntent         = new Intent (m_MainDlg, FileBrowserActivity.class);
			String sTitle        = getResources ().getString (R.string.ExtraNote_titImport);
			String sStartPath    = NativeLibGdk1io.GetImportFolderWithSlash();
			String[] vExtensions = getResources ().getStringArray (R.array.extranote_imgImportExtensions);

			rIntent.setAction ("SelectFileAction");
			rIntent.putExtra  ("dialogTitle",        sTitle);
			rIntent.putExtra  ("startDirectoryPath", sStartPath);
			rIntent.putExtra  ("showCannotRead",     false);
			rIntent.putExtra  ("filterExtensions",   vExtensions);
			startActivityForResult (rIntent, ACTIVITY_REQ_IMPORTIMAGE);
		}
	};

	OnSingleClickListener OnSettingsClickListener = new OnSingleClickListener ()
	{
		@Override
		public void onSingleClick(View a_View)
		{
			Intent l_TagEditIntent = new Intent (m_MainDlg, JDlgCameraTagsEdit.class);
			startActivity (l_TagEditIntent);
		}
	};

	OnSingleClickListener OnEditClickListener = new OnSingleClickListener ()
	{
		@Override
		public void onSingleClick(View a_View)
		{
			// getPhotoPath() returns empty if the point does not have a photo name
			String l_sPhotoPath =  getPhotoPath();

			if (!l_sPhotoPath.isEmpty()) // else image file does not exist
			{
				// try to start the photo edit tool
				Intent cameraeditIntent  = new Intent (m_MainDlg, lannebex.mercurio.libcommonbase.JDlgCameraPhotoEdit.class);
				cameraeditIntent.putExtra("sFotoName", l_sPhotoPath);

				deletePreviewImage();

				startActivityForResult(cameraeditIntent, ACTIVITY_REQ_CAMERAEDIT);
			}
		}
	};


	public JFragExtraNoteFotoPage ()
	{
	}

	// Called to have the fragment instantiate its user interface view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView;

		if (container == null)
			l_RetView = null;
		else
		{
			l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_foto, container, false);

			m_nPageIndex = m_MainDlg.getCurrentTab();

			m_BtnAcquis   = (Button) l_RetView.findViewById(R.id.extranote_btnAcquis);
			m_BtnImport   = (Button) l_RetView.findViewById(R.id.extranote_btnImport);
			m_BtnSettings = (Button) l_RetView.findViewById(R.id.extranote_btnSettings);
			m_BtnEdit     = (Button) l_RetView.findViewById(R.id.extranote_btnEdit);
			m_Preview     = (ImageView) l_RetView.findViewById(R.id.extranote_fotopreview);

			// setup events
			m_BtnAcquis.setOnClickListener   (OnAcquisClickListener);
			m_BtnImport.setOnClickListener   (OnImportClickListener);
			m_BtnSettings.setOnClickListener (OnSettingsClickListener);
			m_BtnEdit.setOnClickListener     (OnEditClickListener);

			// setup text
			m_sLastPhoto = "";
			if (savedInstanceState != null)
			{
				m_sPhotoName =  savedInstanceState.getString(SAVED_BUNDLE_PHOTONAME);
				m_sLastPhoto =  savedInstanceState.getString(SAVED_BUNDLE_LASTSUGG);
			}
			else
			{
				// Page 1 reads photo slot 0, page 2 reads slot 1.
				int  l_nPhotoIdx = m_nPageIndex-1;
				m_sPhotoName = NativeLibGmw2dtgn.Egn_GetNomeFoto(m_MainDlg.getEgn (), l_nPhotoIdx);
			}

			updateImage ();
			cloudEnable();
		}
		return l_RetView;
	}

	private void updateImage ()
	{
		// If the named file is missing, the name is cleared, so the next saveDlgData stores an
		// empty name for this slot.
		if (!m_sPhotoName.isEmpty())
		{
			String  l_sPhotoPath =  getPhotoPath();
			File l_ImageFile = new File(l_sPhotoPath);
			if (!l_ImageFile.exists())
				m_sPhotoName ="";
			else
				try
				{
					InputStream stream = new BufferedInputStream(
							new FileInputStream (l_ImageFile));

					// decodeStream returns null for an undecodable file, which leaves the preview
					// empty.
					Bitmap l_BmpImage = BitmapFactory.decodeStream(stream);
					stream.close();

					m_Preview.setImageBitmap(l_BmpImage);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		else
		{
			// show a different image
			m_Preview.setImageDrawable(getResources().getDrawable(R.drawable.lcb_precheck));
		}
	}

	private String  getPhotoPath()
	{
		String  l_sPhotoPath;

		// empty if the egn does not have a photo name
		if (m_sPhotoName.isEmpty())
			l_sPhotoPath = "";
		else
		{
			String l_sPathBase = NativeLibGmw8flce.GetNomeFileFCE();
			// Drops a four-character extension such as ".fce" to get the photo folder.
			l_sPathBase = l_sPathBase.substring (0, l_sPathBase.length()-4);
			l_sPathBase = l_sPathBase+'/';
			l_sPhotoPath = l_sPathBase     + m_sPhotoName;
		}

		return l_sPhotoPath;
	}

	private String getNewPointFotoFileName()
	{
		// Get the new point name
		String l_sNomePt = NativeLibGmw2dtgn.Egn_GetNome (m_MainDlg.getEgn());
		l_sNomePt = FileUtils.toValidFileName(l_sNomePt);

		// the photo goes in the folder named after the fce file
		String l_sPathBase = NativeLibGmw8flce.GetNomeFileFCE();
		l_sPathBase = l_sPathBase.substring (0, l_sPathBase.length()-4);
		l_sPathBase = l_sPathBase+'/';

		// Ensure that the directory exists
		File l_PathFotoFolder = new File(l_sPathBase);
		l_PathFotoFolder.mkdirs();

		// take care photo file naming
		m_sLastPhoto = "Foto"+(m_nPageIndex-1)+"_";
		m_sLastPhoto = m_sLastPhoto+l_sNomePt+"_";
		boolean l_bNew   = false;
		int  l_nSerial = 1;

		while (!l_bNew)
		{
			String l_sNomeFile = m_sLastPhoto+l_nSerial+".jpg";
			File l_File = new File (l_sPathBase+l_sNomeFile);
			if (!l_File.exists())
				l_bNew = true;
			else
				l_nSerial ++;
		}
		m_sLastPhoto =  m_sLastPhoto+ l_nSerial;
		m_sLastPhoto =  m_sLastPhoto + ".jpg";
		return l_sPathBase+m_sLastPhoto;
	}

	// Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a
	// new instance if its process is restarted.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(SAVED_BUNDLE_PHOTONAME, m_sPhotoName);
		savedInstanceState.putString(SAVED_BUNDLE_LASTSUGG,  m_sLastPhoto);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean canAdvance()
	{
		return true;
	}

	@Override
	public void saveDlgData()
	{
		if (m_MainDlg!=null)
		{
			int  l_nPhotoIdx = m_nPageIndex-1;
			NativeLibGmw2dtgn.Egn_SetNomeFoto (m_MainDlg.getEgn(), l_nPhotoIdx, m_sPhotoName);
		}
	}

	// Receive the result from a previous call to startActivityForResult(Intent, int)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Capture success adopts the name left in m_sLastPhoto for the captured file.
		if (requestCode==ACTIVITY_REQ_CAMERACAPTURE && resultCode==Activity.RESULT_OK)
		{
			m_sPhotoName = m_sLastPhoto;
			updateImage ();
		}

		// Editing rewrites the same file, so only the preview needs reloading.
		if (requestCode==ACTIVITY_REQ_CAMERAEDIT && resultCode==Activity.RESULT_OK)
			updateImage ();

		if (requestCode==ACTIVITY_REQ_IMPORTIMAGE && resultCode==Activity.RESULT_OK)
		{
			// The file browser returns the chosen path under "filePathRet".
			String sImgPath =  data.getStringExtra("filePathRet");
			loadImg (sImgPath);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Called when the fragment is no longer in use.
	@Override
	protected void doOnClose()
	{
		// The preview is released only when a photo, not the placeholder, may be shown.
		if (m_Preview!=null)
			if (!m_sPhotoName.isEmpty())
				deletePreviewImage ();

		super.doOnClose();
	}

	private void deletePreviewImage ()
	{
		// let's make sure that we don't try to destroy R image
		Drawable drawable             = m_Preview.getDrawable();
		Drawable l_DefDrw = getResources().getDrawable(R.drawable.lcb_precheck);

		// Force release of image file
		if (l_DefDrw.getIntrinsicHeight() != drawable.getIntrinsicHeight() &&
				l_DefDrw.getIntrinsicWidth()  != drawable.getIntrinsicWidth())
		{
			// Detaches the bitmap before recycling, so the view never draws a recycled bitmap.
			m_Preview.setImageBitmap(null);

			if (drawable instanceof BitmapDrawable)
			{
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();

				if (bitmap != null)
					bitmap.recycle();
			}
		}
	}

	private void cloudEnable ()
	{
		long pCloudItem = m_MainDlg.getCloudItem();
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable (pCloudItem);

		if (!bEnable)
		{
			m_BtnAcquis.setEnabled(bEnable);
			m_BtnImport.setEnabled(bEnable);
			m_BtnSettings.setEnabled(bEnable);
			m_BtnEdit.setEnabled(bEnable);
		}
	}


	/**
	 * Copies the chosen image over the point's photo file, or into a newly generated one. If the
	 * copy fails, the photo name stays as it was.
	 */
	private void loadImg (String a_sImgPath)
	{
		String l_sDestFil =  getPhotoPath();
		m_sLastPhoto = m_sPhotoName;
		// add name if the point does not have one
		if (l_sDestFil.isEmpty())
			l_sDestFil = getNewPointFotoFileName();

		// Do Copy
		if (!FileUtils.copyFile(a_sImgPath, l_sDestFil))
		{
			// show a warning
			GToast.makeTextErr(m_MainDlg, R.string.ExtraNote_toastImportFailed, Toast.LENGTH_LONG).show();
		}
		else
		{
			// update interface
			m_sPhotoName = m_sLastPhoto;
			updateImage ();
		}
	}
}
