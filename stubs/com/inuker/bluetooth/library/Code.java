// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library;

public class Code {
    public static final int REQUEST_SUCCESS = 0;
    /** Any failure: device not in range or not connected. */
    public static final int REQUEST_FAILED = -1;

    public static String toString(int code) {
        return code == REQUEST_SUCCESS ? "REQUEST_SUCCESS"
                : code == REQUEST_FAILED ? "REQUEST_FAILED" : "unknown code: " + code;
    }
}
