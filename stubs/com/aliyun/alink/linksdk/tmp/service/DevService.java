// Stand-in for the Aliyun link SDK's BLE (Breeze) sub-device login: no radio here. It succeeds for
// a device added with LocalDeviceMgr.addStandInDevice that has this mac. Answers on the main looper.
package com.aliyun.alink.linksdk.tmp.service;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;

import java.util.HashMap;
import java.util.Map;

public class DevService {
    public interface ServiceListener {
        /** On success data is a Map with "bundlekey_devicename" and "bundlekey_productkey". */
        void onComplete(boolean success, Object data);
    }

    public static void breezeSubDevLogin(String productKey, String mac, final ServiceListener listener) {
        DeviceInfo d = mac == null ? null : LocalDeviceMgr.getInstance().findStandInDevice(null, mac);
        final Map<String, String> data = d == null ? null : new HashMap<>();
        if (d != null) {
            data.put("bundlekey_devicename", d.deviceName);
            data.put("bundlekey_productkey", d.productKey);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(data != null, data));
    }
}
