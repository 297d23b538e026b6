/*
 * Confirms a picked point from either a GPS acquisition or a topo measurement, and moves the pick
 * on to the next point to stake. gpsConfirmPnt and topoConfirmPnt build a new point named after
 * the selected element and may link it to a cloned GIS vertex. They then either call the matching
 * "Do" method at once, or open a point dialog and return RETVALUE_NONE. The Do methods store the
 * point, play the acquired or error sound, bump the listener's counter and may open the extra
 * notation activity, which also returns RETVALUE_NONE. Activities are started for result, so the
 * caller gets their outcome under ACTIVITY_REQ_PICKPOINT or ACTIVITY_REQ_EXTRANOTES, and all
 * working state lives in native handles passed in as longs.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JSoundPlayer;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.gpsbase.JDlgSmartInsertPoint;
import lannebex.mercurio.main.R;
import lannebex.mercurio.toppick.JDlgSmartTopPickPoint;
import lannebex.mercurio.toppick.JPickOption;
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
 * All members are static and the class keeps no fields of its own; the constants are the return
 * codes of the confirm methods and the request codes of the activities they start.
 */
public class JPickConfirmManager {
	// Retvalues for confirm pick
    public static final int RETVALUE_NONE = 0;
    public static final int RETVALUE_SUCCESS = 1;
	public static final int RETVALUE_FAILED = 2;
	// Activity request values for start point/line notation
	public static final int ACTIVITY_REQ_PICKPOINT = 1472;
	/**
	 * Only startPointNotationActivity uses this code, while JDlgSmartInsertPoint and
	 * JDlgSmartTopPickPoint both use ACTIVITY_REQ_PICKPOINT.
	 */
	public static final int ACTIVITY_REQ_EXTRANOTES = 1473;
	

