/*
 * Defines fixed hit regions in a 276 by 276 coordinate space: a frame, a centre square, four arms
 * around it and four edge tabs, each tested with HitRect.contains. Callers must map touches into
 * this space.
 */
package lannebex.mercurio.toppick;

/**
 * Predefined touch zones.
 */
class TouchZones {
    private int width = 276;
    private int height = 276;
    /**
     * Inset by 4 on the top and left but by 6 on the right and bottom, giving 4 to 270.
     */
    private HitRect frame = new HitRect(4, 4, width - 6, height - 6);
    /**
     * The centre covers 124 to 150, while the arms stop at 122 and start at 152, so a coordinate
     * of 123 or 151 hits neither.
     */
    private HitRect center = new HitRect(124, 124, 150, 150);
    private HitRect north = new HitRect(124, 32, 150, 122);
    private HitRect east = new HitRect(152, 124, 242, 150);
    private HitRect south = new HitRect(124, 152, 150, 242);
    private HitRect west = new HitRect(32, 124, 122, 150);
    /**
     * Edge tabs share a line with the arms, e.g. (130, 32) lies in both north and northEdge, so
     * the order of the callers' checks decides.
     */
    private HitRect northEdge = new HitRect(110, 4, 164, 32);
    private HitRect eastEdge = new HitRect(242, 110, 270, 164);
    private HitRect southEdge = new HitRect(110, 242, 164, 270);
    private HitRect westEdge = new HitRect(4, 110, 32, 164);

    public TouchZones() {}

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean inFrame(int x, int y) {
        return frame.contains(x, y);
    }

    public boolean inCenter(int x, int y) {
        return center.contains(x, y);
    }

    public boolean inNorth(int x, int y) {
        return north.contains(x, y);
    }

    public boolean inEast(int x, int y) {
        return east.contains(x, y);
    }

    public boolean inSouth(int x, int y) {
        return south.contains(x, y);
    }

    public boolean inWest(int x, int y) {
        return west.contains(x, y);
    }

    public boolean inNorthEdge(int x, int y) {
        return northEdge.contains(x, y);
    }

    public boolean inEastEdge(int x, int y) {
        return eastEdge.contains(x, y);
    }

    public boolean inSouthEdge(int x, int y) {
        return southEdge.contains(x, y);
    }

    public boolean inWestEdge(int x, int y) {
        return westEdge.contains(x, y);
    }
}
