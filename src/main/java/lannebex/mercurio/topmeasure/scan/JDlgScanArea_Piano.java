/*
 * Collects three reference points, A, B and C, for the scan area and then opens the confirmation
 * step. The caller passes an array of three native measure handles as "vMeasures"; every point
 * entered here is written into those handles and marked valid, and the array is saved in the
 * instance state and forwarded unchanged to JDlgScanArea_Rett. A point can be measured by the
 * instrument, picked from the job tree or picked from the current station's last points. Each
 * button first stores its slot in activePoint. The result then comes back through onActivityResult
 * or onEpochProcessed and lands in setPointValues, which fills that slot and resets activePoint. A
 * two-point checkbox lets the step go on without C.
 */
package lannebex.mercurio.topmeasure.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgPFCLastPnts;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgScanArea_Piano extends TopScanWizard
{
    private TextView vertLabelA;
    private TextView vertLabelB;
    private TextView vertLabelC;
    private GStaticTSAngle horizAngleA;
    private GStaticTSAngle vertAngleA;
    private GStaticTSDist distA;
    private GStaticTSAngle horizAngleB;
    private GStaticTSAngle vertAngleB;
    private GStaticTSDist distB;
    private GStaticTSAngle horizAngleC;
    private GStaticTSAngle vertAngleC;
    private GStaticTSDist distC;

    private ImageButton measureButtonA;
    private ImageButton selectButtonA;
    private ImageButton lastPointButtonA;
    private ImageButton measureButtonB;
    private ImageButton selectButtonB;
    private ImageButton lastPointButtonB;
    private ImageButton measureButtonC;
    private ImageButton selectButtonC;
    private ImageButton lastPointButtonC;
    private CheckBox twoPointsCheck;

    /**
     * Native handle of the job's current station, read once in onCreate and passed to the
     * last-points dialog as "pCurSta".
     */
    private long currentStation = 0;

    /**
     * Native scan-area calculator created in onNext, handed to the next step as "pCalcScanArea"
     * and deleted here in onNext or onExit; 0 means none exists yet.
     */
    private long scanAreaCalc = 0;

    /**
     * Slot (0 = A, 1 = B, 2 = C) that the next measurement or selection fills; -1 means no request
     * is pending, and results that arrive then are dropped.
     */
    private int activePoint = -1;

    /**
     * The three measure handles owned by the caller; this class reads and writes them but never
     * deletes them, so their lifetime follows the caller.
     */
    private long[] measures = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_scanarea_piano);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        vertLabelA = findViewById(R.id.acqtoposcanareapiano_lblVertA);
        horizAngleA = findViewById(R.id.acqtoposcanareapiano_txtAngO_A);
        vertAngleA = findViewById(R.id.acqtoposcanareapiano_txtAngV_A);
        distA = findViewById(R.id.acqtoposcanareapiano_txtDist_A);
        vertLabelB = findViewById(R.id.acqtoposcanareapiano_lblVertB);
        horizAngleB = findViewById(R.id.acqtoposcanareapiano_txtAngO_B);
        vertAngleB = findViewById(R.id.acqtoposcanareapiano_txtAngV_B);
        distB = findViewById(R.id.acqtoposcanareapiano_txtDist_B);
        vertLabelC = findViewById(R.id.acqtoposcanareapiano_lblVertC);
        horizAngleC = findViewById(R.id.acqtoposcanareapiano_txtAngO_C);
        vertAngleC = findViewById(R.id.acqtoposcanareapiano_txtAngV_C);
        distC = findViewById(R.id.acqtoposcanareapiano_txtDist_C);
        measureButtonA = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnMis_A);
        selectButtonA = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnSel_A);
        lastPointButtonA = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnLastPnt_A);
        measureButtonB = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnMis_B);
        selectButtonB = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnSel_B);
        lastPointButtonB = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnLastPnt_B);
        measureButtonC = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnMis_C);
        selectButtonC = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnSel_C);
        lastPointButtonC = (ImageButton)findViewById(R.id.acqtoposcanareapiano_btnLastPnt_C);
        twoPointsCheck = (CheckBox)findViewById(R.id.acqtoposcanareapiano_chk2Pnts);

        // Each listener only stores its slot in activePoint and starts the request, so the slot
        // must be set before the result arrives.
        measureButtonA.setOnClickListener(measureClickA);
        selectButtonA.setOnClickListener(selectClickA);
        lastPointButtonA.setOnClickListener(lastPointClickA);
        measureButtonB.setOnClickListener(measureClickB);
        selectButtonB.setOnClickListener(selectClickB);
        lastPointButtonB.setOnClickListener(lastPointClickB);
        measureButtonC.setOnClickListener(measureClickC);
        selectButtonC.setOnClickListener(selectClickC);
        lastPointButtonC.setOnClickListener(lastPointClickC);
        twoPointsCheck.setOnCheckedChangeListener(twoPointsListener);

        // cambio i testi dei pulsanti
        initButtons();

        // recupero le misure passate dal chiamante
        if (savedInstanceState == null)
        {
            // On a first start the handles come from the caller's intent extra.
            measures = getIntent().getLongArrayExtra("vMeasures");
        }
        else
        {
            // After recreation the same handle values come back from the bundle written in
            // onSaveInstanceState, so the points already entered are kept.
            measures = savedInstanceState.getLongArray("vMeasures");
        }
        // The last points are listed for the job's current station, which the scan area needs.
        currentStation = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());

        // Pilotaggio pulsanti
        boolean canRequest = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(NativeLibGmw8flce.GetStrumentiTop());
        // All nine point buttons depend on the instrument accepting data requests;
        // updateTwoPointsState later recomputes the C buttons.
        lastPointButtonA.setEnabled(canRequest);
        measureButtonA.setEnabled(canRequest);
        selectButtonA.setEnabled(canRequest);
        lastPointButtonB.setEnabled(canRequest);
        measureButtonB.setEnabled(canRequest);
        selectButtonB.setEnabled(canRequest);
        lastPointButtonC.setEnabled(canRequest);
        measureButtonC.setEnabled(canRequest);
        selectButtonC.setEnabled(canRequest);

        // Valori di inizializzazione
        double horizA = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(measures[0]);
        double vertA = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(measures[0]);
        double distA = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(measures[0]);
        double horizB = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(measures[1]);
        double vertB = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(measures[1]);
        double distB = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(measures[1]);
        double horizC = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(measures[2]);
        double vertC = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(measures[2]);
        double distC = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(measures[2]);

        // The fields show whatever the handles already hold, so returning to this step redisplays
        // the earlier points.
        this.horizAngleA.setValue(horizA);
        this.vertAngleA.setValue(vertA);
        this.distA.setValue(distA);
        this.horizAngleB.setValue(horizB);
        this.vertAngleB.setValue(vertB);
        this.distB.setValue(distB);
        this.horizAngleC.setValue(horizC);
        this.vertAngleC.setValue(vertC);
        this.distC.setValue(distC);

        // A and B valid with C invalid is the state the two-point option leaves behind, so the
        // checkbox is restored from the handles.
        if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[0]) && NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[1]) && !NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[2]))
        {
            twoPointsCheck.setChecked(true);
        }
        // Called directly because setChecked fires the listener only on a change; this also sets
        // the C fields and the Next button on every start.
        updateTwoPointsState();
    }

    /**
     * Elimina la calcolatrice tipo ScanArea
     */
    @Override
    protected void onExit()
    {
        // Deletes the calculator left by the last onNext, if there is one.
        if (scanAreaCalc != 0)
        {
            NativeLibGmw4uclc.CCalcScanAreaP_Delete(scanAreaCalc);
        }
        super.onExit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the handle values so that a recreated activity reads the same native measures.
        outState.putLongArray("vMeasures", measures);
    }


    // ----------------------------------------------------------------------------------------------------
    // Programma ed activity
    // ----------------------------------------------------------------------------------------------------

    ThrottledClickListener measureClickA = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            // Only sends the distance request; the reply is applied in onEpochProcessed, which
            // reads activePoint to choose slot A.
            activePoint = 0;
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
        }
    };
    ThrottledClickListener selectClickA = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            // The chosen point comes back in onActivityResult with request code 16101.
            activePoint = 0;
            startSelectPoint();
        }
    };
    ThrottledClickListener lastPointClickA = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            // The chosen point comes back in onActivityResult with request code 16102.
            activePoint = 0;
            openLastPoints();
        }
    };
    ThrottledClickListener measureClickB = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 1;
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
        }
    };
    ThrottledClickListener selectClickB = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 1;
            startSelectPoint();
        }
    };
    ThrottledClickListener lastPointClickB = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 1;
            openLastPoints();
        }
    };
    ThrottledClickListener measureClickC = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 2;
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
        }
    };
    ThrottledClickListener selectClickC = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 2;
            startSelectPoint();
        }
    };
    ThrottledClickListener lastPointClickC = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            activePoint = 2;
            openLastPoints();
        }
    };
    CheckBox.OnCheckedChangeListener twoPointsListener = new CheckBox.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateTwoPointsState();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
        {
            // Ritorno dalla selezione di un punto
            if (requestCode == 16101 && resultCode == RESULT_OK)
            {
                // Point picked from the job tree; a missing "pEgnSel" yields 0, which applyPoint
                // ignores.
                long pEgnSel = data.getLongExtra("pEgnSel", 0);
                applyPoint(pEgnSel);
            }
            else if (requestCode == 16102 && resultCode == RESULT_OK)
            {
                // Point picked from the station's last points; it is handled the same way as a
                // tree pick.
                long pEgnSel = data.getLongExtra("pEgnSel", 0);
                applyPoint(pEgnSel);
            }
            else if (requestCode == 16103 && resultCode == RESULT_OK)
            {
                // Return from the confirmation step; its "bCanceled" flag is passed to
                // confirmCancel with false as the first argument.
                boolean bCanceled = data.getExtras().getBoolean("bCanceled", false);
                confirmCancel(false, bCanceled);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void applyPoint(long pEgnSel)
    {
        // A zero handle changes nothing, not even activePoint, so the slot stays pending.
        if (pEgnSel == 0)
            return;
        // Leggo i valori del punto selezionato
        double angOriz = NativeLibGmw3dtlc.Pun_GetAngOriz(pEgnSel);
        double angVert = NativeLibGmw3dtlc.Pun_GetAngVert(pEgnSel);
        double dist = NativeLibGmw3dtlc.Pun_GetDistInc(pEgnSel);
        String vertName = NativeLibGmw2dtgn.Egn_GetNome(pEgnSel);
        setPointValues(angOriz, angVert, dist, vertName);
    }

    protected void setPointValues(double angOriz, double angVert, double dist, String vertName)
    {
        // Updates the labels of the slot in activePoint; with -1 no case matches and nothing is
        // shown.
        switch (activePoint)
        {
            case 0:
                this.horizAngleA.setValue(angOriz);
                this.vertAngleA.setValue(angVert);
                this.distA.setValue(dist);
                this.vertLabelA.setText(vertName);
                break;
            case 1:
                this.horizAngleB.setValue(angOriz);
                this.vertAngleB.setValue(angVert);
                this.distB.setValue(dist);
                this.vertLabelB.setText(vertName);
                break;
            case 2:
                this.horizAngleC.setValue(angOriz);
                this.vertAngleC.setValue(angVert);
                this.distC.setValue(dist);
                this.vertLabelC.setText(vertName);
                break;
        }
        if (activePoint != -1)
        {
            // Copies the values into the slot's native measure and marks it valid;
            // updateConfirmEnabled and the next step rely on that flag.
            NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(measures[activePoint], angOriz);
            NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(measures[activePoint], angVert);
            NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(measures[activePoint], dist);
            NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(measures[activePoint], true);
        }
        // Clears the pending slot so that a later epoch with no button press is ignored.
        activePoint = -1;
        updateConfirmEnabled();
    }

    @Override
    public void onEpochProcessed()
    {
        super.onEpochProcessed();

        // controlla il risultato
        if (m_oEpochData.flags != 0)
            return;

        // Misura ricevuta: imposto i valori sul punto attivo
        if (m_oEpochData.status == 1)
        {
            // Only epochs with zero flags and status 1 get this far; with no pending slot the
            // default case returns before any value is written.
            int idString;
            switch (activePoint)
            {
                case 0:
                    idString = R.string.acqtoposcanareapiano_lblVertA;
                    break;
                case 1:
                    idString = R.string.acqtoposcanareapiano_lblVertB;
                    break;
                case 2:
                    idString = R.string.acqtoposcanareapiano_lblVertC;
                    break;
                default:
                    return;
            }

            String vertName = getResources().getString(idString);
            // A measured point takes the fixed A, B or C label text instead of a point name, and
            // the epoch's altitude, longitude and latitude fields fill the horizontal angle,
            // vertical angle and distance parameters in that order.
            setPointValues(m_oEpochData.altitude, m_oEpochData.longitude, m_oEpochData.latitude, vertName);
        }
    }
    /**
     * Abilita o disabilita il pulsante di conferma
     */
    private void updateConfirmEnabled()
    {
        boolean enabled = true;
        // A and B must always be valid, and C too unless the two-point box is checked. Example: A
        // and B valid, C invalid, box unchecked gives a disabled Next; checking the box enables
        // it.
        if (!NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[0]) || !NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[1]))
        {
            enabled = false;
        }
        if (enabled && !twoPointsCheck.isChecked() && !NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[2]))
        {
            enabled = false;
        }
        nextButton.setEnabled(enabled);
    }
    /**
     * Abilita o disabilita i campi relativi al terzo punto in base al check dei due punti
     */
    private void updateTwoPointsState()
    {
        boolean canRequest = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(NativeLibGmw8flce.GetStrumentiTop());
        // When true, point C takes part; its buttons also need the instrument to accept requests.
        boolean value = !twoPointsCheck.isChecked();

        horizAngleC.setEnabled(value);
        vertAngleC.setEnabled(value);
        distC.setEnabled(value);

        lastPointButtonC.setEnabled(value && canRequest);
        measureButtonC.setEnabled(value && canRequest);
        selectButtonC.setEnabled(value && canRequest);

        if (value == false)
        {
            // Marks C invalid in its native measure so that the next step, which receives the same
            // handles, sees only two points, and writes 1.7e200 into the three C fields.
            NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(measures[2], false);
            horizAngleC.setValue(1.7e200);
            vertAngleC.setValue(1.7e200);
            distC.setValue(1.7e200);
        }
        updateConfirmEnabled();
    }

    // ----------------------------------------------------------------------------------------------------
    // Navigazione
    // ----------------------------------------------------------------------------------------------------

    @Override
    protected void onNext()
    {
        // Leaves only when updateConfirmEnabled allowed it, so the next step always gets valid A
        // and B handles.
        if (nextButton.isEnabled())
        {
            // Deletes the calculator from an earlier visit to the next step before making a new
            // one, so only one exists at a time.
            if (scanAreaCalc != 0)
            {
                NativeLibGmw4uclc.CCalcScanAreaP_Delete(scanAreaCalc);
            }
            scanAreaCalc = NativeLibGmw4uclc.CCalcScanAreaP_New();

            // Richiamo la videata di conferma
            Intent intent = new Intent(this, JDlgScanArea_Rett.class);
            intent.putExtra("vMeasures", measures);
            intent.putExtra("pCalcScanArea", scanAreaCalc);
            startActivityForResult(intent, 16103);
        }
    }


    /**
     * Torna alla videata precedente con risultato annullato
     */
    @Override
    protected void onPrev()
    {
        // Leaves the measure handles as they are; the caller still owns them and any points
        // already written stay in them.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    // ----------------------------------------------------------------------------------------------------
    // Funzioni di Supporto
    // ----------------------------------------------------------------------------------------------------

    /**
     * Chiama l'activity per la selezione di un punto tra quelli presenti nella tree della commessa.
     */
    protected void startSelectPoint()
    {
        Intent intent = new Intent(this, JDlgSelPunTree.class);
        // The selected point comes back as "pEgnSel" under request code 16101.
        startActivityForResult(intent, 16101);
    }

    /**
     * Chiama l'activity per la selezione tra gli ultimi punti della stazione corrente
     */
    protected void openLastPoints()
    {
        Intent intent = new Intent(this, JDlgPFCLastPnts.class);
        // Restricts the list to the station read in onCreate; the pick returns under request code
        // 16102.
        intent.putExtra("pCurSta", currentStation);

        startActivityForResult(intent, 16102);
    }
}
