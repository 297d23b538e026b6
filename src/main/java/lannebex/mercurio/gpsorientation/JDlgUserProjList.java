/*
 * Lists the user-defined projections by name and lets the user add, edit or delete one, while
 * native code holds the projection data. For an add, a scratch native projection object created in
 * onCreate is passed to JDlgUserProjParams; on RESULT_OK it is stored with Add_ProjData and
 * replaced by a fresh one. For an edit, the selected projection's own handle is looked up and
 * passed to the same dialog, and on return it is either stored with Edit_ProjData or simply freed.
 * The scratch handle, the pending edit handle and the selected name go into the saved bundle, so
 * the same native objects are used again after recreation.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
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

public class JDlgUserProjList extends ActionBarActivity {
    protected ListView listView;
    protected Button newButton;
    protected Button editButton;
    protected Button deleteButton;
    protected Button exitButton;
    /**
     * Scratch native projection for the add dialog, owned by this activity. It is created once,
     * swapped for a new one after each stored add, and freed on Exit or back.
     */
    protected long projData;
    /**
     * Name captured when Edit is pressed; Edit_ProjData later receives this name, the one the
     * entry had before the dialog opened, together with the edited handle.
     */
    protected String selectedName;
    /**
     * Nonzero only while an edit is pending. onActivityResult uses zero to tell an add result from
     * an edit result, so it is reset after each saved or cancelled edit.
     */
    protected long selectedProjData;

    ThrottledClickListener buttonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            // One listener serves all four buttons and branches on the view id.
            boolean bEdit = id==R.id.userproj_btnEdit;
            boolean bDel = id==R.id.userproj_btnDel;
            boolean bExit = id==R.id.userproj_btnExit;
            boolean bNew = id==R.id.userproj_btnNew;

            if(bNew) {
                Intent iParams = new Intent(JDlgUserProjList.this, JDlgUserProjParams.class);
                iParams.putExtra("pProjData", projData);
                iParams.putExtra("bAdd", true);
                // Request code 100 is shared by add and edit; onActivityResult tells them apart by
                // selectedProjData, which is still zero on this path.
                JDlgUserProjList.this.startActivityForResult(iParams, 100);
            } else if (bEdit) {
                selectedName =adapter.getSelectedName();
                // getSelectedName returns an empty string when no row is checked, so Edit does
                // nothing then.
                if(selectedName.isEmpty()) return;

                // This handle belongs to the pending edit and is freed in onActivityResult
                // whichever result comes back.
                selectedProjData = NativeLibGc2cogr.TpsProjM_FindProj(selectedName, true, false);

                Intent iParams = new Intent(JDlgUserProjList.this, JDlgUserProjParams.class);
                iParams.putExtra("pProjData", selectedProjData);
                iParams.putExtra("bAdd", false);
                JDlgUserProjList.this.startActivityForResult(iParams, 100);
            } else if (bDel) {
                selectedName =adapter.getSelectedName();
                // Deletion is by name. Whether or not it succeeds, the list is reloaded from the
                // native names, which also unchecks every row.
                boolean bRet= NativeLibGc2cogr.Del_ProjData(selectedName);

                if(!bRet)
                    CustomToast.makeErrorToast(JDlgUserProjList.this,R.string.DelProjError, Toast.LENGTH_LONG).show();

                reloadList();
            } else if (bExit) {
                // Exit reports RESULT_OK and then frees the scratch object.
                setResult(RESULT_OK);
                JDlgUserProjList.this.finish();
                NativeLibGc2cogr.ProjData_Delete(projData);
            }
        }
    };

    private ProjListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_userproj);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        listView = (ListView) findViewById(R.id.userproj_listview);
        newButton = (Button) findViewById(R.id.userproj_btnNew);
        editButton = (Button) findViewById(R.id.userproj_btnEdit);
        deleteButton = (Button) findViewById(R.id.userproj_btnDel);
        exitButton = (Button) findViewById(R.id.userproj_btnExit);

        // A restored adapter rebuilds its rows and checkbox states from the bundle instead of
        // asking native code again.
        if (savedInstanceState == null) {
            adapter = new ProjListAdapter();
        } else {
            adapter = new ProjListAdapter(savedInstanceState);
        }
        listView.setAdapter(adapter);

        newButton.setOnClickListener(buttonListener);
        editButton.setOnClickListener(buttonListener);
        deleteButton.setOnClickListener(buttonListener);
        // Any index of zero or more enables Delete; the index comes from getSelectedPosition.
        setDeleteEnabled(getSelectedRow());
        exitButton.setOnClickListener(buttonListener);

        if (savedInstanceState == null) {
            // A new scratch object is created only on first launch. After recreation, the handles
            // stored in the bundle as longs are reused and no new allocation is made.
            projData= NativeLibGc2cogr.ProjData_New();
            selectedProjData=0;
        } else {
            projData= savedInstanceState.getLong("projData");
            selectedProjData= savedInstanceState.getLong("selectedProjData");
            selectedName= savedInstanceState.getString("selectedName");
        }
    }

    void setDeleteEnabled(int position) {
        deleteButton.setEnabled(position >= 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        adapter.saveState(savedInstanceState);
        savedInstanceState.putLong("projData", projData);
        savedInstanceState.putLong("selectedProjData", selectedProjData);
        savedInstanceState.putString("selectedName", selectedName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Trace: after New, selectedProjData is 0, so the scratch object is added, the list is
        // reloaded and the scratch object is replaced. After Edit with a handle such as 7, the
        // entry named selectedName is updated from handle 7, then handle 7 is freed and the field
        // is reset to 0 so the next result is read as an add.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (selectedProjData == 0) {
                NativeLibGc2cogr.Add_ProjData(projData);

                reloadList();

                NativeLibGc2cogr.ProjData_Delete(projData);
                projData = NativeLibGc2cogr.ProjData_New();
            } else {
                NativeLibGc2cogr.Edit_ProjData(selectedName, selectedProjData);

                reloadList();

                NativeLibGc2cogr.ProjData_Delete(selectedProjData);
                selectedProjData = 0;
            }
        } else if (requestCode == 100 && selectedProjData != 0) {
            NativeLibGc2cogr.ProjData_Delete(selectedProjData);
            selectedProjData = 0;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result and frees the scratch object, as Exit does.
        this.finish();
        NativeLibGc2cogr.ProjData_Delete(projData);
    }

    private int getSelectedRow() {
        // The long position is narrowed to int for setDeleteEnabled.
        return (int)(adapter.getSelectedPosition());
    }

    void reloadList() {
        adapter.loadAllNames();
    }

    /**
     * Each row holds a name and a checked flag. rowClickListener keeps at most one flag set, and
     * the selection getters scan for the first set flag.
     */
    class ProjListAdapter extends BaseAdapter {
        public class ProjEntry {
            public String name;
            public boolean selected;
            private ProjEntry(String name, boolean selected) {
                this.name = new String(name);
                this.selected = selected;
            }
        }

        public ArrayList<ProjEntry> entries = new ArrayList<ProjEntry>();

        public ProjListAdapter() {
            loadAllNames();
        }
        public ProjListAdapter(Bundle savedInstanceState) {
            restoreState(savedInstanceState);
        }

        /**
         * Returns the index of the first checked entry, or 0 when none is checked.
         */
        public long getSelectedPosition() {
            int count=entries.size();
            for(int i=0; i<count; i++) {
                ProjEntry entry = entries.get(i);
                if(entry.selected) return i;
            }
            return 0;
        }

        /**
         * Returns the first checked name, or an empty string when none is checked; Edit treats the
         * empty string as no selection.
         */
        public String getSelectedName() {
            int count=entries.size();
            for(int i=0; i<count; i++) {
                ProjEntry entry = entries.get(i);
                if(entry.selected) return entry.name;
            }
            return "";
        }

        public void clearSelection() {
            int count=entries.size();
            for(int i=0; i<count; i++) {
                ProjEntry entry = entries.get(i);
                entry.selected=false;
                entries.set(i,entry);
            }
            notifyDataSetChanged();
        }

        public void addEntry(String name, boolean selected) {
            entries.add(this.new ProjEntry(name, selected));
        }

        @Override
        public int getCount() { return entries.size(); }

        /**
         * Rows are read from entries by position, so the item returned is the position itself.
         */
        @Override
        public Object getItem(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }

        public int getEntryCount() {
            return entries.size();
        }

        /**
         * Names and flags are stored as two parallel arrays under "sName" and "bSel", and
         * restoreState pairs them back by index.
         */
        public void saveState(Bundle savedInstanceState) {
            int count=getEntryCount();
            String names[] = new String[count];
            boolean selected[] = new boolean[count];
            for (int i = 0; i < count; i++) {
                ProjEntry entry = entries.get(i);
                names[i]=entry.name;
                selected[i]=entry.selected;
            }

            savedInstanceState.putStringArray("sName", names);
            savedInstanceState.putBooleanArray("bSel", selected);
        }

        /**
         * All rows are dropped and rebuilt, unchecked, from the native name list, so any selection
         * is lost.
         */
        public void loadAllNames() {
            for (int i = entries.size() - 1; i >= 0; i--) {
                entries.remove(i);
            }
            this.clearEntries();
            String[] names = NativeLibGc2cogr.UserProj_GetAllNames();
            for(String name: names)
                addEntry(name, false);
            notifyDataSetChanged();
        }

        protected void restoreState(Bundle savedInstanceState) {
            String[] names = savedInstanceState.getStringArray("sName");
            boolean[] selected = savedInstanceState.getBooleanArray("bSel");
            // Both arrays must be present and of equal length, as saveState writes them.
            int count=names.length;
            for(int i=0; i<count; i++) {
                addEntry(names[i],selected[i]);
            }
            notifyDataSetChanged();
        }

        public void clearEntries() {
            entries.clear();
        }


        /**
         * Example with rows 0 to 2 and row 2 checked: tapping row 0 finds row 2 checked, clears
         * all flags, then toggles row 0 on and enables Delete for position 0. Tapping row 0 again
         * finds no other checked row, so it toggles row 0 off and passes -1, which disables
         * Delete.
         */
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position set in getView.
                int pos = (Integer) v.getTag();

                boolean hasOne = false;
                for (int i = 0; !hasOne && i < adapter.getCount(); i++) {
                    ProjEntry entry = entries.get(i);
                    hasOne = pos != i && entry.selected;
                }
                if (hasOne)
                    adapter.clearSelection();

                ProjEntry entry = entries.get(pos);
                entry.selected = !entry.selected;
                setDeleteEnabled(entry.selected ? pos : -1);

                entries.set(pos,entry);
                adapter.notifyDataSetChanged();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the tag, checked state, listener and text are set on
            // every call to match the current position.
            if (convertView == null) {
                convertView = JDlgUserProjList.this.getLayoutInflater().inflate(R.layout.lgo_userproj_listrow, parent, false);
            }
            CheckBox selection = convertView.findViewById(R.id.row_userproj_chkSel);
            TextView eId = convertView.findViewById(R.id.row_userproj_nome);

            ProjEntry entry = entries.get(position);
            selection.setTag(position);
            selection.setChecked(entry.selected);
            selection.setOnClickListener(rowClickListener);

            eId.setText(entry.name);
            eId.setTag(position);

            return convertView;
        }
    }
}
