// Stand-in for the Aliyun device-center provisioning listener.
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean pass, DCErrorCode errorCode);

    /** type 1: give the Wi-Fi credentials with AddDeviceBiz.toggleProvision. */
    void onProvisionPrepare(int type);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    void onProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode errorCode);
}
