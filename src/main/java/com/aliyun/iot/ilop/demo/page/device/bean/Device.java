package com.aliyun.iot.ilop.demo.page.device.bean;

/**
 * A provisioned device to bind: product key, device name and the bind token it reported.
 */
public class Device {
    public String pk;
    public String dn;
    public String token;
}
