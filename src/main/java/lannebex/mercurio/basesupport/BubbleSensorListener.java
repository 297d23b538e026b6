/*
 * Implementers get three separate callbacks, each carrying one kind of orientation reading once it
 * has been worked out.
 */
package lannebex.mercurio.basesupport;

/**
 * Receives the readings OrientationTracker works out: bubble (pitch, roll), raw accelerometer and
 * magnetometer values, compass heading.
 */
public interface BubbleSensorListener
{
	void onBubbleChanged(double pitch, double roll);
	void onOrientationChanged(float[] accelValues, float[] magneticValues);
	void onCompassChanged(double heading);
}
