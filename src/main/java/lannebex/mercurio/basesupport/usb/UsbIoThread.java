/*
 * Moves bytes between a serial port and a listener on one thread. run loops while the state is
 * RUNNING, and each pass of pumpIo reads once with a 200 timeout, hands any data to the listener,
 * then sends everything queueWrite has stored in writeBuffer. requestStop turns RUNNING into
 * STOPPING so the loop ends, and the finally block returns the state to STOPPED, so the same
 * object can be run again. Any exception ends the loop and is passed to the listener's onError.
 */
package lannebex.mercurio.basesupport.usb;

import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/** USB I/O通信スレッド. 
 */ 
public class UsbIoThread implements Runnable { 

    //ログ用.
    private static final String TAG = "i";
    
    //Threadで稼動しているポート.
    private final UsbSerialPort port;

    //送受信用バッファ.
    private final ByteBuffer readBuffer = ByteBuffer.allocate(4096);
    /**
     * Filled by callers through queueWrite and drained by pumpIo; both lock on the buffer itself,
     * and its position is the number of bytes waiting.
     */
    private final ByteBuffer writeBuffer = ByteBuffer.allocate(4096);

    //ロックオブジェクト.
    private final Object readLock = new Object();
    /**
     * Keeps each send in one piece when pumpIo runs again before an earlier send has finished.
     */
    private final Object writeLock = new Object();

    //受信リスナー.
    private IoListener listener;
        
    //停止要求フラグ.
    private boolean stopRequested = false;
    
    //一時停止ファクター.
    private boolean paused = false;
    
    //送信中フラグ.
    private boolean writing = false;
    
    //状態ファクター.
    private State state = State.STOPPED;
    
    /** コンストラクタ. 
     * @param usbSerialPort USBシリアルポート 
     * @param readListener 受信リスナー.
     */
    public UsbIoThread(final UsbSerialPort usbSerialPort, final IoListener readListener){

    	port = usbSerialPort;
    	listener = readListener;
    }
    
    public synchronized IoListener getListener(){
        return listener;
    }

    /** データを引数から書き込みバッファに追加します. 
     * @param data 書き込みデータ 
     */
    public void queueWrite(final byte[] data, final int len){
        // Bytes pile up until the next pump; putting more than the 4096-byte buffer has room for
        // throws BufferOverflowException.
        synchronized (writeBuffer) {
        	writeBuffer.put(data, 0, len);
        }
    }

    /** 状態をRUNNINGからSTOPPINGに変更します. 
     */ 
    public synchronized void requestStop() { 
        // Has effect only from RUNNING; calls made while stopped or already stopping do nothing.
        if (getState() == State.RUNNING) {
            Log.i(TAG, "Stop requested"); 
            state = State.STOPPING;
        } 
    } 
     
    private synchronized State getState() { 
        return state; 
    } 
     
    @Override
    public void run() {

        // Checking and setting the state under one lock lets only one caller start the loop; a
        // second run while not STOPPED throws.
        synchronized (this) {
            if (getState() != State.STOPPED) {
                throw new IllegalStateException("Already running.");
            }
            state = State.RUNNING;
        }

        Log.i(TAG, "Running ..");

        // The state is checked before each pass, so a stop request takes effect after the current
        // read and write finish.
        try {
            while (true) {
                if (getState() != State.RUNNING) {
                    Log.i(TAG, "Stopping mState=" + getState());
                    break;
                }

                pumpIo();
            }
        } catch (Exception e) {
            // The exception ends the loop; the listener is told before the finally block resets
            // the state.
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);

            final IoListener errorListener =
                    getListener();
            if (errorListener != null) {
                errorListener.onError(e);
            }

        } finally {
            // Runs on every exit path, normal or not, so a later run can start again.
            synchronized (this) {
            	state = State.STOPPED;
                Log.i(TAG, "Stopped.");
            }
        }
    }

    /**
     * Each call reads once and then writes once, so a read that waits out its timeout also delays
     * queued writes by that long.
     */
    private void pumpIo() throws IOException {
        // Handle incoming data.
        final int len;
        synchronized (readLock) {
            // The port fills the buffer's backing array directly, so the buffer's position stays 0
            // and the get below copies from the start.
            len = port.read(readBuffer.array(), 200);
        }

        // Received data is dropped without notice while paused or when the listener is null;
        // either way the buffer is cleared for the next read.
        if (len > 0 && !paused) {
        	
            final IoListener listener = getListener();
            if (listener != null) {
            	
            	//データ受信通知.
                byte[] data = new byte[len];
                // Copies into a new array, so the listener never shares the reusable read buffer.
                readBuffer.get(data, 0, len);
                if(!paused){
                    listener.onData(data);
                }
            
            } 
            
            //Bufferクリア.
            readBuffer.clear();
        }

        try {
            //書き込み処理.
            byte[] outBuff = null;
            
            synchronized (writeBuffer) {
            	
            	//データバッファから書き込みデータを取得.
                int writeLen = writeBuffer.position();

                // Nothing is queued when the position is 0, and the write step is skipped.
                if (writeLen > 0 ) {
                	
                	//データ生成.
                    outBuff = new byte[writeLen];
                    // rewind reads back from the start, and clear lets callers queue new data
                    // while this copy is being sent.
                    writeBuffer.rewind();
                    writeBuffer.get(outBuff, 0, writeLen);
                    writeBuffer.clear();

                    writing = true;
                } 
            }

            if (outBuff != null) {
            	
            	//送信.
                synchronized (writeLock) {
                    // The loop sends until offset reaches the data length, or returns early with
                    // the rest unsent once stopRequested is set.
                    int offset = 0;
                    
                    //Request停止が無い場合.
                    while (offset < outBuff.length) {
                        if (stopRequested) {
                            return;
                        }

                        final int writeLength;
                        
                        //送信.
                        writeLength = port.write(outBuff, outBuff.length - offset,
                        		200);

                        //送信エラーが無ければOK
                        if (writeLength == 0) {
                            // A write of zero bytes is treated as failure; run catches it, reports
                            // it through onError and stops.
                            throw new IOException("Could not write data to device");
                            
                        } else if(writeLength < outBuff.length - offset && !stopRequested) {
                            //足りない場合は未送信分を先頭にずらす.
                        	System.arraycopy(outBuff, writeLength, outBuff, 0, outBuff.length - offset - writeLength);
                        }
                        
                        // After a partial write the unsent bytes have been moved to the front of
                        // outBuff, and offset counts how many have gone out.
                        offset += writeLength;
                    }
                }
            }
            
        } finally {
            // Cleared whether the send finished, returned early or threw.
            writing = false;
        }
    }

    /** 状態の種類を定義 */
    private enum State {
    	STOPPED,  // 停止中 
    	RUNNING,  // 実行中 
    	STOPPING  // 停止要求中
    }
    
    /** 受信リスナー. */
    public interface IoListener {
    	void onData(byte[] data);
    	void onError(Exception e);
    }
}
