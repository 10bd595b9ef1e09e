// Stand-in for the Aliyun device-center link types: only the one the app names.
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_BLE("ForceAliLinkTypeBLE");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
