/*
 * Declares the Java side of a JNI binding: three int-backed enums plus a long list of static
 * native methods, grouped by a name prefix that runs up to the first underscore. Each method is
 * only a declaration; the body lives in a native library, and a call with no bound native function
 * throws UnsatisfiedLinkError. Most methods take a long as their first argument and many return
 * one, so a long handed out by one call (for example Egn_New or TEgnCodeTmpData_New) is what later
 * calls in the same group receive. The enums give names to plain int codes, and ValtoEnum maps an
 * int back to its constant.
 */
package lannebex.mercurio.wrapper;

/**
 * Every member is static, so each native function receives the class (a jclass) rather than an
 * instance as its second argument; turning any method into an instance method changes the C
 * signature the native side must provide.
 */
public class NativeLibGmw2dtgn{
	// Nested enums
	//********** enumCodeType
	public enum enumCodeType {
		eCtPoint(0),
		eCtLinework(1),
		eCtArea(2);
		/**
		 * The int that crosses the native boundary; public and final, so callers read it directly
		 * and can never change it.
		 */
		public final int m_iValue;

		enumCodeType(int iValue)
		{
			m_iValue = iValue;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose m_iValue equals
		 * val; for example, ValtoEnum(2) returns eCtArea.
		 */
		public static enumCodeType ValtoEnum(int val)
		{
			for (enumCodeType e : values())
				if (e.m_iValue == val)
					return e;

			// Reached for any int with no matching constant, so ValtoEnum(3) returns null; a
			// switch over that result would throw NullPointerException, so callers check it first.
			return null;
		}
	};


	//********** enumCodeVrtType
	public enum enumCodeVrtType {
		eCvtNone(0),
		eCvtArcStart(1),
		eCvtBreak(2),
		eCvtClose(3),
		eCvtArcEnd(4),
		eCvtArcEndStart(5),
		eCvtArcEndClose(6),
		eCvtCirc(7),
		eCvtCircRad(8),
		eCvtRect(9);
		public final int m_iValue;

		enumCodeVrtType(int iValue)
		{
			m_iValue = iValue;
		}

		/**
		 * Same linear lookup as enumCodeType: ValtoEnum(5) returns eCvtArcEndStart, while 10 or -1
		 * fall through to the null return.
		 */
		public static enumCodeVrtType ValtoEnum(int val)
		{
			for (enumCodeVrtType e : values())
				if (e.m_iValue == val)
					return e;

			return null;
		}
	};


	//********** enumEgnType
	public enum enumEgnType {
		/**
		 * The only negative code in any of the three enums; it does not fit in an unsigned or
		 * index-style reading of these values.
		 */
		eEtEgn(-1),
		eEtOriPnt(0),
		eEtOriGeoPnt(1),
		eEtPunPnt(2),
		eEtPunGps(3),
		eEtGrpGps(4),
		eEtPun(5),
		eEtSta(6),
		eEtRiga(7),
		eEtRiga3(8),
		eEtRiga4(9),
		eEtRiga4L_1(10),
		eEtRiga4L_2(11),
		eEtRiga5(12),
		eEtRiga5L(13),
		eEtRiga6(14),
		eEtRiga7(15),
		eEtRiga7ArLine(16),
		eEtRiga7LDaEmp(17),
		eEtRiga7LDaLibMi(18),
		eEtRiga9(19),
		eEtRiga8em(20),
		eEtEgn8emTSL(21),
		eEPtLibAdj(22),
		eEPFCart(23),
		eEtLibPropAgg(24),
		eEtLibEstrMap(25),
		eERigaCens(26),
		eERiga6Rel(27),
		eEtRiga456(28),
		eEtRiga36(29),
		eEtRiga76(30);
		public final int m_iValue;

		enumEgnType(int iValue)
		{
			m_iValue = iValue;
		}

		/**
		 * values() returns a fresh copy of the 32-constant array on each call, so every lookup
		 * allocates that array and compares up to 32 entries before returning.
		 */
		public static enumEgnType ValtoEnum(int val)
		{
			for (enumEgnType e : values())
				if (e.m_iValue == val)
					return e;

			return null;
		}
	};


