/*
 * Gathers, as static native methods of one class, the Java entry points into a native calculation
 * library, together with groups of public int values that callers pass into or compare with those
 * calls. No method has a Java body, so every call crosses JNI into native code, and any call made
 * before the library is loaded into the JVM throws UnsatisfiedLinkError. The methods fall into
 * families that share a name prefix. Where a family has a Create or New method, that method hands
 * back a long, and the family's setters, calculation calls, getters and Delete take a long as
 * their first argument. Results come back as return values or through arrays that the caller
 * allocates and passes in.
 */
package lannebex.mercurio.wrapper;

// JNI bindings to the native calculation library
public class NativeLibGmw4uclc
{

	/**
	 * Six side modes numbered 0 to 5, with the None value at 0. Like every int field in this class
	 * they are static but not final, so they are not compile-time constants: they cannot be switch
	 * case labels, and an assignment anywhere changes the value that every later reader sees.
	 */
	public static  int sideModeNone = 0;
	public static  int sideModeABC = 1;
	public static  int sideModeABBA = 2;
	public static  int sideModeABABC = 3;
	public static  int sideModeABAC = 4;
	public static  int sideModeABCAC = 5;
	/**
	 * Seven input modes numbered 0 to 6, again with None at 0. The numbers overlap the side-mode
	 * group, so an int such as 3 (sideModeABABC or inputModeNHV) keeps no record of which group it
	 * came from.
	 */
	public static  int inputModeNone = 0;
	public static  int inputModeNHTG = 1;
	public static  int inputModeNHH = 2;
	public static  int inputModeNHV = 3;
	public static  int inputModeHHTG = 4;
	public static  int inputModeHHTH = 5;
	public static  int inputModeHHV = 6;
	/**
	 * Four point types, 0 to 3, with None at 0.
	 */
	public static  int pointTypeNone = 0;
	public static  int pointTypeOrientP1P2 = 1;
	public static  int pointTypePolarP1 = 2;
	public static  int pointTypePolarP3 = 3;
	/**
	 * Two status values: statNone is 0 and statOn is 1.
	 */
	public static  int statNone = 0;
	public static  int statOn = 1;
	/**
	 * The values the program's own code needs under these names.
	 */
	public static  int PICK_MODE_LINE = 0;
	/**
	 * With PICK_MODE_LINE at 0 just above, the pick modes run 0, 1, 2.
	 */
	public static  int PICK_MODE_POLYLINE = 1;
	public static  int PICK_MODE_ARC = 2;
	/**
	 * Shares the value 3 with commProgModeEdit, so a test against the wrong one of these two names
	 * still compares equal.
	 */
	public static  int ARC_TYPE_TWO_POINTS = 3;
	/**
	 * PT_SELEZ_MODE, selezPointType and pickLimit all start at 0, the same value as PICK_MODE_LINE
	 * and eTypeGPS. Being mutable, they hold whatever was last assigned, which need not be 0.
	 */
	public static  int PT_SELEZ_MODE = 0;
	public static  int selezPointType = 0;
	public static  int pickLimit = 0;
	/**
	 * eTypeGPS is 0 and eTypeGrf is 2. commProgModeCad also holds 2, equal to eTypeGrf and
	 * PICK_MODE_ARC.
	 */
	public static  int eTypeGPS = 0;
	/**
	 * Holds 1, the same number as PICK_MODE_POLYLINE, sideModeABC, inputModeNHTG,
	 * pointTypeOrientP1P2 and statOn.
	 */
	public static  int PT_TYPE_LINKED = 1;
	public static  int commProgModeCad = 2;
	public static  int eTypeGrf = 2;
	public static  int commProgModeEdit = 3;
	
	//native functions from this DLL
	public static native boolean CreateCADTriangle(long array, int iCase, double[] dHa);
	/**
	 * Returns a long[] whose length the signature does not set, so read its length field instead
	 * of assuming a count. As with any JNI array or String return, a null result cannot be ruled
	 * out from the Java side.
	 */
	public static native long[] CreatePolyline3D(long egnPolyline, long desjViewports,long entity, long arrayPntLocation, double[] dHa);
	/**
	 * The Pun and Sta families below mirror each other. A Get call turns the data long into
	 * another long, and a Size/At pair exposes strings by int index.
	 */
	public static native long DatiPunElabor_GetPun(long dataPunti);
	public static native String DatiPunElabor_RisCalc_At(long dataPunti, int i);
	public static native int DatiPunElabor_RisCalc_Size(long dataPunti);
	public static native long DatiStaElabor_GetSta(long dataStaz);
	public static native String DatiStaElabor_RisCalc_At(long dataStaz, int i);
	public static native int DatiStaElabor_RisCalc_Size(long dataStaz);
	/**
	 * Five output tables (PolPlan, PolQuot, RibPlan, RibQuot, RoTPlan) are each read through a
	 * Size call and an At call on the same dataStaz. Every Size call returns an int copy, and that
	 * Java copy does not follow later native changes.
	 */
	public static native String CDtStaElabor_GetOutputCelPolPlan_At(long dataStaz, int i);
	public static native int CDtStaElabor_GetOutputCelPolPlan_Size(long dataStaz);
	public static native String CDtStaElabor_GetOutputCelPolQuot_At(long dataStaz, int i);
	public static native int CDtStaElabor_GetOutputCelPolQuot_Size(long dataStaz);
	public static native String CDtStaElabor_GetOutputCelRibPlan_At(long dataStaz, int i);
	public static native int CDtStaElabor_GetOutputCelRibPlan_Size(long dataStaz);
	public static native String CDtStaElabor_GetOutputCelRibQuot_At(long dataStaz, int i);
	public static native int CDtStaElabor_GetOutputCelRibQuot_Size(long dataStaz);
	public static native String CDtStaElabor_GetOutputCelRoTPlan_At(long dataStaz, int i);
	public static native int CDtStaElabor_GetOutputCelRoTPlan_Size(long dataStaz);
	/**
	 * Two-level access: the Pun size and At calls also take the station index iSta. Walking every
	 * point therefore nests an iPun loop inside an iSta loop and reads GetPlanPunArSize afresh for
	 * each iSta.
	 */
	public static native int CDtStaElabor_GetPlanPunArSize(long dataStaz, int iSta);
	public static native long CDtStaElabor_GetPlanPunAt(long dataStaz, int iSta, int iPun);
	public static native int CDtStaElabor_GetPlanStaArSize(long dataStaz);
	public static native long CDtStaElabor_GetPlanStaAt(long dataStaz, int iSta);
	/**
	 * Same two-level layout as the Plan calls, for the Quot data.
	 */
	public static native int CDtStaElabor_GetQuotPunArSize(long dataStaz, int iSta);
	public static native long CDtStaElabor_GetQuotPunAt(long dataStaz, int iSta, int iPun);
	public static native int CDtStaElabor_GetQuotStaArSize(long dataStaz);
	public static native long CDtStaElabor_GetQuotStaAt(long dataStaz, int iSta);
	/**
	 * The long from DuplicaStaz_New has the Java type that the dupStaz parameter of this call and
	 * of DuplicaStaz_Delete takes.
	 */
	public static native void DuplicaStaz_CorreggiSoloPunti(long dupStaz,double penden);
	/**
	 * Java passes the long by value, so Delete cannot clear the caller's variable. The caller
	 * still holds the same number afterwards and must stop passing it on. The same holds for every
	 * Delete and Destroy in this class.
	 */
	public static native void DuplicaStaz_Delete(long dupStaz);
	/**
	 * Both arguments share the long type, so swapping punti_arr and sta still compiles.
	 */
	public static native double GetDiffQuot(long punti_arr,long sta);
	public static native long DuplicaStaz_New(long profile);
	public static native long CalcEntityPicc_GetOpzPicchEntity(long entity);
	
