/*
 * Shows the codes stored in a text file as a checkable list and lets the user pick one, which is
 * returned in the "sCodeSel" result extra. The file is chosen in a spinner, and the native option
 * store keeps its name; an empty name means the standard file. The list can be shown in file order
 * or sorted by name, usage or priority, and the mode is kept in the ini file. Adding, deleting and
 * moving codes work only in file order, because saveCodes writes the file only then. A pick, or
 * the back key, posts message 5000, which saves the list and closes the activity.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class JDlgCodeManager extends ActionBarActivity
{
  protected GSpinner    fileSpinner;
  protected Button      managerButton;
  protected ImageButton addButton,deleteButton;
  protected ImageButton moveUpButton,moveDownButton;
  protected ListView    codeListView;
  protected ListView    optionListView;

  /**
   * Code passed in the "sCodeSel" extra, which applySortMode highlights and scrolls to; it may be
   * null, and then nothing is preselected.
   */
  protected String selectedCodeName;

  /**
   * These values match the row positions in the option list, because each option row is tagged
   * with its position and that tag is passed to applySortMode.
   */
  protected final int MODE_NONE       = 0;
  protected final int MODE_ALPHABETIC = 1;
  protected final int MODE_BY_USAGE   = 2;
  protected final int MODE_BY_PRIORITY  = 3;

  /**
   * Compares names ignoring case; Collections.sort is stable, so codes that compare equal keep
   * their file order.
   */
  Comparator<CodeEntry> comparatorAlphabetic = new Comparator() {
    @Override
    public int compare(Object arg0, Object arg1) {
      return compareByName((CodeEntry)arg0, (CodeEntry)arg1);
    }

    public int compareByName(CodeEntry ca1, CodeEntry ca2) {
      return ca1.code.compareToIgnoreCase(ca2.code);
    }
  };


  Comparator<CodeEntry> comparatorByUsage = new Comparator() {
    @Override
    public int compare(Object arg0, Object arg1) {
      return compareByUsage((CodeEntry)arg0, (CodeEntry)arg1);
    }

    public int compareByUsage(CodeEntry ca1, CodeEntry ca2) {
      // Sorts by descending usage: with usages 5 and 2 this returns 2 - 5 = -3, so the code used 5
      // times comes first.
      return ca2.usageCount - ca1.usageCount;
    }
  };

  Comparator<CodeEntry> comparatorByPriority = new Comparator() {
    @Override
    public int compare(Object arg0, Object arg1) {
      return compareByPriority((CodeEntry)arg0, (CodeEntry) arg1);
    }

    public int compareByPriority(CodeEntry ca1, CodeEntry ca2) {
      // Sorts by descending priority, in the same way as the usage comparator.
      return ca2.priority - ca1.priority;
    }
  };

  /**
   * The option list must be filled before applySortMode, which casts its adapter, and loadCodes
   * must run before it so that there are entries to sort.
   */
  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lcb_activity_mercurio_codemanager);

    // Find the views

    fileSpinner    = (GSpinner)findViewById(R.id.codemanager_cmbFile);
    managerButton  = (Button)findViewById(R.id.codemanager_btnManager);
    addButton      = (ImageButton)findViewById(R.id.codemanager_imgAdd);
    deleteButton   = (ImageButton)findViewById(R.id.codemanager_imgDel);
    moveUpButton   = (ImageButton)findViewById(R.id.codemanager_imgUp);
    moveDownButton = (ImageButton)findViewById(R.id.codemanager_imgDown);
    codeListView   = (ListView)findViewById(R.id.codemanager_listCode);
    optionListView = (ListView)findViewById(R.id.codemanager_listOpz);

    // This same key also carries the result back in finishWithCode.
    selectedCodeName = getIntent().getStringExtra("sCodeSel");

    // Add listeners

    fileSpinner.setOnItemSelectedListener (fileSelectedListener);
    managerButton.setOnClickListener      (manageClickListener);
    addButton.setOnClickListener          (editClickListener);
    deleteButton.setOnClickListener       (editClickListener);
    moveUpButton.setOnClickListener       (editClickListener);
    moveDownButton.setOnClickListener     (editClickListener);

    fillFileSpinner();
    fillOptionList();
    loadCodes();
    applySortMode(sortMode);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  AdapterView.OnItemSelectedListener fileSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Saves first, while the stored file name still points to the file being left, so that any
      // edits go to that file and not to the new one.
      saveCodes();

      // Position 0 is the standard entry, and it is stored as an empty name, which loadCodes and
      // saveCodes map to the standard file.
      NativeLibGdk2supp.StoreOpzGeneral_SetFileDesc(position != 0 ? fileSpinner.getItemAtPosition(position).toString():"");

      loadCodes();
      applySortMode(sortMode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  View.OnClickListener manageClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Keeps the sort mode and the list on disk before the archive activity opens; request 1000
      // is handled in onActivityResult. At position 0 the extra holds the localized label of the
      // standard entry.
      NativeLibGdk1io.WriteIntValueInIni("Opzioni generali","Ord.Alfab.Combo",sortMode);
      saveCodes();

      Intent intent = new Intent(view.getContext(),JDlgCodeManagerArch.class);
      intent.putExtra("sCurrFile",fileSpinner.getSelectedItem().toString());
      startActivityForResult(intent,1000);
    }
  };

  View.OnClickListener editClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Edits are refused in sorted modes as well as having their buttons disabled, because a
      // sorted order is never written and file order could not be kept.
      if (sortMode != MODE_NONE) {
        CustomToast.makeErrorToast(view.getContext(), R.string.ToastCodeErrOrder, Toast.LENGTH_LONG).show();
        return;
      }

      if (view.getId() == addButton.getId())
        showNewCodeDialog();
      else if (view.getId() == deleteButton.getId())
        confirmDeleteCheckedCodes();
      else if (view.getId() == moveUpButton.getId())
        moveCodeUp();
      else if (view.getId() == moveDownButton.getId())
        moveCodeDown();
    }
  };

  AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener(){
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      codeAdapter.setSelectedPosition(position);

      // Message 5000 carries the code to finishWithCode, which saves, returns the code and closes
      // the activity.
      Message msg = messageHandler.obtainMessage(5000, codeAdapter.getEntry(position).code);
      msg.sendToTarget();
    }
  };

  /**
   * Names in file order, kept index-aligned with codeAdapter.entries by every add, remove and
   * insert; sorting reorders only the adapter, which is why editing is blocked while sorted.
   */
  protected ArrayList<String> codeNames = new ArrayList<>();
  protected CodeListAdapter codeAdapter = new CodeListAdapter();
  /**
   * Read at construction, so the last mode used, or 0 (file order), is in place before onCreate.
   */
  protected int             sortMode    = NativeLibGdk1io.GetIntValueFromIni("Opzioni generali","Ord.Alfab.Combo",0);

  /**
   * Lists the readable .txt files in the user folder after the standard entry, and selects the one
   * whose name matches the stored file name.
   */
  public void fillFileSpinner()
  {
    String optionFileName = NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc();
    File   fileList       = new File(NativeLibGdk1io.GetComboUtenteFolderWthSlash());
    ArrayAdapter<String> fileAdapter;
    int sel = 0;

    // Register file names

    fileAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item);
    fileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // The standard entry always sits at position 0, so user files start at position 1.
    fileAdapter.add(getResources().getString(R.string.CodeManager_Standard));

    if (fileList.exists())
    {
      // The extension test lowercases the name, so ".TXT" is accepted too.
      String[] files = fileList.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          File sel = new File(dir,filename);

          //Sono accettati solo i file con estensione txt
          if (!sel.canRead()) return false;
          return filename.toLowerCase(Locale.getDefault()).endsWith(".txt");
        }
      });

      int i = 1;
      for (String file : files) {
        // Drops the 4-character extension, so "Work.txt" is listed as "Work".
        String baseFileName = file.substring(0, file.length()-4);
        fileAdapter.add(baseFileName);
        // The match ignores case; if no file matches, sel stays 0 and the standard entry is shown.
        if (optionFileName.compareToIgnoreCase(baseFileName) == 0)
          sel = i;
        i++;
      }
    }

    fileSpinner.setAdapter(fileAdapter);
    fileSpinner.setSelection(sel);
  }

  /**
   * The order of these calls sets the position, and so the sort mode, of each option.
   */
  public void fillOptionList()
  {
    OptionListAdapter optionAdapter = new OptionListAdapter();

    optionAdapter.addOption(getResources().getString(R.string.CodeManager_Opz_Usr));
    optionAdapter.addOption(getResources().getString(R.string.CodeManager_Opz_Az));
    optionAdapter.addOption(getResources().getString(R.string.CodeManager_Opz_Rnk));
    optionAdapter.addOption(getResources().getString(R.string.CodeManager_Opz_Cro));

    optionListView.setAdapter(optionAdapter);
  }

  /**
   * Sorts the entries in place; mode 0 leaves the current order, which callers have just reloaded
   * from the file.
   */
  public void applySortMode(int sort)
  {
    sortMode = sort;

    if (sort == MODE_ALPHABETIC)
      Collections.sort(codeAdapter.entries,comparatorAlphabetic);
    else if (sort == MODE_BY_USAGE)
      Collections.sort(codeAdapter.entries,comparatorByUsage);
    else if (sort == MODE_BY_PRIORITY)
      Collections.sort(codeAdapter.entries,comparatorByPriority);

    // Editing buttons are live only in file order, matching the guard in editClickListener.
    addButton.setEnabled(sort == MODE_NONE);
    deleteButton.setEnabled(sort == MODE_NONE);
    moveUpButton.setEnabled(sort == MODE_NONE);
    moveDownButton.setEnabled(sort == MODE_NONE);

    optionListView.setSelection(sortMode);
    ((OptionListAdapter)optionListView.getAdapter()).setHighlightedIndex(sort);
    codeListView.setAdapter(codeAdapter);

    // contains is case-sensitive while indexOfCode ignores case, so the highlight needs an exact
    // match. Scrolling puts the row third from the top: with idx 7 the first visible row is 5.
    if (codeNames.contains(selectedCodeName))
    {
      int idx = codeAdapter.indexOfCode(selectedCodeName);
      codeAdapter.setSelectedPosition(idx);
      codeListView.setSelection(idx >= 2 ? idx-2:0);
    }
  }

  /**
   * Rebuilds both lists from the current file. An empty stored name reads the standard file in one
   * folder; any other name reads "<name>.txt" in the user folder.
   */
  public void loadCodes()
  {
    String optionFileName = NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc();
    boolean isStandard    = optionFileName.isEmpty();
    // The getter's path ends with a separator, and the next line removes its last character before
    // it is joined with the file name.
    String optionFolder   = optionFileName.isEmpty() ? NativeLibGdk1io.GetComboFolderWthSlash(): NativeLibGdk1io.GetComboUtenteFolderWthSlash();
    optionFolder          = optionFolder.substring(0,optionFolder.length()-1);

    optionFileName = (optionFileName.isEmpty() ? "DescrizionePun" : optionFileName) + ".txt";

    codeNames.clear();
    codeAdapter.clearEntries();

    File optionFile = new File(optionFolder,optionFileName);
    // A missing user file resets the stored name and loads the standard file instead; the
    // recursion happens at most once, and if the standard file is missing too, both lists stay
    // empty.
    if (!optionFile.exists())
    {
      // Fall back to the standard file, unless that is the one missing
      NativeLibGdk2supp.StoreOpzGeneral_SetFileDesc("");
      if (!isStandard)
        loadCodes();
      return;
    }

    try
    {
      BufferedReader br = new BufferedReader(new FileReader(optionFile));
      String val;

      // Reading stops at the first empty line as well as at end of file, so lines after a blank
      // one are never loaded.
      while ((val = br.readLine()) != null && !val.isEmpty())
      {
        int    pos2;
        int    uc = 0,priority = 0;
        String code;

        // Check for the code priority

        pos2 = val.lastIndexOf("$");
        // Lines have the form "code #usage $priority", as written by saveCodes. For "ABC #3 $7"
        // the last '$' gives priority 7 and leaves "ABC #3", then the last '#' gives usage 3 and
        // leaves "ABC".
        if (pos2 >= 0)
        {
          // Using the last marker lets a code contain '#' or '$' itself: "A#B #2 $0" loads as code
          // "A#B".
          String ucstr = val.substring(pos2+1);
          priority     = NativeLibMercurio.parseIntOrDefault(ucstr);
          code         = val.substring(0,pos2).trim();
        }
        else
          code = val;

        // Check for the code usage using a marker #

        pos2 = code.lastIndexOf("#");
        if (pos2 >= 0)
        {
          String ucstr = code.substring(pos2+1);
          uc           = NativeLibMercurio.parseIntOrDefault(ucstr);
          code         = code.substring(0,pos2).trim();
        }


        // Entries start unchecked, so check marks do not survive a reload, which also happens on
        // every change of sort option.
        codeAdapter.addEntry(code,uc,priority);
        codeNames.add(code);
      }
      br.close();
    }
    catch (IOException ignored) {}
  }

  public void saveCodes()
  {
    // In sorted modes nothing is written, so the file keeps its own order and any usage values
    // loaded from it.
    if (sortMode != MODE_NONE) return;

    String optionFileName = NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc();
    String optionFolder   = optionFileName.isEmpty() ? NativeLibGdk1io.GetComboFolderWthSlash(): NativeLibGdk1io.GetComboUtenteFolderWthSlash();
    optionFolder          = optionFolder.substring(0,optionFolder.length()-1);

    // Same file choice as in loadCodes, so saving writes back to the file that was loaded.
    optionFileName = (optionFileName.isEmpty() ? "DescrizionePun" : optionFileName) + ".txt";

    File optionFile = new File(optionFolder,optionFileName);

    try
    {
      // FileWriter replaces the whole file with the current list.
      BufferedWriter bw = new BufferedWriter(new FileWriter(optionFile));
      for(int i=0; i<codeListView.getCount(); i++)
      {
        // Each entry is written as for example "ABC #3 $7", with Locale.US so that the numbers use
        // ASCII digits; check marks are not stored.
        String code     = codeAdapter.getEntry(i).code;
        int    uc       = codeAdapter.getEntry(i).usageCount;
        int    priority = codeAdapter.getEntry(i).priority;
        // Empty codes are skipped because an empty line would end reading in loadCodes.
        if (!code.isEmpty())
          bw.write(String.format(Locale.US,"%s #%d $%d\n",code,uc,priority));
      }
      bw.close();
    }
    catch (IOException ignored) {}
  }

  /**
   * Returns true only when the checked rows form one unbroken run. For checks [no, yes, yes, no]
   * it passes; for [yes, no, yes] the third row comes after an unchecked row that follows a
   * checked one, so it fails.
   */
  public boolean areCheckedRowsAdjacent()
  {
    boolean anyprev = false,
            anynext = false;
    int     sel     = 0;
    boolean ok      = false;

    // anyprev records that a checked row has been seen, and anynext that an unchecked row followed
    // it; a checked row after both means a second run.
    for(int i=0; i<codeListView.getCount(); i++)
    {
      if (codeAdapter.isEntryChecked(i))
      {
        if (anynext)
        {
          sel = i;
          ok  = false;
          break;
        }
        else
        {
          sel     = i;
          anyprev = true;
          ok      = true;
        }
      }
      else if (anyprev)
        anynext = true;
    }

    if (!ok)
    {
      // sel stays 0 only when no row is checked, so that case gets the no-selection message and a
      // split run gets the other one.
      if (sel == 0)
        CustomToast.makeErrorToast(this,R.string.ToastCodeNoSel,Toast.LENGTH_LONG).show();
      else
        CustomToast.makeErrorToast(this,R.string.ToastCodeErrSel,Toast.LENGTH_LONG).show();
    }

    return ok;
  }

  /**
   * Asks for a new code in a one-field dialog and appends it with usage 0 and priority 0.
   */
  public void showNewCodeDialog()
  {
    AlertDialog.Builder dlg   = new AlertDialog.Builder(this);
    LinearLayout.LayoutParams lpLin    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                       LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
    LinearLayout.LayoutParams lp       = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                       LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
    LinearLayout              linLayout= new LinearLayout(this);
    LinearLayout              editLayout;

    lp.leftMargin  = 5;
    lp.rightMargin = 5;
    lp.bottomMargin= 10;

    // Set a flat layout for the entire dialog

    linLayout.setOrientation(LinearLayout.HORIZONTAL);
    linLayout.setLayoutParams(lpLin);

    editLayout = new LinearLayout(this);
    editLayout.setOrientation(LinearLayout.VERTICAL);
    editLayout.setLayoutParams(lpLin);
    linLayout.addView(editLayout);

    final GEditText editText    = new GEditText(this);
    editText.setLayoutParams(lp);
    editLayout.addView(editText);

    // Create the dialog box

    dlg.setView(getCurrentFocus());
    dlg.setTitle(R.string.CodeManager_NewCodeTitle);
    dlg.setMessage(R.string.CodeManager_NewCodeMess);

    // Not cancelable, so only the two buttons close the dialog.
    dlg.setCancelable(false);
    dlg.setView(linLayout);

    dlg.setPositiveButton(R.string.GenBtnOkay,new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        String code = editText.getText().toString();
        // Empty text is refused, and duplicates are refused by an exact, case-sensitive match
        // against codeNames.
        if (code.isEmpty())
          CustomToast.makeErrorToast(JDlgCodeManager.this,R.string.ToastCodeEmpty,Toast.LENGTH_LONG).show();
        else if (codeNames.contains(code))
          CustomToast.makeErrorToast(JDlgCodeManager.this,R.string.ToastCodeAlreadyExist,Toast.LENGTH_LONG).show();
        else
        {
          codeAdapter.addEntry(code, 0,0);
          codeNames.add(code);

          codeListView.setAdapter(codeAdapter);
          // Shows the end of the list: with 10 rows the first visible row is 8.
          codeListView.setSelection(codeListView.getCount() >= 2 ? codeListView.getCount() - 2 : 0);

          dialog.dismiss();
        }
      }
    });

    dlg.setNegativeButton(R.string.GenBtnCancel,new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    dlg.show();
  }

  /**
   * Deletes every checked row after confirmation; unlike moving, the checked rows do not need to
   * be adjacent.
   */
  public void confirmDeleteCheckedCodes()
  {
    AlertDialog.Builder dlg;

    dlg = new AlertDialog.Builder(this);
    dlg.setTitle   (R.string.app_name);
    dlg.setMessage (R.string.CodeManager_QryDeleteCode);

    dlg.setIcon(android.R.drawable.ic_dialog_alert);
    dlg.setPositiveButton(R.string.MsgResYes,new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // Stays -1 when nothing is checked, so the list then scrolls to the top.
        int lastSel = -1;

        for(int i=codeListView.getCount()-1; i>=0; i--)
          if (codeAdapter.getEntry(i).checked)
          {
            // The scan runs from the end, so removing row i does not shift rows still to be
            // visited; lastSel ends one above the lowest deleted row.
            lastSel = i-1;
            codeAdapter.removeEntry(i);
            // Removal by int index keeps codeNames aligned with the adapter.
            codeNames.remove(i);
          }

        codeListView.setAdapter(codeAdapter);
        codeListView.setSelection(lastSel >= 2 ? lastSel - 2 : 0);
        dialog.dismiss();
      }
    });

    dlg.setNegativeButton(R.string.MsgResNo,new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlg.show();
  }

  public void moveCodeUp()
  {
    // Checking adjacency first guarantees at least one checked row, and with the next check the
    // run starts at row 1 or later, so firstChecked - 1 is valid.
    if (!areCheckedRowsAdjacent())
      return;
    if (codeAdapter.isEntryChecked(0))
      return;

    // lastChecked stays -1 when the run reaches the last row, because no unchecked row follows it.
    int firstChecked = -1, lastChecked = -1;
    for(int i=0; i<codeAdapter.getCount(); i++)
    {
      CodeEntry ca = codeAdapter.getEntry(i);

      if (ca.checked && firstChecked == -1)
        firstChecked = i;
      if (!ca.checked && firstChecked >= 0) {
        lastChecked = i-1;
        break;
      }
    }

    // Moves the row above the run to just below it. For A,B,C,D with B and C checked: A is
    // removed, leaving B,C,D, and is inserted at 2, giving B,C,A,D.
    CodeEntry ca = codeAdapter.getEntry(firstChecked-1);
    codeAdapter.removeEntry(firstChecked-1);
    codeNames.remove(firstChecked-1);

    // When the run ends the list, the moved row is appended instead of inserted.
    if (lastChecked == -1) {
      codeAdapter.addEntry(ca.code,ca.usageCount,ca.priority);
      codeNames.add(ca.code);
    }
    else {
      codeAdapter.insertEntry(ca, lastChecked);
      codeNames.add(lastChecked,ca.code);
    }

    codeListView.setAdapter(codeAdapter);
    if (lastChecked == -1)
      codeListView.setSelection(codeListView.getCount()-1);
    else
      codeListView.setSelection(lastChecked >= 2 ? lastChecked-2 : 0);
  }

  public void moveCodeDown()
  {
    if (!areCheckedRowsAdjacent())
      return;
    // isEntryChecked returns false for an out-of-range index, so an empty list gets past this
    // check, but the adjacency test above has already refused it.
    if (codeAdapter.isEntryChecked(codeListView.getCount()-1))
      return;

    // Because the last row is unchecked, an unchecked row follows the run and lastChecked is
    // always set here.
    int firstChecked = -1, lastChecked = -1;
    for(int i=0; i<codeAdapter.getCount(); i++)
    {
      CodeEntry ca = codeAdapter.getEntry(i);

      if (ca.checked && firstChecked == -1)
        firstChecked = i;
      if (!ca.checked && firstChecked >= 0) {
        lastChecked = i-1;
        break;
      }
    }

    // Moves the row below the run to just above it. For A,B,C,D with B and C checked: D is removed
    // and inserted at 1, giving A,D,B,C.
    CodeEntry ca = codeAdapter.getEntry(lastChecked+1);
    codeAdapter.removeEntry(lastChecked+1);
    codeNames.remove(lastChecked+1);

    codeAdapter.insertEntry(ca, firstChecked);
    codeNames.add(firstChecked,ca.code);

    codeListView.setAdapter(codeAdapter);
    codeListView.setSelection(firstChecked >= 2 ? lastChecked-2 : 0);
  }

  /**
   * One row of the list; checked is only the on-screen check state and is never saved.
   */
  class CodeEntry
  {
    protected boolean checked;
    protected String  code;
    protected int     usageCount;
    protected int     priority;

    CodeEntry(boolean checked, String code, int usageCount, int priority) {
      this.checked    = checked;
      this.code       = code;
      this.usageCount = usageCount;
      this.priority   = priority;
    }
  }

  /**
   * Binds entries to rows and tracks the highlighted row. Its order is the order written by
   * saveCodes.
   */
  class CodeListAdapter extends BaseAdapter
  {
    /**
     * These hold the views of the row bound last and are reassigned in every getView.
     */
    protected CheckBox          checkBox;
    protected GTextViewValue     textView;
    ArrayList<CodeEntry>        entries = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    protected int               selectedPosition=-1;

    /**
     * The check box's tag is its row's entry, so toggling updates the model directly.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CodeEntry ca = (CodeEntry)v.getTag();
        ca.checked = !ca.checked;

        notifyDataSetChanged();
      }
    };

    /**
     * Tapping a code's text highlights it and posts message 5000, so the activity returns that
     * code and closes.
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The row is found again by its text, ignoring case.
        int pos = indexOfCode(((GTextViewValue)v).getText().toString());
        setSelectedPosition(pos);

        Message msg = messageHandler.obtainMessage(5000, ((TextView)v).getText().toString());
        msg.sendToTarget();
      }
    };

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
      // A recycled row may belong to another position, so text, check state, tag, colours and
      // listeners are all set again for each call.
      View currRow = convertView;
      if (currRow == null)
        currRow = getLayoutInflater().inflate(R.layout.lcb_codemanager_code_listrow, parent, false);

      checkBox = currRow.findViewById(R.id.codemanager_code_listrow_chkSel);
      textView = currRow.findViewById(R.id.codemanager_code_listrow_txtCode);
      textView.setText     (entries.get(position).code);
      checkBox.setChecked  (entries.get(position).checked);
      checkBox.setTag      (entries.get(position));

      if (selectedPosition == position) {
        currRow.setBackgroundColor(getResources().getColor(R.color.color_hololightblue));
        textView.setTextColor(getResources().getColor(R.color.color_white));
      }
      else {
        currRow.setBackgroundColor(getResources().getColor(R.color.color_white));
        textView.setTextColor(getResources().getColor(R.color.color_black));
      }

      checkBox.setOnClickListener(checkClickListener);
      textView.setOnClickListener(textClickListener);

      return currRow;
    }

    public void addEntry(String code,int uc,int priority) {
      entries.add(new CodeEntry(false, code,uc,priority));
    }

    /**
     * A null entry or a negative position is ignored.
     */
    public void insertEntry(CodeEntry ca, int pos)
    {
      if (ca != null && pos >= 0)
        entries.add(pos,ca);
    }

    public void removeEntry(int pos) {
      entries.remove(pos);
    }

    public void clearEntries() {
      if (entries != null)
        entries.clear();
    }

    public boolean isEntryChecked(int pos) {
      if (entries != null && pos >= 0 && pos < getCount())
        return entries.get(pos).checked;
      else
        return false;
    }

    /**
     * Returns the first entry whose code matches ignoring case, or -1 if none does.
     */
    public int indexOfCode(String theCode) {
      for(int i=0; i<entries.size(); i++)
        if (theCode.compareToIgnoreCase(entries.get(i).code) == 0)
          return i;
      return -1;
    }

    public void setSelectedPosition(int position) {
      selectedPosition = position;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return entries.size();
    }

    @Override
    public Object getItem(int position) {
      return getEntry (position);
    }

    public CodeEntry getEntry(int position) {
      return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
      // CodeEntry does not override hashCode, so this is the entry's identity hash.
      return entries.get(position).hashCode();
    }
  }

  /**
   * Shows the sort options; the highlighted row is the current sort mode.
   */
  class OptionListAdapter extends BaseAdapter
  {
    protected GTextViewValue        optionTextView;
    protected int                   highlightedIndex = 0;
    ArrayList<String>               options          = new ArrayList<>();

    /**
     * Saves the list (only in MODE_NONE), then reloads the file before sorting. Because sorting
     * reorders entries in place, this lets a return to MODE_NONE restore the file order.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveCodes();
        loadCodes();
        applySortMode((int)v.getTag());
      }
    };

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
      View currRow = convertView;
      if (currRow == null)
        currRow = getLayoutInflater().inflate(R.layout.lcb_codemanager_opz_listrow, parent, false);

      optionTextView = currRow.findViewById(R.id.codemanager_opz_listrow_txtOpz);
      optionTextView.setText(options.get(position).toString());

      // The row position picks the icon, and the same position becomes the mode passed to
      // applySortMode.
      switch (position) {
        case 0:
          optionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_codemanager_opzuser, 0, 0, 0);
          break;
        case 1:
          optionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_codemanager_opzaz, 0, 0, 0);
          break;
        case 2:
          optionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_codemanager_opzrank, 0, 0, 0);
          break;
        case 3:
          optionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_codemanager_opzlast, 0, 0, 0);
          break;
        default:
          optionTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }

      optionTextView.setCompoundDrawablePadding(5);
      optionTextView.setTag  (position);
      optionTextView.setOnClickListener(optionClickListener);

      if (highlightedIndex == position) {
        currRow.setBackgroundColor(getResources().getColor(R.color.color_hololightblue));
        optionTextView.setTextColor(getResources().getColor(R.color.color_white));
      }
      else {
        currRow.setBackgroundColor(getResources().getColor(R.color.color_white));
        optionTextView.setTextColor(getResources().getColor(R.color.color_black));
      }

      return currRow;
    }

    public void addOption(String opt) {
      options.add(opt);
    }

    public void setHighlightedIndex(int index) {
      highlightedIndex = index;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return options.size();
    }

    @Override
    public Object getItem(int position) {
      return options.get(position);
    }

    @Override
    public long getItemId(int position) {
      return options.get(position).hashCode();
    }
  }

  /**
   * Called only through message 5000. It saves the sort mode and the list, which is written only
   * in file order, then closes the activity.
   */
  private void finishWithCode(String selcode)
  {
    NativeLibGdk1io.WriteIntValueInIni("Opzioni generali","Ord.Alfab.Combo",sortMode);
    saveCodes();

    // Return the selected code

    if (selcode.isEmpty())
      setResult(Activity.RESULT_CANCELED);
    else
    {
      // A non-empty code is returned with RESULT_OK under the same key used for input; an empty
      // code returns RESULT_CANCELED.
      Intent intent = new Intent();
      intent.putExtra("sCodeSel", selcode);
      setResult(Activity.RESULT_OK, intent);
    }

    finish();
  }

  /**
   * Holds the activity through a weak reference, so a queued message does not keep a strong
   * reference to it; messages are handled after the current event returns.
   */
  static class MessageHandler extends Handler
  {
    private WeakReference<JDlgCodeManager> owner = null;

    public void setOwner(WeakReference<JDlgCodeManager> ref) {
      owner = ref;
    }

    @Override public synchronized void handleMessage(Message msg){
      if(msg.what == 5000)
        owner.get().finishWithCode(((String)msg.obj).toString());
    }
  }

  /**
   * Field initializers run in order, so the handler exists before the instance initializer below
   * attaches this activity to it.
   */
  private MessageHandler messageHandler = new MessageHandler();

  { messageHandler.setOwner(new WeakReference<>(this)); }

  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    // Reload files and codes after the archive manager returns

    if (requestCode == 1000) {
      // The list of files is rebuilt and the codes reloaded whatever resultCode is.
      fillFileSpinner();
      loadCodes();
      applySortMode(sortMode);
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The key event is still passed to super afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back goes through finishWithCode with an empty code: the list is saved and no code is
      // returned.
      Message msg = messageHandler.obtainMessage(5000,"");
      msg.sendToTarget();
    }

    return super.onKeyDown(keyCode,event);
  }
}
