/*
 * Lets the user take a new horizontal angle on an existing point and store it as a new point on
 * the current station. onCreate reads the station handle, the source point handle (punPfc), a
 * theme name, the orientation flag and a code-data handle, either from the saved state or from the
 * launching intent. It passes them to the code fragment and shows the source point's values. The
 * measure button asks the instrument for an angle, and onEpochProcessed shows the accepted reading
 * and enables memorize. Memorize builds the new point, saves temporary files and returns
 * RESULT_OK; cancel returns RESULT_CANCELED. Both results carry the fragment's code data.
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
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgPFCType1 extends BaseCommActivity
{
    /**
     * Receives each accepted epoch's altitude value. Memorize later parses this label's text, so
     * the label must be filled before memorize can run.
     */
    GStaticTSAngle newAngleHoriz;

    /**
     * The "batch" labels show the source point as loaded. The "calc" labels show the preview built
     * in onEpochProcessed.
     */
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

    /**
     * Native handle of the station passed in as pCurSta. Memorize uses it to create the new point,
     * to read the station coordinates and to save the station temp file.
     */
    long currentStation;

    /**
     * Native handle of the source point; 0 means no point. With 0 the measure button stays
     * disabled, the batch labels stay empty and a prism-height change is not applied.
     */
    long punPfc;

    /**
     * Defaults to true when the key is absent. When false, memorize writes the entered name as the
     * station's progressive string.
     */
    boolean oriMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        String themeName = "";
        long vCodeTmpdata = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_pfctype1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        newAngleHoriz = (GStaticTSAngle) findViewById(R.id.acqtopopfctype1_lblNewAngHoriz);
        measureButton = (Button) findViewById(R.id.acqtopopfctype1_btnMis);
        batchPointAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype1_lblPntBat_AngO);
        batchPointAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype1_lblPntBat_AngV);
        batchPointDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype1_lblPntBat_Dist);
        calcPointAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype1_lblPntCalc_AngO);
        calcPointAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype1_lblPntCalc_AngV);
        calcPointDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype1_lblPntCalc_Dist);
        prismHeightButton = (Button) findViewById(R.id.acqtopopfctype1_btnPrismHeight);
        memorizeButton = (Button) findViewById(R.id.acqtopopfctype1_btnMem);
        cancelButton = (Button) findViewById(R.id.acqtopopfctype1_btnCancel);

        measureButton.setOnClickListener(measureClickListener);
        prismHeightButton.setOnClickListener(prismHeightClickListener);
        memorizeButton.setOnClickListener(memorizeClickListener);
        cancelButton.setOnClickListener(cancelClickListener);


        // On a restored instance the values stored by onSaveInstanceState are read back. With
        // punPfc at 0 the measure button is disabled below.
        if (savedInstanceState != null) {
            // restored instance: values come from the saved state
            currentStation = savedInstanceState.getLong("pCurSta", 0);
            punPfc = savedInstanceState.getLong("pPunPFC", 0);
            themeName = savedInstanceState.getString("sThemeName");
            oriMode = savedInstanceState.getBoolean("bOriMode", true);
            vCodeTmpdata = savedInstanceState.getLong("vCodeTmpdata", 0);
        }
        else {
            currentStation = getIntent().getLongExtra("pCurSta", 0);

            punPfc = getIntent().getLongExtra("pPunPFC", 0);

            themeName = getIntent().getStringExtra("sThemeName");

            oriMode = getIntent().getBooleanExtra("bOriMode", true);

            vCodeTmpdata = getIntent().getLongExtra("vCodeTmpdata", 0);
        }

        // The fragment is taken from the layout, not created here. loadPoint must follow the read
        // block above because it needs punPfc, themeName and vCodeTmpdata.
        FragmentManager fm = getFragmentManager();
        codeFragment = (JFragCodePFC) fm.findFragmentById(R.id.acqtopopfctype1_fragmentCode);

        // initialize the code fragment, giving the fragment itself all the data
        // necessary for initialization (from caller)
        codeFragment.loadPoint(false, punPfc, themeName, vCodeTmpdata, 0, 0);

        long pStTopo = NativeLibGmw8flce.GetStrumentiTop();

        // enable after "new orientation" IF a strument is present that does not need preparation
        boolean enable = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStTopo);
        // The instrument check only sets the first state. It is overridden to false below when
        // punPfc is 0.
        measureButton.setEnabled(enable);

        if(punPfc != 0)
        {
            NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(NativeLibGmw8flce.GetUserProf());

            // load up "current" point values

            batchPointAngleO.setValue(NativeLibGmw3dtlc.Pun_GetDato2(punPfc));
            // Dato2 fills the O label, Dato1 the V label and Dato0 the distance. The same Dato2 is
            // written into the new point's note on memorize.
            batchPointAngleV.setValue(NativeLibGmw3dtlc.Pun_GetDato1(punPfc));
            batchPointDist.setValue(NativeLibGmw3dtlc.Pun_GetDato0(punPfc));
        }
        else
        {
            measureButton.setEnabled(false);  // can only be activated if point
        }

        // prism height update
        updatePrismHeightLabel();

        // Memorize stays disabled until onEpochProcessed accepts an epoch, so a point cannot be
        // stored before a reading exists.
        memorizeButton.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same keys as the intent extras, so onCreate reads either source the same way.
        savedInstanceState.putLong("pCurSta", currentStation);
        savedInstanceState.putLong("pPunPFC", punPfc);
        // The theme name is copied from the intent, so a restored instance gets the value first
        // passed in.
        savedInstanceState.putString("sThemeName", getIntent().getStringExtra("sThemeName"));
        savedInstanceState.putBoolean("bOriMode", oriMode);
        // Code data comes from the fragment, so codes edited there survive recreation.
        savedInstanceState.putLong("vCodeTmpdata", codeFragment.getCodeTmpData());
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        switch (requestCode) {
            // 16072 is the request code used by prismHeightClickListener. resultCode is not
            // checked, so the label refresh and recompute run whether the dialog was confirmed or
            // cancelled.
            case 16072:
                updatePrismHeightLabel();

                if( punPfc != 0 )
                {
                    // The point takes the archive's current height plus offset, and its absolute
                    // coordinates are recomputed with the flag fixed to true. The label above
                    // shows only GetCurrAstaHeight, without the offset.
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
    public void onEpochProcessed()
    {
        super.onEpochProcessed();

        long pStTopo = NativeLibGmw8flce.GetStrumentiTop();

        // Any non-zero flag drops the epoch, leaving the labels and the memorize button as they
        // were.
        if(m_oEpochData.flags != 0 )
        {
            // Errore strumento
            return; // nothing more to do
        }

        // Accepts status 2. Status 1 is accepted only when the instrument reports that data cannot
        // be requested. For example, status 1 with DataCanBeRequested true is ignored, and so is
        // status 0.
        boolean isFromCalc = ((m_oEpochData.status == 2) ||
                ((m_oEpochData.status == 1) && (!NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStTopo)))
                ? true : false);

        if ( isFromCalc)
        {
            // Only the horizontal value changes. The V angle and distance previews are copied as
            // text from the batch labels.
            newAngleHoriz.setValue(m_oEpochData.altitude);

            calcPointAngleO.setValue(m_oEpochData.altitude);
            calcPointAngleV.setText(batchPointAngleV.getText().toString());

            calcPointDist.setText(batchPointDist.getText().toString());

            memorizeButton.setEnabled(true);
        }
    }

    /**
     * Sends the request only. The reading comes back later through onEpochProcessed.
     */
    ThrottledClickListener measureClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
        }
    };

    /**
     * The dialog's outcome is handled in onActivityResult under the same request code.
     */
    ThrottledClickListener prismHeightClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            Intent intent = new Intent(JDlgPFCType1.this, JDlgPrismHeight.class);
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

            // An empty name stops here with an error toast, before any native object is created.
            if( name.isEmpty() )
            {
                Toast t = CustomToast.makeErrorToast(JDlgPFCType1.this, R.string.ToastMsgNoName, Toast.LENGTH_LONG);
                t.show();
                return;
            }

            // When commitNewCode returns true, the handler returns at once and creates no point.
            if( codeFragment.commitNewCode() )
                return;

            codeFragment.validateCodeName();

            long lcm = NativeLibGmw8flce.GetLibCmp();

            // This sentinel wraps the point creation. No return follows this line, so it is always
            // deleted before finish.
            long pSourceIdProvider = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(lcm));

            // Calcola punto su sta
            long pPun = NativeLibGmw3dtlc.LibCmp_AddPunFromPun(lcm, currentStation, punPfc, true);

            // The new measured angle will become the angle at origin for the PFC point

            String val = newAngleHoriz.getText().toString();
            // The angle is parsed back from the label text, so the stored value carries the
            // label's displayed precision rather than the raw m_oEpochData.altitude.
            double valLng = NativeLibGdk0lang.MeasUnitUtils_StringToValue(val, NativeLibGdk0lang.enumMeasUnitValue.eMuvTSAngle.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);

            // Keeps the new point's Dato0 and Dato1 and replaces the third value with the parsed
            // label angle.
            NativeLibGmw3dtlc.Pun_SetDtIntAng(pPun, NativeLibGmw3dtlc.Pun_GetDato0(pPun), NativeLibGmw3dtlc.Pun_GetDato1(pPun), valLng);

            if( !oriMode)
            {
                NativeLibGmw3dtlc.Sta_SetStrProgr(currentStation, name );
            }

            // controlla se è possibile calcolare le coordinate (se coord stazione buone)
            if( NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Sta_GetCoordX(currentStation))
                    && NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Sta_GetCoordY(currentStation)))
            {
                 // Trasla le coordinate assolute del punto calcolato in base alle coord della stazione e alle quote degli aSt (mire ed altezza)
                boolean doQuoteMire = (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(lcm) == 1 ? true : false);

                // doQuoteMire is true only when the option equals 1. Without good station X and Y
                // this recompute is skipped and the point is saved as created.
                NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute( pPun, doQuoteMire, lcm);
            }

            // Appends a newline, the label resource, the source point's Dato2 as an angle string,
            // and a closing newline to the existing note.
            NativeLibGmw2dtgn.Egn_SetNote(pPun,  NativeLibGmw2dtgn.Egn_GetNote(pPun) +
                    "\n" +  getResources().getString(R.string.acqtopopfctype2_notapfc2_rowa) +
                    NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato2(punPfc)) +  "\n");

            // inserimento codici

            int countCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(codeFragment.getCodeTmpData());
            // Codes are added in vector order. A size of 0 adds none.
            for( int i = 0; i < countCodes; i++ )
            {
                NativeLibGmw2dtgn.Egn_AddCode(pPun,
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(codeFragment.getCodeTmpData(), i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(codeFragment.getCodeTmpData(), i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(codeFragment.getCodeTmpData(), i));
            }

            // Salva file .tmp
            NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm( lcm, currentStation);
            // The station and the new point are both written to their temp files before the
            // sentinel is released.
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm( lcm, pPun);

            NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceIdProvider);

            Intent intent = new Intent();
            // Returns the same source point handle that was passed in, not the new point.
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
            // Cancel still hands back the code data, so the caller keeps fragment edits.
            Intent intent = new Intent();
            intent.putExtra("vCodeTmpdata", codeFragment.getCodeTmpData());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private void updatePrismHeightLabel()
    {
        // -1 and false are passed through unchanged to the formatter together with the distance
        // type and medium size.
        String altPrismString = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
        prismHeightButton.setText(altPrismString);
    }
}
