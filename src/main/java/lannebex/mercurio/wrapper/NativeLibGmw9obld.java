/*
 * Declares static native calls that build drawing and selection objects and run them at once. Each
 * CreateAndExecute call except ObjBuildShowDist takes pDevCont first, followed by the handles or
 * flags for its task. When such a call returns a long, that handle is what later calls on the same
 * object take as pObj, such as ResetSelection, the Ritrova lookups, the Cancella calls and Delete.
 * When it returns void, no handle is left on the Java side. The Add...EgnFromEnt calls take a list
 * handle plus point, centre or attribute handles and return a boolean.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw9obld {
    /**
     * The returned long is the pObj for ObjBuildSelPoint_ResetSelection and the two
     * ObjBuildSelPoint Ritrova calls.
     */
    public static native long ObjBuildSelPoint_CreateAndExecute( long pDevCont, boolean b1Point, long pcCalcPunti );
    public static native boolean AddArcEgnFromEnt( long pListEgn, long pInitPoint, long pEndPoint, int nDirection, long pPCenter );
    public static native void ObjBuildSelPoint_ResetSelection( long pObj );
    /**
     * Returns a long array built by native code. The signature does not fix its length or say
     * whether it can be null or empty.
     */
    public static native long[] ObjBuildSelPoint_RitrovaEntSel( long pObj );
    /**
     * vectpCenter is a long array supplied by the caller and passed in next to the object handle.
     * The result comes back as a separate long array.
     */
    public static native long[] ObjBuildSelPoint_RitrovaPunGrSel( long pObj, long[] vectpCenter );

    public static native long ObjBuildSelPointForDist_CreateAndExecute( long pDevCont, boolean bFindNearAngle, long pCListEgnToFind, long pCDrawEditPoint );
    public static native long[] ObjBuildSelPointForDist_RitrovaPunGrSel( long pObj, long[] vectpCenter );
    /**
     * The SelArc and DrawArc creators take the same arguments after pDevCont: two point handles,
     * nDirection and pPCenter. AddArcEgnFromEnt takes those same four, after its list handle.
     */
    public static native long ObjBuildSelArc_CreateAndExecute( long pDevCont, long pDisegna_P_A, long pDisegna_P_C, int nDirection, long pPCenter );
    /**
     * Each object type has its own Delete. Both arc handles are plain longs, so the compiler
     * cannot catch a SelArc handle passed to ObjBuildDrawArc_Delete, or the reverse.
     */
    public static native void ObjBuildSelArc_Delete( long pObj );
    public static native void ObjBuildDrawArc_Delete( long pObj );
    public static native long ObjBuildDrawArc_CreateAndExecute( long pDevCont, long pDisegna_P_A, long pDisegna_P_C, int nDirection, long pPCenter );
    /**
     * CancellaArco takes the same DrawArc handle as ObjBuildDrawArc_Delete and receives only that
     * long.
     */
    public static native void ObjBuildDrawArc_CancellaArco( long pObj );

    public static native long ObjBuildSelLine_CreateAndExecute( long pDevCont, long pDisegna_P_A, long pDisegna_P_C );
    public static native void ObjBuildSelLine_Delete( long pObj );
    /**
     * Returns void, so unlike the other line objects it leaves no handle for a Delete call.
     */
    public static native void ObjBuildLineFrazArea_CreateAndExecute( long pDevCont, long pPtDoublePointArray, long pPDoubles );
    public static native boolean AddLineEgnFromEnt( long pListEgn, long pInitPoint, long pEndPoint, long pPDrawAttrib );
    public static native void ObjBuildDrawLine_Delete( long pObj );
    public static native long ObjBuildDrawLine_CreateAndExecute( long pDevCont, long pDisegna_P_A, long pDisegna_P_C );
    public static native void ObjBuildDrawLine_CancellaLinea( long pObj );

    public static native long ObjBuildSelPolyline_CreateAndExecute( long pDevCont, long pDisegna_P_A, long pDisegna_P_C );
    public static native void ObjBuildSelPolyline_Delete( long pObj );
    /**
     * pvPtPolyline is the same kind of handle that AddPolyLineEgnFromEnt takes, and bClosePoly is
     * a plain flag passed straight through.
     */
    public static native long ObjBuildDrawPolyline_CreateAndExecute( long pDevCont, long prADrawPoint, long pvPtPolyline, boolean bClosePoly );
    public static native void ObjBuildDrawPolyline_CancellaPolyline( long pObj );
    public static native void ObjBuildDrawPolyline_Delete( long pObj );
    public static native boolean AddPolyLineEgnFromEnt( long pListEgn, long pPDrawAttrib, long pvPtPolyline );


    public static native long ObjBuildSelPlane_CreateAndExecute( long pDevCont, long pDisegnaPunto_m1m2, long pExPts );
    public static native void ObjBuildSelPlane_Delete( long pObj );
    public static native long ObjBuildDrawPlane_CreateAndExecute( long pDevCont, long pDividePiano_p_m1m2, long pRPRel );
    public static native void ObjBuildDrawPlane_CancellaPiano( long pObj );
    public static native void ObjBuildDrawPlane_Delete( long pObj );

    public static native long ObjBuildDrawOri_CreateAndExecute( long pDevCont, long pEvPnts, boolean bReport_or_FindOri );

    public static native long ObjBuildDrawPnt_CreateAndExecute( long pDevCont, long pListEnt );
    /**
     * Returns a single handle, whereas the selection objects' Ritrova calls return long arrays.
     */
    public static native long ObjBuildDrawPnt_RitrovaPunGrDrw( long pObj );

    /**
     * The long returned here is the one that ObjBuildIdle_Delete takes.
     */
    public static native long ObjBuildIdle_CreateAndExecute( long pDevCont, long pSymMgr );
    public static native void ObjBuildIdle_Delete( long pObj );

    public static native void ObjBuildEditPoint_CreateAndExecute( long pDevCont, boolean bPuntoRiportato, long pPCalcPunti );

    /**
     * pPdouble is a plain double here, although ObjBuildPtGrafConNome uses the same name for a
     * long handle.
     */
    public static native void ObjBuildSetPntToFind_CreateAndExecute( long pDevCont, long pDisegna_P_A, double pPdouble, long pCDrawPndTool );
    public static native void ObjBuildTrasfInPtTopog_CreateAndExecute( long pDevCont, long pDividePiano_m1m2 );
    public static native void ObjBuildTrasfInPtNoti_CreateAndExecute( long pDevCont, long pCDrawObjMeasure );
    public static native void ObjBuildTrasfInPtOri_CreateAndExecute( long pDevCont, long pCDrawObjMeasure );
    public static native void ObjBuildTrasfInPtGps_CreateAndExecute( long pDevCont, long pCDrawObjMeasure );

    /**
     * Takes eight handles after pDevCont, in a fixed order. Because all of them are long, the
     * compiler does not catch two that are swapped.
     */
    public static native void ObjBuildShowCoord_CreateAndExecute( long pDevCont,  long pCDrawObjMeasure, long pPCursText, long pPCursLine, long pPSnapLabel, long pPSnapSymbol, long pPPDrawPnt, long pPPDrawLine );


    /**
     * This call and the five after it share the arguments pDevCont, pE and pStpManager. The only
     * exception is ObjBuildPtGrafConNome, which adds pPdouble before pStpManager.
     */
    public static native void ObjBuildPtAngDist_CreateAndExecute( long pDevCont, long pE, long pStpManager );

    public static native void ObjBuildPtLinArc_CreateAndExecute( long pDevCont, long pE, long pStpManager );

    public static native void ObjBuildPtGrafConNome_CreateAndExecute( long pDevCont, long pE, long pPdouble, long pStpManager );

    public static native void ObjBuildPtSquad_CreateAndExecute( long pDevCont, long pE, long pStpManager );

    public static native void ObjBuildRig45Pregeo_CreateAndExecute( long pDevCont, long pE, long pStpManager );

    public static native void ObjBuildRig7Pregeo_CreateAndExecute( long pDevCont, long pE, long pStpManager );

    /**
     * The two line-end flags are ints, not booleans, and pRes is a handle passed in alongside the
     * returned one.
     */
    public static native long ObjBuildFindPtTria_CreateAndExecute( long pDevCont, long pD, int bLineaCon1oEstremi, int bLineaCon1oEstremi2, long pRes );

    public static native void ObjBuildCalcArea_CreateAndExecute( long pDevCont, long pD, long pPdouble );

    /**
     * Each of the four Toll calls takes its inputs as handles after pDevCont and returns a long
     * handle.
     */
    public static native long ObjBuildTollSuperfici_CreateAndExecute( long pDevCont,  long pE );

    public static native long ObjBuildTollDistEndLines_CreateAndExecute( long pDevCont, long pE, long pG );

    public static native long ObjBuildTollDist1stPnt_CreateAndExecute( long pDevCont, long pM );

    public static native long ObjBuildTollObjDistLinea_CreateAndExecute( long pDevCont, long pE );
    /**
     * Takes an engine handle and a view handle where every other CreateAndExecute call here takes
     * pDevCont.
     */
    public static native void ObjBuildShowDist_CreateAndExecute(long pGcadEng, long pCadView, long pCaller);
}
