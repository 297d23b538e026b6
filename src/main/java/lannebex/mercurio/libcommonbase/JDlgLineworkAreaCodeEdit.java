/*
 * Edits one code linework or area from the library, given by the native handle in the "pLineWork"
 * extra. A spinner offers the code ids of the same kind. Each vertex is a row with a type spinner,
 * and Up, Down and Remove act on the selected vertex. Each change is written to the native object
 * first, and reloadFromCode then rebuilds the spinner and the vertex list from it. A code change
 * needs a Yes/No prompt, which savedCodeIndex and selectedCodeIndex coordinate. VertexAdapter
 * holds the selected row, which a reload resets to -1 and the button handlers restore. Exit
 * returns RESULT_OK, and Back is swallowed.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgLineworkAreaCodeEdit extends ActionBarActivity {
    protected ListView vertexList;

    protected TextView codeNameLabel;

    protected TextView codeNameText;

    protected TextView codeIdLabel;

    protected GSpinner codeIdSpinner;

    protected GButton upButton;

    protected GButton downButton;

    protected GButton removeButton;

    protected GButton exitButton;

    /**
     * Built in onCreate only after lineWorkHandle is set, because its constructor asks isArea
     * which vertex types to offer.
     */
    private VertexAdapter vertexAdapter;

    AdapterView.OnItemSelectedListener codeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Stored before the early return so applySelectedCode and the Yes handler see the
            // latest position.
            selectedCodeIndex = pos;
            // Programmatic selections arrive here too, from setSelection in reloadFromCode or
            // from the No button reverting. They carry pos equal to savedCodeIndex and must not
            // raise the prompt again.
            if (selectedCodeIndex==savedCodeIndex)
                return;
            AlertDialog.Builder dlg = new AlertDialog.Builder(JDlgLineworkAreaCodeEdit.this);
            dlg.setTitle(R.string.app_name);
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setPositiveButton(R.string.MsgResYes,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    // Recorded before applySelectedCode so the confirmed choice is not prompted
                    // for again.
                    savedCodeIndex = selectedCodeIndex;
                    applySelectedCode();
                    d.dismiss();
                    return;
                }
            });
            dlg.setNegativeButton(R.string.MsgResNo,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    // Selecting savedCodeIndex again calls onItemSelected with the saved position,
                    // so it returns early without a new prompt.
                    codeIdSpinner.setSelection(savedCodeIndex);
                    d.dismiss();
                }
            });
            dlg.setMessage(R.string.MsgChangeCode);
            dlg.create().show();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    ThrottledClickListener upClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int selected = vertexAdapter.getSelectedIndex();
            // Up is enabled only when selected is at least 1, so selected - 1 is a valid target;
            // for example, the vertex at 2 moves to 1.
            NativeLibGmw2dtgn.CodeLinework_MoveVrt(lineWorkHandle,selected,selected - 1);
            reloadFromCode();
            // reloadFromCode resets the selection to -1 through clearVertices, so the moved
            // vertex is reselected afterwards, one row up.
            vertexAdapter.setSelectedIndex(selected - 1);
            updateVertexButtons();
        }
    };
    ThrottledClickListener downClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int selected = vertexAdapter.getSelectedIndex();
            // Down is enabled only when selected is below count - 1, so selected + 1 stays in
            // range.
            NativeLibGmw2dtgn.CodeLinework_MoveVrt(lineWorkHandle,selected,selected + 1);
            reloadFromCode();
            vertexAdapter.setSelectedIndex(selected + 1);
            updateVertexButtons();
        }
    };
    ThrottledClickListener removeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int selected = vertexAdapter.getSelectedIndex();
            // Remove is enabled only with more than two vertices, so at least two remain.
            NativeLibGmw2dtgn.CodeLinework_RemoveVrt(lineWorkHandle,selected);
            reloadFromCode();
            // The same index is reselected, which now points at the vertex that followed. If the
            // last vertex was removed, for example index 2 of three, selected 2 equals the new
            // count 2, and updateVertexButtons disables all three buttons.
            vertexAdapter.setSelectedIndex(selected);
            updateVertexButtons();
        }
    };
    ThrottledClickListener exitClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Exit always reports RESULT_OK, so the list screen rebuilds its rows after each edit
            // session.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
    /**
     * Native handle of the edited code linework or area; 0 when the extra is absent.
     */
    protected long lineWorkHandle = 0;

    /**
     * Spinner position of the code currently stored on the object; -1 until reloadFromCode finds a
     * match.
     */
    protected int savedCodeIndex = -1;
    /**
     * Last position the spinner reported, whether chosen by the user or set in code.
     */
    protected int selectedCodeIndex = -1;

    @Override
    protected void onCreate(Bundle inst) {
        super.onCreate(inst);
        setContentView(R.layout.lcb_activity_mercurio_lineworksareacode_edit);
        vertexList = findViewById(R.id.lineworksareacode_edit_listVrt);
        codeNameLabel = findViewById(R.id.lineworksareacode_edit_lblCodeName);
        codeNameText = findViewById(R.id.lineworksareacode_edit_txtCodeName);
        codeIdLabel = findViewById(R.id.lineworksareacode_edit_lblCodeId);
        codeIdSpinner = findViewById(R.id.lineworksareacode_edit_cmbCodeId);
        upButton = findViewById(R.id.lineworksareacode_edit_btnUp);
        downButton = findViewById(R.id.lineworksareacode_edit_btnDown);
        removeButton = findViewById(R.id.lineworksareacode_edit_btnRemove);
        exitButton = findViewById(R.id.lineworksareacode_edit_btnExit);
        // Read before the VertexAdapter is built, because its constructor calls isArea on
        // this handle.
        lineWorkHandle = getIntent().getLongExtra("pLineWork",0);
        setTitle(isArea() ? R.string.LineworksAreaCode_Edit_DlgTitleArea : R.string.LineworksAreaCode_Edit_DlgTitleLine);
        if (inst == null){
            vertexAdapter = new VertexAdapter(this);
        }else{
            vertexAdapter = new VertexAdapter(this);
        }
        codeIdSpinner.setOnItemSelectedListener(codeSelectedListener);
        upButton.setOnClickListener(upClickListener);
        downButton.setOnClickListener(downClickListener);
        removeButton.setOnClickListener(removeClickListener);
        exitButton.setOnClickListener(exitClickListener);
        // Filled before the adapter is attached, as in the list screen.
        reloadFromCode();
        vertexList.setAdapter(vertexAdapter);
    }

    public void reloadFromCode() {
        String strname = isArea() ? NativeLibGmw2dtgn.CodeArea_GetName(lineWorkHandle) :  NativeLibGmw2dtgn.CodeLinework_GetName(lineWorkHandle);
        String strcode = NativeLibGmw2dtgn.Code_GetCodeId(isArea()? NativeLibGmw2dtgn.CodeArea_GetCode(lineWorkHandle) :  NativeLibGmw2dtgn.CodeLinework_GetCode(lineWorkHandle));
        codeNameText.setText(strname);
        // A fresh adapter on each reload, so spinner positions count only the codes offered now.
        ArrayAdapter<String> codespin = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        long coll = NativeLibGmw8flce.GetLibCodes();
        int numcd = NativeLibGmw2dtgn.LibCodes_GetNumCodes(coll);
        // icd counts only the offered codes, so it is a spinner position, while jcd is a
        // collection index. With [line A, area B, line C] in linework mode, C gets icd 1 and jcd
        // 2.
        int icd=0;
        for (int jcd=0;jcd<numcd;jcd++){
            long cd = NativeLibGmw2dtgn.LibCodes_GetCodeAt(coll, jcd);

            // only codes of the same kind (area or linework) are offered
            if   ((isArea() && (NativeLibGmw2dtgn.Code_GetCodeType(cd) == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)) ||
                  (!isArea() && (NativeLibGmw2dtgn.Code_GetCodeType(cd) == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue)) ) {
                String strcode1 = NativeLibGmw2dtgn.Code_GetCodeId(cd);
                // Code ids are compared ignoring case. If several match, the last one wins; if
                // none match, savedCodeIndex keeps its previous value.
                if (strcode.compareToIgnoreCase(strcode1) == 0)
                    savedCodeIndex = icd;
                codespin.add(strcode1);
                icd++;
            }
        }
        codeIdSpinner.setAdapter(codespin);
        // This selection equals savedCodeIndex, so the listener takes it without prompting.
        codeIdSpinner.setSelection(savedCodeIndex);
        // clearVertices also resets the selected row to -1, so the callers reselect after
        // reloading.
        vertexAdapter.clearVertices();
        int numvrt = NativeLibGmw2dtgn.CodeLinework_GetNumVrts(lineWorkHandle);
        for (int jvrt=0;jvrt<numvrt;jvrt++){
            String strvrtname = NativeLibGmw2dtgn.CodeLinework_GetVrtName(lineWorkHandle,jvrt);
            int strvrttype = NativeLibGmw2dtgn.CodeLinework_GetVrtType(lineWorkHandle,jvrt);
            vertexAdapter.addVertex(strvrtname,strvrttype);
        }
        // The buttons are re-evaluated here because the selection was just reset.
        updateVertexButtons();
    }

    public void updateVertexButtons() {
        int selected = vertexAdapter.getSelectedIndex();
        // The list view's count follows the adapter's vertex count.
        int numvertices = vertexList.getCount();
        boolean enableup = (selected >= 1) && (selected < numvertices);
        boolean enabledown = (selected >= 0) && (selected < (numvertices - 1));
        // Needs more than two vertices, so removing can never leave fewer than two.
        boolean enableremove = (selected != -1) && (selected < numvertices) && (numvertices > 2);
        upButton.setEnabled(enableup);
        downButton.setEnabled(enabledown);
        removeButton.setEnabled(enableremove);
    }

    public boolean isArea(){
        // The type of the handle's current code decides the mode, so the spinner, title and vertex
        // types follow the stored code.
        return (NativeLibGmw2dtgn.Code_GetCodeType(NativeLibGmw2dtgn.CodeLinework_GetCode(lineWorkHandle)) == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue);
    }

    public void applySelectedCode() {
        // The code id is read back from the spinner and looked up by name in the collection, since
        // positions count only the filtered codes.
        int jselcd = codeIdSpinner.getSelectedItemPosition();
        String strcodename = codeIdSpinner.getItemAtPosition(jselcd).toString();
        long coll = NativeLibGmw8flce.GetLibCodes();
        long code = NativeLibGmw2dtgn.LibCodes_FindCode(coll, strcodename);
        int codetype = NativeLibGmw2dtgn.Code_GetCodeType(code);
        int codetype0 = NativeLibGmw2dtgn.Code_GetCodeType(NativeLibGmw2dtgn.CodeLinework_GetCode(lineWorkHandle));
        // Nothing changes when no code has that id or its kind differs from the current code's
        // kind.
        if (code == 0 || codetype!=codetype0)
            return;
        NativeLibGmw2dtgn.CodeLinework_UpdateCode(lineWorkHandle,code);
    }

    /**
     * Vertex rows for the list, keeping a local copy of each vertex's name and type plus the index
     * of the selected row.
     */
    public class VertexAdapter extends BaseAdapter {
        protected ArrayList<Vertex> vertices;

        public class Vertex {
            protected String name;
            protected int type;

            Vertex(String _name, int _type) {
                name = _name;
                type = _type;
            }
        }

        protected Activity activity;
        /**
         * Index and name labels carry their row index in the tag. Clicking the already selected
         * row does nothing.
         */
        protected ThrottledClickListener vertexClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                int idx = (Integer)v.getTag();
                if (idx==selectedIndex)
                    return;
                selectedIndex = idx;
                // Redrawing repaints the highlight on the new row; the buttons are then
                // re-evaluated for it.
                notifyDataSetChanged();
                updateVertexButtons();
            }
        };
        /**
         * The spinner's tag holds the row index. The new type is written to the native object and
         * mirrored in the local list so a redraw shows it.
         */
        AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int vrtIndex = (Integer)parent.getTag();
                int itmvalue = typeAdapter.getItemValue(pos);
                NativeLibGmw2dtgn.CodeLinework_SetVrtType(lineWorkHandle, vrtIndex, itmvalue);
                vertices.get(vrtIndex).type = itmvalue;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        /**
         * One adapter of display name and type value pairs, shared by the type spinner in every
         * row.
         */
        protected PairArrayAdapter<Integer> typeAdapter;
        protected int selectedIndex;

        public VertexAdapter(Activity a) {
            typeAdapter = new PairArrayAdapter<>(a, android.R.layout.simple_spinner_item);
            // The allowed vertex types depend on whether the edited object is an area.
            int[] typelist = NativeLibGmw2dtgn.FCodeUtils_GetLineworkVrtTypes(JDlgLineworkAreaCodeEdit.this.isArea());
            for (int jtype = 0; jtype < typelist.length; jtype++) {
                NativeLibGmw2dtgn.enumCodeVrtType et = NativeLibGmw2dtgn.enumCodeVrtType.ValtoEnum(typelist[jtype]);
                typeAdapter.addItem(NativeLibGmw2dtgn.FCodeUtils_ConvertVrtTypeToName(et.m_iValue), (Integer) et.m_iValue);
            }
            activity = a;
            vertices = new ArrayList<>();
            // -1 means no vertex is selected.
            selectedIndex = -1;
        }

        public void addVertex(String name, int type) {
            Vertex vertex = new Vertex(name, type);
            vertices.add(vertex);
            notifyDataSetChanged();
        }
        public void clearVertices() {
            vertices.clear();
            selectedIndex = -1;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int k) {
            selectedIndex = k;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return vertices.size();
        }

        @Override
        public Object getItem(int i) {
            return vertices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(R.layout.lcb_list_row_editcodelinearea, viewGroup, false);
            }
            TextView indexLabel = v.findViewById(R.id.codelinearea_list_txt0);
            TextView nameLabel = v.findViewById(R.id.codelinearea_list_txt1);
            GSpinner typeSpinner = v.findViewById(R.id.codelinearea_list_cmb);
            Vertex vr = vertices.get(i);
            // Tags are reset on every bind because recycled row views would otherwise keep an old
            // row index.
            indexLabel.setTag(i);
            indexLabel.setText(String.valueOf(i + 1));
            indexLabel.setOnClickListener(vertexClickListener);
            nameLabel.setTag(i);
            nameLabel.setText(vr.name);
            nameLabel.setOnClickListener(vertexClickListener);
            typeSpinner.setTag(i);
            typeSpinner.setAdapterItemValue(typeAdapter);
            // Picks the spinner position whose value equals the vertex type; if none matches, the
            // spinner keeps its current selection.
            for (int k = 0; k < typeAdapter.getCount(); k++) {
                int itmvalue = typeAdapter.getItemValue(k);
                if (vr.type == itmvalue) {
                    typeSpinner.setSelection(k);
                    break;
                }
            }
            typeSpinner.setOnItemSelectedListener(typeSelectedListener);
            // The selected row is drawn with a highlighted background and white text, the others
            // with black text.
            if (i == selectedIndex) {
                indexLabel.setBackground(activity.getDrawable(R.drawable.cell_editable_sel));
                indexLabel.setTextColor(activity.getResources().getColor(R.color.color_white));
                nameLabel.setBackground(activity.getDrawable(R.drawable.cell_editable_sel));
                nameLabel.setTextColor(activity.getResources().getColor(R.color.color_white));
            }
            else {
                indexLabel.setBackground(activity.getDrawable(R.drawable.cell_editable));
                indexLabel.setTextColor(activity.getResources().getColor(R.color.color_black));
                nameLabel.setBackground(activity.getDrawable(R.drawable.cell_editable));
                nameLabel.setTextColor(activity.getResources().getColor(R.color.color_black));
            }
            return v;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed, so Exit is the only way to leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
