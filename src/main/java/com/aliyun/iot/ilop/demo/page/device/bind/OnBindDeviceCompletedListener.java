package com.aliyun.iot.ilop.demo.page.device.bind;

/**
 * Result of DeviceBindBusiness.bindDevice; called on the API client's thread.
 */
public interface OnBindDeviceCompletedListener {
    void onSuccess(String iotId);

    void onFailed(Exception e);

    void onFailed(int code, String message, String localizedMsg);
}
