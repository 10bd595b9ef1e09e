// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
// The options are accepted and ignored: connecting to a stand-in peripheral neither retries nor times out.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    public static class Builder {
        public Builder setConnectRetry(int retry) { return this; }
        public Builder setConnectTimeout(int timeoutMs) { return this; }
        public Builder setServiceDiscoverRetry(int retry) { return this; }
        public Builder setServiceDiscoverTimeout(int timeoutMs) { return this; }
        public BleConnectOptions build() { return new BleConnectOptions(); }
    }
}
