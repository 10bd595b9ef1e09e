/*
 * Static helpers. The hex conversions hand straight off to BaseVolume with no checks of their own,
 * and getAndroidSDKVersion returns the running device's API level.
 */
package com.inuker.bluetooth.NEWBLE;

import android.os.Build;

import com.lanreFen.data.BaseVolume;

/**
 * 十六进制字符串与字节的转换（同 BaseVolume），系统版本
 */
public class NetworkUtils {

    public static byte[] hexStringToBytes(String hex) {
        return BaseVolume.hexStringToBytes(hex);
    }

    public static String bytesToHexString(byte[] bytes) {
        return BaseVolume.bytesToHexString(bytes);
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
