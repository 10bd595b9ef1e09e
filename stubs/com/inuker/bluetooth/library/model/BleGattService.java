// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    public final UUID uuid;
    public final List<BleGattCharacter> characters = new ArrayList<>();

    public BleGattService(UUID uuid, UUID... characters) {
        this.uuid = uuid;
        for (UUID c : characters) this.characters.add(new BleGattCharacter(c));
    }
}
