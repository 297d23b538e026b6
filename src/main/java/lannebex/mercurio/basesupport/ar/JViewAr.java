/*
 * Draws an augmented-reality overlay on a plain View: a white border and outline, an optional
 * direction line, place markers scaled by distance with distance text, red-marker edge guides,
 * optional name boxes, an arrow pointer and text labels. Callers push state through the setters
 * and addMarker, then onDraw renders it all through drawAll. Each draw stores the screen bounds of
 * every marker and label, so findMarkerAt and findLabelAt hit-test taps against where things were
 * last drawn. On its first sizing the view reports its size to the ArController.
 */
package lannebex.mercurio.basesupport.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Collections;

public class JViewAr  extends View {
    /**
     * 0 after clearMarkers, 1 once a red marker is added, 2 after setPointerAngle; only mode 2
     * changes drawing, by adding the arrow pointer.
     */
    private int mode = 0;
    private ArController manager = null;
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private ArrayList<Label> labels = new ArrayList<Label>();
    private boolean drawNames = false;
    /**
     * Distance at which markers are drawn at their smallest; a third of it is the distance at
     * which they reach full bitmap size.
     */
    private double maxDist = 0;
    private Paint strokePaint, framePaint, cornerPaint, distancePaint;
    private Bitmap markerRedBitmap, markerYellowBitmap;
    private Paint labelTextPaint, labelFillPaint, labelBackgroundPaint;
    private Paint titlePaint;
    private Paint crosshairPaint;
    private float pointerAngle;
    private Bitmap arrowBitmap;
    private Matrix arrowMatrix;
    private Path framePath;
    private Paint outlinePaint;
    private Paint directionPaint;
    private int lineStartX;
    private int lineStartY;
    private int lineEndX;
    private int lineEndY;
    /**
     * Thickness in pixels of the white border bars, also used as the inset that keeps labels off
     * the border.
     */
    private final int FRAME = 12;
    private boolean frameHidden;
    /**
     * Extra gap in pixels between a clamped label and the border.
     */
    private final int PADDING = 3;

    public JViewAr(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    
    /**
     * 名前描画設定.
     * @param hidden
     */
    public void setDrawNames(boolean hidden) {
        // True turns on the name box under each marker; the value is stored as given.
        this.drawNames = hidden;
    }
    public void setMaxDist(double hidden) {
        this.maxDist = hidden;
    }
    
    
    public void setManager(ArController manager) {
        this.manager = manager;
    }

    /**
     * リセット
     */
    public void clearMarkers() {
        // Also resets mode to 0, so the arrow pointer stops being drawn until setPointerAngle is
        // called again.
        markers.clear();
        mode = 0;
    }

    /**
     * マーカー追加.
     * isRed：赤マーカーかどうか
     * id：マーカーID
     * x：描画x座標
     * y：描画y座標
     * ar_namedist：表示名
     * dist：現在地からの距離
     */
    public void addMarker(int x, int y, String ar_namedist, double dist, boolean isRed, int id) {
    	// Any red marker switches mode to 1, but a later setPointerAngle still overrides it with
    	// 2.
    	if(isRed) {
    		mode = 1;
    	}
    	//12文字まで.
    	final int len = Math.min(ar_namedist.length(), 12);
    	// ar_namedist must not be null, since length() is called on it; names longer than 12
    	// characters are cut, shorter ones kept whole.
    	final String label = ar_namedist.substring(0, len);
        final Marker marker = new Marker(isRed, id, x, y, label, dist);
        // マーカーを追加.
        markers.add(marker);
    }
    
    /**
     * 到着点マーク描画.
     */
    public void setPointerAngle(float angle) {
        // Setting mode 2 is what makes drawAll draw the arrow; angle is in degrees and is used
        // both to place and to rotate the arrow.
        mode = 2;
        pointerAngle = angle;
    }
    
    /**
     * 方向線の始点と終点を設定.
     */
    public void setLine(int x, int y, int x2, int y2) {
        // Setting both ends to the same point, as the initial all-zero values do, makes drawLine
        // draw nothing.
        lineStartX = x;
        lineStartY = y;
        lineEndX = x2;
        lineEndY = y2;
    }
    
    /**
     * ラベルのテキスト設定.
     */
    public void setLabelText(int id, String text) {
        // Unknown ids are ignored, since findLabel returns null for them.
        Label label = findLabel(id);
        if (label != null) {
            label.text = text;
        }
    }
    
    /**
     * 指定座標にあるラベルのIDを取得.
     */
    public int findLabelAt(float x, float y) {
        // Returns the id of the first label in list order whose last drawn bounds contain the
        // point, or -1; labels not yet drawn have no bounds and never match.
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            Label label = labels.get(i);
            if (label.contains(x, y)) {
                return label.labelId;
            }
        }
        return -1;
    }
    
