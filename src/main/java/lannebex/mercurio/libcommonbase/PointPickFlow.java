/*
 * Static helpers that drive the acquisition of picked (stakeout) points through native library
 * handles. There are two paths: GPS points go through insertOrStartPoint and then acceptPickPoint,
 * and topographic points go through createTopPickPoint and then copyTopPickPoint. Each path builds
 * a temporary point, names it after the selected reference entity, and may link a cloned GIS point
 * entity to it. It then either stores the point at once or opens an insert dialog with request
 * code 1473's sibling code 1472. After storing, it can open the extra notation screen with code
 * 1473. The int results mean 0 when a dialog was started, 1 when the path finished without one,
 * and 2 for a rejected acceptance or an invalid measure.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.gpsbase.JDlgSmartInsertPoint;
import lannebex.mercurio.main.R;
import lannebex.mercurio.toppick.JDlgSmartTopPickPoint;
import lannebex.mercurio.toppick.PickOptions;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Holds no state of its own; every piece of shared state lives in the native libraries, reached
 * through the long handles passed in or fetched from NativeLibGmw8flce.
 */
public class PointPickFlow {

    /**
     * Builds a new GPS point in the current group and takes as its reference the selected point at
     * the index stored in pickOpt. Memory type 0 accepts the point directly. Type 2 hands it to
     * the insert dialog and returns 0, so the result arrives later in the activity's
     * onActivityResult for code 1472. Any other nonzero type first links a cloned entity and then
     * accepts.
     */
    public static int insertOrStartPoint(
            Activity activity,
            TickListener listener,
            long pointSet,
            long pickOpt,
            long acqPick,
            int pointIndex,
            boolean trueForExtra,
            SoundPlayer soundPlayer
    ) {
        // Runs before the point is created, so it comes ahead of every other native call in this
        // flow.
        NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(
                NativeLibGmw8flce.GetStrumentiGps(), false, false);

        long libGps = NativeLibGmw8flce.GetLibGps();
        long libGis = NativeLibGmw8flce.GetLibGis();

        // The cloud item of this point is sent to the dialog alongside the point itself.
        long pPunGpsCloudG = NativeLibGmw3dtgp.PunGps_New(0, false,
                NativeLibGmw3dtgp.LibGps_GetCurrGrp(libGps), 0);
        long pPunGpsCloudItem = NativeLibGmw3dtgp.PunGps_CloudItem(pPunGpsCloudG);

        long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pointSet,
                NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pickOpt));

        // The reference counts as near when the acquisition's distance is at most three times the
        // individual point tolerance. For example, a tolerance of 0.05 gives a limit of 0.15, so a
        // distance of 0.12 keeps the bare reference name.
        boolean bEgnVicino = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(acqPick) <=
                NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(pickOpt) * 3.0;

        String sNome = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
        if (bEgnVicino == false) {
            // Uses Locale.US with two-digit zero padding, so name P10 with index 3 becomes P10_03,
            // and index 120 becomes P10_120.
            sNome = String.format(Locale.US, "%s_%02d", sNome, pointIndex);
        }
        NativeLibGmw3dtgp.PunGps_SetNome(pPunGpsCloudG, sNome);
        NativeLibGmw3dtgp.PunGps_SetAltAnt(pPunGpsCloudG,
                NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(NativeLibGmw8flce.GetUserProf()));

        if (NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(pickOpt) != 0) {
            long pVertEgn = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
            if (pVertEgn != 0) {
                long pEntEgn = NativeLibGmw2dtgis.LibGis_GetEnt(libGis, pVertEgn);
                // Only entity type 1 is cloned. The clone is added to the same theme as the
                // original, and its first vertex of part 0 is linked to the new GPS point, so the
                // reference entity itself stays untouched.
                if (NativeLibGmw2dtgis.LibGis_GetEntType(libGis, pEntEgn, false) == 1) {
                    // Vogliamo agganciare una copia dell'entità.
                    long pNewPolyPol = NativeLibGmw2dtgis.LibGis_CloneEnt(libGis, pEntEgn);
                    long pNewPoint = NativeLibGmw2dtgis.LibGis_GetEntVert(libGis,
                            NativeLibGmw2dtgis.LibGis_GetEntPart(libGis, pNewPolyPol, 0), 0);

                    NativeLibGmw2dtgis.LibGis_AddEnt(libGis,
                            NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(libGis, pEntEgn),
                            pNewPolyPol, true);
                    NativeLibGmw3dtgp.PunGps_LinkVert(pPunGpsCloudG, pNewPoint);
                }
            }

            // The handles travel as long extras. The code data vector is allocated here and filled
            // from the acquisition before the dialog starts.
            if (NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(pickOpt) == 2) {
                Intent intent = new Intent(activity, JDlgSmartInsertPoint.class);
                intent.putExtra("pPunGps", pPunGpsCloudG);
                intent.putExtra("pPunGpsCloudItem", pPunGpsCloudItem);
                intent.putExtra("pAcquisPick", acqPick);

                long pCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                NativeLibGmw5ucsa.AcquisPiccEx_GetTmpCodeData(acqPick, pCodeTmpData);
                intent.putExtra("pCodeTmpData", pCodeTmpData);
                activity.startActivityForResult(intent, 1472);
                return 0;
            }
        }

        // Memory types 0 and 1, and type 2 only when it never reached the dialog branch, end up
        // here with the same temporary point.
        return acceptPickPoint(activity, listener, pointSet, pickOpt, acqPick, trueForExtra, soundPlayer, pPunGpsCloudG);
    }

    /**
     * Asks the acquisition to accept the temporary point. Every path then clears the point's
     * vertex link and calls PunGps_SubReference on it exactly once, so the handle passed in is
     * consumed here. Returns 1 when done, 0 when the notation screen was opened, and 2 when the
     * acceptance was refused.
     */
    public static int acceptPickPoint(Activity activity, TickListener listener, long pointSet, long pickOpt, long acqPick, boolean trueForExtra, SoundPlayer soundPlayer, long pPunGpsCloudG) {
        long libGis = NativeLibGmw8flce.GetLibGis();
        long libGps = NativeLibGmw8flce.GetLibGps();
        if (NativeLibGmw5ucsa.AcquisPiccEx_AccettaPtPicc(acqPick, pickOpt, pointSet, pPunGpsCloudG, -1, trueForExtra) != false) {
            // The sound and the listener tick happen only on a successful acceptance, before any
            // storage step.
            soundPlayer.playAcqPoint();
            listener.onTick();

            if (NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(pickOpt) != 0) {
                // The stored point is read back as the library's last point rather than through
                // pPunGpsCloudG. Its vertex decides whether the entity-linked steps below run.
                long pPunGps = NativeLibGmw3dtgp.LibGps_GetLastPun(libGps);

                if (pPunGps != 0) {
                    long vertPt = NativeLibGmw3dtgp.PunGps_GetEntVert(pPunGps);

                    if (vertPt != 0) {
                        // Saves the stored point first, then clears the temporary point's vertex
                        // link before releasing it. The same order is used on the other two paths.
                        NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(libGps, pPunGps);
                        NativeLibGmw3dtgp.PunGps_SetEntVert(pPunGpsCloudG, 0);
                        NativeLibGmw3dtgp.PunGps_SubReference(pPunGpsCloudG);

                        // Memory type 1 stops here with no notation screen.
                        if (NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(pickOpt) == 1) {
                            return 1;
                        }

                        String sTemaPt = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(libGis, vertPt);
                        // Opens notation page 7 using the theme name of the stored point's vertex.
                        startExtraPointNotation(activity, pPunGps, NativeLibGmw3dtgp.PunGps_CloudItem(pPunGps), sTemaPt, 7, false);
                        return 0;
                    }
                }
            }

            // Reached when the memory type is 0, or when no last point or vertex exists.
            NativeLibGmw3dtgp.PunGps_SetEntVert(pPunGpsCloudG, 0);
            NativeLibGmw3dtgp.PunGps_SubReference(pPunGpsCloudG);
            return 1;
        } else {
            soundPlayer.playAcqError();
            // On refusal, a vertex linked earlier is unlinked with true before the same
            // clear-and-release steps.
            if (NativeLibGmw3dtgp.PunGps_GetEntVert(pPunGpsCloudG) != 0)
                NativeLibGmw3dtgp.PunGps_UnlinkVert(pPunGpsCloudG, true);

            NativeLibGmw3dtgp.PunGps_SetEntVert(pPunGpsCloudG, 0);
            NativeLibGmw3dtgp.PunGps_SubReference(pPunGpsCloudG);
            return 2;
        }
    }

    /**
     * When signedNote is false, an index at or past the selection count is reset to 0 before
     * selecting; for example, with 4 selected points, index 4 becomes 0. After the native
     * selection, the index is read again, and only if it lies in the range 0 to count-1 does the
     * line calculator take that point as its reference in the current GPS group.
     */
    public static void selectPickPoint(long pointSet, long pickOpt, long acqPick, boolean signedNote, long pCalcLine) {
        int nPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pointSet);

        if (signedNote == false && NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pickOpt) >= nPtSel) {
            NativeLibGmw3dtsa.OpzPicchett_SetIndexPtPic(pickOpt, 0);
        }

        // Passing -1 as the index and !signedNote as the flag lets the native call choose the
        // point. That is why the index is re-read on the next line instead of reusing the earlier
        // value.
        NativeLibGmw5ucsa.AcquisPiccEx_SelezPtPicc(acqPick, pickOpt, pointSet, -1, !signedNote);

        int nItemPoint = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pickOpt);
        if (signedNote == false && nItemPoint >= 0 && nItemPoint < nPtSel) {
            long pPuntoLib = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pointSet, nItemPoint);
            NativeLibGmw5ucsa.CalcLinePiccGps_SetValRiferim(pCalcLine, NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps()), pPuntoLib);
        }
    }

    /**
     * Re-selects the point at the index already stored in pickOpt and cancels the acquisition's
     * group entity pick. If any of the five edit flags is set and the index is below the selection
     * count, it points the base line calculator at that selected point in the current GPS group.
     */
    public static void updatePickSelection(long pPtSel, long pickOpt, long acqPick, long pCalcLine, boolean trueForExtra, boolean getSelection, boolean bAnVertEdit, boolean bAnOrEdit, boolean bDsObEdit) {
        int nItem = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pickOpt);
        NativeLibGmw5ucsa.AcquisPiccEx_SelezPtPicc(acqPick, pickOpt, pPtSel, nItem, trueForExtra || getSelection);
        NativeLibGmw5ucsa.AcquisPiccEx_AnnullaEntGrPicc(acqPick);

        if (trueForExtra || getSelection || bAnVertEdit || bAnOrEdit || bDsObEdit) {
            if (nItem < NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pPtSel)) {
                long pPuntoLib = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pPtSel, nItem);
                NativeLibGmw4uclc.CalcLinePiccBase_SetValRiferim(pCalcLine, NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps()), pPuntoLib);
            }
        }
    }

    /**
     * Checks the measured horizontal distance and angle first, and returns 2 with an error toast
     * if either is outside the limits. Memory type 0 returns 1 without building anything.
     * Otherwise it builds a topographic point from the measure, then either stores it through
     * copyTopPickPoint for type 1, or opens the top pick dialog with code 1472 and returns 0.
     */
    public static int createTopPickPoint(Activity activity, TickListener listener, PickOptions pickOpt, long pointSet, long pickOptOld, int pointIndex, long acqPick, int counterStoreResult, SoundPlayer soundPlayer) {
        long libCmp = NativeLibGmw8flce.GetLibCmp();
        long libGis = NativeLibGmw8flce.GetLibGis();

        double dsOrIz = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis(pickOptOld);
        double am = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis(pickOptOld);

        if (NativeLibMercurio.isWithinLimit(dsOrIz) == false || NativeLibMercurio.isWithinLimit(am) == false) {
            CustomToast.makeErrorToast(activity, R.string.toast_picktopo_nomisu, Toast.LENGTH_LONG).show();
            return 2;
        } else {
            if (pickOpt.memType != 0) {
                long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pointSet, pointIndex);

                long pPunTopCloudG = NativeLibGmw3dtlc.Pun_New(0, false, acqPick, 0);
                long pPunTopCloud = NativeLibGmw3dtlc.Pun_CloudItem(pPunTopCloudG);

                // Uses the absolute horizontal difference, so -0.05 counts like 0.05. With
                // tollDist 0.02 the limit is 0.06, so that point keeps the bare name; otherwise
                // counterStoreResult is appended as in the GPS path.
                boolean bEgnVicino = Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(pickOptOld)) <=
                        pickOpt.tollDist * 3.0;

                String s = NativeLibGmw2dtgn.Egn_GetNome(pEgn);
                if (bEgnVicino == false)
                    s = String.format(Locale.US, "%s_%02d", s, counterStoreResult);
                NativeLibGmw2dtgn.Egn_SetNome(pPunTopCloudG, s);
                NativeLibGmw3dtlc.Pun_SetAltPrisma(pPunTopCloudG, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());

                NativeLibGmw3dtlc.Pun_SetPrismType(pPunTopCloudG, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
                NativeLibGmw3dtlc.Pun_SetPrismOffset(pPunTopCloudG, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
                NativeLibGmw3dtlc.Pun_SetPrismAperture(pPunTopCloudG, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());

                // The initial inclined distance and the vertical and horizontal angles are set
                // before the absolute coordinates are computed. The coordinate step on the next
                // lines depends on them.
                NativeLibGmw3dtlc.Pun_SetDtIntAng(pPunTopCloudG,
                        NativeLibGmw4uclc.CalcPtPicc_GetDistInIniz(pickOptOld),
                        NativeLibGmw4uclc.CalcPtPicc_GetAngVertIniz(pickOptOld),
                        NativeLibGmw4uclc.CalcPtPicc_GetAngOrizIniz(pickOptOld));

                // True when the native height difference between the acquisition and the reference
                // point is within the limits.
                boolean differentStationUsed = NativeLibMercurio.isWithinLimit(NativeLibGmw4uclc.GetDiffQuot(acqPick, pEgn)) != false;
                NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pPunTopCloudG, differentStationUsed, libCmp);

                // predo l'icona di punto dal punto di appoggio
                long pVertEgn = NativeLibGmw2dtgn.Egn_GetEntVert(pEgn);
                if (pVertEgn != 0) {
                    long pEntEgn = NativeLibGmw2dtgis.LibGis_GetEnt(libGis, pVertEgn);
                    int t = NativeLibGmw2dtgis.LibGis_GetEntTypeFromEnt(libGis, pEntEgn);
                    if (t == 1) {
                        // Vogliamo agganciare una copia dell'entità.
                        long pNewPolyPol = NativeLibGmw2dtgis.LibGis_CloneEnt(libGis, pEntEgn);
                        long pNewPoint = NativeLibGmw2dtgis.LibGis_GetEntVert(libGis,
                                NativeLibGmw2dtgis.LibGis_GetEntPart(libGis, pNewPolyPol, 0), 0);

                        NativeLibGmw2dtgis.LibGis_AddEnt(libGis,
                                NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(libGis, pEntEgn),
                                pNewPolyPol, true);
                        NativeLibGmw2dtgn.Egn_LinkVert(pPunTopCloudG, pNewPoint);
                    }
                }

                // Allocated here. On the memType 1 path it reaches copyTopPickPoint with nothing
                // added to it in this method.
                long pCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                if (pickOpt.memType == 1) {
                    return copyTopPickPoint(activity, listener, pickOpt, pointSet, pointIndex, acqPick, soundPlayer, pPunTopCloudG, pCodeTmpData);
                } else {
                    Intent intent = new Intent(activity, JDlgSmartTopPickPoint.class);
                    intent.putExtra("pPunTop", pPunTopCloudG);
                    intent.putExtra("pPunTopCloud", pPunTopCloud);
                    intent.putExtra("pCodeTmpData", pCodeTmpData);
                    activity.startActivityForResult(intent, 1472);
                    return 0;
                }
            }

            // Only memory type 0 reaches here, and it has already passed the measure check.
            return 1;
        }
    }

    /**
     * Adds a point from the station inside a source-event sentinel and copies the template's
     * attributes onto it. The sentinel is deleted on both outcomes. The template pPunTopCloudG is
     * detached and deleted exactly once on every path. Returns 0 only when the notation screen is
     * opened, and 1 otherwise, including when the add fails.
     */
    public static int copyTopPickPoint(Activity activity, TickListener listener, PickOptions pickOpt, long pointSet, int pointIndex, long acqPick, SoundPlayer soundPlayer, long pPunTopCloudG, long pCodeTmpData) {
        long libCmp = NativeLibGmw8flce.GetLibCmp();

        long pSrcEvt = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(libCmp));
        long pPun;

        if ((pPun = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(libCmp, acqPick, true)) != 0) {
            // The new point takes over the vertex linked to the template, which is the clone made
            // in createTopPickPoint, if there was one.
            NativeLibGmw2dtgn.Egn_LinkVert(pPun, NativeLibGmw2dtgn.Egn_GetEntVert(pPunTopCloudG));

            NativeLibGmw2dtgn.Egn_SetNome(pPun, NativeLibGmw2dtgn.Egn_GetNome(pPunTopCloudG));
            NativeLibGmw2dtgn.Egn_SetSecScri(pPun, NativeLibGmw2dtgn.Egn_GetSecScri(pPunTopCloudG));
            // The descriptor identifier is reset to -1 instead of being copied. The prism values
            // are read again from the current prism archive rather than taken from the template.
            NativeLibGmw2dtgn.Egn_SetIdentDescr(pPun, -1);

            NativeLibGmw3dtlc.Pun_SetAltPrisma(pPun, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());

            NativeLibGmw3dtlc.Pun_SetPrismType(pPun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
            NativeLibGmw3dtlc.Pun_SetPrismOffset(pPun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
            NativeLibGmw3dtlc.Pun_SetPrismAperture(pPun, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());

            NativeLibGmw2dtgn.Egn_SetCodeEgn(pPun, NativeLibGmw2dtgn.Egn_GetCodeEgn(pPunTopCloudG));
            NativeLibGmw2dtgn.Egn_SetNote(pPun, NativeLibGmw2dtgn.Egn_GetNote(pPunTopCloudG));
            NativeLibGmw2dtgn.Egn_SetTerScri(pPun, NativeLibGmw2dtgn.Egn_GetTerScri(pPunTopCloudG));
            NativeLibGmw2dtgn.Egn_SetNomeSchizzo(pPun, NativeLibGmw2dtgn.Egn_GetNomeSchizzo(pPunTopCloudG));
            // Copies photo slots 1 to 5; the bounds start at 1 and stop before 6.
            for (int n = 1; n < 6; n++)
                NativeLibGmw2dtgn.Egn_SetNomeFoto(pPun, n, NativeLibGmw2dtgn.Egn_GetNomeFoto(pPunTopCloudG, n));

            // Every entry of the vector becomes a code on the new point, in vector order.
            int nCount = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(pCodeTmpData);
            for (int i = 0; i < nCount; ++i) {
                NativeLibGmw2dtgn.Egn_AddCode(
                        pPun,
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(pCodeTmpData, i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(pCodeTmpData, i),
                        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(pCodeTmpData, i));
            }

            NativeLibGmw3dtlc.Pun_SetDtIntAng(pPun,
                    NativeLibGmw3dtlc.Pun_GetDistInc(pPunTopCloudG),
                    NativeLibGmw3dtlc.Pun_GetAngVert(pPunTopCloudG),
                    NativeLibGmw3dtlc.Pun_GetAngOriz(pPunTopCloudG));

            // The station flag is recomputed against the reference selected at pointIndex, the
            // same way createTopPickPoint computes it for the template.
            boolean differentStationUsed = NativeLibMercurio.isWithinLimit(NativeLibGmw4uclc.GetDiffQuot(acqPick, NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pointSet, pointIndex))) != false;
            NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pPun, differentStationUsed, libCmp);

            listener.onTick();
            soundPlayer.playAcqPoint();
        }

        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSrcEvt);

        // A questo punto abbiamo salvato il punto Topografico.
        if (pPun != 0) {
            long vert;
            // A linked vertex routes to template deletion and, for memory types other than 1, to
            // the notation screen.
            if ((vert = NativeLibGmw2dtgn.Egn_GetEntVert(pPun)) != 0) {
                NativeLibGmw2dtgn.Egn_SetEntVert(pPunTopCloudG, 0);
                NativeLibGmw2dtgn.Egn_Delete(pPunTopCloudG);

                if (pickOpt.memType == 1) {
                    return 1;
                }

                String sTemaNew = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(NativeLibGmw8flce.GetLibGis(), vert);
                startExtraPointNotation(activity, pPun, NativeLibGmw3dtlc.Pun_CloudItem(pPun), sTemaNew, 7, false);
                return 0;
            } else {
                // With no vertex, the library is marked modified and the point is saved. Flow then
                // falls through to the shared template cleanup and returns 1.
                NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(libCmp, true);
                NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(libCmp, pPun);
            }
        } else {
            // The add failed, so a vertex still held by the template is unlinked with true before
            // the cleanup.
            if (NativeLibGmw2dtgn.Egn_GetEntVert(pPunTopCloudG) != 0)
                NativeLibGmw2dtgn.Egn_UnlinkVert(pPunTopCloudG, true);
        }

        NativeLibGmw2dtgn.Egn_SetEntVert(pPunTopCloudG, 0);
        NativeLibGmw2dtgn.Egn_Delete(pPunTopCloudG);
        return 1;
    }

    /**
     * Sets the point calculator's reference from pPunTop and the selected point at pointIndex.
     * When any edit flag is set, it also sets the line reference on the acquisition. Finally it
     * applies the angle type from pickOpt.azim. The libCtb handle is the one from GetLibCmp.
     */
    public static void calcPickReference(PickOptions pickOpt, long pointSet, long pickOpt0, long acqPick, int pointIndex, long pPunTop, boolean trueForExtra, boolean getSelection, boolean bAnVertEdit, boolean bAnOrEdit, boolean bDsObEdit) {
        long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pointSet, pointIndex);
        long libCtb = NativeLibGmw8flce.GetLibCmp();

        NativeLibGmw4uclc.CalcPtPicc_SetValRiferim(pickOpt0, libCtb, pPunTop, pEgn);
        if (trueForExtra || getSelection || bAnVertEdit || bAnOrEdit || bDsObEdit) {
            NativeLibGmw4uclc.CalcLinePiccBase_SetValLCRiferim(acqPick, libCtb, pPunTop, pEgn);
        }
        NativeLibGmw4uclc.CalcPtPicc_SetTipoAngoliOr(pickOpt0, pickOpt.azim);
    }

    /**
     * Opens the extra notation screen with request code 1473, starting at page noteAction. Every
     * caller in this class passes 7 and false.
     */
    static private void startExtraPointNotation(Activity activity, long pPunMis, long pPunMisItem, String theme, int noteAction, boolean forCloud) {
        Intent intent = new Intent(activity, JDlgExtraPointNotationMain.class);
        intent.putExtra("pNoteEgn", pPunMis);
        intent.putExtra("pNoteCloudItem", pPunMisItem);
        intent.putExtra("sThemeName", theme);
        intent.putExtra("nStartPage", noteAction);
        activity.startActivityForResult(intent, 1473);
    }
}
