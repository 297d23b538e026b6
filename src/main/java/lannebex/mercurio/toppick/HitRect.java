/*
 * Stores an integer rectangle and tests point containment with all four edges inclusive, so a span
 * of 4 to 270 accepts both 4 and 270.
 */
package lannebex.mercurio.toppick;

/**
 * A rectangle with contain function.
 */
class HitRect {
    private int left, top, right, bottom;

    public HitRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean contains(int x, int y) {
        if (x >= left && x <= right) {
            return y >= top && y <= bottom;
        } else {
            return false;
        }
    }
}
