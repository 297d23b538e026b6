/*
 * Three callbacks push sensor readings to the implementer: paired float arrays, then pitch and
 * roll, then a yaw value.
 */
package lannebex.mercurio.basesupport;

/**
 * for listener cycling A/M Sensors
 */

public interface IMercurioSensorListener {

	public void onAccMagValues(float[] vAcc, float[] vMag);
	public void onBubbleValues(double vPitch, double vRoll);
	public void onCompassValues(double vYaw);

}
