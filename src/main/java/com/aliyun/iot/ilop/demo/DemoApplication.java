/*
 * Keeps the app's settings in a private SharedPreferences store and carries device data to and
 * from the cloud. onCreate stores the singleton, fills the default door names and title,
 * subscribes to downstream cloud messages and registers a scan plugin that rebroadcasts the
 * scanned text. Outgoing hex is sent as a property set on the "data" item. Incoming messages
 * become broadcasts, and data from the device chosen by initSendPanelDevice is collected in
 * strOldBuffer and cut into checksummed frames for DataAnalysisHelper. startSendData and the frame
 * parser both rely on strNowIotID, so initSendPanelDevice has to be called before either one is
 * used for a device.
 */
package com.aliyun.iot.ilop.demo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.lanreFen.data.BaseVolume;
import com.lanreFen.data.DataAnalysisHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用：保存设置、云端收发数据
 */
public class DemoApplication extends Application {
    private static final String TAG = "DemoApplication";
    /**
     * Set in onCreate, so getInstance returns null until the application's onCreate has run.
     */
    private static DemoApplication instance;

    /**
     * "BLE_CTR" or "WIFI_CTR": how the screens reach the device.
     */
    public String strNowCtrType = "";
    /**
     * The WIFI solar controller that startSendData talks to.
     */
    public String strNowIotID = "";

