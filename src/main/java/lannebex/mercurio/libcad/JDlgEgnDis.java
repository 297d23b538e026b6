/*
 * Hosts an editor for native display-option lists and, when a nonzero code library handle is
 * passed in, for a library of point, line and area codes. The intent supplies handles for the
 * original lists, their working copies and a symbol manager; the left side shows them as an
 * expandable grouped list and the right side as tabs whose content is a fragment swapped in by
 * onTabChanged. A pick in the list goes through onSelectionChanged, which sets currentOpz and
 * currentListOpz, rebuilds the tabs and shows a page that edits those handles. The shown page is
 * saved before selection, tab or action changes, and on OK the working lists are written back into
 * the originals with symbol usage recounted. Code add and edit round-trip through a properties
 * activity, and code loading runs in a background task that reports back through a handler.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GTextViewMedium;
import lannebex.mercurio.libcommonbase.JDlgCodeProperties;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the tab listener to swap pages and SelectionListener so the list controller reports
 * group and child picks to onSelectionChanged.
 */
public class JDlgEgnDis extends ActionBarActivity implements TabHost.OnTabChangeListener, SelectionListener
{
	/**
	 * Pairs an item handle with its code handle, which is 0 outside code mode; instances live in
	 * entries and are addressed by the offset indices from findEntry and getOrAddEntry.
	 */
	public class CodeEntry
	{
	    public long opzHandle;
	    public long codeHandle;
	    
        CodeEntry(long opzHandle, long codeHandle)
        {
            this.opzHandle = opzHandle;
            this.codeHandle = codeHandle;
        }
	}
	
	/**
	 * Holds the tag under which a tab is registered in tabInfos.
	 */
	private class TabInfo
	{
        private String m_tag;
	    
	    TabInfo(String tag, Class<?> clazz, Bundle args)
	    {
	        m_tag = tag;
	    }
	};

	/**
	 * True while a whole list is shown on the single variable tab; resetValues and commitToIni
	 * then act on currentListOpz instead of currentOpz.
	 */
	private boolean                   onlyTabVaries;

	/**
	 * Set while this class switches tabs itself, so onTabChanged skips saving the outgoing page
	 * and the caller does it beforehand where needed.
	 */
	private boolean                   programmaticChange;
	
	/**
	 * True while setupTabs adds tabs; onTabChanged returns at once so adding tabs does not create
	 * pages.
	 */
	private boolean                   buildingTabs;
	
	/**
	 * True during restoreState, so onTabChanged saves no page while the screen is being built.
	 */
	private boolean                   initializing;

    /**
     * Handles of the caller's lists; on OK applySymbolUsage writes the newList entries into them.
     * While null, setupTabs builds no tabs.
     */
    private long[]                    origList;

    /**
     * Working list handles edited by the pages, parallel to origList by index. In code mode it has
     * one element, the code list, added by appendOpz when absent.
     */
    private long[]                    newList;
    
    /**
     * Item held back from the type-1 list because its name equals the control-point label;
     * rebuildList lists it at the end of the type-3 list, and entryIndexAt uses it when the native
     * list reports item 0.
     */
    private long                      defaultOpz;
    
    /**
     * Handle of the type-1 list; onSelectionChanged uses it as currentListOpz when defaultOpz is
     * selected, so list-level actions go to the list that item came from.
     */
    private long                      fallbackOpz;

    /**
     * Symbol manager whose usage counts applySymbolUsage moves from old symbols to new ones.
     */
    private long                      symbolMgr;

    /**
     * Code library handle; a nonzero value switches layout, buttons, list building and tabs into
     * code mode through isCodeMode.
     */
    private long                      libCodes;

    /**
     * Drives the expandable list; it reports picks back through onSelectionChanged and is refilled
     * by rebuildList and rebuildCodeList.
     */
    private GroupedListController     listController;

    /**
     * With itemIndex and subItemIndex, the current selection: whether a group is picked as a
     * whole, the group index and, for a child, its native item index, -1 meaning none. All three
     * survive recreation through the saved bundle.
     */
    private boolean                   itemIsGroup;

    private int                       itemIndex;

    private int                       subItemIndex;
    /**
     * Tag of the tab to open when tabs are built: restored from the bundle, otherwise the variable
     * tab title, and forced to the aspect tab in code mode.
     */
    private String                    pageTag;
    
    /**
     * Tag of the tab whose page is shown, set by onTabChanged; empty after a selection that
     * removes the pages.
     */
    private String                    currentTab;

    private TabHost                   tabHost;

    private Button                    btnOk, btnAdd, btnDelete, btnEdit, btnLoad, btnSave, btnDefault;
    
    /**
     * Bundle from the last restoreState call, handed to every TabInfo created by addTab.
     */
    private Bundle                    savedState;

    /**
     * Handle the pages edit: for a selected group it is the list handle itself, for a child the
     * item handle from opzAt, and 0 with nothing selected.
     */
    private long                      currentOpz;

    /**
     * List the current item belongs to, used for list-level reset and ini actions; 0 with nothing
     * selected.
     */
    private long                      currentListOpz;

    /**
     * Fragment of the shown tab; it is cast to EditablePage for load, save and apply and to
     * DisPageBase for setHost, so each page class created in onTabChanged must be both or the cast
     * throws.
     */
    private Fragment                  currentPage;

    /**
     * Tab records keyed by tab title, filled by addTab and cleared by resetPages.
     */
    private HashMap<String, TabInfo>  tabInfos;

    /**
     * Registry of every item met while building lists; indices into it are handed out offset by
     * 1000, so the first entry is 1000 and -1 means not found.
     */
    ArrayList<CodeEntry>              entries;

    /**
     * Number of codes per type group from rebuildCodeList, in its loop order points, lines, areas;
     * onScroll and deleteCode use them to turn group-relative positions into flat positions.
     */
    int[]                             counts;
    
    /**
     * Native item indices of the listed codes in display order across all type groups. Example:
     * native order line L1, point P1, area A1, point P2 gives [1, 3, 0, 2] with counts {2, 1, 1}.
     */
    ArrayList<Integer>                codeIndices;
    
    /**
     * Name of a just-added code; rebuildCodeList selects the code with that name, ignoring case,
     * and then empties it. Empty means the first listed code is selected.
     */
    private String pendingCodeName;

    /**
     * Clears the highlight of the selected row once it scrolls out of view, by recomputing that
     * row's flat position in the list.
     */
    AbsListView.OnScrollListener      scrollListener = new AbsListView.OnScrollListener()
                                                     {
                                                         public void onScroll(AbsListView view, int firstItemOnScreen, int numberOfVisibleItems, int itemCount)
                                                         {
                                                             // The two controller values are used as group number
                                                             // and position within the group, with -1 marking the
                                                             // group's own header row.
                                                             int iSelGroup = listController.selectedChildIndex();
                                                             int iChild = listController.groupCount();

                                                             // Flat row counts one header per group: group 0
                                                             // header is row 0 and its child c row c+1; group 1
                                                             // header is counts[0]+1 and child c counts[0]+c+2;
                                                             // group 2 adds counts[1]+1 more. Example:
                                                             // counts[0]=3, group 1, child 2 gives row 7.
                                                             if (iSelGroup == 0)
                                                                 iChild = iChild == -1 ? iChild + 1 : iChild + 1;
                                                             if (iSelGroup == 1)
                                                                 iChild = iChild == -1 ? counts[0] + 1 : counts[0] + iChild + 2;
                                                             if (iSelGroup == 2)
                                                                 iChild = iChild == -1 ? counts[0] + counts[1] + 2 : counts[0] + counts[1] + iChild + 3;

                                                             // The visible range is inclusive at both ends; a row
                                                             // outside it gets its background reset to white.
                                                             if (!(firstItemOnScreen <= iChild && iChild <= firstItemOnScreen + numberOfVisibleItems))
                                                             {
                                                                 View selectedView = listController.selectedView();

                                                                 if (selectedView != null)
                                                                     selectedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                                                             }
                                                         }

                                                         public void onScrollStateChanged(AbsListView view, int scrollState)
                                                         {
                                                         }
                                                     };

