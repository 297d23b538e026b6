/*
 * Edits the area style of the code entry selected in the host dialog: visibility, colour index,
 * line weight, angle, scale and hatch pattern. The values live in plain fields. load() fills them
 * from the native code handle and save() writes them back, while transferData copies them between
 * fields and widgets in either direction. Widget listeners and the colour and hatch chooser
 * activities update the fields and then call refreshHatchIcon, which redraws the hatch image and
 * rewrites every widget from the fields. suspendCount guards that round trip, so listeners fired
 * by programmatic widget changes do not start another transfer.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.basesupport.component.edit.GEditPosGeomAngle;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class AreaPageFragment extends DisPageBase implements EditablePage {
    CheckBox visibleCheck;
    Button colorButton;
    GEditPosGeomAngle  angleEdit;
    GEditScale scaleEdit;
    GSpinnerWidth weightSpinner;
    private ImageView hatchView;

    // valori modificati dall'utente
    int hatch;
    /**
     * Working copy of the area style. lineWeight is either 29 or a spinner position minus one, and
     * color is an engine colour index that toArgb turns into a display colour.
     */
    short color, lineWeight;
    double angle, scale;
    boolean visible;


    /**
     * Depth of running transferData calls. While it is above zero, refreshHatchIcon returns at
     * once and the listeners leave angle and scale alone. This stops the setChecked and
     * setSelection calls in transferData(false) from triggering a nested transfer.
     */
    int suspendCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.lcad_fragment_mercurio_egndis_page_area, container,
                false);
        visibleCheck = rootView.findViewById(R.id.egnarea_chkVarVis);
        colorButton = rootView.findViewById(R.id.egnarea_btnVarCol);
        weightSpinner = rootView.findViewById(R.id.egnarea_spnNomeSpess);
        angleEdit = rootView.findViewById(R.id.egnarea_editAngle);
        scaleEdit = rootView.findViewById(R.id.egnarea_editScale);
        hatchView = rootView.findViewById(R.id.egnarea_btnHatch);
        visibleCheck.setOnCheckedChangeListener(visibleListener);
        colorButton.setOnClickListener(colorListener);
        hatchView.setOnClickListener(hatchListener);
        weightSpinner.setOnItemSelectedListener(weightListener);
        // The adapter is attached before load() runs below, so the weight selection made during
        // the first transfer has items to select.
        weightSpinner.setAdapter(false);

        hatchView.setOnClickListener(hatchListener);

        // Reset before anything below can call transferData, so the first refresh is not
        // suppressed.
        suspendCount = 0;
        // On recreation the fields come from the bundle written by onSaveInstanceState under the
        // same keys. Only a fresh creation reads the native entry through load().
        if (savedInstanceState != null) {
            color = savedInstanceState.getShort("nEgnAreaIcnCol");
            lineWeight = savedInstanceState.getShort("iEgnAreaLw");
            visible = savedInstanceState.getBoolean("bEgnAreaVis");
            angle = savedInstanceState.getDouble("dEgnAreaAngle");
            scale = savedInstanceState.getDouble("dEgnAreaScaleFactor");
            hatch = savedInstanceState.getInt("iHatch");
        } else {
            load();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //--- rinfresca Icona dell'Hatch
        refreshHatchIcon();
        return rootView;
    }

    /**
     * save true reads widgets into fields, and false writes fields into widgets. The counter stays
     * raised for the whole transfer, so every listener fired by the widget setters skips its
     * reaction.
     */
    private void transferData(boolean save) {
        // il contatore evita che i listener reagiscano durante il trasferimento
        suspendCount++;
        if(save) {
            // la posizione 0 dello spinner corrisponde allo spessore 29, le altre all'indice - 1
            lineWeight = (short) (weightSpinner.getSelectedItemPosition() == 0 ? 29 : weightSpinner.getSelectedItemPosition() - 1);
            visible = visibleCheck.isChecked();
            angle = angleEdit.getValue();
            scale = scaleEdit.getValue();
            lineWeight = readWeight(weightSpinner);
        } else {
            visibleCheck.setChecked(visible);
            // Inverse of readWeight: weight 29 goes to position 0, and any other weight w goes to
            // position w + 1, so weight 0 shows at position 1.
            weightSpinner.setSelection(lineWeight == 29 ? 0 : lineWeight + 1);
            angleEdit.setValue(angle);
            scaleEdit.setValue(scale);

            //+++++ Carica valori Icona colore
            long hCadEng = NativeLibGmw8flce.GetCadEng();
            // The button background always gets the engine colour. The overlay layout is hidden
            // for indexes 0 and 256.
            applyColorButton(hCadEng, colorButton, R.id.egnarea_laybtnVarCol, color);

            //++++ riseleziona lo spessore
            selectWeight(weightSpinner, lineWeight);
        }
        suspendCount--;
    }

    /**
     * Paints the button with the ARGB value from toArgb for idx. The layout with id layBtnCol is
     * looked up from the button's root view and is visible only for indexes other than 0 and 256.
     */
    private void applyColorButton(long hCadEng, Button button, int layBtnCol, short idx) {
        boolean isRing = idx == 0 || idx == 256;
        int argb = toArgb(hCadEng, idx);
        button.setBackgroundColor(argb);
        RelativeLayout layBtnVarColor = (RelativeLayout) button.getRootView().findViewById(layBtnCol);
        layBtnVarColor.setVisibility(isRing ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Uses the same position mapping as transferData but clamps the result. With 5 items, weight 7
     * maps to position 8, which is out of range, so position 0 is selected. An empty spinner is
     * left untouched.
     */
    private void selectWeight(Spinner weightSpinner, short lineWeight) {
        if(weightSpinner.getCount() == 0) {
            return;
        }
        int idx = (lineWeight == 29) ? 0 : (lineWeight + 1);
        if (idx < 0 || idx >= weightSpinner.getCount()){
            idx = 0;
        }
        weightSpinner.setSelection(idx);
    }

    /**
     * Position 0 reads as weight 29 and any other position p as p - 1; for example, position 3
     * gives weight 2.
     */
    private short readWeight(Spinner weightSpinner) {
        int idx = weightSpinner.getSelectedItemPosition();
        return idx == 0 ? 29 : (short)(idx-1);
    }

    /*
     * Metodo che viene chiamato quando l'activty riprende il controllo
     * dopo una pausa
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The weight is stored at once, even during a transfer. Angle and scale are copied from their
     * editors only outside a transfer.
     */
    AdapterView.OnItemSelectedListener weightListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            lineWeight = readWeight(weightSpinner);
            if (suspendCount == 0) {
                angle = angleEdit.getValue();
                scale = scaleEdit.getValue();
            }
            // Angle and scale are captured first because refreshHatchIcon then writes every field
            // back into its widget, which would otherwise discard numbers typed into those
            // editors.
            refreshHatchIcon();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    CompoundButton.OnCheckedChangeListener visibleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the visible checkbox updates the visible field; the refresh runs for any
            // sender.
            boolean success = buttonView.getId() == R.id.egnarea_chkVarVis;
            if(success) {
                visible = visibleCheck.isChecked();
            }
            if (suspendCount == 0) {
                angle = angleEdit.getValue();
                scale = scaleEdit.getValue();
            }
            // anche senza successo
            refreshHatchIcon();
        }
    };

    ThrottledClickListener colorListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            boolean success = v.getId() == R.id.egnarea_btnVarCol;
            if (!success) {
                // anche senza successo
                refreshHatchIcon();
                return;
            }

            // Index 300 is handed to the chooser as 255; every other index goes through unchanged.
            if (color == 300) color = 255;

            Intent intent = new Intent(getActivity(),
                    JDlgChooseColor.class);
            intent.putExtra("iColorIn", color);
            intent.putExtra("bColorEnable", false);
            // The chosen colour comes back in onActivityResult under request code 101.
            startActivityForResult(intent, 101);
        }
    };

    ThrottledClickListener hatchListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent(getActivity(),
                    JDlgChooseHatch.class);
            intent.putExtra("iHatchSymbol", hatch);
            // Request code 102. startActivityForResult returns before the chooser closes, so the
            // refresh below redraws the current hatch, and the new one is shown by
            // onActivityResult.
            startActivityForResult(intent, 102);
            refreshHatchIcon();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing data or a result other than RESULT_OK leaves colour and hatch as they were. A
        // colour result without iColorOut falls back to index 1.
        if (data != null && requestCode == 101 && resultCode == Activity.RESULT_OK) {
                //+++++ Imposta icona Colore
                color = data.getShortExtra("iColorOut", (short) 1);
                int argb = toArgb(NativeLibGmw8flce.GetCadEng(), color);
                colorButton.setBackgroundColor(argb);
                // Editor values are captured before refreshHatchIcon writes the fields back into
                // the widgets.
                angle = angleEdit.getValue();
                scale = scaleEdit.getValue();
                refreshHatchIcon();
        }
        if (data != null && requestCode == 102
                && resultCode == Activity.RESULT_OK) {
            //+++++ Ottiene dati Hatch
            hatch = data.getIntExtra("iHatchSymbol", 0);
            refreshHatchIcon();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Metodo che viene chiamato quando si cambia orientamento
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Widgets are copied into the fields first, so the bundle holds what is on screen,
        // including editor changes that no listener has captured.
        transferData(true);
        bundle.putShort("nEgnAreaIcnCol", color);
        bundle.putShort("iEgnAreaLw", lineWeight);
        bundle.putBoolean("bEgnAreaVis", visible);
        bundle.putDouble("dEgnAreaAngle", angle);
        bundle.putDouble("dEgnAreaScaleFactor", scale);
        bundle.putInt("iHatch", hatch);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void apply() {
        // Applying simply stores the page's values into the selected entry.
        save();
    }


    /**
     * Skipped during a transfer. Otherwise it sets the image from ChooseHatchPage.GetHatchDrawable
     * for the current hatch and then resynchronises all widgets from the fields.
     */
    private void refreshHatchIcon() {
        if(suspendCount > 0) return;
        int imgId = ChooseHatchPage.GetHatchDrawable(hatch);
        hatchView.setImageResource(imgId);
        transferData(false);
    }

    @Override
    public void load() {
        // Widgets are read into the fields first. If no entry is selected, the fields keep the
        // on-screen values and the method returns without touching the widgets.
        transferData(true);
        NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(host.selectedListOpz());
        JDlgEgnDis.CodeEntry ce = host.selectedEntry();
        // With no selected entry, nothing is read from the native side.
        if (ce == null)
            return;

        visible = NativeLibGmw2dtgn.Code_IsStyleAreaVisible(ce.codeHandle);
        color = NativeLibGmw2dtgn.Code_GetStyleAreaColor(ce.codeHandle);
        lineWeight = NativeLibGmw2dtgn.Code_GetStyleAreaLineWeight(ce.codeHandle);
        angle = NativeLibGmw2dtgn.Code_GetStyleAreaAngle(ce.codeHandle);
        scale = NativeLibGmw2dtgn.Code_GetStyleAreaScale(ce.codeHandle);
        hatch = NativeLibGmw2dtgn.Code_GetStyleAreaHatch(ce.codeHandle);
        // transferData(false) and then refreshHatchIcon write the widgets twice; the second pass
        // also updates the hatch image.
        transferData(false);
        refreshHatchIcon();
    }

    @Override
    public void save() {
        // Widgets are read into the fields before writing. With no selected entry, only the fields
        // change and nothing reaches the native side.
        transferData(true);
        JDlgEgnDis.CodeEntry ce = host.selectedEntry();
        if (ce != null) {
            NativeLibGmw2dtgn.Code_SetStyleAreaVisible(ce.codeHandle, visible);
            NativeLibGmw2dtgn.Code_SetStyleAreaColor(ce.codeHandle, color);
            NativeLibGmw2dtgn.Code_SetStyleAreaLineWeight(ce.codeHandle, lineWeight);
            NativeLibGmw2dtgn.Code_SetStyleAreaAngle(ce.codeHandle, angle);
            NativeLibGmw2dtgn.Code_SetStyleAreaScale(ce.codeHandle, scale);
            NativeLibGmw2dtgn.Code_SetStyleAreaHatch(ce.codeHandle, hatch);
        }
    }
}
