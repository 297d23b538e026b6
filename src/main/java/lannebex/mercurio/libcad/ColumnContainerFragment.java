/*
 * Edits the line colour, line width and visibility of the option list the host currently selects,
 * keeping those values in fields that mirror a colour button, a width spinner and two checkboxes.
 * load reads the values from the native option list and pushes them into the widgets, and save
 * writes them back. Both save and onSaveInstanceState first pull the width back from the spinner.
 * The colour comes from a separate chooser activity whose result arrives in onActivityResult.
 * refreshView repaints the colour button and derives the point checkbox from the container
 * checkbox and the host's text visibility.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class ColumnContainerFragment extends DisPageBase implements EditablePage {
    Button colorButton;
    View colorLayout;
    GSpinnerWidth widthSpinner;
    CheckBox visibleCheck;
    CheckBox ptVisibleCheck;

    /**
     * Holds 1 or 0 from the container checkbox, or 2 when that disagrees with
     * host.textVisibility(); it is saved and restored across recreation.
     */
    int visibility;
    /**
     * Spinner position 0 is stored as 29, and any other position p is stored as p - 1.
     */
    short lineWidth;
    short lineColor;

    ThrottledClickListener colorClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            final int id = v.getId();
            if (id == R.id.egnvare_btnvare_colCont) {
                Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
                intent.putExtra("iColorIn", lineColor);
                intent.putExtra("bColorEnable", false);
                // Request code 101 is matched in onActivityResult to read the chosen colour back.
                startActivityForResult(intent, 101);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Callbacks are ignored while updating is false, during load or inside this handler.
            // This stops the two checkboxes' setChecked calls from re-entering the listener and
            // writing to native objects again.
            if (!updating) return;

            updating = false;

            final int id = buttonView.getId();

            // Se cambio la visibilita' del contorno
            if (id == R.id.egnvare_chkContVis) {
                long pgrf = host.selectedListOpz();
                if (pgrf != 0) {
                    // Only acts when both the option list and the option it returns are non-zero
                    // handles; the flag written comes from the box just toggled.
                    long pge = NativeLibGmw2dtgn.OpzListDisEgn_GetOpz(pgrf, 5L);
                    if (pge != 0)
                        NativeLibGmw2dtgn.OpzDisEgn_SetVisNome(pge, (short)(isChecked ? 1 : 0));
                }
            }

            // Se ho cambiato la visibilita' ad un opzioe figlia (al punto)
            if (id == R.id.egnvare_chkPtContVis) {
                // The nested callback this triggers on the container box is swallowed because
                // updating is still false.
                visibleCheck.setChecked(isChecked);
                host.setSymbolsVisible(isChecked);
            }

            refreshView();

            updating = true;
        }
    };

    /**
     * Aggiorna l'aspetto della view
     */
    private void refreshView()
    {
        // Stato visibilita' del contenitore
        visibility=visibleCheck.isChecked()?1:0;
        // Example: the box is checked (1) while host.textVisibility() returns 0, which gives the
        // mixed state 2.
        if(visibility!=this.host.textVisibility())visibility=2;

        // Stato misto: il punto assume lo stato opposto del contenitore
        if(visibility==2)
        {
            // In the mixed state the point box takes the opposite of the container box, so a
            // checked container leaves the point unchecked.
            ptVisibleCheck.setChecked(visibleCheck.isChecked() ? false : true);
        }
        else
        {
            ptVisibleCheck.setChecked(visibility == 1);
        }

        // Colore linea
        int color = toArgb(NativeLibGmw8flce.GetCadEng(), lineColor);
        colorButton.setBackgroundColor(color);
    }

    /**
     * Sincronizzazione tra il valore dello spessore in memoria e quello della
     * combobox
     *
     * @param readFromWidget Se vero la direzione sara' dalla combobox a mem
     * altrimenti sara' da mem a combobox
     */
    private void syncLineWidth(boolean readFromWidget) {
        if(readFromWidget) {
            int ii = widthSpinner.getSelectedItemPosition();

            // Inverse of the else branch, so a value survives a round trip: position 3 gives width
            // 2, and width 2 selects position 3.
            if (ii==0) lineWidth = 29;
            else lineWidth = (short) (ii - 1);

        }
        else {
            // Spessore predefinito. Spessore fisso 29
            if (lineWidth == 29) widthSpinner.setSelection(0);
            else widthSpinner.setSelection(lineWidth+1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var_e,
                container,
                false);

        // Visti gli id degli elementi e gli listener dove settarli
        colorButton = v.findViewById(R.id.egnvare_btnvare_colCont);
        colorLayout = v.findViewById(R.id.egnvare_laybtnvare_colCont);
        widthSpinner = v.findViewById(R.id.egnvare_spnContSpess);
        visibleCheck = v.findViewById(R.id.egnvare_chkContVis);
        ptVisibleCheck =v.findViewById(R.id.egnvare_chkPtContVis);

        colorButton.setOnClickListener(colorClickListener);
        visibleCheck.setOnCheckedChangeListener(checkChangeListener);
        ptVisibleCheck.setOnCheckedChangeListener(checkChangeListener);

        // A restored state takes precedence, so load, and its read from the native list, only runs
        // on first creation.
        if (null!=savedInstanceState) {
            visibility = savedInstanceState.getInt("nVisEstrMap");
            lineWidth = savedInstanceState.getShort("iLwLinee");
            lineColor = savedInstanceState.getShort("nIcnColLine");
        } else {
            load();
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Applies lineWidth to the spinner after either branch has set it.
        syncLineWidth(false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data skip this handling and go straight to super.
        if (null!=data) {
            switch(requestCode) {
                case 101: // Colore
                    if(resultCode==Activity.RESULT_OK) {
                        // Falls back to 1 if the chooser returned no iColorOut extra.
                        lineColor = data.getShortExtra("iColorOut", (short) 1);
                        int color = toArgb(NativeLibGmw8flce.GetCadEng(), lineColor);
                        colorButton.setBackgroundColor(color);
                        refreshView();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the spinner position into lineWidth so the saved width includes edits not yet
        // written to the native list.
        syncLineWidth(true);
        outState.putInt("nVisEstrMap", visibility);
        outState.putShort("iLwLinee", lineWidth);
        outState.putShort("nIcnColLine", lineColor);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void apply() {
        save();
    }

    private boolean updating = true;

    @Override
    public void load() {
        // Clears updating so the setChecked call below does not run the listener.
        updating = false;

        long olist = host.selectedListOpz();
        int icnColLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetColLinee(olist);
        short iLwLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(olist);
        int nVisEstrMap = NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(olist);

        lineColor = (short)icnColLinee;
        lineWidth = iLwLinee;
        visibility = nVisEstrMap;

        // The box must be set before refreshView, which recomputes visibility from it and replaces
        // the native value just stored.
        visibleCheck.setChecked(visibility == 1);
        refreshView();

        syncLineWidth(false);

        updating = true;
    }

    @Override
    public void save() {
        // Reads the spinner first so the width written below matches what the user sees.
        syncLineWidth(true);

        long olist = host.selectedListOpz();
        // A zero handle means no list is selected, and nothing is written.
        if (olist != 0) {
            NativeLibGmw2dtgn.OpzListDisEgn_SetColLinee(olist, lineColor);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwLinee(olist, lineWidth);
            // Visibility is written from the checkbox rather than from the visibility field, so
            // only 0 or 1 is stored and never the mixed value 2.
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisLinee(olist, (short)(visibleCheck.isChecked()?1:0));
        }
    }

}
