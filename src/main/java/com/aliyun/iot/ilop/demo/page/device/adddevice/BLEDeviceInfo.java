/*
 * Holds a discovered DeviceInfo together with the DiscoveryType reported with it. Both are set
 * once in the constructor, and BLEDiscoverAdapter reads the DeviceInfo to fill each row.
 */
package com.aliyun.iot.ilop.demo.page.device.adddevice;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;

/**
 * 发现的设备及其发现方式
 */
public class BLEDeviceInfo {
    private final DiscoveryType discoveryType;
    private final DeviceInfo deviceInfo;

    public BLEDeviceInfo(DiscoveryType discoveryType, DeviceInfo deviceInfo) {
        this.discoveryType = discoveryType;
        this.deviceInfo = deviceInfo;
    }

    public DiscoveryType getDiscoveryType() {
        return discoveryType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
