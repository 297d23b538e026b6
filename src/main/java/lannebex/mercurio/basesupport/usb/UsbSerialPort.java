package lannebex.mercurio.basesupport.usb;

import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * Port operations used by the I/O thread: open with a UsbManager, close, raw read and write with a
 * timeout, DTR and RTS lines, and serial parameters.
 */
public interface UsbSerialPort {

	/**
	 * USBポート設定インターフェース.
	 */

	/* low-level interface */
	public int read(byte[] dest, int timeout);
	public int write(byte[] src, int offset, int timeout);
	public void setDtr(boolean en);
	public void setRts(boolean rts);
	public boolean isOpen();
	public void open(UsbManager manager) throws IOException;
	public void close() throws IOException;

	/* serial parameter interface */
	/**
	 * ポートパラメータ設定.
	 */
	public void setParameters(
    		int deviceId,
    		int dataBits,
    		int stopBits,
    		int parity) throws IOException;
}