	/**
	 * Takes the line long and an int grip index and returns another long.
	 */
	public static native long CCalcLinePiccTop_GetEgn(long pLine, int gripInd);
	public static native long CCalcLinePiccPrflTop_New();
	/**
	 * Under JNI's default name-based linking this method resolves to the native symbol
	 * Java_lannebex_mercurio_wrapper_NativeLibGmw4uclc_CCalcPiano_1Create, with each underscore in
	 * a Java name written as _1. Renaming a method, this class or its package breaks that link,
	 * which shows up as UnsatisfiedLinkError at the call.
	 */
	public static native long CCalcPiano_Create();
	/**
	 * Takes three coordinates on obj and returns a long for each call, so several points take
	 * repeated calls.
	 */
	public static native long CCalcPiano_AddNewPun(long obj, double coX, double coY, double coZ);

	public static native double CCalcPiano_GetDistCalcolata(long obj, double setNewHeight, double coX, double coY);

	public static native void CCalcPiano_Delete(long obj);

	public static native void CCalcPiano_SetValRiferim(long obj, long dtmSup, long dtmPrj);

	/**
	 * SetPunto1, SetPunto2 and SetPunto3 each take one point long. The digit in the name, not an
	 * index argument, picks the slot.
	 */
	public static native void CCalcPiano_SetPunto1(long obj, long ptRef);

	public static native void CCalcPiano_SetPunto2(long obj, long ptRot);

	public static native void CCalcPiano_SetPunto3(long obj, long ptQot);

	/**
	 * CCalcColonna follows a create, set, calculate, read order. CalcFinalePunto returns void, so
	 * anything it works out can reach Java only through getters called afterwards on the same obj.
	 */
	public static native long CCalcColonna_Create();

	public static native void CCalcColonna_Delete(long obj);

	public static native void CCalcColonna_SetValRiferim(long obj, long dtmSup, long dtmPrj);

	public static native void CCalcColonna_SetPunto(long obj, long pt);

	/**
	 * Two angles, horizontal then vertical, both of type double, so the compiler cannot catch them
	 * passed in swapped order.
	 */
	public static native void CCalcColonna_SetValAngoliTang(long obj, double angOriz, double angVert);

	public static native void CCalcColonna_CalcFinalePunto(long obj);

	public static native double CCalcColonna_GetAngConCentr(long obj);

	public static native double CCalcColonna_GetDistDaCentr(long obj);

	public static native double CCalcColonna_GetNewAngVert(long obj);

	public static native double CCalcColonna_GetRaggio(long obj);

	/**
	 * Mirrors CCalcColonna: after SetValRiferim, SetPunto and the offset setters, the void
	 * CalcFinalePunto leaves its output to the three Get…Calc calls.
	 */
	public static native long CCalcOffsetPun_Create();

	public static native void CCalcOffsetPun_Delete(long obj);

	public static native void CCalcOffsetPun_SetValRiferim(long obj, long dtmSup, long dtmPrj);

	public static native void CCalcOffsetPun_SetPunto(long obj, long pt);

	/**
	 * Angle offsets and coordinate offsets have separate setters. The coordinate setter takes X,
	 * Y, Z in that order, and all three are doubles that the compiler does not tell apart.
	 */
	public static native void CCalcOffsetPun_SetOffsetAngoli(long obj, double offOriz, double offVert);

	public static native void CCalcOffsetPun_SetOffsetCoord(long obj, double offX, double offY, double offZ);

	public static native void CCalcOffsetPun_CalcFinalePunto(long obj);

	public static native double CCalcOffsetPun_GetAngOCalc(long obj);

	public static native double CCalcOffsetPun_GetAngVCalc(long obj);

	public static native double CCalcOffsetPun_GetDiInCalc(long obj);

	/**
	 * Both COGO inverse and angle calls take a points long and return a double[] whose length the
	 * caller reads at run time.
	 */
	public static native double[] CCalcCOGO_CalcAngles(long cogoPoints);

	public static native double[] CCalcCOGO_CalcInversePtPt(long cogoPoints);

	/**
	 * Pass TriangleCase.code for triangleCase. The values array goes by reference, so any writes
	 * the native side makes to it are seen by the caller, and the boolean is the only other
	 * result.
	 */
	public static native boolean CCalcCOGO_CalcTriangle(int triangleCase, double[] values);


	/**
	 * Returns a boolean. SetProfile takes the profile long and an index ndx, and the getters that
	 * follow read from the same p.
	 */
	public static native boolean CCalcLinePiccPrflBase_CalcolaPunti(long calcLinePicc);

	public static native void CCalcLinePiccPrflBase_SetProfile(long p, long tedprf, int ndx);

	public static native long CCalcLinePiccPrflBase_GetOpzPickPrfl(long p);

	public static native double CCalcLinePiccPrflBase_GetProgrPtPicc(long p);

	public static native double CCalcLinePiccPrflBase_GetDistProgres(long p);

	public static native double CCalcLinePiccPrflBase_GetDistDaPrfl(long p);

	public static native double CCalcLinePiccPrflBase_GetDiffQuotaPrgt(long p);

	public static native double CCalcLinePiccPrflBase_GetQuotAtProgr(long p);

	public static native double CCalcLinePiccPrflBase_GetDistProgresDf(long p);

	/**
	 * Unlike the other getters of this family, it also takes an int ix.
	 */
	public static native String CCalcLinePiccPrflBase_GetRoadLineName(long p, int ix);

	public static native int CCalcLinePiccPrflBase_GetRoadLineType(long p);

	/**
	 * Returns a double[] whose length the caller reads at run time.
	 */
	public static native double[] CCalcLinePiccPrflBase_GetPtSuPrfl(long p1);

	public static native void CCalcLinePiccPrflBase_Delete(long p);

	/**
	 * COpzPickPrfl pairs every getter with a setter of the same suffix and value type, except
	 * GetProfile, which has no setter. UsePtNtvl is read through a method without the Get prefix.
	 */
	public static native double COpzPickPrfl_GetDistSegmenti(long opz);

	public static native double COpzPickPrfl_GetDistToEnd(long opz);

