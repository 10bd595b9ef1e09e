// Stand-in for the Aliyun device-center discovery: no radio here. The devices are those a test or
// whoever runs the app adds with addStandInDevice; AddDeviceBiz and DevService look them up here.
// Callbacks come on the main looper.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Map<DeviceInfo, DiscoveryType> devices = new LinkedHashMap<>();
    private final Set<DeviceInfo> provisioned = new HashSet<>();
    private EnumSet<DiscoveryType> types;
    private IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: a device in reach; a running discovery of that type reports it at once. */
    public void addStandInDevice(DiscoveryType type, DeviceInfo device) {
        devices.put(device, type);
        if (listener != null && types.contains(type)) report(listener, type, device);
    }

    /** Stand-in only: the added device with this mac, or with this productKey when mac is null. */
    public DeviceInfo findStandInDevice(String productKey, String mac) {
        for (DeviceInfo d : devices.keySet()) {
            if (mac != null ? mac.equals(d.mac) : Objects.equals(productKey, d.productKey)) return d;
        }
        return null;
    }

    /** Stand-in only: AddDeviceBiz marks a device provisioned, so getDeviceToken answers for it. */
    public void setStandInProvisioned(DeviceInfo device) {
        provisioned.add(device);
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener l) {
        this.types = types;
        listener = l;
        for (Map.Entry<DeviceInfo, DiscoveryType> e : devices.entrySet()) {
            if (types.contains(e.getValue())) report(l, e.getValue(), e.getKey());
        }
    }

    public void stopDiscovery() {
        listener = null;
    }

    /** Answers at once: the time-out and poll interval are not used. */
    public void getDeviceToken(Context context, String productKey, String deviceName, int timeoutMs,
                               int intervalMs, final IOnDeviceTokenGetListener l) {
        for (DeviceInfo d : provisioned) {
            if (Objects.equals(productKey, d.productKey) && Objects.equals(deviceName, d.deviceName)) {
                final String token = Integer.toHexString((productKey + "/" + deviceName + "/"
                        + System.currentTimeMillis()).hashCode());
                new Handler(Looper.getMainLooper()).post(() -> l.onSuccess(token));
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> l.onFail("device not provisioned"));
    }

    private void report(final IDeviceDiscoveryListener l, final DiscoveryType type, DeviceInfo device) {
        final List<DeviceInfo> list = Collections.singletonList(device);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == l) l.onDeviceFound(type, list);
        });
    }
}
