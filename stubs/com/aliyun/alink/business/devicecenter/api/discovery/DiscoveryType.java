// Stand-in for the Aliyun device-center discovery kinds: those the app names.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    COMBO_SUBTYPE_0X03_DEVICE,
    COMBO_SUBTYPE_0X04_DEVICE,
    LOCAL_ONLINE_DEVICE
}
