/*
 * Draws a preview of a line type inside a Button, reading the dash pattern through native calls
 * with the handles stored by setHandles. onSizeChanged copies the view size into bounds. onDraw
 * fills bounds and passes it, inset, to drawLinetype, which repeats the pattern across the width.
 * In user mode onMeasure rescales the requested size by the application scale factor. It scales
 * margins and padding only on the first pass.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

/**
 * In particolare in JLtypeCtrl viene disegnato il campione del tipo di linea.
 * Eredita dalla classe Button.
 */
public class JLtypeCtrl extends Button {

  protected long dbHandle;
  protected long ltypeHandle;

  protected boolean textScaled = false;
  protected boolean paddingScaled = false;
  /**
   * Integer.MAX_VALUE never equals a real spec size, so the first measure pass always computes
   * both scaled sizes.
   */
  protected int scaledHeight = Integer.MAX_VALUE;
  protected int scaledWidth = Integer.MAX_VALUE;

  /**
   * Placeholder rectangle, replaced by the real view size in onSizeChanged before normal drawing.
   */
  protected RectF bounds = new RectF(0, 0, 10, 10);
  protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected Paint backgroundPaint;
  
  public JLtypeCtrl(Context context, AttributeSet attrs) {
    super(context, attrs);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(Color.BLUE);
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setColor(Color.TRANSPARENT);
  }

  public void setHandles(long dbHandle, long ltypeHandle) {
    this.dbHandle = dbHandle;
    this.ltypeHandle = ltypeHandle;
  }

  /**
   * Disegna la geometria del tipo di linea corrente
   * 
   * @param canvas
   * @param x0 x di partenza
   * @param x1 x di arrivo
   * @param y0 y di partenza (top)
   * @param y1 y di arrivo (down)
   * @param len numero di ripetizioni del pattern nello spazio disponibile
   * @param scale non utilizzato
   */
  protected void drawLinetype(Canvas canvas, float x0, float x1, float y0, float y1, int len, boolean scale) {             
    // Each end is inset by 2 px, so a span of 4 px or less leaves len_px at or below zero and
    // nothing is drawn.
    x0 += 2;   
    x1 -= 2;       
    float len_px = x1 - x0;
    
    if (len_px <= 0) {
      return;
    }    
    
    float y = (y0 + y1) / 2;       
    Paint p = new Paint(); 
    
    p.setStyle(Paint.Style.STROKE);
    p.setColor(Color.BLACK);
    
    int nDash = NativeLibGcd6cden.GcadEng_GetLtypeNoDashes(dbHandle, ltypeHandle);
    if (nDash == 0) {
      // Linea continua            
      canvas.drawLine(x0, y, x1, y, p);
      return;  
    } 
    
    double ltVisLen = NativeLibGcd6cden.GcadEng_GetLtypePatternLen(dbHandle, ltypeHandle);
    // dashK converts pattern units to pixels so the pattern fits len times. With len_px 200, len 2
    // and ltVisLen 20, dashK is 5 and one pattern takes 100 px. With ltVisLen 5, dashK is 20,
    // halved to 10, so the pattern takes 50 px and repeats four times.
    double dashK = len_px / (len * ltVisLen);
    if (ltVisLen < 10)
      dashK /= 2;
    
    // If the average dash would be under one pixel, dashes are indistinguishable, so a solid line
    // is drawn instead.
    if ((float) (ltVisLen * dashK / nDash) < 1.0F)
      canvas.drawLine(x0, y, x1, y, p);
    else {            
      long dash;
      int dashCnt = 0;
      float x00 = x0;
      // x00 marks where the current element starts. Each numeric dash advances x0 by its scaled
      // length, clamped to x1, then moves x00 to the new x0. A positive value draws a segment,
      // zero draws a dot and a negative value leaves a gap.
      while (x0 < x1) {
        dash = NativeLibGcd6cden.GcadEng_GetLtypeDash(dbHandle, ltypeHandle, dashCnt);
        if (NativeLibGcd6cden.GcadEng_LtypeDashIsDouble(dbHandle, dash)) {
          double ldash = NativeLibGcd6cden.GcadEng_LtypeDashGetValue(dbHandle, dash);                    
          x0 += (float) (Math.abs(ldash) * dashK);
          
          if (x0 > x1) {
            x0 = x1;
          }
          
          if (ldash > 0) { // Solid dash      
            canvas.drawLine(x00, y, x0, y, p);
          } else if (ldash == 0.0) { // Point
            canvas.drawPoint(x0, y, p);
          } // Else spazio
          
          x00 = x0;
        }
        
        // Wrapping the index repeats the pattern until the right edge is reached.
        if (++dashCnt == nDash) {
          dashCnt = 0;
        }
      }
    }   
  }
  
  /**
   * Draw the linetype preview
   * 
   * @see android.view.View#onDraw(android.graphics.Canvas)
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);                

    if (isInEditMode()) {
      canvas.drawRect(bounds, fillPaint);
    } else {
      canvas.drawRect(bounds, backgroundPaint);
      // Combined with the 2 px inset in drawLinetype, the line spans from 7 px to width minus 7,
      // centred vertically, with two pattern repetitions.
      drawLinetype(canvas, bounds.left + 5, bounds.right - 5, bounds.top, bounds.bottom, 2, true);
    } 
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  }

  /**
   * Calcola dinamicamente le dimensioni del controllo in base al fattore di
   * scala dell'applicazione
   * 
   * @see android.view.View#onMeasure(int, int)
   */

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // In edit mode or outside user mode, no scaling is applied.
    if (isInEditMode() || !((BaseApplication) getContext().getApplicationContext()).isUserMode()) {
      setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    
    int localWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int localHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    double scaleFactor = 1.0;
    if (!isInEditMode()) {
      scaleFactor = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
    }

    if (localWidth != scaledWidth) {
      scaledWidth = DimensionUtils.scaleMeasureSpec(getResources(), widthMeasureSpec, scaleFactor);
    }
    if (localHeight != scaledHeight) {
      scaledHeight = DimensionUtils.scaleMeasureSpecRounded(getResources(), heightMeasureSpec, scaleFactor);
    }

    // The flags make margins and padding scale once, since repeated measure passes would otherwise
    // compound the factor.
    if (!textScaled) {
      DimensionUtils.scaleMargins(getResources(), this, scaleFactor);
      textScaled = true;
    }

    if (!paddingScaled) {
      DimensionUtils.scalePadding(getResources(), this, scaleFactor);
      paddingScaled = true;
    }

    // When the scaled size is -1, the original spec is kept.
    if (scaledWidth != -1) {
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(scaledWidth, View.MeasureSpec.getMode(widthMeasureSpec));
    }
    if (scaledHeight != -1) {
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.getMode(heightMeasureSpec));
    }

    if (scaledWidth != -1 && scaledHeight != -1) {
      // With scaledWidth 40, padding 4 on every side and scaledHeight 100, w is 40 and h is 48, so
      // the view measures 40 by 48.
      int w = Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), scaledWidth);
      int h = getPaddingBottom() + w + getPaddingTop();
      setMeasuredDimension(w, Math.min(scaledHeight, h)); // height bounded by
                                                          // the width plus the
                                                          // vertical padding
    } else {
      setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Keeps bounds equal to the view area, then calls onSizeUpdated, which does nothing here.
    bounds.set(0f, 0f, w, h);
    onSizeUpdated();
  }

  protected void onSizeUpdated() {
  }
  
  @Override
  protected int getSuggestedMinimumHeight() {
    return 0;
  }

  @Override
  protected int getSuggestedMinimumWidth() {
    return 0;
  }

}
