package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserDialog;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.util.ArrayList;

/**
 Dialog per la gestione delle immagini sul disegno.
 */
public class JDlgImages extends ActionBarActivity
{
	private static final int REQUEST_IMAGES_PROP = 102;

	protected  long cadEngine;
	protected  long imagesCtrl;
	/**
	 * Image created by ImageCtrl_NewImageBeforeProp while its property dialog is open. It is
	 * attached on OK and deleted on cancel in onActivityResult.
	 */
	protected long pendingImage;

	protected boolean ready;
	protected boolean allowChange;
	protected boolean awaitingPropResult;

	protected int currentRow;
	protected int selectedRow;

	protected Button 							btnLoad;
	protected Button 							btnDel;
	protected Button 							btnMod;
	protected ImageButton						btnUp;
	protected ImageButton						btnDown;
	protected Button 							btnOk;
	protected ListView 							imageListView;

	protected Drawable onDrawable;
	protected Drawable offDrawable;
	protected Drawable currentDrawable;
	protected Drawable notCurrentDrawable;


	private ImageListAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_images);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Recupero i riferimenti ai controlli.

		btnLoad = findViewById(R.id.images_btnLoad);
		btnDel    	= findViewById(R.id.images_btnDel);
		btnMod    	= findViewById(R.id.images_btnMod);

		btnUp=findViewById(R.id.images_btnUp);
		btnDown=findViewById(R.id.images_btnDown);

		btnOk    	= findViewById(R.id.images_btnOk);
		onDrawable= getResources().getDrawable(R.drawable.lcad_on);
		offDrawable= getResources().getDrawable(R.drawable.lcad_off);
		currentDrawable= getResources().getDrawable(R.drawable.lcad_menuok);
		notCurrentDrawable= getResources().getDrawable(R.drawable.lcad_uncurrent);

		imageListView= findViewById(R.id.images_listview);

		// Recupero il motore CAD.

		cadEngine= NativeLibGmw8flce.GetCadEng();

		// Recupero l'image control passato dalla chiamante.

		imagesCtrl= getIntent().getLongExtra("iImagesCtrlDlg",0);

		// Recupero il flag di modifica consentita, da passare alla dialog delle proprieta`.

		allowChange= getIntent().getBooleanExtra("bAllowChange",true);

		ready= false;
		selectedRow= -1;

		if (savedInstanceState == null)
		{
			// Creo la lista con le immagini già esistenti nel disegno.

			imageAdapter= new ImageListAdapter();
		}
		else
		{
			// Ripristino il contenuto della lista.

			int iRowSel= savedInstanceState.getInt("iRowSel");

			selectedRow= iRowSel;
			currentRow= savedInstanceState.getInt("iRowCur");
			pendingImage= savedInstanceState.getLong("pendingImage");
			awaitingPropResult= savedInstanceState.getBoolean("awaitingPropResult");

			imageAdapter= new ImageListAdapter(savedInstanceState);
		}

		// With no selection, row 0 is only a placeholder. check=false disables Del, Mod, Up and
		// Down.
		updateButtons(selectedRow != -1 ? selectedRow : 0,selectedRow != -1);
		imageListView.setAdapter(imageAdapter);

		btnLoad.setOnClickListener(clickListener);
		btnDel.setOnClickListener(clickListener);
		btnMod.setOnClickListener(clickListener);
		btnUp.setOnClickListener(clickListener);
		btnDown.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Serializzo l'adapter della lista, vale a dire il contenuto della lista.

		savedInstanceState.putInt("iRowSel", selectedRow);
		savedInstanceState.putInt("iRowCur",currentRow);
		savedInstanceState.putLong("pendingImage",pendingImage);
		savedInstanceState.putBoolean("awaitingPropResult",awaitingPropResult);
		imageAdapter.saveState(savedInstanceState);
	}


	/**
	 Aggiornamento delle viste dei pulsanti.
	 */

	void updateButtons(int nRow, boolean check)
	{
		// Il pulsante mod. e del sono abilitati solo se c'e` una riga selezionata.

		btnDel.setEnabled(check);
		btnMod.setEnabled(check);

			  // Up is enabled only if the row is not the first and Down only if it is not the
			  // last. With 4 rows, row 3 has Down disabled. The count comes from the ListView, so
			  // it reflects the adapter attached to it.
			  boolean upCheck= check && nRow > 0;
			  boolean downCheck= check && nRow < imageListView.getCount() - 1;

		btnUp.setEnabled(upCheck);
		// Disabled image buttons are dimmed to 20% opacity, because they show no disabled look of
		// their own.
		btnUp.setAlpha(upCheck ? 1 : (float) 0.2);

		btnDown.setEnabled(downCheck);
		btnDown.setAlpha(downCheck ? 1 : (float) 0.2);

		// -1 means no row is selected. The click handler relies on this value.
		selectedRow= check ? nRow : -1;
	}

	/**
	 Evento di callback quando si torna dalla dialog di proprietà delle immagini.
	 */

	@Override
	public void onActivityResult(int nRequestCode,int nResultCode,Intent  oData)
	{
		super.onActivityResult(nRequestCode,nResultCode,oData);

		if (awaitingPropResult && nRequestCode == REQUEST_IMAGES_PROP)
		{
			if (nResultCode == RESULT_OK)
			{
				NativeLibGcd6cden.ImageCtrl_NewImageAfterProp(imagesCtrl,pendingImage);

				// Taken before the reload: with 3 rows the new image gets index 3, the index it
				// has if the reloaded list ends with it. It must be set before reload(), which
				// marks as selected the row whose index equals selectedRow.
				selectedRow= imageAdapter.getCount();

				// reload() reads selectedRow to decide which row comes back checked, so the index
				// has to be updated first.
				imageAdapter.reload();
				updateButtons(selectedRow, true);
			}
			else
			{
				// Ho annullato il caricamento dell'immagine (esc).
				NativeLibGcd6cden.ImageCtrl_DeleteInMemoryImage(cadEngine,pendingImage);

				pendingImage= 0;
			}
		}

		// Cleared for every result, so a later result with no pending load is not handled as one.
		awaitingPropResult= false;
	}

	@Override
	public void onBackPressed()
	{
	    // Back discards every change made through the control, including on/active toggles and
	    // moves. Only Ok commits.
	    NativeLibGcd6cden.ImageCtrl_Revert(imagesCtrl);

		finish();
	}

	/**
	 Gestione dei click sui pulsanti della dialog.
	 */
	ThrottledClickListener clickListener= new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			int nPressed= view.getId();

			boolean bLoad= nPressed == R.id.images_btnLoad;
			boolean bDel= nPressed == R.id.images_btnDel;
			boolean bMod= nPressed == R.id.images_btnMod;
			boolean bImgUp= nPressed == R.id.images_btnUp;
			boolean bImgDown= nPressed == R.id.images_btnDown;
			boolean bOk= nPressed == R.id.images_btnOk;

			// Controllo se ho cliccato su un pulsante che richiede la selezione di
			// una riga (di fatto tutti tranne caricamento e conferma). Se non c'e` una
			// riga selezionata, non faccio niente.

			if (selectedRow == -1 && (bDel || bMod || bImgUp || bImgDown))
				return;

			// Determino qual'e` la riga selezionata.

			for (int nI= 0; nI < imageAdapter.entries.size(); ++nI)
			{
				// This only sets the indices and never clears them. If no entry has the flag,
				// selectedRow and currentRow keep their previous values.
				ImageListAdapter.ImageEntry oEntry= imageAdapter.entries.get(nI);

				if (oEntry.selected)
					selectedRow= nI;

				if (oEntry.current)
					currentRow= nI;
			}

			if (bLoad)
			{
				Activity oActivity= (Activity) view.getContext();

				openImageImport(oActivity);
			}
			else if (bMod)
			{
				// Mostro la dialog delle proprieta` dell'immagine selezionata.

				boolean bAllowChange;
				long    pImage;

				// Mod and Load share REQUEST_IMAGES_PROP. With this flag false, the result of the
				// property dialog for an existing image is ignored, so it neither reloads the list
				// nor deletes pendingImage.
				awaitingPropResult= false;

				long pEntry= imageAdapter.entries.get(selectedRow).handle;

				pImage= NativeLibGcd6cden.ImageCtrl_GetImagePtr(imagesCtrl,pEntry);
				bAllowChange= allowChange;

				Intent oImageProp= new Intent(JDlgImages.this.getBaseContext(),JDlgImageProp.class);

				oImageProp.putExtra("pImage",pImage);
				oImageProp.putExtra("bAllowChange",bAllowChange);

				startActivityForResult(oImageProp,REQUEST_IMAGES_PROP);
			}
			else if (bDel)
			{
				// Determina qual'è il puntatore all'immagine della riga selezionata.

				ImageListAdapter.ImageEntry oEntry= imageAdapter.entries.get(selectedRow);

				// No row comes back checked after the reload. The guard above then ignores Del,
				// Mod, Up and Down until a row is chosen again.
				selectedRow= -1;

				// Rimuovo l'immagine.

				NativeLibGcd6cden.ImageCtrl_Delete(imagesCtrl,oEntry.handle);

				// Faccio il refresh della lista.

				imageAdapter.reload();
			}
			else if (bImgUp || bImgDown)
			{
				// Determino qual'e` il puntatore all'immagine della riga selezionata.
				// Serve per lo spostamento.

				ImageListAdapter.ImageEntry oEntry= imageAdapter.entries.get(selectedRow);

				// Mi muovo:

				if (bImgUp)
				{
					NativeLibGcd6cden.ImageCtrl_MoveUp(imagesCtrl,oEntry.handle);

					// Moved before the reload so the same image stays checked at its new place.
					// Moving row 2 up gives selectedRow 1, and reload() marks row 1. Up is only
					// enabled for rows above 0, so the index stays at 0 or more.
					selectedRow--;
				}
				else
				{
					NativeLibGcd6cden.ImageCtrl_MoveDown(imagesCtrl,oEntry.handle);

					// Down is only enabled below the last row, so the incremented index stays
					// inside the reloaded list.
					selectedRow++;
				}

				// Ricarico la lista delle immagini.

				imageAdapter.reload();

				// Aggiorno i pulsanti.

				updateButtons(selectedRow,true);
			}
			else if (bOk)
			{
				long			 pEventsSentinel;

				// The commit runs between creating and deleting the event sentinel, so keep these
				// three calls in this order.
				pEventsSentinel= NativeLibGcd6cden.GcadEventSentinel_New(cadEngine);
					NativeLibGcd6cden.ImageCtrl_Commit(imagesCtrl);
				NativeLibGcd6cden.GcadEventSentinel_Delete(pEventsSentinel);

				setResult(RESULT_OK);

				finish();
			}
		}
	};

	/**
	 Apre la finestra di dialogo per importare un'immagine.
	 */

	private void openImageImport(Activity activity)
	{
		File		oImportFolder;
		String		sImportPath;

		sImportPath= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mercurio/Documenti/Import";

		oImportFolder= new File(sImportPath);

		// Prendo tutti i file con un'estensione comune ad un formato di immagine supportato.

		String[] sImgExtensions= { ".bmp",".tif",".tiff",".png",".jpg",".jpeg",".jfif",".j2k",".jp2",".emp" };

		FileBrowserDialog oDialog= new FileBrowserDialog(activity,oImportFolder);

		oDialog.setDirectoryMode(false);
		oDialog.setExtensions(sImgExtensions);
		oDialog.loadEntries(oImportFolder);
		oDialog.addFileListener(new FileBrowserDialog.OnFileChosen()
		{
			@Override
			public void onChosen(File file)
			{
				// The file is checked before its path is passed to the native control.
				if (file.exists() && file.canRead())
				{
					String sImgName= file.toString();

					// A return of 0 means no image was created, so no property dialog is opened.
					pendingImage= NativeLibGcd6cden.ImageCtrl_NewImageBeforeProp(imagesCtrl,sImgName);

					if (pendingImage != 0)
					{
						// Mostro la dialog di inserimento proprieta` dell'immagine.

						awaitingPropResult= true;

						Intent oImageProp= new Intent(JDlgImages.this,JDlgImageProp.class);

						oImageProp.putExtra("pImage",pendingImage);
						oImageProp.putExtra("bAllowChange",allowChange);

						startActivityForResult(oImageProp,REQUEST_IMAGES_PROP);
					}
				}
			}
		});
		oDialog.show();
	}

	/**
	 ListAdapter per la creazione della lista delle immagini.
	 */
	class ImageListAdapter extends BaseAdapter
	{
		public ArrayList<ImageEntry> entries;

		/**
		 Costruisce il ListAdapter con le immagini sul disegno.
		 */

		public ImageListAdapter()
		{
			// This also overwrites the cadEngine field of the dialog.
			cadEngine= NativeLibGmw8flce.GetCadEng();

			entries= new ArrayList<ImageEntry>();

			reload();
		}

		public ImageListAdapter(Bundle savedInstanceState)
		{
			cadEngine= NativeLibGmw8flce.GetCadEng();

			entries= new ArrayList<ImageEntry>();

			// Rows come from the Bundle and not from the native control. The handles are kept as
			// they were saved.
			restoreState(savedInstanceState);
		}

		/**
		 Aggiunge un'immagine alla lista.

		 @param image Il puntatore all'immagine.
		 */

		public void addImage(long image, String name, boolean on, boolean active, boolean selected)
		{
			ImageEntry oImageEntry= new ImageEntry(image, name, on, active, selected);

			entries.add(oImageEntry);
		}

		public void addImageFromCtrl(long image, boolean selected)
		{
			String name= NativeLibGcd6cden.ImageCtrl_GetImageName(imagesCtrl, image);
			boolean on=NativeLibGcd6cden.ImageCtrl_IsImageOn(imagesCtrl, image);
			boolean active= NativeLibGcd6cden.ImageCtrl_IsImageActive(imagesCtrl, image);
			addImage(image, name, on, active,selected);
		}

		/**
		 Ritorna la lunghezza della lista delle immagini.

		 @return La lughezza della lista delle immagini.
		 */

		public int size()
		{
			return entries.size();
		}

		/**
		 Permette di salvare lo stato della lista delle immagni, grazie al meccanismo dei Bundle. I Bundle
		 poi si riponderanno al Bundle che conterrà la dialog.

		 @param savedInstanceState Il Bundle da impiegare.
		 */

		public void saveState(Bundle savedInstanceState)
		{
			// Parallel arrays indexed by row. restoreState reads the same keys and expects equal
			// lengths.
			int nI, nLen;

			nLen= size();

			long pImages[]= new long[nLen];
			String sName[]= new String[nLen];
			boolean bOn[]= new boolean[nLen];
			boolean bCurrent[]= new boolean[nLen];
			boolean bSelected[]= new boolean[nLen];

			for (nI= 0; nI < nLen; ++nI)
			{
				ImageEntry oEntry= entries.get(nI);

				pImages[nI]= oEntry.handle;
				sName[nI]= oEntry.name;
				bOn[nI]= oEntry.on;
				bCurrent[nI]= oEntry.current;
				bSelected[nI]= oEntry.selected;
			}

			savedInstanceState.putLongArray("pImage",pImages);
			savedInstanceState.putStringArray("sName",sName);
			savedInstanceState.putBooleanArray("bOn",bOn);
			savedInstanceState.putBooleanArray("bCurrent",bCurrent);
			savedInstanceState.putBooleanArray("bSel",bSelected);
		}

		/**
		 Ricarica la lista delle immagini.
		 */

		public void reload()
		{
			long pImage;

			// Rimuovo la vecchia lista.

			for (int nI= entries.size() - 1; nI >= 0; --nI)
				entries.remove(nI);

			clear();

			// Carico le immagini.

			long pIter= NativeLibGcd6cden.ImageCtrl_GetImageIterator(imagesCtrl);

			// An iterator of 0 leaves the list empty.
			if (pIter != 0)
			{
				pImage= NativeLibGcd6cden.ImageCtrl_GetNextImage(imagesCtrl,pIter);

				// nI counts the rows so that the row at selectedRow comes back checked. A handle
				// of 0 ends the iteration.
				for (int nI= 0; pImage != 0; pImage= NativeLibGcd6cden.ImageCtrl_GetNextImage(imagesCtrl,pIter), ++nI)
				{
					addImageFromCtrl(pImage,nI == selectedRow);
				}
			}

			// Faccio il refresh della lista.

			notifyDataSetChanged();
		}

		/**
		 Permette di ripristinare lo stato della lista delle immagni, grazie al meccanismo dei Bundle. I Bundle
		 poi si riponderanno al Bundle che conterrà la dialog.

		 @param savedInstanceState Il Bundle da impiegare.
		 */

		protected void restoreState(Bundle savedInstanceState)
		{
			long pImage[]= savedInstanceState.getLongArray("pImage");
			String sName[]= savedInstanceState.getStringArray("sName");
			boolean bOn[]= savedInstanceState.getBooleanArray("bOn");
			boolean bCurrent[]= savedInstanceState.getBooleanArray("bCurrent");
			boolean bSelected[]= savedInstanceState.getBooleanArray("bSel");

			// The length of the handle array drives the loop, so the other arrays must be at least
			// as long.
			for (int nI= 0, nLen= pImage.length; nI < nLen; ++nI)
				addImage(pImage[nI],sName[nI],bOn[nI],bCurrent[nI],bSelected[nI]);

			// Faccio il refresh della lista.

			notifyDataSetChanged();
		}

		/**
		 Ripulisce la lista dai vari ImageEntry che sono stati memorizzati.
		 */

		public void clear()
		{
			entries.clear();
		}

		/**
		 Informa l'ImageListAdapter sul numero delle righe all'interno della lista delle immagini.

		 @return numero di righe della lista delle immagini.
		 */

		@Override
		public int getCount() {
			return entries.size();
		}

		/**
		 Ritorna il puntatore all'immagine della riga di una lista delle immagini.

		 @param position		Indice della riga.
		 */

		@Override
		public Object getItem(int position)
		{
			return (Object) entries.get(position).handle;
		}

		/**
		 Ritorna il puntatore all'immagine della riga di una lista delle immagini.

		 @param position		Indice della riga.
		 */

		@Override
		public long getItemId(int position)
		{
			return (long) entries.get(position).handle;
		}

		/**
		 Metodo che serve a costruire la singola voce delle lista delle immagini.

		 @param position		rigga che si vuole costruire.
		 @param convertView Oggetto view che contiene o stata. Dovuto al sistema
		 di riutilizzo delle liste.
		 @param parent		Il parent ListView o Spinner.
		 */

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageEntry oEntry;
			CheckBox   oRowCheckBox;
			TextView   oNome;
			ImageView  oImageOn,oImageCur;

			if (convertView == null)
			{
				LayoutInflater inflater = getLayoutInflater();

				convertView= inflater.inflate(R.layout.lcad_images_listrow,parent,false);
			}

			oRowCheckBox= (CheckBox) convertView.findViewById(R.id.row_image_chkSel);
			oNome= (TextView) convertView.findViewById(R.id.row_image_nome);
			oImageOn= (ImageView) convertView.findViewById(R.id.row_image_imgon);
			oImageCur= (ImageView) convertView.findViewById(R.id.row_image_imgcur);

			oEntry= entries.get(position);

			// Views are recycled, so the position tags and listeners are set again on every call.
			// The shared listeners find their row only through the tag.
			oRowCheckBox.setTag(position);
			oRowCheckBox.setChecked(oEntry.selected);
			oRowCheckBox.setOnClickListener(rowClickListener);

			oNome.setOnClickListener(labelClickListener);
			oNome.setText(oEntry.name);
			oNome.setTag(position);

			oImageOn.setImageDrawable(oEntry.on ? onDrawable : offDrawable);
			oImageOn.setTag(position);
			oImageCur.setImageDrawable(oEntry.current ? currentDrawable : notCurrentDrawable);
			oImageCur.setTag(position);

			oImageOn.setOnClickListener(imageIconListener);
			oImageCur.setOnClickListener(imageIconListener);

			return convertView;
		}

		/**
		 Gestisce l'evento di cliccare sul CheckBox (flag di selezione) di una riga.
		 */
		View.OnClickListener rowClickListener= new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectRow(view);

			}
		};

		/**
		 Gestisce l'evento di cliccare sul nome di una riga.
		 */
		ThrottledClickListener labelClickListener= new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View view)
			{
				selectRow(view);

			}
		};

		private void selectRow(View view)
		{
			// The tag holds the row position set in getView.
			int nRowId = (int) view.getTag();

			// Prima Deseleziono tutte le righe

			for (int nI = 0; nI < imageAdapter.entries.size(); ++nI)
			{
				// Single selection. All other rows are cleared and the clicked row is toggled, so
				// clicking a checked row leaves nothing selected.
				if (nI!=nRowId)
				{
					ImageEntry oEntry = imageAdapter.entries.get(nI);
					oEntry.selected = false;
					imageAdapter.entries.set(nI, oEntry);
				}
			}

			ImageEntry oEntry = entries.get(nRowId);
			oEntry.selected = !oEntry.selected;

			// Passing false sets selectedRow to -1 and disables the row buttons.
			updateButtons(nRowId, oEntry.selected);
			entries.set(nRowId, oEntry);
			imageAdapter.notifyDataSetChanged(); // Faccio il refresh della lista.
		}

		/**
		 Gestisce il click sulle icone di visibilita` e di immagine attiva di una riga.
		 */
		protected ThrottledClickListener imageIconListener= new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View view)
			{
				int nPressed= view.getId();

				boolean bImageOn=nPressed == R.id.row_image_imgon;
				boolean bImageCurrent=nPressed == R.id.row_image_imgcur;

				int nRowId = (int) view.getTag();

				ImageEntry oEntry = entries.get(nRowId);

				if (bImageOn) {
					// The toggle reaches the native control at once. ImageCtrl_Revert on back
					// undoes it.
					oEntry.on= !oEntry.on;
					NativeLibGcd6cden.ImageCtrl_SetImageOn(imagesCtrl,oEntry.handle,oEntry.on);
					entries.set(nRowId, oEntry);
					imageAdapter.notifyDataSetChanged(); // Faccio il refresh della lista.
				} else if (bImageCurrent)
				{
					// Deseleziono qualsiasi altra immagine che sia attualmente attiva.
					for (int nI = 0; nI < imageAdapter.entries.size(); ++nI)
					{
						// At most one image is current. Clicking the current row keeps it current,
						// because the flag is set rather than toggled.
						if (nI!=nRowId){
							ImageEntry oEntryInt = imageAdapter.entries.get(nI);
							oEntryInt.current = false;
							imageAdapter.entries.set(nI, oEntryInt);
						}
					}

					oEntry.current=true;
					imageAdapter.entries.set(nRowId, oEntry);

					NativeLibGcd6cden.ImageCtrl_SetImageActive(imagesCtrl, oEntry.handle);
					imageAdapter.notifyDataSetChanged(); // Faccio il refresh della lista.
				}
			}
		};

		public class ImageEntry
		{
			/**
			 * Boxed, so getItem returns it without a new allocation per call.
			 */
			public Long  handle;
			public String name;
			public boolean on;
			public boolean current;
			public boolean selected;


			private ImageEntry(long pImage, String sName, boolean bOn, boolean bCurrent, boolean bSel)
			{
				handle= pImage;
				// A null name throws NullPointerException here.
				name= new String(sName);
				on=bOn;
				current=bCurrent;
				selected = bSel;
			}
		}
	}
}
