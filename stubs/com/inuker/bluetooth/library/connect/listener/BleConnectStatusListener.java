// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    /** status is Constants.STATUS_CONNECTED or STATUS_DISCONNECTED. */
    public abstract void onConnectStatusChanged(String mac, int status);
}
