/*
 * Instrument control whose speed rotation inverts the horizontal speed whenever the handle is
 * nonzero, so 50 is sent as -50 whether or not the instrument is remote.
 */
package lannebex.mercurio.topbase;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

public class MirroredRotateControl extends InstrumentControl {
	public MirroredRotateControl(long iStHandle) {
		super(iStHandle);
	}

	@Override
	public void rotateHV(short horizontalSpeed, short verticalSpeed) {
		if (handle == 0)
			return;
		NativeLibGmw6cmsa.CEStrumentiTop_SendHVRotate(handle, -horizontalSpeed, verticalSpeed);
	}

}
