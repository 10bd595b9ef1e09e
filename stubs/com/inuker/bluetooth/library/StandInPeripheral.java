// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE peripheral "in range" of the stand-in BluetoothClient: put it in range with
 * BluetoothClient.addPeripheral. See BluetoothClient for the threading.
 */
public class StandInPeripheral {

    /** What the peripheral does with reads and writes of its characteristics. */
    public interface Handler {
        byte[] onRead(UUID service, UUID character);

        /** May answer through p.notify(...). */
        void onWrite(StandInPeripheral p, UUID service, UUID character, byte[] value);
    }

    /** Upper-case "AA:BB:CC:DD:EE:FF" form, as BluetoothAdapter.getRemoteDevice requires. */
    public final String mac;
    public final String name;
    final Handler handler;
    final List<BleGattService> services = new ArrayList<>();
    /** The client connected to this peripheral, or null. */
    BluetoothClient client;
    /** Enabled notifications, by service + "/" + character. */
    final Map<String, BleNotifyResponse> notifies = new HashMap<>();

    /** handler may be null: writes are then dropped and reads answer null. */
    public StandInPeripheral(String mac, String name, Handler handler) {
        this.mac = mac;
        this.name = name;
        this.handler = handler;
    }

    public StandInPeripheral addService(UUID service, UUID... characters) {
        services.add(new BleGattService(service, characters));
        return this;
    }

    /** Sends value to the app if it is connected and has enabled notifications on it; else drops it. */
    public void notify(final UUID service, final UUID character, final byte[] value) {
        final BleNotifyResponse r = notifies.get(service + "/" + character);
        if (client != null && r != null) client.main.post(() -> r.onNotify(service, character, value));
    }
}
