package com.aliyun.iot.ilop.demo.page.bean;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.lanreFen.dao.LocalDeviceInfoCache;
import com.lanreFen.dao.LocalDeviceInfoDao;

/**
 * One device of /uc/listBindingByAccount (parsed by fastjson), plus its local DB row
 * (name, number, address), keyed by deviceName.
 */
public class DeviceInfoBean {

    private String iotId;
    /** 1 = online */
    private int status;
    /** 1 = owner */
    private int owned;
    private String deviceName;
    private String nickName;
    /** whether the row's edit menu is shown (list only) */
    private boolean isShowEdit;
    private LocalDeviceInfoCache nowLocalDeviceData;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isShowEdit() {
        return isShowEdit;
    }

    public void setShowEdit(boolean showEdit) {
        isShowEdit = showEdit;
    }

    @JSONField(serialize = false, deserialize = false)
    public LocalDeviceInfoCache getNowLocalDeviceData() {
        return nowLocalDeviceData;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setNowLocalDeviceData(LocalDeviceInfoCache nowLocalDeviceData) {
        this.nowLocalDeviceData = nowLocalDeviceData;
    }

    /**
     * Loads this device's row (mac column = deviceName); a missing row is created with the
     * deviceName as name and bus number "1".
     */
    public void initDBContent(Context context) {
        LocalDeviceInfoDao dao = new LocalDeviceInfoDao(context);
        nowLocalDeviceData = dao.featchDeviceByMAC(deviceName);
        if (nowLocalDeviceData == null) {
            nowLocalDeviceData = new LocalDeviceInfoCache(deviceName, deviceName, "", "1");
            dao.insertSingleData(nowLocalDeviceData);
        }
        dao.closeDb();
    }
}
