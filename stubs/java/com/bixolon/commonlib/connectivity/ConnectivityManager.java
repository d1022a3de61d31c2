/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: the link to a
 * printer, with the members the app calls. Stream transports (network, Bluetooth) use the code
 * here; USB and Bluetooth LE override write and read.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ConnectivityManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = -1;

    protected final Context mContext;
    protected int mState = STATE_NONE;
    protected InputStream mInput;
    protected OutputStream mOutput;
    private int mMaxPacketSize = 0;
    private int mDelayTime = 0;

    protected ConnectivityManager(Context context) {
        mContext = context;
    }

    /**
     * Opens the link to the printer at address. The flag is not used by these transports.
     *
     * @return 0 on success
     */
    public abstract int connect(String address, int port, int timeout, boolean flag);

    /** Closes the transport's own link. */
    protected abstract void close() throws IOException;

    /**
     * Sends data, in packets of the set maximum size with the set delay between them.
     *
     * @return 0 on success
     */
    public int write(byte[] data) {
        if (mState != STATE_CONNECTED || data == null) return RESULT_FAIL;
        int packet = mMaxPacketSize > 0 ? mMaxPacketSize : data.length;
        try {
            for (int offset = 0; offset < data.length; offset += packet) {
                if (offset > 0 && mDelayTime > 0) sleep(mDelayTime);
                writePacket(data, offset, Math.min(packet, data.length - offset));
            }
            return RESULT_SUCCESS;
        } catch (IOException e) {
            return RESULT_FAIL;
        }
    }

    protected void writePacket(byte[] data, int offset, int length) throws IOException {
        mOutput.write(data, offset, length);
        mOutput.flush();
    }

    /**
     * Waits up to timeoutMs for bytes from the printer and returns all that have arrived, or null
     * when none came.
     */
    public byte[] read(int timeoutMs) {
        if (mState != STATE_CONNECTED) return null;
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (mInput.available() == 0) {
                if (System.currentTimeMillis() >= end) return null;
                sleep(10);
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (mInput.available() > 0) {
                int n = mInput.read(buffer, 0, Math.min(buffer.length, mInput.available()));
                if (n <= 0) break;
                received.write(buffer, 0, n);
            }
            return received.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Waits in real time, whatever clock the host runs the app on. */
    protected static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** @return 0 on success */
    public int disconnect() {
        mState = STATE_NONE;
        try {
            close();
        } catch (IOException e) {
            return RESULT_FAIL;
        } finally {
            mInput = null;
            mOutput = null;
        }
        return RESULT_SUCCESS;
    }

    /** STATE_NONE (0) when not connected. */
    public int getConnectionState() {
        return mState;
    }

    public void setMaxPacketSize(int size) {
        mMaxPacketSize = size;
    }

    public void setDelayTime(int milliseconds) {
        mDelayTime = milliseconds;
    }
}