	// Native methods
	public static native String FHttpConnCrypt_Encrypt(String p1, boolean p2);
	/**
	 * JNI binds each method by name, with "_" in a Java name encoded as "_1". This method resolves
	 * to Java_lannebex_mercurio_wrapper_NativeLibGmw2dtgn_FHttpConnCrypt_1Decrypt, so renaming a
	 * method here needs the same rename on the native side.
	 */
	public static native String FHttpConnCrypt_Decrypt(int p1, String p2, boolean p3);

	/**
	 * In the methods prefixed CCloudManager_, the first long is not a shared handle: several take
	 * no long at all, such as OnTimerPeriodCommit and OnTimerAutoCommit. Whatever those calls act
	 * on is therefore reached by the native side itself rather than passed in from Java.
	 */
	public static native void CCloudManager_OnTimerStatus(long p1, double p2, double p3, double p4);
	public static native void CCloudManager_SetPhysDevId(String p1);
	public static native void CCloudManager_SetJavaHttpConnServiceAccessor(long p1);
	public static native void CCloudManager_SetResponse(int p1, String p2, String p3, int p4, long p5);
	public static native void CCloudManager_OnResponseReceived(int p1, String p2, int p3, boolean p4, long p5);
	/**
	 * Java short is 16-bit signed, so any int must be narrowed before the call. For example,
	 * (short)40000 arrives as -25536, so values outside -32768 to 32767 change silently at the
	 * cast.
	 */
	public static native void CCloudManager_SetCommitMode(short p1, short p2);
	public static native void CCloudManager_SetColorMode(short p1);
	public static native void CCloudManager_OnTimerPeriodCommit();
	public static native void CCloudManager_OnTimerAutoCommit();
	public static native void CCloudManager_SetJavaCloudMsgHandlerAccessor(long p1);
	public static native void CCloudManager_ToCloud(long p1, long p2, boolean p3);
	public static native boolean CCloudManager_Update(long p1, boolean p2);
	public static native boolean CCloudManager_Commit(long p1, boolean p2);
	public static native boolean CCloudManager_SendChatMsg(int p1, String p2);
	/**
	 * Returns Java objects of the StructChatMsg type created on the native side, so that class's
	 * name and layout form part of this binding's contract.
	 */
	public static native StructChatMsg[] CCloudManager_GetChatMsgs();
	public static native void CCloudManager_SetChatMsgRead(long p1, boolean p2);
	public static native boolean CCloudManager_CreateUserAccount(String p1, String p2);
	public static native int CCloudManager_CheckUserAccount();
	public static native int CCloudManager_GetCurrStatus();
	public static native boolean CCloudManager_IsHttpConnInProcess();
	public static native boolean CCloudManager_Register(String p1);
	public static native void CCloudManager_ShowStats();
	public static native void CCloudManager_ShowChat();
	public static native void CCloudManager_ShowOptions();
	/**
	 * SetDevices sends an array of StructCloudDevId and GetDevices returns one, so the same Java
	 * type travels in both directions across the boundary.
	 */
	public static native void CCloudManager_SetDevices(StructCloudDevId[] p1);
	public static native StructCloudDevId[] CCloudManager_GetDevices();
	public static native boolean CCloudManager_IsDevIdSet();
	public static native boolean CCloudManager_IsEditable(long p1);
	public static native void CCloudManager_ToNotCloud(long p1);
	public static native long CCloudManager_CreatePrj(String p1);
	/**
	 * Returns an array of StructCloudPrj, chosen by a single boolean argument.
	 */
	public static native StructCloudPrj[] CCloudManager_ListPrj(boolean p1);
	public static native void CCloudManager_SetStatusTime(short p1);

	/**
	 * Each method prefixed CCloudProject_ takes its long first argument as the object to read or
	 * change; SetPrjId and GetPrjId share the long type, so a value round-trips without any cast.
	 */
	public static native long CCloudProject_GetPrjId(long p1);
	public static native boolean CCloudProject_IsCloud(long p1);
	public static native void CCloudProject_SetCloud(long p1, boolean p2);
	public static native void CCloudProject_SetPrjId(long p1, long p2);
	public static native void CCloudProject_SetPrjVer(long p1, int p2);

