/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a Bluetooth LE
 * (GATT) link to a printer. The first service with a writable and a notifying characteristic
 * carries the data: bytes go out by characteristic writes of up to 20 bytes and come back as
 * notifications.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BluetoothLEService extends ConnectivityManager {

    private static final int PACKET_SIZE = 20;
    private static final int WAIT_MS = 5000;
    /** Client characteristic configuration: switches notifications on. */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWrite, mNotify;
    private final Semaphore mDone = new Semaphore(0);
    private volatile boolean mSuccess;
    private final LinkedBlockingQueue<byte[]> mIncoming = new LinkedBlockingQueue<byte[]>();

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (gatt.discoverServices()) return;
            }
            done(false);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic write = null, notify = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int properties = c.getProperties();
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0 && write == null) write = c;
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && notify == null) notify = c;
                }
                if (write != null && notify != null) {
                    mWrite = write;
                    mNotify = notify;
                    break;
                }
            }
            done(status == BluetoothGatt.GATT_SUCCESS && mWrite != null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            done(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) mIncoming.add(value.clone());
        }
    };

    public BluetoothLEService(Context context) {
        super(context);
        setMaxPacketSize(PACKET_SIZE);
    }

    private void done(boolean success) {
        mSuccess = success;
        mDone.release();
    }

    /** Waits for the callback that ends the operation just started. */
    private boolean await() {
        try {
            return mDone.tryAcquire(WAIT_MS, TimeUnit.MILLISECONDS) && mSuccess;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public int connect(String address, int port, int timeout, boolean flag) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return RESULT_FAIL;
        try {
            mDone.drainPermits();
            mGatt = adapter.getRemoteDevice(address).connectGatt(mContext, false, mCallback, BluetoothDevice.TRANSPORT_LE);
            if (mGatt == null || !await()) {
                close();
                return RESULT_FAIL;
            }
            mGatt.setCharacteristicNotification(mNotify, true);
            BluetoothGattDescriptor descriptor = mNotify.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!mGatt.writeDescriptor(descriptor) || !await()) {
                    close();
                    return RESULT_FAIL;
                }
            }
            mState = STATE_CONNECTED;
            return RESULT_SUCCESS;
        } catch (IllegalArgumentException | SecurityException e) {
            close();
            return RESULT_FAIL;
        }
    }

    @Override
    protected void writePacket(byte[] data, int offset, int length) throws IOException {
        mWrite.setValue(Arrays.copyOfRange(data, offset, offset + length));
        if (!mGatt.writeCharacteristic(mWrite) || !await()) throw new IOException("write failed");
    }

    @Override
    public byte[] read(int timeoutMs) {
        if (mState != STATE_CONNECTED) return null;
        try {
            byte[] first = mIncoming.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (first == null) return null;
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            received.write(first);
            for (byte[] more; (more = mIncoming.poll()) != null; ) received.write(more);
            return received.toByteArray();
        } catch (InterruptedException | IOException e) {
            return null;
        }
    }

    @Override
    protected void close() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
        mGatt = null;
        mWrite = mNotify = null;
    }
}