	//////////////////////////////////////////////////////////////////////////////////////
	// Method for confirm gps point
	//////////////////////////////////////////////////////////////////////////////////////
	public static int gpsConfirmPnt(
		Activity a_rCaller,
		IPickConfirmListener a_rListener,
		long a_pPtDaSelezAr,
		long a_pOpzPicchett,
		long a_pAcquisPiccEx, 
		int a_iNumPickPnts,
		boolean a_bPickLine,
		JSoundPlayer a_rSoundPlayer) {
		
		// Done first on every call, before any point is built, so it also applies when the pick
		// later fails; nothing in this class sets it back.
		final long l_pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
		NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(l_pStrumGps, false, false);
		
		final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		final long l_pLibGis = NativeLibGmw8flce.GetLibGis();
		

		// The new point is created in the current GPS group, which PunGps_New receives below; the
		// cloud item is fetched right after so it can travel with the point to the dialog.
		long l_pGrpGps = NativeLibGmw3dtgp.LibGps_GetCurrGrp( l_pLibGps );
		

		// Pick acquired position
		final long l_pPunGps = NativeLibGmw3dtgp.PunGps_New(0, false, l_pGrpGps, 0);	
		// Prepare point for update cloud data
		final long l_pPunGps_CloudItem = NativeLibGmw3dtgp.PunGps_CloudItem(l_pPunGps);
		
		// The element to stake is the one at the current pick index in the selection.
		final long l_pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(
			a_pPtDaSelezAr,
			NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(a_pOpzPicchett));

		// Point is within three times the tolerance
		boolean l_bPtInToll3 =
			NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(a_pAcquisPiccEx) <=
			NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(a_pOpzPicchett) * 3.0;
		
		String sName = NativeLibGmw2dtgn.Egn_GetNome(l_pEgnSel);
		// Beyond three times the tolerance, the pick count is appended as a suffix: element P12
		// with a_iNumPickPnts 3 becomes P12_03, and 123 gives P12_123 because %02d pads only to
		// two digits. Locale.US keeps the digits in ASCII form.
		if(!l_bPtInToll3) {
			sName = String.format(Locale.US, "%s_%02d", sName, a_iNumPickPnts);
		}
		
		NativeLibGmw3dtgp.PunGps_SetNome(l_pPunGps, sName);

		// The antenna height comes from the rover antenna value of the current user profile.
		NativeLibGmw3dtgp.PunGps_SetAltAnt(
			l_pPunGps,
			NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(NativeLibGmw8flce.GetUserProf()));

		// Check if should link vertex 
		if(NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(a_pOpzPicchett) != 0) {

			// Link vertex if needed
			final long l_pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(l_pEgnSel);
			// Only a non-zero storage mode links the point to a copy of the element's GIS vertex;
			// with mode 0 the point stays unlinked and goes straight to gpsDoConfirmPoint.
			if (l_pEntVert!=0) {
				// Get ent and create a clone and link it to point
				final long l_pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(l_pLibGis, l_pEntVert);
				int l_eEntType = NativeLibGmw2dtgis.LibGis_GetEntType(l_pLibGis, l_pEnt, false);
				// Only entity type 1 is cloned; for any other type the point is left unlinked and
				// the flow goes on. The clone's first part and first vertex (index 0, 0) are
				// linked, and the clone is added to the same theme as the source entity.
				if(l_eEntType == 1) {
					final long l_pEntCloned = NativeLibGmw2dtgis.LibGis_CloneEnt(l_pLibGis, l_pEnt);
					final long l_pEntPartCloned = NativeLibGmw2dtgis.LibGis_GetEntPart(
						l_pLibGis,
						l_pEntCloned,
						0);
					// Get vertex and link to point
					final long l_pEntVertCloned = NativeLibGmw2dtgis.LibGis_GetEntVert(
						l_pLibGis,
						l_pEntPartCloned,
						0);
					// Add cloned entity to proper theme
					final long l_pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(
						l_pLibGis,
						l_pEnt);
					NativeLibGmw2dtgis.LibGis_AddEnt(
						l_pLibGis,
						l_pTheme,
						l_pEntCloned,
						true);
					NativeLibGmw3dtgp.PunGps_LinkVert(
						l_pPunGps,
						l_pEntVertCloned);				
				}
			}

			// Check if should start up code manager
			if (NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(a_pOpzPicchett) == 2) {
				// Mode 2 hands the point, its cloud item and the acquisition to
				// JDlgSmartInsertPoint instead of confirming here; the handles go as long extras
				// and the point is not released in this method.
				final Intent l_DlgPickPointIntent = new Intent(a_rCaller, JDlgSmartInsertPoint.class);
				l_DlgPickPointIntent.putExtra("pPunGps", l_pPunGps);
				l_DlgPickPointIntent.putExtra("pPunGpsCloudItem", l_pPunGps_CloudItem);
				l_DlgPickPointIntent.putExtra("pAcquisPick", a_pAcquisPiccEx);
				a_rCaller.startActivityForResult(l_DlgPickPointIntent, ACTIVITY_REQ_PICKPOINT);
				return RETVALUE_NONE;
			}
		}
		
		// Mode 0, and any mode other than 2, confirms at once.
		return gpsDoConfirmPoint(
			a_rCaller,
			a_rListener, 
			a_pPtDaSelezAr, 
			a_pOpzPicchett, 
			a_pAcquisPiccEx, 
			a_bPickLine,
			a_rSoundPlayer,
			l_pPunGps);
	}
	
