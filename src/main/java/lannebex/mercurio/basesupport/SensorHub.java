/*
 * Fans Android sensor events out to IMercurioSensorRawListener sets keyed by sensor type. A single
 * SensorEventListener is registered for a type when its set gains its first listener and
 * unregistered when the set becomes empty. Each event's values are copied and posted to a Handler,
 * and dispatchEvent then calls the listeners on the Handler's thread rather than inside the sensor
 * callback.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SensorHub {

    private SensorManager sensorManager;
    private SparseArray<HashSet<IMercurioSensorRawListener>> listenersByType = new SparseArray<HashSet<IMercurioSensorRawListener>>();
    private SensorEventListener eventListener;
    private boolean ready;
    private HashSet<Integer> pendingTypes = new HashSet<Integer>();
    /**
     * Created with the default constructor, so it uses the Looper of the thread that builds the
     * hub, and listeners run on that thread.
     */
    private SensorHandler handler = new SensorHandler();

    SensorHub(SensorManager sensorManager, Context context) {

        handler.setOwner(new WeakReference<SensorHub>(this));

        this.sensorManager = sensorManager;

        // With ready true, registerSensor registers at once rather than queuing the type in
        // pendingTypes.
        ready = true;

        eventListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                    // The values are cloned because the posted message is handled later and must
                    // not share the event's array. The message carries what 1 and the sensor type
                    // in arg1.
                    handler.obtainMessage(1, event.sensor.getType(), 0, event.values.clone()).sendToTarget();
            }
        };
    }

    public synchronized void addListener(IMercurioSensorRawListener listener, int type, boolean immediate) {

        setBatchMode(immediate);

        HashSet<IMercurioSensorRawListener> set = listenersByType.get(type);
        if (set == null) {
            set = new HashSet<IMercurioSensorRawListener>();
            listenersByType.put(type, set);
        }
        // The platform listener is registered only when the set goes from empty to one member, so
        // adding a duplicate or a second listener does not register again.
        boolean changed = set.add(listener);

        if (changed && set.size() == 1) {
            registerSensor(type);
        }
    }


    public synchronized void removeListener(IMercurioSensorRawListener listener, int type) {

        HashSet<IMercurioSensorRawListener> set = listenersByType.get(type);
        if (set == null) {
            return;
        }
        // The emptied set stays in the map and is reused by the next addListener call for this
        // type.
        set.remove(listener);
        if (set.isEmpty()) {
            unregisterSensor(type);
        }
    }

    // Currently does nothing.
    public synchronized void setBatchMode( boolean bImmediate ) {
    }

    /**
     * Returns true if there is at least one sensor of the given type.
     */
    public boolean hasSensor(int sensorType) {

        List<Sensor> list = sensorManager.getSensorList(sensorType);
        return !list.isEmpty();

    }

    /**
     * Dispatch a sensor event's copied values to all listeners registered for its sensor type.
     */
    private synchronized void dispatchEvent(int type, float[] values) {

        Set<IMercurioSensorRawListener> set = listenersByType.get(type);
        if (set == null) {
            return;
        }

        // Listeners run while the hub's lock is held, and OrientationTracker's synchronized
        // callback then takes its own lock as well.
        for (IMercurioSensorRawListener listener : set) {
            listener.onSensorValues(type, values);
        }
    }

    private void registerSensor(int type) {

        synchronized (pendingTypes) {
            if (ready) {
                sensorManager.registerListener(eventListener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                pendingTypes.add(type);
            }
        }
    }

    private void unregisterSensor(int type) {
        sensorManager.unregisterListener(eventListener, sensorManager.getDefaultSensor(type));
    }

    /**
     * The static class with a weak owner reference keeps queued messages from holding the hub in
     * memory.
     */
    static class SensorHandler extends Handler {

        private WeakReference<SensorHub> owner = null;

        public void setOwner( WeakReference<SensorHub> owner )
        {
            this.owner = owner;
        }

        @Override
        public synchronized void handleMessage(Message msg) {

            if( msg.what == 1 )
                owner.get().dispatchEvent(msg.arg1, (float[]) msg.obj);
        }
    }

}
