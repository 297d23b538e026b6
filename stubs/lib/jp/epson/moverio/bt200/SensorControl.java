/*
 * Stand-in for the Epson Moverio BT-200 sensor control (a device library no registry serves).
 * It keeps the sensor mode it is set to: 0 for the controller's sensors, 1 for the headset's.
 */
package jp.epson.moverio.bt200;

import android.content.Context;

public class SensorControl {
    private int mode;

    public SensorControl(Context context) {}

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
