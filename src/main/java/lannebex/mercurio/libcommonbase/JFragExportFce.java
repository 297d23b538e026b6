/*
 * A fragment that lets the user pick an export format from a spinner and copies the data to
 * exportPath through the native CopiaFileFCE call, passing the spinner position as the format
 * number. When its view is created it registers itself with native code and keeps the returned
 * handle until onFinishing releases it. showToast posts messages to the UI thread. The chosen
 * position and the path are kept across recreation in the saved bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JFragExportFce extends BaseFragment implements ICadInterface {
    /**
     * Set through setExportPath before exportFile is called, and restored from the bundle on
     * recreation.
     */
    protected String exportPath = "";
    protected GSpinner formatSpinner;
    /**
     * Native registration handle, nonzero while registered. onFinishing unregisters it and sets it
     * back to zero.
     */
    private long regHandle;

    public void setExportPath(final String filePath) {
        exportPath = filePath;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers with native code, keyed by this fragment's hash code. Each view creation
        // registers again and overwrites the stored handle.
        regHandle = this.RegMySelf(this.hashCode());

        View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_export_fce, container, false);

        formatSpinner = (GSpinner) rootView.findViewById(R.id.fragexpfce_spnFormats);

        int idx = 0;
        if (savedInstanceState != null) {
            idx = savedInstanceState.getInt("nFileVersion");
            exportPath = savedInstanceState.getString("sExpFilePath");
        }

        // The adapter has to exist before setSelection, otherwise the restored index has nothing
        // to select.
        populateFormats(rootView);

        // Set selection after.
        formatSpinner.setSelection(idx);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        savedInstanceState.putInt("nFileVersion", formatSpinner.getSelectedItemPosition());
        savedInstanceState.putString("sExpFilePath", exportPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * List order defines the format numbers: exportFile passes the selected position directly, so
     * reordering entries changes which format is exported. Italian mode offers thirteen entries
     * and the other mode one.
     */
    void populateFormats(final View curV) {
        formatSpinner.setAdapter(null);
        ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(curV.getContext(), android.R.layout.simple_spinner_item);
        // Lista modalita' disponibili
        if (NativeLibGdk0lang.IsModIta()) {
            dataAdapter.add("Mercurio 2018");
            dataAdapter.add("Mercurio 2017");
            dataAdapter.add("Mercurio 2016");
            dataAdapter.add("Mercurio 2015  agg.  02");
            dataAdapter.add("Mercurio 2014");
            dataAdapter.add("Mercurio 2013  agg.  01");
            dataAdapter.add("Mercurio 2013  agg.  00");
            dataAdapter.add("Mercurio 2012");
            dataAdapter.add("Mercurio 2011  agg.  03");
            dataAdapter.add("Mercurio 2010  agg.  01");
            dataAdapter.add("Mercurio 2010  agg.  00");
            dataAdapter.add("Mercurio 2009");
            dataAdapter.add("Mercurio 2008");
        }
        else {
            dataAdapter.add("Survey Suite 1.3");
        }
        formatSpinner.setAdapter(dataAdapter);
    }

    /**
     * Reads the spinner position at call time and returns the native call's boolean result.
     */
    public boolean exportFile() {
        int fileFormat = formatSpinner.getSelectedItemPosition();
        return NativeLibGmw8flce.CopiaFileFCE(exportPath, fileFormat);
    }

    @Override
    protected void onFinishing() {
        super.onFinishing();

        // Release binded object
        if (this.regHandle != 0)
            this.UnregMySelf(this.regHandle);
        // The handle is zeroed so that a later call does not unregister again.
        this.regHandle = 0;
    }

    // ---------------------------------------------------------------
    // Native interface
    public native long RegMySelf(final int thisClass);
    public native void UnregMySelf(final long libHandle);

    @Override
    public void showToast(final String sMsg) {
        // runOnUiThread lets showToast be called from any thread, since the toast itself is shown
        // on the UI thread.
        this.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   CustomToast.makeErrorTextToast(JFragExportFce.this.getActivity(), sMsg, Toast.LENGTH_LONG).show();
               }
        });
    }
}
