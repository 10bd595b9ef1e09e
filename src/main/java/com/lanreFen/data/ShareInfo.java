/*
 * Plain holder for one device shared with a user, with a field per attribute plus getters and
 * setters that only read or assign, and no validation. It implements Serializable so instances can
 * be written with Java object serialization. Because no serialVersionUID is declared, the runtime
 * derives one from the class shape, so adding or removing fields makes earlier serialized copies
 * fail to load.
 */
package com.lanreFen.data;

import java.io.Serializable;
import java.util.Date;

// 被分享的设备信息
public class ShareInfo implements Serializable
{
    public String deviceName;    // 设备名称
    /**
     * getGmtModified returns this same Date object, so changing the returned Date also changes
     * this instance.
     */
    public Date gmtModified;     // 返回更新时间
    public String identityAlias; // 用户的登录邮箱
    public String identityId;    // 用户分享的IdentityId
    public String iotId;         // 设备的iotId
    public String netType;       // 设备的netType
    public String nodeType;      // 设备的nodeType
    /**
     * Held as a raw int, as is status; this class attaches no meaning to particular values.
     */
    public int owned;            // 是否是属于自己添加的设备
    public String productKey;    // 设备的productKey
    public String productModel;  // 设备的productModel
    public String productName;   // 设备的productName
    public int status;           // 设备的status
    public String thingType;     // 设备的thingType

    public String getDeviceName() {
        return deviceName;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNetType() {
        return netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductName() {
        return productName;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
}
