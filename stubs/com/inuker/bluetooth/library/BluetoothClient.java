// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client works against the StandInPeripherals put "in range" with addPeripheral /
 * removePeripheral / clearPeripherals (static: the range is shared by all clients). Call those,
 * and StandInPeripheral.notify, on the main thread (a Robolectric test's thread). Every answer to
 * the app is posted to the main looper: idle it to deliver. Removing a connected peripheral
 * disconnects it. Bluetooth on/off is reported from BluetoothAdapter.ACTION_STATE_CHANGED
 * broadcasts.
 */
public class BluetoothClient {

    private static final Map<String, StandInPeripheral> PERIPHERALS = new LinkedHashMap<>();

    public static void addPeripheral(StandInPeripheral p) {
        PERIPHERALS.put(p.mac, p);
    }

    public static void removePeripheral(String mac) {
        StandInPeripheral p = PERIPHERALS.remove(mac);
        if (p != null && p.client != null) p.client.drop(p);
    }

    public static void clearPeripherals() {
        for (StandInPeripheral p : new ArrayList<>(PERIPHERALS.values())) removePeripheral(p.mac);
    }

    final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    /** Token of the running search's posted callbacks, or null. */
    private Object search;
    private SearchResponse searchResponse;

    public BluetoothClient(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
                for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                    l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** Reports each peripheral in range once, then onSearchStopped after the request's duration. */
    public void search(SearchRequest request, final SearchResponse response) {
        final Object token = search = new Object();
        searchResponse = response;
        long now = SystemClock.uptimeMillis();
        main.postAtTime(() -> {
            response.onSearchStarted();
            for (StandInPeripheral p : new ArrayList<>(PERIPHERALS.values())) {
                if (search == token) response.onDeviceFounded(new SearchResult(p.mac, p.name));
            }
        }, token, now);
        main.postAtTime(() -> {
            search = null;
            response.onSearchStopped();
        }, token, now + request.duration);
    }

    public void stopSearch() {
        if (search == null) return;
        main.removeCallbacksAndMessages(search);
        search = null;
        main.post(searchResponse::onSearchCanceled);
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        main.post(() -> {
            StandInPeripheral p = PERIPHERALS.get(mac);
            // A peripheral that is not in range fails at once here, while the library first tries
            // to connect and fails only after the timeouts and retries in BleConnectOptions.
            if (p == null) {
                response.onResponse(Code.REQUEST_FAILED, null);
                return;
            }
            if (p.client != this) {
                p.client = this;
                status(mac, Constants.STATUS_CONNECTED);
            }
            response.onResponse(Code.REQUEST_SUCCESS, new BleGattProfile(p.services));
        });
    }

    public void disconnect(String mac) {
        StandInPeripheral p = connected(mac);
        if (p != null) drop(p);
    }

    private void drop(StandInPeripheral p) {
        p.client = null;
        p.notifies.clear();
        main.post(() -> status(p.mac, Constants.STATUS_DISCONNECTED));
    }

    private void status(String mac, int status) {
        List<BleConnectStatusListener> ls = statusListeners.get(mac);
        if (ls == null) return;
        for (BleConnectStatusListener l : new ArrayList<>(ls)) l.onConnectStatusChanged(mac, status);
    }

    private StandInPeripheral connected(String mac) {
        StandInPeripheral p = PERIPHERALS.get(mac);
        return p != null && p.client == this ? p : null;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> ls = statusListeners.get(mac);
        if (ls == null) statusListeners.put(mac, ls = new ArrayList<>());
        if (!ls.contains(listener)) ls.add(listener);
    }

    /** A null listener removes all listeners of mac. */
    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> ls = statusListeners.get(mac);
        if (ls == null) return;
        if (listener == null) ls.clear();
        else ls.remove(listener);
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Whenever the device is connected, the stub answers with the mtu that was asked for, while
     * the library answers with the MTU the Android stack negotiates, which can be lower.
     */
    public void requestMtu(final String mac, final int mtu, final BleMtuResponse response) {
        main.post(() -> {
            if (connected(mac) == null) response.onResponse(Code.REQUEST_FAILED, null);
            else response.onResponse(Code.REQUEST_SUCCESS, mtu);
        });
    }

    /** Enables notifications; the peripheral's notify(...) calls then reach response.onNotify. */
    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        main.post(() -> {
            StandInPeripheral p = connected(mac);
            if (p == null) {
                response.onResponse(Code.REQUEST_FAILED);
                return;
            }
            p.notifies.put(service + "/" + character, response);
            response.onResponse(Code.REQUEST_SUCCESS);
        });
    }

    /** Hands value to the peripheral's handler, then answers. */
    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        main.post(() -> {
            StandInPeripheral p = connected(mac);
            if (p == null) {
                response.onResponse(Code.REQUEST_FAILED);
                return;
            }
            if (p.handler != null) p.handler.onWrite(p, service, character, value);
            response.onResponse(Code.REQUEST_SUCCESS);
        });
    }

    /** Answers with what the peripheral's handler returns. */
    public void read(final String mac, final UUID service, final UUID character, final BleReadResponse response) {
        main.post(() -> {
            StandInPeripheral p = connected(mac);
            if (p == null) response.onResponse(Code.REQUEST_FAILED, null);
            else response.onResponse(Code.REQUEST_SUCCESS, p.handler == null ? null : p.handler.onRead(service, character));
        });
    }
}
