// Stand-in for the Aliyun IoT app SDK's API request: no cloud here, CloudStandIn's handler reads it.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequest {
    String path;
    String apiVersion;
    String authType;
    Scheme scheme;
    Map<String, Object> params;

    IoTRequest() {
    }

    public String getPath() {
        return path;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    /** Null when setScheme was not called. */
    public Scheme getScheme() {
        return scheme;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
