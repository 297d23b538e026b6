package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.ItemListAdapter;

/**
 * Runnable che richiama l'adapter indicato con indice e valore memorizzati
 */
class DeferredCallTask implements Runnable {
    /**
     * Runnable that calls setItemEnabled later, using the adapter, index and checked value
     * captured when it was constructed.
     */
    private ItemListAdapter handler;
    private int index;
    private boolean checked;

    DeferredCallTask(ItemListAdapter h, int i, boolean c) {
        handler = h; // Gestore da richiamare
        index = i; // Indice dell'elemento
        checked = c; // Valore da impostare
    }

    @Override
    public void run() {
        handler.setItemEnabled(index, checked);
    }
}
