/*
 * The products the app can provision, each with a product ID and a productKey. The only constant
 * takes its key from BaseVolume.PRODUCTKEY, and the getters return both values.
 */
package com.aliyun.iot.ilop.demo.page.device.adddevice;

import com.lanreFen.data.BaseVolume;

/**
 * 可配网的产品：产品 ID 和 productKey（由平台分配，在此设置）
 */
public enum ProductInfo {
    TYPE_B35_COMBO("YOUR_PRODUCT_ID", BaseVolume.PRODUCTKEY);

    private final String strProductID;
    private final String strProductKey;

    ProductInfo(String strProductID, String strProductKey) {
        this.strProductID = strProductID;
        this.strProductKey = strProductKey;
    }

    public String getStrProductID() {
        return strProductID;
    }

    public String getStrProductKey() {
        return strProductKey;
    }
}