    /**
     * Dispatches each button by view id; buttons of the other mode are hidden by restoreState, and
     * the Load, Save and Default branches check the mode again themselves.
     */
    ThrottledClickListener                 clickListener  = new ThrottledClickListener()
                                                     {
                                                         @Override
                                                         public void onThrottledClick(View v)
                                                         {
                                                             int id = v.getId();

                                                             if (id == R.id.egndis_btnOk)
                                                             {
                                                                 // The page writes its edits first, then symbol usage
                                                                 // is recounted and the working lists copied into the
                                                                 // originals, and only then is RESULT_OK returned
                                                                 // with the original intent.
                                                                 if (currentPage != null)
                                                                 {
                                                                     EditablePage page = (EditablePage) currentPage;
                                                                     page.apply();
                                                                 }
                                                                 
                                                                 applySymbolUsage();
                                                                 Intent intent = getIntent();
                                                                 setResult(RESULT_OK, intent);
                                                                 finish();
                                                             }
                                                             else if (id == R.id.code_btnAdd)
                                                                 addCode();
                                                             else if (id == R.id.code_btnEdit)
                                                                 editCode();
                                                             else if (id == R.id.code_btnDelete)
                                                             {
                                                                 // deletableCode shows its own error toast, so a 0
                                                                 // here just stops; the dialog's Yes runs deleteCode,
                                                                 // which validates again before deleting.
                                                                 long deleteItem = deletableCode();
                                                                 if (deleteItem == 0)
                                                                     return ;
                                                                 AlertDialog.Builder builder = new AlertDialog.Builder(JDlgEgnDis.this);
                                                                 builder.setTitle(R.string.app_name);
                                                                 builder.setMessage(R.string.DeleteCodeQuestion);
                                                                 builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                                 builder.setCancelable(false);
                                                                 builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
                                                                     {
                                                                         public void onClick(DialogInterface dialog, int id)
                                                                         {
                                                                             deleteCode();
                                                                         }
                                                                     });
                                                                 builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener()
                                                                     {
                                                                         public void onClick(DialogInterface dialog, int id)
                                                                         {
                                                                             dialog.dismiss();
                                                                         }
                                                                     });
                                                                 builder.show();
                                                             }
                                                             else if (id == R.id.egndis_btnLoad)
                                                                 if (!isCodeMode())
                                                                     resetValues(false);
                                                                 else
                                                                 {
                                                                     // The first load in code mode creates newList and
                                                                     // origList holding the library handle, so newList[0]
                                                                     // is the list to fill.
                                                                     if (newList == null)
                                                                         appendOpz(libCodes);
                                                                     // The native load runs off the UI thread;
                                                                     // LoadCodesTask calls onCodesLoaded when it is done.
                                                                     new LoadCodesTask().execute(newList[0]);
                                                                 }
                                                             else if (id == R.id.egndis_btnSave)
                                                             {
                                                                 // Outside code mode Save writes the current item or
                                                                 // list to the ini through commitToIni; in code mode
                                                                 // the page is saved into the code and the whole
                                                                 // library written, with a toast for either outcome.
                                                                 if (!isCodeMode())
                                                                     commitToIni();
                                                                 else if (newList == null)
                                                                     return ;
                                                                 else if (currentPage != null && currentOpz != 0)
                                                                 {
                                                                     EditablePage page = (EditablePage) currentPage;
                                                                     page.save();
                                                                     if (NativeLibGmw2dtgn.ListCodes_SaveCodes(newList[0]))
                                                                         CustomToast.makeInfoToast(JDlgEgnDis.this, R.string.ToastMsgCodesSaveOk, Toast.LENGTH_LONG).show();
                                                                     else
                                                                         CustomToast.makeErrorToast(JDlgEgnDis.this, R.string.ToastMsgCodesSaveFail, Toast.LENGTH_LONG).show();
                                                                 }
                                                             }
                                                             else if (id == R.id.egndis_btnDefault)
                                                                 if (!isCodeMode()) 
                                                                     resetValues(true);
                                                         }
                                                     };
                                                     
    public JDlgEgnDis()
    {
        // Field initializers, including messageHandler's, run before this body, so the handler
        // exists here; it gets only a weak reference to this activity.
        messageHandler.setOwner(new WeakReference<JDlgEgnDis>(this));
        currentOpz = 0;
        currentListOpz = 0;
        currentPage = null;
        tabInfos = new HashMap<String, TabInfo>();
        entries = new ArrayList<CodeEntry>(); 
        counts = new int[3];
        codeIndices = new ArrayList<Integer>();
        pendingCodeName = "";
    }

    public long selectedOpz()
    {
        return currentOpz;
    }

    /**
     * Looks up the entry whose item handle is currentOpz; null when nothing is selected or that
     * handle is not in entries.
     */
    public CodeEntry selectedEntry() 
    {
        return currentOpz == 0 ? null : entryFor(currentOpz);
    }

    public long selectedListOpz()
    {
        return currentListOpz;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        programmaticChange = false;
        buildingTabs = false;
        initializing = true;

        // libCodes must be known before setContentView, since it picks between the codes layout
        // and the display layout.
        if (savedInstanceState != null)
            libCodes = savedInstanceState.getLong("SavedEgnLibCodes", 0);
        else
            libCodes = getIntent().getLongExtra("EgnLibCodes", 0);
            
        setContentView(isCodeMode() ? R.layout.lcad_activity_mercurio_egncodes : R.layout.lcad_activity_mercurio_egndis);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MercurioExpandableListView listView = (MercurioExpandableListView) this.findViewById(R.id.egndis_List);
        listController = new GroupedListController();
        listController.attach(this, listView, this, savedInstanceState);
        // Every button is looked up and wired with no mode check, so both layouts must contain all
        // seven ids.
        btnOk = (Button) findViewById(R.id.egndis_btnOk);
        btnAdd = (Button) findViewById(R.id.code_btnAdd);
        btnDelete = (Button) findViewById(R.id.code_btnDelete);
        btnEdit = (Button) findViewById(R.id.code_btnEdit);
        btnLoad = (Button) findViewById(R.id.egndis_btnLoad);
        btnSave = (Button) findViewById(R.id.egndis_btnSave);
        btnDefault = (Button) findViewById(R.id.egndis_btnDefault);
        btnOk.setOnClickListener(clickListener);
        btnAdd.setOnClickListener(clickListener);
        btnDelete.setOnClickListener(clickListener);
        btnEdit.setOnClickListener(clickListener);
        btnLoad.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        btnDefault.setOnClickListener(clickListener);
        listView.setOnScrollListener(scrollListener);
        // restoreState builds the list and tabs and hides buttons, so it runs after the controller
        // is attached and the buttons are found.
        restoreState(savedInstanceState);
    }

    /**
     * Linear search for the exact pair; returns the position plus 1000, e.g. 1002 for the third
     * entry, or -1.
     */
    long findEntry(long opzHandle, long codeHandle)
    {
        int c = entries.size ();
        for (int i = 0; i < c; i++)
            if (entries.get(i).opzHandle == opzHandle && entries.get(i).codeHandle == codeHandle)
                return i + 1000;
        return -1;
    }

    /**
     * Like findEntry but matches only the item handle, so when one item is paired with several
     * code handles the first registered entry wins.
     */
    long findEntryByOpz(long opzHandle)
    {
        int c = entries.size ();
        for (int i = 0; i < c; i++)
            if (entries.get(i).opzHandle == opzHandle)
                return i + 1000;
        return -1;
    }

    /**
     * Adds the pair only when absent, so repeated list rebuilds do not fill entries with
     * duplicates; returns the offset index either way.
     */
    long getOrAddEntry(long opzHandle, long codeHandle)
    {
        long index = findEntry(opzHandle, codeHandle);
        if (index >= 0)
            return index;
        entries.add(new CodeEntry (opzHandle, codeHandle));
        return 1000 + entries.size() - 1;
    }

    CodeEntry entryAt(long index)
    {
        // Undoes the 1000 offset; -1 or any value not handed out by the methods above lands
        // outside the list and throws.
        return entries.get((int)index - 1000);
    }

    CodeEntry entryFor(long opzHandle)
    {
        long entryIndex = findEntryByOpz(opzHandle);
        // Returns null when the handle is not registered.
        if (entryIndex >= 0)
            return entries.get((int)entryIndex - 1000);
        else
            return null;
    }

    /**
     * Reads the item at the position from the native list, substitutes defaultOpz when it is 0,
     * and registers it, paired with its code handle in code mode or 0 otherwise. Each caller that
     * resolves an item therefore also fills entries.
     */
    long entryIndexAt(long list, int index)
    {
        long opz = NativeLibGmw2dtgn.OpzListDisEgn_GetOpz(list, index);
        if (opz == 0)
            opz = defaultOpz;
        return getOrAddEntry(opz, isCodeMode() ? NativeLibGmw2dtgn.ListCodes_GetCodeItemData(list, index) : 0);
    }

    long opzAt(long list, int index)
    {
        // Returns the item handle after the defaultOpz substitution done by entryIndexAt.
        CodeEntry entry = entryAt(entryIndexAt(list, index));
        return entry.opzHandle;
    }

    String itemName(long list, int index)
    {
        // Outside code mode the label is the item's name with the same defaultOpz substitution as
        // entryIndexAt; in code mode it is the code string from the list.
        if (!isCodeMode())
        {
            long opz = NativeLibGmw2dtgn.OpzListDisEgn_GetOpz(list, index);
            if (opz == 0)
                opz = defaultOpz;
            return NativeLibGmw2dtgn.OpzDisEgn_GetNomeOpz(opz);
        }
        else
            return NativeLibGmw2dtgn.ListCodes_GetCodeString(list, index);
    }
    
    /**
     * Maps the code type to the line, area or point drawable, 0 for any other type.
     */
    int codeIconRes(long list, int index)
    {
        CodeEntry entry = entryAt(entryIndexAt(list, index));
        int iCodeType = NativeLibGmw2dtgn.Code_GetCodeType(entry.codeHandle);
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue)
            return R.drawable.code_line;
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
            return R.drawable.code_area;
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue)
            return R.drawable.code_point;
        return 0;
    }

    /**
     * Same mapping as codeIconRes but to the localized type label, empty for other types;
     * rebuildCodeList uses it as the group name, so codes of one type fall into one group.
     */
    String codeTypeLabel(long list, int index)
    {
        CodeEntry entry = entryAt(entryIndexAt(list, index));
        int iCodeType = NativeLibGmw2dtgn.Code_GetCodeType(entry.codeHandle);
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue)
            return getString(R.string.CodeLine);
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
            return getString(R.string.CodeArea);
        if (iCodeType == NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue)
            return getString(R.string.CodePoint);
        return "";
    }

    /**
     * Raw type value of the code at the position, registering the entry as a side effect.
     */
    int codeTypeOf(long list, int index)
    {
        CodeEntry entry = entryAt(entryIndexAt(list, index));
        return NativeLibGmw2dtgn.Code_GetCodeType(entry.codeHandle);
    }

    public void restoreState(Bundle savedInstanceState)
    {
        initializing = true;
        // pageTag starts as the variable tab title and keeps it on a fresh start, which makes
        // onlyTabVaries true below.
        String sTabVar = pageTag = getResources().getString(R.string.DisEgnBarTitlePageVar);
        if (savedInstanceState != null)
        {
            // After recreation every value comes from the bundle, and the page fragment is found
            // again by the tag onTabChanged added it under.
            onlyTabVaries = savedInstanceState.getBoolean("bOnlyTabVaries");
            pageTag = savedInstanceState.getString("sTabSelected");
            origList = savedInstanceState.getLongArray("vEgnListOrig");
            symbolMgr = savedInstanceState.getLong("SavedEgnSymbMgr", 0);
            libCodes = savedInstanceState.getLong("SavedEgnLibCodes", 0);
            newList = savedInstanceState.getLongArray("vEgnListNew");
            itemIsGroup = savedInstanceState.getBoolean("SavedEgnListItemIsGroup");
            itemIndex = savedInstanceState.getInt("SavedEgnListItemIndex");
            subItemIndex = savedInstanceState.getInt("SavedEgnListSubItemIndex");
            currentPage = getFragmentManager().findFragmentByTag(pageTag);
            currentTab = pageTag;
        }
        else
        {
            // A fresh start takes the handles from the intent and selects the first group as a
            // whole.
            onlyTabVaries = true;
            origList = getIntent().getLongArrayExtra("EgnListOrig");
            symbolMgr = getIntent().getLongExtra("EgnSymbMgr", 0);
            libCodes = getIntent().getLongExtra("EgnLibCodes", 0);
            currentTab = getIntent().getStringExtra("EgnPageCurrName");
            itemIsGroup = true;
            itemIndex = 0;
            subItemIndex = -1;
            newList = getIntent().getLongArrayExtra("EgnListNew");
            // Variable equalities of every item are initialised only on a fresh start, not after
            // recreation.
            initEqualities();
        }
        // This overrides the value read above: only the variable tab counts as list-level editing.
        onlyTabVaries = sTabVar.equals(pageTag);
        savedState = savedInstanceState;

        // refreshTabs rebuilds the list, builds the tabs and shows the page while initializing is
        // still true, so onTabChanged saves nothing meanwhile.
        refreshTabs(true);

        // Display mode hides the code buttons; code mode hides Default while keeping its space,
        // and relabels the tree and the title.
        if (!isCodeMode())
        {
            btnAdd.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }
        else
        {
            btnDefault.setVisibility(View.INVISIBLE);
            GTextViewMedium lblCodes = (GTextViewMedium) findViewById(R.id.egndis_treeTitle);
            lblCodes.setText(R.string.InsCode_treeTitle);
            setTitle(R.string.InsCode_Title);
        }

        initializing = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("bOnlyTabVaries", onlyTabVaries);
        if (origList != null)
        {
            // The tab tag is read only when origList exists, because tabHost is set up only by
            // setupTabs, which returns early without origList.
            outState.putString("sTabSelected", tabHost.getCurrentTabTag());
            outState.putLongArray("vEgnListOrig", origList);
        }
        outState.putLong("SavedEgnSymbMgr", symbolMgr);
        outState.putLong("SavedEgnLibCodes", libCodes);
        outState.putLongArray("vEgnListNew", newList);
        outState.putBoolean("SavedEgnListItemIsGroup", itemIsGroup);
        outState.putInt("SavedEgnListItemIndex", itemIndex);
        outState.putInt("SavedEgnListSubItemIndex", subItemIndex);
        super.onSaveInstanceState(outState);
    }

    void addCode()
    {
        assert isCodeMode ();
        if (!isCodeMode ())
            return ;
        // The page is saved before leaving for the properties screen; pCode 0 with request 100 is
        // the case onActivityResult turns into a new code.
        if (currentPage != null)
            ((EditablePage)currentPage).save();
        Intent intent = new Intent(this, JDlgCodeProperties.class);
        intent.putExtra("pCodeList", libCodes);
        intent.putExtra("pCode", 0L);
        startActivityForResult(intent, 100);
    }

    void editCode()
    {
        assert isCodeMode ();
        if (!isCodeMode ())
            return ;
        assert currentOpz != 0;
        if (currentOpz == 0)
            return ;
        CodeEntry entry = entryFor(currentOpz);
        long codeHandle = entry.codeHandle;
        // A code with no handle or one already in use cannot be edited; the asserts act only when
        // assertions are enabled, so the checks after them handle these cases at run time.
        boolean bCanEdit = codeHandle != 0 && !NativeLibGmw2dtgn.Code_IsUsed(codeHandle);
        assert bCanEdit;
        if (!bCanEdit)
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgCodeEditNotPossible, Toast.LENGTH_LONG).show();
            return ;
        }
        Intent intent = new Intent(this, JDlgCodeProperties.class);
        intent.putExtra("pCodeList", libCodes);
        intent.putExtra("pCode", codeHandle);
        startActivityForResult(intent, 101);
    }

    /**
     * Returns the selected child's code handle when it may be deleted, else 0 after an error
     * toast: not code mode, no group selected, nothing selected, no code handle, or a code in use.
     */
    long deletableCode()
    {
        assert isCodeMode ();
        if (!isCodeMode ())
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrNotSelect, Toast.LENGTH_LONG).show();
            return 0;
        }
        
        int groupPosition = listController.selectedGroupIndex();
        assert groupPosition != -1;
        if (groupPosition == -1)
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrNotSelect, Toast.LENGTH_LONG).show();
            return 0;
        }
        assert currentOpz != 0;
        if (currentOpz == 0)
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrNotSelect, Toast.LENGTH_LONG).show();
            return 0;
        }
    
        CodeEntry entry = entryFor(currentOpz);
        long codeHandle = entry.codeHandle;
        if (codeHandle == 0)
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrNotSelect, Toast.LENGTH_LONG).show();
            return 0;
        }
        if (NativeLibGmw2dtgn.Code_IsUsed(codeHandle))
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrCannotDelete, Toast.LENGTH_LONG).show();
            return 0;
        }
        return codeHandle;
    }
    
    void deleteCode()
    {
        long codeHandle = deletableCode();
        if (codeHandle == 0)
            return ;
        
        // In code mode newList has a single element, the code list.
        long list = newList[0];
        long opz = entryFor(currentOpz).opzHandle;
        NativeLibGmw2dtgn.LibCodes_DelOpzCode(list, opz, codeHandle);
        // When the library is now empty the pages and lists are torn down and rebuildList shows
        // only empty type groups.
        if (NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(list) == 0)
        {
            resetPages(true);
            rebuildList();
            return ;
        }

        // entries is emptied so the rebuild registers only codes that still exist.
        entries.clear();
        
        // Salvo il subItemIndex corrente prima del rebuildList
        int subIndex = -1;
        
        // Finds the flat display position of the deleted code in the old codeIndices before
        // rebuildList replaces them.
        for (int i = 0; i < codeIndices.size(); i++)
        {
            if (codeIndices.get(i) == subItemIndex)
            {
                subIndex = i;
                break;
            }
        }

        int tmpItemIndex = itemIndex;
        rebuildList();

        // Running totals: startIndexPoly is where group 1 begins and one past the end of group 0,
        // startIndexLine one past the end of group 1, startIndexPoint one past group 2; index
        // becomes the end of the deleted code's group.
        int startIndexPoly = counts[0];
        int startIndexLine = startIndexPoly + counts[1];
        int startIndexPoint = startIndexLine + counts[2] ;
        int index = 0;
        switch (tmpItemIndex)
        {
            case 2: index = startIndexPoint;
                    break;
            case 1: index = startIndexLine;
                    break;
            case 0: index = startIndexPoly;
                    break;
        }

        // When the deleted code was its group's last, its old position now equals that end, so the
        // selection steps back to the new last code. Example: points P1, P2, P3 with P3 deleted:
        // old position 2, counts[0] becomes 2, so position 1, P2, is chosen; deleting a group's
        // only code gives -1.
        if (subIndex == index)
            subIndex--;

        int currentTreeIndex = subIndex;

        // The flat position becomes a position within the group by subtracting the codes of the
        // groups before it.
        if (tmpItemIndex == 1)
            currentTreeIndex = subIndex - startIndexPoly;

        if (tmpItemIndex == 2)
            currentTreeIndex = subIndex - startIndexLine;

        // A valid position maps back to the native index of the code to select; -1 leaves no child
        // selected.
        if (currentTreeIndex != -1)
            subItemIndex = codeIndices.size() == 0 ? -1 : codeIndices.get(subIndex);
        else
            subItemIndex = -1;

        itemIndex = tmpItemIndex;
        listController.selectChild(itemIndex, subItemIndex);

        listController.deselectChild(itemIndex, currentTreeIndex);

        long forceDefaultItemOpz = 0;
        // With no child left, currentOpz becomes 0.
        currentOpz = subItemIndex != -1 ? opzAt(list, subItemIndex) : forceDefaultItemOpz;
        currentListOpz = list;

        // With no child the group is selected as a whole, which in code mode removes the pages;
        // otherwise the aspect-first tabs are rebuilt for the new code and its aspect page shown,
        // with programmaticChange set so no page is saved.
        if (subItemIndex == -1)
            onSelectionChanged(true, tmpItemIndex, currentTreeIndex);
        else
        {
            buildingTabs = false;
            programmaticChange = true;
            tabHost.setOnTabChangedListener(null);
            setupTabs(false);
            currentTab = getResources().getString(R.string.DisEgnBarTitlePageAsp);
            itemIsGroup = false;
            onTabChanged(currentTab);
            programmaticChange = false;
        }

        listController.refreshList();

    }
    
    @Override
    public void onSelectionChanged(boolean app, long OpGroup, long OpChild)
    {
    	// With no lists there is nothing to edit: only the selection indices are recorded and the
    	// edited handles cleared.
    	if(newList == null){
    		currentOpz = 0;
    		currentListOpz = 0;
    		currentTab = "";
    		itemIsGroup = app;
            itemIndex = (int) OpGroup;
            subItemIndex = (int) OpChild;
            programmaticChange = false;
            onlyTabVaries = app;
    		return;
    	}
        
       // Picks the tab: in display mode a group opens the variable tab and a child the aspect tab;
       // in code mode a child opens the aspect tab and a group yields an empty tag.
       String sTabDest = getResources().getString(R.string.DisEgnBarTitlePageVar), sTab;

        sTab = getResources().getString(R.string.DisEgnBarTitlePageAsp);
        if (!app)
        	if(currentPage != null)
        		sTabDest = currentTab;
        	else
        		sTabDest = sTab;
        
        if (!isCodeMode())
        	sTabDest = !app ? sTab : sTabDest;
        else
        	sTabDest = app ? "" : sTab; 
        
        // An empty tag comes from a code-mode group: pages are removed and the group stays
        // selected as a whole.
        if (sTabDest.isEmpty())
        {
            // Deseleziono la lista
            resetPages(false);
            currentTab = "";
            itemIsGroup = true;
            itemIndex = (int) OpGroup;
            subItemIndex = -1;
            return;
        }

        // The outgoing page is saved here, before currentOpz changes, because onTabChanged below
        // skips saving while programmaticChange is set.
        if (currentPage != null)
        {
            EditablePage page = (EditablePage) currentPage;
            page.save();
        }

        long OpImpian;
        // Display mode has one list per group, code mode one list behind all groups.
        if (!isCodeMode())
            OpImpian = newList[(int) OpGroup];
        else
        	OpImpian = newList[0];
        // For a group the list handle itself is edited, for a child its item; selecting defaultOpz
        // sends list-level actions to fallbackOpz.
        long OpItemian = app ? OpImpian : opzAt(OpImpian, (int) OpChild);
        currentOpz = OpItemian;
        currentListOpz = OpItemian == defaultOpz ? fallbackOpz : OpImpian;

        programmaticChange = true;
        // The listener is detached while setupTabs rebuilds, and setupTabs attaches it again at
        // its end; onTabChanged is called directly so the page is created even when no tab change
        // is reported.
        tabHost.setOnTabChangedListener(null);
        setupTabs(app);
        currentTab = sTabDest;
        itemIsGroup = app;
        itemIndex = (int) OpGroup;
        subItemIndex = (int) OpChild;
        onTabChanged(currentTab);
        tabHost.setCurrentTabByTag(currentTab);
        programmaticChange = false;
        onlyTabVaries = app;

    }

    void resetPages(boolean bDestroy)
    {
        // Does nothing when no page is shown. Otherwise the fragment is removed and tabs,
        // selection and tab records cleared; with bDestroy both list arrays are dropped and the
        // list view emptied as well.
        if (currentPage == null)
            return ;
        // Destroy
        getFragmentManager().beginTransaction().remove(currentPage).commit();
        clearTabs(tabHost);
        buildingTabs = false;
        currentOpz = 0;
        currentListOpz = 0;
        currentPage = null;
        tabInfos.clear();
        tabHost.setOnTabChangedListener(null);
        if (bDestroy)
        {
            entries.clear ();
            newList = null;
            origList = null;
            listController.clearEntries();
            listController.refreshList();
        }
    }
    
    /**
     * Copies every element of source into the start of destination, which must be at least as
     * long; a null source copies nothing.
     */
    void copyArray(long[] source, long[] destination)
    {
        int count = source == null ? 0 : source.length;
        for (int index = 0; index < count; index++)
            destination[index] = source[index];
    }

    /**
     * Acts only while origList is null and then returns true: origList becomes a one-element array
     * holding opz and newList gains opz after any elements it had. Example: both null gives {opz}
     * and {opz}. With origList present it changes nothing and returns false, which callers read as
     * not the first add.
     */
    boolean appendOpz(long opz)
    {
        boolean wasEmpty = origList == null;
        if (!wasEmpty)
            return false;

        int origCount = origList == null ? 0 : origList.length;
        int newCount = newList == null ? 0 : newList.length;
        int count = origCount + 1;
        int newListCount = newCount + 1;
        long[] toOrigList = new long[count];
        long[] toNewList = new long[newListCount];
        copyArray(origList, toOrigList);
        copyArray(newList, toNewList);
        toNewList[newCount] = opz;
        toOrigList[origCount] = opz;
        
        origList = new long[count];
        newList = new long[newListCount];
        copyArray(toOrigList, origList);
        copyArray(toNewList, newList);
        
        return wasEmpty;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A new code from the properties screen is added to the library, its name kept in
        // pendingCodeName so the rebuild selects it, and its aspect page shown.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            String sCodeName = data.getStringExtra("sName");
            int effectiveNu = data.getIntExtra("iType", 0);
            String sCodeDesc = data.getStringExtra("sDesc");
            pendingCodeName = sCodeName;
            NativeLibGmw2dtgn.ListCodes_AddCodeOpz(libCodes, effectiveNu, sCodeName, sCodeDesc);
            // Only the first code creates the list arrays, and only then does refreshTabs build
            // the tabs.
            boolean firstAdd = appendOpz(libCodes);
            if (tabHost != null)
                tabHost.setOnTabChangedListener(null);
            refreshTabs(firstAdd);
            currentTab = getResources().getString(R.string.DisEgnBarTitlePageAsp);
            programmaticChange = true;
            itemIsGroup = false;
            buildingTabs = false;
            onTabChanged(currentTab);
            programmaticChange = false;
        }
        // An edit updates the selected code's description and type, then the page reloads from the
        // code.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
        {
            int effectiveNu = data.getIntExtra("iType", 0);
            String sCodeDesc = data.getStringExtra("sDesc");
            CodeEntry entry = entryFor(currentOpz);
            long codeHandle = entry.codeHandle;
            NativeLibGmw2dtgn.Code_SetCodeDesc(codeHandle, sCodeDesc);
            NativeLibGmw2dtgn.Code_SetCodeType(codeHandle, effectiveNu);
            ((EditablePage) currentPage).load();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns RESULT_CANCELED and finishes without applySymbolUsage, so the working lists
        // are never copied into the originals on this path.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK: // On back pressed
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

  	public boolean isCodeMode()
	{
        return libCodes != 0;
	}

    /**
     * true restores defaults, as the Default button does, and false rereads from the ini, as Load
     * does. List-level editing acts on currentListOpz; item editing acts on currentOpz and
     * reinitialises its variable equalities. The page then reloads to show the new values; without
     * a page or a selection nothing happens.
     */
    private void resetValues(boolean bRisetta)
    {
        if (currentPage == null)
            return;
        
        long opzImpian = currentOpz;
        if (opzImpian == 0)
            return;
        
        if (!onlyTabVaries)
        {
            if (bRisetta)
                NativeLibGmw2dtgn.OpzDisEgn_RisettaOpz(opzImpian);
            else
                NativeLibGmw2dtgn.OpzDisEgn_GetDaIni(opzImpian);

            initVarEquSingle(opzImpian);
        }
        else
        {
            if (bRisetta)
                NativeLibGmw2dtgn.OpzListDisEgn_RisettaOpz(currentListOpz);
            else
                NativeLibGmw2dtgn.OpzListDisEgn_GetDaIni(currentListOpz);
        }
        EditablePage page = (EditablePage) currentPage;
        page.load();
    }

    void commitToIni()
    {
        if (currentPage == null)
            return;
        
        long opzImpian = currentOpz;
        if (opzImpian == 0)
            return;
        EditablePage page = (EditablePage) currentPage;
        // The page is saved first so the ini receives its latest edits.
        page.save();
        // For an item, the three styles it names are also looked up in the CAD engine and stored
        // in the ini; for a whole list only the list is stored.
        if (!onlyTabVaries)
        {
            NativeLibGmw2dtgn.OpzDisEgn_SetInIni(opzImpian);
            long gcadEng = NativeLibGmw8flce.GetCadEng();
            String sNome = NativeLibGmw2dtgn.OpzDisEgn_GetStiNome(opzImpian);
            String sDesc = NativeLibGmw2dtgn.OpzDisEgn_GetStiDesc(opzImpian);
            String sQuot = NativeLibGmw2dtgn.OpzDisEgn_GetStiQuot(opzImpian);
            long stiNome = NativeLibGcd6cden.GcadEng_GetStyle(gcadEng, sNome);
            long stiDesc = NativeLibGcd6cden.GcadEng_GetStyle(gcadEng, sDesc);
            long stiQuot = NativeLibGcd6cden.GcadEng_GetStyle(gcadEng, sQuot);
            NativeLibGcd6cden.GcadEng_SetStyleInIni(gcadEng, stiNome);
            NativeLibGcd6cden.GcadEng_SetStyleInIni(gcadEng, stiDesc);
            NativeLibGcd6cden.GcadEng_SetStyleInIni(gcadEng, stiQuot);
        }
        else
            NativeLibGmw2dtgn.OpzListDisEgn_SetInIni(currentListOpz);
    }

    /**
     * Runs only outside code mode. Walks origList and newList in parallel by list and position:
     * the old item's symbol usage is removed and the new item's added, so the manager's counts
     * follow the edit. A symbol of 100 or more that the manager no longer finds after the removal
     * sets the new item's symbol to 0 before its usage is added. Each new list is then written
     * into its original and the document flagged as modified.
     */
    private void applySymbolUsage()
    {
        if (isCodeMode())
            return ;
        
        int lists = origList.length;
        for (int list = 0; list < lists; list++)
        {
            long opzCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(origList[list]);
            for (int opz = 0; opz < opzCount; opz++)
            {
                long oldOpz, newOpz;
                oldOpz = opzAt(origList[list], opz);
                newOpz = opzAt(newList[list], opz);
                short tipoSimb = NativeLibGmw2dtgn.OpzDisEgn_GetTipoSimb(oldOpz);
                NativeLibGcd6cden.DocSymMgr_SubSymbolUsage(symbolMgr, tipoSimb);
                if (tipoSimb >= 100 && NativeLibGcd6cden.DocSymMgr_FindSymbolIdx(symbolMgr, tipoSimb) == -1)
                    NativeLibGmw2dtgn.OpzDisEgn_SetTipoSimb(newOpz, (short) 0);

                tipoSimb = NativeLibGmw2dtgn.OpzDisEgn_GetTipoSimb(newOpz);
                NativeLibGcd6cden.DocSymMgr_AddSymbolUsage(symbolMgr, tipoSimb);

            }
            
            NativeLibGmw2dtgn.Egn_SetOpzListDisEgn(origList[list], newList[list]);
        }

        long gcadEng = NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetModifiedFlag(gcadEng, true);

    }

    /**
     * Visits every item of every working list through opzAt, which also registers each one in
     * entries.
     */
    private void initEqualities()
    {
        if (newList == null)
            return ;
        
        int count = newList.length;
        for (int list = 0; list < count; list++)
        {
            long nuovalista = newList[list];
            long opzCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(nuovalista);

            for (int opz = 0; opz < opzCount; opz++)
            {
                long opzIniz = opzAt(nuovalista, opz);
                initVarEquSingle(opzIniz);
            }
        }
    }

    private void initVarEquSingle(long opzIniz)
    {
        NativeLibGmw2dtgn.OpzDisEgn_IntVarEquSngOpzDisEgn(opzIniz);
    }

    private void addTab(int titleResId)
    {
        // The localized title serves as both tag and label, so onTabChanged identifies pages by
        // comparing titles.
        String title = getResources().getString(titleResId);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title).setIndicator(title);
        TabInfo tabInfo = new TabInfo(title, EgnDisplayAspFragment.class, savedState);
        JDlgEgnDis.addTabSpec(this, tabHost, tabSpec, tabInfo);
        tabInfos.put(tabInfo.m_tag, tabInfo);
    }

    private void setupTabs(boolean var)
    {
        // Without lists there is nothing to edit, and tabHost stays unset.
        if (origList == null)
            return;

        // buildingTabs keeps onTabChanged from creating pages while tabs are being added.
        buildingTabs = true;
        
        // Instantiate a TabHost
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        JDlgEgnDis.clearTabs(tabHost);

        // var builds only the list-level variable tab; otherwise aspect, text, position and
        // rotation tabs, plus in code mode a line tab for line and area codes and an area tab for
        // area codes.
        if (var)
        {
            // Crea tab componente variabile
            addTab(R.string.DisEgnBarTitlePageVar);
        }
        else
        {
            // Crea tab componente aspetto
            addTab(R.string.DisEgnBarTitlePageAsp);
            // Crea tab componente testo
            addTab(R.string.DisEgnBarTitlePageTes);
            // Crea tab componente posizione
            addTab(R.string.DisEgnBarTitlePagePos);
            // Crea tab componente rotazione
            addTab(R.string.DisEgnBarTitlePageRot);
            if (isCodeMode())
            {
                if (currentOpz == 0)
                	return;
                CodeEntry entry = entryFor(currentOpz);
                long codeHandle = entry.codeHandle;
                int codeType = NativeLibGmw2dtgn.Code_GetCodeType(codeHandle);
                if (codeType == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue || codeType == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
                	addTab (R.string.CodeBarTitlePageLine);
                if (codeType == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
                	addTab (R.string.CodeBarTitlePageArea);
            }
        }

        // The listener is attached last, after callers detached it, so later user taps reach
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);
        
        buildingTabs = false;
    }

    /**
     * Each tab gets an empty view as content; the real page is a fragment that onTabChanged places
     * in realtabcontent.
     */
    private static void addTabSpec(JDlgEgnDis activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new BlankTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    }

    private static void clearTabs(TabHost tabHost)
    {
        tabHost.clearAllTabs();
    }

    /**
     * Creates the zero-size placeholder views used as every tab's content.
     */
    class BlankTabContentFactory implements TabHost.TabContentFactory
    {
        private final Context _context;
        
        public BlankTabContentFactory(Context context)
        {
            _context = context;
        }

        /** {@inheritDoc} */
        public View createTabContent(String tag)
        {
            View view = new View(_context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    @Override
    public void onTabChanged(String tabId)
    {
        if (buildingTabs)
            return;

        // Only a user tab switch after initialisation saves the outgoing page here; programmatic
        // switches leave saving to their callers.
        if (!initializing)
            if (!programmaticChange)
                if (currentPage != null)
                {
                    EditablePage page = (EditablePage) currentPage;
                    page.save();
                }
     

        currentTab = tabId;

        String sPosizione, sPagina, sRotazione, sAspetto, sLinea, sArea;
        sAspetto = getResources().getString(R.string.DisEgnBarTitlePageAsp);
        sPagina = getResources().getString(R.string.DisEgnBarTitlePageTes);
        sPosizione = getResources().getString(R.string.DisEgnBarTitlePagePos);
        sRotazione = getResources().getString(R.string.DisEgnBarTitlePageRot);
        sLinea = getResources().getString(R.string.CodeBarTitlePageLine);
        sArea = getResources().getString(R.string.CodeBarTitlePageArea);

        // Pages are chosen by comparing the tag with the localized titles, and a fresh fragment is
        // created on every switch.
        if(tabId.equals(sAspetto))
        {
        	currentPage = new EgnDisplayAspFragment();
        }
        else if (tabId.equals(sPagina))
        {
        	currentPage = new DisEgnTextPageFragment();
        }
        else if (tabId.equals(sPosizione))
        {
        	currentPage = new EgnPosFragment();
        }
        else if (tabId.equals(sRotazione))
        {
            currentPage = new EgnDisRotFragment();
        }
        else if (tabId.equals(sLinea))
        {
        	currentPage = new EgnLineFragment();
        }
        else if (tabId.equals(sArea))
        {
        	currentPage = new AreaPageFragment();
        }
        else
        {
            // Any other tag is the variable tab: the page depends on the list type of currentOpz,
            // which for a group is the list handle; types 4, 6 and 7 get their own pages, and -1
            // or any other type the default variable page.
            long listType = currentOpz == 0 ? -1 : NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(currentOpz);
        	if(listType == 4)
        		currentPage = new EgnDisVarCPageFragment();
        	else if(listType == 6)
        	    currentPage = new ColumnContainerFragment();
            else if(listType == 7)
                currentPage = new ColumnContainerFragmentVariant();
        	else
        		currentPage = new EgnDisVarPageFragment();
        }

        // The page gets this activity as its host before it is attached.
        DisPageBase page = (DisPageBase) currentPage;
        page.setHost(this);
        
        // The fragment is added under tabId, which restoreState later uses to find it;
        // executePendingTransactions attaches it at once so the page exists when this method
        // returns.
        FragmentManager fragMgr = getFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.disallowAddToBackStack();
        fragTran.replace(R.id.realtabcontent, currentPage, tabId);
        fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragTran.commit();
        fragMgr.executePendingTransactions();
        
    }
    
    private void rebuildList()
    {
    	if (isCodeMode())
    	{
    		rebuildCodeList();
    		return;
    	}
    	
        // Without lists only a single placeholder group is shown.
        if (newList == null)
        {
            String sNomeLista = NativeLibGmw2dtgn.OpzListDisEgn_GetNomeOpzList(libCodes);
            listController.addGroupEntry(sNomeLista, 0, String.valueOf(""), -1, true);
            return;
        }

        listController.clearEntries();
        // defaultOpz is searched for anew on each rebuild.
        defaultOpz = 0;
        String sVarName = getString(R.string.type_controlPoint);
        String sDefItemName = new String("");
        for (int index = 0; index < newList.length; index++)
        {
            String sNomeLista = NativeLibGmw2dtgn.OpzListDisEgn_GetNomeOpzList(newList[index]);

            long opzTotImpia = 0;
            // Groups at positions 4 and 5 are shown without children.
            if (!isCodeMode())
                opzTotImpia = index != 4 && index != 5 ? NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(newList[index]) : 0;
            else
            	opzTotImpia = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(newList[index]);
            listController.addGroupEntry(sNomeLista, index, String.valueOf(""), -1, false);

            // The type-1 list becomes fallbackOpz, and its item labelled like the control-point
            // type is held back as defaultOpz instead of listed. Example: items A, that label, B
            // show as A and B.
            int iTipoOpz = NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(newList[index]);
            boolean isMercurioType = iTipoOpz == 3;
            boolean isArcaneType = iTipoOpz == 1;

            if (isArcaneType)
                fallbackOpz = newList[index];

            int item = 0;

            for (item = 0; item < opzTotImpia; item++)
            {
                String sItemName = itemName(newList[index], item);
                boolean isVarName = isArcaneType && sItemName.equals(sVarName);
                if (!isVarName)
                {
                    listController.addGroupEntryWithIcon(sNomeLista, index, sItemName, item, 0, false);
                    entryIndexAt(newList[index], item);
                }
                else
                {
                    defaultOpz = NativeLibGmw2dtgn.OpzListDisEgn_GetOpz(newList[index], item);
                    sDefItemName = sItemName;
                }
            }

            // A type-3 list gets the held-back item appended after its own items, registered
            // directly with code handle 0; this happens only if the type-1 list came earlier in
            // newList.
            if ((isMercurioType) && (defaultOpz != 0))
            {
                listController.addGroupEntryWithIcon(sNomeLista, index, sDefItemName, item, 0, false);
                getOrAddEntry(defaultOpz, 0);
            }
            listController.expandAll();
        }
    }
    
    private void rebuildCodeList()
    {
    	entries.clear();
    	listController.clearEntries();
    	codeIndices.clear();
    	
    	// These three arrays run in parallel in the order point, line, area.
    	int[] codeTypes = 
    	{ 
    		NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue, 
    		NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue, 
    		NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue 
    	};
    	
    	int[] iconTypes = 
        { 
            R.drawable.code_point, 
            R.drawable.code_line, 
            R.drawable.code_area 
        };
    	
    	int[] typesName = 
    	{ 
    		R.string.CodePoint,
    		R.string.CodeLine,
    		R.string.CodeArea 
    	};
    	
    	// Without a list only empty type groups are shown.
    	if (newList == null)
        {
            listController.addGroupEntryWithGroupIcon(getString(typesName[0]), 0, iconTypes[0], String.valueOf(""), -1, false);
            listController.addGroupEntryWithGroupIcon(getString(typesName[1]), 0, iconTypes[1], String.valueOf(""), -1, false);
            listController.addGroupEntryWithGroupIcon(getString(typesName[2]), 0, iconTypes[2], String.valueOf(""), -1, false);
            return;
        }

    	int iTabPDefault = -1, iItemPDefault = -1, iTabDefault = 0, iItemDefault = 0;
    	
    	// For each type in order, every list is scanned and its codes of that type added, creating
    	// the type group on first use, so the flat order is all points, then lines, then areas.
    	for (int iTipoCodice = 0; iTipoCodice < codeTypes.length; iTipoCodice++)
    	{
    		int iTipoCodiceCurr = codeTypes[iTipoCodice];
    		boolean bFirstCodeFound = false;
    		
    		for (int iLista = 0; iLista < newList.length; iLista++)
            {
	            long opzTotImpia = 0;
	            if (!isCodeMode())
	                opzTotImpia = iLista != 4 && iLista != 5 ? NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(newList[iLista]) : 0;
	            else
	                opzTotImpia = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(newList[iLista]);
	    		
	    		int iContatore = 0;
	    		
	    		for (int item = 0; item < opzTotImpia; item++)
	    		{
	    			int iTipo = codeTypeOf(newList[iLista], item);
	    			bFirstCodeFound |= iTipo == iTipoCodiceCurr;
	    			
	    			if (iTipo == iTipoCodiceCurr)
	    			{
	    			    String sNomeLista = codeTypeLabel(newList[iLista], item);
	    			    String sItemName = itemName(newList[iLista], item);
	    			    int iconRes = isCodeMode() ? codeIconRes(newList[iLista], item) : 0;
	                    
	    			    if (!listController.containsGroup(sNomeLista))
	    			    	listController.addGroupEntryWithGroupIcon(sNomeLista, iTipo, iconRes, String.valueOf(""), -1, false);
	    			    listController.addGroupEntry(sNomeLista, iLista, sItemName, item, false);
	    			    entryIndexAt(newList[iLista], item);
	    			    
	    			    // Without a pending name the first code listed becomes the selection; with
	    			    // one, the code whose name matches ignoring case is selected and the name
	    			    // cleared so no later code matches. Example: pending p2 matching P2 at
	    			    // native index 3 as the second point sets iItemPDefault 3 and iItemDefault
	    			    // 1.
	    			    if (pendingCodeName.isEmpty())
	    			    {
	    			    	if (iTabPDefault == -1)
	    			    		iTabPDefault = iLista;
	    			    	if (iItemPDefault == -1)
	    			    		iItemPDefault = item;
	    			    }
	    			    else if (pendingCodeName.compareToIgnoreCase(sItemName) == 0)
	    			    {
	    			    	pendingCodeName = "";
	    			    	iTabPDefault = iTipoCodice;
	    			    	iTabDefault = iTabPDefault;
			    			iItemPDefault = item;
			    			iItemDefault = iContatore;
	    			    }
	    			    
	    			    codeIndices.add(item);
	    			    iContatore++;
	    			}
	    		}
	    		
	    		// counts keeps the number found in the last list scanned, which with the single
	    		// code list is the type's total.
	    		counts[iTipoCodice] = iContatore;
	    		listController.expandAll();
            }
    		
    		// A type with no codes still gets an empty group.
    		if (!bFirstCodeFound)
    			listController.addGroupEntryWithGroupIcon(getString(typesName[iTipoCodiceCurr]), 0, iconTypes[iTipoCodiceCurr], String.valueOf(""), -1, false);
    	}
    	
    	// The chosen code becomes the selection, and its item the edited handle.
    	if (iTabPDefault != -1 && iItemPDefault != -1)
    	{
    		itemIndex = iTabPDefault;
    		subItemIndex = iItemPDefault;
    		long list = newList[0];
    		currentOpz = opzAt(list, subItemIndex);
            currentListOpz = list;
    	}
    	
        // deselectChild receives the pending code's group and position, 0 and 0 when no pending
        // code matched.
        listController.selectChild(itemIndex, subItemIndex);
        listController.deselectChild(iTabDefault, iItemDefault);
        
        listController.refreshList();
    }

    private void refreshTabs(boolean firstAdd)
    {
        rebuildList();
        
        // In code mode a child is always selected, the first listed code when none was, and the
        // aspect tab is the one to open.
        if (isCodeMode())
        {
        	if (itemIndex == -1)
        		itemIndex = 0;
        	if (subItemIndex == -1)
        		subItemIndex = codeIndices.size() > 0 ? codeIndices.get(0) : 0;
        	
        	long defaultOpz = newList == null ? 0 : newList[0];
        	
        	itemIsGroup = false;
        	pageTag = getResources().getString(R.string.DisEgnBarTitlePageAsp);
        }
        
        // With lists present, currentOpz is the list for a group selection and the item otherwise;
        // firstAdd builds the tabs, and code mode never uses the variable tab.
        if (origList != null)
        {
            long impian = isCodeMode() ? newList[0] : newList[itemIndex];
            currentOpz = itemIsGroup ? impian : opzAt(impian, subItemIndex);
        	currentListOpz = impian;
            if (firstAdd)
            {
            	if (isCodeMode())
            		onlyTabVaries = false;
            	
            	setupTabs(onlyTabVaries);
                tabHost.setCurrentTabByTag(pageTag);
            }
            // A page restored by the FragmentManager after recreation is reused and only
            // reconnected to this activity; otherwise one is created for pageTag.
            if (currentPage == null)
                onTabChanged(pageTag);
            else
            {
                DisPageBase page = (DisPageBase) currentPage;
                page.setHost(this);
            }
        }
        else
            currentOpz = currentListOpz = 0;

        // firstAdd also syncs the list view's selection with itemIndex and subItemIndex.
        if (firstAdd)
        {
            listController.selectChild(itemIndex,subItemIndex);
            listController.deselectChild(0, 0);
            listController.refreshList();
        }
    }

    /**
     * Returns the first working list of the given type, or 0; newList must not be null.
     */
    protected long findListOpz(int tipoLista)
    {
        int count = newList.length;
        for (int index = 0; index < count; index++)
        {
            long listOpz = newList[index];
            if (NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(listOpz) == tipoLista)
                return listOpz;
        }
        return 0;
    }

    /**
     * Returns 0 when no counted item shows its symbol, 1 when all do and 2 when mixed. Counted are
     * the type-1 list's items except its last, all items of the type-2 list and the first item of
     * the type-4 list. Example: 4 counted with 1 visible gives 2; nothing counted gives 0.
     */
    public int symbolVisibility()
    {
        long count = 0, visibles = 0;

        long listOpz = findListOpz(1);
        if (listOpz != 0)
        {
            long itemCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(listOpz) - 1;
            for (int index = 0; index < itemCount; index++)
            {
                long opzItem = opzAt(listOpz, index);
                count++;
                visibles += NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb(opzItem) > 0 ? 1 : 0;
            }
        }

        listOpz = findListOpz(2);
        if (listOpz != 0)
        {
            long itemCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(listOpz);
            for (int index = 0; index < itemCount; index++)
            {
                long opzItem = opzAt(listOpz, index);
                count++;
                visibles += NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb(opzItem) > 0 ? 1 : 0;
            }
        }

        listOpz = findListOpz(4);
        long itemCount = listOpz != 0 ? NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(listOpz) : 0;
        if (listOpz != 0)
        {
            if (itemCount >= 0)
            {
                int opzItem = 0;
                long opzItemIniz = opzAt(listOpz, opzItem);
                count++;
                visibles += NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb(opzItemIniz) > 0 ? 1 : 0;
            }
        }

        return visibles == 0 ? 0 : visibles == count ? 1 : 2;
    }

    /**
     * Same three-state result over the type-6 list, where positions 2 and 5 are judged by name
     * visibility and the others by symbol visibility.
     */
    public int textVisibility()
    {
        long count = 0, visibles = 0;

        long listOpz = findListOpz(6);
        if (listOpz != 0)
        {
            long itemCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(listOpz);
            for (int index = 0; index < itemCount; index++)
            {
                long opzItem = opzAt(listOpz, index);
                count++;
                if (index == 5 || index == 2)
                    visibles += NativeLibGmw2dtgn.OpzDisEgn_GetVisNome(opzItem) > 0 ? 1 : 0;
                else
                    visibles += NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb(opzItem) > 0 ? 1 : 0;
            }
        }

        return visibles == 0 ? 0 : visibles == count ? 1 : 2;
    }

    /**
     * Sets the same per-position flags textVisibility reads, so after true a non-empty type-6 list
     * reports 1.
     */
    public void setSymbolsVisible(boolean value)
    {
        long listOpz = findListOpz(6);
        if (listOpz != 0)
        {
            long itemCount = NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(listOpz);
            for (int index = 0; index < itemCount; index++)
            {
                long opzItem = opzAt(listOpz, index);
                if (index == 5 || index == 2)
                    NativeLibGmw2dtgn.OpzDisEgn_SetVisNome(opzItem, (short) (value ? 1 : 0));
                else
                    NativeLibGmw2dtgn.OpzDisEgn_SetVisSimb(opzItem, (short) (value ? 1 : 0));
            }
        }
    }

    /**
     * Rebuilds list and tabs after a load, then rebuilds the aspect-first tabs for the selected
     * code and shows its aspect page without saving a page.
     */
    public void onCodesLoaded(String lastCodeName)
    {
        if (tabHost != null)
            tabHost.setOnTabChangedListener(null);
        refreshTabs(true);
        buildingTabs = false;
        programmaticChange = true;
        setupTabs(false);
        currentTab = getResources().getString(R.string.DisEgnBarTitlePageAsp);
        itemIsGroup = false;
        onTabChanged(currentTab);
        programmaticChange = false;
    }


    /**
     * Only the native load runs on a worker thread; showing and closing the progress dialog and
     * refreshing the screen happen on the UI thread.
     */
    public class LoadCodesTask extends AsyncTask<Long, Void, Boolean>
    {
        private CancelableProgressDialog progress = null;
        private long codeList;
        private String libFile = "";

        @Override
        protected void onPreExecute()
        {
            progress = new CancelableProgressDialog((Context) JDlgEgnDis.this);
            progress.setTitle(R.string.app_name);
            progress.setMessage(getResources().getString(R.string.GenMsgWait));
            progress.show();
        }

        @Override
        protected Boolean doInBackground(Long... codes)
        {
            return loadCodes(codes);
        }

        @Override
        protected void onPostExecute(Boolean results)
        {
            finishLoad(results);
        }

        /**
         * Keeps the string returned by the load for finishLoad; the result is true in every case.
         */
        protected Boolean loadCodes(Long[] codes)
        {
            codeList = codes [0];
            libFile = NativeLibGmw2dtgn.ListCodes_LoadCodes(codeList);
            return true;
        }

        /**
         * Refreshes the screen, closes the dialog and posts the loaded string as message 1000,
         * which MessageHandler shows as an error toast after this returns.
         */
        protected void finishLoad(Boolean result)
        {
            onCodesLoaded(libFile);
            progress.dismiss();

            // Loading codes completed
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = libFile;
            messageHandler.sendMessage(msg);
        }
    }

    public void showMessage(String string)
    {
        CustomToast.makeErrorTextToast(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Static with a weak owner so queued messages do not hold the activity; built while the
     * activity is constructed on the main thread, it handles messages on that thread's looper.
     */
    static class MessageHandler extends Handler
    {
        private WeakReference<JDlgEgnDis> owner = null;

        public MessageHandler() {}

        public void setOwner(WeakReference<JDlgEgnDis> owner)
        {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only message 1000 is handled, and its object's text is shown through showMessage.
            if (msg.what == 1000)
                owner.get().showMessage(msg.obj.toString());
        }
    }
    /**
     * Initialized before the constructor body, which sets its owner.
     */
    private MessageHandler messageHandler = new MessageHandler();

}
