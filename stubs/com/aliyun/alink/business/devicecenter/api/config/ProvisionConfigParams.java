// Stand-in for the Aliyun device-center provisioning options: plain fields, not acted on.
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigParams {
    public boolean ignoreSoftAPRecoverWiFi;
    public boolean enableGlobalCloudToken;
}
