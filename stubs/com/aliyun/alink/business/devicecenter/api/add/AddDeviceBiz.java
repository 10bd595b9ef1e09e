// Stand-in for the Aliyun device-center provisioning: no radio here. The device set with setDevice
// is looked up among the devices added with LocalDeviceMgr.addStandInDevice (by mac, or by
// productKey when it has no mac). Callbacks come on the main looper.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public class AddDeviceBiz {
    /** The code reported when no added device matches; the app reads it as a time-out. */
    private static final String CODE_NO_DEVICE = "101617";

    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public void startAddDevice(Context context, final IAddDeviceListener l) {
        listener = l;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != l) return;
            l.onPreCheck(true, new DCErrorCode("0", "pre-check passed"));
            l.onProvisionPrepare(1);
        });
    }

    /** Wi-Fi credentials and time-out are not used: the answer comes at once. */
    public void toggleProvision(String ssid, String pwd, int timeoutSeconds) {
        final IAddDeviceListener l = listener;
        final DeviceInfo wanted = device;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null || listener != l) return;
            l.onProvisioning();
            DeviceInfo found = wanted == null ? null
                    : LocalDeviceMgr.getInstance().findStandInDevice(wanted.productKey, wanted.mac);
            if (found != null) {
                LocalDeviceMgr.getInstance().setStandInProvisioned(found);
                l.onProvisionedResult(true, found, null);
            } else {
                l.onProvisionedResult(false, wanted, new DCErrorCode(CODE_NO_DEVICE, "no device answered"));
            }
        });
    }

    public void continueProvision(Object params) {
    }

    public void stopAddDevice() {
        listener = null;
    }
}
