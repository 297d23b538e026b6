/*
 * Every command forwards straight to m_rControl, so a subclass changes the behaviour by handing a
 * different control to the protected constructor, as JCmd8000_RC3 does. The public constructor
 * builds a plain InstrumentControl on the same handle.
 */
package lannebex.mercurio.topbase;

/**
 * Command set of a motorised instrument for the robot pages. The instrument's messages are made by
 * the engine (NativeLibGmw6cmsa); the commands go through the InstrumentControl that fits the
 * protocol, a plain InstrumentControl here. A protocol handle of 0 sends nothing.
 */
public class JCmd8000
{
	protected long m_pProtocol;
	protected InstrumentControl m_rControl;

	public JCmd8000(long a_pProtocol)
	{
		this(a_pProtocol, new InstrumentControl(a_pProtocol));
	}

	protected JCmd8000(long a_pProtocol, InstrumentControl a_rControl)
	{
		m_pProtocol = a_pProtocol;
		m_rControl = a_rControl;
	}

	/** Rotation speeds from -127 to 127, X horizontal and Y vertical. */
	public void doOnRotateReceived(short a_iRotX, short a_iRotY)
	{
		m_rControl.rotateHV(a_iRotX, a_iRotY);
	}

	/** Face left (direct). */
	public void doOnBtnDritto()
	{
		m_rControl.faceLeft();
	}

	/** Face right (reverse). */
	public void doOnBtnRovescio()
	{
		m_rControl.faceRight();
	}

	public void doOnAbsRotate(double a_dHorizAng, double a_dVertAng)
	{
		m_rControl.rotateAbsolute(a_dHorizAng, a_dVertAng);
	}

	/** The scan options open: the running mode is paused. */
	public void startOpzScan()
	{
		// Pair each call with a later stopOpzScan on the same object; both go to the one
		// m_rControl.
		m_rControl.suspend();
	}

	/** Back from the scan options: the paused mode is restored. */
	public void stopOpzScan()
	{
		m_rControl.resume();
	}
}
