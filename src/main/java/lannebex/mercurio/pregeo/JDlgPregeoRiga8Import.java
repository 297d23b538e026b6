/*
 * An Android screen that imports cadastral fiducial points either from a local TAF file or from a
 * remote TAF service, filtered by province, commune and either a position radius or a sheet list.
 * onCreate restores the choices from the saved Bundle or from the ini store, and the start
 * listener writes them back before branching to importNearTaf or importListTaf. A file source
 * loads synchronously through loadTafFile, while an internet source builds a query and hands it to
 * TafDownloadTask, whose onPostExecute feeds the text into the same native convTafHandle. Both
 * paths end by collecting point handles from convTafHandle and starting JDlgPregeoRiga8ImpSelPnt
 * with request code 900, and onActivityResult turns the returned selection into orientations and
 * finishes the activity.
 */
package lannebex.mercurio.pregeo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgImportExport;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Imports Pregeo row 8 fiducial points from a TAF file or from the TAF service.
 * The user selects province and commune and chooses to import the points near
 * the current position or the points of a list of sheets.
 * The loaded points are then selected in JDlgPregeoRiga8ImpSelPnt.
 */
public class JDlgPregeoRiga8Import extends ActionBarActivity {

    // Main dialog views
    protected RadioGroup sourceRadioGroup;
    protected RadioGroup importTypeGroup;
    protected Spinner provinceSpinner;
    protected Spinner communeSpinner;
    protected EditText fileNameField;
    protected Button selectFileButton;
    protected Button startButton;
    protected FrameLayout optionsFrame;

    // Wait dialog
    private CancelableProgressDialog waitDialog;

