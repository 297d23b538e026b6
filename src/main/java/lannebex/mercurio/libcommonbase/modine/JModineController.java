/*
 * Drives an interactive road-section session in which live positions are matched against a chosen
 * road, over native handles where 0 means none. execute opens the parameter dialog,
 * activityParamsOk builds the road calculator and opens the graph dialog, and destroy tears the
 * session down. Positions arrive either from satellite epochs (profile 0, onEpochEnd) or from
 * instrument readings turned into coordinates (profile 1, onMessageReceived). Both go through
 * processPnt, which fills the shared current point with section, position and intersection data
 * and tells JDlgModineGraph to refresh. Points saved by the user are kept in m_vPnts until a reset
 * frees them.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4ucpf;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JModineController
{
    /**
     * Request codes for startActivityForResult, so the caller can route the parameter and graph
     * dialog results back to activityParamsOk or activityParamsCancel.
     */
    public static final int ACTIVITY_REQ_MODINEPARAMS = 1753;
    public static final int ACTIVITY_REQ_MODINEGRAPH = 1754;

    /**
     * Single shared controller, created lazily by getInstance; all session state lives in its
     * fields between calls.
     */
    private static JModineController m_rInstance = null;

    private JModineInsPnt m_rInsPnt;
    private IJClientReceiver.DataStrumTopRead m_rDataStrum = null;

    /**
     * Native handles owned by the session: parameter data, road calculator, road library, chosen
     * road, instrument protocol and satellite acquisition point.
     */
    private long m_pParamData = 0;
    private long m_pCalc = 0;
    private long m_pLibRoad;
    private long m_pRoad = 0;
    private long m_pProtocol = 0;
    private long m_pAcquisPt = 0;

    /**
     * When true the section stays at a fixed progressive and only position and intersection data
     * follow new points; when false the section is recomputed from each point.
     */
    private boolean m_bFixedProg = false;
    private boolean m_bDirMode = true;

    // 1.7E200 marks a missing value
    private double m_dAltStr = 1.7E200;
    /**
     * Azimuth correction of the current station, added to the horizontal angle in calcCurrPos;
     * stays missing when there is no current station.
     */
    private double m_dAnCorAz = 1.7E200;
    private long m_pCalcDsOr;

    /**
     * Native handles of saved points; this list owns them, and clearSavedPnts deletes each before
     * emptying it.
     */
    ArrayList<Long> m_vPnts = new ArrayList<Long>();

    private long m_pStationPnt = 0;
    private long m_pOpzAcquisPt = 0;
    private long m_pCurrPnt = 0;

    /**
     * Holds the progressive from onNewProg until doOnNewProg runs, which may be later, from a
     * dialog button.
     */
    private double m_dTmpProg;

    public static JModineController getInstance() {
        if (m_rInstance == null) m_rInstance = new JModineController();
        return m_rInstance;
    }

    private JModineController()
    {
    }

    /**
     * Must run before execute. The current point allocated here is deleted and replaced by clear
     * through resetCurrPnt, so only the new one survives. Profile 1 copies the current station's
     * coordinates, azimuth correction and height into fields; profile 0 creates a satellite
     * acquisition point. With no current station in profile 1, the station point stays unset and
     * calcCurrPos yields only missing coordinates.
     */
    public void setVars(boolean a_bDirMode) {
        m_pCurrPnt = NativeLibGmw3dtpf.ModinePnt_New();
        m_pOpzAcquisPt = NativeLibGmw3dtsa.OpzAcquisPt_New(false);
        m_pStationPnt = NativeLibGdk3geom.Pnt3D_New();

        clear();
        m_bDirMode = a_bDirMode;

        m_pLibRoad = NativeLibGmw8flce.GetLibRoad();
        m_rInsPnt = new JModineInsPnt();
        if ( JCommListenerActivity.getPrimaryProfile() == 1) {
            m_pProtocol = NativeLibGmw8flce.GetStrumentiTop();
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            m_pCalcDsOr = NativeLibGmw3dtlc.LibCmp_GetCalcDsOr(pLibCmp);
            long pCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
            if(pCurrSta != 0) {
                NativeLibGdk3geom.Pnt3D_Set(m_pStationPnt,
                        NativeLibGmw3dtlc.Sta_GetCoordX(pCurrSta),
                        NativeLibGmw3dtlc.Sta_GetCoordY(pCurrSta),
                        NativeLibGmw3dtlc.Sta_GetCoordZ(pCurrSta)
                );
                m_dAnCorAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(pCurrSta);
                m_dAltStr = NativeLibGmw3dtlc.Sta_GetAltStr(pCurrSta);
                m_rInsPnt.setVars_Sta(pCurrSta);
            }
        } else if ( JCommListenerActivity.getPrimaryProfile() == 0 ) {
            m_pAcquisPt = NativeLibGmw5ucsa.AcquisPtEx_New();
            m_rInsPnt.setVars_Pnt(m_pAcquisPt);
        }
    }

    /**
     * Returns false without opening anything when the road library handle is 0 or the library has
     * no roads; otherwise allocates fresh parameter data and passes its handle to the dialog.
     */
    public boolean execute( Activity a_rParent )  {
        boolean bStarted = true;
        if ( ( m_pLibRoad == 0 ) || ( NativeLibGmw3dtpf.LibRoad_IsEmpty(m_pLibRoad) ) ) {
            GToast.makeTextErr(a_rParent, R.string.Modine_NoRoad, Toast.LENGTH_LONG).show();
            bStarted = false;
        } else {
            Intent rModineParamsIntent = new Intent( a_rParent,  JDlgModineParams.class );
            m_pParamData = NativeLibGmw3dtpf.TParamData_New();
            rModineParamsIntent.putExtra("pParamData", m_pParamData);
            a_rParent.startActivityForResult(rModineParamsIntent, ACTIVITY_REQ_MODINEPARAMS);
        }
        return bStarted;
    }

    /**
     * Called with the parameter data the dialog filled in. It discards earlier saved points and
     * the current point, and tells a remote instrument to start its measuring mode. The calculator
     * is rebuilt for the road at the chosen index, deleting any previous one. Modes 0 and 1
     * compute the section at the start progressive at once and fix the progressive, and the graph
     * dialog is told through bUpdate that data is already there.
     */
    public void activityParamsOk(Activity a_rParent, long a_pParamData ) {
        resetDlgGraph();
        boolean bSta = m_pProtocol != 0;
        boolean bRemote = false;
        if ( bSta ) {
            bRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(m_pProtocol);
        }
        if ( bSta && bRemote ) {
            NativeLibGmw6cmsa.CEStrumentiTop_SendStartDisContinuosMod(m_pProtocol);
        }

        m_pRoad = NativeLibGmw3dtpf.LibRoad_GetRoad( m_pLibRoad, NativeLibGmw3dtpf.TParamData_GetRoadIndex(a_pParamData) );
        if (m_pCalc != 0) NativeLibGmw4ucpf.CalcModine_Delete(m_pCalc);
        m_pCalc = NativeLibGmw4ucpf.CalcModine_New(m_pRoad);


        Intent rModineGraphIntent = new Intent( a_rParent,  JDlgModineGraph.class );
        rModineGraphIntent.putExtra("pParamData", a_pParamData);
        rModineGraphIntent.putExtra("pModinePnt", m_pCurrPnt);
        rModineGraphIntent.putExtra("bSta", bSta);
        rModineGraphIntent.putExtra("bRemote", bRemote);
        rModineGraphIntent.putExtra("bDirMode", m_bDirMode);
        rModineGraphIntent.putExtra("pAcquisPnt", m_pAcquisPt);
        boolean bUpdate = false;
        if ( (NativeLibGmw3dtpf.TParamData_GetMode(a_pParamData) == 0) || (NativeLibGmw3dtpf.TParamData_GetMode(a_pParamData) == 1) ) {
            updateSection(NativeLibGmw3dtpf.TParamData_GetStartProg(a_pParamData));
            bUpdate = true;
            m_bFixedProg = true;
        }

        rModineGraphIntent.putExtra( "bUpdate", bUpdate );
        a_rParent.startActivityForResult(rModineGraphIntent, ACTIVITY_REQ_MODINEGRAPH);
    }

    /**
     * Frees the parameter data allocated by execute; setting the field to 0 prevents a second
     * delete.
     */
    public void activityParamsCancel() {
        resetDlgGraph();
        if (m_pParamData != 0) NativeLibGmw3dtpf.TParamData_Delete(m_pParamData);
        m_pParamData = 0;
    }

    public void destroy() {
        // Captured first because clear sets m_pProtocol to 0, and the stop command below still
        // needs the handle.
        long pProtocol = m_pProtocol;
        clear();
        NativeLibGmw3dtpf.ModinePnt_Delete(m_pCurrPnt);
        NativeLibGmw3dtsa.OpzAcquisPt_Delete(m_pOpzAcquisPt);

        NativeLibGdk3geom.Pnt3D_Delete(m_pStationPnt);
        m_pStationPnt = 0;

        m_pOpzAcquisPt = 0;
        m_pCurrPnt = 0;

        boolean bSta = (pProtocol != 0);
        boolean bRemote = false;
        if ( bSta ) {
            bRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pProtocol);
        }
        if ( bSta && bRemote ) NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(pProtocol);
    }

    /**
     * Works in a temporary native section object that is always deleted. The current point changes
     * only when the calculation succeeds, and the graph is then refreshed with true, marking a
     * section change.
     */
    private boolean updateSection(double a_dProg, boolean a_bLeftSide) {
        long pSectionData = NativeLibGmw3dtpf.TSectionData_New();
        boolean bValid = calcSection(a_dProg, a_bLeftSide, pSectionData);
        if ( bValid ) {
            NativeLibGmw3dtpf.ModinePnt_SetSectionData( m_pCurrPnt, pSectionData );
            JDlgModineGraph.handler_update(true);
        }
        NativeLibGmw3dtpf.TSectionData_Delete(pSectionData);
        return bValid;
    }
    private boolean updateSection(double a_dProg ) {
        return updateSection( a_dProg, false );
    }

    /**
     * The current point takes the new position only when both the position and the intersection
     * calculations succeed, so the two never disagree; both temporaries are deleted on every path.
     */
    private boolean updatePosAndInters( long a_pCurrPos ) {
        long pPosData = NativeLibGmw3dtpf.TPosData_New();
        boolean bValid = calcPos( a_pCurrPos, pPosData );
        if ( bValid ) {
            long pIntersData = NativeLibGmw3dtpf.TIntersData_New();
            bValid = calcInters( a_pCurrPos, pIntersData );
            if ( bValid ) {
                NativeLibGmw3dtpf.ModinePnt_SetPosData( m_pCurrPnt, pPosData );
                NativeLibGmw3dtpf.ModinePnt_SetIntersData( m_pCurrPnt, pIntersData );
                JDlgModineGraph.handler_update(false);
            }
            NativeLibGmw3dtpf.TIntersData_Delete(pIntersData);
        }
        NativeLibGmw3dtpf.TPosData_Delete(pPosData);
        return bValid;
    }

    /**
     * Same all-or-nothing rule over three steps: the section is computed from the point itself,
     * and the current point keeps its old data if any step fails.
     */
    private boolean updateSectionPosAndInters( long a_pCurrPos ) {
        long pSectionData = NativeLibGmw3dtpf.TSectionData_New();
        boolean bValid =  calcSection( a_pCurrPos, pSectionData );
        if ( bValid ) {
            long pPosData = NativeLibGmw3dtpf.TPosData_New();
            bValid = calcPos( a_pCurrPos, pPosData );
            if ( bValid ) {
                long pIntersData = NativeLibGmw3dtpf.TIntersData_New();
                bValid = calcInters( a_pCurrPos, pIntersData );
                if ( bValid ) {
                    NativeLibGmw3dtpf.ModinePnt_SetSectionData( m_pCurrPnt, pSectionData );
                    NativeLibGmw3dtpf.ModinePnt_SetPosData( m_pCurrPnt, pPosData );
                    NativeLibGmw3dtpf.ModinePnt_SetIntersData( m_pCurrPnt, pIntersData );
                    JDlgModineGraph.handler_update(false);
                }
                NativeLibGmw3dtpf.TIntersData_Delete(pIntersData);
            }
            NativeLibGmw3dtpf.TPosData_Delete(pPosData);
        }
        NativeLibGmw3dtpf.TSectionData_Delete(pSectionData);
        return bValid;
    }

    /**
     * The && chain stops at the first failure, so the section points are read only after the
     * middle section was computed for this progressive and side. The stored progressive is the one
     * requested.
     */
    private boolean calcSection( double a_dProg, boolean a_bLeftSide, long a_pSectionData ) {
        boolean bValid = false;
        if ( (m_pCalc != 0) && ( NativeLibGmw4ucpf.CalcModine_CalcMiddleSection( m_pCalc, a_dProg, a_bLeftSide ) ) &&
                ( NativeLibGmw4ucpf.CalcModine_RetrieveSectionPnts( m_pCalc, a_pSectionData ) ) ) {
            NativeLibGmw3dtpf.TSectionData_SetProg(a_pSectionData, a_dProg);
            NativeLibGmw3dtpf.TSectionData_SetSectionName(a_pSectionData, NativeLibGmw4ucpf.CalcModine_RetrieveSectionName(m_pCalc));
            bValid = true;
        }
        return bValid;
    }

    /**
     * Unlike the overload above, the progressive is not given: the calculator derives it from the
     * point, and it is read back with CalcModine_GetProg. A point whose X is missing is rejected
     * before any native calculation.
     */
    private boolean calcSection( long a_pCurrPos, long a_pSectionData ) {
        boolean bValid = false;
        if ( (m_pCalc != 0) && (!NativeLibMercurio.valMiss(NativeLibGdk3geom.Pnt3D_GetX(a_pCurrPos)) ) && ( NativeLibGmw4ucpf.CalcModine_CalcMiddleSection_FromPnt(m_pCalc, a_pCurrPos) ) &&
                ( NativeLibGmw4ucpf.CalcModine_RetrieveSectionPnts( m_pCalc, a_pSectionData ) ) ) {
            NativeLibGmw3dtpf.TSectionData_SetProg(a_pSectionData, NativeLibGmw4ucpf.CalcModine_GetProg(m_pCalc) );
            NativeLibGmw3dtpf.TSectionData_SetSectionName(a_pSectionData, NativeLibGmw4ucpf.CalcModine_RetrieveSectionName(m_pCalc));
            bValid = true;
        }
        return bValid;
    }

    /**
     * Fills the progressive difference, the point converted to section coordinates, and the global
     * point; fails only without a calculator or with a missing X.
     */
    private boolean calcPos( long a_pCurrPos, long a_pPosData ) {
        boolean bValid = true;
        if( (m_pCalc==0) || (NativeLibMercurio.valMiss(NativeLibGdk3geom.Pnt3D_GetX(a_pCurrPos))) ) {
            bValid = false;
        } else {
            NativeLibGmw3dtpf.TPosData_SetDiffProg( a_pPosData, NativeLibGmw4ucpf.CalcModine_CalcProgDiff( m_pCalc, a_pCurrPos ) );
            NativeLibGmw3dtpf.TPosData_SetSectionPos(a_pPosData, NativeLibGmw4ucpf.CalcModine_ConvertPnt(m_pCalc, a_pCurrPos));
            NativeLibGmw3dtpf.TPosData_SetGlobalPos( a_pPosData, a_pCurrPos );
        }
        return bValid;
    }

    /**
     * The steps run in this order and stop at the first failure: read the values into the
     * intersection data, compute the intersection for the point, read the intersection point, then
     * compute the edge values, whose result is returned.
     */
    private boolean calcInters( long a_pCurrPos, long a_pIntersData ) {
        boolean bValid = true;
        if( (m_pCalc==0) || (NativeLibMercurio.valMiss(NativeLibGdk3geom.Pnt3D_GetX(a_pCurrPos))) ) {
            bValid = false;
        } else if( !NativeLibGmw4ucpf.CalcModine_RetrieveSterRipValues( m_pCalc, a_pIntersData ) ) {
            bValid = false;
        } else if( !NativeLibGmw4ucpf.CalcModine_CalcScarpInters( m_pCalc, a_pCurrPos ) ) {
            bValid = false;
        } else if( !NativeLibGmw4ucpf.CalcModine_RetrieveIntersPnt( m_pCalc, a_pIntersData ) ) {
            bValid = false;
        } else {
            bValid = NativeLibGmw4ucpf.CalcModine_CalcEdgeValues( m_pCalc, a_pCurrPos, a_pIntersData );
        }
        return bValid;
    }

    /**
     * Side values are compared as numbers: 0 leaves the section as is, and a nonzero side of the
     * point that differs from the section's recomputes the section at the same progressive, on the
     * left when the point's side is 2. Example: section side 1, point side 2 gives
     * updateSection(prog, true). After that the fixed flag decides whether the section also
     * follows the point.
     */
    private void processPnt( long a_pCurrPos ) {
        if ( m_pCalc == 0 ) return;
        int eSectionSide = NativeLibGmw4ucpf.CalcModine_GetSide(m_pCalc);
        if ( eSectionSide != 0 ) {
            int ePntSide = NativeLibGmw4ucpf.CalcModine_CalcSide( m_pCalc, a_pCurrPos );
            if (ePntSide != 0) {
                if (eSectionSide != ePntSide) {
                    double dProg = NativeLibGmw4ucpf.CalcModine_GetProg(m_pCalc);
                    updateSection(dProg, (ePntSide == 2));
                }
            }
        }
        if ( m_bFixedProg ) {
            updatePosAndInters( a_pCurrPos );
        } else {
            updateSectionPosAndInters( a_pCurrPos );
        }
    }

    /**
     * Returns a new native point that the caller must delete; it stays at the missing value unless
     * the station, the calculator handle and the three instrument readings are all present.
     * m_rDataStrum must already be set, as onMessageReceived does before calling this.
     */
    private long calcCurrPos() {
        long pCurrPos = NativeLibGdk3geom.Pnt3D_New();
        NativeLibGdk3geom.Pnt3D_Set(pCurrPos, 1.7E200, 1.7E200, 1.7E200);
        if( m_pStationPnt != 0 ) {
            double dStationPntX = NativeLibGdk3geom.Pnt3D_GetX( m_pStationPnt );
            double dStationPntY = NativeLibGdk3geom.Pnt3D_GetY( m_pStationPnt );
            double dStationPntZ = NativeLibGdk3geom.Pnt3D_GetZ( m_pStationPnt );
            if ( ( m_pCalcDsOr != 0 ) && ( (!NativeLibMercurio.valMiss( m_rDataStrum.m_dAngOriz )) && (!NativeLibMercurio.valMiss( m_rDataStrum.m_dAngVert )) && (!NativeLibMercurio.valMiss( m_rDataStrum.m_dDistIncl )) && (!NativeLibMercurio.valMiss( dStationPntX )) && (!NativeLibMercurio.valMiss( dStationPntY ))  && (!NativeLibMercurio.valMiss( dStationPntZ ))  ) ) {
                double dPrismHeight = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
                int iPrismType = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType();
                double dPrismOffset = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset();
                double dPrismAperture = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture();
                double dDistX = NativeLibGmw3dtlc.CalcDsOr_CalcDistOr( m_pCalcDsOr, m_rDataStrum.m_dDistIncl, m_rDataStrum.m_dAngVert );
                // Horizontal angle plus azimuth correction, brought into the 0 to 400 gon range.
                double PuAngO = NativeLibGdk0lang.LimiteAng0_400(m_rDataStrum.m_dAngOriz + m_dAnCorAz);
                // gon to radians (pi / 200)
                double dOffsetX = dDistX * Math.sin( 0.01570796327 * PuAngO );
                // X takes the sine and Y the cosine, so the angle is measured from the Y axis: at
                // 100 gon the factor is pi/2, sin is 1 and cos is 0, so the whole horizontal
                // distance goes into X.
                double dOffsetY = dDistX * Math.cos( 0.01570796327 * PuAngO );
                double dOffsetZ = NativeLibGmw3dtlc.CalcDsOr_CalcDisliv( m_pCalcDsOr, m_rDataStrum.m_dDistIncl, m_rDataStrum.m_dAngVert, m_dAltStr, dPrismHeight );
                double dPosX = dStationPntX + dOffsetX;
                double dPosY = dStationPntY + dOffsetY;
                double dPosZ = dStationPntZ + dOffsetZ;
                NativeLibGdk3geom.Pnt3D_Set( pCurrPos, dPosX, dPosY, dPosZ );

                // Readings and prism values are handed to m_rInsPnt so a later save can record
                // them with the point.
                m_rInsPnt.setStaCoords(m_rDataStrum.m_dDistIncl, m_rDataStrum.m_dAngVert, m_rDataStrum.m_dAngOriz);
                m_rInsPnt.setPrismValues(dPrismHeight, iPrismType, dPrismOffset, dPrismAperture);
            }
        }
        return pCurrPos;
    }

    /**
     * Takes the last point the calculator kept and processes it with the progressive unfixed, so
     * the section moves back to that point; does nothing when the calculator has no last point.
     */
    private void unFixProg() {
        long pLastPnt = NativeLibGdk3geom.Pnt3D_New();
        if ( NativeLibGmw4ucpf.CalcModine_PopLastPnt(m_pCalc, pLastPnt) ) {
            m_bFixedProg = false;
            processPnt(pLastPnt);
        }
        NativeLibGdk3geom.Pnt3D_Delete(pLastPnt);
    }

    /**
     * Sends the saved point handles as a long array; a_pCurrPnt is 0 when called after a save.
     */
    private void showInfo( Context a_rContext, long a_pCurrPnt ) {
        Intent rIntent = new Intent(a_rContext, JDlgModineInfo_Sheet.class);
        long[] vPnts = getLongArray(m_vPnts);
        rIntent.putExtra( "vPrevPnts", vPnts );
        rIntent.putExtra( "pCurrPnts", a_pCurrPnt );
        a_rContext.startActivity(rIntent);
    }

    private long[] getLongArray( ArrayList<Long> a_vArrayList ) {
        int iNumItems =  a_vArrayList.size();
        long[] vArray = new long[iNumItems];
        for (int i=0; i<iNumItems; i++) {
            vArray[i] = a_vArrayList.get(i);
        }
        return vArray;
    }

    /**
     * Resets the session: clears the protocol handle, frees the acquisition point and calculator,
     * restores missing values, and resets the graph state.
     */
    private void clear() {

        m_pProtocol = 0;
        if ( m_pAcquisPt != 0 ) {
            NativeLibGmw5ucsa.AcquisPtEx_Delete(m_pAcquisPt);
            m_pAcquisPt = 0;
        }
        m_rInsPnt = null;
        if ( m_pCalc != 0 ) {
            NativeLibGmw4ucpf.CalcModine_Delete(m_pCalc);
            m_pCalc = 0;
        }
        m_pCalcDsOr = 0;
        m_dAltStr = 1.7E200;
        m_dAnCorAz = 1.7E200;
        resetDlgGraph();
    }

    private void resetDlgGraph() {
        clearSavedPnts();
        resetCurrPnt();
        m_bFixedProg = false;
    }

    private void clearSavedPnts() {
        int iNumPnts = m_vPnts.size();
        for ( int iPnt = 0; iPnt < iNumPnts; iPnt++ ) {
            NativeLibGmw3dtpf.ModinePnt_Delete( m_vPnts.get(iPnt) );
        }
        m_vPnts.clear();
    }

    /**
     * Frees the current point and allocates an empty one, so the graph dialog must not keep the
     * old handle across a reset.
     */
    private void resetCurrPnt() {
        NativeLibGmw3dtpf.ModinePnt_Delete(m_pCurrPnt);
        m_pCurrPnt = NativeLibGmw3dtpf.ModinePnt_New();
    }

    /**
     * When already fixed, unFixProg first moves the section to the last point, and the progressive
     * is then fixed again there; otherwise it is fixed at the current section.
     */
    public void onFixProg() {
        if ( m_bFixedProg ) unFixProg();
        m_bFixedProg = true;
    }

    public void onUnFixProg() {
        unFixProg();
        m_bFixedProg = false;
    }

    /**
     * With no saved points the new progressive is applied at once; otherwise the user chooses, Yes
     * clearing the saved points and No keeping them. Either way doOnNewProg reads the value from
     * m_dTmpProg.
     */
    public void onNewProg(final Context a_rContext, double a_dProg) {
        m_dTmpProg = a_dProg;
        if ( m_vPnts.isEmpty() ) {
            doOnNewProg(true);
        } else {
            AlertDialog.Builder rDlg = new AlertDialog.Builder(a_rContext);
            rDlg.setIcon(android.R.drawable.ic_dialog_alert);
            rDlg.setTitle(R.string.TitWarning);
            rDlg.setMessage(R.string.modine_contr_newmod);

            rDlg.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface a_rDialog, int a_iValue) {
                    doOnNewProg(true);
                }
            });

            rDlg.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface a_rDialog, int a_iValue) {
                    doOnNewProg(false);
                }
            });

            rDlg.show();
        }
    }

    /**
     * A valid progressive fixes the section there. A missing one, with clearing chosen and the
     * progressive fixed, unfixes it so the section follows the last point again; with No and a
     * missing value nothing changes.
     */
    private void doOnNewProg(boolean a_bClear) {
        if ( a_bClear ) clearSavedPnts();
        if ( NativeLibMercurio.valNotMiss(m_dTmpProg) ) {
            m_bFixedProg = true;
            updateSection(m_dTmpProg);
        } else {
            if ( a_bClear && m_bFixedProg ) {
                unFixProg();
                m_bFixedProg = false;
            }
        }
    }


    /**
     * Profile 0 only. The acquisition point takes the epoch's satellite data and is checked, and
     * its coordinates are used only when the accuracy limit check passes; otherwise the point
     * stays missing, and the calculation steps reject a missing X so the current point keeps its
     * data.
     */
    public void onEpochEnd( long a_pSatAllData ) {
        if ( JCommListenerActivity.getPrimaryProfile() == 0 ) {
            NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat( m_pAcquisPt, a_pSatAllData );
            NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett( m_pAcquisPt, m_pOpzAcquisPt, 0, false );
            long pCurrPos = NativeLibGdk3geom.Pnt3D_New();
            NativeLibGdk3geom.Pnt3D_Set(pCurrPos, 1.7E200, 1.7E200, 1.7E200);
            if (NativeLibGmw5ucsa.AcquisBase_IsLimitRtkAccOk(m_pAcquisPt)) {
                NativeLibGdk3geom.Pnt3D_Set(pCurrPos,
                        NativeLibGmw5ucsa.AcquisPtEx_GetCoordX( m_pAcquisPt ),
                        NativeLibGmw5ucsa.AcquisPtEx_GetCoordY( m_pAcquisPt ),
                        NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ( m_pAcquisPt )
                        );
            }
            processPnt(pCurrPos);
            NativeLibGdk3geom.Pnt3D_Delete(pCurrPos);
        }
    }


    /**
     * Profile 1 only; the reading is stored first because calcCurrPos reads it from m_rDataStrum.
     */
    public void onMessageReceived(IJClientReceiver.DataStrumTopRead a_rDataReceived) {
        if ( JCommListenerActivity.getPrimaryProfile() == 1) {
            m_rDataStrum = a_rDataReceived;
            long pCurrPos = calcCurrPos();
            processPnt(pCurrPos);
            NativeLibGdk3geom.Pnt3D_Delete(pCurrPos);
        }
    }

    /**
     * Fetches the instrument handle from the library on each call instead of using m_pProtocol.
     */
    public void onSend() {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(pStrumTop);
    }

    public void onInfo( Context a_rContext ) {
        showInfo( a_rContext, m_pCurrPnt );
    }

    /**
     * Saves a copy of the current point, so later updates to the current point do not change what
     * is being saved.
     */
    public void onSavePnt( Activity a_rActivity ) {
        long pSavingPnt = NativeLibGmw3dtpf.ModinePnt_New_FromPnt(m_pCurrPnt);
        m_rInsPnt.savePnt( a_rActivity, pSavingPnt );
    }

    /**
     * On success the list takes ownership of the saved point and the info sheet opens without a
     * current point; on failure the copy is deleted here.
     */
    public void onSavePnt_Result( Context a_rContext, boolean a_bResOk, long a_pSavingPnt ) {
        if ( a_bResOk ) {
            m_vPnts.add( a_pSavingPnt );
            showInfo( a_rContext, 0 );
        } else {
            NativeLibGmw3dtpf.ModinePnt_Delete( a_pSavingPnt );
        }
    }


    /**
     * Note, code and save actions are delegated to m_rInsPnt, which setVars creates and clear sets
     * to null.
     */
    public void onPntNote(Context a_rContext, String a_sCurrName, String a_sCurrDesc) {
        m_rInsPnt.onPntNote( a_rContext, a_sCurrName, a_sCurrDesc );
    }

    public void onPntCode(Activity a_rActivity, String a_sCurrName, String a_sCurrDesc) {
        m_rInsPnt.onPntCode( a_rActivity, a_sCurrName, a_sCurrDesc );
    }

    public void onSavePnt(Context a_rContext, String a_sCurrName, String a_sCurrDesc) {
        m_rInsPnt.onSavePnt( a_rContext, a_sCurrName, a_sCurrDesc );
    }

}// public class JModineController
