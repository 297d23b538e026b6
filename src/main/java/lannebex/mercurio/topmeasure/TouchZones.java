/*
 * Fixed hit-test layout for a 276 by 276 control: an outer frame, a central square, four arms
 * around it and four strips along the frame edges, each checked by its own method through
 * HitRect.contains.
 */
package lannebex.mercurio.topmeasure;

class TouchZones {
    
    private int width;
    private int height;
    private HitRect frame;
    private HitRect centerZone;
    private HitRect topZone;
    private HitRect rightZone;
    private HitRect bottomZone;
    private HitRect leftZone;
    private HitRect topEdge;
    private HitRect rightEdge;
    private HitRect bottomEdge;
    private HitRect leftEdge;
    
    public TouchZones() {
        width = 276;
        height = 276;
        frame = new HitRect(4,4,270,270);
        centerZone = new HitRect(124,124,150,150);
        topZone = new HitRect(124,32,150,122);
        rightZone = new HitRect(152,124,242,150);
        bottomZone = new HitRect(124,152,150,242);
        leftZone = new HitRect(32,124,122,150);
        topEdge = new HitRect(110,4,164,32);
        rightEdge = new HitRect(242,110,270,164);
        bottomEdge = new HitRect(110,242,164,270);
        leftEdge = new HitRect(4,110,32,164);
    }
    
    /**
     * Size is stored separately from the rectangles; the frame runs 4 to 270, leaving 4 units
     * before and 6 after within 276.
     */
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }

    /**
     * Each method tests one zone independently; since edge strips and arms overlap on their shared
     * line, callers decide which test wins by their own order.
     */
    public boolean hitFrame(int x, int y) {
        return frame.contains(x, y);
    }
    
    public boolean hitCenter(int x, int y) {
        return centerZone.contains(x, y);
    }   
    
    public boolean hitTop(int x, int y) {
        return topZone.contains(x, y);
    }
    
    public boolean hitRight(int x, int y) {
        return rightZone.contains(x, y);
    }

    public boolean hitBottom(int x, int y) {
        return bottomZone.contains(x, y);
    }

    public boolean hitLeft(int x, int y) {
        return leftZone.contains(x, y);
    }

    public boolean hitTopEdge(int x, int y) {
        return topEdge.contains(x, y);
    }

    public boolean hitRightEdge(int x, int y) {
        return rightEdge.contains(x, y);
    }

    public boolean hitBottomEdge(int x, int y) {
        return bottomEdge.contains(x, y);
    }

    public boolean hitLeftEdge(int x, int y) {
        return leftEdge.contains(x, y);
    }
}
