/*
 * Changes only the control, so every command inherited from JCmd8000 forwards to a
 * ContinuousModeControl.
 */
package lannebex.mercurio.topbase;

/**
 * Command set of protocol 131105, whose instrument measures in continuous mode: manual and absolute
 * rotations are ignored, a face change pauses the continuous mode (ContinuousModeControl).
 */
public class JCmd8000_RC3 extends JCmd8000
{
	public JCmd8000_RC3(long a_pProtocol)
	{
		super(a_pProtocol, new ContinuousModeControl(a_pProtocol));
	}
}
