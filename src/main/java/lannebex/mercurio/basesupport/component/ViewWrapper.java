/*
 * Base holder that keeps a page view for subclasses to reach through view.
 */
package lannebex.mercurio.basesupport.component;

import android.view.View;

public class ViewWrapper {
    protected View view;

    public ViewWrapper(View view) {
        this.view = view;
    }
}
