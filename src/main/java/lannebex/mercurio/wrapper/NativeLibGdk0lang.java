/*
 * Gives names to the integer codes used by the measurement-unit settings and declares the static
 * native methods that the Java side calls across JNI. Each enum constant stores a fixed code in
 * m_iValue, and ValtoEnum turns a code back into a constant by a linear scan, giving null for any
 * code no constant carries. The natives take and return plain ints and longs, so callers convert
 * with m_iValue and ValtoEnum. Several groups pair a creator that returns a long with natives
 * taking a long _handle, often including a Delete. Apart from the enums, getInchDecPrecDigits is
 * the only method with a Java body.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGdk0lang {

    // Maps an inch decimal precision to its fraction denominator
    public static int getInchDecPrecDigits(enumInchDecPrec eInchDecPrec) {
        // Switching on a null enum throws NullPointerException, so the null that
        // enumInchDecPrec.ValtoEnum returns for an unknown code (such as 5) must be checked before
        // calling this.
        switch (eInchDecPrec) {
            // Example: stored precision code 2 becomes eIdp16 through enumInchDecPrec.ValtoEnum(2)
            // and comes out here as 16; code 4 gives 64.
            case eIdp4:
                return 4;
            case eIdp8:
                return 8;
            case eIdp16:
                return 16;
            case eIdp32:
                return 32;
            case eIdp64:
                return 64;
            // Each of the five constants has its own case, so default runs only if a constant is
            // added to enumInchDecPrec without a matching case here.
            default:
                // With assertions enabled (-ea) this throws AssertionError; with them off, which
                // is the JVM default, the break leaves the switch and the method falls through to
                // return 64.
                assert(false);
                break;
        }
        // Reached only from the default path; 64 is the largest result any case returns.
        return 64;
    }

    /**
     * Codes 0 and 1 happen to equal the ordinals, but every lookup goes through m_iValue, so
     * constants may be reordered without changing their codes.
     */
    public enum enumCoordDisplayMode {
        eCdmEastNorth(0),
        eCdmNorthEast(1);

        /**
         * Fixed code for the constant, set once by the constructor; changing a number here changes
         * which int maps to which constant.
         */
        public final int m_iValue;
        enumCoordDisplayMode(int iValue) {
            m_iValue = iValue;
        }
        /**
         * Walks values(), which returns a fresh copy of the constants on each call, and returns
         * the first constant whose m_iValue equals iValue; with no match eType stays null, so
         * ValtoEnum(2) here returns null and callers must handle that.
         */
        static public enumCoordDisplayMode ValtoEnum(int iValue) {
            enumCoordDisplayMode eType = null;
            enumCoordDisplayMode[] arrValues = enumCoordDisplayMode.values();
            for (enumCoordDisplayMode enumCoordDispMode : arrValues) {
                if (enumCoordDispMode.m_iValue == iValue) {
                    eType = enumCoordDispMode;
                    // Codes are distinct within this and every other enum in this class, so the
                    // first match is the only one and break just ends the scan early.
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Two codes, 0 and 1; its ValtoEnum scans the same way as enumCoordDisplayMode's and returns
     * null for any other int.
     */
    public enum enumCoordLabelMode {
        eClmFull(0),
        eClmSingleChar(1);

        public final int m_iValue;
        enumCoordLabelMode(int iValue) {
            m_iValue = iValue;
        }
        static public enumCoordLabelMode ValtoEnum(int iValue) {
            enumCoordLabelMode eType = null;
            enumCoordLabelMode[] arrValues = enumCoordLabelMode.values();
            // The loop variable reuses the enum's own name; Java allows this, and inside the loop
            // enumCoordLabelMode denotes the current constant, so .m_iValue reads that constant's
            // code rather than a static member.
            for (enumCoordLabelMode enumCoordLabelMode : arrValues) {
                if (enumCoordLabelMode.m_iValue == iValue) {
                    eType = enumCoordLabelMode;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Codes 0–2; ValtoEnum(3) or any negative int returns null.
     */
    public enum enumDistType {
        eDtDist(0),
        eDtCoord(1),
        eDtQuote(2);

        public final int m_iValue;
        enumDistType(int iValue) {
            m_iValue = iValue;
        }
        static public enumDistType ValtoEnum(int iValue) {
            enumDistType eType = null;
            enumDistType[] arrValues = enumDistType.values();
            for (enumDistType enumDistTy : arrValues) {
                if (enumDistTy.m_iValue == iValue) {
                    eType = enumDistTy;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Codes 0–2. MeasUnitSystem_SetUnitSystem takes an int and MeasUnitSystem_GetUnitSystem
     * returns one, so a value read back goes through ValtoEnum and may come back null.
     */
    public enum enumUnitSystem {
        eUsMetric(0),
        eUsImpInt(1),
        eUsImpUs(2);

        public final int m_iValue;
        enumUnitSystem(int iValue) {
            this.m_iValue = iValue;
        }
        static public enumUnitSystem ValtoEnum(int iValue) {
            enumUnitSystem eType = null;
            enumUnitSystem[] arrValues = enumUnitSystem.values();
            for (enumUnitSystem enUnitSys : arrValues) {
                if (enUnitSys.m_iValue == iValue) {
                    eType = enUnitSys;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Seven codes 0–6, the same count as enumDisplayVolumeUnits and enumDisplayAngleUnits;
     * ValtoEnum(7) returns null.
     */
    public enum enumDisplayDistUnits {
        eDduMeters(0),
        eDduIFeet(1),
        eDduUsFeet(2),
        eDduIFeetInch(3),
        eDduUsFeetInch(4),
        eDduIChains(5),
        eDduUSChains(6);

        public final int m_iValue;
        enumDisplayDistUnits(int iValue) {
            m_iValue = iValue;
        }
        static public enumDisplayDistUnits ValtoEnum(int iValue) {
            enumDisplayDistUnits eType = null;
            enumDisplayDistUnits[] arrValues = enumDisplayDistUnits.values();
            for (enumDisplayDistUnits enumDispDU : arrValues) {
                if (enumDispDU.m_iValue == iValue) {
                    eType = enumDispDU;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Only five codes, 0–4, so a code valid for the seven-member distance or volume enums, such as
     * 5, gives null from this ValtoEnum.
     */
    public enum enumDisplayAreaUnits {
        eDauSquareMeters(0),
        eDauSquareIFeet(1),
        eDauSquareUSFeet(2),
        eDauSquareIFeetInch(3),
        eDauSquareUSFeetInch(4);

        public final int m_iValue;
        enumDisplayAreaUnits(int iValue) {
            m_iValue = iValue;
        }
        static public enumDisplayAreaUnits ValtoEnum(int iValue) {
            enumDisplayAreaUnits eType = null;
            enumDisplayAreaUnits[] arrValues = enumDisplayAreaUnits.values();
            for (enumDisplayAreaUnits enumDispAr : arrValues) {
                if (enumDispAr.m_iValue == iValue) {
                    eType = enumDispAr;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Codes 0–6, two more than enumDisplayAreaUnits; ValtoEnum returns null for anything outside
     * that range.
     */
    public enum enumDisplayVolumeUnits {
        eDvuCubMeters(0),
        eDvuCubIFeet(1),
        eDvuCubUSFeet(2),
        eDvuCubIFeetInch(3),
        eDvuCubUSFeetInch(4),
        eDvuCubIYards(5),
        eDvuCubUSYards(6);

        public final int m_iValue;
        enumDisplayVolumeUnits(int iValue) {
            m_iValue = iValue;
        }
        static public enumDisplayVolumeUnits ValtoEnum(int iValue) {
            enumDisplayVolumeUnits eType = null;
            enumDisplayVolumeUnits[] arrValues = enumDisplayVolumeUnits.values();
            for (enumDisplayVolumeUnits enumDisVolUn : arrValues) {
                if (enumDisVolUn.m_iValue == iValue) {
                    eType = enumDisVolUn;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * The eDau prefix is shared with enumDisplayAreaUnits, but the types are separate: code 1 is
     * eDauGons here and eDauSquareIFeet there, so a bare int does not say which enum it belongs
     * to.
     */
    public enum enumDisplayAngleUnits {
        eDauDecDegrees(0),
        eDauGons(1),
        eDauDMS(2),
        eDauDMSSpaces(3),
        eDauDMSVerto(4),
        eDauRadians(5),
        eDauMils(6);

        public final int m_iValue;
        enumDisplayAngleUnits(int iValue) {
            m_iValue = iValue;
        }
        static public enumDisplayAngleUnits ValtoEnum(int iValue) {
            enumDisplayAngleUnits eType = null;
            enumDisplayAngleUnits[] arrValues = enumDisplayAngleUnits.values();
            for (enumDisplayAngleUnits enumDispAng : arrValues) {
                if (enumDispAng.m_iValue == iValue) {
                    eType = enumDispAng;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Code 0 is the real constant eLltNone, so ValtoEnum(0) returns it; null from ValtoEnum still
     * means a code outside 0–2.
     */
    public enum enumLatLonType {
        eLltNone(0),
        eLltLat(1),
        eLltLon(2);

        public final int m_iValue;
        enumLatLonType(int iValue) {
            m_iValue = iValue;
        }
        static public enumLatLonType ValtoEnum(int iValue) {
            enumLatLonType eType = null;
            enumLatLonType[] arrValues = enumLatLonType.values();
            for (enumLatLonType enumLatLonTy : arrValues) {
                if (enumLatLonTy.m_iValue == iValue) {
                    eType = enumLatLonTy;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Twenty-four constants whose codes are not contiguous, so m_iValue and ordinal() differ for
     * the last three, and converting by ordinal() would give the wrong codes.
     */
    public enum enumMeasUnitValue {
        eMuvDist(0),
        eMuvTSDist(1),
        eMuvArea(2),
        eMuvVolume(3),
        eMuvVolPerDist(4),
        eMuvSpeed(5),
        eMuvQuote(6),
        eMuvTSAngle(7),
        eMuvPosAngle(8),
        eMuvRotAngle(9),
        eMuvLenAngle(10),
        eMuvLat(11),
        eMuvLon(12),
        eMuvPosGeomAngle(13),
        eMuvRotGeomAngle(14),
        eMuvLenGeomAngle(15),

        eMuvSimpleCoord(16),

        eMuvCoord1(17),
        eMuvCoord2(18),
        eMuvTemp(19),
        eMuvPress(20),

        /**
         * Codes jump from 20 to 100: eMuvTxt has ordinal 21 but code 100, so ValtoEnum(100)
         * returns eMuvTxt while ValtoEnum(21) returns null.
         */
        eMuvTxt(100),
        eMuvInt(101),
        eMuvDouble(102);

        public final int m_iValue;
        enumMeasUnitValue(int iValue) {
            m_iValue = iValue;
        }
        /**
         * Same linear scan, here over all 24 constants; codes 21–99 and anything above 102 return
         * null.
         */
        static public enumMeasUnitValue ValtoEnum(int iValue) {
            enumMeasUnitValue eType = null;
            enumMeasUnitValue[] arrValues = enumMeasUnitValue.values();
            for (enumMeasUnitValue enumMeasUnVl : arrValues) {
                if (enumMeasUnVl.m_iValue == iValue) {
                    eType = enumMeasUnVl;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Four codes 0–3; ValtoEnum(4) returns null.
     */
    public enum enumMeasUnitSize {
        eMusVerySmall(0),
        eMusSmall(1),
        eMusMedium(2),
        eMusVeryLarge(3);

        public final int m_iValue;
        enumMeasUnitSize(int iValue) {
            m_iValue = iValue;
        }
        static public enumMeasUnitSize ValtoEnum(int iValue) {
            enumMeasUnitSize eType = null;
            enumMeasUnitSize[] arrValues = enumMeasUnitSize.values();
            for (enumMeasUnitSize enumMeasUnSz : arrValues) {
                if (enumMeasUnSz.m_iValue == iValue) {
                    eType = enumMeasUnSz;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Codes 0–4 index the precisions rather than hold them: eIdp16 has code 2, and
     * getInchDecPrecDigits turns the constant into 16.
     */
    public enum enumInchDecPrec {
        eIdp4(0),
        eIdp8(1),
        eIdp16(2),
        eIdp32(3),
        eIdp64(4);

        public final int m_iValue;
        enumInchDecPrec(int iValue) {
            m_iValue = iValue;
        }
        static public enumInchDecPrec ValtoEnum(int iValue) {
            enumInchDecPrec eType = null;
            enumInchDecPrec[] arrValues = enumInchDecPrec.values();
            for (enumInchDecPrec enumInchDP : arrValues) {
                if (enumInchDP.m_iValue == iValue) {
                    eType = enumInchDP;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Four codes 0–3; ValtoEnum returns null for any other int.
     */
    public enum enumKeybType {
        eKeybTxt(0),
        eKeybNum(1),
        eKeybDistFI(2),
        eKeybAngDMS(3);

        /**
         * Unlike the other enums, m_iValue here is package-private. Code outside
         * lannebex.mercurio.wrapper can call ValtoEnum but cannot read a constant's code.
         */
        final int m_iValue;
        enumKeybType(int iValue) {
            m_iValue = iValue;
        }
        static public enumKeybType ValtoEnum(int iValue) {
            enumKeybType eType = null;
            enumKeybType[] arrValues = enumKeybType.values();
            for (enumKeybType enumKeybT : arrValues) {
                if (enumKeybT.m_iValue == iValue) {
                    eType = enumKeybT;
                    break;
                }
            }
            return eType;
        }
    }

    /**
     * Every method from here down is declared native, so its body comes from a library bound
     * through JNI; calling one before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void SetAvailableMem(long _handle, boolean bEnable);
    public static native void SetAccessor(long _handle);
    public static native void DeleteSingletons();
    /**
     * OnWndCreate is the only window callback that returns a value, a long; the others return void
     * and take a long _handle.
     */
    public static native long OnWndCreate(long _handle);
    public static native void OnWndDestroy(long _handle);
    public static native void OnWndSetFocus(long _handle);
    public static native void OnWndKillFocus(long _handle);
    /**
     * Pointer positions are floats, while the gesture scale factor and rotation angle below are
     * doubles.
     */
    public static native void OnWndLButtonDown(long _handle, float x, float y);
    public static native void OnWndMButtonDown(long _handle, float x, float y);
    public static native void OnWndLButtonUp(long _handle, float x, float y);
    public static native void OnWndMouseMove(long _handle, float x, float y, boolean bLButDown);
    public static native void OnWndSize(long _handle, int cx, int cy);
    public static native void OnGestureZoom(long _handle, float x, float y, float x_RelToFirstFinger, float y_RelToFirstFinger, double dFactor, boolean bScroll);
    public static native void OnGestureRotate(long _handle, float x_RelToFirstFinger, float y_RelToFirstFinger, double dAngleX);

    /**
     * CreateInstance returns a long and DeleteInstance takes one, the same create/delete pairing
     * used by MeasUnitSystem_New and MeasUnitSystem_Delete.
     */
    public static native long SourceEventSentinel_CreateInstance(long _handle);
    public static native void SourceEventSentinel_DeleteInstance(long _handle);

    /**
     * Point3DVector_Create returns a long, and the accessors take one together with an int iIndex;
     * GetNoPoints supplies the count, and nothing on the Java side bounds-checks iIndex.
     */
    public static native long Point3DVector_Create();
    public static native int Point3DVector_GetNoPoints(long _handle);
    public static native String Point3DVector_GetNameAt(long _handle, int iIndex);
    public static native String Point3DVector_GetCodeAt(long _handle, int iIndex);
    public static native double Point3DVector_GetXCoordAt(long _handle, int iIndex);
    public static native double Point3DVector_GetYCoordAt(long _handle, int iIndex);
    public static native double Point3DVector_GetZCoordAt(long _handle, int iIndex);

    /**
     * From here to ML_LTZERO, most helpers take and return plain values; only the two
     * CurrMeasUnitInfo_ methods take a long _handle.
     */
    public static native double AngoloDaAsseRifer(double dFromX, double dFromY);
    public static native double CalcCoordEst(double dDist, double dAngleEst);
    public static native double CalcCoordNord(double dDist, double dAngleNord);
    public static native boolean CheckSeDirExist(String sDir);
    public static native boolean FEsisteIlFile(String sFile);
    public static native void CurrMeasUnitInfo_CopyFrom(long _handle);
    public static native void CurrMeasUnitInfo_GetCurrMeasUnitSystem(long _handle);
    public static native double Distanza2pt(double dXFrom, double dYFrom, double dXTo, double dYTo);
    public static native String EliminaEstensioneFile(String sFile);
    public static native String EstraiIlNomeFile(String sFile);
    public static native String EstraiNomeEdEstensFile(String sFile);
    public static native String IncrementaNuProg(String sNuProg, boolean bIncrement, int iLen);
    public static native boolean IsLanguageIta();
    public static native boolean IsModIta();
    public static native double LimiteAng0_400(double dAngle);
    public static native long LongRound(double dNum);
    /**
     * The ML_ comparisons run in native code, so how they treat nearly equal values or NaN follows
     * the library, not Java's own comparison operators.
     */
    public static native boolean ML_GE(double dA, double dB);
    public static native boolean ML_GEZERO(double dA);
    public static native boolean ML_GT(double dA, double dB);
    public static native boolean ML_GTONE(double dA);
    public static native boolean ML_GTZERO(double dA);
    public static native boolean ML_LE(double dA, double dB);
    public static native boolean ML_LT(double dA, double dB);
    public static native boolean ML_LTZERO(double dA);
    /**
     * MeasUnitSystem_New takes no arguments and returns a long; every later MeasUnitSystem_ method
     * takes a long _handle except MeasUnitSystem_GetMeasUnitSystem, which takes none.
     */
    public static native long MeasUnitSystem_New();
    public static native void MeasUnitSystem_Delete(long _handle);
    /**
     * LoadDefault, LoadConfig, SaveConfig and IsCustom each report through a boolean return value.
     */
    public static native boolean MeasUnitSystem_LoadDefault(long _handle);
    public static native boolean MeasUnitSystem_LoadConfig(long _handle);
    public static native boolean MeasUnitSystem_SaveConfig(long _handle);
    public static native boolean MeasUnitSystem_IsCustom(long _handle);
    public static native int MeasUnitSystem_GetUnitSystem(long _handle);
    /**
     * The unit system and the custom flag are set together in one call; there is no separate
     * setter for the flag.
     */
    public static native void MeasUnitSystem_SetUnitSystem(long _handle, int iUnitSystem, boolean bCustom);
    /**
     * These getters return plain ints and the setters take them; the enums above name such codes
     * by m_iValue, and a getter's result goes through the matching ValtoEnum, which yields null
     * for a code no constant carries.
     */
    public static native int MeasUnitSystem_GetCoordDisplayMode(long _handle);
    public static native void MeasUnitSystem_SetCoordDisplayMode(long _handle, int iCoordDisMo);
    public static native int MeasUnitSystem_GetDistUnits(long _handle);
    public static native void MeasUnitSystem_SetDistUnits(long _handle, int iDistUnits);
    public static native int MeasUnitSystem_GetAreaUnits(long _handle);
    public static native void MeasUnitSystem_SetAreaUnits(long _handle, int iAreaUnits);
    public static native int MeasUnitSystem_GetVolumeUnits(long _handle);
    public static native void MeasUnitSystem_SetVolumeUnits(long _handle, int iVolUnits);
    public static native int MeasUnitSystem_GetTSDistUnits(long _handle);
    public static native void MeasUnitSystem_SetTSDistUnits(long _handle, int iTSDistUnits);
    public static native int MeasUnitSystem_GetAngleUnits(long _handle);
    public static native void MeasUnitSystem_SetAngleUnits(long _handle, int iAngUnits);
    public static native int MeasUnitSystem_GetLatLonAngleUnits(long _handle);
    public static native void MeasUnitSystem_SetLatLonAngleUnits(long _handle, int iAngUnits);
    public static native int MeasUnitSystem_GetTSAngleUnits(long _handle);
    public static native void MeasUnitSystem_SetTSAngleUnits(long _handle, int iTsAngUnits);
    /**
     * Each GetAll…/GetDefault…Options call fills a caller-supplied int[] and is given no length,
     * so the array must already exist at a fixed size; each has a GetNo… method that returns an
     * int count.
     */
    public static native void MeasUnitSystem_GetAllDistOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoAllDistOptions(long _handle);
    public static native void MeasUnitSystem_GetAllTSDistOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoTSDistOptions(long _handle);
    public static native void MeasUnitSystem_GetDefaultDistOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoDefaultDistOptions(long _handle);
    public static native void MeasUnitSystem_GetDefaultTSDistOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoDefaultTSDistOptions(long _handle);
    public static native void MeasUnitSystem_GetAllAngleOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoAngleOptions(long _handle);
    public static native void MeasUnitSystem_GetAllTSAngleOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoTSAngleOptions(long _handle);
    public static native void MeasUnitSystem_GetAllAreaOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoAllAreaOptions(long _handle);
    public static native void MeasUnitSystem_GetDefaultAreaOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoDefaultAreaOptions(long _handle);
    public static native void MeasUnitSystem_GetAllLatLonAngleOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoLatLonAngleOptions(long _handle);
    public static native void MeasUnitSystem_GetAllVolumeOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoAllVolumeOptions(long _handle);
    public static native void MeasUnitSystem_GetDefaultVolumeOptions(long _handle, int[] arr);
    public static native int MeasUnitSystem_GetNoDefaultVolumeOptions(long _handle);
    /**
     * Decimal-place counts are exchanged as ints, with one Get/Set pair per quantity.
     */
    public static native int MeasUnitSystem_GetNumDistDec(long _handle);
    public static native void MeasUnitSystem_SetNumDistDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumCoordDec(long _handle);
    public static native void MeasUnitSystem_SetNumCoordDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumQuoteDec(long _handle);
    public static native void MeasUnitSystem_SetNumQuoteDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumAreaDec(long _handle);
    public static native void MeasUnitSystem_SetNumAreaDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumVolDec(long _handle);
    public static native void MeasUnitSystem_SetNumVolDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumAngleDec(long _handle);
    public static native void MeasUnitSystem_SetNumAngleDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumLatLonAngleDec(long _handle);
    public static native void MeasUnitSystem_SetNumLatLonAngleDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumTSAngleDec(long _handle);
    public static native void MeasUnitSystem_SetNumTSAngleDec(long _handle, int iNumDec);
    public static native int MeasUnitSystem_GetNumTSDistDec(long _handle);
    public static native void MeasUnitSystem_SetNumTSDistDec(long _handle, int iNumDec);
    /**
     * GetNumScaleDec is the only decimal count here with no Set counterpart.
     */
    public static native int MeasUnitSystem_GetNumScaleDec(long _handle);
    /**
     * Inch precisions are ints; read as enumInchDecPrec codes, 0–4 stand for 4, 8, 16, 32 and 64
     * through ValtoEnum and getInchDecPrecDigits.
     */
    public static native int MeasUnitSystem_GetDistInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetDistInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetTSDistInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetTSDistInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetCoordInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetCoordInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetQuoteInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetQuoteInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetAreaInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetAreaInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetVolInchDecPrec(long _handle);
    public static native void MeasUnitSystem_SetVolInchDecPrec(long _handle, int iIdp);
    public static native int MeasUnitSystem_GetMeasUnitSystem();
    /**
     * Returns void, so results reach Java only through the double[] and boolean[] arguments, which
     * the caller allocates before the call.
     */
    public static native void MeasUnitSystem_EastNorthToCoords(long _handle, double dCoordEast, double dCoordNorth, double[] arrLat, double[] arrLon, boolean[] bSuccess);

    /**
     * DMSToTDMS returns a long that the TDMS_ accessors and TDMS_Delete take as _handle; the two
     * FeetInch converters likewise feed the TFeetInch_ group.
     */
    public static native long MeasUnitUtils_DMSToTDMS(String sDms, int iDecimalHoursPrec, int iLatLonType);
    public static native long MeasUnitUtils_InchStringToFeetInch(String sInchStr, int iInchDecPrec);
    public static native long MeasUnitUtils_StringToFeetInch(String sValStr, int iDecimalPrec);
    public static native boolean MeasUnitUtils_IsDoubleAngleUnits(int iDisplayAngleUnits);
    public static native boolean MeasUnitUtils_IsDoubleAreaUnits(int iDisplayAreaUnits);
    public static native boolean MeasUnitUtils_IsDoubleDistUnits(int iDisplayDistUnits);
    public static native boolean MeasUnitUtils_IsDoubleVolumeUnits(int iDisplayVolumeUnits);
    public static native String MeasUnitUtils_AreaToString(double dArea);
    /**
     * CoordsToStrings and String1ToCoord also return void and hand back results through String[],
     * double[] and boolean[] arguments.
     */
    public static native void MeasUnitUtils_CoordsToStrings(double dCoordEast, double dCoordNorth, String[] arrCoord1, String[] arrCoord2, boolean[] bSuccess);
    public static native String MeasUnitUtils_DistToString(double dDist, int iDistType, int iDistUnits, int iNumDec, boolean bAddLabel);
    public static native String MeasUnitUtils_DistToStringMaxChar(double dDist, int iDistType, int iDistUnits, int iNumDec, boolean bAddLabel, int iMaxChar);
    public static native String MeasUnitUtils_GetAngleLabel(String sLabel, int iAngUnits, boolean bAddUnits);
    public static native String MeasUnitUtils_GetAreaLabel(String sLabel, int iAreaUnits, boolean bAddUnits);
    public static native String MeasUnitUtils_GetCoord1Label(String sLabel, int iCoordLabelMode);
    public static native String MeasUnitUtils_GetCoord2Label(String sLabel, int iCoordLabelMode);
    public static native String MeasUnitUtils_GetDistLabel(String sLabel, int iDistUnits, boolean bAddUnits);
    public static native String MeasUnitUtils_GetLatLonLabel(String sLabel, int iLatLonType);
    public static native String MeasUnitUtils_GetSpeedLabel(String sLabel, int iSpeedUnits);
    public static native String MeasUnitUtils_GetTSAngleLabel(String sLabel, int iTsAngUnits);
    public static native String MeasUnitUtils_GetTSDistLabel(String sLabel, int iTSDistUnits);
    public static native String MeasUnitUtils_GetVolumeLabel(String sLabel, int iVolUnits, boolean bAddUnits);
    public static native String MeasUnitUtils_LatAngleToString(double dLat);
    public static native String MeasUnitUtils_LonAngleToString(double dLon);
    public static native String MeasUnitUtils_LenGeomAngleToString(double dAngle, int iAngUnits);
    public static native String MeasUnitUtils_PosAngleToString(double dAngle, int iAngUnits);
    public static native String MeasUnitUtils_RotAngleToString(double dAngle, int iAngUnits);
    public static native String MeasUnitUtils_SpeedToString(double dSpeed, int iSpeedUnits);
    public static native void MeasUnitUtils_String1ToCoord(String sCoord, double[] arrCoord, boolean[] bSuccess);
    /**
     * If these carry enumMeasUnitValue codes, pass m_iValue (eMuvTxt is 100) rather than ordinal()
     * (21).
     */
    public static native double MeasUnitUtils_StringToValue(String sValue, int iMeasUnitValue, int iUnits, int iInchDecPrec, boolean bUseCurrent);
    public static native String MeasUnitUtils_TSAngleToString(double dAngle);
    public static native String MeasUnitUtils_TSDistToString(double dDist);
    public static native String MeasUnitUtils_ValueToString(double dValue, int iMeasUnitValue, int iUnits, int iNumDec, int iInchDecPrec, boolean bAddLabel);

    /**
     * Readers for the long returned by MeasUnitUtils_DMSToTDMS: degrees and minutes come back as
     * ints, seconds as a double, and the sign as a separate boolean.
     */
    public static native int TDMS_GetDeg(long _handle);
    public static native int TDMS_GetMin(long _handle);
    public static native double TDMS_GetSec(long _handle);
    public static native boolean TDMS_GetNegative(long _handle);
    public static native void TDMS_Delete(long _handle);

    /**
     * Readers for the long from the FeetInch converters: feet, inches and GetDec's value come back
     * as ints, and the sign as a separate boolean.
     */
    public static native int TFeetInch_GetFeet(long _handle);
    public static native int TFeetInch_GetInch(long _handle);
    public static native int TFeetInch_GetDec(long _handle);
    public static native boolean TFeetInch_GetNegative(long _handle);
    public static native void TFeetInch_Delete(long _handle);
}
