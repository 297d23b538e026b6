/*
 * Single argument-free callback that asks the implementer to enable its buttons.
 */
package lannebex.mercurio.basesupport;

public interface ICadEnablerButtons {

	public void doEnableButtons();
}
