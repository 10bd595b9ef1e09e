// Stand-in for the Aliyun device-center region description: plain fields.
package com.aliyun.alink.business.devicecenter.api.add;

public class RegionInfo {
    public int shortRegionId;
    public String mqttUrl;
}
