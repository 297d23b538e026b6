/*
 * Lets the user pick the drawing of type 0 that a DXF/DWG file is imported into, or name new
 * drawings, then runs the import off the UI thread. The spinner lists the engine's drawings, then
 * names created in this screen, then a final entry that opens a naming dialog. New names live only
 * in newDrawingNames until importDxfFile creates them in the engine. importDxfFile then makes the
 * chosen drawing active and starts ImportTask, which calls the native import with pathFile and
 * ignoreUnitSystem. The selection, pending names, path and flag survive recreation through the
 * saved-instance bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

public class ImportDxfFragment extends BaseFragment {

    /**
     * Path handed to the native import; while it stays empty importDxfFile starts nothing.
     */
    protected String pathFile = "";
    /**
     * Passed unchanged as the second argument of the native import call.
     */
    protected boolean ignoreUnitSystem = false;
    protected Spinner spinner;
    protected ArrayAdapter<String> adapter;

    private ImportTask importTask;
    /**
     * Names the user accepted in the dialog but not yet created in the engine; they sit in the
     * spinner just before the last entry and are created, then cleared, by addNewDrawings.
     */
    protected ArrayList<String> newDrawingNames = new ArrayList<String>();
    /**
     * Set on creation, from saved state or the engine's target drawing; Cancel or a rejected name
     * moves the spinner back to this name, not to whatever entry was chosen last.
     */
    protected String selectedDrawingName;

    public void setPathFile(String sPathFile) {
        this.pathFile = sPathFile;
    }

    public void setIgnoreUnitSystem(boolean bIgnoreUnitSystem) {
        this.ignoreUnitSystem = bIgnoreUnitSystem;
    }

    /**
     * Only the last spinner position reacts; other picks need no action because importDxfFile
     * reads the spinner's selection directly.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View selectedItemView,
                                   int pos, long id) {
            // The last entry opens a dialog to create a new drawing
            if (pos == spinner.getCount() - 1) {

                Activity context = (Activity) arg0.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.ImportDxf_NewStrGrDlgTitle);
                builder.setView(arg0);
                builder.setMessage(R.string.ImportDxf_NewStrGrDlgLabel);

                // The row and column get weight 0 and the edit box weight 1, so the box takes the
                // remaining width of its column.
                LinearLayout.LayoutParams labelLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout.LayoutParams varLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1f);
                // A horizontal row wraps a vertical column that holds the single name field.
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(labelLayoutParam);
                LinearLayout llvertical = new LinearLayout(context);
                llvertical
                        .setOrientation(android.widget.LinearLayout.VERTICAL);
                llvertical.setLayoutParams(labelLayoutParam);
                ll.addView(llvertical);
                final GEditText editText = new GEditText(context);
                editText.setLayoutParams(varLayoutParam);
                llvertical.addView(editText);

                builder.setView(ll);

                String[] oldDrawNamesStr = new String[newDrawingNames.size()];
                for (int i = 0; i < newDrawingNames.size(); i++)
                    oldDrawNamesStr[i] = newDrawingNames.get(i);
                // The engine gets the pending names and type 0 and returns the name that prefills
                // the field.
                long cadEn = NativeLibGmw8flce.GetCadEng();
                editText.setText(NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(cadEn, oldDrawNamesStr,
                        0));

                builder.setPositiveButton(R.string.GenBtnOkay,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The check is made against the pending names as they stand when
                                // OK is pressed.
                                String[] oldDrawNamesStr = new String[newDrawingNames.size()];
                                for (int i = 0; i < newDrawingNames.size(); i++)
                                    oldDrawNamesStr[i] = newDrawingNames.get(i);
                                GEditText GETNeuerGruppenname = editText;
                                String sNameMessaggio = GETNeuerGruppenname.getText()
                                        .toString();
                                long pCadEn = NativeLibGmw8flce.GetCadEng();
                                // Only a name the engine accepts for type 0, given the pending
                                // list, is stored and shown.
                                if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(pCadEn, oldDrawNamesStr,
                                        0, sNameMessaggio)) {

                                    newDrawingNames.add(sNameMessaggio);
                                    // Inserting at count - 1 keeps the dialog entry last: with [A,
                                    // B, New] the name X goes to index 2, giving [A, B, X, New].
                                    adapter.insert(sNameMessaggio, adapter.getCount() - 1);
                                    adapter.notifyDataSetChanged();
                                    // Reassigning the adapter makes the spinner rebuild with the
                                    // inserted row before the search below.
                                    spinner.setAdapter(adapter);

                                    // Selecting the new row fires this listener again with a
                                    // position that is no longer the last, so the dialog does not
                                    // reopen.
                                    for (int i = 0; i < spinner.getCount(); i++) {
                                        if (spinner.getItemAtPosition(i).toString().equals(sNameMessaggio))
                                            spinner.setSelection(i);
                                    }
                                } else {
                                    CustomToast.makeErrorToast(getView().getContext(),
                                            R.string.ToastMsgImportDxfDrawingExist,
                                            Toast.LENGTH_LONG).show();
                                    // A rejected name returns the spinner to the drawing, as Cancel does.
                                    for (int i = 0; i < spinner.getCount(); i++) {
                                        if (spinner.getItemAtPosition(i).toString().equals(selectedDrawingName))
                                            spinner.setSelection(i);
                                    }
                                }

                                dialog.dismiss();
                            }
                        });
                // Callback handling cancel operation
                builder.setNegativeButton(R.string.GenBtnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The selection must leave the last entry because a Spinner does
                                // not report reselecting the position it already holds, so staying
                                // there would stop the dialog from opening again.
                                for (int i = 0; i < spinner.getCount(); i++) {
                                    if (spinner.getItemAtPosition(i).toString().equals(selectedDrawingName))
                                        spinner.setSelection(i);
                                }
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_import_dxfdwg,
                container, false);

        spinner = (Spinner) view.findViewById(R.id.fragimpdxf_spnStratoGr);

        long pCadEn = NativeLibGmw8flce.GetCadEng();
        // After recreation every value comes from the bundle written by onSaveInstanceState; on a
        // fresh start only the selection is set, from the engine's current target drawing of type
        // 0.
        if (savedInstanceState != null) {
            selectedDrawingName = savedInstanceState.getString("nDxfStratGraf");
            newDrawingNames = savedInstanceState.getStringArrayList("vsNewStratGraf");
            pathFile = savedInstanceState.getString("sPathFile");
            ignoreUnitSystem = savedInstanceState.getBoolean("bIgnoreUnitSystem");
        } else {
            selectedDrawingName = NativeLibGcd6cden.GcadEng_GetDrawingName(pCadEn, NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(pCadEn, 0));
        }

        ArrayList<String> arr = new ArrayList<String>();
        // The engine's list must hold at least one entry: all but its last element are drawings,
        // and its last element becomes the final, dialog-opening entry. E.g. [A, B, New] with
        // pending [X] gives [A, B, X, New].
        String[] drw = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(pCadEn, 0);
        for (int i = 0; i < drw.length - 1; i++)
            arr.add(drw[i]);
        for (int i = 0; i < newDrawingNames.size(); i++)
            arr.add(newDrawingNames.get(i));
        arr.add(drw[drw.length - 1]);
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Matching is by text; if no entry equals the name, the spinner keeps its default
        // position.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString()
                    .compareTo(selectedDrawingName) == 0)
                spinner.setSelection(i);
        }
        spinner.setOnItemSelectedListener(itemSelectedListener);

        return view;
    }

    /**
     * Creates every pending drawing of type 0 in the engine, then clears the pending list.
     */
    public void addNewDrawings() {
        // Each name is created with the same fixed flags; clearing afterwards keeps a later import
        // from adding the same names again, while the spinner still lists them.
        long cadEg = NativeLibGmw8flce.GetCadEng();
        int iStratiGra = newDrawingNames.size();
        for (int i = 0; i < iStratiGra; i++)
            NativeLibGcd6cden.GcadEng_AddDrawing(cadEg, 0,
                    newDrawingNames.get(i), true, false, false);
        newDrawingNames.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putInt("nDxfStratGraf", spinner.getSelectedItemPosition());
        // The selected text, or an empty string when nothing is selected, is what onCreateView
        // reads back as selectedDrawingName.
        toSave.putString("nDxfStratGraf", (spinner
                .getSelectedItemPosition() != -1 ? spinner
                .getSelectedItem().toString() : ""));
        toSave.putStringArrayList("vsNewStratGraf", newDrawingNames);
        toSave.putString("sPathFile", pathFile);
        toSave.putBoolean("bIgnoreUnitSystem", ignoreUnitSystem);
        super.onSaveInstanceState(toSave);
    }

    /**
     * Needs a selected entry and a non-empty pathFile, otherwise nothing happens; the result is
     * always false, and the outcome is reported later by ImportTask.
     */
    public boolean importDxfFile() {

        String importDxfTarget = "";
        if (spinner.getSelectedItemPosition() != -1)
            importDxfTarget = spinner.getSelectedItem().toString();
        if (!importDxfTarget.isEmpty() && !pathFile.isEmpty()) {
            // Pending drawings must exist before the lookup by name, since the chosen target may
            // be one the user just named.
            addNewDrawings();
            long cadEng = NativeLibGmw8flce.GetCadEng();
            NativeLibGcd6cden.GcadEng_SetActiveDrawing(cadEng,
                    NativeLibGcd6cden.GcadEng_GetDrawingFromName(cadEng, 0,
                            importDxfTarget));
            // A fresh task is built for each import because an AsyncTask instance can run only
            // once.
            importTask = new ImportTask();
            importTask.execute();
        }
        return false;
    }

    //************************************************************************************************************************//
    // Functional Fragment Implementation
    //************************************************************************************************************************//
    public class ImportTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onImportDone.
         */
        private CancelableProgressDialog progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; the result reaches onPostExecute on the UI thread.
            Boolean bImport = doImport(params);
            return bImport;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImportDone(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressValues(values);
        }

        //
        // Implementation from this class
        //
        protected Boolean doImport(Void... params) {

            Boolean bResult = NativeLibGmw9obbp.FImportDXFDWGFile(pathFile,
                    ignoreUnitSystem);
            return bResult;
        }

        /**
         * Empty here, so whatever onProgressUpdate delivers is dropped.
         */
        protected void onProgressValues(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CancelableProgressDialog(getActivity());
            progressDialog.setTitle(R.string.ImpExp_dlgTitleCADImp);
            progressDialog.setMessage(getResources().getString(
                    R.string.ImpExp_MsgCADImp));
            progressDialog.show();
        }

        protected void onImportDone(Boolean bResult) {
            Activity activity = getActivity();
            // The fragment may already be detached when the import ends; then nothing more is
            // done.
            if (activity == null)
                return;
            progressDialog.dismiss();

            // On success the hosting activity returns RESULT_OK with no data and closes; on
            // failure it stays open and shows an error toast.
            if (bResult) {
                activity.setResult(android.app.Activity.RESULT_OK, null);
                activity.finish();
            } else
                CustomToast.makeErrorToast(activity,
                        R.string.ToastMsg_MsgImportCADFailed,
                        Toast.LENGTH_LONG).show();

        }
    }
}
