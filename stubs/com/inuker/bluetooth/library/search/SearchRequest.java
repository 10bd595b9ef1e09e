// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    /** How long a search runs before onSearchStopped, in ms. */
    public final long duration;

    private SearchRequest(long duration) {
        this.duration = duration;
    }

    public static class Builder {
        private long duration;

        /** Scans times rounds of durationMs each: the stand-in runs one search of the total length. */
        public Builder searchBluetoothLeDevice(int durationMs, int times) {
            duration = (long) durationMs * times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
