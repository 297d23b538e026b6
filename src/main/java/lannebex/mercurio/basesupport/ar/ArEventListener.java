/*
 * Callback pair that keeps taps on numbered point markers apart from taps on id-labelled buttons.
 */
package lannebex.mercurio.basesupport.ar;

/**
 * Told by ArController2 when the user taps a point marker (its index) or a label button (its id).
 */
public interface ArEventListener
{
	void onMarkerClicked(int index);

	void onLabelClicked(int id);
}
