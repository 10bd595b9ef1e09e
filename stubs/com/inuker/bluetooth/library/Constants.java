// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = Code.REQUEST_SUCCESS;
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