	/**
	 * Every method prefixed LibCodes_ takes a long as its first argument, and the lookups by
	 * String (FindCode, FindCodeArea, FindCodeLinework) each return a long of their own.
	 */
	public static native String LibCodes_GenerateNewAreaName(long p1, long p2);
	public static native long LibCodes_FindCode(long p1, String p2);
	public static native long LibCodes_FindCodeArea(long p1, String p2);
	public static native long LibCodes_FindCodeLinework(long p1, String p2);
	public static native void LibCodes_DoCommitDlgModifies(long p1, long p2);
	public static native void LibCodes_DelOpzCode(long p1, long p2, long p3);
	/**
	 * The count getters (GetNumCodes, GetNumCodeLineworks, GetNumCodeAreas) pair with the At
	 * getters that take an int index. A walk reads the count first and then passes indexes; what
	 * an out-of-range index returns is decided natively.
	 */
	public static native long LibCodes_GetCodeLineworkAt(long p1, int p2);
	/**
	 * Returns a long[] rather than a single long; each element is the same kind of value that the
	 * single-result lookups return.
	 */
	public static native long[] LibCodes_FindCodeAreas(long p1, long p2);
	public static native String LibCodes_GenerateNewLineworkName(long p1, long p2);
	public static native long LibCodes_GetCodeAreaAt(long p1, int p2);
	public static native int LibCodes_GetNumCodeAreas(long p1);
	public static native long[] LibCodes_FindCodeLineworks(long p1, long p2);
	public static native long LibCodes_GetCodeAt(long p1, int p2);
	public static native int LibCodes_GetNumCodeLineworks(long p1);
	public static native int LibCodes_GetNumCodes(long p1);
	public static native boolean LibCodes_LoadConfig(long p1);
	public static native long LibCodes_AddCode(long p1, int p2, String p3);
	/**
	 * The long[] argument reaches native code as a jlongArray, which the native side has to read
	 * through the JNI array functions.
	 */
	public static native long LibCodes_CloneCodes(long p1, long[] p2);

	/**
	 * In the methods prefixed Egn_, the first long names the object acted on, except for Egn_New,
	 * which takes nothing.
	 */
	public static native void Egn_AddCode(long p1, long p2, String p3, int p4);
	public static native boolean Egn_IsCoded(long p1, int p2);
	public static native String Egn_GetNomeFoto(long p1, int p2);
	public static native void Egn_SetNomeFoto(long p1, int p2, String p3);
	public static native void Egn_SetSecScri(long p1, String p2);
	/**
	 * Takes two Strings and then three doubles, the same three-double pattern as Egn_SetCoord.
	 * Argument order matters because every coordinate shares the double type, so the compiler
	 * cannot catch swapped values.
	 */
	public static native void Egn_SetNomCoord(long p1, String p2, String p3, double p4, double p5, double p6);
	public static native void Egn_SetIdentDescr(long p1, int p2);
	public static native long Egn_SetOpzListDisEgn(long p1, long p2);
	public static native long Egn_CloneOpzListDisEgn(long p1);
	public static native void Egn_DeleteOpzListDisEgn(long p1);
	public static native void Egn_CopyOperation(long p1, long p2);
	/**
	 * The three getters Egn_GetCoordX, Egn_GetCoordY and Egn_GetCoordZ each return one double,
	 * matching the three doubles set here.
	 */
	public static native void Egn_SetCoord(long p1, double p2, double p3, double p4);
	public static native boolean Egn_EstValidoXY(long p1);
	public static native boolean Egn_EstValidoXYZ(long p1);
	public static native void Egn_SelectEgn(long p1);
	public static native void Egn_AnnullaCoor(long p1);
	public static native void Egn_Delete(long p1);
	public static native int Egn_GetCodeEgn(long p1);
	/**
	 * Returns a raw int; if it matches one of enumEgnType's m_iValue codes, enumEgnType.ValtoEnum
	 * turns it into a constant, and null otherwise.
	 */
	public static native int Egn_GetEgnType(long p1);
	public static native int Egn_GetIdentDescr(long p1);
	public static native String Egn_GetNome(long p1);
	public static native String Egn_GetNote(long p1);
	public static native void Egn_SetTerScri(long p1, String p2);
	public static native void Egn_SetNote(long p1, String p2);
	public static native void Egn_SetNome(long p1, String p2);
	public static native long Egn_GetEntVert(long p1);
	public static native void Egn_LinkVert(long p1, long p2);
	public static native void Egn_UnlinkVert(long p1, boolean p2);
	public static native void Egn_SetEntVert(long p1, long p2);
	public static native String Egn_GetNomeSchizzo(long p1);
	public static native void Egn_SetNomeSchizzo(long p1, String p2);
	public static native String Egn_GetSecScri(long p1);
	public static native String Egn_GetTerScri(long p1);
	/**
	 * The only Egn_ method that returns a String[], which the native side builds as an array of
	 * jstring.
	 */
	public static native String[] Egn_GetTypeStat(long p1);
	public static native double Egn_GetCoordX(long p1);
	public static native double Egn_GetCoordY(long p1);
	public static native double Egn_GetCoordZ(long p1);
	/**
	 * Egn_New is the only Egn_ method with no argument, and its long result is what Egn_Delete and
	 * the other Egn_ calls take; Egn_Delete is declared to return nothing.
	 */
	public static native long Egn_New();
	public static native void Egn_SetCode(long p1, int p2, boolean p3);
	/**
	 * Has no group prefix, so its JNI symbol ends in plain CreateEntAndLinkToEgn, with no "_1"
	 * escape.
	 */
	public static native int CreateEntAndLinkToEgn(long p1, String p2);
	public static native void Egn_SetCodeEgn(long p1, int p2);

