/*
 * Shows the linetypes read from a .lin file by a native loader, lets the user tick them, and on OK
 * adds each ticked one that the engine does not already find by name to the native control dialog.
 * The list starts from the default file resolved in the program support folder, and the file
 * picker reloads it from another .lin file. The native handles come from the engine wrapper and
 * the launching intent, while the ticks live in the adapter's entry list. When the activity is
 * recreated, the list is rebuilt from the saved Bundle rather than read from the file again.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserDialog;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.util.ArrayList;

public class JDlgLoadLtypes extends ActionBarActivity {
    /**
     * Native handles kept as longs: the engine comes from the wrapper, while the control dialog
     * and linetype loader come from intent extras and default to 0 when an extra is absent.
     */
    protected long cadEngine;
    protected long ctrlDialog;
    protected long ltypeLoader;

    protected Button chooseFileButton;
    protected EditText fileNameEdit;
    protected ListView ltypeListView;

    protected Button okButton;

    protected boolean loading;

    private LtypeAdapter adapter;

    /**
     * Starts as the bare default name; after a file is picked it holds that file's full path, and
     * it is saved under "sFileName".
     */
    String fileName;

    /**
     * One throttled listener serves both buttons and picks the action by the clicked view's id.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            boolean isOk = v.getId() == R.id.ltypes_btnOk;
            boolean isChooseFile = v.getId() == R.id.ltypes_btnChooseFile;

            if (isOk) {
                // Only ticked entries whose name the engine does not report are added, so a
                // linetype already present by name is never created twice.
                for (int i = 0; i < adapter.size(); i++) {
                    LtypeAdapter.LtypeEntry e = adapter.ltypes.get(i);

                    if (e.selected && !NativeLibGcd6cden.GcadEng_IsLtypeFound(cadEngine, e.name))
                        NativeLibGcd6cden.GcadEng_CtrlDialogCreateAndAddLtype(cadEngine, ctrlDialog, e.layerId);
                }

                // The result is OK even when nothing was ticked or every ticked entry was skipped.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (isChooseFile)
                JDlgLoadLtypes.this.showFilePicker((Activity) v.getContext());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_loadltypes);

        // The keyboard stays hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.okButton = (Button) findViewById(R.id.ltypes_btnOk);
        this.chooseFileButton = (Button) findViewById(R.id.ltypes_btnChooseFile);
        this.fileNameEdit = (EditText) findViewById(R.id.ltypes_textFileName);
        this.ltypeListView = (ListView) findViewById(R.id.ltypes_listview);

        cadEngine = NativeLibGmw8flce.GetCadEng();
        ctrlDialog = getIntent().getLongExtra("iLLCtrlDlg", 0);
        ltypeLoader = getIntent().getLongExtra("iLtypeLoader", 0);
        loading = false;

        // A fresh start reads the default file through the loader; a restore rebuilds entries from
        // the Bundle without calling the loader, so the ticks survive rotation.
        if (savedInstanceState == null) {
            fileName = new String("GCad.lin");
            // The path resolved from the default name is what gets loaded, while the edit field
            // shows only the bare name.
            String filePath = NativeLibGdk1io.GetProgramSupportFolderPath(new String("GCad.lin"));

            adapter = new LtypeAdapter(filePath, ltypeLoader);
        } else {
            fileName = savedInstanceState.getString("sFileName");
            adapter = new LtypeAdapter(ltypeLoader, savedInstanceState);
        }

        fileNameEdit.setText(fileName);
        ltypeListView.setAdapter(adapter);

        okButton.setOnClickListener(clickListener);
        chooseFileButton.setOnClickListener(clickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("sFileName", fileName);
        // The adapter writes its entries as four parallel arrays that restoreState reads back by
        // the same keys.
        adapter.saveState(savedInstanceState);
    }

    class LtypeAdapter
            extends BaseAdapter {

        /**
         * layerId holds the native linetype handle; it is never null because the constructor takes
         * a primitive long.
         */
        public class LtypeEntry {
            public Long layerId;
            public String name;
            public String description;
            public boolean selected;

            private LtypeEntry(long pLayer, String name, String desc, boolean selected) {
                this.layerId = pLayer;
                this.name = new String(name);
                this.description = new String(desc);
                this.selected = selected;
            }
        }

        /**
         * Toggles the tick of the entry whose position getView stored in the checkbox tag; the
         * entry is changed in place.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int pos = (Integer) v.getTag();

                LtypeEntry e = ltypes.get(pos);
                e.selected = !e.selected;
                ltypes.set(pos, e);
            }
        };

        /**
         * A separate engine handle, fetched from the wrapper just as the activity's cadEngine is.
         */
        private long engine;
        public ArrayList<LtypeEntry> ltypes = new ArrayList();

        public LtypeAdapter(String aFileName, long pLtypeLoader) {
            engine = NativeLibGmw8flce.GetCadEng();
            loadLtypes(pLtypeLoader, aFileName);
        }

        public LtypeAdapter(long pLtypeLoader, Bundle savedInstanceState) {
            engine = NativeLibGmw8flce.GetCadEng();
            restoreState(savedInstanceState);
        }

        /**
         * Does not notify the list view; the bulk loaders notify once after adding all entries.
         */
        public void addLtype(long pLtype, String name, String desc, boolean selected) {
            LtypeEntry entry = new LtypeEntry(pLtype, name, desc, selected);

            ltypes.add(entry);
        }

        public void addLtypeFromEngine(long pLtype, boolean selected) {
            String name = NativeLibGcd6cden.GcadEng_GetLtypeName(engine, pLtype);
            String desc = NativeLibGcd6cden.GcadEng_GetLtypeDesc(engine, pLtype);

            addLtype(pLtype, name, desc, selected);
        }

        public int size() {
            return ltypes.size();
        }

        /**
         * Index i of every array describes the same entry; an empty list writes four zero-length
         * arrays.
         */
        public void saveState(Bundle savedInstanceState) {
            int elems = size();

            long[] layers = new long[elems];
            String[] names = new String[elems];
            String[] descriptions = new String[elems];
            boolean[] selected = new boolean[elems];

            for (int i = 0; i < elems; i++) {
                LtypeEntry e = ltypes.get(i);

                layers[i] = e.layerId.longValue();
                names[i] = e.name;
                descriptions[i] = e.description;
                selected[i] = e.selected;
            }

            savedInstanceState.putLongArray("pLayer", layers);
            savedInstanceState.putStringArray("sName", names);
            savedInstanceState.putStringArray("sDesc", descriptions);
            savedInstanceState.putBooleanArray("bSel", selected);
        }

        public void loadLtypes(long pLtypeLoader, String aFileName) {
            // Clears the control dialog's layer selection before the list is rebuilt from a file.
            NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(engine, ctrlDialog);

            // Empties the list before loading so that entries from a previous file do not remain.
            for (int i = ltypes.size() - 1; i >= 0; i--) {
                ltypes.remove(i);
            }
            clear();

            // The loader reads the file first; then its count gives the valid indexes, 0 to
            // count-1, for fetching each linetype handle.
            NativeLibGcd6cden.GcadEng_LypeLoaderLoad(engine, pLtypeLoader, aFileName);

            int size = NativeLibGcd6cden.GcadEng_LypeLoaderGetNoLtypes(engine, pLtypeLoader);
            for (int i = 0; i < size; i++) {
                long layer = NativeLibGcd6cden.GcadEng_LypeLoaderGetLtype(engine, pLtypeLoader, i);

                // Every freshly loaded entry starts unticked, so choosing a new file drops all
                // earlier ticks.
                addLtypeFromEngine(layer, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Expects the four arrays written by saveState; the entry count is taken from the layer
         * array, so the other arrays must be at least as long.
         */
        protected void restoreState(Bundle savedInstanceState) {
            NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(engine, ctrlDialog);

            long[] layers = savedInstanceState.getLongArray("pLayer");
            String[] names = savedInstanceState.getStringArray("sName");
            String[] descriptions = savedInstanceState.getStringArray("sDesc");
            boolean[] selected = savedInstanceState.getBooleanArray("bSel");
            int size = layers.length;

            for (int i = 0; i < size; i++) {
                addLtype(layers[i], names[i], descriptions[i], selected[i]);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            ltypes.clear();
        }

        public int getCount() {
            return ltypes.size();
        }

        public Object getItem(int arg0) {
            // The item is the boxed native handle, and getItemId returns the same value, so row
            // ids are native handles.
            return ltypes.get(arg0).layerId;
        }

        public long getItemId(int arg0) {
            return ltypes.get(arg0).layerId.longValue();
        }

        /**
         * Row views are recycled, so the tag, tick and listener are set on every bind: a view
         * first used for position 0 and reused for position 12 gets tag 12 and shows entry 12's
         * tick.
         */
        public View getView(int position, View cView, ViewGroup parent) {
            View rowView = cView;

            if (rowView == null) {
                LayoutInflater li = getLayoutInflater();
                rowView = li.inflate(R.layout.lcad_loadltypes_listrow, parent, false);
            }

            CheckBox sel = (CheckBox) rowView.findViewById(R.id.row_ltypeload_chkSel);
            TextView name = (TextView) rowView.findViewById(R.id.row_ltypeload_nome);
            TextView desc = (TextView) rowView.findViewById(R.id.row_ltypeload_desc);

            LtypeEntry e = ltypes.get(position);

            sel.setTag(Integer.valueOf(position));
            sel.setChecked(e.selected);
            sel.setOnClickListener(this.itemClickListener);

            name.setText(e.name);
            name.setTag(Integer.valueOf(position));

            desc.setText(e.description);
            desc.setTag(Integer.valueOf(position));

            return rowView;
        }
    }

    private void showFilePicker(Activity myActivity) {
        // The base folder comes from the native io library with a trailing slash added, so
        // stripping it from a chosen path leaves a relative name.
        final String dir = NativeLibGdk1io.GetProgramDataSupportFolderPath(new String("")) + "/";
        String exts[] = {".lin"};

        File defaultDir = new File(dir);
        FileBrowserDialog d = new FileBrowserDialog(myActivity, defaultDir);
        d.setDirectoryMode(false);
        d.setExtensions(exts);
        d.loadEntries(defaultDir);
        d.addFileListener(new FileBrowserDialog.OnFileChosen() {

            @Override
            public void onChosen(File file) {
                // A missing or unreadable choice is ignored and the current list stays as it is.
                if (file.exists() && file.canRead()) {
                    // Assumes the chosen path begins with dir: for dir "/d/" and file
                    // "/d/sub/a.lin" the field shows "sub/a.lin" and fileName becomes
                    // "/d/sub/a.lin".
                    String fileName = file.toString().substring(dir.length());
                    JDlgLoadLtypes.this.fileNameEdit.setText(fileName);

                    JDlgLoadLtypes.this.fileName = (dir + fileName);
                    // Reloading replaces every entry and clears the dialog's layer selection.
                    JDlgLoadLtypes.this.adapter.loadLtypes(ltypeLoader, JDlgLoadLtypes.this.fileName);
                }
            }
        });
        d.show();
    }
}
