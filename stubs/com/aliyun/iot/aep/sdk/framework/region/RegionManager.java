// Stand-in for the Aliyun IoT app SDK's region store: no region is ever stored here.
package com.aliyun.iot.aep.sdk.framework.region;

public class RegionManager {
    public static String getStoredMqttAddress() {
        return "";
    }
}