	/**
	 * In the methods prefixed CodeLinework_, the int after the long is an index: MoveVrt takes two
	 * of them, RemoveVrt one, and GetNumVrts gives the count that bounds them.
	 */
	public static native String CodeLinework_GetName(long p1);
	/**
	 * Takes an int type code alongside the index; enumCodeVrtType's m_iValue is an int of this
	 * kind, but its ordinal() is never what is passed here.
	 */
	public static native void CodeLinework_SetVrtType(long p1, int p2, int p3);
	public static native int CodeLinework_GetVrtType(long p1, int p2);
	public static native void CodeLinework_MoveVrt(long p1, int p2, int p3);
	public static native void CodeLinework_RemoveVrt(long p1, int p2);
	public static native String CodeLinework_GetVrtName(long p1, int p2);
	public static native int CodeLinework_GetNumVrts(long p1);
	public static native long CodeLinework_GetCode(long p1);
	public static native void CodeLinework_UpdateCode(long p1, long p2);

	/**
	 * PushBack adds an entry built from two Strings and an int; Size, GetCodeAt and Erase then
	 * work by int index on the same long.
	 */
	public static native void CodePtrVector_PushBack(long p1, String p2, int p3, String p4);
	public static native long CodePtrVector_GetCodeAt(long p1, int p2);
	public static native int CodePtrVector_Size(long p1);
	public static native void CodePtrVector_Erase(long p1, int p2);
	public static native String Code_GetCodeId(long p1);
	public static native boolean Code_IsUsed(long p1);
	public static native int Code_GetCodeType(long p1);
	public static native String Code_GetCodeDesc(long p1);
	/**
	 * Colours and line weights use short, scales, thicknesses and angles use double, and hatch
	 * uses int; each setter shares its type with the matching getter further down.
	 */
	public static native void Code_SetLineworkColor(long p1, short p2);
	public static native void Code_SetLineworkLineTypeScale(long p1, double p2);
	public static native void Code_SetLineworkThickness(long p1, double p2);
	public static native void Code_SetStyleAreaColor(long p1, short p2);
	public static native void Code_SetStyleAreaLineWeight(long p1, short p2);
	public static native void Code_SetStyleAreaScale(long p1, double p2);
	public static native void Code_SetStyleAreaAngle(long p1, double p2);
	public static native boolean Code_IsLineworkVisible(long p1);
	public static native void Code_SetLineworkVisible(long p1, boolean p2);
	public static native boolean Code_IsStyleAreaVisible(long p1);
	public static native void Code_SetStyleAreaHatch(long p1, int p2);
	public static native void Code_SetStyleAreaVisible(long p1, boolean p2);
	public static native String Code_GetLineworkLinetype(long p1);
	public static native void Code_SetLineworkLinetype(long p1, String p2);
	public static native int Code_GetStyleAreaHatch(long p1);
	public static native short Code_GetLineworkColor(long p1);
	public static native short Code_GetLineworkLineWeight(long p1);
	public static native double Code_GetLineworkLineTypeScale(long p1);
	public static native double Code_GetLineworkThickness(long p1);
	public static native short Code_GetStyleAreaColor(long p1);
	public static native short Code_GetStyleAreaLineWeight(long p1);
	public static native double Code_GetStyleAreaScale(long p1);
	public static native double Code_GetStyleAreaAngle(long p1);
	public static native void Code_SetLineworkLineWeight(long p1, short p2);
	public static native void Code_SetCodeDesc(long p1, String p2);
	public static native void Code_SetCodeType(long p1, int p2);
	/**
	 * Returns a long for the item it adds, made from an int and two Strings; GetCodeItemData and
	 * GetCodeString then read items back by int index.
	 */
	public static native long ListCodes_AddCodeOpz(long p1, int p2, String p3, String p4);
	public static native void ListCodes_DeleteCodes(long p1);
	public static native boolean ListCodes_FindCodeName(long p1, String p2);
	public static native long ListCodes_GetCodeItemData(long p1, int p2);
	public static native String ListCodes_GetCodeString(long p1, int p2);
	/**
	 * LoadCodes returns a String while SaveCodes returns a boolean, so each reports its outcome in
	 * a different form.
	 */
	public static native String ListCodes_LoadCodes(long p1);
	public static native boolean ListCodes_SaveCodes(long p1);
	public static native String CodeArea_GetName(long p1);
	public static native long CodeArea_GetCode(long p1);