	public static native double COpzPickPrfl_GetDistToStart(long opz);

	public static native String COpzPickPrfl_GetNamePt(long opz);

	public static native long COpzPickPrfl_GetProfile(long opz);

	public static native int COpzPickPrfl_GetTipoAdd(long opz);

	public static native int COpzPickPrfl_GetTypeOffsetAlt(long opz);

	public static native int COpzPickPrfl_GetTypeOffsetPlan(long opz);

	public static native int COpzPickPrfl_GetTypePendenza(long opz);

	public static native int COpzPickPrfl_GetTypeSegmenti(long opz);

	public static native double COpzPickPrfl_GetValOffsetAlt(long opz);

	public static native double COpzPickPrfl_GetValOffsetPlan(long opz);

	public static native double COpzPickPrfl_GetValPendenza(long opz);

	public static native double COpzPickPrfl_GetValStartProg(long opz);

	public static native boolean COpzPickPrfl_UsePtNtvl(long opz);

	public static native void COpzPickPrfl_SetDistSegmenti(long opz, double val);

	public static native void COpzPickPrfl_SetDistToEnd(long opz, double val);

	public static native void COpzPickPrfl_SetDistToStart(long opz, double val);

	public static native void COpzPickPrfl_SetNamePt(long opz, String val);

	public static native void COpzPickPrfl_SetTipoAdd(long opz, int val);

	public static native void COpzPickPrfl_SetTypeOffsetAlt(long opz, int val);

	public static native void COpzPickPrfl_SetTypeOffsetPlan(long opz, int val);

	public static native void COpzPickPrfl_SetTypePendenza(long opz, int val);

	public static native void COpzPickPrfl_SetTypeSegmenti(long opz, int val);

	public static native void COpzPickPrfl_SetUsePtNtvl(long opz, boolean val);

	public static native void COpzPickPrfl_SetValOffsetAlt(long opz, double val);

	public static native void COpzPickPrfl_SetValOffsetPlan(long opz, double val);

	public static native void COpzPickPrfl_SetValPendenza(long opz, double val);

	public static native void COpzPickPrfl_SetValStartProg(long opz, double val);

	public static native long CCalcPolylinePiccTop_Create();

	public static native long CCalcArcPiccTop_Create();

	public static native long CCalcLinePiccTop_Create();

	public static native void CCalcLinePiccTop_Delete(long pLine);

	public static native long CCalcPlanePiccTop_Create();

	/**
	 * Takes a base long and a double step.
	 */
	public static native long CCalcSezioni_Create(long base, double step);

	public static native void CCalcSezioni_Delete(long o);

	/**
	 * Writes through pDist and pVect, both passed by reference, and returns a boolean. The caller
	 * allocates both arrays before the call.
	 */
	public static native boolean CCalcSezioni_AltraPosizDaFare(long obj, double[] pDist, long[] pVect);

	/**
	 * Takes the start progressive distance first, then the end distance.
	 */
	public static native void CCalcSezioni_InitData(long obj,double distProgrIniz, double distProgrFin);

	public static native boolean CCalcSezioni_SetNextSection(long obj);

	public static native long CCalcSezioni_GetSection(long objThis, int ixSection, double step);

	public static native int CCalcSezioni_PosizMisurata(long objThis, long p);

	/**
	 * Another sections object, built from a base long and a vertical offset instead of a step.
	 */
	public static native long CCalcSezioniVertOffset_Create(long base, double vertOffset);

	public static native void CCalcSezioniVertOffset_SetPointPlane(long objThis, long tedp, long tedpf, long tedplanevert);

	/**
	 * Takes X and Y coordinates to compute from, a vertical distance and a flag. It writes into
	 * the caller's coords array and returns a boolean.
	 */
	public static native boolean CCalcSezioniVertOffset_GetReferenceFromPlane(long objThis, double coXdaCalc,
			double coYdaCalc, double vertDist, boolean bSetSect, double[] coords);

	/**
	 * Same parameter list as CCalcScanAreaP_SetOpzioniApprossimazione: an int option type and a
	 * double maximum length.
	 */
	public static native void CCalcSezioni_SetOpzioniApprossimazione(long objThis, int typeOpz, double maxL);

	/**
	 * CCalcScanAreaP takes perimeter vertices and plane vertices through two separate Add calls,
	 * then exposes positions by int index.
	 */
	public static native long CCalcScanAreaP_New();

	public static native void CCalcScanAreaP_Delete(long o);

	public static native void CCalcScanAreaP_SetOpzioniApprossimazione(long objThis, int typeOpz, double maxL);

	/**
	 * Two flags, then a start and an end progressive distance, the same two distances that
	 * InitDataOk takes.
	 */
	public static native void CCalcScanAreaP_SetInitVars(long objThis, boolean bAlsoPendenza, boolean bDtmDefined,
			double distProgrIniz, double distProgrFin);

	public static native boolean CCalcScanAreaP_InitDataOk(long objThis, double distProgrIniz, double distProgrFin);

	public static native void CCalcScanAreaP_AddVertexPerim(long p, double coXdaCalc, double coYdaCalc, double vertDist);

	public static native long CCalcScanAreaP_GetSection(long r, int whatData, double vertDist);

	public static native void CCalcScanAreaP_AddVertexPiano(long p, double dX, double dY, double dZ);

	/**
	 * Returns an int count copied into Java. Read the count again after any DelPosizDaFareAt call
	 * instead of reusing the earlier value, since the copy does not track native changes.
	 */
	public static native int CCalcScanAreaP_GetNumPosizioniDaFare(long obj);

	public static native boolean CCalcScanAreaP_GetFirstStimaAngoliAt(long obj, int ind, double[] pDist);

	/**
	 * Takes the index and a long for the last sections, and returns one boolean per index.
	 */
	public static native boolean CCalcScanAreaP_IsOkPosizioneDaFareAt(long obj, int ind, long tedibaseLastSectionsIn);

	/**
	 * Writes through pDist and pVectMisuraSect, both caller-allocated arrays.
	 */
	public static native boolean CCalcScanAreaP_StimaPosizioneDaFareAt(long obj, int ind, double[] pDist,
			long[] pVectMisuraSect);

	public static native void CCalcScanAreaP_DelPosizDaFareAt(long obj, int ind);

	/**
	 * CScanSezOption pairs each of its 13 getters with a setter of the same suffix and type.
	 * SaveOpzInIni is the one call that neither reads nor sets a single value.
	 */
	public static native long CScanSezOption_Create();

	public static native void CScanSezOption_Delete(long o);

	public static native double CScanSezOption_GetStep(long ptr);

	public static native int CScanSezOption_GetStepType(long ptr);

	public static native double CScanSezOption_GetDistA(long ptr);

	public static native double CScanSezOption_GetDistB(long ptr);

	public static native int CScanSezOption_GetModeScan0(long ptr);

	public static native double CScanSezOption_GetFixed(long ptr);

	public static native double CScanSezOption_GetEnd(long ptr);

