/*
 * Lets the user name and code a GPS point, either one that was picked (pick mode, when
 * acquisPickId is non-zero) or one being acquired (acquisition mode, when opzAcquisPtId is
 * non-zero), through the embedded JFragCodePFC form. In acquisition mode, confirming writes the
 * form's name and code into the native acquisition options and runs the detailed acquisition. On
 * success it either finishes at once or first opens the extra notation dialog, then finishes when
 * that dialog returns OK. Cancel and finish both write the original name, code and a temporary
 * code-data snapshot back into the options. The native handles and flags are plain longs and
 * booleans, saved and restored across recreation, and each epoch feeds fresh satellite data while
 * in acquisition mode.
 */
package lannebex.mercurio.gpsbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JFragCodePFC;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgSmartInsertPoint extends BaseCommActivity {

    /**
     * The name and description are read from the form before saveFormText and validateCodeName
     * run, so the options receive exactly what the user typed.
     */
    ThrottledClickListener confirmListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (codeFragment.commitNewCode())
                return;                      // not fill in mandatory fields

            String nameCode = codeFragment.getNameText();
            String secScriCode = codeFragment.getDescrText();
            codeFragment.saveFormText();
            codeFragment.validateCodeName();

            // In pick mode this whole block is skipped and the point is returned directly.
            if (opzAcquisPtId != 0L) {
                NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opzAcquisPtId, nameCode);
                NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(opzAcquisPtId, secScriCode);
                NativeLibGmw3dtsa.OpzAcquisPt_SetInIni(opzAcquisPtId);

                // The flag is reset on every confirm. The comparison is exact and case-sensitive:
                // a system name "P12" left as is gives true, but "p12" or "P12a" gives false.
                incrementalPoint = false;
                if (nameCode.compareTo(punGpsName) == 0)
                    incrementalPoint = true;                    // punto incrementale solo se lasciato il nome originario di sistema

                NativeLibGmw3dtsa.OpzAcquisPt_SetIsPunEvent(opzAcquisPtId, false);
                NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(opzAcquisPtId, incrementalPoint);
                NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(opzAcquisPtId, -1);
                NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtId, codeFragment.getCodeTmpData());

                // If acquisition fails, the error sound plays and the dialog stays open with no
                // result, so the user can confirm again.
                if (NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(acquisPtId, opzAcquisPtId) == false) {
                    // acquisition failed
                    soundPlayer.playAcqError();
                    // Only the options' incremental flag is forced back to true here. The
                    // incrementalPoint field keeps the value just computed.
                    NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(opzAcquisPtId, true);
                }
                else {
                    // acquisition ok
                    soundPlayer.playAcqPoint();

                    // The point can get its theme either from an entity vertex or from the theme
                    // name in the options. Only when it has neither is the notation step skipped.
                    long pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(punGpsItem);
                    String sThemeName = NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(opzAcquisPtId);

                    if (sThemeName.isEmpty() && (pEntVert == 0L)) {
                        saveAndFinish();
                    } else {
                        // When an entity vertex exists, its theme name replaces the one read from
                        // the options.
                        if (pEntVert != 0L) {
                            // recuperare il tema dall'entità
                            long hLibGis = NativeLibGmw8flce.GetLibGis();

                            sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(hLibGis,pEntVert);
                        }

                        // This is set before the dialog launches and is kept in the saved state.
                        // onActivityResult then finishes only for a notation dialog started from
                        // this path, even if the activity was recreated in between.
                        extraPointPending = true;

                        Intent intent = new Intent(JDlgSmartInsertPoint.this, JDlgExtraPointNotationMain.class);
                        intent.putExtra("pNoteEgn", punGpsItem);
                        intent.putExtra("pNoteCloudItem", punGpsCloudItem);
                        intent.putExtra("nStartPage", 7);
                        intent.putExtra("sThemeName", sThemeName);

                        // Request code 100 is matched in onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                }
            }
            else {
                saveAndFinish();
            }
        }
    };

    /**
     * The dialog closes with RESULT_CANCELED in both modes. Pick mode hands back the point
     * handles. Acquisition mode undoes the options edits: it restores the original name (unless
     * the point was left incremental), the original code and the temporary code-data snapshot,
     * then frees the snapshot vector.
     */
    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent();
            if (acquisPickId != 0L) {
                intent.putExtra("pPunGps", punGpsItem);
                intent.putExtra("pPunGpsCloudItem", punGpsCloudItem);
            } else if (opzAcquisPtId != 0L) {
                if (incrementalPoint == false)
                    NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opzAcquisPtId, punGpsName);

                NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(opzAcquisPtId, punGpsCode);
                NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtId, codeTmpDataVec);
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(codeTmpDataVec);
            }

            // The fragment's own temporary code data is returned whichever mode is active.
            intent.putExtra("pCodeTmpData", codeFragment.getCodeTmpData());

            setResult(RESULT_CANCELED, intent);

            finish();
        }
    };


    /**
     * Each title and button is looked up once in onCreate.
     */
    protected TextView titleView;

    protected Button confirmButton;
    protected Button cancelButton;

    /**
     * Pick mode is tested before acquisition mode everywhere, so if both ids are non-zero the pick
     * branch wins.
     */
    protected long acquisPickId = 0L;
    protected long punGpsCloudItem = 0L;
    protected long punGpsItem = 0L;

    /**
     * acquisPtId is the acquisition object, and opzAcquisPtId holds its options. Only a non-zero
     * opzAcquisPtId switches acquisition behaviour on.
     */
    protected long acquisPtId = 0L;
    protected long opzAcquisPtId = 0L;

    /**
     * punGpsName and punGpsCode are the name and code the options held before the user edited
     * anything. They serve both the incremental check and the restore on exit.
     */
    protected String punGpsName = "";
    protected String punGpsCode = "";

    /**
     * A native vector allocated in onCreate in acquisition mode holding a copy of the options'
     * code data. It is deleted on cancel or in saveAndFinish.
     */
    protected long codeTmpDataVec = 0L;

    protected boolean incrementalPoint = false;
    protected boolean extraPointPending = false;

    /**
     * Created in onCreate and released in onExit.
     */
    private SoundPlayer soundPlayer = null;

    JFragCodePFC codeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lgb_activity_mercurio_smartinsertpoint);

        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        soundPlayer = new SoundPlayer();

        titleView = (TextView) findViewById(R.id.dlgsmartinsert_txtTitle);

        confirmButton = (Button) findViewById(R.id.dlgsmartinsert_btnConferma);
        cancelButton = (Button) findViewById(R.id.dlgsmartinsert_btnAnnulla);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(cancelListener);

        // This is filled only from the launching intent. On recreation it stays 0, so the fragment
        // gets no removed code data.
        long removedCodeTmpDataVec = 0L;

        // Extras are read only on first creation. On recreation the ids and state come from
        // the values stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            acquisPickId = intent.getExtras().getLong("pAcquisPick");
            punGpsItem = intent.getExtras().getLong("pPunGps");
            punGpsCloudItem = intent.getExtras().getLong("pPunGpsCloudItem");

            acquisPtId = intent.getExtras().getLong("pAcquisPt");
            opzAcquisPtId = intent.getExtras().getLong("pOpzAcquisPt");

            if (acquisPickId != 0L) {
                titleView.setText(getResources().getString(R.string.SmartInsPnt_TitlePick));
            } else if (opzAcquisPtId != 0L) {
                titleView.setText(getResources().getString(R.string.SmartInsPnt_TitleAcq));

                // The original name and code are captured before the point is renamed, so they can
                // be written back later.
                punGpsName = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(opzAcquisPtId);
                punGpsCode = NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(opzAcquisPtId);

                // The point starts with the system name and an empty description, which is what
                // the form shows first.
                NativeLibGmw2dtgn.Egn_SetNome(punGpsItem,punGpsName);
                NativeLibGmw2dtgn.Egn_SetSecScri(punGpsItem, "");

                // A new vector is allocated and filled from the options, taking a snapshot that
                // exit paths put back.
                codeTmpDataVec = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(opzAcquisPtId, codeTmpDataVec);
            }

            //  lettura variabili specifiche
            removedCodeTmpDataVec = intent.getLongExtra("pCodeTmpData", 0L);
        } else {
            // Keys match those written in onSaveInstanceState, so the restored handles refer to
            // the same native objects as before recreation.
            acquisPickId = savedInstanceState.getLong("pAcquisPick");
            punGpsItem = savedInstanceState.getLong("pPunGps");
            punGpsCloudItem = savedInstanceState.getLong("pPunGpsCloudItem");
            acquisPtId = savedInstanceState.getLong("pAcquisPt");
            opzAcquisPtId = savedInstanceState.getLong("pOpzAcquisPt");
            punGpsName = savedInstanceState.getString("punGpsName", "");
            punGpsCode = savedInstanceState.getString("punGpsCode", "");
            codeTmpDataVec = savedInstanceState.getLong("codeTmpDataVec");
            incrementalPoint = savedInstanceState.getBoolean("incrementalPoint");
            extraPointPending = savedInstanceState.getBoolean("extraPointPending");

            if (acquisPickId != 0L)
                titleView.setText(getResources().getString(R.string.SmartInsPnt_TitlePick));
            else if (opzAcquisPtId != 0L)
                titleView.setText(getResources().getString(R.string.SmartInsPnt_TitleAcq));
        }

        // The theme name for the form is resolved from vertex to entity to theme. It stays empty
        // when the point has no entity vertex.
        long hLibGis = NativeLibGmw8flce.GetLibGis();
        long pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(punGpsItem);

        String sThemeName = "";

        if (pEntVert != 0L) {
            long pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(hLibGis,pEntVert);
            long pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hLibGis,pEnt);

            sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(hLibGis, pTheme);
        }

        // The fragment is declared in the layout, so it exists once setContentView has run.
        codeFragment = (JFragCodePFC) getFragmentManager().findFragmentById(R.id.dlgsmartinsert_fragmentCode);
        codeFragment.loadPoint(true, punGpsItem, sThemeName, removedCodeTmpDataVec, acquisPtId, opzAcquisPtId);
    }

    /**
     * Fills the point with the current form text and every measurement held by the active
     * acquisition source, then opens the point data editor with request code 101.
     */
    public void openModifyDialog(){

        String nameCode = codeFragment.getNameText();
        String secScriCode = codeFragment.getDescrText();

        NativeLibGmw2dtgn.Egn_SetNome(punGpsItem, nameCode);
        NativeLibGmw2dtgn.Egn_SetSecScri(punGpsItem, secScriCode);

        // The source is the acquisition object in acquisition mode and the picked acquisition
        // otherwise.
        long pAcquisBase = (opzAcquisPtId != 0L) ? acquisPtId : acquisPickId;

        double dCoordX = NativeLibGmw5ucsa.AcquisBase_GetCoordX(pAcquisBase);
        double dCoordY = NativeLibGmw5ucsa.AcquisBase_GetCoordY(pAcquisBase);
        double dCoordZ = NativeLibGmw5ucsa.AcquisBase_GetCoordZ(pAcquisBase);

        NativeLibGmw2dtgn.Egn_SetCoord(punGpsItem,dCoordX,dCoordY,dCoordZ);

        double dLatitude = NativeLibGmw5ucsa.AcquisBase_GetLat(pAcquisBase);
        double dLongitude = NativeLibGmw5ucsa.AcquisBase_GetLon(pAcquisBase);
        double dAltitude = NativeLibGmw5ucsa.AcquisBase_GetAlt(pAcquisBase);

        NativeLibGmw3dtgp.PunGps_SetLat(punGpsItem, dLatitude);
        NativeLibGmw3dtgp.PunGps_SetLong(punGpsItem, dLongitude);
        NativeLibGmw3dtgp.PunGps_SetElev(punGpsItem, dAltitude);

        //--- Lettura da Profilo utente
        long pProfiloAttuale = NativeLibGmw8flce.GetUserProf();

        // Antenna height comes from the current user profile rather than from the acquisition.
        double dRoverAntHeight = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(pProfiloAttuale);

        NativeLibGmw3dtgp.PunGps_SetAltAnt(punGpsItem,dRoverAntHeight);

        double dHPosRms = NativeLibGmw5ucsa.AcquisBase_GetHPosRms(pAcquisBase);
        double dVPosRms = NativeLibGmw5ucsa.AcquisBase_GetVPosRms(pAcquisBase);

        double dPDop = NativeLibGmw5ucsa.AcquisBase_GetPdop(pAcquisBase);
        double dGDop = NativeLibGmw5ucsa.AcquisBase_GetGdop(pAcquisBase);

        int nNuGps = NativeLibGmw5ucsa.AcquisBase_GetNuGpsUsed(pAcquisBase);
        int nNuGlo = NativeLibGmw5ucsa.AcquisBase_GetNuGloUsed(pAcquisBase);

        NativeLibGmw3dtgp.PunGps_SetHposRms(punGpsItem,dHPosRms);
        NativeLibGmw3dtgp.PunGps_SetVposRms(punGpsItem,dVPosRms);
        NativeLibGmw3dtgp.PunGps_SetPdop(punGpsItem,dPDop);
        NativeLibGmw3dtgp.PunGps_SetGdop(punGpsItem,dGDop);
        NativeLibGmw3dtgp.PunGps_SetNuGpsUsed(punGpsItem,nNuGps);
        NativeLibGmw3dtgp.PunGps_SetNuGloUsed(punGpsItem,nNuGlo);

        // Acquisition mode also marks the options as holding point data.
        if (opzAcquisPtId != 0L)
            NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(opzAcquisPtId,true);

        Intent intent = new Intent(this, JDlgModifyDataPunGps.class);

        intent.putExtra("pItemData", punGpsItem);
        intent.putExtra("pCloudItem", punGpsCloudItem);
        // bTmpPoint is true because the point is still temporary at this stage.
        intent.putExtra("bTmpPoint", true);
        intent.putExtra("pCodeTmpData", codeFragment.getCodeTmpData());

        startActivityForResult(intent, 101);
    }

    /**
     * Every field needed to rebuild the dialog is stored here, including the pending flag and the
     * snapshot vector handle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("pAcquisPick", acquisPickId);
        outState.putLong("pPunGps", punGpsItem);
        outState.putLong("pPunGpsCloudItem", punGpsCloudItem);
        outState.putLong("pAcquisPt", acquisPtId);
        outState.putLong("pOpzAcquisPt", opzAcquisPtId);
        outState.putString("punGpsName", punGpsName);
        outState.putString("punGpsCode", punGpsCode);
        outState.putLong("codeTmpDataVec", codeTmpDataVec);
        outState.putBoolean("incrementalPoint", incrementalPoint);
        outState.putBoolean("extraPointPending", extraPointPending);
    }

    /**
     * Saves the point and closes with RESULT_OK. In acquisition mode the options are reset for the
     * next point: the original name unless incremental, the original code, the incremental flag
     * forced to true and the snapshot data. The snapshot vector is then freed.
     */
    protected void saveAndFinish() {
        // save temporary point
        if (opzAcquisPtId != 0L) {
            // The temporary point is saved through the GPS library before the options are touched.
            long hLibGps = NativeLibGmw8flce.GetLibGps();
            NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(hLibGps, punGpsItem);

            if (incrementalPoint == false)
                NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opzAcquisPtId, punGpsName);

            NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(opzAcquisPtId, punGpsCode);


            NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(opzAcquisPtId, true);
            NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtId, codeTmpDataVec);
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(codeTmpDataVec);
        }

        // Both modes return the same point handles and the fragment's temporary code data.
        Intent intent = new Intent();
        intent.putExtra("pPunGps", punGpsItem);
        intent.putExtra("pPunGpsCloudItem", punGpsCloudItem);

        intent.putExtra("pCodeTmpData", codeFragment.getCodeTmpData());

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the notation dialog returns anything but OK, this dialog stays open.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (extraPointPending == true) {
                    saveAndFinish();
                }
            }
        } else if(requestCode==101){
            // After a successful edit in the point data editor, the form reloads so it shows the
            // changed values.
            if (resultCode == RESULT_OK) {
                codeFragment.refreshView();
            }
        }

        // The base class sees every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // intercettata la pressione di back per evitare possibili comportamenti indesiderati
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Quando l'utente preme 'Back':
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // una qualunque azione su questo tasto mi esce automaticamente dal fragment. devo evitare a priori...
            return false;
        } else {
            // All keys except Back reach the base handling. Back returns false without calling
            // super, so this override never hands it on.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home/up item is consumed with no action, so it cannot leave the dialog.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onExit() {
        // The sound player is released before the base exit logic runs.
        if (soundPlayer != null)
            soundPlayer.release();

        super.onExit();
    }

    @Override
    public void onEpochEnd() {
        // Pick mode skips satellite checks. In acquisition mode each epoch passes the latest
        // satellite data in m_hSatData to the acquisition object before the detailed satellite
        // check.
        if (opzAcquisPtId != 0L) {
            NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(acquisPtId, m_hSatData);
            NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(acquisPtId,opzAcquisPtId,0L,false);
        }

        super.onEpochEnd();
    }

}
