/*
 * Instrument control that overrides nothing, so it keeps all base behaviour.
 */
package lannebex.mercurio.topbase;

public class BasicControl extends InstrumentControl {

	public BasicControl(long iStHandle) {
		super(iStHandle);
	}

}