	/**
	 * Has no group prefix and returns an int; it takes a long and a String.
	 */
	public static native int FChangeGisTable(long p1, String p2);

	/**
	 * GetNuOpz returns a long, and GetOpz takes a long as its second argument rather than the int
	 * indexes used in the other groups.
	 */
	public static native long OpzListDisEgn_GetNuOpz(long p1);
	public static native long OpzListDisEgn_GetOpz(long p1, long p2);
	public static native void OpzListDisEgn_GetDaIni(long p1);
	public static native int OpzListDisEgn_GetTipoOpzList(long p1);
	public static native String OpzListDisEgn_GetNomeOpzList(long p1);
	public static native void OpzListDisEgn_RisettaOpz(long p1);
	/**
	 * Colour, visibility and line-weight values here are all short, both when read and when
	 * written.
	 */
	public static native short OpzListDisEgn_GetColLinee(long p1);
	public static native void OpzListDisEgn_SetColLinee(long p1, short p2);
	public static native short OpzListDisEgn_GetColAltraEnt1(long p1);
	public static native void OpzListDisEgn_SetColAltraEnt1(long p1, short p2);
	public static native double OpzListDisEgn_GetValDouble1(long p1);
	public static native void OpzListDisEgn_SetValDouble1(long p1, double p2);
	public static native short OpzListDisEgn_GetVisLinee(long p1);
	public static native short OpzListDisEgn_GetLwLinee(long p1);
	public static native short OpzListDisEgn_GetLwEllissi(long p1);
	public static native short OpzListDisEgn_GetVisAltraEnt1(long p1);
	public static native void OpzListDisEgn_SetVisLinee(long p1, short p2);
	public static native void OpzListDisEgn_SetLwLinee(long p1, short p2);
	public static native void OpzListDisEgn_SetLwEllissi(long p1, short p2);
	public static native void OpzListDisEgn_SetVisAltraEnt1(long p1, short p2);
	public static native void OpzListDisEgn_SetInIni(long p1);