	// Method for gps real confirm
	public static int gpsDoConfirmPoint(
		Activity a_rCaller,
		IPickConfirmListener a_rListener,
		long a_pPtDaSelezAr,
		long a_pOpzPicchett,
		long a_pAcquisPiccEx,
		boolean a_bPickLine,
		JSoundPlayer a_rSoundPlayer,
		long a_pPunGps) {
		
		// Always passed as -1 for the row id to AcquisPiccEx_AccettaPtPicc.
		final int l_nRowID = -1;
		
		final long l_pLibGis = NativeLibGmw8flce.GetLibGis();
		final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		

		// Add to database
		final long l_pPunGps = a_pPunGps;
		// Every path releases a_pPunGps through PunGps_SubReference, so the caller must not use
		// that handle once this returns. On acceptance, the acquired sound plays and the listener
		// counter rises before any notation step.
		if(NativeLibGmw5ucsa.AcquisPiccEx_AccettaPtPicc(
			a_pAcquisPiccEx,
			a_pOpzPicchett,
			a_pPtDaSelezAr,
			l_pPunGps,
			l_nRowID,
			a_bPickLine)) {

			// Play acquired sound
			a_rSoundPlayer.playAAcqPtSound();
			
			// Increase numpoints
			a_rListener.onIncreaseNumPnts();

			// Check if should start up point notation
			if(NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(a_pOpzPicchett) != 0) {

				// The notation step works on the last point of the GPS library, not on a_pPunGps.
				// If there is no last point, or it has no vertex, control falls through to release
				// the point and return RETVALUE_SUCCESS.
				final long l_pLastPunGps = NativeLibGmw3dtgp.LibGps_GetLastPun( l_pLibGps );
				if ( l_pLastPunGps != 0 ) {
					// Get entity vertex if set
					long l_pEntVert = NativeLibGmw3dtgp.PunGps_GetEntVert( l_pLastPunGps );
					// LibGps_SaveTmpPunGps is called only here, for linked points; the local
					// point's vertex is cleared before its reference is dropped.
					if ( l_pEntVert!=0 ) {

						// Since point has been inserted to GIS we should start up a tmp operation
						NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(l_pLibGps, l_pLastPunGps );
						
						// Unlink point and destroy it locally
						NativeLibGmw3dtgp.PunGps_SetEntVert(l_pPunGps, 0);
						NativeLibGmw3dtgp.PunGps_SubReference(l_pPunGps);

						// Mode 1 stops after saving. Any other non-zero mode opens the notation
						// activity on page 7 with the vertex's theme name and returns
						// RETVALUE_NONE.
						if(NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(a_pOpzPicchett) == 1) {
							return RETVALUE_SUCCESS;
						}

						// Start up point code manager
						// Add theme name to point
						final String l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(
							l_pLibGis,
							l_pEntVert);

						// The cloud item is taken from the last point, so it matches the point
						// handed to the activity.
						long l_pPunGps_CloudItem = NativeLibGmw3dtgp.PunGps_CloudItem(l_pLastPunGps);
						startPointNotationActivity(
								a_rCaller,
								l_pLastPunGps,
								l_pPunGps_CloudItem,
								l_sThemeName,
								7,
								false);

						return RETVALUE_NONE;
					}
				}
			}

			// Set entity vertex to null
			NativeLibGmw3dtgp.PunGps_SetEntVert(l_pPunGps, 0);
			
			// Delete point locally
			NativeLibGmw3dtgp.PunGps_SubReference(l_pPunGps);
		}
		else {
			// Play not acquired sound
			a_rSoundPlayer.playAErrorAcqPtSound();

			// Unlink vertex if necessary
			final long l_pEntVert = NativeLibGmw3dtgp.PunGps_GetEntVert(l_pPunGps);
			// On rejection, a linked vertex is unlinked with the true flag before the reference is
			// dropped; an unlinked point skips that call.
			if(l_pEntVert != 0)
				NativeLibGmw3dtgp.PunGps_UnlinkVert(l_pPunGps, true);

			// Unlink point and destroy it locally
			NativeLibGmw3dtgp.PunGps_SetEntVert(l_pPunGps, 0);
			NativeLibGmw3dtgp.PunGps_SubReference(l_pPunGps);

            return RETVALUE_FAILED;
		}

        return RETVALUE_SUCCESS;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Method for changing gps point to pick
	//////////////////////////////////////////////////////////////////////////////////////
	public static void gpsSelezProssPtPicc(
		long a_pPtDaSelezAr, 
		long a_pOpzPicchett,
		long a_pAcquisPiccEx,
		boolean a_bPickPoints,
		long a_pCalcLineToPicc) {
		
		// When a_bPickPoints is false, an index past the end wraps to 0: with four selected
		// elements, index 4 becomes 0. With an empty selection the index is set to 0, and the
		// reference update below is skipped because 0 < 0 fails.
		final int iNoPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(a_pPtDaSelezAr);
		
		if ( !a_bPickPoints ) {
			if ( NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(a_pOpzPicchett) >= iNoPtSel ) {
				NativeLibGmw3dtsa.OpzPicchett_SetIndexPtPic(a_pOpzPicchett, 0);
			}
		}
		
		// -1 is passed as the index, and the line flag is the inverse of a_bPickPoints; the index
		// is read again afterwards so the reference below uses its value after this call.
		NativeLibGmw5ucsa.AcquisPiccEx_SelezPtPicc(
			a_pAcquisPiccEx,
			a_pOpzPicchett,
			a_pPtDaSelezAr,
			-1,
			!a_bPickPoints);

		final int nIndexPtPic = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(a_pOpzPicchett);
		// The line reference is set only in line mode, and only for an index from 0 to count-1,
		// using the current GPS group and the element at that index.
		if ( !a_bPickPoints && (nIndexPtPic>=0) && (nIndexPtPic<iNoPtSel) ) {
			final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
			final long pCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(l_pLibGps);
			final long pEgnSel = 
				NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(a_pPtDaSelezAr, nIndexPtPic);
			NativeLibGmw5ucsa.CalcLinePiccGps_SetValRiferim(
				a_pCalcLineToPicc, 
				pCurrGrp, 
				pEgnSel);
		}
	}

	public static void gpsChangePointToPick(
		long a_pPtDaSelezAr, 
		long a_pOpzPicchett, 
		long a_pAcquisPiccEx, 
		long a_pCalcLineToPicc,
		boolean a_bLinePage,
		boolean a_bPolyLinePage,
		boolean a_bArcPage,
		boolean a_bPlanePage,
		boolean a_bProfilePage) {

		// Unlike gpsSelezProssPtPicc, the current index is passed as it is with no wrap, and the
		// line flag is true only for the line or polyline page.
		final int l_nIndexPtPicc = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(a_pOpzPicchett);
		NativeLibGmw5ucsa.AcquisPiccEx_SelezPtPicc(
			a_pAcquisPiccEx, 
			a_pOpzPicchett, 
			a_pPtDaSelezAr, 
			l_nIndexPtPicc,
			a_bLinePage||a_bPolyLinePage);

		// Called on every change, before the reference update.
		NativeLibGmw5ucsa.AcquisPiccEx_AnnullaEntGrPicc( a_pAcquisPiccEx );
		// Update point selected 
		if(( a_bLinePage ||
			 a_bPolyLinePage ||
			 a_bArcPage ||
			 a_bPlanePage ||
			 a_bProfilePage ) &&
			 	(l_nIndexPtPicc < NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(a_pPtDaSelezAr))) {
			// The reference is refreshed for any of the five shape pages when the index is below
			// the selection count. It uses CalcLinePiccBase_SetValRiferim, not the GPS variant
			// used in gpsSelezProssPtPicc.
			final long l_pLibGps = NativeLibGmw8flce.GetLibGps();
			final long l_pCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(l_pLibGps);
			final long l_pPtDaPicch = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(a_pPtDaSelezAr, l_nIndexPtPicc);
			
			NativeLibGmw4uclc.CalcLinePiccBase_SetValRiferim(
				a_pCalcLineToPicc,
				l_pCurrGrp,
				l_pPtDaPicch);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Method for confirm topo point
	//////////////////////////////////////////////////////////////////////////////////////
	public static int topoConfirmPnt(
		Activity a_rCaller,
		IPickConfirmListener a_rListener,
		JPickOption a_pOptions,
		long a_pPtDaSelezAr, 
		long a_pCalcPtPicc, 
		int a_iCurrEgn, 
		long a_pSta, 
		int a_iNumPickPnts,
		JSoundPlayer a_rSoundPlayer) {
		
		final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		final long l_pLibGis = NativeLibGmw8flce.GetLibGis();
		
		// The measured horizontal distance and angle must both pass isWithinLimit. Otherwise an
		// error toast shows and RETVALUE_FAILED returns before any point is created, with no sound
		// and no counter change.
		final double l_dDistOrizMis = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis(a_pCalcPtPicc);
		final double l_dAngOrizMis = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis(a_pCalcPtPicc);
		if (!NativeLibMercurio.isWithinLimit(l_dDistOrizMis) ||
			!NativeLibMercurio.isWithinLimit(l_dAngOrizMis)) {
			GToast.makeTextErr(a_rCaller, R.string.toast_picktopo_nomisu, Toast.LENGTH_LONG).show();
            return RETVALUE_FAILED;
		}

		// Check if entity should be stored 
		if(a_pOptions.m_iMemType != 0) {
			// Reached only when m_iMemType is not 0; mode 0 returns RETVALUE_SUCCESS below with
			// nothing stored, no sound and no counter change.
			final long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(a_pPtDaSelezAr, a_iCurrEgn);
			
			// Create temporary point
			final long l_pPunTmp = NativeLibGmw3dtlc.Pun_New(0, false, a_pSta, 0);
			
			// Prepare point for update cloud data
			long l_pPunTmpCloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunTmp);
			
			// Point is within three times the tolerance
			boolean l_bPunInToll3 =
				Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(a_pCalcPtPicc)) <=
				a_pOptions.m_dTollDist * 3.0;
			
			// Naming follows the GPS path, but the tolerance test uses the absolute horizontal
			// distance difference against m_dTollDist: with a tolerance of 0.02, a difference of
			// -0.07 exceeds 0.06 and adds the _NN suffix.
			String sName = NativeLibGmw2dtgn.Egn_GetNome(l_pEgn);
			if(!l_bPunInToll3)
				sName = String.format(Locale.US, "%s_%02d", sName, a_iNumPickPnts);
			NativeLibGmw2dtgn.Egn_SetNome(l_pPunTmp, sName);
			
			// Set pole and prism offset height
			NativeLibGmw3dtlc.Pun_SetAltPrisma(
				l_pPunTmp,
				NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());

			// Set prism offset
			NativeLibGmw3dtlc.Pun_SetPrismType(
					l_pPunTmp,
					NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
			// Prism height, type, offset and aperture all come from the current prism archive.
			NativeLibGmw3dtlc.Pun_SetPrismOffset(
					l_pPunTmp,
					NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
			NativeLibGmw3dtlc.Pun_SetPrismAperture(l_pPunTmp, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
			
			// Set measuration parameters (distinc, angvert, angoriz)
			final double l_dAngDiInIniz = NativeLibGmw4uclc.CalcPtPicc_GetDistInIniz(a_pCalcPtPicc);
			// The temporary point stores the initial slope distance and angles from the pick
			// calculation.
			final double l_dAngVertIniz = NativeLibGmw4uclc.CalcPtPicc_GetAngVertIniz(a_pCalcPtPicc);
			final double l_dAngOrizIniz = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizIniz(a_pCalcPtPicc);			
			// After this, Z is computed only when GetDiffQuot for the station and the element
			// passes isWithinLimit; the coordinate calculation runs either way.
			NativeLibGmw3dtlc.Pun_SetDtIntAng(l_pPunTmp, l_dAngDiInIniz, l_dAngVertIniz, l_dAngOrizIniz);
			
			// Check if may read z too
			boolean l_bCalcZ = NativeLibMercurio.isWithinLimit(NativeLibGmw4uclc.GetDiffQuot(a_pSta, l_pEgn));
			// Calculate absolute coordinates
			NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(l_pPunTmp, l_bCalcZ, l_pLibCmp);
			
			final long l_pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(l_pEgn);
			if (l_pEntVert!=0) {
				// Get ent and create a clone and link it to point
				final long l_pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(l_pLibGis, l_pEntVert);
				// The entity type here comes from LibGis_GetEntTypeFromEnt. As in the GPS path,
				// only type 1 is cloned, and its first part and first vertex are linked to the
				// temporary point.
				int l_nEntType = NativeLibGmw2dtgis.LibGis_GetEntTypeFromEnt(l_pLibGis, l_pEnt);
				if(l_nEntType == 1) {
					final long l_pEntCloned = NativeLibGmw2dtgis.LibGis_CloneEnt(l_pLibGis, l_pEnt);
					final long l_pEntPartCloned = NativeLibGmw2dtgis.LibGis_GetEntPart(
						l_pLibGis,
						l_pEntCloned,
						0);
					// Get vertex and link to point
					final long l_pEntVertCloned = NativeLibGmw2dtgis.LibGis_GetEntVert(
						l_pLibGis,
						l_pEntPartCloned,
						0);
					// Add cloned entity to proper theme
					final long l_pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(l_pLibGis, l_pEnt);
					NativeLibGmw2dtgis.LibGis_AddEnt(l_pLibGis, l_pTheme, l_pEntCloned, true);
					NativeLibGmw2dtgn.Egn_LinkVert(l_pPunTmp, l_pEntVertCloned);
				}
			}

			// m_iMemType 1 confirms at once. Any other non-zero value opens JDlgSmartTopPickPoint
			// with the temporary point and its cloud item, and does not delete the point.
			if(a_pOptions.m_iMemType == 1) {
				return topoDoConfirmPnt(
					a_rCaller,
					a_rListener,
					a_pOptions,
					a_pPtDaSelezAr,
					a_iCurrEgn,
					a_pSta,
					a_rSoundPlayer,
					l_pPunTmp);
			}

			// Start up point code manager
			final Intent l_DlgPickPointIntent = new Intent(a_rCaller, JDlgSmartTopPickPoint.class);
			l_DlgPickPointIntent.putExtra("pPunTop", l_pPunTmp);
			l_DlgPickPointIntent.putExtra("pPunTopCloud", l_pPunTmpCloudItem);
			a_rCaller.startActivityForResult(l_DlgPickPointIntent, ACTIVITY_REQ_PICKPOINT);
			return RETVALUE_NONE;
		}
		else {
			return RETVALUE_SUCCESS;
		}
	}
	
	// Method for real confirm of topo point
	public static int topoDoConfirmPnt(
		Activity a_rCaller,
		IPickConfirmListener a_rListener,
		JPickOption a_pOptions,
		long a_pPtDaSelezAr, 
		int a_iCurrEgn, 
		long a_pSta, 
		JSoundPlayer a_rSoundPlayer,
		long a_pPunTmp) {
		
		// Get libcmp for context
		final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// The sentinel is created before the point is added and deleted in one place after all
		// copying, with no return in between, so it spans both outcomes. Every path deletes
		// a_pPunTmp with Egn_Delete, so the caller must not use it afterwards.
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(
			NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(l_pLibCmp));
		// Check if point can be measured
		long l_pPun = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(
			l_pLibCmp,
			a_pSta,
			true);
		// A zero handle means no point was added from the station. Acquired sound, counter and copying are
		// skipped, and the temporary point is still deleted below.
		if(l_pPun != 0) {			
			// Move vertex reference
			NativeLibGmw2dtgn.Egn_LinkVert(l_pPun, NativeLibGmw2dtgn.Egn_GetEntVert(a_pPunTmp));

			// Copy other parameters
			NativeLibGmw2dtgn.Egn_SetNome(
				l_pPun, 
				NativeLibGmw2dtgn.Egn_GetNome(a_pPunTmp));
			NativeLibGmw2dtgn.Egn_SetSecScri(
				l_pPun, 
				NativeLibGmw2dtgn.Egn_GetSecScri(a_pPunTmp));
			// The identifier description is reset to -1 rather than copied.
			NativeLibGmw2dtgn.Egn_SetIdentDescr(l_pPun, -1);

			// Set pole and prism offset height
			NativeLibGmw3dtlc.Pun_SetAltPrisma(
				l_pPun,
				NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());

			// Set prism offset
			NativeLibGmw3dtlc.Pun_SetPrismType(
				l_pPun,
				NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
			// Prism values are read again from the current archive, not copied from the temporary
			// point.
			NativeLibGmw3dtlc.Pun_SetPrismOffset(
				l_pPun,
				NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
			NativeLibGmw3dtlc.Pun_SetPrismAperture(
				l_pPun, 
				NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
			
			NativeLibGmw2dtgn.Egn_SetCodeEgn(
				l_pPun,
				NativeLibGmw2dtgn.Egn_GetCodeEgn(a_pPunTmp));
			NativeLibGmw2dtgn.Egn_SetNote(
				l_pPun,
				NativeLibGmw2dtgn.Egn_GetNote(a_pPunTmp));
			NativeLibGmw2dtgn.Egn_SetTerScri(
				l_pPun,
				NativeLibGmw2dtgn.Egn_GetTerScri(a_pPunTmp));
			// Copy sketch name
			NativeLibGmw2dtgn.Egn_SetNomeSchizzo(
				l_pPun,
				NativeLibGmw2dtgn.Egn_GetNomeSchizzo(a_pPunTmp));
			// Copy photo names if set
			for(int iFt=1; iFt<6; iFt++) {
				// Photo names are copied for indices 1 through 5.
				NativeLibGmw2dtgn.Egn_SetNomeFoto(
					l_pPun,
					iFt,
					NativeLibGmw2dtgn.Egn_GetNomeFoto(a_pPunTmp, iFt));
			}
			
			// Set measuration parameters (distinc, angvert, angoriz)
			final double l_dDiIn = NativeLibGmw3dtlc.Pun_GetDistInc(a_pPunTmp);
			// The measurement comes from the temporary point, whereas topoConfirmPnt took it from
			// the pick calculation.
			final double l_dAngV = NativeLibGmw3dtlc.Pun_GetAngVert(a_pPunTmp);
			final double l_dAngO = NativeLibGmw3dtlc.Pun_GetAngOriz(a_pPunTmp);
			NativeLibGmw3dtlc.Pun_SetDtIntAng(l_pPun, l_dDiIn, l_dAngV, l_dAngO);
			
			// Check if may read z too
			final long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(a_pPtDaSelezAr, a_iCurrEgn);
			// The element is looked up again by a_iCurrEgn for the Z check, using the same rule as
			// in topoConfirmPnt.
			final boolean l_bCalcZ = NativeLibMercurio.isWithinLimit(
				NativeLibGmw4uclc.GetDiffQuot(a_pSta, l_pEgn));
			// Calculate absolute coordinates
			NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(l_pPun, l_bCalcZ, l_pLibCmp);
			
			// Increase numpoints
			a_rListener.onIncreaseNumPnts();

			// Play acquired sound
			a_rSoundPlayer.playAAcqPtSound();
		}
        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
			
		// Check if may continue
		if(l_pPun != 0) {
			// The vertex is read from the new point, which took over the temporary point's link
			// above. If it is linked, the temporary point's vertex is cleared first, so deleting
			// that point leaves the link on the new one.
			final long l_pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(l_pPun);
			
			// Check if may have to enter distinct notes manager
			if(l_pEntVert != 0) {
				// Set entity vertex to null
				NativeLibGmw2dtgn.Egn_SetEntVert(a_pPunTmp, 0);

				// Delete point locally
				NativeLibGmw2dtgn.Egn_Delete(a_pPunTmp);

				// Mode 1 returns RETVALUE_SUCCESS; other modes open the notation activity on page
				// 7 and return RETVALUE_NONE.
				if(a_pOptions.m_iMemType == 1)
					return RETVALUE_SUCCESS;
				else {
					final long l_pLibGis = NativeLibGmw8flce.GetLibGis();

					// Add theme name to point
					final String l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(
						l_pLibGis,
						l_pEntVert);

					long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPun);
					startPointNotationActivity(
							a_rCaller,
							l_pPun,
							l_pPun_CloudItem,
							l_sThemeName,
							7,
							false);
					
					return RETVALUE_NONE;
				}
			}
			else {
				// Add to database
				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
				// Only unlinked points set the modified flag and call LibCmp_SaveTmpPunLcm; linked
				// points return above without these calls.
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(l_pLibCmp, l_pPun);
			}
		}
		else {
            // Unlink vertex and delete point
            if (NativeLibGmw2dtgn.Egn_GetEntVert(a_pPunTmp)!=0) {
                // When no point was added, a linked vertex is unlinked with the true flag, the
                // error sound plays and the temporary point is deleted.
                NativeLibGmw2dtgn.Egn_UnlinkVert(a_pPunTmp, true);
            }
            // Play not acquired sound
            a_rSoundPlayer.playAErrorAcqPtSound();
            NativeLibGmw2dtgn.Egn_SetEntVert(a_pPunTmp, 0);
            NativeLibGmw2dtgn.Egn_Delete(a_pPunTmp);
            return RETVALUE_FAILED;
		}
		
		// Delete point locally
		NativeLibGmw2dtgn.Egn_SetEntVert(a_pPunTmp, 0);
		NativeLibGmw2dtgn.Egn_Delete(a_pPunTmp);
		
        return RETVALUE_SUCCESS;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Method for changing topo point to pick
	//////////////////////////////////////////////////////////////////////////////////////
	public static void topoSwapToNextIns(
			JPickOption a_rOptions,
			long a_pPtDaSelezAr, 
			long a_pCalcPtPicc,
			long a_pCalcLinePicc,
			int a_iCurrEgn,
			long a_pSta,
			boolean a_bPickLine,
			boolean a_bPickPolyLine,
			boolean a_bPickArc,
			boolean a_bPickPlane,
			boolean a_bPickProfile) {
		// The point calculation gets its reference from the compute library, the station and the
		// element at a_iCurrEgn. The line calculation gets the same reference only when one of the
		// five shape modes is active.
		final long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(a_pPtDaSelezAr, a_iCurrEgn);
		final long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		NativeLibGmw4uclc.CalcPtPicc_SetValRiferim(a_pCalcPtPicc, l_pLibCmp, a_pSta, l_pEgn);
		
		if ( a_bPickLine || a_bPickPolyLine || a_bPickArc || a_bPickPlane || a_bPickProfile ) {
			NativeLibGmw4uclc.CalcLinePiccBase_SetValLCRiferim(a_pCalcLinePicc, l_pLibCmp, a_pSta, l_pEgn);
		}
		
        // The angle type follows m_bIsAzim on every call.
        NativeLibGmw4uclc.CalcPtPicc_SetTipoAngoliOr(
        	a_pCalcPtPicc,
    		a_rOptions.m_bIsAzim);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Activity start for point notation manager
	//////////////////////////////////////////////////////////////////////////////////////
	private static void startPointNotationActivity(
			Activity a_rCaller,
			long a_pPunGps,
			long a_pPunGps_CloudItem,
			String a_sThemeName,
			int a_nFirstPage,
			boolean a_bOnlyFoto) {
		// The handles travel as long extras under fixed keys, and the result reaches the caller's
		// onActivityResult with ACTIVITY_REQ_EXTRANOTES.
		Intent extraNoteDlgIntent = new Intent(a_rCaller, JDlgExtraPointNotationMain.class);
		extraNoteDlgIntent.putExtra(
				"pNoteEgn", a_pPunGps );
		extraNoteDlgIntent.putExtra(
				"pNoteCloudItem", a_pPunGps_CloudItem );
		extraNoteDlgIntent.putExtra(
				"sThemeName", a_sThemeName);
		extraNoteDlgIntent.putExtra(
				"nStartPage", a_nFirstPage);
		
		a_rCaller.startActivityForResult(extraNoteDlgIntent, ACTIVITY_REQ_EXTRANOTES);
	}
}
