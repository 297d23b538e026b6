/*
 * Base wrapper around a native instrument handle that sends face, speed-rotation and
 * absolute-rotation commands through the native library. A handle of zero turns each command into
 * a no-op. suspend and resume are empty hooks for subclasses.
 */
package lannebex.mercurio.topbase;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

public class InstrumentControl {
	public InstrumentControl(long iStHandle) {
		handle = iStHandle;
		wasContinuous = false;
	}

	public void faceLeft() {
		if (handle == 0)
			return;
		NativeLibGmw6cmsa.CEStrumentiTop_SendModalFaceLR(handle, true);
	}

	public void faceRight() {
		if (handle == 0)
			return;
		NativeLibGmw6cmsa.CEStrumentiTop_SendModalFaceLR(handle, false);
	}

	public void rotateHV(short horizontalSpeed, short verticalSpeed) {
		if (handle == 0)
			return;
		// Remote instruments rotate horizontally in the opposite direction
		if (NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(handle)) {
			// Negating a short yields an int, so a speed of 50 goes out as -50 and -32768 becomes
			// 32768 instead of wrapping.
			NativeLibGmw6cmsa.CEStrumentiTop_SendHVRotate(handle, -horizontalSpeed, verticalSpeed);
		} else {
			NativeLibGmw6cmsa.CEStrumentiTop_SendHVRotate(handle, horizontalSpeed, verticalSpeed);
		}
	}

	public void rotateAbsolute(double horizontalAngle, double verticalAngle) {
		if (handle == 0)
			return;
		NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(handle, horizontalAngle, verticalAngle);
	}

	public void suspend() {
	}

	public void resume() {
	}

	protected long handle;
	/**
	 * Starts false, and ContinuousModeControl sets it on suspend so that resume knows whether to
	 * restart continuous mode.
	 */
	protected boolean wasContinuous;
}
