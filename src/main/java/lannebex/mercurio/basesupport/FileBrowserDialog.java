/*
 * Shows a list dialog for picking a file or a directory and reports the pick to registered
 * listeners. loadEntries fills currentDir and the sorted entries array, and buildDialog turns them
 * into an AlertDialog, so setExtensions and loadEntries must run before show. Tapping an entry
 * that resolves to a directory reloads the entries for it and opens a fresh dialog. Tapping a
 * file, or the select button in directory mode, visits every listener of the matching kind.
 */
package lannebex.mercurio.basesupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Environment;
import android.util.Log;

import lannebex.mercurio.main.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class FileBrowserDialog
{
	private final Activity activity;
	private final String tag = this.getClass().getName();
	private String[] extensions;
	
	private File currentDir;
	private String[] entries;
	/**
	 * When true, the dialog offers a select button for currentDir and the filter keeps only
	 * directories. When false, it offers a cancel button and keeps matching files.
	 */
	private boolean directoryMode;
	
	private ItemList<OnFileChosen> fileListeners = new ItemList<OnFileChosen>(); 
	private ItemList<OnDirectoryChosen> directoryListeners = new ItemList<OnDirectoryChosen>();
	
	public FileBrowserDialog(Activity activity, File startDir)
	{
		this.activity = activity;
		
		if(!startDir.exists()) 
		{
			startDir = Environment.getExternalStorageDirectory();
		}
	}
	
	public Dialog buildDialog() 
	{
		final String title = currentDir.getPath();
		String choose = "Select directory";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		if (directoryMode)
		{
			builder.setPositiveButton(choose, new OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Log.d(tag, currentDir.getPath());
					notifyDirectoryChosen(currentDir);
				}
			});
		}
		else // file mode
		{
			builder.setNegativeButton(R.string.GenBtnCancel, 
				new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						dialog.dismiss();
					}
				});
		}
		
		builder.setItems(entries, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Entries can be paths such as Site/Site.prj, so the chosen string is resolved
				// against currentDir rather than used as a bare name.
				String selectedFileString = entries[item];
				
				File file = resolveFile(selectedFileString);
				
				if (file.isDirectory())
				{
					// The entries are reloaded before the old dialog closes, so the new dialog's
					// title and list reflect the entered directory.
					loadEntries(file);
					dialog.cancel();
					dialog.dismiss();
					show();
				}
				else
				{
					notifyFileChosen(file);
				}
			}
		});
		return builder.show();
	}
	
	public void addFileListener(OnFileChosen fileListener)
	{
		fileListeners.add(fileListener);
	}

	public void addDirectoryListener(OnDirectoryChosen directoryListener)
	{
		directoryListeners.add(directoryListener);
	}
	
	public void setDirectoryMode(boolean bool)
	{
		this.directoryMode = bool;
	}
	
	public void show()
	{
		buildDialog().show();
	}
	
	private void notifyFileChosen(final File file)
	{
		fileListeners.forEachItem(new ItemList.Visitor<OnFileChosen>()
		{
			@Override
			public void accept(OnFileChosen listener)
			{
				listener.onChosen(file);
			}
		});
	}

	private void notifyDirectoryChosen(final File file)
	{
		directoryListeners.forEachItem(new ItemList.Visitor<OnDirectoryChosen>()
		{
			@Override
			public void accept(OnDirectoryChosen listener)
			{
				listener.onChosen(file);
			}
		});
	}

	public void loadEntries(File directory)
	{
		currentDir = directory;
		
		List<String> dirsAndFiles = new ArrayList<String>();
		
		if (directory.exists())
		{
			// Unreadable entries are always dropped. In file mode a name is kept when its
			// lowercased form ends with any extension, so only extensions written in lower case
			// match. Otherwise a name is kept only if it is a directory.
			FilenameFilter filter = new FilenameFilter()
			{
				public boolean accept(File dir, String filename)
				{
					File sel = new File(dir,filename);
					
					if (!sel.canRead())
					{
						return false;
					}
					
					if (directoryMode)
					{
						return sel.isDirectory();
					}
					else
					{
						boolean endsWith;
						
						for (int i = 0;i < extensions.length;i++)
						{
							endsWith = filename.toLowerCase().endsWith
									(extensions[i]);
							if (endsWith)
							{
								return true;
							}
						}
					}
					
					return sel.isDirectory();
				}
			};
			String[] fileList = directory.list(filter);
			// list returns null when the directory cannot be read, which here yields an empty
			// list.
			if (fileList == null) fileList = new String[0];
			
			for (String file : fileList)
			{
				String filePrefix = currentDir + "/" + file;
				File subFile = new File(filePrefix);
				
				// A subdirectory is never listed itself. It adds one entry per extension for which
				// it holds a file named after it, e.g. Site containing Site.prj with extensions
				// {.prj} gives Site/Site.prj.
				if (subFile.isDirectory())
				{
					// verifica se la directory ha dei progetti al suo interno
					for (int i = 0; i < extensions.length; i++)
					{
						String projFile = subFile.getPath() + "/"
									+ subFile.getName() + extensions[i];
						if (new File(projFile).exists())
						{
							dirsAndFiles.add(subFile.getName() + "/" +
									subFile.getName() + extensions[i]);
						}
					}
				}
				else
				{
					dirsAndFiles.add(file);
				}
			}
		}

		// Names are compared lowercased in Locale.US, so beta sorts before Gamma.
		Collections.sort(dirsAndFiles, new CaseInsensitiveComparator());
		entries = dirsAndFiles.toArray(new String[]{});
	}
	
	private File resolveFile(String fileSelected)
	{
		if (fileSelected.equals("..")) return currentDir.getParentFile();
		
		return new File(currentDir,fileSelected);
	}

	public interface OnFileChosen
	{
		void onChosen(File pathname);
	}
	
	public interface OnDirectoryChosen
	{
		void onChosen(File pathname);
	}
	
	private class CaseInsensitiveComparator implements Comparator<String>
	{
		public int compare(String lhs, String rhs)
		{
			return lhs.toLowerCase(Locale.US).compareTo(
					rhs.toLowerCase(Locale.US));
		}
	}
	
	public void setExtensions(String[] extensions)
	{
		this.extensions = extensions;
	}
}
