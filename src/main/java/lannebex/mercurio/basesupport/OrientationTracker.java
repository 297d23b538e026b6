/*
 * Turns raw samples from SensorHub into smoothed bubble pitch and roll, compass headings and
 * accelerometer plus magnetometer vectors for three sets of BubbleSensorListener. The contents of
 * those sets decide which sensor types the tracker subscribes to on the hub. Each add method
 * checks for an existing subscription before adding, and each remove method checks after removing,
 * so a type is requested on the first interested listener and dropped when none remain.
 * onSensorValues passes each sample to the update method of every non-empty set. Bubble and
 * heading results also go to the native GPS instrument object when its protocol is valid. The
 * smoothing arrays are kept between samples and updated in place under the tracker's lock.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashSet;

public class OrientationTracker implements IMercurioSensorRawListener {

    SensorHub sensorHub;
    BaseApplication app;

    /**
     * Derived from the display rotation and added to every heading before dispatch.
     */
    private double rotationOffset; // In radians.

    // Orientation values
    private final float[] geomagnetic = {1.f, 1.f, 1.f};
    private final float[] inclinationMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] remappedMatrix = new float[16];
    private final float[] orientation = new float[3];
    /**
     * Running smoothed vectors, starting at zero; each new sample is blended into them in place.
     */
    private float magneticValues[] = {0, 0, 0};
    private float accelValues[] = {0, 0, 0};
    private float gravityValues[] = {0, 0, 0};

    // Compass values
    private float lastAzimuth = Float.NaN;

    // orientation (compass + pitch/roll)
    private float rotationMatrix2[] = new float[9];
    private float remappedMatrix2[] = new float[9];
    private float orientation2[] = new float[3];

    /**
     * minAlpha nearly freezes the value on tiny changes and maxAlpha follows large changes almost
     * at once. defaultAlpha applies only to vectors whose length is not 3.
     */
    private static float defaultAlpha = 0.333f;
    private static float minAlpha = 0.001f;
    private static float midAlpha = 0.6f;
    private static float maxAlpha = 0.9f;

    private double pitchOffset;
    private double rollOffset;

    /**
     * True while the non-standard-protocol warning is still to be shown. It is read from the ini
     * with default true, then cleared and saved once the toast appears.
     */
    private boolean warnedNonStandard;

    private int displayRotation;
    /**
     * Holds the flag from the most recent add call of any kind, so it applies to every listener
     * type.
     */
    private boolean trueNorthMode;

    /**
     * Both flags must be set before a combined orientation update runs, and both are cleared after
     * each update.
     */
    private boolean magReady;
    private boolean accelReady;

    private HashSet<BubbleSensorListener> bubbleListeners = new HashSet<BubbleSensorListener>();
    private HashSet<BubbleSensorListener> compassListeners = new HashSet<BubbleSensorListener>();
    private HashSet<BubbleSensorListener> orientationListeners = new HashSet<BubbleSensorListener>();

    /**
     * Construct an OrientationTracker.
     */
    public OrientationTracker(BaseApplication app) {

        this.app = app;
        this.sensorHub = app.getSensorHub();

        // Read only here; updateRotationOffset is not called again, so later screen rotations do
        // not change the offset.
        displayRotation = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        updateRotationOffset();

        trueNorthMode = false;

        warnedNonStandard = NativeLibGdk1io.GetBoolValueFromIni("SENSOR", "SignalMessage", true);

        pitchOffset = 0;
        rollOffset = 0;

        accelReady = false;
        magReady = false;

    }

    /**
     * Add a listener to get bubble level data.
     */
    public synchronized void addBubbleListener(BubbleSensorListener bubbleListener,boolean trueNorth) {
        // Checked before adding, so the hub subscription is made only for the first listener
        // needing the accelerometer. A duplicate listener is ignored by the set.
        trueNorthMode = trueNorth;
        sensorHub.setBatchMode(trueNorthMode);

        boolean addAccelerometer = !hasSensorType(Sensor.TYPE_ACCELEROMETER);

        bubbleListeners.add(bubbleListener);
        if (addAccelerometer) {
            sensorHub.addListener(this, Sensor.TYPE_ACCELEROMETER, trueNorthMode);
        }
    }

    /* Remove a listener of bubble level data.
    */
    public synchronized void removeBubbleListener(BubbleSensorListener bubbleListener) {
        // Checked after removal: the accelerometer is released only when neither bubble nor
        // orientation listeners remain.
        bubbleListeners.remove(bubbleListener);
        if (!hasSensorType(Sensor.TYPE_ACCELEROMETER)) {
            sensorHub.removeListener(this, Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Add a listener to get compass data.
     */
    public synchronized void addCompassListener(BubbleSensorListener compassListener,boolean trueNorth) {
        trueNorthMode = trueNorth;
        sensorHub.setBatchMode(trueNorthMode);

        // Compass listeners read the platform's fused orientation sensor directly, whose first
        // value is the azimuth in degrees.
        boolean addCompass = !hasSensorType(Sensor.TYPE_ORIENTATION);

        compassListeners.add(compassListener);
        if (addCompass) {
            sensorHub.addListener(this, Sensor.TYPE_ORIENTATION, trueNorthMode);
        }
    }

    /* Remove a listener to get compass data.
    */
    public synchronized void removeCompassListener(BubbleSensorListener compassListener) {
        compassListeners.remove(compassListener);
        if (!hasSensorType(Sensor.TYPE_ORIENTATION)) {
            sensorHub.removeListener(this, Sensor.TYPE_ORIENTATION);
        }
    }

    /**
     * Add a listener to get orientation data.
     */
    public synchronized void addOrientationListener(BubbleSensorListener orientationListener,boolean trueNorth) {
        trueNorthMode = trueNorth;
        sensorHub.setBatchMode(trueNorthMode);

        // Orientation needs both sensors. The accelerometer is shared with the bubble path, so
        // each type is subscribed only if no listener already holds it.
        boolean addAccelerometer = !hasSensorType(Sensor.TYPE_ACCELEROMETER);
        boolean addMagnetometer = !hasSensorType(Sensor.TYPE_MAGNETIC_FIELD);

        orientationListeners.add(orientationListener);
        if (addAccelerometer) {
            sensorHub.addListener(this, Sensor.TYPE_ACCELEROMETER, trueNorthMode);
        }
        if (addMagnetometer) {
            sensorHub.addListener(this, Sensor.TYPE_MAGNETIC_FIELD, trueNorthMode);
        }
    }

    /* Remove a listener to get orientation data.
    */
    public synchronized void removeOrientationListener(BubbleSensorListener orientationListener) {
        orientationListeners.remove(orientationListener);
        // Each type is released independently: the accelerometer stays while bubble listeners
        // remain, even after the last orientation listener is gone.
        boolean removeAccelerometer = !hasSensorType(Sensor.TYPE_ACCELEROMETER);
        boolean removeMagnetometer = !hasSensorType(Sensor.TYPE_MAGNETIC_FIELD);
        if (removeAccelerometer) {
            sensorHub.removeListener(this, Sensor.TYPE_ACCELEROMETER);
        }
        if (removeMagnetometer) {
            sensorHub.removeListener(this, Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    public void startCalibration( Context context )
    {
        context.startActivity(new Intent(context, JDlgBubbleCalibration.class));
    }

    /**
     * @return true if this device supports the accelerometer.
     */
    public boolean hasAccelerometer() {
        return sensorHub.hasSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Sets offset to use for the bubble level. These values will be subtracted from each
     * corresponding value received by the orientation sensor.
     */
    public synchronized void setBubbleOffset(double pitchOffset, double rollOffset) {
        // Offsets are in degrees, because updateBubble subtracts them after converting pitch and
        // roll to degrees.
        this.pitchOffset = pitchOffset;
        this.rollOffset = rollOffset;
    }

    /**
     * @return true if this device supports the compass.
     */
    public boolean hasCompass() {
        return sensorHub.hasSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * @return true if this device supports all of the sensors needed to calculate device
     * orientation.
     */
    public boolean hasInclinationSensors() {
        return sensorHub.hasSensor(Sensor.TYPE_ACCELEROMETER) && sensorHub.hasSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Sensor data callback.
     */
    @Override
    public synchronized void onSensorValues(int sensor, float[] values) {
        // Every sample goes to each non-empty consumer, and each update method ignores sensor
        // types it does not use.
        if (!bubbleListeners.isEmpty()) {
            updateBubble(sensor, values);
        }

        if (!compassListeners.isEmpty()) {
            updateCompass(sensor, values);
        }

        if (!orientationListeners.isEmpty()) {
            updateOrientation(sensor, values);
        }

    }

    /**
     * Subscription state comes from the listener sets, not from the hub: the accelerometer is
     * needed by bubble or orientation listeners, the magnetometer only by orientation listeners,
     * and the orientation sensor only by compass listeners.
     */
    private boolean hasSensorType(int sensorType) {

        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                return !bubbleListeners.isEmpty() || !orientationListeners.isEmpty();
            case Sensor.TYPE_MAGNETIC_FIELD:
                return !orientationListeners.isEmpty();
            case Sensor.TYPE_ORIENTATION:
                return !compassListeners.isEmpty();
            default:
                return false;
        }
    }

    /**
     * Example: ROTATION_90 gives pi/2, so a raw heading of 0 is dispatched as pi/2.
     */
    private void updateRotationOffset() {
        switch (displayRotation) {
            case Surface.ROTATION_90:
                rotationOffset = Math.PI / 2;
                break;
            case Surface.ROTATION_180:
                rotationOffset = Math.PI;
                break;
            case Surface.ROTATION_270:
                rotationOffset = Math.PI * 3 / 2;
                break;
            default:
                rotationOffset = 0;
        }
    }

    /**
     * Only accelerometer samples move the bubble. If smoothFixed throws because the sample is
     * shorter than the state, the sample is dropped and nothing is dispatched.
     */
    private void updateBubble(int type, float[] values) {

        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:

                try {

                    // Acceleration along the x,y,z axes (gravity effects included)
                    gravityValues = smoothFixed(0.5f, 1.f, values, gravityValues);

                } catch (Exception err ) {
                    return;
                }

                break;
            default: // Ignore other sensor types
                return;
        }


        SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues,
                geomagnetic);

        // The remap expresses the matrix in screen axes for the current display rotation, so pitch
        // and roll follow the screen orientation.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager
                        .remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y,
                                SensorManager.AXIS_MINUS_X, remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager
                        .remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
                                SensorManager.AXIS_MINUS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager
                        .remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y,
                                SensorManager.AXIS_X, remappedMatrix);
                break;
            case Surface.ROTATION_0:
            default:
                SensorManager
                        .remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                                SensorManager.AXIS_Y, remappedMatrix);
                break;
        }

        SensorManager.getOrientation(remappedMatrix, orientation);

        double pitch = Math.toDegrees(orientation[1]);
        // Roll is negated, flipping the platform's sign for rotation about the screen's vertical
        // axis.
        double roll = -Math.toDegrees(orientation[2]);

        // Example: a raw pitch of 2.0 degrees with a stored offset of 1.5 is reported as 0.5.
        pitch -= pitchOffset;
        roll -= rollOffset;

        for (BubbleSensorListener listener : bubbleListeners) {
            listener.onBubbleChanged(pitch, roll);
        }

        // The same calibrated values also go to the native GPS instrument, but only when its
        // protocol reports valid.
        long strgps = NativeLibGmw8flce.GetStrumentiGps();
        if( NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid( strgps ) ) {
            NativeLibGmw4cmsa.CEStrumentiGps_SetBubbleData( strgps, pitch, roll );
        }
    }

    /**
     * An accelerometer sample raises magReady and a magnetometer sample raises accelReady. Because
     * both must be set, the listeners fire once at least one sample of each type has arrived since
     * the last emission.
     */
    private void updateOrientation(int type, float[] values) {

        if( type == Sensor.TYPE_ACCELEROMETER )
        {
            try {

                // Acceleration along the x,y,z axes (gravity effects included)
                accelValues = smoothAdaptive(0.5f, 1.f, values, accelValues);

            } catch (Exception err ) {
                return;
            }

            magReady = true;
        }
        else
        if( type == Sensor.TYPE_MAGNETIC_FIELD )
        {
            try {

                // Geomagnetic field strength along the x,y,z axes
                magneticValues = smoothAdaptive(2.f, 4.f, values, magneticValues);

            } catch (Exception err) {
                return;
            }

            accelReady = true;
        }


        if( !magReady || !accelReady ) {
            return;// We need both a magneto and accel reading
        }

        // Listeners receive the tracker's own arrays, which are overwritten in place on later
        // samples.
        for (BubbleSensorListener listener : orientationListeners) {
            listener.onOrientationChanged(accelValues, magneticValues);
        }

        // Compass listeners get a heading here too, in addition to updateCompass. That happens
        // only while orientation listeners exist, since this method runs only then.
        if (!compassListeners.isEmpty()) {
            SensorManager.getRotationMatrix(rotationMatrix2, null, accelValues, magneticValues);

            // Without true-north mode the matrix is remapped for an upright device (Y axis to Z)
            // before the heading is read, and negative headings are moved into 0 to 2pi.
            if (trueNorthMode) {
                SensorManager.getOrientation(rotationMatrix2, orientation2);
            } else {
                SensorManager.remapCoordinateSystem(rotationMatrix2, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix2);
                SensorManager.getOrientation(remappedMatrix2, orientation2);
            }

            double heading = orientation2[0];

            if ((!trueNorthMode) && (heading < 0)) {
                heading += 2 * Math.PI;
            }

            dispatchCompassHeading(heading);
        }

        magReady = false;
        accelReady = false;
    }

    /**
     * Handles only the fused orientation sensor, whose first value is the azimuth in degrees from
     * 0 to 360.
     */
    private void updateCompass(int type, float[] values) {

        switch (type) {
            case Sensor.TYPE_ORIENTATION:
                break;
            default: // Ignore other sensor types
                return;
        }

        float currentAzimuth = values[0];
        boolean inversionHappened = false;
        if (Float.isNaN(lastAzimuth)) {
            lastAzimuth = currentAzimuth;
        }
        // Shift both values by 180 deg before smoothing when they lie on opposite
        // sides of the 0/360 boundary (difference between last and current > 180 deg)
        if (Math.abs(currentAzimuth - lastAzimuth) > 180) {
            inversionHappened = true;
            if (lastAzimuth < 180) {
                lastAzimuth += 180;
            } else {
                lastAzimuth -= 180;
            }

            if (currentAzimuth < 180) {
                currentAzimuth += 180;
            } else {
                currentAzimuth -= 180;
            }
        }
        lastAzimuth = smoothScalar(2.f, 4.f, currentAzimuth, lastAzimuth);

        if (inversionHappened) {
            if (lastAzimuth < 180) {
                lastAzimuth += 180;
            } else {
                lastAzimuth -= 180;
            }
        }

        // Converted to radians, the unit all dispatched headings use.
        double heading = lastAzimuth * Math.PI / 180;

        dispatchCompassHeading(heading);
    }

    private void dispatchCompassHeading(double heading) {

        // The screen rotation offset is added and the sum is wrapped into 0 to 2pi. Example: 5.0 +
        // pi/2 is about 6.57, which becomes about 0.29.
        heading += rotationOffset;

        while (heading >= 2 * Math.PI) {
            heading -= 2 * Math.PI;
        }

        while (heading < 0) {
            heading += 2 * Math.PI;
        }

        for (BubbleSensorListener listener : compassListeners) {
            listener.onCompassChanged(heading);
        }

        long strgps = NativeLibGmw8flce.GetStrumentiGps();
        if( NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid( strgps ) ) {
            NativeLibGmw4cmsa.CEStrumentiGps_SetCompassData( strgps, heading );
        }
    }


    /**
     * Smoothes the previous vector towards the current one. The alpha value is
     * determined by the length of the difference between the two vectors: below
     * minThreshold minAlpha (~.001) is applied, below medThreshold midAlpha (~.6),
     * otherwise maxAlpha (~.9).
     * @param minThreshold lower bound of difference for minimal alpha
     * @param medThreshold lower bound for average alpha
     * @param currentVector current vector
     * @param previousValues previous vector, updated in place
     * @return the smoothed previous vector.
     */
    private float[] smoothAdaptive(float minThreshold,
                           float medThreshold, float[] currentVector, float[] previousValues) {

        // The current vector must be at least as long as the state, and only its first
        // previousValues.length entries are used. Example with alpha 0.6: state 0 and sample 1
        // give 0.6.
        if ( (currentVector != null) && (previousValues != null) ) {

            if (currentVector.length >= previousValues.length) {
                float alpha = vectorAlpha(minThreshold, medThreshold, currentVector, previousValues);

                // Apply the alpha to the vector.
                for (int i = 0; i < previousValues.length; i++) {
                    previousValues[i] = previousValues[i] + alpha * (currentVector[i] - previousValues[i]);
                }
            } else {
                throw new IllegalArgumentException("L'array corrente e il precedente non sono della stessa lunghezza");
            }

        } else {
            throw new NullPointerException("L'array corrente o il precedente e' nullo");
        }

        return previousValues;

    }


    /**
     * Smoothes values with a fixed alpha of 0.2, even if the lengths of the two vectors
     * differ; in that case a warning is shown once.
     * @param minThreshold unused
     * @param medThreshold unused
     * @param currentVector current vector
     * @param previousValues previous vector, updated in place
     * @return the smoothed previous vector.
     */
    private float[] smoothFixed(float minThreshold,
                           float medThreshold, float[] currentVector, float[] previousValues) {

        // Fixed weights: new = 0.2*current + 0.8*previous, so state 0 and sample 10 give 2. The
        // complement is computed from the float 0.2f, making it only approximately 0.8.
        float accEventSmoothingAlpha = 0.2f;
        double iAccEventSmoothingAlpha = 1.0 - 0.2f;

        if ( (currentVector != null) && (previousValues != null) ) {

            // A length mismatch shows the warning at most once. Clearing the ini flag keeps it
            // from showing in later runs, and smoothing still goes ahead when the sample is
            // longer.
            if (currentVector.length != previousValues.length){


                if( warnedNonStandard ) {

                    warnedNonStandard = false;
                    NativeLibGdk1io.WriteBoolValueInIni("SENSOR", "SignalMessage", false );

                    // Mostro un messaggio di errore
                    CustomToast.makeInfoTextToast( app, "Il protocollo dei sensori non e' standard!\r\nSi consiglia di contattare l'assistenza", Toast.LENGTH_LONG).show();
                }
            }

            if (currentVector.length >= previousValues.length) {


                // Apply the alpha to the vector.
                for (int i = 0; i < previousValues.length; i++) {

                    previousValues[i] = (float) (currentVector[i] * accEventSmoothingAlpha + iAccEventSmoothingAlpha * previousValues[i]);
                }
            } else {
                throw new IllegalArgumentException("L'array corrente e il precedente non sono della stessa lunghezza");
            }

        } else {
            throw new NullPointerException("L'array corrente o il precedente e' nullo");
        }

        return previousValues;

    }

    /**
     * Blends with an alpha picked from the absolute change. Example with thresholds 2 and 4:
     * previous 10 and current 13 differ by 3, so midAlpha gives 10 + 0.6*3 = 11.8.
     */
    private float smoothScalar(float minThreshold,
                               float medThreshold, float currentValue, float previousValue) {

        final float alpha = scalarAlpha(minThreshold, medThreshold, currentValue, previousValue);

        return previousValue + alpha * (currentValue - previousValue);
    }

    /**
     * Determine appropriate alpha for the input vector values.
     * @param minThreshold minimum threshold where minimum smoothing is desired
     * @param medThreshold average threshold to apply average alpha
     * @param previousVector previous vector of values from which current vector
     *                       has changed
     * @param currentVector current vector of input data
     * @return appropriate alpha
     */
    private float vectorAlpha(float minThreshold,
                              float medThreshold, float[] currentVector, float[] previousVector) {

        // The alpha comes from the Euclidean distance between the vectors. Example with thresholds
        // 0.5 and 1: a change of (0.3, 0.4, 0) has distance 0.5, which is not below 0.5, so
        // midAlpha applies.
        float alpha = defaultAlpha;

        // only support 3 length vectors for now - may support others
        if ( (previousVector.length == 3) && (currentVector.length == 3) ) {

            final float currentX = currentVector[0];
            final float currentY = currentVector[1];
            final float currentZ = currentVector[2];

            final float prevX = previousVector[0];
            final float prevY = previousVector[1];
            final float prevZ = previousVector[2];

            final float thresholdVector = (float) Math.sqrt( Math.pow( prevX - currentX, 2 ) +
                                                             Math.pow( prevY - currentY, 2 ) +
                                                             Math.pow( prevZ - currentZ, 2 ) );

            if (thresholdVector < minThreshold) {
                alpha = minAlpha;
            } else if (thresholdVector >= minThreshold && thresholdVector < medThreshold) {
                alpha = midAlpha;
            } else {
                alpha = maxAlpha;
            }
        }

        return alpha;

    }

    private float scalarAlpha(float minThreshold,
                              float medThreshold, float currentScalar, float previousScalar) {

        // A difference exactly equal to minThreshold already gets midAlpha, and one equal to
        // medThreshold gets maxAlpha.
        float alpha = 0f;

        final float threshold = Math.abs(currentScalar - previousScalar);

        if (threshold < minThreshold) {
            alpha = minAlpha;
        }
        else if (threshold >= minThreshold && threshold < medThreshold) {
            alpha = midAlpha;
        }
        else {
            alpha = maxAlpha;
        }

        return alpha;
    }

}