	/**
	 * The methods prefixed OpzDisEgn_ are almost all Get/Set pairs on the same long, and each pair
	 * uses one Java type: short for colours, visibility, pixel and line-weight flags, double for
	 * positions, sizes and angles, and String for style names.
	 */
	public static native void OpzDisEgn_GetDaIni(long p1);
	public static native void OpzDisEgn_IntVarEquSngOpzDisEgn(long p1);
	public static native void OpzDisEgn_RisettaOpz(long p1);
	public static native String OpzDisEgn_GetUcsNome(long p1);
	public static native void OpzDisEgn_SetUcsNome(long p1, String p2);
	public static native short OpzDisEgn_GetStiQuotEqu(long p1);
	public static native String OpzDisEgn_GetStiQuot(long p1);
	public static native String OpzDisEgn_GetStiDesc(long p1);
	public static native short OpzDisEgn_GetStiDescEqu(long p1);
	public static native String OpzDisEgn_GetStiNome(long p1);
	public static native void OpzDisEgn_SetStiNome(long p1, String p2);
	public static native void OpzDisEgn_SetStiDesc(long p1, String p2);
	public static native void OpzDisEgn_SetStiDescEqu(long p1, short p2);
	public static native void OpzDisEgn_SetStiQuot(long p1, String p2);
	public static native void OpzDisEgn_SetStiQuotEqu(long p1, short p2);
	/**
	 * These three Equ flags are boolean, unlike the short Equ flags around them; their setters, at
	 * SetRotQuotEqu, SetRotNomeEqu and SetRotDescEqu, take boolean as well.
	 */
	public static native boolean OpzDisEgn_GetRotDescEqu(long p1);
	public static native boolean OpzDisEgn_GetRotNomeEqu(long p1);
	public static native boolean OpzDisEgn_GetRotQuotEqu(long p1);
	public static native double OpzDisEgn_GetARotDesc(long p1);
	public static native void OpzDisEgn_SetARotDesc(long p1, double p2);
	public static native double OpzDisEgn_GetARotNome(long p1);
	public static native void OpzDisEgn_SetARotNome(long p1, double p2);
	public static native double OpzDisEgn_GetARotQuot(long p1);
	public static native void OpzDisEgn_SetARotQuot(long p1, double p2);
	public static native short OpzDisEgn_GetColDesc(long p1);
	public static native void OpzDisEgn_SetColDesc(long p1, short p2);
	public static native short OpzDisEgn_GetColNome(long p1);
	public static native void OpzDisEgn_SetColNome(long p1, short p2);
	public static native short OpzDisEgn_GetColQuot(long p1);
	public static native void OpzDisEgn_SetColQuot(long p1, short p2);
	public static native short OpzDisEgn_GetColSimb(long p1);
	public static native void OpzDisEgn_SetColSimb(long p1, short p2);
	public static native String OpzDisEgn_GetNomeOpz(long p1);
	public static native double OpzDisEgn_GetPosDescX(long p1);
	public static native void OpzDisEgn_SetPosDescX(long p1, double p2);
	public static native double OpzDisEgn_GetPosDescY(long p1);
	public static native void OpzDisEgn_SetPosDescY(long p1, double p2);
	public static native double OpzDisEgn_GetPosNomeX(long p1);
	public static native void OpzDisEgn_SetPosNomeX(long p1, double p2);
	public static native double OpzDisEgn_GetPosNomeY(long p1);
	public static native void OpzDisEgn_SetPosNomeY(long p1, double p2);
	public static native double OpzDisEgn_GetPosQuotX(long p1);
	public static native void OpzDisEgn_SetPosQuotX(long p1, double p2);
	public static native double OpzDisEgn_GetPosQuotY(long p1);
	public static native void OpzDisEgn_SetPosQuotY(long p1, double p2);
	public static native short OpzDisEgn_GetVisDesc(long p1);
	public static native void OpzDisEgn_SetVisDesc(long p1, short p2);
	public static native short OpzDisEgn_GetVisSimb(long p1);
	public static native void OpzDisEgn_SetVisSimb(long p1, short p2);
	public static native short OpzDisEgn_GetVisQuot(long p1);
	public static native void OpzDisEgn_SetVisQuot(long p1, short p2);
	public static native short OpzDisEgn_GetVisNome(long p1);
	public static native void OpzDisEgn_SetVisNome(long p1, short p2);
	public static native short OpzDisEgn_GetPixDescEqu(long p1);
	public static native void OpzDisEgn_SetPixDescEqu(long p1, short p2);
	public static native short OpzDisEgn_GetPixDesc(long p1);
	public static native void OpzDisEgn_SetPixDesc(long p1, short p2);
	public static native short OpzDisEgn_GetPixNomeEqu(long p1);
	public static native void OpzDisEgn_SetPixNomeEqu(long p1, short p2);
	public static native short OpzDisEgn_GetPixNome(long p1);
	public static native void OpzDisEgn_SetPixNome(long p1, short p2);
	public static native short OpzDisEgn_GetPixQuotEqu(long p1);
	public static native void OpzDisEgn_SetPixQuotEqu(long p1, short p2);
	public static native short OpzDisEgn_GetPixQuot(long p1);
	public static native void OpzDisEgn_SetPixQuot(long p1, short p2);
	public static native short OpzDisEgn_GetPixSimb(long p1);
	public static native void OpzDisEgn_SetPixSimb(long p1, short p2);
	public static native double OpzDisEgn_GetDimDesc(long p1);
	public static native void OpzDisEgn_SetDimDesc(long p1, double p2);
	public static native short OpzDisEgn_GetDimDescEqu(long p1);
	public static native void OpzDisEgn_SetDimDescEqu(long p1, short p2);
	public static native double OpzDisEgn_GetDimNome(long p1);
	public static native void OpzDisEgn_SetDimNome(long p1, double p2);
	public static native short OpzDisEgn_GetDimNomeEqu(long p1);
	public static native void OpzDisEgn_SetDimNomeEqu(long p1, short p2);
	public static native double OpzDisEgn_GetDimQuot(long p1);
	public static native void OpzDisEgn_SetDimQuot(long p1, double p2);
	public static native short OpzDisEgn_GetDimQuotEqu(long p1);
	public static native void OpzDisEgn_SetDimQuotEqu(long p1, short p2);
	/**
	 * A boolean getter with no matching setter in this class.
	 */
	public static native boolean OpzDisEgn_IsAllowUseGisSettings(long p1);
	public static native short OpzDisEgn_GetLwDescSimb(long p1);
	public static native void OpzDisEgn_SetLwDescSimb(long p1, short p2);
	public static native short OpzDisEgn_GetLwDescSimbEqu(long p1);
	public static native void OpzDisEgn_SetLwDescSimbEqu(long p1, short p2);
	public static native short OpzDisEgn_GetLwNomeSimb(long p1);
	public static native void OpzDisEgn_SetLwNomeSimb(long p1, short p2);
	public static native short OpzDisEgn_GetLwNameSimbEqu(long p1);
	public static native void OpzDisEgn_SetLwNameSimbEqu(long p1, short p2);
	public static native short OpzDisEgn_GetLwQuotSimb(long p1);
	public static native void OpzDisEgn_SetLwQuotSimb(long p1, short p2);
	public static native short OpzDisEgn_GetLwQuotSimbEqu(long p1);
	public static native void OpzDisEgn_SetLwQuotSimbEqu(long p1, short p2);
	public static native short OpzDisEgn_GetLwSimb(long p1);
	public static native void OpzDisEgn_SetLwSimb(long p1, short p2);
	public static native short OpzDisEgn_GetColDescEqu(long p1);
	public static native void OpzDisEgn_SetColDescEqu(long p1, short p2);
	public static native short OpzDisEgn_GetColNomeEqu(long p1);
	public static native void OpzDisEgn_SetColNomeEqu(long p1, short p2);
	public static native short OpzDisEgn_GetColQuotEqu(long p1);
	public static native void OpzDisEgn_SetColQuotEqu(long p1, short p2);
	public static native void OpzDisEgn_SetInIni(long p1);
	public static native short OpzDisEgn_GetEditNome(long p1);
	public static native void OpzDisEgn_SetEditNome(long p1, short p2);
	public static native short OpzDisEgn_GetEditDesc(long p1);
	public static native void OpzDisEgn_SetEditDesc(long p1, short p2);
	public static native short OpzDisEgn_GetEditQuot(long p1);
	public static native void OpzDisEgn_SetEditQuot(long p1, short p2);
	public static native short OpzDisEgn_GetEditSimb(long p1);
	public static native void OpzDisEgn_SetEditSimb(long p1, short p2);
	public static native void OpzDisEgn_SetRotQuotEqu(long p1, boolean p2);
	public static native void OpzDisEgn_SetRotNomeEqu(long p1, boolean p2);
	public static native void OpzDisEgn_SetRotDescEqu(long p1, boolean p2);
	public static native short OpzDisEgn_GetNumDecQuote(long p1);
	public static native void OpzDisEgn_SetNumDecQuote(long p1, short p2);
	public static native short OpzDisEgn_GetFixText(long p1);
	public static native void OpzDisEgn_SetFixText(long p1, short p2);
	public static native double OpzDisEgn_GetDimSimb(long p1);
	public static native void OpzDisEgn_SetDimSimb(long p1, double p2);
	public static native short OpzDisEgn_GetCodeEnabled(long p1);
	public static native void OpzDisEgn_SetCodeEnabled(long p1, short p2);
	/**
	 * Returns a short and has no setter here.
	 */
	public static native short OpzDisEgn_GetTpGisOpz(long p1);
	public static native double OpzDisEgn_GetARotSimb(long p1);
	public static native void OpzDisEgn_SetARotSimb(long p1, double p2);
	public static native short OpzDisEgn_GetTipoSimb(long p1);
	public static native void OpzDisEgn_SetTipoSimb(long p1, short p2);

