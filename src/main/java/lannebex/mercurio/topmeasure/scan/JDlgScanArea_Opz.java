package lannebex.mercurio.topmeasure.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

/**
 * First wizard step. It chooses whether the steps are angles or distances and sets the horizontal
 * and vertical step values. It owns three native measurement handles, one per point A, B and C,
 * which the plane step fills.
 */
public class JDlgScanArea_Opz extends TopScanWizard
{
    RadioGroup modeGroup;
    GEditMultiType horizontalStep;
    GEditMultiType verticalStep;

    private long[] measureHandles = null;

    public JDlgScanArea_Opz()
    {
        // The handles are allocated when the activity is constructed. They are freed in
        // finishWithResult(boolean), or in onDestroy() if that has not run.
        measureHandles = new long[3];
        for (int i = 0; i < 3; i++)
        {
            measureHandles[i] = NativeLibGmw4uclc.CPosizDaFare_Meas_New();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_scanarea_opz);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        modeGroup = (RadioGroup)findViewById(R.id.acqtoposcanareaopz_radGroup);
        horizontalStep = (GEditMultiType)findViewById(R.id.acqtoposcanareaopz_edtHoriz);
        verticalStep = (GEditMultiType)findViewById(R.id.acqtoposcanareaopz_edtVert);

        // adatto le checkbox al tipo
        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        // The step type is read from the ini only on first creation.
        if (savedInstanceState == null)
        {
            int defaultId;
            if (NativeLibGdk1io.GetBoolValueFromIni("OPZ_SCAN_AREA", "TipoStep", false))
                defaultId = R.id.acqtoposcanareaopz_radDist;
            else
                defaultId = R.id.acqtoposcanareaopz_radAng;
            // The unit type is applied explicitly because RadioGroup.check does not notify the
            // listener when defaultId is already the checked button.
            updateStepType(defaultId);
            modeGroup.check(defaultId);
        }

        loadStepSettings();

        // cambio i testi dei pulsanti
        initButtons();
        // pilotaggio dei pulsanti
        prevButton.setEnabled(false);
    }

    /**
     * Legge dal file .ini i valori degli step e li imposta nelle edit box.
     */
    private void loadStepSettings()
    {
        // Recupero i valori degli step
        double stepHoriz = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN_AREA", "StepOrizzontale", 1.0);
        // Both steps fall back to 1.0 when the key is missing from the ini.
        double stepVert = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN_AREA", "StepVerticale", 1.0);
        horizontalStep.setValue(stepHoriz);
        verticalStep.setValue(stepVert);
    }


    /**
     * Scrive il tipo di passo ed il valore del passo nel file .ini per consentirne un successivo utilizzo.
     */
    private void saveStepSettings()
    {
        // Leggo il tipo di passo scelto e salvo nel file .ini
        boolean bAngular = (modeGroup.getCheckedRadioButtonId() == R.id.acqtoposcanareaopz_radDist);
        // The stored flag is true when the distance step is chosen. onCreate reads it back the
        // same way: true selects the distance radio.
        NativeLibGdk1io.WriteBoolValueInIni("OPZ_SCAN_AREA", "TipoStep", bAngular);

        // Scrivo il valore degli step nel file .ini
        double stepHoriz = horizontalStep.getValue();
        double stepVert = verticalStep.getValue();
        NativeLibGdk1io.WriteDoubleValueInIni("OPZ_SCAN_AREA", "StepOrizzontale", stepHoriz);
        NativeLibGdk1io.WriteDoubleValueInIni("OPZ_SCAN_AREA", "StepVerticale", stepVert);
    }

    /**
     * Listener per il cambio del tipo di impostazione
     */
    RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            updateStepType(checkedId);
        }
    };

    /**
     * Modifica il tipo di unita di misura delle edit box
     * @param checkedId id della radio selezionata
     */
    public void updateStepType(int checkedId)
    {
        NativeLibGdk0lang.enumMeasUnitValue newValue;
        if (checkedId == R.id.acqtoposcanareaopz_radAng)
        {
            newValue = NativeLibGdk0lang.enumMeasUnitValue.eMuvTSAngle;
        }
        else
        {
            newValue =  NativeLibGdk0lang.enumMeasUnitValue.eMuvTSDist;
        }
        horizontalStep.setEditType(newValue);
        verticalStep.setEditType(newValue);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
        {
            // 16240 is the request code used in onNext. This step closes only when the plane step
            // returns RESULT_OK, and it passes that step's bCanceled on. A cancelled result keeps
            // this step open.
            if (requestCode == 16240 && resultCode == RESULT_OK)
            {
                boolean bCanceled = data.getExtras().getBoolean("bCanceled", false);
                finishWithResult(bCanceled);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The back button is disabled in onCreate, so this should never be reached.
     */
    @Override
    protected void onPrev()
    {
        // Non deve mai comparire.
    }

    @Override
    protected void handleBack()
    {
        // Tentativo di uscita chiedendo conferma all'utente
        confirmCancel(true, true);
    }

    @Override
    protected void onNext()
    {
        // controllo che i passi siano diversi da zero ed accettabili
        String sMsgNoPos = getResources().getString(R.string.toast_nopositive);
        // The && stops at the first edit that fails, so only one message is shown.
        if (horizontalStep.checkPositive(sMsgNoPos) && verticalStep.checkPositive(sMsgNoPos))
        {
            saveStepSettings();

            // Creo l'activity con la pianta
            Intent intent = new Intent(this, JDlgScanArea_Piano.class);
            // The handle values are passed on. The plane step writes the acquired points into
            // these same native objects.
            intent.putExtra("vMeasures", measureHandles);
            startActivityForResult(intent, 16240);
        }
    }



    @Override
    protected void finishWithResult()
    {
        finishWithResult(canceled);
    }

    @Override
    protected void onDestroy()
    {
        if (measureHandles != null)
        {
            for (int i = 0; i < 3; i++)
            {
                NativeLibGmw4uclc.CPosizDaFare_Meas_Delete(measureHandles[i]);
            }
            measureHandles = null;
        }
        super.onDestroy();
    }

    /**
     * This frees all three handles. The array is cleared afterwards, so nothing may use them once
     * this has run.
     */
    private void finishWithResult(boolean bCancel)
    {
        // elimino l'oggetto di misura
        for (int i = 0; i < 3; i++)
        {
            NativeLibGmw4uclc.CPosizDaFare_Meas_Delete(measureHandles[i]);
        }
        measureHandles = null;

        Intent intent = new Intent();
        // risultato positivo
        if (!bCancel)
            setResult(RESULT_OK, intent);
            // risultato negativo
        else
            setResult(RESULT_CANCELED, intent);

        finish();
    }
}
