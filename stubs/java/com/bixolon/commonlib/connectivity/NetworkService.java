/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a TCP link to a
 * network printer.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkService extends ConnectivityManager {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private Socket mSocket;

    public NetworkService(Context context) {
        super(context);
    }

    @Override
    public int connect(String address, int port, int timeout, boolean flag) {
        try {
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(address, port), timeout > 0 ? timeout : CONNECT_TIMEOUT_MS);
            mInput = mSocket.getInputStream();
            mOutput = mSocket.getOutputStream();
            mState = STATE_CONNECTED;
            return RESULT_SUCCESS;
        } catch (IOException | IllegalArgumentException e) {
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
