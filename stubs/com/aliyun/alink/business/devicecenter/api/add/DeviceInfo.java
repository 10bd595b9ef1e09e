// Stand-in for the Aliyun device-center device description: plain fields.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String productId;
    public String mac;
    public String devType;
    public String linkType;
    public String token;
    public RegionInfo regionInfo;
}
