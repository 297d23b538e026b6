/*
 * Draws a cross-section graph on an Android view: a section polyline, steering and riporto
 * extension chains with their slope lines, the current point, its intersection and up to five
 * earlier current points. setVars or setVars_All copy geometry from a native wrapper handle into
 * native point handles owned by this view, then call invalidate. onDraw calls drawGraph, which
 * fits viewRect to the data with updateViewRect, maps it to pixels through a window-viewport
 * object with a 20 pixel margin, and runs the draw helpers. Those helpers read viewRect, mode and
 * the shared paint, so they only work inside a drawGraph pass. The value 1.7E200 marks coordinates
 * and slopes as not set, and each step tests values with isWithinLimit or isAboveLimit before
 * using them.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Every long field holding a point or rect is a native handle created through NativeLibGdk3geom,
 * and this view deletes the handles it replaces.
 */
public class JViewModineGraph extends View {

    private ArrayList<Long> sectionPnts; // active section window coordinates
    /**
     * Current point; an X above the limit means it is not set, and updateViewRect then fits the
     * whole section instead of the detail around the current point.
     */
    private long currPnt;
    /**
     * Intersection point, filled in place by the wrapper rather than reallocated.
     */
    private long intersPnt;
    /**
     * Steering chain, drawn as segments that start at the last section point and continue through
     * each entry in order.
     */
    private ArrayList<Long> sterExtraPnts;
    /**
     * Slope continued from the end of the steering chain; 1.7E200 when absent.
     */
    private double sterroSlope;
    private ArrayList<Long> ripExtraPnts;
    private double riportoSlope;

    /**
     * Five native points allocated once and reused; only the first histCount are meaningful, with
     * the newest at index 0.
     */
    private ArrayList<Long> histPnts;
    /**
     * Allocated at the start of each drawGraph and deleted at its end, so helpers may only read it
     * during drawing.
     */
    private long viewRect;
    private int mode; // 1,2,3 = HSym,Steering,Riporto
    private int histCount; // history des, between 0 and 5
    /**
     * Width divided by height of the view, computed on the first draw; computeSlopeRect stretches
     * the window rect to this ratio.
     */
    private double aspectRatio;
    /**
     * Shared by every draw helper, which sets the color (and drawCross the width) before each use.
     */
    private Paint paint;

    public JViewModineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reloads only the section and clears everything else, including the history count, the
     * current and intersection points, both extra chains and both slopes. With the current X
     * unset, the next draw fits the whole section.
     */
    public void setVars(long modine_wrap) {
        setSectionPnts(modine_wrap);
        histCount = 0;

        // Resets to the same unset value that init uses, so drawGraph skips the arrow, the cross
        // and the intersection marker.
        NativeLibGdk3geom.Pnt3D_SetX(currPnt, 1.7E200);
        NativeLibGdk3geom.Pnt3D_SetY(currPnt, 1.7E200);
        NativeLibGdk3geom.Pnt3D_SetX(intersPnt, 1.7E200);
        NativeLibGdk3geom.Pnt3D_SetY(intersPnt, 1.7E200);

        // Deletes the native points before clearing the list, because clearing alone would drop
        // the only references to them.
        for (long pnt : sterExtraPnts) {
            NativeLibGdk3geom.Pnt2D_Delete(pnt);
        }
        sterExtraPnts.clear();
        for (long pnt : ripExtraPnts) {
            NativeLibGdk3geom.Pnt2D_Delete(pnt);
        }
        ripExtraPnts.clear();

        // Unset slopes suppress both slope lines and make the riporto and steering visibility
        // tests in drawGraph pass.
        riportoSlope = 1.7E200;
        sterroSlope = 1.7E200;

        invalidate();
    }

    /**
     * Full refresh from the wrapper. It keeps the previous current point as history before reading
     * the new data.
     */
    public void setVars_All(long modine_wrap) {

        /* update history designations */
        if (NativeLibMercurio.isWithinLimit(NativeLibGdk3geom.Pnt3D_GetX(currPnt))) {
            // This must come before setCurrPnt: pushHistory copies the coordinates of the old
            // current point, which setCurrPnt is about to overwrite.
            pushHistory(currPnt);
        }

        /* update section pnts */
        setCurrPnt(modine_wrap);
        setSectionPnts(modine_wrap);
        setIntersPnts(modine_wrap);
        setSterExtraPnts(modine_wrap);
        setSterroSlope(modine_wrap);
        setRipExtraPnts(modine_wrap);
        setRiportoSlope(modine_wrap);

        invalidate();
    }

