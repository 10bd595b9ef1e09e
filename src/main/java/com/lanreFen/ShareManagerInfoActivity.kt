/*
 * Lists a device's bindings. onCreate reads the "shareList" extra and turns each ShareInfo into
 * its identityAlias, with a manager or sharer label on a second line, shown through
 * item_share_info.
 */
package com.lanreFen

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.aliyun.iot.demo.R
import com.lanreFen.data.ShareInfo

/**
 * 分享管理：列出该设备的所有绑定者（账号 + 管理员/分享者）
 * extras: "shareList" = ArrayList<ShareInfo>（/uc/listBindingByDev 的结果），"iotID" = 设备iotId
 */
class ShareManagerInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_manager)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        @Suppress("UNCHECKED_CAST")
        val shareList = intent.getSerializableExtra("shareList") as ArrayList<ShareInfo>
        // owned == 1 gets the manager label. Any other value, for example 0, gets the sharer
        // label.
        val items = shareList.map { it.identityAlias + "\n(" + getString(if (it.owned == 1) R.string.guanli_yuan else R.string.fenxiang_zhe) + ")" }
        findViewById<ListView>(R.id.lvShare).adapter = ArrayAdapter(this, R.layout.item_share_info, items)
    }
}