    /**
     * マーカークリック.
     */
    public int findMarkerAt(float x, float y) {
        // Bounds come from the last draw, where the list was sorted farthest first, so where
        // markers overlap the farthest one under the point is returned; before any draw the result
        // is -1.
        int count = markers.size();
        for (int i = 0; i < count; i++) {
            Marker marker = markers.get(i);
            if (marker.contains(x, y)) {
                return marker.markerId;
            }
        }
        return -1;
    }
    
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (!isInEditMode()) {
            // Only the first sizing from 0x0 is reported, so later resizes do not reach the
            // controller, and nothing is reported if the manager is not set yet.
            if (oldW == 0 && oldH == 0 && manager != null) {
                manager.onViewSizeChanged(w , h);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor only a white fill is drawn, because the paints and bitmaps used by
        // drawAll are created only outside edit mode.
        if (isInEditMode()) {
            canvas.drawColor(Color.WHITE);
        } else {
            drawAll(canvas);
        }
        
    }
    
    private void initPaints() {
        lineStartX = 0;
        lineStartY = 0;
        lineEndX = 0;
        lineEndY = 0;
        
        // Only strokePaint is created in edit mode; every other paint and bitmap stays null there,
        // which is fine because onDraw never calls drawAll in edit mode.
        if (isInEditMode()) {
            // Dummy paints for IDE edit
            strokePaint = new Paint();
            strokePaint.setStyle(Style.FILL);
            strokePaint.setColor(Color.BLACK);
        } else {
            frameHidden = false;
            strokePaint = new Paint();
            strokePaint.setStrokeWidth(2);
            strokePaint.setStyle(Style.STROKE);
            framePaint = new Paint();
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Style.FILL);
            outlinePaint = new Paint();
            // frameHidden was just set to false, so the outline always takes custbtn_blue25 at
            // this point.
            int color = frameHidden ? R.color.color_white : R.color.custbtn_blue25;
            outlinePaint.setColor(getResources().getColor(color));
            outlinePaint.setStyle(Style.STROKE);
            framePath = new Path();
            markerRedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_armarker_red);
            markerYellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_armarker_yellow);
            
            distancePaint = new Paint();
            distancePaint.setStyle(Style.FILL);
            distancePaint.setTextAlign(Paint.Align.CENTER);
            distancePaint.setColor(Color.WHITE);
            
