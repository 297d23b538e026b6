/*
 * Edits a sheet filter: a sheet text, a checkbox that enables a number field, and a second
 * checkbox. Values come from the CATASTO ini section on a fresh start or from saved state after
 * recreation. canGoBack validates them before writing all four back to the same keys, so leaving
 * the screen is the only point where the settings change.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class SheetFilterFragment extends BaseFragment {

    private EditText sheetField;
    private EditText attendField;
    private CheckBox attendCheck;
    private CheckBox excludeCheck;

    /**
     * Keeps the number field editable only while its checkbox is ticked.
     */
    CompoundButton.OnCheckedChangeListener attendListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton c, boolean isChecked) {
            attendField.setEnabled(isChecked);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_imp_list, container, false);

        sheetField = fragmentView.findViewById(R.id.fraglist_edtFoglio);
        attendField = fragmentView.findViewById(R.id.fraglist_edtAttend);
        attendCheck = fragmentView.findViewById(R.id.fraglist_chkAttend);
        excludeCheck = fragmentView.findViewById(R.id.fraglist_chkExclude);

        String sheetValue = "";
        boolean attendValue = false;
        boolean excludeValue = false;
        int numValue = 0;
        // Restored state takes precedence over the ini values, so edits not yet confirmed survive
        // recreation.
        if (savedInstanceState == null) {
            sheetValue = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_FOGLIO", "");
            attendValue = NativeLibGdk1io.GetBoolValueFromIni("CATASTO", "TAF_CHKATTENDIB", false);
            numValue = NativeLibGdk1io.GetIntValueFromIni("CATASTO", "TAF_ATTENDIB", 0);
            excludeValue = NativeLibGdk1io.GetBoolValueFromIni("CATASTO", "TAF_CHKNOTUSE", false);
        } else {
            sheetValue = savedInstanceState.getString("sFogliFilter");
            attendValue = savedInstanceState.getBoolean("bHaveAttend");
            numValue = savedInstanceState.getInt("nValAttend");
            excludeValue = savedInstanceState.getBoolean("bExcludeNoUse");
        }
        sheetField.setText(sheetValue);
        attendCheck.setChecked(attendValue);
        // The enabled state is set directly here because the listener is attached only afterwards,
        // so the setChecked call above does not reach attendListener.
        attendField.setEnabled(attendValue);
        attendField.setText(String.format("%d", numValue));
        excludeCheck.setChecked(excludeValue);

        attendCheck.setOnCheckedChangeListener(attendListener);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("sFogliFilter", sheetField.getText().toString());
        outState.putBoolean("bHaveAttend", attendCheck.isChecked());
        String numStr = attendField.getText().toString();
        // An empty field is stored as 0 without calling the parser; canGoBack applies the same
        // rule.
        outState.putInt("nValAttend",  numStr.isEmpty() ? 0 : NativeLibMercurio.parseIntOrDefault(numStr));
        outState.putBoolean("bExcludeNoUse", excludeCheck.isChecked());

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canGoBack() {
        String sheetValue = sheetField.getText().toString();
        String numStr = attendField.getText().toString();

        // An empty sheet text is rejected before anything else is checked.
        if (sheetValue.isEmpty()) {
            CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgNoFoglio, Toast.LENGTH_LONG).show();
            return false;
        }

        int intNum = numStr.isEmpty() ? 0 : NativeLibMercurio.parseIntOrDefault(numStr);
        boolean unchkAttend = attendCheck.isChecked();
        boolean unchkExclude = excludeCheck.isChecked();

        // With the checkbox ticked, a number of 0 or an empty field blocks leaving. With it
        // unticked, any number, even 0, is accepted and still written to TAF_ATTENDIB.
        if (unchkAttend && intNum == 0) {
            CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgNoAttend, Toast.LENGTH_LONG).show();
            return false;
        }

        // All four keys are written together, only after both checks pass.
        NativeLibGdk1io.WriteStringValueInIni("CATASTO", "TAF_FOGLIO", sheetValue);
        NativeLibGdk1io.WriteBoolValueInIni("CATASTO", "TAF_CHKATTENDIB", unchkAttend);
        NativeLibGdk1io.WriteIntValueInIni("CATASTO", "TAF_ATTENDIB", intNum);
        NativeLibGdk1io.WriteBoolValueInIni("CATASTO", "TAF_CHKNOTUSE", unchkExclude);

        return true;
    }

}
