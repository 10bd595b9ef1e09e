// Stand-in for the Aliyun IoT app SDK's request scheme: no cloud here, the value is only carried.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP, HTTPS
}
