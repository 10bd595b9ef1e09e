/*
 * Makes iotAuth cloud API calls through the private send helper. queryProductInfo posts the
 * device's productKey and ignores both outcomes. bindDevice posts the productKey, deviceName and
 * token and reports the result to an OnBindDeviceCompletedListener. Every call gets a new client
 * from IoTAPIClientFactory, and the callbacks arrive asynchronously.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.demo.page.device.bean.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a freshly provisioned device to the logged-in account through the cloud API.
 */
public class DeviceBindBusiness {

    /** Asks the cloud for the device's product; the answer is not used. */
    public void queryProductInfo(Device device) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", device.pk);
        // Both callbacks are empty, so a failure passes silently and the response is thrown away.
        send("/thing/detailInfo/queryProductInfo", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
            }
        });
    }

    /** Binds by token; on code 200 the response data is the new iotId. */
    public void bindDevice(Device device, final OnBindDeviceCompletedListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", device.pk);
        params.put("deviceName", device.dn);
        params.put("token", device.token);
        // The bind path goes out with version 1.0.8, while the product query uses 1.0.2. Each path
        // carries its own version.
        send("/awss/token/user/bind", "1.0.8", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure reaches the listener through the Exception overload.
                listener.onFailed(e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() == 200) {
                    // String.valueOf turns null data into the text "null", which is then passed on
                    // as the iotId.
                    listener.onSuccess(String.valueOf(response.getData()));
                } else {
                    // Any code other than 200 is a failure. The localized message is passed as
                    // both message and localizedMsg.
                    listener.onFailed(response.getCode(), response.getLocalizedMsg(), response.getLocalizedMsg());
                }
            }
        });
    }

    private void send(String path, String version, Map<String, Object> params, IoTCallback callback) {
        // No scheme is set here, so the builder's default is used.
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A new factory and client are created for each request.
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
