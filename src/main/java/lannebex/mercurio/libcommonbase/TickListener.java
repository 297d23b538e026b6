/*
 * Single-method callback that is invoked once for each tick.
 */
package lannebex.mercurio.libcommonbase;

public interface TickListener {
    void onTick();
}
