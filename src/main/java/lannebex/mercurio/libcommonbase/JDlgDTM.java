/*
 * Shows the DTMs of the library in a list where the user can select, rename, switch on or off,
 * lock and make current each row, and create, delete or inspect entries; pressing OK commits the
 * edits. At creation the activity reads two native handles, the library handle and the dialog
 * controller handle passed in the intent, and the inner DtmListAdapter registers every row it adds
 * with that controller. Per-row icon actions go through the controller's selection:
 * updateSelection makes the tapped row the only selected one, the native call acts on that
 * selection, and applySelection restores the user's previous selection. Creating a DTM validates
 * the name, records the library's active DTM and starts JDlgDTMNew with request code 100;
 * onActivityResult adds the new DTM when the active one has changed.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class JDlgDTM extends ActionBarActivity
{
    protected Button newButton;
    protected Button deleteButton;
    protected Button okButton;
    protected Button propertiesButton;
    protected ListView listView;
    protected Drawable onIcon;
    protected Drawable offIcon;
    protected Drawable lockedIcon;
    protected Drawable unlockedIcon;
    protected Drawable menuOkIcon;
    protected Drawable uncurrentIcon;
    /**
     * Handle from NativeLibGmw8flce.GetLibDtm(), used to read the active DTM and to set the
     * library's modified flag.
     */
    protected long libHandle;
    /**
     * Controller handle from the intent extra "iDtmCtrlDlg", 0 when absent; every selection,
     * rename, delete and commit call goes through it, so it must be read before the adapter is
     * built.
     */
    protected long dtmCtrlHandle;
    /**
     * Library's active DTM, captured just before JDlgDTMNew starts; onActivityResult compares
     * against it to detect a new DTM and to clear the old row's current mark.
     */
    protected long activeDtmHandle;
    protected boolean initialized;
    private DtmListAdapter adapter;

    /**
     * Shared by the four bottom buttons and dispatches on the clicked view's id.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            int noSelDtms;
            int ret;
            int idStr;

            final int id = view.getId();
            final boolean isNew = (id == R.id.dtm_btnNew);
            final boolean isDel = (id == R.id.dtm_btnDel);
            final boolean isOk = (id == R.id.dtm_btnOk);
            final boolean isProp = (id == R.id.dtm_btnProp);

            if (isNew)
            {
                showDlgDtmNewName(view);
            }
            else if (isDel)
            {
                // The controller's selection count, which the row checkboxes keep in step, decides
                // whether there is anything to delete.
                noSelDtms = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetNoSelDtms(dtmCtrlHandle);
                if (noSelDtms == 0)
                {
                    showAlert(view, R.string.Warning, R.string.Dtms_NoDel);
                }
                else
                {
                    // A return of 0 or 1 means at least one DTM was removed, with 1 meaning part
                    // of the selection could not be; the list is then rebuilt from the controller
                    // so removed rows disappear. For any other value nothing was deleted and the
                    // Dtms_CantDelSingle warning is shown.
                    ret = NativeLibGmw3dtcl.CtrlDlgDtmPrj_DeleteSelDtms(dtmCtrlHandle);
                    if ((ret == 0) || (ret == 1))
                    {// at least one dtm deleted
                        adapter.loadFromCtrl();
                        if (ret == 1)
                            showAlert(view, R.string.Warning, R.string.Dtms_CantDelXOfy);
                    }
                    else
                    { // no dtm deleted
                        if (ret == 1)
                            idStr = R.string.Dtms_NoDel;
                        else
                            idStr = R.string.Dtms_CantDelSingle;
                        showAlert(view, R.string.Warning, idStr);
                    }
                }
            }
            else if (isProp)
            { // to show in properties window
                showDlgDTMProp(view);
            }
            else if (isOk)
            {   // commit current dtm changes
                // Commit runs before finishing so the edits held by the controller are applied;
                // onBackPressed skips both Commit and setResult.
                NativeLibGmw3dtcl.CtrlDlgDtmPrj_Commit(dtmCtrlHandle);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_dtm);

        newButton = (Button)findViewById(R.id.dtm_btnNew);
        deleteButton = (Button)findViewById(R.id.dtm_btnDel);
        okButton = (Button)findViewById(R.id.dtm_btnOk);
        propertiesButton = (Button)findViewById(R.id.dtm_btnProp);

        onIcon = getResources().getDrawable(R.drawable.lcad_on);
        offIcon = getResources().getDrawable(R.drawable.lcad_off);
        lockedIcon = getResources().getDrawable(R.drawable.lcad_locked);
        unlockedIcon = getResources().getDrawable(R.drawable.lcad_unlocked);
        menuOkIcon = getResources().getDrawable(R.drawable.lcad_menuok);
        uncurrentIcon = getResources().getDrawable(R.drawable.lcad_uncurrent);


        NativeLibGmw8flce.GetCadEng();
        listView = (ListView)findViewById(R.id.dtm_listview);
        libHandle = NativeLibGmw8flce.GetLibDtm();
        dtmCtrlHandle = getIntent().getLongExtra("iDtmCtrlDlg", 0);
        initialized = false;

        // A fresh start loads rows from the library; after recreation the rows are rebuilt from
        // the saved bundle, so the list's edited state is kept rather than reread. Both
        // constructors register rows with the controller, which is why dtmCtrlHandle is read
        // first.
        if (savedInstanceState == null)
            adapter = new DtmListAdapter();
        else
            adapter = new DtmListAdapter(savedInstanceState);

        listView.setAdapter(adapter);
        // The adapter keeps this activity as the owner used to build the JDlgDTMNew intent from
        // its rename dialog.
        adapter.setActivity(this);

        newButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        propertiesButton.setOnClickListener(clickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the rows as parallel arrays that DtmListAdapter(Bundle) reads back.
        adapter.saveState(savedInstanceState);
        adapter.setActivity(this);
    }

    // Selects only the item at index (optionally making it current) and returns the
    // previously selected indices followed by the newly added index (or -1).
    private ArrayList<Integer> updateSelection(int index, boolean updatecurrent)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        int add_index = -1;

        // Example: rows 1 and 3 selected and index 2 tapped gives [1, 3, 2]; rows 1 and 3 leave
        // the controller selection and row 2 joins it, so the next selection-based native call
        // acts on row 2 alone. If index was already selected, the last entry is -1. The entries
        // are positions, so items must not be reordered before applySelection.
        for (int i=0; i<adapter.items.size(); i++)
        {
            DtmListAdapter.DtmItem item = adapter.items.get(i);
            boolean selected_original = item.selected;
            boolean current_original = item.current;
            if (selected_original)
                list.add(i);
            if (i == index)
            {
                item.selected = true;
                // With updatecurrent the tapped row becomes current, and every other row that was
                // selected or current loses the flag; applySelection does not restore it, so the
                // current mark moves to this row.
                if (updatecurrent)
                    item.current = true;
                adapter.items.set(i, item);
                if (selected_original == false)
                {
                    add_index = i;
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_AddDtmSel(dtmCtrlHandle, item.dtmId);
                }
            }
            else if (selected_original || current_original)
            {
                // Rows that were current but not selected come here only so that updatecurrent can
                // clear their flag; without it they are left unchanged.
                item.selected = false;
                if (updatecurrent)
                    item.current = false;
                adapter.items.set(i, item);
                if (selected_original == true)
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_RemoveDtmSel(dtmCtrlHandle, item.dtmId);
            }
        }
        // Always appended, so the list has at least one element, which applySelection relies on.
        list.add(add_index);
        return list;
    }

    /**
     * Shows a one-button warning dialog built on the clicked view's context.
     */
    protected void showAlert(View view, int titleId, int messageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    // Restores the selection saved by updateSelection.
    private void applySelection(ArrayList<Integer> list)
    {
        int index_remove = -1;
        int i;
        int size = list.size();
        // All but the last entry are the rows selected before updateSelection, and they are
        // re-added to the controller selection. Continuing the example [1, 3, 2]: rows 1 and 3 are
        // re-added, then row 2 is removed.
        for (i=0; i<size-1; i++)
        {
            int index = list.get(i);
            DtmListAdapter.DtmItem item = adapter.items.get(index);
            item.selected = true;
            adapter.items.set(index, item);
            NativeLibGmw3dtcl.CtrlDlgDtmPrj_AddDtmSel(dtmCtrlHandle, item.dtmId);
        }
        // After the loop i equals size-1, so this reads the last entry: the row updateSelection
        // newly selected, or -1 when it was already selected and stays so.
        index_remove = list.get(i);
        if (index_remove != -1)
        {
            DtmListAdapter.DtmItem item = adapter.items.get(index_remove);
            item.selected = false;
            adapter.items.set(index_remove, item);
            NativeLibGmw3dtcl.CtrlDlgDtmPrj_RemoveDtmSel(dtmCtrlHandle, item.dtmId);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only request 100 (JDlgDTMNew) with RESULT_OK is handled here; request 101 from the
        // properties screen and the unchanged-active case fall through to super.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            if (resultCode == RESULT_OK)
            {
                long activeDtm = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(libHandle);
                // A changed active DTM is taken as the newly created one: the library is flagged
                // modified, the DTM is added unselected, the previously active row loses its
                // current mark, and the list is re-sorted by name.
                if (activeDtm != activeDtmHandle)
                {
                    NativeLibGmw3dtcl.LibDtm_SetModifiedFlag(libHandle);
                    adapter.addDtmFromLib(activeDtm, false);
                    adapter.clearCurrent(activeDtmHandle);
                    adapter.sortItems();
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without Commit and without setResult, so the caller receives the default
        // RESULT_CANCELED.
        finish();
    }

    /**
     * Asks for a name for a new DTM and starts JDlgDTMNew once the controller accepts it.
     */
    public void showDlgDtmNewName(View view)
    {
        final JDlgDTM outer = this;
        Activity context = (Activity)view.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.DlgEditNewDtmName);
        builder.setView(view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        // layoutParams is one object shared by the layout and the EditText, so these margins apply
        // to both.
        layoutParams.setMargins(30, 20, 30, 20);
        final EditText input = new EditText(context);
        input.setLayoutParams(layoutParams);
        input.setText(new String(""));
        // The tag is the view that showRenameDialog writes an accepted name into; on a retry this
        // EditText becomes editedView and so the next dialog's tag.
        input.setTag(view);
        input.setSingleLine();
        input.setSelection(input.getText().length());

        layout.addView(input);
        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String newName = input.getText().toString();
                // 0 is passed for the id because no existing row is being renamed. A result of 0
                // accepts the name, 1 picks the Dtms_NoLen message and any other value
                // Dtms_NotUnique.
                int ret = NativeLibGmw3dtcl.CtrlDlgDtmPrj_IsDtmNameCorrect(dtmCtrlHandle, 0, newName);
                if (ret == 0)
                {
                    // Recorded before launch so onActivityResult can tell whether the active DTM
                    // changed.
                    activeDtmHandle = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(libHandle);
                    final Intent intent = new Intent(outer, JDlgDTMNew.class);
                    intent.putExtra("sNewDTMName", newName);
                    startActivityForResult(intent, 100);
                }
                else
                {
                    int idStr;
                    if (ret == 1)
                        idStr = R.string.Dtms_NoLen;
                    else
                        idStr = R.string.Dtms_NotUnique;
                    // On rejection the retry alert continues in showRenameDialog with isNew true,
                    // which prefills the adapter's pendingName.
                    adapter.showRetryAlert(input, R.string.Warning, idStr, true);
                }
            }
        });
        builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Opens JDlgDTMProp with request code 101 for the controller's selected DTM, and warns instead
     * when nothing is selected or the controller returns 0 for the selected DTM.
     */
    public void showDlgDTMProp(View view)
    {
        long selDtm;
        Intent intent = new Intent(this, JDlgDTMProp.class);
        int noSelDtms = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetNoSelDtms(dtmCtrlHandle);
        if (noSelDtms == 0)
            showAlert(view, R.string.Warning, R.string.Dtms_NoProp);
        else
        {
            selDtm = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetSelDtm(dtmCtrlHandle);
            if (selDtm == 0)
            {
                showAlert(view, R.string.Warning, R.string.Dtms_NoProp);
                return;
            }
            intent.putExtra("dDTMPrj", selDtm);
            startActivityForResult(intent, 101);
        }
    }


    /**
     * Holds the rows as DtmItem objects and keeps the controller's DTM list and selection in step
     * with them: each added row is registered with AddDtm and, if selected, with AddDtmSel. Row
     * clicks go to three shared listeners that find their row through the position tag set in
     * getView.
     */
    class DtmListAdapter extends BaseAdapter
    {

        /**
         * Text prefilled in the next rename dialog, taken from the row when a rename starts and
         * from the rejected input before a retry.
         */
        String pendingName;
        /**
         * View whose context builds the rename dialog; it also becomes the new input's tag.
         */
        View editedView;
        ActionBarActivity activity;
        /**
         * Position of the row being renamed, kept unchanged across retries.
         */
        private int editIndex;

        View.OnClickListener checkClickListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Flips the row's selected flag and mirrors the change into the controller
                // selection before redrawing.
                int index = (Integer)view.getTag();
                DtmItem item = items.get(index);
                boolean selected_original = item.selected;
                item.selected = item.selected ^ true;
                if (selected_original == false)
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_AddDtmSel(dtmCtrlHandle, item.dtmId);
                else
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_RemoveDtmSel(dtmCtrlHandle, item.dtmId);
                items.set(index, item);
                adapter.notifyDataSetChanged();
            }
        };

        ThrottledClickListener nameClickListener = new ThrottledClickListener()
        {
            @Override
            public void onThrottledClick(View view)
            {
                editIndex = (Integer)view.getTag();
                DtmItem item = items.get(editIndex);
                // Rows named "0" cannot be renamed, so the click is ignored for them.
                String zeroDtm = new String("0");
                boolean isZeroDtm = item.name.equals(zeroDtm);
                if (isZeroDtm)
                    return;
                pendingName = ((TextView)view).getText().toString();
                editedView = view;
                showRenameDialog(false);
            }
        };

        protected ThrottledClickListener iconClickListener = new ThrottledClickListener()
        {
            @Override
            public void onThrottledClick(View view)
            {
                final int id = view.getId();
                final boolean isOn = (id == R.id.row_dtm_imgon);
                final boolean isLocked = (id == R.id.row_dtm_imglock);
                final boolean isCurrent = (id == R.id.row_dtm_imgcur);

                final int index = (Integer)view.getTag();
                final DtmItem item = items.get(index);

                // The new flag reaches the native side through the controller selection: only this
                // row is selected for SetSelDtmsOn, then the previous selection is restored.
                // Example: tapping an off row calls SetSelDtmsOn with true.
                if (isOn)
                {
                    boolean bOn = !item.on;
                    item.on = !item.on;
                    ArrayList<Integer> list = updateSelection(index, false);
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_SetSelDtmsOn(dtmCtrlHandle, bOn);
                    applySelection(list);
                    items.set(index, item);
                    adapter.notifyDataSetChanged();
                }
                else if (isLocked)
                {
                    boolean bLocked = !item.locked;
                    item.locked = !item.locked;
                    ArrayList<Integer> list = updateSelection(index, false);
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_LockSelDtm(dtmCtrlHandle, bLocked);
                    applySelection(list);
                    items.set(index, item);
                    adapter.notifyDataSetChanged();
                }
                else if (isCurrent)
                {
                    // SetCurrentDtm takes no DTM id, so the row is first made the only selection;
                    // passing true also moves the current flag in the list.
                    ArrayList<Integer> list = updateSelection(index, true);
                    NativeLibGmw3dtcl.CtrlDlgDtmPrj_SetCurrentDtm(dtmCtrlHandle);
                    applySelection(list);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        /**
         * One list row; dtmId is the id passed to every controller call made for the row.
         */
        public class DtmItem
        {
            public Long dtmId;
            public String name;
            public boolean on;
            public boolean locked;
            public boolean current;
            public boolean selected;

            private DtmItem(long _dtmId, String _name,
                            boolean _on, boolean _locked, boolean _current, boolean _selected)
            {
                dtmId = _dtmId;
                name = new String(_name);
                on = _on;
                locked = _locked;
                current = _current;
                selected = _selected;
            }
        }

        /**
         * Orders rows by name ignoring case, lower-casing with Locale.US so the order does not
         * depend on the device locale. Example: "beta" sorts after "Alpha" because "alpha" <
         * "beta".
         */
        private class NameComparator implements Comparator
        {
            public int compare(Object aObj1, Object aObj2)
            {
                DtmItem item1 = (DtmItem)aObj1;
                DtmItem item2 = (DtmItem)aObj2;
                return compareNames(item1, item2);
            }

            public int compareNames(DtmItem item1, DtmItem item2)
            {
                String name1 = item1.name.toLowerCase(Locale.US);
                String name2 = item2.name.toLowerCase(Locale.US);
                return name1.compareTo(name2);
            }
        }

        /**
         * Shadows the activity's libHandle inside the adapter; both come from GetLibDtm.
         */
        private long libHandle;
        public ArrayList<DtmItem> items = new ArrayList<DtmItem>();

        public DtmListAdapter()
        {
            // On a fresh start the rows come from the library, and loading them also registers
            // them with the controller.
            libHandle = NativeLibGmw8flce.GetLibDtm();
            loadFromLib();
        }

        public DtmListAdapter(Bundle savedInstanceState)
        {
            libHandle = NativeLibGmw8flce.GetLibDtm();
            restoreState(savedInstanceState);
        }

        public void setActivity(ActionBarActivity a)
        {
            activity = a;
        }

        public void addItem(long dtmId, String name, boolean on, boolean locked, boolean current, boolean selected)
        {
            // The row is added to the list and registered with the controller in one step so the
            // two stay aligned; selected rows also join the controller selection.
            items.add(new DtmItem(dtmId, name, on, locked, current, selected));
            NativeLibGmw3dtcl.CtrlDlgDtmPrj_AddDtm(dtmCtrlHandle, dtmId);
            if (selected)
                NativeLibGmw3dtcl.CtrlDlgDtmPrj_AddDtmSel(dtmCtrlHandle, dtmId);
        }

        public void addDtmFromLib(long dtmId, boolean selected)
        {
            // Reads the DTM's state from the library object itself, whereas addDtmFromCtrl reads
            // the controller's copy.
            String name = NativeLibGmw3dtcl.DtmPrj_GetName(dtmId);
            boolean on = NativeLibGmw3dtcl.DtmPrj_IsDtmOn(dtmId);
            boolean locked = NativeLibGmw3dtcl.DtmPrj_IsDtmLocked(dtmId);
            boolean current = NativeLibGmw3dtcl.DtmPrj_IsDtmCurrent(dtmId);
            addItem(dtmId, name, on, locked, current, selected);
        }

        public void addDtmFromCtrl(long ctrlDtmId, boolean selected)
        {
            String name = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetName(dtmCtrlHandle, ctrlDtmId);
            boolean on = NativeLibGmw3dtcl.CtrlDlgDtmPrj_IsDtmOn(dtmCtrlHandle, ctrlDtmId);
            boolean locked = NativeLibGmw3dtcl.CtrlDlgDtmPrj_IsDtmLocked(dtmCtrlHandle, ctrlDtmId);
            boolean current = NativeLibGmw3dtcl.CtrlDlgDtmPrj_IsDtmCurrent(dtmCtrlHandle, ctrlDtmId);
            addItem(ctrlDtmId, name, on, locked, current, selected);
        }

        public void sortItems()
        {
            Collections.sort(items, new NameComparator());
            notifyDataSetChanged();
        }

        /**
         * Clears the current mark on the first row whose id matches and redraws; nothing changes
         * if no row matches.
         */
        public void clearCurrent(long ctrlDtmId)
        {
            int len = items.size();
            int i;
            for (i=0; i< len; i++)
            {
                DtmItem item = items.get(i);
                // dtmId is a Long; comparing it with a long unboxes it, so values are compared.
                if (item.dtmId == ctrlDtmId)
                {
                    item.current = false;
                    notifyDataSetChanged();
                    return;
                }
            }
        }


        public int size()
        {
            return items.size();
        }

        /**
         * Writes six parallel arrays in list order, so index i in each array describes the same
         * row; restoreState reads them back under the same keys.
         */
        public void saveState(Bundle savedInstanceState)
        {
            int i;
            int size = size();
            long[] pDtmArray = new long[size];
            String[] sNameArray = new String[size];
            boolean[] bOnArray = new boolean[size];
            boolean[] bLockedArray = new boolean[size];
            boolean[] bCurrentArray = new boolean[size];
            boolean[] bSelArray = new boolean[size];

            for (i=0; i<size; i++)
            {
                DtmItem item = items.get(i);
                pDtmArray[i] = item.dtmId;
                sNameArray[i] = item.name;
                bOnArray[i] = item.on;
                bLockedArray[i] = item.locked;
                bCurrentArray[i] = item.current;
                bSelArray[i] = item.selected;
            }
            savedInstanceState.putLongArray("pDtm", pDtmArray);
            savedInstanceState.putStringArray("sName", sNameArray);
            savedInstanceState.putBooleanArray("bOn", bOnArray);
            savedInstanceState.putBooleanArray("bLocked", bLockedArray);
            savedInstanceState.putBooleanArray("bCurrent", bCurrentArray);
            savedInstanceState.putBooleanArray("bSel", bSelArray);
        }

        protected void clearAll()
        {
            // Only the controller's selection is cleared before the rows are dropped; the loaders
            // then add each row again.
            NativeLibGmw3dtcl.CtrlDlgDtmPrj_ClearDtmSel(dtmCtrlHandle);
            for (int i=(items.size() - 1); i >= 0; i--)
                items.remove(i);
            clearItems();
        }

        public void loadFromLib()
        {
            clearAll();
            // Each DTM is added unselected, so the controller selection is empty after loading.
            int noDtms = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(libHandle);
            for (int i=0; i<noDtms; i++)
            {
                long dtmId = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(libHandle, i);
                addDtmFromLib(dtmId, false);
            }
            sortItems();
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the rows from the controller's own list; used after a delete so removed DTMs
         * disappear.
         */
        public void loadFromCtrl()
        {
            clearAll();
            int noDtms = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetNoDtms(dtmCtrlHandle);
            for (int i=0; i<noDtms; i++)
            {
                long dtmId = NativeLibGmw3dtcl.CtrlDlgDtmPrj_GetDtmPrj(dtmCtrlHandle, i);
                addDtmFromCtrl(dtmId, false);
            }
            sortItems();
            notifyDataSetChanged();
        }

        protected void restoreState(Bundle savedInstanceState)
        {
            // The controller selection is reset and then rebuilt by addItem from the saved bSel
            // flags. No sort follows because rows were saved in their displayed order.
            NativeLibGmw3dtcl.CtrlDlgDtmPrj_ClearDtmSel(dtmCtrlHandle);
            long[] pDtmArray = savedInstanceState.getLongArray("pDtm");
            String[] sNameArray = savedInstanceState.getStringArray("sName");
            boolean[] bOnArray = savedInstanceState.getBooleanArray("bOn");
            boolean[] bLockedArray = savedInstanceState.getBooleanArray("bLocked");
            boolean[] bCurrentArray = savedInstanceState.getBooleanArray("bCurrent");
            boolean[] bSelArray = savedInstanceState.getBooleanArray("bSel");
            // saveState writes all six arrays together, so pDtm's length holds for the others.
            int length = pDtmArray.length;
            for (int i=0; i<length; i++)
                addItem(pDtmArray[i], sNameArray[i], bOnArray[i], bLockedArray[i], bCurrentArray[i], bSelArray[i]);
            notifyDataSetChanged();
        }

        /**
         * Remove all elements from the list.
         */
        public void clearItems()
        {
            items.clear();
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getItem returns the boxed id and getItemId the same value as a long, so ListView ids
            // are DTM ids rather than positions.
            return items.get(position).dtmId;
        }

        @Override
        public long getItemId(int position)
        {
            return (long)(items.get(position).dtmId);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, so every field, tag and listener is set on each bind and
            // nothing from the previous row remains.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.lcb_dtm_listrow, parent, false);

            CheckBox selcheckBox = (CheckBox)convertView.findViewById(R.id.row_dtm_chkSel);
            TextView name = (TextView)convertView.findViewById(R.id.row_dtm_nome);
            ImageView onImage = (ImageView)convertView.findViewById(R.id.row_dtm_imgon);
            ImageView lockedImage = (ImageView)convertView.findViewById(R.id.row_dtm_imglock);
            ImageView currentImage = (ImageView)convertView.findViewById(R.id.row_dtm_imgcur);

            final DtmItem item = items.get(position);

            // Position tags let the shared listeners find the row; after a sort,
            // notifyDataSetChanged rebinds them to the new positions.
            selcheckBox.setTag(position);
            selcheckBox.setChecked(item.selected);
            selcheckBox.setOnClickListener(checkClickListener);


            name.setText(item.name);

            name.setTag(position);
            name.setOnClickListener(nameClickListener);

            onImage.setImageDrawable(item.on ? onIcon : offIcon);
            onImage.setTag(position);

            lockedImage.setImageDrawable(item.locked ? lockedIcon : unlockedIcon);
            lockedImage.setTag(position);

            currentImage.setImageDrawable(item.current ? menuOkIcon : uncurrentIcon);
            currentImage.setTag(position);

            // modifies icons
            onImage.setOnClickListener(iconClickListener);
            lockedImage.setOnClickListener(iconClickListener);
            currentImage.setOnClickListener(iconClickListener);

            return convertView;
        }

        /**
         * For a rename (isNew false) the name is checked against the row at editIndex, written to
         * the list and the controller, and the list is re-sorted; for a new DTM it starts
         * JDlgDTMNew as showDlgDtmNewName does. A rejected name opens a retry alert that reopens
         * this dialog.
         */
        public void showRenameDialog(boolean isNew)
        {
            final boolean fIsNew = isNew;
            Activity context = (Activity)editedView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.DlgEditDtmName);
            builder.setView(editedView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutParams);
            layoutParams.setMargins(30, 20, 30, 20);
            final EditText input = new EditText(context);
            input.setLayoutParams(layoutParams);
            input.setText(pendingName);
            input.setTag(editedView);
            input.setSingleLine();
            input.setSelection(input.getText().length());

            layout.addView(input);
            builder.setView(layout);
            final ActionBarActivity owner = activity;

            // Set up the buttons
            builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DtmItem item = fIsNew ? null : items.get(editIndex);
                    final String newName = input.getText().toString();
                    // For a new DTM 0L is passed instead of a row id and item is null, so
                    // item.dtmId is read only when fIsNew is false.
                    int ret = NativeLibGmw3dtcl.CtrlDlgDtmPrj_IsDtmNameCorrect(dtmCtrlHandle, fIsNew ? 0L : item.dtmId, newName);
                    if (ret == 0)
                    {
                        ((TextView)input.getTag()).setText(newName);
                        if (!fIsNew)
                        {
                            // updateSelection and applySelection work on positions, so the sort
                            // comes only after applySelection; sorting first would make the saved
                            // indices point at other rows.
                            ArrayList<Integer> list = updateSelection(editIndex, false);
                            item.name = newName;
                            NativeLibGmw3dtcl.CtrlDlgDtmPrj_SetDtmName(dtmCtrlHandle, item.dtmId, item.name);
                            applySelection(list);
                            items.set(editIndex, item);
                            adapter.sortItems();
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // libHandle here is the adapter's own field.
                            activeDtmHandle = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(libHandle);
                            final Intent intent = new Intent(owner, JDlgDTMNew.class);
                            intent.putExtra("sNewDTMName", newName);
                            startActivityForResult(intent, 100);
                        }
                    }
                    else
                    {
                        int idStr;
                        if (ret == 1)
                            idStr = R.string.Dtms_NoLen;
                        else
                            idStr = R.string.Dtms_NotUnique;
                        // Keeps the rejected text so the reopened dialog shows it for correction.
                        pendingName = newName;
                        showRetryAlert(input, R.string.Warning, idStr, fIsNew);
                    }
                }
            });
            builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            builder.show();
        }

        /**
         * After OK, the rejected dialog's EditText becomes editedView, giving the reopened dialog
         * its context and its tag.
         */
        protected void showRetryAlert(View view, int titleId, int messageId, final boolean isNew)
        {
            final boolean fIsNew = isNew;
            final View owner = view;
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    editedView = owner;
                    showRenameDialog(fIsNew);
                }
            });
            builder.create().show();
        }
    }
}
