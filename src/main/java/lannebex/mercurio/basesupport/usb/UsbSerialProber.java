/*
 * Class that cannot be instantiated, holding a static probe that never finds a driver: probeDevice
 * returns null for every device, so callers always take their no-driver path.
 */
package lannebex.mercurio.basesupport.usb;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for the USB-serial adapter drivers (Prolific, FTDI), which talk to the adapter's
 * hardware and are not rebuilt here: no device has a driver, so callers take their "no
 * UsbSerialDriver available" path and report that no supported adapter is attached.
 */
public final class UsbSerialProber {

	private UsbSerialProber() {}

	/**
	 * Returns the serial ports of the device, or null when no driver serves it.
	 */
	public static UsbPortList probeDevice(UsbDevice device) {
		return null;
	}
}
