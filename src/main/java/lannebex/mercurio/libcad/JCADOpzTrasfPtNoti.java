/*
 * Lets the user pick a group of a native point library for the selected graphic points and reports
 * the choice through an InputCallback. The host calls setListener and, once the view exists,
 * setPoint, which stores the library handle, preselected group and point count and then runs
 * refreshView to fill the label and the group spinner. Either button calls the callback, OK with
 * the spinner position and Cancel with the group index already held. The three values are saved
 * with the instance state, and a recreated view is refreshed from them.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;

import java.util.Locale;

public class JCADOpzTrasfPtNoti extends BaseFragment {

    InputCallback listener;
    /**
     * Shared by OK and Cancel; setListener must have been called before either is pressed, since
     * listener is called without a null check.
     */
    ThrottledClickListener okCancListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            boolean ok = (view.getId() == R.id.opztrafptnoti_Ok);
            if (ok) {
                grpSel = grpSpinner.getSelectedItemPosition();
            }
            // For Cancel ok is false, and grpSel still holds the value from setPoint or the saved
            // state.
            listener.onChoice(ok, grpSel);
        }
    };

    long libPnt;
    int grpSel;
    int nuEntSel;
    private Spinner grpSpinner;
    private TextView label;
    private Button okButton;
    private Button cancButton;
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View ll = inflater.inflate(R.layout.lcad_fragment_mercurio_opztrasfptnoti, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        grpSpinner = (Spinner) ll.findViewById(R.id.opztrafptnoti_spnGroup);
        label = (TextView) ll.findViewById(R.id.opztrafptnoti_textLabel);
        okButton = (Button) ll.findViewById(R.id.opztrafptnoti_Ok);
        cancButton = (Button) ll.findViewById(R.id.opztrafptnoti_Canc);

        okButton.setOnClickListener(okCancListener);
        cancButton.setOnClickListener(okCancListener);

        // On a recreate the spinner is rebuilt from the saved handle; on a first creation it stays
        // empty until setPoint is called.
        if (savedInstanceState != null) {
            libPnt = savedInstanceState.getLong("pLibPnt");
            grpSel = savedInstanceState.getInt("nGrpSel");
            nuEntSel = savedInstanceState.getInt("NuEntSel");
            refreshView();
        }

        return ll;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Taking the current spinner position lets a selection not yet confirmed survive a
        // recreate.
        grpSel = grpSpinner.getSelectedItemPosition();
        outBundle.putLong("pLibPnt", libPnt);
        outBundle.putInt("nGrpSel", grpSel);
        outBundle.putInt("NuEntSel", nuEntSel);
    }

    /**
     * Must run after onCreateView, because refreshView writes to the label and spinner found
     * there.
     */
    public void setPoint(long libPnt, int grpSel, int nuEntSel) {
        this.libPnt = libPnt;
        this.grpSel = grpSel;
        this.nuEntSel = nuEntSel;
        refreshView();
    }

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }

    private void refreshView(){

        // set labels
        String pointsLabelFmt = new String();
        String pointsLabelText;
        pointsLabelFmt = String.format(Locale.US, "Sono stati selezionati n. %d punti grafici", nuEntSel);
        pointsLabelText = pointsLabelFmt;
        label.setText(pointsLabelText);

        // fill spinner
        long pGrp;
        int grpCnt;
        // A new adapter on each refresh replaces the list instead of appending to the old entries.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.lcad_listrow);
        grpCnt = NativeLibGmw3dtpn.LibPnt_GetNoGrps(libPnt);
        // A library with no groups gets one labelled "Nuovo" before listing, so the spinner has an
        // entry; this changes the native library itself, not just the view.
        if (grpCnt == 0) {
            pGrp = NativeLibGmw3dtpn.LibPnt_AddGrp(libPnt, true);
            NativeLibGmw3dtpn.GrpPnt_SetLabels(pGrp, new String("Nuovo"), new String(""),
                    new String(""), new String(""));
            grpCnt++;
        }
        String aGrpNome;
        for (int i = 0; i < grpCnt; i++) {
            aGrpNome = NativeLibGmw3dtpn.GrpPnt_GetNome(NativeLibGmw3dtpn
                    .LibPnt_GetGrpAt(libPnt, i));
            adapter.add(aGrpNome);
        }
        grpSpinner.setAdapter(adapter);
        // Selects the last group, which is the newly added one when the library was empty.
        grpSpinner.setSelection(grpCnt - 1);

    }

}
