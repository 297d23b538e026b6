/*
 * Collects an angle, a distance, a height (quote) and a name, and hands them to an InputCallback
 * through onTextPlacement. Each value is kept both in a field and in an edit. onCreateView and
 * setValues push the fields into the edits, and the OK click and onSaveInstanceState read them
 * back. On OK an empty angle, distance or quote blocks the submit. After sending, only angle and
 * distance are reset.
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
import lannebex.mercurio.basesupport.component.edit.GEditRotAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;

public class JCADInsPtAngDist extends BaseFragment {

    GEditRotAngle angleField;
    GEditDist distField;
    GEditQuote quoteField;
    GEditTxt nameField;
    Button okButton;
    Button cancelButton;

    double angle;
    double dist;
    double quote;
    String name;

    InputCallback listener;

    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            boolean isOk = (view.getId() == R.id.insptangdist_Ok);
            if (isOk == true) {
                String msg = getResources().getString(R.string.AlertMsgEmptyData);
                // The name is not checked, so an empty name passes. The || stops at the first edit
                // that returns false, in the order distance, angle, quote.
                if (distField.checkNotEmpty(msg) == false || angleField.checkNotEmpty(msg) == false || quoteField.checkNotEmpty(msg) == false) {
                    return;
                }

                dist = distField.getValue();
                angle = angleField.getValue();
                quote = quoteField.getValue();
                name = nameField.getText().toString();
            }

            // On cancel the edits are not read, so this sends the fields as they were last
            // restored, set by setValues, or left after a previous OK.
            listener.onTextPlacement(isOk, angle, dist, quote,name);

            if(isOk == true) {
                // Only angle and distance return to 1.7E200. The quote edit is left untouched, and
                // the name edit gets back the text just read, so both carry over to the next
                // entry.
                angle = 1.7E200;
                dist = 1.7E200;
                distField.setValue(dist);
                angleField.setValue(angle);
                nameField.setText(name);
                // Focus returns to the angle edit, which is the first value to retype for the next
                // entry.
                angleField.requestFocus();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lcad_fragment_mercurio_insptangdist, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        angleField = view.findViewById(R.id.insptangdist_editAngDir);
        distField = view.findViewById(R.id.insptangdist_editDist1);
        quoteField = view.findViewById(R.id.insptangdist_editQuo);
        nameField = view.findViewById(R.id.insptangdist_editNome);
        okButton = view.findViewById(R.id.insptangdist_Ok);
        cancelButton = view.findViewById(R.id.insptangdist_Canc);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        quote = 1.7E200;
        angle = 1.7E200;
        dist = 1.7E200;
        if(savedInstanceState != null) {
            dist = savedInstanceState.getDouble("PtAngDistDist1");
            angle = savedInstanceState.getDouble("PtAngDistAng");
            quote = savedInstanceState.getDouble("PtAngDistQuo");
            // The name is restored only here. Without saved state it keeps whatever the field
            // held, which is null on a fresh instance.
            name = savedInstanceState.getString("PtAngDistText");
        }

        distField.setValue(dist);
        angleField.setValue(angle);
        quoteField.setValue(quote);
        nameField.setText(name);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        dist = distField.getValue();
        angle = angleField.getValue();
        quote = quoteField.getValue();
        name = nameField.getText().toString();

        // These keys must match the ones read in onCreateView.
        outState.putDouble("PtAngDistDist1", dist);
        outState.putDouble("PtAngDistAng", angle);
        outState.putDouble("PtAngDistQuo", quote);
        outState.putString("PtAngDistText", name);
    }

    /**
     * Writes the fields and the edits together. It needs onCreateView to have run first, because
     * the edit references are assigned only there.
     */
    public void setValues(double ang, double dist1, double quo, String text) {

        angle = ang;
        dist = dist1;
        quote = quo;
        name = text;

        //sincronizza GEdit e valori fragment
        angleField.setValue(angle);
        distField.setValue(dist);
        quoteField.setValue(quote);
        nameField.setText(name);
    }

    public void setListener(InputCallback callback) {
        this.listener = callback;
    }
}