            cornerPaint = new Paint();
            cornerPaint.setColor(Color.RED);
            cornerPaint.setStyle(Style.FILL);
            crosshairPaint = new Paint();
            crosshairPaint.setColor(Color.WHITE);
            crosshairPaint.setStyle(Style.STROKE);
            labelFillPaint = new Paint();
            labelFillPaint.setStyle(Style.FILL_AND_STROKE);
            labelFillPaint.setStrokeWidth(1.5f);
            labelTextPaint = new Paint();
            labelTextPaint.setColor(Color.WHITE);
            labelTextPaint.setTextSize(14);
            labelTextPaint.setTextAlign(Paint.Align.CENTER);
            labelBackgroundPaint = new Paint();
            labelBackgroundPaint.setStyle(Style.FILL);
            titlePaint = new Paint();
            titlePaint.setStyle(Style.STROKE);
            titlePaint.setTextSize(25);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            directionPaint = new Paint();
            directionPaint.setStyle(Paint.Style.STROKE);
            directionPaint.setStrokeWidth(5);
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lcb_rightarrow);
            arrowMatrix = new Matrix();
        }
    }

    private void drawAll(Canvas canvas) {
        drawFrame(canvas);
        drawLine(canvas);
        // Sorts by descending distance, so the nearest markers are drawn last and sit on top of
        // farther ones.
        Collections.sort(markers);
        int markerCount = markers.size();
        for (int i = 0; i < markerCount; i++) {
            Marker marker = markers.get(i);
            drawMarker(canvas, marker);
        }
        // The pointer is drawn after the markers and before the labels, so labels cover it.
        if (mode == 2) {
            drawPointer(canvas, pointerAngle);
        }
        int labelCount = labels.size();
        for (int i = 0; i < labelCount; i++) {
            Label label = labels.get(i);
            drawLabel(canvas, label);
        }
    }
    
    private void drawFrame(Canvas canvas) {
    	final int width = getWidth();
    	final int height = getHeight();

        // Four white bars FRAME pixels thick run along the edges; each one overlaps the bars next
        // to it at the corners.
        if (!frameHidden) {
        	
            // 枠線の描画
            canvas.drawRect(0, 0, width, FRAME, framePaint);//Top
            
            canvas.drawRect(width - FRAME, 0, width, height, framePaint);//Right
            canvas.drawRect(0, height - FRAME, width, height, framePaint);//Bottom
            canvas.drawRect(0, 0, FRAME, height, framePaint);//Left
        }
        //外枠線描画.
        final int maxX = width - 1;
        final int maxY = height - 1;
        // reset leaves the current point at the origin, so the four lineTo calls trace the full
        // outline starting from the top-left corner.
        framePath.reset();
        framePath.lineTo(maxX, 0);
        framePath.lineTo(maxX, maxY);
        framePath.lineTo(0, maxY);
        framePath.lineTo(0, 0);

        canvas.drawPath(framePath, outlinePaint);
    }
    
    //目的地方向の線描画.
    private void drawLine(Canvas canvas) {
    	
    	// A zero-length line is skipped, which covers the state before setLine has ever been
    	// called.
    	if( lineStartX == lineEndX && lineStartY == lineEndY) return;
    	
    	// The line takes the colour of the yellow marker bitmap's centre pixel.
    	final int color = bitmapCenterColor(false);
    	
    	directionPaint.setColor(color);
    	
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, directionPaint);
    }
    
    /**
     * 現在値マーク
     */
    private void drawMarker(Canvas canvas, Marker marker) {
        // Red markers use the red bitmap and the rest use yellow; the bitmap's own width is the
        // full size.
        final Bitmap bitmap = marker.isRed ? markerRedBitmap : markerYellowBitmap;
        final int originalWidth = bitmap.getWidth();
        final int originalHeight = bitmap.getHeight();
        
        final int maxWidth = originalWidth;
        final int minWidth = maxWidth / 3;
        
        final double maxZoom = maxDist;
        
        // fraction is 0 at maxDist and 1 at maxDist/3, so nearer markers come out larger: with
        // maxDist 300, a distance of 200 gives (200-300)/(100-300) = 0.5.
        final double minZoom = maxDist / 3.0f;
        
        final double fraction = fraction(maxZoom, minZoom, marker.distance);
        
        final int newWidth;
        // Beyond maxDist the marker stays at a third of the width, and nearer than maxDist/3 it
        // stays at full width; a 90-pixel bitmap at fraction 0.5 gets 30 + 30 = 60. With maxDist 0
        // the fraction is NaN, every comparison fails, and (int)NaN is 0, so the width is still
        // minWidth.
        if(fraction <= 0){
        	newWidth = minWidth;
        }else if(fraction >= 1){
        	newWidth = maxWidth;
        }else{
        	final int dx = (int)((double)(maxWidth - minWidth) * fraction);
        	newWidth = minWidth + dx;
        }
        
        // Height follows the bitmap's aspect ratio, so a 90x120 bitmap scaled to width 60 becomes
        // 80 high.
        final int newHeight = (int)((double) newWidth * ((double)originalHeight/(double)originalWidth));
        
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        
        // The bitmap is centred on x and its bottom edge sits on y, so the marker's tip points at
        // the spot.
        final float left = marker.x - newWidth / 2;
        final float top = marker.y - newHeight;
        canvas.drawBitmap(scaledBitmap, left, top, strokePaint);
        // The stored bounds are what findMarkerAt tests, so taps match the size actually drawn.
        marker.bounds = new RectF(
        		left, 
        		top, 
        		left + newWidth, 
        		top + newHeight);

        //距離テキスト表示
        String distance = String.valueOf((int) marker.distance) + "m";
        
        // Distance text appears only nearer than maxDist; NaN also fails this test, so no text is
        // drawn then.
        if( fraction > 0){
        	
        	final float textSize;
        	
        	if( fraction >= 1){
        		textSize = 30;
        	}else{
        		// Text size grows from 10 toward 30, for example (int)(0.5 * 20) + 10 = 20; it
        		// jumps to 30 once fraction reaches 1.
        		textSize = (int) (fraction * 20) + 10;
        	}
        	distancePaint.setTextSize(textSize);
            canvas.drawText(distance, marker.x, marker.y-(newHeight/2)-5, distancePaint);
        }

        // The edge guides are drawn only for red markers and only while the border is shown.
        if (!frameHidden && marker.isRed) {
            drawCorners(canvas, marker.x, marker.y);
        }

        if (drawNames) {
        	final int pixel;
        	final int checkX = newWidth / 2;
        	final int checkY = newHeight / 2;
        	
        	// The centre pixel of the scaled bitmap gives the name box its background colour, so
        	// the box matches the marker.
        	pixel = scaledBitmap.getPixel(checkX, checkY);
        	
            drawLabelBox(canvas, marker.x, marker.y, marker.name, pixel);
        }
    }
    
    //現在地名表示
    private void drawLabelBox(Canvas canvas, int x, int y, String text, int backgroundArgb) {
        // The box is 100 by 20 pixels, centred on x and hanging below y; text is centred with its
        // baseline 15 pixels down.
        labelFillPaint.setColor(backgroundArgb);
        canvas.drawRoundRect(new RectF(x-50, y, x+50, y+20), 5, 5, labelFillPaint);
        canvas.drawText(text, x, y+15, labelTextPaint);
    }

    /**
     * Draws 10-pixel rounded tabs 50 pixels long on all four edges, lined up with the marker's row
     * and column, each with a white tick pointing toward it.
     */
    private void drawCorners(Canvas canvas, int x, int y) {
        int width = getWidth();
        int height = getHeight();
        //左
        float topY = y-25;
        float bottomY = y+25;
        canvas.drawRoundRect(new RectF(0, topY, 10, bottomY), 5, 5, cornerPaint);//Left
        
        //上
        float leftX = x-25;
        float rightX = x+25;
        canvas.drawRoundRect(new RectF(leftX, 0, rightX, 10), 5, 5, cornerPaint);//Top
        
        //右
        float edgeLeftX = width-10;
        float edgeRightX = width;
        canvas.drawRoundRect(new RectF(edgeLeftX, topY, edgeRightX, bottomY), 5, 5, cornerPaint); //Right
        
        //下
        topY = height-10;
        bottomY = height;
        canvas.drawRoundRect(new RectF(leftX, topY, rightX, bottomY), 5, 5, cornerPaint);//Bottom
        
        //十字線
        canvas.drawLine(0, y, 10, y, crosshairPaint);//Left
        
        canvas.drawLine(x, 0, x, 10, crosshairPaint);//Top
        
        canvas.drawLine(edgeLeftX, y, edgeRightX, y, crosshairPaint);//Right
        
        // topY and bottomY now hold the bottom edge values, so this tick spans the bottom tab.
        canvas.drawLine(x, topY, x, bottomY, crosshairPaint);//Bottom
    }
    
    /**
     * 到着ポイント描画.
     */
    private void drawPointer(Canvas canvas, float angle) {
        // The arrow is placed on a rectangle inset 100 pixels from each edge and centred on the
        // view.
        final int borderDistanceX = getWidth() / 2 - 100;
        final int borderDistanceY = getHeight() / 2 - 100;
        
        final int centerx = (getWidth() / 2);
        final int centery = (getHeight() / 2);
        
        // First assumes the arrow sits on the left or right side of that rectangle: y offset =
        // half-width * tan(angle).
        int newY = (int) (borderDistanceX * Math.tan(Math.toRadians(angle)));
        
        int newX = borderDistanceX;
        
        // If that y stays inside the rectangle, a left or right side is right; for example width
        // 1000 and height 600 give 400 and 200, and angle 0 lands at (900, 300).
        if (Math.abs(newY) < borderDistanceY) {
            if (angle > 90 && angle < 270) {
                newY = -newY;
            }
            if (!(angle < 90 || angle > 270)) {
                newX = -newX;
            }
        } else {
            // Otherwise the arrow goes to the bottom side for angles under 180 and the top side
            // for the rest, since screen y grows downward; angle 90 gives (500, 500) in the
            // example.
            if (angle < 180) {
                newY = borderDistanceY;
            } else {
                newY = -borderDistanceY;
            }
            // On the top or bottom side x = half-height / tan(angle), flipped for angles over 180.
            newX = (int) (borderDistanceY / Math.tan(Math.toRadians(angle)));
            if (angle > 180) {
                newX = -newX;
            }
        }
        // The offsets are made relative to the view centre only now, after the side and sign have
        // been chosen.
        newX = centerx + newX;
        newY = centery + newY;
        arrowMatrix.reset();
        arrowMatrix.setTranslate(newX, newY);
        // The bitmap is translated to the point and turned by angle around it, so its top-left
        // corner sits on the computed spot.
        arrowMatrix.postRotate(angle, newX, newY);
        
        strokePaint.setFilterBitmap(true);
        
        canvas.drawBitmap(arrowBitmap, arrowMatrix, strokePaint);
    }
    
    /*
     * 現在地マークの名前描画.
     */
    private void drawLabel(Canvas canvas, Label label) {
    	int width = getWidth();
    	int height = getHeight();
    	
    	final int offsetX = FRAME;
    	final int offsetY = FRAME;
    	
    	/* label center position (X) */
    	int x = (int) (width * label.xRatio);
    	
    	/* label center position (Y) */
    	int y = (int) (height * label.yRatio);
    	
    	// Limits keep the label centre far enough in that the whole box stays inside the border
    	// plus PADDING: width 480 and label width 100 give x between 65 and 415.
    	final int posMaxX = width - (label.width / 2) - offsetX - PADDING;
    	final int posMaxY = height - (label.height / 2) - offsetY - PADDING;
    	final int posMinX = (label.width / 2) + offsetX + PADDING;
    	final int posMinY = (label.height / 2) + offsetY + PADDING;
    	
        // Clamps the ratio-based position, so xRatio 0.95 on width 480 (x = 456) ends up at 415.
        x = Math.max(Math.min(x, posMaxX), posMinX);
        y = Math.max(Math.min(y, posMaxY), posMinY);

        int left = x - label.width / 2;
        int right = x + label.width / 2;
        int top = y - label.height / 2;
        int bottom = y + label.height / 2;
        
        //ラベル領域の領域保持.
        label.bounds = new RectF(left, top, right, bottom);
        
        // A black fill at alpha 100 out of 255 lets the camera view show through behind the text.
        labelBackgroundPaint.setColor(Color.BLACK);
        labelBackgroundPaint.setAlpha(100);
        canvas.drawRoundRect(label.bounds, 5, 5, labelBackgroundPaint);
        
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(label.textSize);
        // Adding a third of the text size to the baseline roughly centres the text on y.
        canvas.drawText(label.text, x, y + label.textSize / 3, titlePaint);
    }

    /**
     * The view has no children, so there is nothing to lay out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { }
    
    /**
     * A text label placed by fractions of the view size; width and height are in pixels, and
     * bounds stay null until its first draw.
     */
    class Label {
        String text;
        double xRatio;
        double yRatio;
        int width;
        int height;
        RectF bounds;
        int textSize;
        int labelId;
        /**
         * False until the label has been drawn once and has bounds.
         */
        public boolean contains(float x, float y) {
            if (bounds == null) {
                return false;
            }
            return bounds.contains(x, y);
        }
    }
    
    //場所の距離表現.
    class Marker implements Comparable<Object>{
        /**
         * A marker's screen position, display name, id and distance; bounds are filled in by
         * drawMarker.
         */
        boolean isRed;
        int x;
        int y;
        String name;
        int markerId;
        double distance;
        RectF bounds;
        
        /**
         * Casts without checking, so comparing against anything but a Marker throws
         * ClassCastException.
         */
        public int compareTo(Object other) {
            return this.compareDistance((Marker)other);
        }
        public Marker(boolean red, 
        		int id, 
        		int x, 
        		int y, 
        		String name, 
        		double distance) {
        	
            this.isRed = red;
            this.markerId = id;
            this.x = x;
            this.y = y;
            this.name = name;
            this.distance = distance;
            this.bounds = null;
        }
        
        /**
         * Reversed order: the farther marker counts as smaller, so sorting puts the farthest first
         * and equal distances compare as 0.
         */
        public int compareDistance(Marker point) {
            return (this.distance > point.distance) ?
                -1
            :
                (
                	(this.distance < point.distance) ? 
                		1 
                	: 
                		0
                );
        }
        
        //クリック判定領域.
        public boolean contains(float x, float y) {
            if (bounds == null) {
                return false;
            }
            return bounds.contains(x, y);
        }
    }
    
    /**
     * Returns the ARGB colour of the centre pixel of the red or yellow marker bitmap.
     */
    private int bitmapCenterColor(boolean isRed){
    	
    	final Bitmap bitmap;
    	
    	if(isRed){
    		bitmap = markerRedBitmap;
    	}else{
    		bitmap = markerYellowBitmap;
    	}
    	
    	final int x = bitmap.getWidth()/2;
    	final int y = bitmap.getHeight()/2;
    	return bitmap.getPixel(x, y);
    }
    
    /**
     * Linear search that returns the first label with the id, or null if none has it.
     */
    private Label findLabel(int id) {
        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.get(i);
            if (label.labelId == id) {
                return label;
            }
        }
        return null;
    }
    
    /**
     * Gives where value lies between start (0) and end (1), extending beyond that range on either
     * side; equal start and end divide by zero and give NaN or infinity.
     */
    private double fraction(double start, double end, double value){
    	return (value - start)/ (end - start);
    }
}