	public static native double CScanSezOption_GetStart(long ptr);

	public static native int CScanSezOption_GetModeScan1(long ptr);

	public static native int CScanSezOption_GetNSezA(long ptr);

	public static native int CScanSezOption_GetNSezB(long ptr);

	public static native int CScanSezOption_GetModeScan2(long ptr);

	public static native int CScanSezOption_GetTipoDirez(long ptr);

	/**
	 * Returns void, so Java learns nothing from it about the outcome.
	 */
	public static native void CScanSezOption_SaveOpzInIni(long ptr);

	public static native void CScanSezOption_SetStep(long ptr, double newStep);

	public static native void CScanSezOption_SetStepType(long ptr, int newStepType);

	public static native void CScanSezOption_SetDistA(long ptr, double newPar);

	public static native void CScanSezOption_SetDistB(long ptr, double newPar);

	public static native void CScanSezOption_SetModeScan0(long ptr, int newPar);

	public static native void CScanSezOption_SetEnd(long ptr, double end);

	public static native void CScanSezOption_SetFixed(long ptr, double end);

	public static native void CScanSezOption_SetStart(long ptr, double start);

	public static native void CScanSezOption_SetModeScan1(long ptr, int newPar);

	public static native void CScanSezOption_SetNSezA(long ptr, int newPar);

	public static native void CScanSezOption_SetNSezB(long ptr, int newPar);

	public static native void CScanSezOption_SetModeScan2(long ptr, int newPar);

	public static native void CScanSezOption_SetTipoDirez(long ptr, int newPar);

	/**
	 * Oriz, Vert and Dist each have a getter and a setter. Validity is set with SetValid and read
	 * with IsValid, while IsConfirm has no setter in this class.
	 */
	public static native long CPosizDaFare_Meas_New();

	public static native void CPosizDaFare_Meas_Delete(long pMis);

	public static native boolean CPosizDaFare_Meas_IsConfirm(long obj);

	public static native void CPosizDaFare_Meas_SetValid(long obj, boolean bVal);

	public static native double CPosizDaFare_Meas_GetOriz(long obj);

	public static native void CPosizDaFare_Meas_SetOriz(long obj, double h);

	public static native double CPosizDaFare_Meas_GetVert(long obj);

	public static native void CPosizDaFare_Meas_SetVert(long obj, double v);
	
	public static native double CPosizDaFare_Meas_GetDist(long obj);

	public static native void CPosizDaFare_Meas_SetDist(long obj, double v);

	public static native boolean CPosizDaFare_Meas_IsValid(long obj);

	/**
	 * Erase, GetPosiz and GetSize act on the same pSectonData long. GetSize returns a Java int
	 * copy, so read it again after Erase before indexing with iSect.
	 */
	public static native void CPosizDaFare_SectData_Vect_Erase(long pSectonData, int removePos);

	public static native long CPosizDaFare_SectData_Vect_GetPosiz(long pSectonData, int iSect);

	public static native int CPosizDaFare_SectData_Vect_GetSize(long pSectonData);

	public static native double CPosizDaFare_SectData_GetDist(long pSectonData);

	public static native int CPosizDaFare_SectData_GetSection(long pSectonData);

	/**
	 * Returns a long derived from distDaFare, of the same Java type that the Meas getters and
	 * setters above take.
	 */
	public static native long CPosizDaFare_GetPointerToMisura(long distDaFare);
	
	/**
	 * AggiungiPt takes an element long and an int point type, and TogliePtAt takes an index and
	 * returns a boolean. GetNuPtSel returns an int copy of the count, which must be read again
	 * after either call.
	 */
	public static native long CPtSelezAr_Create();
	
	public static native void CPtSelezAr_SetPtPiccAtSelez(long pntSel, int i);
	
	public static native void CPtSelezAr_AnnullaVettorePunti(long pntSel);
	
	/**
	 * Five IsOn… checks, for line, polyline, arc, plane and profile, each returning one boolean
	 * for the whole pntSel rather than per index.
	 */
	public static native boolean CPtSelezAr_IsOnLine(long pntSel);
	
	public static native boolean CPtSelezAr_IsOnPolyLine(long pntSel);
	
	public static native boolean CPtSelezAr_IsOnArc(long pntSel);
	
	public static native boolean CPtSelezAr_IsOnPlane(long pntSel);
		
	public static native boolean CPtSelezAr_IsOnPrfl(long pntSel);
	
	public static native long CPtSelezAr_GetEgnSelAt(long self, int i);

	public static native void CPtSelezAr_Delete(long pntSel);
	
	public static native int CPtSelezAr_GetNuPtSel(long pntSel);
	
	/**
	 * Returns an int type per index. The pointType fields at the top are ints too, so comparing
	 * against them compiles whether or not they are the values this call returns.
	 */
	public static native int CPtSelezAr_GetTypePtAt(long pntSel, int ind);

	public static native void CPtSelezAr_AggiungiPt(long pntSel, long egna, int typePtMis);

	public static native boolean CPtSelezAr_TogliePtAt(long pntSel, int ind);
	
	/**
	 * OpzEntityPick pairs all 16 getters with setters of the same suffix and type. The setters
	 * come in a different order from the getters.
	 */
	public static native double OpzEntityPick_GetValOffsetUD(long opzEntity);

	public static native double OpzEntityPick_GetValOffsetRL(long opzEntity);

	public static native int OpzEntityPick_GetOffsetUD(long opzEntity);

	public static native int OpzEntityPick_GetOffsetRL(long opzEntity);

	public static native double OpzEntityPick_GetDistIni(long opzEntity);

	public static native double OpzEntityPick_GetDistFin(long opzEntity);

	public static native int OpzEntityPick_GetTypePend(long opzEntity);

	/**
	 * Numerator and denominator come back as separate doubles. A ratio a caller forms from them in
	 * Java does not throw on a zero denominator: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN.
	 */
	public static native double OpzEntityPick_GetNumerPendSterro(long opzEntity);

	public static native double OpzEntityPick_GetDenominPendSterro(long opzEntity);

	public static native double OpzEntityPick_GetNumerPendRiporto(long opzEntity);

	public static native double OpzEntityPick_GetDenominPendRiporto(long opzEntity);

	public static native double OpzEntityPick_GetValPend(long opzEntity);

	public static native double OpzEntityPick_GetValCalc(long opzEntity);

	public static native int OpzEntityPick_GetTypeCalc(long opzEntity);

	public static native String OpzEntityPick_GetNomePt(long opzEntity);

	public static native int OpzEntityPick_GetTypeNomePt(long opzEntity);

	public static native void OpzEntityPick_SetTypeNomePt(long opzEntity, int val);

	public static native void OpzEntityPick_SetValOffsetUD(long opzEntity, double val);

	public static native void OpzEntityPick_SetOffsetUD(long opzEntity, int val);

	public static native void OpzEntityPick_SetValOffsetRL(long opzEntity, double val);

