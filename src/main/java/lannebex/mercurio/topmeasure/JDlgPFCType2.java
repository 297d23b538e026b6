/*
 * Computes a new point from an existing one by applying measured angle offsets through a native
 * offset calculator. The calculator handle is created when the activity object is built and
 * deleted in onExit. onCreate reads the station handle, the source point (punPfc), the theme name,
 * the orientation flag and the code-data handle from the intent. When punPfc is non-zero, it sets
 * the calculator's reference values and point. Each accepted epoch feeds its longitude and
 * altitude to the calculator as offset angles, shows the computed angles and distance, and enables
 * memorize. Memorize points the calculator at the new point, runs the final calculation, saves
 * temp files and returns RESULT_OK; cancel returns RESULT_CANCELED. Both results carry the code
 * data.
 */
package lannebex.mercurio.topmeasure;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgPFCType2 extends BaseCommActivity
{
    /**
     * Shows the epoch's altitude; verticalAngle shows its longitude.
     */
    GStaticTSAngle horizontalAngle;
    GStaticTSAngle verticalAngle;

    GStaticTSAngle batchPointAngleO;
    GStaticTSAngle batchPointAngleV;
    GStaticTSDist batchPointDist;
    GStaticTSAngle calcPointAngleO;
    GStaticTSAngle calcPointAngleV;
    GStaticTSDist calcPointDist;

    Button measureButton;
    Button prismHeightButton;
    Button memorizeButton;
    Button cancelButton;

    JFragCodePFC codeFragment;

    long currentStation;

    /**
     * Source point handle; 0 leaves the calculator without a point and keeps measure disabled.
     */
    long punPfc;

    boolean oriMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        String themeName = "";
        long vCodeTmpdata = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_pfctype2);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        horizontalAngle = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblAngOriz);
        verticalAngle = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblAngVert);

        measureButton = (Button) findViewById(R.id.acqtopopfctype2_btnMis);
        batchPointAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblPntBat_AngO);
        batchPointAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblPntBat_AngV);
        batchPointDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype2_lblPntBat_Dist);
        calcPointAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblPntCalc_AngO);
        calcPointAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype2_lblPntCalc_AngV);
        calcPointDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype2_lblPntCalc_Dist);
        prismHeightButton = (Button) findViewById(R.id.acqtopopfctype2_btnPrismHeight);
        memorizeButton = (Button) findViewById(R.id.acqtopopfctype2_btnMem);
        cancelButton = (Button) findViewById(R.id.acqtopopfctype2_btnCancel);

        measureButton.setOnClickListener(measureClickListener);
        prismHeightButton.setOnClickListener(prismHeightClickListener);
        memorizeButton.setOnClickListener(memorizeClickListener);
        cancelButton.setOnClickListener(cancelClickListener);


        // The intent is kept across recreation, so its extras are read on every create.
        {
            // No saved state is read, so code data also comes from the intent on every create
            // rather than from the fragment.
            currentStation = getIntent().getLongExtra("pCurSta", 0);

            punPfc = getIntent().getLongExtra("pPunPFC", 0);

            themeName = getIntent().getStringExtra("sThemeName");

            oriMode = getIntent().getBooleanExtra("bOriMode", true);

            vCodeTmpdata = getIntent().getLongExtra("vCodeTmpdata", 0);
        }

        FragmentManager fm = getFragmentManager();
        codeFragment = (JFragCodePFC) fm.findFragmentById(R.id.acqtopopfctype2_fragmentCode);

        // initialize the code fragment, giving the fragment itself all the data
        // necessary for initialization (from caller)
        codeFragment.loadPoint(false, punPfc, themeName, vCodeTmpdata, 0, 0);

        long pStTopo = NativeLibGmw8flce.GetStrumentiTop();

        // enable after "new orientation" IF a strument is present that does not need preparation
        boolean enable = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStTopo);
        measureButton.setEnabled(enable);

        // The calculator is configured only inside this branch, which also leaves measure enabled.
        // With punPfc 0 no epoch can be requested from this screen.
        if(punPfc != 0)
        {
            NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(NativeLibGmw8flce.GetUserProf());

            // load up "current" point values

            batchPointAngleO.setValue(NativeLibGmw3dtlc.Pun_GetDato2(punPfc));
            // Dato2 fills O, Dato1 V and Dato0 the distance. Dato2 and Dato1 reappear in the
            // memorize note.
            batchPointAngleV.setValue(NativeLibGmw3dtlc.Pun_GetDato1(punPfc));
            batchPointDist.setValue(NativeLibGmw3dtlc.Pun_GetDato0(punPfc));

            // CONFIGURA IL CALCOLATORE DI PUNTO

            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            // The reference values must be set from the library and station before the point. The
            // getters in onEpochProcessed depend on both.
            NativeLibGmw4uclc.CCalcOffsetPun_SetValRiferim(offsetCalcHandle, pLibCmp, currentStation);
             NativeLibGmw4uclc.CCalcOffsetPun_SetPunto(offsetCalcHandle, punPfc);
        }
        else
            measureButton.setEnabled(false);

        // prism height update
        updatePrismHeightLabel();

        // Stays disabled until the calculator has produced values for an accepted epoch.
        memorizeButton.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores nothing extra; onCreate re-reads the intent instead.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A field initializer, so the handle exists before onCreate uses it. It belongs to this
     * activity until onExit deletes it.
     */
    long offsetCalcHandle = NativeLibGmw4uclc.CCalcOffsetPun_Create();

    @Override
    protected void onExit()
    {
        // Deleted before super.onExit, after which the handle must not be used.
        NativeLibGmw4uclc.CCalcOffsetPun_Delete(offsetCalcHandle);

        super.onExit();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        switch (requestCode) {
            // Same request code as prismHeightClickListener. The result code is ignored, so the
            // prism height is reapplied to punPfc after any return.
            case 16072:
                updatePrismHeightLabel();

                if( punPfc != 0 )
                {
                    NativeLibGmw3dtlc.Pun_SetAltPrisma(punPfc, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
                    long libCmp = NativeLibGmw8flce.GetLibCmp();
                    NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punPfc, true, libCmp);
                }
                break;
        }

        // always call super, in case we need to process stuff there
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEpochProcessed() {
        super.onEpochProcessed();

        long pStTopo = NativeLibGmw8flce.GetStrumentiTop();

        // Non-zero flags drop the epoch with no display change.
        if( m_oEpochData.flags != 0 )
        {
            // Errore strumento
            return; // nothing more to do
        }

        // Status 2 is accepted, and status 1 only when data cannot be requested from the
        // instrument. For example, status 1 with DataCanBeRequested true is ignored.
        boolean isFromCalc = ((m_oEpochData.status == 2) ||
                            ((m_oEpochData.status == 1) && (!NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested( pStTopo)))
                            ? true : false);

        if ( isFromCalc)
        {
            NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(NativeLibGmw8flce.GetUserProf());

            horizontalAngle.setValue(m_oEpochData.altitude);
            verticalAngle.setValue(m_oEpochData.longitude);

            // CALCOLA IL PUNTO

            NativeLibGmw4uclc.CCalcOffsetPun_SetOffsetAngoli(offsetCalcHandle, m_oEpochData.longitude, m_oEpochData.altitude);

            // These getters run after the offsets are set, so they reflect this epoch. The offsets
            // are passed longitude first, then altitude.
            calcPointAngleO.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetAngOCalc(offsetCalcHandle));
            calcPointAngleV.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetAngVCalc(offsetCalcHandle));
            calcPointDist.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetDiInCalc(offsetCalcHandle));

            // The calculator keeps these last offsets, and memorize's final calculation reuses
            // them.
            memorizeButton.setEnabled(true);
        }
    }

    ThrottledClickListener measureClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
        }
    };

    ThrottledClickListener prismHeightClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            Intent intent = new Intent(JDlgPFCType2.this, JDlgPrismHeight.class);
            startActivityForResult(intent, 16072);
        }
    };

    ThrottledClickListener memorizeClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // delegate to frag
            String name = codeFragment.getNameText();

            // An empty name stops with an error toast before any native object is created.
            if( name.isEmpty() )
            {
                Toast t = CustomToast.makeErrorToast(JDlgPFCType2.this, R.string.ToastMsgNoName, Toast.LENGTH_LONG);
                t.show();
                return;
            }

            // A true return from commitNewCode ends the handler without storing anything.
            if( codeFragment.commitNewCode() )
                return;

            codeFragment.validateCodeName();

            long lcm = NativeLibGmw8flce.GetLibCmp();

            // Created before the point is added and deleted just before finish; no return lies
            // between.
            long pSourceIdProvider = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(lcm));

            // Calcola punto su sta
            long pPun = NativeLibGmw3dtlc.LibCmp_AddPunFromPun(lcm, currentStation, punPfc, true);

            // compute the final offset point on the new point
            NativeLibGmw4uclc.CCalcOffsetPun_SetPunto(offsetCalcHandle, pPun);
            // The calculator's point is switched from punPfc to the new copy first, so the final
            // calculation writes to pPun and leaves the source point unchanged.
            NativeLibGmw4uclc.CCalcOffsetPun_CalcFinalePunto(offsetCalcHandle);

            // aggiunge i dati del punto di partenza nelle note

            String notePrefix = NativeLibGmw2dtgn.Egn_GetNote(pPun);
            // The note is built as the existing note, a newline, the O label resource, the source
            // Dato2 angle, the V label resource, the source Dato1 angle and a final newline.
            notePrefix = notePrefix + "\n" + getResources().getString(R.string.acqtopopfctype2_notapfc2_rowa);
            String vertLabel = getResources().getString(R.string.acqtopopfctype2_notapfc2_rowb);

            NativeLibGmw2dtgn.Egn_SetNote(pPun,  notePrefix + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato2(punPfc)) + vertLabel + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato1(punPfc)) +  "\n");

            // inserimento codici

            int countCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(codeFragment.getCodeTmpData());
            // Codes are copied in vector order; a size of 0 adds none.
            for( int i = 0; i < countCodes; i++ )
            {
                NativeLibGmw2dtgn.Egn_AddCode(pPun,
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(codeFragment.getCodeTmpData(), i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(codeFragment.getCodeTmpData(), i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(codeFragment.getCodeTmpData(), i));
            }

            // Runs only when bOriMode was false, storing the entered name on the station.
            if( !oriMode)
            {
                NativeLibGmw3dtlc.Sta_SetStrProgr(currentStation, name );
            }

            // Salva file .tmp
            NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm( lcm, currentStation);
            // Station and point temp files are written before the sentinel is released.
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm( lcm, pPun);

            NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceIdProvider);

            Intent intent = new Intent();
            // Returns the source handle as passed in, together with the fragment's code data.
            intent.putExtra("pPunPFC", punPfc);
            intent.putExtra("vCodeTmpdata", codeFragment.getCodeTmpData());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    ThrottledClickListener cancelClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Cancel still returns the fragment's code data so the caller keeps edits.
            Intent intent = new Intent();
            intent.putExtra("vCodeTmpdata", codeFragment.getCodeTmpData());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private void updatePrismHeightLabel()
    {
        // Shows the archive's current height only, while the point receives height plus offset in
        // onActivityResult.
        String altPrismString = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
        prismHeightButton.setText(altPrismString);
    }
}
