/*
 * Declares static native calls for CalcModine. New takes a long and returns one, and every other
 * method takes a long self that Java forwards unchecked. The point, curve, info and data arguments
 * are also plain longs, so any output they carry stays in native state. Only the boolean, double,
 * int, long and String return values come back to Java directly.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4ucpf {

    public static native boolean CalcModine_CalcEdgeValues(long self, long info, long curve);

    public static native boolean CalcModine_CalcMiddleSection(long self, double value, boolean fixed);

    /**
     * Named with a suffix rather than overloaded, and takes a long point instead of the double and
     * boolean of CalcMiddleSection.
     */
    public static native boolean CalcModine_CalcMiddleSection_FromPnt(long self, long point);

    public static native double CalcModine_CalcProgDiff(long self, long point);

    public static native boolean CalcModine_CalcScarpInters(long self, long data);

    public static native int CalcModine_CalcSide(long self, long point);

    public static native long CalcModine_ConvertPnt(long self, long point);

    public static native void CalcModine_Delete(long self);

    public static native double CalcModine_GetProg(long self);

    public static native int CalcModine_GetSide(long self);

    /**
     * Nothing in Java calls CalcModine_Delete for the returned value; callers own that pairing.
     */
    public static native long CalcModine_New(long value);

    public static native boolean CalcModine_PopLastPnt(long self, long curve);

    public static native boolean CalcModine_RetrieveIntersPnt(long self, long point);

    public static native String CalcModine_RetrieveSectionName(long self);

    public static native boolean CalcModine_RetrieveSectionPnts(long self, long curve);

    public static native boolean CalcModine_RetrieveSterRipValues(long self, long data);
}
