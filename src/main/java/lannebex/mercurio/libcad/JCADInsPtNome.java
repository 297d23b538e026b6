/*
 * Shows a form for a named point with east, north, height (quote) and a name, and reports it to an
 * InputCallback through onTextInput. Coordinates move between fields and edits in two directions:
 * GEditMeasUnit.syncCoords writes east/north into the two coordinate edits, and loadCoords
 * followed by getResultEast/getResultNorth reads them back. onCreateView and setValues use the
 * first direction, while the OK click and onSaveInstanceState use the second. After a successful
 * OK the coordinates and quote are reset but the name is kept, so several points can be entered
 * under the same name.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JCADInsPtNome extends BaseFragment {

    GEditCoord1 editCoord1;
    GEditCoord2 editCoord2;
    GEditQuote editQuote;
    GEditTxt editName;
    TextView coord1Text;
    TextView coord2Text;
    Button okButton;
    Button cancelButton;

    double east;
    double north;
    double quote;
    String name;

    InputCallback listener;

    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            boolean isOk = (view.getId() == R.id.insptnome_Ok);
            if (isOk == true) {
                String msg = getResources().getString(R.string.AlertMsgEmptyData);
                // Only the two coordinates and the quote must be filled in, so an empty name
                // passes. Checking stops at the first edit that returns false.
                if (editCoord1.checkNotEmpty(msg) == false || editCoord2.checkNotEmpty(msg) == false || editQuote.checkNotEmpty(msg) == false) {
                    return;
                }

                // Both edit fields and the current east/north go into loadCoords. The converted
                // values are read back through getResultEast/getResultNorth.
                editCoord1.loadCoords(editCoord1, editCoord2, east, north, null);
                east = editCoord1.getResultEast();
                north = editCoord1.getResultNorth();
                quote = editQuote.getValue();
                name = editName.getText().toString();
            }

            // On cancel nothing is read from the edits, so the listener gets isOk false with the
            // fields from the last restore, setValues or OK.
            listener.onTextInput(isOk, east, north, quote, name);

            if(isOk == true) {
                // east, north and quote return to 1.7E200 and are synced into the edits. The name
                // edit is given back the text just read, so it survives the reset.
                quote = 1.7E200;
                north = 1.7E200;
                east = 1.7E200;
                GEditMeasUnit.syncCoords(east, north, editCoord1, editCoord2, null);
                editQuote.setValue(quote);
                editName.setText(name);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lcad_fragment_mercurio_insptnome, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        coord1Text = view.findViewById(R.id.insptnome_textCoord1);
        coord2Text = view.findViewById(R.id.insptnome_textCoord2);
        editCoord1 = view.findViewById(R.id.insptnome_editCoord1);
        editCoord2 = view.findViewById(R.id.insptnome_editCoord2);
        editQuote = view.findViewById(R.id.insptnome_editQuo);
        editName = view.findViewById(R.id.insptnome_editNome);
        okButton = view.findViewById(R.id.insptnome_Ok);
        cancelButton = view.findViewById(R.id.insptnome_Canc);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        quote = 1.7E200;
        north = 1.7E200;
        east = 1.7E200;
        // All four values come from the bundle under the keys written in onSaveInstanceState.
        // Without saved state the name keeps its current field value, which is null on a fresh
        // instance.
        if(savedInstanceState != null) {
            east = savedInstanceState.getDouble("PtNomeEst");
            north = savedInstanceState.getDouble("PtNomeNord");
            quote = savedInstanceState.getDouble("PtNomeQuo");
            name = savedInstanceState.getString("PtNomeText");
        }

        //etichette fragment
        String strLbl1 = NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue);
        coord1Text.setText(strLbl1);
        String strLbl2 = NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue);
        coord2Text.setText(strLbl2);

        //sincronizza GEdit e valori fragment
        GEditMeasUnit.syncCoords(east, north, editCoord1, editCoord2, null);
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

        // The fields are brought up to date from the edits before saving, the same way the OK path
        // does it, so the bundle holds what the user typed rather than the last submitted values.
        editCoord1.loadCoords(editCoord1, editCoord2, east, north, null);
        east = editCoord1.getResultEast();
        north = editCoord1.getResultNorth();
        quote = editQuote.getValue();
        name = editName.getText().toString();

        outState.putDouble("PtNomeEst", east);
        outState.putDouble("PtNomeNord", north);
        outState.putDouble("PtNomeQuo", quote);
        outState.putString("PtNomeText", name);
    }

    /**
     * Stores the given values and syncs them into the edits in one step. The edit references are
     * assigned only in onCreateView, so this must be called after the view is created.
     */
    public void setValues(double est, double nord, double quo, String text) {

        east = est;
        north = nord;
        quote = quo;
        name = text;

        //sincronizza GEdit e valori fragment
        GEditMeasUnit.syncCoords(east, north, editCoord1, editCoord2, null);
        editQuote.setValue(quote);
        editName.setText(name);
    }

    /**
     * The click handler calls this callback without checking it first, so it must be set before
     * the buttons are used.
     */
    public void setListener(InputCallback callback) {
        this.listener = callback;
    }
}
