/*
 * Prompts for a single number. configure sets the label, an optional starting value and whether
 * negative input is allowed, and the OK and Cancel buttons report through InputCallback.onValue.
 * The value field mirrors the editor: it is reset to 1.7E200 at creation and after each accepted
 * entry, and it is kept across recreation under DoubleValue.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;

public class InsertDoubleFragment extends BaseFragment {
    GEditMultiType valueEdit;
    TextView label;
    Button okButton;
    Button cancelButton;
    double value;
    /**
     * Must be set with setCallback before either button is pressed, because the click handler
     * calls it without a null check.
     */
    InputCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lcad_fragment_mercurio_insdouble, container,
                false);
        super.onCreateView(inflater, container, savedInstanceState);
        valueEdit = rootView.findViewById(R.id.insdouble_editDouble);
        label = rootView.findViewById(R.id.insdouble_textDouble);
        okButton = rootView.findViewById(R.id.insdouble_Ok);
        cancelButton = rootView.findViewById(R.id.insdouble_Canc);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Shown when there is no saved state; a bundle from onSaveInstanceState replaces it.
        value = 1.7E200;
        if (savedInstanceState != null) {
            value = savedInstanceState
                    .getDouble("DoubleValue");
        }
        valueEdit.setValue(value);
        return rootView;
    }

    /*
     * Metodo che viene chiamato quando l'activty riprende il controllo dopo una pausa
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * Metodo che viene chiamato quando si cambia orientamento
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Reads the editor at save time, so the restored value is what was on screen.
        value = valueEdit.getValue();
        bundle.putDouble("DoubleValue", value);
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses label and valueEdit, so it works only after onCreateView. When hasValue is false, the
     * editor keeps its current number. isSigned adds the signed flag to decimal input.
     */
    public void configure(String title, double value, boolean hasValue,
            boolean isSigned) {
        label.setText(title);
        if(hasValue) {
            valueEdit.setValue(value);
        }
        if(isSigned) {
            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                        |InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                    |InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancel reports false with the last stored value and leaves the editor as it is. OK
            // with an empty editor returns without calling back.
            boolean success = v.getId() == R.id.insdouble_Ok;
            if(success) {
                String msg = getResources().getString(R.string.AlertMsgEmptyData);
                if (!valueEdit.checkNotEmpty(msg)) {
                    return;
                }
                value = valueEdit.getValue();
            }
            callback.onValue(success, value);
            // ultima operazione da eseguire: azzera i dati
            if(success) {
                // The reset comes after the callback, so onValue receives the entered number
                // rather than 1.7E200.
                value = 1.7E200;
                valueEdit.setValue(value);
            }
        }
    };
}
