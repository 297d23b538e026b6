/*
 * Shows the library's linework codes or its area codes, chosen by the "bArea" intent extra, and
 * lets the user open one in JDlgLineworkAreaCodeEdit. fillCodeList reads the code collection from
 * the native library and adds one row per entry, holding its name and code id. The Edit button is
 * enabled only while a row is selected, and updateEditButton re-checks this after each refill and
 * each selection change. Edit passes the native handle of the selected entry under "pLineWork"
 * with request code 100, and a RESULT_OK reply rebuilds the list. OK ends with RESULT_OK and Back
 * with RESULT_CANCELED.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgLineworkAreaCode extends ActionBarActivity implements ProjectionChangeListener {

    protected ListView codeList;

    protected TextView codeNameText;

    protected GButton editButton;
    protected GButton okButton;

    /**
     * Rows are added in collection order, so a row's index is also the entry's index in the native
     * collection.
     */
    private ActiveProjectsAdapter codeAdapter;
    ThrottledClickListener editClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int selected = codeAdapter.getSelectedIndex();
            long coll = NativeLibGmw8flce.GetLibCodes();
            // The row index doubles as the collection index, because fillCodeList adds rows in
            // collection order. The button is enabled only while a row is selected, so selected is
            // at least 0 here.
            long lw = areaMode ? NativeLibGmw2dtgn.LibCodes_GetCodeAreaAt(coll, selected) :
                                NativeLibGmw2dtgn.LibCodes_GetCodeLineworkAt(coll, selected);
            Intent subact = new Intent(JDlgLineworkAreaCode.this, JDlgLineworkAreaCodeEdit.class);
            subact.putExtra("pLineWork",lw);
            // Request code 100 is the one onActivityResult checks before refilling the list.
            JDlgLineworkAreaCode.this.startActivityForResult(subact,100);
        }
    };
    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
    /**
     * False means lineworks. It is set once in onCreate, and every native call below switches on
     * it.
     */
    protected boolean areaMode = false;

    @Override
    protected void onCreate(Bundle inst) {
        super.onCreate(inst);
        setContentView(R.layout.lcb_activity_mercurio_lineworksareacode);
        codeList = findViewById(R.id.lineworksareacode_listCodes);
        codeNameText = findViewById(R.id.lineworksareacode_txtColCodeName);
        editButton = findViewById(R.id.lineworksareacode_btnEdit);
        okButton = findViewById(R.id.lineworksareacode_btnOk);
        // Without the extra the screen lists lineworks.
        areaMode = getIntent().getBooleanExtra("bArea",false);
        setTitle(areaMode?R.string.LineworksAreaCode_DlgTitleArea:R.string.LineworksAreaCode_DlgTitleLine);
        String strcodename = getResources().getString(areaMode ? R.string.LineworksAreaCode_ColCodeNameArea :
                                                                R.string.LineworksAreaCode_ColCodeNameLine);
        codeNameText.setText(strcodename);
        if (inst == null){
            codeAdapter = new ActiveProjectsAdapter(this, this, 2);
        }else{
            codeAdapter = new ActiveProjectsAdapter(this, this, 2);
        }
        editButton.setOnClickListener(editClickListener);
        okButton.setOnClickListener(okClickListener);
        // The list is filled before the adapter is attached, so the first draw already has every
        // row.
        fillCodeList();
        codeList.setAdapter(codeAdapter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED, while the OK button reports RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onSelectionChanged(int cnt) {
        updateEditButton();
    }

    public void fillCodeList() {
        // Cleared first so a refill after editing replaces the rows instead of adding duplicates.
        codeAdapter.clearItems();
        long coll = NativeLibGmw8flce.GetLibCodes();
        // With a count of zero the loop adds nothing and the list stays empty.
        int numlw = areaMode ? NativeLibGmw2dtgn.LibCodes_GetNumCodeAreas(coll) : NativeLibGmw2dtgn.LibCodes_GetNumCodeLineworks(coll);
        for (int jlw=0;jlw<numlw;jlw++){
            long lw = areaMode ? NativeLibGmw2dtgn.LibCodes_GetCodeAreaAt(coll, jlw) : NativeLibGmw2dtgn.LibCodes_GetCodeLineworkAt(coll, jlw);
            String strname = areaMode ? NativeLibGmw2dtgn.CodeArea_GetName(lw) : NativeLibGmw2dtgn.CodeLinework_GetName(lw);
            String strcode = NativeLibGmw2dtgn.Code_GetCodeId(areaMode ? NativeLibGmw2dtgn.CodeArea_GetCode(lw) : NativeLibGmw2dtgn.CodeLinework_GetCode(lw));
            // Only the name and code id columns are filled; the other three are left blank.
            codeAdapter.addItem(strname,strcode,"","","");
        }
        updateEditButton();
    }

    public void updateEditButton() {
        int selected = codeAdapter.getSelectedIndex();
        // A negative index means no row is selected.
        boolean enableedit = selected >= 0;
        editButton.setEnabled(enableedit);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Other request codes and cancelled results leave the list as it is.
        if ((reqCode==100) && (resultCode==Activity.RESULT_OK)) {
            // area array was changed
            fillCodeList();
            // The adapter is attached again so the list view binds to the refilled rows.
            codeList.setAdapter(codeAdapter);
        }
        super.onActivityResult(reqCode, resultCode, data);
    }
}
