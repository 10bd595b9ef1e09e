// Stand-in for the Aliyun IoT app SDK's request builder: no cloud here, it only fills an IoTRequest.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequestBuilder {
    private final IoTRequest request = new IoTRequest();

    public IoTRequestBuilder setPath(String path) {
        request.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        request.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        request.authType = authType;
        return this;
    }

    public IoTRequestBuilder setScheme(Scheme scheme) {
        request.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, Object> params) {
        request.params = params;
        return this;
    }

    public IoTRequest build() {
        return request;
    }
}
