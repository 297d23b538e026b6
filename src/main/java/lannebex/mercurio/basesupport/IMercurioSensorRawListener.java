package lannebex.mercurio.basesupport;

/**
 * Interface for raw Mercurio sensor data.
 */
public interface IMercurioSensorRawListener {
    /**
     * The length of values is not fixed by this interface.
     */
    void onSensorValues(int sensorType, float[] values);
}