	public static native void OpzEntityPick_SetOffsetRL(long opzEntity, int val);

	public static native void OpzEntityPick_SetDistIni(long opzEntity, double val);

	public static native void OpzEntityPick_SetDistFin(long opzEntity, double val);

	public static native void OpzEntityPick_SetTypePend(long opzEntity, int val);

	public static native void OpzEntityPick_SetNumerPendSterro(long opzEntity, double val);

	public static native void OpzEntityPick_SetDenominPendSterro(long opzEntity, double val);

	public static native void OpzEntityPick_SetNumerPendRiporto(long opzEntity, double val);

	public static native void OpzEntityPick_SetDenominPendRiporto(long opzEntity, double val);

	public static native void OpzEntityPick_SetValPend(long opzEntity, double val);

	public static native void OpzEntityPick_SetValCalc(long opzEntity, double val);

	public static native void OpzEntityPick_SetTypeCalc(long opzEntity, int val);

	public static native void OpzEntityPick_SetNomePt(long opzEntity, String val);

	/**
	 * In this family only SetEnableGri returns a boolean among the setters, and SetNomePt has no
	 * getter.
	 */
	public static native double OpzPlanePick_GetDistPt(long opzPlane);

	public static native double OpzPlanePick_GetOffVert(long opzPlane);

	public static native int OpzPlanePick_GetTypeNomePt(long opzPlane);

	public static native boolean OpzPlanePick_IsEnableGri(long opzPlane);

	public static native void OpzPlanePick_SetDistPt(long opzPlane, double val);

	public static native boolean OpzPlanePick_SetEnableGri(long opzPlane, boolean val);

	public static native void OpzPlanePick_SetNomePt(long opzPlane, String val);

	public static native void OpzPlanePick_SetOffVert(long opzPlane, double val);

	public static native void OpzPlanePick_SetTypeNomePt(long opzPlane, int val);
	
	/**
	 * Each TCOGOPnts getter takes the points long and an int index (indxPeg, ndxPg) and returns
	 * one value for that index.
	 */
	public static native double TCOGOPnts_GetCoordX(long tOgoEtPt, int indxPeg);

	public static native double TCOGOPnts_GetCoordY(long tOgoEtPt, int indxPeg);

	public static native double TCOGOPnts_GetCoordZ(long tOgoEtPt, int indxPeg);

	public static native String TCOGOPnts_GetNome(long tOgoEtPt, int indxPeg);

	public static native boolean TCOGOPnts_GetLinked(long tOgoEtPt, int ndxPg);

	public static native void TCOGOPnts_SetPntAt(long v, long pt, int pos);

	/**
	 * Sets the name, X, Y, Z and the linked flag for one position in a single call. The three
	 * coordinates share the double type, so the compiler does not check their order.
	 */
	public static native void TCOGOPnts_SetNomeAndCoords(long v, int iPos, String sVarNome, double dX, double dY, double dZ, boolean bLinked);
	
	/**
	 * Takes an int limit and returns a long, the same Java type that the calls above take as their
	 * first argument.
	 */
	public static native long TCOGOPnts_New(int limit);

	/**
	 * CopyFrom and CopyTo take the same two longs, so picking the wrong one or swapping the
	 * arguments reverses the copy direction without any compile error.
	 */
	public static native void TEgnArc_Delete(long v);

	public static native void TEgnArc_CopyFromTEgnArc(long obj, long other);

	public static native void TEgnArc_CopyToTEgnArc(long objThis, long other);

	/**
	 * Like CopyToTEgnArc, but with a third long pFound and a boolean result.
	 */
	public static native boolean TEgnArc_CopyToTEgnArcWithExt(long objThis, long other, long pFound);

	public static native void TEgnArc_SetPntAt(long objThis, long tepPnt, int ind);

	public static native long TEgnArc_GetPntAt(long objThis, int ind);

	public static native boolean TEgnArc_GetLinkAt(long objThis, int ind);

	/**
	 * Shares its parameter list with TEgnPlane_GetArcRect: an int id, three point longs and a
	 * caller-allocated coeff array.
	 */
	public static native boolean TEgnArc_GetArcRect(long objThis, int ArcId, long p1, long p2, long p3, double[] coeff);
	
	public static native long TEgnArc_New();
	
	public static native long TEgnPlane_New();

	public static native void TEgnPlane_SetPntAt(long objThis, long tepPnt, int ind);

	public static native boolean TEgnPlane_GetArcRect(long objThis, int ArcId, long p1, long p2, long p3, double[] coeff);

	public static native void TEgnPlane_CopyFromTEgnPlane(long objThis, long other);

	public static native void TEgnPlane_CopyToTEgnPlane(long objThis, long other);
	
	/**
	 * GetNoEgn returns an int copy, so read it again after Add or Del instead of reusing an
	 * earlier value.
	 */
	public static native long TEgnPolyline_New();

	public static native void TEgnPolyline_SetPntAt(long objThis, long tepPnt, int ind);

	public static native long TEgnPolyline_GetPntAt(long objThis, int ind);

	public static native boolean TEgnPolyline_GetLinkAt(long objThis, int ind);

	public static native int TEgnPolyline_GetNoEgn(long objThis);

	/**
	 * ClearLink and AddLink are calls of their own, apart from Add and Del. GetLinkAt reads back
	 * one boolean per index.
	 */
	public static native void TEgnPolyline_ClearLink(long objThis);

	public static native void TEgnPolyline_AddLink(long objThis, boolean bWhat);

	public static native void TEgnPolyline_Add(long objThis);

	public static native void TEgnPolyline_Del(long objThis, int ndx);

	public static native void TEgnPolyline_CopyToTEgnPolyline(long objThis, long other);

	public static native void TEgnPolyline_CopyToTEgnFromProfile(long objThis, long other);

	/**
	 * Has the same two-long signature as CopyToTEgnPolyline and CopyToTEgnFromProfile, so the
	 * compiler cannot catch one being called for another.
	 */
	public static native void TEgnPolyline_CopyFromTEgnPolyline(long objThis, long dest);

	public static native void TEgnPolyline_Delete(long v);
	
	/**
	 * SetOld and IsOld pair on an int index, while SetNewVrt takes the index alone.
	 */
	public static native long CVertexAllRec_Create();
	
	public static native void CVertexAllRec_Delete(long ptr);
	
	public static native long CVertexAllRec_GetVrt(long ptr, int idx);

	public static native void CVertexAllRec_SetVrt(long ptr, int idx, long vrt);

	public static native void CVertexAllRec_SetOld(long v, int curInd, boolean isVert);

	public static native void CVertexAllRec_SetNewVrt(long v, int curInd);

	public static native boolean CVertexAllRec_IsOld(long v, int curIndx);


	/**
	 * The Arc, Line and Plane base families each have a CalcolaPunti that returns int, while
	 * CCalcLinePiccPrflBase_CalcolaPunti returns boolean. Code that handles them together must
	 * treat the two result types separately.
	 */
	public static native int CalcArcPiccBase_CalcolaPunti(long threadObjPtr);

