// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.model;

import java.util.List;

/** The services a connected peripheral offers. */
public class BleGattProfile {
    public final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = services;
    }
}
