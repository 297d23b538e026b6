/*
 * Lists the user-defined ellipsoids stored on the native side, with a checkbox per row of which at
 * most one stays checked, plus buttons to create, edit, delete or leave. New and Edit both open
 * JDlgUserEllipsoidParams with request code 100. New passes a scratch native object kept in
 * ellipsoidHandle, while Edit passes one found by the selected name in editHandle.
 * onActivityResult tells the two apart by editHandle being 0, commits on RESULT_OK, reloads the
 * rows and frees the handle used. Exit and back both free the scratch object.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

import java.util.ArrayList;

public class JDlgUserEllipsoidList extends ActionBarActivity {
    protected ListView listView;
    protected Button newButton, editButton, deleteButton, exitButton;

    private EllipsoidAdapter adapter;
    /**
     * ellipsoidHandle is the scratch object for New, allocated in onCreate and replaced after each
     * successful add. editHandle is nonzero only while an Edit dialog is open.
     */
    protected long ellipsoidHandle, editHandle;
    /**
     * Remembered so onActivityResult knows which stored entry an edit replaces.
     */
    protected String selectedName;

    ThrottledClickListener buttonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // One listener serves all four buttons and dispatches on the clicked view's id.
            int nChoice = view.getId();
            boolean bEdit = nChoice == R.id.userellipsoid_btnEdit;
            boolean bDel = nChoice == R.id.userellipsoid_btnDel;
            boolean bExit = nChoice == R.id.userellipsoid_btnExit;
            boolean bNew = nChoice == R.id.userellipsoid_btnNew;

            // The same scratch object is reused until an add succeeds. editHandle stays 0, which
            // marks the result as an add.
            if (bNew) {//premuto "New"
                Intent intent = new Intent(JDlgUserEllipsoidList.this, JDlgUserEllipsoidParams.class);
                intent.putExtra("pEllipsoidData", ellipsoidHandle);
                intent.putExtra("bAdd", true);
                startActivityForResult(intent, 100);
            } else if (bEdit) { //premuto "Edit"
                selectedName = adapter.selectedName();
                // Edit is never disabled, so an empty selection is caught here.
                if (selectedName.isEmpty()) {
                    return;
                }

                // The object found for this name is freed in onActivityResult whether the edit is
                // accepted or cancelled.
                editHandle = NativeLibGc2cogr.TpsProjM_FindEllipsoid(selectedName, true, false);

                Intent intent = new Intent(JDlgUserEllipsoidList.this, JDlgUserEllipsoidParams.class);
                intent.putExtra("pEllipsoidData", editHandle);
                intent.putExtra("bAdd", false);
                startActivityForResult(intent, 100);
            } else if (bDel) { //premuto "Delete"
                selectedName = adapter.selectedName();
                // A false result shows an error toast. The rows are reloaded either way, which
                // also unchecks every row.
                boolean result = NativeLibGc2cogr.Del_EllipsoidData(selectedName);

                if(!result){
                    CustomToast.makeErrorToast(JDlgUserEllipsoidList.this, R.string.DelEllDataError, Toast.LENGTH_LONG).show();
                }

                reloadList();
            } else if (bExit) {
                // Finishes with RESULT_OK and frees the scratch object, which no later code uses.
                setResult(RESULT_OK);
                finish();
                NativeLibGc2cogr.EllipsoidData_Delete(ellipsoidHandle);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lgo_activity_mercurio_userellipsoid);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        listView = (ListView) findViewById(R.id.userellipsoid_listview);
        newButton = (Button) findViewById(R.id.userellipsoid_btnNew);
        editButton = (Button) findViewById(R.id.userellipsoid_btnEdit);
        deleteButton = (Button) findViewById(R.id.userellipsoid_btnDel);
        exitButton = (Button) findViewById(R.id.userellipsoid_btnExit);

        // A fresh adapter loads names from native code. A restored one rebuilds rows and checkbox
        // states from the bundle without querying native code.
        if (savedInstanceState == null) {
            adapter = new EllipsoidAdapter();
        } else {
            adapter = new EllipsoidAdapter(savedInstanceState);
        }

        listView.setAdapter(adapter);

        newButton.setOnClickListener(buttonListener);
        editButton.setOnClickListener(buttonListener);
        deleteButton.setOnClickListener(buttonListener);
        // Runs after the adapter exists, so the delete button reflects a restored checked row.
        setDeleteEnabled(getSelectedRow());
        exitButton.setOnClickListener(buttonListener);

        // On recreation the handles come from the bundle, so no second scratch object is
        // allocated.
        if (savedInstanceState == null) {
            ellipsoidHandle = NativeLibGc2cogr.EllipsoidData_New();
            editHandle = 0;
        } else {
            ellipsoidHandle = savedInstanceState.getLong("ellipsoidHandle");
            editHandle = savedInstanceState.getLong("editHandle");
            selectedName = savedInstanceState.getString("selectedName");
        }
    }

    void setDeleteEnabled(int nItem) {
        // Any index of 0 or more enables the button; -1 disables it.
        deleteButton.setEnabled(nItem >= 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Row names and checks go under the adapter's own keys "sName" and "bSel".
        adapter.saveState(outState);
        outState.putLong("ellipsoidHandle", ellipsoidHandle);
        outState.putLong("editHandle", editHandle);
        outState.putString("selectedName", selectedName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // After Add_EllipsoidData the scratch object is freed and a new one is allocated,
                // so the next New starts from a fresh object.
                if(editHandle == 0){
                    NativeLibGc2cogr.Add_EllipsoidData(ellipsoidHandle);
                    reloadList();
                    NativeLibGc2cogr.EllipsoidData_Delete(ellipsoidHandle);
                    ellipsoidHandle = NativeLibGc2cogr.EllipsoidData_New();
                }else{
                    // selectedName identifies the entry to replace, so an edit that renames the
                    // ellipsoid still targets the old entry.
                    NativeLibGc2cogr.Edit_EllipsoidData(selectedName,editHandle);
                    reloadList();
                    NativeLibGc2cogr.EllipsoidData_Delete(editHandle);
                    editHandle = 0;
                }
            }
        } else if (requestCode == 100 && editHandle != 0) {
            NativeLibGc2cogr.EllipsoidData_Delete(editHandle);
            editHandle = 0;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Unlike Exit, no result is set, so the caller receives RESULT_CANCELED. The scratch
        // object is freed in both cases.
        finish();
        NativeLibGc2cogr.EllipsoidData_Delete(ellipsoidHandle);
    }

    private int getSelectedRow() {
        // Narrows the adapter's long index; -1 when no row is checked.
        return (int) adapter.selectedIndex();
    }


    void reloadList() {
        adapter.reload();
    }

    /**
     * Holds one entry per stored user ellipsoid, each with a name and a checked flag. The row
     * checkboxes enforce single selection.
     */
    class EllipsoidAdapter extends BaseAdapter {
        public class EllipsoidEntry {
            public String name;
            public boolean selected;

            private EllipsoidEntry(String name, boolean selected) {
                this.name = new String(name);
                this.selected = selected;
            }
        }

        /**
         * Example: row 2 is checked and row 0 is tapped. The loop finds row 2 and all rows are
         * cleared, then row 0 toggles on and delete is enabled with index 0. Tapping row 0 again
         * finds no other checked row, toggles it off and disables delete.
         */
        View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was stored as the tag in getView.
                int nItem = (Integer) v.getTag();
                boolean bUnique = false;

                // Check if another item is selected
                for (int i = 0; !bUnique && i < adapter.entries.size(); ++i) {
                    bUnique = nItem != i && adapter.entries.get(i).selected;
                }

                if (bUnique) {
                    // Clear all selections
                    adapter.clearSelection();
                }

                // Toggles the tapped row; after the clear above, this is the only row that can be
                // checked.
                EllipsoidEntry entry = entries.get(nItem);
                entry.selected = !entry.selected;

                // Enable/Disable delete button according to selections
                setDeleteEnabled(entry.selected ? nItem : -1);
                entries.set(nItem, entry);
                adapter.notifyDataSetChanged();
            }
        };

        public ArrayList<EllipsoidEntry> entries = new ArrayList<EllipsoidEntry>();

        public EllipsoidAdapter() {
            reload();
        }

        public EllipsoidAdapter(Bundle savedInstanceState) {
            restoreState(savedInstanceState);
        }

        /**
         * Returns the first checked position, or -1 when none is checked.
         */
        public long selectedIndex() {
            int count = entries.size();

            for (int i = 0; i < count; ++i) {
                if (entries.get(i).selected) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns "" when nothing is checked, which Edit treats as nothing to do.
         */
        public String selectedName() {
            int count = entries.size();

            for (int i = 0; i < count; ++i) {
                EllipsoidEntry entry = entries.get(i);
                if (entry.selected) {
                    return entry.name;
                }
            }
            return "";
        }

        public void clearSelection() {
            int count = entries.size();

            for (int i = 0; i < count; ++i) {
                EllipsoidEntry entry = entries.get(i);
                entry.selected = false;
                entries.set(i, entry);
            }
            notifyDataSetChanged();
        }

        public void addEntry(String name, boolean selected) {
            EllipsoidEntry entry = new EllipsoidEntry(name, selected);
            entries.add(entry);
        }

        public int itemCount() {
            return entries.size();
        }

        /**
         * Names and checks are written as parallel arrays sharing the same index.
         */
        public void saveState(Bundle outState) {
            int count = itemCount();
            String[] name = new String[count];
            boolean[] check = new boolean[count];

            for (int i = 0; i < count; ++i) {
                EllipsoidEntry entry = entries.get(i);
                name[i] = entry.name;
                check[i] = entry.selected;
            }
            outState.putStringArray("sName", name);
            outState.putBooleanArray("bSel", check);
        }

        /**
         * Rebuilds every row from native names with none checked, dropping any previous selection.
         */
        public void reload() {
            // Reload list
            for (int i = entries.size() - 1; i >= 0; --i) {
                entries.remove(i);
            }
            clearEntries();

            String list[] = NativeLibGc2cogr.UserEllipsoid_GetAllNames();
            for(String item : list){
                addEntry(item, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Expects both arrays written by saveState, with equal lengths.
         */
        protected void restoreState(Bundle savedInstanceState) {
            String[] name = savedInstanceState.getStringArray("sName");
            boolean[] check = savedInstanceState.getBooleanArray("bSel");
            int count = name.length;

            for (int i = 0; i < count; ++i) {
                addEntry(name[i], check[i]);
            }
            notifyDataSetChanged();
        }

        public void clearEntries() {
            entries.clear();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the name; the name is read from entries directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows may have shown another position, so the tag, check state, listener and
            // text are bound again on every call.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.lgo_userellipsoid_listrow, parent, false);
            }
            CheckBox checkRow = (CheckBox) view.findViewById(R.id.row_userellipsoid_chkSel);
            TextView nameRow = (TextView) view.findViewById(R.id.row_userellipsoid_nome);

            EllipsoidEntry entry = entries.get(position);

            // Lets checkClickListener find which entry to toggle.
            checkRow.setTag(position);
            checkRow.setChecked(entry.selected);
            checkRow.setOnClickListener(checkClickListener);
            nameRow.setText(entry.name);//Fill-in data
            nameRow.setTag(position);
            return view;
        }

    }
}
