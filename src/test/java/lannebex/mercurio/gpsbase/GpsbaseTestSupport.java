package lannebex.mercurio.gpsbase;

import android.widget.TextView;

import lannebex.mercurio.main.R;

import org.robolectric.shadows.ShadowToast;

/** What the gpsbase tests share: the text of the last toast the app's CustomToast showed. */
final class GpsbaseTestSupport {
    private GpsbaseTestSupport() {}

    static String lastToast() {
        if (ShadowToast.getLatestToast() == null)
            return null;
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }
}