	public static native long CalcArcPiccBase_GetArcEcs(long p);

	public static native long CalcArcPiccBase_GetOpzPicchArc(long p);

	public static native void CalcArcPiccBase_SetVertArcToPicc(long ptr, long pTedVrtArcIn);

	/**
	 * Returns a double[] whose length the caller reads at run time.
	 */
	public static native double[] CalcArcPiccBase_GetCalcCoordArc(long ptr);

	public static native long CalcArcPicc_GetArcExtrusion(long p);

	public static native int CalcArcPicc_GetArcType(long p);

	public static native double CalcArcPicc_GetArcEa(long p);

	public static native double CalcArcPicc_GetArcSa(long p);

	public static native double CalcArcPicc_GetArcRadius(long p);

	public static native double CalcArcPicc_GetArcPendenza(long p);

	public static native double CalcArcPicc_GetArcDislivello(long p);

	public static native double CalcArcPicc_GetArcQuot(long p);

	public static native double CalcArcPicc_GetArcQuotIndex(long p, int qIndex);

	public static native double CalcArcPicc_GetArcLunghezza(long p);

	public static native double CalcArcPicc_GetArcLen(long p);

	/**
	 * Among the seven RicalcolaPtFrom… calls, only RicalcolaPtFromLunghezza returns a boolean; the
	 * others return void.
	 */
	public static native boolean CalcArcPicc_RicalcolaDaProp(long p, long pTedArcBase, long opzCalc);

	public static native void CalcArcPicc_RicalcolaPtFromQuotIni(long pObj, double newQuot);

	public static native void CalcArcPicc_RicalcolaPtFromPendenza(long pObj, double newPend);

	public static native void CalcArcPicc_RicalcolaPtFromAngFin(long pObj, double newAng);

	public static native void CalcArcPicc_RicalcolaPtFromRad(long pObj, double newRad);

	public static native void CalcArcPicc_RicalcolaPtFromDislivello(long pObj, double newDisl);

	public static native boolean CalcArcPicc_RicalcolaPtFromLunghezza(long pObj, double newLen);

	public static native void CalcArcPicc_RicalcolaPtFromQuot(long pObj, double newQuot);

	public static native void CalcArcPicc_SetArcType(long p, int newType);

	/**
	 * Takes the same list as CalcPlanePicc_SetNomeAndCoords: object, int ref, name, X, Y, Z and a
	 * link flag. The polyline version omits ref.
	 */
	public static native void CalcArcPicc_SetNomeAndCoords(long p, int ref, String dniVetOri, double dXOri,
			double dYOri, double dZOri, boolean bLink);

	public static native void CalcArcPicc_RicalcolaParametri(long p);

	public static native void CalcArcPicc_SetArcExtrusion(long p, long newExtr);
	

	/**
	 * Released with CalcDistEtArea_Destroy rather than a …_Delete name, so a search for _Delete
	 * alone misses it. bArea is given once, at creation.
	 */
	public static native long CalcDistEtArea_Create(long base, boolean bArea);

	public static native void CalcDistEtArea_Destroy(long v);

	/**
	 * The four …At getters take an int ind, alongside the int count that GetNuPunti returns.
	 */
	public static native int CalcDistEtArea_GetNuPunti(long self);

	public static native String CalcDistEtArea_GetNomeAt(long self, int ind);

	public static native double CalcDistEtArea_GetDislAt(long self, int ind);

	public static native double CalcDistEtArea_GetAzimAt(long self, int ind);

	public static native double CalcDistEtArea_GetLatoAt(long self, int ind);

	/**
	 * Perimeter and area are read as whole values, without an index.
	 */
	public static native double CalcDistEtArea_GetPerimetro(long self);

	public static native double CalcDistEtArea_GetArea(long self);
	

	public static native int CalcLinePiccBase_CalcolaPunti(long p);

	public static native long CalcLinePiccBase_GetOpzPicchLine(long p);

//	Return the coordinate of picked point

	public static native double[] CalcLinePiccBase_GetCalcCoordLine(long p);

	public static native double CalcLinePiccBase_GetPendFixZsuO(long p);

	public static native double CalcLinePiccBase_GetPendFixOsuZ(long p);

	public static native double CalcLinePiccBase_GetDiffQuota(long p);

	/**
	 * The only getter in this family with an extra argument, the useOnlyDiff flag.
	 */
	public static native double CalcLinePiccBase_GetDiffQuotaDaPend(long p, boolean useOnlyDiff);

	public static native double CalcLinePiccBase_GetDeltaQuotaFix(long p);

	public static native double CalcLinePiccBase_GetDistToPtIni(long p);

	public static native double CalcLinePiccBase_GetDistToPtFin(long p);

	public static native double CalcLinePiccBase_GetDistToPtLine(long p);

	public static native double CalcLinePiccBase_GetDistToPtPick(long p);
	
	
	/**
	 * Three setters feed this family. SetValRiferim takes two longs, SetValLCRiferim puts an extra
	 * lc long first, and SetValMisPtMisurato takes inhX, inhY, two angles and a point long.
	 */
	public static native void CalcLinePiccBase_SetValRiferim(long ptr, long cCogoDtmSup, long cCogoDtmPrj);

	public static native void CalcLinePiccBase_SetValMisPtMisurato(long ptr, double inhX, double inhY, double horzAngle, double vertAngle, long ptObj);
	
	public static native void CalcLinePiccBase_SetValLCRiferim(long ptr, long lc, long dtmSup, long dtmPrj);

	public static native void CalcLinePiccBase_Delete(long obj);

	public static native void CalcLinePiccBase_SetVertLineToPick(long ptr, long tedLinePick, long tRectPick);

	public static native void CalcLinePiccBase_SetAltPrisma(long v, double val);
	
	/**
	 * Takes two longs with four doubles between them. The doubles share one type, so the compiler
	 * cannot catch them passed out of order.
	 */
	public static native void CalcLinePiccBase_ZoomNearObjPicc(long ptr, long pv, double wx, double wy, double xd, double yd, long pD);

	/**
	 * Eight unnamed doubles, v1 to v8, follow the two longs. Nothing in Java checks their order,
	 * so each position must match what the native side reads there.
	 */
	public static native boolean CalcPtFinLine(long ptr, long pt, double v1, double v2, double v3, double v4,
			double v5, double v6, double v7, double v8);
	

	public static native int CalcPlanePiccBase_CalcolaPunti(long p);

	public static native long CalcPlanePiccBase_GetOpzPlane(long p);

	public static native double CalcPlanePiccBase_GetQuoPlan(long p);

	public static native double CalcPlanePiccBase_GetQuoMis(long p);

	/**
	 * Writes into the caller's store array and returns a boolean.
	 */
	public static native boolean CalcPlanePiccBase_GetCalcCoordPlane(long p, double[] store);

	public static native long CalcPlanePicc_GetDtmPrj(long p);

