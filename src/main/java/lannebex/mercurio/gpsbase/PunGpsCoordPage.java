/*
 * Shows and edits one GPS point's plane coordinates, height and seven coded options, as one page
 * of the point description. On first creation it reads everything from the native point whose
 * handle comes from the "pItemData" argument; after recreation it restores the displayed text and
 * check states from the saved bundle instead. save() writes back only the seven check box states,
 * marks the GPS data modified and stores the temporary point copy. updateEditable() runs after
 * every view creation and locks all inputs when the cloud item from "pCloudItem" is not editable.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Pagina coordinate della descrizione punto.
 */
public class PunGpsCoordPage extends GpsBaseFragment {

    /**
     * Filled together with coord2 by a single coord1.setCoordValues call, which gets both controls
     * and the X and Y values.
     */
    GStaticCoord1 coord1;
    GStaticCoord2 coord2;
    GStaticQuote quota;
    /**
     * Each box mirrors one numeric code on the point: onCreateView reads it with Egn_IsCoded and
     * save writes it with Egn_SetCode.
     */
    CheckBox orCheck, ntCheck, nvCheck, npCheck, quCheck, ncCheck, ocCheck;
    TextView coord1Label, coord2Label;
    /**
     * Seven slots, one per check box, indexed in the order of checkBoxes; used as the buffer for
     * saving and restoring the check states.
     */
    boolean[] opzStatus = new boolean[7];
    /**
     * The position of each box here is the index used in opzStatus, so this list's order ties
     * saved state to the right box.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View vi = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pagecoord, container, false);

        coord1Label = (TextView)vi.findViewById(R.id.pungps_pagecoord_lblCoord1);
        coord2Label = (TextView)vi.findViewById(R.id.pungps_pagecoord_lblCoord2);

        coord1 = (GStaticCoord1)vi.findViewById(R.id.pungps_pagecoord_txtCoord1);
        coord2 = (GStaticCoord2)vi.findViewById(R.id.pungps_pagecoord_txtCoord2);
        quota = (GStaticQuote)vi.findViewById(R.id.pungps_pagecoord_txtQuota);

        orCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkOR);
        ntCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkNT);
        nvCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkNV);
        npCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkNP);
        quCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkQU);
        ncCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkNC);
        ocCheck = (CheckBox)vi.findViewById(R.id.pungps_pagecoord_chkOC);

        // Creo un array di CheckBox per ripristinare velocemente le variabili di stato
        // della rotazione.
        checkBoxes.clear();
        // The order orCheck, ntCheck, nvCheck, npCheck, quCheck, ncCheck, ocCheck must stay the
        // same as the one the saved array was written in, or restored states land on the wrong
        // boxes.
        checkBoxes.add(orCheck);
        checkBoxes.add(ntCheck);
        checkBoxes.add(nvCheck);
        checkBoxes.add(npCheck);
        checkBoxes.add(quCheck);
        checkBoxes.add(ncCheck);
        checkBoxes.add(ocCheck);

        // A null bundle means first creation, so values come from the native point; otherwise the
        // native point is not read and the saved text is reused.
        if(savedInstanceState == null) {

            // Recupero il puntatore al PunGps.
            long pPunGps = getArguments().getLong("pItemData");

            // The labels are set only on this branch; on recreation they are not restored from the
            // bundle.
            String lblCoord1 = NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue);
            coord1Label.setText(lblCoord1);
            String lblCoord2 = NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue);
            coord2Label.setText(lblCoord2);

            // Imposto nelle coordinate i valori X e Y.
            coord1.setCoordValues(NativeLibGmw2dtgn.Egn_GetCoordX(pPunGps),
                                  NativeLibGmw2dtgn.Egn_GetCoordY(pPunGps),
                                  coord1, coord2, null);

            // Imposto nella quota il valore Z.
            quota.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(pPunGps));

            // Each code number here is paired with the same box in save(); changing one list
            // without the other makes a box show one code and save another.
            orCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 0));
            ntCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 23));
            nvCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 19));
            npCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 22));
            quCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 1));
            ncCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 18));
            ocCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(pPunGps, 4));


        } else {

            // The saved strings are put back as text, so whatever was displayed, formatting
            // included, comes back unchanged.
            coord1.setText(savedInstanceState.getString("sCoordNord"));
            coord2.setText(savedInstanceState.getString("sCoordEst"));
            quota.setText(savedInstanceState.getString("sCoordQuota"));

            // The array replaces the field; element i goes to checkBoxes.get(i), so its length
            // must be at least the seven boxes.
            opzStatus = savedInstanceState.getBooleanArray("bArOpzStatus");
            for(int i = 0; i < checkBoxes.size(); ++ i)
                checkBoxes.get(i).setChecked(opzStatus[i]);

        }

        // Verifico se il recordset è editabile e decido che operazioni fare sui controlli.
        updateEditable();

        return vi;

    }

    /**
     * Salvataggio modifiche.
     */
    @Override
    public void save() {

        // Recupero il puntatore al GPS.
        final long pGps = NativeLibGmw8flce.GetLibGps();
        // The sentinel is created before any code is changed and deleted only after the temporary
        // copy is saved, so it spans every native update in this method.
        final long pGpsSrcEv = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent(pGps));

        // Recupero il puntatore al PunGps.
        long pPunGps = getArguments().getLong("pItemData");

        // The box states are written to the point referenced by "pItemData"; the coordinate and
        // quota fields are not written back here.
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 0, orCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 23, ntCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 19, nvCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 22, npCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 1, quCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 18, ncCheck.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(pPunGps, 4, ocCheck.isChecked());

        // The modified flag is set before the temporary copy of the point is saved.
        NativeLibGmw3dtgp.LibGps_SetModifiedFlag(pGps, true);

        // Salvo la copia temporanea del PunGps.
        NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(pGps, pPunGps);

        // Rilascio il SourceEvent del GPS.
        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pGpsSrcEv);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only displayed text is kept, matching the setText path that onCreateView uses on
        // recreation.
        savedInstanceState.putString("sCoordNord", coord1.getText().toString());
        savedInstanceState.putString("sCoordEst", coord2.getText().toString());
        savedInstanceState.putString("sCoordQuota", quota.getText().toString());

        // opzStatus is refilled in checkBoxes order just before it is stored, so it reflects the
        // current checks, not the values read at creation.
        for(int i = 0; i < checkBoxes.size(); ++ i)
            opzStatus[i] = checkBoxes.get(i).isChecked();
        savedInstanceState.putBooleanArray("bArOpzStatus", opzStatus);

    }

    /**
     * Verifica modificabilità del recordset e, se non è modificabile, disabilita i controlli.
     */
    private void updateEditable() {

        // Recupero il puntatore al CCloudItem.
        long pCloudItem = getArguments().getLong("pCloudItem");

        // When the item is editable the method returns at once and the controls keep their enabled
        // state from the layout.
        boolean bEnabled = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
        if(bEnabled)
            return;

        // Reached only when bEnabled is false, so every control below is disabled.
        coord1.setEnabled(bEnabled);
        coord2.setEnabled(bEnabled);
        quota.setEnabled(bEnabled);

        orCheck.setEnabled(bEnabled);
        ntCheck.setEnabled(bEnabled);
        nvCheck.setEnabled(bEnabled);
        npCheck.setEnabled(bEnabled);
        quCheck.setEnabled(bEnabled);
        ncCheck.setEnabled(bEnabled);
        ocCheck.setEnabled(bEnabled);

    }

}
