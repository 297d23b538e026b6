/*
 * Lets the user review the NTRIP server list held by the native library, edit or delete the
 * entries flagged as custom, and then save or drop the whole session's changes. loadServers copies
 * the native total list into parallel arrays. fillList turns those arrays into adapter rows, so
 * both must run again whenever the native list changes. Add and modify open JDlgServerNtripEdit
 * with request code 1001, and the list is reloaded when that returns OK. OK persists the native
 * list, and Cancel re-reads the stored one before closing.
 */
package lannebex.mercurio.profilistrum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

public class JDlgServerNtripEditList extends ActionBarActivity implements ProjectionChangeListener {
    protected ListView serverList;
    /**
     * These are parallel arrays indexed by position in the native total list, and serverCount is
     * their length. fillList adds rows in the same order, so a row position is also an index into
     * these arrays and into customFlags.
     */
    String serverNames[];
    String serverHosts[];
    String serverPorts[];
    int serverCount;
    boolean customFlags[];

    /**
     * These are set only on a fresh start, to the first arrays loadServers produced. Each
     * loadServers call allocates new arrays, so these fields keep that first snapshot while the
     * live fields are replaced.
     */
    String savedNames[];
    String savedHosts[];
    String savedPorts[];
    int savedCount;
    boolean savedCustomFlags[];

    protected Button deleteButton;
    protected Button addButton;
    protected Button modifyButton;
    protected Button cancelButton;
    protected Button okButton;

    private ActiveProjectsAdapter adapter;

    ThrottledClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        // A click acts only on a selection inside 0..count-1. Any other index, such as a negative
        // one, makes the click do nothing.
        int selectedindex= adapter.getSelectedIndex();
        if (selectedindex>=0 && selectedindex<adapter.getCount()){
            // only custom servers can be removed
            if (customFlags[selectedindex]) {
                adapter.removeItem(selectedindex);
                serverList.setAdapter(adapter);
                // The adapter row and the native entry are removed at the same position. This
                // relies on both being indexed by position in the total list read by
                // loadServers.
                NativeLibGmw2scom.ServerList_DelCustomServer(selectedindex);
                // The native delete runs first so that this reload sees the shorter list and the
                // flag arrays shift to match the adapter rows. updateButtons then judges the new
                // selection against the refreshed flags.
                loadServers();
                updateButtons();
            }
        }
        }
    };

    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // ItemIndex -1 is sent for a new entry. The list is refreshed only when the editor
            // returns RESULT_OK for request 1001.
            Intent activityServerNtripEdit = new Intent(JDlgServerNtripEditList.this, JDlgServerNtripEdit.class);
            activityServerNtripEdit.putExtra("ItemIndex", -1);
            startActivityForResult(activityServerNtripEdit, 1001);
        }
    };

    ThrottledClickListener modifyListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int selectedindex= adapter.getSelectedIndex();
            if (selectedindex>=0 && selectedindex<adapter.getCount()){
                // Standard servers never reach the editor. The selected row position is sent as
                // ItemIndex, which is also the native total-list position.
                if (customFlags[selectedindex]){
                    Intent activityServerNtripEdit = new Intent(JDlgServerNtripEditList.this, JDlgServerNtripEdit.class);
                    activityServerNtripEdit.putExtra("ItemIndex",selectedindex);
                    startActivityForResult(activityServerNtripEdit,1001);
                }
            }
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // reload the stored list to discard the changes
            NativeLibGmw2scom.ServerList_LoadList();
            JDlgServerNtripEditList.this.setResult(RESULT_CANCELED);
            JDlgServerNtripEditList.this.finish();
        }
    };

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Persists the native list in its current edited state, including deletions already
            // applied here, and then closes with RESULT_OK.
            NativeLibGmw2scom.ServerList_SaveList();
            JDlgServerNtripEditList.this.setResult(RESULT_OK);
            JDlgServerNtripEditList.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lps_activity_mercurio_server_list);

        this.serverList=(ListView)findViewById(R.id.server_list_listserver);
        this.deleteButton=(Button)findViewById(R.id.server_list_btnDel);
        this.addButton=(Button)findViewById(R.id.server_list_btnAdd);
        this.modifyButton=(Button)findViewById(R.id.server_list_btnMod);
        this.cancelButton=(Button)findViewById(R.id.server_list_btnCanc);
        this.okButton=(Button)findViewById(R.id.server_list_btnOk);

        // This fills the server arrays from the native list. It has to run before they are copied
        // below and before fillList builds the rows.
        loadServers();

        // A fresh start builds a plain adapter and records the saved arrays. On recreation the
        // bundle goes to the adapter constructor, and the saved arrays stay unset.
        if (savedInstanceState==null) {
            savedCount= serverCount;
            savedNames= serverNames;
            savedHosts= serverHosts;
            savedPorts= serverPorts;
            savedCustomFlags = customFlags;

            adapter=new ActiveProjectsAdapter(this,this, 4);
        } else {
            adapter=new ActiveProjectsAdapter(this, this, savedInstanceState,4);
        }

        deleteButton.setOnClickListener(deleteListener);
        addButton.setOnClickListener(addListener);
        modifyButton.setOnClickListener(modifyListener);
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);

        fillList();
        updateButtons();

    }

    /**
     * Modify and delete are enabled only for an in-range selection that is a custom server.
     * Example: with four rows and row 2 custom, both buttons enable; row 4 or a standard row
     * disables them. The flag is read only after the range check passes.
     */
    void updateButtons(){
        boolean btnEnabled;
        int selectedindex= adapter.getSelectedIndex();
        if (selectedindex>=0 && selectedindex<adapter.getCount())
            btnEnabled=true;
        else
            btnEnabled=false;

        if (btnEnabled && !customFlags[selectedindex])
            btnEnabled=false;

        this.modifyButton.setEnabled(btnEnabled);
        this.deleteButton.setEnabled(btnEnabled);
    }
    /**
     * Sizes fresh arrays from the native total count, then fills each position. The native getter
     * writes name, host and port into a three-slot array and returns the custom flag. A count of
     * zero leaves empty arrays and an empty list.
     */
    public void loadServers(){
        serverCount= NativeLibGmw2scom.ServerList_GetNoTotalServers();
        serverNames=new String[serverCount];
        serverHosts=new String[serverCount];
        serverPorts=new String[serverCount];
        customFlags =new boolean[serverCount];
        for (int idx=0; idx< serverCount; idx++) {
            String data[] = new String[3];
            boolean customFlag=NativeLibGmw2scom.ServerList_GetFromTotalServerData(idx,data);
            serverNames[idx] =data[0];
            serverHosts[idx] =data[1];
            serverPorts[idx] =data[2];
            customFlags[idx]=customFlag;
        }

    }


    /**
     * The adapter is cleared first so repeated calls after an edit do not append duplicate rows.
     * Each row's type text follows the custom flag at the same index.
     */
    public void fillList() {
        adapter.clearItems();
        for (int idx=0; idx< serverCount; idx++) {
            String sTypeStr= this.getResources().getString(customFlags[idx] ? R.string.ServerList_TypeCustom : R.string.ServerList_TypeStand);

            adapter.addItem(serverNames[idx], serverHosts[idx], serverPorts[idx], sTypeStr, "");
        }
        this.serverList.setAdapter(adapter);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);


    }

    @Override
    public void onSelectionChanged(int idx) {
        this.updateButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of the edit request reloads the arrays and rebuilds the rows. A
        // cancelled edit leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            loadServers();
            fillList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
