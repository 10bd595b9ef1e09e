package com.inuker.bluetooth;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * The app's one BluetoothClient, created on first use with the application context.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(DemoApplication.getInstance());
        }
        return mClient;
    }
}
