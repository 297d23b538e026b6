/*
 * Exposes several native objects through static native calls keyed by long handles. For
 * CMisStratiOption, CAlignOptions, CMeasData and CCoords, a create call returns the long that the
 * object's getters and setters take first, and that later goes to its delete call. CCalcPntToMove
 * uses a New call in place of create. CEffettuaStrati_Create takes five handles, one of them for a
 * CMisStratiOption, and returns the value that the other CEffettuaStrati calls receive as pInst or
 * pThis. Results that are more than one value come back in caller-allocated Java arrays or in a
 * native object whose handle the caller passes in. The F-prefixed calls import and export files,
 * most of them by path, and report back as boolean, long or int.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw9obbp {
    // Aggiorna tutte le opzioni nel file ini
    public static native void CMisStratiOption_SaveOpzInIni( long pInst );
    /**
     * pInst is the long from CMisStratiOption_Create. Java does no check on it, so a handle from
     * another family, or one already given to CMisStratiOption_Delete, reaches native code
     * unchecked.
     */
    public static native boolean CMisStratiOption_GetEffettuaCalc( long pInst );
    public static native int CMisStratiOption_GetTipoMisura( long pInst );
    public static native int CMisStratiOption_GetTipoColimaz( long pInst );
    public static native int CMisStratiOption_GetNumStrati( long pInst );
    public static native int CMisStratiOption_GetNumMisure( long pInst );
    public static native int CMisStratiOption_GetNumRipetCol( long pInst );
    public static native int CMisStratiOption_GetNumCollimaz( long pInst );
    public static native int CMisStratiOption_GetSequenzSngPt( long pInst );
    public static native int CMisStratiOption_GetSequenzStrati( long pInst );

    /**
     * The four tolerance getters return plain doubles, and Java enforces no unit or range on them.
     */
    public static native double CMisStratiOption_GetTollCollimL( long pInst );
    public static native double CMisStratiOption_GetTollCollimA( long pInst );
    public static native double CMisStratiOption_GetTollStratiL( long pInst );
    public static native double CMisStratiOption_GetTollStratiA( long pInst );

    /**
     * Each setter matches a getter above, with the same value type. Java validates nothing, so a
     * negative count or tolerance, for example, goes to native code as it is.
     */
    public static native void CMisStratiOption_SetEffettuaCalc( long pInst, boolean bInputEffettuaCalc );
    public static native void CMisStratiOption_SetTipoMisura( long pInst, int nInputTipoMisura );
    public static native void CMisStratiOption_SetTipoColimaz( long pInst, int nInputTipoColimaz );
    public static native void CMisStratiOption_SetNumStrati( long pInst, int nInpuNumStrati );
    public static native void CMisStratiOption_SetNumMisure( long pInst, int nInpuNumMisure );
    public static native void CMisStratiOption_SetNumRipetCol( long pInst, int nInpuNumRipetCol );
    public static native void CMisStratiOption_SetNumCollimaz( long pInst, int nInpuNumCollimaz );
    public static native void CMisStratiOption_SetSequenzSngPt( long pInst, int nSequenz );
    public static native void CMisStratiOption_SetSequenzStrati( long pInst, int nSequenz );

    public static native void CMisStratiOption_SetTollCollimL( long pInst, double nInTollCollim );
    public static native void CMisStratiOption_SetTollCollimA( long pInst, double nInTollCollim );
    public static native void CMisStratiOption_SetTollStratiL( long pInst, double nInTollStrati );
    public static native void CMisStratiOption_SetTollStratiA( long pInst, double nInTollStrati );

    /**
     * The string names an ini section. The returned long is the pInst for every other
     * CMisStratiOption call and can serve as the pCMisStratiOption argument of
     * CEffettuaStrati_Create.
     */
    public static native  long CMisStratiOption_Create(String InSzSezioneIni);
    /**
     * The handle is passed by value, so this call cannot clear the caller's copy. Callers must
     * drop the long themselves once it has been passed here.
     */
    public static native void CMisStratiOption_Delete( long pInst );

    // CAlignOptions
    public static native long CAlignOptions_Create( long pCEngValue );
    public static native void CAlignOptions_Delete( long pInst );
    public static native double CAlignOptions_Binario_GetLarg( long pInst );
    public static native double CAlignOptions_Binario_GetPend( long pInst );
    public static native double CAlignOptions_Binario_GetRot1Z( long pInst );
    public static native double CAlignOptions_Binario_GetRot2Z( long pInst );
    public static native double CAlignOptions_Binario_GetRotMidZ( long pInst );
    /**
     * The string getters return Java strings built by native code, and nothing in the signature
     * rules out a null result.
     */
    public static native String CAlignOptions_GetPointNewName( long pInst );
    public static native String CAlignOptions_GetNewDescAS( long pInst );
    public static native String CAlignOptions_GetNewDescR1( long pInst );
    public static native String CAlignOptions_GetNewDescR2( long pInst );
    public static native boolean CAlignOptions_CalcolaPunto( long pInst );
    public static native boolean CAlignOptions_MemorizzaBinario( long pInst );
    public static native boolean CAlignOptions_MemorizzaPtOrig( long pInst );
    public static native int CAlignOptions_GetTypeDistance( long pInst );
    public static native double CAlignOptions_GetDistance( long pInst );
    public static native void CAlignOptions_SetTypeDistance( long pInst, int nValue );
    public static native void CAlignOptions_SetDistance( long pInst, double dValue );
    public static native boolean CAlignOptions_GetTypePoint( long pInst );
    public static native void CAlignOptions_SetTypePoint( long pInst, boolean bType );
    public static native int CAlignOptions_GetTypeCalcQuot( long pInst );
    public static native void CAlignOptions_SetTypeCalcQuot( long pInst, int nType );
    public static native double CAlignOptions_GetDiffQuota( long pInst );
    public static native void CAlignOptions_SetDiffQuota( long pInst, double dValue );
    public static native int CAlignOptions_GetTypeBinQuo( long pInst );
    public static native void CAlignOptions_SetTypeBinQuo( long pInst, int nValue );
    public static native double CAlignOptions_GetSquadro( long pInst );
    public static native void CAlignOptions_SetSquadro( long pInst, double dSquadro );
    public static native int CAlignOptions_GetTypeBinMis( long pInst );
    public static native void CAlignOptions_SetTypeBinMis( long pInst, int nValue );
    public static native boolean CAlignOptions_GetTypePregeo( long pInst );
    public static native void CAlignOptions_SetTypePregeo( long pInst, boolean bValue );
    public static native boolean CAlignOptions_GetQuotaPregeo( long pInst );
    public static native void CAlignOptions_SetQuotaPregeo( long pInst, boolean bValue );
    /**
     * Vertices are addressed by an int index nind. The coordinates go in and out as a handle
     * (pStCoo, or the GetVertex result) rather than as doubles.
     */
    public static native void CAlignOptions_Vector_SetVertex( long pInst,
                                                          int nind,
                                                          long pStCoo );
    public static native long CAlignOptions_Vector_GetVertex( long pInst,
                                                              int nind );
    public static native void CAlignOptions_Vector_NewVertex( long pInst,
                                                              int nind );
    /**
     * SetOldV and IsOldV write and read one boolean per vertex index nind on the same pInst.
     */
    public static native void CAlignOptions_Vector_SetOldV( long pInst,
                                                               int nind,
                                                               boolean bValue );
    public static native boolean CAlignOptions_Vector_IsOldV( long pInst,
                                                           int nind );
    public static native void CAlignOptions_SetPointNewName( long pInst,
                                                         String szvalue );

    public static native void CAlignOptions_SetPointNewDesc( long pInst,
                                                         String szvalue );

    public static native void CAlignOptions_SetPointNewDesAS( long pInst,
                                                         String szvalue );

    public static native void CAlignOptions_SetPointNewDesR1( long pInst,
                                                         String szvalue );

    public static native void CAlignOptions_SetPointNewDesR2( long pInst,
                                                         String szvalue );
    public static native void CAlignOptions_AnnullaPunti( long pInst );

    // CEffettuaStrati
    public static native int CEffettuaStrati_GetNuTotMeasureDone( long pInst );
    /**
     * nIndex selects one finished measure, and Java does no range check on it. The returned long
     * is another native handle.
     */
    public static native long CEffettuaStrati_GetMeasureDoneAt( long pThis, int nIndex );
    public static native boolean CEffettuaStrati_RieseguiMisura(long pThis, long pMisura);

    /**
     * bOutTollFlag is allocated by the caller and can be written by native code through JNI. The
     * signature fixes no length, and the boolean return is separate from the flags.
     */
    public static native boolean CEffettuaStrati_GetTolleranzeMeasure( long pThis,
                                                                        int nMisura,
                                                                        boolean[] bOutTollFlag );

    public static native boolean CEffettuaStrati_GetTolleranzeCoordinate( long pThis,
                                                                  int nPtMis,
                                                                  boolean[] bOutTollFlags );

    /**
     * This call and the three after it write their results into a native object passed by handle
     * (pStDev or pMean) instead of returning numbers. Only a boolean comes back.
     */
    public static native boolean CEffettuaStrati_GetStDevMeasureForPt( long pThis,
                                                               int nPtMis,
                                                               long pStDev );

    public static native boolean CEffettuaStrati_GetMeanMeasureForPt( long pThis,
                                                              int nPtMis,
                                                              long pMean );

    public static native boolean CEffettuaStrati_GetStDevCoordinateForPt( long pThis,
                                                                  int nPtMis,
                                                                  long pStDev );

    public static native boolean CEffettuaStrati_GetMeanCoordinateForPt( long pThis,
                                                                 int nPtMis,
                                                                 long pMean );
    /**
     * nTab and nPtMis together select a point, in the same order that MisuraIlPunto2 and
     * CentraIlPunto2 use: table index first, then point index.
     */
    public static native int CEffettuaStrati_GetNuMeasureDoneForPt( long pThis,
                                                            int nTab,
                                                            int nPtMis );
    public static native void CEffettuaStrati_MemorizzaPtMisurati( long pInst );

    /**
     * StartTask, SuspendExecution, StopExecution and StopTask all act on the same pInst.
     * SuspendExecution takes the boolean bPause instead of having a separate resume call.
     */
    public static native void CEffettuaStrati_StartTask( long pInst );

    public static native void CEffettuaStrati_SuspendExecution( long pInst,
                                                                boolean bPause );

    public static native void CEffettuaStrati_StopExecution( long pInst );
    public static native void CEffettuaStrati_StopTask( long pInst );

    public static native void  CEffettuaStrati_InizializzaDirCap( long pInst );
    /**
     * MisuraIlPunto takes only a point index, while MisuraIlPunto2 adds a table index nTab in
     * front of it. Both return boolean.
     */
    public static native boolean CEffettuaStrati_MisuraIlPunto( long pInst,
                                                               int nPtMid );
    public static native boolean CEffettuaStrati_MisuraIlPunto2( long pInst,
                                                                int nTab,
                                                                int nPtMid );
    public static native void CEffettuaStrati_CentraIlPunto( long pInst,
                                                           int nPtMid );
    public static native void CEffettuaStrati_CentraIlPunto2( long pInst,
                                                           int nTab,
                                                           int nPtMid );

    /**
     * CentraIlPunto3 identifies the point by a handle prPunto instead of by index, unlike the two
     * calls above.
     */
    public static native void CEffettuaStrati_CentraIlPunto3( long pInst,
                                                                long prPunto );

    public static native void CEffettuaStrati_EseguiDirCap( long pInst );
    public static native void CEffettuaStrati_EseguiStrati( long pInst );
    public static native long CEffettuaStrati_GetEgnAt( long pInst, int nPtSelected );
    /**
     * Crea la classe C specifica per la gestione
     * delle misure strati, passando gli oggetti di supporto richiesti.
     * @return - long
     */
    public static native long CEffettuaStrati_Create( long pCListMeasData,
                                                    long pCListEgn,
                                                    long pCMisStratiOption,
                                                    long pCKalman,
                                                    long pclsStGps );

    /**
     * Each CMeasDataIndex call takes a long that refers to an index object. GetSt, GetPt, GetCp
     * and GetMs each return one int from it, while GetCoorDiff, GetMeasDiff and GetMeasData return
     * further handles.
     */
    public static native long CMeasDataIndex_GetCoorDiff( long pCLong );

    public static native int CMeasDataIndex_GetSt( long pCLong );
    public static native int CMeasDataIndex_GetPt( long pCLong );
    public static native int CMeasDataIndex_GetCp( long pCLong );
    public static native int CMeasDataIndex_GetMs( long pCLong );

    public static native boolean CMeasDataIndex_GetMaxDiff( long pThis );

    public static native long CMeasDataIndex_GetMeasDiff( long pThis );
    public static native long CMeasDataIndex_GetMeasData( long pCMeasIndex );

    // CMeasData
    public static native long CMeasData_Create();
    /**
     * Pairs with CMeasData_Create. The three doubles are read and written one field per call
     * through the same handle.
     */
    public static native void CMeasData_Delete( long pInst );
    public static native double CMeasData_GetDistIncl( long pInst );
    public static native void CMeasData_SetDistIncl( long pInst, double dValue );
    public static native double CMeasData_GetAngO( long pInst );
    public static native void CMeasData_SetAngO( long pInst, double dValue );
    public static native double CMeasData_GetAngV( long pInst );
    public static native void CMeasData_SetAngV( long pInst, double dValue );

    // CCoords

    public static native long CCoords_Create();
    /**
     * CCoords has a getter for each of X, Y and Z but no setters in this class, so those values
     * can only be set by native code.
     */
    public static native void CCoords_Delete( long pInst );
    public static native double CCoords_GetX( long pInst );
    public static native double CCoords_GetY( long pInst );
    public static native double CCoords_GetZ( long pInst );

    // CCalcPntToMove
    public static native long CCalcPntToMove_New( long pFirst, long pSecond );
    /**
     * dOutValues is allocated by the caller and can be filled by native code. The signature does
     * not state how many elements it needs, and the boolean return is reported separately.
     */
    public static native boolean CCalcPntToMove_CalcPnt( long pInst, double[] dOutValues );

    // File specifici acquisizione

    public static native boolean FImportDXFDWGFile( String szPathDxfDwgFile, boolean bLoadIni );
    public static native boolean FLoadFilePng( String szPathFile );
    public static native boolean FImportMM2File( String szPathFile );
    public static native boolean FImportMM3File( String szPathFile );
    /**
     * FImportTXTFile and FImportCSVFile take no path and return a long rather than a boolean,
     * unlike the path-based importers above.
     */
    public static native long  FImportTXTFile( );
    public static native long  FImportCSVFile( );
    /**
     * FLoadFileEmp is the only loader here that returns an int.
     */
    public static native int  FLoadFileEmp( String szPathEmpFile );

    /**
     * FExportTXTFile and FExportCSVFile take no path, unlike the other exporters in this class.
     */
    public static native boolean FExportTXTFile();
    public static native boolean FExportCSVFile();
    public static native boolean FExportDATFile( String szPathFile );
    public static native boolean FExportMM2File( String szPathFile );
    public static native boolean FExportMM3File( String szPathFile,
                                                 String szDescFile,
                                                 String szGestattuale );


    /* Esporta il dxf o dwg.
     *param szPath -> percorso completo del nome del file (incluso nome del file)
     *param bAddSymbols -> true se devono essere aggiunti i simboli / false se nn devono essere aggiunti
     *param bUsaWscanner -> true se deve essere usato il wrapper scanner nativo
     *param bPreferDwg -> true se deve essere prodotto un dwg / false se deve essere prodotto un dxf
     */
    public static native boolean FExportDXFDWGFile( String szPath, boolean bAddSymbols, boolean bUsaWscanner, boolean bPreferDwg,
    												long shDataDwgProperties);

    public static native boolean FExportGpsFile( String szPath );
}