    /**
     * The "LIANG_DOOR" store is opened in onCreate, and every settings helper below reads or
     * writes it, so none of them may run before onCreate.
     */
    private SharedPreferences preferences;
    /**
     * Data of strNowIotID not yet cut into whole frames.
     */
    private String strOldBuffer = "";

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the defaults and listeners are set up, so code reached from them can
        // already use getInstance.
        instance = this;
        preferences = getSharedPreferences("LIANG_DOOR", Context.MODE_PRIVATE);
        // setInitData reads and writes preferences, so it has to follow the line that opens the
        // store.
        setInitData();
        CloudStandIn.setDownstreamListener(new CloudStandIn.DownstreamListener() {
            @Override
            public void onMessage(String topic, String iotId, String payload) {
                onDeviceMessage(topic, iotId, payload);
            }
        });
        // 扫码结果：分享码交给正在等待的界面
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin", new ScanManager.IScanPlugin() {
            @Override
            public boolean onScanResult(Context context, String text) {
                // Restricting the broadcast to this package means only the app's own receivers get
                // the scanned text.
                sendBroadcast(new Intent("SCAN").setPackage(getPackageName()).putExtra("SCAN", text));
                return true;
            }
        });
    }

    //region 设置
    public String getStringValueBySharedPreferences(String key) {
        // A missing key reads as "", and setInitData takes that value to mean "not yet set".
        return preferences.getString(key, "");
    }

    public void saveStringValueBySharedPreferences(String key, String value) {
        // apply writes to disk in the background, but the next get on this store already sees the
        // new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValueByBindType(String key, String bindType) {
        // The stored key is key followed directly by bindType, so ("A", "B1") and ("AB", "1")
        // share one entry.
        return getStringValueBySharedPreferences(key + bindType);
    }

    public void saveStringValueByBindType(String key, String bindType, String value) {
        saveStringValueBySharedPreferences(key + bindType, value);
    }

    /**
     * Unset units count as 1: the figures they scale show as read.
     */
    public float getFloatBySharedPreferences(String key) {
        return preferences.getFloat(key, 1.0f);
    }

    public void saveFloatBySharedPreferences(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Gives the door names and the title that were never set their first values.
     */
    public void setInitData() {
        int[] names = {R.string.door_name1, R.string.door_name2, R.string.door_name3, R.string.door_name4};
        for (int i = 0; i < names.length; i++) {
            // The keys run STR_DOOR_NAME1 to STR_DOOR_NAME4 for indexes 0 to 3. A name saved as ""
            // counts as unset and is refilled on every start.
            if (getStringValueBySharedPreferences("STR_DOOR_NAME" + (i + 1)).equals(""))
                saveStringValueBySharedPreferences("STR_DOOR_NAME" + (i + 1), getString(names[i]));
        }
        if (getStringValueBySharedPreferences("CMD_NAME_TITLE").equals(""))
            saveStringValueBySharedPreferences("CMD_NAME_TITLE", getString(R.string.app_name));
    }
    //endregion

    //region 云端收发
    public void initSendPanelDevice(String iotId) {
        strNowIotID = iotId;
        // Clears any partial frame from the previously selected device, so it is not joined to the
        // new device's data.
        strOldBuffer = "";
    }

    public void startSendData(String hexData) {
        // Sends to whatever strNowIotID holds. That is "" if initSendPanelDevice was never called.
        startSendDataByID(strNowIotID, hexData);
    }

    /**
     * Sends the hex data to the device through the cloud; the device's reply comes back on the
     * downstream channel.
     */
    public void startSendDataByID(String deviceId, String hexData) {
        // The request body has the shape {"iotId": deviceId, "items": {"data": hexData}}.
        Map<String, Object> items = new HashMap<>();
        items.put("data", hexData);
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", deviceId);
        params.put("items", items);
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/properties/set").setApiVersion("1.0.2")
                .setAuthType("iotAuth").setScheme(Scheme.HTTPS).setParams(params).build();
        // The outcome is only logged. The caller is not told and nothing is retried.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "远程，发送失败：" + e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse.getCode() != 200)
                    Log.e(TAG, "远程，发送失败：" + ioTResponse.getLocalizedMsg());
            }
        });
    }

    /**
     * Turns a device message from the cloud into the broadcast the screens wait for.
     */
    private void onDeviceMessage(String topic, String iotId, String payload) {
        if (CloudStandIn.TOPIC_STATUS.equals(topic)) {
            // The status payload has to be a decimal integer, because parseInt throws on anything
            // else.
            sendBroadcast(new Intent("BROADCAST_DEVICE_STATUS").putExtra("DEVICE_ID", iotId)
                    .putExtra("BROADCAST_DEVICE_STATUS", Integer.parseInt(payload)));
        } else if (CloudStandIn.TOPIC_UNBIND.equals(topic)) {
            sendBroadcast(new Intent("BROADCAST_DEVICE_STATUS_UNBIND").putExtra("DEVICE_ID", iotId));
        } else if (CloudStandIn.TOPIC_DATA.equals(topic)) {
            // Data from every device is broadcast raw. Only the selected device's data also goes
            // through the frame parser.
            sendBroadcast(new Intent("BROADCAST_RESULT_DATA_WIFI").putExtra("DEVICE_ID", iotId)
                    .putExtra("BROADCAST_RESULT_DATA", payload));
            if (iotId.equals(strNowIotID))
                analysisData(payload, iotId);
        }
    }

    /**
     * Cuts the selected controller's data into whole AA frames (header, four bytes, length byte,
     * payload, checksum), as the BLE list does for notifications.
     */
    private void analysisData(String strData, String iotId) {
        // Appends the new data to any partial frame left over from earlier messages.
        strOldBuffer += strData;
        // 12 hex characters are 6 bytes: the header, four bytes and the length byte. That is the
        // least needed to read a frame's length.
        while (strOldBuffer.length() >= 12) {
            // Drops one byte (two hex characters) at a time until the buffer starts with AA.
            if (!strOldBuffer.substring(0, 2).equalsIgnoreCase("AA")) {
                strOldBuffer = strOldBuffer.substring(2);
                continue;
            }
            // For example, length byte "03" gives iEnd = 12 + 3*2 + 2 = 20 hex characters: 6
            // header bytes, 3 payload bytes and 1 checksum byte.
            int iEnd = 12 + Integer.parseInt(strOldBuffer.substring(10, 12), 16) * 2 + 2;
            // The frame is still incomplete, so the buffer is kept until more data arrives.
            if (strOldBuffer.length() < iEnd)
                break;
            String wholePackage = strOldBuffer.substring(0, iEnd);
            // The last byte must equal BaseVolume.SumCheck of everything before it, compared
            // without regard to case.
            if (wholePackage.substring(iEnd - 2).equalsIgnoreCase(BaseVolume.SumCheck(wholePackage.substring(0, iEnd - 2)))) {
                // The frame is removed from the buffer before it is dispatched.
                strOldBuffer = strOldBuffer.substring(iEnd);
                DataAnalysisHelper.getInstance().dataAnalysis(wholePackage, iotId, this);
            } else {
                Log.e(TAG, "远程，异常校验！");
                // On a bad checksum only the AA byte is skipped, so a real frame starting inside
                // the rejected bytes can still be found.
                strOldBuffer = strOldBuffer.substring(2);
            }
        }
    }
    //endregion
}
