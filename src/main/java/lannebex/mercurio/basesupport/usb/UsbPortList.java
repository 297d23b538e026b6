/*
 * Gives indexed access to a number of USB serial ports.
 */
package lannebex.mercurio.basesupport.usb;

public interface UsbPortList {
	/**
	 * USBポート設定インターフェース.
	 */
	int getCount();
	UsbSerialPort getPort(int len);
}
