/*
 * Lets the user view and change a list of codes held in a native vector, whose handle arrives as
 * the "pvTmpCodes" long extra. fillCodeList reads each entry through NativeLibGmw2dtgn and
 * rebuilds the adapter rows, then updateRowButtons enables delete and edit only while a row is
 * selected; onSelectionChanged repeats that check. Add opens JDlgCodeProperties under request code
 * 100, and a RESULT_OK reply is appended to the vector in onActivityResult. Delete erases the
 * selected entry unless the native side reports it as used. OK, Cancel and Back all finish and
 * return the same handle, differing only in result code.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class JDlgCodeLibrary extends ActionBarActivity implements ProjectionChangeListener {

    protected ListView codeList;

    protected GButton deleteButton;
    protected GButton addButton;
    protected GButton editButton;
    protected GButton cancelButton;
    protected GButton okButton;

    private ActiveProjectsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_codelibrary);

        codeList = (ListView) findViewById(R.id.codelibrary_listCodes);

        deleteButton = (GButton)findViewById(R.id.codelibrary_btnDel);
        addButton = (GButton)findViewById(R.id.codelibrary_btnAdd);
        editButton = (GButton)findViewById(R.id.codelibrary_btnEdit);
        cancelButton = (GButton)findViewById(R.id.codelibrary_btnCanc);
        okButton = (GButton)findViewById(R.id.codelibrary_btnOk);

        // Every native call in this class goes through this handle, so it must be read before
        // fillCodeList runs below. A missing extra leaves it at 0.
        codesHandle = getIntent().getLongExtra("pvTmpCodes", (long)0);

        // Both branches build the same adapter; the rows are always refilled from the native
        // vector by fillCodeList.
        if (savedInstanceState == null) {
            adapter = new ActiveProjectsAdapter(this, this, 3);
        }
        else {
            adapter = new ActiveProjectsAdapter(this, this, 3);
        }

        addButton.setOnClickListener(addListener);
        deleteButton.setOnClickListener(deleteListener);
        editButton.setOnClickListener(editListener);
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);
        // The rows are filled before the adapter is attached, so the list shows the entries from
        // its first layout. The button state is also set here, through updateRowButtons.
        fillCodeList();

        codeList.setAdapter(adapter);
    }

    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent(JDlgCodeLibrary.this, JDlgCodeProperties.class);

            // Passes an int 0 under "pCode". The properties screen's reply comes back in
            // onActivityResult under request code 100.
            intent.putExtra("pCode", 0);

            startActivityForResult(intent, 100);
        }
    };

    ThrottledClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Delete is enabled only while a row is selected (see updateRowButtons), so the index
            // here is expected to be 0 or more.
            int iSel = adapter.getSelectedIndex();

            // Looks up the native code at the selected index. If the native side reports it as
            // used, an error toast is shown and the vector is left unchanged.
            if (NativeLibGmw2dtgn.Code_IsUsed(NativeLibGmw2dtgn.CodePtrVector_GetCodeAt(codesHandle, iSel))) {
                CustomToast.makeErrorToast(JDlgCodeLibrary.this, R.string.ToastMsgErrCannotDelete, Toast.LENGTH_LONG).show();
                return;
            }

            // After an erase, every later entry shifts down one index, so the whole list is
            // rebuilt from the vector instead of removing one row.
            NativeLibGmw2dtgn.CodePtrVector_Erase(codesHandle, iSel);
            fillCodeList();
        }
    };

    ThrottledClickListener editListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // no action
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancel still returns the handle, because erases and additions have already been made
            // in the native vector; the result code is the only difference from OK.
            Intent intent = new Intent();
            intent.putExtra("pvTmpCodes", codesHandle);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("pvTmpCodes", codesHandle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like Cancel. Returning true consumes the event, so the superclass's
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("pvTmpCodes", codesHandle);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Field initializers run before onCreate, so this default of 0 is in place even though the
     * field is declared after the listeners.
     */
    protected long codesHandle = 0;

    @Override
    public void onSelectionChanged(int changeType) {
        // refresh button state
        updateRowButtons();
    }

    /**
     * Clears the adapter and re-adds one row per vector entry, from index 0 to size minus 1, in
     * vector order. Each row holds the code id, the name converted from the numeric code type, the
     * description, and two empty columns. An empty vector leaves no rows, which disables delete
     * and edit.
     */
    public void fillCodeList() {
        adapter.clearItems();

        int size = NativeLibGmw2dtgn.CodePtrVector_Size(codesHandle);
        for(int i = 0; i < size; i++) {
            long codeHandle = NativeLibGmw2dtgn.CodePtrVector_GetCodeAt(codesHandle, i);
            String sName = NativeLibGmw2dtgn.Code_GetCodeId(codeHandle);
            String sType = NativeLibGmw2dtgn.FCodeUtils_ConvertCodeTypeToName(NativeLibGmw2dtgn.Code_GetCodeType(codeHandle));
            String codeDesc = NativeLibGmw2dtgn.Code_GetCodeDesc(codeHandle);
            adapter.addItem(sName, sType, codeDesc, "", "");
        }

        updateRowButtons();
    }

    public void updateRowButtons() {
        // A negative index means no row is selected, so both row actions are disabled.
        int iSel = adapter.getSelectedIndex();
        deleteButton.setEnabled(iSel >= 0);
        editButton.setEnabled(iSel >= 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled. A new code is added only when the result is RESULT_OK and
        // data is not null; it is pushed to the back of the vector and so appears as the last row.
        // A missing "iType" defaults to 0. super is called for every result, including ignored
        // ones.
        if (requestCode == 100) {        // Activity for output Code Properties returned
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String sName = data.getStringExtra("sName");
                    int iType = data.getIntExtra("iType", 0);
                    String sDesc = data.getStringExtra("sDesc");
                    NativeLibGmw2dtgn.CodePtrVector_PushBack(codesHandle, sName, iType, sDesc);
                    fillCodeList();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
