/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: the Bluetooth
 * device search.
 */
package com.bixolon.commonlib.connectivity.searcher;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BXLBluetooth {

    /** The paired (bonded) devices, or null when the device has no Bluetooth. */
    public static Set<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBondedDevices();
    }
}
