// Stand-in for the Aliyun IoT app SDK's API response: no cloud here, CloudStandIn's handler makes it.
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final String localizedMsg;
    private final Object data;

    /** @param data what the app reads as the answer, e.g. an org.json.JSONObject */
    public IoTResponse(int code, String localizedMsg, Object data) {
        this.code = code;
        this.localizedMsg = localizedMsg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public Object getData() {
        return data;
    }
}
