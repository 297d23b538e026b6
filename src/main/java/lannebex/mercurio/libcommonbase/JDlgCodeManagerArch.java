/*
 * Lists the user code files of one folder, a built-in standard entry first and then every readable
 * ".txt" file without its extension, and lets the user create, delete or rename them. fillFileList
 * rebuilds the adapter's entries from disk, and the row checkboxes mark which entries the delete
 * and rename buttons act on. Creating a file is handed to JDlgCodeNewFile through
 * startActivityForResult, and a RESULT_OK reply triggers a reload. Three layout listeners each
 * record one measured height, and updateWindowHeight sizes the window to fit them once all three
 * are known.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

public class JDlgCodeManagerArch extends ActionBarActivity {
	protected RelativeLayout 	mainLayout;
	protected TextView 			titleView;
	protected ListView 			fileList;
	protected Button 			newButton;
	protected Button 			deleteButton;
	protected Button			renameButton;
	/**
	 * One adapter instance is kept for the activity's life; fillFileList clears and refills it
	 * rather than replacing it.
	 */
	protected FileListAdapter 	adapter = new FileListAdapter();
	/**
	 * getStringExtra returns null when the "sCurrFile" extra is absent, so this may be null after
	 * onCreate.
	 */
	protected String			currentFile = "";
	/**
	 * Measured pixel heights of the new button, the title and the whole list, where zero means not
	 * measured yet.
	 */
	private int					newButtonHeight = 0, 
								titleHeight = 0,
								listHeight = 0;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.lcb_activity_mercurio_codemanager_arch);
		
		mainLayout = (RelativeLayout) findViewById(R.id.codemanager_arch_relLayout);
		titleView = (TextView) findViewById(R.id.codemanager_arch_txtTitle);
		fileList = (ListView) findViewById(R.id.codemanager_arch_listFile);
		newButton = (Button) findViewById(R.id.codemanager_arch_btnNew);
		deleteButton = (Button) findViewById(R.id.codemanager_arch_btnDel);
		renameButton = (Button) findViewById(R.id.codemanager_arch_btnRename);
		
		newButton.setOnClickListener(newClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		renameButton.setOnClickListener(renameClickListener);
		
		titleView.addOnLayoutChangeListener(titleLayoutListener);
		fileList.addOnLayoutChangeListener(listLayoutListener);
		newButton.addOnLayoutChangeListener(newButtonLayoutListener);
				
		if (getIntent() != null)
		{
			// getIntent() is normally non-null for a started activity, but the check keeps
			// currentFile at "" if it is not.
			currentFile = getIntent().getStringExtra("sCurrFile");
		}
		
		fillFileList();	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);	
	}
	
	View.OnClickListener newClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent settingIntent = new Intent(v.getContext(), JDlgCodeNewFile.class);
			// Request code 1000 is the one onActivityResult matches to reload the list after a
			// file is created.
			startActivityForResult(settingIntent, 1000);
		}
	};
	
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			AlertDialog.Builder Dialog = new AlertDialog.Builder(v.getContext());
			Dialog.setTitle(R.string.app_name);        	
        	//messaggio
			Dialog.setMessage(R.string.CodeManagerArch_QryDeleteFile);	
			Dialog.setIcon(android.R.drawable.ic_dialog_alert);
        	//pulsante OK Yes
	       	Dialog.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
 	    	   public void onClick(DialogInterface dialog, int which) {
 	    		   //Elimina codice 
 	    		   String folder = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
 	    		   // fileList.getCount() equals the adapter's entry count, since fillFileList set
 	    		   // this adapter on the list.
 	    		   for(int i = 0; i < fileList.getCount(); i++)
 	    		   {
 	    			   FileListAdapter.FileEntry entry = adapter.getEntry(i);
 	    			   if(entry.checked)
 	    			   {
 	    				   String name = entry.name;
 	    				   // The standard entry is not a file in this folder, so it is skipped. A
 	    				   // checked entry "Alpha" deletes "<folder>/Alpha.txt".
 	    				   if(name.compareTo(getResources().getString(R.string.CodeManager_Standard)) != 0) {
 	    					   name = name.concat(".txt");
 	    					   File aux = new File(folder, name);
 	    					   if(aux.exists())
 	    						   aux.delete();
 	    				   }
 	    			   }
 	    		   }
 	    		   // The list is rebuilt from disk and the stored heights are reset, so the window
 	    		   // shrinks to the remaining entries.
 	    		   fillFileList();
 	    		   remeasureWindowHeight();
 	    		   dialog.dismiss();
	    	   }
       		});
	       	// annulla
	       	Dialog.setNegativeButton(R.string.MsgResNo , new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();

	    	   }
       		});
	       	Dialog.show();
 	    		   
		}
	};
	
	View.OnClickListener renameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The rename button opens the rename dialog built in renameCheckedFile.
			renameCheckedFile();	
		}
	};
	
	View.OnLayoutChangeListener titleLayoutListener = new View.OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Zero means not yet measured, so each height is taken once. remeasureWindowHeight sets
			// it back to zero to force a new measure.
			if(titleHeight == 0)
			{
				titleHeight = v.getMeasuredHeight();
				updateWindowHeight();
			}
		}
	};
	
	View.OnLayoutChangeListener listLayoutListener = new View.OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if(listHeight == 0)
			{
				// Altezza totale della lista: righe piu' divisori
				ListView listView = (ListView)v;
				// The first child row stands in for every row, so all rows are taken to share one
				// height.
				View listEntry    = listView.getChildAt(0); 
				int listEntryH  = listEntry.getMeasuredHeight();
				// Rows plus the gaps between them, for example 3 rows of 40 px with 2 px dividers
				// gives 3*40 + 2*2 = 124.
				float totalHeight = (listEntryH * fileList.getCount()) + ((fileList.getCount() - 1) * fileList.getDividerHeight());
				
				listHeight = (int) totalHeight;
				updateWindowHeight();
			}
		}
	};
	
	View.OnLayoutChangeListener newButtonLayoutListener = new View.OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if(newButtonHeight == 0)
			{
				newButtonHeight = v.getMeasuredHeight();
				updateWindowHeight();
			}
		}
	};
	
	/**
	 * Reads the folder again on each call, so it shows the files currently on disk and every entry
	 * starts unchecked.
	 */
	public void fillFileList() {
		String folderName = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
		File folder = new File(folderName);
		adapter.clearItems();
		
		//Inserisco il codice Standard
		String s = getResources().getString(R.string.CodeManager_Standard);
		// The standard entry always sits at index 0, ahead of the files.
		adapter.addItem(s);

		if(folder.exists()) {
			String[] files = folder.list(new FilenameFilter() {	
				@Override
				public boolean accept(File dir, String name) {
					File file = new File(dir, name);
					if (!file.canRead())
						return false;
					
					// Matching is case-insensitive on a lowercased copy in the default locale, so
					// both "a.txt" and "A.TXT" are listed.
					return name.toLowerCase(Locale.getDefault()).endsWith(".txt");
				}
				});
			for(String file : files) {
				// Drops the last four characters, the ".txt" suffix, so "Alpha.txt" is shown as
				// "Alpha".
				String name = file.substring(0, file.length() - 4);
				adapter.addItem(name);
			}
		}
		// Setting the adapter again makes the list redraw its rows from the refreshed entries.
		fileList.setAdapter(adapter);
	}
	
	/**
	 * Requires exactly one checked entry: with none checked or with a second checked entry it
	 * shows an error toast and opens no dialog.
	 */
	void renameCheckedFile() {
		boolean oneCheck = false;
		int index = -1;
		for(int i = 0; i < fileList.getCount(); i++)
		{
			FileListAdapter.FileEntry entry = adapter.getEntry(i);
			if(entry.checked) {
				// A second checked entry ends the scan at once, so the rename never has to choose
				// between several entries.
				if(oneCheck)
				{
					CustomToast.makeErrorTextToast(this, getResources().getString(R.string.ToastFileNameMoreItem), Toast.LENGTH_LONG).show();
					return;
				}
				oneCheck = true;
				index = i;
			}
		}

		if(!oneCheck)
		{
			CustomToast.makeErrorTextToast(this, getResources().getString(R.string.ToastFileNameNoItem), Toast.LENGTH_LONG).show();
			return;
		}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.CodeManagerArch_RenameFileTitle);
    	builder.setView(getCurrentFocus());
    	builder.setMessage(R.string.CodeManagerArch_RenameFileMess);
    	builder.setCancelable(false);
    	
    	LinearLayout.LayoutParams linLayoutParamLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        LinearLayout.LayoutParams linLayoutParamText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        linLayoutParamText.leftMargin = 5;
        linLayoutParamText.rightMargin = 5;
        linLayoutParamText.bottomMargin = 10;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(linLayoutParamLayout);
 
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(linLayoutParamLayout);
                      
        mainLayout.addView(layout);
                    
        final GEditText nameText = new GEditText(this);      
        nameText.setLayoutParams(linLayoutParamText);
        nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The edit box is prefilled with the checked entry's current name, without its extension.
        FileListAdapter.FileEntry entrySel = adapter.getEntry(index);
        nameText.setText(entrySel.name);
        layout.addView(nameText);
                
        builder.setView(mainLayout);

        // Pulsante Ok
    	builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = nameText.getText().toString();
				// An empty name is rejected with a toast; otherwise ".txt" is appended, so "Beta"
				// becomes "<folder>/Beta.txt".
				if (!text.isEmpty()) {
					String folderName = NativeLibGdk1io.GetComboUtenteFolderWthSlash();
					text = text.concat(".txt");
					File file = new File(folderName, text);
					// An existing target file is not overwritten; the rename is refused with a
					// toast instead.
					if (file.exists()) {
						CustomToast.makeErrorToast(JDlgCodeManagerArch.this, R.string.ToastFileNameAlreadyExist, Toast.LENGTH_LONG).show();
					} else {
						// getSelectedEntry returns the first checked entry, which is the single
						// entry the check above found.
						FileListAdapter.FileEntry entrySel = adapter.getSelectedEntry();
						String selFile = entrySel.name.concat(".txt");
						File sFile = new File(folderName, selFile);
						
						sFile.renameTo(file);
						
						// Reloading resets every entry to unchecked, so a second rename needs a
						// fresh selection.
						fillFileList();
						dialog.dismiss();
					}
				} else {
					CustomToast.makeErrorToast(JDlgCodeManagerArch.this, R.string.ToastFileNameEmpty, Toast.LENGTH_LONG).show();
				}
			}
		});
    	// Pulsante Annulla
    	builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	builder.show();
	}
	//
	// Calcolo dell'altezza della finestra
	//
	private void updateWindowHeight() {
		// Returns until all three listeners have reported, because a partial sum would size the
		// window too small.
		if(listHeight == 0 || titleHeight == 0 || newButtonHeight == 0)
			return;
		
		ViewGroup.MarginLayoutParams listLayoutParam = (ViewGroup.MarginLayoutParams)fileList.getLayoutParams();
		ViewGroup.MarginLayoutParams butLayoutParam = (ViewGroup.MarginLayoutParams)newButton.getLayoutParams();
		ViewGroup.MarginLayoutParams titleLayoutParam = (ViewGroup.MarginLayoutParams)titleView.getLayoutParams();
		// Adds the root layout's vertical padding to the top and bottom margins of the list, the
		// new button and the title.
		int spacings = mainLayout.getPaddingTop() + mainLayout.getPaddingBottom() + 
					   listLayoutParam.topMargin + listLayoutParam.bottomMargin +
					   butLayoutParam.topMargin + butLayoutParam.bottomMargin + 
					   titleLayoutParam.topMargin + titleLayoutParam.bottomMargin;
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
    
		int height = listHeight + titleHeight + newButtonHeight + spacings;
		
		params.height = height;
		BaseApplication application = (BaseApplication)getApplication();
		double scaleFactor = application.getScaleFactor();
		// Caps the height at 390 scaled by the application's scale factor, so a long file list
		// stays inside the window and scrolls.
		int maxHeight = DimensionUtils.scaleDimension(getResources(), 390, scaleFactor);
		if(params.height > maxHeight)
			params.height = maxHeight;
		
		getWindow().setAttributes(params);
	}
	
	/**
	 * Setting the heights back to zero lets each layout listener record a new value on the next
	 * layout pass.
	 */
	private void remeasureWindowHeight() {
		newButtonHeight = 0;
		titleHeight = 0;
		listHeight = 0;
		
		mainLayout.requestLayout();
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 		 	
		switch (requestCode) {
			// Only a successful return from the new-file screen reloads the list; a cancel leaves
			// it unchanged.
			case 1000:
				if(resultCode == Activity.RESULT_OK)
				{
					fillFileList();
					remeasureWindowHeight();
				}
				break;
		}
    	super.onActivityResult(requestCode, resultCode, intent); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the manager with RESULT_OK, and the key is still passed on to the
			// superclass.
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/*
	 * Adapter 
	 */
	class FileListAdapter extends BaseAdapter {
		/**
		 * One list row: its display name and whether the row is checked for delete or rename.
		 */
		class FileEntry {
			boolean checked;
			String name;

			FileEntry(boolean checked, String name) {
				this.checked = checked;
				this.name = name;
			}
		}
		
		/**
		 * Each row view carries its FileEntry as a tag, so one shared listener can flip the right
		 * entry, and notifyDataSetChanged redraws the checkbox to match.
		 */
		View.OnClickListener checkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileEntry item = (FileEntry) v.getTag();
				item.checked = !item.checked;
				notifyDataSetChanged();
			}
		};
		
		View.OnClickListener nameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileEntry item = (FileEntry) v.getTag();
				item.checked = !item.checked;
				notifyDataSetChanged();
			}
		};
		
		@Override
		public Object getItem(int i) {
			return getEntry(i);
		}
		
		/**
		 * These point at the views of the row bound most recently; getView overwrites them for
		 * every row.
		 */
		protected CheckBox checkBox;
		protected GTextViewValue nameView;
		ArrayList<FileEntry> items = new ArrayList<FileEntry>();
		
		public FileListAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Row views are recycled, so every field below is set again for each position,
			// including the enabled state.
			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(R.layout.lcb_codemanager_code_listrow, parent, false);
			}

			checkBox = (CheckBox) v.findViewById(R.id.codemanager_code_listrow_chkSel);
			nameView = (GTextViewValue) v.findViewById(R.id.codemanager_code_listrow_txtCode);
			
			nameView.setText(items.get(position).name);
			nameView.setTag(items.get(position));
			checkBox.setChecked(items.get(position).checked);
			checkBox.setTag(items.get(position));
			// The standard entry's checkbox and name are disabled, so it cannot be checked and so
			// cannot be deleted or renamed.
			if(items.get(position).name.compareTo(getResources().getString(R.string.CodeManager_Standard)) == 0)
			{
				nameView.setEnabled(false);
				checkBox.setEnabled(false);
			}
			else
			{
				nameView.setEnabled(true);
				checkBox.setEnabled(true);
			}
			
			checkBox.setOnClickListener(checkClickListener);
			nameView.setOnClickListener(nameClickListener);
			
			return v;
		}
		
		public void addItem(String name) {
			items.add(new FileEntry(false, name));
		}
		
		public void clearItems() {
			if(items != null)
				items.clear();
		}
		
		/**
		 * Returns the first checked entry, or null when none is checked.
		 */
		public FileEntry getSelectedEntry()
		{
			for(int i = 0; i < fileList.getCount(); i++)
			{
				FileListAdapter.FileEntry entry = getEntry(i);
				if(entry.checked) {
					return getEntry(i);
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public FileEntry getEntry(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			// FileEntry does not override hashCode, so the identity hash of the entry is used as
			// its id.
			return items.get(index).hashCode();
		}	
	}
}