    // Listener invoked when RadioButton group for source selection state changes
    RadioGroup.OnCheckedChangeListener sourceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Passes the field's current text back in, so switching to the file source rewrites the
        // field with its own content, and switching to the internet source only disables the field
        // and button and leaves the text in place.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            boolean fromInternet = checkedId == R.id.dlgImpPrgR8_radInternet;
            String fileName = fileNameField.getText().toString();
            updateSourceFields(fromInternet, fileName);
        }
    };

    // Listener invoked when province list selection changed
    AdapterView.OnItemSelectedListener provinceSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // pendingCommune is non-empty only for the first selection report after onCreate, so
            // that report reselects the restored commune instead of falling back to position 0;
            // clearing it afterwards makes every later province change start at the first commune
            // of the new list.
            if (pendingCommune.isEmpty()) {
                loadCommunes(position, "");
            } else {
                loadCommunes(position, pendingCommune);
                pendingCommune = "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // Listener invoked when RadioButton group for import type selection state changes
    RadioGroup.OnCheckedChangeListener importTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than the list button maps to 1001, so a group with no checked
            // button (id -1) also shows the near-position options.
            int importType = checkedId == R.id.dlgImpPrgR8_radImpList
                    ? 1002
                    : 1001;
            showImportOptions(importType);
        }
    };

    // Listener invoked when start button is clicked
    ThrottledClickListener startClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View view) {
            // Save dialog parameters in IniFile then start importation
            int fromInternet = sourceRadioGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radInternet
                    ? 0 : 1;
            // TAF_TYPE_SEL holds 0 for the internet source and 1 for the file source, matching the
            // "== 0" test in onCreate; PATH_TAF is written only when the file source is checked,
            // so an earlier path survives an internet import.
            NativeLibGdk1io.WriteShortValueInIni("CATASTO", "TAF_TYPE_SEL", (short) fromInternet);
            if (fromInternet != 0)
                NativeLibGdk1io.WriteStringValueInIni("CATASTO", "PATH_TAF",
                        fileNameField.getText().toString());
            // Province and commune are stored as the full spinner text, such as the "code - name"
            // form, because onCreate and loadCommunes match restored values against whole items
            // with equals.
            String provincia = (String) provinceSpinner.getSelectedItem();
            String comune = (String) communeSpinner.getSelectedItem();
            NativeLibGdk1io.WriteStringValueInIni("CATASTO", "TAF_PROVINCIA", provincia);
            NativeLibGdk1io.WriteStringValueInIni("CATASTO", "TAF_COMUNE", comune);

            // Import points near the current position
            if (importTypeGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radImpNear)
                importNearTaf();

            // Import points of the sheet list
            if (importTypeGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radImpList)
                importListTaf();
        }
    };

    // Listener invoked when selectFile button is clicked
    ThrottledClickListener selectFileClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View view) {
            // Prepare intent to start activity
            Intent intent = new Intent(JDlgPregeoRiga8Import.this, JDlgImportExport.class);
            // The picker result comes back through onActivityResult under request code 901, where
            // the "SelFilePath" extra is copied into the file name field.
            intent.putExtra("FileType", 8);
            intent.putExtra("ImportMode", true);

            // Start activity to choose the file to load
            startActivityForResult(intent, 901);
        }
    };

    // ArrayAdapter for the list of communes
    protected ArrayAdapter<String> communeAdapter = null;

    // Fragment showing the options of the selected import type
    protected Fragment optionsFragment = null;

    // Handle to opened TafFile
    private long convTafHandle = 0;

    // Commune to select once the communes of the province are loaded
    private String pendingCommune = "";

    // True once the activity has been destroyed
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, otherwise every view field
        // would be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga8_import);

        // Set window parameters
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Setup views
        sourceRadioGroup = (RadioGroup) findViewById(R.id.dlgImpPrgR8_radgrpFrom);
        importTypeGroup = (RadioGroup) findViewById(R.id.dlgImpPrgR8_radgrpImpType);
        fileNameField = (EditText) findViewById(R.id.dlgImpPrgR8_edtFileName);
        selectFileButton = (Button) findViewById(R.id.dlgImpPrgR8_btnSelFile);
        provinceSpinner = (Spinner) findViewById(R.id.dlgImpPrgR8_spnProv);
        communeSpinner = (Spinner) findViewById(R.id.dlgImpPrgR8_spnComu);
        startButton = (Button) findViewById(R.id.dlgImpPrgR8_btnStart);
        optionsFrame = (FrameLayout) findViewById(R.id.dlgImpPrgR8_frameOptions);

        // Restore dialog parameters using savedInstanceState
        boolean fromInternet;
        String sFromPath, sProvincia, sComune;
        int nImportType;
        // A saved Bundle wins over the ini store, and convTafHandle is taken from it, so the
        // native object created on first start is reused across configuration changes instead of
        // being created again.
        if (savedInstanceState != null) {
            fromInternet = savedInstanceState.getBoolean("bFromInternet2", true);
            sFromPath = savedInstanceState.getString("sFromPath", "");
            sProvincia = savedInstanceState.getString("sProvincia", "");
            sComune = savedInstanceState.getString("sComune", "");
            nImportType = savedInstanceState.getInt("nImportType", 1001);
            convTafHandle = savedInstanceState.getLong("pConvTaf", 0);
        } else {
            // Restore dialog parameters from IniFile
            fromInternet = NativeLibGdk1io.GetShortValueFromIni("CATASTO", "TAF_TYPE_SEL", (short) 1) == 0;
            // Without a saved Bundle the import type always starts at 1001, since the ini store
            // has no key for it here.
            sFromPath = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "PATH_TAF", "");
            sProvincia = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_PROVINCIA", "");
            sComune = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_COMUNE", "");
            nImportType = 1001;

            // Create the ConvFileTaf handle
            convTafHandle = NativeLibGmw5stct.ConvFileTaf_New();
        }

        // Set source selection
        sourceRadioGroup.check(fromInternet ? R.id.dlgImpPrgR8_radInternet : R.id.dlgImpPrgR8_radFile);
        // The source radio button is checked before its listener is attached, so this explicit
        // call is what enables or disables the file widgets at startup.
        updateSourceFields(fromInternet, sFromPath);

        // Find position of sProvincia and prepare for loading sComune
        int nProvSel = 0;
        // Compares whole items, so sProvincia must equal a spinner entry exactly; when nothing
        // matches, or the ini value is empty, the first province stays selected, and if entries
        // were repeated the last match would win.
        for (int i = 0; i < provinceSpinner.getCount(); i++) {
            String provItem = (String) provinceSpinner.getItemAtPosition(i);
            if (sProvincia.equals(provItem))
                nProvSel = i;
        }
        // Set before the listener is attached because the spinner reports its selection later,
        // after layout, and that callback would otherwise reload the communes and drop the
        // restored choice.
        pendingCommune = sComune;

        // Set spinner default values
        provinceSpinner.setSelection(nProvSel);
        // Fills the commune spinner right away rather than waiting for the selection callback, so
        // the commune list is never empty while the screen is being set up.
        loadCommunes(nProvSel, sComune);

        // Set listeners
        sourceRadioGroup.setOnCheckedChangeListener(sourceChangeListener);
        // Listeners are attached only after the initial check and setSelection calls, so restoring
        // state does not trigger showImportOptions or updateSourceFields a second time.
        provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);
        startButton.setOnClickListener(startClickListener);
        selectFileButton.setOnClickListener(selectFileClickListener);

        // Prepare fragment replacing active frame
        showImportOptions(nImportType);

        // Set import type after replacing the options fragment
        importTypeGroup.check(nImportType == 1001
                ? R.id.dlgImpPrgR8_radImpNear
                : R.id.dlgImpPrgR8_radImpList);

        // Set listener
        importTypeGroup.setOnCheckedChangeListener(importTypeChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a TafDownloadTask that finishes later sees the flag in
        // onPostExecute and returns without touching the views or the dialog.
        destroyed = true;
        if (waitDialog != null)
            waitDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The keys must stay identical to those read in onCreate; the native handle is saved as a
     * plain long, so the same object is reused by the recreated activity.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save dialog parameters to Bundle instance
        savedInstanceState.putBoolean("bFromInternet2",
                sourceRadioGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radInternet);
        savedInstanceState.putString("sFromPath",
                fileNameField.getText().toString());
        savedInstanceState.putString("sProvincia",
                provinceSpinner.getSelectedItem().toString());
        savedInstanceState.putString("sComune",
                communeSpinner.getSelectedItem().toString());

        // Save convTaf handle between configuration changes
        savedInstanceState.putLong("pConvTaf", convTafHandle);

        // Get import type from importTypeGroup
        int nImportType = importTypeGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radImpList
                ? 1002
                : 1001;
        // The second test gives the same result as the first for both buttons, so a checked list
        // button yields 1002 and anything else yields 1001.
        nImportType = importTypeGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radImpNear
                ? 1001
                : nImportType;

        // Save import type
        savedInstanceState.putInt("nImportType", nImportType);

        // Called last so the base class adds its own state to the Bundle that already holds the
        // dialog values.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The path is written only for the file source, so an empty path passed while the internet
     * source is active never clears the field.
     */
    public void updateSourceFields(boolean fromInternet, String path) {
        fileNameField.setEnabled(!fromInternet);
        selectFileButton.setEnabled(!fromInternet);
        if (!fromInternet)
            fileNameField.setText(path);
    }

    /**
     * Returns the text before the first " - " of the selected province, e.g. "TN - Trento" gives
     * "TN"; the item is expected to contain that separator.
     */
    public String getProvinceCode() {
        String provinceName = provinceSpinner.getSelectedItem().toString();
        int sepIndex = provinceName.indexOf(" - ");
        return provinceName.substring(0, sepIndex);
    }

    /**
     * Entries without " - ", such as the bare codes added by addCodeRange, are returned whole;
     * e.g. "A123 - Name" gives "A123" and "0005" gives "0005".
     */
    public String getCommuneCode() {
        String communeName = communeSpinner.getSelectedItem().toString();
        int sepIndex = communeName.indexOf(" - ");
        if (sepIndex < 0)
            return communeName;
        return communeName.substring(0, sepIndex);
    }

    /**
     * fillCommuneAdapter replaces the adapter, so the commune selection is reset before the
     * restored or requested commune is looked up by exact text.
     */
    public void loadCommunes(int province, String selComune) {
        // Prepare communes ArrayAdapter and set to communeSpinner
        fillCommuneAdapter(province);

        // Find position of selComune
        int nComuneSel = 0;
        // An empty selComune skips the search and leaves the first commune selected; a value not
        // found also falls back to position 0.
        if (!selComune.isEmpty()) {
            for (int i = 0; i < communeSpinner.getCount(); i++) {
                String comuneItem = (String) communeSpinner.getItemAtPosition(i);
                if (selComune.equals(comuneItem))
                    nComuneSel = i;
            }
        }

        // Set spinner default values
        communeSpinner.setSelection(nComuneSel);
    }

    /**
     * Each call creates a new fragment, so options typed into the previous fragment are discarded
     * when the import type changes; any type other than 1001 or 1002 hides the frame and leaves
     * optionsFragment null.
     */
    private void showImportOptions(int importType) {
        int nextFragmentId = R.id.dlgImpPrgR8_frameOptions;

        // Choose the options fragment of the import type
        if (importType == 1001) {
            optionsFrame.setVisibility(View.VISIBLE);
            optionsFragment = new NearCoordFragment();
        } else if (importType == 1002) {
            optionsFrame.setVisibility(View.VISIBLE);
            optionsFragment = new SheetFilterFragment();
        } else {
            optionsFrame.setVisibility(View.GONE);
            optionsFragment = null;
        }

        // Replace the options frame content
        if (optionsFragment != null) {
            // The replacement is not added to the back stack, so the back key leaves the activity
            // through onKeyDown instead of restoring an earlier options fragment.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.replace(nextFragmentId, optionsFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
            // Runs the commit at once so optionsFragment is attached before importNearTaf or
            // importListTaf casts it and calls canGoBack.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The province is read by position, not from the current selection, because onItemSelected
     * passes the new position before anything else reads the spinner.
     */
    private void fillCommuneAdapter(int province) {
        // Get provinceSpinner item to choose province name
        String provinceName = (String) provinceSpinner.getItemAtPosition(province);

        // Use province name to get list of communes
        ArrayList<String> comuni = communesOfProvince(provinceName);

        // Prepare communes ArrayAdapter and set to communeSpinner
        communeAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, comuni);
        communeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter makes the spinner lose its selection, which is why loadCommunes
        // always calls setSelection afterwards.
        communeSpinner.setAdapter(communeAdapter);
    }

    /**
     * Adds one entry per number from first to last inclusive, e.g. 601 to 846 adds 246 entries;
     * they contain no " - ", which getCommuneCode handles by returning the whole entry.
     */
    private void addCodeRange(ArrayList<String> comuni, int first, int last) {
        // Add code range to comuni list
        for (int i = first; i <= last; i++)
            comuni.add("" + NativeLibMercurio.formatDoubleZeroPadded(i, 4, 0));
    }

    /**
     * The back key undoes the temporary conversion that importNearTaf may have forced, then
     * cancels; returning false after finish means no further handling is wanted for this key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The conversion is restored only when the GPS library reports a current conversion,
            // so a missing one simply skips this step.
            long pCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(NativeLibGmw8flce.GetLibGps());
            if (pCoord != 0)
                NativeLibGc2cogr.ConvCoord_RipristinaTemp(pCoord);

            setResult(RESULT_CANCELED, null);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button follows the same cancel path as the back key, including the
        // restore of the temporary conversion.
        switch (item.getItemId()) {
            case android.R.id.home:
                long pCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(NativeLibGmw8flce.GetLibGps());
                if (pCoord != 0)
                    NativeLibGc2cogr.ConvCoord_RipristinaTemp(pCoord);

                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds "code - name" entries from a temporary native list keyed by the first two characters
     * of provinceName, so the name must have at least two characters.
     */
    protected ArrayList<String> communesOfProvince(String provinceName) {
        // Copy the list of communes in the requested province to comuniArray
        ArrayList<String> comuniArray = new ArrayList<String>();

        long pCtsComuni = NativeLibGmw3dtct.CtsComuni_New();
        // The native list is created and deleted within this call, so no handle leaks between
        // calls even if the province changes many times.
        NativeLibGmw3dtct.CtsComuni_CaricaElenco(pCtsComuni, provinceName.substring(0, 2));
        int nTotPr = NativeLibGmw3dtct.CtsComuni_GetNoComuni(pCtsComuni);
        for (int i = 0; i < nTotPr; i++) {
            String communeEntry = NativeLibGmw3dtct.CtsComuni_GetCodeComune(pCtsComuni, i) + " - "
                    + NativeLibGmw3dtct.CtsComuni_GetNameComune(pCtsComuni, i);
            comuniArray.add(communeEntry);
        }
        // Deleted before the extra codes are added, because those come from Java and do not need
        // the native list.
        NativeLibGmw3dtct.CtsComuni_Delete(pCtsComuni);

        // Add extra codes for particular provinces...
        if (provinceName.startsWith("TN"))
            addCodeRange(comuniArray, 1, 447);
        else if (provinceName.startsWith("BZ"))
            addCodeRange(comuniArray, 601, 846);

        // For TN the list grows by 447 bare codes and for BZ by 246, appended after the named
        // communes, so position 0 is still a named commune when one exists.
        return comuniArray;
    }

    /**
     * Rebuilds array from a comma list, e.g. "3,12,,5" gives "3", "12", "" and "5", while "3,12,"
     * gives only "3" and "12" because a trailing empty piece is not added; an empty list leaves
     * the array empty.
     */
    protected boolean splitCommaList(ArrayList<String> array, String list) {
        // Clear previous list
        array.clear();

        // Split comma separated list
        int nIndex = list.indexOf(',', 0);
        // Each pass cuts off the text up to and including the first comma, so the loop ends when
        // the remainder has no comma left.
        while (nIndex != -1) {
            array.add(list.substring(0, nIndex));
            list = list.substring(nIndex + 1);
            nIndex = list.indexOf(',', 0);
        }

        // Concatenate final string to array
        if (list.length() > 0)
            array.add(list);

        // Always returns true; callers can ignore the result.
        return true;
    }

    /**
     *
     * Load the TAF points from a file
     *
     * @param allComuni True loads all communes of the province, false only the selected one
     * @param catType Type of catasto loading procedure (near points=1001 or gdoc points=1002)
     * @param tafPath Path of the TAF file
     * @param provincia Name of province
     * @param comuneName Name of selected commune
     *
     * @return Success
     *
     */
    protected boolean loadTafFile(boolean allComuni, int catType, String tafPath, String provincia, String comuneName) {
        // The load runs on the calling thread, so the wait dialog shown here stays up only for the
        // duration of the native call and is dismissed before every return.
        boolean bSuccess;

        // Show wait dialog
        waitDialog = new CancelableProgressDialog(this);
        waitDialog.setTitle(R.string.DwnldTaf_WaitTitle);
        waitDialog.setMessage(getResources().getString(R.string.DwnldTaf_WaitMsg));
        waitDialog.show();

        // Extract filtering parameters
        if (catType == 1001) {
            // The same 1.7E200 is both the ini default and the value passed for unused filters in
            // the sheet branch below.
            double raggio = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_RAGGIO", 1.7E200);
            double x = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_EST", 1.7E200);
            double y = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_NORD", 1.7E200);

            // Call native function to load TAF points
            bSuccess = NativeLibGmw5stct.ConvFileTaf_LoadFromFile(convTafHandle, tafPath,
                    null, null, y, x, raggio);
            // For 1001 the commune and sheet arrays are null, so the native loader filters only by
            // the circle; note that y (north) is passed before x (east).
            waitDialog.dismiss();
            return bSuccess;
        } else {
            // Both lists start empty, so with allComuni true fogliArray stays empty and an empty
            // sheet array is passed.
            ArrayList<String> fogliArray = new ArrayList<String>();
            ArrayList<String> comuniArray = new ArrayList<String>();

            // Select which communes will be loaded
            if (allComuni) {
                // All communes of the province
                comuniArray = communesOfProvince(provincia);
            } else {
                // Add only selected code
                comuniArray.add(comuneName);
            }

            // Extract list of sheets from IniFile
            String fogliList = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_FOGLIO", "");

            // With allComuni false the list always holds exactly comuneName, so only an empty
            // commune list from communesOfProvince reaches the final return.
            if (comuniArray.size() > 0) {
                // Convert comma separated foglio list to Java array
                if (!allComuni) {
                    // Sheets come only from TAF_FOGLIO, e.g. "3,12" becomes two entries; for a
                    // whole province no sheet filter is built.
                    splitCommaList(fogliArray, fogliList);
                }

                // Convert sheets list to string array
                String[] fogliArr = new String[fogliArray.size()];
                for (int i = 0; i < fogliArr.length; i++)
                    fogliArr[i] = fogliArray.get(i);

                // Extract list of communes from ArrayList
                String[] comuniArr = new String[comuniArray.size()];
                for (int i = 0; i < comuniArr.length; i++)
                    comuniArr[i] = comuniArray.get(i);

                // Call native function to load TAF points
                bSuccess = NativeLibGmw5stct.ConvFileTaf_LoadFromFile(convTafHandle, tafPath,
                        comuniArr, fogliArr, 1.7E200, 1.7E200, 1.7E200);
                // Dismissed before returning so the dialog does not outlive this synchronous load,
                // whatever bSuccess is.
                waitDialog.dismiss();
                return bSuccess;
            }
        }

        // Communes list was empty
        waitDialog.dismiss();
        // An empty commune list counts as success, so the caller still opens the selection screen
        // with whatever the handle already holds.
        return true;
    }

    /**
     *
     * Request the TAF points of a commune from the TAF service in background
     *
     * @param raggio Radius of the search circle, zero if not set
     * @param x X position of the center of the circle, zero if not set
     * @param y Y position of the center of the circle, zero if not set
     * @param code Code of the requested commune
     * @param foglio Requested sheet (or comma separated list of sheets)
     * @param pf Requested fiducial point
     * @param version Version of TAF data requested
     *
     */
    protected void requestTafByCode(double raggio, double x, double y, String code, String foglio, String pf, String version) {
        // Zero means not set, and that parameter is sent as an empty value; e.g. raggio 250.5
        // becomes "250.500", formatted with Locale.US so a dot is the decimal separator on every
        // device.
        String sRaggio = "", sX = "", sY = "";

        // Convert center and radius of circle to string
        if (raggio != 0.0)
            sRaggio = String.format(Locale.US, "%.3f", raggio);
        if (x != 0.0)
            sX = String.format(Locale.US, "%.3f", x);
        if (y != 0.0)
            sY = String.format(Locale.US, "%.3f", y);

        // Generate protection string encoding original parameters
        String params =
                "codice=" + code + "&foglio=" + foglio +
                        "&pf=" + pf + "&raggio=" + sRaggio +
                        "&x=" + sX + "&y=" + sY;
        // Every comma in the query becomes a dot before MyCryptExecute runs, so prot is computed
        // on exactly the text that the request repeats after the same replacement.
        params = params.replaceAll(",", ".");
        // The native call derives prot from the protected parameters; ver is added afterwards and
        // is not part of that input.
        String prot = NativeLibGmw5stct.MyCryptExecute(params);

        // Generate add-on parameters that are not protected
        params = "&prot=" + prot;
        params += "&ver=" + version;

        // Generate final request string
        String request =
                "http://www.tafserver.example/tafservice/tafservice.php?tipo=3" +
                        "&codice=" + code + "&foglio=" + foglio +
                        "&pf=" + pf + "&raggio=" + sRaggio +
                        "&x=" + sX + "&y=" + sY + params;
        // The same replacement is applied to the whole request, so a comma-separated foglio value
        // is sent in the same dotted form that prot was computed on.
        request = request.replaceAll(",", ".");

        // Request data in background
        TafDownloadTask downloadTask = new TafDownloadTask();
        // importAll false makes onPostExecute load the text with the commune code as its second
        // argument and then run selectFilteredPoints.
        downloadTask.configure(false, getCommuneCode());
        downloadTask.execute(request);
    }

    /**
     *
     * Request the TAF points of a province around a position from the TAF service in background
     *
     * @param raggio Radius of the search circle, zero if not set
     * @param x X position of the center of the circle, zero if not set
     * @param y Y position of the center of the circle, zero if not set
     * @param prov Requested province
     * @param version Version of TAF data requested
     *
     */
    protected void requestTafByProvince(double raggio, double x, double y, String prov, String version) {
        // Same zero-means-empty rule as requestTafByCode; with the 1.7E200 ini defaults none of
        // the three values is zero, so all are formatted.
        String sRaggio = "", sX = "", sY = "";

        // Convert center and radius of circle to string
        if (raggio != 0.0)
            sRaggio = String.format(Locale.US, "%.3f", raggio);
        if (x != 0.0)
            sX = String.format(Locale.US, "%.3f", x);
        if (y != 0.0)
            sY = String.format(Locale.US, "%.3f", y);

        // Generate protection string encoding original parameters
        String params = "prov=" + prov + "&raggio=" + sRaggio +
                "&x=" + sX + "&y=" + sY;
        // The parameter text itself is reused in the request, so the protected part and the sent
        // part can only differ by the add-on parameters.
        params = params.replaceAll(",", ".");
        String prot = NativeLibGmw5stct.MyCryptExecute(params);

        // Generate add-on parameters that are not protected
        String addOn = "&prot=" + prot;
        addOn += "&ver=" + version;

        // Generate final request string
        String request =
                "http://www.tafserver.example/tafservice/tafservice.php?tipo=4&" +
                        params + addOn;
        // Applied after prot is appended, so any comma produced by MyCryptExecute is also turned
        // into a dot in the sent request.
        request = request.replaceAll(",", ".");

        // Request data in background
        TafDownloadTask downloadTask = new TafDownloadTask();
        // importAll true makes onPostExecute load the text with an empty second argument and then
        // run selectLoadedPoints, without the reliability and comment filters.
        downloadTask.configure(true, "");
        downloadTask.execute(request);
    }

    /**
     *
     * Request the points of the selected commune and sheets from the TAF service
     *
     */
    protected void requestSheetPoints() {
        // The sheet list is taken from TAF_FOGLIO as stored and sent unchanged, so a comma list is
        // requested in one call.
        String sFoglio = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_FOGLIO", "");

        // Get selected commune code
        String communeCode = getCommuneCode();
        if (!communeCode.isEmpty()) {
            // Cleared only when a request is actually sent, so an empty commune code leaves
            // earlier temporary points untouched.
            NativeLibGmw5stct.ConvFileTaf_ClearTempTaf(convTafHandle);
            requestTafByCode(0.0, 0.0, 0.0,
                    communeCode, sFoglio, "", "2.0");
        }
    }

    /**
     *
     * Request the points of the selected province near the stored position from the TAF service
     *
     */
    protected void requestNearPoints() {
        // Get selected province code
        String provinceCode = getProvinceCode();
        // Returns without any message, unlike importNearTaf, which already shows a toast for an
        // empty code before this is reached.
        if (provinceCode.isEmpty()) {
            return;
        }

        // Extract filtering parameters
        double x = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_EST", 1.7E200);
        // Read at request time, so the values come from whatever the options fragment left in the
        // ini store.
        double y = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_NORD", 1.7E200);
        double raggio = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_RAGGIO", 1.7E200);

        // Send request
        NativeLibGmw5stct.ConvFileTaf_ClearTempTaf(convTafHandle);
        // Points are cleared first so the selection screen shows only the results of this request.
        requestTafByProvince(raggio, x, y, provinceCode, "3.0");
    }

    /**
     * Resolves a name conflict by mode: 0 reuses the first same-named orientation, 1 adds a new
     * one at the first match, 2 returns 0 when a match exists, and any other mode adds a new one;
     * with no match, every mode adds a new orientation.
     */
    private long findOrAddOri(String oriName, int appConflictMode) {
        long pCmp = NativeLibGmw8flce.GetLibCmp();
        long pPnt = NativeLibGmw8flce.GetLibPnt();

        long pLibOri = 0;
        // Scans orientations from index 0, so with mode 0 or 1 only the first same-named
        // orientation matters.
        int nNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pCmp);
        boolean noOriFound = true;
        for (int j = 0; j < nNoOri; j++) {
            long pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(pCmp, j);

            // Check if this orizzontamento has the same name as newOri
            String orName = NativeLibGmw2dtgn.Ori_GetNome(pOri);
            // compareTo equal to zero means the names match exactly, case included, e.g.
            // "PF07/12/A123" does not match "pf07/12/A123".
            if (orName.compareTo(oriName) == 0) {
                // Reuse the existing orientation
                if (appConflictMode == 0)
                    return pOri;

                // Mode 1 does not look further and adds the orientation even if more same-named
                // ones follow.
                if (appConflictMode == 1) {
                    // Create a new orientation
                    return NativeLibGmw3dtpn.LibPnt_AddOri(pPnt, true);
                }

                // An orientation with this name already exists
                noOriFound = false;
            }
        }

        // Set new Orizzontamento to accept next points
        if (appConflictMode != 2 || noOriFound) {
            // For mode 2 this runs only when no name matched, so a duplicate yields pLibOri 0,
            // which applyFiducialPoints treats as a skipped point.
            pLibOri = NativeLibGmw3dtpn.LibPnt_AddOri(pPnt, true);
        }

        // Zero means no orientation was produced for this point.
        return pLibOri;
    }

    /**
     *
     * Create orientations for the project using the selected fiducial points
     *
     * @param fiducPoints Handles of fiducial points selected for importation
     * @param appConflictMode Conflict mode for possible name duplicates
     *
     * @return False if no point was loaded
     *
     */
    protected boolean applyFiducialPoints(long[] fiducPoints, int appConflictMode) {
        // Each point is turned into an orientation named from its number, sheet and commune; only
        // non-zero orientations count towards nPtLoaded.
        long pCmp = NativeLibGmw8flce.GetLibCmp();
        int nPtLoaded = 0;
        for (int i = 0; i < fiducPoints.length; i++) {
            long pCurrPtFidPnt = fiducPoints[i];

            // Prepare current point ID and name
            int nNuovoPf = NativeLibGmw5stct.PtFiduc_GetNPunto(pCurrPtFidPnt);
            String sFoglio = NativeLibGmw5stct.PtFiduc_GetFoglio(pCurrPtFidPnt);
            String sComune = NativeLibGmw5stct.PtFiduc_GetComune(pCurrPtFidPnt);
            // The number is padded to two digits, e.g. point 7 on sheet "12" of commune "A123"
            // gives "PF07/12/A123"; this name is what findOrAddOri compares.
            String newOri = String.format(Locale.US, "PF%02d/%s/%s", nNuovoPf, sFoglio, sComune);

            // Called once per point, so two selected points with the same name are resolved
            // against each other as well, the second seeing the orientation added for the first.
            long libOri = findOrAddOri(newOri, appConflictMode);

            // With mode 2 and an existing name, libOri is 0 and the point neither counts nor
            // updates any orientation data.
            if (libOri != 0) {
                // Orientation valid, update counter and orientation data
                nPtLoaded += 1;
                NativeLibGmw5stct.MyOriDataUpdate(libOri, pCurrPtFidPnt, newOri);
            }

            // Save temporary point orientation
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(pCmp, libOri);
        }
        // The project is marked modified even when no point was loaded.
        NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pCmp, true);

        // An empty fiducPoints array also ends here, with the failure toast.
        if (nPtLoaded == 0) {
            // Display failed catasto import warning
            CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImpTafFailed, Toast.LENGTH_LONG).show();

            return false;
        }
        return true;
    }

    /**
     * Requires both codes and an active GPS coordinate conversion before forcing the province and
     * commune onto that conversion, which the back key, home button and onActivityResult later
     * restore.
     */
    private void importNearTaf() {
        // Get current province and commune codes
        String provinceCode = getProvinceCode();
        String communeCode = getCommuneCode();
        if (provinceCode.isEmpty() || communeCode.isEmpty()) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgNoComune, Toast.LENGTH_LONG).show();
            return;
        }

        // Get current coordinate conversion from GPS
        long pLibGps = NativeLibGmw8flce.GetLibGps();
        // The current conversion is checked here and then fetched again below; both must be
        // non-zero for the forced province to have a target.
        if ((pLibGps == 0) || NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(pLibGps) == 0) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgGpsErr, Toast.LENGTH_LONG).show();
            return;
        }

        // Force province and commune for the current coordinate conversion
        NativeLibGc2cogr.ConvCoord_ForcePregeoProvTemp(
                NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(pLibGps),
                provinceCode,
                communeCode);

        // Check the options of the fragment
        if (((NearCoordFragment) optionsFragment).canGoBack()) {
            // The cast relies on showImportOptions having attached a NearCoordFragment, which
            // holds while the near button is checked; the import runs only when canGoBack returns
            // true.
            boolean fromInternet = sourceRadioGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radInternet;
            String tafPath = fileNameField.getText().toString();
            if (fromInternet) {
                // Request points near the position from the TAF service
                requestNearPoints();
            } else {
                // Get loading outcome
                boolean bLoaded = loadTafFile(false, 1001,
                        tafPath, provinceCode, communeCode);
                // A failed file load leaves the activity open with a toast, so the user can change
                // the file and try again.
                if (bLoaded)
                    selectLoadedPoints();
                else {   // Display failed catasto import warning
                    CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImpTafFailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Passes every loaded point, unfiltered, to the selection screen; the array may be empty, and
     * the screen is started anyway.
     */
    protected void selectLoadedPoints() {
        // Collect all loaded points
        ArrayList<Long> myPoints = new ArrayList<Long>();
        // The native cursor is reset first, so the loop sees all points even after an earlier
        // walk; GetNextPtFiduc returns 0 once the list is exhausted.
        NativeLibGmw5stct.ConvFileTaf_PointToFirstFiduc(convTafHandle);
        long pCurrPt = NativeLibGmw5stct.ConvFileTaf_GetNextPtFiduc(convTafHandle);
        while (pCurrPt != 0) {
            // Add current point to the list
            myPoints.add(pCurrPt);

            // Switch to next point in list
            pCurrPt = NativeLibGmw5stct.ConvFileTaf_GetNextPtFiduc(convTafHandle);
        }

        // Convert points array list to Java array
        long[] fiducArray = new long[myPoints.size()];
        for (int i = 0; i < myPoints.size(); i++) {
            fiducArray[i] = myPoints.get(i);
        }

        // Prepare intent to select points and manage name conflicts
        Intent intent = new Intent(this, JDlgPregeoRiga8ImpSelPnt.class);
        // Only native handles are passed, so the selection screen works on the points still held
        // by convTafHandle, which must stay alive until request code 900 returns.
        intent.putExtra("LoadedPtFid", fiducArray);

        // Start activity and wait for return code
        startActivityForResult(intent, 900);
    }

    /**
     * Unlike importNearTaf, this path does not check the GPS conversion or force a province on it;
     * it runs only when the SheetFilterFragment's canGoBack returns true.
     */
    private void importListTaf() {
        // Check the options of the fragment
        if (((SheetFilterFragment) optionsFragment).canGoBack()) {
            // Codes are read before branching, but only the file branch uses them; the internet
            // branch reads the commune again inside requestSheetPoints.
            String provinceCode = getProvinceCode();
            String communeCode = getCommuneCode();
            boolean fromInternet = sourceRadioGroup.getCheckedRadioButtonId() == R.id.dlgImpPrgR8_radInternet;
            String tafPath = fileNameField.getText().toString();
            if (fromInternet) {
                // Request sheet points from the TAF service
                requestSheetPoints();
            } else {
                // Get loading outcome
                boolean bLoaded = loadTafFile(false, 1002,
                        tafPath, provinceCode, communeCode);
                if (bLoaded)
                    selectFilteredPoints();
                else {   // Display failed catasto import warning
                    CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgImpTafFailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same walk as selectLoadedPoints, with two optional filters read from the ini store; with
     * both flags false every point is kept.
     */
    protected void selectFilteredPoints() {
        // Extract filtering parameters
        int attendib = NativeLibGdk1io.GetIntValueFromIni("CATASTO", "TAF_ATTENDIB", 0);
        boolean bCheckAttends = NativeLibGdk1io.GetBoolValueFromIni("CATASTO", "TAF_CHKATTENDIB", false);
        boolean bCheckNotUse = NativeLibGdk1io.GetBoolValueFromIni("CATASTO", "TAF_CHKNOTUSE", false);

        // Collect all loaded points passing the filters
        ArrayList<Long> myPoints = new ArrayList<Long>();
        // The cursor reset is needed because onPostExecute may call this right after loading, or a
        // previous walk may have reached the end.
        NativeLibGmw5stct.ConvFileTaf_PointToFirstFiduc(convTafHandle);
        long pCurrPt = NativeLibGmw5stct.ConvFileTaf_GetNextPtFiduc(convTafHandle);
        while (pCurrPt != 0) {
            // Apply attendibility filter
            boolean addThis = true;
            if (bCheckAttends) {
                long currAtt = NativeLibGmw5stct.PtFiduc_GetAttendibP(pCurrPt);
                // A point is kept only when its reliability is strictly greater than TAF_ATTENDIB,
                // e.g. with TAF_ATTENDIB 2 a point with 2 is dropped and one with 3 is kept.
                if (currAtt <= attendib)
                    addThis = false;
            }

            // Apply comment filter
            if (bCheckNotUse) {
                String sComment = NativeLibGmw5stct.PtFiduc_GetCommentoP(pCurrPt);
                // Matching is on the exact uppercase substring, so a comment containing it in
                // lowercase does not drop the point.
                if (sComment.indexOf("NON UTILIZZABILE") != -1)
                    addThis = false;
            }

            // Add current point to the list
            if (addThis)
                myPoints.add(pCurrPt);

            // Switch to next point in list
            pCurrPt = NativeLibGmw5stct.ConvFileTaf_GetNextPtFiduc(convTafHandle);
        }

        // Convert points array list to Java array
        long[] fiducArray = new long[myPoints.size()];
        // The filtered array may be empty; the selection screen is still started with it.
        for (int i = 0; i < myPoints.size(); i++) {
            fiducArray[i] = myPoints.get(i);
        }

        // Prepare intent to select points and manage name conflicts
        Intent intent = new Intent(this, JDlgPregeoRiga8ImpSelPnt.class);
        intent.putExtra("LoadedPtFid", fiducArray);

        // Start activity and wait for return code
        startActivityForResult(intent, 900);
    }

    /**
     * 901 returns the chosen file path and 900 returns the selected point handles and conflict
     * mode; other codes or a non-OK result fall through to the base class only.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 901 && resultCode == RESULT_OK) {
            // Only the field is updated; the path reaches the ini store when the start button is
            // pressed.
            String sFilePath = data.getStringExtra("SelFilePath");
            fileNameField.setText(sFilePath);
        }

        // The activity finishes with RESULT_OK even when applyFiducialPoints loads nothing,
        // because its return value is not checked; the toast it shows is the only sign of failure.
        if (requestCode == 900 && resultCode == RESULT_OK) {
            long[] selFiducPnts = data.getLongArrayExtra("SelectedPtFid");
            int nConflictMode = data.getIntExtra("ConflictMode", 0);
            // The default conflict mode 0 reuses existing same-named orientations when the extra
            // is missing.
            applyFiducialPoints(selFiducPnts, nConflictMode);

            // Restore primary land coordinate conversion
            long pCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(NativeLibGmw8flce.GetLibGps());
            // Restores the conversion forced in importNearTaf, after the orientations are built,
            // so they are created while the forced province is still active.
            if (pCoord != 0)
                NativeLibGc2cogr.ConvCoord_RipristinaTemp(pCoord);

            setResult(RESULT_OK, null);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *
     * Downloads TAF data from the TAF service in background and loads it
     *
     */
    private class TafDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * filePath carries the commune code from requestTafByCode and stays empty for province
         * requests; importAll picks both the load flag and the selection method.
         */
        private String filePath = "";
        private boolean importAll = false;

        /**
         * Runs on the UI thread before the download starts, and replaces the activity's shared
         * waitDialog, so only the latest dialog is dismissed by onDestroy.
         */
        protected void onPreExecute() {
            // Show wait dialog
            waitDialog = new CancelableProgressDialog(JDlgPregeoRiga8Import.this);
            waitDialog.setTitle(R.string.DwnldTaf_WaitTitle);
            waitDialog.setMessage(getResources().getString(R.string.DwnldTaf_WaitMsg));
            waitDialog.show();
        }

        /**
         * Must be called before execute, since onPostExecute reads both fields.
         */
        public void configure(boolean importAll, String importFile) {
            this.importAll = importAll;
            this.filePath = importFile;
        }

        /**
         * Runs off the UI thread; only the first URL is used, and the result is the response body
         * or an empty string on any failure.
         */
        protected String doInBackground(String... urls) {
            Thread.currentThread().setName("TAFTask");
            String outcome = "";

            String urlString = urls[0];

            outcome = downloadText(urlString);
            return outcome;
        }

        /**
         * Runs on the UI thread, so loading into convTafHandle and starting the selection screen
         * happen there.
         */
        protected void onPostExecute(String text) {
            // Returns before dismissing, because onDestroy has already dismissed the dialog and
            // the activity can no longer start the selection screen.
            if (destroyed)
                return;

            // Check if HTTP request was successful
            if (text != null && !text.isEmpty()) {
                // Load downloaded data
                if (importAll) {
                    NativeLibGmw5stct.ConvFileTaf_CaricaDatiInternet(convTafHandle,
                            text, "", true);

                    // Select the loaded points to import
                    selectLoadedPoints();
                } else {
                    NativeLibGmw5stct.ConvFileTaf_CaricaDatiInternet(convTafHandle,
                            text, filePath, false);

                    // Select the filtered points to import
                    selectFilteredPoints();
                }
            } else {
                // Display failed catasto import warning
                CustomToast.makeErrorToast(JDlgPregeoRiga8Import.this, R.string.ToastMsg_MsgImpTafFailed, Toast.LENGTH_LONG).show();
            }

            // Dismissed after the selection activity has been started, so the dialog stays up
            // during the native load of the downloaded text.
            waitDialog.dismiss();
        }

        /**
         * Only status 200 with a body counts; a different status or a missing entity yields an
         * empty body, which onPostExecute reports as failure.
         */
        private String downloadText(String URL) {
            String body = "";

            HttpClient httpclient = new DefaultHttpClient();
            try {
                BasicHttpContext localContext = new BasicHttpContext();
                HttpGet httpGet = new HttpGet(URL);
                HttpResponse response = httpclient.execute(httpGet, localContext);
                // Redirect or error statuses are not read, so their body never reaches the native
                // loader.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Get response content and convert it to string
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        body = EntityUtils.toString(entity);
                    }
                }
            } catch (Exception e) {
                // The localized message is logged only when it is non-empty, and the plain message
                // only together with it.
                String sError = e.getLocalizedMessage();
                String sMessage = e.getMessage();
                e.printStackTrace();

                if (sError != null && !sError.isEmpty()) {
                    Log.e("Mercurio", sError);
                    if (sMessage != null)
                        Log.e("Mercurio", sMessage);
                }

                // Any exception, including a failure while reading the body, returns the same
                // empty result as a bad status.
                return "";
            }

            return body;
        }

    }

}
