package lannebex.mercurio.libcommonbase;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JCalcRadarPntPos {
    /**
     * a_dToll is the real distance drawn at the edge of the 90% box. Example: a 200x100 box at a
     * distance equal to a_dToll gives 90 and 45 px. A zero a_dToll divides by zero.
     */
    public static ResCalcPntPos calcScale (double a_dToll, double a_dDistX, double a_dDistY, int a_iBoxWidth, int a_iBoxHeight) {
        double l_dDx = a_dDistX;
        double l_dDy = a_dDistY;
        /**
         * box (width and height) on screen: 90% of the external dimension
         */
        Point l_Size90a = new Point(a_iBoxWidth * 90 / 100, a_iBoxHeight * 90 / 100);
        /**
         * half of the box dimensions
         */
        Point l_W = new Point(l_Size90a.x / 2, l_Size90a.y / 2);
        /**
         * Scaling factor from real distance to screen distance
         */
        double dDiffX = l_W.x * l_dDx / a_dToll;
        double dDiffY = l_W.y * l_dDy / a_dToll;
        return new ResCalcPntPos(dDiffX, dDiffY);
    }
    public static ResCalcPntPos calcRotate (double a_dDiffX, double a_dDiffY, boolean a_bCompass, double a_dAzimuth) {
        double dDiffX = a_dDiffX;
        double dDiffY = a_dDiffY;
        // Rotation runs without a compass (azimuth forced to 0) or with a valid azimuth, and a
        // missing azimuth leaves the offsets unchanged. The azimuth is subtracted from radians, so
        // it must be in radians.
        if (!a_bCompass || NativeLibMercurio.isWithinLimit(a_dAzimuth)) {
            // With azimuth 0 the result is the negated input: (3, 4) becomes (-3, -4).
            double dAngle = Math.toRadians(calcHorizAngle(0.0, 0.0, -dDiffX, -dDiffY));
            if (!a_bCompass) {
                a_dAzimuth = 0.0;
            }
            double dPntCos = Math.cos(dAngle - a_dAzimuth);
            double dPntSin = Math.sin(dAngle - a_dAzimuth);
            double dDiff = Math.hypot(dDiffX, dDiffY);
            dDiffX = dDiff * dPntSin;
            dDiffY = dDiff * dPntCos;
        }
        return new ResCalcPntPos(dDiffX, dDiffY);
    }
    public static ResCalcPntPos calcPos (Bitmap a_rCurrDotBmp, double a_DiffX, double a_DiffY,
                                         Point a_rCenter, int a_iFrameWidth, int a_iFrameHeight) {
        Point rPnt = new Point();
        /**
         * New point on screen, adding to the center
         */
        rPnt.x = a_rCenter.x + (int) a_DiffX;
        // Screen y grows downward, so a positive offset moves the point up.
        rPnt.y = a_rCenter.y - (int) a_DiffY;
        /**
         * Control of max and min bounds for pin position
         */
        Rect rRectBkg = new Rect(0, 0, a_iFrameWidth, a_iFrameHeight);
        // Half the bitmap width is used on both axes, so the whole dot stays inside the frame.
        int iDelta = a_rCurrDotBmp.getWidth() / 2;
        if (rPnt.x < rRectBkg.left + iDelta) rPnt.x = rRectBkg.left + iDelta;
        if (rPnt.x > rRectBkg.right - iDelta) rPnt.x = rRectBkg.right - iDelta;
        if (rPnt.y < rRectBkg.top + iDelta) rPnt.y = rRectBkg.top + iDelta;
        if (rPnt.y > rRectBkg.bottom - iDelta) rPnt.y = rRectBkg.bottom - iDelta;
        /**
         * Now the new location for pin dot is preset
         * coordinates are in (rPnt.x, rPnt.y)
         * Subtracting the delta
         * the absolute top-left corner of bitmap is found
         */
        float left = (float) (rPnt.x - iDelta);
        float top = (float) (rPnt.y - iDelta);
        return new ResCalcPntPos(left, top);
    }
    private static double calcHorizAngle(double x1, double y1, double x2, double y2) {
        double Xx = x2 - x1;
        double Yy = y2 - y1;
        if (Xx==0) return (Yy>=0) ? 0 : 90*2;
        if (Yy==0) return (Xx>=0) ? 90 : 90*3;
        // azimuth in degrees from the horizontal angle
        return LimiteAng0_360(90 - 57.29577951308233 * Math.atan2(Yy,Xx));
    }
    private static double LimiteAng0_360 (double Ang) {
        // Missing values are returned as they are.
        if (!NativeLibMercurio.isWithinLimit(Ang)) return (Ang);
        while(Ang<0    ) Ang+=360;
        while(Ang>=360) Ang-=360;
        return(Ang);
    }
    public static class ResCalcPntPos {
        public double x, y;
        public ResCalcPntPos(double a_dDiffX, double a_dDiffY) {
            x = a_dDiffX;
            y = a_dDiffY;
        }
    }
}
