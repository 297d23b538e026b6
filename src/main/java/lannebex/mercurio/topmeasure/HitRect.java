/*
 * Integer rectangle used to hit-test a point against two corner coordinates.
 */
package lannebex.mercurio.topmeasure;

class HitRect {
    private int x1;
    private int y1;
    private int x2;
    private int y2;

    public HitRect(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Bounds are inclusive on all four sides and assume x1 <= x2 and y1 <= y2; with reversed
     * corners no point matches.
     */
    public boolean contains(int x, int y) {
        if (x >= x1 && x <= x2) {
            if (y >= y1 && y <= y2) {
                return true;
            }
        }
        return false ;
    }
}
