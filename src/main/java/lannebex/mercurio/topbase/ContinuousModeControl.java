/*
 * Instrument control for an instrument that may be streaming in continuous mode. The facing
 * commands stop continuous mode, send a direct face command instead of the base class's modal one,
 * and restart the mode only if it was running before. suspend and resume hand the prior mode
 * across calls through the inherited wasContinuous flag. Both rotation methods are overridden with
 * empty bodies, so rotation requests send nothing here.
 */
package lannebex.mercurio.topbase;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

public class ContinuousModeControl extends InstrumentControl {

	public ContinuousModeControl(long iStHandle) {
		super(iStHandle);
	}

	@Override
	public void rotateHV(short horizontalSpeed, short verticalSpeed) {

	}

	@Override
	public void rotateAbsolute(double horizontalAngle, double verticalAngle) {

	}

	@Override
	public void faceLeft() {
		if (handle == 0)
			return;
		// The mode is read before the stop call, because after stopping it can no longer tell
		// whether a restart is needed.
		boolean prevCont = NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(handle);
		NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(handle);
		NativeLibGmw6cmsa.CEStrumentiTop_SendFaceLR(handle, true);
		if (prevCont)
			NativeLibGmw6cmsa.CEStrumentiTop_SendStartDisContinuosMod(handle);
	}

	@Override
	public void faceRight() {
		if (handle == 0)
			return;
		boolean prevCont = NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(handle);
		NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(handle);
		NativeLibGmw6cmsa.CEStrumentiTop_SendFaceLR(handle, false);
		if (prevCont)
			NativeLibGmw6cmsa.CEStrumentiTop_SendStartDisContinuosMod(handle);
	}

	@Override
	public void suspend() {
		if (handle == 0)
			return;
		// Only the state at the latest suspend is kept, so a second suspend overwrites the first.
		wasContinuous = NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(handle);
		NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(handle);
	}

	@Override
	public void resume() {
		// The flag is cleared before restarting, so a repeated resume does not send a second
		// start.
		if (wasContinuous) {
			wasContinuous = false;
			NativeLibGmw6cmsa.CEStrumentiTop_SendStartDisContinuosMod(handle);
		}
	}
}
