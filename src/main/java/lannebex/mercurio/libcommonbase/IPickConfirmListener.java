package lannebex.mercurio.libcommonbase;

/**
 *
 * This interface defines the function
 *
 * void onIncreaseNumPnts()
 *
 */


public interface IPickConfirmListener {
    /**
     * Takes no arguments, so implementers must keep any point count themselves.
     */
    void onIncreaseNumPnts();
}