    private void init() {

        // In the layout editor no native objects are created and the lists stay null; onDraw then
        // only paints white, so nothing else touches them.
        if (!isInEditMode()) {

            currPnt = NativeLibGdk3geom.Pnt2D_New();
            intersPnt = NativeLibGdk3geom.Pnt2D_New();

            NativeLibGdk3geom.Pnt3D_SetX(currPnt, 1.7E200);
            NativeLibGdk3geom.Pnt3D_SetY(currPnt, 1.7E200);
            NativeLibGdk3geom.Pnt3D_SetX(intersPnt, 1.7E200);
            NativeLibGdk3geom.Pnt3D_SetY(intersPnt, 1.7E200);

            riportoSlope = 1.7E200;
            sterroSlope = 1.7E200;

            mode = 1; // sym
            sectionPnts = new ArrayList<>();
            sterExtraPnts = new ArrayList<>();
            ripExtraPnts = new ArrayList<>();
            histCount = 0;
            // histCount starts at 0, so these five slots hold no meaningful values until
            // pushHistory fills them.
            histPnts = new ArrayList<>(5);

            for (int i = 0; i < 5; i++) {
                histPnts.add(NativeLibGdk3geom.Pnt2D_New());
            }

            // Unset until the first drawGraph, when the view has a size.
            aspectRatio = 1.7E200;
            viewRect = 0;
            paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    /* -------------- Native Short Call Methods -----------------------------------------*/

    public boolean isRegionValid() {
        // updateViewRect fills viewRect first, and the && skips the validity check when it fails.
        // viewRect must already be a live rect, as drawGraph ensures.
        return updateViewRect() && NativeLibGdk3geom.Rect2D_ValidRegion(viewRect);
    }

    /* ---------------- Draw Section Graph ----------------------------------------------*/

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The edit-mode branch avoids the native calls that init skipped.
        if (isInEditMode()) {

            // blank background in the layout editor
            canvas.drawColor(Color.WHITE);

        } else {

            // draw the graph
            drawGraph(canvas);
        }
    }

    protected void drawGraph(Canvas canvas) {

        // This must run before updateViewRect, because computeSlopeRect reads aspectRatio to shape
        // the window rect.
        updateAspectRatio();

        // reset view canvas
        canvas.drawColor(Color.WHITE);

        // check for section data
        if (sectionPnts == null || sectionPnts.isEmpty()) {
            return;
        }

        // check if region is valid.
        viewRect = NativeLibGdk3geom.Rect2D_New();
        // Each early return deletes every native object created so far in this pass.
        if (!isRegionValid()) {
            NativeLibGdk3geom.Rect2D_Delete(viewRect);
            return;
        }

        // working vars to draw section view
        long wndVpt = NativeLibGdk3geom.WndVpt_New();
        long pntCurr, pntAnt;
        int i, size;

        // initialize view port coordinates
        final int margin = 20;
        // Example: a 400 by 300 view gives a viewport at (20,20) with size 360 by 260, and the
        // window rect is mapped onto it.
        NativeLibGdk3geom.WndVpt_ResizeViewport(wndVpt, margin, margin, getWidth() - 2 * margin, getHeight() - 2 * margin);
        NativeLibGdk3geom.WndVpt_SetWindowRectFromRect(wndVpt, viewRect);

        // draw section line segments
        size = sectionPnts.size();
        // At least two points are needed to form a segment; both native objects are freed before
        // returning.
        if (size < 2) {
            NativeLibGdk3geom.WndVpt_Delete(wndVpt);
            NativeLibGdk3geom.Rect2D_Delete(viewRect);
            return;
        }
        pntAnt = sectionPnts.get(0);
        for (i = 1; i < size; i++) {
            pntCurr = sectionPnts.get(i);
            drawSegment(canvas, wndVpt, pntAnt, pntCurr, Color.BLACK);
            pntAnt = pntCurr;
        }

        // draw section endpnts, determine direction from left to right for slope
        long lCross = sectionPnts.get(0);
        long rCross = sectionPnts.get(size - 1);
        drawHatch(canvas, wndVpt, lCross, 6, Color.BLACK);
        drawHatch(canvas, wndVpt, rCross, 6, Color.BLACK);
        // gtr is true when the section runs right to left (first X greater than last X). The slope
        // lines and the arrow use it to pick the side on which to extend.
        boolean gtr = NativeLibGdk0lang.ML_GT(NativeLibGdk3geom.Pnt3D_GetX(lCross), NativeLibGdk3geom.Pnt3D_GetX(rCross));

        // draw steering extra pnts, unless in riporto
        if (mode != 3 || NativeLibMercurio.isAboveLimit(riportoSlope)) {
            // draw extra steering segments
            size = sterExtraPnts.size();
            // The steering chain is skipped only in riporto mode while a riporto slope is set; in
            // mode 1 both chains are drawn. It starts from the last section point, and its slope
            // line leaves from the chain's last point.
            pntAnt = rCross;
            for (i = 0; i < size; i++) {
                pntCurr = sterExtraPnts.get(i);
                drawSegment(canvas, wndVpt, pntAnt, pntCurr, Color.BLACK);
                pntAnt = pntCurr;
            }
            // draw steering slope
            if (NativeLibMercurio.isWithinLimit(sterroSlope)) {
                drawSlopeLine(canvas, wndVpt, pntAnt, sterroSlope, gtr, Color.BLACK);
            }
        }
        // The riporto chain mirrors the steering test: it is hidden only in steering mode while a
        // steering slope is set. It also starts at the last section point.
        if (mode != 2 || NativeLibMercurio.isAboveLimit(sterroSlope)) {
            // draw extra riporto segments
            size = ripExtraPnts.size();
            pntAnt = rCross;
            for (i = 0; i < size; i++) {
                pntCurr = ripExtraPnts.get(i);
                drawSegment(canvas, wndVpt, pntAnt, pntCurr, Color.BLACK);
                pntAnt = pntCurr;
            }
            // draw riporto slope
            if (NativeLibMercurio.isWithinLimit(riportoSlope)) {
                drawSlopeLine(canvas, wndVpt, pntAnt, riportoSlope, gtr, Color.BLACK);
            }
        }

        // draw right intersect
        double currx = NativeLibGdk3geom.Pnt3D_GetX(currPnt);
        double interx = NativeLibGdk3geom.Pnt3D_GetX(intersPnt);
        // The arrow and the green line at the current height need both X values; lar picks the
        // left arrow when the current X lies beyond the intersection X.
        if (NativeLibMercurio.isWithinLimit(currx) && NativeLibMercurio.isWithinLimit(interx)) {
            boolean lar = NativeLibGdk0lang.ML_GT(currx, interx);
            drawArrow(canvas, wndVpt, gtr, lar, Color.RED);
            // draw current elevation/displacement line
            drawHorizontalLine(canvas, wndVpt, NativeLibGdk3geom.Pnt3D_GetY(currPnt), Color.GREEN);
        }

        // draw current transducer and all history des
        if (NativeLibMercurio.isWithinLimit(currx)) {
            // History markers are drawn before the cross, so the current point's cross is painted
            // over them.
            drawExtraPnts(canvas, wndVpt);
            drawCross(canvas, wndVpt, currPnt, Color.BLUE);
        }

        // draw current tube intersection
        if (NativeLibMercurio.isWithinLimit(interx)) {
            // The larger red diamond (half size 10) distinguishes the intersection from the
            // section ends (6) and the history markers (6 or less).
            drawHatch(canvas, wndVpt, intersPnt, 10, Color.RED);
        }

        // Deleting viewRect here ends the pass; helpers called outside drawGraph would read a
        // deleted rect.
        NativeLibGdk3geom.WndVpt_Delete(wndVpt);
        NativeLibGdk3geom.Rect2D_Delete(viewRect);
    }

    /* ##################### Draw Helpers ###########################################*/

    // draws a line between two points given in window coordinates
    void drawSegment(Canvas canvas, long wndVpt, long p1, long p2, int color) {

        // Converts both window coordinates to integer view pixels through wndVpt, then draws a
        // single straight line.
        double x1 = NativeLibGdk3geom.Pnt3D_GetX(p1);
        double y1 = NativeLibGdk3geom.Pnt3D_GetY(p1);
        double x2 = NativeLibGdk3geom.Pnt3D_GetX(p2);
        double y2 = NativeLibGdk3geom.Pnt3D_GetY(p2);

        int vx1 = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, x1);
        int vy1 = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, y1);
        int vx2 = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, x2);
        int vy2 = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, y2);

        paint.setColor(color);
        canvas.drawLine(vx1, vy1, vx2, vy2, paint);
    }

    /**
     * Draws from left along slope until the line meets the viewRect border. gtr sends it toward
     * the left edge, otherwise toward the right edge, and the sign of the slope picks the top or
     * bottom edge as the vertical target.
     */
    private void drawSlopeLine(Canvas canvas, long wndVpt, long left, double slope, boolean gtr, int color) {

        long end = NativeLibGdk3geom.Pnt2D_New();
        double cx = NativeLibGdk3geom.Pnt3D_GetX(left);
        double cy = NativeLibGdk3geom.Pnt3D_GetY(left);
        double dx = 0, dy = 0;

        // The line rises when it moves right with a positive slope, or left (gtr) with a negative
        // one. In either case dx*slope is positive, so the top edge is the target.
        if ((gtr && NativeLibGdk0lang.ML_LTZERO(slope)) || (!gtr && NativeLibGdk0lang.ML_GTZERO(slope))) {
            // slope points upward
            dx = (gtr ? NativeLibGdk3geom.Rect2D_GetLLCX(viewRect) : NativeLibGdk3geom.Rect2D_GetURCX(viewRect)) - cx;
            dy = NativeLibGdk3geom.Rect2D_GetURCY(viewRect) - cy;
        } else {
            dx = (gtr ? NativeLibGdk3geom.Rect2D_GetLLCX(viewRect) : NativeLibGdk3geom.Rect2D_GetURCX(viewRect)) - cx;
            dy = NativeLibGdk3geom.Rect2D_GetLLCY(viewRect) - cy;
        }

        // clip the line at the view rect border
        if (NativeLibGdk0lang.ML_LE(Math.abs(dx * slope), Math.abs(dy))) {
            // Whichever border is reached first wins. Example: start (0,0), right edge at 10, top
            // at 4, slope 0.5 gives |10*0.5|=5 > 4, so the else branch sets dx=4/0.5=8 and the end
            // is (8,4).
            dy = dx * slope;
        } else {
            dx = dy / slope;
        }

        // draw line
        NativeLibGdk3geom.Pnt3D_SetX(end, cx + dx);
        NativeLibGdk3geom.Pnt3D_SetY(end, cy + dy);
        drawSegment(canvas, wndVpt, left, end, color);
        NativeLibGdk3geom.Pnt2D_Delete(end);
    }

    /**
     * Spans the full viewRect width at height y, using two temporary native points that are
     * deleted afterwards.
     */
    private void drawHorizontalLine(Canvas canvas, long wndVpt, double y, int color) {

        long p1 = NativeLibGdk3geom.Pnt2D_New();
        NativeLibGdk3geom.Pnt3D_SetX(p1, NativeLibGdk3geom.Rect2D_GetLLCX(viewRect));
        NativeLibGdk3geom.Pnt3D_SetY(p1, y);

        long p2 = NativeLibGdk3geom.Pnt2D_New();
        NativeLibGdk3geom.Pnt3D_SetX(p2, NativeLibGdk3geom.Rect2D_GetURCX(viewRect));
        NativeLibGdk3geom.Pnt3D_SetY(p2, y);

        drawSegment(canvas, wndVpt, p1, p2, color);
        NativeLibGdk3geom.Pnt2D_Delete(p1);
        NativeLibGdk3geom.Pnt2D_Delete(p2);
    }

    /**
     * Draws a 20 pixel square with a plus sign through its center; each arm reaches 20 pixels from
     * the center, outside the square.
     */
    void drawCross(Canvas canvas, long wndVpt, long pnt, int color) {

        double px = NativeLibGdk3geom.Pnt3D_GetX(pnt);
        double py = NativeLibGdk3geom.Pnt3D_GetY(pnt);
        int vx = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, px);
        int vy = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, py);
        final int halfSize = 10;

        // construct path
        Path path = new Path();
        paint.setColor(color);
        // The shared paint keeps width 3 after this call; the other helpers only change its color.
        paint.setStrokeWidth(3);

        // draw square
        path.moveTo(vx - halfSize, vy - halfSize);
        path.lineTo(vx + halfSize, vy - halfSize);
        path.lineTo(vx + halfSize, vy + halfSize);
        path.lineTo(vx - halfSize, vy + halfSize);
        path.lineTo(vx - halfSize, vy - halfSize);

        // draw Vertical + Cross
        path.moveTo(vx, vy - 2 * halfSize);
        path.lineTo(vx, vy + 2 * halfSize);
        path.moveTo(vx - 2 * halfSize, vy);
        path.lineTo(vx + 2 * halfSize, vy);

        canvas.drawPath(path, paint);
    }

    // draws a diamond marker at the point if it lies inside the view rect
    private void drawHatch(Canvas canvas, long wndVpt, long pnt, int halfSize, int color) {

        // Draws a filled-looking diamond built from horizontal strokes, but only when the point
        // lies inside viewRect on both axes.
        double px = NativeLibGdk3geom.Pnt3D_GetX(pnt);
        double py = NativeLibGdk3geom.Pnt3D_GetY(pnt);


        if (!NativeLibGdk0lang.ML_LT(px, NativeLibGdk3geom.Rect2D_GetLLCX(viewRect)) &&
                !NativeLibGdk0lang.ML_GT(px, NativeLibGdk3geom.Rect2D_GetURCX(viewRect)) &&
                !NativeLibGdk0lang.ML_LT(py, NativeLibGdk3geom.Rect2D_GetLLCY(viewRect)) &&
                !NativeLibGdk0lang.ML_GT(py, NativeLibGdk3geom.Rect2D_GetURCY(viewRect))) {

            int vx = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, px);
            int vy = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, py);

            // construct path
            int i, width, off, count;
            Path path = new Path();
            paint.setColor(color);

            // draw the diamond as rows of horizontal lines
            count = 2 * halfSize; // numb of rows, each separated by one unit
            // Example: halfSize 6 gives 12 rows from vy-6 to vy+5, with half widths
            // 1,2,3,4,5,6,6,5,4,3,2,1. At i=6 neither branch runs, so the widest row repeats once.
            off = vy - halfSize;
            width = 0;
            for (i = 0; i < count; i++) {
                if (i < halfSize) {
                    width++;
                }
                if (i > halfSize) { // don't hit the middle
                    width--;
                }

                path.moveTo(vx - width, off + i);
                path.lineTo(vx + width, off + i);
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Places a left or right arrow bitmap in a corner of the viewport, 20 pixels in from the edge.
     * The bitmap is decoded again from resources on each draw.
     */
    private void drawArrow(Canvas canvas, long wndVpt, boolean gtr, boolean lar, int color) {

        int res;
        res = lar ? R.drawable.lcb_leftarrow : R.drawable.lcb_rightarrow;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        int bmwidth, bmheight;
        bmwidth = bitmap.getWidth();
        bmheight = bitmap.getHeight();
        int px, py;

        // initialize view coordinate rect
        double[] rect = new double[4];
        // The window rect comes back as four values that are read as x1, y1, x2, y2 and converted
        // to view pixels below.
        NativeLibGdk3geom.WndVpt_GetWindowRect(wndVpt, rect);
        double x1 = rect[0];
        double y1 = rect[1];
        double x2 = rect[2];
        double y2 = rect[3];

        int vx1 = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, x1);
        int vx2 = NativeLibGdk3geom.WndVpt_GetViewXInt(wndVpt, x2);
        int vy1 = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, y1);
        int vy2 = NativeLibGdk3geom.WndVpt_GetViewYInt(wndVpt, y2);

        // gtr puts the arrow against the x2 side, shifted by its own width so that it stays
        // inside; otherwise it goes against the x1 side.
        if (gtr) {
            px = vx2 - bmwidth - 20;
        } else {
            px = vx1 + 20;
        }

        // Mode 2 offsets the arrow 20 pixels past vy2. The other modes place it so that its far
        // edge sits 20 pixels short of vy1.
        if (mode == 2) { // steering above
            py = vy2 + 20;
        } else { // symmetry / riporto
            py = vy1 - bmheight - 20;
        }

        canvas.drawBitmap(bitmap, px, py, null);
    }

    private void drawExtraPnts(Canvas canvas, long wndVpt) {

        int i;

        // Marker size shrinks with age as max(6-i,1); with at most five entries the sizes run
        // 6,5,4,3,2.
        for (i = 0; i < histCount; i++) {
            long pnt = histPnts.get(i);
            double px = NativeLibGdk3geom.Pnt3D_GetX(pnt);
            if (NativeLibMercurio.isWithinLimit(px)) {
                // older history points get smaller markers
                drawHatch(canvas, wndVpt, pnt, Math.max(6 - i, 1), Color.BLUE);
            }
        }
    }

    /* ##################### High Call Helpers ###########################################*/

    void updateAspectRatio() {
        // It is recomputed only while still unset, so later size changes keep the first ratio.
        if (NativeLibMercurio.isAboveLimit(aspectRatio)) {
            aspectRatio = (double) getWidth() / getHeight();
        }
    }

    /* fits view window rect to section */
    boolean updateViewRect() {

        // set section rectangle
        NativeLibGdk3geom.Rect2D_InitRegion(viewRect);
        // When the current point is not set, the region is grown over every section point.
        // Otherwise the rect comes from fitRectToPoints and updateSlopeBox. False is returned only
        // when updateMode rejects the data.
        int numb = sectionPnts.size();

        // current point not set: fit to the whole section
        if (NativeLibMercurio.isAboveLimit(NativeLibGdk3geom.Pnt3D_GetX(currPnt))) {

            for (int i = 0; i < numb; i++) {
                long pnt = sectionPnts.get(i);
                NativeLibGdk3geom.Rect2D_UpdateRegionFromPnt(viewRect, pnt);
            }

        } else { // current point set: fit to extra pnts and history around the section

            // update mode: true if all the data is valid
            if (!updateMode()) {
                // Here there are no section points or the current height is unset, and drawGraph
                // then draws nothing beyond the white background.
                return false;
            }

            // find which region is meaningful
            ArrayList<Long> vect = null;
            // Picks the extra chain that matches the mode chosen by updateMode; an empty chain or
            // mode 1 yields an empty list.
            if (mode == 2 && !sterExtraPnts.isEmpty()) {
                vect = sterExtraPnts;
            } else if (mode == 3 && !ripExtraPnts.isEmpty()) {
                vect = ripExtraPnts;
            } else {
                vect = new ArrayList<>();
            }

            numb = vect.size();
            int i;

            // update min/max on designated pnts
            for (i = 0; i < numb; i++) {
                long pnt = vect.get(i);
                NativeLibGdk3geom.Rect2D_UpdateRegionFromPnt(viewRect, pnt);
            }

            // update min/max on des history
            for (i = 0; i < histCount; i++) {
                long pnt = histPnts.get(i);
                NativeLibGdk3geom.Rect2D_UpdateRegionFromPnt(viewRect, pnt);
            }

            // update region based on centerline description in relation to section line
            long pnt1 = NativeLibGdk3geom.Rect2D_New();

            // The temporary rect gets the bounds of all the data; updateSlopeBox then sets all
            // four corners of viewRect from it.
            fitRectToPoints(pnt1);
            updateSlopeBox(pnt1);

            NativeLibGdk3geom.Rect2D_Delete(pnt1);
        }
        return true;
    }

    /**
     * Sets mode from the current height relative to the last section point. It returns false when
     * there are no section points or the current Y is unset.
     */
    private boolean updateMode() {
        int numb = sectionPnts.size();
        if (numb == 0) {
            return false;
        }

        // set mode based on des height in relation to last section point
        double zval = NativeLibGdk3geom.Pnt3D_GetY(currPnt);
        if (NativeLibMercurio.isAboveLimit(zval)) {
            return false;
        }

        // determine des mode
        double minz = NativeLibGdk3geom.Pnt3D_GetY(sectionPnts.get(numb - 1));
        // Example: last section Y 10 and current Y 10.3 give delta 0.3, so mode 1; current 12
        // gives mode 2; current 8 gives mode 3.
        double deltaz = zval - minz;
        if (Math.abs(deltaz) < 0.5) {
            mode = 1;

        } else if (deltaz > 0.0) {
            mode = 2; // use steering extra pnts
        } else {
            mode = 3; // use riporto extra pnts
        }
        return true;
    }

    // sizes the view rect around the region, anchored at the first section point.
    // inputs:  region (updated geometry), mode, aspectRatio
    // outputs: viewRect
    void updateSlopeBox(long region) {

        // use left point for y considerations
        double ly = NativeLibGdk3geom.Pnt3D_GetY(sectionPnts.get(0));

        // region width and extents above and below the first section point
        double rx = NativeLibGdk3geom.Rect2D_GetURCX(region) - NativeLibGdk3geom.Rect2D_GetLLCX(region);
        // Example: region X 0..8, Y 2..14 and first section Y 10 give rx=8, ryu=4 and ryl=8. In
        // mode 2, dy=1.25*8=10.
        double ryu = NativeLibGdk3geom.Rect2D_GetURCY(region) - ly;
        double ryl = ly - NativeLibGdk3geom.Rect2D_GetLLCY(region);

        double dx = 0.0, dy = 0.0, scale = 1.25;

        // style 1 - HSym, add 100% space in Up and Low directions
        if (mode == 1) {
            // Mode 1 doubles the larger vertical extent instead of adding 25%.
            scale = 2;
        }

        dx = rx;
        dy = scale * Math.max(ryu, ryl);

        computeSlopeRect(dx, dy, NativeLibGdk3geom.Rect2D_GetURCX(region));
    }

    // inputs:   dx, dy - size of window in a rect, mx - right x of the region
    // outputs:  viewRect
    void computeSlopeRect(double dx, double dy, double mx) {


        // match the view aspect ratio
        double slopeRatio = dx / dy;
        // The side that is too short for the view ratio is stretched. Example: dx=8, dy=10 and
        // aspectRatio 2 give ratio 0.8 < 2, so dx becomes 20.
        boolean xFixed = slopeRatio < aspectRatio;

        if (xFixed)
            dx = aspectRatio * dy;
        else
            dy = dx / aspectRatio;

        long slopePnt = sectionPnts.get(0); // point without extras
        double px = NativeLibGdk3geom.Pnt3D_GetX(slopePnt);
        double py = NativeLibGdk3geom.Pnt3D_GetY(slopePnt);

        // fix up bottom, pnt and up space
        double up = 0.0, low = 0.0;
        // The height is split around the first section point: even in mode 1, 80% above in mode 2,
        // 80% below in mode 3. Any other mode would give zero height.
        switch (mode) {
            case 1:
                low = up = 0.50 * dy;
                break;
            case 2:
                up = 0.80 * dy;
                low = 0.20 * dy;
                break;
            case 3:
                up = 0.20 * dy;
                low = 0.80 * dy;
                break;
        }

        // Exact equality means the first section point is the region's right edge (the region was
        // extended to the left), so the rect grows leftward from it. Otherwise it grows rightward
        // from px.
        boolean lefty = px == mx;

        NativeLibGdk3geom.Rect2D_SetLLCX(viewRect, lefty ? px - dx : px);
        NativeLibGdk3geom.Rect2D_SetLLCY(viewRect, py - low);
        NativeLibGdk3geom.Rect2D_SetURCX(viewRect, lefty ? px : px + dx);
        NativeLibGdk3geom.Rect2D_SetURCY(viewRect, py + up);
    }

    // post: rect bounds section, current, intersection and history pnts
    private void fitRectToPoints(long rect) {
        // Bounds start inverted, so the first accepted point sets both its minimum and maximum.
        // expandBounds skips unset points, so an unset current or intersection point does not
        // widen the rect.
        Bounds bounds = new Bounds();
        int numb = sectionPnts.size();
        int i;

        // update min/max on section pnts
        for (i = 0; i < numb; i++) {
            expandBounds(sectionPnts.get(i), bounds);
        }
        // numb is decremented so that it indexes the last section point.
        if (numb > 0) {
            long pnt = NativeLibGdk3geom.Pnt2D_New();
            numb--;
            double deltaX = NativeLibGdk3geom.Pnt3D_GetX(sectionPnts.get(numb)) - NativeLibGdk3geom.Pnt3D_GetX(sectionPnts.get(0));
            // Adds a point 1.5 times the section's X span from the first point, at its height, so
            // the region reaches past the section. Example: X from 0 to 8 gives X = 12.
            NativeLibGdk3geom.Pnt3D_SetX(pnt, NativeLibGdk3geom.Pnt3D_GetX(sectionPnts.get(0)) + deltaX * 3.0 / 2.0);
            NativeLibGdk3geom.Pnt3D_SetY(pnt, NativeLibGdk3geom.Pnt3D_GetY(sectionPnts.get(0)));
            expandBounds(pnt, bounds);
            NativeLibGdk3geom.Pnt2D_Delete(pnt);
        }

        expandBounds(currPnt, bounds);
        expandBounds(intersPnt, bounds);
        for (i = 0; i < histCount; i++) {
            long pnt = histPnts.get(i);
            expandBounds(pnt, bounds);
        }

        NativeLibGdk3geom.Rect2D_SetLLCX(rect, bounds.minX);
        NativeLibGdk3geom.Rect2D_SetLLCY(rect, bounds.minY);
        NativeLibGdk3geom.Rect2D_SetURCX(rect, bounds.maxX);
        NativeLibGdk3geom.Rect2D_SetURCY(rect, bounds.maxY);
    }

    private void expandBounds(long pnt, Bounds rect) {
        double x, y;
        x = NativeLibGdk3geom.Pnt3D_GetX(pnt);
        y = NativeLibGdk3geom.Pnt3D_GetY(pnt);

        if (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y)) {
            return;
        }

        if (x < rect.minX) rect.minX = x;

        if (x > rect.maxX) rect.maxX = x;

        if (y < rect.minY) rect.minY = y;

        if (y > rect.maxY) rect.maxY = y;
    }

    private void pushHistory(long pnt) {
        // Shifts the newest four entries down one slot, dropping slot 4, then copies into slot 0.
        // Example: with histCount 5, copies go 3→4, 2→3, 1→2, 0→1; with histCount 2 they go 1→2,
        // 0→1 and the count becomes 3.
        int count = Math.min(histCount, 4);
        int i;
        for (i = count; i > 0; i--) {
            long target = histPnts.get(i);
            long src = histPnts.get(i - 1);
            NativeLibGdk3geom.Pnt3D_SetX(target, NativeLibGdk3geom.Pnt3D_GetX(src));
            NativeLibGdk3geom.Pnt3D_SetY(target, NativeLibGdk3geom.Pnt3D_GetY(src));
        }
        if (histCount < 5) {
            histCount++;
        }

        // assign picked point to first history des point
        long target = histPnts.get(0);
        // Coordinates are copied, not the handle, so histPnts keeps owning its five native points
        // and the caller keeps pnt.
        NativeLibGdk3geom.Pnt3D_SetX(target, NativeLibGdk3geom.Pnt3D_GetX(pnt));
        NativeLibGdk3geom.Pnt3D_SetY(target, NativeLibGdk3geom.Pnt3D_GetY(pnt));
    }

    /**
     * Plain min/max accumulator used only by fitRectToPoints.
     */
    class Bounds {
        public double minX, minY, maxX, maxY;

        public Bounds() {
            // Starting at the extreme doubles guarantees that the first real coordinate replaces
            // both limits.
            minY = minX = Double.MAX_VALUE;
            maxY = maxX = -Double.MAX_VALUE;
        }
    }

    /* ------------------------------------------------------------------------------------
    Data Helpers
    ------------------------------------------------------------------------------------*/

    private void setSectionPnts(long modine_wrap) {

        // Deletes the old native points, then allocates one new point per wrapper index and has
        // the wrapper fill it, so the list owns every handle it holds.
        int i, size;

        // clear existing region pnts
        size = sectionPnts.size();
        for (i = 0; i < size; i++) {
            NativeLibGdk3geom.Pnt2D_Delete(sectionPnts.get(i));
        }
        sectionPnts.clear();

        // read section pnts
        size = NativeLibGmw3dtpf.ModinePnt_GetNumSectionPnts(modine_wrap);

        for (i = 0; i < size; i++) {
            long pnt = NativeLibGdk3geom.Pnt2D_New();
            NativeLibGmw3dtpf.ModinePnt_GetSectionPnt(modine_wrap, i, pnt);
            sectionPnts.add(pnt);
        }
    }

    private void setCurrPnt(long modine_wrap) {
        double x, y;
        // The wrapper's X and Y are copied into the existing currPnt handle, which is never
        // reallocated.
        x = NativeLibGmw3dtpf.ModinePnt_GetCurrX(modine_wrap);
        y = NativeLibGmw3dtpf.ModinePnt_GetCurrY(modine_wrap);
        NativeLibGdk3geom.Pnt3D_SetX(currPnt, x);
        NativeLibGdk3geom.Pnt3D_SetY(currPnt, y);
    }

    private void setIntersPnts(long modine_wrap) {

        // Fills the existing intersPnt handle in place.
        NativeLibGmw3dtpf.ModinePnt_GetIntersPnt(modine_wrap, intersPnt);
    }

    private void setSterExtraPnts(long modine_wrap) {
        // Same replace-and-refill pattern as setSectionPnts, for the steering chain.
        int i, size;

        // clear existing pnts
        size = sterExtraPnts.size();
        for (i = 0; i < size; i++) {
            NativeLibGdk3geom.Pnt2D_Delete(sterExtraPnts.get(i));
        }
        sterExtraPnts.clear();

        size = NativeLibGmw3dtpf.ModinePnt_GetNumSterExtraPnts(modine_wrap);

        for (i = 0; i < size; i++) {
            long pnt = NativeLibGdk3geom.Pnt2D_New();
            NativeLibGmw3dtpf.ModinePnt_GetSterExtraPnt(modine_wrap, i, pnt);
            sterExtraPnts.add(pnt);
        }
    }

    private void setSterroSlope(long modine_wrap) {
        // The stored value may be the unset marker, in which case drawGraph skips the steering
        // slope line.
        sterroSlope = NativeLibGmw3dtpf.ModinePnt_GetSterroSlope(modine_wrap);
    }

    private void setRipExtraPnts(long modine_wrap) {
        // Same replace-and-refill pattern for the riporto chain; the old native points are deleted
        // first.
        int i, size;

        size = ripExtraPnts.size();
        for (i = 0; i < size; i++) {
            NativeLibGdk3geom.Pnt2D_Delete(ripExtraPnts.get(i));
        }
        ripExtraPnts.clear();

        size = NativeLibGmw3dtpf.ModinePnt_GetNumRipExtraPnts(modine_wrap);

        for (i = 0; i < size; i++) {
            long pnt = NativeLibGdk3geom.Pnt2D_New();
            NativeLibGmw3dtpf.ModinePnt_GetRipExtraPnt(modine_wrap, i, pnt);
            ripExtraPnts.add(pnt);
        }
    }

    private void setRiportoSlope(long modine_wrap) {

        // The stored value may be unset, which hides the riporto slope line and lets the steering
        // chain be drawn in mode 3.
        riportoSlope = NativeLibGmw3dtpf.ModinePnt_GetRiportoSlope(modine_wrap);
    }

    /**
     * The view has no children, so there is nothing to position here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
