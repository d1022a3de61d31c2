/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a USB host link to
 * a printer-class device (bulk OUT to send, bulk IN to read).
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;

public class USBService extends ConnectivityManager {

    private static final int PRINTER_CLASS = 7;
    private static final int TRANSFER_TIMEOUT_MS = 3000;

    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mOut, mIn;

    public USBService(Context context) {
        super(context);
    }

    /** address is the device name, as UsbManager lists it. */
    @Override
    public int connect(String address, int port, int timeout, boolean flag) {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        UsbDevice device = manager.getDeviceList().get(address);
        if (device == null) return RESULT_FAIL;
        for (int i = 0; i < device.getInterfaceCount() && mOut == null; i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() != PRINTER_CLASS) continue;
            for (int e = 0; e < iface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = iface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) mOut = endpoint;
                else mIn = endpoint;
            }
            mInterface = iface;
        }
        if (mOut == null) return RESULT_FAIL;
        mConnection = manager.openDevice(device);
        if (mConnection == null || !mConnection.claimInterface(mInterface, true)) {
            mOut = mIn = null;
            return RESULT_FAIL;
        }
        mState = STATE_CONNECTED;
        return RESULT_SUCCESS;
    }

    @Override
    protected void writePacket(byte[] data, int offset, int length) throws IOException {
        if (mConnection.bulkTransfer(mOut, data, offset, length, TRANSFER_TIMEOUT_MS) != length) {
            throw new IOException("bulk transfer failed");
        }
    }

    @Override
    public byte[] read(int timeoutMs) {
        if (mState != STATE_CONNECTED || mIn == null) return null;
        byte[] buffer = new byte[mIn.getMaxPacketSize() > 0 ? mIn.getMaxPacketSize() : 512];
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            int n = mConnection.bulkTransfer(mIn, buffer, buffer.length, 100);
            if (n > 0) return Arrays.copyOf(buffer, n);
            sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    protected void close() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
        }
        mConnection = null;
        mOut = mIn = null;
    }
}
