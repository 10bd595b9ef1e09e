// Stand-in for BluetoothKit (no radio here): written from the calls this app makes.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lanreFen.dao.LocalDeviceInfoCache;
import com.lanreFen.dao.LocalDeviceInfoDao;

/**
 * One sighting of a stand-in peripheral. device is the adapter's BluetoothDevice for the MAC; it
 * does not carry the advertised name (device.name may be null), getName() does.
 */
public class SearchResult {
    public final BluetoothDevice device;
    private final String name;
    /** This device's row in the local device table; set by initDBContent. */
    public LocalDeviceInfoCache nowLocalDeviceData;

    public SearchResult(String mac, String name) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public boolean isConnectable() {
        return true;
    }

    /** Loads this device's row by MAC, or inserts one (advertised name, number "1", no address). */
    public void initDBContent(Context context) {
        LocalDeviceInfoDao dao = new LocalDeviceInfoDao(context);
        nowLocalDeviceData = dao.featchDeviceByMAC(getAddress());
        if (nowLocalDeviceData == null) {
            nowLocalDeviceData = new LocalDeviceInfoCache(getAddress(), name, "", "1");
            dao.insertSingleData(nowLocalDeviceData);
        }
        dao.closeDb();
    }
}
