/*
 * Extends EditText so that subclasses get one hook, onActivated(), which runs when the enabled
 * field gains focus and again on each touch-down while it already has focus. Construction finds
 * the hosting Activity in the context chain and stores it in the activity field. It also applies
 * the selector background and sets a scaled pixel text size. Both event handlers check
 * handlerEnabled, which setup() turns on, before calling the hook.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;

/**
 * The GEditActivityText detects touch-down and focus gain on a single Edit control;
 * derived classes can use onActivated() to specialize behavior
 */

public class GEditActivityText extends EditText {

    Activity activity = null;
    private boolean handlerEnabled = false;

    public GEditActivityText(Context context) {
        super(context);
        setup();
    }

    public GEditActivityText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Walks down the ContextWrapper chain and stops at the first Activity. An Activity is itself a
     * ContextWrapper, so the Activity test must come before unwrapping. Returns null for a chain
     * with no Activity, such as an application context.
     */
    private Activity getActivity() {
        Context context = getContext();
        while(context instanceof ContextWrapper) {
            if(context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * setup() is overridable and runs inside the constructor chain, before subclass field
     * initializers. An override must not rely on subclass fields, and any subclass field with an
     * initializer is reset after it returns.
     */
    protected void setup() {
        handlerEnabled = true;
        setActivity(getActivity());

        this.setBackgroundResource(R.drawable.lbs_edit_selector);
        // set the text size scaled
        double dScaleFactor = 1;
        // The layout editor skips the application lookup and cast, so the scale stays 1.
        if(!isInEditMode()) {
            BaseApplication baseApplication = (BaseApplication) getContext().getApplicationContext();
            dScaleFactor = baseApplication.getScaleFactor();
        }

        // The size is set in raw pixels from scaleDimension on a base of 20, so it is not scaled
        // again by the system's sp font scaling.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(this.getResources(), 20, dScaleFactor));
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        if(handlerEnabled) {
            // Only a touch-down on a field that already has focus fires the hook here; the tap
            // that first focuses a field is handled by onFocusChanged instead.
            if(this.isFocused() && this.isEnabled()) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onActivated();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
            }
        }

        // The event always goes on to the base filter, so activation never blocks or consumes
        // touches.
        return super.onFilterTouchEventForSecurity(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // This runs after the base handling, so focus state is already updated. A disabled field
        // that gains focus does not activate.
        if (this.handlerEnabled) {
            if(gainFocus) {
                if(this.isEnabled()) {
                    onActivated();
                }
            }
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Fires when the view is activated by manual input
     */
    public void onActivated() {

    }
}
