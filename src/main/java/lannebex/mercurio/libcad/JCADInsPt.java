/*
 * Shows a form for entering one point as east, north and height (quote), and reports it to an
 * InputCallback through onPoint. onCreateView wires both buttons to one throttled click listener,
 * restores or initializes the three doubles, and pushes them into the edits. On OK the edits are
 * checked, read back into the fields and sent to the listener, and the form is then reset for the
 * next point. onSaveInstanceState does the same read-back, so the bundle holds what is on screen.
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
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JCADInsPt extends BaseFragment{

    GEditCoord1 editCoord1;
    GEditCoord2 editCoord2;
    GEditQuote editQuote;
    TextView textCoord1;
    TextView textCoord2;
    Button okButton;
    Button cancelButton;

    double east;
    double north;
    double quote;

    InputCallback listener;

    /**
     * One listener serves both buttons. OK and cancel are told apart only by the clicked view's
     * id, so any id other than inscoord_Ok is handled as cancel.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            boolean isOk = (view.getId() == R.id.inscoord_Ok);
            if (isOk == true) {
                String msg = getResources().getString(R.string.AlertMsgEmptyData);
                // Any empty edit ends the click: the listener is not called and nothing is reset.
                // Because of ||, checking stops at the first edit that returns false, in the order
                // coord1, coord2, quote.
                if (editCoord1.checkNotEmpty(msg) == false || editCoord2.checkNotEmpty(msg) == false || editQuote.checkNotEmpty(msg) == false) {
                    return;
                }

                // Both edit fields and the current east/north go into loadCoords. The converted
                // values are read back through getResultEast/getResultNorth.
                editCoord1.loadCoords(editCoord1, editCoord2, east, north, null);
                east = editCoord1.getResultEast();
                north = editCoord1.getResultNorth();
                quote = editQuote.getValue();
            }

            // On cancel the checks and reads are skipped, so the listener gets isOk false together
            // with the fields as they last stood: initial, restored, or reset after an earlier OK.
            listener.onPoint(isOk, east, north, quote);

            if(isOk == true) {
                // After a successful OK all three fields go back to 1.7E200, the same starting
                // value onCreateView uses, and are pushed into the edits so the form is ready for
                // the next point.
                quote = 1.7E200;
                north = 1.7E200;
                east = 1.7E200;
                GEditMeasUnit.syncCoords(east, north, editCoord1, editCoord2, null);
                editQuote.setValue(quote);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lcad_fragment_mercurio_inscoords, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        editCoord1 = (GEditCoord1) view.findViewById(R.id.inscoord_editCoord1);
        editCoord2 = (GEditCoord2) view.findViewById(R.id.inscoord_editCoord2);
        textCoord1 = (TextView) view.findViewById(R.id.inscoord_textCoord1);
        textCoord2 = (TextView) view.findViewById(R.id.inscoord_textCoord2);
        editQuote = (GEditQuote) view.findViewById(R.id.inscoord_editQuo);
        okButton = (Button) view.findViewById(R.id.inscoord_Ok);
        cancelButton = (Button) view.findViewById(R.id.inscoord_Canc);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // These starting values stay in place when there is no saved state. The bundle keys must
        // match those written in onSaveInstanceState.
        quote = 1.7E200;
        north = 1.7E200;
        east = 1.7E200;
        if(savedInstanceState != null) {
            east = savedInstanceState.getDouble("SnapPntEst");
            north = savedInstanceState.getDouble("SnapPntNord");
            quote = savedInstanceState.getDouble("SnapPntQuo");
        }

        //etichette fragment
        String strLbl1 = NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue);
        textCoord1.setText(strLbl1);
        String strLbl2 = NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue);
        textCoord2.setText(strLbl2);

        //sincronizza GEdit e valori fragment
        GEditMeasUnit.syncCoords(east, north, editCoord1, editCoord2, null);
        editQuote.setValue(quote);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The fields are refreshed from the edits before saving, using the same loadCoords and
        // getResult sequence as the OK path. Without this step the bundle would hold the values
        // from the last OK or restore, not the typed ones.
        editCoord1.loadCoords(editCoord1, editCoord2, east, north, null);
        east = editCoord1.getResultEast();
        north = editCoord1.getResultNorth();
        quote = editQuote.getValue();

        outState.putDouble("SnapPntEst", east);
        outState.putDouble("SnapPntNord", north);
        outState.putDouble("SnapPntQuo", quote);
    }

    /**
     * The click handler calls this callback without checking it, so it must be set before either
     * button can be pressed.
     */
    public void setListener(InputCallback callback) {
        this.listener = callback;
    }
}
