/*
 * Collects a first distance, a perpendicular distance, a height (quote) and a name, and hands them
 * to an InputCallback through onTextStyle. Both buttons share one throttled click listener. OK
 * validates and reads the edits, while cancel sends the current fields unchanged. onCreateView and
 * setValues push the fields into the edits, and onSaveInstanceState reads them back under fixed
 * bundle keys. After a successful OK only the two distances are cleared for the next entry.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;

public class JCADInsPtSquad extends BaseFragment {

    GEditDist editDistPerp;
    GEditDist editDist1;
    GEditQuote editQuote;
    GEditTxt editName;
    Button okButton;
    Button cancelButton;

    double distPerp;
    double dist1;
    double quote;
    String name;

    InputCallback listener;

    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            boolean isOk = (view.getId() == R.id.insptsquad_Ok);
            if (isOk == true) {
                String msg = getResources().getString(R.string.AlertMsgEmptyData);
                // The name is optional. Evaluation stops at the first edit that returns false, in
                // the order dist1, distPerp, quote, and the listener is then not called.
                if (editDist1.checkNotEmpty(msg) == false || editDistPerp.checkNotEmpty(msg) == false || editQuote.checkNotEmpty(msg) == false) {
                    return;
                }

                dist1 = editDist1.getValue();
                distPerp = editDistPerp.getValue();
                quote = editQuote.getValue();
                name = editName.getText().toString();
            }

            // On cancel the edits are skipped, so this passes isOk false with whatever the fields
            // last held.
            listener.onTextStyle(isOk, dist1, distPerp, quote,name);

            if(isOk == true) {
                // Only the two distances return to 1.7E200. The quote edit is left as typed and
                // the name is written back unchanged, so both carry over.
                distPerp = 1.7E200;
                dist1 = 1.7E200;
                editDist1.setValue(dist1);
                editDistPerp.setValue(distPerp);
                editName.setText(name);
                // Focus goes back to the first distance, the first value of the next entry.
                editDist1.requestFocus();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lcad_fragment_mercurio_insptsquad, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        editDist1 = view.findViewById(R.id.insptsquad_editDist1);
        editDistPerp = view.findViewById(R.id.insptsquad_editDistPerp);
        editQuote = view.findViewById(R.id.insptsquad_editQuo);
        editName = view.findViewById(R.id.insptsquad_editNome);
        okButton = view.findViewById(R.id.insptsquad_Ok);
        cancelButton = view.findViewById(R.id.insptsquad_Canc);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        quote = 1.7E200;
        distPerp = 1.7E200;
        dist1 = 1.7E200;
        if(savedInstanceState != null) {
            dist1 = savedInstanceState.getDouble("PtSquadDist1");
            distPerp = savedInstanceState.getDouble("PtSquadDistPerp");
            quote = savedInstanceState.getDouble("PtSquadQuo");
            // Without saved state the three doubles keep 1.7E200 and the name keeps its field
            // value, which is null on a fresh instance.
            name = savedInstanceState.getString("PtSquadText");
        }

        editDist1.setValue(dist1);
        editDistPerp.setValue(distPerp);
        editQuote.setValue(quote);
        editName.setText(name);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The fields are read from the edits before saving so that the bundle reflects the screen;
        // the keys must match those read in onCreateView.
        dist1 = editDist1.getValue();
        distPerp = editDistPerp.getValue();
        quote = editQuote.getValue();
        name = editName.getText().toString();

        outState.putDouble("PtSquadDist1", dist1);
        outState.putDouble("PtSquadDistPerp", distPerp);
        outState.putDouble("PtSquadQuo", quote);
        outState.putString("PtSquadText", name);
    }

    /**
     * Updates fields and edits together. It depends on onCreateView having assigned the edit
     * references.
     */
    public void setValues(double distance1, double distancePerp, double quo, String text) {

        dist1 = distance1;
        distPerp = distancePerp;
        quote = quo;
        name = text;

        //sincronizza GEdit e valori fragment
        editDist1.setValue(dist1);
        editDistPerp.setValue(distPerp);
        editQuote.setValue(quote);
        editName.setText(name);
    }

    /**
     * The click handler uses this callback directly, so it must be set before either button is
     * pressed.
     */
    public void setListener(InputCallback callback) {
        this.listener = callback;
    }
}
