/*
 * Builds Toasts from a custom layout rather than the platform default. Each public factory picks a
 * layout (lbs_custom_toast, or lbs_custom_toast_cad for the Cad variants) and an optional icon,
 * then delegates to one of two doMakeText overloads. Those overloads inflate the layout, fill the
 * custom_toast_text view and, when the image id is non-zero, show custom_toast_image with that
 * drawable. An image id of 0 means no icon, and the Info and Err variants pass fixed drawables.
 * Toasts are returned without being shown.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.main.R;

public class GToast
{
	protected static Toast doMakeText(int a_iToastResID, Context context, int resId, int duration, int a_iImageResID) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The null root means the layout's own root layout attributes are not applied; the Toast
	    // window hosts the view.
	    View layout = inflater.inflate(a_iToastResID, null);

	    TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
	    // A resId of 0 keeps whatever text the layout defines.
	    if(resId != 0)
	    	text.setText(resId);

	    // The image view is made visible only here; with an id of 0 it keeps the visibility the
	    // layout gives it.
	    if(a_iImageResID != 0)
	    {
	    	ImageView imageView = (ImageView) layout.findViewById(R.id.custom_toast_image);
	        imageView.setVisibility(View.VISIBLE);
	        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
    		// The value 20 is raw pixels, not passed through getPixelFromDp, so the gap shrinks on
    		// denser screens.
    		lp.rightMargin = 20;
    		imageView.setLayoutParams(lp);

	        imageView.setImageResource(a_iImageResID);
	    }
	    
	    Toast toast = new Toast(context);
	    toast.setView(layout);
	    toast.setDuration(duration);

	    return toast;
	}
	
	/**
	 * Unlike the resource-id overload, the text is always set, and the image gets no extra right
	 * margin.
	 */
	protected static Toast doMakeText(int a_iToastResID, Context context, CharSequence text, int duration, int a_iImageResID) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(a_iToastResID, null);

	    TextView textView = (TextView) layout.findViewById(R.id.custom_toast_text);
	    textView.setText(text);

	    if(a_iImageResID != 0)
	    {
	    	ImageView imageView = (ImageView) layout.findViewById(R.id.custom_toast_image);
	        imageView.setVisibility(View.VISIBLE);

	        imageView.setImageResource(a_iImageResID);
	    }
	    
	    Toast toast = new Toast(context);
	    toast.setView(layout);
	    toast.setDuration(duration);

	    return toast;
	}
	
	public static Toast makeText(Context context, int resId, int duration, int a_iImageResID) 
	{
	    return doMakeText(R.layout.lbs_custom_toast, context, resId, duration, a_iImageResID);
	}
	
	/**
	 * Same as makeText but built on the lbs_custom_toast_cad layout.
	 */
	public static Toast makeTextCad(Context context, int resId, int duration, int a_iImageResID) 
	{
	    return doMakeText(R.layout.lbs_custom_toast_cad, context, resId, duration, a_iImageResID);
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration, int a_iImageResID) 
	{
	    return doMakeText(R.layout.lbs_custom_toast, context, text, duration, a_iImageResID);
	}
	
	
	/**
	 * The overloads without an image id pass 0, so their toasts show no icon.
	 */
	public static Toast makeText(Context context, int resId, int duration)
	{
	    return makeText(context, resId, duration, 0);
	}
	
	public static Toast makeTextCad(Context context, int resId, int duration)
	{
	    return makeTextCad(context, resId, duration, 0);
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration) 
	{
	    return makeText(context, text, duration, 0);
	}
	    
	/**
	 * Make a standard toast with an info symbol
	 * Duration of LENGTH_XXX
	 * @param context The context.
	 * @param resId The resource id of the text message.
	 * @param duration Time for display
	 *
	 */
	public static Toast makeTextInfo(Context context, int resId,
	                                 int duration)
	{
	    return makeText(context, resId, duration, R.drawable.mer_info);
	}

	/**
	 * CharSequence form of makeTextInfo, for text that is not a string resource.
	 */
	public static Toast makeTextInfo(Context context, CharSequence text,
	                                 int duration)
	{
	    return makeText(context, text, duration, R.drawable.mer_info);
	}
	    
	/**
	 * Make a standard toast with an error symbol
	 * Duration of LENGTH_XXX
	 * @param context The context.
	 * @param resId The resource id of the text message.
	 * @param duration Time for display
	 *
	 */
	public static Toast makeTextErr(Context context, int resId,
	                                int duration)
	{
	    return makeText(context, resId, duration, R.drawable.mer_err);
	}

	/**
	 * CharSequence form of makeTextErr.
	 */
	public static Toast makeTextErr(Context context, CharSequence text,
	                                int duration)
	{
	    return makeText(context, text, duration, R.drawable.mer_err);
	}
}
