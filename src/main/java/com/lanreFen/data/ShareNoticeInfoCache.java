package com.lanreFen.data;

import java.util.List;

/**
 * fastjson bean of /uc/getShareNoticeList: the share notices of this account.
 */
public class ShareNoticeInfoCache {
    public List<DataBean> data;

    public static class DataBean {
        public String recordId;       // 分享记录id（confirmShare 用）
        public String targetId;       // 被分享的设备iotId
        public long gmtCreate;        // 分享时间，毫秒
        public String initiatorAlias; // 分享人
        public int status;            // -1 = 待确认
        public int isReceiver;        // 1 = 本账号是接收者
    }
}
