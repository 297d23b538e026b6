/*
 * Lets the user pick a CAD export format and two options, then runs the export through a native
 * call. The format index starts from a value in the ini file and follows the spinner through
 * formatListener. It is saved with the check boxes and base path when the fragment is recreated,
 * and exportFile writes it back to the ini. setFilePath must supply the path without an extension
 * before exportFile runs.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

public class CadExportFragment extends BaseFragment{

    protected Spinner formatSpinner;
    protected CheckBox explodeCheck;
    protected CheckBox hiddenCheck;

    protected String filePath;
    /**
     * Spinner position 0 to 3; it picks both the extension and the version number passed to the
     * export.
     */
    int format;

    public CadExportFragment() {
        // The last format written by exportFile, or 0 when the ini has no entry.
        format = NativeLibGdk1io.GetIntValueFromIni("Esportazione", "TypeDxfDwg", 0);
        filePath = "";
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    AdapterView.OnItemSelectedListener formatListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            format = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = inflater.inflate(R.layout.lcb_fragment_mercurio_export_dxfdwg, container, false);
        formatSpinner = (Spinner) mainView.findViewById(R.id.exportdxf_spnFormats);
        explodeCheck = (CheckBox) mainView.findViewById(R.id.exportdxf_chkExplode);
        hiddenCheck = (CheckBox) mainView.findViewById(R.id.exportdxf_chkExpNoVis);

        formatSpinner.setOnItemSelectedListener(formatListener);

        boolean bExplode = false;
        boolean bHidden = false;

        // A saved state overrides the ini format and restores the check boxes and the path;
        // otherwise both boxes start unchecked.
        if (savedInstanceState != null) {
            format = savedInstanceState.getInt("nFileFormat");
            bExplode = savedInstanceState.getBoolean("bExplode");
            bHidden = savedInstanceState.getBoolean("bExpHidden");
            filePath = savedInstanceState.getString("sExpFilePath");
        }

        formatSpinner.setSelection(format);
        explodeCheck.setChecked(bExplode);
        hiddenCheck.setChecked(bHidden);

        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the views, so this relies on onCreateView having run.
        outState.putInt("nFileFormat", formatSpinner.getSelectedItemPosition());
        outState.putBoolean("bExplode", explodeCheck.isChecked());
        outState.putBoolean("bExpHidden", hiddenCheck.isChecked());
        outState.putString("sExpFilePath", filePath);

        super.onSaveInstanceState(outState);
    }

    public boolean exportFile() {

        // Read again from the spinner at export time instead of relying only on the listener's
        // copy.
        format = formatSpinner.getSelectedItemPosition();

        boolean isExplode = explodeCheck.isChecked();
        boolean isHidden = hiddenCheck.isChecked();

        // Formats 0 and 1 are DWG, 2 and 3 are DXF.
        boolean isDwg = format < 2;
        long version = 0;

        // Example: filePath "/data/plan" with format 2 becomes "/data/plan.DXF" with version 3;
        // format 3 keeps version 0, and an index outside 0 to 3 adds no extension.
        switch (format) {
            case 0:
                filePath = filePath + ".DWG";
                version = 7;
                break;
            case 1:
                filePath = filePath + ".DWG";
                version = 6;
                break;
            case 2:
                filePath = filePath + ".DXF";
                version = 3;
                break;
            case 3:
                filePath = filePath + ".DXF";
                break;
        }

        // Stored before the export, so the next fragment starts on this format whatever the export
        // returns.
        NativeLibGdk1io.WriteIntValueInIni("Esportazione", "TypeDxfDwg", format);

        // The boolean comes straight from the native export and is returned unchanged.
        boolean result = NativeLibGmw9obbp.FExportDXFDWGFile(filePath, isDwg, isExplode, isHidden, version);

        return result;

    }
}
