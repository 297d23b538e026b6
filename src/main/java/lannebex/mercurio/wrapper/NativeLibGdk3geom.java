/*
 * Exposes native geometry objects to Java as opaque long handles: vectors, 2D and 3D points,
 * lines, planes, rectangles and a window-viewport object. Most kinds follow one lifecycle. A _New
 * method returns a handle, accessors take that handle as their first argument, and a matching
 * _Delete method takes it last. Nothing on the Java side records handles, so the caller must pair
 * each _New with its _Delete. Objects combine by handle: Line2D_SetPnt takes point handles,
 * Rect2D_UpdateRegionFromPnt takes a point, and WndVpt_SetWindowRectFromRect takes a rectangle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGdk3geom
{

    public static native long Vector3D_New();

    public static native void Vector3D_Delete(long vector);

    /**
     * Both arguments are handles, so the caller must have created the two vectors before copying
     * between them.
     */
    public static native void Vector3D_Copy(long vector, long other);

    public static native long Pnt2D_New();

    public static native void Pnt2D_Delete(long pnt);

    public static native long Pnt3D_New();

    public static native void Pnt3D_Delete(long pnt);

    /**
     * Pnt3D_Set writes all three coordinates in one native call; the per-axis setters below each
     * change only one of them.
     */
    public static native void Pnt3D_Set(long pnt, double x, double y, double z);

    public static native void Pnt3D_SetX(long pnt, double x);

    public static native void Pnt3D_SetY(long pnt, double y);

    public static native void Pnt3D_SetZ(long pnt, double z);

    public static native double Pnt3D_GetX(long pnt);

    public static native double Pnt3D_GetY(long pnt);

    public static native double Pnt3D_GetZ(long pnt);

    public static native long Line2D_New();

    public static native void Line2D_Delete(long line);

    public static native void Line2D_SetCoord(long line, double x1, double y1, double x2, double y2);

    public static native void Line2D_SetPnt(long line, long start, long end);

    /**
     * Unlike the setters, Line2D_Intersect hands its result back as a new long value instead of
     * changing either line argument.
     */
    public static native long Line2D_Intersect(long line, long other);

    public static native long Plane3D_New();

    public static native void Plane3D_Delete(long plane);

    public static native double Plane3D_CalcoloQuotaSuRiferimento(long plane, double x, double y);

    public static native long Rect2D_New();

    public static native void Rect2D_Delete(long rect);

    public static native void Rect2D_UpdateRegionFromPnt(long rect, long pnt);

    public static native void Rect2D_UpdateRegionFromRect(long rect, long other);

    public static native double Rect2D_GetLLCX(long rect);

    public static native double Rect2D_GetLLCY(long rect);

    public static native double Rect2D_GetURCX(long rect);

    public static native double Rect2D_GetURCY(long rect);

    public static native void Rect2D_SetLLCX(long rect, double value);

    public static native void Rect2D_SetLLCY(long rect, double value);

    public static native void Rect2D_SetURCX(long rect, double value);

    public static native void Rect2D_SetURCY(long rect, double value);

    public static native void Rect2D_InitRegion(long rect);

    public static native boolean Rect2D_ValidRegion(long rect);

    public static native long WndVpt_New();

    public static native void WndVpt_Delete(long wndVpt);

    public static native boolean WndVpt_ResizeViewport(long wndVpt, long arg1, long arg2, long arg3, long arg4);

    public static native void WndVpt_SetWindowRectFromRect(long wndVpt, long rect);

    /**
     * WndVpt_GetWindowRect returns void, so its result comes back only through the
     * caller-allocated double array.
     */
    public static native void WndVpt_GetWindowRect(long wndVpt, double[] rect);

    /**
     * The view getters take a double and return an int, so any fractional part of the mapped value
     * cannot reach Java.
     */
    public static native int WndVpt_GetViewXInt(long wndVpt, double x);

    public static native int WndVpt_GetViewYInt(long wndVpt, double y);

    /**
     * RefSys_GetZAxis takes a reference-system handle that no method in this class creates.
     */
    public static native long RefSys_GetZAxis(long refSys);
}
