package com.lanreFen.dao;

import java.io.Serializable;

/**
 * One row of the DeviceInfo table: a BLE device keyed by its MAC, a WiFi device by its deviceName.
 * number is the controller's bus address (a decimal integer string).
 */
public class LocalDeviceInfoCache implements Serializable {

    private String id;
    private String mac;
    private String name;
    private String address;
    private String number;

    public LocalDeviceInfoCache(String mac, String name, String address, String number) {
        this.mac = mac;
        this.name = name;
        this.address = address;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
