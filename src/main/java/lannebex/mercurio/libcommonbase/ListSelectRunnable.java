/*
 * Wraps ListView.setSelection(idx) in a Runnable, so the captured list and index are selected
 * whenever the runnable runs.
 */
package lannebex.mercurio.libcommonbase;

import android.widget.ListView;

class ListSelectRunnable implements Runnable {
    private ListView list;
    private int idx;

    ListSelectRunnable(final ListView list, final int idx) {
        this.list = list;
        this.idx = idx;
    }

    @Override
    public void run() {
        list.setSelection(idx);
    }
}
