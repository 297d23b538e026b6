/*
 * A small generic list of listeners that can be appended to and visited in insertion order.
 */
package lannebex.mercurio.basesupport;

import java.util.ArrayList;
import java.util.List;

class ItemList<L> {
    private List<L> items = new ArrayList<L>();

    public void add(L listener) {
        items.add(listener);
    }

    public void forEachItem(Visitor<L> visitor) {
        // Visiting a copy lets a visitor add items during the loop without a
        // ConcurrentModificationException; the new items are reached on the next pass.
        List<L> copy = new ArrayList<L>(items);

        for (L listener : copy) {
            visitor.accept(listener);
        }
    }

    public List<L> getItems() {
    	return items;
    }

    public interface Visitor<L> {

        public void accept(L listener);
    }
}
