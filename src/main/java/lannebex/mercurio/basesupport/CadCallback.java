/*
 * Single callback that marks the start of a two-finger gesture.
 */
package lannebex.mercurio.basesupport;

/**
 * Told by JMercurioCADFragment when a two-finger gesture starts on the CAD view.
 */
public interface CadCallback
{
	void onGestureStart();
}
