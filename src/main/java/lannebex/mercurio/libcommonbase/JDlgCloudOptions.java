/*
 * Edits cloud options: a commit mode, a period, a status time and a color mode, read from and
 * written to the OpzCloud section of the ini store as spinner positions. On OK the positions are
 * saved and passed to the cloud manager; the back key leaves with RESULT_CANCELED and saves
 * nothing. Color mode position 2 shows a per-device color list built by ColorDeviceAdapter, whose
 * rows open JDlgChooseColor with request 101 and get the chosen color back through
 * onActivityResult. The list's colors and last picked row survive recreation through the instance
 * state bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonColor;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructCloudDevId;

import java.util.ArrayList;

public class JDlgCloudOptions extends ActionBarActivity {

    /**
     * The selected positions of these spinners are the stored values themselves; no mapping is
     * applied either way.
     */
    GSpinner commitModeSpinner, periodSpinner, statusSpinner, colorModeSpinner;
    TextView colorsHint;
    FrameLayout colorsFrame;
    ListView colorsList;
    Button okButton;
    JDlgCloudOptions.ColorDeviceAdapter colorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_cloudoptions);

        commitModeSpinner = (GSpinner) findViewById(R.id.cloudoptions_pag1_spnCommit);
        periodSpinner = (GSpinner) findViewById(R.id.cloudoptions_pag1_spnPeriod);
        statusSpinner = (GSpinner) findViewById(R.id.cloudoptions_pag1_spnStatusInt);
        colorModeSpinner = (GSpinner) findViewById(R.id.cloudoptions_pag1_spnColor);

        ArrayAdapter<CharSequence> cCommitAdapter = ArrayAdapter.createFromResource(this, R.array.cloudoptions_page1_commitmode, android.R.layout.simple_spinner_item);
        cCommitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commitModeSpinner.setAdapter(cCommitAdapter);

        ArrayAdapter<CharSequence> cTimeAdapter = ArrayAdapter.createFromResource(this, R.array.cloudoptions_page1_time, android.R.layout.simple_spinner_item);
        cTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(cTimeAdapter);
        // Period and status share one adapter, so both offer the same time choices.
        statusSpinner.setAdapter(cTimeAdapter);

        ArrayAdapter<CharSequence> cColorAdapter = ArrayAdapter.createFromResource(this, R.array.cloudoptions_page2_color, android.R.layout.simple_spinner_item);
        cColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorModeSpinner.setAdapter(cColorAdapter);

        okButton = (Button) findViewById(R.id.cloudoptions_btnOk);

        // Defaults when a key is missing: commit mode 0, period 5, status 1, color mode 0, each
        // used directly as a position.
        short iCommitMode = NativeLibGdk1io.GetShortValueFromIni("OpzCloud", "CommitMode", (short) 0);
        commitModeSpinner.setSelection(iCommitMode);
        short iPeriod = NativeLibGdk1io.GetShortValueFromIni("OpzCloud", "PeriodTime", (short) 5);
        periodSpinner.setSelection(iPeriod);
        short iStatus = NativeLibGdk1io.GetShortValueFromIni("OpzCloud", "StatusTime", (short) 1);
        statusSpinner.setSelection(iStatus);
        short iColorMode = NativeLibGdk1io.GetShortValueFromIni("OpzCloud", "ColorMode", (short) 0);
        colorModeSpinner.setSelection(iColorMode);

        colorsHint = (TextView) findViewById(R.id.cloudoptions_pag2_txtColors);
        colorsFrame = (FrameLayout) findViewById(R.id.cloudoptions_pag2_frameColors);
        colorsList = (ListView) findViewById(R.id.cloudoptions_pag2_listColors);
        if (savedInstanceState == null) {
            colorAdapter = new JDlgCloudOptions.ColorDeviceAdapter();
        } else {
            // The restored adapter holds colors but no rows yet; updateColorPage below fills them.
            colorAdapter = new JDlgCloudOptions.ColorDeviceAdapter(savedInstanceState);
        }
        colorsList.setAdapter(colorAdapter);

        // Listeners are attached after the stored selections are set, and the two update calls
        // below set the initial enabled and visible state directly.
        commitModeSpinner.setOnItemSelectedListener(commitModeListener);
        colorModeSpinner.setOnItemSelectedListener(colorModeListener);
        okButton.setOnClickListener(okClickListener);

        updatePeriodSpinner();
        updateColorPage();
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the colors of the rows currently shown; with the color page hidden the array is
        // empty.
        colorAdapter.saveState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent cEvent) {
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(iKeyCode, cEvent);
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent hData) {
        super.onActivityResult(iRequestCode, iResultCode, hData);

        // Every result is passed on; the adapter ignores anything but request 101 with RESULT_OK
        // and data.
        colorAdapter.onColorPicked(iRequestCode, iResultCode, hData);
    }

    AdapterView.OnItemSelectedListener commitModeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updatePeriodSpinner();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener colorModeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateColorPage();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    ThrottledClickListener okClickListener =  new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            short iCommitMode, iColorMode;
            short iPeriod;

            // Set before finish so the caller sees OK; each value below is both stored and sent to
            // the cloud manager.
            setResult(RESULT_OK);

            iCommitMode = (short) commitModeSpinner.getSelectedItemPosition();
            NativeLibGdk1io.WriteShortValueInIni("OpzCloud", "CommitMode", iCommitMode);
            iPeriod = (short) periodSpinner.getSelectedItemPosition();
            NativeLibGdk1io.WriteShortValueInIni("OpzCloud", "PeriodTime", iPeriod);
            short iStatus = (short) statusSpinner.getSelectedItemPosition();
            NativeLibGdk1io.WriteShortValueInIni("OpzCloud", "StatusTime", iStatus);
            // Commit mode and period are sent together even when the period spinner is disabled.
            NativeLibGmw2dtgn.CCloudManager_SetCommitMode(iCommitMode, iPeriod);
            NativeLibGmw2dtgn.CCloudManager_SetStatusTime(iStatus);

            iColorMode = (short) colorModeSpinner.getSelectedItemPosition();
            NativeLibGdk1io.WriteShortValueInIni("OpzCloud", "ColorMode", iColorMode);
            NativeLibGmw2dtgn.CCloudManager_SetColorMode(iColorMode);
            // Per-device colors are sent only in mode 2, and only when the list has at least one
            // row.
            if (iColorMode == 2) {
                StructCloudDevId[] devs = colorAdapter.getDevices();
                if (devs.length>0)
                    NativeLibGmw2dtgn.CCloudManager_SetDevices(devs);
            }

            finish();
        }
    };

    private void updatePeriodSpinner() {
        // The period applies only to commit mode position 0.
        boolean bEnable = commitModeSpinner.getSelectedItemPosition() == 0;
        periodSpinner.setEnabled(bEnable);
    }

    private  void updateColorPage() {
        // Position 2 is the mode that shows the per-device colors.
        boolean bEnable = colorModeSpinner.getSelectedItemPosition() == 2;
        colorAdapter.setColorPageVisible(bEnable);
    }

    class ColorDeviceAdapter extends BaseAdapter {
        /**
         * Rows of the color list, refilled from the cloud manager each time the page is shown.
         */
        public ArrayList<ColorDeviceItem> items = new ArrayList<ColorDeviceItem>();
        /**
         * Row whose color picker was opened last; read back when the result arrives.
         */
        private int selectedIndex;
        /**
         * Colors restored from the bundle, one per row in order; null after a fresh start.
         */
        private short[] savedColors;

        public ColorDeviceAdapter() {           }
        /**
         * Keeps the selected row and the row colors from the bundle; items are filled only by
         * setColorPageVisible.
         */
        public ColorDeviceAdapter(Bundle bundle) {
            selectedIndex = bundle.getInt("selectedIndex", 0);
            savedColors = bundle.getShortArray("deviceColors");
        }

        private void saveState(Bundle bundle) {
            // Only m_iColor is saved; ids and names come from the cloud manager again on restore.
            short[] colors = new short[items.size()];
            for (int i = 0; i < colors.length; i++)
                colors[i] = items.get(i).device.m_iColor;
            bundle.putInt("selectedIndex", selectedIndex);
            bundle.putShortArray("deviceColors", colors);
        }

        private void applySavedColors() {
            // Saved colors are matched by position, so they are applied only if the device count
            // still matches; otherwise the loaded colors are kept.
            if (savedColors == null || savedColors.length != items.size()) return;
            long hCadEng = NativeLibGmw8flce.GetCadEng();
            for (int i = 0; i < savedColors.length; i++) {
                ColorDeviceItem cItem = items.get(i);
                cItem.device.m_iColor = savedColors[i];
                cItem.colorName = NativeLibGcd6cden.GcadEng_GetColorName(hCadEng, savedColors[i]);
            }
        }

        public void setColorPageVisible(boolean bVisible) {
            // Clearing first means every call reloads the devices and drops picks not held in
            // savedColors.
            items.clear();
            colorsHint.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
            colorsFrame.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
            colorsList.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
            if (bVisible) {
                loadDevices();
                // Runs after loadDevices so restored colors replace the loaded ones row by row.
                applySavedColors();
            }
            notifyDataSetChanged();
        }

        /**
         * Builds the array sent to the cloud manager on OK, one entry per row in list order.
         */
        public StructCloudDevId[] getDevices() {
            int nDevs = items.size();
            StructCloudDevId[] devicesOut = new StructCloudDevId[nDevs];
            for (int i = 0; i < nDevs; i++){
                ColorDeviceItem cItem = items.get(i);
                devicesOut[i] = cItem.device;
            }
            return devicesOut;
        }

        private void addDevice(StructCloudDevId dev) {
            long hCadEng = NativeLibGmw8flce.GetCadEng();
            String sColorName = NativeLibGcd6cden.GcadEng_GetColorName(hCadEng, dev.m_iColor);
            items.add(new ColorDeviceItem(dev, sColorName));
        }

        ThrottledClickListener colorClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The tag is the row index set in getView.
                int nIndex = (Integer) v.getTag();
                selectedIndex = nIndex;
                ColorDeviceItem cItem = items.get(selectedIndex);

                Intent hCallSettings = new Intent(getBaseContext(), JDlgChooseColor.class);
                hCallSettings.putExtra("iColorIn", cItem.device.m_iColor);
                hCallSettings.putExtra("bColorEnable", false);
                // Request code 101 is the one onColorPicked checks for.
                startActivityForResult(hCallSettings, 101);
            }
        };

        public void onColorPicked(int iRequestCode, int iResultCode, Intent hData) {
            if (hData == null || iRequestCode!=101 || iResultCode != RESULT_OK) { return; }

            // A missing iColorOut extra yields color 1.
            short iColor = hData.getShortExtra("iColorOut", (short) 1);
            // The pick is also written into savedColors so a later reload of the page applies it
            // again.
            if (savedColors != null && selectedIndex < savedColors.length)
                savedColors[selectedIndex] = iColor;
            // Rows may have been cleared while the picker was open, for example when the page was
            // hidden.
            if (selectedIndex >= items.size()) { return; }
            ColorDeviceItem cItem = items.get(selectedIndex);
            cItem.device.m_iColor = iColor;
            long hCadEng = NativeLibGmw8flce.GetCadEng();
            cItem.colorName = NativeLibGcd6cden.GcadEng_GetColorName(hCadEng, cItem.device.m_iColor);
            items.set(selectedIndex, cItem);

            colorAdapter.notifyDataSetChanged();
        }

        private void loadDevices() {
            StructCloudDevId[] devs = NativeLibGmw2dtgn.CCloudManager_GetDevices();
            for (StructCloudDevId dev : devs)
                addDevice(dev);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        private int extractRed(int iColor) { return (iColor & 0xff0000) >> 16; }

        private int extractGreen(int iColor) { return (iColor & 0xff00) >> 8; }

        private int extractBlue(int iColor) { return (iColor & 0xff); }

        // converts a color index to an opaque ARGB value, swapping red and blue
        private int colorToArgb(short iShort) {
            // Example: an index whose RGB value is 0x0000FF gives red 0, green 0 and blue 0xFF,
            // and the result is 0xFFFF0000 with blue moved into the top color byte.
            int iRgbFill = 0xff000000, iColor = NativeLibGcd6cden.GcadEng_Index_to_RGB(iShort);
            int iRed = extractRed(iColor), iGreen = extractGreen(iColor), iBlue = extractBlue(iColor);
            iRgbFill |= iBlue << 16;
            iRgbFill |= iGreen << 8;
            iRgbFill |= iRed;
            return iRgbFill;
        }

        /**
         * Reuses a recycled row view when given one; the button gets the converted color both as
         * background and through setColor.
         */
        public View getView(int index, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lcb_row_listcolor, viewGroup, false);
            }

            TextView txtDevName = (TextView) view.findViewById(R.id.row_listcolor_name);
            GButtonColor btnColor = (GButtonColor) view.findViewById(R.id.row_listcolor_imgcol);
            TextView txtColorName = (TextView) view.findViewById(R.id.row_listcolor_namecol);

            ColorDeviceItem cItem = items.get(index);

            txtDevName.setText(cItem.device.m_sName);
            // The name gets the row index as tag but no click listener; only the color button and
            // color name open the picker.
            txtDevName.setTag(index);
            int iColor = colorToArgb(cItem.device.m_iColor);
            btnColor.setBackgroundColor(iColor);
            btnColor.setColor(iColor);
            txtColorName.setText(cItem.colorName);

            btnColor.setTag(index);
            btnColor.setOnClickListener(colorClickListener);
            txtColorName.setTag(index);
            txtColorName.setOnClickListener(colorClickListener);

            return view;
        }

        @Override
        public Object getItem(int i) {
            // Both item and item id are the device id, not the row position.
            return items.get(i).device.m_iDevId;
        }

        @Override
        public long getItemId(int i) {
            return items.get(i).device.m_iDevId;
        }

        /**
         * One row: the device record and the display name of its current color, which
         * onColorPicked and applySavedColors update together.
         */
        public class  ColorDeviceItem {
            public StructCloudDevId device;
            public String colorName;

            private ColorDeviceItem(StructCloudDevId device, String colorName) {
                this.device = new StructCloudDevId(device);
                this.colorName = new String(colorName);
            }
        }
    }
}
