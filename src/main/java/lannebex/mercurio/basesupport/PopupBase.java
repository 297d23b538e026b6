/*
 * Wraps a PopupWindow with a content view, an optional background and a width cap. The constructor
 * creates the window, makes outside touches dismiss it and gets the window manager. Subclasses set
 * a content view and call applyLayout before showing, and they can override onPrepare to adjust
 * things just before the layout is applied. The width used is the display width, capped at
 * maxWidth.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import lannebex.mercurio.basesupport.component.DimensionUtils;

public class PopupBase {
	//++ Private Data
	protected Context context;
    protected WindowManager windowManager;
    protected PopupWindow popupWindow;
    protected Drawable background = null;
    protected View contentView;
    protected int maxWidth;

    //++ Constructor
	public PopupBase(Context context) {
		this.context = context;

		//-- Create component
        popupWindow = new PopupWindow(context);

        //-- Set callbacks
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches reach this interceptor only because applyLayout enables outside
                // touch; returning true consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }

        });

        //-- Assign sane defaults
        maxWidth = 600;

        //-- Get Window manager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void setMaxWidthRes(int resId) {
		BaseApplication globalContext = (BaseApplication)context.getApplicationContext();
		// Reads the app-wide scale factor, which is -1.0 unless user mode is on; a content view
		// must already be set, because the resources come from it.
		double scaleFactor = globalContext.getScaleFactor();
        maxWidth = DimensionUtils.scaleDimension(popupWindow.getContentView().getResources(), resId, scaleFactor);
	}

    //++ Prepare the popup window for display
    protected void applyLayout() {
        //-- Check the contentView
        if (contentView == null) {
            // Subclasses must call setContentView before applyLayout.
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        //-- Allow programmatic changes
        onPrepare();

        //-- Change background
        if (background == null) {
            // When no background is given, an empty BitmapDrawable is set, so the window always
            // has a background.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        else {
            popupWindow.setBackgroundDrawable(background);
        }

        //-- Limit the width to the display width
        int width = windowManager.getDefaultDisplay().getWidth();
        // A 1080-pixel display with maxWidth 600 gives a width of 600, while a 480-pixel display
        // gives 480.
        if (width >= maxWidth) {
            width = maxWidth;
        }

        //-- Setup popup window
        popupWindow.setWidth(width);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    //++ Dismiss the popup window.
    public void dismiss() {
        popupWindow.dismiss();
    }

    //++ Overridable Callbacks
    protected void onPrepare() {}
    protected void onDismiss() {}
}
