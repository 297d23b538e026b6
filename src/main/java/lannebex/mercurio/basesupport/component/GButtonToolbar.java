/*
 * Toolbar button with a custom background, scaled padding of 8 on every side, and a toast shown
 * beside it on long press. A toast is built only when the second constructor receives a nonzero
 * string resource; the inflation constructor sets none. Measurement follows the shared scaled
 * path. setStateDrawable swaps a left icon between a normal and an active resource while keeping
 * the activated state in step.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

public class GButtonToolbar extends Button implements View.OnLongClickListener



{
    protected boolean scaleApplied = false;
    protected boolean styleApplied = false;

    protected int cachedHeight = Integer.MAX_VALUE;
    protected int cachedWidth = Integer.MAX_VALUE;

    /**
     * A value of 0 means no toast. Any other value is the string resource used to build toast, and
     * onLongClick relies on toast being non-null in that case.
     */
    protected int toastTextRes;
    protected Toast toast;



    public GButtonToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        toastTextRes = 0;

        // initToolbar reads toastTextRes, so the field must be assigned before this call.
        initToolbar(context);
    }



    public GButtonToolbar(Context context, int toastTextRes)
    {
        super(context);

        this.toastTextRes = toastTextRes;

        initToolbar(context);
    }



    protected void initToolbar(Context context)
    {
        // Both branches apply the same drawable: API 16 and later use setBackground, and earlier
        // versions use setBackgroundResource.
        int buildVersion = android.os.Build.VERSION.SDK_INT;

        if (buildVersion >= Build.VERSION_CODES.JELLY_BEAN)
        {
            setBackground_afterJellyBean(context);
        }
        else
        {
            applyDefaultBackground();
        }

        // The value 8 goes through scaleDimension for each side, so the padding follows the
        // application scale factor.
        int defaultPadding = 8;

        setPadding(scaleDimension(defaultPadding), scaleDimension(defaultPadding),
                scaleDimension(defaultPadding), scaleDimension(defaultPadding));


        if (toastTextRes != 0)
        {
            this.toast = CustomToast.makeCadToastPlain(context, toastTextRes, Toast.LENGTH_LONG);
        }

        // The view is its own long-click listener, so every long press reaches onLongClick.
        setOnLongClickListener(this);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if ((isInEditMode() == true) || (((BaseApplication)getContext().getApplicationContext()).isUserMode() == false))
        {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        double scale = 1.0d;

        if (isInEditMode() == false)
        {
            scale = ((BaseApplication)getContext().getApplicationContext()).getScaleFactor();
        }

        if (widthSpecSize != cachedWidth)
        {
            cachedWidth = DimensionUtils.scaleMeasureSpec(getResources(), widthMeasureSpec, scale);
        }

        if (heightSpecSize != cachedHeight)
        {
            cachedHeight = DimensionUtils.scaleMeasureSpecRounded(getResources(), heightMeasureSpec, scale);
        }

        if (scaleApplied == false)
        {
            DimensionUtils.scaleMargins(getResources(), this, scale);

            scaleApplied = true;
        }

        if (styleApplied == false)
        {
            DimensionUtils.scalePadding(getResources(), this, scale);

            styleApplied = true;
        }

        // -1 leaves the dimension to the superclass measurement
        if (cachedWidth != -1)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(cachedWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        if (cachedHeight != -1)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        if ((cachedWidth == -1) || (cachedHeight == -1))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }



    @Override
    public void setActivated(boolean activated)
    {
        super.setActivated(activated);
    }



    /**
     * Picks idActive when activated and idNormal otherwise, and sets it as the left compound
     * drawable at its intrinsic size. The padding is then set again to the same scaled 8 on each
     * side.
     */
    public void setStateDrawable(boolean activated, int idNormal, int idActive)
    {
        setActivated(activated);

        int drawableRes = activated ? idActive : idNormal;
        Drawable drawable = getResources().getDrawable(drawableRes);

        super.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        int defaultPadding = 8;

        setPadding(scaleDimension(defaultPadding), scaleDimension(defaultPadding),
                scaleDimension(defaultPadding), scaleDimension(defaultPadding));
    }



    /**
     * Uses scale 1.0 in edit mode, where the application object is not cast, and the application
     * factor otherwise.
     */
    protected int scaleDimension(int originalDimension)
    {
        double scale = 1.0d;

        if (isInEditMode() == false)
        {
            scale = ((BaseApplication)getContext().getApplicationContext()).getScaleFactor();
        }

        return DimensionUtils.scaleDimension(getResources(), originalDimension, scale);
    }



    @Override
    public boolean onLongClick(View v)
    {
        // Places the toast's top-left corner 5 pixels right of the view and about half a view
        // height above its top. Example: a 40 by 40 view at screen position (100, 200) gives x =
        // 100 + 5 + 40 = 145 and y = (int)(200 - 20) + 2 = 182.
        if (this.toastTextRes != 0)
        {
            int[] coord = new int[2];
            getLocationOnScreen(coord);

            this.toast.setGravity(Gravity.TOP | Gravity.LEFT,
                    coord[0] + 5 + v.getWidth(),
                    (int)(coord[1] - 0.5 * v.getHeight()) + 2);

            this.toast.show();
        }

        // Returns true even when there is no toast, so the long press is always consumed.
        return true;
    }



    /**
     * setBackground exists only from API 16, hence the target annotation, and getDrawable without
     * a theme is deprecated.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @SuppressWarnings("deprecation")
    private void setBackground_afterJellyBean(Context context)
    {
        setBackground(context.getResources().getDrawable(R.drawable.lbs_custom_button_toolbar));
    }



    private void applyDefaultBackground()
    {
        setBackgroundResource(R.drawable.lbs_custom_button_toolbar);
    }
}
