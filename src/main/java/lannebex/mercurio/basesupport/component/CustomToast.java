/*
 * Builds toasts from an inflated custom layout instead of the default toast view, with an optional
 * icon. Every public factory goes through one of two builders. buildToast takes a string resource
 * id, and buildTextToast takes literal text. The factories choose one of two layouts and an icon
 * drawable, where an icon id of 0 leaves the image view as the layout defines it. The plain
 * variants pass 0 for that reason. Callers must call show() on the returned Toast.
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


public class CustomToast {
    /**
     * The inflated layout must contain views with ids custom_toast_text and custom_toast_image. A
     * messageId of 0 skips setText, so the layout's own text stays. A nonzero iconId makes the
     * image visible, sets its right margin to 20 raw pixels to space it from the text, and loads
     * the drawable. The image's layout params must be MarginLayoutParams, or the cast throws.
     */
    protected static Toast buildToast(int resId, Context context, int messageId, int duration, int iconId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the Toast, not a view hierarchy, hosts it.
        View layout = inflater.inflate(resId, null);

        TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
        if (messageId != 0) {
            text.setText(messageId);
        }

        if (iconId != 0) {
            ImageView image = (ImageView) layout.findViewById(R.id.custom_toast_image);
            image.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
            params.rightMargin = 20 ;
            image.setLayoutParams(params);
            image.setImageResource(iconId);
        }

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Works like buildToast, but it always sets the given text and leaves the icon's margin as the
     * layout defines it.
     */
    protected static Toast buildTextToast(int resId, Context context, CharSequence message, int duration, int iconId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(resId, null);

        TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
        text.setText(message);

        if (iconId != 0) {
            ImageView image = (ImageView) layout.findViewById(R.id.custom_toast_image);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(iconId);
        }

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);

        return toast;
    }

    public static Toast makeToast(Context context, int messageId, int duration, int iconId) {
        return buildToast(R.layout.lbs_custom_toast, context, messageId, duration, iconId);
    }

    /**
     * Uses the lbs_custom_toast_cad layout, which must carry the same two view ids.
     */
    public static Toast makeCadToast(Context context, int messageId, int duration, int iconId) {
        return buildToast(R.layout.lbs_custom_toast_cad, context, messageId, duration, iconId);
    }

    public static Toast makeTextToast(Context context, CharSequence message, int duration, int iconId) {
        return buildTextToast(R.layout.lbs_custom_toast, context, message, duration, iconId);
    }

    public static Toast makeToastPlain(Context context, int messageId, int duration) {
        return makeToast(context, messageId, duration, 0);
    }

    public static Toast makeCadToastPlain(Context context, int messageId, int duration) {
        return makeCadToast(context, messageId, duration, 0);
    }

    public static Toast makeTextToastPlain(Context context, CharSequence message, int duration) {
        return makeTextToast(context, message, duration, 0);
    }

    /**
     * The info and error variants differ only in the drawable passed as iconId.
     */
    public static Toast makeInfoToast(Context context, int messageId, int duration) {
        return makeToast(context, messageId, duration, R.drawable.mer_info);
    }

    public static Toast makeInfoTextToast(Context context, CharSequence message, int duration) {
        return makeTextToast(context, message, duration, R.drawable.mer_info);
    }

    public static Toast makeErrorToast(Context context, int messageId, int duration) {
        return makeToast(context, messageId, duration, R.drawable.mer_err);
    }

    public static Toast makeErrorTextToast(Context context, CharSequence message, int duration) {
        return makeTextToast(context, message, duration, R.drawable.mer_err);
    }
}
