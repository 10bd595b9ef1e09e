// Stand-in for the Aliyun device-center provisioning status: the stand-in AddDeviceBiz never
// reports one, so only the constant the app compares with exists.
package com.aliyun.alink.business.devicecenter.api.add;

import java.util.Map;

public class ProvisionStatus {
    public static final ProvisionStatus BLE_DEVICE_SCAN_SUCCESS = new ProvisionStatus(1);

    private final int code;

    private ProvisionStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public Map<String, Object> getExtraParams() {
        return null;
    }
}