	public static native int CalcPlanePicc_GetPlaneType(long p);

	public static native void CalcPlanePicc_Ricalcola(long p);

	/**
	 * Takes the dtmPrj and opz longs, then dx0, dy0 and dz1.
	 */
	public static native boolean CalcPlanePicc_RicalcolaDaProp(long self, long dtmPrj, long opz, double dx0, double dy0,
			double dz1);

	public static native void CalcPlanePicc_SetNomeAndCoords(long p, int ref, String dniVetOri, double dXOri,
			double dYOri, double dZOri, boolean bLink);

	public static native void CalcPlanePicc_SetDtmPrj(long p, long cCogoDtmPrj);

	/**
	 * SetArPnt and GetArPnt take the same three arguments. GetArPnt returns void, so its result
	 * can only come back through native state, such as the object that tedArPnt refers to.
	 */
	public static native void CalcPlanePicc_SetArPnt(long p, long tedArPnt, int indPnt);

	public static native void CalcPlanePicc_SetPlaneType(long p, int typePlane);

	public static native void CalcPlanePicc_GetArPnt(long p, long tedArPnt, int indPnt);

	/**
	 * Writes into store and returns a boolean, as GetCalcCoordPlane does.
	 */
	public static native boolean CalcPlanePicc_GetPropertiesFromEgn(long p, long pTedp, double[] store);

	public static native boolean CalcPlanePicc_ArePntsValid(long p, long pTep);
	

	/**
	 * The prefix is written CalcPolyLinePiccBase in these two methods and CalcPolylinePiccBase in
	 * the rest. JNI names are case-sensitive, so each spelling must match its native symbol and
	 * cannot be made uniform on the Java side alone.
	 */
	public static native double[] CalcPolyLinePiccBase_GetCalcCoordPolyLine(long p);

	public static native double[] CalcPolyLinePiccBase_GetTrattoSuSegm(long ptr);

	public static native void CalcPolylinePiccBase_Clear(long p);

	public static native double CalcPolylinePiccBase_GetDistToPolyIni(long p);

	public static native double CalcPolylinePiccBase_GetDistToPolyFin(long p);

	public static native long CalcPolylinePiccBase_GetOpzPicchPolyline(long ptr);

	public static native void CalcPolylinePiccBase_SetVertToPicc(long self, long pTedpVert);

	public static native void CalcPolylinePiccBase_SetNomeAndCoords(long self, String dniVetOri, double dXOri,
			double dYOri, double dZOri, boolean bLink);
	

	/**
	 * Each of XPunMis, YPunMis and ZPunMis returns one coordinate as a double.
	 */
	public static native double CalcPtPicc_GetXPunMis(long p);

	public static native double CalcPtPicc_GetYPunMis(long p);

	public static native double CalcPtPicc_GetZPunMis(long p);

	public static native double CalcPtPicc_GetDistInIniz(long p);

	public static native double CalcPtPicc_GetAngVertIniz(long p);

	public static native double CalcPtPicc_GetAngOrizIniz(long p);

	/**
	 * Each of the five Line… getters returns a double[] whose length the caller reads at run time.
	 */
	public static native double[] CalcPtPicc_GetLineTangPic1(long p);

	public static native double[] CalcPtPicc_GetLineTangPic2(long p);

	public static native double[] CalcPtPicc_GetLinePolarPic1(long p);

	public static native double[] CalcPtPicc_GetLinePolarPic2(long p);

	public static native double[] CalcPtPicc_GetLineTangPic3(long p);

	public static native double CalcPtPicc_GetAngOrizMis(long p);

	// Return true if zoom has been modified
	public static native boolean CalcPtPicc_WindowLmtChanged(long p, long ptLmt1, long ptLmt2, boolean bInvalid);

	/**
	 * CalcoloSuPrfl and CalcoloSuLinea take one X, Y pair, while CalcoloSuPolyLin also takes a
	 * second pair, dzX and dzY.
	 */
	public static native void CalcPtPicc_CalcoloSuPrfl(long self, double whX, double whY);

	public static native void CalcPtPicc_CalcoloSuPolyLin(long self, double whX, double whY, double dzX, double dzY);

	public static native void CalcPtPicc_CalcoloSuLinea(long self, double whX, double whY);

	/**
	 * The two zoom limits are set by separate calls, xMin through area 1 and xMax through area 2.
	 * Nothing in Java checks that xMin is below xMax.
	 */
	public static native void CalcPtPicc_SetLimitZoomArea1(long self, double xMin);

	public static native void CalcPtPicc_SetLimitZoomArea2(long self, double xMax);

	public static native double CalcPtPicc_GetAngVertRot(long p);

	public static native double CalcPtPicc_GetAngOrizRot(long p);

	public static native double CalcPtPicc_GetAngOrizPicc(long p);

	public static native double CalcPtPicc_GetAngOrizDif(long p);

	public static native double CalcPtPicc_GetQuotaPicc(long p);

	public static native double CalcPtPicc_GetQuotaMis(long p);

	public static native double CalcPtPicc_GetQuotaDif(long p);

	public static native double CalcPtPicc_GetDistOrizDif(long p);

	public static native double CalcPtPicc_GetDistTransDif(long p);

	public static native double CalcPtPicc_GetDistLongDif(long p);

	public static native double CalcPtPicc_GetDistOrizPicc(long p);

	public static native double CalcPtPicc_GetDistOrizMis(long p);

	public static native void CalcPtPicc_SetAltPrisma(long p, double altPrism);

	/**
	 * Takes a third long, opzGre, beyond the two longs that the other SetValRiferim calls take.
	 */
	public static native void CalcPtPicc_SetValRiferim(long p, long dtmSup, long dtmPrj, long opzGre);

	/**
	 * Takes four doubles (inXm, inYm, inZm, fintm), then a found-entity long.
	 */
	public static native void CalcPtPicc_SetValMisPtMisurato(long p, double inXm, double inYm, double inZm, double fintm,
			long entityFound);

	public static native void CalcPtPicc_SetAngOrMisurato(long p, double inTipiAngCo);

	/**
	 * A boolean bUseHz, set apart from the angle value given to SetAngOrMisurato.
	 */
	public static native void CalcPtPicc_SetTipoAngoliOr(long p, boolean bUseHz);

	public static native long CalcPtPicc_New();

	public static native void CalcPtPicc_Delete(long p);
	
	
	/**
	 * IsRicCodiciAutom and SetRicCodiciAutom read and write one boolean. CalcoloAutomatico returns
	 * a boolean, while AccettaValoriCalcolo returns void.
	 */
	public static native long CalcoloCelerim_New();
	
	public static native void CalcoloCelerim_Delete(long celer);
	
	public static native long CalcoloCelerim_GetOpzToll(long celer);
	
	public static native boolean CalcoloCelerim_IsRicCodiciAutom(long celer);
	
	public static native boolean CalcoloCelerim_CalcoloAutomatico(long celer);
	
