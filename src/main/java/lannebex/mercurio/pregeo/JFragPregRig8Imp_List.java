/*
 * Fragment page that collects listing filters: the foglio filter text, an attendib number gated by
 * a checkbox, and an exclusion checkbox. On a fresh creation the inputs come from the CATASTO
 * section of the ini store. After a configuration change they come from the saved bundle instead.
 * canAdvance validates the input and writes it back to the same ini keys, so the next fresh start
 * shows the last accepted values.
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

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragPregRig8Imp_List extends JMercurioFragment {
    /**
     * Bundle keys for the four inputs, used only between onSaveInstanceState and onCreateView; the
     * ini keys are the lasting store.
     */
    static final String SAVED_BUNDLE_IMPPRGR8_FOGLI="sFogliFilter";
    static final String SAVED_BUNDLE_IMPPRGR8_HAVEATT="bHaveAttend";
    static final String SAVED_BUNDLE_IMPPRGR8_ATTVAL="nValAttend";
    static final String SAVED_BUNDLE_IMPPRGR8_NOUSEEXCL="bExcludeNoUse";
    private EditText m_EdtFoglio;
    private EditText m_EdtAttendib;
    private CheckBox m_ChkHaveAtt;
    private CheckBox m_ChkExclUse;
    /**
     * Keeps the attendib field editable only while its checkbox is ticked.
     */
    CompoundButton.OnCheckedChangeListener OnHaveAttCheckedChangeListener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            m_EdtAttendib.setEnabled(isChecked);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View l_RetView=inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_imp_list,container,false);
        m_EdtFoglio=(EditText)l_RetView.findViewById(R.id.fraglist_edtFoglio);
        m_EdtAttendib=(EditText)l_RetView.findViewById(R.id.fraglist_edtAttend);
        m_ChkHaveAtt=(CheckBox)l_RetView.findViewById(R.id.fraglist_chkAttend);
        m_ChkExclUse=(CheckBox)l_RetView.findViewById(R.id.fraglist_chkExclude);
        String  l_sFilterFgl;
        boolean l_bWantAtt;
        int     l_nAttendib;
        boolean l_bExcludeNoUse;
        // A null bundle means a fresh creation, so the values last accepted by canAdvance are read
        // from the ini, with an empty filter, unchecked boxes and 0 as defaults.
        if (savedInstanceState == null) {
            l_sFilterFgl=NativeLibGdk1io.GetStringValueFromIni("CATASTO","TAF_FOGLIO","");
            l_bWantAtt=NativeLibGdk1io.GetBoolValueFromIni("CATASTO","TAF_CHKATTENDIB",false);
            l_nAttendib=NativeLibGdk1io.GetIntValueFromIni("CATASTO","TAF_ATTENDIB",0);
            l_bExcludeNoUse=NativeLibGdk1io.GetBoolValueFromIni("CATASTO","TAF_CHKNOTUSE",false);
        } else {
            l_sFilterFgl=savedInstanceState.getString(SAVED_BUNDLE_IMPPRGR8_FOGLI);
            l_bWantAtt=savedInstanceState.getBoolean(SAVED_BUNDLE_IMPPRGR8_HAVEATT);
            l_nAttendib=savedInstanceState.getInt(SAVED_BUNDLE_IMPPRGR8_ATTVAL);
            l_bExcludeNoUse=savedInstanceState.getBoolean(SAVED_BUNDLE_IMPPRGR8_NOUSEEXCL);
        }
        m_EdtFoglio.setText(l_sFilterFgl);
        m_ChkHaveAtt.setChecked(l_bWantAtt);
        // The enabled state is set here directly because the listener is attached only afterwards,
        // so the setChecked call above does not trigger it.
        m_EdtAttendib.setEnabled(l_bWantAtt);
        // A stored 0 shows as the text 0, which canAdvance rejects while the attendib box is
        // ticked.
        m_EdtAttendib.setText(String.format("%d",l_nAttendib));
        m_ChkExclUse.setChecked(l_bExcludeNoUse);
        m_ChkHaveAtt.setOnCheckedChangeListener(OnHaveAttCheckedChangeListener);
        return (l_RetView);
    }
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(SAVED_BUNDLE_IMPPRGR8_FOGLI,m_EdtFoglio.getText().toString());
        savedInstanceState.putBoolean(SAVED_BUNDLE_IMPPRGR8_HAVEATT,m_ChkHaveAtt.isChecked());
        // An empty field is saved as 0 rather than passed to parseIntOrDefault, the same way
        // canAdvance reads it.
        String l_sAttendib=m_EdtAttendib.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_IMPPRGR8_ATTVAL,(l_sAttendib.isEmpty() ? 0 : NativeLibMercurio.parseIntOrDefault(l_sAttendib)));
        savedInstanceState.putBoolean(SAVED_BUNDLE_IMPPRGR8_NOUSEEXCL,m_ChkExclUse.isChecked());
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Returns true only when the foglio text is non-empty and, if the attendib box is ticked, the
     * parsed value is nonzero; each failure shows an error toast and leaves the ini untouched.
     */
    @Override
    public boolean canAdvance() {
        boolean l_bRet=false;
        String l_sFoglio = m_EdtFoglio.getText().toString();
        String l_sAttendib = m_EdtAttendib.getText().toString();
        if (l_sFoglio.isEmpty()) {
            GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgNoFoglio, Toast.LENGTH_LONG).show();
        } else {
            int l_nAttendib;
            if (l_sAttendib.isEmpty()) {
                l_nAttendib=0;
            } else {
                l_nAttendib=NativeLibMercurio.parseIntOrDefault(l_sAttendib);
            }
            boolean l_bChkAtt = m_ChkHaveAtt.isChecked();
            boolean l_bChkNoUse = m_ChkExclUse.isChecked();
            // Example: box ticked with an empty field gives 0 here and is rejected; with the box
            // unticked the number is not checked and is still written.
            if (l_bChkAtt && l_nAttendib==0) {
                GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgNoAttend, Toast.LENGTH_LONG).show();
            } else {
                // All four values are written together only after validation passes, so
                // onCreateView on the next fresh start restores exactly this accepted set.
                NativeLibGdk1io.WriteStringValueInIni("CATASTO", "TAF_FOGLIO", l_sFoglio);
                NativeLibGdk1io.WriteBoolValueInIni("CATASTO", "TAF_CHKATTENDIB", l_bChkAtt);
                NativeLibGdk1io.WriteIntValueInIni("CATASTO", "TAF_ATTENDIB", l_nAttendib);
                NativeLibGdk1io.WriteBoolValueInIni("CATASTO", "TAF_CHKNOTUSE", l_bChkNoUse);
                l_bRet = true;
            }
        }
        return(l_bRet);
    }
}
