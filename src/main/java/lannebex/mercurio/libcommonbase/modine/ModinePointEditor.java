package lannebex.mercurio.libcommonbase.modine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgCodeManager;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Builds and saves a point produced by the modine calculations, either through a GPS acquisition
 * (insertMode 1) or from a free station (insertMode 2). One of the init methods must run before
 * openPointEditor, and openPointEditor must run before the confirm and save methods, because they
 * read the handles and defaults set there.
 */
public class ModinePointEditor {

    /**
     * Handle al punto modina da salvare
     */
    long savingPntHandle = 0;

    /**
     * Handle dell'acquisizione attiva (modina da GPS)
     */
    long acqHandle;

    /**
     * Opzioni di acquisizione del punto GPS
     */
    long acqPointHandle;

    /**
     * Punto temporaneo usato per raccogliere le note da inserire al punto dopo il salvataggio
     */
    private long tmpPunHandle = 0;

    /**
     * Stazione libera attualmente attiva
     */
    private long staHandle = 0;

    /**
     * Componente delle stazioni libere
     */
    private long cmpHandle = 0;

    /**
     * LibGps
     */
    private long libGpsHandle = 0;

    /**
     * Parametri del prisma
     */
    private double prismAltitude;
    private int prismType;
    private double prismOffset;
    private double prismAperture;

    /**
     * Parametri DT+IntAngles
     */
    private double dtIntAngleA;
    private double dtIntAngleB;
    private double dtIntAngleC;

    private String defaultName;
    private String defaultCode;

    // Nome punto da salvare
    private String pointName;

    // Codice punto da salvare
    private String pointCode;

    /**
     * Set on each GPS save: true only when the saved name equals the proposed defaultName.
     */
    private boolean isIncremental = false;

    // Modalità di inserimento: 1 = da GPS, 2 = da stazione libera
    private int insertMode = 0;

    /**
     * Inizializza per la modina da GPS
     * @param handle Handle acquisizione attiva
     */
    public void initAcquisition(long handle) {
        // Handle used later by AcquisPtEx_AcquisisciDett, so it must stay valid until the point is
        // saved.
        acqHandle = handle;

        // Crea e azzera le opzioni di acquisizione
        acqPointHandle = NativeLibGmw3dtsa.OpzAcquisPt_New(false);
        NativeLibGmw3dtsa.OpzAcquisPt_RisettaOpz(acqPointHandle);
        // Imposta il metodo di acquisizione del punto
        NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtMethod(acqPointHandle, 100);
        NativeLibGmw5ucsa.AcquisPtEx_GetValidPunGpsName(acqHandle, acqPointHandle);
        // Crea il punto GPS nel gruppo corrente e lo assegna alle opzioni di acquisizione
        libGpsHandle = NativeLibGmw8flce.GetLibGps();
        long punGps = NativeLibGmw3dtgp.PunGps_New(0, false, NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGpsHandle), 0);
        NativeLibGmw3dtsa.OpzAcquisPt_SetPointPData(acqPointHandle, punGps);

