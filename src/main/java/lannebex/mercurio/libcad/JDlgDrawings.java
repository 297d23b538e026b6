/*
 * Lists the CAD engine's drawings and edits them through a native control-dialog handle. onCreate
 * reads the drawing handles into a list. The adapter shows each row's state as read back from the
 * dialog and sends checkbox changes straight to it. One click handler adds, deletes, sets the
 * current drawing or submits. The list mirrors the engine's order and changes locally only after
 * the engine accepts a change.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Activity that edits the engine's drawings through the drawing control-dialog handle passed as
 * "iDrawingCtrlDlg" (the caller deletes it when this activity returns). Each row is one drawing:
 * visibility and lock are sent to the engine when changed, New adds a drawing, Delete and Current
 * act on the selected row; OK submits the dialog state and Back restores it.
 */
public class JDlgDrawings extends ActionBarActivity {
    /**
     * Engine and dialog handles are native values passed to every call; ctrlDialogHandle is 0 when
     * the intent extra is missing.
     */
    protected long cadEngine;
    protected long ctrlDialogHandle;
    protected ArrayList<Long> drawings = new ArrayList<Long>();
    /**
     * Index into drawings, -1 for none; it survives recreation through the saved state.
     */
    protected int selectedRow = -1;
    ListView listView;
    DrawingAdapter adapter = new DrawingAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_drawings);
        cadEngine = NativeLibGmw8flce.GetCadEng();
        ctrlDialogHandle = getIntent().getLongExtra("iDrawingCtrlDlg", 0);
        // A restored index is not checked against the list here; the click handler checks the
        // range before using it.
        if (savedInstanceState != null)
            selectedRow = savedInstanceState.getInt("iDrawingSelRow", -1);

        // The handle list is filled once, in the engine's index order; later changes are mirrored
        // by hand in the click handler.
        int count = NativeLibGcd6cden.GcadEng_GetNoDrawings(cadEngine);
        for (int i = 0; i < count; i++)
            drawings.add(NativeLibGcd6cden.GcadEng_GetDrawing(cadEngine, i));

        listView = (ListView) findViewById(R.id.drawings_listview);
        listView.setAdapter(adapter);
        ((Button) findViewById(R.id.drawings_btnNew)).setOnClickListener(buttonClickHandler);
        ((Button) findViewById(R.id.drawings_btnDel)).setOnClickListener(buttonClickHandler);
        ((Button) findViewById(R.id.drawings_btnCur)).setOnClickListener(buttonClickHandler);
        ((Button) findViewById(R.id.drawings_btnOk)).setOnClickListener(buttonClickHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("iDrawingSelRow", selectedRow);
    }

    @Override
    public void onBackPressed() {
        // Back restores the engine's dialog state, while the OK button submits it instead.
        NativeLibGcd6cden.GcadEng_CtrlDialogDrawingRestore(cadEngine, ctrlDialogHandle);
        finish();
    }

    private void showAlert(int message) {
        new AlertDialog.Builder(this).setTitle(R.string.Warning).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    ThrottledClickListener buttonClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int id = v.getId();
            // New and OK come before the selection check, so they work with nothing selected;
            // Delete and Current fall through to it.
            if (id == R.id.drawings_btnNew) {
                drawings.add(NativeLibGcd6cden.GcadEng_CtrlDialogCreateNewDrawing(cadEngine, ctrlDialogHandle, false));
                // The new drawing is appended last, so it becomes the selection and the list
                // scrolls to it.
                selectedRow = drawings.size() - 1;
                adapter.notifyDataSetChanged();
                listView.setSelection(selectedRow);
            } else if (id == R.id.drawings_btnOk) {
                // The submit call is given the handles as a primitive array, in the list's current
                // order.
                long[] handles = new long[drawings.size()];
                for (int i = 0; i < handles.length; i++)
                    handles[i] = drawings.get(i);
                NativeLibGcd6cden.GcadEng_CtrlDialogDrawingSubmit(cadEngine, ctrlDialogHandle, handles, 0);
                setResult(RESULT_OK);
                finish();
            } else if (selectedRow < 0 || selectedRow >= drawings.size()) {
                // Delete and Current need a selected row.
                showAlert(R.string.Layers_NoSel);
            } else if (id == R.id.drawings_btnDel) {
                // The delete call runs only after the query answers zero, because || stops at the
                // first true test; either refusal shows the same warning.
                long drawing = drawings.get(selectedRow);
                // A non-zero answer means the engine keeps this drawing (e.g. the current one).
                if (NativeLibGcd6cden.GcadEng_CtrlDialogCanDeleteDrawing(cadEngine, drawing, ctrlDialogHandle) != 0
                        || !NativeLibGcd6cden.GcadEng_CtrlDialogDeleteSelDrawing(cadEngine, drawing, ctrlDialogHandle)) {
                    showAlert(R.string.Layers_NoDel);
                } else {
                    // The local row is removed only after the engine has removed the drawing; the
                    // selection is cleared because the rows after it shift up by one.
                    drawings.remove(selectedRow);
                    selectedRow = -1;
                    adapter.notifyDataSetChanged();
                }
            } else if (id == R.id.drawings_btnCur) {
                NativeLibGcd6cden.GcadEng_CtrlDialogSetCurrentDrawing(cadEngine, drawings.get(selectedRow), ctrlDialogHandle);
                // Redrawing moves the '* ' marker, which each row reads from the dialog.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One row per drawing handle; every value shown is read from the control dialog, so a row
     * always shows the dialog's pending state.
     */
    class DrawingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return drawings.size();
        }

        @Override
        public Object getItem(int position) {
            return drawings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not drawing handles.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old views and listeners, so every field below is reset.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.lcad_drawings_listrow, parent, false);
            final long drawing = drawings.get(position);
            CheckBox onCheck = (CheckBox) convertView.findViewById(R.id.row_drawing_chkOn);
            CheckBox lockCheck = (CheckBox) convertView.findViewById(R.id.row_drawing_chkLock);
            TextView nameView = (TextView) convertView.findViewById(R.id.row_drawing_nome);
            // Listeners are removed before setChecked so that filling a recycled row cannot fire
            // the listener of the drawing it showed before and write this drawing's values into
            // that one.
            onCheck.setOnCheckedChangeListener(null);
            lockCheck.setOnCheckedChangeListener(null);
            onCheck.setChecked(NativeLibGcd6cden.GcadEng_CtrlDialogIsDrawingOn(cadEngine, drawing, ctrlDialogHandle));
            lockCheck.setChecked(NativeLibGcd6cden.GcadEng_CtrlDialogIsDrawingLocked(cadEngine, drawing, ctrlDialogHandle));
            String name = NativeLibGcd6cden.GcadEng_CtrlDialogGetDrawingName(cadEngine, drawing, ctrlDialogHandle);
            boolean current = NativeLibGcd6cden.GcadEng_CtrlDialogIsDrawingCurrent(cadEngine, drawing, ctrlDialogHandle);
            // The current drawing is marked by a '* ' prefix on its name.
            nameView.setText(current ? "* " + name : name);
            // Resource 0 removes any selection background left by a recycled row.
            convertView.setBackgroundResource(position == selectedRow ? R.drawable.lbs_background_cad_selected : 0);
            // The dialog stores an off flag, so a checked box sends false.
            onCheck.setOnCheckedChangeListener((b, on) ->
                    NativeLibGcd6cden.GcadEng_CtrlDialogSetDrawingOff(cadEngine, drawing, ctrlDialogHandle, !on));
            lockCheck.setOnCheckedChangeListener((b, locked) ->
                    NativeLibGcd6cden.GcadEng_CtrlDialogLockDrawing(cadEngine, drawing, ctrlDialogHandle, locked));
            // Tapping the name, not the whole row, selects it; the adapter redraws every row so
            // the old highlight is cleared.
            nameView.setOnClickListener(view -> {
                selectedRow = position;
                notifyDataSetChanged();
            });
            return convertView;
        }
    }
}
