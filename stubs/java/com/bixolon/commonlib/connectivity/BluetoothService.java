/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a classic
 * Bluetooth (RFCOMM, serial port profile) link to a paired printer.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class BluetoothService extends ConnectivityManager {

    /** The serial port profile. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;

    public BluetoothService(Context context) {
        super(context);
    }

    @Override
    public int connect(String address, int port, int timeout, boolean flag) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return RESULT_FAIL;
        try {
            mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            mSocket.connect();
            mInput = mSocket.getInputStream();
            mOutput = mSocket.getOutputStream();
            mState = STATE_CONNECTED;
            return RESULT_SUCCESS;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            mSocket = null;
            return RESULT_FAIL;
        }
    }

    @Override
    protected void close() throws IOException {
        if (mSocket != null) mSocket.close();
        mSocket = null;
    }
}
