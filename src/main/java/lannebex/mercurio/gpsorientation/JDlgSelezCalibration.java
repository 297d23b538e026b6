/*
 * Chooses how coordinates of the native GPS library's current group are converted, then closes
 * with RESULT_OK carrying the bStaz flag. The base, position and utm choices each append a new
 * entry to the library's conversion list, configure it and attach it to the current group. The
 * wizard choice attaches a new entry and opens an editor for it (request 150); the existing choice
 * opens a selector (request 151). For both, onActivityResult decides whether to finish. The Back
 * key and the home item are not handled by the superclass, so the screen closes through
 * finishWithResult. validCoord tracks whether base coordinates have been seen valid and is
 * re-checked at each epoch end.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgSelezCalibration extends BaseCommActivity {

    Button baseButton;
    Button posButton;
    Button utmButton;
    Button wizardButton;
    Button existProButton;

    /**
     * Native handles for the library and its current group; each conversion entry created here is
     * added to that library's list and attached to that group.
     */
    long libGps;
    long currGrp;
    /**
     * Once true, validCoord stops the checks in onEpochEnd. It survives recreation through the
     * bundle.
     */
    boolean validCoord;

    // Defines a set of click actions
    ThrottledClickListener baseAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {


            // Does nothing when the base coordinates are invalid. Otherwise it builds a conversion
            // around the base: calculated horizontal and vertical kinds with flag false, the local
            // part placed at the base latitude, longitude and elevation, and the height part using
            // the base elevation and the base antenna altitude.
            if (NativeLibGmw3dtgp.GrpGps_AreBaseCoordValid(currGrp)) {

                // Aggiungo la struttura di conversione coordinate.
                int iMemOff;
                // The appended entry's offset is turned into a pointer. These two steps start
                // every choice except the existing-projection one.
                iMemOff = NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(libGps);
                long pConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(libGps, iMemOff);

                NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp, pConvCoord);

                // La Conversione già esiste.
                String[] sProj = new String[1];
                NativeLibGc2cogr.ConvCoord_SetTpProiezOr(pConvCoord, NativeLibGc2cogr.PrHorizKind.eCalcoloPrHoriz.code, false, sProj);

                double latBase = NativeLibGmw3dtgp.GrpGps_GetBaseLat(currGrp);
                double longBase = NativeLibGmw3dtgp.GrpGps_GetBaseLong(currGrp);
                double elevioBase = NativeLibGmw3dtgp.GrpGps_GetBaseElev(currGrp);

                long pConvLocal = NativeLibGc2cogr.ConvCoord_GetConvLocal(pConvCoord);
                NativeLibGc2cogr.ConvLocal_SetTpProiezPlaEx(pConvLocal, 0, latBase, longBase, elevioBase, 0, 0);
                NativeLibGc2cogr.ConvLocal_SetCoeffLatLon(pConvLocal, latBase, longBase, 0.0, 0.0, 1.0, 0);

                NativeLibGc2cogr.ConvCoord_SetTpProiezVr(pConvCoord, NativeLibGc2cogr.PrVertKind.eCalcoloPrVert.code, false, sProj);

                // La Conversione altezze già esiste, inizializzo.
                long pConvAltez = NativeLibGc2cogr.ConvCoord_GetConvAltez(pConvCoord);
                NativeLibGc2cogr.ConvAltez_SetTpProiezPlaEx(pConvAltez, 0, latBase, longBase, elevioBase, 0, 0);

                // The base elevation is passed as the first height coefficient and the antenna
                // altitude as the second.
                double elelvatorZeroOr = elevioBase;
                double elevationOperator = NativeLibGmw3dtgp.GrpGps_GetBaseAltAnt(currGrp);
                NativeLibGc2cogr.ConvAltez_SetCoeffAltezza(pConvAltez, elelvatorZeroOr, elevationOperator, 0);

                // Annullo le coordinate di riferimento
                NativeLibGmw2dtgn.Egn_SetCoord(currGrp, 0, 0, 0);

                // Salva la struttura
                if (NativeLibGmw3dtgp.GrpGps_IsCdElabValid(currGrp)) {
                    // The group is saved and notified, and the dialog closed, only when the
                    // elaboration code is valid. Otherwise the new entry stays attached and the
                    // dialog stays open.
                    NativeLibGmw3dtgp.LibGps_SaveTmpGrpGps(libGps, currGrp);
                    NativeLibGmw3dtgp.GrpGps_doOnConvCoordChanged(currGrp);
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Uses calculated horizontal and vertical kinds, both with flag true, and clears the group's
     * coordinates through Egn_AnnullaCoor. onCreate disables this button when the group already
     * has points.
     */
    ThrottledClickListener posAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Aggiungo la struttura di conversione coordinate.
            int iMemOff;
            iMemOff = NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(libGps);
            long pConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(libGps, iMemOff);
            String[] sProj = new String[1];

            NativeLibGc2cogr.ConvCoord_SetTpProiezOr(pConvCoord, NativeLibGc2cogr.PrHorizKind.eCalcoloPrHoriz.code, true, sProj);

            NativeLibGc2cogr.ConvCoord_SetTpProiezVr(pConvCoord, NativeLibGc2cogr.PrVertKind.eCalcoloPrVert.code, true, sProj);

            NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp, pConvCoord);

            NativeLibGmw2dtgn.Egn_AnnullaCoor(currGrp);

            finishWithResult();

        }
    };

    /**
     * Uses the map horizontal kind with flag true and the ellipsoid vertical kind with flag false.
     * The group's coordinates are left as they are, unlike in the base and position choices.
     */
    ThrottledClickListener utmAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Aggiungo la struttura di conversione coordinate.
            int iMemOff;
            iMemOff = NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(libGps);
            long pConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(libGps, iMemOff);
            String[] sProj = new String[1];

            NativeLibGc2cogr.ConvCoord_SetTpProiezOr(pConvCoord, NativeLibGc2cogr.PrHorizKind.eMappaPrHoriz.code, true, sProj);

            NativeLibGc2cogr.ConvCoord_SetTpProiezVr(pConvCoord, NativeLibGc2cogr.PrVertKind.eEllissoidePrVert.code, false, sProj);

            NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp, pConvCoord);

            finishWithResult();
        }
    };

    /**
     * The entry is attached before the editor opens, and its pointer is passed as pConvCoordUsed.
     * The handler for request 150 either keeps it or detaches and deletes it.
     */
    ThrottledClickListener wizardAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Aggiungo comunque la struttura di conversione coordinate.
            int iMemOff;
            iMemOff = NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(libGps);
            long pConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(libGps, iMemOff);

            NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp, pConvCoord);

			// Lancio l'editor come sottofinestra...
            Intent intentNext = new Intent(JDlgSelezCalibration.this, JDlgUserCalibrationMain.class);
            intentNext.putExtra("pConvCoordUsed", pConvCoord);
            startActivityForResult(intentNext, 150);
        }
    };

    ThrottledClickListener existProAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Lancio la selezione come sottofinestra...
            Intent intentNext = new Intent(JDlgSelezCalibration.this, JDlgSelezConvCoord.class);
            intentNext.putExtra("bOnlySel", true);
            startActivityForResult(intentNext, 151);
        }
    };


    /**
     * Read from the bStaz intent extra on every creation and returned unchanged in the result.
     */
    boolean stazMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_selezcalibr);

        baseButton = (Button)findViewById(R.id.selezcalibr_btnBase);
        posButton = (Button)findViewById(R.id.selezcalibr_btnPos);
        utmButton = (Button)findViewById(R.id.selezcalibr_btnUtm);
        wizardButton = (Button)findViewById(R.id.selezcalibr_btnWizard);
        existProButton = (Button)findViewById(R.id.selezcalibr_btnExistPro);

        if (savedInstanceState == null) {
            // The library, group and bStaz flag are read on a fresh start and again on recreation.
            libGps = NativeLibGmw8flce.GetLibGps();
            currGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGps);
            validCoord = false;

            stazMode = getIntent().getBooleanExtra("bStaz", false);
        }else {
            libGps = NativeLibGmw8flce.GetLibGps();
            currGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGps);
            stazMode = getIntent().getBooleanExtra("bStaz", false);
            validCoord = savedInstanceState.getBoolean("bValidCoord");
        }

        // Base starts enabled only if the group already has valid base coordinates; onEpochEnd can
        // enable it later.
        baseButton.setEnabled(NativeLibGmw3dtgp.GrpGps_AreBaseCoordValid(currGrp));
        baseButton.setOnClickListener(baseAction);
        posButton.setOnClickListener(posAction);
        utmButton.setOnClickListener(utmAction);
        wizardButton.setOnClickListener(wizardAction);
        existProButton.setOnClickListener(existProAction);

        // The group's index in the library is written into iGrp[0]. If that group already has
        // points, the position choice is disabled.
        int[] iGrp = new int[1];
        NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(libGps, currGrp, iGrp);

        if (NativeLibGmw3dtgp.LibGps_GetPunArSize(libGps, iGrp[0]) > 0) {
            posButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("bValidCoord", validCoord);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is not passed to the superclass, so the default back handling that would close the
        // screen does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {

                // The home item is likewise not passed on, so it does not leave the screen.
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // On OK the group is notified and the dialog finishes. On any other result the group's
        // conversion is set to 0 and the last list entry is deleted. That is the entry
        // wizardAction appended; for example, with 3 entries before the wizard, the count is 4 and
        // index 3 is removed.
        if (requestCode == 150) {
            if (resultCode == RESULT_OK) {

                NativeLibGmw3dtgp.GrpGps_doOnConvCoordChanged(currGrp);
                finishWithResult();

            } else {

                NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp,0);
                int iNuConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(libGps);
                if (iNuConvCoord > 0)
                    NativeLibGmw3dtgp.LibGpsListCC_DelConvCo(libGps, iNuConvCoord - 1);
            }
        }

        // A missing bSelConvCo extra yields 0, which is then set as the group's conversion.
        if (requestCode == 151 && resultCode == RESULT_OK) {

            long pConvCoord  = data.getLongExtra("bSelConvCo", 0);
            NativeLibGmw3dtgp.GrpGps_SetConvCoord(currGrp, pConvCoord);

            finishWithResult();
        }
    }

    @Override
    public void onEpochEnd() {
        super.onEpochEnd();

        // While base coordinates have not yet been seen valid, each epoch re-checks them and
        // updates the base button. validCoord starts false on a fresh start, so the first epoch
        // recomputes it even if onCreate enabled the button.
        if (!validCoord) {
            validCoord = NativeLibGmw3dtgp.GrpGps_AreBaseCoordValid(currGrp);
            baseButton.setEnabled(validCoord);
        }
    }

    /**
     * Every closing path that reports success goes through here, returning the bStaz flag with
     * RESULT_OK.
     */
    private void finishWithResult() {

        Intent resultData = new Intent();
        resultData.putExtra("bStaz", stazMode);
        setResult(RESULT_OK, resultData);

        finish();
    }
}