	/**
	 * Methods prefixed Ori_ follow the Egn_ pattern: a long first, then a String or three doubles,
	 * plus an int for SetAttendibO.
	 */
	public static native void Ori_SetNome(long p1, String p2);
	public static native void Ori_SetSecScri(long p1, String p2);
	public static native String Ori_GetNome(long p1);
	public static native void Ori_SetCoord(long p1, double p2, double p3, double p4);
	public static native void Ori_SetAttendibO(long p1, int p2);

	/**
	 * PushBack takes a long, a String and an int after the long that names the list;
	 * PushBackCodeData instead adds an entry from a single long.
	 */
	public static native void TEgnCodeTmpDataVec_PushBack(long p1, long p2, String p3, int p4);
	public static native long TEgnCodeTmpDataVec_GetAt(long p1, int p2);
	public static native int TEgnCodeTmpDataVec_Size(long p1);
	public static native void TEgnCodeTmpDataVec_Copy(long p1, long p2);
	public static native void TEgnCodeTmpDataVec_Clear(long p1);
	/**
	 * TEgnCodeTmpDataVec_New and TEgnCodeTmpDataVec_Delete form a pair, as do TEgnCodeTmpData_New
	 * and TEgnCodeTmpData_Delete further down. Clear and Reset take the same long but are separate
	 * calls from Delete.
	 */
	public static native void TEgnCodeTmpDataVec_Delete(long p1);
	public static native long TEgnCodeTmpDataVec_New();
	public static native void TEgnCodeTmpData_SetVrtType(long p1, int p2);
	public static native int TEgnCodeTmpData_GetVrtType(long p1);
	public static native void TEgnCodeTmpData_SetName(long p1, String p2);
	public static native void TEgnCodeTmpData_SetCode(long p1, long p2);
	public static native String TEgnCodeTmpData_GetName(long p1);
	public static native int TEgnCodeTmpData_GetCodeType(long p1);
	public static native String TEgnCodeTmpData_GetCodeId(long p1);
	public static native long TEgnCodeTmpData_GetCode(long p1);
	/**
	 * The indexed getters return an entry's code, id, description, name, vertex type or code type
	 * in one call, which matches GetAt followed by the matching TEgnCodeTmpData_ getter.
	 */
	public static native long TEgnCodeTmpDataVec_GetCodeAt(long p1, int p2);
	public static native String TEgnCodeTmpDataVec_GetCodeId(long p1, int p2);
	public static native String TEgnCodeTmpDataVec_GetCodeDesc(long p1, int p2);
	public static native String TEgnCodeTmpDataVec_GetName(long p1, int p2);
	public static native int TEgnCodeTmpDataVec_GetVrtType(long p1, int p2);
	public static native int TEgnCodeTmpDataVec_GetCodeType(long p1, int p2);
	public static native void TEgnCodeTmpDataVec_PushBackCodeData(long p1, long p2);
	public static native void TEgnCodeTmpData_Reset(long p1);
	public static native void TEgnCodeTmpData_Delete(long p1);
	public static native long TEgnCodeTmpData_New();
	/**
	 * Both GetEgnCodesTmpData and UpdateEgnCodes take two longs and return nothing, so any result
	 * must be written into one of the objects those longs name.
	 */
	public static native void FCodeUtils_GetEgnCodesTmpData(long p1, long p2);
	/**
	 * ConvertVrtTypeToName and ConvertCodeTypeToName take a bare int, so they can be passed
	 * enumCodeVrtType or enumCodeType m_iValue codes without any handle.
	 */
	public static native String FCodeUtils_ConvertVrtTypeToName(int p1);
	/**
	 * Returns an int[], which the native side builds as a jintArray; its contents are chosen by
	 * the boolean argument.
	 */
	public static native int[] FCodeUtils_GetLineworkVrtTypes(boolean p1);
	public static native void FCodeUtils_UpdateEgnCodes(long p1, long p2);
	public static native String FCodeUtils_GetEgnCodeSummary(long p1);
	public static native String FCodeUtils_ConvertCodeTypeToName(int p1);
    /**
     * JNI binds this method by its Java name alone, so the parameter name egn has no effect on the
     * native symbol, just as the p1 names elsewhere have none.
     */
    public static native void Egn_CalcolaValiditaXYZ(long egn);
}
