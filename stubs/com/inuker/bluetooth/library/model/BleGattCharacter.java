// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
    public final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }
}
