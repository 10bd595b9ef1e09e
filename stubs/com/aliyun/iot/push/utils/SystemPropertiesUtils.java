// Stand-in for the Aliyun IoT push SDK's system-property reader: reads Java system properties.
package com.aliyun.iot.push.utils;

public class SystemPropertiesUtils {
    /** The property's value, or "" when unset. */
    public static String get(String key) {
        return System.getProperty(key, "");
    }
}
