/*
 * Common base for pages hosted by the JDlgEgnDis activity. It keeps the inflater and container,
 * casts the owning activity to the host, converts engine colour indexes to Android ARGB values,
 * and greys out views. Requests to disable views made before the fragment has a view are queued
 * and replayed in onViewCreated.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

public class DisPageBase extends BaseFragment  {
    protected JDlgEgnDis host;
    int pageIndex;
    boolean initialized;
    boolean visibleFlag;
    boolean enabledFlag;
    LayoutInflater inflater;
    ViewGroup container;
    // Ids passed to disableViews from onCreateView, before the page has its view.
    private final ArrayList<int[]> pendingViewIds = new ArrayList<int[]>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Throws ClassCastException if the activity is not a JDlgEgnDis. setHost lets a caller
        // assign the host directly instead.
        host = (JDlgEgnDis) getActivity();
        return result;
    }

    public void setHost(JDlgEgnDis dlg) {
        host = dlg;
    }

    /**
     * The byte red() takes from bits 16–23 lands in bits 0–7, blue() does the reverse, and alpha
     * is full. For example, colorRef 0x00112233 becomes 0xff332211.
     */
    protected int toArgb(long hCadEng, short aci) {
        // i colori 0 e 256 vengono letti come 255
        int colorRef = NativeLibGcd6cden.GcadEng_GetColorRef(hCadEng, aci == 0 || aci == 256 ? (short) 0xff : aci);
        int r = red(colorRef);
        int g = green(colorRef);
        int b = blue(colorRef);
        int argb = 0xff000000;
        argb |= b << 16;
        argb |= g << 8;
        argb |= r;
        return argb;
    }

    /**
     * With no view yet, the first nViews ids are copied and queued. With a view, each id must
     * resolve inside it, because findViewById returns null for an unknown id and the setEnabled
     * call would then throw.
     */
    protected void disableViews(int theFragmentLayout, int nViews, int[] viewIds) {
        View rootView = getView();
        if (rootView == null) {
            pendingViewIds.add(Arrays.copyOf(viewIds, nViews));
            return;
        }
        for(int i = 0 ; i < nViews; i++ ) {
            View v = rootView.findViewById(viewIds[i]);
            v.setEnabled(false);
            // Disabled views are also drawn at 30% opacity.
            v.setAlpha(0.3F);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each queued batch is applied through the id-based overload, and then the queue is
        // emptied.
        for (int[] ids : pendingViewIds)
            disableViews(0, ids.length, ids);
        pendingViewIds.clear();
    }

    protected void disableViews(int theFragmentLayout, int nViews, View[] viewsToDisable) {
        for(int i = 0 ; i < nViews; i++ ) {
            View v = viewsToDisable[i];
            v.setEnabled(false);
            v.setAlpha(0.3F);
        }
    }
    int red(int colorRef) {
        return (colorRef & 0x00ff0000) >> 16;
    }

    int green(int colorRef) {
        return (colorRef & 0x0000ff00) >> 8;
    }

    int blue(int colorRef) {
        return (colorRef & 0x000000ff);
    }
}