	public static native void CalcoloCelerim_AccettaValoriCalcolo(long celer);

	
	public static native void CalcoloCelerim_SetRicCodiciAutom(long celer, boolean flag);

	
	
	/**
	 * Dup, Or and Po are three parallel families. Each has New, Delete, a count, a rotation angle,
	 * Ripristina, AggiungiUltimoPt, CalcolaOrientamento and six double readers. Dup's New also
	 * takes phFontSiz, and its AggiungiUltimoPtDup takes a profile and bCompensa, while the Or and
	 * Po versions take the object alone.
	 */
	public static native long CelGetDatiVisualizzatiDup_New(long profi, long phFontSiz);
	
	public static native void CelGetDatiVisualizzatiDup_Delete(long objDupli);
	
	public static native int CelGetDatiVisualizzatiDup_GetNuPunDupVis(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetAngRot(long objDupli);
	
	/**
	 * Only the Dup family has ModificaUsePtMis; the Or and Po families have a CambiaNomePt… call
	 * instead.
	 */
	public static native void CelGetDatiVisualizzatiDup_ModificaUsePtMis(long objDupli, int iInd, boolean use);
	
	public static native void CelGetDatiVisualizzatiDup_RipristinaDupVis(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetCoXSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetCoYSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetCoZSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetScala(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetCoDSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiDup_GetCorAzimFin(long objDupli);
	
	/**
	 * Takes an int iVar and returns an int, with the same shape in all three families.
	 */
	public static native int CelGetDatiVisualizzatiDup_CalcolaOrientamento(long objDupli, int iVar);
	
	public static native void CelGetDatiVisualizzatiDup_AggiungiUltimoPtDup(long objDupli, long profi, boolean bCompensa);
	
	
	public static native long CelGetDatiVisualizzatiOr_New(long profi);
	
	public static native void CelGetDatiVisualizzatiOr_Delete(long objDupli);
	
	public static native int CelGetDatiVisualizzatiOr_GetNuPunOrVis(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetAngRot(long objDupli);
	
	public static native void CelGetDatiVisualizzatiOr_RipristinaOrVis(long objDupli);
	
	public static native void CelGetDatiVisualizzatiOr_AggiungiUltimoPtOr(long objDupli);
	
	public static native int CelGetDatiVisualizzatiOr_CalcolaOrientamento(long objDupli, int iVar);
	
	public static native void CelGetDatiVisualizzatiOr_CambiaNomePtNoORQU(long objDupli);
		
	public static native double CelGetDatiVisualizzatiOr_GetCoXSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetCoYSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetCoZSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetScala(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetCoDSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiOr_GetCorAzimFin(long objDupli);
	
	
	public static native long CelGetDatiVisualizzatiPo_New(long profi);
	
	public static native void CelGetDatiVisualizzatiPo_Delete(long objDupli);
	
	public static native int CelGetDatiVisualizzatiPo_GetNuPunPoVis(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetAngRot(long objDupli);
	
	public static native void CelGetDatiVisualizzatiPo_RipristinaPoVis(long objDupli);
	
	public static native void CelGetDatiVisualizzatiPo_AggiungiUltimoPtPo(long objDupli);
	
	public static native int CelGetDatiVisualizzatiPo_CalcolaOrientamento(long objDupli, int iVar);
	
	public static native void CelGetDatiVisualizzatiPo_CambiaNomePtNoPO(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetCoXSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetCoYSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetCoZSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetScala(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetCoDSqm(long objDupli);
	
	public static native double CelGetDatiVisualizzatiPo_GetCorAzimFin(long objDupli);


	/**
	 * PunDupVis, PunOrVis and PunPoVis share seven double readers and GetPunMis, each taking the
	 * object and an int index. Only PunDupVis has IsUsed, and only PunPoVis has GetStaSel.
	 */
	public static native double PunDupVis_GetAnOScartPnt(long objDupli, int iInd);

	public static native double PunDupVis_GetAnOrCoAzSta(long objDupli, int iInd);

	public static native double PunDupVis_GetAnVScartPnt(long objDupli, int iInd);

	public static native double PunDupVis_GetCoOScartPnt(long objDupli, int iInd);

	public static native double PunDupVis_GetCoXScartPnt(long objDupli, int iInd);

	public static native double PunDupVis_GetCoYScartPnt(long objDupli, int iInd);

	public static native double PunDupVis_GetCoZScartPnt(long objDupli, int iInd);

	public static native long PunDupVis_GetPunMis(long objDupli, int iInd);

	public static native boolean PunDupVis_IsUsed(long objDupli, int iInd);


	public static native double PunOrVis_GetAnOScartPnt(long objDupli, int iInd);

	public static native double PunOrVis_GetAnOrCoAzSta(long objDupli, int iInd);

	public static native double PunOrVis_GetAnVScartPnt(long objDupli, int iInd);

	public static native double PunOrVis_GetCoOScartPnt(long objDupli, int iInd);

	public static native double PunOrVis_GetCoXScartPnt(long objDupli, int iInd);

	public static native double PunOrVis_GetCoYScartPnt(long objDupli, int iInd);

	public static native double PunOrVis_GetCoZScartPnt(long objDupli, int iInd);

	public static native long PunOrVis_GetPunMis(long objDupli, int iInd);


	public static native double PunPoVis_GetAnOScartPnt(long objDupli, int iInd);

	public static native double PunPoVis_GetAnOrCoAzSta(long objDupli, int iInd);

	public static native double PunPoVis_GetAnVScartPnt(long objDupli, int iInd);

	public static native double PunPoVis_GetCoOScartPnt(long objDupli, int iInd);

	public static native double PunPoVis_GetCoXScartPnt(long objDupli, int iInd);

	public static native double PunPoVis_GetCoYScartPnt(long objDupli, int iInd);

	public static native double PunPoVis_GetCoZScartPnt(long objDupli, int iInd);

	public static native long PunPoVis_GetPunMis(long objDupli, int iInd);

	public static native long PunPoVis_GetStaSel(long objDupli, int iInd);
	

	/**
	 * Takes the calculation long, a progress value and three measured coordinates, and returns an
	 * int.
	 */
	public static native int CelSingCalcSngSta_CalcolaPtDett( long verCalculationObj,   double inProgress,   double misX,   double misY,   double misZ);


	  /**
	   * Returns a String[] whose length the caller reads at run time. Nothing in Java ties its
	   * order to TriangleCase.
	   */
	  public static native String[] COGOTriangle_GetTypeStrings();
	
	
	/**
	 * Five triangle cases whose code equals their position, 0 to 4. Because code is stored
	 * explicitly, reordering the constants would change ordinal() but not code. Pass code where an
	 * int case is wanted; for example, eSAS.code gives 1.
	 */
	public enum TriangleCase {
		
		eSSS(0),
		eSAS(1),
		eSSA(2),
		eAAS(3),
		eASA(4);
	    
	    public final int code;
	    TriangleCase(int  c) {
	       code=c;
	      
	    }
		
	}

}
