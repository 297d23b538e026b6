package lannebex.mercurio.libcommonbase;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import lannebex.mercurio.wrapper.NativeLibMercurio;

public class GeoMath {
    /**
     * Scales the offset (dx, dy) from the given range to half of 90% of
     * the screen size (with mere proportion).
     */
    public static Point2D toScreenOffset(double range, double dx, double dy,
                                         int screenWidth, int screenHeight) {
        // Integer arithmetic truncates. For example, a width of 1080 gives 972 and a half of 486,
        // so dx equal to range maps to 486. A range of 0 yields infinite or NaN offsets.
        int width = screenWidth * 90 / 100;
        int height = screenHeight * 90 / 100;
        Point halfScreen = new Point(width / 2, height / 2);
        double scaledX = dx * halfScreen.x / range;
        double scaledY = dy * halfScreen.y / range;
        return new Point2D(scaledX, scaledY);
    }

    /**
     * Returns the vector opposite to (dx, dy), turned by dAzimuth radians
     * when rotateView is set. If rotateView is set and the azimuth is not
     * accepted by NativeLibMercurio, the vector is returned unchanged.
     */
    public static Point2D rotateVector(double dx, double dy, boolean rotateView, double dAzimuth) {
        if (!rotateView || NativeLibMercurio.isWithinLimit(dAzimuth)) {
            // The bearing is taken towards (-dx, -dy), so the result points opposite the input.
            // For example, (3, 4) without rotation becomes (-3, -4).
            double azFrom = bearingBetween(0, 0, -dx, -dy);
            azFrom = Math.toRadians(azFrom);
            // Lowering the bearing by dAzimuth turns the vector counter-clockwise by that angle.
            if (rotateView)
                azFrom -= dAzimuth;

            double cos = Math.cos(azFrom);
            double sin = Math.sin(azFrom);
            // The length is kept and only the direction changes; a zero vector stays (0, 0).
            double l = Math.hypot(dx, dy);
            dx = l * sin;
            dy = l * cos;
        }
        return new Point2D(dx, dy);
    }

    /**
     * Returns the position of the label (left top corner)
     */
    public static Point2D bitmapOrigin(Bitmap iconCarretino, double dx, double dy, Point centerPos,
                                       int screenWidth, int screenHeight) {
        Point TLorg = new Point();
        TLorg.x = centerPos.x + ((int) dx);
        // Screen y grows downward, so a positive dy moves the point up.
        TLorg.y = centerPos.y - ((int) dy);

        Rect r = new Rect(0, 0, screenWidth, screenHeight);

        /*
         * Correction: don´t let the label disappear off screen, keeping the
         * point at least half the bitmap width away from each edge.
         */
        int t_corr = iconCarretino.getWidth() / 2;
        if (TLorg.x < r.left + t_corr)
            TLorg.x = r.left + t_corr;
        if (TLorg.x > r.right - t_corr)
            TLorg.x = r.right - t_corr;
        if (TLorg.y < r.top + t_corr)
            TLorg.y = r.top + t_corr;
        if (TLorg.y > r.bottom - t_corr)
            TLorg.y = r.bottom - t_corr;

        // Steps back from the clamped centre by the same half width on both axes.
        float top = TLorg.x - t_corr;
        float left = TLorg.y - t_corr;
        return new Point2D(top, left);
    }

    /**
     * Returns the bearing in degrees, clockwise from the y axis, from
     * (x, y) to (new_x, new_y).
     */
    private static double bearingBetween(double x, double y, double new_x, double new_y) {
        // horizontal difference
        double h = new_x - x;
        // vertical difference
        double v = new_y - y;

        if (h == 0) {
            // straight up (0) or straight down (180)
            return v >= 0.0 ? 0.0 : 180.0;
        } else if (v == 0) {
            // straight right (90) or straight left (270)
            return h >= 0.0 ? 90.0 : 270.0;
        }

        // Still here? Then our desired bearing is atan(dx/dy)...
        return normalizeAngle(90.0 - (Math.atan2(v, h) * 57.29577951308233));
    }

    /**
     * Normalizes an angle so as to stay in [0..360) when NativeLibMercurio
     * accepts it; otherwise <x> is returned unaltered.
     */
    private static double normalizeAngle(double x) {
        // For example, -30 becomes 330 and 720 becomes 0. Each pass moves by one turn, so the
        // number of passes grows with the size of x.
        if (NativeLibMercurio.isWithinLimit(x)) {
            while (x < 0)
                x += 360.0;

            while (x >= 360.0)
                x -= 360.0;
        }
        return x;
    }

    /**
     * A mutable pair of doubles; the fields are public and not checked.
     */
    public static class Point2D {
        public double x;
        public double y;

        public Point2D(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