        // La modalità di salvataggio è da GPS
        insertMode = 1;
    }

    /**
     * Inizializza per la modina da stazione libera
     * @param handle Handle stazione attiva
     */
    public void initStation(long handle) {
        // Ottiene l'handle della componente delle stazioni libere
        cmpHandle = NativeLibGmw8flce.GetLibCmp();
        // The station's progressive proposes the next point name and is rewritten with the saved
        // name on each save.
        staHandle = handle;

        // Costruisce un punto temporaneo per le note
        tmpPunHandle = NativeLibGmw3dtlc.Pun_New(0, false, 0, 0);

        // La modalità di salvataggio modina è da stazione
        insertMode = 2;
    }

    public void setDtIntAngles(double dtIntAngleA, double dtIntAngleB, double dtIntAngleC) {
        this.dtIntAngleA = dtIntAngleA;
        this.dtIntAngleB = dtIntAngleB;
        this.dtIntAngleC = dtIntAngleC;
    }

    public void setPrismParams(double prismAltitude, int prismType, double prismOffset, double prismAperture) {
        this.prismAltitude = prismAltitude;
        this.prismType = prismType;
        this.prismOffset = prismOffset;
        this.prismAperture = prismAperture;
    }

    /**
     * Imposta il dato e apre la dialog per l'inserimento del punto modina
     * @param activity Attività chiamante
     * @param handle   Handle del punto modina costruito con i calcoli di modina
     */
    public void openPointEditor(Activity activity, long handle) {
        // Kept for formatParams and for the station coordinates, which are read from this handle
        // at save time, not now.
        savingPntHandle = handle;

        // Modina da GPS
        if (insertMode == 1) {
            // Legge nome e codice proposti dalle opzioni di acquisizione
            defaultName = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(acqPointHandle);
            defaultCode = NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(acqPointHandle);

            // Modina da stazione
        } else {
            // Propone il nome successivo al progressivo della stazione
            defaultName = NativeLibGdk0lang.IncrementaNuProg(NativeLibGmw3dtlc.Sta_GetStrProgr(staHandle), false, 1);
            // Station mode proposes no code, so the GPS code-reset logic has nothing to restore
            // here.
            defaultCode = "";
        }

        // The extra keys must match the ones read by JDlgModineInsPnt.
        Intent intent = new Intent(activity, JDlgModineInsPnt.class);
        intent.putExtra("sName", defaultName);
        intent.putExtra("sDesc", defaultCode);
        // Passa il pointer del punto modina
        intent.putExtra("pSavingPnt", savingPntHandle);

        // The calling activity's result handler must check this request code to route the dialog
        // result back here.
        activity.startActivityForResult(intent, 2748);
    }

    /**
     * Name and code are kept in fields because the note page opens first, and the point is written
     * only by a later savePoint call.
     */
    public void confirmPoint(Context context, String name, String code) {
        // Definisce il nome e il codice del punto da salvare
        pointName = name;
        pointCode = code;

        // Modina da GPS
        if (insertMode == 1) {
            // Apre l'inserimento delle note al punto
            openAcqPointNote(context);

            // Modina da stazione
        } else {
            // Apre l'inserimento delle note al punto
            openStaPointNote(context);
        }
    }

    public void requestCodeSelection(Activity activity, String name, String code) {
        // Definisce il nome e il codice del punto da salvare
        pointName = name;
        pointCode = code;

        openCodeManager(activity);
    }

    public void savePoint(Context context, String name, String code) {
        // Definisce il nome e il codice del punto da salvare
        pointName = name;
        pointCode = code;

        // Modina da GPS
        if (insertMode == 1) {
            saveAcqPointData(context);

            // Modina da stazione
        } else {
            saveStaPointData(context);
        }
    }

    /**
     * The name and code are written on the acquisition point data before the note page opens, so
     * that page shows them.
     */
    private void openAcqPointNote(Context context) {
        // 1. Ottiene l'handle dei dati estesi del punto di acquisizione da modificare
        long punEgn = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(acqPointHandle);

        // 2. Assegna nome e codice al punto
        NativeLibGmw2dtgn.Egn_SetNome(punEgn, pointName);
        NativeLibGmw2dtgn.Egn_SetSecScri(punEgn, pointCode);

        // 3. Ottiene i dati accessori di Cloud
        long cloudItem = NativeLibGmw3dtgp.PunGps_CloudItem(punEgn);

        // Both note pages use this theme, so the GIS page stays hidden in the modine flow.
        String themeName = context.getString(R.string.ThemeName_HideGisPage);

        Intent i = new Intent(context, JDlgExtraPointNotationMain.class);
        i.putExtra("pNoteEgn", punEgn);
        i.putExtra("pNoteCloudItem", cloudItem);
        i.putExtra("sThemeName", themeName);
        i.putExtra("nStartPage", 0);
        context.startActivity(i);
    }

    /**
     * Visualizza la pagina EGN di gestione dei dati per l'inserimento delle note al punto
     */
    private void openStaPointNote(Context context) {
        // Se non esiste l'handle di tmpPunHandle lo crea un'altra volta, sennò esce
        if (tmpPunHandle == 0) {
            // Recreated because a successful station save deletes the temporary point and sets the
            // handle to 0.
            tmpPunHandle = NativeLibGmw3dtlc.Pun_New(0, false, 0, 0);

            if (tmpPunHandle == 0) {
                // If the point cannot be created, the note page is not opened.
                return;
            }
        }

        // 1. Assegna nome e codice al punto temporaneo
        NativeLibGmw2dtgn.Egn_SetNome(tmpPunHandle, pointName);
        NativeLibGmw2dtgn.Egn_SetSecScri(tmpPunHandle, pointCode);

        // 2. Ottiene i dati accessori di Cloud
        long cloudItem = NativeLibGmw3dtlc.Pun_CloudItem(tmpPunHandle);

        String themeName = context.getString(R.string.ThemeName_HideGisPage);

        Intent i = new Intent(context, JDlgExtraPointNotationMain.class);
        i.putExtra("pNoteEgn", tmpPunHandle);
        i.putExtra("pNoteCloudItem", cloudItem);
        i.putExtra("sThemeName", themeName);
        i.putExtra("nStartPage", 0);
        context.startActivity(i);
    }

    /**
     * Visualizza la dialog di gestione dei codici per la modifica del codice al punto
     */
    private void openCodeManager(Activity activity) {
        Intent i = new Intent(activity, JDlgCodeManager.class);
        i.putExtra("sCodeSel", pointCode);
        // The calling activity's result handler must match this request code. The code is read
        // from the extra "sCodeSel".
        activity.startActivityForResult(i, 1000);
    }

    private void saveAcqPointData(Context context) {
        // Ottiene l'handle dei dati estesi del punto
        long punEgn = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(acqPointHandle);
        // An empty result from formatParams means a modine value is invalid. The save stops before
        // any acquisition option is changed.
        String note = formatParams(NativeLibGmw2dtgn.Egn_GetNote(punEgn));
        if (note.isEmpty()) {
            CustomToast
                .makeErrorTextToast(context, context.getString(R.string.modine_note_tit) + "\n" + context.getString(R.string.modine_note_err), Toast.LENGTH_LONG)
                .show();
            return;
        }

        NativeLibGmw2dtgn.Egn_SetNote(punEgn, note);

        // Segnala che il punto ha dati associati
        NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(acqPointHandle, true);

        // Nome e codice del punto
        NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(acqPointHandle, pointName);
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(acqPointHandle, pointCode);

        // Verifica se l'utente ha modificato il nome automatico proposto dalla dialog
        isIncremental = false;
        // If the user kept the proposed name, the name is left as it is after a successful save.
        // Any other name is replaced with defaultName.
        if (pointName.compareTo(defaultName) == 0) {
            isIncremental = true;
        }

        // Il punto non è un evento
        NativeLibGmw3dtsa.OpzAcquisPt_SetIsPunEvent(acqPointHandle, false);
        // Set before the acquisition runs, then forced to true after it whatever the outcome, so
        // later points stay incremental.
        NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(acqPointHandle, isIncremental);
        NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(acqPointHandle, -1);

        // Esegue il salvataggio
        if (NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(acqHandle, acqPointHandle)) {
            // Ritorna il nome al punto di default
            if (!isIncremental) {
                NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(acqPointHandle, defaultName);
            }
            // Ritorna il codice di default
            NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(acqPointHandle, defaultCode);

            // Mantiene l'incrementale per gli altri punti
            NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(acqPointHandle, true);
        } else {
            // Mantiene l'incrementale per gli altri punti anche in caso di punto non acquisito
            NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(acqPointHandle, true);
        }
    }

    private void saveStaPointData(Context context) {
        // Aggiunge il punto al componente
        long handleNeW = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(cmpHandle, staHandle, true);

        // When the point cannot be added, nothing is written and no message is shown.
        if (handleNeW != 0) {
            // Crea la sentinella degli eventi sorgente del componente
            long pSourceEvent = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmpHandle));

            // 1. Imposta nome e codice
            NativeLibGmw2dtgn.Egn_SetNome(handleNeW, pointName);
            NativeLibGmw2dtgn.Egn_SetSecScri(handleNeW, pointCode);

            // 2. Imposta i valori DT+IntAngles e i parametri del prisma
            NativeLibGmw3dtlc.Pun_SetDtIntAng(handleNeW, dtIntAngleA, dtIntAngleB, dtIntAngleC);

            NativeLibGmw3dtlc.Pun_SetAltPrisma(handleNeW, prismAltitude);
            NativeLibGmw3dtlc.Pun_SetPrismType(handleNeW, prismType);
            NativeLibGmw3dtlc.Pun_SetPrismOffset(handleNeW, prismOffset);
            NativeLibGmw3dtlc.Pun_SetPrismAperture(handleNeW, prismAperture);

            // 3. Imposta le coordinate per la modina
            NativeLibGmw3dtlc.Pun_SetCoord(handleNeW,
                NativeLibGmw3dtpf.ModinePnt_GetEst(savingPntHandle),
                NativeLibGmw3dtpf.ModinePnt_GetNord(savingPntHandle),
                NativeLibGmw3dtpf.ModinePnt_GetQuote(savingPntHandle));

            // 4. Ottiene le note inserite dall'utente per trasferirle al nuovo punto
            if (tmpPunHandle == 0) {
                tmpPunHandle = NativeLibGmw3dtlc.Pun_New(0, false, 0, 0);
            }
            if (tmpPunHandle != 0) {
                String note = formatParams(NativeLibGmw2dtgn.Egn_GetNote(tmpPunHandle));
                // Stops here after the point has been added to the component, before the station
                // progressive and the point are saved.
                if (note.isEmpty()) {
                    CustomToast
                        .makeErrorTextToast(context, context.getString(R.string.modine_note_tit) + "\n" + context.getString(R.string.modine_note_err), Toast.LENGTH_LONG)
                        .show();
                    NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceEvent);
                    return;
                }
                NativeLibGmw2dtgn.Egn_SetNote(handleNeW, note);
                String terScri = NativeLibGmw2dtgn.Egn_GetTerScri(tmpPunHandle);
                NativeLibGmw2dtgn.Egn_SetTerScri(handleNeW, terScri);

                // 5. Ottiene il nome dello schizzo
                String schizzo = NativeLibGmw2dtgn.Egn_GetNomeSchizzo(tmpPunHandle);
                NativeLibGmw2dtgn.Egn_SetNomeSchizzo(handleNeW, schizzo);

                // 6. Ottiene i nomi delle immagini
                for (int i = 1; i < 6; i++) {
                    String foto = NativeLibGmw2dtgn.Egn_GetNomeFoto(tmpPunHandle, i);
                    NativeLibGmw2dtgn.Egn_SetNomeFoto(handleNeW, i, foto);
                }

                // 7. Ottiene il codice
                int link = NativeLibGmw2dtgn.Egn_GetCodeEgn(tmpPunHandle);
                NativeLibGmw2dtgn.Egn_SetCodeEgn(handleNeW, link);

                // 8. Ottiene l'entità vertice
                long entVert = NativeLibGmw2dtgn.Egn_GetEntVert(tmpPunHandle);
                NativeLibGmw2dtgn.Egn_LinkVert(handleNeW, entVert);

                // 9. Cancella il punto temporaneo
                NativeLibGmw2dtgn.Egn_Delete(tmpPunHandle);
                // Reset to 0 so the next note page creates a new temporary point instead of
                // reusing the deleted one.
                tmpPunHandle = 0;
            }

            // 10. Salva il progressivo della stazione libera
            NativeLibGmw3dtlc.Sta_SetStrProgr(staHandle, pointName);
            // Saving the name as the station progressive makes the next openPointEditor propose
            // its increment.
            NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(cmpHandle, staHandle);

            // Salva il punto al componente
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(cmpHandle, handleNeW);

            // Rilascia la sentinella degli eventi sorgente
            NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceEvent);
        }
    }

    // region Utilities
    /**
     * Aggiunge alla nota i parametri del punto modina; restituisce una stringa vuota se un parametro non è valido
     */
    private String formatParams(String note) {
        // Nord
        double nord = NativeLibGmw3dtpf.ModinePnt_GetNord(savingPntHandle);

        // Est
        double est = NativeLibGmw3dtpf.ModinePnt_GetEst(savingPntHandle);

        // Quota
        double quote = NativeLibGmw3dtpf.ModinePnt_GetQuote(savingPntHandle);

        // Progressiva
        double progressive = NativeLibGmw3dtpf.ModinePnt_GetProg(savingPntHandle);

        // Delta progressiva modina
        double deltaProgressivePin = NativeLibGmw3dtpf.ModinePnt_GetDiffProg(savingPntHandle);

        // Dist.Oriz. (ciglio->asse)
        double distanceCs = NativeLibGmw3dtpf.ModinePnt_GetRoadEdgeDiffX(savingPntHandle);

        // Dist.Oriz. (modina->ciglio)
        double distancePs = NativeLibGmw3dtpf.ModinePnt_GetEdgeDiffX(savingPntHandle);

        // Dislivello (modina->ciglio)
        double heightDifferencePs = NativeLibGmw3dtpf.ModinePnt_GetEdgeDiffY(savingPntHandle);

        // Dist.Incl. (modina->ciglio)
        double slopingDistancePs = NativeLibGmw3dtpf.ModinePnt_GetEdgeDist(savingPntHandle);

        // Dislivello (chiodo->scarpata)
        double heightDifferenceNs = NativeLibGmw3dtpf.ModinePnt_GetScarpDiffY(savingPntHandle);

        // Sezione
        String section = NativeLibGmw3dtpf.ModinePnt_GetSectionName(savingPntHandle);

        // One invalid value rejects the whole block, so the note never carries a partial parameter
        // list.
        if (NativeLibMercurio.isAboveLimit(nord) ||
            NativeLibMercurio.isAboveLimit(est) ||
            NativeLibMercurio.isAboveLimit(quote) ||
            NativeLibMercurio.isAboveLimit(progressive) ||
            NativeLibMercurio.isAboveLimit(deltaProgressivePin) ||
            NativeLibMercurio.isAboveLimit(distanceCs) ||
            NativeLibMercurio.isAboveLimit(distancePs) ||
            NativeLibMercurio.isAboveLimit(heightDifferencePs) ||
            NativeLibMercurio.isAboveLimit(slopingDistancePs) ||
            NativeLibMercurio.isAboveLimit(heightDifferenceNs)) {
            // An empty string is safe as a failure marker because a valid block is never empty.
            return "";
        }

        // Parametri
        String params = String.format(Locale.US, "Parametri:\r\n" +
                "Nord: %.3f\r\n" +
                "Est: %.3f\r\n" +
                "Quota: %.3f\r\n" +
                "Sezione: %s\r\n" +
                "Progressiva: %.3f\r\n" +
                "Delta progressiva modina: %.3f\r\n" +
                "Dist.Oriz. (ciglio->asse): %.3f\r\n" +
                "Dist.Oriz. (modina->ciglio): %.3f\r\n" +
                "Dislivello (modina->ciglio): %.3f\r\n" +
                "Dist.Incl. (modina->ciglio): %.3f\r\n" +
                "Dislivello (chiodo->scarpata): %.3f",
            nord, est, quote, section, progressive, deltaProgressivePin, distanceCs,
            distancePs, heightDifferencePs, slopingDistancePs, heightDifferenceNs);

        // A null or empty note yields only the parameter block. Otherwise the user's note comes
        // first, followed by a CRLF.
        if (note != null && !note.isEmpty()) {
            params = note + "\r\n" + params;
        }

        return params;
    }
    // endregion
}
