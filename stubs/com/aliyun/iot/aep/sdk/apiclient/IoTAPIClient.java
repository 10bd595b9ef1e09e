// Stand-in for the Aliyun IoT app SDK's API client: no cloud here, CloudStandIn's handler answers.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class IoTAPIClient {
    IoTAPIClient() {
    }

    /** Answers on a background thread, as a network client does. */
    public void send(IoTRequest request, IoTCallback callback) {
        CloudStandIn.send(request, callback);
    }
}
